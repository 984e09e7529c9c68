package com.zenraro.gif;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenraro.down.GifDown;
import com.zenraro.down.HttpDownloader;
import com.zenraro.http.Request;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.GiftResultList;
import com.zenraro.model.Gift;
import com.zenraro.tools.LogUtils;
import com.zenraro.tools.SpUtils;

import java.io.File;
import java.util.List;

/**
 * Keeps the gift list (SpUtils.getGiftList) and the gifts' animation frames on the device.
 */
public class GiftUtils {

    /** Play time of one gift animation, in ms. */
    private static final int PLAY_MS = 3000;

    /**
     * Uses the stored list unless refresh is set or none is stored, in which case /gift/glist is
     * asked and its answer stored; then, off the main thread, downloads every animation zip
     * that is new or changed on the server (or whose frames are gone) and unpacks it.
     */
    public static void getGiftList(boolean refresh, final Context context) {
        final List<Gift> stored = parse(SpUtils.getGiftList());
        if (!refresh && stored != null && !stored.isEmpty()) {
            downloadGifs(context, stored);
            return;
        }
        Request.getInstance(context).getGiftList(0, 100, new ResultCallback<GiftResultList>() {
            @Override
            public void onCallback(GiftResultList result) {
                List<Gift> gifts = result.getResult_data();
                if (result.isSuccess() && gifts != null) {
                    SpUtils.setGiftList(new Gson().toJson(gifts));
                    downloadGifs(context, gifts);
                } else if (stored != null) {
                    downloadGifs(context, stored);
                }
            }
        });
    }

    private static List<Gift> parse(String json) {
        if (TextUtils.isEmpty(json)) return null;
        try {
            return new Gson().fromJson(json, new TypeToken<List<Gift>>() {}.getType());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void downloadGifs(Context context, final List<Gift> gifts) {
        final String zipDir = context.getPackageName() + "/gift_zip";
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Gift gift : gifts) {
                    String url = gift.getGif_url();
                    String gid = gift.getGid();
                    if (TextUtils.isEmpty(url) || TextUtils.isEmpty(gid)) continue;
                    GifDown down = SpUtils.getGifDown(gid);
                    boolean framesGone = TextUtils.isEmpty(down.gifPath) || !new File(down.gifPath).isDirectory();
                    if (framesGone || !url.equals(down.url) || HttpDownloader.checkFileModifie(gid, url)) {
                        LogUtils.d("GiftUtils", "download gift animation " + gid + " " + url);
                        new HttpDownloader().downFile(gid, url, PLAY_MS, zipDir, gid + ".zip");
                    }
                }
            }
        }, "gift-download").start();
    }
}
