/*
 * Runs the peripheral manager against the fake Bluetooth stack. Each test starts from a reset
 * library with a partner key registered for a blood pressure monitor model and a scale model, an
 * enabled adapter and a started manager. Listener results go into a synchronized list that code(n)
 * reads in arrival order, and connection states go into another. The BLE parameters of BLEDevice
 * and OHQBleManager are copied before each test and put back afterwards. The tests cover the
 * Bluetooth state, the refusal of a user the device does not allow, an update followed by a
 * waiting connection, and a transfer with progress.
 */
package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.LibraryManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.DeviceConfiguration.IxdadexPartnerKeys_Private;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.DeviceConfiguration.IxdadexPeripheralManagerConfig;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.IxdadexUtility.IxdadexConstants;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.IxdadexUtility.Utility;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model.IxdadexErrorInfo;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model.IxdadexPeripheral;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLEDevice;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQBleManager;
import jp.co.ixdadex.healthcare.communicationlibrary.stubs.FakeBloodPressureMonitor;
import jp.co.ixdadex.healthcare.communicationlibrary.stubs.FakeBluetooth;
import jp.co.ixdadex.healthcare.communicationlibrary.stubs.FakeWeightScale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The manager's public calls beside those of the React Native module, behind the partner gate
 * through this test's own key entry.
 */
@RunWith(RobolectricTestRunner.class)
public class IxdadexPeripheralManagerTest {
    private static final String KEY = "test-partner-key";
    private Application app;
    private SharedManager manager;
    /**
     * Count of device-availability broadcasts: setUp waits for the first, and stopManager is
     * expected to bring the second.
     */
    private int announced;
    private final List<Object[]> results = Collections.synchronizedList(new ArrayList<>());
    private final List<Integer> states = Collections.synchronizedList(new ArrayList<>());
    private final Bundle bleParameters = new Bundle();

    @Before
    public void setUp() {
        FakeBluetooth.resetLibrary();
        // The parameters as they stand before the manager starts are kept here, for tearDown to
        // restore.
        bleParameters.putAll(BLEDevice.getParameter(null));
        bleParameters.putAll(OHQBleManager.getParameter(null));
        // Registers the test's own key with the two model names the tests use; tearDown removes it
        // again.
        IxdadexPartnerKeys_Private.OCL_PARTNER_KEYS.put(KEY, new String[]{"BPM-0001", "SCL-0001"});
        app = RuntimeEnvironment.getApplication();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced++;
            }
        }, new IntentFilter(IxdadexConstants.OMRONBLEConfigDeviceAvailabilityNotification));
        manager = IxdadexPeripheralManager.sharedManager(app);
        manager.setAPIKey(KEY, null);
        // The first availability broadcast follows setAPIKey, and the configuration is changed
        // only after it has come.
        assertTrue(FakeBluetooth.await(() -> announced == 1, 600000));
        IxdadexPeripheralManagerConfig.userHashId = "user@example.test";
        IxdadexPeripheralManagerConfig.deviceSettings = new ArrayList<>();
        // Hands the configuration back, so the manager takes the user hash and the empty settings
        // list just set on the static fields.
        manager.setConfiguration(manager.getConfiguration());
        FakeBluetooth.setEnabled(true);
        manager.startManager();
    }

    /** The BLE parameters startManager sets are static: they go back to what they were. */
    @After
    public void tearDown() {
        IxdadexPartnerKeys_Private.OCL_PARTNER_KEYS.remove(KEY);
        OHQBleManager.setParameter(bleParameters);
    }

    /**
     * Shared listener for the manager calls: each result is kept as {peripheral, error info}, in
     * arrival order.
     */
    private void result(IxdadexPeripheral peripheral, IxdadexErrorInfo error) {
        results.add(new Object[]{peripheral, error});
    }

    /** Waits for the n-th result and returns its code. */
    private int code(int n) {
        assertTrue(FakeBluetooth.await(() -> results.size() > n, 120000));
        // n counts from 0 across the whole test, so code(1) is the second result of the test.
        return ((IxdadexErrorInfo) results.get(n)[1]).getResultCode();
    }

    @Test
    public void bluetoothStateFollowsTheAdapterAndStopManagerReloadsTheConfiguration() {
        // 2 stands for an enabled adapter and 1 for a disabled one, as the waits below show.
        assertEquals(2, manager.getBluetoothState());
        FakeBluetooth.setEnabled(false);
        assertTrue(FakeBluetooth.await(() -> manager.getBluetoothState() == 1, 5000));
        FakeBluetooth.setEnabled(true);
        assertTrue(FakeBluetooth.await(() -> manager.getBluetoothState() == 2, 5000));

        manager.stopManager();
        // stopManager is followed by a second availability broadcast. After it, the reloaded
        // configuration lists two devices, the same count as the test key's two model names.
        assertTrue(FakeBluetooth.await(() -> announced == 2, 600000));
        assertEquals(2, ((List<?>) manager.retrieveManagerConfiguration(app).get("DeviceConfig")).size());
    }

    @Test
    public void aUserTheDeviceDoesNotAllowIsRefusedWith9000() {
        // The blood pressure monitor allows users 1 and 2.
        IxdadexPeripheral monitor = new IxdadexPeripheral("BPM_00000001", "AA:BB:CC:00:00:01");
        manager.startDataTransferFromPeripheral(monitor, 3, true, this::result);
        manager.connectPeripheral(monitor, 3, this::result);
        manager.updatePeripheral(monitor, 3, this::result);
        manager.resumeConnectPeripheral(monitor, 3, this::result);
        // All four results are already there when the calls return, so each call reports 9000 at
        // once, without waiting for a device.
        assertEquals(4, results.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(9000, code(i));
        }
    }

    @Test
    public void updateWritesTheProfileWhichAWaitingConnectionReadsBackTillEndConnect() throws Exception {
        // A scale paired before, out of pairing mode, holding 160.0 cm for user 1; the profile has
        // 175.00 cm.
        FakeWeightScale scale = new FakeWeightScale("00:11:22:33:10:01");
        // Giving the scale this user's hash makes it count as paired by this user before.
        scale.registeredUser = Utility.convertUserHashIdStringToByteArray(IxdadexPeripheralManagerConfig.userHashId);
        scale.manufacturerData(0x020E, new byte[]{0x01, 0x03});
        // Bytes 14 and 15 hold the height big-endian in tenths of a centimetre: 0x0640 is 1600,
        // which is 160.0 cm. After the update, 0x06D6 is 1750, the profile's 17500 hundredths
        // given in tenths.
        scale.putIndex(14, (byte) 0x06, (byte) 0x40);
        scale.advertise(-60);
        HashMap<String, Object> profile = new HashMap<>();
        profile.put("IXDADEXDevicePersonalSettingsUserHeightKey", "17500");
        profile.put("IXDADEXDevicePersonalSettingsUserGenderKey", 1);
        profile.put("IXDADEXDevicePersonalSettingsUserDateOfBirthKey", "19800101");
        HashMap<String, Object> personal = new HashMap<>();
        personal.put("IXDADEXDevicePersonalSettingsKey", profile);
        IxdadexPeripheralManagerConfig.deviceSettings.add(personal);

        manager.updatePeripheral(new IxdadexPeripheral("SCL_00010001", scale.address), 1, this::result);
        assertEquals(0, code(0));
        assertArrayEquals(new byte[]{0x06, (byte) 0xD6}, Arrays.copyOfRange(scale.index(), 14, 16));

        // The peripheral that the update reports is reused for the waiting connection.
        IxdadexPeripheral peripheral = (IxdadexPeripheral) results.get(0)[0];
        // an update reads no vital data, so asking for it gives an error
        assertEquals(9000, ((IxdadexErrorInfo) peripheral.getVitalDataWithUser(1)).getResultCode());
        manager.onConnectStateChange(states::add);
        // Reads the settings back over a connection that stays open until endConnectPeripheral.
        manager.connectPeripheral(peripheral, true, this::result);
        assertEquals(0, code(1));
        // connecting (reported before the request and again by the session), then connected
        assertEquals(Arrays.asList(2, 2, 3), states);
        // The height comes back as 1750, in the device's tenths, not as the profile's 17500.
        assertEquals("1750", ((HashMap<?, ?>) peripheral.getDeviceSettingsWithUser(1)).get("IXDADEXDevicePersonalSettingsUserHeightKey"));
        HashMap<String, String> information = peripheral.getDeviceInformation();
        assertEquals("53434c0001012024000000005678", information.get("IXDADEXDeviceInformationSerialIdKey"));
        assertEquals("SCL-0001", information.get("IXDADEXDeviceInformationIdentityNameKey"));

        manager.endConnectPeripheral(this::result);
        assertEquals(0, code(2));
        // State 5 is reported once the connection has been ended and the scale let go.
        assertTrue(FakeBluetooth.await(() -> !scale.isConnected() && states.contains(5), 30000));
    }

    @Test
    public void aTransferReportsItsProgressAndDisconnectEndsIt() throws Exception {
        FakeBloodPressureMonitor monitor = new FakeBloodPressureMonitor("00:11:22:33:10:02");
        monitor.registeredUser = Utility.convertUserHashIdStringToByteArray(IxdadexPeripheralManagerConfig.userHashId);
        monitor.advertise(-60);
        Calendar date = Calendar.getInstance();
        // addReading returns where each record lies in the monitor's memory; below, these offsets
        // are used to find the 12 bytes of each record.
        int[] records = {monitor.addReading(date, 120, 80, 60), monitor.addReading(date, 125, 85, 65)};
        List<Float> progress = Collections.synchronizedList(new ArrayList<>());
        manager.startDataTransferFromPeripheral(new IxdadexPeripheral("BPM_00000001", monitor.address), 1, true, this::result);
        // The progress listener is set after the transfer has started and still sees both steps:
        // with two records, done goes 1/2 and then 2/2, i.e. 0.5 and 1.
        manager.onDataProgressChange((done, total, left) -> progress.add(done));
        assertEquals(0, code(0));
        assertEquals(Arrays.asList(0.5f, 1f), progress);
        IxdadexPeripheral peripheral = (IxdadexPeripheral) results.get(0)[0];
        // Both readings arrive as entries of the blood pressure list.
        assertEquals(2, ((List<?>) ((HashMap<?, ?>) peripheral.getVitalData()).get("IXDADEXVitalDataBloodPressureKey")).size());
        // The binary data holds the record-read responses, so each record as the monitor stores it.
        String binary = new String(peripheral.getBinaryVitalDataWithUser(1), StandardCharsets.ISO_8859_1);
        for (int offset : records) {
            assertTrue(binary.contains(new String(monitor.memory, offset, 12, StandardCharsets.ISO_8859_1)));
        }

        manager.disconnectPeripheral(peripheral, this::result);
        assertEquals(0, code(1));
        assertTrue(FakeBluetooth.await(() -> !monitor.isConnected(), 30000));
    }
}
