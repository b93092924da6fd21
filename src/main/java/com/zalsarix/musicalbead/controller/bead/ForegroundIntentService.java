package com.zalsarix.musicalbead.controller.bead;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;

import com.zalsarix.musicalbead.controller.util.NotificationUtil;

/**
 * This is the base for shared functionality for foreground service.
 *
 */
public abstract class ForegroundIntentService extends IntentService {
    /**
     * Subclasses name the worker thread; the same name is used for all intents this service
     * handles.
     */
    public ForegroundIntentService(String name) {
        super(name);
    }

    /**
     * On Android 8.0 and higher the service is in the foreground for the whole of processData and
     * leaves it afterwards; subclasses supply the work, the notification title and the
     * notification id.
     */
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Call startForeground immediately.
            Notification notification = NotificationUtil.buildNotification(this, getServiceName());
            startForeground(getServiceId(), notification);
        }
        processData(intent);
        // Android 8.0 and higher, we must use stopForeground once we are done.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The argument true also removes the notification.
            stopForeground(true);
        } else {
            stopSelf();
        }
    }

    abstract void processData(Intent intent);

    abstract String getServiceName();

    abstract int getServiceId();
}
