package com.zenraro.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays a folder of picture frames once on an ImageView, reusing one bitmap for all frames
 * (BitmapFactory inBitmap) instead of building an AnimationDrawable. The view is hidden when the
 * run ends.
 */
public class FasterAnimationsContainer {

    private final ImageView mImageView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<String> mFrames = new ArrayList<>();
    private int mFrameMs;
    private int mIndex;
    private boolean mRunning;
    private Bitmap mBitmap;

    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) return;
            if (mIndex >= mFrames.size()) {
                mRunning = false;
                mImageView.setImageDrawable(null);
                mImageView.setVisibility(View.GONE);
                return;
            }
            showFrame(mFrames.get(mIndex++));
            mHandler.postDelayed(this, mFrameMs);
        }
    };

    public FasterAnimationsContainer(ImageView imageView) {
        mImageView = imageView;
    }

    /**
     * Adds the picture files of the folder, in name order, to play within durationMs in all.
     * A single file is one frame.
     */
    public void addAllFrames(String path, int durationMs) {
        if (path == null) return;
        File dir = new File(path);
        File[] files = dir.isDirectory() ? dir.listFiles() : dir.isFile() ? new File[]{dir} : null;
        if (files == null) return;
        Arrays.sort(files);
        for (File f : files) {
            String n = f.getName().toLowerCase();
            if (f.isFile() && (n.endsWith(".png") || n.endsWith(".jpg") || n.endsWith(".jpeg")
                    || n.endsWith(".webp") || n.endsWith(".gif"))) {
                mFrames.add(f.getAbsolutePath());
            }
        }
        mFrameMs = mFrames.isEmpty() ? 0 : Math.max(durationMs / mFrames.size(), 1);
    }

    public void removeAllFrames() {
        stop();
        mFrames.clear();
    }

    /** Starts from the first frame; does nothing when there are no frames. */
    public void start() {
        stop();
        if (mFrames.isEmpty()) return;
        mIndex = 0;
        mRunning = true;
        mHandler.post(mNext);
    }

    public void stop() {
        mRunning = false;
        mHandler.removeCallbacks(mNext);
    }

    public boolean isRunning() {
        return mRunning;
    }

    private void showFrame(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inMutable = true;
        o.inBitmap = mBitmap;
        Bitmap bmp;
        try {
            bmp = BitmapFactory.decodeFile(path, o);
        } catch (IllegalArgumentException e) {
            o.inBitmap = null;
            bmp = BitmapFactory.decodeFile(path, o);
        }
        if (bmp == null) return;
        mBitmap = bmp;
        mImageView.setImageBitmap(bmp);
        mImageView.invalidate();
    }
}
