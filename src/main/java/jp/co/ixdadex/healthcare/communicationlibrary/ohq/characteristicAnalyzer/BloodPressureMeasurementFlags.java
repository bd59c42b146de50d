/*
 * Splits the measurement flags byte into five 0-or-1 fields from bits 0 to 4;
 * BloodPressureMeasurementAnalyzer uses bits 1 to 4 to decide which optional fields follow.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ohq.characteristicAnalyzer;

public class BloodPressureMeasurementFlags {
	// bit0
	public int mBloodPressureUnitsFlag = -1;

	// bit1
	public int mTimeStampFlag = -1;

	// bit2
	public int mPulseRateFlag = -1;

	// bit3
	public int mUserIDFlag = -1;

	// bit4
	public int mMeasurementStatusFlag = -1;

	/**
    * コンストラクタ.
    * @param flags	測定Flags
	 */
	public BloodPressureMeasurementFlags(int flags) {
		// For example flags 0x06 sets the time stamp and pulse rate fields to 1 and the other
		// three to 0.
		mBloodPressureUnitsFlag = flags & 0x01;
		mTimeStampFlag = flags >> 1;
		mTimeStampFlag &= 0x01;
		mPulseRateFlag = flags >> 2;
		mPulseRateFlag &= 0x01;
		mUserIDFlag = flags >> 3;
		mUserIDFlag &= 0x01;
		mMeasurementStatusFlag = flags >> 4;
		mMeasurementStatusFlag &= 0x01;
	}

}
