/*
 * Models one discovered peripheral: its local name, UUID, signal strength and model names, plus
 * vital data, device information and per-user settings read from fields inherited from
 * IxdadexPeripheralPrivate. Most lookups come in pairs: a synchronous form returns the result, and
 * a listener form computes the same result at once on the calling thread and hands it to a
 * callback. Group IDs are derived from the local name at construction and again before each
 * device-information lookup. That lookup matches them against the "DeviceConfig" list in the
 * manager configuration to add display name, identity name and category. Failures are reported as
 * IxdadexErrorInfo with code 9000.
 */
package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model;

import android.os.Bundle;

import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Interface.IxdadexPeripheralListener;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.LibraryManager.IxdadexConfigManager;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.LibraryManager.IxdadexPeripheralManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQDevice;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;

public class IxdadexPeripheral extends IxdadexPeripheralPrivate implements Serializable {
    private String mUuid;

    private int rssi;

    private int protocol = 0; // 2 is used for MODEL_MC_280B_E

    /**
     * Decimal string built from the first four hex digits of the local name's second
     * underscore-separated part, or a fixed value under protocol 2; set by setupGroupIds.
     */
    private String deviceGroupIDKey;

    /**
     * Decimal string built from the next four hex digits of that same part, or a fixed value under
     * protocol 2.
     */
    private String deviceGroupIncludedGroupIDKey;

    public IxdadexPeripheral(String pLocalname, String pUuid) {
        mLocalName = pLocalname;
        mUuid = pUuid;
        // protocol must be set before setupGroupIds runs: with protocol 0 the name
        // "MODEL_MC_280B_E" splits into "MC" as its second part, and substring(0, 4) on it throws.
        if(pLocalname.equalsIgnoreCase("MODEL_MC_280B_E"))
            protocol = 2;
        // A local name with no underscore, a second part shorter than eight characters, or non-hex
        // digits there makes this constructor throw.
        setupGroupIds(pLocalname);
    }

    public IxdadexPeripheral(String pLocalname, String pUuid, OHQDevice pPeriperhalDriver, int rssi, ErrorInfo pErrorInfo,Bundle record, String mModelName, String mModelSeries ) {
        mLocalName = pLocalname;
        mUuid = pUuid;
        mPeriperhalDriver = pPeriperhalDriver;
        this.rssi = rssi;
        mErrorInformation = pErrorInfo;
        this.record=record;

        // Starts empty, so getVitalDataWithUser reports the not-selected error for every user ID
        // until IDs are added.
        selectedUsers = new ArrayList<>();

        this.mModelName = mModelName;
        this.mModelSeries = mModelSeries;

        if(pLocalname.equalsIgnoreCase("MODEL_MC_280B_E"))
            protocol = 2;
        setupGroupIds(pLocalname);
    }

    public String getModelName() {
        return mModelName;
    }

    public String getModelSeries() {
        return mModelSeries;
    }

    public String getLocalName(){
        return mLocalName;
    }

    public String getUuid(){
        return mUuid;
    }

    public int getRssi() {
        return rssi;
    }

    public String getSerialId() {
        return serialId;
    }

    public String getDeviceGroupIDKey() {
        return deviceGroupIDKey;
    }

    public String getDeviceGroupIncludedGroupIDKey() {
        return deviceGroupIncludedGroupIDKey;
    }

    // For the selected user id, call synchronously for getting the vital data
    public Object getVitalDataWithUser(int pUserId){
        //User is not selected return a error
        if(!selectedUsers.contains(Integer.valueOf(pUserId))){
            // Code 9000, with its own digits as the reason text; the message tells this case apart
            // from the no-data case below.
            IxdadexErrorInfo errorInfo;
            errorInfo= new IxdadexErrorInfo(9000, String.valueOf(9000));
            errorInfo.setMessageInfo("Error trying to retrieve vital data for incorrect user");
            return errorInfo;
        }
        // Returns either this map or an IxdadexErrorInfo, so callers must check the type of the
        // result.
        if(mEquipmentData == null){
            IxdadexErrorInfo errorInfo;
            errorInfo= new IxdadexErrorInfo(9000, String.valueOf(9000));
            errorInfo.setMessageInfo("Error trying to retrieve vital data for user");
            return errorInfo;
        }
        return mEquipmentData.getVitalDataFinalList();
    }

    // For the selected user id, call asynchronously for getting the vital data
    public void getVitalDataWithUser(int pUserId, IxdadexPeripheralListener pVitalDataListener){
        //User is not selected return a error
        if(!selectedUsers.contains(Integer.valueOf(pUserId))){
            IxdadexErrorInfo errorInfo;
            errorInfo= new IxdadexErrorInfo(9000, String.valueOf(9000));
            errorInfo.setMessageInfo("Error trying to retrieve vital data for incorrect user");
            if(pVitalDataListener!=null){
                pVitalDataListener.onGetVitalDataCompleted(null, errorInfo);
            }
        }
        else{
            // Code 0 with a null reason marks success for the listener.
            IxdadexErrorInfo errorInfo=new IxdadexErrorInfo(0, null);
            if (pVitalDataListener != null) {
                // With a null listener nothing happens and no result is produced.
                if (mEquipmentData == null) {
                    IxdadexErrorInfo noDataError = new IxdadexErrorInfo(9000, String.valueOf(9000));
                    noDataError.setMessageInfo("Error trying to retrieve vital data for user");
                    pVitalDataListener.onGetVitalDataCompleted(null, noDataError);
                } else {
                    pVitalDataListener.onGetVitalDataCompleted(mEquipmentData.getVitalDataFinalList(), errorInfo);
                }
            }
        }
    }

    // Call synchronously for getting the vital data for all users.
    public Object getVitalData(){
        // Returns null when no data is stored, rather than an error object as getVitalDataWithUser
        // does.
        if(mEquipmentData != null)
            return  mEquipmentData.getVitalDataFinalList();
        else
            return null;
    }

    // Call asynchronously for getting the vital data for all users.
    public void getVitalData(IxdadexPeripheralListener pVitalDataListener){
        // Code 0 is passed even when no data is stored, so a null map with code 0 means no data
        // rather than a failure.
        IxdadexErrorInfo errorInfo=new IxdadexErrorInfo(0, null);
        if(pVitalDataListener!=null){
            if(mEquipmentData != null){
                pVitalDataListener.onGetVitalDataCompleted(mEquipmentData.getVitalDataFinalList(), errorInfo);}
            else {
                pVitalDataListener.onGetVitalDataCompleted(null, errorInfo);
            }
        }
    }

    // Call synchronously for getting the device information
    public HashMap<String, String> getDeviceInformation(){
        // Each value is stored under a short key and under an "IXDADEXDeviceInformation" key. The
        // display name, identity name and category keys are added only when a config entry
        // matches.
        HashMap data = new HashMap();
        data.put("localName", mLocalName);
        data.put("uuid", mUuid);
        data.put("displayName", mModelName);
        data.put("identityName", mModelSeries);
        data.put("IXDADEXDeviceInformationLocalNameKey", mLocalName);
        data.put("IXDADEXDeviceInformationUUIDKey", mUuid);

        // Recomputed from mLocalName on each call, so the lookup always uses keys that match the
        // current name and protocol.
        setupGroupIds(mLocalName);
        // Null when no config entry matches or the lookup throws; the display name, identity name
        // and category keys are then absent.
        HashMap<String, String> verifyDBResult = getDeviceConfigGroupIdAndGroupIncludedId(deviceGroupIDKey, deviceGroupIncludedGroupIDKey);

        if (verifyDBResult != null){
            data.put("IXDADEXDeviceInformationDisplayNameKey", verifyDBResult.get("modelName"));
            data.put("IXDADEXDeviceInformationIdentityNameKey", verifyDBResult.get("identifier"));

            data.put("IXDADEXDeviceInformationCategoryKey", verifyDBResult.get("category"));
        }

        // Serial keys are added only when serialId is set, so callers must allow for their
        // absence.
        if(serialId != null){
            data.put("serialID", serialId);
            data.put("IXDADEXDeviceInformationSerialIdKey", serialId);
        }

        return data;
    }

    private HashMap<String, String> getDeviceConfigGroupIdAndGroupIncludedId(String pGroupId, String pGroupIncludedId){
        List<HashMap<String,String>> deviceConfigList;
        try {
            // The double cast through a raw List lets the stored configuration value be treated as
            // a list of string maps. If "DeviceConfig" is missing, the list is null and the loop
            // throws, which the catch below turns into a null result.
            deviceConfigList = (List<HashMap<String, String>>) (List) IxdadexPeripheralManager.sharedManager(IxdadexConfigManager.AppContext).retrieveManagerConfiguration(IxdadexConfigManager.AppContext).get("DeviceConfig");
            for (HashMap<String, String> deviceConf: deviceConfigList ) {
                // The first entry matching both keys, ignoring case, is returned. An entry lacking
                // either key throws a NullPointerException here, which ends the whole search
                // instead of skipping that entry.
                if(deviceConf.get("deviceGroupIDKey").equalsIgnoreCase(pGroupId) && deviceConf.get("deviceGroupIncludedGroupIDKey").equalsIgnoreCase(pGroupIncludedId))
                    return deviceConf;
            }
        }catch (Exception e){
            // Every failure returns null, the same as finding no match, so callers cannot tell the
            // two apart.
            e.printStackTrace();
            return null;
        }
        return null;
    }

    public void getDeviceInformation(IxdadexPeripheralListener.DeviceInformation pDeviceListener){
        HashMap data = new HashMap();
        data.put("localName", mLocalName);
        data.put("uuid", mUuid);
        data.put("displayName", mModelName);
        data.put("identityName", mModelSeries);
        data.put("IXDADEXDeviceInformationLocalNameKey", mLocalName);
        data.put("IXDADEXDeviceInformationUUIDKey", mUuid);

        // Same derivation as the synchronous version, so the two must be changed together.
        setupGroupIds(mLocalName);
        HashMap<String, String> verifyDBResult = getDeviceConfigGroupIdAndGroupIncludedId(deviceGroupIDKey, deviceGroupIncludedGroupIDKey);

        if (verifyDBResult != null){
            data.put("IXDADEXDeviceInformationDisplayNameKey", verifyDBResult.get("modelName"));
            data.put("IXDADEXDeviceInformationIdentityNameKey", verifyDBResult.get("identifier"));

            data.put("IXDADEXDeviceInformationCategoryKey", verifyDBResult.get("category"));
        }

        if(serialId != null){
            data.put("serialID", serialId);
            data.put("IXDADEXDeviceInformationSerialIdKey", serialId);
        }

        IxdadexErrorInfo errorInfo=new IxdadexErrorInfo(0, null);
        // The listener is called without a null check, so it must not be null.
        pDeviceListener.onGetDeviceInformationCompleted(data, errorInfo);
    }

    // Call synchronously for getting the device settings for all users
    public ArrayList<HashMap> getDeviceSettings(){
        // Delegates to the inherited getDeviceSettingsDetails; a null result is passed through
        // unchanged.
        return getDeviceSettingsDetails();
    }

    // Call asynchronously for getting the device settings for all users
    public void getDeviceSettings(IxdadexPeripheralListener.DeviceSettings pDeviceListener){
        IxdadexErrorInfo errorInfo=new IxdadexErrorInfo(0, null);
        if(pDeviceListener!=null)
            pDeviceListener.onGetDeviceSettingsCompleted(getDeviceSettingsDetails(), errorInfo);
    }

    // Call asynchronously for getting the device settings for the selected user
    public void getDeviceSettingsWithUser(int pUserId, IxdadexPeripheralListener.DeviceSettings pDeviceListener){
        // Only the first settings map that holds the personal settings key is used; later ones are
        // ignored.
        ArrayList<HashMap> deviceSettings = getDeviceSettingsDetails();
        HashMap deviceSpecificSettings = null;
        if(deviceSettings != null){
            for (HashMap setting: deviceSettings) {
                if(setting.containsKey("IXDADEXDevicePersonalSettingsKey")){
                    deviceSpecificSettings = (HashMap) setting.get("IXDADEXDevicePersonalSettingsKey");
                    break;
                }

            }

            // An empty personal settings map is treated the same as a missing one.
            if(deviceSpecificSettings != null && deviceSpecificSettings.size() > 0){
                // Personal settings are keyed by the user ID as a decimal string; for example,
                // user 3 is looked up as "3".
                if (deviceSpecificSettings.containsKey(String.valueOf(pUserId))){
                    // On success the error argument is null, while the other success callbacks
                    // pass a code 0 info.
                    pDeviceListener.onGetDeviceSettingsCompleted(deviceSpecificSettings.get(String.valueOf(pUserId)), null);
                }else{
                    // The three failure branches report the same code and message, so a listener
                    // cannot tell which one was hit.
                    IxdadexErrorInfo errorInfo;
                    errorInfo = new IxdadexErrorInfo(9000, String.valueOf(9000));
                    errorInfo.setMessageInfo("Error trying to retrieve device settings of user");
                    pDeviceListener.onGetDeviceSettingsCompleted(null, errorInfo);
                }
            }else{
                IxdadexErrorInfo errorInfo;
                errorInfo = new IxdadexErrorInfo(9000, String.valueOf(9000));
                errorInfo.setMessageInfo("Error trying to retrieve device settings of user");
                pDeviceListener.onGetDeviceSettingsCompleted(null, errorInfo);
            }
        }else{
            IxdadexErrorInfo errorInfo;
            errorInfo = new IxdadexErrorInfo(9000, String.valueOf(9000));
            errorInfo.setMessageInfo("Error trying to retrieve device settings of user");
            pDeviceListener.onGetDeviceSettingsCompleted(null, errorInfo);
        }
    }

    // Call synchronously for getting the device settings for the selected user
    public Object getDeviceSettingsWithUser(int pUserId){
        // Returns the user's settings or an IxdadexErrorInfo, so callers must check the type of the
        // result.
        ArrayList<HashMap> deviceSettings = getDeviceSettingsDetails();
        HashMap deviceSpecificSettings = null;
        // Every branch that does not return assigns errorInfo, which keeps the final return
        // definitely assigned.
        IxdadexErrorInfo errorInfo;
        if(deviceSettings != null){
            for (HashMap setting: deviceSettings) {
                if(setting.containsKey("IXDADEXDevicePersonalSettingsKey")){
                    deviceSpecificSettings = (HashMap) setting.get("IXDADEXDevicePersonalSettingsKey");
                    break;
                }

            }

            // A missing user key and missing or empty personal settings all return an error
            // object, so callers must check the result type.
            if(deviceSpecificSettings != null && deviceSpecificSettings.size() > 0){
                if (deviceSpecificSettings.containsKey(String.valueOf(pUserId))){
                    return deviceSpecificSettings.get(String.valueOf(pUserId));
                }else {
                    errorInfo = new IxdadexErrorInfo(9000, String.valueOf(9000));
                    errorInfo.setMessageInfo("Error trying to retrieve device settings of user");
                }
            }else{

                errorInfo = new IxdadexErrorInfo(9000, String.valueOf(9000));
                errorInfo.setMessageInfo("Error trying to retrieve device settings of user");
            }
        }else{

            errorInfo = new IxdadexErrorInfo(9000, String.valueOf(9000));
            errorInfo.setMessageInfo("Error trying to retrieve device settings of user");
        }
        return errorInfo;
    }

    private void setupGroupIds(String localName){
        // Under protocol 2 the group IDs are fixed values instead of being parsed from the name;
        // for any other name the keys are left unchanged.
        if(protocol == 2){
            if(localName.equalsIgnoreCase("MODEL_MC_280B_E")) {
                deviceGroupIDKey = "19";
                deviceGroupIncludedGroupIDKey = "640";
            }
        }else {

            // Worked example: for "ABC_00200041", part 1 is "00200041", so "0020" gives 32 and
            // "0041" gives 65, which sets the keys to "32" and "65".
            String[] localNameSplited = localName.split("_");
            // Integer.decode with the "0x" prefix parses the four characters as hex; any
            // characters after the eighth are ignored.
            deviceGroupIDKey = String.valueOf(Integer.decode("0x" + localNameSplited[1].substring(0, 4)));
            deviceGroupIncludedGroupIDKey = String.valueOf(Integer.decode("0x" + localNameSplited[1].substring(4, 8)));
        }
    }
}
