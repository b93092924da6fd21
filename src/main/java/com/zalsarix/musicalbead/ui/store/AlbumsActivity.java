/*
 * Lists store albums page by page from a paginated remote API, optionally filtered by a genre
 * title from the start intent and by a search query. loadAlbums(true) resets paging through
 * initViews, cancels any request in flight and shows the full progress view. The scroll listener
 * calls loadAlbums(false) near the end of the list, which shows the small progress bar.
 * mIsLoading, mIsLoadedAllData and mOffset are shared by the scroll listener and the Retrofit
 * callback, so only one page is requested at a time and loading stops once the offset reaches the
 * server's count. Results are turned into RealmWrapper rows and appended to the adapter, and
 * tapping a row opens that album's detail screen.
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
import com.zalsarix.musicalbead.model.dao.Album;
import com.zalsarix.musicalbead.ui.BaseListActivity;
import com.zalsarix.musicalbead.ui.adapter.RealmWrapperAdapter;
import com.zalsarix.musicalbead.ui.adapter.WrapperClickListener;
import com.zalsarix.musicalbead.ui.util.Extras;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlbumsActivity extends BaseListActivity implements WrapperClickListener, SearchView.OnQueryTextListener
{
	/**
	 * True while a page request is outstanding. It blocks further loads until the callback clears
	 * it.
	 */
	private boolean mIsLoading = false;
	/**
	 * The latest request, kept so that a new first load can cancel it.
	 */
	private Call<PaginatedResponse<Album>> mCall;
	private RealmWrapperAdapter mAdapter;

	@BindView(R.id.pbMiniLoading) ProgressBar mPbMiniLoading;
	@BindView(R.id.llNoData) LinearLayout mLlNoData;
	@BindView(R.id.tvMessage) TextView mTvMessage;

	// for pagination
	private int mPastVisibleItems;
	private int mVisibleItemCount;
	private int mTotalItemCount;
	/**
	 * The number of albums received so far, sent as the offset of the next page. It also counts
	 * albums that showAlbumsList drops.
	 */
	private int mOffset;
	/**
	 * Once set, scrolling loads nothing more until a reset.
	 */
	private boolean mIsLoadedAllData = false;
	// for search
	private String mSearchText;

	/**
	 * Read from the intent again on each reset. It is null when the screen was started with
	 * getStartIntent.
	 */
	private String mGenreTitle;

	public static Intent getStartIntent(Context aContext)
	{
		return new Intent(aContext, AlbumsActivity.class);
	}

	public static Intent getStartIntentWithGenre(Context aContext, String aGenreTitle)
	{
		Intent intent = new Intent(aContext, AlbumsActivity.class);
		intent.putExtra(Extras.GENRE_EXTRA, aGenreTitle);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initViews();
		// loadAlbums(true) runs initViews a second time, rebuilding the adapter and the scroll
		// listener.
		loadAlbums(true);
	}

	@Override
	public void onClick(RealmWrapper aAlbum)
	{
		// The wrapper id is the album id set in showAlbumsList.
		startActivity(StoreAlbumDetailActivity.getStartIntent(this, aAlbum.getId()));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu aMenu)
	{
		getMenuInflater().inflate(R.menu.store_search, aMenu);
		setupSearchMenu(aMenu);
		return true;
	}

	private void loadAlbums(boolean isFirstLoading)
	{
		if (isFirstLoading)
		{
			initViews();
			// A search or refresh replaces a page still on its way.
			if (mCall != null)
			{
				mCall.cancel();
			}
			// Cleared after the cancel so the guard below does not block the new first page.
			mIsLoading = false;
		}

		if (mIsLoading || mIsLoadedAllData)
		{
			return;
		}

		if (isFirstLoading)
		{
			showProgress();
		}
		else
		{
			mPbMiniLoading.setVisibility(View.VISIBLE);
		}
		// Set before enqueueing, so scroll events that arrive during the request return early.
		mIsLoading = true;

		Call<PaginatedResponse<Album>> call = ApiFactory.getAlbumService().listByGenre(mOffset, Const.API_DEFAULT_LIMIT, mSearchText, mGenreTitle);
		mCall = call;
		call.enqueue(new Callback<PaginatedResponse<Album>>()
		{
			@Override
			public void onResponse(Call<PaginatedResponse<Album>> call, Response<PaginatedResponse<Album>> response)
			{
				hideProgress();
				mPbMiniLoading.setVisibility(View.GONE);
				mIsLoading = false;

				PaginatedResponse<Album> data = response.body();
				if (data != null)
				{
					if (data.getCount() > 0)
					{
						mLlNoData.setVisibility(View.GONE);
						// For example, with a server count of 45 and pages of 20, 20 and 5, the
						// offset goes 20, 40, 45. At 45 it matches the count, and further scroll
						// loads stop.
						mOffset += data.getResults().size();
						if (mOffset == data.getCount())
						{
							mIsLoadedAllData = true;
						}
						showAlbumsList(data.getResults());
					}
					else
					{
						// A count of zero shows the no-data message, while a missing body shows
						// the error message.
						mTvMessage.setText(R.string.no_data_message);
						mLlNoData.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					mTvMessage.setText(R.string.no_data_error);
					mLlNoData.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(Call<PaginatedResponse<Album>> call, Throwable t)
			{
				// A cancelled call is ignored, leaving the state to the load that replaced it,
				// which has already reset mIsLoading.
				if (call.isCanceled())
				{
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

	private void initViews()
	{
		mGenreTitle = getIntent().getStringExtra(Extras.GENRE_EXTRA);
		mOffset = 0;
		mIsLoadedAllData = false;
		// Each search or refresh comes here again, with one scroll listener and one divider.
		mList.clearOnScrollListeners();
		mList.addOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy)
			{
				// Only downward scrolls can load. A page loads when the last visible position
				// reaches the item count, for example 5 children from position 15 out of 20 items
				// gives 20 >= 20.
				if (dy > 0)
				{
					mVisibleItemCount = mLayoutManager.getChildCount();
					mTotalItemCount = mLayoutManager.getItemCount();
					mPastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();

					if ((mVisibleItemCount + mPastVisibleItems) >= mTotalItemCount)
					{
						loadAlbums(false);
					}
				}
			}
		});
		// A fresh adapter means a reset drops the rows from the previous search.
		mAdapter = new RealmWrapperAdapter(new ArrayList<RealmWrapper>(), R.layout.item_list, this);
		mList.setAdapter(mAdapter);
		if (mList.getItemDecorationCount() == 0)
		{
			mList.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).build());
		}
	}

	private void showAlbumsList(final ArrayList<Album> aAlbums)
	{
		// Results that arrive after the activity has started finishing are dropped.
		if (isFinishing())
			return;
		ArrayList<RealmWrapper> albums = new ArrayList<>();
		for (int i = 0; i < aAlbums.size(); i++)
		{
			Album album = aAlbums.get(i);
			// Albums with a null or empty song list are skipped, so a page can add fewer rows than
			// it received.
			if (album.getSongs() == null || album.getSongs().size() <= 0)
			{
				continue;
			}
			RealmWrapper wrapper = new RealmWrapper(album.getId(), album.getImage(), album.getName());
			if (album.getArtist() != null)
			{
				wrapper.setSubtitle(album.getArtist().getName());
			}
			albums.add(wrapper);
		}
		mAdapter.addMoreItems(albums);
	}

	private void setupSearchMenu(Menu aMenu)
	{
		MenuItem searchItem = aMenu.findItem(R.id.action_view_search);
		mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		if (mSearchView != null)
		{
			mSearchView.setOnQueryTextListener(this);
			// Lets the expanded search field take the full toolbar width.
			mSearchView.setMaxWidth(Integer.MAX_VALUE);
		}
	}

	@Override
	public boolean onQueryTextSubmit(String query)
	{
		// Empty submits are ignored and keep the current results.
		if (!TextUtils.isEmpty(query))
		{
			mSearchText = query;
			mSearchView.clearFocus();
			loadAlbums(true);
		}
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText)
	{
		// Clearing the field while a search is active reloads the unfiltered list. Returning false
		// leaves the default handling to the SearchView.
		if (TextUtils.isEmpty(newText))
		{
			if (!TextUtils.isEmpty(mSearchText))
			{
				mSearchText = newText;
				mSearchView.clearFocus();
				loadAlbums(true);
			}
		}
		return false;
	}

	@OnClick(R.id.tvRefresh)
	public void onViewClicked()
	{
		// Restarts from the first page with the current search and genre.
		loadAlbums(true);
	}
}
