/*
 * Shows one genre's store page. The genre title from the launching intent drives two parallel
 * requests, one for artists and one for albums, and the current search text narrows both. Each
 * reply fills its own list and section, marks its side as loaded, and calls hideLoading, which
 * does nothing until both sides are marked, so the progress and the no-data or error message are
 * settled once per load. Searching, clearing the search and the refresh control all go back
 * through loadData, which cancels the pair in flight and resets the shared flags before sending a
 * new pair. Tapping a row opens the album or artist detail screen, and the "more" controls open
 * the full lists for the genre.
 */
package com.zalsarix.musicalbead.ui.store;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalsarix.musicalbead.Const;
import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.controller.api.ApiFactory;
import com.zalsarix.musicalbead.model.RealmWrapper;
import com.zalsarix.musicalbead.model.api.PaginatedResponse;
import com.zalsarix.musicalbead.model.dao.Album;
import com.zalsarix.musicalbead.model.dao.Artist;
import com.zalsarix.musicalbead.ui.BasePanelActivity;
import com.zalsarix.musicalbead.ui.adapter.RealmWrapperAdapter;
import com.zalsarix.musicalbead.ui.adapter.WrapperClickListener;
import com.zalsarix.musicalbead.ui.util.Extras;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GenreDetailActivity extends BasePanelActivity implements SearchView.OnQueryTextListener {

    /**
     * Cap on artist rows shown; showArtistsList stops collecting once this many qualify.
     */
    private final int MAX_ARTIST_ITEMS = 3;
    /**
     * Cap on album rows shown, applied the same way in showAlbumsList.
     */
    private final int MAX_ALBUMS_ITEMS = 5;
    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.rvArtists) RecyclerView mRvArtists;
    @BindView(R.id.rvAlbums) RecyclerView mRvAlbums;
    @BindView(R.id.llNoData) LinearLayout mLlNoData;
    @BindView(R.id.tvMessage) TextView mTvMessage;
    @BindView(R.id.llAlbumGroup) LinearLayout mAlbumGroup;
    @BindView(R.id.llArtistGroup) LinearLayout mArtistGroup;
    @BindView(R.id.tvMoreAlbums) TextView mTvMoreAlbums;
    @BindView(R.id.collapse) ImageView mCollapse;
    @BindView(R.id.logo) ImageView mLogo;
    @BindView(R.id.share) TextView mShare;
    @BindView(R.id.buy) TextView mBuy;
    @BindView(R.id.previous) ImageView mPrevious;
    @BindView(R.id.next) ImageView mNext;
    @BindView(R.id.progressBarContainer) FrameLayout mProgressBarContainer;
    /**
     * Search text sent with both requests. It is unset until a query is submitted, and it takes
     * the cleared text when the search box is emptied after a search.
     */
    private String mSearchText;
    /**
     * Genre title read once from the intent extra. It filters both requests, titles the toolbar
     * and is passed to the "more" screens.
     */
    private String mGenreTitle;
    /**
     * Per-side loaded flags, set by a reply or by a non-cancelled failure; hideLoading waits for
     * both before touching the progress or message views.
     */
    private boolean mIsLoadedArtists;
    private boolean mIsLoadedAlbums;
    /**
     * Set by either side's non-cancelled failure. Once both sides are done, it makes hideLoading
     * show the error message and hide both sections, whatever the other side returned.
     */
    private boolean mIsError;
    /**
     * The calls of the latest load, kept so the next loadData can cancel them.
     */
    private Call<PaginatedResponse<Album>> mAlbumsCall;
    private Call<PaginatedResponse<Artist>> mArtistsCall;

    /**
     * Opens the store album detail for the tapped row's id.
     */
    private WrapperClickListener mAlbumsListener = new WrapperClickListener() {
        @Override
        public void onClick(RealmWrapper aRealmWrapper) {
            startActivity(StoreAlbumDetailActivity.getStartIntent(GenreDetailActivity.this,
                    aRealmWrapper.getId()));
        }
    };

    /**
     * Opens the artist detail for the tapped row's id.
     */
    private WrapperClickListener mArtistsListener = new WrapperClickListener() {
        @Override
        public void onClick(RealmWrapper aRealmWrapper) {
            startActivity(ArtistDetailActivity.getStartIntent(GenreDetailActivity.this,
                    aRealmWrapper.getId()));
        }
    };


    /**
     * Opens the full album list filtered by this genre title only; the search text is not passed
     * on.
     */
    @OnClick(R.id.tvMoreAlbums)
    void onMoreAlbumsClick() {
        startActivity(AlbumsActivity.getStartIntentWithGenre(this, mGenreTitle));
    }

    @OnClick(R.id.tvMoreArtists)
    void onMoreArtistsClick() {
        startActivity(ArtistsActivity.getStartIntentWithGenre(this, mGenreTitle));
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_selected_genre_wrap;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before initViews and loadData use them.
        ButterKnife.bind(this);
        initViews();
        setShouldHideSongCount(true);
        // loading
        loadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu aMenu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.store_search, aMenu);
        setupSearchMenu(aMenu);
        return true;
    }

    private void initViews() {
        // Null if the extra is absent. The toolbar then keeps its default title, and the null
        // title still goes to both requests.
        mGenreTitle = getIntent().getStringExtra(Extras.GENRE_EXTRA);
        initToolbar(mToolbar);
        if (getSupportActionBar() != null && !TextUtils.isEmpty(mGenreTitle)) {
            getSupportActionBar().setTitle(mGenreTitle);
        }
        // Both lists get a vertical layout and a divider under every row, including the last.
        mRvAlbums.setLayoutManager(new LinearLayoutManager(this));
        mRvAlbums.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).showLastDivider().build());
        mRvArtists.setLayoutManager(new LinearLayoutManager(this));
        mRvArtists.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).showLastDivider().build());
    }

    private void loadData() {
        // Replies of an earlier load are dropped, so only this load's replies show.
        if (mAlbumsCall != null) {
            // Every load assigns both calls, artists first, so a non-null album call means the
            // artist call is set too. Each cancelled call's onFailure sees isCanceled and returns
            // without touching the flags reset below.
            mAlbumsCall.cancel();
            mArtistsCall.cancel();
        }
        // Flags are cleared before sending, so hideLoading waits for both new replies.
        mIsError = false;
        mIsLoadedAlbums = false;
        mIsLoadedArtists = false;
        showProgress();
        // The message panel stays hidden while loading; hideLoading decides whether it comes back.
        mLlNoData.setVisibility(View.GONE);
        loadArtists();
        loadAlbums();
    }

    private void loadAlbums() {
        Call<PaginatedResponse<Album>> albums = ApiFactory.getAlbumService().
                listByGenre(Const.API_DEFAULT_OFFSET, Const.API_DEFAULT_LIMIT, mSearchText, mGenreTitle);
        mAlbumsCall = albums;
        albums.enqueue(new Callback<PaginatedResponse<Album>>() {
            @Override
            public void onResponse(Call<PaginatedResponse<Album>> call, Response<PaginatedResponse<Album>> response) {
                // An unsuccessful response has no body; it leaves the album section as it is but
                // still counts as loaded.
                if (response.body() != null) {
                    showAlbumsList(response.body().getResults());
                }
                // Marked loaded even without a body, so hideLoading is not left waiting.
                mIsLoadedAlbums = true;
                hideLoading();

            }

            @Override
            public void onFailure(Call<PaginatedResponse<Album>> call, Throwable t) {
                // A cancelled call belongs to a replaced load, so it must not mark this load's
                // flags or hide sections.
                if (call.isCanceled()) {
                    return;
                }
                mIsError = true;
                mIsLoadedAlbums = true;
                hideLoading();
                // Hides only the album section. If the artist side is already done, hideLoading
                // has just hidden both because mIsError is set.
                toggleLayout(mAlbumGroup, false);
            }
        });
    }

    private void loadArtists() {
        Call<PaginatedResponse<Artist>> artists = ApiFactory.
                getArtistService().listByGenre(Const.API_DEFAULT_OFFSET, Const.API_DEFAULT_LIMIT, mSearchText, mGenreTitle);
        mArtistsCall = artists;

        artists.enqueue(new Callback<PaginatedResponse<Artist>>() {
            @Override
            public void onResponse(Call<PaginatedResponse<Artist>> call, Response<PaginatedResponse<Artist>> response) {
                if (response.body() != null) {
                    showArtistsList(response.body().getResults());
                }
                mIsLoadedArtists = true;
                hideLoading();
            }

            @Override
            public void onFailure(Call<PaginatedResponse<Artist>> call, Throwable t) {
                if (call.isCanceled()) {
                    return;
                }
                // Same handling as the album failure, hiding the artist section instead.
                mIsError = true;
                mIsLoadedArtists = true;
                hideLoading();
                toggleLayout(mArtistGroup, false);
            }
        });
    }

    /**
     * Wraps up to MAX_ALBUMS_ITEMS albums for the list in reply order, skipping albums with no
     * songs, then shows or hides the album section by whether any remained. Example: results whose
     * song counts are 0, 4, 2, 0, 1, 3, 5 lose the first and fourth, and the loop stops after the
     * sixth item, when five wrappers are collected.
     */
    private void showAlbumsList(ArrayList<Album> aAlbums) {
        if (isFinishing()) return;
        ArrayList<RealmWrapper> albumWrappers = new ArrayList<>();
        for (int i = 0; i < aAlbums.size(); i++) {
            Album item = aAlbums.get(i);
            if (item.getSongs() != null && item.getSongs().size() > 0) {
                // The row uses the album's id, image and name; the subtitle is the artist's name
                // when there is one.
                RealmWrapper wrapper = new RealmWrapper(item.getId(), item.getImage(), item.getName());
                if (item.getArtist() != null) {
                    wrapper.setSubtitle(item.getArtist().getName());
                }
                albumWrappers.add(wrapper);
            }
            // Checked after adding, so the loop stops as soon as the cap is met and later items
            // are never read.
            if (albumWrappers.size() >= MAX_ALBUMS_ITEMS) break;
        }
        // The loop already caps the list, so max equals its size; the test only asks whether any
        // album qualified.
        int max = Math.min(MAX_ALBUMS_ITEMS, albumWrappers.size());
        if (max > 0) {
            toggleLayout(mAlbumGroup, true);
            loadDataToRecyclerView(mRvAlbums, albumWrappers, mAlbumsListener);
        } else {
            toggleLayout(mAlbumGroup, false);
        }
    }

    /**
     * Works like showAlbumsList for artists. It keeps up to MAX_ARTIST_ITEMS artists that have at
     * least one album and gives them no subtitle.
     */
    private void showArtistsList(ArrayList<Artist> aArtists) {
        if (isFinishing()) return;
        ArrayList<RealmWrapper> artistWrappers = new ArrayList<>();
        for (int i = 0; i < aArtists.size(); i++) {
            Artist item = aArtists.get(i);
            if (item.getAlbums() != null && item.getAlbums().size() > 0) {
                RealmWrapper wrapper = new RealmWrapper(item.getId(), item.getImage(), item.getName());
                artistWrappers.add(wrapper);
            }
            if (artistWrappers.size() >= MAX_ARTIST_ITEMS) break;
        }
        int max = Math.min(MAX_ARTIST_ITEMS, artistWrappers.size());
        if (max > 0) {
            toggleLayout(mArtistGroup, true);
            loadDataToRecyclerView(mRvArtists, artistWrappers, mArtistsListener);
        } else {
            toggleLayout(mArtistGroup, false);
        }
    }

    /**
     * Neither path changes a view once the activity is finishing.
     */
    private void toggleLayout(LinearLayout aLayoutGroup, boolean aIsVisible) {
        if (isFinishing()) return;
        if (aIsVisible) {
            aLayoutGroup.setVisibility(View.VISIBLE);
        } else {
            aLayoutGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Runs after every reply but acts only when both sides are loaded. Any failure shows the error
     * message and hides both sections. Otherwise, if both sections ended up hidden because nothing
     * qualified, the no-data message shows; if not, the panel stays hidden.
     */
    private void hideLoading() {
        if (isFinishing() || !mIsLoadedAlbums || !mIsLoadedArtists) return;
        hideProgress();
        if (mIsError) {
            mTvMessage.setText(R.string.no_data_error);
            mLlNoData.setVisibility(View.VISIBLE);
            toggleLayout(mAlbumGroup, false);
            toggleLayout(mArtistGroup, false);

        } else if (mAlbumGroup.getVisibility() == View.GONE &&
                mArtistGroup.getVisibility() == View.GONE) {
            mTvMessage.setText(R.string.no_data_message);
            mLlNoData.setVisibility(View.VISIBLE);
        } else {
            mLlNoData.setVisibility(View.GONE);
        }
    }

    /**
     * Each load sets a new adapter, so an earlier search's rows are replaced rather than added to.
     */
    private void loadDataToRecyclerView(RecyclerView aRecyclerView,
                                        ArrayList<RealmWrapper> aData,
                                        WrapperClickListener aListener) {
        aRecyclerView.setAdapter(new RealmWrapperAdapter(aData,
                R.layout.image_selected_genre_row, aListener));
    }

    private void setupSearchMenu(Menu aMenu) {
        MenuItem searchItem = aMenu.findItem(R.id.action_view_search);
        // The search item may have no action view; then no listener is set and the query callbacks
        // never run.
        mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        if (mSearchView != null) {
            mSearchView.setOnQueryTextListener(this);
            // Lets the expanded search box take the full toolbar width.
            mSearchView.setMaxWidth(Integer.MAX_VALUE);
        }
    }

    @OnClick(R.id.tvRefresh)
    public void onRefreshClicked() {
        loadData();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (!TextUtils.isEmpty(query)) {
            mSearchText = query;
            // hide keyboard.
            mSearchView.clearFocus();
            loadData();
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (TextUtils.isEmpty(newText)) {
            if(TextUtils.isEmpty(mSearchText)) return false;
            mSearchText = newText;
            // clear all views, load initial data.
            // hide keyboard.
            mSearchView.clearFocus();
            loadData();
        }
        return false;
    }
}
