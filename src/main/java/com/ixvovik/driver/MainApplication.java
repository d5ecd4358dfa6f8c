/*
 * Keeps process-wide state for the app. onCreate stores the Application in a static field and
 * builds Hawk storage, so getInstance returns null until the platform has created the app.
 * Settings from the JS side are held only in memory, and getToken and getUrl supply defaults for
 * unset values. getReactNativeHost chooses one of two hosts by a constant, and setFloatBtnEnabled
 * reaches OrderService through a short-lived bind.
 */
package com.ixvovik.driver;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;
import com.ixvovik.driver.config.Constant;
import com.ixvovik.driver.newarchitecture.MainApplicationReactNativeHost;
import com.ixvovik.driver.react.MyReactPackage;
import com.ixvovik.driver.service.OrderService;
import com.orhanobut.hawk.Hawk;

import java.util.List;

/**
 * Holds the settings that JS sends through MyModule for the whole process, and the React Native
 * host.
 */
public class MainApplication extends Application implements ReactApplication {
    /**
     * Off: the new architecture's native libraries (fabricjni, ggkc_appmodules) are not part of
     * this project.
     */
    public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;

    private static MainApplication instance;
    /**
     * Written by MyReactPackage.createNativeModules; a newer React context replaces the older one.
     */
    private static ReactApplicationContext reactApplicationContext;

    /**
     * Null until set, or after setToken(null); getToken turns that into an empty string, which
     * ApiTest sees as an empty token header.
     */
    private String token;
    private String uid;
    /**
     * Null means no override, so setUrl(null) restores the default that getUrl returns.
     */
    private String url;
    /**
     * Sound and vibration start enabled, so alerts play before JS sends any setting.
     */
    private boolean voice = true;
    private boolean specialVoiceEnabled = true;
    private boolean vibration = true;
    private boolean floatBtnEnabled;
    private String cim_ip;
    private int cim_port;

    /**
     * The host in use while IS_NEW_ARCHITECTURE_ENABLED is false: no developer support, the
     * autolinked packages plus MyReactPackage, and index as the JS entry module.
     */
    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            List<ReactPackage> packages = new PackageList(this).getPackages();
            // Appended so MyModule is registered next to the autolinked modules.
            packages.add(new MyReactPackage());
            return packages;
        }

        @Override
        protected String getJSMainModuleName() {
            return "index";
        }
    };

    /**
     * Built even while the flag is off; getReactNativeHost does not return it then.
     */
    private final ReactNativeHost mNewArchitectureNativeHost = new MainApplicationReactNativeHost(this);

    @Override
    public ReactNativeHost getReactNativeHost() {
        return IS_NEW_ARCHITECTURE_ENABLED ? mNewArchitectureNativeHost : mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Hawk must be built before any Hawk read, such as MainActivity's check for isFirst.
        Hawk.init(this).build();
    }

    public static MainApplication getInstance() {
        return instance;
    }

    /**
     * The context React Native handed to MyReactPackage, or null before MyModule exists.
     */
    public static ReactApplicationContext getReactApplicationContext() {
        return reactApplicationContext;
    }

    public static void setReactApplicationContext(ReactApplicationContext context) {
        reactApplicationContext = context;
    }

    /**
     * Never null: no token reads as empty.
     */
    public String getToken() {
        return token == null ? "" : token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * The API's base address: Constant.url until JS sets one.
     */
    public String getUrl() {
        return url == null ? Constant.INSTANCE.getUrl() : url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean getVoice() {
        return voice;
    }

    public void setVoice(boolean voice) {
        this.voice = voice;
    }

    public void setSpecialVoiceEnabled(boolean specialVoiceEnabled) {
        this.specialVoiceEnabled = specialVoiceEnabled;
    }

    public boolean getVibration() {
        return vibration;
    }

    public void setVibration(boolean vibration) {
        this.vibration = vibration;
    }

    /**
     * Shows or removes the floating icon of the running OrderService. Binding with no flags
     * reaches the service only while it runs.
     */
    public void setFloatBtnEnabled(boolean floatBtnEnabled) {
        this.floatBtnEnabled = floatBtnEnabled;
        bindService(new Intent(this, OrderService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A binder of another type is not cast and nothing is shown or removed, but the
                // service is still unbound below.
                if (service instanceof OrderService.LocalBinder) {
                    OrderService orderService = ((OrderService.LocalBinder) service).getService();
                    // Reads the parameter, which shadows the field, so each call applies its own
                    // value.
                    if (floatBtnEnabled) {
                        orderService.startFloatingIcon();
                    } else {
                        orderService.removeFloatIconView();
                    }
                }
                // Unbinds right after acting, so every call binds anew and no connection stays
                // open.
                unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, 0);
    }

    public void setCim_ip(String cim_ip) {
        this.cim_ip = cim_ip;
    }

    public void setCim_port(int cim_port) {
        this.cim_port = cim_port;
    }
}
