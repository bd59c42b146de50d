/*
 * Holds one set of per-terminal BLE and communication tuning values as nullable fields, each
 * written by a plain setter and read back through a getter. Every Integer field is read through a
 * ...WithNull getter that substitutes BaseDataModel.UNDEFINED_INTEGER when the field is null.
 * Every String field except the OS version is read through one that substitutes the literal
 * "Undefined". There is no constructor, so every field starts null and each such getter returns
 * its fallback until the matching setter runs; each method also writes a DebugLog.v entry, and no
 * value is validated or checked against another.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;

public class TerminalCustomConfigData {
    /**
     * Tag built from this class by DebugLog.getLogTag and passed to every DebugLog.v call below,
     * so all entries from these getters and setters share one tag.
     */
    private static final String TAG = DebugLog.getLogTag(TerminalCustomConfigData.class);

    /**
     * The only field whose getter returns null as it is, so callers of getOsVersion must handle
     * null when setOsVersion was never called or was given null.
     */
    private String mOsVersion;
    /**
     * The numeric settings are boxed Integers so that "never set" (null) stays distinct from every
     * number until read; the WithNull getters then turn null into BaseDataModel.UNDEFINED_INTEGER.
     */
    private Integer mBleUnstableConnectionTimeout;
    private Integer mBleUnstableConnectionRetryCount;
    private Integer mBleConnectionLimit;
    private Integer mBleParallelConnectionLimit;
    private Integer mBleOsMessageFromBluetooth;
    private Integer mBleConnectionOptimizationTimeout;
    private Integer mBleGuardTimeout;
    private Integer mBleCallRefreshFlag;
    private Integer mBleCallCreateBondFlag;
    private Integer mBleCallRemoveBondFlag;
    private Integer mOhqBlockComWriteTimeInterval;
    /**
     * The details strings are read through getters that replace null with "Undefined", so a caller
     * cannot tell an unset field from one explicitly set to "Undefined".
     */
    private String mBleCallCreateBondDetails;
    private Integer mBleCallCreateBondLimit;
    private String mBleCallRefreshDetails;
    private String mBleCallRemoveBondDetails;
    private Integer mBleAutoPairingFlag;
    private String mBleAutoPairingDetails;
    private Integer mBleAutoPinCodeInputFlag;
    private String mBleAutoPinCodeInputDetails;

    /**
     * Plain getter with no fallback, unlike the WithNull getters; it logs and returns the raw
     * field, null included.
     */
    public String getOsVersion() {
        DebugLog.v(TAG, "getOsVersion() mOsVersion:" + mOsVersion);
        return mOsVersion;
    }

    public void setOsVersion(String osVersion) {
        DebugLog.v(TAG, "setOsVersion() osVersion:" + osVersion);
        this.mOsVersion = osVersion;
    }

    /**
     * Worked case: on a fresh object the field is null, so this returns
     * BaseDataModel.UNDEFINED_INTEGER; after setBleUnstableConnectionTimeout(3000) it returns
     * 3000. A stored value equal to the sentinel comes back unchanged and looks exactly like an
     * unset one.
     */
    public Integer getBleUnstableConnectionTimeoutWithNull() {
        DebugLog.v(TAG, "getBleUnstableConnectionTimeoutWithNull() start");
        // The null test runs on every read rather than giving the field a default, so the fallback
        // also applies after a setter has put null back.
        if (mBleUnstableConnectionTimeout != null) {
            DebugLog.v(TAG, "getBleUnstableConnectionTimeoutWithNull() end mBleUnstableConnectionTimeout:" + mBleUnstableConnectionTimeout);
            return mBleUnstableConnectionTimeout;
        } else {
            DebugLog.v(TAG, "getBleUnstableConnectionTimeoutWithNull() end mBleUnstableConnectionTimeout:" + BaseDataModel.UNDEFINED_INTEGER);
            return BaseDataModel.UNDEFINED_INTEGER;
        }
    }

    /**
     * No range check: zero, negative values and null are all stored as given, and null makes the
     * getter fall back to the sentinel again.
     */
    public void setBleUnstableConnectionTimeout(Integer bleUnstableConnectionTimeout) {
        DebugLog.v(TAG, "setBleUnstableConnectionTimeout() bleUnstableConnectionTimeout:" + bleUnstableConnectionTimeout);
        this.mBleUnstableConnectionTimeout = bleUnstableConnectionTimeout;
    }

    /**
     * Same rule as the timeout getter above: the stored count, or BaseDataModel.UNDEFINED_INTEGER
     * when no count has been supplied.
     */
    public Integer getBleUnstableConnectionRetryCountWithNull() {
        DebugLog.v(TAG, "getBleUnstableConnectionRetryCountWithNull() start");
        if (mBleUnstableConnectionRetryCount != null) {
            DebugLog.v(TAG, "getBleUnstableConnectionRetryCountWithNull() end mBleUnstableConnectionRetryCount:" + mBleUnstableConnectionRetryCount);
            return mBleUnstableConnectionRetryCount;
        } else {
            DebugLog.v(TAG, "getBleUnstableConnectionRetryCountWithNull() end mBleUnstableConnectionRetryCount:" + BaseDataModel.UNDEFINED_INTEGER);
            return BaseDataModel.UNDEFINED_INTEGER;
        }
    }

    /**
     * Stores the count unchecked; passing null resets the field to unset.
     */
    public void setBleUnstableConnectionRetryCount(Integer bleUnstableConnectionRetryCount) {
        DebugLog.v(TAG, "setBleUnstableConnectionRetryCount() setBleUnstableConnectionRetryCount:" + bleUnstableConnectionRetryCount);
        this.mBleUnstableConnectionRetryCount = bleUnstableConnectionRetryCount;
    }

    /**
     * Returns the stored connection limit, or the sentinel in place of a null field, so a missing
     * limit is reported as UNDEFINED_INTEGER and not as null.
     */
    public Integer getBleConnectionLimitWithNull() {
        DebugLog.v(TAG, "getBleConnectionLimitWithNull() start");
        if (mBleConnectionLimit != null) {
            DebugLog.v(TAG, "getBleConnectionLimitWithNull() end mBleConnectionLimit:" + mBleConnectionLimit);
            return mBleConnectionLimit;
        } else {
            DebugLog.v(TAG, "getBleConnectionLimitWithNull() end mBleConnectionLimit:" + BaseDataModel.UNDEFINED_INTEGER);
            return BaseDataModel.UNDEFINED_INTEGER;
        }
    }

    public void setBleConnectionLimit(Integer bleConnectionLimit) {
        DebugLog.v(TAG, "setBleConnectionLimit() bleConnectionLimit:" + bleConnectionLimit);
        this.mBleConnectionLimit = bleConnectionLimit;
    }

    /**
     * The parallel limit is stored separately from the limit read at 72, and nothing here compares
     * the two, so a parallel limit larger than the overall limit is accepted.
     */
    public Integer getBleParallelConnectionLimitWithNull() {
        DebugLog.v(TAG, "getBleParallelConnectionLimitWithNull() start");
        if (mBleParallelConnectionLimit != null) {
            DebugLog.v(TAG, "getBleParallelConnectionLimitWithNull() end mBleParallelConnectionLimit:" + mBleParallelConnectionLimit);
            return mBleParallelConnectionLimit;
        } else {
            DebugLog.v(TAG, "getBleParallelConnectionLimitWithNull() end mBleParallelConnectionLimit:" + BaseDataModel.UNDEFINED_INTEGER);
            return BaseDataModel.UNDEFINED_INTEGER;
        }
    }

    public void setBleParallelConnectionLimit(Integer bleParallelConnectionLimit) {
        DebugLog.v(TAG, "setBleParallelConnectionLimit() bleParallelConnectionLimit:" + bleParallelConnectionLimit);
        this.mBleParallelConnectionLimit = bleParallelConnectionLimit;
    }

    /**
     * Worked case: setBleOsMessageFromBluetooth(null) followed by this call yields
     * BaseDataModel.UNDEFINED_INTEGER; setBleOsMessageFromBluetooth(0) yields 0, since only null
     * triggers the fallback.
     */
    public Integer getBleOsMessageFromBluetoothWithNull() {
        DebugLog.v(TAG, "getBleOsMessageFromBluetoothWithNull() start");
        if (mBleOsMessageFromBluetooth != null) {
            DebugLog.v(TAG, "getBleOsMessageFromBluetoothWithNull() end mBleOsMessageFromBluetooth:" + mBleOsMessageFromBluetooth);
            return mBleOsMessageFromBluetooth;
        } else {
            DebugLog.v(TAG, "getBleOsMessageFromBluetoothWithNull() end mBleOsMessageFromBluetooth:" + BaseDataModel.UNDEFINED_INTEGER);
            return BaseDataModel.UNDEFINED_INTEGER;
        }
    }

    public void setBleOsMessageFromBluetooth(Integer bleOsMessageFromBluetooth) {
        DebugLog.v(TAG, "setBleOsMessageFromBluetooth() bleOsMessageFromBluetooth:" + bleOsMessageFromBluetooth);
        this.mBleOsMessageFromBluetooth = bleOsMessageFromBluetooth;
    }

    /**
     * Returns the optimization timeout unchanged when set; no unit conversion or bounds are
     * applied, so the caller receives exactly what the setter stored.
     */
    public Integer getBleConnectionOptimizationTimeoutWithNull() {
        DebugLog.v(TAG, "getBleConnectionOptimizationTimeoutWithNull start");
        if (mBleConnectionOptimizationTimeout != null) {
            DebugLog.v(TAG, "getBleConnectionOptimizationTimeoutWithNull() end mBleConnectionOptimizationTimeout:" + mBleConnectionOptimizationTimeout);
            return mBleConnectionOptimizationTimeout;
        } else {
            DebugLog.v(TAG, "getBleConnectionOptimizationTimeoutWithNull() end mBleConnectionOptimizationTimeout:" + BaseDataModel.UNDEFINED_INTEGER);
            return BaseDataModel.UNDEFINED_INTEGER;
        }
    }

    public void setBleConnectionOptimizationTimeout(Integer bleConnectionOptimizationTimeout) {
        DebugLog.v(TAG, "setBleConnectionOptimizationTimeout() bleConnectionOptimizationTimeout:" + bleConnectionOptimizationTimeout);
        this.mBleConnectionOptimizationTimeout = bleConnectionOptimizationTimeout;
    }

    /**
     * Same fallback pattern; the guard timeout is independent of the unstable-connection and
     * optimization timeouts, and none of them constrains the others here.
     */
    public Integer getBleGuardTimeoutWithNull() {
        DebugLog.v(TAG, "getBleGuardTimeoutWithNull() start");
        if (mBleGuardTimeout != null) {
            DebugLog.v(TAG, "getBleGuardTimeoutWithNull() end mBleGuardTimeout:" + mBleGuardTimeout);
            return mBleGuardTimeout;
        } else {
            DebugLog.v(TAG, "getBleGuardTimeoutWithNull() end mBleGuardTimeout:" + BaseDataModel.UNDEFINED_INTEGER);
            return BaseDataModel.UNDEFINED_INTEGER;
        }
    }

    /**
     * Overwrites any earlier guard timeout; there is no history, so the last call wins.
     */
    public void setBleGuardTimeout(Integer bleGuardTimeout) {
        DebugLog.v(TAG, "setBleGuardTimeout() bleGuardTimeout:" + bleGuardTimeout);
        this.mBleGuardTimeout = bleGuardTimeout;
    }

    /**
     * The refresh flag is an Integer, not a boolean, so it can carry any stored number; an unset
     * flag reads as BaseDataModel.UNDEFINED_INTEGER, which callers must treat separately from any
     * on or off value they use.
     */
    public Integer getBleCallRefreshFlagWithNull() {
        DebugLog.v(TAG, "getBleCallRefreshFlag() start");
        if (mBleCallRefreshFlag != null) {
            DebugLog.v(TAG, "getBleCallRefreshFlagWithNull() end mBleCallRefreshFlag:" + mBleCallRefreshFlag);
            return mBleCallRefreshFlag;
        } else {
            DebugLog.v(TAG, "getBleCallRefreshFlagWithNull() end mBleCallRefreshFlag:" + BaseDataModel.UNDEFINED_INTEGER);
            return BaseDataModel.UNDEFINED_INTEGER;
        }
    }

    public void setBleCallRefreshFlag(Integer bleCallRefreshFlag) {
        DebugLog.v(TAG, "setBleCallRefreshFlag() bleCallRefreshFlag:" + bleCallRefreshFlag);
        this.mBleCallRefreshFlag = bleCallRefreshFlag;
    }

    /**
     * Create-bond flag read with the same null-to-sentinel rule; its details string and limit are
     * separate fields read at 216 and 232, and each can be set or unset on its own.
     */
    public Integer getBleCallCreateBondFlagWithNull() {
        DebugLog.v(TAG, "getBleCallCreateBondFlagWithNull() start");
        if (mBleCallCreateBondFlag != null) {
            DebugLog.v(TAG, "getBleCallCreateBondFlagWithNull() end mBleCallCreateBondFlag:" + mBleCallCreateBondFlag);
            return mBleCallCreateBondFlag;
        } else {
            DebugLog.v(TAG, "getBleCallCreateBondFlagWithNull() end mBleCallCreateBondFlag:" + BaseDataModel.UNDEFINED_INTEGER);
            return BaseDataModel.UNDEFINED_INTEGER;
        }
    }

    public void setBleCallCreateBondFlag(Integer bleCallCreateBondFlag) {
        DebugLog.v(TAG, "setBleCallRefreshFlag() bleCallCreateBondFlag:" + bleCallCreateBondFlag);
        this.mBleCallCreateBondFlag = bleCallCreateBondFlag;
    }

    /**
     * Remove-bond flag with the usual fallback; it does not depend on the create-bond flag, so
     * both may be set at once.
     */
    public Integer getBleCallRemoveBondFlagWithNull() {
        DebugLog.v(TAG, "getBleCallRemoveBondFlagWithNull() start");
        if (mBleCallRemoveBondFlag != null) {
            DebugLog.v(TAG, "getBleCallRemoveBondFlagWithNull() end mBleCallRemoveBondFlag:" + mBleCallRemoveBondFlag);
            return mBleCallRemoveBondFlag;
        } else {
            DebugLog.v(TAG, "getBleCallRemoveBondFlagWithNull() end mBleCallRemoveBondFlag:" + BaseDataModel.UNDEFINED_INTEGER);
            return BaseDataModel.UNDEFINED_INTEGER;
        }
    }

    public void setBleCallRemoveBondFlag(Integer bleCallRemoveBondFlag) {
        DebugLog.v(TAG, "setBleCallRemoveBondFlag() bleCallRemoveBondFlag:" + bleCallRemoveBondFlag);
        this.mBleCallRemoveBondFlag = bleCallRemoveBondFlag;
    }

    /**
     * Write interval returned as stored, or the sentinel when unset; the value is not checked for
     * zero or negative numbers.
     */
    public Integer getOhqBlockComWriteTimeIntervalWithNull() {
        DebugLog.v(TAG, "getOhqBlockComWriteTimeIntervalWithNull() start");
        if (mOhqBlockComWriteTimeInterval != null) {
            DebugLog.v(TAG, "getOhqBlockComWriteTimeIntervalWithNull() end mOhqBlockComWriteTimeInterval:" + mOhqBlockComWriteTimeInterval);
            return mOhqBlockComWriteTimeInterval;
        } else {
            DebugLog.v(TAG, "getOhqBlockComWriteTimeIntervalWithNull() end mOhqBlockComWriteTimeInterval:" + BaseDataModel.UNDEFINED_INTEGER);
            return BaseDataModel.UNDEFINED_INTEGER;
        }
    }

    public void setOhqBlockComWriteTimeInterval(Integer ohqBlockComWriteTimeInterval) {
        DebugLog.v(TAG, "setOhqBlockComWriteTimeInterval() ohqBlockComWriteTimeInterval:" + ohqBlockComWriteTimeInterval);
        this.mOhqBlockComWriteTimeInterval = ohqBlockComWriteTimeInterval;
    }

    /**
     * String variant of the pattern: a null field yields the literal "Undefined" instead of the
     * Integer sentinel; an empty string is not null and comes back as an empty string.
     */
    public String getBleCallCreateBondDetailsWithNull() {
        DebugLog.v(TAG, "getBleCallCreateBondDetailsWithNull() start");
        if (mBleCallCreateBondDetails != null) {
            DebugLog.v(TAG, "getBleCallCreateBondDetailsWithNull() end mBleCallCreateBondDetails:" + mBleCallCreateBondDetails);
            return mBleCallCreateBondDetails;
        } else {
            DebugLog.v(TAG, "getBleCallCreateBondDetailsWithNull() end mBleCallCreateBondDetails:Undefined");
            // The same literal is logged on the line above, so a change here should change both
            // places together.
            return "Undefined";
        }
    }

    public void setBleCallCreateBondDetails(String bleCallCreateBondDetails) {
        DebugLog.v(TAG, "setBleCallCreateBondDetails() bleCallCreateBondFlag:" + bleCallCreateBondDetails);
        this.mBleCallCreateBondDetails = bleCallCreateBondDetails;
    }

    /**
     * Count of allowed create-bond attempts, as stored, or BaseDataModel.UNDEFINED_INTEGER when
     * unset; nothing here counts attempts or enforces the limit.
     */
    public Integer getBleCallCreateBondLimitWithNull() {
        DebugLog.v(TAG, "getBleCallCreateBondLimitWithNull() start");
        if (mBleCallCreateBondLimit != null) {
            DebugLog.v(TAG, "getBleCallCreateBondLimitWithNull() end mBleCallCreateBondLimit:" + mBleCallCreateBondLimit);
            return mBleCallCreateBondLimit;
        } else {
            DebugLog.v(TAG, "getBleCallCreateBondLimitWithNull() end mBleCallCreateBondLimit:" + BaseDataModel.UNDEFINED_INTEGER);
            return BaseDataModel.UNDEFINED_INTEGER;
        }
    }

    public void setBleCallCreateBondLimit(Integer bleCallCreateBondLimit) {
        DebugLog.v(TAG, "setBleCallCreateBondLimit() bleCallCreateBondLimit:" + bleCallCreateBondLimit);
        this.mBleCallCreateBondLimit = bleCallCreateBondLimit;
    }

    /**
     * Refresh details follow the create-bond details rule: the stored string, or "Undefined" for
     * null.
     */
    public String getBleCallRefreshDetailsWithNull() {
        DebugLog.v(TAG, "getBleCallRefreshDetailsWithNull() start");
        if (mBleCallRefreshDetails != null) {
            DebugLog.v(TAG, "getBleCallRefreshDetailsWithNull() end mBleCallRefreshDetails:" + mBleCallRefreshDetails);
            return mBleCallRefreshDetails;
        } else {
            DebugLog.v(TAG, "getBleCallRefreshDetailsWithNull() end mBleCallRefreshDetails:Undefined");
            return "Undefined";
        }
    }

    public void setBleCallRefreshDetails(String bleCallRefreshDetails) {
        DebugLog.v(TAG, "setBleCallRefreshDetails() bleCallRefreshDetails:" + bleCallRefreshDetails);
        this.mBleCallRefreshDetails = bleCallRefreshDetails;
    }

    /**
     * Remove-bond details: the stored string, or "Undefined" when the setter never ran or was
     * given null.
     */
    public String getBleCallRemoveBondDetailsWithNull() {
        DebugLog.v(TAG, "getBleCallRemoveBondDetailsWithNull() start");
        if (mBleCallRemoveBondDetails != null) {
            DebugLog.v(TAG, "getBleCallRemoveBondDetailsWithNull() end mBleCallRemoveBondDetails:" + mBleCallRemoveBondDetails);
            return mBleCallRemoveBondDetails;
        } else {
            DebugLog.v(TAG, "getBleCallRemoveBondDetailsWithNull() end mBleCallRemoveBondDetails:Undefined");
            return "Undefined";
        }
    }

    public void setBleCallRemoveBondDetails(String bleCallRemoveBondDetails) {
        DebugLog.v(TAG, "setBleCallRemoveBondDetails() bleCallRemoveBondDetails:" + bleCallRemoveBondDetails);
        this.mBleCallRemoveBondDetails = bleCallRemoveBondDetails;
    }

    /**
     * Auto-pairing flag with the Integer fallback; the matching details string read at 296 is
     * stored independently, so a flag can be set while its details read as "Undefined".
     */
    public Integer getBleAutoPairingFlagWithNull() {
        DebugLog.v(TAG, "getBleAutoPairingFlagWithNull() start");
        if (mBleAutoPairingFlag != null) {
            DebugLog.v(TAG, "getBleAutoPairingFlagWithNull() end mBleAutoPairingFlag:" + mBleAutoPairingFlag);
            return mBleAutoPairingFlag;
        } else {
            DebugLog.v(TAG, "getBleAutoPairingFlagWithNull() end mBleAutoPairingFlag:" + BaseDataModel.UNDEFINED_INTEGER);
            return BaseDataModel.UNDEFINED_INTEGER;
        }
    }

    public void setBleAutoPairingFlag(Integer bleAutoPairingFlag) {
        DebugLog.v(TAG, "setBleAutoPairingFlag() bleAutoPairingFlag:" + bleAutoPairingFlag);
        this.mBleAutoPairingFlag = bleAutoPairingFlag;
    }

    /**
     * Returns the auto-pairing details, or "Undefined" in place of null, so the result can be
     * logged or compared without a null check.
     */
    public String getBleAutoPairingDetailsWithNull() {
        DebugLog.v(TAG, "getBleAutoPairingDetailsWithNull() start");
        if (mBleAutoPairingDetails != null) {
            DebugLog.v(TAG, "getBleAutoPairingDetailsWithNull() end mBleAutoPairingDetails:" + mBleAutoPairingDetails);
            return mBleAutoPairingDetails;
        } else {
            DebugLog.v(TAG, "getBleAutoPairingDetailsWithNull() end mBleAutoPairingDetails:Undefined");
            return "Undefined";
        }
    }

    public void setBleAutoPairingDetails(String bleAutoPairingDetails) {
        DebugLog.v(TAG, "setBleAutoPairingDetails() bleAutoPairingDetails:" + bleAutoPairingDetails);
        this.mBleAutoPairingDetails = bleAutoPairingDetails;
    }

    /**
     * Auto PIN-code input flag, read with the same null-to-sentinel rule as the other flags.
     */
    public Integer getBleAutoPinCodeInputFlagWithNull() {
        DebugLog.v(TAG, "getBleAutoPinCodeInputFlagWithNull() start");
        if (mBleAutoPinCodeInputFlag != null) {
            DebugLog.v(TAG, "getBleAutoPinCodeInputFlagWithNull() end mBleAutoPinCodeInputFlag:" + mBleAutoPinCodeInputFlag);
            return mBleAutoPinCodeInputFlag;
        } else {
            DebugLog.v(TAG, "getBleAutoPinCodeInputFlagWithNull() end mBleAutoPinCodeInputFlag:" + BaseDataModel.UNDEFINED_INTEGER);
            return BaseDataModel.UNDEFINED_INTEGER;
        }
    }

    public void setBleAutoPinCodeInputFlag(Integer bleAutoPinCodeInputFlag) {
        DebugLog.v(TAG, "setBleAutoPinCodeInputFlag() bleAutoPinCodeInputFlag:" + bleAutoPinCodeInputFlag);
        this.mBleAutoPinCodeInputFlag = bleAutoPinCodeInputFlag;
    }

    /**
     * Last of the details getters: the stored string, or "Undefined" for a null field.
     */
    public String getBleAutoPinCodeInputDetailsWithNull() {
        DebugLog.v(TAG, "getBleAutoPinCodeInputDetailsWithNull() start");
        if (mBleAutoPinCodeInputDetails != null) {
            DebugLog.v(TAG, "getBleAutoPinCodeInputDetailsWithNull() end mBleAutoPinCodeInputDetails:" + mBleAutoPinCodeInputDetails);
            return mBleAutoPinCodeInputDetails;
        } else {
            DebugLog.v(TAG, "getBleAutoPinCodeInputDetailsWithNull() end mBleAutoPinCodeInputDetails:Undefined");
            return "Undefined";
        }
    }

    /**
     * Stores the details string unchanged; setting null restores the "Undefined" reading of the
     * getter above.
     */
    public void setBleAutoPinCodeInputDetails(String bleAutoPinCodeInputDetails) {
        DebugLog.v(TAG, "setBleAutoPinCodeInputDetails() bleAutoPinCodeInputDetails:" + bleAutoPinCodeInputDetails);
        this.mBleAutoPinCodeInputDetails = bleAutoPinCodeInputDetails;
    }
}
