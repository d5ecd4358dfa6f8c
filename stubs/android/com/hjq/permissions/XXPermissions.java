// Stand-in for the XXPermissions library, which no registry here serves: it checks each
// permission on the device, opens the system page for each one missing and reports the result.
package com.hjq.permissions;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

public class XXPermissions {

    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();
    private IPermissionInterceptor interceptor = new IPermissionInterceptor() {
    };

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String permission) {
        permissions.add(permission);
        return this;
    }

    public XXPermissions interceptor(IPermissionInterceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    public void request(OnPermissionCallback callback) {
        interceptor.launchPermissionRequest(activity, permissions, () -> {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (String permission : permissions) {
                (isGranted(permission) ? granted : denied).add(permission);
            }
            List<String> asked = new ArrayList<>();
            for (String permission : denied) {
                Intent page = settingsPage(permission);
                if (page == null) {
                    asked.add(permission);
                } else {
                    activity.startActivity(page);
                }
            }
            if (!asked.isEmpty()) {
                activity.requestPermissions(asked.toArray(new String[0]), 0);
            }
            // Results are reported at once, before the user has answered any settings page or
            // permission dialog just opened, unlike XXPermissions, which calls back once the user
            // returns.
            if (!granted.isEmpty()) {
                callback.onGranted(granted, denied.isEmpty());
            }
            if (!denied.isEmpty()) {
                callback.onDenied(denied, false);
            }
        });
    }

    private boolean isGranted(String permission) {
        switch (permission) {
            case "android.permission.SYSTEM_ALERT_WINDOW":
                return Settings.canDrawOverlays(activity);
            case "android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS":
                return activity.getSystemService(PowerManager.class)
                        .isIgnoringBatteryOptimizations(activity.getPackageName());
            case "android.permission.NOTIFICATION_SERVICE":
                return activity.getSystemService(NotificationManager.class).areNotificationsEnabled();
            default:
                return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
    }

    private Intent settingsPage(String permission) {
        Uri packageUri = Uri.parse("package:" + activity.getPackageName());
        switch (permission) {
            case "android.permission.SYSTEM_ALERT_WINDOW":
                return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, packageUri);
            case "android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS":
                return new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, packageUri);
            case "android.permission.NOTIFICATION_SERVICE":
                return new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            default:
                return null;
        }
    }
}
