/*
 * Stand-in for React Native's com.facebook.react.bridge.ReadableArray (the real bridge loads
 * Android-native JNI libraries and cannot run on the JVM). Only what this project calls.
 */
package com.facebook.react.bridge;

/**
 * Array of JS values.
 */
public interface ReadableArray {
    ReadableType getType(int index);

    boolean getBoolean(int index);

    double getDouble(int index);

    String getString(int index);

    ReadableMap getMap(int index);

    ReadableArray getArray(int index);
}
