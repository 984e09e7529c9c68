// Stand-in for the kankan wheel library (not served): a vertical wheel of text items. Dragging moves the
// current item; scroll listeners hear when a drag starts and when it settles.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends View {

    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int itemHeight;
    private WheelViewAdapter adapter;
    private int currentItem;
    private int visibleItems = 5;
    private boolean cyclic;
    private boolean drawShadows = true;
    private Drawable foreground;
    private float lastY;
    private float offset;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(18 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        itemHeight = (int) (40 * density);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        this.adapter = adapter;
        setCurrentItem(currentItem);
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setDrawShadows(boolean draw) {
        drawShadows = draw;
        invalidate();
    }

    public void setWheelForeground(int resId) {
        foreground = getContext().getResources().getDrawable(resId);
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Without cyclic mode, an out-of-range index is clamped (9 with 5 items gives 4), and with no
     * items it is kept as given; the kankan wheel instead ignores such a call and leaves the
     * current item as it was.
     */
    public void setCurrentItem(int index) {
        int count = count();
        if (count == 0) {
            currentItem = Math.max(0, index);
        } else if (cyclic) {
            currentItem = ((index % count) + count) % count;
        } else {
            currentItem = Math.max(0, Math.min(index, count - 1));
        }
        invalidate();
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                resolveSize(itemHeight * visibleItems, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic && count > 0) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            CharSequence text = adapter.getItemText(index);
            if (text != null) {
                float y = centerY + i * itemHeight - offset;
                paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
                canvas.drawText(text.toString(), x, y - (paint.ascent() + paint.descent()) / 2, paint);
            }
        }
        if (foreground != null) {
            foreground.setBounds(0, (int) (centerY - itemHeight / 2f), getWidth(), (int) (centerY + itemHeight / 2f));
            foreground.draw(canvas);
        }
        if (drawShadows) {
            int shade = itemHeight * (visibleItems / 2);
            GradientDrawable top = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{0xEEFFFFFF, 0x00FFFFFF});
            top.setBounds(0, 0, getWidth(), shade);
            top.draw(canvas);
            GradientDrawable bottom = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                    new int[]{0xEEFFFFFF, 0x00FFFFFF});
            bottom.setBounds(0, getHeight() - shade, getWidth(), getHeight());
            bottom.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || count() == 0) {
            return false;
        }
        switch (event.getAction()) {
            // Listeners hear onScrollingStarted on touch down, so even a tap without movement
            // gives a start and a finish; the kankan wheel reports a start only once the finger
            // moves.
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                for (OnWheelScrollListener l : new ArrayList<>(scrollingListeners)) {
                    l.onScrollingStarted(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += lastY - event.getY();
                lastY = event.getY();
                while (offset > itemHeight / 2f && (cyclic || currentItem < count() - 1)) {
                    setCurrentItem(currentItem + 1);
                    offset -= itemHeight;
                }
                while (offset < -itemHeight / 2f && (cyclic || currentItem > 0)) {
                    setCurrentItem(currentItem - 1);
                    offset += itemHeight;
                }
                offset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, offset));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The wheel snaps back at once on release, with no fling or settling animation as
                // in the kankan wheel.
                offset = 0;
                invalidate();
                for (OnWheelScrollListener l : new ArrayList<>(scrollingListeners)) {
                    l.onScrollingFinished(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
