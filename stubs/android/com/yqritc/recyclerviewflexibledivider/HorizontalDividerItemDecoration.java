/*
 * Small working replacement of the flexible-divider library's HorizontalDividerItemDecoration
 * (not served by the registries here; see README, "Stand-ins"): it draws a one-pixel line under
 * each row, and under the last row only when asked to.
 */
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider line below the rows of a vertical list.
 */
public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int DIVIDER_COLOR = Color.parseColor("#DDDDDD");

    private final Paint mPaint = new Paint();
    private final boolean mShowLastDivider;

    private HorizontalDividerItemDecoration(Builder aBuilder) {
        mPaint.setColor(DIVIDER_COLOR);
        mShowLastDivider = aBuilder.mShowLastDivider;
    }

    private boolean hasDivider(View aChild, RecyclerView aParent) {
        int position = aParent.getChildAdapterPosition(aChild);
        int count = aParent.getAdapter() == null ? 0 : aParent.getAdapter().getItemCount();
        return position != RecyclerView.NO_POSITION && (mShowLastDivider || position < count - 1);
    }

    @Override
    public void getItemOffsets(Rect aOutRect, View aView, RecyclerView aParent, RecyclerView.State aState) {
        aOutRect.set(0, 0, 0, hasDivider(aView, aParent) ? 1 : 0);
    }

    @Override
    public void onDraw(Canvas aCanvas, RecyclerView aParent, RecyclerView.State aState) {
        for (int i = 0; i < aParent.getChildCount(); i++) {
            View child = aParent.getChildAt(i);
            if (hasDivider(child, aParent)) {
                int top = child.getBottom();
                aCanvas.drawRect(aParent.getPaddingLeft(), top,
                        aParent.getWidth() - aParent.getPaddingRight(), top + 1, mPaint);
            }
        }
    }

    /**
     * Builds a divider.
     */
    public static class Builder {
        private boolean mShowLastDivider;

        public Builder(Context aContext) {
        }

        public Builder showLastDivider() {
            mShowLastDivider = true;
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
