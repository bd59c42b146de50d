package jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces;

import android.os.Bundle;

import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQDevice;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;

/**
 * Receives scan results from OHQBleManager.startScan.
 */
public interface OHQOnScanListener {

    /**
     * @param device            the device found, or null when the scan ended
     * @param rssi              received signal strength
     * @param advertisementData advertisement bundle ("localName", "uuid", "parseDatas", "parseMsd")
     * @param error             success for a found device, otherwise why the scan ended
     */
    void onScan(OHQDevice device, int rssi, Bundle advertisementData, ErrorInfo error);
}
