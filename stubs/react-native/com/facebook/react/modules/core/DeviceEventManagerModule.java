/*
 * Stand-in for React Native's com.facebook.react.modules.core.DeviceEventManagerModule (the real
 * bridge loads Android-native JNI libraries and cannot run on the JVM). Only what this project
 * calls.
 */
package com.facebook.react.modules.core;

/**
 * Holds the JS module through which native code emits device events.
 */
public class DeviceEventManagerModule {
    /**
     * JS module receiving device events; JS listens to them through DeviceEventEmitter.
     */
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
