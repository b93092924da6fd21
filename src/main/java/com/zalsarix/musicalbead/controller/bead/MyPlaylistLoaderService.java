/*
 * Syncs the logged-in user's playlists from the server into the local Realm database, then
 * downloads the audio files of that user's songs that have no local path yet, reporting progress
 * through local broadcasts. processData drives one run: it marks loading, opens the Realm that
 * every helper uses through mRealm, merges the playlists, then collects and downloads missing
 * files, and in its finally block closes Realm and broadcasts the loaded status.
 * downloadMissingMusicFiles builds mSongs and mOutFile as lists aligned by index, and download
 * consumes them in that order. onDestroy can set mStopped, which the copy loop checks on each
 * chunk.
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
import com.zalsarix.musicalbead.controller.util.CommonUtil;
import com.zalsarix.musicalbead.controller.util.DownloadHelper;
import com.zalsarix.musicalbead.controller.util.MBLog;
import com.zalsarix.musicalbead.model.dao.Album;
import com.zalsarix.musicalbead.model.dao.Artist;
import com.zalsarix.musicalbead.model.dao.Genre;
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
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Response;

public class MyPlaylistLoaderService extends ForegroundIntentService {

    /**
     * Also passed to the superclass constructor as the service name.
     */
    private static final String TAG = "MB.Service.MyPlaylistLoaderService";
    /**
     * Broadcast by setStatusAndSendBroadcast at the end of each run that had a logged-in user.
     */
    public static final String ACTION_LOAD_MY_PLAYLIST_DONE = "my_playlist.loading.done";
    private static final int SERVICE_ID = 88882;

    /**
     * Loading states are stored through setMyPlaylistLoadingStatus: NONE when no user is logged
     * in, LOADING during a run, LOADED after it.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_LOADED = 2;
    /**
     * Set by onDestroy only while mSuccess is false. The download loop reads it after each chunk
     * and returns, so the song being copied gets no local path and later songs are not tried.
     */
    private boolean mStopped = false;
    /**
     * Entry i is the target file for mSongs.get(i), so any filtering of one list must be applied
     * to the other at the same index.
     */
    private File[] mOutFile;
    /**
     * Opened and closed inside processData, so helpers that use it are valid only during that
     * call.
     */
    private Realm mRealm;
    /**
     * True when there was nothing to download or when the download loop ran to its end.
     */
    private boolean mSuccess;
    private List<Song> mSongs;
    /**
     * Lets startDownloadPage open the download screen at most once per service instance.
     */
    private boolean mAlreadyShowDownload = false;

    public MyPlaylistLoaderService() {
        super(TAG);
    }

    @Override
    void processData(Intent intent) {
        MBLog.i(TAG, "onHandleIntent");
        MBApplication.with().setMyPlaylistLoadingStatus(STATUS_LOADING);

        int ownerId;
        User loggedUser = MBApplication.with().getPreferences().getLoggedUser();
        if (loggedUser == null) {
            MBApplication.with().setMyPlaylistLoadingStatus(STATUS_NONE);
            return;
        } else {
            ownerId = loggedUser.getId();
        }
        mRealm = Realm.getDefaultInstance();
        try {
            requestAndUpdatePlaylists(ownerId);
            downloadMissingMusicFiles(ownerId);
        } catch (Exception e) {
            MBLog.e(TAG, "onHandleIntent", e);
        } finally {
            mRealm.close();
            MBApplication.with().getPreferences().setIsPlaylistDownloaded(true);
            setStatusAndSendBroadcast();
        }
    }

    @Override
    String getServiceName() {
        MBLog.i(TAG, "MyPlaylist Service");
        return Const.DOWNLOAD_SERVICE;
    }

    /**
     * Makes a synchronous Retrofit call. An unsuccessful response skips both the merge and
     * createListSongs. An IOException from the call reaches processData's catch block.
     */
    private void requestAndUpdatePlaylists(int ownerId) throws IOException {
        Response<List<Playlist>> response = ApiFactory
                .getPlaylistService()
                .all()
                .execute();

        if (response.isSuccessful()) {
            List<Playlist> playlists = response.body();
            // The plain list holds the playlists stored before this sync, sorted by lastSaved, so
            // the stale check below does not depend on rows written during the merge.
            RealmResults<Playlist> findAll = mRealm.where(Playlist.class).findAllSorted("lastSaved");
            List<Playlist> localPlaylists = new ArrayList<>();
            localPlaylists.addAll(findAll);
            if (playlists != null && !playlists.isEmpty()) {
                for (Playlist item : playlists) {
                    loadAndUpdatePlaylistOwnership(item);
                }
                // remove old data
                for (Playlist item: localPlaylists) {
                    boolean exists = false;
                    for (Playlist remote: playlists) {
                        if (remote.getId() == item.getId()) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists && item.getOwner() == ownerId) {
                        removePlaylistOwnership(item);
                    }
                }
            } else {
                // A null or empty server list means every local playlist of this user is no longer
                // owned.
                for (Playlist item: findAll) {
                    if (item.getOwner() == ownerId) {
                        removePlaylistOwnership(item);
                    }
                }
            }
            // Records the ids of all songs in the server playlists for later downloading and
            // announces them.
            createListSongs(playlists);
        }
    }

    /**
     * The owner id is read before setOwner(0) clears it. The playlist's owner id list and those of
     * its songs are updated in one transaction.
     */
    private void removePlaylistOwnership(Playlist item) {
        // remove the owner from the playlist and its songs
        String ownerIdStr = String.valueOf(item.getOwner());
        mRealm.beginTransaction();
        if (item.getSongs() != null) {
            for (Song tmp: item.getSongs()) {
                tmp.setOwnerIds(BeadUtil.excludeOwner(tmp, ownerIdStr));
            }
        }
        item.setOwnerIds(BeadUtil.excludeOwner(item, ownerIdStr));
        for (Song tmp: item.getSongs()) {
            tmp.setOwnerIds(BeadUtil.excludeOwner(tmp, ownerIdStr));
        }
        // An owner of 0 counts as no previous owner in updateOwner, which excludes only ids
        // greater than 0.
        item.setOwner(0);
        mRealm.copyToRealmOrUpdate(item);
        mRealm.commitTransaction();
    }

    /**
     * Selects songs whose localPath is null or empty and that BeadUtil reports as owned by this
     * user, then works out a target file for each. Songs whose ids DownloadHelper already lists
     * are dropped, all selected ids are registered with DownloadHelper, and the remaining songs
     * are downloaded.
     */
    private void downloadMissingMusicFiles(int ownerId) throws IOException {
        mSongs = new ArrayList<>();
        RealmResults<Song> songs = mRealm.where(Song.class).beginGroup().isNull("localPath").or().isEmpty("localPath")
                .endGroup().findAll();
        for (Song song: songs) {
            if (BeadUtil.isOwner(song, String.valueOf(ownerId))) {
                mSongs.add(song);
            }
        }
        // Having nothing to fetch counts as success, so onDestroy will not raise mStopped.
        if (mSongs.isEmpty()) {
            mSuccess = true;
            return;
        }

        mSuccess = false;
        mOutFile = new File[mSongs.size()];
        for (int i = 0; i < mSongs.size(); i++) {
            Song tmp = mSongs.get(i);
            String url = tmp.getFile();
            MBLog.i(TAG, "url = " + url);
            // The local file name is guessed from the URL and its extension. A name ending in the
            // MP3 extension but not the music extension has its last MP3_FILE_EXT_LEN characters
            // replaced by Const.MUSIC_FILE_EXT.
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(url);
            MBLog.i(TAG, "fileExtension = " + fileExtension);
            String guessedFileName = URLUtil.guessFileName(url, null, fileExtension);
            if (!guessedFileName.endsWith(Const.MUSIC_FILE_EXT) && guessedFileName.endsWith(Const.MP3_FILE_EXT)) {
                guessedFileName = guessedFileName.substring(0, guessedFileName.length() - Const.MP3_FILE_EXT_LEN) + Const.MUSIC_FILE_EXT;
            }
            MBLog.i(TAG, "local name = " + guessedFileName);
            // An existing file with the same name in the app directory is reused. Otherwise a File
            // that is not yet created on disk is used.
            File tmpFile = getDownloadedFile(guessedFileName);
            if (tmpFile == null) {
                tmpFile = new File(MBApplication.with().getDirectory(), guessedFileName);
            } else {
                MBLog.i(TAG, guessedFileName + " existed");
            }
            mOutFile[i] = tmpFile;
        }

        List<Integer> songIds = new ArrayList<>();
        for (Song item : mSongs) {
            songIds.add(item.getId());
        }

        List<Integer> listDownloadSongIds = DownloadHelper.getInstance().getDownloadSongIds();

        // keep the output files aligned with the songs left to download
        List<Song> downloadSongs = new ArrayList<Song>();
        List<File> downloadFiles = new ArrayList<File>();
        // Filters both lists together so indices stay aligned. For example, songs [A,B,C] with B
        // already registered become [A,C] with files [fA,fC].
        for (int i = 0; i < mSongs.size(); i++) {
            Song item = mSongs.get(i);
            if (listDownloadSongIds.contains(item.getId())) {
                continue;
            }
            downloadSongs.add(item);
            downloadFiles.add(mOutFile[i]);
        }
        mSongs = downloadSongs;
        mOutFile = downloadFiles.toArray(new File[0]);

        // Registers the ids of every selected song, including those just skipped, before any
        // download starts.
        DownloadHelper.getInstance().addDownloadSongs(songIds);

        download();
    }

    private void setStatusAndSendBroadcast() {
        // The status is set before the broadcast, so receivers that read it on receipt see LOADED.
        MBApplication.with().setMyPlaylistLoadingStatus(STATUS_LOADED);
        Intent intent = new Intent(ACTION_LOAD_MY_PLAYLIST_DONE);
        MBLog.i(Const.TAG_INTENT, "setStatusAndSendBroadcast - action: " + ACTION_LOAD_MY_PLAYLIST_DONE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private File getDownloadedFile(String localFileName) {
        // Scans the app directory linearly by exact name. listFiles returns null when the
        // directory cannot be listed, and then the result is null.
        File[] fileNames = MBApplication.with().getDirectory().listFiles();
        if (fileNames != null) {
            for (File file: fileNames) {
                MBLog.i(TAG, "path = " + file.getAbsolutePath());
                MBLog.i(TAG, "name = " + file.getName());
                if (file.getName().equals(localFileName)) {
                    return file;
                }
            }
        }
        return null;
    }

    /**
     * Each server playlist gets its own transaction. The playlist is found or created by id, its
     * previous owner is remembered for updateOwner, and genres and songs are attached as database
     * objects. If anything fails, only this playlist's transaction is cancelled, and the other
     * playlists are still merged.
     */
    private void loadAndUpdatePlaylistOwnership(Playlist playlist) {
        try {
            mRealm.beginTransaction();
            int previousOwnerId = 0;
            Playlist currentPlaylist = mRealm.where(Playlist.class).equalTo("id", playlist.getId()).findFirst();
            if (currentPlaylist != null) {
                previousOwnerId = currentPlaylist.getOwner();
            } else {
                currentPlaylist = mRealm.createObject(Playlist.class, playlist.getId());
            }
            // The server copy carries no local image, so the stored value is put into it before
            // copy overwrites the database object.
            playlist.setLocalImage(currentPlaylist.getLocalImage());
            currentPlaylist.copy(playlist);

            mRealm.copyToRealmOrUpdate(currentPlaylist);
            RealmList<Genre> genres = new RealmList<>();
            for (Genre genre : playlist.getGenres()) {
                Genre currentGenre = mRealm.where(Genre.class).equalTo("id", genre.getId()).findFirst();
                if (currentGenre == null) {
                    currentGenre = mRealm.createObject(Genre.class, genre.getId());
                }
                currentGenre.copy(genre);
                genres.add(currentGenre);
            }
            currentPlaylist.setGenres(genres);
            // lastSaved is the sort key read by requestAndUpdatePlaylists.
            currentPlaylist.setLastSaved(new Date());

            updatePlaylistAndSongs(currentPlaylist, playlist.getSongs(), previousOwnerId);

            mRealm.commitTransaction();
            MBLog.i(TAG, "loadAndUpdatePlaylistOwnership - DONE");
        } catch (Exception e) {
            // A failed write is cancelled, so it is neither kept open nor committed later.
            if (mRealm.isInTransaction()) {
                mRealm.cancelTransaction();
            }
            MBLog.e(TAG, "loadAndUpdatePlaylistOwnership = " + playlist.getId(), e);
        }
    }

    /**
     * The playlist's owner is set first. Its SongOrder rows are then deleted and rebuilt in server
     * order. With a null or empty song list, the method returns after the deletion without
     * replacing the playlist's song list.
     */
    private void updatePlaylistAndSongs(Playlist playlist, List<Song> songs, int previousOwnerId) {
        updateOwner(playlist, true, previousOwnerId);

        // item type 2 marks playlist song orders
        RealmResults<SongOrder> orders = mRealm.where(SongOrder.class)
                .equalTo("itemId", playlist.getId())
                .equalTo("itemType", SongOrder.ITEM_TYPE_PLAYLIST)
                .findAll();
        orders.deleteAllFromRealm();
        if (songs == null || songs.isEmpty()) {
            return;
        }
        RealmList<Song> currentSongs = new RealmList<>();
        for (Song item : songs) {
            Song currentSong = mRealm.where(Song.class).equalTo("id", item.getId()).findFirst();
            if (currentSong == null) {
                currentSong = mRealm.createObject(Song.class, item.getId());
            }
            // Keeps the locally stored songWithoutAlbum flag, which copy would otherwise take from
            // the server object.
            item.setSongWithoutAlbum(currentSong.isSongWithoutAlbum());
            currentSong.copy(item);
            if (item.getArtist() != null) {
                Artist artist = mRealm.where(Artist.class).equalTo("id", item.getArtist().getId()).findFirst();
                if (artist == null) {
                    artist = mRealm.createObject(Artist.class, item.getArtist().getId());
                }
                artist.copy(item.getArtist());
                currentSong.setArtist(artist);
            }
            // Albums are found or created by id and linked to the song. Their owner ids are not
            // changed here.
            for (Album album : item.getAlbums()) {
                Album currentAlbum = mRealm.where(Album.class).equalTo("id", album.getId()).findFirst();
                if (currentAlbum == null) {
                    currentAlbum = mRealm.createObject(Album.class, album.getId());
                }
                currentAlbum.copy(album);
                currentSong.addAlbum(currentAlbum);
            }
            // add playlist to song
            currentSong.addPlaylist(playlist);
            // keep a record that "this song" was added to library
            currentSong.setInLibrary(true);
            updateOwner(currentSong, true, previousOwnerId);
            currentSongs.add(currentSong);

            SongOrder order = mRealm.createObject(SongOrder.class);
            order.setItemId(playlist.getId());
            order.setSongId(item.getId());
            order.setItemType(SongOrder.ITEM_TYPE_PLAYLIST);
            // The order is the song's index in the server list: the first song gets 0 and the
            // second gets 1. A song listed twice gets two order rows.
            order.setOrder(currentSongs.size() - 1);
        }
        playlist.setSongs(currentSongs);
        mRealm.copyToRealmOrUpdate(currentSongs);
    }

    /**
     * Adds the current user's id to the object's owner ids with concatOwner. When a different user
     * owned it before (previousOwnerId above 0 and not the current id), that user's id is then
     * removed: for example, previous owner 4 and current user 9 leave 9 but not 4. A playlist
     * always gets setOwner(userId), even when add is false. Nothing changes when no user is logged
     * in.
     */
    private void updateOwner(RealmObject object, boolean add, int previousOwnerId) {
        MBLog.i("Realm", getClass().getSimpleName() + " - updateOwner = " + add);
        User user = MBApplication.with().getPreferences().getLoggedUser();
        if (user == null) {
            return;
        }
        int userId = user.getId();
        String userIdStr = String.valueOf(userId);
        String previousOwnerIdStr = String.valueOf(previousOwnerId);

        if (object instanceof Song) {
            Song song = (Song) object;
            if (add) {
                String ownerIds = BeadUtil.concatOwner(song.getOwnerIds(), userIdStr);
                if (previousOwnerId > 0 && previousOwnerId != userId) {
                    MBLog.i("Realm", "updateOwner - excludeOwner: " + ownerIds + ", previousOwnerId = " + previousOwnerId);
                    ownerIds = BeadUtil.excludeOwner(ownerIds, previousOwnerIdStr);
                    MBLog.i("Realm", ">>> updateOwner - excludeOwner: " + ownerIds);
                }
                song.setOwnerIds(ownerIds);
                // Only songs are written back explicitly here. Album and playlist changes apply to
                // the objects passed in, inside the caller's transaction.
                mRealm.insertOrUpdate(song);
            }
        } else if (object instanceof Album) {
            Album album = (Album) object;
            if (add) {
                String ownerIds = BeadUtil.concatOwner(album.getOwnerIds(), userIdStr);
                if (previousOwnerId > 0 && previousOwnerId != userId) {
                    MBLog.i("Realm", "updateOwner - excludeOwner: " + ownerIds + ", previousOwnerId = " + previousOwnerId);
                    ownerIds = BeadUtil.excludeOwner(ownerIds, previousOwnerIdStr);
                    MBLog.i("Realm", ">>> updateOwner - excludeOwner: " + ownerIds);
                }
                album.setOwnerIds(ownerIds);
            }
        } else if (object instanceof Playlist) {
            Playlist playlist = (Playlist) object;
            playlist.setOwner(userId);
            if (add) {
                String ownerIds = BeadUtil.concatOwner(playlist.getOwnerIds(), userIdStr);
                if (previousOwnerId > 0 && previousOwnerId != userId) {
                    MBLog.i("Realm", "updateOwner - excludeOwner: " + ownerIds + ", previousOwnerId = " + previousOwnerId);
                    ownerIds = BeadUtil.excludeOwner(ownerIds, previousOwnerIdStr);
                    MBLog.i("Realm", ">>> updateOwner - excludeOwner: " + ownerIds);
                }
                playlist.setOwnerIds(ownerIds);
            }
        }
    }

    /**
     * Processes mSongs and mOutFile index by index with blocking OkHttp calls. A finished download
     * stores the file path as the song's local path. An exception deletes the partial file, clears
     * the path and is rethrown, which ends the loop. mSuccess becomes true only when the loop
     * finishes.
     */
    private void download() throws IOException {
        MBLog.i(TAG, "Start download");

        OkHttpClient client = CommonUtil.getOkHttpClient();
        for (int i = 0; i < mSongs.size(); i++) {

            Song song = mSongs.get(i);
            String url = song.getFile();
            File outFile = mOutFile[i];

            MBLog.i(TAG, "Downloading..." + song.getName() + ":" + url);
            MBLog.i(TAG, "Downloading...:" + song.getId() + ":" + song.getName() + ":" + url);
            // processData's finally block sets this flag back to true after the run.
            MBApplication.with().getPreferences().setIsPlaylistDownloaded(false);

            // The song is skipped only when the file exists and the stored song already has a
            // local path. An existing file whose song has an empty path is downloaded again and
            // overwritten.
            if (outFile.exists()) {
                Song songDownloaded = mRealm.where(Song.class).equalTo("id", song.getId()).findFirst();
                if (songDownloaded != null) {
                    if (!TextUtils.isEmpty(songDownloaded.getLocalPath())) {
                        MBLog.i(TAG, outFile.getName() + " ::: " + song.getName() + " has already downloaded");
                        updateSong(song, outFile.getAbsolutePath());
                        continue;
                    }
                }
            }

            // A network failure here throws IOException out of download and ends the whole run.
            okhttp3.Response response = client.newCall(new Request.Builder().url(url).build()).execute();
            // An error answer is no song: nothing is written, and the song is tried next run.
            if (!response.isSuccessful()) {
                response.close();
                continue;
            }

            long downloadedBytes = 0;
            // contentLength is -1 when the server sends no length.
            long totalBytes = response.body().contentLength();
            InputStream inputStream = response.body().byteStream();

            BufferedInputStream input = new BufferedInputStream(inputStream);
            OutputStream output = new FileOutputStream(mOutFile[i]);
            try {
                byte data[] = new byte[2048];

                int count;
                int percent;
                int percentPrevious = 0;

                while ((count = input.read(data)) > 0) {
                    // Checked once per 2048-byte chunk, so a stop request takes effect at the next
                    // read.
                    if (mStopped) {
                        return;
                    }
                    output.write(data, 0, count);
                    downloadedBytes += count;

                    // Integer percent. Broadcasts go out only when it changes, e.g. 2048 of 409600
                    // bytes gives 0 and 4096 gives 1, so there are at most about 101 per song.
                    // An unknown length (-1) shows no progress.
                    percent = totalBytes > 0 ? (int) (downloadedBytes * 100 / totalBytes) : 0;

                    if (percentPrevious != percent) {
                        sendBroadCastDownloadSongProgress(song.getId(), percent);
                        percentPrevious = percent;
                    }
                }
                // The streams are closed before the path is saved, so the stored path points to a
                // complete file.
                output.flush();
                output.close();
                input.close();

                // A short read stores an empty local path, so the song is picked up again on the
                // next run. With an unknown length the whole body is the song.
                if (totalBytes == downloadedBytes || totalBytes < 0) {
                    MBLog.i(TAG, outFile.getName() + " ::: " + song.getName() + " downloaded");
                    updateSong(song, outFile.getAbsolutePath());
                } else {
                    updateSong(song, "");
                }
            } catch (Exception e) {
                // The partial file is removed and the path cleared, so the song is selected again
                // on the next run.
                output.flush();
                output.close();
                input.close();
                MBLog.i(TAG, "Delete file: " + song.getName() + mOutFile[i].toString());
                mOutFile[i].delete();
                updateSong(song, "");
                throw e;
            }
        }
        mSuccess = true;
        MBLog.i(TAG, "End download");
    }

    @Override
    public void onDestroy() {
        MBLog.i(TAG, "onDestroy");
        super.onDestroy();
        if (!mSuccess) {
            mStopped = true;
        }
    }

    @Override
    int getServiceId() {
        return SERVICE_ID;
    }

    /**
     * Sends the song id string built by createListSongs under NFCMusicDownloadService's list
     * action.
     */
    private void sendBroadCastListSongs(String arrSongId) {
        Intent intent = new Intent(NFCMusicDownloadService.ACTION_DOWNLOAD_LIST_SONG_DONE);
        intent.putExtra(NFCMusicDownloadService.EXTRA_LIST_SONGS_ON_BEAD, arrSongId);
        MBLog.i(Const.TAG_INTENT, "setStatusAndSendBroadcast - action: " + NFCMusicDownloadService.ACTION_DOWNLOAD_LIST_SONG_DONE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Called only by updateSong, and only when a non-empty path was saved.
     */
    private void sendBroadCastDownloadSongDone(int songId) {
        Intent intent = new Intent(NFCMusicDownloadService.ACTION_DOWNLOAD_SONG_DONE);
        intent.putExtra(NFCMusicDownloadService.EXTRA_DOWNLOAD_SONG, songId);
        MBLog.i(Const.TAG_INTENT, "setStatusAndSendBroadcast - action: " + NFCMusicDownloadService.ACTION_DOWNLOAD_SONG_DONE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * progress is the integer percent from download, from 0 to 100.
     */
    private void sendBroadCastDownloadSongProgress(int songId, int progress) {
        Intent intent = new Intent(NFCMusicDownloadService.ACTION_DOWNLOAD_SONG_PROGRESS);
        intent.putExtra(NFCMusicDownloadService.EXTRA_DOWNLOAD_SONG, songId);
        intent.putExtra(NFCMusicDownloadService.EXTRA_DOWNLOAD_SONG_PROGRESS, progress);
        MBLog.i(Const.TAG_INTENT, "setStatusAndSendBroadcast - action: " + NFCMusicDownloadService.ACTION_DOWNLOAD_SONG_PROGRESS);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void createListSongs(List<Playlist> listPlaylists) {
        // The linked map keeps one entry per song id in the order first seen: playlists [1,2] and
        // [2,3] yield ids 1, 2, 3.
        HashMap<Integer, Song> songs = new LinkedHashMap<Integer, Song>();
        for (Playlist item : listPlaylists) {
            for (Song song : item.getSongs()) {
                songs.put(song.getId(), song);
            }
        }
        String songIds = Util.buildSongArrayIdsFromMap(songs);
        // The same id string is stored in preferences and then broadcast.
        MBApplication.with().getPreferences().addArraySongIdsDownload(songIds);

        sendBroadCastListSongs(songIds);
    }

    /**
     * Opens DownloadMusicActivity when any of the library, playlist or shared-song flags is false,
     * the stored id string is non-empty and the screen has not been shown by this instance.
     */
    private void startDownloadPage() {
        boolean myLibraryDownloaded = MBApplication.with().getPreferences().isLibraryDownloaded();
        boolean myPlaylistDownloaded = MBApplication.with().getPreferences().isPlaylistDownloaded();
        boolean listSongDownloaded = MBApplication.with().getPreferences().isSharedSongDownloaded();

        if ((!myLibraryDownloaded || !myPlaylistDownloaded || !listSongDownloaded) && !TextUtils.isEmpty(MBApplication.with().getPreferences().getArraySongIdsDownload()) && !mAlreadyShowDownload) {
            mAlreadyShowDownload = true;
            Intent intent = DownloadMusicActivity.getStartIntent(this);
            startActivity(intent);
        }
    }

    /**
     * Saves the local path and commits. Errors are logged and not rethrown, and the done broadcast
     * goes out only for a non-empty path.
     */
    private void updateSong(Song song, String localPath) {
        try {
            // If a transaction is already open on mRealm, this write joins it and commits it too.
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
            if (!TextUtils.isEmpty(localPath)) {
                sendBroadCastDownloadSongDone(song.getId());
            }
        } catch (Exception e) {
            MBLog.e(TAG, "updateSong", e);
        }
    }

}
