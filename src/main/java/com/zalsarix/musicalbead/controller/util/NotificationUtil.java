/*
 * Builds the ongoing, lowest-priority notification a foreground service shows, with the service
 * name as its text. On Android 8.0 and later it first registers a high-importance channel, whose
 * id then goes to the builder.
 */
package com.zalsarix.musicalbead.controller.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.zalsarix.musicalbead.R;

public class NotificationUtil {
    private static final String NOTIFICATION_CHANNEL_ID = "com.zalsarix.musicalbeadapp_channel";
    private static final String NOTIFICATION_CHANNEL_NAME = "MusicalBead";

    NotificationUtil() {
    }

    /**
     * Create a service's foreground notification.
     *
     * @return notification
     */
    public static Notification buildNotification(Context aContext, String aServiceName) {
        // Below Android 8.0 this empty id is passed on and ignored, because notification channels
        // exist only from that level.
        String notificationChannelId = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannelId = createNotificationChannel(aContext);
        }

        // setPriority applies only before Android 8.0; from 8.0 on, the channel's importance
        // decides how the notification is shown.
        Notification notification = new NotificationCompat.Builder(aContext, notificationChannelId)
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_logo)
                .setPriority(Notification.PRIORITY_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setContentText(aServiceName)
                .build();
        return notification;
    }

    /**
     * Create the notification channel
     *
     * @return notification channel id
     */
    @RequiresApi(Build.VERSION_CODES.O)
    public static String createNotificationChannel(Context aContext) {
        String channelId = NOTIFICATION_CHANNEL_ID;
        String channelName = NOTIFICATION_CHANNEL_NAME;

        // Calling this again with the same channel id does not create a second channel, and it
        // leaves the importance of an existing channel unchanged.
        NotificationManager notificationManager = aContext.getSystemService(NotificationManager.class);
        NotificationChannel channel = new NotificationChannel(channelId, channelName,
                NotificationManager.IMPORTANCE_HIGH);
        // On a secure lock screen, private visibility shows only basic information and hides the
        // content text.
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationManager.createNotificationChannel(channel);
        return channelId;
    }
}
