/*
 * Stand-in for React Native's com.facebook.react.bridge.Arguments (the real one builds a
 * WritableNativeMap, whose class loads the "reactnativejni" native library and so cannot run on
 * the JVM). Only what this project calls.
 */
package com.facebook.react.bridge;

/**
 * Factory of bridge values.
 */
public class Arguments {
    /**
     * @return a new, empty map
     */
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }
}
