/*
 * Exercises the audio thermometer recording path of the shared manager under Robolectric, with a
 * fake thermometer supplying the sound. Each test first puts in a partner key that allows only
 * "MC-280B", starts the module through JsHost, and waits for the availability event before it
 * fetches the manager. It then calls startRecording, and the two listeners append signal levels
 * and {peripheral, error} pairs to lists that the assertions read. The main looper is advanced
 * with idleFor so that posted callbacks actually run. tearDown takes the key out again and resets
 * the static timeout, because both would otherwise carry into later tests.
 */
package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.LibraryManager;

import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.IxdadexUtility.IxdadexConstants;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.DeviceConfiguration.IxdadexPartnerKeys_Private;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.DeviceConfiguration.IxdadexPeripheralManagerConfig;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Interface.IxdadexPeripheralManagerRecordListener;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Interface.IxdadexPeripheralManagerRecordSignalListener;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model.IxdadexErrorInfo;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model.IxdadexPeripheral;

import de.galdelin.app.JsHost;
import jp.co.ixdadex.healthcare.communicationlibrary.stubs.FakeAudioThermometer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The audio thermometer job through the manager, behind the partner gate with the test's own key.
 */
@RunWith(RobolectricTestRunner.class)
public class ThermometerRecordingTest {
    /**
     * Holds every value handed to the signal listener, in arrival order; the first test reads the
     * first entry, and compares the size before and after stopping.
     */
    private final List<Double> levels = new ArrayList<>();
    /**
     * Each record callback is stored as {peripheral, error}, so slot 0 is the result and slot 1
     * the error; the scan test reuses this list with the peripherals list in slot 0.
     */
    private final List<Object[]> records = new ArrayList<>();
    private final IxdadexPeripheralManagerRecordSignalListener signalListener = levels::add;
    private final IxdadexPeripheralManagerRecordListener recordListener =
            (peripheral, error) -> records.add(new Object[] {peripheral, error});
    private SharedManager manager;

    @Before
    public void setUp() throws Exception {
        // Put in before initIxdadex so the partner gate already sees it when the module starts. It
        // lists only the thermometer, which is why the scan test finds no BLE manager.
        IxdadexPartnerKeys_Private.OCL_PARTNER_KEYS.put("YOUR_IXDADEX_API_KEY", new String[] {"MC-280B"});
        JsHost js = new JsHost(false);
        js.call("initIxdadex", 175, 19800101, 1);
        // Blocks until the availability event arrives, so the manager below is fetched only after
        // the configuration is ready.
        js.take(IxdadexConstants.OMRONBLEConfigDeviceAvailabilityNotification);
        manager = IxdadexPeripheralManager.sharedManager(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        IxdadexPartnerKeys_Private.OCL_PARTNER_KEYS.remove("YOUR_IXDADEX_API_KEY");
        // Puts back 60, because the silence test lowers this static field to 2.
        IxdadexPeripheralManagerConfig.timeoutInterval = 60;
    }

    @Test
    public void soundGivesSignalAndATemperatureRecordUntilStopped() throws Exception {
        // Installed before startRecording so that the recording it starts reads from this fake.
        FakeAudioThermometer thermometer = FakeAudioThermometer.install();
        manager.startRecording(new IxdadexPeripheral("MODEL_MC_280B_E", ""), signalListener, recordListener);
        // The assertions below expect 36.5 with sequence 7 from this call, so 3650 reaches the
        // record divided by 100.
        thermometer.send(7, 0, 3650);
        // Nine blocks are passed through here, while the silence test passes one block and gets no
        // reading.
        for (int i = 0; i < 9; i++) {
            FakeAudioThermometer.block();
        }
        // Runs 400 ms of queued main-looper work so that the callbacks posted there land in the
        // lists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(levels.get(0) > 0.1);
        assertEquals(1, records.size());
        // The reading is nested: the peripheral's vital data map, then the list under the
        // temperature key, then the first map in that list.
        HashMap<?, ?> reading = (HashMap<?, ?>) ((List<?>) ((HashMap<?, ?>) ((IxdadexPeripheral) records.get(0)[0])
                .getVitalData()).get("IXDADEXVitalDataTemperatureKey")).get(0);
        assertEquals(36.5f, reading.get("IXDADEXTemperatureKey"));
        assertEquals(7, reading.get("IXDADEXTemperatureDataSequenceKey"));

        // Stopping produces a second record callback with the peripheral and a null error. The
        // level count is taken afterwards and stays the same over 2 s of looper time, which shows
        // that polling has ended.
        manager.stopRecording(recordListener);
        assertEquals("MODEL_MC_280B_E", ((IxdadexPeripheral) records.get(1)[0]).getLocalName());
        assertNull(records.get(1)[1]);
        int polled = levels.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(polled, levels.size());
        assertEquals(2, records.size());
    }

    /** With only the audio thermometer allowed no BLE manager exists: Bluetooth reads as unavailable. */
    @Test
    public void anAudioOnlyConfigurationHasNoBluetoothToReadOrScanWith() {
        assertEquals(0, manager.getBluetoothState());
        manager.startScanPeripherals((peripherals, error) -> records.add(new Object[] {peripherals, error}));
        assertNull(records.get(0)[0]);
        assertEquals("6015", ((IxdadexErrorInfo) records.get(0)[1]).getDetailInfo());
    }

    @Test
    public void silenceEndsInTheAudioTimeoutError() throws Exception {
        FakeAudioThermometer.install();
        // Lowered to 2 so that the 2000 ms of looper time below reaches the timeout.
        IxdadexPeripheralManagerConfig.timeoutInterval = 2;
        manager.startRecording(new IxdadexPeripheral("MODEL_MC_280B_E", ""), signalListener, recordListener);
        // Only one block passes and nothing is sent, so no reading can form.
        FakeAudioThermometer.block();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(1, records.size());
        assertNull(records.get(0)[0]);
        // The detail info is the code written as decimal text, which String.valueOf gives for a
        // long.
        assertEquals(String.valueOf(0x2000002001L), ((IxdadexErrorInfo) records.get(0)[1]).getDetailInfo());
    }
}
