package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Interface;

import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model.IxdadexErrorInfo;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model.IxdadexPeripheral;

/**
 * Receives the readings and errors of an audio recording.
 */
public interface IxdadexPeripheralManagerRecordListener {
    /**
     * @param peripheral the peripheral holding the reading, or null on error
     * @param errorInfo  the error, or null
     */
    void onRecord(IxdadexPeripheral peripheral, IxdadexErrorInfo errorInfo);
}
