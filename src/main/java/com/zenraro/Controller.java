package com.zenraro;

import android.content.Context;
import android.text.TextUtils;

import com.zenraro.model.User;
import com.zenraro.tools.AddressUtils;

/**
 * Session state shared by the screens. The logged-in user is the one DamiTVAPP keeps, so both
 * always hold the same user.
 */
public class Controller {

    private static Controller instance;

    /** Video size type of the SIP engine configuration in use. */
    public int configType;
    private boolean showVersionDialog = true;

    private Controller() {
    }

    public static synchronized Controller getInstance(Context context) {
        if (instance == null) {
            instance = new Controller();
        }
        return instance;
    }

    /** The logged-in user, or null when nobody is logged in. */
    public User getUser() {
        return DamiTVAPP.getInstance().currentUser();
    }

    public void setUser(User user) {
        DamiTVAPP.getInstance().setUser(user);
    }

    /** Whether the update check may still offer a new version in this session. */
    public boolean isShowVersionDialog() {
        return showVersionDialog;
    }

    public void setShowVersionDialog(boolean show) {
        showVersionDialog = show;
    }

    /** Told that a newer version than the running one exists; nothing reads it back. */
    public void setUpgrade(boolean upgrade) {
    }

    /** "Province City" of the user's region ids, "" when unknown. */
    public String getUserArea(User user) {
        return user == null ? "" : new AddressUtils().getCityName(user.getProvince(), user.getCity());
    }

    public boolean isMySelf(String uid) {
        User me = getUser();
        return me != null && !TextUtils.isEmpty(uid) && uid.equals(me.getUid());
    }
}
