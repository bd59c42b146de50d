/*
 * Stand-in for React Native's com.facebook.react.bridge.NoSuchKeyException (the real bridge loads
 * Android-native JNI libraries and cannot run on the JVM).
 */
package com.facebook.react.bridge;

/**
 * Thrown when a ReadableMap has no entry under the key asked for.
 */
public class NoSuchKeyException extends RuntimeException {
    public NoSuchKeyException(String msg) {
        super(msg);
    }
}
