/*
 * A static facade over DebugLog that adds the "[UTIL]" prefix as the first argument of every
 * forwarded call. The v and d overloads have empty bodies, so verbose and debug output from the
 * utility classes is dropped. The i, w, e and s overloads forward to DebugLog. Every method is
 * static synchronized, so all calls, including the empty ones, take the class lock one at a time.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.utility;

/**
 * ログ.
 *
 */
public class UtilityDebugLog
{
    /**
     * Empty body: nothing is logged. Callers still build the varargs array and evaluate its
     * arguments, such as priority.name().
     */
    public static synchronized void v(String tag, String method, DebugLog.eLogKind logkind, Object... messages)
    {
    }
    public static synchronized void v(String tag, DebugLog.eLogKind logkind, Object... messages)
    {
    }

    public static synchronized void d(String tag, String method, DebugLog.eLogKind logkind, Object... messages)
    {
    }

    public static synchronized void d(String tag, DebugLog.eLogKind logkind, Object... messages)
    {
    }

    public static synchronized void i(String tag, String method, DebugLog.eLogKind logkind, Object... messages)
    {
        // The "[UTIL]" prefix goes first; the rest of the arguments are passed through unchanged.
        DebugLog.i("[UTIL]", tag, method, logkind, messages);
    }

    public static synchronized void i(String tag, DebugLog.eLogKind logkind, Object... messages)
    {
        DebugLog.i("[UTIL]", tag, logkind, messages);
    }

    public static synchronized void w(String tag, String method, DebugLog.eLogKind logkind, Object... messages)
    {
        DebugLog.w("[UTIL]", tag, method, logkind, messages);
    }
    public static synchronized void w(String tag, DebugLog.eLogKind logkind, Object... messages)
    {
        DebugLog.w("[UTIL]", tag, logkind, messages);
    }
    /**
     * Variant that also hands a Throwable to DebugLog, so the failure can be logged with the
     * message.
     */
    public static synchronized void w(String tag, String method, DebugLog.eLogKind logkind, Throwable t, Object... messages)
    {
        DebugLog.w("[UTIL]", tag, method, logkind, t, messages);
    }
    public static synchronized void w(String tag, DebugLog.eLogKind logkind, Throwable t, Object... messages)
    {
        DebugLog.w("[UTIL]", tag, logkind, t, messages);
    }

    public static synchronized void e(String tag, String method, DebugLog.eLogKind logkind, Object...messages)
    {
        DebugLog.e("[UTIL]", tag, method, logkind, messages);
    }
    public static synchronized void e(String tag, DebugLog.eLogKind logkind, Object... messages)
    {
        DebugLog.e("[UTIL]", tag, logkind, messages);
    }
    public static synchronized void e(String tag, String method, DebugLog.eLogKind logkind, Throwable t, Object... messages)
    {
        DebugLog.e("[UTIL]", tag, method, logkind, t, messages);
    }
    public static synchronized void e(String tag, DebugLog.eLogKind logkind, Throwable t, Object... messages)
    {
        DebugLog.e("[UTIL]", tag, logkind, t, messages);
    }


    /**
     * Forwards to DebugLog.s with the same prefix, mirroring the i, w and e overloads.
     */
    public static synchronized void s(String tag, String method, DebugLog.eLogKind logkind, Object...messages)
    {
        DebugLog.s("[UTIL]", tag, method, logkind, messages);
    }
    public static synchronized void s(String tag, DebugLog.eLogKind logkind, Object... messages)
    {
        DebugLog.s("[UTIL]", tag, logkind, messages);
    }
}
