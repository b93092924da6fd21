/*
 * Main screen that hosts the navigation drawer, MainFragment and the flow that turns a scanned
 * bead into music. A bead UID comes from the pending UID in preferences on resume, or from an
 * ACTION_BEAD_SYNC local broadcast. handleIntent looks it up on the server, and handleNfcFromApi
 * then either downloads the user's own bead, activates a bead whose owner id is 0, or offers
 * take-ownership and sample dialogs. Foreground services do the loading and answer with local
 * broadcasts, which hide the spinners and open the player. mLoadingDialog blocks a second scan
 * while a load runs, isSynced (set once the library files are done) controls later progress hiding
 * and re-sync on reconnect, and mOnGoingNfc carries the bead from lookup to the dialog callbacks.
 */
package com.zalsarix.musicalbead.ui.main;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.zalsarix.musicalbead.BuildConfig;
import com.zalsarix.musicalbead.Const;
import com.zalsarix.musicalbead.MBApplication;
import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.controller.api.ApiFactory;
import com.zalsarix.musicalbead.controller.api.ErrorResponse;
import com.zalsarix.musicalbead.controller.api.MBCallback;
import com.zalsarix.musicalbead.controller.api.services.SongService;
import com.zalsarix.musicalbead.controller.bead.MyPlaylistLoaderService;
import com.zalsarix.musicalbead.controller.bead.NFCMusicDownloadService;
import com.zalsarix.musicalbead.controller.bead.SharedMusicLoaderService;
import com.zalsarix.musicalbead.controller.player.MusicService;
import com.zalsarix.musicalbead.controller.util.DialogUtil;
import com.zalsarix.musicalbead.controller.util.MBLog;
import com.zalsarix.musicalbead.model.api.ActivationCode;
import com.zalsarix.musicalbead.model.api.AuthCode;
import com.zalsarix.musicalbead.model.api.SampleResponse;
import com.zalsarix.musicalbead.model.dao.NFC;
import com.zalsarix.musicalbead.model.dao.Playlist;
import com.zalsarix.musicalbead.model.dao.SharedSong;
import com.zalsarix.musicalbead.model.dao.Song;
import com.zalsarix.musicalbead.ui.BasePanelActivity;
import com.zalsarix.musicalbead.ui.beads.MixDetailActivity;
import com.zalsarix.musicalbead.ui.library.dialog.AddBeadActivity;
import com.zalsarix.musicalbead.ui.mymusic.SharedWithMeSongsFragment;
import com.zalsarix.musicalbead.ui.start.SplashActivity;
import com.zalsarix.musicalbead.ui.start.StartActivity;
import com.zalsarix.musicalbead.ui.start.dialog.WelcomeDialog;
import com.zalsarix.musicalbead.ui.store.PlaylistDetailActivity;
import com.zalsarix.musicalbead.ui.store.StoreAlbumDetailActivity;
import com.zalsarix.musicalbead.ui.store.dialog.BeadActivationDialog;
import com.zalsarix.musicalbead.ui.store.dialog.BeadDownloadDialog;
import com.zalsarix.musicalbead.ui.store.dialog.BeadTakeOwnershipDialog;
import com.zalsarix.musicalbead.ui.util.AlertDialog;
import com.zalsarix.musicalbead.ui.util.Extras;
import com.zalsarix.musicalbead.ui.util.Util;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

public class MainActivity extends BasePanelActivity
        implements BeadTakeOwnershipDialog.TakeOwnershipListener, NavigationDrawerFragment.NavigationDrawerCallbacks,
                   BeadDownloadDialog.DownloadListener, GoogleApiClient.OnConnectionFailedListener,
                   WelcomeDialog.WelcomeDialogListener {
    /**
     * Bound by ButterKnife.bind in onCreate, so it is null until then; initToolbar and the drawer
     * toggle both depend on it.
     */
    @BindView(R.id.toolbar)
    Toolbar                   mToolbar;
    @BindView(R.id.drawer_layout)
    DrawerLayout              mDrawerLayout;
    /**
     * Set only when the activation dialog calls onActivate, so activateTheBead's error path can
     * flag an invalid code on it; hideActivationDialog dismisses it and clears it.
     */
    private BeadActivationDialog mActivationDialog;
    /**
     * Set only in onOwn, for the same reason as mActivationDialog, and cleared by
     * hideTakeOwnershipDialog.
     */
    private BeadTakeOwnershipDialog mTakeOwnershipDialog;
    /**
     * Non-null while a bead or shared-song load is running. handleIntent returns early while it is
     * set, so a second scan cannot start a parallel load; hideMainActivityLoading is the only
     * place that clears it.
     */
    private ProgressDialog    mLoadingDialog;
    /**
     * Fragment tags let showTakeOwnershipDialog and showActivationDialog find a dialog that is
     * already showing and skip adding a second one.
     */
    private static final String  DIALOG_BEAD_TAKE_OWNERSHIP   = "DIALOG_BEAD_TAKE_OWNERSHIP";
    private static final String  DIALOG_BEAD_ACTIVATION       = "DIALOG_BEAD_ACTIVATION";
    public static final  String  TAG_NFC                      = "MB.NFC";
    public static final  String  TAG_SHARED_SONG              = "MB.SharedSong";
    /**
     * Song returned by the activation-code lookup, kept so that playSharedSong can play it when
     * the user picks the "now" button.
     */
    private Song       mSharedSong;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Boolean extra; when true, expandIfNeeded expands the panel on a fresh onCreate and on every
     * onNewIntent.
     */
    public static final String EXTRA_START_EXPAND   = "com.zalsarix.musicalbead.EXTRA_START_EXPAND";
    /**
     * Int extra; onResume opens the album detail only for values above 0, and initGotoAlbumDetail
     * removes it afterwards so a later resume does not open it again.
     */
    public static final String EXTRA_ALBUM_ID       = "com.zalsarix.musicalbead.EXTRA_ALBUM_ID";
    public static final String ACTION_RELOAD_MUSIC  = "ACTION_RELOAD_MUSIC";
    /**
     * Same strings as the system package actions, but mReinstallReceiver is registered through
     * LocalBroadcastManager, so it only receives in-app local broadcasts that carry these actions.
     */
    public static final String ACTION_ADDED         = "android.intent.action.PACKAGE_ADDED";
    public static final String ACTION_REPLACED      = "android.intent.action.PACKAGE_REPLACED";
    /**
     * String extra; while it is present and no NFC UID is pending, onResume runs the shared-song
     * activation flow. Each outcome of that request removes the extra.
     */
    public static final  String EXTRA_ACTIVATION_CODE = "com.zalsarix.musicalbead.EXTRA_ACTIVATION_CODE";
    /**
     * Set true by showDialogSampleBead when only some sample songs were added.
     * hideLoadingSharedSongs then skips its own "done" alert, so the user sees one alert instead
     * of two.
     */
    private boolean            isAlreadyShowSharedMessage= false;
    private boolean            isSharedSongPlayNow=false;
    /**
     * True from onResume until onStop; handleNfcFromApi drops lookup results that arrive while the
     * activity is not in front.
     */
    private boolean            mIsActive               = false;
    /**
     * Becomes true when the library file download reports done. After that, playlist and
     * shared-song completions also hide the progress, and a restored connection starts a new sync.
     * While it is false, startSync always runs.
     */
    private boolean            isSynced                = false;
    /**
     * Bead from the last lookup whose owner is not the current user; onActivate, onOwn and
     * onSample all read it, so it must be set before those dialogs are shown.
     */
    private NFC                mOnGoingNfc;
    /**
     * Created with the activity, so the delayed hideProgress in mBeadMusicReceiver runs on the
     * thread that created it.
     */
    private Handler            mDelayHandler           = new Handler();
    /**
     * Kept across library syncs so that startLibrarySync can stop the earlier service run with the
     * same intent before it starts a new one.
     */
    private Intent             mNfcDownloadIntent      = null;
//=========================================================================
// RECEIVERS
//=========================================================================
    private BroadcastReceiver mReinstallReceiver           = new BroadcastReceiver() {
        @Override
        public void onReceive( final Context context, final Intent intent ) {
            // Either package action resets the stored "music playing in service" preference to
            // false.
            if ( ACTION_ADDED.equals( intent.getAction() ) || ACTION_REPLACED.equals( intent.getAction() ) ) {
                MBApplication.with().getPreferences().setIsMusicPlayingInService( false );
            }
        }
    };
    private BroadcastReceiver mMusicReloadReceiver           = new BroadcastReceiver() {
        @Override
        public void onReceive( final Context context, final Intent intent ) {
            // Playback updates are stopped before the service is reset, and the player visibility
            // is checked last so that it reflects the reset state.
            if ( ACTION_RELOAD_MUSIC.equals( intent.getAction() ) ) {
                MBLog.i( Const.TAG_RECEIVER, "MainActivity: " + ACTION_RELOAD_MUSIC );
                removeProgressUpdater();
                resetMusicService();
                checkPlayerVisibility();
            }
        }
    };
    private BroadcastReceiver mBeadMusicReceiver           = new BroadcastReceiver() {
        @Override
        public void onReceive( final Context context, final Intent intent ) {
            // A completion that carries a bead id opens that bead's player right away. One without
            // an id, as from startLibrarySync whose intent puts no id, hides the progress only
            // after 5000 ms.
            if ( NFCMusicDownloadService.ACTION_DOWNLOAD_LIST_SONG_DONE.equals( intent.getAction() ) ) {
                MBLog.i( Const.TAG_RECEIVER, "MainActivity: list.songs.download.done" );
                // startDownloadMusicService sends the bead UID under this key, and the same key is
                // read back from the completion broadcast.
                String uid = intent.getStringExtra( NFCMusicDownloadService.EXTRA_DOWNLOAD_BEAD_ID );
                if ( !TextUtils.isEmpty( uid ) ) {
                    hideLoadingAndStartPlayer( uid );
                    hideProgress();
                }
                else{
                    // hide the progress after a delay
                    mDelayHandler.postDelayed( new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                        }
                    }, 5000 );
                }
            }
        }
    };
    private BroadcastReceiver mSyncReceiver                = new BroadcastReceiver() {
        @Override
        public void onReceive( final Context context, final Intent intent ) {
            // Wraps the UID in a synthetic NDEF_DISCOVERED intent so handleIntent treats a bead
            // added through AddBeadActivity exactly like a scanned one.
            if ( SplashActivity.ACTION_BEAD_SYNC.equals( intent.getAction() ) ) {
                String uid = intent.getStringExtra( Extras.NFC_UID );
                Intent handleIntent = new Intent( NfcAdapter.ACTION_NDEF_DISCOVERED );
                handleIntent.putExtra( NfcAdapter.EXTRA_ID, uid );
                handleIntent( handleIntent );
            }
        }
    };
    private BroadcastReceiver mLibrarySyncReceiver         = new BroadcastReceiver() {
        @Override
        public void onReceive( final Context context, final Intent intent ) {
            MBLog.i( Const.TAG_RECEIVER, "MainActivity: " + intent.getAction() );
            // Library file sync is the step that marks the activity as synced; it also dismisses
            // any bead loading dialog.
            if ( NFCMusicDownloadService.ACTION_DOWNLOAD_SONG_FILES_DONE.equals( intent.getAction() ) ) {
                hideProgress();
                hideMainActivityLoading();
                isSynced = true;
            }
        }
    };
    private BroadcastReceiver mPlaylistSyncReceiver        = new BroadcastReceiver() {
        @Override
        public void onReceive( final Context context, final Intent intent ) {
            // Playlist completion hides the progress only once isSynced is true, so before the
            // library files are done this broadcast leaves the progress as it is.
            if ( MyPlaylistLoaderService.ACTION_LOAD_MY_PLAYLIST_DONE.equals( intent.getAction() ) && isSynced ) {
                hideProgress();
            }
        }
    };
    private BroadcastReceiver mSharedSongsLoadingDone      = new BroadcastReceiver() {
        @Override
        public void onReceive( final Context context, final Intent intent ) {
            // Besides hiding the progress after a sync, every shared-songs completion re-checks
            // whether the shared playlist being played has expired.
            if ( SharedWithMeSongsFragment.ACTION_SHARED_SONGS_LOADING_DONE.equals( intent.getAction() ) ) {
               if ( isSynced ) {
                    hideProgress();
                }
                checkSharedSongExpired();
            }
        }
    };
    private BroadcastReceiver mSharedBeadMusicReceiver    = new BroadcastReceiver() {
        @Override
        public void onReceive( final Context context, final Intent intent ) {
            // Both loader actions lead to hideLoadingSharedSongs; only the list-done action asks
            // it to show the "shared songs loaded" alert.
            if ( SharedMusicLoaderService.ACTION_LOAD_BEAD_DONE.equals( intent.getAction() )||
                    SharedMusicLoaderService.ACTION_DOWNLOAD_LIST_SHARED_SONGS_DONE.equalsIgnoreCase( intent.getAction() )) {

                MBLog.i( Const.TAG_RECEIVER, "MainActivity: " + intent.getAction() );

                // An empty or missing UID makes hideLoadingSharedSongs only dismiss the loading
                // dialog, without the alert or the MainFragment broadcast.
                String  uid              = intent.getStringExtra( SharedMusicLoaderService.EXTRA_LOAD_MUSIC_ON_BEAD );
                boolean isShowMessage = SharedMusicLoaderService.ACTION_DOWNLOAD_LIST_SHARED_SONGS_DONE.equalsIgnoreCase( intent.getAction() );
                hideLoadingSharedSongs(uid, isShowMessage);
            }else if(SharedWithMeSongsFragment.ACTION_SHARED_SONGS_LOADING_DONE.equals(intent.getAction())) {
                MBLog.i( Const.TAG_RECEIVER, "MainActivity: SharedWithMeSongsFragment.ACTION_SHARED_SONGS_LOADING_DONE" );
            }
        }
    };
//=========================================================
// LIFECYCLE
//=========================================================
    private void registerReceivers() {
        // All receivers go through LocalBroadcastManager, so only broadcasts sent inside this app
        // reach them.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance( this );
        IntentFilter          actionSharedSongLoadingDone = new IntentFilter();
        actionSharedSongLoadingDone.addAction( SharedMusicLoaderService.ACTION_LOAD_BEAD_DONE );
        actionSharedSongLoadingDone.addAction( SharedMusicLoaderService.ACTION_DOWNLOAD_LIST_SHARED_SONGS_DONE );
        // ACTION_SHARED_SONGS_LOADING_DONE is registered twice, here and in
        // mSharedSongsLoadingDone's own filter, so both receivers get each such broadcast.
        actionSharedSongLoadingDone.addAction( SharedWithMeSongsFragment.ACTION_SHARED_SONGS_LOADING_DONE );

        lbm.registerReceiver( mSharedBeadMusicReceiver, actionSharedSongLoadingDone );
        lbm.registerReceiver( mMusicReloadReceiver, new IntentFilter( ACTION_RELOAD_MUSIC ) );
        lbm.registerReceiver( mBeadMusicReceiver, new IntentFilter( NFCMusicDownloadService.ACTION_DOWNLOAD_LIST_SONG_DONE ) );
        lbm.registerReceiver( mSyncReceiver, new IntentFilter( SplashActivity.ACTION_BEAD_SYNC ) );
        lbm.registerReceiver( mLibrarySyncReceiver, new IntentFilter( NFCMusicDownloadService.ACTION_DOWNLOAD_SONG_FILES_DONE ) );
        lbm.registerReceiver( mPlaylistSyncReceiver, new IntentFilter( MyPlaylistLoaderService.ACTION_LOAD_MY_PLAYLIST_DONE ) );
        lbm.registerReceiver( mSharedSongsLoadingDone, new IntentFilter( SharedWithMeSongsFragment.ACTION_SHARED_SONGS_LOADING_DONE ) );
        IntentFilter apkReinstalled = new IntentFilter();
        apkReinstalled.addAction( ACTION_ADDED );
        apkReinstalled.addAction( ACTION_REPLACED );
        lbm.registerReceiver( mReinstallReceiver, apkReinstalled );
    }

    /**
     * Unregisters each receiver that registerReceivers adds; the two must be kept in step when
     * receivers are added or removed.
     */
    private void unregisterReceivers() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance( this );
        lbm.unregisterReceiver( mMusicReloadReceiver );
        lbm.unregisterReceiver( mBeadMusicReceiver );
        lbm.unregisterReceiver( mSharedBeadMusicReceiver );
        lbm.unregisterReceiver( mSyncReceiver );
        lbm.unregisterReceiver( mLibrarySyncReceiver );
        lbm.unregisterReceiver( mPlaylistSyncReceiver );
        lbm.unregisterReceiver( mSharedSongsLoadingDone );
        lbm.unregisterReceiver( mReinstallReceiver );
    }

    /**
     * Runs when the app has been in the background or no sync has completed yet. Because onPause
     * sets the background flag on every pause, each path that reaches here after a pause syncs
     * again. The flag is cleared first so one return triggers one sync. Example: first launch
     * after the welcome dialog, isSynced false, so it runs; a later pause and resume set and then
     * clear the flag, so it runs again.
     */
    private void startSync() {
        if ( MBApplication.with().isWasInBackground() || !isSynced ) {
            MBApplication.with().setWasInBackground( false );
            showProgress();
            startLibrarySync();
            startPlaylistSync();
            startSharedSync();
        }
    }

    /**
     * The first call creates the intent; later calls stop the running download service with that
     * same intent before starting it again, which restarts the library sync.
     */
    private void startLibrarySync() {
        showProgress();
        if(null!=mNfcDownloadIntent) {
            stopService( mNfcDownloadIntent);
        }else{
            mNfcDownloadIntent = new Intent( this, NFCMusicDownloadService.class );
        }
        startAppForegroundService( mNfcDownloadIntent );
    }

    private void startPlaylistSync() {
        showProgress();
        // Any status other than loading starts the loader. While it loads, the service is not
        // started and the progress is hidden right away.
        if ( MBApplication.with().getMyPlaylistLoadingStatus() != MyPlaylistLoaderService.STATUS_LOADING ) {
            startAppForegroundService( new Intent( this, MyPlaylistLoaderService.class ) );
        }
        else {
            hideProgress();
        }
    }

    /**
     * Asks the shared loader to broadcast ACTION_SHARED_SONGS_LOADING_DONE when it finishes;
     * mSharedSongsLoadingDone reacts by hiding the progress and checking expiry.
     */
    private void startSharedSync() {
        Intent intent = new Intent( this, SharedMusicLoaderService.class );
        intent.putExtra( SharedMusicLoaderService.EXTRA_BROADCAST_ACTION, SharedWithMeSongsFragment.ACTION_SHARED_SONGS_LOADING_DONE );
        startAppForegroundService( intent );
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // Views must be bound before initToolbar and the drawer setup use mToolbar and
        // mDrawerLayout.
        ButterKnife.bind( this );
        initToolbar( mToolbar );
        ((NavigationDrawerFragment) getSupportFragmentManager().findFragmentById( R.id.navigation_drawer )).setUp( R.id.navigation_drawer, mDrawerLayout );

        // The overrides only call super, so the toggle behaves like the plain
        // ActionBarDrawerToggle; syncState aligns the toolbar icon with the drawer's current
        // state.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle( this, mDrawerLayout, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close ) {
            @Override
            public void onDrawerClosed( final View drawerView ) {
                super.onDrawerClosed( drawerView );
            }

            @Override
            public void onDrawerOpened( final View drawerView ) {
                super.onDrawerOpened( drawerView );
            }
        };
        mDrawerLayout.setDrawerListener( actionBarDrawerToggle );
        actionBarDrawerToggle.syncState();
        // MainFragment is replaced on every onCreate, recreation included.
        getSupportFragmentManager().beginTransaction().replace( R.id.container, MainFragment.newInstance() ).commit();
        setupGoogleSignIn();
        // Expansion is applied only on a fresh start, so a recreated activity keeps its restored
        // panel state; onNewIntent covers later intents.
        if ( savedInstanceState == null ) {
            expandIfNeeded( getIntent() );
        }
        // Receivers are registered last, after the UI and fragment are in place, and stay
        // registered until onDestroy, so broadcasts keep arriving while the activity is stopped.
        registerReceivers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceivers();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_main_wrap;
    }

    @Override
    protected void initToolbar( final Toolbar toolbar ) {
        setSupportActionBar( mToolbar );
        getSupportActionBar().setDisplayShowTitleEnabled( false );
        mToolbar.setLogo( R.drawable.ic_logo );
        mToolbar.setTitleMarginStart( 20 );
        TextView title = (TextView) mToolbar.findViewById( R.id.tvTitle );
        if ( title != null ) {
            title.setText( Util.fromHtml( getString( R.string.title_activity_main ) ) );
        }
    }

    @Override
    public void onDrawerItemClicked( final int identifier ) {
        // Identifiers not matched by a case are ignored.
        switch ( identifier ) {
            case R.id.instructions:
                startActivity( InstructionActivity.getStartIntent( this ) );
                break;
            case R.id.logout:
                // Logout order: stop playback updates and the player, stop the sync services,
                // clear the user and loading status, sign out of social logins, and wipe the
                // database and the downloaded files. StartActivity is then started with NEW_TASK | CLEAR_TASK so that no
                // screen of the logged-in session stays on the back stack.
                removeProgressUpdater();
                resetMusicService();
                stopServices();
                MBApplication.with().getPreferences().clearLoggedUser();
                // Resets the in-memory "my music" loading status along with the stored user.
                MBApplication.with().setMyMusicLoadingStatus( 0 );
                logOutSocials();
                clearDatabase();
                clearDownloadedFiles();
                Intent intent = new Intent( this, StartActivity.class );
                intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
                startActivity( intent );
                break;
            case R.id.help:
                openSupportForm();
                break;
            case R.id.privacyPolicy:
                Util.openLink( this, BuildConfig.PRIVACY_LINK );
                break;
        }
    }

    private void openSupportForm() {
        Util.openMailTo( this, Const.SUPPORT_EMAIL );
    }

    /**
     * Deletes every Realm model class except SharedSong inside one transaction, so either all of
     * them are cleared or none is. Shared-song records therefore survive a logout.
     */
    private void clearDatabase() {
        final Realm           realm      = Realm.getDefaultInstance();
        final RealmConfiguration configuration = realm.getConfiguration();
        realm.executeTransaction( new Realm.Transaction() {
            @Override
            public void execute( @NonNull final Realm realm ) {
                for ( Class<? extends RealmModel> clazz : configuration.getRealmObjectClasses() ) {
                    if ( clazz != SharedSong.class ) {
                        realm.delete( clazz );
                    }
                }
            }
        } );
    }

    /**
     * Deletes only the direct entries of the app's download directory. File.delete returns false
     * for a non-empty subdirectory, and the result is logged per file. listFiles returns null when
     * the path is not a readable directory, and the catch block absorbs the resulting exception.
     */
    private void clearDownloadedFiles () {
        try {
            File[] files = MBApplication.with().getDirectory().listFiles();
            for ( File file : files ) {
                MBLog.e("clearDownloadedFiles", "File: " + file.getAbsolutePath());
                boolean result = file.delete();
                MBLog.e("clearDownloadedFiles", result + "File: " + file.getAbsolutePath());
            }
        } catch (Exception e) {
            MBLog.e("clearDownloadedFiles", "Error: " + e.getMessage());
        }
    }

    private void logOutSocials() {
        // The Facebook logout is always run; the Google sign-out below depends on the client's
        // state.
        LoginManager.getInstance().logOut();
        // The client is connected only where Google Play services are; signOut throws otherwise.
        if ( mGoogleApiClient != null && mGoogleApiClient.isConnected() ) {
            Auth.GoogleSignInApi.signOut( mGoogleApiClient ).setResultCallback( new ResultCallback<Status>() {
                @Override
                public void onResult( @NonNull final Status status ) {
                    MBLog.e( "MB.MainActivity", "Logged Out - " + status.getStatusMessage() );
                }
            } );
        }
    }

    /**
     * Stops the three loader services and the playback service, so nothing keeps writing to the
     * database or files that logout clears next.
     */
    private void stopServices() {
        stopService( new Intent( this, NFCMusicDownloadService.class ) );
        stopService( new Intent( this, MyPlaylistLoaderService.class ) );
        stopService( new Intent( this, SharedMusicLoaderService.class ) );
        stopService( new Intent( this, MusicService.class ) );
    }

    /**
     * Closes any bead dialogs, shows an indeterminate, cancelable spinner that also blocks new
     * scans through mLoadingDialog, then starts the download for this bead UID; mBeadMusicReceiver
     * handles the completion.
     */
    private void startMyMusicLoadingService( String uid ) {
        hideTakeOwnershipDialog();
        hideActivationDialog();
        mLoadingDialog = ProgressDialog.show( this, getString( R.string.str_please_wait ), getString( R.string.nfc_loading_music ), true, true, null );
        mLoadingDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
        Intent intent = new Intent( this, NFCMusicDownloadService.class );
        intent.putExtra( NFCMusicDownloadService.EXTRA_DOWNLOAD_BEAD_ID, uid );
        startAppForegroundService( intent );
    }


    /**
     * The bead is looked up in the local Realm by UID; if it is missing, nothing more happens. A
     * bead whose lastPlaylist is set gets the "playlist deleted" toast instead of the player.
     */
    private void hideLoadingAndStartPlayer( String nfcUid ) {
        MBLog.i( "MB.MainActivity", "hideLoadingAndStartPlayer: " + nfcUid );
        hideMainActivityLoading();
        if ( TextUtils.isEmpty( nfcUid ) ) {
            return;
        }
        NFC   nfc            = mRealm.where( NFC.class ).equalTo( "uid", nfcUid ).findFirst();
        if ( nfc == null ) return;
        if ( nfc.getLastPlaylist() != null ) {
            Toast.makeText( this, getString( R.string.msg_playlist_is_deleted ), Toast.LENGTH_SHORT ).show();
        }
        else {
            showMixPlayer( nfc );
        }
    }

    /**
     * Clearing the field as well as dismissing reopens the gate in handleIntent for the next scan.
     */
    private void hideMainActivityLoading() {
        if ( mLoadingDialog != null ) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    /**
     * Passes the bead UID to the shared loader under EXTRA_LOAD_MUSIC_ON_BEAD; the loader's
     * broadcast carries it back to mSharedBeadMusicReceiver.
     */
    private void startSharedSongLoadingService( String uid ) {
        hideTakeOwnershipDialog();
        hideActivationDialog();
        mLoadingDialog = ProgressDialog.show( this, getString( R.string.str_please_wait ), getString( R.string.nfc_shared_loading_music ), true, true, null );
        mLoadingDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
        Intent intent = new Intent( this, SharedMusicLoaderService.class );
        intent.putExtra( SharedMusicLoaderService.EXTRA_LOAD_MUSIC_ON_BEAD, uid );
        startAppForegroundService( intent );

    }

    /**
     * The alert appears only for the list-done action and only if showDialogSampleBead has not
     * already shown its alert. Showing it also stores the start time that checkSharedSongExpired
     * measures its one-day window from. MainFragment is told in every case that passes the UID
     * check.
     */
    private void hideLoadingSharedSongs( String nfcUid, boolean isShowMessage ) {
        MBLog.i( "MB.MainActivity", "hideLoadingSharedSongs: " + nfcUid );
        hideMainActivityLoading();
        if ( TextUtils.isEmpty( nfcUid ) ) {
            return;
        }
        if ( isShowMessage && !isAlreadyShowSharedMessage  ) {
            AlertDialog.show( getSupportFragmentManager(), 0, R.string.nfc_shared_loading_done );
            MBApplication.with().getPreferences().setInitTimeSharedSong();
        }
        Intent intent = new Intent( MainFragment.SHARED_SONG_LOADING_DONE );
        LocalBroadcastManager.getInstance( this ).sendBroadcast( intent );
    }
    /**
     * Compares shared against total songs in the sample response. Example: shared 3 of total 5
     * shows the "some songs already added" alert, sets the flag and stores the start time; 5 of 5
     * clears the flag so the later "loaded" alert can appear. A null body only dismisses the
     * loading dialog.
     */
    private void showDialogSampleBead(SampleResponse response) {
        MBLog.i( "MB.MainActivity", "showDialogSampleBead" );
        hideMainActivityLoading();
        if ( response != null ) {
        if(response.getShared()!=response.getTotal()){
        isAlreadyShowSharedMessage = true;
        AlertDialog.show( getSupportFragmentManager(), 0, R.string.nfc_shared_sample_music_already_added_few_song );
        MBApplication.with().getPreferences().setInitTimeSharedSong();
        }
        else{
        isAlreadyShowSharedMessage = false;
        }
        }
    }

    /**
     * Unlike the bead variant, this spinner cannot be cancelled, no bead UID is sent, and the
     * loader is asked to reply with ACTION_SHARED_SONGS_LOADING_DONE.
     */
    private void startSharedSongLoadingService() {
        hideTakeOwnershipDialog();
        hideActivationDialog();
        mLoadingDialog = ProgressDialog.show( this, getString( R.string.str_please_wait ), getString( R.string.shared_song_loading ), true, false, null );
        mLoadingDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
        Intent intent = new Intent( this, SharedMusicLoaderService.class );
        intent.putExtra( SharedMusicLoaderService.EXTRA_BROADCAST_ACTION, SharedWithMeSongsFragment.ACTION_SHARED_SONGS_LOADING_DONE );
        startAppForegroundService( intent );
    }

//========================================================================
// NFC
//========================================================================
    @Override
    public void onResume() {
        super.onResume();
        // Marked active before any lookup starts, so handleNfcFromApi accepts results for scans
        // started from this resume.
        mIsActive = true;
        // Order of priority: a pending NFC UID, then an activation code, then an album id, then
        // the first-launch check. The first three mark first launch as finished so that the
        // welcome dialog is not shown over them, and they do not start a sync themselves.
        String nfcUid = MBApplication.with().getPreferences().getNfcDiscoveredUID();
        if ( !TextUtils.isEmpty( nfcUid ) ) {
            finishFirstLaunching();
            MBLog.i( TAG_NFC, nfcUid );
            Intent handleIntent = new Intent( NfcAdapter.ACTION_NDEF_DISCOVERED );
            handleIntent.putExtra( NfcAdapter.EXTRA_ID, nfcUid );
            handleIntent( handleIntent );
        }
        // Shared Song Activation Code Flow
        else if(!TextUtils.isEmpty( getIntent().getStringExtra( EXTRA_ACTIVATION_CODE ) ) ) {
            finishFirstLaunching();
            initActivationCodeForSharedSong();
        }
        else if ( getIntent().getIntExtra( MainActivity.EXTRA_ALBUM_ID, 0 ) > 0 ) {
            finishFirstLaunching();
            initGotoAlbumDetail();
        }
       else {
            checkFirstLaunching();

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sets the flag that makes the next startSync run again.
        MBApplication.with().setWasInBackground( true );
    }

    @Override
    public void onStop() {
        // Cleared before super.onStop so that lookup results arriving from now on are dropped.
        mIsActive = false;
        super.onStop();
    }

    @Override
    protected void onInternetConnectionChanged( final boolean connected ) {
        MBLog.i( "Sync", "onInternetConnectionChanged" );
        // Reconnecting re-syncs only after one sync has completed; before that, the first sync is
        // still pending or running.
        if ( connected && isSynced ) {
            MBLog.i( "Sync", "Sync again" );
            startSync();
        }
    }

    /**
     * Users who have launched before sync at once. On first launch the welcome dialog is shown
     * once: the tag check prevents a duplicate on repeated resumes, and first launch is marked
     * finished before showing it. The sync then starts from onWelcomePopupClose.
     */
    private void checkFirstLaunching() {
        if ( !MBApplication.with().getPreferences().isFirstLaunching() ) startSync();
        else {
            if ( getSupportFragmentManager().findFragmentByTag( WelcomeDialog.DIALOG_WELCOME_TAG ) != null ) return;
            finishFirstLaunching();
            WelcomeDialog dialog = new WelcomeDialog();
            dialog.setDialogListener( this );
            dialog.show( getSupportFragmentManager(), WelcomeDialog.DIALOG_WELCOME_TAG );
        }
    }

    private void finishFirstLaunching() {
        MBApplication.with().getPreferences().onFinishFirstLaunching();
    }

    /**
     * Acts only while the current playlist is a shared one. It expires when the stored flag is set
     * or more than one day has passed since the start time. Example: start time at 10:00, check at
     * 10:01 the next day gives 86,460,000 ms, above 86,400,000, so the player is reset and hidden
     * and the flag is stored.
     */
    private void checkSharedSongExpired() {
        boolean isExpiredSharedSong = MBApplication.with().getPreferences().isExpiredSharedSong();
        if ( mPlaylistController != null && mPlaylistController.isSharedPlaylist() ) {
            long timeDiff = System.currentTimeMillis() - MBApplication.with().getPreferences().getInitTimeSharedSong();
            long oneDay   = TimeUnit.DAYS.toMillis( 1 );
            if ( timeDiff > oneDay || isExpiredSharedSong ) {
                mPlaylistController.reset();
                if ( mService != null ) mService.reset();
                hidePlayer();
                updateControls();
                MBApplication.with().getPreferences().setExpiredSharedSong( true );
            }
            else {
                boolean hasPlayingSong = false;
                Realm                   realm       = Realm.getDefaultInstance();
                // Shared songs not fully listened to (listenPercent below 100) form the
                // replacement list, each included only if a matching Song exists locally.
                List<SharedSong>        sharedSongs = realm.where( SharedSong.class ).lessThan( "listenPercent", 100 ).findAll();
                List<Song>              songList    = new ArrayList<>();
                Song                    currentSong = mPlaylistController.getCurrentSong();
                if(currentSong!=null) {
                    for (SharedSong sharedSong : sharedSongs) {
                        Song song = realm.where(Song.class).equalTo("id", sharedSong.getSongId()).findFirst();
                        if (song != null) {
                            songList.add(song);
                        }
                        // The current song is compared with every such shared song, including
                        // those without a local Song row.
                        if (currentSong.getId() == sharedSong.getSongId()) hasPlayingSong = true;
                    }
                // If the song playing is no longer among the unfinished shared songs, playback is
                // reset and the playlist is rebuilt from the list, starting at index 0.
                if ( !hasPlayingSong ) {
                        if ( mService != null ) mService.reset();
                        mPlaylistController.setPlaylist( songList, 0 );
                        updateControls();
                    }
                }
                realm.close();
            }
        }
    }

    @Override
    public void onWelcomePopupClose() {
        startSync();
    }

    @Override
    public void onNewIntent( final Intent intent ) {
        // setIntent makes onResume, which runs after this, read the activation code and album
        // extras from the newest intent.
        setIntent( intent );
        expandIfNeeded( intent );
    }

    private void expandIfNeeded( final Intent intent ) {
        if ( intent != null && intent.getBooleanExtra( EXTRA_START_EXPAND, false ) ) {
            MBLog.i( TAG_NFC, "expandIfNeeded - expand" );
            expand();
        }
        else {
            MBLog.i( TAG_NFC, "expandIfNeeded - nothing to do" );
        }
    }

    /**
     * Requests an ID token for the server client id plus the email. enableAutoManage ties the
     * client's connection to this activity's lifecycle and routes connection failures to
     * onConnectionFailed.
     */
    private void setupGoogleSignIn() {
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder( GoogleSignInOptions.DEFAULT_SIGN_IN )
                .requestIdToken( getString( R.string.server_client_id ) ).requestEmail().build();
        mGoogleApiClient = new GoogleApiClient.Builder( this )
                .enableAutoManage( this, this )
                .addApi( Auth.GOOGLE_SIGN_IN_API, googleSignInOptions )
                .build();
    }

    /**
     * The UID is read only from NDEF_DISCOVERED intents. The pending UID in preferences is removed
     * before any check, so an empty UID or a blocked scan is not retried on the next resume.
     */
    private void handleIntent( Intent intent ) {
        hideProgress();
        String uid = null;
        if ( NfcAdapter.ACTION_NDEF_DISCOVERED.equals( intent.getAction() ) ) {
            uid = intent.getStringExtra( NfcAdapter.EXTRA_ID );
        }
        MBLog.v( TAG_NFC, className() + ":" + uid );
        MBApplication.with().getPreferences().removeNfcDiscoveredUID();
        if ( TextUtils.isEmpty( uid ) ) {
            alert( getString( R.string.nfc_not_supported ), 1 );
            return;
        }
        // A load already running blocks this scan; the UID has already been cleared, so it is
        // dropped rather than queued.
        if ( mLoadingDialog != null ) {
            MBLog.i( TAG_NFC, "Loading music ..." );
            return;
        }
        showProgress();
        // Final copy of the UID so the error callback can pass it to AddBeadActivity.
        final String scannedUid = uid;
        ApiFactory.getNFCService().get( uid ).enqueue( new MBCallback<NFC>() {
            @Override
            public void onSuccess( final Response<NFC> response, final Call<NFC> call ) {
                hideProgress();
                NFC nfc = response.body();
                handleNfcFromApi( nfc );
            }

            @Override
            public void onError( final ErrorResponse error, final Call<NFC> call ) {
                hideProgress();
                alert( getString( R.string.nfc_not_found ), 1 );
                // A bead that the server doesn't know yet can be registered by the user.
                startActivityForResult( AddBeadActivity.getStartIntent( MainActivity.this, scannedUid ), AddBeadActivity.REQUEST_CODE );
            }

            @Override
            public void onFail( final Throwable e, final Call<NFC> call ) {
                hideProgress();
                alert( e.getLocalizedMessage(), 1 );
            }
        } );
    }

    /**
     * Chooses by owner id: the logged-in user's own bead is downloaded, unless its lastPlaylist is
     * set; an owner id of 0 goes to activation, with the code dialog only when the bead requires a
     * code and an empty code otherwise; any other owner gets the take-ownership dialog.
     */
    private void handleNfcFromApi( NFC nfc ) {
        if ( !mIsActive ) return;
        int ownerId = nfc.getOwner();
        if ( ownerId == MBApplication.with().getPreferences().getLoggedUser().getId() ) {
            if(nfc.getLastPlaylist()!=null) {
                alert( getString( R.string.msg_playlist_is_deleted ), 1 );
                return;
            }
            startDownloadMusicService(nfc.getUid());
        }
        else if ( ownerId == 0 ) {
            mOnGoingNfc = nfc;
            if(mOnGoingNfc.isAuthCodeRequired()) showActivationDialog();
            else activateTheBead( mOnGoingNfc, "" );
        }
        else {
            mOnGoingNfc = nfc;
            showTakeOwnershipDialog();
        }
    }

    private void showActivationDialog() {
        // Returns early if a dialog with this tag is already added, so repeated scans do not stack
        // activation dialogs.
        if ( getSupportFragmentManager().findFragmentByTag( DIALOG_BEAD_ACTIVATION ) != null ) return;

        BeadActivationDialog activationDialog = new BeadActivationDialog();
        activationDialog.setActivateListener( this );
        activationDialog.show( getSupportFragmentManager(), DIALOG_BEAD_ACTIVATION );
    }

    private void showTakeOwnershipDialog() {
        // Same tag guard as showActivationDialog, for the take-ownership dialog.
        if ( getSupportFragmentManager().findFragmentByTag( DIALOG_BEAD_TAKE_OWNERSHIP ) != null ) return;

        BeadTakeOwnershipDialog takeOwnershipDialog = new BeadTakeOwnershipDialog();
        takeOwnershipDialog.setTakeOwnershipListener( this );
        takeOwnershipDialog.show( getSupportFragmentManager(), DIALOG_BEAD_TAKE_OWNERSHIP );
    }

    /**
     * The code is empty when the bead needs none. On success, songs start loading before the
     * dialogs are dismissed. On a server error the open dialog shows the invalid-code state, and
     * only dialogs that reached this through onActivate or onOwn are referenced.
     */
    private void activateTheBead( NFC nfc, String code ) {
        MBLog.v( TAG_NFC, "activateTheBead" );
        AuthCode authCode = new AuthCode();
        authCode.setAuthCode( code );
        final String uid = nfc.getUid();
        showProgress();
        ApiFactory.getNFCService().activateSong( uid, authCode ).enqueue( new MBCallback<NFC>() {
            @Override
            public void onSuccess( final Response<NFC> response, final Call<NFC> call ) {
                checkNfcResponseAndLoadingSongs( response.body() );
                hideTakeOwnershipDialog();
                hideActivationDialog();
                hideProgress();
            }

            @Override
            public void onError( final ErrorResponse error, final Call<NFC> call ) {
                hideProgress();
                if ( mTakeOwnershipDialog != null )mTakeOwnershipDialog.showErrorInvalidCode( true );
                if ( mActivationDialog != null )mActivationDialog.showErrorInvalidCode( true );
            }

            @Override
            public void onFail( final Throwable t, final Call<NFC> call ) {
                MBLog.e( TAG_NFC, "Activate code failed.", t );
                hideProgress();
                alert( t.getLocalizedMessage(), 1 );
            }
        } );
    }

    /**
     * Only a non-null response with empty results downloads the bead's own music. Non-empty
     * results, or null as passed by onSample, start the shared-song loader instead.
     */
    private void checkNfcResponseAndLoadingSongs( final NFC response ) {
        if ( response!=null && TextUtils.isEmpty( response.getResults() ) ) {
            startDownloadMusicService( response.getUid() );
        }
        else {
            startSharedSongLoadingService("shared-nfc");
        }
    }

    /**
     * A bead with playlists pauses current playback and opens its first playlist's detail. Without
     * playlists, the mix detail screen gets the bead UID, name and image, with the from-tag flag
     * set. The loading dialog is dismissed in both cases.
     */
    private void showMixPlayer( NFC nfc ) {
        MBLog.v( TAG_NFC, "showMixPlayer, bead uid = " + nfc.getUid() );
        if ( nfc.getPlaylists() != null && !nfc.getPlaylists().isEmpty() ) {
            if(mService!=null && mService.isPlaying()) mService.pause();
            Playlist playlist = nfc.getPlaylists().first();
            Intent intent = new Intent(this,PlaylistDetailActivity.class);
            intent.putExtra( Extras.PLAYLIST_EXTRA, playlist.getId() );
            startActivity(intent);
        }
        else {
            Intent intent = new Intent(this,MixDetailActivity.class);
            intent.putExtra( Extras.NFC_EXTRA, nfc.getUid() );
            intent.putExtra( Extras.TITLE_EXTRA, nfc.getName() );
            intent.putExtra( Extras.NFC_IMAGE, nfc.getImage() );
            intent.putExtra( Extras.FROM_NFC_TAG, true );
            startActivity(intent);
        }
        hideMainActivityLoading();
    }

    @Override
    public void onConnectionFailed( @NonNull final ConnectionResult result ) {
        MBLog.e( "GoogleApiClient", "onConnectionFailed: " + result.getErrorMessage() );
    }

    @SuppressWarnings ( "unused" )
    @Override
    public void onActivityResult( final int requestCode, final int resultCode, final Intent data ) {
        // A successful AddBeadActivity result is turned into ACTION_BEAD_SYNC, which mSyncReceiver
        // handles like a scan; this assumes data is non-null on RESULT_OK.
        super.onActivityResult( requestCode, resultCode, data );
        // A bead just registered is handled as if it were scanned.
        if ( requestCode == AddBeadActivity.REQUEST_CODE && resultCode == RESULT_OK ) {
            LocalBroadcastManager.getInstance( this ).sendBroadcast( new Intent( SplashActivity.ACTION_BEAD_SYNC )
                    .putExtra( Extras.NFC_UID, data.getStringExtra( AddBeadActivity.EXTRA_RESULT_UID ) ) );
        }
        // Every result, whatever its request code, is also forwarded to the "Dialog.AddPlaylist"
        // fragment when it is present.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag( "Dialog.AddPlaylist" );
        if ( fragment != null ) fragment.onActivityResult( requestCode, resultCode, data );
    }

    @Override
    public void onActivate( final BeadActivationDialog dialog, final String code ) {
        mActivationDialog = dialog;
        activateTheBead( mOnGoingNfc, code );
    }

    /**
     * Each outcome of the request removes the activation code extra, so onResume does not send it
     * again on a later resume.
     */
    public void initActivationCodeForSharedSong(){
        String activationCode = getIntent().getStringExtra(EXTRA_ACTIVATION_CODE);
        if(TextUtils.isEmpty(activationCode))return;

        showProgress();
        SongService songService=ApiFactory.getSongService();

        ActivationCode code = new ActivationCode();
        code.setActivationCode(activationCode);


        songService.getSharedSongByActivationCode(code).enqueue( new MBCallback<Song>() {

            @Override
            public void onSuccess( final Response<Song> response, final Call<Song> call ) {
                hideProgress();
                MBLog.e(TAG_SHARED_SONG, response.body().toString());
                final Song sharedSong= response.body();
                showPopupSharedSong(sharedSong);
                getIntent().removeExtra(EXTRA_ACTIVATION_CODE);
            }

            @Override
            public void onError( final ErrorResponse error, final Call<Song> call ) {
                MBLog.e(TAG_SHARED_SONG, error.getDetail().toString());
                hideProgress();
                String title=getString( R.string.error_shared_song );
                String message=error.getDetail();
                DialogUtil.showDialog(null, MainActivity.this,title,message,"",getString( R.string.dialog_btn_ok ),"");
                getIntent().removeExtra(EXTRA_ACTIVATION_CODE);
            }

            @Override
            public void onFail( final Throwable e, final Call<Song> call ) {
                alert(e.getMessage(),0);
                hideProgress();
                getIntent().removeExtra(EXTRA_ACTIVATION_CODE);
            }
        });
    }

    /**
     * Opens the album detail for a non-zero id, then removes the extra so the next resume does not
     * repeat it.
     */
    private void initGotoAlbumDetail() {
        int albumId = getIntent().getIntExtra( EXTRA_ALBUM_ID, 0 );
        if ( albumId == 0 ) return;
        startActivity( StoreAlbumDetailActivity.getStartIntent( this, albumId, false ) );
        getIntent().removeExtra( MainActivity.EXTRA_ALBUM_ID );
    }

    /**
     * The artist name is empty when the song has no artist. "Later" runs the shared sync in the
     * background without the spinner; "now" plays the song first and then starts the loader with
     * its non-cancelable spinner.
     */
    private void showPopupSharedSong( final Song sharedSong ){
        mSharedSong=sharedSong;
        String title,message,negativeButton,positiveButton,neutralButton ="";
        String name=sharedSong.getName();
        String artistName;
        if(sharedSong.getArtist()!=null) {
            artistName = sharedSong.getArtist().getName();
        }else {
            artistName = "";
        }
        title=getString( R.string.dialog_title_shared_song );
        message =  getString( R.string.dialog_message_shared_song, name,artistName );
        negativeButton=getString( R.string.dialog_btn_later );
        positiveButton=getString( R.string.dialog_btn_now );

        DialogUtil.DialogClickListener callback= new DialogUtil.DialogClickListener(){
            @Override public void onNegativeClicked( final String tag ) {
                isSharedSongPlayNow=false;
                startSharedSync();
            }
            @Override public void onPositiveClicked( final String tag ) {
                playSharedSong();
                startSharedSongLoadingService();
            }
        };
        DialogUtil.showDialog(callback,this,title,message,negativeButton,positiveButton,neutralButton);
    }
    /**
     * Prefers the local Realm copy of the song by id and falls back to the object from the API;
     * the panel is expanded so the player is visible.
     */
    private void playSharedSong(){
        if ( null != mSharedSong ){
            // Dismissed first because startSharedSongLoadingService, called right after, creates a
            // new loading dialog.
            hideMainActivityLoading();
            Song song = Realm.getDefaultInstance().where( Song.class ).equalTo( "id", mSharedSong.getId() )
                              .findFirst();
            if ( song != null ) setPlaylist( song );
            else setPlaylist( mSharedSong );
            mSlidingUpPanelLayout.setPanelState( SlidingUpPanelLayout.PanelState.EXPANDED );
        }
    }

//=========================================================
// DOWNLOAD MUSIC HERE
//=========================================================
    private void startDownloadMusicService( final String uid ) {
        hideTakeOwnershipDialog();
        hideActivationDialog();
        mLoadingDialog = ProgressDialog.show( this, getString( R.string.str_please_wait ), getString( R.string.nfc_loading_music ), true, true, null );
        mLoadingDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
        Intent intent = new Intent( this, NFCMusicDownloadService.class );
        intent.putExtra( NFCMusicDownloadService.EXTRA_DOWNLOAD_BEAD_ID, uid );
        startAppForegroundService( intent );
    }
//=========================================================
// BeadTakeOwnershipDialog.TakeOwnershipListener
//=========================================================
    @Override
    public void onOwn( final BeadTakeOwnershipDialog dialog, final String code ) {
        // Stored before activation so an invalid code can be reported on this dialog.
        mTakeOwnershipDialog = dialog;
        activateTheBead( mOnGoingNfc, code );
    }

    @Override
    public void onSample( final BeadTakeOwnershipDialog dialog ) {
        MBLog.v( TAG_NFC, "activateTheBead" );
        final String uid = mOnGoingNfc.getUid();
        showProgress();
        ApiFactory.getNFCService().sample( uid ).enqueue( new MBCallback<SampleResponse>() {
            @Override
            public void onSuccess( final Response<SampleResponse> response, final Call<SampleResponse> call ) {
                showDialogSampleBead(response.body());
                checkNfcResponseAndLoadingSongs( null );
                hideTakeOwnershipDialog();
                hideActivationDialog();
                hideProgress();
            }

            @Override
            public void onError( final ErrorResponse response, final Call<SampleResponse> call ) {
                MBLog.e( TAG_NFC, "Sample onError: " + response.getDetail() );
                alert( "Sample Error", 1 );
                hideProgress();
            }

            @Override
            public void onFail( final Throwable e, final Call<SampleResponse> call ) {
                MBLog.e( TAG_NFC, "Sample onFail.", e );
                hideProgress();
                alert( e.getLocalizedMessage(), 1 );
            }
        } );
    }

    /**
     * ContextCompat uses startForegroundService on Android 8.0 and later and startService on
     * earlier versions.
     */
    private void startAppForegroundService( final Intent intent ) {
        ContextCompat.startForegroundService( this, intent );
    }

    /**
     * Dismisses and clears the stored dialog; does nothing when no take-ownership dialog has
     * reached onOwn.
     */
    private void hideTakeOwnershipDialog() {
        if ( mTakeOwnershipDialog != null ) {
            mTakeOwnershipDialog.dismiss();
            mTakeOwnershipDialog = null;
        }
    }

    private void hideActivationDialog() {
        if ( mActivationDialog != null ) {
            mActivationDialog.dismiss();
            mActivationDialog = null;
        }
    }

    @Override
    public void onDownloadCanceled( final String s ) {

    }

    @Override
    public void onDownloadSuccess( final NFC nfc ) {

    }

    @Override
    public void onDownloadFailed( final String s ) {

    }

    @Override
    public boolean willTrackScreenName() {
        return true;
    }
}
