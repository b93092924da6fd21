/*
 * Binds StoreFragment's view fields and click handlers against the inflated layout, and clears
 * them again on unbind. The constructor looks up each required view by id, assigns it to the
 * fragment field, and gives each clickable view a debouncing listener that forwards to the
 * matching fragment method. The clickable views are also kept here so unbind can detach their
 * listeners.
 */
package com.zalsarix.musicalbead.ui.store;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalsarix.musicalbead.R;

public class StoreFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already cleared.
   */
  private StoreFragment target;

  /**
   * Kept only so unbind can remove their click listeners.
   */
  private View viewFeatAlbum;
  private View viewMoreGenre;
  private View viewMoreAlbums;
  private View viewMoreArtists;
  private View viewRefresh;

  @UiThread
  public StoreFragment_ViewBinding(final StoreFragment target, View source) {
    this.target = target;

    target.mGenreGroup = Utils.findRequiredViewAsType(source, R.id.llGenreGroup, "field 'mGenreGroup'", LinearLayout.class);
    target.mAlbumGroup = Utils.findRequiredViewAsType(source, R.id.llAlbumGroup, "field 'mAlbumGroup'", LinearLayout.class);
    target.mArtistGroup = Utils.findRequiredViewAsType(source, R.id.llArtistGroup, "field 'mArtistGroup'", LinearLayout.class);
    // One lookup serves both as the bound image field and as a click source, so its description
    // names both.
    View view = Utils.findRequiredView(source, R.id.ivFeatAlbum, "field 'mIvFeatAlbum' and method 'onFeatAlbumClicked'");
    target.mIvFeatAlbum = Utils.castView(view, R.id.ivFeatAlbum, "field 'mIvFeatAlbum'", ImageView.class);
    viewFeatAlbum = view;
    // ButterKnife's debouncing listener collapses rapid repeat clicks into a single call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFeatAlbumClicked();
      }
    });
    target.mRvGenres = Utils.findRequiredViewAsType(source, R.id.genres, "field 'mRvGenres'", RecyclerView.class);
    target.mRvAlbums = Utils.findRequiredViewAsType(source, R.id.albums, "field 'mRvAlbums'", RecyclerView.class);
    target.mLlNoData = Utils.findRequiredViewAsType(source, R.id.llNoData, "field 'mLlNoData'", LinearLayout.class);
    target.mTvMessage = Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'mTvMessage'", TextView.class);
    target.mRvArtists = Utils.findRequiredViewAsType(source, R.id.artists, "field 'mRvArtists'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.moreGenre, "method 'onMoreGenreClick'");
    viewMoreGenre = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoreGenreClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.moreAlbums, "method 'onMoreAlbumsClick'");
    viewMoreAlbums = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoreAlbumsClick();
      }
    });
    // The view with id tvMoreAlbums forwards to onMoreArtistsClick, matching the fragment's
    // annotation.
    view = Utils.findRequiredView(source, R.id.tvMoreAlbums, "method 'onMoreArtistsClick'");
    viewMoreArtists = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoreArtistsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvRefresh, "method 'onViewClicked'");
    viewRefresh = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    StoreFragment target = this.target;
    // A second unbind throws instead of running the null dereferences below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment fields drops its references to the view hierarchy.
    target.mGenreGroup = null;
    target.mAlbumGroup = null;
    target.mArtistGroup = null;
    target.mIvFeatAlbum = null;
    target.mRvGenres = null;
    target.mRvAlbums = null;
    target.mLlNoData = null;
    target.mTvMessage = null;
    target.mRvArtists = null;

    // Listeners are removed before the references are dropped, so the views no longer call into
    // the fragment.
    viewFeatAlbum.setOnClickListener(null);
    viewFeatAlbum = null;
    viewMoreGenre.setOnClickListener(null);
    viewMoreGenre = null;
    viewMoreAlbums.setOnClickListener(null);
    viewMoreAlbums = null;
    viewMoreArtists.setOnClickListener(null);
    viewMoreArtists = null;
    viewRefresh.setOnClickListener(null);
    viewRefresh = null;
  }
}
