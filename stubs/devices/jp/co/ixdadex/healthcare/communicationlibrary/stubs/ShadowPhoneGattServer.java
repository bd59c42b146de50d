// Stands in for the radio between the phone's GATT servers and the devices connected to them (Robolectric's server shadow sends no notifications).
package jp.co.ixdadex.healthcare.communicationlibrary.stubs;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGattServer;

/**
 * The phone's GATT servers as a device sees them: {@link #subscribe} connects the device to the
 * server that holds a characteristic and writes the enable value to its client characteristic
 * configuration descriptor, and the values the server then notifies to a connected device are
 * kept for it, in order ({@link #received}). Tests name it in
 * {@code @Config(shadows = ShadowPhoneGattServer.class)}.
 */
@Implements(BluetoothGattServer.class)
public class ShadowPhoneGattServer extends ShadowBluetoothGattServer {
    private static final List<BluetoothGattServer> servers = new ArrayList<>();
    private static final Map<String, List<byte[]>> notified = new HashMap<>();

    @RealObject
    private BluetoothGattServer server;

    @Override
    @Implementation
    protected boolean addService(BluetoothGattService service) {
        synchronized (servers) {
            servers.add(server);
        }
        return super.addService(service);
    }

    @Implementation
    protected boolean notifyCharacteristicChanged(BluetoothDevice device, BluetoothGattCharacteristic characteristic,
            boolean confirm) {
        if (!isConnectedToDevice(device)) {
            return false;
        }
        synchronized (notified) {
            notified.computeIfAbsent(device.getAddress(), address -> new ArrayList<>()).add(characteristic.getValue().clone());
        }
        return true;
    }

    /**
     * Connects the device to the open server holding the characteristic and enables its
     * notifications, as the device's descriptor write reaches the server.
     *
     * @return false while no open server holds it
     */
    public static boolean subscribe(BluetoothDevice device, UUID service, UUID characteristic) {
        List<BluetoothGattServer> open;
        synchronized (servers) {
            open = new ArrayList<>(servers);
        }
        for (BluetoothGattServer candidate : open) {
            BluetoothGattService gattService = candidate.getService(service);
            if (gattService != null && gattService.getCharacteristic(characteristic) != null) {
                ShadowPhoneGattServer shadow = Shadow.extract(candidate);
                shadow.notifyConnection(device);
                BluetoothGattDescriptor cccd = gattService.getCharacteristic(characteristic).getDescriptor(FakePeripheral.CCCD);
                shadow.getGattServerCallback().onDescriptorWriteRequest(device, 1, cccd, false, true, 0,
                        BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                return true;
            }
        }
        return false;
    }

    /** @return the values notified to the device so far */
    public static List<byte[]> received(BluetoothDevice device) {
        synchronized (notified) {
            return new ArrayList<>(notified.getOrDefault(device.getAddress(), new ArrayList<>()));
        }
    }

    @Resetter
    public static void reset() {
        synchronized (servers) {
            servers.clear();
        }
        synchronized (notified) {
            notified.clear();
        }
    }
}
