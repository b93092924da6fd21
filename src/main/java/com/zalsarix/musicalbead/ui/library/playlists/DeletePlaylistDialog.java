/*
 * Confirmation dialog for deleting a playlist: the caller sets the playlist id and a ClickListener
 * before showing it, OK reports that id to the listener and then closes the dialog, and Cancel
 * only closes it.
 */
package com.zalsarix.musicalbead.ui.library.playlists;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalsarix.musicalbead.R;

public class DeletePlaylistDialog extends AppCompatDialogFragment {

    private ClickListener mListener;
    /**
     * Stays 0 unless setPlaylistId is called before the user presses OK.
     */
    private int mPlaylistId;

    @OnClick(R.id.btnCancel)
    void onCancelClick() {
        dismiss();
    }

    @OnClick(R.id.btnOk)
    void onOkClick() {
        // A missing listener is tolerated; the dialog still closes without reporting anything.
        if (mListener != null) {
            mListener.onConfirmDelete(mPlaylistId);
        }
        dismiss();
    }

    public void setPlaylistId(int aPlaylistId) {
        mPlaylistId = aPlaylistId;
    }

    public void setListener(ClickListener aListener) {
        this.mListener = aListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_delete_playlist, container);

        ButterKnife.bind(this, view);

        return view;
    }

    public interface ClickListener {
        void onConfirmDelete(int aPlaylistId);
    }

}
