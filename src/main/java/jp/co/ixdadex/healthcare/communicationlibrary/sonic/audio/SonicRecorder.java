/*
 * Records 16-bit mono PCM from a microphone source and passes each block, converted to doubles,
 * down the pipeline through gatherResults. The constructor picks the audio source: UNPROCESSED
 * where API 24+ reports support, VOICE_RECOGNITION below API 23 except on one device model, and a
 * non-negative caller value overrides both. start2 creates a handler thread, builds an AudioRecord
 * (falling back to MIC if the chosen source fails), registers a periodic read callback sized to
 * the buffer, starts recording and arms a timeout that reports an error if no data arrives. Every
 * error path calls close before listener.onError, and all mutable recording state is changed under
 * one lock.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.sonic.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import jp.co.ixdadex.healthcare.communicationlibrary.sonic.OHQDeviceListener;
import jp.co.ixdadex.healthcare.communicationlibrary.sonic.common.AudioSourceUtil;
import jp.co.ixdadex.healthcare.communicationlibrary.sonic.common.Timeout;
import jp.co.ixdadex.healthcare.communicationlibrary.sonic.common.log.DebugLog2;
import jp.co.ixdadex.healthcare.communicationlibrary.sonic.common.log.WaveFileWriter;
import jp.co.ixdadex.healthcare.communicationlibrary.sonic.pipeline.Stage;
import jp.co.ixdadex.healthcare.communicationlibrary.sonic.tracking.TrackingData;

/**
 * Takes no input (Void) and emits double[] sample blocks produced by the recording callback rather
 * than by processData.
 */
public class SonicRecorder extends Stage<Void, double[]> {
    /**
     * Receives every failure code; by the time onError is called, close has already released the
     * recorder and thread.
     */
    private final OHQDeviceListener listener;
    // work variables
    private AudioManager audioManager;
    private AudioRecord audioRecord = null;
    private HandlerThread recordThread = null;
    private Handler recordHandler = null;
    /**
     * Guards running, audioRecord, timeoutTimer and the thread fields; close re-enters it from
     * start2 and from the callback, which Java monitors allow on the same thread.
     */
    private final Object lock = new Object();
    // variables shared within lock
    private volatile boolean running = false;
    /**
     * Gets the raw shorts of every read block and is reset on close.
     */
    private final WaveFileWriter dataProcessor = new WaveFileWriter();
    private int audioSource = MediaRecorder.AudioSource.MIC;
    /**
     * Its length sets both the read size and the notification period in frames; mono, so one frame
     * is one sample.
     */
    private final short[] buffer;
    private final int sampleRate;
    /**
     * Volatile because the timeout Runnable reads it without taking the lock.
     */
    private volatile boolean micDataReceived = false;
    private Timeout timeoutTimer;
    private final TrackingData trackingData;
    /**
     * Cached support flags are static, so they are queried once per process and shared by all
     * instances under staticLock.
     */
    private static final Object staticLock = new Object();
    private static Boolean unprocessedSupported;
    private static Boolean nearUltrasoundSupported;

    /**
     * Only affects record construction on API 29 and API 30+.
     */
    private boolean privacySensitive = false;

    private Context context;

    /**
     * Throws if the AudioManager can't be obtained; the listener has already been told by then.
     */
    public SonicRecorder(Context context,
                         int sampleRate,
                         int bufferSize,
                         TrackingData trackingData,
                         OHQDeviceListener listener,
                         int argAudioSource,
                         boolean argPrivacySensitive) throws Exception {
        this.context = context;
        this.trackingData = trackingData;
        this.listener = listener;
        this.sampleRate = sampleRate;
        this.privacySensitive = argPrivacySensitive;
        buffer = new short[bufferSize];

        trackingData.sonic.android.audioSource = "MIC";
        // May switch the source from MIC to UNPROCESSED and record that in trackingData.
        if (Build.VERSION.SDK_INT >= 24) {
            checkUnprocessedSupport(context);
        }

        // On API 23+ the source stays as chosen above; only the near-ultrasound flag is recorded.
        if (Build.VERSION.SDK_INT >= 23) {
            trackingData.sonic.android.supportNearUltrasound = supportsNearUltrasound(context);
        } else if ("OPPO".equals(Build.MANUFACTURER) && "OPPO R9tm".equals(Build.MODEL)) {
            // OPPO R9tm keeps the MIC source
            trackingData.sonic.android.supportNearUltrasound = false;
        } else {
            // other devices below API 23 record with VOICE_RECOGNITION
            audioSource = MediaRecorder.AudioSource.VOICE_RECOGNITION;
            trackingData.sonic.android.audioSource = "VOICE_RECOGNITION";
            trackingData.sonic.android.supportNearUltrasound = false;
        }
        // A negative argAudioSource keeps the automatic choice; for example 6 replaces it and its
        // name goes into trackingData.
        if (argAudioSource >= 0) {
            if(argAudioSource == 9) {
                if (Build.VERSION.SDK_INT < 24) {
                    // Returning here keeps the source selected earlier, so a request for 9 is
                    // ignored below API 24.
                    return;
                }
            }
            trackingData.sonic.android.audioSource = AudioSourceUtil.getAudioSourceName(argAudioSource);
            audioSource = argAudioSource;
        }
    }

    @Override
    public int getInputSize(Void input) {
        return 0;
    }

    @Override
    public void close() {
        DebugLog2.logDebug("AudioRecordHelper", "shutdown");

        // Only the first call after start2 tears down; later calls find running false and go
        // straight to super.close.
        synchronized (lock) {
            if (running) {
                running = false;
                if (audioRecord != null) {
                    try {
                        // stop can throw if recording never started, as on init failures; catching
                        // it lets release still run.
                        audioRecord.stop();
                    } catch (IllegalStateException e) {
                        DebugLog2.logError("AudioRecordHelper", "AudioRecord.stop error." , e);
                    }
                    audioRecord.release();
                    audioRecord = null;
                }
                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                    timeoutTimer = null;
                }
                if (recordThread != null) {
                    // quit stops the looper without waiting for the thread to end.
                    DebugLog2.logDebug("AudioRecordHelper", "thread quit=" + recordThread.quit());
                    recordThread = null;
                }
                recordHandler = null;
                dataProcessor.reset();
            }
        }

        super.close();
    }

    /**
     * audioManager is fetched only on a cache miss, so later instances may leave it null.
     */
    private void checkUnprocessedSupport(Context context) throws Exception {
        synchronized (staticLock) {
            if (unprocessedSupported == null) {
                if (audioManager == null) {
                    audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    if (audioManager == null) {
                        DebugLog2.logError("AudioRecordHelper", "Can't get AudioManager.");
                        listener.onError(137438957569L, null);
                        // Can't go on without AudioManager
                        throw new Exception();
                    }
                }
                // getProperty returns a string; parseBoolean gives false for null or any text
                // other than "true", so an absent property means unsupported.
                unprocessedSupported = Boolean.parseBoolean(audioManager.getProperty(AudioManager.PROPERTY_SUPPORT_AUDIO_SOURCE_UNPROCESSED));
            }
        }
        trackingData.sonic.android.supportUnprocessed = unprocessedSupported != null ? unprocessedSupported : false;
        if (trackingData.sonic.android.supportUnprocessed) {
            audioSource = MediaRecorder.AudioSource.UNPROCESSED;
            trackingData.sonic.android.audioSource = "UNPROCESSED";
        }
    }

    private boolean supportsNearUltrasound(Context context) throws Exception {
        synchronized (staticLock) {
            if (nearUltrasoundSupported == null) {
                if (audioManager == null) {
                    audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    if (audioManager == null) {
                        DebugLog2.logError("AudioRecordHelper", "Can't get AudioManager.");
                        listener.onError(137438957569L, null);
                        // Can't go on without AudioManager
                        throw new Exception();
                    }
                }
                nearUltrasoundSupported = Boolean.parseBoolean(audioManager.getProperty(AudioManager.PROPERTY_SUPPORT_MIC_NEAR_ULTRASOUND));
            }
        }
        return nearUltrasoundSupported != null ? nearUltrasoundSupported : false;
    }

    /**
     * Build AudioRecord
     *
     * @param bufferSize the total size (in bytes) of the buffer
     *                   where audio data is written to from the AudioRecord in the native layer
     * @return AudioRecord
     */
    private AudioRecord buildAudioRecord(int bufferSize) {
        // Returns null when the builder throws UnsupportedOperationException, and start2 then
        // falls back to the plain constructor.
        AudioRecord audioRecord = null;
        try {
            audioRecord = new AudioRecord.Builder()
                    .setAudioSource(audioSource)
                    .setAudioFormat(new AudioFormat.Builder()
                            .setSampleRate(sampleRate)
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .setChannelMask(AudioFormat.CHANNEL_IN_MONO)
                            .build())
                    .setBufferSizeInBytes(bufferSize)
                    .setPrivacySensitive(privacySensitive)
                    .build();
        } catch (UnsupportedOperationException uoe) {
            DebugLog2.logError("AudioRecordHelper", "AudioRecord build error. source=" + audioSource, uoe);
        }
        return audioRecord;
    }

    /**
     * Makes up to 10 attempts; each first opens a VOICE_COMMUNICATION record and, while holding
     * it, opens one with the configured source. If both initialize, the first is released and the
     * second returned; otherwise both are released and the loop retries. Returns null after 10
     * failures.
     */
    private AudioRecord findWorkingRecord(int bufferSize) {
        IllegalArgumentException iae = null;
        for (int i = 0; i < 10; i++) {
            AudioRecord ret1 = null, ret2 = null;
            try {
                ret1 = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                        sampleRate, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                if (ret1.getState() == AudioRecord.STATE_INITIALIZED) {
                    ret2 = new AudioRecord(audioSource, sampleRate,
                            AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                    if (ret2.getState() == AudioRecord.STATE_INITIALIZED) {
                        try {ret1.stop();} catch(IllegalStateException e) { }
                        ret1.release();
                        return ret2;
                    }
                }
            } catch (IllegalArgumentException e) {
                iae = e;
            }

            if (ret1 != null) {
                try {ret1.stop();} catch(IllegalStateException e) { }
                ret1.release();
            }
            if (ret2 != null) {
                try {ret2.stop();} catch(IllegalStateException e) { }
                ret2.release();
            }
        }
        // iae keeps only the last IllegalArgumentException, so it picks the error log over the
        // warning.
        if (iae == null) {
            DebugLog2.logWarning("AudioRecordHelper", "AudioRecord couldn't initialize.");
        } else {
            DebugLog2.logError("AudioRecordHelper", "AudioRecord couldn't build.", iae);
        }
        return null;
    }

    public void start2() {
        DebugLog2.logDebug("AudioRecordHelper", "start");
        synchronized (lock) {
            // A second start2 while recording does nothing.
            if (running) {
                return;
            }
            running = true;
            micDataReceived = false;

            recordThread = new HandlerThread("AudioRecordThread");
            recordThread.start();
            // Position callbacks are delivered on this thread, not the caller's.
            recordHandler = new Handler(recordThread.getLooper());

            // AudioRecord initializing
            int minSize = AudioRecord.getMinBufferSize(sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // getMinBufferSize reports failure as negative error codes, so they are checked before
            // being used as a size.
            if (minSize == AudioRecord.ERROR_BAD_VALUE || minSize == AudioRecord.ERROR) {
                DebugLog2.logError("AudioRecordHelper", "AudioRecord.getMinBufferSize error=" + minSize);
                close();
                listener.onError(137438957570L, minSize);
                return;
            }
            // Example: a 1024-sample buffer gives max(12288, minSize) bytes, room for six blocks
            // of 2-byte samples unless the platform minimum is larger.
            final int bufSize = Math.max(buffer.length * 12, minSize);
            // Runs at most twice: a failure with a non-MIC source switches to MIC and retries,
            // while a failure with MIC reports an error and returns.
            while (true) {
                try {
                    audioRecord = null;
                    // The API 30+ builder and the API 29 search are used only when
                    // privacySensitive is set; a null result from either falls through to the
                    // plain constructor.
                    if (Build.VERSION.SDK_INT >= 30 && privacySensitive) {
                        audioRecord = buildAudioRecord(bufSize);
                    } else if (Build.VERSION.SDK_INT == 29 && privacySensitive) {
                        audioRecord = findWorkingRecord(bufSize);
                    }
                    if (audioRecord == null) {
                        audioRecord = new AudioRecord(audioSource, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufSize);
                    }
                    if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                        break;
                    }

                    if (audioSource == MediaRecorder.AudioSource.MIC) {
                        DebugLog2.logError("AudioRecordHelper", "AudioSource " + audioSource + " not supported.");
                        close();
                        final long err = 137438957571L;
                        listener.onError(err, audioSource);
                        return;
                    }
                } catch (IllegalArgumentException e) {
                    if (audioSource == MediaRecorder.AudioSource.MIC) {
                        DebugLog2.logError("AudioRecordHelper", "AudioRecord initialize error.", e);
                        close();
                        final long err = 137438957572L;
                        listener.onError(err, e);
                        return;
                    }
                }
                // An uninitialized record still holds native resources, so it is released before
                // the retry.
                if (audioRecord != null) {
                    audioRecord.release();
                    audioRecord = null;
                }
                // retry with the MIC source
                audioSource = MediaRecorder.AudioSource.MIC;
                trackingData.sonic.android.audioSource = "MIC";
            }
            DebugLog2.logInfo("AudioRecordHelper", "AudioSource=" + AudioSourceUtil.getAudioSourceName(audioSource));

            // Called after the loop so the writer sees the source actually in use.
            dataProcessor.onInit(context, audioSource);

            // read period is same length with buffer.
            if (audioRecord.setPositionNotificationPeriod(buffer.length)
                    == AudioRecord.ERROR) {
                DebugLog2.logError("AudioRecordHelper", "AudioRecord.setPositionNotificationPeriod error.");
                close();
                final long err = 137438957573L;
                listener.onError(err, buffer.length);
                return;
            }

            // Read the samples on the record thread at every notification period.
            audioRecord.setRecordPositionUpdateListener(new AudioRecord.OnRecordPositionUpdateListener() {
                @Override
                public void onMarkerReached(AudioRecord recorder) {
                }

                @Override
                public void onPeriodicNotification(AudioRecord recorder) {
                    // Holding the lock stops close from releasing the recorder in the middle of a
                    // read.
                    synchronized (lock) {
                        if (!running) {
                            return;
                        }

                        // The first notification disarms the no-data timeout.
                        micDataReceived = true;
                        if (timeoutTimer != null) {
                            timeoutTimer.cancel();
                            timeoutTimer = null;
                        }

                        // read from audio recorder
                        final int readCount = recorder.read(buffer, 0, buffer.length);
                        if (readCount < 0) {
                            DebugLog2.logError("AudioRecordHelper", "AudioRecord.read error=" + readCount);
                            close();
                            listener.onError(137438957574L, readCount);
                        } else {
                            // convert the samples to doubles
                            double[] newSamples = new double[readCount];
                            for (int i = 0; i < readCount; i++) {
                                newSamples[i] = buffer[i];
                            }

                            // processing buffer
                            dataProcessor.writeSamples(buffer, readCount);
                            gatherResults(newSamples);
                        }
                    }
                }
            }, recordHandler);

            // AudioRecord start
            try {
                // Listener and handler are set before starting so the first period is not missed.
                audioRecord.startRecording();
            } catch (IllegalStateException e) {
                DebugLog2.logError("AudioRecordHelper", "AudioRecord.startRecording error.", e);
                close();
                listener.onError(137438957575L, e);
                return;
            }

            // detect whether can receive device audio signal
            timeoutTimer = new Timeout(new Runnable() {
                @Override
                public void run() {
                    // With no notification since start, the microphone is assumed busy, so
                    // recording is closed before the error is reported.
                    if (!micDataReceived) {
                        DebugLog2.logError("AudioRecordHelper", "ERROR: Maybe microphone is busy.");
                        close();
                        listener.onError(137438957576L, null);
                    }
                }
            });
            timeoutTimer.start(1000);
        }
    }


    protected int processData(Object data) {
        throw new AbstractMethodError();
    }

}
