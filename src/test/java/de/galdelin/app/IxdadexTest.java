/*
 * Drives the module the way JS calls it: JsHost.call invokes a method by name, and take waits for
 * a named event. Each test gets a fresh JsHost from setUp. The tests cover the status broadcast
 * and the unpacked archive after initIxdadex, the profile stored in the shared configuration, and
 * a connect refused both before start and after start when no partner key is present. The profile
 * is read back through the shared manager's configuration.
 */
package de.galdelin.app;

import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.IxdadexUtility.IxdadexConstants;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.DeviceConfiguration.IxdadexPeripheralManagerConfig;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.LibraryManager.IxdadexPeripheralManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;

/**
 * The module's jobs as JS calls them: start, profile, and a transfer refused by the partner gate.
 */
@RunWith(RobolectricTestRunner.class)
public class IxdadexTest {
    private static final String AVAILABLE = IxdadexConstants.OMRONBLEConfigDeviceAvailabilityNotification;
    private Application app;
    private JsHost js;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        js = new JsHost(false);
    }

    @Test
    public void initIxdadexAnnouncesAvailabilityOnceTheArchiveIsUnpackedAndParsed() throws Exception {
        // A one-element array lets the anonymous receiver store the status where the test can read
        // it after the event.
        final int[] status = {0};
        BroadcastReceiver statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                status[0] = intent.getIntExtra("IXDADEXConfigurationStatusKey", 0);
            }
        };
        // Registered before initIxdadex so the status broadcast cannot arrive before anyone is
        // listening.
        LocalBroadcastManager.getInstance(app).registerReceiver(statusReceiver, new IntentFilter(AVAILABLE));
        js.call("initIxdadex", 175, 19800101, 1);
        js.take(AVAILABLE);
        LocalBroadcastManager.getInstance(app).unregisterReceiver(statusReceiver);

        assertEquals(7000, status[0]);
        // The archive is unpacked into the files directory with its name appearing twice in the
        // path, once as the target folder and once as the archive's own top folder.
        assertTrue(new File(app.getFilesDir(), "batchdl_us_001_006_00000/batchdl_us_001_006_00000/Common/DevList_All/deviceList_001_006_00000.xml").exists());
    }

    @Test
    public void setupIxdadexSettingsPutsTheProfileIntoTheSharedConfiguration() throws Exception {
        js.call("initIxdadex", 175, 19800101, 1);
        js.take(AVAILABLE);
        HashMap personal = personalSettings();
        // A height of 175 is stored as the text "17500", that is 175 × 100, while the gender stays
        // the integer 1.
        assertEquals("17500", personal.get("IXDADEXDevicePersonalSettingsUserHeightKey"));
        assertEquals("19800101", personal.get("IXDADEXDevicePersonalSettingsUserDateOfBirthKey"));
        assertEquals(1, personal.get("IXDADEXDevicePersonalSettingsUserGenderKey"));
        assertEquals("ixdadex@health-app.example", IxdadexPeripheralManagerConfig.userHashId);

        // Without a profile the fallback goes in, in the same units.
        js.call("setupIxdadexSettings", 0, 0, 0);
        // The fallback height of 170 goes through the same × 100 step and becomes "17000".
        assertEquals("17000", personalSettings().get("IXDADEXDevicePersonalSettingsUserHeightKey"));
    }

    @Test
    public void connectIxdadexDeviceIsRefusedForAKeyInNoPartnerTable() throws Exception {
        js.call("connectIxdadexDevice", "BPM_00000001", "AA:BB:CC:00:00:01", 1);
        // Before initIxdadex the call only logs that the module has not started, but it still ends
        // with ixdadex_data_err.
        assertEquals("Ixdadex not started", js.take("log").fields.getString("log"));
        js.take("ixdadex_data_err");

        js.call("initIxdadex", 175, 19800101, 1);
        js.take(AVAILABLE);
        js.call("connectIxdadexDevice", "BPM_00000001", "AA:BB:CC:00:00:01", 1);
        // This test puts in no partner key, so once the module has started, the transfer fails
        // partner authentication.
        assertEquals("err onDataTransferCompletedPartner Authentication Failure", js.take("log").fields.getString("log"));
        js.take("ixdadex_data_err");
    }

    private HashMap personalSettings() {
        // Reads the personal-settings map from the first entry of the shared configuration's
        // deviceSettings.
        IxdadexPeripheralManagerConfig config = IxdadexPeripheralManager.sharedManager(app).getConfiguration();
        return (HashMap) config.deviceSettings.get(0).get("IXDADEXDevicePersonalSettingsKey");
    }
}
