package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;

/**
 * Class to manage the display order for equipment settings.
 *
 * class that manages the display order of the equipment setting
 */
public class EquipmentSettingOrderData {

    /** TAG */
    private static final String TAG = DebugLog.getLogTag(EquipmentSettingOrderData.class);
    /** Equipment ID */
    private Integer mEquipmentId;
    /** Region display sequence */
    private Integer mAreaOrder;
    /** User ID display sequence */
    private Integer mUserIdOrder;
    /** Stride display sequence */
    private Integer mStrideOrder;
    /** Stride Unit display sequence */
    private Integer mStrideUnit;
    /** Display Settings Display Order */
    private Integer mDisplaySettingOrder;
    /** Units Settings display order */
    private Integer mUnitSettingOrder;
    /** Body Temperature display sequence */
    private Integer mBodyTemperatureAlarmOrder;
    /** Sleep Alarm display order */
    private Integer mSleepAlarmOrder;
    /** Sleep Auto Light display order */
    private Integer mSleepAutoLightingOrder;
    /** Body Temperature Buzzer Display Order */
    private Integer mBodyTemperatureBuzzerOrder;
    /** Body Temperature Backlight display sequence */
    private Integer mBodyTemperatureBacklightOrder;
    /** Activity Meter Weight Reduction Target Display Order */
    private Integer mActivityMeterWeightReductionTargetOrder;
    /** Activity Meter Consumption Calorie Target Display Order */
    private Integer mActivityMeterConsumptionCalorieTargetOrder;
    /** Sleep Format Time display sequence */
    private Integer mSleepFormatTimeOrder;

    /**
     * Get the equipment ID.
     *
     * get the equipment ID
     *
     * @return               Equipment ID         : equipment ID
     */
    public Integer getEquipmentId() {
        // Every field is a boxed Integer that starts as null. Each getter returns null until its
        // setter has run, and unboxing that result into an int throws NullPointerException.
        DebugLog.v(TAG, "getEquipmentId() mEquipmentId:" + mEquipmentId);
        return mEquipmentId;
    }

    /**
     * Set the equipment ID.
     *
     * Method to set the equipment ID
     *
     * @param equipmentId    Equipment ID         : Equipment ID
     */
    public void setEquipmentId(Integer equipmentId) {
        // The value is logged before it is stored, so the log shows exactly what the caller
        // passed. String concatenation writes a null argument as the text "null".
        DebugLog.v(TAG, "setEquipmentId() equipmentId:" + equipmentId);
        mEquipmentId = equipmentId;
    }

    /**
     * Get the region display sequence.
     *
     * get the display order of the prefecture
     *
     * @return               Region display sequence : Region display sequence
     */
    public Integer getAreaOrder() {
        // The order is returned as stored. Nothing ties it to the other order fields, so two
        // settings can hold the same position.
        DebugLog.v(TAG, "getAreaOrder() mAreaOrder:" + mAreaOrder);
        return mAreaOrder;
    }

    /**
     * Set the region display sequence.
     *
     * Method to set the display order of the prefecture
     *
     * @param areaOrder      Region display sequence : Region display sequence
     */
    public void setAreaOrder(Integer areaOrder) {
        // Any Integer is accepted here, including null, zero and negative values, because no range
        // or uniqueness is enforced.
        DebugLog.v(TAG, "setAreaOrder() areaOrder:" + areaOrder);
        mAreaOrder = areaOrder;
    }

    /**
     * Get the user ID display sequence.
     *
     * Method to get the display order of user ID
     *
     * @return               User ID display sequence : user ID display sequence
     */
    public Integer getUserIdOrder() {
        DebugLog.v(TAG, "getUserIdOrder() mUserIdOrder:" + mUserIdOrder);
        return mUserIdOrder;
    }

    /**
     * Set the user ID display sequence.
     *
     * Method to set the display order of user ID
     *
     * @param userIdOrder    User ID display sequence : user ID display sequence
     */
    public void setUserIdOrder(Integer userIdOrder) {
        DebugLog.v(TAG, "setUserIdOrder() userIdOrder:" + userIdOrder);
        mUserIdOrder = userIdOrder;
    }

    /**
     * Get Stride display order.
     *
     * get display order of stride
     *
     * @return               Stride display sequence
     */
    public Integer getStrideOrder() {
        DebugLog.v(TAG, "getSrideOrder() mStrideOrder:" + mStrideOrder);
        return mStrideOrder;
    }

    /**
     * Set the stride display sequence.
     *
     * Method to set the display order of the stride
     *
     * @param strideOrder    Stride display sequence : stride display sequence
     */
    public void setStrideOrder(Integer strideOrder) {
        DebugLog.v(TAG, "setStrideOrder() strideOrder:" + strideOrder);
        mStrideOrder = strideOrder;
    }

    /**
     * Get the stride unit.
     *
     * Method to get the stride unit
     *
     * @return               Stride unit stride unit
     */
    public Integer getStrideUnit() {
        // This field sits among the display order fields but holds the stride unit value. It is
        // stored and returned as given, with no conversion.
        DebugLog.v(TAG, "getStrideUnit() mStrideUnit:" + mStrideUnit);
        return mStrideUnit;
    }

    /**
     * Set the stride unit.
     * Method to set the stride unit
     *
     * @param strideUnit     Stride Unit          : Stride Unit
     */
    public void setStrideUnit(Integer strideUnit) {
        DebugLog.v(TAG, "setStrideUnit() strideUnit:" + strideUnit);
        mStrideUnit = strideUnit;
    }

    /**
     * Get the display setting display order.
     *
     * Method to get the display order of the display settings
     *
     * @return               Display Settings Display Order : Display Settings Display Order
     */
    public Integer getDisplaySettingOrder() {
        // The display setting order is independent of the unit setting order, and each is set and
        // read on its own.
        DebugLog.v(TAG, "getDisplaySettingOrder() mDisplaySettingOrder:" + mDisplaySettingOrder);
        return mDisplaySettingOrder;
    }

    /**
     * Set the display setting display order.
     *
     * Method to set the display order of the display settings
     *
     * @param displaySettingOrder : Display Settings Display Order : Display Settings Display Order
     */
    public void setDisplaySettingOrder(Integer displaySettingOrder) {
        DebugLog.v(TAG, "setDisplaySettingOrder() displaySettingOrder:" + displaySettingOrder);
        mDisplaySettingOrder = displaySettingOrder;
    }

    /**
     * Get the unit setting display order.
     *
     * Method to get the display order of the unit configuration screen
     *
     * @return Unit setting display order mUnitSettingOrder
     */
    public Integer getUnitSettingOrder() {
        DebugLog.v(TAG, "getUnitSettingOrder() mUnitSettingOrder:" + mUnitSettingOrder);
        return mUnitSettingOrder;
    }

    /**
     * Set the unit setting display order.
     *
     * Method to set the display order of the unit configuration screen
     *
     * @param unitSettingOrder mUnitSettingOrder Unit setting display order
     */
    public void setUnitSettingOrder(Integer unitSettingOrder) {
        DebugLog.v(TAG, "setUnitSettingOrder() unitSettingOrder:" + unitSettingOrder);
        mUnitSettingOrder = unitSettingOrder;
    }

    /**
     * Set Body Temperature display order.
     *
     * Method to set the body temperature display order
     *
     * @param bodyTemperatureAlarmOrder mBodyTemperatureAlarmOrder Body Temperature display order
     */
    public void setBodyTemperatureAlarmOrder(Integer bodyTemperatureAlarmOrder) {
        // The log label here does not follow the method name, so search the log for
        // "BodyTemperatureOrder()" to find these writes.
        DebugLog.v(TAG, "BodyTemperatureOrder() :" + bodyTemperatureAlarmOrder);
        mBodyTemperatureAlarmOrder =  bodyTemperatureAlarmOrder;
    }

    /**
     * Get Body Temperature display order.
     *
     * Method to get the body temperature display order
     *
     * @return Body Temperature display sequence mBodyTemperatureAlarmOrder
     */
    public Integer getBodyTemperatureAlarmOrder() {
        DebugLog.v(TAG, "getBodyTemperatureAlarmOrder() " + mBodyTemperatureAlarmOrder);
        return mBodyTemperatureAlarmOrder;
    }

    /**
     * Get Sleep Alarm display order.
     *
     * Method to get the sleep alarm display order
     *
     * @return Sleep Alarm display order
     */
    public Integer getSleepAlarmOrder() {
        // From here on the accessors do not write to DebugLog. Reads and writes of the sleep,
        // buzzer, backlight, activity meter and sleep format time orders leave no verbose log
        // entry.
        return mSleepAlarmOrder;
    }

    /**
     * Set the sleep alarm display order.
     *
     * Method to set the display order of the sleep alarm
     *
     * @param sleepAlarmOrder Sleep Alarm display order
     */
    public void setSleepAlarmOrder(Integer sleepAlarmOrder) {
        // Passing null clears the order, and no default value is substituted.
        mSleepAlarmOrder = sleepAlarmOrder;
    }

    /**
     * Get Auto Lighting order display order for Sleep.
     *
     * Method to get the display order of Sleep Auto Lighting
     *
     * @return Sleep Auto Lighting Display Order
     */
    public Integer getSleepAutoLightingOrder() {
        return mSleepAutoLightingOrder;
    }

    /**
     * Set the auto light display order for sleep.
     *
     * Method to set the display order of sleep auto light
     *
     * @param sleepAutoLightingOrder Sleep Auto Light Display Order
     */
    public void setSleepAutoLightingOrder(Integer sleepAutoLightingOrder) {
        mSleepAutoLightingOrder = sleepAutoLightingOrder;
    }

    /**
     * Get the order in which Body Temperature Buzzer is displayed.
     *
     * Method to get the display order of Body Temperature Buzzer
     *
     * @return Body Temperature Buzzer display order
     */
    public Integer getBodyTemperatureBuzzerOrder() {
        return mBodyTemperatureBuzzerOrder;
    }

    /**
     * Set the order in which Body Temperature Buzzer is displayed.
     *
     * Method to set the display order of Body Temperature Buzzer
     *
     * @param bodyTemperatureBuzzerOrder Body Temperature Buzzer display order
     */
    public void setBodyTemperatureBuzzerOrder(Integer bodyTemperatureBuzzerOrder) {
        mBodyTemperatureBuzzerOrder = bodyTemperatureBuzzerOrder;
    }
    /**
     * Get the display order of the Activity Meter Weight Reduction Target.
     *
     * Method to get the display order of Activity Meter Weight Reduction Target
     *
     * @return Activity Meter Weight Reduction Target Display Order
     */
    public Integer getActivityMeterWeightReductionTargetOrder() {
        // This getter and its setter are not adjacent, because the backlight getter and setter sit
        // between them.
        return mActivityMeterWeightReductionTargetOrder;
    }

    /**
     * Get the display order of the body temperature backlight.
     *
     * Method to get Body Temperature Backlight display order
     *
     * @return Body Temperature Backlight display sequence
     */
    public Integer getBodyTemperatureBacklightOrder() {
        return mBodyTemperatureBacklightOrder;
    }

    /**
     * Set the display order of the body temperature backlight.
     *
     * Method to set Body Temperature Backlight display order
     *
     * @param bodyTemperatureBacklightOrder Body Temperature Backlight display sequence
     */
    public void setBodyTemperatureBacklightOrder(Integer bodyTemperatureBacklightOrder) {
        mBodyTemperatureBacklightOrder = bodyTemperatureBacklightOrder;
    }

    /**
     * Set the display order of the Activity Meter Weight Reduction Target.
     *
     * Method to set the display order of Activity Meter Weight Reduction Target
     *
     * @param activityMeterWeightReductionTargetOrder Activity Meter Weight Reduction Target Display Order
     */
    public void setActivityMeterWeightReductionTargetOrder(Integer activityMeterWeightReductionTargetOrder) {
        // The setter stores the value without a check, so null, zero or negative values are kept
        // unchanged.
        mActivityMeterWeightReductionTargetOrder = activityMeterWeightReductionTargetOrder;
    }

    /**
     * Get the display order of the Activity Meter Consumption Calorie Target.
     *
     * get display order of Activity Meter Consumption Calorie Target
     *
     * @return Activity Meter Consumption Calorie Target Display Order
     */
    public Integer getActivityMeterConsumptionCalorieTargetOrder() {
        return mActivityMeterConsumptionCalorieTargetOrder;
    }

    /**
     * Set the display order of the Activity Meter Consumption Calorie Target.
     *
     * Method to set the display order of Activity Meter Consumption Calorie Target
     *
     * @param activityMeterConsumptionCalorieTargetOrder Activity Meter Consumption Calorie Target Display Order
     */
    public void setActivityMeterConsumptionCalorieTargetOrder(Integer activityMeterConsumptionCalorieTargetOrder) {
        mActivityMeterConsumptionCalorieTargetOrder = activityMeterConsumptionCalorieTargetOrder;
    }

    /**
     * Get Sleep Format time display order.
     *
     * get display order for sleep format time
     *
     * @return Sleep Format time display sequence
     */
    public Integer getSleepFormatTimeOrder() {
        return mSleepFormatTimeOrder;
    }

    /**
     * Set the display order of the sleep format time.
     * <p>
     * Sleep Format time display sequence setting method
     *
     * @param sleepFormatTimeOrder Sleep format time display order.
     */
    public void setSleepFormatTimeOrder(Integer sleepFormatTimeOrder) {
        mSleepFormatTimeOrder = sleepFormatTimeOrder;
    }
}
