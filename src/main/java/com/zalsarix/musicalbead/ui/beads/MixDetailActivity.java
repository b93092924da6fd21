/*
 * Shows the songs tied to one bead record and starts playing them. The bead's uid comes from the
 * launching intent, and initSongList looks the record up in Realm. It fills allSongs either from
 * the bead's own songs or, when it has none, from its albums' stored song orders, skipping any
 * song id already present. Once the list is filled it sets all four load flags, and
 * checkAllLoadDoneToPlayMusic hands the list to updateList and playMusic. While the activity is
 * started, a local broadcast receiver rebinds the same list whenever a song download finishes, so
 * the download state shown stays current.
 */
package com.zalsarix.musicalbead.ui.beads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.zalsarix.musicalbead.Const;
import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.controller.bead.NFCMusicDownloadService;
import com.zalsarix.musicalbead.controller.util.MBLog;
import com.zalsarix.musicalbead.model.dao.Album;
import com.zalsarix.musicalbead.model.dao.NFC;
import com.zalsarix.musicalbead.model.dao.Song;
import com.zalsarix.musicalbead.model.dao.SongOrder;
import com.zalsarix.musicalbead.ui.store.adapter.CheckedItem;
import com.zalsarix.musicalbead.ui.util.Extras;

import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;

public class MixDetailActivity extends BaseDetailActivity implements MixAdapter.ClickListener {
    /**
     * Four load flags gate checkAllLoadDoneToPlayMusic. Here all four are set together once the
     * bead's songs are read, and they stay false if no bead matches the uid.
     */
    boolean isLoadAlbumDone = false;
    boolean isLoadPlaylistDone = false;
    boolean isLoadSongsDone = false;
    boolean isLoadArtistDone = false;
    /**
     * Read from the FROM_NFC_TAG extra, defaulting to false, and passed on to playMusic.
     */
    boolean isFromNfcTag = false;
    String splash;
    boolean isFirstSongPlay = true;
    /**
     * Final and only ever appended to, with duplicates kept out by isAdded; getSongList hands out
     * this same instance.
     */
    private final ArrayList<CheckedItem> allSongs = new ArrayList<>();
    /**
     * Rebinds the current list on either download-done action; any other action reaching it is
     * ignored.
     */
    private BroadcastReceiver mSongDownloadingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (NFCMusicDownloadService.ACTION_DOWNLOAD_SONG_FILES_DONE.equalsIgnoreCase(action) ||
                    NFCMusicDownloadService.ACTION_DOWNLOAD_SONG_DONE.equalsIgnoreCase(action)) {
                MBLog.i(Const.TAG_RECEIVER, "LibraryFragment: " + action);

                // Update download state
                bindData(getSongList());
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // The receiver is registered here and removed in onStop, so broadcasts sent while the
        // activity is stopped are missed and the list refreshes only on the next one.
        IntentFilter filter = new IntentFilter(NFCMusicDownloadService.ACTION_DOWNLOAD_SONG_FILES_DONE);
        filter.addAction(NFCMusicDownloadService.ACTION_DOWNLOAD_SONG_DONE);
        LocalBroadcastManager.getInstance(this).registerReceiver(mSongDownloadingReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSongDownloadingReceiver);
    }

    @Override
    protected String getSplash() {
        return splash;
    }
    @Override
    protected void initSongList() {
        // The uid extra selects the bead. When no record matches, none of the loading below runs:
        // the list stays empty and playback is never triggered.
        String nfcUid = getIntent().getStringExtra(Extras.NFC_EXTRA);
        isFromNfcTag = getIntent().getBooleanExtra(Extras.FROM_NFC_TAG, false);
        NFC nfc = mRealm.where(NFC.class).equalTo("uid", nfcUid).findFirst();
        splash = getIntent().getStringExtra(Extras.NFC_IMAGE);
        // The splash is set before the lookup result is checked, so it is shown even when no bead
        // is found.
        updateSplash();

        if (nfc != null) {
            // Direct songs take precedence. Albums are read only when the bead has no songs at
            // all, and the two sources are never merged.
            if (nfc.getSongs() != null && !nfc.getSongs().isEmpty()) {
                for (Song song : nfc.getSongs()) {
                    if (isAdded(song)) {
                        continue;
                    }
                    allSongs.add(new CheckedItem(song));
                }
            } else if (nfc.getAlbums() != null) {
                for (Album album : nfc.getAlbums()) {
                    // Each album attached to the bead is re-queried by id, and albums not stored
                    // locally are skipped.
                    Album storedAlbum = mRealm.where(Album.class).equalTo("id", album.getId()).findFirst();
                    if (storedAlbum == null) {
                        continue;
                    }
                    // Track order comes from SongOrder rows keyed by album id and album item type,
                    // sorted ascending on order. For example, rows with orders 2, 0, 1 yield their
                    // songs in the sequence 0, 1, 2.
                    RealmResults<SongOrder> albumSongs = mRealm.where(SongOrder.class)
                            .equalTo("itemId", storedAlbum.getId())
                            .equalTo("itemType", SongOrder.ITEM_TYPE_ALBUM)
                            .findAllSorted("order", Sort.ASCENDING);

                    for (SongOrder albumSong : albumSongs) {
                        Song song = mRealm.where(Song.class)
                                .equalTo("id", albumSong.getSongId()).findFirst();
                        // Order rows whose song isn't stored are dropped, as are songs that an
                        // earlier album already contributed.
                        if (song != null && !isAdded(song)) {
                            allSongs.add(new CheckedItem(song));
                        }
                    }
                }
            }
            // Mark all is load done
            isLoadSongsDone = true;
            isLoadAlbumDone = true;
            isLoadPlaylistDone = true;
            isLoadArtistDone = true;
            checkAllLoadDoneToPlayMusic();
        }
    }

    /**
     * Linear scan comparing ids, so each insertion costs one pass over the list built so far.
     */
    private boolean isAdded(Song aSong) {
        for (CheckedItem song : allSongs) {
            if (song.getSong().getId() == aSong.getId()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected ArrayList<CheckedItem> getSongList() {
        return allSongs;
    }

    @Override
    protected String getToolbarTitle() {
        return getIntent().getStringExtra(Extras.TITLE_EXTRA);
    }

    @Override
    protected void initToolbar(Toolbar aToolbar) {
        super.initToolbar(aToolbar);
    }

    /**
     * With all four flags true, the list is pushed to the adapter and playback starts; if any flag
     * is false, both steps are skipped.
     */
    protected void checkAllLoadDoneToPlayMusic() {
        if (isLoadPlaylistDone && isLoadAlbumDone && isLoadSongsDone && isLoadArtistDone) {
            updateList(allSongs);
            playMusic(isFromNfcTag);
        }
    }

    @Override
    public boolean willTrackScreenName() {
        return true;
    }

    @Override
    public boolean onPopupClick(CheckedItem aSong, MenuItem aItem) {
        // Add and remove map to +1 and -1 for onPopupAddRemove. Any other menu id returns false,
        // so the click is not consumed.
        switch (aItem.getItemId()) {
            case R.id.action_add:
                onPopupAddRemove(aSong.getSong().getId(), 1);
                return true;
            case R.id.action_remove:
                onPopupAddRemove(aSong.getSong().getId(), -1);
                return true;
        }
        return false;
    }
}
