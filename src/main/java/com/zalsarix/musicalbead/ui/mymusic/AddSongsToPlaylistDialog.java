/*
 * Shows every library song, sorted by name, with a check box that starts checked when the playlist
 * already holds a song with the same id. mChecked starts as the playlist's songs in their order.
 * Checking appends a song, and unchecking removes its first entry by id, so Done passes the kept
 * songs in their old order followed by new ones in click order. setPlaylistId must be called
 * before the view is created, because onCreateView reads the playlist then.
 */
package com.zalsarix.musicalbead.ui.mymusic;

import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalsarix.musicalbead.MBApplication;
import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.model.dao.Playlist;
import com.zalsarix.musicalbead.model.dao.Song;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user check the library songs of a playlist. Done hands the listener the playlist's
 * new songs: those it had that are still checked, in their order, then the newly checked ones.
 */
public class AddSongsToPlaylistDialog extends AppCompatDialogFragment {

    /**
     * Filled by ButterKnife.bind in onCreateView.
     */
    @BindView(R.id.list)
    RecyclerView mList;

    /**
     * Stays 0 unless set; with no playlist of this id, nothing starts checked.
     */
    private int mPlaylistId;
    private ClickListener mListener;
    /**
     * Library songs in display order; an adapter position indexes straight into this list.
     */
    private final List<Song> mSongs = new ArrayList<>();
    /**
     * The selection to hand back, in order. Entries are matched by id, not by object.
     */
    private final List<Song> mChecked = new ArrayList<>();

    /**
     * Told the playlist's complete ordered song list when the user is done.
     */
    public interface ClickListener {
        void onAddSongsToPlaylistDone(List<Song> songs, int playlistId);
    }

    public void setPlaylistId(int aPlaylistId) {
        mPlaylistId = aPlaylistId;
    }

    public void setListener(ClickListener aListener) {
        mListener = aListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_add_songs_to_playlist, container, false);
        // Fills mList before it is used below.
        ButterKnife.bind(this, view);
        Realm realm = MBApplication.with().getRealm();
        Playlist playlist = realm.where(Playlist.class).equalTo("id", mPlaylistId).findFirst();
        if (playlist != null) {
            // Seeds the selection with the playlist's songs, so they show as checked and stay at
            // the front in their order.
            mChecked.addAll(playlist.getSongs());
        }
        // Only songs flagged inLibrary are listed. A playlist song outside the library stays in
        // mChecked and is passed back, though it never shows.
        mSongs.addAll(realm.where(Song.class).equalTo("inLibrary", true).findAllSorted("name"));
        mList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mList.setAdapter(new SongsAdapter());
        return view;
    }

    @OnClick(R.id.btnOk)
    void onDoneClick() {
        // The dialog closes before the listener runs.
        dismiss();
        if (mListener != null) {
            // A copy is passed, so later changes to mChecked do not reach the listener's list.
            mListener.onAddSongsToPlaylistDone(new ArrayList<>(mChecked), mPlaylistId);
        }
    }

    @OnClick(R.id.btnCancel)
    void onCancelClick() {
        dismiss();
    }

    /**
     * Linear scan by id, so each row bind costs time in proportion to the number of checked songs.
     */
    private boolean isChecked(Song aSong) {
        for (Song song : mChecked) {
            if (song.getId() == aSong.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses a plain holder and looks up the title and check box on every bind.
     */
    private class SongsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup aParent, int aViewType) {
            // An anonymous subclass, since RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(LayoutInflater.from(aParent.getContext())
                    .inflate(R.layout.item_check_song, aParent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder aHolder, int aPosition) {
            final Song song = mSongs.get(aPosition);
            ((TextView) aHolder.itemView.findViewById(R.id.tvTitle)).setText(song.getName());
            final CheckBox check = (CheckBox) aHolder.itemView.findViewById(R.id.cbCheck);
            // Set from mChecked on every bind, so a view recycled from another row shows this
            // song's state.
            check.setChecked(isChecked(song));
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View aView) {
                    // The box has already toggled when the click arrives, so isChecked reports the
                    // new state.
                    if (check.isChecked()) {
                        // Appended, so a newly checked song lands after the existing ones:
                        // playlist [A, B], then checking C and D, gives [A, B, C, D].
                        mChecked.add(song);
                    } else {
                        // Removes only the first entry with this id: unchecking B in [A, B, C]
                        // leaves [A, C].
                        for (int i = 0; i < mChecked.size(); i++) {
                            if (mChecked.get(i).getId() == song.getId()) {
                                mChecked.remove(i);
                                break;
                            }
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mSongs.size();
        }
    }
}
