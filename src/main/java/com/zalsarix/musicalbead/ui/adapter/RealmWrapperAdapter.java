/*
 * Shows a list of RealmWrapper items in a RecyclerView, one row per wrapper, inflated from a
 * layout id chosen by the caller. Each ViewHolder fills whichever optional views its layout has
 * and loads the image with Glide. It then asks the Realm opened by the adapter whether a matching
 * Song lacks a local file, to dim the row. The adapter owns that Realm from construction until it
 * is detached from its list, and hands it to each holder it creates. Row clicks go to a
 * WrapperClickListener and popup menu choices to a WrapperPopupMenuClickListener, each together
 * with the row's wrapper.
 */
package com.zalsarix.musicalbead.ui.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalsarix.musicalbead.Const;
import com.zalsarix.musicalbead.MBApplication;
import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.controller.util.MBLog;
import com.zalsarix.musicalbead.model.RealmWrapper;
import com.zalsarix.musicalbead.model.dao.Song;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class RealmWrapperAdapter extends RecyclerView.Adapter<RealmWrapperAdapter.ViewHolder> {

    /**
     * Only position 0 gets its own view type, so its holder is not reused for other positions and
     * the first-item margin stays where it belongs.
     */
    private static final int FIRST_ITEM_TYPE = 0;
    private static final int OTHER_ITEMS_TYPE = 1;
    private List<RealmWrapper> mList;
    /**
     * Layout resource inflated for every row; it must contain tvTitle, while the other bound views
     * are optional.
     */
    private int mLayout;
    private WrapperClickListener mListener;
    private WrapperPopupMenuClickListener mPopupMenuListener;
    /**
     * Set only by the constructors that take a Context; holders use it to build their popup menu.
     */
    private Context mContext;
    /**
     * Left margin in pixels for the first row, applied only when mIsCard is true.
     */
    private int mPaddingFirst;
    private boolean mIsCard;
    /**
     * Opened in the main constructor and closed when the adapter is detached; every holder queries
     * through this same instance.
     */
    private Realm mRealm;


    /**
     * No first-row margin and no card mode; the context and the popup listener stay null.
     */
    public RealmWrapperAdapter(List<RealmWrapper> aList, int aLayout, WrapperClickListener aListener) {
        this(aList, aLayout, aListener, 0, false);
    }

    public RealmWrapperAdapter(Context aContext, List<RealmWrapper> aList, int aLayout, WrapperClickListener aListener) {
        this(aList, aLayout, aListener, 0, false);
        this.mContext = aContext;
    }

    /**
     * The only constructor that also stores a popup listener, which holders call when a menu item
     * is chosen.
     */
    public RealmWrapperAdapter(Context aContext, List<RealmWrapper> aList, int aLayout, WrapperClickListener aListener,
                               WrapperPopupMenuClickListener aPopupListener) {
        this(aList, aLayout, aListener, 0, false);
        this.mContext = aContext;
        this.mPopupMenuListener = aPopupListener;
    }

    /**
     * Every other constructor ends here. It opens the Realm that holders use while binding; a
     * Realm instance is confined to the thread that opened it.
     */
    public RealmWrapperAdapter(List<RealmWrapper> aList, int aLayout, WrapperClickListener aListener,
                               int paddingFirst, boolean aIsCard) {
        this.mList = aList;
        this.mLayout = aLayout;
        this.mListener = aListener;
        this.mPaddingFirst = paddingFirst;
        this.mIsCard = aIsCard;
        mRealm = Realm.getDefaultInstance();
    }

    /**
     * A list lets go of its adapter when it gets another one, and the Realm goes with it.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mRealm.close();
    }


    @Override
    public int getItemViewType(int position) {
        return position == 0 ? FIRST_ITEM_TYPE : OTHER_ITEMS_TYPE;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(mLayout, parent, false);
        // Example: with mIsCard true and mPaddingFirst 16, the row at position 0 gets a 16 px left
        // margin, while rows of the other type keep the layout's own margins.
        if (mIsCard && viewType == FIRST_ITEM_TYPE) {
            //Add left margin to first item
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) v.getLayoutParams();
            params.leftMargin = mPaddingFirst;
            v.setLayoutParams(params);
        }
        // Context and popup listener may be null here, depending on which constructor was used.
        return new ViewHolder(mContext, v, mListener, mPopupMenuListener,mRealm);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bindModel(mList.get(position));
    }


    @Override
    public int getItemCount() {
        // A null list passed to a constructor makes this throw until addMoreItems supplies a list.
        return mList.size();
    }

    /**
     * Appends a page of wrappers; null or empty input changes nothing and triggers no refresh.
     * When there is no list yet, the given ArrayList itself becomes the backing list, so later
     * additions write into the caller's object.
     */
    public void addMoreItems(ArrayList<RealmWrapper> moreItems) {
        if (moreItems == null || moreItems.isEmpty())
            return;

        if (mList == null)
            mList = moreItems;
        else
            mList.addAll(moreItems);

        // Redraws every row, not only the appended range.
        notifyDataSetChanged();
    }


    /**
     * Holds one row's views and the wrapper last bound to it; clicks on the row and on its popup
     * menu report that wrapper.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {


        /**
         * Required in every row layout. The Nullable fields below stay null when their id is
         * missing from the inflated layout.
         */
        @BindView(R.id.tvTitle)
        TextView mTitleView;
        @Nullable
        @BindView(R.id.image)
        ImageView mIcon;
        @Nullable
        @BindView(R.id.ivMenu)
        ImageView mIvMenu;
        @Nullable
        @BindView(R.id.subtitle)
        TextView mTvSubtitle;
        @Nullable
        @BindView(R.id.layoutItem)
        View mLayoutItem;
        @Nullable
        @BindView(R.id.llContent)
        View mLayoutContent;
        @Nullable
        @BindView(R.id.pbDownloading)
        ProgressBar mPbDownloading;

        /**
         * The whole row view, whose alpha is lowered for songs that are not stored locally yet.
         */
        View mRoot;

        private RealmWrapper mWrapper;
        private WrapperClickListener mListener;
        private WrapperPopupMenuClickListener mPopupListener;
        private Context mContext;
        private Realm mRealm;


        /**
         * Views are bound first so mLayoutContent is known. When the layout has llContent, only
         * that area reacts to clicks; otherwise the whole row does.
         */
        public ViewHolder(View itemView, WrapperClickListener aListener) {
            super(itemView);
            this.mListener = aListener;
            ButterKnife.bind(this, itemView);
            if (mLayoutContent != null)
                mLayoutContent.setOnClickListener(this);
            else
                itemView.setOnClickListener(this);
            mRoot = itemView;
        }

        /**
         * Used by the adapter. The two-argument path above sets up views and clicks before the
         * context, popup listener and Realm are stored.
         */
        public ViewHolder(Context aContext, View itemView, WrapperClickListener aListener,
                          WrapperPopupMenuClickListener popupMenuClickListener, Realm realm) {
            this(itemView, aListener);
            mContext = aContext;
            mPopupListener = popupMenuClickListener;
            this.mRealm = realm;
        }

        /**
         * Runs on every bind, including for recycled holders, so the subtitle, title line settings
         * and icon are set in both branches rather than left over from the previous wrapper.
         */
        void bindModel(RealmWrapper aRealmWrapper) {
            mWrapper = aRealmWrapper;
            mTitleView.setText(aRealmWrapper.getName());

            ViewGroup.LayoutParams layoutParams = mTitleView.getLayoutParams();
            // With a subtitle, the title is cut to one line and wraps its content. Without one,
            // the title may take two lines and fills the height, and the subtitle view is hidden.
            if (mTvSubtitle != null && aRealmWrapper.getSubtitle() != null) {
                mTvSubtitle.setText(aRealmWrapper.getSubtitle());
                mTvSubtitle.setVisibility(View.VISIBLE);

                mTitleView.setSingleLine(true);
                mTitleView.setMaxLines(1);
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                mTitleView.setLayoutParams(layoutParams);
            } else {
                mTitleView.setSingleLine(false);
                mTitleView.setMaxLines(2);
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                mTitleView.setLayoutParams(layoutParams);
                if (mTvSubtitle != null)
                    mTvSubtitle.setVisibility(View.GONE);
            }

            int placeHolder = R.drawable.start_placeholder;
            // Glide loads only non-empty image strings, showing the placeholder until the bitmap
            // arrives. An image equal to Const.BG_PLAYLIST, ignoring case, uses the playlist
            // placeholder instead of the start one.
            if (mIcon != null && aRealmWrapper.getImage() != null && !TextUtils.isEmpty(aRealmWrapper.getImage())) {
                String imageUrl = aRealmWrapper.getImage();
                if(imageUrl.equalsIgnoreCase(Const.BG_PLAYLIST))
                    placeHolder = R.drawable.playlist_placeholder;

                // Loads with the application object from MBApplication.with() rather than the
                // row's context, and caches both source and transformed bitmaps on disk.
                Glide.with(MBApplication.with()).load(imageUrl)
                        .asBitmap().placeholder(placeHolder)
                        .diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
                        .into(mIcon);
            } else if (mIcon != null) {
                // Without an image, wrappers of type 3 get the playlist placeholder and all others
                // the start placeholder.
                if (aRealmWrapper.getType() == 3) {
                    mIcon.setImageResource(R.drawable.playlist_placeholder);
                } else {
                    mIcon.setImageResource(R.drawable.start_placeholder);
                }
            }

            if (mLayoutItem != null) {
                // A wrapper whose uid equals the stored preference value, ignoring case, gets the
                // shadow background and loses any click listener on mLayoutItem. An empty
                // preference marks no row.
                String alreadyListenNfc = MBApplication.with().getPreferences().getAlreadyListenNfc();
                if (!TextUtils.isEmpty(alreadyListenNfc) && aRealmWrapper.getUid().equalsIgnoreCase(alreadyListenNfc)) {
                    mLayoutItem.setBackgroundResource(R.color.shadow);
                    mLayoutItem.setOnClickListener(null);
                }
            }



            if (mIvMenu != null) {
                // A new listener on each bind. It builds the popup from the holder's context at
                // tap time, and the popup reports item clicks to this holder's onMenuItemClick.
                mIvMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupMenu popup = new PopupMenu(mContext, v);
                        //inflating menu from xml resource
                        popup.inflate(R.menu.my_playlist_item);
                        //adding click listener
                        popup.setOnMenuItemClickListener(ViewHolder.this);
                        //displaying the popup
                        popup.show();
                    }
                });
            }

            try {
                // Finds the song whose id equals the wrapper id parsed as an integer. A
                // non-numeric id throws NumberFormatException, which the catch below only logs,
                // leaving the row's alpha and spinner as they were.
                Song song = mRealm.where(Song.class).equalTo("id", Integer.valueOf(aRealmWrapper.getId())).findFirst();

                // The name must also match, ignoring case. A wrapper whose id only coincides with
                // a song's id shows plain.
                // An empty local path means the song is not stored yet. The row shows at 60%
                // opacity with the spinner and no menu until it is; any other row shows plain.
                if(song != null && song.getName().equalsIgnoreCase(aRealmWrapper.getName())
                        && TextUtils.isEmpty(song.getLocalPath())) {
                    mRoot.setAlpha(Const.ALPHA_NOT_DOWNLOADED);
                    mPbDownloading.setVisibility(View.VISIBLE);
                    if(mIvMenu != null)
                        mIvMenu.setVisibility(View.GONE);
                } else {
                    mRoot.setAlpha(Const.ALPHA_DOWNLOADED);
                    if(mPbDownloading != null)
                        mPbDownloading.setVisibility(View.GONE);
                    if(mIvMenu != null)
                        mIvMenu.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                MBLog.e("Error", "RealmWrapperAdapter: " + e.getMessage());
            }

        }

        @Override
        public void onClick(View aView) {
            // Reports the wrapper bound most recently, so the holder must have been bound before
            // any click.
            mListener.onClick(mWrapper);
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // The listener's return value tells the popup whether the item click was handled.
            return mPopupListener.onPopupClick(mWrapper, item);
        }
    }
}
