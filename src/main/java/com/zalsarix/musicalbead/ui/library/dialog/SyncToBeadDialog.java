/*
 * Shows a playlist's image, name and song count while a bead sync is presented, then after a delay
 * switches the caption to a synced message and swaps the Cancel button for Close. The playlist is
 * looked up by the id passed in the arguments. The switch is a delayed Runnable that onResume
 * posts to a handler and onPause clears. Either button just dismisses the dialog.
 */
package com.zalsarix.musicalbead.ui.library.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalsarix.musicalbead.MBApplication;
import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.model.dao.Playlist;
import com.zalsarix.musicalbead.ui.util.Extras;
import com.zalsarix.musicalbead.ui.util.Util;

public class SyncToBeadDialog extends AppCompatDialogFragment {
  /**
   * Created with the fragment, so it posts to the looper of the thread that constructed it, where
   * the view updates in its Runnable run.
   */
  private final Handler mHandler = new Handler();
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

  private Playlist mPlaylist;

  @OnClick(R.id.btnCancel)
  void onCancelClick() {
    dismiss();
  }

  @OnClick(R.id.btnClose)
  void onCloseClick() {
    dismiss();
  }

  @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_playlist_sync, container);
    ButterKnife.bind(this, view);

    mTvCaption.setText(
        Util.fromHtml(getString(R.string.dialog_sync_bead_caption))
    );

    // Start state: only Cancel is shown until the delayed switch in onResume runs.
    mBtnCancel.setVisibility(View.VISIBLE);
    mBtnClose.setVisibility(View.GONE);

    // The result is used without a null check, so the arguments must carry PLAYLIST_EXTRA naming
    // an existing Playlist.
    mPlaylist = MBApplication.with().getRealm().where(Playlist.class).equalTo("id", getArguments().getInt(Extras.PLAYLIST_EXTRA)).findFirst();

    Glide.with(getContext())
        .load(mPlaylist.getImage())
        .centerCrop()
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .into(mIvImage);
    mTvPlaylist.setText(mPlaylist.getName());
    // The song list's size is the single format argument; for example, a playlist of 12 songs
    // fills the format with 12.
    mTvCount.setText(String.format(getString(R.string.format_songs_count), mPlaylist.getSongs().size()));

    return view;
  }

  @Override public void onResume() {
    super.onResume();

    // Each resume restarts the full 5000 ms wait, so a dialog paused after 4 seconds waits another
    // 5 seconds once resumed. Resuming after the switch just sets the same state again.
    mHandler.postDelayed(
        new Runnable() {
          @Override public void run() {
            mTvCaption.setText(R.string.dialog_sync_bead_synced);

            mBtnCancel.setVisibility(View.GONE);
            mBtnClose.setVisibility(View.VISIBLE);
          }
        },
        5000
    );
  }

  /**
   * The switch is dropped while the dialog is paused; onResume posts it again.
   */
  @Override public void onPause() {
    super.onPause();
    // A null token removes every pending callback and message on this handler.
    mHandler.removeCallbacksAndMessages(null);
  }
}
