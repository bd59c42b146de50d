/*
 * Wraps one BluetoothDevice and its BluetoothGatt connection. GATT requests, bonding, pairing,
 * PIN, passkey and alias calls become synchronized methods that report whether the platform
 * accepted them. GATT results are relayed to a BLEGattClientCallback. connect creates the gatt
 * that every read, write, notification, MTU, priority, discovery, refresh and service-list request
 * needs; while it is null those requests return false, or null for getServices. disconnect drops
 * the link but keeps the gatt, and close releases the gatt and clears the field. Answers arrive
 * later through the inner gattCallback, which records the connection state and forwards each
 * event. Platform methods that aren't public are reached through Reflection, and the reflection
 * exceptions caught are logged and turned into false or null.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.UUID;

import jp.co.ixdadex.healthcare.communicationlibrary.ble.interfaces.BLEGattClientCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.Reflection;

/**
 * BLEGattClient class.
 */
public final class BleGattClient {

    /**
     * Log tag built from the device address, so log lines from several clients running at once can
     * be told apart.
     */
    private String tag;

    /**
     * Receiver of the forwarded GATT events; the constructor rejects null, so the gattCallback
     * handlers call it without a check.
     */
    BLEGattClientCallback callback = null;

    private Context context = null;

    /**
     * Last state stored by onConnectionStateChange, starting as STATE_DISCONNECTED;
     * getLastConnectionState returns it as is, and getConnectionState falls back to it when no
     * BluetoothManager is available.
     */
    int connectionState = BluetoothProfile.STATE_DISCONNECTED;

    /**
     * Target of connectGatt and of every bond, PIN, passkey, alias and pairing call made here.
     */
    BluetoothDevice device = null;

    /**
     * Connection handle set by connect; it is null before the first connect and after close, and
     * each request that needs it returns false while it is null.
     */
    private BluetoothGatt gatt = null;

    /**
     * Constructor
     * @param device BluetoothDevice
     * @param context Context
     * @param bleGattClientCallback BLEGattClientCallback
     */
    protected BleGattClient(BluetoothDevice device, Context context, BLEGattClientCallback bleGattClientCallback) {
        // All three arguments are required; a null one throws IllegalArgumentException naming the
        // three values before any field is set.
        if (device == null || context == null || bleGattClientCallback == null) {
            throw new IllegalArgumentException("BluetoothDevice:" + device + ", Context:" + context + "BLEGattClientCallback:" + bleGattClientCallback);
        }
        this.tag = "BLEGattClient(" + device.getAddress() + ")";
        this.context = context;
        this.device = device;

        this.callback = bleGattClientCallback;
    }


    /**
     * Turns the PIN text into bytes through convertPinToBytes, reached by Reflection on the
     * device; any caught exception is logged and gives null, which setPin reports as an illegal
     * PIN.
     */
    private byte[] toPinBytes(String pinCode) {
        byte[] pin = null;
        try {
            pin = (byte[]) Reflection.invokeMethod(this.device, "convertPinToBytes", new Class[]{String.class},
                    new Object[]{pinCode});
        } catch (IllegalAccessException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException e) {
            BLELog.debug(this.tag, DebugLog.eLogKind.M, e, new Object[]{"convertPinToBytes exception. ", e.getMessage()});
        }

        return pin;
    }

    /**
     * get the BluetoothManager object.
     * @return BluetoothManager
     */
    private BluetoothManager getBluetoothManager() {
        BluetoothManager manager = null;
        // The result can be null when the system service isn't available, so every caller checks
        // it before use.
        manager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);

        return manager;
    }

    /**
     * get Bluetooth adapter state.
     * @return state
     */
    protected synchronized int getAdapterState() {
        // Encodes availability as a small number: 0 when there is no manager or adapter, 1 when
        // the adapter exists but is switched off, and 2 when it is enabled; for example Bluetooth
        // turned off in settings gives 1.
        BluetoothManager manager = getBluetoothManager();

        BluetoothAdapter adapter = null;
        int ret;
        if (manager != null) {
            adapter= manager.getAdapter();
        }
        if(adapter == null) {
            BLELog.debug(this.tag,DebugLog.eLogKind.M,"bluetooth is not available");
            ret = 0;
        } else {
            ret = adapter.isEnabled()? 2 : 1;
        }
        return ret;

    }

    /**
     * request MTU.
     * @param mtu MTU
     * @return request executable
     */
    protected synchronized boolean requestMtu(int mtu) {
        BLELog.debug(this.tag, DebugLog.eLogKind.S, mtu);

        boolean ret = false;
        // Needs API 21 or later and an existing gatt, otherwise false. True only means the request
        // was started; the negotiated size comes back through onMtuChanged.
        if ((Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) && (this.gatt != null)) {
            // Three bytes are added because the caller works in payload size, and onMtuChanged
            // subtracts the same three; asking for 20 requests 23, and a reply of 23 is reported
            // back as 20.
            ret = this.gatt.requestMtu(mtu + 3);
        }
        BLELog.debug(this.tag, DebugLog.eLogKind.E, ret);

        return ret;
    }

    /**
     * Gatt Read characteristic request.
     * @param bluetoothGattCharacteristic BluetoothGattCharacteristic
     * @return request executable
     */
    protected synchronized boolean readCharacteristic(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        bluetoothGattCharacteristic.getUuid();

        boolean ret = false;
        // True only means the platform started the read; the value and status arrive later in
        // onCharacteristicRead and are passed on to callback.onCharacteristicRead.
        if (this.gatt != null) {
            ret = this.gatt.readCharacteristic(bluetoothGattCharacteristic);
        }

        return ret;
    }

    /**
     * Gatt Set characteristic notification.
     * @param bluetoothGattCharacteristic BluetoothGattCharacteristic
     * @param enable enable l flag
     * @return request executable
     */
    protected synchronized boolean setCharacteristicNotification(BluetoothGattCharacteristic bluetoothGattCharacteristic, boolean enable) {
        boolean ret = false;
        BLELog.debug(this.tag, DebugLog.eLogKind.M,
                bluetoothGattCharacteristic.getUuid(), ",",
                enable);

        // This only switches local delivery of notifications for the characteristic; the peer is
        // usually told to send them by writing its client configuration descriptor through
        // writeDescriptor.
        if (this.gatt != null) {
            ret = this.gatt.setCharacteristicNotification(bluetoothGattCharacteristic,enable);
        }
        return ret;

    }

    /**
     * Gatt Read descriptor request.
     * @param  bluetoothGattDescriptor BluetoothGattDescriptor
     * @return result of the flag
     */
    protected synchronized boolean readDescriptor(BluetoothGattDescriptor bluetoothGattDescriptor) {
        boolean ret = false;
        BLELog.debug(this.tag, DebugLog.eLogKind.M, bluetoothGattDescriptor.getUuid());
        // The descriptor value arrives later in onDescriptorRead, which logs it and passes it on
        // to callback.onDescriptorRead.
        if (this.gatt != null) {
            ret = this.gatt.readDescriptor(bluetoothGattDescriptor);
        }
        return ret;
    }

    /**
     * Set pin code.
     * @param pinCode pin code
     * @return result of the flag
     */
    protected synchronized boolean setPin(String pinCode) {
        BLELog.debug(this.tag, DebugLog.eLogKind.S);

        boolean ret = false;
        // A missing device is logged and the result stays false, without trying to convert the
        // PIN.
        if (this.device == null) {
            BLELog.debug(this.tag, DebugLog.eLogKind.M,"device is not available");
        } else {
            // A null from toPinBytes means the conversion failed, and the warning branch below
            // keeps the result false.
            byte[] pin = toPinBytes(pinCode);
            if (pin != null) {
                // From API 19 the public setPin is called directly; on older levels the same
                // method is reached by Reflection, and a failure there leaves the result false.
                if(Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
                    ret = this.device.setPin(pin);
                } else {
                    try {
                        ret = (Boolean) Reflection.invokeMethod(this.device, "setPin", new Class[]{byte[].class}, new Object[]{pin});
                    } catch (IllegalAccessException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException e) {
                        BLELog.debug(this.tag, DebugLog.eLogKind.M, e, new Object[]{"setPin exception. ", e.getMessage()});
                    }
                }
            } else {
                BLELog.warn(this.tag,DebugLog.eLogKind.M,"pinCode is illegal.");
            }
        }
        BLELog.debug(this.tag, DebugLog.eLogKind.E, ret);

        return ret;

    }

    /**
     * get connetion state.
     * @return connection state
     */
    protected synchronized int getConnectionState() {
        // Starts from the cached state so there is still an answer without a BluetoothManager;
        // when a manager exists, its current GATT state for the device replaces the cached value,
        // which can differ if no callback has arrived yet.
        int ret = this.connectionState;
        BluetoothManager manager = getBluetoothManager();
        if (manager != null && this.device != null) {
            ret = manager.getConnectionState(this.device, BluetoothProfile.GATT);
        }

        return ret;
    }

    /**
     * Request connection priority.
     * @param connectionPriority connection priority
     * @return request executable
     */
    protected synchronized boolean requestConnectionPriority(int connectionPriority) {
        BLELog.debug(this.tag, DebugLog.eLogKind.S, connectionPriority);

        boolean ret = false;
        // Needs API 21 or later and an existing gatt; on older levels or without a connection the
        // result is false and nothing is sent.
        if ((Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) && (this.gatt != null)) {
            ret = this.gatt.requestConnectionPriority(connectionPriority);
        }
        BLELog.debug(this.tag, DebugLog.eLogKind.E, ret);

        return ret;
    }

    /**
     * Gatt Write characteristics request.
     * @param bluetoothGattCharacteristic BluetoothGattCharacteristic
     * @return result of the flag
     */
    protected synchronized boolean writeCharacteristic(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        boolean ret = false;
        bluetoothGattCharacteristic.getUuid();
        bluetoothGattCharacteristic.getWriteType();
        bluetoothGattCharacteristic.getValue();

        // Sends whatever value and write type were already set on the characteristic by the
        // caller; true only means the write was started, and completion reaches
        // callback.onCharacteristicWrite with its status.
        if (this.gatt != null) {
            ret = this.gatt.writeCharacteristic(bluetoothGattCharacteristic);
        }

        return ret;
    }

    /**
     * Gatt Write descriptor request.
     * @param  bluetoothGattDescriptor BluetoothGattDescriptor
     * @return result of the flag
     */
    protected synchronized boolean writeDescriptor(BluetoothGattDescriptor bluetoothGattDescriptor) {
        BLELog.debug(this.tag, DebugLog.eLogKind.M, bluetoothGattDescriptor.getUuid()
                , ",", bluetoothGattDescriptor.getValue());
        boolean ret = false;
        // True only means the write was started; the outcome arrives in onDescriptorWrite and is
        // passed on to callback.onDescriptorWrite.
        if (this.gatt != null) {
            ret = this.gatt.writeDescriptor(bluetoothGattDescriptor);
        }
        return ret;
    }

    /**
     * Set passkey.
     * @param passkey passkey code
     * @return result of the flag
     */
    protected synchronized boolean setPasskey(String passkey) {
        BLELog.debug(this.tag, DebugLog.eLogKind.S);
        boolean ret = false;
        try {
            // The passkey is sent as a 4-byte int in the device's native byte order; for example
            // "123456" is 0x0001E240, which on a little-endian device becomes the bytes 40 E2 01
            // 00.
            ByteBuffer stru2 = ByteBuffer.allocate(4);
            stru2.order(ByteOrder.nativeOrder());
            // A non-numeric passkey makes parseInt throw NumberFormatException, a subclass of
            // IllegalArgumentException, so it is caught below and the result stays false.
            stru2.putInt(Integer.parseInt(passkey));
            byte[] pass = null;
            pass = stru2.array();

            // Reflection first calls getService through BluetoothDevice.class, then calls
            // setPasskey on the returned object with this device, true, the byte count 4 and the
            // bytes.
            ret = (Boolean) Reflection.invokeMethod(Reflection.invokeMethod(BluetoothDevice.class, "getService", null, null), "setPasskey",
                    new Class[] {BluetoothDevice.class, boolean.class, int.class, byte[].class },
                    new Object[] { this.device, true, pass.length, pass });
        } catch (IllegalAccessException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException e) {
            BLELog.debug(this.tag, DebugLog.eLogKind.M, e, new Object[]{"setPasskey exception. ", e.getMessage()});
        }
        BLELog.debug(this.tag, DebugLog.eLogKind.E, ret);

        return ret;
    }

    /**
     * get last connection state.
     * @return last connection state
     */
    protected synchronized int getLastConnectionState() {
        // Unlike getConnectionState, this never queries the BluetoothManager, so it shows only
        // what onConnectionStateChange last stored.
        return this.connectionState;
    }

    /**
     * Set alias.
     * @param alias alias
     * @return result of the flag
     */
    protected synchronized boolean setAlias(String alias) {
        BLELog.debug(this.tag, DebugLog.eLogKind.S, alias);

        if (this.device == null) {
            BLELog.error(this.tag, DebugLog.eLogKind.M,"device is not available");
            return false;
        }
        boolean ret = false;
        try {
            final Class<?>[] clsList = new Class[]{String.class};
            final Object[] args = new Object[]{alias};
            // setAlias is reached by reflection. The result is false when the device is missing or
            // the call fails.
            // From API 31 setAlias returns a status code, 0 on success, instead of a boolean.
            Object result = Reflection.invokeMethod(this.device, "setAlias", clsList, args);
            ret = (result instanceof Integer) ? ((Integer) result == 0) : (Boolean) result;
        } catch (IllegalAccessException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException e) {
            BLELog.debug(this.tag, DebugLog.eLogKind.M, e, new Object[]{"refreshGatt exception. ", e.getMessage()});
        }
        BLELog.debug(this.tag, DebugLog.eLogKind.E, ret);

        return ret;
    }

    /**
     * get Bond state.
     * @return result of the flag(true: bonding completed、false: unbonding)
     */
    protected synchronized boolean isBonded() {
        boolean ret;
        // Only BOND_BONDED counts as bonded, so a bond still in progress (BOND_BONDING) gives
        // false, as does BOND_NONE.
        if (getBondState() == BluetoothDevice.BOND_BONDED) {
            ret = true;
        } else {
            ret = false;
        }

        return ret;
    }

    /**
     * Get bond state
     * @return BOND_BONDING/BOND_BONDED/BOND_NONE
     */
    protected synchronized int getBondState() {
        // Read from the device on each call rather than cached, so it follows bonding that happens
        // outside this class.
        int bondState = this.device.getBondState();

        return bondState;
    }

    /**
     * Create bond.
     * @return result of the flag
     */
    protected synchronized boolean createBond() {
        boolean ret;
        if (this.device == null) {
            BLELog.debug(this.tag, DebugLog.eLogKind.M,"device is not available");
            ret = false;
        } else if(Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
            ret = this.device.createBond();
        } else {
            try {
                ret = (Boolean) Reflection.invokeMethod(this.device, "createBond", null, null);
            } catch (IllegalAccessException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException e) {
                BLELog.debug(this.tag, DebugLog.eLogKind.M, e, new Object[]{"createBond exception. ", e.getMessage()});
                ret = false;
            }
        }
        BLELog.debug(this.tag, DebugLog.eLogKind.E, ret);

        return ret;
    }

    /**
     * Remove bond.
     * @return result of the flag
     */
    protected synchronized boolean removeBond() {
        boolean ret;
        if (this.device == null) {
            BLELog.debug(this.tag, DebugLog.eLogKind.M,"device is not available");
            ret = false;
        } else {
            try {
                // removeBond is reached only by Reflection, at every API level, and any caught
                // exception is logged as an error and gives false.
                ret = (Boolean) Reflection.invokeMethod(this.device, "removeBond", null, null);
            } catch (IllegalAccessException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException e) {
                BLELog.error(this.tag, DebugLog.eLogKind.M,"removeBond exception. ", e.getMessage());
                ret = false;
            }
        }
        BLELog.debug(this.tag, DebugLog.eLogKind.E, ret);

        return ret;
    }

    /**
     * Cancel bond.
     * @return result of the flag
     */
    protected synchronized boolean cancelBondProcess() {
        boolean ret;
        if (this.device == null) {
            BLELog.debug(this.tag, DebugLog.eLogKind.M,"device is not available");
            ret = false;
        } else {

            try {
                // Like removeBond, this uses Reflection at every API level and turns a caught
                // exception into false.
                ret = (Boolean) Reflection.invokeMethod(this.device, "cancelBondProcess", null, null);
            } catch (IllegalAccessException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException e) {
                BLELog.debug(this.tag, DebugLog.eLogKind.M, e, new Object[]{"cancelBondProcess exception. ", e.getMessage()});
                ret = false;
            }
        }
        BLELog.debug(this.tag, DebugLog.eLogKind.E, ret);
        return ret;
    }

    /**
     * Remove gatt cache.
     * @return result of the flag
     */
    protected synchronized boolean refreshGatt() {
        boolean ret = false;
        // Calls refresh on the gatt by Reflection to clear the platform's cached service table, so
        // a later discoverServices reads the services from the device again; without a gatt the
        // result is false.
        if (this.gatt != null) {
            try {
                ret = (Boolean) Reflection.invokeMethod(this.gatt, "refresh", null, null);
            } catch (IllegalAccessException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException e) {
                BLELog.debug(this.tag, DebugLog.eLogKind.M, e, new Object[]{"refreshGatt exception. ", e.getMessage()});
            }
        }
        BLELog.debug(this.tag, DebugLog.eLogKind.M, ret);

        return ret;
    }

    /**
     * Set pairing confirmation
     * @return result of the flag
     */
    protected synchronized boolean setPairingConfirmation() {
        // Pairing is always confirmed; no path through this method passes false.
        final boolean pairingconfirm = true;

        boolean ret;
        if (this.device == null) {
            BLELog.debug(this.tag, DebugLog.eLogKind.M,"device is not available");
            ret = false;
        } else if(Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
            ret = this.device.setPairingConfirmation(pairingconfirm);
        } else {
            try {
                ret = (Boolean) Reflection.invokeMethod(this.device, "setPairingConfirmation",
                        new Class[] {boolean.class }    , new Object[] {pairingconfirm});
            } catch (IllegalAccessException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException e) {
                BLELog.debug(this.tag, DebugLog.eLogKind.M, e, new Object[]{"exception. ", e.getMessage()});
                ret = false;
            }
        }
        BLELog.debug(this.tag, DebugLog.eLogKind.E, ret);

        return ret;
    }


    /**
     * connect device.
     */
    protected synchronized void connect() {
        try {
            // autoConnect is false, so this is a direct connection attempt. The new BluetoothGatt
            // replaces the stored one, which is closed. On IllegalArgumentException only a log entry
            // is written and the stored gatt keeps its previous value.
            BluetoothGatt newGatt = this.device.connectGatt(this.context, false, this.gattCallback);
            // The identity check stops a gatt that the platform hands back again from being closed
            // just before it is stored.
            if (this.gatt != null && this.gatt != newGatt) {
                this.gatt.close();
            }
            this.gatt = newGatt;
            BLELog.debug(this.tag, DebugLog.eLogKind.M, this.gatt);
        } catch (IllegalArgumentException e) {
            BLELog.error(this.tag, DebugLog.eLogKind.E, e.getMessage() );
        }
    }

    /**
     * get alias.
     * @return alias
     */
    protected synchronized String getAlias() {
        if (this.device == null) {
            BLELog.debug(this.tag, DebugLog.eLogKind.M,"device is not available");
            return null;
        }
        String alias = null;
        try {
            // Returns null when the reflective call fails; a missing device is handled above, also
            // with null.
            alias = (String) Reflection.invokeMethod(this.device, "getAlias", null, null);
        } catch (IllegalAccessException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException e) {
            BLELog.debug(this.tag, DebugLog.eLogKind.M, e, new Object[]{"refreshGatt exception. ", e.getMessage()});
        }
        BLELog.debug(this.tag, DebugLog.eLogKind.E, alias);

        return alias;
    }

    /**
     * disconnect device.
     */
    protected synchronized void disconnect() {
        // Only asks the link to drop. The gatt stays stored so onConnectionStateChange can still
        // report the change and a later close or connect can release it.
        if ( this.gatt != null ) {
            this.gatt.disconnect();
            BLELog.debug(this.tag, DebugLog.eLogKind.M, this.gatt);
        }
    }

    /**
     * close connection.
     */
    protected synchronized void close() {
        if ( this.gatt != null ) {
            this.gatt.close();
            BLELog.debug(this.tag, DebugLog.eLogKind.M, this.gatt);
        }
        // Clearing the field makes later requests return false until connect runs again, and lets
        // connect skip closing a handle that was already closed.
        this.gatt = null;
    }

    /**
     * Gatt Discover services request.
     * @return request executable
     */
    protected synchronized boolean discoverServices() {
        boolean ret = false;

        if (this.gatt != null) {
            // True only means discovery was started; the result arrives through
            // onServicesDiscovered, after which getServices returns the found services.
            ret = this.gatt.discoverServices();
        }
        BLELog.debug(this.tag, DebugLog.eLogKind.E, ret);

        return ret;
    }

    /**
     * get services.
     * @return list of services
     */
    protected synchronized List<BluetoothGattService> getServices() {
        List<BluetoothGattService> services = null;
        if (this.gatt != null) {
            // Without a gatt this returns null rather than an empty list, so callers must tell
            // "not connected" apart from "no services".
            services = this.gatt.getServices();
        }
        BLELog.debug(this.tag, DebugLog.eLogKind.M ,this.gatt);

        return services;
    }

    /**
     * Gatt callback members
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        // Each handler passes its event to callback on the thread the platform calls it on. The
        // characteristic and descriptor handlers do this without taking this client's lock, while
        // onConnectionStateChange takes it.
        @Override
        public final void onCharacteristicChanged(BluetoothGatt bluetoothGatt,
                                                  BluetoothGattCharacteristic bluetoothGattCharacteristic) {
            if (bluetoothGatt != null) {
                bluetoothGatt.getDevice().getAddress();
            }

            if (bluetoothGattCharacteristic != null) {
                bluetoothGattCharacteristic.getUuid();
            }

            if (bluetoothGattCharacteristic != null) {
                bluetoothGattCharacteristic.getValue();
            }

            // The characteristic object itself is passed on, so the receiver reads the notified
            // value from it; a null characteristic is passed on as null.
            BleGattClient.this.callback.onCharacteristicChanged(bluetoothGattCharacteristic);

        }

        @Override
        public final void onCharacteristicRead(BluetoothGatt bluetoothGatt,
                                               BluetoothGattCharacteristic bluetoothGattCharacteristic, int status) {
            if (bluetoothGatt != null) {
                bluetoothGatt.getDevice().getAddress();
            }
            if (bluetoothGattCharacteristic != null) {
                bluetoothGattCharacteristic.getUuid();
            }

            if (bluetoothGattCharacteristic != null) {
                bluetoothGattCharacteristic.getValue();
            }

            // The status is passed on unchanged together with the characteristic, whose value
            // holds the bytes that were read.
            BleGattClient.this.callback.onCharacteristicRead(bluetoothGattCharacteristic, status);
        }

        @Override
        public final void onCharacteristicWrite(BluetoothGatt bluetoothGatt,
                                                BluetoothGattCharacteristic bluetoothGattCharacteristic, int status) {
            if (bluetoothGatt != null) {
                bluetoothGatt.getDevice().getAddress();
            }
            if (bluetoothGattCharacteristic != null) {
                bluetoothGattCharacteristic.getUuid();
            }

            BleGattClient.this.callback.onCharacteristicWrite(bluetoothGattCharacteristic, status);
        }

        @Override
        public final void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status,
                                                  int newState) {
            String address = null;
            if (bluetoothGatt != null) {
                address = bluetoothGatt.getDevice().getAddress();
            }

            BLELog.debug(BleGattClient.this.tag, DebugLog.eLogKind.S, address ,",", status,",", newState);
            // Any non-success status is stored as STATE_DISCONNECTED, even if newState says
            // STATE_CONNECTED; only a successful status keeps newState.
            if ( status != BluetoothGatt.GATT_SUCCESS ) {
                BleGattClient.this.connectionState = BluetoothProfile.STATE_DISCONNECTED;
            } else {
                BleGattClient.this.connectionState = newState;
            }

            // Holding the client's monitor makes the callback wait for any request method running
            // on another thread. The callback may still call those methods itself, because Java
            // monitors are reentrant.
            synchronized (BleGattClient.this) {
                // device here is the client's own device field, not bluetoothGatt.getDevice(), and
                // the state passed is the one just stored, not the raw newState.
                BleGattClient.this.callback.onConnectionStateChange(bluetoothGatt, device, status, BleGattClient.this.connectionState);
            }
        }

        @Override
        public final void onDescriptorRead(BluetoothGatt bluetoothGatt,
                                           BluetoothGattDescriptor bluetoothGattDescriptor, int status) {
            String address = null;
            if (bluetoothGatt != null) {
                address = bluetoothGatt.getDevice().getAddress();
            }
            UUID uuid = null;
            if (bluetoothGattDescriptor != null) {
                uuid = bluetoothGattDescriptor.getUuid();
            }
            byte b[] = null;
            if (bluetoothGattDescriptor != null) {
                b = bluetoothGattDescriptor.getValue();
            }

            // Address, UUID, status and the descriptor's current value are logged together; any of
            // them may be null when the platform passed null objects.
            BLELog.debug(BleGattClient.this.tag, DebugLog.eLogKind.M, address ,",", uuid, ",", status, ",", b);

            BleGattClient.this.callback.onDescriptorRead(bluetoothGattDescriptor, status);
        }

        @Override
        public final void onDescriptorWrite(BluetoothGatt bluetoothGatt,
                                            BluetoothGattDescriptor bluetoothGattDescriptor, int status) {
            String address = null;
            if (bluetoothGatt != null) {
                address = bluetoothGatt.getDevice().getAddress();
            }
            UUID uuid = null;
            if (bluetoothGattDescriptor != null) {
                uuid = bluetoothGattDescriptor.getUuid();
            }

            BLELog.debug(BleGattClient.this.tag, DebugLog.eLogKind.M, address ,",", uuid, ",", status);

            // The status is passed on unchanged; the descriptor still carries the value the caller
            // set before writeDescriptor.
            BleGattClient.this.callback.onDescriptorWrite(bluetoothGattDescriptor, status);
        }

        @Override
        public final void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            String address = null;
            if (gatt != null) {
                address = gatt.getDevice().getAddress();
            }
            BLELog.debug(BleGattClient.this.tag, DebugLog.eLogKind.M ,address ,",", status,",", mtu);

            // Subtracting 3 reverses the addition in requestMtu, so the callback gets the usable
            // payload size; an MTU of 23 is reported as 20, whatever the status.
            BleGattClient.this.callback.onMtuChanged(mtu - 3, status);
        }

        @Override
        public final void onReliableWriteCompleted(BluetoothGatt bluetoothGatt, int status) {
            // Reliable-write completion ends here; nothing is passed on to callback for this
            // event.
            if (bluetoothGatt != null) {
                bluetoothGatt.getDevice().getAddress();
            }

        }

        @Override
        public final void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
            String address = null;
            if (bluetoothGatt != null) {
                address = bluetoothGatt.getDevice().getAddress();
            }

            BLELog.debug(BleGattClient.this.tag, DebugLog.eLogKind.S,address,",",status);
            // Only the status is passed on; after a success the discovered services can be fetched
            // through getServices.
            BleGattClient.this.callback.onServicesDiscovered(status);

        }
    };

}
