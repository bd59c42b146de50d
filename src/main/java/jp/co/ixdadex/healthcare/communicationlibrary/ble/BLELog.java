package jp.co.ixdadex.healthcare.communicationlibrary.ble;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;

/**
 * BLELog class<br>
 * DebugLog class wrapper<br>
 * <br>
 */
public final class BLELog {

    /** log of warning level */
    public static synchronized void warn(final String key, final String subKey, final DebugLog.eLogKind lock,
            final Throwable t, final Object... messages) {
        // Every method is static synchronized, so log calls from different threads are serialized
        // on the BLELog class, and every line gets the "[BLE]" prefix.
        DebugLog.w("[BLE]", key, subKey, lock, t, messages);
    }

    /** log of information level */
    public static synchronized void info(final String key, final String subKey, final DebugLog.eLogKind lock,
            final Object... messages) {
        // Info has no Throwable form; a Throwable passed here is handed on among the messages.
        DebugLog.i("[BLE]", key, subKey, lock, messages);
    }

    /** log of warning level */
    public static synchronized void warn(final String key, final DebugLog.eLogKind lock, final Throwable t,
            final Object... messages) {
        // This overload is more specific than warn(key, lock, messages...), so a call whose first
        // message is a Throwable lands here with it as t. The same applies to error and to the
        // subKey overloads.
        DebugLog.w("[BLE]", key, lock, t, messages);
    }

    /** log through DebugLog.s */
    public static synchronized void print(final String key, final DebugLog.eLogKind lock, final Object... messages) {
        // Print goes through DebugLog.s and has no subKey or Throwable form.
        DebugLog.s("[BLE]", key, lock, messages);
    }

    /** log of error level */
    public static synchronized void error(final String key, final String subKey, final DebugLog.eLogKind lock,
            final Throwable t, final Object... messages) {
        DebugLog.e("[BLE]", key, subKey, lock, t, messages);
    }

    /** log of warning level */
    public static synchronized void warn(final String key, final String subKey, final DebugLog.eLogKind lock,
            final Object... messages) {
        DebugLog.w("[BLE]", key, subKey, lock, messages);
    }

    /** log of error level */
    public static synchronized void error(final String key, final DebugLog.eLogKind lock, final Throwable t,
            final Object... messages) {
        DebugLog.e("[BLE]", key, lock, t, messages);
    }

    /** log of information level */
    public static synchronized void info(final String key, final DebugLog.eLogKind lock, final Object... messages) {
        DebugLog.i("[BLE]", key, lock, messages);
    }

    /** log of error level */
    public static synchronized void error(final String key, final String subKey, final DebugLog.eLogKind lock,
            final Object... messages) {
        DebugLog.e("[BLE]", key, subKey, lock, messages);
    }

    /** log of warning level */
    public static synchronized void warn(final String key, final DebugLog.eLogKind lock, final Object... messages) {
        DebugLog.w("[BLE]", key, lock, messages);
    }

    /** log of error level */
    public static synchronized void error(final String key, final DebugLog.eLogKind lock, final Object... messages) {
        DebugLog.e("[BLE]", key, lock, messages);
    }

    /** log of debug level */
    public static synchronized void debug(final String key, final DebugLog.eLogKind lock, final Object... messages) {
        DebugLog.d("[BLE]", key, lock, messages);
    }

    /** log of information level, for report and server traces */
    public static synchronized void log(final String key, final DebugLog.eLogKind lock, final Object... messages) {
        DebugLog.i("[BLE]", key, lock, messages);
    }

    /** log of debug level, naming the method */
    public static synchronized void debugAt(final String key, final String method, final DebugLog.eLogKind lock,
            final Object... messages) {
        DebugLog.d("[BLE]", key, method, lock, messages);
    }

    /** log of information level, naming the method */
    public static synchronized void infoAt(final String key, final String method, final DebugLog.eLogKind lock,
            final Object... messages) {
        DebugLog.i("[BLE]", key, method, lock, messages);
    }

    /** log of warning level, naming the method */
    public static synchronized void warningAt(final String key, final String method, final DebugLog.eLogKind lock,
            final Object... messages) {
        DebugLog.w("[BLE]", key, method, lock, messages);
    }

    /** log of an exception at error level, naming the method */
    public static synchronized void exceptionAt(final String key, final String method, final DebugLog.eLogKind lock,
            final Throwable t, final Object... messages) {
        DebugLog.e("[BLE]", key, method, lock, t, messages);
    }

}
