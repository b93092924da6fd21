/*
 * Holds process-wide state as a singleton that with() returns once onCreate has run: lazily
 * created directories, preferences, the playlist controller, the analytics tracker, loading
 * statuses and the current activity. onCreate sets the instance, builds the preferences and the
 * playlist controller, and configures the default Realm database. It then starts Crashlytics and
 * registers the lifecycle tracker that answers the background queries. onTerminate stops the music
 * service and records in preferences that nothing is playing there.
 */
package com.zalsarix.musicalbead;

import android.app.Activity;
import android.content.Intent;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.zalsarix.musicalbead.controller.player.MusicService;
import com.zalsarix.musicalbead.controller.player.PlaylistController;
import com.zalsarix.musicalbead.controller.util.DirUtil;
import com.zalsarix.musicalbead.controller.util.MBLog;
import com.zalsarix.musicalbead.controller.util.PreferenceHelper;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;

/**
 * controller to maintain global stuff in application
 *
 * @hide
 */
public class MBApplication extends MultiDexApplication {

    /**
     * Schema version given to Realm; because of deleteRealmIfMigrationNeeded below, a stored
     * database whose schema no longer matches is deleted and recreated rather than migrated.
     */
    private static final long SCHEMA_VERSION = 14;
    /**
     * Assigned only in onCreate, so with() returns null if it is called before the application is
     * created.
     */
    private static MBApplication sInstance;
    private File mSongsDir;
    private File mImagesDir;

    private PreferenceHelper mPreferenceHelper;

    private PlaylistController mPlaylistController;
    private boolean mStartProcessed;

    /**
     * Both loading statuses start at Const.DEFAULT_ID, which is 0.
     */
    private int mMyMusicLoadingStatus = Const.DEFAULT_ID;
    private int mMyPlaylistLoadingStatus = Const.DEFAULT_ID;

    private AppLifecycleTracker mLifecycleTracker;
    private static final String PROPERTY_ID_DEV = "UA-00000000-0";

    private Tracker mTracker;
    private Activity mActiveActivity;

    /**
     * Constructor
     */
    public MBApplication() {
        // Created in the constructor so that it already exists when onCreate registers it for
        // activity callbacks.
        mLifecycleTracker = new AppLifecycleTracker();
    }

    /**
     * @return Return the singleton object of the application
     */
    public static MBApplication with() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first, so code reached from the calls below can already use with().
        sInstance = this;
        mPreferenceHelper = getPreferences();
        mPlaylistController = getPlaylistController();

        Realm.init(this);
        // Every later Realm.getDefaultInstance(), including the one in getRealm(), uses this
        // configuration, so it must be set before any database access.
        RealmConfiguration config = new RealmConfiguration.Builder()
                .schemaVersion(SCHEMA_VERSION)
                .deleteRealmIfMigrationNeeded()
                .build();

        Realm.setDefaultConfiguration(config);

        mStartProcessed = false;

        Fabric.with(this, new Crashlytics());
        registerActivityLifecycleCallbacks(mLifecycleTracker);
        MultiDex.install(this);
    }

    /**
     * Returns Application has In background so far, or not
     *
     * @return boolean value
     */
    public boolean isWasInBackground() {
        // Delegates to the lifecycle tracker registered in onCreate; the setter below writes the
        // same tracker flag.
        return mLifecycleTracker.isWasInBackground();
    }

    /**
     * Switch off was in background
     *
     * @param aWasInBackground true/false
     */
    public void setWasInBackground(boolean aWasInBackground) {
        mLifecycleTracker.setWasInBackground(aWasInBackground);
    }

    /**
     * Retrieve database instance
     *
     * @return database instance of realm
     */
    public Realm getRealm() {
        // Each call hands out a Realm instance from Realm's reference-counted cache; the caller
        // owns it and is expected to close it.
        return Realm.getDefaultInstance();
    }

    /**
     * Get File directory of current application
     *
     * @return file path directory
     */
    public File getDirectory() {

        // Created through DirUtil on the first request only. setDirectory can replace it, and
        // setting null makes the next call create it again.
        if (mSongsDir == null) {
            mSongsDir = DirUtil.createDirectory(this, Const.MB_DIRECTORY_NAME);
        }
        return mSongsDir;
    }

    /**
     * Set file directory of application
     *
     * @param aDirectory directory file
     */
    public void setDirectory(File aDirectory) {
        mSongsDir = aDirectory;
    }

    /**
     * Get images directory
     *
     * @return directory
     */
    public File getImagesDir() {
        if (mImagesDir == null) {
            mImagesDir = DirUtil.createDirectory(this, Const.MB_PLAYLIST_ICON_DIR_NAME);
        }
        return mImagesDir;
    }

    public void setImagesDir(File aImagesDir) {
        mImagesDir = aImagesDir;
    }

    /**
     * Retrieve preference instance
     *
     * @return preference instance
     */
    public synchronized PreferenceHelper getPreferences() {

        // Synchronized so that two concurrent first calls cannot create two helpers.
        if (mPreferenceHelper == null) {
            mPreferenceHelper = new PreferenceHelper(getApplicationContext());
        }
        return mPreferenceHelper;
    }

    /**
     * Returns Playlist controller
     *
     * @return PlaylistController instance
     */
    public PlaylistController getPlaylistController() {

        if (mPlaylistController == null) {
            mPlaylistController = new PlaylistController();
        }
        return mPlaylistController;
    }

    /**
     * Check application was started processed
     *
     * @return boolean value
     */
    public boolean isStartProcessed() {
        return mStartProcessed;
    }

    public void setStartProcessed(boolean aStartProcessed) {
        mStartProcessed = aStartProcessed;
    }

    public int getMyMusicLoadingStatus() {
        return mMyMusicLoadingStatus;
    }

    public void setMyMusicLoadingStatus(int aMyMusicLoadingStatus) {
        mMyMusicLoadingStatus = aMyMusicLoadingStatus;
    }

    public int getMyPlaylistLoadingStatus() {
        return mMyPlaylistLoadingStatus;
    }

    public void setMyPlaylistLoadingStatus(int aMyPlaylistLoadingStatus) {
        mMyPlaylistLoadingStatus = aMyPlaylistLoadingStatus;
    }

    synchronized public Tracker getDefaultTracker() {
        // Created once under the method's lock with the tracking ID above; later calls reuse the
        // same tracker.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

            mTracker = analytics.newTracker(PROPERTY_ID_DEV);

        }
        return mTracker;
    }

    @Override
    public void onTerminate() {
        MBLog.i("MB.Shared", "onTerminate");
        Intent intent = new Intent(this, MusicService.class);
        stopService(intent);

        getPreferences().setIsMusicPlayingInService(false);
        super.onTerminate();
    }

    public Activity getActiveActivity() {
        return mActiveActivity;
    }

    public void setActiveActivity(Activity aActiveActivity) {
        // Keeps a strong reference to the activity set last until it is replaced or cleared with
        // null.
        mActiveActivity = aActiveActivity;
    }
}
