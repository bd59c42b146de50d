package jp.co.ixdadex.healthcare.communicationlibrary.sonic.tracking;

/**
 * Tracking information gathered while receiving sound.<br>
 */
public class TrackingData {
    /**
     * Sound reception information.<br>
     */
    public final Sonic sonic = new Sonic();

    /**
     * Sound reception information.<br>
     */
    public static class Sonic {
        /**
         * Android audio information.<br>
         */
        public final Android android = new Android();
    }

    /**
     * Android audio information.<br>
     */
    public static class Android {
        /**
         * Name of the audio source used.<br>
         */
        public String audioSource;
        /**
         * Whether the microphone supports near ultrasound.<br>
         */
        public boolean supportNearUltrasound;
        /**
         * Whether the UNPROCESSED audio source is supported.<br>
         */
        public boolean supportUnprocessed;
    }
}
