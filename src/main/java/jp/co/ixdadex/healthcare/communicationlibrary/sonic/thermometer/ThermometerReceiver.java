package jp.co.ixdadex.healthcare.communicationlibrary.sonic.thermometer;

import android.content.Context;
import android.os.Handler;

import jp.co.ixdadex.healthcare.communicationlibrary.sonic.OHQDeviceListener;
import jp.co.ixdadex.healthcare.communicationlibrary.sonic.audio.SonicRecorder;
import jp.co.ixdadex.healthcare.communicationlibrary.sonic.common.Timeout;
import jp.co.ixdadex.healthcare.communicationlibrary.sonic.pipeline.Stage;
import jp.co.ixdadex.healthcare.communicationlibrary.sonic.tracking.TrackingData;

/**
 * Receives the readings an audio thermometer sends as sound.<br>
 * SonicRecorder reads the microphone; its samples pass a level meter (getSignalLevel) on to
 * ThermometerDecoder, whose readings reach the listener through the Handler given to start.<br>
 */
public class ThermometerReceiver {
    /**
     * Error code: no reading within the timeout.<br>
     */
    private static final long ERROR_TIMEOUT = 0x2000002001L;
    private static final int SAMPLE_RATE = 44100;
    /**
     * Samples per notification period of the recorder.<br>
     */
    private static final int BUFFER_SIZE = 1024;
    private static final ThermometerReceiver instance = new ThermometerReceiver();
    private int timeoutMsec = 60000;
    private SonicRecorder recorder = null;
    private Timeout timeout = null;
    private volatile double signalLevel = 0;

    /**
     * Get the receiver.<br>
     * @return The only instance
     */
    public static ThermometerReceiver getInstance() {
        return instance;
    }

    /**
     * Set the time allowed for each reading, used from the next start.<br>
     * @param msec Timeout in milliseconds
     */
    public void setTimeoutMsec(int msec) {
        timeoutMsec = msec;
    }

    /**
     * Get the level of the sound received last.<br>
     * @return Root mean square of the last samples relative to full scale (0.0 to 1.0)
     */
    public double getSignalLevel() {
        return signalLevel;
    }

    /**
     * Start receiving; a reception already running is stopped first. Readings and errors are
     * passed to the listener on the handler's thread. When no reading comes within the timeout,
     * onError is called with the timeout error; reception goes on until stop.<br>
     * @param context Context
     * @param listener Callback
     * @param handler Handler on which the listener is called
     */
    public void start(Context context, final ThermometerListener listener, final Handler handler) {
        stop();
        final OHQDeviceListener errorListener = new OHQDeviceListener() {
            @Override
            public void onError(final long code, final Object detail) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(code, detail);
                    }
                });
            }
        };
        try {
            recorder = new SonicRecorder(context, SAMPLE_RATE, BUFFER_SIZE, new TrackingData(), errorListener, -1, false);
        } catch (Exception e) {
            // SonicRecorder has already reported the error to errorListener.
            return;
        }
        final int msec = timeoutMsec;
        final Timeout readingTimeout = new Timeout(new Runnable() {
            @Override
            public void run() {
                errorListener.onError(ERROR_TIMEOUT, null);
            }
        });
        timeout = readingTimeout;
        recorder.connect(new Stage<double[], double[]>() {
            @Override
            public int getInputSize(double[] input) {
                return input.length;
            }

            @Override
            protected int processData(Object data) {
                double[] samples = (double[]) data;
                double sum = 0;
                for (double sample : samples) {
                    sum += sample * sample;
                }
                signalLevel = Math.sqrt(sum / samples.length) / 32768;
                gatherResults(samples);
                return samples.length;
            }
        }).connect(new ThermometerDecoder(SAMPLE_RATE)).connect(new Stage<ThermometerData, Void>() {
            @Override
            public int getInputSize(ThermometerData input) {
                return 1;
            }

            @Override
            protected int processData(final Object data) {
                // Each reading gives the next one the whole timeout again.
                readingTimeout.start(msec);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onReceive((ThermometerData) data);
                    }
                });
                return 1;
            }
        });
        readingTimeout.start(msec);
        recorder.start2();
    }

    /**
     * Stop receiving.<br>
     */
    public void stop() {
        if (recorder != null) {
            recorder.close();
            recorder = null;
        }
        if (timeout != null) {
            timeout.cancel();
            timeout = null;
        }
        signalLevel = 0;
    }
}
