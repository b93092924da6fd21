/*
 * Lists the logged-in user's songs that have no local file yet and shows their download progress
 * as the download service reports it. On each resume, loadPlaylist records the ids of owned songs
 * without a localPath in the preferences. It then rebuilds the adapter from that stored id string,
 * keeping only ids still present in Realm and still without a local file. Between onStart and
 * onStop three local broadcast receivers listen to the service. A finished-list broadcast reloads
 * the list, while per-song progress and completion broadcasts go through updateSongPercent. That
 * method patches the visible row in place and removes finished songs from the adapter.
 */
package com.zalsarix.musicalbead.ui.mymusic;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalsarix.musicalbead.Const;
import com.zalsarix.musicalbead.MBApplication;
import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.controller.bead.NFCMusicDownloadService;
import com.zalsarix.musicalbead.controller.util.MBLog;
import com.zalsarix.musicalbead.model.dao.Song;
import com.zalsarix.musicalbead.model.dao.User;
import com.zalsarix.musicalbead.ui.BaseListActivity;
import com.zalsarix.musicalbead.ui.adapter.DownloadMusicAdapter;
import com.zalsarix.musicalbead.ui.util.BeadUtil;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class DownloadMusicActivity extends BaseListActivity implements DownloadMusicAdapter.DownloadMusicListener  {
    /**
     * Created empty in onCreate and replaced by each loadPlaylist that finds queued ids.
     * updateSongPercent always looks songs up in whichever list was built last.
     */
    private DownloadMusicAdapter mDownloadMusicAdapter;
    /**
     * Dismissed and cleared by loadPlaylist once there are queued ids to show.
     */
    private ProgressDialog mLoadingDialog;

    public static Intent getStartIntent(Context aContext) {
        Intent intent = new Intent(aContext, DownloadMusicActivity.class);
        // NEW_TASK lets callers start this screen from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDownloadMusicAdapter = new DownloadMusicAdapter(this, new ArrayList<Song>(), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        hideProgress();

        loadPlaylist();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Receivers are registered only while started, so broadcasts sent while stopped are
        // missed. The reload in onResume rebuilds the list from Realm instead.
        LocalBroadcastManager.getInstance(this).registerReceiver(mListSongsReceiver, new IntentFilter(NFCMusicDownloadService.ACTION_DOWNLOAD_SONG_FILES_DONE));
        LocalBroadcastManager.getInstance(this).registerReceiver(mDownloadSongReceiver, new IntentFilter(NFCMusicDownloadService.ACTION_DOWNLOAD_SONG_DONE));
        LocalBroadcastManager.getInstance(this).registerReceiver(mDownloadSongProgressReceiver, new IntentFilter(NFCMusicDownloadService.ACTION_DOWNLOAD_SONG_PROGRESS));
    }

    @Override
    public void onStop() {
        super.onStop();

        /* Unregister receiver */
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mListSongsReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDownloadSongReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDownloadSongProgressReceiver);
    }

    @Override
    public void onMusicClick(int songId) {
        // Tapping the song that is already current does nothing. The emptiness check comes first,
        // so getCurrentSong is consulted only when a playlist exists.
        if(!mPlaylistController.getCurrentPlaylist().isEmpty()) {
            Song currentSong = mPlaylistController.getCurrentSong();
            if(currentSong.getId() == songId) {
                return;
            }
        }

        Realm realm = mRealm;
        Song song = realm.where(Song.class).equalTo("id", songId).findFirst();
        setPlaylist(song);
    }

    private void loadPlaylist() {
        User loggedUser = MBApplication.with().getPreferences().getLoggedUser();
        // Matches songs whose localPath is null or empty, meaning no file is stored on the device
        // yet.
        RealmResults<Song> songs = mRealm.where(Song.class).beginGroup().isNull("localPath").or().isEmpty("localPath").endGroup().findAll();
        for (Song song : songs) {
            // Only songs owned by the logged-in user are queued. Their ids are appended through
            // the preferences, which are read back as one string below.
            if (BeadUtil.isOwner(song, String.valueOf(loggedUser.getId()))) {
                String songId = String.valueOf(song.getId());
                MBApplication.with().getPreferences().addArraySongIdsDownload(songId);
            }
        }

        String arraySongIds = MBApplication.with().getPreferences().getArraySongIdsDownload();
        // With nothing queued, the current adapter and any loading dialog are left untouched.
        if(TextUtils.isEmpty(arraySongIds)) {
            return;
        }

        if(mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }

        // The stored string is split on Const.SEPARATOR_ARRAY. Each piece must parse as an
        // integer, or Integer.valueOf throws NumberFormatException.
        String[]arrayIds = arraySongIds.split(Const.SEPARATOR_ARRAY);
        List<Song> listSong = new ArrayList<>();
        Realm realm = mRealm;
        for(int i = 0; i < arrayIds.length; i++) {
            Song song = realm.where(Song.class).equalTo("id", Integer.valueOf(arrayIds[i])).findFirst();
            // Ids whose song no longer exists in Realm are skipped. Songs that gained a localPath
            // since being queued are also left out, so the list shows only pending downloads.
            if(song == null) {
                continue;
            }
            if(TextUtils.isEmpty(song.getLocalPath())) {
                listSong.add(song);
            }
        }

        // A new adapter is built on every load. Later progress broadcasts are matched against this
        // list, not any earlier one.
        mDownloadMusicAdapter = new DownloadMusicAdapter(this, listSong, this);
        mList.setAdapter(mDownloadMusicAdapter);
    }

    private void updatePlaylist(int aSongId) {
        if(!mPlaylistController.getCurrentPlaylist().isEmpty()) {
            Song currentSong = mPlaylistController.getCurrentSong();
            if(currentSong.getId() == aSongId) {
                return;
            }
        }
    }

    private BroadcastReceiver mListSongsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (NFCMusicDownloadService.ACTION_DOWNLOAD_SONG_FILES_DONE.equals(action)) {
                MBLog.i(Const.TAG_RECEIVER, "DownloadMusicActivity: list.download.song.files.done");
                loadPlaylist();
            }
        }
    };

    private BroadcastReceiver mDownloadSongReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (NFCMusicDownloadService.ACTION_DOWNLOAD_SONG_DONE.equals(action)) {
                MBLog.i(Const.TAG_RECEIVER, "DownloadMusicActivity: song.download.done");
                // Completion reuses the progress path with 100 percent. Whether the row then
                // counts as finished is decided by SongDownload.isDownloaded.
                int songId = intent.getIntExtra(NFCMusicDownloadService.EXTRA_DOWNLOAD_SONG, 0);
                updateSongPercent(songId, 100);
            }
        }
    };

    private BroadcastReceiver mDownloadSongProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (NFCMusicDownloadService.ACTION_DOWNLOAD_SONG_PROGRESS.equals(action)) {
                MBLog.i(Const.TAG_RECEIVER, "DownloadMusicActivity: song.download.progress");
                int songId = intent.getIntExtra(NFCMusicDownloadService.EXTRA_DOWNLOAD_SONG, 0);
                // Both extras default to 0 if they are absent from the broadcast.
                int percent = intent.getIntExtra(NFCMusicDownloadService.EXTRA_DOWNLOAD_SONG_PROGRESS, 0);
                updateSongPercent(songId, percent);
            }
        }
    };

    private void startDownloadSongsService(String uid) {
        mLoadingDialog = ProgressDialog.show(this, getString(R.string.str_please_wait),
                getString(R.string.nfc_loading_music), true, true, null);

        // style the progress circle
        mLoadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        Intent intent = new Intent(this, NFCMusicDownloadService.class);
        intent.putExtra(NFCMusicDownloadService.EXTRA_DOWNLOAD_BEAD_ID, uid);
        startService(intent);
    }

    /**
     * Stores the percent on the adapter's entry for the song and then updates the row's views
     * directly, without asking the adapter to rebind. Songs not in the current list are ignored.
     */
    private void updateSongPercent(int songId, int percent) {
        DownloadMusicAdapter.SongDownload songDownload = mDownloadMusicAdapter.getSongDownload(songId);
        if(songDownload == null) {
            return;
        }

        songDownload.setPercent(percent);
        // findViewByPosition returns null for a row that is not laid out, such as one scrolled off
        // screen. In that case only the removal of a finished song is applied.
        View itemView = mLayoutManager.findViewByPosition(songDownload.getPosition());
        if(itemView != null) {
            ImageView ivDownloaded = (ImageView)itemView.findViewById(R.id.ivDownloaded);
            TextView tvPercent = (TextView)itemView.findViewById(R.id.tvPercent);
            ProgressBar pbPercent = (ProgressBar)itemView.findViewById(R.id.pbPercent);

            // A finished row shows the downloaded icon, hides the percent text and bar, returns to
            // full opacity, and is then removed from the adapter.
            if(songDownload.isDownloaded()) {
                ivDownloaded.setVisibility(View.VISIBLE);
                tvPercent.setVisibility(View.GONE);
                pbPercent.setVisibility(View.GONE);
                itemView.setAlpha(1f);

                mDownloadMusicAdapter.removeItem(songDownload.getId());
            } else {
                // For 42 percent, the download_music_percent string is formatted with 42 and the
                // bar gets setProgress(42). The row stays dimmed at 0.6 alpha while the download
                // is in progress.
                int progressPercent = songDownload.getPercent();
                String percentString = itemView.getContext().getString(R.string.download_music_percent, progressPercent);
                tvPercent.setText(percentString);
                pbPercent.setProgress(progressPercent);
                itemView.setAlpha(0.6f);
            }
        } else {
            if(songDownload.isDownloaded()) {
                mDownloadMusicAdapter.removeItem(songDownload.getId());
            }
        }
    }
}
