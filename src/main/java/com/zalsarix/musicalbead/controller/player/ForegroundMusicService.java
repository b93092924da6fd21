package com.zalsarix.musicalbead.controller.player;

import android.app.Service;
import android.content.Intent;
import android.os.Build;

import com.zalsarix.musicalbead.Const;
import com.zalsarix.musicalbead.controller.util.NotificationUtil;

/**
 * Base of the playback service. A service started with startForegroundService must enter the
 * foreground at once on Android 8.0 and higher; it does so under the media notification's id, so
 * MediaNotificationManager's notification replaces this one.
 */
public abstract class ForegroundMusicService extends Service {

    private static final int NOTIFICATION_ID = 412;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(NOTIFICATION_ID, NotificationUtil.buildNotification(this, Const.MUSIC_SERVICE));
        }
        return START_STICKY;
    }
}
