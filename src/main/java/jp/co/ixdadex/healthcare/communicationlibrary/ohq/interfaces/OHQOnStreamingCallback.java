package jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;

/**
 * Receives the notifications of the stream characteristic.
 */
public interface OHQOnStreamingCallback {

    /**
     * @param data  the notified value
     * @param error the result of the notification
     */
    void onStreaming(byte[] data, ErrorInfo error);
}
