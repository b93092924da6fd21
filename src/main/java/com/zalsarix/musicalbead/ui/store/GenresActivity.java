/*
 * Lists store genres a page at a time and loads the next page when the list is scrolled down to
 * its end. loadGenres(true) resets the adapter, offset and flags through initViews, cancels any
 * call in flight, then fetches from offset zero with the current search text. loadGenres(false)
 * fetches the next page unless one is already loading or all pages have arrived. Each reply
 * advances the offset by its result count, marks the list complete once the offset reaches the
 * server's count, and appends genres that have at least one artist or album.
 */
package com.zalsarix.musicalbead.ui.store;

import android.content.Context;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalsarix.musicalbead.Const;
import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.controller.api.ApiFactory;
import com.zalsarix.musicalbead.model.api.PaginatedResponse;
import com.zalsarix.musicalbead.model.dao.Genre;
import com.zalsarix.musicalbead.ui.BasePanelActivity;
import com.zalsarix.musicalbead.ui.store.adapter.GenresAdapter;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GenresActivity extends BasePanelActivity implements SearchView.OnQueryTextListener {

    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.list) RecyclerView mRvGenres;
    @BindView(R.id.llNoData) LinearLayout mLlNoData;
    @BindView(R.id.tvMessage) TextView mTvMessage;
    @BindView(R.id.pbMiniLoading) ProgressBar mPbMiniLoading;
    private LinearLayoutManager mLayoutManager;
    private GenresAdapter mAdapter;
    /**
     * Scroll figures, refreshed on each downward scroll to decide whether the end of the list is
     * visible.
     */
    private int mVisibleItemCount;
    private int mTotalItemCount;
    private int mPastVisibleItems;
    private String mSearchText;
    /**
     * Results received so far across pages, including those filtered out; used as the next
     * request's offset.
     */
    private int mOffset;
    /**
     * True while a page request is out, so scrolling does not start a second one.
     */
    private boolean mIsLoading = false;
    private Call<PaginatedResponse<Genre>> mCall;
    /**
     * Set once the offset equals the server's total count. It blocks further page requests until
     * the next first load.
     */
    private boolean mIsLoadedAllData = false;

    public static Intent getStartIntent(Context aContext) {
        return new Intent(aContext, GenresActivity.class);
    }

    @OnClick(R.id.tvRefresh)
    public void onViewClicked() {
        // Refresh restarts from the first page with the current search text.
        loadGenres(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        initToolbar(mToolbar);
        initViews();
        loadGenres(true);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_genres_wrap;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu aMenu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.store_search, aMenu);
        setupSearchMenu(aMenu);
        return true;
    }

    private void initViews() {
        mOffset = 0;
        mIsLoadedAllData = false;
        mLayoutManager = new LinearLayoutManager(this);
        mRvGenres.setLayoutManager(mLayoutManager);
        // A fresh, empty adapter drops the rows of any earlier search.
        mAdapter = new GenresAdapter(new ArrayList<Genre>(), this);
        mRvGenres.setAdapter(mAdapter);
        // Each search or refresh comes here again, with one scroll listener.
        mRvGenres.clearOnScrollListeners();
        mRvGenres.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only a downward scroll can reach a new end. Example: with 20 items loaded, the
                // first visible at position 14 and 6 children on screen, 6 + 14 = 20 meets the
                // total, so the next page is requested.
                if (dy > 0) {
                    mVisibleItemCount = mLayoutManager.getChildCount();
                    mTotalItemCount = mLayoutManager.getItemCount();
                    mPastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (mVisibleItemCount + mPastVisibleItems >= mTotalItemCount) {
                        loadGenres(false);
                    }
                }
            }
        });
    }

    private void loadGenres(boolean isFirstLoad) {
        if(isFirstLoad) {
            initViews();
            // A search or refresh replaces a page still on its way.
            if (mCall != null) {
                mCall.cancel();
            }
            mIsLoading = false;
        }
        // A first load has already cleared mIsLoadedAllData and mIsLoading here.
        if(mIsLoading || mIsLoadedAllData) return;
        if(isFirstLoad) {
            // A first load uses the full-screen progress; a later page uses only the small
            // indicator.
            showProgress();
        } else {
            mPbMiniLoading.setVisibility(View.VISIBLE);
        }
        mIsLoading = true;
        // mOffset and the search text select the page; the limit is the same for every page.
        Call<PaginatedResponse<Genre>> genres = ApiFactory.getGenreService().
                list(mOffset, Const.API_DEFAULT_LIMIT, mSearchText);
        mCall = genres;
        genres.enqueue(new Callback<PaginatedResponse<Genre>>() {
            @Override
            public void onResponse(Call<PaginatedResponse<Genre>> call, Response<PaginatedResponse<Genre>> response) {
                // Both indicators are cleared, whichever kind of load this was.
                hideProgress();
                mPbMiniLoading.setVisibility(View.GONE);
                // Cleared before the body checks, so a later scroll can request again after a
                // reply without a body.
                mIsLoading = false;
                // unsuccessful responses carry no body
                if (response.body() == null) {
                    mTvMessage.setText(R.string.no_data_error);
                    mLlNoData.setVisibility(View.VISIBLE);
                    return;
                }
                if (response.body().getCount() > 0) {
                    mLlNoData.setVisibility(View.GONE);
                    // Advanced by the raw result count, not the filtered one, so the next offset
                    // matches the server's paging. Example: a count of 45 with pages of 20, 20 and
                    // 5 gives offsets 20, 40 and 45; the last equals the count, so loading stops.
                    mOffset += response.body().getResults().size();
                    if(mOffset == response.body().getCount()) {
                        mIsLoadedAllData = true;
                    }
                    showGenresList(response.body().getResults());
                } else {
                    // A zero count means nothing matches, so the no-data message shows.
                    mTvMessage.setText(R.string.no_data_message);
                    mLlNoData.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<PaginatedResponse<Genre>> call, Throwable t) {
                // A cancelled call was replaced by a newer first load, so its failure must not
                // clear that load's indicators or flag.
                if (call.isCanceled()) {
                    return;
                }
                hideProgress();
                mPbMiniLoading.setVisibility(View.GONE);
                // With mIsLoading cleared, scrolling again retries the same offset after an error.
                mIsLoading = false;
                mTvMessage.setText(R.string.no_data_error);
                mLlNoData.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Genres with neither artists nor albums are left out; the rest are appended after the rows
     * already shown.
     */
    private void showGenresList(ArrayList<Genre> aGenres) {
        if (isFinishing()) return;
        ArrayList<Genre> filteredGenres = new ArrayList<>();
        for(int i = 0; i < aGenres.size(); i++){
            Genre item = aGenres.get(i);
            if(item.getArtists() > 0 || item.getAlbums() > 0) {
                filteredGenres.add(item);
            }
        }
        mAdapter.addMoreItems(filteredGenres);
    }

    private void setupSearchMenu(Menu aMenu) {
        MenuItem searchItem = aMenu.findItem(R.id.action_view_search);
        mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        if(mSearchView != null) {
            mSearchView.setOnQueryTextListener(this);
            mSearchView.setMaxWidth(Integer.MAX_VALUE);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (!TextUtils.isEmpty(query)) {
            mSearchText = query;
            // hide keyboard.
            mSearchView.clearFocus();
            loadGenres(true);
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
            loadGenres(true);
        }
        return false;
    }
}
