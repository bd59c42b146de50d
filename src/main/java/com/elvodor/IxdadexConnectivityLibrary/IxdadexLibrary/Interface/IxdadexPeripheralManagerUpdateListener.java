package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Interface;

import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model.IxdadexErrorInfo;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model.IxdadexPeripheral;

/**
 * Receives the end of a settings update written to a peripheral.
 */
public interface IxdadexPeripheralManagerUpdateListener {
    /**
     * @param peripheral the updated peripheral, or null on error
     * @param errorInfo  the result; code 0 on success
     */
    void onUpdateCompleted(IxdadexPeripheral peripheral, IxdadexErrorInfo errorInfo);
}
