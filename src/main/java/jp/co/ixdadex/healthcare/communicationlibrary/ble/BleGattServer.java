/*
 * Runs two Android GATT servers for a connected device: one answers reads of the Current Time
 * characteristic with the phone's local clock, and one carries a notify-only alert characteristic.
 * startServices opens either or both according to a bit mask, and closeServers cancels connections
 * and closes them. Each server field is guarded by its own lock object, ctsLock or alertLock, and
 * the two are never held at once. The alert callback keeps notifyDevices up to date from
 * client-configuration descriptor writes and disconnects. sendNotification reads that set when no
 * single target device is given.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.text.format.Time;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import jp.co.ixdadex.healthcare.communicationlibrary.ble.constant.BLEUuids;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugObject;

/**
 * Built only through the protected constructor, so instances come from code in this package or
 * subclasses; the final modifier rules out subclasses.
 */
public final class BleGattServer {
    private DebugObject debugObject = new DebugObject();
    /**
     * Used to look up the BluetoothManager and to open both GATT servers, so it must be non-null
     * before startServices or closeServers runs.
     */
    Context context = null;

    /**
     * Null while the time server is closed; written only under ctsLock by startServices and
     * closeServers.
     */
    BluetoothGattServer ctsServer = null;
    Object ctsLock = new Object();

    /**
     * Null while the alert server is closed; read and written under alertLock so callbacks and
     * sendNotification see either a live server or null.
     */
    BluetoothGattServer alertServer = null;
    Object alertLock = new Object();

    /**
     * Devices that wrote ENABLE_NOTIFICATION_VALUE to the alert descriptor and have not since
     * disabled it or disconnected; every access synchronizes on the set itself.
     */
    Set<BluetoothDevice> notifyDevices = new HashSet<BluetoothDevice>();

    /**
     * Incremented once per startServices call that actually tries to build the time service, even
     * if opening then fails.
     */
    int ctsStartCount = 0;
    int alertStartCount = 0;
    /**
     * Incremented by onServiceAdded whatever the reported status, so it counts callbacks, not
     * successful additions.
     */
    int ctsAddedCount = 0;
    int alertAddedCount = 0;

    /**
     * Callbacks for the time server; only the read request produces a response, the other handlers
     * only call super and log.
     */
    private final BluetoothGattServerCallback ctsCallback = new BluetoothGattServerCallback() {

        /**********************************************************************
         * デバイスのGattサービス
         * Current Time Service
         * CTS(Current Time Service)を読むときだけ呼ばれる
         *
         * パラメータデータ構造
         * {
         *     years byte[2] リトルエンディアン（1バイト目：LSB、2バイト目：MSB）。
         *     months byte[1] 1～12
         *     days byte[1] 1～31
         *     hours byte[1] 0～23
         *     minutes byte[1] 0～59
         *     seconds byte[1] 0～59
         *     weekdays byte[1] 1～7：月～日
         *     fractions256 byte[1] （1/256秒）未使用時0
         *     adjust_reason byte[1] 未使用時0
         * }
         *
         * @param device            接続デバイス
         * @param requestId         リクエストId
         * @param offset            オフセット
         * @param characteristic    BluetoothGattCharacteristic
         *
         *********************************************************************/
        @Override
        public void onCharacteristicReadRequest(BluetoothDevice device, int requestId,
                                                int offset, BluetoothGattCharacteristic characteristic) {

            super.onCharacteristicReadRequest(device, requestId, offset, characteristic);
            // The log call takes a variable list of values, with the "," strings acting as
            // separators in the output.
            BLELog.log("bluetoothGattServerCallbackCTS", DebugLog.eLogKind.M, device.getAddress(), ","
                    , requestId, ","
                    , offset, ","
                    , characteristic.getUuid());

            // 現在日時の取得
            @SuppressWarnings("deprecation")
            Time now = new Time();
            // Time reads the local time zone, so the bytes sent are local wall-clock values, not
            // UTC.
            now.setToNow();

            // パラメータの作成
            byte[] ctsResponse = new byte[10];

            // 年
            ctsResponse[0] = (byte) (now.year % 0x100);
            // Integer division keeps the high byte, giving little-endian order; for example a year
            // of 0x0123 is sent as 0x23 then 0x01.
            ctsResponse[1] = (byte) (now.year / 0x100);

            // 月、日、時、分、秒
            ctsResponse[2] = (byte) (now.month + 1);
            // Time.month runs 0 to 11, hence the +1 on the line above to reach the 1 to 12 range;
            // monthDay is already 1-based.
            ctsResponse[3] = (byte) now.monthDay;
            ctsResponse[4] = (byte) now.hour;
            ctsResponse[5] = (byte) now.minute;
            ctsResponse[6] = (byte) now.second;

            // 曜日 TIME_MONDAY:0x01～TIME_SUNDAY:0x07
            ctsResponse[7] = (byte) now.weekDay;
            // Time.weekDay is 0 for Sunday through 6 for Saturday, so Monday to Saturday already
            // match the 1 to 7 encoding and only Sunday needs remapping.
            if (ctsResponse[7] == android.text.format.Time.SUNDAY) {
                // Sunday moves from 0 to 7, so 0 is never sent as a weekday.
                ctsResponse[7] = 7;
            }

            // 未使用時0
            ctsResponse[8] = 0;
            // The last two bytes are the fractions256 and adjust-reason fields, both sent as zero.
            ctsResponse[9] = 0;

            BLELog.log("bluetoothGattServerCallbackCTS", DebugLog.eLogKind.M, "response:", ctsResponse);

            // Taken so closeServers cannot replace ctsServer while the response is being sent.
            synchronized (ctsLock) {
                // The full 10-byte array is sent with the requested offset echoed back and
                // GATT_SUCCESS as status.
                if (!ctsServer.sendResponse(device, requestId,
                        BluetoothGatt.GATT_SUCCESS, offset, ctsResponse)) {
                    BLELog.error("bluetoothGattServerCallbackCTS", DebugLog.eLogKind.M, "sendResponse failed");
                }
            }
        }

        // Writes to the time characteristic are only logged; no sendResponse is made here.
        @Override
        public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId,
                                                 BluetoothGattCharacteristic characteristic,
                                                 boolean preparedWrite, boolean responseNeeded,
                                                 int offset, byte[] value) {
            super.onCharacteristicWriteRequest(device, requestId, characteristic,
                    preparedWrite, responseNeeded, offset, value);
            BLELog.log("bluetoothGattServerCallbackCTS", DebugLog.eLogKind.M, device.getAddress(), ","
                              , characteristic.getUuid(), ","
                              , Arrays.toString(value));
        }

        @Override
        public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
            super.onConnectionStateChange(device, status, newState);
        }

        // Descriptor reads on the time server are logged without a response being sent.
        @Override
        public void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset,
                                            BluetoothGattDescriptor descriptor) {
            super.onDescriptorReadRequest(device, requestId, offset, descriptor);
            BLELog.log("bluetoothGattServerCallbackCTS", DebugLog.eLogKind.M, device.getAddress(), ","
                    , requestId, ","
                    , offset, ","
                    , descriptor.getUuid());
        }

        @Override
        public void onDescriptorWriteRequest(BluetoothDevice device,int requestId,
                                             BluetoothGattDescriptor descriptor,
                                             boolean preparedWrite, boolean responseNeeded,
                                             int offset, byte[] value) {
            super.onDescriptorWriteRequest(device, requestId, descriptor,
                    preparedWrite, responseNeeded, offset, value);
            BLELog.log("bluetoothGattServerCallbackCTS", DebugLog.eLogKind.M, device.getAddress(), ","
                    , descriptor.getUuid());
        }

        @Override
        public void onExecuteWrite(BluetoothDevice device, int requestId, boolean execute) {
            super.onExecuteWrite(device, requestId, execute);
            // The last logged value is the literal true, not the execute argument.
            BLELog.log("bluetoothGattServerCallbackCTS", DebugLog.eLogKind.M, device.getAddress(), ","
                    , requestId, ","
                    , true);

        }

        @Override
        public void onMtuChanged(BluetoothDevice device, int mtu) {
            super.onMtuChanged(device, mtu);
            BLELog.log("bluetoothGattServerCallbackCTS", DebugLog.eLogKind.M, device.getAddress(), ","
                    , mtu);
        }

        @Override
        public void onNotificationSent(BluetoothDevice device, int status) {
            super.onNotificationSent(device, status);
            BLELog.log("bluetoothGattServerCallbackCTS", DebugLog.eLogKind.M, device.getAddress(), ","
                    , status);
        }

        // Called by the stack after addService in openServer completes for the time server.
        @Override
        public void onServiceAdded(int status, BluetoothGattService service) {
            super.onServiceAdded(status, service);

            // Count up
            ctsAddedCount++;

            BLELog.log("bluetoothGattServerCallbackCTS", DebugLog.eLogKind.M, service.getUuid(), ",", status);
        }
    };

    /**
     * Callbacks for the alert server; they keep notifyDevices in step with each client's
     * subscription state and answer descriptor reads and writes.
     */
    private final BluetoothGattServerCallback alertCallback = new BluetoothGattServerCallback() {
        @Override
        public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
            super.onConnectionStateChange(device, status, newState);
            BLELog.log("bluetoothGattServerCallbackCANS", DebugLog.eLogKind.M, device, ",", status, ",", newState);
            // A dropped link also ends the subscription, so a later broadcast from
            // sendNotification skips this device; other state changes leave the set unchanged.
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                synchronized (notifyDevices) {
                    notifyDevices.remove(device);
                }
            }
        }

        @Override
        public void onDescriptorReadRequest(BluetoothDevice device, int requestId,
                                            int offset, BluetoothGattDescriptor descriptor) {
            super.onDescriptorReadRequest(device, requestId, offset, descriptor);
            BLELog.log("bluetoothGattServerCallbackCANS", DebugLog.eLogKind.M, device.getAddress(), ","
                    , requestId, ","
                    , offset, ","
                    , descriptor.getUuid());

            // The descriptor holds whatever the last client wrote; it is shared across clients,
            // not kept per device.
            byte[] current = descriptor.getValue();
            if (current == null) {
                // Before any write the descriptor has no value, so the read reports notifications
                // as disabled rather than sending null.
                current = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
            }
            synchronized (alertLock) {
                // alertServer is checked for null because closeServers may already have closed it;
                // then no response is sent and the failure is logged.
                if (alertServer == null || !alertServer.sendResponse(device, requestId,
                        BluetoothGatt.GATT_SUCCESS, offset, current)) {
                    BLELog.error("bluetoothGattServerCallbackCANS", DebugLog.eLogKind.M, "sendResponse failed");
                }
            }
        }

        @Override
        public void onDescriptorWriteRequest(BluetoothDevice device, int requestId,
                                             BluetoothGattDescriptor descriptor,
                                             boolean preparedWrite, boolean responseNeeded,
                                             int offset, byte[] value) {
            super.onDescriptorWriteRequest(device, requestId, descriptor,
                    preparedWrite, responseNeeded, offset, value);
            BLELog.log("bluetoothGattServerCallbackCANS", DebugLog.eLogKind.M, device.getAddress(), ","
                    , descriptor.getUuid());

            // ENABLE_NOTIFICATION_VALUE{0x01, 0x00}パターンチェック
            if (Arrays.equals(value, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                synchronized (notifyDevices) {
                    // Adding a device twice has no effect because the set holds each device once.
                    notifyDevices.add(device);
                }
            } else {
                synchronized (notifyDevices) {
                    notifyDevices.remove(device);
                }
            }

            // 状態を更新（次にread同じdescriptorが対象になるため）
            descriptor.setValue(value);

            // A write without response needs no answer; otherwise the written value is echoed back
            // with GATT_SUCCESS.
            if (responseNeeded) {
                synchronized (alertLock) {
                    // Runs under alertLock like the other alert server calls, so it does not race
                    // closeServers.
                    if(!alertServer.sendResponse(device, requestId,
                            BluetoothGatt.GATT_SUCCESS, offset, value)){
                        BLELog.error("bluetoothGattServerCallbackCANS", DebugLog.eLogKind.M, "sendResponse failed");
                    }

                }
            }
        }

        @Override
        public void onNotificationSent(BluetoothDevice device, int status) {
            super.onNotificationSent(device, status);
            BLELog.log("bluetoothGattServerCallbackCANS", DebugLog.eLogKind.M, device.getAddress(), ","
                    , status);
        }

        // Counterpart of the time callback's onServiceAdded for the alert server; it likewise
        // counts every callback whatever the status.
        @Override
        public void onServiceAdded(int status, BluetoothGattService service) {
            super.onServiceAdded(status, service);

            // Count up
            alertAddedCount++;

            BLELog.log("bluetoothGattServerCallbackCANS", DebugLog.eLogKind.M, service.getUuid(), ",", status);
        }
    };

    protected BleGattServer(Context context) {
        this.context = context;
    }

    /**
     * Opens a GATT server bound to callback and registers one service on it; it returns the
     * server, or null on any failure, and in that case no server stays open.
     */
    private BluetoothGattServer openServer(BluetoothGattService bluetoothGattService,
                                           BluetoothGattServerCallback callback) {
        BluetoothGattServer server = null;

        // startServices passes null when building the service failed, so the failure ends here and
        // the caller's field stays null.
        if (bluetoothGattService == null) {
            BLELog.error("BLEGattServer", DebugLog.eLogKind.M, "BluetoothGattService is null");
            return null;
        }

        if (callback == null) {
            BLELog.error("BLEGattServer", DebugLog.eLogKind.M, "BluetoothGattServerCallback is null");
            return null;
        }

        BluetoothManager bluetoothManager = (BluetoothManager) context
                .getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            BLELog.error("BLEGattServer", DebugLog.eLogKind.M, "BluetoothManager is null");
            return null;
        }

        // From this point callback can receive events on Binder threads, so the fields it reads
        // must already be set up.
        server = bluetoothManager.openGattServer(context, callback);
        if (server == null) {
            BLELog.error("BLEGattServer", DebugLog.eLogKind.M, "BluetoothManager.openGattServer failed");
            return null;
        }

        try {
            // addService only starts the registration; completion is reported later through the
            // callback's onServiceAdded.
            if (!server.addService(bluetoothGattService)) {
                BLELog.error("BLEGattServer", DebugLog.eLogKind.M, "BluetoothGattServer.addService failed");
                // Closing here keeps a server without its service from staying open and holding
                // the callback.
                server.close();
                return null;
            }
        }
        catch (Exception e) {
            // If addService throws, the exception is logged, the opened server is closed and null
            // is returned.
            BLELog.warn("BLEGattServer", DebugLog.eLogKind.M, e, new Object[]{e.getMessage()});
            server.close();
            return null;
        }

        return server;
    }

    /**
     * Looks up a characteristic on the alert server only; the time server is never searched.
     */
    final BluetoothGattCharacteristic findCharacteristic(UUID serviceUUID,
                                                         UUID characteristicUUID) {
        BluetoothGattCharacteristic characteristic = null;
        BluetoothGattService service = null;

        synchronized(alertLock) {
            if (alertServer == null) {
                BLELog.error("BLEGattServer", DebugLog.eLogKind.M, "GattServer is stopped");
                return null;
            }

            // Only the service lookup needs the lock; the characteristic search afterwards works
            // on the already-fetched service object.
            service = alertServer.getService(serviceUUID);
        }

        // An unknown service UUID yields null rather than an exception, and so does an unknown
        // characteristic UUID.
        if (service != null) {
            characteristic = service.getCharacteristic(characteristicUUID);
        }

        return characteristic;
    }

    /**
     * Always returns null so callers can clear their field in one assignment, as in ctsServer =
     * closeServer(ctsServer).
     */
    final BluetoothGattServer closeServer(BluetoothGattServer server) {
        if (server != null) {
            // Connections are cancelled before the services are cleared and the server is closed.
            closeConnects(server);
            try {
                server.clearServices();
                server.close();
            } catch (NullPointerException npe) {
                BLELog.error("BLEGattServer", DebugLog.eLogKind.M, npe, new Object[]{npe.getMessage()});
            }
        }
        return null;
    }

    /**
     * Closes both servers, each under its own lock; startServices opens them again.
     */
    final void closeServers() {
        // Each server is closed under its own lock, the time server first; the locks are never
        // held together, which keeps this order from deadlocking with startServices.
        synchronized (ctsLock) {
            ctsServer = closeServer(ctsServer);
        }
        synchronized (alertLock) {
            alertServer = closeServer(alertServer);
        }
    }

    /**
     * Sets the value of a characteristic of the alert server and notifies it to the device, or to
     * every device that enabled notifications when device is null.
     */
    final void sendNotification(UUID serviceUUID, UUID characteristicUUID, byte[] value,
                                BluetoothDevice device) {
        // Fails fast when the alert server is closed or the UUIDs do not match anything on it.
        BluetoothGattCharacteristic characteristic = findCharacteristic(serviceUUID, characteristicUUID);
        if (characteristic == null) {
            BLELog.error("BLEGattServer", DebugLog.eLogKind.M, "characteristic not found:", characteristicUUID);
            return;
        }
        // Subscribers are copied into a local set so the notifyDevices lock is released before any
        // Bluetooth call; with no subscribers and no device the loop sends nothing.
        Set<BluetoothDevice> devices = new HashSet<BluetoothDevice>();
        if (device != null) {
            devices.add(device);
        } else {
            synchronized (notifyDevices) {
                devices.addAll(notifyDevices);
            }
        }
        synchronized (alertLock) {
            // The value is stored on the characteristic and sent to each target under one
            // alertLock hold, so two concurrent calls cannot mix their values.
            characteristic.setValue(value);
            for (BluetoothDevice target : devices) {
                // The false argument sends a notification rather than an indication, so no
                // confirmation from the client is awaited.
                if (alertServer == null || !alertServer.notifyCharacteristicChanged(target, characteristic, false)) {
                    BLELog.error("BLEGattServer", DebugLog.eLogKind.M, "notifyCharacteristicChanged failed:", target);
                }
            }
        }
    }

    /**
     * Cancels every device the BluetoothManager reports as connected under the GATT server
     * profile, through the given server.
     */
    private void closeConnects(BluetoothGattServer server) {
        if (server == null) {
            return;
        }
        BluetoothManager bluetoothManager = (BluetoothManager) context
                .getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            BLELog.error("BLEGattServer", DebugLog.eLogKind.M, "bluetoothManager is null");
            return;
        }
        // The list is asked for again on each call, so devices that connect during teardown may be
        // missed.
        List<BluetoothDevice> deviceList = bluetoothManager.getConnectedDevices(
                BluetoothProfile.GATT_SERVER);
        for (BluetoothDevice device : deviceList) {
            server.cancelConnection(device);
        }
    }

    /**
     * Bit 0 (value 1) asks for the time service and bit 1 (value 2) for the alert service, so a
     * mask of 3 opens both; a server already open is left as it is.
     */
    protected final boolean startServices(int serviceMask) {
        // The time server is set up under ctsLock and the alert server afterwards under alertLock,
        // the same order closeServers uses.
        synchronized (ctsLock) {
            // bit0: CTS
            if (ctsServer == null && (serviceMask & 1) != 0) {
                // Count up
                ctsStartCount++;

                // CTS create
                BluetoothGattService bluetoothGattService =
                        new BluetoothGattService(BLEUuids.Service.CURRENT_TIME,
										         BluetoothGattService.SERVICE_TYPE_PRIMARY);
                // The characteristic is read/notify with read and write permission; it has no
                // descriptor of its own.
                BluetoothGattCharacteristic bluetoothGattCharasteristic =
                        new BluetoothGattCharacteristic(BLEUuids.Characteristic.CURRENT_TIME,
                                                        BluetoothGattCharacteristic.PROPERTY_READ |
                                                        BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                                                        BluetoothGattCharacteristic.PERMISSION_READ |
                                                        BluetoothGattCharacteristic.PERMISSION_WRITE);

                // Service add Characteristic
                if (!bluetoothGattService.addCharacteristic(bluetoothGattCharasteristic)) {
                    BLELog.error("BLEGattServer", DebugLog.eLogKind.M, "BluetoothGattService.addCharacteristic failed");
                    // Setting the service to null makes openServer log and return null, leaving
                    // ctsServer null so a later call can try again.
                    bluetoothGattService = null;
                }

                // GATT open
                ctsServer = openServer(bluetoothGattService, ctsCallback);

            }
        }

        synchronized (alertLock) {
            // bit1: Alert
            if (alertServer == null && (serviceMask & 2) != 0) {
                // Count up
                alertStartCount++;

                // Alert create
                BluetoothGattService bluetoothGattService =
                        new BluetoothGattService(BLEUuids.Service.IXDADEX_CUSTOM_ALERT_NOTIFICATION,
										         BluetoothGattService.SERVICE_TYPE_PRIMARY);

                // This is the client configuration descriptor that alertCallback watches to add
                // and remove notifyDevices entries.
                BluetoothGattDescriptor bluetoothGattDescriptorNoti =
                        new BluetoothGattDescriptor(BLEUuids.Descriptor.CLIENT_CHARACTERISTIC_CONFIGURATION,
                                                    BluetoothGattDescriptor.PERMISSION_READ |
                                                    BluetoothGattDescriptor.PERMISSION_WRITE);

                // The alert characteristic supports only notify, so clients get its value through
                // sendNotification, not by reads.
                BluetoothGattCharacteristic bluetoothGattCharasteristicNewAlert =
                        new BluetoothGattCharacteristic(BLEUuids.Characteristic.IXDADEX_CUSTOM_NEW_ALERT,
                                                        BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                                                        BluetoothGattCharacteristic.PERMISSION_READ |
                                                        BluetoothGattCharacteristic.PERMISSION_WRITE);

                // Characteristic add Descriptor(Notification)
                if (!bluetoothGattCharasteristicNewAlert.addDescriptor(bluetoothGattDescriptorNoti)) {
                    BLELog.error("BLEGattServer", DebugLog.eLogKind.M, "BluetoothGattCharacteristic.addDescriptor failed");
                    bluetoothGattService = null;
                } else {
                    // Service add Characteristic
                    if (!bluetoothGattService.addCharacteristic(bluetoothGattCharasteristicNewAlert))
                    {
                        BLELog.error("BLEGattServer", DebugLog.eLogKind.M, "BluetoothGattService.addCharacteristic failed");
                        bluetoothGattService = null;
                    }
                }

                // GATT open
                alertServer = openServer(bluetoothGattService, alertCallback);
            }
        }

        // Returns true in every case, even when a server failed to open; the server fields are the
        // only record of whether a server is running.
        return true;
    }
}
