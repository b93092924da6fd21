/*
 * Holds one list of song proxies that subclasses fill through getList and that the adapter
 * displays. The adapter is attached once when the view is created. Each resume clears the list,
 * refills it from getList and then tells the adapter to redraw.
 */
package com.zalsarix.musicalbead.ui.library.songs;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.model.dao.Song;
import com.zalsarix.musicalbead.ui.BaseListFragment;
import com.zalsarix.musicalbead.ui.library.dialog.SyncToBeadActivity;
import com.zalsarix.musicalbead.ui.util.Extras;

import java.util.ArrayList;

public abstract class BaseLibrarySongsFragment extends BaseListFragment implements LibrarySongsAdapter.ClickListener {

	/**
	 * The adapter holds this same list object, so it is changed in place and never replaced.
	 */
	private ArrayList<SortingProxy> mSongs = new ArrayList<>();

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mList.setAdapter(new LibrarySongsAdapter(getActivity(), mSongs, this));
	}

	@Override
	public void onResume() {
		super.onResume();
		checkData();
	}

	protected void checkData() {
		mSongs.clear();
		mSongs.addAll(getList());
		// Relies on the adapter set in onViewCreated, which runs before onResume.
		mList.getAdapter().notifyDataSetChanged();
	}

	protected abstract ArrayList<SortingProxy> getList();

	@Override
	public void onClick(Song aSong) {
		setPlaylist(aSong.getId());
	}

	@Override
	public boolean onPopupClick(Song aSong, MenuItem aItem) {
		// Only the sync item is handled. Any other item returns false as unhandled.
		switch (aItem.getItemId()) {
			case R.id.action_sync:
				syncSongToBead(aSong);
				return true;
		}
		return false;
	}

	protected void syncSongToBead(Song aSong) {
		Intent intent = new Intent(getContext(), SyncToBeadActivity.class);
		intent.putExtra(Extras.SONG_EXTRA, aSong.getId());
		startActivity(intent);
	}
}
