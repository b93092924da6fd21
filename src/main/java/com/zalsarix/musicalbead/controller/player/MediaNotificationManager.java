/*
 * Builds and maintains the foreground media notification for a music service, with previous,
 * play/pause and next buttons that loop back into the service. The constructor prepares one
 * broadcast PendingIntent per action. startNotification builds the notification through
 * createNotification, which reuses one builder, adds the actions and playback clock, and starts an
 * album-art fetch. The first call registers this object as a receiver and puts the service in the
 * foreground. onReceive turns button presses into calls on the service, and stopNotification
 * undoes the foreground state and the registration. The art-fetch callback reposts the
 * notification only while it is started and the same song is current.
 */
package com.zalsarix.musicalbead.controller.player;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.zalsarix.musicalbead.MBApplication;
import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.controller.util.ImagesCache;
import com.zalsarix.musicalbead.controller.util.MBLog;
import com.zalsarix.musicalbead.controller.util.NotificationUtil;
import com.zalsarix.musicalbead.model.dao.Artist;
import com.zalsarix.musicalbead.model.dao.Song;
import com.zalsarix.musicalbead.ui.main.MainActivity;

/**
 * Keeps track of the playback notification and updates it for the current song. Maintaining a visible notification also guarantees that
 * media playback isn't terminated without the user's awareness.
 */

public class MediaNotificationManager extends BroadcastReceiver {
    /**
     * Broadcast actions fired by the notification buttons; startNotification registers for them
     * and onReceive dispatches on them.
     */
    public static final String ACTION_PAUSE = "com.zalsarix.musicalbead.pause";
    public static final String ACTION_PLAY = "com.zalsarix.musicalbead.play";
    public static final String ACTION_PREV = "com.zalsarix.musicalbead.prev";
    public static final String ACTION_NEXT = "com.zalsarix.musicalbead.next";
    public static final String ACTION_DELETE = "com.zalsarix.musicalbead.delete";
    private static final String TAG = MBLog.makeLogTag(MediaNotificationManager.class);
    /**
     * Used both for startForeground and for every later notify or cancel, so updates replace the
     * same notification.
     */
    private static final int NOTIFICATION_ID = 412;
    private static final int REQUEST_CODE = 100;
    private final MusicService mService;
    private final NotificationManagerCompat mNotificationManager;
    private final PendingIntent mPauseIntent;
    private final PendingIntent mPlayIntent;
    private final PendingIntent mPreviousIntent;
    private final PendingIntent mNextIntent;
    /**
     * Created on first use and reused, so later songs rebuild the same builder and the async art
     * callback can post from it.
     */
    private NotificationCompat.Builder mNotificationBuilder;
    /**
     * Set true once the receiver is registered and the service is in the foreground;
     * stopNotification clears it, and the art callback checks it before posting.
     */
    private boolean mStarted = false;
    /**
     * Song last passed to startNotification; the art callback compares against its image URL to
     * drop art for an older song.
     */
    private Song mSong;
    //notification playback position
    private long mCurrentMillis = System.currentTimeMillis();

    /**
     * The four PendingIntents share REQUEST_CODE but stay distinct because their intent actions
     * differ.
     */
    public MediaNotificationManager(MusicService service) {
        mService = service;
        // The notification manager will be used to remove our notification after the playback stopped
        mNotificationManager = NotificationManagerCompat.from(mService);
        String pkg = mService.getPackageName();
        // Restricting to the app package makes the broadcast reach only this app's receivers;
        // FLAG_CANCEL_CURRENT replaces any intent left from an earlier instance.
        mPauseIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE, new Intent(ACTION_PAUSE).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        mPlayIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE, new Intent(ACTION_PLAY).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        mPreviousIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE, new Intent(ACTION_PREV).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        mNextIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE, new Intent(ACTION_NEXT).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        // Cancel all notifications
        mNotificationManager.cancelAll();
    }

    /**
     * Posting the notification
     *
     * @param aSong
     *         The song to show in the notification.
     */
    public void startNotification(Song aSong) {
        MBLog.i(MusicService.TAG, ":startNotification, started = " + mStarted);
        mSong = aSong;
        // A null song yields a null notification, so nothing is posted or registered, although
        // mSong is still overwritten.
        Notification notification = createNotification(mSong);
        if (notification == null) {
            return;
        }
        // On the first call the receiver must be registered before the buttons can do anything,
        // and startForeground both posts the notification and keeps the service in the foreground.
        if (!mStarted) {
            final IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_NEXT);
            filter.addAction(ACTION_PAUSE);
            filter.addAction(ACTION_PLAY);
            filter.addAction(ACTION_PREV);
            filter.addAction(ACTION_DELETE);
            mService.registerReceiver(this, filter);
            mService.startForeground(NOTIFICATION_ID, notification);
            mStarted = true;
        } else {
            // When the song has an image URL, the art-fetch callback posts the update; this path
            // posts directly only when there is no URL.
            if (TextUtils.isEmpty(mSong.getImageUrl())) {
                // The assignment replaces all flags with the ongoing flag instead of adding to
                // them.
                notification.flags = Notification.FLAG_ONGOING_EVENT;
                mNotificationManager.notify(NOTIFICATION_ID, notification);
            }
        }
    }

    /**
     * Removing the notification
     */
    public void stopNotification() {
        MBLog.i(MusicService.TAG, ":stopNotification, started = " + mStarted);
        if (mStarted) {
            // Cleared before teardown so a pending art callback no longer reposts the
            // notification.
            mStarted = false;
            try {
                mService.stopForeground(true);
                mNotificationManager.cancel(NOTIFICATION_ID);
                // Unregistering throws IllegalArgumentException if the receiver is not registered;
                // that case is caught below.
                mService.unregisterReceiver(this);
            } catch (IllegalArgumentException ignored) {
                // ignore if the receiver is not registered
            }
        }
    }

    /**
     * Receiving intents from notification.
     *
     * @param intent
     *         The intent, which contains the action, which was sent, when the user clicked the notification button.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        MBLog.d(TAG, ":onReceive - intent with action " + action);
        // ACTION_DELETE does nothing, and unknown actions are only logged.
        switch (action) {
            case ACTION_PAUSE:
                mService.pause();
                break;
            case ACTION_PLAY:
                mService.resume();
                break;
            case ACTION_NEXT:
                mService.playNext();
                break;
            case ACTION_PREV:
                mService.playPrevious();
                break;
            case ACTION_DELETE: //Dismissing the notification
                break;
            default:
                MBLog.w(TAG, ":onReceive - Unknown intent ignored action=" + action);
        }
    }

    /**
     * Creating the intent for opening the app.
     */
    private PendingIntent createContentIntent() {
        final Intent openUI = new Intent(mService, MainActivity.class);
        // SINGLE_TOP reuses MainActivity when it is already on top, and the extra asks it to start
        // expanded.
        openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        openUI.putExtra(MainActivity.EXTRA_START_EXPAND, true);
        return PendingIntent.getActivity(mService, REQUEST_CODE, openUI, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Creating a MediaStyle notification.
     */
    private Notification createNotification(Song aSong) {
        if (aSong == null) {
            return null;
        }
        // Stays empty below Android O, where the builder does not use notification channels.
        String CHANNEL_ID = "";
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CHANNEL_ID = NotificationUtil.createNotificationChannel(MBApplication.with());
        }
        if (mNotificationBuilder == null) {
            mNotificationBuilder = new NotificationCompat.Builder(mService, CHANNEL_ID);
        }
        // The builder is reused, so earlier actions are cleared first; otherwise each song would
        // add three more buttons.
        mNotificationBuilder.mActions.clear();
        mNotificationBuilder.addAction(R.drawable.ic_skip_previous_white_24dp, mService.getString(R.string.music_prev), mPreviousIntent);
        // Button order is previous, play/pause, next, which matches indices 0, 1 and 2 in the
        // compact view below.
        addPlayPauseAction(mNotificationBuilder);
        mNotificationBuilder.addAction(R.drawable.ic_skip_next_white_24dp, mService.getString(R.string.music_next), mNextIntent);
        String fetchArtUrl = null;
        Bitmap art = null;
        // A placeholder is shown until the fetched art arrives; with no URL the large icon is set
        // to null.
        if (aSong.getImageUrl() != null) {
            fetchArtUrl = aSong.getImageUrl();
            //default bitmap
            art = BitmapFactory.decodeResource(mService.getResources(), R.drawable.start_placeholder);
        }
        Artist artist = aSong.getArtist();
        // Linking the media session token lets the system treat this as that session's media
        // notification.
        mNotificationBuilder.setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0, 1, 2)
                .setMediaSession(mService.getSession().getSessionToken())
        )
                .setSmallIcon(R.drawable.ic_logo)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setUsesChronometer(true)
                .setContentIntent(createContentIntent())
                .setContentTitle(aSong.getName())
                .setContentText(artist != null ? artist.getName() : "")
                .setLargeIcon(art);
        setNotificationPlaybackState(mNotificationBuilder);
        if (fetchArtUrl != null) {
            // The fetch can finish after build(), so the art reaches the user through a later
            // notify from the callback.
            fetchBitmapFromURLAsync(fetchArtUrl, mNotificationBuilder);
        }
        return mNotificationBuilder.build();
    }

    /**
     * Adding ActionPlay/ActionPause for the notification.
     */
    private void addPlayPauseAction(NotificationCompat.Builder builder) {
        MBLog.d(TAG, ":addPlayPauseAction");
        String label;
        int icon;
        PendingIntent intent;
        // The button shows the opposite of the current state: pause while playing, play otherwise.
        if (mService.isPlaying()) {
            label = mService.getString(R.string.music_pause);
            icon = R.drawable.ic_pause_white_24dp;
            intent = mPauseIntent;
        } else {
            label = mService.getString(R.string.music_play);
            icon = R.drawable.ic_play_arrow_white_24dp;
            intent = mPlayIntent;
        }
        builder.addAction(new NotificationCompat.Action(icon, label, intent));
    }

    /**
     * Updating playback position for the notification.
     */
    private void setNotificationPlaybackState(NotificationCompat.Builder builder) {
        MBLog.d(TAG, "updateNotificationPlaybackState");
        // The clock runs only while playing, with a known non-negative position and no seek
        // reported, because a seek would make the computed start time wrong.
        if (mService.isPlaying() && mService.getCurrentPosition() >= 0 && !mService.isPlayerSeekedTo()) {
            mCurrentMillis = System.currentTimeMillis();
            MBLog.d(TAG, "updateNotificationPlaybackState. updating playback position to " + (mCurrentMillis - mService.getCurrentPosition()) / 1000 +
                    " seconds");
            // The chronometer counts from when, so it is back-dated by the position: now 1,000,000
            // ms with position 30,000 ms gives when 970,000 and a display of 0:30.
            builder.setWhen(mCurrentMillis - mService.getCurrentPosition()).setShowWhen(true).setUsesChronometer(true);

        } else {
            MBLog.d(TAG, "updateNotificationPlaybackState. hiding playback position");
            builder.setWhen(0).setShowWhen(false).setUsesChronometer(false);
        }
        // Make sure that the notification can be dismissed by the user when we are not playing:
        MBLog.i(TAG, "onGoing = " + mService.isPlaying());
        // Equal to playing and not seeked, so the notification can be swiped away when paused or
        // after a seek.
        builder.setOngoing(!(!mService.isPlaying() || mService.isPlayerSeekedTo()));

    }

    /**
     * The builder passed in is the shared mNotificationBuilder, so the callback's build() also
     * reflects any later changes made to it.
     */
    private void fetchBitmapFromURLAsync(String bitmapUrl, final NotificationCompat.Builder builder) {
        try {
            ImagesCache.getInstance().fetch(bitmapUrl, new ImagesCache.FetchListener() {
                @Override
                public void onFetched(String artUrl, Bitmap bitmap) {
                    //song album image for notification
                    if (mStarted && mSong != null && artUrl != null && artUrl.equals(mSong.getImageUrl())) {
                        MBLog.d(TAG, "fetchBitmapFromURLAsync: set bitmap to " + artUrl);
                        builder.setLargeIcon(bitmap);
                        mNotificationManager.notify(NOTIFICATION_ID, builder.build());
                    }
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while starting the fetch are caught here; the callback runs
            // outside this try.
            MBLog.e("Error", "fetchBitmapFromURLAsync: " + e.getMessage());
        }
    }
}
