/*
 * Holds a list of device entries, each a map from string keys to string values. The list is given
 * at construction and can be replaced later with the setter. The constructor logs verbose start
 * and end markers through DebugLog. The getter and setter read and write the stored list reference
 * directly.
 */
package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.BaseDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;

import java.util.HashMap;
import java.util.List;

public class AbstractDeviceListConfigDataModel extends BaseDataModel {
    /** The log tag for DebugLog. */
    private static final String TAG = DebugLog.getLogTag(AbstractDeviceListConfigDataModel.class);

    /** Abstract equipmentInfo's data. */
    private List<HashMap<String, String>> mListDevices;


    public AbstractDeviceListConfigDataModel(List<HashMap<String, String>> pListDevices){
        DebugLog.v(TAG, "AbstractDeviceListConfigDataModel() start");
        this.mListDevices = pListDevices;
        DebugLog.v(TAG, "AbstractDeviceListConfigDataModel() end");
    }

    public List<HashMap<String, String>>  getAbstractEquipmentInfoDataList() {
        return mListDevices;
    }

    public void setAbstractEquipmentInfoDataList(List<HashMap<String, String>> mListDevices) {
        this.mListDevices = mListDevices;
    }
}
