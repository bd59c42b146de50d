package jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces;

import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLECharacteristic;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLEDescriptor;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;

/**
 * Receives the results of plain GATT requests made through OHQStpDevice.
 */
public interface OHQOnGattCommunicationCallback {

    /**
     * A read result or a notification; the value is null when the request failed.
     */
    void onCharacteristicChanged(BLECharacteristic characteristic, byte[] value, ErrorInfo error);

    /**
     * The result of a characteristic write.
     */
    void onCharacteristicWrite(BLECharacteristic characteristic, ErrorInfo error);

    /**
     * A descriptor read result; the value is null when the request failed.
     */
    void onDescriptorChanged(BLEDescriptor descriptor, byte[] value, ErrorInfo error);

    /**
     * The result of a descriptor write.
     */
    void onDescriptorWrite(BLEDescriptor descriptor, ErrorInfo error);

    /**
     * The result of enabling or disabling a notification.
     */
    void onNotificationSet(BLECharacteristic characteristic, ErrorInfo error);
}
