/*
 * Welcome screen for users who are not signed in: a pager with its page indicator, and two buttons
 * that open LoginActivity or RegisterActivity. Both carry on the activation code and album id
 * extras this screen received, so an app link survives the detour through login or registration.
 */
package com.zalsarix.musicalbead.ui.start;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.ui.GoogleAnalyticBaseActivity;
import com.zalsarix.musicalbead.ui.account.LoginActivity;
import com.zalsarix.musicalbead.ui.account.RegisterActivity;
import com.zalsarix.musicalbead.ui.main.MainActivity;
import com.viewpagerindicator.CirclePageIndicator;

public class StartActivity extends GoogleAnalyticBaseActivity {

    @BindView(R.id.viewPager)
    ViewPager mViewPager;

    @BindView(R.id.indicator)
    CirclePageIndicator mIndicator;

    @OnClick(R.id.btnLogin)
    void onLoginClicked() {
        Intent intent = new Intent(StartActivity.this, LoginActivity.class);
        // Forwards the activation code and album that SplashActivity took from the app link. The
        // code is null if the extra was not set.
        intent.putExtra(MainActivity.EXTRA_ACTIVATION_CODE,
                getIntent().getStringExtra(MainActivity.EXTRA_ACTIVATION_CODE));
        // 0 is the default here, the same value SplashActivity uses when the link has no album id.
        intent.putExtra(MainActivity.EXTRA_ALBUM_ID,
                getIntent().getIntExtra(MainActivity.EXTRA_ALBUM_ID, 0));
        startActivity(intent);
    }

    @OnClick(R.id.btnRegister)
    void onRegisterClicked() {
        // Carries the same two extras as the login button, so either path keeps the app link data.
        Intent intent = new Intent(StartActivity.this, RegisterActivity.class);
        intent.putExtra(MainActivity.EXTRA_ACTIVATION_CODE,
                getIntent().getStringExtra(MainActivity.EXTRA_ACTIVATION_CODE));
        intent.putExtra(MainActivity.EXTRA_ALBUM_ID,
                getIntent().getIntExtra(MainActivity.EXTRA_ALBUM_ID, 0));
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // Must follow setContentView, because binding looks up the views of the inflated layout;
        // until then both fields are null.
        ButterKnife.bind(this);
        mViewPager.setAdapter(new PromoImagesAdapter(getSupportFragmentManager()));
        // The indicator is attached after the adapter is set, so it can read the page count, which
        // is one.
        mIndicator.setViewPager(mViewPager);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean willTrackScreenName() {
        // Returns true to the hook inherited from GoogleAnalyticBaseActivity.
        return true;
    }
}
