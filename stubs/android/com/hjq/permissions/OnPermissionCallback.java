// Stand-in for the XXPermissions library, which no registry here serves.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /**
     * all: every permission asked for is granted.
     */
    void onGranted(List<String> permissions, boolean all);

    /**
     * never: the user asked not to be asked again; this stand-in cannot tell and passes false.
     */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
