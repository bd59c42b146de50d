/*
 * Builds an UpdateInfoDataModel from an update-info XML config. parseStartTag stores top-level
 * values (file version, download interval) and fills the UpdateInfoData opened by an app tag.
 * Enclosing device, os/targetOS, file and terminal tags set context fields that their end tags
 * clear. The closing app tag stamps that context onto the entry, stores it, and derives device
 * guide or help folder entries from its file URL. parseToDataModel runs the parse and then packs
 * everything collected into one model.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.parser;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.BaseDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.EquipmentGuideInfoData;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.EquipmentHelpInfoData;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.EquipmentTopInfoData;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.UpdateInfoData;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.UpdateInfoDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.LibraryManager.IxdadexConfigManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Parse Update Info from OHQ Config.
 *
 */
public class UpdateInfoConfigParser extends BaseParser {
    private static final String TAG = DebugLog.getLogTag(UpdateInfoConfigParser.class);
    //Attributes
    private static final String ATTR_EQUIPMENT_ID = "type";
    private static final String ATTR_FILE_NAME = "name";
    private static final String ATTR_OS_TYPE = "type";
    private static final String ATTR_TERMINAL_TYPE = "type";

    //Tags.
    private static final String TAG_APP = "app";
    private static final String TAG_CALCULATE = "calculate";
    private static final String TAG_DEVICE = "device";
    private static final String TAG_DEVICE_GUIDE_FILES = "deviceGuideFiles";
    private static final String TAG_DEVICE_IMAGE = "deviceimage";
    private static final String TAG_DL_TIME = "Dltime";
    private static final String TAG_FILE = "file";
    private static final String TAG_FILE_URL = "fileUrl";
    private static final String TAG_FILE_VERSION = "fileVer";
    private static final String TAG_LATEST_FILE_VER = "latestFileVer";
    private static final String TAG_MANDATORY = "mandatory";
    private static final String TAG_MAX_VER = "maxVer";
    private static final String TAG_MIN_VER = "minVer";
    private static final String TAG_NEW_FILE_URL = "newFileUrl";
    private static final String TAG_OS = "os";
    private static final String TAG_TARGET_OS = "targetOS";
    private static final String TAG_TERMINAL = "terminal";

    /**
     * File-name values matched exactly and case-sensitively by convertConfigUpdateType; they are
     * package-private, so other parsers in this package can refer to them.
     */
    static final String INFO_KIND_BATCH_DL = "BatchDL";
    static final String INFO_KIND_RESIDENT_AREA = "residentArea";
    static final String INFO_KIND_REGION_COMMON_INFO = "regionCommonInfo";
    static final String INFO_KIND_DEVICE_LIST = "deviceList";
    static final String INFO_KIND_COMMON_HELP = "Common-Help";
    static final String INFO_KIND_DEVICE_HELP = "DevHelpDL";
    static final String INFO_KIND_APP_UPDATE_NOTICE_MSG = "appUpdateNoticeMsg";
    static final String INFO_KIND_REGIONAL_INFO = "regionalInfo";
    static final String INFO_KIND_COOPERATE_APP_LIST = "cooperateAppList";
    static final String INFO_KIND_TERMINAL_CUSTOM_VALUE = "terminalCustomValue";
    static final String INFO_KIND_NOTICE_MESSAGE = "noticeMessage";
    static final String INFO_KIND_INDEX_NAME_LIST = "indexNameList";
    static final String INFO_KIND_UNIT_NAME_LIST = "unitNameList";
    static final String INFO_KIND_CATEGORY_NAME_LIST = "categoryNameList";
    static final String INFO_KIND_DEVICE = "Device";
    static final String INFO_KIND_DEVICE_GUIDE = "DevGuide";
    static final String INFO_KIND_DEVICE_IMAGE = "Image";

    /**
     * The four result lists only grow during a parse and are handed to the model as they stand, so
     * one instance holds the results of a single stream.
     */
    private ArrayList<UpdateInfoData> mUpdateInfoDataList = new ArrayList<>();
	private ArrayList<EquipmentGuideInfoData> mEquipmentGuideInfoDataList = new ArrayList<>();
	private ArrayList<EquipmentHelpInfoData> mEquipmentHelpInfoDataList = new ArrayList<>();
	private ArrayList<EquipmentTopInfoData> mEquipmentTopInfoDataList = new ArrayList<>();
    /**
     * The entry being built between an app start tag and its end tag; it is null outside an app,
     * so URL, version, mandatory and calculate tags must appear inside an app element.
     */
    private UpdateInfoData mUpdateInfoData = null;
	/**
	 * Context copied into each entry when its app element closes; each is set by its enclosing tag
	 * and cleared on that tag's end, except the kind, whose reset rule is in parseEndTag.
	 */
	private Integer mInfoKind = null;
	private Integer mEquipmentId = null;
	private String mOsType = null;
    private String mDeviceModel = null;
    private Integer mDlInterval = null;
    private String mVersion = null;
    /**
     * This is read once at construction, so IxdadexConfigManager.AppContext must already be set.
     * Guide and help folder paths are built under this directory.
     */
    private String mFilesDir = IxdadexConfigManager.AppContext.getFilesDir().getAbsolutePath();

    /**
     * The stream goes to BaseParser, which owns the reading; this class only reacts to tags.
     */
    UpdateInfoConfigParser(InputStream in) {
        super(in);
        DebugLog.v(TAG, "UpdateInfoConfigParser()");
    }

    @Override
    BaseDataModel parseToDataModel() throws XmlPullParserException, IOException {
        DebugLog.v(TAG, "parseToDataModel() start");
        // Fills the fields and lists above; the model is built only after this returns, and an
        // exception here, such as an unknown file name, means no model is returned.
        parseToDataModelImpl();

        UpdateInfoDataModel updateInfoDataModel = new UpdateInfoDataModel(mVersion,
                mDlInterval,
                mUpdateInfoDataList,
                mEquipmentGuideInfoDataList,
                mEquipmentHelpInfoDataList,
                mEquipmentTopInfoDataList);
        DebugLog.v(TAG, "parseToDataModel() end");
        return updateInfoDataModel;
    }

    /**
     * Maps a file element's name attribute to a numeric kind; both "deviceList" and "Device" give
     * 5. A name that matches nothing throws, so one unknown file name aborts the whole parse, and
     * a null name fails on the first equals call.
     */
    static Integer convertConfigUpdateType(String fileName) throws XmlPullParserException {
        DebugLog.v(TAG, "convertConfigUpdateType() start");
        Integer type = null;
        if(fileName.equals(INFO_KIND_BATCH_DL))
            type = 1;
        else if(fileName.equals(INFO_KIND_RESIDENT_AREA))
            type = 8;
        else if(fileName.equals(INFO_KIND_REGION_COMMON_INFO))
            type = 10;
        else if(fileName.equals(INFO_KIND_DEVICE_LIST))
            type = 5;
        else if(fileName.equals(INFO_KIND_COMMON_HELP))
            type = 14;
        else if(fileName.equals(INFO_KIND_DEVICE_HELP))
            type = 13;
        else if(fileName.equals(INFO_KIND_APP_UPDATE_NOTICE_MSG))
            type = 17;
        else if(fileName.equals(INFO_KIND_REGIONAL_INFO))
            type = 9;
        else if(fileName.equals(INFO_KIND_COOPERATE_APP_LIST))
            type = 12;
        else if(fileName.equals(INFO_KIND_TERMINAL_CUSTOM_VALUE))
            type = 15;
        else if(fileName.equals(INFO_KIND_NOTICE_MESSAGE))
            type = 16;
        else if(fileName.equals(INFO_KIND_INDEX_NAME_LIST))
            type = 19;
        else if(fileName.equals(INFO_KIND_UNIT_NAME_LIST))
            type = 20;
        else if(fileName.equals(INFO_KIND_CATEGORY_NAME_LIST))
            type = 21;
        else if(fileName.equals(INFO_KIND_DEVICE))
            type = 5;
        else if(fileName.equals(INFO_KIND_DEVICE_GUIDE))
            type = 11;
        else if(fileName.equals(INFO_KIND_DEVICE_IMAGE))
            type = 18;

        // A null type here means no branch matched.
        if(type == null) {
            DebugLog.e(TAG, "convertConfigUpdateType() XmlPullParserException fileName:" + fileName);
            throw new XmlPullParserException("convertConfigUpdateType()");
        }

        DebugLog.v(TAG, "convertConfigUpdateType() end");
        return type;
    }

    @Override
    void parseStartTag(String tagName) throws XmlPullParserException, IOException {
        DebugLog.v(TAG, "parseStartTag() start");
        // Tags not listed are ignored, so unknown elements pass through without error.
        if (tagName.equals(TAG_FILE_VERSION)) {
            mVersion = readStringFromText();
        } else if (tagName.equals(TAG_DL_TIME)){
            mDlInterval = readIntFromText();
        } else if (tagName.equals(TAG_APP)) {
            mUpdateInfoData = new UpdateInfoData();
        } else if (tagName.equals(TAG_DEVICE)) {
            mEquipmentId = readIntFromAttribute(ATTR_EQUIPMENT_ID);
        } else if (tagName.equals(TAG_OS) || tagName.equals(TAG_TARGET_OS)) {
            mOsType = readStringFromAttribute(ATTR_OS_TYPE);
        } else if (tagName.equals(TAG_FILE)) {
            String fileName = readStringFromAttribute(ATTR_FILE_NAME);
            mInfoKind = convertConfigUpdateType(fileName);
        } else if (tagName.equals(TAG_TERMINAL)) {
            mDeviceModel = readStringFromAttribute(ATTR_TERMINAL_TYPE);
        } else if(tagName.equals(TAG_FILE_URL) || tagName.equals(TAG_NEW_FILE_URL) || tagName.equals(TAG_DEVICE_IMAGE) || tagName.equals(TAG_DEVICE_GUIDE_FILES)) {
            mUpdateInfoData.setFileUrl(readStringFromText());
        } else if (tagName.equals(TAG_MIN_VER)) {
            mUpdateInfoData.setMinVersion(readStringFromText());
        } else if (tagName.equals(TAG_MAX_VER)) {
            mUpdateInfoData.setMaxVersion(readStringFromText());
        } else if (tagName.equals(TAG_LATEST_FILE_VER)) {
            mUpdateInfoData.setLatestVersion(readStringFromText());
        } else if (tagName.equals(TAG_MANDATORY)) {
            mUpdateInfoData.setMandatory(readBoolFromText());
        } else if (tagName.equals(TAG_CALCULATE)) {
            mUpdateInfoData.setCheckSum(readStringFromText());
        }
        DebugLog.v(TAG, "parseStartTag() end");
    }

    @Override
    void parseEndTag(String tagName) throws XmlPullParserException, IOException {
        DebugLog.v(TAG, "parseEndTag() start");
        if (tagName.equals(TAG_APP)) {
            // Snapshots the current context, so an app outside any device or terminal element gets
            // a null equipment id or device model.
            mUpdateInfoData.setInfoKind(mInfoKind);
            mUpdateInfoData.setOsType(mOsType);
            mUpdateInfoData.setDeviceModel(mDeviceModel);
            mUpdateInfoData.setEquipmentId(mEquipmentId);
            mUpdateInfoDataList.add(mUpdateInfoData);
            // Runs after the entry is added, so an entry that yields no guide or help data is
            // still kept in the update list.
            createDataFromUpdateInfo(mUpdateInfoData);
            mUpdateInfoData = null;
            // A BatchDL kind (1) is cleared after its first app, while other kinds last until the
            // file ends (see the TAG_FILE branch). For example, two apps inside file
            // name="BatchDL" give kind 1 to the first and null to the second, but two apps inside
            // "DevGuide" both get 11.
            if (mInfoKind != null && mInfoKind == 1) {
                mInfoKind = null;
            }
        } else if (tagName.equals(TAG_DEVICE)) {
            mEquipmentId = null;
        } else if (tagName.equals(TAG_TARGET_OS) || tagName.equals(TAG_OS)) {
            mOsType = null;
        } else if (tagName.equals(TAG_FILE)) {
            if (mInfoKind != null && mInfoKind != 1){
                mInfoKind = null;
            }
        } else if(tagName.equals(TAG_TERMINAL)) {
            mDeviceModel = null;
        }
        DebugLog.v(TAG, "parseEndTag() end");
    }

    /**
     * create EquipmentGuideInfoData or EquipmentHelpInfoData from updateInfoData.
     *
     * @param updateInfoData UpdateInfoData need to be converted.
     */
    private void createDataFromUpdateInfo(UpdateInfoData updateInfoData){
        // Any missing piece (URL, derived type, kind, folder list or OS) ends the method with only
        // a log line, never an exception.
        DebugLog.v(TAG, "createDataFromUpdateInfo() start");

        if(updateInfoData == null || updateInfoData.getFileUrl() == null) {
            DebugLog.v(TAG, "createDataFromUpdateInfo() end updateInfoData is null");
            return;
        }
        String type = convertFileUrlToType(updateInfoData.getFileUrl());
        if(type == null || type.isEmpty()) {
            DebugLog.v(TAG, "createDataFromUpdateInfo() end "
                    + updateInfoData.getFileUrl() + " couldnt convert type");
            return;
        }

        if(updateInfoData.getInfoKind() == null) {
            DebugLog.v(TAG, "createDataFromUpdateInfo() end info kind is null");
            return;
        }
        // Only kind 11 (DevGuide) and kind 13 (DevHelpDL) add entries; every other kind falls to
        // default and adds nothing.
        switch(updateInfoData.getInfoKind()){
            // device guide
            case 11:
                // The folder list is computed before the OS checks, but it is used only when the
                // OS is exactly "Android".
                String[] guideFolderList = EquipmentGuideInfoData.createLocalFolderPathList(mFilesDir, type);

                if(guideFolderList == null) {
                    DebugLog.v(TAG, "createDataFromUpdateInfo() end localGuideFolderPathList is null");
                    return;
                }
                if(updateInfoData.getOsType() == null ){
                    DebugLog.v(TAG, "createDataFromUpdateInfo() end OS Type is not Android");
                    return;
                }
                // The comparison is case-sensitive, so "android" is rejected as well.
                if( !(updateInfoData.getOsType().equals("Android")) ){
                    DebugLog.v(TAG, "createDataFromUpdateInfo() end OS Type is not Android");
                    return;
                }

                // Adds one guide entry per local folder, all with the same equipment id.
                for(String guideFolder : guideFolderList) {
                    EquipmentGuideInfoData equipmentGuideInfoData = new EquipmentGuideInfoData(updateInfoData.getEquipmentId(), guideFolder);
                    mEquipmentGuideInfoDataList.add(equipmentGuideInfoData);
                }
                break;
            // device help
            case 13:
                // Help data uses one folder rather than a list, so at most one help entry is added
                // per app.
                String localHelpFolderPath = EquipmentHelpInfoData.createLocalFolderPath(mFilesDir, type);

                if(localHelpFolderPath == null || localHelpFolderPath.isEmpty()) {
                    DebugLog.v(TAG, "createDataFromUpdateInfo() end localHelpFolderPath is null or empty");
                    return;
                }

                EquipmentHelpInfoData equipmentHelpInfoData = new EquipmentHelpInfoData(updateInfoData.getEquipmentId(), localHelpFolderPath);
                mEquipmentHelpInfoDataList.add(equipmentHelpInfoData);
                break;
            default:
                break;
        }
        DebugLog.v(TAG, "createDataFromUpdateInfo() end");
    }

    /**
     * Convert fileUrl to type: the first two "-"-separated parts of the file name.
     * <br>
     * ex) .../0382-AC990-01.zip returns "0382-AC990"
     *
     * @param fileUrl URL of the file.
     */
    private String convertFileUrlToType(String fileUrl) {
        DebugLog.v(TAG, "convertFileUrlToType() start");
        // A URL without any slash returns null even if it holds a hyphenated name, so a bare
        // "0382-AC990-01.zip" gives no type.
        if(fileUrl == null || fileUrl.isEmpty() || !fileUrl.contains("/")) {
            return null;
        }

        String[] fileUrlSplit = fileUrl.split("/");
        // The last path segment keeps its extension; with only one hyphen, as in ".../AB-CD.zip",
        // the result is "AB-CD.zip".
        String fileNameWithExtension = fileUrlSplit[fileUrlSplit.length - 1];
        if(!fileNameWithExtension.contains("-"))
            return null;

        String[] fileNameSplit = fileNameWithExtension.split("-");

        DebugLog.v(TAG, "convertFileUrlToType() end");
        // Any parts after the second are dropped, so a version suffix does not affect the type.
        return fileNameSplit[0] + "-" + fileNameSplit[1];
    }
}
