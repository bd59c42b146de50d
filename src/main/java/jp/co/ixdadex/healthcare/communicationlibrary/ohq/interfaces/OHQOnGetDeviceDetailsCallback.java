package jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces;

import android.os.Bundle;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;

/**
 * Receives the device details read from the Device Information service.
 */
public interface OHQOnGetDeviceDetailsCallback {

    /**
     * @param details the values read, keyed by OHQDeviceDetailsKey
     * @param error   the result of the last read
     */
    void onGetDeviceDetails(Bundle details, ErrorInfo error);
}
