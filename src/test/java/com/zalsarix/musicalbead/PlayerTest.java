/*
 * Tests the player panel and MusicService together on StoreAlbumDetailActivity for store album 1,
 * with a 360x640 dp screen for the sliding panel. setUp signs in, keeps the bound service in
 * mService and waits for the album's three song rows. The tests touch views, then read both the
 * panel's text views and the service's state. The last test drives playback with the broadcasts
 * named by MediaNotificationManager's action constants.
 */
package com.zalsarix.musicalbead;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.zalsarix.musicalbead.controller.player.MediaNotificationManager;
import com.zalsarix.musicalbead.controller.player.MusicService;
import com.zalsarix.musicalbead.ui.store.StoreAlbumDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player panel with MusicService, on the store's album screen (album 1: Blue Hour, Quiet
 * Street, Last Call by Blue Quartet), on a small phone's screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PlayerTest {

    /**
     * The service returned by the binding; tests read isPlaying, isPaused and getCurrentPosition
     * from it directly.
     */
    private MusicService mService;
    private Activity mScreen;

    @Before
    public void setUp() throws Exception {
        Host.start();
        Host.signIn("demo@app.example", "demo-password");
        mService = Host.bindMusicService();
        mScreen = Robolectric.buildActivity(StoreAlbumDetailActivity.class,
                StoreAlbumDetailActivity.getStartIntent(RuntimeEnvironment.getApplication(), 1)).setup().get();
        final RecyclerView songs = (RecyclerView) mScreen.findViewById(R.id.songs);
        Host.await(() -> songs.getChildCount() == 3);
    }

    private String panelTitle() {
        return ((TextView) mScreen.findViewById(R.id.panelTitle)).getText().toString();
    }

    @Test
    public void choosingASongPlaysItAndThePanelShowsIt() {
        RecyclerView songs = (RecyclerView) mScreen.findViewById(R.id.songs);
        // Row 1's title is Quiet Street, so both the mini bar and the expanded player's songTitle
        // must show it.
        Host.touch(songs.getChildAt(1).findViewById(R.id.tvTitle));
        Host.await(() -> mService.isPlaying());

        assertEquals("Quiet Street", panelTitle());
        assertEquals("Blue Quartet", ((TextView) mScreen.findViewById(R.id.panelArtist)).getText().toString());
        assertEquals("Quiet Street", ((TextView) mScreen.findViewById(R.id.songTitle)).getText().toString());
    }

    @Test
    public void panelControlsPauseResumeAndMoveThroughThePlaylistToItsEnd() {
        Button playAll = (Button) mScreen.findViewById(R.id.btnPlayAll);
        Host.click(playAll);
        Host.await(() -> mService.isPlaying());
        assertEquals("Blue Hour", panelTitle());
        // Play all becomes Next while a playlist plays. At the end it returns to Play all, which
        // the end of this test checks.
        assertEquals("Next", playAll.getText().toString());

        // The collapsed panel's mini bar.
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) mScreen.findViewById(R.id.sliding_layout);
        // The test waits for COLLAPSED first, so the touches land on the mini bar's controls.
        Host.await(() -> panel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED);
        Host.touch(mScreen.findViewById(R.id.panelPlay));
        assertFalse(mService.isPlaying());
        assertTrue(mService.isPaused());
        SeekBar bar = (SeekBar) mScreen.findViewById(R.id.playBar);
        // Calls the seek bar's listener directly with fromUser true, like a drag to 600. The
        // service's position must follow even while paused.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 600, true);
        Host.await(() -> mService.getCurrentPosition() == 600);
        Host.touch(mScreen.findViewById(R.id.panelPlay));
        assertTrue(mService.isPlaying());
        // The third touch pauses again, so the expanded player opens on a paused song.
        Host.touch(mScreen.findViewById(R.id.panelPlay));
        assertTrue(mService.isPaused());

        // The expanded player, opened while the song is paused.
        Host.touch(mScreen.findViewById(R.id.panelTitle));
        Host.await(() -> mScreen.findViewById(R.id.collapse).isShown());
        for (int id : new int[] {R.id.more, R.id.timePlayed, R.id.timeTotal, R.id.buy}) {
            // Host.onScreen is called for each of the expanded player's four views.
            Host.onScreen(mScreen.findViewById(id));
        }
        Host.touch(mScreen.findViewById(R.id.play));
        assertTrue(mService.isPlaying());
        Host.touch(mScreen.findViewById(R.id.next));
        Host.await(() -> "Quiet Street".equals(panelTitle()) && mService.isPlaying());
        Host.touch(mScreen.findViewById(R.id.previous));
        Host.await(() -> "Blue Hour".equals(panelTitle()) && mService.isPlaying());

        // Two nexts from Blue Hour reach Last Call, the album's final song.
        Host.touch(mScreen.findViewById(R.id.next));
        Host.touch(mScreen.findViewById(R.id.next));
        Host.await(() -> "Last Call".equals(panelTitle()) && mService.isPlaying());
        // Advances the main looper by Host.TONE_MILLIS plus 100 ms. Past the last song the button
        // reads Play all again and the service is no longer playing.
        ShadowLooper.idleMainLooper(Host.TONE_MILLIS + 100, java.util.concurrent.TimeUnit.MILLISECONDS);
        Host.await(() -> "Play all".equals(playAll.getText().toString()));
        assertFalse(mService.isPlaying());
    }

    @Test
    public void mediaNotificationShowsTheSongAndItsButtonsControlThePlayer() {
        Host.click(mScreen.findViewById(R.id.btnPlayAll));
        Host.await(() -> mService.isPlaying());
        NotificationManager manager = (NotificationManager) mService.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first posted notification. It must carry exactly three actions, with Previous
        // first and Next last.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(3, notification.actions.length);
        assertEquals("Previous", notification.actions[0].title.toString());
        assertEquals("Next", notification.actions[2].title.toString());

        // setPackage limits delivery to receivers in the app's own package.
        mService.sendBroadcast(new Intent(MediaNotificationManager.ACTION_PAUSE).setPackage(mService.getPackageName()));
        Host.await(() -> mService.isPaused());
        // After the pause, ACTION_NEXT moves to Quiet Street and playback resumes.
        mService.sendBroadcast(new Intent(MediaNotificationManager.ACTION_NEXT).setPackage(mService.getPackageName()));
        Host.await(() -> "Quiet Street".equals(panelTitle()) && mService.isPlaying());
    }
}
