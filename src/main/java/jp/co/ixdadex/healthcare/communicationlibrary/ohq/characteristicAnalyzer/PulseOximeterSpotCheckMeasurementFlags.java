package jp.co.ixdadex.healthcare.communicationlibrary.ohq.characteristicAnalyzer;

/**
 * Flags of the PLX Spot-check Measurement.
 */
public class PulseOximeterSpotCheckMeasurementFlags {
	// bit0
	public int mTimeStampBit = -1;
	// bit1
	public int mMeasurementStatusBit = -1;
	// bit2
	public int mDeviceAndSensorStatusBit = -1;
	// bit3
	public int mPulseAmplitudeIndexBit = -1;
	// bit4
	public int mDeviceClockIsNotSetBit = -1;

	/**
	 * @param flags the flags byte of the measurement
	 */
	public PulseOximeterSpotCheckMeasurementFlags(int flags) {
		mTimeStampBit = flags & 0x01;
		mMeasurementStatusBit = (flags >> 1) & 0x01;
		mDeviceAndSensorStatusBit = (flags >> 2) & 0x01;
		mPulseAmplitudeIndexBit = (flags >> 3) & 0x01;
		mDeviceClockIsNotSetBit = (flags >> 4) & 0x01;
	}
}
