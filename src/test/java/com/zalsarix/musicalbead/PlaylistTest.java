/*
 * Covers the My playlists tab end to end against the stub server: creating a playlist by name,
 * with an optional image sent through the cropper and a file picker, then adding, reordering and
 * removing songs, deleting, bead sync, editing and refusing a blank name. setUp opens MainActivity
 * after sign-in, waits for the three library songs in Realm and selects tab 1. The helpers build
 * on each other: typePlaylist fills the add dialog and createPlaylist waits for the Realm playlist
 * with a positive ID. openPlaylist taps the single row, and serverSongs reads a playlist's song
 * IDs back from the server. Results are checked on screen, in Realm and on the server.
 */
package com.zalsarix.musicalbead;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.zalsarix.musicalbead.controller.api.ApiFactory;
import com.zalsarix.musicalbead.model.dao.Playlist;
import com.zalsarix.musicalbead.model.dao.Song;
import com.zalsarix.musicalbead.model.dao.SongOrder;
import com.zalsarix.musicalbead.ui.library.playlists.LibraryPlaylistsActivity;
import com.zalsarix.musicalbead.ui.main.MainActivity;
import com.zalsarix.musicalbead.ui.mymusic.MyPlaylistsActivity;
import com.zalsarix.musicalbead.ui.mymusic.PlaylistSyncToBeadActivity;
import com.zalsarix.musicalbead.ui.store.PlaylistDetailActivity;
import com.zalsarix.musicalbead.ui.store.StoreAlbumDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import io.realm.Realm;
import stubserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user's playlists: create with a cropped image, add songs, open and change one, delete.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PlaylistTest {

    /**
     * Main screen shared by every helper; setUp builds a new one for each test.
     */
    private AppCompatActivity mMain;

    @Before
    public void setUp() throws Exception {
        Host.start();
        Host.signIn("demo@app.example", "demo-password");
        Host.bindMusicService();
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        Realm realm = Realm.getDefaultInstance();
        // Three library songs must be stored before any test, because the add-songs dialog later
        // expects three rows.
        Host.await(() -> realm.where(Song.class).equalTo("inLibrary", true).count() == 3);
        ((TabLayout) mMain.findViewById(R.id.tabs)).getTabAt(1).select();
        // Tab index 1 holds MyPlaylistsFragment, as MainScreenTest's tab order shows; this idle
        // await lets it attach before the tests look up its views.
        Host.await(() -> true);
    }

    /**
     * For dialogs shown by mMain: waits until a fragment with this tag is added, then returns that
     * dialog's content view.
     */
    private View dialog(String aTag) {
        Host.await(() -> mMain.getSupportFragmentManager().findFragmentByTag(aTag) != null);
        return ((DialogFragment) mMain.getSupportFragmentManager().findFragmentByTag(aTag)).getView();
    }

    /**
     * The user picks an image file in the system picker that the crop screen opens.
     */
    private void pickAndCropImage() throws Exception {
        // Tapping the image icon starts the cropper for a result. Its intent is taken from mMain
        // and run as CropImageActivity.
        Intent crop = shadowOf(mMain).getNextStartedActivityForResult().intent;
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // The cropper in turn asks the system picker for content with ACTION_GET_CONTENT.
        Intent picker = shadowOf(cropper).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A real 40x30 PNG is written to the cache directory, so the cropper gets an image it
            // can decode.
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returning the file's URI as the picker result finishes the cropper. Its result code and
        // intent are then fed back to mMain under the original crop request, which closes the
        // round trip.
        shadowOf(cropper).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(cropper.isFinishing());
        shadowOf(mMain).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /**
     * Creates a playlist in the empty My playlists tab as the user does.
     */
    private void typePlaylist(String aName, boolean aWithImage) throws Exception {
        Host.touch(mMain.findViewById(R.id.create));
        View dialog = dialog("Dialog.AddPlaylist");
        // The user takes a moment to type the name.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        ((EditText) dialog.findViewById(R.id.etName)).setText(aName);
        // The image path runs only when asked, so tests without an image skip the cropper
        // entirely.
        if (aWithImage) {
            Host.click(dialog.findViewById(R.id.imvIcon));
            pickAndCropImage();
        }
        Host.click(dialog.findViewById(R.id.btnOk));
    }

    /**
     * Waits for a Realm playlist with this name and an ID above 0, then queries it again to return
     * it. If two playlists share the name, findFirst returns one of them.
     */
    private Playlist createPlaylist(String aName, boolean aWithImage) throws Exception {
        typePlaylist(aName, aWithImage);
        Realm realm = Realm.getDefaultInstance();
        Host.await(() -> {
            Playlist playlist = realm.where(Playlist.class).equalTo("name", aName).findFirst();
            return playlist != null && playlist.getId() > 0;
        });
        return realm.where(Playlist.class).equalTo("name", aName).findFirst();
    }

    @Test
    public void createdPlaylistIsSavedOnTheServerWithItsUploadedImage() throws Exception {
        Playlist created = createPlaylist("Evening", true);

        // The server must hold exactly one playlist, with the Realm ID and an image path
        // containing "/media/uploads/".
        List<Playlist> onServer = ApiFactory.getPlaylistService().all().execute().body();
        assertEquals(1, onServer.size());
        assertEquals("Evening", onServer.get(0).getName());
        assertEquals(created.getId(), onServer.get(0).getId());
        assertTrue(onServer.get(0).getImage(), onServer.get(0).getImage().contains("/media/uploads/"));
        RecyclerView list = (RecyclerView) mMain.findViewById(R.id.list);
        Host.await(() -> list.getChildCount() == 1);
        assertEquals("Evening", ((TextView) list.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
    }

    /**
     * Opens the list's only playlist, as the user taps it.
     */
    private AppCompatActivity openPlaylist() {
        RecyclerView list = (RecyclerView) mMain.findViewById(R.id.list);
        Host.await(() -> list.getChildCount() == 1);
        Host.click(list.getChildAt(0));
        Intent open = shadowOf(mMain).getNextStartedActivity();
        assertEquals(PlaylistDetailActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(PlaylistDetailActivity.class, open).setup().get();
    }

    /**
     * Picks an item of the menu that the row's menu button opens.
     */
    private static void chooseFromRowMenu(View aRow, int aItem) {
        // Opens the row's menu, then calls the listener of the latest PopupMenu, the one this row
        // just opened, with the chosen item.
        Host.click(aRow.findViewById(R.id.ivMenu));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(aItem));
        Host.await(() -> true);
    }

    /**
     * Collects the song IDs of the server playlist with this ID, in server order. An unknown ID
     * gives an empty list.
     */
    private static List<Integer> serverSongs(int aPlaylist) throws Exception {
        List<Integer> ids = new java.util.ArrayList<>();
        for (Playlist playlist : ApiFactory.getPlaylistService().all().execute().body()) {
            if (playlist.getId() == aPlaylist) {
                for (Song song : playlist.getSongs()) {
                    ids.add(song.getId());
                }
            }
        }
        return ids;
    }

    @Test
    public void songsAreAddedReorderedAndRemovedAndThePlaylistDeleted() throws Exception {
        final int id = createPlaylist("Morning", false).getId();
        RecyclerView list = (RecyclerView) mMain.findViewById(R.id.list);
        Host.await(() -> list.getChildCount() == 1);

        chooseFromRowMenu(list.getChildAt(0), R.id.action_add);
        RecyclerView songs = (RecyclerView) dialog("Dialog.AddSongsToPlaylist").findViewById(R.id.list);
        Host.await(() -> songs.getChildCount() == 3);
        // Row 2 is checked before row 0, and the server then holds [2, 1], Quiet Street before
        // Blue Hour, matching that click order.
        for (int i : new int[]{2, 0}) {
            Host.click(songs.getChildAt(i).findViewById(R.id.cbCheck));
        }
        Host.click(dialog("Dialog.AddSongsToPlaylist").findViewById(R.id.btnOk));
        Host.await(() -> serverSongs(id).size() == 2);
        assertEquals("[2, 1]", serverSongs(id).toString());
        // The library's My playlists screen adds the songs anew, leaving one order row a song.
        AppCompatActivity mine = Robolectric.buildActivity(MyPlaylistsActivity.class).setup().get();
        RecyclerView own = (RecyclerView) mine.findViewById(R.id.list);
        Host.await(() -> own.getChildCount() == 1);
        chooseFromRowMenu(own.getChildAt(0), R.id.action_add);
        View add = ((DialogFragment) mine.getSupportFragmentManager().findFragmentByTag("Dialog.AddSongsToPlaylist")).getView();
        Host.await(() -> ((RecyclerView) add.findViewById(R.id.list)).getChildCount() == 3);
        Host.click(add.findViewById(R.id.btnOk));
        // Re-adding from MyPlaylistsActivity must not add rows: the playlist's ID still has
        // exactly two SongOrder rows with itemType 2.
        assertEquals(2, Realm.getDefaultInstance().where(SongOrder.class).equalTo("itemId", id)
                .equalTo("itemType", 2).count());

        AppCompatActivity detail = openPlaylist();
        RecyclerView rows = (RecyclerView) detail.findViewById(R.id.songs);
        Host.await(() -> rows.getChildCount() == 2);
        assertEquals("[Quiet Street, Blue Hour]", Host.titles(rows).toString());
        // The screen starts its songs; the user then taps the second one.
        TextView playing = (TextView) detail.findViewById(R.id.panelTitle);
        Host.await(() -> "Quiet Street".equals(playing.getText().toString()));
        Host.touch(rows.getChildAt(1).findViewById(R.id.tvTitle));
        // The tap changes the panel title at once, so this is asserted without a wait.
        assertEquals("Blue Hour", playing.getText().toString());

        // The user drags the first song below the second, as the screen's drag helper reports it.
        java.lang.reflect.Field field = com.zalsarix.musicalbead.ui.store.BaseDetailActivity.class.getDeclaredField("mIthCallback");
        field.setAccessible(true);
        ItemTouchHelper.Callback drag = (ItemTouchHelper.Callback) field.get(detail);
        RecyclerView.ViewHolder first = rows.getChildViewHolder(rows.getChildAt(0));
        // onMove puts the first row below the second and clearView ends the drag. The test then
        // waits for the server's order to become [1, 2].
        drag.onMove(rows, first, rows.getChildViewHolder(rows.getChildAt(1)));
        drag.clearView(rows, first);
        Host.await(() -> "[1, 2]".equals(serverSongs(id).toString()));

        // After the reorder row 0 is Blue Hour (ID 1), so removing it leaves [2] on the server.
        chooseFromRowMenu(rows.getChildAt(0), R.id.action_remove);
        Host.click(((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("deleteSongDialog"))
                .getView().findViewById(R.id.btnOk));
        Host.await(() -> serverSongs(id).size() == 1);
        assertEquals("[2]", serverSongs(id).toString());

        // Deleting from the row menu in mMain must empty the server's playlists and show the tab's
        // empty view.
        chooseFromRowMenu(list.getChildAt(0), R.id.action_delete);
        Host.click(dialog("Dialog.DeletePlaylist").findViewById(R.id.btnOk));
        Host.await(() -> ApiFactory.getPlaylistService().all().execute().body().isEmpty());
        Host.await(() -> mMain.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
    }

    @Test
    public void thePanelsMoreMenuAddsThePlayingSongToAPlaylistShownInItsScreenAndOnTheServer() throws Exception {
        final int id = createPlaylist("Road", false).getId();

        AppCompatActivity album = Robolectric.buildActivity(StoreAlbumDetailActivity.class,
                StoreAlbumDetailActivity.getStartIntent(RuntimeEnvironment.getApplication(), 1)).setup().get();
        RecyclerView songs = (RecyclerView) album.findViewById(R.id.songs);
        Host.await(() -> songs.getChildCount() == 3);
        // Row 2 of store album 1 is Last Call (ID 3), which the panel's More menu then adds, so
        // the server expects [3].
        Host.touch(songs.getChildAt(2).findViewById(R.id.tvTitle));
        Host.click(album.findViewById(R.id.more));
        PopupMenu more = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(more).getOnMenuItemClickListener().onMenuItemClick(more.getMenu().findItem(R.id.action_add));
        Host.await(() -> album.getSupportFragmentManager().findFragmentByTag("addToPlaylistDialog") != null);
        RecyclerView playlists = (RecyclerView) ((DialogFragment) album.getSupportFragmentManager()
                .findFragmentByTag("addToPlaylistDialog")).getView().findViewById(R.id.list);
        Host.await(() -> playlists.getChildCount() == 1);
        // The add-to-playlist dialog lists just the one playlist, Road, so tapping its only row
        // picks it.
        Host.click(playlists.getChildAt(0));
        Host.await(() -> "[3]".equals(serverSongs(id).toString()));

        RecyclerView rows = (RecyclerView) openPlaylist().findViewById(R.id.songs);
        Host.await(() -> rows.getChildCount() == 1);
        assertEquals("[Last Call]", Host.titles(rows).toString());
    }

    @Test
    public void anOpenedPlaylistIsListedInTheRecentTab() throws Exception {
        createPlaylist("Night drive", false);
        openPlaylist();

        ((TabLayout) mMain.findViewById(R.id.tabs)).getTabAt(0).select();
        // Tab 0 is selected before the library playlists menu entry is used; the recent list must
        // show only the playlist opened above.
        Host.await(() -> true);
        Activity playlists = Robolectric.buildActivity(LibraryPlaylistsActivity.class,
                Host.openFromMenu(mMain, R.id.action_library_playlists, LibraryPlaylistsActivity.class)).setup().get();
        RecyclerView recent = (RecyclerView) playlists.findViewById(R.id.list);
        Host.await(() -> recent.getChildCount() == 1);
        assertEquals("[Night drive]", Host.titles(recent).toString());
    }

    @Test
    public void aPlaylistIsSyncedToTheBeadHeldToThePhone() throws Exception {
        final int id = createPlaylist("Bead mix", false).getId();
        RecyclerView list = (RecyclerView) mMain.findViewById(R.id.list);
        Host.await(() -> list.getChildCount() == 1);
        chooseFromRowMenu(list.getChildAt(0), R.id.action_sync);
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        assertEquals(PlaylistSyncToBeadActivity.class.getName(), intent.getComponent().getClassName());
        Activity sync = Robolectric.buildActivity(PlaylistSyncToBeadActivity.class, intent).setup().get();

        Host.scanTag("04c0ffee");
        Host.await(() -> sync.findViewById(R.id.btnClose).getVisibility() == View.VISIBLE);
        assertEquals("Synced", ((TextView) sync.findViewById(R.id.tvCaption)).getText().toString());
        List<Playlist> onBead = ApiFactory.getNFCService().nfcPlaylist("04c0ffee").execute().body();
        assertEquals(id, onBead.get(0).getId());
    }

    @Test
    public void aPlaylistKeptOnThePhoneWhoseImageFailsToUploadEndsItsBeadSyncAsFailed() throws Exception {
        // Both the playlist API path and "/s3/" stop answering, so neither the playlist nor its
        // image reaches the server and the playlist exists only on the phone.
        LocalServer.losePath("/api/v1/playlists/");
        LocalServer.losePath("/s3/");
        typePlaylist("Offline mix", true);
        RecyclerView list = (RecyclerView) mMain.findViewById(R.id.list);
        Host.await(() -> list.getChildCount() == 1);
        chooseFromRowMenu(list.getChildAt(0), R.id.action_sync);
        Activity sync = Robolectric.buildActivity(PlaylistSyncToBeadActivity.class,
                shadowOf(mMain).getNextStartedActivity()).setup().get();

        Host.scanTag("04c0ffee");
        // The progress bar going GONE marks the end of the sync. Cancel is still visible, unlike
        // the successful syncs where Close appears.
        Host.await(() -> sync.findViewById(R.id.pbSyncing).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, sync.findViewById(R.id.btnCancel).getVisibility());
    }

    @Test
    public void editingAPlaylistKeepsOrRenamesItAndGivesTheServerItsNewImage() throws Exception {
        final int id = createPlaylist("Draft", false).getId();
        RecyclerView list = (RecyclerView) mMain.findViewById(R.id.list);
        Host.await(() -> list.getChildCount() == 1);
        chooseFromRowMenu(list.getChildAt(0), R.id.action_edit);
        View unchanged = dialog("Dialog.AddPlaylist");
        // Idles one second before pressing Ok, as typePlaylist does before typing.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Host.click(unchanged.findViewById(R.id.btnOk));
        // Ok with no change closes the dialog, and the test waits for the fragment to be removed
        // before checking the name.
        Host.await(() -> mMain.getSupportFragmentManager().findFragmentByTag("Dialog.AddPlaylist") == null);
        assertEquals("nothing changed keeps the name", "Draft",
                Realm.getDefaultInstance().where(Playlist.class).equalTo("id", id).findFirst().getName());

        chooseFromRowMenu(list.getChildAt(0), R.id.action_edit);
        View dialog = dialog("Dialog.AddPlaylist");
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // The edit dialog opens with the playlist's current name filled in.
        assertEquals("Draft", ((EditText) dialog.findViewById(R.id.etName)).getText().toString());
        ((EditText) dialog.findViewById(R.id.etName)).setText("Final");
        Host.click(dialog.findViewById(R.id.imvIcon));
        pickAndCropImage();
        Host.click(dialog.findViewById(R.id.btnOk));

        // Both the new name and an uploaded image path must reach the server.
        Host.await(() -> {
            Playlist onServer = ApiFactory.getPlaylistService().all().execute().body().get(0);
            return "Final".equals(onServer.getName()) && onServer.getImage().contains("/media/uploads/");
        });
        // The ID is unchanged, so editing updated the playlist rather than creating a new one.
        assertEquals(id, ApiFactory.getPlaylistService().all().execute().body().get(0).getId());
    }

    @Test
    public void aPlaylistWithoutANameIsRefused() throws Exception {
        Host.touch(mMain.findViewById(R.id.create));
        View dialog = dialog("Dialog.AddPlaylist");
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        ((EditText) dialog.findViewById(R.id.etName)).setText("   ");
        // A name of only spaces counts as empty.
        Host.click(dialog.findViewById(R.id.btnOk));

        // A blank name shows this toast, leaves the dialog open and sends nothing to the server.
        assertEquals("Enter a playlist name", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShown());
        assertTrue(ApiFactory.getPlaylistService().all().execute().body().isEmpty());
    }
}
