/*
 * Parses a device-list XML stream into a DeviceListConfigDataModel made of flat lists of records
 * for each device. parseStartTag and parseEndTag form a state machine keyed on mTagPlace. A start
 * tag fills a field of the record being built, creates a new record, or enters a nested section;
 * the matching end tag appends the finished record to its list and moves back to the enclosing
 * section. Every child record copies the equipment id of the device open at the time, so rows in
 * the separate lists can be joined back to that device. If a device's maxId is not 1, 2 or 4, an
 * XmlPullParserException aborts the parse before parseToDataModel builds the model.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.parser;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.BaseDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.DeviceListConfigDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.EquipmentCustomConfigData;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.EquipmentDisplaySettingData;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.EquipmentDisplaySettingLanguageData;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.EquipmentInfoData;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.EquipmentLanguageData;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.EquipmentSettingOrderData;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.EquipmentUnitConvertData;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.EquipmentUnitSettingData;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.EquipmentUnitSettingLanguageData;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.EquipmentUserInputInfoData;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.EquipmentVitalDataInfoData;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

/**
 * A stateful parser: the fields below carry partial records, section state and the result lists
 * from one tag callback to the next. Nothing in this class clears the result lists, so one
 * instance gathers everything it parses.
 */
class DeviceListConfigParser extends BaseParser {

    /**
     * Log tag used by every DebugLog call in this class.
     */
    private static final String TAG = DebugLog.getLogTag(DeviceListConfigParser.class);

    /**
     * Text values of the standard element. parseStartTagForDevice turns GLP into 2, WLP into 1 and
     * BLP into 3.
     */
    public static final String STANDARD_GLP_STRING = "GLP";
    public static final String STANDARD_WLP_STRING = "WLP";
    public static final String STANDARD_BLP_STRING = "BLP";

    /**
     * Element names compared with equals, so matching is exact and case-sensitive; for example,
     * Device would not open a device record.
     */
    private static final String TAG_DEVICE = "device";
    private static final String TAG_CATEGORY = "category";
    private static final String TAG_STANDARD = "standard";
    private static final String TAG_DEVICE_REGIST = "deviceRegist";
    private static final String TAG_CLASSIFIED_DEVICE_ID = "classifiedDeviceID";
    private static final String TAG_INTERNAL_CLASSIFIED_DEVICE_ID = "internalClassifiedDeviceID";
    private static final String TAG_BLE_SCAN_LOCAL_NAME = "bleScanLocalName";
    private static final String TAG_BG_BLE = "bgBle";
    private static final String TAG_INDEX_INFO = "indexInfo";
    private static final String TAG_REGIST_SCAN_MAX_TIMEOUT = "registScanMaxTimeout";
    private static final String TAG_REGSIT_SCAN_MIN_TIMEOUT = "registScanMinTimeout";
    private static final String TAG_DEVICE_SCAN_TIMEOUT = "deviceScanTimeout";
    private static final String TAG_DEVICE_CONNECT_TIMEOUT = "deviceConnectTimeout";
    private static final String TAG_PIN_CODE_INPUT = "pinCodeInput";
    private static final String TAG_BLE_CHIP_NAME = "bleChipName";
    private static final String TAG_SSP_MODE = "sspMode";
    private static final String TAG_DEVICE_HELP_JP = "deviceHelpJapan";
    /**
     * The device-section branch compares against mDeviceHelpTag, not this constant directly, to
     * find the help URL element.
     */
    private static final String TAG_DEVICE_HELP_OTHER = "deviceHelp";
    private static final String TAG_USER_INPUT = "userInput";
    private static final String TAG_BIRTH_DAY = "birthDay";
    private static final String TAG_HEIGHT = "height";
    private static final String TAG_WEIGHT = "weight";
    private static final String TAG_WALK_STRIDE = "walkStride";
    private static final String TAG_GENDER = "gender";
    private static final String TAG_USER_AREA = "userArea";
    private static final String TAG_USER_INPUT_RANGE = "userInputRange";
    private static final String TAG_MIN = "min";
    private static final String TAG_MAX = "max";
    private static final String TAG_UNIT = "unit";
    private static final String TAG_SETTING = "setting";
    private static final String TAG_NAME = "name";
    private static final String TAG_ORDER = "order";
    private static final String TAG_DISPLAY_SETTING = "displaySetting";
    private static final String TAG_UNIT_SETTING = "unitSetting";
    private static final String TAG_BODY_FAT_PERCENTAGE = "bodyfatPercentage";
    private static final String TAG_BUILT_FAT_PERCENTAGE_LEVEL = "builtfatPercentageLevel";
    private static final String TAG_SKELTAL_MUSCLE_RATE = "skeletalMuscleRate";
    private static final String TAG_BASE_METABOLISM = "basalMetabolism";
    private static final String TAG_BMI = "bmi";
    private static final String TAG_BODY_AGE = "bodyAge";
    private static final String TAG_CLOCK = "clock";
    private static final String TAG_AEROBICS_STEP = "aerobicsStep";
    private static final String TAG_CALORIES = "calories";
    private static final String TAG_DISTANCE = "distance";
    private static final String TAG_STEPS = "steps";
    private static final String TAG_DISPLAY = "display";
    private static final String TAG_EDIT = "edit";
    private static final String TAG_DEFAULT = "default";
    private static final String TAG_HEIGHT_AND_WALKING_STRIDE = "heightAndWalkingStride";
    private static final String TAG_VITAL_DATA = "vitalData";
    private static final String TAG_INDEX = "index";
    private static final String TAG_UNIT_CONVERT = "unitConvert";
    private static final String TAG_FROM_UNIT_ID = "fromUnit";
    private static final String TAG_TO_UNIT_ID = "toUnit";
    private static final String TAG_FORMULA = "formula";
    private static final String TAG_TARGET_OS = "targetOS";
    private static final String TAG_OS_VER = "osVer";
    private static final String TAG_BLE_CONNECTION_TIMEOUT = "bleConnectionTimeOut";
    private static final String TAG_BLE_FIRST_CONNECTION_WAIT_TIMEOUT = "bleFirstConnectionWaitTimeOut";
    private static final String TAG_BLE_SYSTEM_COMMUNICATION_TIMEOUT = "bleSystemCommunicationTimeOut";
    private static final String TAG_BLE_SYSTEM_COMMUNICATION_RETRY_COUNT = "bleSystemCommunicationRetryCount";
    private static final String TAG_BLE_COMMUNICATION_PREPARATION_TIMEOUT = "bleCommunicationPreparationTimeOut";
    private static final String TAG_BLE_DUPLICATE_CONNECTION = "bleDuplicateConnection";
    private static final String TAG_OGSC_WL_COMMAND_SEND_TIMEOUT = "ogscWlCommandSendTimeOut";
    private static final String TAG_OGSC_WL_COMMAND_SEND_RETRY_COUNT = "ogscWlCommandSendRetryCount";
    private static final String TAG_OGSC_CONNECTION_CANCEL_DALAY_TIME = "ogscConnectionCancelDelayTime";
    private static final String TAG_OGSC_TIME_UPDATE_RULE = "ogscTimeUpdateRule";
    private static final String TAG_BLE_TIME = "bgBleTime";

    /**
     * More device-level element names. language opens a block of language codes; the others fill
     * device or user-input fields.
     */
    private static final String TAG_DISPLAY_NAME = "displayName";
    private static final String TAG_DISPLAY_SUB_NAME = "displaySubName";
    private static final String TAG_DEVICE_TYPE = "deviceType";
    private static final String TAG_MAX_ID = "maxID";
    private static final String TAG_LANGUAGE = "language";
    private static final String TAG_SLEEP_ALARM = "sleepAlarm";
    private static final String TAG_SLEEP_AUTO_LIGHTING = "sleepAutoLighting";
    private static final String TAG_BODY_TEMP_ALARM_SETTING = "bodyTemperatureAlarm";
    private static final String TAG_ACTIVITY_METER_WEIGHT_REDUCTION_TARGET = "weightReductionTarget";

    /**
     * Extra item names accepted by the display-setting branches along with the body and activity
     * items. convertSettingDisplayNameToSettingId has no branch for them, so they get the id -1.
     */
    private static final String TAG_BASAL_TENSTUATION = "basalTenstuation";
    private static final String TAG_MENSTRUATION = "menstruation";
    private static final String TAG_PAIRING_GUIDANCE_SELECTION = "pairingGuidanceSelection";

    /**
     * Attribute names read from the current start tag, such as the equipment id on device and the
     * OS type on targetOS.
     */
    private static final String ATTR_ID = "id";
    private static final String ATTR_TYPE = "type";
    private static final String ATTR_VER = "ver";
    private static final String ATTR_OS = "os";

    /**
     * Child tags of display-setting and unit-setting items that start with this prefix hold a
     * localized name. The rest of the tag name is the language code; for example, disp_en gives
     * en.
     */
    private static final String PREFIX_LANGUAGE = "disp_";

    /**
     * Values of the id attribute on a setting name tag, matched exactly by convertNameToCode. Any
     * value without a branch there maps to NONE, and its order and unit are then ignored.
     */
    private static final String NAME_ID_USER_ID = "User ID";
    private static final String NAME_ID_WALK_STRIDE = "Walk Stride";
    private static final String NAME_ID_DISPLAY_SETTING = "Display Setting";
    private static final String NAME_ID_UNIT_SETTING = "Unit Setting";
    private static final String NAME_ID_AREA_SETTING = "Area Setting";

    /**
     * Display-setting item names that convertSettingDisplayNameToSettingId turns into fixed
     * numeric setting ids.
     */
    private static final String DISPLAY_SETTING_NAME_BODY_FAT_PERCENTAGE = "bodyfatPercentage";
    private static final String DISPLAY_SETTING_NAME_BUILT_FAT_PERCENTAGE_LEVEL = "builtfatPercentageLevel";
    private static final String DISPLAY_SETTING_NAME_SKELETAL_MUSCLE_RATE = "skeletalMuscleRate";
    private static final String DISPLAY_SETTING_NAME_BASAL_METABOLISM = "basalMetabolism";
    private static final String DISPLAY_SETTING_NAME_BMI = "bmi";
    private static final String DISPLAY_SETTING_NAME_BODY_AGE = "bodyAge";
    private static final String DISPLAY_SETTING_NAME_CLOCK = "clock";
    private static final String DISPLAY_SETTING_NAME_AEROBICS_STEP = "aerobicsStep";
    private static final String DISPLAY_SETTING_NAME_CALORIES = "calories";
    private static final String DISPLAY_SETTING_NAME_DISTANCE = "distance";
    private static final String DISPLAY_SETTING_NAME_STEPS = "steps";

    /**
     * Unit-setting item names. They equal the TAG_WEIGHT, TAG_HEIGHT_AND_WALKING_STRIDE and
     * TAG_DISTANCE strings that the unit-setting branches actually compare against.
     */
    private static final String UNIT_SETTING_NAME_WEIGHT = "weight";
    private static final String UNIT_SETTING_NAME_HEIGHT_AND_WALKING_STRIDE = "heightAndWalkingStride";
    private static final String UNIT_SETTING_NAME_DISTANCE = "distance";

    /**
     * More id attribute values for setting name tags. Each one that convertNameToCode maps gets
     * its own SETTING_CODE and order setter.
     */
    private static final String NAME_ID_SLEEP_ALARM = "Sleep Alarm";
    private static final String NAME_ID_SLEEP_FORMAT_TIME = "Sleep Format Time";
    private static final String NAME_ID_SLEEP_AUTO_LIGHTING = "Sleep Auto Lighting";
    private static final String NAME_ID_BODY_TEMP_ALARM_SETTING = "Temperature Alarm";
    private static final String NAME_ID_BODY_TEMP_BUZZER_SETTING = "Temperature Buzzer";
    private static final String NAME_ID_BODY_TEMP_BACKLIGHT_SETTING = "Temperature BackLight";
    private static final String NAME_ID_WEIGHT_REDUCTION_TARGET = "Weight Reduction Target";
    private static final String NAME_ID_ACTIVITY_METER = "Activity Meter";
    private static final String NAME_ID_ACTIVITY_METER_CALORIE_TARGET = "Activity Consumption Calorie Target";

    /**
     * Record for the osVer block currently open under targetOS. It is created when osVer starts
     * and appended, then cleared, when osVer ends.
     */
    private EquipmentCustomConfigData mEquipmentCustomConfigData;
    /**
     * Display-setting item currently open. It is created when an item tag opens inside
     * displaySetting and cleared once its language rows are emitted.
     */
    private EquipmentDisplaySettingData mEquipmentDisplaySettingData;
    /**
     * Result lists, one per record type, filled in document order and handed to the data model by
     * parseToDataModel.
     */
    private ArrayList<EquipmentInfoData> mEquipmentInfoDataList = new ArrayList<EquipmentInfoData>();
    private ArrayList<EquipmentLanguageData> mEquipmentLanguageDataList = new ArrayList<EquipmentLanguageData>();
    private ArrayList<EquipmentUserInputInfoData> mEquipmentUserInputInfoDataList = new ArrayList<EquipmentUserInputInfoData>();
    private ArrayList<EquipmentSettingOrderData> mEquipmentSettingOrderDataList = new ArrayList<EquipmentSettingOrderData>();
    private ArrayList<EquipmentDisplaySettingData> mEquipmentDisplaySettingDataList = new ArrayList<EquipmentDisplaySettingData>();
    private ArrayList<EquipmentDisplaySettingLanguageData> mEquipmentDisplaySettingLanguageDataList = new ArrayList<EquipmentDisplaySettingLanguageData>();
    private ArrayList<EquipmentUnitSettingData> mEquipmentUnitSettingDataList = new ArrayList<EquipmentUnitSettingData>();
    private ArrayList<EquipmentUnitSettingLanguageData> mEquipmentUnitSettingLanguageDataList = new ArrayList<EquipmentUnitSettingLanguageData>();
    private ArrayList<EquipmentVitalDataInfoData> mEquipmentVitalDataInfoDataList = new ArrayList<EquipmentVitalDataInfoData>();
    private ArrayList<EquipmentUnitConvertData> mEquipmentUnitConvertDataList = new ArrayList<EquipmentUnitConvertData>();
    private ArrayList<EquipmentCustomConfigData> mEquipmentCustomConfigDataList = new ArrayList<EquipmentCustomConfigData>();

    /**
     * Records under construction, null outside their section. A tag that writes to one of them
     * before the creating tag has run would dereference null, so child tags must follow the tag
     * that creates the record.
     */
    private EquipmentInfoData mEquipmentInfoData = null;
    private EquipmentUserInputInfoData mEquipmentUserInputInfoData = null;
    private EquipmentSettingOrderData mEquipmentSettingOrderData = null;
    private EquipmentUnitSettingData mEquipmentUnitSettingData = null;
    private EquipmentVitalDataInfoData mEquipmentVitalDataInfoData = null;
    private EquipmentUnitConvertData mEquipmentUnitConvertData = null;

    /**
     * Section state. It chooses which parseStartTagFor and parseEndTagFor method handles each tag,
     * and starts at NONE, where only device is recognised.
     */
    private TAG_PLACE mTagPlace = TAG_PLACE.NONE;
    /**
     * The user-input field that the next min, max or unit tag in userInputRange applies to. It
     * resets to NONE when that field's tag closes.
     */
    private USER_INPUT mUserInput = USER_INPUT.NONE;
    /**
     * Setting code taken from the last name tag inside setting. It chooses which order setter the
     * next order tag feeds, and resets to NONE when name closes.
     */
    private SETTING_CODE mSettingState = SETTING_CODE.NONE;
    /**
     * Boxed so it can be null outside a fromUnit block. It is copied into every unit-convert
     * record built by a toUnit while it is set.
     */
    private Integer mFromUnitId;
    /**
     * The type attribute of the enclosing targetOS. It is stamped onto every osVer record until
     * targetOS closes.
     */
    private String mOsType = null;
    /**
     * Maps a language code to the localized name for the setting item currently open. Each item
     * gets a fresh map, so names never carry over from one item to the next.
     */
    private HashMap<String, String> mLanguageMap = null;
    /**
     * True between the start and end of language. While it is set, any child start tag in the
     * device section that no earlier branch matches adds its text as a language code.
     */
    private boolean mIsLanguageTag = false;
    /**
     * Help URL chosen for the current device. When the device closes it is combined with each
     * language code through replaceLanguage, then reset to null.
     */
    private String mDeviceHelpUrl = null;
    /**
     * Language codes gathered for the current device, in document order. The list is cleared when
     * the device closes.
     */
    private ArrayList<String> mLanguageTagInfoList = new ArrayList<String>();
    /**
     * Element name compared for the help URL. The shown code only ever assigns it
     * TAG_DEVICE_HELP_OTHER.
     */
    private String mDeviceHelpTag = TAG_DEVICE_HELP_OTHER;

    /**
     * Only passes the stream to BaseParser and logs; all work happens in parseToDataModel and the
     * tag callbacks.
     */
    DeviceListConfigParser(InputStream inputStream) {
        super(inputStream);

        DebugLog.v(TAG, "DeviceListConfigParser()");
    }

    /**
     * Runs parseToDataModelImpl first, then passes the accumulated lists to the model constructor
     * in this fixed order. Any exception from the parse, including an invalid maxId, propagates,
     * and no model is returned.
     */
    @Override
    BaseDataModel parseToDataModel() throws XmlPullParserException, IOException {
        DebugLog.v(TAG, "parseToDataModel() start");

        parseToDataModelImpl();

        DeviceListConfigDataModel dataModel = new DeviceListConfigDataModel(
                mEquipmentInfoDataList,
                mEquipmentLanguageDataList,
                mEquipmentUserInputInfoDataList,
                mEquipmentSettingOrderDataList,
                mEquipmentDisplaySettingDataList,
                mEquipmentDisplaySettingLanguageDataList,
                mEquipmentUnitSettingDataList,
                mEquipmentUnitSettingLanguageDataList,
                mEquipmentVitalDataInfoDataList,
                mEquipmentUnitConvertDataList,
                mEquipmentCustomConfigDataList
        );

        DebugLog.v(TAG, "parseToDataModel() end");
        return dataModel;
    }

    /**
     * Routes a start tag by the current section. Only device leaves NONE, so tags before or
     * between devices are ignored; for example, a top-level order tag does nothing.
     */
    @Override
    void parseStartTag(String tag) throws XmlPullParserException, IOException {
        DebugLog.v(TAG, "parseStartTag() start");

        switch (mTagPlace) {
            case NONE:
                // Starts a new device record. Its id attribute, read with readIntFromAttribute
                // rather than the hex readers used for other ids, becomes the equipment id copied
                // into every child record of this device.
                if (tag.equals(TAG_DEVICE)) {
                    mEquipmentInfoData = new EquipmentInfoData();
                    mEquipmentInfoData.setEquipmentId(readIntFromAttribute(ATTR_ID));
                    mTagPlace = TAG_PLACE.DEVICE;
                }
                break;
            case DEVICE:
                parseStartTagForDevice(tag);
                break;
            case USER_INPUT_RANGE:
                parseStartTagForInputRange(tag);
                break;
            case SETTING:
                parseStartTagForSetting(tag);
                break;
            case DISPLAY_SETTING:
                parseStartTagForDisplaySetting(tag);
                break;
            case UNIT_SETTING:
                parseStartTagForUnitSetting(tag);
                break;
            case VITAL_DATA:
                parseStartTagForVitalData(tag);
                break;
            case UNIT_CONVERT:
                parseStartTagForUnitConvert(tag);
                break;
            case TARGET_OS:
                parseStartTagForCustomConfig(tag);
                break;
            default:
                // DO NOTHING
                break;
        }

        DebugLog.v(TAG, "parseStartTag() end");
    }

    /**
     * Routes end tags by the same section state. NONE falls through to default, so end tags
     * outside a device are ignored. A tag that closes a section is handled by that section's own
     * method, which then moves the state back out.
     */
    @Override
    void parseEndTag(String tag) throws XmlPullParserException, IOException {
        DebugLog.v(TAG, "parseEndTag() start");

        switch (mTagPlace) {
            case DEVICE:
                parseEndTagForDevice(tag);
                break;
            case USER_INPUT_RANGE:
                parseEndTagForInputRange(tag);
                break;
            case SETTING:
                parseEndTagForSetting(tag);
                break;
            case DISPLAY_SETTING:
                parseEndTagForDisplaySetting(tag);
                break;
            case UNIT_SETTING:
                parseEndTagForUnitSetting(tag);
                break;
            case VITAL_DATA:
                parseEndTagForVitalData(tag);
                break;
            case UNIT_CONVERT:
                parseEndTagForUnitConvert(tag);
                break;
            case TARGET_OS:
                parseEndTagForCustomConfig(tag);
                break;
            default:
                // DO NOTHING
                break;
        }

        DebugLog.v(TAG, "parseEndTag() end");
    }

    /**
     * Handles start tags directly under a device. Scalar children fill mEquipmentInfoData,
     * userInput children fill the user-input record, and section tags switch mTagPlace. Branches
     * are tested in order, so a name matched earlier always wins over the language fallback at the
     * end, even inside language.
     */
    private void parseStartTagForDevice(String tag) throws XmlPullParserException, IOException {
        DebugLog.v(TAG, "parseStartTagForDevice() start");
        DebugLog.d(TAG, "tag=" + tag);
        String stn;

        if (tag.equals(TAG_DISPLAY_NAME)) {
            mEquipmentInfoData.setDisplayName(readStringFromText());
        } else if (tag.equals(TAG_DISPLAY_SUB_NAME)) {
            mEquipmentInfoData.setDiplaySubName(readStringFromText());
        } else if (tag.equals(TAG_DEVICE_TYPE)) {
            mEquipmentInfoData.setType(readStringFromText());
        } else if (tag.equals(TAG_CATEGORY)) {
            // Category, classified and internal classified ids are read with readHexFromText,
            // while counts, timeouts and orders are read with readIntFromText.
            mEquipmentInfoData.setCategoryId(readHexFromText());
        } else if (tag.equals(TAG_STANDARD)) {
            // The standard is stored as a number; for example, the text WLP gives 1. An
            // unrecognised value such as XYZ leaves the standard field as it was.
            stn = readStringFromText();
            if(stn.equals(STANDARD_GLP_STRING)) {
                mEquipmentInfoData.setStandard(2);
            } else if (stn.equals(STANDARD_WLP_STRING)) {
                mEquipmentInfoData.setStandard(1);
            } else if (stn.equals(STANDARD_BLP_STRING)) {
                mEquipmentInfoData.setStandard(3);
            }
        } else if (tag.equals(TAG_MAX_ID)) {
            // maxId is stored as read and only checked when the device closes, in
            // checkEquipmentInfoData.
            mEquipmentInfoData.setMaxId(readIntFromText());
        } else if (tag.equals(TAG_DEVICE_REGIST)) {
            mEquipmentInfoData.setDeviceRegist(readIntFromText());
        } else if (tag.equals(TAG_CLASSIFIED_DEVICE_ID)) {
            mEquipmentInfoData.setClassfiedId(readHexFromText());
        } else if (tag.equals(TAG_INTERNAL_CLASSIFIED_DEVICE_ID)) {
            mEquipmentInfoData.setInternalClassfiedId(readHexFromText());
        } else if (tag.equals(TAG_BLE_SCAN_LOCAL_NAME)) {
            mEquipmentInfoData.setBleScanLocalName(readStringFromText());
        } else if (tag.equals(TAG_BG_BLE)) {
            mEquipmentInfoData.setBackground(readBoolFromText());
        } else if (tag.equals(TAG_INDEX_INFO)) {
            mEquipmentInfoData.setIndexInfo(readStringFromText());
        } else if (tag.equals(TAG_REGIST_SCAN_MAX_TIMEOUT)) {
            mEquipmentInfoData.setRegistScanMaxTimeout(readIntFromText());
        } else if (tag.equals(TAG_REGSIT_SCAN_MIN_TIMEOUT)) {
            mEquipmentInfoData.setRegistScanMinTimeout(readIntFromText());
        } else if (tag.equals(TAG_DEVICE_SCAN_TIMEOUT)) {
            mEquipmentInfoData.setDeviceScanTimeout(readIntFromText());
        } else if (tag.equals(TAG_DEVICE_CONNECT_TIMEOUT)) {
            mEquipmentInfoData.setDeviceConnectTimeout(readIntFromText());
        } else if (tag.equals(TAG_PIN_CODE_INPUT)) {
            mEquipmentInfoData.setPinCodeInput(readBoolFromText());
        } else if (tag.equals(TAG_BLE_CHIP_NAME)) {
            mEquipmentInfoData.setBleChipName(readStringFromText());
        } else if (tag.equals(TAG_SSP_MODE)) {
            mEquipmentInfoData.setSspMode(readStringFromText());
        } else if (tag.equals(mDeviceHelpTag)) {
            String os = readStringFromAttributeWithEmpty(ATTR_OS);
            if (os==null || os.equals("Android"))
                mDeviceHelpUrl = readStringFromText();
        } else if (tag.equals(TAG_LANGUAGE)) {
            mIsLanguageTag = true;
        } else if (tag.equals(TAG_ORDER)) {
            mEquipmentInfoData.setDisplayOrder(readIntFromText());
        } else if (tag.equals(TAG_USER_INPUT)) {
            mEquipmentUserInputInfoData = new EquipmentUserInputInfoData();
            mEquipmentUserInputInfoData.setEquipmentId(mEquipmentInfoData.getEquipmentId());
        } else if (tag.equals(TAG_BIRTH_DAY)) {
            mEquipmentUserInputInfoData.setBirthDayOrder(readIntFromText());
        } else if (tag.equals(TAG_HEIGHT)) {
            mEquipmentUserInputInfoData.setHeightOrder(readIntFromText());
        } else if (tag.equals(TAG_WEIGHT)) {
            mEquipmentUserInputInfoData.setWeightOrder(readIntFromText());
        } else if (tag.equals(TAG_GENDER)) {
            mEquipmentUserInputInfoData.setGenderOrder(readIntFromText());
        } else if (tag.equals(TAG_WALK_STRIDE)){
            mEquipmentUserInputInfoData.setStrideOrder(readIntFromText());
        } else if (tag.equals(TAG_USER_AREA)) {
            mEquipmentUserInputInfoData.setAreaOrder(readIntFromText());
        } else if (tag.equals(TAG_BODY_TEMP_ALARM_SETTING)) {
            mEquipmentUserInputInfoData.setBodyTemperatureAlarmOrder(readIntFromText());
        } else if (tag.equals(TAG_ACTIVITY_METER_WEIGHT_REDUCTION_TARGET)) {
            mEquipmentUserInputInfoData.setWeightReductionTargetOrder(readIntFromText());
        } else if (tag.equals(TAG_PAIRING_GUIDANCE_SELECTION)) {
            mEquipmentUserInputInfoData.setPairingGuidanceSelectionOrder(readIntFromText());
        } else if (tag.equals(TAG_USER_INPUT_RANGE)) {
            mTagPlace = TAG_PLACE.USER_INPUT_RANGE;
        } else if (tag.equals(TAG_SETTING)) {
            mTagPlace = TAG_PLACE.SETTING;
            mEquipmentSettingOrderData = new EquipmentSettingOrderData();
            mEquipmentSettingOrderData.setEquipmentId(mEquipmentInfoData.getEquipmentId());
        } else if (tag.equals(TAG_VITAL_DATA)) {
            mTagPlace = TAG_PLACE.VITAL_DATA;
        } else if (tag.equals(TAG_UNIT_CONVERT)) {
            mTagPlace = TAG_PLACE.UNIT_CONVERT;
        } else if (tag.equals(TAG_TARGET_OS)) {
            mTagPlace = TAG_PLACE.TARGET_OS;
            mOsType = readStringFromAttribute(ATTR_TYPE);
        } else if (mIsLanguageTag) {
            mLanguageTagInfoList.add(readStringFromText());
        }

        DebugLog.v(TAG, "parseStartTagForDevice() end");
    }

    /**
     * Uses two levels of state. A field tag (birthDay, height, weight, walkStride, userArea,
     * gender) sets mUserInput, and later min, max or unit tags write to that field. For example,
     * height followed by min with text 100 calls setHeightMin with the string 100.
     */
    private void parseStartTagForInputRange(String tag) throws XmlPullParserException, IOException {
        DebugLog.v(TAG, "parseStartTagForInputRange() start");

        if (tag.equals(TAG_BIRTH_DAY)) {
            mUserInput = USER_INPUT.BIRTH_DAY;
        } else if (tag.equals(TAG_HEIGHT)) {
            mUserInput = USER_INPUT.HEIGHT;
        } else if (tag.equals(TAG_WEIGHT)) {
            mUserInput = USER_INPUT.WEIGHT;
        } else if (tag.equals(TAG_WALK_STRIDE)) {
            mUserInput = USER_INPUT.WALK_STRIDE;
        } else if (tag.equals(TAG_USER_AREA)) {
            mUserInput = USER_INPUT.USER_AREA;
        } else if (tag.equals(TAG_GENDER)) {
            mUserInput = USER_INPUT.GENDER;
        } else if (tag.equals(TAG_MIN)) {
            switch (mUserInput) {
                case BIRTH_DAY:
                    mEquipmentUserInputInfoData.setBirthDayMin(readStringFromText());
                    break;
                case HEIGHT:
                    mEquipmentUserInputInfoData.setHeightMin(readStringFromText());
                    break;
                case WEIGHT:
                    mEquipmentUserInputInfoData.setWeightMin(readStringFromText());
                    break;
                case WALK_STRIDE:
                    mEquipmentUserInputInfoData.setStrideMin(readStringFromText());
                    break;
                case USER_AREA:
                    mEquipmentUserInputInfoData.setAreaMin(readIntFromText());
                    break;
                default:
                    // DO NOTHING
                    break;
            }
        } else if (tag.equals(TAG_MAX)) {
            switch (mUserInput) {
                case BIRTH_DAY:
                    mEquipmentUserInputInfoData.setBirthDayMax(readStringFromText());
                    break;
                case HEIGHT:
                    mEquipmentUserInputInfoData.setHeightMax(readStringFromText());
                    break;
                case WEIGHT:
                    mEquipmentUserInputInfoData.setWeightMax(readStringFromText());
                    break;
                case WALK_STRIDE:
                    mEquipmentUserInputInfoData.setStrideMax(readStringFromText());
                    break;
                case USER_AREA:
                    mEquipmentUserInputInfoData.setAreaMax(readIntFromText());
                    break;
                default:
                    // DO NOTHING
                    break;
            }
        } else if (tag.equals(TAG_UNIT)) {
            switch (mUserInput) {
                case HEIGHT:
                    mEquipmentUserInputInfoData.setHeightUnit(readHexFromText());
                    break;
                case WEIGHT:
                    mEquipmentUserInputInfoData.setWeightUnit(readHexFromText());
                    break;
                case WALK_STRIDE:
                    mEquipmentUserInputInfoData.setStrideUnit(readHexFromText());
                    break;
                default:
                    // DO NOTHING
                    break;
            }
        }

        DebugLog.v(TAG, "parseStartTagForInputRange() end");
    }

    /**
     * Inside setting, each name tag picks a SETTING_CODE from its id attribute. The order and unit
     * tags that follow while that name is open apply to that code.
     */
    private void parseStartTagForSetting(String tag) throws XmlPullParserException, IOException {
        DebugLog.v(TAG, "parseStartTagForSetting() start");
        Integer order;

        if (tag.equals(TAG_NAME)) {
            mSettingState = convertNameToCode(readStringFromAttribute(ATTR_ID));
        } else if (tag.equals(TAG_ORDER)) {
            // The order text is read before the switch, so it is consumed even when the code is
            // NONE; in that case the value is dropped.
            order = readIntFromText();
            switch (mSettingState) {
                case USER_ID:
                    mEquipmentSettingOrderData.setUserIdOrder(order);
                    break;
                case WALKSTRIDE:
                    mEquipmentSettingOrderData.setStrideOrder(order);
                    break;
                case DISPLAY_SETTING:
                    mEquipmentSettingOrderData.setDisplaySettingOrder(order);
                    break;
                case UNIT_SETTING:
                    mEquipmentSettingOrderData.setUnitSettingOrder(order);
                    break;
                case AREA:
                    mEquipmentSettingOrderData.setAreaOrder(order);
                    break;
                case SLEEP_ALARM:
                    mEquipmentSettingOrderData.setSleepAlarmOrder(order);
                    break;
                case SLEEP_FORMAT_TIME:
                    mEquipmentSettingOrderData.setSleepFormatTimeOrder(order);
                    break;
                case SLEEP_AUTO_LIGHTING:
                    mEquipmentSettingOrderData.setSleepAutoLightingOrder(order);
                    break;
                case BODY_TEMPERATURE_ALARM_SETTING:
                    mEquipmentSettingOrderData.setBodyTemperatureAlarmOrder(order);
                    break;
                case BODY_TEMPERATURE_BUZZER_SETTING:
                    mEquipmentSettingOrderData.setBodyTemperatureBuzzerOrder(order);
                    break;
                case BODY_TEMPERATURE_BACKLIGHT_SETTING:
                    mEquipmentSettingOrderData.setBodyTemperatureBacklightOrder(order);
                    break;
                case WEIGHT_REDUCTION_TARGET:
                    mEquipmentSettingOrderData.setActivityMeterWeightReductionTargetOrder(order);
                    break;
                case ACTIVITY_METER_CALORIE_TARGET:
                    mEquipmentSettingOrderData.setActivityMeterConsumptionCalorieTargetOrder(order);
                    break;
                default:
                    // DO NOTHING
                    break;
            }
        } else if (tag.equals(TAG_UNIT)) {
            // Only the walk-stride setting keeps a unit; a unit under any other name is not read.
            switch (mSettingState) {
                case WALKSTRIDE:
                    mEquipmentSettingOrderData.setStrideUnit(readHexFromText());
                    break;
                default:
                    //DO NOTHING
                    break;
            }
        } else if (tag.equals(TAG_DISPLAY_SETTING)) {
            // Switches to displaySetting. Item records are created by its child tags, not here.
            mTagPlace = TAG_PLACE.DISPLAY_SETTING;
        } else if (tag.equals(TAG_UNIT_SETTING)) {
            mTagPlace = TAG_PLACE.UNIT_SETTING;
            mLanguageMap = new HashMap<String, String>();
        }

        DebugLog.v(TAG, "parseStartTagForSetting() end");
    }

    /**
     * Builds one display-setting record per item tag and collects its localized names. The order,
     * display, edit, default and disp_ tags all write to the item opened most recently, so they
     * must appear inside an item.
     */
    private void parseStartTagForDisplaySetting(String tag) throws XmlPullParserException, IOException {
        DebugLog.v(TAG, "parseStartTagForDisplaySetting() start");

        if (tag.equals(TAG_ORDER)) {
            mEquipmentDisplaySettingData.setDisplayOrder(readIntFromText());
        } else if (   tag.equals(TAG_BODY_FAT_PERCENTAGE    )
                   || tag.equals(TAG_BUILT_FAT_PERCENTAGE_LEVEL)
                   || tag.equals(TAG_SKELTAL_MUSCLE_RATE    )
                   || tag.equals(TAG_BASE_METABOLISM        )
                   || tag.equals(TAG_BMI                    )
                   || tag.equals(TAG_BODY_AGE               )
                   || tag.equals(TAG_CLOCK                  )
                   || tag.equals(TAG_AEROBICS_STEP          )
                   || tag.equals(TAG_CALORIES               )
                   || tag.equals(TAG_DISTANCE               )
                   || tag.equals(TAG_STEPS                  )
                   || tag.equals(TAG_BASAL_TENSTUATION      )
                   || tag.equals(TAG_MENSTRUATION           )
        ) {
            // Each item gets a new record and a new language map. The equipment id links the
            // record to its device, and the setting id comes from the item tag name.
            mEquipmentDisplaySettingData = new EquipmentDisplaySettingData();
            mLanguageMap = new HashMap<String, String>();
            mEquipmentDisplaySettingData.setEquipmentId(mEquipmentInfoData.getEquipmentId());
            Integer settingId = convertSettingDisplayNameToSettingId(tag);
            mEquipmentDisplaySettingData.setSettingId(settingId);
        } else if (tag.equals(TAG_DISPLAY)) {
            // display, edit and default are on/off values read through readOnOffFromText.
            mEquipmentDisplaySettingData.setIsDisplay(readOnOffFromText());
        } else if (tag.equals(TAG_EDIT)) {
            mEquipmentDisplaySettingData.setIsEdit(readOnOffFromText());
        } else if (tag.equals(TAG_DEFAULT)) {
            mEquipmentDisplaySettingData.setDefaultEdit(readOnOffFromText());
        } else if (tag.startsWith(PREFIX_LANGUAGE)) {
            String langCode = tag.split(PREFIX_LANGUAGE)[1];
            mLanguageMap.put(langCode, readStringFromText());
        }


        DebugLog.v(TAG, "parseStartTagForDisplaySetting() end");
    }

    /**
     * Follows the same pattern as display settings for the weight, heightAndWalkingStride and
     * distance items, plus a unit tag read as hex into the item's input unit.
     */
    private void parseStartTagForUnitSetting(String tag) throws XmlPullParserException, IOException {
        DebugLog.v(TAG, "parseStartTagForUnitSetting() start");
        if (tag.equals(TAG_ORDER)) {
            mEquipmentUnitSettingData.setDisplayOrder(readIntFromText());
        } else if (   tag.equals(TAG_WEIGHT)
                   || tag.equals(TAG_HEIGHT_AND_WALKING_STRIDE)
                   || tag.equals(TAG_DISTANCE)
        ) {
            // Each unit-setting item gets its own record and language map, with the setting id
            // from convertSettingUnitNameToSettingId.
            mEquipmentUnitSettingData = new EquipmentUnitSettingData();
            mLanguageMap = new HashMap<String, String>();
            mEquipmentUnitSettingData.setEquipmentId(mEquipmentInfoData.getEquipmentId());
            Integer settingId = convertSettingUnitNameToSettingId(tag);
            mEquipmentUnitSettingData.setSettingId(settingId);
        } else if (tag.equals(TAG_DISPLAY)) {
            mEquipmentUnitSettingData.setIsDisplay(readOnOffFromText());
        } else if (tag.equals(TAG_EDIT)) {
            mEquipmentUnitSettingData.setIsEdit(readOnOffFromText());
        } else if (tag.equals(TAG_DEFAULT)) {
            mEquipmentUnitSettingData.setDefaultEdit(readOnOffFromText());
        } else if (tag.equals(TAG_UNIT)) {
            mEquipmentUnitSettingData.setInputUnit(readHexFromText());
        } else if (tag.startsWith(PREFIX_LANGUAGE)) {
            // Same prefix split as for display settings: the part after disp_ is the code, and a
            // repeated code overwrites the earlier name.
            String langCode = tag.split(PREFIX_LANGUAGE)[1];
            mLanguageMap.put(langCode, readStringFromText());
        }

        DebugLog.v(TAG, "parseStartTagForUnitSetting() end");
    }

    /**
     * Each index tag opens a vital-data record whose index id is the hex id attribute. unit and
     * order then fill it until index closes.
     */
    private void parseStartTagForVitalData(String tag) throws XmlPullParserException, IOException {
        DebugLog.v(TAG, "parseStartTagForVitalData() start");

        if (tag.equals(TAG_INDEX)) {
            mEquipmentVitalDataInfoData = new EquipmentVitalDataInfoData();
            mEquipmentVitalDataInfoData.setEquipmentId(mEquipmentInfoData.getEquipmentId());
            mEquipmentVitalDataInfoData.setIndexId(readHexFromAttribute(ATTR_ID));
        } else if (tag.equals(TAG_UNIT)) {
            mEquipmentVitalDataInfoData.setInputUnit(readHexFromText());
        } else if (tag.equals(TAG_ORDER)) {
            mEquipmentVitalDataInfoData.setDisplayOrder(readIntFromText());
        }

        DebugLog.v(TAG, "parseStartTagForVitalData() end");
    }

    /**
     * Pairs units. fromUnit stores its id, and each toUnit inside it creates a record with that
     * from id and its own to id. formula text fills the record from the most recent toUnit. For
     * example, one fromUnit with two toUnit children gives two records that share the from id.
     */
    private void parseStartTagForUnitConvert(String tag) throws XmlPullParserException, IOException {
        DebugLog.v(TAG, "parseStartTagForUnitConvert() start");

        if (tag.equals(TAG_FROM_UNIT_ID)) {
            mFromUnitId = readHexFromAttribute(ATTR_ID);
        } else if (tag.equals(TAG_TO_UNIT_ID)) {
            // If toUnit is not inside a fromUnit, mFromUnitId is null here, and the record gets a
            // null from id.
            mEquipmentUnitConvertData = new EquipmentUnitConvertData();
            mEquipmentUnitConvertData.setEquipmentId(mEquipmentInfoData.getEquipmentId());
            mEquipmentUnitConvertData.setFromUnitId(mFromUnitId);
            mEquipmentUnitConvertData.setToUnitId(readHexFromAttribute(ATTR_ID));
        } else if (tag.equals(TAG_FORMULA)) {
            mEquipmentUnitConvertData.setFormula(readStringFromText());
        }

        DebugLog.v(TAG, "parseStartTagForUnitConvert() end");
    }

    /**
     * Each osVer inside targetOS opens a record stamped with the targetOS type and the ver
     * attribute. The timing and retry tags after it fill that record until osVer closes.
     */
    private void parseStartTagForCustomConfig(String tag) throws XmlPullParserException, IOException {
        DebugLog.v(TAG, "parseStartTagForCustomConfig() start");

        if (tag.equals(TAG_OS_VER)) {
            mEquipmentCustomConfigData = new EquipmentCustomConfigData();
            mEquipmentCustomConfigData.setEquipmentId(mEquipmentInfoData.getEquipmentId());
            mEquipmentCustomConfigData.setOsType(mOsType);
            mEquipmentCustomConfigData.setOsVersion(readStringFromAttribute(ATTR_VER));
        } else if (tag.equals(TAG_BLE_CONNECTION_TIMEOUT)) {
            mEquipmentCustomConfigData.setConnectionTimeout(readIntFromText());
        } else if (tag.equals(TAG_BLE_FIRST_CONNECTION_WAIT_TIMEOUT)) {
            mEquipmentCustomConfigData.setFirstConnectionTimeout(readIntFromText());
        } else if (tag.equals(TAG_BLE_SYSTEM_COMMUNICATION_TIMEOUT)) {
            mEquipmentCustomConfigData.setSystemCommunicationTimeout(readIntFromText());
        } else if (tag.equals(TAG_BLE_SYSTEM_COMMUNICATION_RETRY_COUNT)) {
            mEquipmentCustomConfigData.setSystemCommunicationRetryCount(readIntFromText());
        } else if (tag.equals(TAG_BLE_COMMUNICATION_PREPARATION_TIMEOUT)) {
            mEquipmentCustomConfigData.setCommunicationPreparationTimeout(readIntFromText());
        } else if (tag.equals(TAG_BLE_DUPLICATE_CONNECTION)) {
            mEquipmentCustomConfigData.setDuplicateConnection(readBoolFromText());
        } else if (tag.equals(TAG_OGSC_WL_COMMAND_SEND_TIMEOUT)) {
            mEquipmentCustomConfigData.setWlCommandSendTimeout(readIntFromText());
        } else if (tag.equals(TAG_OGSC_WL_COMMAND_SEND_RETRY_COUNT)) {
            mEquipmentCustomConfigData.setWlCommandSendRetryCount(readIntFromText());
        } else if (tag.equals(TAG_OGSC_CONNECTION_CANCEL_DALAY_TIME)) {
            mEquipmentCustomConfigData.setConnectionCancelDelayTime(readIntFromText());
        } else if (tag.equals(TAG_OGSC_TIME_UPDATE_RULE)) {
            mEquipmentCustomConfigData.setTimeUpdateRule(readIntFromText());
        } else if (tag.equals(TAG_BLE_TIME)) {
            mEquipmentCustomConfigData.setBgInterval(readStringFromText());
        }

        DebugLog.v(TAG, "parseStartTagForCustomConfig() end");
    }

    /**
     * Closing a device finalises it. Validation runs first, so an invalid maxId throws before the
     * device or its language rows enter any list.
     */
    private void parseEndTagForDevice(String tag) throws XmlPullParserException, IOException {
        DebugLog.v(TAG, "parseEndTagForDevice() start");

        if (tag.equals(TAG_DEVICE)) {
            checkEquipmentInfoData(mEquipmentInfoData);
            mEquipmentInfoDataList.add(mEquipmentInfoData);
            // Makes one language row per collected code, with the help URL passed through
            // replaceLanguage for that code. With no codes, no rows are made. mDeviceHelpUrl is
            // passed as it is, null included, when no matching help tag appeared.
            for (String language : mLanguageTagInfoList) {
                EquipmentLanguageData equipmentLanguageData = new EquipmentLanguageData();
                String url = replaceLanguage(mDeviceHelpUrl, language);
                equipmentLanguageData.setEquipmentId(mEquipmentInfoData.getEquipmentId());
                equipmentLanguageData.setGuidanceFileUrl(url);
                equipmentLanguageData.setLanguageCode(language);
                mEquipmentLanguageDataList.add(equipmentLanguageData);
            }
            // Per-device state is cleared so the next device starts fresh. The state returns to
            // NONE, where only another device tag is recognised.
            mEquipmentInfoData = null;
            mDeviceHelpUrl = null;
            mLanguageTagInfoList.clear();
            mTagPlace = TAG_PLACE.NONE;
        } else if (tag.equals(TAG_USER_INPUT)) {
            mEquipmentUserInputInfoDataList.add(mEquipmentUserInputInfoData);
        } else if (tag.equals(TAG_LANGUAGE)) {
            mIsLanguageTag = false;
        }

        DebugLog.v(TAG, "parseEndTagForDevice() end");
    }

    /**
     * Closing userInputRange returns to the device section and drops the user-input reference.
     * Closing a field tag resets mUserInput, so a later min or max is not written to the previous
     * field.
     */
    private void parseEndTagForInputRange(String tag) throws XmlPullParserException, IOException {
        DebugLog.v(TAG, "parseEndTagForInputRange() start");

        if (tag.equals(TAG_USER_INPUT_RANGE)) {
            mTagPlace = TAG_PLACE.DEVICE;
            mEquipmentUserInputInfoData = null;
        } else if (tag.equals(TAG_BIRTH_DAY)
                || tag.equals(TAG_HEIGHT)
                || tag.equals(TAG_WEIGHT)
                || tag.equals(TAG_WALK_STRIDE)
                || tag.equals(TAG_GENDER)
                || tag.equals(TAG_USER_AREA)
                || tag.equals(TAG_PAIRING_GUIDANCE_SELECTION)
                ) {
            mUserInput = USER_INPUT.NONE;
        }

        DebugLog.v(TAG, "parseEndTagForInputRange() end");
    }

    /**
     * Closing name clears the code, so a stray order is ignored. Closing setting appends the order
     * record to its list, then returns to the device section.
     */
    private void parseEndTagForSetting(String tag) throws XmlPullParserException, IOException {
        DebugLog.v(TAG, "parseEndTagForSetting() start");

        if (tag.equals(TAG_NAME)) {
            mSettingState = SETTING_CODE.NONE;
        } else if (tag.equals(TAG_SETTING)) {
            mTagPlace = TAG_PLACE.DEVICE;
            mEquipmentSettingOrderDataList.add(mEquipmentSettingOrderData);
            mEquipmentSettingOrderData = null;
            mTagPlace = TAG_PLACE.DEVICE;
        }

        DebugLog.v(TAG, "parseEndTagForSetting() end");
    }

    /**
     * An item end appends its record, then emits one language row per map entry with the same
     * equipment and setting ids. HashMap iteration order is unspecified, so these rows need not
     * follow document order. Closing displaySetting returns to setting.
     */
    private void parseEndTagForDisplaySetting(String tag) throws XmlPullParserException, IOException {
        DebugLog.v(TAG, "parseEndTagForDisplaySetting() start");

        if (   tag.equals(TAG_BODY_FAT_PERCENTAGE    )
            || tag.equals(TAG_BUILT_FAT_PERCENTAGE_LEVEL)
            || tag.equals(TAG_SKELTAL_MUSCLE_RATE    )
            || tag.equals(TAG_BASE_METABOLISM        )
            || tag.equals(TAG_BMI                    )
            || tag.equals(TAG_BODY_AGE               )
            || tag.equals(TAG_CLOCK                  )
            || tag.equals(TAG_AEROBICS_STEP          )
            || tag.equals(TAG_CALORIES               )
            || tag.equals(TAG_DISTANCE               )
            || tag.equals(TAG_STEPS                  )
            || tag.equals(TAG_BASAL_TENSTUATION      )
            || tag.equals(TAG_MENSTRUATION           )
        ) {
            mEquipmentDisplaySettingDataList.add(mEquipmentDisplaySettingData);
            for (String langCode  : mLanguageMap.keySet()) {
                EquipmentDisplaySettingLanguageData equipmentDisplaySettingLanguageData = new EquipmentDisplaySettingLanguageData();
                equipmentDisplaySettingLanguageData.setEquipmentId(mEquipmentInfoData.getEquipmentId());
                equipmentDisplaySettingLanguageData.setSettingId(mEquipmentDisplaySettingData.getSettingId());
                equipmentDisplaySettingLanguageData.setLanguageCode(langCode);
                equipmentDisplaySettingLanguageData.setDisplaySettingName(mLanguageMap.get(langCode));
                mEquipmentDisplaySettingLanguageDataList.add(equipmentDisplaySettingLanguageData);
            }
            mEquipmentDisplaySettingData = null;
            mLanguageMap = null;
        } else if (tag.equals(TAG_DISPLAY_SETTING)) {
            mTagPlace = TAG_PLACE.SETTING;
        }

        DebugLog.v(TAG, "parseEndTagForDisplaySetting() end");
    }

    /**
     * Emits unit-setting records and their language rows the same way as display settings; closing
     * unitSetting returns to setting.
     */
    private void parseEndTagForUnitSetting(String tag) throws XmlPullParserException, IOException {
        DebugLog.v(TAG, "parseEndTagForUnitSetting() start");

        if (   tag.equals(TAG_WEIGHT)
            || tag.equals(TAG_HEIGHT_AND_WALKING_STRIDE)
            || tag.equals(TAG_DISTANCE)
        ) {
            mEquipmentUnitSettingDataList.add(mEquipmentUnitSettingData);
            for (String langCode  : mLanguageMap.keySet()) {
                EquipmentUnitSettingLanguageData equipmentUnitSettingLanguageData = new EquipmentUnitSettingLanguageData();
                equipmentUnitSettingLanguageData.setEquipmentId(mEquipmentInfoData.getEquipmentId());
                equipmentUnitSettingLanguageData.setSettingId(mEquipmentUnitSettingData.getSettingId());
                equipmentUnitSettingLanguageData.setLanguageCode(langCode);
                equipmentUnitSettingLanguageData.setDisplaySettingName(mLanguageMap.get(langCode));
                mEquipmentUnitSettingLanguageDataList.add(equipmentUnitSettingLanguageData);
            }
            mEquipmentUnitSettingData = null;
            mLanguageMap = null;
        } else if (tag.equals(TAG_UNIT_SETTING)) {
            mTagPlace = TAG_PLACE.SETTING;
        }

        DebugLog.v(TAG, "parseEndTagForUnitSetting() end");
    }

    /**
     * Closing index appends the vital-data record; closing vitalData returns to the device
     * section.
     */
    private void parseEndTagForVitalData(String tag) throws XmlPullParserException, IOException {
        DebugLog.v(TAG, "parseEndTagForVitalData() start");

        if (tag.equals(TAG_INDEX)) {
            mEquipmentVitalDataInfoDataList.add(mEquipmentVitalDataInfoData);
            mEquipmentVitalDataInfoData = null;
        } else if (tag.equals(TAG_VITAL_DATA)) {
            mTagPlace = TAG_PLACE.DEVICE;
        }

        DebugLog.v(TAG, "parseEndTagForVitalData() end");
    }

    /**
     * Closing fromUnit clears the stored from id. Closing toUnit appends its record, including any
     * formula read. Closing unitConvert returns to the device section.
     */
    private void parseEndTagForUnitConvert(String tag) throws XmlPullParserException, IOException {
        DebugLog.v(TAG, "parseEndTagForUnitConvert() start");

        if (tag.equals(TAG_FROM_UNIT_ID)) {
            mFromUnitId = null;
        } else if (tag.equals(TAG_TO_UNIT_ID)) {
            mEquipmentUnitConvertDataList.add(mEquipmentUnitConvertData);
            mEquipmentUnitConvertData = null;
        } else if (tag.equals(TAG_UNIT_CONVERT)) {
            mTagPlace = TAG_PLACE.DEVICE;
        }

        DebugLog.v(TAG, "parseEndTagForUnitConvert() end");
    }

    /**
     * Closing targetOS forgets the OS type and returns to the device section; closing osVer
     * appends its record.
     */
    private void parseEndTagForCustomConfig(String tag) throws XmlPullParserException, IOException {
        DebugLog.v(TAG, "parseEndTagForCustomConfig() start");

        if (tag.equals(TAG_TARGET_OS)) {
            mTagPlace = TAG_PLACE.DEVICE;
            mOsType = null;
        } else if (tag.equals(TAG_OS_VER)) {
            mEquipmentCustomConfigDataList.add(mEquipmentCustomConfigData);
            mEquipmentCustomConfigData = null;
        }

        DebugLog.v(TAG, "parseEndTagForCustomConfig() end");
    }

    /**
     * Accepts only a maxId of 1, 2 or 4. For example, 3 or 0 is logged, then thrown as an
     * XmlPullParserException carrying the value, which stops the parse.
     */
    private void checkEquipmentInfoData(EquipmentInfoData data) throws XmlPullParserException {
        DebugLog.v(TAG, "checkEquipmentInfoData() start");

        int maxId = data.getMaxId();
        if (maxId != 1 && maxId != 2 && maxId != 4) {
            DebugLog.v(TAG, "checkEquipmentInfoData() XmlPullParserException" + maxId + " is invalid maxId value");
            throw new XmlPullParserException("checkEquipmentInfoData invalid maxId value is " + maxId);
        }

        DebugLog.v(TAG, "checkEquipmentInfoData() end");
    }

    /**
     * Maps a name id attribute to a SETTING_CODE by exact, case-sensitive match. Anything else,
     * such as user id in lower case, gives NONE.
     */
    private SETTING_CODE convertNameToCode(String name) {
        DebugLog.v(TAG, "convertNameToCode() start");

        SETTING_CODE ret;
        if (name.equals(NAME_ID_USER_ID)) {
            ret = SETTING_CODE.USER_ID;
        } else if (name.equals(NAME_ID_WALK_STRIDE)) {
            ret = SETTING_CODE.WALKSTRIDE;
        } else if (name.equals(NAME_ID_DISPLAY_SETTING)) {
            ret = SETTING_CODE.DISPLAY_SETTING;
        } else if (name.equals(NAME_ID_UNIT_SETTING)) {
            ret = SETTING_CODE.UNIT_SETTING;
        } else if (name.equals(NAME_ID_AREA_SETTING)) {
            ret = SETTING_CODE.AREA;
        } else if (name.equals(NAME_ID_SLEEP_ALARM)) {
            ret = SETTING_CODE.SLEEP_ALARM;
        } else if (name.equals(NAME_ID_SLEEP_FORMAT_TIME)) {
            ret = SETTING_CODE.SLEEP_FORMAT_TIME;
        } else if (name.equals(NAME_ID_SLEEP_AUTO_LIGHTING)) {
            ret = SETTING_CODE.SLEEP_AUTO_LIGHTING;
        } else if (name.equals(NAME_ID_BODY_TEMP_ALARM_SETTING)) {
            ret = SETTING_CODE.BODY_TEMPERATURE_ALARM_SETTING;
        } else if (name.equals(NAME_ID_BODY_TEMP_BUZZER_SETTING)) {
            ret = SETTING_CODE.BODY_TEMPERATURE_BUZZER_SETTING;
        } else if (name.equals(NAME_ID_BODY_TEMP_BACKLIGHT_SETTING)) {
            ret = SETTING_CODE.BODY_TEMPERATURE_BACKLIGHT_SETTING;
        } else if (name.equals(NAME_ID_WEIGHT_REDUCTION_TARGET)) {
            ret = SETTING_CODE.WEIGHT_REDUCTION_TARGET;
        } else if (name.equals(NAME_ID_ACTIVITY_METER_CALORIE_TARGET)) {
            ret = SETTING_CODE.ACTIVITY_METER_CALORIE_TARGET;
        } else {
            ret = SETTING_CODE.NONE;
        }

        DebugLog.v(TAG, "convertNameToCode() end");
        return ret;
    }

    /**
     * Exact-match table from display-setting item name to a fixed numeric setting id. The id is
     * stored on the record and on its language rows; an unlisted name gives -1.
     */
    private int convertSettingDisplayNameToSettingId(String name) {
        DebugLog.v(TAG, "convertSettingNameToSettingId() start");

        int ret;
        if (name.equals(DISPLAY_SETTING_NAME_BODY_FAT_PERCENTAGE)) {
            ret = 268439561;
        } else if (name.equals(DISPLAY_SETTING_NAME_BUILT_FAT_PERCENTAGE_LEVEL)) {
            ret = 268439562;
        } else if (name.equals(DISPLAY_SETTING_NAME_SKELETAL_MUSCLE_RATE)) {
            ret = 268439563;
        } else if (name.equals(DISPLAY_SETTING_NAME_BASAL_METABOLISM)) {
            ret = 268439564;
        } else if (name.equals(DISPLAY_SETTING_NAME_BMI)) {
            ret = 268439565;
        } else if (name.equals(DISPLAY_SETTING_NAME_BODY_AGE)) {
            ret = 268439566;
        } else if (name.equals(DISPLAY_SETTING_NAME_CLOCK)) {
            ret = 268443649;
        } else if (name.equals(DISPLAY_SETTING_NAME_AEROBICS_STEP)) {
            ret = 268443650;
        } else if (name.equals(DISPLAY_SETTING_NAME_CALORIES)) {
            ret = 268443651;
        } else if (name.equals(DISPLAY_SETTING_NAME_DISTANCE)) {
            ret = 268443652;
        } else if (name.equals(DISPLAY_SETTING_NAME_STEPS)) {
            ret = 268443653;
        } else {
            ret = -1;
        }

        DebugLog.v(TAG, "convertSettingNameToSettingId() end");
        return ret;
    }

    /**
     * Every unit-setting record and its language rows therefore carry the setting id -1, whichever
     * item tag opened them.
     */
    private int convertSettingUnitNameToSettingId(String name) {
        DebugLog.v(TAG, "convertSettingUnitNameToSettingId() start");

        // No unit setting name has an id mapping
        int ret = -1;

        DebugLog.v(TAG, "convertSettingUnitNameToSettingId() end");
        return ret;
    }

    /**
     * Which part of a device block the parser is in. Every value except NONE has a start and end
     * handler pair.
     */
    private enum TAG_PLACE {
        NONE,
        DEVICE,
        USER_INPUT_RANGE,
        SETTING,
        DISPLAY_SETTING,
        UNIT_SETTING,
        VITAL_DATA,
        UNIT_CONVERT,
        TARGET_OS,
    }

    /**
     * Field chosen inside userInputRange. GENDER is tracked, but no min, max or unit case acts on
     * it.
     */
    private enum USER_INPUT {
        NONE,
        BIRTH_DAY,
        HEIGHT,
        WEIGHT,
        WALK_STRIDE,
        USER_AREA,
        GENDER,
    }

    /**
     * Codes produced by convertNameToCode. Every value except NONE has its own order setter in
     * parseStartTagForSetting.
     */
    private enum SETTING_CODE {
        NONE,
        USER_ID,
        WALKSTRIDE,
        DISPLAY_SETTING,
        UNIT_SETTING,
        AREA,
        SLEEP_ALARM,
        SLEEP_FORMAT_TIME,
        SLEEP_AUTO_LIGHTING,
        BODY_TEMPERATURE_ALARM_SETTING,
        BODY_TEMPERATURE_BUZZER_SETTING,
        BODY_TEMPERATURE_BACKLIGHT_SETTING,
        WEIGHT_REDUCTION_TARGET,
        ACTIVITY_METER_CALORIE_TARGET,

    }
}
