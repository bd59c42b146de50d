/*
 * Stand-in for the React Native host and its JS side (React Native cannot run on the JVM): builds
 * the "Ixdadex" module through IxdadexPackage, calls its @ReactMethods by name as JS does, and
 * collects the device events the module emits. Runs under Robolectric.
 */
package de.galdelin.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JsHost {
    /** One device event as JS receives it. */
    public static class Event {
        public final String name;
        public final ReadableMap fields;

        Event(String name, ReadableMap fields) {
            this.name = name;
            this.fields = fields;
        }

        @Override
        public String toString() {
            return "event " + name + " " + fields;
        }
    }

    private final List<Event> events = Collections.synchronizedList(new ArrayList<>());
    private final NativeModule module;

    /**
     * @param print whether each event is printed as it arrives
     */
    public JsHost(boolean print) {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        context.registerJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class, (name, data) -> {
            Event event = new Event(name, (ReadableMap) data);
            events.add(event);
            if (print) {
                System.out.println(event);
            }
        });
        module = new IxdadexPackage().createNativeModules(context).get(0);
    }

    /** Calls the module's @ReactMethod of that name, as JS does. */
    public void call(String method, Object... args) throws Exception {
        for (Method m : module.getClass().getMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(ReactMethod.class)) {
                m.invoke(module, args);
                return;
            }
        }
        throw new NoSuchMethodException(method);
    }

    /** @return whether an event of that name has arrived and was not taken yet */
    public boolean has(String name) {
        synchronized (events) {
            return events.stream().anyMatch(event -> event.name.equals(name));
        }
    }

    /**
     * Runs the main looper until an event of that name arrives (20 s at most), then removes it and
     * the events before it.
     */
    public Event take(String name) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (events) {
                for (int i = 0; i < events.size(); i++) {
                    if (events.get(i).name.equals(name)) {
                        Event event = events.get(i);
                        events.subList(0, i + 1).clear();
                        return event;
                    }
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no event " + name + " among " + events);
    }
}
