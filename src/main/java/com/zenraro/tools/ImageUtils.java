package com.zenraro.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zenraro.DamiTVAPP;
import com.zenraro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    /** Longest side of pictures taken from the gallery or camera. */
    private static final int MAX_SIDE = 1280;

    /** The shared loader, set up with the default configuration if the app has not done it. */
    public static ImageLoader getImageLoader() {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(DamiTVAPP.getInstance()));
        }
        return loader;
    }

    public static DisplayImageOptions getAvatarOptions() {
        return options(R.drawable.default_head);
    }

    private static DisplayImageOptions options(int placeholder) {
        return new DisplayImageOptions.Builder().showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder).showImageOnFail(placeholder)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    public static void displayImage(Context context, String url, ImageView view, int placeholder) {
        getImageLoader().displayImage(url, view, options(placeholder));
    }

    /** Shows a blurred copy of the image at url as the view's picture. */
    public static void setBg(final ImageView view, String url) {
        getImageLoader().loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String uri, View v, Bitmap bitmap) {
                if (bitmap != null) view.setImageBitmap(FastBlurUtil.toBlur(bitmap, 5));
            }

            @Override
            public void onLoadingFailed(String uri, View v, FailReason reason) {
                LogUtils.w("ImageUtils", "background load failed: " + uri);
            }
        });
    }

    /** Saves into the app's external files folder (where ReportActivity reads screenshots). */
    public static String saveBitmap(Context context, String name, Bitmap bitmap) {
        return saveBitmap(context.getExternalFilesDir(null), name, bitmap);
    }

    /** Writes the bitmap as PNG (".png" names) or JPEG; returns the path, or "" on failure. */
    public static String saveBitmap(File dir, String name, Bitmap bitmap) {
        if (dir == null || bitmap == null) return "";
        if (!dir.exists() && !dir.mkdirs()) return "";
        File file = new File(dir, name);
        boolean png = name.toLowerCase().endsWith(".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            LogUtils.w("ImageUtils", LogUtils.getStackTraceString(e));
            return "";
        }
    }

    /** Fetches the image (blocking; call off the main thread) and saves it; "" on failure. */
    public static String saveBitmap(File dir, String name, String imageUrl) {
        return saveBitmap(dir, name, getImageLoader().loadImageSync(imageUrl));
    }

    /** Captures the activity's window and saves it under name in the external files folder. */
    public static void clipScreen(Activity activity, String name) {
        View decor = activity.getWindow().getDecorView();
        if (decor.getWidth() <= 0 || decor.getHeight() <= 0) return;
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bmp));
        saveBitmap(activity, name, bmp);
    }

    /** Rotation in degrees recorded in the file's EXIF data, 0 when none. */
    public static int getExifOrientation(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
                case ExifInterface.ORIENTATION_ROTATE_90: return 90;
                case ExifInterface.ORIENTATION_ROTATE_180: return 180;
                case ExifInterface.ORIENTATION_ROTATE_270: return 270;
                default: return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Turns the bitmap upright by the EXIF rotation of the file at path; a turned picture is
     * saved again under the same file name in dir. Returns the upright bitmap.
     */
    public static Bitmap setrotaingImage(File dir, String path, Bitmap bitmap) {
        int degrees = getExifOrientation(path);
        if (degrees == 0 || bitmap == null) return bitmap;
        Matrix m = new Matrix();
        m.postRotate(degrees);
        Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        saveBitmap(dir, new File(path).getName(), turned);
        return turned;
    }

    /** A width x height thumbnail of the image file, decoded at a reduced sample size. */
    public static Bitmap getImageThumbnail(String path, int width, int height) {
        if (width <= 0 || height <= 0) return null;
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        o.inSampleSize = Math.max(1, Math.min(o.outWidth / width, o.outHeight / height));
        o.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeFile(path, o);
        return bmp == null ? null : ThumbnailUtils.extractThumbnail(bmp, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /** Decodes the picture at uri with its longest side brought down to about 1280 px. */
    public static Bitmap scaleBitmapSize(Context context, Uri uri) {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, o);
            }
            int side = Math.max(o.outWidth, o.outHeight), sample = 1;
            while (side / (sample * 2) >= MAX_SIDE) sample *= 2;
            o.inSampleSize = sample;
            o.inJustDecodeBounds = false;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, o);
            }
        } catch (IOException | SecurityException e) {
            LogUtils.w("ImageUtils", LogUtils.getStackTraceString(e));
            return null;
        }
    }

    /** A square crop request for the picture; the result carries the bitmap as extra "data". */
    public static Intent startPhotoZoom(Context context, Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        return intent;
    }
}
