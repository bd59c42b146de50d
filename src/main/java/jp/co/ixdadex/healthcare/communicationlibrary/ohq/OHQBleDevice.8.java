package jp.co.ixdadex.healthcare.communicationlibrary.ohq;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLECharacteristic;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLEDescriptor;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLEDevice;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLEService;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.constant.OHQErrorCode;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces.OHQOnDeviceStateChangeCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces.OHQOnGattCommunicationCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces.OHQOnGetDeviceDetailsCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces.OHQOnReceiveSysCommandCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces.OHQOnReceiveWlCommandCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces.OHQOnStreamingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.State;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.StateMachine;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ObjectCopy;

////////////////////////////////////////////////////////////////////////////////////

public class OHQBleDevice implements OHQStpDevice ,OHQWlpDevice {

    /**
     * Written under the instance lock in setNotificationSetting.
     */
    ArrayList<OHQNotificationSetting> notificationSettings = null;
    private IntentFilter intentFilter=new IntentFilter();
    private IntentFilter localFilter=new IntentFilter();

    // log tag
    private String logTag;

    ////////////////////////////////////////////////////////////////////////////////////
    /* android context value */
    private Context context = null;


    ////////////////////////////////////////////////////////////////////////////////////
    /* ble value */
    private BLEDevice mBleDevice = null;

    ////////////////////////////////////////////////////////////////////////////////////
    /* OHQCommunicationCallback value */

    // OHQOnDeviceStateChangeCallback
    private OHQOnDeviceStateChangeCallback deviceStateCallback = null;
    private Object deviceStateLock = new Object();

    // OHQOnGattCommunicationCallback
    private OHQOnGattCommunicationCallback gattCallback = null;
    private Object gattCallbackLock = new Object();

    // OHQOnReceiveWlCommandCallback
    private OHQOnReceiveWlCommandCallback wlCommandCallback = null;
    private Object receiveWlCommandLock = new Object();

    // OHQOnReceiveSysCommandCallback
    private OHQOnReceiveSysCommandCallback sysCommandCallback = null;
    private Object receiveSysCommandLock = new Object();

    // OHQOnStreamingCallback
    private OHQOnStreamingCallback streamingCallback = null;
    private Object streamingLock = new Object();

    ////////////////////////////////////////////////////////////////////////////////////
    /* device value */
    // device state
    private int currentDeviceState = 0;

    // device parameter(set value)
    private static final Bundle defaultParameters = new Bundle();
    /**
     * Built from defaultParameters when the instance is created, so later static setParameter
     * calls do not go through this field.
     */
    private Bundle parameters = ObjectCopy.deepCopy(defaultParameters);

    ////////////////////////////////////////////////////////////////////////////////////
    // StateMachine
    private StateMachine stateMachine = null;

    // state
    private State communicationState = null;

    ////////////////////////////////////////////////////////////////////////////////////
    // variables of each state
    // state communication

    private int retryCount = 0;
    private OHQWlCommand wlCommand = null;
    private int communicationState2 = 0;
    /**
     * The block length is multiplied by the number of service UUIDs in getMaxCommandSize.
     */
    private int blockLength = 16;
    /**
     * Must be non-null before getMaxCommandSize runs, because its length is read there.
     */
    private UUID[] serviceUuids = null;




    @Override
    public int getDeviceState() {
        DebugLog.eLogKind kind = DebugLog.eLogKind.SE;
        return currentDeviceState;
    }

    @Override
    public String getDeviceAddress() {
        String address = mBleDevice.getAddress();
        DebugLog.eLogKind kind = DebugLog.eLogKind.SE;
        return address;
    }

    /**
     * Each callback has its own lock, so replacing one callback never waits on another. Passing
     * null clears the callback.
     */
    @Override
    public void setOnDeviceStateChangeCallback(@Nullable final OHQOnDeviceStateChangeCallback callback) {
        DebugLog.eLogKind kind;
        kind = DebugLog.eLogKind.S;
        synchronized (deviceStateLock) {
            deviceStateCallback = callback;
        }
        kind = DebugLog.eLogKind.E;
    }

    @Override
    public void setOnGattCommunicationCallback(@Nullable OHQOnGattCommunicationCallback gattCommunicationCallback) {
        DebugLog.eLogKind kind;
        kind = DebugLog.eLogKind.S;
        synchronized (gattCallbackLock) {
            gattCallback = gattCommunicationCallback;
        }
        kind = DebugLog.eLogKind.E;
    }

    @Override
    public void setOnReceiveSysCommandCallback(@Nullable OHQOnReceiveSysCommandCallback receiveSysCommandCallback) {
        DebugLog.eLogKind kind;
        kind = DebugLog.eLogKind.S;
        synchronized (receiveSysCommandLock) {
            sysCommandCallback = receiveSysCommandCallback;
        }
        kind = DebugLog.eLogKind.E;
    }

    @Override
    public void setOnReceiveWlCommandCallback(@Nullable OHQOnReceiveWlCommandCallback receiveWlCommandCallback) {
        DebugLog.eLogKind kind;
        kind = DebugLog.eLogKind.S;
        synchronized (receiveWlCommandLock) {
            wlCommandCallback = receiveWlCommandCallback;
        }
        kind = DebugLog.eLogKind.E;
    }

    @Override
    public void setOnStreamingCallback(@Nullable OHQOnStreamingCallback onStreamingCallback) {
        DebugLog.eLogKind kind = DebugLog.eLogKind.SE;
        synchronized (streamingLock) {
            streamingCallback = onStreamingCallback;
        }
    }

    @Override
    public ErrorInfo getDeviceDetails(@Nullable OHQOnGetDeviceDetailsCallback getDeviceDetailsCallback) {
        DebugLog.eLogKind kind = DebugLog.eLogKind.S;
        ErrorInfo error;

        // The plain form goes through issueEventAndReport, while the keyed form below uses
        // issueSyncEvent. Either way, false from the call is reported as code 12.
        Boolean result = issueEventAndReport("CMD_GET_DEVICE_DETAILS", getDeviceDetailsCallback);
        if (result) {
            error = OHQErrorCode.makeError(0);
        } else {
            OhqLog.warn(logTag, DebugLog.eLogKind.M, "illegal call");
            error = OHQErrorCode.makeError(12);
        }

        kind = DebugLog.eLogKind.E;
        return error;
    }

    @Override
    public ErrorInfo getDeviceDetailsWithKey(@Nullable OHQOnGetDeviceDetailsCallback getDeviceDetailsCallback, @Nullable ArrayList<String> keyArrayList) {
        DebugLog.eLogKind kind = DebugLog.eLogKind.S;
        ErrorInfo error;

        Boolean result = issueSyncEvent("CMD_GET_DEVICE_DETAILS", getDeviceDetailsCallback, keyArrayList);
        if (result) {
            error = OHQErrorCode.makeError(0);
        } else {
            OhqLog.warn(logTag, DebugLog.eLogKind.M, "illegal call");
            error = OHQErrorCode.makeError(12);
        }

        kind = DebugLog.eLogKind.E;
        return error;
    }

    @Override
    public void setNotificationSetting(ArrayList<OHQNotificationSetting> settings) {
        DebugLog.eLogKind kind = DebugLog.eLogKind.S;
        // notificationSettings is written under the instance lock.
        synchronized (this) {
            notificationSettings = settings;
        }
        // Every call registers both the context receiver and the LocalBroadcastManager receiver,
        // so context must already be set.
        context.registerReceiver(phoneStateReceiver, intentFilter);
        LocalBroadcastManager.getInstance(context).registerReceiver(notificationServiceReceiver, localFilter);
        kind = DebugLog.eLogKind.E;
    }

    @Override
    public ErrorInfo setNotificationValue(@NonNull final BLECharacteristic bleCharacteristic, final boolean notificationOn) {
        DebugLog.eLogKind kind = DebugLog.eLogKind.S;
        ErrorInfo error;

        Boolean result = issueSyncEvent("EVT_SET_NOTIFICATION", bleCharacteristic, notificationOn);
        if (result) {
            error = OHQErrorCode.makeError(0);
        } else {
            OhqLog.error(logTag, DebugLog.eLogKind.M, "illegal call");
            error = OHQErrorCode.makeError(12);
        }

        kind = DebugLog.eLogKind.E;
        return error;
    }
    @Override
    public ErrorInfo setNotificationValue(@NonNull final UUID serviceUuid, @NonNull final UUID characteristicUuid, final boolean notificationOn) {
        // The characteristic is looked up among the discovered services first. This overload then
        // delegates, so both overloads share the same event and error mapping.
        BLECharacteristic bleCharacteristic = mBleDevice.searchBLECharacteristic(serviceUuid, characteristicUuid);
        return setNotificationValue(bleCharacteristic, notificationOn);
    }

    @Override
    public ErrorInfo readCharacteristic(@NonNull final BLECharacteristic bleCharacteristic) {
        DebugLog.eLogKind kind = DebugLog.eLogKind.S;
        ErrorInfo error;

        Boolean result = issueSyncEvent("EVT_READ_CHARACTERISTIC", bleCharacteristic);
        if (result) {
            error = OHQErrorCode.makeError(0);
        } else {
            OhqLog.error(logTag, DebugLog.eLogKind.M, "illegal call");
            error = OHQErrorCode.makeError(12);
        }

        kind = DebugLog.eLogKind.E;
        return error;
    }
    @Override
    public ErrorInfo readCharacteristic(@NonNull final UUID serviceUuid, @NonNull final UUID characteristicUuid) {
        BLECharacteristic bleCharacteristic = mBleDevice.searchBLECharacteristic(serviceUuid, characteristicUuid);
        return readCharacteristic(bleCharacteristic);
    }

    @Override
    public ErrorInfo writeCharacteristic(@NonNull final BLECharacteristic bleCharacteristic, @NonNull final byte[] value, int writeType) {
        DebugLog.eLogKind kind = DebugLog.eLogKind.S;
        ErrorInfo error;

        Boolean result = issueSyncEvent("EVT_WRITE_CHARACTERISTIC", bleCharacteristic, value, writeType);
        if (result) {
            error = OHQErrorCode.makeError(0);
        } else {
            OhqLog.error(logTag, DebugLog.eLogKind.M, "illegal call");
            error = OHQErrorCode.makeError(12);
        }

        kind = DebugLog.eLogKind.E;
        return error;
    }
    @Override
    public ErrorInfo writeCharacteristic(@NonNull final UUID serviceUuid, @NonNull final UUID characteristicUuid, @NonNull final byte[] value, int writeType) {
        BLECharacteristic bleCharacteristic = mBleDevice.searchBLECharacteristic(serviceUuid, characteristicUuid);
        return writeCharacteristic(bleCharacteristic, value, writeType);
    }

    @Override
    public ErrorInfo readDescriptor(@NonNull final BLEDescriptor bleDescriptor) {
        DebugLog.eLogKind kind = DebugLog.eLogKind.S;
        ErrorInfo error;

        Boolean result = issueSyncEvent("EVT_READ_DESCRIPTOR", bleDescriptor);
        if (result) {
            error = OHQErrorCode.makeError(0);
        } else {
            OhqLog.error(logTag, DebugLog.eLogKind.M, "illegal call");
            error = OHQErrorCode.makeError(12);
        }

        kind = DebugLog.eLogKind.E;
        return error;
    }
    @Override
    public ErrorInfo readDescriptor(@NonNull final UUID serviceUuid, @NonNull final UUID characteristicUuid, @NonNull final UUID descriptorUuid) {
        BLEDescriptor bleDescriptor = mBleDevice.searchBLEDescriptor(serviceUuid, characteristicUuid, descriptorUuid);
        return readDescriptor(bleDescriptor);
    }

    @Override
    public ErrorInfo writeDescriptor(@NonNull final BLEDescriptor bleDescriptor, @NonNull final byte [] value) {
        ErrorInfo error;
        DebugLog.eLogKind kind = DebugLog.eLogKind.S;

        Boolean result = issueSyncEvent("EVT_WRITE_DESCRIPTOR", bleDescriptor, value);
        if (result) {
            error = OHQErrorCode.makeError(0);
        } else {
            OhqLog.error(logTag, DebugLog.eLogKind.M, "illegal call");
            error = OHQErrorCode.makeError(12);
        }

        kind = DebugLog.eLogKind.E;
        return error;
    }
    @Override
    public ErrorInfo writeDescriptor(@NonNull final UUID serviceUuid, @NonNull final UUID characteristicUuid, @NonNull final UUID descriptorUuid, @NonNull final byte[] value) {
        BLEDescriptor bleDescriptor = mBleDevice.searchBLEDescriptor(serviceUuid, characteristicUuid, descriptorUuid);
        return writeDescriptor(bleDescriptor, value);
    }

    @Override
    public BLECharacteristic searchBLECharacteristic(final UUID serviceUuid, final UUID characteristicUuid) {
        DebugLog.eLogKind kind = DebugLog.eLogKind.S;
        BLECharacteristic bleCharacteristic = mBleDevice.searchBLECharacteristic(serviceUuid, characteristicUuid);
        kind = DebugLog.eLogKind.E;
        return bleCharacteristic;
    }

    @Override
    public BLEDescriptor searchBLEDescriptor(final UUID serviceUuid, final UUID characteristicUuid, final UUID descriptorUuid) {
        DebugLog.eLogKind kind = DebugLog.eLogKind.S;
        BLEDescriptor bleDescriptor = mBleDevice.searchBLEDescriptor(serviceUuid, characteristicUuid, descriptorUuid);
        kind = DebugLog.eLogKind.E;
        return bleDescriptor;
    }

    @Override
    public BLEService[] getServices(UUID[] uuids) {
        DebugLog.eLogKind kind = DebugLog.eLogKind.S;
        BLEService[] services = mBleDevice.getServices(uuids);
        kind = DebugLog.eLogKind.E;
        return services;
    }

    @Override
    public int getMaxCommandSize() {
        DebugLog.eLogKind kind;
        kind = DebugLog.eLogKind.S;

        // The usable command size is one block per service UUID, so serviceUuids must be set
        // before this or sendWlCommand runs. With the block length of 16 and 3 UUIDs this gives
        // 48.
        int ableLength = blockLength *  serviceUuids.length;

        // round down to an even number
        if (ableLength % 2 != 0) {
            ableLength -= (ableLength % 2);
        }

        kind = DebugLog.eLogKind.E;
        return ableLength;
    }


    /**
     * This overload connects without a passkey by passing null to the full overload.
     */
    @Override
    public ErrorInfo connect(final int encrypt, final int numberBond, final int retryCount) {
        return connect(encrypt, null, numberBond, retryCount);
    }

    @Override
    public ErrorInfo connect(final int encrypt, @Nullable final byte[] passkey, final int numberBond, final int retryCount) {
        DebugLog.eLogKind kind;
        kind = DebugLog.eLogKind.S;
        OhqLog.info(logTag, DebugLog.eLogKind.M, "(", encrypt, ", ", DataConvert.byteToHexString(passkey), ", ", numberBond, ", ", retryCount, ")");
        OhqLog.info(logTag, DebugLog.eLogKind.M, "Param : ", parameters);
        ErrorInfo error;

        // Any nonzero encrypt value is sent as 1, so the state machine only ever sees 0 or 1.
        Boolean result = issueEventAndReport("CMD_CONNECT", encrypt == 0 ? 0 : 1, passkey, numberBond, retryCount);
        if (result) {
            error = OHQErrorCode.makeError(0);
        } else {
            OhqLog.warn(logTag, DebugLog.eLogKind.M, "can not call");
            error = OHQErrorCode.makeError(12);
        }

        kind = DebugLog.eLogKind.E;
        return error;
    }

    @Override
    public ErrorInfo connectCancel(ErrorInfo errorInfo) {
        DebugLog.eLogKind kind;
        kind = DebugLog.eLogKind.S;
        OhqLog.info(logTag, kind, errorInfo);

        ErrorInfo returnErrorInfo;
        boolean ret;
        // A null reason is replaced by code 0, so the cancel event always carries an ErrorInfo.
        if (errorInfo == null) {
            errorInfo = OHQErrorCode.makeError(0);
        }

        ret = issueEventAndReport("CMD_CONNECT_CANCEL", errorInfo);
        if (ret) {
            returnErrorInfo = OHQErrorCode.makeError(0);
        } else {
            OhqLog.warn(logTag, DebugLog.eLogKind.M, "can not call");
            returnErrorInfo = OHQErrorCode.makeError(12);
        }

        kind = DebugLog.eLogKind.E;
        OhqLog.info(logTag, kind, returnErrorInfo);
        return returnErrorInfo;
    }



    /**
     * This is static and synchronized because every instance shares defaultParameters. Only keys
     * that already exist in defaultParameters are taken over. The full bundle is still forwarded
     * to BLEDevice.
     */
    public static synchronized void setParameter(@Nullable final Bundle parameter) {
        DebugLog.eLogKind kind = DebugLog.eLogKind.S;
        defaultParameters.putAll(ObjectCopy.SelectCopy(parameter, defaultParameters.keySet()));
        BLEDevice.setParameter(parameter);
        kind = DebugLog.eLogKind.E;
    }

    @Override
    public Bundle getDeviceParameter(Collection<String> keyCollection) {
        DebugLog.eLogKind kind = DebugLog.eLogKind.S;
        Bundle returnParam = null;

        // get ble device parameter
        returnParam = mBleDevice.getDeviceParameter(keyCollection);

        // get this parameter
        synchronized (parameters) {
            returnParam.putAll(ObjectCopy.SelectCopy(parameters, keyCollection));
        }

        kind = DebugLog.eLogKind.M;

        kind = DebugLog.eLogKind.E;
        return returnParam;
    }

    @Override
    public ErrorInfo setDeviceParameter(final Bundle parameter) {
        DebugLog.eLogKind kind;
        kind = DebugLog.eLogKind.S;
        ErrorInfo error = OHQErrorCode.makeError(0);

        // The device parameters change only through the state machine event. Until that event
        // runs, this method only reports whether the event was accepted.
        Boolean result = issueEventAndReport("CMD_SET_DEVICE_PARAMETER", parameter);
        if (result == false) {
            error = OHQErrorCode.makeError(12);
        }
        kind = DebugLog.eLogKind.M;
        kind = DebugLog.eLogKind.E;
        return error;
    }

    @Override
    public SharedPreferences getPreferences(String name) {
        DebugLog.eLogKind kind = DebugLog.eLogKind.S;
        if (name == null) {
            return null;
        }
        // Mode 0 is Context.MODE_PRIVATE. The result is null when either the name or the context
        // is null.
        SharedPreferences preferences = context != null ? context.getSharedPreferences(name, 0) : null;
        kind = DebugLog.eLogKind.E;
        return preferences;
    }

    /**
     * This class implements both interfaces, so both API getters return the same instance.
     */
    @Override
    public OHQStpDevice getStpApi() {
        DebugLog.eLogKind kind = DebugLog.eLogKind.SE;
        return this;
    }

    @Override
    public OHQWlpDevice getWlpApi() {
        DebugLog.eLogKind kind = DebugLog.eLogKind.SE;
        return this;
    }


    @Override
    public ErrorInfo sendSysCommand(@NonNull final OHQSysCommand ohqSysCommand) {
        DebugLog.eLogKind kind;
        kind = DebugLog.eLogKind.S;
        ErrorInfo error;
        // param check
        if (ohqSysCommand == null) {
            OhqLog.warn(logTag, DebugLog.eLogKind.M, "argument is null");
            error = OHQErrorCode.makeError(8);
        } else {
            if (ohqSysCommand.getReqCommandPacketData() == null) {
                OhqLog.warn(logTag, DebugLog.eLogKind.M, "argument is null");
                error = OHQErrorCode.makeError(8);
            } else if (ohqSysCommand.getReqCommandPacketData().length > 20) {
                OhqLog.error(logTag, DebugLog.eLogKind.M, "ohqSysCommand request size is too long");
                error = OHQErrorCode.makeError(1);
            } else {
                kind = DebugLog.eLogKind.M;
                Boolean result = issueSyncEvent("CMD_SEND_SYS_COMMAND", ohqSysCommand);
                if (result) {
                    error = OHQErrorCode.makeError(0);
                } else {
                    // A refused event is reported as code 6 while the communication state is
                    // current. In any other state it is reported as code 12.
                    if (communicationState.isCurrentState()) {
                        OhqLog.warn(logTag, DebugLog.eLogKind.M, "communication busy");
                        error = OHQErrorCode.makeError(6);
                    } else {
                        OhqLog.warn(logTag, DebugLog.eLogKind.M, "illegal mode");
                        error = OHQErrorCode.makeError(12);
                    }
                }

            }
        }
        kind = DebugLog.eLogKind.E;
        return error;
    }

    @Override
    public ErrorInfo sendWlCommand(@NonNull final OHQWlCommand ohqWlCommand) {
        DebugLog.eLogKind kind;
        kind = DebugLog.eLogKind.S;
        ErrorInfo error;
        if (ohqWlCommand == null) {
            OhqLog.warn(logTag, DebugLog.eLogKind.M, "ohqWlCommad is null");
            error = OHQErrorCode.makeError(8);
        } else if (ohqWlCommand.getReqCommandPacketData() == null) {
            OhqLog.warn(logTag, DebugLog.eLogKind.M, "ohqWlCommad request is null");
            error = OHQErrorCode.makeError(8);
        } else if (ohqWlCommand.getReqCommandPacketData().length > getMaxCommandSize()) {
            OhqLog.error(logTag, DebugLog.eLogKind.M,"ohqWlCommad request is long " + ohqWlCommand.getReqCommandPacketData().length);
            error = OHQErrorCode.makeError(1);
        } else {
            kind = DebugLog.eLogKind.M;
            Boolean result = issueSyncEvent("CMD_SEND_WL_COMMAND", ohqWlCommand);
            if (result) {
                error = OHQErrorCode.makeError(0);
            } else {
                // Same busy check as sendSysCommand: code 6 while communicationState is current,
                // otherwise code 12.
                if (communicationState.isCurrentState()) {
                    OhqLog.warn(logTag, DebugLog.eLogKind.M, "communication busy");
                    error = OHQErrorCode.makeError(6);
                } else {
                    OhqLog.warn(logTag, DebugLog.eLogKind.M, "illegal mode");
                    error = OHQErrorCode.makeError(12);
                }
            }
        }

        kind = DebugLog.eLogKind.E;
        return error;
    }

    /**
     * @brief   clear command list
     * @return  result
     */
    @Override
    public ErrorInfo clearReqCommandList() {
        DebugLog.eLogKind kind = DebugLog.eLogKind.S;
        ErrorInfo error = OHQErrorCode.makeError(0);

        Boolean result = issueSyncEvent("CMD_CLEAR_COMMAND_LIST");
        if (result == false) {
            OhqLog.error(logTag, DebugLog.eLogKind.M, "illegal call");
            error = OHQErrorCode.makeError(12);
        }

        kind = DebugLog.eLogKind.E;
        return error;
    }

    /**
     * @brief   get wl command state
     * @return  wl command state
     */
    @Override
    public int getWlCommandState() {
        // The field is read once into a local, so a change to wlCommand between the null check and
        // the state read cannot lead to a null dereference. With no command pending the result is
        // 0.
        OHQWlCommand command = wlCommand;
        int state = 0;
        if (command != null) {
            state = command.state;
        }
        DebugLog.eLogKind kind = DebugLog.eLogKind.SE;
        return state;
    }

}
