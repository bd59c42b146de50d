/*
 * Holds a 16-bit spot-check measurement status: the raw value is kept whole, and bit 9 is also
 * extracted as a 0-or-1 flag; for example, status 0x0200 sets the flag to 1.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ohq.characteristicAnalyzer;

/**
 * 測定ステータスクラス
 */
public class PulseOximeterSpotCheckMeasurementStatus {
	public int mMeasurementStatusData = -1;						// 測定ステータスデータ
	// bit9
	public int mDatafromMeasurementStorageBit = -1;				// 測定値は記録デバイスから取得されたもの Flag

	/**
    * コンストラクタ.
    * @param status 测定值
	 */
	public PulseOximeterSpotCheckMeasurementStatus(int status) {
		mMeasurementStatusData = status;
		mDatafromMeasurementStorageBit = status >> 9;
		mDatafromMeasurementStorageBit &= 0x01;
	}
}
