package jp.co.ixdadex.healthcare.communicationlibrary.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import jp.co.ixdadex.healthcare.communicationlibrary.ble.constant.BLEErrorCode;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.constant.BLEErrorInfoConst;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.constant.BLEUuids;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.interfaces.BLEGattClientCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.interfaces.BLEOnDeviceStateChangeCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.interfaces.BLEOnGattCommunicationCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IAction;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ObjectCopy;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.PriorityQueue;

/**
 * One BLE peripheral, one instance per address: its connection, its discovered services and its
 * GATT requests.
 * <p>
 * A connection is queued in BLEManager, which starts it through {@link BLEManager.ConnectCallback}
 * when a slot is free. After the link is up the device bonds if so configured, discovers the
 * services, checks them against those added with {@link #addCheckService}, and reports itself
 * connected. Device states: 16 disconnected, 32 connecting, 48 connected, 64 disconnecting.
 * </p>
 * <p>
 * GATT events are handled, and both callbacks called, on one handler thread shared by all
 * devices. A GATT request the platform refuses (one request at a time) is retried by a
 * GattRetryRunnable every bleGattCommunicationRetryInterval ms until
 * bleGattCommunicationTimeout ms have passed; then the connection is cancelled with
 * BLELIB_ERROR_GATT_COMMUNICATION_TIMEOUT.
 * </p>
 */
public class BLEDevice implements BLEGattClientCallback {

    private static final String TAG = "BLEDevice";

    /** Device state: disconnected. */
    private static final int STATE_DISCONNECTED = 16;
    /** Device state: connecting. */
    private static final int STATE_CONNECTING = 32;
    /** Device state: connected. */
    private static final int STATE_CONNECTED = 48;
    /** Device state: disconnecting. */
    private static final int STATE_DISCONNECTING = 64;

    /** A disconnect this soon after the connection completed is reported as DISCONNECTED_AROUND_30S. */
    private static final long SHORT_CONNECTION_MS = 30000;

    private static final HashMap<String, BLEDevice> devices = new HashMap<String, BLEDevice>();

    private static Handler handler = null;

    /** Parameters of every device; setDeviceParameter overrides them for one device. */
    protected static Bundle parameters;

    static {
        parameters = new Bundle();
        parameters.putBoolean("bleCallCreateBondFlag", false);      // createBond after the link is up when not bonded
        parameters.putBoolean("bleWaitBondedFlag", false);          // discover services only once bonded
        parameters.putBoolean("bleCallRemoveBondFlag", false);      // removeBond when the connection ends
        parameters.putBoolean("bleCallRefreshFlag", false);         // clear the GATT cache before discovery
        parameters.putBoolean("bleAutoPairFlag", false);            // confirm pairing requests
        parameters.putBoolean("bleAutoSetPinFlag", false);          // answer PIN pairing requests with blePinCode
        parameters.putString("blePinCode", "");
        parameters.putBoolean("bleDuplicateConnection", false);     // connect although the system is connected to it
        parameters.putInt("bleWaitConnectGattInterval", 0);         // ms before connectGatt once BLEManager starts the connect
        parameters.putInt("bleDiscoverServiceTimeout", 10000);      // ms
        parameters.putInt("bleGattCommunicationTimeout", 10000);    // ms a refused GATT request is retried
        parameters.putInt("bleGattCommunicationRetryInterval", 100); // ms
        parameters.putInt("bleDoneDisconnectTimeout", 5000);        // ms to wait for the disconnect callback
    }

    BluetoothDevice bluetoothDevice;
    String logPrefix;

    private Context context;
    private String localName = null;
    private long rssi = 0;
    private Bundle deviceParameters = new Bundle();
    /** Parameters of the running connection. */
    private Bundle settings = new Bundle();
    private BleGattClient gattClient;
    private BLEServiceChecker serviceChecker;
    private ArrayList<BLEService> services = new ArrayList<BLEService>();
    private volatile int state = STATE_DISCONNECTED;
    private int connectMode = 0;
    private boolean gattStarted = false;
    private boolean waitingBond = false;
    private boolean receiverRegistered = false;
    private long connectedTime = 0;
    private ErrorInfo cancelError = null;
    private HashSet<BluetoothGattDescriptor> notificationWrites = new HashSet<BluetoothGattDescriptor>();
    private BleReport report = new BleReport();
    private volatile BLEOnGattCommunicationCallback gattCallback = null;
    private volatile BLEOnDeviceStateChangeCallback stateCallback = null;

    private BLEDevice(BluetoothDevice device, Context context) {
        this.bluetoothDevice = device;
        this.context = context;
        this.logPrefix = TAG + "(" + device.getAddress() + ")";
        this.gattClient = new BleGattClient(device, context, this);
        this.serviceChecker = new BLEServiceChecker(context, device.getAddress());
    }

    /**
     * Returns the device of this address, creating it on first use.
     *
     * @param device  BluetoothDevice
     * @param name    local name from the advertisement (null keeps the known one)
     * @param rssi    signal strength (0 keeps the known one)
     * @param context Context
     * @return BLEDevice
     */
    public static synchronized BLEDevice getOrCreate(BluetoothDevice device, String name, long rssi, Context context) {
        BLEDevice bleDevice = devices.get(device.getAddress());
        if (bleDevice == null) {
            bleDevice = new BLEDevice(device, context);
            devices.put(device.getAddress(), bleDevice);
        }
        if (name != null) {
            bleDevice.localName = name;
        }
        if (rssi != 0) {
            bleDevice.rssi = rssi;
        }
        return bleDevice;
    }

    /**
     * Sets parameters of every device; keys this class does not know are ignored.
     * @param bundle parameters
     */
    public static synchronized void setParameter(Bundle bundle) {
        parameters.putAll(ObjectCopy.SelectCopy(bundle, parameters.keySet()));
    }

    /**
     * @param keys keys to get (null: all)
     * @return a new Bundle with the parameters of every device
     */
    public static synchronized Bundle getParameter(Collection<String> keys) {
        return ObjectCopy.SelectCopy(parameters, keys == null ? parameters.keySet() : keys);
    }

    /**
     * Sets parameters of this device; they apply from the next connect.
     * @param bundle parameters
     */
    public void setDeviceParameter(Bundle bundle) {
        synchronized (BLEDevice.class) {
            deviceParameters.putAll(ObjectCopy.SelectCopy(bundle, parameters.keySet()));
        }
    }

    /**
     * @param keys keys to get (null: all)
     * @return a new Bundle with the parameters of this device
     */
    public Bundle getDeviceParameter(Collection<String> keys) {
        synchronized (BLEDevice.class) {
            Bundle all = getParameter(null);
            all.putAll(deviceParameters);
            return ObjectCopy.SelectCopy(all, keys == null ? all.keySet() : keys);
        }
    }

    /**
     * Adds a service element the device must have; a connection whose discovered services lack
     * one ends with BLELIB_ERROR_SHORTAGE_SERVICES. The list is kept per address.
     *
     * @param serviceUuid        service
     * @param characteristicUuid characteristic
     * @param descriptorUuid     descriptor of the characteristic, or null
     */
    public void addCheckService(UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid) {
        BluetoothGattService service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(characteristicUuid, 0, 0);
        service.addCharacteristic(characteristic);
        if (descriptorUuid != null) {
            characteristic.addDescriptor(new BluetoothGattDescriptor(descriptorUuid, 0));
        }
        BLECharacteristic bleCharacteristic = new BLEService(service).getBleCharacteristics(null)[0];
        if (descriptorUuid == null) {
            serviceChecker.addCharacteristic(bleCharacteristic);
        } else {
            serviceChecker.addDescriptor(bleCharacteristic.getBleDescriptor(null)[0]);
        }
    }

    /**
     * Starts a connection.
     *
     * @param connectMode 0: registration, otherwise: authentication (reported, and registration
     *                    goes first in BLEManager's queue)
     * @param timeoutSec  seconds until a connection not yet completed is cancelled with
     *                    BLELIB_ERROR_CONNECT_TIMEOUT; 0 or less waits without limit
     * @return success, BLUETOOTH_OFF, ILLEGAL_CALL (not disconnected) or CONNECT_DUPLICATION
     *         (the system is connected to it and bleDuplicateConnection is false)
     */
    public ErrorInfo connect(int connectMode, int timeoutSec) {
        BLELog.info(logPrefix, DebugLog.eLogKind.S, connectMode, ",", timeoutSec);
        BLEManager manager = BLEManager.getInstance(context);
        if (manager.getBluetoothState() != 2) {
            return BLEErrorCode.makeError(2);
        }
        Bundle connectSettings = getDeviceParameter(null);
        synchronized (this) {
            if (state != STATE_DISCONNECTED) {
                return BLEErrorCode.makeError(3);
            }
            if (!connectSettings.getBoolean("bleDuplicateConnection")
                    && gattClient.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
                return BLEErrorCode.makeError(7);
            }
            settings = connectSettings;
            this.connectMode = connectMode;
            gattStarted = false;
            waitingBond = false;
            connectedTime = 0;
            cancelError = null;
            startReport();
            registerReceiver();
            setState(STATE_CONNECTING, BLEErrorCode.makeError(0));
            if (timeoutSec > 0) {
                getHandler().postDelayed(connectTimeoutTask, timeoutSec * 1000L);
            }
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_DEVICE_CONNECTING"));
        manager.issueEvent("CMD_ADD_DEVICE", this,
                connectMode == 0 ? PriorityQueue.Priority.HIGH : PriorityQueue.Priority.LOW, connectCallback);
        return BLEErrorCode.makeError(0);
    }

    /**
     * Ends the connection (or the connection attempt): the device goes to 64, then to 16 with the
     * given error once the link is down.
     *
     * @param error the reason reported with the state changes (null: success)
     */
    public synchronized void connectCancel(ErrorInfo error) {
        BLELog.info(logPrefix, DebugLog.eLogKind.S, state, ",", error);
        if (state == STATE_DISCONNECTED || state == STATE_DISCONNECTING) {
            return;
        }
        cancelError = (error != null) ? error : BLEErrorCode.makeError(0);
        getHandler().removeCallbacks(connectTimeoutTask);
        getHandler().removeCallbacks(discoverTimeoutTask);
        setState(STATE_DISCONNECTING, cancelError);
        report.timing.disconnectingMs = nowMs();
        if (gattStarted) {
            report.currentTrial.apiCalls.disconnect = nowMs();
            getHandler().postDelayed(disconnectTimeoutTask, settings.getInt("bleDoneDisconnectTimeout"));
            gattClient.disconnect();
        } else {
            finish(cancelError);
        }
    }

    /**
     * @return the connect mode given to the last connect (0: registration)
     */
    public int getConnectMode() {
        return connectMode;
    }

    /** @return the Bluetooth address */
    public String getAddress() {
        return bluetoothDevice.getAddress();
    }

    /**
     * @return the local name from the advertisement, else the name the system knows
     */
    public String getLocalName() {
        return (localName != null) ? localName : bluetoothDevice.getName();
    }

    /** @return the alias the system keeps for the device, or null */
    public String getAliasName() {
        return gattClient.getAlias();
    }

    /** Sets the alias the system keeps for the device. */
    public void setAliasName(String aliasName) {
        gattClient.setAlias(aliasName);
    }

    /** Sets the receiver of GATT results; it is called on the device handler thread. */
    public void setOnGattCommunicationCallback(BLEOnGattCommunicationCallback callback) {
        gattCallback = callback;
    }

    /** Sets the receiver of state changes; it is called on the device handler thread. */
    public void setOnDeviceStateChangeCallback(BLEOnDeviceStateChangeCallback callback) {
        stateCallback = callback;
    }

    /**
     * @param uuids services to get (null or empty: all)
     * @return the discovered services, in the order of uuids
     */
    public synchronized BLEService[] getServices(UUID[] uuids) {
        if (uuids == null || uuids.length == 0) {
            return services.toArray(new BLEService[services.size()]);
        }
        ArrayList<BLEService> found = new ArrayList<BLEService>();
        for (UUID uuid : uuids) {
            for (BLEService service : services) {
                if (service.getUuid().equalsIgnoreCase(uuid.toString())) {
                    found.add(service);
                }
            }
        }
        return found.toArray(new BLEService[found.size()]);
    }

    /**
     * @return the discovered characteristic, or null
     */
    public BLECharacteristic searchBLECharacteristic(UUID serviceUuid, UUID characteristicUuid) {
        for (BLEService service : getServices(new UUID[]{serviceUuid})) {
            BLECharacteristic[] characteristics = service.getBleCharacteristics(new UUID[]{characteristicUuid});
            if (characteristics.length > 0) {
                return characteristics[0];
            }
        }
        return null;
    }

    /**
     * @return the discovered descriptor, or null
     */
    public BLEDescriptor searchBLEDescriptor(UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid) {
        BLECharacteristic characteristic = searchBLECharacteristic(serviceUuid, characteristicUuid);
        if (characteristic != null) {
            BLEDescriptor[] descriptors = characteristic.getBleDescriptor(new UUID[]{descriptorUuid});
            if (descriptors.length > 0) {
                return descriptors[0];
            }
        }
        return null;
    }

    /**
     * Reads a characteristic; the value comes back through
     * {@link BLEOnGattCommunicationCallback#onCharacteristicChanged}.
     */
    public ErrorInfo readCharacteristic(UUID serviceUuid, UUID characteristicUuid) {
        return readCharacteristic(searchBLECharacteristic(serviceUuid, characteristicUuid));
    }

    /**
     * Reads a characteristic; the value comes back through
     * {@link BLEOnGattCommunicationCallback#onCharacteristicChanged}.
     */
    public synchronized ErrorInfo readCharacteristic(BLECharacteristic characteristic) {
        ErrorInfo error = checkRequest(characteristic, BluetoothGattCharacteristic.PROPERTY_READ);
        if (error.isSuccess()) {
            readAction.callback(null, SystemClock.uptimeMillis(), characteristic.getBluetoothGattCharacteristic());
        }
        return error;
    }

    /**
     * Writes a characteristic; the result comes back through
     * {@link BLEOnGattCommunicationCallback#onCharacteristicWrite}.
     *
     * @param writeType 1: with response, 2: without response, otherwise the characteristic's own
     */
    public ErrorInfo writeCharacteristic(UUID serviceUuid, UUID characteristicUuid, byte[] value, int writeType) {
        return writeCharacteristic(searchBLECharacteristic(serviceUuid, characteristicUuid), value, writeType);
    }

    /**
     * Writes a characteristic; the result comes back through
     * {@link BLEOnGattCommunicationCallback#onCharacteristicWrite}.
     *
     * @param writeType 1: with response, 2: without response, otherwise the characteristic's own
     */
    public synchronized ErrorInfo writeCharacteristic(BLECharacteristic characteristic, byte[] value, int writeType) {
        ErrorInfo error = checkRequest(characteristic, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        if (error.isSuccess()) {
            writeAction.callback(null, SystemClock.uptimeMillis(), characteristic.getBluetoothGattCharacteristic(),
                    Arrays.copyOf(value, value.length), writeType);
        }
        return error;
    }

    /**
     * Reads a descriptor; the value comes back through
     * {@link BLEOnGattCommunicationCallback#onDescriptorChanged}.
     */
    public synchronized ErrorInfo readDescriptor(BLEDescriptor descriptor) {
        ErrorInfo error = checkRequest(descriptor, 0);
        if (error.isSuccess()) {
            readDescriptorAction.callback(null, SystemClock.uptimeMillis(), descriptor.getBluetoothGattDescriptor());
        }
        return error;
    }

    /**
     * Writes a descriptor; the result comes back through
     * {@link BLEOnGattCommunicationCallback#onDescriptorWrite}.
     */
    public synchronized ErrorInfo writeDescriptor(BLEDescriptor descriptor, byte[] value) {
        ErrorInfo error = checkRequest(descriptor, 0);
        if (error.isSuccess()) {
            writeDescriptorAction.callback(null, SystemClock.uptimeMillis(), descriptor.getBluetoothGattDescriptor(),
                    Arrays.copyOf(value, value.length));
        }
        return error;
    }

    /**
     * Switches notifications (indications when the characteristic only indicates) and writes its
     * client characteristic configuration; the result comes back through
     * {@link BLEOnGattCommunicationCallback#onNotificationSet}.
     */
    public ErrorInfo setNotificationValue(UUID serviceUuid, UUID characteristicUuid, boolean enable) {
        return setNotificationValue(searchBLECharacteristic(serviceUuid, characteristicUuid), enable);
    }

    /**
     * Switches notifications (indications when the characteristic only indicates) and writes its
     * client characteristic configuration; the result comes back through
     * {@link BLEOnGattCommunicationCallback#onNotificationSet}.
     */
    public synchronized ErrorInfo setNotificationValue(BLECharacteristic characteristic, boolean enable) {
        ErrorInfo error = checkRequest(characteristic, BluetoothGattCharacteristic.PROPERTY_NOTIFY
                | BluetoothGattCharacteristic.PROPERTY_INDICATE);
        if (error.isSuccess() && configurationOf(characteristic.getBluetoothGattCharacteristic()) == null) {
            error = BLEErrorCode.makeError(0x24);
        }
        if (error.isSuccess()) {
            notificationAction.callback(null, SystemClock.uptimeMillis(), characteristic.getBluetoothGattCharacteristic(), enable);
        }
        return error;
    }

    /**
     * Requests an MTU; the result comes back through
     * {@link BLEOnGattCommunicationCallback#onMtuChanged}.
     *
     * @param mtu usable payload size (ATT MTU - 3)
     */
    public synchronized ErrorInfo requestMtu(int mtu) {
        ErrorInfo error = (state == STATE_CONNECTED) ? BLEErrorCode.makeError(0) : BLEErrorCode.makeError(3);
        if (error.isSuccess()) {
            mtuAction.callback(null, SystemClock.uptimeMillis(), mtu);
        }
        return error;
    }

    /**
     * @param connectionPriority BluetoothGatt.CONNECTION_PRIORITY_*
     * @return success, ILLEGAL_CALL (not connected) or INTERNAL (refused)
     */
    public synchronized ErrorInfo requestConnectionPriority(int connectionPriority) {
        if (state != STATE_CONNECTED) {
            return BLEErrorCode.makeError(3);
        }
        return BLEErrorCode.makeError(gattClient.requestConnectionPriority(connectionPriority) ? 0 : 0x0F);
    }

    /** @return the log prefix, for BLEManager's queue logs */
    @Override
    public String toString() {
        return logPrefix;
    }

//--------------------------------------------------------------------------------------------------
// GATT requests (retried by GattRetryRunnable; args[0] is the time of the first try)
//--------------------------------------------------------------------------------------------------
    private final IAction readAction = new IAction() {
        @Override
        public void callback(Object event, Object... args) {
            retryIfRefused(this, args, gattClient.readCharacteristic((BluetoothGattCharacteristic) args[1]));
        }
    };

    private final IAction writeAction = new IAction() {
        @Override
        public void callback(Object event, Object... args) {
            BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) args[1];
            int writeType = (Integer) args[3];
            synchronized (BLEDevice.this) {
                characteristic.setValue((byte[]) args[2]);
                if (writeType == 1) {
                    characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                } else if (writeType == 2) {
                    characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                }
                retryIfRefused(this, args, gattClient.writeCharacteristic(characteristic));
            }
        }
    };

    private final IAction readDescriptorAction = new IAction() {
        @Override
        public void callback(Object event, Object... args) {
            retryIfRefused(this, args, gattClient.readDescriptor((BluetoothGattDescriptor) args[1]));
        }
    };

    private final IAction writeDescriptorAction = new IAction() {
        @Override
        public void callback(Object event, Object... args) {
            BluetoothGattDescriptor descriptor = (BluetoothGattDescriptor) args[1];
            synchronized (BLEDevice.this) {
                descriptor.setValue((byte[]) args[2]);
                retryIfRefused(this, args, gattClient.writeDescriptor(descriptor));
            }
        }
    };

    private final IAction notificationAction = new IAction() {
        @Override
        public void callback(Object event, Object... args) {
            BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) args[1];
            boolean enable = (Boolean) args[2];
            BluetoothGattDescriptor descriptor = configurationOf(characteristic);
            synchronized (BLEDevice.this) {
                boolean started = gattClient.setCharacteristicNotification(characteristic, enable);
                if (started) {
                    if (!enable) {
                        descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                    } else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    } else {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    }
                    notificationWrites.add(descriptor);
                    started = gattClient.writeDescriptor(descriptor);
                    if (!started) {
                        notificationWrites.remove(descriptor);
                    }
                }
                retryIfRefused(this, args, started);
            }
        }
    };

    private final IAction mtuAction = new IAction() {
        @Override
        public void callback(Object event, Object... args) {
            retryIfRefused(this, args, gattClient.requestMtu((Integer) args[1]));
        }
    };

    private synchronized void retryIfRefused(IAction action, Object[] args, boolean started) {
        if (started || state != STATE_CONNECTED) {
            return;
        }
        if (SystemClock.uptimeMillis() - (Long) args[0] < settings.getInt("bleGattCommunicationTimeout")) {
            report.connectResult.gattRetry++;
            getHandler().postDelayed(new GattRetryRunnable(this, action, args),
                    settings.getInt("bleGattCommunicationRetryInterval"));
        } else {
            BLELog.warn(logPrefix, DebugLog.eLogKind.M, "gatt request refused until timeout");
            connectCancel(BLEErrorCode.makeError(0x26));
        }
    }

    private ErrorInfo checkRequest(Object target, int properties) {
        if (state != STATE_CONNECTED) {
            return BLEErrorCode.makeError(3);
        }
        if (target == null) {
            return BLEErrorCode.makeError(4);
        }
        if (properties != 0 && (((BLECharacteristic) target).getProperties() & properties) == 0) {
            return BLEErrorCode.makeError(0x24);
        }
        return BLEErrorCode.makeError(0);
    }

    private static BluetoothGattDescriptor configurationOf(BluetoothGattCharacteristic characteristic) {
        return characteristic.getDescriptor(BLEUuids.Descriptor.CLIENT_CHARACTERISTIC_CONFIGURATION);
    }

//--------------------------------------------------------------------------------------------------
// Connection
//--------------------------------------------------------------------------------------------------
    /** Called by BLEManager when this device's turn to connect has come. */
    private final BLEManager.ConnectCallback connectCallback = new BLEManager.ConnectCallback() {
        @Override
        public void connect() {
            getHandler().postDelayed(connectGattTask, Math.max(0, settings.getInt("bleWaitConnectGattInterval")));
        }
    };

    private final Runnable connectGattTask = new Runnable() {
        @Override
        public void run() {
            synchronized (BLEDevice.this) {
                if (state != STATE_CONNECTING || gattStarted) {
                    return;
                }
                gattStarted = true;
                BleReport.Trial trial = new BleReport.Trial();
                report.trials.add(trial);
                report.currentTrial = trial;
                trial.apiCalls.connectGatt = nowMs();
                gattClient.connect();
            }
        }
    };

    private final Runnable connectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (state == STATE_CONNECTING) {
                connectCancel(BLEErrorCode.makeError(0x12));
            }
        }
    };

    private final Runnable discoverTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (state == STATE_CONNECTING) {
                connectCancel(BLEErrorCode.makeError(0x21));
            }
        }
    };

    /** Ends a cancelled connection whose disconnect callback did not come. */
    private final Runnable disconnectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            synchronized (BLEDevice.this) {
                if (state == STATE_DISCONNECTING) {
                    finish(cancelError);
                }
            }
        }
    };

    private synchronized void handleConnectionState(int status, int newState) {
        BLELog.info(logPrefix, DebugLog.eLogKind.M, "state:", state, ", gatt:", status, ",", newState);
        if (status != BluetoothGatt.GATT_SUCCESS && report.currentTrial != null) {
            report.currentTrial.errorDetail.gattStatusCodes.add(status);
            report.connectResult.gattStatusCode = status;
        }
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            if (state == STATE_DISCONNECTING) {
                gattClient.disconnect();
            } else if (state == STATE_CONNECTING && report.currentTrial != null) {
                report.currentTrial.timing.connectedMs = nowMs();
                if (settings.getBoolean("bleCallRefreshFlag")) {
                    gattClient.refreshGatt();
                }
                if (settings.getBoolean("bleCallCreateBondFlag") && gattClient.getBondState() == BluetoothDevice.BOND_NONE) {
                    report.currentTrial.apiCalls.createBond = nowMs();
                    gattClient.createBond();
                }
                waitingBond = settings.getBoolean("bleWaitBondedFlag") && !gattClient.isBonded();
                if (!waitingBond) {
                    discoverServices();
                }
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            if (state == STATE_DISCONNECTING) {
                finish(cancelError);
            } else if (state == STATE_CONNECTING || state == STATE_CONNECTED) {
                boolean shortConnection = connectedTime != 0 && SystemClock.uptimeMillis() - connectedTime < SHORT_CONNECTION_MS;
                ErrorInfo error = BLEErrorCode.makeError(shortConnection ? 0x25 : 0x06);
                getHandler().removeCallbacks(connectTimeoutTask);
                getHandler().removeCallbacks(discoverTimeoutTask);
                setState(STATE_DISCONNECTING, error);
                finish(error);
            }
        }
    }

    private void discoverServices() {
        waitingBond = false;
        report.currentTrial.timing.discoverStartMs = nowMs();
        getHandler().postDelayed(discoverTimeoutTask, settings.getInt("bleDiscoverServiceTimeout"));
        gattClient.discoverServices();
    }

    private synchronized void handleServicesDiscovered(int status) {
        if (state != STATE_CONNECTING) {
            return;
        }
        getHandler().removeCallbacks(discoverTimeoutTask);
        report.currentTrial.timing.discoverEndMs = nowMs();
        if (status != BluetoothGatt.GATT_SUCCESS) {
            connectCancel(BLEErrorCode.makeError(0x23));
            return;
        }
        services.clear();
        List<BluetoothGattService> gattServices = gattClient.getServices();
        if (gattServices != null) {
            for (BluetoothGattService service : gattServices) {
                services.add(new BLEService(service));
            }
        }
        if (!serviceChecker.checkServices(services)) {
            connectCancel(BLEErrorCode.makeError(0x22));
            return;
        }
        getHandler().removeCallbacks(connectTimeoutTask);
        connectedTime = SystemClock.uptimeMillis();
        report.timing.connectedMs = nowMs();
        setState(STATE_CONNECTED, BLEErrorCode.makeError(0));
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_DEVICE_CONNECTED"));
        BLEManager.getInstance(context).transitToConnected(this);
    }

    /** Closes the connection and reports 16 with the error, which also carries the report. */
    private void finish(ErrorInfo error) {
        getHandler().removeCallbacks(disconnectTimeoutTask);
        gattClient.close();
        if (settings.getBoolean("bleCallRemoveBondFlag") && gattClient.getBondState() != BluetoothDevice.BOND_NONE) {
            if (report.currentTrial != null) {
                report.currentTrial.apiCalls.removeBond = nowMs();
            }
            gattClient.removeBond();
        }
        if (receiverRegistered) {
            context.unregisterReceiver(bondReceiver);
            receiverRegistered = false;
        }
        services.clear();
        notificationWrites.clear();
        report.timing.disconnectedMs = nowMs();
        report.peripheral.bondState = gattClient.getBondState();
        report.connectResult.error = error;
        if (report.currentTrial != null) {
            report.currentTrial.errorDetail.errorCode = error.getErrorCode();
        }
        error.setComTracking(report.toRecord(), "ble");
        setState(STATE_DISCONNECTED, error);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_DEVICE_DISCONNECTED"));
        BLEManager.getInstance(context).issueEvent("CMD_REMOVE_DEVICE", this);
    }

    private void setState(final int newState, final ErrorInfo error) {
        final int oldState = state;
        state = newState;
        BLELog.info(logPrefix, DebugLog.eLogKind.M, oldState, " -> ", newState, ", ", error);
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                BLEOnDeviceStateChangeCallback callback = stateCallback;
                if (callback != null) {
                    callback.onDeviceStateChange(oldState, newState, 0, error);
                }
            }
        });
    }

    private void startReport() {
        report = new BleReport();
        report.extras = ObjectCopy.deepCopy(settings);
        report.bootMs = SystemClock.elapsedRealtime();
        report.connectCount = 1;
        report.peripheral.address = getAddress();
        report.peripheral.deviceName = String.valueOf(getLocalName());
        report.peripheral.rssi = rssi;
        report.peripheral.context = context;
        report.timing.timestamp = Calendar.getInstance();
        report.timing.startMs = nowMs();
        report.connectResult.mode = connectMode;
    }

    private static long nowMs() {
        return System.nanoTime() / 1000000;
    }

    private static synchronized Handler getHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("BLEDeviceHandler");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

//--------------------------------------------------------------------------------------------------
// Bonding
//--------------------------------------------------------------------------------------------------
    private void registerReceiver() {
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
            context.registerReceiver(bondReceiver, filter);
            receiverRegistered = true;
        }
    }

    private final BroadcastReceiver bondReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context receiverContext, final Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null && device.getAddress().equals(getAddress())) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        handleBondEvent(intent);
                    }
                });
            }
        }
    };

    private synchronized void handleBondEvent(Intent intent) {
        if (state != STATE_CONNECTING || report.currentTrial == null) {
            return;
        }
        BleReport.Trial.BondEvents events = report.currentTrial.bondEvents;
        if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(intent.getAction())) {
            events.pairingRequest = nowMs();
            int variant = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, -1);
            if (variant == BluetoothDevice.PAIRING_VARIANT_PIN && settings.getBoolean("bleAutoSetPinFlag")) {
                report.currentTrial.apiCalls.setPin = nowMs();
                gattClient.setPin(settings.getString("blePinCode"));
            } else if (settings.getBoolean("bleAutoPairFlag")) {
                report.currentTrial.apiCalls.setPairingConfirmation = nowMs();
                gattClient.setPairingConfirmation();
            }
            return;
        }
        int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
        if (bondState == BluetoothDevice.BOND_BONDING) {
            events.bonding = nowMs();
        } else if (bondState == BluetoothDevice.BOND_BONDED) {
            events.bonded = nowMs();
        } else {
            events.bondStateNone = nowMs();
        }
        // A failed bond leaves the device unbonded; discovery then goes on and the device's
        // encrypted requests decide.
        if (waitingBond && bondState != BluetoothDevice.BOND_BONDING) {
            discoverServices();
        }
    }

//--------------------------------------------------------------------------------------------------
// BLEGattClientCallback: each event is handed to the handler thread
//--------------------------------------------------------------------------------------------------
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, BluetoothDevice device, final int status, final int newState) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                handleConnectionState(status, newState);
            }
        });
    }

    @Override
    public void onServicesDiscovered(final int status) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                handleServicesDiscovered(status);
            }
        });
    }

    @Override
    public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
        postCharacteristicChanged(characteristic, BluetoothGatt.GATT_SUCCESS);
    }

    @Override
    public void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status) {
        postCharacteristicChanged(characteristic, status);
    }

    private void postCharacteristicChanged(BluetoothGattCharacteristic characteristic, final int status) {
        final BLECharacteristic bleCharacteristic = wrap(characteristic);
        final byte[] value = characteristic.getValue();
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                BLEOnGattCommunicationCallback callback = gattCallback;
                if (callback != null && bleCharacteristic != null) {
                    callback.onCharacteristicChanged(bleCharacteristic, value == null ? null : value.clone(), gattError(status));
                }
            }
        });
    }

    @Override
    public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, final int status) {
        final BLECharacteristic bleCharacteristic = wrap(characteristic);
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                BLEOnGattCommunicationCallback callback = gattCallback;
                if (callback != null && bleCharacteristic != null) {
                    callback.onCharacteristicWrite(bleCharacteristic, gattError(status));
                }
            }
        });
    }

    @Override
    public void onDescriptorRead(BluetoothGattDescriptor descriptor, final int status) {
        final BLEDescriptor bleDescriptor = wrap(descriptor);
        final byte[] value = descriptor.getValue();
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                BLEOnGattCommunicationCallback callback = gattCallback;
                if (callback != null && bleDescriptor != null) {
                    callback.onDescriptorChanged(bleDescriptor, value == null ? null : value.clone(), gattError(status));
                }
            }
        });
    }

    @Override
    public void onDescriptorWrite(BluetoothGattDescriptor descriptor, final int status) {
        final BLEDescriptor bleDescriptor = wrap(descriptor);
        final boolean notificationSet;
        synchronized (this) {
            notificationSet = notificationWrites.remove(descriptor);
        }
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                BLEOnGattCommunicationCallback callback = gattCallback;
                if (callback == null || bleDescriptor == null) {
                    return;
                }
                if (notificationSet) {
                    callback.onNotificationSet(bleDescriptor.getBleCharacteristic(), gattError(status));
                } else {
                    callback.onDescriptorWrite(bleDescriptor, gattError(status));
                }
            }
        });
    }

    @Override
    public void onMtuChanged(final int mtu, final int status) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                BLEOnGattCommunicationCallback callback = gattCallback;
                if (callback != null) {
                    callback.onMtuChanged(mtu, gattError(status));
                }
            }
        });
    }

    /** The wrapper of a discovered characteristic, or null. */
    private synchronized BLECharacteristic wrap(BluetoothGattCharacteristic characteristic) {
        for (BLEService service : services) {
            for (BLECharacteristic bleCharacteristic : service.getBleCharacteristics(null)) {
                if (bleCharacteristic.getBluetoothGattCharacteristic() == characteristic) {
                    return bleCharacteristic;
                }
            }
        }
        return null;
    }

    /** The wrapper of a discovered descriptor, or null. */
    private synchronized BLEDescriptor wrap(BluetoothGattDescriptor descriptor) {
        BLECharacteristic characteristic = wrap(descriptor.getCharacteristic());
        if (characteristic != null) {
            for (BLEDescriptor bleDescriptor : characteristic.getBleDescriptor(null)) {
                if (bleDescriptor.getBluetoothGattDescriptor() == descriptor) {
                    return bleDescriptor;
                }
            }
        }
        return null;
    }

    /** Success, or the GATT code of a platform status (GATT_SUCCESS is the GATT flag with status 0). */
    private static ErrorInfo gattError(int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            return BLEErrorCode.makeError(0);
        }
        return new BLEErrorInfo(BLEErrorInfoConst.GATT_SUCCESS, status);
    }
}
