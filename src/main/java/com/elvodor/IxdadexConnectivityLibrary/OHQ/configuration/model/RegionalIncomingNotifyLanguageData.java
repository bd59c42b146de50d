package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;

/**
 * One row of the incoming-notify language master. It pairs an equipment code, a notification
 * number and a language code with a display name. Every field is null until its setter runs.
 */
public class RegionalIncomingNotifyLanguageData {
    // #### Regional Definition ####
    // Incoming Notify language master

    private static final String TAG = DebugLog.getLogTag(RegionalIncomingNotifyLanguageData.class);
    private String mEquipmentId;    // String  //    : Equipment Code
    /**
     * This is a boxed Integer and stays null until set. Unboxing it into an int then throws
     * NullPointerException.
     */
    private Integer mNotificationId;  //  Integer //    : Incoming Notify No
    private String mLanguageCode; //    String  //    : Language Code
    private String mDisplayName;  //  String  //    : Presentation Name

    /**
     * Gets equipment id.
     *
     * @return the equipment id
     */
    public String getEquipmentId() {
        return mEquipmentId;
    }

    /**
     * Sets equipment id
     *
     * @param equipmentId : equipment id
     */
    public void setEquipmentId(String equipmentId) {
        this.mEquipmentId = equipmentId;
    }

    /**
     * Gets notification id.
     *
     * @return the notification id
     */
    public Integer getNotificationId() {
        return mNotificationId;
    }

    /**
     * Sets notification id
     *
     * @param notificationId : notification id
     */
    public void setNotificationId(Integer notificationId) {
        this.mNotificationId = notificationId;
    }

    /**
     * Gets language code
     *
     * @return the String
     */
    public String getLanguageCode() {
        // Every read and write of the language code goes to the verbose log, so repeated lookups
        // add log lines.
        DebugLog.v(TAG, "getLanguageCode() mLanguageCode:" + this.mLanguageCode);
        return mLanguageCode;
    }

    /**
     * Sets language code
     *
     * @param languageCode : languageCode
     */
    public void setLanguageCode(String languageCode) {
        DebugLog.v(TAG, "setLanguageCode() languageCode:" + languageCode);
        this.mLanguageCode = languageCode;
    }

    /**
     * Gets display name
     *
     * @return the String
     */
    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * Sets display name
     *
     * @param displayName : displayname
     */
    public void setDisplayName(String displayName) {
        this.mDisplayName = displayName;
    }
}
