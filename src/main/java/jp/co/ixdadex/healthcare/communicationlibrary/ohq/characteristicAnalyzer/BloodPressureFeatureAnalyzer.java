package jp.co.ixdadex.healthcare.communicationlibrary.ohq.characteristicAnalyzer;

import java.util.Arrays;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert;

/**
 * Blood Pressure Feature characteristic.
 */
public class BloodPressureFeatureAnalyzer {
	public BloodPressureFeature mBloodPressureFeature = null;		// supported features

	/**
	 * @param val characteristic value (16-bit little-endian flags)
	 * @return the analyzed value, or null for a null or truncated value
	 */
	public static BloodPressureFeatureAnalyzer analyze(byte[] val) {

		if (val == null || val.length < 2) {
			return null;
		}
		BloodPressureFeatureAnalyzer analyze = new BloodPressureFeatureAnalyzer();
		analyze.mBloodPressureFeature = new BloodPressureFeature(DataConvert.byteToUint16(
				Arrays.copyOfRange(val, 0, 2), DataConvert.DataConvertByteOrder.LITTLE_ENDIAN));
		return analyze;
	}
}
