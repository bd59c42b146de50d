/*
 * Stand-in for React Native's com.facebook.react.bridge.ReactApplicationContext (the real bridge
 * loads Android-native JNI libraries and cannot run on the JVM). Only what this project calls.
 */
package com.facebook.react.bridge;

import android.content.Context;

/**
 * ReactContext built on the application context.
 */
public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
