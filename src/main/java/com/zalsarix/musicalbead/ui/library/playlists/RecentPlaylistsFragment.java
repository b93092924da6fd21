/*
 * Tab fragment whose playlist source is a Realm query for recently opened library playlists,
 * copied into a capped RealmList.
 */
package com.zalsarix.musicalbead.ui.library.playlists;

import android.support.annotation.NonNull;

import com.zalsarix.musicalbead.Const;
import com.zalsarix.musicalbead.model.dao.Playlist;

import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.Calendar;
import java.util.Date;

public class RecentPlaylistsFragment extends BasePlaylistsFragment {

    // Library playlists opened within the last week, newest first, at most 25
    @NonNull
    @Override
    protected RealmList<Playlist> getPlaylists() {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        // Subtracting one WEEK_OF_MONTH moves the date back seven days; greaterThan then excludes
        // a playlist opened exactly at that moment.
        c.add(Calendar.WEEK_OF_MONTH, -1);
        Date recentLimitDate = c.getTime();

        RealmResults<Playlist> data = getRealm().where(Playlist.class)
                .equalTo("inLibrary", true)
                .greaterThan("openedDate", recentLimitDate)
                .findAllSorted("openedDate", Sort.DESCENDING);

        RealmList<Playlist> list = new RealmList<>();
        // The end index is the smaller of MAX_RECENT and the result count, so with fewer matches
        // subList takes them all instead of running past the end.
        list.addAll(data.subList(0, Const.MAX_RECENT > data.size() ? data.size() : Const.MAX_RECENT));

        return list;
    }

    @Override
    public boolean willTrackScreenName() {
        return true;
    }
}
