/*
 * Two linked wheels for picking a province and a city from a bundled string table. Each row is one
 * province, holding space-separated "id:name" pairs: the first pair is the province and the rest
 * are its cities. Rows are split once into mRows, and the province wheel's position picks the row
 * that fillCities puts on the city wheel. When a province move stops, the city resets to the first
 * entry. When either wheel stops, the listener gets the ids and names of both picks. setUserData
 * moves both wheels to given ids.
 */
package com.zenraro.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.zenraro.R;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Province and city wheels over the R.array.address_list table (one row per province:
 * "provinceId:name cityId:name ..."). Turning the province wheel refills the city wheel; whenever a
 * wheel settles the listener gets both ids and names.
 */
public class AddressWheelView extends LinearLayout {

    private WheelView mProvinceWheel;
    private WheelView mCityWheel;
    private WhellViewScrollListener mScrollListener;
    /** rows[i][0] is province i as "id:name", rows[i][1..] its cities. */
    private String[][] mRows = new String[0][];

    public AddressWheelView(Context context) {
        this(context, null);
    }

    public AddressWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFFFFFFF);
        LayoutInflater.from(context).inflate(R.layout.wheel_address, this, true);
        mProvinceWheel = init(R.id.wheelview1);
        mCityWheel = init(R.id.wheelview2);
        initData();
    }

    private WheelView init(int id) {
        WheelView wheel = (WheelView) findViewById(id);
        wheel.setWheelForeground(R.drawable.wheel_val2);
        wheel.setDrawShadows(false);
        wheel.setCyclic(false);
        wheel.setVisibleItems(5);
        // mWheelListener is declared further down, but as a field initializer it is already set
        // when the constructor calls init.
        wheel.addScrollingListener(mWheelListener);
        return wheel;
    }

    public void setScrollListener(WhellViewScrollListener scrollListener) {
        mScrollListener = scrollListener;
    }

    /** (Re)reads the table; the province shown stays selected when it still exists. */
    public void initData() {
        String[] table = getResources().getStringArray(R.array.address_list);
        mRows = new String[table.length][];
        String[] provinces = new String[table.length];
        for (int i = 0; i < table.length; i++) {
            // Each row is trimmed and split on single spaces; the name part of its first pair
            // becomes the province label.
            mRows[i] = table[i].trim().split(" ");
            provinces[i] = name(mRows[i][0]);
        }
        // Keeps the current province when it still fits, otherwise clamps to the last one: item 5
        // with 3 provinces gives 2, and an empty table gives 0.
        int province = Math.min(mProvinceWheel.getCurrentItem(), Math.max(0, provinces.length - 1));
        mProvinceWheel.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), provinces));
        mProvinceWheel.setCurrentItem(province);
        fillCities(mCityWheel.getCurrentItem());
    }

    /** Shows the given province and city; unknown ids leave the wheel where it is. */
    public void setUserData(String provinceId, String cityId) {
        for (int i = 0; i < mRows.length; i++) {
            if (TextUtils.equals(id(mRows[i][0]), provinceId)) {
                mProvinceWheel.setCurrentItem(i);
                // Defaults to the first city when cityId is not found; with duplicate ids the last
                // match wins, and j - 1 turns the row index into the wheel index.
                int city = 0;
                for (int j = 1; j < mRows[i].length; j++) {
                    if (TextUtils.equals(id(mRows[i][j]), cityId)) {
                        city = j - 1;
                    }
                }
                fillCities(city);
                return;
            }
        }
    }

    private void fillCities(int city) {
        // With no rows a lone ":" row is used, which yields one blank city.
        String[] row = mRows.length == 0 ? new String[]{":"} : mRows[mProvinceWheel.getCurrentItem()];
        // The list always has at least one entry: "11:A" gives [""], while "11:A 1101:B 1102:C"
        // gives ["B", "C"].
        String[] cities = new String[Math.max(1, row.length - 1)];
        cities[0] = "";
        for (int j = 1; j < row.length; j++) {
            cities[j - 1] = name(row[j]);
        }
        mCityWheel.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), cities));
        // The requested index is clamped into the new list, so an index left over from the
        // previous province never points past its end.
        mCityWheel.setCurrentItem(Math.max(0, Math.min(city, cities.length - 1)));
    }

    private static String id(String pair) {
        int i = pair.indexOf(':');
        // Without a colon the whole pair is the id; name() then also returns the whole pair, since
        // indexOf gives -1 and substring starts at 0.
        return i < 0 ? pair : pair.substring(0, i);
    }

    private static String name(String pair) {
        return pair.substring(pair.indexOf(':') + 1);
    }

    private final OnWheelScrollListener mWheelListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            if (mRows.length == 0) {
                return;
            }
            if (wheel == mProvinceWheel) {
                // A province change shows the new province's cities from the first one before the
                // pick is reported.
                fillCities(0);
            }
            String[] row = mRows[mProvinceWheel.getCurrentItem()];
            // The wheel index plus one is the pair index in the row, since pair 0 is the province;
            // a province without cities reports an empty city id and name through ":".
            int city = mCityWheel.getCurrentItem() + 1;
            String cityPair = city < row.length ? row[city] : ":";
            if (mScrollListener != null) {
                mScrollListener.onScrollResult(id(row[0]), name(row[0]), id(cityPair), name(cityPair));
            }
        }
    };

    public interface WhellViewScrollListener {
        void onScrollResult(String provinceId, String provinceName, String cityId, String cityName);
    }
}
