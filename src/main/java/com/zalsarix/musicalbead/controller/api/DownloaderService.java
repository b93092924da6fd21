/*
 * Downloads one song, a whole album or a list of songs in the background and reports progress and
 * results through local broadcasts. A start overload checks connectivity, puts the songs' file
 * URLs into the intent and starts the service. onHandleIntent picks the mode from whichever extra
 * is present and maps each URL to a local file in the app directory, reusing a file of the same
 * name. download then sums the sizes, fetches the missing files and broadcasts per-file and final
 * outcomes. onDestroy raises a stop flag that the copy loop checks to cancel.
 */
package com.zalsarix.musicalbead.controller.api;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.zalsarix.musicalbead.MBApplication;
import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.model.dao.Album;
import com.zalsarix.musicalbead.model.dao.Song;
import com.zalsarix.musicalbead.ui.util.NetworkUtil;

import io.realm.RealmList;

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
import okhttp3.Response;

/**
 * Background thread for downloading file from half-link and emit suitable intent for activities
 *
 * @hide
 */
public class DownloaderService extends IntentService {
    private static final String TAG = "DownloaderService";
    public static final String ACTION_DOWNLOADED = "downloader.downloaded";
    public static final String ACTION_ALBUM_DOWNLOADED = "album.downloader.downloaded";
    public static final String ACTION_SONGS_DOWNLOADED = "downloader.songs.downloaded";
    public static final String ACTION_DOWNLOADING = "downloader.downloading";// broadcast message
    // that
    // downloading has started
    public static final String ACTION_DOWNLOAD_FAIL = "downloader.download.fail";
    public static final String ACTION_SONG_ALBUM_DOWNLOADED = "song.album.downloader.downloaded";
    public static final String ACTION_DOWNLOAD_CANCELLED = "downloader.download.cancelled";

    public static final String PROGRESS_EXTRA = "progress.extra";
    public static final String FILE_EXTRA = "file.extra";
    public static final String PATH_EXTRA = "path.extra";
    public static final String PATHS_EXTRA = "paths.extra";
    public static final String PATHS_SONGS_EXTRA = "paths.songs.extra";
    public static final String SONG_URL_EXTRA = "song.url.extra";

    /**
     * Parallel arrays: mOutFile[i] is the local target for mUrl[i]; onHandleIntent fills both
     * before download runs.
     */
    private File[] mOutFile;
    private String[] mUrl;

    /**
     * Becomes true only when download's byte totals match; onDestroy reads it to decide whether to
     * cancel.
     */
    private boolean mSuccess;
    /**
     * Set by onDestroy and checked once per 2048-byte chunk in download; once it is set, the
     * current file is deleted and the download stops.
     */
    private boolean mStopService = false;

    private boolean mIsAlbum;
    private boolean mIsSongs;

    /**
     * Constructor
     */
    public DownloaderService() {
        super(TAG);
    }

    /**
     * Start song service to download
     *
     * @param aContext context of activity
     * @param aSong    song information
     */
    public static Intent start(Context aContext, Song aSong) {

        // When offline it shows a toast, starts nothing and returns null, so callers get a null
        // intent.
        if (!NetworkUtil.isConnected(aContext)) {
            Toast.makeText(aContext, R.string.network_error, Toast.LENGTH_LONG).show();
            return null;
        }

        Intent intent = new Intent(aContext, DownloaderService.class);
        // The song's file value serves as the download URL; onHandleIntent treats this extra as
        // single-file mode.
        intent.putExtra(PATH_EXTRA, aSong.getFile());
        aContext.startService(intent);
        return intent;
    }

    /**
     * Start album service to download
     *
     * @param aContext context of activity
     * @param aAlbum   album information
     */
    public static Intent start(Context aContext, Album aAlbum) {

        if (!NetworkUtil.isConnected(aContext)) {
            Toast.makeText(aContext, R.string.network_error, Toast.LENGTH_LONG).show();
            return null;
        }

        Intent intent = new Intent(aContext, DownloaderService.class);
        RealmList<Song> songs = aAlbum.getSongs();
        ArrayList<String> files = new ArrayList<>();

        for (Song song : songs) {
            files.add(song.getFile());
        }

        // PATHS_EXTRA marks album mode, which makes the final success broadcast
        // ACTION_ALBUM_DOWNLOADED and sends a null path on failure.
        intent.putStringArrayListExtra(PATHS_EXTRA, files);
        aContext.startService(intent);
        return intent;
    }

    /**
     * Start songs service to download
     *
     * @param aContext context of activity
     * @param aSong   songs information
     */
    public static Intent start(Context aContext, List<Song> aSong) {

        if (!NetworkUtil.isConnected(aContext)) {
            Toast.makeText(aContext, R.string.network_error, Toast.LENGTH_LONG).show();
            return null;
        }

        Intent intent = new Intent(aContext, DownloaderService.class);
        ArrayList<String> files = new ArrayList<>();

        for (Song song : aSong) {
            files.add(song.getFile());
        }

        // Uses a key separate from albums, so the final success broadcast is
        // ACTION_SONGS_DOWNLOADED.
        intent.putStringArrayListExtra(PATHS_SONGS_EXTRA, files);
        aContext.startService(intent);
        return intent;
    }

    /**
     * Emit broadcast message from downloader
     *
     * @param aAction     action to be taken
     * @param aFile       file path
     * @param aProgress   progress percentage
     * @param aDownloaded url of the song
     */
    private void broadcast(String aAction, String aFile, int aProgress, String aDownloaded) {
        // Sent through LocalBroadcastManager, so only receivers registered in this process get it.
        // The progress extra carries a percentage or, for a completed file, that file's index.
        Intent intent = new Intent(aAction);
        intent.putExtra(FILE_EXTRA, aFile);
        intent.putExtra(PROGRESS_EXTRA, aProgress);
        intent.putExtra(SONG_URL_EXTRA, aDownloaded);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Reset for each intent because the same service instance handles queued intents in turn.
        mSuccess = false;
        mIsAlbum = intent.hasExtra(PATHS_EXTRA);
        mIsSongs = intent.hasExtra(PATHS_SONGS_EXTRA);

        // Album is checked before songs; if neither list extra exists, PATH_EXTRA supplies a
        // single URL.
        if (mIsAlbum) {
            ArrayList<String> files = intent.getStringArrayListExtra(PATHS_EXTRA);
            mUrl = files.toArray(new String[files.size()]);

        } else if (mIsSongs) {
            ArrayList<String> files = intent.getStringArrayListExtra(PATHS_SONGS_EXTRA);
            mUrl = files.toArray(new String[files.size()]);

        } else {
            String file = intent.getStringExtra(PATH_EXTRA);
            mUrl = new String[]{file};
        }

        mOutFile = new File[mUrl.length];

        for (int i = 0; i < mUrl.length; i++) {
            String url = mUrl[i];
            Log.i(TAG, "url = " + url);
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            // URLUtil derives the local name from the URL. A file of that name already in the app
            // directory is reused and later counted as downloaded without a request.
            String name = URLUtil.guessFileName(url, null, extension);
            Log.i(TAG, "local name = " + name);

            File file = getDownloadedFile(name);

            if (file == null) {
                file = new File(MBApplication
                        .with().getDirectory(), name);
            } else {
                Log.i(TAG, name + " existed");
            }

            mOutFile[i] = file;
        }

        try {
            broadcast(ACTION_DOWNLOADING, null, 0, null);
            download();
        } catch (Exception e) {

            // Any exception, including a network error during the size pass, is reported as a
            // failure with the first target's path.
            broadcast(ACTION_DOWNLOAD_FAIL, mOutFile[0].getAbsolutePath(), 0, null);
        }
    }

    /**
     * Find an already downloaded file by name
     *
     * @param aName file name
     *
     * @return the downloaded file, or null if there is none
     */
    private File getDownloadedFile(String aName) {
        // Linear scan by exact name; returns null if no name matches or if the directory cannot be
        // listed.
        File file = null;
        File[] downloadedFiles = MBApplication
                .with().getDirectory()
                .listFiles();
        if (downloadedFiles != null) {
            Log.i(TAG, "Downloaded songs");
            for (File downloadedFile : downloadedFiles) {
                Log.i(TAG, "path = " + downloadedFile.getAbsolutePath());
                Log.i(TAG, "name = " + downloadedFile.getName());
                if (downloadedFile.getName().equals(aName)) {
                    return downloadedFile;
                }
            }
        }
        return file;
    }

    /**
     * Download routine for processing download route
     *
     * @throws IOException exception
     */
    private void download() throws IOException {

        OkHttpClient httpClient = new OkHttpClient();
        // Sum of the expected bytes of all files, held as an int; files already present count with
        // their current length.
        int maxSize = 0;

        broadcast(ACTION_DOWNLOADING, null, 0, null);

        Log.i(TAG, "Calculating max size in bytes for downloading");

        for (int i = 0; i < mUrl.length; i++) {
            String url = mUrl[i];
            File file = mOutFile[i];
            // First pass: one request per missing file only to read its length, after which the
            // response is closed with the body unread. OkHttp reports -1 for an unknown length,
            // and that value is added as it is.
            if (!file.exists()) {
                Request request = new Request.Builder()
                        .url(url)
                        .build();

                Response response = httpClient.newCall(request).execute();


                long fileSize = response.body().contentLength();
                response.close();
                maxSize = (int) (maxSize + fileSize);

            } else {
                maxSize = (int) (maxSize + file.length());
            }
        }

        long total = 0;

        // The second pass requests each missing file again and copies it, so each missing file is
        // requested twice in total.
        for (int i = 0; i < mUrl.length; i++) {
            String url = mUrl[i];
            File file = mOutFile[i];
            if (!file.exists()) {

                Request request = new Request.Builder()
                        .url(url)
                        .build();

                Response response = httpClient.newCall(request).execute();
                if (!response.isSuccessful()) {
                    // An error answer is no song; the totals then differ and the download fails.
                    response.close();
                    continue;
                }

                long fileSize = response.body().contentLength();
                InputStream is = response.body().byteStream();
                BufferedInputStream input = new BufferedInputStream(is);

                OutputStream os = new FileOutputStream(mOutFile[i]);

                byte data[] = new byte[2048];
                int count, downloadedBytes = 0;
                try {
                    while ((count = input.read(data)) > 0) {

                        // Cancellation removes the partial file and sends
                        // ACTION_DOWNLOAD_CANCELLED with its path and URL; returning here sends no
                        // final success or failure broadcast.
                        if (mStopService) {
                            os.close();
                            input.close();
                            mOutFile[i].delete();
                            broadcast(ACTION_DOWNLOAD_CANCELLED, mOutFile[i].getAbsolutePath(), 0,
                                    url);

                            return;
                        }
                        os.write(data, 0, count);
                        total += count;
                        downloadedBytes += count;
                        // Progress covers all files, not one: with files of 3000 and 1000 bytes,
                        // maxSize is 4000, so after 1000 bytes of the first file the percentage is
                        // 25. The guard avoids dividing by zero.
                        if (maxSize > 0) {
                            broadcast(ACTION_DOWNLOADING, null, (int) ((total * 100) / maxSize), url);
                        }
                    }
                } catch (IOException e) {
                    // A download broken midway leaves no part of the song behind.
                    os.close();
                    input.close();
                    mOutFile[i].delete();
                    throw e;
                }

                // Per-file success needs the received byte count to equal the reported length; the
                // progress slot then carries the file index i.
                if (fileSize == downloadedBytes) {/*file downloaded successfully*/
                    broadcast(ACTION_SONG_ALBUM_DOWNLOADED, mOutFile[i].getAbsolutePath(), i, url);
                } else {
                    // A short file is no song, and would be taken as downloaded next time.
                    mOutFile[i].delete();
                }

                os.flush();
                os.close();
                input.close();

            } else {
                Log.i(TAG, file.getName() + " has already downloaded");

                // An existing file adds its on-disk length, the same amount the first pass counted
                // for it, so it never causes a mismatch.
                total += file.length();

                if (maxSize > 0) {
                    Log.v(TAG, "Progress, max = " + maxSize + ", downloaded total = " + total);
                    broadcast(ACTION_DOWNLOADING, null, (int) ((total * 100) / maxSize), url);
                    try {
                        // Waits half a second after each existing file's progress update before
                        // reporting that file as downloaded.
                        Thread.sleep(500);
                    } catch (Exception e) {
                        Log.v(TAG, "Thread.sleep", e);
                    }
                }
                broadcast(ACTION_SONG_ALBUM_DOWNLOADED, file.getAbsolutePath(), i, url);
            }
        }

        // Success requires the copied and expected totals to agree. With an empty album or song
        // list both are zero, so the success broadcast is sent.
        if (total == maxSize) {
            mSuccess = true;
            if (mIsAlbum) {
                broadcast(ACTION_ALBUM_DOWNLOADED, null, 0, null);
            } else if (mIsSongs) {
                broadcast(ACTION_SONGS_DOWNLOADED, null, 0, null);
            } else {
                broadcast(ACTION_DOWNLOADED, mOutFile[0].getAbsolutePath(), 0, null);
            }
        } else {
            // Album failures send a null path; single-file and song-list failures send the first
            // target's path.
            if (mIsAlbum) {
                broadcast(ACTION_DOWNLOAD_FAIL, null, 0, null);
            } else {
                broadcast(ACTION_DOWNLOAD_FAIL, mOutFile[0].getAbsolutePath(), 0, null);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The stop flag is raised only if no successful completion was recorded; the copy loop
        // sees it at its next chunk.
        if (!mSuccess) {
            mStopService = true;
        }
    }
}
