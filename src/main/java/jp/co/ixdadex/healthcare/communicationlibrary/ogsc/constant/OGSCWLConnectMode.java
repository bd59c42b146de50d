package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant;

/**
 * Connect modes of an OGSC device and their OHQ counterparts.
 */
public class OGSCWLConnectMode {

    /**
     * Converts an OGSC connect mode (0 normal, 1 pairing) to the OHQ connect argument: 1 (pairing
     * with encryption) for pairing, else 0.
     *
     * @param connectMode OGSC connect mode
     * @return OHQ connect mode
     */
    public static int convertOHQConnectMode(int connectMode) {
        return (connectMode == 1) ? 1 : 0;
    }
}
