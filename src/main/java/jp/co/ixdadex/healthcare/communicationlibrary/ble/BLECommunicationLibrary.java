package jp.co.ixdadex.healthcare.communicationlibrary.ble;

/**
 * BLE Communication library Class<br>
 * 
 */
public class BLECommunicationLibrary {
	/** Library version */
	public static final String version = "007_002_00003";	

}
