/*
 * RecyclerView adapter that shows Song objects as rows with a title, an "artist | album" subtitle
 * and a popup menu, and dims rows whose song has no local path. Row taps go to
 * ClickListener.onClick with the row index and the whole list. Popup picks go to onPopupClick with
 * the song last bound to that row. Every ViewHolder receives the same list reference the adapter
 * was given.
 */
package com.zalsarix.musicalbead.ui.mymusic;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.model.ModelUtil;
import com.zalsarix.musicalbead.model.dao.Song;

import java.util.List;

public class MySongsAdapter extends RecyclerView.Adapter<MySongsAdapter.ViewHolder> {

    /**
     * Kept as passed, not copied; getItemCount and binding read it directly.
     */
    private List<Song> mList;
    private ClickListener mListener;
    private Context mContext;

    /**
     * The rows call only onClick(int, List) and onPopupClick.
     */
    public interface ClickListener {
        void onClick(Song aSong);
        void onClick(int index, List<Song> aSongs);
        boolean onPopupClick(Song aSong, MenuItem item);
    }

    public MySongsAdapter(Context aContext, List<Song> aList, ClickListener aListener) {
        mContext = aContext;
        mList = aList;
        mListener = aListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_my_song, parent, false);
        // Each holder gets the adapter's context, listener and list, so a tap can report the full
        // list.
        return new ViewHolder(mContext, v, mListener, mList);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position is stored in the holder and later sent to the listener on click.
        holder.bindModel(mList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            PopupMenu.OnMenuItemClickListener {

        @BindView(R.id.cbCheck) CheckBox check;
        @BindView(R.id.tvTitle) TextView title;
        @BindView(R.id.tvSubtitle) TextView subtitle;
        @BindView(R.id.ivMenu) ImageView menu;
        @BindView(R.id.llContent) View mLayoutContent;
        @BindView(R.id.pbDownloading) ProgressBar mPbDownloading;

        private Song mSong;
        private final ClickListener mListener;
        private int mIndex;
        private List<Song> mList;
        private Context mContext;
        View mRoot;

        public ViewHolder(Context aContext, View itemView, ClickListener aListener, List<Song> aList) {
            super(itemView);
            mRoot = itemView;
            mContext = aContext;
            mListener = aListener;
            mList = aList;
            ButterKnife.bind(this, itemView);
            // Only the content area handles row taps; the menu icon gets its own listener in
            // bindModel.
            mLayoutContent.setOnClickListener(this);

            // The menu icon is hidden for SharedWithMeSongsFragment here, but bindModel sets its
            // visibility again from the song's local path.
            if(null != mListener && mListener instanceof SharedWithMeSongsFragment) {
                menu.setVisibility(View.GONE);
            }
            else {
                menu.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // Sends the index and the full list rather than the song, so the listener can work
            // from that position in the list.
            mListener.onClick(mIndex, mList);

        }

        public void bindModel(Song aSong, int index) {
            mSong = aSong;
            mIndex = index;
            title.setText(mSong.getName());
            // Empty defaults let a missing artist or album drop out of the subtitle.
            String artistName = "";
            String albumName = "";
            if (mSong.getArtist() != null) {
                artistName = mSong.getArtist().getName();
            }
            if (mSong.getAlbums() != null) {
                albumName = ModelUtil.generateAlbumName(mSong);
            }

            // Example: artist "A" and album "B" give "A | B"; only "A" gives "A " trimmed to "A";
            // neither gives "".
            if (!TextUtils.isEmpty(artistName) && !TextUtils.isEmpty(albumName)) {
                subtitle.setText(String.format("%s | %s", artistName, albumName));
            }
            else {
                subtitle.setText(String.format("%s %s", artistName, albumName).trim());
            }

            // The listener is set again on each bind; this popup uses the two-argument
            // constructor, so it counts as not from the panel and owned.
            menu.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Creating the instance of PopupMenu
                    MySongPopupMenu popup = new MySongPopupMenu(mContext, v);
                    // Setting the listener on each menu item
                    popup.setOnMenuItemClickListener(ViewHolder.this);
                    // Showing the popup menu
                    popup.show();
                }
            });

            // With no local path the row is shown at 60% opacity with the progress bar visible and
            // the menu hidden; otherwise it is fully opaque with the menu shown.
            if (TextUtils.isEmpty(aSong.getLocalPath())) {
                mRoot.setAlpha(.6f);
                mPbDownloading.setVisibility(View.VISIBLE);
                menu.setVisibility(View.GONE);
            }
            else {
                mRoot.setAlpha(1.0f);
                mPbDownloading.setVisibility(View.GONE);
                menu.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // mSong is the song from the last bindModel call for this holder.
            return mListener.onPopupClick(mSong, item);
        }
    }
}
