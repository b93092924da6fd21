/*
 * Shows the albums of one song, found by the id stored in the fragment arguments, as a list, and
 * reports the picked album's id with the song id to an optional listener. newInstance packs the
 * song id into the arguments. onCreateView inflates the layout and binds views. onViewCreated
 * opens a Realm instance, looks up the song, sets up the list and calls loadAlbums. A tap on a row
 * reaches onClick through the adapter, which notifies the listener and dismisses. The Realm
 * instance is opened in onViewCreated and closed again in the teardown callbacks.
 */
package com.zalsarix.musicalbead.ui.mymusic;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.controller.util.MBLog;
import com.zalsarix.musicalbead.model.RealmWrapper;
import com.zalsarix.musicalbead.model.dao.Album;
import com.zalsarix.musicalbead.model.dao.Song;
import com.zalsarix.musicalbead.ui.adapter.RealmWrapperAdapter;
import com.zalsarix.musicalbead.ui.adapter.WrapperClickListener;
import com.zalsarix.musicalbead.ui.util.Extras;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import io.realm.Realm;

import java.util.ArrayList;

public class PickAlbumForShareSongDialog extends AppCompatDialogFragment implements WrapperClickListener {
    @BindView(R.id.list)
    RecyclerView mList;

    /**
     * Held only in this field and not in the arguments, so it must be set again by whoever shows a
     * recreated dialog; when it is null, picking a row just dismisses.
     */
    private PickAlbumForShareSongListener mListener;
    private Realm mRealm;
    private Song mSong;

    public interface PickAlbumForShareSongListener {
        void onAlbumPicked(int aSongId, int aAlbumId);
    }

    @OnClick(R.id.btnCancel)
    void onCancelClick() {
        dismiss();
    }

    public PickAlbumForShareSongDialog() {
    }

    public void setListener(PickAlbumForShareSongListener aListener) {
        mListener = aListener;
    }

    /**
     * Use this factory, not the bare constructor, because onViewCreated reads the song id back
     * from the arguments and reads them without a null check.
     */
    public static PickAlbumForShareSongDialog newInstance(int aSongId) {
        Bundle args = new Bundle();
        args.putInt(Extras.SONG_EXTRA, aSongId);
        PickAlbumForShareSongDialog fragment = new PickAlbumForShareSongDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mRealm.close();
    }

    @Override
    public void onClick(RealmWrapper aRealmWrapper) {
        // A null wrapper is ignored and the dialog stays open. Rows are built only from mSong's
        // albums, so mSong is set whenever a real row is tapped.
        if (aRealmWrapper != null) {
            int albumId = aRealmWrapper.getId();

            if (mListener != null) {
                mListener.onAlbumPicked(mSong.getId(), albumId);
            }

            dismiss();
        }
    }

    private void loadAlbums() {
        ArrayList<RealmWrapper> wrappers = new ArrayList<>();

        // Rows are built only when the song has more than one album. A song with 3 albums gives 3
        // rows, while a song with 0 or 1 album, or no song at all, gives an empty adapter.
        if (this.mSong != null && this.mSong.getAlbums() != null && this.mSong.getAlbums().size() > 1) {
            for (Album album : mSong.getAlbums()) {
                wrappers.add(new RealmWrapper(album.getId(), album.getImage(), album.getName()));
            }
        }

        mList.setAdapter(new RealmWrapperAdapter(wrappers, R.layout.item_list_small, this));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_pick_album_for_share_song, container);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // Realm must be initialised with a context before getDefaultInstance can hand out an
        // instance.
        Realm.init(getContext());
        mRealm = Realm.getDefaultInstance();

        int songId = getArguments().getInt(Extras.SONG_EXTRA, 0);
        // A missing id reads as 0 and skips the query, leaving mSong null, so loadAlbums shows an
        // empty list.
        if (songId > 0) {
            mSong = this.mRealm.where(Song.class)
                    .equalTo("id", songId)
                    .findFirst();
        }

        mList.setLayoutManager(new LinearLayoutManager(getContext()));
        mList.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext()).showLastDivider().build());

        loadAlbums();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            mRealm.close();
        } catch (Exception ex) {
            MBLog.e("Realm", "Realm.close()", ex);
        }
    }
}
