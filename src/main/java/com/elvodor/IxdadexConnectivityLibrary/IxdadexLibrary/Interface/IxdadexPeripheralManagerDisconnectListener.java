package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Interface;

import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model.IxdadexErrorInfo;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model.IxdadexPeripheral;

/**
 * Receives the end of a disconnection.
 */
public interface IxdadexPeripheralManagerDisconnectListener {
    /**
     * @param peripheral the disconnected peripheral, or null on error
     * @param errorInfo  the result; code 0 on success
     */
    void onDisconnectCompleted(IxdadexPeripheral peripheral, IxdadexErrorInfo errorInfo);
}
