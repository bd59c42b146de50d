package jp.co.ixdadex.healthcare.communicationlibrary.ohq;

import android.bluetooth.BluetoothGattDescriptor;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLECharacteristic;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLEDescriptor;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLEDevice;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.constant.BLEUuids;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.constant.OHQErrorCode;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces.OHQOnReceiveSysCommandCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces.OHQOnReceiveWlCommandCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IAction;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IDoAction;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.StateMachine;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;

/**
 * Runs wireless and system command exchanges over the BLE link through a state machine whose
 * actions are the fields below. Every failure path clears both command queues. Results reach the
 * registered callback through the handler.
 */
public class OHQBleDevice implements OHQStpDevice, OHQWlpDevice {
    private static final Bundle     BUNDLE;
    private Handler                 handler;
    private IntentFilter            intentFilter = new IntentFilter();

    // for BLE
    private BLEDevice               mBleDevice = null;

    // Wireless Command
    private OHQOnReceiveWlCommandCallback   wlCommandCallback = null;
    /**
     * Held while checking and calling wlCommandCallback.
     */
    private Object receiveWlCommandLock = new Object();

    // System Command
    private OHQOnReceiveSysCommandCallback  sysCommandCallback = null;
    /**
     * Held while checking and calling sysCommandCallback.
     */
    private Object receiveSysCommandLock = new Object();

    // Common
    private SessionState    commandState = null;
    private StateMachine    stateMachine = null;
    private int             state = 2;

    // System Command
    private ArrayList<OHQSysCommand>    sysCommandQueue = new ArrayList<>();
    private OHQSysCommand               currentSysCommand = null;
    private int                         retryCount = 0;

    // Wireless Command
    private ArrayList<OHQWlCommand> wlCommandQueue = new ArrayList<>();
    private OHQWlCommand            currentWlCommand = null;
    private int                     communicationState2 = 0;

    /**
     * Blocks to be written, keyed by characteristic UUID.
     */
    private Map<UUID, byte[]>   characteristicValues = new HashMap<>();
    /**
     * Values read back from the block characteristics, keyed by characteristic UUID.
     */
    private Map<UUID, byte[]>   descriptorValues = new HashMap<>();
    /**
     * 16 is also the floor applied by updateBlockSizeAction.
     */
    private int                 blockLength = 16;
    private int                 receivedCount = 0;

    private UUID[]      serviceUuids = null;
    private UUID[]      blockComInUuids = null;

    private String      logTag;

    // functions for actions
    private IAction stepCompleteAction = new IAction() {
        @Override
        public void callback(Object sender, Object... param) {
            // Prepares the next step before counting this one as done.
            prepareCommunication();
            communicationState2++;
        }
    };

    private IAction writeNextBlockAction = new IAction() {
        @Override
        public void callback(Object sender, Object... param) {
            // Ends the write sequence in state 2 once the index reaches the block count, or when a
            // block to write is missing.
            if (receivedCount >= blockComInUuids.length) {
                setState(2);
                return;
            }

            byte[] block = characteristicValues.get(serviceUuids[receivedCount]);
            if (block == null) {
                setState(2);
                return;
            }

            // The final block is written with a different last argument than every block before
            // it.
            if (receivedCount == (characteristicValues.size() - 1)) {
                mBleDevice.writeCharacteristic(BLEUuids.Service.IXDADEX_WELLNESS_LINK, serviceUuids[receivedCount], block, 1);
            }
            else {
                mBleDevice.writeCharacteristic(BLEUuids.Service.IXDADEX_WELLNESS_LINK, serviceUuids[receivedCount], block, 2);
            }
            // Advancing after each write makes the next firing send the following block.
            receivedCount++;
        }
    };

    private IAction readFirstBlockAction = new IAction() {
        @Override
        public void callback(Object sender, Object... param) {
            // Reads the first block only when it has no stored value, so a repeated firing does
            // not read it again.
            if (descriptorValues.get(blockComInUuids[0]) == null) {
                mBleDevice.readCharacteristic(BLEUuids.Service.IXDADEX_WELLNESS_LINK, blockComInUuids[0]);
            }
        }
    };

    private IAction rereadMissingBlockAction = new IAction() {
        @Override
        public void callback(Object sender, Object... param) {
            commandState.timings.rereadCount++;

            // check read miss
            for(int i = 0 ; i < blockComInUuids.length ; i++) {
                if(descriptorValues.get(blockComInUuids[i]) == null) {
                    OhqLog.warnWithTag(logTag, "readMissComIn", DebugLog.eLogKind.M, "re-read miss blockComIn[", i, "]");
                    mBleDevice.readCharacteristic(BLEUuids.Service.IXDADEX_WELLNESS_LINK, blockComInUuids[i]);
                    break;
                }
            }
        }
    };

    private IAction storeReadBlockAction = new IAction() {
        @Override
        public void callback(Object sender, Object... param) {
            if (!StateMachine.checkEventArgs(new Class<?>[]{BLECharacteristic.class, byte[].class, ErrorInfo.class}, param)) {
                return;
            }
            BLECharacteristic characteristic = (BLECharacteristic)param[0];
            byte[] value = (byte[])param[1];

            // The state is set to 3 even when the read failed. A failed read stores nothing, so
            // rereadMissingBlockAction will pick that block up.
            setState(3);

            if (null == characteristic || null == value) {
                OhqLog.warnWithTag(logTag, "storeBlock", DebugLog.eLogKind.M, "read miss");
            }
            else {
                // Keyed by the characteristic's UUID, which matches the blockComInUuids lookups
                // elsewhere.
                descriptorValues.put(characteristic.getBluetoothGattCharacteristic().getUuid(), value);
            }
        }
    };

    private IAction updateBlockSizeAction = new IAction() {
        @Override
        public void callback(Object sender, Object... param) {
            // Block length becomes the first block's length, but never less than 16. A 20-byte
            // block gives 20, a 12-byte block gives 16, and no block gives 16.
            byte[] value1 = descriptorValues.get(blockComInUuids[0]);
            int maxLength = 16;
            if (value1 != null) {
                maxLength = Math.max(value1.length, maxLength);
            }

            int buf = blockLength;
            blockLength = maxLength;
        }
    };

    private IAction wlResponseAction = new IAction() {
        @Override
        public void callback(Object sender, Object... param) {
            commandState.timings.responseCount++;

            // process block.
            ErrorInfo errorInfo = OHQErrorCode.makeError(0);
            byte[] data = descriptorValues.get(blockComInUuids[0]);
            // A missing or empty first block gives error 4 and skips assembly, so data[0] is never
            // read from an empty array.
            if (data == null || data.length == 0) {
                errorInfo = OHQErrorCode.makeError(4);
                OhqLog.errorWithTag(logTag, "callbackWLResponse", DebugLog.eLogKind.M, "Data Error");
                data = null;
            }

            byte[] buffer = null;
            if (data != null) {
                // The first byte of the first block is the total frame length, read unsigned, so
                // it is 0..255.
                int packetLen = DataConvert.byteToUint8(data[0]);
                int offset = 0;
                int lengthToWrite = packetLen;

                buffer = new byte[getMaxCommandSize()];

                // Stops at the first block that has no stored value. Later blocks are never read
                // out of order, and a short frame is caught by the length check.
                for (int i = 0; i < blockComInUuids.length; i++) {
                    data = descriptorValues.get(blockComInUuids[i]);
                    if (null == data) {
                        break;
                    }

                    try {
                        // Copies no more than the bytes still owed to the frame, so the tail of
                        // the last block is dropped. For example, with packetLen 20 and 16-byte
                        // blocks, the first copy takes 16 (4 left) and the second takes 4. A block
                        // that would run past the buffer end throws here, and that is reported as
                        // error 4.
                        System.arraycopy(data, 0, buffer, offset, (lengthToWrite >= data.length) ? data.length : lengthToWrite);
                    }
                    catch (Exception e) {
                        OhqLog.errorWithTag(logTag, "callbackWLResponse", DebugLog.eLogKind.M, "command size error ", e.getMessage());
                        errorInfo = OHQErrorCode.makeError(4);
                        buffer = null;
                        break;
                    }
                    // Offset grows by the whole block length, not by the bytes copied. In the
                    // example above it ends at 32, which is why the cut below takes min(packetLen,
                    // offset).
                    offset += data.length;
                    lengthToWrite -= data.length;
                }

                if (buffer != null) {
                    // cut the frame down to the length given in its first byte
                    buffer = Arrays.copyOfRange(buffer, 0, Math.min(packetLen, offset));
                    // With both blocks read, min(20, 32) gives 20 and the check passes. If only
                    // the first 16-byte block was read, min(20, 16) gives 16, which does not match
                    // packetLen and yields error 4.
                    if (buffer.length != packetLen) {
                        OhqLog.errorWithTag(logTag, "callbackWLResponse", DebugLog.eLogKind.M, "frame length check error");
                        errorInfo = OHQErrorCode.makeError(4);
                        buffer = null;
                    }
                }
            }

            if (buffer != null) {
                // check sum
                if (!OHQWlCommand.a(buffer)) {
                    OhqLog.warnWithTag(logTag, "callbackWLResponse", DebugLog.eLogKind.M, "wlCommand bcc check error");
                    errorInfo = OHQErrorCode.makeError(2);
                } else {
                    DataConvert.byteToHexString(buffer);
                    boolean result = currentWlCommand.setResCommandPacketData(buffer);
                    if (!result) {
                        errorInfo = OHQErrorCode.makeError(26);
                    }
                }
            }

            // Any failure discards every queued command of both kinds, not just the current one.
            if (!errorInfo.isSuccess()) {
                wlCommandQueue.clear();
                sysCommandQueue.clear();
            }

            // Captured in finals because the runnable runs later on the handler's thread. The
            // callback then reports the command and result as they were when this action ran.
            final OHQWlCommand wlCommand = currentWlCommand;
            final ErrorInfo resultInfo = errorInfo;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checks and calls the callback while holding receiveWlCommandLock, so both
                    // happen under one lock.
                    synchronized (receiveWlCommandLock) {
                        if (wlCommandCallback != null) {
                            wlCommandCallback.onReceiveResponseCommand(wlCommand, resultInfo);
                        }
                    }
                }
            });
        }
    };      // end wlResponseAction

    private IAction wlTimeoutAction = new IAction() {
        @Override
        public void callback(Object sender, Object... param) {
            OhqLog.infoWithTag(logTag, "callbackWLTimeout", DebugLog.eLogKind.M, "WL command send timeout.");

            // A timeout fails the current WL command with error 9 and drops everything still
            // queued.
            wlCommandQueue.clear();
            sysCommandQueue.clear();

            final OHQWlCommand wlCommand = currentWlCommand;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (receiveWlCommandLock) {
                        if (wlCommandCallback != null) {
                            wlCommandCallback.onReceiveResponseCommand(wlCommand,
                                    OHQErrorCode.makeError(9));
                        }
                    }
                }
            });
        }
    };          // end wlTimeoutAction

    private IAction wlFailAction = new IAction() {
        @Override
        public void callback(Object sender, Object... param) {
            OhqLog.infoWithTag(logTag, "callbackWLFail", DebugLog.eLogKind.M, "WL command send fail.");

            if (!StateMachine.checkEventArgs(new Class<?>[]{BLECharacteristic.class, ErrorInfo.class}, param)) {
                return;
            }

            wlCommandQueue.clear();
            sysCommandQueue.clear();

            // The args check above guarantees param[1] is an ErrorInfo, which is handed to the
            // callback unchanged.
            final ErrorInfo error = (ErrorInfo)param[1];
            final OHQWlCommand wlCommand = currentWlCommand;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (receiveWlCommandLock) {
                        if (wlCommandCallback != null) {
                            wlCommandCallback.onReceiveResponseCommand(wlCommand, error);
                        }
                    }
                }
            });
        }
    };              // end wlFailAction

    private IAction wlBlockSizeChangedAction = new IAction() {
        @Override
        public void callback(Object sender, Object... param) {
            OhqLog.infoWithTag(logTag, "callbackWLBlockSizeChanged", DebugLog.eLogKind.M, "WLBlockSize was changed default.");

            // A block size change fails the current WL command with error 27 and clears both
            // queues.
            wlCommandQueue.clear();
            sysCommandQueue.clear();

            final OHQWlCommand wlCommand = currentWlCommand;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (receiveWlCommandLock) {
                        if (wlCommandCallback != null) {
                            wlCommandCallback.onReceiveResponseCommand(wlCommand,
                                                                       OHQErrorCode.makeError(27));
                        }
                    }
                }
            });
        }
    };      // end wlBlockSizeChangedAction

//////////////////////////////////////////////////////////////////////////////////////
    // System Command Actions
/////////////////////////////////////////////////////////////////////////////////////
    private IAction nextSysCommandAction = new IAction() {
        @Override
        public void callback(Object sender, Object... param) {
            // Takes the head of the queue as the command now in progress.
            currentSysCommand = sysCommandQueue.remove(0);
            if (null == currentSysCommand) {
                return;
            }
        }
    };



    private IDoAction enableNotificationAction = new IDoAction() {
        @Override
        public void callback(IDoAction.Status status, Object sender, Object... param) {
            boolean waitStop = false;

            BLEDescriptor desc = mBleDevice.searchBLEDescriptor(BLEUuids.Service.IXDADEX_WELLNESS_LINK,
                    BLEUuids.Characteristic.IXDADEX_SYSTEM_COM,
                    BLEUuids.Descriptor.CLIENT_CHARACTERISTIC_CONFIGURATION);
            if (null == desc) {
                return;
            }

            byte[] value = desc.getValue();
            // Notifications are enabled only when the descriptor value is unset or disabled.
            // Otherwise the action returns at once without waiting.
            if ((value == null) || Arrays.equals(value, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
                mBleDevice.setNotificationValue(BLEUuids.Service.IXDADEX_WELLNESS_LINK, BLEUuids.Characteristic.IXDADEX_SYSTEM_COM, true);
                waitStop = true;
            }
            if (waitStop) {
                // Waits in one-second slices and re-checks isStop, so the action blocks until the
                // state machine signals stop.
                while (!status.isStop()) {
                    status.waitStop(1000L);
                }
            }
        }
    };          // end enableNotificationAction

    private IAction incrementRetryAction = new IAction() {
        @Override
        public void callback(Object sender, Object... param) {
            // Counts each retry. The count is never reset within this class.
            retryCount++;
        }
    };

    private IAction writeRequestAction = new IAction() {
        @Override
        public void callback(Object sender, Object... param) {
            byte[] data = currentSysCommand.getReqCommandPacketData();
            ErrorInfo error = mBleDevice.writeCharacteristic(BLEUuids.Service.IXDADEX_WELLNESS_LINK,
                                                             BLEUuids.Characteristic.IXDADEX_SYSTEM_COM,
                                                             data, 0);
            // A failed request write passes its error to connectCancel.
            if(!error.isSuccess()) {
                mBleDevice.connectCancel(error);
            }
        }
    };              // end writeRequestAction

    private IAction sysResponseAction = new IAction() {
        @Override
        public void callback(Object sender, Object... param) {
            if (!StateMachine.checkEventArgs(new Class<?>[]{BLECharacteristic.class, byte[].class, ErrorInfo.class}, param)) {
                return;
            }

            byte[] data = (byte[])param[1];
            final ErrorInfo error = (ErrorInfo)param[2];
            // The response is stored only on success. A failure clears both queues instead. The
            // callback receives the error in either case.
            if (error.isSuccess()) {
                DataConvert.byteToHexString(data);
                currentSysCommand.setResCommandPacketData(data);
            }
            else {
                wlCommandQueue.clear();
                sysCommandQueue.clear();
            }

            // Callback
            final OHQSysCommand sysCommand = currentSysCommand;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (receiveSysCommandLock) {
                        if (sysCommandCallback != null) {
                            sysCommandCallback.onReceiveResponseSysCommand(sysCommand, error);
                        }
                    }
                }
            });
        }
    };

    private IAction sysTimeoutAction = new IAction() {
        @Override
        public void callback(Object sender, Object... param) {
            OhqLog.infoWithTag(logTag, "callbackSysTimeout", DebugLog.eLogKind.M, "SYS command send timeout.");

            // A SYS timeout is reported with error 9, the same code the WL timeout uses.
            wlCommandQueue.clear();
            sysCommandQueue.clear();
            final OHQSysCommand sysCommand = currentSysCommand;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (receiveSysCommandLock) {
                        if (sysCommandCallback != null) {
                            sysCommandCallback.onReceiveResponseSysCommand(sysCommand,
                                    OHQErrorCode.makeError(9));
                        }
                    }
                }
            });
        }
    };              // end sysTimeoutAction

    private IAction sysFailAction = new IAction() {
        @Override
        public void callback(Object sender, Object... param) {
            OhqLog.infoWithTag(logTag, "callbackSysFail", DebugLog.eLogKind.M, "SYS command send fail.");

            // Events whose arguments do not match the expected types are ignored, leaving the
            // queues untouched.
            if (!StateMachine.checkEventArgs(new Class<?>[]{BLECharacteristic.class, ErrorInfo.class}, param)) {
                return;
            }

            wlCommandQueue.clear();
            sysCommandQueue.clear();
            final ErrorInfo error = ((ErrorInfo)param[1]);
            final OHQSysCommand sysCommand = currentSysCommand;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (receiveSysCommandLock) {
                        if (sysCommandCallback != null) {
                            sysCommandCallback.onReceiveResponseSysCommand(sysCommand, error);
                        }
                    }
                }
            });
        }
    };
}
