package jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface;

import android.os.Process;

/**
 * A do action, run on its own thread while its state is active.
 */
public interface IDoAction {
    /**
     * Runs the do action. It should poll {@link Status#isStop()} or wait with
     * {@link Status#waitStop(long)} and return once stopped.
     *
     * @param status the stop flag of this run
     * @param event  the event that entered the state
     * @param args   the arguments issued with the event
     */
    void callback(Status status, Object event, Object... args);

    /**
     * @return the thread priority the do thread runs this action with
     */
    default int getPriority() {
        return Process.THREAD_PRIORITY_DEFAULT;
    }

    /**
     * The stop flag of one run of the do actions, set when the state is left.
     */
    public static class Status {
        private boolean stop = false;

        public Status() {
        }

        /**
         * @return true once the run has been stopped
         */
        public synchronized boolean isStop() {
            return stop;
        }

        /**
         * Marks the run stopped and wakes every thread waiting in {@link #waitStop(long)}.
         */
        public synchronized void setStop() {
            stop = true;
            notifyAll();
        }

        /**
         * Waits until the run is stopped or the time has passed.
         *
         * @param ms the longest wait in milliseconds
         */
        public synchronized void waitStop(long ms) {
            long end = System.currentTimeMillis() + ms;
            long rest = ms;
            while (!stop && rest > 0) {
                try {
                    wait(rest);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
                rest = end - System.currentTimeMillis();
            }
        }
    }
}
