/*
 * Lists one artist's songs owned by the logged-in user, sorted by name, and lets the user play,
 * add or remove them. The list is rebuilt on each resume. It is also rebuilt whenever the download
 * service broadcasts that a song, or the whole set of song files, has finished, through a receiver
 * registered only between onStart and onStop. Tapping a row starts playback in the hosting
 * BasePanelActivity, but only for songs that already have a local file. Popup menu items forward
 * to that activity's onPopupAddRemove with 1 for add and -1 for remove.
 */
package com.zalsarix.musicalbead.ui.mymusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.MenuItem;

import com.zalsarix.musicalbead.Const;
import com.zalsarix.musicalbead.MBApplication;
import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.controller.bead.NFCMusicDownloadService;
import com.zalsarix.musicalbead.controller.util.MBLog;
import com.zalsarix.musicalbead.model.dao.Song;
import com.zalsarix.musicalbead.ui.BaseListFragment;
import com.zalsarix.musicalbead.ui.BasePanelActivity;
import com.zalsarix.musicalbead.ui.util.BeadUtil;
import com.zalsarix.musicalbead.ui.util.Extras;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class MyArtistSongsFragment extends BaseListFragment implements MySongsAdapter.ClickListener {
	public static MyArtistSongsFragment newInstance(int aArtist) {
		MyArtistSongsFragment f = new MyArtistSongsFragment();
		Bundle b = new Bundle();
		b.putInt(Extras.ARTIST_EXTRA, aArtist);
		f.setArguments(b);
		return f;
	}

	private BroadcastReceiver mSongDownloadingReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Song downloading is done
			if (NFCMusicDownloadService.ACTION_DOWNLOAD_SONG_FILES_DONE.equalsIgnoreCase(action) || NFCMusicDownloadService.ACTION_DOWNLOAD_SONG_DONE.equalsIgnoreCase(action)) {
				MBLog.i(Const.TAG_RECEIVER, "LibraryFragment: " + action);
				loadSongs();
			}
		}
	};

	@Override
	public void onStart() {
		super.onStart();

		// A single filter carrying both actions lets one receiver handle them.
		IntentFilter intentFilter = new IntentFilter(NFCMusicDownloadService.ACTION_DOWNLOAD_SONG_FILES_DONE);
		intentFilter.addAction(NFCMusicDownloadService.ACTION_DOWNLOAD_SONG_DONE);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mSongDownloadingReceiver, intentFilter);
	}

	@Override
	public void onStop() {
		super.onStop();

		/* Unregister receiver */
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSongDownloadingReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		loadSongs();
	}

	private List<Song> getSongs() {
		Realm realm = Realm.getDefaultInstance();
		// A missing artist argument queries artist id 0, as on the albums tab.
		RealmResults<Song> songsInRealm = realm.where(Song.class).equalTo("artist.id", getArguments().getInt(Extras.ARTIST_EXTRA, 0)).findAllSorted("name", Sort.ASCENDING);
		realm.close();

		List<Song> songs = new ArrayList<>();
		int loggedUserId = MBApplication.with().getPreferences().getLoggedUser().getId();
		for (Song song : songsInRealm) {
			// Unlike albums, songs pass only on ownership; being in the library is not enough.
			if(BeadUtil.isOwner(song.getOwnerIds(), String.valueOf(loggedUserId))) {
				songs.add(song);
			}
		}

		return songs;
	}

	@Override
	public boolean willTrackScreenName() {
		return true;
	}

	@Override
	public void onClick(Song aSong) {
	}

	@Override
	public void onClick(int index, List<Song> aSongs) {
		Realm realm = Realm.getDefaultInstance();
		// The tapped song is reread from Realm by id, so the localPath check below uses the stored
		// record rather than the list item.
		Song songFromRealm = realm.where(Song.class).equalTo("id", aSongs.get(index).getId()).findFirst();
		// Only songs already stored locally can be played
		if(!TextUtils.isEmpty(songFromRealm.getLocalPath())) {
			BasePanelActivity baseAct = (BasePanelActivity) getActivity();
			// Tapping the song that is already current does nothing, so the same song is not set
			// again. The emptiness check ensures getCurrentSong is called only when a playlist
			// exists.
			if (!baseAct.getPlaylistController().getCurrentPlaylist().isEmpty()) {
				Song currentSong = baseAct.getPlaylistController().getCurrentSong();
				if (currentSong.getId() == aSongs.get(index).getId()) {
					return;
				}
			}

			((BasePanelActivity) getActivity()).setPlaylist(aSongs, index);
			((BasePanelActivity) getActivity()).expand();
		}
	}

	@Override
	public boolean onPopupClick(Song aSong, MenuItem aItem) {
		// Returns true only for the add and remove items it handles; any other item returns false.
		switch (aItem.getItemId()) {
			case R.id.action_add:
				((BasePanelActivity) getActivity()).onPopupAddRemove(aSong.getId(), 1);
				return true;

			case R.id.action_remove:
				((BasePanelActivity) getActivity()).onPopupAddRemove(aSong.getId(), -1);
				return true;

			default:
				break;
		}

		return false;
	}

	private void loadSongs() {
		// Each call builds a new adapter from a fresh query and replaces the old one.
		mList.setAdapter(new MySongsAdapter(getActivity(), getSongs(), this));
	}

	private void startDownloadPage() {
		boolean isLibraryDownloaded = MBApplication.with().getPreferences().isLibraryDownloaded();
		boolean isPlaylistDownloaded = MBApplication.with().getPreferences().isPlaylistDownloaded();
		boolean isSharedDownloaded = MBApplication.with().getPreferences().isSharedSongDownloaded();
		if(!isLibraryDownloaded || !isPlaylistDownloaded || !isSharedDownloaded) {
			startActivity(DownloadMusicActivity.getStartIntent(getActivity()));
		}
	}
}
