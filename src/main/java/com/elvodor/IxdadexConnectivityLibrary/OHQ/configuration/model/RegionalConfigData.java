/*
 * Holds one region's configuration values as a plain mutable bean. These cover cloud connection
 * settings, terms and privacy-policy versions, unit and language choices, and contact and startup
 * details. Each getter and setter writes a verbose DebugLog line with the method name and value
 * before it returns or stores that value. No setter validates, converts or relates its argument to
 * any other field. Most fields are boxed Integer or String and stay null until set. The
 * mail-attachment type and the privacy-policy agreement flag are primitive ints that read 0 until
 * set, and the class holds no locks.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;

/**
 * Regional configuration data retained
 */
public class RegionalConfigData {

    /**
     * Computed once when the class loads and shared by every accessor's log call, so all lines
     * from this class appear under one tag.
     */
    private static final String TAG = DebugLog.getLogTag(RegionalConfigData.class);

    /**
     * Area ID
     */
    private Integer mAreaId;

    /**
     * Default contact email address
	 */
	private String mContactsEmail;

    /**
     * Cloud URL
	 */
	private String mCloudUrl;
	
	/**
     * Cloud App ID
	 */
	private String mCloudAppId;
	
	/**
     * Cloud App Secret
	 */
	private String mCloudAppKey;
	
	/**
     * Cloud connection timeout
	 */
	private Integer mCloudTimeout;
	
	/**
     * Cloud connection account type
     */
	private Integer mCloudAccountType;
	
	/**
     * Cloud country code
	 */
	private String mCloudCountryCode;
	
	/**
     * Version of App's Terms Of Use.
	 */
	private String mAppTermsVersion;
	
	/**
     * Version of Cloud's Terms Of Use.
	 */
	private String mCloudTermsVersion;
	
	/**
     * Cloud sync interval.
	 */
	private Integer mSyncInterval;
	
	/**
	 * Integer height-unit code, null until set; it is stored apart from mSelectHeightUnit, and
	 * nothing here keeps the two in step.
	 */
	private Integer mHeightUnit;
	
	/**
	 * Like mHeightUnit, this is held independently of mSelectWeightUnit and never compared with it
	 * in this class.
	 */
	private Integer mWeightUnit;

    /**
     * The Select* unit codes from here down are opaque Integers: nothing in this class maps them
     * to units or limits their range, so null, zero or negative values pass through unchanged.
     */
    private Integer mSelectDistanceUnit;

    private Integer mSelectHeightUnit;
	
	private Integer mSelectWeightUnit;
	
	private Integer mSelectBpressureUnit;
	
	private Integer mSelectBglucoseUnit;

    private Integer mSelectTemperatureUnit;

    /**
     * Integer code stored and returned as given; null until set.
     */
    private Integer mSelectFirstday;
	
    /**
     * Read through getContentDefaultLanguage, separately from mDefaultLanguage below; neither
     * falls back on the other when null.
     */
    private String mContentDefaultLanguage;

    private String mDefaultLanguage;

    /**
     * Reached through getSelectNetworkSetting and setSelectNetworkSetting rather than accessors
     * named after the field.
     */
    private Integer mNetworkSetting;

    /**
     * Primitive int, so it reads 0 rather than null before any set; its accessors box and unbox it
     * through Integer.
     */
    private int mMailAttachedType;

    private String mPrivacyPolicyVersion;

    /**
     * Also a primitive int: it starts at 0, and getPrivacyPolicyNeedAgree can never return null.
     */
    private int mPrivacyPolicyNeedAgree;

    /**
     * Held as a String, and stored and returned exactly as given, with no lookup or conversion.
     */
    private String mContactEmailBodyResId;

    /**
     * Kept as plain text; it is not parsed or checked as a URL here.
     */
    private String mStartupUrl;

    public Integer getAreaId() {
        // Logging happens before the return, so every read adds a verbose line; all accessors in
        // this class follow the same pattern.
        DebugLog.v(TAG, "getAreaId()" + " mAreaId:" + mAreaId);
        return mAreaId;
    }

    public void setAreaId(Integer areaId) {
        DebugLog.v(TAG, "setAreaId()" + " areaId:" + areaId);
        // Stores the argument as given; passing null returns the area ID to its initial unset
        // state.
        this.mAreaId = areaId;
    }

    public String getContactsEmail() {
        DebugLog.v(TAG, "getContactsEmail()" + " mContactsEmail:" + mContactsEmail);
        return mContactsEmail;
    }

    public void setContactsEmail(String contactsEmail) {
        DebugLog.v(TAG, "setContactsEmail()" + " contactsEmail:" + contactsEmail);
        this.mContactsEmail = contactsEmail;
    }

    public String getCloudUrl() {
        DebugLog.v(TAG, "getCloudUrl()" + " mCloudUrl:" + mCloudUrl);
        return mCloudUrl;
    }

    public void setCloudUrl(String cloudUrl) {
        DebugLog.v(TAG, "setCloudUrl()" + " cloudUrl:" + cloudUrl);
        // Stored without parsing or format checks, so a malformed or null URL is returned later
        // exactly as passed.
        this.mCloudUrl = cloudUrl;
    }

    public String getCloudAppId() {
        DebugLog.v(TAG, "getCloudAppId()" + " mCloudAppId:" + mCloudAppId);
        return mCloudAppId;
    }

    public void setCloudAppId(String cloudAppId) {
        DebugLog.v(TAG, "setCloudAppId()" + " cloudAppId:" + cloudAppId);
        this.mCloudAppId = cloudAppId;
    }

    public String getCloudAppKey() {
        // the secret itself is never written to the log
        DebugLog.v(TAG, "getCloudAppKey()" + " mCloudAppKey:" + (mCloudAppKey == null ? null : "****"));
        return mCloudAppKey;
    }

    public void setCloudAppKey(String cloudAppKey) {
        // Uses the same masking as the getter: a null key logs as "null" and any non-null value as
        // four asterisks, so the log shows only whether a key is present.
        DebugLog.v(TAG, "setCloudAppKey()" + " cloudAppKey:" + (cloudAppKey == null ? null : "****"));
        this.mCloudAppKey = cloudAppKey;
    }

    public Integer getCloudTimeout() {
        DebugLog.v(TAG, "getCloudTimeout()" + " mCloudTimeout:" + mCloudTimeout);
        return mCloudTimeout;
    }

    public void setCloudTimeout(Integer cloudTimeout) {
        DebugLog.v(TAG, "setCloudTimeout()" + " cloudTimeout:" + cloudTimeout);
        // No unit or range is applied; a null, zero or negative timeout is stored and returned
        // unchanged, and its meaning is left to callers.
        this.mCloudTimeout = cloudTimeout;
    }

    public Integer getCloudAccountType() {
        DebugLog.v(TAG, "getCloudAccountType()" + " mCloudAccountType:" + mCloudAccountType);
        return mCloudAccountType;
    }

    public void setCloudAccountType(Integer cloudAccountType) {
        DebugLog.v(TAG, "setCloudAccountType()" + " cloudAccountType:" + cloudAccountType);
        this.mCloudAccountType = cloudAccountType;
    }

    public String getCloudCountryCode() {
        DebugLog.v(TAG, "getCloudCountryCode()" + " mCloudCountryCode() :" + mCloudCountryCode);
        return mCloudCountryCode;
    }

    public void setCloudCountryCode(String cloudCountryCode) {
        DebugLog.v(TAG, "setCloudCountryCode()" + " cloudCountryCode:" + cloudCountryCode);
        // Stored exactly as passed, with no case folding or length check.
        this.mCloudCountryCode = cloudCountryCode;
    }

    public String getAppTermsVersion() {
        DebugLog.v(TAG, "getAppTermsVersion()" + " mAppTermsVersion() :" + mAppTermsVersion);
        return mAppTermsVersion;
    }

    public void setAppTermsVersion(String appTermsVersion) {
        DebugLog.v(TAG, "setAppTermsVersion()" + " appTermsVersion:" + appTermsVersion);
        // The version is kept as a string; this class never compares it with any other version.
        this.mAppTermsVersion = appTermsVersion;
    }

    public String getCloudTermsVersion() {
        DebugLog.v(TAG, "getCloudTermsVersion()" + " mCloudTermsVersion:" + mCloudTermsVersion);
        return mCloudTermsVersion;
    }

    public void setCloudTermsVersion(String cloudTermsVersion) {
        DebugLog.v(TAG, "setCloudTermsVersion()" + " cloudTermsVersion:" + cloudTermsVersion);
        this.mCloudTermsVersion = cloudTermsVersion;
    }

    public Integer getHeightUnit() {
        DebugLog.v(TAG, "getHeightUnit()" + " mHeightUnit:" + mHeightUnit);
        return mHeightUnit;
    }

    public void setHeightUnit(Integer heightUnit) {
        DebugLog.v(TAG, "setHeightUnit()" + " heightUnit:" + heightUnit);
        this.mHeightUnit = heightUnit;
    }

    public Integer getWeightUnit() {
        DebugLog.v(TAG, "getWeightUnit()" + " mWeightUnit:" + mWeightUnit);
        return mWeightUnit;
    }

    public void setWeightUnit(Integer weightUnit) {
        DebugLog.v(TAG, "setWeightUnit()" + " weightUnit:" + weightUnit);
        this.mWeightUnit = weightUnit;
    }

    public Integer getSelectDistanceUnit() {
        DebugLog.v(TAG, "getSelectDistanceUnit()" + " mSelectDistanceUnit:" + mSelectDistanceUnit);
        return mSelectDistanceUnit;
    }

    public void setSelectDistanceUnit(Integer selectDistanceUnit) {
        DebugLog.v(TAG, "setSelectDistanceUnit()" + " selectDistanceUnit:" + selectDistanceUnit);
        this.mSelectDistanceUnit = selectDistanceUnit;
    }

    public Integer getSelectHeightUnit() {
        DebugLog.v(TAG, "getSelectHeightUnit()" + " mSelectHeightUnit:" + mSelectHeightUnit);
        return mSelectHeightUnit;
    }

    public void setSelectHeightUnit(Integer selectHeightUnit) {
        DebugLog.v(TAG, "setSelectHeightUnit()" + " selectHeightUnit:" + selectHeightUnit);
        this.mSelectHeightUnit = selectHeightUnit;
    }

    public Integer getSelectWeightUnit() {
        DebugLog.v(TAG, "getSelectWeightUnit()" + " mSelectWeightUnit:" + mSelectWeightUnit);
        return mSelectWeightUnit;
    }

    public void setSelectWeightUnit(Integer selectWeightUnit) {
        DebugLog.v(TAG, "setSelectWeightUnit()" + " selectWeightUnit:" + selectWeightUnit);
        this.mSelectWeightUnit = selectWeightUnit;
    }

    public Integer getSelectBpressureUnit() {
        DebugLog.v(TAG, "getSelectBpressureUnit()" + " mSelectBpressureUnit:" + mSelectBpressureUnit);
        return mSelectBpressureUnit;
    }

    public void setSelectBpressureUnit(Integer selectBpressureUnit) {
        DebugLog.v(TAG, "setSelectBpressureUnit()" + " selectBpressureUnit:" + selectBpressureUnit);
        this.mSelectBpressureUnit = selectBpressureUnit;
    }

    public Integer getSelectBglucoseUnit() {
        DebugLog.v(TAG, "getSelectBglucoseUnit()" + " mSelectBglucoseUnit:" + mSelectBglucoseUnit);
        return mSelectBglucoseUnit;
    }

    public void setSelectBglucoseUnit(Integer selectBglucoseUnit) {
        DebugLog.v(TAG, "setSelectBglucoseUnit()" + " selectBglucoseUnit:" + selectBglucoseUnit);
        this.mSelectBglucoseUnit = selectBglucoseUnit;
    }

    public Integer getSelectFirstday() {
        DebugLog.v(TAG, "getSelectFirstday()" + " mSelectFirstday:" + mSelectFirstday);
        return mSelectFirstday;
    }

    public void setSelectFirstday(Integer selectFirstday) {
        DebugLog.v(TAG, "setSelectFirstday()" + " selectFirstday:" + selectFirstday);
        this.mSelectFirstday = selectFirstday;
    }

    public Integer getSyncInterval() {
        DebugLog.v(TAG, "getSyncInterval()" + " mSyncInterval:" + mSyncInterval);
        return mSyncInterval;
    }

    public void setSyncInterval(Integer syncInterval) {
        DebugLog.v(TAG, "setSyncInterval()" + " syncInterval:" + syncInterval);
        // Stored without bounds, so a zero or negative interval is returned to callers unchanged.
        this.mSyncInterval = syncInterval;
    }

    public String getContentDefaultLanguage() {
        DebugLog.v(TAG, "getDefaultContentLanguage()" + " mContentDefaultLanguage:" +
                                                                            mContentDefaultLanguage);
        return mContentDefaultLanguage;
    }

    public void setContentDefaultLanguage(String contentLanguage) {
        DebugLog.v(TAG, "setContentDefaultLanguage()" + " contentLanguage:" + contentLanguage);
        // Sets only the content default language; mDefaultLanguage is left untouched.
        this.mContentDefaultLanguage = contentLanguage;
    }

    public String getDefaultLanguage() {
        DebugLog.v(TAG, "getDefaultLanguage()" + " mDefaultLanguage:" + mDefaultLanguage);
        return mDefaultLanguage;
    }

    public void setDefaultLanguage(String language) {
        DebugLog.v(TAG, "setDefaultLanguage()" + " language:" + language);
        this.mDefaultLanguage = language;
    }

    public Integer getSelectNetworkSetting() {
        DebugLog.v(TAG, "getNetworkSetting()" + " mNetworkSetting:" + mNetworkSetting);
        // Returns the value last passed to setSelectNetworkSetting, or null if it was never
        // called.
        return mNetworkSetting;
    }

    public void setSelectNetworkSetting(Integer networkSetting) {
        DebugLog.v(TAG, "setNetworkSetting()" + " networkSetting:" + networkSetting);
        this.mNetworkSetting = networkSetting;
    }

    public Integer getMailAttachedType() {
        DebugLog.v(TAG, "getMailAttachedType()" + " mMailAttachedType:" + mMailAttachedType);
        // Autoboxes the int field, so callers get 0, never null, when it was never set.
        return mMailAttachedType;
    }

    public void setMailAttachedType(Integer mailAttachedType) {
        DebugLog.v(TAG, "setMailAttachedType()" + " mailAttachedType:" + mailAttachedType);

        // The assignment auto-unboxes the Integer argument. A null argument therefore throws
        // NullPointerException here, after the log line has already been written.
        mMailAttachedType = mailAttachedType;
    }

    public String getPrivacyPolicyVersion() {
        DebugLog.v(TAG, "getPrivacyPolicyVersion()" + " mPrivacyPolicyVersion:" +
                mPrivacyPolicyVersion);
        return mPrivacyPolicyVersion;
    }

    public void setPrivacyPolicyVersion(String privacyPolicyVersion) {
        DebugLog.v(TAG, "setPrivacyPolicyVersion()" + " privacyPolicyVersion:" + privacyPolicyVersion);
        mPrivacyPolicyVersion = privacyPolicyVersion;
    }

    public Integer getPrivacyPolicyNeedAgree() {
        DebugLog.v(TAG, "getPrivacyPolicyNeedAgree()" + " mPrivacyPolicyNeedAgree:" +
                mPrivacyPolicyNeedAgree);
        // Boxes the int field, so the result is 0 before any set and is never null.
        return mPrivacyPolicyNeedAgree;
    }

    public void setPrivacyPolicyNeedAgree(int needAgree) {
        DebugLog.v(TAG, "setPrivacyPolicyNeedAgree()" + " privactPolicyNeedAgree:" + needAgree);
        // Takes a primitive int, so unlike setMailAttachedType it cannot be handed null.
        mPrivacyPolicyNeedAgree = needAgree;
    }

    public String getContactEmailBodyResId() {
        DebugLog.v(TAG, "getContactEmailBodyResId()" + " mContactEmailBodyResId:" + mContactEmailBodyResId);
        return mContactEmailBodyResId;
    }

    public void setContactEmailBodyResId(String emailBodyResId) {
        DebugLog.v(TAG, "setContactEmailBodyResId()" + " contactEmailBodyResId:" + emailBodyResId);
        // Stored as given; an empty or null string is kept as is.
        mContactEmailBodyResId = emailBodyResId;
    }

    public Integer getSelectTemperatureUnit() {
        DebugLog.v(TAG, "getSelectTemperatureUnit()" + " mSelectTemperatureUnit:" + mSelectTemperatureUnit);
        return mSelectTemperatureUnit;
    }

    public void setSelectTemperatureUnit(Integer selectTemperatureUnit) {
        DebugLog.v(TAG, "setSelectTemperatureUnit()" + " selectTemperatureUnit:" + selectTemperatureUnit);
        // Like the other unit codes, any Integer, including null, is accepted without checks.
        this.mSelectTemperatureUnit = selectTemperatureUnit;
    }

    public String getStartupUrl() {
        DebugLog.v(TAG, "getStartupUrl()" + " mStartupUrl:" + mStartupUrl);
        return mStartupUrl;
    }

    public void setStartupUrl(String startupUrl) {
        DebugLog.v(TAG, "setStartupUrl()" + " startupUrl:" + startupUrl);
        // Overwrites any earlier URL; there is no check that the string is well formed.
        this.mStartupUrl = startupUrl;
    }
}
