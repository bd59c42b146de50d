package jp.co.ixdadex.healthcare.communicationlibrary.sonic;

/**
 * Receives the errors of the sonic (audio thermometer) pipeline.
 */
public interface OHQDeviceListener {

    /**
     * @param code   error code
     * @param detail detail of the error (a size, a source or an exception), or null
     */
    void onError(long code, Object detail);
}
