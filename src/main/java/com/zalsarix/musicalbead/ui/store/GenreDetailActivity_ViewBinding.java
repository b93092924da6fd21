/*
 * Connects the genre detail screen's fields to views in its layout, and its click methods to three
 * views. The constructor first lets the base panel binding do its part, then looks up each view by
 * id in the given root and fails if a required one is missing or of the wrong type. unbind must
 * run once: it clears the target's fields, detaches the three listeners and then hands on to the
 * base, and a second call throws.
 */
package com.zalsarix.musicalbead.ui.store;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.ui.BasePanelActivity_ViewBinding;

public class GenreDetailActivity_ViewBinding extends BasePanelActivity_ViewBinding {
  private GenreDetailActivity target;

  private View mMoreAlbumsView;

  private View mMoreArtistsView;

  private View mRefreshView;

  @UiThread
  public GenreDetailActivity_ViewBinding(GenreDetailActivity target) {
    // With no root given, the search covers the activity's whole window decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GenreDetailActivity_ViewBinding(final GenreDetailActivity target, View source) {
    // Base views are bound before this class's own.
    super(target, source);

    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mAlbumGroup = Utils.findRequiredViewAsType(source, R.id.llAlbumGroup, "field 'mAlbumGroup'", LinearLayout.class);
    target.mArtistGroup = Utils.findRequiredViewAsType(source, R.id.llArtistGroup, "field 'mArtistGroup'", LinearLayout.class);
    target.mLlNoData = Utils.findRequiredViewAsType(source, R.id.llNoData, "field 'mLlNoData'", LinearLayout.class);
    target.mTvMessage = Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'mTvMessage'", TextView.class);
    target.mRvArtists = Utils.findRequiredViewAsType(source, R.id.rvArtists, "field 'mRvArtists'", RecyclerView.class);
    target.mRvAlbums = Utils.findRequiredViewAsType(source, R.id.rvAlbums, "field 'mRvAlbums'", RecyclerView.class);
    // One lookup serves both the field and the click handler for the "more albums" view.
    view = Utils.findRequiredView(source, R.id.tvMoreAlbums, "field 'mTvMoreAlbums' and method 'onMoreAlbumsClick'");
    target.mTvMoreAlbums = Utils.castView(view, R.id.tvMoreAlbums, "field 'mTvMoreAlbums'", TextView.class);
    mMoreAlbumsView = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap opens the album list
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoreAlbumsClick();
      }
    });
    target.mCollapse = Utils.findRequiredViewAsType(source, R.id.collapse, "field 'mCollapse'", ImageView.class);
    target.mLogo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'mLogo'", ImageView.class);
    target.mShare = Utils.findRequiredViewAsType(source, R.id.share, "field 'mShare'", TextView.class);
    target.mBuy = Utils.findRequiredViewAsType(source, R.id.buy, "field 'mBuy'", TextView.class);
    target.mPrevious = Utils.findRequiredViewAsType(source, R.id.previous, "field 'mPrevious'", ImageView.class);
    target.mNext = Utils.findRequiredViewAsType(source, R.id.next, "field 'mNext'", ImageView.class);
    target.mProgressBarContainer = Utils.findRequiredViewAsType(source, R.id.progressBarContainer, "field 'mProgressBarContainer'", FrameLayout.class);
    // The "more artists" view has no field; mMoreArtistsView holds it only so unbind can remove
    // its listener.
    view = Utils.findRequiredView(source, R.id.tvMoreArtists, "method 'onMoreArtistsClick'");
    mMoreArtistsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoreArtistsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvRefresh, "method 'onRefreshClicked'");
    mRefreshView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRefreshClicked();
      }
    });
  }

  @Override
  public void unbind() {
    GenreDetailActivity target = this.target;
    // Clearing target first makes a repeat call fail here instead of nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mAlbumGroup = null;
    target.mArtistGroup = null;
    target.mLlNoData = null;
    target.mTvMessage = null;
    target.mRvArtists = null;
    target.mRvAlbums = null;
    target.mTvMoreAlbums = null;
    target.mCollapse = null;
    target.mLogo = null;
    target.mShare = null;
    target.mBuy = null;
    target.mPrevious = null;
    target.mNext = null;
    target.mProgressBarContainer = null;

    // Removing the listeners stops the views from holding on to the activity.
    mMoreAlbumsView.setOnClickListener(null);
    mMoreAlbumsView = null;
    mMoreArtistsView.setOnClickListener(null);
    mMoreArtistsView = null;
    mRefreshView.setOnClickListener(null);
    mRefreshView = null;

    // The base clears its own bindings last.
    super.unbind();
  }
}
