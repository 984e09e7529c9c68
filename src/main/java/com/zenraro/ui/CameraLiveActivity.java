/*
 * Runs a live camera session inside a two-page pager, with LiveFragment at index 0 and an
 * EmptyFragment at index 1. The fragment sends camera actions through the CameraHandleCallBack
 * methods, and this activity forwards them to the inherited switchCamera, setBeauty and setTorch.
 * onRecordOrLiveTime starts a ticker that pushes the elapsed time to the fragment once per second,
 * and removeHandler stops it when the activity is destroyed.
 */
package com.zenraro.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.zenraro.R;
import com.zenraro.adapter.TabAdapter;
import com.zenraro.dialog.GeneralDialogFragment;
import com.zenraro.fragment.EmptyFragment;
import com.zenraro.fragment.LiveFragment;
import com.zenraro.tools.DateUtil;
import com.zenraro.view.MyViewPager;

import java.util.ArrayList;

public class CameraLiveActivity extends KuPlayCameraBaseActivity implements
        LiveFragment.CameraHandleCallBack {
    private static final String TAG = "KuPlayCameraLive";
    public MyViewPager mViewPager;
    /**
     * Key shared by active, which writes it, and onCreate, which reads it into mLiveUrl.
     */
    private static final String EXTRA_LIVE_URL = "live_url";
    private static final String EXTRA_LIVE_CAMERA = "live_camera";
    private String mLiveUrl;
    /**
     * Starts true and flips on each onRecordTime-independent camera rotation in onRotateCamera.
     */
    private boolean mIsFront = true;
    private LiveFragment mLiveFragment;
    private boolean mIsLiveWhenEnterBackground;

    /**
     * ext is stored under EXTRA_LIVE_URL.
     */
    public static void active(Context context, String ext) {
        Intent intent = new Intent(context, CameraLiveActivity.class);
        intent.putExtra(EXTRA_LIVE_URL, ext);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLiveUrl = getIntent().getStringExtra(EXTRA_LIVE_URL);

        mIsLiveWhenEnterBackground = true;
        mViewPager = (MyViewPager) findViewById(R.id.viewpager);
        mViewPager.setOffscreenPageLimit(0);
        ArrayList<Fragment> list = new ArrayList<Fragment>();

        // The fragment is kept in a field so the back key, the ticker and onDestroy can reach it.
        mLiveFragment = new LiveFragment();
        list.add(mLiveFragment);
        list.add(new EmptyFragment());
        mViewPager.setAdapter(new TabAdapter(getSupportFragmentManager(), list));
        // Opens on the EmptyFragment page; LiveFragment is the page at index 0.
        mViewPager.setCurrentItem(1);
        // Replaces the handler from the field initializer; both are bound to the main thread's
        // looper because onCreate runs there.
        stepTimeHandler = new Handler();

    }

    @Override
    protected int getMainLayout() {
        return R.layout.activity_camera_living;
    }

    @Override
    public void onRotateCamera() {
        // The flag flips after the switch, so mIsFront follows each rotation.
        switchCamera();
        mIsFront = !mIsFront;
    }

    @Override
    public void onfair(boolean isFair) {
        setBeauty(isFair);
    }

    @Override
    public void onCameraTorchOn(boolean isTurnOn) {
        setTorch(isTurnOn);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The fragment's dialog decides whether the live ends.
            mLiveFragment.showDialog();
            // Returning true consumes the key, so the activity is not finished here.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Clearing the reference makes onRecordTime, which checks for null, stop forwarding times.
        if (mLiveFragment != null) {
            mLiveFragment = null;
        }
        super.onDestroy();
        // Stops the ticker so it does not keep reposting after destroy.
        removeHandler();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Builds a dialog that cannot be dismissed with back; the user has to pick one of its two
     * buttons.
     */
    public void showDialog() {
        final GeneralDialogFragment create = new GeneralDialogFragment.Builder(mContext)
                .setContent("与系统连接断开，是否重连").setConfirmStr("取消")
                .setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The confirm listener ends the activity.
                        finish();
                    }
                }).setCancelStr("确定").setCancelListener(new View.OnClickListener() {
                    // The cancel listener does nothing, so the activity keeps running.
                    @Override
                    public void onClick(View v) {
                    }
                }).create();
        Dialog dialog1 = create.createDialog(mContext, null, false);
        // Consuming KEYCODE_BACK keeps the dialog open on back; other keys return false and get
        // default handling.
        dialog1.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });

        dialog1.show();
    }

    private boolean isReConnect = false;
    private boolean isStartLive = false;

    /**
     * Overwritten in onCreate before any ticker can use it.
     */
    private Handler stepTimeHandler = new Handler();

    /**
     * Removes only posts of mTicker; other posts on stepTimeHandler stay queued.
     */
    protected void removeHandler() {
        if (stepTimeHandler != null) {
            stepTimeHandler.removeCallbacks(mTicker);
        }
    }

    private long startTime;
    private String time;
    private Runnable mTicker;

    /**
     * startTime is captured once, and every tick measures elapsed time from it.
     */
    public void onRecordOrLiveTime() {
        startTime = System.currentTimeMillis();
        mTicker = new Runnable() {
            public void run() {
                CameraLiveActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // Elapsed time uses the wall clock, while scheduling below uses uptime.
                        time = DateUtil.showTimeCount(System.currentTimeMillis() - startTime);
                        CameraLiveActivity.this.onRecordTime(time);
                        long now = SystemClock.uptimeMillis();
                        // Rounds up to the next whole uptime second: with now at 12345, 12345 %
                        // 1000 is 345, so next is 12345 + 655 = 13000. The first repost can
                        // therefore come less than a second after the start.
                        long next = now + (1000 - now % 1000);
                        // Each tick reposts mTicker, which keeps the loop running until
                        // removeHandler removes it.
                        CameraLiveActivity.this.stepTimeHandler.postAtTime(mTicker, next);
                    }
                });

            }
        };
        // The first tick runs at once, so a duration shows without waiting a second.
        mTicker.run();
    }

    /**
     * 直播或录制时间回调
     */
    protected void onRecordTime(String time) {
        // Forwards only while the fragment reference is still held.
        if (mLiveFragment != null) {
            mLiveFragment.setDuration(time);
        }
    }
}
