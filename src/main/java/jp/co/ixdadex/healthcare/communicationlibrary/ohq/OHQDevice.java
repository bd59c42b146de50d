package jp.co.ixdadex.healthcare.communicationlibrary.ohq;

import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collection;

import jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces.OHQOnDeviceStateChangeCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces.OHQOnGetDeviceDetailsCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;

/**
 * A health device found by OHQBleManager. Its plain GATT API and its Wellness Link API are reached
 * through getStpApi and getWlpApi.
 */
public interface OHQDevice {

    /**
     * @return 1 disconnected, 2 connecting, 3 connected, 4 disconnecting (0 before the first
     *         connect)
     */
    int getDeviceState();

    /**
     * @return Bluetooth address of the device
     */
    String getDeviceAddress();

    /**
     * Sets the callback of connection state changes; null clears it.
     */
    void setOnDeviceStateChangeCallback(OHQOnDeviceStateChangeCallback callback);

    /**
     * Reads all device details from the Device Information service.
     */
    ErrorInfo getDeviceDetails(OHQOnGetDeviceDetailsCallback callback);

    /**
     * Reads the device details named by the OHQDeviceDetailsKey keys given.
     */
    ErrorInfo getDeviceDetailsWithKey(OHQOnGetDeviceDetailsCallback callback, ArrayList<String> keys);

    /**
     * Ends the connection or the connection attempt.
     *
     * @param errorInfo the reason reported with the disconnection, null for success
     */
    ErrorInfo connectCancel(ErrorInfo errorInfo);

    /**
     * @param keys names of the parameters, null for all
     * @return the device's parameters of this and the BLE layer
     */
    Bundle getDeviceParameter(Collection<String> keys);

    /**
     * Sets parameters of this device; accepted while disconnected or connected.
     */
    ErrorInfo setDeviceParameter(Bundle parameter);

    /**
     * @return the private preferences of the given name
     */
    SharedPreferences getPreferences(String name);

    /**
     * @return the plain GATT API of this device
     */
    OHQStpDevice getStpApi();

    /**
     * @return the Wellness Link API of this device
     */
    OHQWlpDevice getWlpApi();
}
