/*
 * Drives BLEManager and BLEDevice through scanning, connecting, notifications, a read and
 * disconnecting, against a FakePeripheral built by bloodPressureMonitor. Callbacks append to
 * synchronized lists and a volatile field, and each test polls these with FakeBluetooth.await
 * before it asserts. The helpers must run in order: the peripheral is built and advertising before
 * scan, and connect registers both callbacks and the checked characteristic before it calls
 * BLEDevice.connect. State values are compared as whole ordered lists, so any change in how many
 * state callbacks fire breaks these tests.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.ScanFilter;
import android.content.Context;
import android.os.Bundle;
import android.os.ParcelUuid;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import jp.co.ixdadex.healthcare.communicationlibrary.ble.constant.BLEErrorCode;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.constant.BLEErrorInfoConst;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.constant.BLEUuids;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.interfaces.BLEOnDeviceStateChangeCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.interfaces.BLEOnGattCommunicationCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.interfaces.BLEOnScanListener;
import jp.co.ixdadex.healthcare.communicationlibrary.stubs.FakeBluetooth;
import jp.co.ixdadex.healthcare.communicationlibrary.stubs.FakePeripheral;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The BLE layer driven as OHQBleManager and OHQBleDevice drive it, against a fake peripheral.
 */
@RunWith(RobolectricTestRunner.class)
public class BLEManagerTest {
    /**
     * Given to the fake peripheral and compared with the address of the device that the scan hands
     * out.
     */
    private static final String ADDRESS = "00:11:22:33:66:01";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each entry holds the device, the advertisement Bundle and the error, in that order. scan
     * takes index 0 of the first entry, and a test reads index 1 as the Bundle holding localName.
     */
    private final List<Object[]> scans = Collections.synchronizedList(new ArrayList<>());
    /**
     * Every new state is appended in arrival order. JUnit creates a new test instance for each
     * test, so each list starts empty.
     */
    private final List<Integer> states = Collections.synchronizedList(new ArrayList<>());
    /**
     * Receives both pushed notifications and read results, which arrive through
     * onCharacteristicChanged; tests tell them apart by their position.
     */
    private final List<byte[]> notified = Collections.synchronizedList(new ArrayList<>());
    private final List<ErrorInfo> notificationSets = Collections.synchronizedList(new ArrayList<>());
    /**
     * Overwritten on each state change, so it holds the error of the latest one. Tests read it
     * after the final state has arrived.
     */
    private volatile ErrorInfo endError = null;

    /**
     * The RSSI argument is dropped; only the device, the advertisement and the error are kept.
     */
    private final BLEOnScanListener scanListener = (device, rssi, advertisement, error) ->
            scans.add(new Object[]{device, advertisement, error});

    private final BLEOnDeviceStateChangeCallback stateCallback = (previous, state, detail, error) -> {
        states.add(state);
        endError = error;
    };

    /**
     * Only characteristic changes and notification-set results are recorded; the other callbacks
     * are deliberately empty.
     */
    private final BLEOnGattCommunicationCallback gattCallback = new BLEOnGattCommunicationCallback() {
        public void onCharacteristicChanged(BLECharacteristic characteristic, byte[] data, ErrorInfo error) {
            notified.add(data);
        }
        public void onCharacteristicWrite(BLECharacteristic characteristic, ErrorInfo error) {
        }
        public void onDescriptorChanged(BLEDescriptor descriptor, byte[] data, ErrorInfo error) {
        }
        public void onDescriptorWrite(BLEDescriptor descriptor, ErrorInfo error) {
        }
        public void onMtuChanged(int mtu, ErrorInfo error) {
        }
        public void onNotificationSet(BLECharacteristic characteristic, ErrorInfo error) {
            notificationSets.add(error);
        }
    };

    @Before
    public void setUp() {
        // Runs before each test, so that none of them inherits library or fake state from an
        // earlier one.
        FakeBluetooth.resetLibrary();
    }

    /**
     * The device advertises only the Wellness Link service. SYSTEM_COM can be written and
     * notified, and DEVICE_NAME is readable and holds the same name that is advertised, so a read
     * can be checked against it.
     */
    private FakePeripheral bloodPressureMonitor() {
        FakePeripheral peripheral = new FakePeripheral(ADDRESS, "WLDevice_0000");
        peripheral.advertiseService(BLEUuids.Service.IXDADEX_WELLNESS_LINK);
        peripheral.addCharacteristic(BLEUuids.Service.IXDADEX_WELLNESS_LINK, BLEUuids.Characteristic.IXDADEX_SYSTEM_COM,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        peripheral.addCharacteristic(BLEUuids.Service.GENERIC_ACCESS, BLEUuids.Characteristic.DEVICE_NAME,
                BluetoothGattCharacteristic.PROPERTY_READ).setValue("WLDevice_0000");
        peripheral.advertise(-60);
        return peripheral;
    }

    /** Scans as OHQBleManager does (one filter per service UUID) and returns the device found. */
    private BLEDevice scan(BLEManager manager) {
        // Two filters, one per service UUID; the fake advertises only the first of these services.
        manager.setScanFilters(Arrays.asList(
                new ScanFilter.Builder().setServiceUuid(new ParcelUuid(BLEUuids.Service.IXDADEX_WELLNESS_LINK)).build(),
                new ScanFilter.Builder().setServiceUuid(new ParcelUuid(BLEUuids.Service.GLUCOSE)).build()));
        assertTrue(manager.startScan(null, null, 30, scanListener).isSuccess());
        // Fails the test if no scan result arrives before the await limit.
        assertTrue(FakeBluetooth.await(() -> !scans.isEmpty(), 10000));
        manager.stopScan(scanListener);
        // The scan is already stopped, so later results cannot reorder the list; the first
        // result's device is returned.
        return (BLEDevice) scans.get(0)[0];
    }

    /** Connects as OHQBleDevice does: callbacks, a checked characteristic, connect. */
    private BLEDevice connect(UUID checkedCharacteristic) {
        // Must come before the scan; scanWhileBluetoothIsOffFails shows that a scan with the
        // adapter off fails.
        FakeBluetooth.setEnabled(true);
        BLEDevice device = scan(BLEManager.getInstance(context));
        // Both callbacks are set before connect, so the very first state change is recorded.
        device.setOnGattCommunicationCallback(gattCallback);
        device.setOnDeviceStateChangeCallback(stateCallback);
        // Connect checks this characteristic under the Wellness Link service;
        // connectionEndsWithItsReason shows that a missing one ends the connection.
        device.addCheckService(BLEUuids.Service.IXDADEX_WELLNESS_LINK, checkedCharacteristic,
                BLEUuids.Descriptor.CLIENT_CHARACTERISTIC_CONFIGURATION);
        assertTrue(device.connect(1, 0).isSuccess());
        // Waits for either 48, the last state of a successful connect, or 16, the last state when
        // a connection ends. Both outcomes return here, and the caller checks which one it got.
        assertTrue(FakeBluetooth.await(() -> states.contains(16) || states.contains(48), 5000));
        return device;
    }

    /**
     * Walks one full session: connect, enable a notification, receive a pushed value, read a
     * characteristic, then cancel.
     */
    @Test
    public void scanConnectNotifyDisconnect() {
        FakePeripheral peripheral = bloodPressureMonitor();
        BLEDevice device = connect(BLEUuids.Characteristic.IXDADEX_SYSTEM_COM);
        assertEquals(ADDRESS, device.getAddress());
        assertEquals("WLDevice_0000", ((Bundle) scans.get(0)[1]).getString("localName"));
        // A successful connect reports 32 and then 48, with nothing else in between.
        assertEquals(Arrays.asList(32, 48), states);

        // The request only starts the operation; its outcome comes later through
        // onNotificationSet, which is why the test awaits notificationSets.
        assertTrue(device.setNotificationValue(BLEUuids.Service.IXDADEX_WELLNESS_LINK,
                BLEUuids.Characteristic.IXDADEX_SYSTEM_COM, true).isSuccess());
        assertTrue(FakeBluetooth.await(() -> !notificationSets.isEmpty(), 10000));
        assertTrue(notificationSets.get(0).isSuccess());
        // The peripheral pushes 0x82 0x00 itself; the test then waits for it to reach
        // onCharacteristicChanged.
        assertTrue(peripheral.sendNotification(BLEUuids.Service.IXDADEX_WELLNESS_LINK,
                BLEUuids.Characteristic.IXDADEX_SYSTEM_COM, new byte[]{(byte) 0x82, 0x00}));
        assertTrue(FakeBluetooth.await(() -> !notified.isEmpty(), 10000));
        assertArrayEquals(new byte[]{(byte) 0x82, 0x00}, notified.get(0));

        // A read result comes back as a characteristic change.
        assertTrue(device.readCharacteristic(BLEUuids.Service.GENERIC_ACCESS,
                BLEUuids.Characteristic.DEVICE_NAME).isSuccess());
        // The read result is the second entry in notified, after the pushed notification.
        assertTrue(FakeBluetooth.await(() -> notified.size() == 2, 10000));
        assertEquals("WLDevice_0000", new String(notified.get(1), StandardCharsets.UTF_8));

        // The success error passed here is what the final state callback reports: endError is
        // asserted to be success.
        device.connectCancel(BLEErrorCode.makeError(0));
        assertTrue(FakeBluetooth.await(() -> states.contains(16), 10000));
        // Cancelling adds 64 and then 16 after the connect states.
        assertEquals(Arrays.asList(32, 48, 64, 16), states);
        assertTrue(endError.isSuccess());
        assertFalse(peripheral.isConnected());
    }

    /**
     * Checks for a characteristic the fake lacks, so connect goes from 32 straight to 64 and 16,
     * never reaching 48.
     */
    @Test
    public void connectionEndsWithItsReason() {
        // A checked characteristic the device lacks ends the connection before it completes.
        bloodPressureMonitor();
        connect(BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_01);
        assertEquals(Arrays.asList(32, 64, 16), states);
        assertEquals(BLEErrorInfoConst.BLELIB_ERROR_SHORTAGE_SERVICES, endError.getErrorCode());
    }

    /**
     * The peripheral drops the link right after connect, and the ending reason is reported as
     * BLELIB_ERROR_DISCONNECTED_AROUND_30S.
     */
    @Test
    public void peripheralDisconnectSoonAfterConnecting() {
        FakePeripheral peripheral = bloodPressureMonitor();
        connect(BLEUuids.Characteristic.IXDADEX_SYSTEM_COM);
        peripheral.disconnect();
        assertTrue(FakeBluetooth.await(() -> states.contains(16), 10000));
        assertEquals(Arrays.asList(32, 48, 64, 16), states);
        assertEquals(BLEErrorInfoConst.BLELIB_ERROR_DISCONNECTED_AROUND_30S, endError.getErrorCode());
    }

    /**
     * With the adapter off, startScan itself returns BLELIB_ERROR_BLUETOOTH_OFF, and no listener
     * result is needed.
     */
    @Test
    public void scanWhileBluetoothIsOffFails() {
        FakeBluetooth.setEnabled(false);
        BLEManager manager = BLEManager.getInstance(context);
        ErrorInfo error = manager.startScan(null, null, 30, scanListener);
        assertEquals(BLEErrorInfoConst.BLELIB_ERROR_BLUETOOTH_OFF, error.getErrorCode());
    }
}
