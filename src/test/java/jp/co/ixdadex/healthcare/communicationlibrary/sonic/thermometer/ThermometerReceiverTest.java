package jp.co.ixdadex.healthcare.communicationlibrary.sonic.thermometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.ixdadex.healthcare.communicationlibrary.stubs.FakeAudioThermometer;

@RunWith(RobolectricTestRunner.class)
public class ThermometerReceiverTest {
    private final List<Object> events = new ArrayList<>();
    private final ThermometerListener listener = new ThermometerListener() {
        @Override
        public void onReceive(ThermometerData data) {
            events.add(data);
        }

        @Override
        public void onError(long code, Object detail) {
            events.add(code);
        }
    };

    @After
    public void tearDown() {
        ThermometerReceiver.getInstance().stop();
    }

    @Test
    public void frameBecomesReadingAndSilenceTimesOut() throws Exception {
        FakeAudioThermometer thermometer = FakeAudioThermometer.install();
        ThermometerReceiver receiver = ThermometerReceiver.getInstance();
        receiver.setTimeoutMsec(5000);
        receiver.start(RuntimeEnvironment.getApplication(), listener, new Handler(Looper.getMainLooper()));
        thermometer.send(7, 0, 3650);
        FakeAudioThermometer.block();
        assertTrue(receiver.getSignalLevel() > 0.1);
        for (int i = 0; i < 8; i++) {
            FakeAudioThermometer.block();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(1, events.size());
        ThermometerData data = (ThermometerData) events.get(0);
        assertEquals(36.5f, data.getTemp().floatValue(), 0);
        assertEquals(7, data.sequence);
        FakeAudioThermometer.block();
        assertEquals(0, receiver.getSignalLevel(), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(0x2000002001L, events.get(1));
    }
}
