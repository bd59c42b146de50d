package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;

/**
 * Stride input limits for one area: a minimum and a maximum held as strings, plus an integer unit.
 */
public class RegionalStrideConfigData {

    private static final String TAG = DebugLog.getLogTag(RegionalStrideConfigData.class);
    private Integer mAreaId;  //    Integer //    : Area ID
    /**
     * The minimum and maximum are kept as text. Nothing here parses them or checks that the
     * minimum is not above the maximum. Callers must convert both and handle a null or non-numeric
     * value.
     */
    private String mStrideRangeMin; //    String  //    : Input field Standard Value(Minimum Value) [Step Length]
    private String mStrideRangeMax; //    String  //    : Input field Standard Value(Maximum Value) [Step Length]
    /**
     * This is a boxed Integer and stays null until set. Unboxing it into an int then throws
     * NullPointerException. The range values are read in this unit.
     */
    private Integer mStrideRangeUnit; //   Integer //    : Unit of the stride range

    /**
     * Gets area id.
     *
     * @return the area id
     */
    public Integer getAreaId() {
        DebugLog.v(TAG, "getAreaId() mAreaId:" + this.mAreaId);
        return mAreaId;
    }

    /**
     * Sets area id.
     *
     * @param areaId the area id
     */
    public void setAreaId(Integer areaId) {
        DebugLog.v(TAG, "setAreaId() areaId:" + areaId);
        this.mAreaId = areaId;
    }

    /**
     * Gets stride range min.
     *
     * @return the stride range min
     */
    public String getStrideRangeMin() {
        DebugLog.v(TAG, "getStrideRangeMin() mStrideRangeMin:" + this.mStrideRangeMin);
        return mStrideRangeMin;
    }

    /**
     * Sets stride range min.
     *
     * @param strideRangeMin the stride range min
     */
    public void setStrideRangeMin(String strideRangeMin) {
        DebugLog.v(TAG, "setStrideRangeMin() strideRangeMin:" + strideRangeMin);
        this.mStrideRangeMin = strideRangeMin;
    }

    /**
     * Gets stride range max.
     *
     * @return the stride range max
     */
    public String getStrideRangeMax() {
        DebugLog.v(TAG, "getStrideRangeMax() mStrideRangeMax:" + this.mStrideRangeMax);
        return mStrideRangeMax;
    }

    /**
     * Sets stride range max.
     *
     * @param strideRangeMax the stride range max
     */
    public void setStrideRangeMax(String strideRangeMax) {
        DebugLog.v(TAG, "setStrideRangeMax() strideRangeMax:" + strideRangeMax);
        this.mStrideRangeMax = strideRangeMax;
    }

    /**
     * Gets stride range unit.
     *
     * @return the stride range unit
     */
    public Integer getStrideRangeUnit() {
        DebugLog.v(TAG, "getStrideRangeUnit() mStrideRangeUnit:" + this.mStrideRangeUnit);
        return mStrideRangeUnit;
    }

    /**
     * Sets stride range unit.
     *
     * @param strideRangeUnit the stride range unit
     */
    public void setStrideRangeUnit(Integer strideRangeUnit) {
        DebugLog.v(TAG, "setStrideRangeUnit() strideRangeUnit:" + strideRangeUnit);
        this.mStrideRangeUnit = strideRangeUnit;
    }
}
