/*
 * Holds one row of display setting values for one equipment, keyed by an equipment id and a
 * setting id, as six nullable Integer fields with no logic beyond get and set. Every getter and
 * setter first passes its own name and the value to DebugLog.v under this class's tag, then reads
 * or writes its field. Calls need no particular order, and a field reads null until its setter has
 * run.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;

public class EquipmentDisplaySettingData {
    /**
     * Resolved once through DebugLog.getLogTag and shared by every accessor in this class, so all
     * of its log lines carry the same tag.
     */
    private static final String TAG = DebugLog.getLogTag(EquipmentDisplaySettingData.class);

//======================================================================================================================
// Private Field
//======================================================================================================================
    private Integer mEquipmentId;
    /**
     * This id and mEquipmentId together name the setting that the other four values describe;
     * EquipmentDisplaySettingLanguageData carries the same two ids.
     */
    private Integer mSettingId;
    /**
     * These flag-like values are Integer, not boolean, so callers compare numbers and must handle
     * null first, because unboxing a null Integer into an int throws NullPointerException.
     */
    private Integer mIsDisplay;
    private Integer mDisplayOrder;
    private Integer mIsEdit;
    private Integer mDefaultEdit;

//======================================================================================================================
// Getter & Setter
//======================================================================================================================
    public Integer getEquipmentId() {
        // The value is joined into the log text with string concatenation, so an unset field logs
        // as the text null and does not throw.
        DebugLog.v(TAG, "getEquipmentId() mEquipmentId:" + mEquipmentId);
        return mEquipmentId;
    }
    public void setEquipmentId(Integer equipmentId) {
        // Setters store whatever they are given, including null, with no range check, so the last
        // call wins.
        DebugLog.v(TAG, "setEquipmentId() equipmentId:" + equipmentId);
        mEquipmentId = equipmentId;
    }
    public Integer getSettingId() {
        DebugLog.v(TAG, "getSettingId() mSettingId:" + mSettingId);
        return mSettingId;
    }
    public void setSettingId(Integer settingId) {
        DebugLog.v(TAG, "setSettingId() settingId:" + settingId);
        mSettingId = settingId;
    }
    public Integer getIsDisplay() {
        DebugLog.v(TAG, "getIsDisplay() mIsDisplay:" + mIsDisplay);
        return mIsDisplay;
    }
    public void setIsDisplay(Integer isDisplay) {
        DebugLog.v(TAG, "setIsDisplay() isDisplay:" + isDisplay);
        mIsDisplay = isDisplay;
    }
    public Integer getDisplayOrder() {
        DebugLog.v(TAG, "getDisplayOrder() mDisplayOrder:" + mDisplayOrder);
        return mDisplayOrder;
    }
    public void setDisplayOrder(Integer displayOrder) {
        DebugLog.v(TAG, "setDisplayOrder() displayOrder:" + displayOrder);
        mDisplayOrder = displayOrder;
    }
    public Integer getIsEdit() {
        DebugLog.v(TAG, "getIsEdit() mIsEdit:" + mIsEdit);
        return mIsEdit;
    }
    public void setIsEdit(Integer isEdit) {
        DebugLog.v(TAG, "setIsEdit() isEdit:" + isEdit);
        mIsEdit = isEdit;
    }
    public Integer getDefaultEdit() {
        DebugLog.v(TAG, "getDefaultEdit() mDefaultEdit:" + mDefaultEdit);
        return mDefaultEdit;
    }
    public void setDefaultEdit(Integer defaultEdit) {
        DebugLog.v(TAG, "setDefaultEdit() defaultEdit:" + defaultEdit);
        mDefaultEdit = defaultEdit;
    }
}
