/*
 * Supplies the base list with every playlist marked inLibrary, ordered by ascending lastSaved and
 * copied out of the live query into a standalone RealmList.
 */
package com.zalsarix.musicalbead.ui.library.playlists;

import android.support.annotation.NonNull;

import com.zalsarix.musicalbead.model.dao.Playlist;

import io.realm.RealmList;
import io.realm.RealmResults;

public class AbcPlaylistsFragment extends BasePlaylistsFragment {

  @NonNull @Override protected RealmList<Playlist> getPlaylists() {
    RealmResults<Playlist> data = getRealm().where(Playlist.class).equalTo("inLibrary", true).findAllSorted("lastSaved");
    // The base class empties and refills its own list from this one, so a fresh list is built on
    // each call.
    RealmList<Playlist> list = new RealmList<>();
    list.addAll(data);
    return list;
  }

  @Override
  public boolean willTrackScreenName() {
    return true;
  }
}
