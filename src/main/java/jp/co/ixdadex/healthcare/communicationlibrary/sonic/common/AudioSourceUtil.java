package jp.co.ixdadex.healthcare.communicationlibrary.sonic.common;

import android.media.MediaRecorder;

/**
 * Audio source helpers.<br>
 */
public class AudioSourceUtil {
    /**
     * Get the name of an audio source.<br>
     * @param audioSource MediaRecorder.AudioSource value
     * @return Name, or the number for other sources
     */
    public static String getAudioSourceName(int audioSource) {
        switch (audioSource) {
        case MediaRecorder.AudioSource.MIC:
            return "MIC";
        case MediaRecorder.AudioSource.VOICE_RECOGNITION:
            return "VOICE_RECOGNITION";
        case MediaRecorder.AudioSource.VOICE_COMMUNICATION:
            return "VOICE_COMMUNICATION";
        case MediaRecorder.AudioSource.UNPROCESSED:
            return "UNPROCESSED";
        default:
            return String.valueOf(audioSource);
        }
    }
}
