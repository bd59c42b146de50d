/*
 * Runs a WLP session through OGSCDeviceCreator on a device that OHQBleManager's scan hands out,
 * against a FakeWlpDevice laid out by the same memory-map folder that the session is given. Each
 * test builds the fake with seven readings, scans, connects, then runs product-index, settings and
 * vital-data transfers whose callbacks append to one shared events list. That list is cleared
 * between phases, so assertions address results by their position since the last clear. One test
 * also writes a changed setting back and checks the fake's index bytes; the other corrupts one
 * record and checks that only that record fails.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ogsc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OGSCErrorInfoConst;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQBleManager;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQDevice;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces.OHQOnScanListener;
import jp.co.ixdadex.healthcare.communicationlibrary.stubs.FakeBluetooth;
import jp.co.ixdadex.healthcare.communicationlibrary.stubs.FakeWlpDevice;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A WLP device session as the library manager runs it, against a fake device serving a small
 * memory laid out by the test memory-map definition (src/test/resources/ogsc/TestMemoryMap): an
 * 8-byte unsent area, a clock block, a settings block (setting 2001 at bytes 18-19) and a ring of
 * five 12-byte blood pressure records.
 */
@RunWith(RobolectricTestRunner.class)
public class OGSCDeviceImplTest {
    /**
     * Fourteen bytes; getProductIndex returns them as two hex digits each, so
     * 1,2,3,4,5,6,0x11,...,0x88 becomes "0102030405061122334455667788".
     */
    private static final byte[] ID = {1, 2, 3, 4, 5, 6, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88};
    /**
     * Set as the fake's registered user and passed to connect, so the device already knows the
     * user the session connects as.
     */
    private static final byte[] USER = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};

    /**
     * Holds mixed entries in arrival order: connect states, the product index, the settings
     * Bundle, per-record {data, error} arrays and completion errors.
     */
    private final List<Object> events = Collections.synchronizedList(new ArrayList<>());
    private File folder;

    @Before
    public void setUp() throws Exception {
        FakeBluetooth.resetLibrary();
        FakeBluetooth.setEnabled(true);
        // Loaded from the test resources, and used both by the fake and by the session's
        // wlpDefinitionFolderPath.
        folder = new File(getClass().getResource("/ogsc/TestMemoryMap").toURI());
    }

    /** A registered device holding seven readings, of which its ring keeps the last five. */
    private FakeWlpDevice device(String address, List<Integer> recordOffsets) throws Exception {
        FakeWlpDevice fake = new FakeWlpDevice(address, "WLDevice_0001", folder, ID);
        fake.registeredUser = USER;
        // Fills index bytes 18-19, where setting 2001 lies, with 0 and 42; the settings read
        // returns this as the string "42".
        fake.putIndex(18, (byte) 0, (byte) 42);
        Calendar date = Calendar.getInstance();
        // Seven readings on 10 to 16 January, with systolic values 120 to 126. The five-record
        // ring keeps the last five, 12 to 16 January with 122 to 126.
        for (int i = 0; i < 7; i++) {
            date.set(2024, Calendar.JANUARY, 10 + i, 8, 30, 0);
            // addRecord returns each record's memory offset, so a test can corrupt one specific
            // record.
            recordOffsets.add(fake.addRecord(1, date, Map.of("0001", 120L + i, "0002", 80L, "0003", 60L)));
        }
        return fake;
    }

    /** Scans through OHQBleManager and returns the device it hands out. */
    private OHQDevice scan(FakeWlpDevice fake) {
        fake.advertise(-60);
        List<OHQDevice> found = Collections.synchronizedList(new ArrayList<>());
        OHQOnScanListener listener = (device, rssi, advertisement, error) -> found.add(device);
        OHQBleManager manager = OHQBleManager.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(manager.startScan(null, null, (Bundle) null, 30, listener).isSuccess());
        assertTrue(FakeBluetooth.await(() -> !found.isEmpty(), 15000));
        manager.stopScan(listener);
        return found.get(0);
    }

    /** Builds the WLP session on the scanned device and connects it for a transfer. */
    private OGSCDevice connect(FakeWlpDevice fake) {
        // The generic device from the scan is wrapped in a WLP session.
        OGSCDevice device = OGSCDeviceCreator.createDevice(OGSCDeviceCreator.PROFILE_WLP, scan(fake));
        Bundle parameters = new Bundle();
        // Points the session at the same memory map that the fake was built from, so both agree on
        // the layout.
        parameters.putString("wlpDefinitionFolderPath", folder.getPath());
        assertTrue(device.setDeviceParameter(parameters).isSuccess());
        assertTrue(device.connect(0, USER, 30, (oldState, newState, status, error) -> events.add(newState), null).isSuccess());
        // Connect reports states through the callback; the helper waits until state 3 has been
        // logged.
        assertTrue(FakeBluetooth.await(() -> events.contains(3), 60000));
        // Clears the connect states, so each transfer's results start at index 0.
        events.clear();
        return device;
    }

    /**
     * Polls until the entry at index exists, and then returns it.
     */
    private Object awaitEvent(int index) {
        assertTrue(FakeBluetooth.await(() -> events.size() > index, 60000));
        return events.get(index);
    }

    private ErrorInfo readVitalData(OGSCDevice device) {
        // Asks for type 1 only. Each record's callback appends {data, error}, and the final
        // callback appends its error and returns 0.
        assertTrue(device.getVitalData(new ArrayList<>(List.of(1)), new Bundle(), (data, error) -> events.add(new Object[]{data, error}),
                (settings, time, read, error) -> {
                    events.add(error);
                    return 0;
                }).isSuccess());
        // Five record entries come first, so the completion error is at index 5.
        return (ErrorInfo) awaitEvent(5);
    }

    /**
     * One session reads the product index, the settings and the vital data, then writes a changed
     * setting back.
     */
    @Test
    public void transfersProductIndexSettingsAndVitalDataAndWritesSettingsBack() throws Exception {
        FakeWlpDevice fake = device("00:11:22:33:55:01", new ArrayList<>());
        OGSCDevice device = connect(fake);
        assertTrue(device.getProductIndex((productIndex, error) -> events.add(productIndex)).isSuccess());
        assertEquals("0102030405061122334455667788", awaitEvent(0));
        assertTrue(device.getDeviceSetting((settings, error) -> events.add(settings)).isSuccess());
        // Settings nest by user key "0", then by setting id "2001", then by "data".
        assertEquals("42", ((Bundle) awaitEvent(1)).getBundle("0").getBundle("2001").getString("data"));

        // The ring wrapped: the five records it keeps come oldest first, read over its end.
        events.clear();
        assertTrue(readVitalData(device).isSuccess());
        for (int i = 0; i < 5; i++) {
            Bundle record = ((Bundle) ((Object[]) events.get(i))[0]).getBundle("1");
            // Start dates use the form yyyyMMddHHmmss; for example, i = 0 gives 20240112083000,
            // the oldest record the ring still keeps.
            assertEquals(String.format("202401%02d083000", 12 + i), record.getString("startDate"));
            assertEquals(122L + i, record.getBundle("0001").getLong("measurement"));
        }

        // Written back: the setting in block 2, behind the unchanged block 1, and no unsent data.
        events.clear();
        Bundle setting = new Bundle();
        setting.putString("data", "55");
        Bundle user = new Bundle();
        user.putBundle("2001", setting);
        Bundle settings = new Bundle();
        settings.putBundle("0", user);
        // Sends setting 2001 = "55" for user 0; the completion error arrives as the first event
        // after the clear.
        assertTrue(device.getVitalDataCompleted(settings, new OCLTimeSetting(), true).isSuccess());
        assertTrue(((ErrorInfo) awaitEvent(0)).isSuccess());
        byte[] index = fake.index();
        // Byte 19 is the low byte of setting 2001, now 55 instead of 42.
        assertEquals(55, index[19]);
        // Byte 3 lies in the 8-byte unsent area at the start of the index.
        assertEquals(0, index[3]);
        // The device disconnects on its own after the completed transfer.
        assertTrue(FakeBluetooth.await(() -> !fake.isConnected(), 60000));
    }

    /**
     * Offset 4 is the fifth reading, 14 January. The ring keeps readings 3 to 7, so this one is
     * delivered third, at i = 2.
     */
    @Test
    public void recordWithBadChecksumIsReportedAsChecksumError() throws Exception {
        List<Integer> offsets = new ArrayList<>();
        FakeWlpDevice fake = device("00:11:22:33:55:02", offsets);
        // Adding 1 to byte 10 of the 12-byte record breaks its checksum without moving any other
        // record.
        fake.memory[offsets.get(4) + 10]++;
        OGSCDevice device = connect(fake);
        assertTrue(readVitalData(device).isSuccess());
        for (int i = 0; i < 5; i++) {
            Object[] record = (Object[]) events.get(i);
            ErrorInfo error = (ErrorInfo) record[1];
            if (i == 2) {
                assertEquals(OGSCErrorInfoConst.OGSCLIB_ERROR_CHECK_SUM, error.getErrorCode());
                // A record that fails its checksum comes with no type "1" Bundle.
                assertNull(((Bundle) record[0]).getBundle("1"));
            } else {
                assertTrue(error.isSuccess());
            }
        }
    }
}
