package com.zalsarix.musicalbead.ui.library.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.model.dao.Album;
import com.zalsarix.musicalbead.model.dao.Song;
import com.zalsarix.musicalbead.ui.GoogleAnalyticBaseActivity;
import com.zalsarix.musicalbead.ui.util.Util;

import io.realm.Realm;

/**
 * Asks the user to hold the bead to the phone to sync a song ("song" extra) or an album ("album"
 * extra) to it, as SyncToBeadDialog does for a playlist.
 */
public class SyncToBeadActivity extends GoogleAnalyticBaseActivity {

    private static final long SYNC_DELAY_MILLIS = 5000;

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

    private final Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_playlist_sync);
        ButterKnife.bind(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        mTvCaption.setText(Util.fromHtml(getString(R.string.dialog_sync_bead_caption)));
        mBtnCancel.setVisibility(View.VISIBLE);
        mBtnClose.setVisibility(View.GONE);

        Realm realm = Realm.getDefaultInstance();
        String image = null;
        Song song = realm.where(Song.class).equalTo("id", getIntent().getIntExtra("song", 0)).findFirst();
        Album album = realm.where(Album.class).equalTo("id", getIntent().getIntExtra("album", 0)).findFirst();
        if (song != null) {
            image = song.getImageUrl();
            mTvPlaylist.setText(song.getName());
            mTvCount.setText(String.format(getString(R.string.format_songs_count), 1));
        } else if (album != null) {
            image = album.getImage();
            mTvPlaylist.setText(album.getName());
            mTvCount.setText(String.format(getString(R.string.format_songs_count), album.getSongs().size()));
        }
        realm.close();
        Glide.with(this)
                .load(image)
                .centerCrop()
                .placeholder(R.drawable.start_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(mIvImage);
    }

    @Override
    public void onResume() {
        super.onResume();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTvCaption.setText(R.string.dialog_sync_bead_synced);
                mBtnCancel.setVisibility(View.GONE);
                mBtnClose.setVisibility(View.VISIBLE);
            }
        }, SYNC_DELAY_MILLIS);
    }

    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeCallbacksAndMessages(null);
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
