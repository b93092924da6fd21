/*
 * Loads one image URL on a background thread, scaled through BitmapHelper to fit 800 by 480
 * pixels, and hands the result or an error to a FetchListener on the main thread. A single eagerly
 * created instance is shared, and each fetch call starts its own AsyncTask.
 */
package com.zalsarix.musicalbead.controller.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutionException;

public final class ImagesCache {
    private static final String TAG = MBLog.makeLogTag(ImagesCache.class);

    private static final int MAX_ART_WIDTH = 800;  // pixels
    private static final int MAX_ART_HEIGHT = 480; // pixels

    private static final int MAX_ART_WIDTH_ICON = 128;  // pixels
    private static final int MAX_ART_HEIGHT_ICON = 128; // pixels

    private static final int MAX_ALBUM_ART_CACHE_SIZE = 12 * 1024 * 1024;  // 12 MB
    private static final int BIG_BITMAP_INDEX = 0;
    private static final int ICON_BITMAP_INDEX = 1;

    private static final ImagesCache sInstance = new ImagesCache();

    public static ImagesCache getInstance() {
        return sInstance;
    }

    private ImagesCache() {
    }

    public abstract static class FetchListener {
        public abstract void onFetched(String artUrl, Bitmap bitmap);

        /**
         * The default only logs, so a subclass that must react to failures overrides this.
         */
        public void onError(String artUrl, Exception e) {
            MBLog.e(TAG, "ImagesFetchListener: error while downloading " + artUrl, e);
        }
    }

    /**
     * AsyncTask.execute must be called from the main thread, and the listener must be non-null
     * because onPostExecute calls it unchecked.
     */
    public void fetch(final String artUrl, final FetchListener listener) {
        MBLog.d(TAG, "getOrFetch: starting asynctask to fetch " + artUrl);

        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void[] objects) {
                Bitmap bitmap = null;
                try {
                    // An InterruptedException or ExecutionException leaves the bitmap null, so the
                    // listener gets onError with an IllegalArgumentException instead of the
                    // original cause.
                    bitmap = BitmapHelper.fetchAndRescaleBitmap(artUrl,
                            MAX_ART_WIDTH, MAX_ART_HEIGHT);
                } catch (InterruptedException e) {
                    // fall through with a null bitmap
                } catch (ExecutionException e) {
                    // fall through with a null bitmap
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                WeakReference<Bitmap> bitmapReference = new WeakReference<>(bitmap);
                if (null == bitmap) {
                    listener.onError(artUrl, new IllegalArgumentException("got null bitmaps"));
                } else {
                    listener.onFetched(artUrl, bitmapReference.get());
                }

            }
        }.execute();
    }
}
