package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration;

import android.os.Bundle;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;

/**
 * Management class of <TerminalCustomConfig></TerminalCustomConfig>
 */
public class TerminalCustomConfig extends BaseConfig {

	/**
	 * Log related
	 */
	private final static String TAG = DebugLog.getLogTag(TerminalCustomConfig.class);

	/**
	 * DeviceModel
	 */
	private String mDeviceModel;

	/**
	 * OSVersion
	 */
	private String mOsVersion;

	/**
	 * UnstableConnectionTimeout
	 */
	private int mBleUnstableConnectionTimeout;

	/**
	 * <BleUnstableConnectionRetryCount></BleUnstableConnectionRetryCount>
	 */
	private int mBleUnstableConnectionRetryCount;

	/**
	 * BleConnectLimit
	 */
	private int mBleConnectLimit;

	/**
	 * BleParallelConnectionLimit
	 */
	private int mBleParallelConnectionLimit;

	/**
	 *
	 * <BleOsMessageFromBluetooth></BleOsMessageFromBluetooth>
	 */
	private int mBleOsMessageFromBluetooth;

	/**
	 *
	 * <BleConnectionOptimizationTimeout></BleConnectionOptimizationTimeout>
	 */
	private int mBleConnectionOptimizationTimeOut;

	/**
	 * <BleGuardTimeOut></BleGuardTimeOut>
	 */
	private int mBleGuardTimeOut;

	/**
	 * <BleCallRefreshFlag></BleCallRefreshFlag>
	 */
	private int mBleCallRefreshFlag;

	/**
	 * <BleCallRefreshDetails></BleCallRefreshDetails>
	 */
	private Bundle mBleCallRefreshDetails;

	/**
	 * <BleCallCreateBondFlag></BleCallCreateBondFlag>
	 */
	private int mBleCallCreateBondFlag;

	/**
	 * <BleCallCreateBondDetails></BleCallCreateBondDetails>
	 */
	private Bundle mBleCallCreateBondDetails;

	/**
	 * <BleCallCreateBondLimit></BleCallCreateBondLimit>
	 */
	private int mBleCallCreateBondLimit;

	/**
	 * <BleCallRemoveBondFlag></BleCallRemoveBondFlag>
	 */
	private int mBleCallRemoveBondFlag;

	/**
	 * <BleCallRemoveBondDetails></BleCallRemoveBondDetails>
	 */
	private Bundle mBleCallRemoveBondDetails;

	/**
	 * OhqBlockComWriteTimeInterval
	 */
	private int mOhqBlockComWriteTimeInterval;

	/**
	 * AutoPairingFlag
	 */
	private int mAutoPairingFlag;

	/**
	 * AutoPairingDetails
	 */
	private Bundle mAutoPairingDetails;

	/**
	 * AutoPinCodeInputFlag
	 */
	private int mAutoPinCodeInputFlag;

	/**
	 * AutoPinCodeInputDetails
	 */
	private Bundle mAutoPinCodeInputDetails;

	/**
	 * This method acquires DeviceModel.
	 *
	 * @return mDeviceModel
	 */
	public String getDeviceModel() {
		// Every getter and setter in this class writes a verbose log line with the value, so even
		// reading a setting has a side effect.
		DebugLog.v(TAG, "getDeviceModel() mDeviceModel:" + mDeviceModel);
		return mDeviceModel;
	}

	/**
	 * This method sets DeviceModel.
	 *
	 * @param deviceModel deviceModel
	 */
	public void setDeviceModel(String deviceModel) {
		DebugLog.v(TAG, "setDeviceModel() deviceModel:" + deviceModel);
		 // The setters in this class are public, unlike those in the notification classes, so code
		 // outside the configuration package can change these settings. Only the inherited version
		 // stays package-private.
		 mDeviceModel = deviceModel;
	}

	/**
	 * This method acquires OSVersion.
	 *
	 * @return mOsVersion
	 */
	public String getOsVersion() {
		DebugLog.v(TAG, "getOsVersion() mOsVersion:" + mOsVersion);
		return mOsVersion;
	}

	/**
	 * This method sets OSVersion.
	 *
	 * @param osVersion osVersion
	 */
	public void setOsVersion(String osVersion) {
		DebugLog.v(TAG, "setOsVersion() osVersion:" + osVersion);
		 mOsVersion = osVersion;
	}

	/**
	 * This method acquires mBleUnstableConnectionTimeout.
	 *
	 * @return mBleUnstableConnectionTimeout
	 */
	public int getBleUnstableConnectionTimeout() {
		DebugLog.v(TAG, "getBleUnstableConnectionTimeout() mBleUnstableConnectionTimeout:" + mBleUnstableConnectionTimeout);
		// Returns 0 until a value is set, because int fields default to zero; callers cannot tell
		// an unset value from an explicit 0.
		return mBleUnstableConnectionTimeout;
	}

	/**
	 * This method sets mBleUnstableConnectionTimeout.
	 *
	 * @param bleUnstableConnectionTimeOutSecond bleUnstableConnectionTimeOutSecond
	 */
	public void setBleUnstableConnectionTimeout(int bleUnstableConnectionTimeOutSecond) {
		DebugLog.v(TAG, "setBleUnstableConnectionTimeout() bleUnstableConnectionTimeout:" + bleUnstableConnectionTimeOutSecond);
		 // Stored as given, with no unit conversion or range check; zero and negative values are
		 // kept.
		 mBleUnstableConnectionTimeout = bleUnstableConnectionTimeOutSecond;
	}

	/**
	 * This method acquires mBleUnstableConnectionRetryCount.
	 *
	 * @return mBleUnstableConnectionRetryCount
	 */
	public int getBleUnstableConnectionRetryCount() {
		DebugLog.v(TAG, "getBleUnstableConnectionRetryCount() mBleUnstableConnectionRetryCount:" + mBleUnstableConnectionRetryCount);
		// No bound is enforced here, so any limit on retries has to be applied by the code that
		// reads this count.
		return mBleUnstableConnectionRetryCount;
	}

	/**
	 * This method sets mBleUnstableConnectionRetryCount.
	 *
	 * @param bleUnstableConnectionRetryCount bleUnstableConnectionRetryCount
	 */
	public void setBleUnstableConnectionRetryCount(int bleUnstableConnectionRetryCount) {
		DebugLog.v(TAG, "setBleUnstableConnectionRetryCount() bleUnstableConnectionRetryCount:" + bleUnstableConnectionRetryCount);
		 mBleUnstableConnectionRetryCount = bleUnstableConnectionRetryCount;
	}

	/**
	 * This method acquires BleConnectLimit.
	 *
	 * @return bleConnectLimit
	 */
	public int getBleConnectLimit() {
		DebugLog.v(TAG, "getBleConnectLimit() mBleConnectLimit:" + mBleConnectLimit);
		return mBleConnectLimit;
	}

	/**
	 * This method sets BleConnectLimit.
	 *
	 * @param bleConnectLimit bleConnectLimit
	 */
	public void setBleConnectLimit(int bleConnectLimit) {
		DebugLog.v(TAG, "setBleConnectLimit() bleConnectLimit:" + bleConnectLimit);
		 // Zero and negative values are stored like any other value; this class neither rejects
		 // them nor gives them a special meaning.
		 mBleConnectLimit = bleConnectLimit;
	}

	/**
	 * This method acquires BleParallelConnectionLimit.
	 *
	 * @return bleParallelConnectionLimit
	 */
	public int getBleParallelConnectionLimit() {
		DebugLog.v(TAG, "getBleParallelConnectionLimit() mBleParallelConnectionLimit:" + mBleParallelConnectionLimit);
		return mBleParallelConnectionLimit;
	}

	/**
	 * This method sets BleParallelConnectionLimit.
	 *
	 * @param bleParallelConnectionLimit bleParallelConnectionLimit
	 */
	public void setBleParallelConnectionLimit(int bleParallelConnectionLimit) {
		DebugLog.v(TAG, "setBleParallelConnectionLimit() bleParallelConnectionLimit:" + bleParallelConnectionLimit);
		 // This limit is held apart from the connect limit, so setting one leaves the other
		 // unchanged.
		 mBleParallelConnectionLimit = bleParallelConnectionLimit;
	}

	/**
	 * Returns the value last passed to setBleOsMessageFromBluetooth, or 0 if it was never set.
	 */
	public int getBleOsMessageFromBluetooth() {
		DebugLog.v(TAG, "getBleOsMessageFromBluetooth() mBleOsMessageFromBluetooth:" + mBleOsMessageFromBluetooth);
		return mBleOsMessageFromBluetooth;
	}

	/**
	 * This method sets mBleOsMessageFromBluetooth.
	 *
	 * @param bleOsMessageFromBluetooth bleOsMessageFromBluetooth
	 */
	public void setBleOsMessageFromBluetooth(int bleOsMessageFromBluetooth) {
		DebugLog.v(TAG, "setBleOsMessageFromBluetooth() bleOsMessageFromBluetooth:" + bleOsMessageFromBluetooth);
		 mBleOsMessageFromBluetooth = bleOsMessageFromBluetooth;
	}

	/**
	 * This method acquires mBleConnectionOptimizationTimeOut.
	 *
	 * @return mBleConnectionOptimizationTimeOut
	 */
	public int getBleConnectionOptimizationTimeOut() {
		DebugLog.v(TAG, "getBleConnectionOptimizationTimeOut() mBleConnectionOptimizationTimeOut:" + mBleConnectionOptimizationTimeOut);
		return mBleConnectionOptimizationTimeOut;
	}

	/**
	 * This method sets mBleConnectionOptimizationTimeout.
	 *
	 * @param bleConnectionOptimizationTimeout bleConnectionOptimizationTimeout
	 */
	public void setBleConnectionOptimizationTimeOut(int bleConnectionOptimizationTimeout) {
		DebugLog.v(TAG, "setBleConnectionOptimizationTimeOut() bleConnectionOptimizationTimeOut:" + bleConnectionOptimizationTimeout);
		 // The accessors are spelled TimeOut while the parameter is spelled Timeout; callers must
		 // use the TimeOut spelling.
		 mBleConnectionOptimizationTimeOut = bleConnectionOptimizationTimeout;
	}

	/**
	 * This method acquires mBleGuardTimeOut.
	 *
	 * @return bleGuardTimeOut
	 */
	public int getBleGuardTimeOut() {
		DebugLog.v(TAG, "getBleGuardTimeOut() mBleGuardTimeOut:" + mBleGuardTimeOut);
		return mBleGuardTimeOut;
	}

	/**
	 * This method sets mBleGuardTimeOut.
	 *
	 * @param bleGuardTimeOut bleGuardTimeOut
	 */
	public void setBleGuardTimeOut(int bleGuardTimeOut) {
		DebugLog.v(TAG, "setBleGuardTimeOut() bleGuardTimeOut:" + bleGuardTimeOut);
		 mBleGuardTimeOut = bleGuardTimeOut;
	}

	/**
	 * This method acquires mBleCallRefreshFlag.
	 *
	 * @return mBleCallRefreshFlag
	 */
	public int getBleCallRefreshFlag() {
		DebugLog.v(TAG, "getBleCallRefreshFlag() mBleCallRefreshFlag:" + mBleCallRefreshFlag);
		// Flags in this class are plain ints, not booleans, so any integer is accepted and
		// returned unchanged.
		return mBleCallRefreshFlag;
	}

	/**
	 * This method sets mBleCallRefreshFlag.
	 *
	 * @param bleCallRefreshFlag bleCallRefreshFlag
	 */
	public void setBleCallRefreshFlag(int bleCallRefreshFlag) {
		DebugLog.v(TAG, "setBleCallRefreshFlag() bleCallRefreshFlag:" + bleCallRefreshFlag);
		 mBleCallRefreshFlag = bleCallRefreshFlag;
	}

	/**
	 * This method acquires mBleCallRefreshDetails.
	 *
	 * @return mBleCallRefreshDetails
	 */
	public Bundle getBleCallRefreshDetails() {
		DebugLog.v(TAG, "getBleCallRefreshDetails() mBleCallRefreshDetails:" + mBleCallRefreshDetails);
		// Returns the stored Bundle itself, not a copy, so entries a caller adds or removes change
		// this configuration too. It is null until set.
		return mBleCallRefreshDetails;
	}

	/**
	 * This method sets mBleCallRefreshDetails.
	 *
	 * @param bleCallRefreshDetails bleCallRefreshDetails
	 */
	public void setBleCallRefreshDetails(Bundle bleCallRefreshDetails) {
		// String concatenation calls the Bundle's toString for the log message, and a null Bundle
		// is logged as null rather than throwing.
		DebugLog.v(TAG, "setBleCallRefreshDetails() bleCallRefreshDetails:" + bleCallRefreshDetails);
		 // Keeps a reference to the caller's Bundle, so later changes the caller makes to it show
		 // up here.
		 mBleCallRefreshDetails = bleCallRefreshDetails;
	}

	/**
	 * This method acquires mBleCallCreateBondFlag.
	 *
	 * @return mBleCallCreateBondFlag
	 */
	public int getBleCallCreateBondFlag() {
		DebugLog.v(TAG, "getBleCallRefreshFlag() mBleCallCreateBondFlag:"
				+ mBleCallCreateBondFlag);
		return mBleCallCreateBondFlag;
	}

	/**
	 * This method sets mBleCallCreateBondFlag.
	 *
	 * @param bleCallCreateBondFlag bleCallCreateBondFlag
	 */
	public void setBleCallCreateBondFlag(int bleCallCreateBondFlag) {
		DebugLog.v(TAG, "setBleCallRefreshFlag() bleCallCreateBondFlag:"
				+ bleCallCreateBondFlag);
		 mBleCallCreateBondFlag = bleCallCreateBondFlag;
	}

	/**
	 * This method acquires mBleCallCreateBondDetails.
	 *
	 * @return mBleCallCreateBondDetails
	 */
	public Bundle getBleCallCreateBondDetails() {
		DebugLog.v(TAG, "getBleCallCreateBondDetails() mBleCallCreateBondDetails:" + mBleCallCreateBondDetails);
		// Null until set, so callers reading keys from it must check for null first.
		return mBleCallCreateBondDetails;
	}

	/**
	 * This method sets mBleCallCreateBondDetails.
	 *
	 * @param bleCallCreateBondDetails bleCallCreateBondDetails
	 */
	public void setBleCallCreateBondDetails(Bundle bleCallCreateBondDetails) {
		DebugLog.v(TAG, "setBleCallCreateBondDetails() bleCallCreateBondDetails:" + bleCallCreateBondDetails);
		 mBleCallCreateBondDetails = bleCallCreateBondDetails;
	}

	/**
	 * This method acquires mBleCallCreateBondLimit.
	 *
	 * @return mBleCallCreateBondLimit
	 */
	public int getBleCallCreateBondLimit() {
		DebugLog.v(TAG, "getBleCallCreateBondLimit() mBleCallCreateBondLimit:" + mBleCallCreateBondLimit);
		return mBleCallCreateBondLimit;
	}

	/**
	 * This method sets mBleCallCreateBondLimit.
	 *
	 * @param bleCallCreateBondLimit bleCallCreateBondLimit
	 */
	public void setBleCallCreateBondLimit(int bleCallCreateBondLimit) {
		DebugLog.v(TAG, "setBleCallCreateBondLimit() bleCallCreateBondLimit:" + bleCallCreateBondLimit);
		 // The create-bond flag, details and limit are set independently, and nothing here keeps
		 // the three consistent with each other.
		 mBleCallCreateBondLimit = bleCallCreateBondLimit;
	}

	/**
	 * This method acquires mBleCallRemoveBondFlag.
	 *
	 * @return mBleCallRemoveBondFlag
	 */
	public int getBleCallRemoveBondFlag() {
		DebugLog.v(TAG, "getBleCallRemoveBondFlag() mBleCallRemoveBondFlag:" + mBleCallRemoveBondFlag);
		return mBleCallRemoveBondFlag;
	}

	/**
	 * This method sets mBleCallRemoveBondFlag.
	 *
	 * @param bleCallRemoveBondFlag bleCallRemoveBondFlag
	 */
	public void setBleCallRemoveBondFlag(int bleCallRemoveBondFlag) {
		DebugLog.v(TAG, "setBleCallRemoveBondFlag() bleCallRemoveBondFlag:" + bleCallRemoveBondFlag);
		 // Setting the remove-bond flag does not touch its details Bundle; each must be set on its
		 // own.
		 mBleCallRemoveBondFlag = bleCallRemoveBondFlag;
	}

	/**
	 * This method acquires mBleCallRemoveBondDetails.
	 *
	 * @return mBleCallRemoveBondDetails
	 */
	public Bundle getBleCallRemoveBondDetails() {
		DebugLog.v(TAG, "getBleCallRemoveBondDetails() mBleCallRemoveBondDetails:" + mBleCallRemoveBondDetails);
		return mBleCallRemoveBondDetails;
	}

	/**
	 * This method sets mBleCallRemoveBondDetails.
	 *
	 * @param bleCallRemoveBondDetails bleCallRemoveBondDetails
	 */
	public void setBleCallRemoveBondDetails(Bundle bleCallRemoveBondDetails) {
		DebugLog.v(TAG, "setBleCallRemoveBondDetails() bleCallRemoveBondDetails:" + bleCallRemoveBondDetails);
		 mBleCallRemoveBondDetails = bleCallRemoveBondDetails;
	}

	/**
	 * This method acquires mOhqBlockComWriteTimeInterval.
	 *
	 * @return mOhqBlockComWriteTimeInterval
	 */
	public int getOhqBlockComWriteTimeInterval() {
		DebugLog.v(TAG, "getOhqBlockComWriteTimeInterval() mOhqBlockComWriteTimeInterval:" + mOhqBlockComWriteTimeInterval);
		return mOhqBlockComWriteTimeInterval;
	}

	/**
	 * This method sets mOhqBlockComWriteTimeInterval.
	 *
	 * @param ohqBlockComWriteTimeInterval ohqBlockComWriteTimeInterval
	 */
	public void setOhqBlockComWriteTimeInterval(int ohqBlockComWriteTimeInterval) {
		DebugLog.v(TAG, "setOhqBlockComWriteTimeInterval() ohqBlockComWriteTimeInterval:"
				+ ohqBlockComWriteTimeInterval);
		 // Stored unchanged, with no minimum applied by this class.
		 mOhqBlockComWriteTimeInterval = ohqBlockComWriteTimeInterval;
	}

	/**
	 * This method acquires mAutoPairingFlag.
	 *
	 * @return mAutoPairingFlag
	 */
	public int getAutoPairingFlag() {
		DebugLog.v(TAG, "getAutoPairingFlag() mAutoPairingFlag:" + mAutoPairingFlag);
		return mAutoPairingFlag;
	}

	/**
	 * This method sets mAutoPairingFlag.
	 *
	 * @param autoPairingFlag autoPairingFlag
	 */
	public void setAutoPairingFlag(int autoPairingFlag) {
		DebugLog.v(TAG, "setAutoPairingFlag() autoPairingFlag:" + autoPairingFlag);
		 // The auto-pairing flag and its details are set separately, so setting the details does
		 // not change the flag.
		 mAutoPairingFlag = autoPairingFlag;
	}

	/**
	 * This method acquires mAutoPairingDetails.
	 *
	 * @return mAutoPairingDetails
	 */
	public Bundle getAutoPairingDetails() {
		DebugLog.v(TAG, "getAutoPairingDetails() mAutoPairingDetails:" + mAutoPairingDetails);
		return mAutoPairingDetails;
	}

	/**
	 * This method sets mAutoPairingDetails.
	 *
	 * @param autoPairingDetails autoPairingDetails
	 */
	public void setAutoPairingDetails(Bundle autoPairingDetails) {
		DebugLog.v(TAG, "setAutoPairingDetails() autoPairingDetails:" + autoPairingDetails);
		 // Stores the caller's Bundle by reference; passing null clears the details.
		 mAutoPairingDetails = autoPairingDetails;
	}

	/**
	 * This method acquires mAutoPinCodeInputFlag.
	 *
	 * @return mAutoPinCodeInputFlag
	 */
	public int getAutoPinCodeInputFlag() {
		DebugLog.v(TAG, "getAutoPinCodeInputFlag() mAutoPinCodeInputFlag:" + mAutoPinCodeInputFlag);
		return mAutoPinCodeInputFlag;
	}

	/**
	 * This method sets mAutoPinCodeInputFlag.
	 *
	 * @param autoPinCodeInputFlag autoPinCodeInputFlag
	 */
	public void setAutoPinCodeInputFlag(int autoPinCodeInputFlag) {
		DebugLog.v(TAG, "setAutoPinCodeInputFlag() autoPinCodeInputFlag:" + autoPinCodeInputFlag);
		 // Any int is accepted; the class does not restrict it to two states.
		 mAutoPinCodeInputFlag = autoPinCodeInputFlag;
	}

	/**
	 * This method acquires mAutoPinCodeInputDetails.
	 *
	 * @return mAutoPinCodeInputDetails
	 */
	public Bundle getAutoPinCodeInputDetails() {
		DebugLog.v(TAG, "getAutoPinCodeInputDetails() mAutoPinCodeInputDetails:" + mAutoPinCodeInputDetails);
		return mAutoPinCodeInputDetails;
	}

	/**
	 * This method sets mAutoPinCodeInputDetails.
	 *
	 * @param autoPinCodeInputDetails autoPinCodeInputDetails
	 */
	public void setAutoPinCodeInputDetails(Bundle autoPinCodeInputDetails) {
		DebugLog.v(TAG, "setAutoPinCodeInputDetails() autoPinCodeInputDetails:" + autoPinCodeInputDetails);
		 // As with the other Bundle setters, the reference is stored as given and returned as is
		 // by the getter.
		 mAutoPinCodeInputDetails = autoPinCodeInputDetails;
	}

}
