/*
 * Lists the logged-in user's library songs ordered by artist name, with song name breaking ties.
 */
package com.zalsarix.musicalbead.ui.library.songs;

import com.zalsarix.musicalbead.MBApplication;
import com.zalsarix.musicalbead.model.dao.Song;
import com.zalsarix.musicalbead.ui.util.BeadUtil;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Songs sorted by artist ascending.
 */
public class ArtistsSongsFragment extends BaseLibrarySongsFragment {

	@Override
	protected ArrayList<SortingProxy> getList() {
		RealmResults<Song> list = getRealm().where(Song.class).equalTo("inLibrary", true).findAll();
		int loggedOnUserId = MBApplication.with().getPreferences().getLoggedUser().getId();
		ArrayList<SortingProxy> forSort = new ArrayList<>();
		for (Song s : list) {
			if (!BeadUtil.isOwner(s, String.valueOf(loggedOnUserId))) {
				continue;
			}
			// A song with no artist gets an empty artist key, which compares lower than any
			// non-empty name, so such songs sort to the front.
			forSort.add(new SortingProxy(s, s.getName(), s.getArtist() != null ? s.getArtist().getName() : ""));
		}
		// Uses SortingProxy.compareTo, which compares artist first and then song name.
		Collections.sort(forSort);
		return forSort;
	}

	@Override
	public boolean willTrackScreenName() {
		return true;
	}
}
