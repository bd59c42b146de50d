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

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.ixdadex.healthcare.communicationlibrary.ble.constant.BLEUuids;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.constant.OHQErrorCode;
import jp.co.ixdadex.healthcare.communicationlibrary.stubs.FakeBluetooth;
import jp.co.ixdadex.healthcare.communicationlibrary.stubs.FakePeripheral;
import jp.co.ixdadex.healthcare.communicationlibrary.stubs.ShadowPhoneGattServer;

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
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Integer> states = Collections.synchronizedList(new ArrayList<>());
    private FakePeripheral fake;
    private OHQDevice device;

    @Before
    public void setUp() throws ReflectiveOperationException {
        FakeBluetooth.resetLibrary();
        for (Class<?> type : new Class<?>[]{OHQBleManager.class, AppDetector.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Bundle cans = new Bundle();
        cans.putBoolean("bleCANSServerEnabled", true);
        OHQBleManager.setParameter(cans);
        FakeBluetooth.setEnabled(true);
    }

    /** Ends the connection, so that no device of this test lives on into the next. */
    @After
    public void tearDown() {
        device.connectCancel(OHQErrorCode.makeError(0));
        assertTrue(FakeBluetooth.await(() -> states.contains(1), 5000));
    }

    /** Scans through OHQBleManager and connects the device it hands out. */
    private void connect(String address) {
        fake = new FakePeripheral(address, "BLESmart_0021");
        fake.advertiseService(BLEUuids.Service.IXDADEX_WELLNESS_LINK);
        fake.addCharacteristic(BLEUuids.Service.GENERIC_ACCESS, BLEUuids.Characteristic.DEVICE_NAME,
                BluetoothGattCharacteristic.PROPERTY_READ);
        fake.advertise(-60);
        List<OHQDevice> found = Collections.synchronizedList(new ArrayList<>());
        OHQBleManager manager = OHQBleManager.getInstance(context);
        assertTrue(manager.startScan(null, null, (Bundle) null, 30, (device, rssi, advertisement, error) -> found.add(device)).isSuccess());
        assertTrue(FakeBluetooth.await(() -> !found.isEmpty(), 20000));
        device = found.get(0);
        device.setOnDeviceStateChangeCallback((oldState, newState, detail, error) -> states.add(newState));
        assertTrue(device.getStpApi().connect(0, 2, 30).isSuccess());
        assertTrue(FakeBluetooth.await(() -> states.contains(3), 20000));
    }

    /** Connects, subscribes the device to the phone's alert server and gives the settings. */
    private void connectForAlerts(String address) {
        connect(address);
        assertTrue(FakeBluetooth.await(() -> ShadowPhoneGattServer.subscribe(fake.device,
                BLEUuids.Service.IXDADEX_CUSTOM_ALERT_NOTIFICATION, BLEUuids.Characteristic.IXDADEX_CUSTOM_NEW_ALERT), 5000));
        device.getWlpApi().setNotificationSetting(new ArrayList<>(Arrays.asList(
                new OHQNotificationSetting(1, TelephonyManager.ACTION_PHONE_STATE_CHANGED, (byte) 3),
                new OHQNotificationSetting(3, "com.google.android.gm", (byte) 1))));
    }

    private static byte[] alert(int category, int id, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        byte[] alert = new byte[2 + bytes.length];
        alert[0] = (byte) category;
        alert[1] = (byte) id;
        System.arraycopy(bytes, 0, alert, 2, bytes.length);
        return alert;
    }

    @Test
    public void postedNotificationReachesTheDevice() {
        connectForAlerts("00:11:22:33:44:21");
        Notification notification = new Notification.Builder(context, "mail").setContentTitle("Lunch at noon?").build();
        Robolectric.buildService(OHQNotificationService.class).create().get().onNotificationPosted(
                new StatusBarNotification("com.google.android.gm", "com.google.android.gm", 7, null, 1000, 0,
                        notification, Process.myUserHandle(), null, 0));
        assertTrue(FakeBluetooth.await(() -> !ShadowPhoneGattServer.received(fake.device).isEmpty(), 5000));
        assertArrayEquals(alert(1, 3, "Lunch at noon?"), ShadowPhoneGattServer.received(fake.device).get(0));
    }

    @Test
    public void incomingCallReachesTheDevice() {
        connectForAlerts("00:11:22:33:44:22");
        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        ringing.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        ringing.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5550100");
        context.sendBroadcast(ringing);
        assertTrue(FakeBluetooth.await(() -> !ShadowPhoneGattServer.received(fake.device).isEmpty(), 5000));
        assertArrayEquals(alert(3, 1, "5550100"), ShadowPhoneGattServer.received(fake.device).get(0));
    }

    @Test
    public void otherAppsConnectionsAreCountedBetweenOwnSessions() {
        connect("00:11:22:33:44:23");
        device.connectCancel(OHQErrorCode.makeError(0));
        assertTrue(FakeBluetooth.await(() -> states.contains(1), 5000));
        // The first session made the address known: another app's connection now counts.
        Intent acl = new Intent(BluetoothDevice.ACTION_ACL_CONNECTED);
        acl.putExtra(BluetoothDevice.EXTRA_DEVICE, fake.device);
        context.sendBroadcast(acl);
        shadowOf(Looper.getMainLooper()).idle();
        AppDetector detector = AppDetector.getInstance(context);
        assertEquals(1, detector.getDeviceInfo(fake.address).aclConnectedCount);

        // During the library's own session the same broadcast is its own, not counted.
        states.clear();
        assertTrue(device.getStpApi().connect(0, 2, 30).isSuccess());
        assertTrue(FakeBluetooth.await(() -> states.contains(3), 20000));
        context.sendBroadcast(acl);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, detector.getDeviceInfo(fake.address).aclConnectedCount);
    }
}
