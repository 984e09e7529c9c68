/*
 * Shows a list of User entries as an endlessly paging carousel that moves forward every two
 * seconds, where each page is an inflated person_video layout holding a cover image and a play
 * marker. setChild inflates one page per entry, fills its cover and marker, then hands the pages
 * to ImageAdapter, which reports an unbounded count and wraps positions by modulo onto them.
 * ImageHandler and onPageSelected together keep one delayed advance message queued, while
 * dragging, hiding or detaching cancel it. A tap reads the page's list index from its tag and
 * opens a screen chosen by that entry's ad type.
 */
package com.zenraro.autoviewpager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.bumptech.glide.util.Util;
import com.zenraro.Controller;
import com.zenraro.R;
import com.zenraro.model.User;
import com.zenraro.tools.ImageUtils;
import com.zenraro.tools.StringUtils;
import com.zenraro.ui.AnotherUserCenterActivity;
import com.zenraro.ui.ForumActivity;
import com.zenraro.ui.LiveClientActivity;
import com.zenraro.ui.MyUserCenterActivity;
import com.zenraro.ui.PlayVideoActivity;
import com.zenraro.view.RatioFrameLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 支持自动轮转图片的ViewPager,带滚动指示器
 */
public class PersonAutoViewPager extends RatioFrameLayout implements ViewPager.OnPageChangeListener {
    /**
     * Keeps only a weak reference to the carousel, so pending messages neither keep it alive nor
     * touch it once it has been collected.
     */
    private static class ImageHandler extends Handler {

        /**
         * 请求更新显示的View。
         */
        protected static final int MSG_UPDATE_IMAGE = 1;
        /**
         * 轮播间隔。
         */
        protected static final long MSG_DELAY = 2000;

        // 使用弱引用避免Handler泄露
        private WeakReference<PersonAutoViewPager> weakReference;

        protected ImageHandler(WeakReference<PersonAutoViewPager> wk) {
            weakReference = wk;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PersonAutoViewPager autoViewPager = weakReference.get();
            if (autoViewPager == null) {
                // 控件已经回收，无需再处理UI了
                return;
            }

            switch (msg.what){
                case MSG_UPDATE_IMAGE:
                    // Selecting currentItem + 1 leads to onPageSelected, which records the page
                    // and queues the next advance; from page 7 with four pages the pager moves to
                    // 8, shown by page 8 % 4 = 0.
                    autoViewPager.currentItem++;
                    autoViewPager.viewPager.setCurrentItem(autoViewPager.currentItem);
                    break;
                    default:
                        break;
            }
        }
    }

    /**
     * 轮播控件的监听事件
     */
    private interface OnItemClickListener {

        void onItemClick(View v, int position);

    }

    /** 图片自动轮转ViewPager **/
    private ViewPager viewPager;
    /** 滚动图片指示View  **/
    private IndicatorLayout indicator;
    /** 自动轮转当前图片  **/
    private ImageHandler handler = new ImageHandler(new WeakReference<PersonAutoViewPager>(this));
    private boolean isfirst = true;

    private ImageAdapter imageAdapter;
    /** 轮播页面的View集合 **/
    List<View> mViewList = new ArrayList<View>();
    /**
     * Minus one means setChild has never chosen a start page; once it is set, later content
     * updates keep the current position.
     */
    private int currentItem = -1;
    /** 记录上一次点的位置 **/
    private int lastItem;

    /**
     * Entry count after doubling; autoscroll only runs when it is above one.
     */
    private int size;
    /**
     * Copy of the caller's entries kept in the same order as mViewList, so a page's tag is a valid
     * index here.
     */
    private List<User> imgs = new ArrayList<User>();

    public PersonAutoViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PersonAutoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PersonAutoViewPager(Context context) {
        super(context);
        init();
    }

    /**
     * All three constructors call this, so the pager and indicator exist before setChild.
     */
    private void init() {
        View view = inflate(getContext(), R.layout.layout_auto_viewpager, this);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        indicator = (IndicatorLayout) view.findViewById(R.id.indicator_layout);

        isfirst = true;
    }

    /**
     * 设置轮播的内容
     * 
     * @param imgs
     *            轮播项
     */
    public void setChild(List<User> imgs) {
        // Null or empty input is ignored, leaving the shown pages and timer unchanged.
        if (imgs == null || imgs.size() == 0) {
            return;
        }

        this.imgs.clear();
        this.imgs.addAll(imgs);
        // Two entries become four (A, B, A, B), giving the wrapping adapter more than two distinct
        // pages for neighbouring positions; the indicator still counts the caller's two.
        if (imgs.size() == 2) {
            this.imgs.addAll(imgs);
        }

        size = this.imgs.size();

        mViewList.clear();
        for (User img : this.imgs) {
            // Each entry gets a fresh page with no parent; the adapter attaches it to the pager
            // later.
            View view = inflate(getContext(), R.layout.person_video, null);
            ImageView videoImg = (ImageView) view.findViewById(R.id.iv_video_img);
            ImageView video_click = (ImageView) view.findViewById(R.id.iv_video_click);

            // An entry without a cover URL shows the placeholder directly; with one, loading needs
            // the main thread and an Activity context that is not finishing, else the cover stays
            // blank.
            if (TextUtils.isEmpty(img.getAd_image_url())) {
                videoImg.setImageResource(R.drawable.ic_video_nor);
            } else if (Util.isOnMainThread() && !((Activity) getContext()).isFinishing()) {
                ImageUtils.displayImage(getContext(), img.getAd_image_url(), videoImg, R.drawable.ic_video_nor);
            }
            // The play marker appears only when the ad type string is exactly "3", the same type
            // that opens the video player on tap.
            video_click.setVisibility("3".equals(img.getAd_type()) ? View.VISIBLE : View.GONE);

            mViewList.add(view);
        }
        indicator.setLength(imgs.size());

        if (currentItem < 0) {
            // Start page comes from the parity of the entry count: four entries start at 0, three
            // at 1.
            currentItem = this.imgs.size() % 2;
        }
        
        imageAdapter = new ImageAdapter(mViewList);
        viewPager.setAdapter(imageAdapter);
        viewPager.setOnPageChangeListener(this);
        // Armed before the jump below as well as in onPageSelected, so the timer runs even if that
        // jump selects no new page.
        this.startAutoScroll();

        indicator.setCurrentItem(currentItem);
        viewPager.setCurrentItem(currentItem);
        lastItem = currentItem;
    }

    /**
     * Clears any pending advance, then queues one two seconds out when there is more than one
     * entry; calling it again restarts the delay.
     */
    public void startAutoScroll() {
        this.stopAutoScroll();
        if (size > 1) {
            handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);
        }
    }

    public void stopAutoScroll() {
        handler.removeMessages(ImageHandler.MSG_UPDATE_IMAGE);
    }

    /**
     * 图片适配器
     */
    private class ImageAdapter extends PagerAdapter implements OnClickListener {
        private List<View> viewlist;

        public ImageAdapter(List<View> viewlist) {
            this.viewlist = viewlist;
        }

        @Override
        public int getCount() {
            // Several pages give Integer.MAX_VALUE positions, a single page gives one, and a null
            // list gives none.
            int count = (viewlist != null) ? ((viewlist.size() > 1) ? Integer.MAX_VALUE : 1) : 0;
            return count;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Pages are not removed here; the parent check in instantiateItem detaches a reused page
         * before it is added again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Wraps the virtual position onto a page index: with four pages, position 10 gives 2.
            int i = position % viewlist.size();
            if (i < 0) {
                i = i + viewlist.size();
            }
            View view = viewlist.get(i);

            ViewParent vp = view.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(view);
            }
            view.setOnClickListener(this);
            // The list index is kept on the page so onClick can find its entry.
            view.setTag(Integer.valueOf(i));
            container.addView(view);
            return view;
        }

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            listener.onItemClick(v, position);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Resumes rotation only when visible; any other visibility stops it.
        if (visibility == VISIBLE) {
            startAutoScroll();
        } else {
            stopAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the pending advance so nothing scrolls after the view leaves the window.
        stopAutoScroll();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // A drag cancels the pending advance so it does not fight the user's swipe; settling to
        // idle waits a full two seconds again.
        switch (state) {
        case ViewPager.SCROLL_STATE_DRAGGING:
            //滑动方式
            stopAutoScroll();
            break;
        case ViewPager.SCROLL_STATE_IDLE:
            //停止状态
            startAutoScroll();
            break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Stores manual swipes too, so the next automatic step continues from the page the user
        // reached.
        currentItem = position;
        indicator.setCurrentItem(currentItem);
        startAutoScroll();
    }

    private OnItemClickListener listener = new OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            // The tag index is checked against the entry list; types outside 1 to 4 are ignored.
            if (imgs != null && imgs.size() > position) {
                User user = imgs.get(position);
                int ad_type = StringUtils.toInt(user.getAd_type());
                if (ad_type == 1) {
                    Intent intent = new Intent(getContext(), ForumActivity.class);
                    intent.putExtra("url", user.getAd_url());
                    intent.putExtra("title", user.getAd_name());
                    intent.putExtra("image_url", user.getAd_image_url());
                    getContext().startActivity(intent);
                } else if (ad_type == 2) {
                    // 跳转用户界面
                    String uid = user.getUid();
                    // Opens the own profile screen when the entry's uid is the signed-in user,
                    // otherwise the other-user screen with the entry.
                    boolean myself = Controller.getInstance(getContext()).isMySelf(uid);
                    if (myself) {
                        MyUserCenterActivity.actives(getContext());
                    } else {
                        AnotherUserCenterActivity.actives(getContext(), user);
                    }
                 } else if (ad_type == 3) {
                    // Video entries pass uid, video id and video URL along with a true flag
                    // instead of the whole entry.
                    PlayVideoActivity.actives(getContext(), user.getUid(), user.getVid(), user.getVideo_url(), true);
                } else if (ad_type == 4) {
                    LiveClientActivity.actives(getContext(), user);
                }
            }
        }
    };
}
