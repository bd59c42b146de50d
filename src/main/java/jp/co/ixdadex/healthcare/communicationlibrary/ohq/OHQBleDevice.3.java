package jp.co.ixdadex.healthcare.communicationlibrary.ohq;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLECharacteristic;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLEDescriptor;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLEDevice;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.constant.BLEErrorCode;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.constant.BLEUuids;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.constant.OHQErrorCode;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces.OHQOnGattCommunicationCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces.OHQOnStreamingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IAction;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IDoAction;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.StateMachine;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ObjectCopy;

/**
 * Serves both OHQStpDevice and OHQWlpDevice. State-machine actions drive two command queues:
 * system commands, and WL commands that are staged as per-characteristic blocks.
 */
public class OHQBleDevice implements OHQStpDevice, OHQWlpDevice {
    private static final Bundle defaultParameters;

    private Handler handler;

    private IntentFilter intentFilter = new IntentFilter();

    private BLEDevice mBleDevice = null;

    private OHQOnGattCommunicationCallback gattCallback = null;

    private Object gattCallbackLock = new Object();

    private OHQOnStreamingCallback streamingCallback = null;

    private Object streamingLock = new Object();

    private SessionState commandState = null;

    private Bundle parameters = ObjectCopy.deepCopy(defaultParameters);

    private StateMachine stateMachine = null;

    private byte[] commandPayload = null;

    private int state = 2;

    private ArrayList<OHQSysCommand> sysCommandQueue = new ArrayList<OHQSysCommand>();

    private OHQSysCommand currentSysCommand = null;

    private int retryCount = 0;

    private ArrayList<OHQWlCommand> wlCommandQueue = new ArrayList<OHQWlCommand>();

    private OHQWlCommand currentWlCommand = null;

    private int wlCommunicationState = 0;

    private Map<UUID, byte[]> characteristicValues = new HashMap<UUID, byte[]>();

    private Map<UUID, byte[]> descriptorValues = new HashMap<UUID, byte[]>();

    /**
     * Largest block size in bytes; the last block of a packet may be shorter.
     */
    private int blockLength = 16;

    private UUID [] serviceUuids = null;

    private String logTag;

    private IDoAction sysCommandRetryAction = new IDoAction() {
        @Override
        public void callback(IDoAction.Status status, Object event, Object... args) {
            int retryMax = 0;
            // parameters is always read under its own monitor.
            synchronized (parameters) {
                retryMax = parameters.getInt("bleSystemCommunicationRetryCount");
            }

            // retryCount counts every write attempt, including the first, so retryMax is the total
            // number of attempts. If the key is absent, Bundle.getInt returns 0, which cancels the
            // connection on the first call without any write.
            if (retryCount < retryMax) {
                // Frame layout: byte 0 is fixed at 1 and the payload starts at index 1. A 17-byte
                // frame holds up to 16 payload bytes; a shorter payload leaves the trailing bytes
                // zero.
                byte[] data = new byte[17];
                data[0] = 1;

                System.arraycopy(
                        commandPayload, 0, data, 1, commandPayload.length);

                // The delay runs only before the first attempt. It is read from defaultParameters,
                // not the per-instance parameters, and is 50 when the key is absent.
                if (retryCount == 0) {
                    status.waitStop(
                            defaultParameters
                            .getInt("ohqUserAuthenticationDelayTime", 50));
                    // If the wait ends because of a stop, nothing is written and retryCount stays
                    // unchanged.
                    if (status.isStop()) {
                        return;
                    }
                }

                ErrorInfo error = mBleDevice.writeCharacteristic(
                        BLEUuids.Service.IXDADEX_WELLNESS_LINK,
                        BLEUuids.Characteristic.IXDADEX_SYSTEM_COM, data,
                        1);
                // The count rises even when the write fails. In that case the connection is
                // cancelled with the write's own error instead of waiting for another retry.
                retryCount++;
                if (!error.isSuccess()) {
                    mBleDevice.connectCancel(error);
                }
            } else {
                mBleDevice.connectCancel(BLEErrorCode.makeError(20));
            }
        }
    };

    private IAction authenticateFailedAction = new IAction() {
        @Override
        public void callback(Object event, Object... args) {
            // Arguments of the wrong shape cancel with the same OHQ error as a null value or a
            // null error below.
            if (!StateMachine.checkEventArgs(new Class[] {
                            BLECharacteristic.class, byte[].class, ErrorInfo.class
                    }, args)) {
                mBleDevice.connectCancel(OHQErrorCode.makeError(11));
                return;
            }

            byte[] data = (byte[]) args[1];
            ErrorInfo error = (ErrorInfo) args[2];

            BLEDevice bleDevice = null;
            if (error == null || data == null) {
                bleDevice = mBleDevice;
                error = OHQErrorCode.makeError(11);
            } else if (!error.isSuccess()) {
                bleDevice = mBleDevice;
            } else {
                // Byte 1 of the response selects the cancel error: 1, 3 and 4 each map to their
                // own BLE error, and any other value maps to a common one with the full response
                // logged in hex.
                switch (data[1]) {
                    case 1:
                        OhqLog.errorWithTag(logTag, "cancelByAuthenticateFailed", DebugLog.eLogKind.M,
                                "Failure By Registration");
                        error = BLEErrorCode.makeError(8);
                        bleDevice = mBleDevice;
                        break;
                    case 3:
                        OhqLog.errorWithTag(logTag, "cancelByAuthenticateFailed", DebugLog.eLogKind.M,
                                "Failure By HardWare");
                        error = BLEErrorCode.makeError(10);
                        bleDevice = mBleDevice;
                        break;
                    case 4:
                        OhqLog.errorWithTag(logTag, "cancelByAuthenticateFailed", DebugLog.eLogKind.M,
                                "Failure By Encryption Unfinished");
                        error = BLEErrorCode.makeError(13);
                        bleDevice = mBleDevice;
                        break;
                    default:
                        OhqLog.errorWithTag(logTag, "cancelByAuthenticateFailed", DebugLog.eLogKind.M,
                                "Failure By Other : " + DataConvert.byteToHexString(data));
                        error = BLEErrorCode.makeError(15);
                        bleDevice = mBleDevice;
                        break;
                }
            }

            bleDevice.connectCancel(error);
        }
    };


    private IAction cancelByErrorAction = new IAction() {
        @Override
        public void callback(Object event, Object... args) {
            mBleDevice.connectCancel(BLEErrorCode.makeError(19));
        }
    };


    /**
     * commandState must be non-null whenever this action fires.
     */
    private IAction incrementCounterAction = new IAction() {
        @Override
        public void callback(Object event, Object... args) {
            commandState.timings.eventCount++;
        }
    };


    /**
     * The GATT request actions all follow one pattern. The request is issued directly, and only a
     * failure to start it is reported at once, with a null value where the callback takes one. A
     * started request is reported later by the matching result action.
     */
    private IAction readDescriptorAction = new IAction() {
        @Override
        public void callback(Object event, Object... args) {
            if (!StateMachine.checkEventArgs(new Class[] {
                            BLEDescriptor.class
                    }, args)) {
                return;
            }

            final BLEDescriptor descriptor = (BLEDescriptor) args[0];
            final ErrorInfo error =
                    mBleDevice.readDescriptor(descriptor);
            if (!error.isSuccess()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // gattCallback is checked under gattCallbackLock when the posted task
                        // runs, not when it is posted. A callback set to null in between receives
                        // nothing.
                        synchronized (gattCallbackLock) {
                            if (gattCallback == null) {
                                return;
                            }
                            gattCallback.onDescriptorChanged(
                                    descriptor, null, error);
                        }
                    }
                });
            }
        }
    };

    /**
     * Delivers every descriptor read or notification result, success or failure, on the handler
     * thread.
     */
    private IAction descriptorChangedAction = new IAction() {
        @Override
        public void callback(Object event, Object... args) {
            if (!StateMachine.checkEventArgs(new Class[] {
                            BLEDescriptor.class, byte[].class, ErrorInfo.class
                    }, args)) {
                return;
            }

            final BLEDescriptor descriptor = (BLEDescriptor) args[0];
            final byte[] value = (byte[]) args[1];
            final ErrorInfo error = (ErrorInfo) args[2];

            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (gattCallbackLock) {
                        if (gattCallback == null) {
                            return;
                        }
                        gattCallback.onDescriptorChanged(
                                descriptor, value, error);
                    }
                }
            });
        }
        };

    /**
     * Arguments of the wrong shape are dropped without any callback.
     */
    private IAction writeDescriptorAction = new IAction() {

        @Override
        public void callback(Object event, Object... args) {
            if (!StateMachine.checkEventArgs(new Class[] {
                            BLEDescriptor.class, byte[].class
                    }, args)) {
                return;
            }

            final BLEDescriptor descriptor = (BLEDescriptor) args[0];
            final byte[] value = (byte[]) args[1];
            final ErrorInfo error =
                    mBleDevice.writeDescriptor(descriptor, value);
            if (!error.isSuccess()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (gattCallbackLock) {
                                    if (gattCallback == null) {
                                        return;
                                    }
                                    gattCallback.onDescriptorWrite(
                                            descriptor, error);
                                }
                            }
                        });
            }
        }
    };

    /**
     * Reports the outcome of a descriptor write that was started successfully.
     */
    private IAction descriptorWriteResultAction = new IAction() {
        @Override
        public void callback(Object event, Object... args) {
            if (!StateMachine.checkEventArgs(new Class[] {
                            BLEDescriptor.class, ErrorInfo.class
                    }, args)) {
                return;
            }

            final BLEDescriptor descriptor = (BLEDescriptor) args[0];
            final ErrorInfo error = (ErrorInfo) args[1];

            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (gattCallbackLock) {
                        if (gattCallback == null) {
                            return;
                        }
                        gattCallback.onDescriptorWrite(descriptor, error);
                    }
                }
            });
        }
    };

    private IAction readCharacteristicAction = new IAction() {
        @Override
        public void callback(Object event, Object... args) {
            if (!StateMachine.checkEventArgs(new Class[] {
                            BLECharacteristic.class
                    }, args)) {
                return;
            }

            final BLECharacteristic characteristic =
                    (BLECharacteristic) args[0];
            final ErrorInfo error =
                    mBleDevice.readCharacteristic(characteristic);
            if (!error.isSuccess()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (gattCallbackLock) {
                            if (gattCallback == null) {
                                return;
                            }
                            gattCallback.onCharacteristicChanged(
                                    characteristic, null, error);
                        }
                    }
                });
            }
        }
    };

    /**
     * Delivers characteristic values on the handler thread. This is the only path for a successful
     * read.
     */
    private IAction characteristicChangedAction = new IAction() {
        @Override
        public void callback(Object event, Object... args) {
            if (!StateMachine.checkEventArgs(new Class[] {
                            BLECharacteristic.class, byte[].class, ErrorInfo.class
                    }, args)) {
                return;
            }

            final BLECharacteristic characteristic =
                    (BLECharacteristic) args[0];
            final byte[] value = (byte[]) args[1];
            final ErrorInfo error = (ErrorInfo) args[2];
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (gattCallbackLock) {
                        if (gattCallback == null) {
                            return;
                        }
                        gattCallback.onCharacteristicChanged(
                                characteristic, value, error);
                    }
                }
            });
        }
    };

    /**
     * args[2] is the write type and is passed through unchanged to the BLE layer.
     */
    private IAction writeCharacteristicAction = new IAction() {
        @Override
        public void callback(Object event, Object... args) {
            if (!StateMachine.checkEventArgs(new Class[] {
                            BLECharacteristic.class, byte[].class, Integer.class
                    }, args)) {
                return;
            }

            final BLECharacteristic characteristic =
                    (BLECharacteristic) args[0];
            final byte[] value = (byte[]) args[1];
            final int writeType = (Integer) args[2];
            final ErrorInfo error =
                    mBleDevice.writeCharacteristic(
                            characteristic, value, writeType);
            if (!error.isSuccess()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (gattCallbackLock) {
                            if (gattCallback == null) {
                                return;
                            }
                            gattCallback.onCharacteristicWrite(
                                    characteristic, error);
                        }
                    }
                });
            }
        }
    };

    /**
     * Reports the outcome of a characteristic write that was started successfully.
     */
    private IAction characteristicWriteResultAction = new IAction() {
        @Override
        public void callback(Object event, Object... args) {
            if (!StateMachine.checkEventArgs(new Class[] {
                            BLECharacteristic.class, ErrorInfo.class
                    }, args)) {
                return;
            }

            final BLECharacteristic characteristic =
                    (BLECharacteristic) args[0];
            final ErrorInfo error = (ErrorInfo) args[1];

            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (gattCallbackLock) {
                        if (gattCallback == null) {
                            return;
                        }
                        gattCallback.onCharacteristicWrite(
                                characteristic, error);
                    }
                }
            });
        }
    };

    /**
     * args[1] selects whether notification is enabled or disabled.
     */
    private IAction setNotificationAction = new IAction() {
        @Override
        public void callback(Object event, Object... args) {
            if (!StateMachine.checkEventArgs(new Class[] {
                            BLECharacteristic.class, Boolean.class
                    }, args)) {
                return;
            }

            final BLECharacteristic characteristic =
                    (BLECharacteristic) args[0];
            final ErrorInfo error =
                    mBleDevice.setNotificationValue(characteristic, (Boolean)args[1]);
            if (!error.isSuccess()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (gattCallbackLock) {
                            if (gattCallback == null) {
                                return;
                            }
                            gattCallback.onNotificationSet(
                                    characteristic, error);
                        }
                    }
                });
            }
        }
    };


    /**
     * Reports the outcome of a notification change that was started successfully.
     */
    private IAction notificationSetResultAction = new IAction() {
        @Override
        public void callback(Object event, Object... args) {
            if (!StateMachine.checkEventArgs(new Class[] {
                            BLECharacteristic.class, ErrorInfo.class
                    }, args)) {
                return;
            }

            final BLECharacteristic characteristic =
                    (BLECharacteristic) args[0];
            final ErrorInfo error = (ErrorInfo) args[1];

            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (gattCallbackLock) {
                        if (gattCallback == null) {
                            return;
                        }
                        gattCallback.onNotificationSet(
                                characteristic, error);
                    }
                }
            });
        }
    };

    /**
     * Only the value and the error are forwarded; the characteristic argument is checked for shape
     * but not passed on. Streaming has its own callback and lock, separate from gattCallback.
     */
    private IAction streamingAction = new IAction() {
        @Override
        public void callback(Object event, Object... args) {
            if (!StateMachine.checkEventArgs(new Class[] {
                            BLECharacteristic.class, byte[].class, ErrorInfo.class
                    }, args)) {
                return;
            }

            final byte[] value = (byte[]) args[1];
            final ErrorInfo error = (ErrorInfo) args[2];

            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (streamingLock) {
                        if (streamingCallback == null) {
                            return;
                        }
                        streamingCallback.onStreaming(value, error);
                    }
                }
            });
        }
    };

    /**
     * Returns the WL state to 0.
     */
    private IAction markIdleAction = new IAction() {
        @Override
        public void callback(Object event, Object... args) {
            setWlState(0);
        }
    };

    /**
     * Drops the current WL command and clears all staged characteristic and descriptor values, so
     * the next command starts from empty maps.
     */
    private IAction resetWlStateAction = new IAction() {
        @Override
        public void callback(Object event, Object... args) {
            currentWlCommand = null;
            resetBlockState();

            characteristicValues.clear();
            descriptorValues.clear();
        }
    };

    /**
     * Clearing currentSysCommand before nextSysCommand lets the next queued system command start.
     */
    private IAction resetSysStateAction = new IAction() {
        @Override
        public void callback(Object event, Object... args) {
            currentSysCommand = null;
            nextSysCommand();
        }
    };

    /**
     * Appends to the tail, so commands run in arrival order. An argument of the wrong type is
     * dropped silently.
     */
    private IAction enqueueWlCommandAction = new IAction() {
        @Override
        public void callback(Object event, Object... args) {
            if (!StateMachine.checkEventArgs(new Class[] {
                            OHQWlCommand.class
                    }, args)) {
                return;
            }

            wlCommandQueue.add((OHQWlCommand) args[0]);
        }
    };

    /**
     * Empties both queues only; the command currently in progress, if any, is left as it is.
     */
    private IAction clearQueuesAction = new IAction() {
        @Override
        public void callback(Object event, Object... args) {
            wlCommandQueue.clear();
            sysCommandQueue.clear();
        }
    };

    /**
     * Appends to the tail of the system queue. An argument of the wrong type is dropped silently.
     */
    private IAction enqueueSysCommandAction = new IAction() {
        @Override
        public void callback(Object event, Object... args) {
            if (!StateMachine.checkEventArgs(new Class[] {
                            OHQSysCommand.class
                    }, args)) {
                return;
            }

            sysCommandQueue.add((OHQSysCommand) args[0]);
        }
    };

    /**
     * Takes the head of the WL queue, sets the WL state to 1, then splits its request packet into
     * per-characteristic blocks.
     */
    private IAction dequeueWlCommandAction = new IAction() {
        @Override
        public void callback(Object event, Object... args) {
            currentWlCommand = wlCommandQueue.remove(0);
            // A null queue entry returns before the state changes or any block is staged.
            if (currentWlCommand == null) {
                return;
            }

            setWlState(1);

            byte[] sendData = currentWlCommand.getReqCommandPacketData();

            // The first byte holds the packet length; the packet is split into
            // blocks of blockLength bytes, one per characteristic UUID.
            int sendLength = sendData[0] & 0xff;
            int offset = 0;
            int blockNumber = 0;

            while (sendLength != 0) {
                int blockSize;

                if (sendLength < blockLength) {
                    blockSize = sendLength;
                } else {
                    blockSize = blockLength;
                }

                byte[] value = new byte[blockSize];
                System.arraycopy(sendData, offset, value, 0, blockSize);

                sendLength -= blockSize;
                offset += blockSize;
                // Block n is keyed by serviceUuids[n], so the number of blocks is bounded by the
                // length of serviceUuids.
                characteristicValues.put(
                        serviceUuids[blockNumber], value);
                blockNumber++;
            }

            commandState.timings.sentCommandCount++;
        }
    };

}
