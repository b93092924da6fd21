/*
 * Callback for a tap on a row, given the RealmWrapper that row shows.
 */
package com.zalsarix.musicalbead.ui.adapter;

import com.zalsarix.musicalbead.model.RealmWrapper;

public interface WrapperClickListener {

    void onClick(RealmWrapper aWrapper);
}
