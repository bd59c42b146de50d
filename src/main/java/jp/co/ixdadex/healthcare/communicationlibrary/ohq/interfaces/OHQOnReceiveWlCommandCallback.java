package jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces;

import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQWlCommand;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;

/**
 * Receives the outcome of a WL command sent with OHQWlpDevice.sendWlCommand.
 */
public interface OHQOnReceiveWlCommandCallback {

    /**
     * @param wlCommand the command, holding the response on success
     * @param error     success, or why no valid response was received
     */
    void onReceiveResponseCommand(OHQWlCommand wlCommand, ErrorInfo error);
}
