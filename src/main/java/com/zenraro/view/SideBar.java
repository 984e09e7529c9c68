/*
 * The bar's height is split into 27 equal cells, one per letter. onDraw and onTouchEvent both map
 * between a cell and an index with that split. mChoose holds the index under the finger, or -1
 * when there is none, and is the only state shared by drawing and touch handling.
 */
package com.zenraro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Vertical A-Z (+ "#") index bar. Touching or sliding over it reports the letter under the finger
 * once per change and shows it in the hint TextView, which hides again when the finger lifts.
 */
public class SideBar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mChoose = -1;
    private OnTouchCallback mCallback;
    private TextView mTextView;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchCallback(OnTouchCallback callback) {
        mCallback = callback;
    }

    public void setTextView(TextView textView) {
        mTextView = textView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getHeight() / LETTERS.length;
        // Text is 80% of the smaller of the cell height and the bar width, so letters fit in
        // either direction.
        mPaint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? Color.parseColor("#3399ff") : Color.GRAY);
            mPaint.setFakeBoldText(i == mChoose);
            // The baseline sits at the bottom of cell i, raised by half the space the text leaves.
            // Example: with 20 px cells and 16 px text, letter 0's baseline is at 20 - 2 = 18.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * (i + 1) - (cell - mPaint.getTextSize()) / 2f, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Y over height gives the fraction down the bar. Example: y = 150 on a 270 px bar gives
        // index 15, "P". The clamp below makes a finger dragged above or below the bar report A or
        // #.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting to -1 means the next touch reports its letter even if it is the same
                // letter.
                mChoose = -1;
                if (mTextView != null) {
                    mTextView.setVisibility(View.GONE);
                }
                break;
            default:
                // Moves within one cell send nothing, so the callback fires once per letter.
                if (index != mChoose) {
                    mChoose = index;
                    if (mTextView != null) {
                        mTextView.setText(LETTERS[index]);
                        mTextView.setVisibility(View.VISIBLE);
                    }
                    if (mCallback != null) {
                        mCallback.onBarTouched(LETTERS[index]);
                    }
                }
                break;
        }
        invalidate();
        // Consuming every event, ACTION_DOWN included, keeps the later move and up events coming
        // to this view.
        return true;
    }

    public interface OnTouchCallback {
        void onBarTouched(String letters);
    }
}
