/*
 * Shows one playlist through BaseDetailActivity's hooks. initSongList finds the playlist by the id
 * in the intent and stamps its opened date. getSongList rebuilds the songs from SongOrder rows
 * sorted by order. Both a drag reorder and a confirmed removal rewrite those rows through
 * PlaylistUtil.writeOrder inside a Realm transaction, and then start a server sync for the
 * playlist.
 */
package com.zalsarix.musicalbead.ui.store;

import android.view.MenuItem;
import android.widget.Button;

import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.model.dao.Playlist;
import com.zalsarix.musicalbead.model.dao.Song;
import com.zalsarix.musicalbead.model.dao.SongOrder;
import com.zalsarix.musicalbead.ui.mymusic.DeleteSongFromPlaylistDialog;
import com.zalsarix.musicalbead.ui.util.Extras;
import com.zalsarix.musicalbead.ui.util.PlaylistUtil;

import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.Date;

/**
 * A playlist's songs in their order ("playlist" extra: its id, negative while it is only local).
 * Songs can be played, reordered by dragging and removed; changes are sent to the server.
 */
public class PlaylistDetailActivity extends BaseDetailActivity implements DeleteSongFromPlaylistDialog.ClickListener {

    /**
     * Null when no playlist has the intent's id; the title, name and splash getters then fall back
     * to empty values.
     */
    private Playlist mPlaylist;

    /**
     * Finds the playlist and records when it was opened, for the recent playlists.
     */
    @Override
    protected void initSongList() {
        // A missing extra reads as 0.
        mPlaylist = mRealm.where(Playlist.class).equalTo("id", getIntent().getIntExtra(Extras.PLAYLIST_EXTRA, 0)).findFirst();
        if (mPlaylist != null) {
            // The opened date gets its own transaction, because managed Realm objects can only be
            // changed inside one.
            mRealm.beginTransaction();
            mPlaylist.setOpenedDate(new Date());
            mRealm.commitTransaction();
        }
    }

    @Override
    protected RealmList<Song> getSongList() {
        RealmList<Song> songList = new RealmList<>();
        if (mPlaylist == null) {
            return songList;
        }
        // The order comes from this playlist's SongOrder rows, sorted ascending. For example, rows
        // (song 7, order 0) and (song 3, order 1) give songs [7, 3].
        RealmResults<SongOrder> orders = mRealm.where(SongOrder.class)
                .equalTo("itemId", mPlaylist.getId()).equalTo("itemType", SongOrder.ITEM_TYPE_PLAYLIST)
                .findAllSorted("order", Sort.ASCENDING);
        for (SongOrder order : orders) {
            Song song = mRealm.where(Song.class).equalTo("id", order.getSongId()).findFirst();
            // Rows whose song no longer exists are skipped, so the list can be shorter than the
            // rows.
            if (song != null) {
                songList.add(song);
            }
        }
        return songList;
    }

    @Override
    protected String getToolbarTitle() {
        return mPlaylist == null ? "" : mPlaylist.getName();
    }

    @Override
    protected String getPlaylistName() {
        // The same value as the title, which is empty when there is no playlist.
        return getToolbarTitle();
    }

    @Override
    protected String getSplash() {
        return mPlaylist == null ? null : mPlaylist.getImagePreferLocal();
    }

    @Override
    protected int getSplashPlaceHolder() {
        return R.drawable.playlist_placeholder;
    }

    @Override
    protected boolean isAllowDragDropToChangeOrder() {
        // Turns on drag reordering in the base; the new order comes back through
        // updatePlaylistSongsOrder.
        return true;
    }

    /**
     * Stores the new order as the playlist's song orders and sends it to the server.
     */
    @Override
    protected void updatePlaylistSongsOrder(RealmList<Song> aSongList) {
        mRealm.beginTransaction();
        // The order is written inside the transaction.
        PlaylistUtil.writeOrder(mRealm, mPlaylist, aSongList);
        mRealm.commitTransaction();
        // The server sync starts only after the local order has been committed.
        PlaylistUtil.syncPlaylistToServer(mPlaylist.getId(), null);
    }

    @Override
    public boolean onPopupClick(Song aSong, MenuItem aItem) {
        if (aItem.getItemId() == R.id.action_remove) {
            // A dialog confirms before anything is removed; its answer comes back through
            // onConfirmDelete.
            DeleteSongFromPlaylistDialog dialog = DeleteSongFromPlaylistDialog.newInstance(mPlaylist.getId(), aSong.getId());
            dialog.setListener(this);
            dialog.show(getSupportFragmentManager(), "deleteSongDialog");
            return true;
        }
        // Any other menu item is left to the base.
        return super.onPopupClick(aSong, aItem);
    }

    /**
     * Removes the song from the playlist and its order, then sends the playlist to the server.
     */
    @Override
    public void onConfirmDelete(int aPlaylistId, int aSongId) {
        // Rebuilt from the stored order, then only the first occurrence of the song is dropped.
        // For example, [4, 9, 2] without 9 gives [4, 2].
        RealmList<Song> songs = getSongList();
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).getId() == aSongId) {
                songs.remove(i);
                break;
            }
        }
        mRealm.beginTransaction();
        // The song also drops the playlist, in the same transaction as the new order.
        Song song = mRealm.where(Song.class).equalTo("id", aSongId).findFirst();
        if (song != null) {
            song.removePlaylist(aPlaylistId);
        }
        PlaylistUtil.writeOrder(mRealm, mPlaylist, songs);
        mRealm.commitTransaction();
        // Synced only after commit; bindData then reloads the screen from the rewritten order.
        PlaylistUtil.syncPlaylistToServer(aPlaylistId, null);
        bindData();
    }

    @Override
    public void onAddToLibrary(Song aSong, Button aAddPlayButton) {
    }

    @Override
    public boolean willTrackScreenName() {
        // Opts this screen in to the base's screen-name tracking.
        return true;
    }
}
