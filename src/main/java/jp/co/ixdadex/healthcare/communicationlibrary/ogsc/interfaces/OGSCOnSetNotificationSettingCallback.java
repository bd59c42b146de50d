package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;

/**
 * Receives the result of writing notification settings to an OGSC device.
 */
public interface OGSCOnSetNotificationSettingCallback {
    /**
     * Called when the notification settings were written.
     *
     * @param errorInfo the result
     */
    void onSetNotificationSetting(ErrorInfo errorInfo);
}
