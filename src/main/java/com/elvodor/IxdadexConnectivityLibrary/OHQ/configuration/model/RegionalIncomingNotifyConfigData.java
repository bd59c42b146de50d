/*
 * Describes one incoming-notification entry. It holds an equipment ID, identifiers for the
 * notification, its app and its category, a package name, priority text, an enable flag, a default
 * language and a display order. Setters store their arguments unchanged and getters return them,
 * with no checks. Only the default-language accessors write verbose log lines; all the others are
 * silent.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;

/**
 * Regional configuration data incomingNotifyConfig retained
 */
public class RegionalIncomingNotifyConfigData {

    /**
     * Used only by getDefaultLang and setDefaultLang, the only logging accessors here.
     */
    private static final String TAG = DebugLog.getLogTag(RegionalIncomingNotifyConfigData.class);

    private String mEquipmentId;

    private Integer mNotificationId;


    private String mNotificationAppId;

    private String mPackageName;

    private Integer mNotificationCategoryId;

    /**
     * Priority is held as free text, not a number, and is never parsed in this class.
     */
    private String mPriorityText;

    /**
     * Primitive int, so it reads 0 until set and can never be null, unlike the Integer fields
     * beside it.
     */
    private int mNotifyEnable;

    private String mDefaultLang;

    /**
     * Stored as given; this class does no sorting, and null or duplicate orders across entries are
     * accepted.
     */
    private Integer mDisplayOrder;

    public String getEquipmentId() {
        return mEquipmentId;
    }

    public void setEquipmentId(String equipmentId) {
        this.mEquipmentId = equipmentId;
    }

    public Integer getNotificationId() {
        return mNotificationId;
    }

    public void setNotificationId(Integer notificationId) {
        this.mNotificationId = notificationId;
    }

    public String getNotificationAppId() {
        return mNotificationAppId;
    }

    public void setNotificationAppId(String notificationAppId) {
        this.mNotificationAppId = notificationAppId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public Integer getNotificationCategoryId() {
        return mNotificationCategoryId;
    }

    public void setNotificationCategoryId(Integer cateId) {
        // The category ID is stored as passed, including null; no lookup against known categories
        // happens here.
        this.mNotificationCategoryId = cateId;
    }

    public String getPriorityText() {
        return mPriorityText;
    }

    public void setPriorityText(String priorityText) {
        this.mPriorityText = priorityText;
    }

    public  int getNotifyEnable() {
        return mNotifyEnable;
    }

    /**
     * Any int is accepted; the class does not restrict the value to 0 or 1.
     */
    public void setNotifyEnable(int notifyEnable) {
        this.mNotifyEnable = notifyEnable;
    }

    public String getDefaultLang() {
        DebugLog.v(TAG, "getDefaultLang()" + " mDefaultLang:" + mDefaultLang);
        return mDefaultLang;
    }

    public void setDefaultLang(String defaultLang) {
        DebugLog.v(TAG, "setDefaultLang()" + " defaultLang:" + defaultLang);
        // Logs before storing, so even a null language leaves a trace in the verbose log.
        this.mDefaultLang = defaultLang;
    }

    public Integer getDisplayOrder() {
        return mDisplayOrder;
    }

    public void setDisplayOrder(Integer displayOrder) {
        // Overwrites any earlier order; callers that sort entries must handle a null value
        // themselves.
        this.mDisplayOrder = displayOrder;
    }
}
