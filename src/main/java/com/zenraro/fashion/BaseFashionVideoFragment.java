/*
 * Base fragment for video screens. It holds a full, non-reference-counted wake lock from onCreate
 * until onDestroy and registers itself with the NgnUtils singleton as the call listener in
 * onStart. isResume follows the fragment's onVisible and onInvisible callbacks rather than its own
 * resume state.
 */
package com.zenraro.fashion;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;

import com.zenraro.dialog.CallComeDialogFragment;
import com.zenraro.fragment.BaseFragment;
import com.zenraro.model.User;
import com.zenraro.ngn.IInCallListener;
import com.zenraro.ngn.NgnUtils;

public class BaseFashionVideoFragment extends BaseFragment implements IInCallListener {
    protected NgnUtils ngnUtils;
    protected boolean isResume;

    private PowerManager.WakeLock mWakeLock;
    protected CallComeDialogFragment dialogFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ngnUtils = NgnUtils.getInstance();

        acquireWakeLock();
    }

    @Override
    public void onStart() {
        super.onStart();
        ngnUtils.startCallListener(this);
    }

    //懒加载
    @Override
    protected void lazyload() {

    }

    private User user;

    /**
     * Any lock this fragment already holds is released first, so repeated calls leave exactly one
     * lock. Because the lock is not reference counted, a single release frees it no matter how
     * often acquire was called. FULL_WAKE_LOCK keeps the screen on at full brightness.
     */
    protected void acquireWakeLock() {
        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            mWakeLock = null;
        }

        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, this.getClass().getName());
        mWakeLock.setReferenceCounted(false);
        mWakeLock.acquire();
    }

    /**
     * The field is set to null after release, so a second call does nothing.
     */
    protected void releaseWakeLock() {
        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            mWakeLock = null;
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Set from visibility callbacks, which can change without the fragment itself being paused
        // or resumed.
        isResume = true;
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        isResume = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseWakeLock();
    }
}
