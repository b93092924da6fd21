/*
 * Finds a genre row's title, image and background views by id and stores them in the holder's
 * fields; unbind clears those fields again.
 */
package com.zalsarix.musicalbead.ui.store.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalsarix.musicalbead.R;

public class GenresAdapter$ViewHolder_ViewBinding implements Unbinder {
    private GenresAdapter.ViewHolder target;

    @UiThread
    public GenresAdapter$ViewHolder_ViewBinding(GenresAdapter.ViewHolder target, View source) {
        this.target = target;

        // The text names the field in the error raised when a view with this id is missing or has
        // another type.
        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'mTitleView'", TextView.class);
        target.mIcon = Utils.findRequiredViewAsType(source, R.id.image, "field 'mIcon'", ImageView.class);
        target.mBackground = Utils.findRequiredViewAsType(source, R.id.llBackground, "field 'mBackground'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        GenresAdapter.ViewHolder target = this.target;
        // Bindings can be cleared only once, because the target is nulled below and a second call
        // hits this check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleView = null;
        target.mIcon = null;
        target.mBackground = null;
    }
}
