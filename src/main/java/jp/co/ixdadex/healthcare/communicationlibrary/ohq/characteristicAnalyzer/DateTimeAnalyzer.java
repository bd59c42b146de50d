package jp.co.ixdadex.healthcare.communicationlibrary.ohq.characteristicAnalyzer;

import java.util.Arrays;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert;

/**
 * Date Time field of a measurement: year (16-bit little-endian), month (1-12), day, hours,
 * minutes, seconds.
 */
public class DateTimeAnalyzer {
	public int mYear = 0;
	public int mMonth = 0;
	public int mDay = 0;
	public int mHours = 0;
	public int mMinutes = 0;
	public int mSeconds = 0;

	/**
	 * @param val the 7 bytes of the field
	 * @return the analyzed value, or null for a null or truncated value
	 */
	public static DateTimeAnalyzer analyze(byte[] val) {

		if (val == null || val.length < 7) {
			return null;
		}
		DateTimeAnalyzer analyze = new DateTimeAnalyzer();
		analyze.mYear = DataConvert.byteToUint16(Arrays.copyOfRange(val, 0, 2),
				DataConvert.DataConvertByteOrder.LITTLE_ENDIAN);
		analyze.mMonth = DataConvert.byteToUint8(val[2]);
		analyze.mDay = DataConvert.byteToUint8(val[3]);
		analyze.mHours = DataConvert.byteToUint8(val[4]);
		analyze.mMinutes = DataConvert.byteToUint8(val[5]);
		analyze.mSeconds = DataConvert.byteToUint8(val[6]);
		return analyze;
	}
}
