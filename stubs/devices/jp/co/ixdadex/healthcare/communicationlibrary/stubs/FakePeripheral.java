// Stands in for a BLE peripheral (advertiser and GATT server) on Robolectric's Bluetooth shadows.
package jp.co.ixdadex.healthcare.communicationlibrary.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * A peripheral as the phone sees it through Robolectric's shadows: its advertisement reaches the
 * LE scanner (ShadowBluetoothLeScanner), a client's connectGatt reaches it
 * (ShadowBluetoothDevice's connection interceptor) and is accepted, its service table is
 * discovered (ShadowBluetoothGatt), reads and writes are answered by {@link #onRead} and
 * {@link #onWrite}, and {@link #sendNotification} notifies or indicates a subscribed
 * characteristic.
 * <p>
 * Subclasses implement a device by overriding the handlers. Everything the peripheral does on its
 * own (accepting, notifying, disconnecting) is posted to the main looper, as a radio would answer
 * later; {@link FakeBluetooth#await} runs it.
 * </p>
 */
public class FakePeripheral {
    /** Client characteristic configuration descriptor. */
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long SIG_BASE_LSB = 0x800000805F9B34FBL;

    public final String address;
    public final BluetoothDevice device;
    protected final String name;
    protected final List<UUID> advertisedServices = new ArrayList<>();
    protected byte[] manufacturerData = null;
    protected final List<BluetoothGattService> services = new ArrayList<>();
    /** When false, connection attempts are left pending. */
    public boolean acceptConnections = true;

    private final Handler radio = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt = null;
    private BluetoothGattCallback client = null;
    private int mtu = 23;

    public FakePeripheral(String address, String name) {
        this.address = address;
        this.name = name;
        this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
    }

    /** Adds a service UUID to the advertisement. */
    public FakePeripheral advertiseService(UUID service) {
        advertisedServices.add(service);
        return this;
    }

    /** Sets the manufacturer specific data of the advertisement: company id, then data. */
    public FakePeripheral manufacturerData(int companyId, byte[] data) {
        manufacturerData = ByteBuffer.allocate(2 + data.length).order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) companyId).put(data).array();
        return this;
    }

    /**
     * Adds a characteristic, and its service when new. A notifying or indicating one gets a
     * client characteristic configuration descriptor.
     */
    public BluetoothGattCharacteristic addCharacteristic(UUID service, UUID characteristic, int properties) {
        BluetoothGattService gattService = null;
        for (BluetoothGattService known : services) {
            if (known.getUuid().equals(service)) {
                gattService = known;
            }
        }
        if (gattService == null) {
            gattService = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            services.add(gattService);
        }
        BluetoothGattCharacteristic gattCharacteristic = new BluetoothGattCharacteristic(characteristic, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        gattCharacteristic.setValue(new byte[0]);
        if ((properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
            BluetoothGattDescriptor cccd = new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
            cccd.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            gattCharacteristic.addDescriptor(cccd);
        }
        gattService.addCharacteristic(gattCharacteristic);
        return gattCharacteristic;
    }

    /** @return the characteristic, or null */
    public BluetoothGattCharacteristic characteristic(UUID service, UUID characteristic) {
        for (BluetoothGattService gattService : services) {
            if (gattService.getUuid().equals(service) && gattService.getCharacteristic(characteristic) != null) {
                return gattService.getCharacteristic(characteristic);
            }
        }
        return null;
    }

    /** Lets the LE scanner see the advertisement; a scan reports it when it starts. */
    public void advertise(int rssi) {
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisingData()), rssi,
                SystemClock.elapsedRealtimeNanos());
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(result);
    }

    /** @return the advertising data: flags, service UUIDs, complete local name, manufacturer data */
    public byte[] advertisingData() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        addStructure(out, 0x01, new byte[]{0x06});
        for (UUID uuid : advertisedServices) {
            boolean sig = uuid.getLeastSignificantBits() == SIG_BASE_LSB
                    && (uuid.getMostSignificantBits() & 0xFFFF0000FFFFFFFFL) == 0x1000L;
            ByteBuffer bytes = ByteBuffer.allocate(sig ? 2 : 16).order(ByteOrder.LITTLE_ENDIAN);
            if (sig) {
                bytes.putShort((short) (uuid.getMostSignificantBits() >>> 32));
            } else {
                bytes.putLong(uuid.getLeastSignificantBits()).putLong(uuid.getMostSignificantBits());
            }
            addStructure(out, sig ? 0x03 : 0x07, bytes.array());
        }
        if (name != null) {
            addStructure(out, 0x09, name.getBytes(StandardCharsets.UTF_8));
        }
        if (manufacturerData != null) {
            addStructure(out, 0xFF, manufacturerData);
        }
        return out.toByteArray();
    }

    private static void addStructure(ByteArrayOutputStream out, int type, byte[] data) {
        out.write(data.length + 1);
        out.write(type);
        out.write(data, 0, data.length);
    }

    /** @return true while a client is connected */
    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** @return true when the client enabled notifications or indications of the characteristic */
    public boolean isSubscribed(BluetoothGattCharacteristic characteristic) {
        BluetoothGattDescriptor cccd = characteristic.getDescriptor(CCCD);
        return cccd != null && !Arrays.equals(cccd.getValue(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
    }

    /** @return the MTU the client negotiated */
    public int getMtu() {
        return mtu;
    }

    /**
     * Sends a notification (or indication) with a new value of a subscribed characteristic.
     *
     * @return false when no client is connected or it did not subscribe
     */
    public boolean sendNotification(UUID service, UUID characteristic, byte[] value) {
        final BluetoothGattCharacteristic gattCharacteristic = characteristic(service, characteristic);
        if (!isConnected() || gattCharacteristic == null || !isSubscribed(gattCharacteristic)) {
            return false;
        }
        final BluetoothGatt connection = gatt;
        final byte[] copy = value.clone();
        radio.post(() -> {
            gattCharacteristic.setValue(copy);
            client.onCharacteristicChanged(connection, gattCharacteristic, copy);
        });
        return true;
    }

    /** Drops the connection from the peripheral's side. */
    public void disconnect() {
        final BluetoothGatt connection = gatt;
        if (connection != null) {
            radio.post(() -> shadowOf(connection).notifyDisconnection(address));
        }
    }

    /**
     * Answers a read.
     * @return the value, or null to refuse with GATT_READ_NOT_PERMITTED
     */
    protected byte[] onRead(BluetoothGattCharacteristic characteristic) {
        return characteristic.getValue();
    }

    /**
     * Takes a write; the value is already on the characteristic.
     * @return the GATT status of the write response
     */
    protected int onWrite(BluetoothGattCharacteristic characteristic, byte[] value) {
        return BluetoothGatt.GATT_SUCCESS;
    }

    /** Told when the client switches notifications or indications of a characteristic. */
    protected void onSubscribe(BluetoothGattCharacteristic characteristic, boolean enabled) {
    }

    /** Told when a client connects (true) or the connection ends (false). */
    protected void onConnectionChanged(boolean connected) {
    }

    private void onNewGattConnection(BluetoothGatt connection) {
        gatt = connection;
        mtu = 23;
        ShadowBluetoothGatt shadow = shadowOf(connection);
        for (BluetoothGattService service : services) {
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                shadow.allowCharacteristicNotification(characteristic);
                if (characteristic.getDescriptor(CCCD) != null) {
                    characteristic.getDescriptor(CCCD).setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                }
            }
        }
        client = shadow.getGattCallback();
        shadow.setGattCallback(new Server());
        if (acceptConnections) {
            radio.post(() -> shadow.notifyConnection(address));
        }
    }

    /** Sits between the shadow and the client's callback and lets the peripheral answer. */
    private class Server extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            onConnectionChanged(newState == BluetoothGatt.STATE_CONNECTED);
            client.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            client.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = onRead(characteristic);
            if (value != null) {
                characteristic.setValue(value);
            }
            client.onCharacteristicRead(g, characteristic, value != null ? status : BluetoothGatt.GATT_READ_NOT_PERMITTED);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            client.onCharacteristicWrite(g, characteristic, onWrite(characteristic, characteristic.getValue()));
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            client.onDescriptorRead(g, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (CCCD.equals(descriptor.getUuid())) {
                onSubscribe(descriptor.getCharacteristic(), isSubscribed(descriptor.getCharacteristic()));
            }
            client.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int requested, int status) {
            mtu = Math.min(requested, 517);
            client.onMtuChanged(g, mtu, status);
        }
    }
}
