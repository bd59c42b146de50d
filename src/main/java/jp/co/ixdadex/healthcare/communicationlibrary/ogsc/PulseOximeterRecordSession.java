/*
 * Runs one pulse oximeter measurement session over BLE as a state machine. state3 holds the
 * current PulseOximeterSessionState, and each change of it reaches update, which sends the read,
 * notification or RACP write that the new state needs. Device values arrive in
 * onCharacteristicValue, are wrapped in a Bundle under "data" and posted with changeState as
 * PLXP_CHANGE_* events, which onVitalDataEvent checks against the current state to choose the next
 * one. checkReady must run first to pick the standard or custom service through serviceType, and
 * requestVitalData must run before each session so the per-session fields and stored-record list
 * are fresh. Each decoded spot-check reading is turned into keyed Bundles by parseSpotCheckData
 * and posted as GET_VITAL_DATA_OK, and a session ends with GET_VITAL_DATA_COMPLETED_OK or with
 * cancelConnect.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ogsc;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Observable;
import java.util.UUID;

import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLECharacteristic;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLEService;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.constant.BLEUuids;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OCLEquipmentData;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OGSCErrorCode;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQDevice;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.characteristicAnalyzer.PulseOximeterFeaturesAnalyzer;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.characteristicAnalyzer.PulseOximeterSpotCheckMeasurementAnalyzer;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;

/**
 * パルスオキシメータ記録機能セッションクラス
 * Pulse oximeter record session class
 *
 */
public final class PulseOximeterRecordSession extends OGSCStpDevice {

    /** 標準サービス：パルスオキシメータ / Standard service: Pulse Oximeter */
    private static final String pulseOximeterServiceUuid =
                                        BLEUuids.Service.PULSE_OXIMETER.toString();
    /** 標準キャラクタリスティック：RACP / Standard characteristic: RACP */
    private static final String racpCharacteristicUuid =
                                        BLEUuids.Characteristic.RECORD_ACCESS_CONTROL_POINT.toString();
    /** 標準キャラクタリスティック：SC測定 / Standard characteristic: SC measurement */
    private static final String spotCheckCharacteristicUuid =
                                        BLEUuids.Characteristic.PLX_SPOT_CHECK_MEASUREMENT.toString();
    /** 標準キャラクタリスティック：特性 / Standard characteristic: features */
    private static final String featuresCharacteristicUuid =
                                        BLEUuids.Characteristic.PLX_FEATURES.toString();

    /** 独自サービス：パルスオキシメータ / Custom service: Pulse Oximeter */
    private static final String ixdadexPulseOximeterServiceUuid =
                                        BLEUuids.Service.IXDADEX_CUSTOM_PULSE_OXIMETER.toString();
    /** 独自キャラクタリスティック：RACP / Custom characteristic: RACP */
    private static final String ixdadexRacpCharacteristicUuid =
                                        BLEUuids.Characteristic.IXDADEX_CUSTOM_RECORD_ACCESS_CONTROL_POINT.toString();
    /** 独自キャラクタリスティック：SC測定 / Custom characteristic: SC measurement */
    private static final String ixdadexSpotCheckCharacteristicUuid =
                                        BLEUuids.Characteristic.IXDADEX_CUSTOM_PLX_SPOT_CHECK_MEASUREMENT.toString();
    /** 独自キャラクタリスティック：特性 / Custom characteristic: features */
    private static final String ixdadexFeaturesCharacteristicUuid =
                                        BLEUuids.Characteristic.IXDADEX_CUSTOM_PLX_FEATURES.toString();

    /** 
     * デバイス内部セッションシーケンス
     * Device internal session sequence
     */
    protected enum PulseOximeterSessionState implements Parcelable {
        /** 非同期イベント待ち / Asynchronous event waiting */
        NONE,
        /** PLX特性リード / PLX features read */
        READING_PLX_FEATURES,
        /** 通知設定(セット) / Notification setting (Set) */
        SETTING_NOTIFICATION,
        /** リアルタイムデータリード / Real-time data read */
        READING_PLX_SPOTCHECKMEASUREMENT_ONLY_ONCE,
        /** 総データ数要求(リード) / Total data number request (read) */
        READING_NUMBER_OF_STORED_RECORD,
        /** 生体情報データリード / Reading biological information data */
        READING_PLX_SPOTCHECKMEASUREMENT,
        /** データ削除要求(ライト) / Data deletion request (write) */
        DELETING_STORED_RECORD;

        /* (非 Javadoc)
         * @see android.os.Parcelable#describeContents()
         */
        @Override
        public int describeContents() {
            // No file descriptors or other special objects are written, so the content flags are
            // zero.
            return 0;
        }

        /* (非 Javadoc)
         * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only the ordinal is written, and createFromParcel maps it back through values(). The
            // order of the constants must therefore match on both sides, and reordering or
            // inserting a constant changes what a written ordinal reads back as.
            dest.writeInt(ordinal());
        }

        /**
         * PulseOximeterSessionState インスタンス生成クラス
         * PulseOximeterSessionState instance creation class
         */
        public static final Creator<PulseOximeterSessionState> CREATOR =
                new Creator<PulseOximeterSessionState>() {
                    /* (非 Javadoc)
                     * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
                     */
                    @Override
                    public PulseOximeterSessionState createFromParcel(Parcel source) {
                        // An ordinal outside 0..6 throws ArrayIndexOutOfBoundsException here.
                        return PulseOximeterSessionState.values()[source.readInt()];
                    }

                    /* (非 Javadoc)
                     * @see android.os.Parcelable.Creator#newArray(int)
                     */
                    @Override
                    public PulseOximeterSessionState[] newArray(int size) {
                        // The elements of the new array start as null.
                        return new PulseOximeterSessionState[size];
                    }

                };
    }

    /** デバイス内部セッション状態 / Device internal session state */
    private StateHolder<PulseOximeterSessionState> state3 = 
            new StateHolder<PulseOximeterSessionState>(PulseOximeterSessionState.NONE);
    
    /** サービスタイプ / Service type */
    private int serviceType = 0;
    
    /** 本機能アナライザ / This function analyzer */
    private PulseOximeterFeaturesAnalyzer features = null;
    
    /** ストアードレコード数 / Stored record number */
    private int storedRecordCount = 0;
    
    /** ストアードレコード / Stored records */
    private ArrayList<byte[]> storedRecords = null;
    
    /** 保存データ受信完了フラグ / Save data request completion flag */
    private boolean allRecordsReceived = false;
    
    /** ライブデータ受信済みフラグ / Live data received flag */
    private boolean hasLiveMeasurement = false;
    
    /** リトライ実行カウント / Retry execution count */
    private int retryCount = 0;
    
    /* (非 Javadoc)
     * @see jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OGSCStpDevice
     */
    protected PulseOximeterRecordSession(OHQDevice device) {
        // The superclass constructor runs first. Only then is this instance registered on state3,
        // so each later state3.set reaches update below and starts the BLE request of the new
        // state.
        super(device);

        // この子クラスのインスタンスに対する状態変更通知を受け取る / Receive state change notification for this child class instance
        state3.addObserver(this);
    }

    /**
     * サービスタイプに応じてUUID変換
     * Convert UUID according to service type
     *
     * @param uuid 変換するUUID / UUID to convert
     * @return サービスタイプにあったUUID / UUID with service type
     */
    private String convertUuid(String uuid) {
        
        // serviceType 1 means the custom service was found in checkReady, and each standard UUID
        // is mapped to its custom counterpart. Any other value maps custom UUIDs back to standard
        // ones, so the standard constants that callers pass come back unchanged. A UUID matching
        // none of the four pairs is returned as given, and matching ignores case.
        if (serviceType != 1) {
            // 標準規格 / Standard specifications
            
            // 非測定インターフェースサービス / Non-measurement interface service
            if (0 == uuid.compareToIgnoreCase(ixdadexPulseOximeterServiceUuid)) {
                uuid = pulseOximeterServiceUuid;
            }
            // 非測定インターフェースキャラクタリスティック / Non-measurement interface characteristics
            else if (0 == uuid.compareToIgnoreCase(ixdadexFeaturesCharacteristicUuid)) {
                uuid = featuresCharacteristicUuid;
            }
            else if (0 == uuid.compareToIgnoreCase(ixdadexSpotCheckCharacteristicUuid)) {
                uuid = spotCheckCharacteristicUuid;
            }
            else if (0 == uuid.compareToIgnoreCase(ixdadexRacpCharacteristicUuid)) {
                uuid = racpCharacteristicUuid;
            }
        } else {
            // 独自仕様 / Unique specifications
            
            // 非測定インターフェースサービス / Non-measurement interface service
            if (0 == uuid.compareToIgnoreCase(pulseOximeterServiceUuid)) {
                uuid = ixdadexPulseOximeterServiceUuid;
            }
            // 非測定インターフェースキャラクタリスティック / Non-measurement interface characteristics
            else if (0 == uuid.compareToIgnoreCase(featuresCharacteristicUuid)){
                uuid = ixdadexFeaturesCharacteristicUuid;
            }
            else if (0 == uuid.compareToIgnoreCase(spotCheckCharacteristicUuid)){
                uuid = ixdadexSpotCheckCharacteristicUuid;
            }
            else if (0 == uuid.compareToIgnoreCase(racpCharacteristicUuid)){
                uuid = ixdadexRacpCharacteristicUuid;
            }
        }
        
        return uuid;
    }

    /**
     * SpotCheck測定データ解析
     * SpotCheck measurement data analysis
     *
     * @param data 生体イベントデータ / Biological event data
     * @return エラー情報 / Error information
     */
    private ErrorInfo parseSpotCheckData(Bundle data) {
        // Starts as success and stays so on every early return below. A dropped duplicate, a
        // second live reading or a reading without a timestamp therefore leaves the session
        // running; only a failed decode or a missing features value yields error 1.
        ErrorInfo errorInfo = OGSCErrorCode.makeError(0);

        byte[] serviceData = null;
        // A null Bundle leaves serviceData null, which is still handed to the analyzer; a null
        // result from it ends in the error branch at the end.
        if (data != null) serviceData = data.getByteArray("data");
        PulseOximeterSpotCheckMeasurementAnalyzer measuredData = 
                PulseOximeterSpotCheckMeasurementAnalyzer.analyze(serviceData);
        
        // features comes from the PLX features read earlier in the session. Each optional field
        // below is emitted only if the measurement flags it as present and features says the
        // device supports it.
        if ((measuredData != null) && (features != null)) {
            // セッションデータ変換 / Session data conversion
            Bundle converted = new Bundle();
            
            // 測定インデックス / Measurement index
            converted.putInt("sequenceNo", 0);
            
            // Measurement status goes under key 0604 as the raw status bits ANDed with the
            // supported-status mask, so bits the device does not claim to support are cleared.
            if ((measuredData.mFlags.mMeasurementStatusBit == 1)
                    && (features.mSupportedFlags.mMeasurementStatusSupportBit == 1)) { // 設定されている / It is set.
                Bundle bundle = new Bundle();
                bundle.putLong("measurement", 
                        measuredData.mMeasurementStatus.mMeasurementStatusData
                        & features.mMeasurementStatusSupport);
                bundle.putInt("exponent", 0);
                bundle.putInt("unit", 0);
                converted.putBundle("0604", bundle);
                // The storage bit decides between a live reading and a stored record. A reading
                // with no status block skips this test entirely, so it is neither counted as live
                // nor added to storedRecords, and it does not count toward storedRecordCount.
                if (measuredData.mMeasurementStatus.mDatafromMeasurementStorageBit 
                        == 0) { // リアルタイムデータ / Real-time data
                    // Only the first live reading of a session is passed on; later ones return
                    // success without posting anything.
                    if (hasLiveMeasurement) { // すでにリアルタイムデータ受信済み / Real-time data received
                        return errorInfo;
                    }
                    hasLiveMeasurement = true;
                } else {
                    // storedRecords must already exist, since requestVitalData creates it. Records
                    // are compared byte by byte, so a record sent again during a retry is dropped
                    // instead of being posted twice.
                    for (byte[] record : storedRecords) { // 重複受信確認 / Check for duplicate reception
                        if (Arrays.equals(record, serviceData)) { // 重複したデータ / Duplicate data
                            return errorInfo;
                        }
                    }
                    // 保存データ追加 / Add storage data
                    storedRecords.add(serviceData);
                }
            } else {
                OGSCLog.logWarning("", DebugLog.eLogKind.M, 
                        "No MeasurementStatus.");
            }
            // A timestamp is required: it must be present, the device clock must be flagged as
            // set, and timestamps must be supported. A stored record that fails this test was
            // already added to storedRecords above, so it still counts in the retry check although
            // nothing is posted.
            if (measuredData.mFlags.mTimeStampBit == 1
                    && measuredData.mFlags.mDeviceClockIsNotSetBit == 0
                    && features.mSupportedFlags.mTimestampForSpotCheckMeasurementsBit == 1) {
                // 設定されている / It is set.
                // 測定日時 / Measurement date and time
                Calendar cal = new GregorianCalendar(
                        measuredData.mTimeStamp.mYear, 
                        measuredData.mTimeStamp.mMonth - 1, 
                        measuredData.mTimeStamp.mDay,
                        measuredData.mTimeStamp.mHours, 
                        measuredData.mTimeStamp.mMinutes,
                        measuredData.mTimeStamp.mSeconds);
                // GregorianCalendar months are zero-based, hence mMonth - 1 above, so a device
                // month of 3 becomes index 2. The calendar and formatter both use the default time
                // zone, so the same fields are written back as a 14-digit yyyyMMddHHmmss string,
                // and Locale.US fixes the formatting locale whatever the device setting is.
                SimpleDateFormat sdfParser = 
                        new SimpleDateFormat("yyyyMMddHHmmss",
                                Locale.US);
                // A spot check is a single instant, so start and end dates are the same value.
                converted.putString("startDate", sdfParser.format(cal.getTime()));
                converted.putString("endDate", sdfParser.format(cal.getTime()));
            } else {
                OGSCLog.logWarning("", DebugLog.eLogKind.M, 
                        "No timeStamp.");
                // エラーとせずに破棄する / Discarded without error
                return errorInfo;
            }

            // SPO2 / SPO2

            // 測定値(PLX-SFLOAT) / Measured (PLX-SFLOAT)
            Bundle bundle = new Bundle();
            // SpO2 goes under 0601 as the SFLOAT mantissa and exponent, unscaled; the value is the
            // mantissa times ten to the exponent, so mantissa 975 with exponent -1 stands for
            // 97.5. SpO2 and pulse rate are written without checking any flag.
            bundle.putLong("measurement", measuredData.mSpO2.mantissa);
            bundle.putInt("exponent", measuredData.mSpO2.exponent);
            bundle.putInt("unit", 61584);
            converted.putBundle("0601", bundle);

            // Pulse Rate / Pulse rate

            // 測定値(PLX-SFLOAT) / Measured (PLX-SFLOAT)
            bundle = new Bundle();
            // Pulse rate goes under 0602 in the same mantissa and exponent form, with its own unit
            // code.
            bundle.putLong("measurement", measuredData.mPulseRate.mantissa);
            bundle.putInt("exponent", measuredData.mPulseRate.exponent);
            bundle.putInt("unit", 61600);
            converted.putBundle("0602", bundle);

            // Pulse amplitude index is optional; without it the record is still posted with its
            // other keys.
            if ((measuredData.mFlags.mPulseAmplitudeIndexBit == 1)
                    && (features.mSupportedFlags.mPulseAmplitudeIndexFieldBit == 1)) { // 設定されている / It is set.

                // Pulse Amplitude Index / Pulse amplitude index

                // 測定値(PLX-SFLOAT) / Measured (PLX-SFLOAT)
                bundle = new Bundle();
                bundle.putLong("measurement", measuredData.mPulseAmplitudeIndex.mantissa);
                bundle.putInt("exponent", measuredData.mPulseAmplitudeIndex.exponent);
                bundle.putInt("unit", 61584);
                converted.putBundle("0603", bundle);
            } else {
                OGSCLog.logWarning("", DebugLog.eLogKind.M, 
                        "No PulseAmplitudeIndex.");
                // エラーとしない / not error
            }

            // Device and sensor status goes under 0605, masked with the supported bits in the same
            // way as the measurement status; if it is absent, only a warning is logged.
            if ((measuredData.mFlags.mDeviceAndSensorStatusBit == 1)
                    && (features.mSupportedFlags.mDeviceAndSensorStatusSupportBit == 1)) { // 設定されている / It is set.
                bundle = new Bundle();
                bundle.putLong("measurement", 
                        measuredData.mDeviceAndSensorStatus
                        & features.mDeviceAndSensorStatusSupport);
                bundle.putInt("exponent", 0);
                bundle.putInt("unit", 0);
                converted.putBundle("0605", bundle);
            } else {
                OGSCLog.logWarning("", DebugLog.eLogKind.M, 
                        "No DeviceAndSensorStatus.");
                // エラーとしない / not error
            }

            // The converted record is nested under the string form of the ID1 user ordinal, the
            // same user index requestDeviceSetting uses for the device setting.
            Bundle result = new Bundle();
            result.putBundle(String.valueOf(OCLEquipmentData.EquipmentDataUser.ID1.ordinal()),
                    converted);
            // Each accepted reading is posted immediately; completion is signalled separately by
            // onVitalDataEvent.
            changeState(Event.GET_VITAL_DATA_OK, result);
        } else {
            // Error 1 here makes onVitalDataEvent cancel the connection, since only code 16 is
            // spared there.
            errorInfo = OGSCErrorCode.makeError(1);
            OGSCLog.logError("", DebugLog.eLogKind.M, errorInfo);
        }
        return errorInfo;
    }

    // Bluetooth通信処理 / Bluetooth communication processing
    /**
     * セットNotification
     * Set Notification
     *
     * @param characteristicUuid  キャラクタリスティックUUID / Characteristic UUID
     * @param enable
     *              true .. セットする / True. . Set
     *              false .. クリアする / False. . Clear
     * @return エラー情報 / Error information
     */
    private ErrorInfo setNotification(String characteristicUuid, boolean enable) {
        // Both the characteristic UUID and the service UUID are converted, so callers pass the
        // standard constants and still reach the custom service when serviceType is 1. This call
        // resolves to the three-argument overload of the superclass.
        ErrorInfo errorInfo = setNotification(
                convertUuid(characteristicUuid),
                convertUuid(pulseOximeterServiceUuid), enable);
        return errorInfo;
    }

    /**
     * Characteristicデータ書き込み
     * Characteristic data writing
     *
     * @param characteristicUuid  キャラクタリスティックUUID / Characteristic UUID
     * @param data 書き込みデータ / Write data
     * @return エラー情報 / Error information
     */
    private ErrorInfo writeCharacteristicData(String characteristicUuid, byte[] data) {
        // The characteristic is looked up with converted UUIDs. If the device lacks it, no write
        // is attempted and error 1 is returned, which update turns into cancelConnect.
        ErrorInfo errorInfo = OGSCErrorCode.makeError(0);
        BLECharacteristic characteristic = getCharacteristic(
                convertUuid(characteristicUuid),
                convertUuid(pulseOximeterServiceUuid));
        if (characteristic != null) {
            // データ書き込み / Data writing
            errorInfo = ohqStpDevice.writeCharacteristic(
                    characteristic, data, 0);
        } else {
            errorInfo = OGSCErrorCode.makeError(1);
        }
        return errorInfo;
    }
    
    // イベント通知処理 / Event notification processing
    /* (非 Javadoc)
     * @see jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OGSCStpDevice
     *      #onVitalDataEvent(OGSCStpDevice.Event,
     *                         android.os.Bundle)
     */
    @SuppressWarnings("incomplete-switch")
    @Override
    protected final ErrorInfo onVitalDataEvent(Event event, Bundle data) {
        // Dispatches on the current state first and on the event second. An event the current
        // state does not expect gets error 16, which leaves the state unchanged and, by the check
        // at the end, does not disconnect.
        ErrorInfo errorInfo = OGSCErrorCode.makeError(0);
        // null のままなら状態を変更しない / The state is left unchanged while null
        PulseOximeterSessionState nextState = null;
        byte[] racpData = null;

        // イベント対応処理(分岐) / Event correspondence process (branch)
        switch (state3.get()) {
            // The features value is decoded and kept in features, which parseSpotCheckData and
            // update rely on. Success moves on to SETTING_NOTIFICATION, whose handler in update
            // enables notifications; failure returns to NONE with error 1, which disconnects.
            case READING_PLX_FEATURES:
                switch (event) {
                    case PLXP_CHANGE_PLX_FEATURES:
                        byte[] plxFeaturesData = null;
                        if(null != data) {
                            plxFeaturesData = data.getByteArray("data");
                        }
                        features = PulseOximeterFeaturesAnalyzer.analyze(plxFeaturesData);
                        if (features != null) {
                            errorInfo = OGSCErrorCode.makeError(
                                    0);
                        } else { 
                            errorInfo = OGSCErrorCode
                                    .makeError(1);
                            OGSCLog.logError("", DebugLog.eLogKind.M, errorInfo);
                        }

                        if (errorInfo.isSuccess()) {
                            nextState = PulseOximeterSessionState.SETTING_NOTIFICATION;
                        } else {
                            nextState = PulseOximeterSessionState.NONE;
                        }
                        break;
                    default:
                        errorInfo = OGSCErrorCode.makeError(16);
                        break;
                }
                break;
            case SETTING_NOTIFICATION:
                // この状態で受け付けるイベントはない / No event is accepted in this state
                errorInfo = OGSCErrorCode.makeError(16);
                break;
            // Waits for a single live reading; this state is used when the device has no storage
            // or no stored records. Any spot-check notification ends the session: success reports
            // completion, and the state returns to NONE either way.
            case READING_PLX_SPOTCHECKMEASUREMENT_ONLY_ONCE:
                switch (event) {
                    case PLXP_CHANGE_PLX_SPOTCHECKMEASUREMENT:
                        errorInfo = parseSpotCheckData(data);
                        if (errorInfo.isSuccess()) {
                            changeState(Event.GET_VITAL_DATA_COMPLETED_OK);
                        }
                        nextState = PulseOximeterSessionState.NONE;
                        break;
                    default:
                        errorInfo = OGSCErrorCode.makeError(16);
                        break;
                }
                break;
            // Waits for the reply to the {4, 1} RACP write issued in update.
            case READING_NUMBER_OF_STORED_RECORD:
                switch (event) {
                    // Accepted here without a state change, instead of falling into the error-16
                    // default.
                    case SET_NOTIFICATION_OK:
                        // 通知設定完了は何もしない / Nothing to do on notification setting completion
                        break;
                    case PLXP_CHANGE_RACP:
                        // 総データ数要求完了受信
                        errorInfo = OGSCErrorCode.makeError(0);
                        
                        // A valid reply is four bytes: 5, 0, then the count as a little-endian
                        // uint16. For example, {5, 0, 0x10, 0x01} gives 0x0110 = 272 records;
                        // anything else is error 18.
                        racpData = data.getByteArray("data");
                        if ((racpData != null) 
                                && (racpData.length == 4)
                                && (racpData[0] == 5)
                                && (racpData[1] == 0)) { // operator は Null / The operator is Null.
                            // 指定された条件に基づいてレコードの数が返された / The number of records returned based on the conditions specified
                            storedRecordCount = DataConvert.byteToUint16(
                                    Arrays.copyOfRange(racpData, 2, 4),
                                    DataConvert.DataConvertByteOrder.LITTLE_ENDIAN);
                        } else {
                            errorInfo = OGSCErrorCode.makeError(18);
                            OGSCLog.logError("", DebugLog.eLogKind.M, errorInfo);
                        }

                        // If records exist, the next state is READING_PLX_SPOTCHECKMEASUREMENT,
                        // whose handler in update writes {1, 1} to fetch them. With zero records
                        // or a bad reply, the error is reset to success below so the session is
                        // not cut. The session then finishes at once if connectMode is 1 or a live
                        // reading is already in; otherwise it waits for one live reading.
                        if (errorInfo.isSuccess() && storedRecordCount != 0) {
                            nextState = PulseOximeterSessionState.READING_PLX_SPOTCHECKMEASUREMENT;
                        } else { // 保存データ無しあるいは応答不正 / No save data or invalid response
                            if ((connectMode == 1)
                                    || (hasLiveMeasurement)) {
                                // BPあるいはすでにライブデータを受信済みなら完了 / Complete if live data has already been received with BP
                                changeState(Event.GET_VITAL_DATA_COMPLETED_OK);
                                nextState = PulseOximeterSessionState.NONE;
                            } else {
                                nextState = PulseOximeterSessionState.READING_PLX_SPOTCHECKMEASUREMENT_ONLY_ONCE;
                            }
                            errorInfo = OGSCErrorCode.makeError(0);
                        }
                        break;
                    // A spot-check notification in this state, live or stored, is parsed and
                    // posted but does not move the state.
                    case PLXP_CHANGE_PLX_SPOTCHECKMEASUREMENT:
                        // 保存データ受信
                        errorInfo = parseSpotCheckData(data);
                        break;
                    default:
                        errorInfo = OGSCErrorCode.makeError(16);
                        break;
                }
                break;
            case READING_PLX_SPOTCHECKMEASUREMENT:
                switch (event) {
                    // Stored records stream in here until the RACP completion reply arrives.
                    case PLXP_CHANGE_PLX_SPOTCHECKMEASUREMENT:
                        // 保存データ受信
                        errorInfo = parseSpotCheckData(data);
                        if (errorInfo.isSuccess()) {
                            // allRecordsReceived is true only after a complete read in which
                            // connectMode was not 1 and no live reading had arrived. The session
                            // then waits here, and the successful parse of the live reading starts
                            // the deletion.
                            if (allRecordsReceived) { // すでに全受信完了済み / Already received all
                                nextState = PulseOximeterSessionState.DELETING_STORED_RECORD;
                            }
                        } else {
                            // A failed parse (error 1) resets to NONE and, through the check at
                            // the end, disconnects.
                            nextState = PulseOximeterSessionState.NONE;
                        }
                        break;
                    case PLXP_CHANGE_RACP:
                        // 保存データリード完了受信
                        errorInfo = OGSCErrorCode.makeError(0);
                        
                        // The completion reply must be exactly {6, 0, 1, 1}, where byte 2 equals
                        // the first byte of the {1, 1} read request sent in update; any other
                        // reply is error 18.
                        racpData = data.getByteArray("data");
                        if ((racpData == null) 
                                || (racpData.length != 4)
                                || (racpData[0] != 6)
                                || (racpData[1] != 0)
                                || (racpData[2] != 1)
                                || (racpData[3] != 1)) {
                            errorInfo = OGSCErrorCode.makeError(18);
                            OGSCLog.logError("", DebugLog.eLogKind.M, errorInfo);
                        }
                        
                        if (errorInfo.isSuccess()) {
                            // Fewer unique records than the reported count means the read is
                            // retried. A vitalDataRetryMax below zero allows unlimited retries.
                            // With a maximum of 2, the first two short completions raise
                            // retryCount to 1 and 2, and the third gives error 7, which ends the
                            // session and disconnects.
                            if (storedRecords.size() < storedRecordCount) {
                                if ((vitalDataRetryMax >= 0) && (retryCount >= vitalDataRetryMax)) {
                                    errorInfo = OGSCErrorCode.makeError(7);
                                    nextState = PulseOximeterSessionState.NONE;
                                } else {
                                    // 未受信の保存データあり -> リトライ実行 / There is unreceived saved data -> Execute retry
                                    // リトライデータ送信処理は状態変更時に実行する / The retry data sending process is executed when the state is changed
                                    OGSCLog.logDebug("", DebugLog.eLogKind.M, "retry ReportStoredRecord.");
                                    ++retryCount;
                                    // update sends the {1, 1} read request for
                                    // READING_PLX_SPOTCHECKMEASUREMENT, as for the first read.
                                    nextState = PulseOximeterSessionState.READING_PLX_SPOTCHECKMEASUREMENT;
                                }
                            } else {
                                // All expected records are in, and retryCount goes back to 0 so
                                // isErrorIgnored stops returning true. Deletion starts now only if
                                // connectMode is 1 or a live reading is already in. Otherwise the
                                // state stays put, and the spot-check branch above starts the
                                // deletion once the live reading arrives.
                                allRecordsReceived = true;
                                retryCount = 0;
                                if ((connectMode == 1)
                                        || (hasLiveMeasurement)) {
                                    // BPあるいはすでにライブデータを受信済みならデータ削除へ / Go on to data deletion if BP or live data has already been received
                                    nextState = PulseOximeterSessionState.DELETING_STORED_RECORD;
                                } else {
                                    // ライブデータ受信待機 / Live data reception standby
                                }
                            }
                        } else {
                            nextState = PulseOximeterSessionState.NONE;
                        }
                        break;
                    default:
                        errorInfo = OGSCErrorCode.makeError(16);
                        break;
                }
                break;
            case DELETING_STORED_RECORD:
                switch (event) {
                    case PLXP_CHANGE_RACP:
                        // データ削除完了受信
                        errorInfo = OGSCErrorCode.makeError(0);
                        
                        // The deletion reply must be exactly {6, 0, 2, 1}, where byte 2 matches
                        // the {2, 1} delete request. Completion is reported only on that reply,
                        // but the session returns to NONE either way, and a wrong reply gives
                        // error 18 and disconnects.
                        racpData = data.getByteArray("data");
                        if ((racpData == null) 
                                || (racpData.length != 4)
                                || (racpData[0] != 6)
                                || (racpData[1] != 0)
                                || (racpData[2] != 2)
                                || (racpData[3] != 1)) {
                            errorInfo = OGSCErrorCode.makeError(18);
                            OGSCLog.logError("", DebugLog.eLogKind.M, errorInfo);
                        }
                        
                        if (errorInfo.isSuccess()) {
                            changeState(Event.GET_VITAL_DATA_COMPLETED_OK);  // 正常完了 / normal completion
                        }
                        nextState = PulseOximeterSessionState.NONE;
                        break;
                    default:
                        errorInfo = OGSCErrorCode.makeError(16);
                        break;
                }
                break;
            // Only NONE reaches here, since every other state has its own case; no device event is
            // expected then.
            default:
                OGSCLog.logError("", DebugLog.eLogKind.M, "unknown state");
                errorInfo = OGSCErrorCode.makeError(16);
                break;
        }
        // Setting state3 notifies update, which sends the request for the new state; a null
        // nextState keeps the current state and sends nothing.
        if (nextState != null) {
            state3.set(nextState);
        }
        // Error 16, an event not handled in the current state, is the only failure that does not
        // cancel the connection.
        if (!errorInfo.isSuccess()
                && (errorInfo.getErrorCode() != OGSCErrorCode.makeError(16).getErrorCode())) {
            // 正常時とイベント対応なしエラー以外で切断 / Disconnect other than normal and non-event response error
            cancelConnect(errorInfo);
        }
        return errorInfo;
    }

    /* (非 Javadoc)
     * @see jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OGSCStpDevice#reset()
     */
    @Override
    protected final synchronized void reset() {
        super.reset();
        // After the superclass reset, features is cleared so the next session reads the PLX
        // features again before any measurement is parsed.
        features = null;  // PLX Feature値を読み直しさせる / Read the PLX Feature value again
        currentTimeNeeded = true;
    }    

    /* (非 Javadoc)
     * @see jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OGSCStpDevice
     *      #onCharacteristicValue(
     *      jp.co.ixdadex.healthcare.communicationlibrary.ble.BLECharacteristic,
     *                             byte[],
     *      jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo)
     */
    @Override
    protected final void onCharacteristicValue(BLECharacteristic characteristic,
            byte[] data, ErrorInfo errorInfo) {
        Bundle bundle = new Bundle();
        // The raw value goes under "data", the key from which onVitalDataEvent and
        // parseSpotCheckData read it.
        bundle.putByteArray("data", data);
        if (errorInfo.isSuccess()) {
            Event event;
            // Each UUID is compared against its converted form, so values from either the standard
            // or the custom service match once checkReady has set serviceType. Values from any
            // other characteristic are dropped without an event.
            if (0 == characteristic.getUuid().compareToIgnoreCase(
                    convertUuid(featuresCharacteristicUuid))) {
                // PLX特性データ受信
                event = Event.PLXP_CHANGE_PLX_FEATURES;
                changeState(event, bundle);                
            } else if (0 == characteristic.getUuid().compareToIgnoreCase(
                    convertUuid(spotCheckCharacteristicUuid))) {
                // SC測定データ受信
                event = Event.PLXP_CHANGE_PLX_SPOTCHECKMEASUREMENT;
                changeState(event, bundle);
            } else if (0 == characteristic.getUuid().compareToIgnoreCase(
                    convertUuid(racpCharacteristicUuid))) {
                // RACP通知受信
                event = Event.PLXP_CHANGE_RACP;
                changeState(event, bundle);
            }
        } else {
            // A failed read or notification ends the connection with its error.
            cancelConnect(errorInfo);
        }
    }
    
    /* (非 Javadoc)
     * @see jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OGSCStpDevice
     *      #onWriteResult(jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo)
     */
    @Override
    protected final void onWriteResult(ErrorInfo errorInfo) {
        // Successful writes need no action here; the replies to the RACP writes are handled when
        // their characteristic values arrive.
        if(!errorInfo.isSuccess()) {
            cancelConnect(errorInfo);
        }
    }

    /* (非 Javadoc)
     * @see jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OGSCStpDevice
     *      #checkReady()
     */
    @Override
    protected final ErrorInfo checkReady() {
        // The standard service group is tried first, so a device that exposes both services uses
        // the standard UUIDs. Afterwards spot-check notifications are switched off, so none arrive
        // until SETTING_NOTIFICATION enables them.
        final UUID[][] serviceUuids = new UUID[][] {
                new UUID[] { BLEUuids.Service.PULSE_OXIMETER },
                new UUID[] { BLEUuids.Service.IXDADEX_CUSTOM_PULSE_OXIMETER }, };
        boolean foundServiceType = false;

        int i = 0;
        for (i = 0; i < serviceUuids.length; i++) {
            BLEService[] services = ohqStpDevice.getServices(serviceUuids[i]);
            if (services != null && services.length > 0) {
                foundServiceType = true;
                break;
            }
        }
        // serviceType becomes the index of the first group found, 0 or 1. When neither is found
        // the loop leaves i at 2, so serviceType is set to 0 explicitly instead of being taken
        // from i.
        if (foundServiceType) {
            serviceType = i;
        } else {
            serviceType = 0;
        }

        // デバイス毎のインディケーター設定変更 / Change indicator setting for each device
        return setNotification(spotCheckCharacteristicUuid, false);
    }

    /* (非 Javadoc)
     * @see jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OGSCStpDevice
     *      #requestDeviceSetting()
     */
    @Override
    protected final ErrorInfo requestDeviceSetting() {
        // デバイスセッティング値設定 / Device setting value setting
        putDeviceSetting(OCLEquipmentData.EquipmentDataUser.ID1.ordinal(), 4111, 0);
        // The setting is stored and success is signalled at once, without any BLE exchange; the
        // values 4111 and 0 are passed through as given.
        changeState(Event.GET_DEVICE_SETTING_OK);
        return OGSCErrorCode.makeError(0);
    }

    /* (非 Javadoc)
     * @see jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OGSCStpDevice
     *      #requestVitalData()
     */
    @Override
    protected final ErrorInfo requestVitalData() {
        // Clears all per-session fields and makes a fresh storedRecords list, which
        // parseSpotCheckData needs for its duplicate check. The state is set last, because
        // entering READING_PLX_FEATURES is what makes update start the features read.
        storedRecordCount = 0;
        storedRecords = new ArrayList<byte[]>();
        allRecordsReceived = false;
        hasLiveMeasurement = false;
        retryCount = 0;
        state3.set(PulseOximeterSessionState.READING_PLX_FEATURES);
        return OGSCErrorCode.makeError(0);
    }

    /* (非 Javadoc)
     * @see jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OGSCStpDevice#startTimeout()
     */
    @Override
    protected final void startTimeout() {
    }

    /* (非 Javadoc)
     * @see jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OGSCStpDevice#isErrorIgnored()
     */
    @Override
    protected final boolean isErrorIgnored() {
        // True from the first read retry until retryCount is reset, either when all records have
        // arrived or in requestVitalData.
        return (retryCount > 0);
    }

    /* (非 Javadoc)
     * @see jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OGSCStpDevice
     *      #update(java.util.Observable,
     *              java.lang.Object)
     */
    @Override
    public final void update(Observable observable, Object data) {
        // The superclass handles the notification first. This override acts only when both
        // oldState and newState are PulseOximeterSessionState values, so other state changes pass
        // through untouched.
        super.update(observable, data);
        ErrorInfo errorInfo = OGSCErrorCode.makeError(0);
        
        if (data instanceof Bundle) {
            Bundle parameters = (Bundle) data;
            Parcelable oldState = parameters.getParcelable("oldState");
            Parcelable newState = parameters.getParcelable("newState");

            // このクラスの状態変更通知だけを使用する / Use only state change notifications of this class
            if ((oldState instanceof PulseOximeterSessionState)
                    && (newState instanceof PulseOximeterSessionState)) {
                // 状態変更あり -> 変更後状態に従ってリードライト要求 / There is a state change-> read / write request according to state after change
                switch ((PulseOximeterSessionState) newState) {
                    case READING_PLX_FEATURES:
                        // Reads the features characteristic; its value returns as
                        // PLXP_CHANGE_PLX_FEATURES.
                        errorInfo = readCharacteristic(
                                convertUuid(featuresCharacteristicUuid),
                                convertUuid(pulseOximeterServiceUuid));
                        break;
                    case SETTING_NOTIFICATION:
                        // Characteristic通知設定要求 / Characteristic notification setting request
                        errorInfo = setNotification(spotCheckCharacteristicUuid, true);
                        // features is non-null here, because SETTING_NOTIFICATION is entered only
                        // after a successful features decode. Without storage support the RACP
                        // steps are skipped, and the session waits for one live reading.
                        if (errorInfo.isSuccess()) {
                            boolean storingSupported = 
                                    (features.mSupportedFlags.mMeasurementStorageForSpotCheckMeasurementsBit == 1);
                            if (!storingSupported) {
                                // 保存データないのでRACP通知設定スキップ / Skip RACP notification setting without save data
                                state3.set(PulseOximeterSessionState.READING_PLX_SPOTCHECKMEASUREMENT_ONLY_ONCE);
                            } else {
                                // RACP通知設定要求 / RACP notification setting request
                                errorInfo = setNotification(racpCharacteristicUuid, true);
                                // RACP notifications are enabled before the {4, 1} count request
                                // is written, and the state changes only after both succeed; any
                                // failure keeps the state and is cancelled below.
                                if (errorInfo.isSuccess()) {
                                    // RACP 総データ数要求 / RACP total data number request
                                    errorInfo = writeCharacteristicData(racpCharacteristicUuid,
                                            new byte[] { 4, 1 });
                                }
                                if (errorInfo.isSuccess()) {
                                    state3.set(PulseOximeterSessionState.READING_NUMBER_OF_STORED_RECORD);
                                }
                            }
                        }
                        break;
                    case READING_PLX_SPOTCHECKMEASUREMENT:
                        // RACP 保存データリード要求 / RACP save data read request
                        errorInfo = writeCharacteristicData(racpCharacteristicUuid,
                                new byte[] { 1, 1 });
                        break;
                    case DELETING_STORED_RECORD:
                        // RACP データ削除要求 / RACP data deletion request
                        errorInfo = writeCharacteristicData(racpCharacteristicUuid,
                                new byte[] { 2, 1 });
                        break;
                    // NONE, READING_PLX_SPOTCHECKMEASUREMENT_ONLY_ONCE and
                    // READING_NUMBER_OF_STORED_RECORD send nothing here. The count request for the
                    // last one was already written while still in SETTING_NOTIFICATION.
                    default:
                        break;
                }

                // Any failed request ends the connection; unlike in onVitalDataEvent, no error
                // code is spared.
                if (!errorInfo.isSuccess()) {
                    cancelConnect(errorInfo);
                }
            }
        }
    }

}
