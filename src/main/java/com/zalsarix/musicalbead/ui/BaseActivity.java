/*
 * Base activity that owns one Realm instance and one network-change receiver for its whole
 * lifetime: both are acquired in onCreate and released in onDestroy. It also offers shared helpers
 * for subclasses: toolbar setup with a back button, a search view hooked to the options menu, and
 * a loading dialog shown and hidden by showProgress and hideProgress. Network broadcasts are
 * turned into calls to the onInternetConnectionChanged hook, which subclasses override.
 */
package com.zalsarix.musicalbead.ui;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.controller.util.DownloadHelper;
import com.zalsarix.musicalbead.controller.util.MBLog;

import io.realm.Realm;

import timber.log.Timber;

public abstract class BaseActivity extends GoogleAnalyticBaseActivity {
  private static final String TAG = "NetworkStateReceiver";

  /**
   * Opened in onCreate and closed in onDestroy, so it is valid only between those two calls;
   * fragments reach it through getRealm.
   */
  protected Realm mRealm;

  public Realm getRealm() {
    return mRealm;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mRealm = Realm.getDefaultInstance();
    // Three actions go to the same receiver, so a single network change may run onReceive more
    // than once.
    IntentFilter filter = new IntentFilter();
    filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
    filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    registerReceiver(mNetworkStateReceiver, filter);
    MBLog.d(TAG, "Registered Receiver");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Closes the Realm and unregisters the receiver, pairing each with its acquisition in
    // onCreate; unregistering a receiver that was never registered throws
    // IllegalArgumentException.
    mRealm.close();
    unregisterReceiver(mNetworkStateReceiver);
    MBLog.d(TAG, "UnRegistered Receiver");
  }

  /**
   * Sets the toolbar as the action bar; tapping its navigation icon behaves like the back button.
   */
  protected void initToolbar(Toolbar aToolbar) {
    setSupportActionBar(aToolbar);
    aToolbar.setNavigationIcon(R.drawable.ic_back);
    aToolbar.setLogo(R.drawable.ic_logo);
    aToolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View aView) {
        onBackPressed();
      }
    });
  }

  protected MenuItem mSearchItem;
  protected SearchView mSearchView;

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.main, menu);
    initSearch(menu);
    return true;
  }

  /**
   * Does nothing if the inflated menu has no action_search item. Returning false from both
   * callbacks leaves the default SearchView behaviour in place, so a submit still launches the
   * search configured by this activity's searchable info after focus is cleared.
   */
  protected void initSearch(Menu menu) {
    SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
    mSearchItem = menu.findItem(R.id.action_search);
    if (mSearchItem != null) {
      mSearchView = (SearchView) mSearchItem.getActionView();
      mSearchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
      mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
          mSearchView.clearFocus();
          return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
          return false;
        }
      });
    }
  }

  /**
   * Created lazily and set back to null on hide, so the next showProgress builds a fresh dialog.
   */
  private Dialog mLoadingDialog;

  public void showProgress() {
    // Repeated calls while the dialog is visible do nothing; any exception is logged and not
    // rethrown.
    try {
      if (mLoadingDialog == null) {
        mLoadingDialog = new Dialog(this, R.style.ThemeDialog);
        mLoadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of that line.
        mLoadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mLoadingDialog.getWindow()
            .setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mLoadingDialog.setContentView(R.layout.dialog_loading);
        mLoadingDialog.setCancelable(false);
      }
      if (!mLoadingDialog.isShowing()) {
        mLoadingDialog.show();
      }
    } catch (Exception aE) {
      Timber.e("Error show Loading: %s", aE);
    }
  }

  public void hideProgress() {
    try {
      // A dialog that exists but is not showing is kept and reused; only a visible one is
      // dismissed and dropped.
      if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
        mLoadingDialog.dismiss();
        mLoadingDialog = null;
      }
    } catch (Exception aE) {
      Timber.e("Error hide Loading: %s", aE);
    }
  }

  /**
   * Empty by default; subclasses override it to react to connectivity changes.
   */
  protected void onInternetConnectionChanged(boolean aIsConnected) {
  }

  private BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {

      MBLog.d(TAG, "Network connectivity change");
      // Broadcasts without extras are ignored.
      if (intent.getExtras() != null) {
        ConnectivityManager connectivityManager =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
        // A connected active network reports true. Lost connectivity is reported only when
        // EXTRA_NO_CONNECTIVITY is set; it also resets the download song ids and shows a toast. If
        // neither holds, nothing happens.
        if (ni != null && ni.isConnected()) {
          MBLog.i(TAG, "Network " + ni.getTypeName() + " connected");
          onInternetConnectionChanged(true);
        } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
          MBLog.e(TAG, "There's no network connectivity");
          onInternetConnectionChanged(false);
          DownloadHelper.getInstance().resetDownloadSongIds();
          Toast.makeText(BaseActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();
        }
      }
    }
  };
}
