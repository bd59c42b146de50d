/*
 * Drives OHQWlpDevice, obtained from a device that OHQBleManager's scan hands out, against
 * FakeWlDevice subclasses. connectWl sets the state and response callbacks before connecting,
 * waits for state 3 or 1, and requires exactly the states 2 then 3. WL commands are sent without
 * waiting between them, and their responses are read back from the responses list by position.
 * Some tests override sendResponse to corrupt or drop frames, to exercise BCC checking and
 * resending; the last test refuses authentication and checks the reason the connection ends with.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ohq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import jp.co.ixdadex.healthcare.communicationlibrary.ble.constant.BLEErrorInfoConst;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.constant.BLEUuids;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.constant.OHQErrorInfoConst;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces.OHQOnScanListener;
import jp.co.ixdadex.healthcare.communicationlibrary.stubs.FakeBluetooth;
import jp.co.ixdadex.healthcare.communicationlibrary.stubs.FakePeripheral;
import jp.co.ixdadex.healthcare.communicationlibrary.stubs.FakeWlDevice;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The device link as the OGSC layer uses it: devices handed out by OHQBleManager's scan, the
 * Wellness Link set up and WL commands carried in blocks against a fake WL device.
 */
@RunWith(RobolectricTestRunner.class)
public class OHQBleDeviceTest {
    private static final byte[] USER = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Appended by the state callback of whichever device a test connects.
     */
    private final List<Integer> states = Collections.synchronizedList(new ArrayList<>());
    /**
     * Each entry is {OHQWlCommand, ErrorInfo}, in the order the responses arrive.
     */
    private final List<Object[]> responses = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() {
        FakeBluetooth.resetLibrary();
        FakeBluetooth.setEnabled(true);
    }

    /** Scans through OHQBleManager and returns the device it hands out. */
    private OHQDevice scan(FakePeripheral peripheral) {
        peripheral.advertise(-60);
        List<OHQDevice> found = Collections.synchronizedList(new ArrayList<>());
        // Results with no device are skipped, so only a real device lands in found.
        OHQOnScanListener listener = (device, rssi, advertisement, error) -> {
            if (device != null) {
                found.add(device);
            }
        };
        OHQBleManager manager = OHQBleManager.getInstance(context);
        assertTrue(manager.startScan(null, null, (Bundle) null, 30, listener).isSuccess());
        assertTrue(FakeBluetooth.await(() -> !found.isEmpty(), 15000));
        manager.stopScan(listener);
        // The handed-out device must be an OHQBleDevice, with the fake's address.
        assertTrue(found.get(0) instanceof OHQBleDevice);
        assertEquals(peripheral.address, found.get(0).getDeviceAddress());
        return found.get(0);
    }

    /** Connects over the Wellness Link: mode 0 registers the user, others authenticate. */
    private OHQWlpDevice connectWl(FakeWlDevice fake, int mode) {
        OHQWlpDevice device = scan(fake).getWlpApi();
        device.setOnDeviceStateChangeCallback((oldState, newState, detail, error) -> states.add(newState));
        // Set before connect, so no response can arrive before the callback is in place.
        device.setOnReceiveWlCommandCallback((command, error) -> responses.add(new Object[]{command, error}));
        assertTrue(device.connect(mode, USER, 1, 30).isSuccess());
        // Waiting for 1 as well lets a failed connect end the wait early; the next assertion then
        // fails on the state list.
        assertTrue(FakeBluetooth.await(() -> states.contains(3) || states.contains(1), 30000));
        assertEquals(Arrays.asList(2, 3), states);
        return device;
    }

    private static OHQWlCommand command(byte[] frame) {
        // Every command in these tests is built with the same constructor arguments; only the
        // request frame differs.
        OHQWlCommand command = new OHQWlCommand(5, 3);
        command.setReqCommandPacketData(frame);
        return command;
    }

    private ErrorInfo error(int index) {
        return (ErrorInfo) responses.get(index)[1];
    }

    private byte[] data(int index) {
        // Returns the data part of the response frame recorded at that position.
        return ((OHQWlCommand) responses.get(index)[0]).getDataFromResCommandPacketData();
    }

    /**
     * Registers a user, then runs an access start, a 40-byte write and a 40-byte read through a
     * single link.
     */
    @Test
    public void wlLinkComesUpAndCarriesCommandsInBlocks() {
        FakeWlDevice fake = new FakeWlDevice("00:11:22:33:44:01", "WLDevice_0001");
        // Filled with 0x5A so that the access-start response can be matched against it.
        Arrays.fill(fake.productIndex, (byte) 0x5A);
        OHQWlpDevice device = connectWl(fake, 0);
        // 02.. answered 82 00, then the user registered; blocks in enabled, system com off again.
        assertArrayEquals(USER, fake.registeredUser);
        for (UUID in : FakeWlDevice.BLOCK_IN) {
            assertTrue(fake.isSubscribed(fake.characteristic(BLEUuids.Service.IXDADEX_WELLNESS_LINK, in)));
        }
        assertFalse(fake.isSubscribed(fake.characteristic(BLEUuids.Service.IXDADEX_WELLNESS_LINK,
                BLEUuids.Characteristic.IXDADEX_SYSTEM_COM)));
        // After connect, the link reports a maximum command size of 64.
        assertEquals(64, device.getMaxCommandSize());

        // A 47-byte write goes out in three blocks, a 48-byte read answer comes back in three.
        byte[] written = new byte[40];
        for (int i = 0; i < written.length; i++) {
            // Byte values i*7 wrap at 256; for example, i = 39 gives 273, stored as 0x11.
            written[i] = (byte) (i * 7);
        }
        // Read big-endian, the three bytes address memory offset 0x12345.
        byte[] address = {0x01, 0x23, 0x45};
        // All three commands are queued at once; their responses come back in sending order.
        assertTrue(device.sendWlCommand(command(OHQWlCommand.createAccessStart(true))).isSuccess());
        assertTrue(device.sendWlCommand(command(OHQWlCommand.createSingleAccess(address, written, (byte) 40, false))).isSuccess());
        assertTrue(device.sendWlCommand(command(OHQWlCommand.createSingleAccess(address, null, (byte) 40, true))).isSuccess());
        assertTrue(FakeBluetooth.await(() -> responses.size() == 3, 10000));
        for (int i = 0; i < 3; i++) {
            assertTrue(error(i).toString(), error(i).isSuccess());
        }
        // The access-start response carries the product index.
        assertArrayEquals(fake.productIndex, data(0));
        assertArrayEquals(written, Arrays.copyOfRange(fake.memory, 0x12345, 0x12345 + 40));
        // The read response returns exactly the 40 bytes just written.
        assertArrayEquals(written, data(2));
    }

    @Test
    public void responseWithWrongBccIsReportedAsInvalidBcc() {
        FakeWlDevice fake = new FakeWlDevice("00:11:22:33:44:02", "WLDevice_0002") {
            @Override
            protected void sendResponse(byte[] frame) {
                // Flips the lowest bit of the last byte before the frame goes out.
                frame[frame.length - 1] ^= 0x01;
                super.sendResponse(frame);
            }
        };
        // A copy of USER, so the mode 1 connect authenticates.
        fake.registeredUser = USER.clone();
        OHQWlpDevice device = connectWl(fake, 1);
        assertTrue(device.sendWlCommand(command(OHQWlCommand.createAccessStart(true))).isSuccess());
        assertTrue(FakeBluetooth.await(() -> responses.size() == 1, 10000));
        assertEquals(OHQErrorInfoConst.OHQLIB_ERROR_INVALID_BCC, error(0).getErrorCode());
    }

    @Test
    public void unansweredCommandIsSentAgain() {
        int[] answered = {0};
        FakeWlDevice fake = new FakeWlDevice("00:11:22:33:44:04", "WLDevice_0004") {
            @Override
            protected void sendResponse(byte[] frame) {
                // Drops the first frame passed to sendResponse and passes on every later one;
                // answered counts every call, dropped or not.
                if (answered[0]++ > 0) {
                    super.sendResponse(frame);
                }
            }
        };
        OHQWlpDevice device = connectWl(fake, 0);
        assertTrue(device.sendWlCommand(command(OHQWlCommand.createAccessStart(true))).isSuccess());
        assertTrue(FakeBluetooth.await(() -> responses.size() == 1, 20000));
        assertTrue(error(0).toString(), error(0).isSuccess());
        // Exactly two sendResponse calls in all: the dropped frame and the one passed on.
        assertEquals(2, answered[0]);
    }

    @Test
    public void refusedAuthenticationEndsTheConnectionWithItsReason() {
        FakeWlDevice fake = new FakeWlDevice("00:11:22:33:44:05", "WLDevice_0005");
        // Sixteen zero bytes, which differ from USER, so the mode 1 connect is refused.
        fake.registeredUser = new byte[16];
        OHQWlpDevice device = scan(fake).getWlpApi();
        List<ErrorInfo> errors = Collections.synchronizedList(new ArrayList<>());
        device.setOnDeviceStateChangeCallback((oldState, newState, detail, error) -> {
            states.add(newState);
            errors.add(error);
        });
        assertTrue(device.connect(1, USER, 1, 30).isSuccess());
        assertTrue(FakeBluetooth.await(() -> states.contains(1), 30000));
        // Refusal gives states 2, 4 and 1, with no 3; the third callback's error gives the reason.
        assertEquals(Arrays.asList(2, 4, 1), states);
        assertEquals(BLEErrorInfoConst.BLELIB_ERROR_WL_AUTHENTICATION_FAILED, errors.get(2).getErrorCode());
    }
}
