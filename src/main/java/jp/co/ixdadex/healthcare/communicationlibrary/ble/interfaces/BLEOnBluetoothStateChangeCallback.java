package jp.co.ixdadex.healthcare.communicationlibrary.ble.interfaces;

/**
 * Receives changes of the Bluetooth adapter state.
 */
public interface BLEOnBluetoothStateChangeCallback {
    /**
     * @param state 1: off, 2: on
     */
    void onBluetoothStateChange(int state);
}
