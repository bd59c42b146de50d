package jp.co.ixdadex.healthcare.communicationlibrary.ble.interfaces;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * Receives the GATT events of one BleGattClient; statuses are platform GATT statuses.
 */
public interface BLEGattClientCallback {
    /** A notification or indication; the value is on the characteristic. */
    void onCharacteristicChanged(BluetoothGattCharacteristic characteristic);

    /** A characteristic read completed; the value is on the characteristic. */
    void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status);

    /** A characteristic write completed. */
    void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status);

    /** The connection changed; state is STATE_DISCONNECTED whenever status is not success. */
    void onConnectionStateChange(BluetoothGatt gatt, BluetoothDevice device, int status, int state);

    /** A descriptor read completed; the value is on the descriptor. */
    void onDescriptorRead(BluetoothGattDescriptor descriptor, int status);

    /** A descriptor write completed. */
    void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status);

    /** The MTU changed; mtu is the usable payload size (ATT MTU - 3). */
    void onMtuChanged(int mtu, int status);

    /** Service discovery completed. */
    void onServicesDiscovered(int status);
}
