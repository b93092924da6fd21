/*
 * Shows a detail screen for a group of songs. The screen has a splash image, a toolbar title with
 * an optional subtitle, and a checkable list of CheckedItem rows. A large play button drives
 * playback through the playlist controller and service that BasePanelActivity provides. Subclasses
 * supply the splash source, the title and the starting list; onCreate binds the views, fills the
 * list through MixAdapter, then calls initSongList. Taps on the play button or on a row build a
 * playlist from the songs of the checked rows. While the screen is started, a local ACTION_UPDATE
 * broadcast brings the play icon back in line with the service.
 */
package com.zalsarix.musicalbead.ui.beads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.controller.util.MBLog;
import com.zalsarix.musicalbead.model.dao.Song;
import com.zalsarix.musicalbead.ui.BasePanelActivity;
import com.zalsarix.musicalbead.ui.store.adapter.CheckedItem;
import com.zalsarix.musicalbead.ui.util.AlertDialog;
import com.zalsarix.musicalbead.ui.util.Extras;
import com.zalsarix.musicalbead.ui.util.NetworkUtil;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDetailActivity extends BasePanelActivity implements MixAdapter.ClickListener {
    protected abstract String getSplash();
    protected abstract void initSongList();
    protected abstract String getToolbarTitle();
    protected abstract ArrayList<CheckedItem> getSongList();
    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.ivSplash) ImageView mIvSplash;
    @BindView(R.id.cbCheck) CheckBox cbCheckAll;
    @BindView(R.id.ivPlay) ImageView mIvPlay;
    @BindView(R.id.llEmptyView) LinearLayout mLlEmptyView;
    @BindView(R.id.songs) RecyclerView mRvSongs;

    /**
     * This is the same list instance handed to MixAdapter in onCreate, so the adapter's addAll
     * replaces its contents and the play and row handlers here see exactly what the list shows.
     */
    private ArrayList<CheckedItem> mList = new ArrayList<>();
    /**
     * Makes the first tap always build and start a playlist from the checked rows, whatever the
     * service is doing; it turns false after that tap even when nothing was checked.
     */
    private boolean isFirstClickPlay = true;

    /**
     * The box's state reaches checkAll inverted: checking the box unchecks every row, and
     * unchecking it checks every row.
     */
    @OnCheckedChanged(R.id.cbCheck)
    void onCheckAll(boolean isChecked) {
        checkAll(!isChecked);
    }

    /**
     * After the first tap, the button pauses a bound service that is playing and resumes one that
     * is paused; otherwise it rebuilds the playlist from the checked rows. With no service bound,
     * a tap always rebuilds. An empty selection starts nothing and leaves the icon unchanged.
     */
    @OnClick(R.id.ivPlay)
    void onPlayClick() {
        if (isFirstClickPlay) {
            RealmList<Song> list = new RealmList<>();
            for (CheckedItem s : mList) {
                if (s.isChecked()) {
                    list.addAll(s.getSongs());
                }
            }

            // Set playlist for the first time.
            if (!list.isEmpty()) {
                setPlaylist(list);
                mIvPlay.setImageResource(R.drawable.btn_pause_big);
            }
            isFirstClickPlay = false;
        } else {
            if (mService != null) {
                if (mService.isPlaying()) {
                    mService.pause();

                    // Update button play
                    mIvPlay.setImageResource(R.drawable.btn_play_big);
                } else {
                    if (mService.isPaused()) {
                        mService.resume();
                        // Update button play
                        mIvPlay.setImageResource(R.drawable.btn_pause_big);
                    } else {
                        RealmList<Song> list = new RealmList<>();
                        for (CheckedItem s : mList) {
                            if (s.isChecked()) {
                                list.addAll(s.getSongs());
                            }
                        }
                        if (!list.isEmpty()) {
                            setPlaylist(list);
                            mIvPlay.setImageResource(R.drawable.btn_pause_big);
                        }
                    }
                }
                // Runs after any of the three service branches so the panel controls match the new
                // state; the no-service branch below does not call it.
                updateControls();
            } else {
                RealmList<Song> list = new RealmList<>();
                for (CheckedItem s : mList) {
                    if (s.isChecked()) {
                        list.addAll(s.getSongs());
                    }
                }
                if (!list.isEmpty()) {
                    setPlaylist(list);
                    mIvPlay.setImageResource(R.drawable.btn_pause_big);
                }
            }
        }

    }

    /**
     * Sets every row's flag, then redraws all rows, because each row reads its check state from
     * its item when it is bound.
     */
    protected void checkAll(boolean isChecked){
        for (CheckedItem s : mList) {
            s.setChecked(isChecked);
        }
        mRvSongs.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must come first because initToolbar, updateSplash and the list setup all use the
        // bound views.
        ButterKnife.bind(this);

        initToolbar(mToolbar);
        updateSplash();
        mRvSongs.setLayoutManager(new LinearLayoutManager(this));
        mRvSongs.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).build());
        // The adapter must be set before bindData, which casts it back to MixAdapter.
        mRvSongs.setAdapter(new MixAdapter(this, mList, this));
        bindData(getSongList());

        // Runs only after the list from getSongList is already shown.
        initSongList();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so play-icon updates are handled only while the
        // screen is started.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter(BasePanelActivity.ACTION_UPDATE));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case BasePanelActivity.ACTION_UPDATE:
                    updatePlayButton();
                    break;
            }
        }
    };
    @Override
    protected int getLayout() {
        return R.layout.activity_base_detail_wrap;
    }

    /**
     * Replaces the rows with the given list. A non-empty list shows the play button and hides the
     * empty view. An empty list hides the button but keeps its space, and shows the empty view.
     */
    protected void bindData(ArrayList<CheckedItem> aSongList) {
        ((MixAdapter)mRvSongs.getAdapter()).addAll(aSongList);

        if (aSongList != null && aSongList.size() > 0) {
            mIvPlay.setVisibility(View.VISIBLE);
            mLlEmptyView.setVisibility(View.GONE);
        } else {
            mIvPlay.setVisibility(View.INVISIBLE);
            mLlEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initToolbar(Toolbar aToolbar) {
        super.initToolbar(aToolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView toolbarTitle = (TextView) ButterKnife.findById(mToolbar, R.id.tvTitle);
        TextView toolbarSubtitle = (TextView) ButterKnife.findById(mToolbar, R.id.subtitle);
        toolbarTitle.setText(getToolbarTitle());
        // The subtitle comes only from the launching intent; without the extra, the view is
        // removed from the layout rather than left blank.
        if (getIntent().hasExtra(Extras.PLAYLIST_SUBTITLE_EXTRA)) {
            toolbarSubtitle.setText(getIntent().getStringExtra(Extras.PLAYLIST_SUBTITLE_EXTRA));
        } else
            toolbarSubtitle.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.global, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            // Only shows a toast; the item is consumed, so the superclass never sees it.
            case R.id.action_add:
                Toast.makeText(this, getString(R.string.menu_add_to_playlist), Toast.LENGTH_SHORT).show();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Both menu actions are consumed without doing anything; any other item returns false and
     * stays unhandled.
     */
    @Override
    public boolean onPopupClick(CheckedItem aSong, MenuItem aItem) {
        switch (aItem.getItemId()) {
            case R.id.action_add: {
                return true;
            }
            case R.id.action_delete: {

                return true;
            }
        }
        return false;
    }

    /**
     * A row with a song is first checked against the stored Song with the same id. With no local
     * file and no network, an alert is shown and nothing plays. With no local file but a
     * connection, playback goes ahead without setOpened. With a local file, setOpened is called
     * first. Rows without a song go straight to building the playlist.
     */
    @Override
    public void onClick(CheckedItem aItem, int index) {
        if (aItem.getSong() != null) {
            Realm realm = getRealm();
            Song songFromRealm = realm.where(Song.class).equalTo("id", aItem.getSong().getId()).findFirst();
            if (TextUtils.isEmpty(songFromRealm.getLocalPath())) {
                if (!NetworkUtil.isConnected(this)) {
                    AlertDialog.show(getSupportFragmentManager(), 0,
                            R.string.downloading_song_interrupted);
                    return;
                }
            } else {
                setOpened(aItem.getSong());
            }
        }
        // Playback starts at the tapped item's songs within the playlist built from all checked
        // items' songs, so unchecked rows above it do not shift it.
        RealmList<Song> list = new RealmList<>();
        // Example: rows A (2 songs, checked), B (unchecked) and C (tapped, 3 songs, checked) give
        // a playlist of 5 songs with start 2. If the tapped row is unchecked, start points at the
        // first song of the next checked row.
        int start = 0;
        for (CheckedItem s : mList) {
            if (s == aItem) {
                start = list.size();
            }
            if (s.isChecked()) {
                list.addAll(s.getSongs());
            }
        }
        setPlaylist(list, start);
    }

    /**
     * Rebinds the rows, then toggles the select-all box after 200 ms. Because onCheckAll inverts
     * the state, the last change is always to unchecked, which calls checkAll(true). Whatever the
     * box held before, all rows end up checked and the box ends up unchecked.
     */
    public void updateList(ArrayList<CheckedItem> aSongList) {
        bindData(aSongList);
        cbCheckAll.postDelayed(new Runnable() {
            @Override
            public void run() {
                cbCheckAll.setChecked(true);
                cbCheckAll.setChecked(false);
            }
        }, 200);

    }

    protected void playMusic(final boolean isFromNfcTag) {
        mIvPlay.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This reads as (service bound and not playing) or isFromNfcTag. An NFC start
                // therefore clicks even while playing or with no service; the 500 ms delay lets
                // the screen settle first, and a screen left meanwhile starts nothing.
                if (!isFinishing() && (mService != null && !mService.isPlaying() || isFromNfcTag)) {
                    mIvPlay.performClick();
                }
            }
        }, 500);
    }

    /**
     * Skipped while the activity is finishing. Otherwise it loads getSplash() into the splash view
     * with a placeholder, full disk caching and a centre crop.
     */
    protected void updateSplash() {
        if (!isFinishing()) {
            Glide.with(this)
                    .load(getSplash())
                    .placeholder(R.drawable.start_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .into(mIvSplash);
        }
    }

    /**
     * Compares the service's current playlist with this page's rows, position by position, by song
     * name ignoring case. They match only when the sizes are equal and no row or service entry
     * lacks a song. On a match, the icon shows pause while the service plays and play otherwise;
     * on a mismatch, the icon is left as it is. Example: page [Rain, Sun] matches service [rain,
     * Sun].
     */
    protected void updatePlayButton() {
        // Any failure while reading either list is logged and leaves the icon unchanged.
        try {
            List<Song> listSongPlayingInService = mPlaylistController.getCurrentPlaylist();
            List<CheckedItem> listSongInCurrentPage = getSongList();
            int sizeListSongPlaying = listSongPlayingInService.size();
            int sizeSongListInCurrentPage = listSongInCurrentPage.size();
            boolean isSameSongListPlaying = true;

            if (sizeListSongPlaying == sizeSongListInCurrentPage) {
                for (int i = 0; i < sizeSongListInCurrentPage; i++) {
                    Song songCurrentPage = listSongInCurrentPage.get(i).getSong();
                    Song songInService = listSongPlayingInService.get(i);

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

            if (isSameSongListPlaying) {
                if (mService != null && mService.isPlaying()) {
                    mIvPlay.setImageResource(R.drawable.btn_pause_big);
                } else {
                    mIvPlay.setImageResource(R.drawable.btn_play_big);
                }
            }

        } catch (Exception e) {
            MBLog.e("Error", "Error updatePlayButton:" + e.getMessage());
        }
    }
}
