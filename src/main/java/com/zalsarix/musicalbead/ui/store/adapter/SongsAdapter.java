/*
 * Shows a list of CheckedItem songs in a RecyclerView, one holder per row, and passes row taps and
 * popup menu choices to a ClickListener. Each bind fills in the title, subtitle and checkbox from
 * the item. It dims the row and shows a progress bar while the song has no local path. The item
 * list is shared with the caller: getItemList returns the same list, addMoreSong only refreshes
 * after the caller has appended, and updateItemMove and updateSongToLibrary change entries in
 * place. LoadDurationTask reads a file's duration off the main thread and puts it in front of a
 * text view's content.
 */
package com.zalsarix.musicalbead.ui.store.adapter;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.zalsarix.musicalbead.Const;
import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.controller.util.MBLog;
import com.zalsarix.musicalbead.model.ModelUtil;
import com.zalsarix.musicalbead.model.dao.Song;
import com.zalsarix.musicalbead.ui.mymusic.MySongPopupMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class SongsAdapter extends RecyclerView.Adapter<SongsAdapter.ViewHolder> {
    private Context mContext;
    private ArrayList<CheckedItem> mList;
    /**
     * Position-keyed cache of "duration - text" strings, filled by LoadDurationTask after it
     * updates a row.
     */
    private HashMap<Integer, String> mMapDurationArtist;
    private ClickListener mListener;

    public SongsAdapter(Context aContext, ArrayList<CheckedItem> aList, ClickListener aListener) {
        mContext = aContext;
        mList = aList;
        mListener = aListener;
        mMapDurationArtist = new HashMap<>();
    }

    public SongsAdapter(Context aContext, ArrayList<CheckedItem> aList, ClickListener aListener, boolean aIsStore) {
        mContext = aContext;
        mList = aList;
        mListener = aListener;
        mMapDurationArtist = new HashMap<>();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist_song, parent, false);
        // The holder gets the adapter's context, not the parent's, and uses it to build its popup
        // menu.
        return new ViewHolder(mContext, v, mListener);
    }

    public interface ClickListener {
        void onClick(Song aSong);
        /**
         * Returns whether the listener handled the chosen menu item; the holder passes this result
         * back to the popup menu.
         */
        boolean onPopupClick(Song aSong, MenuItem aItem);
        void onAddToLibrary(Song aSong, Button button);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
        @BindView(R.id.cbCheck) CheckBox check;
        @BindView(R.id.tvTitle) TextView title;
        @BindView(R.id.tvSubtitle) TextView subtitle;
        @BindView(R.id.ivMenu) ImageView menu;
        @BindView(R.id.llContent) View mLayoutContent;
        @BindView(R.id.pbDownloading) ProgressBar mPbDownloading;

        private Context mContext;
        /**
         * The item currently shown; clicks, the popup and the checkbox all read it when they fire,
         * not when they were set up.
         */
        private CheckedItem mSong;
        View mRoot;

        private final ClickListener mListener;

        public ViewHolder(Context aContext, final View aItem, ClickListener aListener){
            super(aItem);

            mContext = aContext;
            mListener = aListener;
            mRoot = aItem;

            ButterKnife.bind(this, aItem);

            mLayoutContent.setOnClickListener(this);
        }

        @OnCheckedChanged(R.id.cbCheck)
        void onChecked(boolean isChecked) {
            // The state is written into the shared CheckedItem, so a ticked row stays ticked after
            // its holder is recycled and rebound.
            mSong.setChecked(isChecked);
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(mSong.getSong());
        }

        public void bindModel(CheckedItem aSong) {
            // mSong must be set before setChecked, because setChecked can fire onChecked, which
            // writes to mSong. In the other order, the previous item would take on this item's
            // checked state.
            mSong = aSong;
            check.setChecked(aSong.isChecked());
            title.setText(aSong.getSong().getName());
            String artistName = "";
            String albumName = "";
            if (aSong.getSong().getArtist() != null){
                artistName = aSong.getSong().getArtist().getName();
            }
            if (aSong.getSong().getAlbums() != null){
                albumName = ModelUtil.generateAlbumName(aSong.getSong());
            }
            // Artist "A" with album "B" gives "A | B", only "A" gives "A " trimmed to "A", and
            // neither gives an empty subtitle.
            if (!TextUtils.isEmpty(artistName) && !TextUtils.isEmpty(albumName)){
                subtitle.setText(String.format("%s | %s", artistName, albumName));
            }else{
                subtitle.setText(String.format("%s %s", artistName, albumName).trim());
            }

            // The listener is set again on every bind, but it refers to this holder, so menu
            // choices act on whatever song is bound when the item is clicked.
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //creating a popup menu
                    MySongPopupMenu popup = new MySongPopupMenu(mContext, v);
                    popup.setOnMenuItemClickListener(ViewHolder.this);
                    popup.show();
                }
            });

            // TextUtils.isEmpty treats a null path as empty, so a song with no local file counts
            // as not downloaded. It is shown faded, with a progress bar and no menu.
            if (TextUtils.isEmpty(aSong.getSong().getLocalPath())) {
                mRoot.setAlpha(Const.ALPHA_NOT_DOWNLOADED);
                mPbDownloading.setVisibility(View.VISIBLE);
                menu.setVisibility(View.GONE);
            }else{
                mRoot.setAlpha(Const.ALPHA_DOWNLOADED);
                mPbDownloading.setVisibility(View.GONE);
                menu.setVisibility(View.VISIBLE);
            }
        }

        // click popup menu
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            return mListener.onPopupClick(mSong.getSong(), item);
        }
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.bindModel(mList.get(position));
    }

    private static class LoadDurationTask extends AsyncTask<String, Void, String> {
        private TextView mTextView;
        private int mPosition;
        private HashMap<Integer, String> mMap;

        public LoadDurationTask(TextView aTextView, int aPosition, HashMap aMap) {
            mTextView = aTextView;
            mPosition = aPosition;
            mMap = aMap;
        }

        @Override
        protected String doInBackground(String... params) {
            String duration = "";
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                String path = params[0];
                // On SDK 14 and above, the overload that takes a header map is used, here with an
                // empty map.
                if (Build.VERSION.SDK_INT >= 14)
                    mmr.setDataSource(path, new HashMap<String, String>());
                else
                    mmr.setDataSource(path);

                String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // A missing duration makes parseInt throw, which ends in the catch with an empty
                // result. For example, 185000 ms gives 185 s, which is 3 min 5 s, shown as
                // "03:05".
                int millSecond = Integer.parseInt(durationStr);
                int secs = millSecond / 1000;
                int min = secs / 60;
                secs = secs % 60;
                duration += String.format("%02d:%02d", min, secs);
            } catch (Exception aE) {
                aE.printStackTrace();
                MBLog.e("Error:", "getAudioFileDuration: " + aE.getMessage() + " \n" + params);
            } finally {
                try {
                    // Release runs in finally so the retriever is freed after a failure too. Its
                    // IOException is logged on its own and does not change the returned duration.
                    mmr.release();
                } catch (java.io.IOException aE) {
                    MBLog.e("Error:", "getAudioFileDuration release: " + aE.getMessage());
                }
            }

            return duration;
        }

        @Override
        protected void onPostExecute(String aDuration) {
            // An empty result means extraction failed, so the row keeps its text unchanged.
            if (TextUtils.isEmpty(aDuration))
                return;

            String currentText = mTextView.getText().toString();
            // The result looks like "03:05 - A | B" and is cached under the row's position.
            String songDurationArtist = aDuration + " - " + currentText;
            mTextView.setText(songDurationArtist);
            mMap.put(mPosition, songDurationArtist);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void addMoreSong(){
        // Only notifies; the caller must already have added items to the list shared through
        // getItemList.
        notifyDataSetChanged();
    }

    public void updateItemMove(int aSrcPos, int aDesPos) {
        // Exchanges the two entries, then tells RecyclerView that the row at the source moved to
        // the destination.
        Collections.swap(mList, aSrcPos, aDesPos);
        notifyItemMoved(aSrcPos, aDesPos);
    }

    public ArrayList<CheckedItem> getItemList() {
        return mList;
    }

    public void updateSongToLibrary(int aSongId) {
        // update
        for (int i = 0; i < mList.size(); i++){
            Song t = mList.get(i).getSong();
            // Linear search by id that stops at the first match and refreshes only that row; an id
            // with no match changes nothing. Every item must hold a song, since getSong() is
            // dereferenced here.
            if (t.getId() == aSongId) {
                t.setInLibrary(true);
                notifyItemChanged(i);
                break;
            }
        }
    }
}
