// Stand-in for the kuplay camera SDK (not served): the camera device. startCapture opens the camera (front
// or back), previews into the given display or an off-screen texture, keeps the torch as set, and hands
// its preview frames (NV21) to the owner when the owner is a capture listener. Filters do no image work.
package com.kuplay.kuplaycamera.gpuimage;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import com.kuplay.jniwrap.KuPlayOpenGLCaptureNative;

import java.io.IOException;
import java.nio.ByteBuffer;

public class CameraListener {

    public interface GPUImageListener {
        void onStartPreview();

        void onStopPreview();
    }

    private static final String TAG = "CameraListener";
    private GPUImageListener listener;
    private GPUImageFilter filter;
    private Camera camera;
    private SurfaceTexture texture;
    private int width = 320, height = 320, fps = 15;
    private boolean front = true;
    private boolean torch;
    private SurfaceHolder display;

    public CameraListener(GPUImageListener listener) {
        this.listener = listener;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public boolean isFilterActive() {
        return filter != null;
    }

    public void setFrameRate(int fps) {
        this.fps = fps;
    }

    public void setPreviewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Empty in this stub: the flag is ignored, and frames reach the owner whenever startCapture
     * has run.
     */
    public void setPreviewEnabled(boolean enabled) {
    }

    /** Where the preview is shown; without one it goes to an off-screen texture. */
    public synchronized void setPreviewDisplay(SurfaceHolder holder) {
        display = holder;
    }

    public synchronized boolean isFrontCamera() {
        return front;
    }

    /** Changes to the other camera; a running capture restarts on it. */
    public synchronized void switchCamera() throws IOException {
        front = !front;
        refresh();
    }

    public synchronized boolean isTorchOn() {
        return torch;
    }

    public synchronized void setTorch(boolean on) {
        torch = on;
        if (camera != null) {
            try {
                Camera.Parameters p = camera.getParameters();
                p.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(p);
            } catch (RuntimeException e) {
                Log.w(TAG, "camera has no torch");
            }
        }
    }

    private int cameraId() {
        int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return 0;
    }

    public synchronized void startCapture() throws IOException {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open(cameraId());
        } catch (RuntimeException e) {
            throw new IOException("camera refused: " + e.getMessage());
        }
        if (camera == null) {
            throw new IOException("no camera");
        }
        try {
            Camera.Parameters p = camera.getParameters();
            p.setPreviewSize(width, height);
            p.setPreviewFrameRate(fps);
            camera.setParameters(p);
        } catch (RuntimeException e) {
            Log.w(TAG, "camera refused " + width + "x" + height + "@" + fps);
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        final int w = size == null ? width : size.width;
        final int h = size == null ? height : size.height;
        if (display != null) {
            camera.setPreviewDisplay(display);
        } else {
            texture = new SurfaceTexture(0);
            camera.setPreviewTexture(texture);
        }
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera cam) {
                GPUImageListener l = listener;
                if (data != null && l instanceof KuPlayOpenGLCaptureNative.Listener) {
                    ((KuPlayOpenGLCaptureNative.Listener) l).onPreviewFrame(ByteBuffer.wrap(data), w, h,
                            System.nanoTime() / 1000);
                }
            }
        });
        camera.startPreview();
        setTorch(torch);
        if (listener != null) {
            listener.onStartPreview();
        }
    }

    public synchronized void stopCapture() {
        if (camera == null) {
            return;
        }
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
        if (texture != null) {
            texture.release();
            texture = null;
        }
        if (listener != null) {
            listener.onStopPreview();
        }
    }

    /** Restarts a running capture so new settings apply. */
    public synchronized void refresh() throws IOException {
        if (camera != null) {
            stopCapture();
            startCapture();
        }
    }

    public synchronized void release() {
        stopCapture();
        listener = null;
    }
}
