package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;

import java.util.ArrayList;

/**
 * Holds a region's incoming-notify config list and language list side by side. Nothing here ties
 * the two lists together by entry or by size.
 */
public class RegionalIncomingNotifyDataModel extends BaseDataModel {

    private static final String TAG = DebugLog.getLogTag(RegionalIncomingNotifyDataModel.class);

    private ArrayList<RegionalIncomingNotifyConfigData> mRegionalIncomingNotifyConfigDataList;
    private ArrayList<RegionalIncomingNotifyLanguageData> mRegionalIncomingNotifyLanguageDataList;


    /**
     * RegionalIncomingNotifyDataModel constructor
     * @param regionalIncomingNotifyConfigDataList : regionalIncomingNotifyConfigDataList
     * @param regionalIncomingNotifyLanguageDataList : regionalIncomingNotifyLanguageDataList
     */
    public RegionalIncomingNotifyDataModel(ArrayList<RegionalIncomingNotifyConfigData> regionalIncomingNotifyConfigDataList, ArrayList<RegionalIncomingNotifyLanguageData> regionalIncomingNotifyLanguageDataList){
        // Both lists are kept by reference, not copied, so the caller's later changes show through
        // the getters. Null is accepted for either list and handed back unchanged.
        DebugLog.v(TAG, "RegionalIncomingNotifyDataModel() start");
        this.mRegionalIncomingNotifyConfigDataList=regionalIncomingNotifyConfigDataList;
        this.mRegionalIncomingNotifyLanguageDataList=regionalIncomingNotifyLanguageDataList;
        DebugLog.v(TAG, "RegionalIncomingNotifyDataModel() end");
    }

    /**
     * Gets incoming notify language data list (despite the method name)
     * @return incoming notify language data list
     */
    public ArrayList<RegionalIncomingNotifyLanguageData> getRegionalIncomingNotifyConfigDataList(){
        return mRegionalIncomingNotifyLanguageDataList;
    }


    /**
     * Gets incoming notify configuration data list (despite the method name)
     * @return incoming notify configuration data list
     */
    public ArrayList<RegionalIncomingNotifyConfigData> getRegionalIncomingNotifyLanguageDataList(){
        return mRegionalIncomingNotifyConfigDataList;

    }


}
