package jp.co.ixdadex.healthcare.communicationlibrary.ohq.constant;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;

/**
 * Builds the error information of the OHQ library.
 */
public class OHQErrorCode {

    /**
     * @param detail detail number of an OHQLIB_ERROR_* code of OHQErrorInfoConst, 0 for success
     * @return error information whose code equals that OHQLIB_ERROR_* constant
     */
    public static ErrorInfo makeError(int detail) {
        return new ErrorInfo(OHQErrorInfoConst.OHQLIB_ERROR_BASE_CODE, detail);
    }
}
