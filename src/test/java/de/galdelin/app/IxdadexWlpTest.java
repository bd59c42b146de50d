/*
 * Runs pairing and data transfer through the module, as JS calls it, against fake Bluetooth
 * devices. setUp resets the fake Bluetooth, switches it on, puts in a partner key for "BPM-0001"
 * and "SCL-0001", starts the module and waits for availability. The take helper keeps the fake
 * Bluetooth running until JS has the named event, because events arrive only while the fakes are
 * driven. The tests pair a device, queue readings on it, connect, and check the fields of each
 * data event. They also check that the device's index shows no unsent record afterwards. Two
 * further tests cover stopping a scan and recovering after a failed transfer.
 */
package de.galdelin.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.DeviceConfiguration.IxdadexPartnerKeys_Private;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.IxdadexUtility.IxdadexConstants;
import com.facebook.react.bridge.ReadableMap;

import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQBleManager;
import jp.co.ixdadex.healthcare.communicationlibrary.stubs.FakeBloodPressureMonitor;
import jp.co.ixdadex.healthcare.communicationlibrary.stubs.FakeBluetooth;
import jp.co.ixdadex.healthcare.communicationlibrary.stubs.FakeWeightScale;
import jp.co.ixdadex.healthcare.communicationlibrary.stubs.FakeWlDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;

/**
 * Pairing and transfer with the WLP blood pressure monitor and weight scale of the shipped
 * configuration, through the module as JS calls it, behind a partner key this test puts in.
 */
@RunWith(RobolectricTestRunner.class)
public class IxdadexWlpTest {
    private JsHost js;

    @Before
    public void setUp() throws Exception {
        // Reset and enable happen before initIxdadex so that the library starts against the fake
        // with Bluetooth already on.
        FakeBluetooth.resetLibrary();
        FakeBluetooth.setEnabled(true);
        // The key allows exactly the two device types these tests connect to.
        IxdadexPartnerKeys_Private.OCL_PARTNER_KEYS.put("YOUR_IXDADEX_API_KEY", new String[]{"BPM-0001", "SCL-0001"});
        js = new JsHost(false);
        js.call("initIxdadex", 175, 19800101, 1);
        js.take(IxdadexConstants.OMRONBLEConfigDeviceAvailabilityNotification);
    }

    /** Takes the key out again and switches off CANS, which the manager switched on (BLEManager's parameters outlive a test). */
    @After
    public void tearDown() {
        IxdadexPartnerKeys_Private.OCL_PARTNER_KEYS.remove("YOUR_IXDADEX_API_KEY");
        Bundle cans = new Bundle();
        cans.putBoolean("bleCANSServerEnabled", false);
        OHQBleManager.setParameter(cans);
    }

    /** Runs the phone and the devices until JS has the event, then takes it. */
    private JsHost.Event take(String name) throws Exception {
        // Waits until JS has the event or the 120000 bound runs out, then takes the event. If the
        // event never came, the take itself fails.
        FakeBluetooth.await(() -> js.has(name), 120000);
        return js.take(name);
    }

    /**
     * clear() zeroes every field, milliseconds included, so getTimeInMillis is the same on each
     * call and can be compared with "ts" exactly.
     */
    private static Calendar time(int day, int hour, int minute) {
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(2024, Calendar.MARCH, day, hour, minute, 30);
        return date;
    }

    /** Pairs the advertising device through the module: the user is registered with it. */
    private void pair(FakeWlDevice device, String name) throws Exception {
        // The device must be advertising before pairing starts so that the scan can find it.
        device.advertise(-50);
        js.call("startIxdadexPairing");
        // Pairing reports the device's address as "uuid" and its local name as "localName".
        ReadableMap paired = take("ixdadex_pairing").fields;
        assertEquals(device.address, paired.getString("uuid"));
        assertEquals(name, paired.getString("localName"));
        // A registered user on the fake shows that pairing went as far as registering the user on
        // the device.
        assertNotNull(device.registeredUser);
    }

    @Test
    public void stopIxdadexPairingStopsTheScan() throws Exception {
        js.call("startIxdadexPairing");
        // The scan is stopped before the scale starts advertising, so a working stop leaves
        // nothing to pair with.
        js.call("stopIxdadexPairing");
        FakeWeightScale scale = new FakeWeightScale("00:11:22:33:77:03");
        scale.advertise(-50);
        // The condition should never become true, so await runs until the 90000 bound; the two
        // assertions then show that no pairing event came and no user was registered.
        FakeBluetooth.await(() -> js.has("ixdadex_pairing"), 90000);
        assertFalse(js.has("ixdadex_pairing"));
        assertNull(scale.registeredUser);
    }

    @Test
    public void theMonitorPairsThenConnectIxdadexDeviceTransfersItsReadings() throws Exception {
        FakeBloodPressureMonitor monitor = new FakeBloodPressureMonitor("00:11:22:33:77:04");
        pair(monitor, "BPM_00000001");
        // Arguments follow the assertions below: time, systolic, diastolic, pulse.
        monitor.addReading(time(1, 7, 5), 128, 84, 66);
        monitor.addReading(time(2, 21, 40), 141, 92, 71);

        js.call("connectIxdadexDevice", "BPM_00000001", monitor.address, 1);
        // Readings arrive in the order they were added, one event each, and then the completion
        // event.
        ReadableMap first = take("ixdadex_bp_data").fields;
        ReadableMap second = take("ixdadex_bp_data").fields;
        take("ixdadex_transfer_completed");
        assertEquals(128, first.getDouble("sys"), 0);
        assertEquals(84, first.getDouble("dia"), 0);
        assertEquals(66, first.getDouble("pulse"), 0);
        // "ts" is the reading time in epoch milliseconds, compared as a double with no tolerance.
        assertEquals(time(1, 7, 5).getTimeInMillis(), first.getDouble("ts"), 0);
        assertEquals(1, first.getDouble("user"), 0);
        assertEquals(141, second.getDouble("sys"), 0);
        assertEquals(92, second.getDouble("dia"), 0);
        assertEquals(71, second.getDouble("pulse"), 0);
        assertEquals(time(2, 21, 40).getTimeInMillis(), second.getDouble("ts"), 0);
        // The index now counts no unsent record of user 1.
        assertArrayEquals(new byte[]{0, 0}, Arrays.copyOfRange(monitor.index(), 2, 4));
    }

    @Test
    public void theScalePairsThenConnectIxdadexDeviceTransfersItsReadings() throws Exception {
        FakeWeightScale scale = new FakeWeightScale("00:11:22:33:77:05");
        pair(scale, "SCL_00010001");
        // Weight, fat and muscle are in tenths: 705 → 70.5, 221 → 22.1 and 334 → 33.4, while 9 is
        // the visceral-fat value unchanged.
        scale.addReading(time(3, 6, 30), 705, 221, 9, 334);
        scale.addReading(time(4, 6, 45), 698, 219, 8, 336);

        js.call("connectIxdadexDevice", "SCL_00010001", scale.address, 1);
        ReadableMap first = take("ixdadex_ws_data").fields;
        ReadableMap second = take("ixdadex_ws_data").fields;
        take("ixdadex_transfer_completed");
        // A tolerance of 0.001 absorbs the rounding of tenths stored as doubles.
        assertEquals(70.5, first.getDouble("weight"), 0.001);
        assertEquals(22.1, first.getDouble("fat"), 0.001);
        assertEquals(9, first.getDouble("vFat"), 0);
        assertEquals(33.4, first.getDouble("muscle"), 0.001);
        assertEquals(time(3, 6, 30).getTimeInMillis(), first.getDouble("ts"), 0);
        assertEquals(69.8, second.getDouble("weight"), 0.001);
        assertEquals(time(4, 6, 45).getTimeInMillis(), second.getDouble("ts"), 0);
        assertArrayEquals(new byte[]{0, 0}, Arrays.copyOfRange(scale.index(), 2, 4));
    }

    @Test
    public void aBadChecksumOrNoAnswerEndsInDataErrAndTheNextConnectWorks() throws Exception {
        FakeBloodPressureMonitor monitor = new FakeBloodPressureMonitor("00:11:22:33:77:06");
        pair(monitor, "BPM_00000001");
        monitor.addReading(time(5, 8, 0), 120, 80, 60);

        // Per the test name, bumping this byte makes the checksum fail. It is set back once the
        // error has been taken, so the final connect sees a valid index.
        monitor.productIndex[14]++;
        js.call("connectIxdadexDevice", "BPM_00000001", monitor.address, 1);
        // Each failure logs before data_err, and the log event is taken here so the data_err that
        // follows can be taken in turn.
        take("log");
        take("ixdadex_data_err");
        monitor.productIndex[14]--;

        // With connections refused the device never answers, which is the second failure path.
        monitor.acceptConnections = false;
        js.call("connectIxdadexDevice", "BPM_00000001", monitor.address, 1);
        take("log");
        take("ixdadex_data_err");
        monitor.acceptConnections = true;

        // The third connect must succeed, showing that neither failure left the module unable to
        // transfer.
        js.call("connectIxdadexDevice", "BPM_00000001", monitor.address, 1);
        assertEquals(120, take("ixdadex_bp_data").fields.getDouble("sys"), 0);
        take("ixdadex_transfer_completed");
    }
}
