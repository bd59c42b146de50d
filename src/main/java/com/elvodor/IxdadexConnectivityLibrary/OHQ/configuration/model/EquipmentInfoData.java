/*
 * Holds the configuration record of one equipment: its id and names, category and classification
 * ids, BLE scan settings, timeouts and display order. All fields are nullable Integer or String
 * values with nothing derived and nothing validated. Fields start null and are filled one at a
 * time through setters, and each getter returns whatever was set last. Most accessors pass their
 * name and value to DebugLog.v under this class's tag before they return or assign.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;

public class EquipmentInfoData {
    /**
     * Resolved once through DebugLog.getLogTag and shared by every accessor that logs.
     */
    private static final String TAG = DebugLog.getLogTag(EquipmentInfoData.class);

//======================================================================================================================
// Private Field
//======================================================================================================================
    private Integer mEquipmentId;
    private String mDisplayName;
    /**
     * Its accessors are getDiplaySubName and setDiplaySubName, spelled like the field name.
     */
    private String mDiplaySubName;
    private String mType;
    private Integer mCategoryId;
    private Integer mStandard;
    /**
     * Numeric settings are Integer wrappers, so an unset value is null, and unboxing it into an
     * int throws NullPointerException; callers must check it or supply a default before any
     * arithmetic.
     */
    private Integer mMaxId;
    private Integer mDeviceRegist;
    /**
     * Stored exactly as given, with no trimming or case change.
     */
    private String mBleScanLocalName;
    private Integer mClassfiedId;
    /**
     * Set on its own, separate from mClassfiedId, so no code here keeps the two ids consistent
     * with each other.
     */
    private Integer mInternalClassfiedId;
    private Integer mBackground;
    private String mIndexInfo;
    private Integer mDisplayOrder;
    /**
     * The max and min scan timeouts are separate fields with no ordering check, so a max below the
     * min is stored as given; no unit is fixed here.
     */
    private Integer mRegistScanMaxTimeout;
    private Integer mRegistScanMinTimeout;
    private Integer mDeviceScanTimeout;
    private Integer mDeviceConnectTimeout;
    private Integer mPinCodeInput;
    private String mBleChipName;
    private String mSspMode;
//======================================================================================================================
// Getter & Setter
//======================================================================================================================
    public Integer getEquipmentId() {
        // The value is joined into the log text with string concatenation, so an unset field logs
        // as the text null and does not throw.
        DebugLog.v(TAG, "getEquipmentId() mEquipmentId:" + mEquipmentId);
        return mEquipmentId;
    }
    public void setEquipmentId(Integer equipmentId) {
        // Setters replace the stored value every time, null included, with no range check, so the
        // last call wins.
        DebugLog.v(TAG, "setEquipmentId() equipmentId:" + equipmentId);
        mEquipmentId = equipmentId;
    }
    public String getDisplayName() {
        DebugLog.v(TAG, "getDisplayName() mDisplayName:" + mDisplayName);
        return mDisplayName;
    }
    public void setDisplayName(String displayName) {
        DebugLog.v(TAG, "setDisplayName() displayName:" + displayName);
        mDisplayName = displayName;
    }
    public String getDiplaySubName() {
        DebugLog.v(TAG, "getDiplaySubName() mDiplaySubName:" + mDiplaySubName);
        return mDiplaySubName;
    }
    public void setDiplaySubName(String diplaySubName) {
        DebugLog.v(TAG, "setDiplaySubName() diplaySubName:" + diplaySubName);
        mDiplaySubName = diplaySubName;
    }
    public String getType() {
        DebugLog.v(TAG, "getType() mType:" + mType);
        return mType;
    }
    public void setType(String type) {
        DebugLog.v(TAG, "setType() type:" + type);
        mType = type;
    }
    /**
     * Returned as stored; this class never reads this id to derive any other field.
     */
    public Integer getCategoryId() {
        DebugLog.v(TAG, "getCategoryId() mCategoryId:" + mCategoryId);
        return mCategoryId;
    }
    public void setCategoryId(Integer categoryId) {
        DebugLog.v(TAG, "setCategoryId() categoryId:" + categoryId);
        mCategoryId = categoryId;
    }
    public Integer getStandard() {
        DebugLog.v(TAG, "getStandard() mStandard:" + mStandard);
        return mStandard;
    }
    public void setStandard(Integer standard) {
        DebugLog.v(TAG, "setStandard() standard:" + standard);
        mStandard = standard;
    }
    public Integer getMaxId() {
        DebugLog.v(TAG, "getMaxId() mMaxId:" + mMaxId);
        return mMaxId;
    }
    public void setMaxId(Integer maxId) {
        DebugLog.v(TAG, "setMaxId() maxId:" + maxId);
        mMaxId = maxId;
    }
    public Integer getDeviceRegist() {
        DebugLog.v(TAG, "getDeviceRegist() mDeviceRegist:" + mDeviceRegist);
        return mDeviceRegist;
    }
    /**
     * Any Integer is accepted; nothing limits it to a flag range such as zero or one.
     */
    public void setDeviceRegist(Integer deviceRegist) {
        DebugLog.v(TAG, "setDeviceRegist() deviceRegist:" + deviceRegist);
        mDeviceRegist = deviceRegist;
    }
    public String getBleScanLocalName() {
        DebugLog.v(TAG, "getBleScanLocalName() mBleScanLocalName:" + mBleScanLocalName);
        return mBleScanLocalName;
    }
    public void setBleScanLocalName(String bleScanLocalName) {
        DebugLog.v(TAG, "setBleScanLocalName() bleScanLocalName:" + bleScanLocalName);
        mBleScanLocalName = bleScanLocalName;
    }
    public Integer getClassfiedId() {
        DebugLog.v(TAG, "getClassfiedId() mClassfiedId:" + mClassfiedId);
        return mClassfiedId;
    }
    public void setClassfiedId(Integer classfiedId) {
        DebugLog.v(TAG, "setClassfiedId() classfiedId:" + classfiedId);
        mClassfiedId = classfiedId;
    }
    public Integer getInternalClassfiedId() {
        DebugLog.v(TAG, "getInternalClassfiedId() mIternalClassfiedId:" + mInternalClassfiedId);
        return mInternalClassfiedId;
    }
    public void setInternalClassfiedId(Integer internalClassfiedId) {
        DebugLog.v(TAG, "setInternalClassfiedId() internalClassfiedId:" + internalClassfiedId);
        mInternalClassfiedId = internalClassfiedId;
    }
    public Integer getBackground() {
        DebugLog.v(TAG, "getBackground() mBackground:" + mBackground);
        return mBackground;
    }
    public void setBackground(Integer background) {
        DebugLog.v(TAG, "setBackground() background:" + background);
        mBackground = background;
    }
    public String getIndexInfo() {
        DebugLog.v(TAG, "getIndexInfo() mIndexInfo:" + mIndexInfo);
        return mIndexInfo;
    }
    public void setIndexInfo(String indexInfo) {
        DebugLog.v(TAG, "setIndexInfo() indexInfo:" + indexInfo);
        mIndexInfo = indexInfo;
    }
    public Integer getDisplayOrder() {
        DebugLog.v(TAG, "getDisplayOrder() mDisplayOrder:" + mDisplayOrder);
        return mDisplayOrder;
    }
    public void setDisplayOrder(Integer displayOrder) {
        DebugLog.v(TAG, "setDisplayOrder() displayOrder:" + displayOrder);
        mDisplayOrder = displayOrder;
    }
    /**
     * Returned as stored, with no clamping against mRegistScanMinTimeout.
     */
    public Integer getRegistScanMaxTimeout() {
        DebugLog.v(TAG, "getRegistScanMaxTimeout() mRegistScanMaxTimeout:" + mRegistScanMaxTimeout);
        return mRegistScanMaxTimeout;
    }
    public void setRegistScanMaxTimeout(Integer registScanMaxTimeout) {
        DebugLog.v(TAG, "setRegistScanMaxTimeout() registScanMaxTimeout:" + registScanMaxTimeout);
        mRegistScanMaxTimeout = registScanMaxTimeout;
    }
    public Integer getRegistScanMinTimeout() {
        DebugLog.v(TAG, "getRegistScanMinTimeout() mRegistScanMinTimeout:" + mRegistScanMinTimeout);
        return mRegistScanMinTimeout;
    }
    public void setRegistScanMinTimeout(Integer registScanMinTimeout) {
        DebugLog.v(TAG, "setRegistScanMinTimeout() registScanMinTimeout:" + registScanMinTimeout);
        mRegistScanMinTimeout = registScanMinTimeout;
    }
    public Integer getDeviceScanTimeout() {
        DebugLog.v(TAG, "getDeviceScanTimeout() mDeviceScanTimeout:" + mDeviceScanTimeout);
        return mDeviceScanTimeout;
    }
    /**
     * Stored without a range check, so zero or a negative value is kept unchanged.
     */
    public void setDeviceScanTimeout(Integer deviceScanTimeout) {
        DebugLog.v(TAG, "setDeviceScanTimeout() deviceScanTimeout:" + deviceScanTimeout);
        mDeviceScanTimeout = deviceScanTimeout;
    }
    public Integer getDeviceConnectTimeout() {
        DebugLog.v(TAG, "getDeviceConnectTimeout() mDeviceConnectTimeout:" + mDeviceConnectTimeout);
        return mDeviceConnectTimeout;
    }
    public void setDeviceConnectTimeout(Integer deviceConnectTimeout) {
        DebugLog.v(TAG, "setDeviceConnectTimeout() deviceConnectTimeout:" + deviceConnectTimeout);
        mDeviceConnectTimeout = deviceConnectTimeout;
    }
    /**
     * Unlike the accessors above, this pair passes nothing to DebugLog.v, so reads and writes of
     * the PIN code input leave no log line.
     */
    public Integer getPinCodeInput(){return mPinCodeInput; }
    public void setPinCodeInput(Integer value){ mPinCodeInput =value; }
    /**
     * The BLE chip name and SSP mode accessors do not log either, and they return the stored
     * String, possibly null.
     */
    public String getBleChipName() {
        return mBleChipName;
    }
    public void setBleChipName(String value) {
        mBleChipName = value;
    }
    public String getSspMode() {
        return mSspMode;
    }
    /**
     * Any string is accepted, including null or empty, with no check against a set of known modes.
     */
    public void setSspMode(String value) {
        mSspMode = value;
    }
}
