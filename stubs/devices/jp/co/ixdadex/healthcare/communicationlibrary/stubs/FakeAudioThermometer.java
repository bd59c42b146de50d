package jp.co.ixdadex.healthcare.communicationlibrary.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.media.AudioRecord;
import android.os.HandlerThread;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayDeque;

import org.robolectric.shadows.ShadowAudioRecord;

import jp.co.ixdadex.healthcare.communicationlibrary.sonic.thermometer.ThermometerReceiver;

/**
 * STAND-IN for an audio thermometer as the microphone hears it: feeds AudioRecord through
 * Robolectric's ShadowAudioRecord. It sends readings in the stand-in tone format (see
 * stubs/sonic ThermometerDecoder): 44100 Hz, one tone per block of 1024 samples, sync tone
 * 17600 Hz, nibble n as 18000 + 200 * n Hz; a frame is sync and the bytes sequence, flags and
 * temperature in 0.01 Celsius (16 bits, big-endian), high nibble first. Between readings it is
 * silent. Robolectric never fires AudioRecord's periodic notifications, so block() fires one on
 * the receiver's recorder and waits until its samples are read.
 */
public class FakeAudioThermometer implements ShadowAudioRecord.AudioRecordSource {
    private static final int RATE = 44100;
    private static final int BLOCK = 1024;
    private final ArrayDeque<short[]> blocks = new ArrayDeque<>();

    /** Makes this thermometer the sound of every AudioRecord. */
    public static FakeAudioThermometer install() {
        FakeAudioThermometer thermometer = new FakeAudioThermometer();
        ShadowAudioRecord.setSource(thermometer);
        return thermometer;
    }

    /** Sends one reading; it takes the next 9 blocks. */
    public void send(int sequence, int flags, int centiCelsius) {
        tone(17600);
        for (int b : new int[] {sequence, flags, centiCelsius >> 8, centiCelsius & 0xFF}) {
            tone(18000 + 200 * (b >> 4 & 15));
            tone(18000 + 200 * (b & 15));
        }
    }

    private void tone(double hz) {
        short[] samples = new short[BLOCK];
        for (int i = 0; i < BLOCK; i++) {
            samples[i] = (short) (16000 * Math.sin(2 * Math.PI * hz * i / RATE));
        }
        blocks.add(samples);
    }

    @Override
    public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
        short[] samples = blocks.poll();
        for (int i = 0; i < size; i++) {
            data[offset + i] = samples != null && i < samples.length ? samples[i] : 0;
        }
        return size;
    }

    /** Fires one periodic notification of the receiver's running recorder and waits for its read. */
    public static void block() throws Exception {
        Object recorder = field(ThermometerReceiver.getInstance(), "recorder");
        Method post = AudioRecord.class.getDeclaredMethod("postEventFromNative",
                Object.class, int.class, int.class, int.class, Object.class);
        post.setAccessible(true);
        post.invoke(null, new WeakReference<>(field(recorder, "audioRecord")), 3, 0, 0, null);
        shadowOf(((HandlerThread) field(recorder, "recordThread")).getLooper()).idle();
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
