package jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Exception;

/**
 * Thrown when a state machine is built or driven in a way it does not allow.
 */
public class IllegalStateMachineException extends RuntimeException {
    public IllegalStateMachineException(String message) {
        super(message);
    }
}
