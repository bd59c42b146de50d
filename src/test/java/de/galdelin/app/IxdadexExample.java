package de.galdelin.app;

import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.DeviceConfiguration.IxdadexPeripheralManagerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start under Robolectric, with JsHost playing React Native's part: JS starts the
 * module with a profile, then asks for the readings of a blood pressure monitor. Every event JS
 * receives is printed. Run: mvn -B -o test -Dtest=IxdadexExample
 */
@RunWith(RobolectricTestRunner.class)
public class IxdadexExample {
    @Test
    public void run() throws Exception {
        JsHost js = new JsHost(true);
        js.call("initIxdadex", 175, 19800101, 1);
        js.take("OMRONBLEConfigDeviceAvailabilityNotification");
        System.out.println("profile in the shared configuration: " + IxdadexPeripheralManagerConfig.deviceSettings.get(0));
        js.call("connectIxdadexDevice", "BPM_00000001", "AA:BB:CC:00:00:01", 1);
        js.take("ixdadex_data_err");
    }
}
