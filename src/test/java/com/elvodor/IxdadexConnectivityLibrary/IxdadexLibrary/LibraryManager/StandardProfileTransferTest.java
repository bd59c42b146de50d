/*
 * Pairs a fake standard-profile device through the manager's scan and connect calls, then starts a
 * transfer for user 1 and checks the vital data that the returned peripheral gives back. Every
 * listener result lands in one synchronized list of {peripheral or list, error info}. next() takes
 * them first in, first out, and transfer() empties the list first, so each step sees only its own
 * answers. The helpers run in a set order: the device is scanned, paired and released, and only
 * then transferred from. The last test makes the meter refuse its record request and checks the
 * error the transfer ends with.
 */
package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.LibraryManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.DeviceConfiguration.IxdadexPartnerKeys_Private;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.DeviceConfiguration.IxdadexPeripheralManagerConfig;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.IxdadexUtility.IxdadexConstants;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model.IxdadexErrorInfo;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model.IxdadexPeripheral;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.SystemErrorCode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQBleManager;
import jp.co.ixdadex.healthcare.communicationlibrary.stubs.FakeBluetooth;
import jp.co.ixdadex.healthcare.communicationlibrary.stubs.FakeGlucoseMeter;
import jp.co.ixdadex.healthcare.communicationlibrary.stubs.FakePeripheral;
import jp.co.ixdadex.healthcare.communicationlibrary.stubs.FakePulseOximeter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Transfers from the standard-profile devices of the configuration archive (glucose meter
 * GLM-0001, pulse oximeter PLX-0001) through the manager's own calls: scan, pair, transfer, then
 * the peripheral's vital data.
 */
@RunWith(RobolectricTestRunner.class)
public class StandardProfileTransferTest {
    private static final String KEY = "test-partner-key";

    private final Context context = RuntimeEnvironment.getApplication();
    private SharedManager manager;
    private final List<Object[]> results = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() {
        FakeBluetooth.resetLibrary();
        FakeBluetooth.setEnabled(true);
        // The key allows only the glucose meter and pulse oximeter models, and setAPIKey below is
        // made with it.
        IxdadexPartnerKeys_Private.OCL_PARTNER_KEYS.put(KEY, new String[]{"GLM-0001", "PLX-0001"});
        List<Intent> available = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                available.add(intent);
            }
        }, new IntentFilter(IxdadexConstants.OMRONBLEConfigDeviceAvailabilityNotification));
        manager = IxdadexPeripheralManager.sharedManager(context);
        manager.setAPIKey(KEY, null);
        // Waits for the first availability broadcast after setAPIKey before the configuration is
        // changed.
        assertTrue(FakeBluetooth.await(() -> !available.isEmpty(), 600000));
        IxdadexPeripheralManagerConfig config = manager.getConfiguration();
        // These configuration fields are static, as tearDown's class-level assignments show, so
        // the values set here hold until tearDown sets them again.
        config.timeoutInterval = 30;
        config.userHashId = "user@example.com";
        config.deviceSettings = new ArrayList<>();
        manager.setConfiguration(config);
        manager.startManager();
    }

    @After
    public void tearDown() {
        IxdadexPartnerKeys_Private.OCL_PARTNER_KEYS.remove(KEY);
        // Sets the timeout and user hash to 60 and null, so the static values set in setUp do not
        // carry into later tests.
        IxdadexPeripheralManagerConfig.timeoutInterval = 60;
        IxdadexPeripheralManagerConfig.userHashId = null;
        // startManager switched the alert server on in BLEManager's static parameters
        Bundle cans = new Bundle();
        cans.putBoolean("bleCANSServerEnabled", false);
        OHQBleManager.setParameter(cans);
    }

    /** Waits for the next listener result: {peripheral or list, error info}. */
    private Object[] next() {
        assertTrue("no result", FakeBluetooth.await(() -> !results.isEmpty(), 60000));
        // Takes the oldest result, so results are read in the order the listeners gave them.
        return results.remove(0);
    }

    /** Finds the device by scanning and pairs it. */
    @SuppressWarnings("unchecked")
    private IxdadexPeripheral pair(FakePeripheral device) {
        device.advertise(-50);
        // Only the first scan result is taken. Stopping the scan then gives a result of its own,
        // which is checked for code 0.
        manager.startScanPeripherals((peripherals, error) -> results.add(new Object[]{peripherals, error}));
        Object[] scan = next();
        manager.stopScanPeripherals(error -> results.add(new Object[]{null, error}));
        assertEquals(0, ((IxdadexErrorInfo) next()[1]).getResultCode());
        // The device advertised above is expected to be the first peripheral found.
        IxdadexPeripheral peripheral = ((ArrayList<IxdadexPeripheral>) scan[0]).get(0);
        List<Integer> states = Collections.synchronizedList(new ArrayList<>());
        manager.onConnectStateChange(states::add);
        manager.connectPeripheral(peripheral, (p, error) -> results.add(new Object[]{p, error}));
        assertEquals(0, ((IxdadexErrorInfo) next()[1]).getResultCode());
        // the device is let go before it is used again
        assertTrue(FakeBluetooth.await(() -> states.contains(5), 10000));
        return peripheral;
    }

    /** Transfers the readings of user 1: {the peripheral the transfer reports, its error info}. */
    private Object[] transfer(IxdadexPeripheral peripheral) {
        // Drops anything left from pairing, so next() returns the transfer's own result.
        results.clear();
        manager.startDataTransferFromPeripheral(peripheral, 1, true, (p, error) -> results.add(new Object[]{p, error}));
        return next();
    }

    /** Transfers, expecting success, and returns the readings of user 1 under the key. */
    @SuppressWarnings("unchecked")
    private List<HashMap<String, Object>> readings(IxdadexPeripheral peripheral, String key) {
        Object[] result = transfer(peripheral);
        assertEquals(0, ((IxdadexErrorInfo) result[1]).getResultCode());
        List<HashMap<String, Object>> data = new ArrayList<>();
        ((IxdadexPeripheral) result[0]).getVitalDataWithUser(1, (vitalData, error) -> data.addAll((List<HashMap<String, Object>>) vitalData.get(key)));
        return data;
    }

    @Test
    public void glucoseMeterTransfersBothReadings() {
        FakeGlucoseMeter meter = new FakeGlucoseMeter("00:11:22:33:44:55", "GLM_00090001");
        IxdadexPeripheral peripheral = pair(meter);
        Calendar breakfast = new GregorianCalendar(2024, Calendar.MARCH, 1, 7, 30, 0);
        Calendar lunch = new GregorianCalendar(2024, Calendar.MARCH, 1, 13, 5, 0);
        meter.addReading(105, breakfast, 1);
        meter.addReading(142, lunch, 2);
        List<HashMap<String, Object>> readings = readings(peripheral, "IXDADEXVitalDataGlucoseKey");
        assertEquals(2, readings.size());
        // Readings come back in the order they were stored on the meter: the concentration as a
        // float, the meal value given to addReading as a long, and the time as epoch milliseconds.
        assertEquals(105f, readings.get(0).get("IXDADEXGlucoseConcentrationKey"));
        assertEquals(24577, readings.get(0).get("IXDADEXGlucoseUnitKey"));
        assertEquals(1L, readings.get(0).get("IXDADEXGlucoseMealKey"));
        assertEquals(breakfast.getTimeInMillis(), readings.get(0).get("IXDADEXGlucoseDataStartDateKey"));
        assertEquals(142f, readings.get(1).get("IXDADEXGlucoseConcentrationKey"));
        assertEquals(lunch.getTimeInMillis(), readings.get(1).get("IXDADEXGlucoseDataStartDateKey"));
    }

    @Test
    public void glucoseReadingWithoutContextComesBack() {
        FakeGlucoseMeter meter = new FakeGlucoseMeter("00:11:22:33:44:58", "GLM_00090001");
        IxdadexPeripheral peripheral = pair(meter);
        // Meal value 0: the reading has no context information and must still be listed.
        meter.addReading(98, new GregorianCalendar(2024, Calendar.MARCH, 1, 19, 0, 0), 0);
        List<HashMap<String, Object>> readings = readings(peripheral, "IXDADEXVitalDataGlucoseKey");
        assertEquals(1, readings.size());
        assertEquals(98f, readings.get(0).get("IXDADEXGlucoseConcentrationKey"));
    }

    /** The live spot-check and a stored one come back; the stored one is then deleted on the device. */
    @Test
    public void pulseOximeterSpotCheckComesBack() {
        FakePulseOximeter oximeter = new FakePulseOximeter("00:11:22:33:44:66", "PLX_00060001");
        IxdadexPeripheral peripheral = pair(oximeter);
        Calendar now = new GregorianCalendar(2024, Calendar.MARCH, 2, 9, 15, 0);
        Calendar yesterday = new GregorianCalendar(2024, Calendar.MARCH, 1, 21, 0, 0);
        // measure gives the live spot-check and store gives a kept one; the live one is expected
        // first in the list.
        oximeter.measure(97, 72, now);
        oximeter.store(95, 80, yesterday);
        List<HashMap<String, Object>> readings = readings(peripheral, "IXDADEXVitalDataPulseOximeterKey");
        assertEquals(2, readings.size());
        assertEquals(97L, readings.get(0).get(IxdadexConstants.IXDADEXPulseOximeterData.SPO2LevelKey));
        assertEquals(72L, readings.get(0).get("IXDADEXPulseOximeterPulseRateKey"));
        assertEquals(now.getTimeInMillis(), readings.get(0).get("IXDADEXPulseOximeterDataStartDateKey"));
        assertEquals(95L, readings.get(1).get(IxdadexConstants.IXDADEXPulseOximeterData.SPO2LevelKey));
        assertEquals(yesterday.getTimeInMillis(), readings.get(1).get("IXDADEXPulseOximeterDataStartDateKey"));
        // After the transfer, the stored reading has been deleted on the device, so none is left.
        assertEquals(0, oximeter.storedCount());
    }

    /** The meter refuses the request for its records (invalid operand): a sequence error. */
    @Test
    public void recordAccessErrorEndsTheTransfer() {
        FakeGlucoseMeter meter = new FakeGlucoseMeter("00:11:22:33:44:77", "GLM_00090001");
        IxdadexPeripheral peripheral = pair(meter);
        meter.addReading(105, new GregorianCalendar(2024, Calendar.MARCH, 1, 7, 30, 0), 1);
        // Makes the meter answer the record request for operation 1 with error code 5, so the
        // transfer fails instead of returning data.
        meter.racpErrorOpCode = 1;
        meter.racpErrorCode = 5;
        Object[] result = transfer(peripheral);
        // A failed transfer reports no peripheral.
        assertNull(result[0]);
        // Result code 4 carries the library's sequence error code, as text, as its detail.
        assertEquals(4, ((IxdadexErrorInfo) result[1]).getResultCode());
        assertEquals(String.valueOf(SystemErrorCode.OGSCLIB_ERROR_SEQUENCE), ((IxdadexErrorInfo) result[1]).getDetailInfo());
    }
}
