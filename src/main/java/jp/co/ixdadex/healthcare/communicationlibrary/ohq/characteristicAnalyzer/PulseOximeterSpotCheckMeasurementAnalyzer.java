/*
 * Parses a pulse oximeter spot-check measurement byte array: a flags byte and two mandatory
 * little-endian SFLOAT values for SpO2 and pulse rate. Optional fields follow in a fixed order:
 * timestamp, measurement status, device and sensor status, and pulse amplitude index, each read
 * only when its flag bit is 1. A running end index tracks how far the record has been read, and
 * any field that would run past the array makes the whole call return null. Fields that are not
 * present stay null or 0.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ohq.characteristicAnalyzer;

import java.util.Arrays;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert;

/**
 * パルスオキシメーター測定値Analyzerクラス
 */
public class PulseOximeterSpotCheckMeasurementAnalyzer {
	public PulseOximeterSpotCheckMeasurementFlags mFlags = null;				// Flags
	public DataConvert.SFloat mSpO2 = null;										// SpO2PR-Spot-Check
	public DataConvert.SFloat mPulseRate = null;								// SpO2PR-Spot-Check
	public DateTimeAnalyzer mTimeStamp = null;									// 測定日時（値なし）
	public PulseOximeterSpotCheckMeasurementStatus mMeasurementStatus = null;	// 測定ステータス
	public long mDeviceAndSensorStatus = 0;										// デバイス＆センサーステータス
	public DataConvert.SFloat mPulseAmplitudeIndex = null;						// パルス振幅インデックス

	/**
    * 解析.
    * @param val 測定値
    * @return PulseOximeterSpotCheckMeasurementAnalyzer	測定値Analyzer
	 */
	public static PulseOximeterSpotCheckMeasurementAnalyzer analyze(byte[] val) {

		if (val == null) {
			return null;
		}

		PulseOximeterSpotCheckMeasurementAnalyzer analyze = new PulseOximeterSpotCheckMeasurementAnalyzer();
		int index_end = 0;
		int index_start = 0;

		// flag
		if (val.length <= 0) {
			return null;
		}
		// The mandatory part needs 5 bytes: 1 flag byte plus two 2-byte SFLOATs.
		index_end = 1;
		int flag = DataConvert.byteToUint8(val[index_start]);
		analyze.mFlags = new PulseOximeterSpotCheckMeasurementFlags(flag);

		// SpO2PR-Spot-Check
		index_start = index_end;
		index_end += 2;
		if (val.length < index_end) {
			return null;
		}
		analyze.mSpO2 = DataConvert.byteToSFloat16(Arrays.copyOfRange(val, index_start, index_end),
				DataConvert.DataConvertByteOrder.LITTLE_ENDIAN);

		// SpO2PR-Spot-Check
		index_start = index_end;
		index_end += 2;
		if (val.length < index_end) {
			return null;
		}
		analyze.mPulseRate = DataConvert.byteToSFloat16(Arrays.copyOfRange(val, index_start,
				index_end), DataConvert.DataConvertByteOrder.LITTLE_ENDIAN);

		//	測定日時
		if (analyze.mFlags.mTimeStampBit == 1) {
			index_start = index_end;
			index_end += 7;
			if (val.length < index_end) {
				return null;
			}
			analyze.mTimeStamp = DateTimeAnalyzer.analyze(Arrays.copyOfRange(val, index_start,
					index_end));
		}

		// Measurement Status
		if (analyze.mFlags.mMeasurementStatusBit != 1) {
			index_start = index_end;
		} else {
			index_start = index_end;
			index_end += 2;
			if (val.length < index_end) {
				return null;
			}
			// Both status bytes are combined into one 16-bit value; this is needed because
			// PulseOximeterSpotCheckMeasurementStatus reads bit 9.
			int ms = DataConvert.byteToUint16(Arrays.copyOfRange(val, index_start, index_end),
					DataConvert.DataConvertByteOrder.LITTLE_ENDIAN);
			analyze.mMeasurementStatus = new PulseOximeterSpotCheckMeasurementStatus(ms);
		}

		// Device And Sensor Status
		if (analyze.mFlags.mDeviceAndSensorStatusBit != 1) {
			index_start = index_end;
		} else {
			index_start = index_end;
			index_end += 3;
			if (val.length < index_end) {
				return null;
			}

			// A zero fourth byte turns the 3-byte little-endian value into a uint32 in the range 0
			// to 0xFFFFFF.
			byte[] temp = new byte[4];
			for (int ii = 0; ii < 3; ii++) {
				temp[ii] = val[index_start + ii];
			}
			temp[3] = 0x00;
			analyze.mDeviceAndSensorStatus = DataConvert.byteToUint32(temp,
					DataConvert.DataConvertByteOrder.LITTLE_ENDIAN);
		}

		//	パルス波振幅インデックス
		if (analyze.mFlags.mPulseAmplitudeIndexBit == 1) {
			index_start = index_end;
			index_end += 2;
			if (val.length < index_end) {
				return null;
			}
			analyze.mPulseAmplitudeIndex = DataConvert.byteToSFloat16(Arrays.copyOfRange(val,
					index_start, index_end), DataConvert.DataConvertByteOrder.LITTLE_ENDIAN);
		}

		return analyze;
	}
}
