package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Interface;

import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model.IxdadexErrorInfo;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model.IxdadexPeripheral;

import java.util.ArrayList;

/**
 * Receives the peripherals found by a scan.
 */
public interface IxdadexPeripheralManagerScanListener {
    /**
     * Called on every scan hit with all peripherals found so far, or with null and the error.
     *
     * @param peripherals the peripherals found so far, or null on error
     * @param errorInfo   the result; code 0 on success
     */
    void onScanCompleted(ArrayList<IxdadexPeripheral> peripherals, IxdadexErrorInfo errorInfo);
}
