/*
 * Links an equipment id and a language code to a guidance file URL, held as three plain nullable
 * fields. Each getter and setter passes its name and value to DebugLog.v under this class's tag,
 * then reads or writes the field. Nothing is validated or derived.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;

public class EquipmentLanguageData {
    private static final String TAG = DebugLog.getLogTag(EquipmentLanguageData.class);

//======================================================================================================================
// Private Field
//======================================================================================================================
    private String mLanguageCode;
    private Integer mEquipmentId;
    /**
     * Held as a String and never parsed as a URL, so malformed or relative values are stored and
     * returned unchanged.
     */
    private String mGuidanceFileUrl;

//======================================================================================================================
// Getter & Setter
//======================================================================================================================
    public String getLanguageCode() {
        DebugLog.v(TAG, "getLanguageCode() mLanguageCode:" + mLanguageCode);
        return mLanguageCode;
    }
    public void setLanguageCode(String languageCode) {
        // The code is kept as passed, with no case or format change.
        DebugLog.v(TAG, "setLanguageCode() languageCode:" + languageCode);
        mLanguageCode = languageCode;
    }
    public Integer getEquipmentId() {
        DebugLog.v(TAG, "getEquipmentId() mEquipmentId:" + mEquipmentId);
        return mEquipmentId;
    }
    public void setEquipmentId(Integer equipmentId) {
        DebugLog.v(TAG, "setEquipmentId() equipmentId:" + equipmentId);
        mEquipmentId = equipmentId;
    }
    public String getGuidanceFileUrl() {
        DebugLog.v(TAG, "getGuidanceFileUrl() mGuidanceFileUrl:" + mGuidanceFileUrl);
        return mGuidanceFileUrl;
    }
    public void setGuidanceFileUrl(String guidanceFileUrl) {
        // The last value set wins; passing null clears the field, and the log line then shows the
        // text null.
        DebugLog.v(TAG, "setGuidanceFileUrl() guidanceFileUrl:" + guidanceFileUrl);
        mGuidanceFileUrl = guidanceFileUrl;
    }
}
