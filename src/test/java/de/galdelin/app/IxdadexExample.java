package de.galdelin.app;

import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.IxdadexUtility.IxdadexConstants;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.DeviceConfiguration.IxdadexPeripheralManagerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start under Robolectric, with JsHost playing React Native's part: JS starts the
 * module with a profile, then asks for the readings of a blood pressure monitor. Every event JS
 * receives is printed. Run: mvn -B -o test -Dtest=IxdadexExample
 */
@RunWith(RobolectricTestRunner.class)
public class IxdadexExample {
    @Test
    public void run() throws Exception {
        // The library's own status broadcast (7000: archive unpacked and parsed), beside the JS events.
        BroadcastReceiver status = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                System.out.println("configuration status " + intent.getIntExtra("IXDADEXConfigurationStatusKey", 0));
            }
        };
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        broadcasts.registerReceiver(status, new IntentFilter(IxdadexConstants.OMRONBLEConfigDeviceAvailabilityNotification));
        JsHost js = new JsHost(true);
        js.call("initIxdadex", 175, 19800101, 1);
        js.take(IxdadexConstants.OMRONBLEConfigDeviceAvailabilityNotification);
        System.out.println("profile in the shared configuration: " + IxdadexPeripheralManagerConfig.deviceSettings.get(0));
        js.call("connectIxdadexDevice", "BPM_00000001", "AA:BB:CC:00:00:01", 1);
        js.take("ixdadex_data_err");
        broadcasts.unregisterReceiver(status);
    }
}
