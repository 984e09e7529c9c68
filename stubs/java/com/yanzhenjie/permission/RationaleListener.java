// Stand-in for AndPermission (served only without the members called here): asked to show why permissions are needed.
package com.yanzhenjie.permission;

public interface RationaleListener {
    void showRequestPermissionRationale(int requestCode, Rationale rationale);
}
