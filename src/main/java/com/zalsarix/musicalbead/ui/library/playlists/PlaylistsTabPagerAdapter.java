/*
 * Supplies two tabs. The count comes from TITLES, getItem maps position 0 to the recent list and
 * any other position to the by-name list, and titles are read through the application instance.
 */
package com.zalsarix.musicalbead.ui.library.playlists;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zalsarix.musicalbead.MBApplication;
import com.zalsarix.musicalbead.R;

/**
 * The library's playlists: recently opened, and by name.
 */
public class PlaylistsTabPagerAdapter extends FragmentPagerAdapter {

    /**
     * The order must match getItem: index 0 is the recent tab, index 1 the by-name tab.
     */
    private static final int[] TITLES = {R.string.tab_recent, R.string.tab_abc};

    public PlaylistsTabPagerAdapter(FragmentManager aFragmentManager) {
        super(aFragmentManager);
    }

    @Override
    public Fragment getItem(int aPosition) {
        // Each call makes a new fragment. FragmentPagerAdapter asks for one only when it has none
        // stored for that position.
        return aPosition == 0 ? new RecentPlaylistsFragment() : new AbcPlaylistsFragment();
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int aPosition) {
        return MBApplication.with().getString(TITLES[aPosition]);
    }
}
