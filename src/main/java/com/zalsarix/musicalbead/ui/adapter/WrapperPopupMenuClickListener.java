/*
 * Callback for a popup menu choice on a row, given the row's wrapper and the chosen item.
 */
package com.zalsarix.musicalbead.ui.adapter;

import android.view.MenuItem;

import com.zalsarix.musicalbead.model.RealmWrapper;

public interface WrapperPopupMenuClickListener {

    boolean onPopupClick(RealmWrapper aWrapper, MenuItem aMenuItem);
}
