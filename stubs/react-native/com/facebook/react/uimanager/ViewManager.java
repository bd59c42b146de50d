/*
 * Stand-in for React Native's com.facebook.react.uimanager.ViewManager (the real bridge loads
 * Android-native JNI libraries and cannot run on the JVM). Only the type a ReactPackage returns.
 */
package com.facebook.react.uimanager;

/**
 * Creates and updates the native views of one JS component.
 */
public abstract class ViewManager {
}
