/*
 * Drives a Bluetooth glucose meter through two step sequences kept in StateHolder objects that
 * this class observes. The device-setting sequence enables notifications and asks for the
 * stored-record count. The vital-data sequence also reads the feature characteristic and then the
 * stored records. Each state change reaches update(), which sends the BLE request for the new
 * state. Replies arrive in onCharacteristicValue, become events by UUID, and onDeviceSettingEvent
 * or onVitalDataEvent parse them and move to the next state. Measurement and context packets are
 * buffered by sequence number and merged into one record by completeRecord; reset() returns the
 * session counters to -1.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ogsc;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Observable;

import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLECharacteristic;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.constant.BLEUuids;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OCLEquipmentData;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OGSCErrorCode;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQDevice;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;

/**
 * <br> OGSCLibrary デバイス情報
 *
 */
public final class GlpDevice extends OGSCStpDevice {

	/** Glucose service UUID */
	private static final String glucoseServiceUuid = BLEUuids.Service.GLUCOSE.toString();
	/** Glucose measurement characteristic UUID */
	private static final String glucoseMeasurementUuid = BLEUuids.Characteristic.GLUCOSE_MEASUREMENT.toString();
	/** Glucose measurement context characteristic UUID */
	private static final String glucoseMeasurementContextUuid = BLEUuids.Characteristic.GLUCOSE_MEASUREMENT_CONTEXT.toString();
	/** Glucose feature characteristic UUID */
	private static final String glucoseFeatureUuid = BLEUuids.Characteristic.GLUCOSE_FEATURE.toString();
	/** Record access control point characteristic UUID */
	private static final String racpUuid = BLEUuids.Characteristic.RECORD_ACCESS_CONTROL_POINT.toString();

	/** デバイス設定処理ステート */
	protected enum DeviceSettingState implements Parcelable {

		NONE,
		SETTING_NOTIFICATION_OF_MESUREMENT,
		SETTING_NOTIFICATION_OF_MESUREMENT_CONTEXT,
		SETTING_NOTIFICATION_OF_RACP,
		CHECKING_STORED_RECORD_NUM;


		public static final Parcelable.Creator<DeviceSettingState> CREATOR=
				new Parcelable.Creator<DeviceSettingState>() {
			@Override
			public DeviceSettingState createFromParcel(Parcel in) {
				// The parcel carries only the ordinal, so reordering or inserting constants
				// changes what an already written value decodes to. An int outside the range makes
				// values()[...] throw ArrayIndexOutOfBoundsException.
				return DeviceSettingState.values()[in.readInt()];
			}

			@Override
			public DeviceSettingState[] newArray(int size) {
				return new DeviceSettingState[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Written as the ordinal so that createFromParcel can index values() with it.
			dest.writeInt(ordinal());
		}
	}

	/** ベースフラグ */
	private static final class BasicFlags {

		/**
		 * Bit numbers are 1-based. Callers form the mask as 1 << n - 1, which Java reads as 1 <<
		 * (n - 1) because subtraction binds tighter than shift, so basicBit1 tests 0x01 and
		 * basicBit5 tests 0x10.
		 */
		public static final int basicBit1 = 1;
		public static final int basicBit2 = 2;
		public static final int basicBit3 = 3;
		public static final int basicBit4 = 4;
		public static final int basicBit5 = 5;
		public static final int basicBit6 = 6;

		private static final int[] basicBits = { basicBit1, basicBit2, basicBit3, basicBit4, basicBit5,
				basicBit6 };
	}

	/** ステータスフラグ */
	private static final class StatusFlags {

		/**
		 * 1-based bit positions within the 16-bit status word read by parseMeasurementData; only
		 * bits 6 and 7 are consulted there.
		 */
		public static final int statusBit1 = 1;
		public static final int statusBit2 = 2;
		public static final int statusBit3 = 3;
		public static final int statusBit4 = 4;
		public static final int statusBit5 = 5;
		public static final int statusBit6 = 6;
		public static final int statusBit7 = 7;
		public static final int statusBit8 = 8;
		public static final int statusBit9 = 9;
		public static final int statusBit10 = 10;
		public static final int statusBit11 = 11;
		public static final int statusBit12 = 12;
		public static final int statusBit13 = 13;

		private static final int[] statusBits = { statusBit1, statusBit2, statusBit3, statusBit4,
				statusBit5, statusBit6, statusBit7, statusBit8, statusBit9, statusBit10, statusBit11, statusBit12, statusBit13 };
	}

	/** コンテキストフラグ */
	private static final class ContextFlags {

		/**
		 * 1-based positions in the context packet's flags byte; contextBit8 (mask 0x80) is what
		 * makes parseContextData skip one extra byte after the sequence number.
		 */
		public static final int contextBit1 = 1;
		public static final int contextBit2 = 2;
		public static final int contextBit3 = 3;
		public static final int contextBit4 = 4;
		public static final int contextBit5 = 5;
		public static final int contextBit6 = 6;
		public static final int contextBit7 = 7;
		public static final int contextBit8 = 8;
		public static final int contextBit9 = 9;

		private static final int[] contextBits = { contextBit1, contextBit2, contextBit3, contextBit4,
				contextBit5, contextBit6, contextBit7, contextBit8, contextBit9 };
	}

	/** デバイス機能サポートフラグ */
	private static final class MeasurementFlags {

		/**
		 * Tested against deviceFeatures, the 16-bit value read from the feature characteristic,
		 * not against packet flags; flagBit6 gates the status output.
		 */
		public static final int flagBit1 = 1;
		public static final int flagBit2 = 2;
		public static final int flagBit3 = 3;
		public static final int flagBit4 = 4;
		public static final int flagBit5 = 5;
		public static final int flagBit6 = 6;
		public static final int flagBit7 = 7;
		public static final int flagBit8 = 8;
		public static final int flagBit9 = 9;
		public static final int flagBit10 = 10;
		public static final int flagBit11 = 11;
		public static final int flagBit12 = 12;

		private static final int[] flagBits = { flagBit1, flagBit2, flagBit3, flagBit4, flagBit5,
				flagBit6, flagBit7, flagBit8, flagBit9, flagBit10, flagBit11, flagBit12 };
		
	}

	/** 血糖値測定処理ステート */
	protected enum VitalDataState implements Parcelable {

		/**
		 * Normal order is the declaration order from SETTING_NOTIFICATION_OF_MESUREMENT to
		 * READING_STORED_RECORD. requestVitalData can start at CHECKING_UNSEND_STORED_RECORD_NUM,
		 * which skips the first four steps.
		 */
		NONE,
		SETTING_NOTIFICATION_OF_MESUREMENT,
		SETTING_NOTIFICATION_OF_MESUREMENT_CONTEXT,
		SETTING_NOTIFICATION_OF_RACP,
		CHECKING_STORED_RECORD_NUM,
		CHECKING_UNSEND_STORED_RECORD_NUM,
		CHECKING_FEATURE,
		READING_STORED_RECORD;


		public static final Parcelable.Creator<VitalDataState> CREATOR=
				new Parcelable.Creator<VitalDataState>() {
			@Override
			public VitalDataState createFromParcel(Parcel in) {
				return VitalDataState.values()[in.readInt()];
			}

			@Override
			public VitalDataState[] newArray(int size) {
				return new VitalDataState[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(ordinal());
		}
	}

	/** 現在格納されているレコード数 */
	private int storedRecordCount = -1;
	/** レコード読み込み位置(-1:未設定) */
	private int readCursor = -1;
	/** 読み込み済みレコード数 */
	private int readCount = -1;
	/** 次に読み込み要求をする Record Number */
	private int nextRecordIndex = -1;
	/** 読み込み済みレコードの最初の Sequence Number */
	private int firstSequenceNo = -1;
	/** 読み込み済みレコードの最後の Sequence Number */
	private int lastSequenceNo = -1;
	/** 読み込み済みレコードの次の Sequence Number */
	private int nextSequenceNo = -1;
	/** 通知設定済みフラグ */
	private boolean notificationSet = false;
	/** デバイス機能サポート項目 */
	private int deviceFeatures = 0;

	/** 測定データバンドル */
	private Bundle measurementBundle = null;
	/** コンテキストデータバンドル */
	private Bundle contextBundle = null;

	/** デバイス設定処理ステート保持 */
	private StateHolder<DeviceSettingState> deviceSettingState = new StateHolder<DeviceSettingState>(DeviceSettingState.NONE);
	/** 血糖値測定処理ステート保持 */
	private StateHolder<VitalDataState> vitalDataState = new StateHolder<VitalDataState>(VitalDataState.NONE);

	/**
	 * コンストラクタ
	 * 
	 * @param ogHelper
	 *            OHQデバイス
	 */
	protected GlpDevice(OHQDevice ogHelper) {
		super(ogHelper);

		// Clears the counters and allocates the two buffering bundles before any state change can
		// reach update().
		reset();

		// Both holders report to this object's update(), which is where the BLE request for each
		// new state is sent.
		deviceSettingState.addObserver(this);
		vitalDataState.addObserver(this);

	}

	/**
	 * レコード数データからValueを解析し、設定に保持します。
	 * 
	 * @param data
	 *            レコード数の通知データ
	 * @return エラー情報
	 */
	private ErrorInfo processRecordCountBundle(Bundle data) {
		// The bundle comes from onCharacteristicValue, which stores the raw characteristic bytes
		// under the key "data".
		ErrorInfo ei = parseRecordCount(data.getByteArray("data"));

		return ei;
	}

	/**
	 * デバイスが指定した特性の通知を出すようにする
	 * 
	 * @param uuid
	 *            変化を通知する特性
	 * @return エラー情報
	 */
	private ErrorInfo enableNotification(String uuid) {
		ErrorInfo ei = null;
		// Both helpers look the characteristic up only under the glucose service. A missing
		// characteristic becomes error 1 and nothing is sent.
		BLECharacteristic bc = getCharacteristic(uuid, glucoseServiceUuid);
		if (bc != null) {
			// 通知を許可
			ei = ohqStpDevice.setNotificationValue(bc, true);
		} else {
			// CharacteristicがNull
			ei = OGSCErrorCode.makeError(1);
		}

		return ei;
	}

	/**
	 * 特性への書き込み
	 * 
	 * @param uuid
	 *            特性のUUID
	 * @param data
	 *            書き込むデータ
	 * @return 書き込み開始の結果
	 */
	private ErrorInfo writeToCharacteristic(String uuid, byte[] data) {
		BLECharacteristic bc = getCharacteristic(uuid, glucoseServiceUuid);
		ErrorInfo ei = null;

		if (bc != null) {
			// リクエスト送信
			ei = ohqStpDevice.writeCharacteristic(bc, data, 0);
		} else {
			// CharacteristicがNull
			ei = OGSCErrorCode.makeError(1);
		}

		return ei;
	}

	/**
	 * レコード数データからValueを解析し、設定に保持します。
	 * 
	 * @param data
	 *            レコード数の通知データ
	 * @return エラー情報
	 */
	private ErrorInfo parseRecordCount(byte[] data) {
		// Starts as success and is replaced only on a malformed reply, a null reply or an
		// exception.
		ErrorInfo ei = OGSCErrorCode.makeError(0);

		if (data != null) {
			try {
				// レコード数データを保持
				if ((data.length == 4) && (data[0] == 5)) {
					// opcode:5固定

					int count = DataConvert.byteToUint16(Arrays.copyOfRange(data, 2, 4),
							DataConvert.DataConvertByteOrder.LITTLE_ENDIAN);
					// Example: reply bytes 5, 0, 0x0A, 0x00 give count 10. The count is stored
					// here whether or not it is zero.
					storedRecordCount = count;
					// The stored setting value depends only on whether the meter holds any
					// records: 2 for one or more, 0 for none.
					if (count > 0) {
						// ベースユーザID
						putDeviceSetting(OCLEquipmentData.EquipmentDataUser.ID1.ordinal(), 4111, 2);
					} else {
						// ベースユーザID
						putDeviceSetting(OCLEquipmentData.EquipmentDataUser.ID1.ordinal(), 4111, 0);
					}
				} else {
					OGSCLog.logError("OGSCGlpDevice", DebugLog.eLogKind.M, "data error ", data);

					// The reply is accepted only as exactly four bytes starting with 5; any other
					// length or first byte is error 18.
					ei = OGSCErrorCode.makeError(18);
				}
			} catch (Exception e) {

				// エラー発生時当てはまるエラーコードを返す。
				ei = OGSCErrorCode.makeError(1);

				OGSCLog.logErrorThrowable("OGSCGlpDevice", DebugLog.eLogKind.M, e, e.getMessage());
			}
		} else {
			OGSCLog.logError("OGSCGlpDevice", DebugLog.eLogKind.M, "data null");

			ei = OGSCErrorCode.makeError(1);
		}

		return ei;
	}

	/**
	 * 測定データのストア処理
	 * 
	 * @param data
	 *            測定データ受信イベントデータ
	 * @return SequenceNumber (-1はエラー)
	 */
	private int storeMeasurementData(Bundle data) {
		// Returns -1 for a null bundle, missing bytes or a packet shorter than 10 bytes.
		// completeRecord then finds nothing under key "-1".
		int sNo = -1;

		if (data == null) {
			return sNo;
		}

		byte[] gval = data.getByteArray("data");

		if (gval != null) {
			try {
				// Ten bytes cover the flags byte, the 16-bit sequence number and the 7-byte time,
				// which is all parseMeasurementData requires before the optional fields.
				if (gval.length >= 10) {
					sNo = DataConvert.byteToUint16(Arrays.copyOfRange(gval, 1, 3),
							DataConvert.DataConvertByteOrder.LITTLE_ENDIAN);

					// Keyed by the decimal sequence number, so a repeated packet for the same
					// number replaces the earlier one until completeRecord removes it.
					measurementBundle.putByteArray(Integer.toString(sNo), gval);

				}
			} catch (Exception e) {
				OGSCLog.logErrorThrowable("OGSCGlpDevice", DebugLog.eLogKind.M, e, e.getMessage());
			}
		}

		return sNo;
	}

	/**
	 * RACP要求送信処理
	 * 
	 * @param recordIndex
	 *            対象のRecord Number(0以下の場合はパラメータなし)
	 * @return エラー情報
	 */
	private ErrorInfo requestRecords(int recordIndex) {
		ErrorInfo ei;

		// Above 65535 the index cannot fit the 2-byte parameter, so error 2 is returned and
		// nothing is written.
		if (recordIndex > 65535) {
			ei = OGSCErrorCode.makeError(2);
		} else {
			byte[] rea = null;

			// Example: recordIndex 300 (0x012C) builds the five bytes 4, 3, 1, 0x2C, 0x01, with
			// the parameter in little-endian order.
			if (recordIndex > 0) {
				rea = new byte[5];
				rea[0] = 4; // Opcode(4)
				rea[1] = 3; // Operator(3)
				rea[2] = 1; // パラメタ種別(1)
				// パラメータ(2byte: > 0)
				System.arraycopy(DataConvert.uint16ToByte(recordIndex, DataConvert.DataConvertByteOrder.LITTLE_ENDIAN),
						0, rea, 3, 2);
			} else {
				// Zero or a negative index sends the two-byte form with no parameter; update()
				// uses this both for the total count and when no saved position applies.
				rea = new byte[2];
				rea[0] = 4; // Opcode(4)
				rea[1] = 1; // Operator(1)
			}

			// リクエスト送信
			ei = writeToCharacteristic(racpUuid, rea);
		}

		return ei;
	}

	/**
	 * RACP応答データの解析
	 * 
	 * @param data
	 *            RACP応答データ
	 * @return エラー情報
	 */
	private ErrorInfo parseRecordResponse(byte[] data) {
		ErrorInfo ei = OGSCErrorCode.makeError(0);

		if (data != null) {
			try {
				// Same reply layout as parseRecordCount: four bytes, first byte 5, count in bytes
				// 2–3.
				if ((data.length == 4) && (data[0] == 5)) {
					// opcode:5固定

					int nextIndex = DataConvert.byteToUint16(Arrays.copyOfRange(data, 2, 4),
							DataConvert.DataConvertByteOrder.LITTLE_ENDIAN);

					// 次に処理するRecord Numberの設定
					if ((nextIndex != 0) && (nextIndex <= storedRecordCount)) {
						// With a saved position, the count for the filter position - 1 includes
						// one record before the position, so one is subtracted. Example: reply 3
						// with nextRecordIndex 5 gives readCursor 2; with no saved position, reply
						// 3 gives 3.
						if (nextRecordIndex > 0) {
							readCursor = nextIndex - 1;
						} else {
							readCursor = nextIndex;
						}
					} else {
						// A zero count or one above storedRecordCount falls back to reading
						// everything: readCursor is the full count and nextRecordIndex 0 makes
						// READING_STORED_RECORD send the unfiltered request. While
						// storedRecordCount is still -1, every reply lands here.
						readCursor = storedRecordCount;
						// 読み込み位置の指定なし
						nextRecordIndex = 0;
					}
				} else {
					OGSCLog.logError("OGSCGlpDevice", DebugLog.eLogKind.M, "data error ", data);

					ei = OGSCErrorCode.makeError(18);
				}
			} catch (Exception e) {
				// エラー発生時当てはまるエラーコードを返す。
				ei = OGSCErrorCode.makeError(1);

				OGSCLog.logErrorThrowable("OGSCGlpDevice", DebugLog.eLogKind.M, e, e.getMessage());
			}
		} else {
			OGSCLog.logError("OGSCGlpDevice", DebugLog.eLogKind.M, "data null");

			ei = OGSCErrorCode.makeError(1);
		}

		return ei;
	}

	/**
	 * コンテキストデータのストア処理
	 * 
	 * @param data
	 *            コンテキストデータ受信イベントデータ
	 * @return SequenceNumber (-1はエラー)
	 */
	private int storeContextData(Bundle data) {
		int sNo = -1;

		if (data == null) {
			return sNo;
		}

		byte[] gval = data.getByteArray("data");

		if (gval != null) {
			try {
				// Only the flags byte and sequence number are required here; parseContextData
				// checks the optional fields later.
				if (gval.length >= 3) {
					sNo = DataConvert.byteToUint16(Arrays.copyOfRange(gval, 1, 3),
							DataConvert.DataConvertByteOrder.LITTLE_ENDIAN);

					contextBundle.putByteArray(Integer.toString(sNo), gval);
				}
			} catch (Exception e) {
				OGSCLog.logErrorThrowable("OGSCGlpDevice", DebugLog.eLogKind.M, e, e.getMessage());
			}
		}

		return sNo;
	}

	/**
	 * 測定データの解析
	 * 
	 * @param data
	 *            測定データ
	 * @return 解析結果
	 */
	private Bundle parseMeasurementData(byte[] data) {
		Bundle result = new Bundle();

		if (data == null) {
			throw new IllegalArgumentException("data is illegal");
		}
		if (1 > data.length) {
			throw new IllegalArgumentException("data is illegal");
		}
		// Flags are read unsigned, so the bit tests below see values from 0 to 255.
		int flags = DataConvert.byteToUint8(data[0]);

		// Sequence Number
		if (3 > data.length) {
			throw new IllegalArgumentException("data is illegal");
		}
		result.putInt("sequenceNo", DataConvert.byteToUint16(Arrays.copyOfRange(data, 1, 3),
				DataConvert.DataConvertByteOrder.LITTLE_ENDIAN));

		// 測定日時
		if (10 > data.length) {
			throw new IllegalArgumentException("data is illegal");
		}
		int year = DataConvert.byteToUint16(Arrays.copyOfRange(data, 3, 5),
				DataConvert.DataConvertByteOrder.LITTLE_ENDIAN);
		int month = DataConvert.byteToUint8(data[5]);
		int day = DataConvert.byteToUint8(data[6]);
		int hour = DataConvert.byteToUint8(data[7]);
		int minute = DataConvert.byteToUint8(data[8]);
		int second = DataConvert.byteToUint8(data[9]);
		// GregorianCalendar counts months from 0, so the packet's month 1 becomes 0.
		Calendar calendar = new GregorianCalendar(year, month - 1, day, hour, minute, second);

		int offset = 10;
		// 時刻オフセット(分)
		if ((1 << BasicFlags.basicBit1 - 1 & flags) != 0) {
			if (12 > data.length) {
				throw new IllegalArgumentException("data is illegal");
			}
			calendar.add(Calendar.MINUTE, DataConvert.byteToInt16(Arrays.copyOfRange(data, 10, 12),
					DataConvert.DataConvertByteOrder.LITTLE_ENDIAN));
			offset = 12;
		}
		// Start and end receive the same instant because a packet carries a single time;
		// formatting uses Locale.US so the digits do not depend on the device locale.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		result.putString("startDate", format.format(calendar.getTime()));
		result.putString("endDate", format.format(calendar.getTime()));

		// 測定値、種別、採取部位
		if ((1 << BasicFlags.basicBit2 - 1 & flags) != 0) {
			// Flag bit 2 (0x02) adds a 2-byte SFLOAT concentration followed by one byte that packs
			// type and location.
			if (offset + 2 > data.length) {
				throw new IllegalArgumentException("data is illegal");
			}
			DataConvert.SFloat concentration = DataConvert.byteToSFloat16(Arrays.copyOfRange(data, offset, offset + 2),
					DataConvert.DataConvertByteOrder.LITTLE_ENDIAN);
			offset += 2;
			int unit;
			// Flag bit 3 (0x04) picks between the two unit codes. The exponent is shifted by 3 or
			// 5 to match, leaving the mantissa untouched, so value = mantissa × 10^exponent in the
			// chosen unit.
			if ((1 << BasicFlags.basicBit3 - 1 & flags) != 0) {
				concentration.exponent += 3;
				unit = 24593;
			} else {
				concentration.exponent += 5;
				unit = 24577;
			}
			Bundle concentrationBundle = new Bundle();
			concentrationBundle.putLong("measurement", concentration.mantissa);
			concentrationBundle.putInt("exponent", concentration.exponent);
			concentrationBundle.putInt("unit", unit);
			result.putBundle("0901", concentrationBundle);

			// Example: byte 0x21 gives type 1 from the low nibble and location 2 from the high
			// nibble.
			if (offset + 1 > data.length) {
				throw new IllegalArgumentException("data is illegal");
			}
			// 下位4bit
			int type = data[offset] & 0xf;
			Bundle typeBundle = new Bundle();
			typeBundle.putLong("measurement", type);
			typeBundle.putInt("exponent", 0);
			typeBundle.putInt("unit", 0);
			result.putBundle("0903", typeBundle);
			// 上位4bit
			int location = (data[offset] & 0xf0) >> 4;
			Bundle locationBundle = new Bundle();
			locationBundle.putLong("measurement", location);
			locationBundle.putInt("exponent", 0);
			locationBundle.putInt("unit", 0);
			result.putBundle("0904", locationBundle);
			// Keeps offset pointing at the next optional field, so the status check reads the
			// right bytes whether or not the earlier fields were present.
			offset += 1;
		}

		// ステータス
		if ((1 << BasicFlags.basicBit4 - 1 & flags) != 0) {
			if (offset + 2 > data.length) {
				throw new IllegalArgumentException("data is illegal");
			}
			int status = DataConvert.byteToInt16(Arrays.copyOfRange(data, offset, offset + 2),
					DataConvert.DataConvertByteOrder.LITTLE_ENDIAN);
			// The status word is always range-checked when flag bit 4 is set, but "0905" is
			// produced only if the meter advertised feature bit 6.
			if ((deviceFeatures & 1 << MeasurementFlags.flagBit6 - 1) != 0) {
				// Bit 6 takes priority. Example: status 0x0060 has bits 6 and 7 both set and
				// yields 1; 0x0040 alone yields 2; neither yields 0.
				int statusValue = (1 << StatusFlags.statusBit6 - 1 & status) != 0 ? 1
						: ((status & 1 << StatusFlags.statusBit7 - 1) != 0 ? 2 : 0);
				Bundle statusBundle = new Bundle();
				statusBundle.putLong("measurement", statusValue);
				statusBundle.putInt("exponent", 0);
				statusBundle.putInt("unit", 0);
				result.putBundle("0905", statusBundle);
			}
		}

		// Keys are fixed codes; completeRecord merges this bundle with the context result, so the
		// two must not reuse a key.
		return result;
	}

	/**
	 * コンテキストデータの解析
	 * 
	 * @param data
	 *            コンテキストデータ
	 * @return 解析結果
	 */
	private Bundle parseContextData(byte[] data) {
		Bundle result = new Bundle();

		if (data == null) {
			throw new IllegalArgumentException("data is illegal");
		}
		if (1 > data.length) {
			throw new IllegalArgumentException("data is illegal");
		}
		int flags = DataConvert.byteToUint8(data[0]);

		// Sequence Number
		if (3 > data.length) {
			throw new IllegalArgumentException("data is illegal");
		}
		// Flags byte and 16-bit sequence number occupy bytes 0–2; optional fields follow.
		int offset = 3;

		// Flag 0x80 means one more byte follows the sequence number, so every later field shifts
		// by one.
		if ((flags & 1 << ContextFlags.contextBit8 - 1) != 0) {
			if (4 > data.length) {
				throw new IllegalArgumentException("data is illegal");
			}
			offset = 4;
		}
		// The 1-byte and 2-byte fields under flag 0x01 are only skipped and bounds-checked;
		// nothing is extracted from them.
		if ((1 << ContextFlags.contextBit1 - 1 & flags) != 0) {
			offset += 1;
			if (offset > data.length) {
				throw new IllegalArgumentException("data is illegal");
			}
			offset += 2;
			if (offset > data.length) {
				throw new IllegalArgumentException("data is illegal");
			}
		}
		// Under flag 0x02 the single byte is the only context value this parser returns, under key
		// "0902".
		if ((1 << ContextFlags.contextBit2 - 1 & flags) != 0) {
			int mealIndex = offset;
			offset += 1;
			if (offset > data.length) {
				throw new IllegalArgumentException("data is illegal");
			}
			// Read signed, so a byte above 0x7F yields a negative measurement.
			int meal = DataConvert.byteToInt8(data[mealIndex]);
			Bundle mealBundle = new Bundle();
			mealBundle.putLong("measurement", meal);
			mealBundle.putInt("exponent", 0);
			mealBundle.putInt("unit", 0);
			result.putBundle("0902", mealBundle);
		}
		// Flags 0x04, 0x08 and 0x10 only advance offset by 1, 3 and 3 bytes, so a later field is
		// checked at the right position.
		if ((1 << ContextFlags.contextBit3 - 1 & flags) != 0) {
			offset += 1;
			if (offset > data.length) {
				throw new IllegalArgumentException("data is illegal");
			}
		}
		if ((1 << ContextFlags.contextBit4 - 1 & flags) != 0) {
			offset += 2;
			if (offset > data.length) {
				throw new IllegalArgumentException("data is illegal");
			}
			offset += 1;
			if (offset > data.length) {
				throw new IllegalArgumentException("data is illegal");
			}
		}
		if ((1 << ContextFlags.contextBit5 - 1 & flags) != 0) {
			offset += 1;
			if (offset > data.length) {
				throw new IllegalArgumentException("data is illegal");
			}
			offset += 2;
			if (offset > data.length) {
				throw new IllegalArgumentException("data is illegal");
			}
		}
		// Flag 0x40 needs two more bytes, but they are only length-checked, never read.
		if ((1 << ContextFlags.contextBit7 - 1 & flags) != 0 && offset + 2 > data.length) {
			throw new IllegalArgumentException("data is illegal");
		}

		// A context packet with flag 0x02 clear still parses successfully and adds nothing to the
		// record.
		return result;
	}

	/**
	 * 指定されたSequenceNumberに対するデータが揃っていれば組み上げて通知
	 * 
	 * @param sequenceNumber
	 *            レコードにあたるSequenceNumber
	 */
	private void completeRecord(int sequenceNumber) {
		// Measurement and context for one sequence number arrive as separate notifications in
		// either order, and a record is published once both are buffered, or once a measurement
		// whose flags announce no context is buffered. A -1 from a short
		// packet looks up key "-1", which is never stored, so that call does nothing.
		byte[] measurement = measurementBundle.getByteArray(Integer.toString(sequenceNumber));
		byte[] context = contextBundle.getByteArray(Integer.toString(sequenceNumber));

		// 対応する測定データ、コンテキストデータが揃った場合そのデータを元に一つのレコードにする。
		if ((measurement != null)
				&& ((context != null) || ((1 << BasicFlags.basicBit5 - 1 & measurement[0]) == 0))) {
			// 使用するデータはバンドルから削除
			measurementBundle.remove(Integer.toString(sequenceNumber));
			// Both entries are removed before parsing, so a packet that fails to parse is dropped
			// rather than retried on the next notification.
			contextBundle.remove(Integer.toString(sequenceNumber));

			Bundle readData = new Bundle();
			try {
				readData.putAll(parseMeasurementData(measurement));
				if (context != null) {
					readData.putAll(parseContextData(context));
				}
			} catch (Exception e) {
				// 不正なデータだった
				OGSCLog.logErrorThrowable("OGSCGlpDevice", DebugLog.eLogKind.M, e, e.getMessage());
				// On a parse failure no record is published and the sequence counters and
				// readCount stay unchanged.
				return;
			}

			Bundle gBundle = new Bundle();
			// The record is nested under the ID1 user's ordinal as the key.
			gBundle.putBundle(Integer.toString(OCLEquipmentData.EquipmentDataUser.ID1.ordinal()), readData);

			// 読み込み済みデータの最小/最大/次のSequenceNoを更新
			if (firstSequenceNo == -1) {
				// firstSequenceNo is the first number completed, not necessarily the smallest.
				firstSequenceNo = sequenceNumber;
			}
			if ((lastSequenceNo == -1) || (lastSequenceNo < sequenceNumber)) {
				lastSequenceNo = sequenceNumber;
			}
			if ((nextSequenceNo == -1) || (nextSequenceNo == sequenceNumber)) {
				// nextSequenceNo advances only while records arrive without a gap. Example: 5 sets
				// it to 6, then 7 leaves it at 6, so it points to the first missing number.
				nextSequenceNo = sequenceNumber + 1;
			}
			// 読み込み済みデータのカウント
			readCount++;

			// The merged record goes out as a GET_VITAL_DATA_OK event.
			changeState(Event.GET_VITAL_DATA_OK, gBundle);
		}

	}

	@Override
	protected ErrorInfo onVitalDataEvent(Event event, Bundle data) {
		ErrorInfo ei = OGSCErrorCode.makeError(0);

		// In each state a data event parses the reply and reports success as a follow-up event
		// through changeState; the case for that event in the same state moves to the next state.
		// Any other event returns error 16 without changing state.
		switch (vitalDataState.get()) {
		case SETTING_NOTIFICATION_OF_MESUREMENT:
			switch (event) {
			// Sets the current state again; the notification request itself is sent from update(),
			// not here.
			case SET_NOTIFICATION_RETRY: // 再設定
				vitalDataState.set(VitalDataState.SETTING_NOTIFICATION_OF_MESUREMENT);

				break;
			case SET_NOTIFICATION_OK: // 測定データの通知有効
				vitalDataState.set(VitalDataState.SETTING_NOTIFICATION_OF_MESUREMENT_CONTEXT);

				break;
			default:
				// それ以外は想定外
				ei = OGSCErrorCode.makeError(16);
				break;
			}

			break;
		case SETTING_NOTIFICATION_OF_MESUREMENT_CONTEXT:
			switch (event) {
			case SET_NOTIFICATION_RETRY: // 再設定
				vitalDataState.set(VitalDataState.SETTING_NOTIFICATION_OF_MESUREMENT_CONTEXT);

				break;
			case SET_NOTIFICATION_OK: // コンテキストデータの通知有効
				vitalDataState.set(VitalDataState.SETTING_NOTIFICATION_OF_RACP);

				break;
			default:
				// それ以外は想定外
				ei = OGSCErrorCode.makeError(16);
				break;
			}

			break;
		case SETTING_NOTIFICATION_OF_RACP:
			switch (event) {
			case SET_NOTIFICATION_RETRY: // 再設定
				vitalDataState.set(VitalDataState.SETTING_NOTIFICATION_OF_RACP);

				break;
			case SET_NOTIFICATION_OK: // RACPの通知有効
				// Later calls to requestDeviceSetting and requestVitalData check this flag and
				// skip the three notification steps.
				notificationSet = true;  // 次回以降の通知設定抑制フラグ設定

				vitalDataState.set(VitalDataState.CHECKING_STORED_RECORD_NUM);

				break;
			default:
				// それ以外は想定外
				ei = OGSCErrorCode.makeError(16);
				break;
			}

			break;
		case CHECKING_STORED_RECORD_NUM:
			switch (event) {
			case GLP_CHANGE_RACP:

				// A bad count reply ends the connection through cancelConnect; the returned ei
				// stays success because the failure has already been handled.
				ErrorInfo eir = processRecordCountBundle(data);

				if (eir.isSuccess()) {
					changeState(Event.GLP_CHECK_STORED_RECORD_NUM_OK);
				} else {
					cancelConnect(eir);
				}

				break;
			case GLP_CHECK_STORED_RECORD_NUM_OK:
				vitalDataState.set(VitalDataState.CHECKING_UNSEND_STORED_RECORD_NUM);

				break;
			default:
				// それ以外は想定外
				ei = OGSCErrorCode.makeError(16);
				break;
			}

			break;
		case CHECKING_UNSEND_STORED_RECORD_NUM:
			switch (event) {
			case GLP_CHANGE_RACP:

				// Parses the count for the filtered request sent on entering this state and sets
				// readCursor, the number of records expected in the read step.
				ErrorInfo eir = parseRecordResponse(data.getByteArray("data"));

				if (eir.isSuccess()) {
					changeState(Event.GLP_CHECK_UNSEND_STORED_RECORD_NUM_OK);
				} else {
					cancelConnect(eir);
				}

				break;
			case GLP_CHECK_UNSEND_STORED_RECORD_NUM_OK:
				vitalDataState.set(VitalDataState.CHECKING_FEATURE);

				break;
			default:
				// それ以外は想定外
				ei = OGSCErrorCode.makeError(16);
				break;
			}

			break;
		case CHECKING_FEATURE:
			switch (event) {
			case GLP_CHANGE_FEATURE:

				byte[] featureData = data.getByteArray("data");

				ErrorInfo feature = OGSCErrorCode.makeError(0);

				// The feature value must be exactly two bytes; any other length, or null, cancels
				// the connection with error 1.
				if ((featureData != null) &&(featureData.length == 2)) {
					// 機能サポート状況の記録
					deviceFeatures = DataConvert.byteToUint16(featureData, DataConvert.DataConvertByteOrder.LITTLE_ENDIAN);
				} else {
					OGSCLog.logError("OGSCGlpDevice", DebugLog.eLogKind.M, "data error");
					feature = OGSCErrorCode.makeError(1);
				}

				if (feature.isSuccess()) {
					changeState(Event.GLP_CHECK_FEATURE_OK);
				} else {
					cancelConnect(feature);
				}

				break;
			case GLP_CHECK_FEATURE_OK:
				vitalDataState.set(VitalDataState.READING_STORED_RECORD);

				break;
			default:
				// それ以外は想定外
				ei = OGSCErrorCode.makeError(16);
				break;
			}

			break;
		case READING_STORED_RECORD:
			switch (event) {
			case GLP_CHANGE_MEASUREMENT:

				// Each packet is buffered, then completeRecord publishes it if its partner is
				// present or not needed.
				int sNo = storeMeasurementData(data);

				completeRecord(sNo);

				break;
			case GLP_CHANGE_MEASUREMENT_CONTEXT:

				int mNo = storeContextData(data);

				completeRecord(mNo);

				break;
			case GLP_CHANGE_RACP:

				// The end of a stored-record read is signalled by an RACP reply rather than a
				// count of packets.
				byte[] gval = data.getByteArray("data");

				ErrorInfo eir = OGSCErrorCode.makeError(0);
				int nextSeqNo = 0;

				if (gval != null) {
					// Accepted only as four bytes starting with 6 whose byte 2 is 1, the opcode
					// that READING_STORED_RECORD writes; byte 3 selects the branch.
					if ((gval.length == 4) && (gval[0] == 6) &&
						(gval[2] == 1)) {
						int opCode = gval[3];

						// Picks the sequence number to resume from next time. Example: readCursor
						// 3 and records 5, 6, 7 all read give 8. With only 5 and 7 read, 7 - 3 + 1
						// equals 5, so nextSequenceNo (6, the first gap) is stored.
						if (opCode == 1) {
							if (readCount == readCursor) {
								// 全レコード取得済み
								nextSeqNo = lastSequenceNo + 1;
							} else if ((lastSequenceNo - readCursor + 1) == firstSequenceNo) {
								nextSeqNo = nextSequenceNo;
							} else if (nextRecordIndex == firstSequenceNo) {
								nextSeqNo = nextSequenceNo;
							} else {
								nextSeqNo = nextRecordIndex;
							}
							// Negative results, such as nextRecordIndex still at -1, are stored as
							// 0.
							if (nextSeqNo < 0) {
								nextSeqNo = 0;
							}

							putDeviceSetting(1, 562069505, nextSeqNo);

						} else if (opCode == 6) {
							// With readCursor 0 the position requested on this read is written
							// back unchanged.
							if (readCursor == 0) {
								putDeviceSetting(1, 562069505, nextRecordIndex);
							} else {
								putDeviceSetting(1, 562069505, nextSeqNo);
							}
						} else {
							OGSCLog.logError("OGSCGlpDevice", DebugLog.eLogKind.M, "data error 1 ", gval);

							eir = OGSCErrorCode.makeError(18);
						}
					} else {
						OGSCLog.logError("OGSCGlpDevice", DebugLog.eLogKind.M, "data error 2", gval);

						eir = OGSCErrorCode.makeError(18);
					}
				} else {
					OGSCLog.logError("OGSCGlpDevice", DebugLog.eLogKind.M, "data error 3", gval);

					eir = OGSCErrorCode.makeError(1);
				}

				// Completion is raised on both reply kinds; malformed or missing replies cancel
				// the connection.
				if (eir.isSuccess()) {
					changeState(Event.GET_VITAL_DATA_COMPLETED_OK);
				} else {
					cancelConnect(eir);
				}

				break;
			default:
				// それ以外は想定外
				ei = OGSCErrorCode.makeError(16);
				break;
			}

			break;
		// Reached in NONE, which has no events, or for any state added without a case here.
		default:
			OGSCLog.logError("OGSCGlpDevice", DebugLog.eLogKind.M, "unknown state");

			ei = OGSCErrorCode.makeError(16);
		}

		return ei;
	}

	/**
	 * リセット処理 <br>
	 * ・GLP固有の読み込み状態を初期化する <br>
	 */
	@Override
	protected synchronized void reset() {
		// 基底クラスのリセット
		super.reset();

		// GLP固有のリセット
		storedRecordCount = -1;
		// -1 marks each counter as unset. readCount stays -1 until the READING_STORED_RECORD
		// request sets it to 0.
		readCursor = -1;
		readCount = -1;
		nextRecordIndex = -1;
		firstSequenceNo = -1;
		lastSequenceNo = -1;
		nextSequenceNo = -1;

		// Clearing this flag makes the next session enable all three notifications again.
		notificationSet = false;

		deviceFeatures = 0;

		// Fresh bundles drop any measurement or context still waiting for its partner.
		measurementBundle = new Bundle();
		contextBundle = new Bundle();

	}

	@Override
	protected void onCharacteristicValue(BLECharacteristic characteristic, byte[] value, ErrorInfo err) {
		// Wraps the raw bytes under "data", the key every parser and event handler reads.
		Bundle data = new Bundle();
		data.putByteArray("data", value);

		if (err.isSuccess()) {

			// UUIDs are compared ignoring case; a value from any other characteristic raises no
			// event and is ignored.
			if (characteristic.getUuid().compareToIgnoreCase(racpUuid) == 0) {
				changeState(Event.GLP_CHANGE_RACP, data);
			} else if (characteristic.getUuid().compareToIgnoreCase(glucoseFeatureUuid) == 0) {
				changeState(Event.GLP_CHANGE_FEATURE, data);
			} else if (characteristic.getUuid().compareToIgnoreCase(glucoseMeasurementUuid) == 0) {
				changeState(Event.GLP_CHANGE_MEASUREMENT, data);
			} else if (characteristic.getUuid().compareToIgnoreCase(glucoseMeasurementContextUuid) == 0) {
				changeState(Event.GLP_CHANGE_MEASUREMENT_CONTEXT, data);
			}
		} else {
			cancelConnect(err);
		}

	}

	@Override
	protected void onWriteResult(ErrorInfo err) {
		// Successful writes produce no event here; progress comes from the notification that
		// follows.
		if (!err.isSuccess()) {
			// 失敗の場合だけキャンセルに回す
			cancelConnect(err);
		}

	}

	@Override
	protected ErrorInfo onDeviceSettingEvent(Event event, Bundle data) {
		ErrorInfo ei = OGSCErrorCode.makeError(0);

		// Same notification steps as the vital-data sequence, but here the count reply is the last
		// step and produces GET_DEVICE_SETTING_OK.
		switch (deviceSettingState.get()) {
		case SETTING_NOTIFICATION_OF_MESUREMENT:
			switch (event) {
			case SET_NOTIFICATION_RETRY: // 再設定
				deviceSettingState.set(DeviceSettingState.SETTING_NOTIFICATION_OF_MESUREMENT);

				break;
			case SET_NOTIFICATION_OK: // 測定データの通知有効
				deviceSettingState.set(DeviceSettingState.SETTING_NOTIFICATION_OF_MESUREMENT_CONTEXT);

				break;
			default:
				// それ以外は想定外
				ei = OGSCErrorCode.makeError(16);
				break;
			}

			break;
		case SETTING_NOTIFICATION_OF_MESUREMENT_CONTEXT:
			switch (event) {
			case SET_NOTIFICATION_RETRY: // 再設定
				deviceSettingState.set(DeviceSettingState.SETTING_NOTIFICATION_OF_MESUREMENT_CONTEXT);

				break;
			case SET_NOTIFICATION_OK: // コンテキストデータの通知有効
				deviceSettingState.set(DeviceSettingState.SETTING_NOTIFICATION_OF_RACP);

				break;
			default:
				// それ以外は想定外
				ei = OGSCErrorCode.makeError(16);
				break;
			}

			break;
		case SETTING_NOTIFICATION_OF_RACP:
			switch (event) {
			case SET_NOTIFICATION_RETRY: // 再設定
				deviceSettingState.set(DeviceSettingState.SETTING_NOTIFICATION_OF_RACP);

				break;
			case SET_NOTIFICATION_OK: // RACPの通知有効
				notificationSet = true;  // 次回以降の通知設定抑制フラグ設定

				deviceSettingState.set(DeviceSettingState.CHECKING_STORED_RECORD_NUM);

				break;
			default:
				// それ以外は想定外
				ei = OGSCErrorCode.makeError(16);
				break;
			}

			break;
		case CHECKING_STORED_RECORD_NUM:
			switch (event) {
			case GLP_CHANGE_RACP:

				// There is no separate OK case in this state: success ends the sequence directly
				// with GET_DEVICE_SETTING_OK.
				ErrorInfo eir = processRecordCountBundle(data);

				if (eir.isSuccess()) {
					changeState(Event.GET_DEVICE_SETTING_OK);
				} else {
					cancelConnect(eir);
				}

				break;
			default:
				// それ以外は想定外
				ei = OGSCErrorCode.makeError(16);
				break;
			}

			break;
		default:
			OGSCLog.logError("OGSCGlpDevice", DebugLog.eLogKind.M, "unknown state");

			ei = OGSCErrorCode.makeError(16);
		}

		return ei;
	}

	@Override
	protected ErrorInfo requestDeviceSetting() {
		ErrorInfo ei = OGSCErrorCode.makeError(0);

		// 現在のステートがデバイス設定中のものか判定
		if (getState() == State2.GET_DEVICE_SETTING) {
			// Starting the sequence means setting the first state; update() then sends its
			// request. Outside GET_DEVICE_SETTING the call returns error 18 and changes nothing.
			if (notificationSet) {
				// 通知設定済みの場合は通知設定を省略
				deviceSettingState.set(DeviceSettingState.CHECKING_STORED_RECORD_NUM);
			} else {
				// ステート開始
				deviceSettingState.set(DeviceSettingState.SETTING_NOTIFICATION_OF_MESUREMENT);
			}
		} else {
			ei = OGSCErrorCode.makeError(18);
		}

		return ei;
	}

	@Override
	protected ErrorInfo requestVitalData() {
		ErrorInfo ei = OGSCErrorCode.makeError(0);

		// 現在のステートが測定中のものか判定
		if (getState() == State2.GET_VITAL_DATA) {
			// When notifications are already on, the vital-data sequence also skips the
			// total-count step and goes straight to the count from the saved position.
			if (notificationSet) {
				// 通知設定済みの場合は通知設定を省略
				vitalDataState.set(VitalDataState.CHECKING_UNSEND_STORED_RECORD_NUM);
			} else {
				// ステート開始
				vitalDataState.set(VitalDataState.SETTING_NOTIFICATION_OF_MESUREMENT);
			}
		} else {
			ei = OGSCErrorCode.makeError(18);
		}

		return ei;
	}

	@Override
	protected ErrorInfo onDisconnecting() {
		// Always returns error code 16; this class does nothing extra on disconnect.
		ErrorInfo ei = OGSCErrorCode.makeError(16);

		return ei;
	}

	@Override
	public void update(Observable observable, Object data) {
		ErrorInfo ei;
		// The superclass sees the notification first; this method then acts only on bundles that
		// carry both an old and a new state.
		super.update(observable, data);

		ei = OGSCErrorCode.makeError(0);
		if (data instanceof Bundle) {
			Bundle detail = (Bundle) data;
			Object before = detail.getParcelable("oldState");
			Object after = detail.getParcelable("newState");

			// Both old and new states must be of the same enum type, which tells the two sequences
			// apart since they share constant names.
			if ((before instanceof DeviceSettingState) && (after instanceof DeviceSettingState)) {
				switch ((DeviceSettingState) after) {
				case SETTING_NOTIFICATION_OF_MESUREMENT:
					ei = enableNotification(glucoseMeasurementUuid);
					break;
				case SETTING_NOTIFICATION_OF_MESUREMENT_CONTEXT:
					ei = enableNotification(glucoseMeasurementContextUuid);
					break;
				case SETTING_NOTIFICATION_OF_RACP:
					ei = enableNotification(racpUuid);
					break;
				case CHECKING_STORED_RECORD_NUM:
					// Parameter 0 requests the count of all stored records; the reply is handled
					// by the CHECKING_STORED_RECORD_NUM case.
					ei = requestRecords(0);
					break;
				default:
					break;
				}
				// Any failure to start the BLE request cancels the connection. NONE leaves ei as
				// success and sends nothing.
				if (!ei.isSuccess()) {
					cancelConnect(ei);
				}
			} else if ((before instanceof VitalDataState) && (after instanceof VitalDataState)) {
				switch ((VitalDataState) after) {
				case SETTING_NOTIFICATION_OF_MESUREMENT:
					ei = enableNotification(glucoseMeasurementUuid);
					break;
				case SETTING_NOTIFICATION_OF_MESUREMENT_CONTEXT:
					ei = enableNotification(glucoseMeasurementContextUuid);
					break;
				case SETTING_NOTIFICATION_OF_RACP:
					ei = enableNotification(racpUuid);
					break;
				case CHECKING_STORED_RECORD_NUM:
					ei = requestRecords(0);
					break;
				case CHECKING_UNSEND_STORED_RECORD_NUM:

					int position = -1;
					
					// The saved read position is taken from the ID1 user's settings as a decimal
					// string under "data"; Integer.valueOf throws on non-numeric text.
					Bundle setting = getUserDeviceSettings(OCLEquipmentData.EquipmentDataUser.ID1.ordinal());

					if (setting != null) {
						String posStr = setting.getString("data");
						if (posStr != null) {
							position = Integer.valueOf(posStr);
						}
					}
					
					// Only 1 to 65535 counts as a saved position. Example: position 5 sets
					// nextRecordIndex 5 and asks for the count with parameter 4; 0, a missing
					// setting or anything larger asks for all records.
					if ((position > 0) && (position <= 65535)) {
						nextRecordIndex = position;
						ei = requestRecords(position - 1);
					} else {
						nextRecordIndex = 0;
						ei = requestRecords(0);
					}

					break;
				case CHECKING_FEATURE:

					// The feature value arrives in onCharacteristicValue as GLP_CHANGE_FEATURE.
					BLECharacteristic bc = getCharacteristic(glucoseFeatureUuid, glucoseServiceUuid);
					if (bc != null) {
						ei = ohqStpDevice.readCharacteristic(bc);
					} else {
						// Characteristic取得エラー
						ei = OGSCErrorCode.makeError(1);
					}

					break;
				case READING_STORED_RECORD:

					// The read request mirrors requestRecords but with first byte 1;
					// nextRecordIndex here is either the saved position or 0 after the fallback in
					// parseRecordResponse.
					int next = nextRecordIndex;

					if (next > 65535) {
						ei = OGSCErrorCode.makeError(2);
						break;
					}

					byte[] rea;
					if (next > 0) {
						rea = new byte[5];
						rea[0] = 1; // Opcode(1)
						rea[1] = 3; // Operator(3)
						rea[2] = 1; // パラメタ種別(1)
						// パラメータ(2byte: > 0)
						System.arraycopy(DataConvert.uint16ToByte(next, DataConvert.DataConvertByteOrder.LITTLE_ENDIAN), 0,
										rea, 3, 2);
					} else {
						rea = new byte[2];
						rea[0] = 1; // Opcode(1)
						rea[1] = 1; // Operator(1)
					}

					// リクエスト送信
					ei = writeToCharacteristic(racpUuid, rea);
					
					// The counter starts at 0 just after the read request is sent, and
					// completeRecord increments it for each record it publishes.
					readCount = 0;

					break;
				default:
					// それ以外は未処理
					break;
				}
				// A failed feature read or record request cancels the connection the same way as
				// in the device-setting branch.
				if (!ei.isSuccess()) {
					cancelConnect(ei);
				}
			}
		}

	}
}
