/*
 * Gives a view pager three pages: the new songs, the songs by name and the history. TITLES sets
 * both the page count and each page's title, and getItem creates a fresh fragment for each
 * position it is asked for.
 */
package com.zalsarix.musicalbead.ui.newbeads;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zalsarix.musicalbead.MBApplication;
import com.zalsarix.musicalbead.R;

/**
 * The new songs, the songs by name and the recently played songs.
 */
public class NewBeadsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Its length is the page count, and entry i titles page i, so getItem needs a case for each
     * entry.
     */
    private static final int[] TITLES = {R.string.tab_new, R.string.tab_abc, R.string.tab_history};

    public NewBeadsPagerAdapter(FragmentManager aFragmentManager) {
        super(aFragmentManager);
    }

    @Override
    public Fragment getItem(int aPosition) {
        switch (aPosition) {
            case 0:
                return new NewSongsFragment();
            case 1:
                return new AbcSongsFragment();
            // Any position past 1 gets the history page; with three titles, only position 2
            // reaches this case.
            default:
                return new HistorySongsFragment();
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int aPosition) {
        // Read through the application; a position outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException.
        return MBApplication.with().getString(TITLES[aPosition]);
    }
}
