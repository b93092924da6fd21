/*
 * Shows one album from the local Realm store as a detail screen, picked by the album id in the
 * start intent. initSongList looks the album up and keeps it in mAlbum; the title, splash image
 * and song list all read that field and fall back to empty values when no album was found. Songs
 * are listed in the order given by the album's SongOrder rows. The menu adds every song to the
 * playlist, buys the album through an activation dialog followed by a download dialog, or opens
 * the sync-to-bead screen for the album.
 */
package com.zalsarix.musicalbead.ui.store;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.Toast;

import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.controller.util.MBLog;
import com.zalsarix.musicalbead.model.dao.Album;
import com.zalsarix.musicalbead.model.dao.Song;
import com.zalsarix.musicalbead.model.dao.SongOrder;
import com.zalsarix.musicalbead.ui.library.dialog.SyncToBeadActivity;
import com.zalsarix.musicalbead.ui.store.adapter.SongsAdapter;
import com.zalsarix.musicalbead.ui.store.dialog.BeadActivationDialog;
import com.zalsarix.musicalbead.ui.store.dialog.BeadDownloadDialog;
import com.zalsarix.musicalbead.ui.util.Extras;

import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

public class AlbumDetailActivity extends BaseDetailActivity implements SongsAdapter.ClickListener
{

	/**
	 * Null when no stored album has the id from the intent.
	 */
	private Album mAlbum;

	private final static String GA_SCREEN_NAME = "AlbumDetailActivity";

	@Override
	protected String getSplash()
	{
		// An album that is no longer stored shows the placeholder, no title and no songs.
		return mAlbum != null ? mAlbum.getImage() : null;
	}

	@Override
	protected int getSplashPlaceHolder()
	{
		return R.drawable.start_placeholder;
	}

	@Override
	protected void initSongList()
	{
		// A missing extra reads as id 0, so the query then looks for an album with id 0.
		mAlbum = mRealm.where(Album.class).equalTo("id", getIntent().getIntExtra(Extras.ALBUM_EXTRA, 0))
				.findFirst();
		MBLog.i("Realm", getClass().getSimpleName() + " - initSongList");
		if (mAlbum != null)
		{
			MBLog.i("Realm",
					"album = " + mAlbum.getName() + ", image = " + mAlbum.getImage() + ", songs = "
							+ mAlbum.getSongs().size());
		}
		else
		{
			MBLog.i("Realm", "mAlbum = null, id = " + getIntent().getIntExtra(Extras.ALBUM_EXTRA, 0));
		}
	}

	@Override
	protected RealmList<Song> getSongList()
	{
		// An empty list, not null, is returned when there is no album.
		if (mAlbum == null)
		{
			return new RealmList<>();
		}
		// item type 1 marks album song orders
		RealmResults<SongOrder> orders = mRealm.where(SongOrder.class)
				.equalTo("itemId", mAlbum.getId()).equalTo("itemType", SongOrder.ITEM_TYPE_ALBUM)
				.findAllSorted("order", Sort.ASCENDING);
		// Each song is looked up by the song id in its order row. A row whose song is not stored
		// is skipped. For example, orders 0, 1 and 2 pointing to songs 7, 9 and 4, with song 9
		// missing, give the list [7, 4].
		RealmList<Song> songList = new RealmList<>();
		for (SongOrder order : orders)
		{
			Song song = mRealm.where(Song.class).equalTo("id", order.getSongId()).findFirst();
			if (song != null)
			{
				songList.add(song);
			}
		}

		return songList;
	}

	@Override
	protected String getToolbarTitle()
	{
		if (mAlbum == null)
		{
			return "";
		}
		// For example, album "North" by artist "River" gives "North | River", and with no artist
		// it gives just "North".
		if (mAlbum.getArtist() != null)
		{
			return mAlbum.getName() + " | " + mAlbum.getArtist().getName();
		}
		return mAlbum.getName();
	}

	@Override
	protected void initToolbar(Toolbar aToolbar)
	{
		// Only delegates to the base class.
		super.initToolbar(aToolbar);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.action_add:
				addAllSongsFromAlbumToPlaylist();
				return true;
			case R.id.action_buy:
				buyAlbum();
				return true;
			case R.id.action_sync:
				syncToBead();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * The download dialog opens only after the user activates in the activation dialog.
	 */
	private void buyAlbum()
	{
		BeadActivationDialog beadActivationDialog = new BeadActivationDialog();
		beadActivationDialog.setActivateListener(new BeadActivationDialog.ActivateListener() {
			@Override
			public void onActivate(BeadActivationDialog aDialog, String aCode)
			{
				// dismissAllowingStateLoss lets the dialog close even if the activity state has
				// already been saved.
				aDialog.dismissAllowingStateLoss();

				// The album is read again at activation time, so an album removed while the dialog
				// was open shows the no-album toast instead of starting a download.
				Album album = mRealm.where(Album.class).equalTo("id", mAlbum.getId()).findFirst();
				if (album != null)
				{
					BeadDownloadDialog beadDownloadDialog = BeadDownloadDialog.newInstanceForAlbum(album.getId(), album.getImage());
					// The download dialog cannot be closed with the back key or by touching
					// outside it.
					beadDownloadDialog.setCancelable(false);
					beadDownloadDialog.show(getSupportFragmentManager(), "dialog");

				}
				else
				{
					Toast.makeText(AlbumDetailActivity.this, R.string.no_album, Toast.LENGTH_LONG).show();
					return;
				}
			}
		});
		beadActivationDialog.show(getSupportFragmentManager(), "activateDialog");
	}

	protected void syncToBead()
	{
		Intent intent = new Intent(this, SyncToBeadActivity.class);
		// The id goes under the same extra key this screen reads its own album id from.
		intent.putExtra(Extras.ALBUM_EXTRA, mAlbum.getId());
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_album_detail, menu);
		return true;
	}

	@Override
	public void onAddToLibrary(Song song, Button button)
	{

	}

	@Override
	public boolean onPopupClick(Song aSong, MenuItem item)
	{
		// Add passes 1 and remove passes -1 to onPopupAddRemove. Other items return false, so the
		// click is not consumed.
		switch (item.getItemId())
		{
			case R.id.action_add:
				onPopupAddRemove(aSong.getId(), 1);
				return true;
			case R.id.action_remove:
				onPopupAddRemove(aSong.getId(), -1);
				return true;
		}
		return false;
	}

	@Override
	protected void updatePlaylistSongsOrder(RealmList<Song> aSongRealmList)
	{

	}

	private void addAllSongsFromAlbumToPlaylist()
	{
		// Adds the whole album with the same 1 that a single-song add uses.
		onPopupAddAlbum(mAlbum.getId(), 1);
	}

	@Override
	public boolean willTrackScreenName()
	{
		return true;
	}

	@Override
	public String getScreenName()
	{
		return GA_SCREEN_NAME;
	}
}
