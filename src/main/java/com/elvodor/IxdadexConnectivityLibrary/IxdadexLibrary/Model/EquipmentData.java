/*
 * Wraps one map of vital data values keyed by name; the getter returns the map held in the field.
 */
package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model;

import java.util.HashMap;

/** EquipmentDataClass Class */

public class EquipmentData {

    /**
     * The empty default map is always replaced by the constructor's argument, so it never outlives
     * construction.
     */
    HashMap<String, Object> mVitalDataFinalList = new HashMap<>();

    public EquipmentData(HashMap<String, Object> pVitalDataFinalList) {
        mVitalDataFinalList = pVitalDataFinalList;
    }

    public HashMap<String, Object> getVitalDataFinalList() {
        return mVitalDataFinalList;
    }
}
