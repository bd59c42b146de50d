package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;

/**
 * Per-language links and messages for the app terms, cloud terms, notice and privacy policy. Every
 * field is a plain String with no format check, and each one stays null until it is set.
 */
public class RegionalLanguageData {

    private static final String TAG = DebugLog.getLogTag(RegionalLanguageData.class);
    /**
     * The setter accepts any string for the language code, including null or empty, and applies no
     * check on its form.
     */
    private String mLanguageId; //   String  //    : Language Code
    /**
     * The URL fields are stored as text and never parsed here. A malformed value only shows up
     * where a caller tries to open it.
     */
    private String mAppTermsUrl; // String  //    : APP TERMS URL
    /**
     * The update messages are free text, kept exactly as given.
     */
    private String mAppTermsUpdateMsg;  //   String  //    : APP TERMS UPDATE message
    private String mCloudTermsUrl;  //   String  //    : Cloud TERMS URL
    private String mCloudTermsUpdateMsg;    //   String  //    : Cloud TERMS UPDATE message
    private String mNoticeMessageUrl;   //    String  //    : NOTICE MESSAGE URL
    /**
     * This value is held as a String only. Nothing here fetches, checks or decodes it.
     */
    private String mNoticeMessageDownload;  //  String  //    : NOTICE MESSAGE download
    private String mPrivacyUrl; //    String  //    : privacy policy URL

    /**
     * Gets language id.
     *
     * @return the language id
     */
    public String getLanguageId() {
        // Every getter and setter in this class writes its value to the verbose log. The URLs and
        // message texts therefore appear in the log each time they are read or changed.
        DebugLog.v(TAG, "getLanguageId() mLanguageId:" + this.mLanguageId);
        return mLanguageId;
    }

    /**
     * Sets language id.
     *
     * @param languageId the language id
     */
    public void setLanguageId(String languageId) {
        DebugLog.v(TAG, "setLanguageId() languageId:" + languageId);
        this.mLanguageId = languageId;
    }

    /**
     * Gets app terms url.
     *
     * @return the App Terms Url
     */
    public String getAppTermsUrl() {
        DebugLog.v(TAG, "getAppTermsUrl() mAppTermsUrl:" + this.mAppTermsUrl);
        return mAppTermsUrl;
    }

    /**
     * Sets app terms url.
     *
     * @param appTermsUrl the App Terms Url
     */
    public void setAppTermsUrl(String appTermsUrl) {
        DebugLog.v(TAG, "setAppTermsUrl() appTermsUrl:" + appTermsUrl);
        this.mAppTermsUrl = appTermsUrl;
    }

    /**
     * Gets app terms update message.
     *
     * @return the App Terms Update Message
     */
    public String getAppTermsUpdateMsg() {
        DebugLog.v(TAG, "getAppTermsUpdateMsg() mAppTermsUpdateMsg:" + this.mAppTermsUpdateMsg);
        return mAppTermsUpdateMsg;
    }

    /**
     * Sets app terms update message.
     *
     * @param appTermsUpdateMsg the App Terms Update Message
     */
    public void setAppTermsUpdateMsg(String appTermsUpdateMsg) {
        DebugLog.v(TAG, "setAppTermsUpdateMsg() appTermsUpdateMsg:" + appTermsUpdateMsg);
        this.mAppTermsUpdateMsg = appTermsUpdateMsg;
    }

    /**
     * Gets cloud terms url.
     *
     * @return the Cloud Terms Url
     */
    public String getCloudTermsUrl() {
        DebugLog.v(TAG, "getCloudTermsUrl() mCloudTermsUrl:" + this.mCloudTermsUrl);
        return mCloudTermsUrl;
    }

    /**
     * Sets cloud terms url.
     *
     * @param cloudTermsUrl the Cloud Terms Url
     */
    public void setCloudTermsUrl(String cloudTermsUrl) {
        DebugLog.v(TAG, "setCloudTermsUrl() cloudTermsUrl:" + cloudTermsUrl);
        this.mCloudTermsUrl = cloudTermsUrl;
    }

    /**
     * Gets cloud terms update message.
     *
     * @return the Cloud Terms Update Message
     */
    public String getCloudTermsUpdateMsg() {
        DebugLog.v(TAG, "getCloudTermsUpdateMsg() mCloudTermsUpdateMsg:" + this.mCloudTermsUpdateMsg);
        return mCloudTermsUpdateMsg;
    }

    /**
     * Sets cloud terms update message.
     *
     * @param cloudTermsUpdateMsg the Cloud Terms Update Message
     */
    public void setCloudTermsUpdateMsg(String cloudTermsUpdateMsg) {
        DebugLog.v(TAG, "setCloudTermsUpdateMsg() cloudTermsUpdateMsg:" + cloudTermsUpdateMsg);
        this.mCloudTermsUpdateMsg = cloudTermsUpdateMsg;
    }

    /**
     * Gets notice message url.
     *
     * @return the Notice Message Url
     */
    public String getNoticeMessageUrl() {
        DebugLog.v(TAG, "getNoticeMessageUrl() mNoticeMessageUrl:" + this.mNoticeMessageUrl);
        return mNoticeMessageUrl;
    }

    /**
     * Sets notice message url.
     *
     * @param noticeMessageUrl the Notice Message Url
     */
    public void setNoticeMessageUrl(String noticeMessageUrl) {
        DebugLog.v(TAG, "setNoticeMessageUrl() noticeMessageUrl:" + noticeMessageUrl);
        this.mNoticeMessageUrl = noticeMessageUrl;
    }

    /**
     * Gets notice message download.
     *
     * @return the Notice Message Download
     */
    public String getNoticeMessageDownload() {
        DebugLog.v(TAG, "getNoticeMessageDownload() mNoticeMessageDownload:" + this.mNoticeMessageDownload);
        return mNoticeMessageDownload;
    }

    /**
     * Sets notice message download.
     *
     * @param noticeMessageDownload the Notice Message Download
     */
    public void setNoticeMessageDownload(String noticeMessageDownload) {
        DebugLog.v(TAG, "setNoticeMessageDownload() noticeMessageDownload:" + noticeMessageDownload);
        this.mNoticeMessageDownload = noticeMessageDownload;
    }

    /**
     * Gets privacy url.
     *
     * @return the Privacy Url
     */
    public String getPrivacyUrl() {
        DebugLog.v(TAG, "getPrivacyUrl() mPrivacyUrl:" + this.mPrivacyUrl);
        return mPrivacyUrl;
    }

    /**
     * Sets privacy url.
     *
     * @param privacyUrl the Privacy Url
     */
    public void setPrivacyUrl(String privacyUrl) {
        DebugLog.v(TAG, "setPrivacyUrl() privacyUrl:" + privacyUrl);
        this.mPrivacyUrl = privacyUrl;
    }
}
