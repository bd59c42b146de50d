package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Interface;

import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model.IxdadexErrorInfo;

/**
 * Receives the end of a scan stopped by the caller.
 */
public interface IxdadexPeripheralManagerStopScanListener {
    /**
     * @param errorInfo the result; code 0 on success
     */
    void onStopScanCompleted(IxdadexErrorInfo errorInfo);
}
