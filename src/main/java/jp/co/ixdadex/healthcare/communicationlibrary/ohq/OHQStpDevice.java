package jp.co.ixdadex.healthcare.communicationlibrary.ohq;

import java.util.UUID;

import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLECharacteristic;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLEDescriptor;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLEService;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces.OHQOnGattCommunicationCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;

/**
 * Plain GATT access to a device of a standard profile. Requests are accepted once connected; their
 * results reach the OHQOnGattCommunicationCallback.
 */
public interface OHQStpDevice extends OHQDevice {

    /**
     * Sets the callback of GATT results; null clears it.
     */
    void setOnGattCommunicationCallback(OHQOnGattCommunicationCallback callback);

    /**
     * Connects without the Wellness Link setup.
     *
     * @param connectMode connect mode of the BLE layer
     * @param numberBond  connect type (2 for standard profiles)
     * @param timeoutSec  timeout in seconds
     */
    ErrorInfo connect(int connectMode, int numberBond, int timeoutSec);

    /** Enables or disables the notification of a characteristic. */
    ErrorInfo setNotificationValue(BLECharacteristic characteristic, boolean notificationOn);

    /** Enables or disables the notification of a characteristic. */
    ErrorInfo setNotificationValue(UUID serviceUuid, UUID characteristicUuid, boolean notificationOn);

    /** Reads a characteristic; the value arrives through onCharacteristicChanged. */
    ErrorInfo readCharacteristic(BLECharacteristic characteristic);

    /** Reads a characteristic; the value arrives through onCharacteristicChanged. */
    ErrorInfo readCharacteristic(UUID serviceUuid, UUID characteristicUuid);

    /** Writes a characteristic with the BLE layer's write type. */
    ErrorInfo writeCharacteristic(BLECharacteristic characteristic, byte[] value, int writeType);

    /** Writes a characteristic with the BLE layer's write type. */
    ErrorInfo writeCharacteristic(UUID serviceUuid, UUID characteristicUuid, byte[] value, int writeType);

    /** Reads a descriptor. */
    ErrorInfo readDescriptor(BLEDescriptor descriptor);

    /** Reads a descriptor. */
    ErrorInfo readDescriptor(UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid);

    /** Writes a descriptor. */
    ErrorInfo writeDescriptor(BLEDescriptor descriptor, byte[] value);

    /** Writes a descriptor. */
    ErrorInfo writeDescriptor(UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid, byte[] value);

    /** @return the characteristic, or null when the device has none */
    BLECharacteristic searchBLECharacteristic(UUID serviceUuid, UUID characteristicUuid);

    /** @return the descriptor, or null when the device has none */
    BLEDescriptor searchBLEDescriptor(UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid);

    /** @return the discovered services of the given UUIDs */
    BLEService[] getServices(UUID[] uuids);
}
