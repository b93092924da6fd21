/*
 * Shows one store album: it reads an album id from the launch intent, fetches the album over the
 * network and feeds its songs and names into the base detail screen through the overridden hooks.
 * initSongList is the entry point; reloadPage and a successful add-to-library call both run it
 * again, and each run clears the adapter before rebinding. Songs already in the user's library are
 * written to Realm before the data is bound. mAlbum stays null until a response arrives, so the
 * hooks and click handlers check it first.
 */
package com.zalsarix.musicalbead.ui.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zalsarix.musicalbead.MBApplication;
import com.zalsarix.musicalbead.BuildConfig;
import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.controller.api.ApiFactory;
import com.zalsarix.musicalbead.model.api.AlbumBody;
import com.zalsarix.musicalbead.model.dao.Album;
import com.zalsarix.musicalbead.model.dao.Artist;
import com.zalsarix.musicalbead.model.dao.Song;
import com.zalsarix.musicalbead.ui.store.adapter.StoreSongsAdapter;
import com.zalsarix.musicalbead.ui.util.Extras;
import com.zalsarix.musicalbead.ui.util.Util;

import io.realm.RealmList;

import retrofit2.Call;
import retrofit2.Response;

public class StoreAlbumDetailActivity extends BaseStoreDetailActivity implements StoreSongsAdapter.ClickListener {
    /**
     * Name returned by getScreenName; willTrackScreenName returning true enables its tracking.
     */
    private static final String GA_SCREEN_NAME = "StoreAlbumDetailActivity";

    @BindView(R.id.tvBigName)
    TextView mTvBigName;
    @BindView(R.id.tvSmallName)
    TextView mTvSmallName;
    @BindView(R.id.btnAdd)
    Button mBtAddToLibrary;

    /**
     * Album id from the launch intent, used both by the fetch and in the add-to-library body.
     */
    private int mAlbumId;
    private Album mAlbum;
    /**
     * Whether the base screen hides the song count; it is read from the intent again on each
     * initSongList run.
     */
    private boolean mShouldHideSongCount;

    @OnClick(R.id.btnShare)
    public void onShareAlbumClicked() {
        // Clicks before the fetch completes are ignored, since there is no name or id to share
        // yet.
        if (mAlbum != null) {
            shareAlbum(mAlbum.getName(), mAlbum.getId());
        }
    }

    @OnClick(R.id.btnAdd)
    public void onAddAlbumToLibraryClicked() {
        if (mAlbum != null) {
            addAlbumToLibrary();
        }
    }

    /**
     * This form sets no hide flag, and initSongList reads a missing flag as true, so the song
     * count is hidden.
     */
    public static Intent getStartIntent(Context aContext, int aAlbumId) {
        Intent intent = new Intent(aContext, StoreAlbumDetailActivity.class);
        intent.putExtra(Extras.ALBUM_EXTRA, aAlbumId);
        return intent;
    }

    /**
     * Passing false here is the only way to have the song count shown.
     */
    public static Intent getStartIntent(Context aContext, int aAlbumId, boolean aShouldHideSongCount) {
        Intent intent = new Intent(aContext, StoreAlbumDetailActivity.class);
        intent.putExtra(Extras.ALBUM_EXTRA, aAlbumId);
        intent.putExtra(Extras.SHOULD_HIDE_SONG_COUNT_EXTRA, aShouldHideSongCount);
        return intent;
    }

    @Override
    protected String getSplash() {
        // Before the album is loaded, an empty image path is returned.
        return mAlbum != null ? mAlbum.getImage() : "";
    }

    @Override
    protected String getSmallSplash() {
        // Empty when either the album or its artist is missing.
        return mAlbum != null && mAlbum.getArtist() != null ? mAlbum.getArtist().getImage() : "";
    }

    @Override
    protected void initSongList() {
        // Without extras, mAlbumId and the flag keep their previous values, which are 0 and false
        // on the first run.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mAlbumId = bundle.getInt(Extras.ALBUM_EXTRA);
            // Defaults to true: an intent from the two-argument getStartIntent carries no flag, so
            // the count is hidden.
            mShouldHideSongCount = bundle.getBoolean(Extras.SHOULD_HIDE_SONG_COUNT_EXTRA, true);
        }
        setShouldHideSongCount(mShouldHideSongCount);
        showProgress();
        Call<Album> album = ApiFactory.getAlbumService().get(mAlbumId);
        album.enqueue(new retrofit2.Callback<Album>() {
            @Override
            public void onResponse(Call<Album> call, Response<Album> response) {
                // Progress is hidden before the finishing check, so the indicator is cleared even
                // when the result is discarded.
                hideProgress();
                if (isFinishing()) {
                    return;
                }
                // Retrofit gives a null body for an unsuccessful HTTP status, which leads to the
                // empty layout rather than the error layout.
                mAlbum = response.body();
                if (mAlbum != null) {
                    // Clearing first keeps rows from an earlier run from being added twice when
                    // this runs again after a reload or an add.
                    if (mAdapter != null) {
                        mAdapter.clear();
                    }
                    hideEmptyLayout();
                    saveOwnedSongList();
                    bindData();
                    updateImage();
                    if (mAlbum.isInLibrary()) {
                        mBtAddToLibrary.setVisibility(View.INVISIBLE);
                    } else {
                        if (mAlbum.getPrice() > 0) {
                            mBtAddToLibrary.setVisibility(View.INVISIBLE);
                        } else {
                            mBtAddToLibrary.setVisibility(View.VISIBLE);
                        }
                    }
                    // Enforce hide button.
                    mBtAddToLibrary.setVisibility(View.INVISIBLE);
                } else {
                    showEmptyLayout();
                }
            }

            @Override
            public void onFailure(Call<Album> call, Throwable t) {
                // Network or conversion failures show the error layout, unlike a null body, which
                // shows the empty layout.
                showErrorLayout();
                hideProgress();
            }
        });
    }

    @Override
    protected RealmList<Song> getSongList() {
        if (mAlbum != null) {
            return mAlbum.getSongs();
        }
        // Null before the album is loaded.
        return null;
    }

    @Override
    protected String getToolbarTitle() {
        // Also fills the two header text views; before the album is loaded, both views and the
        // title are set to empty strings.
        String albumName = "";
        String artistName = "";
        String name = "";
        if (mAlbum != null) {
            albumName = mAlbum.getName();
            if (mAlbum.getArtist() != null) {
                artistName = mAlbum.getArtist().getName();
            }
            name = albumName;
        }
        mTvBigName.setText(albumName);
        mTvSmallName.setText(artistName);
        return name;
    }

    @Override
    protected boolean isShowShareSection() {
        return true;
    }

    @Override
    protected void initToolbar(Toolbar aToolbar) {
        super.initToolbar(aToolbar);
    }

    @Override
    public boolean willTrackScreenName() {
        return true;
    }

    @Override
    public String getScreenName() {
        return GA_SCREEN_NAME;
    }

    @Override
    public boolean onPopupClick(Song aSong, MenuItem aItem) {
        // Add and remove pass a delta of +1 or -1 with the song id to onPopupAddRemove; other
        // items return false, leaving them unhandled here.
        switch (aItem.getItemId()) {
            case R.id.action_add:
                onPopupAddRemove(aSong.getId(), 1);
                return true;
            case R.id.action_remove:
                onPopupAddRemove(aSong.getId(), -1);
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void reloadPage() {
        // Fetches again with the same intent extras.
        initSongList();
    }

    private void shareAlbum(String aSelectedName, int aSelectedId) {
        String shareWithHtml = getString(R.string.share_check_out);
        // The configured album prefix with the numeric id appended, e.g. id 42 gives the prefix
        // followed by "42".
        String shareWithLink = BuildConfig.ALBUM_SHARE_LINK + aSelectedId;

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The localized lead-in, then the album name in bold, a paragraph break and the link,
        // converted from HTML before sending.
        sendIntent.putExtra(Intent.EXTRA_TEXT, Util.fromHtml(shareWithHtml + " <b>" + aSelectedName + "</b><p></p>" + shareWithLink));
        sendIntent.setType("text/html");
        startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share_via)));
    }

    private void addAlbumToLibrary() {
        showProgress();
        // Only the album id is sent, wrapped in AlbumBody.
        Call<AlbumBody> album = ApiFactory.getAlbumService().addToLibrary(new AlbumBody(mAlbumId));
        album.enqueue(new retrofit2.Callback<AlbumBody>() {
            @Override
            public void onResponse(Call<AlbumBody> call, Response<AlbumBody> response) {
                // Any response, including an unsuccessful HTTP status, lands here; the button is
                // hidden and resetVariables runs before initSongList fetches the album again.
                hideProgress();
                mBtAddToLibrary.setVisibility(View.INVISIBLE);
                resetVariables();
                initSongList();
            }

            @Override
            public void onFailure(Call<AlbumBody> call, Throwable t) {
                showErrorLayout();
                hideProgress();
            }
        });
    }

    /** Stores the album's songs that are in the user's library, with their artists, in Realm. */
    private void saveOwnedSongList() {
        // Only songs flagged as in the library are written, and the logged-in user's id is stored
        // as their owner string.
        if (mAlbum != null && mAlbum.getSongs() != null) {
            String userId = String.valueOf(MBApplication.with().getPreferences().getLoggedUser().getId());
            for (Song song : mAlbum.getSongs()) {
                if (song.isInLibrary()) {
                    mRealm.beginTransaction();
                    // Reuses the stored song with the same id, or creates one with that primary
                    // key.
                    Song persisted = mRealm.where(Song.class).equalTo("id", song.getId()).findFirst();
                    if (persisted == null) {
                        persisted = mRealm.createObject(Song.class, song.getId());
                    }

                    song.setOwnerIds(userId);
                    if (song.getArtist() != null) {
                        // The artist is found or created the same way and linked to the stored
                        // song before the song's own fields are copied.
                        Artist persistedArtist = mRealm.where(Artist.class).equalTo("id", song.getArtist().getId()).findFirst();
                        if (persistedArtist == null) {
                            persistedArtist = mRealm.createObject(Artist.class, song.getArtist().getId());
                        }
                        persistedArtist.copy(song.getArtist());
                        persisted.setArtist(persistedArtist);
                    }

                    // Carries the stored song's without-album flag onto the fetched copy, so that
                    // copy keeps the stored value instead of overwriting it.
                    song.setSongWithoutAlbum(persisted.isSongWithoutAlbum());
                    persisted.copy(song);
                    mRealm.commitTransaction();
                }

            }
        }
    }
}
