package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;

import java.util.Locale;

/**
 * Class to manage information to be displayed during equipment registration.
 *
 * class that manages information to be displayed when registering equipment
 */
public class EquipmentTopInfoData {

    /** TAG */
    private static final String TAG = DebugLog.getLogTag(EquipmentTopInfoData.class);
    /** Image Folder */
    private static final String FORMAT_LOCAL_FOLDER_PATH = "%s/config/Common/Image/%s/%s/TopScreen";
    /** Equipment ID */
    private Integer mEquipmentId;
    /** Relative image folder path */
    private String mLocalFolderPath;

    /**
     * Constructor that sets the given values.
     *
     * @param equipmentId    Equipment ID         : Equipment ID
     * @param localFolderPath Relative path of image folder for device registration : Relative path of image folder for device registration
     */
    public EquipmentTopInfoData(Integer equipmentId, String localFolderPath) {
        // Neither argument is checked. createLocalFolderPath can return null, and a null path
        // passed here is stored and later returned unchanged by getLocalFolderPath.
        DebugLog.v(TAG, "EquipmentTopInfoData() start");
        mEquipmentId = equipmentId;
        mLocalFolderPath = localFolderPath;
        DebugLog.v(TAG, "EquipmentTopInfoData() end");
    }

    /**
     * Generates a relative path for the image folder.
     *
     * @param modelCode      Leading path placed before the config folder
     * @param localeCode     Code made of two hyphen-separated parts used as sub folders
     * @return               Folder path, or null if localeCode is null, empty or has no hyphen
     */
    public static String createLocalFolderPath(String modelCode, String localeCode) {
        // Only the first two hyphen-separated parts are used, so "zh-Hant-TW" gives the folders zh
        // and Hant. Text must follow the first hyphen: "en-" splits into one element, and reading
        // wordArray[1] then throws ArrayIndexOutOfBoundsException. A leading hyphen, as in "-US",
        // gives an empty first folder name, and a null modelCode is written as "null".
        DebugLog.v(TAG, "createLocalFolderPath() start");
        // {modelCode}/config/Common/Image/{first part}/{second part}/TopScreen
        if (localeCode != null && !localeCode.isEmpty()
        && localeCode.contains("-")) {
            // Split the character string by hyphen
            String[] wordArray = localeCode.split("-");

            // Image folder path generation
            String localFolderPath = String.format(Locale.US, FORMAT_LOCAL_FOLDER_PATH,
                    modelCode, wordArray[0], wordArray[1]);
            // For modelCode "base" and localeCode "en-US" the result is
            // "base/config/Common/Image/en/US/TopScreen". Locale.US keeps the formatting
            // independent of the device locale.
            DebugLog.v(TAG, "createLocalFolderPath() end localFolderPath:" + localFolderPath);
            return localFolderPath;
        }
        // This line is reached for a null or empty code and for a code without a hyphen. No end
        // entry is logged on this path.
        return null;
    }

    /**
     * Get the equipment ID.
     *
     * Get equipment ID
     *
     * @return Equipment ID mEquipmentId
     */
    public Integer getEquipmentId() {
        DebugLog.v(TAG, "getEquipmentId() mEquipmentId:" + mEquipmentId);
        return mEquipmentId;
    }

    /**
     * Get the relative path to the device registration image folder.
     *
     * Method of acquiring relative path of image folder for device registration
     *
     * @return Relative path of image folder for device registration
     */
    public String getLocalFolderPath() {
        DebugLog.v(TAG, "getLocalFolderPath() mLocalFolderPath:" + mLocalFolderPath);
        return mLocalFolderPath;
    }
}
