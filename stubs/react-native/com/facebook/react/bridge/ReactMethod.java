/*
 * Stand-in for React Native's com.facebook.react.bridge.ReactMethod (the real bridge loads
 * Android-native JNI libraries and cannot run on the JVM). Only what this project calls.
 */
package com.facebook.react.bridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a module method that JS may call.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReactMethod {
}
