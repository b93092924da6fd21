/*
 * Syncs the logged-in user's library and bead contents from the server into the local Realm
 * database, then downloads audio files for owned songs that have no local path. processData runs
 * the steps in a fixed order on one Realm instance kept in mRealm: library albums with their
 * songs, library songs, each bead's albums, playlists and songs (moving owner ids to the current
 * user), and then file downloads. Along the way, createListSongsFromNFC records song ids in
 * preferences, and local broadcasts report progress and completion. onDestroy sets mStopped when
 * the download has not finished, so the read loop returns early.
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
import com.zalsarix.musicalbead.controller.util.DownloadHelper;
import com.zalsarix.musicalbead.controller.util.MBLog;
import com.zalsarix.musicalbead.model.dao.Album;
import com.zalsarix.musicalbead.model.dao.Artist;
import com.zalsarix.musicalbead.model.dao.Genre;
import com.zalsarix.musicalbead.model.dao.NFC;
import com.zalsarix.musicalbead.model.dao.Playlist;
import com.zalsarix.musicalbead.model.dao.Song;
import com.zalsarix.musicalbead.model.dao.SongOrder;
import com.zalsarix.musicalbead.model.dao.User;
import com.zalsarix.musicalbead.ui.mymusic.DownloadMusicActivity;
import com.zalsarix.musicalbead.ui.util.BeadUtil;
import com.zalsarix.musicalbead.ui.util.Util;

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
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Response;

/**
 * Runs one sync per handled intent through processData. The fields below carry state between its
 * steps, so the helper methods are only meaningful while processData holds mRealm open.
 */
public class NFCMusicDownloadService extends ForegroundIntentService {

    public static final String TAG = "MB.Service.NFCMusicDownloadService";
    /**
     * Returned from getServiceId to the ForegroundIntentService base.
     */
    private static final int SERVICE_ID = 88883;

    /**
     * Actions of the local broadcasts this service sends: one song stored, the song id list
     * updated after bead sync, the whole run finished, and per-song progress.
     */
    public static final String ACTION_DOWNLOAD_SONG_DONE = "song.download.done";
    public static final String ACTION_DOWNLOAD_LIST_SONG_DONE = "list.songs.download.done";
    public static final String ACTION_DOWNLOAD_SONG_FILES_DONE = "list.download.song.files.done";
    public static final String ACTION_DOWNLOAD_SONG_PROGRESS = "song.download.progress";
    public static final String EXTRA_DOWNLOAD_SONG = "EXTRA_DOWNLOAD_SONG";
    public static final String EXTRA_DOWNLOAD_SONG_PROGRESS = "EXTRA_DOWNLOAD_SONG_PROGRESS";
    public static final String EXTRA_LIST_SONGS_ON_BEAD = "EXTRA_LIST_SONGS_ON_BEAD";
    public static final String EXTRA_SYNC_LIBRARY = "EXTRA_SYNC_LIBRARY";
    /**
     * Read from the incoming intent in processData and echoed back in the song list broadcast.
     */
    public static final String EXTRA_DOWNLOAD_BEAD_ID = "EXTRA_DOWNLOAD_BEAD_ID";

    /**
     * Set at the start of each processData run. It is only forwarded in sendBroadCastListSongs, so
     * it stays null when the intent had no bead id.
     */
    private String mBeadUID;

    /**
     * Values passed to the application's my-music loading status: DOWNLOADING when a run starts,
     * NONE when there is no logged-in user, DOWNLOADED after the run.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_DOWNLOADED = 2;

    /**
     * Set by onDestroy while a download is unfinished. download checks it before writing each
     * chunk and returns at once.
     */
    private boolean mStopped = false;
    /**
     * Keeps startDownloadPage from opening the download screen more than once for this service
     * instance.
     */
    private boolean mAlreadyShowDownload = false;


    public NFCMusicDownloadService() {
        super(TAG);
    }

    @Override
    int getServiceId() {
        return SERVICE_ID;
    }

    /**
     * Logs, then returns the shared download service name constant.
     */
    @Override
    String getServiceName() {
        MBLog.i(TAG, "NFC Music Download");
        return Const.DOWNLOAD_SERVICE;
    }

    /**
     * Entry point for one sync run. The steps share mRealm and run in sequence, so a later step
     * sees what earlier ones stored, and any exception ends the remaining steps but still reaches
     * the finally block.
     */
    @Override
    void processData(Intent intent) {
        MBLog.i(TAG, "onHandleIntent");

        // Set before the user check so the status always moves away from its prior value; a
        // missing user resets it to NONE.
        MBApplication.with().setMyMusicLoadingStatus(STATUS_DOWNLOADING);

        // Without a logged-in user there is no owner id to stamp on records, so nothing is fetched
        // and no Realm is opened.
        User loggedInUser = MBApplication.with().getPreferences().getLoggedUser();
        if (loggedInUser == null) {
            MBApplication.with().setMyMusicLoadingStatus(STATUS_NONE);
            return;
        }

        mBeadUID = intent.getStringExtra(EXTRA_DOWNLOAD_BEAD_ID);
        MBLog.i(TAG, ">>> uid: " + mBeadUID);
        int ownerId = loggedInUser.getId();

        // All helper methods write through this instance. It is closed in the finally block, so
        // the helpers must not be called after processData returns.
        mRealm = Realm.getDefaultInstance();

        try {
            // Get songs of library albums
            requestAlbumSongs();

            // Get library songs
            requestLibrarySongs();

            // Get beads and update their ownership
            requestAndUpdateBeads(ownerId);

            // Download missing music files
            downloadMissingMusicFiles(ownerId);
        } catch (Exception ex) {
            MBLog.e(TAG, "onHandleIntent", ex);
        } finally {
            // Runs even after a failed step, so the Realm is always closed and the finished
            // broadcast always goes out. download clears the library-downloaded flag per song, and
            // this sets it back for the end of the run.
            mRealm.close();
            MBApplication.with().getPreferences().setIsLibraryDownloaded(true);

            setStatusAndSendBroadcast();
        }
        // Reached after the finally block whenever no exception escaped; the catch above takes
        // every Exception, so a failed run also ends as DOWNLOADED.
        MBApplication.with().setMyMusicLoadingStatus(STATUS_DOWNLOADED);
    }

    /**
     * Stores the user's library songs that belong to no album and their artists in one
     * transaction, then records their ids. A network failure is logged and swallowed, so the bead
     * and download steps still run.
     */
    private void requestLibrarySongs(){
        MBLog.i(TAG, "requestLibrarySongs");
        try {
            // Retrofit's execute is synchronous and body() is null for an error reply, and that
            // case skips the whole update.
            List<Song> songsInLibrary = ApiFactory.getSongService().getLibrarySongs().execute().body();
            if (songsInLibrary != null && !songsInLibrary.isEmpty()) {
                MBLog.i(TAG,"requestLibrarySongs getResults: " + songsInLibrary.size());
                User loggedInUser = MBApplication.with().getPreferences().getLoggedUser();

                mRealm.beginTransaction();

                // update library and artist
                for (Song song : songsInLibrary) {
                    // Find-or-create by primary key keeps one stored row per song id; copy then
                    // overwrites its fields from the server object.
                    Song songRealm = mRealm.where(Song.class).equalTo("id", song.getId()).findFirst();
                    if (songRealm == null) {
                        songRealm = mRealm.createObject(Song.class, song.getId()); // Create a new object, which has a current id
                    }
                    // These flags are set on the server object before copy, so they reach the
                    // stored song only through that copy. A song returned here is marked as having
                    // no album.
                    song.setOwnerIds(String.valueOf(loggedInUser.getId()));
                    song.setInLibrary(true);
                    song.setSongWithoutAlbum(true);
                    songRealm.copy(song);

                    Artist artist = song.getArtist();
                    if (artist != null) {
                        Artist artistRealm = mRealm.where(Artist.class).equalTo("id", artist.getId()).findFirst();
                        if (artistRealm == null) {
                            artistRealm = mRealm.createObject(Artist.class, artist.getId()); // Create a new object, which has a current id
                        }
                        artistRealm.copy(artist);
                    }
                }

                mRealm.commitTransaction();

                // Adds these ids to the preference list that the song list broadcast later reads.
                createListSongsFromNFC(Collections.<Album>emptyList(),
                        Collections.<Playlist>emptyList(), songsInLibrary);
            }
        }catch (IOException e){
            e.printStackTrace();
            MBLog.e(TAG, "requestLibrarySongs" + e.getLocalizedMessage());

        }
    }

    /**
     * Stores library albums, their artists and their songs, linking each song to its album. It
     * writes through its own Realm instance from Realm.getDefaultInstance rather than mRealm,
     * inside a single transaction for all albums.
     */
    private void requestAlbumSongs() throws IOException {
        MBLog.i(TAG, "requestAlbumSongs");
        try{
            // A null or empty body leaves the database untouched.
            List<Album> result = ApiFactory.getAlbumService().getLibraryAlbum().execute().body();
            if(result != null && !result.isEmpty()){
                MBLog.i(TAG, "requestAlbumSongs result: " + result.size());
                User loggedInUser = MBApplication.with().getPreferences().getLoggedUser();
                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();

                // update library and artist
                for (Album album : result) {
                    Album albumRealm = realm.where(Album.class).equalTo("id", album.getId()).findFirst();
                    if (albumRealm == null) {
                        albumRealm = realm.createObject(Album.class, album.getId()); // Create a new object, which has a current id
                    }
                    // Every album and song from this call is stamped with the current user's id as
                    // owner before being copied.
                    album.setOwnerIds(String.valueOf(loggedInUser.getId()));
                    albumRealm.copy(album);


                    //update artist
                    Artist artist = album.getArtist();
                    if (artist != null) {
                        Artist artistRealm = realm.where(Artist.class).equalTo("id", artist.getId()).findFirst();
                        if (artistRealm == null) {
                            artistRealm = realm.createObject(Artist.class, artist.getId()); // Create a new object, which has a current id
                        }
                        artistRealm.copy(artist);
                        albumRealm.setArtist(artistRealm);
                    }

                    // update songs
                    List<Song> songs = album.getSongs();
                    // Album songs are marked as in the library but not without album, the opposite
                    // of requestLibrarySongs, and each gets a link to the stored album.
                    if (songs != null && !songs.isEmpty()) {
                        for (Song song : songs) {
                            Song songRealm = realm.where(Song.class).equalTo("id", song.getId()).findFirst();
                            if (songRealm == null) {
                                songRealm = realm.createObject(Song.class, song.getId()); // Create a new object, which has a current id
                            }
                            song.setOwnerIds(String.valueOf(loggedInUser.getId()));
                            song.setInLibrary(true);
                            song.setSongWithoutAlbum(false);
                            songRealm.copy(song);
                            songRealm.addAlbum(albumRealm);

                        }
                    }
                    // Called once per album, so ids are added to preferences album by album while
                    // the transaction is still open.
                    if (songs != null) {
                        createListSongsFromNFC(Collections.<Album>emptyList(),
                                Collections.<Playlist>emptyList(), songs);
                    }

                }
                realm.commitTransaction();
            }

        }catch (IOException e){
            e.printStackTrace();
            MBLog.e(TAG, "requestLibrarySongs" + e.getLocalizedMessage());
        }

    }

    /**
     * Brings every bead the server lists into the database under the current owner, then takes
     * that owner's ownership off local beads the server no longer lists. A non-successful reply
     * changes nothing.
     */
    private void requestAndUpdateBeads(int ownerId) throws Exception {

        Response<List<NFC>> response = ApiFactory.getNFCService().all().execute();
        MBLog.d(TAG, "requestAndUpdateBeads");

        if (response.isSuccessful()) {
            MBLog.d(TAG, "requestAndUpdateBeads successful");
            List<NFC> nfcManagementList = response.body();

            // RealmResults is a live view. Copying it into an ArrayList fixes the set of beads
            // stored before this sync, so beads inserted by loadAndUpdateNfcOwnership below are
            // not checked in the removal loop.
            RealmResults<NFC> nfcsInLocalDb = mRealm.where(NFC.class).findAll();
            List<NFC> nfcsInLocalDbCopy = new ArrayList<NFC>();
            nfcsInLocalDbCopy.addAll(nfcsInLocalDb);

            // Example with ownerId 7: local beads A and B owned by 7 and C owned by 3, server
            // returns only A. A is refreshed, B loses ownership, and C is left alone because its
            // owner is 3.
            if (nfcManagementList != null && !nfcManagementList.isEmpty()) {
                for (NFC nfcManagement : nfcManagementList) {
                    loadAndUpdateNfcOwnership(nfcManagement);
                }
                // Sent after all beads are processed, so the id list in preferences includes every
                // bead's songs added during this run.
                sendBroadCastListSongs(MBApplication.with().getPreferences().getArraySongIdsDownload());

                // Remove ownership of items in nfcsInLocalDb that do not exist in nfcManagementList
                for (NFC nfcManagement : nfcsInLocalDbCopy) {
                    // Matching is by uid only, with a linear scan of the server list for each
                    // local bead.
                    boolean existInDb = false;
                    for (NFC storedNfc : nfcManagementList) {
                        if (storedNfc.getUid().equals(nfcManagement.getUid())) {
                            existInDb = true;
                            break;
                        }
                    }
                    if (!existInDb) {
                        // Only beads owned by the current user are released; a bead of another
                        // owner keeps its owner.
                        if (nfcManagement.getOwner() == ownerId) {
                            removeNfcOwnership(nfcManagement);
                        }
                    }
                }

            } else {
                // An empty or missing server list means the user has no beads, so every local bead
                // they own is released.
                for (NFC nfcManagement : nfcsInLocalDb) {
                    if (nfcManagement.getOwner() == ownerId) {
                        removeNfcOwnership(nfcManagement);
                    }
                }
            }
        }

    }

    /**
     * Collects stored songs with no local file that the user owns, registers them with
     * DownloadHelper and downloads them. mSongs and mOutFile are filled here as parallel lists for
     * download.
     */
    private void downloadMissingMusicFiles(int ownerId) throws IOException {

        // Replaced on every call, so songs from an earlier run are not carried over.
        mSongs = new ArrayList<>();

        // Query song that does not exist local path, which needs to be downloaded
        RealmResults<Song> songs = mRealm.where(Song.class)
                .beginGroup()
                .isNull("localPath").or().isEmpty("localPath")
                .endGroup().findAll();

        // The query matches songs of every owner; BeadUtil.isOwner narrows them to ownerId.
        for (Song song : songs) {
            if (BeadUtil.isOwner(song, String.valueOf(ownerId))) {
                mSongs.add(song);
            }
        }

        // Nothing to fetch counts as success, so onDestroy will not raise the stop flag.
        if (mSongs.isEmpty()) {
            mSuccess = true;
            return;
        }

        // Stays false until download finishes its loop. onDestroy reads it to decide whether to
        // stop a running transfer.
        mSuccess = false;
        createListSongsFromNFC(Collections.<Album>emptyList(),
                Collections.<Playlist>emptyList(), mSongs);

        // Built from every missing song before the filter below, so songs already being downloaded
        // are also passed to addDownloadSongs.
        List<Integer> songIdList = new ArrayList<>();
        for (Song song : mSongs){
            songIdList.add(song.getId());
        }

        // Songs whose ids DownloadHelper already lists as downloading are dropped, so each song is
        // fetched by one download at a time.
        List<Integer> downloadingIds = DownloadHelper.getInstance().getDownloadSongIds();
        List<Song> pendingSongs = new ArrayList<>();

        MBLog.i(TAG," mSongs size: "+mSongs.size()+":"+downloadingIds.size());
        for (Song song : mSongs){
            if (downloadingIds.contains(song.getId())){
                continue;
            }
            pendingSongs.add(song);
        }
        mSongs = pendingSongs;

        // Index i of mOutFile is the target file for mSongs.get(i); download relies on this
        // pairing.
        mOutFile = new File[mSongs.size()];
        for (int i = 0 ; i < mSongs.size(); i++) {
            Song song = mSongs.get(i);

            String url = song.getFile();
            MBLog.i(TAG, "url = " + url);

            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(url);
            MBLog.i(TAG, "fileExtension = " + fileExtension);

            // The name comes from the URL. A name that ends with the MP3 extension but not the
            // music extension has that suffix, MP3_FILE_EXT_LEN characters long, swapped for the
            // music extension; any other name is kept as it is.
            String localName = URLUtil.guessFileName(url, null, fileExtension);
            if (!localName.endsWith(Const.MUSIC_FILE_EXT)) {
                if (localName.endsWith(Const.MP3_FILE_EXT)) {
                    localName = localName.substring(0, localName.length() - Const.MP3_FILE_EXT_LEN) + Const.MUSIC_FILE_EXT;
                }
            }
            MBLog.i(TAG, "local name = " + localName);

            // Check whether file has been downloaded
            File file = getDownloadedFile(localName);
            // A file of the same name already in the app directory is reused; otherwise the path
            // is only named here and created when the download writes it.
            if (file == null) {
                file = new File(MBApplication.with().getDirectory(), localName);
            } else {
                MBLog.i(TAG, localName + " existed");
            }
            mOutFile[i] = file;
        }

        // Registered before download starts, so the ids are marked as downloading while transfers
        // run.
        DownloadHelper.getInstance().addDownloadSongs(songIdList);

        download();
    }

    /**
     * Opened and closed by processData and shared by every helper below.
     */
    private Realm mRealm;
    /**
     * Songs still to download, in the same order as mOutFile.
     */
    private List<Song> mSongs;
    private File[] mOutFile;
    /**
     * True once there was nothing to download or the download loop ran to its end.
     */
    private boolean mSuccess;

    /**
     * Returns the directory entry whose name matches exactly, or null. listFiles gives null when
     * the directory cannot be listed, and that also yields null.
     */
    private File getDownloadedFile(String fileName) {
        File destDir = MBApplication.with().getDirectory();
        File[] files = destDir.listFiles();
        if (files != null) {
            for (File f : files) {
                MBLog.i(TAG, "path = " + f.getAbsolutePath());
                MBLog.i(TAG, "name = " + f.getName());
                if (f.getName().equals(fileName)) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Syncs one bead: fetches its albums, playlists and songs, upserts them with genres, artists
     * and song order, moves ownership from the bead's stored owner to the current user, and saves
     * the bead. One transaction spans both try blocks. It begins after the three fetches, and a
     * failure in either block cancels it so later beads can open their own.
     */
    private void loadAndUpdateNfcOwnership(NFC nfcManagement) {

        NFCService nfcService = ApiFactory.getNFCService();
        List<Album> albumList;
        List<Playlist> playlistList;
        List<Song> songList;
        NFC nfcRealm;
        RealmList<Album> albums;
        RealmList<Playlist> playlists;
        RealmList<Song> songs;
        try {
            // Check playlist deleted
            if (nfcManagement.getLastPlaylist() != null) {
                MBLog.i(TAG, getString(R.string.log_playlist_is_deleted, nfcManagement.getName(), nfcManagement.getLastPlaylist()));
            }

            // Three synchronous calls per bead. A null body makes the for loops below throw, which
            // cancels the write and skips this bead.
            retrofit2.Response<List<Album>> albumListRes = nfcService.nfcAlbums(nfcManagement.getUid()).execute();
            retrofit2.Response<List<Playlist>> playlistListRes = nfcService.nfcPlaylist(nfcManagement.getUid()).execute();
            retrofit2.Response<List<Song>> songListRes = nfcService.nfcSongs(nfcManagement.getUid()).execute();

            albumList = albumListRes.body();
            playlistList  = playlistListRes.body();
            songList = songListRes.body();

            mRealm.beginTransaction();

            // check existing nfc
            nfcRealm = mRealm.where(NFC.class).equalTo("uid", nfcManagement.getUid()).findFirst();

            // Owner recorded on the stored bead, or 0 for a bead new to this device. updateOwner
            // uses it to remove that owner from everything on the bead.
            int previousOwnerId = 0;
            if (nfcRealm != null) {
                previousOwnerId = nfcRealm.getOwner();
            }

            // update album
            albums = new RealmList<>();
            // Every album, playlist and song gathered here replaces the bead's lists at the end,
            // so items the server no longer returns are unlinked from the bead.
            for (Album album : albumList) {
                Album albumRealm = mRealm.where(Album.class).equalTo("id", album.getId()).findFirst();
                if (albumRealm == null) {
                    albumRealm = mRealm.createObject(Album.class, album.getId()); // Create a new object, which has a current id
                }
                albumRealm.copy(album);

                if (album.getArtist() != null) {
                    Artist artistRealm = mRealm.where(Artist.class).equalTo("id", album.getArtist().getId()).findFirst();
                    if (artistRealm == null) {
                        artistRealm = mRealm.createObject(Artist.class, album.getArtist().getId()); // Create a new object, which has a current id
                    }
                    artistRealm.copy(album.getArtist());
                    artistRealm.addAlbum(albumRealm);
                    albumRealm.setArtist(artistRealm);
                }

                // update genre

                RealmList<Genre> genreRealmList = new RealmList<>();
                // The album's genre list is rebuilt from the server's genres rather than merged
                // with the old one.
                for (Genre genre : album.getGenres()) {
                    Genre genreRealm = mRealm.where(Genre.class).equalTo("id", genre.getId()).findFirst();
                    if (genreRealm == null) {
                        genreRealm = mRealm.createObject(Genre.class, genre.getId()); // Create a new object, which has a current id
                    }
                    genreRealm.copy(genre);
                    genreRealmList.add(genreRealm);
                }
                albumRealm.setGenres(genreRealmList);

                // update album song
                updateAlbumAndSongs(albumRealm, album.getSongs(), previousOwnerId);
                albums.add(albumRealm);
            }

            // update playlist
            playlists = new RealmList<>();
            for (Playlist playlist : playlistList) {
                Playlist playlistRealm = mRealm.where(Playlist.class).equalTo("id", playlist.getId()).findFirst();
                if (playlistRealm == null) {
                    playlistRealm = mRealm.createObject(Playlist.class, playlist.getId()); // Create a new object, which has a current id
                }
                playlistRealm.copy(playlist);

                // update genre
                RealmList<Genre> genreRealmList = new RealmList<>();
                for (Genre genre : playlist.getGenres()) {
                    Genre genreRealm = mRealm.where(Genre.class).equalTo("id", genre.getId()).findFirst();
                    if (genreRealm == null) {
                        genreRealm = mRealm.createObject(Genre.class, genre.getId()); // Create a new object, which has a current id
                    }
                    genreRealm.copy(genre);
                    genreRealmList.add(genreRealm);
                }
                playlistRealm.setGenres(genreRealmList);

                // update playlist song
                updatePlaylistAndSongs(playlistRealm, playlist.getSongs(), previousOwnerId);
                playlists.add(playlistRealm);
            }

            // update individual songs of the bead
            songs = new RealmList<>();
            for (Song song : songList) {
                Song songRealm = mRealm.where(Song.class).equalTo("id", song.getId()).findFirst();
                if (songRealm == null) {
                    songRealm = mRealm.createObject(Song.class, song.getId()); // Create a new object, which has a current id
                }
                // The stored songWithoutAlbum flag is written onto the server object first, so
                // copy keeps the value set by the library steps instead of taking the server's.
                song.setSongWithoutAlbum(songRealm.isSongWithoutAlbum());
                songRealm.copy(song);

                // update artist
                if (song.getArtist() != null) {
                    Artist artistRealm = mRealm.where(Artist.class).equalTo("id", song.getArtist().getId()).findFirst();
                    if (artistRealm == null) {
                        artistRealm = mRealm.createObject(Artist.class, song.getArtist().getId()); // Create a new object, which has a current id
                    }
                    artistRealm.copy(song.getArtist());
                    songRealm.setArtist(artistRealm);
                }

                // update album
                List<Album> songAlbums = song.getAlbums();
                // Album links are replaced only when the server sends some; an empty or missing
                // list keeps the song's current albums.
                if (songAlbums != null && songAlbums.size() > 0) {
                    RealmList<Album> albumRealmList = new RealmList<>();
                    for (Album songAlbum : song.getAlbums()) {
                        Album albumRealm = mRealm.where(Album.class).equalTo("id", songAlbum.getId()).findFirst();
                        if (albumRealm == null) {
                            albumRealm = mRealm.createObject(Album.class, songAlbum.getId()); // Create a new object, which has a current id
                        }
                        albumRealm.copy(songAlbum);
                        albumRealmList.add(albumRealm);
                    }
                    songRealm.setAlbums(albumRealmList);
                }
                // Loose bead songs, like album and playlist songs, get the current user added and
                // the previous bead owner removed.
                updateOwner(songRealm, true, previousOwnerId);
                songs.add(songRealm);
            }
        } catch (Exception e) {
            // A failed write is cancelled, so the other beads and ownership removal can begin
            // their own.
            if (mRealm.isInTransaction()) {
                mRealm.cancelTransaction();
            }
            MBLog.e(TAG, "loadAndUpdateNfcOwnership = ", e);
            return;
        }

        try {
            // A bead new to the database is saved from the server object itself; an existing one
            // is overwritten field by field.
            if (nfcRealm == null) {
                nfcRealm = nfcManagement;
            } else {
                nfcRealm.copy(nfcManagement);
            }

            // Set after copy so the stored lists built above replace whatever copy brought in.
            nfcRealm.setAlbums(albums);
            nfcRealm.setPlaylists(playlists);
            nfcRealm.setSongs(songs);
            mRealm.insertOrUpdate(nfcRealm);
            mRealm.commitTransaction();

            MBLog.i(TAG, "loadAndUpdateNfcOwnership - DONE");
            // Ids of all library songs are added to this bead's song list before the ids are
            // recorded. The list is the one the server returned, so this changes that list.
            RealmResults<Song> songRealmResults = mRealm.where(Song.class).equalTo("inLibrary",true).findAll();
            if (songRealmResults != null && !songRealmResults.isEmpty()){
                songList.addAll(songRealmResults);
            }
            createListSongsFromNFC(albumList, playlistList, songList);
        } catch (Exception e) {
            if (mRealm.isInTransaction()) {
                mRealm.cancelTransaction();
            }
            MBLog.e(TAG, "loadAndUpdateNfcOwnership = " + nfcRealm.getUid(), e);
        }
    }

    /**
     * Rebuilds the album's song list and its SongOrder rows from the server order, and moves song
     * and album ownership from previousOwnerId to the current user. It must run inside an open
     * transaction.
     */
    private void updateAlbumAndSongs(Album album, RealmList<Song> albumSongs, int previousOwnerId) {
        // update ownerId
        updateOwner(album, true, previousOwnerId);


        // delete songOrder of album
        mRealm.where(SongOrder.class)
                .equalTo("itemId", album.getId())
                .equalTo("itemType", SongOrder.ITEM_TYPE_ALBUM)
                .findAll()
                .deleteAllFromRealm();

        // A null list stops after the old order rows are deleted, leaving the album's song list as
        // it was. An empty list reaches setSongs and clears it.
        if (albumSongs == null) {
            return;
        }

        RealmList<Song> songs = new RealmList<>();
        int order = 0;
        for (Song song : albumSongs) {

            Song songRealm = mRealm.where(Song.class).equalTo("id", song.getId()).findFirst();
            if (songRealm == null) {
                songRealm = mRealm.createObject(Song.class, song.getId()); // Create a new object, which has a current id
            }
            // Keeps the stored songWithoutAlbum value across copy, as in
            // loadAndUpdateNfcOwnership.
            song.setSongWithoutAlbum(songRealm.isSongWithoutAlbum());
            songRealm.copy(song);

            if (song.getArtist() != null) {
                Artist artistRealm = mRealm.where(Artist.class).equalTo("id", song.getArtist().getId()).findFirst();
                if (artistRealm == null) {
                    artistRealm = mRealm.createObject(Artist.class, song.getArtist().getId()); // Create a new object, which has a current id
                }
                artistRealm.copy(song.getArtist());
                songRealm.setArtist(artistRealm);
            }

            songRealm.addAlbum(album);
            songRealm.setInLibrary(true);
            // update ownerId
            updateOwner(songRealm, true, previousOwnerId);
            songs.add(songRealm);

            // add song order
            SongOrder songOrder = mRealm.createObject(SongOrder.class);
            // Order counts from 0 in server order. Album 12 with songs 5, 9 and 3 gives rows (12,
            // 5, 0), (12, 9, 1) and (12, 3, 2).
            songOrder.setItemId(album.getId());
            songOrder.setSongId(song.getId());
            songOrder.setOrder(order);
            songOrder.setItemType(SongOrder.ITEM_TYPE_ALBUM);
            order++;
        }

        // Replaces the album's songs with the stored objects just collected.
        album.setSongs(songs);
    }

    /**
     * Same rebuild as updateAlbumAndSongs for a playlist, with order rows of the playlist type.
     * Both a null and an empty song list return after the old rows are deleted, so an empty
     * playlist keeps its previous song list.
     */
    private void updatePlaylistAndSongs(Playlist playlist, RealmList<Song> playlistSongs,int previousOwnerId) {
        // update ownerId
        updateOwner(playlist, true, previousOwnerId);

        // delete songOrder of playlist
        mRealm.where(SongOrder.class)
                .equalTo("itemId", playlist.getId())
                .equalTo("itemType", SongOrder.ITEM_TYPE_PLAYLIST)
                .findAll()
                .deleteAllFromRealm();

        if (playlistSongs == null || playlistSongs.isEmpty()) {
            return;
        }

        RealmList<Song> songs = new RealmList<>();
        int order = 0;
        for (Song song : playlistSongs) {

            Song songRealm = mRealm.where(Song.class).equalTo("id", song.getId()).findFirst();
            if (songRealm == null) {
                songRealm = mRealm.createObject(Song.class, song.getId()); // Create a new object, which has a current id
            }
            // Keeps the stored songWithoutAlbum value across copy.
            song.setSongWithoutAlbum(songRealm.isSongWithoutAlbum());
            songRealm.copy(song);

            if (song.getArtist() != null) {
                Artist artistRealm = mRealm.where(Artist.class).equalTo("id", song.getArtist().getId()).findFirst();
                if (artistRealm == null) {
                    artistRealm = mRealm.createObject(Artist.class, song.getArtist().getId()); // Create a new object, which has a current id
                }
                artistRealm.copy(song.getArtist());
                songRealm.setArtist(artistRealm);
            }

            songRealm.addPlaylist(playlist);
            songRealm.setInLibrary(true);
            // update ownerId
            updateOwner(songRealm, true, previousOwnerId);
            songs.add(songRealm);

            // add song order
            SongOrder songOrder = mRealm.createObject(SongOrder.class);
            songOrder.setItemId(playlist.getId());
            songOrder.setSongId(song.getId());
            songOrder.setOrder(order);
            songOrder.setItemType(SongOrder.ITEM_TYPE_PLAYLIST);
            order++;
        }

        // Replaces the playlist's songs with the stored objects in server order.
        playlist.setSongs(songs);
    }

    /**
     * Takes the bead's recorded owner off the owner ids of its albums, playlists, their songs and
     * its loose songs, then sets the bead's owner to 0. It opens its own transaction, so it must
     * not be called while one is open.
     */
    private void removeNfcOwnership(NFC nfc) {
        // The id removed is the bead's stored owner, not the logged-in user; callers only pass
        // beads whose owner equals the current user.
        String ownerId = String.valueOf(nfc.getOwner());
        mRealm.beginTransaction();
        List<Album> albums = nfc.getAlbums();
        for (Album album : albums) {
            if (album.getSongs() != null) {
                for (Song song : album.getSongs()) {
                    song.setOwnerIds(BeadUtil.excludeOwner(song, ownerId));
                }
            }
            album.setOwnerIds(BeadUtil.excludeOwner(album, ownerId));
        }
        for (Playlist playlist : nfc.getPlaylists()) {
            if (playlist.getSongs() != null) {
                for (Song song : playlist.getSongs()) {
                    song.setOwnerIds(BeadUtil.excludeOwner(song, ownerId));
                }
            }
            playlist.setOwnerIds(BeadUtil.excludeOwner(playlist, ownerId));
        }
        for (Song song : nfc.getSongs()) {
            song.setOwnerIds(BeadUtil.excludeOwner(song, ownerId));
        }
        // Owner 0 is what loadAndUpdateNfcOwnership later reads as no previous owner.
        nfc.setOwner(0);
        mRealm.copyToRealmOrUpdate(nfc);
        mRealm.commitTransaction();
    }

    /**
     * Adds the logged-in user to a song's, album's or playlist's owner ids and removes
     * previousOwnerId when it is a different, positive id. Other object types are ignored, and
     * with no logged-in user nothing changes.
     */
    private void updateOwner(RealmObject object, boolean isReplace, int previousOwnerId) {
        MBLog.i("Realm", this.getClass().getSimpleName() + " - updateOwner = " + isReplace);
        User loggedInUser = MBApplication.with().getPreferences().getLoggedUser();
        if (loggedInUser == null) {
            return;
        }

        // Example: a song owned by 4 on a bead that passes from user 4 to user 7 gets 7 added and
        // 4 removed. With previousOwnerId 0 or 7 only 7 is added.
        String ownerId = String.valueOf(loggedInUser.getId());
        String previousOwnerIdStr = String.valueOf(previousOwnerId);

        if (object instanceof Song) {
            Song song = (Song) object;
            if (isReplace) {
                String ownerIds = BeadUtil.concatOwner(song.getOwnerIds(), ownerId);
                if (previousOwnerId > 0 && previousOwnerId != Integer.parseInt(ownerId)) {

                    MBLog.i("Realm", "updateOwner - excludeOwner: " + ownerIds + ", previousOwnerId = " + previousOwnerId);
                    ownerIds = BeadUtil.excludeOwner(ownerIds, previousOwnerIdStr);
                    MBLog.i("Realm", ">>> updateOwner - excludeOwner: " + ownerIds);
                }

                song.setOwnerIds(ownerIds);
            }
        } else if (object instanceof Album) {
            Album album = (Album) object;
            if (isReplace) {
                String ownerIds = BeadUtil.concatOwner(album.getOwnerIds(), ownerId);
                if (previousOwnerId > 0 && previousOwnerId != Integer.parseInt(ownerId)) {
                    MBLog.i("Realm", "updateOwner - excludeOwner: " + ownerIds + ", previousOwnerId = " + previousOwnerId);
                    ownerIds = BeadUtil.excludeOwner(ownerIds, previousOwnerIdStr);
                    MBLog.i("Realm", ">>> updateOwner - excludeOwner: " + ownerIds);
                }
                album.setOwnerIds(ownerIds);
            }
        } else if (object instanceof Playlist) {
            Playlist playlist = (Playlist) object;
            // Playlists also have a single owner field, set to the current user even when
            // isReplace is false.
            playlist.setOwner(Integer.parseInt(ownerId));
            if (isReplace) {
                String ownerIds = BeadUtil.concatOwner(playlist.getOwnerIds(), ownerId);
                if (previousOwnerId > 0 && previousOwnerId != Integer.parseInt(ownerId)) {
                    MBLog.i("Realm", "updateOwner - excludeOwner: " + ownerIds + ", previousOwnerId = " + previousOwnerId);
                    ownerIds = BeadUtil.excludeOwner(ownerIds, previousOwnerIdStr);
                    MBLog.i("Realm", ">>> updateOwner - excludeOwner: " + ownerIds);
                }
                playlist.setOwnerIds(ownerIds);
            }
        }
    }

    /**
     * Fetches each pending song in order, writes it to its mOutFile entry and stores the local
     * path. A failed song is logged and the loop moves on, and the stop flag makes the method
     * return at once, leaving mSuccess false.
     */
    private void download() throws IOException {
        MBLog.i(TAG, "Start download");

        // Create an OkHttpClient, this will be downloading the URL.
        OkHttpClient client = CommonUtil.getOkHttpClient();

        MBLog.i(TAG, "Song size...:" + mSongs.size());
        for (int i = 0; i < mSongs.size(); i++) {
            try {
                Song song = mSongs.get(i);
                String urlStr = song.getFile();
                File file = mOutFile[i];
                MBLog.i(TAG, "Downloading...:" + song.getId() + ":" + song.getName() + ":" + urlStr );
                // Cleared for each song so an interrupted run is not taken as a finished library;
                // processData's finally sets it again.
                MBApplication.with().getPreferences().setIsLibraryDownloaded(false);

                // An existing file is kept only when the stored song already has a local path; a
                // file with no recorded path is downloaded again over the old one.
                if (file.exists()) {
                    Song songRealm = mRealm.where(Song.class).equalTo("id", song.getId()).findFirst();
                    if (songRealm != null && !TextUtils.isEmpty(songRealm.getLocalPath())) {
                        MBLog.i(TAG, file.getName() + " ::: " + song.getName() + " has already downloaded");
                        updateSong(song, file.getAbsolutePath());
                        continue;
                    }
                }

                Request request = new Request.Builder()
                        .url(urlStr)
                        .build();

                okhttp3.Response response = client.newCall(request).execute();
                // An error answer is no song: nothing is written, and the song is tried next run.
                if (!response.isSuccessful()) {
                    response.close();
                    continue;
                }

                long totalByte = response.body().contentLength();

                InputStream is = response.body().byteStream();
                BufferedInputStream input = new BufferedInputStream(is);
                OutputStream output = new FileOutputStream(mOutFile[i]);

                // Reads 2048 bytes at a time; progress is checked after every chunk.
                byte data[] = new byte[2048];

                int boost = 0;
                int totalRead = 0;
                int percent = 0;
                int percentBefore = 0;
                try {
                    while ((boost = input.read(data)) > 0) {
                        // Returns mid-song with the output stream open and the partial file left
                        // in place; the song keeps its empty local path.
                        if(mStopped) return;

                        output.write(data, 0, boost);
                        totalRead += boost;
                        // Multiplying by 100L keeps the product in long. A 30,000,000-byte file
                        // with 25,000,000 bytes read gives 2,500,000,000, which is past the int
                        // range; the long result is 83. An unknown length (-1) shows no progress.
                        percent = totalByte > 0 ? (int)(totalRead * 100L / totalByte) : 0;
                        // A broadcast goes out only when the whole percent changes, so one song
                        // sends at most about a hundred.
                        if (percentBefore != percent){
                            percentBefore = percent;
                            sendBroadCastDownloadSongProgress(song.getId(),percent);
                        }
                    }

                    output.flush();
                    output.close();
                    input.close();

                    // A song counts as downloaded only when the bytes read equal the declared
                    // content length. OkHttp reports -1 for an unknown length, and then the whole
                    // body is the song.
                    if (totalByte == totalRead || totalByte < 0) {
                        MBLog.i(TAG, file.getName() + " ::: " + song.getName() + " downloaded");
                        updateSong(song, file.getAbsolutePath());
                    } else {
                        // An empty path keeps the song in the missing-file query, so the next run
                        // tries it again.
                        updateSong(song, "");
                    }

                } catch (Exception ex) {
                    // Streams are closed, the partial file is deleted and the path cleared before
                    // the error is rethrown to the outer catch, which logs it and goes on to the
                    // next song.
                    output.flush();
                    output.close();
                    input.close();

                    MBLog.i(TAG, "Delete file: " + song.getName() + mOutFile[i].toString());
                    mOutFile[i].delete();
                    updateSong(song, "");
                    throw ex;
                }
            }catch (Exception e){
                e.printStackTrace();
                MBLog.i(TAG, "Error download: " + e.getLocalizedMessage());
            }
        }
        // Reached after every song was tried, whether or not each one succeeded.
        mSuccess = true;
        MBLog.i(TAG, "End download");
    }

    /**
     * Writes the local path on the song and commits it. Errors are logged and not rethrown, so one
     * failed write does not stop the download loop.
     */
    private void updateSong(Song song, String localPath) {
        try {
            // If a transaction is already open, the path is written in it and that transaction is
            // committed as well.
            if (mRealm.isInTransaction()) {
                song.setLocalPath(localPath);
                mRealm.copyToRealmOrUpdate(song);
                mRealm.commitTransaction();
            } else {
                mRealm.beginTransaction();
                song.setLocalPath(localPath);
                mRealm.copyToRealmOrUpdate(song);
                mRealm.commitTransaction();
            }

            // Listeners hear of a song only when a real path was stored; clearing the path sends
            // nothing.
            if (!TextUtils.isEmpty(localPath)) {
                sendBroadCastDownloadSongDone(song.getId());
            }
        } catch (Exception ex) {
            MBLog.e(TAG, "updateSong", ex);
        }
    }

    /**
     * When the service is destroyed before the download loop finishes, the stop flag makes the
     * loop quit at its next chunk.
     */
    @Override
    public void onDestroy() {
        MBLog.i(TAG, "onDestroy");
        super.onDestroy();
        if (!mSuccess) {
            mStopped = true;
        }
    }

    /**
     * Tells listeners the id list in preferences was updated after bead sync.
     * LocalBroadcastManager delivers only inside this app's process.
     */
    private void sendBroadCastListSongs(String arraySongsOnBeads) {
        Intent intent = new Intent(ACTION_DOWNLOAD_LIST_SONG_DONE);
        intent.putExtra(EXTRA_SYNC_LIBRARY, true);
        intent.putExtra(EXTRA_LIST_SONGS_ON_BEAD, arraySongsOnBeads);
        intent.putExtra(EXTRA_DOWNLOAD_BEAD_ID, mBeadUID);
        MBLog.i(Const.TAG_INTENT, "setStatusAndSendBroadcast - action: " + ACTION_DOWNLOAD_LIST_SONG_DONE );
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Sent once per song whose local path was stored.
     */
    private void sendBroadCastDownloadSongDone(int songId) {
        Intent intent = new Intent(ACTION_DOWNLOAD_SONG_DONE);
        intent.putExtra(EXTRA_DOWNLOAD_SONG, songId);
        MBLog.i(Const.TAG_INTENT, "setStatusAndSendBroadcast - action: " + ACTION_DOWNLOAD_SONG_DONE );
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Progress is a whole percent from 0 to 100, or 0 when the length is unknown.
     */
    private void sendBroadCastDownloadSongProgress(int songId, int progress) {
        Intent intent = new Intent(ACTION_DOWNLOAD_SONG_PROGRESS);
        intent.putExtra(EXTRA_DOWNLOAD_SONG, songId);
        intent.putExtra(EXTRA_DOWNLOAD_SONG_PROGRESS,progress);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Sent once from processData's finally block, after success or failure.
     */
    private void setStatusAndSendBroadcast() {
        Intent intent = new Intent(ACTION_DOWNLOAD_SONG_FILES_DONE);
        MBLog.i(Const.TAG_INTENT, "setStatusAndSendBroadcast - action: " + ACTION_DOWNLOAD_SONG_FILES_DONE );
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Merges the song ids of the albums, playlists and loose songs into one ordered,
     * duplicate-free list and adds it to the preference ids. LinkedHashMap keeps the first
     * position of a repeated id, so album songs 5 and 9, playlist songs 9 and 3, and loose songs 3
     * and 7 give 5, 9, 3, 7.
     */
    private void createListSongsFromNFC(List<Album> listAlbum, List<Playlist> listPlaylist, List<Song> listSong) {
        LinkedHashMap<Integer, Song> songMap = new LinkedHashMap<>();

        for (Album album : listAlbum) {
            for (Song song : album.getSongs()) {
                songMap.put(song.getId(), song);
            }
        }

        for (Playlist playlist : listPlaylist) {
            for (Song song : playlist.getSongs()) {
                songMap.put(song.getId(), song);
            }
        }

        for (Song song : listSong) {
            songMap.put(song.getId(), song);
        }

        // The id string format is left to Util.buildSongArrayIdsFromMap.
        String listSongsIds = Util.buildSongArrayIdsFromMap(songMap);
        MBApplication.with().getPreferences().addArraySongIdsDownload(listSongsIds);
    }

    /**
     * Opens the download screen when any of the library, playlist or shared song flags is not yet
     * set and preferences hold song ids to download.
     */
    private void startDownloadPage() {
        boolean isLibraryPlaylistAndSharedSongDownloaded = MBApplication.with().getPreferences().isLibraryDownloaded()
                && MBApplication.with().getPreferences().isPlaylistDownloaded()
                && MBApplication.with().getPreferences().isSharedSongDownloaded();

        if (!isLibraryPlaylistAndSharedSongDownloaded
                && !TextUtils.isEmpty(MBApplication.with().getPreferences().getArraySongIdsDownload())) {
            if (mAlreadyShowDownload) {
                return;
            }
            // Set before starting the activity, so a second call from this service instance
            // returns early.
            mAlreadyShowDownload = true;

            startActivity(DownloadMusicActivity.getStartIntent(this));
        }
    }
}
