/*
 * Shows a modal dialog that starts a download of one song, one album or a list of songs through
 * DownloaderService, then follows its progress through local broadcasts. The factory methods put
 * an album or song id and a splash image URL into the arguments, while the song list, NFC chip,
 * listener and ownership flag are set on the instance. onViewCreated opens a Realm, loads the
 * album or song by id, fills the labels, registers mDownloadingReceiver and starts the service,
 * keeping the returned intent for cancelling. The receiver writes downloaded file paths into
 * Realm, reports the outcome to the DownloadListener and dismisses. onDestroyView closes Realm and
 * unregisters the receiver.
 */
package com.zalsarix.musicalbead.ui.store.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatDialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.controller.api.DownloaderService;
import com.zalsarix.musicalbead.controller.util.MBLog;
import com.zalsarix.musicalbead.model.ModelUtil;
import com.zalsarix.musicalbead.model.dao.Album;
import com.zalsarix.musicalbead.model.dao.NFC;
import com.zalsarix.musicalbead.model.dao.Song;
import com.zalsarix.musicalbead.ui.util.Extras;
import com.zalsarix.musicalbead.ui.util.Util;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.List;

public class BeadDownloadDialog extends AppCompatDialogFragment {

    @BindView(R.id.ivImage)
    ImageView mIvImage;

    @BindView(R.id.tvSong)
    TextView mTvSong;

    @BindView(R.id.tvArtist)
    TextView mTvArtist;

    @BindView(R.id.tvCaption)
    TextView mTvCaption;

    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;

    @BindView(R.id.btnOk)
    Button mBtnOk;

    /**
     * Receives success, failure or cancellation; every call to it is null-checked, so the dialog
     * also works with no listener set.
     */
    private DownloadListener mDownloadListener;

    /**
     * Opened in onViewCreated and closed in onDestroyView; all afterDownloading methods write
     * through it, so they only work while the view exists.
     */
    private Realm mRealm;

    /**
     * At most one of mSong and mAlbum is set, because the song id is read only when no positive
     * album id was passed.
     */
    private Song mSong;
    private Album mAlbum;
    /**
     * Used only for labels and as the value onOkClick hands back to the listener; it is not sent
     * to the service.
     */
    private NFC mNfcChip;

    /**
     * Intent returned by DownloaderService.start; while it is non-null the cancel button stops the
     * service instead of dismissing. The receiver sets it to null after a success broadcast.
     */
    private Intent mDownloaderIntent;
    /**
     * Picks the take-ownership or sample wording; onViewCreated reads it only when neither an
     * album nor a song id was passed.
     */
    private boolean ownership;

    public DownloadListener getDownloadListener() {
        return mDownloadListener;
    }

    public void setDownloadListener(DownloadListener aDownloadListener) {
        this.mDownloadListener = aDownloadListener;
    }

    public List<Song> getSongs() {
        return mSongs;
    }

    public void setSongs(List<Song> aSongs) {
        this.mSongs = aSongs;
    }

    /**
     * Songs for a download built by newInstanceForSongs; held only in this field, not in the
     * arguments, and also used to match finished files by URL.
     */
    private List<Song> mSongs;


    public NFC getNfcChip() {
        return mNfcChip;
    }

    public void setNfcChip(NFC aNfcChip) {
        mNfcChip = aNfcChip;
        // The view check lets this run before onCreateView; the chip name then appears from
        // onViewCreated, but only when no album or song id was passed.
        if (mTvArtist != null) {
            mTvArtist.setText(aNfcChip.getName());
        }
    }

    public boolean isOwnership() {
        return ownership;
    }

    public void setOwnership(boolean ownership) {
        this.ownership = ownership;
        // Views are null until ButterKnife binds them, so a call before the view exists only
        // stores the flag.
        if (mTvSong != null) {
            mTvSong.setText(ownership ? "Take Ownership" : "Sample");
        }

        if (mTvCaption != null) {
            mTvCaption.setText(ownership ? R.string.dialog_bead_download_my_music_prompt : R.string.dialog_bead_download_sample_prompt);
        }
    }

    /**
     * Only album ids greater than zero are used; onViewCreated treats any other value as absent.
     */
    public static BeadDownloadDialog newInstanceForAlbum(int aAlbumID, String aSplashImg) {
        Bundle args = new Bundle();
        args.putInt(Extras.ALBUM_EXTRA, aAlbumID);
        args.putString(Extras.SPLASH_URL_EXTRA, aSplashImg);
        BeadDownloadDialog fragment = new BeadDownloadDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No id is stored, so onViewCreated falls through to the chip or generic songs labels and
     * starts the service with the list.
     */
    public static BeadDownloadDialog newInstanceForSongs(List<Song> songs, String aSplashImg) {
        Bundle args = new Bundle();

        args.putString(Extras.SPLASH_URL_EXTRA, aSplashImg);
        BeadDownloadDialog fragment = new BeadDownloadDialog();
        fragment.setArguments(args);

        fragment.setSongs(songs);

        return fragment;
    }

    public static BeadDownloadDialog newInstance(int songId, String aSplashImg) {
        Bundle args = new Bundle();
        args.putInt(Extras.SONG_EXTRA, songId);
        args.putString(Extras.SPLASH_URL_EXTRA, aSplashImg);
        BeadDownloadDialog fragment = new BeadDownloadDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The receiver also calls this after a success broadcast, so the listener gets
     * onDownloadSuccess with the chip and the dialog closes.
     */
    @OnClick(R.id.btnOk)
    void onOkClick() {
        if (mDownloadListener != null) {
            mDownloadListener.onDownloadSuccess(mNfcChip);
        }
        dismiss();
    }

    @OnClick(R.id.btnCancel)
    void onCancelClick() {
        // While a download is running, cancelling only stops the service and leaves the dialog
        // open; it closes only when the receiver handles a later broadcast. With no running
        // download the listener gets a null file path.
        if (mDownloaderIntent != null && getActivity() != null) {
            getActivity().stopService(mDownloaderIntent);
        } else {
            if (mDownloadListener != null) {
                mDownloadListener.onDownloadCanceled(null);
            }
            dismiss();
        }
    }

    /**
     * Saves mAlbum, including the song paths set by afterDownloadingSong, in one transaction.
     */
    private void afterDownloadingAlbum() {
        mRealm.beginTransaction();
        mRealm.copyToRealmOrUpdate(mAlbum);
        mRealm.commitTransaction();
    }

    /**
     * Records the local path of one finished song: in album mode it is found by its index in the
     * album, in list mode by comparing songUrl with each song's file URL. With neither an album
     * nor a list and URL, nothing is written.
     */
    private void afterDownloadingSong(String aFilePath, int aSongIndex, String songUrl) {

        if (mAlbum != null) {
            mRealm.beginTransaction();
            RealmList<Song> songs = mAlbum.getSongs();

            // Example: aSongIndex 2 updates songs.get(2). An index outside the list updates nothing,
            // but the transaction still commits.
            for (int i = 0; i < songs.size(); i++) {
                if (aSongIndex == i) {
                    Song song = songs.get(i);
                    song.setLocalPath(aFilePath);
                    mRealm.copyToRealmOrUpdate(song);
                    break;
                }
            }
            mRealm.commitTransaction();

        } else if (mSongs != null && songUrl != null) {
            Log.v("MB.NFC", "Song downloaded: " + songUrl);
            mRealm.beginTransaction();

            for (Song song : mSongs) {
                if (songUrl.equals(song.getFile())) {
                    song.setLocalPath(aFilePath);
                    mRealm.copyToRealmOrUpdate(song);
                    break;
                }
            }
            mRealm.commitTransaction();
        }
    }

    /**
     * Saves only single-song downloads; in album or list mode mSong is null and the path is
     * ignored.
     */
    private void afterDownloading(String aFilePath) {
        if (mSong != null) {
            mRealm.beginTransaction();
            mSong.setLocalPath(aFilePath);
            mRealm.copyToRealmOrUpdate(mSong);
            mRealm.commitTransaction();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_bead_download, container);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Realm.init runs before getDefaultInstance, which needs an initialised Realm.
        Realm.init(getContext());
        mRealm = Realm.getDefaultInstance();

        // The -1 defaults and the > 0 checks treat a missing id and an id of 0 alike. Example:
        // newInstance(7, url) has no album id, so the song branch loads song 7.
        int albumId = getArguments().getInt(Extras.ALBUM_EXTRA, -1);
        if (albumId > 0) {
            mAlbum = mRealm.where(Album.class).equalTo("id", albumId).findFirst();
            mTvSong.setText(mAlbum.getName());
        } else {
            int songId = getArguments().getInt(Extras.SONG_EXTRA, -1);
            if (songId > 0) {
                mSong = mRealm.where(Song.class).equalTo("id", songId).findFirst();
                mTvSong.setText(mSong.getName());
                mTvArtist.setText(String.format(getString(R.string.format_artist_album), mSong.getArtist().getName(), ModelUtil.generateAlbumName(mSong)));
            } else if(mNfcChip != null) {
                mTvSong.setText(getString(ownership ? R.string.bead_download_take_ownership : R.string.sample));
                mTvArtist.setText(mNfcChip.getName());
                mTvCaption.setText(ownership ? R.string.dialog_bead_download_my_music_prompt : R.string.dialog_bead_download_sample_prompt);
            } else {
                mTvSong.setText(R.string.songs);
                mTvArtist.setText(R.string.artist_album_playlist_placeholder);
            }

        }

        // Loads the splash URL from the arguments into the header image, with Glide's disk cache
        // keeping both source and resized versions.
        Glide.with(getContext())
                .load(getArguments().getString(Extras.SPLASH_URL_EXTRA))
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(mIvImage);


        // The receiver is registered before the service is started below, so the first progress or
        // result broadcast has a listener.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloaderService.ACTION_DOWNLOAD_FAIL);
        intentFilter.addAction(DownloaderService.ACTION_DOWNLOADED);
        intentFilter.addAction(DownloaderService.ACTION_SONGS_DOWNLOADED);
        intentFilter.addAction(DownloaderService.ACTION_DOWNLOADING);
        intentFilter.addAction(DownloaderService.ACTION_DOWNLOAD_CANCELLED);
        intentFilter.addAction(DownloaderService.ACTION_SONG_ALBUM_DOWNLOADED);
        intentFilter.addAction(DownloaderService.ACTION_ALBUM_DOWNLOADED);
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(mDownloadingReceiver, intentFilter);

        // Starts the service for exactly one source; when neither a song nor an album was loaded,
        // the songs list is sent, including in the chip case.
        if (mSong != null)
            mDownloaderIntent = DownloaderService.start(getActivity(), mSong);
        else if (mAlbum != null)
            mDownloaderIntent = DownloaderService.start(getActivity(), mAlbum);
        else
            mDownloaderIntent = DownloaderService.start(getActivity(), getSongs());


        // OK starts disabled while the download runs.
        mBtnOk.setEnabled(false);
    }

    @Override
    public void onDestroyView() {
        // A failure to close Realm is logged instead of thrown, so the receiver below is still
        // unregistered.
        super.onDestroyView();
        try {
            mRealm.close();
        } catch (Exception ex) {
            MBLog.e("Realm", "Realm.close()", ex);
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mDownloadingReceiver);
    }

    private final BroadcastReceiver mDownloadingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            final String filePath = intent.getStringExtra(DownloaderService.FILE_EXTRA);
            // Every action comes from the filter registered in onViewCreated, so it is one of the
            // seven listed and never null for the switch.
            switch (action) {
                case DownloaderService.ACTION_SONG_ALBUM_DOWNLOADED:
                    // the progress extra carries the index of the song within the album
                    int songIndex = intent.getIntExtra(DownloaderService.PROGRESS_EXTRA, 0);
                    String songUrl = intent.getStringExtra(DownloaderService.SONG_URL_EXTRA);
                    afterDownloadingSong(filePath, songIndex, songUrl);

                    break;
                // Album and single-song success save the data, report success through onOkClick
                // and clear the intent, so a later cancel tap no longer tries to stop the service.
                case DownloaderService.ACTION_ALBUM_DOWNLOADED:
                    Toast.makeText(getActivity(), R.string.album_download_success, Toast.LENGTH_LONG).show();
                    afterDownloadingAlbum();
                    onOkClick();
                    mDownloaderIntent = null;
                    break;
                case DownloaderService.ACTION_DOWNLOADED:
                    Toast.makeText(getActivity(), R.string.song_download_success, Toast.LENGTH_LONG).show();
                    afterDownloading(filePath);
                    onOkClick();
                    mDownloaderIntent = null;
                    break;
                // Saves nothing here, since per-song paths are written only by the
                // ACTION_SONG_ALBUM_DOWNLOADED branch.
                case DownloaderService.ACTION_SONGS_DOWNLOADED:
                    Toast.makeText(getActivity(), R.string.songs_download_success, Toast.LENGTH_LONG).show();
                    onOkClick();
                    mDownloaderIntent = null;
                    break;
                // Failure and cancellation both delete the file named in FILE_EXTRA before telling
                // the listener, and neither clears mDownloaderIntent.
                case DownloaderService.ACTION_DOWNLOAD_FAIL:
                    Toast.makeText(getActivity(), R.string.song_download_error, Toast.LENGTH_LONG).show();
                    Util.deleteFile(filePath);
                    if (mDownloadListener != null) {
                        mDownloadListener.onDownloadFailed(filePath);
                    }
                    dismiss();
                    break;
                case DownloaderService.ACTION_DOWNLOAD_CANCELLED:
                    Util.deleteFile(filePath);
                    if (mDownloadListener != null) {
                        mDownloadListener.onDownloadCanceled(filePath);
                    }
                    dismiss();
                    break;
                case DownloaderService.ACTION_DOWNLOADING:

                    // Here PROGRESS_EXTRA is the bar's progress value, defaulting to 0 when
                    // absent; the album-song branch reads the same extra as an index.
                    mProgressBar.setProgress(intent.getIntExtra(DownloaderService.PROGRESS_EXTRA, 0));
                    break;
            }
        }
    };

    /**
     * onDownloadFailed and onDownloadCanceled receive the path from FILE_EXTRA; onDownloadCanceled
     * gets null when cancel is tapped with no running download.
     */
    public interface DownloadListener {
        void onDownloadSuccess(NFC nfcChip);

        void onDownloadFailed(String filePath);

        void onDownloadCanceled(String filePath);
    }
}
