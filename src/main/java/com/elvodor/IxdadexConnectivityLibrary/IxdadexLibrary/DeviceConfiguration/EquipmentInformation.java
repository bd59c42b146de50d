/*
 * Plain holder with no logic: each setter stores its argument unchecked and each getter returns
 * it, so unset ints read 0 and unset Strings read null.
 */
package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.DeviceConfiguration;

/**
 * The selected device as the settings writer needs it: its configuration ids and type, its local
 * name and uuid, and the user hash.
 */
public class EquipmentInformation {
    private String userHashId;
    /**
     * Reads 0 until set, which is also what Utility.deviceCategoryId returns for an unmatched
     * name, so 0 alone does not show whether a category was found.
     */
    private int mCategoryId;
    private int mInternalClassfiedId;
    private String mType;
    private String mLoalName;
    private String mUuid;

    public String getUserHashId() {
        return userHashId;
    }

    /**
     * Accepts null; nothing in this class checks or trims the id.
     */
    public void setUserHashId(String userHashId) {
        this.userHashId = userHashId;
    }

    public int getmCategoryId() {
        return mCategoryId;
    }

    public void setmCategoryId(int mCategoryId) {
        this.mCategoryId = mCategoryId;
    }

    public int getmInternalClassfiedId() {
        return mInternalClassfiedId;
    }

    public void setmInternalClassfiedId(int mInternalClassfiedId) {
        this.mInternalClassfiedId = mInternalClassfiedId;
    }

    public String getmType() {
        return mType;
    }

    public void setmType(String mType) {
        this.mType = mType;
    }

    public String getmLoalName() {
        return mLoalName;
    }

    public void setmLoalName(String mLoalName) {
        this.mLoalName = mLoalName;
    }

    public String getmUuid() {
        return mUuid;
    }

    public void setmUuid(String mUuid) {
        this.mUuid = mUuid;
    }
}
