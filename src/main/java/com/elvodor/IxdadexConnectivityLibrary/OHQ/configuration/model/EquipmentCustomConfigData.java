/*
 * Holds one set of connection and communication settings, identified by an equipment id, an OS
 * type and an OS version string, plus a time update rule and a string BG interval. The numeric
 * settings are boxed Integers, so an unset value is stored as null. Their getters, named with a
 * WithNull suffix, turn a null field into BaseDataModel.UNDEFINED_INTEGER. The id, OS fields and
 * BG interval are returned as stored. Setters accept any value, null included, with no range
 * checks, and every accessor passes its value to DebugLog.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;

/**
 * 
 * [Description] <br>
 * Equipment custom configuration data holding class
 * <br>
 *
 */
public class EquipmentCustomConfigData {

    /**
     * Computed once and shared by all instances, so every message from this class carries the same
     * tag.
     */
    private static final String TAG = DebugLog.getLogTag(EquipmentCustomConfigData.class);

    /**
     * These three are returned as stored. Unlike the timing fields, a missing id or OS value comes
     * back as null.
     */
    private Integer mEquipmentId;
    private String mOsType;
    private String mOsVersion;

    /**
     * Connection timeout time
     */
    private Integer mConnectionTimeout;
    /**
     * The connection timeout time for the first connection
     */
    private Integer mFirstConnectionTimeout;
    /**
     * System communication timeout time
     */
    private Integer mSystemCommunicationTimeout;
    /**
     * System communication retry count
     */
    private Integer mSystemCommunicationRetryCount;
    /**
     * Communication preparation timeout time
     */
    private Integer mCommunicationPreparationTimeout;
    /**
     * Duplicate connection setting
     */
    private Integer mDuplicateConnection;
    /**
     * Command send timeout
     */
    private Integer mWlCommandSendTimeout;
    /**
     * Command send retry count
     */
    private Integer mWlCommandSendRetryCount;
    /**
     * Connection cancel delay time
     */
    private Integer mConnectionCancelDelayTime;
    /**
     * Time Update Rule
     */
    private Integer mTimeUpdateRule;
    /**
     * BG interval
     */
    private String mBgInterval;

    /**
     * Returns the boxed id, which may be null. Unboxing it into an int where no id was set throws
     * NullPointerException.
     */
    public Integer getEquipmentId() {
        DebugLog.v(TAG,"getEquipmentId() mEquipmentId:" + mEquipmentId);
        return mEquipmentId;
    }

    public void setEquipmentId(Integer equipmentId) {
        DebugLog.v(TAG,"setEquipmentId() equipmentId:" + equipmentId);
        this.mEquipmentId = equipmentId;
    }

    public String getOsType() {
        DebugLog.v(TAG,"getOsType() mOsType:" + mOsType);
        return mOsType;
    }

    public void setOsType(String osType) {
        DebugLog.v(TAG,"setOsType() osType:" + osType);
        this.mOsType = osType;
    }

    /**
     * OS type and version are plain strings; nothing in this class parses or compares them.
     */
    public String getOsVersion() {
        DebugLog.v(TAG,"getOsVersion() mOsVersion:" + mOsVersion);
        return mOsVersion;
    }

    public void setOsVersion(String osVersion) {
        DebugLog.v(TAG,"setOsVersion() osVersion:" + osVersion);
        this.mOsVersion = osVersion;
    }

    /**
     * Returns the stored timeout when one is set and BaseDataModel.UNDEFINED_INTEGER otherwise, so
     * an unset value is marked by that constant instead of null. For example, after
     * setConnectionTimeout(5000) this returns 5000. After setConnectionTimeout(null), or if the
     * setter was never called, it returns UNDEFINED_INTEGER.
     */
    public Integer getConnectionTimeoutWithNull() {
        DebugLog.v(TAG,"getConnectionTimeoutWithNull() mConnectionTimeout:" + mConnectionTimeout);
        // Only null triggers the substitution. A stored value equal to UNDEFINED_INTEGER passes
        // through unchanged and cannot be told apart from the unset case.
        if (mConnectionTimeout != null) {
            DebugLog.v(TAG,"getConnectionTimeoutWithNull() end mConnectionTimeout:" + mConnectionTimeout);
            return mConnectionTimeout;
        } else {
            DebugLog.v(TAG,"getConnectionTimeoutWithNull() end mConnectionTimeout:" + BaseDataModel.UNDEFINED_INTEGER);
            return BaseDataModel.UNDEFINED_INTEGER;
        }
    }

    /**
     * Passing null clears the setting, so the matching getter returns UNDEFINED_INTEGER again. No
     * range or sign check is made, so zero or negative values are kept as given.
     */
    public void setConnectionTimeout(Integer connectionTimeout) {
        DebugLog.v(TAG,"setConnectionTimeout() connectionTimeout:" + connectionTimeout);
        this.mConnectionTimeout = connectionTimeout;
    }

    /**
     * Applies the same substitution as the connection timeout getter. The two timeouts are stored
     * separately, and this class never falls back from one to the other when only one is set.
     */
    public Integer getFirstConnectionTimeoutWithNull() {
        DebugLog.v(TAG,"getFirstConnectionTimeoutWithNull() mFirstConnectionTimeout:" + mFirstConnectionTimeout);
        if (mFirstConnectionTimeout != null) {
            DebugLog.v(TAG,"getFirstConnectionTimeoutWithNull() end mFirstConnectionTimeout:" + mFirstConnectionTimeout);
            return mFirstConnectionTimeout;
        } else {
            DebugLog.v(TAG,"getFirstConnectionTimeoutWithNull() end mFirstConnectionTimeout:" + BaseDataModel.UNDEFINED_INTEGER);
            return BaseDataModel.UNDEFINED_INTEGER;
        }
    }

    public void setFirstConnectionTimeout(Integer firstConnectionTimeout) {
        DebugLog.v(TAG,"setFirstConnectionTimeout() firstConnectionTimeout:" + firstConnectionTimeout);
        this.mFirstConnectionTimeout = firstConnectionTimeout;
    }

    /**
     * Follows the same rule: a set value is returned unchanged, and a null field yields
     * UNDEFINED_INTEGER.
     */
    public Integer getSystemCommunicationTimeoutWithNull() {
        DebugLog.v(TAG,"getSystemCommunicationTimeoutWithNull() mSystemCommunicationTimeout:" + mSystemCommunicationTimeout);
        if (mSystemCommunicationTimeout != null) {
            DebugLog.v(TAG,"getSystemCommunicationTimeoutWithNull() end mSystemCommunicationTimeout:" + mSystemCommunicationTimeout);
            return mSystemCommunicationTimeout;
        } else {
            DebugLog.v(TAG,"getSystemCommunicationTimeoutWithNull() end mSystemCommunicationTimeout:" + BaseDataModel.UNDEFINED_INTEGER);
            return BaseDataModel.UNDEFINED_INTEGER;
        }
    }

    public void setSystemCommunicationTimeout(Integer systemCommunicationTimeout) {
        DebugLog.v(TAG,"setSystemCommunicationTimeout() systemCommunicationTimeout:" + systemCommunicationTimeout);
        this.mSystemCommunicationTimeout = systemCommunicationTimeout;
    }

    /**
     * A stored retry count of 0 is returned as 0 and not replaced, because the check is for null,
     * not for zero.
     */
    public Integer getSystemCommunicationRetryCountWithNull() {
        DebugLog.v(TAG,"getSystemCommunicationRetryCountWithNull() mSystemCommunicationRetryCount:" + mSystemCommunicationRetryCount);
        if (mSystemCommunicationRetryCount != null) {
            DebugLog.v(TAG,"getSystemCommunicationRetryCountWithNull() end mSystemCommunicationRetryCount:" + mSystemCommunicationRetryCount);
            return mSystemCommunicationRetryCount;
        } else {
            DebugLog.v(TAG,"getSystemCommunicationRetryCountWithNull() end mSystemCommunicationRetryCount:" + BaseDataModel.UNDEFINED_INTEGER);
            return BaseDataModel.UNDEFINED_INTEGER;
        }
    }

    public void setSystemCommunicationRetryCount(Integer systemCommunicationRetryCount) {
        DebugLog.v(TAG,"setSystemCommunicationRetryCount() systemCommunicationRetryCount:" + systemCommunicationRetryCount);
        this.mSystemCommunicationRetryCount = systemCommunicationRetryCount;
    }

    /**
     * Returns the stored preparation timeout, or UNDEFINED_INTEGER when the field is null.
     */
    public Integer getCommunicationPreparationTimeoutWithNull() {
        DebugLog.v(TAG,"getCommunicationPreparationTimeoutWithNull() mCommunicationPreparationTimeout:" + mCommunicationPreparationTimeout);
        if (mCommunicationPreparationTimeout != null) {
            DebugLog.v(TAG,"getCommunicationPreparationTimeoutWithNull() end mCommunicationPreparationTimeout:" + mCommunicationPreparationTimeout);
            return mCommunicationPreparationTimeout;
        } else {
            DebugLog.v(TAG,"getCommunicationPreparationTimeoutWithNull() end mCommunicationPreparationTimeout:" + BaseDataModel.UNDEFINED_INTEGER);
            return BaseDataModel.UNDEFINED_INTEGER;
        }
    }

    public void setCommunicationPreparationTimeout(Integer communicationPreparationTimeout) {
        DebugLog.v(TAG,"setCommunicationPreparationTimeout() communicationPreparationTimeout:" + communicationPreparationTimeout);
        this.mCommunicationPreparationTimeout = communicationPreparationTimeout;
    }

    /**
     * The duplicate connection setting is an Integer whose meaning this class does not interpret.
     * A null field becomes UNDEFINED_INTEGER like the others.
     */
    public Integer getDuplicateConnectionWithNull() {
        DebugLog.v(TAG,"getDuplicateConnection() mDuplicateConnection:" + mDuplicateConnection);
        if (mDuplicateConnection != null) {
            DebugLog.v(TAG,"getDuplicateConnection() end mDuplicateConnection:" + mDuplicateConnection);
            return mDuplicateConnection;
        } else {
            DebugLog.v(TAG,"getDuplicateConnection() end mDuplicateConnection:" + BaseDataModel.UNDEFINED_INTEGER);
            return BaseDataModel.UNDEFINED_INTEGER;
        }
    }

    public void setDuplicateConnection(Integer duplicateConnection) {
        DebugLog.v(TAG,"setDuplicateConnection() duplicateConnection:" + duplicateConnection);
        this.mDuplicateConnection = duplicateConnection;
    }

    /**
     * The command send timeout follows the same null-to-UNDEFINED_INTEGER rule. It is separate
     * from the system communication timeout, and neither one feeds the other here.
     */
    public Integer getWlCommandSendTimeoutWithNull() {
        DebugLog.v(TAG,"getWlCommandSendTimeoutWithNull() mWlCommandSendTimeout:" + mWlCommandSendTimeout);
        if (mWlCommandSendTimeout != null) {
            DebugLog.v(TAG,"getWlCommandSendTimeoutWithNull() end mWlCommandSendTimeout:" + mWlCommandSendTimeout);
            return mWlCommandSendTimeout;
        } else {
            DebugLog.v(TAG,"getWlCommandSendTimeoutWithNull() end mWlCommandSendTimeout:" + BaseDataModel.UNDEFINED_INTEGER);
            return BaseDataModel.UNDEFINED_INTEGER;
        }
    }

    public void setWlCommandSendTimeout(Integer wlCommandSendTimeout) {
        DebugLog.v(TAG,"setWlCommandSendTimeout() wlCommandSendTimeout:" + wlCommandSendTimeout);
        this.mWlCommandSendTimeout = wlCommandSendTimeout;
    }

    /**
     * As with the system communication retry count, 0 stays 0 and only null is replaced.
     */
    public Integer getWlCommandSendRetryCountWithNull() {
        DebugLog.v(TAG,"getWlCommandSendRetryCountWithNull() mWlCommandSendRetryCount:" + mWlCommandSendRetryCount);
        if (mWlCommandSendRetryCount!= null) {
            DebugLog.v(TAG,"getWlCommandSendRetryCountWithNull() end mWlCommandSendRetryCount:" + mWlCommandSendRetryCount);
            return mWlCommandSendRetryCount;
        } else {
            DebugLog.v(TAG,"getWlCommandSendRetryCountWithNull() end mWlCommandSendRetryCount:" + BaseDataModel.UNDEFINED_INTEGER);
            return BaseDataModel.UNDEFINED_INTEGER;
        }
    }

    public void setWlCommandSendRetryCount(Integer wlCommandSendRetryCount) {
        DebugLog.v(TAG,"setWlCommandSendRetryCount() wlCommandSendRetryCount:" + wlCommandSendRetryCount);
        this.mWlCommandSendRetryCount = wlCommandSendRetryCount;
    }

    /**
     * Returns the stored cancel delay, or UNDEFINED_INTEGER when none was set. A delay of 0 is
     * kept as 0.
     */
    public Integer getConnectionCancelDelayTimeWithNull() {
        DebugLog.v(TAG,"getConnectionCancelDelayTimeWithNull() mConnectionCancelDelayTime:" + mConnectionCancelDelayTime);
        if (mConnectionCancelDelayTime != null) {
            DebugLog.v(TAG,"getConnectionCancelDelayTimeWithNull() end mConnectionCancelDelayTime:" + mConnectionCancelDelayTime);
            return mConnectionCancelDelayTime;
        } else {
            DebugLog.v(TAG,"getConnectionCancelDelayTimeWithNull() end mConnectionCancelDelayTime:" + BaseDataModel.UNDEFINED_INTEGER);
            return BaseDataModel.UNDEFINED_INTEGER;
        }
    }

    public void setConnectionCancelDelayTime(Integer connectionCancelDelayTime) {
        DebugLog.v(TAG,"setConnectionCancelDelayTime() connectionCancelDelayTime:" + connectionCancelDelayTime);
        this.mConnectionCancelDelayTime = connectionCancelDelayTime;
    }

    /**
     * The time update rule is an Integer code that this class does not interpret. Null becomes
     * UNDEFINED_INTEGER.
     */
    public Integer getTimeUpdateRuleWithNull() {
        DebugLog.v(TAG,"getTimeUpdateRuleWithNull() mTimeUpdateRule:" + mTimeUpdateRule);
        if (mTimeUpdateRule != null) {
            DebugLog.v(TAG,"getTimeUpdateRuleWithNull() end mTimeUpdateRule:" + mTimeUpdateRule);
            return mTimeUpdateRule;
        } else {
            DebugLog.v(TAG,"getTimeUpdateRuleWithNull() end mTimeUpdateRule:" + BaseDataModel.UNDEFINED_INTEGER);
            return BaseDataModel.UNDEFINED_INTEGER;
        }
    }

    /**
     * As with the other Integer setters, null puts the field back in its unset state.
     */
    public void setTimeUpdateRule(Integer timeUpdateRule) {
        DebugLog.v(TAG,"setTimeUpdateRule() timeUpdateRule:" + timeUpdateRule);
        this.mTimeUpdateRule = timeUpdateRule;
    }

    /**
     * The BG interval is a String, so it has no WithNull getter and no UNDEFINED_INTEGER
     * substitution. An unset value comes back as null.
     */
    public String getBgInterval() {
        DebugLog.v(TAG,"getBgInterval() mBgInterval:" + mBgInterval);
        return mBgInterval;
    }

    /**
     * Stored as given, with no parsing or format check, so any text, empty or null included, is
     * accepted.
     */
    public void setBgInterval(String bgInterval) {
        DebugLog.v(TAG,"setBgInterval() bgInterval:" + bgInterval);
        this.mBgInterval = bgInterval;
    }

}
