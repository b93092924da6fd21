/*
 * Shows one artist's albums that the logged-in user owns or has in the library, sorted by name.
 * The artist id comes from the arguments set in newInstance. Each resume queries Realm, filters
 * the albums, wraps each one as a RealmWrapper of id, image and name, and sets a new adapter.
 * Tapping a row opens AlbumDetailActivity with that album's id.
 */
package com.zalsarix.musicalbead.ui.mymusic;

import android.content.Intent;
import android.os.Bundle;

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

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class MyArtistAlbumsFragment extends BaseListFragment implements WrapperClickListener {

	public static MyArtistAlbumsFragment newInstance(int aArtist) {
		MyArtistAlbumsFragment f = new MyArtistAlbumsFragment();
		Bundle b = new Bundle();
		b.putInt(Extras.ARTIST_EXTRA, aArtist);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onResume() {
		super.onResume();

		List<Album> albums = getAlbums();
		ArrayList<RealmWrapper> wrappers = new ArrayList<>();
		for (Album p : albums) {
			// The adapter receives only these wrappers, never the Album objects themselves.
			wrappers.add(new RealmWrapper(p.getId(), p.getImage(), p.getName()));
		}

		mList.setAdapter(new RealmWrapperAdapter(wrappers, R.layout.item_list, this));
	}

	private List<Album> getAlbums() {
		Realm realm = Realm.getDefaultInstance();
		// A missing artist argument queries artist id 0.
		RealmResults<Album> albumsInRealm = realm.where(Album.class).equalTo("artist.id", getArguments().getInt(Extras.ARTIST_EXTRA, 0)).findAllSorted("name", Sort.ASCENDING);
		realm.close();

		List<Album> albums = new ArrayList<>();
		int loggedUserId = MBApplication.with().getPreferences().getLoggedUser().getId();
		for (Album album : albumsInRealm) {
			// An album passes if the user's id is among its owner ids, or if it is marked as in
			// the library.
			if(BeadUtil.isOwner(album.getOwnerIds(), String.valueOf(loggedUserId)) || album.isInLibrary()) {
				albums.add(album);
			}
		}

		return albums;
	}

	@Override
	public boolean willTrackScreenName() {
		return true;
	}

	@Override
	public void onClick(RealmWrapper aRealmWrapper) {
		Intent i = new Intent(getActivity(), AlbumDetailActivity.class);
		i.putExtra(Extras.ALBUM_EXTRA, aRealmWrapper.getId());
		startActivity(i);
	}
}
