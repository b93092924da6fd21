/*
 * Abstract base for library playlist lists. It inflates a RecyclerView with an empty-state view,
 * binds an adapter to one long-lived RealmList, and on every resume reloads that list from the
 * subclass's getPlaylists. Opening a row starts PlaylistDetailActivity with the playlist id. The
 * popup's delete action removes the playlist in a Realm transaction and reloads, and the create
 * button hands off to the hosting activity.
 */
package com.zalsarix.musicalbead.ui.library.playlists;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.model.dao.Playlist;
import com.zalsarix.musicalbead.ui.BaseFragment;
import com.zalsarix.musicalbead.ui.store.PlaylistDetailActivity;
import com.zalsarix.musicalbead.ui.util.Extras;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import io.realm.RealmList;

public abstract class BasePlaylistsFragment extends BaseFragment implements LibraryPlaylistsAdapter.ClickListener {

  @BindView(R.id.list) protected RecyclerView mList;
  @BindView(R.id.empty_view) protected View empty;

  /**
   * The adapter keeps this same instance, so checkData refills it in place rather than assigning a
   * new list.
   */
  private RealmList<Playlist> mPlaylists = new RealmList<>();

  /**
   * The host must be a LibraryPlaylistsActivity, or the cast throws.
   */
  @OnClick(R.id.btnCreate) void onCreateClick() {

    ((LibraryPlaylistsActivity) getActivity()).addPlaylist();
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View v = inflater.inflate(R.layout.fragment_list_empty, container, false);
    ButterKnife.bind(this, v);

    mList.setLayoutManager(new LinearLayoutManager(getActivity()));
    // showLastDivider also draws a divider below the final row.
    mList.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).
            showLastDivider()
            .build());

    return v;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {

    super.onViewCreated(view, savedInstanceState);

    // The adapter is set here, but the list stays empty until checkData runs in onResume.
    mList.setAdapter(new LibraryPlaylistsAdapter(getActivity(), mPlaylists, this));
  }

  @Override
  public void onResume() {

    super.onResume();
    checkData();
  }

  protected void checkData() {

    // Visibility follows the count of every inLibrary playlist, not the subclass's own query. When
    // the count is zero, the old rows stay in mPlaylists but the list is hidden.
    if (getRealm().where(Playlist.class).equalTo("inLibrary", true).count() > 0) {
      mList.setVisibility(View.VISIBLE);
      empty.setVisibility(View.GONE);

      mPlaylists.clear();
      mPlaylists.addAll(getPlaylists());
      mList.getAdapter().notifyDataSetChanged();
    } else {
      mList.setVisibility(View.GONE);
      empty.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onClick(Playlist aPlaylist) {

    Intent i = new Intent(getActivity(), PlaylistDetailActivity.class);
    i.putExtra(Extras.PLAYLIST_EXTRA, aPlaylist.getId());
    startActivity(i);
  }

  @Override
  public boolean onPopupClick(Playlist aPlaylist, MenuItem aItem) {

    int idx = aItem.getItemId();

    if (idx == R.id.action_delete) {
      // deleteFromRealm must run inside a write transaction. Afterwards aPlaylist is no longer
      // valid, and checkData reloads the rows.
      getRealm().beginTransaction();
      aPlaylist.deleteFromRealm();
      getRealm().commitTransaction();
      checkData();
    }
    // Every popup item is reported as handled, including ones other than delete.
    return true;
  }

  @NonNull
  abstract protected RealmList<Playlist> getPlaylists();
}
