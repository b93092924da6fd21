/*
 * Shows one artist, looked up in the Realm by the id in the launching intent (0 when the extra is
 * missing), as a two-tab pager under a toolbar titled with the artist's name. onCreate binds the
 * views, loads the artist, sets up the toolbar, then builds the pager adapter around that artist
 * and links the tabs to it. Selecting a page re-runs onResume on that page's fragment through
 * resumeFragment. The add menu action hands the artist's id to the base class popup handler.
 */
package com.zalsarix.musicalbead.ui.mymusic;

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
import com.zalsarix.musicalbead.model.dao.Artist;
import com.zalsarix.musicalbead.ui.BaseListFragment;
import com.zalsarix.musicalbead.ui.BasePanelActivity;
import com.zalsarix.musicalbead.ui.util.Extras;

public class MyArtistsActivity extends BasePanelActivity {

    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.viewPager) ViewPager mViewPager;
    @BindView(R.id.tabs) TabLayout mTabsLayout;

    /**
     * Set once in onCreate and read by initToolbar, the pager adapter and the add action.
     */
    private Artist mArtist;

    @Override
    protected int getLayout()
    {
        return R.layout.activity_viewpager_wrap;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        // Setup the data
        mArtist = mRealm.where(Artist.class).equalTo("id", getIntent().getIntExtra(Extras.ARTIST_EXTRA, 0)).findFirst();

        // Must come after the artist lookup, because initToolbar reads mArtist for the title text.
        initToolbar(mToolbar);

        final MyArtistTabPagerAdapter myArtistTabPagerAdapter = new MyArtistTabPagerAdapter(getSupportFragmentManager(), mArtist);
        mViewPager.setAdapter(myArtistTabPagerAdapter);

        // Only page selection is handled, so a fragment shown by swiping gets its onResume called
        // again.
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

        mTabsLayout.setupWithViewPager(mViewPager);
        // setupWithViewPager above creates one tab per adapter page, so getTabAt(0) and
        // getTabAt(1) exist only after it; each of these two blocks gives one tab the shared tab
        // layout, titled from the adapter, with the notification view hidden.
        View view = getLayoutInflater().inflate(R.layout.view_tab, null, false);
        TextView textView = (TextView)view.findViewById(R.id.tab);
        textView.setText(myArtistTabPagerAdapter.getPageTitle(0));
        view.findViewById(R.id.notification).setVisibility(View.GONE);
        mTabsLayout.getTabAt(0).setCustomView(view);

        view = getLayoutInflater().inflate(R.layout.view_tab, null, false);
        textView = (TextView)view.findViewById(R.id.tab);
        textView.setText(myArtistTabPagerAdapter.getPageTitle(1));
        view.findViewById(R.id.notification).setVisibility(View.GONE);
        mTabsLayout.getTabAt(1).setCustomView(view);
    }

    protected void resumeFragment(int position) {
        // instantiateItem is used to get the fragment for the position, and the cast requires
        // every page of this adapter to be a BaseListFragment.
        BaseListFragment fragment = (BaseListFragment) mViewPager.getAdapter().instantiateItem(mViewPager, position);
        if (fragment != null) {
            fragment.onResume();
        }
    }

    @Override
    protected void initToolbar(Toolbar aToolbar)
    {
        super.initToolbar(aToolbar);

        // Hides the action bar's own title so that only the toolbar's tvTitle view shows the
        // artist's name.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The title is set only when the toolbar layout contains a tvTitle view; otherwise the
        // toolbar shows no title.
        TextView toolbarTitle = ButterKnife.findById(mToolbar, R.id.tvTitle);
        if (toolbarTitle != null) {
            toolbarTitle.setText(mArtist.getName());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_artist_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()){
            case R.id.action_add:
                addAllSongsFromArtistToPlaylist();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean willTrackScreenName()
    {
        return true;
    }

    private void addAllSongsFromArtistToPlaylist()
    {
        onPopupAddArtist(mArtist.getId(), 1);
    }

}
