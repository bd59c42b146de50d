package jp.co.ixdadex.healthcare.communicationlibrary.utility;

import android.bluetooth.BluetoothGatt;

/**
 * Error code constants shared by all library layers. A code holds its library base in the upper
 * 32 bits and the detail in the lower 32 bits, so a detail of 0 means success.
 */
public class ErrorInfoConst {
    /** Flag of codes that carry a platform GATT status in the lower bits. */
    private static final long GATT_ERROR_BASE_CODE = 0x1000000000L;

    /** GATT status: success. */
    public static final long GATT_SUCCESS = createError(GATT_ERROR_BASE_CODE, BluetoothGatt.GATT_SUCCESS);
    /** GATT status: generic failure. */
    public static final long GATT_FAILURE = createError(GATT_ERROR_BASE_CODE, BluetoothGatt.GATT_FAILURE);
    /** GATT status: read not permitted. */
    public static final long GATT_READ_NOT_PERMITTED = createError(GATT_ERROR_BASE_CODE, BluetoothGatt.GATT_READ_NOT_PERMITTED);
    /** GATT status: request not supported. */
    public static final long GATT_REQUEST_NOT_SUPPORTED = createError(GATT_ERROR_BASE_CODE, BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED);
    /** GATT status: write not permitted. */
    public static final long GATT_WRITE_NOT_PERMITTED = createError(GATT_ERROR_BASE_CODE, BluetoothGatt.GATT_WRITE_NOT_PERMITTED);
    /** GATT status: invalid offset. */
    public static final long GATT_INVALID_OFFSET = createError(GATT_ERROR_BASE_CODE, BluetoothGatt.GATT_INVALID_OFFSET);
    /** GATT status: invalid attribute length. */
    public static final long GATT_INVALID_ATTRIBUTE_LENGTH = createError(GATT_ERROR_BASE_CODE, BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH);
    /** GATT status: insufficient encryption. */
    public static final long GATT_INSUFFICIENT_ENCRYPTION = createError(GATT_ERROR_BASE_CODE, BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION);
    /** GATT status: insufficient authentication. */
    public static final long GATT_INSUFFICIENT_AUTHENTICAION = createError(GATT_ERROR_BASE_CODE, BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION);
    /** GATT status: connection congested. */
    public static final long GATT_CONNECTION_CONGESTED = createError(GATT_ERROR_BASE_CODE, BluetoothGatt.GATT_CONNECTION_CONGESTED);

    /**
     * Builds an error code from a library base and a detail number.
     *
     * @param base   the library base code (upper 32 bits)
     * @param detail the detail number (lower 32 bits); 0 means success
     * @return the combined code
     */
    public static long createError(long base, int detail) {
        return base | (detail & 0xFFFFFFFFL);
    }
}
