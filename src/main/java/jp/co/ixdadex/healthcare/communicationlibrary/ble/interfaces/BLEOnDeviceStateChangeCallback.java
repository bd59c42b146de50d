package jp.co.ixdadex.healthcare.communicationlibrary.ble.interfaces;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;

/**
 * Receives the connection state changes of one BLEDevice.
 */
public interface BLEOnDeviceStateChangeCallback {
    /**
     * @param deviceId the state the device leaves
     * @param state    16: disconnected, 32: connecting, 48: connected, 64: disconnecting
     * @param detail   reserved, always 0
     * @param error    the reason of the change; success unless the connection failed or ended
     */
    void onDeviceStateChange(int deviceId, int state, int detail, ErrorInfo error);
}
