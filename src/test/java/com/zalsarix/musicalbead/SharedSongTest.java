/*
 * Robolectric tests that drive the shared-song flow end to end against the local stub server. The
 * flow covers opening the app through a market link that carries an activation code, answering the
 * two-button dialog, and playing the song, including from the Shared with me tab. It also covers
 * making a share link that a second account redeems. setUp starts Host, signs in the demo account
 * and keeps the bound MusicService for playback checks. Helpers build the common path from splash
 * to MainActivity to dialog, and outcomes are read from the default Realm and the server's API.
 */
package com.zalsarix.musicalbead;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.zalsarix.musicalbead.controller.api.ApiFactory;
import com.zalsarix.musicalbead.controller.player.MusicService;
import com.zalsarix.musicalbead.model.api.ActivationCode;
import com.zalsarix.musicalbead.model.dao.SharedSong;
import com.zalsarix.musicalbead.model.dao.Song;
import com.zalsarix.musicalbead.ui.main.MainActivity;
import com.zalsarix.musicalbead.ui.start.SplashActivity;
import com.zalsarix.musicalbead.ui.store.StoreAlbumDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.TimeUnit;

import io.realm.Realm;
import stubserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Songs shared with an activation code: redeeming, the shared-with-me tab, and sharing one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SharedSongTest {

    /**
     * Bound in setUp; the tests read isPlaying from it to know that playback began.
     */
    private MusicService mService;

    @Before
    public void setUp() throws Exception {
        Host.start();
        // Each test begins as the demo account; the sharing tests switch to a second account later
        // to redeem the code.
        Host.signIn("demo@app.example", "demo-password");
        mService = Host.bindMusicService();
    }

    /**
     * Opens the app with the link that a shared song's code travels in.
     */
    private static AppCompatActivity openLink(String aCode) {
        // The code is appended straight to the market link, so the sharing tests recover a code by
        // cutting BuildConfig.MARKET_LINK's length off the front of the text.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(BuildConfig.MARKET_LINK + aCode));
        Activity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        // The splash screen does not become the main screen itself; the intent it started is taken
        // and used to build MainActivity, so whatever the splash passed on from the link reaches
        // it.
        Intent main = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /**
     * Waits for the app's two-button message dialog.
     */
    private static Dialog awaitDialog() {
        // A one-element array lets the lambda store its match, because captured locals must be
        // effectively final.
        final Dialog[] found = new Dialog[1];
        Host.await(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Only a showing dialog that has a btRight button counts, which picks the app's
                // two-button message dialog out of other shown dialogs; if several match, the last
                // in the list wins.
                if (dialog.isShowing() && dialog.findViewById(R.id.btRight) != null) {
                    found[0] = dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Throws if aId is absent from the dialog or is not a TextView.
     */
    private static String text(Dialog aDialog, int aId) {
        return ((TextView) aDialog.findViewById(aId)).getText().toString();
    }

    @Test
    public void redeemingALinkAndChoosingNowPlaysTheSongInTheExpandedPanel() {
        // SHARE-SONG-1 redeems song 1, Blue Hour by Blue Quartet, as the dialog text and the Realm
        // query below confirm.
        AppCompatActivity main = openLink("SHARE-SONG-1");
        Dialog popup = awaitDialog();
        assertEquals("Blue Hour by Blue Quartet was shared with you. Listen now?", text(popup, R.id.tvMessage));
        // btRight accepts listening now; the other tests press btLeft, which skips playing but
        // still redeems and downloads the song.
        Host.click(popup.findViewById(R.id.btRight));

        Host.await(() -> mService.isPlaying());
        assertEquals("Blue Hour", ((TextView) main.findViewById(R.id.songTitle)).getText().toString());
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) main.findViewById(R.id.sliding_layout);
        Host.await(() -> panel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED);
        Realm realm = Realm.getDefaultInstance();
        // The redeemed song appears as a SharedSong row only once the app's services have run, so
        // they are driven until song 1 is there.
        Host.runServicesUntil(() -> realm.where(SharedSong.class).equalTo("songId", 1).findFirst() != null);
    }

    @Test
    public void aSharedSongWhoseFileTheServerLostIsNotTakenAsDownloaded() {
        // With the mp3 gone from the stub server the download fails, and afterwards song 1 must
        // have an empty or null local path rather than one that marks it downloaded.
        LocalServer.losePath("/files/song-1.mp3");
        openLink("SHARE-SONG-1");
        Host.click(awaitDialog().findViewById(R.id.btLeft));
        Realm realm = Realm.getDefaultInstance();
        Host.runServicesFor(3000, () -> realm.where(SharedSong.class).equalTo("songId", 1).findFirst() != null);
        assertTrue(TextUtils.isEmpty(realm.where(Song.class).equalTo("id", 1).findFirst().getLocalPath()));
    }

    @Test
    public void aWrongCodeShowsTheServersError() {
        // An unknown code is sent to the server, and the server's error text becomes the dialog
        // message under the Shared song title.
        openLink("NOT-A-CODE");
        Dialog error = awaitDialog();
        assertEquals("Shared song", text(error, R.id.tvTitle));
        assertEquals("Invalid activation code.", text(error, R.id.tvMessage));
    }

    /**
     * Redeems the shared song, later plays it from the Shared with me tab, and returns the tab.
     */
    private static AppCompatActivity playFromSharedTab() {
        AppCompatActivity main = openLink("SHARE-SONG-1");
        Host.click(awaitDialog().findViewById(R.id.btLeft));
        Realm realm = Realm.getDefaultInstance();
        // Waits for the download of song 1 to finish with a non-empty local path before switching
        // tabs.
        Host.runServicesUntil(() -> {
            Song song = realm.where(Song.class).equalTo("id", 1).findFirst();
            return song != null && song.getLocalPath() != null && !song.getLocalPath().isEmpty();
        });

        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        Host.await(() -> true);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.list);
        // Exactly one row is expected: the song redeemed above.
        Host.await(() -> list.getChildCount() == 1);
        Host.touch(list.getChildAt(0).findViewById(R.id.tvTitle));
        return main;
    }

    @Test
    public void aSharedSongPlaysFromItsTabAndIsRemovedOnceListenedThrough() throws Exception {
        AppCompatActivity main = playFromSharedTab();
        Realm realm = Realm.getDefaultInstance();
        Host.await(() -> mService.isPlaying());
        // Advancing the main looper by TONE_MILLIS plus 100 ms runs the track past its end, which
        // must mark the shared song at listenPercent 100.
        ShadowLooper.idleMainLooper(Host.TONE_MILLIS + 100, TimeUnit.MILLISECONDS);
        Host.await(() -> realm.where(SharedSong.class).equalTo("listenPercent", 100).count() == 1);

        // Running SharedMusicLoaderService reports the heard song, after which the server's
        // shared-song list must come back empty.
        main.startService(new Intent(main, com.zalsarix.musicalbead.controller.bead.SharedMusicLoaderService.class));
        Host.runServicesUntil(() -> ApiFactory.getSongService().allSharedSongs().execute().body().isEmpty());
    }

    @Test
    public void aSharedSongThatFailsToPlayIsNotCountedAsHeard() {
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // Captures the shadow of the player the app creates, so the test can raise an error on it.
        ShadowMediaPlayer.setCreateListener((aPlayer, aShadow) -> player[0] = aShadow);
        // Each data source gets a duration of TONE_MILLIS and a preparation delay of 100 ms, so
        // the error below can arrive while the file is still being prepared.
        ShadowMediaPlayer.setMediaInfoProvider(aDataSource -> new ShadowMediaPlayer.MediaInfo(Host.TONE_MILLIS, 100));
        playFromSharedTab();
        // The device's player cannot read the file, and says so while preparing it.
        player[0].invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        Host.await(() -> true);
        // No row at 100 percent means the failed playback was not counted as a full listen.
        assertEquals(0, Realm.getDefaultInstance().where(SharedSong.class).equalTo("listenPercent", 100).count());
    }

    @Test
    public void sharingASongGivesALinkWhoseCodeAnotherUserRedeems() throws Exception {
        // Store album 1 has three songs; the first is touched to start playback, and the share
        // button is used once the playing song's collapse control shows.
        AppCompatActivity album = Robolectric.buildActivity(StoreAlbumDetailActivity.class,
                StoreAlbumDetailActivity.getStartIntent(RuntimeEnvironment.getApplication(), 1)).setup().get();
        RecyclerView songs = (RecyclerView) album.findViewById(R.id.songs);
        Host.await(() -> songs.getChildCount() == 3);
        Host.touch(songs.getChildAt(0).findViewById(R.id.tvTitle));
        Host.await(() -> mService.isPlaying() && album.findViewById(R.id.collapse).isShown());

        Host.touch(album.findViewById(R.id.share));
        Host.await(() -> shadowOf(album).peekNextStartedActivity() != null);
        // The app starts a chooser, and the actual send intent travels inside it as EXTRA_INTENT,
        // with the link in EXTRA_TEXT.
        Intent send = shadowOf(album).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String link = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(link, link.startsWith(BuildConfig.MARKET_LINK));

        // Redeeming as another account checks that the code works for someone other than the
        // sharer.
        Host.signIn("other@app.example", "other-password");
        ActivationCode code = new ActivationCode();
        code.setActivationCode(link.substring(BuildConfig.MARKET_LINK.length()));
        assertEquals("Blue Hour", ApiFactory.getSongService().getSharedSongByActivationCode(code).execute().body().getName());
    }

    @Test
    public void aSongOnTwoAlbumsIsSharedForTheAlbumThatIsPicked() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Realm realm = Realm.getDefaultInstance();
        // Pressing Enjoy on the welcome dialog lets the services load the library; the test then
        // waits for song 3 to be present with its two albums.
        Host.click(((android.support.v4.app.DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("WelcomeDialog.DIALOG_WELCOME_TAG")).getView().findViewById(R.id.btnEnjoy));
        Host.runServicesUntil(() -> {
            Song song = realm.where(Song.class).equalTo("id", 3).findFirst();
            return song != null && song.getAlbums().size() == 2;
        });
        // Puts song 3 in the player; because it belongs to two albums, share opens pickAlbumDialog
        // instead of sharing at once.
        main.setPlaylist(realm.where(Song.class).equalTo("id", 3).findFirst());
        Host.click(main.findViewById(R.id.share));

        Host.await(() -> main.getSupportFragmentManager().findFragmentByTag("pickAlbumDialog") != null);
        RecyclerView albums = (RecyclerView) ((android.support.v4.app.DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("pickAlbumDialog")).getView().findViewById(R.id.list);
        Host.await(() -> albums.getChildCount() == 2);
        assertEquals("[Night Lines, Late Set]", Host.titles(albums).toString());
        // The second row, Late Set, is picked, and the code made from the resulting link must
        // redeem to Last Call for the other account.
        Host.click(albums.getChildAt(1));

        Host.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        ActivationCode code = new ActivationCode();
        code.setActivationCode(send.getStringExtra(Intent.EXTRA_TEXT).substring(BuildConfig.MARKET_LINK.length()));
        Host.signIn("other@app.example", "other-password");
        assertEquals("Last Call", ApiFactory.getSongService().getSharedSongByActivationCode(code).execute().body().getName());
    }
}
