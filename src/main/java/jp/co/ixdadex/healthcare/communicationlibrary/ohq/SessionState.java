package jp.co.ixdadex.healthcare.communicationlibrary.ohq;

import android.os.Bundle;

/**
 * Plain holder of per-session values. Its fields are package-private and changed directly, with no
 * locking.
 */
class SessionState
{
  static final String tag = "d";

  SessionState.Counts counts = new SessionState.Counts();

  SessionState.Timings timings = new SessionState.Timings();

  Bundle requestBundle = null;

  Bundle resultBundle = null;

  long lastTimeMillis = 0L;

  String categoryCode = "007_002_00003";

  static final class Counts {
    int first = 0;

    int second = 0;
  }

  static final class Timings {
    long startTime = 0L;

    long endTime = 0L;

    long lastTime = 0L;

    long totalTime = 0L;

    long timeoutMillis = 20L;
  }
}
