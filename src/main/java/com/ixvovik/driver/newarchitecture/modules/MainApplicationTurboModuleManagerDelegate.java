/*
 * Supplies the TurboModule delegate that creates native modules from the app's packages, with its
 * native methods implemented in a loaded native library. The host returns Builder, and build wraps
 * the context and the package list into a new delegate.
 */
package com.ixvovik.driver.newarchitecture.modules;

import com.facebook.jni.HybridData;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactPackageTurboModuleManagerDelegate;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.soloader.SoLoader;

import java.util.List;

/**
 * Class responsible to load the TurboModules.
 */
public class MainApplicationTurboModuleManagerDelegate
        extends ReactPackageTurboModuleManagerDelegate {

    private static volatile boolean sIsSoLibraryLoaded;

    protected MainApplicationTurboModuleManagerDelegate(
            ReactApplicationContext reactApplicationContext, List<ReactPackage> packages) {
        super(reactApplicationContext, packages);
    }

    @Override
    protected synchronized void maybeLoadOtherSoLibraries() {
        // The static volatile flag lets delegates created after a successful load skip loading the
        // library again. It is set only after loadLibrary returns, so a load that throws is tried
        // again next time.
        if (!sIsSoLibraryLoaded) {
            SoLoader.loadLibrary("ggkc_appmodules");
            sIsSoLibraryLoaded = true;
        }
    }

    protected native HybridData initHybrid();

    native boolean canCreateTurboModule(String moduleName);

    public static class Builder extends ReactPackageTurboModuleManagerDelegate.Builder {

        @Override
        protected MainApplicationTurboModuleManagerDelegate build(
                ReactApplicationContext context, List<ReactPackage> packages) {
            return new MainApplicationTurboModuleManagerDelegate(context, packages);
        }
    }
}
