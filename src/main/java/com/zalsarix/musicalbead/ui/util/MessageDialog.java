/*
 * Shows a non-cancelable dialog fragment with an optional title and a message from a string
 * resource or plain text, closed by its OK button, using the dialog_message layout. Its tag is
 * this class's name, so one instance can be present alongside an AlertDialog. The show methods
 * skip adding one when the tag is already present. The setters must run before showing, and the
 * values survive recreation through onSaveInstanceState and onViewCreated.
 */
package com.zalsarix.musicalbead.ui.util;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalsarix.musicalbead.R;

public class MessageDialog extends AppCompatDialogFragment {

  @BindView(R.id.tvTitle) TextView mTvTitle;
  @BindView(R.id.tvMessage) TextView mTvMessage;

  /**
   * With cancelable set to false by the show methods, tapping OK is the only way to close the
   * dialog.
   */
  @OnClick(R.id.btnOk) public void onOkClicked() {
    dismiss();
  }

  private int mResTitleId;
  private int mMessageId;
  private String mMessage;

  /**
   * The call does nothing when a fragment under this tag already exists, even if the requested
   * text differs.
   */
  public static void show(@NonNull FragmentManager aFragmentManager, int aResTitleId, int aResMessageId) {
    String tag = MessageDialog.class.getName();
    if (aFragmentManager.findFragmentByTag(tag) == null) {
      // Two phases creation
      MessageDialog alertDialog = new MessageDialog();
      alertDialog.setResTitleId(aResTitleId);
      // The int overload stores a resource id; it is looked up only when no plain-text message is
      // set.
      alertDialog.setMessage(aResMessageId);
      alertDialog.setCancelable(false);
      alertDialog.show(aFragmentManager, tag);
    }
  }

  public static void show(@NonNull FragmentManager aFragmentManager, int aResTitleId, String aMessage) {
    String tag = MessageDialog.class.getName();
    if (aFragmentManager.findFragmentByTag(tag) == null) {
      // Two phases creation
      MessageDialog alertDialog = new MessageDialog();
      alertDialog.setResTitleId(aResTitleId);
      alertDialog.setMessage(aMessage);
      alertDialog.setCancelable(false);
      alertDialog.show(aFragmentManager, tag);
    }
  }

  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_message, container);
    // Binds the two text views and the OK handler that onViewCreated relies on.
    ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // A dialog that the system recreated gets back the title and message that it showed.
    if (savedInstanceState != null) {
      mResTitleId = savedInstanceState.getInt("title");
      mMessageId = savedInstanceState.getInt("message.id");
      mMessage = savedInstanceState.getString("message");
    }

    // Hide the title when no title resource was given
    if (mResTitleId != 0) {
      String title = getString(mResTitleId);
      mTvTitle.setText(Util.fromHtml(title));
    } else {
      mTvTitle.setVisibility(View.GONE);
    }

    // Plain text takes priority and is shown without HTML parsing. A resource message is parsed
    // with Util.fromHtml. If neither is set, the view gets null and shows no message.
    if (TextUtils.isEmpty(mMessage) && mMessageId != 0) {
      String message = getString(mMessageId);
      mTvMessage.setText(Util.fromHtml(message));
    } else {
      mTvMessage.setText(mMessage);
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The keys must stay in step with those read in onViewCreated.
    outState.putInt("title", mResTitleId);
    outState.putInt("message.id", mMessageId);
    outState.putString("message", mMessage);
  }

  public void setResTitleId(int aResTitleId) {
    mResTitleId = aResTitleId;
  }

  public void setMessage(int aMessageId) {
    mMessageId = aMessageId;
  }

  public void setMessage(String aMessage) {
    mMessage = aMessage;
  }
}
