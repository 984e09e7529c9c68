/*
 * Makes a view draggable with the finger, moving it by translation and clamping it so it stays
 * inside the display's pixel bounds. A GestureDetector turns raw touches into down, scroll and tap
 * callbacks, and a plain tap still fires the view's click.
 */
package com.zenraro.fashion;

import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class MoveViewTouchListener implements View.OnTouchListener {
	public int viewWidth;
	public int viewHeight;
	public int screenWidth;
	public int screenHeight;
	private GestureDetector mGestureDetector;
	private View mView;

	private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
		private float mMotionDownX;
		private float mMotionDownY;

		@Override
		public boolean onDown(MotionEvent e) {
			// Stores the finger's offset from the current translation, so a drag continues from
			// where the view sits instead of jumping. Returning true keeps the later events
			// coming.
			mMotionDownX = e.getRawX() - mView.getTranslationX();
			mMotionDownY = e.getRawY() - mView.getTranslationY();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			mView.performClick();
			return super.onSingleTapUp(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			float x = e2.getRawX() - mMotionDownX;
			float y = e2.getRawY() - mMotionDownY;
			// Clamping example: with screenWidth 1080 and viewWidth 200, x = 950 becomes 880 and x
			// = -30 becomes 0.
			if (x < 0) {
				x = 0;
			}
			if (x + viewWidth > screenWidth) {
				x = screenWidth - viewWidth;
			}
			if (y < 0) {
				y = 0;
			}
			if (y + viewHeight > screenHeight) {
				y = screenHeight - viewHeight;
			}
			mView.setTranslationX(x);
			mView.setTranslationY(y);
			return true;
		}
	};

	public MoveViewTouchListener(View view) {
		mGestureDetector = new GestureDetector(view.getContext(), mGestureListener);
		mView = view;
		DisplayMetrics dm = view.getContext().getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The size is read on every touch, so clamping follows the view's current measured size.
		viewWidth = v.getWidth();
		viewHeight = v.getHeight();
		return mGestureDetector.onTouchEvent(event);
	}


}
