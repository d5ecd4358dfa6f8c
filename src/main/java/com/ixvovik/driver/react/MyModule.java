/*
 * Exposes a React Native module named MyModule, whose one method takes a map with a type string
 * and runs the matching action. The actions store settings, the request URL, the login identity
 * and the push server address on the MainApplication singleton. Other actions start or stop
 * OrderService, connect the push client, request permissions, open settings or play sounds. Order
 * matters here, because login binds the uid only if connectCIM has already got the push client
 * connected.
 */
package com.ixvovik.driver.react;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.ixvovik.driver.MainApplication;
import com.ixvovik.driver.R;
import com.ixvovik.driver.service.OrderService;
import com.ixvovik.driver.utils.AudioPlayer;
import com.ixvovik.driver.utils.NotificationsUtils;
import com.ixvovik.driver.utils.PermissionInterceptor;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.farsunset.cim.sdk.android.CIMPushManager;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

public class MyModule extends ReactContextBaseJavaModule {
    ReactApplicationContext mContext;

    public MyModule(ReactApplicationContext context) {
        super(context);
        mContext = context;

    }

    /**
     * Only check_notice_enabled resolves the promise. A missing "type" rejects it and returns. Any
     * exception, such as a missing key or a null current activity, is logged and rejects the
     * promise.
     */
    @ReactMethod
    public void handleMessage(ReadableMap map, Promise promise) {
        try {
            if (!map.hasKey("type")) {
                promise.reject("no_type", "type is missing");
                return;
            }
            // A type key that is present but holds null makes the string switch throw a
            // NullPointerException, which the outer catch turns into a rejection.
            switch (map.getString("type")) {
                case "startService": {

                    break;
                }

                case "check_notice_enabled": {

                    //检查通知权限是否开启
                    promise.resolve(NotificationsUtils.isNotificationEnabled(getCurrentActivity()));
                    break;
                }

                case "set_notice_enabled": {
                    goToSet();
                    break;

                }

                case "check_sys_permission": {
                    checkSysPermission();
                    break;

                }

                case "setVoice": {

                    //是否启用声音
                    boolean enabled = map.getBoolean("voiceEnabled");
                    // The flag is only stored on the application singleton, and this module never
                    // reads it back.
                    MainApplication.getInstance().setVoice(enabled);


                    break;
                }

                case "setSpecialVoice": {

                    //是否启用专属语音
                    boolean enabled = map.getBoolean("specialVoiceEnabled");
                    MainApplication.getInstance().setSpecialVoiceEnabled(enabled);


                    break;
                }

                case "setVibration": {

                    //是否启用振动
                    boolean enabled = map.getBoolean("vibrationEnabled");
                    MainApplication.getInstance().setVibration(enabled);


                    break;
                }
                // Plays the raw resource zxdd, using the current activity as the context.
                case "playExclusiveVoice": {

                    //播放专属语音
                    AudioPlayer.play(getCurrentActivity(), R.raw.zxdd);

                    break;
                }

                case "setUrl": {

                    //设置请求的url
                    String url = map.getString("url");
                    MainApplication.getInstance().setUrl(url);

                    break;
                }

                case "setFloatBtnEnabled": {
                    //是否开启悬浮球
                    boolean enabled = map.getBoolean("floatBtnEnabled");
                    MainApplication.getInstance().setFloatBtnEnabled(enabled);


                    break;
                }

                case "connectCIM": {
                    //连接CIM
                    connectCIM(map);

                    break;
                }

                case "login": {

                    //获取id和token
                    String token = map.getString("token");
                    String uid = map.getString("uid");

                    //保存在全局
                    MainApplication.getInstance().setToken(token);
                    // Token and uid are saved before the bind attempt, so they stay stored even
                    // when binding is skipped below.
                    MainApplication.getInstance().setUid(uid);


                    //cim登录绑定
                    if (CIMPushManager.isConnected(MainApplication.getInstance())) {
                        CIMPushManager.bind(MainApplication.getInstance(), uid);
                    } else {
                        // Binding is skipped with only a log entry, and nothing in this method
                        // tries it again later.
                        Log.d("CIM", "服务器还没有连接成功，无法绑定账号");
                    }

                    //启动service
                    try {
                        // From API 26, a service started from the background must use
                        // startForegroundService, and the service then has to call startForeground
                        // promptly. A failure here rejects the promise.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            getCurrentActivity().startForegroundService(new Intent(getCurrentActivity(), OrderService.class));
                        } else {
                            getCurrentActivity().startService(new Intent(getCurrentActivity(), OrderService.class));
                        }

                    } catch (Exception e) {
                        promise.reject(e);
                    }

                    break;
                }

                // Identity is cleared first, then the service and the push client are stopped, and
                // then connectCIM reconnects with the ip and port from this same map. A logout map
                // without those keys throws after the stop, which leaves the client stopped and
                // the promise rejected.
                case "logout": {

                    //从全局删除身份信息
                    MainApplication.getInstance().setToken(null);
                    MainApplication.getInstance().setUid(null);

                    //停止Service
                    getCurrentActivity().stopService(new Intent(getCurrentActivity(), OrderService.class));


                    //停止cim
                    CIMPushManager.stop(MainApplication.getInstance());


                    //连接CIM
                    connectCIM(map);

                    break;
                }

                case "mockSend": {
                    //模拟发单
                    int orderType = map.getInt("orderType");
                    // An orderType of 1 plays order_tips and 3 plays nothing, while any other
                    // value, for example 2, plays line_tips.
                    if (orderType == 1) {
                        AudioPlayer.play(MainApplication.getInstance(), R.raw.order_tips);

                    } else if (orderType == 3) {

                    } else {
                        AudioPlayer.play(MainApplication.getInstance(), R.raw.line_tips);

                    }


                    break;
                }


                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(e);
        }


    }

    /**
     * 检测权限
     */
    private void checkSysPermission() {

        // The request runs asynchronously and shows the interceptor's explanatory text first. The
        // results are only logged, so handleMessage returns before the user answers and never
        // reports the outcome.
        XXPermissions.with(getCurrentActivity())
                // 申请悬浮窗权限
                .permission("android.permission.SYSTEM_ALERT_WINDOW")
                .permission("android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS")
                .permission("android.permission.NOTIFICATION_SERVICE")
                .interceptor(new PermissionInterceptor("为了让您更好的接单，我们需要开启一下权限：\n1.在其他应用显示的权限\n2.忽略电池优化,允许应用后台运行\n3.通知显示权限"))
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        Log.d("权限获取成功", "" + all);
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        Log.d("权限获取失败", permissions.toString() + "," + never);
                        // After logging, the callback interface's default denial handling still
                        // runs.
                        OnPermissionCallback.super.onDenied(permissions, never);
                    }
                });
    }

    /**
     * 去系统设置开启通知
     */
    protected void goToSet() {
        Intent intent = new Intent();
        // The new-task flag starts the settings screen in a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // From API 9 onward, the app details screen opens for this package through a package
            // URI. The older branch targets the settings class directly and passes the package
            // name as an extra.
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getCurrentActivity().getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getCurrentActivity().getPackageName());
        }
        getCurrentActivity().startActivity(intent);
    }

    private void connectCIM(ReadableMap map) {
        String ip = map.getString("ip");
        int port = map.getInt("port");

        // The address is saved on the application singleton before connecting, so it is stored
        // whether or not the connection succeeds.
        MainApplication.getInstance().setCim_ip(ip);
        MainApplication.getInstance().setCim_port(port);

        CIMPushManager.connect(MainApplication.getInstance(), ip, port);

    }

    @Override
    public String getName() {
        // JavaScript looks the module up under this name, for example as NativeModules.MyModule.
        return "MyModule";
    }
}
