/*
 * Bundles eleven lists of equipment records into one object: info, language, user input info,
 * setting order, display settings and their languages, unit settings and their languages, vital
 * data info, unit conversions and custom configuration. All eleven are fixed at construction,
 * since there are getters but no setters. Each getter returns the stored list itself. The class
 * does no matching or lookup between the lists; it only carries them.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;

import java.util.ArrayList;

/**
 * 
 * [Description] <br>
 * Device list configuration data model class
 * <br>
 *
 */
public class DeviceListConfigDataModel extends BaseDataModel {

    /**
     * Computed once and shared by all instances, so messages from this model carry one tag.
     */
    private static final String TAG = DebugLog.getLogTag(DeviceListConfigDataModel.class);

    private ArrayList<EquipmentInfoData> mEquipmentInfoDataList;
    private ArrayList<EquipmentLanguageData> mEquipmentLanguageDataList;
    private ArrayList<EquipmentUserInputInfoData> mEquipmentUserInputInfoDataList;
    private ArrayList<EquipmentSettingOrderData> mEquipmentSettingOrderDataList;
    private ArrayList<EquipmentDisplaySettingData> mEquipmentDisplaySettingDataList;
    private ArrayList<EquipmentDisplaySettingLanguageData> mEquipmentDisplaySettingLanguageDataList;
    private ArrayList<EquipmentUnitSettingData> mEquipmentUnitSettingDataList;
    private ArrayList<EquipmentUnitSettingLanguageData> mEquipmentUnitSettingLanguageDataList;
    private ArrayList<EquipmentVitalDataInfoData> mEquipmentVitalDataInfoDataList;
    private ArrayList<EquipmentUnitConvertData> mEquipmentUnitConvertDataList;
    private ArrayList<EquipmentCustomConfigData> mEquipmentCustomConfigDataList;

    /**
     * Each parameter has a different element type. Passing two lists in the wrong order therefore
     * fails to compile rather than silently swapping data. Any of the lists may be null, since
     * nothing here checks them.
     */
    public DeviceListConfigDataModel(
            ArrayList<EquipmentInfoData> equipmentInfoDataList,
            ArrayList<EquipmentLanguageData> equipmentLanguageDataList,
            ArrayList<EquipmentUserInputInfoData> equipmentUserInputInfoDataList,
            ArrayList<EquipmentSettingOrderData> equipmentSettingOrderDataList,
            ArrayList<EquipmentDisplaySettingData> equipmentDisplaySettingDataList,
            ArrayList<EquipmentDisplaySettingLanguageData> equipmentDisplaySettingLanguageDataList,
            ArrayList<EquipmentUnitSettingData> equipmentUnitSettingDataList,
            ArrayList<EquipmentUnitSettingLanguageData> equipmentUnitSettingLanguageDataList,
            ArrayList<EquipmentVitalDataInfoData> equipmentVitalDataInfoDataList,
            ArrayList<EquipmentUnitConvertData> equipmentUnitConvertDataList,
            ArrayList<EquipmentCustomConfigData> equipmentCustomConfigDataList
    ) {
        DebugLog.v(TAG, "DeviceListConfigDataModel() start");
        // Each assignment keeps the caller's reference rather than a copy. Adding or removing
        // items through the caller's list is visible through the getters, and the reverse also
        // holds.
        this.mEquipmentInfoDataList = equipmentInfoDataList;
        this.mEquipmentLanguageDataList = equipmentLanguageDataList;
        this.mEquipmentUserInputInfoDataList = equipmentUserInputInfoDataList;
        this.mEquipmentSettingOrderDataList = equipmentSettingOrderDataList;
        this.mEquipmentDisplaySettingDataList = equipmentDisplaySettingDataList;
        this.mEquipmentDisplaySettingLanguageDataList = equipmentDisplaySettingLanguageDataList;
        this.mEquipmentUnitSettingDataList = equipmentUnitSettingDataList;
        this.mEquipmentUnitSettingLanguageDataList = equipmentUnitSettingLanguageDataList;
        this.mEquipmentVitalDataInfoDataList = equipmentVitalDataInfoDataList;
        this.mEquipmentUnitConvertDataList = equipmentUnitConvertDataList;
        this.mEquipmentCustomConfigDataList = equipmentCustomConfigDataList;
        DebugLog.v(TAG, "DeviceListConfigDataModel() end");
    }


    /**
     * The list in the message is turned into text with its toString, which for an ArrayList visits
     * every element. Each call therefore costs time in proportion to the list size, and a null
     * list prints as "null".
     */
    public ArrayList<EquipmentInfoData> getEquipmentInfoDataList() {
        DebugLog.v(TAG,"getEquipmentInfoDataList() mEquipmentInfoDataList:" + mEquipmentInfoDataList);
        return mEquipmentInfoDataList;
    }

    public ArrayList<EquipmentLanguageData> getEquipmentLanguageDataList() {
        DebugLog.v(TAG,"getEquipmentLanguageDataList() mEquipmentLanguageDataList:" + mEquipmentLanguageDataList);
        return mEquipmentLanguageDataList;
    }

    public ArrayList<EquipmentUserInputInfoData> getEquipmentUserInputInfoDataList() {
        DebugLog.v(TAG,"getEquipmentUserInputInfoDataList() mEquipmentUserInputInfoDataList:" + mEquipmentUserInputInfoDataList);
        return mEquipmentUserInputInfoDataList;
    }

    public ArrayList<EquipmentSettingOrderData> getEquipmentSettingOrderDataList() {
        DebugLog.v(TAG,"getEquipmentSettingOrderDataList() mEquipmentSettingOrderDataList:" + mEquipmentSettingOrderDataList);
        return mEquipmentSettingOrderDataList;
    }

    public ArrayList<EquipmentDisplaySettingData> getEquipmentDisplaySettingDataList() {
        DebugLog.v(TAG,"getEquipmentDisplaySettingDataList() mEquipmentDisplaySettingDataList:" + mEquipmentDisplaySettingDataList);
        return mEquipmentDisplaySettingDataList;
    }

    public ArrayList<EquipmentDisplaySettingLanguageData> getEquipmentDisplaySettingLanguageDataList() {
        DebugLog.v(TAG,"getEquipmentDisplaySettingLanguageDataList() mEquipmentDisplaySettingLanguageDataList:" + mEquipmentDisplaySettingLanguageDataList);
        return mEquipmentDisplaySettingLanguageDataList;
    }

    /**
     * The unit setting list and the unit setting language list are held separately, like the
     * display setting pair. This class keeps no link between an entry in one and an entry in the
     * other.
     */
    public ArrayList<EquipmentUnitSettingData> getEquipmentUnitSettingDataList() {
        DebugLog.v(TAG,"getEquipmentUnitSettingDataList() mEquipmentUnitSettingDataList:" + mEquipmentUnitSettingDataList);
        return mEquipmentUnitSettingDataList;
    }

    public ArrayList<EquipmentUnitSettingLanguageData> getEquipmentUnitSettingLanguageDataList() {
        DebugLog.v(TAG,"getEquipmentUnitSettingLanguageDataList() mEquipmentUnitSettingLanguageDataList:" + mEquipmentUnitSettingLanguageDataList);
        return mEquipmentUnitSettingLanguageDataList;
    }

    public ArrayList<EquipmentVitalDataInfoData> getEquipmentVitalDataInfoDataList() {
        DebugLog.v(TAG,"getEquipmentVitalDataInfoDataList() mEquipmentVitalDataInfoDataList:" + mEquipmentVitalDataInfoDataList);
        return mEquipmentVitalDataInfoDataList;
    }

    public ArrayList<EquipmentUnitConvertData> getEquipmentUnitConvertDataList() {
        DebugLog.v(TAG,"getEquipmentUnitConvertDataList() mEquipmentUnitConvertDataList:" + mEquipmentUnitConvertDataList);
        return mEquipmentUnitConvertDataList;
    }

    /**
     * Like every getter here, returns the stored list, or null when null was passed to the
     * constructor. Code that iterates the result has to handle null.
     */
    public ArrayList<EquipmentCustomConfigData> getEquipmentCustomConfigDataList() {
        DebugLog.v(TAG,"getEquipmentCustomConfigDataList() mEquipmentCustomConfigDataList:" + mEquipmentCustomConfigDataList);
        return mEquipmentCustomConfigDataList;
    }
}
