/*
 * React Native calls createNativeModules while building its context; the package stores that
 * context on MainApplication before creating MyModule, so native code can reach JS through it.
 */
package com.ixvovik.driver.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.ixvovik.driver.MainApplication;

import java.util.Collections;
import java.util.List;

/**
 * The app's own package: registers MyModule and keeps its context on MainApplication.
 */
public class MyReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call replaces the stored context with the newest one.
        MainApplication.setReactApplicationContext(reactContext);
        return Collections.singletonList(new MyModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
