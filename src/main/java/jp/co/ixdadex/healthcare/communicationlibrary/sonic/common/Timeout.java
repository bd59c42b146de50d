package jp.co.ixdadex.healthcare.communicationlibrary.sonic.common;

import android.os.Handler;
import android.os.Looper;

/**
 * One-shot timer that runs a task on the main thread.<br>
 */
public class Timeout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task;

    /**
     * Constructor.<br>
     * @param task Task run when the time is up
     */
    public Timeout(Runnable task) {
        this.task = task;
    }

    /**
     * Start the timer; a running one starts again.<br>
     * @param msec Time in milliseconds
     */
    public void start(long msec) {
        handler.removeCallbacks(task);
        handler.postDelayed(task, msec);
    }

    /**
     * Cancel the timer.<br>
     */
    public void cancel() {
        handler.removeCallbacks(task);
    }
}
