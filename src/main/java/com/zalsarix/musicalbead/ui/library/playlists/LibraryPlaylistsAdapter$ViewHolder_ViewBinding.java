/*
 * Fills a playlist row's ViewHolder with its title text, size text and menu icon views from the
 * row layout, and clears those fields again on unbind.
 */
package com.zalsarix.musicalbead.ui.library.playlists;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalsarix.musicalbead.R;

public class LibraryPlaylistsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LibraryPlaylistsAdapter.ViewHolder target;

  @UiThread
  public LibraryPlaylistsAdapter$ViewHolder_ViewBinding(LibraryPlaylistsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each view is required and type-checked; a missing id or a wrong widget type throws while the
    // holder is being built.
    target.title = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'title'", TextView.class);
    target.size = Utils.findRequiredViewAsType(source, R.id.size, "field 'size'", TextView.class);
    target.menu = Utils.findRequiredViewAsType(source, R.id.ivMenu, "field 'menu'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LibraryPlaylistsAdapter.ViewHolder target = this.target;
    // Calling unbind a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.size = null;
    target.menu = null;
  }
}
