/*
 * Configures the React Native host for the new architecture, with developer support off, packages
 * taken from the generated PackageList and index as the JavaScript entry module. It also gives
 * React Native a builder for the TurboModule delegate and a JSI module package whose single spec
 * provides the Fabric UIManager. When React Native asks that spec for its provider, core and app
 * components are registered on a new ComponentFactory. The view managers from the instance manager
 * are wrapped in a registry, and both the factory and the registry go into a
 * FabricJSIModuleProvider.
 */
package com.ixvovik.driver.newarchitecture;

import android.app.Application;

import com.ixvovik.driver.newarchitecture.components.MainComponentsRegistry;
import com.ixvovik.driver.newarchitecture.modules.MainApplicationTurboModuleManagerDelegate;
import com.facebook.react.PackageList;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactPackageTurboModuleManagerDelegate;
import com.facebook.react.bridge.JSIModulePackage;
import com.facebook.react.bridge.JSIModuleProvider;
import com.facebook.react.bridge.JSIModuleSpec;
import com.facebook.react.bridge.JSIModuleType;
import com.facebook.react.bridge.JavaScriptContextHolder;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.UIManager;
import com.facebook.react.fabric.ComponentFactory;
import com.facebook.react.fabric.CoreComponentsRegistry;
import com.facebook.react.fabric.EmptyReactNativeConfig;
import com.facebook.react.fabric.FabricJSIModuleProvider;
import com.facebook.react.uimanager.ViewManagerRegistry;

import java.util.ArrayList;
import java.util.List;

public class MainApplicationReactNativeHost extends ReactNativeHost {
  public MainApplicationReactNativeHost(Application application) {
    super(application);
  }

  @Override
  public boolean getUseDeveloperSupport() {
        // Returning false turns off the developer menu and the dev server, so the app runs from
        // the bundled JavaScript.
        return false;
  }

  @Override
  protected List<ReactPackage> getPackages() {
    List<ReactPackage> packages = new PackageList(this).getPackages();
    return packages;
  }

  @Override
  protected String getJSMainModuleName() {
    return "index";
  }

  @Override
  protected ReactPackageTurboModuleManagerDelegate.Builder getReactPackageTurboModuleManagerDelegateBuilder() {
          // React Native calls build on this builder with the context and the package list to get
          // the TurboModule delegate.
          return new MainApplicationTurboModuleManagerDelegate.Builder();
  }

  @Override
  protected JSIModulePackage getJSIModulePackage() {
          return new JSIModulePackage() {
              @Override
              public List<JSIModuleSpec> getJSIModules(
                      final ReactApplicationContext reactApplicationContext,
                      final JavaScriptContextHolder jsContext) {
                  final List<JSIModuleSpec> specs = new ArrayList<>();

                  specs.add(
                          new JSIModuleSpec() {
                              @Override
                              public JSIModuleType getJSIModuleType() {
                                  return JSIModuleType.UIManager;
                              }

                              @Override
                              public JSIModuleProvider<UIManager> getJSIModuleProvider() {
                                  final ComponentFactory componentFactory = new ComponentFactory();
                                  // Core components and app components are registered on the same
                                  // factory, so the Fabric provider created below knows both sets.
                                  CoreComponentsRegistry.register(componentFactory);
                                  MainComponentsRegistry.register(componentFactory);

                                   final ReactInstanceManager reactInstanceManager = getReactInstanceManager();
              
                                   ViewManagerRegistry viewManagerRegistry =
                                          new ViewManagerRegistry(
                                                  reactInstanceManager.getOrCreateViewManagers(reactApplicationContext));

                                  return new FabricJSIModuleProvider(
                                          reactApplicationContext,
                                          componentFactory,
                                          new EmptyReactNativeConfig(),
                                          viewManagerRegistry);
                              }
                          });

                  return specs;
              }
          };
      }
}
