/*
 * Lists store artists, filtered by an optional genre from the intent and by optional search text,
 * and loads more pages as the user scrolls. loadArtists(true) comes from onCreate, the refresh
 * button, a search submit and clearing an active search. It rebuilds the adapter, resets paging
 * and cancels any request still in mCall. loadArtists(false) comes from the scroll listener and
 * appends a page. The mIsLoading and mIsLoadedAllData guards decide whether that request is
 * actually sent. Tapping a row opens ArtistDetailActivity with that row's id.
 */
package com.zalsarix.musicalbead.ui.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zalsarix.musicalbead.Const;
import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.controller.api.ApiFactory;
import com.zalsarix.musicalbead.model.RealmWrapper;
import com.zalsarix.musicalbead.model.api.PaginatedResponse;
import com.zalsarix.musicalbead.model.dao.Artist;
import com.zalsarix.musicalbead.ui.BaseListActivity;
import com.zalsarix.musicalbead.ui.adapter.RealmWrapperAdapter;
import com.zalsarix.musicalbead.ui.adapter.WrapperClickListener;
import com.zalsarix.musicalbead.ui.util.Extras;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * ArtistsActivity class
 */

public class ArtistsActivity extends BaseListActivity implements WrapperClickListener, SearchView.OnQueryTextListener {

    @BindView(R.id.llNoData)
    LinearLayout mLlNoData;
    @BindView(R.id.tvMessage)
    TextView mTvMessage;
    @BindView(R.id.pbMiniLoading)
    ProgressBar mPbMiniLoading;

    /**
     * Replaced by a fresh, empty adapter on every first load.
     */
    private RealmWrapperAdapter mAdapter;

    private int mVisibleItemCount;
    private int mTotalItemCount;
    private int mPastVisibleItems;

    private boolean mIsLoading = false;
    /**
     * The latest page request, kept so that a new first load can cancel it.
     */
    private Call<PaginatedResponse<Artist>> mCall;
    private boolean mIsLoadedAllData = false;
    /**
     * Count of artists the server has returned so far, including those dropped for having no
     * albums.
     */
    private int mOffset;

    /**
     * Null until a search is submitted, and set back to empty when an active search is cleared; it
     * is sent as a request parameter.
     */
    private String mSearchText;
    /**
     * Read from the intent on each first load, and null when the activity was started without a
     * genre.
     */
    private String mGenreTitle;

    /**
     * Getting intent for manage activity.
     *
     * @param aContext
     * @return Intent
     */
    public static Intent getStartIntent(Context aContext) {
        return new Intent(aContext, ArtistsActivity.class);
    }

    /**
     * Getting intent for artist activity with selected genre.
     *
     * @param aContext
     * @return Intent
     */
    public static Intent getStartIntentWithGenre(Context aContext, String aGenre) {
        Intent intent = new Intent(aContext, ArtistsActivity.class);
        intent.putExtra(Extras.GENRE_EXTRA, aGenre);
        return intent;
    }

    @OnClick(R.id.tvRefresh)
    public void onViewClicked() {
        // Retrying always starts again from the first page with the current search and genre.
        loadArtists(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first page is requested once super.onCreate has run.
        loadArtists(true);
    }

    @Override
    public void onClick(RealmWrapper aRealmWrapper) {
        // The wrapper id is the artist id, because showArtistsList builds each wrapper from
        // item.getId().
        startActivity(ArtistDetailActivity.getStartIntent(this, aRealmWrapper.getId()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu aMenu) {
        getMenuInflater().inflate(R.menu.store_search, aMenu);
        setupSearchMenu(aMenu);
        return true;
    }

    private void initViews() {
        mGenreTitle = getIntent().getStringExtra(Extras.GENRE_EXTRA);

        mOffset = 0;
        mIsLoadedAllData = false;

        // Clearing the old listeners first keeps repeated first loads from stacking scroll
        // listeners.
        mList.clearOnScrollListeners();
        mList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) //check for scroll down
                {
                    mVisibleItemCount = mLayoutManager.getChildCount();
                    mTotalItemCount = mLayoutManager.getItemCount();
                    mPastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();

                    // For example, 8 visible rows starting at position 12 with 20 items in total
                    // gives 8 + 12 >= 20, so the next page is requested.
                    if ((mVisibleItemCount + mPastVisibleItems) >= mTotalItemCount) {
                        loadArtists(false);
                    }
                }
            }
        });

        // Starting from an empty list drops the results of any earlier search or genre.
        mAdapter = new RealmWrapperAdapter(new ArrayList<RealmWrapper>(), R.layout.item_list, this);
        mList.setAdapter(mAdapter);

        // Each search, clear or retry comes here again, with one divider.
        if (mList.getItemDecorationCount() == 0) {
            mList.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).build());
        }
    }

    private void loadArtists(final boolean isFirstLoad) {
        if (isFirstLoad) {
            initViews();
            // A search, clear or retry replaces a page still on its way.
            if (mCall != null) {
                mCall.cancel();
            }
            // A cancelled call returns early in onFailure and never clears this flag, so it is
            // cleared here for the new request.
            mIsLoading = false;
        }

        if (!mIsLoading && !mIsLoadedAllData) {
            if (isFirstLoad) {
                showProgress();
            } else {
                mPbMiniLoading.setVisibility(View.VISIBLE);
            }
            mIsLoading = true;

            // The offset is 0 here after a first load, so a new search always starts from its own
            // first page.
            Call<PaginatedResponse<Artist>> artists = ApiFactory.getArtistService().listByGenre(mOffset, Const.API_DEFAULT_LIMIT, mSearchText, mGenreTitle);
            mCall = artists;
            artists.enqueue(new Callback<PaginatedResponse<Artist>>() {
                @Override
                public void onResponse(Call<PaginatedResponse<Artist>> call, Response<PaginatedResponse<Artist>> response) {
                    hideProgress();
                    mPbMiniLoading.setVisibility(View.GONE);
                    mIsLoading = false;

                    PaginatedResponse<Artist> body = response.body();
                    if (body != null) {
                        if (body.getCount() > 0) {
                            mLlNoData.setVisibility(View.GONE);
                            // For example, a count of 45 fetched 20 at a time gives offsets 20, 40
                            // and then 45, and only then is paging marked as complete.
                            mOffset += body.getResults().size();
                            if (mOffset == body.getCount()) {
                                mIsLoadedAllData = true;
                            }

                            showArtistsList(body.getResults());
                        } else {
                            mTvMessage.setText(R.string.no_data_message);
                            mLlNoData.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Unlike the detail screen, a null body shows the error even when it comes
                        // for a later page.
                        mTvMessage.setText(R.string.no_data_error);
                        mLlNoData.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(Call<PaginatedResponse<Artist>> call, Throwable t) {
                    // A cancelled request leaves the progress views and flags alone, because they
                    // now belong to the request that replaced it.
                    if (call.isCanceled()) {
                        return;
                    }
                    hideProgress();
                    mPbMiniLoading.setVisibility(View.GONE);
                    mIsLoading = false;

                    mTvMessage.setText(R.string.no_data_error);
                    mLlNoData.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void showArtistsList(ArrayList<Artist> aArtists) {
        // Results that arrive after the activity has started finishing are dropped.
        if (isFinishing()) return;

        ArrayList<RealmWrapper> artistsWrappers = new ArrayList<>();

        for (int i = 0; i < aArtists.size(); ++i) {
            Artist item = aArtists.get(i);
            // Artists with null or empty albums are skipped. For example, a page of 20 with 3 such
            // artists adds 17 rows, while mOffset still grows by 20.
            if (item.getAlbums() != null && item.getAlbums().size() > 0) {
                RealmWrapper wrapper = new RealmWrapper(item.getId(), item.getImage(), item.getName());
                artistsWrappers.add(wrapper);
            }
        }
        mAdapter.addMoreItems(artistsWrappers);
    }

    private void setupSearchMenu(Menu aMenu) {
        MenuItem searchItem = aMenu.findItem(R.id.action_view_search);
        mSearchView = (android.support.v7.widget.SearchView) MenuItemCompat.getActionView(searchItem);
        if (mSearchView != null) {
            mSearchView.setOnQueryTextListener(this);
            // The maximum width lets the expanded search field take the whole toolbar.
            mSearchView.setMaxWidth(Integer.MAX_VALUE);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // An empty submit is ignored and keeps the current results.
        if (!TextUtils.isEmpty(query)) {
            mSearchText = query;
            mSearchView.clearFocus();
            loadArtists(true);
        }

        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing does not search; only clearing the text while a search is active reloads the
        // unfiltered list.
        if (TextUtils.isEmpty(newText)) {
            if (!TextUtils.isEmpty(mSearchText)) {
                mSearchText = newText;
                mSearchView.clearFocus();
                loadArtists(true);
            } else {
                return false;
            }
        }

        return false;
    }
}
