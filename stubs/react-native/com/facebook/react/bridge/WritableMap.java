/*
 * Stand-in for React Native's com.facebook.react.bridge.WritableMap (the real bridge loads
 * Android-native JNI libraries and cannot run on the JVM). Only what this project calls.
 */
package com.facebook.react.bridge;

/**
 * Map of JS values that native code fills, e.g. as the fields of an event.
 */
public interface WritableMap extends ReadableMap {
    void putString(String key, String value);

    void putDouble(String key, double value);
}
