/*
 * Wraps a list of UnitInfoData entries as a BaseDataModel subclass. The constructor stores the
 * list reference unchanged and getUnitInfoDataList returns that same list, so a null passed in
 * comes back as null and edits made through either reference are shared.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;

import java.util.ArrayList;

public class UnitNameListDataModel extends BaseDataModel {
    private static final String TAG = DebugLog.getLogTag(UnitNameListDataModel.class);

    private ArrayList<UnitInfoData> mUnitInfoDataList;

    public UnitNameListDataModel(ArrayList<UnitInfoData> mUnitInfoDataList) {
        DebugLog.v(TAG, "UnitNameListDataModel() start");
        this.mUnitInfoDataList = mUnitInfoDataList;
        DebugLog.v(TAG, "UnitNameListDataModel() end");
    }

    public ArrayList<UnitInfoData> getUnitInfoDataList() {
        DebugLog.v(TAG, "getUnitInfoDataList() mUnitInfoDataList:" + mUnitInfoDataList);
        return mUnitInfoDataList;
    }
}
