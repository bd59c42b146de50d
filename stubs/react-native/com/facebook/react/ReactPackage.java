/*
 * Stand-in for React Native's com.facebook.react.ReactPackage (the real bridge loads
 * Android-native JNI libraries and cannot run on the JVM). Only what this project calls.
 */
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

/**
 * What an app registers with its React host: the native modules and view managers it provides.
 */
public interface ReactPackage {
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);

    List<ViewManager> createViewManagers(ReactApplicationContext reactContext);
}
