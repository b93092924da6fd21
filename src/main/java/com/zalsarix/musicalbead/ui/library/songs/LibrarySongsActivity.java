/*
 * Shows the songs library as tabbed pages in a view pager, with the toolbar and tabs bound from
 * the layout. The tab strip is built from the pager adapter. Each tab then gets a custom view
 * showing the page title with its badge hidden. Selecting a page calls that page fragment's
 * onResume, so its list is refreshed.
 */
package com.zalsarix.musicalbead.ui.library.songs;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.ui.BaseListFragment;
import com.zalsarix.musicalbead.ui.BasePanelActivity;

public class LibrarySongsActivity extends BasePanelActivity {

	@BindView(R.id.toolbar) Toolbar mToolbar;
	@BindView(R.id.tabs) TabLayout mTabsLayout;
	@BindView(R.id.viewPager) ViewPager mViewPager;

	@Override
	protected int getLayout() {
		return R.layout.activity_viewpager_wrap;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ButterKnife.bind(this);

		initToolbar(mToolbar);

		SongsTabPageAdapter adapter = new SongsTabPageAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(adapter);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				resumeFragment(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// Creates one tab per adapter page, so it must run before the loop below that gives each
		// tab its custom view.
		mTabsLayout.setupWithViewPager(mViewPager);

		// Custom tab views, with the notification badge hidden.
		for (int i = 0; i < mTabsLayout.getTabCount(); i++) {
			View tabView = getLayoutInflater().inflate(R.layout.view_tab, null, false);
			((TextView)tabView.findViewById(R.id.tab)).setText(adapter.getPageTitle(i));
			tabView.findViewById(R.id.notification).setVisibility(View.GONE);
			mTabsLayout.getTabAt(i).setCustomView(tabView);
		}
	}

	@Override
	protected void initToolbar(Toolbar aToolbar) {
		super.initToolbar(aToolbar);
	}

	protected void resumeFragment(int position) {
		// The cast assumes every page the adapter returns for a position is a BaseListFragment.
		BaseListFragment fragment = (BaseListFragment)mViewPager.getAdapter().instantiateItem(mViewPager, position);
		if (fragment != null) {
			// Called directly so that the selected page reloads its data on every page change, not
			// only on a lifecycle resume.
			fragment.onResume();
		}
	}

	@Override
	public boolean willTrackScreenName() {
		return true;
	}
}
