/*
 * Stand-in for React Native's com.facebook.react.bridge.ReactContextBaseJavaModule (the real
 * bridge loads Android-native JNI libraries and cannot run on the JVM). Only what this project
 * calls.
 */
package com.facebook.react.bridge;

/**
 * Base of a native module built with the context of its React instance.
 */
public abstract class ReactContextBaseJavaModule implements NativeModule {
    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    }

    /**
     * Called by the host when its React instance is torn down.
     */
    public void invalidate() {
    }
}
