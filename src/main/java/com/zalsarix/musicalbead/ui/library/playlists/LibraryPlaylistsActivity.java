/*
 * Screen showing playlists in a two-tab ViewPager, with a toolbar menu for search and for adding a
 * playlist. onCreate binds the views, installs the PlaylistsTabPagerAdapter, links the tabs to the
 * pager and gives each tab a custom view with its notification badge hidden. Whenever a page is
 * selected, or a playlist is created through AddPlaylistDialog, resumeFragment re-runs onResume on
 * that page's fragment. Adding first requires the internet connection check to pass.
 */
package com.zalsarix.musicalbead.ui.library.playlists;

import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.controller.util.CommonUtil;
import com.zalsarix.musicalbead.ui.BasePanelActivity;
import com.zalsarix.musicalbead.ui.util.Util;

public class LibraryPlaylistsActivity extends BasePanelActivity implements AddPlaylistDialog.ClickListener {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.viewPager)
    ViewPager mViewPager;
    @BindView(R.id.tabs)
    TabLayout mTabsLayout;

    @Override
    protected int getLayout() {
        return R.layout.activity_viewpager_wrap;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ButterKnife.bind(this);
        initToolbar(mToolbar);

        PlaylistsTabPagerAdapter adapter = new PlaylistsTabPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Re-runs the newly selected page's onResume so a page brought into view runs that
                // logic again.
                resumeFragment(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mTabsLayout.setupWithViewPager(mViewPager);

        // Custom views go on tabs 0 and 1 only after setupWithViewPager has created the tabs; the
        // adapter must supply at least two pages or getTabAt returns null here.
        View tabView = getLayoutInflater().inflate(R.layout.view_tab, null, false);
        ((TextView) tabView.findViewById(R.id.tab)).setText(adapter.getPageTitle(0));
        tabView.findViewById(R.id.notification).setVisibility(View.GONE);
        mTabsLayout.getTabAt(0).setCustomView(tabView);

        tabView = getLayoutInflater().inflate(R.layout.view_tab, null, false);
        ((TextView) tabView.findViewById(R.id.tab)).setText(adapter.getPageTitle(1));
        tabView.findViewById(R.id.notification).setVisibility(View.GONE);
        mTabsLayout.getTabAt(1).setCustomView(tabView);
    }

    protected void resumeFragment(int aPosition) {
        // instantiateItem yields the adapter's fragment for the position, cast to
        // BasePlaylistsFragment, so every page must be of that type or the cast throws
        // ClassCastException.
        BasePlaylistsFragment fragment =
                (BasePlaylistsFragment) mViewPager.getAdapter()
                        .instantiateItem(mViewPager, aPosition);
        if (fragment != null) {
            fragment.onResume();
        }
    }

    @Override
    protected void initToolbar(Toolbar aToolbar) {
        super.initToolbar(aToolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.library_playlists, menu);
        initSearch(menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The add item still falls through to super, so the base class also receives it.
        if (id == R.id.action_add) {
            addPlaylist();
        }

        return super.onOptionsItemSelected(item);
    }

    public void addPlaylist() {
        // Without a connection the method returns and no dialog is shown.
        if (!CommonUtil.checkInternetConnection(this)){
            return;
        }

        AddPlaylistDialog dialog = AddPlaylistDialog.newInstance(0, "");
        dialog.setListener(this);
        dialog.setHostActivity(this);
        dialog.show(getSupportFragmentManager(), "addDialog");
    }

    @Override
    public boolean willTrackScreenName() {
        return true;
    }

    @Override
    public void onOkClick(String aName, Uri aImageUri, int aPlaylistId) {
        // Only the name is used; the image uri and playlist id from the dialog are ignored, and
        // the visible page is resumed afterwards.
        Util.createPlaylist(aName);

        resumeFragment(mViewPager.getCurrentItem());
    }
}
