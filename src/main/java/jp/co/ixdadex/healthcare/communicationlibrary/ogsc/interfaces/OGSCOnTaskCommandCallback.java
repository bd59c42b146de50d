package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;

/**
 * Receives the response to a task command sent to an OGSC device.
 */
public interface OGSCOnTaskCommandCallback {
    /**
     * Called with the response to a task command.
     *
     * @param response the response packet, or null
     * @param errorInfo the result
     */
    void onReceiveTaskCommand(byte[] response, ErrorInfo errorInfo);
}
