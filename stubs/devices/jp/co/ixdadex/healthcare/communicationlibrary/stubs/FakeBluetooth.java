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

import org.robolectric.RuntimeEnvironment;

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
     * to test while each test gets a new application, adapter and loopers, so the BLE layer's
     * singletons, device registry and handlers are forgotten here. Call it before each test.
     */
    public static void resetLibrary() {
        setStatic(BLEManager.class, "instance", null);
        setStatic(BLEDevice.class, "handler", null);
        ((Map<?, ?>) getStatic(BLEDevice.class, "devices")).clear();
        ((Map<?, ?>) getStatic(BLEScanObject.class, "scanObjects")).clear();
        setStatic(BLEScanObject.class, "timeoutHandler", null);
        setStatic(BLEScanObject.class, "callbackHandler", null);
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
     * Runs the main looper and lets the clock go on in steps until the condition holds.
     *
     * @param condition checked after each step
     * @param maxMs     the longest device time to wait
     * @return whether the condition came true
     */
    public static boolean await(BooleanSupplier condition, long maxMs) {
        for (long waited = 0; ; waited += STEP_MS) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (waited >= maxMs) {
                return false;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        }
    }
}
