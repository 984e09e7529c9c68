/*
 * No animator drives the waves. dispatchDraw works out each wave's radius and alpha from the time
 * since start, then posts another frame. Drawing therefore repeats until stop or detaching clears
 * mStarted. The waves are drawn before super.dispatchDraw, which places them beneath the children.
 */
package com.zenraro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that, while started, draws "count" waves growing from its centre to its edge behind
 * the children, each taking "duration" ms and fading out as it grows, evenly staggered. With
 * useRing the waves are outlines, otherwise filled discs.
 */
public class RadarLayout extends FrameLayout {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mCount = 2;
    private int mDuration = 2000;
    private int mColor = Color.WHITE;
    private boolean mUseRing;
    private boolean mStarted;
    private long mStartTime;

    public RadarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setCount(int count) {
        // At least one wave; with the duration kept at 1 ms or more, the division and modulo in
        // dispatchDraw never see zero.
        mCount = Math.max(1, count);
    }

    public void setDuration(int duration) {
        mDuration = Math.max(1, duration);
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void setUseRing(boolean useRing) {
        mUseRing = useRing;
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void start() {
        // Calling start while already running keeps the existing timing.
        if (!mStarted) {
            mStarted = true;
            mStartTime = SystemClock.uptimeMillis();
            invalidate();
        }
    }

    public void stop() {
        mStarted = false;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mStarted) {
            float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
            long elapsed = SystemClock.uptimeMillis() - mStartTime;
            mPaint.setStyle(mUseRing ? Paint.Style.STROKE : Paint.Style.FILL);
            mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
            for (int i = 0; i < mCount; i++) {
                // Wave i starts i * duration / count ms late. Example: with count 2 and 2000 ms,
                // wave 1 appears after 1000 ms and then stays half a cycle behind wave 0.
                long t = elapsed - (long) i * mDuration / mCount;
                if (t < 0) {
                    continue;
                }
                // progress runs from 0 to 1 in each cycle, so the radius grows from 0 to maxRadius
                // while alpha falls from 255 to 0. Then the wave restarts at the centre.
                float progress = (t % mDuration) / (float) mDuration;
                // The colour is set before the alpha because setColor replaces the alpha as well.
                mPaint.setColor(mColor);
                mPaint.setAlpha((int) (255 * (1 - progress)));
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * progress, mPaint);
            }
            postInvalidateOnAnimation();
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the frame loop so a detached view stops redrawing; start must be called again after
        // reattaching.
        mStarted = false;
    }
}
