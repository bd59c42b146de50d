/*
 * Runs one process-wide manager for Bluetooth LE scanning, a GATT server and queued device
 * connections, all driven by a hierarchical state machine that is built on first use. Broadcast
 * receivers for the adapter state and device connection broadcasts, the scanner's found-device
 * listener and the public methods turn their input into named events: EVT_ for things observed and
 * CMD_ for requests. Most events are issued asynchronously; startScan alone waits for the result.
 * The machine's actions and guards then read and write the shared fields: the found-address list,
 * the wait queue, the connecting device, the connected list, the counters and the wake lock.
 * Tunables live in a static Bundle that every instance shares and that is read each time an action
 * or timeout needs a value.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanFilter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.os.SystemClock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import jp.co.ixdadex.healthcare.communicationlibrary.ble.constant.BLEErrorCode;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.interfaces.BLEOnBluetoothStateChangeCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.interfaces.BLEOnScanListener;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.ChoicePseudoState;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Define.EIssueEventResult;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IAction;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IDoAction;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IGuard;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IIssueEventResult;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.ITimeout;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Region;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.SinkState;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.State;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.StateMachine;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugObject;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ObjectCopy;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.PriorityQueue;

/**
 * BLE機器とのスキャン、及び接続を一元的に管理します。
 * @see jp.co.ixdadex.healthcare.communicationlibrary.ble.BLEDevice BLEDevice
 */
public class BLEManager {

    private static final String TAG = "BLEManager";

    /**
     * Singleton created by getInstance(Context). It stays null until that call, so getInstance()
     * can return null before then.
     */
    private static BLEManager instance = null;

//--------------------------------------------------------------------------------------------------
// 定数定義
//--------------------------------------------------------------------------------------------------
    /**
     * スキャンモード_低電力.
     * @see #SCAN_MODE_MIDDLE_POWER
     * @see #SCAN_MODE_HIGH_POWER
     */
    public static final int SCAN_MODE_LOW_POWER = 0;

    /**
     * スキャンモード_中電力.
     * @see #SCAN_MODE_LOW_POWER
     * @see #SCAN_MODE_HIGH_POWER
     */
    public static final int SCAN_MODE_MIDDLE_POWER = 1;

    /**
     * スキャンモード_高電力.
     * @see #SCAN_MODE_LOW_POWER
     * @see #SCAN_MODE_MIDDLE_POWER
     */
    public static final int SCAN_MODE_HIGH_POWER = 2;

    /**
     * Static tunables shared by all callers. setParameter hands this bundle's key set to
     * ObjectCopy.SelectCopy, so the keys put here in the static block are the ones an update
     * selects from.
     */
    protected static Bundle parameters;

    static {
        parameters = new Bundle();
        parameters.putInt("bleParallelConnectionLimit", 1);     // int   / 1個 / BLE接続の並列処理数
        parameters.putInt("bleConnectionLimit", 3);             // int   / 3個 / BLE接続の同時処理数
        // Milliseconds. scanReportInterval raises any value below 1000 to 1000.
        parameters.putInt("bleScanReportInterval", 60000);      // int   / 60秒 / BLEスキャン結果の報告間隔
        // Milliseconds between checks of isScanTimeoutGuard while a scan runs. scanPollingInterval
        // turns zero or a negative value into -1.
        parameters.putInt("bleScanRunPollingInterval", 5000);   // int   / 5秒 / BLEスキャン条件の再評価間隔
        // Milliseconds, compared with differences of SystemClock.elapsedRealtime(). With the
        // default, a scan may run a little over 10 s before it is paused.
        parameters.putInt("bleScanRunTimeout", 10000);          // int   / 10秒 / 稼働するスキャン時間
        // Used in place of bleScanRunTimeout only on API level N or later while the screen is off.
        parameters.putInt("bleScanRunTimeoutScreenOff", 1200000);   // int   / 20分(1200秒) / スクリーンオフ時に稼働するスキャン時間
        // Milliseconds spent in SCAN_BREAKING. scanBreakTimeout turns a negative value into 0.
        parameters.putInt("bleScanBreakTimeout", 2000);         // int   / 2秒 / スキャン休止時間
        parameters.putInt("bleServerBreakTimeout", 2000);       // int   / 2秒 / ATTサーバーの停止時間
        // Zero or less makes acquireWakeLockAction take the lock with no timeout. A positive value
        // is passed to acquire(long) as milliseconds.
        parameters.putInt("bleWakeLockForScanTimeout", 0);      // int   / タイムアウトしない / WakeLock強制解除時間
        // Copied into scanMode at each scan start. Changing this key while a scan runs makes
        // isScanTimeoutGuard true, so the scan is paused and later restarted with the new mode.
        parameters.putInt("bleScanMode", SCAN_MODE_HIGH_POWER); // int / SCAN_MODE_HIGH_POWER / スキャンモード
        parameters.putBoolean("bleOsMessageFromBluetooth", false);
        parameters.putBoolean("bleCTSServerEnabled", false);    // boolean / false / CTSサーバー機能の有効化
        parameters.putBoolean("bleCANSServerEnabled", false);   // boolean / false / CANSサーバー機能の有効化
        // When false, acquireWakeLockAction returns without taking the lock.
        parameters.putBoolean("bleWakeLockForScan", true);      // boolean / true / WakeLock機能の有効化
    }

//--------------------------------------------------------------------------------------------------
// プライベート変数
//--------------------------------------------------------------------------------------------------
    private BLEOnBluetoothStateChangeCallback stateChangeCallback = null;
    /**
     * Guards stateChangeCallback between the setter and the runnables posted by the Bluetooth
     * on/off actions.
     */
    private Object callbackLock = new Object();
    /**
     * Bound to the BLEManager HandlerThread started in the constructor. Bluetooth state callbacks
     * are posted here rather than called from inside the state machine actions.
     */
    private Handler handler;
    private BleGattServer gattServer = null;
    /**
     * Partial wake lock taken and released by the two action slots of SCAN_BREAKING.
     */
    private PowerManager.WakeLock wakeLock;
    private Context context = null;
    private BLEScanner scanner = null;
    /**
     * Snapshot of scanFilters, taken by prepareScanAction when WAIT_SCAN is left. A later call to
     * setScanFilters therefore affects only the next scan.
     */
    private List<ScanFilter> activeScanFilters = null;
    private List<ScanFilter> scanFilters = null;
    /**
     * Addresses whose EVT_FIND_DEVICE is still pending. An address is added by the scanner
     * callback and removed once findDeviceAction has dispatched it, so repeated advertisements
     * from the same device are dropped while its event waits. The whole list is cleared each time
     * WAIT_SCAN is left.
     */
    private List<String> foundAddresses = new ArrayList<>();
    /**
     * The mode the current scan was started with. isScanTimeoutGuard compares it with the live
     * parameter to detect a change.
     */
    private int scanMode = parameters.getInt("bleScanMode");    // To copy scan mode
    private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // A missing extra yields BluetoothAdapter.ERROR, which falls to the default branch and
            // is only logged.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

            BLELog.debugAt(TAG, "mBluetoothStateReceiver:onReceive", DebugLog.eLogKind.M, state);

            switch (state) {
                case BluetoothAdapter.STATE_ON:
                    issueEvent("EVT_BLUETOOTH_ON");     // STM Event
                    break;

                case BluetoothAdapter.STATE_OFF:
                // STATE_TURNING_OFF is treated as off, so the machine leaves BLUETOOTH_ON,
                // stopping the server and the scan, before the adapter has fully shut down.
                case BluetoothAdapter.STATE_TURNING_OFF:
                    issueEvent("EVT_BLUETOOTH_OFF");    // STM Event
                    break;

                // Ignored; BLUETOOTH_ON is entered only once STATE_ON arrives.
                case BluetoothAdapter.STATE_TURNING_ON:
                    break;

                default:
                    BLELog.warningAt(TAG, "mBluetoothStateReceiver:onReceive", DebugLog.eLogKind.M, "Bluetooth STATE_CHANGED: UNKNOWN");
                    break;
            }
        }
    };

    /**
     * Incremented on each EVT_DEVICE_CONNECTING and decremented on each EVT_DEVICE_DISCONNECTED,
     * floored at 0. Reaching 0 marks the server idle. Reset on every entry to BLUETOOTH_ON.
     */
    private int connectingCount = 0;
    /**
     * Guard value for leaving SERVER_RUNNING for SERVER_BREAKING. It is set false when the server
     * starts and on every connecting event, and true only when connectingCount drops back to 0.
     */
    private boolean serverIdle = false;
    /**
     * Points at SERVER_RUNNING. execNextConnectAction starts a connection only while this state is
     * current.
     */
    private State serverState = null;
    /**
     * SystemClock.elapsedRealtime() of the last successful scanner start. It is left unchanged
     * when the start throws.
     */
    private long scanStartTime = 0;

    /**
     * Count of EVT_DEVICE_CONNECTED events since BLUETOOTH_ON was last entered.
     * resetCountersAction sets it back to 0.
     */
    int connectedCount = 0;

    /**
     * Milliseconds derived from System.nanoTime(), so it is a monotonic reading, not wall-clock
     * time.
     */
    long createdTime = 0;

    /**
     * Registered through LocalBroadcastManager, so it receives only broadcasts sent inside this
     * process. It maps each device action to the matching EVT_ event.
     */
    private BroadcastReceiver deviceEventReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            switch (action) {
                case "ACTION_DEVICE_DISCONNECTED":  // Disconnected
                    issueEvent("EVT_DEVICE_DISCONNECTED");
                    break;

                case "ACTION_DEVICE_CONNECTING":    // Connecting
                    issueEvent("EVT_DEVICE_CONNECTING");
                    break;

                case "ACTION_DEVICE_CONNECTED":     // Connected
                    issueEvent("EVT_DEVICE_CONNECTED");
                    break;

                default:
                    break;
            }
        }
    };

    // 0: 未取得, 1: OFF, 2: ON
    private int bluetoothState = 0;

    /**
     * Entry point for scan results. It filters duplicates and null devices, then hands each new
     * device to the state machine.
     */
    private BLEScanner.ScanResultListener deviceFoundCallback = new BLEScanner.ScanResultListener() {
        @Override
        public final void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (device == null) {
                BLELog.infoAt(TAG, "mDeviceFoundCallback", DebugLog.eLogKind.M, "scan device is null");
                return;
            }

            // Check and add happen under one lock, so two concurrent callbacks for the same
            // address queue only one event.
            synchronized (foundAddresses) {
                if (foundAddresses.contains(device.getAddress()) == false) {
                    foundAddresses.add(device.getAddress());
                } else {
                    return;
                }
            }

            // The queued event gets its own copy of the record. An empty record is passed on as
            // null.
            if (scanRecord != null && scanRecord.length > 0) {
                scanRecord = Arrays.copyOf(scanRecord, scanRecord.length);
            } else {
                scanRecord = null;
            }

            // Issued with a null result callback, unlike issueEvent, so no log line is written per
            // found device.
            getStateMachine().issueEventAsync("EVT_FIND_DEVICE", null, device, rssi, scanRecord);
        }
    };

    private DebugObject debugObject = new DebugObject();

    /**
     * Devices waiting to connect, ordered by the priority given in CMD_ADD_DEVICE. deviceCallbacks
     * holds the connect callback for each of them.
     */
    private PriorityQueue<BLEDevice> waitingDevices = new PriorityQueue<>();
    /**
     * The single device whose connect callback has been called but which has not yet been moved to
     * connectedDevices or removed. Read under connectingLock.
     */
    private BLEDevice connectingDevice = null;
    private Object connectingLock = new Object();
    private HashMap<BLEDevice, ConnectCallback> deviceCallbacks = new HashMap<>();
    /**
     * Devices moved here by CMD_TRANSIT_DEVICE. Their number is compared with bleConnectionLimit.
     */
    private ArrayList<BLEDevice> connectedDevices = new ArrayList<>();

    /**
     * True when the device is in any connection stage: waiting, connecting or connected. Matching
     * uses equals. addDeviceAction relies on this to ignore repeated add requests.
     */
    private boolean isDeviceKnown(BLEDevice device) {
        boolean result = false;
        synchronized (connectedDevices) {
            if (waitingDevices.contains(device)) {
                result = true;
            } else if (isConnectingDevice(device)) {
                result = true;
            } else if (connectedDevices.contains(device)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * A null device always gives false.
     */
    private boolean isConnectingDevice(BLEDevice device) {
        boolean result = false;
        synchronized (connectingLock) {
            if (device != null && device.equals(connectingDevice)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns null when the Bluetooth system service is unavailable. Callers treat null as
     * "Bluetooth unsupported".
     */
    private BluetoothAdapter getBluetoothAdapter() {
        BluetoothAdapter bluetoothAdapter = null;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null) {
            bluetoothAdapter = manager.getAdapter();
        }

        return bluetoothAdapter;
    }

    private boolean isConnecting() {
        boolean result = false;

        synchronized (connectingLock) {
            if (connectingDevice != null ) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Only connected devices count. For example, with a limit of 3 and 3 connected the result is
     * true, so execNextConnectAction leaves the queue untouched; with 2 connected it may start one
     * more.
     */
    private boolean isConnectionLimitReached() {
        boolean result;

        synchronized (connectedDevices) {
            result = (parameters.getInt("bleConnectionLimit") <= connectedDevices.size());
        }

        return result;
    }

//--------------------------------------------------------------------------------------------------
// ステートマシン
//--------------------------------------------------------------------------------------------------
    private StateMachine stateMachine = null;

    /**
     * Action slot of BLUETOOTH_ON. It caches state 2 before notifying, so getBluetoothState
     * already returns 2 when the listener runs on the handler thread.
     */
    private IAction bluetoothOnAction = new IAction() {
        @Override
        public void callback(Object eventHandled, Object... eventArgs) {
            bluetoothState = 2;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The listener is read under callbackLock, so a concurrent
                    // setOnBluetoothStateChangeCallback cannot swap it mid-call.
                    synchronized (callbackLock) {
                        if (stateChangeCallback != null) {
                            stateChangeCallback.onBluetoothStateChange(2);
                        }
                        return;
                    }
                }
            });
        }
    };

    /**
     * Counterpart of bluetoothOnAction for BLUETOOTH_OFF. It caches 1 and notifies 1.
     */
    private IAction bluetoothOffAction = new IAction() {
        @Override
        public void callback(Object eventHandled, Object... eventArgs) {
            bluetoothState = 1;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (callbackLock) {
                        if (stateChangeCallback != null) {
                            stateChangeCallback.onBluetoothStateChange(1);
                        }
                        return;
                    }
                }
            });
        }
    };

    /**
     * Added as a second entry action of BLUETOOTH_ON, so both counters restart from 0 each time
     * Bluetooth comes on.
     */
    private IAction resetCountersAction = new IAction() {
        @Override
        public void callback(Object eventHandled, Object... eventArgs) {
            connectingCount = 0;
            connectedCount = 0;
        }
    };

    /**
     * Exit action of WAIT_SCAN, so it runs just before each entry to SCANNING. It clears the
     * duplicate list and freezes the filters for that scan.
     */
    private IAction prepareScanAction = new IAction() {
        @Override
        public void callback(Object eventHandled, Object... eventArgs) {
            synchronized (foundAddresses) {
                foundAddresses.clear();         // 既発見デバイスのクリア
            }
            activeScanFilters = scanFilters;    // 有効スキャンフィルター条件の設定
        }
    };

    /**
     * Arguments come from startScan in this order: addresses, names, timeout in milliseconds,
     * listener. It is registered in WAIT_SCAN, where it also moves to SCANNING, and in SCANNING
     * without a move, so a later request joins the running scan.
     */
    private IAction startScanAction = new IAction() {
        @Override
        public void callback(Object eventHandled, Object... eventArgs) {
            String addresses[] = (String[]) eventArgs[0];
            String names[] = (String[]) eventArgs[1];
            int timeout = ((Integer) eventArgs[2]).intValue();
            BLEOnScanListener listener = (BLEOnScanListener) eventArgs[3];

            // The timeout is fed back as EVT_SCAN_TIMEOUT instead of being acted on directly, so
            // the cancel runs in order with other events on the machine.
            BLEScanObject.startScan(listener, addresses, names, timeout, new BLEScanObject.ScanTimeoutCallback() {
                @Override
                public final void onTimeout(BLEOnScanListener listener, BLEScanObject obj) {
                    issueEvent("EVT_SCAN_TIMEOUT", listener, obj);
                }
            });
        }
    };

    /**
     * When the arguments fail the type check, null is passed to BLEScanObject.stopScan as the
     * listener.
     */
    private IAction stopScanRequestAction = new IAction() {
        @Override
        public void callback(Object eventHandled, Object... eventArgs) {
            Class<?>[] args = {BLEOnScanListener.class};
            BLEOnScanListener listener = null;
            if (StateMachine.checkEventArgs(args, eventArgs)) {
                listener = ((BLEOnScanListener) eventArgs[0]);
            }

            BLEScanObject.stopScan(listener, 14);
        }
    };

    /**
     * Runs on the event-less move from SCANNING back to WAIT_SCAN and on each periodic
     * TIMEOUT_SCAN_REPORT.
     */
    private IAction reportScanAction = new IAction() {
        @Override
        public void callback(Object eventHandled, Object... eventArgs) {
            BLEScanObject.logScanStatistics();
        }
    };

    /**
     * Action of SCAN_RUNNING. scanMode is copied before the start so isScanTimeoutGuard can later
     * detect a changed setting.
     */
    private IAction callStartScanAction = new IAction() {
        @Override
        public void callback(Object eventHandled, Object... eventArgs) {
            try {
                scanMode = parameters.getInt("bleScanMode");    // Copy current settings
                scanner.startScan(getBluetoothAdapter(), activeScanFilters, scanMode);
                scanStartTime = SystemClock.elapsedRealtime();
            } catch (IllegalStateException ex) {
                BLELog.infoAt(TAG, "callStartScan", DebugLog.eLogKind.M, ex.getMessage());
            }
        }
    };

    /**
     * Exit action of SCAN_RUNNING, so each way out of that state (pause, end of scanning,
     * Bluetooth off) stops the platform scan.
     */
    private IAction callStopScanAction = new IAction() {
        @Override
        public void callback(Object eventHandled, Object... eventArgs) {
            try {
                scanner.stopScan(getBluetoothAdapter());
            } catch (IllegalStateException ex) {
                BLELog.infoAt(TAG, "callStopScan", DebugLog.eLogKind.M, ex.getMessage());
            }
        }
    };

    /**
     * Exit action of SCANNING. It tells BLEScanObject that scanning has ended, with no specific
     * listener.
     */
    private IAction scanEndAction = new IAction() {
        @Override
        public void callback(Object eventHandled, Object... eventArgs) {
            BLEScanObject.stopScan(null, 2);
        }
    };

    /**
     * Runs in SCAN_BREAKING so the CPU can stay awake through the pause between scan runs.
     */
    private IAction acquireWakeLockAction = new IAction() {
        @Override
        public void callback(Object eventHandled, Object... eventArgs) {
            if (parameters.getBoolean("bleWakeLockForScan") == false) {
                return;
            }
            int wakeLockTimeout = parameters.getInt("bleWakeLockForScanTimeout");
            if (wakeLockTimeout > 0) {
                wakeLock.acquire(wakeLockTimeout);
            } else {
                wakeLock.acquire();
            }
        }
    };

    private IAction releaseWakeLockAction = new IAction() {
        @Override
        public void callback(Object eventHandled, Object... eventArgs) {
            // release() on a lock that is not held throws. Acquisition may have been skipped by
            // bleWakeLockForScan, so the lock is checked first.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    };

    /**
     * Handles EVT_FIND_DEVICE. The record is parsed once here, and both the raw bytes and the
     * parsed Bundle are handed to BLEScanObject.
     */
    private IAction findDeviceAction = new IAction() {
        @Override
        public void callback(Object eventHandled, Object... eventArgs) {
            Class<?>[] args = {BluetoothDevice.class, Integer.class, byte[].class};
            if (!StateMachine.checkEventArgs(args, eventArgs)) {
                return;
            }
            BluetoothDevice device = (BluetoothDevice) eventArgs[0];
            int rssi = ((Integer) eventArgs[1]).intValue();
            byte[] scanRecord = (byte[]) eventArgs[2];
            Bundle advertisement = BLEScanner.parseAdvertisement(scanRecord);

            try {
                BLEScanObject.dispatchScanResult(device, rssi, scanRecord, advertisement, context);
                synchronized (foundAddresses) {
                    // Reached only when dispatch succeeds. If a NullPointerException is caught,
                    // the address stays in foundAddresses and that device is ignored until the
                    // list is cleared when the next scan starts.
                    foundAddresses.remove(device.getAddress());
                }
            } catch (NullPointerException ex) {
                BLELog.exceptionAt(TAG, "findDevice", DebugLog.eLogKind.M, ex, ex.getMessage());
            }
        }
    };

    /**
     * Handles EVT_SCAN_TIMEOUT raised by startScanAction's timer, cancelling only the scan object
     * that timed out.
     */
    private IAction scanTimeoutAction = new IAction() {
        @Override
        public void callback(Object eventHandled, Object... eventArgs) {
            Class<?>[] args = {BLEOnScanListener.class, BLEScanObject.class};
            if (!StateMachine.checkEventArgs(args, eventArgs)) {
                return;
            }
            BLEScanObject.cancelScan((BLEOnScanListener) eventArgs[0], (BLEScanObject) eventArgs[1]);
        }
    };

    /**
     * Handles CMD_ADD_DEVICE. A device already waiting, connecting or connected is ignored,
     * keeping its original priority and callback. execNextConnectAction runs afterwards.
     */
    private IAction addDeviceAction = new IAction() {
        @Override
        public void callback(Object eventHandled, Object... eventArgs) {
            Class<?>[] args = {BLEDevice.class, PriorityQueue.Priority.class, ConnectCallback.class};
            if (!StateMachine.checkEventArgs(args, eventArgs)) {
                return;
            }
            BLEDevice device = (BLEDevice) eventArgs[0];
            PriorityQueue.Priority priority = (PriorityQueue.Priority) eventArgs[1];
            ConnectCallback callback = (ConnectCallback) eventArgs[2];

            if (device != null && !isDeviceKnown(device)) {
                waitingDevices.add(device, priority);
                deviceCallbacks.put(device, callback);
            }
        }
    };

    /**
     * Handles CMD_REMOVE_DEVICE by dropping the device from every stage. Clearing connectingDevice
     * frees the single connecting slot for the execNextConnectAction chained after it.
     */
    private IAction removeDeviceAction = new IAction() {
        @Override
        public void callback(Object eventHandled, Object... eventArgs) {
            Class<?>[] args = {BLEDevice.class};
            if (!StateMachine.checkEventArgs(args, eventArgs)) {
                return;
            }
            BLEDevice device = (BLEDevice) eventArgs[0];

            if (device == null) {
                BLELog.warningAt(TAG, "removeConnectionDevice", DebugLog.eLogKind.M, "device is null");
                return;
            }

            waitingDevices.remove(device);
            deviceCallbacks.remove(device);
            connectedDevices.remove(device);

            if (isConnectingDevice(device)) {
                connectingDevice = null;
            }
        }
    };

    /**
     * Handles CMD_TRANSIT_DEVICE. It moves the device from connecting to connected only if it is
     * the current connecting device; any other device leaves the lists unchanged.
     */
    private IAction transitDeviceAction = new IAction() {
        @Override
        public void callback(Object eventHandled, Object... eventArgs) {
            Class<?>[] args = {BLEDevice.class};
            if (!StateMachine.checkEventArgs(args, eventArgs)) {
                return;
            }
            BLEDevice device = (BLEDevice) eventArgs[0];

            if (device == null) {
                BLELog.warningAt(TAG, "transitToConnected", DebugLog.eLogKind.M, "device is null");
                return;
            }

            if (isConnectingDevice(device)) {
                connectedDevices.add(connectingDevice);
                connectingDevice = null;
            }
        }
    };

    /**
     * Starts at most one connection per call. The queue must be non-empty, nothing may be
     * connecting, the limit must not be reached, the head must have a callback and SERVER_RUNNING
     * must be current. Example: with a limit of 3, 2 connected and the queue holding A, A is
     * polled and its connect() is called. Further calls then do nothing until CMD_TRANSIT_DEVICE
     * or CMD_REMOVE_DEVICE clears the slot. It runs on entry to SERVER_RUNNING and after every
     * add, remove and transit command.
     */
    private IAction execNextConnectAction = new IAction() {
        @Override
        public void callback(Object eventHandled, Object... eventArgs) {
            // The empty branch falls through to the status log below.
            if (waitingDevices.isEmpty() || isConnecting() || isConnectionLimitReached()) {
            } else {
                // peek rather than poll, so the head stays queued when the callback or server
                // check fails.
                ConnectCallback connectCallback = deviceCallbacks.get(waitingDevices.peek());
                if (connectCallback != null && serverState != null && serverState.isCurrentState()) {
                    connectingDevice = waitingDevices.poll();
                    connectCallback.connect();

                    BLELog.debugAt(TAG, "execNextConnect", DebugLog.eLogKind.M,
                            "connected:", connectedDevices,
                            ", connecting:", connectingDevice,
                            ", wait:", waitingDevices,
                            ", serverRunning:", (serverState != null && serverState.isCurrentState()));
                    return;
                }
            }

            BLELog.debugAt(TAG, "execNextConnect", DebugLog.eLogKind.M,
                    "connected:", connectedDevices,
                    ", connecting:", connectingDevice,
                    ", wait:", waitingDevices,
                    ", serverRunning:", (serverState != null && serverState.isCurrentState()));
        }
    };

    /**
     * Do-activity of SERVER_STARTUP. Each enabled service is started, then up to 500 ms is waited.
     * Once it returns, the event-less transition moves to SERVER_RUNNING.
     */
    private IDoAction startServerAction = new IDoAction() {
        @Override
        public void callback(Status doActionStatus, Object eventHandled, Object... eventArgs) {
            // Cleared here so a freshly started server is not sent straight to SERVER_BREAKING by
            // isServerIdleGuard.
            serverIdle = false;

            boolean isCTS = parameters.getBoolean("bleCTSServerEnabled");
            if (isCTS) {
                gattServer.startServices(1);
                doActionStatus.waitStop(500);
            }
            // Leaving the state during the first wait skips the second service start.
            if (doActionStatus.isStop()) return;

            boolean isCANS = parameters.getBoolean("bleCANSServerEnabled");
            if (isCANS) {
                gattServer.startServices(2);
                doActionStatus.waitStop(500);
            }
        }
    };

    /**
     * Action of SERVER_BREAKING and exit action of BLUETOOTH_ON, so the servers are closed both
     * for a restart cycle and when Bluetooth goes off.
     */
    private IAction stopServerAction = new IAction() {
        @Override
        public void callback(Object eventHandled, Object... eventArgs) {
            gattServer.closeServers();
        }
    };

    private IAction deviceConnectingAction = new IAction() {
        @Override
        public void callback(Object eventHandled, Object... eventArgs) {
            ++connectingCount;
            serverIdle = false;
        }
    };

    /**
     * Example: two connecting events followed by two disconnects give 2, 1, 0, and idle is set at
     * 0. A third disconnect gives -1, which is reset to 0 without setting idle again.
     */
    private IAction deviceDisconnectedAction = new IAction() {
        @Override
        public void callback(Object eventHandled, Object... eventArgs) {
            --connectingCount;
            if (connectingCount == 0) {
                serverIdle = true;
            } else if (connectingCount < 0) {
                connectingCount = 0; // reset on underflow
            }
        }
    };

    private IAction deviceConnectedAction = new IAction() {
        @Override
        public void callback(Object eventHandled, Object... eventArgs) {
            ++connectedCount;
        }
    };

    /**
     * Registered only on SERVER_RUNNING. A null device is passed through unchanged to the GATT
     * server.
     */
    private IAction sendNotificationAction = new IAction() {
        @Override
        public void callback(Object eventHandled, Object... eventArgs) {
            Class<?>[] args = {UUID.class, UUID.class, byte[].class, BluetoothDevice.class};
            if (!StateMachine.checkEventArgs(args, eventArgs)) {
                return;
            }
            UUID serviceData = (UUID) eventArgs[0];
            UUID characteristicData = (UUID) eventArgs[1];
            byte[] value = (byte[]) eventArgs[2];
            BluetoothDevice device = (BluetoothDevice) eventArgs[3];

            gattServer.sendNotification(serviceData, characteristicData, value, device);
        }
    };

//--------------------------------------------------------------------------------------------------
// 状態遷移ガード
//--------------------------------------------------------------------------------------------------
    private IGuard isBluetoothOnGuard = new IGuard() {
        // Used by the initial choice branch. getBluetoothState reads the adapter on first use, so
        // the choice reflects the adapter even before any broadcast arrives.
        @Override
        public boolean callback(Object eventHandled, Object... eventArgs) {
            boolean result = (getBluetoothState() == 2);
            return result;
        }
    };

    /**
     * True once BLEScanObject reports no active scan. From SCAN_RUNNING or SCAN_BREAKING it leads
     * to END_SCANNING.
     */
    private IGuard isIdleGuard = new IGuard() {
        @Override
        public boolean callback(Object eventHandled, Object... eventArgs) {
            boolean result = ! BLEScanObject.isScanning();
            return result;
        }
    };

    private IGuard isServerIdleGuard = new IGuard() {
        @Override
        public boolean callback(Object eventHandled, Object... eventArgs) {
            return (serverIdle);
        }
    };

    /**
     * A changed scan mode ends the run at once. Otherwise the elapsed time is compared with the
     * timeout for the current screen state. Example with the screen on and the defaults: a start
     * at 50000 ms elapsed, checked at 60000, gives 10000, which is not above 10000; at 60001 the
     * guard is true and the machine moves to SCAN_BREAKING. Before API level N the screen-on
     * timeout is always used.
     */
    private IGuard isScanTimeoutGuard = new IGuard() {
        @Override
        public boolean callback(Object eventHandled, Object... eventArgs) {
            if (scanMode != parameters.getInt("bleScanMode")) {
                return true;
            }
            long scanElapsedTime = SystemClock.elapsedRealtime() - scanStartTime;
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

            int timeout = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && pm.isScreenOn() == false) {
                timeout = parameters.getInt("bleScanRunTimeoutScreenOff");
            } else {
                timeout = parameters.getInt("bleScanRunTimeout");
            }

            return (scanElapsedTime > timeout);
        }
    };

//--------------------------------------------------------------------------------------------------
// タイムアウト引数
//--------------------------------------------------------------------------------------------------
    private ITimeout scanReportInterval = new ITimeout() {
        // Example: a setting of 500 yields 1000, while 60000 passes through unchanged.
        @Override
        public int get() {
            int ret = parameters.getInt("bleScanReportInterval");
            if (ret < 1000) {
                ret = 1000;     // 1秒以上で設定
            }
            return ret;
        }
    };

    /**
     * A positive value passes through unchanged; 0 or a negative value becomes -1.
     */
    private ITimeout scanPollingInterval = new ITimeout() {
        @Override
        public int get() {
            int ret = parameters.getInt("bleScanRunPollingInterval");
            if (ret <= 0) {
                ret = -1;
            }
            return ret;
        }
    };

    /**
     * A negative value becomes 0, so the pause is never negative.
     */
    private ITimeout scanBreakTimeout = new ITimeout() {
        @Override
        public int get() {
            int ret = parameters.getInt("bleScanBreakTimeout");
            if (ret < 0) {
                ret = 0;  // 待機無し
            }
            return ret;
        }
    };

    private ITimeout serverBreakTimeout = new ITimeout() {
        @Override
        public int get() {
            int ret = parameters.getInt("bleServerBreakTimeout");
            if (ret < 0) {
                ret = 0;  // 待機無し
            }
            return ret;
        }
    };

    private Random random = new Random();
    /**
     * Uniform in 1000 to 1999 ms. It is the delay WAIT_RANDOM spends before SERVER_STARTUP.
     */
    private ITimeout randomRetryTimeout = new ITimeout() {
        @Override
        public int get() {
            return (1000 + random.nextInt(1000));
        }
    };

    /**
     * Logs whether an issued event was accepted ("change" for SUCCESS) or not ("keep"). startScan
     * calls it directly after its synchronous issue.
     */
    private IIssueEventResult eventResultCallback = new IIssueEventResult() {
        @Override
        public void callback(Object eventArgs, EIssueEventResult eventIssueResult) {
            if (eventIssueResult == EIssueEventResult.SUCCESS) {
                BLELog.debugAt(TAG, "eventCallback", DebugLog.eLogKind.M, "change:", stateMachine, "/", eventArgs);
            } else {
                BLELog.debugAt(TAG, "eventCallback", DebugLog.eLogKind.M, "keep:", stateMachine, "/", eventArgs);
            }
        }
    };

    /**
     * ConnectCallback.
     * 接続要求のコールバック
     */
    interface ConnectCallback {
        /**
         * Connect.
         */
        public void connect();
    }

//--------------------------------------------------------------------------------------------------
// コンストラクタ
//--------------------------------------------------------------------------------------------------
    /**
     * BLEManager
     * @param ctx アプリケーションコンテキスト
     */
    private BLEManager(Context ctx) {
        // A null context is rejected before any receiver or thread is created.
        BLELog.info(TAG, DebugLog.eLogKind.S);
        if (ctx == null) {
            String message = "context = " + ctx;
            throw new IllegalArgumentException(message);
        }
        context = ctx;

        // The handler thread is started before anything can post to it.
        HandlerThread thread = new HandlerThread("BLEManagerHandler");
        thread.start();
        handler = new Handler(thread.getLooper());

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen may be off. It is only
        // acquired in SCAN_BREAKING.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);

        createdTime = System.nanoTime() / 1000000;

        // Bluetoothの状態変更に対するハンドラー登録
        IntentFilter btStateFilter = new IntentFilter();
        btStateFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // System Bluetooth broadcasts are registered on the supplied context, while device
        // broadcasts go through LocalBroadcastManager.
        context.registerReceiver(bluetoothStateReceiver, btStateFilter);

        // BLEDeviceの状態変更に対するハンドラー登録
        IntentFilter deviceFilter = new IntentFilter();
        deviceFilter.addAction("ACTION_DEVICE_DISCONNECTED");
        deviceFilter.addAction("ACTION_DEVICE_CONNECTING");
        deviceFilter.addAction("ACTION_DEVICE_CONNECTED");
        LocalBroadcastManager.getInstance(context).
                registerReceiver(deviceEventReceiver, deviceFilter);

        // The scanner reports every result to deviceFoundCallback.
        scanner = BLEScanner.createScanner(deviceFoundCallback);

        // The state machine is not built here. The first getStateMachine call builds and activates
        // it, whether that call comes from a broadcast, a scan callback or a public method.
        gattServer = new BleGattServer(ctx);

        BLELog.info(TAG, DebugLog.eLogKind.E);
    }

//--------------------------------------------------------------------------------------------------
// ファイナライズ
//--------------------------------------------------------------------------------------------------
    @Override
    protected void finalize()
        throws Throwable
    {
        // super.finalize() runs in finally, even if unregistering throws.
        try {
            context.unregisterReceiver(bluetoothStateReceiver);
        } finally {
            super.finalize();
        }
    }

//--------------------------------------------------------------------------------------------------
// パブリックインターフェース
//--------------------------------------------------------------------------------------------------
    /**
     * Issue a event.
     * @param event Event
     * @param args Arguments
     */
    final void issueEvent(Object event, Object... args) {
        // Package-private asynchronous entry point. The result is only logged through
        // eventResultCallback.
        getStateMachine().issueEventAsync(event, eventResultCallback, args);
    }

//--------------------------------------------------------------------------------------------------
// プライベートインターフェース
//--------------------------------------------------------------------------------------------------
    /**
     * ステートマシンの取得（未生成時は初期化する）
     * @return StateMachine
     */
    private synchronized StateMachine getStateMachine() {
        // The method is synchronized, so concurrent first callers build exactly one machine; later
        // calls return it directly.
        if (stateMachine != null) {
            return stateMachine;
        }

        stateMachine = new StateMachine("BLEManager");
        // Picks BLUETOOTH_ON or BLUETOOTH_OFF as the starting state using isBluetoothOnGuard.
        ChoicePseudoState branchBluetoothState = new ChoicePseudoState(stateMachine, "BRANCH_BLUETOOTH_STATE");

        State bluetoothOffState = new State(stateMachine, bluetoothOffAction, null, null, "BLUETOOTH_OFF");
        // Entry runs bluetoothOnAction, then resetCountersAction. Exit runs stopServerAction, so
        // the GATT servers close whenever Bluetooth goes off.
        State bluetoothOnState = new State(stateMachine, bluetoothOnAction, null, stopServerAction, "BLUETOOTH_ON").
                                    addEntry(resetCountersAction);

        // BLUETOOTH_ON gets two regions, one for scanning here and one for the GATT server below.
        Region scanRegion = bluetoothOnState.addRegion();
        // prepareScanAction sits in the exit slot, so its clearing and filter snapshot happen when
        // CMD_START_SCAN moves to SCANNING.
        State waitScanState = new State(scanRegion, null, null, prepareScanAction, "WAIT_SCAN");
        State scanningState = new State(scanRegion, null, null, scanEndAction, "SCANNING");

// CTS / CANS Server
        Region serverRegion = bluetoothOnState.addRegion();
        // After randomRetryTimeout, this state moves to SERVER_STARTUP.
        State waitRandomState = new State(serverRegion, null, null, null, "WAIT_RANDOM");
        State startServerState = new State(serverRegion, null, startServerAction, null, "SERVER_STARTUP");
        State runServerState = new State(serverRegion, execNextConnectAction, null, null, "SERVER_RUNNING");
        State stopServerState = new State(serverRegion, stopServerAction, null, null, "SERVER_BREAKING");
        // Kept so execNextConnectAction can check whether the server is running.
        serverState = runServerState;

// Scanning 内
        Region scanClockRegion = scanningState.addRegion();

        State runScanState = new State(scanClockRegion, callStartScanAction, null, callStopScanAction, "SCAN_RUNNING");
        State stopScanState = new State(scanClockRegion, acquireWakeLockAction, null, releaseWakeLockAction, "SCAN_BREAKING");
        // Reached when isIdleGuard sees no active scan. That lets the event-less transition on
        // SCANNING return to WAIT_SCAN.
        SinkState exitScanState = new SinkState(scanClockRegion, "END_SCANNING");

        branchBluetoothState.setTransaction(isBluetoothOnGuard, bluetoothOnState, null, null,
                                                                bluetoothOffState, null, null);

        // The off/on events switch the top-level states. Leaving BLUETOOTH_ON exits both of its
        // regions.
        bluetoothOffState.setTransaction("EVT_BLUETOOTH_ON",        null, bluetoothOnState, null, null);
        bluetoothOnState.setTransaction( "EVT_BLUETOOTH_OFF",       null, bluetoothOffState, null, null);

        // These transitions have no target state; they only update the connection counters.
        bluetoothOnState.setTransaction( "EVT_DEVICE_CONNECTING",   null, null, deviceConnectingAction, null);
        bluetoothOnState.setTransaction( "EVT_DEVICE_DISCONNECTED", null, null, deviceDisconnectedAction, null);
        bluetoothOnState.setTransaction( "EVT_DEVICE_CONNECTED",    null, null, deviceConnectedAction, null);

        // addAction chains execNextConnectAction after each queue command, so a freed slot or a
        // new device is acted on at once.
        bluetoothOnState.setTransaction("CMD_ADD_DEVICE",           null, null, addDeviceAction, null).
            addAction(execNextConnectAction);
        bluetoothOnState.setTransaction("CMD_REMOVE_DEVICE",        null, null, removeDeviceAction, null).
            addAction(execNextConnectAction);
        bluetoothOnState.setTransaction("CMD_TRANSIT_DEVICE",       null, null, transitDeviceAction, null).
            addAction(execNextConnectAction);

        // Notification requests are handled only while the server runs.
        runServerState.setTransaction("CMD_SEND_NOTIFICATION",      null, null, sendNotificationAction, null);
        // Once serverIdle is true, the server moves to SERVER_BREAKING, which closes the servers,
        // waits bleServerBreakTimeout and then starts them again.
        runServerState.setTransaction(isServerIdleGuard,            stopServerState, null, null);
        // Event-less transition that completes SERVER_STARTUP once its do-activity returns.
        startServerState.setTransaction(null,                       runServerState, null, null);

        waitScanState.setTransaction("CMD_START_SCAN",              null, scanningState, startScanAction, null);
        waitScanState.setTransaction("CMD_STOP_SCAN",               null, null, stopScanRequestAction, null);

        scanningState.setTransaction("EVT_SCAN_TIMEOUT",            null, null, scanTimeoutAction, null);
        scanningState.setTransaction("EVT_FIND_DEVICE",             null, null, findDeviceAction, null);
        // A start request during SCANNING adds another scan object without restarting the inner
        // cycle.
        scanningState.setTransaction("CMD_START_SCAN",              null, null, startScanAction, null);
        scanningState.setTransaction("CMD_STOP_SCAN",               null, null, stopScanRequestAction, null);
        // Event-less transition that returns to WAIT_SCAN, reporting statistics on the way.
        scanningState.setTransaction(null,                          waitScanState, reportScanAction, null);

        runScanState.setTransaction(isIdleGuard,                    exitScanState, null, null);
        stopScanState.setTransaction(isIdleGuard,                   exitScanState, null, null);

// 定周期処理
        scanningState.setTransaction(
            null, null, reportScanAction, scanReportInterval,
            scanReportInterval, eventResultCallback, "TIMEOUT_SCAN_REPORT");
        // The guard is re-checked every polling interval. If the check runs every 5000 ms from
        // entry, the defaults pause the scan at the third check, about 15 s in, because 10000 is
        // not greater than 10000.
        runScanState.setTransaction(
            isScanTimeoutGuard, stopScanState, null, scanPollingInterval,
            scanPollingInterval, "TIMEOUT_RUN_SCAN");
        // After bleScanBreakTimeout, SCAN_BREAKING goes back to SCAN_RUNNING, which starts the
        // scanner again.
        stopScanState.setTransaction(
            null, runScanState, null, scanBreakTimeout, null, "TIMEOUT_BREAK_SCAN");
        stopServerState.setTransaction(
            null, startServerState, null, serverBreakTimeout, null, eventResultCallback, "TIMEOUT_BREAK_SERVER");
        waitRandomState.setTransaction(
            null, startServerState, null, randomRetryTimeout, null, eventResultCallback, "TIMEOUT_RANDOM_1_2_SEC");

        // Called only after every state and transition is wired.
        stateMachine.active();

        return stateMachine;
    }

    /**
     * Get a BLEManager instance.
     *
     * @param ctx アプリケーションコンテキスト
     * @return BLEManager
     * @see #getInstance()
     */
    public static synchronized BLEManager getInstance(Context ctx) {
        // Only the first non-null call creates the instance; the context passed in later calls is
        // ignored.
        if (instance == null) {
            instance = new BLEManager(ctx);
        }
        return instance;
    }

    /**
     * Get a BLEManager instance.
     * @return BLEManager
     * @see #getInstance(Context)
     */
    public static synchronized BLEManager getInstance() {
        return instance;
    }

    /**
     * パラメータの取得
     * @param keys 取得するキー (null の場合は全て)
     * @return Bundle
     */
    public static synchronized Bundle getParameter(Collection<String> keys) {
        // A null collection selects every parameter key.
        Collection<String> selectKeys = (keys == null) ? parameters.keySet() : keys;
        return ObjectCopy.SelectCopy(parameters, selectKeys);
    }

    /**
     * パラメータの設定
     * @param bundle 設定するパラメータ
     */
    public static synchronized void setParameter(Bundle bundle) {
        // Only keys already known here are merged in. The full bundle is also forwarded to
        // BLEDevice.setParameter.
        parameters.putAll(ObjectCopy.SelectCopy(bundle, parameters.keySet()));
        BLEDevice.setParameter(bundle);
    }

    /**
     * Bluetooth状態変更時のイベントハンドラーの登録
     * @param callback BLEOnBluetoothStateChangeCallback
     */
    public void setOnBluetoothStateChangeCallback(BLEOnBluetoothStateChangeCallback callback) {
        synchronized (callbackLock) {
            stateChangeCallback = callback;
        }
    }

    /**
     * スキャンフィルター条件の設定
     * 設定した条件は次回のスキャン開始時に反映される。
     *
     * @param filters List&lt;ScanFilter&gt;
     */
    public void setScanFilters(List<ScanFilter> filters) {
        // Takes effect when WAIT_SCAN is next left, not for a scan already running.
        scanFilters = filters;
    }

    /**
     * スキャンの開始
     *
     * @param addresses String[]
     * @param names String[]
     * @param timeoutSeconds int
     * @param listener BLEOnScanListener
     * @return ErrorInfo
     * @see #stopScan(BLEOnScanListener)
     */
    public ErrorInfo startScan(String[] addresses, String[] names,
                               int timeoutSeconds, BLEOnScanListener listener) {
        DebugLog.eLogKind LocalLog = DebugLog.eLogKind.S;

        BLELog.info(TAG, LocalLog, addresses, ",", names, ",", timeoutSeconds);

        int errCode = 0;

        // Bluetooth 非対応の場合はエラー
        boolean result = getBluetoothAdapter() != null;
        // The adapter is checked first, so an unsupported device is reported before the arguments
        // are validated.
        if (!result) {
            BLELog.error(TAG, DebugLog.eLogKind.M, "bluetooth unsupported");
            errCode = 1;
            return BLEErrorCode.makeError(errCode);
        }

        // A timeout of 0 is accepted; only negative values and a null listener are rejected.
        if (timeoutSeconds < 0 || listener == null) {
            BLELog.error(TAG, DebugLog.eLogKind.M, "illegal argument");
            errCode = 4;
            return BLEErrorCode.makeError(errCode);
        }

        Object eventHandled = "CMD_START_SCAN";
        // Seconds become milliseconds here; for example, 30 becomes 30000.
        Object[] args = {addresses, names, timeoutSeconds * 1000, listener};
        // Issued synchronously so the caller learns whether the machine accepted the request. Any
        // result other than SUCCESS maps to an error below.
        EIssueEventResult eventIssueResult = getStateMachine().issueEventSync(eventHandled, args);
        result = (eventIssueResult == EIssueEventResult.SUCCESS);

        // The synchronous issue takes no result callback, so the logging callback is invoked by
        // hand.
        eventResultCallback.callback(eventHandled, eventIssueResult);

        ErrorInfo err = BLEErrorCode.makeError(result ?
            0 :
            2
        );
        BLELog.info(TAG, DebugLog.eLogKind.E, err);
        return err;
    }

    /**
     * スキャンの停止
     * @param listener BLEOnScanListener
     * @see #startScan(String[], String[], int, BLEOnScanListener) 
     */
    public void stopScan(BLEOnScanListener listener) {
        // Asynchronous; no result reaches the caller.
        issueEvent("CMD_STOP_SCAN", listener);
    }

    /**
     * アドレス文字列からデバイスオブジェクトの取得
     *
     * <pre>BluetoothAdapter#getRemoteDevice() を呼び出してデバイスを取得します。</pre>
     *
     * @param address BLEデバイスのアドレス<br>
     * 例) 01:23:45:67:89:AB
     * @return BLEDevice
     */
    public BLEDevice getBleDevice(String address) {
        // Returns null without an adapter. BluetoothAdapter.getRemoteDevice throws
        // IllegalArgumentException for a malformed address.
        BluetoothAdapter btAdapter = getBluetoothAdapter();
        BluetoothDevice btDevice = null;
        if (btAdapter == null) {
            BLELog.warn(TAG, DebugLog.eLogKind.M, "bluetoothAdapter is null");
        } else {
            btDevice = btAdapter.getRemoteDevice(address);
        }

        BLEDevice bleDevice = null;
        if (btDevice != null) {
            bleDevice = BLEDevice.getOrCreate(btDevice, btDevice.getName(), 0L, context );
        }

        return bleDevice;
    }

    /**
     * ペアリング済みデバイスからアドレスが一致するデバイスオブジェクトの取得
     *
     * @param address BLEデバイスのアドレス<br>
     * 例) 01:23:45:67:89:AB
     * @return BLEDevice (見つからない場合は null)
     */
    public BLEDevice retrieve(String address) {
        // Searches only bonded devices, with an exact, case-sensitive match on the address string.
        // Returns null when there is no adapter or no match.
        BluetoothAdapter btAdapter = getBluetoothAdapter();

        Set<BluetoothDevice> btDevices = null;
        if (btAdapter == null) {
            BLELog.warn(TAG, DebugLog.eLogKind.M, "bluetoothAdapter is null");
        } else {
            btDevices = btAdapter.getBondedDevices();
        }

        BLEDevice bleDevice = null;
        if (btDevices != null && !btDevices.isEmpty()) {
            for (BluetoothDevice btDevice : btDevices) {
                if (btDevice.getAddress().equals(address)) {
                    bleDevice = BLEDevice.getOrCreate(btDevice, btDevice.getName(), 0L, context);
                    break;
                }
            }
        }

        return bleDevice;
    }

    /**
     * 接続が完了しているデバイスに対し、値の通知を行う
     * @param serviceData UUID
     * @param characteristicData UUID
     * @param value byte[]
     */
    public void sendNotification(UUID serviceData, UUID characteristicData, byte[] value) {
        sendNotification(serviceData, characteristicData, value, null);
    }

    /**
     * 接続が完了しているデバイスに対し、値の通知を行う
     * @param serviceData UUID
     * @param characteristicData UUID
     * @param value byte[]
     * @param device Target device (If you want to send to all devices, you should set null)
     */
    public void sendNotification(UUID serviceData, UUID characteristicData, byte[] value, BLEDevice device) {
        BluetoothDevice bluetoothDevice = null;

        // A null device is passed on as a null BluetoothDevice.
        if (device != null) {
            bluetoothDevice = device.bluetoothDevice;
        }
        issueEvent("CMD_SEND_NOTIFICATION", serviceData, characteristicData, value, bluetoothDevice);
    }

    /**
     * 現在保持しているBluetoothの状態を取得する
     * 未取得の場合はアダプターの有効状態から判定して保持する。
     * 状態変化は、#setOnBluetoothStateChangeCallbackで設定した
     * BLEOnBluetoothStateChangeCallbackの#onBluetoothStateChange で通知される。
     * @return 0: Bluetooth 利用不可, 1: OFF, 2: ON
     */
    public int getBluetoothState() {
        // Without an adapter, 0 is returned and nothing is cached. Otherwise the first call caches
        // 2 or 1 from isEnabled, and later values come from the on/off actions.
        BluetoothAdapter adapter = getBluetoothAdapter();
        if (adapter == null) {
            BLELog.info(TAG, DebugLog.eLogKind.M, "bluetooth is not available");
            return 0;
        }

        if (bluetoothState == 0) {
            bluetoothState = adapter.isEnabled() ? 2 : 1;
        }
        return bluetoothState;
    }

    /**
     * 接続情報の転記要求
     * @param bleDevice 接続情報に転記するデバイス
     */
    public void transitToConnected(BLEDevice bleDevice) {
        // Asynchronous. Has an effect only if bleDevice is the device currently connecting.
        issueEvent("CMD_TRANSIT_DEVICE", bleDevice);
    }
}
