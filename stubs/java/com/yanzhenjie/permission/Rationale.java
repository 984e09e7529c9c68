// Stand-in for AndPermission (served only without the members called here): the pending request shown with a rationale.
package com.yanzhenjie.permission;

public interface Rationale {
    void resume();

    void cancel();
}
