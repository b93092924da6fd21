/*
 * Refreshes the songs other users shared with the logged-in user and fetches their audio files,
 * running as a foreground intent service. processData drives three steps in order on one Realm
 * instance held in mRealm. First, songs listened through are deleted on the server and locally.
 * Next, the server's shared list is mirrored into SharedSong and Song records. Last, each pending
 * song is downloaded into the app directory, with mSongs and mOutFile filled as parallel arrays
 * and consumed index by index; progress and completion go out as local broadcasts, and onDestroy
 * can cut an unfinished download short through mStopped.
 */
package com.zalsarix.musicalbead.controller.bead;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.zalsarix.musicalbead.Const;
import com.zalsarix.musicalbead.MBApplication;
import com.zalsarix.musicalbead.controller.api.ApiFactory;
import com.zalsarix.musicalbead.controller.api.services.SongService;
import com.zalsarix.musicalbead.controller.util.CommonUtil;
import com.zalsarix.musicalbead.controller.util.DownloadHelper;
import com.zalsarix.musicalbead.controller.util.MBLog;
import com.zalsarix.musicalbead.model.dao.Album;
import com.zalsarix.musicalbead.model.dao.Artist;
import com.zalsarix.musicalbead.model.dao.SharedSong;
import com.zalsarix.musicalbead.model.dao.Song;
import com.zalsarix.musicalbead.model.dao.User;
import com.zalsarix.musicalbead.ui.mymusic.DownloadMusicActivity;
import com.zalsarix.musicalbead.ui.mymusic.SharedWithMeSongsFragment;
import com.zalsarix.musicalbead.ui.util.BeadUtil;
import com.zalsarix.musicalbead.ui.util.Extras;
import com.zalsarix.musicalbead.ui.util.Util;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Response;

public class SharedMusicLoaderService extends ForegroundIntentService {
    public static final String TAG = "MB.Service.SharedMusicLoaderService";
    public static final String ACTION_LOAD_BEAD_DONE = "SharedMusicLoaderService.bead.loading.done";
    public static final String ACTION_DOWNLOAD_LIST_SHARED_SONGS_DONE = "SharedMusicLoaderService.download.list.shared.song.done";
    public static final String SHARED_SONG_DELETED = "SharedMusicLoaderService.SHARED_SONG_DELETED";
    public static final String EXTRA_LOAD_MUSIC_ON_BEAD = "EXTRA_LOAD_MUSIC_ON_BEAD";
    /**
     * When the starting intent carries this extra, its value replaces ACTION_LOAD_BEAD_DONE as the
     * action of the final done broadcast; a missing or empty value falls back to the default.
     */
    public static final String EXTRA_BROADCAST_ACTION = "EXTRA_BROADCAST_ACTION";
    /**
     * Written by onDestroy and polled by the copy loop in download on the worker thread, hence
     * volatile; once true the loop returns without finishing the current file.
     */
    private volatile boolean mStopped = false;
    /**
     * True only when there was nothing to download or the download loop got through every song;
     * onDestroy reads it to decide whether to raise mStopped.
     */
    private boolean mSuccess;
    private List<Song> mSongs;
    /**
     * Target file for the entry of mSongs at the same index, so both must be rebuilt together.
     */
    private File[] mOutFile;
    /**
     * Bead UID from the starting intent, echoed back in the done broadcasts so receivers can match
     * them to their request; null when the intent has none.
     */
    private String mBeadUID;
    private String mExtraAction;
    /**
     * Opened at the start of processData and closed in its finally block, so every helper that
     * touches it may only run inside processData on that same thread.
     */
    private Realm mRealm;
    private static final int SERVICE_ID = 88884;
    /**
     * Makes startDownloadPage open the download screen at most once per service instance.
     */
    private boolean mAlreadyShowDownload = false;

    public SharedMusicLoaderService() {
        super(TAG);
    }

    @Override
    void processData(Intent intent) {
        MBLog.i(TAG, ":onHandleIntent");
        mBeadUID = intent.getStringExtra(EXTRA_LOAD_MUSIC_ON_BEAD);
        MBLog.i(TAG, ">>> uid: " + mBeadUID);
        mExtraAction = intent.getStringExtra(EXTRA_BROADCAST_ACTION);
        mRealm = Realm.getDefaultInstance();
        try {
            // Songs listened through are removed on the server first, so the list below leaves
            // them out.
            syncListenedSharedSongs();
            // get shared songs on cloud
            loadingSharedSongs();

            // Runs even when loadingSharedSongs returned early, working from whatever SharedSong
            // records are stored locally.
            downloadMissingMusicFiles();
        } catch (Exception e) {
            // Any failure ends the run here, including the IOException download rethrows after
            // deleting a partial file; songs not yet reached wait for the next start.
            MBLog.e(TAG, ":onHandleIntent", e);
        } finally {
            mRealm.close();
            // Set true however the run ended, undoing the false that download writes before each
            // song.
            MBApplication.with().getPreferences().setIsSharedSongDownloaded(true);
            // When loadingSharedSongs already broadcast on a missing user or a failed request,
            // receivers get this pair of broadcasts a second time.
            setStatusAndSendBroadcast();
        }
    }

    @Override
    String getServiceName() {
        MBLog.i(TAG, "Share Music Service");
        return Const.DOWNLOAD_SERVICE;
    }

    /**
     * Deletes every shared song that was listened through (MusicService sets its percent to 100)
     * on the server and, on success, locally.
     */
    private void syncListenedSharedSongs() {
        // Only records at exactly 100 qualify; downloadMissingMusicFiles takes the below-100 side.
        RealmResults<SharedSong> listenedSongs =
                mRealm.where(SharedSong.class)
                        .equalTo("listenPercent", 100)
                        .findAll();
        SongService songService = ApiFactory.getSongService();
        for (final SharedSong sharedSong :listenedSongs) {
            try {
                // Synchronous Retrofit call on the worker thread; a failed response or IOException
                // leaves the local record in place, so the deletion is tried again on the next
                // run.
                Response response = songService.deleteSharedSong(sharedSong.getSongId()).execute();
                if (response.isSuccessful()) {
                    // The song id is read for the broadcast and log before deleteFromRealm runs,
                    // since a deleted managed object can no longer be read.
                    Intent intent = new Intent(SHARED_SONG_DELETED);
                    intent.putExtra(Extras.SONG_EXTRA, sharedSong.getSongId());
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    MBLog.e(TAG, ":syncListenedSharedSongs - deleted shared song " + sharedSong.getSongId());
                    mRealm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            sharedSong.deleteFromRealm();
                        }
                    });
                } else {
                    MBLog.e(TAG, ":syncListenedSharedSongs - deleted shared song error code - " + response.code());
                }
            } catch (IOException e) {
                MBLog.e(TAG, ":syncListenedSharedSongs", e);
            }
        }
    }

    /**
     * Mirrors the server's shared-song list into Realm. It drops local SharedSong records the
     * server no longer lists, creates missing SharedSong and Song records in one transaction, then
     * saves and broadcasts the list of ids. With no logged-in user or a failed response it only
     * sends the done broadcasts and writes nothing; an IOException from the call propagates to
     * processData.
     */
    private void loadingSharedSongs() throws IOException {
        User loggedUser = MBApplication.with().getPreferences().getLoggedUser();
        if (loggedUser == null) {
            // back to app
            setStatusAndSendBroadcast();
            return;
        }
        final String userId = String.valueOf(loggedUser.getId());
            SongService songService = ApiFactory.getSongService();
            Response<List<Song>> response = songService.allSharedSongs().execute();
            if (response.isSuccessful()) {
                final List<Song> songs = response.body();
                // The expired flag records whether the server shares anything now: a null or empty
                // body sets it true.
                if (songs != null && !songs.isEmpty()) {
                    MBApplication.with().getPreferences().setExpiredSharedSong(false);
                } else {
                    MBApplication.with().getPreferences().setExpiredSharedSong(true);
                }
                // remove local shared songs that were deleted on cloud
                syncSharedSongsInLocal(songs);
                mRealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // Example: server song 7 with no local Song and no SharedSong gets a
                        // SharedSong(7) at 0 percent and, because sharedSong was null, a local
                        // copy through createSong.
                        for (Song song : songs) {
                            Song songInRealm =
                                    mRealm.where(Song.class)
                                            .equalTo("id", song.getId())
                                            .findFirst();
                            SharedSong sharedSong =
                                    mRealm.where(SharedSong.class)
                                            .equalTo("songId", song.getId())
                                            .findFirst();
                            // create the shared song record when it is missing
                            if (sharedSong == null) {
                                // Changes only the detached server object, so this flag is what
                                // createSong copies into the new local Song.
                                song.setInLibrary(false);
                                createSharedSong(song);
                            }
                            if (songInRealm != null) {
                                if (BeadUtil.isOwner(songInRealm.getOwnerIds(), userId))
                                    songInRealm.setInLibrary(true);
                            } else {
                                song.setInLibrary(false);
                                // sharedSong holds the value read before createSharedSong, so a
                                // brand-new share counts as null here and its Song is created; a
                                // share already listened through is not recreated.
                                if (sharedSong == null
                                        || sharedSong.getListenPercent() < 100)
                                    createSong(song);
                            }
                        }
                    }
                });

                // Runs after the transaction commits; the ids of every listed song, not only new
                // ones, are saved and broadcast.
                createListSongs(songs);
                sendBroadcastDownloadListSharedSongDone();
            } else {
                setStatusAndSendBroadcast();
            }
    }

    /**
     * Deletes each local SharedSong whose songId is absent from the server list, in one
     * transaction. Example: local records for songs 1, 2 and 3 against a server list of 2 and 3
     * delete only record 1. A null list deletes nothing, an empty list deletes every record, and
     * Song rows are left untouched.
     */
    private void syncSharedSongsInLocal(final List<Song> songs) {
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                List<SharedSong> sharedSongs = mRealm.where(SharedSong.class)
                        .findAll();
                if (sharedSongs == null || sharedSongs.isEmpty() || songs == null)
                    return;
                // Ids are gathered first and deleted in a second pass, so the loop does not remove
                // records from the results it is iterating.
                List<Integer> deletedSongIds = new ArrayList<>();
                for (SharedSong sharedSong : sharedSongs) {
                    boolean isDeleted = true;
                    for (Song song : songs) {
                        // Linear scan of the server list for each local record, compared by int
                        // id.
                        if (song.getId() == sharedSong.getSongId()) {
                            isDeleted = false;
                            break;
                        }
                    }
                    if (isDeleted)
                        deletedSongIds.add(sharedSong.getSongId());
                }
                for (Integer deletedSongId : deletedSongIds) {
                    SharedSong deletedSharedSong = mRealm.where(SharedSong.class)
                            .equalTo("songId", deletedSongId)
                            .findFirst();
                    deletedSharedSong.deleteFromRealm();
                }
            }
        });

    }

    /**
     * Must run inside a Realm transaction; createObject with the song id as primary key fails if
     * that SharedSong already exists, which the caller rules out by checking first.
     */
    private void createSharedSong(Song song) {
        mRealm.createObject(SharedSong.class, song.getId())
                .setListenPercent(0);
    }

    /**
     * Copies a detached server Song into Realm with its artist and albums, inside the caller's
     * transaction. The caller reaches it only when no Song with this id exists, since createObject
     * on an existing primary key fails. Existing Artist and Album rows are reused and overwritten
     * with the server's data rather than duplicated.
     */
    private void createSong(Song song) {
        Song localSong = mRealm.createObject(Song.class, song.getId());
        localSong.copy(song);
        if (song.getArtist() != null) {
            Artist artist = mRealm.where(Artist.class).equalTo("id", song.getArtist().getId()).findFirst();
            if (artist == null) {
                artist = mRealm.createObject(Artist.class, song.getArtist().getId());
                artist.copy(song.getArtist());
            } else {
                artist.copy(song.getArtist());
            }
            mRealm.copyToRealmOrUpdate(artist);
            localSong.setArtist(artist);
        }
        if (song.getAlbums() != null && !song.getAlbums().isEmpty()) {
            RealmList<Album> albums = new RealmList<>();
            for (Album album :song.getAlbums()) {
                Album localAlbum  = mRealm.where(Album.class).equalTo("id", album.getId()).findFirst();
                if (localAlbum == null) localAlbum = mRealm.createObject(Album.class, album.getId());
                localAlbum.copy(album);
                // The album also lists this song, so the link is kept in both directions.
                localAlbum.getSongs().add(localSong);
                albums.add(localAlbum);
                mRealm.copyToRealmOrUpdate(localAlbum);
            }
            localSong.setAlbums(albums);
        }
        mRealm.copyToRealmOrUpdate(localSong);
    }

    /**
     * Collects pending shared songs that have a local Song, drops the ones DownloadHelper already
     * lists, picks a target file for each remaining song in mOutFile and then runs download.
     */
    private void downloadMissingMusicFiles() throws IOException {
        mSongs = new ArrayList<>();
            RealmResults<SharedSong> sharedSongs =
                    mRealm
                            .where(SharedSong.class)
                            .lessThan("listenPercent", 100)
                            .findAll();
                for (SharedSong sharedSong :sharedSongs) {
                Song song = mRealm.where(Song.class).equalTo("id", sharedSong.getSongId()).findFirst();
                if (song != null) {
                    mSongs.add(song);
                }
            }

            // No pending songs counts as success, so onDestroy will not raise mStopped.
            if (mSongs.isEmpty()) {
                mSuccess = true;
                return;
            }
            mSuccess = false;
            // songIds keeps every pending song, including those filtered out below, and is what
            // gets registered with DownloadHelper.
            List<Integer> songIds = new ArrayList<>();
            for (Song item :mSongs) {
                songIds.add(item.getId());
            }
            List<Integer> downloadSongs = DownloadHelper.getInstance().getDownloadSongIds();

            List<Song> songsToDownload = new ArrayList<>();
            for (Song item :mSongs) {
                // Songs DownloadHelper already tracks are left out so a second download of them is
                // not started here.
                if (!downloadSongs.contains(item.getId())) songsToDownload.add(item);
            }
            mSongs = songsToDownload;

            mOutFile = new File[mSongs.size()];
                for (int i = 0; i < mSongs.size(); i++) {
                String url = mSongs.get(i).getFile();
                MBLog.i(TAG, "url = " + url);

                // The name comes from getFile even when download later falls back to the sample
                // URL. An .mp3 name not already ending in MUSIC_FILE_EXT has its last
                // MP3_FILE_EXT_LEN characters replaced by MUSIC_FILE_EXT, e.g. a URL ending in
                // track.mp3 gives track followed by MUSIC_FILE_EXT.
                String fileExtension = MimeTypeMap.getFileExtensionFromUrl(url);
                MBLog.i(TAG, "fileExtension = " + fileExtension);
                String localName = URLUtil.guessFileName(url, null, fileExtension);
                if (!localName.endsWith(Const.MUSIC_FILE_EXT) && localName.endsWith(Const.MP3_FILE_EXT)) {
                    localName = localName.substring(0, localName.length() - Const.MP3_FILE_EXT_LEN) + Const.MUSIC_FILE_EXT;
                }
                MBLog.i(TAG, "local name = " + localName);

                // A file of the same name already in the app directory becomes the target;
                // download then decides whether it can be skipped.
                File downloadFile = getDownloadedFile(localName);
                if (downloadFile == null) {
                    downloadFile = new File(MBApplication.with().getDirectory(), localName);
                } else {
                    MBLog.i(TAG, localName + " existed");
                }
                mOutFile[i] = downloadFile;
            }

            MBLog.i(TAG, "addDownloadSongs: " + songIds);
            DownloadHelper.getInstance().addDownloadSongs(songIds);
            download();
    }

    /**
     * Sends the done broadcast with the bead UID, under the caller's action when one was given,
     * then always tells SharedWithMeSongsFragment that loading finished.
     */
    private void setStatusAndSendBroadcast() {
        String action = TextUtils.isEmpty(mExtraAction) ? ACTION_LOAD_BEAD_DONE : mExtraAction;
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_LOAD_MUSIC_ON_BEAD, mBeadUID);
        MBLog.i(Const.TAG_INTENT, "setStatusAndSendBroadcast - action: " + action);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        intent = new Intent(SharedWithMeSongsFragment.ACTION_SHARED_SONGS_LOADING_DONE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Sent only after the shared list was stored; unlike setStatusAndSendBroadcast its action
     * cannot be overridden.
     */
    private void sendBroadcastDownloadListSharedSongDone() {
        Intent intent = new Intent(ACTION_DOWNLOAD_LIST_SHARED_SONGS_DONE);
        intent.putExtra(EXTRA_LOAD_MUSIC_ON_BEAD, mBeadUID);
        MBLog.i(Const.TAG_INTENT, "sendBroadcastDownloadListSharedSongDone - action: " + ACTION_DOWNLOAD_LIST_SHARED_SONGS_DONE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @SuppressWarnings("ConstantConditions")
    private File getDownloadedFile(String name) {
        File dir = MBApplication.with().getDirectory();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                MBLog.i(TAG, "path = " + file.getAbsolutePath());
                MBLog.i(TAG, "name = " + file.getName());
                if (file.getName().equals(name)) return file;
            }
        }
        return null;
    }

    @SuppressWarnings("ConstantConditions")
    private void download() throws IOException {
        MBLog.i(TAG, "Start download");

        OkHttpClient httpClient = CommonUtil.getOkHttpClient();

        for (int i = 0; i < mSongs.size(); i++) {
            Song song = mSongs.get(i);
            String url;
            if (TextUtils.isEmpty(song.getFile())) {
                // An empty file URL falls back to the song's sample URL.
                url = song.getSampleUrl();
            } else {
                url = song.getFile();
            }
            File file = mOutFile[i];

            MBLog.i(TAG, "Downloading..." + song.getName() + ":" + url);

            // Cleared before each song and set true again by processData's finally block.
            MBApplication.with().getPreferences().setIsSharedSongDownloaded(false);
            // Skip files that are already downloaded
            if (file.exists() && mRealm.where(Song.class).equalTo("id", song.getId())
                    .findFirst() != null
                    && !TextUtils.isEmpty(
                    mRealm.where(Song.class).equalTo("id", song.getId())
                            .findFirst().getLocalPath())) {
                MBLog.i(TAG, file.getName() + " ::: " + song.getName() + " has already downloaded");
                // Still goes through updateSong so receivers get a done broadcast for the existing
                // file.
                updateSong(song, file.getAbsolutePath());
                continue;
            }
            Request request = new Request.Builder()
                    .url(url)
                    .build();

            okhttp3.Response response = httpClient.newCall(request).execute();
            // An error answer is no song: nothing is written, and the song is tried next run.
            if (!response.isSuccessful()) {
                response.close();
                continue;
            }
            long total = response.body().contentLength();
            InputStream is = response.body().byteStream();
            BufferedInputStream input = new BufferedInputStream(is);
            OutputStream output = new FileOutputStream(mOutFile[i]);

            try {
                byte data[] = new byte[2048];
                int count, downloadedBytes = 0;
                int lastProgress = 0;
                while ((count = input.read(data)) > 0) {
                    // Leaves without closing the streams or setting mSuccess, because onDestroy
                    // raised the flag while the service is going away.
                    if (mStopped)
                        return;

                    output.write(data, 0, count);
                    downloadedBytes += count;
                    // Percent of the reported length: total 5,000,000 with 2,048,000 bytes written
                    // gives 204,800,000 / 5,000,000 = 40, the long multiply keeping the product
                    // out of int range. An unknown length keeps progress at 0.
                    int progress = total > 0 ? (int) (downloadedBytes * 100L / total) : 0;

                    // Broadcasts only when the whole percent changes, so a song yields at most 100
                    // progress broadcasts.
                    if (lastProgress != progress) {
                        sendBroadCastDownloadSongProgress(song.getId(), progress);
                        lastProgress = progress;
                    }
                }
                // Success is judged by comparing the bytes written with the reported length. With
                // an unknown length (-1) the whole body is the song.
                output.flush();
                output.close();
                input.close();

                // Copied?
                if (total == downloadedBytes || total < 0) {
                    MBLog.i(TAG, file.getName() + " ::: " + song.getName() + " downloaded");
                    updateSong(song, file.getAbsolutePath());
                } else {
                    // A short copy keeps the file but stores an empty path, so the skip check
                    // above rejects it and the next run downloads it again.
                    updateSong(song, "");
                }
            } catch (Exception e) {
                // Stop copy
                output.flush();
                output.close();
                input.close();

                MBLog.i(TAG, "Delete file: " + song.getName() + mOutFile[i].toString());

                // Delete file
                mOutFile[i].delete();
                updateSong(song, "");
                // Rethrown so processData stops the whole run; later songs wait for the next
                // start.
                throw e;
            }
        }

        mSuccess = true;
        MBLog.i(TAG, "End download");
    }

    /**
     * Stores path as the song's local path and commits. If a transaction is already open on mRealm
     * the write joins it and commits it, ending the caller's transaction. Errors are logged and
     * swallowed, and a done broadcast goes out only for a non-empty path.
     */
    private void updateSong(final Song song, final String path) {
        try {
            if (mRealm.isInTransaction()) {
                song.setLocalPath(path);
                mRealm.copyToRealmOrUpdate(song);
                mRealm.commitTransaction();
            } else {
                mRealm.beginTransaction();
                song.setLocalPath(path);
                mRealm.copyToRealmOrUpdate(song);
                mRealm.commitTransaction();
            }

            if (!TextUtils.isEmpty(path)) {
                sendBroadCastDownloadSongDone(song.getId());
            }
        } catch (Exception e) {
            MBLog.e(TAG, "updateSong", e);
        }

    }

    @Override
    public void onDestroy() {
        MBLog.i(TAG, "onDestroy");
        super.onDestroy();
        // A run that already succeeded is left alone; otherwise the copy loop in download sees
        // mStopped and returns.
        if (!mSuccess)
            mStopped = true;
    }

    /**
     * Uses NFCMusicDownloadService's action and extra names, so receivers of that service's list
     * broadcasts get this list too.
     */
    private void sendBroadCastListSongs(String arraySongIds) {
        Intent intent = new Intent(NFCMusicDownloadService.ACTION_DOWNLOAD_LIST_SONG_DONE);
        intent.putExtra(NFCMusicDownloadService.EXTRA_LIST_SONGS_ON_BEAD, arraySongIds);
        MBLog.i(Const.TAG_INTENT, "setStatusAndSendBroadcast - action: " + NFCMusicDownloadService.ACTION_DOWNLOAD_LIST_SONG_DONE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Same action and extra as NFCMusicDownloadService's song-done broadcast, so one receiver
     * serves both services.
     */
    private void sendBroadCastDownloadSongDone(int songId) {
        Intent intent = new Intent(NFCMusicDownloadService.ACTION_DOWNLOAD_SONG_DONE);
        intent.putExtra(NFCMusicDownloadService.EXTRA_DOWNLOAD_SONG, songId);
        MBLog.i(Const.TAG_INTENT, "setStatusAndSendBroadcast - action: " + NFCMusicDownloadService.ACTION_DOWNLOAD_SONG_DONE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendBroadCastDownloadSongProgress(int songId, int progress) {
        Intent intent = new Intent(NFCMusicDownloadService.ACTION_DOWNLOAD_SONG_PROGRESS);
        intent.putExtra(NFCMusicDownloadService.EXTRA_DOWNLOAD_SONG, songId);
        intent.putExtra(NFCMusicDownloadService.EXTRA_DOWNLOAD_SONG_PROGRESS, progress);
        MBLog.i(Const.TAG_INTENT, "setStatusAndSendBroadcast - action: " + NFCMusicDownloadService.ACTION_DOWNLOAD_SONG_PROGRESS);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Keys the songs by id in a LinkedHashMap, so a repeated id keeps its first position but the
     * later Song. The map is turned into an id string through Util, passed to
     * addArraySongIdsDownload and broadcast.
     */
    private void createListSongs(List<Song> aListSong){
        LinkedHashMap<Integer, Song> mapSongs = new LinkedHashMap<>();
        for (Song song : aListSong) {
            mapSongs.put(song.getId(), song);
        }
        String arraySongIds= Util.buildSongArrayIdsFromMap(mapSongs);
        MBApplication.with().getPreferences().
                addArraySongIdsDownload(arraySongIds);
        sendBroadCastListSongs(arraySongIds);
    }

    /**
     * Opens DownloadMusicActivity only when library, playlists and shared songs are not all marked
     * downloaded and a saved pending-id string exists, and at most once per instance through
     * mAlreadyShowDownload.
     */
    private void startDownloadPage(){
        boolean isLibDownloaded = MBApplication.with().getPreferences().isLibraryDownloaded();
        boolean isPlaylistsDownloaded = MBApplication.with().getPreferences().isPlaylistDownloaded();
        boolean isSharedSongsDownloaded = MBApplication.with().getPreferences().isSharedSongDownloaded();

        if(!(isLibDownloaded && isPlaylistsDownloaded  && isSharedSongsDownloaded) &&
                !TextUtils.isEmpty(MBApplication.with().getPreferences().getArraySongIdsDownload()) &&
                !mAlreadyShowDownload){
            mAlreadyShowDownload = true;
            Intent i = DownloadMusicActivity.getStartIntent(this);
            startActivity(i);
        }
    }
    @Override
    int getServiceId() {
        return SERVICE_ID;
    }
}
