package io.agora.propeller.preprocessing;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.zenraro.tools.LogUtils;

/**
 * Video pre-processing class, which obtains video frame data from the local and remote ends.
 */
public class VideoPreProcessing {
    static{
        // Runs on first use of the class, so the library is loaded before enablePreProcessing or
        // any other native call can run.
        System.loadLibrary("apm-plugin-video-preprocessing");
    }

    /** A variable for getting a singleton object*/
    private static VideoPreProcessing instance;

    private IVideoFrameListener videoFrameListener;
    private IBlackScreenEventListener blackScreenEventListener;
    private ICaptureFrameListener captureFrameListener;

    /** Upper bound of the red component for a pixel to count as black. */
    private static final int RANGE_RED = 10;
    /** Upper bound of the green component for a pixel to count as black. */
    private static final int RANGE_GREEN = 10;
    /** Upper bound of the blue component for a pixel to count as black. */
    private static final int RANGE_BLUE = 30;
    /** Variable to record the time of the remote data processing.*/
    private long lastRemoteVideoMethodPerformTime;
    /** Variable to record the time of the local data processing.*/
    private long lastLocalVideoMethodPerformTime;
    /** Set the pre-processing time interval to 3000 ms.
     * Video data is processed every 3s */
    private final static int PERFORM_SECOND = 3000;

    /**
     * This method is used to start preprocessing.
     * @param enable Whether to enable it.
     * @return None.
     */
    public void setPreProcessing(final boolean enable){
        enablePreProcessing(enable);
        // Zero means no frame has been seen yet. The next frame on each side only records its
        // time, so no black-screen check runs until more than 3000 ms after preprocessing is
        // toggled.
        lastRemoteVideoMethodPerformTime = 0;
        lastLocalVideoMethodPerformTime = 0;
    }

    private VideoPreProcessing(){}

    /**
     * Gets an object of type VideoPreProcessing.
     * @return VideoPreProcessing object.
     */

    public static VideoPreProcessing getInstance(){
        if (instance == null) {
            instance = new VideoPreProcessing();
        }
        return instance;
    }

    /**
     * This method starts image preprocessing.
     * @param enable whether to start it.
     * @return None.
     */
    public native void enablePreProcessing(boolean enable);

    /**
     * This method is called back after the remote video frame is processed.
     * @param rgbdata original data.
     * @param width width of the original data.
     * @param height height of the original data.
     * @param rotation rotation information of the original data.
     * @return None.
     */
    protected void onRemoteVideoFrameRgb(int[] rgbdata, int width, int height, int rotation) {
        // The capture listener fires once, on the next remote frame, and is then cleared. Local
        // frames never trigger it, so screenCapture must be called again for each capture.
        final ICaptureFrameListener pendingCapture;
        synchronized (this) {
            pendingCapture = captureFrameListener;
            captureFrameListener = null;
        }
        if (pendingCapture != null) {
            pendingCapture.onCaptureFrameRgb(rgbdata, width, height, rotation);
        }
        if (videoFrameListener != null) {
            videoFrameListener.onRemoteVideoFrameRgb(rgbdata, width, height, rotation);
        }

        if (blackScreenEventListener != null) {
            long currentTime = System.currentTimeMillis();
            // Remote and local keep separate timers. The first frame after a reset only starts the
            // clock. For example, if it arrives at t=10000, frames up to t=13000 are skipped, and
            // a frame at t=13001 runs the check and restarts the window from there.
            if (lastRemoteVideoMethodPerformTime > 0){
                //check at most once every 3 seconds
                if (currentTime - lastRemoteVideoMethodPerformTime > PERFORM_SECOND) {
                    blackScreenEventListener.onRemoteVideoBlackScreen(blackScreenCheck(rgbdata, width, height));
                    lastRemoteVideoMethodPerformTime = currentTime;
                }
            }else{
                lastRemoteVideoMethodPerformTime = currentTime;
            }
        }
    }

    /**
     * This method is called back after the local video frame is processed.
     * @param rgbdata original data.
     * @param width width of the original data.
     * @param height height of the original data.
     * @param rotation rotation information of the original data.
     * @return None.
     */
    protected void onLocalVideoFrameRgb(int[] rgbdata, int width, int height, int rotation) {
        if (videoFrameListener != null) {
            videoFrameListener.onLocalVideoFrameRgb(rgbdata, width, height, rotation);
        }

        if (blackScreenEventListener != null) {
            long currentTime = System.currentTimeMillis();
            // Same timing rule as the remote path, using the local timestamp only.
            if (lastLocalVideoMethodPerformTime > 0){
                //check at most once every 3 seconds
                if (currentTime - lastLocalVideoMethodPerformTime > PERFORM_SECOND){
                    blackScreenEventListener.onLocalVideoBlackScreen(blackScreenCheck(rgbdata, width, height));
                    lastLocalVideoMethodPerformTime = currentTime;
                }
            }else{
                lastLocalVideoMethodPerformTime = currentTime;
            }
        }
    }

    /**
     * This method captures a video frame and returns it through callback.
     * @param listener callback instance, passed in from caller.
     * @return None.
     */
    public void screenCapture(ICaptureFrameListener listener) {
        synchronized (this) {
            captureFrameListener = listener;
        }
    }

    /**
     * This method sets the video listener to obtain video frame.
     * @param listener callback instance, passed in from caller.
     * @return None.
     */

    public void setVideoFrameListener(IVideoFrameListener listener) {
        videoFrameListener = listener;
    }

    /**
     * This method sets the black screen event monitor to determine if it is black screen.
     * @param listener callback instance, passed in from caller.
     * @return None.
     */
    public void setBlackScreenEventListener(IBlackScreenEventListener listener) {
        blackScreenEventListener = listener;
    }

    /**
     * Defines the video listener, which is used to retrieve video from the surface.
     */
    public interface IVideoFrameListener {
        /**
         * Called back with on remote video frame rgb.
         *
         * @param rgbdata  the rgb data of remote video frame
         * @param width    the width of video frame
         * @param height   the height of video frame
         * @param rotation rotation of video frame
         */
        void onRemoteVideoFrameRgb(int[] rgbdata, int width, int height, int rotation);
        /**
         * Called back with on local video frame rgb.
         *
         * @param rgbdata  the rgb data of local video frame
         * @param width    the width of video frame
         * @param height   the height of video frame
         * @param rotation rotation of video frame
         */
        void onLocalVideoFrameRgb(int[] rgbdata, int width, int height, int rotation);
    }

    /**
     * Defines the capture listener, which is used to capture a screen from the surface .
     */
    public interface ICaptureFrameListener {
        /**
         * Called back with on capture frame rgb.
         *
         * @param rgbdata  the rgb data of video frame
         * @param width    the width of video frame
         * @param height   the height of video frame
         * @param rotation rotation of video frame
         */
        void onCaptureFrameRgb(int[] rgbdata, int width, int height, int rotation);
    }

    /**
     * Defines the black screen determination listener, which is used to determine whether it is a black screen image.
     */
    public interface IBlackScreenEventListener {
        /**
         * Called back with on remote video black screen.
         *
         * @param blackScreen indicates whether the black screen
         */
        void onRemoteVideoBlackScreen(boolean blackScreen);
        /**
         * Called back with on local video black screen.
         *
         * @param blackScreen indicates whether the black screen
         */
        void onLocalVideoBlackScreen(boolean blackScreen);
    }

    /**
     * This method is used to perform a simple black screen judgment.
     * @param rgbdata the rgb data of video frame.
     * @param width width of original data.
     * @param height height of original data.
     * @return true if the four corners and the center are all black.
     */
    private boolean blackScreenCheck(int[] rgbdata, int width, int height){
        // A new bitmap is allocated for every check. createBitmap throws IllegalArgumentException
        // if width or height is not positive or if rgbdata holds fewer than width*height values.
        Bitmap resourceBmp = Bitmap.createBitmap(rgbdata, width, height,
                Bitmap.Config.ARGB_8888);
        //Get the color of each corner
        int rgbLeftTop = resourceBmp.getPixel(0, 0);

        int rgbRightTop = resourceBmp.getPixel(resourceBmp.getWidth() - 1, 0);
        int rgbLeftBottom = resourceBmp.getPixel(0, resourceBmp.getHeight() - 1);
        int rgbRightBottom = resourceBmp.getPixel(resourceBmp.getWidth() - 1, resourceBmp.getHeight() - 1);
        // The centre uses integer division, so a 640x480 frame is sampled at (320, 240). A 1x1
        // frame samples the same pixel five times.
        int rgbCenter = resourceBmp.getPixel(resourceBmp.getWidth()/2 , resourceBmp.getHeight()/2);

        int colorCount = 0;

        //Count the sampled points whose color is close to black
        if (Color.red(rgbLeftTop) < RANGE_RED && Color.green(rgbLeftTop) < RANGE_GREEN && Color.blue(rgbLeftTop) < RANGE_BLUE) {
            colorCount++;
        }

        LogUtils.d("AVideo", " rgbLeftTop.red=" + Color.red(rgbLeftTop) + ", rgbLeftTop.green=" + Color.green(rgbLeftTop) + ", rgbLeftTop.blue=" + Color.blue(rgbLeftTop));
        if (Color.red(rgbRightTop) < RANGE_RED && Color.green(rgbRightTop) < RANGE_GREEN && Color.blue(rgbRightTop) < RANGE_BLUE) {
            colorCount++;
        }

        LogUtils.d("AVideo", " rgbRightTop.red=" + Color.red(rgbRightTop) + ", rgbRightTop.green=" + Color.green(rgbRightTop) + ", rgbRightTop.blue=" + Color.blue(rgbRightTop));

        if (Color.red(rgbLeftBottom) < RANGE_RED && Color.green(rgbLeftBottom) < RANGE_GREEN && Color.blue(rgbLeftBottom) < RANGE_BLUE) {
            colorCount++;
        }

        LogUtils.d("AVideo", " rgbLeftBottom.red=" + Color.red(rgbLeftBottom) + ", rgbLeftBottom.green=" + Color.green(rgbLeftBottom) + ", rgbLeftBottom.blue=" + Color.blue(rgbLeftBottom));

        if (Color.red(rgbRightBottom) < RANGE_RED && Color.green(rgbRightBottom) < RANGE_GREEN && Color.blue(rgbRightBottom) < RANGE_BLUE) {
            colorCount++;
        }

        LogUtils.d("AVideo", " rgbRightBottom.red=" + Color.red(rgbRightBottom) + ", rgbRightBottom.green=" + Color.green(rgbRightBottom) + ", rgbRightBottom.blue=" + Color.blue(rgbRightBottom));

        if (Color.red(rgbCenter) < RANGE_RED && Color.green(rgbCenter) < RANGE_GREEN && Color.blue(rgbCenter) < RANGE_BLUE) {
            colorCount++;
        }

        LogUtils.d("AVideo", " rgbCenter.red=" + Color.red(rgbCenter) + ", rgbCenter.green=" + Color.green(rgbCenter) + ", rgbCenter.blue=" + Color.blue(rgbCenter));
        LogUtils.d("AVideo", " ");

        LogUtils.d("AVideo", " ");
        // All five samples must be dark, so a single bright corner gives false. A frame that is
        // bright everywhere except these five points still counts as black.
        return colorCount == 5;
    }
}
