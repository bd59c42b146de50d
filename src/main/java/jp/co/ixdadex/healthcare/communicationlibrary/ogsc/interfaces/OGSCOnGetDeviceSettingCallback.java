package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces;

import android.os.Bundle;

import java.io.Serializable;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;

/**
 * Receives the device settings of an OGSC device.
 */
public interface OGSCOnGetDeviceSettingCallback extends Serializable {
    /**
     * Called with the device settings.
     *
     * @param deviceSetting the settings per user, or null on error
     * @param errorInfo the result
     */
    void onGetDeviceSetting(Bundle deviceSetting, ErrorInfo errorInfo);
}
