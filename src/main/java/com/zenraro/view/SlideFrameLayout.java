package com.zenraro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * FrameLayout that reports a left swipe: once a touch has moved left by more than a quarter of the
 * width (and more sideways than up or down) the listener's onSlide runs, once per gesture. Taps
 * and vertical moves still go to the children.
 */
public class SlideFrameLayout extends FrameLayout {

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mSliding;
    private boolean mFired;
    private ISlideListener mListener;

    public SlideFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setListener(ISlideListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSliding = false;
                mFired = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = mDownX - ev.getX();
                mSliding = dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
                break;
        }
        return mSliding;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mFired = false;
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (!mFired && mDownX - ev.getX() > getWidth() / 4f
                        && mDownX - ev.getX() > Math.abs(ev.getY() - mDownY)) {
                    mFired = true;
                    if (mListener != null) {
                        mListener.onSlide();
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    public interface ISlideListener {
        void onSlide();
    }
}
