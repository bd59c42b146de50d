package jp.co.ixdadex.healthcare.communicationlibrary.ble.interfaces;

import android.os.Bundle;

import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLEDevice;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;

/**
 * Receives the results of a scan started with BLEManager#startScan.
 */
public interface BLEOnScanListener {
    /**
     * Called for each matching advertisement, and once more with a null device when the scan
     * ends.
     *
     * @param device the advertising device, or null when the scan has ended
     * @param rssi   the received signal strength
     * @param advertisement localName, uuid, bdAddress, datas (raw record) and parseDatas
     * @param error  success for a result; the reason (stop, timeout, Bluetooth off) at the end
     */
    void onScan(BLEDevice device, int rssi, Bundle advertisement, ErrorInfo error);
}
