/*
 * Builds a library screen from local Realm data: the logged-in user's beads (NFC records), the
 * beads activated in the last seven days, songs flagged as having no album, albums the user owns,
 * and artists. Each list goes into its own RecyclerView, and the section holding it is hidden when
 * the list is empty. On every resume the fragment fetches the user's library albums from the API
 * and writes them to Realm in one transaction, then fetches the library songs the same way; each
 * callback rebuilds the sections. Local broadcasts, registered in onStart and removed in onStop,
 * trigger reloads and refresh the download menu item. That item stays visible until preferences
 * report library, playlist and shared songs all downloaded.
 */
package com.zalsarix.musicalbead.ui.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalsarix.musicalbead.Const;
import com.zalsarix.musicalbead.MBApplication;
import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.controller.api.ApiFactory;
import com.zalsarix.musicalbead.controller.bead.MyPlaylistLoaderService;
import com.zalsarix.musicalbead.controller.bead.NFCMusicDownloadService;
import com.zalsarix.musicalbead.controller.util.DownloadHelper;
import com.zalsarix.musicalbead.controller.util.MBLog;
import com.zalsarix.musicalbead.model.RealmWrapper;
import com.zalsarix.musicalbead.model.dao.Album;
import com.zalsarix.musicalbead.model.dao.Artist;
import com.zalsarix.musicalbead.model.dao.NFC;
import com.zalsarix.musicalbead.model.dao.Song;
import com.zalsarix.musicalbead.model.dao.SongOrder;
import com.zalsarix.musicalbead.model.dao.User;
import com.zalsarix.musicalbead.ui.BaseFragment;
import com.zalsarix.musicalbead.ui.adapter.RealmWrapperAdapter;
import com.zalsarix.musicalbead.ui.adapter.WrapperClickListener;
import com.zalsarix.musicalbead.ui.beads.MixDetailActivity;
import com.zalsarix.musicalbead.ui.library.beads.BeadsActivity;
import com.zalsarix.musicalbead.ui.library.playlists.LibraryPlaylistsActivity;
import com.zalsarix.musicalbead.ui.library.songs.LibrarySongsActivity;
import com.zalsarix.musicalbead.ui.main.MainActivity;
import com.zalsarix.musicalbead.ui.mymusic.DownloadMusicActivity;
import com.zalsarix.musicalbead.ui.mymusic.MyArtistsActivity;
import com.zalsarix.musicalbead.ui.mymusic.MyPlaylistsActivity;
import com.zalsarix.musicalbead.ui.mymusic.SharedWithMeSongsFragment;
import com.zalsarix.musicalbead.ui.newbeads.NewBeadsActivity;
import com.zalsarix.musicalbead.ui.store.AlbumDetailActivity;
import com.zalsarix.musicalbead.ui.util.BeadUtil;
import com.zalsarix.musicalbead.ui.util.Extras;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LibraryFragment extends BaseFragment {
    public static final String TAG = "LibraryFragment";
    /**
     * Local broadcast action that mReceiver listens for; on it the fragment refreshes the download
     * menu item and rebuilds every section.
     */
    public static final String ACTION_UPDATE = TAG + ".action_update";

    /**
     * Section keys used only by setGroupVisibility to pick a container layout; their values only
     * need to be distinct.
     */
    private static final int RECENT_BEADS_SECTION_IDX = 1;
    private static final int BEADS_SECTION_IDX = 2;
    private static final int SONGS_SECTION_IDX = 3;
    private static final int ALBUMS_SECTION_IDX = 4;
    private static final int ARTISTS_SECTION_IDX = 5;

    /**
     * Shown when the user has no beads, no owned albums and no album-less songs; hidden otherwise.
     */
    @BindView(R.id.llEmptyView)
    LinearLayout mLlEmptyView;
    @BindView(R.id.beads)
    RecyclerView mBeadsView;
    @BindView(R.id.albums)
    RecyclerView mAlbumsView;
    @BindView(R.id.artists)
    RecyclerView mArtistsView;
    @BindView(R.id.songs)
    RecyclerView mSongsView;
    @BindView(R.id.recentBeads)
    RecyclerView mRecentBeadsView;

    @BindView(R.id.llRecentBeads)
    LinearLayout mLlRecentBeads;
    @BindView(R.id.llBeads)
    LinearLayout mLlBeads;
    @BindView(R.id.llSongs)
    LinearLayout mLlSongs;
    @BindView(R.id.llAlbums)
    LinearLayout mLlAlbums;
    @BindView(R.id.llArtists)
    LinearLayout mLlArtists;
    /**
     * Bead count seen by the previous reloadMyMusic run. It starts at -1, so the first run can
     * never look like a drop and never sends the reload broadcast.
     */
    private int mBeadsCount = -1;

    /**
     * Null until onCreateOptionsMenu runs, so checkShowingDownloadMenu does nothing before the
     * menu exists.
     */
    MenuItem mMenuDownloadItem;

    /**
     * Opens the mix detail screen for a tapped bead, passing its uid, name and image taken from
     * the wrapper built in reloadMyMusic.
     */
    private WrapperClickListener mBeadListener = new WrapperClickListener() {

        @Override
        public void onClick(RealmWrapper aRealmWrapper) {
            Intent i = new Intent(getContext(), MixDetailActivity.class);
            i.putExtra(Extras.NFC_EXTRA, aRealmWrapper.getUid());
            i.putExtra(Extras.TITLE_EXTRA, aRealmWrapper.getName());
            i.putExtra(Extras.NFC_IMAGE, aRealmWrapper.getImage());
            startActivity(i);
        }
    };

    private WrapperClickListener mSongListener = new WrapperClickListener() {

        @Override
        public void onClick(RealmWrapper aRealmWrapper) {
            // Looks up the tapped song by the id the wrapper carries.
            Realm realm = Realm.getDefaultInstance();
            Song realmSong = realm.where(Song.class).equalTo("id", aRealmWrapper.getId())
                    .findFirst();
            // A song is handed to setPlaylist only when it has a non-empty local path; songs
            // without one ignore the tap.
            if (!TextUtils.isEmpty(realmSong.getLocalPath())) {
                setPlaylist(aRealmWrapper.getId());
            }
        }
    };

    private WrapperClickListener mAlbumListener = new WrapperClickListener() {
        @Override
        public void onClick(RealmWrapper aRealmWrapper) {
            // Albums are opened by id; the wrappers come from the owned-album list in
            // reloadMyMusic.
            Intent i = new Intent(getActivity(), AlbumDetailActivity.class);
            i.putExtra(Extras.ALBUM_EXTRA, aRealmWrapper.getId());
            startActivity(i);
        }
    };

    private WrapperClickListener mArtistListener = new WrapperClickListener() {
        @Override
        public void onClick(RealmWrapper aRealmWrapper) {
            // Artists are opened by id, taken from wrappers built from the artists of songs and
            // owned albums.
            Intent i = new Intent(getActivity(), MyArtistsActivity.class);
            i.putExtra(Extras.ARTIST_EXTRA, aRealmWrapper.getId());
            startActivity(i);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment's onCreateOptionsMenu would not be called, and
        // mMenuDownloadItem would stay null.
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_library, container, false);

        // Binding must come before the layout managers are set, because the RecyclerView fields
        // are only assigned here.
        ButterKnife.bind(this, rootView);
        mRecentBeadsView.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL,
                false));

        mBeadsView.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL,
                false));
        // Songs scroll vertically; every other section is a horizontal card row.
        mSongsView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAlbumsView.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL,
                false));
        mArtistsView.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL,
                false));

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each of the four receivers registered here is unregistered in onStop, so broadcasts only
        // reach the fragment between onStart and onStop.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver,
                new IntentFilter(ACTION_UPDATE));

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mPlaylistSyncReceiver,
                new IntentFilter(MyPlaylistLoaderService.ACTION_LOAD_MY_PLAYLIST_DONE));

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mSharedSongsLoadingDone,
                new IntentFilter(SharedWithMeSongsFragment.ACTION_SHARED_SONGS_LOADING_DONE));

        // One receiver covers three download actions. Its handler acts on two of them; the
        // files-done action is only logged.
        IntentFilter ifLibrary = new IntentFilter(NFCMusicDownloadService.ACTION_DOWNLOAD_SONG_FILES_DONE);
        ifLibrary.addAction(NFCMusicDownloadService.ACTION_DOWNLOAD_SONG_DONE);
        ifLibrary.addAction(NFCMusicDownloadService.ACTION_DOWNLOAD_LIST_SONG_DONE);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBeadLoadingReceiver,
                ifLibrary);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Updates the menu item first, then starts the album request. Its callback chains into the
        // song request, so one resume runs both fetches in that order.
        checkShowingDownloadMenu();
        getAlbumsFromLibrary();
    }

    /**
     * Rebuilds all five sections from Realm for the logged-in user and sets each container's
     * visibility from its list. When showProgress is true it also hides the progress indicator at
     * the end.
     */
    private void reloadMyMusic(boolean showProgress) {
        // Returns without touching the views while the fragment is not visible, so reloads
        // triggered by broadcasts or network callbacks are dropped then.
        if (!isVisible()) {
            return;
        }
        User loggedUser = MBApplication.with().getPreferences().getLoggedUser();
        if (loggedUser == null) {
            return;
        }
        int loggedUserId = loggedUser.getId();

        // The user's beads are those whose owner equals the logged-in user id. Sorting by
        // activation time here is later replaced by the name sort of each list.
        RealmResults<NFC> nfcs = getRealm().where(NFC.class).equalTo("owner",
                loggedUserId)
                .findAllSorted("activationTime", Sort.DESCENDING);

        List<RealmWrapper> beadRecentItems = new ArrayList<>();
        if (!nfcs.isEmpty()) {
            // The cutoff is now minus seven calendar days; for example, at noon on the 10th, beads
            // activated after noon on the 3rd count as recent. Beads with no activation time are
            // never recent.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, -7);
            Date minDate = calendar.getTime();
            for (NFC beadItem : nfcs) {
                if (beadItem.getActivationTime() != null && beadItem.getActivationTime().after(
                        minDate)) {
                    beadRecentItems.add(new RealmWrapper(beadItem.getUid(),
                            beadItem.getImage(), beadItem.getName()));
                }
            }
            // Hiding the empty view here is not final; the combined check further down decides it
            // again.
            mLlEmptyView.setVisibility(View.GONE);
        } else {
            // Hides every section when the user has no beads. Each section's visibility is then
            // set again below from its own list.
            setGroupVisibility(RECENT_BEADS_SECTION_IDX, View.GONE);
            setGroupVisibility(BEADS_SECTION_IDX, View.GONE);
            setGroupVisibility(SONGS_SECTION_IDX, View.GONE);
            setGroupVisibility(ALBUMS_SECTION_IDX, View.GONE);
            setGroupVisibility(ARTISTS_SECTION_IDX, View.GONE);
            mLlEmptyView.setVisibility(View.VISIBLE);
        }

        // Recent beads are shown in case-insensitive name order, not by activation time.
        Collections.sort(beadRecentItems, new Comparator<RealmWrapper>() {
            @Override
            public int compare(RealmWrapper first, RealmWrapper second) {
                return first.getName().compareToIgnoreCase(second.getName());
            }
        });
        mRecentBeadsView.setAdapter(
                new RealmWrapperAdapter(beadRecentItems, R.layout.layout_card, mBeadListener,
                        getResources().getDimensionPixelSize(R.dimen.store_list_padding_left),
                        true));
        // The recent row appears only when at least one bead was activated within the cutoff.
        setGroupVisibility(RECENT_BEADS_SECTION_IDX, beadRecentItems.isEmpty() ? View.GONE : View.VISIBLE);

        List<RealmWrapper> beadItems = new ArrayList<>();
        for (int i = 0; i < nfcs.size(); i++) {
            NFC beadItem = nfcs.get(i);
            beadItems.add(new RealmWrapper(beadItem.getUid(), beadItem.getImage(), beadItem.getName()));
        }
        // A smaller bead count than on the previous run (for example 5 then 4) asks MainActivity,
        // by local broadcast, to reload the music. The count is stored right after, so each drop
        // sends the broadcast once.
        if (mBeadsCount > nfcs.size()) {
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(MainActivity.ACTION_RELOAD_MUSIC));
        }
        mBeadsCount = nfcs.size();
        Collections.sort(beadItems, new Comparator<RealmWrapper>() {
            @Override
            public int compare(RealmWrapper first, RealmWrapper second) {
                return first.getName().compareToIgnoreCase(second.getName());
            }
        });
        mBeadsView.setAdapter(
                new RealmWrapperAdapter(beadItems, R.layout.layout_card, mBeadListener,
                        getResources().getDimensionPixelSize(R.dimen.store_list_padding_left), true));
        setGroupVisibility(BEADS_SECTION_IDX, beadItems.isEmpty() ? View.GONE : View.VISIBLE);

        Map<Integer, Song> beadSongs = new HashMap<>();
        for (NFC nfc : nfcs) {
            RealmList<Song> songs = nfc.getSongs();
            for (Song song : songs) {
                beadSongs.put(song.getId(), song);
            }
        }

        Map<Integer, RealmWrapper> artistMap = new HashMap<>();
        List<Song> beadSongList = new ArrayList<>(beadSongs.values());
        List<RealmWrapper> songItems = new ArrayList<>();

        // The Songs section lists only songs flagged songWithoutAlbum, across all of Realm and not
        // filtered by owner. The album sync clears this flag for songs that belong to a library
        // album.
        RealmResults<Song> songs = getRealm().where(Song.class).equalTo("songWithoutAlbum",
                true).findAll();
        if (songs != null && !songs.isEmpty()) {
            MBLog.e(TAG, "Song without album: " + songs.size());
            for (int i = 0; i < songs.size(); i++) {
                Song song = songs.get(i);
                String localPath = song.getImageUrl();
                RealmWrapper wrapper;
                // The subtitle is the artist name when there is an artist. Otherwise it is the
                // name of the first linked album, and with neither the row has no subtitle.
                if (song.getArtist() == null) {
                    if (song.getAlbums() != null && !song.getAlbums().isEmpty()) {
                        Album album =
                                song.getAlbums().get(0);
                        wrapper = new RealmWrapper(song.getId(), localPath, song.getName());
                        wrapper.setSubtitle(album.getName());
                    } else {
                        wrapper = new RealmWrapper(song.getId(), localPath, song.getName());
                    }
                } else {
                    wrapper = new RealmWrapper(song.getId(), localPath, song.getName());
                    wrapper.setSubtitle(song.getArtist().getName());
                    // Only songs that are also in the library add their artist to the artist map
                    // here; keys are artist ids, so a repeated artist keeps the wrapper put last.
                    if (song.isInLibrary()) {
                        artistMap.put(song.getArtist().getId(), new RealmWrapper(song.getArtist().getId(),
                                song.getArtist().getImage(), song.getArtist().getName()));
                    }
                }
                songItems.add(wrapper);
            }
        }

        mSongsView.setAdapter(new RealmWrapperAdapter(songItems, R.layout.item_song, mSongListener));
        setGroupVisibility(SONGS_SECTION_IDX, songItems.isEmpty() ? View.GONE : View.VISIBLE);

        RealmResults<Album> albums =
                getRealm().where(Album.class)
                        .findAll(); // Get the data, don't sort it
        List<Album> ownedAlbums = new ArrayList<>();
        for (int i = 0; i < albums.size(); i++) {
            Album album = albums.get(i);
            // Ownership is checked with BeadUtil.isOwner against the user id as a string, the same
            // form the album sync stores with setOwnerIds.
            if (BeadUtil.isOwner(album, String.valueOf(loggedUserId))) {
                ownedAlbums.add(album);
            }
        }

        List<RealmWrapper> albumsItem = new ArrayList<>();
        for (int i = 0; i < ownedAlbums.size(); i++) {
            Album ownedAlbum = ownedAlbums.get(i);
            if (ownedAlbum.getArtist() != null) {
                // The artist of every owned album goes into the artist map, keyed by artist id, so
                // an artist already added from a song is replaced and not duplicated.
                artistMap.put(ownedAlbum.getArtist().getId(), new RealmWrapper(ownedAlbum.getArtist().getId(),
                        ownedAlbum.getArtist().getImage(), ownedAlbum.getArtist().getName()));
            }
            albumsItem.add(new RealmWrapper(ownedAlbum.getId(), ownedAlbum.getImage(), ownedAlbum.getName()));
        }
        Collections.sort(albumsItem, new Comparator<RealmWrapper>() {
            @Override
            public int compare(RealmWrapper first, RealmWrapper second) {
                return first.getName().compareToIgnoreCase(second.getName());
            }
        });
        mAlbumsView.setAdapter(new RealmWrapperAdapter(albumsItem, R.layout.layout_card,
                mAlbumListener, getResources().getDimensionPixelSize(
                R.dimen.store_list_padding_left), true));
        setGroupVisibility(ALBUMS_SECTION_IDX, albumsItem.isEmpty() ? View.GONE : View.VISIBLE);

        // The empty view's final state: shown only when beads, owned albums and album-less songs
        // are all empty. This overrides the earlier setting.
        if (nfcs.isEmpty() && albumsItem.isEmpty() && songItems.isEmpty()) {
            mLlEmptyView.setVisibility(View.VISIBLE);
        } else {
            mLlEmptyView.setVisibility(View.GONE);
        }

        // The artist list starts with the map's values, in HashMap order and without subtitles.
        // Artists of library songs not already in the map are then appended, each with its name as
        // subtitle.
        List<RealmWrapper> artistsItem = new ArrayList<>(artistMap.values());
        RealmResults<Song> realmSongs = getRealm().where(Song.class).equalTo("inLibrary", true)
                .findAll();
        if (realmSongs != null && !realmSongs.isEmpty()) {
            for (int i = 0; i < realmSongs.size(); i++) {
                Song song = realmSongs.get(i);
                Artist artist = song.getArtist();
                if (artist != null) {
                    int artistId = artist.getId();
                    String imgUrl = artist.getImage();
                    String artistName = artist.getName();
                    // The containsKey check keeps each artist id to one card, even when several
                    // library songs share an artist.
                    if (!artistMap.containsKey(artistId)) {
                        artistMap.put(artistId, new RealmWrapper(artistId, imgUrl, artistName));
                        RealmWrapper artistWrapper = new RealmWrapper(artistId, imgUrl,
                                artistName);
                        artistWrapper.setSubtitle(artistName);
                        artistsItem.add(artistWrapper);
                    }
                }
            }
        }

        mArtistsView.setAdapter(
                new RealmWrapperAdapter(artistsItem, R.layout.layout_card, mArtistListener,
                        getResources().getDimensionPixelSize(R.dimen.store_list_padding_left),
                        true));
        setGroupVisibility(ARTISTS_SECTION_IDX, artistsItem.isEmpty() ? View.GONE : View.VISIBLE);

        // Every call in this class passes false, so the callers hide the progress indicator
        // themselves.
        if (showProgress) {
            hideProgress();
        }
    }

    /**
     * Lighter reload used after a single song download: it rebuilds only the Songs and Artists
     * sections, with the same queries as reloadMyMusic.
     */
    private void reloadSongs() {
        // Unlike reloadMyMusic, this checks isAdded rather than isVisible, so it also runs while
        // the fragment is attached but hidden.
        if (!isAdded()) {
            return;
        }

        User loggedUser = MBApplication.with().getPreferences().getLoggedUser();
        if (loggedUser == null) {
            return;
        }
        int loggedUserId = loggedUser.getId();

        RealmResults<NFC> nfcs = getRealm().where(NFC.class).equalTo("owner",
                loggedUserId)
                .findAllSorted("activationTime", Sort.DESCENDING);
        Map<Integer, Song> beadSongs = new HashMap<>();
        for (NFC nfc : nfcs) {
            RealmList<Song> songs = nfc.getSongs();
            for (Song song : songs) {
                beadSongs.put(song.getId(), song);
            }
        }

        Map<Integer, RealmWrapper> artistMap = new HashMap<>();
        List<Song> beadSongList = new ArrayList<>(beadSongs.values());
        List<RealmWrapper> songItems = new ArrayList<>();

        RealmResults<Song> songs = getRealm().where(Song.class).equalTo("songWithoutAlbum",
                true).findAll();

        if (songs != null && !songs.isEmpty()) {
            MBLog.e(TAG, "Song in library: " + songs.size());
            for (int i = 0; i < songs.size(); i++) {
                Song song = songs.get(i);
                String localPath = song.getImageUrl();
                RealmWrapper wrapper;
                if (song.getArtist() == null) {
                    if (song.getAlbums() != null && !song.getAlbums().isEmpty()) {
                        Album album =
                                song.getAlbums().get(0);
                        wrapper = new RealmWrapper(song.getId(), localPath, song.getName());
                        wrapper.setSubtitle(album.getName());
                    } else {
                        wrapper = new RealmWrapper(song.getId(), localPath, song.getName());
                    }
                } else {
                    wrapper = new RealmWrapper(song.getId(), localPath, song.getName());
                    wrapper.setSubtitle(song.getArtist().getName());
                    // Here every album-less song with an artist adds that artist, whether or not
                    // the song is in the library.
                    artistMap.put(song.getArtist().getId(), new RealmWrapper(song.getArtist().getId(),
                            song.getArtist().getImage(), song.getArtist().getName()));
                }
                songItems.add(wrapper);
            }
        }

        mSongsView.setAdapter(new RealmWrapperAdapter(songItems, R.layout.item_song, mSongListener));
        setGroupVisibility(SONGS_SECTION_IDX, songItems.isEmpty() ? View.GONE : View.VISIBLE);

        List<RealmWrapper> artistsItem = new ArrayList<>(artistMap.values());
        RealmResults<Song> realmSongs = getRealm().where(Song.class).equalTo("inLibrary", true)
                .findAll();
        if (realmSongs != null && !realmSongs.isEmpty()) {
            MBLog.e(TAG, "Song In Library: " + realmSongs.size());
            for (int i = 0; i < realmSongs.size(); i++) {
                Song song = realmSongs.get(i);
                Artist artist = song.getArtist();
                if (artist != null) {
                    int artistId = artist.getId();
                    String imgUrl = artist.getImage();
                    String artistName = artist.getName();
                    if (!artistMap.containsKey(artistId)) {
                        artistMap.put(artistId, new RealmWrapper(artistId, imgUrl, artistName));
                        RealmWrapper artistWrapper = new RealmWrapper(artistId, imgUrl,
                                artistName);
                        artistWrapper.setSubtitle(artistName);
                        artistsItem.add(artistWrapper);
                    }
                }
            }
        }

        // Checked again before touching the view, since getResources needs the fragment to still
        // be attached.
        if (isAdded()) {
            mArtistsView.setAdapter(
                    new RealmWrapperAdapter(artistsItem, R.layout.layout_card, mArtistListener,
                            getResources().getDimensionPixelSize(R.dimen.store_list_padding_left),
                            true));
            setGroupVisibility(ARTISTS_SECTION_IDX,
                    artistsItem.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Must mirror onStart: all four receivers are removed here, and they are registered again
        // on the next start.
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(mReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBeadLoadingReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mPlaylistSyncReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSharedSongsLoadingDone);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.library_music, menu);
        mMenuDownloadItem = menu.findItem(R.id.action_view_download);
        // Runs once the item exists, so the menu first appears already matching the stored
        // download flags.
        checkShowingDownloadMenu();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The search item is consumed without any action.
            case R.id.action_view_search:
                return true;
            // This case breaks instead of returning, so after starting the download screen the
            // method returns the superclass result.
            case R.id.action_view_download:
                Intent downloadIntent = new Intent(getActivity(), DownloadMusicActivity.class);
                startActivity(downloadIntent);
                break;
            case R.id.action_my_playlist:
                Intent intent = new Intent(getActivity(), MyPlaylistsActivity.class);
                startActivity(intent);
                return true;
            case R.id.action_beads:
                startActivity(new Intent(getActivity(), BeadsActivity.class));
                return true;
            case R.id.action_new_beads:
                startActivity(new Intent(getActivity(), NewBeadsActivity.class));
                return true;
            case R.id.action_library_songs:
                startActivity(new Intent(getActivity(), LibrarySongsActivity.class));
                return true;
            case R.id.action_library_playlists:
                startActivity(new Intent(getActivity(), LibraryPlaylistsActivity.class));
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Refreshes the menu item and rebuilds all sections whenever ACTION_UPDATE is broadcast.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_UPDATE.equals(action)) {
                MBLog.i(Const.TAG_RECEIVER, TAG + ": " + ACTION_UPDATE);
                checkShowingDownloadMenu();
                reloadMyMusic(false);
            }
        }
    };

    private BroadcastReceiver mBeadLoadingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            MBLog.i(Const.TAG_RECEIVER, TAG + ": " + action);
            // Matched case-insensitively. A finished song-list download always refreshes the menu,
            // but rebuilds the sections only when the sync-library extra is true; it defaults to
            // false.
            if (NFCMusicDownloadService.ACTION_DOWNLOAD_LIST_SONG_DONE.equalsIgnoreCase(action)) {
                checkShowingDownloadMenu();
                boolean isFromLibrary = intent.getBooleanExtra(NFCMusicDownloadService.EXTRA_SYNC_LIBRARY,
                        false);
                if (isFromLibrary) {
                    reloadMyMusic(false);
                }
            }
            // A single finished song download refreshes the menu and rebuilds only the Songs and
            // Artists sections.
            if (NFCMusicDownloadService.ACTION_DOWNLOAD_SONG_DONE.equalsIgnoreCase(action)) {
                checkShowingDownloadMenu();
                reloadSongs();
            }

        }
    };

    /**
     * A finished playlist load only updates the download menu item; the sections are left as they
     * are.
     */
    private BroadcastReceiver mPlaylistSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (MyPlaylistLoaderService.ACTION_LOAD_MY_PLAYLIST_DONE.equals(action)) {
                checkShowingDownloadMenu();
            }
        }
    };

    /**
     * A finished shared-songs load likewise only updates the download menu item.
     */
    private BroadcastReceiver mSharedSongsLoadingDone = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (SharedWithMeSongsFragment.ACTION_SHARED_SONGS_LOADING_DONE.equals(action)) {
                checkShowingDownloadMenu();
            }
        }
    };

    /**
     * Maps a section key to its container layout; any other key is ignored.
     */
    private void setGroupVisibility(int groupIndex, int visibility) {
        switch (groupIndex) {
            case RECENT_BEADS_SECTION_IDX:
                mLlRecentBeads.setVisibility(visibility);
                break;
            case BEADS_SECTION_IDX:
                mLlBeads.setVisibility(visibility);
                break;
            case SONGS_SECTION_IDX:
                mLlSongs.setVisibility(visibility);
                break;
            case ALBUMS_SECTION_IDX:
                mLlAlbums.setVisibility(visibility);
                break;
            case ARTISTS_SECTION_IDX:
                mLlArtists.setVisibility(visibility);
                break;
        }
    }

    @Override
    public boolean willTrackScreenName() {
        return true;
    }

    private void checkShowingDownloadMenu() {
        // Does nothing before the menu is created.
        if (mMenuDownloadItem != null) {
            boolean isLibraryDownloaded = MBApplication.with().getPreferences().isLibraryDownloaded();
            boolean isPlaylistDownloaded = MBApplication.with().getPreferences().isPlaylistDownloaded();
            boolean isSharedDownloaded = MBApplication.with().getPreferences().isSharedSongDownloaded();

            MBLog.i("Download", "Download:" + isLibraryDownloaded + ":" + isPlaylistDownloaded + ":" + isSharedDownloaded);

            // All three flags must be true to hide the item; for example library and playlist done
            // with shared songs pending keeps it visible.
            if (isLibraryDownloaded && isPlaylistDownloaded && isSharedDownloaded) {
                mMenuDownloadItem.setVisible(false);
                // Once everything is downloaded, the download helper's stored song ids are reset
                // along with hiding the item.
                DownloadHelper.getInstance().resetDownloadSongIds();
            } else {
                mMenuDownloadItem.setVisible(true);
            }
        }
    }

    /**
     * Opens the download screen through its own start intent only when at least one of the three
     * download flags is false.
     */
    private void startDownloadPage() {
        boolean isLibraryDownloaded = MBApplication.with().getPreferences().isLibraryDownloaded();
        boolean isPlaylistDownloaded = MBApplication.with().getPreferences().isPlaylistDownloaded();
        boolean isSharedDownloaded = MBApplication.with().getPreferences().isSharedSongDownloaded();

        MBLog.i("Download", "Download:" + isLibraryDownloaded + ":" + isPlaylistDownloaded + ":" + isSharedDownloaded);

        if (!isLibraryDownloaded || !isPlaylistDownloaded || !isSharedDownloaded) {
            Intent downloadIntent = DownloadMusicActivity.getStartIntent(getActivity());
            startActivity(downloadIntent);
        }
    }

    /**
     * Cancels the write that a failed library sync left open, so this thread's Realm can write
     * again.
     */
    private static void cancelFailedWrite() {
        // Obtains this thread's default Realm, which is the same underlying instance the sync
        // callback opened on this thread. That lets it see and cancel the open transaction.
        Realm realm = Realm.getDefaultInstance();
        if (realm.isInTransaction()) {
            realm.cancelTransaction();
        }
        // Closes only the reference obtained here.
        realm.close();
    }

    /**
     * Fetches the user's library albums and upserts each album, its artist, its songs and their
     * artists into Realm in one transaction. It then rebuilds the sections and starts the library
     * song fetch. Retrofit delivers these callbacks on the Android main thread, where the views
     * are touched.
     */
    private void getAlbumsFromLibrary() {
        Call<List<Album>> call = ApiFactory.getAlbumService().getLibraryAlbum();

        call.enqueue(new Callback<List<Album>>() {
            @Override
            public void onResponse(Call<List<Album>> call, Response<List<Album>> response) {
                List<Album> albums = response.body();
                // A null body skips the write but still falls through to the reload and the song
                // fetch.
                if (albums != null) {
                    try {
                        if (!albums.isEmpty()) {
                            User loggedUser = MBApplication.with().getPreferences().getLoggedUser();
                            Realm realm = Realm.getDefaultInstance();
                            // All albums are written in one transaction; any exception jumps to
                            // the catch block, which cancels it, so a failed sync leaves none of
                            // this response stored.
                            realm.beginTransaction();
                            for (Album album : albums) {
                                Album realmAlbum = realm.where(Album.class).equalTo("id",
                                        album.getId()).findFirst();
                                // Upsert by primary key: the album is created with the response id
                                // when missing, then its fields are copied from the response
                                // object.
                                if (realmAlbum == null) {
                                    realmAlbum = realm.createObject(Album.class, album.getId());
                                }
                                // The owner id is set on the response object before copying, which
                                // is what makes the album pass the isOwner check in reloadMyMusic.
                                album.setOwnerIds(String.valueOf(loggedUser.getId()));
                                realmAlbum.copy(album);

                                // The album's artist is upserted the same way and linked to the
                                // stored album.
                                Artist artist = album.getArtist();
                                if (artist != null) {
                                    Artist realmArtist =
                                            realm.where(Artist.class).equalTo("id",
                                                    artist.getId()).findFirst();
                                    if (realmArtist == null) {
                                        realmArtist = realm.createObject(Artist.class, artist.getId());
                                    }
                                    realmArtist.copy(artist);
                                    realmAlbum.setArtist(realmArtist);
                                }

                                // Rebuild the song order of this album
                                RealmResults<SongOrder> orderRealmResults = realm.where(SongOrder.class).equalTo("itemId",
                                        album.getId()).equalTo("itemType", SongOrder.ITEM_TYPE_ALBUM).findAll();
                                // Old order rows for this album and its song list are cleared
                                // first, so songs dropped from the album disappear and the rebuilt
                                // order starts again at 0.
                                orderRealmResults.deleteAllFromRealm();
                                int order = 0;
                                realmAlbum.getSongs().clear();
                                List<Song> songs = album.getSongs();
                                if (songs != null && !songs.isEmpty()) {
                                    for (Song song : songs) {
                                        Song realmSong = realm.where(Song.class).equalTo("id", song.getId())
                                                .findFirst();
                                        if (realmSong == null) {
                                            realmSong =
                                                    realm.createObject(Song.class, song.getId());
                                        }
                                        // These songs are marked in the library and as belonging
                                        // to an album, so they leave the Songs section. The later
                                        // song sync keeps this flag for songs it finds already
                                        // stored.
                                        song.setOwnerIds(String.valueOf(loggedUser.getId()));
                                        song.setInLibrary(true);
                                        song.setSongWithoutAlbum(false);
                                        realmSong.copy(song);

                                        Artist songArtist = song.getArtist();
                                        Artist songRealArtist = null;
                                        if (songArtist != null) {
                                            songRealArtist = realm.where(Artist.class)
                                                    .equalTo("id", songArtist.getId()).findFirst();
                                            if (songRealArtist == null) {
                                                songRealArtist = realm.createObject(Artist.class,
                                                        songArtist.getId());
                                            }
                                            songRealArtist.copy(songArtist);
                                        }
                                        if (songRealArtist != null) {
                                            realmSong.setArtist(songRealArtist);
                                        }

                                        // One order row per song records its position in the
                                        // response; for three songs they get orders 0, 1 and 2,
                                        // matching the order of the album's song list.
                                        SongOrder songOrder = realm.createObject(SongOrder.class);
                                        songOrder.setItemId(album.getId());
                                        songOrder.setSongId(song.getId());
                                        songOrder.setOrder(order);
                                        songOrder.setItemType(SongOrder.ITEM_TYPE_ALBUM);
                                        realmAlbum.getSongs().add(realmSong);
                                        order++;
                                    }
                                }
                            }
                            // Commit is reached only when every album was written without an
                            // exception.
                            realm.commitTransaction();
                        }
                    } catch (Exception ex) {
                        // Rolls back the open transaction before logging, so later writes on this
                        // thread can begin.
                        cancelFailedWrite();
                        MBLog.e(TAG, "getAlbumFromLibrary = ", ex);
                    }
                }
                // The song fetch is started only after this response is handled, so album songs
                // are already flagged as belonging to an album before library songs arrive.
                reloadMyMusic(false);
                getSongsFromLibrary();
                hideProgress();
            }

            @Override
            public void onFailure(Call<List<Album>> call, Throwable t) {
                // A failed album request still shows local data and still starts the song fetch.
                reloadMyMusic(false);
                getSongsFromLibrary();
            }
        });
    }

    /**
     * Fetches the user's library songs and upserts each song and its artist into Realm in one
     * transaction, then rebuilds the sections and hides the progress indicator. It runs after the
     * album callback.
     */
    private void getSongsFromLibrary() {
        Call<List<Song>> call = ApiFactory.getSongService().getLibrarySongs();

        call.enqueue(new Callback<List<Song>>() {
            @Override
            public void onResponse(Call<List<Song>> call, Response<List<Song>> response) {
                List<Song> songs = response.body();
                try {
                    // A null or empty response skips the write; the sections are still reloaded
                    // from what Realm already holds.
                    if (songs != null && !songs.isEmpty()) {
                        User loggedUser = MBApplication.with().getPreferences().getLoggedUser();
                        Realm realm = Realm.getDefaultInstance();
                        realm.beginTransaction();
                        for (Song song : songs) {
                            Artist songArtist = song.getArtist();
                            Artist songRealArtist = null;
                            if (songArtist != null) {
                                songRealArtist = realm.where(Artist.class)
                                        .equalTo("id", songArtist.getId()).findFirst();
                                if (songRealArtist == null) {
                                    songRealArtist =
                                            realm.createObject(Artist.class, songArtist.getId());
                                }
                                songRealArtist.copy(songArtist);
                            }
                            Song realmSong = realm.where(Song.class)
                                    .equalTo("id", song.getId()).findFirst();
                            // A song new to Realm is treated as having no album. A stored one
                            // keeps its flag, so a song written by the album sync with false stays
                            // out of the Songs section.
                            if (realmSong == null) {
                                realmSong =
                                        realm.createObject(Song.class, song.getId());
                                song.setSongWithoutAlbum(true);
                            } else {
                                song.setSongWithoutAlbum(realmSong.isSongWithoutAlbum());
                            }
                            // Every synced song is stamped with the logged-in user id and put in
                            // the library, whether or not it already existed.
                            song.setOwnerIds(String.valueOf(loggedUser.getId()));
                            song.setInLibrary(true);
                            realmSong.copy(song);

                            // The artist link is set only when the response had an artist;
                            // otherwise the stored song keeps any link copy left in place.
                            if (songRealArtist != null) {
                                realmSong.setArtist(songRealArtist);
                            }
                        }
                        // Commit happens only after every song was written; any exception rolls
                        // back the whole batch in the catch block.
                        realm.commitTransaction();
                    }
                    // Reloads even when the response was empty or null, or the write threw, so
                    // local data is shown either way. hideProgress runs after this block.
                    reloadMyMusic(false);
                } catch (Exception ex) {
                    // Rolls back the open transaction, then reloads so local data is still shown.
                    cancelFailedWrite();
                    MBLog.e(TAG, "getSongsFromLibrary = ", ex);
                    reloadMyMusic(false);
                }
                hideProgress();
            }

            @Override
            public void onFailure(Call<List<Song>> call, Throwable t) {
                // On network failure the sections are rebuilt from local data alone and the
                // progress indicator is hidden.
                reloadMyMusic(false);
                hideProgress();
            }
        });
    }
}
