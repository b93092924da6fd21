/*
 * Checks the signed-in main screen and the work it starts: its four tabs, the sync, a song file
 * the server has lost, the drawer, logout and the downloads screen. setUp signs in the demo
 * account and binds the music service, and each test builds its own MainActivity. The sync tests
 * press Enjoy on the welcome dialog and then run the services. Afterwards they read Realm and the
 * app's file directory to see what was stored.
 */
package com.zalsarix.musicalbead;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.zalsarix.musicalbead.model.dao.Album;
import com.zalsarix.musicalbead.model.dao.NFC;
import com.zalsarix.musicalbead.model.dao.Song;
import com.zalsarix.musicalbead.ui.main.InstructionActivity;
import com.zalsarix.musicalbead.ui.mymusic.DownloadMusicActivity;
import com.zalsarix.musicalbead.ui.main.MainActivity;
import com.zalsarix.musicalbead.ui.start.StartActivity;
import com.zalsarix.musicalbead.ui.start.dialog.WelcomeDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import io.realm.Realm;
import stubserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The signed-in home: tabs, drawer, sync on start and logout.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
        Host.signIn("demo@app.example", "demo-password");
        Host.bindMusicService();
    }

    @Test
    public void tabsShowEachTabsFragment() {
        AppCompatActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        String[] fragments = {"LibraryFragment", "MyPlaylistsFragment", "SharedWithMeSongsFragment", "StoreFragment"};
        // Tabs are selected from last to first, so each select() changes the tab. That includes
        // index 0, which TabLayout already selects at start.
        for (int i = fragments.length - 1; i >= 0; i--) {
            tabs.getTabAt(i).select();
            // The idle await lets the fragment transaction commit before the container is read.
            Host.await(() -> true);
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
            assertEquals(fragments[i], shown.getClass().getSimpleName());
        }
    }

    @Test
    public void syncOnStartStoresTheLibraryAndBeadsAndDownloadsTheOwnedSongs() {
        AppCompatActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DialogFragment welcome = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(WelcomeDialog.DIALOG_WELCOME_TAG);
        // Enjoy on the welcome dialog is pressed before the services run; the sync's results are
        // read only after that.
        Host.click(welcome.getView().findViewById(R.id.btnEnjoy));

        final Realm realm = Realm.getDefaultInstance();
        // Song 8 is the stop condition: services run until it has a non-empty local path.
        Host.runServicesUntil(() -> {
            Song song = realm.where(Song.class).equalTo("id", 8).findFirst();
            return song != null && !TextUtils.isEmpty(song.getLocalPath());
        });
        assertEquals("Night Lines", realm.where(Album.class).equalTo("id", 1).findFirst().getName());
        assertEquals("Demo Bead", realm.where(NFC.class).equalTo("uid", "04c0ffee").findFirst().getName());
        // Each owned song (the three album songs and song 8) must have a file longer than 44
        // bytes, so an empty file fails.
        for (int id : new int[]{1, 2, 3, 8}) {
            Song song = realm.where(Song.class).equalTo("id", id).findFirst();
            assertTrue(song.getName(), new File(song.getLocalPath()).length() > 44);
        }
        // The library album's songs arrive through the library sync but must not be flagged
        // songWithoutAlbum.
        assertEquals("the library album's songs are not songs without an album", 0,
                realm.where(Song.class).equalTo("songWithoutAlbum", true).count());
    }

    @Test
    public void aSongFileThatTheServerLostIsNotTakenAsDownloaded() {
        // The stub server drops song 8's file, so that song's download fails while the others
        // proceed.
        LocalServer.losePath("/files/song-8.mp3");
        AppCompatActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.click(((DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(WelcomeDialog.DIALOG_WELCOME_TAG)).getView().findViewById(R.id.btnEnjoy));

        final Realm realm = Realm.getDefaultInstance();
        // Song 3's path and 3000 bound the service run, so song 8's failed download has had its
        // chance before the checks.
        Host.runServicesFor(3000, () -> {
            Song song = realm.where(Song.class).equalTo("id", 3).findFirst();
            return song != null && !TextUtils.isEmpty(song.getLocalPath());
        });
        Song lost = realm.where(Song.class).equalTo("id", 8).findFirst();
        // A failed download must leave song 8 without a local path, and no file starting with
        // "song-8" may remain.
        assertTrue(lost.getLocalPath(), TextUtils.isEmpty(lost.getLocalPath()));
        for (String name : MBApplication.with().getDirectory().list()) {
            assertFalse(name, name.startsWith("song-8"));
        }
    }

    @Test
    public void drawerShowsTheUserAndOpensTheInstructions() {
        AppCompatActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("demo@app.example", ((TextView) main.findViewById(R.id.username)).getText().toString());
        Host.click(main.findViewById(R.id.instructions));

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(InstructionActivity.class.getName(), next.getComponent().getClassName());
        Activity instructions = Robolectric.buildActivity(InstructionActivity.class, next).setup().get();
        // Here pdfView is cast to a TextView whose text names the loaded file and its byte count.
        assertEquals("instructions.pdf (587 bytes) loaded",
                ((TextView) instructions.findViewById(R.id.pdfView)).getText().toString());
    }

    @Test
    public void logoutEmptiesRealmTheUserAndTheFilesAndOpensTheWelcomeScreen() throws Exception {
        AppCompatActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Realm realm = Realm.getDefaultInstance();
        // A Realm row and a file named like a song are created first, so logout has something of
        // each to delete.
        realm.beginTransaction();
        realm.createObject(Song.class, 99).setName("Kept until logout");
        realm.commitTransaction();
        File song = new File(MBApplication.with().getDirectory(), "song-99.mb");
        assertTrue(song.createNewFile());

        Host.click(main.findViewById(R.id.logout));

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, realm.where(Song.class).count());
        // Logout clears the stored user, checked here through its email.
        assertEquals("", MBApplication.with().getPreferences().getLoggedUser().getEmail());
        assertFalse(song.exists());
    }

    @Test
    public void downloadsScreenShowsEachOwnedSongUntilItIsDownloaded() {
        AppCompatActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Realm realm = Realm.getDefaultInstance();
        // The welcome dialog has not been dismissed yet, so the downloads screen lists all three
        // songs with the first at 0%.
        Host.await(() -> realm.where(Song.class).count() == 3);
        AppCompatActivity downloads = Robolectric.buildActivity(DownloadMusicActivity.class,
                DownloadMusicActivity.getStartIntent(main)).setup().get();
        RecyclerView list = (RecyclerView) downloads.findViewById(R.id.list);
        Host.await(() -> list.getChildCount() == 3);
        assertEquals("0%", ((TextView) list.getChildAt(0).findViewById(R.id.tvPercent)).getText().toString());

        DialogFragment welcome = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(WelcomeDialog.DIALOG_WELCOME_TAG);
        Host.click(welcome.getView().findViewById(R.id.btnEnjoy));
        // Rows leave the list as songs finish, until the adapter holds no items.
        Host.runServicesUntil(() -> list.getAdapter().getItemCount() == 0);
    }
}
