/*
 * Base screen for a store detail page that lists songs and plays them through the player panel
 * inherited from BasePanelActivity. Subclasses supply the songs, images, title, loading and
 * reloading through the abstract hooks. bindData wraps each song as a checked CheckedItem in
 * mList, hands that same list to the adapter, and switches between the song list and the empty
 * layout. The Play All button first loads every checked song as the playlist and on later taps
 * skips ahead, until onPlaylistCompleted resets it. Tapping a song or adding it to the library
 * updates the player panel, and a successful add writes the song to Realm before calling
 * reloadPage.
 */
package com.zalsarix.musicalbead.ui.store;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.zalsarix.musicalbead.MBApplication;
import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.controller.api.ApiFactory;
import com.zalsarix.musicalbead.controller.util.MBLog;
import com.zalsarix.musicalbead.model.api.SongBody;
import com.zalsarix.musicalbead.model.dao.Artist;
import com.zalsarix.musicalbead.model.dao.Song;
import com.zalsarix.musicalbead.ui.BasePanelActivity;
import com.zalsarix.musicalbead.ui.store.adapter.CheckedItem;
import com.zalsarix.musicalbead.ui.store.adapter.StoreSongsAdapter;
import com.zalsarix.musicalbead.ui.util.Extras;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseStoreDetailActivity extends BasePanelActivity implements StoreSongsAdapter.ClickListener {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.llNoData)
    LinearLayout mLlNoData;
    @BindView(R.id.songs)
    RecyclerView mRvSongs;
    @BindView(R.id.tvMessage)
    TextView mTvMessage;
    @BindView(R.id.ivSplash)
    ImageView mIvSplash;
    @BindView(R.id.ivSmallSplash)
    ImageView mIvSmallSplash;
    @BindView(R.id.llShareGroup)
    LinearLayout mLlShareGroup;
    @BindView(R.id.rlTopSongsGroup)
    RelativeLayout mRlTopSongsGroup;
    @BindView(R.id.btnPlayAll)
    Button mBtPlayAll;
    protected StoreSongsAdapter mAdapter;
    /**
     * Grows across bindData calls, because wrapSongs appends rather than replaces; only
     * resetVariables empties it. The adapter is built over this same list instance.
     */
    protected ArrayList<CheckedItem> mList;
    /**
     * True until the first Play All tap loads the playlist; onPlaylistCompleted and resetVariables
     * set it back so the next tap loads the checked songs again.
     */
    private boolean isFirstClickPlay = true;

    @OnClick(R.id.tvRefresh)
    public void onViewClicked() {
        // The retry link in the no-data layout re-runs the subclass's loading.
        initSongList();
    }

    @OnClick(R.id.btnPlayAll)
    public void onPlayAllClicked() {
        if (mList != null) {
            synchronized (mList) {
                // Three cases: the first tap loads the checked songs and relabels the button as
                // Next; a later tap moves to the next song if the service is bound and a next song
                // exists; otherwise the checked songs are loaded as a playlist again.
                if (isFirstClickPlay) {
                    setPlaylist();
                    isFirstClickPlay = false;
                    mBtPlayAll.setText(R.string.store_next);
                } else if (mService != null && mPlaylistController.hasNext()) {
                    mPlaylistController.nextSong();
                    // The controller's current song after nextSong is passed back to setPlaylist,
                    // and updateControls then refreshes the panel.
                    setPlaylist(mPlaylistController.getCurrentSong());
                    updateControls();
                } else {
                    setPlaylist();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        this.setShouldHideSongCount(true);
        initSongList();
        mRvSongs.setLayoutManager(new LinearLayoutManager(this));
        mRvSongs.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).build());
    }

    /*
       Update images
     */
    protected void updateImage() {
        MBLog.i("MB." + this.getClass().getSimpleName(), "updateImage");
        //Update background
        String url = getSplash();
        // Both images show the placeholder until they load, and DiskCacheStrategy.ALL keeps both
        // the source and the transformed image on disk.
        Glide.with(this).
                load(url)
                .asBitmap()
                .placeholder(R.drawable.start_placeholder)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(mIvSplash);
        //update small image
        String smallUrl = getSmallSplash();
        Glide.with(this)
                .load(smallUrl)
                .asBitmap()
                .placeholder(R.drawable.start_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new BitmapImageViewTarget(mIvSmallSplash) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // The small image is shown as a circle by wrapping the loaded bitmap in a
                        // circular RoundedBitmapDrawable instead of setting the bitmap directly.
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        mIvSmallSplash.setImageDrawable(circularBitmapDrawable);
                    }
                });
        if (isShowShareSection()) {
            mLlShareGroup.setVisibility(View.VISIBLE);
        } else {
            mLlShareGroup.setVisibility(View.GONE);
        }
    }

    protected abstract String getSplash();

    protected abstract String getSmallSplash();

    protected abstract boolean isShowShareSection();

    protected abstract void initSongList();

    protected abstract void reloadPage();

    @Override
    protected int getLayout() {
        return R.layout.activity_base_store_detail_wrap;
    }

    @Override
    protected void onPlaylistCompleted() {
        // Restores the Play All label and state so the next tap reloads the checked songs instead
        // of skipping ahead.
        isFirstClickPlay = true;
        mBtPlayAll.setText(R.string.store_play_all);
    }

    /**
     * On the first call this creates the adapter over mList; on later calls it calls addMoreSong
     * instead. Because wrapSongs appends, a second call with 3 songs after a first with 5 leaves 8
     * items. The empty layout shows whenever mList ends up empty.
     */
    protected void bindData() {
        initToolbar(mToolbar);
        wrapSongs(getSongList());
        if (mAdapter == null) {
            mAdapter = new StoreSongsAdapter(mList, this, true);
            mRvSongs.setAdapter(mAdapter);
        } else {
            mAdapter.addMoreSong();
        }
        if (mList != null && mList.size() > 0) hideEmptyLayout();
        else showEmptyLayout();
    }

    /**
     * Every wrapped song starts checked, so Play All includes it unless it is unchecked. A null
     * song list adds nothing, but mList is still created, so it is non-null afterwards.
     */
    private void wrapSongs(RealmList<Song> aSonglist) {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        if (aSonglist != null) {
            for (Song s : aSonglist) {
                CheckedItem item = new CheckedItem(s);
                item.setChecked(true);
                mList.add(item);
            }
        }
    }

    protected abstract RealmList<Song> getSongList();

    @Override
    protected void initToolbar(Toolbar aToolbar) {
        super.initToolbar(aToolbar);
        //Hide default toolbar title
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayShowTitleEnabled(false);

        updateToolbarTitle();
    }

    protected abstract String getToolbarTitle();

    protected void updateToolbarTitle() {
        // Both views are looked up inside the toolbar. The subtitle comes only from the launching
        // intent's extra and is hidden when that extra is absent.
        TextView toolbarTitle = ButterKnife.findById(mToolbar, R.id.tvTitle);
        TextView toolbarSubtitle = ButterKnife.findById(mToolbar, R.id.subtitle);
        toolbarTitle.setText(getToolbarTitle());

        if (getIntent().hasExtra(Extras.PLAYLIST_SUBTITLE_EXTRA)) {
            toolbarSubtitle.setText(getIntent().getStringExtra(Extras.PLAYLIST_SUBTITLE_EXTRA));
        } else {
            toolbarSubtitle.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(Song aSong) {
        MBLog.i("onClick", "song: " + aSong.getId() + ":" + aSong.getName() + ":" + aSong.getFile());
        MBLog.i("onClick", "song: " + aSong.getId() + ":" + aSong.getName() + ":" + aSong.getSampleUrl());
        Realm realm = getRealm();
        // The stored copy is read only for its library flag; when the tapped song is not in Realm,
        // the panel is set up as not in the library.
        Song song = realm.where(Song.class).equalTo("id", aSong.getId()).findFirst();
        // Tapping the song that is already current returns before setPlaylist or expand. The
        // emptiness check comes first so getCurrentSong is only read when the playlist has songs.
        if (!mPlaylistController.getCurrentPlaylist().isEmpty()) {
            Song currentSong = mPlaylistController.getCurrentSong();
            if (currentSong.getId() == aSong.getId()) {
                return;
            }
        }
        this.setPlaylist(aSong);
        expand();
        if (song != null) {
            this.setupPlayerPanelByStore(song.isInLibrary());
        } else {
            this.setupPlayerPanelByStore(false);
        }
    }

    @Override
    public void onAddToLibrary(final Song aSong, Button aAddPlayButton) {
        showProgress();
        Call<SongBody> song = ApiFactory.getSongService().addToLibrary(new SongBody(aSong.getId()));
        song.enqueue(new Callback<SongBody>() {
            @Override
            public void onResponse(Call<SongBody> call, Response<SongBody> response) {
                // The adapter, the song's flag and the local store are updated before
                // reloadPage(), so the reloaded page sees the new library state. A song that the
                // server refused is not in the library.
                hideProgress();
                if (!response.isSuccessful()) {
                    showErrorLayout();
                    return;
                }
                mAdapter.updateSongToLibrary(aSong.getId());
                aSong.setInLibrary(true);
                BaseStoreDetailActivity.this.saveSongToDatabase(aSong);
                BaseStoreDetailActivity.this.reloadPage();
            }

            @Override
            public void onFailure(Call<SongBody> call, Throwable t) {
                // A network failure shows the same error layout as a refused request, and the
                // progress indicator is hidden in both cases.
                showErrorLayout();
                hideProgress();
            }
        });
    }

    private void setPlaylist() {
        // Collects the checked songs in list order. If none are checked, setPlaylist is not called
        // and the current playlist stays as it is.
        RealmList<Song> list = new RealmList<>();
        if (mList != null && !mList.isEmpty()) {
            for (CheckedItem s : mList) {
                if (s.isChecked()) {
                    list.add(s.getSong());
                }
            }
            if (!(list.isEmpty())) {
                this.setPlaylist(list);
            }
        }
    }

    /**
     * Nulling mAdapter makes the next bindData create a new adapter, and clearing mList stops
     * wrapSongs from appending to the old items.
     */
    protected void resetVariables() {
        mAdapter = null;
        if (mList != null) {
            mList.clear();
        }
        isFirstClickPlay = true;
    }

    protected void showEmptyLayout() {
        mTvMessage.setText(R.string.no_data_message);
        mLlNoData.setVisibility(View.VISIBLE);
        mRlTopSongsGroup.setVisibility(View.GONE);
    }

    protected void hideEmptyLayout() {
        mLlNoData.setVisibility(View.GONE);
        mRlTopSongsGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Same as the empty layout except for the message text.
     */
    protected void showErrorLayout() {
        mTvMessage.setText(R.string.no_data_error);
        mLlNoData.setVisibility(View.VISIBLE);
        mRlTopSongsGroup.setVisibility(View.GONE);
    }

    protected void saveSongToDatabase(Song aSong) {
        MBLog.e("Save song", "===" + aSong.getFile());
        // The whole update happens in one transaction. It finds or creates the song by id, marks
        // it as in the library with the logged-in user's id as owner, finds or creates its artist
        // and copies the artist's fields in, then copies the song's fields.
        mRealm.beginTransaction();
        Song songInRealm = mRealm.where(Song.class).equalTo("id", aSong.getId()).findFirst();
        if (songInRealm == null) {
            songInRealm = mRealm.createObject(Song.class, aSong.getId());
        }
        String loggedOnUserId = String.valueOf(MBApplication.with().getPreferences().getLoggedUser().getId());
        songInRealm.setInLibrary(true);
        songInRealm.setOwnerIds(loggedOnUserId);
        if (aSong.getArtist() != null) {
            Artist artistInRealm = mRealm.where(Artist.class).equalTo("id", aSong.getArtist().getId()).findFirst();
            if (artistInRealm == null) {
                artistInRealm = mRealm.createObject(Artist.class, aSong.getArtist().getId());
            }
            artistInRealm.copy(aSong.getArtist());
            songInRealm.setArtist(artistInRealm);
        }
        // The stored songWithoutAlbum is set on aSong first, so copying aSong into the stored song
        // carries the stored value rather than the incoming one.
        aSong.setSongWithoutAlbum(songInRealm.isSongWithoutAlbum());
        songInRealm.copy(aSong);
        mRealm.commitTransaction();

        // After the commit, the panel is refreshed only when the saved song is the one currently
        // playing, using the controller's current song for the library flag.
        if (mPlaylistController.getCurrentSong() != null && aSong.getId() == mPlaylistController.getCurrentSong().getId()) {
            setupPlayerPanelByStore(mPlaylistController.getCurrentSong().isInLibrary());
        }
    }
}
