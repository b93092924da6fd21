/*
 * Base fragment that forwards the Realm, the loading dialog and the connectivity hook to its host
 * activity, which it casts to BaseActivity. setPlaylist casts the host to BasePanelActivity and
 * opens the panel on a song.
 */
package com.zalsarix.musicalbead.ui;

import com.zalsarix.musicalbead.model.dao.Song;

import io.realm.Realm;

public class BaseFragment extends GoogleAnalyticFragment {

  /**
   * Uses the host's Realm while attached. When detached, it returns a new default instance
   * instead.
   */
  protected Realm getRealm() {
    if (getActivity() != null) {
      return ((BaseActivity) getActivity()).getRealm();
    }
    return Realm.getDefaultInstance();
  }

  /**
   * Finds the first Song whose id matches, possibly null, and passes it to the host. The panel is
   * then set open, given the playlist and expanded, in that order.
   */
  protected void setPlaylist(int id) {
    Song song = getRealm().where(Song.class).equalTo("id", id).findFirst();
    BasePanelActivity activity = (BasePanelActivity) getActivity();
    activity.setOpened(song);
    activity.setPlaylist(song);
    activity.expand();
  }

  public void showProgress() {
    if (getActivity() != null) {
      ((BaseActivity) getActivity()).showProgress();
    }
  }

  public void hideProgress() {
    if (getActivity() != null) {
      ((BaseActivity) getActivity()).hideProgress();
    }
  }

  /**
   * Forwards only while attached; otherwise the change is dropped.
   */
  protected void onInternetConnectionChanged(boolean aIsConnected) {
    if (getActivity() != null) {
      ((BaseActivity) getActivity()).onInternetConnectionChanged(aIsConnected);
    }
  }
}
