/*
 * Static facade that forwards debug, error, info, verbose and warning messages to DebugLogWriter,
 * tagging every one with the LIBRARY log category. The setup calls, initialize and setLoggable, go
 * to DebugLog instead. The class keeps no state of its own.
 */
package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.IxdadexUtility;

import internal.sdk.core.ble.util.log.DebugLogWriter;

import android.content.Context;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;

public class IxdadexDebugLog {

    /**
     * Each level comes in up to three shapes: class plus method plus format, class plus format, or
     * format alone. The varargs are passed to the writer unchanged.
     */
    public static void d(String className, String methodName, String format, Object... args) {
        DebugLogWriter.debug(className, methodName, format, DebugLogWriter.LogCategory.LIBRARY, args);
    }

    public static void d(String className, String format, Object... args) {
        DebugLogWriter.debug(className, format, DebugLogWriter.LogCategory.LIBRARY, args);
    }

    /**
     * Format-only calls put the format in the first slot and an empty string in the second. These
     * are the same positions the class-and-format overload uses for class name and format.
     */
    public static void d(String format, Object... args) {
        DebugLogWriter.debug(format, "", DebugLogWriter.LogCategory.LIBRARY, args);
    }

    public static void e(String className, String methodName, String format, Object... args) {
        DebugLogWriter.error(className, methodName, format, DebugLogWriter.LogCategory.LIBRARY, args);
    }

    public static void e(String className, String format, Object... args) {
        DebugLogWriter.error(className, format, DebugLogWriter.LogCategory.LIBRARY, args);
    }

    public static void e(String format, Object... args) {
        DebugLogWriter.error(format, "", DebugLogWriter.LogCategory.LIBRARY, args);
    }

    public static void i(String className, String methodName, String format, Object... args) {
        DebugLogWriter.info(className, methodName, format, DebugLogWriter.LogCategory.LIBRARY, args);
    }

    public static void i(String className, String format, Object... args) {
        DebugLogWriter.info(className, format, DebugLogWriter.LogCategory.LIBRARY, args);
    }

    public static void i(String format, Object... args) {
        DebugLogWriter.info(format, "", DebugLogWriter.LogCategory.LIBRARY, args);
    }

    /**
     * Configuration is delegated to DebugLog, not DebugLogWriter, which all the logging methods
     * here call.
     */
    public static void initialize(Context context) {
        DebugLog.initialize(context);
    }

    /**
     * The loggable value is passed through unchecked; any range it must fall in is set by
     * DebugLog.
     */
    public static void setLoggable(int loggable) {
        DebugLog.setLoggable(loggable);
    }

    public static void v(String className, String methodName, String format, Object... args) {
        DebugLogWriter.verbose(className, methodName, format, DebugLogWriter.LogCategory.LIBRARY, args);
    }

    /**
     * Verbose and warn have no class-and-format overload, so a call like v("Tag", "msg") binds
     * here with "Tag" as the format and "msg" as a format argument.
     */
    public static void v(String format, Object... args) {
        DebugLogWriter.verbose(format, "", DebugLogWriter.LogCategory.LIBRARY, args);
    }

    public static void w(String className, String methodName, String format, Object... args) {
        DebugLogWriter.warn(className, methodName, format, DebugLogWriter.LogCategory.LIBRARY, args);
    }

    public static void w(String format, Object... args) {
        DebugLogWriter.warn(format, "", DebugLogWriter.LogCategory.LIBRARY, args);
    }
}
