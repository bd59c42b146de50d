package jp.co.ixdadex.healthcare.communicationlibrary.ogsc;

import android.os.Bundle;

import java.util.ArrayList;

import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OGSCEquipmentParameterSet1;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OGSCEquipmentParameterSet2;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnConnectStateChangeCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetCommunicateLogCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetDeviceSettingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetProductIndexCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetVitalDataCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetVitalDataCompletedCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnSetNotificationSettingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnStreamingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnTaskCommandCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;

/**
 * A device session of the communication library, built by OGSCDeviceCreator for one profile.
 * Requests are answered at once with an ErrorInfo; their results arrive through the callbacks.
 */
public interface OGSCDevice {

    /** Connects with the given mode and timeout. */
    ErrorInfo connect(int connectMode, int timeout, OGSCOnConnectStateChangeCallback connectStateCallback);

    /** Connects, also reporting the communication log. */
    ErrorInfo connect(int connectMode, int timeout, OGSCOnConnectStateChangeCallback connectStateCallback,
            OGSCOnGetCommunicateLogCallback communicateLogCallback);

    /** Connects after applying the two equipment parameter sets. */
    ErrorInfo connect(int connectMode, int timeout, OGSCOnConnectStateChangeCallback connectStateCallback,
            OGSCOnGetCommunicateLogCallback communicateLogCallback, OGSCEquipmentParameterSet1 parameterSet1,
            OGSCEquipmentParameterSet2 parameterSet2);

    /** Connects with connection data (the user hash for WL authentication). */
    ErrorInfo connect(int connectMode, byte[] connectData, int timeout, OGSCOnConnectStateChangeCallback connectStateCallback);

    /** Connects with connection data, also reporting the communication log. */
    ErrorInfo connect(int connectMode, byte[] connectData, int timeout, OGSCOnConnectStateChangeCallback connectStateCallback,
            OGSCOnGetCommunicateLogCallback communicateLogCallback);

    /** Connects with connection data after applying the two equipment parameter sets. */
    ErrorInfo connect(int connectMode, byte[] connectData, int timeout, OGSCOnConnectStateChangeCallback connectStateCallback,
            OGSCOnGetCommunicateLogCallback communicateLogCallback, OGSCEquipmentParameterSet1 parameterSet1,
            OGSCEquipmentParameterSet2 parameterSet2);

    /** Ends the connection, or cancels one being made. */
    ErrorInfo connectCancel();

    /** Reads the device settings. */
    ErrorInfo getDeviceSetting(OGSCOnGetDeviceSettingCallback deviceSettingCallback);

    /** Returns the link state: 1 disconnected, 2 connecting, 3 connected, 4 disconnecting. */
    int getDeviceState();

    /** Reads the product index (the device's serial ID). */
    ErrorInfo getProductIndex(OGSCOnGetProductIndexCallback productIndexCallback);

    /** Reads the unsent vital data of the given users. */
    ErrorInfo getVitalData(ArrayList<Integer> userIds, Bundle deviceSettings, OGSCOnGetVitalDataCallback vitalDataCallback,
            OGSCOnGetVitalDataCompletedCallback vitalDataCompletedCallback);

    /** Reads the unsent vital data of the given users, in transfer order when forward is true. */
    ErrorInfo getVitalData(ArrayList<Integer> userIds, Bundle deviceSettings, OGSCOnGetVitalDataCallback vitalDataCallback,
            OGSCOnGetVitalDataCompletedCallback vitalDataCompletedCallback, Boolean forward);

    /** Ends a transfer and writes the device settings. */
    ErrorInfo getVitalDataCompleted(Bundle deviceSettings);

    /** Ends a transfer and writes the device settings and the time. */
    ErrorInfo getVitalDataCompleted(Bundle deviceSettings, OCLTimeSetting timeSetting);

    /** Ends a transfer and writes the device settings and the time; accepted clears the unsent counts. */
    ErrorInfo getVitalDataCompleted(Bundle deviceSettings, OCLTimeSetting timeSetting, boolean accepted);

    /** Ends a transfer and writes the device settings; accepted clears the unsent counts. */
    ErrorInfo getVitalDataCompleted(Bundle deviceSettings, boolean accepted);

    /** Whether the device keeps the connection after a transfer. */
    Boolean isKeepConnectionDevice();

    /** Sends a task command to the device. */
    ErrorInfo sendTaskCommand(byte[] command, OGSCOnTaskCommandCallback taskCommandCallback);

    /** Sets the device parameters and the equipment definition. */
    ErrorInfo setDeviceParameter(Bundle deviceParameters);

    /** Writes the notification settings to the device. */
    ErrorInfo setNotificationSetting(ArrayList<OGSCNotificationSetting> notificationSettings,
            OGSCOnSetNotificationSettingCallback setNotificationSettingCallback);

    /** Sets the receiver of streamed data; null removes it. */
    void setStreamingCallback(OGSCOnStreamingCallback streamingCallback);
}
