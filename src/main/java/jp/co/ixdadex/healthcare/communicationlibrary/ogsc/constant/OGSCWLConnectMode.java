package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant;

/**
 * Connect modes of an OGSC device and their OHQ counterparts.
 */
public class OGSCWLConnectMode {

    /**
     * Converts an OGSC connect mode (1 pairing, otherwise a normal connection) to the OHQ connect
     * mode: 0, registering the user, for pairing; 1, authenticating the registered user, otherwise.
     *
     * @param connectMode OGSC connect mode
     * @return OHQ connect mode
     */
    public static int convertOHQConnectMode(int connectMode) {
        return (connectMode == 1) ? 0 : 1;
    }
}
