package jp.co.ixdadex.healthcare.communicationlibrary.ogsc;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;

/**
 * This is the logger class for OGSC.
 */
public final class OGSCLog {

    /**
     * Packs tag and header as String and publishes tag and body by category information.
     * @param logTag  the log tag
     * @param logHead the log header (name of sender or receiver)
     * @param logKind Log category information.
     * @param args Object to be displayed in String format
     */
    public static synchronized void logDebugTagged(String logTag, String logHead, DebugLog.eLogKind logKind, Object... args) {
        // Every wrapper here is static synchronized on OGSCLog, so log calls from several threads
        // run one at a time. Each adds the "[OGSC]" prefix.
        DebugLog.s("[OGSC]", logTag, logHead, logKind, args);
    }

    /**
     * Display tag and body by category information.
     * @param logTag  the log tag
     * @param logKind Log category information.
     * @param tr The exception.
     * @param args Object to be displayed in String format
     */
    public static synchronized void logWarningThrowable(String logTag, DebugLog.eLogKind logKind, Throwable tr, Object... args) {
        // The throwable goes before the variable arguments, so it is not formatted as part of the
        // message.
        DebugLog.w("[OGSC]", logTag, logKind, tr, args);
    }

    /**
     * Display tag and body by category information.
     * @param logTag  the log tag
     * @param logKind Log category information.
     * @param args Object to be displayed in String format
     */
    public static synchronized void logDebug(String logTag, DebugLog.eLogKind logKind, Object... args) {
        // Debug output goes through DebugLog.s, as in logDebugTagged.
        DebugLog.s("[OGSC]", logTag, logKind, args);
    }

    /**
     * Packs tag and header as String and publishes tag and body by category information.
     * @param logTag  the log tag
     * @param logHead the log header (name of sender or receiver)
     * @param logKind Log category information.
     * @param args Object to be displayed in String format
     */
    public static synchronized void logInfoTagged(String logTag, String logHead, DebugLog.eLogKind logKind, Object... args) {
        // The tagged variants pass logHead as a separate header and do not merge it into the tag.
        DebugLog.i("[OGSC]", logTag, logHead, logKind, args);
    }

    /**
     * Display tag and body by category information.
     * @param logTag  the log tag
     * @param logKind Log category information.
     * @param tr The exception.
     * @param args Object to be displayed in String format
     */
    public static synchronized void logErrorThrowable(String logTag, DebugLog.eLogKind logKind, Throwable tr, Object... args) {
        DebugLog.e("[OGSC]", logTag, logKind, tr, args);
    }

    /**
     * Display tag and body by category information.
     * @param logTag  the log tag
     * @param logKind Log category information.
     * @param args Object to be displayed in String format
     */
    public static synchronized void logInfo(String logTag, DebugLog.eLogKind logKind, Object... args) {
        DebugLog.i("[OGSC]", logTag, logKind, args);
    }

    /**
     * Packs tag and header as String and publishes tag and body by category information.
     * @param logTag  the log tag
     * @param logHead the log header (name of sender or receiver)
     * @param logKind Log category information.
     * @param args Object to be displayed in String format
     */
    public static synchronized void logWarningTagged(String logTag, String logHead, DebugLog.eLogKind logKind, Object... args) {
        DebugLog.w("[OGSC]", logTag, logHead, logKind, args);
    }

    /**
     * Display tag and body by category information.
     * @param logTag  the log tag
     * @param logKind Log category information.
     * @param args Object to be displayed in String format
     */
    public static synchronized void logWarning(String logTag, DebugLog.eLogKind logKind, Object... args) {
        DebugLog.w("[OGSC]", logTag, logKind, args);
    }

    /**
     * Packs tag and header as String and publishes tag and body by category information.
     * @param logTag  the log tag
     * @param logHead the log header (name of sender or receiver)
     * @param logKind Log category information.
     * @param args Object to be displayed in String format
     */
    public static synchronized void logErrorTagged(String logTag, String logHead, DebugLog.eLogKind logKind, Object... args) {
        DebugLog.e("[OGSC]", logTag, logHead, logKind, args);
    }

    /**
     * Display tag and body by category information.
     * @param logTag  the log tag
     * @param logKind Log category information.
     * @param args Object to be displayed in String format
     */
    public static synchronized void logError(String logTag, DebugLog.eLogKind logKind, Object... args) {
        DebugLog.e("[OGSC]", logTag, logKind, args);
    }
}
