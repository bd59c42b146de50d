/*
 * Holds one parsed measurement record as mutable fields, and turns raw numeric date strings into
 * both a stored local value and a UTC Unix time. setStartDate and setEndDate parse the string and
 * store it as the local value. They then build a Calendar in GMT or in mTimeZone, chosen by the
 * category derived from mIndexId, and store its Unix time as the UTC value. Both date setters read
 * state left by setIndexId and setTimeZone, so the UTC results depend on what those held at the
 * moment of the call. A record counts as a time-division entry exactly when its metadata string is
 * non-empty.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.provider;

import android.text.TextUtils;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.TimeUtil;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.IxdadexUtility.Utility;

import java.util.Calendar;

/**
 * 内部用
 */
@SuppressWarnings("unused")
public class VitalParseData {
    /** TAG */
    private static final String TAG = DebugLog.getLogTag(VitalParseData.class);

    /** ID */
    private int mId;
    /** 機器id */
    private int mEquipmentId;
    /** シリアルID */
    private String mSerialId;
    /** ユーザID */
    private int mUserId;
    /** IndexID */
    private int mIndexId;
    /** 計測値 */
    private long mMeasurementValue;
    /** 指数部 */
    private int mExponent;
    /** 単位 */
    private int mUnit;
    /** 開始日時(UTC) */
    private long mStartDateUtc;
    /** 終了日時(UTC) */
    private long mEndDateUtc;
    /** 開始日時(Local) */
    private long mStartDateLocal;
    /** 終了日時(Local) */
    private long mEndDateLocal;
    /** TIME_ZONE */
    private String mTimeZone;
    /** seq_num */
    private int mSeqNum;
    /** DEVICE_TYPE */
    private String mDeviceType;
    /** 送信開始日時 */
    private long mTransferStartDate;
    /** 更新日時 */
    private long mUpdateDateUtc;
    /** 削除フラグ */
    private int mDeleteFlag;
    /** 正規フラグFlag */
    private int mDecisionFlag;
    /** ActualStart日時 */
    private long actualStartDateUtc;

    /** カテゴリID */
    private int mCategoryId;

    /** TimeDivPeriod */
    private long mPeriod;

    /** MetaDataValues */
    private String metaDataValues;

    /**
     * 機器IDを取得します。
     *
     * @return mEquipmentId
     */
    public int getEquipmentId() {
        return mEquipmentId;
    }

    /**
     * 機器IDを設定します。
     *
     * @param equipmentId mEquipmentId
     */
    public void setEquipmentId(int equipmentId) {
        mEquipmentId = equipmentId;
    }

    /**
     * シリアルIDを取得します。
     *
     * @return mSerialId
     */
    public String getSerialId() {
        return mSerialId;
    }

    /**
     * シリアルIDを設定します。
     *
     * @param serialId mSerialId
     */
    public void setSerialId(String serialId) {
        mSerialId = serialId;
    }

    /**
     * ユーザIDを取得します。
     *
     * @return mUserId
     */
    public int getUserId() {
        return mUserId;
    }

    /**
     * ユーザIDを設定します。
     *
     * @param userId mUserId
     */
    public void setUserId(int userId) {
        mUserId = userId;
    }

    /**
     * IndexIDを取得します。
     *
     * @return mIndexId
     */
    public int getIndexId() {
        return mIndexId;
    }

    /**
     * IndexIDを設定します。
     *
     * @param indexId mIndexId
     */
    public void setIndexId(int indexId) {
        // Besides storing the ID, this decides through its derived category which zone the date
        // setters use; changing it later does not recompute stored UTC dates.
        mIndexId = indexId;
    }

    /**
     * 計測値を取得します。
     *
     * @return mMeasurementValue
     */
    public long getMeasurementValue() {
        // Raw value as stored; no method in this class combines it with mExponent or mUnit.
        return mMeasurementValue;
    }

    /**
     * 計測値を設定します。
     *
     * @param measurementValue mMeasurementValue
     */
    public void setMeasurementValue(long measurementValue) {
        mMeasurementValue = measurementValue;
    }

    /**
     * 指数部を取得します。
     *
     * @return mExponent
     */
    public int getExponent() {
        return mExponent;
    }

    /**
     * 指数部を設定します。
     *
     * @param exponent mExponent
     */
    public void setExponent(int exponent) {
        mExponent = exponent;
    }

    /**
     * 単位を取得します。
     *
     * @return mUnit
     */
    public int getUnit() {
        return mUnit;
    }

    /**
     * 単位を設定します。
     *
     * @param unit mUnit
     */
    public void setUnit(int unit) {
        mUnit = unit;
    }

    /**
     * 更新日を取得します。
     *
     * @return mUpdateDateUtc
     */
    public long getUpdateDateUtc() {
        return mUpdateDateUtc;
    }

    /**
     * 更新時刻を設定します。
     *
     * @param date mUpdateDateUtc
     */
    public void setUpdateDateUtc(long date) {
        mUpdateDateUtc = date;
    }

    /**
     * Getter
     *
     * @return StartDateLocal
     */
    public long getStartDateLocal() {
        // Holds the number parsed by setStartDate, or -1L after a rejected string, because the
        // value is stored before it is checked.
        return mStartDateLocal;
    }

    /**
     * Getter
     *
     * @return mEndDateLocal
     */
    public long getEndDateLocal() {
        return mEndDateLocal;
    }

    /**
     * Getter
     *
     * @return mStartDateUtc
     */
    public long getStartDateUtc() {
        // 0L when setStartDate parsed the number but got no Calendar from it; a call that fails
        // the numeric check leaves this unchanged.
        return mStartDateUtc;
    }

    /**
     * Getter
     *
     * @return mEndDateUtc
     */
    public long getEndDateUtc() {
        return mEndDateUtc;
    }

    /**
     * setStartDate
     *
     * @param startDate startDate
     * @return true_false
     */
    public boolean setStartDate(String startDate) {
        // 数値文字列チェック
        long result = Utility.parseLong(startDate);
        // The parsed value is stored before the check, so a rejected string still overwrites
        // mStartDateLocal with -1L.
        setStartDateLocal(result);

        // A -1L result is taken to mean the string was not numeric; the method returns false and
        // mStartDateUtc keeps its previous value.
        if (-1L == getStartDateLocal()) {
            DebugLog.e(TAG, "setStartDate() startDate is not number");
            return false;
        }

        // Category 2 reads the date as GMT and others use mTimeZone, so set the index ID and time zone first.
        Calendar startDateCal;

        // The category comes from mIndexId, not from mCategoryId, so setCategoryId has no
        // influence on which zone is used here.
        if(Utility.getCategoryIdFromIndexId(mIndexId) == 2) {
            startDateCal = TimeUtil.getDateWithLongValueAndTimeZone(startDate, "GMT");
        } else {
            startDateCal = TimeUtil.getDateWithLongValueAndTimeZone(startDate, mTimeZone);
        }

        // A null Calendar is not reported as failure: if the string parses but no Calendar is
        // built, mStartDateLocal holds the number, mStartDateUtc becomes 0L and the method still
        // returns true, so only the 0L shows the conversion failed.
        if (null == startDateCal) {
            DebugLog.e(TAG, "setStartDate() startDate is " + startDate);
            setStartDateUtc(0L);
        } else {
            // The Calendar was built in the zone chosen above, so the stored UTC value depends on
            // that choice as well as on the digits.
            long startDateUtc = TimeUtil.getUnixTimeWithCalendar(startDateCal);
            setStartDateUtc(startDateUtc);
        }
        return true;
    }

    /**
     * StartDate_Utcの設定
     * @param startDateUtc startDate_Utc
     */
    public void setStartDateUtc(long startDateUtc){
        mStartDateUtc = startDateUtc;
    }

    /**
     * startDateLocalの設定
     * @param startDateLocal startDateLocal
     */
    public void setStartDateLocal(long startDateLocal){
        mStartDateLocal = startDateLocal;
    }

    /**
     * setEndDate
     *
     * @param endDate endDate
     * @return true_false
     */
    public boolean setEndDate(String endDate) {
        // 数値文字列チェック
        long result = Utility.parseLong(endDate);
        // Mirrors setStartDate: the parsed value lands in mEndDateLocal before validation, so a
        // rejected string leaves -1L there.
        setEndDateLocal(result);

        // Returns false without touching mEndDateUtc.
        if (-1L == getEndDateLocal()) {
            DebugLog.e(TAG, "setEndDate() endDate is not number");
            return false;
        }

        Calendar endDateCal;

        // Same zone rule as setStartDate, read from mIndexId and mTimeZone as they are at call
        // time; setting the start and end dates under different zones gives UTC values that do not
        // share a reference.
        if(Utility.getCategoryIdFromIndexId(mIndexId) == 2) {
            endDateCal = TimeUtil.getDateWithLongValueAndTimeZone(endDate, "GMT");
        } else {
            endDateCal = TimeUtil.getDateWithLongValueAndTimeZone(endDate, mTimeZone);
        }

        // Conversion failure sets mEndDateUtc to 0L yet still returns true, just as in
        // setStartDate.
        if (null == endDateCal) {
            DebugLog.e(TAG, "setEndDate() endDate is " + endDate);
            setEndDateUtc(0L);

        } else {
            long endDateUtc = TimeUtil.getUnixTimeWithCalendar(endDateCal);
            setEndDateUtc(endDateUtc);
        }
        return true;
    }

    /**
     * EndDate_Utcの設定
     * @param endDateUtc endDateUtc
     */
    public void setEndDateUtc(long endDateUtc){
        mEndDateUtc = endDateUtc;
    }

    /**
     * EndDateLocalの設定
     * @param endDateLocal endDateLocal
     */
    public void setEndDateLocal(long endDateLocal){
        mEndDateLocal = endDateLocal;
    }

    /**
     * 時間帯を取得します。
     *
     * @return mTimeZone
     */
    public String getTimeZone() {
        return mTimeZone;
    }

    /**
     * 時間帯を設定します。
     *
     * @param timeZone mTimeZone
     */
    public void setTimeZone(String timeZone) {
        // Only read when a date setter runs; changing the zone after the dates are set does not
        // update mStartDateUtc or mEndDateUtc.
        mTimeZone = timeZone;
    }

    /**
     * シーケンス番号を取得します。
     *
     * @return mSeqNum
     */
    public int getSeqNum() {
        return mSeqNum;
    }

    /**
     * シーケンス番号を設定します。
     *
     * @param seqNum mSeqNum
     */
    public void setSeqNum(int seqNum) {
        mSeqNum = seqNum;
    }

    /**
     * デバイスタイプを取得します。
     *
     * @return mDeviceType
     */
    public String getDeviceType() {
        return mDeviceType;
    }

    /**
     * デバイスタイプを設定します。
     *
     * @param deviceType mDeviceType
     */
    public void setDeviceType(String deviceType) {
        mDeviceType = deviceType;
    }

    /**
     * 削除Flag取得。
     *
     * @return mDeleteFlag
     */
    public int getDeleteFlag() {
        return mDeleteFlag;
    }

    /**
     * 削除FLAG設定。
     *
     * @param deleteFlag mDeleteFlag
     */
    public void setDeleteFlag(int deleteFlag) {
        mDeleteFlag = deleteFlag;
    }

    /**
     * カテゴリID取得。
     *
     * @return mCategoryId
     */
    public int getCategoryId() {
        return mCategoryId;
    }

    /**
     * カテゴリID設定。
     *
     * @param categoryId mCategoryId
     */
    public void setCategoryId(int categoryId) {
        // Stored on its own; the date setters derive their category from mIndexId and never read
        // this field.
        mCategoryId = categoryId;
    }

    /**
     * Row identifier; its setter is package-private, so only code in this package can assign it.
     */
    public int getId() {
        return mId;
    }

    void setId(int id) {
        mId = id;
    }

    /**
     * 送信開始日を取得します。
     *
     * @return mTransferStartDate
     */
    public long getTransferStartDate() {
        return mTransferStartDate;
    }

    /**
     * 送信開始日時を設定します。
     *
     * @param transferStartDate mTransferStartDate
     */
    public void setTransferStartDate(long transferStartDate) {
        mTransferStartDate = transferStartDate;
    }

    /**
     * Package-private overload taking a Calendar; it converts with the same TimeUtil call the date
     * setters use for their UTC values.
     */
    void setTransferStartDate(Calendar cal) {
        mTransferStartDate = TimeUtil.getUnixTimeWithCalendar(cal);
    }

    public long getActualStartDateUtc() {
        return actualStartDateUtc;
    }

    public void setActualStartDateUtc(long actualStartDateUtc) {
        this.actualStartDateUtc = actualStartDateUtc;
    }

    public String getMetaDataValues() {
        return metaDataValues;
    }

    public void setMetaDataValues(String metaDataValues) {
        this.metaDataValues = metaDataValues;
    }

    /**
     * TextUtils.isEmpty treats null and an empty string alike, so this is true only when the
     * metadata has at least one character; mPeriod is not consulted.
     */
    public boolean isTimeDivTable(){
        return !TextUtils.isEmpty(getMetaDataValues());
    }

    public long getPeriod() {
        return mPeriod;
    }

    public void setPeriod(long period) {
        mPeriod = period;
    }

    public int getDecisionFlag() {
        return mDecisionFlag;
    }

    public void setDecisionFlag(int decisionFlag) {
        mDecisionFlag = decisionFlag;
    }
}
