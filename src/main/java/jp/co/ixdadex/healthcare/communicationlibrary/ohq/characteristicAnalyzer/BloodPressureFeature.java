/*
 * Unpacks an integer of feature bits into six fields, one per bit from bit 0 to bit 5, in the
 * order the fields are declared; each field ends up 0 or 1.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ohq.characteristicAnalyzer;

public class BloodPressureFeature {
	public int mBodyMovementDetectionSupportBit = -1;				// 体動検出サポート
	public int mCuffFitDetectionSupportBit = -1;					// カフフィット検出サポート
	public int mIrregularPulseDetectionSupportBit = -1;			// 脈拍不整検出サポート
	public int mPulseRateRangeDetectionSupportBit = -1;			// 脈拍数レンジ検出サポート
	public int mMeasurementPositionDetectionSupportBit = -1;		// 測定ポジション検出サポート
	public int mMultipleBondSupportBit = -1;						// マルチボンドサポート

	/**
	 * Each field is set by shifting bits right by its bit position and masking with 0x01, so bits
	 * above 5 are ignored; for example bits 0x22 sets the cuff fit and multiple bond fields to 1
	 * and the rest to 0.
	 */
	public BloodPressureFeature(int bits) {
		mBodyMovementDetectionSupportBit = bits & 0x01;
		mCuffFitDetectionSupportBit = bits >> 1;
		mCuffFitDetectionSupportBit &= 0x01;
		mIrregularPulseDetectionSupportBit = bits >> 2;
		mIrregularPulseDetectionSupportBit &= 0x01;
		mPulseRateRangeDetectionSupportBit = bits >> 3;
		mPulseRateRangeDetectionSupportBit &= 0x01;
		mMeasurementPositionDetectionSupportBit = bits >> 4;
		mMeasurementPositionDetectionSupportBit &= 0x01;
		mMultipleBondSupportBit = bits >> 5;
		mMultipleBondSupportBit &= 0x01;
	}

}
