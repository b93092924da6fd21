/*
 * Small replacement of the circle-progress library's DonutProgress (not served by the registries
 * here; see README, "Stand-ins"): a view that draws its progress as an arc.
 */
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring whose filled part shows progress out of max.
 */
public class DonutProgress extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private float mProgress;
    private int mMax = 100;

    public DonutProgress(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void setProgress(float aProgress) {
        mProgress = Math.max(0, Math.min(aProgress, mMax));
        invalidate();
    }

    public void setMax(int aMax) {
        if (aMax > 0) {
            mMax = aMax;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas aCanvas) {
        float stroke = Math.max(2, getWidth() / 12f);
        mPaint.setStrokeWidth(stroke);
        mBounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        mPaint.setColor(Color.LTGRAY);
        aCanvas.drawArc(mBounds, 0, 360, false, mPaint);
        mPaint.setColor(Color.parseColor("#FF7043"));
        aCanvas.drawArc(mBounds, -90, 360 * mProgress / mMax, false, mPaint);
    }
}
