package jp.co.ixdadex.healthcare.communicationlibrary.ohq.constant;

import jp.co.ixdadex.healthcare.communicationlibrary.ble.constant.BLEErrorInfoConst;

/**
 * Error codes of the product intermediate layer library
 */
public class OHQErrorInfoConst extends BLEErrorInfoConst {
    /**
     * Numeric value of completion code
     */
    public static final long OHQLIB_ERROR_BASE_CODE = 0x100000000L;

    /**
     * Success
     */
    public static final long OHQLIB_ERROR_SUCCESS = createError(OHQLIB_ERROR_BASE_CODE, 0);

    /**
     * Data size too long
     */
    public static final long OHQLIB_ERROR_DATA_SIZE_TOO_LONG = createError(OHQLIB_ERROR_BASE_CODE, 1);

    /**
     * Invalid BCC
     */
    public static final long OHQLIB_ERROR_INVALID_BCC = createError(OHQLIB_ERROR_BASE_CODE, 2);

    /**
     * Frame length
     */
    public static final long OHQLIB_ERROR_FRAME_LENGTH = createError(OHQLIB_ERROR_BASE_CODE, 4);

    /**
     * Busy
     */
    public static final long OHQLIB_ERROR_COMMUNICATION_BUSY = createError(OHQLIB_ERROR_BASE_CODE, 6);

    /**
     * Illegal argument
     */
    public static final long OHQLIB_ERROR_ILLEGAL_ARGUMENT = createError(OHQLIB_ERROR_BASE_CODE, 8);

    /**
     * Device failure
     */
    public static final long OHQLIB_ERROR_EQUIPMENT_FAULT = createError(OHQLIB_ERROR_BASE_CODE, 9);

    /**
     * Communication failure
     */
    public static final long OHQLIB_ERROR_COMMUNICATION_FAULT = createError(OHQLIB_ERROR_BASE_CODE, 10);

    /**
     * Internal error
     */
    public static final long OHQLIB_ERROR_INTERNAL = createError(OHQLIB_ERROR_BASE_CODE, 11);

    /**
     * Status at the time of calling interface is incorrect
     */
    public static final long OHQLIB_ERROR_ILLEGAL_CALL = createError(OHQLIB_ERROR_BASE_CODE, 12);

    /**
     * Status of device is abnormal at time of calling
     */
    public static final long OHQLIB_ERROR_ILLEGAL_SATE = createError(OHQLIB_ERROR_BASE_CODE, 13);

    /**
     * Result of external Library
     */
    public static final long OHQLIB_ERROR_EXTERNAL_LIB = createError(OHQLIB_ERROR_BASE_CODE, 14);

    /**
     * NFC Polling timeout
     */
    public static final long OHQLIB_ERROR_NFC_POLLING_TIMEOUT = createError(OHQLIB_ERROR_BASE_CODE, 15);

    /**
     * Encryption insufficiency
     */
    public static final long OHQLIB_ERROR_INSUFFICIENT_ENCRYPTION = createError(OHQLIB_ERROR_BASE_CODE, 16);

    /**
     * System communications error (undefined error)
     */
    public static final long OHQLIB_ERROR_SYS_COM_UNKNOWN_ERROR = createError(OHQLIB_ERROR_BASE_CODE, 17);

    /**
     * System communications error (illegal parameter-ID)
     */
    public static final long OHQLIB_ERROR_SYS_COM_ILLEGAL_PARAMETER_ID = createError(OHQLIB_ERROR_BASE_CODE, 18);

    /**
     * System communications error (out of range data)
     */
    public static final long OHQLIB_ERROR_SYS_COM_OUT_OF_RANGE_DATA = createError(OHQLIB_ERROR_BASE_CODE, 19);

    /**
     * System communications error (device error)
     */
    public static final long OHQLIB_ERROR_SYS_COM_EQUIPMENT_FAULT = createError(OHQLIB_ERROR_BASE_CODE, 20);

    /**
     * System communications error (illegal CRC parameter-ID)
     */
    public static final long OHQLIB_ERROR_SYS_COM_ILLEGAL_CRC_PARAMETER_ID = createError(OHQLIB_ERROR_BASE_CODE, 21);

    /**
     * System communications error (STP mode)
     */
    public static final long OHQLIB_ERROR_SYS_COM_STP_MODE = createError(OHQLIB_ERROR_BASE_CODE, 22);

    /**
     * System communications error (BLE access start no received)
     */
    public static final long OHQLIB_ERROR_SYS_COM_BLE_ACCESS_START_NO_RECEIVED = createError(OHQLIB_ERROR_BASE_CODE, 23);

    /**
     * System communications error (Invalid CRC)
     */
    public static final long OHQLIB_ERROR_SYS_COM_INVALID_CRC = createError(OHQLIB_ERROR_BASE_CODE, 24);

    /**
     * Other APP Connecting
     */
    public static final long OHQLIB_ERROR_OTHER_APP_CONNECTING = createError(OHQLIB_ERROR_BASE_CODE, 25);

    /**
     * Header does not match
     */
    public static final long OHQLIB_ERROR_WL_HEADER_NOT_MATCH = createError(OHQLIB_ERROR_BASE_CODE, 26);

    /**
     * Block length changed
     */
    public static final long OHQLIB_ERROR_WL_BLOCK_LENGTH_CHANGED = createError(OHQLIB_ERROR_BASE_CODE, 27);


    /**
     * Error that should not happen
     */
    public static final long OHQLIB_ERROR_NOT_HAPPEN = createError(OHQLIB_ERROR_BASE_CODE, 0xFF);


    /**
     * Base value of error codes in the response information using the standard
     */
    public static final long DEVICE_ERROR_BASE_CODE = 0x300000000L;

    /**
     * Setting-up success
     */
    public static final long RESULT_CODE_SUCCESS = createError(DEVICE_ERROR_BASE_CODE, 0x00);

    /**
     * BCC
     */
    public static final long RESULT_CODE_BCC_ERROR = createError(DEVICE_ERROR_BASE_CODE, 0xE0);

    /**
     * Procedure
     */
    public static final long RESULT_CODE_PROTOCOL_ERROR = createError(DEVICE_ERROR_BASE_CODE, 0xE1);

    /**
     * Command
     */
    public static final long RESULT_CODE_COMMAND_CODE_ERROR = createError(DEVICE_ERROR_BASE_CODE, 0xE2);

    /**
     * Command format
     */
    public static final long RESULT_CODE_COMMAND_FORMAT_ERROR = createError(DEVICE_ERROR_BASE_CODE, 0xE3);

    /**
     * Memory access
     */
    public static final long RESULT_CODE_MEMORY_ACCESS_ERROR = createError(DEVICE_ERROR_BASE_CODE, 0xE4);

    /**
     * Data incompatibility
     */
    public static final long RESULT_CODE_DATA_MISMATCH_ERROR = createError(DEVICE_ERROR_BASE_CODE, 0xE5);

    /**
     * Unacceptable command
     */
    public static final long RESULT_CODE_WL_COMMAND_UNACCEPTABLE_ERROR = createError(DEVICE_ERROR_BASE_CODE, 0xE6);

    /**
     * Product index not received
     */
    public static final long RESULT_CODE_GET_PRODUCT_INDEX_NO_RECEIVED_ERROR = createError(DEVICE_ERROR_BASE_CODE, 0xE7);

    /**
     * Setting reflection error
     */
    public static final long RESULT_CODE_SETTING_REFLECTED_ERROR = createError(DEVICE_ERROR_BASE_CODE, 0xE8);

    /**
     * Firmware addressing error
     */
    public static final long RESULT_CODE_FIRMWARE_ADDRESSING_ERROR = createError(DEVICE_ERROR_BASE_CODE, 0xA0);

    /**
     * Block size error
     */
    public static final long RESULT_CODE_BLOCK_SIZE_ERROR = createError(DEVICE_ERROR_BASE_CODE, 0xA1);

    /**
     * Firmware write error
     */
    public static final long RESULT_CODE_FIRMWARE_WRITE_ERROR = createError(DEVICE_ERROR_BASE_CODE, 0xA2);

    /**
     * Firmware write block size error
     */
    public static final long RESULT_CODE_FIRMWARE_WRITE_BLOCK_SIZE_ERROR = createError(DEVICE_ERROR_BASE_CODE, 0xA3);

    /**
     * Firmware write block No. error
     */
    public static final long RESULT_CODE_FIRMWARE_WRITE_BLOCK_NO_ERROR = createError(DEVICE_ERROR_BASE_CODE, 0xA4);

    /**
     * Task running
     */
    public static final long RESULT_CODE_TASK_RUNNING_ERROR = createError(DEVICE_ERROR_BASE_CODE, 0xB0);

    /**
     * No request waiting when the task finished
     */
    public static final long RESULT_CODE_TASK_NO_REQUEST_WAITNG_WHEN_FINISHED_ERROR = createError(DEVICE_ERROR_BASE_CODE, 0xB1);

    /**
     * No running task waiting when cancelled
     */
    public static final long RESULT_CODE_TASK_NO_RUNNING_WAITNG_WHEN_CANCEL_ERROR = createError(DEVICE_ERROR_BASE_CODE, 0xB2);

    /**
     * Task can not run during data transfer
     */
    public static final long RESULT_CODE_TASK_CAN_NOT_RUN_WITH_DATA_TRANSFER_ERROR = createError(DEVICE_ERROR_BASE_CODE, 0xB3);

    /**
     * Task cancel
     */
    public static final long RESULT_CODE_TASK_CANCEL_ERROR = createError(DEVICE_ERROR_BASE_CODE, 0xB4);

    /**
     * Invalid task code
     */
    public static final long RESULT_CODE_INCALID_TASK_CODE_ERROR = createError(DEVICE_ERROR_BASE_CODE, 0xB5);

    /**
     * Task is already running
     */
    public static final long RESULT_CODE_TASK_IS_ALREADY_RUNNING_ERROR = createError(DEVICE_ERROR_BASE_CODE, 0xB6);

    /**
     * Device mode error
     */
    public static final long RESULT_CODE_TASK_DEVICE_MODE_ERROR = createError(DEVICE_ERROR_BASE_CODE, 0xB7);

    /**
     * Task parameter error
     */
    public static final long RESULT_CODE_TASK_PARAMETER_ERROR = createError(DEVICE_ERROR_BASE_CODE, 0xB8);

    /**
     * Task command format error
     */
    public static final long RESULT_CODE_TASK_COMMAND_FORMAT_ERROR = createError(DEVICE_ERROR_BASE_CODE, 0xB9);
}
