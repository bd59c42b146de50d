package jp.co.ixdadex.healthcare.communicationlibrary.ble.interfaces;

import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLECharacteristic;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLEDescriptor;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;

/**
 * Receives the results of the GATT operations of one BLEDevice.
 */
public interface BLEOnGattCommunicationCallback {
    /** A notification, an indication or the result of a characteristic read. */
    void onCharacteristicChanged(BLECharacteristic characteristic, byte[] data, ErrorInfo error);

    /** The result of a characteristic write. */
    void onCharacteristicWrite(BLECharacteristic characteristic, ErrorInfo error);

    /** The result of a descriptor read. */
    void onDescriptorChanged(BLEDescriptor descriptor, byte[] data, ErrorInfo error);

    /** The result of a descriptor write. */
    void onDescriptorWrite(BLEDescriptor descriptor, ErrorInfo error);

    /** The result of an MTU request; mtu is the usable payload size (ATT MTU - 3). */
    void onMtuChanged(int mtu, ErrorInfo error);

    /** The result of switching notifications or indications of a characteristic. */
    void onNotificationSet(BLECharacteristic characteristic, ErrorInfo error);
}
