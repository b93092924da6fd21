/*
 * Lists the logged-in user's library songs opened within the past seven days, newest first, capped
 * at Const.MAX_RECENT entries.
 */
package com.zalsarix.musicalbead.ui.library.songs;

import android.support.annotation.NonNull;
import android.util.Log;

import com.zalsarix.musicalbead.Const;
import com.zalsarix.musicalbead.MBApplication;
import com.zalsarix.musicalbead.model.dao.Song;
import com.zalsarix.musicalbead.ui.util.BeadUtil;

import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Most recently opened songs.
 * The last week, limit of 25.
 */
public class RecentSongsFragment extends BaseLibrarySongsFragment {

	@Override
	@NonNull
	protected ArrayList<SortingProxy> getList() {
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		// Adding -1 to the week field moves the time back seven days. For example, Wednesday noon
		// gives the previous Wednesday noon.
		c.add(Calendar.WEEK_OF_MONTH, -1);
		Date recentLimitDate = c.getTime();
		Log.i("Recent", "recentLimitDate = " + recentLimitDate);

		// Realm filters and sorts by openedDate, and the ownership check runs afterwards, so the
		// cap counts only owned songs.
		RealmResults<Song> data = getRealm().where(Song.class).equalTo("inLibrary", true).greaterThan("openedDate", recentLimitDate).findAllSorted("openedDate", Sort.DESCENDING);
		int loggedOnUserId = MBApplication.with().getPreferences().getLoggedUser().getId();
		RealmList<Song> filteredList = new RealmList<>();
		for (Song s : data) {
			if (!BeadUtil.isOwner(s, String.valueOf(loggedOnUserId))) {
				continue;
			}
			filteredList.add(s);
		}
		RealmList<Song> list = new RealmList<>();
		// Keeps the first MAX_RECENT owned songs, or all of them when there are fewer. For
		// example, 10 owned songs under a larger cap keep all 10, and an empty list stays empty.
		list.addAll(filteredList.subList(0, Const.MAX_RECENT > filteredList.size() ? filteredList.size() : Const.MAX_RECENT));
		ArrayList<SortingProxy> proxies = new ArrayList<>();
		for (Song s : list) {
			proxies.add(new SortingProxy(s, null, null));
		}
		return proxies;
	}

	@Override
	public boolean willTrackScreenName() {
		return true;
	}
}
