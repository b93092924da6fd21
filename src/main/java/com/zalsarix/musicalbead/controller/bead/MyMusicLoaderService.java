/*
 * Brings the logged-in user's beads (NFC records) and their albums, playlists and songs from the
 * server into the local Realm database, then downloads the song files the user owns that have no
 * local path yet. processData opens one Realm for the run, calls requestAndUpdateBeads and then
 * downloadMissingMusicFiles, and always closes the Realm and broadcasts completion in its finally
 * block. Each server bead is stored in its own write transaction by loadAndUpdateNfcOwnership,
 * which merges owner ids through updateOwner; beads the server no longer lists are stripped of
 * their owner by removeNfcOwnership. downloadMissingMusicFiles fills the index-aligned mSongs and
 * mOutFile, download streams each file and updateSong records its path, and onDestroy can set
 * mStopped to end a transfer between chunks.
 */
package com.zalsarix.musicalbead.controller.bead;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.zalsarix.musicalbead.Const;
import com.zalsarix.musicalbead.MBApplication;
import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.controller.api.ApiFactory;
import com.zalsarix.musicalbead.controller.api.services.NFCService;
import com.zalsarix.musicalbead.controller.util.CommonUtil;
import com.zalsarix.musicalbead.controller.util.MBLog;
import com.zalsarix.musicalbead.model.dao.Album;
import com.zalsarix.musicalbead.model.dao.Artist;
import com.zalsarix.musicalbead.model.dao.Genre;
import com.zalsarix.musicalbead.model.dao.NFC;
import com.zalsarix.musicalbead.model.dao.Playlist;
import com.zalsarix.musicalbead.model.dao.Song;
import com.zalsarix.musicalbead.model.dao.SongOrder;
import com.zalsarix.musicalbead.model.dao.User;
import com.zalsarix.musicalbead.ui.util.BeadUtil;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Response;

/**
 * Background downloading service for MyMusic tab.
 */
public class MyMusicLoaderService extends ForegroundIntentService {

    /**
     * Loading states stored through MBApplication: LOADING at the start of processData, NONE when
     * no user is logged in, LOADED once setStatusAndSendBroadcast runs.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_LOADED = 2;
    /**
     * Exactly one of these two actions is broadcast per run, chosen by whether the request carried
     * a bead UID.
     */
    public static final String ACTION_LOAD_MY_MUSIC_DONE = "my_music.loading.done";
    public static final String ACTION_LOAD_BEAD_DONE = "bead.loading.done";
    /**
     * The same key is read from the incoming intent and written back onto the outgoing broadcast,
     * so a receiver can tell which bead was asked for.
     */
    public static final String EXTRA_LOAD_MUSIC_ON_BEAD = "EXTRA_LOAD_MUSIC_ON_BEAD";
    public static final String TAG = "MB.Service.MyMusicLoaderService";
    /**
     * Notification id handed to startForeground by the base class on Android 8.0 and higher.
     */
    private static final int SERVICE_ID = 88881;

    /**
     * Index-aligned with mSongs: mOutFile[i] is the target file for mSongs.get(i). Both are filled
     * by downloadMissingMusicFiles and read by download.
     */
    private File[] mOutFile;
    /**
     * Checked between read chunks in download; onDestroy sets it only while mSuccess is still
     * false.
     */
    private boolean mStopped = false;
    /**
     * True once there was nothing to download or the download loop reached its end; onDestroy
     * reads it.
     */
    private boolean mSuccess;
    private List<Song> mSongs;
    /**
     * Null when the service was started without EXTRA_LOAD_MUSIC_ON_BEAD, which makes the
     * broadcast ACTION_LOAD_MY_MUSIC_DONE.
     */
    private String mBeadUID;
    /**
     * Opened at the start of processData and closed in its finally block; every helper below uses
     * it, so they may only run between those two points, on the worker thread.
     */
    private Realm mRealm;

    public MyMusicLoaderService() {
        // The name is passed to IntentService, which uses it for its worker thread.
        super(TAG);
    }

    @Override
    void processData(Intent intent) {
        MBLog.i(TAG, "onHandleIntent");

        // The status is set to LOADING before the user check, so the no-user path must reset it to
        // NONE itself.
        MBApplication.with().setMyMusicLoadingStatus(STATUS_LOADING);
        User user = MBApplication.with().getPreferences().getLoggedUser();
        // Without a logged user the run ends here: no Realm is opened and no completion broadcast
        // is sent.
        if (user == null) {
            MBApplication.with().setMyMusicLoadingStatus(STATUS_NONE);
            return;
        }

        mBeadUID = intent.getStringExtra(EXTRA_LOAD_MUSIC_ON_BEAD);
        MBLog.i(TAG, ">>> uid: " + mBeadUID);

        int uid = user.getId();
        // Beads are synced before files are picked, so the ownership ids written by
        // requestAndUpdateBeads decide which songs downloadMissingMusicFiles treats as owned.
        mRealm = Realm.getDefaultInstance();
        try {
            requestAndUpdateBeads(uid);
            downloadMissingMusicFiles(uid);
        } catch (IOException e) {
            MBLog.e(TAG, "onHandleIntent", e);
        } finally {
            // Closing first, then broadcasting, means receivers get the signal only after this
            // thread's Realm work is finished, whether it succeeded or not.
            mRealm.close();
            setStatusAndSendBroadcast();
        }
    }

    @Override
    String getServiceName() {
        // The returned value is passed by the base class to NotificationUtil.buildNotification for
        // the foreground notification.
        MBLog.i(TAG, "MyMusic Service");
        return Const.DOWNLOAD_SERVICE;
    }

    @Override
    int getServiceId() {
        return SERVICE_ID;
    }

    /**
     * Requests all beads in the system. It will pass the result to another method
     * to either delete it simply in the bead unowned
     * or request albums, playlists and songs in the user realm
     *
     * @param uid The ID of currently logged user
     * @throws IOException An Exception caused by network
     */
    private void requestAndUpdateBeads(int uid) throws IOException {
        // A synchronous Retrofit call on the worker thread; a network failure throws IOException,
        // which skips the file download as well and goes straight to processData's finally.
        Response<List<NFC>> response = ApiFactory.getNFCService().all().execute();
        MBLog.d(TAG, "requestAndUpdateBeads");

        // An error response leaves the local beads untouched and the run moves on to downloading.
        if (response.isSuccessful()) {
            MBLog.d(TAG, "requestAndUpdateBeads successful");
            List<NFC> beads = response.body();
            // The stored beads are copied into a plain list before the loop below inserts or
            // updates any bead, so the removal pass checks the beads that existed before this
            // sync.
            RealmResults<NFC> result = mRealm.where(NFC.class).findAll();
            List<NFC> oldBeads = new ArrayList<>();
            oldBeads.addAll(result);

            // A null or empty body counts as the server listing no beads, so every stored bead
            // owned by the user loses its ownership.
            if (beads != null && !beads.isEmpty()) {
                // Each bead is written in its own transaction; a failure for one is logged inside
                // loadAndUpdateNfcOwnership and the next bead still runs.
                for (NFC bead : beads) {
                    loadAndUpdateNfcOwnership(bead);
                }

                // Example: stored beads A, B and C owned by the user, server returns A and C; only
                // B matches nothing and is stripped.
                for (NFC bead : oldBeads) {
                    boolean exist = false;
                    for (NFC i : beads) {
                        if (i.getUid().equals(bead.getUid())) {
                            exist = true;
                            break;
                        }
                    }

                    // Beads owned by other users are left as they are even when the server no
                    // longer lists them.
                    if (!exist && bead.getOwner() == uid) { //the current bead does not exist on the DB
                        removeNfcOwnership(bead);
                    }
                }
            } else {
                //remove all the owner id
                for (NFC bead : result) {
                    // Only beads owned by the current user are stripped.
                    if (bead.getOwner() == uid) {
                        removeNfcOwnership(bead);
                    }
                }
            }
        }
    }

    /**
     * Downloads all of the songs in the system that have no file on this machine.
     *
     * @param uid The ID of currently logged user
     * @throws IOException An Exception caused by network
     */
    private void downloadMissingMusicFiles(int uid) throws IOException {
        // Rebuilt on every run, so songs from a previous intent are not downloaded again unless
        // they still lack a path.
        mSongs = new ArrayList<>();

        // Add non-download songs to the download list.
        RealmResults<Song> songs = mRealm.where(Song.class)
                .beginGroup()
                .isNull("localPath")
                .or()
                .isEmpty("localPath")
                .endGroup()
                .findAll();

        // The query above keeps songs whose localPath is null or empty; this loop keeps only those
        // the user owns according to their owner ids.
        for (Song song : songs) {
            if (BeadUtil.isOwner(song, String.valueOf(uid))) {
                mSongs.add(song);
            }
        }

        // Nothing to fetch counts as success, so onDestroy will not raise mStopped; download is
        // not called.
        if (mSongs.isEmpty()) {
            mSuccess = true;
            return;  // Nothing to download.
        }

        // Cleared before any network work, so a stop or failure from here on is seen by onDestroy
        // as unfinished.
        mSuccess = false;
        mOutFile = new File[mSongs.size()];
        for (int index = 0; index < mSongs.size(); index++) {
            Song song = mSongs.get(index);

            String url = song.getFile();
            MBLog.i(TAG, "url = " + url);
            // The target file name is derived from the URL: MimeTypeMap gives the extension and
            // URLUtil.guessFileName builds the name around it.
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(url);
            MBLog.i(TAG, "fileExtension = " + fileExtension);
            String nameWithExtension = URLUtil.guessFileName(url, null, fileExtension);
            // A name ending in MP3_FILE_EXT but not in MUSIC_FILE_EXT has its last
            // MP3_FILE_EXT_LEN characters replaced by MUSIC_FILE_EXT, so the stored file name
            // differs from the one in the URL.
            if (!nameWithExtension.endsWith(Const.MUSIC_FILE_EXT) && nameWithExtension.endsWith(Const.MP3_FILE_EXT)) {
                nameWithExtension = nameWithExtension.substring(0, nameWithExtension.length() - Const.MP3_FILE_EXT_LEN) + Const.MUSIC_FILE_EXT;
            }
            MBLog.i(TAG, "local name = " + nameWithExtension);
            // A file with exactly this name already in the app directory is reused; download then
            // sees it exists and only records its path.
            File file = getDownloadedFile(nameWithExtension);
            if (file == null) {
                // This only builds the path; the file is created when download opens an output
                // stream on it.
                file = new File(MBApplication.with().getDirectory(), nameWithExtension);
            } else {
                MBLog.i(TAG, nameWithExtension + " existed");
            }

            mOutFile[index] = file;
        }

        download();
    }

    private void setStatusAndSendBroadcast() {
        // Set to LOADED even after a failed sync or download, since this runs from processData's
        // finally block.
        MBApplication.with().setMyMusicLoadingStatus(STATUS_LOADED);

        final String action;
        // TextUtils.isEmpty treats null and "" alike, so both give the My Music action.
        if (TextUtils.isEmpty(mBeadUID)) {
            action = ACTION_LOAD_MY_MUSIC_DONE;
        } else {
            action = ACTION_LOAD_BEAD_DONE;
        }

        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_LOAD_MUSIC_ON_BEAD, mBeadUID);
        MBLog.i(Const.TAG_INTENT, "setStatusAndSendBroadcast - action: " + action);
        // LocalBroadcastManager delivers only to receivers registered inside this app process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private File getDownloadedFile(String name) {
        File dir = MBApplication.with().getDirectory();
        // listFiles returns null when the directory is missing or cannot be read; the method then
        // returns null and the caller builds a new file path.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                MBLog.i(TAG, "path = " + file.getAbsolutePath());
                MBLog.i(TAG, "name = " + file.getName());
                // Names are compared exactly, including case and extension.
                if (file.getName().equals(name)) {
                    return file;
                }
            }
        }
        return null;
    }

    /**
     * Bead must own all of its relative albums, playlists and songs. If an owned song exists
     * in another bead with different owner user ID, the song will belong to the owner of its last updated bead.
     *
     * @param nfc Current NFC that is being requested
     */
    private void loadAndUpdateNfcOwnership(NFC nfc) {
        NFCService nfcService = ApiFactory.getNFCService();
        NFC localNfc = null;
        try {
            String lastPlaylist = nfc.getLastPlaylist();
            if (lastPlaylist != null) {
                MBLog.i(TAG, getString(R.string.log_playlist_is_deleted, nfc.getName(), nfc.getLastPlaylist()));
            }
            // All three network calls finish before the write transaction opens. An unsuccessful
            // response has a null body, so the loops below throw and the catch-all cancels the
            // transaction, leaving this bead as stored.
            Response<List<Album>> albumResponse = nfcService.nfcAlbums(nfc.getUid()).execute();
            Response<List<Playlist>> playlistResponse = nfcService.nfcPlaylist(nfc.getUid()).execute();
            Response<List<Song>> songResponse = nfcService.nfcSongs(nfc.getUid()).execute();
            List<Album> albums = albumResponse.body();
            List<Playlist> playlists = playlistResponse.body();
            List<Song> songs = songResponse.body();

            // One transaction covers every album, playlist, song and the bead itself, so a failure
            // anywhere rolls back all of this bead's changes.
            mRealm.beginTransaction();
            NFC storedNfc = mRealm
                    .where(NFC.class)
                    .equalTo("uid", nfc.getUid())
                    .findFirst();

            // 0 means the bead had no stored owner. The owner is read before the bead is
            // overwritten from the server, so updateOwner can drop that previous owner from each
            // item.
            int owner = 0;

            if (storedNfc != null) {
                owner = storedNfc.getOwner();
            }

            RealmList<Album> nfcAlbum = new RealmList<>();
            // Each entity follows find-by-id, create if missing, then copy server fields, so
            // repeated syncs update rows instead of duplicating them.
            for (Album album : albums) {
                Album existingAlbum = mRealm.where(Album.class)
                        .equalTo("id", album.getId())
                        .findFirst();
                if (existingAlbum == null) {
                    existingAlbum = mRealm.createObject(Album.class, album.getId());
                }

                existingAlbum.copy(album);

                // Create record
                Artist artist = mRealm.where(Artist.class)
                        .equalTo("id", album.getArtist().getId())
                        .findFirst();
                if (artist == null) {
                    artist = mRealm.createObject(Artist.class, album.getArtist().getId());
                }
                artist.copy(album.getArtist());
                // The artist is linked in both directions, to the album and from it.
                artist.addAlbum(existingAlbum);
                existingAlbum.setArtist(artist);

                // The album's genres are replaced by the server's list on every sync, not merged
                // with the stored ones.
                RealmList<Genre> genres = new RealmList<>();
                for (Genre genre : album.getGenres()) {
                    Genre existingGenre = mRealm.where(Genre.class)
                            .equalTo("id", genre.getId())
                            .findFirst();
                    if (existingGenre == null) {
                        existingGenre = mRealm.createObject(Genre.class, genre.getId());
                    }

                    existingGenre.copy(genre);

                    genres.add(existingGenre);
                }
                existingAlbum.setGenres(genres);

                updateAlbumAndSongs(existingAlbum, album.getSongs(), owner);
                nfcAlbum.add(existingAlbum);
            }

            RealmList<Playlist> nfcPlaylist = new RealmList<>();
            for (Playlist playlist : playlists) {
                Playlist existingPlaylist = mRealm.where(Playlist.class)
                        .equalTo("id", playlist.getId())
                        .findFirst();
                if (existingPlaylist == null) {
                    existingPlaylist = mRealm.createObject(Playlist.class, playlist.getId());
                }

                existingPlaylist.copy(playlist);

                RealmList<Genre> genres = new RealmList<>();
                for (Genre genre : playlist.getGenres()) {
                    Genre existingGenre = mRealm.where(Genre.class)
                            .equalTo("id", genre.getId())
                            .findFirst();
                    if (existingGenre == null) {
                        existingGenre = mRealm.createObject(Genre.class, genre.getId());
                    }

                    existingGenre.copy(genre);

                    genres.add(existingGenre);
                }
                existingPlaylist.setGenres(genres);

                updatePlaylistAndSongs(existingPlaylist, playlist.getSongs(), owner);
                nfcPlaylist.add(existingPlaylist);
            }

            // Songs attached directly to the bead, apart from those inside its albums and
            // playlists.
            RealmList<Song> nfcSong = new RealmList<>();
            for (Song song : songs) {
                Song existingSong = mRealm.where(Song.class)
                        .equalTo("id", song.getId())
                        .findFirst();
                if (existingSong == null) {
                    existingSong = mRealm.createObject(Song.class, song.getId());
                }
                // The stored isSongWithoutAlbum flag is copied into the server object first, so
                // copy keeps the local value instead of the server's.
                song.setSongWithoutAlbum(existingSong.isSongWithoutAlbum());
                existingSong.copy(song);

                if (song.getArtist() != null) {
                    Artist existingArtist = mRealm.where(Artist.class)
                            .equalTo("id", song.getArtist().getId())
                            .findFirst();
                    if (existingArtist == null) {
                        existingArtist = mRealm.createObject(Artist.class, song.getArtist().getId());
                    }
                    existingArtist.copy(song.getArtist());
                    existingSong.setArtist(existingArtist);
                }

                // Album links are replaced only when the server sends at least one album;
                // otherwise the song keeps its stored albums.
                if (song.getAlbums() != null && song.getAlbums().size() > 0) {
                    RealmList<Album> songAlbums = new RealmList<>();
                    for (Album album : song.getAlbums()) {
                        Album existingAlbum = mRealm.where(Album.class)
                                .equalTo("id", album.getId())
                                .findFirst();
                        if (existingAlbum == null) {
                            existingAlbum = mRealm.createObject(Album.class, album.getId());
                        }
                        existingAlbum.copy(album);
                        songAlbums.add(existingAlbum);
                    }
                    existingSong.setAlbums(songAlbums);
                }
                updateOwner(existingSong, true, owner);
                nfcSong.add(existingSong);
            }

            // A new bead is inserted from the server object itself; a known bead keeps its stored
            // row and takes the server fields through copy.
            if (storedNfc == null) {
                localNfc = nfc;
            } else {
                localNfc = storedNfc;
                localNfc.copy(nfc);
            }
            localNfc.setAlbums(nfcAlbum);
            localNfc.setPlaylists(nfcPlaylist);
            localNfc.setSongs(nfcSong);
            // The bead's album, playlist and song lists are replaced in full by this sync's lists.
            mRealm.insertOrUpdate(localNfc);
            mRealm.commitTransaction();

            MBLog.i(TAG, "loadAndUpdateNfcOwnership - DONE");
        } catch (IOException e) {
            // localNfc is set only near the end, so most failures are logged without the bead uid.
            // A failed write is cancelled, so later syncs can begin their own.
            if (mRealm.isInTransaction()) {
                // Cancelling only when a transaction is open covers failures in the network calls,
                // which happen before beginTransaction.
                mRealm.cancelTransaction();
            }
            if (localNfc != null) {
                MBLog.e(TAG, "loadAndUpdateNfcOwnership = " + localNfc.getUid(), e);
            } else {
                MBLog.e(TAG, "loadAndUpdateNfcOwnership = ", e);
            }
        } catch (Exception e) {
            // Any other failure, such as a missing body or artist, is handled the same way:
            // rollback, log, and return so the next bead can proceed.
            if (mRealm.isInTransaction()) {
                mRealm.cancelTransaction();
            }
            if (localNfc != null) {
                MBLog.e(TAG, "loadAndUpdateNfcOwnership = " + localNfc.getUid(), e);
            } else {
                MBLog.e(TAG, "loadAndUpdateNfcOwnership = ", e);
            }
        }
    }

    /**
     * Updates all data acquired from server to the local database for Realm objects of type Album
     *
     * @param existingAlbum The existing album from database
     * @param songList      The list of songs from server
     */
    private void updateAlbumAndSongs(Album existingAlbum, RealmList<Song> songList, int owner) {
        // Song orders for this album are deleted and rebuilt from the server's order. Example:
        // songs [s9, s4] give order 0 for s9 and order 1 for s4.
        updateOwner(existingAlbum, true, owner);
        // Item type 1 marks album song orders.
        RealmResults<SongOrder> songOrders = mRealm.where(SongOrder.class)
                .equalTo("itemId", existingAlbum.getId())
                .equalTo("itemType", SongOrder.ITEM_TYPE_ALBUM)
                .findAll();
        songOrders.deleteAllFromRealm();
        // With no song list the old orders are already gone and the album keeps its stored songs.
        if (songList == null) {
            return;
        }

        RealmList<Song> existingSongs = new RealmList<>();
        int i = 0;
        for (Song song : songList) {
            Song existingSong = mRealm.where(Song.class)
                    .equalTo("id", song.getId())
                    .findFirst();
            if (existingSong == null) {
                existingSong = mRealm.createObject(Song.class, song.getId());
            }
            song.setSongWithoutAlbum(existingSong.isSongWithoutAlbum());
            existingSong.copy(song);

            if (song.getArtist() != null) {
                Artist existingArtist = mRealm.where(Artist.class)
                        .equalTo("id", song.getArtist().getId())
                        .findFirst();
                if (existingArtist == null) {
                    existingArtist = mRealm.createObject(Artist.class, song.getArtist().getId());
                }
                existingArtist.copy(song.getArtist());
                existingSong.setArtist(existingArtist);
            }

            existingSong.addAlbum(existingAlbum);
            updateOwner(existingSong, true, owner);
            existingSongs.add(existingSong);

            // SongOrder rows are created without a primary key, which is why the old rows are
            // deleted first instead of updated.
            SongOrder songOrder = mRealm.createObject(SongOrder.class);
            songOrder.setItemId(existingAlbum.getId());
            songOrder.setSongId(song.getId());
            songOrder.setOrder(i);
            songOrder.setItemType(SongOrder.ITEM_TYPE_ALBUM);

            i++;
        }
        // The album's song list is replaced by exactly the songs sent this time.
        existingAlbum.setSongs(existingSongs);
    }

    /**
     * Updates all data acquired from server to the local database for Realm objects of type Playlist
     *
     * @param existingPlaylist The existing playlist from database
     * @param songList         The list of songs from server
     */
    private void updatePlaylistAndSongs(Playlist existingPlaylist, RealmList<Song> songList, int owner) {
        // Unlike the album version, an empty song list also returns early, leaving the playlist's
        // stored songs in place.
        updateOwner(existingPlaylist, true, owner);
        // Remove all existing song orders of this playlist (item type 2).
        RealmResults<SongOrder> songOrders = mRealm.where(SongOrder.class)
                .equalTo("itemId", existingPlaylist.getId())
                .equalTo("itemType", SongOrder.ITEM_TYPE_PLAYLIST)
                .findAll();
        songOrders.deleteAllFromRealm();
        if (songList == null || songList.isEmpty()) {
            return;
        }

        RealmList<Song> existingSongs = new RealmList<>();
        int i = 0;
        for (Song song : songList) {
            Song existingSong = mRealm.where(Song.class)
                    .equalTo("id", song.getId())
                    .findFirst();
            if (existingSong == null) {
                existingSong = mRealm.createObject(Song.class, song.getId());
            }
            song.setSongWithoutAlbum(existingSong.isSongWithoutAlbum());
            existingSong.copy(song);

            if (song.getArtist() != null) {
                Artist existingArtist = mRealm.where(Artist.class)
                        .equalTo("id", song.getArtist().getId())
                        .findFirst();
                if (existingArtist == null) {
                    existingArtist = mRealm.createObject(Artist.class, song.getArtist().getId());
                }
                existingArtist.copy(song.getArtist());
                existingSong.setArtist(existingArtist);
            }

            existingSong.addPlaylist(existingPlaylist);
            updateOwner(existingSong, true, owner);
            existingSongs.add(existingSong);

            SongOrder songOrder = mRealm.createObject(SongOrder.class);
            songOrder.setItemId(existingPlaylist.getId());
            songOrder.setSongId(song.getId());
            songOrder.setOrder(i);
            songOrder.setItemType(SongOrder.ITEM_TYPE_PLAYLIST);

            i++;
        }
        existingPlaylist.setSongs(existingSongs);
    }

    /**
     * Works on a stored bead, so its albums, playlists and songs are the ones linked locally. The
     * bead's stored owner id is removed from the albums, playlists and songs, including songs
     * inside albums and playlists, all in one transaction.
     */
    private void removeNfcOwnership(NFC nfc) {
        String owner = String.valueOf(nfc.getOwner());
        mRealm.beginTransaction();
        for (Album album : nfc.getAlbums()) {
            if (album.getSongs() != null) {
                for (Song song : album.getSongs()) {
                    String ownerIds = BeadUtil.excludeOwner(song, owner);
                    song.setOwnerIds(ownerIds);
                }
            }
            String ownerIds = BeadUtil.excludeOwner(album, owner);
            album.setOwnerIds(ownerIds);
        }

        for (Playlist playlist : nfc.getPlaylists()) {
            if (playlist.getSongs() != null) {
                for (Song song : playlist.getSongs()) {
                    String ownerIds = BeadUtil.excludeOwner(song, owner);
                    song.setOwnerIds(ownerIds);
                }
            }
            String ownerIds = BeadUtil.excludeOwner(playlist, owner);
            playlist.setOwnerIds(ownerIds);
        }

        for (Song song : nfc.getSongs()) {
            String ownerIds = BeadUtil.excludeOwner(song, owner);
            song.setOwnerIds(ownerIds);
        }

        // 0 marks the bead as unowned, which loadAndUpdateNfcOwnership and updateOwner read as
        // having no previous owner to exclude.
        nfc.setOwner(0);
        mRealm.copyToRealmOrUpdate(nfc);
        mRealm.commitTransaction();
    }


    /**
     * Excludes or includes another owner to the realm data
     *
     * @param obj             A Realm object to update the owner
     * @param shouldShown     A flag indicates that whether to show the item or not yet
     * @param oldOwner        The ID of an owner to exclude from the owners list
     */
    private void updateOwner(RealmObject obj, boolean shouldShown, int oldOwner) {
        MBLog.i("Realm", this.getClass().getSimpleName() + " - updateOwner = " + shouldShown);
        User user = MBApplication.with().getPreferences().getLoggedUser();
        // Without a logged user nothing is changed.
        if (user == null) return;

        int uid = user.getId();
        String id = String.valueOf(uid);
        String owner = String.valueOf(oldOwner);
        // Only Song, Album and Playlist are handled; any other RealmObject passes through
        // unchanged.
        if (obj instanceof Song) {
            Song song = ((Song) obj);

            // Every call shown passes true; with false no owner ids would change, though a
            // playlist would still get its owner set.
            if (shouldShown) {
                String ownerIds = BeadUtil.concatOwner(song.getOwnerIds(), id);
                // Example: bead stored with owner 3, user 5 logged in: 5 is added to the ids and 3
                // removed, so the item follows the bead to its new owner. When oldOwner is 0 or
                // equals the user, the user's id is only added.
                if (oldOwner > 0 && oldOwner != uid) {
                    MBLog.i("Realm", "updateOwner - excludeOwner: " + ownerIds + ", previousOwnerId = " + oldOwner);
                    ownerIds = BeadUtil.excludeOwner(ownerIds, owner);
                    MBLog.i("Realm", ">>> updateOwner - excludeOwner: " + ownerIds);
                }
                song.setOwnerIds(ownerIds);
            }
        } else if (obj instanceof Album) {
            Album album = ((Album) obj);

            if (shouldShown) {
                String ownerIds = BeadUtil.concatOwner(album.getOwnerIds(), id);
                if (oldOwner > 0 && oldOwner != uid) {
                    MBLog.i("Realm", "updateOwner - excludeOwner: " + ownerIds + ", previousOwnerId = " + oldOwner);
                    ownerIds = BeadUtil.excludeOwner(ownerIds, owner);
                    MBLog.i("Realm", ">>> updateOwner - excludeOwner: " + ownerIds);
                }
                album.setOwnerIds(ownerIds);
            }
        } else if (obj instanceof Playlist) {
            Playlist playlist = ((Playlist) obj);
            // A playlist's single owner is set to the current user before any owner ids change,
            // whatever shouldShown is.
            playlist.setOwner(uid);

            if (shouldShown) {
                String ownerIds = BeadUtil.concatOwner(playlist.getOwnerIds(), id);
                if (oldOwner > 0 && oldOwner != uid) {
                    MBLog.i("Realm", "updateOwner - excludeOwner: " + ownerIds + ", previousOwnerId = " + oldOwner);
                    ownerIds = BeadUtil.excludeOwner(ownerIds, owner);
                    MBLog.i("Realm", ">>> updateOwner - excludeOwner: " + ownerIds);
                }
                playlist.setOwnerIds(ownerIds);
            }
        }
    }

    /**
     * Walks mSongs and mOutFile together; each song either gets a fresh download or, if its file
     * already exists, just has its path recorded.
     */
    private void download() throws IOException {
        MBLog.i(TAG, "Start download");
        OkHttpClient client = CommonUtil.getOkHttpClient();
        for (int index = 0; index < mSongs.size(); index++) {
            Song song = mSongs.get(index);
            String url = song.getFile();
            File outFile = mOutFile[index];

            MBLog.i(TAG, "Downloading..." + url);
            if (!outFile.exists()) {
                // Get length of file.
                Request request = new Request.Builder().url(url).build();
                // A synchronous call; a network IOException here leaves the method, so later songs
                // wait for the next run and mSuccess stays false.
                okhttp3.Response response = client.newCall(request).execute();
                // An error answer is no song: nothing is written, and the song is tried next run.
                if (!response.isSuccessful()) {
                    response.close();
                    continue;
                }
                // OkHttp reports -1 when the length is unknown; then the whole body is the song.
                long length = response.body().contentLength();

                // Start streaming data from the url
                InputStream inputStream = response.body().byteStream();
                // FileOutputStream creates or truncates the target file, so a leftover file of the
                // same name is overwritten.
                BufferedInputStream input = new BufferedInputStream(inputStream);
                OutputStream output = new FileOutputStream(mOutFile[index]);

                // The body is copied in 2 KB chunks, and mStopped is checked before each one is
                // written.
                byte[] data = new byte[2048];
                int byteRead;
                int total = 0;
                int count;
                try {
                    // read returns -1 at the end of the stream; with a non-empty buffer it never
                    // returns 0, so this loop ends only at end of stream.
                    while ((count = input.read(data)) > 0) {
                        if (mStopped) {
                            // Process killed, stop download. The partial file goes, so it is not
                            // taken as downloaded next run.
                            output.close();
                            input.close();
                            outFile.delete();
                            // Returning here skips the line that sets mSuccess, so the run is
                            // reported as unfinished.
                            return;
                        }
                        output.write(data, 0, count);
                        total += count;
                    }
                } catch (IOException e) {
                    // A download broken midway leaves no part of the song behind.
                    output.close();
                    input.close();
                    outFile.delete();
                    // The exception goes on to processData, which logs it and still sends the
                    // completion broadcast.
                    throw e;
                }
                byteRead = total;

                // localPath is set only when the bytes read equal the declared length; a short
                // file is deleted.
                if (length == byteRead || length < 0) {
                    MBLog.i(TAG, outFile.getName() + " downloaded");
                    updateSong(song, outFile.getAbsolutePath());
                } else {
                    outFile.delete();
                }

                // The streams are closed only after the length check.
                output.flush();
                output.close();
                input.close();
            } else {
                MBLog.i(TAG, outFile.getName() + " has already downloaded");
                updateSong(song, outFile.getAbsolutePath());
            }
        }
        // Reached even when some responses were unsuccessful; those songs keep no path and are
        // picked up on a later run.
        mSuccess = true;
        MBLog.i(TAG, "End download");
    }

    /**
     * The song is a managed object from the earlier query, so setting its path needs a write
     * transaction; one is opened only if none is open. Failures are logged, not thrown, so the
     * download loop goes on.
     */
    private void updateSong(Song song, String localPath) {
        // Need transaction to make sure to update object app be able to process in background.
        try {
            if (mRealm.isInTransaction()) {
                song.setLocalPath(localPath);
                mRealm.copyToRealmOrUpdate(song);
            } else {
                mRealm.beginTransaction();
                song.setLocalPath(localPath);
                mRealm.copyToRealmOrUpdate(song);
                mRealm.commitTransaction();
            }
        } catch (Exception e) {
            MBLog.e(TAG, "updateSong", e);
        }
    }

    /**
     * When work is still unfinished, mStopped tells an active download loop to stop at its next
     * chunk and delete its partial file.
     */
    @Override
    public void onDestroy() {
        MBLog.i(TAG, "onDestroy");
        super.onDestroy();
        if (!mSuccess) {
            mStopped = true;
        }
    }
}
