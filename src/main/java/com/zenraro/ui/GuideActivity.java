/*
 * Builds the intro pager from the guide_pages string array, one centred TextView per entry,
 * created and removed as the ViewPager asks. The start button appears only on the last page and is
 * the only way forward from the guide.
 */
package com.zenraro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenraro.R;
import com.zenraro.tools.AndroidUtils;
import com.zenraro.tools.GPreferencesUtils;

/**
 * Shown once per app version: a few swipeable intro pages. Finishing it stores the current
 * version code as "version_code" and goes back to the welcome screen.
 */
public class GuideActivity extends BaseActivity {

    private ViewPager mViewPager;
    private TextView mStartTv;
    private String[] mPages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // The page count follows this array, so adding an entry adds a page with no code change.
        mPages = getResources().getStringArray(R.array.guide_pages);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mStartTv = (TextView) findViewById(R.id.tv_start);
        mStartTv.setOnClickListener(this);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself, so the pager's key and the view
                // are the same object.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(GuideActivity.this);
                page.setGravity(Gravity.CENTER);
                page.setTextSize(22);
                page.setText(mPages[position]);
                // The page must be added to the container here; destroyItem later removes the same
                // view.
                container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showStart(position);
            }
        });
        // Needed because onPageSelected is not called for the first page shown; with one page the
        // button shows at once, with an empty array it stays hidden.
        showStart(0);
    }

    private void showStart(int position) {
        // INVISIBLE rather than GONE keeps the button's space in the layout on every page.
        mStartTv.setVisibility(position == mPages.length - 1 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v == mStartTv) {
            GPreferencesUtils.putInt(mContext, "version_code", AndroidUtils.getAppVersionCode(mContext));
            startActivity(new Intent(mContext, WelcomeActivity.class));
            finish();
        } else {
            super.onClick(v);
        }
    }
}
