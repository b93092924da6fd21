/*
 * Supplies the pages of a swipeable promo pager: the adapter reports one page and builds a fresh
 * PageFragment for it, which shows a fixed placeholder image.
 */
package com.zalsarix.musicalbead.ui.start;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalsarix.musicalbead.R;

public class PromoImagesAdapter extends FragmentStatePagerAdapter {

    public PromoImagesAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return new PageFragment();
    }

    @Override
    public int getCount() {
        // With one page, getItem is only asked for position 0, and the position is ignored anyway.
        return 1;
    }

    /**
     * Static, so the fragment manager can re-create it after a restore through its implicit
     * no-argument constructor.
     */
    public static class PageFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ImageView fragmentView = (ImageView) inflater.inflate(R.layout.fragment_promo_image, container, false);
            fragmentView.setImageResource(R.drawable.start_placeholder);
            return fragmentView;
        }
    }
}
