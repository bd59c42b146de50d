/*
 * Parses a pulse oximeter features record: a 2-byte little-endian supported-features mask, then an
 * optional 2-byte measurement status support value and an optional 3-byte device and sensor status
 * support value. Each optional value is read only when its mask bit is 1. A record too short for
 * what the mask announces returns null, and absent values stay 0.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ohq.characteristicAnalyzer;

import java.util.Arrays;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert;

/**
 * 測定機能Analyzerクラス
 */
public class PulseOximeterFeaturesAnalyzer {
	public PulseOximeterSupportedFeatures mSupportedFlags = null;		// Flags
	public int mMeasurementStatusSupport = 0;							// Measurement status support
	public long mDeviceAndSensorStatusSupport = 0;						// Device and sensor status support

	/**
    * 解析.
    * @param val 測定値
    * @return PulseOximeterFeaturesAnalyzer	測定機能Analyzer
	 */
	public static PulseOximeterFeaturesAnalyzer analyze(byte[] val) {

		if (val == null) {
			return null;
		}

		PulseOximeterFeaturesAnalyzer analyze = new PulseOximeterFeaturesAnalyzer();
		int index_end = 0;
		int index_start = 0;

		// Supported Features
		if (val.length < 2) {
			return null;
		}
		index_end += 2;
		int sf = DataConvert.byteToUint16(val, DataConvert.DataConvertByteOrder.LITTLE_ENDIAN);
		analyze.mSupportedFlags = new PulseOximeterSupportedFeatures(sf);

		// Measurement status support
		if (analyze.mSupportedFlags.mMeasurementStatusSupportBit != 1) {
			// When a value is absent, index_start catches up with index_end without consuming any
			// bytes.
			index_start = index_end;
		} else {
			// The length is checked before the index moves, so this value needs index_end + 2
			// bytes, which is at least 4 in total.
			if (val.length < index_end + 2) {
				return null;
			}
			index_start = index_end;
			index_end += 2;
			analyze.mMeasurementStatusSupport = DataConvert.byteToUint16(Arrays.copyOfRange(val,
					index_start, index_end), DataConvert.DataConvertByteOrder.LITTLE_ENDIAN);
		}

		// Device and sensor status support
		if (analyze.mSupportedFlags.mDeviceAndSensorStatusSupportBit != 1) {
			index_start = index_end;
		} else {
			if (val.length < index_end + 3) {
				return null;
			}
			index_start = index_end;
			index_end += 3;

			// The 3-byte value is padded with a zero high byte for byteToUint32, so the result
			// ranges from 0 to 0xFFFFFF; for example, bytes 01 02 03 give 0x030201.
			byte[] temp = new byte[4];
			for (int ii = 0; ii < 3; ii++) {
				temp[ii] = val[index_start + ii];
			}
			temp[3] = 0x00;
			analyze.mDeviceAndSensorStatusSupport = DataConvert.byteToUint32(temp,
					DataConvert.DataConvertByteOrder.LITTLE_ENDIAN);
		}

		return analyze;
	}
}
