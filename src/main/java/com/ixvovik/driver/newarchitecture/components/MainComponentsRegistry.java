package com.ixvovik.driver.newarchitecture.components;

import com.facebook.jni.HybridData;
import com.facebook.react.fabric.ComponentFactory;
import com.facebook.soloader.SoLoader;

/**
* Class responsible to load the custom Fabric Components. This class has native methods and needs a
* corresponding C++ implementation/header file to work correctly.
*/
public class MainComponentsRegistry {
    /**
     * Handle to the native peer. It lives as long as this object does.
     */
    private final HybridData mHybridData;
  
    static {
        // Loaded in a static block so the library exists before any initHybrid call.
        SoLoader.loadLibrary("fabricjni");
    }
  
    private MainComponentsRegistry(ComponentFactory componentFactory) {
        mHybridData = initHybrid(componentFactory);
    }
  
    /**
     * Each call creates a new native registry bound to the given factory.
     */
    public static MainComponentsRegistry register(ComponentFactory componentFactory) {
        return new MainComponentsRegistry(componentFactory);
    }
  
    private native HybridData initHybrid(ComponentFactory componentFactory);
}
