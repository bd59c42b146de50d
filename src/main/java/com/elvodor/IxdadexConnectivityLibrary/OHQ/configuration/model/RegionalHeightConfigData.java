/*
 * Holds one region's height-range settings: an area ID, minimum, maximum and default values as
 * strings, and an Integer unit code. Each accessor logs its name and value through DebugLog at
 * verbose level, then stores or returns the value unchanged. The three range values are never
 * parsed or compared here. Nothing in the class ensures that min does not exceed max or that the
 * default lies between them.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;

/**
 * Regional configuration data retained
 */
public class RegionalHeightConfigData {

    /**
     * Tag shared by every accessor's log call in this class.
     */
    private static final String TAG = DebugLog.getLogTag(RegionalHeightConfigData.class);

    /**
     * Area ID
     */
    private Integer mAreaId;


    /**
     * Kept as text, so callers must parse it before any numeric use; null until set.
     */
    private String mHeightRangeMin;

    private String mHeightRangeMax;

    /**
     * A single unit code for all three range strings; the class does no unit conversion.
     */
    private Integer mHeightRangeUnit;

    /**
     * Not checked against mHeightRangeMin or mHeightRangeMax, so an out-of-range default is stored
     * as given.
     */
    private String mHeightRangeDefault;


    public Integer getAreaId() {
        DebugLog.v(TAG, "getAreaId()" + " mAreaId:" + mAreaId);
        return mAreaId;
    }

    public void setAreaId(Integer areaId) {
        DebugLog.v(TAG, "setAreaId()" + " areaId:" + areaId);
        this.mAreaId = areaId;
    }

    public String getHeightRangeMin() {
        DebugLog.v(TAG, "getHeightRangeMin()" + " mHeightRangeMin:" + mHeightRangeMin);
        return mHeightRangeMin;
    }

    public void setHeightRangeMin(String heightRangeMin) {
        DebugLog.v(TAG, "setHeightRangeMin()" + " heightRangeMin:" + heightRangeMin);
        // Any string, including null or non-numeric text, is accepted and returned unchanged.
        this.mHeightRangeMin = heightRangeMin;
    }

    public String getHeightRangeMax() {
        DebugLog.v(TAG, "getHeightRangeMax()" + " mHeightRangeMax:" + mHeightRangeMax);
        return mHeightRangeMax;
    }

    public void setHeightRangeMax(String heightRangeMax) {
        DebugLog.v(TAG, "setHeightRangeMax()" + " heightRangeMax:" + heightRangeMax);
        this.mHeightRangeMax = heightRangeMax;
    }

    public Integer getHeightRangeUnit() {
        DebugLog.v(TAG, "getHeightRangeUnit()" + " mHeightRangeUnit:" + mHeightRangeUnit);
        return mHeightRangeUnit;
    }

    public void setHeightRangeUnit(Integer heightRangeUnit) {
        DebugLog.v(TAG, "setHeightRangeUnit()" + " heightRangeUnit:" + heightRangeUnit);
        // Changing the unit leaves the min, max and default strings as they were; they are not
        // rescaled.
        this.mHeightRangeUnit = heightRangeUnit;
    }

    public String getHeightRangeDefault() {
        DebugLog.v(TAG, "getHeightRangeDefault()" + " mHeightRangeDefault:" + mHeightRangeDefault);
        return mHeightRangeDefault;
    }

    public void setHeightRangeDefault(String heightRangeDefault) {
        DebugLog.v(TAG, "setHeightRangeDefault()" + " heightRangeDefault:" + heightRangeDefault);
        this.mHeightRangeDefault = heightRangeDefault;
    }
}
