/*
 * Drawer panel that shows the logged-in user's email and the app version. It has four menu
 * entries: help, logout, privacy policy and instructions. A click closes the drawer and passes the
 * clicked view's id to the host activity through NavigationDrawerCallbacks. The host must
 * implement that interface, which onAttach checks. It must also call setUp with the drawer's
 * container id and DrawerLayout, or clicks will not close the drawer.
 */
package com.zalsarix.musicalbead.ui.main;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalsarix.musicalbead.BuildConfig;
import com.zalsarix.musicalbead.MBApplication;
import com.zalsarix.musicalbead.R;

public class NavigationDrawerFragment extends Fragment {
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private NavigationDrawerCallbacks mCallbacks;

    @BindView(R.id.username) TextView mUsernameView;
    @BindView(R.id.tvVersion) TextView mTvVersion;

    public NavigationDrawerFragment() {
    }

    /**
     * The drawer is closed only after setUp has run. The id is passed on only while attached,
     * since onDetach clears mCallbacks.
     */
    @OnClick({R.id.help, R.id.logout, R.id.privacyPolicy, R.id.instructions}) void onDrawerItemClicked(View view) {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }

        if(mCallbacks != null) {
            mCallbacks.onDrawerItemClicked(view.getId());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        ButterKnife.bind(this, view);

        // The email is read from getLoggedUser() with no null check, so a user is expected to be
        // logged in when this view is created.
        mUsernameView.setText(MBApplication.with().getPreferences().getLoggedUser().getEmail());

        String versionPrefix = getString(R.string.menu_version);
        // The prefix and version name are joined directly, so any separator such as a space must
        // be part of the string resource.
        mTvVersion.setText(versionPrefix + BuildConfig.VERSION_NAME);

        return view;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // getActivity() must be non-null here, so setUp is called after the fragment is attached.
        // The view found by this id is the one closeDrawer acts on.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            // The failed cast is rethrown with a message that states the host contract.
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    public interface NavigationDrawerCallbacks {
        /**
         * aId is the resource id of the clicked entry: help, logout, privacyPolicy or
         * instructions.
         */
        void onDrawerItemClicked(int aId);
    }

}
