package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.LibraryManager;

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
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model.IxdadexErrorInfo;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model.IxdadexPeripheral;

import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.IxdadexUtility.Utility;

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
import jp.co.ixdadex.healthcare.communicationlibrary.stubs.FakeWlpDevice;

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
    private int announced;
    private final List<Object> results = Collections.synchronizedList(new ArrayList<>());
    private final List<Integer> states = Collections.synchronizedList(new ArrayList<>());
    private final Bundle bleParameters = new Bundle();

    @Before
    public void setUp() {
        FakeBluetooth.resetLibrary();
        bleParameters.putAll(BLEDevice.getParameter(null));
        bleParameters.putAll(OHQBleManager.getParameter(null));
        IxdadexPartnerKeys_Private.OCL_PARTNER_KEYS.put(KEY, new String[]{"BPM-0001", "SCL-0001"});
        app = RuntimeEnvironment.getApplication();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced++;
            }
        }, new IntentFilter("OMRONBLEConfigDeviceAvailabilityNotification"));
        manager = IxdadexPeripheralManager.sharedManager(app);
        manager.setAPIKey(KEY, null);
        assertTrue(FakeBluetooth.await(() -> announced == 1, 600000));
        IxdadexPeripheralManagerConfig.userHashId = "user@example.test";
        IxdadexPeripheralManagerConfig.deviceSettings = new ArrayList<>();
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

    @Test
    public void bluetoothStateFollowsTheAdapterAndStopManagerReloadsTheConfiguration() {
        assertEquals(2, manager.getBluetoothState());
        FakeBluetooth.setEnabled(false);
        assertTrue(FakeBluetooth.await(() -> manager.getBluetoothState() == 1, 5000));
        FakeBluetooth.setEnabled(true);
        assertTrue(FakeBluetooth.await(() -> manager.getBluetoothState() == 2, 5000));

        manager.stopManager();
        assertTrue(FakeBluetooth.await(() -> announced == 2, 600000));
        assertEquals(2, ((List<?>) manager.retrieveManagerConfiguration(app).get("DeviceConfig")).size());
    }

    @Test
    public void aUserTheDeviceDoesNotAllowIsRefusedWith9000() {
        // The blood pressure monitor allows users 1 and 2.
        IxdadexPeripheral monitor = new IxdadexPeripheral("BPM_00000001", "AA:BB:CC:00:00:01");
        manager.startDataTransferFromPeripheral(monitor, 3, true, (p, e) -> results.add(e));
        manager.connectPeripheral(monitor, 3, (p, e) -> results.add(e));
        manager.updatePeripheral(monitor, 3, (p, e) -> results.add(e));
        manager.resumeConnectPeripheral(monitor, 3, (p, e) -> results.add(e));
        assertEquals(4, results.size());
        for (Object result : results) {
            assertEquals(9000, ((IxdadexErrorInfo) result).getResultCode());
        }
    }

    /** Scans as the application does and returns the peripheral found. */
    private IxdadexPeripheral scan(FakeWlpDevice fake) {
        fake.advertise(-60);
        List<IxdadexPeripheral> found = Collections.synchronizedList(new ArrayList<>());
        manager.startScanPeripherals((peripherals, error) -> found.addAll(peripherals));
        assertTrue(FakeBluetooth.await(() -> !found.isEmpty(), 15000));
        manager.stopScanPeripherals();
        return found.get(0);
    }

    /** Waits for the n-th result and returns its code. */
    private int code(int n) {
        assertTrue(FakeBluetooth.await(() -> results.size() > n, 120000));
        return ((IxdadexErrorInfo) results.get(n)).getResultCode();
    }

    @Test
    public void aWaitingConnectionReportsItsStatesAndWhatTheDeviceHoldsAndEndConnectEndsIt() throws Exception {
        FakeBloodPressureMonitor monitor = new FakeBloodPressureMonitor("00:11:22:33:10:01");
        IxdadexPeripheral peripheral = scan(monitor);
        manager.onConnectStateChange(states::add);
        manager.connectPeripheral(peripheral, true, (p, e) -> results.add(e));
        assertEquals(0, code(0));
        // connecting (reported before the request and again by the session), then connected
        assertEquals(Arrays.asList(2, 2, 3), states);
        HashMap<String, String> information = peripheral.getDeviceInformation();
        assertEquals("42504d0000012024000000001234", information.get("IXDADEXDeviceInformationSerialIdKey"));
        assertEquals("BPM-0001", information.get("IXDADEXDeviceInformationIdentityNameKey"));

        manager.endConnectPeripheral((p, e) -> results.add(e));
        assertEquals(0, code(1));
        assertTrue(FakeBluetooth.await(() -> !monitor.isConnected() && states.contains(5), 30000));
    }

    @Test
    public void aTransferReportsItsProgressAndDisconnectEndsIt() throws Exception {
        FakeBloodPressureMonitor monitor = new FakeBloodPressureMonitor("00:11:22:33:10:02");
        monitor.registeredUser = Utility.convertUserHashIdStringToByteArray(IxdadexPeripheralManagerConfig.userHashId);
        Calendar date = Calendar.getInstance();
        monitor.addReading(date, 120, 80, 60);
        monitor.addReading(date, 125, 85, 65);
        monitor.advertise(-60);
        IxdadexPeripheral peripheral = new IxdadexPeripheral("BPM_00000001", monitor.address);
        List<Float> progress = Collections.synchronizedList(new ArrayList<>());
        manager.startDataTransferFromPeripheral(peripheral, 1, true, (p, e) -> results.add(e));
        manager.onDataProgressChange((done, total, left) -> progress.add(done));
        assertEquals(0, code(0));
        assertEquals(Arrays.asList(0.5f, 1f), progress);

        manager.disconnectPeripheral(peripheral, (p, e) -> results.add(e));
        assertEquals(0, code(1));
        assertTrue(FakeBluetooth.await(() -> !monitor.isConnected(), 30000));
    }
}
