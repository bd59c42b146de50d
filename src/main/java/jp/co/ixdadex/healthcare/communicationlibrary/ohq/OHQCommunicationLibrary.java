/*
 * Holds the communication library's version as a single public constant.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ohq;

/**
 * Communication Library Version
 */
public class OHQCommunicationLibrary {
    /**
     * Static and final, so callers read it without creating an instance.
     */
    public static final String version = "007_002_00003";
}
