/*
 * Supplies the two tabs of an artist screen. Position 0 holds the artist's albums and position 1
 * the artist's songs, each fragment created from the artist id. Tab titles come from string
 * resources.
 */
package com.zalsarix.musicalbead.ui.mymusic;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zalsarix.musicalbead.MBApplication;
import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.model.dao.Artist;

public class MyArtistTabPagerAdapter extends FragmentPagerAdapter {

    private Artist mArtist;

    public MyArtistTabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public MyArtistTabPagerAdapter(FragmentManager fm, Artist aArtist) {
        super(fm);

        mArtist = aArtist;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return MyArtistAlbumsFragment.newInstance(mArtist.getId());

            case 1:
                return MyArtistSongsFragment.newInstance(mArtist.getId());

            // getCount returns 2, so only positions 0 and 1 are requested; any other position
            // yields null.
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return MBApplication.with().getString(R.string.my_artist_albums);

            case 1:
                return MBApplication.with().getString(R.string.my_artist_songs);

            default:
                // Positions other than 0 and 1 fall back to the superclass title.
                return super.getPageTitle(position);
        }

    }
}
