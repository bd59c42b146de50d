package jp.co.ixdadex.healthcare.communicationlibrary.sonic;

/**
 * Callback that receives the errors of a device or of an audio stage.<br>
 */
public interface OHQDeviceListener {
    /**
     * Called when an error occurs.<br>
     * @param code Error code
     * @param detail Detail of the error (an Integer value, an exception or null)
     */
    void onError(long code, Object detail);
}
