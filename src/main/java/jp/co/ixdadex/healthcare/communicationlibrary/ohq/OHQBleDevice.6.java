package jp.co.ixdadex.healthcare.communicationlibrary.ohq;

import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLECharacteristic;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLEDescriptor;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLEDevice;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLEManager;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.constant.BLEUuids;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.constant.OHQErrorCode;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Define.EIssueEventResult;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IGuard;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IIssueEventResult;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.ITimeout;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.StateMachine;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugObject;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ObjectCopy;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.WeakReferenceCache;

/**
 * One instance per BLE device address. Its communication is driven by a state machine whose
 * transitions use the guards and timeouts declared below.
 */
public class OHQBleDevice implements OHQStpDevice, OHQWlpDevice
{
    private static final String TAG = "OHQBleDevice";

    private static final WeakReferenceCache<String, OHQBleDevice> deviceCache_ =
            new WeakReferenceCache<>(20);

    private static final Bundle defaultParameters = new Bundle();

    static
    {
        DebugLog.eLogKind logKind = DebugLog.eLogKind.S;

        defaultParameters.putInt("ohqBlockComWriteTimeInterval", 150);
        // The three timeout and retry-time values below are in seconds; the ITimeout getters
        // multiply them by 1000.
        defaultParameters.putInt("bleCommunicationPreparationTimeOut", 60);
        defaultParameters.putInt("bleSystemCommunicationTimeOut", 10);
        defaultParameters.putInt("bleSystemCommunicationRetryCount", 3);
        defaultParameters.putInt("ohqWlCommandReceivingTimeout", 5);
        defaultParameters.putInt("ohqMtuSize", 20);
        defaultParameters.putBoolean("ohqStreamingSupport", false);
        defaultParameters.putInt("ohqUserAuthenticationDelayTime", 50);
        defaultParameters.putInt("ohqUserRegistrationDelayTime", 50);
        defaultParameters.putBoolean("ohqUseCheckFlag", false);
        defaultParameters.putInt("ohqWaitWakeupDeviceTime", 500);

        DebugLog.eLogKind messageKind = DebugLog.eLogKind.M;

        DebugLog.eLogKind endKind = DebugLog.eLogKind.E;
    }

    private ArrayList<String>           requestList_;
    private ErrorInfo                   lastResult_;
    private IntentFilter                intentFilter = new IntentFilter();
    private IntentFilter                localFilter = new IntentFilter();
    private Context                     context = null;

    private BLEDevice                   mBleDevice;
    private BLEManager                  bleManager_;
    private ErrorInfo                   currentError_;
    private Bundle                      parameters_;

    private StateMachine                stateMachine_;
    private int                         state_;

    private ArrayList<OHQSysCommand>    sysCommandList_ = new ArrayList<>();
    private OHQSysCommand               currentSysCommand_ = null;
    private int                         sysCommandRetryCount_ = 0;
    private ArrayList<OHQWlCommand>     wlCommandList_ = new ArrayList<>();
    private OHQWlCommand                currentWlCommand_ = null;
    private int                         wlCommandRetryCount_ = 0;
    private Map<UUID, byte[]>           sendPacketMap_ = new HashMap<>();
    private Map<UUID, byte[]>           receivedPacketMap_ = new HashMap<>();
    private byte[]                      useCheckRequest_ = null;
    private int                         sendCompletedCount_ = 0;
    private UUID[]                      blockComInUuids_ = null;

    private IGuard wlRetryGuard = new IGuard() {
        @Override
        public final boolean callback(Object event, Object... args) {
            String logTag = logTag_;
            DebugLog.eLogKind logKind = DebugLog.eLogKind.SE;
            Integer.valueOf(wlCommandRetryCount_);
            // Retries are allowed while the count is below the command's retry limit, so a limit
            // of 0 means no retry. currentWlCommand_ must be set when this runs.
            return wlCommandRetryCount_ < currentWlCommand_.getWlCommandRetryNum();
        }
    };

    private IGuard sysRetryGuard = new IGuard() {
        @Override
        public final boolean callback(Object event, Object... args) {
            String logTag = logTag_;
            DebugLog.eLogKind logKind = DebugLog.eLogKind.SE;
            Integer.valueOf(sysCommandRetryCount_);
            // Same rule as the wl retry guard; currentSysCommand_ must be non-null.
            return sysCommandRetryCount_ < currentSysCommand_.getSysCommandRetryNum();
        }
    };

    private IGuard hasPendingWlCommandGuard = new IGuard() {
        @Override
        public final boolean callback(Object event, Object... args) {
            String logTag = logTag_;
            DebugLog.eLogKind logKind = DebugLog.eLogKind.SE;
            return !wlCommandList_.isEmpty();
        }
    };

    private IGuard hasPendingSysCommandGuard = new IGuard() {
        @Override
        public final boolean callback(Object event, Object... args) {
            String logTag = logTag_;
            DebugLog.eLogKind logKind = DebugLog.eLogKind.SE;
            return !sysCommandList_.isEmpty();
        }
    };

    // Streaming is supported and its notification is not enabled yet
    private IGuard canEnableStreamingGuard = new IGuard() {
        @Override
        public final boolean callback(Object event, Object... args) {
            String logTag = logTag_;
            DebugLog.eLogKind logKind = DebugLog.eLogKind.S;
            if (!parameters_.getBoolean("ohqStreamingSupport")) {
                return false;
            }
            BLEDescriptor descriptor = mBleDevice.searchBLEDescriptor(BLEUuids.Service.IXDADEX_WELLNESS_LINK,
                    BLEUuids.Characteristic.IXDADEX_STREAM_COM, BLEUuids.Descriptor.CLIENT_CHARACTERISTIC_CONFIGURATION);
            if (descriptor == null) {
                return false;
            }
            byte[] value = descriptor.getValue();
            // A null descriptor value counts as not yet enabled. Only a value other than the
            // disable value blocks enabling.
            if (value != null && !Arrays.equals(value, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
                String endTag = logTag_;
                DebugLog.eLogKind endKind = DebugLog.eLogKind.E;
                return false;
            }
            return true;
        }
    };

    private IGuard isSystemComGuard = new IGuard() {
        @Override
        public final boolean callback(Object event, Object... args) {
            String logTag = logTag_;
            DebugLog.eLogKind logKind = DebugLog.eLogKind.S;
            // getUuid() returns a string, so the comparison is against the UUID's string form,
            // ignoring case. args[0] must be a BLECharacteristic.
            boolean isSystemCom = ((BLECharacteristic) args[0]).getUuid()
                    .compareToIgnoreCase(BLEUuids.Characteristic.IXDADEX_SYSTEM_COM.toString()) == 0;
            String endTag = logTag_;
            DebugLog.eLogKind endKind = DebugLog.eLogKind.E;
            return isSystemCom;
        }
    };

    private IGuard isBlockComInAnyGuard = new IGuard() {
        @Override
        public final boolean callback(Object event, Object... args) {
            String logTag = logTag_;
            DebugLog.eLogKind logKind = DebugLog.eLogKind.S;
            BLECharacteristic characteristic = (BLECharacteristic) args[0];
            // Matches any of the four block-in characteristics, ignoring case.
            return characteristic.getUuid()
                    .compareToIgnoreCase(BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_01.toString()) == 0
                    || characteristic.getUuid()
                    .compareToIgnoreCase(BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_02.toString()) == 0
                    || characteristic.getUuid()
                    .compareToIgnoreCase(BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_03.toString()) == 0
                    || characteristic.getUuid()
                    .compareToIgnoreCase(BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_04.toString()) == 0;
        }
    };

    private IGuard isStreamComGuard = new IGuard() {
        @Override
        public final boolean callback(Object event, Object... args) {
            String logTag = logTag_;
            DebugLog.eLogKind logKind = DebugLog.eLogKind.S;
            return ((BLECharacteristic) args[0]).getUuid()
                    .compareToIgnoreCase(BLEUuids.Characteristic.IXDADEX_STREAM_COM.toString()) == 0;
        }
    };

    private IGuard isErrorResultGuard = new IGuard() {
        @Override
        public final boolean callback(Object event, Object... args) {
            String logTag = logTag_;
            DebugLog.eLogKind logKind = DebugLog.eLogKind.S;
            // If the args are not (characteristic, error), both this guard and
            // isSuccessResultGuard return false. A null ErrorInfo also fails both, so neither
            // branch fires.
            if (!StateMachine.checkEventArgs(new Class[]{BLECharacteristic.class, ErrorInfo.class}, args)) {
                return false;
            }
            ErrorInfo errorInfo = (ErrorInfo) args[1];
            String endTag = logTag_;
            DebugLog.eLogKind endKind = DebugLog.eLogKind.E;
            return errorInfo != null && !errorInfo.isSuccess();
        }
    };

    private IGuard isSuccessResultGuard = new IGuard() {
        @Override
        public final boolean callback(Object event, Object... args) {
            String logTag = logTag_;
            DebugLog.eLogKind logKind = DebugLog.eLogKind.S;
            if (!StateMachine.checkEventArgs(new Class[]{BLECharacteristic.class, ErrorInfo.class}, args)) {
                return false;
            }
            ErrorInfo errorInfo = (ErrorInfo) args[1];
            String endTag = logTag_;
            DebugLog.eLogKind endKind = DebugLog.eLogKind.E;
            return errorInfo != null && errorInfo.isSuccess();
        }
    };

    private IGuard allResponsesReceivedGuard = new IGuard() {
        @Override
        public final boolean callback(Object event, Object... args) {
            String logTag = logTag_;
            DebugLog.eLogKind logKind = DebugLog.eLogKind.S;
            int count = OHQBleDevice.this.getExpectedPacketCount();
            // Slots are checked in order, and the first empty one fails the guard. The count comes
            // from the first packet, so with no first packet only slot 0 is checked.
            for (int index = 0; index < count; index++) {
                if (receivedPacketMap_.get(blockComInUuids_[index]) == null) {
                    String messageTag = logTag_;
                    DebugLog.eLogKind messageKind = DebugLog.eLogKind.M;
                    Integer.valueOf(index);
                    return false;
                }
            }
            String endTag = logTag_;
            DebugLog.eLogKind endKind = DebugLog.eLogKind.E;
            return true;
        }
    };

    private IGuard lastResponseReceivedGuard = new IGuard() {
        @Override
        public final boolean callback(Object event, Object... args) {
            String logTag = logTag_;
            DebugLog.eLogKind logKind = DebugLog.eLogKind.S;
            // Only the slot of the last expected packet is tested, not the ones before it.
            boolean received = receivedPacketMap_.get(
                    blockComInUuids_[OHQBleDevice.this.getExpectedPacketCount() - 1]) != null;
            String endTag = logTag_;
            DebugLog.eLogKind endKind = DebugLog.eLogKind.E;
            return received;
        }
    };

    // The first byte of the first response packet holds the total response length
    private IGuard checkResponseLengthGuard = new IGuard() {
        @Override
        public final boolean callback(Object event, Object... args) {
            String logTag = logTag_;
            DebugLog.eLogKind logKind = DebugLog.eLogKind.S;
            Map<UUID, byte[]> packetMap = receivedPacketMap_;
            UUID[] uuids = blockComInUuids_;
            boolean result = false;
            // The first block-in packet must already be in the map; otherwise this line throws.
            byte responseLength = packetMap.get(uuids[0])[0];
            // A declared length over the maximum still returns true, so the exchange is treated as
            // complete instead of waiting for packets that will never fit.
            if (responseLength > OHQBleDevice.this.getMaxCommandSize()) {
                OhqLog.info(logTag_, "checkResponseLength", DebugLog.eLogKind.M, "wl request size is too long");
                result = true;
            } else {
                int count = OHQBleDevice.this.getExpectedPacketCount();
                int receivedLength = 0;
                for (int index = 0; index < count; index++) {
                    // Every expected packet must be present here, so this guard only makes sense
                    // after allResponsesReceivedGuard has passed. For example, a declared 45 with
                    // packets of 20, 20 and 5 bytes sums to 45 and passes.
                    receivedLength += receivedPacketMap_.get(blockComInUuids_[index]).length;
                }
                if (responseLength <= receivedLength) {
                    result = true;
                }
            }
            String endTag = logTag_;
            DebugLog.eLogKind endKind = DebugLog.eLogKind.E;
            Boolean.valueOf(result);
            return result;
        }
    };

    private IGuard unmatchedResponseGuard = new IGuard() {
        @Override
        public final boolean callback(Object event, Object... args) {
            String logTag = logTag_;
            DebugLog.eLogKind logKind = DebugLog.eLogKind.S;
            BLECharacteristic characteristic = (BLECharacteristic) args[0];
            byte[] data = (byte[]) args[1];
            // Anything not on block-in 01 is never unmatched. On block-in 01, the response is
            // unmatched if it is a use-check command, if no wl command is current, or if the
            // request/response check fails.
            if (characteristic.getUuid().compareToIgnoreCase(BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_01.toString())
                    != 0 || !OHQWlCommand.isUseCheckCommand(data) && currentWlCommand_ != null
                    && OHQWlCommand.checkReqCommandAndResCommand(currentWlCommand_.getReqCommandPacketData(), data)) {
                String endTag = logTag_;
                DebugLog.eLogKind endKind = DebugLog.eLogKind.E;
                return false;
            }
            String endTag = logTag_;
            DebugLog.eLogKind endKind = DebugLog.eLogKind.E;
            return true;
        }
    };

    private IGuard allReceivedCountGuard = new IGuard() {
        @Override
        public final boolean callback(Object event, Object... args) {
            String logTag = logTag_;
            DebugLog.eLogKind logKind = DebugLog.eLogKind.S;
            // Passes when every queued packet has reported completion. An empty map with a count
            // of 0 also passes.
            boolean result = sendCompletedCount_ == sendPacketMap_.size();
            String endTag = logTag_;
            DebugLog.eLogKind endKind = DebugLog.eLogKind.E;
            return result;
        }
    };

    // Matches the response to the pending use check request and consumes that request
    private IGuard useCheckResponseGuard = new IGuard() {
        @Override
        public final boolean callback(Object event, Object... args) {
            String logTag = logTag_;
            DebugLog.eLogKind logKind = DebugLog.eLogKind.S;
            BLECharacteristic characteristic = (BLECharacteristic) args[0];
            byte[] data = (byte[]) args[1];
            // The length byte must reach the use-check command length before bytes 2 to 6 are
            // read. Only the low four bits of byte 2 are compared with the first request byte.
            if (characteristic.getUuid().compareTo(BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_01.toString()) == 0
                    && data[0] >= OHQWlCommand.getUseCheckCommandLength() && useCheckRequest_ != null
                    && (data[2] & 0xf) == useCheckRequest_[0] && data[3] == useCheckRequest_[1]
                    && data[4] == useCheckRequest_[2]) {
                // The pending request is dropped on any match, even when byte 6 then fails, so a
                // repeated response cannot pass a second time.
                useCheckRequest_ = null;
                // Byte 6 is a signed Java byte, so it is compared with a negative literal.
                if (-25 == data[6]) {
                    String endTag = logTag_;
                    DebugLog.eLogKind endKind = DebugLog.eLogKind.E;
                    return true;
                }
            }
            String endTag = logTag_;
            DebugLog.eLogKind endKind = DebugLog.eLogKind.E;
            return false;
        }
    };

    private IGuard isBlockComInResponseGuard = new IGuard() {
        @Override
        public final boolean callback(Object event, Object... args) {
            String logTag = logTag_;
            DebugLog.eLogKind logKind = DebugLog.eLogKind.S;
            BLECharacteristic characteristic = (BLECharacteristic) args[0];
            boolean result = characteristic.getUuid()
                    .compareToIgnoreCase(BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_01.toString()) == 0
                    || characteristic.getUuid()
                    .compareToIgnoreCase(BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_02.toString()) == 0
                    || characteristic.getUuid()
                    .compareToIgnoreCase(BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_03.toString()) == 0
                    || characteristic.getUuid()
                    .compareToIgnoreCase(BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_04.toString()) == 0;
            String endTag = logTag_;
            DebugLog.eLogKind endKind = DebugLog.eLogKind.E;
            return result;
        }
    };

    private IGuard isRequestListEmptyGuard = new IGuard() {
        @Override
        public final boolean callback(Object event, Object... args) {
            String logTag = logTag_;
            DebugLog.eLogKind logKind = DebugLog.eLogKind.SE;
            // A null request list is treated the same as an empty one.
            return requestList_ == null || requestList_.size() == 0;
        }
    };

    private IGuard isLastResultErrorGuard = new IGuard() {
        @Override
        public final boolean callback(Object event, Object... args) {
            String logTag = logTag_;
            DebugLog.eLogKind logKind = DebugLog.eLogKind.SE;
            // lastResult_ must have been set before this guard is evaluated.
            return !lastResult_.isSuccess();
        }
    };

    private IGuard isDeviceInformationGuard = new IGuard() {
        @Override
        public final boolean callback(Object event, Object... args) {
            String logTag = logTag_;
            DebugLog.eLogKind logKind = DebugLog.eLogKind.S;
            // This guard expects three args: characteristic, data and error.
            if (!StateMachine.checkEventArgs(new Class[]{BLECharacteristic.class, byte[].class, ErrorInfo.class}, args)) {
                return false;
            }
            BLECharacteristic characteristic = (BLECharacteristic) args[0];
            String endTag = logTag_;
            DebugLog.eLogKind endKind = DebugLog.eLogKind.E;
            return characteristic != null && characteristic.getBleService().getUuid()
                    .equalsIgnoreCase(BLEUuids.Service.DEVICE_INFORMATION.toString());
        }
    };

    private ITimeout systemCommTimeout = new ITimeout() {
        @Override
        public final int get() {
            // The parameter is in seconds. For example, the default 10 gives 10000 ms. Zero or
            // negative values become -1.
            int timeout = parameters_.getInt("bleSystemCommunicationTimeOut") * 1000;
            return timeout <= 0 ? -1 : timeout;
        }
    };

    private ITimeout communicationPreparationTimeout = new ITimeout() {
        @Override
        public final int get() {
            int timeout = parameters_.getInt("bleCommunicationPreparationTimeOut") * 1000;
            return timeout <= 0 ? -1 : timeout;
        }
    };

    private ITimeout wlCommandReceivingTimeout = new ITimeout() {
        @Override
        public final int get() {
            int timeout = parameters_.getInt("ohqWlCommandReceivingTimeout") * 1000;
            return timeout <= 0 ? -1 : timeout;
        }
    };

    private ITimeout wlCommandSendingTimeout = new ITimeout() {
        @Override
        public final int get() {
            // Unlike the parameter-based timeouts, there is no mapping to -1 here: a sending
            // timeout of 0 seconds yields 0.
            return currentWlCommand_.getWlCommandSendingTimeout() * 1000;
        }
    };

    private ITimeout sysCommandSendingTimeout = new ITimeout() {
        @Override
        public final int get() {
            return currentSysCommand_.getSysCommandSendingTimeout() * 1000;
        }
    };

    private ITimeout oneSecondTimeout = new ITimeout() {
        @Override
        public final int get() {
            return 1000;
        }
    };

    private IIssueEventResult issueEventCallback = new IIssueEventResult() {
        @Override
        public final void callback(Object event, EIssueEventResult result) {
            EIssueEventResult successResult = EIssueEventResult.SUCCESS;
            DebugObject debugObject = debugObject_;
            String tag = TAG;
            DebugLog.eLogKind logKind = DebugLog.eLogKind.M;
            StateMachine stateMachine = stateMachine_;
        }
    };

    private DebugObject debugObject_;
    private String      logTag_;

    /**
     * Synchronized so that two callers with the same address cannot both miss the cache and create
     * two instances. Returns null for a null device.
     */
    protected static synchronized OHQBleDevice getInstance(BLEDevice bleDevice, Context context)
    {
        DebugLog.eLogKind logKind = DebugLog.eLogKind.S;
        OHQBleDevice instance;

        if (bleDevice == null)
        {
            logKind = DebugLog.eLogKind.M;
            instance = null;
        }
        else
        {
            // On a cache hit the context passed in is not used; the cached instance keeps the
            // context it was built with.
            instance = deviceCache_.get(bleDevice.getAddress());

            if (instance != null)
            {
                logKind = DebugLog.eLogKind.M;
                bleDevice.getAddress();
            }
            else
            {
                OhqLog.info(TAG, DebugLog.eLogKind.M, "new OHEBleDevice(", bleDevice.getAddress(), ")");
                instance = new OHQBleDevice(bleDevice, context);
                // The cache is keyed by device address, so a later call for the same address
                // returns this instance while the cache still holds it.
                deviceCache_.put(bleDevice.getAddress(), instance);
            }
        }

        logKind = DebugLog.eLogKind.E;
        return instance;
    }

    private OHQBleDevice(BLEDevice bleDevice, Context context)
    {
        DebugLog.eLogKind logKind = DebugLog.eLogKind.S;

        debugObject_ = new DebugObject();

        // The address in the tag keeps log lines from several devices apart.
        logTag_ = TAG + "(" + bleDevice.getAddress() + ")";

        currentError_ = OHQErrorCode.makeError(0);

        parameters_ = ObjectCopy.deepCopy(defaultParameters);

        stateMachine_ = null;
        state_ = 2;

        this.mBleDevice = bleDevice;
        this.context = context;
        this.mBleDevice.setOnGattCommunicationCallback(this.bleGattCallback);
        this.mBleDevice.setOnDeviceStateChangeCallback(this.bleDeviceStateCallback);
        this.bleManager_ = BLEManager.getInstance(context);
        this.intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        this.intentFilter.addAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        this.localFilter.addAction("ACTION_NOTIFICATION_POSTED");

        logKind = DebugLog.eLogKind.E;
    }

    /**
     * Number of response packets expected, derived from the length byte of the first packet.
     */
    private int getExpectedPacketCount()
    {
        DebugLog.eLogKind logKind = DebugLog.eLogKind.S;
        byte[] firstPacket = receivedPacketMap_.get(blockComInUuids_[0]);
        // For example, a first byte of 50 with 20-byte packets gives (49 / 20) + 1 = 3 packets. A
        // length byte of 0 gives -1 / 20 = 0 (integer division truncates toward zero), so the
        // count is 1. The result is capped at the number of block-in characteristics, and a
        // missing or empty first packet also counts as 1.
        int count = firstPacket != null && firstPacket.length != 0
                ? Math.min((DataConvert.byteToUint8(firstPacket[0]) - 1) / firstPacket.length + 1, blockComInUuids_.length) : 1;
        logKind = DebugLog.eLogKind.E;
        return count;
    }

    private Boolean issueEventSync_(Object eventName, Object... args)
    {
        DebugLog.eLogKind logKind = DebugLog.eLogKind.S;
        Boolean success = false;

        // Only SUCCESS counts as true; any other result from the state machine gives false.
        success = (getStateMachine_().issueEventSync(eventName,
                                                     args) == EIssueEventResult.SUCCESS);

        logKind = DebugLog.eLogKind.E;

        return success;
    }

    private void issueEventAsync_(Object eventName, Object... args)
    {
        DebugLog.eLogKind logKind = DebugLog.eLogKind.S;
        String.valueOf(eventName);
        // The outcome is reported to issueEventCallback, not returned to the caller.
        getStateMachine_().issueEventAsync(eventName, this.issueEventCallback, args);
        logKind = DebugLog.eLogKind.E;
    }
}
