/*
 * Full-screen menu popup whose entries slide up with an overshoot and slide away before the popup
 * closes. init() must run first, because it sizes the window, inflates the layout and looks up
 * linearLayout and close, which showMoreWindow and both animations use. showMoreWindow plays the
 * staggered entry animation and shows the popup at the bottom of the parent. The close button and
 * the background run the exit animation and dismiss later. A tap on an entry goes to onClick,
 * which opens a screen or, for the fashion entry, checks cached server info and engine
 * registration. If either check fails, it fetches what is missing and shows a random hint toast.
 */
package com.zenraro.view.popup;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenraro.DamiTVAPP;
import com.zenraro.R;
import com.zenraro.fashion.FashionVideoSearchActivity;
import com.zenraro.http.Request;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.RandomServerInfoResult;
import com.zenraro.http.rs.VideoChatLoginInfoRequest;
import com.zenraro.model.RandomServerInfo;
import com.zenraro.ngn.NgnUtils;
import com.zenraro.ngn.SipConfig;
import com.zenraro.tools.ToastUtil;
import com.zenraro.ui.LiveInfoActivity;
import com.zenraro.ui.PlayCircleStartActivity;
import com.norrofen.NorroFenEngine;

import java.util.Random;

public class MenuPopWindow extends PopupWindow implements View.OnClickListener{
    Activity mContext;
    private Request mRequest;

    private int mWidth;

    private int mHeight;

    private int statusBarHeight;

    /**
     * Bitmap fields only released by destroy().
     */
    private Bitmap mBitmap = null;
    private Bitmap overlay = null;

    private Handler mHandler = new Handler();
    private SipConfig mSigConfig;

    /**
     * Local copy of the app-wide random server info, refreshed by register() and by a successful
     * getRandomServerInfo().
     */
    private RandomServerInfo serverinfo;
    /**
     * Hint messages, one shown at random by register() when server info or registration is
     * missing.
     */
    private String [] tags=new String[]{"网络开小差了，再左划一次~","对方不好看跑了，左划下一个吧！","换个姿势，左划屏幕","网络调戏了对方，左划下一个吧","360度后空翻，再左划一次","左划！不愿做单身狗的人们！"};

    public MenuPopWindow(Activity context) {
        this.mContext = context;
    }

    public void init() {
        mRequest = Request.getInstance(mContext);

        Rect frame = new Rect();
        mContext.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the visible frame is taken as the status bar height.
        statusBarHeight = frame.top;

        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        mWidth = dm.widthPixels;
        mHeight = dm.heightPixels;
        setWidth(mWidth);
        // The popup spans the full screen width and the height below the status bar, e.g. 1920
        // minus 72 gives 1848 pixels.
        setHeight(mHeight - statusBarHeight);
        RelativeLayout menuView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.home_more_menu_window, null);
        setContentView(menuView);
        linearLayout = (LinearLayout) menuView.findViewById(R.id.ll);
        close = (ImageView) menuView.findViewById(R.id.iv_close);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    closeAnimation(linearLayout);
                }
            }
        });
        setOutsideTouchable(true);
        setFocusable(true);
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the background outside the entries also closes with the animation.
                closeAnimation(linearLayout);
            }
        });
    }

    public void showMoreWindow(View parent, int height) {
        showAnimation(linearLayout);
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    private void showAnimation(ViewGroup layout) {
        // Only even-index children are animated and given the click listener; odd indices are
        // skipped.
        for (int i = 0; i < layout.getChildCount(); i++) {

            if (i % 2 != 0) {
                continue;
            }
            // 获取想要操作的view
            final View child = layout.getChildAt(i);
            // 添加点击事件
            child.setOnClickListener(this);
            // Hidden first so the child does not show in place before its delayed slide begins.
            child.setVisibility(View.INVISIBLE);
            // 关闭按钮旋转45度
            RotateAnimation rotateAnimation = new RotateAnimation(0, 45,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);

            rotateAnimation.setDuration(200);
            rotateAnimation.setFillAfter(true);
            // Sets a 45-degree rotation on the close button that holds after it ends; each loop
            // pass sets a new one.
            close.setAnimation(rotateAnimation);

            // 设置child要延时的时间
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    child.setVisibility(View.VISIBLE);
                    // 开启动画
                    ValueAnimator fadeAnim = ObjectAnimator.ofFloat(child,
                            "translationY", 600f, 0f);
                    fadeAnim.setDuration(300);
                    KickBackAnimator kickAnimator = new KickBackAnimator();
                    // 设置回弹动画的时长
                    kickAnimator.setDuration(150f);

                    fadeAnim.setEvaluator(kickAnimator);
                    fadeAnim.start();
                }
            }, i * 50);
        }
    }

    /**
     * Overshoot easing used as the value evaluator. calculate computes c*(x*x*((s+1)*x+s)+1)+b
     * with x = t/d - 1 and s = 1.70158. Since t is mDuration*fraction, t/d equals the fraction, so
     * any nonzero duration gives the same curve; setDuration must get a nonzero value, because the
     * default 0 makes t/d zero over zero. Worked values: fraction 0 gives x = -1 and returns the
     * start, fraction 1 gives x = 0 and returns the end. Fraction 0.5 gives a factor of about
     * 1.0877, so a 600-to-0 slide reaches about -53, past the rest point, before settling.
     */
    private class KickBackAnimator implements TypeEvaluator<Float> {
        private final float overshoot = 1.70158f;
        float mDuration = 0;

        public void setDuration(float duration) {
            mDuration = duration;
        }

        @Override
        public Float evaluate(float fraction, Float startValue, Float endValue) {
            float t = mDuration * fraction;
            float b = startValue;
            float c = endValue - startValue;
            float d = mDuration;
            return calculate(t, b, c, d);
        }

        public Float calculate(float t, float b, float c, float d) {
            float s = overshoot;
            return c * ((t = t / d - 1) * t * ((s + 1) * t + s) + 1) + b;
        }
    }



    private void closeAnimation(ViewGroup layout) {
        // Unlike showAnimation, every child is animated here, odd indices included.
        for (int i = 0; i < layout.getChildCount(); i++) {
            // 获取想要操作的view
            final View child = layout.getChildAt(i);
            // 添加点击事件
            child.setOnClickListener(this);

            // 设置child要延时的时间
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    child.setVisibility(View.VISIBLE);
                    // 开启动画
                    ValueAnimator fadeAnim = ObjectAnimator.ofFloat(child,
                            "translationY", 0, 600f);
                    fadeAnim.setDuration(300);
                    KickBackAnimator kickAnimator = new KickBackAnimator();
                    // 设置回弹动画的时长
                    kickAnimator.setDuration(150f);
                    fadeAnim.setEvaluator(kickAnimator);
                    fadeAnim.start();
                    fadeAnim.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            child.setVisibility(View.INVISIBLE);

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }
                    });
                }
            }, (layout.getChildCount() - i - 1) * 30);
            // One dismiss is posted per child, each 300 ms after this call.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    dismiss();
                }
            }, 300);
        }

    }

    private LinearLayout linearLayout;
    private ImageView close;

    private void register() {
        // Reads the app-wide cached server info on every tap, so a result stored by an earlier
        // fetch is picked up.
        serverinfo = DamiTVAPP.getInstance().randomServerInfo;

        boolean isRegister = NorroFenEngine.getInstance().isRegister();
        if (serverinfo != null && isRegister) {
            // Status "1" opens the search screen; any other status shows a toast with the begin
            // and end values from the server info.
            if ("1".equals(serverinfo.status)) {
                FashionVideoSearchActivity.activies(mContext);
            } else {
                ToastUtil.showToast(mContext, "每天" + serverinfo.begin_d + "-" + serverinfo.end_d + "精彩开启" + "\n\r寻找未知的TA", Toast.LENGTH_SHORT);
            }
        } else if (serverinfo == null) {
            // The fetch is asynchronous, so this tap only shows a hint and a later tap may find
            // the stored info.
            getRandomServerInfo();
            Random random=new Random();
            // nextInt returns 0 to tags.length - 1, so every message can be picked.
            int i = random.nextInt(tags.length);
            ToastUtil.showToast(mContext,tags[i],Toast.LENGTH_SHORT);

        } else if (!isRegister) {
            // Reached only when server info exists but the engine is not registered.
            getRomdonVideoConfig();
            Random random=new Random();
            int i = random.nextInt(tags.length);
            ToastUtil.showToast(mContext,tags[i],Toast.LENGTH_SHORT);

        }
    }

    private void getRomdonVideoConfig() {
        // Requests config for the logged-in user's uid; no result is handled here.
        mRequest.getFsConfig(DamiTVAPP.getInstance().getLoginUser().getUid());
    }
    public void getSipLoginInfo() {

        mRequest.getSipLoginInfo(new ResultCallback<VideoChatLoginInfoRequest>() {

            @Override
            public void onCallback(VideoChatLoginInfoRequest result) {
                // On success, keeps the returned config and passes it to NgnUtils.register; on
                // failure nothing changes.
                if (result.isSuccess()) {
                    mSigConfig = result.getResult_data();
                    NgnUtils.getInstance().register(mSigConfig, false);
                }
            }
        });

    }

    public void getRandomServerInfo() {
        mRequest.getRandomServerInfo(new ResultCallback<RandomServerInfoResult>() {
            @Override
            public void onCallback(RandomServerInfoResult result) {
                if (result.isSuccess()) {
                    // Stores the result both in this field and in the app singleton, where
                    // register() reads it.
                    serverinfo = result.getResult_data();
                    DamiTVAPP.getInstance().randomServerInfo = serverinfo;
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Fashion runs the checks in register(), live opens LiveInfoActivity and play circle
        // starts PlayCircleStartActivity.
        if (i == R.id.fl_fashion) {
            register();
        } else if(i == R.id.fl_live){
            LiveInfoActivity.active(mContext);
        } else if(i == R.id.fl_play_circle){
            Intent intent = new Intent(mContext, PlayCircleStartActivity.class);
            mContext.startActivity(intent);
        }
        // Any entry tap closes the popup at once, without the exit animation.
        dismiss();
    }

    /**
     * 释放图片
     */
    public void destroy() {
        // Each bitmap is recycled and cleared only when present, so repeated calls do nothing.
        if (overlay != null) {
            overlay.recycle();
            overlay = null;
            System.gc();
        }
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
            System.gc();
        }
    }


    /**
     * 鉴权检查
     */
    private boolean checkAuthorization() {
        return true;
    }


}
