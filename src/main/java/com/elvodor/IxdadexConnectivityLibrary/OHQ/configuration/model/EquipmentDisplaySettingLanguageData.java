/*
 * Holds the display name of one setting of one equipment in one language, keyed by equipment id,
 * setting id and language code, as four plain nullable fields. Each accessor passes its name and
 * value to DebugLog.v under this class's tag before it returns or assigns. Nothing is validated,
 * so any mix of values, nulls included, is accepted as given.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;

public class EquipmentDisplaySettingLanguageData {
    private static final String TAG = DebugLog.getLogTag(EquipmentDisplaySettingLanguageData.class);

//======================================================================================================================
// Private Field
//======================================================================================================================
    private Integer mEquipmentId;
    /**
     * The language code adds a third key part to the equipment and setting id pair also used by
     * EquipmentDisplaySettingData.
     */
    private Integer mSettingId;
    private String mLanguageCode;
    private String mDisplaySettingName;

//======================================================================================================================
// Getter & Setter
//======================================================================================================================
    public Integer getEquipmentId() {
        DebugLog.v(TAG, "getEquipmentId() mEquipmentId:" + mEquipmentId);
        return mEquipmentId;
    }
    public void setEquipmentId(Integer equipmentId) {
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
    public String getLanguageCode() {
        DebugLog.v(TAG, "getLanguageCode() mLanguageCode:" + mLanguageCode);
        return mLanguageCode;
    }
    public void setLanguageCode(String languageCode) {
        // The code is stored exactly as passed, with no case or format change, so any comparison
        // against it must use the same spelling.
        DebugLog.v(TAG, "setLanguageCode() languageCode:" + languageCode);
        mLanguageCode = languageCode;
    }
    public String getDisplaySettingName() {
        DebugLog.v(TAG, "getDisplaySettingName() mDisplaySettingName:" + mDisplaySettingName);
        return mDisplaySettingName;
    }
    public void setDisplaySettingName(String displaySettingName) {
        // Null and empty names are both accepted, and a null name logs as the text null.
        DebugLog.v(TAG, "setDisplaySettingName() displaySettingName:" + displaySettingName);
        mDisplaySettingName = displaySettingName;
    }
}
