/*
 * Shows each song of a Realm list as a row with the song's name and its artist's name, and reports
 * taps to the listener. Rows are read from the list at bind time, so changes to the list show once
 * the adapter is notified.
 */
package com.zalsarix.musicalbead.ui.newbeads;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.model.dao.Song;

import io.realm.RealmList;

/**
 * Lists songs by name and artist; a tap hands the song to the listener.
 */
public class NewBeadsSongsAdapter extends RecyclerView.Adapter<NewBeadsSongsAdapter.ViewHolder> {

    /**
     * The caller's list, not copied; its size and contents must not change without notifying the
     * adapter.
     */
    private final RealmList<Song> mData;
    /**
     * Called on every tap without a null check, so it must be non-null.
     */
    private final ClickListener mListener;

    /**
     * Told which song was tapped.
     */
    public interface ClickListener {
        void onClick(Song aSong);
    }

    public NewBeadsSongsAdapter(RealmList<Song> aData, ClickListener aListener) {
        mData = aData;
        mListener = aListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup aParent, int aViewType) {
        return new ViewHolder(LayoutInflater.from(aParent.getContext()).inflate(R.layout.item_new_beads_song, aParent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder aHolder, int aPosition) {
        final Song song = mData.get(aPosition);
        aHolder.mTvTitle.setText(song.getName());
        // A song with no artist shows an empty subtitle.
        aHolder.mTvSubtitle.setText(song.getArtist() == null ? "" : song.getArtist().getName());
        // A new listener on each bind captures this row's song, so a recycled view reports the
        // song it now shows.
        aHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                mListener.onClick(song);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Looks up the two text views once, when the row view is created.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mTvTitle;
        final TextView mTvSubtitle;

        ViewHolder(View aView) {
            super(aView);
            mTvTitle = (TextView) aView.findViewById(R.id.tvTitle);
            mTvSubtitle = (TextView) aView.findViewById(R.id.tvSubtitle);
        }
    }
}
