/*
 * Dialog for creating a playlist when the arguments carry id 0, or editing one when they carry a
 * nonzero id. It shows a name field and a square-cropped icon picked through CropImage. OK trims
 * the name and rejects it if it is empty or already used by another playlist, checked
 * case-insensitively in the default Realm. It then reports the outcome to the ClickListener and
 * dismisses. For edits, the current name and image address are remembered at creation so OK can
 * report only what changed.
 */
package com.zalsarix.musicalbead.ui.library.playlists;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalsarix.musicalbead.MBApplication;
import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.model.dao.Playlist;
import com.zalsarix.musicalbead.ui.util.Extras;
import com.zalsarix.musicalbead.ui.util.KeyboardUtil;
import com.theartofdev.edmodo.cropper.CropImage;

import io.realm.Case;
import io.realm.Realm;

public class AddPlaylistDialog extends AppCompatDialogFragment {

  public static final int RC_PICK_IMAGE = 1;

  public interface ClickListener {

    /**
     * For a new playlist the id is 0 and aName and aImageUri carry the entered values. For an
     * edit, a null aImageUri means the image is unchanged, and an empty aName means neither name
     * nor image changed.
     */
    void onOkClick(String aName, Uri aImageUri, int playlistId);
  }

  @BindView(R.id.etName) EditText mEtName;
  @BindView(R.id.imvIcon) ImageView mImvIcon;
  @BindView(R.id.pbIcon) ProgressBar mPbIcon;
  private ClickListener mListener;
  private Activity mHostActivity;
  private Uri mIconUri;
  private int mPlaylistId;
  /**
   * Set only in edit mode, from the stored name, and compared case-sensitively with the entered
   * name in onOkClick.
   */
  String mCurrentPlaylistName;
  /**
   * Set only when the arguments carry a non-empty image address and null otherwise; onOkClick
   * treats an mIconUri equal to it as an unchanged image.
   */
  Uri mCurrentPlaylistImageUri;

  @OnEditorAction(R.id.etName) boolean onEditorAction(int actionId) {

    // Returning true only for DONE consumes that action after hiding the keyboard; other actions
    // fall through to the default handling.
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      KeyboardUtil.hideKeyboard(mEtName, getContext());
      return true;
    }
    return false;
  }

  public static AddPlaylistDialog newInstance(int playListId, String imageUrl) {

    AddPlaylistDialog dialog = new AddPlaylistDialog();
    Bundle bundle = new Bundle();
    bundle.putInt(Extras.PLAYLIST_EXTRA, playListId);
    bundle.putString(Extras.PLAYLIST_IMAGE_EXTRA, imageUrl);
    dialog.setArguments(bundle);
    return dialog;
  }

  @OnClick(R.id.btnCancel) void onCancelClick() {

    dismiss();
  }

  @OnClick(R.id.btnOk) void onOkClick() {

    String name = mEtName.getText().toString().trim();
    if (TextUtils.isEmpty(name)) {
      Toast.makeText(mHostActivity, getString(R.string.playlist_name_empty), Toast.LENGTH_LONG).show();
    } else {
      Realm realm = Realm.getDefaultInstance();
      Playlist playlist;
      // When creating, any existing playlist with the same name in any letter case blocks it. When
      // editing, the playlist itself is excluded, so keeping or recasing its own name passes.
      if (mPlaylistId == 0) {
        playlist = realm.where(Playlist.class).equalTo("name", name, Case.INSENSITIVE)
          .findFirst();
      } else {
        playlist = realm.where(Playlist.class).notEqualTo("id", mPlaylistId).equalTo("name", name, Case.INSENSITIVE)
          .findFirst();
      }
      // Only whether a match was found is read after this, so the instance is closed before the
      // result is checked.
      realm.close();
      if (playlist != null) {
        Toast.makeText(mHostActivity, getString(R.string.playlist_name_used), Toast.LENGTH_LONG).show();
      } else if (mListener != null) {
        if (mPlaylistId == 0) {
          mListener.onOkClick(name, mIconUri, mPlaylistId);
        } else if ((mCurrentPlaylistImageUri != null && mCurrentPlaylistImageUri.equals(mIconUri))
                || (mCurrentPlaylistImageUri == null && mIconUri == null)) {
          if (!mCurrentPlaylistName.equals(name)) {
            mListener.onOkClick(name, null, mPlaylistId);
          } else {
            mListener.onOkClick("", null, mPlaylistId);
          }
        } else {
          mListener.onOkClick(name, mIconUri, mPlaylistId);
        }
      }
      // With no listener the dialog still closes without reporting. On a duplicate name it stays
      // open so the name can be changed.
      if (playlist == null) {
        dismiss();
      }
    }
  }

  @OnClick(R.id.imvIcon) void onImageViewIconClick() {

    KeyboardUtil.hideKeyboard(mEtName, getContext());
    // The crop is started against the host activity, so its result goes to that activity first and
    // reaches onActivityResult here only when passed on.
    CropImage.activity()
      .setFixAspectRatio(true)
      .setAspectRatio(1, 1)
      .start(getHostActivity());
  }

  public void setListener(ClickListener aListener) {

    this.mListener = aListener;
  }

  public Activity getHostActivity() {

    return mHostActivity;
  }

  public void setHostActivity(Activity aHostActivity) {

    this.mHostActivity = aHostActivity;
  }

  @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.dialog_add_playlist, container);
    ButterKnife.bind(this, view);
    // A dialog that the system recreated has lost its host; it is the activity it is attached to.
    if (mHostActivity == null) {
      mHostActivity = getActivity();
    }

    showKeyboard();

    // A missing id defaults to 0, which selects create mode. A missing image address defaults to
    // empty, which leaves mIconUri null.
    mPlaylistId = getArguments().getInt(Extras.PLAYLIST_EXTRA, 0);
    String imageUrl = getArguments().getString(Extras.PLAYLIST_IMAGE_EXTRA, "");
    if (imageUrl.isEmpty()) {
      mIconUri = null;
    } else {
      mIconUri = Uri.parse(imageUrl);
      mCurrentPlaylistImageUri = mIconUri;
    }
    if (mPlaylistId != 0) {
      Realm realm = Realm.getDefaultInstance();
      // The query result is used directly, so a nonzero id must name an existing Playlist.
      Playlist playlist = realm.where(Playlist.class).equalTo("id", mPlaylistId).findFirst();

      String name = playlist.getName();
      mCurrentPlaylistName = name;
      mEtName.setText(name);
      // Places the cursor after the last character of the prefilled name.
      mEtName.setSelection(name.length());

      // The preview comes from getImagePreferLocal, while the unchanged-image test in onOkClick
      // compares against the address passed in the arguments.
      imageUrl = playlist.getImagePreferLocal();
      Glide.with(mHostActivity)
        .load(imageUrl)
        .placeholder(R.drawable.start_placeholder)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .into(mImvIcon);

      realm.close();
    }

    return view;
  }

  private void showKeyboard() {

    Handler handler = new Handler();
    // Runs 300 ms after onCreateView returns, then focuses the name field and toggles the soft
    // keyboard for the activity.
    handler.postDelayed(new Runnable() {

      @Override public void run() {

        mEtName.requestFocus();
        KeyboardUtil.toggleKeyboard(getActivity());
      }
    }, 300);
  }

  @Override public void onResume() {

    super.onResume();
  }

  @Override public void onDestroyView() {

    super.onDestroyView();
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {

    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
      CropImage.ActivityResult result = CropImage.getActivityResult(data);
      // Called before the result code is checked, so it runs for a successful crop and for a
      // cancelled or failed one.
      MBApplication.with().setWasInBackground(false);
      if (resultCode == Activity.RESULT_OK) {
        // Replacing mIconUri makes onOkClick see the image as changed, unless the crop returns the
        // same URI as the current image.
        mIconUri = result.getUri();
        mPbIcon.setVisibility(View.VISIBLE);
        Glide.with(mHostActivity)
          .load(mIconUri)
          .placeholder(R.drawable.start_placeholder)
          .listener(new RequestListener<Uri, GlideDrawable>() {

            @Override public boolean onException(Exception e, Uri model, Target<GlideDrawable> target, boolean isFirstResource) {

              mPbIcon.setVisibility(View.GONE);
              return false;
            }

            @Override public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache,
              boolean isFirstResource) {

              mPbIcon.setVisibility(View.GONE);
              return false;
            }
          })
          .diskCacheStrategy(DiskCacheStrategy.ALL)
          .into(mImvIcon);
      } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
        result.getError();
      }
    }
  }
}
