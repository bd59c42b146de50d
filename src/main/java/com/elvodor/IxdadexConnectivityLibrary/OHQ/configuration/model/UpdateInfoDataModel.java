/*
 * Bundles the result of reading an update-information document: a version string, an interval, and
 * four lists of entry objects of different kinds. The constructor takes everything at once and
 * keeps no setters, so the references are fixed after construction. Each getter logs and then
 * returns its field.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;

import java.util.ArrayList;

public class UpdateInfoDataModel extends BaseDataModel {
	private static final String TAG = DebugLog.getLogTag(UpdateInfoDataModel.class);
	/**
	 * Protected, unlike the lists, so subclasses can read or overwrite the version and interval
	 * directly.
	 */
	protected String mVersion;
	protected Integer mDlInterval;
	private ArrayList<UpdateInfoData> mUpdateInfoDataList;
	private ArrayList<EquipmentGuideInfoData> mEquipmentGuideInfoDataList;
	private ArrayList<EquipmentHelpInfoData> mEquipmentHelpInfoDataList;
	private ArrayList<EquipmentTopInfoData> mEquipmentTopInfoDataList;
	

	/**
	 * Keeps each list reference as passed, without copying and without a null check. Later changes
	 * a caller makes to a list show through the getters, and a null list is returned as null.
	 */
	public UpdateInfoDataModel(String version, Integer dlInterval, ArrayList<UpdateInfoData> updateInfoDataList, ArrayList<EquipmentGuideInfoData> equipmentGuideInfoDataList, ArrayList<EquipmentHelpInfoData> equipmentHelpInfoDataList, ArrayList<EquipmentTopInfoData> equipmentTopInfoDataList) {
		DebugLog.v(TAG, "UpdateInfoDataModel() start");
		this.mVersion = version;
		this.mDlInterval = dlInterval;
		this.mUpdateInfoDataList = updateInfoDataList;
		this.mEquipmentGuideInfoDataList = equipmentGuideInfoDataList;
		this.mEquipmentHelpInfoDataList = equipmentHelpInfoDataList;
		this.mEquipmentTopInfoDataList = equipmentTopInfoDataList;
		DebugLog.v(TAG, "UpdateInfoDataModel() end");
	}
	
	public String getVersion() {
		DebugLog.v(TAG, "getVersion() mVersion:" + mVersion);
		return mVersion;
	}
	
	public Integer getDlInterval() {
		DebugLog.v(TAG, "getDlInterval() mDlInterval:" + mDlInterval);
		return mDlInterval;
	}
	
	public ArrayList<UpdateInfoData> getUpdateInfoDataList() {
		// Concatenating the list into the log message calls its toString, which walks every
		// element.
		DebugLog.v(TAG, "getUpdateInfoDataList() mUpdateInfoDataList:" + mUpdateInfoDataList);
		return mUpdateInfoDataList;
	}
	
	public ArrayList<EquipmentGuideInfoData> getEquipmentGuideInfoDataList() {
		DebugLog.v(TAG, "getEquipmentGuideInfoDataList() mEquipmentGuideInfoDataList:" + mEquipmentGuideInfoDataList);
		return mEquipmentGuideInfoDataList;
	}
	
	public ArrayList<EquipmentHelpInfoData> getEquipmentHelpInfoDataList() {
		DebugLog.v(TAG, "getEquipmentHelpInfoDataList() mEquipmentHelpInfoDataList:" + mEquipmentHelpInfoDataList);
		return mEquipmentHelpInfoDataList;
	}
	
	public ArrayList<EquipmentTopInfoData> getEquipmentTopInfoDataList() {
		DebugLog.v(TAG, "getEquipmentTopInfoDataList() mEquipmentTopInfoDataList:" + mEquipmentTopInfoDataList);
		return mEquipmentTopInfoDataList;
	}
}
