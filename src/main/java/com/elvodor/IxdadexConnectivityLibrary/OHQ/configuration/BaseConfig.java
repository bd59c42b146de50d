package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;

/**
 * Management class of <BaseConfig></BaseConfig>
 */
public class BaseConfig {

	/**
	 * Log related
	 */
	private final static String TAG = DebugLog.getLogTag(BaseConfig.class);

	/**
	 * Version
	 */
	private String mVersion;

	/**
	 * This method acquires version.
	 *
	 * @return mVersion
	 */
	public String getVersion() {
		return mVersion;
	}

	/**
	 * This method sets version.
	 *
	 * @param version version
	 */
	void setVersion(String version) {
		 // Package-private, so only classes in the configuration package can set the version;
		 // getVersion returns null until then.
		 mVersion = version;
	}
}
