package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;

/**
 * Information about each indicator data.
 * <p>
 *   Response data by the connected device
 * <p>
 *   [Set] It is used as a container.
 *   Get the value of the correspondence from the Outside.
 *   [Get] Value of the corresponding value can be acquired from the Outside
 */
public class IndexInfoData {
    /** TAG */
    private static final String TAG = DebugLog.getLogTag(IndexInfoData.class);

    //----------------------------------
    // member valiable
    //----------------------------------
    /** Index ID */
    private Integer mIndexId;
    /** Panel Enabled */
    private Integer mPanelEnabled;

    /**
     * Get Index ID.
     * @return Index ID
     */
    public Integer getIndexId() {
        // Both fields are null until set, and setters overwrite without checks.
        DebugLog.v(TAG, "getIndexId() mIndexId:" + mIndexId);
        return mIndexId;
    }

    /**
     * Set Index ID.
     * @param indexId Index ID
     */
    public void setIndexId(Integer indexId) {
        DebugLog.v(TAG, "setIndexId() indexId:" + indexId);
        this.mIndexId = indexId;
    }

    /**
     * Get Panel Enabled.
     * @return Panel Enabled
     */
    public Integer getPanelEnabled() {
        // Panel Enabled is held as an Integer, not a boolean, and no allowed values are checked
        // here. What counts as enabled is decided by the callers.
        DebugLog.v(TAG, "getPanelEnabled() mPanelEnabled:" + mPanelEnabled);
        return mPanelEnabled;
    }

    /**
     * Set Panel Enabled.
     * @param panelEnabled Panel Enabled
     */
    public void setPanelEnabled(Integer panelEnabled) {
        DebugLog.v(TAG, "setPanelEnabled() panelEnabled:" + panelEnabled);
        this.mPanelEnabled = panelEnabled;
    }
}
