/*
 * Popup menu for a song row whose Add, Remove and Share items are shown or hidden by where it is
 * opened. Visibility is set once, in the constructor, from three inputs: whether the context is
 * PlaylistDetailActivity, whether the menu comes from the panel, and whether the user owns the
 * song. The shorter constructors default to not from the panel and owned.
 */
package com.zalsarix.musicalbead.ui.mymusic;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.ui.store.PlaylistDetailActivity;

public class MySongPopupMenu extends PopupMenu {
    private Context mContext;
    private boolean mIsFromPanel;
    private boolean mIsOwnedThisSong;

    public MySongPopupMenu(Context context, View anchor) {
        super(context, anchor);
        mContext = context;
        mIsFromPanel = false;
        mIsOwnedThisSong = true;
        inflateMenu();
    }

    public MySongPopupMenu(Context aContext, View aAnchor, boolean aFromPanel) {
        super(aContext, aAnchor);
        mContext = aContext;
        mIsFromPanel = aFromPanel;
        mIsOwnedThisSong = true;
        inflateMenu();
    }

    public MySongPopupMenu(Context aContext, View aAnchor, boolean aFromPanel, boolean aIsOwnedThisSong) {
        super(aContext, aAnchor);
        mContext = aContext;
        mIsFromPanel = aFromPanel;
        mIsOwnedThisSong = aIsOwnedThisSong;
        inflateMenu();
    }

    private void inflateMenu() {

        inflate(R.menu.my_song_popup);

        Menu menu = this.getMenu();
        boolean isInPlaylistDetail = mContext instanceof PlaylistDetailActivity;
        // Items are taken by position, so my_song_popup must keep Add, Remove and Share in that
        // order.
        MenuItem itemAdd = menu.getItem(0);
        MenuItem itemRemove = menu.getItem(1);
        MenuItem itemShare = menu.getItem(2);

        itemAdd.setVisible(!isInPlaylistDetail);
        // Example: opened in PlaylistDetailActivity and not from the panel, Add is hidden, Remove
        // is shown and Share is hidden.
        itemRemove.setVisible(!mIsFromPanel && isInPlaylistDetail);
        itemShare.setVisible(mIsFromPanel && mIsOwnedThisSong);
    }
}
