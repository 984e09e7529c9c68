// Stand-in for AndPermission (served only without the members called here): one permission request. send() reports at once when all
// are granted, shows the rationale when one is set and due, and otherwise asks the system.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class Request implements Rationale {

    private final Activity activity;
    private int requestCode;
    private String[] permissions = new String[0];
    private RationaleListener rationaleListener;

    Request(Activity activity) {
        this.activity = activity;
    }

    public Request requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public Request permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public Request rationale(RationaleListener listener) {
        this.rationaleListener = listener;
        return this;
    }

    public void send() {
        List<String> denied = denied();
        if (denied.isEmpty()) {
            cancel();
            return;
        }
        if (rationaleListener != null) {
            for (String p : denied) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
                    rationaleListener.showRequestPermissionRationale(requestCode, this);
                    return;
                }
            }
        }
        resume();
    }

    private List<String> denied() {
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                denied.add(p);
            }
        }
        return denied;
    }

    @Override
    public void resume() {
        List<String> denied = denied();
        ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), requestCode);
    }

    /** Reports the current grant state without asking. */
    @Override
    public void cancel() {
        if (!(activity instanceof PermissionListener)) {
            return;
        }
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            results[i] = ContextCompat.checkSelfPermission(activity, permissions[i]);
        }
        AndPermission.onRequestPermissionsResult(requestCode, permissions, results, (PermissionListener) activity);
    }
}
