/*
 * Shows the logged-in user's library albums as image-and-name rows and opens an album's detail
 * screen when a row is tapped. The rows are built once, when the view is created. Each resume only
 * asks the existing adapter to redraw them.
 */
package com.zalsarix.musicalbead.ui.library.songs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalsarix.musicalbead.MBApplication;
import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.model.RealmWrapper;
import com.zalsarix.musicalbead.model.dao.Album;
import com.zalsarix.musicalbead.ui.BaseListFragment;
import com.zalsarix.musicalbead.ui.adapter.RealmWrapperAdapter;
import com.zalsarix.musicalbead.ui.adapter.WrapperClickListener;
import com.zalsarix.musicalbead.ui.store.AlbumDetailActivity;
import com.zalsarix.musicalbead.ui.util.BeadUtil;
import com.zalsarix.musicalbead.ui.util.Extras;

import io.realm.RealmResults;

import java.util.ArrayList;

public class MyAlbumsFragment extends BaseListFragment implements WrapperClickListener {

	protected void getList() {
		RealmResults<Album> albums = getRealm().where(Album.class).equalTo("inLibrary", true).findAll();
		ArrayList<RealmWrapper> wrappers = new ArrayList<>();

		int loggedOnUserId = MBApplication.with().getPreferences().getLoggedUser().getId();

		for (Album a : albums) {
			if (!BeadUtil.isOwner(a, String.valueOf(loggedOnUserId))) {
				continue;
			}
			// Only the id, image and name go into the row wrapper. The id is what a tap later
			// passes to the detail screen.
			wrappers.add(new RealmWrapper(a.getId(), a.getImage(), a.getName()));
		}

		// A new adapter is set on each call, and this fragment receives its row clicks.
		mList.setAdapter(new RealmWrapperAdapter(wrappers, R.layout.item_list, this));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getList();
	}

	@Override
	public void onResume() {
		super.onResume();
		checkData();
	}

	protected void checkData() {
		// Only redraws the rows built in getList and does not query Realm again.
		mList.getAdapter().notifyDataSetChanged();
	}

	@Override
	public void onClick(RealmWrapper aRealmWrapper) {
		Intent i = new Intent(getContext(), AlbumDetailActivity.class);
		// The detail screen receives the album id under the album extra key.
		i.putExtra(Extras.ALBUM_EXTRA, aRealmWrapper.getId());
		startActivity(i);
	}

	@Override
	public boolean willTrackScreenName() {
		return true;
	}
}
