/*
 * Shows a dialog fragment with an optional title and a message, given as a string resource or
 * plain text, that only its OK button can close. The static show methods add nothing when the
 * fragment manager already holds a fragment under this class's name. The setters must run before
 * the fragment is shown, because onViewCreated reads the fields when it fills the views. The same
 * fields are written in onSaveInstanceState and read back in onViewCreated, so a recreated dialog
 * shows the same text.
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

public class AlertDialog extends AppCompatDialogFragment {

  @BindView(R.id.tvTitle) TextView mTvTitle;
  @BindView(R.id.tvMessage) TextView mTvMessage;

  /**
   * Because the show methods make the dialog non-cancelable, this click is the only way they let
   * it close.
   */
  @OnClick(R.id.btnOk) public void onOkClicked() {
    dismiss();
  }

  private int mResTitleId;
  private int mMessageId;
  private String mMessage;

  /**
   * If a fragment with this tag is already present the call does nothing, even when the requested
   * title or message differs from the one on screen.
   */
  public static void show(@NonNull FragmentManager aFragmentManager, int aResTitleId, int aResMessageId) {
    String tag = AlertDialog.class.getName();
    if (aFragmentManager.findFragmentByTag(tag) == null) {
      // Two phases creation
      AlertDialog alertDialog = new AlertDialog();
      // The values are set before show so that they are in place when onViewCreated runs.
      alertDialog.setResTitleId(aResTitleId);
      alertDialog.setMessage(aResMessageId);
      // A non-cancelable dialog is not dismissed by the back key or by touches outside it.
      alertDialog.setCancelable(false);
      alertDialog.show(aFragmentManager, tag);
    }
  }

  public static void show(@NonNull FragmentManager aFragmentManager, int aResTitleId, String aMessage) {
    String tag = AlertDialog.class.getName();
    if (aFragmentManager.findFragmentByTag(tag) == null) {
      // Two phases creation
      AlertDialog alertDialog = new AlertDialog();
      alertDialog.setResTitleId(aResTitleId);
      alertDialog.setMessage(aMessage);
      alertDialog.setCancelable(false);
      alertDialog.show(aFragmentManager, tag);
    }
  }

  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_alert, container);
    // Fills mTvTitle and mTvMessage and hooks up onOkClicked; onViewCreated relies on these views
    // being bound.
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
      // A title resource is run through Util.fromHtml, so markup in the string resource is
      // rendered.
      String title = getString(mResTitleId);
      mTvTitle.setText(Util.fromHtml(title));
    } else {
      mTvTitle.setVisibility(View.GONE);
    }

    // Plain text wins: the message resource is used only when mMessage is null or empty. Example:
    // with both setMessage(R.string.x) and setMessage("Hi"), "Hi" is shown as it is, without HTML
    // parsing. When neither is set, the text view is given null.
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
    // These keys must match the ones read back in onViewCreated.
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
