/*
 * Extends the shared ErrorInfo with BLE rules: a platform error code carrying the GATT bit that is
 * not in the supported list collapses to one catch-all code. Communication tracking fields are
 * gathered into a BQRecord and sent with BigQueryREST. The context held by the base class gates
 * both sending and limit setting, and sending consumes the record.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ble;

import jp.co.ixdadex.healthcare.communicationlibrary.ble.constant.BLEErrorInfoConst;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;
import jp.co.ixdadex.healthcare.matSystem.BQInsertCallback;
import jp.co.ixdadex.healthcare.matSystem.BQRecord;
import jp.co.ixdadex.healthcare.matSystem.BigQueryREST;

public class BLEErrorInfo extends ErrorInfo {
	private BQRecord bqRecord = null;
	/**
	 * The result of each BigQuery insert is only logged; nothing is retried or reported back to
	 * the caller.
	 */
	private BQInsertCallback callback = new BQInsertCallback() {
		@Override
		public final void onSuccess() {
			BLELog.info(BLEErrorInfo.TAG, DebugLog.eLogKind.M, "onSuccess in bigQueryCallback is Called");
		}
		@Override
		public final void onError(int errorCode) {
			BLELog.error(BLEErrorInfo.TAG, DebugLog.eLogKind.M, "onError in bigQueryCallback is Called with Error:" + errorCode);
		}
	};

	public BLEErrorInfo(long comError, int comFunctionId) {
		super(comError, comFunctionId);
		bqRecord = new BQRecord();
	}

    @Override
    protected long convertPlatformError(long platformError) {
    	
    	// Only values with the 0x1000000000 bit set are checked; any such value outside the
    	// supported set becomes 0x10FFFFFFFF, while listed values and values without that bit are
    	// returned unchanged.
    	if(((platformError & 0x1000000000L) == 0x1000000000L) 
    			&& (sSupportedPlatformError.contains(platformError) == false)){
        	// GattError or GattStatus. But Unknown Error
    		platformError = 0x10FFFFFFFFL;
        }

		Long.toHexString(platformError);
		return (platformError);
    }
    
    static {
    	// Runs once when the class loads, registering the GATT codes that convertPlatformError
    	// keeps as they are.
    	sSupportedPlatformError.add(BLEErrorInfoConst.GATT_SUCCESS);
    	sSupportedPlatformError.add(BLEErrorInfoConst.GATT_FAILURE);
    	sSupportedPlatformError.add(BLEErrorInfoConst.GATT_READ_NOT_PERMITTED);
    	sSupportedPlatformError.add(BLEErrorInfoConst.GATT_REQUEST_NOT_SUPPORTED);
    	sSupportedPlatformError.add(BLEErrorInfoConst.GATT_WRITE_NOT_PERMITTED);
    	sSupportedPlatformError.add(BLEErrorInfoConst.GATT_INVALID_OFFSET);
    	sSupportedPlatformError.add(BLEErrorInfoConst.GATT_INVALID_ATTRIBUTE_LENGTH);
    	sSupportedPlatformError.add(BLEErrorInfoConst.GATT_INSUFFICIENT_ENCRYPTION);
    	sSupportedPlatformError.add(BLEErrorInfoConst.GATT_INSUFFICIENT_AUTHENTICAION);
		sSupportedPlatformError.add(BLEErrorInfoConst.GATT_CONNECTION_CONGESTED);
    }

	@Override
	public void setComTracking(BQRecord record, String info) {
		bqRecord.putField(record, info);
	}

    @Override
	public void sendBigQuery(String appName, String appVersion, String appOs, String appOsVersion, String appLibVersion) {
		// Without a context nothing is sent and the record is kept; after a send the record is set
		// to null and the context cleared through setContext(null), so fields must be tracked with
		// setComTracking before this call.
		if (mContext != null) {
			BigQueryREST.insert(mContext, appName, appVersion, appOs, bqRecord, callback, 
					appOsVersion, appLibVersion);
			bqRecord = null;
			setContext(null);
		}
	}

    @Override
	public boolean setTankingMaxSize(String appName, String appVersion, String appOs, int bqRecordMax){
		// Returns true only when a context was available to pass the limit on to BigQueryREST.
		boolean isSet = false;
		if(mContext != null) {
			BigQueryREST.setTankingMaxSize(mContext, appName, appVersion, appOs, bqRecordMax);
			isSet = true;
		}
		return (isSet);
	}
}
