/*
 * Lists the songs shared with the logged-in user that are not yet fully listened to, and can start
 * playing the first one. Three local-broadcast receivers are registered in onStart and removed in
 * onStop. Each one updates the download menu item and rebuilds the list through reloadSongs;
 * load-done and download-done events pass autoplay on, while a plain refresh passes it off.
 * onResume does the same work once, using a one-shot autoplay preference. Rows come from
 * getSharedSongs, and a chosen row goes to onClick, which hands the whole list to the host
 * activity's player.
 */
package com.zalsarix.musicalbead.ui.mymusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalsarix.musicalbead.Const;
import com.zalsarix.musicalbead.MBApplication;
import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.controller.bead.NFCMusicDownloadService;
import com.zalsarix.musicalbead.controller.util.MBLog;
import com.zalsarix.musicalbead.model.dao.Album;
import com.zalsarix.musicalbead.model.dao.SharedSong;
import com.zalsarix.musicalbead.model.dao.Song;
import com.zalsarix.musicalbead.model.dao.User;
import com.zalsarix.musicalbead.ui.BaseListFragment;
import com.zalsarix.musicalbead.ui.BasePanelActivity;
import com.zalsarix.musicalbead.ui.main.MainActivity;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class SharedWithMeSongsFragment extends BaseListFragment implements MySongsAdapter.ClickListener {
    public static final String ACTION_SHARED_SONGS_LOADING_DONE = "SharedWithMeSongsFragment.ACTION_SHARED_SONGS_LOADING_DONE";
    public static final String ACTION_SHARED_SONGS_REFRESH = "SharedWithMeSongsFragment.ACTION_SHARED_SONGS_REFRESH";

    /**
     * Shown instead of the list whenever getSharedSongs returns no songs.
     */
    @BindView(R.id.llEmptyView) LinearLayout mLlEmptyView;

    /**
     * Stays null until onCreateOptionsMenu runs, so checkShowingDownloadMenu does nothing before
     * the menu exists.
     */
    MenuItem mMenuDownloadItem;

    /**
     * A refresh rebuilds the list with autoplay off, so it never starts playback.
     */
    private BroadcastReceiver mOnSharedSongsRefresh = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(ACTION_SHARED_SONGS_REFRESH.equals(intent.getAction())){
                checkShowingDownloadMenu();
                reloadSongs(false);
            }
        }
    };

    /**
     * When loading finishes, the list is rebuilt with autoplay on: the first song starts if
     * nothing is playing and that song is downloaded.
     */
    private BroadcastReceiver mSharedSongsLoadingDone = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(ACTION_SHARED_SONGS_LOADING_DONE.equals(intent.getAction())) {
                checkShowingDownloadMenu();
                reloadSongs(true);
            }
        }
    };

    /**
     * Handles both download-finished actions, matched case-insensitively, so newly downloaded
     * songs can be shown and autoplayed.
     */
    private BroadcastReceiver mSongDownloadingReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(
                    (NFCMusicDownloadService.ACTION_DOWNLOAD_SONG_FILES_DONE.equalsIgnoreCase(action))
                    || (NFCMusicDownloadService.ACTION_DOWNLOAD_SONG_DONE.equalsIgnoreCase(action))
                    ) {
                MBLog.i(Const.TAG_RECEIVER, "ShareWithMeFragment: " + action);
                checkShowingDownloadMenu();
                reloadSongs(true);
            }
        }
    };

    public static SharedWithMeSongsFragment newInstance( ) {
        SharedWithMeSongsFragment fragment = new SharedWithMeSongsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and neither the download nor the
        // playlist item appears.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_shared_with_me_songs, container, false);
        ButterKnife.bind(this, v);
        mList.setLayoutManager(new LinearLayoutManager( getActivity() ) );
        // showLastDivider also draws a divider below the final row.
        mList.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).showLastDivider().build());
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Broadcasts are only handled between onStart and onStop; onResume reloads anyway, which
        // picks up changes made while the fragment was stopped.
        IntentFilter intentFilter = new IntentFilter(ACTION_SHARED_SONGS_LOADING_DONE);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mSharedSongsLoadingDone, intentFilter);

        intentFilter = new IntentFilter(ACTION_SHARED_SONGS_REFRESH);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mOnSharedSongsRefresh, intentFilter);

        // A single receiver is registered for both download actions.
        intentFilter = new IntentFilter(NFCMusicDownloadService.ACTION_DOWNLOAD_SONG_FILES_DONE);
        intentFilter.addAction(NFCMusicDownloadService.ACTION_DOWNLOAD_SONG_DONE);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mSongDownloadingReceiver, intentFilter);

    }

    @Override
    public void onResume() {
        super.onResume();

        checkShowingDownloadMenu();

        // The flag is consumed once: it is read, cleared, and then used. Example: true gives
        // reloadSongs(true) and stores false, so the next resume calls reloadSongs(false).
        boolean autoPlay = MBApplication.with().getPreferences().needToPlaySharedSongs();
        if (autoPlay) MBApplication.with().getPreferences().setAutoPlaySharedSongs(false);
        reloadSongs(autoPlay);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Must mirror the three registrations in onStart.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSharedSongsLoadingDone);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mOnSharedSongsRefresh);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSongDownloadingReceiver);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.shared_with_me_music, menu);
        mMenuDownloadItem = menu.findItem(R.id.action_view_download);
        // Applied here as well because the call in onResume can run before the menu item exists.
        checkShowingDownloadMenu();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case R.id.action_view_download:
                startActivity(new Intent(getActivity(), DownloadMusicActivity.class));
                return true;

            case R.id.action_my_playlist:
                startActivity(new Intent(getActivity(), MyPlaylistsActivity.class));
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * A new adapter replaces the old one on every call. Autoplay needs the flag set, the host not
     * playing, and at least one song, and then it plays index 0 through onClick. The host must be
     * a MainActivity, or the cast throws ClassCastException.
     */
    private void reloadSongs(boolean autoPlay) {

        List<Song> songs = getSharedSongs();

        MBLog.i("MB.Shared", "reloadSongs: " + autoPlay + ", songs = " + songs.size());

        if (songs.size() > 0) {
            mLlEmptyView.setVisibility(View.GONE);
        }
        else mLlEmptyView.setVisibility(View.VISIBLE);

        mList.setAdapter(new MySongsAdapter(getActivity(), songs, this));

        if (! ( (MainActivity)getActivity()).isMusicPlaying() && songs.size()>0){
            if (autoPlay) onClick(0, songs);
        }
    }

    /**
     * Returns an empty list when nobody is logged in. Otherwise it takes every SharedSong with
     * listenPercent below 100 (99 is kept, 100 is dropped) and looks up the Song with the same id.
     * Shares whose Song row is absent are skipped, so the result can be shorter than the share
     * count.
     */
    private List<Song> getSharedSongs() {

        User loggedUser = MBApplication.with().getPreferences().getLoggedUser();

        if(loggedUser == null)
            return new ArrayList<>();

        int userId = loggedUser.getId();

        // This Realm instance belongs to the method and is closed just before returning.
        Realm realm =  Realm.getDefaultInstance();
        RealmResults<SharedSong> songsInRealm = realm.where(SharedSong.class).lessThan("listenPercent", 100).findAll();

        List<Song> songs = new ArrayList<>();
        for (SharedSong song : songsInRealm) {
            Song songInRealm = realm.where(Song.class).equalTo("id", song.getSongId()).findFirst();
            if (songInRealm != null) {
                songs.add(songInRealm);
            }
        }

        realm.close();
        return songs;
    }

    private boolean isInMyAlbum(Song aSong, List<Album> myAlbums) {
        if(myAlbums == null || myAlbums.isEmpty()) return false;
        if(aSong.getAlbums() == null || aSong.getAlbums().isEmpty()) return false;

        for(Album album : aSong.getAlbums())
            for(Album myAlbum : myAlbums)
                if(album.getId() == myAlbum.getId())
                    return true;

        return false;
    }

    @Override
    public boolean willTrackScreenName(){
        return true;
    }

    @Override
    public void onClick(Song aSong) {    }

    /**
     * Marks the playlist as shared first, then reads the song again from the fragment's Realm to
     * get its current localPath. Songs without a local file are ignored. If the controller's
     * current song has the same id as the chosen one, the method returns so that song is not
     * restarted. Otherwise the whole list becomes the playlist starting at index, and the panel
     * expands. Example: index 2 of 3, already playing → nothing happens.
     */
    @Override
    public void onClick(int index, List<Song> songs) {
        ((BasePanelActivity)getActivity()).getPlaylistController().setSharedPlaylist(true);
        Realm realm = getRealm();
        Song songFromRealm = realm.where(Song.class).equalTo("id", songs.get(index).getId()).findFirst();

        // only songs that are already downloaded can be played
        if (!TextUtils.isEmpty(songFromRealm.getLocalPath())) {
            BasePanelActivity baseAct = (BasePanelActivity) getActivity();
            if (!baseAct.getPlaylistController().getCurrentPlaylist().isEmpty()) {
                Song currentSong = baseAct.getPlaylistController().getCurrentSong();
                if (currentSong.getId() == songs.get(index).getId()) {
                    return;
                }
            }

            baseAct.setPlaylist(songs, index);
            baseAct.expand();
            baseAct.setSharedPlaylist();}
    }

    @Override
    public boolean onPopupClick(Song aSong, MenuItem aItem){
        return false;
    }

    /**
     * The item is hidden only when all three download flags are true. Example: true, true, false
     * leaves it visible.
     */
    private void checkShowingDownloadMenu() {

        if(mMenuDownloadItem != null){
            boolean isLibraryDownloaded = MBApplication.with().getPreferences().isLibraryDownloaded();
            boolean isPlaylistDownloaded = MBApplication.with().getPreferences().isPlaylistDownloaded();
            boolean isSharedDownloaded = MBApplication.with().getPreferences().isSharedSongDownloaded();
             MBLog.i("Download", "Download:" + isLibraryDownloaded + ":" + isPlaylistDownloaded + ":" + isSharedDownloaded);

            if (isLibraryDownloaded && isPlaylistDownloaded && isSharedDownloaded) {
                mMenuDownloadItem.setVisible(false);
            } else {
                mMenuDownloadItem.setVisible(true);
            }
        }

    }

    private void startDownloadPage(){

        boolean isLibraryDownloaded = MBApplication.with().getPreferences().isLibraryDownloaded();
        boolean isPlaylistDownloaded = MBApplication.with().getPreferences().isPlaylistDownloaded();
        boolean isSharedDownloaded = MBApplication.with().getPreferences().isSharedSongDownloaded();

        if(!isLibraryDownloaded || !isPlaylistDownloaded || !isSharedDownloaded) {
            startActivity(DownloadMusicActivity.getStartIntent(getActivity()));
        }
    }
}
