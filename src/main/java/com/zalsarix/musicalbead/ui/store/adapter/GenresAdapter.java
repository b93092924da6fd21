package com.zalsarix.musicalbead.ui.store.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalsarix.musicalbead.MBApplication;
import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.model.dao.Genre;
import com.zalsarix.musicalbead.ui.store.GenreDetailActivity;
import com.zalsarix.musicalbead.ui.util.Extras;

import java.util.ArrayList;

public class GenresAdapter extends RecyclerView.Adapter<GenresAdapter.ViewHolder> {
    private ArrayList<Genre> mList;
    private Context mContext;

    public GenresAdapter(ArrayList<Genre> aList, Context aContext) {
        mList = aList;
        mContext = aContext;
    }

    /**
     * Return the view type of the item at <code>position</code> for the purposes
     * of view recycling.
     * <p>
     * <p>The default implementation of this method returns <code>0</code>, making the assumption of
     * a single view type for the adapter. Unlike ListView adapters, types need not
     * be contiguous. Consider using id resources to uniquely identify item view types.
     *
     * @param position position to query
     * @return integer value identifying the type of the view needed to represent the item at
     * <code>position</code>. Type codes need not be contiguous.
     */
    @Override
    public int getItemViewType(int position) {
        // The first row is type 0, the last row type 1 and all others type 2; 4 genres give the
        // types 0, 2, 2, 1. A single genre is type 0, because the first check wins.
        return position == 0 ? 0 : (position == mList.size() - 1 ? 1 : 2);
    }

    @Override
    public GenresAdapter.ViewHolder onCreateViewHolder(ViewGroup aViewGroup, int viewType) {
        // create a new view
        int resId = R.layout.item_genre;
        // Types 0 and 1 get the first and last layouts; type 2 keeps the default item layout.
        if (viewType == 0){
            resId = R.layout.item_genre_first;
        }else if (viewType == 1){
            resId = R.layout.item_genre_last;
        }
        View v = LayoutInflater.from(aViewGroup.getContext()).inflate(resId, aViewGroup, false);
        return new ViewHolder(v, mContext);
    }

    @Override
    public void onBindViewHolder(GenresAdapter.ViewHolder aViewHolder, int aPosition) {
        aViewHolder.bindModel(mList.get(aPosition));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        @BindView(R.id.tvTitle) public TextView mTitleView;
        @BindView(R.id.image) public ImageView mIcon;
        @BindView(R.id.llBackground) public LinearLayout mBackground;
        /**
         * Replaced on every bind and read by onClick, so a click uses the row now shown, not the
         * one this recycled holder showed before.
         */
        private Genre mGenre;
        private Context mContext;

        void bindModel(Genre aGenre){
            mGenre = aGenre;
            mTitleView.setText(aGenre.getName());

            Glide.with(MBApplication.with())
                    .load(aGenre.getImage())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(mIcon);
        }

        public ViewHolder(final View aItem, Context aContext) {
            super(aItem);
            mContext = aContext;
            ButterKnife.bind(this, aItem);
            aItem.setOnClickListener(this);
        }

        @Override
        public void onClick(View aView) {
            // goto GenreDetailActivity
            Intent intent = new Intent(mContext, GenreDetailActivity.class);
            // Only the genre name is passed, under the "genre" key.
            intent.putExtra(Extras.GENRE_EXTRA, mGenre.getName());
            mContext.startActivity(intent);
        }
    }

    public void addMoreItems(ArrayList<Genre> moreItems) {
        // Null or empty batches are ignored and trigger no refresh.
        if (moreItems == null || moreItems.isEmpty())
            return;

        if (mList == null){
            // With no list yet, the given list itself is adopted, so later additions also change
            // the caller's list.
            mList = moreItems;
        }else {
            mList.addAll(moreItems);
        }

        // A full refresh rather than an insert notice, because the old last row changes from view
        // type 1 to 2 and needs the middle layout.
        notifyDataSetChanged();
    }
}
