package com.elvodor.IxdadexConnectivityLibrary.OHQ;

/**
 * Mutable holder of a result code and a detail string. Neither value is checked, and the setters
 * simply overwrite what the constructor stored.
 */
public class ResultInfo {

	/**
	 * Store result code.
	 */
	private int mResultCode;

	/**
	 * Store informative character string.
	 */
	private String mDetailInfo;

	/**
	 * Constructor
	 *
	 * @param resultCode
	 * 		It is a result code to store.
	 * @param detailInfo
	 * 		It is an informative character string to store.
	 */
	public ResultInfo(int resultCode, String detailInfo){
		mResultCode = resultCode;
		mDetailInfo = detailInfo;

		return;
	}

	/**
	 * This method acquires result code.
	 *
	 * @return Result code.
	 */
	public int getResultCode(){
		return mResultCode;
	}

	/**
	 * This method sets result code.<br>
	 * A result code which was set lastly will be stored.
	 *
	 * @param resultCode
	 * 		It is a result code to set.
	 * @return None.
	 */
	public void setResultCode(int resultCode){
		mResultCode = resultCode;
		return;
	}

	/**
	 * This method acquires informative character string.
	 *
	 * @return Informative character string.
	 */
	public String getDetailInfo(){
		return mDetailInfo;
	}

	/**
	 * This method sets informative character string.<br>
	 * An informative character string which was saved lastly will be stored.
	 *
	 * @param detailInfo
	 * 		It is an informative character string to set.
	 * @return None.
	 */
	public void setDetailInfo(String detailInfo){
		mDetailInfo = detailInfo;
		return;
	}

	/**
	 * This method creates character string that combines ResultCode and DetailInfo.
	 *
	 * @return Character string that combines ResultCode and DetailInfo.
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString(){
		// String concatenation renders a null detail string as the text null, so this never throws
		// for an unset field.
		String result = new String("ResultInfo:mResultCode = " + mResultCode + ", mDetailInfo = " + mDetailInfo);

		return result;
	}
}
