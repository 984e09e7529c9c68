/*
 * Static helpers over Android SharedPreferences, mostly one file named by GLOBALCONFIG, plus the
 * UPNAME file for caller-keyed counts and one file per name for GifDown records. Every setter
 * opens an editor, writes, and calls apply(), so the in-memory value changes at once and the disk
 * write happens in the background. When a key is absent, the string getters return "", the unread
 * and first-flag getters return 0, and getUpNum returns -1. The two unread setters also post an
 * EventBus event carrying the new count, so subscribers learn of changes without polling.
 */
package com.zenraro.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenraro.DamiTVAPP;
import com.zenraro.down.GifDown;
import com.zenraro.event.ChatMessageChangedEvent;
import com.zenraro.event.FriendAddMessageChangedEvent;

import org.greenrobot.eventbus.EventBus;

public class SpUtils {

    /**
     * Every method reaches preferences through this context, captured once when SpUtils is first
     * loaded, so DamiTVAPP.getInstance() must already return the application by then.
     */
    private static Context mContext = DamiTVAPP.getInstance();

    /**
     * File used only by setUpNum and getUpNum; the key names inside it come from callers, not from
     * constants here.
     */
    public static final String UPNAME = "upSp";

    /**
     * Name of the shared config file; the key constants from LIVEIMGURL down to LOG_STATE live
     * inside it.
     */
    public static final String GLOBALCONFIG = "globalConfig";
    public static final String LIVEIMGURL = "liveImgUrl";
    public static final String LIVEIMGTITLE = "liveImgTitle";
    public static final String LIVEURL = "liveUrl";
    public static final String LIVESHAREDURL = "liveSharedUrl";
    public static final String GIFTLIST = "giftList";
    public static final String STARTIMAGEURL = "startImageUri";
    public static final String IMAGEHREF = "image_href";
    public static final String DURATION = "duration";
    public static final String CDN = "cdn";

    /**
     * Integer flags whose getters return 0 until a setter has stored a value.
     */
    public static final String FASHIONHOMEFIRST = "fashion_home_first";
    public static final String FASHIONCHATFIRST = "fashion_chat_first";
    public static final String FASHIONENTERFIRST = "fashion_enter_first";
    public static final String CHAT_UNREAD = "chat_unread";
    public static final String ASSISTANT_UNREAD = "assistant_unread";
    public static final String FRIEND_UNREAD = "friend_unread";

    /**
     * Holds whatever string DateUtil.getToday() returned when resetLogState last ran.
     */
    public static final String LOG_STATE = "log_uploading_state";

    public static SharedPreferences getUpSp() {
        return mContext.getSharedPreferences(UPNAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getGlobalConfig() {
        return mContext.getSharedPreferences(GLOBALCONFIG, Context.MODE_PRIVATE);
    }

    /**
     * Each distinct name is a separate preferences file; getGifDown and setGifDown use one file
     * per name.
     */
    public static SharedPreferences getSP(String name) {
        return mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getLiveImgUrl() {
        return getGlobalConfig().getString(LIVEIMGURL, "");
    }

    public static void setLiveImgUrl(String imgUrl) {
        SharedPreferences.Editor edit = getGlobalConfig().edit();
        edit.putString(LIVEIMGURL, imgUrl);
        edit.apply();
    }

    /**
     * The three keys go into one editor, so a single apply() stores them together; duration is
     * kept as a string and left for callers to parse.
     */
    public static void setStartBgConfig(String imgUrl, String duration, String href) {
        SharedPreferences.Editor edit = getGlobalConfig().edit();
        edit.putString(STARTIMAGEURL, imgUrl);
        edit.putString(DURATION, duration);
        edit.putString(IMAGEHREF, href);
        edit.apply();
    }

    public static String getStartImageUrL() {
        return getGlobalConfig().getString(STARTIMAGEURL, "");
    }


    public static String getDuration() {
        return getGlobalConfig().getString(DURATION, "");
    }

    public static String getImageHref() {
        return getGlobalConfig().getString(IMAGEHREF, "");
    }

    public static String getLiveImgTitle() {
        return getGlobalConfig().getString(LIVEIMGTITLE, "");
    }

    public static void setLiveImgTitle(String title) {
        SharedPreferences.Editor edit = getGlobalConfig().edit();
        edit.putString(LIVEIMGTITLE, title);
        edit.apply();
    }

    public static String getLiveUrl() {
        return getGlobalConfig().getString(LIVEURL, "");
    }

    public static void setLiveUrl(String liveUrl) {
        SharedPreferences.Editor edit = getGlobalConfig().edit();
        edit.putString(LIVEURL, liveUrl);
        edit.apply();
    }
    public static void setCdn(String cdn) {
        SharedPreferences.Editor edit = getGlobalConfig().edit();
        edit.putString(CDN, cdn);
        edit.apply();
    }

    public static String getCdn() {
        return getGlobalConfig().getString(CDN, "");
    }

    public static String getLiveSharedUrl() {
        return getGlobalConfig().getString(LIVESHAREDURL, "");
    }

    public static void setLiveSharedUrl(String sharedUrl) {
        SharedPreferences.Editor edit = getGlobalConfig().edit();
        edit.putString(LIVESHAREDURL, sharedUrl);
        edit.apply();
    }

    public static String getGiftList() {
        return getGlobalConfig().getString(GIFTLIST, "");
    }

    public static void setGiftList(String giftList) {
        SharedPreferences.Editor edit = getGlobalConfig().edit();
        edit.putString(GIFTLIST, giftList);
        edit.apply();
    }

    public static void setUpNum(String key, int num) {
        SharedPreferences.Editor edit = getUpSp().edit();
        edit.putInt(key, num);
        edit.apply();
    }

    /**
     * The -1 default tells an unset key apart from a stored zero: an unset key gives -1, but after
     * setUpNum("k", 0) the result is 0.
     */
    public static int getUpNum(String key) {
        return getUpSp().getInt(key, -1);
    }

    public static void setFashionHomeFirst(int value) {
        SharedPreferences.Editor edit = getGlobalConfig().edit();
        edit.putInt(FASHIONHOMEFIRST, value);
        edit.apply();
    }

    public static void setFashionChatFirst(int value) {
        SharedPreferences.Editor edit = getGlobalConfig().edit();
        edit.putInt(FASHIONCHATFIRST, value);
        edit.apply();
    }

    public static void setFashionEnterFirst(int value) {
        SharedPreferences.Editor edit = getGlobalConfig().edit();
        edit.putInt(FASHIONENTERFIRST, value);
        edit.apply();
    }

    /**
     * 未读消息总数
     */
    public static void setChatUnread(int unread) {
        SharedPreferences.Editor edit = getGlobalConfig().edit();
        edit.putInt(CHAT_UNREAD, unread);
        edit.apply();
        // The event is posted after apply(), which has already updated the in-memory copy, so a
        // subscriber calling getChatUnread sees the new count.
        EventBus.getDefault().post(new ChatMessageChangedEvent(unread));
    }

    public static int getChatUnread() {
        return getGlobalConfig().getInt(CHAT_UNREAD, 0);
    }

    public static void setFriendUnread(int unread) {
        SharedPreferences.Editor edit = getGlobalConfig().edit();
        edit.putInt(FRIEND_UNREAD, unread);
        edit.apply();
        // Same order as setChatUnread: store first, then post FriendAddMessageChangedEvent with
        // the stored count.
        EventBus.getDefault().post(new FriendAddMessageChangedEvent(unread));
    }

    public static int getFriendUnread() {
        return getGlobalConfig().getInt(FRIEND_UNREAD, 0);
    }

    public static int getFashionChatFirst() {
        return getGlobalConfig().getInt(FASHIONCHATFIRST, 0);
    }

    public static int getFashionHomeFirst() {
        return getGlobalConfig().getInt(FASHIONHOMEFIRST, 0);
    }

    public static int getFashionEnterFirst() {
        return getGlobalConfig().getInt(FASHIONENTERFIRST, 0);
    }

    /**
     * Always returns a new GifDown, never null; for a name never written, all strings are "" and
     * duration is 0, so an empty gifPath marks a missing record.
     */
    public static GifDown getGifDown(String name) {
        GifDown down;
        SharedPreferences sp = getSP(name);
        down = new GifDown();
        down.gifPath = sp.getString("gifPath", "");
        down.zipPath = sp.getString("zipPath", "");
        down.id = sp.getString("id", "");
        down.url = sp.getString("url", "");
        down.modified = sp.getString("modified", "");
        down.duration = sp.getInt("duration", 0);
        return down;
    }

    /**
     * Writes the same six keys that getGifDown reads; a key renamed here must be renamed there
     * too.
     */
    public static void setGifDown(String name, GifDown gif) {
        SharedPreferences.Editor edit = getSP(name).edit();
        edit.putString("gifPath", gif.gifPath);
        edit.putString("zipPath", gif.zipPath);
        edit.putString("url", gif.url);
        edit.putString("modified", gif.modified);
        edit.putInt("duration", gif.duration);
        edit.putString("id", gif.id);
        edit.apply();
    }

    /**
     * Returns "" until resetLogState has run at least once.
     */
    public static String getLogUploadingState() {
        return getGlobalConfig().getString(LOG_STATE, "");
    }

    public static void resetLogState() {
        // The same edit, put, and apply sequence as the other setters, written as one chained
        // call.
        getGlobalConfig().edit().putString(LOG_STATE, DateUtil.getToday()).apply();
    }
}
