/*
 * Connects the album activity's header views and its add and share buttons to its fields and click
 * handlers, on top of the bindings the base class sets up. The constructor looks up views under
 * the given root and keeps the two clickable views, so that unbind can detach their listeners and
 * clear each field it set. A binding can be unbound only once.
 */
package com.zalsarix.musicalbead.ui.store;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalsarix.musicalbead.R;

public class StoreAlbumDetailActivity_ViewBinding extends BaseStoreDetailActivity_ViewBinding {
    private StoreAlbumDetailActivity target;

    private View view7f080049;
    private View view7f080058;

    @UiThread
    public StoreAlbumDetailActivity_ViewBinding(StoreAlbumDetailActivity target) {
        // Uses the window's decor view as the root, so views anywhere in the activity layout are
        // found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public StoreAlbumDetailActivity_ViewBinding(final StoreAlbumDetailActivity target, View source) {
        super(target, source);

        this.target = target;

        // Required lookups throw if the id is absent or the view has the wrong type, naming the
        // field in the message.
        target.mTvBigName = Utils.findRequiredViewAsType(source, R.id.tvBigName, "field 'mTvBigName'", TextView.class);
        target.mTvSmallName = Utils.findRequiredViewAsType(source, R.id.tvSmallName, "field 'mTvSmallName'", TextView.class);
        View view;
        // btnAdd is both the mBtAddToLibrary field and the target of the add click handler.
        view = Utils.findRequiredView(source, R.id.btnAdd, "field 'mBtAddToLibrary' and method 'onAddAlbumToLibraryClicked'");
        target.mBtAddToLibrary = Utils.castView(view, R.id.btnAdd, "field 'mBtAddToLibrary'", Button.class);
        view7f080049 = view;
        // Debouncing drops clicks that arrive in quick succession, so one tap starts one add
        // request.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAddAlbumToLibraryClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnShare, "method 'onShareAlbumClicked'");
        view7f080058 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onShareAlbumClicked();
            }
        });
    }

    @Override
    public void unbind() {
        StoreAlbumDetailActivity target = this.target;
        // A second unbind call throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvBigName = null;
        target.mTvSmallName = null;
        target.mBtAddToLibrary = null;

        // Removing the listeners means the kept views no longer hold the activity.
        view7f080049.setOnClickListener(null);
        view7f080049 = null;
        view7f080058.setOnClickListener(null);
        view7f080058 = null;

        // The base class's bindings are cleared after this class's own.
        super.unbind();
    }
}
