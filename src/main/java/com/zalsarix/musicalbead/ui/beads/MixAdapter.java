/*
 * Lists CheckedItem rows in a RecyclerView and reports user actions back to a ClickListener. The
 * adapter works on the list passed to its constructor, so caller and adapter share one list, which
 * addAll replaces wholesale. Each ViewHolder keeps the item it was last bound to. Its checkbox
 * writes the checked flag into that item, a row tap sends the item and its bound position to
 * onClick, and popup menu choices go to onPopupClick.
 */
package com.zalsarix.musicalbead.ui.beads;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.zalsarix.musicalbead.Const;
import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.ui.mymusic.MySongPopupMenu;
import com.zalsarix.musicalbead.ui.store.adapter.CheckedItem;

import java.util.ArrayList;

public class MixAdapter extends RecyclerView.Adapter<MixAdapter.ViewHolder> {
    private ArrayList<CheckedItem> mList;
    private Context mContext;
    private ClickListener mListener;

    /**
     * Receives row taps with the row's position as of its last bind, and popup choices, whose
     * boolean result becomes the menu's handled flag.
     */
    public interface ClickListener {
        void onClick(CheckedItem aItem, int index);

        boolean onPopupClick(CheckedItem aSong, MenuItem aItem);
    }

    public MixAdapter(Context aContext, ArrayList<CheckedItem> aList, ClickListener aListener) {
        this.mContext = aContext;
        this.mList = aList;
        this.mListener = aListener;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_mix, parent, false);
        // The holder gets the adapter's context rather than the parent's, and its popup menu is
        // built with that context.
        return new ViewHolder(mContext, v, mListener);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bindModel(mList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Clears the shared list before copying in the new rows, then redraws all of them.
     */
    public void addAll(ArrayList<CheckedItem> aSongList) {
        mList.clear();
        mList.addAll(aSongList);
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
        @BindView(R.id.cbCheck) CheckBox check;
        @BindView(R.id.tvTitle) TextView title;
        @BindView(R.id.tvSubtitle) TextView subtitle;
        @BindView(R.id.tvType) TextView tvType;
        @BindView(R.id.ivMenu) ImageView menu;
        @BindView(R.id.pbDownloading) ProgressBar mPbDownloading;

        private Context mContext;
        private CheckedItem mCheckedItem;
        private final ClickListener mListener;
        private int mIndex;
        View mRoot;

        @OnCheckedChanged(R.id.cbCheck)
        void onChecked(boolean isChecked) {
            mCheckedItem.setChecked(isChecked);
        }

        public ViewHolder(Context aContext, View itemView, ClickListener aListener) {
            super(itemView);
            mContext = aContext;
            mListener = aListener;
            mRoot = itemView;
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);



        }

        @Override
        public void onClick(View v) {
            mListener.onClick(mCheckedItem, mIndex);
        }

        public void bindModel(CheckedItem aItem, int index) {
            // The item and index are stored before setChecked. The change listener fires on a
            // state change, so it then writes to this item rather than to the one the recycled
            // holder showed before.
            mCheckedItem = aItem;
            mIndex       = index;
            check.setChecked(aItem.isChecked());
            title.setText(aItem.getName());
            subtitle.setText(aItem.getSubtitle());
            tvType.setText(aItem.getType());

            // Replaced on every bind; the popup reports to this holder, which forwards the choice
            // for whichever item is bound at that moment.
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MySongPopupMenu popupMenu = new MySongPopupMenu(mContext, v);
                    popupMenu.setOnMenuItemClickListener(ViewHolder.this);
                    popupMenu.show();
                }
            });

            // Rows with a song but no local file are dimmed, show progress and have their menu
            // disabled; every other row is shown plain, whatever the holder showed before.
            if (aItem.getSong() != null && TextUtils.isEmpty(aItem.getSong().getLocalPath())) {
                mRoot.setAlpha(Const.ALPHA_NOT_DOWNLOADED);
                mPbDownloading.setVisibility(View.VISIBLE);
                menu.setEnabled(false);
            } else {
                mRoot.setAlpha(Const.ALPHA_DOWNLOADED);
                mPbDownloading.setVisibility(View.GONE);
                menu.setEnabled(true);
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            return mListener.onPopupClick(mCheckedItem, item);
        }
    }


}
