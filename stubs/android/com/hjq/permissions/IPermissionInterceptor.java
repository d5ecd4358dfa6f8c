// Stand-in for the XXPermissions library, which no registry here serves.
package com.hjq.permissions;

import android.app.Activity;

import java.util.List;

/**
 * Runs before the permissions are requested; the request goes on only when it runs request.
 */
public interface IPermissionInterceptor {

    default void launchPermissionRequest(Activity activity, List<String> permissions, Runnable request) {
        request.run();
    }
}
