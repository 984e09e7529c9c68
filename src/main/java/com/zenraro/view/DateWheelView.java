/*
 * The wheels hold indices rather than values: the year index counts from FIRST_YEAR, and the month
 * and day indices are one less than the value. setTime and the scroll listener both go through
 * updateDays. It rebuilds the day adapter for the chosen year and month and keeps the day index in
 * range, so year and month must be set before the day. setUserData reads the birthday from the
 * controller's user and passes it to setTime.
 */
package com.zenraro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.zenraro.Controller;
import com.zenraro.R;
import com.zenraro.model.User;
import com.zenraro.tools.StringUtils;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Year / month / day wheels for a birthday (years FIRST_YEAR to this year). The day wheel follows
 * the length of the chosen month. Each time a wheel settles the listener gets the date, the month
 * counted from 1.
 */
public class DateWheelView extends LinearLayout {

    private static final int FIRST_YEAR = 1950;

    private WheelView mYearWheel;
    private WheelView mMonthWheel;
    private WheelView mDayWheel;
    private WhellViewScrollListener mScrollListener;
    /**
     * Holds the current year at construction. It is the last entry of the year wheel and the upper
     * clamp in setTime.
     */
    private int mLastYear;

    public DateWheelView(Context context) {
        this(context, null);
    }

    public DateWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFFFFFFF);
        LayoutInflater.from(context).inflate(R.layout.wheel_date, this, true);
        mLastYear = Calendar.getInstance().get(Calendar.YEAR);
        mYearWheel = init(R.id.wheelview1, numbers(FIRST_YEAR, mLastYear));
        mMonthWheel = init(R.id.wheelview2, numbers(1, 12));
        mDayWheel = init(R.id.wheelview3, numbers(1, 31));
        // Runs after all three wheels exist, because setTime and updateDays read each of them.
        setTime(1990, 1, 1);
    }

    private WheelView init(int id, String[] items) {
        WheelView wheel = (WheelView) findViewById(id);
        wheel.setWheelForeground(R.drawable.wheel_val2);
        wheel.setDrawShadows(false);
        wheel.setCyclic(false);
        wheel.setVisibleItems(5);
        wheel.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), items));
        wheel.addScrollingListener(mWheelListener);
        return wheel;
    }

    /**
     * Builds an inclusive range as strings: numbers(1, 12) gives "1" to "12".
     */
    private static String[] numbers(int from, int to) {
        String[] items = new String[to - from + 1];
        for (int i = 0; i < items.length; i++) {
            items[i] = String.valueOf(from + i);
        }
        return items;
    }

    public void setScrollListener(WhellViewScrollListener scrollListener) {
        mScrollListener = scrollListener;
    }

    /** Shows the given date (month from 1); out-of-range parts are clamped. */
    public void setTime(int year, int month, int day) {
        year = Math.max(FIRST_YEAR, Math.min(mLastYear, year));
        month = Math.max(1, Math.min(12, month));
        mYearWheel.setCurrentItem(year - FIRST_YEAR);
        mMonthWheel.setCurrentItem(month - 1);
        updateDays();
        // The day is clamped after updateDays so it fits the month. Example: setTime(2001, 2, 31)
        // ends on index 27, the 28th.
        mDayWheel.setCurrentItem(Math.max(1, Math.min(daysOf(year, month), day)) - 1);
    }

    /** Shows the logged-in user's birthday (epoch seconds), or 1990-01-01 when it is unset. */
    public void setUserData() {
        User user = Controller.getInstance(getContext()).getUser();
        // With no user, or a value that is not positive, the default date below is used.
        long seconds = user == null ? 0 : StringUtils.toLong(user.getBirthday());
        if (seconds > 0) {
            Calendar c = Calendar.getInstance();
            // The stored value is in seconds, and Calendar expects milliseconds.
            c.setTimeInMillis(seconds * 1000);
            setTime(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        } else {
            setTime(1990, 1, 1);
        }
    }

    private static int daysOf(int year, int month) {
        Calendar c = Calendar.getInstance();
        // clear() removes the current time fields, so only the year and month set next decide the
        // length. Calendar months count from 0 here. getActualMaximum follows leap years, so
        // daysOf(2000, 2) is 29.
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private void updateDays() {
        int days = daysOf(FIRST_YEAR + mYearWheel.getCurrentItem(), mMonthWheel.getCurrentItem() + 1);
        int day = mDayWheel.getCurrentItem();
        // The new adapter has exactly as many entries as the month has days, so the wheel cannot
        // show 31 in April.
        mDayWheel.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), numbers(1, days)));
        // Keeps the selected day when it still exists, otherwise moves to the month's last day.
        // Example: index 30 (the 31st) becomes index 29 when the month changes to April.
        mDayWheel.setCurrentItem(Math.min(day, days - 1));
    }

    private final OnWheelScrollListener mWheelListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            // Only a year or month change can alter the month's length, so the day wheel settling
            // does not rebuild its own adapter.
            if (wheel != mDayWheel) {
                updateDays();
            }
            if (mScrollListener != null) {
                // Indices are turned back into values before they are reported.
                mScrollListener.onScrollResult(FIRST_YEAR + mYearWheel.getCurrentItem(),
                        mMonthWheel.getCurrentItem() + 1, mDayWheel.getCurrentItem() + 1);
            }
        }
    };

    public interface WhellViewScrollListener {
        void onScrollResult(int year, int month, int day);
    }
}
