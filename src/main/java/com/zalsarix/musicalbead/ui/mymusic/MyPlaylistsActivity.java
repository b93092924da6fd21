/*
 * Lists the logged-in user's playlists and runs the actions on them. Each onResume calls
 * loadPlaylist, which reads the logged user from preferences, keeps their id, queries the
 * playlists they own sorted by lastSaved and wraps each one for a RealmWrapperAdapter that reports
 * clicks and popup choices back to this activity. Popup actions open dialogs or screens, and the
 * dialogs report back through the listener interfaces: added songs replace the playlist's contents
 * and order rows and are then synced to the server, and a confirmed delete runs on the server
 * first for positive ids, then locally. The toolbar add action creates a new local playlist owned
 * by the stored user id.
 */
package com.zalsarix.musicalbead.ui.mymusic;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.zalsarix.musicalbead.MBApplication;
import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.controller.api.ApiFactory;
import com.zalsarix.musicalbead.controller.api.ErrorResponse;
import com.zalsarix.musicalbead.controller.api.MBCallback;
import com.zalsarix.musicalbead.controller.util.CommonUtil;
import com.zalsarix.musicalbead.model.RealmWrapper;
import com.zalsarix.musicalbead.model.dao.Playlist;
import com.zalsarix.musicalbead.model.dao.Song;
import com.zalsarix.musicalbead.model.dao.SongOrder;
import com.zalsarix.musicalbead.model.dao.User;
import com.zalsarix.musicalbead.ui.BaseListActivity;
import com.zalsarix.musicalbead.ui.adapter.RealmWrapperAdapter;
import com.zalsarix.musicalbead.ui.adapter.WrapperClickListener;
import com.zalsarix.musicalbead.ui.adapter.WrapperPopupMenuClickListener;
import com.zalsarix.musicalbead.ui.library.playlists.AddPlaylistDialog;
import com.zalsarix.musicalbead.ui.library.playlists.DeletePlaylistDialog;
import com.zalsarix.musicalbead.ui.store.PlaylistDetailActivity;
import com.zalsarix.musicalbead.ui.util.Extras;
import com.zalsarix.musicalbead.ui.util.PlaylistUtil;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class MyPlaylistsActivity extends BaseListActivity implements AddPlaylistDialog.ClickListener, WrapperClickListener, WrapperPopupMenuClickListener,
        AddSongsToPlaylistDialog.ClickListener, DeletePlaylistDialog.ClickListener {

    public static final String DEFAULT_PLAYLIST_ICON = "file:///android_asset/playlist_placeholder.png";
    /**
     * Stays -1 until loadPlaylist finds a logged-in user; onOkClick passes this value as the new
     * playlist's owner.
     */
    private int loggedUserId = -1;
    /**
     * These tags find the dialogs in the fragment manager; onActivityResult uses ADD_DIALOG_TAG to
     * reach the add dialog.
     */
    public final static String ADD_DIALOG_TAG = "Dialog.AddPlaylist";
    public final static String ADD_SONGS_DIALOG_TAG = "Dialog.AddSongsToPlaylist";
    public final static String DELETE_DIALOG_TAG = "Dialog.DeletePlaylist";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloading on every resume shows changes made on the detail or sync screens once the user
        // comes back.
        loadPlaylist();
    }

    private void loadPlaylist(){
        User loggedUser = MBApplication.with().getPreferences().getLoggedUser();
        // With no logged user, the list keeps its previous adapter and loggedUserId keeps its old
        // value.
        if(loggedUser == null)
            return;
        loggedUserId = loggedUser.getId();
        RealmResults<Playlist> playlists = mRealm.where(Playlist.class).equalTo("owner", loggedUserId).findAllSorted("lastSaved");
        ArrayList<RealmWrapper> wrappers = new ArrayList<RealmWrapper>();
        for (Playlist p : playlists){
            wrappers.add(new RealmWrapper(p.getId(), p.getImage(), p.getName()));
        }
        // A new adapter is built on each load, with this activity passed both as item click
        // listener and as popup menu listener.
        mList.setAdapter(new RealmWrapperAdapter(this, wrappers, R.layout.item_my_playlist, this, this));
    }

    @Override
    public void onClick(RealmWrapper aRealmWrapper){
        Intent i = new Intent(this, PlaylistDetailActivity.class);
        i.putExtra(Extras.PLAYLIST_EXTRA, aRealmWrapper.getId());
        startActivity(i);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.library_playlists, menu);
        initSearch(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            case R.id.action_add:
                addPlaylist();
                break;
        }
        // The add action also falls through to the base class, whose return value is used.
        return super.onOptionsItemSelected(item);
    }

    public void addPlaylist(){
        if(!CommonUtil.checkInternetConnection(this))
            return;
        AddPlaylistDialog dialog = AddPlaylistDialog.newInstance(0, "");
        dialog.setListener(this);
        dialog.setHostActivity(this);
        dialog.show(getSupportFragmentManager(), ADD_DIALOG_TAG);
    }

    @Override
    public void onOkClick(String aName, Uri aIconUri, int playlistId) {
        // The icon falls back in steps: with no URI the asset placeholder is used; with a URI, the
        // path returned by writeImage is used, and when it returns null the URI's encoded path is
        // stored instead.
        String image = DEFAULT_PLAYLIST_ICON;
        if(aIconUri != null){
            String writePath = PlaylistUtil.writeImage(aIconUri, this);
            if(writePath == null){
                image = aIconUri.getEncodedPath();
            }else{
                image = writePath;
            }
        }
        PlaylistUtil.createPlaylist(aName, image, loggedUserId);
        // Reloads so that the new playlist appears in the list.
        loadPlaylist();
    }

    @Override
    public boolean willTrackScreenName()
    {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards each result to the add-playlist dialog, found by its tag, when it is in the
        // fragment manager.
        Fragment fragment  = getSupportFragmentManager().findFragmentByTag(ADD_DIALOG_TAG);
        if(fragment != null){
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onPopupClick(RealmWrapper aRealmWrapper, MenuItem menuItem) {
        switch (menuItem.getItemId()){
            case R.id.action_add:
                addToPlaylist(aRealmWrapper.getId());
                return true;
            case R.id.action_sync:
                syncToBead(aRealmWrapper.getId());
                return true;
            case R.id.action_delete:
                deletePlaylist(aRealmWrapper.getId());
                return true;
            case R.id.action_edit:
                editPlaylist(aRealmWrapper.getId());
                return true;
        }

        // Menu items not matched above are reported as not handled.
        return false;
    }

    private void deletePlaylist(int id){
        DeletePlaylistDialog dialog = new DeletePlaylistDialog();
        dialog.setPlaylistId(id);
        dialog.setListener(this);
        dialog.show(getSupportFragmentManager(), DELETE_DIALOG_TAG);
    }

    private void editPlaylist(int id){
        //TODO action edit
        alert(getString(R.string.not_avalilable), Toast.LENGTH_SHORT);
    }

    private void syncToBead(int id){
        Intent intent = new Intent(this, PlaylistSyncToBeadActivity.class);
        intent.putExtra(Extras.PLAYLIST_EXTRA, id);
        startActivity(intent);
    }

    private void addToPlaylist(int id){
        AddSongsToPlaylistDialog dialog = new AddSongsToPlaylistDialog();
        dialog.setPlaylistId(id);
        dialog.setListener(this);
        dialog.show(getSupportFragmentManager(), ADD_SONGS_DIALOG_TAG);
    }

    @Override
    public void onAddSongsToPlaylistDone(List<Song> songs, int playlistId) {
        showProgress();
        // A separate Realm instance is opened for this change and closed at the end; every write
        // below happens in one transaction.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Playlist playlist = realm.where(Playlist.class).equalTo("id", playlistId).findFirst();
        // The playlist's songs and its playlist-type order rows are removed first, so the dialog's
        // list fully replaces the old contents.
        playlist.getSongs().clear();
        // The old order rows go with the old songs, so each song keeps a single position.
        realm.where(SongOrder.class).equalTo("itemId", playlistId).equalTo("itemType", SongOrder.ITEM_TYPE_PLAYLIST).findAll()
                .deleteAllFromRealm();
        playlist.getSongs().addAll(songs);
        // The order value is the index in the dialog's list: for songs [a, b, c] the rows get
        // orders 0, 1 and 2.
        for(int i=0; i< songs.size() ; i++){
            Song song = songs.get(i);
            // Each song gets a link back to the playlist before copyToRealmOrUpdate inserts it or
            // updates the stored copy.
            song.getPlaylists().add(playlist);
            realm.copyToRealmOrUpdate(song);

            SongOrder songOrder = realm.createObject(SongOrder.class);
            songOrder.setItemId(playlistId);
            songOrder.setSongId(song.getId());
            songOrder.setItemType(SongOrder.ITEM_TYPE_PLAYLIST);
            songOrder.setOrder(i);
        }
        realm.copyToRealmOrUpdate(playlist);
        realm.commitTransaction();
        realm.close();

        // The progress shown at the start is hidden only when the server sync reports its end.
        PlaylistUtil.syncPlaylistToServer(playlistId, new PlaylistUtil.SyncListener() {
            @Override
            public void onSyncEnd() {
                hideProgress();
            }
        });
    }

    @Override
    public void onConfirmDelete(final int playlistId){
        // Only a positive id is deleted on the server; for example an id of 0 skips the network
        // and is removed locally at once.
        if(playlistId > 0) {
            showProgress();
            Call<Void> call = ApiFactory.getPlaylistService().delete(playlistId);
            call.enqueue(new MBCallback<Void>() {
                @Override
                public void onSuccess(Response<Void> response, Call<Void> call) {
                    hideProgress();
                    // The local copy is removed only after the server confirms; on an error or a
                    // failed call the playlist stays and a message is shown.
                    deletePlaylistInLocal(playlistId);
                }

                @Override
                public void onError(ErrorResponse errorResponse, Call<Void> call) {
                    hideProgress();
                    alert(errorResponse.toString(), Toast.LENGTH_LONG);
                }

                @Override
                public void onFail(Throwable t, Call<Void> call) {
                    hideProgress();
                    alert(t.getLocalizedMessage(), Toast.LENGTH_LONG);
                }
            });
        }else{
            deletePlaylistInLocal(playlistId);
        }
    }

    private void deletePlaylistInLocal(int playlistId){
        Realm realm = Realm.getDefaultInstance();
        Playlist playlist = realm.where(Playlist.class).equalTo("id", playlistId).findFirst();
        // Both queries run before the transaction; the order rows are deleted before the playlist
        // itself, and the list is reloaded after the Realm is closed.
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
}
