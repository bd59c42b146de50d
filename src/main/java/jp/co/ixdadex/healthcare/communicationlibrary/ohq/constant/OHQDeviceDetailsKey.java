package jp.co.ixdadex.healthcare.communicationlibrary.ohq.constant;

/**
 * Keys of the device details bundle, each read from the Device Information service.
 */
public class OHQDeviceDetailsKey {

    /** System ID, as a hex string. */
    public static final String SYSTEM_ID = "SYSTEM_ID";

    /** Firmware revision string. */
    public static final String FIRMWARE_REVISION = "FIRMWARE_REVISION";

    /** Software revision string. */
    public static final String SOFTWARE_REVISION = "SOFTWARE_REVISION";

    /** Serial number string. */
    public static final String SERIAL_NO = "SERIAL_NO";
}
