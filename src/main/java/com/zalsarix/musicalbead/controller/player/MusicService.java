/*
 * Plays music in a bound, sticky service. A single MediaPlayer plays whatever the app-wide
 * PlaylistController reports as the current song, and a media session routes play, pause and skip
 * requests to the same methods that bound clients reach through MusicBinder. When there is a
 * current song, play() rebuilds the player, sets a local or streamed source and prepares it
 * asynchronously; onPrepared starts it and onCompletion moves the playlist on. State changes reach
 * the UI as local broadcasts, and are mirrored in a "music playing" preference and a media
 * notification. For shared playlists, a song that plays to its end is marked fully heard in Realm
 * and removed from the playlist.
 */
package com.zalsarix.musicalbead.controller.player;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;

import com.zalsarix.musicalbead.Const;
import com.zalsarix.musicalbead.MBApplication;
import com.zalsarix.musicalbead.controller.util.MBLog;
import com.zalsarix.musicalbead.model.dao.SharedSong;
import com.zalsarix.musicalbead.model.dao.Song;
import com.zalsarix.musicalbead.ui.BasePanelActivity;
import com.zalsarix.musicalbead.ui.mymusic.SharedWithMeSongsFragment;

import io.realm.Realm;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("deprecation")
public class MusicService extends ForegroundMusicService implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener {

    public static final String ACTION_SHARED_LIMIT_REACHED = "MusicService.SharedSong.ACTION_SHARED_LIMIT_REACHED";
    /**
     * Action broadcast locally when a pause or a finished song leaves the current playlist empty.
     */
    public static final String LAST_SHARED_SONG_COMPLETED = "MusicService.SharedSong.LAST_SHARED_SONG_COMPLETED";
    /**
     * Action broadcast when the last song of the playlist ends with no next song; the notification
     * is stopped at the same time.
     */
    public static final String LAST_SONG_COMPLETED = "MusicService.SharedSong.LAST_SONG_COMPLETED";
    public static String TAG = "MB.Service.Music";
    /**
     * Tag for the service's own CPU wake lock, which is separate from the lock the player takes
     * through setWakeMode.
     */
    private static final String WAKE_LOCK_TAG = "com.zalsarix.musicalbead:sync_all_cpu";
    private final IBinder mBinder = new MusicBinder();
    private MediaPlayer mPlayer;
    private PlaylistController mPlaylistController;
    private MediaNotificationManager mMediaNotificationManager;
    /**
     * Set by pause() and cleared by onPrepared, playNext and playPrevious; resume() uses it to
     * choose between restarting the paused player and a full play().
     */
    private boolean mPlayerPaused = false;
    private boolean mPlayerStopped = false;
    /**
     * True only from onPrepared until the next initPlayer; until then position and duration read
     * as 0 and isPlaying as false.
     */
    private boolean mPlayerPrepared = false;
    /**
     * True from seekTo until onSeekComplete, so clients can tell that a seek is still running.
     */
    private boolean mPlayerSeekedTo = false;
    private MediaSessionCompat mSession;
    private MediaSessionCallback mMediaSessionCallback;
    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;
    /**
     * 5 minutes is 300000 ms, the timeout given to each acquire of the wake lock.
     */
    private long TIME_OUT_5_MINS = TimeUnit.MINUTES.toMillis(5);

    @Override
    public void onCreate() {
        //create the service
        super.onCreate();
        // The controller is shared with the rest of the app, so playlist changes made by the UI
        // are what play() reads.
        mPlaylistController = MBApplication.with().getPlaylistController();
        //create player
        initPlayer();

        mMediaSessionCallback = new MediaSessionCallback();

        mSession = new MediaSessionCompat(this, "MusicService");

        mSession.setCallback(mMediaSessionCallback);

        mMediaNotificationManager = new MediaNotificationManager(this);

        // Lock CPU
        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Only created here; acquireWakeLock in play() holds it and pause or completion release
        // it.
        mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG);
    }

    /**
     * Builds a new player with this service as every listener and clears the prepared and seek
     * flags; the previous player must already be released, which play() does through silentReset.
     */
    private void initPlayer() {
        //create player
        mPlayer = new MediaPlayer();

        mPlayer.setWakeMode(getApplicationContext(),
                PowerManager.PARTIAL_WAKE_LOCK);
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        //set listeners
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnSeekCompleteListener(this);

        mPlayerPrepared = false;
        mPlayerSeekedTo = false;
    }

    public MediaSessionCompat getSession() {
        return mSession;
    }

    //binder
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * START_STICKY asks the system to recreate the service if it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        MBLog.i(TAG, ":onDestroy");
        MBApplication.with().getPreferences().setIsMusicPlayingInService(false);
        releaseWakeLock();
        super.onDestroy();
        // Nulling the field after reset() makes isPlaying return false rather than query a
        // released player.
        if (mPlayer != null) {
            reset();
            mPlayer = null;
        }
        mMediaNotificationManager.stopNotification();
        mSession.release();
    }

    /**
     * Removing the app's task stops the service, and so ends playback.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        stopSelf();
    }

    //Release Media Player resources
    public void reset() {
        // Runs stop, reset and release in that order; if any of them throws IllegalStateException,
        // the steps after it are skipped and the error is only logged.
        try {

            MBLog.i(TAG, ":reset");
            MBApplication.with().getPreferences().setIsMusicPlayingInService(false);
            mMediaNotificationManager.stopNotification();
            mPlayer.stop();
            mPlayer.reset();
            mPlayer.release();
        } catch (IllegalStateException ex) {
            MBLog.e(TAG, "reset", ex);
        }
    }

    /**
     * Unlike reset(), leaves the notification alone, accepts a null player and catches stop() on
     * its own so that reset and release still run.
     */
    private void silentReset() {
        try {

            MBLog.i(TAG, ":silentReset");
            if (mPlayer != null) {
                try {
                    mPlayer.stop();
                } catch (IllegalStateException ex) {
                    // An idle or preparing player has nothing to stop; it is still released.
                    MBLog.e(TAG, "stop", ex);
                }
                mPlayer.reset();
                mPlayer.release();
            }
            MBApplication.with().getPreferences().setIsMusicPlayingInService(false);
        } catch (IllegalStateException ex) {
            MBLog.e(TAG, "reset", ex);
        }
    }

    /**
     * A paused player is restarted where it stopped; otherwise play() starts the current song from
     * its beginning. The preference is set to playing in both cases, even though play() has only
     * begun preparing.
     */
    public void resume() {
        try {
            if (mPlayerPaused) {
                mPlayerPaused = false;
                mPlayer.start();
                MBLog.i(TAG, ":resume");
                newOrUpdateNotification();
                notifyUpdate();
            } else {
                play();
            }
            MBApplication.with().getPreferences().setIsMusicPlayingInService(true);
        } catch (IllegalStateException ex) {
            MBLog.e(TAG, ":resume", ex);
        }
    }

    public boolean isPaused() {
        return mPlayerPaused;
    }

    public boolean isStopped() {
        return mPlayerStopped;
    }

    //play a song
    public void play() {
        acquireWakeLock();
        //get song
        Song playSong = mPlaylistController.getCurrentSong();
        // An empty playlist returns here, leaving the old player untouched.
        if (playSong == null) {
            return;
        }

        // The old player is fully released before a new one is built, because a MediaPlayer that
        // already has a source cannot take another one without a reset.
        silentReset();
        initPlayer();

        try {
            newOrUpdateNotification();

            // Prefer the stored copy of the song when no local path is known
            if (TextUtils.isEmpty(playSong.getLocalPath())) {
                // Looks the song up by id in Realm, and uses the stored record only if one exists.
                Realm realm = Realm.getDefaultInstance();
                Song sharedSong = realm.where(Song.class).equalTo("id", playSong.getId()).findFirst();
                if (sharedSong != null) {
                    playSong = sharedSong;
                }
            }

            // With still no local path the song is streamed.
            if (TextUtils.isEmpty(playSong.getLocalPath())) {
                MBLog.i(TAG, "Playing ... " + playSong.getName() + " at " + playSong.getFile());

                String streamFile = playSong.getFile();
                if (TextUtils.isEmpty(streamFile)) {
                    // A null file becomes "", so the startsWith check below cannot fail on null.
                    streamFile = "";
                }

                // Only an http-prefixed file is streamed directly; anything else falls back to the
                // sample URL. For example, a song with an empty file streams its sample URL.
                if (!streamFile.startsWith(Const.URI_HTTP)) {
                    streamFile = playSong.getSampleUrl();
                }
                MBLog.i(TAG, "Playing Stream file ... " + streamFile);
                //set the data source
                if (TextUtils.isEmpty(streamFile)) {
                    MBLog.i(TAG, "Stream file is empty can't play music... ");
                } else {
                    mPlayer.setDataSource(streamFile);
                }
                notifyUpdate();

            } else {
                MBLog.i(TAG, "Playing ... " + playSong.getName() + " at " + playSong.getLocalPath());
                // The local path is parsed as a Uri and opened through the application context.
                mPlayer.setDataSource(getApplicationContext(), Uri.parse(playSong.getLocalPath()));
            }

        } catch (IOException ex) {
            // Source errors are only logged; prepareAsync is still attempted after them.
            MBLog.e(TAG, "play - mPlayer.setDataSource", ex);
        } catch (IllegalStateException ex) {
            MBLog.e(TAG, "play - mPlayer.setDataSource", ex);
        }

        try {
            //set up asynchronous song playback
            mPlayer.prepareAsync();
        } catch (IllegalStateException ex) {
            MBLog.e(TAG, "play - mPlayer.prepareAsync();", ex);
        }
    }


    public void pause() {
        releaseWakeLock();
        try {
            mPlayerPaused = true;
            mPlayer.pause();
            MBLog.i(TAG, ":pause");
            newOrUpdateNotification();
            MBApplication.with().getPreferences().setIsMusicPlayingInService(false);
            notifyUpdate();
            // The list can be empty here after heard shared songs were removed, so listeners learn
            // that no shared song is left.
            if (mPlaylistController.getCurrentPlaylist().isEmpty()) {
                notifyLastSharedSongCompleted();
            }

        } catch (IllegalStateException ex) {
            MBLog.e(TAG, "pause", ex);
        }
    }

    public boolean isPlaying() {
        try {
            // Reports playing only once the current player has been prepared; a null player gives
            // false.
            return mPlayer != null ? mPlayer.isPlaying() && mPlayerPrepared : false;
        } catch (IllegalStateException ex) {
            MBLog.e(TAG, "isPlaying - IllegalStateException", ex);
        }
        return false;
    }

    public boolean isPlayerSeekedTo() {
        return mPlayerSeekedTo;
    }

    //skip to next
    public void playNext() {
        MBLog.i(TAG, ":playNext");
        // nextSong stops at the last index, so on the last song this replays that same song from
        // its start.
        mPlaylistController.nextSong();
        mPlayerPaused = false;
        play();
    }

    //skip to previous
    public void playPrevious() {
        MBLog.i(TAG, ":playPrevious");
        mPlaylistController.previousSong();
        mPlayerPaused = false;
        play();
    }

    public int getCurrentPosition() {
        // Before preparation 0 is returned instead of asking a player that is still preparing.
        if (mPlayerPrepared) {
            try {
                return mPlayer.getCurrentPosition();
            } catch (IllegalStateException ex) {
                MBLog.e(TAG, "getCurrentPosition", ex);
            }
        }
        return 0;
    }

    public int getDuration() {
        if (mPlayerPrepared) {
            try {
                return mPlayer.getDuration();
            } catch (IllegalStateException ex) {
                MBLog.e(TAG, "getDuration", ex);
            }
        }
        return 0;
    }

    //seek to
    public void seekTo(int position) {
        MBLog.v(TAG, ":seekTo");
        try {
            // The flag is set before the seek, so it is already true while the seek runs.
            mPlayerSeekedTo = true;
            mPlayer.seekTo(position);
            newOrUpdateNotification();
        } catch (IllegalStateException ex) {
            MBLog.e(TAG, "seekTo", ex);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer aMediaPlayer) {
        mPlayerSeekedTo = false;
        newOrUpdateNotification();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        MBLog.v(TAG, ":onPrepared");
        //start playback
        mPlayerPrepared = true;
        mPlayerPaused = false;
        mPlayerStopped = false;
        MBApplication.with().getPreferences().setIsMusicPlayingInService(true);
        mp.start();

        notifyUpdate();
        newOrUpdateNotification();
    }

    private void notifySharedSongCompleted(int aSongId) {
        // Only shared playlists track how much of a song was heard.
        if (mPlaylistController == null || !mPlaylistController.isSharedPlaylist()) {
            return;
        }

        Realm realm = Realm.getDefaultInstance();
        SharedSong sharedSong = realm.where(SharedSong.class).equalTo("songId", aSongId).findFirst();

        if (sharedSong != null) {
            MBLog.e(TAG, ":notifySharedSongCompleted, songId = " + aSongId);
            // Listen percent 100 is written inside a transaction, then the shared-songs list is
            // asked to refresh.
            realm.beginTransaction();
            sharedSong.setListenPercent(100);
            realm.copyToRealmOrUpdate(sharedSong);
            realm.commitTransaction();

            Intent i = new Intent(SharedWithMeSongsFragment.ACTION_SHARED_SONGS_REFRESH);
            LocalBroadcastManager.getInstance(this).sendBroadcast(i);

            // removeSong returns -1 when the id is not in the list, and then the index is left
            // alone.
            int songIndex = mPlaylistController.removeSong(aSongId);

            if (songIndex != -1) {
                int listSize = mPlaylistController.getCurrentPlaylist().size();
                if (listSize > 0) {
                    // Removing the last element resets the index to 0. Otherwise the index steps
                    // back one to keep the same song current. Example: [A,B,C] with A done,
                    // playNext moves to B at 1; removing A gives [B,C], and 1 becomes 0, still B.
                    if (songIndex == listSize) {
                        mPlaylistController.setSongIndex(0);
                    } else {
                        int currentIndex = mPlaylistController.getSongIndex();
                        currentIndex = currentIndex == 0 ? currentIndex : currentIndex - 1;
                        mPlaylistController.setSongIndex(currentIndex);
                    }
                }
            }

            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(BasePanelActivity.ACTION_UPDATE));

        }

    }

    private void notifyUpdate() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(BasePanelActivity.ACTION_UPDATE));
    }

    private void notifyLastSharedSongCompleted() {
        MBLog.i(TAG, "notifyLastSharedSongCompleted");
        Intent intent = new Intent(LAST_SHARED_SONG_COMPLETED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    private void notifyLastSongCompleted() {
        MBLog.i(TAG, "notifyLastSongCompleted");
        Intent intent = new Intent(LAST_SONG_COMPLETED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        if (mMediaNotificationManager != null) {
            MBLog.i(TAG, "notifyLastSongCompleted");
            mMediaNotificationManager.stopNotification();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        MBLog.i(TAG, ":onCompletion");
        // Stays 0 when there is no current song.
        int currSongId = 0;
        boolean isLastSong = false;
        if (mPlaylistController != null && mPlaylistController.getCurrentSong() != null) {
            currSongId = mPlaylistController.getCurrentSong().getId();
        }
        releaseWakeLock();
        // A completion reported at position 0 is only logged: the playlist is not advanced and no
        // shared song is marked heard.
        boolean isPlayedToEnd = mPlayer.getCurrentPosition() > 0;
        if (isPlayedToEnd) {
            mp.stop();
            mPlayerStopped = true;
            MBApplication.with().getPreferences().setIsMusicPlayingInService(false);
            // On the last song no next song is started; isLastSong then skips
            // newOrUpdateNotification so the stopped notification is not shown again.
            if (mPlaylistController.hasNext()) {
                playNext();
            } else {
                isLastSong = true;
                notifyLastSongCompleted();
            }

            notifyUpdate();
        } else {
            MBLog.i(TAG, "mPlayer.getCurrentPosition() = " + mPlayer.getCurrentPosition());
        }

        if (!isLastSong) {
            newOrUpdateNotification();
        }
        // Only a song that played counts as heard; currSongId stays 0 when there is no current
        // song. The heard shared song is removed first, so an emptied playlist is told of.
        if (isPlayedToEnd) {
            notifySharedSongCompleted(currSongId);
            if (mPlaylistController.getCurrentPlaylist().isEmpty()) {
                notifyLastSharedSongCompleted();
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false lets MediaPlayer call onCompletion after an error, where the position
        // check decides what happens.
        return false;
    }

    private void newOrUpdateNotification() {
        MBLog.i(TAG, "newOrUpdateNotification, isPlaying = " + isPlaying());
        Song currentSong = mPlaylistController.getCurrentSong();
        // With no current song the notification is removed instead of shown.
        if (currentSong == null) {
            mMediaNotificationManager.stopNotification();
            return;
        }
        mMediaNotificationManager.startNotification(currentSong);
    }

    //Media Session Callback
    private class MediaSessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPlay() {
            MusicService.this.play();
        }

        @Override
        public void onSkipToQueueItem(long queueId) {

        }

        @Override
        public void onSeekTo(long position) {

        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {

        }

        @Override
        public void onPause() {
            MusicService.this.pause();
        }

        @Override
        public void onStop() {
            // Stop only refreshes the notification; the player keeps its state.
            MusicService.this.newOrUpdateNotification();
        }

        @Override
        public void onSkipToNext() {
            MusicService.this.playNext();
        }

        @Override
        public void onSkipToPrevious() {
            MusicService.this.playPrevious();
        }

        @Override
        public void onCustomAction(@NonNull String action, Bundle extras) {

        }

        @Override
        public void onPlayFromSearch(String query, Bundle extras) {

        }
    }

    //binder
    public class MusicBinder extends Binder {
        /**
         * Lets in-process bound clients call the service directly.
         */
        public MusicService getService() {
            return MusicService.this;
        }
    }

    private void acquireWakeLock() {
        MBLog.i(TAG, " acquireWakeLock ");
        if (mWakeLock != null) {
            try {
                MBLog.i(TAG, " acquireWakeLock 5 mins");
                // The timeout makes the lock lapse on its own if no pause or completion releases
                // it.
                mWakeLock.acquire(TIME_OUT_5_MINS);
            } catch (Exception aE) {
                MBLog.e(TAG, " error acquireWakeLock: " + aE.getLocalizedMessage());
            }
        }
    }

    private void releaseWakeLock() {
        MBLog.i(TAG, " releaseWakeLock ");
        // Checking isHeld skips release once the timeout has already dropped the lock; any other
        // failure is only logged.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            try {
                MBLog.i(TAG, " releaseWakeLock 5 mins");
                mWakeLock.release();
            } catch (Exception aE) {
                MBLog.e(TAG, " error releaseWakeLock: " + aE.getLocalizedMessage());
            }
        }
    }
}
