/*
 * Runs the bead flows for the signed-in demo user on a 480dp by 1200dp screen, with MusicService
 * bound and the local server reset before each test. Most flows scan a tag uid through
 * SplashActivity, take the MainActivity intent it starts, and build that screen. What follows
 * depends on the uid: an activation-code dialog, an ownership dialog offering a sample, an
 * add-bead screen, or a straight start of MixDetailActivity. Helpers wait for a given activity to
 * start while running the services the app started, and wait for dialog fragments by tag.
 */
package com.zalsarix.musicalbead;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.zalsarix.musicalbead.controller.api.ApiFactory;
import com.zalsarix.musicalbead.controller.player.MusicService;
import com.zalsarix.musicalbead.model.dao.NFC;
import com.zalsarix.musicalbead.model.dao.Song;
import com.zalsarix.musicalbead.ui.beads.MixDetailActivity;
import com.zalsarix.musicalbead.ui.library.beads.BeadsActivity;
import com.zalsarix.musicalbead.ui.library.dialog.AddBeadActivity;
import com.zalsarix.musicalbead.ui.main.MainActivity;
import com.zalsarix.musicalbead.ui.newbeads.NewBeadsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import io.realm.Realm;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Beads: a tag scanned at the app's start, and what the main screen does with it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1200dp")
public class BeadTest {

    /**
     * Bound before each test so the tests can check playback through isPlaying.
     */
    private MusicService mService;

    @Before
    public void setUp() throws Exception {
        Host.start();
        Host.signIn("demo@app.example", "demo-password");
        mService = Host.bindMusicService();
    }

    /**
     * Scans the tag, and returns the main screen it opens.
     */
    private static ActivityController<MainActivity> scan(String aUid) {
        // Nothing is awaited here, so the splash screen must have started MainActivity by the end
        // of setup or this line fails.
        Intent main = shadowOf(Host.scanTag(aUid)).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, main).setup();
    }

    /**
     * Each getNextStartedActivity call consumes one start, and only an intent for aClass ends the
     * wait, so starts of other screens made meanwhile are dropped.
     */
    private static Intent awaitStarted(Activity aActivity, Class<?> aClass) {
        // A one-element array lets the lambda store its result, since captured locals must be
        // effectively final.
        final Intent[] started = new Intent[1];
        Host.runServicesUntil(() -> {
            Intent next = shadowOf(aActivity).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(aClass.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }

    private static View dialogView(AppCompatActivity aActivity, String aTag) {
        // The dialog may appear only after the main looper has run, so the fragment lookup is
        // polled before its view is read.
        Host.await(() -> aActivity.getSupportFragmentManager().findFragmentByTag(aTag) != null);
        return ((DialogFragment) aActivity.getSupportFragmentManager().findFragmentByTag(aTag)).getView();
    }

    @Test
    public void anUnownedBeadIsOwnedItsMusicLoadedAndItsMixPlayed() {
        // The scan of 04d4e5f6 should open its mix and leave the bead recorded in Realm with owner
        // 1.
        AppCompatActivity main = scan("04d4e5f6").get();
        Intent mix = awaitStarted(main, MixDetailActivity.class);
        assertEquals("04d4e5f6", mix.getStringExtra("nfc.id"));
        assertEquals(1, Realm.getDefaultInstance().where(NFC.class).equalTo("uid", "04d4e5f6").findFirst().getOwner());

        Activity screen = Robolectric.buildActivity(MixDetailActivity.class, mix).setup().get();
        RecyclerView songs = (RecyclerView) screen.findViewById(R.id.songs);
        // Waits until the mix lists its one song and playback has begun; the test starts nothing
        // itself, so the mix must play on opening.
        Host.await(() -> songs.getChildCount() == 1 && mService.isPlaying());
        assertEquals("Engine", ((TextView) songs.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void aBeadWithACodeTakesOnlyTheRightCode() {
        AppCompatActivity main = scan("04a1b2c3").get();
        View dialog = dialogView(main, "DIALOG_BEAD_ACTIVATION");
        ((EditText) dialog.findViewById(R.id.etCode)).setText("0000");
        Host.click(dialog.findViewById(R.id.btnActivate));
        View error = dialog.findViewById(R.id.llErrorInvalidBeadGroup);
        Host.await(() -> error.getVisibility() == View.VISIBLE);

        ((EditText) dialog.findViewById(R.id.etCode)).setText("4321");
        Host.click(dialog.findViewById(R.id.btnActivate));
        Intent mix = awaitStarted(main, MixDetailActivity.class);
        assertEquals("04a1b2c3", mix.getStringExtra("nfc.id"));
        Song song = Realm.getDefaultInstance().where(Song.class).equalTo("id", 1).findFirst();
        assertTrue(new java.io.File(song.getLocalPath()).exists());
    }

    @Test
    public void anotherUsersBeadGivesASampleOfItsSongs() {
        AppCompatActivity main = scan("04aabbcc").get();
        View dialog = dialogView(main, "DIALOG_BEAD_TAKE_OWNERSHIP");
        Host.click(dialog.findViewById(R.id.btnSample));

        Realm realm = Realm.getDefaultInstance();
        // Downloads happen in the started services, so those are run until song 5 has a non-empty
        // local path.
        Host.runServicesUntil(() -> {
            Song song = realm.where(Song.class).equalTo("id", 5).findFirst();
            return song != null && song.getLocalPath() != null && !song.getLocalPath().isEmpty();
        });
        assertNotNull(realm.where(Song.class).equalTo("id", 4).findFirst());
    }

    @Test
    public void theBeadListShowsTheUsersBeadsAfterTheSync() {
        AppCompatActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The welcome dialog is dismissed first, and the services then run until bead 04c0ffee is
        // in Realm.
        Host.click(dialogView(main, "WelcomeDialog.DIALOG_WELCOME_TAG").findViewById(R.id.btnEnjoy));
        Realm realm = Realm.getDefaultInstance();
        Host.runServicesUntil(() -> realm.where(NFC.class).equalTo("uid", "04c0ffee").findFirst() != null);

        Activity beads = Robolectric.buildActivity(BeadsActivity.class,
                Host.openFromMenu(main, R.id.action_beads, BeadsActivity.class)).setup().get();
        RecyclerView list = (RecyclerView) beads.findViewById(R.id.list);
        Host.await(() -> list.getChildCount() > 0);
        // Taps the laid-out row titled "Demo Bead"; the screen it starts must carry that bead's
        // uid.
        for (int i = 0; i < list.getChildCount(); i++) {
            if ("Demo Bead".equals(((TextView) list.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString())) {
                Host.click(list.getChildAt(i));
            }
        }
        assertEquals("04c0ffee", shadowOf(beads).getNextStartedActivity().getStringExtra("nfc.id"));
    }

    @Test
    public void aBeadThatTheServerDoesNotKnowIsAddedThenItsMixOpens() throws Exception {
        AppCompatActivity main = scan("04be0001").get();
        // For this unknown uid MainActivity starts AddBeadActivity for a result with its
        // REQUEST_CODE.
        Host.await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AddBeadActivity.REQUEST_CODE, add.requestCode);
        Activity screen = Robolectric.buildActivity(AddBeadActivity.class, add.intent).setup().get();
        ((EditText) screen.findViewById(R.id.etCode)).setText("2468");
        Host.click(screen.findViewById(R.id.btnCreate));
        // With a code but no name the screen stays open.
        assertTrue("an empty name is not sent", !screen.isFinishing());

        ((EditText) screen.findViewById(R.id.etName)).setText("Kitchen Bead");
        Host.click(screen.findViewById(R.id.btnCreate));
        Host.await(screen::isFinishing);
        // Once created, the server reports owner 1 for the bead, and handing the add screen's
        // result back to MainActivity opens its mix.
        assertEquals(1, ApiFactory.getNFCService().get("04be0001").execute().body().getOwner());
        shadowOf(main).receiveResult(add.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("04be0001", awaitStarted(main, MixDetailActivity.class).getStringExtra("nfc.id"));
    }

    @Test
    public void newBeadsShowsThreeListsAndPlaysATappedSong() {
        AppCompatActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Realm realm = Realm.getDefaultInstance();
        // Waits for three songs in Realm before opening the screen from the menu.
        Host.await(() -> realm.where(Song.class).count() == 3);

        AppCompatActivity beads = Robolectric.buildActivity(NewBeadsActivity.class,
                Host.openFromMenu(main, R.id.action_new_beads, NewBeadsActivity.class)).setup().get();
        TabLayout tabs = (TabLayout) beads.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        TextView count = (TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.notification);
        // The first tab's badge shows 5 while its list shows 3 rows; onScreen then asserts that
        // the badge lies fully inside the window at this screen size.
        assertEquals("5", count.getText().toString());
        Host.onScreen(count);
        RecyclerView songs = (RecyclerView) beads.findViewById(R.id.list);
        Host.await(() -> songs.getChildCount() == 3);
        Host.click(songs.getChildAt(0));
        Host.await(() -> mService.isPlaying());
        assertEquals("New beads", ((TextView) beads.findViewById(R.id.barTitle)).getText().toString());
    }

    @Test
    public void anOwnedBeadOpensItsMixWhereATappedSongPlaysWhateverIsUncheckedAbove() {
        ActivityController<MainActivity> main = scan("04c0ffee");
        Intent mix = awaitStarted(main.get(), MixDetailActivity.class);
        Activity screen = Robolectric.buildActivity(MixDetailActivity.class, mix).setup().get();
        RecyclerView songs = (RecyclerView) screen.findViewById(R.id.songs);
        Host.await(() -> songs.getChildCount() == 2 && mService.isPlaying());
        // The mix for 04c0ffee lists these two songs in this order and plays on opening.
        assertEquals("[Last Call, Encore]", Host.titles(songs).toString());

        // After the first song's box is ticked, a tap on the second row must leave Encore as the
        // current, playing song.
        Host.click(songs.getChildAt(0).findViewById(R.id.cbCheck));
        Host.click(songs.getChildAt(1));
        Host.await(() -> mService.isPlaying()
                && "Encore".equals(MBApplication.with().getPlaylistController().getCurrentSong().getName()));

        // Back on the main screen while the song plays: its panel shows.
        main.pause().resume();
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) main.get().findViewById(R.id.sliding_layout);
        // await draws a frame on each step, and the panel moves only on draw, so its COLLAPSED
        // state can be reached.
        Host.await(() -> panel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    @Test
    public void leavingAMixAtOnceClosesItAndStartsNothing() {
        Intent mix = awaitStarted(scan("04c0ffee").get(), MixDetailActivity.class);
        ActivityController<MixDetailActivity> screen = Robolectric.buildActivity(MixDetailActivity.class, mix).setup();
        // Back is pressed and the screen destroyed at once, then one second of main looper time
        // passes; the service must not be playing afterwards.
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(mService.isPlaying());
    }
}
