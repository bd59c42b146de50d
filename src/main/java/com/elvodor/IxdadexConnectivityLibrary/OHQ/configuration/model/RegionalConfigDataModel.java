/*
 * Bundles one region's configuration: a single RegionalConfigData plus lists of language, height,
 * weight, stride, incoming-notification and incoming-notification-language entries, all supplied
 * at construction. The constructor keeps the caller's object and list references without copying
 * them, and each getter hands back those same references. A change made to a list through either
 * side therefore shows up in the model. There are no setters, so which objects the model points to
 * is fixed after construction, though the list contents can still change. Any argument may be null
 * and is then returned as null.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;

import java.util.ArrayList;

/**
 *
 * regional configuration table data retained
 */

public class RegionalConfigDataModel extends BaseDataModel {

    /**
     * Shared by the constructor and the logging getters, so their lines appear under one tag.
     */
    private static final String TAG = DebugLog.getLogTag(RegionalConfigDataModel.class);

    /**
     * Regional configuration set
     */
    private RegionalConfigData  mRegionalConfigData;

    /**
     * Regional language data
     */
    private ArrayList<RegionalLanguageData> mRegionalLanguageDataList;

    /**
     *
     * Regional height config data
     */
    private ArrayList<RegionalHeightConfigData> mRegionalHeightConfigDataList;

    /**
     *
     * Regional weight config data
     */
    private ArrayList<RegionalWeightConfigData> mRegionalWeightConfigDataList;

    /**
     *
     * Regional stride config data
     */
    private ArrayList<RegionalStrideConfigData> mRegionalStrideConfigDataList;

    /**
     *
     * Regional incomingnotify config data
     */
    private ArrayList<RegionalIncomingNotifyConfigData> mRegionalIncomingNotifyConfigDataList;

    /**
     *
     * Regional incomingnotify language data
     */
    private ArrayList<RegionalIncomingNotifyLanguageData> mRegionalIncomingNotifyLanguageDataList;

    /**
     * Constructor
     */
    public RegionalConfigDataModel(RegionalConfigData regionalConfigData,
                                   ArrayList<RegionalLanguageData> languageList,
                                   ArrayList<RegionalHeightConfigData> regionalHeightConfigDataList,
                                   ArrayList<RegionalWeightConfigData> regionalWeightConfigDataList,
                                   ArrayList<RegionalStrideConfigData> regionalStrideConfigDataList,
                                   ArrayList<RegionalIncomingNotifyConfigData> regionalIncomingNotifyConfigDataList,
                                   ArrayList<RegionalIncomingNotifyLanguageData> regionalIncomingNotifyLanguageDataList) {

        DebugLog.v(TAG, "RegionalConfigDataModel()" + " start");

        // There are no null or emptiness checks here: each argument is kept exactly as passed,
        // including null or an empty list.
        mRegionalConfigData = regionalConfigData;
        mRegionalLanguageDataList = languageList;
        mRegionalHeightConfigDataList = regionalHeightConfigDataList;
        mRegionalWeightConfigDataList = regionalWeightConfigDataList;
        mRegionalStrideConfigDataList = regionalStrideConfigDataList;
        mRegionalIncomingNotifyConfigDataList = regionalIncomingNotifyConfigDataList;
        mRegionalIncomingNotifyLanguageDataList = regionalIncomingNotifyLanguageDataList;


        DebugLog.v(TAG, "RegionalConfigDataModel()" + " end");
    }

    public RegionalConfigData getRegionalConfigData() {

        // Concatenation uses toString. RegionalConfigData declares none, so the log shows only its
        // class name and identity hash, not its field values.
        DebugLog.v(TAG, "getRegionalConfigData()" + " mRegionalConfigData:" + mRegionalConfigData);

        return this.mRegionalConfigData;
    }

    public ArrayList<RegionalLanguageData> getRegionalLanguageDataList() {

        // Concatenation calls ArrayList.toString, which renders every element, so this log line
        // grows with the length of the list.
        DebugLog.v(TAG, "getRegionalLanguageDataList()" + " mRegionalLanguageDataList:" + mRegionalLanguageDataList);

        return this.mRegionalLanguageDataList;
    }

    public ArrayList<RegionalHeightConfigData> getRegionalHeightConfigDataList() {

        DebugLog.v(TAG, "getRegionalHeightConfigDataList()" + " mRegionalHeightConfigDataList:" + mRegionalHeightConfigDataList);

        // Returns the constructor's list itself; adding or removing entries through it changes
        // what every later caller of this getter sees.
        return this.mRegionalHeightConfigDataList;
    }

    public ArrayList<RegionalWeightConfigData> getRegionalWeightConfigDataList() {

        DebugLog.v(TAG, "getRegionalWeightConfigDataList()" + " mRegionalWeightConfigDataList:" + mRegionalWeightConfigDataList);

        return this.mRegionalWeightConfigDataList;
    }

    public ArrayList<RegionalStrideConfigData> getRegionalStrideConfigDataList() {

        DebugLog.v(TAG, "getRegionalStrideConfigDataList()" + " mRegionalStrideConfigDataList:" + mRegionalStrideConfigDataList);

        return this.mRegionalStrideConfigDataList;
    }

    public ArrayList<RegionalIncomingNotifyConfigData> getRegionalIncomingNotifyConfigDataList() {

        // Unlike the getters above, this one and the next return without logging.
        return this.mRegionalIncomingNotifyConfigDataList;
    }

    public ArrayList<RegionalIncomingNotifyLanguageData> getRegionalIncomingNotifyLanguageDataList() {

        // Returns the same list passed to the constructor, so mutating it alters the model's
        // contents.
        return this.mRegionalIncomingNotifyLanguageDataList;
    }
}
