package jp.co.ixdadex.healthcare.communicationlibrary.ogsc;

/**
 * This class contains characteristic raw data.
 */
public final class OGSCRawData {
    // ******************************************************************************************
    //  Instance variables
    // ******************************************************************************************
    /**
     * Byte array of data
     */
    public byte[] data;

    /**
     * Offset of data
     */
    public int offset;

    /**
     * Byte length of data
     */
    public int length;

    /**
     * Indicator of types of return data
     */
    public int flags;

    // ******************************************************************************************
    //  Constructor
    // ******************************************************************************************
    protected OGSCRawData() {
        // No data, zero offset, zero length and zero flags until filled in. The class is final, so
        // only this package can construct it.
        data = null;
        offset  = 0;
        length  = 0;
        flags   = 0;
    }
}
