/*
 * RecyclerView adapter listing playlists from a RealmList, one row per entry. Each ViewHolder
 * shows a playlist's name and song count, and forwards row taps and choices from a per-row popup
 * menu to one shared ClickListener, passing the Playlist the row is currently bound to.
 * getItemCount and onBindViewHolder read the list directly, so its current size and order decide
 * what is drawn.
 */
package com.zalsarix.musicalbead.ui.library.playlists;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.model.dao.Playlist;

import io.realm.RealmList;

public class LibraryPlaylistsAdapter extends RecyclerView.Adapter<LibraryPlaylistsAdapter.ViewHolder> {

    private Context mContext;
    private RealmList<Playlist> mList;
    private ClickListener mListener;

    public LibraryPlaylistsAdapter(Context aContext, RealmList<Playlist> aList, ClickListener aListener) {
        mContext = aContext;
        mList = aList;
        mListener = aListener;
    }

    @Override
    public LibraryPlaylistsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_library_playlist, parent, false);
        // The listener must be non-null, since the holder calls it on every tap without a check.
        return new LibraryPlaylistsAdapter.ViewHolder(mContext, v, mListener);
    }

    @Override
    public void onBindViewHolder(LibraryPlaylistsAdapter.ViewHolder holder, int position) {
        holder.bindModel(mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            PopupMenu.OnMenuItemClickListener {

        private Context mContext;
        /**
         * Set by bindModel and replaced on each rebind as the holder is recycled, so clicks report
         * the playlist the row currently shows.
         */
        private Playlist mPlaylist;
        private final ClickListener mListener;

        @BindView(R.id.tvTitle)
        TextView title;
        @BindView(R.id.size)
        TextView size;
        @BindView(R.id.ivMenu)
        ImageView menu;

        public ViewHolder(Context aContext, View itemView, ClickListener aListener) {
            super(itemView);

            mContext = aContext;
            mListener = aListener;

            ButterKnife.bind(this, itemView);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(mPlaylist);
        }

        public void bindModel(Playlist aPlaylist) {
            mPlaylist = aPlaylist;

            title.setText(aPlaylist.getName());
            // The lib_playlist_size string is a format pattern filled with the song count, for
            // example 12 for a playlist holding twelve songs.
            size.setText(String.format(mContext.getString(R.string.lib_playlist_size), aPlaylist.getSongs().size()));

            // A fresh listener is set on every bind, and each tap builds a new PopupMenu that
            // sends its item clicks back to this holder.
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(mContext, v);
                    popup.inflate(R.menu.library_playlist_popup);
                    popup.setOnMenuItemClickListener(ViewHolder.this);
                    popup.show();
                }
            });

        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // The listener's return value tells the popup whether the item was handled.
            return mListener.onPopupClick(mPlaylist, item);
        }
    }

    public interface ClickListener{
         void onClick(Playlist aPlaylist);
         boolean onPopupClick(Playlist aPlaylist, MenuItem aMenuItem);
    }

}
