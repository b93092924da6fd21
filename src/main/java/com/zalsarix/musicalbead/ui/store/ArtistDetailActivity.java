/*
 * Shows one artist's store page: the artist id arrives as an intent extra, the artist is fetched,
 * and then its songs are fetched page by page. The artist request comes first, and only its
 * success starts loadArtistSongs(true). That call runs initViews, which resets the paging state
 * and attaches two scroll listeners. Either listener then asks for the next page with
 * loadArtistSongs(false). mIsLoading and mIsLoadedAllData are shared by all these paths and keep
 * requests from overlapping or running past the end. Each received page becomes the song list, and
 * its in-library songs are written into Realm.
 */
package com.zalsarix.musicalbead.ui.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.zalsarix.musicalbead.Const;
import com.zalsarix.musicalbead.MBApplication;
import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.controller.api.ApiFactory;
import com.zalsarix.musicalbead.controller.util.MBLog;
import com.zalsarix.musicalbead.model.api.PaginatedResponse;
import com.zalsarix.musicalbead.model.dao.Artist;
import com.zalsarix.musicalbead.model.dao.Song;
import com.zalsarix.musicalbead.ui.store.adapter.StoreSongsAdapter;
import com.zalsarix.musicalbead.ui.util.Extras;

import io.realm.RealmList;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * ArtistDetailActivity class
 */

public class ArtistDetailActivity extends BaseStoreDetailActivity implements StoreSongsAdapter.ClickListener {

    @BindView(R.id.tvBigName)
    TextView mTvBigName;
    @BindView(R.id.nsvContent)
    NestedScrollView mNsvContent;
    @BindView(R.id.pbMiniLoading)
    ProgressBar mPbMiniLoading;

    private LinearLayoutManager mLayoutManager;
    private RealmList<Song> mSongs;

    /**
     * Stays 0 when the intent carries no extras, so the artist request is then made for id 0.
     */
    private int mArtistId;
    /**
     * The three scroll metrics are only written and read inside the RecyclerView scroll listener.
     */
    private int mVisibleItemCount;
    private int mTotalItemCount;
    private int mPastVisibleItems;

    /**
     * True while a song page request is in flight, so a second scroll event cannot start a
     * duplicate request.
     */
    private boolean mIsLoading = false;
    /**
     * Set once mOffset reaches the server's total count; after that only initViews clears it.
     */
    private boolean mIsLoadedAllData = false;
    /**
     * Number of songs received so far, sent as the start of the next page.
     */
    private int mOffset;

    private Artist mArtist;

    /**
     * Getting intent for manage activity.
     *
     * @param aContext
     * @param aArtistId
     * @return Intent
     */
    public static Intent getStartIntent(Context aContext, int aArtistId) {
        Intent intent = new Intent(aContext, ArtistDetailActivity.class);
        // initSongList reads the id back under the same key.
        intent.putExtra(Extras.ARTIST_EXTRA, aArtistId);
        return intent;
    }

    @Override
    protected String getSplash() {
        // Empty until the artist request has returned a body.
        return mArtist != null? mArtist.getImage() : "";
    }

    @Override
    protected String getSmallSplash() {
        return "";
    }

    @Override
    protected void initSongList() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without extras, mArtistId keeps its previous value.
            mArtistId = bundle.getInt(Extras.ARTIST_EXTRA);
        }
        showProgress();
        Call<Artist> artist = ApiFactory.getArtistService().get(mArtistId);
        artist.enqueue(new Callback<Artist>() {
            @Override
            public void onResponse(Call<Artist> call, Response<Artist> response) {
                // Retrofit gives a null body for unsuccessful HTTP responses, so those fall into
                // the empty-layout branch.
                mArtist = response.body();
                if (mArtist != null) {
                    hideEmptyLayout();
                    updateImage();
                    // The progress shown above stays visible until the first song page answers,
                    // because hideProgress is only called in the song callbacks.
                    loadArtistSongs(true);
                } else {
                    showEmptyLayout();
                }
            }

            @Override
            public void onFailure(Call<Artist> call, Throwable t) {
                showErrorLayout();
                hideProgress();
            }
        });
    }

    @Override
    protected RealmList<Song> getSongList() {
        return mSongs;
    }

    @Override
    protected String getToolbarTitle() {
        String title = "";
        if (mArtist != null) {
            title = mArtist != null? mArtist.getName() : "";
        }
        // Setting the title also fills the large name header, so the header stays blank while the
        // artist is not loaded.
        mTvBigName.setText(title);
        return  title;
    }

    @Override
    protected boolean isShowShareSection() {
        return false;
    }

    @Override
    protected String getPlaylistName() {
        return mArtist != null? mArtist.getName() : "";
    }

    @Override
    public boolean onPopupClick(Song aSong, MenuItem aItem) {
        // Returning false leaves popup menu items unhandled by this screen.
        return false;
    }

    private void loadArtistSongs(final boolean isFirstLoad) {
        // A first load resets offset and end-of-data before the guard, so a reload always passes
        // it unless a request is still running.
        if (isFirstLoad) initViews();

        // Both scroll listeners can fire at the bottom at the same moment, and this guard turns
        // the second call into a no-op.
        if (!mIsLoading && !mIsLoadedAllData) {
            mIsLoading = true;
            if (isFirstLoad) {
                showProgress();
            } else {
                mPbMiniLoading.setVisibility(View.VISIBLE);
            }

            Call<PaginatedResponse<Song>> songs = ApiFactory.getArtistService().songList(mOffset, Const.API_DEFAULT_LIMIT, mArtistId);
            songs.enqueue(new Callback<PaginatedResponse<Song>>() {
                @Override
                public void onResponse(Call<PaginatedResponse<Song>> call, Response<PaginatedResponse<Song>> response) {
                    hideProgress();
                    mPbMiniLoading.setVisibility(View.GONE);
                    // The flag is cleared before the body is checked, so a failed or empty page
                    // still lets the next scroll retry.
                    mIsLoading = false;

                    PaginatedResponse<Song> body = response.body();
                    if (body != null) {
                        if (body.getCount() > 0) {
                            mLlNoData.setVisibility(View.GONE);
                            // For example, if each page holds 20 songs and the count is 45, the
                            // offset goes 20, 40 and then 45, which equals the count and ends
                            // paging.
                            mOffset += body.getResults().size();
                            if (mOffset == body.getCount()) {
                                mIsLoadedAllData = true;
                            }

                            ArrayList<Song> songResults = body.getResults();
                            // mSongs is replaced by the page just received and does not grow with
                            // earlier pages.
                            createSongsList(songResults);
                            saveOwnedSongList(songResults);
                        } else {
                            mTvMessage.setText(R.string.no_data_message);
                            mLlNoData.setVisibility(View.VISIBLE);
                        }
                        // bindData runs for both an empty result and a filled one, so the base
                        // screen refreshes either way.
                        bindData();
                    } else {
                        // A null body on a later page leaves the shown list untouched and shows no
                        // message.
                        if (isFirstLoad) {
                            mTvMessage.setText(R.string.no_data_error);
                            mLlNoData.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onFailure(Call<PaginatedResponse<Song>> call, Throwable t) {
                    hideProgress();
                    mPbMiniLoading.setVisibility(View.GONE);
                    mIsLoading = false;

                    // A failed later page stays silent; the next scroll down tries the same offset
                    // again.
                    if (isFirstLoad) {
                        mTvMessage.setText(R.string.no_data_error);
                        mLlNoData.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    protected void reloadPage() {
        // A reload restarts paging from the first page.
        loadArtistSongs(true);
    }

    private void initViews() {
        mOffset = 0;
        mIsLoadedAllData = false;

        mLayoutManager = new LinearLayoutManager(this);

        // mAdapter may still be null on the first call, before the base class has made it.
        if (mAdapter != null) {
            mAdapter.clear();
        }

        // Each call to initViews adds this listener again, on top of any added earlier.
        mRvSongs.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) //check for scroll down
                {
                    mVisibleItemCount = mLayoutManager.getChildCount();
                    mTotalItemCount = mLayoutManager.getItemCount();
                    mPastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();

                    // For example, 5 visible rows starting at position 15 with 20 items in total
                    // gives 5 + 15 >= 20, so the next page is requested.
                    if ((mVisibleItemCount + mPastVisibleItems) >= mTotalItemCount) {
                        loadArtistSongs(false);
                    }
                }
            }
        });

        mRvSongs.setLayoutManager(mLayoutManager);

        mNsvContent.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Fires only when the scroll position equals the content height minus the viewport
                // height. For example, 3000 px of content in a 1000 px view means scrollY must
                // reach exactly 2000.
                if(scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                    MBLog.i("Bottom", "BOTTOM SCROLL");
                    loadArtistSongs(false);
                }
            }
        });
    }

    private void createSongsList(ArrayList<Song> aSongs) {
        mSongs = new RealmList<>();
        mSongs.addAll(aSongs);
    }

    /**
     * Only songs flagged as in the library are saved. Each one gets its own transaction, which
     * finds or creates the Realm song, and its artist, by id and then copies the fetched values
     * into them.
     */
    private void saveOwnedSongList(ArrayList<Song> aSongsList) {
        if (aSongsList != null && !aSongsList.isEmpty()) {
            // Reads the logged-in user's id once per page and stores it as text on every saved
            // song.
            String loggedUserId = String.valueOf(MBApplication.with().getPreferences().getLoggedUser().getId());
            for (Song song : aSongsList) {
                if (song.isInLibrary()) {
                    mRealm.beginTransaction();
                    Song songInRealm = mRealm.where(Song.class).equalTo("id", song.getId()).findFirst();

                    if (songInRealm == null) {
                        songInRealm = mRealm.createObject(Song.class, song.getId());
                    }

                    // The owner id is set on the fetched object before the copy below, so the
                    // stored song gets it too.
                    song.setOwnerIds(loggedUserId);

                    if (song.getArtist() != null) {
                        Artist artistInRealm = mRealm.where(Artist.class).equalTo("id", song.getArtist().getId()).findFirst();
                        if (artistInRealm == null) {
                            artistInRealm = mRealm.createObject(Artist.class, song.getArtist().getId());
                        }
                        // Copying into a found or newly created artist keeps a single Realm artist
                        // per id.
                        artistInRealm.copy(song.getArtist());
                        songInRealm.setArtist(artistInRealm);
                    }

                    // Carries the stored album-less flag onto the fetched song, so the copy below
                    // does not overwrite it with the fetched value.
                    song.setSongWithoutAlbum(songInRealm.isSongWithoutAlbum());

                    songInRealm.copy(song);

                    mRealm.commitTransaction();
                }
            }
        }
    }
}
