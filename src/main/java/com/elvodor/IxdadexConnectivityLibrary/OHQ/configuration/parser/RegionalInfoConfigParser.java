/*
 * Reads a regional configuration XML stream and collects it into one RegionalConfigData,
 * per-language URL and message entries, height, weight and stride range lists, and
 * incoming-notification config and language lists, all wrapped by parseToDataModel into a
 * RegionalConfigDataModel. The start-tag and end-tag overrides share section state held in fields:
 * the open terms section, the open user setting section, whether a language list is open, and
 * whether an incomingNotify block for Android is open. Range values are gathered from child tags
 * and turned into a list entry when the enclosing height, weight or walkstride end tag arrives
 * inside userInputRange. Language entries are built only after parseToDataModelImpl returns,
 * because they need both complete language lists and both body maps.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.parser;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.BaseDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.RegionalConfigData;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.RegionalConfigDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.RegionalHeightConfigData;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.RegionalIncomingNotifyConfigData;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.RegionalIncomingNotifyLanguageData;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.RegionalLanguageData;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.RegionalStrideConfigData;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.RegionalWeightConfigData;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

class RegionalInfoConfigParser extends BaseParser {

    private static final String TAG = DebugLog.getLogTag(RegionalInfoConfigParser.class);

    /**
     * Element and attribute names matched against incoming tags; ATTR_DEFAULT and TAG_DEFAULT
     * share the text "default", but one is read as an attribute and the other is matched as an
     * element name.
     */
    private static final String TAG_NAME = "name";
    private static final String TAG_COUNTRY_CODE = "countryCode";
    private static final String TAG_LANGUAGE = "language";
    private static final String ATTR_DEFAULT = "default";
    private static final String TAG_CONTENT_LANGUAGE = "contentLanguage";
    private static final String TAG_CONTACT_EMAIL = "contact";
    private static final String TAG_NOTICE_MESSAGE_URL = "infoUrl";
    private static final String TAG_NOTICE_MESSAGE_DOWNLOAD = "infoData";
    private static final String TAG_RESIDENT_AREA = "residentArea";
    private static final String TAG_CLOUD_URL = "cloudUrl";
    private static final String TAG_APP_ID = "appID";
    private static final String TAG_APP_KEY = "appKey";
    private static final String TAG_TIMEOUT = "timeout";
    private static final String TAG_ACCOUNT_TYPE = "accountType";
    private static final String TAG_TERMS_OF_USER = "termsOfUse";
    private static final String TAG_TERMS_OF_USER_VER = "termsOfUseVer";
    private static final String TAG_TERMS_OF_USE_CLOUD = "termsOfUse_Cloud";
    private static final String TAG_TERMS_OF_USE_CLOUD_VER = "termsOfUseCVer";
    private static final String TAG_PRIVACY_POLICY = "privacyPolicy";
    private static final String TAG_PRIVACY_POLICY_VER = "privacyPolicyVer";
    private static final String TAG_APP_PACKAGE_NAME = "appPackageName";
    private static final String TAG_CATEGORY = "category";
    private static final String TAG_PRIORITY_TEXT = "priorityText";
    private static final String TAG_NOTIFY_ENABLE = "notifyEnable";
    private static final String TAG_ORDER = "order";
    private static final String TAG_USER_INPUT_DEFAULT = "userInputDefault";
    private static final String TAG_USER_INPUT_RANGE = "userInputRange";
    private static final String TAG_USER_SELECT_UNIT = "appSetting";
    private static final String TAG_HEIGHT = "height";
    private static final String TAG_WEIGHT = "weight";
    private static final String TAG_WALKSTRIDE = "walkstride";
    private static final String TAG_DEFAULT = "default";
    private static final String TAG_UNIT = "unit";
    private static final String TAG_MIN = "min";
    private static final String TAG_MAX = "max";
    private static final String TAG_DISTANCE = "distance";
    private static final String TAG_BPRESSURE = "bloodPressure";
    private static final String TAG_BGLUCOSE = "bloodGlucose";
    private static final String TAG_FIRST_DAY = "firstday";
    private static final String TAG_NETWORK_SETTING = "networkSetting";
    private static final String TAG_TEMPERATURE = "temperature";
    private static final String TAG_START_UP_URL = "startUpUrl";
    private static final String TAG_BACKUP = "backup";
    private static final String TAG_MAIL_ATTACHED_TYPE = "mailAttachedType";
    private static final String TAG_CONTACT_EMAIL_BODY_RESID = "contactEmailBodyResId";
    private static final String TAG_IDENTIFIER = "identifier";
    private static final String TAG_NOTIFY = "notify";
    private static final String TAG_TARGET_OS = "targetOS";
    private static final String TAG_INCOMING_NOTIFY = "incomingNotify";
    private static final String ATTR_ID = "id";
    private static final String ATTR_ITEM = "item";
    /**
     * Any start tag ending in this suffix that no earlier branch matched is taken as a terms body,
     * with the language id taken from the text before the first underscore, e.g. "ja_body" gives
     * "ja".
     */
    private static final String TAG_SUFFIX_BODY = "_body";
    private static final String TAG_LETTER_BODY = "letterBody";

    private static final String ATTR_VER = "ver";
    private static final String ATTR_OS_TYPE = "type";
    private static final String ATTR_VALUE_NEEDAGREE = "needAgree";
    private static final String ATTR_VALUE_YES = "Yes";

    /**
     * Stored as the privacy policy needAgree flag; a needAgree value of "Yes" in any letter case
     * gives 1, anything else gives 0.
     */
    private static final int NEEDAGREE_YES = 1;
    private static final int NEEDAGREE_NO = 0;
    /**
     * Stored as the notifyEnable flag of a notification entry; only the exact text "Yes" gives 1.
     */
    public static final int NOTIFY_ENABLE_YES = 1;
    public static final int NOTIFY_ENABLE_NO = 0;

    /**
     * Only a targetOS whose type attribute equals this exactly, including case, turns on recording
     * of notification data.
     */
    private static final String OS_ANDROID = "Android";

    /**
     * Id attribute of the last Android notify tag read; every name entry that follows copies it,
     * until the next Android notify tag replaces it.
     */
    private int mNotificationId;
    /**
     * Id of the enclosing incomingNotify tag, copied into every notification and language entry
     * read inside it.
     */
    private String mEquipmentId;

    /**
     * Filled field by field as tags are read; range end tags read its area id back, so later
     * entries depend on what was set before them.
     */
    private RegionalConfigData mRegionalConfigData = new RegionalConfigData();
    /**
     * Notification entry under construction between an Android notify start tag and its end tag;
     * set to null at each notify end tag.
     */
    private RegionalIncomingNotifyConfigData mRegionalIncomingNotifyConfigData;
    /**
     * Language entry under construction between an Android name start tag and its end tag; set to
     * null at each name end tag.
     */
    private RegionalIncomingNotifyLanguageData mRegionalIncomingNotifyLanguageData;

    /**
     * Holds the URLs exactly as read; createRegionalLanguageData uses them as templates and passes
     * each through replaceLanguage once per language.
     */
    private RegionalLanguageData mBaseRegionalLanguageData = new RegionalLanguageData();
    private ArrayList<RegionalHeightConfigData> mRegionalHeightConfigDataList = new ArrayList<>();
    private ArrayList<RegionalWeightConfigData> mRegionalWeightConfigDataList = new ArrayList<>();
    private ArrayList<RegionalStrideConfigData> mRegionalStrideConfigDataList = new ArrayList<>();

    /**
     * Terms bodies keyed by language id; a later duplicate body tag for the same language replaces
     * the earlier text.
     */
    private HashMap<String, String> mTermsOfUseBody = new HashMap<>();
    private HashMap<String, String> mTermsOfUseCloudBody = new HashMap<>();

    /**
     * Terms section currently open, or null outside one; decides which body map a _body tag is
     * written to.
     */
    private ENUM_TAG_TERMS_OF_USE mTagTermsOfUse = null;
    /**
     * User setting section currently open, or null outside one; decides whether a height or weight
     * tag gives a default unit, a selected unit or a range.
     */
    private ENUM_TAG_USER mTagUser = null;
    /**
     * Scratch values of the range being read, overwritten by each default, unit, min or max tag
     * and set back to null when an entry is made; the walkstride entry neither uses nor clears
     * mDefault.
     */
    private Integer mUnit = null;
    private String mMax = null;
    private String mMin = null;
    private String mDefault = null;

    /**
     * While true, any start tag that no named branch matches is read as one language entry.
     */
    private boolean mIsLanguageTag = false;
    /**
     * Language ids in document order; a repeated id is kept each time it appears.
     */
    private ArrayList<String> mLanguageTagInfoList = new ArrayList<>();

    /**
     * Same role as the language list fields, for children of contentLanguage.
     */
    private boolean mIsContentLanguageTag = false;
    private ArrayList<String> mContentLanguageTagInfoList = new ArrayList<>();

    /**
     * True between incomingNotify start and end tags; the notify, name, identifier and similar
     * tags are only matched while it is set.
     */
    private boolean mIsTagIncomingNotify;
    /**
     * Set by each targetOS tag and not cleared at the end of incomingNotify, so it keeps its value
     * until the next targetOS tag.
     */
    private boolean mIsTargetOs;
    private ArrayList<RegionalIncomingNotifyConfigData> mRegionalIncomingNotifyConfigDataList = new ArrayList<>();
    private ArrayList<RegionalIncomingNotifyLanguageData> mRegionalIncomingNotifyLanguageDataList = new ArrayList<>();

    /**
     * Marks which terms section a _body tag belongs to.
     */
    private enum ENUM_TAG_TERMS_OF_USE {
        TERMS_OF_USE,
        TARMS_OF_USE_CLOUD
    }

    /**
     * Marks which user setting section a height, weight or walkstride tag belongs to.
     */
    private enum ENUM_TAG_USER {
        USER_INPUT_DEFAULT,
        USER_INPUT_RANGE,
        USER_SELECT_UNIT
    }

    /**
     * Constructor
     *
     * @param inputStream stream of the regional configuration XML
     */
    RegionalInfoConfigParser(InputStream inputStream) {
        super(inputStream);

        DebugLog.v(TAG, "RegionalInfoConfigParser()");
    }

    /**
     * Runs the parse through parseToDataModelImpl, then expands the per-language data and passes
     * the collected config, language list and all five entry lists to the model.
     */
    @Override
    BaseDataModel parseToDataModel() throws XmlPullParserException, IOException {
        DebugLog.v(TAG, "parseToDataModel() start");

        parseToDataModelImpl();

        // Built here rather than during the parse because a language can appear in either list and
        // needs bodies that may come after it in the document.
        ArrayList<RegionalLanguageData> regionalLanguageDataList = createRegionalLanguageData(mBaseRegionalLanguageData,
                mTermsOfUseBody,
                mTermsOfUseCloudBody);

        BaseDataModel baseDataModel = new RegionalConfigDataModel(mRegionalConfigData,
                regionalLanguageDataList,
                mRegionalHeightConfigDataList,
                mRegionalWeightConfigDataList,
                mRegionalStrideConfigDataList,
                mRegionalIncomingNotifyConfigDataList,
                mRegionalIncomingNotifyLanguageDataList);

        DebugLog.v(TAG, "parseToDataModel() end");

        return baseDataModel;
    }

    /**
     * Matches the tag against a fixed chain of branches where the first match wins; tags that
     * match no branch, and are not inside a language list, are ignored without error.
     */
    @Override
    void parseStartTag(String tag) throws XmlPullParserException, IOException {
        DebugLog.v(TAG, "parseStartTag() start");
        DebugLog.v(TAG + "Nyu", "parseStartTag() tag = " + tag);

        if (tag.equals(TAG_RESIDENT_AREA)) {

            // The area id must be read before any userInputRange section, since each range entry
            // copies the area id current at its end tag.
            mRegionalConfigData.setAreaId(readIntFromText());

        } else if (tag.equals(TAG_LANGUAGE)) {

            // Only opens the list; each language is read later by the fallback branch near the end
            // of this method.
            mIsLanguageTag = true;

        } else if (tag.equals(TAG_CONTENT_LANGUAGE)) {

            mIsContentLanguageTag = true;

        } else if (tag.equals(TAG_CONTACT_EMAIL)) {

            mRegionalConfigData.setContactsEmail(readStringFromText());

        } else if (tag.equals(TAG_NOTICE_MESSAGE_URL)) {

            // Stored as a template; each language gets its own copy through replaceLanguage.
            mBaseRegionalLanguageData.setNoticeMessageUrl(readStringFromText());

        } else if (tag.equals(TAG_NOTICE_MESSAGE_DOWNLOAD)) {

            mBaseRegionalLanguageData.setNoticeMessageDownload(readStringFromText());

        } else if (tag.equals(TAG_RESIDENT_AREA)) {

            mRegionalConfigData.setAreaId(readIntFromText());

        } else if (tag.equals(TAG_CLOUD_URL)) {

            mRegionalConfigData.setCloudUrl(readStringFromText());

        } else if (tag.equals(TAG_APP_ID)) {

            mRegionalConfigData.setCloudAppId(readStringFromText());

        } else if (tag.equals(TAG_APP_KEY)) {

            mRegionalConfigData.setCloudAppKey(readStringFromText());

        } else if (tag.equals(TAG_TIMEOUT)) {

            mRegionalConfigData.setCloudTimeout(readIntFromText());

        } else if (tag.equals(TAG_ACCOUNT_TYPE)) {

            mRegionalConfigData.setCloudAccountType(readIntFromText());

        } else if (tag.equals(TAG_COUNTRY_CODE)) {

            mRegionalConfigData.setCloudCountryCode(readStringFromText());

        } else if (tag.equals(TAG_TERMS_OF_USER)) {

            mTagTermsOfUse = ENUM_TAG_TERMS_OF_USE.TERMS_OF_USE;

        } else if (tag.equals(TAG_TERMS_OF_USE_CLOUD)) {

            mTagTermsOfUse = ENUM_TAG_TERMS_OF_USE.TARMS_OF_USE_CLOUD;

        } else if (tag.equals(TAG_TERMS_OF_USER_VER)) {

            // The ver attribute gives the version stored in the config, and the element text gives
            // the terms URL template.
            mRegionalConfigData.setAppTermsVersion(readStringFromAttribute(ATTR_VER));
            mBaseRegionalLanguageData.setAppTermsUrl(readStringFromText());

        } else if (tag.equals(TAG_TERMS_OF_USE_CLOUD_VER)) {

            mRegionalConfigData.setCloudTermsVersion(readStringFromAttribute(ATTR_VER));
            mBaseRegionalLanguageData.setCloudTermsUrl(readStringFromText());

        } else if (tag.endsWith(TAG_SUFFIX_BODY)) {

            // The part before the first underscore is the language; which map receives the text
            // depends on the terms section opened by termsOfUse or termsOfUse_Cloud.
            String languageId = tag.split("_")[0];
            switch (mTagTermsOfUse) {
                case TERMS_OF_USE:
                    mTermsOfUseBody.put(languageId, readStringFromText());
                    break;
                case TARMS_OF_USE_CLOUD:
                    mTermsOfUseCloudBody.put(languageId, readStringFromText());
                    break;
                default:
                    DebugLog.v(TAG, "parseStartTag() XmlPullParserException");
                    throw new XmlPullParserException("parseToDataModel() invalid place tag for letterBody");
            }

        } else if (tag.equals(TAG_PRIVACY_POLICY_VER)) {

            // Both privacyPolicyVer and privacyPolicy write the privacy URL, so whichever appears
            // later in the document wins.
            mBaseRegionalLanguageData.setPrivacyUrl(readStringFromText());

        } else if (tag.equals(TAG_PRIVACY_POLICY)) {
            // The catch turns a failed needAgree read into an empty string, so a privacyPolicy tag
            // without the attribute stores 0 instead of ending the parse.
            String needAgree = "";
            try {
                needAgree = readStringFromAttribute(ATTR_VALUE_NEEDAGREE);
            } catch (XmlPullParserException ignored) {

            }
            if (needAgree.equalsIgnoreCase(ATTR_VALUE_YES)) {
                mRegionalConfigData.setPrivacyPolicyNeedAgree(NEEDAGREE_YES);
            } else {
                mRegionalConfigData.setPrivacyPolicyNeedAgree(NEEDAGREE_NO);
            }

            mBaseRegionalLanguageData.setPrivacyUrl(readStringFromText());
        } else if (tag.equals(TAG_USER_INPUT_DEFAULT)) {

            // The three section tags only set mTagUser; parseEndTag clears it when the section
            // closes.
            mTagUser = ENUM_TAG_USER.USER_INPUT_DEFAULT;

        } else if (tag.equals(TAG_USER_INPUT_RANGE)) {

            mTagUser = ENUM_TAG_USER.USER_INPUT_RANGE;

        } else if (tag.equals(TAG_USER_SELECT_UNIT)) {
            mTagUser = ENUM_TAG_USER.USER_SELECT_UNIT;
        } else if (tag.equals(TAG_HEIGHT)) {

            // Inside userInputDefault the text is the default unit, inside appSetting the selected
            // unit; inside userInputRange the values come from child tags and are saved when the
            // height end tag arrives.
            switch (mTagUser) {
                case USER_INPUT_DEFAULT:
                    mRegionalConfigData.setHeightUnit(readHexFromText());
                    break;
                case USER_INPUT_RANGE:
                    // DO NOTHING
                    break;
                case USER_SELECT_UNIT:
                    mRegionalConfigData.setSelectHeightUnit(readHexFromText());
                    break;
                default:
                    DebugLog.v(TAG, "parseStartTag() XmlPullParserException");
                    throw new XmlPullParserException("parseToDataModel() invalid place tag for height");
            }

        } else if (tag.equals(TAG_WEIGHT)) {

            switch (mTagUser) {
                case USER_INPUT_DEFAULT:
                    mRegionalConfigData.setWeightUnit(readHexFromText());
                    break;
                case USER_INPUT_RANGE:
                    // DO NOTHING
                    break;
                case USER_SELECT_UNIT:
                    mRegionalConfigData.setSelectWeightUnit(readHexFromText());
                    break;
                default:
                    DebugLog.v(TAG, "parseStartTag() XmlPullParserException");
                    throw new XmlPullParserException("parseToDataModel() invalid place tag for weight");
            }

        } else if (tag.equals(TAG_WALKSTRIDE)) {

            // Walkstride is accepted only inside userInputRange; any other section reaches the
            // default branch and raises an XmlPullParserException.
            switch (mTagUser) {
                case USER_INPUT_RANGE:
                    // DO NOTHING
                    break;
                default:
                    DebugLog.v(TAG, "parseStartTag() XmlPullParserException");
                    throw new XmlPullParserException("parseToDataModel() invalid place tag for walkstride");
            }
        } else if (tag.equals(TAG_DEFAULT)) {

            // These four tags are matched in every section; they only produce an entry when a
            // range end tag follows inside userInputRange.
            mDefault = readStringFromText();

        } else if (tag.equals(TAG_UNIT)) {

            mUnit = readHexFromText();

        } else if (tag.equals(TAG_MIN)) {

            mMin = readStringFromText();

        } else if (tag.equals(TAG_MAX)) {

            mMax = readStringFromText();

        } else if (tag.equals(TAG_DISTANCE)) {
            // Selected units and settings from appSetting; these tags are matched by name alone,
            // regardless of the open section.
            mRegionalConfigData.setSelectDistanceUnit(readHexFromText());
        } else if (tag.equals(TAG_BPRESSURE)) {
            mRegionalConfigData.setSelectBpressureUnit(readHexFromText());
        } else if (tag.equals(TAG_BGLUCOSE)) {
            mRegionalConfigData.setSelectBglucoseUnit(readHexFromText());
        } else if (tag.equals(TAG_FIRST_DAY)) {
            mRegionalConfigData.setSelectFirstday(readIntFromText());
        } else if (tag.equals(TAG_NETWORK_SETTING)) {
            mRegionalConfigData.setSelectNetworkSetting(readIntFromText());
        } else if (tag.equals(TAG_TEMPERATURE)) {
            mRegionalConfigData.setSelectTemperatureUnit(readHexFromText());
        } else if (tag.equals(TAG_START_UP_URL)) {
            mRegionalConfigData.setStartupUrl(readStringFromText());
        } else if (tag.equals(TAG_BACKUP)) {
            mRegionalConfigData.setSyncInterval(readIntFromText());
        } else if (tag.equals(TAG_MAIL_ATTACHED_TYPE)) {
            mRegionalConfigData.setMailAttachedType(readIntFromText());
        } else if (tag.equals(TAG_CONTACT_EMAIL_BODY_RESID)) {
            mRegionalConfigData.setContactEmailBodyResId(readStringFromText());
        } else if (tag.equals(TAG_INCOMING_NOTIFY)) {
            // A numeric id is normalized through Integer.parseInt, e.g. "007" becomes "7"; any
            // other id except "def" makes parseInt throw NumberFormatException.
            String tmp = readStringFromAttribute(ATTR_ID);
            DebugLog.v(TAG + "Nyu", "parseStartTag() TAG_INCOMING_NOTIFY tmp = " + tmp);
            // Numeric ids are normalized, "def" is kept as it is
            if (!tmp.equals("def")) {
                int tmpInt = Integer.parseInt(tmp);
                mEquipmentId = String.valueOf(tmpInt);
            } else {
                mEquipmentId = tmp;
            }
            mIsTagIncomingNotify = true;
        } else if (tag.equals(TAG_TARGET_OS) && mIsTagIncomingNotify) {
            // Any type other than exactly "Android" turns recording off, so the notify and name
            // tags that follow are skipped; the early return also skips the end log line.
            String tmp = readStringFromAttribute(ATTR_OS_TYPE);
            if (!tmp.equals(OS_ANDROID)) {
                mIsTargetOs = false;
                return;
            }
            mIsTargetOs = true;
        } else if (tag.equals(TAG_NOTIFY) && mIsTagIncomingNotify) {


            // A notify tag starts a new entry and its id is kept in mNotificationId so name
            // entries after it can carry the same id.
            if (mIsTargetOs) {
                mRegionalIncomingNotifyConfigData = new RegionalIncomingNotifyConfigData();
                mRegionalIncomingNotifyConfigData.setEquipmentId(mEquipmentId);
                mNotificationId = readIntFromAttribute(ATTR_ID);

                mRegionalIncomingNotifyConfigData.setNotificationId(mNotificationId);
            }
        } else if (tag.equals(TAG_NAME) && mIsTagIncomingNotify) {
            if (mIsTargetOs) {
                // The default attribute uses the with-empty reader and is compared
                // case-sensitively with "Yes"; a match makes this language the default on the
                // current notify entry, so the name tag must sit inside a notify tag.
                mRegionalIncomingNotifyLanguageData = new RegionalIncomingNotifyLanguageData();
                mRegionalIncomingNotifyLanguageData.setEquipmentId(mEquipmentId);
                mRegionalIncomingNotifyLanguageData.setNotificationId(mNotificationId);
                String def = readStringFromAttributeWithEmpty(ATTR_DEFAULT);
                DebugLog.v(TAG + "Nyu", "parseStartTag() def = " + def);
                String item = readStringFromAttribute(ATTR_ITEM);
                mRegionalIncomingNotifyLanguageData.setLanguageCode(item);
                if (def.equals(ATTR_VALUE_YES)) {
                    mRegionalIncomingNotifyConfigData.setDefaultLang(item);
                }
                String displayName = readStringFromText();
                DebugLog.v(TAG + "Nyu", "parseStartTag() displayName = " + displayName);
                mRegionalIncomingNotifyLanguageData.setDisplayName(displayName);

                DebugLog.v(TAG + "Nyu", "parseStartTag() mRegionalIncomingNotifyLanguageData.getEquipmentId() = " + mRegionalIncomingNotifyLanguageData.getEquipmentId());
                DebugLog.v(TAG + "Nyu", "parseStartTag() mRegionalIncomingNotifyLanguageData.getEquipmentId() = " + mRegionalIncomingNotifyLanguageData.getNotificationId());
                DebugLog.v(TAG + "Nyu", "parseStartTag() mRegionalIncomingNotifyLanguageData.getEquipmentId() = " + mRegionalIncomingNotifyLanguageData.getLanguageCode());
                DebugLog.v(TAG + "Nyu", "parseStartTag() mRegionalIncomingNotifyLanguageData.getEquipmentId() = " + mRegionalIncomingNotifyLanguageData.getDisplayName());
            }
        } else if (tag.equals(TAG_IDENTIFIER) && mIsTagIncomingNotify) {
            if (mIsTargetOs) {
                String notificationAppId = readStringFromText();
                mRegionalIncomingNotifyConfigData.setNotificationAppId(notificationAppId);
            }
        } else if (tag.equals(TAG_APP_PACKAGE_NAME) && mIsTagIncomingNotify) {
            if (mIsTargetOs) {
                String packageName = readStringFromText();
                mRegionalIncomingNotifyConfigData.setPackageName(packageName);
            }
        } else if (tag.equals(TAG_CATEGORY) && mIsTagIncomingNotify) {
            if (mIsTargetOs) {
                // The category text is read with the hex reader, unlike order, which uses the int
                // reader.
                int category = readHexFromText();
                mRegionalIncomingNotifyConfigData.setNotificationCategoryId(category);
            }
        } else if (tag.equals(TAG_PRIORITY_TEXT) && mIsTagIncomingNotify) {
            if (mIsTargetOs) {
                String priorityText;
                // A failure reading the text does not end the parse; the entry gets an empty
                // priority text and modTagCount(3) is called on the base parser before parsing
                // continues.
                try {
                    priorityText = readStringFromText();
                    mRegionalIncomingNotifyConfigData.setPriorityText(priorityText);
                } catch (XmlPullParserException e) {
                    priorityText = "";
                    mRegionalIncomingNotifyConfigData.setPriorityText(priorityText);
                    modTagCount(3);
                }
            }
        } else if (tag.equals(TAG_NOTIFY_ENABLE) && mIsTagIncomingNotify) {
            if (mIsTargetOs) {
                String notifyEnable = readStringFromText();
                // Case-sensitive, unlike the privacy and language checks; "yes" stores 0.
                if (notifyEnable.equals(ATTR_VALUE_YES)) {
                    mRegionalIncomingNotifyConfigData.setNotifyEnable(NOTIFY_ENABLE_YES);
                } else {
                    mRegionalIncomingNotifyConfigData.setNotifyEnable(NOTIFY_ENABLE_NO);
                }
            }
        } else if (tag.equals(TAG_ORDER) && mIsTagIncomingNotify) {
            if (mIsTargetOs) {
                int displayOrder = readIntFromText();
                mRegionalIncomingNotifyConfigData.setDisplayOrder(displayOrder);
            }
        } else if (mIsLanguageTag) {

            // Fallback for children of language: the element text is the language id and a default
            // attribute of "Yes" in any letter case marks the default language; a child whose name
            // is matched by an earlier branch is taken by that branch instead.
            String isDefault = readStringFromAttribute(ATTR_DEFAULT);

            String languageIdFromText = readStringFromText();
            mLanguageTagInfoList.add(languageIdFromText);
            if (isDefault.equalsIgnoreCase(ATTR_VALUE_YES)) {
                mRegionalConfigData.setDefaultLanguage(languageIdFromText);
            }

        } else if (mIsContentLanguageTag) {
            // Same handling for children of contentLanguage; when both list flags are set, only
            // the language list receives the entry.
            String isDefault = readStringFromAttribute(ATTR_DEFAULT);

            String languageIdFromText = readStringFromText();
            mContentLanguageTagInfoList.add(languageIdFromText);
            if (isDefault.equalsIgnoreCase(ATTR_VALUE_YES)) {
                mRegionalConfigData.setContentDefaultLanguage(languageIdFromText);
            }

        }

        DebugLog.v(TAG, "parseStartTag() end");
    }

    /**
     * Closes sections and stores finished entries; the section-end checks come first, and while
     * userInputRange is open every other end tag goes to the range branch, so notify, name,
     * incomingNotify and language end tags are not handled there.
     */
    @Override
    void parseEndTag(String tag) {
        DebugLog.v(TAG, "parseEndTag() start");

        if (tag.equals(TAG_TERMS_OF_USER) ||
                tag.equals(TAG_TERMS_OF_USE_CLOUD)) {
            // Leaving a terms of use section resets the current section.
            mTagTermsOfUse = null;

        } else if (tag.equals(TAG_USER_INPUT_DEFAULT) ||
                tag.equals(TAG_USER_INPUT_RANGE) ||
                tag.equals(TAG_USER_SELECT_UNIT)) {
            // Leaving a user setting section resets the current section.
            mTagUser = null;

        } else if (mTagUser == ENUM_TAG_USER.USER_INPUT_RANGE) {

            // For userInputRange containing height with unit, min, max and default children, the
            // height end tag creates one entry with the current area id and resets the scratch
            // values, so a missing child in the next range stays null.
            if (tag.equals(TAG_HEIGHT)) {
                RegionalHeightConfigData regionalHeightConfigData = new RegionalHeightConfigData();
                regionalHeightConfigData.setAreaId(mRegionalConfigData.getAreaId());
                regionalHeightConfigData.setHeightRangeUnit(mUnit);
                regionalHeightConfigData.setHeightRangeMin(mMin);
                regionalHeightConfigData.setHeightRangeMax(mMax);
                regionalHeightConfigData.setHeightRangeDefault(mDefault);
                mRegionalHeightConfigDataList.add(regionalHeightConfigData);

                mUnit = null;
                mMin = null;
                mMax = null;
                mDefault = null;
            } else if (tag.equals(TAG_WEIGHT)) {
                RegionalWeightConfigData regionalWeightConfigData = new RegionalWeightConfigData();
                regionalWeightConfigData.setAreaId(mRegionalConfigData.getAreaId());
                regionalWeightConfigData.setWeightRangeUnit(mUnit);
                regionalWeightConfigData.setWeightRangeMin(mMin);
                regionalWeightConfigData.setWeightRangeMax(mMax);
                regionalWeightConfigData.setWeightRangeDefault(mDefault);
                mRegionalWeightConfigDataList.add(regionalWeightConfigData);

                mUnit = null;
                mMin = null;
                mMax = null;
                mDefault = null;
            } else if (tag.equals(TAG_WALKSTRIDE)) {
                RegionalStrideConfigData regionalStrideConfigData = new RegionalStrideConfigData();
                regionalStrideConfigData.setAreaId(mRegionalConfigData.getAreaId());
                regionalStrideConfigData.setStrideRangeUnit(mUnit);
                regionalStrideConfigData.setStrideRangeMin(mMin);
                regionalStrideConfigData.setStrideRangeMax(mMax);
                mRegionalStrideConfigDataList.add(regionalStrideConfigData);

                mUnit = null;
                mMin = null;
                mMax = null;
            }
        } else if (tag.equals(TAG_NOTIFY) && mIsTagIncomingNotify) {
            // Only Android entries are listed; the field is cleared in either case so no entry
            // carries into the next notify tag.
            if (mIsTargetOs) {
                mRegionalIncomingNotifyConfigDataList.add(mRegionalIncomingNotifyConfigData);
            }
            mRegionalIncomingNotifyConfigData = null;
        } else if (tag.equals(TAG_NAME) && mIsTagIncomingNotify) {
            if (mIsTargetOs) {
                // Same rule for language entries: listed only for Android and always cleared
                // afterwards.
                mRegionalIncomingNotifyLanguageDataList.add(mRegionalIncomingNotifyLanguageData);
            }
            mRegionalIncomingNotifyLanguageData = null;
        } else if (tag.equals(TAG_INCOMING_NOTIFY)) {
            // Ends notification matching; mIsTargetOs is left as it is.
            mIsTagIncomingNotify = false;
        } else if (tag.equals(TAG_LANGUAGE)) {
            // Closing either list stops the fallback branches in parseStartTag from treating later
            // tags as languages.
            mIsLanguageTag = false;
        } else if (tag.equals(TAG_CONTENT_LANGUAGE)) {
            mIsContentLanguageTag = false;
        }

        DebugLog.v(TAG, "parseEndTag() end");
    }

    /**
     * Creates one RegionalLanguageData for each language read from the language
     * and contentLanguage tags.
     * <p>
     * Languages from the language tag get the terms update messages and the notice URLs,
     * languages from the contentLanguage tag get the terms and privacy URLs;
     * the URLs are adapted to the language with replaceLanguage.
     *
     * @param baseRegionalLanguageData URLs read from the configuration
     * @param letterBodyMap            terms of use update messages by language
     * @param letterCBodyMap           cloud terms of use update messages by language
     * @return regionalLanguageDataList
     */
    private ArrayList<RegionalLanguageData> createRegionalLanguageData(
            RegionalLanguageData baseRegionalLanguageData,
            Map<String, String> letterBodyMap,
            Map<String, String> letterCBodyMap) {

        DebugLog.v(TAG, "createRegionalLanguageData() start");

        // One entry per id in the combined list, in its order.
        ArrayList<RegionalLanguageData> regionalLanguageDataList = new ArrayList<>();

        // Union of the language and content language lists
        ArrayList<String> languageIdList = new ArrayList<>();
        // All language ids are copied as read, including any repeated id, so a language listed
        // twice yields two entries.
        for (String id : mLanguageTagInfoList) {
            languageIdList.add(id);
        }

        // Add only content languages that are not already listed
        for (String id : mContentLanguageTagInfoList) {
            // Example: language [en, ja] and contentLanguage [ja, fr] give [en, ja, fr].
            if (!languageIdList.contains(id)) {
                languageIdList.add(id);
            }
        }

        for (String id : languageIdList) {

            RegionalLanguageData regionalLanguageData = new RegionalLanguageData();

            regionalLanguageData.setLanguageId(id);
            // Every field starts as an empty string, so fields that do not apply to this
            // language's list are empty rather than unset.
            regionalLanguageData.setAppTermsUrl("");
            regionalLanguageData.setAppTermsUpdateMsg("");
            regionalLanguageData.setCloudTermsUrl("");
            regionalLanguageData.setCloudTermsUpdateMsg("");
            regionalLanguageData.setNoticeMessageUrl("");
            regionalLanguageData.setNoticeMessageDownload("");
            regionalLanguageData.setPrivacyUrl("");

            // With the example above, en gets only messages and notice URLs, fr only terms and
            // privacy URLs, and ja gets both sets.
            if (mLanguageTagInfoList.contains(id)) {
                // Map.get returns null for a language with no body tag, which replaces the empty
                // string set above.
                regionalLanguageData.setAppTermsUpdateMsg(letterBodyMap.get(id));
                regionalLanguageData.setCloudTermsUpdateMsg(letterCBodyMap.get(id));
                regionalLanguageData.setNoticeMessageUrl(replaceLanguage(baseRegionalLanguageData.getNoticeMessageUrl(), id));
                regionalLanguageData.setNoticeMessageDownload(replaceLanguage(baseRegionalLanguageData.getNoticeMessageDownload(), id));
            }

            if (mContentLanguageTagInfoList.contains(id)) {
                regionalLanguageData.setAppTermsUrl(replaceLanguage(baseRegionalLanguageData.getAppTermsUrl(), id));
                // Only the cloud terms URL is checked for null; when getCloudTermsUrl returns null
                // the entry keeps the empty string.
                if (baseRegionalLanguageData.getCloudTermsUrl() != null) {
                    regionalLanguageData.setCloudTermsUrl(replaceLanguage(baseRegionalLanguageData.getCloudTermsUrl(), id));
                }
                regionalLanguageData.setPrivacyUrl(replaceLanguage(baseRegionalLanguageData.getPrivacyUrl(), id));
            }

            // Entries are added even when the language is in only one list, so the returned size
            // equals the combined id count.
            regionalLanguageDataList.add(regionalLanguageData);
        }

        DebugLog.v(TAG, "createRegionalLanguageData() end");

        return regionalLanguageDataList;
    }

}
