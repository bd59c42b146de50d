package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;

/**
 * Class to manage unit language information.
 *
 * class that manages unit language information
 */
public class EquipmentUnitSettingLanguageData {

    /** TAG */
    private static final String TAG = DebugLog.getLogTag(EquipmentUnitSettingLanguageData.class);
    /** Equipment ID */
    private Integer mEquipmentId;
    /** Unit ID */
    private Integer mSettingId;
    /** language code */
    private String mLanguageCode;
    /** Unit text */
    private String mDisplaySettingName;

    /**
     * Get Equipment ID.
     * <p>
     * Get equipment ID
     *
     * @return Equipment ID
     */
    public Integer getEquipmentId() {
        // All fields start as null and are returned as stored.
        DebugLog.v(TAG, "getEquipmentId() mEquipmentId:" + mEquipmentId);
        return mEquipmentId;
    }

    /**
     * Set the EQUIPMENT ID.
     *
     * Method to set the equipment ID
     *
     * @param equipmentId Equipment ID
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
     * @return Unit ID
     */
    public Integer getSettingId() {
        DebugLog.v(TAG, "getSettingId() mSettingId:" + mSettingId);
        return mSettingId;
    }

    /**
     * Set the unit ID.
     *
     * Method to set unit ID
     *
     * @param settingId Unit ID
     */
    public void setSettingId(Integer settingId) {
        // The setting ID is documented as the unit ID, like the setting ID of
        // EquipmentUnitSettingData.
        DebugLog.v(TAG, "setSettingId() settingId:" + settingId);
        mSettingId = settingId;
    }

    /**
     * Get language code.
     *
     * language code acquisition method
     *
     * @return Language code
     */
    public String getLanguageCode() {
        DebugLog.v(TAG, "getLanguageCode() mLanguageCode:" + mLanguageCode);
        return mLanguageCode;
    }

    /**
     * Set the language code.
     *
     * language code setting method
     *
     * @param languageCode Language code
     */
    public void setLanguageCode(String languageCode) {
        // The language code is stored as given, with no format check or case normalization, so
        // codes that differ only in case stay distinct.
        DebugLog.v(TAG, "setLanguageCode() languageCode:" + languageCode);
        mLanguageCode = languageCode;
    }

    /**
     * Get unit text.
     *
     * Method to get unit text
     *
     * @return Unit text
     */
    public String getDisplaySettingName() {
        // The unit text is null until setDisplaySettingName runs. It is logged in full on every
        // get and on every set.
        DebugLog.v(TAG, "getDisplaySettingName() mDisplaySettingName:" + mDisplaySettingName);
        return mDisplaySettingName;
    }

    /**
     * Set the unit text.
     * <p>
     * Unit text setting method
     *
     * @param displaySettingName Unit text
     */
    public void setDisplaySettingName(String displaySettingName) {
        DebugLog.v(TAG, "setDisplaySettingName() displaySettingName:" + displaySettingName);
        mDisplaySettingName = displaySettingName;
    }
}
