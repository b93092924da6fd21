package com.zalsarix.musicalbead.controller.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalsarix.musicalbead.MBApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Prepares playlist images for the S3 upload.
 */
public class S3Util {

    private static final int JPEG_QUALITY = 90;

    /**
     * Results of getBitmapFileByGlide, on the main thread.
     */
    public interface GlideLoadImageBitmap {
        void onLoadBitmapCompleted(File aFile);

        void onLoadBitmapFailed(String aMessage);
    }

    /**
     * Loads an image (a local path or a URL) with Glide and writes it as a JPEG file of the
     * given name in the images folder. Must be called on the main thread.
     */
    public static void getBitmapFileByGlide(Context aContext, String aSource, final String aFileName,
                                            final GlideLoadImageBitmap aListener) {
        if (TextUtils.isEmpty(aSource)) {
            aListener.onLoadBitmapFailed("No image");
            return;
        }
        Glide.with(aContext).load(aSource).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap aBitmap, GlideAnimation<? super Bitmap> aAnimation) {
                File file = new File(MBApplication.with().getImagesDir(), aFileName);
                try (OutputStream out = new FileOutputStream(file)) {
                    aBitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
                } catch (IOException e) {
                    aListener.onLoadBitmapFailed(e.getMessage());
                    return;
                }
                aListener.onLoadBitmapCompleted(file);
            }

            @Override
            public void onLoadFailed(Exception aException, Drawable aErrorDrawable) {
                aListener.onLoadBitmapFailed(aException == null ? "Load failed" : aException.getMessage());
            }
        });
    }

    /**
     * @return the file path behind a file or media uri, or null when it has none
     */
    public static String getImagePathByUri(Context aContext, Uri aUri) {
        if ("file".equalsIgnoreCase(aUri.getScheme())) {
            return aUri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = aContext.getContentResolver().query(aUri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (RuntimeException e) {
            MBLog.e("AWS.S3", "getImagePathByUri: " + e.getMessage());
        }
        return null;
    }
}
