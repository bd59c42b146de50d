/*
 * Builds the settings a device session would have read, lets the peripheral list them for the
 * application, edits one alarm in that list the way an application would, and checks that
 * getDeviceSettingsForVitalDataCompleted writes the edit back under the same codes. Settings
 * travel as Bundles keyed first by user number ("0" for the device-wide settings) and then by the
 * code's lowercase hex text, each holding its value as the string "data". The edited list and the
 * user 1 profile are handed over through the static IxdadexPeripheralManagerConfig.deviceSettings.
 */
package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.DeviceConfiguration;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model.IxdadexPeripheral;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OGSCDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Device settings as a peripheral lists them and as the manager writes them back. */
@RunWith(RobolectricTestRunner.class)
public class IxdadexDeviceSettingsManagerTest {
    @Test
    public void settingsListedByThePeripheralAreWrittenBackUnderTheirCodes() {
        // As a device session reads them: the device-wide settings under "0", alarm 1 on Monday,
        // Wednesday and Friday at 7:30, the other four slots off; user 1 weighing 65.00 kg.
        Bundle device = new Bundle();
        // Each alarm slot takes three consecutive codes, so slot n starts at 0x10004001 + 3n (slot
        // 1 at 0x10004004). The codes from 0x10004014 take one code per slot. Only slot 0 gets the
        // 7:30 values and a 1; the other slots get 0 and 255.
        for (int slot = 0; slot < 5; slot++) {
            put(device, 0x10004001 + 3 * slot, slot == 0 ? "7" : "0");
            put(device, 0x10004002 + 3 * slot, slot == 0 ? "30" : "0");
            // 42 is the days value for Monday, Wednesday and Friday; once Sunday is added below,
            // the written value is expected to be 43.
            put(device, 0x10004003 + 3 * slot, slot == 0 ? "42" : "0");
            put(device, 0x10004014 + slot, slot == 0 ? "1" : "255");
        }
        Bundle settings = new Bundle();
        settings.putBundle("0", device);
        Bundle user = new Bundle();
        // 6500 together with the exponent -2 checked below is 65.00.
        put(user, 0x1008, "6500");
        settings.putBundle("1", user);
        IxdadexPeripheral peripheral = new IxdadexPeripheral("BPM_00000001", "AA:BB:CC:00:00:01");
        peripheral.setEquipmentSettings(settings, false);

        // The application moves the alarm to 8:30 and adds Sunday, and hands the list back with
        // user 1's settings as its profile.
        HashMap alarm = (HashMap) ((ArrayList) peripheral.getDeviceSettings().get(0).get("IXDADEXDeviceAlarmSettingsKey")).get(0);
        ((HashMap) alarm.get("IXDADEXDeviceAlarmSettingsTimeKey")).put("IXDADEXDeviceAlarmSettingsHourKey", "8");
        ((HashMap) alarm.get("IXDADEXDeviceAlarmSettingsDaysKey")).put("IXDADEXDeviceAlarmSettingsSundayKey", "1");
        IxdadexPeripheralManagerConfig.deviceSettings = peripheral.getDeviceSettings();
        HashMap<String, Object> profile = new HashMap<>();
        profile.put("IXDADEXDevicePersonalSettingsKey", peripheral.getDeviceSettingsWithUser(1));
        IxdadexPeripheralManagerConfig.deviceSettings.add(profile);
        // A dynamic proxy stands in for the session: every call on it returns false, whatever the
        // method.
        OGSCDevice session = (OGSCDevice) Proxy.newProxyInstance(OGSCDevice.class.getClassLoader(), new Class<?>[]{OGSCDevice.class},
                (proxy, method, args) -> false);
        Bundle written = new IxdadexDeviceSettingsManager().getDeviceSettingsForVitalDataCompleted(settings, new EquipmentInformation(),
                null, 5, session, new ArrayList<>(), new ArrayList<>(Arrays.asList(1)));

        // the profile's weight, in the writer's exponent
        assertEquals("6500", written.getBundle("1").getBundle("1008").getString("data"));
        assertEquals(-2, written.getBundle("1").getBundle("1008").getInt("exponent"));
        written = written.getBundle("0");
        assertEquals("8", written.getBundle("10004001").getString("data"));
        assertEquals("30", written.getBundle("10004002").getString("data"));
        // 43 is the days value 42 with Sunday added by the edit above.
        assertEquals("43", written.getBundle("10004003").getString("data"));
        assertEquals("1", written.getBundle("10004014").getString("data"));
        // 10004006 is the days code of slot 1 (0x10004003 + 3), which stays 0 because only slot 0
        // was edited.
        assertEquals("0", written.getBundle("10004006").getString("data"));
    }

    /**
     * Stores one setting under the code's hex text without prefix, e.g. 0x1008 becomes "1008",
     * which is the form the assertions read back.
     */
    private static void put(Bundle bundle, int code, String data) {
        Bundle setting = new Bundle();
        setting.putString("data", data);
        bundle.putBundle(Integer.toHexString(code), setting);
    }
}
