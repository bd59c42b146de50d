package jp.co.ixdadex.healthcare.communicationlibrary.sonic.thermometer;

import android.content.Context;
import android.os.Handler;

/**
 * Receives audio thermometer readings for one listener at a time. When no reading arrives within
 * the timeout, the listener gets {@link #AUDIO_TIMEOUT_ERROR}.
 */
public class ThermometerReceiver {
    /** Error reported when no reading arrives within the timeout. */
    public static final long AUDIO_TIMEOUT_ERROR = 0x2000002001L;

    private static ThermometerReceiver sInstance;

    private int mTimeoutMsec = 60000;
    private ThermometerListener mListener;
    private Handler mHandler;
    private double mSignalLevel = 0;

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            if (mListener != null) {
                mListener.onError(AUDIO_TIMEOUT_ERROR, null);
            }
        }
    };

    /** @return the one receiver */
    public static synchronized ThermometerReceiver getInstance() {
        if (sInstance == null) {
            sInstance = new ThermometerReceiver();
        }
        return sInstance;
    }

    /**
     * @param timeoutMsec time in ms to wait for a reading after start
     */
    public void setTimeoutMsec(int timeoutMsec) {
        mTimeoutMsec = timeoutMsec;
    }

    /**
     * Starts receiving; a receive already running is stopped first.
     *
     * @param context  the application context
     * @param listener receives the readings and errors
     * @param handler  the listener is called on its thread
     */
    public void start(Context context, ThermometerListener listener, Handler handler) {
        stop();
        mListener = listener;
        mHandler = handler;
        mHandler.postDelayed(mTimeout, mTimeoutMsec);
    }

    /** Stops receiving; the listener hears nothing more. */
    public void stop() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mTimeout);
        }
        mHandler = null;
        mListener = null;
        mSignalLevel = 0;
    }

    /** @return the current signal level, 0 while nothing is received */
    public double getSignalLevel() {
        return mSignalLevel;
    }
}
