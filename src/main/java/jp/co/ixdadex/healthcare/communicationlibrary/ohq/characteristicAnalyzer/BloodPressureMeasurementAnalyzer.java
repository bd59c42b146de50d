/*
 * Parses a blood pressure measurement byte array into a BloodPressureMeasurementAnalyzer: a flags
 * byte, three fixed little-endian SFLOAT pressures, then optional timestamp, pulse rate, user ID
 * and status fields in that order, each read only when its flag is 1. A running end index tracks
 * how far the record has been read, and the whole call returns null as soon as the array is
 * shorter than that index, so a truncated record never yields a partial result. Fields that are
 * not present stay null or -1.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ohq.characteristicAnalyzer;

import java.util.Arrays;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert;

public class BloodPressureMeasurementAnalyzer {

	public BloodPressureMeasurementFlags mFlags = null;				// Flags

	public DataConvert.SFloat mSystolic = null;						// 血圧(収縮期)
	public DataConvert.SFloat mDiastolic = null;					// 血圧(拡張期)
	public DataConvert.SFloat mMeanArterialPressure = null;
	public DateTimeAnalyzer mTimeStamp = null;						// 測定日時（値なし）
	public DataConvert.SFloat mPulseRate = null;					// 脈拍
	public int mUserID = -1;										// ユーザID
	public BloodPressureMeasurementStatus mMeasurementStatus = null;// 測定ステータス

	public static BloodPressureMeasurementAnalyzer analyze(byte[] val) {

		if (val == null) {
			return null;
		}

		BloodPressureMeasurementAnalyzer analyze = new BloodPressureMeasurementAnalyzer();
		int index_end = 0;
		int index_start = 0;

		// flag
		if (val.length <= 0) {
			return null;
		}
		// The fixed part needs 7 bytes: 1 flag byte plus three 2-byte values, so a 6-byte array
		// returns null at the mean arterial pressure check.
		index_end = 1;
		int flag = DataConvert.byteToUint8(val[index_start]);
		analyze.mFlags = new BloodPressureMeasurementFlags(flag);

		// 血圧(収縮期)
		index_start = index_end;
		index_end += 2;
		if (val.length < index_end) {
			return null;
		}
		analyze.mSystolic = DataConvert.byteToSFloat16(Arrays.copyOfRange(val, index_start,
				index_end), DataConvert.DataConvertByteOrder.LITTLE_ENDIAN);

		// 血圧(拡張期)
		index_start = index_end;
		index_end += 2;
		if (val.length < index_end) {
			return null;
		}
		analyze.mDiastolic = DataConvert.byteToSFloat16(Arrays.copyOfRange(val, index_start,
				index_end), DataConvert.DataConvertByteOrder.LITTLE_ENDIAN);

		// mean arterial pressure
		index_start = index_end;
		index_end += 2;
		if (val.length < index_end) {
			return null;
		}
		analyze.mMeanArterialPressure = DataConvert.byteToSFloat16(Arrays.copyOfRange(val,
				index_start, index_end), DataConvert.DataConvertByteOrder.LITTLE_ENDIAN);

		// 測定日時
		if (analyze.mFlags.mTimeStampFlag == 1) {
			index_start = index_end;
			index_end += 7;
			if (val.length < index_end) {
				return null;
			}
			analyze.mTimeStamp = DateTimeAnalyzer.analyze(Arrays.copyOfRange(val, index_start,
					index_end));
		}

		// 脈拍
		if (analyze.mFlags.mPulseRateFlag == 1) {
			index_start = index_end;
			index_end += 2;
			if (val.length < index_end) {
				return null;
			}
			analyze.mPulseRate = DataConvert.byteToSFloat16(Arrays.copyOfRange(val, index_start,
					index_end), DataConvert.DataConvertByteOrder.LITTLE_ENDIAN);
		}

		// ユーザID
		if (analyze.mFlags.mUserIDFlag == 1) {
			index_start = index_end;
			index_end += 1;
			if (val.length < index_end) {
				return null;
			}
			// The user ID is one unsigned byte, 0 to 255; it stays -1 when the flag is clear.
			analyze.mUserID = DataConvert.byteToUint8(val[index_start]);
		}

		// 測定ステータス
		if (analyze.mFlags.mMeasurementStatusFlag == 1) {
			index_start = index_end;
			index_end += 2;
			if (val.length < index_end) {
				return null;
			}
			// Both status bytes must be present, but only the low byte is passed on, and
			// BloodPressureMeasurementStatus reads only bits 0 to 5.
			int ms = DataConvert.byteToUint8(val[index_start]);
			analyze.mMeasurementStatus = new BloodPressureMeasurementStatus(ms);
		}

		return analyze;
	}
}
