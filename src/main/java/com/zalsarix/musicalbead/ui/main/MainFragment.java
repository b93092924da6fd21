/*
 * Hosts a TabLayout with four custom tabs: music, playlists, shared with me and store. A
 * TabListener turns each tab selection into a swap of the content fragment. While the fragment is
 * started it listens for the local SHARED_SONG_LOADING_DONE broadcast. If the shared tab is
 * already showing, that broadcast asks it to refresh. Otherwise it turns on shared-song auto-play
 * in preferences and switches to the shared tab.
 */
package com.zalsarix.musicalbead.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalsarix.musicalbead.MBApplication;
import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.controller.util.MBLog;
import com.zalsarix.musicalbead.ui.GoogleAnalyticFragment;
import com.zalsarix.musicalbead.ui.mymusic.SharedWithMeSongsFragment;

public class MainFragment extends GoogleAnalyticFragment {
    // Event which be used to trigger checkAndSelectSharedSongsTab() method below
    public static final String SHARED_SONG_LOADING_DONE = "MainFragment.SHARED_SONG_LOADING_DONE";
    @BindView(R.id.tabs) TabLayout mTabsLayout;

    // The tab fragments are created by TabListener when a tab is selected
    private TabListener mTabListener;

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        ButterKnife.bind(this, rootView);

        // addTabs needs the bound mTabsLayout, so it must run after ButterKnife.bind.
        addTabs();

        return rootView;
    }

    private void addTabs() {
        mTabListener = new TabListener(getActivity());

        // The listener is attached before any tab is added. The first addTab(..., true) then fires
        // onTabSelected, which loads the music tab's fragment into the container.
        mTabsLayout.addOnTabSelectedListener(mTabListener);

        // Tabs are added in the order music, playlists, shared, store. That order must match
        // TabListener's TAB_* values 0 to 3, since the listener chooses the fragment by position.
        // Each tab hides its notification view.
        View tabView = getActivity().getLayoutInflater().inflate(R.layout.view_tab, null, false);
        ((TextView) tabView.findViewById(R.id.tab)).setText(R.string.tab_music);
        tabView.findViewById(R.id.notification).setVisibility(View.GONE);
        // Only this first tab is added as selected; the other three pass false.
        mTabsLayout.addTab(mTabsLayout.newTab().setCustomView(tabView), true);

        tabView = getActivity().getLayoutInflater().inflate(R.layout.view_tab, null, false);
        ((TextView) tabView.findViewById(R.id.tab)).setText(R.string.menu_my_playlist);
        tabView.findViewById(R.id.notification).setVisibility(View.GONE);
        mTabsLayout.addTab(mTabsLayout.newTab().setCustomView(tabView), false);

        tabView = getActivity().getLayoutInflater().inflate(R.layout.view_tab, null, false);
        ((TextView) tabView.findViewById(R.id.tab)).setText(R.string.menu_shared_with_me);
        tabView.findViewById(R.id.notification).setVisibility(View.GONE);
        mTabsLayout.addTab(mTabsLayout.newTab().setCustomView(tabView), false);

        tabView = getActivity().getLayoutInflater().inflate(R.layout.view_tab, null, false);
        ((TextView) tabView.findViewById(R.id.tab)).setText(R.string.tab_store);
        tabView.findViewById(R.id.notification).setVisibility(View.GONE);
        mTabsLayout.addTab(mTabsLayout.newTab().setCustomView(tabView), false);
    }


    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (SHARED_SONG_LOADING_DONE.equals(intent.getAction())) {
                checkAndSelectSharedSongsTab();
            }
        }
    };

    @Override
    public boolean willTrackScreenName() {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter(SHARED_SONG_LOADING_DONE);
        // Registering here and unregistering in onStop means a loading-done broadcast is only
        // handled while the fragment is started. Broadcasts sent while it is stopped are not seen.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
    }

    private void checkAndSelectSharedSongsTab() {
        MBLog.i("MB.MainFragment", "checkAndSelectSharedSongsTab");

        // When the shared tab is already selected, calling select() again would only reach the
        // empty onTabReselected. So the visible list is told to refresh through its own broadcast
        // instead.
        if (mTabsLayout.getSelectedTabPosition() == TabListener.TAB_SHARED_SONG) {
            MBLog.i("MB.MainFragment", "checkAndSelectSharedSongsTab - SharedWithMeSongsFragment is visible");

            Intent intent = new Intent(SharedWithMeSongsFragment.ACTION_SHARED_SONGS_REFRESH);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        } else {
            // The auto-play flag is stored before select(), so it is already set when TabListener
            // puts a new SharedWithMeSongsFragment into the container.
            MBApplication.with().getPreferences().setAutoPlaySharedSongs(true);

            // getTabAt(2) relies on addTabs having created all four tabs.
            mTabsLayout.getTabAt(TabListener.TAB_SHARED_SONG).select();
        }
    }
}
