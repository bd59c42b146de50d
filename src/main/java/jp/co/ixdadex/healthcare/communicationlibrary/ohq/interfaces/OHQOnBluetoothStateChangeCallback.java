package jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces;

/**
 * Receives Bluetooth adapter state changes from OHQBleManager.
 */
public interface OHQOnBluetoothStateChangeCallback {

    /**
     * @param state 1 Bluetooth off, 2 Bluetooth on, 0 any other state
     */
    void onBluetoothStateChange(int state);
}
