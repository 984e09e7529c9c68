/*
 * Both public methods walk the same two roots, the internal cache folder and the external one,
 * which can be null, and both recursive helpers accept null. Measuring sums file lengths; clearing
 * deletes everything inside but keeps the two root folders.
 */
package com.zenraro.tools;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/** Measures and empties the app's cache folders (internal and external). */
public class DataCleanManager {

    /** Total cache size in megabytes with one decimal, e.g. "0.0M" or "12.3M". */
    public static String getTotalCacheSize(Context context) {
        long size = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
        // Bytes are divided by 1024 twice and rounded half up: 1,300,000 bytes is about 1.2398 MB
        // and shows "1.2M".
        return new BigDecimal(size / 1024.0 / 1024.0).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "M";
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long sizeOf(File f) {
        if (f == null || !f.exists()) return 0;
        if (f.isFile()) return f.length();
        long size = 0;
        File[] children = f.listFiles();
        // listFiles gives null for an unreadable folder, which then counts as 0.
        if (children != null) for (File c : children) size += sizeOf(c);
        return size;
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        for (File c : children) {
            // Children go first because a non-empty folder cannot be deleted; failed deletes are
            // ignored and those files stay.
            if (c.isDirectory()) deleteContents(c);
            c.delete();
        }
    }
}
