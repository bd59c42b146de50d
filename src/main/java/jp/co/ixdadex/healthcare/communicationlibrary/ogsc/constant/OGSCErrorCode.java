package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;

/**
 * Error factory of the OGSC library.
 */
public class OGSCErrorCode {

    /**
     * Makes the error of the given OGSC error number (see OGSCErrorInfoConst); the base code is 0,
     * so the error code equals the number.
     *
     * @param errorNumber error number, 0 for success
     * @return the error information
     */
    public static ErrorInfo makeError(int errorNumber) {
        return new ErrorInfo(OGSCErrorInfoConst.OGSCLIB_ERROR_BASE_CODE, errorNumber);
    }
}
