/*
 * Shows a list of songs with checkboxes and a large play button. Subclasses supply the songs, the
 * title, the header image and its placeholder. On creation it binds the views, wraps each Song in
 * a checked CheckedItem, shows either the list or an empty view, and posts a delayed play press.
 * The first play press sends the checked songs to the player, and later presses pause or resume
 * through mService. Local broadcasts, registered from onStart to onStop, refresh the play icon on
 * player updates and rebind the list when downloads finish. Optional drag and drop reorders rows
 * and reports the new order to the subclass.
 */
package com.zalsarix.musicalbead.ui.store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalsarix.musicalbead.Const;
import com.zalsarix.musicalbead.MBApplication;
import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.controller.bead.NFCMusicDownloadService;
import com.zalsarix.musicalbead.controller.util.MBLog;
import com.zalsarix.musicalbead.model.dao.Song;
import com.zalsarix.musicalbead.ui.BasePanelActivity;
import com.zalsarix.musicalbead.ui.mymusic.DownloadMusicActivity;
import com.zalsarix.musicalbead.ui.store.adapter.CheckedItem;
import com.zalsarix.musicalbead.ui.store.adapter.SongsAdapter;
import com.zalsarix.musicalbead.ui.util.AlertDialog;
import com.zalsarix.musicalbead.ui.util.Extras;
import com.zalsarix.musicalbead.ui.util.NetworkUtil;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements SongsAdapter.ClickListener, so row taps arrive in onClick and row popup menu choices
 * arrive in onPopupClick.
 */
public abstract class BaseDetailActivity extends BasePanelActivity implements SongsAdapter.ClickListener {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.ivSplash)
    ImageView mIvSplash;

    @BindView(R.id.cbCheck)
    CheckBox cbCheckAll;

    @BindView(R.id.ivPlay)
    ImageView mIvPlay;

    @BindView(R.id.llEmptyView)
    LinearLayout mLlEmptyView;

    @BindView(R.id.songs)
    RecyclerView mRvSongs;

    private SongsAdapter mSongsAdapter;

    /**
     * Wrapped songs given to the adapter. It is null until bindData runs wrapSongs, and each
     * bindData call replaces it. It is also the monitor that play presses and checkAll synchronize
     * on.
     */
    private ArrayList<CheckedItem> mList;

    /**
     * Stays true until the first play press, which always builds a new playlist instead of
     * checking the player state.
     */
    private boolean isFirstClickPlay = true;

    @OnCheckedChanged(R.id.cbCheck)
    void onCheckAll(boolean isChecked) {
    }

    @OnClick(R.id.ivPlay)
    void onPlayClick() {
        MBLog.i("MB.Player", "onPlayClick");

        synchronized (mList) {
            if (isFirstClickPlay) {
                // if the first time ==> put the list into playlist
                setPlaylist();
                mIvPlay.setImageResource(R.drawable.btn_pause_big);

                isFirstClickPlay = false;
            } else {
                // Later presses follow the player state: playing pauses, paused resumes, and
                // anything else rebuilds the playlist from the checked songs.
                if (mService != null) {
                    // do something regarding pause/resume
                    if (mService.isPlaying()) {
                        mService.pause();
                        mIvPlay.setImageResource(R.drawable.btn_play_big);
                    } else if (mService.isPaused()) {
                        mService.resume();
                        mIvPlay.setImageResource(R.drawable.btn_pause_big);
                    } else {

                        setPlaylist();
                        mIvPlay.setImageResource(R.drawable.btn_pause_big);
                    }

                    // update controls
                    updateControls();

                } else {
                    // do something related to set whole list into playlist
                    setPlaylist();
                    mIvPlay.setImageResource(R.drawable.btn_pause_big);
                }
            }
        }
    }

    /**
     * Collects the checked songs in list order and passes them to the inherited
     * setPlaylist(RealmList). Example: A checked, B unchecked and C checked give the playlist [A,
     * C]. With nothing checked, nothing is sent, so the player keeps whatever it had.
     */
    private void setPlaylist() {
        RealmList<Song> list = new RealmList<>();

        for (CheckedItem s : mList) {
            if (s.isChecked()) {
                list.add(s.getSong());
            }
        }

        if (!list.isEmpty()) {
            setPlaylist(list);
        }
    }

    /**
     * Sets every item's flag and then redraws all rows through the RecyclerView's adapter, so the
     * checkboxes show the new state.
     */
    protected void checkAll(boolean isChecked) {
        synchronized (mList) {
            for (CheckedItem s : mList) {
                s.setChecked(isChecked);
            }
            mRvSongs.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views are bound before anything else, because every later step reads the bound fields.
        // initSongList runs before any of the abstract getters is used here.
        super.onCreate(savedInstanceState);

        // inject views
        ButterKnife.bind(this);

        // init mSongList;
        initSongList();

        // setup Toolbar
        initToolbar(mToolbar);

        /**
         * update image
         */
        updateImage();

        mRvSongs.setLayoutManager(new LinearLayoutManager(this));
        mRvSongs.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(this)
                        .build());

        // The touch helper is attached only when a subclass overrides this to return true, since
        // the base returns false.
        if (isAllowDragDropToChangeOrder()) {
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(mIthCallback);
            itemTouchHelper.attachToRecyclerView(mRvSongs);
        }

        // load songs
        bindData();

        // Check all by default
        checkAll(true);
        // bindData already marks every item checked and checkAll(true) redraws them. The header
        // box is then set unchecked, and its handler onCheckAll has an empty body, so the items
        // stay checked.
        cbCheckAll.setChecked(false);

        // Auto start music player;
        autoStartMusicPlayer();
    }

    /**
     * After 100 ms it simulates a play press, but only if the service is bound and not already
     * playing. If mService is still null at that moment, nothing starts.
     */
    protected void autoStartMusicPlayer() {
        mIvPlay.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mService != null) {
                    if (!mService.isPlaying()) {
                        mIvPlay.performClick();
                    }
                }
            }
        }, 100);
    }

    /**
     * Loads the splash image into the header, with a default placeholder
     */
    protected void updateImage() {
        MBLog.i("MB." + getClass().getSimpleName(), "updateImage");

        // The placeholder shows until Glide delivers the bitmap. DiskCacheStrategy.ALL keeps both
        // the source and the transformed image on disk.
        String url = getSplash();
        // load data
        Glide.with(this)
                .load(url)
                .asBitmap()
                .placeholder(getSplashPlaceHolder())
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(mIvSplash);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both receivers are removed in onStop, so play-icon and list refreshes arrive only while
        // the screen is started.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter(BasePanelActivity.ACTION_UPDATE));

        IntentFilter intentFilter = new IntentFilter(NFCMusicDownloadService.ACTION_DOWNLOAD_SONG_FILES_DONE);
        intentFilter.addAction(NFCMusicDownloadService.ACTION_DOWNLOAD_SONG_DONE);
        LocalBroadcastManager.getInstance(this).registerReceiver(mSongDownloadingReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSongDownloadingReceiver);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_base_detail_wrap;
    }

    /**
     * Rebuilds mList from getSongList, installs a new SongsAdapter, and then shows either the play
     * button or the empty view depending on whether any songs exist. Because a fresh bind checks
     * every song, each download broadcast resets the check marks. Any exception is logged and
     * leaves the adapter and the visibility as they were.
     */
    protected void bindData() {
        try {
            wrapSongs(getSongList());

            mSongsAdapter = new SongsAdapter(this, mList, this);
            mRvSongs.setAdapter(mSongsAdapter);

            if (mList != null && mList.size() > 0) {
                mIvPlay.setVisibility(View.VISIBLE);
                mLlEmptyView.setVisibility(View.GONE);
            } else {
                mIvPlay.setVisibility(View.INVISIBLE);
                mLlEmptyView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            MBLog.e("bindData", "Error: " + e.getLocalizedMessage());
        }
    }

    /**
     * Every song starts checked, so a fresh bind plays the whole page list.
     */
    private void wrapSongs(RealmList<Song> aSonglist) {
        mList = new ArrayList<>();
        for (Song s : aSonglist) {
            CheckedItem item = new CheckedItem(s);
            item.setChecked(true);

            mList.add(item);
        }
    }

    @Override
    protected void initToolbar(Toolbar aToolbar) {
        super.initToolbar(aToolbar);

        // Force to not show title on action bar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // update title/ subtitle
        updateToolbarTitle();
    }

    /**
     * Both views are looked up inside mToolbar, so the toolbar layout must contain tvTitle and
     * subtitle. Without PLAYLIST_SUBTITLE_EXTRA in the launching intent, the subtitle view is
     * hidden rather than left blank.
     */
    protected void updateToolbarTitle() {
        TextView toolbarTitle = (TextView) ButterKnife.findById(mToolbar, R.id.tvTitle);
        TextView toolbarSubtitle = (TextView) ButterKnife.findById(mToolbar, R.id.subtitle);

        // Set title on toolbar
        toolbarTitle.setText(getToolbarTitle());

        // update subtitle if needed
        if (getIntent().hasExtra(Extras.PLAYLIST_SUBTITLE_EXTRA)) {
            toolbarSubtitle.setText(getIntent().getStringExtra(Extras.PLAYLIST_SUBTITLE_EXTRA));
        } else {
            toolbarSubtitle.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.global, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The add action is consumed here with no further work, and every other item goes to the
        // base class.
        if (item.getItemId() == R.id.action_add) {
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Delete, sync and add are reported as handled with no further action, and any other item
     * returns false.
     */
    @Override
    public boolean onPopupClick(Song aSong, MenuItem aItem) {
        switch (aItem.getItemId()) {
            case R.id.action_delete:
                return true;
            case R.id.action_sync:
                return true;
            case R.id.action_add:
                return true;
        }
        return false;
    }

    @Override
    public void onClick(Song aSong) {
        // Looks the tapped song up in Realm by id to read its local path. Offline with no local
        // path, it shows the interrupted-download dialog and stops.
        Realm realm = getRealm();
        Song songFromRealm = realm.where(Song.class)
                .equalTo("id", aSong.getId())
                .findFirst();

        if (!NetworkUtil.isConnected(this) && songFromRealm != null && TextUtils.isEmpty(songFromRealm.getLocalPath())) {
            AlertDialog.show(getSupportFragmentManager(), 0, R.string.downloading_song_interrupted);
            return;
        }
        // The current song is read only when the player has a playlist, and it is compared by id.
        // Tapping the song already current does nothing.
        if (!mPlaylistController.getCurrentPlaylist().isEmpty()) {
            Song currentSong = mPlaylistController.getCurrentSong();
            if (currentSong.getId() == aSong.getId()) {
                // do nothing regarding selecting the same Song
                return;
            }

        }
        // Otherwise it marks the song opened, loads the checked songs as the playlist, hands over
        // the tapped song, and expands the panel.
        setOpened(aSong);
        // set play list first then expand
        setPlaylist();
        setPlaylist(aSong);
        expand();
    }

    /**
     * Changes the icon only when this page's songs match the player's playlist, so a different
     * list playing elsewhere leaves this button alone.
     */
    protected void updatePlayButton() {
        if (isSameSongListPlaying()) {
            if (mService != null && mService.isPlaying()) {
                mIvPlay.setImageResource(R.drawable.btn_pause_big);
            } else {
                mIvPlay.setImageResource(R.drawable.btn_play_big);
            }
        }
    }

    /**
     * Compares the player's playlist with the full getSongList first by size, then position by
     * position using case-insensitive names rather than ids. Example: [Intro, Song] matches
     * [intro, SONG], but [A, B] does not match [B, A]. Two empty lists count as the same. A null
     * entry, a size mismatch or any exception gives false, so playing only some checked songs
     * gives false.
     */
    protected boolean isSameSongListPlaying() {
        boolean isSameSongListPlaying = true;
        try {
            List<Song> listSongPlayingInService = mPlaylistController.getCurrentPlaylist();
            List<Song> listSongInCurrentPage = getSongList();

            int sizeListSongPlaying = listSongPlayingInService.size();
            int sizeSongListInCurrentPage = listSongInCurrentPage.size();

            if (sizeListSongPlaying == sizeSongListInCurrentPage) {
                Song songCurrentPage;
                Song songInService;

                for (int i = 0; i < sizeSongListInCurrentPage; i++) {
                    songCurrentPage = listSongInCurrentPage.get(i);
                    songInService = listSongPlayingInService.get(i);

                    if (songCurrentPage == null || songInService == null) {
                        isSameSongListPlaying = false;
                        break;
                    }

                    if (!songCurrentPage.getName().equalsIgnoreCase(songInService.getName())) {
                        isSameSongListPlaying = false;
                        break;
                    }
                }
            } else {
                isSameSongListPlaying = false;
            }
        } catch (Exception e) {
            MBLog.e("Error", "Error updatePlayButton:" + e.getMessage());

            isSameSongListPlaying = false;
        }
        return isSameSongListPlaying;
    }

    /**
     * Rebinds the list when either download action arrives, with action names matched
     * case-insensitively.
     */
    private BroadcastReceiver mSongDownloadingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (NFCMusicDownloadService.ACTION_DOWNLOAD_SONG_FILES_DONE.equalsIgnoreCase(action)
                    || NFCMusicDownloadService.ACTION_DOWNLOAD_SONG_DONE.equalsIgnoreCase(action)) {
                MBLog.i(Const.TAG_RECEIVER, "LibraryFragment: " + action);

                // Refresh library
                bindData();
            }
        }
    };

    /**
     * Called first in onCreate, before the other abstract methods are used.
     */
    protected abstract void initSongList();

    /**
     * Read by bindData and by isSameSongListPlaying. The order it returns is the order shown and
     * the order compared.
     */
    protected abstract RealmList<Song> getSongList();

    protected abstract String getToolbarTitle();

    /**
     * Value passed to Glide's load for the header image.
     */
    protected abstract String getSplash();

    protected abstract int getSplashPlaceHolder();

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only ACTION_UPDATE is acted on, and it refreshes the play icon.
            switch (action) {
                case BasePanelActivity.ACTION_UPDATE:
                    updatePlayButton();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Whether the songs can be reordered by drag/drop
     *
     * @return true to enable drag/drop reordering
     */
    protected boolean isAllowDragDropToChangeOrder() {
        return false;
    }

    private void startDownloadPage() {
        boolean isLibraryDownloaded = MBApplication.with().getPreferences().isLibraryDownloaded();
        boolean isPlaylistDownloaded = MBApplication.with().getPreferences().isPlaylistDownloaded();
        boolean isSharedDownloaded = MBApplication.with().getPreferences().isSharedSongDownloaded();

        // open the download page if anything is not downloaded yet
        if (!isLibraryDownloaded
                || !isPlaylistDownloaded
                || !isSharedDownloaded) {
            startActivity(DownloadMusicActivity.getStartIntent(this));
        }
    }

    /**
     * Drag-only callback. onMove moves each step in the adapter. clearView runs when the drag ends
     * and passes the adapter's full order to updatePlaylistSongsOrder. Rows may be dropped only
     * over rows of the same view type.
     */
    ItemTouchHelper.Callback mIthCallback = new ItemTouchHelper.Callback() {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // step 1: swap item
            int srcPosition = viewHolder.getAdapterPosition();
            int desPosition = target.getAdapterPosition();

            // update list
            updatePlaylistAfterDragDrop(srcPosition, desPosition);
            // Returning true tells ItemTouchHelper the move was applied, so it keeps tracking from
            // the new position.
            return true;
        }

        @Override
        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
            return current.getItemViewType() == target.getItemViewType();
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);

            // Pass the new order on
            RealmList<Song> songs = new RealmList<Song>();

            ArrayList<CheckedItem> items = mSongsAdapter.getItemList();
            // A null or empty adapter list still sends an empty RealmList to the subclass.
            if (items != null && !items.isEmpty()) {
                for (CheckedItem item : items) {
                    songs.add(item.getSong());
                }
            }
            updatePlaylistSongsOrder(songs);
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Only drag flags are set, so swiping is never enabled and onSwiped is not reached.
            return this.makeFlag(ItemTouchHelper.ACTION_STATE_DRAG,
                    ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END);
        }
    };

    private void updatePlaylistAfterDragDrop(int aSrcPos, int aDesPos) {
        // Does nothing before bindData has created the adapter.
        if (mSongsAdapter != null) {
            mSongsAdapter.updateItemMove(aSrcPos, aDesPos);
        }
    }

    /**
     * Receives the order of all rows, checked and unchecked, after each drag ends.
     */
    protected abstract void updatePlaylistSongsOrder(RealmList<Song> songList);

}
