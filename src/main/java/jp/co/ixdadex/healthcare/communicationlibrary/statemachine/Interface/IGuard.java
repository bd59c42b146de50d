package jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface;

/**
 * A guard that decides whether a transition may be taken.
 */
public interface IGuard {
    /**
     * @param event the event being processed (null for a completion pass)
     * @param args  the arguments issued with the event
     * @return true when the transition may be taken
     */
    boolean callback(Object event, Object... args);
}
