package com.ixvovik.driver;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.soloader.SoLoader;
import com.ixvovik.driver.activity.MainActivity;
import com.ixvovik.driver.react.MyModule;
import com.ixvovik.driver.react.MyReactPackage;
import com.ixvovik.driver.service.OrderService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The host's part, shared by the tests and DriverStart: Robolectric starts the app, this plays
 * the JS side (MyModule from the app's own package, JS events recorded) and the device (the
 * services the app starts or stops, the main thread, media and speech engines).
 */
public class AppHost {

    /** Arguments.createMap() builds a native map; on the JVM it is React Native's JavaOnlyMap. */
    @Implements(Arguments.class)
    public static class ShadowArguments {
        @Implementation
        protected static WritableMap createMap() {
            return new JavaOnlyMap();
        }
    }

    public final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    public final List<String> jsEvents = new ArrayList<>();
    public final List<ShadowMediaPlayer> players = new ArrayList<>();
    public ActivityController<MainActivity> main;
    public ServiceController<OrderService> service;
    public MyModule module;

    public AppHost() {
        SoLoader.setInTestMode();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** Launches MainActivity and lets React Native create MyModule with the JS side's context. */
    public AppHost start() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ReactApplicationContext reactContext = new ReactApplicationContext(app) {
            @Override
            public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
                return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                        (proxy, method, args) -> jsEvents.add(args[0] + " " + args[1])));
            }
        };
        module = (MyModule) new MyReactPackage().createNativeModules(reactContext).get(0);
        reactContext.onHostResume(main.get());
        settle();
        return this;
    }

    /** Sends one JS call, written as JSON; returns what the promise was settled with, or null. */
    public Object call(String json) throws Exception {
        JSONObject object = new JSONObject(json);
        JavaOnlyMap map = new JavaOnlyMap();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = object.get(key);
            if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                map.putInt(key, (Integer) value);
            } else {
                map.putString(key, String.valueOf(value));
            }
        }
        Object[] result = {null};
        module.handleMessage(map, new PromiseImpl(args -> result[0] = args[0], null) {
            @Override // the bridge's own reject builds a native map, which the JVM can't load
            public void reject(String code, String message, Throwable throwable, WritableMap userInfo) {
                result[0] = "rejected " + (throwable != null ? throwable : message);
            }
        });
        settle();
        return result[0];
    }

    /** Runs what waits on the main thread (the device's clock moves on 0.1 s each time), and the services the app started or stopped. */
    public void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowApplication device = shadowOf(app);
        ComponentName orderService = new ComponentName(app, OrderService.class);
        for (Intent intent; (intent = device.getNextStartedService()) != null; ) {
            if (service == null) {
                service = Robolectric.buildService(OrderService.class, intent).create();
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener()
                        .onInit(TextToSpeech.SUCCESS);
                device.setComponentNameAndServiceForBindService(orderService, service.get().onBind(intent));
            }
            service.startCommand(0, 1);
        }
        while (device.getNextStoppedService() != null) {
            if (service != null) {
                service.destroy();
                service = null;
                device.setComponentNameAndServiceForBindService(orderService, null);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Keeps the app running for a while, as pushes come in on the connection's thread. */
    public void waitFor(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            settle();
        }
    }

    /** The raw names of the sounds started since the last call. */
    public List<String> takeSounds() {
        List<String> sounds = new ArrayList<>();
        for (ShadowMediaPlayer player : players) {
            if (player.getSourceResId() != 0) {
                sounds.add(app.getResources().getResourceEntryName(player.getSourceResId()));
            }
        }
        players.clear();
        return sounds;
    }

    /** A finger on the screen at x, y. */
    public void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A view of a window on screen; a popup's own decor view is searched too. */
    public View view(int id) {
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews()) {
            View view = find(window, id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private static View find(View view, int id) {
        if (view.getId() == id) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
