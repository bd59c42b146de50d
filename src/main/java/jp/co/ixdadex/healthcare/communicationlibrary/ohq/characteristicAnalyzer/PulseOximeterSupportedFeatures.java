/*
 * Splits the 16-bit supported-features mask into five 0-or-1 fields taken from bits 0, 1, 2, 3 and
 * 6; other bits are not decoded. PulseOximeterFeaturesAnalyzer reads the bit 0 and bit 1 fields to
 * decide whether the optional support values follow.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ohq.characteristicAnalyzer;

/**
 * サポートする機能Flagsクラス
 */
public class PulseOximeterSupportedFeatures {
	// bit0
	public int mMeasurementStatusSupportBit = 0;									// 測定ステータスサポート
	// bit1
	public int mDeviceAndSensorStatusSupportBit = 0;								// デバイス＆センサーステータスサポート
	// bit2
	public int mMeasurementStorageForSpotCheckMeasurementsBit = 0;					// スポットチェック測定向け測定ストレージ
	// bit3
	public int mTimestampForSpotCheckMeasurementsBit = 0;							// スポットチェック測定向けタイムスタンプ
	// bit6
	public int mPulseAmplitudeIndexFieldBit = 0;									// パルス波振幅インデックス値フィールドサポート

	/**
    * コンストラクタ.
    * @param features 测定值
	 */
	public PulseOximeterSupportedFeatures(int features) {
		// Each field is set by shift and mask: features 0x0043 sets the bit 0, bit 1 and bit 6
		// fields to 1 and the other two to 0.
		mMeasurementStatusSupportBit = features >> 0;
		mMeasurementStatusSupportBit &= 0x01;
		mDeviceAndSensorStatusSupportBit = features >> 1;
		mDeviceAndSensorStatusSupportBit &= 0x01;
		mMeasurementStorageForSpotCheckMeasurementsBit = features >> 2;
		mMeasurementStorageForSpotCheckMeasurementsBit &= 0x01;
		mTimestampForSpotCheckMeasurementsBit = features >> 3;
		mTimestampForSpotCheckMeasurementsBit &= 0x01;
		mPulseAmplitudeIndexFieldBit = features >> 6;
		mPulseAmplitudeIndexFieldBit &= 0x01;
	}
}
