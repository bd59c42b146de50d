/*
 * Records where the downloaded help content for an equipment is kept on the device, pairing an
 * equipment id with a folder path. The static createLocalFolderPath builds that path from a config
 * folder and a hyphenated uuid. The constructor stores both values without checks, and with no
 * setters an instance stays as built.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;

import java.util.Locale;

public class EquipmentHelpInfoData {
    private static final String TAG = DebugLog.getLogTag(EquipmentHelpInfoData.class);

    /**
     * Fills in the config folder, the first uuid segment and the second; "/data" with uuid
     * "ab-cd-ef" gives "/data/config/Device/ab/cd/Help/Download", and ef is not used.
     */
    private static final String FORMAT_LOCAL_FOLDER_PATH = "%s/config/Device/%s/%s/Help/Download";

//======================================================================================================================
// Private Field
//======================================================================================================================
    private Integer mEquipmentId;
    private String mLocalFolderPath;

//======================================================================================================================
// Constructor
//======================================================================================================================
    public EquipmentHelpInfoData(Integer equipmentId, String localFolderPath) {
        // Neither argument is checked, so a null id or path is stored and later returned as null.
        DebugLog.v(TAG, "EquipmentHelpInfoData() start");
        mEquipmentId = equipmentId;
        mLocalFolderPath = localFolderPath;
        DebugLog.v(TAG, "EquipmentHelpInfoData() end");
    }

//======================================================================================================================
// Methods
//======================================================================================================================
    public static String createLocalFolderPath(String configFolderPath, String uuid) {
        DebugLog.v(TAG, "createLocalFolderPath() start");
        // A null, empty or hyphen-free uuid returns null, so callers must check the result before
        // they use it as a path.
        if (uuid == null || uuid.isEmpty() || !uuid.contains("-")) {
            return null;
        }
        String[] temp = uuid.split("-");
        // Locale.US fixes the formatting locale, so the path does not depend on the default
        // locale.
        String localFolderPath = String.format(Locale.US, FORMAT_LOCAL_FOLDER_PATH, configFolderPath, temp[0], temp[1]);
        DebugLog.v(TAG, "createLocalFolderPath() end localFolderPath:" + localFolderPath);
        return localFolderPath;
    }

//======================================================================================================================
// Getter & Setter
//======================================================================================================================
    public Integer getEquipmentId() {
        DebugLog.v(TAG, "getEquipmentId() mEquipmentId:" + mEquipmentId);
        return mEquipmentId;
    }
    public String getLocalFolderPath() {
        DebugLog.v(TAG, "getLocalFolderPath() mLocalFolderPath:" + mLocalFolderPath);
        return mLocalFolderPath;
    }
}
