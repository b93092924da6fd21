/*
 * Shows one row per song with its title, percent text, progress bar and a downloaded mark, and
 * reports row taps by song id. Download state lives in SongDownload objects, one per song, each
 * created in the constructor with the song's index as its row. Callers fetch an entry with
 * getSongDownload and change its percent, but setPercent notifies nothing, so the caller must
 * refresh the row. removeItem keeps mSongs and the stored positions in step.
 */
package com.zalsarix.musicalbead.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalsarix.musicalbead.Const;
import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.model.dao.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the songs being downloaded with each one's progress.
 */
public class DownloadMusicAdapter extends RecyclerView.Adapter<DownloadMusicAdapter.ViewHolder> {

    private final Context mContext;
    private final List<Song> mSongs;
    /**
     * Parallel to mSongs: the entry for the song at index i starts with position i. Entries are
     * found by id, not by index.
     */
    private final List<SongDownload> mDownloads = new ArrayList<>();
    private final DownloadMusicListener mListener;

    /**
     * Told which song row was tapped.
     */
    public interface DownloadMusicListener {
        void onMusicClick(int songId);
    }

    public DownloadMusicAdapter(Context aContext, List<Song> aSongs, DownloadMusicListener aListener) {
        mContext = aContext;
        // The list is copied, so removing rows here leaves the caller's list unchanged.
        mSongs = new ArrayList<>(aSongs);
        mListener = aListener;
        for (int i = 0; i < mSongs.size(); i++) {
            mDownloads.add(new SongDownload(mSongs.get(i).getId(), i));
        }
    }

    /**
     * @return the download state of the song, or null when it is not listed
     */
    public SongDownload getSongDownload(int aSongId) {
        // A linear scan that returns the first entry with a matching id. If two songs share an id,
        // the later one can never be found.
        for (SongDownload download : mDownloads) {
            if (download.getId() == aSongId) {
                return download;
            }
        }
        return null;
    }

    /**
     * Removes the song's row; the rows below it move up one position.
     */
    public void removeItem(int aSongId) {
        SongDownload removed = getSongDownload(aSongId);
        if (removed == null) {
            return;
        }
        // The position is read before the entry is removed, and mSongs is removed by index. For
        // example, with rows 0 to 3, removing the song at row 1 makes the former rows 2 and 3 into
        // rows 1 and 2.
        int position = removed.getPosition();
        mDownloads.remove(removed);
        mSongs.remove(position);
        for (SongDownload download : mDownloads) {
            if (download.mPosition > position) {
                download.mPosition--;
            }
        }
        // Only the removed row is reported, and RecyclerView shifts the rows below it.
        notifyItemRemoved(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup aParent, int aViewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_download_music, aParent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder aHolder, int aPosition) {
        final Song song = mSongs.get(aPosition);
        // The entry is looked up by the song's id rather than by aPosition, so the value stays
        // right after removals.
        SongDownload download = getSongDownload(song.getId());
        aHolder.mTvTitle.setText(song.getName());
        // The mark and the row's alpha both follow isDownloaded, so a finished row is drawn at
        // ALPHA_DOWNLOADED with its mark shown.
        aHolder.mIvDownloaded.setVisibility(download.isDownloaded() ? View.VISIBLE : View.GONE);
        aHolder.mTvPercent.setText(mContext.getString(R.string.download_music_percent, download.getPercent()));
        aHolder.mPbPercent.setProgress(download.getPercent());
        aHolder.itemView.setAlpha(download.isDownloaded() ? Const.ALPHA_DOWNLOADED : Const.ALPHA_NOT_DOWNLOADED);
        // The listener is set again on every bind because holders are reused. The captured song
        // makes the tap report the song now in this row.
        aHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                mListener.onMusicClick(song.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mSongs.size();
    }

    /**
     * One song's download: its id, its row and the percent done.
     */
    public static class SongDownload {
        private final int mId;
        /**
         * Lowered by one in removeItem whenever a row above this one is removed.
         */
        private int mPosition;
        /**
         * Starts at 0. setPercent stores any value without a range check.
         */
        private int mPercent;

        SongDownload(int aId, int aPosition) {
            mId = aId;
            mPosition = aPosition;
        }

        public int getId() {
            return mId;
        }

        public int getPosition() {
            return mPosition;
        }

        public int getPercent() {
            return mPercent;
        }

        public void setPercent(int aPercent) {
            mPercent = aPercent;
        }

        public boolean isDownloaded() {
            // Uses at least rather than equal, so a percent past HUNDRED_PERCENT still counts as
            // downloaded.
            return mPercent >= Const.HUNDRED_PERCENT;
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mTvTitle;
        final ImageView mIvDownloaded;
        final TextView mTvPercent;
        final ProgressBar mPbPercent;

        ViewHolder(View aView) {
            super(aView);
            mTvTitle = (TextView) aView.findViewById(R.id.tvTitle);
            mIvDownloaded = (ImageView) aView.findViewById(R.id.ivDownloaded);
            mTvPercent = (TextView) aView.findViewById(R.id.tvPercent);
            mPbPercent = (ProgressBar) aView.findViewById(R.id.pbPercent);
        }
    }
}
