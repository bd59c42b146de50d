package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Interface;

/**
 * Receives the progress of a data transfer.
 */
public interface IxdadexPeripheralManagerDataProgressListener {
    /**
     * @param progress     the share of the unsent records received, 0 to 1
     * @param totalUnsend  the number of unsent records at the start
     * @param updatedUnsend the number of unsent records still to be received
     */
    void onProgress(float progress, int totalUnsend, int updatedUnsend);
}
