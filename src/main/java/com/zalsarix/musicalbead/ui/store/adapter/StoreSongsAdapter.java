/*
 * Fills a RecyclerView with store song rows built from CheckedItem entries. Each row shows a
 * 1-based number, the title and an "artist | album" subtitle, and routes taps to a ClickListener.
 * Song durations for http paths are read off the UI thread by LoadDurationTask. They are cached in
 * one position-keyed map that the adapter shares with every holder and task, so a later bind of
 * the same position shows "mm:ss - subtitle" without another fetch. updateSongToLibrary flips one
 * song to the in-library state and redraws just that row.
 */
package com.zalsarix.musicalbead.ui.store.adapter;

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
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalsarix.musicalbead.Const;
import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.controller.util.MBLog;
import com.zalsarix.musicalbead.model.ModelUtil;
import com.zalsarix.musicalbead.model.dao.Song;

import java.util.ArrayList;
import java.util.HashMap;

public class StoreSongsAdapter extends RecyclerView.Adapter<StoreSongsAdapter.ViewHolder> {
    /**
     * Held by reference, not copied, so clear() empties the caller's list and callers can append
     * to it directly before addMoreSong().
     */
    private ArrayList<CheckedItem> mList;
    private ClickListener mListener;
    /**
     * Maps adapter position to an "mm:ss" duration string; an empty string means no duration is
     * known yet.
     */
    private HashMap<Integer, String> mMapDurationArtist;
    private boolean mIsStore;

    /**
     * Two-argument form: mIsStore is false.
     */
    public StoreSongsAdapter(ArrayList<CheckedItem> aList, ClickListener aListener) {
        mList = aList;
        mListener = aListener;
        mMapDurationArtist = new HashMap<>();
        mIsStore = false;
    }

    public StoreSongsAdapter(ArrayList<CheckedItem> aList, ClickListener aListener, boolean aIsStore) {
        mList = aList;
        mListener = aListener;
        mMapDurationArtist = new HashMap<>();
        mIsStore = aIsStore;
    }

    @Override
    public StoreSongsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store, parent, false);
        return new ViewHolder(v, mListener);
    }

    @Override
    public void onBindViewHolder(StoreSongsAdapter.ViewHolder holder, int position) {
        // The position serves both as the shown row number and as the key into the duration cache.
        holder.bindModel(mList.get(position), position, mMapDurationArtist, mIsStore);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Adds nothing itself; the caller appends to the shared list first, then this redraws every
     * row.
     */
    public void addMoreSong() {
        notifyDataSetChanged();
    }

    public void clear() {
        // Clearing a null list is a no-op.
        if (mList != null) {
            mList.clear();
            // The durations are kept by position, so they go with the songs.
            mMapDurationArtist.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Linear scan by id. Only the first match is marked in library and redrawn, which turns its
     * Add/Sample buttons into Play. If no song has the id, nothing changes.
     */
    public void updateSongToLibrary(int aSongId) {
        for(int i=0;i < mList.size();i++){
            Song song = mList.get(i).getSong();
            if(song.getId() == aSongId){
                song.setInLibrary(true);
                notifyItemChanged(i);
                break;
            }
        }

    }

    public interface ClickListener {
        void onClick(Song aSong);

        /**
         * The button is passed along so the listener can update it, for example while the add is
         * in progress.
         */
        void onAddToLibrary(Song aSong, Button aButton);

        boolean onPopupClick(Song aSong, MenuItem aItem);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ClickListener mListener;
        View mRoot;
        private CheckedItem mSong;
        private String mSongDurationArtist;
        @BindView(R.id.tvNumber)
        TextView number;
        @BindView(R.id.tvTitle)
        TextView title;
        @BindView(R.id.tvSubtitle)
        TextView subtitle;
        @BindView(R.id.btnAddPlay)
        Button btnAddPlay;
        @BindView(R.id.btnSample)
        Button btnSample;
        @BindView(R.id.llContent)
        View mLayoutContent;

        public ViewHolder(View itemView, ClickListener aListener) {
            super(itemView);
            mListener = aListener;
            mRoot = itemView;
            ButterKnife.bind(this, itemView);
            // Only a tap on the content area reaches onClick; the two buttons get their own
            // listeners on every bind.
            mLayoutContent.setOnClickListener(this);


        }

        @Override
        public void onClick(View v) {
            // Reports the song from the most recent bindModel, since holders are reused across
            // positions.
            mListener.onClick(mSong.getSong());
        }

        /**
         * Each bind rebuilds all listeners and visibility, because a recycled holder may still
         * carry the previous song's state.
         */
        public void bindModel(final CheckedItem aSong, int aPosition, HashMap<Integer, String> aMapDurationArtist, boolean aIsStore) {
            mSong = aSong;
            // Position 0 shows "1".
            number.setText(String.valueOf(aPosition + 1));
            title.setText(aSong.getSong().getName());
            String artistName = "";
            String albumName = "";
            if (aSong.getSong().getArtist() != null) {
                artistName = aSong.getSong().getArtist().getName();
            }
            if (aSong.getSong().getAlbums() != null) {
                albumName = ModelUtil.generateAlbumName(aSong.getSong());
            }
            String subText = "";
            // Example: artist "A" and album "B" give "A | B". Artist "A" alone gives "A " trimmed
            // to "A". Neither gives "".
            if (!TextUtils.isEmpty(artistName) && !TextUtils.isEmpty(albumName)) {
                subText = String.format("%s | %s", artistName, albumName);
            }
            else {
                subText = String.format("%s %s", artistName, albumName).trim();
            }
            if(aIsStore){
                btnAddPlay.setVisibility(View.VISIBLE);
            }else{
                btnAddPlay.setVisibility(View.GONE);
            }
            // In library, one Play button invokes the same onClick as a row tap, and Sample is
            // hidden.
            if (aSong.getSong().isInLibrary()){ //  Button is Play
                btnAddPlay.setText(R.string.store_play);
                btnAddPlay.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mListener != null) {
                                    mListener.onClick(aSong.getSong());
                                }
                            }
                        }
                );

                btnSample.setVisibility(View.GONE);
                btnAddPlay.setVisibility(View.VISIBLE);
            } else { //  Button is Add & Sample
                // Not in library: Add goes to onAddToLibrary and Sample goes to onClick. The price
                // then decides whether Add shows.
                btnAddPlay.setText(R.string.store_add);
                btnAddPlay.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mListener != null) {
                                    mListener.onAddToLibrary(aSong.getSong(), btnAddPlay);
                                }
                            }
                        }
                );
                btnSample.setVisibility(View.VISIBLE);
                btnSample.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mListener != null) {
                                    mListener.onClick(aSong.getSong());
                                }
                            }
                        }
                );
                MBLog.i("Song", "Song: " + aSong.getSong().getName() + ":" + aSong.getSong().getPrice());
                // A free song can be added; a paid one cannot.
                if (aSong.getSong().getPrice() > 0) {

                    btnAddPlay.setVisibility(View.GONE);
                } else {

                    btnAddPlay.setVisibility(View.VISIBLE);
                }
            }

            // The tag ties the subtitle to this position so LoadDurationTask can tell whether the
            // view still shows the same row.
            mSongDurationArtist = aMapDurationArtist.get(aPosition);
            subtitle.setTag(aPosition);
            // With no cached duration, the plain subtitle shows now, the position gets an empty
            // placeholder and a fetch starts. With a cached "03:25" and "A | B", the row shows
            // "03:25 - A | B" at once.
            if (TextUtils.isEmpty(mSongDurationArtist)) {
                subtitle.setText(subText);
                aMapDurationArtist.put(aPosition, "");
                getAudioFileDuration(aSong.getSong().getFile(), subtitle, aPosition, aMapDurationArtist);
            } else {
                subtitle.setText(mSongDurationArtist + " - " + subText);
            }
        }

        /**
         * Only non-empty paths starting with Const.URI_HTTP start a task. Other paths leave the
         * subtitle without a duration.
         */
        private void getAudioFileDuration(String aPath, TextView aTextView, int aPosition, HashMap<Integer, String> aMap) {
            if (!TextUtils.isEmpty(aPath)) {
                if (aPath.startsWith(Const.URI_HTTP)) {
                    LoadDurationTask task = new LoadDurationTask(aTextView, aPosition, aMap);
                    task.execute(aPath);
                }
            }
        }
    }

    /**
     * Reads a remote file's duration in the background and, on the UI thread, writes it into the
     * subtitle and the shared cache.
     */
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
        protected String doInBackground(String... aStrings) {
            // Stays empty on any failure, which makes onPostExecute skip both the text update and
            // the cache write.
            String duration = "";
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                String path = aStrings[0];
                // From API 14 the overload that takes a header map (empty here) is used for the
                // remote path; older versions use the path-only form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    mmr.setDataSource(path, new HashMap<String, String>());
                } else {
                    mmr.setDataSource(path);
                }
                String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // A missing duration makes parseInt throw, which the catch below handles. Example:
                // "205000" ms gives 205 s, then 3 min and 25 s, then "03:25".
                int millSecond = Integer.parseInt(durationStr);
                int secs = millSecond / 1000;
                int min = secs / 60;
                int sec = secs % 60;
                // Minutes are not wrapped into hours: 3725000 ms becomes "62:05".
                duration += String.format("%02d:%02d", min, sec);
            } catch (Exception aE) {
                aE.printStackTrace();
                MBLog.e("Error:", "getAudioFileDuration: " + aE.getMessage() + " \n" + aStrings);
            } finally {
                try {
                    // Runs on success and failure alike, so the retriever is always released.
                    mmr.release();
                } catch (java.io.IOException aE) {
                    MBLog.e("Error:", "getAudioFileDuration release: " + aE.getMessage());
                }
            }
            return duration;

        }

        @Override
        protected void onPostExecute(String aDuration) {
            if (!TextUtils.isEmpty(aDuration)) {
                String currentText = mTextView.getText().toString();
                // A row recycled for another song meanwhile keeps that song's subtitle.
                if (!currentText.contains("-") && Integer.valueOf(mPosition).equals(mTextView.getTag())) {
                    // Uses the same "duration - subtitle" format that bindModel builds from a
                    // cached entry.
                    String songDurationArtist = aDuration + " - " + currentText;
                    mTextView.setText(songDurationArtist);
                }
                // The cache is written even when the view was not updated, so the next bind of
                // this position shows the duration without refetching.
                mMap.put(mPosition, aDuration);
            }
        }
    }
}
