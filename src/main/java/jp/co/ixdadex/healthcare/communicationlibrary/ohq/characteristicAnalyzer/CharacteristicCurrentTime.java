package jp.co.ixdadex.healthcare.communicationlibrary.ohq.characteristicAnalyzer;

import android.text.format.Time;

import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OhqLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;

public class CharacteristicCurrentTime {

	/**
    * 現在時刻の取得.
    * @return 現在時刻
	 */
	public static byte[] getCurrentTime() {
		Time dt = new Time();
		dt.setToNow();

		// The ten bytes are the date-time, the day of week, then fractions and adjust reason,
		// which are always sent as zero.
		byte[] value = new byte[10];
		// The year is written as two little-endian bytes, low byte first.
		value[0] = (byte) (dt.year % 256);					// year(LSB)
		value[1] = (byte) (dt.year / 256);					// year(MSB)
		// Time months run 0-11, while the characteristic uses 1-12.
		value[2] = (byte) (dt.month + 1);					// month
		value[3] = (byte) dt.monthDay;						// day
		value[4] = (byte) dt.hour;							// hours
		value[5] = (byte) dt.minute;						// minutes
		value[6] = (byte) dt.second;						// seconds
		value[7] = (byte) dt.weekDay;									// day of week
		// Sunday is 0 in android time, 7 in the characteristic
		if (value[7] == 0) {
			value[7] = 7;
		}
		value[8] = (byte) 0x00;								// Fractions256
		value[9] = (byte) 0x00;								// Adjust Reason

		// The year is rebuilt from the written bytes, so the log shows what is actually sent.
		long year = ((long) (value[1] & 0x0ff)) * 256 + ((long) (value[0] & 0x0ff));

		OhqLog.info("CharacteristicCurrentTime", DebugLog.eLogKind.M, year, "/", value[2], "/", value[3],
				" ", value[4], ":", value[5], ":", value[6], " ", value[7]);

		return value;
	}
}
