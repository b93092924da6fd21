/*
 * Shows up to Const.NEW_TRACKS_COUNT songs from Realm in alphabetical order by name. Tapping a row
 * makes that song the host activity's playlist.
 */
package com.zalsarix.musicalbead.ui.newbeads;

import android.os.Bundle;
import android.view.View;

import com.zalsarix.musicalbead.Const;
import com.zalsarix.musicalbead.model.dao.Song;
import com.zalsarix.musicalbead.ui.BaseListFragment;
import com.zalsarix.musicalbead.ui.BasePanelActivity;

import io.realm.RealmList;
import io.realm.RealmResults;

public class AbcSongsFragment extends BaseListFragment implements NewBeadsSongsAdapter.ClickListener {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RealmResults<Song> results = getRealm().where(Song.class).findAllSorted("name");

        // The cut is min(result count, cap). Example: with a cap of 10, 4 results give 4 rows and
        // 30 give the first 10 by name.
        RealmList<Song> data = new RealmList<>(); data.addAll( results.subList(0, results.size()<Const.NEW_TRACKS_COUNT?results.size():Const.NEW_TRACKS_COUNT));
        mList.setAdapter(new NewBeadsSongsAdapter(data, this));
    }

    @Override
    public void onClick(Song aSong) {
        ((BasePanelActivity)getActivity()).setPlaylist(aSong);
    }

    @Override
    public boolean willTrackScreenName(){
        return true;
    }
}
