package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces;

import android.os.Bundle;

import java.io.Serializable;

import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OCLTimeSetting;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;

/**
 * Receives the end of a vital data transfer of an OGSC device.
 */
public interface OGSCOnGetVitalDataCompletedCallback extends Serializable {
    /**
     * Called when the reading of vital data (readCompleted true) or the writing of the settings
     * (readCompleted false) has ended.
     *
     * @param deviceSetting the device settings, or null on error
     * @param timeSetting the time setting
     * @param readCompleted true after reading, false after writing
     * @param errorInfo the result
     * @return a result code of the receiver
     */
    int onGetVitalDataCompleted(Bundle deviceSetting, OCLTimeSetting timeSetting, boolean readCompleted, ErrorInfo errorInfo);
}
