/*
 * Lists each distinct artist behind the logged-in user's library albums and songs, and opens an
 * artist's detail screen when a row is tapped. Artists are gathered into a map keyed by artist id,
 * from owned albums first and then from owned songs. The map's values become the rows. The rows
 * are built once, when the view is created, and each resume only redraws them.
 */
package com.zalsarix.musicalbead.ui.library.songs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalsarix.musicalbead.MBApplication;
import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.model.RealmWrapper;
import com.zalsarix.musicalbead.model.dao.Album;
import com.zalsarix.musicalbead.model.dao.Artist;
import com.zalsarix.musicalbead.model.dao.Song;
import com.zalsarix.musicalbead.ui.BaseListFragment;
import com.zalsarix.musicalbead.ui.adapter.RealmWrapperAdapter;
import com.zalsarix.musicalbead.ui.adapter.WrapperClickListener;
import com.zalsarix.musicalbead.ui.store.ArtistDetailActivity;
import com.zalsarix.musicalbead.ui.util.BeadUtil;
import com.zalsarix.musicalbead.ui.util.Extras;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyArtistsFragment extends BaseListFragment implements WrapperClickListener {

	protected void getList() {
		RealmResults<Album> albums = getRealm().where(Album.class).equalTo("inLibrary", true).findAll();
		RealmResults<Song> songs = getRealm().where(Song.class).equalTo("inLibrary", true).findAll();
		int loggedOnUserId = MBApplication.with().getPreferences().getLoggedUser().getId();

		// Keyed by artist id, so an artist reached through several albums or songs appears only
		// once. The first object seen for an id is the one kept.
		Map<Integer, Artist> artists = new HashMap<>();

		for (Album a : albums) {
			if (!BeadUtil.isOwner(a, String.valueOf(loggedOnUserId))) {
				continue;
			}
			// An album without an artist adds nothing to the list.
			if (a.getArtist() == null) {
				continue;
			}
			if (artists.containsKey(a.getArtist().getId())) {
				continue;
			}
			artists.put(a.getArtist().getId(), a.getArtist());
		}

		for (Song s : songs) {
			if (!BeadUtil.isOwner(s, String.valueOf(loggedOnUserId))) {
				continue;
			}
			if (s.getArtist() == null) {
				continue;
			}
			// An artist already added from an album is skipped, so an album's artist object wins
			// over a song's for the same id.
			if (artists.containsKey(s.getArtist().getId())) {
				continue;
			}
			artists.put(s.getArtist().getId(), s.getArtist());
		}

		ArrayList<RealmWrapper> wrappers = new ArrayList<>();
		// HashMap values have no defined order, so the rows are not sorted by name or by id.
		for (Artist artist : artists.values()) {
			wrappers.add(new RealmWrapper(artist.getId(), artist.getImage(), artist.getName()));
		}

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
		mList.getAdapter().notifyDataSetChanged();
	}

	@Override
	public void onClick(RealmWrapper aRealmWrapper) {
		Intent i = new Intent(getContext(), ArtistDetailActivity.class);
		i.putExtra(Extras.ARTIST_EXTRA, aRealmWrapper.getId());
		startActivity(i);
	}

	@Override
	public boolean willTrackScreenName() {
		return true;
	}
}
