/*
 * Holds one update-information entry as ten independently settable fields, with no constructor
 * arguments and no validation, so any field may be null until its setter runs. Every getter and
 * setter writes the value it returns or receives to the verbose log through DebugLog under this
 * class's tag. The "WithNull" getters exist only for device model, equipment id, OS type, minimum
 * version and maximum version. They return a fixed substitute instead of null, so callers that
 * format or compare these values need no null check of their own.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;

public class UpdateInfoData {
	/**
	 * Log tag derived from this class, shared by every log line the getters and setters below
	 * write.
	 */
	private static final String TAG = DebugLog.getLogTag(UpdateInfoData.class);
	private Integer mInfoKind;
	private String mDeviceModel;
	private Integer mEquipmentId;
	private String mOsType;
	private String mMinVersion;
	private String mMaxVersion;
	private String mLatestVersion;
	private String mFileUrl;
	private Integer mMandatory;
	private String mCheckSum;


	public Integer getInfoKind() {
		DebugLog.v(TAG, "getInfoKind() mInfoKind:" + mInfoKind);
		return mInfoKind;
	}
	
	/**
	 * Stores the value as given; null is accepted, and getInfoKind then returns null.
	 */
	public void setInfoKind(Integer infoKind) {
		DebugLog.v(TAG, "setInfoKind() infoKind:" + infoKind);
		this.mInfoKind = infoKind;
	}
	
	public String getDeviceModel() {
		DebugLog.v(TAG, "getDeviceModel() mDeviceModel:" + mDeviceModel);
		return mDeviceModel;
	}
	
	/**
	 * Reads the field without changing it. A null model yields the literal string "Undefined", so
	 * callers cannot tell an unset model from one set to that same text.
	 */
	public String getDeviceModelWithNull() {
		DebugLog.v(TAG, "getDeviceModelWithNull() start");
		if (mDeviceModel == null) {
			DebugLog.v(TAG, "getDeviceModelWithNull() end mDeviceModel:Undefined");
			return "Undefined";
		} else {
			DebugLog.v(TAG, "getDeviceModelWithNull() end mDeviceModel:" + mDeviceModel);
			return mDeviceModel;
		}
	}

	public void setDeviceModel(String deviceModel) {
		DebugLog.v(TAG, "setDeviceModel() deviceModel:" + deviceModel);
		this.mDeviceModel = deviceModel;
	}

	public Integer getEquipmentId() {
		DebugLog.v(TAG, "getEquipmentId() mEquipmentId:" + mEquipmentId);
		return mEquipmentId;
	}

	/**
	 * Replaces a null id with BaseDataModel.UNDEFINED_INTEGER; any set id, including one equal to
	 * that constant, comes back unchanged.
	 */
	public Integer getEquipmentIdWithNull() {
		DebugLog.v(TAG, "getEquipmentIdWithNull() start");
		if (mEquipmentId == null) {
			DebugLog.v(TAG, "getEquipmentIdWithNull() end mEquipmentId:" + BaseDataModel.UNDEFINED_INTEGER);
			return BaseDataModel.UNDEFINED_INTEGER;
		} else {
			DebugLog.v(TAG, "getEquipmentIdWithNull() end mEquipmentId:" + mEquipmentId);
			return mEquipmentId;
		}
	}
	
	public void setEquipmentId(Integer equipmentId) {
		DebugLog.v(TAG, "setEquipmentId() equipmentId:" + equipmentId);
		this.mEquipmentId = equipmentId;
	}
	
	public String getOsType() {
		DebugLog.v(TAG, "getOsType() mOsType:" + mOsType);
		return mOsType;
	}
	
	/**
	 * Follows the same null rule as getDeviceModelWithNull.
	 */
	public String getOsTypeWithNull() {
		DebugLog.v(TAG, "getOsTypeWithNull() start");
		if (mOsType == null) {
			DebugLog.v(TAG, "getOsTypeWithNull() end mOsType:Undefined");
			return "Undefined";
		} else {
			DebugLog.v(TAG, "getOsTypeWithNull() end mOsType:" + mOsType);
			return mOsType;
		}
	}
	
	public void setOsType(String osType) {
		DebugLog.v(TAG, "setOsType() osType:" + osType);
		this.mOsType = osType;
	}

	public String getMinVersion() {
		DebugLog.v(TAG, "getMinVersion() mMinVersion:" + mMinVersion);
		return mMinVersion;
	}

	/**
	 * A null minimum version becomes "Undefined", which is not a version string, so callers
	 * comparing versions must check for it first.
	 */
	public String getMinVersionWithNull() {
		DebugLog.v(TAG, "getMinVersionWithNull() start");
		if (mMinVersion == null) {
			DebugLog.v(TAG, "getMinVersionWithNull() end mMinVersion:Undefined");
			return "Undefined";
		} else {
			DebugLog.v(TAG, "getMinVersionWithNull() end mMinVersion:" + mMinVersion);
			return mMinVersion;
		}
	}
	
	public void setMinVersion(String minVersion) {
		DebugLog.v(TAG, "setMinVersion() minVersion:" + minVersion);
		this.mMinVersion = minVersion;
	}

	public String getMaxVersion() {
		DebugLog.v(TAG, "getMaxVersion() mMaxVersion:" + mMaxVersion);
		return mMaxVersion;
	}

	/**
	 * Same substitution as getMinVersionWithNull, applied to the maximum version.
	 */
	public String getMaxVersionWithNull() {
		DebugLog.v(TAG, "getMaxVersionWithNull() start");
		if (mMaxVersion == null) {
			DebugLog.v(TAG, "getMaxVersionWithNull() end mMaxVersion:Undefined");
			return "Undefined";
		} else {
			DebugLog.v(TAG, "getMaxVersionWithNull() end mMaxVersion:" + mMaxVersion);
			return mMaxVersion;
		}
	}
	
	public void setMaxVersion(String maxVersion) {
		DebugLog.v(TAG, "setMaxVersion() maxVersion:" + maxVersion);
		this.mMaxVersion = maxVersion;
	}
	
	/**
	 * Has no "WithNull" variant, so it can return null, as can getFileUrl, getMandatory and
	 * getCheckSum.
	 */
	public String getLatestVersion() {
		DebugLog.v(TAG, "getLatestVersion() mLatestVersion:" + mLatestVersion);
		return mLatestVersion;
	}
	
	public void setLatestVersion(String latestVersion) {
		DebugLog.v(TAG, "setLatestVersion() latestVersion:" + latestVersion);
		this.mLatestVersion = latestVersion;
	}
	
	public String getFileUrl() {
		DebugLog.v(TAG, "getFileUrl() mFileUrl:" + mFileUrl);
		return mFileUrl;
	}

	public void setFileUrl(String fileUrl) {
		DebugLog.v(TAG, "setFileUrl() fileUrl:" + fileUrl);
		this.mFileUrl = fileUrl;
	}

	public Integer getMandatory() {
		DebugLog.v(TAG, "getMandatory() mMandatory:" + mMandatory);
		return mMandatory;
	}

	public void setMandatory(Integer mandatory) {
		DebugLog.v(TAG, "setMandatory() mandatory:" + mandatory);
		this.mMandatory = mandatory;
	}

	public String getCheckSum() {
		DebugLog.v(TAG, "getCheckSum() mCheckSum:" + mCheckSum);
		return mCheckSum;
	}

	public void setCheckSum(String checkSum) {
		DebugLog.v(TAG, "setCheckSum() checkSum:" + checkSum);
		this.mCheckSum = checkSum;
	}
}
