/*
 * Static wrappers that prefix every log call with "[OHQ]" and forward the tag, kind and arguments
 * to the matching DebugLog method: e for errors, i for info, w for warnings and s for systemLog.
 * Each method is static synchronized, so concurrent callers are serialized on the OhqLog class.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ohq;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;

public final class OhqLog
{
  public static synchronized void error(String tag, DebugLog.eLogKind kind, Object... args)
  {
    DebugLog.e("[OHQ]", tag, kind, args);
  }

  /**
   * The WithTag variants pass an extra message string ahead of the kind.
   */
  public static synchronized void errorWithTag(String tag, String message, DebugLog.eLogKind kind, Object... args)
  {
    DebugLog.e("[OHQ]", tag, message, kind, args);
  }

  public static synchronized void info(String tag, DebugLog.eLogKind kind, Object... args)
  {
    DebugLog.i("[OHQ]", tag, kind, args);
  }

  public static synchronized void infoWithTag(String tag, String message, DebugLog.eLogKind kind, Object... args)
  {
    DebugLog.i("[OHQ]", tag, message, kind, args);
  }

  public static synchronized void warn(String tag, DebugLog.eLogKind kind, Object... args)
  {
    DebugLog.w("[OHQ]", tag, kind, args);
  }

  /**
   * Forwards the Throwable to DebugLog alongside the arguments.
   */
  public static synchronized void warnThrowable(String tag, DebugLog.eLogKind kind, Throwable throwable, Object... args)
  {
    DebugLog.w("[OHQ]", tag, kind, throwable, args);
  }

  public static synchronized void warnWithTag(String tag, String message, DebugLog.eLogKind kind, Object... args)
  {
    DebugLog.w("[OHQ]", tag, message, kind, args);
  }

  public static synchronized void systemLog(String tag, DebugLog.eLogKind kind, Object... args)
  {
    DebugLog.s("[OHQ]", tag, kind, args);
  }
}
