package jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface;

import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Define.EIssueEventResult;

/**
 * Receives the result of an event once the state machine has processed it.
 */
public interface IIssueEventResult {
    /**
     * @param event  the processed event
     * @param result the result of processing it
     */
    void callback(Object event, EIssueEventResult result);
}
