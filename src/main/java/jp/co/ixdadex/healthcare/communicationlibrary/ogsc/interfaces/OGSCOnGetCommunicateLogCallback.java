package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces;

import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OCLCommunicationLog;

/**
 * Receives the communication log of an OGSC device.
 */
public interface OGSCOnGetCommunicateLogCallback {
    /**
     * Called with a communication log.
     *
     * @param log the log
     */
    void onGetCommunicateLog(OCLCommunicationLog log);
}
