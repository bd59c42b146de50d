package jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;

/**
 * Receives connection state changes of an OHQDevice.
 */
public interface OHQOnDeviceStateChangeCallback {

    /**
     * States: 1 disconnected, 2 connecting, 3 connected, 4 disconnecting.
     *
     * @param oldState the state left
     * @param newState the state entered
     * @param detail   detail of the change
     * @param error    the error of the session when it ended, otherwise success
     */
    void onDeviceStateChange(int oldState, int newState, int detail, ErrorInfo error);
}
