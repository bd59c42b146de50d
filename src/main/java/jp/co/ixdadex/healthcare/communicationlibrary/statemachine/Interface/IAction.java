package jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface;

/**
 * An entry, exit or transition action.
 */
public interface IAction {
    /**
     * Runs the action on the state machine thread.
     *
     * @param event the event being processed (null for a completion pass)
     * @param args  the arguments issued with the event
     */
    void callback(Object event, Object... args);
}
