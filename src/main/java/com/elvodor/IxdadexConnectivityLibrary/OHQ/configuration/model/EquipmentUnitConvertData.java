package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;

/**
 * Class to manage the formula for unit conversion.
 *
 * class that manages the formula for unit conversion
 */
public class EquipmentUnitConvertData {

    /** TAG */
    private static final String TAG = DebugLog.getLogTag(EquipmentUnitConvertData.class);
    /** Equipment ID */
    private Integer mEquipmentId;
    /** Unit ID before conversion */
    private Integer mFromUnitId;
    /** Unit ID after conversion */
    private Integer mToUnitId;
    /** Convert Formula */
    private String mFormula;

    /**
     * Get the equipment ID.
     *
     * Method to get the equipment ID
     *
     * @return               Equipment ID         : Equipment ID
     */
    public Integer getEquipmentId() {
        // All four fields start as null. Nothing here requires them all to be set, so any getter
        // can return null.
        DebugLog.v(TAG, "getEquipmentId() mEquipmentId:" + mEquipmentId);
        return mEquipmentId;
    }

    /**
     * Set the equipment ID.
     *
     * Method to set the equipment ID
     *
     * @param equipmentId    Equipment ID         : Equipment ID
     */
    public void setEquipmentId(Integer equipmentId) {
        DebugLog.v(TAG, "setEquipmentId() equipmentId:" + equipmentId);
        mEquipmentId = equipmentId;
    }

    /**
     * Get the unit ID before conversion.
     *
     * Method for getting unit ID before conversion
     *
     * @return               Unit ID before conversion : Unit ID before conversion
     */
    public Integer getFromUnitId() {
        DebugLog.v(TAG, "getFromUnitId() mFromUnitId:" + mFromUnitId);
        return mFromUnitId;
    }

    /**
     * Set the unit ID before conversion.
     *
     * Method for setting unit ID before conversion
     *
     * @param fromUnitId     Unit ID before conversion : Unit ID before conversion
     */
    public void setFromUnitId(Integer fromUnitId) {
        // The from and to unit IDs are independent. Equal IDs are accepted, as is the same pair
        // stored with different formulas.
        DebugLog.v(TAG, "setFromUnitId() fromUnitId:" + fromUnitId);
        mFromUnitId = fromUnitId;
    }

    /**
     * Get the converted unit ID.
     *
     * Method to get the converted unit ID
     *
     * @return               unit ID          : unit ID
     */
    public Integer getToUnitId() {
        DebugLog.v(TAG, "getToUnitId() mToUnitId:" + mToUnitId);
        return mToUnitId;
    }

    /**
     * Set the should-be unit ID after conversion.
     *
     * Method to set the should-be unit ID after conversion
     *
     * @param toUnitId       unit ID          : unit ID
     */
    public void setToUnitId(Integer toUnitId) {
        DebugLog.v(TAG, "setToUnitId() toUnitId:" + toUnitId);
        mToUnitId = toUnitId;
    }

    /**
     * Get the formula after conversion.
     *
     * Method to obtain the post-conversion formula
     *
     * @return               unit expression       : unit expression
     */
    public String getFormula() {
        // The formula is kept as raw text and is neither parsed nor validated here.
        DebugLog.v(TAG, "getFormula() mFormula:" + mFormula);
        return mFormula;
    }

    /**
     * Set the formula after conversion.
     *
     * Method to set the formula after conversion
     *
     * @param formula        unit expression       : unit expression
     */
    public void setFormula(String formula) {
        // The whole formula text is written to the verbose log on every set and on every get.
        DebugLog.v(TAG, "setFormula() formula:" + formula);
        mFormula = formula;
    }
}
