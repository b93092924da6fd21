/*
 * Lets the user add a song, or a supplied set of songs, to a playlist. onCreateView loads the song
 * named by the SONG_EXTRA argument and lists the library playlists that don't yet hold it. Tapping
 * one adds the songs inside a Realm transaction, syncs that playlist to the server and closes the
 * dialog. The New button opens a naming dialog whose onOkClick creates a playlist, adds the same
 * songs and broadcasts a library update. Both paths share addSongs, which reads the optional songs
 * argument.
 */
package com.zalsarix.musicalbead.ui.library.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalsarix.musicalbead.MBApplication;
import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.model.RealmWrapper;
import com.zalsarix.musicalbead.model.dao.Playlist;
import com.zalsarix.musicalbead.model.dao.Song;
import com.zalsarix.musicalbead.ui.adapter.RealmWrapperAdapter;
import com.zalsarix.musicalbead.ui.adapter.WrapperClickListener;
import com.zalsarix.musicalbead.ui.library.playlists.AddPlaylistDialog;
import com.zalsarix.musicalbead.ui.util.Extras;
import com.zalsarix.musicalbead.ui.util.PlaylistUtil;
import com.zalsarix.musicalbead.ui.util.Util;

import io.realm.RealmResults;

import java.util.ArrayList;

public class AddToPlaylistDialog extends AppCompatDialogFragment implements WrapperClickListener, AddPlaylistDialog.ClickListener {
    @BindView(R.id.list)
    RecyclerView mList;

    /**
     * Song resolved from the arguments in onCreateView; addSongs adds it when no songs array is
     * given.
     */
    private Song mSong;

    @OnClick(R.id.btnNew)
    void onNewClick() {
        AddPlaylistDialog dialog = AddPlaylistDialog.newInstance(0, "");
        // This fragment is the naming dialog's listener, so a confirmed name comes back through
        // onOkClick.
        dialog.setListener(this);
        dialog.setHostActivity(getActivity());
        dialog.show(getFragmentManager(), "newDialog");
    }

    @OnClick(R.id.btnCancel)
    void onCancelClick() {
        dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_add_to_playlist, container);
        ButterKnife.bind(this, view);

        mSong = MBApplication.with().getRealm().where(Song.class)
                .equalTo("id", getArguments().getInt(Extras.SONG_EXTRA)).findFirst();

        // List the playlist which have not had the song
        RealmResults<Playlist> data = MBApplication.with().getRealm().where(Playlist.class)
                .equalTo("inLibrary", true)
                .not()
                .equalTo("songs.id", mSong.getId())
                .findAllSorted("lastSaved");
        // The filter above checks only mSong, so a playlist can still be listed when it already
        // holds some songs of a supplied array; addSongs skips those songs.
        ArrayList<RealmWrapper> wrappers = new ArrayList<>();
        for (Playlist p : data) {
            wrappers.add(new RealmWrapper(p.getId(), p.getImage(), p.getName()));
        }

        mList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mList.setAdapter(new RealmWrapperAdapter(wrappers, R.layout.item_one_line, this));
        return view;
    }

    @Override
    public void onClick(RealmWrapper aRealmWrapper) {
        // Add to the selected playlist
        Playlist playlist = MBApplication.with().getRealm().where(Playlist.class)
                .equalTo("id", aRealmWrapper.getId()).findFirst();
        // Insertion and order rewriting happen in one transaction, and the sync starts only after
        // the commit, so it sees the saved state.
        MBApplication.with().getRealm().beginTransaction();
        addSongs(playlist);
        MBApplication.with().getRealm().commitTransaction();
        PlaylistUtil.syncPlaylistToServer(playlist.getId(), null);

        dismiss();
    }

    /**
     * Adds the song, or all the songs of the "songs" argument (an album's or an artist's) that the
     * playlist does not hold yet, then writes the playlist's song orders after its songs. Must run
     * in a write transaction.
     */
    private void addSongs(Playlist aPlaylist) {
        int[] songIds = getArguments().getIntArray("songs");
        if (songIds == null) {
            // mSong is added without a contains check, relying on the list's filter to hide
            // playlists that already hold it.
            aPlaylist.getSongs().add(mSong);
        } else {
            for (int songId : songIds) {
                Song song = MBApplication.with().getRealm().where(Song.class).equalTo("id", songId).findFirst();
                // Ids not stored locally and ids already in the playlist are skipped. For example,
                // ids 4, 7 and 9, with 7 already in the playlist and 9 not stored, add only 4.
                if (song != null && !aPlaylist.contains(songId)) {
                    aPlaylist.getSongs().add(song);
                }
            }
        }
        // writeOrder receives the playlist's whole song list, not just the songs added here.
        PlaylistUtil.writeOrder(MBApplication.with().getRealm(), aPlaylist, aPlaylist.getSongs());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onOkClick(String aName, Uri uri, int playlistId) {
        // Add to the new playlist
        Playlist playlist = Util.createPlaylist(aName);
        // addSongs writes to Realm, so it is wrapped in a transaction here just as in onClick.
        MBApplication.with().getRealm().beginTransaction();
        addSongs(playlist);
        MBApplication.with().getRealm().commitTransaction();

        // Send intent
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("LibraryFragment.action_update"));

        dismiss();
    }
}
