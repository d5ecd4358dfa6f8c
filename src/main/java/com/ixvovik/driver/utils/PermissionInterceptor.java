/*
 * Hooks the permission library's request step: the library's request runs only after the user
 * presses the dialog's positive button.
 */
package com.ixvovik.driver.utils;

import android.app.Activity;
import android.app.AlertDialog;

import com.hjq.permissions.IPermissionInterceptor;

import java.util.List;

/**
 * Explains in a dialog why the permissions are needed before they are requested.
 */
public class PermissionInterceptor implements IPermissionInterceptor {

    private final String message;

    public PermissionInterceptor(String message) {
        this.message = message;
    }

    @Override
    public void launchPermissionRequest(Activity activity, List<String> permissions, Runnable request) {
        // The negative button only closes the dialog, so request never runs and nothing is asked
        // for.
        new AlertDialog.Builder(activity)
                .setTitle("权限说明")
                .setMessage(message)
                .setPositiveButton("去开启", (dialog, which) -> request.run())
                .setNegativeButton("取消", null)
                .show();
    }
}
