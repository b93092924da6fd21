/*
 * Entry screen that decides where the app starts and routes NFC tag scans. onCreate first reads
 * any tag id from the launch intent into mUid, then makes sure storage permission and the songs
 * and images directories exist; only then does processFlowAfterLaunch run, either directly or from
 * onRequestPermissionsResult once permission is granted. Without a tag the user goes to
 * MainActivity if signed in, otherwise to StartActivity or LoginActivity, carrying extras read
 * from the app link URL. With a tag the id is broadcast to an open sync or main screen, or a start
 * screen is opened.
 */
package com.zalsarix.musicalbead.ui.start;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.zalsarix.musicalbead.Const;
import com.zalsarix.musicalbead.MBApplication;
import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.controller.util.DirUtil;
import com.zalsarix.musicalbead.controller.util.MBLog;
import com.zalsarix.musicalbead.ui.GoogleAnalyticBaseActivity;
import com.zalsarix.musicalbead.ui.account.LoginActivity;
import com.zalsarix.musicalbead.ui.library.dialog.SyncToBeadActivity;
import com.zalsarix.musicalbead.ui.main.MainActivity;
import com.zalsarix.musicalbead.ui.mymusic.PlaylistSyncToBeadActivity;
import com.zalsarix.musicalbead.ui.util.Extras;
import com.zalsarix.musicalbead.ui.util.Util;

import java.io.File;

public class SplashActivity extends GoogleAnalyticBaseActivity {
    public static final String ACTION_BEAD_SYNC = "Bead.ACTION_BEAD_SYNC";
    public static final String ACTION_PLAYLIST_NFC_SYNC = "Playlist.ACTION_PLAYLIST_NFC_SYNC";
    private static final String TAG = " MB.Activity";
    private static final String TAG_DIR = " MB.Dir";
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1001;
    /**
     * Hex tag id from the current NFC intent, or null when the intent is not an NDEF discovery; it
     * decides between tag routing and a normal launch.
     */
    private String mUid = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        checkNfcDiscovered();

        // When this returns false a permission request is pending, and the flow continues in
        // onRequestPermissionsResult, or the screen closes for want of a directory.
        if (checkWriteStoragePermission()) {
            processFlowAfterLaunch();
        }
    }

    /**
     * Both branches end with the screen finishing: launchApp calls finish itself, and the NFC
     * branch calls it after dispatching.
     */
    private void processFlowAfterLaunch() {
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Activity was brought to front and not created
            MBLog.i(TAG, "Activity was brought to front");
            String activeActivity = MBApplication.with().getActiveActivity() != null ?
                    MBApplication.with().getActiveActivity().getLocalClassName() :
                    "null";
            MBLog.i(TAG, "Active activity = " + activeActivity);
            if (mUid != null) {
                dispatchNfcDiscovered();
            } else {
                launchApp();
            }
            finish();
            return;
        }

        if (mUid == null) {
            launchApp();
        } else {
            dispatchNfcDiscovered();
            finish();
        }
    }

    /**
     * Which screen is in front picks the route: the two sync screens get ACTION_PLAYLIST_NFC_SYNC,
     * MainActivity gets ACTION_BEAD_SYNC, both carrying the uid. Any other screen, or none, opens
     * MainActivity or StartActivity with no uid extra, though the uid is already saved in
     * preferences by checkNfcDiscovered.
     */
    private void dispatchNfcDiscovered() {
        if (MBApplication.with().getActiveActivity() instanceof PlaylistSyncToBeadActivity
                || MBApplication.with().getActiveActivity() instanceof SyncToBeadActivity) {
            Intent it = new Intent(ACTION_PLAYLIST_NFC_SYNC);
            it.putExtra(Extras.NFC_UID, mUid);
            LocalBroadcastManager.getInstance(this).sendBroadcast(it);
        } else if (MBApplication.with().getActiveActivity() instanceof MainActivity) {
            Intent it = new Intent(ACTION_BEAD_SYNC);
            it.putExtra(Extras.NFC_UID, mUid);
            LocalBroadcastManager.getInstance(this).sendBroadcast(it);
        } else {
            Intent intent;
            if (!TextUtils.isEmpty(MBApplication.with().getPreferences().getAuth())) {
                // User is already signed in
                intent = new Intent(SplashActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                intent = new Intent(SplashActivity.this, StartActivity.class);
            }
            startActivity(intent);
        }
    }

    /**
     * The activation code is "" when the intent has no data URI and null when the URI lacks that
     * parameter; the album id is 0 in either case.
     */
    private void launchApp() {
        Intent intent;
        if (TextUtils.isEmpty(MBApplication.with().getPreferences().getAuth())) {
            String email = getEmailFromAppLink();
            if (TextUtils.isEmpty(email)) {
                intent = new Intent(SplashActivity.this, StartActivity.class);
            } else {
                intent = new Intent(SplashActivity.this, LoginActivity.class);
                intent.putExtra(LoginActivity.EXTRA_EMAIL, email);
            }
        } else {
            intent = new Intent(SplashActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        String activationCode = getActivationCodeFromAppLink();
        intent.putExtra(MainActivity.EXTRA_ACTIVATION_CODE, activationCode);
        intent.putExtra(MainActivity.EXTRA_ALBUM_ID, getAlbumIdFromAppLink());
        startActivity(intent);
        finish();
    }

    /**
     * Handler when activity is created from nfc scan intent
     */
    private void checkNfcDiscovered() {
        Intent intent = getIntent();
        if (intent == null) {
            mUid = null;
            return;
        }

        MBLog.i("MB.NFC", className() + ": checkNfcDiscovered");
        MBLog.i("MB.NFC", className() + ":" + intent.getAction());

        // Reset before checking the action, so an intent other than NDEF discovery leaves no tag
        // id from earlier.
        mUid = null;
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
            Tag myTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            byte[] uid = myTag.getId();
            mUid = Util.bin2hex(uid);
            MBLog.v("MB.NFC", "ACTION_NDEF_DISCOVERED: " + mUid);
            // Saved here as well as held in mUid, so screens opened later without the uid extra
            // can still read it.
            MBApplication.with().getPreferences().setNfcDiscoveredUID(mUid);
        }
    }


    @Override
    public void onNewIntent(Intent intent) {
        MBLog.v("MB.NFC", getLocalClassName() + ":onNewIntent");
        MBLog.v("MB.NFC", getLocalClassName() + ":" + intent.getAction());
        // Only replaces the intent; checkNfcDiscovered is not run again here, so mUid keeps its
        // value until onCreate runs.
        setIntent(intent);
    }

    /**
     * Returns true only when both directories exist and the screen is not closing. Below API 23
     * the permission is granted at install, so no runtime request is made.
     */
    private boolean checkWriteStoragePermission() {
        if (Build.VERSION.SDK_INT < 23) {
            createSongsDirectory();
            return !isFinishing();
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                return false;
            } else {
                createSongsDirectory();
                return !isFinishing();
            }
        }
    }

    /**
     * A failure on the songs directory returns at once, so the images directory is never tried and
     * the application's directory is left unset; either failure shows an alert and closes the
     * screen.
     */
    private void createSongsDirectory() {
        File directory = DirUtil.createDirectory(this, Const.MB_DIRECTORY_NAME);

        if (directory == null) {
            MBLog.e(TAG_DIR, "Cannot create directory for songs");
            alert(getString(R.string.app_create_dir_failed), 1);
            finish();
            return;
        } else {
            MBApplication.with().setDirectory(directory);
        }

        directory = DirUtil.createDirectory(this, Const.MB_PLAYLIST_ICON_DIR_NAME);

        if (directory == null) {
            MBLog.e(TAG_DIR, "Cannot create directory for images");
            alert(getString(R.string.app_create_dir_failed), 1);
            finish();
        } else {
            MBApplication.with().setImagesDir(directory);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    createSongsDirectory();
                    // A screen closed for want of a directory goes no further.
                    if (!isFinishing()) {
                        processFlowAfterLaunch();
                    }
                } else {
                    // Permission denied: songs cannot be stored, so close
                    MBLog.e(TAG_DIR, "Permission denied, cannot create directory of songs.");
                    SplashActivity.this.finish();
                }
                return;
            }
        }
    }

    /**
     * Get Activation Code from the App Link URL
     *
     * @return String
     */
    protected String getActivationCodeFromAppLink() {
        String activationCode = "";
        Uri appLinkData = getIntent().getData();
        if (appLinkData != null) {
            try {
                MBLog.d(TAG, "uri: " + appLinkData.getPath());
                activationCode = appLinkData.getQueryParameter(Const.PARAM_ACTIVATION_CODE);
            } catch (Exception e) {
                e.printStackTrace();
                MBLog.e(TAG, "getActivationCodeFromAppLink: " + e.getLocalizedMessage());
            }
        }
        return activationCode;
    }

    /**
     * Get Album ID from the App Link URL
     *
     * @return int
     */
    protected int getAlbumIdFromAppLink() {
        // Any parse failure yields 0: if the parameter is absent, Integer.valueOf(null) throws
        // NumberFormatException, which is caught. A value of "42" gives 42, while "4x" is caught
        // the same way.
        int albumID = 0;
        Uri appLinkData = getIntent().getData();
        if (appLinkData != null) {
            try {
                MBLog.d(TAG, "uri: " + appLinkData.getPath());
                albumID = Integer.valueOf(appLinkData.getQueryParameter(Const.PARAM_ALBUM_ID));
            } catch (Exception e) {
                e.printStackTrace();
                MBLog.e(TAG, "getAlbumIdFromAppLink: " + e.getLocalizedMessage());
            }
        }
        return albumID;
    }

    /**
     * Get Email from App Link
     *
     * @return String
     */
    protected String getEmailFromAppLink() {
        // The named parameter only gates the raw scan. Example: a raw segment "email=a%2Bb" gives
        // "a%2Bb", not the decoded "a+b". If several segments start with "email=", the last one
        // wins; if none do, the decoded value stays.
        String email = "";
        Uri appLinkData = getIntent().getData();
        if (appLinkData != null) {
            email = appLinkData.getQueryParameter(Const.PARAM_EMAIL);
            if (!TextUtils.isEmpty(email)) {
                // Take the raw value of the email parameter so the value is not decoded
                for (String parameter : appLinkData.getEncodedQuery().split("&")) {
                    if (parameter.startsWith("email=")) {
                        email = parameter.substring("email=".length());
                    }
                }
            }
        }
        return email;
    }
}
