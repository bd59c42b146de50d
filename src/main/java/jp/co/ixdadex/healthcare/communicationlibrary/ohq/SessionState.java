/*
 * Holds mutable, unsynchronized per-session counters: peripheral broadcast counts, write-command
 * request, response, timeout and loss counts, an interference count, parameter bundles and a
 * version string.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ohq;

import android.os.Bundle;

class SessionState
{
  static final String TAG = "d";

  SessionState.PeripheralCounts peripheral = new SessionState.PeripheralCounts();

  SessionState.WlCommandCounts wlCommand = new SessionState.WlCommandCounts();

  Bundle params = null;

  Bundle extraParams = null;

  long interferenceCount = 0L;

  String version = "007_002_00003";

  static final class PeripheralCounts {
    int aclConnectedCount = 0;

    int actionUuidCount = 0;
  }

  static final class WlCommandCounts {
    long requestCount = 0L;

    long responseCount = 0L;

    long timeoutCount = 0L;

    long responseLossCount = 0L;

    /**
     * Starts at 20 until something assigns a different value.
     */
    long mtu = 20L;
  }
}
