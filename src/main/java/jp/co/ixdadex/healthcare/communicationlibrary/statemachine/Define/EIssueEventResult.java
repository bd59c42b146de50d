package jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Define;

/**
 * The result of issuing an event to a state machine.
 */
public enum EIssueEventResult {
    /** A transition fired. */
    SUCCESS,
    /** No transition fired for the event. */
    IGNORE,
    /** The state machine is in an illegal state or the handler is missing. */
    ABNORMAL_STATE,
    /** The wait for the result was interrupted. */
    UNKNOWN
}
