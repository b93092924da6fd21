/*
 * Lists the beads owned by the logged-in user and opens one for playback. onCreate reads the NFC
 * records whose owner matches the user id and copies each record's uid, image and name into a
 * RealmWrapper for the adapter. onClick passes those three values to MixDetailActivity as extras.
 */
package com.zalsarix.musicalbead.ui.library.beads;

import android.content.Intent;
import android.os.Bundle;

import com.zalsarix.musicalbead.MBApplication;
import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.model.RealmWrapper;
import com.zalsarix.musicalbead.model.dao.NFC;
import com.zalsarix.musicalbead.ui.BaseListActivity;
import com.zalsarix.musicalbead.ui.adapter.RealmWrapperAdapter;
import com.zalsarix.musicalbead.ui.adapter.WrapperClickListener;
import com.zalsarix.musicalbead.ui.beads.MixDetailActivity;
import com.zalsarix.musicalbead.ui.util.Extras;

import io.realm.RealmResults;

import java.util.ArrayList;

public class BeadsActivity extends BaseListActivity implements WrapperClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ArrayList<RealmWrapper> wrappers = new ArrayList<>();
        // Requires a logged-in user in preferences; only that user's id is used to filter the
        // beads.
        int loggedUserId = MBApplication.with().getPreferences().getLoggedUser().getId();
        RealmResults<NFC> beads = mRealm.where(NFC.class)
                .equalTo("owner", loggedUserId)
                .findAll();
        for (NFC bead : beads) {
            wrappers.add(new RealmWrapper(bead.getUid(), bead.getImage(), bead.getName()));
        }
        mList.setAdapter(new RealmWrapperAdapter(wrappers, R.layout.item_list, this));
    }

    @Override
    public void onClick(RealmWrapper aRealmWrapper) {
        // FROM_NFC_TAG is left unset, so MixDetailActivity reads its default of false.
        Intent i = new Intent(this, MixDetailActivity.class);
        i.putExtra(Extras.NFC_EXTRA, aRealmWrapper.getUid());
        i.putExtra(Extras.TITLE_EXTRA, aRealmWrapper.getName());
        i.putExtra(Extras.NFC_IMAGE, aRealmWrapper.getImage());
        startActivity(i);
    }

    @Override
    public boolean willTrackScreenName() {
        return true;
    }
}
