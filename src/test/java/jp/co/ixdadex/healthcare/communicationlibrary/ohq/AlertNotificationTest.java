/*
 * Tests that phone alerts reach a connected WLP blood pressure monitor through the shadowed phone
 * GATT server, and that AppDetector counts other apps' connections only between the library's own
 * sessions. setUp turns on the bleCANSServerEnabled parameter, and tearDown cancels the link and
 * turns it off again. scan stores fake and link for tearDown, so every test must scan before it
 * ends. connectForAlerts builds the notification settings from the shipped US regional file, so
 * the expected alert bytes follow that file's app identifiers and categories.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ohq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.RegionalConfigDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.RegionalIncomingNotifyConfigData;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.parser.RegionalInfoConfigParserExt;

import jp.co.ixdadex.healthcare.communicationlibrary.ble.constant.BLEUuids;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OGSCDevice;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OGSCDeviceCreator;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OGSCNotificationSetting;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.constant.OHQErrorCode;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces.OHQOnScanListener;
import jp.co.ixdadex.healthcare.communicationlibrary.stubs.FakeBloodPressureMonitor;
import jp.co.ixdadex.healthcare.communicationlibrary.stubs.FakeBluetooth;
import jp.co.ixdadex.healthcare.communicationlibrary.stubs.FakePeripheral;
import jp.co.ixdadex.healthcare.communicationlibrary.stubs.ShadowPhoneGattServer;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Alerts of the phone forwarded to a connected device through the phone's alert GATT server, and
 * the detection of other apps' connections between the library's own sessions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPhoneGattServer.class)
public class AlertNotificationTest {
    /**
     * A path relative to the working directory, pointing at the shipped configuration that both
     * the memory map and the regional file are read from.
     */
    private static final String CONFIG = "src/main/config/batchdl_us_001_006_00000/";
    private static final byte[] USER = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shared by connectGatt and connectForAlerts, which both append new states.
     */
    private final List<Integer> states = Collections.synchronizedList(new ArrayList<>());
    /**
     * Filled by connectForAlerts in file order; a test picks entry 2 from it.
     */
    private final ArrayList<OGSCNotificationSetting> settings = new ArrayList<>();
    private FakePeripheral fake;
    /**
     * Set by scan and cancelled in tearDown, so a test that never scans would fail there.
     */
    private OHQDevice link;

    @Before
    public void setUp() {
        FakeBluetooth.resetLibrary();
        Bundle cans = new Bundle();
        cans.putBoolean("bleCANSServerEnabled", true);
        OHQBleManager.setParameter(cans);
        FakeBluetooth.setEnabled(true);
    }

    /** Ends the connection, so that no device of this test lives on into the next. */
    @After
    public void tearDown() {
        // Cancels with a success error, then waits until the fake peripheral reports itself
        // disconnected.
        link.connectCancel(OHQErrorCode.makeError(0));
        assertTrue(FakeBluetooth.await(() -> !fake.isConnected(), 10000));
        Bundle cans = new Bundle();
        // Turns the server parameter back off, undoing what setUp set.
        cans.putBoolean("bleCANSServerEnabled", false);
        OHQBleManager.setParameter(cans);
    }

    /** Scans through OHQBleManager for the fake device and returns the link it hands out. */
    private OHQDevice scan(FakePeripheral peripheral) {
        fake = peripheral;
        fake.advertise(-60);
        List<OHQDevice> found = Collections.synchronizedList(new ArrayList<>());
        OHQBleManager manager = OHQBleManager.getInstance(context);
        OHQOnScanListener listener = (device, rssi, advertisement, error) -> found.add(device);
        assertTrue(manager.startScan(null, null, (Bundle) null, 30, listener).isSuccess());
        assertTrue(FakeBluetooth.await(() -> !found.isEmpty(), 20000));
        manager.stopScan(listener);
        link = found.get(0);
        return link;
    }

    /** Connects a plain GATT session, as a standard profile device's session does. */
    private void connectGatt() {
        link.setOnDeviceStateChangeCallback((oldState, newState, detail, error) -> states.add(newState));
        // A plain GATT connect through the link's STP interface, with no WLP session on top.
        assertTrue(link.getStpApi().connect(0, 2, 30).isSuccess());
        // Waits for state 3 in the states list; a test reusing this helper clears the list first.
        assertTrue(FakeBluetooth.await(() -> states.contains(3), 20000));
    }

    /**
     * Connects a blood pressure monitor's WLP session, subscribes the monitor to the phone's alert
     * server and gives the session the settings the library manager builds from the shipped
     * regional incoming-notify list.
     */
    private void connectForAlerts(String address) throws Exception {
        FakeBloodPressureMonitor monitor = new FakeBloodPressureMonitor(address);
        monitor.registeredUser = USER;
        OGSCDevice device = OGSCDeviceCreator.createDevice(OGSCDeviceCreator.PROFILE_WLP, scan(monitor));
        Bundle parameters = new Bundle();
        // Uses the memory map for BPM-0001 from the shipped configuration.
        parameters.putString("wlpDefinitionFolderPath", CONFIG + "Device/Memory_Map/BPM-0001");
        assertTrue(device.setDeviceParameter(parameters).isSuccess());
        assertTrue(device.connect(0, USER, 30, (oldState, newState, status, error) -> states.add(newState), null).isSuccess());
        assertTrue(FakeBluetooth.await(() -> states.contains(3), 60000));
        // The shadow's subscribe is polled until it returns true, which ties the monitor to the
        // NEW_ALERT characteristic of the custom alert service.
        assertTrue(FakeBluetooth.await(() -> ShadowPhoneGattServer.subscribe(fake.device,
                BLEUuids.Service.IXDADEX_CUSTOM_ALERT_NOTIFICATION, BLEUuids.Characteristic.IXDADEX_CUSTOM_NEW_ALERT), 5000));

        try (InputStream in = new FileInputStream(CONFIG + "Area/US/Regional_Info/regionalInfo_001_006_00000.xml")) {
            for (RegionalIncomingNotifyConfigData notify : ((RegionalConfigDataModel) new RegionalInfoConfigParserExt(in)
                    .parseToDataModel()).getRegionalIncomingNotifyConfigDataList()) {
                // Integer.decode accepts both decimal and 0x-prefixed identifiers. The category is
                // narrowed to a byte, matching the single byte it takes in an alert.
                settings.add(new OGSCNotificationSetting(Integer.decode(notify.getNotificationAppId()), notify.getPackageName(),
                        (byte) (int) notify.getNotificationCategoryId(), false, notify.getPriorityText()));
            }
        }
        List<ErrorInfo> set = Collections.synchronizedList(new ArrayList<>());
        // The outcome arrives through the callback; the test waits for it and requires success
        // before going on.
        assertTrue(device.setNotificationSetting(settings, set::add).isSuccess());
        assertTrue(FakeBluetooth.await(() -> !set.isEmpty(), 20000));
        assertTrue(set.get(0).isSuccess());
    }

    /**
     * Builds the expected alert frame: byte 0 is the category, byte 1 the identifier, then the
     * text in UTF-8. For example, alert(3, 1, "5550100") is 9 bytes: 3, 1, then the seven digits.
     */
    private static byte[] alert(int category, int id, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        byte[] alert = new byte[2 + bytes.length];
        alert[0] = (byte) category;
        alert[1] = (byte) id;
        System.arraycopy(bytes, 0, alert, 2, bytes.length);
        return alert;
    }

    @Test
    public void postedNotificationReachesTheDevice() throws Exception {
        connectForAlerts("00:11:22:33:44:21");
        // the mail app of the shipped list (identifier 3, category 1)
        String mail = settings.get(2).getAppPackageName();
        // The content title is the text expected in the alert frame.
        Notification notification = new Notification.Builder(context, "mail").setContentTitle("Lunch at noon?").build();
        // The service is created through Robolectric and its onNotificationPosted is called
        // directly, with a StatusBarNotification posted under the mail app's package.
        Robolectric.buildService(OHQNotificationService.class).create().get().onNotificationPosted(
                new StatusBarNotification(mail, mail, 7, null, 1000, 0,
                        notification, Process.myUserHandle(), null, 0));
        assertTrue(FakeBluetooth.await(() -> !ShadowPhoneGattServer.received(fake.device).isEmpty(), 5000));
        // Category 1 and identifier 3 come from the mail entry of the shipped list.
        assertArrayEquals(alert(1, 3, "Lunch at noon?"), ShadowPhoneGattServer.received(fake.device).get(0));
    }

    @Test
    public void incomingCallReachesTheDevice() throws Exception {
        connectForAlerts("00:11:22:33:44:22");
        // A ringing phone-state broadcast with a number; the expected alert carries category 3,
        // identifier 1 and the number as its text.
        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        ringing.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        ringing.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5550100");
        context.sendBroadcast(ringing);
        assertTrue(FakeBluetooth.await(() -> !ShadowPhoneGattServer.received(fake.device).isEmpty(), 5000));
        assertArrayEquals(alert(3, 1, "5550100"), ShadowPhoneGattServer.received(fake.device).get(0));
    }

    @Test
    public void otherAppsConnectionsAreCountedBetweenOwnSessions() {
        // A glucose meter with no WLP session: only a plain GATT link is needed to make its
        // address known.
        FakePeripheral peripheral = new FakePeripheral("00:11:22:33:44:23", "GlucoseMeter");
        peripheral.advertiseService(BLEUuids.Service.GLUCOSE);
        peripheral.addCharacteristic(BLEUuids.Service.GENERIC_ACCESS, BLEUuids.Characteristic.DEVICE_NAME,
                BluetoothGattCharacteristic.PROPERTY_READ);
        scan(peripheral);
        connectGatt();
        link.connectCancel(OHQErrorCode.makeError(0));
        // State 1 is what the test waits for after cancelling, before it sends the broadcast.
        assertTrue(FakeBluetooth.await(() -> states.contains(1), 5000));
        // The first session made the address known: another app's connection now counts.
        Intent acl = new Intent(BluetoothDevice.ACTION_ACL_CONNECTED);
        acl.putExtra(BluetoothDevice.EXTRA_DEVICE, fake.device);
        context.sendBroadcast(acl);
        // Runs the main looper, so the broadcast receivers have run before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        AppDetector detector = AppDetector.getInstance(context);
        assertEquals(1, detector.getDeviceInfo(fake.address).aclConnectedCount);

        // During the library's own session the same broadcast is its own, not counted.
        states.clear();
        connectGatt();
        context.sendBroadcast(acl);
        shadowOf(Looper.getMainLooper()).idle();
        // Still 1: the broadcast during the library's own session is not counted.
        assertEquals(1, detector.getDeviceInfo(fake.address).aclConnectedCount);
    }
}
