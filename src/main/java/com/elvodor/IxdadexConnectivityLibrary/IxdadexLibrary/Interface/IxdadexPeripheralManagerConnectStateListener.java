package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Interface;

/**
 * Receives the connection state changes of a peripheral.
 */
public interface IxdadexPeripheralManagerConnectStateListener {
    /**
     * @param connectState the new state, 1 to 5
     */
    void onConnectStateChange(int connectState);
}
