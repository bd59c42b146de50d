package jp.co.ixdadex.healthcare.communicationlibrary.ble;

import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLEScanObject.ScanTimeoutCallback;

/**
 * Scanning timeout handler.
 */
final class ScanTimeoutTask implements Runnable {

    /**
     * Scanning information.
     */
    final BLEScanObject scanObject;
    
    /**
     * Scanning timeout callback.
     */
    final ScanTimeoutCallback callback;
    
    /**
     * The Constructor.
     * 
     * @param aScanObject        Scanning information
     * @param aCallback          Scanning processing timeout callback
     */
    ScanTimeoutTask(BLEScanObject aScanObject, ScanTimeoutCallback aCallback) {
        scanObject = aScanObject;
        callback = aCallback;
    }

    /**
     * @see android.os.Handler#postDelayed(Runnable aRunnable, long aDelayMillis)
     */
    @Override
    public final void run() {
        // With a null callback the timeout does nothing, and the scan stays registered until
        // stopped. The scan object is passed so the receiver can tell which registration expired.
        ScanTimeoutCallback curCallback = callback;
        if (curCallback != null) {
            curCallback.onTimeout(scanObject.listener, scanObject);
        }
    }
    
}
