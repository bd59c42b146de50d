package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces;

import java.io.Serializable;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;

/**
 * Receives the product index of an OGSC device.
 */
public interface OGSCOnGetProductIndexCallback extends Serializable {
    /**
     * Called with the product index (serial ID).
     *
     * @param productIndex the serial ID, or null on error
     * @param errorInfo the result
     */
    void onGetProductIndex(String productIndex, ErrorInfo errorInfo);
}
