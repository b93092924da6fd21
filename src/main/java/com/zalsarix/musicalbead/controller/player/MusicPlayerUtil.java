/*
 * Static helpers for the player: a check for whether a service class is running, and a builder for
 * an ongoing notification with a custom layout. newNotification inflates the player_notification
 * layout and calls setListeners, which attaches broadcast PendingIntents for the previous, next
 * and play controls.
 */
package com.zalsarix.musicalbead.controller.player;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.zalsarix.musicalbead.MBApplication;
import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.model.dao.Song;

/**
 * NOTIFY_* strings are the broadcast actions sent by the custom notification's buttons.
 */
public final class MusicPlayerUtil {
    public static final int PLAYER_NOTIFICATION_ID = 1234;
    public static final String NOTIFY_PREVIOUS = "com.zalsarix.musicalbead.player.previous";
    public static final String NOTIFY_DELETE = "com.zalsarix.musicalbead.player.delete";
    public static final String NOTIFY_PAUSE = "com.zalsarix.musicalbead.player.pause";
    public static final String NOTIFY_PLAY = "com.zalsarix.musicalbead.player.play";
    public static final String NOTIFY_NEXT = "com.zalsarix.musicalbead.player.next";

    /**
     * Checks whether the service with the given class name is running
     */
    public static boolean isServiceRunning(String serviceName, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE lists every running service the system reports, and matching is by
        // fully qualified class name, so a simple name never matches.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceName.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates a new notification from the remote view
     *
     * @param song
     *         whose details we are notifying user on
     *
     * @return a new notification with the remote view filled
     */
    public static Notification newNotification(Song song, Context aContext) {
        // The RemoteViews uses the application's package, since the layout resource belongs to it.
        RemoteViews notificationView = new RemoteViews(MBApplication.with().getPackageName(), R.layout.player_notification);
        MusicPlayerUtil.setListeners(notificationView, aContext);
        Notification notification = new NotificationCompat.Builder(aContext)
                .setSmallIcon(R.drawable.ic_logo)
                .setContentTitle(song.getName())
                .setCustomContentView(notificationView)
                .build();
        // The OR keeps any flags the builder set and adds the ongoing flag, so the user cannot
        // swipe the notification away.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        return notification;
    }

    /**
     * Creates pending intents and sets them to the controls of the notification view
     *
     * @param notificationView
     *         custom remote view of the notification
     */
    private static void setListeners(RemoteViews notificationView, Context aContext) {
        Intent previousIntent = new Intent(NOTIFY_PREVIOUS);
        Intent nextIntent = new Intent(NOTIFY_NEXT);
        Intent playIntent = new Intent(NOTIFY_PLAY);
        // All three use request code 0 but stay separate PendingIntents because their actions
        // differ; FLAG_UPDATE_CURRENT reuses an existing one and refreshes its extras.
        PendingIntent previous = PendingIntent.getBroadcast(aContext, 0, previousIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // R.id.ivPrev, ivNext and ivPlay must exist in player_notification, or the click targets
        // are not set.
        notificationView.setOnClickPendingIntent(R.id.ivPrev, previous);
        PendingIntent next = PendingIntent.getBroadcast(aContext, 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationView.setOnClickPendingIntent(R.id.ivNext, next);
        PendingIntent play = PendingIntent.getBroadcast(aContext, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationView.setOnClickPendingIntent(R.id.ivPlay, play);
    }
}
