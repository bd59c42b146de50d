package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Interface;

import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model.IxdadexErrorInfo;

import java.util.HashMap;

/**
 * Receives the vital data of a peripheral.
 */
public interface IxdadexPeripheralListener {
    /**
     * @param vitalData the vital data lists by kind, or null on error
     * @param errorInfo the result; code 0 on success
     */
    void onGetVitalDataCompleted(HashMap<String, Object> vitalData, IxdadexErrorInfo errorInfo);

    /**
     * Receives the device information of a peripheral.
     */
    interface DeviceInformation {
        /**
         * @param deviceInformation the device information by key
         * @param errorInfo         the result; code 0 on success
         */
        void onGetDeviceInformationCompleted(HashMap<String, String> deviceInformation, IxdadexErrorInfo errorInfo);
    }

    /**
     * Receives the device settings of a peripheral.
     */
    interface DeviceSettings {
        /**
         * @param deviceSettings the settings list of all users, or one user's settings; null on error
         * @param errorInfo      the result; code 0 or null on success
         */
        void onGetDeviceSettingsCompleted(Object deviceSettings, IxdadexErrorInfo errorInfo);
    }
}
