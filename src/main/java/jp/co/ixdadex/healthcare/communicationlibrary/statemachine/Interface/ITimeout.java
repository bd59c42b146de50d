package jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface;

/**
 * Supplies a timer delay, read each time the timer is scheduled.
 */
public interface ITimeout {
    /**
     * @return the delay in milliseconds; a negative value means no timer, 0 means at once
     */
    int get();
}
