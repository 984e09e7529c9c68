/*
 * Shows a list of User entries as an endlessly paging image carousel with an indicator, moving
 * forward one page every two seconds and opening a screen chosen by the entry's ad type when a
 * page is tapped. setChild builds one ImageView per entry and wraps them in ImageAdapter, whose
 * page count is effectively unbounded and whose positions wrap by modulo onto those views.
 * ImageHandler moves currentItem forward on each delayed message, and onPageSelected records the
 * new page and re-arms the timer. startAutoScroll clears before it sends, so at most one advance
 * message is pending. Dragging, hiding or detaching cancel it, and idle or visible states re-arm
 * it.
 */
package com.zenraro.autoviewpager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
public class AutoViewPager extends RatioFrameLayout implements ViewPager.OnPageChangeListener {
    /**
     * Holds the pager only weakly, so a queued message does not keep a discarded view alive; a
     * message that arrives after the view is collected is dropped.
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
        private WeakReference<AutoViewPager> weakReference;

        protected ImageHandler(WeakReference<AutoViewPager> wk) {
            weakReference = wk;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AutoViewPager autoViewPager = weakReference.get();
            if (autoViewPager == null) {
                // 控件已经回收，无需再处理UI了
                return;
            }
            switch (msg.what){
                case MSG_UPDATE_IMAGE:
                    // Moving to currentItem + 1 makes the pager select a new page, and
                    // onPageSelected stores it and queues the next advance, which keeps the loop
                    // going; from page 4 with four views it moves to 5, shown by view 5 % 4 = 1.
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
    private ImageHandler handler = new ImageHandler(new WeakReference<AutoViewPager>(this));
    private boolean isfirst = true;

    private ImageAdapter imageAdapter;
    /** 轮播页面的View集合 **/
    List<ImageView> mViewList = new ArrayList<ImageView>();
    /**
     * Minus one means no content has been set yet; setChild only picks a start page while it is
     * negative, so later calls keep the current position.
     */
    private int currentItem = -1;
    /** 记录上一次点的位置 **/
    private int lastItem;

    /**
     * Entry count after the two-entry doubling; autoscroll only runs when it is above one.
     */
    private int size;
    /**
     * Private copy of the caller's entries, index-aligned with mViewList so a view's tag indexes
     * straight into it.
     */
    private List<User> imgs = new ArrayList<User>();

    public AutoViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AutoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoViewPager(Context context) {
        super(context);
        init();
    }

    /**
     * Every constructor calls this, so viewPager and indicator are set before setChild runs.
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
        // Null or empty input returns early and leaves the current pages and timer as they were.
        if (imgs == null || imgs.size() == 0) {
            return;
        }

        this.imgs.clear();
        this.imgs.addAll(imgs);
        // Exactly two entries are doubled to four (A, B, A, B), so the wrapping adapter has more
        // than two distinct views to place on neighbouring pages; the indicator below still gets
        // the caller's count of two.
        if (imgs.size() == 2) {
            this.imgs.addAll(imgs);
        }

        size = this.imgs.size();

        mViewList.clear();
        for (User img : this.imgs) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The cast requires the context to be an Activity; an image only loads on the main
            // thread while that activity is not finishing, otherwise the view stays blank.
            if (Util.isOnMainThread() && !((Activity) getContext()).isFinishing()) {
                ImageUtils.displayImage(getContext(), img.getAd_image_url(), imageView, R.drawable.ic_video_nor);
            }
            mViewList.add(imageView);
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
        // Armed here as well as in onPageSelected, so the timer runs even if the jump below
        // selects no new page.
        this.startAutoScroll();

        indicator.setCurrentItem(currentItem);
        viewPager.setCurrentItem(currentItem);
        lastItem = currentItem;
    }

    /**
     * Cancels any pending advance before queuing a new one two seconds out, so repeated calls
     * restart the wait instead of stacking messages.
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
        private List<ImageView> viewlist;

        public ImageAdapter(List<ImageView> viewlist) {
            this.viewlist = viewlist;
        }

        @Override
        public int getCount() {
            // More than one view reports Integer.MAX_VALUE pages for endless forward paging; a
            // single view gives one page and a null list none.
            int count = (viewlist != null) ? ((viewlist.size() > 1) ? Integer.MAX_VALUE : 1) : 0;
            return count;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Pages stay in the container here; instantiateItem detaches a reused view from its old
         * parent before adding it again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Maps the virtual position onto a view: with four views, position 9 gives 1.
            int i = position % viewlist.size();
            if (i < 0) {
                i = i + viewlist.size();
            }
            ImageView view = viewlist.get(i);

            ViewParent vp = view.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(view);
            }
            view.setOnClickListener(this);
            // The tag stores the list index, which onClick reads back to pick the entry.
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
        // Visible resumes the timer; any other visibility pauses it.
        if (visibility == VISIBLE) {
            startAutoScroll();
        } else {
            stopAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending message so no advance runs against a detached view.
        stopAutoScroll();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Touch dragging pauses the carousel; returning to idle restarts a full two-second wait.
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
        // Keeps currentItem in step with manual swipes, so the next automatic advance continues
        // from the page the user chose.
        currentItem = position;
        indicator.setCurrentItem(currentItem);
        startAutoScroll();
    }

    private OnItemClickListener listener = new OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            // The position is the tagged list index; entries whose type is not 1 to 4 do nothing
            // on tap.
            if (imgs != null && imgs.size() > position) {
                User user = imgs.get(position);
                int ad_type = StringUtils.toInt(user.getAd_type());
                if (ad_type == 1) {
                    // 跳转连接BBS界面
                    Intent intent = new Intent(getContext(), ForumActivity.class);
                    intent.putExtra("url", user.getAd_url());
                    intent.putExtra("title", user.getAd_name());
                    intent.putExtra("image_url", user.getAd_image_url());
                    getContext().startActivity(intent);
                } else if (ad_type == 2) {
                    // 跳转用户界面
                    String uid = user.getUid();
                    // An entry pointing at the signed-in user opens the own profile screen; any
                    // other uid opens the other-user screen with that entry.
                    boolean myself = Controller.getInstance(getContext()).isMySelf(uid);
                    if (myself) {
                        MyUserCenterActivity.actives(getContext());
                    } else {
                        AnotherUserCenterActivity.actives(getContext(), user);
                    }
                } else if (ad_type == 3) {
                    PlayVideoActivity.actives(getContext(), user);
                } else if (ad_type == 4) {
                    LiveClientActivity.actives(getContext(), user);
                }
            }
        }
    };
}
