/*
 * Stand-in for React Native's com.facebook.react.bridge.NativeModule (the real bridge loads
 * Android-native JNI libraries and cannot run on the JVM). Only what this project calls.
 */
package com.facebook.react.bridge;

/**
 * A native module that a ReactPackage hands to the host.
 */
public interface NativeModule {
    /**
     * @return the name under which JS reaches the module
     */
    String getName();
}
