package com.zenraro.autoviewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of page dots drawn centred in the view; the current page's dot is opaque white, the others
 * half transparent. Positions wrap modulo the length, so an endless pager can pass its raw page.
 */
public class IndicatorLayout extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mLength;
    private int mCurrent;

    public IndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLength(int length) {
        mLength = Math.max(length, 0);
        // The measured width follows the length.
        requestLayout();
        invalidate();
    }

    public void setCurrentItem(int position) {
        mCurrent = mLength > 0 ? ((position % mLength) + mLength) % mLength : 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        int w = (int) (mLength * 12 * d) + getPaddingLeft() + getPaddingRight();
        int h = (int) (12 * d) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // One dot is no indicator at all.
        if (mLength <= 1) {
            return;
        }
        float d = getResources().getDisplayMetrics().density;
        float step = 12 * d;
        float radius = 3 * d;
        float x = (getWidth() - step * mLength) / 2f + step / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < mLength; i++) {
            mPaint.setColor(i == mCurrent ? 0xFFFFFFFF : 0x80FFFFFF);
            canvas.drawCircle(x + i * step, y, radius, mPaint);
        }
    }
}
