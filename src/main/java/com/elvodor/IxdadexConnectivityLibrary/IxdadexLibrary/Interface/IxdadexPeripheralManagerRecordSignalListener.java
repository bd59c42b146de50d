package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Interface;

/**
 * Receives the signal strength while an audio recording runs.
 */
public interface IxdadexPeripheralManagerRecordSignalListener {
    /**
     * @param signalStrength the current signal level
     */
    void onSignalStrength(double signalStrength);
}
