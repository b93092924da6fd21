/*
 * Lists the library songs owned by the logged-in user, ordered by song name, as proxies for the
 * shared song list screen.
 */
package com.zalsarix.musicalbead.ui.library.songs;

import com.zalsarix.musicalbead.MBApplication;
import com.zalsarix.musicalbead.model.dao.Song;
import com.zalsarix.musicalbead.ui.util.BeadUtil;

import io.realm.RealmResults;

import java.util.ArrayList;

/**
 * Songs sorted by name ascending.
 */
public class AbcSongsFragment extends BaseLibrarySongsFragment {

	@Override
	protected ArrayList<SortingProxy> getList() {
		// Realm already returns these songs sorted by name, and the ownership loop below keeps
		// that order, so no later sort is needed and the proxies' sort keys stay null.
		RealmResults<Song> list = getRealm().where(Song.class).equalTo("inLibrary", true).findAllSorted("name");
		int loggedOnUserId = MBApplication.with().getPreferences().getLoggedUser().getId();
		ArrayList<SortingProxy> proxies = new ArrayList<>();
		for (Song s : list) {
			if (BeadUtil.isOwner(s, String.valueOf(loggedOnUserId))) {
				proxies.add(new SortingProxy(s, null, null));
			}
		}
		return proxies;
	}

	@Override
	public boolean willTrackScreenName() {
		return true;
	}
}
