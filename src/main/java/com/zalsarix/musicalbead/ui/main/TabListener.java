/*
 * Replaces the content of R.id.fragmentContainer with a new fragment each time a tab is selected.
 * The fragment class is chosen by tab position, using the TAB_* mapping that MainFragment relies
 * on. Unselect and reselect do nothing, so tapping the current tab keeps its fragment as it is.
 */
package com.zalsarix.musicalbead.ui.main;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.ui.library.LibraryFragment;
import com.zalsarix.musicalbead.ui.mymusic.MyPlaylistsFragment;
import com.zalsarix.musicalbead.ui.mymusic.SharedWithMeSongsFragment;
import com.zalsarix.musicalbead.ui.store.StoreFragment;

public class TabListener implements TabLayout.OnTabSelectedListener {
    /**
     * These positions must match the order in which MainFragment adds its tabs.
     */
    public static final int TAB_MY_MUSIC = 0;
    public static final int TAB_MY_PLAYLIST = 1;
    public static final int TAB_SHARED_SONG = 2;
    public static final int TAB_STORE = 3;

    /**
     * The activity is kept to reach its support FragmentManager on every selection.
     */
    private final FragmentActivity mActivity;

    public TabListener(FragmentActivity aActivity) {
        mActivity = aActivity;
    }

    @Override
    public void onTabSelected(TabLayout.Tab aTab) {
        FragmentManager fm = mActivity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // A new fragment is built on every selection, so returning to a tab starts that fragment
        // fresh. For example, position 2 always creates a new SharedWithMeSongsFragment.
        Fragment fragment = instantiateFragment(aTab.getPosition());
        // For an unmapped position such as 4, the transaction is begun but never committed, so the
        // shown content stays as it was.
        if (fragment == null) {
            return;
        }

        // replace removes whatever fragment the container holds. The change is not added to the
        // back stack, so Back does not return to the previous tab.
        ft.replace(R.id.fragmentContainer, fragment);
        ft.commit();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab aTab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab aTab) {

    }

    /**
     * Maps positions 0 to 3 to the library, playlists, shared-with-me and store fragments; any
     * other value gives null.
     */
    private Fragment instantiateFragment(int tabPos) {
        switch (tabPos) {
            case TAB_MY_MUSIC :
                return new LibraryFragment();
            case TAB_MY_PLAYLIST :
                return MyPlaylistsFragment.newInstance();
            case TAB_SHARED_SONG:
                return SharedWithMeSongsFragment.newInstance();
            case TAB_STORE:
                return StoreFragment.newInstance();
            default :
                return null;
        }
    }
}
