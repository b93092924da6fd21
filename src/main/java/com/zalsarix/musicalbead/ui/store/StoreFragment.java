/*
 * Builds the store screen: three horizontal strips of genres, albums and artists, each filled from
 * its own paged API call, plus an options-menu search that reloads all three with the query as a
 * filter. loadData starts the three loaders. Each loader either rebinds its cached card list or
 * enqueues a request whose callback filters and caps the results, marks its section loaded and
 * calls hideStoreLoading. The three loaded flags and the shared error flag let whichever section
 * finishes last hide the progress and choose between the strips, an empty message and an error
 * message.
 */
package com.zalsarix.musicalbead.ui.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.zalsarix.musicalbead.model.dao.Genre;
import com.zalsarix.musicalbead.ui.BaseFragment;
import com.zalsarix.musicalbead.ui.adapter.RealmWrapperAdapter;
import com.zalsarix.musicalbead.ui.adapter.WrapperClickListener;
import com.zalsarix.musicalbead.ui.mymusic.DownloadMusicActivity;
import com.zalsarix.musicalbead.ui.mymusic.MyPlaylistsActivity;
import com.zalsarix.musicalbead.ui.util.Extras;
import com.zalsarix.musicalbead.ui.util.MessageDialog;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StoreFragment extends BaseFragment implements SearchView.OnQueryTextListener {

  /**
   * Upper bound on cards per strip. The genre loop only inspects this many results, while the
   * album and artist loops scan until this many pass their filter.
   */
  private static final int MAX_ITEMS = 10;
  @BindView(R.id.llGenreGroup)
  LinearLayout mGenreGroup;
  @BindView(R.id.llAlbumGroup)
  LinearLayout mAlbumGroup;
  @BindView(R.id.llArtistGroup)
  LinearLayout mArtistGroup;
  @BindView(R.id.ivFeatAlbum)
  ImageView mIvFeatAlbum;

  @BindView(R.id.genres)
  RecyclerView mRvGenres;
  @BindView(R.id.albums)
  RecyclerView mRvAlbums;
  @BindView(R.id.llNoData)
  LinearLayout mLlNoData;
  @BindView(R.id.tvMessage)
  TextView mTvMessage;

  @BindView(R.id.artists)
  RecyclerView mRvArtists;

  /**
   * Card lists from the last successful build. The loaders reuse them while the matching loaded
   * flag is true, so a reload can rebind without a request; they are null until the first response
   * arrives.
   */
  private ArrayList<RealmWrapper> mGenreWrappers;
  private ArrayList<RealmWrapper> mAlbumWrappers;
  private ArrayList<RealmWrapper> mArtistWrappers;

  /**
   * Genre cards open their detail screen by name, while album and artist cards below pass the id.
   */
  private WrapperClickListener mGenresListener = new WrapperClickListener() {
    @Override
    public void onClick(RealmWrapper aRealmWrapper) {
      Intent intent = new Intent(getActivity(), GenreDetailActivity.class);
      intent.putExtra(Extras.GENRE_EXTRA, aRealmWrapper.getName());
      startActivity(intent);
    }
  };
  private WrapperClickListener mAlbumsListener = new WrapperClickListener() {
    @Override
    public void onClick(RealmWrapper aRealmWrapper) {
      Intent i = new Intent(getActivity(), StoreAlbumDetailActivity.class);
      i.putExtra(Extras.ALBUM_EXTRA, aRealmWrapper.getId());
      startActivity(i);
    }
  };
  private WrapperClickListener mArtistsListener = new WrapperClickListener() {
    @Override
    public void onClick(RealmWrapper aRealmWrapper) {
      Intent i = new Intent(getActivity(), ArtistDetailActivity.class);
      i.putExtra(Extras.ARTIST_EXTRA, aRealmWrapper.getId());
      startActivity(i);
    }
  };
  /**
   * Set by any failed request and cleared only at the start of loadData. Once set,
   * hideStoreLoading hides all three strips even if the other two sections loaded.
   */
  private boolean mIsError;
  /**
   * True once a response or failure has arrived for the section; a true flag also makes the loader
   * reuse the cached list. Search, clear and refresh reset all three before calling loadData so
   * every section refetches.
   */
  private boolean mIsLoadedGenres;
  private boolean mIsLoadedAlbums;
  private boolean mIsLoadedArtists;

  private SearchView mSearchView;
  /**
   * Query sent to all three list calls: null before any search, and the empty text after a search
   * is cleared.
   */
  private String mSearchText;

  public static StoreFragment newInstance() {
    StoreFragment fragment = new StoreFragment();
    // Needed so the host calls onCreateOptionsMenu and the search item gets installed.
    fragment.setHasOptionsMenu(true);
    return fragment;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.store_search, menu);
    setupSearchMenu(menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_my_playlist:
        startActivity(new Intent(getActivity(), MyPlaylistsActivity.class));
        return true;

      case R.id.action_view_download:
        startActivity(new Intent(getActivity(), DownloadMusicActivity.class));
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @OnClick(R.id.ivFeatAlbum)
  void onFeatAlbumClicked() {

  }

  @OnClick(R.id.moreGenre)
  void onMoreGenreClick() {
    startActivity(GenresActivity.getStartIntent(getContext()));
  }

  @OnClick(R.id.moreAlbums)
  void onMoreAlbumsClick() {
    startActivity(AlbumsActivity.getStartIntent(getContext()));
  }

  @OnClick(R.id.tvMoreAlbums)
  void onMoreArtistsClick() {
    startActivity(ArtistsActivity.getStartIntent(getContext()));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A new fragment starts with nothing loaded and no error, so the first loadData issues all
    // three requests.
    mIsError = false;
    mIsLoadedGenres = false;
    mIsLoadedAlbums = false;
    mIsLoadedArtists = false;

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_store, container, false);
    ButterKnife.bind(this, rootView);
    // Each strip scrolls horizontally, not reversed.
    mRvGenres.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
    mRvAlbums.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
    mRvArtists.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
    return rootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Loading starts only after binding, because the loaders, toggleLayout and hideStoreLoading
    // all touch the bound views.
    loadData();
  }

  private void setupSearchMenu(Menu aMenu) {
    MenuItem searchItem = aMenu.findItem(R.id.action_view_search);
    // The action view can be absent, hence the null check. setMaxWidth with the largest int lets
    // the expanded box take the full toolbar width.
    mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
    if (mSearchView != null) {
      mSearchView.setOnQueryTextListener(this);
      mSearchView.setMaxWidth(Integer.MAX_VALUE);
    }
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    if (!TextUtils.isEmpty(query)) {
      mSearchText = query;
      mSearchView.clearFocus();
      mIsLoadedGenres = false;
      mIsLoadedArtists = false;
      mIsLoadedAlbums = false;
      loadData();
    }
    return true;
  }

  @Override
  public boolean onQueryTextChange(String newText) {
    if (TextUtils.isEmpty(newText)) {
      if (TextUtils.isEmpty(mSearchText)) {
        return false;
      }
      mSearchText = newText;
      mSearchView.clearFocus();
      mIsLoadedGenres = false;
      mIsLoadedArtists = false;
      mIsLoadedAlbums = false;
      loadData();
    }
    return false;
  }

  /**
   * The loaders run in order and then hideStoreLoading is called directly. If every section was
   * cached, the loaders finish synchronously and this call hides the progress. Otherwise it
   * returns early and the last callback does the work. The store dialog is shown on every call.
   */
  private void loadData() {
    mIsError = false;
    showProgress();
    mLlNoData.setVisibility(View.GONE);
    loadGenres();
    loadAlbums();
    loadArtists();
    hideStoreLoading();
    MessageDialog.show(getFragmentManager(), R.string.dialog_store_title, R.string.dialog_store_message);
  }

  private void loadGenres() {
    if (mIsLoadedGenres) {
      loadDataToRecyclerView(mRvGenres, mGenreWrappers, mGenresListener);
      return;
    }
    // Requests the default offset and limit, filtered by the current query.
    Call<PaginatedResponse<Genre>> genres = ApiFactory.getGenreService().list(Const.API_DEFAULT_OFFSET, Const.API_DEFAULT_LIMIT, mSearchText);
    genres.enqueue(new Callback<PaginatedResponse<Genre>>() {
      @Override
      public void onResponse(Call<PaginatedResponse<Genre>> call, Response<PaginatedResponse<Genre>> response) {
        // A response without a body (in Retrofit, a non-success status) hides the strip but does
        // not set mIsError. It can therefore end in the empty message rather than the error
        // message.
        if (response.body() != null) {
          showGenresList(response.body().getResults());
        } else {
          toggleLayout(mGenreGroup, false);
        }
        // Marked finished on both branches so hideStoreLoading can count this section.
        mIsLoadedGenres = true;
        hideStoreLoading();
      }

      @Override
      public void onFailure(Call<PaginatedResponse<Genre>> call, Throwable t) {
        // A failure also counts as finished; otherwise the progress would never be hidden.
        mIsError = true;
        mIsLoadedGenres = true;
        hideStoreLoading();
        toggleLayout(mGenreGroup, false);
      }
    });
  }

  private void loadAlbums() {
    if (mIsLoadedAlbums) {
      loadDataToRecyclerView(mRvAlbums, mAlbumWrappers, mAlbumsListener);
      return;
    }
    // Same flow as loadGenres, for albums.
    Call<PaginatedResponse<Album>> albums = ApiFactory.getAlbumService().list(Const.API_DEFAULT_OFFSET, Const.API_DEFAULT_LIMIT, mSearchText);
    albums.enqueue(new Callback<PaginatedResponse<Album>>() {
      @Override
      public void onResponse(Call<PaginatedResponse<Album>> call, Response<PaginatedResponse<Album>> response) {
        if (response.body() != null) {
          showAlbumsList(response.body().getResults());
        } else {
          toggleLayout(mAlbumGroup, false);
        }
        mIsLoadedAlbums = true;
        hideStoreLoading();
      }

      @Override
      public void onFailure(Call<PaginatedResponse<Album>> call, Throwable t) {
        mIsError = true;
        mIsLoadedAlbums = true;
        hideStoreLoading();
        toggleLayout(mAlbumGroup, false);
      }
    });
  }

  private void loadArtists() {
    if (mIsLoadedArtists) {
      loadDataToRecyclerView(mRvArtists, mArtistWrappers, mArtistsListener);
      return;
    }

    // Same flow as loadGenres, for artists.
    Call<PaginatedResponse<Artist>> artists = ApiFactory.getArtistService().list(Const.API_DEFAULT_OFFSET, Const.API_DEFAULT_LIMIT, mSearchText);
    artists.enqueue(new Callback<PaginatedResponse<Artist>>() {
      @Override
      public void onResponse(Call<PaginatedResponse<Artist>> call, Response<PaginatedResponse<Artist>> response) {
        if (response.body() != null) {
          showArtistsList(response.body().getResults());
        } else {
          toggleLayout(mArtistGroup, false);
        }
        mIsLoadedArtists = true;
        hideStoreLoading();
      }

      @Override
      public void onFailure(Call<PaginatedResponse<Artist>> call, Throwable t) {
        mIsError = true;
        mIsLoadedArtists = true;
        hideStoreLoading();
        toggleLayout(mArtistGroup, false);
      }
    });
  }

  /**
   * Returns early when the fragment isn't visible, which leaves mGenreWrappers as they were. Only
   * the first max results are examined, and genres with no albums and no artists are dropped: with
   * 25 results where 3 of the first 10 are empty, 7 cards appear. The strip is shown whenever max
   * is above zero, that is, whenever the response had any results, even if all were filtered out.
   */
  private void showGenresList(ArrayList<Genre> aGenres) {
    if (!isVisible()) {
      return;
    }
    mGenreWrappers = new ArrayList<>();
    int max = MAX_ITEMS > aGenres.size() ? aGenres.size() : MAX_ITEMS;
    for (int i = 0; i < max; i++) {
      Genre item = aGenres.get(i);
      if (item.getAlbums() > 0 || item.getArtists() > 0) {
        mGenreWrappers.add(new RealmWrapper(item.getId(), item.getImage(), item.getName()));
      }
    }
    if (max > 0) {
      toggleLayout(mGenreGroup, true);
      loadDataToRecyclerView(mRvGenres, mGenreWrappers, mGenresListener);
    } else {
      toggleLayout(mGenreGroup, false);
    }
  }

  /**
   * Unlike genres, this scans the whole response and stops at MAX_ITEMS albums that have at least
   * one song. Of 25 results, the first 10 with songs are shown wherever they sit. Here max only
   * decides whether the strip is visible.
   */
  private void showAlbumsList(ArrayList<Album> aAlbums) {
    if (!isVisible()) {
      return;
    }
    mAlbumWrappers = new ArrayList<>();
    int max = MAX_ITEMS > aAlbums.size() ? aAlbums.size() : MAX_ITEMS;
    for (int i = 0; i < aAlbums.size(); i++) {
      Album item = aAlbums.get(i);
      if (item.getSongs() != null && item.getSongs().size() > 0) {
        RealmWrapper wrapper = new RealmWrapper(item.getId(), item.getImage(), item.getName());
        if (item.getArtist() != null) {
          // The artist name becomes the card subtitle only when the album has an artist.
          wrapper.setSubtitle(item.getArtist().getName());
        }
        mAlbumWrappers.add(wrapper);
      }
      if (mAlbumWrappers.size() >= MAX_ITEMS) {
        break;
      }
    }
    if (max > 0) {
      toggleLayout(mAlbumGroup, true);
      loadDataToRecyclerView(mRvAlbums, mAlbumWrappers, mAlbumsListener);
    } else {
      toggleLayout(mAlbumGroup, false);
    }

  }

  /**
   * Keeps artists with at least one album, using the same collect-until-MAX_ITEMS scan as albums.
   */
  private void showArtistsList(ArrayList<Artist> aArtists) {
    if (!isVisible()) {
      return;
    }
    mArtistWrappers = new ArrayList<>();
    int max = MAX_ITEMS > aArtists.size() ? aArtists.size() : MAX_ITEMS;
    for (int i = 0; i < aArtists.size(); i++) {
      Artist item = aArtists.get(i);
      if (item.getAlbums() != null && item.getAlbums().size() > 0) {
        RealmWrapper wrapper = new RealmWrapper(item.getId(), item.getImage(), item.getName());
        mArtistWrappers.add(wrapper);
      }
      if (mArtistWrappers.size() >= MAX_ITEMS) {
        break;
      }
    }
    if (max > 0) {
      toggleLayout(mArtistGroup, true);
      loadDataToRecyclerView(mRvArtists, mArtistWrappers, mArtistsListener);
    } else {
      toggleLayout(mArtistGroup, false);
    }
  }

  /**
   * Does nothing until all three sections have finished and the fragment is attached. Then any
   * error shows the error text and hides every strip. Otherwise, if all three strips ended up
   * GONE, the empty message is shown; if not, the message panel is hidden.
   */
  private void hideStoreLoading() {
    if (isAdded() && mIsLoadedGenres && mIsLoadedAlbums && mIsLoadedArtists) {
      hideProgress();
      if (mIsError) {
        mTvMessage.setText(R.string.no_data_error);
        mLlNoData.setVisibility(View.VISIBLE);
        toggleLayout(mGenreGroup, false);
        toggleLayout(mAlbumGroup, false);
        toggleLayout(mArtistGroup, false);
      } else if (mGenreGroup.getVisibility() == View.GONE &&
          mAlbumGroup.getVisibility() == View.GONE &&
          mArtistGroup.getVisibility() == View.GONE) {
        mTvMessage.setText(R.string.no_data_message);
        mLlNoData.setVisibility(View.VISIBLE);
      } else {
        mLlNoData.setVisibility(View.GONE);
      }
    }
  }

  /**
   * A new adapter is built on every call, so each rebind replaces the strip's contents.
   */
  private void loadDataToRecyclerView(RecyclerView aRecyclerView, ArrayList<RealmWrapper> aData, WrapperClickListener aListener) {
    aRecyclerView.setAdapter(new RealmWrapperAdapter(aData, R.layout.layout_card, aListener,
        getResources().getDimensionPixelSize(R.dimen.store_list_padding_left), true));
  }

  /**
   * Does nothing while the fragment isn't visible, so the group keeps its previous visibility.
   */
  private void toggleLayout(LinearLayout aLayoutGroup, boolean aIsVisible) {
    if (!isVisible()) {
      return;
    }
    if (aIsVisible) {
      aLayoutGroup.setVisibility(View.VISIBLE);
    } else {
      aLayoutGroup.setVisibility(View.GONE);
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  /**
   * Refresh keeps the current query but clears all flags, so every section refetches instead of
   * rebinding cached lists.
   */
  @OnClick(R.id.tvRefresh)
  public void onViewClicked() {
    mIsLoadedGenres = false;
    mIsLoadedAlbums = false;
    mIsLoadedArtists = false;
    loadData();
  }
}
