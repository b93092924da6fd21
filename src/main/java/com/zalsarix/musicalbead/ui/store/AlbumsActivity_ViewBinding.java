/*
 * Binds AlbumsActivity's small progress bar, no-data panel and message text from the given view,
 * and routes clicks on the refresh view to onViewClicked through a debouncing listener. unbind
 * clears these references and the listener before the base class unbinds.
 */
package com.zalsarix.musicalbead.ui.store;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.ui.BaseListActivity_ViewBinding;

public class AlbumsActivity_ViewBinding extends BaseListActivity_ViewBinding
{
	private AlbumsActivity target;

	/**
	 * Kept so that unbind can remove the click listener.
	 */
	private View mTvRefresh;

	@UiThread
	public AlbumsActivity_ViewBinding(AlbumsActivity target)
	{
		// Binds against the activity window's decor view.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public AlbumsActivity_ViewBinding(final AlbumsActivity target, View source)
	{
		super(target, source);

		this.target = target;

		target.mPbMiniLoading = Utils.findRequiredViewAsType(source, R.id.pbMiniLoading, "field 'mPbMiniLoading'", ProgressBar.class);
		target.mLlNoData = Utils.findRequiredViewAsType(source, R.id.llNoData, "field 'mLlNoData'", LinearLayout.class);
		target.mTvMessage = Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'mTvMessage'", TextView.class);
		View view;
		view = Utils.findRequiredView(source, R.id.tvRefresh, "method 'onViewClicked'");
		mTvRefresh = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View aView)
			{
				target.onViewClicked();
			}
		});
	}

	@Override
	public void unbind()
	{
		AlbumsActivity target = this.target;
		// A second unbind throws, because the first one set target to null.
		if (target == null)
		{
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.mPbMiniLoading = null;
		target.mLlNoData = null;
		target.mTvMessage = null;

		mTvRefresh.setOnClickListener(null);
		mTvRefresh = null;

		super.unbind();
	}
}
