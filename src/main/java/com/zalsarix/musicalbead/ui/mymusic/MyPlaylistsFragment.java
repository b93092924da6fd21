/*
 * Shows the logged-in user's playlists from the local Realm database, or an empty view when there
 * are none, and turns row taps and popup actions into opening, editing, deleting, filling or
 * syncing a playlist. loadPlaylist rebuilds the adapter from Realm on every resume, after a dialog
 * save finishes syncing, after a local delete and when the loader service broadcasts that loading
 * is done. That receiver is registered only between onStart and onStop. The dialogs report back
 * through the listener interfaces this fragment implements. The scroll position is saved in
 * onPause and restored in onResume after the reload.
 */
package com.zalsarix.musicalbead.ui.mymusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalsarix.musicalbead.Const;
import com.zalsarix.musicalbead.MBApplication;
import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.controller.api.ApiFactory;
import com.zalsarix.musicalbead.controller.api.ErrorResponse;
import com.zalsarix.musicalbead.controller.api.MBCallback;
import com.zalsarix.musicalbead.controller.bead.MyPlaylistLoaderService;
import com.zalsarix.musicalbead.controller.util.CommonUtil;
import com.zalsarix.musicalbead.controller.util.MBLog;
import com.zalsarix.musicalbead.model.RealmWrapper;
import com.zalsarix.musicalbead.model.dao.Playlist;
import com.zalsarix.musicalbead.model.dao.Song;
import com.zalsarix.musicalbead.model.dao.SongOrder;
import com.zalsarix.musicalbead.model.dao.User;
import com.zalsarix.musicalbead.ui.BaseFragment;
import com.zalsarix.musicalbead.ui.GoogleAnalyticBaseActivity;
import com.zalsarix.musicalbead.ui.adapter.RealmWrapperAdapter;
import com.zalsarix.musicalbead.ui.adapter.WrapperClickListener;
import com.zalsarix.musicalbead.ui.adapter.WrapperPopupMenuClickListener;
import com.zalsarix.musicalbead.ui.library.playlists.AddPlaylistDialog;
import com.zalsarix.musicalbead.ui.library.playlists.DeletePlaylistDialog;
import com.zalsarix.musicalbead.ui.store.PlaylistDetailActivity;
import com.zalsarix.musicalbead.ui.util.Extras;
import com.zalsarix.musicalbead.ui.util.PlaylistUtil;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class MyPlaylistsFragment extends BaseFragment implements
        AddPlaylistDialog.ClickListener,
        WrapperClickListener, WrapperPopupMenuClickListener, AddSongsToPlaylistDialog.ClickListener, DeletePlaylistDialog.ClickListener
{
    /**
     * Both views are bound by ButterKnife in onCreateView and are null before it runs.
     */
    @BindView(R.id.list) protected RecyclerView mList;
    @BindView(R.id.empty_view) protected View empty;

    /**
     * Result of the most recent PlaylistUtil.storePlaylist call made in onOkClick.
     */
    Playlist mPlaylist;
    /**
     * Adapter position of the first visible row, captured in onPause; 0 on first show, so the list
     * starts at the top.
     */
    private int mCurrentListPosition = 0;
    /**
     * Pixel offset of that row's top from the list's top padding; a row scrolled 40px out of view
     * gives -40.
     */
    private int mOffset = 0;


    /**
     * Opens the same add dialog as the options-menu action_add item.
     */
    @OnClick(R.id.create)
    void onCreateClick() {
        addPlaylist();
    }

    @Nullable
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // This layout holds both the list and the empty view, and loadPlaylist switches which one
        // is visible.
        View v = inflater.inflate(R.layout.fragment_list_empty, container, false);

        ButterKnife.bind(this, v);
        mList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // showLastDivider also draws a divider below the final row.
        mList.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).showLastDivider().build());

        return v;
    }

    public MyPlaylistsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment MyPlaylistsFragment.
     */
    public static MyPlaylistsFragment newInstance() {
        MyPlaylistsFragment fragment = new MyPlaylistsFragment();
        // Without this, onCreateOptionsMenu is never called and the add action does not appear.
        fragment.setHasOptionsMenu(true);
        return fragment;
    }

    @Override public void onResume() {
        super.onResume();
        // Reloading first and scrolling afterwards means the saved position is applied to the
        // freshly set adapter rather than lost when it is replaced.
        loadPlaylist();

        ((LinearLayoutManager)mList.getLayoutManager())
                .scrollToPositionWithOffset(mCurrentListPosition, mOffset);
    }

    @Override public void onPause() {
        super.onPause();

        // Together with the offset below, this lets onResume put the same row back at the same
        // pixel position.
        mCurrentListPosition = ((LinearLayoutManager)mList.getLayoutManager())
                .findFirstVisibleItemPosition();
        View v = mList.getChildAt(0);
        // With no child views the offset falls back to 0.
        mOffset = (v == null) ? 0 : (v.getTop() - mList.getPaddingTop());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here must stay paired with the unregister in onStop, so broadcasts only
        // reload the list while the fragment is started.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mPlaylistLoadingReceiver,
                new IntentFilter(MyPlaylistLoaderService.ACTION_LOAD_MY_PLAYLIST_DONE));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mPlaylistLoadingReceiver);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.library_playlists, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            addPlaylist();
        }
        // The base class decides the return value, even after the add action has been handled.
        return super.onOptionsItemSelected(item);
    }

    public void addPlaylist() {
        // Returns without opening the dialog when CommonUtil reports no connection.
        if (!CommonUtil.checkInternetConnection(getActivity())) return;

        // The tag check stops repeated taps from stacking dialogs; editPlaylist uses the same tag,
        // so add and edit cannot be open together.
        if (getFragmentManager().findFragmentByTag("Dialog.AddPlaylist") != null) {
            return;
        }

        // Passes id 0 and an empty image here, where editPlaylist passes the real id and stored
        // image; the dialog hands the id back to onOkClick.
        AddPlaylistDialog dialog = AddPlaylistDialog.newInstance(0, "");
        dialog.setListener(this);

        dialog.setHostActivity(getActivity());
        dialog.show(getFragmentManager(), "Dialog.AddPlaylist");
    }

    private void loadPlaylist() {
        User loggedUser = MBApplication.with().getPreferences().getLoggedUser();
        // With no logged-in user, the list and empty view are left as they were.
        if (loggedUser == null) return;

        int loggedUserId = loggedUser.getId();

        Realm realm = Realm.getDefaultInstance();
        // Only playlists owned by this user, in ascending lastSaved order.
        RealmResults<Playlist> playlists = realm.where(Playlist.class).equalTo("owner", loggedUserId).findAllSorted("lastSaved");
        if (!playlists.isEmpty()) {
            mList.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);

            // Values are copied into plain wrappers because the managed Realm objects cannot be
            // read once the instance is closed below.
            ArrayList<RealmWrapper> wrappers = new ArrayList<>();
            for(Playlist p : playlists) {
                RealmWrapper wrapperObject = new RealmWrapper(p.getId(), p.getImagePreferLocal(), p.getName());
                wrapperObject.setType(3);
                wrappers.add(wrapperObject);
            }

            // Each call opens its own Realm instance and closes it in both branches.
            realm.close();
            // The fragment acts as both the row click listener and the popup-menu listener.
            mList.setAdapter(new RealmWrapperAdapter(getActivity(), wrappers,
                    R.layout.item_my_playlist, this, this));
        }
        else {
            realm.close();
            mList.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        }
    }

    @Override public boolean willTrackScreenName() {
        return true;
    }

    @Override
    public void onClick(RealmWrapper aRealmWrapper) {
        // Only the id is passed, so the detail screen reads the playlist itself.
        Intent i = new Intent(getActivity(), PlaylistDetailActivity.class);
        i.putExtra(Extras.PLAYLIST_EXTRA, aRealmWrapper.getId());
        startActivity(i);
    }

    @Override
    public boolean onPopupClick(RealmWrapper aRealmWrapper, MenuItem menuItem) {

        // Each handled item returns true; any other item falls through and returns false.
        switch (menuItem.getItemId()) {
            case R.id.action_edit:
                editPlaylist(aRealmWrapper.getId());
                return true;
            case R.id.action_delete:
                deletePlaylist(aRealmWrapper.getId());
                return true;
            case R.id.action_add:
                addToPlaylist(aRealmWrapper.getId());
                return true;
            case R.id.action_sync:
                syncToBead(aRealmWrapper.getId());
                return true;

        }

        return false;
    }

    private void deletePlaylist(int id) {
        if (getFragmentManager().findFragmentByTag("Dialog.DeletePlaylist") != null) {
            return;
        }

        DeletePlaylistDialog dialog = new DeletePlaylistDialog();
        dialog.setPlaylistId(id);
        dialog.setListener(this);
        dialog.show(getFragmentManager(), "Dialog.DeletePlaylist");

    }

    private void editPlaylist(int id) {
        if (getFragmentManager().findFragmentByTag("Dialog.AddPlaylist") != null) {
            return;
        }
        // Reads the stored image so the dialog opens with the playlist's current picture.
        Playlist playlist = getRealm().where(Playlist.class).equalTo("id", id).findFirst();
        AddPlaylistDialog dialog = AddPlaylistDialog.newInstance(id, playlist.getImage());
        dialog.setListener(this);

        dialog.setHostActivity(getActivity());
        dialog.show(getFragmentManager(), "Dialog.AddPlaylist");
    }

    private void syncToBead(int id) {
        Intent intent = new Intent(getActivity(), PlaylistSyncToBeadActivity.class);
        intent.putExtra(Extras.PLAYLIST_EXTRA, id);
        startActivity(intent);
    }
    private void addToPlaylist(int id) {
        if (getFragmentManager().findFragmentByTag("Dialog.AddSongsToPlaylist") != null) {
            return;
        }

        // The chosen songs come back through onAddSongsToPlaylistDone.
        AddSongsToPlaylistDialog dialog = new AddSongsToPlaylistDialog();
        dialog.setPlaylistId(id);
        dialog.setListener(this);

        dialog.show(getFragmentManager(), "Dialog.AddSongsToPlaylist");
    }

    @Override
    public void onOkClick(String aName, Uri aIconUri, int playlistId) {
        // Progress stays visible until onSyncEnd reloads the list and hides it.
        showProgress();
        mPlaylist = PlaylistUtil.storePlaylist(aName, aIconUri, playlistId, getActivity(), new PlaylistUtil.SyncListener() {
            @Override
            public void onSyncEnd() {
                loadPlaylist();
                hideProgress();
            }
        });
    }

    @Override
    public void onAddSongsToPlaylistDone(List<Song> songs, int playlistId) {
        // Replaces the playlist's whole contents in one transaction: remove its old SongOrder
        // rows, reset its songs, then write one SongOrder per song, ordered 0 to n-1.
        showProgress();
        //add song to this playlist
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        RealmResults<SongOrder> songOrders = realm.where(SongOrder.class)
                .equalTo("itemId", playlistId)
                .equalTo("itemType", SongOrder.ITEM_TYPE_PLAYLIST)
                .findAllSorted("order");

        // Old orders are removed first so they cannot mix with the new ones.
        songOrders.deleteAllFromRealm();

        Playlist playlist = realm.where(Playlist.class).equalTo("id", playlistId).findFirst();
        playlist.getSongs().clear();
        playlist.getSongs().addAll(songs);

        for (int i = 0; i < songs.size(); i++) {
            Song song = songs.get(i);
            // Adds the back link from the song to the playlist before the song is stored or
            // updated.
            song.getPlaylists().add(playlist);
            realm.copyToRealmOrUpdate(song);

            SongOrder songOrder = realm.createObject(SongOrder.class);
            songOrder.setItemId(playlistId);
            songOrder.setSongId(song.getId());
            songOrder.setItemType(SongOrder.ITEM_TYPE_PLAYLIST);
            // Order is the song's index in the chosen list; for songs [A, B, C], C gets 2.
            songOrder.setOrder(i);
        }
        realm.copyToRealmOrUpdate(playlist);

        // All writes become visible together on commit.
        realm.commitTransaction();

        realm.close();

        // The server sync starts only after the local commit, and progress stays up until it ends.
        PlaylistUtil.syncPlaylistToServer(playlistId, new PlaylistUtil.SyncListener() {
            @Override
            public void onSyncEnd() {
                hideProgress();
            }
        });

    }

    @Override
    public void onConfirmDelete(final int playlistId) {
        // A positive id is deleted on the server first, and the local copy is removed only on
        // success, so an error or failure keeps it; an id of 0 or less is removed locally only.
        if (playlistId > 0) {
            showProgress();
            Call<Void> call = ApiFactory.getPlaylistService().delete(playlistId);
            call.enqueue(new MBCallback<Void>() {
                @Override
                public void onSuccess(Response<Void> response, Call<Void> call) {
                    hideProgress();
                    deletePlaylistInLocal(playlistId);
                }

                @Override
                public void onError(ErrorResponse errorResponse, Call<Void> call) {
                    hideProgress();
                    // A user who has left the screen is shown nothing.
                    if (getActivity() != null) {
                        ((GoogleAnalyticBaseActivity) getActivity()).alert(errorResponse.toString(), 1);
                    }
                }

                @Override
                public void onFail(Throwable t, Call<Void> call) {
                    hideProgress();
                    // Same check as onError: nothing is shown once the fragment has no activity.
                    if (getActivity() != null) {
                        ((GoogleAnalyticBaseActivity)getActivity()).alert(t.getLocalizedMessage(), 1);
                    }
                }
            });
        }
        else {
            deletePlaylistInLocal(playlistId);
        }
    }

    /**
     * Deletes the playlist's SongOrder rows and then the playlist in one transaction, closes
     * Realm, and reloads the list so the row disappears.
     */
    private void deletePlaylistInLocal(int playlistId) {
        Realm realm = Realm.getDefaultInstance();
        final Playlist playlist = realm.where(Playlist.class).equalTo("id", playlistId).findFirst();
        RealmResults<SongOrder> songOrders = realm.where(SongOrder.class)
                .equalTo("itemId", playlistId)
                .equalTo("itemType", SongOrder.ITEM_TYPE_PLAYLIST)
                .findAll();
        realm.beginTransaction();
        songOrders.deleteAllFromRealm();

        playlist.deleteFromRealm();

        realm.commitTransaction();

        realm.close();

        loadPlaylist();
    }

    private BroadcastReceiver mPlaylistLoadingReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            // Reloads from Realm once the loader service reports that loading is done.
            if (MyPlaylistLoaderService.ACTION_LOAD_MY_PLAYLIST_DONE.equals(intent.getAction())) {
                MBLog.i(Const.TAG_RECEIVER, "MyPlaylistFragment: my_playlist.loading.done");
                loadPlaylist();
            }
        }
    };

}
