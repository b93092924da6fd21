/*
 * Registers a new bead with the server from a small form. The caller supplies the bead's uid
 * through getStartIntent, and the name and code text watchers copy every edit into mBeadInfo. The
 * create button sends uid, name and code once all three are non-empty. The activity then finishes
 * with RESULT_OK and the uid returned by the server, or with RESULT_CANCELED after an error
 * response, a failed call or the cancel button.
 */
package com.zalsarix.musicalbead.ui.library.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.controller.api.ApiFactory;
import com.zalsarix.musicalbead.controller.api.ErrorResponse;
import com.zalsarix.musicalbead.controller.api.MBCallback;
import com.zalsarix.musicalbead.model.dao.NFC;
import com.zalsarix.musicalbead.model.dao.PostNFC;
import com.zalsarix.musicalbead.ui.GoogleAnalyticBaseActivity;

import retrofit2.Call;
import retrofit2.Response;

import timber.log.Timber;

public class AddBeadActivity extends GoogleAnalyticBaseActivity {
    public static final int REQUEST_CODE = 16;
    public static final String EXTRA_UID = "EXTRA_UID";
    /**
     * Result extra holding the uid taken from the server's response body, not the uid passed in.
     */
    public static final String EXTRA_RESULT_UID = "EXTRA_RESULT_UID";

    @BindView(R.id.etName)
    EditText mEtName;
    @BindView(R.id.etCode)
    EditText mEtCode;
    @BindView(R.id.btnCancel)
    Button mBtnCancel;
    @BindView(R.id.btnCreate)
    Button mBtnCreate;

    /**
     * Form state mirrored from the two fields plus the uid from the intent; it is only sent in the
     * request, never stored.
     */
    private NFC mBeadInfo = new NFC();

    public static Intent getStartIntent(Context aContext, String aUid) {
        Intent intent = new Intent(aContext, AddBeadActivity.class);
        intent.putExtra(EXTRA_UID, aUid);
        return intent;
    }

    @OnClick(R.id.btnCancel)
    void onCancelClick() {
        returnCanceledIntent();
    }

    @OnTextChanged(R.id.etName)
    public void nameChanged(CharSequence text) {
        // Called with the field's full current text on every change, so mBeadInfo always matches
        // what is shown.
        mBeadInfo.setName(text.toString());
    }

    @OnTextChanged(R.id.etCode)
    public void codeChanged(CharSequence text) {
        mBeadInfo.setCode(text.toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bead_add);
        ButterKnife.bind(this);
        // The action bar is hidden only when one exists, so the form shows without a title bar.
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        setUpBeadInfo();
    }

    private void setUpBeadInfo() {
        String uid = getIntent().getStringExtra(EXTRA_UID);
        // A missing uid fails in onCreate, before the form can be used, so no request can go out
        // without a uid.
        if (uid == null) {
            throw new IllegalArgumentException("Should provide uid to register bead");
        }
        mBeadInfo.setUid(uid);
    }

    @OnClick(R.id.btnCreate)
    void createNewBead() {
        // Invalid input sends nothing and shows no message, and the activity stays open.
        if (verifyBeadInfo()) {
            PostNFC request = new PostNFC(mBeadInfo.getUid(), mBeadInfo.getName(), mBeadInfo.getCode());
            Call<NFC> post = ApiFactory.getNFCService().post(request);
            // Each of the three outcomes finishes the activity, so the form closes after the first
            // server reply or failure.
            post.enqueue(new MBCallback<NFC>() {
                @Override
                public void onSuccess(Response<NFC> response, Call<NFC> call) {
                    Toast.makeText(AddBeadActivity.this, R.string.bead_create_success, Toast.LENGTH_LONG).show();
                    // The uid for the result extra is read from the returned body.
                    returnAddedIntent(response.body().getUid());
                }

                @Override
                public void onError(ErrorResponse errorResponse, Call<NFC> call) {
                    Toast.makeText(AddBeadActivity.this, errorResponse.toString(), Toast.LENGTH_SHORT).show();
                    returnCanceledIntent();
                }

                @Override
                public void onFail(Throwable t, Call<NFC> call) {
                    Toast.makeText(AddBeadActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    Timber.e(t, "Bead creation failure!");
                    returnCanceledIntent();
                }
            });
        }
    }

    private void returnCanceledIntent() {
        Intent returnIntent = new Intent();
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }

    private void returnAddedIntent(String aUid) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(EXTRA_RESULT_UID, aUid);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * All three values must be non-empty; TextUtils.isEmpty rejects both null and zero-length
     * text.
     */
    private boolean verifyBeadInfo() {
        return !TextUtils.isEmpty(mBeadInfo.getUid())
                && !TextUtils.isEmpty(mBeadInfo.getCode())
                && !TextUtils.isEmpty(mBeadInfo.getName());
    }

    @Override
    public boolean willTrackScreenName() {
        return true;
    }
}
