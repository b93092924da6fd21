/*
 * Binds BasePanelActivity's toolbar, mini-panel and player views from a source view, and connects
 * click listeners on several views to the activity's handler methods. The constructor does all the
 * lookups and wiring. unbind clears every bound field and removes every listener it set. unbind
 * may run only once: the target reference acts as the bound/unbound flag.
 */
package com.zalsarix.musicalbead.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.zalsarix.musicalbead.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class BasePanelActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind clears it first and uses it to detect a second call.
   */
  private BasePanelActivity target;

  /**
   * These view references are kept only so unbind can detach the click listeners it set.
   */
  private View view2131231011;
  private View view2131230828;
  private View view2131230997;
  private View view2131230969;
  private View view2131231059;
  private View view2131231015;
  private View view2131230979;
  private View view2131230814;

  @UiThread
  public BasePanelActivity_ViewBinding(BasePanelActivity target) {
    // Looks up views under the window's decor view, so the activity's content must already be set
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BasePanelActivity_ViewBinding(final BasePanelActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the source view, and the quoted text names
    // the field in the error.
    target.mToolbarPlayer = Utils.findRequiredView(source, R.id.toolbarPlayer, "field 'mToolbarPlayer'");
    target.mTvBarTitle = Utils.findRequiredViewAsType(source, R.id.barTitle, "field 'mTvBarTitle'", TextView.class);
    // Here the same view is both stored in a field and given a listener; castView checks it is a
    // TextView before assigning.
    view = Utils.findRequiredView(source, R.id.buy, "field 'btnBuy' and method 'onBuyClicked'");
    target.btnBuy = Utils.castView(view, R.id.buy, "field 'btnBuy'", TextView.class);
    view2131230814 = view;
    // The debouncing listener suppresses a burst of rapid clicks, so onBuyClicked runs once per
    // burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View aView) {
        target.onBuyClicked();
      }
    });
    target.mTvBarSubtitle = Utils.findRequiredViewAsType(source, R.id.barSubtitle, "field 'mTvBarSubtitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.more, "field 'mIvMoreMenu' and method 'onMoreClick'");
    target.mIvMoreMenu = Utils.castView(view, R.id.more, "field 'mIvMoreMenu'", ImageView.class);
    view2131230969 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View aView) {
        target.onMoreClick();
      }
    });
    target.mSlidingUpPanelLayout = Utils.findRequiredViewAsType(source, R.id.sliding_layout, "field 'mSlidingUpPanelLayout'", SlidingUpPanelLayout.class);
    target.mPanel = Utils.findRequiredViewAsType(source, R.id.panel, "field 'mPanel'", RelativeLayout.class);
    // The panel play button calls the no-argument onClick handler, not a View listener.
    view = Utils.findRequiredView(source, R.id.panelPlay, "field 'mBtnPanelPlay' and method 'onClick'");
    target.mBtnPanelPlay = Utils.castView(view, R.id.panelPlay, "field 'mBtnPanelPlay'", ImageView.class);
    view2131230997 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View aView) {
        target.onClick();
      }
    });
    target.mIvPanelImage = Utils.findRequiredViewAsType(source, R.id.panelImage, "field 'mIvPanelImage'", ImageView.class);
    target.mTvPanelTitle = Utils.findRequiredViewAsType(source, R.id.panelTitle, "field 'mTvPanelTitle'", TextView.class);
    target.mTvPanelArtist = Utils.findRequiredViewAsType(source, R.id.panelArtist, "field 'mTvPanelArtist'", TextView.class);
    target.mPanelProgress = Utils.findRequiredViewAsType(source, R.id.panelProgress, "field 'mPanelProgress'", DonutProgress.class);
    target.mIvPanelSplash = Utils.findRequiredViewAsType(source, R.id.panelSplash, "field 'mIvPanelSplash'", ImageView.class);
    target.mSongTitleView = Utils.findRequiredViewAsType(source, R.id.songTitle, "field 'mSongTitleView'", TextView.class);
    target.mSongArtistView = Utils.findRequiredViewAsType(source, R.id.songArtist, "field 'mSongArtistView'", TextView.class);
    target.mTimePlayedView = Utils.findRequiredViewAsType(source, R.id.timePlayed, "field 'mTimePlayedView'", TextView.class);
    target.mTimeTotalView = Utils.findRequiredViewAsType(source, R.id.timeTotal, "field 'mTimeTotalView'", TextView.class);
    target.mPlayProgressBar = Utils.findRequiredViewAsType(source, R.id.playBar, "field 'mPlayProgressBar'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.play, "field 'mBtnPlayerPlay' and method 'onPlayClicked'");
    target.mBtnPlayerPlay = Utils.castView(view, R.id.play, "field 'mBtnPlayerPlay'", ImageView.class);
    view2131231011 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View aView) {
        target.onPlayClicked();
      }
    });
    target.mShareBuyGroup = Utils.findRequiredViewAsType(source, R.id.llShareBuyGroup, "field 'mShareBuyGroup'", LinearLayout.class);
    // Collapse, previous, next and share only get listeners; no activity field holds them.
    view = Utils.findRequiredView(source, R.id.collapse, "method 'onCollapseClick'");
    view2131230828 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View aView) {
        target.onCollapseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.previous, "method 'onPreviousClicked'");
    view2131231015 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View aView) {
        target.onPreviousClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.next, "method 'onNextClicked'");
    view2131230979 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View aView) {
        target.onNextClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.share, "method 'onShareClicked'");
    view2131231059 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View aView) {
        target.onShareClicked();
      }
    });
  }

  /**
   * Must be called at most once after construction; it leaves the activity's bound fields null.
   */
  @Override
  @CallSuper
  public void unbind() {
    BasePanelActivity target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbarPlayer = null;
    target.mTvBarTitle = null;
    target.btnBuy = null;
    target.mTvBarSubtitle = null;
    target.mIvMoreMenu = null;
    target.mSlidingUpPanelLayout = null;
    target.mPanel = null;
    target.mBtnPanelPlay = null;
    target.mIvPanelImage = null;
    target.mTvPanelTitle = null;
    target.mTvPanelArtist = null;
    target.mPanelProgress = null;
    target.mIvPanelSplash = null;
    target.mSongTitleView = null;
    target.mSongArtistView = null;
    target.mTimePlayedView = null;
    target.mTimeTotalView = null;
    target.mPlayProgressBar = null;
    target.mBtnPlayerPlay = null;
    target.mShareBuyGroup = null;

    // Removing each listener drops the anonymous listener's reference to the activity, and the
    // saved view is then released.
    view2131230814.setOnClickListener(null);
    view2131230814 = null;
    view2131230969.setOnClickListener(null);
    view2131230969 = null;
    view2131230997.setOnClickListener(null);
    view2131230997 = null;
    view2131231011.setOnClickListener(null);
    view2131231011 = null;
    view2131230828.setOnClickListener(null);
    view2131230828 = null;
    view2131231015.setOnClickListener(null);
    view2131231015 = null;
    view2131230979.setOnClickListener(null);
    view2131230979 = null;
    view2131231059.setOnClickListener(null);
    view2131231059 = null;
  }
}
