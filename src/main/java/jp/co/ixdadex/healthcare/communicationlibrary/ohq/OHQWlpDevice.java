package jp.co.ixdadex.healthcare.communicationlibrary.ohq;

import java.util.ArrayList;

import jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces.OHQOnReceiveSysCommandCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces.OHQOnReceiveWlCommandCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces.OHQOnStreamingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;

/**
 * Wellness Link access to a device: the connection confirms the user on the system command
 * characteristic, then WL commands (OHQWlCommand) go out in blocks and system commands
 * (OHQSysCommand) go out whole. Responses reach the callbacks.
 */
public interface OHQWlpDevice extends OHQDevice {

    /**
     * Connects and sets up the Wellness Link.
     *
     * @param connectMode connect mode of the BLE layer (0 registers the user, others authenticate)
     * @param userData    user data written for registration or authentication (at most 16 bytes)
     * @param connectType 1 for WLP, 3 for WLD
     * @param timeoutSec  timeout in seconds
     */
    ErrorInfo connect(int connectMode, byte[] userData, int connectType, int timeoutSec);

    /** Sets the callback of WL responses; null clears it. */
    void setOnReceiveWlCommandCallback(OHQOnReceiveWlCommandCallback callback);

    /** Sets the callback of system command responses; null clears it. */
    void setOnReceiveSysCommandCallback(OHQOnReceiveSysCommandCallback callback);

    /** Sets the callback of stream notifications; null clears it. */
    void setOnStreamingCallback(OHQOnStreamingCallback callback);

    /** Queues a WL command. */
    ErrorInfo sendWlCommand(OHQWlCommand wlCommand);

    /** Queues a system command. */
    ErrorInfo sendSysCommand(OHQSysCommand sysCommand);

    /** Drops the queued commands. */
    ErrorInfo clearReqCommandList();

    /** @return the longest WL frame the connected device takes */
    int getMaxCommandSize();

    /** Forwards phone, SMS and status bar alerts of the given settings to the device. */
    void setNotificationSetting(ArrayList<OHQNotificationSetting> settings);

    /** @return the sending state of the current WL command, 0 when none */
    int getWlCommandState();
}
