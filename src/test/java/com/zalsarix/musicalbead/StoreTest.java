/*
 * Robolectric tests of the store screens against LocalServer's catalogue. They cover the store
 * tab's home lists, the store message surviving recreation, retrying a failed load, the genre,
 * artist and album detail screens, and adding a free song to the library. They also cover
 * searching the list screens and paging an artist's songs. setUp starts Host, signs in the demo
 * account and binds the music service before each test. Rows are compared through Host.titles in
 * display order, so each list's order is part of what is checked. Some tests also read the default
 * Realm or call the song API directly, confirming that the app's writes reached local storage and
 * the server.
 */
package com.zalsarix.musicalbead;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalsarix.musicalbead.controller.api.ApiFactory;
import com.zalsarix.musicalbead.model.dao.Song;
import com.zalsarix.musicalbead.ui.main.MainActivity;
import com.zalsarix.musicalbead.ui.store.AlbumsActivity;
import com.zalsarix.musicalbead.ui.store.ArtistDetailActivity;
import com.zalsarix.musicalbead.ui.store.ArtistsActivity;
import com.zalsarix.musicalbead.ui.store.GenreDetailActivity;
import com.zalsarix.musicalbead.ui.store.GenresActivity;
import com.zalsarix.musicalbead.ui.store.StoreAlbumDetailActivity;
import com.zalsarix.musicalbead.ui.util.MessageDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;



import io.realm.Realm;
import stubserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The store against the local server's catalogue.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1200dp")
public class StoreTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
        Host.signIn("demo@app.example", "demo-password");
        Host.bindMusicService();
    }


    /**
     * Builds MainActivity and selects tab index 3, the store, returning the activity so the
     * store's views can be found in it.
     */
    private static AppCompatActivity openStoreTab() {
        AppCompatActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).select();
        Host.await(() -> true);
        return main;
    }

    @Test
    public void homeShowsTheNewestGenresAlbumsAndArtistsAndOpensThem() {
        AppCompatActivity main = openStoreTab();
        RecyclerView albums = (RecyclerView) main.findViewById(R.id.albums);
        // Home shows four albums; row 1 is Low Water, and clicking it must open
        // StoreAlbumDetailActivity with album extra 3, so the extra carries the album id rather
        // than the row position.
        Host.await(() -> albums.getChildCount() == 4);
        assertEquals("[Late Set, Low Water, Loud Hours, Night Lines]", Host.titles(albums).toString());
        assertEquals("[Folk, Rock, Jazz]", Host.titles((RecyclerView) main.findViewById(R.id.genres)).toString());
        assertEquals("[River Songs, Stone Road, Blue Quartet]", Host.titles((RecyclerView) main.findViewById(R.id.artists)).toString());

        Host.click(albums.getChildAt(1));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(StoreAlbumDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("album", 0));
    }

    @Test
    public void theStoresMessageStaysWhenTheScreenTurns() {
        // Selecting the store tab shows a MessageDialog tagged with its class name; recreate then
        // rebuilds the activity as a screen turn would, and the fragment found afterwards must
        // still hold dialog_store_message.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((TabLayout) controller.get().findViewById(R.id.tabs)).getTabAt(3).select();
        String tag = MessageDialog.class.getName();
        Host.await(() -> controller.get().getSupportFragmentManager().findFragmentByTag(tag) != null);
        controller.recreate();
        Host.await(() -> true);
        DialogFragment message = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag(tag);
        assertEquals(controller.get().getString(R.string.dialog_store_message),
                ((TextView) message.getView().findViewById(R.id.tvMessage)).getText().toString());
    }

    @Test
    public void aFailedLoadIsRetriedWhenAskedAgain() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored; setting null makes the app see no
        // connection.
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppCompatActivity main = openStoreTab();
        View noData = main.findViewById(R.id.llNoData);
        Host.await(() -> noData.getVisibility() == View.VISIBLE);
        // With no network, llNoData shows and tvMessage carries the load-failure text.
        assertEquals("Could not load the data", ((TextView) main.findViewById(R.id.tvMessage)).getText().toString());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // tvRefresh retries; four album rows with llNoData gone show that the retry used the
        // restored network.
        Host.click(main.findViewById(R.id.tvRefresh));
        RecyclerView albums = (RecyclerView) main.findViewById(R.id.albums);
        Host.await(() -> albums.getChildCount() == 4);
        assertEquals(View.GONE, noData.getVisibility());
    }

    @Test
    public void genreDetailListsTheGenresArtistsAndAlbums() {
        // The genre is passed by name in the "genre" extra; Jazz has two albums and two artists,
        // checked here in alphabetical order.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GenreDetailActivity.class).putExtra("genre", "Jazz");
        Activity genre = Robolectric.buildActivity(GenreDetailActivity.class, intent).setup().get();
        RecyclerView albums = (RecyclerView) genre.findViewById(R.id.rvAlbums);
        RecyclerView artists = (RecyclerView) genre.findViewById(R.id.rvArtists);
        Host.await(() -> albums.getChildCount() == 2 && artists.getChildCount() == 2);
        assertEquals("[Late Set, Night Lines]", Host.titles(albums).toString());
        assertEquals("[Blue Quartet, River Songs]", Host.titles(artists).toString());
    }

    @Test
    public void artistDetailListsTheArtistsSongs() {
        // Artist 2 is Stone Road, whose two songs are Engine and Highway.
        Activity artist = Robolectric.buildActivity(ArtistDetailActivity.class,
                ArtistDetailActivity.getStartIntent(RuntimeEnvironment.getApplication(), 2)).setup().get();
        RecyclerView songs = (RecyclerView) artist.findViewById(R.id.songs);
        Host.await(() -> songs.getChildCount() == 2);
        assertEquals("[Engine, Highway]", Host.titles(songs).toString());
        assertEquals("Stone Road", ((TextView) artist.findViewById(R.id.tvBigName)).getText().toString());
    }

    @Test
    public void albumDetailSavesTheOwnedSongsAndSharesTheAlbumLink() {
        Activity album = Robolectric.buildActivity(StoreAlbumDetailActivity.class,
                StoreAlbumDetailActivity.getStartIntent(RuntimeEnvironment.getApplication(), 1)).setup().get();
        RecyclerView songs = (RecyclerView) album.findViewById(R.id.songs);
        Host.await(() -> songs.getChildCount() == 3);
        // Merely opening album 1 must have stored its owned song, id 2, in Realm together with its
        // artist.
        Song owned = Realm.getDefaultInstance().where(Song.class).equalTo("id", 2).findFirst();
        assertEquals("Quiet Street", owned.getName());
        assertEquals("Blue Quartet", owned.getArtist().getName());

        Host.click(album.findViewById(R.id.btnShare));
        Intent chooser = shadowOf(album).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text must end with ALBUM_SHARE_LINK followed by the album id, here 1.
        assertTrue(send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
                .endsWith(BuildConfig.ALBUM_SHARE_LINK + "1"));
    }

    /**
     * Opens the store's Late Set album and returns the Add button of its free song Encore.
     */
    private static View encoresAddButton() {
        Activity album = Robolectric.buildActivity(StoreAlbumDetailActivity.class,
                StoreAlbumDetailActivity.getStartIntent(RuntimeEnvironment.getApplication(), 4)).setup().get();
        RecyclerView songs = (RecyclerView) album.findViewById(R.id.songs);
        Host.await(() -> songs.getChildCount() == 2);
        assertEquals("[Last Call, Encore]", Host.titles(songs).toString());
        // Row 1 is the free song Encore, stored as song id 8; btnAddPlay is its Add control.
        return songs.getChildAt(1).findViewById(R.id.btnAddPlay);
    }

    @Test
    public void aFreeSongIsAddedToTheLibraryByItsAddButton() throws Exception {
        Host.touch(encoresAddButton());
        Host.await(() -> {
            Song song = Realm.getDefaultInstance().where(Song.class).equalTo("id", 8).findFirst();
            return song != null && song.isInLibrary();
        });
        // Scans the server's library as well, so an add that reached only Realm would fail the
        // test.
        boolean onServer = false;
        for (Song song : ApiFactory.getSongService().getLibrarySongs().execute().body()) {
            onServer |= song.getId() == 8;
        }
        assertTrue(onServer);
    }

    @Test
    public void aSongThatTheServerRefusesStaysOutOfTheLibrary() {
        View add = encoresAddButton();
        // The button is fetched first so the album loads normally; only then is the library
        // endpoint removed, making the add request fail and llNoData appear.
        LocalServer.losePath("/api/v1/library/songs/");
        Host.touch(add);
        Host.await(() -> add.getRootView().findViewById(R.id.llNoData).getVisibility() == View.VISIBLE);
        Song song = Realm.getDefaultInstance().where(Song.class).equalTo("id", 8).findFirst();
        // Song 8 may be missing from Realm or present but outside the library; either passes.
        assertTrue(song == null || !song.isInLibrary());
    }

    @Test
    public void theAlbumsListFindsAlbumsByNameAndOpensOne() {
        AppCompatActivity albums = Robolectric.buildActivity(AlbumsActivity.class,
                AlbumsActivity.getStartIntent(RuntimeEnvironment.getApplication())).setup().get();
        RecyclerView list = (RecyclerView) albums.findViewById(R.id.list);
        Host.await(() -> list.getChildCount() == 4);
        // This screen's unfiltered order differs from the store home's album row.
        assertEquals("[Loud Hours, Late Set, Night Lines, Low Water]", Host.titles(list).toString());

        Toolbar toolbar = (Toolbar) albums.findViewById(R.id.toolbar);
        Host.await(() -> toolbar.getMenu().findItem(R.id.action_view_search) != null);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_view_search).getActionView();
        // The user corrects the search before its answer comes.
        search.setQuery("night", true);
        // Only the later query may decide the list: one row, Late Set, whose click must carry
        // album id 4.
        search.setQuery("late", true);
        Host.await(() -> list.getChildCount() == 1);
        Host.click(list.getChildAt(0));
        assertEquals(4, shadowOf(albums).getNextStartedActivity().getIntExtra("album", 0));
    }

    @Test
    public void theGenresAndArtistsListsShowTheAnswerToACorrectedSearch() {
        // Each row holds a first query, its correction and the expected titles, paired by index
        // with screens.
        String[][] searches = {{"rock", "jazz", "[Jazz]"}, {"stone", "river", "[River Songs]"}};
        Class<?>[] screens = {GenresActivity.class, ArtistsActivity.class};
        for (int i = 0; i < screens.length; i++) {
            @SuppressWarnings("unchecked")
            Class<AppCompatActivity> type = (Class<AppCompatActivity>) screens[i];
            AppCompatActivity screen = Robolectric.buildActivity(type,
                    new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
            RecyclerView list = (RecyclerView) screen.findViewById(R.id.list);
            Host.await(() -> list.getChildCount() == 3);
            SearchView search = (SearchView) ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu()
                    .findItem(R.id.action_view_search).getActionView();
            search.setQuery(searches[i][0], true);
            search.setQuery(searches[i][1], true);
            Host.await(() -> list.getChildCount() == 1);
            assertEquals(searches[i][2], Host.titles(list).toString());
        }
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void anArtistsSongsLoadTheNextPageWhenScrolledToTheEnd() {
        // The small qualifiers make the song list overflow the screen; artist 3's first page holds
        // 15 songs, and scrolling to the end must fetch one more, bringing the count to 16.
        Activity artist = Robolectric.buildActivity(ArtistDetailActivity.class,
                ArtistDetailActivity.getStartIntent(RuntimeEnvironment.getApplication(), 3)).setup().get();
        RecyclerView songs = (RecyclerView) artist.findViewById(R.id.songs);
        Host.await(() -> songs.getAdapter() != null && songs.getAdapter().getItemCount() == 15);

        NestedScrollView content = (NestedScrollView) artist.findViewById(R.id.nsvContent);
        // Child height minus viewport height is the lowest scroll position; for example, a
        // 2000-high child in a 400-high view scrolls to 1600.
        content.scrollTo(0, content.getChildAt(0).getMeasuredHeight() - content.getMeasuredHeight());
        Host.await(() -> songs.getAdapter().getItemCount() == 16);
    }
}
