/*
 * Supplies five tabs: recent, by name, by artist, albums and artists. The count comes from TITLES,
 * getItem builds the fragment for each position, and titles are read through the application
 * instance.
 */
package com.zalsarix.musicalbead.ui.library.songs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zalsarix.musicalbead.MBApplication;
import com.zalsarix.musicalbead.R;

/**
 * The library's songs: recent, by name, by artist, and the albums and artists.
 */
public class SongsTabPageAdapter extends FragmentPagerAdapter {

    /**
     * The order must match the switch in getItem, so a title and its fragment share an index.
     */
    private static final int[] TITLES = {R.string.tab_recent, R.string.tab_abc, R.string.tab_by_artist,
            R.string.my_artist_albums, R.string.tab_artists};

    public SongsTabPageAdapter(FragmentManager aFragmentManager) {
        super(aFragmentManager);
    }

    @Override
    public Fragment getItem(int aPosition) {
        switch (aPosition) {
            case 0:
                return new RecentSongsFragment();
            case 1:
                return new AbcSongsFragment();
            case 2:
                return new ArtistsSongsFragment();
            case 3:
                return new MyAlbumsFragment();
            // The default branch serves position 4, and any other position outside 0 to 3.
            default:
                return new MyArtistsFragment();
        }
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
