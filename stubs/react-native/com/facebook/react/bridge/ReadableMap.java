/*
 * Stand-in for React Native's com.facebook.react.bridge.ReadableMap (the real bridge loads
 * Android-native JNI libraries and cannot run on the JVM). Only what this project calls.
 */
package com.facebook.react.bridge;

/**
 * Map of JS values keyed by name. A missing key throws NoSuchKeyException.
 */
public interface ReadableMap {
    ReadableType getType(String name);

    boolean getBoolean(String name);

    double getDouble(String name);

    String getString(String name);

    ReadableMap getMap(String name);

    ReadableArray getArray(String name);
}
