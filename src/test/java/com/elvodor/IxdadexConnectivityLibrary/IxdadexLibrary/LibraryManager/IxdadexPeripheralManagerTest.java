package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.LibraryManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.DeviceConfiguration.IxdadexPartnerKeys_Private;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.DeviceConfiguration.IxdadexPeripheralManagerConfig;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model.IxdadexErrorInfo;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model.IxdadexPeripheral;

import java.util.ArrayList;
import java.util.List;

import jp.co.ixdadex.healthcare.communicationlibrary.stubs.FakeBluetooth;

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
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() {
        FakeBluetooth.resetLibrary();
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

    @After
    public void tearDown() {
        IxdadexPartnerKeys_Private.OCL_PARTNER_KEYS.remove(KEY);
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
}
