/*
 * Shows search results as a flat list in which both section headers and result rows are
 * RealmWrapper items. Each position's view type is the wrapper's own type: -1 inflates a header
 * holding only a title, and any other value inflates a row with title, subtitle and a Glide-loaded
 * image. Binding chooses the bindModel to call by holder class, and only rows report clicks to the
 * WrapperClickListener.
 */
package com.zalsarix.musicalbead.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalsarix.musicalbead.MBApplication;
import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.model.RealmWrapper;

import java.util.ArrayList;

public class SearchWrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<RealmWrapper> mList;
    private WrapperClickListener mListener;


    public SearchWrapperAdapter(ArrayList<RealmWrapper> aList, WrapperClickListener aListener) {
        this.mList = aList;
        this.mListener = aListener;
    }


    @Override
    public int getItemViewType(int position) {
        // Returning the model's type directly gives each distinct type its own view pool, although
        // all non-header types share one layout.
        return mList.get(position).getType();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == -1) {
            return new HeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_header, parent, false));
        } else {
            return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_row, parent, false), mListener);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatching by holder class rather than by view type works because onCreateViewHolder
        // builds a HeaderHolder only for type -1.
        if (holder instanceof RowHolder) {
            ((RowHolder) holder).bindModel(mList.get(position));
        } else {
            ((HeaderHolder) holder).bindModel(mList.get(position));
        }
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }


    public static class HeaderHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tvTitle)
        TextView mTitleView;

        public HeaderHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void bindModel(RealmWrapper aRealmWrapper) {
            mTitleView.setText(aRealmWrapper.getName());
        }
    }


    public static class RowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.tvTitle)
        TextView mTitleView;
        @BindView(R.id.image)
        ImageView mIcon;
        @BindView(R.id.subtitle)
        TextView mTvSubtitle;

        private RealmWrapper mWrapper;
        private WrapperClickListener mListener;

        /**
         * The whole row is clickable and reports the wrapper bound last.
         */
        public RowHolder(View itemView, WrapperClickListener aListener) {
            super(itemView);
            this.mListener = aListener;
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        void bindModel(RealmWrapper aRealmWrapper) {
            mWrapper = aRealmWrapper;
            mTitleView.setText(aRealmWrapper.getName());
            mTvSubtitle.setText(aRealmWrapper.getSubtitle());
            // Loads with the application object from MBApplication.with() rather than the row's
            // context, and caches every form of the image on disk.
            Glide.with(MBApplication.with()).load(aRealmWrapper.getImage()).centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(mIcon);
        }

        @Override
        public void onClick(View aView) {
            mListener.onClick(mWrapper);
        }
    }
}
