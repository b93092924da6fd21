/*
 * Links a playlist to a physical NFC bead. The flow starts when the bead's uid arrives through a
 * local broadcast: checkBead fetches the bead from the server, handleNfcFromApi checks that the
 * logged user owns it, and syncToNFC assigns the playlist. A playlist with a negative id first has
 * its image uploaded (createPlaylist), is then created on the server (create), and is rewritten in
 * Realm under the server id (updatePlaylistAndSync) before syncPlaylist assigns it. Every outcome
 * ends in updateUI, which switches the screen among the syncing, synced and failed states.
 */
package com.zalsarix.musicalbead.ui.mymusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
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
import com.zalsarix.musicalbead.MBApplication;
import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.controller.api.ApiFactory;
import com.zalsarix.musicalbead.controller.api.ErrorResponse;
import com.zalsarix.musicalbead.controller.api.MBCallback;
import com.zalsarix.musicalbead.controller.bead.MyPlaylistLoaderService;
import com.zalsarix.musicalbead.controller.util.MBLog;
import com.zalsarix.musicalbead.model.api.CreatePlaylist;
import com.zalsarix.musicalbead.model.api.CreatePlaylistResponse;
import com.zalsarix.musicalbead.model.api.IntID;
import com.zalsarix.musicalbead.model.dao.NFC;
import com.zalsarix.musicalbead.model.dao.Playlist;
import com.zalsarix.musicalbead.model.dao.Song;
import com.zalsarix.musicalbead.model.dao.SongOrder;
import com.zalsarix.musicalbead.ui.GoogleAnalyticBaseActivity;
import com.zalsarix.musicalbead.ui.start.SplashActivity;
import com.zalsarix.musicalbead.ui.util.Extras;
import com.zalsarix.musicalbead.ui.util.PlaylistUtil;
import com.zalsarix.musicalbead.ui.util.Util;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class PlaylistSyncToBeadActivity extends GoogleAnalyticBaseActivity {
    private static final String TAG = "PlSyncBead";
    /**
     * Status codes for updateUI. Any value other than START or SUCCESS produces the failed layout.
     */
    private static final int UI_SYNC_START = 0;
    private static final int UI_SYNC_SUCCESS = 1;
    private static final int UI_SYNC_FAILED = 2;

    @BindView(R.id.ivImage)
    ImageView mIvImage;
    @BindView(R.id.tvPlaylist)
    TextView mTvPlaylist;
    @BindView(R.id.tvCount)
    TextView mTvCount;
    @BindView(R.id.pbSyncing)
    ProgressBar mPbSyncing;
    @BindView(R.id.tvCaption)
    TextView mTvCaption;
    @BindView(R.id.btnCancel)
    View mBtnCancel;
    @BindView(R.id.btnClose)
    Button mBtnClose;

    private Realm mRealm;
    private Playlist mPlaylist;
    /**
     * Acts only on the playlist NFC sync action and passes the uid extra to checkBead. It is
     * registered in onStart and unregistered in onStop, so a bead read while the screen is stopped
     * is not handled here.
     */
    private BroadcastReceiver mSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SplashActivity.ACTION_PLAYLIST_NFC_SYNC.equals(intent.getAction())) {
                String uid = intent.getStringExtra(Extras.NFC_UID);
                checkBead(uid);
            }
        }
    };

    @OnClick(R.id.btnCancel)
    void onCancelClick() {
        finish();
    }

    @OnClick(R.id.btnClose)
    void onCloseClick() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_playlist_sync);
        ButterKnife.bind(this);

        if (getActionBar() != null)
            getActionBar().hide();

        // Initial state: the caption asks for a bead, Cancel is shown and Close is hidden. A
        // failed sync returns to this same layout through updateUI.
        mTvCaption.setText(Util.fromHtml(getString(R.string.dialog_sync_bead_caption)));
        mBtnCancel.setVisibility(View.VISIBLE);
        mBtnClose.setVisibility(View.GONE);

        // mPlaylist is loaded only when the extra is present. Without it, mPlaylist and mRealm
        // stay null, and the later sync steps dereference mPlaylist.
        if (getIntent().hasExtra(Extras.PLAYLIST_EXTRA)) {
            mRealm = Realm.getDefaultInstance();

            int playlistId = getIntent().getIntExtra(Extras.PLAYLIST_EXTRA, 0);
            mPlaylist = mRealm.where(Playlist.class)
                    .equalTo("id", playlistId)
                    .findFirst();
            Glide.with(this)
                    .load(mPlaylist.getImagePreferLocal())
                    .placeholder(R.drawable.start_placeholder)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(mIvImage);
            mTvPlaylist.setText(mPlaylist.getName());
            // The count comes from the playlist's song list, so a playlist with 12 songs shows "12
            // songs".
            mTvCount.setText(String.format("%d songs", mPlaylist.getSongs().size()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MBApplication.with().setWasInBackground(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(this).registerReceiver(mSyncReceiver, new IntentFilter(SplashActivity.ACTION_PLAYLIST_NFC_SYNC));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSyncReceiver);
    }

    private void updateUI(int aStatus) {
        // The syncing state shows the progress bar, and onBackPressed uses that bar's visibility
        // to ignore Back until a success or failure state hides it.
        if (aStatus == UI_SYNC_START) {
            mBtnCancel.setVisibility(View.GONE);
            mTvCaption.setText(getString(R.string.dialog_sync_bead_syncing));
            mPbSyncing.setVisibility(View.VISIBLE);
        } else if (aStatus == UI_SYNC_SUCCESS) {
            mBtnCancel.setVisibility(View.GONE);
            mTvCaption.setText(getString(R.string.dialog_sync_bead_synced));
            mPbSyncing.setVisibility(View.GONE);
            mBtnClose.setVisibility(View.VISIBLE);
        } else {
            mBtnCancel.setVisibility(View.VISIBLE);
            mTvCaption.setText(Util.fromHtml(getString(R.string.dialog_sync_bead_caption)));
            mPbSyncing.setVisibility(View.GONE);
            mBtnClose.setVisibility(View.GONE);
        }
    }

    private void syncToNFC(String aUid) {
        MBApplication.with().setMyPlaylistLoadingStatus(MyPlaylistLoaderService.STATUS_NONE);

        // A negative id marks a playlist that exists only locally and must be created on the server first
        if (mPlaylist.getId() < 0) {
            createPlaylist(aUid);
        } else {
            syncPlaylist(aUid, mPlaylist.getId());
        }
    }

    private void checkBead(final String uid) {
        // The stored discovered uid is cleared before the lookup, and the syncing state is shown
        // before the request is queued.
        MBApplication.with().getPreferences().removeNfcDiscoveredUID();
        Call<NFC> nfcCall = ApiFactory.getNFCService().get(uid);
        updateUI(UI_SYNC_START);

        nfcCall.enqueue(new MBCallback<NFC>() {
            @Override
            public void onSuccess(Response<NFC> response, Call<NFC> call) {
                NFC nfc = response.body();
                handleNfcFromApi(nfc);
            }

            @Override
            public void onError(ErrorResponse errorResponse, Call<NFC> call) {
                alert(getString(R.string.nfc_not_found), Toast.LENGTH_LONG);
                updateUI(UI_SYNC_FAILED);
            }

            @Override
            public void onFail(Throwable t, Call<NFC> call) {
                alert(t.getLocalizedMessage(), Toast.LENGTH_LONG);
                updateUI(UI_SYNC_FAILED);
            }
        });
    }

    private void handleNfcFromApi(NFC aNfc) {
        // The bead's owner id from the server is compared with the stored logged-in user's id.
        // Only an exact match continues, and that path uses the uid from the server response
        // rather than the one from the broadcast.
        int ownerId = aNfc.getOwner();
        int loggedUserId = MBApplication.with().getPreferences().getLoggedUser().getId();

        if (ownerId == loggedUserId) {
            syncToNFC(aNfc.getUid());
        } else {
            alert(getString(R.string.nfc_sync_taken), Toast.LENGTH_LONG);
            updateUI(UI_SYNC_FAILED);
        }
    }

    private void syncPlaylist(final String aUid, int aPlaylistId) {
        // The playlist id is sent wrapped in an IntID body. On success the returned playlist body
        // is not read; only the UI changes.
        IntID id = new IntID();
        id.setId(aPlaylistId);

        Call<Playlist> nfcCall = ApiFactory.getNFCService().assignPlayList(aUid, id);
        nfcCall.enqueue(new MBCallback<Playlist>() {
            @Override
            public void onSuccess(Response<Playlist> response, Call<Playlist> call) {
                updateUI(UI_SYNC_SUCCESS);
            }

            @Override
            public void onError(ErrorResponse errorResponse, Call<Playlist> call) {
                alert(errorResponse.toString(), Toast.LENGTH_SHORT);
                updateUI(UI_SYNC_FAILED);
            }

            @Override
            public void onFail(Throwable t, Call<Playlist> call) {
                alert(t.getLocalizedMessage(), Toast.LENGTH_LONG);
                updateUI(UI_SYNC_FAILED);
            }
        });
    }

    private void createPlaylist(final String aUid) {
        // getImage is treated as a local file path whose file name becomes the upload name. An
        // upload failure goes straight to the failed state without a toast.
        File originalFile = new File(mPlaylist.getImage());
        PlaylistUtil.uploadFile(mPlaylist.getId(), originalFile.getName(), originalFile, new PlaylistUtil.UploadListener() {

            @Override
            public void onSuccessful(int aPlaylistId, String aS3FileUrl) {
                MBLog.e(TAG, "Upload image to S3 flows successful: " + aPlaylistId + " :: " + aS3FileUrl);

                create(aS3FileUrl, aUid);
            }

            @Override
            public void onFailed(int aPlaylistId) {
                MBLog.e(TAG, "Upload image to S3 flows failed: " + aPlaylistId);
                updateUI(UI_SYNC_FAILED);
            }
        });
    }

    private void create(String aUrl, final String aUid) {
        mRealm = Realm.getDefaultInstance();

        // Collects the playlist's song ids in play order. For example, order rows 0, 1 and 2
        // holding songs 7, 3 and 9 give [7, 3, 9].
        RealmResults<SongOrder> songOrders = mRealm.where(SongOrder.class)
                .equalTo("itemId", mPlaylist.getId())
                .equalTo("itemType", SongOrder.ITEM_TYPE_PLAYLIST)
                .findAllSorted("order", Sort.ASCENDING);
        List<Integer> songs = new ArrayList<>();

        for (int i = 0; i < songOrders.size(); i++) {
            SongOrder order = songOrders.get(i);
            songs.add(order.getSongId());
        }

        // The ids have been copied into a plain list, so the query results are no longer needed
        // once the request is built.
        mRealm.close();

        CreatePlaylist createPlaylist = new CreatePlaylist();
        createPlaylist.setName(mPlaylist.getName());
        createPlaylist.setSongs(songs);
        createPlaylist.setImageUrl(aUrl);

        Call<CreatePlaylistResponse> createCall = ApiFactory.getPlaylistService().create(createPlaylist);
        createCall.enqueue(new MBCallback<CreatePlaylistResponse>() {
            @Override
            public void onSuccess(Response<CreatePlaylistResponse> response, Call<CreatePlaylistResponse> call) {
                CreatePlaylistResponse playlist = response.body();
                updatePlaylistAndSync(playlist, aUid);
            }

            @Override
            public void onError(ErrorResponse errorResponse, Call<CreatePlaylistResponse> call) {
                alert(errorResponse.toString(), Toast.LENGTH_LONG);
                updateUI(UI_SYNC_FAILED);
            }

            @Override
            public void onFail(Throwable t, Call<CreatePlaylistResponse> call) {
                alert(t.getLocalizedMessage(), Toast.LENGTH_LONG);
                updateUI(UI_SYNC_FAILED);
            }
        });
    }

    // Replaces the local playlist with a copy keyed by the id assigned by the server, then assigns it to the bead
    private void updatePlaylistAndSync(CreatePlaylistResponse aPlaylist, String aUid) {
        mRealm = Realm.getDefaultInstance();

        // The song orders are still keyed by the local negative id at this point, so they are
        // looked up before the transaction re-keys them.
        RealmResults<SongOrder> songOrders = mRealm.where(SongOrder.class)
                .equalTo("itemId", mPlaylist.getId())
                .equalTo("itemType", SongOrder.ITEM_TYPE_PLAYLIST)
                .findAllSorted("order", Sort.ASCENDING);

        mRealm.beginTransaction();

        for (SongOrder order : songOrders) {
            order.setItemId(aPlaylist.getId());
        }

        // The server id becomes the new object's primary key, and the scalar fields are copied
        // from the server response. The song list is taken from the local playlist further down.
        Playlist copyPlaylist = mRealm.createObject(Playlist.class, aPlaylist.getId());
        copyPlaylist.setImage(aPlaylist.getImage());
        copyPlaylist.setOwner(aPlaylist.getOwner());
        copyPlaylist.setDescription(aPlaylist.getDescription());
        copyPlaylist.setName(aPlaylist.getName());

        // Each song drops its link to the local id and gains the copy. For example, local id -5 is
        // replaced by server id 42 on every song of the playlist.
        for (Song song : mPlaylist.getSongs()) {
            song.removePlaylist(mPlaylist.getId());
            song.addPlaylist(copyPlaylist);
        }

        // The song list is copied before deleteFromRealm, because the deleted managed object can
        // no longer be read afterwards.
        copyPlaylist.setSongs(mPlaylist.getSongs());
        mPlaylist.deleteFromRealm();
        // From here on, mPlaylist refers to the server-keyed copy, so later reads see the new id.
        mPlaylist = copyPlaylist;

        mRealm.commitTransaction();
        mRealm.close();

        // The assignment uses the server id, because the negative local id has no matching
        // playlist on the server.
        syncPlaylist(aUid, aPlaylist.getId());
    }

    @Override
    public boolean willTrackScreenName() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a sync is in progress
        if (mPbSyncing.getVisibility() == View.VISIBLE) {
            return;
        }

        super.onBackPressed();
    }
}
