package jp.co.ixdadex.healthcare.communicationlibrary.ohq.constant;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;

/**
 * Builds the error information of a result code reported by the device in a WL response.
 */
public class OHQDeviceErrorCode {

    /**
     * @param resultCode result code of the response, 0 to 255
     * @return error information whose code equals the matching RESULT_CODE_* constant of
     *         OHQErrorInfoConst
     */
    public static ErrorInfo makeError(int resultCode) {
        return new ErrorInfo(OHQErrorInfoConst.DEVICE_ERROR_BASE_CODE, resultCode);
    }
}
