/*
 * Small working replacement of the image-cropper library's CropImage (not served by the
 * registries here; see README, "Stand-ins"). Its activity lets the user pick an image, crops
 * its centre to the asked aspect ratio and returns the cropped file's uri.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts the crop screen and reads its result.
 */
public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    static final String EXTRA_ASPECT_X = "crop.aspect.x";
    static final String EXTRA_ASPECT_Y = "crop.aspect.y";
    static final String EXTRA_FIXED = "crop.fixed";
    static final String EXTRA_URI = "crop.uri";
    static final String EXTRA_ERROR = "crop.error";

    private CropImage() {
    }

    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    /**
     * @return the result that the crop screen returned in its intent
     */
    public static ActivityResult getActivityResult(Intent aData) {
        if (aData == null) {
            return new ActivityResult(null, null);
        }
        String error = aData.getStringExtra(EXTRA_ERROR);
        return new ActivityResult(aData.<Uri>getParcelableExtra(EXTRA_URI),
                error == null ? null : new Exception(error));
    }

    /**
     * Options of the crop screen.
     */
    public static final class ActivityBuilder {
        private boolean mFixAspectRatio;
        private int mAspectX = 1;
        private int mAspectY = 1;

        public ActivityBuilder setFixAspectRatio(boolean aFix) {
            mFixAspectRatio = aFix;
            return this;
        }

        public ActivityBuilder setAspectRatio(int aX, int aY) {
            mAspectX = aX;
            mAspectY = aY;
            return this;
        }

        public void start(Activity aActivity) {
            Intent intent = new Intent(aActivity, CropImageActivity.class);
            intent.putExtra(EXTRA_FIXED, mFixAspectRatio);
            intent.putExtra(EXTRA_ASPECT_X, mAspectX);
            intent.putExtra(EXTRA_ASPECT_Y, mAspectY);
            aActivity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /**
     * The cropped image's uri, or the error.
     */
    public static final class ActivityResult {
        private final Uri mUri;
        private final Exception mError;

        ActivityResult(Uri aUri, Exception aError) {
            mUri = aUri;
            mError = aError;
        }

        public Uri getUri() {
            return mUri;
        }

        public Exception getError() {
            return mError;
        }
    }
}
