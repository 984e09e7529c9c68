/*
 * Feeds camera frames from a GPU capture listener into a native proxy video producer, with an
 * optional OpenGL preview view and a blank-frame fallback. The native side drives the lifecycle
 * through ProducerCallback. prepare sizes the producer and the frame buffer and configures
 * capture. start schedules a timer that pushes black YUV frames every 50 ms and starts GPU
 * capture. stop cancels the timer and stops capture. onPreviewFrame takes each frame that matches
 * the prepared size, draws it in the preview, hands it to any frame listener, and pushes it to the
 * producer, cancelling the blank timer; extern images set by setImagePath or setFlipImage are sent
 * with the next such frame.
 */
package org.fenvavia.ngn.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;

import com.kuplay.jniwrap.KuPlayOpenGLCaptureNative;
import com.kuplay.kuplaycamera.KuPlayVideoRenderer;
import com.kuplay.kuplaycamera.gpuimage.CameraListener;
import com.kuplay.kuplaycamera.gpuimage.GPUImageFilter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.TimerTask;

import org.fenvavia.ngn.utils.FrameTimer;
import org.fenvavia.tinyWRAP.ProxyVideoProducer;
import org.fenvavia.tinyWRAP.ProxyVideoProducerCallback;

/** A video producer to control the camera.
* 
*/
public class CameraVideoProducer extends MediaPlugin implements KuPlayOpenGLCaptureNative.Listener, CameraListener.GPUImageListener
{
	private static final String TAG = CameraVideoProducer.class.getSimpleName();

    /**
     * Used until prepare supplies the negotiated values; a blank frame pushed before any prepare
     * is therefore 320x320.
     */
    private static final int DEFAULT_WIDTH = 320;
    private static final int DEFAULT_HEIGHT = 320;
    private static final int DEFAULT_FPS = 15;

    private final ProxyVideoProducer producer;
    private PreviewSurfaceView previewView;
    private FrameTimer timer;
    private boolean useFilter = true;
    protected CameraListener gpuImage;
    String imagePath = null;
    boolean flipImage = false;
    boolean pendingImage = false;

    /**
     * dumpFrame reopens this file on every call, so it only ever holds the last frame written.
     */
    File dumpFile = new File(Environment.getExternalStorageDirectory() + "/rgbtest.rgb");
    FileOutputStream dumpStream = null;
    /**
     * Count of blank frames pushed by the current task; start resets it before scheduling a new
     * task.
     */
    private int blankCount;
	private BlankFrameTask blankTask;
    private KuPlayVideoRenderer renderer;
    private Context context;
    private boolean bypassPush;


    public int enableCapture(boolean enableCapture) {
        return 0;
    }
    /**
     * Pushes one blank frame per run and cancels itself after 60 runs, about 3 seconds at the 50
     * ms period set in start, unless a real frame cancels the whole timer first.
     */
    private class BlankFrameTask extends TimerTask {

        @Override
        public void run() {
            Log.d(TAG, "Resending Blank Packet " + String.valueOf(blankCount));
            // blankCount is a shared field and is reset when a task reaches the limit and when
            // start schedules a new task.
            if (blankCount < 60) {
                pushBlankFrame();
                blankCount ++;
            } else {
                // Only this task is cancelled here; the timer itself is left for cancelTimer.
                this.cancel();
                blankCount = 0;
            }
        }
    }
    /**
     * YUV 4:2:0 layout of width*height*3/2 bytes: the full-size luma plane followed by two
     * quarter-size chroma planes; 320x320 gives 102400 + 51200 = 153600 bytes.
     */
    private ByteBuffer frameBuffer;
    private int requestedWidth;
    private int actualWidth; // checked on onPreviewFrame
    private int requestedHeight;
    private int actualHeight; // checked on onPreviewFrame
    private int fps;
    /**
     * Routes the native producer's prepare, start, pause and stop calls to this object's private
     * methods.
     */
    private final ProducerCallback callback;

    /**
     * The callback is registered on the native producer before the defaults are set, and capture
     * starts with a plain GPUImageFilter.
     */
    public CameraVideoProducer(BigInteger id, ProxyVideoProducer producer) {
        super(id, producer);
        this.callback = new ProducerCallback(this);
        this.producer = producer;
        this.producer.setCallback(callback);

        requestedWidth = DEFAULT_WIDTH;
        actualWidth = DEFAULT_WIDTH;
        requestedHeight = DEFAULT_HEIGHT;
        actualHeight = DEFAULT_HEIGHT;
        fps = DEFAULT_FPS;
        gpuImage = new CameraListener(this);
        gpuImage.setFilter(new GPUImageFilter());

    }

    /**
     * Because this rebuilds frameBuffer, pushBlankFrame reuses the prepared-size buffer afterwards
     * instead of allocating at the requested size.
     */
    private synchronized int prepare(final int width, final int height, final int fps) {
                Log.d(TAG, ("prepareCallback(" + width + "," + height + "," + fps + ")"));
                requestedWidth = width;
                actualWidth = width;
                requestedHeight = height;
                actualHeight = height;
                this.fps = fps;

                producer.setActualCameraOutputSize(actualWidth, actualHeight);
                Log.d(TAG, String.format("setPreviewSize [%d x %d ]", actualWidth, actualHeight));

                // Multiplication binds before the shift, so this is (w*h*3)/2; 640x480 gives
                // 460800 bytes.
                frameBuffer = ByteBuffer.allocateDirect(actualWidth*actualHeight * 3 >> 1); // YUV buffer

                final byte[] yUV = frameBuffer.array();
                // Every byte becomes neutral chroma 128, then the loop below sets the luma plane
                // to 16, which yields a black frame.
                Arrays.fill(frameBuffer.array(), (byte) 128);
                final int ySize = actualWidth * actualHeight;

                for(int i=0; i < ySize; i++)
                {
                    yUV[i] = 16;
                }
                gpuImage.setFrameRate(this.fps);
                gpuImage.setPreviewSize(actualWidth, actualHeight);
                // Preview stays off until startPreview turns it on.
                gpuImage.setPreviewEnabled(false);

                prepared = true;
                return 0;
    }

    private void cancelTimer() {
        if(timer != null){
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Any earlier timer is cancelled first so only one blank task runs; blank frames start at once
     * and repeat every 50 ms.
     */
    private synchronized int start() {
        Log.d(TAG, "startCallback");
        running = true;
        cancelTimer();
        timer = new FrameTimer();
        blankCount = 0;
        blankTask = new BlankFrameTask();
        timer.schedule(blankTask, 0, 50);
        startGpu();
        return 0;
    }


    /**
     * Native pause maps to setPaused(true); leaving pause needs a public setPaused(false) call.
     */
    private synchronized int pause() {
        Log.d(TAG, "pauseCallback");
        setPaused(true);
        return 0;
    }


    private synchronized int stop() {
        Log.d(TAG, "stopCallback");
        // Cancelling the timer first stops blank pushes before capture is stopped.
        cancelTimer();

        // The GPU capture started by start is always stopped here.
        stopGpu();
        running = false;
        return 0;
    }

    public void setContext(Context context) {
        Log.d(TAG,"setContext()");
        this.context = context;
    }
    /**
     * Only marks the image pending; it is sent by onPreviewFrame on the next frame of the prepared
     * size.
     */
    public void setImagePath(String path) {
        imagePath = path;
        pendingImage = true;
    }

    public void setFlipImage(boolean flip) {
        flipImage = flip;
        pendingImage = true;
    }

    public void setFrameListener(FrameListener listener) {
        frameListener = listener;
    }

    // Writes the given bytes to a dump file on external storage
    void dumpFrame(byte[] data) {
        try {
            dumpStream = new FileOutputStream(dumpFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        try {
            dumpStream.write(data);
            dumpStream.close();
            dumpStream = null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (dumpStream != null) {
                try {
                    dumpStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                dumpStream = null;
            }
        }
    }

    /**
     * With flipImage false, an empty image with zero size is pushed; otherwise the bitmap at
     * imagePath is decoded and its raw pixels are pushed. A failed decode returns before
     * pendingImage is cleared, so the push is tried again on every later frame.
     */
    private void pushPendingImage() {
        if (pendingImage) {
            if (!flipImage) {
                producer.pushExternImage(null, 0, 0, 0, 0, false);
            } else {
                Bitmap image = BitmapFactory.decodeFile(imagePath);
                if (image == null) {
                    Log.d(TAG,"bitmap is null ");
                    return;
                }
                ByteBuffer yuvBuffer = ByteBuffer.allocate(image.getByteCount());
                image.copyPixelsToBuffer(yuvBuffer);
                int imageWidth = image.getWidth();
                int imageHeight = image.getHeight();
                // Bytes per row; a 640x480 bitmap at 4 bytes per pixel gives 1228800 / 480 = 2560.
                int stride = (yuvBuffer.array().length / imageHeight);
                producer.pushExternImage(yuvBuffer.array(), stride, imageWidth, imageHeight, 6, flipImage);
                image.recycle();
            }
        }
        pendingImage = false;
    }

    @Override
    public void onStartPreview() {
        Log.d(TAG, "onStartPreview");
    }
    @Override
    public void onStopPreview() {
        Log.d(TAG, "onStopPreview");
    }

    /**
     * A null context keeps the stored one; the view is built once and only when a context is
     * known, so null is returned if none was ever set, though preview is still enabled.
     */
    public final View startPreview(Context context) {
            Log.d(TAG,"startPreview()");
            this.context = context==null?this.context:context;

            if ((this.context != null) && previewView == null) {
                renderer = new KuPlayVideoRenderer();
                previewView = new PreviewSurfaceView(this, renderer);
            }
            if (previewView != null) {
                previewView.bringToFront();
            }
            gpuImage.setPreviewEnabled(true);

        return previewView;
    }

    public final View startPreviewDefault() {
        return startPreview(null);
    }

    @Override
    public void finalize() {
    }

    /**
     * super.release clears enabled first, so a blank task still running pushes nothing. After this
     * gpuImage is null, and setUseFilter and isFilterActive must not be called.
     */
    @Override
    public void release() {
        super.release();
        frameBuffer = null;
        cancelTimer();

        if(gpuImage != null) {
            gpuImage.release();
            gpuImage = null;
        }
        System.gc();
    }

    /**
     * Capture is started or stopped only on a real change and only while running; paused is
     * updated even when capture throws, since the exception is only logged.
     */
    public void setPaused(boolean bPaused) {
            Log.d(TAG, ("setOnPause = "+bPaused));

            if (paused != bPaused) {
                try {
                    if (running)
                    {
                        if (bPaused){
                            gpuImage.stopCapture();
                        } else {
                            gpuImage.startCapture();
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }

                paused = bPaused;
            }

    }


    @Override
    public void onPreviewFrame(final ByteBuffer dataBuffer, int cameraWidth, int cameraHeight, long timestamp) {
        if (dataBuffer != null && actualWidth == cameraWidth && actualHeight == cameraHeight) { // check whether the camera settings have been applied before injecting it
            if (isEnabled() && isRunning() && !paused) {
                if ((previewView != null && renderer != null)) {
                    // Drawing needs a created, visible surface; otherwise the frame skips the
                    // preview but is still pushed below.
                    if (previewView.isSurfaceReady() &&
                            previewView.getVisibility() == View.VISIBLE) {
                        renderer.updateFrame(dataBuffer, cameraWidth, cameraHeight); // will be consumed by the OGL surface
                        previewView.requestRender();
                    }
                }
            }
            // Runs whatever the enabled, running and paused state, as long as the size matched.
            if (pendingImage) {
                pushPendingImage();
            }
            if (isEnabled() && isRunning() && !paused && frameListener != null) {
                frameListener.onFrame(dataBuffer.array(), cameraWidth, cameraHeight);
            }

            // With bypassPush set the timer is not cancelled here, so blank frames go on until the
            // task's 60-run limit.
            if (isEnabled() && isRunning() && !paused && !bypassPush) {
                cancelTimer();
                producer.push(dataBuffer, dataBuffer.capacity());
            }
        } else {
            // Frames still at an old size after a new prepare land here and are dropped.
            Log.e(TAG, "onPreviewFrame invalid value, width=" + cameraWidth + " height =" + cameraHeight);
        }
    }

    private FrameListener frameListener;
    /**
     * Once the plugin is disabled, for example by release, this returns false without calling the
     * producer.
     */
    public boolean setRotation(int rotation) {
        if (producer != null && enabled) {
            return producer.setRotation(rotation);
        }
        return false;
    }

    public boolean setMirror(boolean mirror) {
        if (producer != null && enabled) {
            return producer.setMirror(mirror);
        }
        return false;
    }

    public int disableCapture(boolean disableCapture) {
        return 0;
    }

    /**
     * Leaving extern-only mode with flipImage on marks the image pending again, so it is re-sent
     * with the next frame.
     */
    public void setExternImageOnly(boolean useExternImageOnly) {
        producer.setOnlyExternImage(useExternImageOnly);
        if (!useExternImageOnly && flipImage) {
            setImagePath(this.imagePath);
        }
    }

    /**
     * Builds the buffer lazily only if prepare has not, using the requested size, then pushes the
     * same black frame each call.
     */
    public void pushBlankFrame() {
        if (enabled && producer != null) {
            if (frameBuffer == null) {
                frameBuffer = ByteBuffer.allocateDirect(requestedWidth * requestedHeight * 3 >> 1); // YUV buffer

                final byte[] yUV = frameBuffer.array();
                final int ySize = requestedWidth * requestedHeight;

                for(int i=0; i < ySize; i++)
                {
                    yUV[i] = 16;
                }

                // Chroma region runs from w*h to w*h*3/2 exclusive; for 320x320 that is indices
                // 102400 to 153599.
                for (int i = requestedWidth * requestedHeight; i < requestedWidth * requestedHeight + (requestedWidth * requestedHeight / 2); i++) {
                    yUV[i] = (byte) 128;
                }
            }
            producer.push(frameBuffer, frameBuffer.capacity());
        }
    }

    /**
     * Refreshes only while enabled, running and unpaused; failures are logged, not thrown.
     */
    public void refreshGpu() {
        if (enabled && running && !paused && producer != null) {
            try {
                gpuImage.refresh();
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }        }
    }

    public void setUseFilter(boolean useFilter) {
        this.useFilter = useFilter;
        // Turning the filter off passes null rather than a filter.
        gpuImage.setFilter( useFilter ? new GPUImageFilter() : null);
    }

    public boolean isFilterActive() {
        return gpuImage.isFilterActive();
    }

    /**
     * The null check covers calls after release; exceptions are logged, so callers never see a
     * capture failure.
     */
    public synchronized void startGpu() {
        if (gpuImage != null) {
            try {
                gpuImage.startCapture();
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    public void setBypassPush(boolean bypass) {
        bypassPush = bypass;
    }

    public synchronized void stopGpu() {
        if (gpuImage != null) {
            try {
            gpuImage.stopCapture();

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }
    public boolean isBypassPush() {
        return bypassPush;
    }

    /**
     * Static so it holds only the explicit owner reference; each override returns the owner's
     * status code, which is 0 in every shown path.
     */
    static class ProducerCallback extends ProxyVideoProducerCallback {
        final CameraVideoProducer owner;
        public ProducerCallback(CameraVideoProducer owner) {
            this.owner = owner;
        }
        @Override
        public int pause() {
            return this.owner.pause();
        }
        @Override
        public int prepare(int width, int height, int fps) {
            return this.owner.prepare(width, height, fps);
        }
        @Override
        public int start() {
            return this.owner.start();
        }
        @Override
        public int stop() {
            return this.owner.stop();
        }

    }

        /**
         * GLES 2 view with RGBA8888 colour and a 16-bit depth buffer whose flags track the surface
         * between surfaceCreated and surfaceDestroyed, so onPreviewFrame draws only while a
         * surface exists.
         */
        class PreviewSurfaceView extends GLSurfaceView {

        private final CameraVideoProducer owner;
        private boolean surfaceReady;
        private boolean surfaceAbsent;

        PreviewSurfaceView(CameraVideoProducer owner, KuPlayVideoRenderer renderer) {
            super(owner.context);
            this.owner = owner;
            this.getHolder().addCallback(this);
            this.setEGLContextClientVersion(2);
            this.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
            this.getHolder().setFormat(PixelFormat.RGBA_8888);
            this.setRenderer(renderer);
            // Draws only when onPreviewFrame calls requestRender after handing a frame to the
            // renderer.
            this.setRenderMode(RENDERMODE_WHEN_DIRTY);

            this.surfaceReady = false;
            this.surfaceAbsent = true;
        }
        public boolean isSurfaceAbsent() {
            return this.surfaceAbsent;
        }
        public boolean isSurfaceReady() {
            return this.surfaceReady;
        }
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            this.surfaceReady = true;
            this.surfaceAbsent = false;
            super.surfaceCreated(holder);
        }
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            this.surfaceReady = false;
            this.surfaceAbsent = true;
            super.surfaceDestroyed(holder);
        }
    }
}
