/*
 * Stand-in for React Native's com.facebook.react.bridge.ReadableType (the real bridge loads
 * Android-native JNI libraries and cannot run on the JVM).
 */
package com.facebook.react.bridge;

/**
 * Type of a value in a ReadableMap or ReadableArray.
 */
public enum ReadableType {
    Null,
    Boolean,
    Number,
    String,
    Map,
    Array
}
