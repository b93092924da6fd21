/*
 * Shows what is about to be written to the bead, read once from Realm, then waits for a tag uid
 * broadcast while the screen is started. A received uid is looked up through the NFC service, and
 * only a matching owner id leads to assign, which sends the song or album id. The caption and
 * buttons track each stage: cancel is hidden while a request runs and shown again on failure, and
 * close appears only on success. Every failure path ends in onSyncFailed, which puts the screen
 * back to waiting.
 */
package com.zalsarix.musicalbead.ui.library.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalsarix.musicalbead.MBApplication;
import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.controller.api.ApiFactory;
import com.zalsarix.musicalbead.controller.api.ErrorResponse;
import com.zalsarix.musicalbead.controller.api.MBCallback;
import com.zalsarix.musicalbead.model.api.IntID;
import com.zalsarix.musicalbead.model.dao.Album;
import com.zalsarix.musicalbead.model.dao.NFC;
import com.zalsarix.musicalbead.model.dao.Song;
import com.zalsarix.musicalbead.ui.GoogleAnalyticBaseActivity;
import com.zalsarix.musicalbead.ui.start.SplashActivity;
import com.zalsarix.musicalbead.ui.util.Extras;
import com.zalsarix.musicalbead.ui.util.Util;

import io.realm.Realm;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Asks the user to hold the bead to the phone, then assigns a song ("song" extra) or an album
 * ("album" extra) to it on the server when the bead is the user's, as PlaylistSyncToBeadActivity
 * does for a playlist.
 */
public class SyncToBeadActivity extends GoogleAnalyticBaseActivity {

    @BindView(R.id.ivImage)
    ImageView mIvImage;
    @BindView(R.id.tvPlaylist)
    TextView mTvPlaylist;
    @BindView(R.id.tvCount)
    TextView mTvCount;
    @BindView(R.id.tvCaption)
    TextView mTvCaption;
    @BindView(R.id.btnCancel)
    View mBtnCancel;
    @BindView(R.id.btnClose)
    Button mBtnClose;

    /**
     * SplashActivity hands a tag held to the phone on to this screen while it is in front.
     */
    private final BroadcastReceiver mSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context aContext, Intent aIntent) {
            // The uid comes from the broadcast's NFC_UID extra and is handed unchanged to the
            // lookup.
            checkBead(aIntent.getStringExtra(Extras.NFC_UID));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_playlist_sync);
        ButterKnife.bind(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        mTvCaption.setText(Util.fromHtml(getString(R.string.dialog_sync_bead_caption)));
        // While waiting, only cancel is shown. Close stays hidden until assign succeeds.
        mBtnCancel.setVisibility(View.VISIBLE);
        mBtnClose.setVisibility(View.GONE);

        // Both lookups use id 0 when their extra is absent. If both match, the song wins. Only a
        // string and a count are copied out before the Realm instance is closed, because Realm
        // objects can't be read after close.
        Realm realm = Realm.getDefaultInstance();
        String image = null;
        Song song = realm.where(Song.class).equalTo("id", getIntent().getIntExtra(Extras.SONG_EXTRA, 0)).findFirst();
        Album album = realm.where(Album.class).equalTo("id", getIntent().getIntExtra(Extras.ALBUM_EXTRA, 0)).findFirst();
        if (song != null) {
            image = song.getImageUrl();
            mTvPlaylist.setText(song.getName());
            // A single song is shown as a count of 1.
            mTvCount.setText(String.format(getString(R.string.format_songs_count), 1));
        } else if (album != null) {
            image = album.getImage();
            mTvPlaylist.setText(album.getName());
            mTvCount.setText(String.format(getString(R.string.format_songs_count), album.getSongs().size()));
        }
        realm.close();
        // image stays null when neither the song nor the album is found.
        Glide.with(this)
                .load(image)
                .centerCrop()
                .placeholder(R.drawable.start_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(mIvImage);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver is registered in onStart and removed in onStop, so a tag reaches this
        // screen only while it is visible.
        LocalBroadcastManager.getInstance(this).registerReceiver(mSyncReceiver,
                new IntentFilter(SplashActivity.ACTION_PLAYLIST_NFC_SYNC));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSyncReceiver);
    }

    /**
     * Only a bead that the logged-in user owns takes the song or the album.
     */
    private void checkBead(final String aUid) {
        // The stored discovered uid is cleared before the request, whatever its result.
        MBApplication.with().getPreferences().removeNfcDiscoveredUID();
        mBtnCancel.setVisibility(View.GONE);
        mTvCaption.setText(R.string.dialog_sync_bead_syncing);
        // The lookup's error is overridden to show nfc_not_found, while a failed call still goes
        // through SyncCallback.onFail.
        ApiFactory.getNFCService().get(aUid).enqueue(new SyncCallback<NFC>() {
            @Override
            public void onSuccess(Response<NFC> aResponse, Call<NFC> aCall) {
                // A bead owned by another user fails with nfc_sync_taken. Otherwise assign runs
                // with the same uid.
                if (aResponse.body().getOwner() != MBApplication.with().getPreferences().getLoggedUser().getId()) {
                    onSyncFailed(getString(R.string.nfc_sync_taken));
                } else {
                    assign(aUid);
                }
            }

            @Override
            public void onError(ErrorResponse aErrorResponse, Call<NFC> aCall) {
                onSyncFailed(getString(R.string.nfc_not_found));
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void assign(String aUid) {
        IntID id = new IntID();
        Call<?> call;
        // The choice depends on whether the song extra is present, not on the Realm lookup. With
        // both extras the song is assigned, and with neither the album call is sent with id 0.
        if (getIntent().hasExtra(Extras.SONG_EXTRA)) {
            id.setId(getIntent().getIntExtra(Extras.SONG_EXTRA, 0));
            call = ApiFactory.getNFCService().assignSong(aUid, id);
        } else {
            id.setId(getIntent().getIntExtra(Extras.ALBUM_EXTRA, 0));
            call = ApiFactory.getNFCService().assignAlbum(aUid, id);
        }
        ((Call<Object>) call).enqueue(new SyncCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> aResponse, Call<Object> aCall) {
                // On success cancel stays hidden, so close becomes the only button left for
                // leaving the screen.
                mTvCaption.setText(R.string.dialog_sync_bead_synced);
                mBtnClose.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Shows the error and asks for the bead again.
     */
    private void onSyncFailed(String aMessage) {
        alert(aMessage, Toast.LENGTH_LONG);
        // The prompt comes back and the receiver stays registered, so holding a bead to the phone
        // again starts a new check.
        mTvCaption.setText(Util.fromHtml(getString(R.string.dialog_sync_bead_caption)));
        mBtnCancel.setVisibility(View.VISIBLE);
    }

    /**
     * A call of the sync whose error or failure ends it.
     */
    private abstract class SyncCallback<T> extends MBCallback<T> {
        @Override
        public void onError(ErrorResponse aErrorResponse, Call<T> aCall) {
            onSyncFailed(aErrorResponse.toString());
        }

        @Override
        public void onFail(Throwable aThrowable, Call<T> aCall) {
            onSyncFailed(aThrowable.getLocalizedMessage());
        }
    }

    @OnClick(R.id.btnCancel)
    void onCancelClick() {
        finish();
    }

    @OnClick(R.id.btnClose)
    void onCloseClick() {
        finish();
    }

    @Override
    public boolean willTrackScreenName() {
        return true;
    }
}
