package jp.co.ixdadex.healthcare.communicationlibrary.sonic.thermometer;

import java.util.Calendar;

import jp.co.ixdadex.healthcare.communicationlibrary.sonic.VitalData;
import jp.co.ixdadex.healthcare.communicationlibrary.sonic.pipeline.Stage;

/**
 * STAND-IN for the audio thermometer's decoder. The sound format the thermometer really sends is
 * not known, so this decodes a simple tone-coded frame of its own design instead:<br>
 * - Each block of samples the recorder hands on (1024 samples at 44100 Hz) carries one tone.<br>
 * - Sync tone 17600 Hz; a nibble n (0 to 15) is the tone 18000 + 200 * n Hz. A tone counts when
 *   its frequency holds more than half of the block's energy.<br>
 * - Frame: sync, then 8 nibbles (4 bytes, high nibble first): sequence number, flags (bit 0: too
 *   high, bit 1: too low), and the temperature in 0.01 Celsius as a big-endian 16-bit value.<br>
 * - A block without a tone drops the frame being received.<br>
 * Each frame becomes one ThermometerData in Celsius, timed when it is received.<br>
 */
public class ThermometerDecoder extends Stage<double[], ThermometerData> {
    private static final double SYNC_HZ = 17600;
    private static final double NIBBLE_HZ = 18000;
    private static final double STEP_HZ = 200;
    private static final int FRAME_NIBBLES = 8;
    private final int sampleRate;
    private final int[] nibbles = new int[FRAME_NIBBLES];
    /**
     * Nibbles received of the current frame, or -1 while waiting for the sync tone.<br>
     */
    private int count = -1;

    /**
     * Constructor.<br>
     * @param sampleRate Sample rate of the input in Hz
     */
    public ThermometerDecoder(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    @Override
    public int getInputSize(double[] input) {
        return input.length;
    }

    @Override
    protected int processData(Object data) {
        double[] samples = (double[]) data;
        int tone = detectTone(samples);
        if (tone == 16) {
            count = 0;
        } else if (tone < 0 || count < 0) {
            count = -1;
        } else {
            nibbles[count++] = tone;
            if (count == FRAME_NIBBLES) {
                count = -1;
                int sequence = nibbles[0] << 4 | nibbles[1];
                int flags = nibbles[2] << 4 | nibbles[3];
                int celsius = nibbles[4] << 12 | nibbles[5] << 8 | nibbles[6] << 4 | nibbles[7];
                gatherResults(new ThermometerData("MODEL_MC_280B_E", sequence, Calendar.getInstance(), 0,
                        new VitalData(celsius, -2), new VitalData(celsius, -2), (flags & 1) != 0, (flags & 2) != 0));
            }
        }
        return samples.length;
    }

    /**
     * @return Nibble 0 to 15, 16 for the sync tone, -1 for no tone
     */
    private int detectTone(double[] samples) {
        double energy = 0;
        for (double sample : samples) {
            energy += sample * sample;
        }
        if (energy == 0) {
            return -1;
        }
        int best = -1;
        double bestPower = 0;
        for (int i = 0; i <= 16; i++) {
            double power = goertzel(samples, i == 16 ? SYNC_HZ : NIBBLE_HZ + STEP_HZ * i);
            if (power > bestPower) {
                bestPower = power;
                best = i;
            }
        }
        // A pure tone over the block gives 2 * power / (N * energy) close to 1.
        return 2 * bestPower / (samples.length * energy) > 0.5 ? best : -1;
    }

    private double goertzel(double[] samples, double hz) {
        double coeff = 2 * Math.cos(2 * Math.PI * hz / sampleRate);
        double s1 = 0;
        double s2 = 0;
        for (double sample : samples) {
            double s0 = sample + coeff * s1 - s2;
            s2 = s1;
            s1 = s0;
        }
        return s1 * s1 + s2 * s2 - coeff * s1 * s2;
    }
}
