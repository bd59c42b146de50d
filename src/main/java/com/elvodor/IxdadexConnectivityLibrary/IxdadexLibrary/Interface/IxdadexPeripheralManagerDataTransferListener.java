package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Interface;

import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model.IxdadexErrorInfo;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model.IxdadexPeripheral;

/**
 * Receives the end of a data transfer.
 */
public interface IxdadexPeripheralManagerDataTransferListener {
    /**
     * @param peripheral the peripheral holding the transferred data, or null on error
     * @param errorInfo  the result; code 0 on success
     */
    void onDataTransferCompleted(IxdadexPeripheral peripheral, IxdadexErrorInfo errorInfo);
}
