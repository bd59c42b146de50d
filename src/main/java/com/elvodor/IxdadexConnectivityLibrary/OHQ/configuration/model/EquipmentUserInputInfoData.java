package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;

/**
 * Equipment User Input Information Data
 * <p>
 *   Response data by the connected device
 * <p>
 *   [Set] It is used as a container.
 *   Get the value of the correspondence from the Outside.
 *   [Get] Value of the corresponding value can be acquired from the Outside
 */
public class EquipmentUserInputInfoData {
    /** TAG */
    private static final String TAG = DebugLog.getLogTag(EquipmentUserInputInfoData.class);

    //----------------------------------
    // member valiable
    //----------------------------------
    /** Device ID */
    private Integer mEquipmentId;
    /** Birth Day Order */
    private Integer mBirthDayOrder;
    /** Max Birth Day */
    private String mBirthDayMax;
    /** Min Birth Day */
    private String mBirthDayMin;
    /** Display order of height */
    private Integer mHeightOrder;
    /** Maximum height */
    private String mHeightMax;
    /** minimum height */
    private String mHeightMin;
    /** Height input Unit */
    private Integer mHeightUnit;
    /** Display order of weight */
    private Integer mWeightOrder;
    /** Maximum weight */
    private String mWeightMax;
    /** minimum weight */
    private String mWeightMin;
    /** Weight input Unit */
    private Integer mWeightUnit;
    /** Gender order */
    private Integer mGenderOrder;
    /** Stride input order */
    private Integer mStrideOrder;
    /** Maximum stride length */
    private String mStrideMax;
    /** Minimum stride length */
    private String mStrideMin;
    /** Stride input unit */
    private Integer mStrideUnit;
    /** Area input order */
    private Integer mAreaOrder;
    /** Area Maximum */
    private Integer mAreaMax;
    /** Area Minimum */
    private Integer mAreaMin;

    /** Pairing guidance selection order */
    private Integer mPairingGuidanceSelection;

    /** Body Temperatute Alarm Order */
    private Integer mBodyTemperatureAlarmOrder;

    /** Weight Reduction Target */
    private Integer mWeightReductionTargetOrder;

    /**
     * Get Equipment ID
     * @return Equipment ID
     */
    public Integer getEquipmentId() {
        // Every field in this class is boxed and starts as null, so each getter returns null until
        // its setter has run. Unboxing that result into an int throws NullPointerException.
        DebugLog.v(TAG, "getEquipmentId() mEquipmentId:" + mEquipmentId);
        return mEquipmentId;
    }

    /**
     * Set Equipment ID
     * @param equipmentId equipment ID
     */
    public void setEquipmentId(Integer equipmentId) {
        // Setters store the value exactly as given, with no range or duplicate check. A later call
        // overwrites the earlier value, and passing null clears the field.
        DebugLog.v(TAG, "setEquipmentId() equipmentId:" + equipmentId);
        this.mEquipmentId = equipmentId;
    }

    /**
     * Get Birth Day Order
     * @return Birth Day Order
     */
    public Integer getBirthDayOrder() {
        // String concatenation turns a null field into the text "null", so this log line does not
        // throw on an unset field. The message string is built on every call, whatever DebugLog.v
        // then does with it.
        DebugLog.v(TAG, "getBirthDayOrder() mBirthDayOrder:" + mBirthDayOrder);
        return mBirthDayOrder;
    }

    /**
     * Set Birth Day Order
     * @param birthDayOrder Birth Day Order
     */
    public void setBirthDayOrder(Integer birthDayOrder) {
        DebugLog.v(TAG, "setBirthDayOrder() birthDayOrder:" + birthDayOrder);
        this.mBirthDayOrder = birthDayOrder;
    }

    /**
     * Get Max Birth Day
     * @return Max Birth Day
     */
    public String getBirthDayMax() {
        // The birthday bounds are kept as text. Nothing here parses them or checks that the
        // minimum is not later than the maximum.
        DebugLog.v(TAG, "getBirthDayMax() mBirthDayMax:" + mBirthDayMax);
        return mBirthDayMax;
    }

    /**
     * Set Max Birth Day
     * @param birthDayMax Max Birth Day
     */
    public void setBirthDayMax(String birthDayMax) {
        // Stored unchanged with no format check, so an empty string is kept like any other value.
        DebugLog.v(TAG, "setBirthDayMax() birthDayMax:" + birthDayMax);
        this.mBirthDayMax = birthDayMax;
    }

    /**
     * Get Min Birth Day
     * @return Min Birth Day
     */
    public String getBirthDayMin() {
        DebugLog.v(TAG, "getBirthDayMin() mBirthDayMin:" + mBirthDayMin);
        return mBirthDayMin;
    }

    /**
     * Set Min Birth Day
     * @param birthDayMin Min Birth Day
     */
    public void setBirthDayMin(String birthDayMin) {
        DebugLog.v(TAG, "setBirthDayMin() birthDayMin:" + birthDayMin);
        this.mBirthDayMin = birthDayMin;
    }

    /**
     * Display order of height.
     * @return Display order
     */
    public Integer getHeightOrder() {
        // An order is only an Integer, and nothing here keeps the orders of different fields
        // distinct, so two fields may share a value. Sorting fields by these orders with unboxing
        // fails on any field left null.
        DebugLog.v(TAG, "getHeightOrder() mHeightOrder:" + mHeightOrder);
        return mHeightOrder;
    }

    /**
     * Set the display order of height.
     * @param heightOrder Display order of height
     */
    public void setHeightOrder(Integer heightOrder) {
        DebugLog.v(TAG, "setHeightOrder() heightOrder:" + heightOrder);
        this.mHeightOrder = heightOrder;
    }

    /**
     * Get maximum height.
     * @return Maximum height
     */
    public String getHeightMax() {
        // The height, weight and stride bounds are Strings, while the area bounds are Integers.
        // Compared as text, heightMin "90" ranks above heightMax "200" because '9' follows '2', so
        // parse both values before comparing.
        DebugLog.v(TAG, "getHeightMax() mHeightMax:" + mHeightMax);
        return mHeightMax;
    }

    /**
     * Set the maximum height.
     * @param heightMax Maximum height
     */
    public void setHeightMax(String heightMax) {
        // Nothing ties this value to getHeightMin(), so a maximum below the minimum is stored as
        // given.
        DebugLog.v(TAG, "setHeightMax() heightMax:" + heightMax);
        this.mHeightMax = heightMax;
    }

    /**
     * Get minimum height.
     * @return minimum height
     */
    public String getHeightMin() {
        DebugLog.v(TAG, "getHeightMin() mHeightMin:" + mHeightMin);
        return mHeightMin;
    }

    /**
     * Set minimum height.
     * @param heightMin minimum height
     */
    public void setHeightMin(String heightMin) {
        DebugLog.v(TAG, "setHeightMin() heightMin:" + heightMin);
        this.mHeightMin = heightMin;
    }

    /**
     * Get height input unit.
     * @return Height input unit
     */
    public Integer getHeightUnit() {
        // The unit is a bare Integer code. Nothing here maps it to a unit or checks it, so any
        // value, including null, is held.
        DebugLog.v(TAG, "getHeightUnit() mHeightUnit:" + mHeightUnit);
        return mHeightUnit;
    }

    /**
     * Set Height input unit.
     * @param heightUnit Height input unit
     */
    public void setHeightUnit(Integer heightUnit) {
        DebugLog.v(TAG, "setHeightUnit() heightUnit:" + heightUnit);
        this.mHeightUnit = heightUnit;
    }

    /**
     * Get Display order of weight.
     * @return Display order
     */
    public Integer getWeightOrder() {
        DebugLog.v(TAG, "getWeightOrder() mWeightOrder:" + mWeightOrder);
        return mWeightOrder;
    }

    /**
     * Set Display order of weight.
     * @param weightOrder Display order
     */
    public void setWeightOrder(Integer weightOrder) {
        DebugLog.v(TAG, "setWeightOrder() weightOrder:" + weightOrder);
        this.mWeightOrder = weightOrder;
    }

    /**
     * Get Maximum weight.
     * @return Maximum weight
     */
    public String getWeightMax() {
        // Same text rule as height: "100" sorts before "45" as strings, even though it is the
        // larger weight.
        DebugLog.v(TAG, "getWeightMax() mWeightMax:" + mWeightMax);
        return mWeightMax;
    }

    /**
     * Set Maximum weight.
     * @param weightMax Maximum weight
     */
    public void setWeightMax(String weightMax) {
        DebugLog.v(TAG, "setWeightMax() weightMax:" + weightMax);
        this.mWeightMax = weightMax;
    }

    /**
     * Get minimum weight.
     * @return minimum weight
     */
    public String getWeightMin() {
        DebugLog.v(TAG, "getWeightMin() mWeightMin:" + mWeightMin);
        return mWeightMin;
    }

    /**
     * Set minimum weight.
     * @param weightMin minimum weight
     */
    public void setWeightMin(String weightMin) {
        DebugLog.v(TAG, "setWeightMin() weightMin:" + weightMin);
        this.mWeightMin = weightMin;
    }

    /**
     * Get weight input unit.
     * @return weight input unit
     */
    public Integer getWeightUnit() {
        DebugLog.v(TAG, "getWeightUnit() mWeightUnit:" + mWeightUnit);
        return mWeightUnit;
    }

    /**
     * Set weight input unit.
     * @param weightUnit weight input unit
     */
    public void setWeightUnit(Integer weightUnit) {
        DebugLog.v(TAG, "setWeightUnit() weightUnit:" + weightUnit);
        this.mWeightUnit = weightUnit;
    }

    /**
     * Get gender order.
     * @return gender order
     */
    public Integer getGenderOrder() {
        DebugLog.v(TAG, "getGenderOrder() mGenderOrder:" + mGenderOrder);
        return mGenderOrder;
    }

    /**
     * Set gender order.
     * @param genderOrder gender order
     */
    public void setGenderOrder(Integer genderOrder) {
        DebugLog.v(TAG, "setGenderOrder() genderOrder:" + genderOrder);
        this.mGenderOrder = genderOrder;
    }

    /**
     * Get stride input order.
     * @return stride input order
     */
    public Integer getStrideOrder() {
        DebugLog.v(TAG, "getStrideOrder() mStrideOrder:" + mStrideOrder);
        return mStrideOrder;
    }

    /**
     * Set stride input order.
     * @param strideOrder stride input order
     */
    public void setStrideOrder(Integer strideOrder) {
        DebugLog.v(TAG, "setStrideOrder() strideOrder:" + strideOrder);
        this.mStrideOrder = strideOrder;
    }

    /**
     * Get maximum stride length.
     * @return maximum stride length
     */
    public String getStrideMax() {
        // Stride bounds are text as well. Nothing here checks them against getStrideMin() or
        // getStrideUnit().
        DebugLog.v(TAG, "getStrideMax() mStrideMax:" + mStrideMax);
        return mStrideMax;
    }

    /**
     * Set maximum stride length.
     * @param strideMax maximum stride length
     */
    public void setStrideMax(String strideMax) {
        DebugLog.v(TAG, "setStrideMax() strideMax:" + strideMax);
        this.mStrideMax = strideMax;
    }

    /**
     * Get minimum stride length.
     * @return minimum stride length
     */
    public String getStrideMin() {
        DebugLog.v(TAG, "getStrideMin() mStrideMin:" + mStrideMin);
        return mStrideMin;
    }

    /**
     * Set minimum stride length.
     * @param strideMin minimum stride length
     */
    public void setStrideMin(String strideMin) {
        DebugLog.v(TAG, "setStrideMin() strideMin:" + strideMin);
        this.mStrideMin = strideMin;
    }

    /**
     * Get the stride input unit
     * @return Stride input unit
     */
    public Integer getStrideUnit() {
        DebugLog.v(TAG, "getStrideUnit() mStrideUnit:" + mStrideUnit);
        return mStrideUnit;
    }

    /**
     * Set the stride input unit
     * @param strideUnit Stride input unit
     */
    public void setStrideUnit(Integer strideUnit) {
        DebugLog.v(TAG, "setStrideUnit() strideUnit:" + strideUnit);
        this.mStrideUnit = strideUnit;
    }

    /**
     * Get area input order
     * @return Area input order
     */
    public Integer getAreaOrder() {
        DebugLog.v(TAG, "getAreaOrder() mAreaOrder:" + mAreaOrder);
        return mAreaOrder;
    }

    /**
     * Set area input order
     * @param areaOrder Area input order
     */
    public void setAreaOrder(Integer areaOrder) {
        DebugLog.v(TAG, "setAreaOrder() areaOrder:" + areaOrder);
        this.mAreaOrder = areaOrder;
    }

    /**
     * Get maximum area
     * @return maximum area
     */
    public Integer getAreaMax() {
        // Unlike the other bounds, the area limits are Integers and compare numerically once
        // unboxed. Both are still null until set.
        DebugLog.v(TAG, "getAreaMax() mAreaMax:" + mAreaMax);
        return mAreaMax;
    }

    /**
     * Set maximum area
     * @param areaMax maximum area
     */
    public void setAreaMax(Integer areaMax) {
        DebugLog.v(TAG, "setAreaMax() areaMax:" + areaMax);
        this.mAreaMax = areaMax;
    }

    /**
     * Get minimum area
     * @return minimum area
     */
    public Integer getAreaMin() {
        DebugLog.v(TAG, "getAreaMin() mAreaMin:" + mAreaMin);
        return mAreaMin;
    }

    /**
     * Set minimum area
     * @param areaMin minimum area
     */
    public void setAreaMin(Integer areaMin) {
        // Nothing checks that areaMin is not greater than areaMax.
        DebugLog.v(TAG, "setAreaMin() areaMin:" + areaMin);
        this.mAreaMin = areaMin;
    }

    /**
     * Weight Reduction Target
     * @return Weight Reduction Target
     */
    public Integer getWeightReductionTargetOrder() {
        // This accessor pair and the two below skip the DebugLog.v calls the other accessors make,
        // so reads and writes of these three fields leave no log line.
        return mWeightReductionTargetOrder;
    }

    public void setWeightReductionTargetOrder(Integer weightReductionTargetOrder) {
        mWeightReductionTargetOrder = weightReductionTargetOrder;
    }

    /**
     * Body Temperature Alarm order
     * @return Body Temperature Alarm order
     */
    public Integer getBodyTemperatureAlarmOrder() {
        return mBodyTemperatureAlarmOrder;
    }

    public void setBodyTemperatureAlarmOrder(Integer bodyTemperatureAlarmOrder) {
        mBodyTemperatureAlarmOrder = bodyTemperatureAlarmOrder;
    }

    /**
     * Pairing guidance selection order
     * @return Pairing guidance selection order
     */
    public Integer getPairingGuidanceSelectionOrder() {
        // The field is named mPairingGuidanceSelection while its accessors add "Order", so search
        // for both names when tracing it.
        return mPairingGuidanceSelection;
    }

    public void setPairingGuidanceSelectionOrder(Integer pairingGuidanceSelection) {
        mPairingGuidanceSelection = pairingGuidanceSelection;
    }
}
