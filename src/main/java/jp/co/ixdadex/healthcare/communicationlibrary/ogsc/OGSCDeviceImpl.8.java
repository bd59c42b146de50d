package jp.co.ixdadex.healthcare.communicationlibrary.ogsc;

import android.os.Build;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.Locale;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OGSCEquipmentParameterSet1;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OGSCEquipmentParameterSet2;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OGSCErrorCode;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnConnectStateChangeCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetCommunicateLogCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetDeviceSettingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetProductIndexCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetVitalDataCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetVitalDataCompletedCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnSetNotificationSettingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnStreamingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnTaskCommandCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQNotificationSetting;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQWlCommand;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQWlpDevice;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces.OHQOnStreamingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IGuard;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;

/**
 * Checks arguments and forwards each request to sendEvent as a named event. Calls return 0 when
 * the event is accepted, 16 when it is refused, 1 when wlpDevice is missing and 2 for a null
 * argument.
 */
public class OGSCDeviceImpl implements OGSCDevice {
    private static final String TAG;

    // Used for connect() when no data is passed
    private static final byte[] DEFAULT_BYTES;

    String logTag;
    private OHQWlpDevice wlpDevice;
    private MemoryMapAnalyzer dataIndexer;
    private Bundle debugSettings;
    private Bundle deviceSettings;
    /**
     * Read with the keys index_<mode>_data_pointer_max and index_<mode>_data_pointer_min. An
     * absent key counts as -1.
     */
    private Bundle dataPointers;
    private OHQWlCommand wlCommand;
    private ArrayList<Integer> pendingIds;
    private boolean busy;
    private OGSCOnGetCommunicateLogCallback communicateLogCallback;
    private OGSCOnStreamingCallback streamingCallback;
    /**
     * Handed to wlpDevice in place of streamingCallback while a streaming callback is set.
     */
    private OHQOnStreamingCallback wlStreamingCallback;
    private boolean stateFlag;
    private IGuard guard;

    /**
     * Returns null when binary is null, so callers must check the result before use.
     */
    private OHQWlCommand createTaskCommand(byte[] binary) {
        DebugLog.eLogKind kind = DebugLog.eLogKind.S;
        if (binary == null) {
            OGSCLogger.error(logTag, DebugLog.eLogKind.M, "taskCommand binary is null.");
            return null;
        }
        // The timeout key falls back to 5. The retry count comes from ogscWlCommandSendRetryCount.
        int timeout = getCommandTimeout("func_SINGLE_TASK_command", 5);
        OHQWlCommand command = new OHQWlCommand(timeout, deviceSettings.getInt("ogscWlCommandSendRetryCount"));
        command.setReqCommandPacketData(binary);
        DebugLog.eLogKind kind1 = DebugLog.eLogKind.E;
        return command;
    }

    private boolean isWlCommandSending() {
        DebugLog.eLogKind kind = DebugLog.eLogKind.S;
        OHQWlCommand command = wlCommand;
        boolean sending = true;
        // A missing command, or one whose sending state is 1, counts as not sending.
        if (command == null || command.getSendingState() == 1) {
            sending = false;
        }
        DebugLog.eLogKind kind1 = DebugLog.eLogKind.E;
        Boolean.valueOf(sending);
        return sending;
    }

    /**
     * Sets BLE parameters on wlpDevice. Duplicate connection is always enabled, and the
     * service-discovery timeout is set only from API 21 on.
     */
    private void applyModelSpecificParameters() {
        DebugLog.eLogKind kind = DebugLog.eLogKind.S;
        Bundle bundle = new Bundle();
        bundle.putBoolean("bleDuplicateConnection", true);
        // Below API 21 the discovery timeout is left as wlpDevice already has it.
        if (Build.VERSION.SDK_INT >= 21) {
            bundle.putInt("bleDiscoverServiceTimeout", 13000);
        }
        // These models need a wait before connecting GATT
        if (Build.VERSION.SDK_INT >= 23 && (Build.MODEL.equals("ONE E1001") || Build.MODEL.equals("ONE E1003")
                || Build.MODEL.equals("ONE E1005") || Build.MODEL.equals("ONE A2001") || Build.MODEL.equals("ONE A2003")
                || Build.MODEL.equals("ONE A2005") || Build.MODEL.equals("ONEPLUS A3000")
                || Build.MODEL.equals("ONEPLUS A3003") || Build.MODEL.equals("ONEPLUS A3005")
                || Build.MODEL.equals("A0001") || Build.MODEL.equals("One"))) {
            bundle.putInt("bleWaitConnectGattInterval", 1000);
        }
        wlpDevice.setDeviceParameter(bundle);
        DebugLog.eLogKind kind1 = DebugLog.eLogKind.E;
    }

    // Number of records to transfer for the given index
    protected final int getTransferCount(int mode, byte[] seq) {
        DebugLog.eLogKind kind = DebugLog.eLogKind.S;

        int endSequence = dataIndexer.readSequenceNo(mode, seq);
        int transferSize;
        // With the debug flag set, endSequence becomes -1, so the difference below is negative and
        // the full span is always transferred.
        if (debugSettings.getBoolean("ogscForcedAllTransferForDebug", false)) {
            endSequence = -1;
        } else if (endSequence < 0) {
            return dataIndexer.readUnsendNum(mode, seq);
        }

        int difference;
        int setPointer = getVitalDataSize(mode);
        Boolean convertData = dataIndexer.hasDataPointerFlag(mode, seq);
        String maxF = String.format(Locale.US, "index_%d_data_pointer_max", (long) mode);
        int maxSize = dataPointers.getInt(maxF, -1);
        String minF = String.format(Locale.US, "index_%d_data_pointer_min", (long) mode);
        int minimumSize = dataPointers.getInt(minF, -1);
        int getSize = dataIndexer.readDataPointer(mode, seq);
        // By default the span is the stored data pointer plus one, so pointer 29 gives 30 records.
        int pointPos = getSize + 1;

        // When the index carries the pointer flag and both bounds are present, the span is the
        // bound range instead: max 99 and min 0 give 100. A missing bound (-1) is only logged and
        // the default span stays.
        if (convertData) {
            if (maxSize >= 0 && minimumSize >= 0) {
                pointPos = maxSize - minimumSize + 1;
            } else {
                OGSCLogger.error(TAG, DebugLog.eLogKind.M, "data pointer error", " min:",
                        Integer.valueOf(minimumSize), " max:", Integer.valueOf(maxSize));
            }
        }

        // Only a difference in the range [0, pointPos) is used. For example, end 120 with set
        // pointer 100 gives 20, but end 50 (negative difference) or end 250 with a span of 100
        // both fall back to the whole span of 100.
        difference = endSequence - setPointer;
        if (difference >= 0 && difference < pointPos) {
            transferSize = difference;
        } else {
            transferSize = pointPos;
        }
        DebugLog.eLogKind kind1 = DebugLog.eLogKind.M;
        Integer.valueOf(endSequence);
        Integer.valueOf(setPointer);
        Integer.valueOf(pointPos);
        Integer.valueOf(transferSize);
        DebugLog.eLogKind kind2 = DebugLog.eLogKind.E;
        return transferSize;
    }

    @Override
    public ErrorInfo connect(int connectMode, int connectParameter, OGSCOnConnectStateChangeCallback callback) {
        return connect(connectMode, connectParameter, callback, null);
    }

    @Override
    public ErrorInfo connect(int connectMode, int connectParameter, OGSCOnConnectStateChangeCallback callback,
            OGSCOnGetCommunicateLogCallback logCallback) {
        return connect(connectMode, null, connectParameter, callback, logCallback);
    }

    @Override
    public ErrorInfo connect(int connectMode, int connectParameter, OGSCOnConnectStateChangeCallback callback,
            OGSCOnGetCommunicateLogCallback logCallback, OGSCEquipmentParameterSet1 parameterSet1,
            OGSCEquipmentParameterSet2 parameterSet2) {
        // Equipment parameters are applied first, so they stay set even if the connect call below
        // returns an error.
        setEquipmentParameters(parameterSet1, parameterSet2);
        return connect(connectMode, null, connectParameter, callback, logCallback);
    }

    @Override
    public ErrorInfo connect(int connectMode, byte[] connectData, int connectParameter,
            OGSCOnConnectStateChangeCallback callback) {
        return connect(connectMode, connectData, connectParameter, callback, null);
    }

    /**
     * Checks run in a fixed order: a missing device gives 1, a null callback gives 2 and a refused
     * event gives 16. The log callback may be null.
     */
    @Override
    public ErrorInfo connect(int connectMode, byte[] connectData, int connectParameter,
            OGSCOnConnectStateChangeCallback callback, OGSCOnGetCommunicateLogCallback logCallback) {
        OGSCLogger.debug(logTag, DebugLog.eLogKind.S, Integer.valueOf(connectMode), ",",
                Integer.valueOf(connectParameter));
        if (wlpDevice == null) {
            OGSCLogger.error(logTag, DebugLog.eLogKind.M, "OHQDevice is null.");
            return OGSCErrorCode.makeError(1);
        }
        if (callback == null) {
            OGSCLogger.error(logTag, DebugLog.eLogKind.M, "argument is null.");
            return OGSCErrorCode.makeError(2);
        }
        byte[] data = connectData == null ? DEFAULT_BYTES : connectData;
        if (!sendEvent("CMD_CONNECT", Integer.valueOf(connectMode), data, Integer.valueOf(connectParameter),
                callback, logCallback)) {
            OGSCLogger.warn(logTag, DebugLog.eLogKind.M, "can not call.");
            return OGSCErrorCode.makeError(16);
        }
        ErrorInfo info = OGSCErrorCode.makeError(0);
        OGSCLogger.debug(logTag, DebugLog.eLogKind.E, info);
        return info;
    }

    @Override
    public ErrorInfo connect(int connectMode, byte[] connectData, int connectParameter,
            OGSCOnConnectStateChangeCallback callback, OGSCOnGetCommunicateLogCallback logCallback,
            OGSCEquipmentParameterSet1 parameterSet1, OGSCEquipmentParameterSet2 parameterSet2) {
        // Equipment parameters are applied first, so they stay set even if the connect call below
        // returns an error.
        setEquipmentParameters(parameterSet1, parameterSet2);
        return connect(connectMode, connectData, connectParameter, callback, logCallback);
    }

    @Override
    public ErrorInfo connectCancel() {
        OGSCLogger.debug(logTag, DebugLog.eLogKind.S);
        if (wlpDevice == null) {
            OGSCLogger.error(logTag, DebugLog.eLogKind.M, "OHQDevice is null.");
            return OGSCErrorCode.makeError(1);
        }
        // Cancelling sends the same disconnect event with no arguments and no callback.
        if (!sendEvent("CMD_DISCONNECT", new Object[0])) {
            OGSCLogger.warn(logTag, DebugLog.eLogKind.M, "can not call.");
            return OGSCErrorCode.makeError(16);
        }
        ErrorInfo info = OGSCErrorCode.makeError(0);
        OGSCLogger.debug(logTag, DebugLog.eLogKind.E, info);
        return info;
    }

    @Override
    public ErrorInfo getDeviceSetting(OGSCOnGetDeviceSettingCallback callback) {
        DebugLog.eLogKind kind = DebugLog.eLogKind.S;
        if (wlpDevice == null) {
            OGSCLogger.error(logTag, DebugLog.eLogKind.M, "OHQDevice is null.");
            return OGSCErrorCode.makeError(1);
        }
        if (callback == null) {
            OGSCLogger.error(logTag, DebugLog.eLogKind.M, "argument is null.");
            return OGSCErrorCode.makeError(2);
        }
        if (!sendEvent("CMD_GET_DEVICE_SETTING", new Object[]{callback})) {
            OGSCLogger.warn(logTag, DebugLog.eLogKind.M, "can not call.");
            return OGSCErrorCode.makeError(16);
        }
        ErrorInfo info = OGSCErrorCode.makeError(0);
        OGSCLogger.debug(logTag, DebugLog.eLogKind.E, info);
        return info;
    }

    @Override
    public int getDeviceState() {
        DebugLog.eLogKind kind = DebugLog.eLogKind.S;
        OHQWlpDevice device = this.wlpDevice;
        // Returns 0 without a device.
        if (device == null) {
            OGSCLogger.error(logTag, DebugLog.eLogKind.M, "OHQDevice is null.");
            return 0;
        }
        int deviceState = device.getDeviceState();
        DebugLog.eLogKind kind1 = DebugLog.eLogKind.E;
        Integer.valueOf(deviceState);
        return deviceState;
    }

    @Override
    public ErrorInfo getProductIndex(OGSCOnGetProductIndexCallback callback) {
        DebugLog.eLogKind kind = DebugLog.eLogKind.S;
        if (wlpDevice == null) {
            OGSCLogger.error(logTag, DebugLog.eLogKind.M, "OHQDevice is null.");
            return OGSCErrorCode.makeError(1);
        }
        if (callback == null) {
            OGSCLogger.error(logTag, DebugLog.eLogKind.M, "argument is null.");
            return OGSCErrorCode.makeError(2);
        }
        if (!sendEvent("CMD_GET_SERIAL_ID", new Object[]{callback})) {
            OGSCLogger.warn(logTag, DebugLog.eLogKind.M, "can not call.");
            return OGSCErrorCode.makeError(16);
        }
        ErrorInfo info = OGSCErrorCode.makeError(0);
        OGSCLogger.debug(logTag, DebugLog.eLogKind.E, info);
        return info;
    }

    @Override
    public ErrorInfo getVitalData(ArrayList<Integer> list, Bundle bundle, OGSCOnGetVitalDataCallback callback,
            OGSCOnGetVitalDataCompletedCallback completedCallback) {
        // The flag defaults to true.
        return getVitalData(list, bundle, callback, completedCallback, Boolean.valueOf(true));
    }

    @Override
    public ErrorInfo getVitalData(ArrayList<Integer> list, Bundle bundle, OGSCOnGetVitalDataCallback callback,
            OGSCOnGetVitalDataCompletedCallback completedCallback, Boolean flag) {
        OGSCLogger.debug(logTag, DebugLog.eLogKind.S, list, ",", flag);
        DebugLog.eLogKind kind = DebugLog.eLogKind.S;
        if (wlpDevice == null) {
            OGSCLogger.error(logTag, DebugLog.eLogKind.M, "OHQDevice is null.");
            return OGSCErrorCode.makeError(1);
        }
        // Both callbacks and the list must be non-null, and an empty list is allowed. The bundle
        // is passed on as given, null included.
        if (callback != null && completedCallback != null && list != null) {
            for (Integer userId : list) {
                // Every user ID must be zero or more. Otherwise error 13 is returned before any
                // event is sent.
                if (userId.intValue() < 0) {
                    OGSCLogger.error(logTag, DebugLog.eLogKind.M, "userID error.");
                    return OGSCErrorCode.makeError(13);
                }
            }
            if (!sendEvent("CMD_READ_MEASUREMENT", list, bundle, callback, completedCallback, flag)) {
                OGSCLogger.warn(logTag, DebugLog.eLogKind.M, "can not call.");
                return OGSCErrorCode.makeError(16);
            }
            ErrorInfo info = OGSCErrorCode.makeError(0);
            OGSCLogger.debug(logTag, DebugLog.eLogKind.E, info);
            return info;
        }
        OGSCLogger.error(logTag, DebugLog.eLogKind.M, "argument is null.");
        return OGSCErrorCode.makeError(2);
    }

    @Override
    public ErrorInfo getVitalDataCompleted(Bundle bundle) {
        // Uses a fresh time setting, and the flag defaults to true.
        return getVitalDataCompleted(bundle, new OCLTimeSetting());
    }

    @Override
    public ErrorInfo getVitalDataCompleted(Bundle bundle, OCLTimeSetting setting) {
        return getVitalDataCompleted(bundle, setting, true);
    }

    @Override
    public ErrorInfo getVitalDataCompleted(Bundle bundle, OCLTimeSetting setting, boolean flag) {
        OGSCLogger.debug(logTag, DebugLog.eLogKind.S, setting, ",", Boolean.valueOf(flag));
        DebugLog.eLogKind kind = DebugLog.eLogKind.S;
        if (wlpDevice == null) {
            OGSCLogger.error(logTag, DebugLog.eLogKind.M, "OHQDevice is null.");
            return OGSCErrorCode.makeError(1);
        }
        // A null bundle or time setting is replaced with an empty default, so the event never
        // carries null for them.
        if (!sendEvent("CMD_SET_DEVICE_SETTING", bundle == null ? new Bundle() : bundle,
                setting == null ? new OCLTimeSetting() : setting, Boolean.valueOf(flag))) {
            OGSCLogger.warn(logTag, DebugLog.eLogKind.M, "can not call");
            return OGSCErrorCode.makeError(16);
        }
        ErrorInfo info = OGSCErrorCode.makeError(0);
        OGSCLogger.debug(logTag, DebugLog.eLogKind.E, info);
        return info;
    }

    @Override
    public ErrorInfo getVitalDataCompleted(Bundle bundle, boolean flag) {
        return getVitalDataCompleted(bundle, new OCLTimeSetting(), flag);
    }

    @Override
    public Boolean isKeepConnectionDevice() {
        DebugLog.eLogKind kind = DebugLog.eLogKind.S;
        // Read under the deviceSettings lock. An absent key reads as false.
        synchronized (deviceSettings) {
            Boolean keepConnection = deviceSettings.getBoolean("keep_connection_support");
            DebugLog.eLogKind kind1 = DebugLog.eLogKind.E;
            return keepConnection;
        }
    }

    @Override
    public ErrorInfo sendTaskCommand(byte[] binary, OGSCOnTaskCommandCallback callback) {
        OGSCLogger.debug(logTag, DebugLog.eLogKind.M, binary, ",", callback);
        if (wlpDevice == null) {
            OGSCLogger.error(logTag, DebugLog.eLogKind.M, "OHQDevice is null.");
            return OGSCErrorCode.makeError(1);
        }
        if (binary != null && callback != null) {
            if (!sendEvent("CMD_SEND_TASK_COMMAND", binary, callback)) {
                OGSCLogger.warn(logTag, DebugLog.eLogKind.M, "can not call");
                return OGSCErrorCode.makeError(16);
            }
            ErrorInfo info = OGSCErrorCode.makeError(0);
            OGSCLogger.debug(logTag, DebugLog.eLogKind.E, info);
            return info;
        }
        OGSCLogger.error(logTag, DebugLog.eLogKind.M, "argument is null.");
        return OGSCErrorCode.makeError(2);
    }

    @Override
    public ErrorInfo setDeviceParameter(Bundle bundle) {
        DebugLog.eLogKind kind = DebugLog.eLogKind.S;
        DebugLog.eLogKind kind1 = DebugLog.eLogKind.M;
        // A null bundle returns 0 before the device check, so it reports success even when no
        // device exists.
        if (bundle == null) {
            DebugLog.eLogKind kind2 = DebugLog.eLogKind.M;
            return OGSCErrorCode.makeError(0);
        }
        if (wlpDevice == null) {
            OGSCLogger.error(logTag, DebugLog.eLogKind.M, "OHQDevice is null.");
            return OGSCErrorCode.makeError(1);
        }
        if (!sendEvent("CMD_SET_DEVICE_PARAMETER", new Object[]{bundle})) {
            OGSCLogger.warn(logTag, DebugLog.eLogKind.M, "can not call.");
            return OGSCErrorCode.makeError(16);
        }
        ErrorInfo info = OGSCErrorCode.makeError(0);
        OGSCLogger.debug(logTag, DebugLog.eLogKind.E, info);
        return info;
    }

    @Override
    public ErrorInfo setNotificationSetting(ArrayList<OGSCNotificationSetting> list,
            OGSCOnSetNotificationSettingCallback callback) {
        OGSCLogger.debug(logTag, DebugLog.eLogKind.S, list, ",", callback);
        if (wlpDevice == null) {
            OGSCLogger.error(logTag, DebugLog.eLogKind.M, "OHQDevice is null.");
            return OGSCErrorCode.makeError(1);
        }
        // At most 10 entries are accepted. A null list, a null callback or a longer list all give
        // error 2.
        if (callback != null && list != null && list.size() <= 10) {
            ArrayList<OHQNotificationSetting> settings = new ArrayList<>();
            // wlpDevice receives the entries before padding, so it sees only the caller's own
            // count.
            settings.addAll(list);
            wlpDevice.setNotificationSetting(settings);
            // Pad the list up to 10 entries
            for (int size = list.size(); size < 10; size++) {
                // Padding is added to the caller's own list and stays there even if the event
                // below is refused. The event always receives exactly 10 entries.
                list.add(new OGSCNotificationSetting());
            }
            if (!sendEvent("CMD_SET_NOTIFY_SETTING", list, callback)) {
                OGSCLogger.warn(logTag, DebugLog.eLogKind.M, "can not call");
                return OGSCErrorCode.makeError(16);
            }
            ErrorInfo info = OGSCErrorCode.makeError(0);
            OGSCLogger.debug(logTag, DebugLog.eLogKind.E, info);
            return info;
        }
        OGSCLogger.error(logTag, DebugLog.eLogKind.M, "argument is null.");
        return OGSCErrorCode.makeError(2);
    }

    @Override
    public void setStreamingCallback(OGSCOnStreamingCallback callback) {
        OGSCLogger.debug(logTag, DebugLog.eLogKind.S, callback);
        OHQWlpDevice device = this.wlpDevice;
        if (device == null) {
            OGSCLogger.error(logTag, DebugLog.eLogKind.M, "OHQDevice is null.");
            return;
        }
        // The device is given the internal wlStreamingCallback, not the caller's, and null
        // unregisters it. Without a device the caller's callback is not stored either.
        streamingCallback = callback;
        device.setOnStreamingCallback(callback == null ? null : wlStreamingCallback);
        OGSCLogger.debug(logTag, DebugLog.eLogKind.E);
    }
}
