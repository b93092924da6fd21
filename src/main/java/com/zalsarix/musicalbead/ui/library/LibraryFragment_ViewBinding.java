/*
 * Connects a library fragment's layout to its fields. The constructor looks up five RecyclerViews
 * and six LinearLayouts by id in the given root and stores them on the fragment, and unbind clears
 * every one of them again. The binding holds the fragment only between those two calls.
 */
package com.zalsarix.musicalbead.ui.library;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalsarix.musicalbead.R;

public class LibraryFragment_ViewBinding implements Unbinder {
  private LibraryFragment target;

  @UiThread
  public LibraryFragment_ViewBinding(LibraryFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when an id is absent or its view has another type, and the
    // quoted field name appears in that error.
    target.mRecentBeadsView = Utils.findRequiredViewAsType(source, R.id.recentBeads, "field 'mRecentBeadsView'", RecyclerView.class);
    target.mBeadsView = Utils.findRequiredViewAsType(source, R.id.beads, "field 'mBeadsView'", RecyclerView.class);
    target.mSongsView = Utils.findRequiredViewAsType(source, R.id.songs, "field 'mSongsView'", RecyclerView.class);
    target.mAlbumsView = Utils.findRequiredViewAsType(source, R.id.albums, "field 'mAlbumsView'", RecyclerView.class);
    target.mArtistsView = Utils.findRequiredViewAsType(source, R.id.artists, "field 'mArtistsView'", RecyclerView.class);
    target.mLlRecentBeads = Utils.findRequiredViewAsType(source, R.id.llRecentBeads, "field 'mLlRecentBeads'", LinearLayout.class);
    target.mLlBeads = Utils.findRequiredViewAsType(source, R.id.llBeads, "field 'mLlBeads'", LinearLayout.class);
    target.mLlSongs = Utils.findRequiredViewAsType(source, R.id.llSongs, "field 'mLlSongs'", LinearLayout.class);
    target.mLlAlbums = Utils.findRequiredViewAsType(source, R.id.llAlbums, "field 'mLlAlbums'", LinearLayout.class);
    target.mLlArtists = Utils.findRequiredViewAsType(source, R.id.llArtists, "field 'mLlArtists'", LinearLayout.class);
    target.mLlEmptyView = Utils.findRequiredViewAsType(source, R.id.llEmptyView, "field 'mLlEmptyView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LibraryFragment target = this.target;
    // Because target is nulled before the fields are cleared, unbind works only once: a second
    // call finds null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Releasing each view reference lets the fragment outlive its view hierarchy without keeping
    // it alive.
    target.mRecentBeadsView = null;
    target.mBeadsView = null;
    target.mSongsView = null;
    target.mAlbumsView = null;
    target.mArtistsView = null;
    target.mLlRecentBeads = null;
    target.mLlBeads = null;
    target.mLlSongs = null;
    target.mLlAlbums = null;
    target.mLlArtists = null;
    target.mLlEmptyView = null;
  }
}
