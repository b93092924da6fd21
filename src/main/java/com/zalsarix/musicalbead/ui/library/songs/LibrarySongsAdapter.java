/*
 * Binds each SortingProxy's song to a row with its title and artist name. A tap on the row passes
 * the song to the listener. A tap on the menu icon opens library_song_popup, and the item chosen
 * there is passed to the listener together with the same song. The list is held, not copied, so
 * the caller's changes appear only after the caller notifies the adapter.
 */
package com.zalsarix.musicalbead.ui.library.songs;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.model.dao.Song;

import java.util.ArrayList;

/**
 * Lists library songs with their artist; each row has a menu to sync the song to a bead.
 */
public class LibrarySongsAdapter extends RecyclerView.Adapter<LibrarySongsAdapter.ViewHolder> {

    private final Context mContext;
    private final ArrayList<SortingProxy> mSongs;
    private final ClickListener mListener;

    /**
     * Told about a tapped row and a chosen menu item.
     */
    public interface ClickListener {
        void onClick(Song aSong);

        boolean onPopupClick(Song aSong, MenuItem aItem);
    }

    public LibrarySongsAdapter(Context aContext, ArrayList<SortingProxy> aSongs, ClickListener aListener) {
        mContext = aContext;
        // The caller's list is kept as given, so its order, such as a sort done by the caller, is
        // the row order.
        mSongs = aSongs;
        mListener = aListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup aParent, int aViewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_library_song, aParent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder aHolder, int aPosition) {
        final Song song = mSongs.get(aPosition).getSong();
        aHolder.mTvTitle.setText(song.getName());
        // The subtitle is blank when the artist or its name is missing. Setting an empty string
        // also clears text left from the song a reused holder showed before.
        aHolder.mTvSubtitle.setText(song.getArtist() == null || TextUtils.isEmpty(song.getArtist().getName())
                ? "" : song.getArtist().getName());
        // Both listeners are set again on every bind because holders are reused, and each captures
        // this row's song.
        aHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                mListener.onClick(song);
            }
        });
        aHolder.mIvMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                // A new popup is built on every tap, anchored to the menu icon.
                PopupMenu popup = new PopupMenu(mContext, aView);
                popup.inflate(R.menu.library_song_popup);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem aItem) {
                        // The listener's return value tells PopupMenu whether the item click was
                        // handled.
                        return mListener.onPopupClick(song, aItem);
                    }
                });
                popup.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mSongs.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mTvTitle;
        final TextView mTvSubtitle;
        final ImageView mIvMenu;

        ViewHolder(View aView) {
            super(aView);
            mTvTitle = (TextView) aView.findViewById(R.id.tvTitle);
            mTvSubtitle = (TextView) aView.findViewById(R.id.tvSubtitle);
            mIvMenu = (ImageView) aView.findViewById(R.id.ivMenu);
        }
    }
}
