package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;

/**
 * Information about each indicator language.
 * <p>
 *   Response data by the connected device
 * <p>
 *   [Set] It is used as a container.
 *   Get the value of the correspondence from the Outside.
 *   [Get] Value of the corresponding value can be acquired from the Outside
 */
public class IndexLanguageData {
    /** TAG */
    private static final String TAG = DebugLog.getLogTag(IndexLanguageData.class);

    //----------------------------------
    // member valiable
    //----------------------------------
    /** Language ID */
    private String mLanguageId;
    /** Index ID */
    private Integer mIndexId;
    /** Index name */
    private String mIndexName;

    /**
     * Get Language ID.
     * @return Language ID
     */
    public String getLanguageId() {
        // The language ID is a String kept exactly as given, with no normalising or validation, so
        // an empty string or null is stored like any other value.
        DebugLog.v(TAG, "getLanguageId() mLanguageId:" + mLanguageId);
        return mLanguageId;
    }

    /**
     * Set Language ID.
     * @param languageId Language ID
     */
    public void setLanguageId(String languageId) {
        DebugLog.v(TAG, "setLanguageId() languageId:" + languageId);
        this.mLanguageId = languageId;
    }

    /**
     * Get Index ID.
     * @return Index ID
     */
    public Integer getIndexId() {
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
     * Get Index name.
     * @return Index name
     */
    public String getIndexName() {
        // Nothing enforces one name per language and index ID pair. Duplicates are left to the
        // code holding the list.
        DebugLog.v(TAG, "getIndexName() mIndexName:" + mIndexName);
        return mIndexName;
    }

    /**
     * Set Index name.
     * @param indexName Index name
     */
    public void setIndexName(String indexName) {
        DebugLog.v(TAG, "setIndexName() indexName:" + indexName);
        this.mIndexName = indexName;
    }
}
