package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;

/**
 * Information data related to the display of 1 line (Equipment_Vital_Data_Info).
 * <p>
 *   Response data by the connected device
 * <p>
 *   [Set] It is used as a container.
 *   Get the value of the correspondence from the Outside.
 *   [Get] Value of the corresponding value can be acquired from the Outside
 */
public class EquipmentVitalDataInfoData {
    /** TAG */
    private static final String TAG = DebugLog.getLogTag(EquipmentVitalDataInfoData.class);

    //----------------------------------
    // member valiable
    //----------------------------------
    /** Device ID */
    private Integer mEquipmentId;
    /** Index ID */
    private Integer mIndexId;
    /** Input unit */
    private Integer mInputUnit;
    /** Display Order */
    private Integer mDisplayOrder;

    /**
     * Get Equipment ID
     * @return Equipment ID
     */
    public Integer getEquipmentId() {
        // Every field starts as null and stays null until its setter runs. Unboxing a getter's
        // result into an int throws NullPointerException.
        DebugLog.v(TAG, "getEquipmentId() mEquipmentId:" + mEquipmentId);
        return mEquipmentId;
    }

    /**
     * Set Equipment ID
     * @param equipmentId equipment ID
     */
    public void setEquipmentId(Integer equipmentId) {
        DebugLog.v(TAG, "setEquipmentId() equipmentId:" + equipmentId);
        this.mEquipmentId = equipmentId;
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
        // Nothing here checks the index ID against any IndexInfoData or IndexLanguageData entry.
        // Any link between them is left to the callers.
        this.mIndexId = indexId;
    }

    /**
     * Get input unit.
     * @return input unit
     */
    public Integer getInputUnit() {
        DebugLog.v(TAG, "getInputUnit() mInputUnit:" + mInputUnit);
        return mInputUnit;
    }

    /**
     * Set input unit.
     * @param inputUnit input unit
     */
    public void setInputUnit(Integer inputUnit) {
        DebugLog.v(TAG, "setInputUnit() inputUnit:" + inputUnit);
        this.mInputUnit = inputUnit;
    }

    /**
     * Get Display Order.
     * @return Display Order
     */
    public Integer getDisplayOrder() {
        // Sorting rows by this value with unboxing fails on a row whose order was never set. Equal
        // orders are not prevented.
        DebugLog.v(TAG, "getDisplayOrder() mDisplayOrder:" + mDisplayOrder);
        return mDisplayOrder;
    }

    /**
     * Set Display Order.
     * @param displayOrder Display Order
     */
    public void setDisplayOrder(Integer displayOrder) {
        DebugLog.v(TAG, "setDisplayOrder() displayOrder:" + displayOrder);
        this.mDisplayOrder = displayOrder;
    }
}
