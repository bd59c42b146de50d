package jp.co.ixdadex.healthcare.communicationlibrary.ogsc;

import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetCommunicateLogCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;

/**
 * Runnable which passes a communication log to the callback.
 */
final class CommunicationLogRunnable implements Runnable {
    final OGSCDeviceImpl deviceImpl;
    final OGSCOnGetCommunicateLogCallback callback;
    final OCLCommunicationLog
            log;

    /**
     * Constructor.
     * @param deviceImpl instance of OGSCDeviceImpl
     * @param callback instance of OGSCOnGetCommunicateLogCallback
     * @param log communication log
     */
    CommunicationLogRunnable(OGSCDeviceImpl deviceImpl,
                             OGSCOnGetCommunicateLogCallback callback,
                             OCLCommunicationLog log) {

        // The references are fixed here. run() uses the values captured at construction.
        this.deviceImpl = deviceImpl;
        this.callback   = callback;
        this.log        = log;
    }

    /**
     * Notifies the communication log to the callback.
     */
    public final void run() {
        if (callback != null) {
            callback.onGetCommunicateLog(log);
        } else {
            // deviceImpl is used only on this path, so it must be non-null whenever callback is
            // null.
            OGSCLog.logWarning(deviceImpl.logTag, DebugLog.eLogKind.M,
                    "callback is null.");
        }
    }
}
