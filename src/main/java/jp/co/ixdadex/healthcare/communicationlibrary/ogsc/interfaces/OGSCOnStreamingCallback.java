package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces;

/**
 * Receives data streamed by an OGSC device.
 */
public interface OGSCOnStreamingCallback {
    /**
     * Called with streamed data.
     *
     * @param data the data
     */
    void onStreaming(byte[] data);
}
