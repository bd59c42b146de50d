package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Interface;

import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model.IxdadexErrorInfo;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model.IxdadexPeripheral;

/**
 * Receives the end of a connection (pairing).
 */
public interface IxdadexPeripheralManagerConnectListener {
    /**
     * @param peripheral the connected peripheral, or null on error
     * @param errorInfo  the result; code 0 on success
     */
    void onConnectCompleted(IxdadexPeripheral peripheral, IxdadexErrorInfo errorInfo);
}
