/*
 * Shows a confirmation dialog for removing one song from one playlist. newInstance stores both ids
 * in the fragment arguments. onCreateView inflates the layout, binds the two buttons through
 * ButterKnife and copies the ids into fields. The OK button passes the ids to the listener given
 * to setListener and then dismisses. If no listener is set, OK only closes the dialog.
 */
package com.zalsarix.musicalbead.ui.mymusic;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.ui.util.Extras;

public class DeleteSongFromPlaylistDialog extends AppCompatDialogFragment {
    private int mPlaylistId;
    private int mSongId;

    @OnClick(R.id.btnCancel)
    void onCancelClick() {
        dismiss();
    }

    @OnClick(R.id.btnOk)
    void onOkClick() {
        if(mListener != null) {
            mListener.onConfirmDelete(mPlaylistId, mSongId);
        }
        dismiss();
    }

    public static DeleteSongFromPlaylistDialog newInstance(int aPlaylistId, int aSongId) {
        DeleteSongFromPlaylistDialog dialog = new DeleteSongFromPlaylistDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(Extras.PLAYLIST_EXTRA, aPlaylistId);
        bundle.putInt(Extras.SONG_EXTRA, aSongId);
        dialog.setArguments(bundle);
        return dialog;
    }

    public interface ClickListener {
        void onConfirmDelete(int aPlaylistId, int aSongId);
    }

    private DeleteSongFromPlaylistDialog.ClickListener mListener;

    public void setListener(DeleteSongFromPlaylistDialog.ClickListener aListener) {
        mListener = aListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_delete_song_from_playlist, container);
        ButterKnife.bind(this, view);

        // Arguments are expected from newInstance. If the fragment is created any other way, both
        // ids fall back to 0 and reach the listener as 0.
        mPlaylistId = getArguments().getInt(Extras.PLAYLIST_EXTRA, 0);
        mSongId = getArguments().getInt(Extras.SONG_EXTRA, 0);

        return view;
    }
}
