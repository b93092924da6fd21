/*
 * Keeps a bound MusicService and the application's PlaylistController in step with a sliding
 * player panel, which shows a mini bar when collapsed and a full player when expanded. Playlist
 * changes go through setPlaylist to the controller, then startPlaying starts the service and
 * either plays at once or leaves playing to the service connection callback. updateControls
 * redraws song text, images and play state from the controller and service. It runs on creation,
 * resume, connection, local broadcasts and user actions, while a handler refreshes the times every
 * second between onResume and onPause. Buy, share and add-to-playlist actions open dialogs or call
 * the API for the current song.
 */
package com.zalsarix.musicalbead.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.zalsarix.musicalbead.Const;
import com.zalsarix.musicalbead.MBApplication;
import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.controller.api.ApiFactory;
import com.zalsarix.musicalbead.controller.api.ErrorResponse;
import com.zalsarix.musicalbead.controller.api.MBCallback;
import com.zalsarix.musicalbead.controller.player.MusicService;
import com.zalsarix.musicalbead.controller.player.PlaylistController;
import com.zalsarix.musicalbead.model.api.ActivationCode;
import com.zalsarix.musicalbead.model.dao.Album;
import com.zalsarix.musicalbead.model.dao.Song;
import com.zalsarix.musicalbead.ui.library.dialog.AddToPlaylistDialog;
import com.zalsarix.musicalbead.ui.mymusic.MySongPopupMenu;
import com.zalsarix.musicalbead.ui.mymusic.PickAlbumForShareSongDialog;
import com.zalsarix.musicalbead.ui.store.dialog.BeadActivationDialog;
import com.zalsarix.musicalbead.ui.store.dialog.BeadDownloadDialog;
import com.zalsarix.musicalbead.ui.util.BeadUtil;
import com.zalsarix.musicalbead.ui.util.Extras;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Base for screens with the player panel. It binds MusicService, hands it the playlist of the
 * application's PlaylistController, and shows the current song in the collapsed mini bar and the
 * expanded player.
 */
public abstract class BasePanelActivity extends BaseActivity
        implements BeadActivationDialog.ActivateListener, PickAlbumForShareSongDialog.PickAlbumForShareSongListener {

    /**
     * Local broadcast that only makes the panel redraw, since the receiver handles no other case
     * for it and then calls updateControls.
     */
    public static final String ACTION_UPDATE = "com.zalsarix.musicalbead.ui.UPDATE";
    private static final String TAG = "MB.Panel";
    /**
     * Period of the time and progress refresh; 1000 ms gives one update per second.
     */
    private static final int PROGRESS_INTERVAL_MILLIS = 1000;

    @BindView(R.id.toolbarPlayer)
    View mToolbarPlayer;
    @BindView(R.id.barTitle)
    TextView mTvBarTitle;
    @BindView(R.id.buy)
    TextView btnBuy;
    @BindView(R.id.barSubtitle)
    TextView mTvBarSubtitle;
    @BindView(R.id.more)
    ImageView mIvMoreMenu;
    @BindView(R.id.sliding_layout)
    protected SlidingUpPanelLayout mSlidingUpPanelLayout;
    @BindView(R.id.panel)
    RelativeLayout mPanel;
    @BindView(R.id.panelPlay)
    ImageView mBtnPanelPlay;
    @BindView(R.id.panelImage)
    ImageView mIvPanelImage;
    @BindView(R.id.panelTitle)
    TextView mTvPanelTitle;
    @BindView(R.id.panelArtist)
    TextView mTvPanelArtist;
    @BindView(R.id.panelProgress)
    DonutProgress mPanelProgress;
    @BindView(R.id.panelSplash)
    ImageView mIvPanelSplash;
    @BindView(R.id.songTitle)
    TextView mSongTitleView;
    @BindView(R.id.songArtist)
    TextView mSongArtistView;
    @BindView(R.id.timePlayed)
    TextView mTimePlayedView;
    @BindView(R.id.timeTotal)
    TextView mTimeTotalView;
    @BindView(R.id.playBar)
    SeekBar mPlayProgressBar;
    @BindView(R.id.play)
    ImageView mBtnPlayerPlay;
    @BindView(R.id.llShareBuyGroup)
    LinearLayout mShareBuyGroup;

    /**
     * Null until the connection callback sets it and again after a disconnect, so every use here
     * checks it first.
     */
    protected MusicService mService;
    protected PlaylistController mPlaylistController;
    /**
     * Set when startPlaying runs before the service is bound; the connection callback plays once
     * and clears it.
     */
    private boolean mPlayWhenConnected;
    /**
     * When true the bar subtitle is blank instead of showing the song count.
     */
    private boolean mShouldHideSongCount;
    private final Handler mProgressHandler = new Handler();

    /**
     * Refreshes the times, then reposts itself; it runs from onResume until onPause removes every
     * pending post of it.
     */
    private final Runnable mProgressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            mProgressHandler.postDelayed(this, PROGRESS_INTERVAL_MILLIS);
        }
    };

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName aName, IBinder aBinder) {
            mService = ((MusicService.MusicBinder) aBinder).getService();
            if (mPlayWhenConnected) {
                mPlayWhenConnected = false;
                mService.play();
            }
            updateControls();
        }

        @Override
        public void onServiceDisconnected(ComponentName aName) {
            mService = null;
        }
    };

    private final BroadcastReceiver mPlayerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context aContext, Intent aIntent) {
            // The end of the last song goes to onPlaylistCompleted, a no-op here that subclasses
            // can override; the end of a shared song hides the panel only if the current playlist
            // is empty. Every broadcast ends in updateControls.
            if (MusicService.LAST_SONG_COMPLETED.equals(aIntent.getAction())) {
                onPlaylistCompleted();
            } else if (MusicService.LAST_SHARED_SONG_COMPLETED.equals(aIntent.getAction())
                    && mPlaylistController.getCurrentPlaylist().isEmpty()) {
                hidePlayer();
            }
            updateControls();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subclass layout is set before any binding, since both ButterKnife and onPostCreate
        // look views up in it.
        setContentView(getLayout());
        mPlaylistController = MBApplication.with().getPlaylistController();
        // BIND_AUTO_CREATE creates the service for this binding if it is not running; the binding
        // is released in onDestroy.
        bindService(new Intent(this, MusicService.class), mConnection, Context.BIND_AUTO_CREATE);
        IntentFilter filter = new IntentFilter(ACTION_UPDATE);
        filter.addAction(MusicService.LAST_SONG_COMPLETED);
        filter.addAction(MusicService.LAST_SHARED_SONG_COMPLETED);
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app's process
        // reach the receiver; it is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mPlayerReceiver, filter);
    }

    /**
     * Subclasses bind their views in onCreate; the panel is set up after that.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // A subclass that already bound its views has set the panel field; binding only when it is
        // null avoids a second bind.
        if (mSlidingUpPanelLayout == null) {
            ButterKnife.bind(this);
        }
        mSlidingUpPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.SimplePanelSlideListener() {
            @Override
            public void onPanelStateChanged(View aPanel, SlidingUpPanelLayout.PanelState aPreviousState,
                                            SlidingUpPanelLayout.PanelState aNewState) {
                // Only EXPANDED shows the player toolbar and hides the mini play button; every
                // other state shows the reverse.
                boolean expanded = aNewState == SlidingUpPanelLayout.PanelState.EXPANDED;
                mToolbarPlayer.setVisibility(expanded ? View.VISIBLE : View.GONE);
                mBtnPanelPlay.setVisibility(expanded ? View.GONE : View.VISIBLE);
            }
        });
        // The toolbar starts hidden, as for a panel that is not expanded, until the listener sees
        // a state change.
        mToolbarPlayer.setVisibility(View.GONE);
        mPlayProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar aSeekBar, int aProgress, boolean aFromUser) {
                // updateProgress also sets the progress, with aFromUser false, so only drags by
                // the user seek; otherwise each refresh would seek.
                if (aFromUser && mService != null) {
                    // The bar's max and progress come from the service's duration and position, so
                    // aProgress is already in the service's unit.
                    mService.seekTo(aProgress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar aSeekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar aSeekBar) {
            }
        });
        updateControls();
    }

    /**
     * A screen that comes back while the playlist has a song, playing or paused, shows the panel.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateControls();
        checkPlayerVisibility();
        // Posting runs the updater on a coming loop pass and starts its one-second cycle; onPause
        // removes it.
        mProgressHandler.post(mProgressUpdater);
    }

    @Override
    public void onPause() {
        super.onPause();
        removeProgressUpdater();
    }

    @Override
    public void onDestroy() {
        // Receiver and binding are released before super.onDestroy, matching the registration and
        // binding in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPlayerReceiver);
        unbindService(mConnection);
        super.onDestroy();
    }

    protected abstract int getLayout();

    public PlaylistController getPlaylistController() {
        return mPlaylistController;
    }

    /**
     * Selects the song in the current playlist, or makes it the only song, and plays it.
     */
    public void setPlaylist(Song aSong) {
        mPlaylistController.updateCurrentPlaylist(aSong);
        startPlaying();
    }

    /**
     * Plays the songs, keeping the current song selected when it is among them.
     */
    public void setPlaylist(List<Song> aSongs) {
        mPlaylistController.setPlaylist(aSongs);
        startPlaying();
    }

    public void setPlaylist(List<Song> aSongs, int aIndex) {
        mPlaylistController.setPlaylist(aSongs, aIndex);
        startPlaying();
    }

    /**
     * Plays a shared song list: no buying or sharing in the panel.
     */
    public void setSharedPlaylist() {
        // Must run after setPlaylist: startPlaying sets the shared flag back to false and shows
        // the share and buy group again.
        mPlaylistController.setSharedPlaylist(true);
        mShareBuyGroup.setVisibility(View.GONE);
    }

    /**
     * Clears the shared state, names the playlist, starts the service so it keeps running apart
     * from the binding, and plays now or once the service connects; then shows the panel if needed
     * and redraws.
     */
    private void startPlaying() {
        mPlaylistController.setSharedPlaylist(false);
        mShareBuyGroup.setVisibility(View.VISIBLE);
        // By default getPlaylistName returns the controller's current name, so this changes the
        // name only in subclasses that override it.
        mPlaylistController.setName(getPlaylistName());
        startService(new Intent(this, MusicService.class));
        if (mService != null) {
            mService.play();
        } else {
            // No service yet: onServiceConnected plays when the binding completes.
            mPlayWhenConnected = true;
        }
        checkPlayerVisibility();
        updateControls();
    }

    /**
     * @return true while the service plays a song
     */
    public boolean isMusicPlaying() {
        return mService != null && mService.isPlaying();
    }

    /**
     * Records when the song was opened, for the recent songs. A null song is ignored.
     */
    public void setOpened(Song aSong) {
        if (aSong == null) {
            return;
        }
        // The opened date is changed inside a write transaction on the activity's mRealm.
        mRealm.beginTransaction();
        aSong.setOpenedDate(new Date());
        mRealm.commitTransaction();
    }

    public void expand() {
        mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    protected void hidePlayer() {
        mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
    }

    /**
     * Hides the panel while the playlist is empty, and shows it collapsed once it has a song.
     */
    protected void checkPlayerVisibility() {
        // An empty playlist hides the panel; a non-empty one turns only HIDDEN into COLLAPSED, so
        // an expanded or collapsed panel keeps its state.
        if (mPlaylistController.getCurrentPlaylist().isEmpty()) {
            hidePlayer();
        } else if (mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
            mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    protected void removeProgressUpdater() {
        mProgressHandler.removeCallbacks(mProgressUpdater);
    }

    /**
     * Stops the song and empties the playlist.
     */
    protected void resetMusicService() {
        if (mService != null) {
            mService.reset();
        }
        mPlaylistController.reset();
        hidePlayer();
    }

    protected void setShouldHideSongCount(boolean aShouldHideSongCount) {
        mShouldHideSongCount = aShouldHideSongCount;
    }

    /**
     * A store song that is not in the library can be bought; one in the library can be shared.
     */
    protected void setupPlayerPanelByStore(boolean aIsInLibrary) {
        // Buy and share are exclusive: a song in the library shows share only, otherwise buy only.
        btnBuy.setVisibility(aIsInLibrary ? View.GONE : View.VISIBLE);
        mShareBuyGroup.findViewById(R.id.share).setVisibility(aIsInLibrary ? View.VISIBLE : View.GONE);
    }

    /**
     * Called when the last song of the playlist has finished.
     */
    protected void onPlaylistCompleted() {
    }

    /**
     * @return the name of the playlist this screen plays
     */
    protected String getPlaylistName() {
        // Subclasses override this to give their own name; startPlaying stores it in the
        // controller.
        return mPlaylistController.getName();
    }

    /**
     * Shows the current song, its image, the play state and the playing time, and hides the
     * panel when there is none. It does not reveal the panel, which may be on its way to another
     * state.
     */
    protected void updateControls() {
        // Returns while the views are not bound, so updates that arrive early are ignored.
        if (mSlidingUpPanelLayout == null) {
            return;
        }
        Song song = mPlaylistController.getCurrentSong();
        // With no current song the panel is hidden and nothing else is drawn.
        if (song == null) {
            hidePlayer();
            return;
        }
        // A song without an artist shows an empty artist line.
        String artist = song.getArtist() == null ? "" : song.getArtist().getName();
        mTvPanelTitle.setText(song.getName());
        mSongTitleView.setText(song.getName());
        mTvPanelArtist.setText(artist);
        mSongArtistView.setText(artist);
        // The bar title shows the playlist name, and the subtitle the song count through
        // format_songs_count, or nothing when hiding is set; a playlist of 12 songs formats 12
        // into that string.
        mTvBarTitle.setText(mPlaylistController.getName());
        int count = mPlaylistController.getCurrentPlaylist().size();
        mTvBarSubtitle.setText(mShouldHideSongCount ? "" : String.format(getString(R.string.format_songs_count), count));
        // Both images load the same URL with the same placeholder; an empty or null URL shows the
        // placeholder without a load.
        if (!TextUtils.isEmpty(song.getImageUrl())) {
            Glide.with(this).load(song.getImageUrl()).placeholder(R.drawable.start_placeholder).into(mIvPanelImage);
            Glide.with(this).load(song.getImageUrl()).placeholder(R.drawable.start_placeholder).into(mIvPanelSplash);
        } else {
            mIvPanelImage.setImageResource(R.drawable.start_placeholder);
            mIvPanelSplash.setImageResource(R.drawable.start_placeholder);
        }
        // Play state is read once so both play buttons agree: pause icons while playing, play
        // icons otherwise, including when there is no service.
        boolean playing = isMusicPlaying();
        mBtnPanelPlay.setImageResource(playing ? R.drawable.ic_pause_white_24dp : R.drawable.ic_play_arrow_white_24dp);
        mBtnPlayerPlay.setImageResource(playing ? R.drawable.btn_pause_big : R.drawable.btn_play_big);
        updateProgress();
    }

    private void updateProgress() {
        if (mService == null || mPlayProgressBar == null) {
            return;
        }
        int position = mService.getCurrentPosition();
        int duration = mService.getDuration();
        mPlayProgressBar.setMax(duration);
        mPlayProgressBar.setProgress(position);
        // The donut's max is kept at least 1, so a duration of 0 gives max 1 rather than 0; the
        // seek bar gets the raw duration.
        mPanelProgress.setMax(Math.max(duration, 1));
        mPanelProgress.setProgress(position);
        mTimePlayedView.setText(formatTime(position));
        mTimeTotalView.setText(formatTime(duration));
    }

    /**
     * Converts milliseconds to whole minutes and zero-padded seconds, dropping the remainder:
     * 125000 ms is 125 s, shown as 2:05. Minutes do not roll into hours, so 3725000 ms shows
     * 62:05. Locale.US keeps the digits ASCII.
     */
    private static String formatTime(int aMillis) {
        int seconds = aMillis / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Needs a service and a current song; then a playing song pauses, a paused one resumes, and
     * any other state starts play, after which the controls redraw.
     */
    private void togglePlay() {
        if (mService == null || mPlaylistController.getCurrentSong() == null) {
            return;
        }
        if (mService.isPlaying()) {
            mService.pause();
        } else if (mService.isPaused()) {
            mService.resume();
        } else {
            mService.play();
        }
        updateControls();
    }

    @OnClick(R.id.panelPlay)
    void onClick() {
        togglePlay();
    }

    @OnClick(R.id.play)
    void onPlayClicked() {
        togglePlay();
    }

    @OnClick(R.id.collapse)
    void onCollapseClick() {
        mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    @OnClick(R.id.previous)
    void onPreviousClicked() {
        // Previous and next do nothing until the service is bound, and they do not redraw here;
        // the one-second updater refreshes the times.
        if (mService != null) {
            mService.playPrevious();
        }
    }

    @OnClick(R.id.next)
    void onNextClicked() {
        if (mService != null) {
            mService.playNext();
        }
    }

    /**
     * Buying the current song takes a bead's activation code, then downloads the song.
     */
    @OnClick(R.id.buy)
    void onBuyClicked() {
        // The dialog gets its own listener, and the activity also implements ActivateListener;
        // both lead to downloadCurrentSong.
        BeadActivationDialog dialog = new BeadActivationDialog();
        dialog.setActivateListener(new BeadActivationDialog.ActivateListener() {
            @Override
            public void onActivate(BeadActivationDialog aDialog, String aCode) {
                downloadCurrentSong(aDialog);
            }
        });
        dialog.show(getSupportFragmentManager(), "activateDialog");
    }

    @Override
    public void onActivate(BeadActivationDialog aDialog, String aCode) {
        downloadCurrentSong(aDialog);
    }

    private void downloadCurrentSong(BeadActivationDialog aDialog) {
        // Dismisses even after the state is saved, where a plain dismiss would throw.
        aDialog.dismissAllowingStateLoss();
        Song song = mPlaylistController.getCurrentSong();
        // The current song is read at activation time; with none left, the download dialog is not
        // shown.
        if (song != null) {
            BeadDownloadDialog downloadDialog = BeadDownloadDialog.newInstance(song.getId(), song.getImageUrl());
            // The download dialog cannot be dismissed with back or an outside touch.
            downloadDialog.setCancelable(false);
            downloadDialog.show(getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * A song on several albums is shared for the album the user picks.
     */
    @OnClick(R.id.share)
    void onShareClicked() {
        Song song = mPlaylistController.getCurrentSong();
        if (song == null) {
            return;
        }
        // The stored song knows all the albums that the user has it on.
        Song stored = mRealm.where(Song.class).equalTo("id", song.getId()).findFirst();
        // A song not stored in Realm falls back to the playing song's own album list.
        List<Album> albums = stored != null ? stored.getAlbums() : song.getAlbums();
        // Several albums ask the user to pick one; otherwise the only album's id is used, or 0
        // when there are none. A song on albums 7 and 9 opens the dialog, while one on album 7
        // alone shares album 7.
        if (albums != null && albums.size() > 1) {
            PickAlbumForShareSongDialog dialog = PickAlbumForShareSongDialog.newInstance(song.getId());
            dialog.setListener(this);
            dialog.show(getSupportFragmentManager(), "pickAlbumDialog");
        } else {
            onAlbumPicked(song.getId(), albums == null || albums.isEmpty() ? 0 : albums.get(0).getId());
        }
    }

    /**
     * Asks the server for the song's activation code and shares the link that redeems it.
     */
    @Override
    public void onAlbumPicked(int aSongId, int aAlbumId) {
        // The progress shown here is hidden in each of the three callbacks.
        showProgress();
        ApiFactory.getSongService().getShareActivationCode(aSongId, aAlbumId).enqueue(new MBCallback<ActivationCode>() {
            @Override
            public void onSuccess(Response<ActivationCode> response, Call<ActivationCode> call) {
                hideProgress();
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                // The shared text is the market link constant with the returned code appended
                // directly.
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        Const.MARKET_LINK_WITH_ACTIVATION_CODE + response.body().getActivationCode());
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share_via)));
            }

            @Override
            public void onError(ErrorResponse errorResponse, Call<ActivationCode> call) {
                hideProgress();
                alert(errorResponse.toString(), 1);
            }

            @Override
            public void onFail(Throwable t, Call<ActivationCode> call) {
                hideProgress();
                alert(t.getMessage(), 1);
            }
        });
    }

    @OnClick(R.id.more)
    void onMoreClick() {
        final Song song = mPlaylistController.getCurrentSong();
        if (song == null) {
            return;
        }
        // The logged user's id, as a string, decides ownership for the menu.
        String userId = String.valueOf(MBApplication.with().getPreferences().getLoggedUser().getId());
        MySongPopupMenu popup = new MySongPopupMenu(this, mIvMoreMenu, true, BeadUtil.isOwner(song, userId));
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem aItem) {
                // Add opens the playlist picker through onPopupAddRemove with operation 1, and
                // share runs the share flow; every item click is reported as handled.
                if (aItem.getItemId() == R.id.action_add) {
                    onPopupAddRemove(song.getId(), 1);
                } else if (aItem.getItemId() == R.id.action_share) {
                    onShareClicked();
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * @param aOperation 1 adds the song to a playlist the user picks
     */
    public void onPopupAddRemove(int aSongId, int aOperation) {
        // Any positive operation adds; zero or negative does nothing.
        if (aOperation > 0) {
            showAddToPlaylist(aSongId);
        }
    }

    /**
     * @param aOperation 1 adds the album's songs to a playlist the user picks
     */
    protected void onPopupAddAlbum(int aAlbumId, int aOperation) {
        Album album = mRealm.where(Album.class).equalTo("id", aAlbumId).findFirst();
        if (aOperation > 0 && album != null) {
            showAddToPlaylist(songIds(album.getSongs()));
        }
    }

    /**
     * @param aOperation 1 adds the artist's songs to a playlist the user picks
     */
    protected void onPopupAddArtist(int aArtistId, int aOperation) {
        if (aOperation > 0) {
            showAddToPlaylist(songIds(mRealm.where(Song.class).equalTo("artist.id", aArtistId).findAll()));
        }
    }

    /**
     * Copies song ids in list order; an empty list gives an empty array.
     */
    private static int[] songIds(List<Song> aSongs) {
        int[] ids = new int[aSongs.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = aSongs.get(i).getId();
        }
        return ids;
    }

    private void showAddToPlaylist(int... aSongIds) {
        // No ids, as for an album or artist without stored songs, opens no dialog.
        if (aSongIds.length == 0) {
            return;
        }
        AddToPlaylistDialog dialog = new AddToPlaylistDialog();
        Bundle args = new Bundle();
        // The first id goes under SONG_EXTRA and all ids under songs, so one song gives the same
        // id in both.
        args.putInt(Extras.SONG_EXTRA, aSongIds[0]);
        args.putIntArray("songs", aSongIds);
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "addToPlaylistDialog");
    }
}
