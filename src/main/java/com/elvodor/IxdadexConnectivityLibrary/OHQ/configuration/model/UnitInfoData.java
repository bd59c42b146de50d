/*
 * Holds one unit entry as an Integer id and a String name, each with a logged setter and a getter
 * that returns the stored value, which is null while its setter has not run.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;

public class UnitInfoData {
    private static final String TAG = DebugLog.getLogTag(UnitInfoData.class);

    /**
     * Boxed Integer, so an entry whose id was never set reads back as null rather than zero.
     */
    private Integer mUnitId;
    private String mUnitName;

    public Integer getUnitId() {
        DebugLog.v(TAG, "getUnitId() mUnitId:" + mUnitId);
        return mUnitId;
    }

    public void setUnitId(Integer unitId) {
        DebugLog.v(TAG, "setUnitId() unitId:" + unitId);
        this.mUnitId = unitId;
    }

    public String getUnitName() {
        DebugLog.v(TAG, "getUnitName() mUnitName:" + mUnitName);
        return mUnitName;
    }

    public void setUnitName(String unitName) {
        DebugLog.v(TAG, "setUnitName() unitName:" + unitName);
        this.mUnitName = unitName;
    }
}
