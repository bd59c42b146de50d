/*
 * Drives a BLE health device through a small state machine. The public requests (connect,
 * getProductIndex, getDeviceSetting, getVitalData) become Event values that the synchronized
 * changeState maps to the next State2. StateHolder.set posts each old/new state pair to the STP
 * handler thread, where update starts the work for the entered state: reading the System ID,
 * asking the subclass for settings or vital data, or disconnecting. GATT callbacks from
 * OHQStpDevice are reposted to that same thread and turned into further events, while every result
 * for the application is posted to a separate application handler thread. A vital-data acquisition
 * first tries a one-time current-time write, then a battery-level read, and only then calls
 * requestVitalData, guarded by a 20-second timeout that is restarted on each record.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ogsc;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLECharacteristic;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLEDescriptor;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLEService;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.constant.BLEErrorCode;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.constant.BLEUuids;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OCLEquipmentData;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OGSCEquipmentParameterSet1;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OGSCEquipmentParameterSet2;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OGSCErrorCode;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OGSCWLConnectMode;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnConnectStateChangeCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetCommunicateLogCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetDeviceSettingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetProductIndexCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetVitalDataCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetVitalDataCompletedCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnSetNotificationSettingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnStreamingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnTaskCommandCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQDevice;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQStpDevice;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.characteristicAnalyzer.BatteryLevelAnalyzer;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.characteristicAnalyzer.CharacteristicCurrentTime;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces.OHQOnDeviceStateChangeCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces.OHQOnGattCommunicationCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog.eLogKind;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;

/**
 * The basic section of OGSCStpDevice
 */
public abstract class OGSCStpDevice implements Observer, OGSCDevice, OHQOnDeviceStateChangeCallback, OHQOnGattCommunicationCallback {

    // Definition of internal states
    protected enum State2 implements Parcelable {
        /**
         * The states are Parcelable so that StateHolder can place the old and new values in a
         * Bundle. The parcel form is only the ordinal, so reordering these constants changes what
         * a previously written parcel reads back as.
         */
        NONE,                   // initial / after disconnection
        IDLE,                   // after connection
        GET_PRODUCT_INDEX,      // in the middle of acquiring a system ID
        GET_DEVICE_SETTING,     // in the middle of acquiring device settings
        GET_VITAL_DATA,         // in the middle of acquiring individual measurement data
        DISCONNECTING,          // waiting for disconnection

        GET_BATTERY_LEVEL,      // in the middle of acquiring a battery level
        ENABLE_CURRENT_TIME;    // in the middle of date/time correction

        /**
         * Reads the single int written by writeToParcel and indexes values() with it; an ordinal
         * outside the current constants throws ArrayIndexOutOfBoundsException.
         */
        public static final Creator<State2> CREATOR = new Creator<State2>() {
            public State2 createFromParcel(Parcel in) {
                return values()[in.readInt()];
            }

            public State2[] newArray(int size) {
                return new State2[size];
            }
        };
        public int describeContents() {
            return 0;
        }
        public void writeToParcel(Parcel out, int flags) {

            // One int per state, which is exactly what createFromParcel consumes.
            out.writeInt(ordinal());
        }
    }

    // Event definition
    protected enum Event {
        /**
         * Events are the inputs to changeState. In each state only a few are handled by the
         * generic switch, and any other event returns error code 16 with the state left as it was.
         * The SET_NOTIFICATION, GLP_, BLP_ and PLXP_ events have no case in this class's switch,
         * so they take effect only if a subclass hook (onDeviceSettingEvent or onVitalDataEvent)
         * consumes them.
         */
        CONNECTING_DEVICE,      // Device is connecting
        CONNECTED_DEVICE,       // Device connection completed
        DISCONNECTING_DEVICE,   // During disconnection from devices
        DISCONNECTED_DEVICE,    // After disconnection from device
        GET_PRODUCT_INDEX,      // Retrieve system ID
        GET_PRODUCT_INDEX_OK,   // System ID retrieved
        GET_DEVICE_SETTING,     // Get device settings
        GET_DEVICE_SETTING_OK,  // Get device settings complete
        GET_VITAL_DATA,         // Get individual measurement data
        GET_VITAL_DATA_OK,      // Individual Element: Get measurement data completed
        GET_VITAL_DATA_COMPLETED,   // Get individual measurement data completed
        GET_VITAL_DATA_COMPLETED_OK,    // Everything of measurement data Acquisition completed
        CONNECT_CANCEL,             // Connection canceled
        SET_NOTIFICATION_OK,        // Notification setting complete
        SET_NOTIFICATION_NG,        // Notification setting failed
        SET_NOTIFICATION_RETRY,     // Notification setting Retry
        READ_CHARACTERISTIC_OK,     // Characteristics read complete
        READ_CHARACTERISTIC_NG,     // Characteristics read failed
        READ_CHARACTERISTIC_RETRY,  // Characteristics read retry
        WRITE_CHARACTERISTIC_OK,    // Write completed for characteristics
        WRITE_CHARACTERISTIC_NG,    // Characteristic write failed
        WRITE_CHARACTERISTIC_RETRY, // Characteristics write retry
        ENABLE_CURRENT_TIME_OK,     // Date and time set to Response

        GET_BATTERY_LEVEL_OK,       // Did get Battery Level

        // Glucose profile
        GLP_CHECK_STORED_RECORD_NUM_OK,
        GLP_CHECK_UNSEND_STORED_RECORD_NUM_OK,
        GLP_CHECK_FEATURE_OK,
        GLP_CHANGE_MEASUREMENT,
        GLP_CHANGE_MEASUREMENT_CONTEXT,
        GLP_CHANGE_FEATURE,
        GLP_CHANGE_RACP,

        // Blood pressure profile
        BLP_CHECK_FEATURE_OK,   // The feature (response) is set
        BLP_CHANGE_MEASUREMENT,     // Blood pressure measurement (indication) setting changes
        BLP_CHANGE_FEATURE,     // Blood pressure features (read) have changed

        // Pulse oximeter profile
        PLXP_CHANGE_PLX_FEATURES,   // FEATURES Characteristics update
        PLXP_CHANGE_PLX_SPOTCHECKMEASUREMENT,   // PLX Spot-Check Measurement Characteristic update
        PLXP_CHANGE_RACP            // RACP Characteristics update
    }

    // StateHolder class
    protected final class StateHolder<T extends Parcelable> extends Observable {

        /**
         * Read and written only through the synchronized get and set, so a reader never sees a
         * half-updated holder.
         */
        private T state = null;

        public StateHolder(T initialState) {
            state = initialState;
        }

        public synchronized T get() {
            return state;
        }

        /**
         * The old value is captured in the bundle before it is overwritten, so observers receive
         * the exact transition. The notification is posted to the STP handler rather than sent
         * inline, so update runs on that thread after the current changeState call has returned.
         * Two quick calls to set therefore produce two notifications in order, each with its own
         * pair.
         */
        public synchronized void set(T newState) {
            final Bundle bundle = new Bundle();
            bundle.putParcelable("oldState", state);
            bundle.putParcelable("newState", newState);
            state = newState;
            getStpHandler().post(new Runnable() {
                @Override
                public void run() {
                    // setChanged is called inside the posted task because notifyObservers clears
                    // the changed flag; marking it here guarantees each posted task notifies
                    // exactly once.
                    setChanged();
                    notifyObservers(bundle);
                }
            });
        }
    }

    /**
     * These UUID strings are compared case-insensitively against characteristic UUIDs in the GATT
     * callbacks below, and are used to look characteristics up in getCharacteristic.
     */
    private static final String DEVICE_INFO_SERVICE_UUID = BLEUuids.Service.DEVICE_INFORMATION.toString();
    private static final String SYSTEM_ID_UUID = BLEUuids.Characteristic.SYSTEM_ID.toString();

    private static final String BATTERY_SERVICE_UUID = BLEUuids.Service.BATTERY_SERVICE.toString();
    private static final String BATTERY_LEVEL_UUID = BLEUuids.Characteristic.BATTERY_LEVEL.toString();

    private static final String CURRENT_TIME_SERVICE_UUID = BLEUuids.Service.CURRENT_TIME.toString();
    private static final String CURRENT_TIME_UUID = BLEUuids.Characteristic.CURRENT_TIME.toString();

    /**
     * Created lazily by getStpHandler. GATT callbacks, state notifications and the timeout all run
     * on its single thread, so they are processed one at a time in posting order.
     */
    private Handler stpHandler;      // STP Callback Handler
    /**
     * Application callbacks run on their own thread, so slow application code does not hold up the
     * STP thread that advances the state machine.
     */
    private Handler aplHandler;      // Application callback handler

    /**
     * Cleared by reset. connect assigns this and communicateLogCallback after reset, while the
     * other callbacks are taken from request bundles inside changeState.
     */
    private OGSCOnConnectStateChangeCallback      connectStateCallback       = null;
    OGSCOnGetCommunicateLogCallback               communicateLogCallback     = null;
    OGSCOnGetVitalDataCallback                    vitalDataCallback          = null;
    OGSCOnGetVitalDataCompletedCallback           vitalDataCompletedCallback = null;

    private OGSCOnGetProductIndexCallback         productIndexCallback       = null;
    private OGSCOnGetDeviceSettingCallback        deviceSettingCallback      = null;

    /**
     * Obtained in the constructor from aDevice.getStpApi(); every GATT request and device-level
     * cancel goes through it.
     */
    protected OHQStpDevice ohqStpDevice               = null;
    /**
     * Filled either from the System ID characteristic or from the device address in update. It is
     * copied into every vital-data bundle as serialId.
     */
    private String                              productIndex            = null;
    /**
     * Taken from the getVitalData request bundle and left null when the caller passed null.
     */
    protected ArrayList<Integer>                userIds                 = null;
    protected Bundle                            inDeviceSettings        = null;
    /**
     * Output settings bundle keyed first by decimal user id and then by hex type, filled through
     * putDeviceSetting. It is handed to both the device-setting and the completion callbacks.
     */
    protected Bundle                            deviceSettings          = null;
    /**
     * Reset by getVitalData, incremented for each GET_VITAL_DATA_OK that carries a bundle, and
     * logged when completion is reported.
     */
    int                                         vitalDataCount          = 0;
    /**
     * Set synchronously from the completion result. While true, onDeviceStateChange replaces the
     * error code sent to connectStateCallback with code 0.
     */
    private Boolean                             lastSucceeded           = false;

    /**
     * Set to true by reset. While it is true, readBatteryLevel skips the notification path and
     * reads instead, and onDeviceStateChange does not turn a drop from the connected state into a
     * completion event.
     */
    protected Boolean                           resetPending            = false;
    /**
     * Stored by connect before the mode is converted for the device layer.
     */
    protected int                               connectMode             = 0;
    /**
     * Cause passed to cancelConnect. Pending callbacks receive it on CONNECT_CANCEL, and it is
     * handed to the device's connectCancel when DISCONNECTING is entered.
     */
    protected ErrorInfo                         lastError               = null;
    /**
     * Set when the device reports state 3. It serves as the communication start time of vital data
     * and as the start of each communication log entry.
     */
    Calendar                                    connectedTime           = null;

    /**
     * Battery level information
     */
    BatteryLevelAnalyzer batteryLevel = null;

    /**
     * Whether the battery level is awaited through a notification
     */
    private boolean batteryLevelRead = false;
    /**
     * Whether the current time is to be written to the device
     */
    protected boolean currentTimeNeeded = false;
    /**
     * Whether the current time has been written
     */
    private boolean currentTimeSet = false;
    /**
     * Set only after connectCancel succeeds and cleared by reset; the disconnect tracking record
     * reports it as the cancel flag.
     */
    private boolean connectCancelled = false;
    /**
     * Last path segment of the wlpDefinitionFolderPath parameter, used as the device name in the
     * tracking record.
     */
    private String wlpFolderName = null;
    /**
     * Replaced only when the matching setParameter call accepts the new set, so the tracking
     * record shows the last accepted values.
     */
    private OGSCEquipmentParameterSet1 equipmentParameters1 = OGSCEquipmentParameterSet1.PATTERN_0;
    private OGSCEquipmentParameterSet2 equipmentParameters2 = OGSCEquipmentParameterSet2.PATTERN_0;
    /**
     * Guarded by lock. setDeviceParameter may replace it with whatever getStringArrayList returns,
     * which can be null, hence the null check when it is read.
     */
    private ArrayList<String> customDimensionInfo = new ArrayList<String>();
    /**
     * Separate monitor used only for customDimensionInfo, so that field can be updated without
     * taking the object monitor that changeState holds.
     */
    private Object lock = new Object();

    /**
     * Default of 2, overridable through the ogscGetVitalDataRetryMax parameter; this class only
     * stores it.
     */
    protected int vitalDataRetryMax = 2;

    /**
     * The constructor creates it in NONE and registers this object as its observer, so every
     * transition reaches update on the STP thread.
     */
    protected StateHolder<State2> state = null;
    /**
     * Posted by startTimeout. When it fires, it cancels with error code 1, which drives
     * CONNECT_CANCEL in whatever state is current.
     */
    private Runnable                     timeoutTask                = new Runnable() {
        @Override
        public void run() {
            OGSCLog.logWarning(OGSCStpDevice.class.getSimpleName(), eLogKind.M, "timeout.");
            cancelConnect(OGSCErrorCode.makeError(1));
        }
    };

    /**
     * Constructor
     * @param[in] aDevice Library device
     */
    protected OGSCStpDevice(OHQDevice aDevice) {
        // The state holder exists before reset and before the device callbacks are registered. Any
        // callback that arrives therefore finds a valid state to change.
        state = new StateHolder<State2>(State2.NONE);
        // Runs reset from the start, so resetPending is already true and all callbacks are null
        // before the first connect.
        reset();
        ohqStpDevice = aDevice.getStpApi();
        // The observer is attached before the GATT callbacks are registered, so state changes
        // caused by the very first callbacks are seen by update.
        state.addObserver(this);
        ohqStpDevice.setOnGattCommunicationCallback(this);
        ohqStpDevice.setOnDeviceStateChangeCallback(this);
    }

    /**
     * Used to set the extended communication parameters.
     */
    private void applyEquipmentParameters(OGSCEquipmentParameterSet1 newEquipmentParameters1,
                                          OGSCEquipmentParameterSet2 newEquipmentParameters2) {
        // The two sets are applied independently: if one is rejected, its previous value is kept
        // while the other may still change.
        if (OGSCEquipmentParameterSet1.setParameter(newEquipmentParameters1, ohqStpDevice)) {
            equipmentParameters1 = newEquipmentParameters1;
        }
        if (OGSCEquipmentParameterSet2.setParameter(newEquipmentParameters2, ohqStpDevice)) {
            equipmentParameters2 = newEquipmentParameters2;
        }

    }

    /**
     * System ID acquisition completion notification
     * @param[in] errorInfo        Error information
     */
    private void notifyProductIndex(final ErrorInfo errorInfo) {
        // Runs on the application thread and reads productIndex and the callback when it runs, not
        // when it is posted. If reset clears the callback in between, nothing is delivered.
        getAplHandler().post(new Runnable() {
            @Override
            public void run() {
                if (productIndexCallback != null) {
                    OGSCLog.logInfoTagged(OGSCStpDevice.class.getSimpleName(), "onGetProductIndex", eLogKind.S, productIndex, ",", errorInfo);
                    productIndexCallback.onGetProductIndex(productIndex, errorInfo);
                    OGSCLog.logInfoTagged(OGSCStpDevice.class.getSimpleName(), "onGetProductIndex", eLogKind.E);
                }
            }
        });
    }

    /**
     * Device Settings Acquisition Completion Notification
     * @param[in] errorInfo        Error information
     */
    private void notifyDeviceSetting(final ErrorInfo errorInfo) {
        // The battery percentage is written into deviceSettings on the application thread, just
        // before the bundle is passed to the callback.
        getAplHandler().post(new Runnable() {
            @Override
            public void run() {
                if (deviceSettingCallback != null) {
                    // Add the battery level when it was acquired
                    if (batteryLevel != null) {
                        putDeviceSetting(OCLEquipmentData.EquipmentDataUser.COMMON.ordinal(),
                                4129, batteryLevel.mPercentage);
                    }
                    OGSCLog.logInfoTagged(OGSCStpDevice.class.getSimpleName(), "onGetDeviceSetting", eLogKind.S, deviceSettings, ",", errorInfo);
                    deviceSettingCallback.onGetDeviceSetting(deviceSettings, errorInfo);
                    OGSCLog.logInfoTagged(OGSCStpDevice.class.getSimpleName(), "onGetDeviceSetting", eLogKind.E);
                }
            }
        });
    }

    /**
     * Notification of completion of all measurement data
     */
    private void notifyVitalDataCompleted(final ErrorInfo errorInfo) {
        // The new-data flag is always reported as false.
        final boolean newDataFlag = false;
        // lastSucceeded is recorded before posting, so a disconnect handled right after completion
        // already sees the outcome.
        lastSucceeded = errorInfo.isSuccess();
        getAplHandler().post(new Runnable() {
            @Override
            public void run() {
                if (vitalDataCompletedCallback != null) {
                    // Add the battery level when it was acquired
                    if (batteryLevel != null) {
                        putDeviceSetting(OCLEquipmentData.EquipmentDataUser.COMMON.ordinal(),
                                4129, batteryLevel.mPercentage);
                    }
                    OGSCLog.logInfoTagged(OGSCStpDevice.class.getSimpleName(), "onGetVitalDataCompleted", eLogKind.S, "null,", newDataFlag, errorInfo);
                    OGSCLog.logDebugTagged(OGSCStpDevice.class.getSimpleName(), "onGetVitalDataCompleted", eLogKind.M, "Num of VitalData=", vitalDataCount);
                    // The completion callback receives the accumulated deviceSettings and null for
                    // its second argument.
                    vitalDataCompletedCallback.onGetVitalDataCompleted(deviceSettings, null, newDataFlag, errorInfo);
                    OGSCLog.logInfoTagged(OGSCStpDevice.class.getSimpleName(), "onGetVitalDataCompleted", eLogKind.E);
                }
            }
        });
    }


    /**
     * Get STP Callback Handler
     */
    private synchronized Handler getStpHandler() {
        // Created once on first use. The method is synchronized, so concurrent first calls cannot
        // start two threads.
        if(stpHandler == null) {
            HandlerThread handlerThread = new HandlerThread("OGSCStpHandler");
            handlerThread.start();
            stpHandler = new Handler(handlerThread.getLooper());
        }
        return stpHandler;
    }

    /**
     * Get Application Callback Handler
     */
    private synchronized Handler getAplHandler() {
        // Same lazy creation as getStpHandler, but with a separate thread for application
        // callbacks.
        if(aplHandler == null) {
            HandlerThread handlerThread = new HandlerThread("OGSCStpAplHandler");
            handlerThread.start();
            aplHandler = new Handler(handlerThread.getLooper());
        }
        return aplHandler;
    }

    /**
     * Timeout Cancellation
     */
    private void cancelTimeout() {
        // Removes a pending timeoutTask if one is queued and has no effect otherwise.
        getStpHandler().removeCallbacks(timeoutTask);
    }

    /**
     * Battery level acquisition
     * @return true if a notification or read request was issued
     */
    private boolean readBatteryLevel() {
        // Prefers enabling notifications, which sets batteryLevelRead so a disconnect can tell
        // that a value is still awaited. If notifications cannot be set, or resetPending is true,
        // it falls back to a plain read. When both fail it returns false and callers go straight
        // to GET_VITAL_DATA.
        boolean rc = false;
        batteryLevelRead = false;
        // Clearing the previous value keeps a battery level from an earlier acquisition from being
        // reported again.
        batteryLevel = null;
        if(!resetPending &&
                setNotification(BATTERY_LEVEL_UUID, BATTERY_SERVICE_UUID, true).isSuccess()) {
            batteryLevelRead = true;
            rc               = true;
        }
        else if(readCharacteristic(BATTERY_LEVEL_UUID, BATTERY_SERVICE_UUID).isSuccess()) {
            rc = true;
        }
        return rc;
    }

    /**
     * Returns the entry stored under key 0x21808001 in the input device settings of the given user
     */
    protected final Bundle getUserDeviceSettings(int userId) {
        // Returns null when no input settings were given, when the user has no entry, or when the
        // user entry lacks the key. User keys are decimal strings, so userId 2 looks up "2".
        Bundle userDeviceSettings = null;
        Bundle dt = null;

        if(inDeviceSettings != null) {
            userDeviceSettings = inDeviceSettings.getBundle(Integer.toString(userId));
        }

        if(userDeviceSettings != null) {
            dt = userDeviceSettings.getBundle(Integer.toHexString(562069505));
        }
        return dt;
    }


    /**
     * Characteristics read request
     * @param[in] aCharacteristicUuid Analysis target characteristic UUID
     * @param[in] aServiceUuid        Corresponding Service UUID
     * @return Error information
     */
    protected final ErrorInfo readCharacteristic(String aCharacteristicUuid, String aServiceUuid) {
        // A characteristic that cannot be found yields error code 1 without any request reaching
        // the device.
        BLECharacteristic aCharacteristic = getCharacteristic(aCharacteristicUuid, aServiceUuid);
        ErrorInfo error;
        if(aCharacteristic != null) {
            error = ohqStpDevice.readCharacteristic(aCharacteristic);
        }
        else {
            error = OGSCErrorCode.makeError(1);
        }
        return error;
    }

    /**
     * Setting Notifications
     * @param[in] aCharacteristicUuid Characteristic UUID to be analyzed
     * @param[in] aServiceUuid        Corresponding Service UUID
     * @param[in] enable              ON/OFF
     * @return Error information
     */
    protected final ErrorInfo setNotification(String aCharacteristicUuid, String aServiceUuid, boolean enable) {
        // As with reads, a missing characteristic gives error code 1 and no request is sent.
        BLECharacteristic aCharacteristic = getCharacteristic(aCharacteristicUuid, aServiceUuid);
        ErrorInfo errorInfo;
        if(aCharacteristic != null) {
            errorInfo = ohqStpDevice.setNotificationValue(aCharacteristic, enable);
        }
        else {
            errorInfo = OGSCErrorCode.makeError(1);
        }
        return errorInfo;
    }

    /**
     * State Change
     * @param[in] event    Events
     * @return Error Information
     */
    protected final ErrorInfo changeState(Event event) {
        // Same as changeState(event, null). State branches that read the bundle expect events sent
        // this way to need no parameters.
        return changeState(event, null);
    }

    /**
     * Vital Data Acquisition Event
     * @param[in] event  Event
     * @param[in] bundle Vital data storage bundle
     * @return Error information
     */
    protected ErrorInfo onVitalDataEvent(Event event, Bundle bundle) {
        // Default hook for the GET_VITAL_DATA state. Returning code 16 means "not handled" and
        // lets the generic switch run; any other code consumes the event and becomes changeState's
        // result.
        return OGSCErrorCode.makeError(16);
    }

    /**
     * Initialization
     */
    protected synchronized void reset() {
        // Holds the same monitor as changeState, so a reset never interleaves with a transition.
        // It does not touch state, batteryLevel, currentTimeSet, vitalDataCount, the equipment
        // parameters or customDimensionInfo.
        lastError                  = OGSCErrorCode.makeError(0);
        productIndex               = null;
        userIds                    = null;
        connectStateCallback       = null;
        communicateLogCallback     = null;
        productIndexCallback       = null;
        deviceSettingCallback      = null;
        vitalDataCallback          = null;
        vitalDataCompletedCallback = null;
        connectedTime              = null;
        inDeviceSettings           = null;
        deviceSettings             = new Bundle();
        lastSucceeded              = false;
        resetPending               = true;
        connectCancelled           = false;
        currentTimeNeeded          = false;
    }

    /**
     * Use environment information (length, weight, etc.) for each user as needed for measurement data conversion
     * @param[in] userId    User ID
     * @param[in] type      Type
     * @param[in] data      Data
     */
    protected final void putDeviceSetting(int userId, int type, int data) {

        // Creates the outer and per-user bundles as needed and overwrites an existing entry of the
        // same type. Example: userId 0, type 255 and data 42 store deviceSettings["0"]["ff"] =
        // {data "42", exponent 0, unit 0}. A negative type gives its 8-digit two's-complement hex,
        // so -1 becomes "ffffffff".
        String strData = Integer.toString(data);
        if(deviceSettings == null) {
            deviceSettings = new Bundle();
        }
        String userIdStr = Integer.toString(userId);
        Bundle deviceSetting = deviceSettings.getBundle(userIdStr);
        if(deviceSetting == null) {
            deviceSetting = new Bundle();
        }
        String typeStr = Integer.toHexString(type);
        Bundle datvalue = new Bundle();
        datvalue.putString("data", strData);
        datvalue.putInt("exponent", 0);
        datvalue.putInt("unit", 0);
        deviceSetting.putBundle(typeStr.toLowerCase(Locale.US), datvalue);
        // The user bundle is put back because it may have just been created; for an existing
        // bundle this simply stores it under the same key again.
        deviceSettings.putBundle(userIdStr, deviceSetting);

    }

    /**
     * Do something when a value change occurs in the characteristic
     * @param[in] aCharacteristic Analysis target characteristic
     * @param[in] values          Values
     */
    protected abstract void onCharacteristicValue(BLECharacteristic aCharacteristic, final byte[] values, ErrorInfo error);

    /**
     * Completion of Characteristics Write
     * @param[in] errorInfo Error information
     */
    protected abstract void onWriteResult(ErrorInfo errorInfo);

    /**
     * Sends a characteristic UUID and Service UUID to return a BLECharacteristic object.
     * @param[in] uuid 		Characteristic UUID
     * @param[in] serviceUuid		Service UUID
     * @return Characteristic object corresponding to the UUID specified
     */
    protected final BLECharacteristic getCharacteristic(String uuid, String serviceUuid) {
        // Returns the first matching characteristic of the first matching service. It returns null
        // for a null argument, for a missing service or characteristic, and for any exception,
        // such as UUID.fromString rejecting a malformed string, which is caught and dropped.
        BLECharacteristic aCharacteristic = null;
        if ((uuid != null) && (serviceUuid != null)) {
            try {
                BLEService[] services = ohqStpDevice.getServices(new UUID[]{UUID.fromString(serviceUuid)});
                if (services == null || services.length == 0) {
                    OGSCLog.logWarning(OGSCStpDevice.class.getSimpleName(), eLogKind.M, "service(", serviceUuid, ") is not found");
                    return null;
                }

                BLECharacteristic[] foundCharacteristics = services[0].getBleCharacteristics(new UUID[]{UUID.fromString(uuid)});
                if (foundCharacteristics != null && foundCharacteristics.length != 0) {
                    aCharacteristic = foundCharacteristics[0];
                } else {
                    OGSCLog.logWarning(OGSCStpDevice.class.getSimpleName(), eLogKind.M, "characteristic(", uuid, " in ", serviceUuid, ") is not found");
                    return null;
                }
            } catch (Exception e) {
                // none handle
            }
        } else {
            OGSCLog.logError(OGSCStpDevice.class.getSimpleName(),eLogKind.M ,"Illigal Argument");
        }
        return aCharacteristic;
    }

    /**
     * Used when you need to check if you can acquire measurement data
     * @return Error information
     */
    protected ErrorInfo checkReady() {
        // Default readiness check. A subclass that returns a failure makes CONNECTED_DEVICE cancel
        // the link with error code 1 and leaves the state in NONE.
        return OGSCErrorCode.makeError(0);
    }

    /**
     * Process device settings events
     * @param[in] event  Event
     * @param[in] bundle Bundle
     * @return Error information
     */
    protected ErrorInfo onDeviceSettingEvent(Event event, Bundle bundle) {
        // Default hook for the GET_DEVICE_SETTING state; code 16 hands the event to the generic
        // switch.
        return OGSCErrorCode.makeError(16);
    }

    /**
     * Do something when you get notifications on notification setting results
     * @param[in] errorInfo      Error information
     */
    protected final void onNotificationResult(ErrorInfo errorInfo) {
        // SET_NOTIFICATION_OK has no case in the generic switch, so it advances only if the
        // current state's subclass hook consumes it. A failure cancels the connection with the
        // reported error.
        if(errorInfo.isSuccess()) {
            changeState(Event.SET_NOTIFICATION_OK, null);
        }
        else {
            cancelConnect(errorInfo);
        }
    }

    /**
     * Device setting Acquisition request
     * @return Error information
     */
    protected abstract ErrorInfo requestDeviceSetting();

    /**
     * State Change
     * @param[in] event    Events
     * @param[in] bundle   Parameters, etc.
     * @return Error information
     */
    protected final synchronized ErrorInfo changeState(Event event, Bundle bundle) {

        // Initialization
        Objects.toString(event);
        State2 newState = null;     // stays null when the state is not changed
        ErrorInfo errorInfo = OGSCErrorCode.makeError(0);
        ErrorInfo handlerResult = null;

        // The state is read once, and every transition below is decided against this snapshot.
        State2 currentState = getState();

        // Each branch either picks newState or sets an error. The holder is written once after the
        // switch, so observers see at most one transition per call.
        switch(currentState) {

            case IDLE: // Idle. Devices after connection
                // IDLE has no subclass hook, so the result is fixed to the state error code and
                // the generic switch always runs.
                handlerResult = OGSCErrorCode.makeError(16);
                if(handlerResult.getErrorCode() == OGSCErrorCode.makeError(16).getErrorCode()) {
                    switch(event) {
                        case GET_PRODUCT_INDEX:
                            // The listener comes from the bundle that getProductIndex builds under
                            // this key.
                            productIndexCallback = (OGSCOnGetProductIndexCallback)bundle.getSerializable("getProductIndexListener");
                            newState = State2.GET_PRODUCT_INDEX;
                            break;

                        case GET_DEVICE_SETTING:
                            deviceSettingCallback = (OGSCOnGetDeviceSettingCallback)bundle.getSerializable("getDeviceSettingListener");
                            newState = State2.GET_DEVICE_SETTING;
                            break;

                        case GET_VITAL_DATA:
                            // userIds and inDeviceSettings are null when getVitalData left those
                            // keys out of the bundle.
                            userIds = bundle.getIntegerArrayList("userIDs");
                            inDeviceSettings = bundle.getBundle("inDeviceSettings");
                            vitalDataCallback = (OGSCOnGetVitalDataCallback)bundle.getSerializable("getVitalDataListener");
                            vitalDataCompletedCallback = (OGSCOnGetVitalDataCompletedCallback)bundle.getSerializable("getVitalDataCompletedListener");
                            // Notification setting completed -> Date/Time setting
                            // This allows one current-time write per acquisition. Both the
                            // notification-set path and the value-change path check this flag
                            // before writing.
                            currentTimeSet = false;
                            // Acquisition chain: when current-time notifications can be enabled it
                            // waits in ENABLE_CURRENT_TIME; otherwise it tries the battery step;
                            // if that also fails it goes straight to GET_VITAL_DATA, whose
                            // observer calls requestVitalData.
                            boolean rcode = setNotification(CURRENT_TIME_UUID, CURRENT_TIME_SERVICE_UUID, true).isSuccess();
                            if(rcode) {
                                newState = State2.ENABLE_CURRENT_TIME;
                            }
                            else if(readBatteryLevel()) {
                                newState = State2.GET_BATTERY_LEVEL;
                            }
                            else {
                                newState = State2.GET_VITAL_DATA;
                            }
                            break;

                        case CONNECT_CANCEL:
                            // Entering DISCONNECTING makes update call the device's connectCancel
                            // with lastError.
                            newState = State2.DISCONNECTING;
                            break;

                        case DISCONNECTING_DEVICE:
                        case DISCONNECTED_DEVICE:
                            newState = State2.NONE;
                            break;

                        // Other events (trapped as errors)
                        default:
                            errorInfo = OGSCErrorCode.makeError(16);
                            break;
                    }
                }
                break;

            case NONE: // Initial / after disconnection
                switch(event) {
                    // A connection is accepted into IDLE only when checkReady succeeds. Otherwise
                    // the device layer is told to cancel with error code 1 and the state stays
                    // NONE.
                    case CONNECTED_DEVICE:
                        // Check for mid-connect
                        if(checkReady().isSuccess()) {
                            newState = State2.IDLE;
                        }
                        else {
                            ohqStpDevice.connectCancel(OGSCErrorCode.makeError(1));
                        }
                        break;

                    case CONNECT_CANCEL:
                        // With no session active, the cancel goes straight to the device and its
                        // result becomes the return value; the state does not change.
                        errorInfo = ohqStpDevice.connectCancel(OGSCErrorCode.makeError(0));
                        break;

                        // Other events (trapped as errors)
                    default:
                        errorInfo = OGSCErrorCode.makeError(16);
                        break;
                }
                break;

            case GET_PRODUCT_INDEX: // In the middle of system ID acquisition
                // No subclass hook here either; the generic switch always decides.
                handlerResult = OGSCErrorCode.makeError(16);
                if(handlerResult.getErrorCode() == OGSCErrorCode.makeError(16).getErrorCode()) {
                    switch(event) {
                        case GET_PRODUCT_INDEX_OK:
                            // The success is reported on the application thread and the device
                            // returns to IDLE for the next request.
                            notifyProductIndex(OGSCErrorCode.makeError(0));
                            newState = State2.IDLE;
                            break;

                        case CONNECT_CANCEL:
                            // The waiting product-index callback receives the cancel cause before
                            // the disconnect starts.
                            notifyProductIndex(lastError);
                            newState = State2.DISCONNECTING;
                            break;

                        case DISCONNECTING_DEVICE:
                        case DISCONNECTED_DEVICE:
                            newState = State2.NONE;
                            break;

                        default:
                            // Other events (trapped as errors)
                            errorInfo = OGSCErrorCode.makeError(16);
                            break;
                    }
                }
                break;

            case GET_DEVICE_SETTING: // In the middle of device (environment) settings
            {

                // Process device settings events
                handlerResult = onDeviceSettingEvent(event, bundle);
                if(handlerResult.getErrorCode() == OGSCErrorCode.makeError(16).getErrorCode()) {
                    switch(event) {
                        case GET_DEVICE_SETTING_OK:
                            // After success the state returns to IDLE, so further requests can be
                            // made on the same connection.
                            notifyDeviceSetting(OGSCErrorCode.makeError(0));
                            newState = State2.IDLE;
                            break;

                        case CONNECT_CANCEL:
                            notifyDeviceSetting(lastError);
                            newState = State2.DISCONNECTING;
                            break;

                        case DISCONNECTING_DEVICE:
                        case DISCONNECTED_DEVICE:
                            newState = State2.NONE;
                            break;

                        // Other events (trapped as errors)
                        default:
                            errorInfo = OGSCErrorCode.makeError(16);
                            break;
                    }
                }
            }
            break;

            case GET_VITAL_DATA: // As the acquisition of measurement data (other devices common) is in progress
            {

                // Vital Data Acquisition Event
                handlerResult = onVitalDataEvent(event, bundle);
                if(handlerResult.getErrorCode() == OGSCErrorCode.makeError(16).getErrorCode()) {
                    switch(event) {
                        case GET_VITAL_DATA_OK:
                            // The timeout is restarted for every record, so the 20 seconds count
                            // from the last record rather than from the start of acquisition.
                            startTimeout();
                            // Without a bundle the timeout is still restarted, but nothing is
                            // counted or delivered.
                            if(bundle != null) {
                                bundle.putString("serialId", productIndex);
                                // Falls back to the current time when no connection time was
                                // recorded.
                                Calendar time = (connectedTime ==  null) ? Calendar.getInstance() : connectedTime;
                                bundle.putSerializable("communicationStartTime",time);

                                vitalDataCount++;
                                // The bundle is delivered on the application thread; the callback
                                // field is read when the task runs.
                                getAplHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(vitalDataCallback != null) {
                                            vitalDataCallback.onGetVitalData(bundle, OGSCErrorCode.makeError(0));
                                        }
                                    }
                                });
                            }
                            break;

                        case GET_VITAL_DATA_COMPLETED_OK:
                            // The timeout is stopped before completion is reported, so it cannot
                            // fire a cancel afterwards.
                            cancelTimeout();
                            notifyVitalDataCompleted(OGSCErrorCode.makeError(0));
                            // Disconnect if still connected
                            if(ohqStpDevice.getDeviceState() == 3){
                                newState = State2.DISCONNECTING;
                            }
                            else{
                                newState = State2.NONE;
                            }
                            break;

                        case CONNECT_CANCEL:
                            cancelTimeout();
                            // The completion callback receives lastError, so the application
                            // learns why acquisition stopped.
                            notifyVitalDataCompleted(lastError);
                            newState = State2.DISCONNECTING;
                            break;

                        case DISCONNECTING_DEVICE:
                        case DISCONNECTED_DEVICE:
                            // This branch stops the timeout but reports nothing. A drop from
                            // connected while resetPending is false is normally turned into
                            // GET_VITAL_DATA_COMPLETED_OK by onDeviceStateChange before it arrives
                            // here.
                            cancelTimeout();
                            newState = State2.NONE;
                            break;

                        // Other events (trapped as errors)
                        default:
                            errorInfo = OGSCErrorCode.makeError(16);
                            break;
                    }
                }
            }
            break;

            case DISCONNECTING:
            {

                // Process wait on disconnect
                handlerResult = onDisconnecting();
                if(handlerResult.getErrorCode() == OGSCErrorCode.makeError(16).getErrorCode()) {
                    switch(event) {
                        case DISCONNECTING_DEVICE:
                        case DISCONNECTED_DEVICE:
                            newState = State2.NONE;
                            break;

                        // Other events (trapped as errors)
                        default:
                            errorInfo = OGSCErrorCode.makeError(16);
                            break;
                    }
                }
            }
            break;

            case GET_BATTERY_LEVEL: // Waiting for the battery level
                // GET_BATTERY_LEVEL has no subclass hook, so only these generic cases apply.
                switch(event) {
                    case GET_BATTERY_LEVEL_OK:
                        // Moving to GET_VITAL_DATA makes update call requestVitalData and start
                        // the timeout.
                        newState = State2.GET_VITAL_DATA;
                        break;

                    case CONNECT_CANCEL:
                        // Acquisition began with getVitalData, so the cancel cause goes to the
                        // completion callback.
                        notifyVitalDataCompleted(lastError);
                        newState = State2.DISCONNECTING;
                        break;

                    case DISCONNECTING_DEVICE:
                    case DISCONNECTED_DEVICE:
                        newState = State2.NONE;
                        break;

                    // Other events (trapped as errors)
                    default:
                        errorInfo = OGSCErrorCode.makeError(16);
                        break;
                }
                break;

            case ENABLE_CURRENT_TIME: // During date/time correction - waiting for response
                switch(event) {
                    // ENABLE_CURRENT_TIME_OK covers the cases where no write was needed, the write
                    // failed to start, or it was already done. WRITE_CHARACTERISTIC_OK covers an
                    // acknowledged write. Both continue to the battery step.
                    case ENABLE_CURRENT_TIME_OK:
                    case WRITE_CHARACTERISTIC_OK:
                        if(readBatteryLevel()) {
                            newState = State2.GET_BATTERY_LEVEL;
                        }
                        else {
                            newState = State2.GET_VITAL_DATA;
                        }
                        break;

                    case CONNECT_CANCEL:
                        // The current-time step is part of a vital-data acquisition, so a cancel
                        // is reported through the completion callback.
                        notifyVitalDataCompleted(lastError);
                        newState = State2.DISCONNECTING;
                        break;

                    case DISCONNECTING_DEVICE:
                    case DISCONNECTED_DEVICE:
                        newState = State2.NONE;
                        break;

                    // Other events (trapped as errors)
                    default:
                        errorInfo = OGSCErrorCode.makeError(16);
                        break;
                }
                break;

            default: // When something different is coming
                OGSCLog.logError(OGSCStpDevice.class.getSimpleName(), eLogKind.M, "unknown process");
                errorInfo = OGSCErrorCode.makeError(16);
                break;
        }

        // When newState is null, nothing is written and observers receive no notification.
        if(newState != null) {
            state.set(newState);
        }

        // A handler result other than the state error takes precedence
        if((handlerResult != null) && (handlerResult.getErrorCode() != OGSCErrorCode.makeError(16).getErrorCode())) {
            errorInfo = handlerResult;
        }
        return errorInfo;
    }

    /**
     * Cancellation Request
     * @param[in] errorInfo Cause of the cancellation
     * @return Error Information
     */
    protected final synchronized ErrorInfo cancelConnect(ErrorInfo errorInfo) {
        // Keep the cause to report it to the application
        lastError = errorInfo;
        // lastError is stored before the event is dispatched, because the CONNECT_CANCEL branches
        // and update's DISCONNECTING step both read it.
        return changeState(Event.CONNECT_CANCEL, null);
    }

    /**
     * Connection Request
     * @param[in] connectMode          Connection mode
     * @param[in] timeout              Timeout time
     * @param[in] connectStateCallback Callback on connection
     * @return Error Information
     */
    @Override
    public ErrorInfo connect(int connectMode, int timeout, OGSCOnConnectStateChangeCallback connectStateCallback) {
        // Same as the fuller overload with no communication-log callback.
        return this.connect(connectMode, timeout, connectStateCallback, null);
    }

    @Override
    public ErrorInfo connect(
            final int connectMode,
            final int timeout,
            final OGSCOnConnectStateChangeCallback connectStateCallback,
            final OGSCOnGetCommunicateLogCallback communicateLogCallback
    ) {
        OGSCLog.logInfo(OGSCStpDevice.class.getSimpleName(), eLogKind.S, connectMode, ",", timeout);
        ErrorInfo errorInfo;
        // do/while(false) acts as a block that the first failed check leaves with break, skipping
        // the connect.
        do {
            if (ohqStpDevice == null) {
                OGSCLog.logError(OGSCStpDevice.class.getSimpleName(), eLogKind.M, "mOhqStpDevice is null.");
                errorInfo = OGSCErrorCode.makeError(1);
                break;
            }
            // A null state callback is rejected with error code 2 before the device is touched.
            if (connectStateCallback == null) {
                OGSCLog.logError(OGSCStpDevice.class.getSimpleName(), eLogKind.M, "onScan is null.");
                errorInfo = OGSCErrorCode.makeError(2);
                break;
            }
            // Connect
            Bundle bundle = new Bundle();
            // These parameters are handed to the device layer before the connect request, so they
            // apply to this connection.
            bundle.putBoolean("bleDuplicateConnection", true);

            // Service discovery timeout
            if (Build.VERSION.SDK_INT >= 21) {
                // Service discovery is given 13000 ms on API level 21 and above.
                bundle.putInt("bleDiscoverServiceTimeout", 13000);
            }
            // For the listed device models on API level 23 and above, a 1000 ms wait interval
            // between GATT connection attempts is also set.
            if (Build.VERSION.SDK_INT >= 23 && (
                                                       Build.MODEL.equals("ONE E1001") ||
                                                       Build.MODEL.equals("ONE E1003") ||
                                                       Build.MODEL.equals("ONE E1005") ||
                                                       Build.MODEL.equals("ONE A2001") ||
                                                       Build.MODEL.equals("ONE A2003") ||
                                                       Build.MODEL.equals("ONE A2005") ||
                                                       Build.MODEL.equals("ONEPLUS A3000") ||
                                                       Build.MODEL.equals("ONEPLUS A3003") ||
                                                       Build.MODEL.equals("ONEPLUS A3005") ||
                                                       Build.MODEL.equals("A0001") ||
                                                       Build.MODEL.equals("One")
            )) {
                // Wait interval between GATT connection attempts on these models
                bundle.putInt("bleWaitConnectGattInterval", 1000);
            }
            ohqStpDevice.setDeviceParameter(bundle);
            this.connectMode = connectMode;
            // The library-level mode is converted to the device layer's mode before the request is
            // made.
            int mode = OGSCWLConnectMode.convertOHQConnectMode(connectMode);
            errorInfo = ohqStpDevice.connect(mode, 2, timeout);
            break;

        } while(false);

        // A failed request leaves the previous callbacks and session fields untouched.
        if (!errorInfo.isSuccess()) {
            OGSCLog.logError(OGSCStpDevice.class.getSimpleName(), eLogKind.M, errorInfo);
        } else {
            // reset clears connectStateCallback and communicateLogCallback, so the new callbacks
            // must be assigned after it.
            reset();
            this.connectStateCallback = connectStateCallback;
            this.communicateLogCallback = communicateLogCallback;
        }
        OGSCLog.logInfo(OGSCStpDevice.class.getSimpleName(), eLogKind.E, errorInfo);
        return errorInfo;
    }

    @Override
    public ErrorInfo connect(
            final int connectMode,
            final int timeout,
            final OGSCOnConnectStateChangeCallback connectStateCallback,
            final OGSCOnGetCommunicateLogCallback communicateLogCallback,
            OGSCEquipmentParameterSet1 equipmentParameters1,
            OGSCEquipmentParameterSet2 equipmentParameters2
    ) {
        // The parameter sets are applied before connecting, even if the connect request then
        // fails.
        applyEquipmentParameters(equipmentParameters1, equipmentParameters2);
        return this.connect(connectMode, timeout, connectStateCallback, communicateLogCallback);
    }

    /**
     * Connection request; the byte array is not used
     */
    @Override
    public ErrorInfo connect(int connectMode, byte[] bodyguard, int timeout, OGSCOnConnectStateChangeCallback connectStateCallback) {
        // Delegates without a log callback.
        return this.connect(connectMode, timeout, connectStateCallback, null);
    }

    /**
     * Connection request; the byte array is not used
     */
    @Override
    public ErrorInfo connect(int connectMode, byte[] bodyguard, int timeout, OGSCOnConnectStateChangeCallback connectStateCallback, OGSCOnGetCommunicateLogCallback communicateLogCallback) {
        // Drops the byte array and delegates with the log callback.
        return this.connect(connectMode, timeout, connectStateCallback, communicateLogCallback);
    }

    @Override
    public ErrorInfo connect(
            int connectMode,
            byte[] bodyguard,
            int timeout,
            OGSCOnConnectStateChangeCallback connectStateCallback,
            OGSCOnGetCommunicateLogCallback communicateLogCallback,
            OGSCEquipmentParameterSet1 equipmentParameters1,
            OGSCEquipmentParameterSet2 equipmentParameters2
    ) {
        // Applies the parameter sets, then follows the byte-array path, which ignores the array.
        applyEquipmentParameters(equipmentParameters1, equipmentParameters2);
        return this.connect(connectMode, bodyguard, timeout, connectStateCallback, communicateLogCallback);
    }

    /**
     * Connection cancellation request
     * @return Error information
     */
    @Override
    public ErrorInfo connectCancel() {
        // The result depends on the current state. In NONE it is the device's cancel result; in an
        // active state the machine moves to DISCONNECTING and returns success; in DISCONNECTING,
        // CONNECT_CANCEL is not handled and code 16 is returned.
        OGSCLog.logInfo(OGSCStpDevice.class.getSimpleName(), eLogKind.S);
        ErrorInfo errorInfo = null;
        do {
            if (ohqStpDevice == null) {
                OGSCLog.logError(OGSCStpDevice.class.getSimpleName(), eLogKind.M, "mOhqStpDevice is null.");
                errorInfo = OGSCErrorCode.makeError(1);
                break;
            }
            // The recorded cause is code 0, so callbacks still pending receive an error info
            // carrying the success code.
            errorInfo = cancelConnect(OGSCErrorCode.makeError(0));
            if (!errorInfo.isSuccess()) {
                OGSCLog.logError(OGSCStpDevice.class.getSimpleName(), eLogKind.M, "connectCancel error.");
                break;
            }
            // The cancel flag is set only when the cancel was accepted, and the tracking record
            // reports it.
            connectCancelled = true;
        } while (false);
        OGSCLog.logInfo(OGSCStpDevice.class.getSimpleName(), eLogKind.E, errorInfo);
        return errorInfo;
    }

    /**
     * Vital data acquisition request
     * @return Error information
     */
    protected abstract ErrorInfo requestVitalData();

    /**
     * Disconnect Wait
     * @return Error information
     */
    protected ErrorInfo onDisconnecting() {
        // Default hook for DISCONNECTING; code 16 leaves handling to the generic switch.
        return OGSCErrorCode.makeError(16);
    }

    /**
     * Timeout start (measurement data Acquisition)
     */
    protected void startTimeout() {
        // Any pending timeout is removed first, so at most one is queued; 10000 * 2 gives 20000
        // ms.
        cancelTimeout();
        getStpHandler().postDelayed(timeoutTask, 10000 * 2);

    }

    /**
     * Whether the subclass ignores certain connection errors
     * @return true: ignore / false: notify
     */
    protected boolean isErrorIgnored() {
        // Subclasses override this to return true.
        return false;
    }

    @Override
    public ErrorInfo getDeviceSetting(OGSCOnGetDeviceSettingCallback deviceSettingListener) {
        OGSCLog.logInfo(OGSCStpDevice.class.getSimpleName(), eLogKind.S, deviceSettingListener);
        ErrorInfo errorInfo = OGSCErrorCode.makeError(0);
        // A null listener fails with error code 2 and no event is sent.
        if(deviceSettingListener == null) {
            OGSCLog.logError(OGSCStpDevice.class.getSimpleName(), eLogKind.M, "callback is null.");
            errorInfo = OGSCErrorCode.makeError(2);
        }
        if(errorInfo.isSuccess()) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("getDeviceSettingListener", deviceSettingListener);
            // GET_DEVICE_SETTING is accepted only in IDLE; in other states the state error is
            // returned.
            errorInfo = changeState(Event.GET_DEVICE_SETTING, bundle);
            if(!errorInfo.isSuccess()) {
                OGSCLog.logError(OGSCStpDevice.class.getSimpleName(), eLogKind.M, "changeState error.");
            }
        }
        OGSCLog.logInfo(OGSCStpDevice.class.getSimpleName(), eLogKind.E, errorInfo);
        return errorInfo;
    }

    @Override
    public int getDeviceState() {
        // Returns 0 when there is no device object.
        int statusCode = 0;
        if(ohqStpDevice == null) {
            OGSCLog.logError(OGSCStpDevice.class.getSimpleName(), eLogKind.M, "mOhqStpDevice is null.");
        }
        else {
            statusCode = ohqStpDevice.getDeviceState();
        }
        return statusCode;
    }

    @Override
    public ErrorInfo getProductIndex(OGSCOnGetProductIndexCallback productIndexListener) {
        OGSCLog.logInfo(OGSCStpDevice.class.getSimpleName(), eLogKind.S, productIndexListener);
        ErrorInfo errorInfo = OGSCErrorCode.makeError(0);
        // A null listener fails with error code 2 and no event is sent.
        if(productIndexListener == null) {
            OGSCLog.logError(OGSCStpDevice.class.getSimpleName(), eLogKind.M, "callback is null.");
            errorInfo = OGSCErrorCode.makeError(2);
        }
        if(errorInfo.isSuccess()) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("getProductIndexListener", productIndexListener);
            // Accepted only in IDLE; the entered state's observer then reads the System ID or
            // derives it from the address.
            errorInfo = changeState(Event.GET_PRODUCT_INDEX, bundle);
            if(!errorInfo.isSuccess()) {
                OGSCLog.logError(OGSCStpDevice.class.getSimpleName(), eLogKind.M, "changeState error.");
            }
        }
        OGSCLog.logInfo(OGSCStpDevice.class.getSimpleName(), eLogKind.E, errorInfo);
        return errorInfo;
    }

    @Override
    public ErrorInfo getVitalData(ArrayList<Integer> userIds, Bundle inDeviceSettings, OGSCOnGetVitalDataCallback vitalDataListener, OGSCOnGetVitalDataCompletedCallback vitalDataCompletedListener) {
        OGSCLog.logInfo(OGSCStpDevice.class.getSimpleName(), eLogKind.S, userIds, ",", inDeviceSettings, ",", vitalDataListener, ",", vitalDataCompletedListener);
        ErrorInfo errorInfo = OGSCErrorCode.makeError(0);
        // Both listeners are required; if either is missing, error code 2 is returned without any
        // state change.
        if((vitalDataListener == null) || (vitalDataCompletedListener == null)) {
            OGSCLog.logError(OGSCStpDevice.class.getSimpleName(), eLogKind.M, "callback is null.");
            errorInfo = OGSCErrorCode.makeError(2);
        }
        if(errorInfo.isSuccess()) {

            Bundle bundle = new Bundle();
            // Null arguments are left out of the bundle, so changeState reads null for them.
            if(userIds != null) {
                bundle.putIntegerArrayList("userIDs", userIds);
            }
            if(inDeviceSettings != null) {
                bundle.putBundle("inDeviceSettings", inDeviceSettings);
            }
            bundle.putSerializable("getVitalDataListener", vitalDataListener);
            bundle.putSerializable("getVitalDataCompletedListener", vitalDataCompletedListener);
            // Initialization of vital data count
            vitalDataCount = 0;
            errorInfo = changeState(Event.GET_VITAL_DATA, bundle);
            if(!errorInfo.isSuccess()) {
                OGSCLog.logError(OGSCStpDevice.class.getSimpleName(), eLogKind.M, "changeState error.");
            }
        }
        OGSCLog.logInfo(OGSCStpDevice.class.getSimpleName(), eLogKind.E, errorInfo);
        return errorInfo;
    }

    @Override
    public ErrorInfo getVitalData(
            ArrayList<Integer> userIds,
            Bundle inDeviceSettings,
            OGSCOnGetVitalDataCallback vitalDataListener,
            OGSCOnGetVitalDataCompletedCallback vitalDataCompletedListener,
            Boolean newDataSettings) {
        // A false flag only logs a warning; apart from that the flag does not change the request.
        if(!newDataSettings) {
            OGSCLog.logWarning(OGSCStpDevice.class.getSimpleName(), eLogKind.M, "not support from new data.");
        }
        return getVitalData(userIds, inDeviceSettings, vitalDataListener, vitalDataCompletedListener);
    }

    @Override
    public ErrorInfo getVitalDataCompleted(Bundle inDeviceSettings) {
        // Uses a default OCLTimeSetting.
        return getVitalDataCompleted(inDeviceSettings, new OCLTimeSetting());
    }

    @Override
    public ErrorInfo getVitalDataCompleted(Bundle inDeviceSettings, OCLTimeSetting timeSettings) {
        OGSCLog.logInfo(OGSCStpDevice.class.getSimpleName(), eLogKind.S, inDeviceSettings, ",", timeSettings);
        Bundle bundle = new Bundle();
        if(inDeviceSettings != null) {
            bundle.putBundle("inDeviceSettings", inDeviceSettings);
        }
        if(timeSettings != null) {
            bundle.putSerializable("timeSettings", timeSettings);
        }
        // GET_VITAL_DATA_COMPLETED has no generic case, so it succeeds only when a subclass hook
        // for the current state consumes it; otherwise the state error is returned.
        ErrorInfo errorInfo = changeState(Event.GET_VITAL_DATA_COMPLETED, bundle);
        if(!errorInfo.isSuccess()) {
            OGSCLog.logError(OGSCStpDevice.class.getSimpleName(), eLogKind.M, "changeState error.");
        }
        OGSCLog.logInfo(OGSCStpDevice.class.getSimpleName(), eLogKind.E, errorInfo);
        return errorInfo;
    }

    @Override
    public ErrorInfo getVitalDataCompleted(
            Bundle inDeviceSettings,
            OCLTimeSetting timeSettings,
            boolean newDataSettings
    ) {
        // The flag is ignored.
        return getVitalDataCompleted(inDeviceSettings, timeSettings);
    }

    @Override
    public ErrorInfo getVitalDataCompleted(Bundle inDeviceSettings, boolean newDataSettings) {
        // Passes a default OCLTimeSetting and the flag, which the next overload ignores.
        return getVitalDataCompleted(inDeviceSettings, new OCLTimeSetting(), newDataSettings);
    }

    protected final synchronized State2 getState() {
        // Takes this object's monitor in addition to the holder's own, so it waits for any
        // changeState in progress.
        return state.get();
    }

    @Override
    public Boolean isKeepConnectionDevice() {
        // Such a device is never reported as one that keeps its connection.
        return false;
    }

    @Override
    public void onCharacteristicChanged(final BLECharacteristic characteristic, final byte[] values, final ErrorInfo error) {
        // Forward the raw value to the communication log callback
        getAplHandler().post(new Runnable() {
            @Override
            public void run() {
                if (communicateLogCallback != null) {
                    OCLCommunicationLog log = new OCLCommunicationLog(0,
                            values, connectedTime, Calendar.getInstance());
                    communicateLogCallback.onGetCommunicateLog(log);
                }
            }
        });

        // Parsing and the state change run on the STP thread, in order with the other callbacks.
        getStpHandler().post(new Runnable() {
            @Override
            public void run() {
                // A missing characteristic or a missing or failed error cancels the session with
                // the error received.
                if (characteristic != null && error != null && error.isSuccess()) {
                    // System ID response analysis
                    if (characteristic.getUuid().compareToIgnoreCase(SYSTEM_ID_UUID) == 0) {
                        // A System ID is accepted only while one is being requested; arriving in
                        // any other state cancels with error code 18.
                        if (getState() == State2.GET_PRODUCT_INDEX) {
                            productIndex = DataConvert.byteToString(values);
                            // An empty or null conversion result cancels with error code 1 instead
                            // of reporting an empty ID.
                            if (productIndex != null && !productIndex.equals("")) {
                                changeState(Event.GET_PRODUCT_INDEX_OK);
                            } else {
                                cancelConnect(OGSCErrorCode.makeError(1));
                            }
                        } else {
                            cancelConnect(OGSCErrorCode.makeError(18));
                        }
                    }

                    // Date and time correction
                    else if (characteristic.getUuid().compareToIgnoreCase(CURRENT_TIME_UUID) == 0) {
                        // A value change on the current-time characteristic triggers the one-time
                        // write when one is required and the notification path has not already
                        // made it. Later changes are ignored.
                        if (currentTimeNeeded && !currentTimeSet) {
                            BLECharacteristic charObj = getCharacteristic(CURRENT_TIME_UUID, CURRENT_TIME_SERVICE_UUID);
                            ErrorInfo errorInfo;
                            if (charObj != null) {
                                errorInfo = ohqStpDevice.writeCharacteristic(charObj, CharacteristicCurrentTime.getCurrentTime(), 0);
                            } else {
                                errorInfo = OGSCErrorCode.makeError(1);
                            }
                            currentTimeSet = true;
                        }
                    }

                    // Battery level analysis
                    else if (characteristic.getUuid().compareToIgnoreCase(BATTERY_LEVEL_UUID) == 0) {
                        // The value is stored even when the event is then rejected: after a
                        // notification has already moved the state on, GET_BATTERY_LEVEL_OK is not
                        // handled, but onDeviceStateChange still checks batteryLevel when the link
                        // drops.
                        batteryLevel = BatteryLevelAnalyzer.analyze(values);
                        changeState(Event.GET_BATTERY_LEVEL_OK);
                    } else {
                        // otherwise
                        onCharacteristicValue(characteristic, values, error);
                    }
                } else {
                    cancelConnect(error);
                }
            }
        });

    }

    @Override
    public void onCharacteristicWrite(final BLECharacteristic writtenCharacteristic, final ErrorInfo error) {
        getStpHandler().post(new Runnable() {
            @Override
            public void run() {
                // Without a characteristic there is nothing to match, so the session is cancelled
                // with the reported error.
                if(writtenCharacteristic == null) {
                    cancelConnect(error);
                }
                else if(writtenCharacteristic.getUuid().compareToIgnoreCase(CURRENT_TIME_UUID) == 0) {
                    // The acknowledgement advances the state only when a time write was requested.
                    // A write error is logged, but acquisition continues anyway.
                    if(currentTimeNeeded) {
                        changeState(Event.WRITE_CHARACTERISTIC_OK);
                    }
                    if((error != null) && (!error.isSuccess())) {
                        OGSCLog.logError(OGSCStpDevice.class.getSimpleName(),eLogKind.M ,"CTS write error:", error);
                    }
                }
                else if((error != null) && (error.isSuccess())) {
                    // Processing for each device settings
                    OGSCStpDevice.this.onWriteResult(error);
                }
                else {
                    cancelConnect(error);
                }
            }
        });

    }

    @Override
    public void onDescriptorChanged(BLEDescriptor descriptor, byte[] values, ErrorInfo errorInfo) {
    }

    @Override
    public void onDescriptorWrite(BLEDescriptor descriptor, ErrorInfo errorInfo) {
    }

    @Override
    public void onDeviceStateChange(final int oldState, final int newState, final int status, final ErrorInfo error) {

        // Record the connection time
        if(newState == 3) {
            connectedTime = Calendar.getInstance();
        }

        getStpHandler().post(new Runnable() {
            @Override
            public void run() {
                Event event;
                ErrorInfo info = error;

                // Any state value not listed below is treated as connecting.
                event = Event.CONNECTING_DEVICE;
                if(newState == 3) {
                    event = Event.CONNECTED_DEVICE;
                }
                else if(newState == 4) {
                    event = Event.DISCONNECTING_DEVICE;
                }
                else if(newState == 1) {
                    event = Event.DISCONNECTED_DEVICE;
                }
                else if(newState == 2) {
                    event = Event.CONNECTING_DEVICE;
                }

                // The check and the flag reads hold the same monitor as changeState, so the state
                // cannot move between them.
                synchronized (OGSCStpDevice.this) {
                    // A drop from connected during acquisition is treated as the end of the data.
                    // If no battery notification was awaited, or a battery value has arrived, it
                    // becomes GET_VITAL_DATA_COMPLETED_OK. If a battery notification was awaited
                    // but no value came, the disconnect event stays as it is and the reported
                    // error code becomes BLE code 13.
                    if(!resetPending &&
                            (oldState == 3) &&
                            (newState != 3) &&
                            (getState() == State2.GET_VITAL_DATA)) {
                        // Notification of completion of measurement data acquisition
                        Boolean vitalData1st = batteryLevelRead;
                        Boolean vitalData2nd = (batteryLevel != null);
                        if(!vitalData1st || vitalData2nd) {
                            event = Event.GET_VITAL_DATA_COMPLETED_OK;
                        }
                        // Error code if battery level is not available
                        if(vitalData1st && !vitalData2nd) {
                            info.setErrorCode(BLEErrorCode.makeError(13).getErrorCode());
                        }
                    }
                    else if(isErrorIgnored()) {
                        info.getErrorCode();
                        BLEErrorCode.makeError(6).getErrorCode();
                    }
                }

                // The transition result is not checked; the application is told about the link
                // change either way.
                OGSCStpDevice.this.changeState(event);
                if(OGSCStpDevice.this.connectStateCallback != null) {
                    // After a successful completion, a later disconnect is reported with code 0
                    // whatever the device reported.
                    if (lastSucceeded) {
                        info.setErrorCode(OGSCErrorCode.makeError(0).getErrorCode());
                    }
                    OGSCLog.logInfoTagged(OGSCStpDevice.class.getSimpleName(), "onConnectStateChange", DebugLog.eLogKind.S, oldState, ", ", newState, ", ", status, ", ", info);
                    OGSCStpDevice.this.connectStateCallback.onConnectStateChange(oldState, newState, status, info);
                    OGSCLog.logInfoTagged(OGSCStpDevice.class.getSimpleName(), "onConnectStateChange", eLogKind.E);
                }

                // Send the communication tracking record on disconnection
                if (newState == 1) {
                    OGSCRecordBuilder builder = new OGSCRecordBuilder();
                    builder.version = "007_002_00004";
                    builder.parameterSet1 = equipmentParameters1;
                    builder.parameterSet2 = equipmentParameters2;
                    builder.deviceName     = wlpFolderName;
                    builder.cancel         = connectCancelled;
                    builder.errorCode      = info.getErrorCode();

                    // customDimensionInfo is read under lock because setDeviceParameter may
                    // replace it from another thread.
                    synchronized (lock) {
                        if (customDimensionInfo != null && customDimensionInfo.size() > 0) {
                            builder.transferMode = customDimensionInfo.get(0);
                        }
                    }

                    // The record is attached to the error info under the "ogsc" tag before it is
                    // handed on.
                    info.setComTracking(builder.toRecord(), "ogsc");

                    String tableName = "tbl_VENDOR_APP_BLE";
                    String packageName = "your-project-id";
                    String datasetName = "ds_VENDOR_APP_BLE";
                    // The table, dataset and package names passed here are the same ones used in
                    // the send below, together with a maximum size of 20.
                    info.setTankingMaxSize(packageName, datasetName, tableName, 20);

                    String privateKey = "YOUR_PRIVATE_KEY";
                    String publicKey = "YOUR_PUBLIC_KEY";
                    info.sendBigQuery(packageName, datasetName, tableName, privateKey,
                                      publicKey);
                }
            }
        });
    }

    @Override
    public void onNotificationSet(final BLECharacteristic characteristic, final ErrorInfo error) {
        getStpHandler().post(new Runnable() {
            @Override
            public void run() {
                // Any failed notification setup cancels the session with the reported error.
                if((characteristic == null) || (error == null) || (!error.isSuccess())) {
                    cancelConnect(error);
                }
                else if(characteristic.getUuid().compareToIgnoreCase(CURRENT_TIME_UUID) == 0) {
                    // Write the current time once if required, otherwise continue
                    if(!currentTimeNeeded) {
                        changeState(Event.ENABLE_CURRENT_TIME_OK);
                    }
                    else if(!currentTimeSet) {
                        // The write is made at most once. When the request is accepted, the state
                        // waits for onCharacteristicWrite; when it cannot be made, acquisition
                        // continues at once.
                        BLECharacteristic charObj = getCharacteristic(CURRENT_TIME_UUID, CURRENT_TIME_SERVICE_UUID);
                        ErrorInfo errorInfo;
                        if(charObj != null) {
                            // When the request is accepted, the state advances when
                            // onCharacteristicWrite reports this write, and only while
                            // currentTimeNeeded is set.
                            errorInfo = ohqStpDevice.writeCharacteristic(charObj, CharacteristicCurrentTime.getCurrentTime(), 0);
                        }
                        else {
                            errorInfo = OGSCErrorCode.makeError(1);
                        }
                        currentTimeSet = true;
                        if(!errorInfo.isSuccess()) {
                            OGSCLog.logError(OGSCStpDevice.class.getSimpleName(),eLogKind.M ,"CTS write error:", errorInfo);
                            changeState(Event.ENABLE_CURRENT_TIME_OK);
                        }
                    }
                    else {
                        // The value-change path already made the write, so acquisition continues
                        // without a second write.
                        changeState(Event.ENABLE_CURRENT_TIME_OK);
                    }
                }
                else if(characteristic.getUuid().compareToIgnoreCase(BATTERY_LEVEL_UUID) == 0) {
                    // Wait for Response only (batteryLevel acquisition)
                    changeState(Event.GET_BATTERY_LEVEL_OK);
                }

                else {
                    // Processing for each device (environment) settings
                    OGSCStpDevice.this.onNotificationResult(error);
                }
            }
        });
    }

    @Override
    public ErrorInfo sendTaskCommand(byte[] cmd, OGSCOnTaskCommandCallback taskCommandListener) {
        // Task commands are not supported and return code 16.
        return OGSCErrorCode.makeError(16);
    }

    @Override
    public ErrorInfo setDeviceParameter(Bundle inDeviceParameters) {
        // Null parameters return success without doing anything.
        ErrorInfo errorInfo = OGSCErrorCode.makeError(0);
        if(inDeviceParameters == null) {
        }
        else if(ohqStpDevice == null) {
            OGSCLog.logError(OGSCStpDevice.class.getSimpleName(), eLogKind.M, "mOhqStpDevice is null.");
            errorInfo = OGSCErrorCode.makeError(1);
        }
        else {
            if(inDeviceParameters.containsKey("ogscGACustomDimensionInfo")) {
                synchronized (lock) {
                    // Replaced under lock, because the disconnect task reads this list from the
                    // STP thread.
                    this.customDimensionInfo = inDeviceParameters.getStringArrayList("ogscGACustomDimensionInfo");
                }
            }

            if(inDeviceParameters.containsKey("ogscGetVitalDataRetryMax")) {
                // When the key is present, the stored retry limit is overwritten; otherwise the
                // previous value stays.
                this.vitalDataRetryMax = inDeviceParameters.getInt("ogscGetVitalDataRetryMax");
            }

            // The whole bundle, including the keys read here, is forwarded to the device layer,
            // and its result becomes the return value.
            errorInfo = ohqStpDevice.setDeviceParameter(inDeviceParameters);
            if(inDeviceParameters.containsKey("wlpDefinitionFolderPath")) {
                // split with limit 0 drops trailing empty strings, so "a/b/defs" and "a/b/defs/"
                // both yield "defs".
                String folderNames[] = inDeviceParameters.getString("wlpDefinitionFolderPath").split("/", 0);
                if(folderNames != null && folderNames.length != 0) {
                    wlpFolderName = folderNames[folderNames.length - 1];
                }
            }
        }
        OGSCLog.logInfo(OGSCStpDevice.class.getSimpleName(), eLogKind.E, errorInfo);
        return errorInfo;
    }

    @Override
    public ErrorInfo setNotificationSetting(ArrayList<OGSCNotificationSetting> notificationSettings, OGSCOnSetNotificationSettingCallback setNotificationSettingListener) {
        return OGSCErrorCode.makeError(0);
    }

    @Override
    public void setStreamingCallback(OGSCOnStreamingCallback streamingListener) {
    }

    @Override
    public void update(Observable observable, Object data) {
        // Called on the STP thread after each transition. It starts the work for the state just
        // entered, and any failure here is turned into cancelConnect.
        ErrorInfo errorInfo = OGSCErrorCode.makeError(0);
        if(data instanceof Bundle) {
            Bundle bundle = (Bundle)data;
            Parcelable oldState = bundle.getParcelable("oldState");
            Parcelable newState = bundle.getParcelable("newState");
            OGSCLog.logInfo(OGSCStpDevice.class.getSimpleName(), eLogKind.M, oldState, " => ", newState);
            if((oldState instanceof State2) && (newState instanceof State2)) {
                switch((State2)newState) {
                    case GET_PRODUCT_INDEX:
                        errorInfo = OGSCErrorCode.makeError(0);
                        // The System ID is read from the Device Information service, and the value
                        // comes back through onCharacteristicChanged.
                        BLECharacteristic charObj = getCharacteristic(SYSTEM_ID_UUID, DEVICE_INFO_SERVICE_UUID);
                        if(charObj != null) {
                            errorInfo = ohqStpDevice.readCharacteristic(charObj);
                        }
                        else {
                            // No System ID characteristic: derive the system ID from the device address
                            String address = ohqStpDevice.getDeviceAddress();
                            // Only the 17-character form with two hex digits per byte and one
                            // separator is used; byte i is taken from characters 3i to 3i+2.
                            if(address != null && !address.equals("") && address.length() == 17) {
                                // Creating a system ID
                                byte[] addressBytes = new byte[6];
                                for (int i = 0; i < addressBytes.length; ++i) {
                                    addressBytes[i] = DataConvert.hexStringToByte(address.substring(3 * i, 3 * i + 2))[0];
                                }
                                byte[] reverceBytes = DataConvert.reverseByteArray(addressBytes);
                                String aText = DataConvert.byteToHexString(reverceBytes);
                                // The six bytes are reversed and "feff" is inserted after the
                                // first three. For example, if the hex text is "ab8967452301",
                                // productIndex becomes "ab8967feff452301".
                                productIndex = aText.substring(0, 6) + "feff" + aText.substring(6, 12);
                                // The derived ID completes the request directly: the state returns
                                // to IDLE and the callback receives success.
                                changeState(Event.GET_PRODUCT_INDEX_OK, null);
                            }
                            else {
                                OGSCLog.logError(OGSCStpDevice.class.getSimpleName(), eLogKind.M, "SystemID is not found");
                                errorInfo = OGSCErrorCode.makeError(1);
                            }
                        }
                        break;

                    case GET_DEVICE_SETTING:
                        errorInfo = requestDeviceSetting();
                        break;

                    case GET_VITAL_DATA:
                        // requestVitalData runs first and the timeout is started regardless. If
                        // the request failed, the cancellation below removes the timeout again
                        // through the CONNECT_CANCEL branch.
                        errorInfo = requestVitalData();
                        startTimeout();
                        break;

                    case DISCONNECTING:
                        // Disconnect
                        ohqStpDevice.connectCancel(lastError);
                        break;

                    default:
                        break;
                }
            }
            // A failure from any entry step cancels the session with that error.
            if(!errorInfo.isSuccess()) {
                cancelConnect(errorInfo);
            }
        }
    }
}
