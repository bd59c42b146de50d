/*
 * Describes one guide folder for an equipment: its id, its local folder path and a guide code
 * found inside that path. The static createLocalFolderPathList builds the five guide folder paths
 * for a device from a config folder and a hyphenated uuid. Constructing an instance from one of
 * those paths searches it for the same keywords to find which of the five it is. When the config
 * folder and the uuid parts contain none of the keywords, each built path maps back to its own
 * code. There are no setters, so an instance does not change after construction.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;

import java.util.Locale;

public class EquipmentGuideInfoData {
    private static final String TAG = DebugLog.getLogTag(EquipmentGuideInfoData.class);
    /**
     * Each keyword is used twice, as the last folder name when paths are built and as the
     * substring searched for when a path is classified, so a change here changes both.
     */
    private static final String INIT_DEV_ADVERTISE = "Advertise";
    private static final String INIT_DEV_PAIR = "Pair";
    private static final String INIT_DEV_PIN = "Pin";
    private static final String INIT_DEV_TUTORIAL = "Tutorial";
    private static final String INIT_DEV_BG = "Bg";

    /**
     * Fills in the config folder, the first uuid segment, the second uuid segment and the keyword;
     * "/data" with uuid "ab-cd" and Pin gives "/data/config/Device/ab/cd/Guide/Pin".
     */
    private static final String FORMAT_LOCAL_FILE_FOLDER = "%s/config/Device/%s/%s/Guide/%s";

///////////////////////////////////////////////////////////////////////////////////////////////////
// 1機種につき list（0:アドバタイズ, 1:ペアリング, 2:PIN, 3:チュートリアル, 4:背景）
///////////////////////////////////////////////////////////////////////////////////////////////////
//======================================================================================================================
// Private Field
//======================================================================================================================
    private Integer mEquipmentId;
    private String mGuideCode;
    private String mLocalFolderPath;

//======================================================================================================================
// Constructor
//======================================================================================================================
    public EquipmentGuideInfoData(Integer equipmentId, String localFolderPath) {
        DebugLog.v(TAG, "EquipmentGuideInfoData() start");
        mEquipmentId = equipmentId;
        mLocalFolderPath = localFolderPath;
        // Keywords are tried in a fixed order and the first match wins, so a path holding several
        // of them takes the earliest; for "/x/Guide/Tutorial" the first three checks fail and the
        // code becomes Tutorial. If none matches, mGuideCode stays null, and a null path throws
        // NullPointerException here.
        if (localFolderPath.contains(INIT_DEV_ADVERTISE)) {
            mGuideCode = INIT_DEV_ADVERTISE;
        } else if (localFolderPath.contains(INIT_DEV_PAIR)) {
            mGuideCode = INIT_DEV_PAIR;
        } else if (localFolderPath.contains(INIT_DEV_PIN)) {
            mGuideCode = INIT_DEV_PIN;
        } else if (localFolderPath.contains(INIT_DEV_TUTORIAL)) {
            mGuideCode = INIT_DEV_TUTORIAL;
        } else if (localFolderPath.contains(INIT_DEV_BG)) {
            mGuideCode = INIT_DEV_BG;
        }
        DebugLog.v(TAG, "EquipmentGuideInfoData() end");
    }

//======================================================================================================================
// Methods
//======================================================================================================================
    public static String[] createLocalFolderPathList(String configFolderPath, String uuid) {
        DebugLog.v(TAG, "createLocalFolderPathList() start");
        // A null, empty or hyphen-free uuid returns null instead of an array, so callers must
        // check the result before they index it.
        if (uuid == null || uuid.isEmpty() || !uuid.contains("-")) {
            return null;
        }
        // split takes a regular expression, but a lone hyphen matches itself; only the first two
        // parts are used, so "ab-cd-ef" gives folders under ab/cd and ef is dropped.
        String[] temp = uuid.split("-");
        String advertiseFolderPath = String.format(Locale.US, FORMAT_LOCAL_FILE_FOLDER, configFolderPath, temp[0], temp[1], INIT_DEV_ADVERTISE);
        String pairFolderPath = String.format(Locale.US, FORMAT_LOCAL_FILE_FOLDER, configFolderPath, temp[0], temp[1], INIT_DEV_PAIR);
        String pinFolderPath = String.format(Locale.US, FORMAT_LOCAL_FILE_FOLDER, configFolderPath, temp[0], temp[1], INIT_DEV_PIN);
        String tutorialFolderPath = String.format(Locale.US, FORMAT_LOCAL_FILE_FOLDER, configFolderPath, temp[0], temp[1], INIT_DEV_TUTORIAL);
        String bgFolderPath = String.format(Locale.US, FORMAT_LOCAL_FILE_FOLDER, configFolderPath, temp[0], temp[1], INIT_DEV_BG);
        // The array order follows the 0 to 4 list in the comment above: advertise, pairing, PIN,
        // tutorial, background.
        String[] result = new String[] {advertiseFolderPath, pairFolderPath, pinFolderPath, tutorialFolderPath, bgFolderPath};
        return result;
    }

//======================================================================================================================
// Getter & Setter
//======================================================================================================================
    public Integer getEquipmentId() {
        DebugLog.v(TAG, "getEquipmentId() mEquipmentId:" + mEquipmentId);
        return mEquipmentId;
    }
    public String getGuideCode() {
        DebugLog.v(TAG, "getGuideCode() mGuideCode:" + mGuideCode);
        return mGuideCode;
    }
    public String getLocalFolderPath() {
        DebugLog.v(TAG, "getLocalFolderPath() mLocalFolderPath:" + mLocalFolderPath);
        return mLocalFolderPath;
    }
}
