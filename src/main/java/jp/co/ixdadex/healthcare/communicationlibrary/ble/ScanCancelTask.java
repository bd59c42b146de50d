package jp.co.ixdadex.healthcare.communicationlibrary.ble;

import jp.co.ixdadex.healthcare.communicationlibrary.ble.constant.BLEErrorCode;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.interfaces.BLEOnScanListener;

/**
 * Scanning processing cancellation handler.
 */
final class ScanCancelTask implements Runnable {

    /**
     * @see BLEOnScanListener
     */
    final BLEOnScanListener listener;
    
    /**
     * Error code.
     */
    final int errorCode;
    
    /**
     * The Constructor.
     * 
     * @param aCallback       Scanning callback
     */
    ScanCancelTask(BLEOnScanListener aCallback) {
        listener = aCallback;
        errorCode = 17;
    }

    /**
     * Execution of processing.
     */
    @Override
    public final void run() {
        // Always reports the fixed code set in the constructor, with a null device and zero RSSI,
        // like the stop notice in BLEScanObject.
        listener.onScan(null, 0, null, BLEErrorCode.makeError(errorCode));
    }
    
}
