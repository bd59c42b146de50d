/*
 * Decodes a measurement status value into detection fields: bits 0, 1, 2 and 5 become 0-or-1
 * flags, and bits 3 and 4 together become one two-bit code.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ohq.characteristicAnalyzer;

public class BloodPressureMeasurementStatus {
	// bit0
	public int mBodyMovementDetectionFlag = -1;			//体動
	// bit1
	public int mCuffFitDetectionFlag = -1;					//カフフィット
	// bit2
	public int mIrregularPulseDetectionFlag = -1;			//脈拍不整
	// bit3-4
	public int mPulseRangeDetectionFlags = -1;				//脈拍数レンジ検出
	// bit5
	public int mMeasurementPositionDetectionFlag = -1;		//測定ポジション

	/**
    * コンストラクタ.
	 */
	public BloodPressureMeasurementStatus(int status) {
		mBodyMovementDetectionFlag = status & 0x01;
		mCuffFitDetectionFlag = status >> 1;
		mCuffFitDetectionFlag &= 0x01;
		mIrregularPulseDetectionFlag = status >> 2;
		mIrregularPulseDetectionFlag &= 0x01;
		// Masking with 0x03 keeps two bits, so this field ranges from 0 to 3; a status of 0x18
		// gives 3.
		mPulseRangeDetectionFlags = status >> 3;
		mPulseRangeDetectionFlags &= 0x03;
		mMeasurementPositionDetectionFlag = status >> 5;
		mMeasurementPositionDetectionFlag &= 0x01;
	}
}
