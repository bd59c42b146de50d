package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;

/**
 * Weight input limits for one area: a minimum, a maximum and a default display value, all held as
 * strings, plus an integer unit.
 */
public class RegionalWeightConfigData {

    private static final String TAG = DebugLog.getLogTag(RegionalWeightConfigData.class);
    private Integer mAreaId;  //    Integer //    : Area Id
    /**
     * As with the stride limits, these strings are never parsed or compared here. A minimum above
     * the maximum is not rejected.
     */
    private String mWeightRangeMin; //    String  //    : Input field Standard Value(Minimum Value) [Weight]
    private String mWeightRangeMax; //    String  //    : Input field Standard Value(Maximum Value) [Weight]
    /**
     * This is a boxed Integer and stays null until set. Unboxing it into an int then throws
     * NullPointerException.
     */
    private Integer mWeightRangeUnit; //   Integer //    : Unit of the weight range
    /**
     * The default is stored in the same string form as the limits. Nothing checks that it lies
     * between the minimum and the maximum.
     */
    private String mWeightRangeDefault; //Input field Standard Value(Default Display Value) [Weight]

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
     * Gets weight range min.
     *
     * @return the weight range min
     */
    public String getWeightRangeMin() {
        DebugLog.v(TAG, "getWeightRangeMin() mWeightRangeMin:" + this.mWeightRangeMin);
        return mWeightRangeMin;
    }

    /**
     * Sets weight range min.
     *
     * @param weightRangeMin the weight range min
     */
    public void setWeightRangeMin(String weightRangeMin) {
        DebugLog.v(TAG, "setWeightRangeMin() weightRangeMin:" + weightRangeMin);
        this.mWeightRangeMin = weightRangeMin;
    }

    /**
     * Gets weight range max.
     *
     * @return the weight range max
     */
    public String getWeightRangeMax() {
        DebugLog.v(TAG, "getWeightRangeMax() mWeightRangeMax:" + this.mWeightRangeMax);
        return mWeightRangeMax;
    }

    /**
     * Sets weight range max.
     *
     * @param weightRangeMax the weight range max
     */
    public void setWeightRangeMax(String weightRangeMax) {
        DebugLog.v(TAG, "setWeightRangeMax() weightRangeMax:" + weightRangeMax);
        this.mWeightRangeMax = weightRangeMax;
    }

    /**
     * Gets weight range unit.
     *
     * @return the weight range unit
     */
    public Integer getWeightRangeUnit() {
        DebugLog.v(TAG, "getWeightRangeUnit() mWeightRangeUnit:" + this.mWeightRangeUnit);
        return mWeightRangeUnit;
    }

    /**
     * Sets weight range unit.
     *
     * @param weightRangeUnit the weight range unit
     */
    public void setWeightRangeUnit(Integer weightRangeUnit) {
        DebugLog.v(TAG, "setWeightRangeUnit() weightRangeUnit:" + weightRangeUnit);
        this.mWeightRangeUnit = weightRangeUnit;
    }

    /**
     * Gets weight range default.
     *
     * @return the weight range default
     */
    public String getWeightRangeDefault() {
        // Each access writes the value to the verbose log.
        DebugLog.v(TAG, "getWeightRangeDefault() mWeightRangeDefault:" + this.mWeightRangeDefault);
        return mWeightRangeDefault;
    }

    /**
     * Sets weight range default.
     *
     * @param weighRangeDefault the weight range default
     */
    public void setWeightRangeDefault(String weighRangeDefault) {
        DebugLog.v(TAG, "setWeightRangeDefault() weig4htRangeDefault:" + weighRangeDefault);
        this.mWeightRangeDefault = weighRangeDefault;
    }
}
