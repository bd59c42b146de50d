/*
 * Looks up device configuration entries in the shared peripheral manager's configuration and holds
 * library-wide settings in static fields. Each lookup fetches the "DeviceConfig" list afresh
 * through IxdadexConfigManager.AppContext, so that context must be set before any call. Errors are
 * printed and turn into a null result.
 */
package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.DeviceConfiguration;

import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.LibraryManager.IxdadexConfigManager;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.LibraryManager.IxdadexPeripheralManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.ixdadex.healthcare.matSystem.BigQueryREST;

public class IxdadexPeripheralManagerConfig {
    /**
     * Static and not final, so every caller shares these collections and settings and any of them
     * can replace or change them.
     */
    public static List<HashMap<String, String>> deviceFilters = new ArrayList<HashMap<String,String>>();

    public static int timeoutInterval = 60;
    public static String userHashId = null;
    public static boolean enableAllDataRead = false;

    public static HashMap<Integer, Integer> sequenceNumbersForTransfer = new HashMap<Integer, Integer>();

    public static ArrayList<HashMap> deviceSettings = new ArrayList<HashMap>();

    @Deprecated
    /**
     *  This function is used to retrieve the Device Configuration
     * @param deviceTypeId Device Type ID
     * @return Device Configuration
     *
     */
    public HashMap<String, String> getDeviceConfig(String deviceTypeId){

        try {
            // The unchecked cast expects "DeviceConfig" to hold a list of string maps; if the key
            // is absent the loop throws and the catch yields null.
            List<HashMap<String, String>> deviceConfig = (List<HashMap<String, String>>) ((IxdadexPeripheralManager)IxdadexPeripheralManager.sharedManager(IxdadexConfigManager.AppContext)).retrieveManagerConfiguration(IxdadexConfigManager.AppContext).get("DeviceConfig");
            for(HashMap<String, String> configitem : deviceConfig){
                // Matches "id" ignoring case and returns the first match; an entry without "id"
                // throws, which ends the whole search with null rather than skipping that entry.
                if(configitem.get("id").equalsIgnoreCase(deviceTypeId)){
                    return configitem;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null covers both no match and any failure; callers cannot tell these apart.
        return null;
    }

    public HashMap<String, String> getDeviceConfigGroupIdAndGroupIncludedId(String deviceGroupId, String deviceGroupIncludedGroupId){

        try {
            List<HashMap<String, String>> deviceConfig = (List<HashMap<String, String>>) ((IxdadexPeripheralManager)IxdadexPeripheralManager.sharedManager(IxdadexConfigManager.AppContext)).retrieveManagerConfiguration(IxdadexConfigManager.AppContext).get("DeviceConfig");
            for(HashMap<String, String> configitem : deviceConfig){
                // Both group keys must match, ignoring case. Entries missing either key are skipped.
                if(configitem.get("deviceGroupIDKey") != null && configitem.get("deviceGroupIncludedGroupIDKey") != null && configitem.get("deviceGroupIDKey").equalsIgnoreCase(deviceGroupId) && configitem.get("deviceGroupIncludedGroupIDKey").equalsIgnoreCase(deviceGroupIncludedGroupId)){
                    return configitem;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The identifier depends only on the application context held by IxdadexConfigManager, not on
     * this instance.
     */
    public String getLibraryIdentifier() {
        // Delegates to BigQueryREST.getUUID using the application context held by
        // IxdadexConfigManager.
        return BigQueryREST.getUUID(IxdadexConfigManager.AppContext);
    }
}
