package jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces;

import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQSysCommand;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;

/**
 * Receives the outcome of a system command sent with OHQWlpDevice.sendSysCommand.
 */
public interface OHQOnReceiveSysCommandCallback {

    /**
     * @param sysCommand the command, holding the response on success
     * @param error      success, or why no response was received
     */
    void onReceiveResponseSysCommand(OHQSysCommand sysCommand, ErrorInfo error);
}
