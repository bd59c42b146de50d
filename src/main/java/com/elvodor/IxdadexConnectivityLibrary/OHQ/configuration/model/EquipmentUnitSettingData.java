package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;

/**
 * Class to manage the unit configuration screen from equipment configuration information.
 *
 * class that manages the unit configuration screen from equipment configuration information
 */
public class EquipmentUnitSettingData {

    /** TAG */
    private static final String TAG = DebugLog.getLogTag(EquipmentUnitSettingData.class);
    /** Equipment ID */
    private Integer mEquipmentId;
    /** Unit ID */
    private Integer mSettingId;
    /** Measured unit */
    private Integer mInputUnit;
    /** Whether to display */
    private Integer mIsDisplay;
    /** Display order */
    private Integer mDisplayOrder;
    /** Can you switch units? */
    private Integer mIsEdit;
    /** Default unit */
    private Integer mDefaultEdit;

    /**
     * Get the equipment ID.
     *
     * Get equipment ID
     *
     * @return               Equipment ID         : equipment ID
     */
    public Integer getEquipmentId() {
        // Every field is a boxed Integer that stays null until its setter runs, so callers must
        // handle null before unboxing.
        DebugLog.v(TAG, "getEquipmentId() mEquipmentId:" + mEquipmentId);
        return mEquipmentId;
    }

    /**
     * Set the equipment ID.
     *
     * Method to set the equipment ID
     *
     * @param equipmentId    Equipment ID         : equipment ID
     */
    public void setEquipmentId(Integer equipmentId) {
        DebugLog.v(TAG, "setEquipmentId() equipmentId:" + equipmentId);
        mEquipmentId = equipmentId;
    }

    /**
     * Get unit ID.
     *
     * Method to get unit ID
     *
     * @return               unit ID          : unit ID
     */
    public Integer getSettingId() {
        // The setting ID is documented as the unit ID. EquipmentUnitSettingLanguageData carries
        // the same equipment ID and setting ID fields for the unit text.
        DebugLog.v(TAG, "getSettingId() getSettingId:" + mSettingId);
        return mSettingId;
    }

    /**
     * Set the unit ID.
     *
     * Method to set unit ID
     *
     * @param settingId      unit ID          : unit ID
     */
    public void setSettingId(Integer settingId) {
        DebugLog.v(TAG, "setSettingId() settingId:" + settingId);
        mSettingId = settingId;
    }

    /**
     * Get measurement unit.
     *
     * Method to get measurement unit
     *
     * @return               Measured unit        : Measured unit
     */
    public Integer getInputUnit() {
        DebugLog.v(TAG, "getInputUnit() mInputUnit:" + mInputUnit);
        return mInputUnit;
    }

    /**
     * Set the measurement unit.
     *
     * Measurement unit setting method
     *
     * @param inputUnit      Measured unit        : Measured unit
     */
    public void setInputUnit(Integer inputUnit) {
        DebugLog.v(TAG, "setInputUnit() inputUnit:" + inputUnit);
        mInputUnit = inputUnit;
    }

    /**
     * Get whether to display.
     *
     * Method for getting display or not
     *
     * @return               Is it displayed?     : Is it displayed?
     */
    public Integer getIsDisplay() {
        // The display flag is an Integer, not a boolean. Its value is not checked here, so any
        // number, or null, can be stored.
        DebugLog.v(TAG, "getIsDisplay() mIsDisplay:" + mIsDisplay);
        return mIsDisplay;
    }

    /**
     * Set whether to display.
     *
     * Method to set display or not
     *
     * @param isDisplay      Is it displayed?     : Is it displayed?
     */
    public void setIsDisplay(Integer isDisplay) {
        DebugLog.v(TAG, "setIsDisplay() isDisplay:" + isDisplay);
        mIsDisplay = isDisplay;
    }

    /**
     * Get the display order.
     *
     * display order acquisition method
     *
     * @return               display sequence     : display order
     */
    public Integer getDisplayOrder() {
        // The display order is stored without any uniqueness or range checks.
        DebugLog.v(TAG, "getDisplayOrder() mDisplayOrder:" + mDisplayOrder);
        return mDisplayOrder;
    }

    /**
     * Set the display order.
     *
     * Method to set the display order
     *
     * @param displayOrder   display sequence     : display order
     */
    public void setDisplayOrder(Integer displayOrder) {
        DebugLog.v(TAG, "setDisplayOrder() displayOrder:" + displayOrder);
        mDisplayOrder = displayOrder;
    }

    /**
     * Get whether you can switch units.
     *
     * Unit switching availability acquisition method
     *
     * @return               Can you switch units?: Can you switch units?
     */
    public Integer getIsEdit() {
        // The flag for switching units is also an Integer with no allowed values enforced here.
        DebugLog.v(TAG, "getIsEdit() mIsEdit:" + mIsEdit);
        return mIsEdit;
    }

    /**
     * Set whether you can switch units.
     *
     * Set unit replaceable method
     *
     * @param isEdit         Can you switch units?: Can you switch units?
     */
    public void setIsEdit(Integer isEdit) {
        DebugLog.v(TAG, "setIsEdit() isEdit:" + isEdit);
        mIsEdit = isEdit;
    }

    /**
     * ACquire default unit.
     *
     * default unit acquisition method
     *
     * @return               default unit         : default unit
     */
    public Integer getDefaultEdit() {
        // The default unit is held in the field named mDefaultEdit and is returned exactly as it
        // was set.
        DebugLog.v(TAG, "getDefaultEdit() mDefaultEdit:" + mDefaultEdit);
        return mDefaultEdit;
    }

    /**
     * Set the default unit.
     *
     * Default unit setting method
     *
     * @param defaultEdit    default unit         : default unit
     */
    public void setDefaultEdit(Integer defaultEdit) {
        DebugLog.v(TAG, "setDefaultEdit() defaultEdit:" + defaultEdit);
        mDefaultEdit = defaultEdit;
    }
}
