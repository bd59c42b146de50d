package jp.co.ixdadex.healthcare.communicationlibrary.ohq;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import java.util.ArrayList;
import java.util.UUID;

import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLECharacteristic;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLEDevice;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.constant.BLEUuids;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.constant.OHQDeviceDetailsKey;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.constant.OHQErrorCode;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces.OHQOnGetDeviceDetailsCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IAction;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IGuard;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.StateMachine;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ObjectCopy;

/**
 * Class to communicate with a health device through Bluetooth low energy.<br>
 */
public class OHQBleDevice implements OHQStpDevice, OHQWlpDevice {

    private String logTag;

    /**
     * Instance of BLE device
     */
    private BLEDevice mBleDevice = null;

    /**
     * The callback registered from the Application Layer
     */
    private OHQOnGetDeviceDetailsCallback detailsCallback = null;

    /**
     * The error information
     */
    private ErrorInfo currentError = OHQErrorCode.makeError(0);

    // The value of parameter for communication
    private Bundle parameters = ObjectCopy.deepCopy(defaultParameters);

    /**
     * The state machine that controls communication
     */
    private StateMachine stateMachine = null;

    /**
     * The state value of state machine
     */
    private int state = 2;

    /**
     * The Bundle storing device information acquired from the device
     */
    private Bundle deviceDetails;

    /** Device detail keys that are still to be read */
    private ArrayList<String> pendingAddresses;

    /** Result of the last characteristic read */
    private ErrorInfo lastResult;

    /** Handler  for issuing message */
    private Handler handler;

    /**
     * The communication type
     */
    private int communicationType2 = 0;

    /** Random number sent with the last use check command */
    private byte pendingHeader[] = null;

    /** Characteristic UUIDs used for the wellness link service */
    private UUID serviceUuids[] = null;


    /** Stores the callback and the requested detail keys */
    private IAction getDeviceDetailsAction = new IAction() {
        @Override
        public void callback(Object instance, Object... eventArgs) {
            // If the arguments have the wrong types, the previous callback, details and pending
            // list are kept unchanged.
            boolean valid = StateMachine.checkEventArgs(new Class<?>[] { OHQOnGetDeviceDetailsCallback.class, ArrayList.class }, eventArgs);
            if (!valid) {
                return;
            }

            detailsCallback = (OHQOnGetDeviceDetailsCallback) eventArgs[0];
            deviceDetails = new Bundle();
            // Reset so that a request which issues no read reports the code-0 result, not the
            // outcome of an earlier request.
            lastResult = OHQErrorCode.makeError(0);
            // This stores the caller's own list, not a copy. Later remove() and clear() calls
            // change the list the caller passed in.
            pendingAddresses = (ArrayList<String>) eventArgs[1];
        }
    };

    /** Reads the next requested device information characteristic */
    private IAction readDeviceInfoAction = new IAction() {
        @Override
        public void callback(Object instance, Object... eventArgs) {
            // One key is read per call, in the fixed order SYSTEM_ID, FIRMWARE_REVISION,
            // SOFTWARE_REVISION, SERIAL_NO. A key leaves the list only when storeDeviceInfoAction
            // stores its value, so the next call moves on to the next key.
            if (pendingAddresses.contains(OHQDeviceDetailsKey.SYSTEM_ID)) {
                // This holds the result of issuing the read, not of the value arriving.
                // notifyDetailsAction reports the last such result.
                lastResult = mBleDevice.readCharacteristic(BLEUuids.Service.DEVICE_INFORMATION, BLEUuids.Characteristic.SYSTEM_ID);
            } else if (pendingAddresses.contains(OHQDeviceDetailsKey.FIRMWARE_REVISION)) {
                lastResult = mBleDevice.readCharacteristic(BLEUuids.Service.DEVICE_INFORMATION, BLEUuids.Characteristic.FIRMWARE_REVISION_STRING);
            } else if (pendingAddresses.contains(OHQDeviceDetailsKey.SOFTWARE_REVISION)) {
                lastResult = mBleDevice.readCharacteristic(BLEUuids.Service.DEVICE_INFORMATION, BLEUuids.Characteristic.SOFTWARE_REVISION_STRING);
            } else if (pendingAddresses.contains(OHQDeviceDetailsKey.SERIAL_NO)) {
                lastResult = mBleDevice.readCharacteristic(BLEUuids.Service.DEVICE_INFORMATION, BLEUuids.Characteristic.SERIAL_NUMBER_STRING);
            } else {
                // None of the four readable keys is left. Clearing also drops any other requested
                // keys, so an empty list marks the end of the reads.
                pendingAddresses.clear();
            }
        }
    };

    /** Posts the collected device details to the registered callback */
    private IAction notifyDetailsAction = new IAction() {
        @Override
        public void callback(Object instance, Object... eventArgs) {
            // Capture the bundle and result now, so the posted callback gets this request's values
            // even if a new request replaces the fields first. detailsCallback itself is read only
            // when the runnable runs.
            final Bundle details = deviceDetails;
            final ErrorInfo error = lastResult;

            // The callback runs on the handler's thread, not on the thread driving the state
            // machine. handler must be set before this action fires.
            handler.post(new Runnable() { public void run() {
                if (detailsCallback != null) {
                    detailsCallback.onGetDeviceDetails(details, error);
                }
            }});
        }
    };


    /** Stores the error given with the event */
    private IAction storeErrorAction = new IAction() {
        @Override
        public void callback(Object instance, Object... eventArgs) {
            boolean valid = StateMachine.checkEventArgs(new Class<?>[] { ErrorInfo.class }, eventArgs);
            if (!valid) {
                return;
            }

            final ErrorInfo error = (ErrorInfo) eventArgs[0];
            // This replaces any earlier error; only the latest one is kept.
            currentError = error;
        }
    };

    /** Stores a read device information value in the device details */
    private IAction storeDeviceInfoAction = new IAction() {
        @Override
        public void callback(Object instance, Object... eventArgs) {
            final String METHOD_NAME = "storeDeviceInformation";

            boolean valid = StateMachine.checkEventArgs(new Class<?>[] { BLECharacteristic.class, byte[].class, ErrorInfo.class}, eventArgs);
            if (!valid) {
                return;
            }

            BLECharacteristic characteristic = (BLECharacteristic) eventArgs[0];
            byte[] value = (byte[]) eventArgs[1];

            // A null characteristic or value stores nothing and leaves the key pending.
            if (characteristic == null || value == null) {
                return;
            }

            String key = null;
            UUID uuid = characteristic.getBluetoothGattCharacteristic().getUuid();

            if (uuid.equals(BLEUuids.Characteristic.MANUFACTURER_NAME_STRING)) {
                // Not stored
            } else if (uuid.equals(BLEUuids.Characteristic.MODEL_NUMBER_STRING)) {
                // Not stored
            } else if (uuid.equals(BLEUuids.Characteristic.SERIAL_NUMBER_STRING)) {
                deviceDetails.putString(OHQDeviceDetailsKey.SERIAL_NO, DataConvert.convertByteToString(value));
                key = OHQDeviceDetailsKey.SERIAL_NO;
            } else if (uuid.equals(BLEUuids.Characteristic.HARDWARE_REVISION_STRING)) {
                // Not stored
            } else if (uuid.equals(BLEUuids.Characteristic.FIRMWARE_REVISION_STRING)) {
                deviceDetails.putString(OHQDeviceDetailsKey.FIRMWARE_REVISION, DataConvert.convertByteToString(value));
                key = OHQDeviceDetailsKey.FIRMWARE_REVISION;
            } else if (uuid.equals(BLEUuids.Characteristic.SOFTWARE_REVISION_STRING)) {
                deviceDetails.putString(OHQDeviceDetailsKey.SOFTWARE_REVISION, DataConvert.convertByteToString(value));
                key = OHQDeviceDetailsKey.SOFTWARE_REVISION;
            } else if (uuid.equals(BLEUuids.Characteristic.SYSTEM_ID)) {
                // SYSTEM_ID is stored as a hex string. The three revision and serial values are
                // stored as text converted from the bytes.
                deviceDetails.putString(OHQDeviceDetailsKey.SYSTEM_ID, DataConvert.byteToHexString(value));
                key = OHQDeviceDetailsKey.SYSTEM_ID;
            } else if (uuid.equals(BLEUuids.Characteristic.IEEE_REGULATORY_CERTIFICATION_DATA_LIST)) {
                // Not stored
            } else if (uuid.equals(BLEUuids.Characteristic.PNP_ID)) {
                // Not stored
            }

            // key stays null for characteristics that are recognised but not stored, and for
            // unknown UUIDs. These are only logged and leave pendingAddresses unchanged.
            if (key != null) {
                OhqLog.infoWithTag(logTag, METHOD_NAME, DebugLog.eLogKind.M, "got ", key, " : ", DataConvert.byteToHexString(value));
                pendingAddresses.remove(key);
            } else {
                OhqLog.warnWithTag(logTag, METHOD_NAME, DebugLog.eLogKind.M, "ignore ", uuid);
            }
        }
    };

    /** Sends the use check command */
    private IAction sendUseCheckAction = new IAction() {
        /**
         * Transmit the useCheck request command.
         */
        @Override
        public void callback(Object instance, Object... eventArgs) {
            /* Generate random number of 3 Byte */
            final byte[] randomNumber = DataConvert.convertNumToArray(getRandom().nextInt((int)0x0000fffff),
                    DataConvert.DataConvertByteOrder.BIG_ENDIAN, 3);
            // If the array cannot be built, no command is written and pendingHeader keeps its
            // previous value.
            if (null == randomNumber) {
                OhqLog.errorWithTag(logTag, "sendUseCheckCommand", DebugLog.eLogKind.E, "Failed to create an array containing random numbers");
                return;
            }

            /* Create UseCheck command */
            byte[] useCheckCommand = OHQWlCommand.createUseCheckCommand(randomNumber);
            // serviceUuids must already be set, because element 0 is the characteristic the
            // command is written to. The random number goes out 3 bytes big-endian:
            // nextInt(0xFFFFF) gives 0 to 0xFFFFE, so 0x012345 becomes 01 23 45.
            mBleDevice.writeCharacteristic(BLEUuids.Service.IXDADEX_WELLNESS_LINK, serviceUuids[0], useCheckCommand, 1);
            // Recorded after the write so that the latest sent random number is available when the
            // response is checked.
            pendingHeader = randomNumber;
        }
    };

    /** Guard whether an MTU request is needed */
    private IGuard needsMtuRequestGuard = new IGuard() {
        @Override
        public boolean callback(Object instance, Object... eventArgs) {
            /* An MTU request is needed on Lollipop or later when the configured MTU size is not 20. */
            boolean isRequest = (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT)
                    && (20 != parameters.getInt("ohqMtuSize"));

            // Before Lollipop this is always false, since an MTU request needs API level 21.
            return isRequest;
        }
    };

    /** Guard whether the state is 1 or 3. */
    private IGuard isStateAwaitingGuard = new IGuard() {
        @Override
        public boolean callback(Object instance, Object... eventArgs) {
            // This guard is the exact complement of isStateNotAwaitingGuard. Keep the two in step
            // if the state values change.
            return (1 == state) || (3 == state);
        }
    };

    /** Guard whether the state is neither 1 nor 3. */
    private IGuard isStateNotAwaitingGuard = new IGuard() {
        @Override
        public boolean callback(Object instance, Object... eventArgs) {
            // This must stay the negation of isStateAwaitingGuard, so that exactly one of the two
            // transitions is taken.
            return !((1 == state) || (3 == state));
        }
    };

    /** Guard whether the state is 3. */
    private IGuard isStateThreeGuard = new IGuard() {
        @Override
        public boolean callback(Object instance, Object... eventArgs) {
            return (3 == state);
        }
    };

    /** Guard whether the connect mode of the BLE device is 0. */
    private IGuard isDirectConnectGuard = new IGuard() {
        @Override
        public boolean callback(Object instance, Object... eventArgs) {
            int connectMode = mBleDevice.getConnectMode();

            // True only when the connect mode is exactly 0.
            return !(0 != connectMode);
        }
    };

    /**
     * A Guard for determining whether the result is OK.
     */
    private IGuard isResultSuccessGuard = new IGuard() {
        @Override
        public boolean callback(Object instance, Object... eventArgs) {
            if (null == eventArgs) {
                return false;
            }

            // The first ErrorInfo found decides the result. Null arguments, or arguments without
            // any ErrorInfo, count as failure.
            for (Object param : eventArgs) {
                if (param instanceof ErrorInfo) {
                    ErrorInfo error = (ErrorInfo) param;
                    return error.isSuccess();
                }
            }

            return false;
        }
    };

    /** Guard whether a successful system command event starts with 0x82 */
    private IGuard isSystemComResponse82Guard = new IGuard() {
        @Override
        public boolean callback(Object instance, Object... eventArgs) {
            if (null == eventArgs) {
                return false;
            }

            // Elements 0 and 1 are cast before the ErrorInfo is searched for, so the event must
            // carry the characteristic first and the response second.
            BLECharacteristic characteristic = (BLECharacteristic) eventArgs[0];
            byte[] response = (byte[]) eventArgs[1];

            // Only the first ErrorInfo in the arguments decides the result, and the loop breaks
            // after it. The UUID is compared as a string, ignoring case, and an empty response
            // returns false.
            for (Object param : eventArgs) {
                if (param instanceof ErrorInfo) {
                    ErrorInfo error = (ErrorInfo) param;

                    if (true == error.isSuccess()) {
                        if (0 == (characteristic.getUuid())
                                .compareToIgnoreCase(BLEUuids.Characteristic.IXDADEX_SYSTEM_COM.toString())) {
                            if (0 < response.length && (byte) 0x82 == response[0]) {
                                return true;
                            }
                        }
                    }
                    break;
                }
            }

            return false;
        }
    };

    /** Guard whether a successful system command event starts with 0x80 */
    private IGuard isSystemComResponse80Guard = new IGuard() {
        @Override
        public boolean callback(Object instance, Object... eventArgs) {
            if (null == eventArgs) {
                return false;
            }

            BLECharacteristic characteristic = (BLECharacteristic) eventArgs[0];
            byte[] response = (byte[]) eventArgs[1];

            // Same rule as the 0x82 guard: the first ErrorInfo decides, the UUID must be the
            // system command characteristic, and the first response byte must be 0x80.
            for (Object param : eventArgs) {
                if (param instanceof ErrorInfo) {
                    ErrorInfo error = (ErrorInfo) param;

                    if (true == error.isSuccess()) {
                        if (0 == (characteristic.getUuid())
                                .compareToIgnoreCase(BLEUuids.Characteristic.IXDADEX_SYSTEM_COM.toString())) {
                            if (0 < response.length && (byte) 0x80 == response[0]) {
                                return true;
                            }
                        }
                    }
                    break;
                }
            }

            return false;
        }
    };

    /** Guard whether a successful system command event starts with 0x81 */
    private IGuard isSystemComResponse81Guard = new IGuard() {
        @Override
        public boolean callback(Object instance, Object... eventArgs) {
            if (null == eventArgs) {
                return false;
            }

            BLECharacteristic characteristic = (BLECharacteristic) eventArgs[0];
            byte[] response = (byte[]) eventArgs[1];

            // Same rule as the 0x82 guard: the first ErrorInfo decides, the UUID must be the
            // system command characteristic, and the first response byte must be 0x81.
            for (Object param : eventArgs) {
                if (param instanceof ErrorInfo) {
                    ErrorInfo error = (ErrorInfo) param;

                    if (true == error.isSuccess()) {
                        if (0 == (characteristic.getUuid())
                                .compareToIgnoreCase(BLEUuids.Characteristic.IXDADEX_SYSTEM_COM.toString())) {
                            if (0 < response.length && (byte) 0x81 == response[0]) {
                                return true;
                            }
                        }
                    }
                    break;
                }
            }

            return false;
        }
    };

    /** Guard whether the use check flag is set in the parameters */
    private IGuard isUseCheckRequiredGuard = new IGuard() {
        @Override
        public boolean callback(Object instance, Object... eventArgs) {
            // If the flag is missing from the parameters, no use check is required.
            boolean isUseCheck = parameters.getBoolean("ohqUseCheckFlag", false);

            return isUseCheck;
        }
    };

    /** Guard whether the event comes from the device name characteristic */
    private IGuard isDeviceNameGuard = new IGuard() {
        @Override
        public boolean callback(Object instance, Object... eventArgs) {
            final String METHOD_NAME = "isDeviceName";

            boolean valid = StateMachine.checkEventArgs(new Class<?>[] { BLECharacteristic.class, byte[].class, ErrorInfo.class}, eventArgs);
            if (!valid) {
                return false;
            }

            BLECharacteristic characteristic = (BLECharacteristic) eventArgs[0];

            if (characteristic == null) {
                OhqLog.warnWithTag(logTag, METHOD_NAME, DebugLog.eLogKind.M, "characteristic is null");
                return false;
            }

            // The comparison is on the UUID string, ignoring case.
            if (!characteristic.getUuid().equalsIgnoreCase(BLEUuids.Characteristic.DEVICE_NAME.toString())) {
                OhqLog.warnWithTag(logTag, METHOD_NAME, DebugLog.eLogKind.M, "not match characteristic " + characteristic.getUuid());
                return false;
            }

            return true;
        }
    };

    /** Guard whether cryptographic completed */
    private IGuard isEncryptedGuard = new IGuard() {
        @Override
        public boolean callback(Object instance, Object... eventArgs) {
            final String METHOD_NAME = "isEncrypted";

            boolean isEncrypted = false;

            boolean valid = StateMachine.checkEventArgs(new Class<?>[]{BLECharacteristic.class, byte[].class, ErrorInfo.class}, eventArgs);
            if (!valid) {
                return false;
            }

            byte[] value = (byte[]) eventArgs[1];
            ErrorInfo error = (ErrorInfo) eventArgs[2];

            // A failed read, a null error or a null value returns false without logging.
            if (error != null && error.isSuccess() && value != null) {
                // Only the second byte is examined. Codes 0, 23 and 8 count as encrypted, the last
                // two with a warning. Code 15, code 1 and any other value return false after a log
                // entry.
                switch (value[1]) {
                    case 0:
                        isEncrypted = true;
                        break;

                    case 23:
                        isEncrypted = true;
                        OhqLog.warnWithTag(logTag, METHOD_NAME, DebugLog.eLogKind.M, "Encryption Failure By Loss Info iPhone4S");
                        break;

                    case 8:
                        isEncrypted = true;
                        OhqLog.warnWithTag(logTag, METHOD_NAME, DebugLog.eLogKind.M, "Encryption Failure By Loss Info iPhone5");
                        break;

                    case 15:
                        OhqLog.warnWithTag(logTag, METHOD_NAME, DebugLog.eLogKind.M, "Encryption Failure By Time Out");
                        break;

                    case 1:
                        OhqLog.warnWithTag(logTag, METHOD_NAME, DebugLog.eLogKind.M, "Encryption Failure By Cancel");
                        break;

                    default:
                        OhqLog.errorWithTag(logTag, METHOD_NAME, DebugLog.eLogKind.M, "Encryption Failure By Other : " + DataConvert.byteToHexString(value));
                        break;
                }

            }

            return isEncrypted;
        }
    };

    /** Guard whether the registration is completed */
    private IGuard isRegisteredGuard = new IGuard() {
        @Override
        public boolean callback(Object instance, Object... eventArgs) {
            final String METHOD_NAME = "isRegistered";

            boolean isRegistered = false;

            boolean valid = StateMachine.checkEventArgs(new Class<?>[]{BLECharacteristic.class, byte[].class, ErrorInfo.class}, eventArgs);
            if (!valid) {
                return false;
            }

            byte[] response = (byte[]) eventArgs[1];
            ErrorInfo error = (ErrorInfo) eventArgs[2];

            if (error != null && error.isSuccess() && response != null) {
                // A second byte of 0 means success. Any other value is logged and returns false.
                if (response[1] == 0) {
                    isRegistered = true;
                } else {
                    OhqLog.warnWithTag(logTag, METHOD_NAME, DebugLog.eLogKind.M, "result = ", response[1]);
                }
            }

            return isRegistered;
        }
    };

    /** Guard whether the confirmation is completed */
    private IGuard isAuthenticatedGuard = new IGuard() {
        @Override
        public boolean callback(Object instance, Object... eventArgs) {
            final String METHOD_NAME = "isAuthenticated";

            boolean isAuthenticated = false;

            boolean valid = StateMachine.checkEventArgs(new Class<?>[]{BLECharacteristic.class, byte[].class, ErrorInfo.class}, eventArgs);
            if (!valid) {
                return false;
            }

            byte[] response = (byte[]) eventArgs[1];
            ErrorInfo error = (ErrorInfo) eventArgs[2];

            if (error != null && error.isSuccess() && response != null) {
                // A second byte of 0 means success. Any other value is logged and returns false.
                if (response[1] == 0) {
                    isAuthenticated = true;
                } else {
                    OhqLog.warnWithTag(logTag, METHOD_NAME, DebugLog.eLogKind.M, "result = ", response[1]);
                }
            }

            return isAuthenticated;
        }
    };
}
