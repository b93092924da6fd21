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
    private static final String EXTRA_START_ID = "ForegroundIntentService.START_ID";

    /**
     * Subclasses name the worker thread; the same name is used for all intents this service
     * handles.
     */
    public ForegroundIntentService(String name) {
        super(name);
    }

    /**
     * Keeps the start id with its intent, so that the service stops only after the last intent
     * queued to it.
     */
    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        if (intent != null) {
            intent.putExtra(EXTRA_START_ID, startId);
        }
        return super.onStartCommand(intent, flags, startId);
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
            stopSelf(intent == null ? 0 : intent.getIntExtra(EXTRA_START_ID, 0));
        }
    }

    abstract void processData(Intent intent);

    abstract String getServiceName();

    abstract int getServiceId();
}
