package com.zalsarix.musicalbead.controller.util;

import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.zalsarix.musicalbead.MBApplication;

import java.util.concurrent.ExecutionException;

/**
 * Loads bitmaps off the main thread.
 */
public class BitmapHelper {

    /**
     * Fetches an image and scales it to fit the given size. Blocks: call it off the main thread.
     */
    public static Bitmap fetchAndRescaleBitmap(String aUrl, int aMaxWidth, int aMaxHeight)
            throws InterruptedException, ExecutionException {
        return Glide.with(MBApplication.with()).load(aUrl).asBitmap().fitCenter()
                .into(aMaxWidth, aMaxHeight).get();
    }
}
