// Stands in for the phone's Bluetooth adapter and the passing of time around it, on Robolectric's shadows.
package jp.co.ixdadex.healthcare.communicationlibrary.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLEDevice;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLEManager;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLEScanObject;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.AppDetector;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQBleManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Switches the adapter the way the system does (state plus ACTION_STATE_CHANGED, which no shadow
 * sends), and runs the device: the main looper, the shared clock that the library's handler
 * threads wait on, and real time for those threads to work.
 */
public final class FakeBluetooth {
    /** Clock step of {@link #await}, in ms. */
    private static final long STEP_MS = 50;

    private FakeBluetooth() {
    }

    /**
     * Starts the library afresh, as a new process would. Robolectric keeps static fields from test
     * to test while each test gets a new application, adapter and loopers, so the BLE and OHQ
     * layers' singletons, device registry and handlers are forgotten here. Call it before each
     * test. OHQBleDevice keeps its devices per address, so each test uses an address of its own.
     */
    public static void resetLibrary() {
        setStatic(BLEManager.class, "instance", null);
        setStatic(BLEDevice.class, "handler", null);
        ((Map<?, ?>) getStatic(BLEDevice.class, "devices")).clear();
        ((Map<?, ?>) getStatic(BLEScanObject.class, "scanObjects")).clear();
        setStatic(BLEScanObject.class, "timeoutHandler", null);
        setStatic(BLEScanObject.class, "callbackHandler", null);
        setStatic(OHQBleManager.class, "instance", null);
        setStatic(AppDetector.class, "instance", null);
    }

    private static Object getStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Switches the adapter on or off and broadcasts the change. */
    public static void setEnabled(boolean enabled) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(enabled);
        Intent intent = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
        intent.putExtra(BluetoothAdapter.EXTRA_STATE, enabled ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the device until the condition holds: every looper works off what is due, then the
     * clock goes on by a step.
     *
     * @param condition checked whenever the loopers are idle
     * @param maxMs     the longest device time to wait
     * @return whether the condition came true
     */
    public static boolean await(BooleanSupplier condition, long maxMs) {
        for (long waited = 0; ; waited += STEP_MS) {
            settle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (waited >= maxMs) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        }
    }

    /** Idles every live looper until none has a task due; plain threads get a moment between rounds (10 ms, so that the clock steps on no faster than five times real time). */
    private static void settle() {
        for (int round = 0; round < 50; round++) {
            boolean busy = false;
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper.getThread().isAlive()) {
                    try {
                        shadowOf(looper).idle();
                    } catch (RuntimeException e) {
                        // a looper quitting meanwhile
                    }
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                try {
                    busy |= looper.getThread().isAlive() && !shadowOf(looper).isIdle();
                } catch (RuntimeException e) {
                    // a looper left over from an earlier test
                }
            }
            if (!busy) {
                return;
            }
        }
    }
}
