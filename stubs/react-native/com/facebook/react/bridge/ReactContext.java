/*
 * Stand-in for React Native's com.facebook.react.bridge.ReactContext (the real bridge loads
 * Android-native JNI libraries and cannot run on the JVM). Only what this project calls, plus
 * registerJSModule, through which the host plays the JS side.
 */
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Android context of a React instance: hands out the JS modules and runs work on the UI thread.
 */
public class ReactContext extends ContextWrapper {
    private final Map<Class<?>, Object> mJSModules = new HashMap<>();
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    public ReactContext(Context base) {
        super(base);
    }

    /**
     * @return the JS module the host registered for this interface
     * @throws IllegalStateException when the host registered none, as before the React instance
     *                               is set up
     */
    public <T> T getJSModule(Class<T> jsInterface) {
        Object module = mJSModules.get(jsInterface);
        if (module == null) {
            throw new IllegalStateException("Tried to access a JS module before the React instance was fully set up");
        }
        return jsInterface.cast(module);
    }

    /**
     * Stand-in only: the host registers what receives the calls of a JS module.
     */
    public <T> void registerJSModule(Class<T> jsInterface, T module) {
        mJSModules.put(jsInterface, module);
    }

    /**
     * Posts the runnable to the UI (main) thread.
     */
    public void runOnUiQueueThread(Runnable runnable) {
        mUiHandler.post(runnable);
    }
}
