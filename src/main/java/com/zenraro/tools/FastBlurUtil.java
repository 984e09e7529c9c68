package com.zenraro.tools;

import android.graphics.Bitmap;

/** Box blur over a down-scaled copy, for blurred backgrounds. */
public class FastBlurUtil {

    /**
     * Returns a blurred copy of the bitmap shrunk by scale (e.g. 5 gives a fifth of the size);
     * null stays null.
     */
    public static Bitmap toBlur(Bitmap src, int scale) {
        if (src == null) return null;
        scale = Math.max(scale, 1);
        int w = Math.max(src.getWidth() / scale, 1), h = Math.max(src.getHeight() / scale, 1);
        Bitmap bmp = Bitmap.createScaledBitmap(src, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pix = new int[w * h];
        bmp.getPixels(pix, 0, w, 0, 0, w, h);
        blur(pix, w, h, 8);
        bmp.setPixels(pix, 0, w, 0, 0, w, h);
        return bmp;
    }

    /** Box blur passes (horizontal then vertical, twice), radius r, in place. */
    private static void blur(int[] pix, int w, int h, int r) {
        int[] tmp = new int[pix.length];
        for (int pass = 0; pass < 2; pass++) {
            pass(pix, tmp, w, h, r, 1, w);
            pass(tmp, pix, h, w, r, w, 1);
        }
    }

    /** Blurs lines of length len (element step) across count lines (line step) from in to out. */
    private static void pass(int[] in, int[] out, int len, int count, int r, int step, int line) {
        for (int l = 0; l < count; l++) {
            int base = l * line;
            for (int i = 0; i < len; i++) {
                int a = 0, rr = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int c = in[base + k * step];
                    a += c >>> 24; rr += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff; n++;
                }
                out[base + i * step] = (a / n) << 24 | (rr / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
