/*
 * Builds the content view in code: a full-size SurfaceView for the camera preview at the bottom of
 * a FrameLayout, with the subclass layout from getMainLayout() inflated over it. The
 * CameraListener made in onCreate is shared by the lifecycle and surface methods. Capture starts
 * in onResume and stops in onPause, the surface callbacks attach and detach the preview holder,
 * and onDestroy releases the camera. Subclasses drive the same object through switchCamera,
 * setTorch and setBeauty.
 */
package com.zenraro.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.kuplay.kuplaycamera.gpuimage.CameraListener;
import com.kuplay.kuplaycamera.gpuimage.GPUImageFilter;
import com.zenraro.R;
import com.zenraro.tools.LogUtils;
import com.zenraro.tools.ToastUtil;

import java.io.IOException;

/**
 * Base of the broadcaster screen: a full-screen preview of the kuplay camera (front camera first)
 * with the subclass layout (getMainLayout) on top. The camera runs while the screen is in front;
 * subclasses switch it, light its torch and turn the beauty filter on and off.
 */
public abstract class KuPlayCameraBaseActivity extends BaseActivity implements SurfaceHolder.Callback {

    /**
     * Created in onCreate and released in onDestroy, so subclasses may only use it between those
     * two calls.
     */
    protected CameraListener mCamera;

    protected abstract int getMainLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCamera = new CameraListener(null);
        FrameLayout root = new FrameLayout(this);
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        root.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Inflated with attachToRoot true, so the layout is added after the preview and drawn
        // above it.
        LayoutInflater.from(this).inflate(getMainLayout(), root, true);
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A failed start is only logged and shown in a toast; the screen stays open without a
        // preview.
        try {
            mCamera.startCapture();
        } catch (IOException e) {
            LogUtils.e(TAG, "camera preview failed: " + e);
            ToastUtil.showToast(mContext, R.string.str_camera_disabled_tip, Toast.LENGTH_LONG);
        }
    }

    @Override
    protected void onPause() {
        // Stopped before super.onPause so the camera is let go as this screen leaves the front.
        mCamera.stopCapture();
        super.onPause();
    }

    /** Changes between the front and the back camera. */
    protected void switchCamera() {
        try {
            mCamera.switchCamera();
        } catch (IOException e) {
            LogUtils.e(TAG, "camera switch failed: " + e);
        }
    }

    protected void setTorch(boolean on) {
        mCamera.setTorch(on);
    }

    protected void setBeauty(boolean on) {
        // Passing null turns the filter off; turning it on builds a new GPUImageFilter on each
        // call.
        mCamera.setFilter(on ? new GPUImageFilter() : null);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The holder is valid only from here until surfaceDestroyed. refresh() then restarts the
        // preview onto it, and a failure there is only logged.
        mCamera.setPreviewDisplay(holder);
        try {
            mCamera.refresh();
        } catch (IOException e) {
            LogUtils.e(TAG, "camera preview failed: " + e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaches the holder, because the surface is gone until the next surfaceCreated.
        mCamera.setPreviewDisplay(null);
    }

    @Override
    protected void onDestroy() {
        mCamera.release();
        super.onDestroy();
    }
}
