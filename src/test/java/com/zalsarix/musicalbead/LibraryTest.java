/*
 * Tests the library tab of MainActivity and the screens it opens, using the local stub server and
 * the Realm store for the signed-in demo account. setUp builds a fresh MainActivity for each test
 * after sign-in and the music-service binding. The helpers walk the UI as a user would:
 * openLibraryAlbum, buyLibraryAlbum and openLibrarySongs each return the intent or view that the
 * next step needs. The tests read on-screen titles, Realm rows, files in the app's directory and
 * what the stub server reports for a bead.
 */
package com.zalsarix.musicalbead;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zalsarix.musicalbead.controller.api.ApiFactory;
import com.zalsarix.musicalbead.model.dao.Album;
import com.zalsarix.musicalbead.model.dao.Song;
import com.zalsarix.musicalbead.ui.library.dialog.SyncToBeadActivity;
import com.zalsarix.musicalbead.ui.library.songs.LibrarySongsActivity;
import com.zalsarix.musicalbead.ui.main.MainActivity;
import com.zalsarix.musicalbead.ui.mymusic.MyArtistsActivity;
import com.zalsarix.musicalbead.ui.store.AlbumDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import io.realm.Realm;
import stubserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The library tab and the screens it opens, for the demo account (album Night Lines in its
 * library).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1200dp")
public class LibraryTest {

    /**
     * Main screen built in setUp and shared by the helpers; each test gets a new one.
     */
    private AppCompatActivity mMain;

    @Before
    public void setUp() throws Exception {
        Host.start();
        Host.signIn("demo@app.example", "demo-password");
        Host.bindMusicService();
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
    }


    /**
     * Returns the intent started by tapping the single album row but does not launch it, so
     * callers can check its target or build the screen themselves.
     */
    private Intent openLibraryAlbum() {
        RecyclerView albums = (RecyclerView) mMain.findViewById(R.id.albums);
        // Rows appear only after the library loads, so the test waits for exactly one child before
        // it reads the titles.
        Host.await(() -> albums.getChildCount() == 1);
        assertEquals("[Night Lines]", Host.titles(albums).toString());
        Host.click(albums.getChildAt(0));
        return shadowOf(mMain).getNextStartedActivity();
    }

    @Test
    public void libraryTabShowsTheLibrarysSongsAlbumsAndArtists() {
        RecyclerView artists = (RecyclerView) mMain.findViewById(R.id.artists);
        Host.await(() -> artists.getChildCount() == 1);
        assertEquals("[Blue Quartet]", Host.titles(artists).toString());
        // llSongs stays GONE because every song in the demo library belongs to an album.
        assertEquals("no song outside an album", View.GONE, mMain.findViewById(R.id.llSongs).getVisibility());

        Intent album = openLibraryAlbum();
        assertEquals(AlbumDetailActivity.class.getName(), album.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(AlbumDetailActivity.class, album).setup().get();
        RecyclerView albumSongs = (RecyclerView) detail.findViewById(R.id.songs);
        Host.await(() -> albumSongs.getChildCount() == 3);
        assertEquals("[Blue Hour, Quiet Street, Last Call]", Host.titles(albumSongs).toString());

        // An album that is no longer stored opens with no songs.
        Activity gone = Robolectric.buildActivity(AlbumDetailActivity.class, new Intent(album).putExtra("album", 99)).setup().get();
        assertEquals(0, ((RecyclerView) gone.findViewById(R.id.songs)).getAdapter().getItemCount());
    }

    /**
     * Buys the library's album with a bead's code, which starts the download of its songs.
     */
    private void buyLibraryAlbum() {
        // Choosing Buy adds a dialog fragment tagged "activateDialog", so the test waits for it to
        // be added before it reads the dialog's view.
        AppCompatActivity detail = Robolectric.buildActivity(AlbumDetailActivity.class, openLibraryAlbum()).setup().get();
        shadowOf(detail).clickMenuItem(R.id.action_buy);
        Host.await(() -> detail.getSupportFragmentManager().findFragmentByTag("activateDialog") != null);
        View dialog = ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("activateDialog")).getView();
        ((EditText) dialog.findViewById(R.id.etCode)).setText("BEAD-CODE");
        // Pressing Activate is the last step. The helper does not wait for downloads; each caller
        // runs the services and checks the result.
        Host.click(dialog.findViewById(R.id.btnActivate));
    }

    @Test
    public void buyingTheAlbumWithACodeDownloadsItsSongs() {
        buyLibraryAlbum();
        Realm realm = Realm.getDefaultInstance();
        // The condition is true only when songs 1, 2 and 3 each have a local path whose file
        // exists. A null path returns false before any File is built.
        Host.runServicesUntil(() -> {
            for (int id : new int[]{1, 2, 3}) {
                Song song = realm.where(Song.class).equalTo("id", id).findFirst();
                if (song.getLocalPath() == null || !new java.io.File(song.getLocalPath()).exists()) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void aSongFileThatTheServerLostIsNotSavedWithTheBoughtAlbum() {
        // The stub server stops serving song 2's file before the purchase, so only that download
        // fails while songs 1 and 3 go ahead.
        LocalServer.losePath("/files/song-2.mp3");
        buyLibraryAlbum();
        Realm realm = Realm.getDefaultInstance();
        // Runs the services with 3000 and song 3's finished file as the stop condition, so the
        // directory check below comes after the other downloads have had their turn.
        Host.runServicesFor(3000, () -> {
            Song song = realm.where(Song.class).equalTo("id", 3).findFirst();
            return song.getLocalPath() != null && new java.io.File(song.getLocalPath()).exists();
        });
        // No file whose name starts with "song-2" may remain in the app's directory, whether
        // partial or complete.
        for (String name : MBApplication.with().getDirectory().list()) {
            assertFalse(name, name.startsWith("song-2"));
        }
    }

    @Test
    public void myArtistShowsTheArtistsAlbumsAndSongs() {
        RecyclerView artists = (RecyclerView) mMain.findViewById(R.id.artists);
        Host.await(() -> artists.getChildCount() == 1);
        // Tapping the only artist row starts MyArtistsActivity. The test builds that screen from
        // the intent and expects the artist's single album.
        Host.click(artists.getChildAt(0));
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        assertEquals(MyArtistsActivity.class.getName(), intent.getComponent().getClassName());

        AppCompatActivity artist = Robolectric.buildActivity(MyArtistsActivity.class, intent).setup().get();
        RecyclerView albums = (RecyclerView) artist.findViewById(R.id.list);
        Host.await(() -> albums.getChildCount() == 1);
        assertEquals("[Night Lines]", Host.titles(albums).toString());
    }

    /**
     * Opens the library songs from the library tab's menu, and returns its by-name list.
     */
    private RecyclerView openLibrarySongs() {
        // The menu entry is used only once Realm holds at least three library songs, so the screen
        // opens on loaded data.
        Realm realm = Realm.getDefaultInstance();
        Host.await(() -> realm.where(Song.class).equalTo("inLibrary", true).count() >= 3);
        AppCompatActivity library = Robolectric.buildActivity(LibrarySongsActivity.class,
                Host.openFromMenu(mMain, R.id.action_library_songs, LibrarySongsActivity.class)).setup().get();
        ViewPager pager = (ViewPager) library.findViewById(R.id.viewPager);
        // Page 1 is the by-name list. The idle await that follows lets the pager create that
        // page's fragment before instantiateItem returns it.
        pager.setCurrentItem(1);
        Host.await(() -> true);
        Fragment byName = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        RecyclerView songs = (RecyclerView) byName.getView().findViewById(R.id.list);
        Host.await(() -> songs.getChildCount() == 3);
        return songs;
    }

    @Test
    public void librarySongsListTheOwnedSongsByNameAndByArtistAndPlayATappedOne() {
        Realm realm = Realm.getDefaultInstance();
        // Exactly three here, before the extra song is added. The later list of three therefore
        // shows that the other user's song was left out.
        Host.await(() -> realm.where(Song.class).equalTo("inLibrary", true).count() == 3);
        // A library song of another user who signed in on this phone.
        realm.beginTransaction();
        // Song 99 is flagged as in the library, but its owner ID is "98765", not the demo user's,
        // so every library list must skip it.
        Song other = realm.createObject(Song.class, 99);
        other.setName("Not Mine");
        other.setInLibrary(true);
        other.setOwnerIds("98765");
        realm.commitTransaction();
        RecyclerView songs = openLibrarySongs();
        // Sorted by name, unlike the album order Blue Hour, Quiet Street, Last Call.
        assertEquals("[Blue Hour, Last Call, Quiet Street]", Host.titles(songs).toString());
        ViewPager pager = (ViewPager) songs.getRootView().findViewById(R.id.viewPager);
        pager.setCurrentItem(2);
        Host.await(() -> true);
        RecyclerView byArtist = (RecyclerView) ((Fragment) pager.getAdapter().instantiateItem(pager, 2))
                .getView().findViewById(R.id.list);
        // The by-artist page at position 2 holds the same three songs; only its adapter count is
        // checked.
        assertEquals(3, byArtist.getAdapter().getItemCount());

        // In the by-name order row 1 is Last Call, so the player panel's title must switch to it.
        Host.click(songs.getChildAt(1));
        Host.await(() -> "Last Call".equals(((TextView) songs.getRootView().findViewById(R.id.panelTitle)).getText().toString()));
    }

    @Test
    public void syncingAnAlbumAssignsItToTheUsersBeadHeldToThePhoneOnly() throws Exception {
        AppCompatActivity detail = Robolectric.buildActivity(AlbumDetailActivity.class, openLibraryAlbum()).setup().get();
        shadowOf(detail).clickMenuItem(R.id.action_sync);
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(SyncToBeadActivity.class.getName(), intent.getComponent().getClassName());
        // The controller is kept so the test can pause and resume the sync screen between the two
        // scans.
        ActivityController<SyncToBeadActivity> controller = Robolectric.buildActivity(SyncToBeadActivity.class, intent).setup();
        Activity sync = controller.get();
        assertEquals("Night Lines", ((TextView) sync.findViewById(R.id.tvPlaylist)).getText().toString());

        // The first scanned tag is refused with the "another user" toast. Cancel stays visible and
        // Close stays hidden, so the sync has not finished.
        Host.scanTag("04aabbcc");
        Host.await(() -> "This bead belongs to another user".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, sync.findViewById(R.id.btnCancel).getVisibility());
        assertEquals(View.GONE, sync.findViewById(R.id.btnClose).getVisibility());

        // The sync screen is in front again once the scan's screen has closed.
        controller.pause().resume();
        // The second tag is the demo user's bead; a finished sync shows Close and the caption
        // "Synced".
        Host.scanTag("04c0ffee");
        Host.await(() -> sync.findViewById(R.id.btnClose).getVisibility() == View.VISIBLE);
        assertEquals("Synced", ((TextView) sync.findViewById(R.id.tvCaption)).getText().toString());
        // Reads the bead's albums directly from the stub server and expects the synced album at
        // the end of the list.
        List<Album> onBead = ApiFactory.getNFCService().nfcAlbums("04c0ffee").execute().body();
        assertEquals("Night Lines", onBead.get(onBead.size() - 1).getName());
    }

    @Test
    public void syncingALibrarySongAssignsItToTheBead() throws Exception {
        RecyclerView songs = openLibrarySongs();
        // Row 1 is Last Call. Its menu button opens a PopupMenu, and the sync item is clicked
        // through the listener held by the shadow.
        Host.click(songs.getChildAt(1).findViewById(R.id.ivMenu));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_sync));
        // The sync screen's intent is read from the application's shadow, not from an activity's.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity sync = Robolectric.buildActivity(SyncToBeadActivity.class, intent).setup().get();
        assertEquals("Last Call", ((TextView) sync.findViewById(R.id.tvPlaylist)).getText().toString());

        Host.scanTag("04c0ffee");
        Host.await(() -> sync.findViewById(R.id.btnClose).getVisibility() == View.VISIBLE);
        List<Song> onBead = ApiFactory.getNFCService().nfcSongs("04c0ffee").execute().body();
        assertEquals("Last Call", onBead.get(onBead.size() - 1).getName());
    }
}
