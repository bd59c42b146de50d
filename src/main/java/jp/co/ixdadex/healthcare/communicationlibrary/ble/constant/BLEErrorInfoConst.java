/*
 * Defines the BLE library's error codes as long constants. Each one is built by passing the shared
 * base code and a one-byte sub code to createError, which this class inherits from ErrorInfoConst.
 * Sub code 0x00 is the normal-operation value. The other sub codes are not contiguous: 0x05, 0x0C
 * and 0x10 are absent. They are also not listed in numeric order, since 0x25 sits beside the
 * disconnection code 0x06 and 0x26 comes last. Before adding a code, check the whole list so a sub
 * code already in use is not given out twice.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ble.constant;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfoConst;

/**
 * BLE通信ライブラリのエラー情報を格納する定数です。
 */
public class BLEErrorInfoConst extends ErrorInfoConst {
    /**
     * Base code for every error constant in this class. 0x200000000 is 2^33, which is beyond the
     * int range, so this value and every code derived from it must be long. Changing this one
     * value changes every constant below at once, because each of them passes it to createError
     * together with its own sub code.
     */
    public static final long BLELIB_ERROR_BASE_CODE = 0x200000000L;

    /** BLE通信ライブラリの正常動作エラーコード */
    public static final long BLELIB_ERROR_SUCCESS = createError(BLELIB_ERROR_BASE_CODE, 0x00);
    /** BLE未サポートエラーコード */
    public static final long BLELIB_ERROR_NONE_BLUETOOTH = createError(BLELIB_ERROR_BASE_CODE, 0x01);
    /** Bluetooth未使用エラーコード */
    public static final long BLELIB_ERROR_BLUETOOTH_OFF = createError(BLELIB_ERROR_BASE_CODE, 0x02);
    /** 不正動作エラーコード */
    public static final long BLELIB_ERROR_ILLEGAL_CALL = createError(BLELIB_ERROR_BASE_CODE, 0x03);
    /** 不正パラメータエラーコード */
    public static final long BLELIB_ERROR_ILLEGAL_ARGUMENT = createError(BLELIB_ERROR_BASE_CODE, 0x04);
    /** デバイス切断エラーコード */
    public static final long BLELIB_ERROR_DISCONNECTED = createError(BLELIB_ERROR_BASE_CODE, 0x06);
    /** デバイス切断エラーコード(接続完了から30秒以内の切断) */
    public static final long BLELIB_ERROR_DISCONNECTED_AROUND_30S = createError(BLELIB_ERROR_BASE_CODE, 0x25);
    /** 接続重複エラーコード */
    public static final long BLELIB_ERROR_CONNECT_DUPLICATION = createError(BLELIB_ERROR_BASE_CODE, 0x07);
    /** WL認証失敗エラーコード */
    public static final long BLELIB_ERROR_WL_AUTHENTICATION_FAILED = createError(BLELIB_ERROR_BASE_CODE, 0x08);
    /** WL認証却下エラーコード */
    public static final long BLELIB_ERROR_WL_AUTHENTICATION_REJECTED = createError(BLELIB_ERROR_BASE_CODE, 0x09);
    /** WL認証失敗エラーコード(ハードエラー) */
    public static final long BLELIB_ERROR_WL_AUTHENTICATION_HARD_ERROR = createError(BLELIB_ERROR_BASE_CODE, 0x0A);
    /** WL暗号化ユーザキャンセルエラーコード */
    public static final long BLELIB_ERROR_WL_ENCRYPTION_USER_CANCELLED = createError(BLELIB_ERROR_BASE_CODE, 0x0B);
    /** WL暗号化なし通信エラーコード */
    public static final long BLELIB_ERROR_WL_PLAIN_DATA_COMMUNICATION = createError(BLELIB_ERROR_BASE_CODE, 0x0D);
    /** BLEスキャン停止エラーコード */
    public static final long BLELIB_ERROR_STOP_SCAN = createError(BLELIB_ERROR_BASE_CODE, 0x0E);
    /** 内部エラーコード */
    public static final long BLELIB_ERROR_INTERNAL = createError(BLELIB_ERROR_BASE_CODE, 0x0F);
    /** スキャンタイムアウトエラーコード */
    public static final long BLELIB_ERROR_SCAN_TIMEOUT = createError(BLELIB_ERROR_BASE_CODE, 0x11);
    /** 接続タイムアウトエラーコード */
    public static final long BLELIB_ERROR_CONNECT_TIMEOUT = createError(BLELIB_ERROR_BASE_CODE, 0x12);
    /** 準備通信タイムアウトエラーコード */
    public static final long BLELIB_ERROR_PREPARE_COMMUNICATION_TIMEOUT = createError(BLELIB_ERROR_BASE_CODE, 0x13);
    /** システム通信タイムアウトエラーコード */
    public static final long BLELIB_ERROR_SYSTEM_COMMUNICATION_TIMEOUT = createError(BLELIB_ERROR_BASE_CODE, 0x14);
    /** サービス探索タイムアウトエラーコード */
    public static final long BLELIB_ERROR_DISCOVER_SERVICES_TIMEOUT = createError(BLELIB_ERROR_BASE_CODE, 0x21);
    /** 必須サービス未対応エラーコード */
    public static final long BLELIB_ERROR_SHORTAGE_SERVICES = createError(BLELIB_ERROR_BASE_CODE, 0x22);
    /** GATTコールバックエラーコード */
    public static final long BLELIB_ERROR_GATT_CALLBACK_ERROR = createError(BLELIB_ERROR_BASE_CODE, 0x23);
    /** GATTプロパティ不一致エラーコード */
    public static final long BLELIB_ERROR_GATT_PROPERTY_NOT_MATCH = createError(BLELIB_ERROR_BASE_CODE, 0x24);
    /** GATT通信タイムアウトエラーコード */
    public static final long BLELIB_ERROR_GATT_COMMUNICATION_TIMEOUT = createError(BLELIB_ERROR_BASE_CODE, 0x26);
}
