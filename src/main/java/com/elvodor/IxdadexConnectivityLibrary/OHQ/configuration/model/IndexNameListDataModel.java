package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;

import java.util.ArrayList;

/**
 * Index Name List Data Model
 * <p>
 *   Model class for Index Name List Data Settings.
 */
public class IndexNameListDataModel extends BaseDataModel {
    /** TAG */
    private static final String TAG = DebugLog.getLogTag(IndexNameListDataModel.class);

    //----------------------------------
    // member valiable
    //----------------------------------
    /** Information about each indicator data list */
    private ArrayList<IndexInfoData> mIndexInfoDataList;
    /** Information about each indicator language list */
    private ArrayList<IndexLanguageData> mIndexLanguageDataList;

    /**
     * About each indicator data.
     * @return About each indicator data.
     */
    public ArrayList<IndexInfoData> getIndexInfoDataList() {
        // Returns the same list object the constructor received, not a copy, so changes made
        // through it show in this model. It returns null if null was passed. Logging the list
        // calls toString on every element, so the message grows with the list.
        DebugLog.v(TAG, "getIndexInfoDataList() mIndexInfoDataList:" + mIndexInfoDataList);
        return mIndexInfoDataList;
    }

    /**
     * About each indicator language
     * @return About each indicator language
     */
    public ArrayList<IndexLanguageData> getIndexLanguageDataList() {
        DebugLog.v(TAG, "getIndexLanguageDataList() mIndexLanguageDataList:" + mIndexLanguageDataList);
        return mIndexLanguageDataList;
    }

    /**
     * Constructor
     *
     * @param indexInfoDataList about each indicator data
     * @param indexLanguageDataList About each indicator language
     */
    public IndexNameListDataModel(
            ArrayList<IndexInfoData> indexInfoDataList,
            ArrayList<IndexLanguageData> indexLanguageDataList
            ) {
        DebugLog.v(TAG, "IndexNameListDataModel() start");
        // The two lists are stored independently, with no check that their sizes or index IDs
        // match. There are no setters, so these references are assigned only here.
        mIndexInfoDataList = indexInfoDataList;
        mIndexLanguageDataList = indexLanguageDataList;
        DebugLog.v(TAG, "IndexNameListDataModel() end");
    }
}
