package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;

/**
 * Receives the connection state changes of an OGSC device.
 */
public interface OGSCOnConnectStateChangeCallback {
    /**
     * Called when the connection state changes (1 disconnected, 2 connecting, 3 connected, 4 disconnecting).
     *
     * @param oldState the state before the change
     * @param newState the state after the change
     * @param status the status of the change
     * @param errorInfo the result
     */
    void onConnectStateChange(int oldState, int newState, int status, ErrorInfo errorInfo);
}
