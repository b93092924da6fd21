/*
 * Screen with tabs and a swipeable pager whose pages come from NewBeadsPagerAdapter. After the
 * TabLayout is linked to the pager, each of the first three tabs gets a custom view that shows its
 * page title. Only the first tab keeps a badge, and it shows Const.NEW_TRACKS_COUNT.
 */
package com.zalsarix.musicalbead.ui.newbeads;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalsarix.musicalbead.Const;
import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.ui.BasePanelActivity;

public class NewBeadsActivity extends BasePanelActivity {

    @BindView(R.id.tabs) TabLayout mTabsLayout;
    @BindView(R.id.viewPager) ViewPager mViewPager;
    @BindView(R.id.toolbar) Toolbar mToolbar ;

    @Override
    protected int getLayout() {
        return R.layout.activity_viewpager_wrap;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ButterKnife.bind(this);

        initToolbar(mToolbar);

        NewBeadsPagerAdapter adapter = new NewBeadsPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        // setupWithViewPager creates one tab per adapter page. The getTabAt calls below return
        // null, and then throw, if the adapter has fewer than three pages.
        mTabsLayout.setupWithViewPager(mViewPager);

        View tabView = getLayoutInflater().inflate(R.layout.view_tab, null, false);
        ((TextView)tabView.findViewById(R.id.tab)).setText(adapter.getPageTitle(0));
        ((TextView)tabView.findViewById(R.id.notification)).setText(Integer.toString(Const.NEW_TRACKS_COUNT));
        mTabsLayout.getTabAt(0).setCustomView(tabView);

        tabView = getLayoutInflater().inflate(R.layout.view_tab, null, false);
        ((TextView)tabView.findViewById(R.id.tab)).setText(adapter.getPageTitle(1));
        // The second and third tabs hide their badge views.
        tabView.findViewById(R.id.notification).setVisibility(View.GONE);
        mTabsLayout.getTabAt(1).setCustomView(tabView);

        tabView = getLayoutInflater().inflate(R.layout.view_tab, null, false);
        ((TextView)tabView.findViewById(R.id.tab)).setText(adapter.getPageTitle(2));
        tabView.findViewById(R.id.notification).setVisibility(View.GONE);
        mTabsLayout.getTabAt(2).setCustomView(tabView);
    }

    @Override
    protected void initToolbar(android.support.v7.widget.Toolbar aToolbar) {
        super.initToolbar(aToolbar);
    }

    @Override
    protected String getPlaylistName(){
        return getString(R.string.title_activity_new_beads);
    }

    @Override
    public boolean willTrackScreenName(){
        return true;
    }

}
