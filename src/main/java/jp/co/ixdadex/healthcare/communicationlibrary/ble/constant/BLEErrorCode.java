package jp.co.ixdadex.healthcare.communicationlibrary.ble.constant;

import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLEErrorInfo;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;

/**
 * Builds the BLE library's error information.
 */
public final class BLEErrorCode {

    private BLEErrorCode() {
    }

    /**
     * @param detail the detail number of a BLEErrorInfoConst code (0 is success)
     * @return a BLEErrorInfo with BLELIB_ERROR_BASE_CODE and the detail
     */
    public static ErrorInfo makeError(int detail) {
        return new BLEErrorInfo(BLEErrorInfoConst.BLELIB_ERROR_BASE_CODE, detail);
    }
}
