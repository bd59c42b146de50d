package jp.co.ixdadex.healthcare.communicationlibrary.ohq.characteristicAnalyzer;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert;

/**
 * Battery Level characteristic.
 */
public class BatteryLevelAnalyzer {
	public int mPercentage = -1;									// battery level in percent

	/**
	 * @param val characteristic value (one byte)
	 * @return the analyzed value, or null for a null or empty value
	 */
	public static BatteryLevelAnalyzer analyze(byte[] val) {

		if (val == null || val.length < 1) {
			return null;
		}
		BatteryLevelAnalyzer analyze = new BatteryLevelAnalyzer();
		analyze.mPercentage = DataConvert.byteToUint8(val[0]);
		return analyze;
	}
}
