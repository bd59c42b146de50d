/*
 * Holds the program's integer error codes, grouped by where they come from, and links them to
 * display text and to the values other layers report. detailNumberFromDetailInfo turns a hex
 * detail string into a decimal code string. changeResultCodeToSystemErrorCode turns a library
 * result code into one of these codes. getSystemErrorMessage looks a code up in
 * sSystemErrorMsgToResId and reads the string resource. getSystemErrorMessage and
 * audioErrorDetails read resources through the static context that the constructor sets, so a
 * SystemErrorCode must be constructed before either is called. Every member except that
 * constructor is static.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ;

import android.content.Context;
import android.util.SparseIntArray;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model.IxdadexErrorInfo;
import com.elvodor.IxdadexConnectivityLibrary.R;

/**
 * The Class SystemErrorCode.
 */
public class SystemErrorCode {
    /**
     * Log tag used only by the start message in detailNumberFromDetailInfo; no other method in
     * this class logs.
     */
    private static final String TAG = DebugLog.getLogTag(SystemErrorCode.class);

    /**
     * cloud errors
     */
    public static final int CLOUD_ERROR_EMAIL_ADDRESS_FORMAT = 5001;
    /**
     * None of the cloud codes (5001 to 5029) is a key in sSystemErrorMsgToResId, so
     * getSystemErrorMessage gives them only the generic msg06002 text. changeResultCodeToSystemErrorCode does
     * return several of them.
     */
    public static final int CLOUD_ERROR_PHONE_NUMBER_FORMAT = 5002;
    public static final int CLOUD_ERROR_UPDATE_EMAIL_ADDRESS = 5003;
    public static final int CLOUD_ERROR_UPDATE_PHONE_NUMBER = 5004;
    public static final int CLOUD_ERROR_RESET_PASSWORD_WITHE_MAIL = 5005;
    public static final int CLOUD_ERROR_RESET_PASSWORD_WITH_PHONE_NUMBER = 5006;
    public static final int CLOUD_ERROR_SIGNIN_WITH_EMAIL_ADDRESS = 5007;
    public static final int CLOUD_ERROR_SIGNIN_WITH_PHONE_NUMBER = 5008;
    public static final int CLOUD_ERROR_VERIFICATION_WITH_PHONE_NUMBER = 5009;
    public static final int CLOUD_ERROR_CREATE_ACCOUNT_EMAIL_ADDRESS = 5010;
    public static final int CLOUD_ERROR_CREATE_ACCOUNT_PHONE_NUMBER = 5011;
    /**
     * changeResultCodeToSystemErrorCode returns this for result code 200; like every cloud code,
     * it is shown with the generic msg06002 text.
     */
    public static final int CLOUD_ERROR_ERROR_SERVER_CONNECTION = 5012;
    public static final int CLOUD_ERROR_SERVER_TIMEOUT = 5013;
    public static final int CLOUD_ERROR_SERVER_SYNCHRONIZED = 5014;
    public static final int CLOUD_ERROR_SERVER_DUPLICATION_EMAIL_ADDRESS = 5015;
    public static final int CLOUD_ERROR_SERVER_DUPLICATION_PHONE_NUMBER = 5016;
    public static final int CLOUD_ERROR_NOTSIGNIN = 5017;
    public static final int CLOUD_ERROR_SERVER_NO_USERINFO = 5018;
    public static final int CLOUD_ERROR_SERVER_VERIFICATION = 5019;
    /**
     * Returned for both result codes 212 and 299, which share one case in
     * changeResultCodeToSystemErrorCode.
     */
    public static final int CLOUD_ERROR_SERVER_UNDEFINED = 5020;
    public static final int CLOUD_ERROR_SIGNIN = 5021;
    public static final int CLOUD_ERROR_USER_NAME_FORMAT = 5022;
    public static final int CLOUD_ERROR_PASSWORD_FORMAT = 5023;
    public static final int CLOUD_ERROR_PASSWORD_VERIFICATION = 5024;
    public static final int CLOUD_ERROR_INPUT_LENGTH = 5025;
    public static final int CLOUD_ERROR_INPUT_OUT_OF_LENGTH = 5026;
    public static final int CLOUD_ERROR_INVALID_USER = 5027;
    public static final int CLOUD_ERROR_SERVER_DUPLICATION_USER = 5028;
    /**
     * Returned for result code 219 and the highest cloud code; the cloud block runs 5001 to 5029
     * with no gaps.
     */
    public static final int CLOUD_ERROR_SERVER_BAD_GATEWAY = 5029;
    /**
     * Application Errors
     */
    public static final int FIRST_BOOT_NETWORK_COMMUNICATION_ERROR = 3013;
    /**
     * Like the cloud codes, none of the application codes (2001 to 3022) is a key in
     * sSystemErrorMsgToResId, so getSystemErrorMessage shows each of them with msg06002.
     */
    public static final int LOAD_HTML_ERROR = 3014;
    /**
     * This is the default return of changeResultCodeToSystemErrorCode for any result code it does
     * not list, e.g. 202 or -1, so callers cannot tell an unknown result from a real undefined
     * error by the code alone.
     */
    public static final int UNDEFINED_ERROR = 2001;
    /**
     * Result codes 700, 701 and 702 map, in that order, to 2002, 2003 and 2010.
     */
    public static final int DATABASE_ERROR = 2002;
    public static final int MEMORY_FULL_BY_FIRST_BOOT = 2003;
    public static final int FILE_IO_ERROR = 2010;
    public static final int AUTOMATIC_TIME_SYNCHRONIZED_ERROR = 3022;
    public static final int OVER_MAX_INQUIRY_COUNT = 3021;
    public static final int VITAL_DATA_COUNT_ZERO = 3019;
    public static final int SHOW_TERMS_ERROR = 3001;
    public static final int DISAGREE_TERMS_ERROR = 3002;
    /**
     * Returned for result code 3; DISAGREE_TERMS_ERROR above is returned for result code 4.
     */
    public static final int UNAVAILABLE_APP_BY_FORCE_VERSION_UP = 3004;
    // Bluetooth Communication Error
    public static final int FAILED_DEVICE_SEARCH_ERROR = 4001;
    /**
     * Each Bluetooth code declared from 4001 to 4020 has its own entry in sSystemErrorMsgToResId;
     * 4005, 4011 and 4019 are not declared, so they would fall back to msg06002.
     */
    public static final int FAILED_PARING_ERROR = 4002;
    public static final int FAILED_DATA_TRANSFER = 4003;
    public static final int DEVICE_NOT_SUPPORT_BLUETOOTH = 4004;
    /**
     * 4006 and 4007 are both mapped to msg2020064, so a connection error and a connection timeout
     * read the same to the user, and editing that resource changes both.
     */
    public static final int DEVICE_CONNECTION_ERROR = 4006;
    public static final int DEVICE_CONNECTION_TIMEOUT = 4007;
    public static final int DEVICE_AUTHENTICATION_ERROR = 4008;
    public static final int DEVICE_COMMUNICATION_ERROR = 4009;
    public static final int INPUT_PIN_CODE_ERROR = 4010;
    public static final int UNSAVE_SETTING_INFORMATION = 4012;
    public static final int DEVICE_COMMUNICATION_NOT_AVAILABLE = 4013;
    public static final int DEVICE_COMMUNICATION_TIMEOUT = 4014;
    public static final int FAILED_UNREGISTER_DEVICE = 4015;
    public static final int FAILED_SAVE_DEVICE_SETTING = 4016;
    public static final int DEVICE_UNREGISTERED_ERROR = 4017;
    /**
     * Result code 108 maps here and the map gives it msg2020077; the 6025 code with a similar name
     * is a separate key with msg06024 text.
     */
    public static final int BLUETOOTH_ERROR_WL_PLAIN_DATA_COMMUNICATION = 4018;
    /**
     * Result code 601 maps here, and the map gives it msg2020076.
     */
    public static final int BLUETOOTH_OFF = 4020;
    /**
     * Cloud Communication Error
     */
    public static final int NETWORK_UNAVAILABLE = 1001;
    /**
     * None of the 1001 to 1012 codes has a map entry, so each falls back to msg06002. Result codes
     * 8, 9 and 602 give 1003, 1004 and 1001, and 400 to 406 give codes from 1005 to 1012; nothing
     * in changeResultCodeToSystemErrorCode yields 1002 or 1011.
     */
    public static final int AIRPLANE_MODE_ERROR = 1002;
    public static final int APP_SETTING_OFF = 1003;
    public static final int APP_SETTING_WIFI_ONLY = 1004;
    public static final int MANAGER_SERVER_CONNECTION_ERROR = 1005;
    public static final int MANAGER_SERVER_AUTHENTICATION_ERROR = 1006;
    public static final int MANAGER_SERVER_COMMUNICATION_ERROR = 1007;
    public static final int MANAGER_SERVER_COOMUNICATION_TIMEOUT = 1008;
    public static final int MANAGER_SERVER_UNAVAILABLE = 1009;
    public static final int MANAGER_SERVER_CONNECTION_TIMEOUT = 1010;
    public static final int ELECTROMAGNETIC_INTERFERENCE = 1011;
    public static final int MANAGER_SERVER_BAD_GATEWAY = 1012;
    /**
     * BLE library Error
     */
    public static final int BLELIB_ERROR_NONE_BLUETOOTH = 6015;
    /**
     * 6015 to 6032 are all declared, with 6018 listed before 6017, and each has a map entry.
     * detailNumberFromDetailInfo reaches them from strings starting 0x00000002, e.g.
     * 0x0000000200000003 gives 6017.
     */
    public static final int BLELIB_ERROR_BLUETOOTH_OFF = 6016;
    public static final int BLELIB_ERROR_ILLEGAL_ARGUMENT = 6018;
    public static final int BLELIB_ERROR_ILLEGAL_CALL = 6017;
    public static final int BLELIB_ERROR_DISCONNECTED = 6019;
    public static final int BLELIB_ERROR_CONNECT_DUPLICATION = 6020;
    public static final int BLELIB_ERROR_WL_AUTHENTICATION_FAILED = 6021;
    public static final int BLELIB_ERROR_WL_AUTHENTICATION_REJECTED = 6022;
    public static final int BLELIB_ERROR_WL_AUTHENTICATION_HARD_ERROR = 6023;
    public static final int BLELIB_ERROR_WL_ENCRYPTION_USER_CANCELLED = 6024;
    public static final int BLELIB_ERROR_WL_PLAIN_DATA_COMMUNICATION = 6025;
    public static final int BLELIB_ERROR_STOP_SCAN = 6026;
    public static final int BLELIB_ERROR_INTERNAL = 6027;
    public static final int BLELIB_ERROR_CONNECT_DEVICE_MAX = 6028;
    public static final int BLELIB_ERROR_SCAN_TIMEOUT = 6029;
    public static final int BLELIB_ERROR_CONNECT_TIMEOUT = 6030;
    public static final int BLELIB_ERROR_PREPARE_COMMUNICATION_TIMEOUT = 6031;
    public static final int BLELIB_ERROR_SYSTEM_COMMUNICATION_TIMEOUT = 6032;
    /**
     * SystemOS Error
     */
    public static final int OS_ERROR_01 = 6052;
    /**
     * The 37 OS codes run 6052 to 6088 with no gaps, each mapped to msg06002. Their detail strings
     * start 0x00000010 (9 strings), 0x00000011 (10 strings, giving 6061 to 6070) or 0x00000012 (18
     * strings, giving 6071 to 6088).
     */
    public static final int OS_ERROR_02 = 6053;
    public static final int OS_ERROR_03 = 6054;
    public static final int OS_ERROR_04 = 6055;
    public static final int OS_ERROR_05 = 6056;
    public static final int OS_ERROR_06 = 6057;
    public static final int OS_ERROR_07 = 6058;
    public static final int OS_ERROR_08 = 6059;
    public static final int OS_ERROR_09 = 6060;
    public static final int OS_ERROR_10 = 6061;
    public static final int OS_ERROR_11 = 6062;
    public static final int OS_ERROR_12 = 6063;
    public static final int OS_ERROR_13 = 6064;
    public static final int OS_ERROR_14 = 6065;
    public static final int OS_ERROR_15 = 6066;
    public static final int OS_ERROR_16 = 6067;
    public static final int OS_ERROR_17 = 6068;
    public static final int OS_ERROR_18 = 6069;
    public static final int OS_ERROR_19 = 6070;
    public static final int OS_ERROR_20 = 6071;
    public static final int OS_ERROR_21 = 6072;
    public static final int OS_ERROR_22 = 6073;
    public static final int OS_ERROR_23 = 6074;
    public static final int OS_ERROR_24 = 6075;
    public static final int OS_ERROR_25 = 6076;
    public static final int OS_ERROR_26 = 6077;
    public static final int OS_ERROR_27 = 6078;
    public static final int OS_ERROR_28 = 6079;
    public static final int OS_ERROR_29 = 6080;
    public static final int OS_ERROR_30 = 6081;
    public static final int OS_ERROR_31 = 6082;
    public static final int OS_ERROR_32 = 6083;
    public static final int OS_ERROR_33 = 6084;
    public static final int OS_ERROR_34 = 6085;
    public static final int OS_ERROR_35 = 6086;
    public static final int OS_ERROR_36 = 6087;
    public static final int OS_ERROR_37 = 6088;
    /**
     * OHQLIB Error
     */
    public static final int OHQLIB_ERROR_INTERNAL = 6014;
    /**
     * Declared out of numeric order, and 6006, 6008 and 6010 have no constant. In the map only
     * 6012 gets a text of its own, msg06012; the others here share msg06002.
     */
    public static final int OHQLIB_ERROR_COMMUNICATION_BUSY = 6009;
    public static final int OHQLIB_ERROR_ILLEGAL_ARGUMENT = 6011;
    public static final int OHQLIB_ERROR_EQUIPMENT_FAULT = 6012;
    public static final int OHQLIB_ERROR_COMMUNICATION_FAULT = 6013;
    public static final int OHQLIB_ERROR_DATA_SIZE_TOO_LONG = 6004;
    public static final int OHQLIB_ERROR_INVALID_BCC = 6005;
    public static final int OHQLIB_ERROR_FRAME_LENGTH = 6007;
    /**
     * 6117 and 6116 are reached from detail strings 0x000000010000000E and 0x000000010000000D,
     * after 6014 in the same 0x00000001 series.
     */
    public static final int OHQLIB_ERROR_EXTERNAL_LIB = 6117;
    public static final int OHQLIB_ERROR_ILLEGAL_STATE = 6116;
    /**
     * OGSCLIB Error
     */
    public static final int OGSCLIB_ERROR_INTERNAL = 6001;
    /**
     * 6001 to 6003 come from detail strings 0x0000000000000001 to 0x0000000000000003, and all
     * three show msg06002.
     */
    public static final int OGSCLIB_ERROR_ILLEGAL_ARGUMENT = 6002;
    public static final int OGSCLIB_ERROR_COMPLETION_INSTRUCTION_WAITING = 6003;

    /**
     * C-OS Result Error
     */
    public static final int RESULT_CODE_BCC_ERROR = 6033;
    /**
     * 19 codes, 6033 to 6051 with no gaps, all shown with msg06002. Detail strings
     * 0x00000003000000E0 to E5 give 6033 to 6038, E7 gives 6039 (E6 is not listed and gives 6999),
     * A0 to A4 give 6040 to 6044, and B0 to B6 give 6045 to 6051.
     */
    public static final int RESULT_CODE_PROTOCOL_ERROR = 6034;
    public static final int RESULT_CODE_COMMAND_CODE_ERROR = 6035;
    public static final int RESULT_CODE_COMMAND_FORMAT_ERROR = 6036;
    public static final int RESULT_CODE_MEMORY_ACCESS_ERROR = 6037;
    public static final int RESULT_CODE_DATA_MISMATCH_ERROR = 6038;
    public static final int RESULT_CODE_GET_PRODUCT_INDEX_NO_RECEIVED_ERROR = 6039;
    public static final int RESULT_CODE_FIRMWARE_ADDRESSING_ERROR = 6040;
    public static final int RESULT_CODE_BLOCK_SIZE_ERROR = 6041;
    public static final int RESULT_CODE_FIRMWARE_WRITE_ERROR = 6042;
    public static final int RESULT_CODE_FIRMWARE_WRITE_BLOCK_SIZE_ERROR = 6043;
    public static final int RESULT_CODE_FIRMWARE_WRITE_BLOCK_NO_ERROR = 6044;
    public static final int RESULT_CODE_TASK_RUNNING_ERROR = 6045;
    public static final int RESULT_CODE_TASK_NO_REQUEST_WAITNG_WHEN_FINISHED_ERROR = 6046;
    public static final int RESULT_CODE_TASK_NO_RUNNING_WAITNG_WHEN_CANCEL_ERROR = 6047;
    public static final int RESULT_CODE_TASK_CAN_NOT_RUN_WITH_DATA_TRANSFER_ERROR = 6048;
    public static final int RESULT_CODE_TASK_CANCEL_ERROR = 6049;
    public static final int RESULT_CODE_INCALID_TASK_CODE_ERROR = 6050;
    public static final int RESULT_CODE_TASK_IS_ALREADY_RUNNING_ERROR = 6051;

    /**
     * GATT Error Code
     */
    public static final int BLELIB_ERROR_DISCOVER_SERVICES_TIMEOUT = 6107;
    /**
     * 6107 to 6109 come from detail strings 0x0000000200000021 to 0x0000000200000023 and are shown
     * with msg06002.
     */
    public static final int BLELIB_ERROR_SHORTAGE_SERVICES = 6108;
    public static final int BLELIB_ERROR_GATT_CALLBACK_ERROR = 6109;
    /**
     * OGSC ERROR CODE
     */
    public static final int OGSCLIB_ERROR_NO_UNSEND_VITAL_DATA = 6091;
    /**
     * This block is declared out of numeric order and also holds OHQLIB_ERROR_NFC_POLLING_TIMEOUT
     * (6118) and OGSCLIB_GATT_UNDEFINED (6102); no constant and no detail string yields 6103 or
     * 6104.
     */
    public static final int OGSCLIB_ERROR_UNCOMPLETED_GET_VITAL_DATA = 6092;
    public static final int OGSCLIB_ERROR_UNCOMPLETED_SET_VITAL_DATA = 6093;
    public static final int OGSCLIB_ERROR_UNCOMPLETED_SETTING_READ_INDEX = 6090;
    /**
     * Reached both from result code 109 in changeResultCodeToSystemErrorCode and from detail
     * string 0x0000000000000012.
     */
    public static final int OGSCLIB_ERROR_SEQUENCE = 6106;
    public static final int OGSCLIB_ERROR_SBCC = 6101;
    public static final int OGSCLIB_ERROR_CHECK_SUM = 6094;
    public static final int OGSCLIB_ERROR_MEMORY_MAP_DEFINITION_ABNORMAL = 6105;
    public static final int OGSCLIB_ERROR_MEMORY_MAP_NOT_OBTAIN = 6099;
    public static final int OGSCLIB_ERROR_WRITE_SETTING_WRITE_INDEX_ = 6095;
    public static final int OGSCLIB_ERROR_BLOCK_SIZE_OVER = 6098;
    /**
     * 6110 to 6115 are the only codes in this block with texts of their own, msg06110 to msg06115;
     * each is reached from a bare decimal detail string, 21 to 26, as well as from a hex one.
     */
    public static final int OGSCLIB_ERROR_SETTING_REJECT_SLEEP_MODE = 6110;
    public static final int OGSCLIB_ERROR_SETTING_REJECT_AUTO_BP_MODE = 6111;
    public static final int OGSCLIB_ERROR_SETTING_REJECT_AEROBIC_STEPS_MODE = 6112;
    public static final int OGSCLIB_ERROR_SETTING_REJECT_BE_NEXT_DAY_OR_HOUR = 6113;
    public static final int OGSCLIB_ERROR_SETTING_REJECT_MS_SETTING_PROHIBIT = 6114;
    public static final int OGSCLIB_ERROR_SETTING_REJECT_ANY_REASON = 6115;
    public static final int OGSCLIB_ERROR_ILLIGAL_DATA = 6097;
    public static final int OGSCLIB_ERROR_ILLIGAL_CALL = 6100;
    public static final int OGSCLIB_ERROR_DATA_READING_FAIL = 6096;
    public static final int OHQLIB_ERROR_NFC_POLLING_TIMEOUT = 6118;
    /**
     * Reached from detail string 0x00000010FFFFFFFF. That string shares the 0x00000010 start of
     * the OS-error strings, but it gives 6102 rather than an OS code.
     */
    public static final int OGSCLIB_GATT_UNDEFINED = 6102;
    //OHQ lib error
    public static final int OHQLIB_ERROR_SYS_COM_UNKOWN_ERROR = 6120;
    /**
     * 6119 to 6127 have no gaps, with 6119 declared last. Detail strings 0x0000000100000010 to
     * 0x0000000100000018 give them in order.
     */
    public static final int OHQLIB_ERROR_SYS_COM_ILLEGAL_PARAMETER_ID = 6121;
    public static final int OHQLIB_ERROR_SYS_COM_OUT_OF_RANGE_DATA = 6122;
    public static final int OHQLIB_ERROR_SYS_COM_EQUIPMENT_FAULT = 6123;
    public static final int OHQLIB_ERROR_SYS_COM_ILLEGAL_CRC_PARAMETER_ID = 6124;
    public static final int OHQLIB_ERROR_SYS_COM_STP_MODE = 6125;
    public static final int OHQLIB_ERROR_SYS_COM_BLE_ACEESS_START_NO_RECEIVED = 6126;
    public static final int OHQLIB_ERROR_SYS_COM_INVALID_CRC = 6127;
    public static final int OHQLIB_ERROR_INSUFFICIENT_ENCRYPTION = 6119;

    /**
     * Shared by every caller of getSystemErrorMessage and audioErrorDetails. It stays null until a
     * SystemErrorCode is constructed, and each construction replaces it, so the last constructor
     * call wins.
     */
    static Context context;

    /**
     * Instantiates a new system error code.
     *
     * @param applicationContext the application context
     */
    public SystemErrorCode(Context applicationContext) {
        // Writes the static field, so the new instance holds no state of its own; the object
        // exists only to install the context.
        context = applicationContext;
    }


    /**
     * This SparseIntArray maps system error codes to message string resource identifiers.
     */
    public static SparseIntArray sSystemErrorMsgToResId = new SparseIntArray() {
        {
            // Filled by an instance initializer of an anonymous SparseIntArray subclass. Every put
            // therefore runs once, when the class is initialised, before any lookup can read the
            // map. A key put twice would keep only its last value; each key here is put once.
            put(FAILED_DEVICE_SEARCH_ERROR, R.string.msg2020060);
            put(FAILED_PARING_ERROR, R.string.msg2020061);
            put(FAILED_DATA_TRANSFER, R.string.msg2020062);
            put(DEVICE_NOT_SUPPORT_BLUETOOTH, R.string.msg2020063);
            put(DEVICE_CONNECTION_ERROR, R.string.msg2020064);
            put(DEVICE_CONNECTION_TIMEOUT, R.string.msg2020064);
            put(DEVICE_AUTHENTICATION_ERROR, R.string.msg2020066);
            put(DEVICE_COMMUNICATION_ERROR, R.string.msg2020067);
            put(INPUT_PIN_CODE_ERROR, R.string.msg2020068);
            put(UNSAVE_SETTING_INFORMATION, R.string.msg2020069);
            put(DEVICE_COMMUNICATION_NOT_AVAILABLE, R.string.msg2020070);
            // 4014 uses msg2020074 while 4015 to 4017 use msg2020071 to msg2020073, so resource
            // numbers do not follow code order and must be checked entry by entry.
            put(DEVICE_COMMUNICATION_TIMEOUT, R.string.msg2020074);
            put(FAILED_UNREGISTER_DEVICE, R.string.msg2020071);
            put(FAILED_SAVE_DEVICE_SETTING, R.string.msg2020072);
            put(DEVICE_UNREGISTERED_ERROR, R.string.msg2020073);
            put(BLUETOOTH_ERROR_WL_PLAIN_DATA_COMMUNICATION, R.string.msg2020077);
            put(BLUETOOTH_OFF, R.string.msg2020076);

            //IXDADEX Library Errors.
            put(OGSCLIB_ERROR_INTERNAL, R.string.msg06002);
            put(OGSCLIB_ERROR_ILLEGAL_ARGUMENT, R.string.msg06002);
            put(OGSCLIB_ERROR_COMPLETION_INSTRUCTION_WAITING, R.string.msg06002);
            put(OHQLIB_ERROR_DATA_SIZE_TOO_LONG, R.string.msg06002);
            put(OHQLIB_ERROR_INVALID_BCC, R.string.msg06002);
            put(OHQLIB_ERROR_FRAME_LENGTH, R.string.msg06002);
            put(OHQLIB_ERROR_COMMUNICATION_BUSY, R.string.msg06002);
            put(OHQLIB_ERROR_ILLEGAL_ARGUMENT, R.string.msg06002);
            put(OHQLIB_ERROR_EQUIPMENT_FAULT, R.string.msg06012);
            put(OHQLIB_ERROR_COMMUNICATION_FAULT, R.string.msg06002);
            put(OHQLIB_ERROR_INTERNAL, R.string.msg06002);

            // BLE codes get specific texts, though several share one: 6017, 6018 and 6027 use
            // msg06017, 6021 to 6023 use msg06021, and 6024 and 6025 use msg06024.
            put(BLELIB_ERROR_NONE_BLUETOOTH, R.string.msg06015);
            put(BLELIB_ERROR_BLUETOOTH_OFF, R.string.msg06016);
            put(BLELIB_ERROR_ILLEGAL_CALL, R.string.msg06017);
            put(BLELIB_ERROR_ILLEGAL_ARGUMENT, R.string.msg06017);
            put(BLELIB_ERROR_DISCONNECTED, R.string.msg06019);
            put(BLELIB_ERROR_CONNECT_DUPLICATION, R.string.msg06020);
            put(BLELIB_ERROR_WL_AUTHENTICATION_FAILED, R.string.msg06021);
            put(BLELIB_ERROR_WL_AUTHENTICATION_REJECTED, R.string.msg06021);
            put(BLELIB_ERROR_WL_AUTHENTICATION_HARD_ERROR, R.string.msg06021);
            put(BLELIB_ERROR_WL_ENCRYPTION_USER_CANCELLED, R.string.msg06024);
            put(BLELIB_ERROR_WL_PLAIN_DATA_COMMUNICATION, R.string.msg06024);
            put(BLELIB_ERROR_STOP_SCAN, R.string.msg06026);
            put(BLELIB_ERROR_INTERNAL, R.string.msg06017);

            // 6028 to 6032 each get their own resource, numbered to match the code.
            put(BLELIB_ERROR_CONNECT_DEVICE_MAX, R.string.msg06028);
            put(BLELIB_ERROR_SCAN_TIMEOUT, R.string.msg06029);
            put(BLELIB_ERROR_CONNECT_TIMEOUT, R.string.msg06030);
            put(BLELIB_ERROR_PREPARE_COMMUNICATION_TIMEOUT, R.string.msg06031);
            put(BLELIB_ERROR_SYSTEM_COMMUNICATION_TIMEOUT, R.string.msg06032);

            // Every C-OS result code from 6033 to 6051 is listed explicitly, even though each maps
            // to msg06002, the same text the lookup would use for a missing key.
            put(RESULT_CODE_BCC_ERROR, R.string.msg06002);
            put(RESULT_CODE_PROTOCOL_ERROR, R.string.msg06002);
            put(RESULT_CODE_COMMAND_CODE_ERROR, R.string.msg06002);
            put(RESULT_CODE_COMMAND_FORMAT_ERROR, R.string.msg06002);
            put(RESULT_CODE_MEMORY_ACCESS_ERROR, R.string.msg06002);
            put(RESULT_CODE_DATA_MISMATCH_ERROR, R.string.msg06002);
            put(RESULT_CODE_GET_PRODUCT_INDEX_NO_RECEIVED_ERROR, R.string.msg06002);

            //RESULT_CODE_F/W
            put(RESULT_CODE_FIRMWARE_ADDRESSING_ERROR, R.string.msg06002);
            put(RESULT_CODE_BLOCK_SIZE_ERROR, R.string.msg06002);
            put(RESULT_CODE_FIRMWARE_WRITE_ERROR, R.string.msg06002);
            put(RESULT_CODE_FIRMWARE_WRITE_BLOCK_SIZE_ERROR, R.string.msg06002);
            put(RESULT_CODE_FIRMWARE_WRITE_BLOCK_NO_ERROR, R.string.msg06002);

            //RESULT_CODE_TASK
            put(RESULT_CODE_TASK_RUNNING_ERROR, R.string.msg06002);
            put(RESULT_CODE_TASK_NO_REQUEST_WAITNG_WHEN_FINISHED_ERROR, R.string.msg06002);
            put(RESULT_CODE_TASK_NO_RUNNING_WAITNG_WHEN_CANCEL_ERROR, R.string.msg06002);
            put(RESULT_CODE_TASK_CAN_NOT_RUN_WITH_DATA_TRANSFER_ERROR, R.string.msg06002);
            put(RESULT_CODE_TASK_CANCEL_ERROR, R.string.msg06002);
            put(RESULT_CODE_INCALID_TASK_CODE_ERROR, R.string.msg06002);
            put(RESULT_CODE_TASK_IS_ALREADY_RUNNING_ERROR, R.string.msg06002);

            //OS error
            put(OS_ERROR_01, R.string.msg06002);
            put(OS_ERROR_02, R.string.msg06002);
            put(OS_ERROR_03, R.string.msg06002);
            put(OS_ERROR_04, R.string.msg06002);
            put(OS_ERROR_05, R.string.msg06002);
            put(OS_ERROR_06, R.string.msg06002);
            put(OS_ERROR_07, R.string.msg06002);
            put(OS_ERROR_08, R.string.msg06002);
            put(OS_ERROR_09, R.string.msg06002);
            put(OS_ERROR_10, R.string.msg06002);
            put(OS_ERROR_11, R.string.msg06002);
            put(OS_ERROR_12, R.string.msg06002);
            put(OS_ERROR_13, R.string.msg06002);
            put(OS_ERROR_14, R.string.msg06002);
            put(OS_ERROR_15, R.string.msg06002);
            put(OS_ERROR_16, R.string.msg06002);
            put(OS_ERROR_17, R.string.msg06002);
            put(OS_ERROR_18, R.string.msg06002);
            put(OS_ERROR_19, R.string.msg06002);
            put(OS_ERROR_20, R.string.msg06002);
            put(OS_ERROR_21, R.string.msg06002);
            put(OS_ERROR_22, R.string.msg06002);
            put(OS_ERROR_23, R.string.msg06002);
            put(OS_ERROR_24, R.string.msg06002);
            put(OS_ERROR_25, R.string.msg06002);
            put(OS_ERROR_26, R.string.msg06002);
            put(OS_ERROR_27, R.string.msg06002);
            put(OS_ERROR_28, R.string.msg06002);
            put(OS_ERROR_29, R.string.msg06002);
            put(OS_ERROR_30, R.string.msg06002);
            put(OS_ERROR_31, R.string.msg06002);
            put(OS_ERROR_32, R.string.msg06002);
            put(OS_ERROR_33, R.string.msg06002);
            put(OS_ERROR_34, R.string.msg06002);
            put(OS_ERROR_35, R.string.msg06002);
            put(OS_ERROR_36, R.string.msg06002);
            put(OS_ERROR_37, R.string.msg06002);
            //OGSC lib
            put(OGSCLIB_ERROR_UNCOMPLETED_SETTING_READ_INDEX, R.string.msg06002);
            put(OGSCLIB_ERROR_NO_UNSEND_VITAL_DATA, R.string.msg06002);
            put(OGSCLIB_ERROR_UNCOMPLETED_GET_VITAL_DATA, R.string.msg06002);
            put(OGSCLIB_ERROR_UNCOMPLETED_SET_VITAL_DATA, R.string.msg06002);
            put(OGSCLIB_ERROR_SEQUENCE, R.string.msg06002);
            put(OGSCLIB_ERROR_SBCC, R.string.msg06002);
            put(OGSCLIB_ERROR_CHECK_SUM, R.string.msg06002);
            put(OGSCLIB_ERROR_MEMORY_MAP_DEFINITION_ABNORMAL, R.string.msg06002);
            put(OGSCLIB_ERROR_MEMORY_MAP_NOT_OBTAIN, R.string.msg06002);
            put(OGSCLIB_ERROR_WRITE_SETTING_WRITE_INDEX_, R.string.msg06002);
            put(OGSCLIB_ERROR_BLOCK_SIZE_OVER, R.string.msg06002);
            put(OGSCLIB_GATT_UNDEFINED, R.string.msg06002);
            // These six keys pair each code with the resource of the same number, e.g. 6112 with
            // msg06112.
            put(OGSCLIB_ERROR_SETTING_REJECT_SLEEP_MODE, R.string.msg06110);
            put(OGSCLIB_ERROR_SETTING_REJECT_AUTO_BP_MODE, R.string.msg06111);
            put(OGSCLIB_ERROR_SETTING_REJECT_AEROBIC_STEPS_MODE, R.string.msg06112);
            put(OGSCLIB_ERROR_SETTING_REJECT_BE_NEXT_DAY_OR_HOUR, R.string.msg06113);
            put(OGSCLIB_ERROR_SETTING_REJECT_MS_SETTING_PROHIBIT, R.string.msg06114);
            put(OGSCLIB_ERROR_SETTING_REJECT_ANY_REASON, R.string.msg06115);
            put(OGSCLIB_ERROR_DATA_READING_FAIL, R.string.msg06002);
            put(OGSCLIB_ERROR_ILLIGAL_DATA, R.string.msg06002);
            put(OGSCLIB_ERROR_ILLIGAL_CALL, R.string.msg06002);

            //GATT
            put(BLELIB_ERROR_DISCOVER_SERVICES_TIMEOUT, R.string.msg06002);
            put(BLELIB_ERROR_SHORTAGE_SERVICES, R.string.msg06002);
            put(BLELIB_ERROR_GATT_CALLBACK_ERROR, R.string.msg06002);

            //OHQ lib
            put(OHQLIB_ERROR_ILLEGAL_STATE, R.string.msg06002);
            put(OHQLIB_ERROR_EXTERNAL_LIB, R.string.msg06002);
            put(OHQLIB_ERROR_NFC_POLLING_TIMEOUT, R.string.msg06002);
            put(OHQLIB_ERROR_INSUFFICIENT_ENCRYPTION, R.string.msg06002);
            put(OHQLIB_ERROR_SYS_COM_UNKOWN_ERROR, R.string.msg06002);
            put(OHQLIB_ERROR_SYS_COM_ILLEGAL_PARAMETER_ID, R.string.msg06002);
            put(OHQLIB_ERROR_SYS_COM_OUT_OF_RANGE_DATA, R.string.msg06002);
            put(OHQLIB_ERROR_SYS_COM_EQUIPMENT_FAULT, R.string.msg06002);
            put(OHQLIB_ERROR_SYS_COM_ILLEGAL_CRC_PARAMETER_ID, R.string.msg06002);
            put(OHQLIB_ERROR_SYS_COM_STP_MODE, R.string.msg06002);
            put(OHQLIB_ERROR_SYS_COM_BLE_ACEESS_START_NO_RECEIVED, R.string.msg06002);
            put(OHQLIB_ERROR_SYS_COM_INVALID_CRC, R.string.msg06002);


        }
    };


    /**
     * Gets the system error message.
     *
     * @param errorCode the error code
     * @param detail    the detail
     * @return the system error message
     */
    public static String getSystemErrorMessage(int errorCode, String detail) {
        // A code that has no entry in sSystemErrorMsgToResId falls back to the generic msg06002
        // resource. The detail argument has no
        // effect on the message.
        int resourceId = sSystemErrorMsgToResId.get(errorCode, R.string.msg06002);
        // context is the static field the constructor sets; if no SystemErrorCode has been
        // constructed yet it is null and this call throws NullPointerException. Example: 4020 maps
        // to msg2020076, while 5013 has no key and gets msg06002.
        return context.getResources().getString(resourceId);

    }

    /**
     * detailNumberFromDetailInfo.
     *
     * @param s to check in a switch
     * @return detailNumberInString.
     */
    public static String detailNumberFromDetailInfo(String s) {
        // Logs only the start of the method; the result is not logged.
        DebugLog.v(TAG, "detailNumberFromDetailInfo() Start");
        // 6999 is returned for any unmatched string. It is not one of the declared constants, so
        // as an int code it would have no map entry and would fall back to msg06002.
        String deatilNumberInString = "6999";
        // A String switch matches with equals, so a null s throws NullPointerException and
        // matching is exact: a shorter form such as 0x1, or lower-case hex digits, reaches the
        // default.
        switch (s) {
            // Each case returns the decimal form of a constant declared above, e.g. 6001 is
            // OGSCLIB_ERROR_INTERNAL. The result is a String, so it must be parsed to an int
            // before it can be used as a key in sSystemErrorMsgToResId.
            case "0x0000000000000001":
                deatilNumberInString = "6001";
                break;
            case "0x0000000000000002":
                deatilNumberInString = "6002";
                break;
            case "0x0000000000000003":
                deatilNumberInString = "6003";
                break;
            case "0x0000000100000001":
                deatilNumberInString = "6004";
                break;
            case "0x0000000100000002":
                deatilNumberInString = "6005";
                break;
            // 0x0000000100000003, 0x0000000100000005 and 0x0000000100000007 are not listed, so no
            // string yields 6006, 6008 or 6010.
            case "0x0000000100000004":
                deatilNumberInString = "6007";
                break;
            case "0x0000000100000006":
                deatilNumberInString = "6009";
                break;
            case "0x0000000100000008":
                deatilNumberInString = "6011";
                break;
            case "0x0000000100000009":
                deatilNumberInString = "6012";
                break;
            // All hex digits are upper case, the form ErrorInfo.toString and Utility.toHexString
            // write.
            case "0x000000010000000A":
                deatilNumberInString = "6013";
                break;
            case "0x000000010000000B":
                deatilNumberInString = "6014";
                break;
            // The 0x00000002 series gives 6015 upward. 0x0000000200000005 and 0x000000020000000C
            // are skipped and give 6999.
            case "0x0000000200000001":
                deatilNumberInString = "6015";
                break;
            case "0x0000000200000002":
                deatilNumberInString = "6016";
                break;
            case "0x0000000200000003":
                deatilNumberInString = "6017";
                break;
            case "0x0000000200000004":
                deatilNumberInString = "6018";
                break;
            case "0x0000000200000006":
                deatilNumberInString = "6019";
                break;
            case "0x0000000200000007":
                deatilNumberInString = "6020";
                break;
            case "0x0000000200000008":
                deatilNumberInString = "6021";
                break;
            case "0x0000000200000009":
                deatilNumberInString = "6022";
                break;
            case "0x000000020000000A":
                deatilNumberInString = "6023";
                break;
            case "0x000000020000000B":
                deatilNumberInString = "6024";
                break;
            case "0x000000020000000D":
                deatilNumberInString = "6025";
                break;
            case "0x000000020000000E":
                deatilNumberInString = "6026";
                break;
            case "0x000000020000000F":
                deatilNumberInString = "6027";
                break;
            case "0x0000000200000010":
                deatilNumberInString = "6028";
                break;
            case "0x0000000200000011":
                deatilNumberInString = "6029";
                break;
            case "0x0000000200000012":
                deatilNumberInString = "6030";
                break;
            case "0x0000000200000013":
                deatilNumberInString = "6031";
                break;
            case "0x0000000200000014":
                deatilNumberInString = "6032";
                break;
            // In the 0x00000003 series the E0 strings come first and give lower codes than the A0
            // and B0 strings, so the codes follow this table, not the hex values.
            case "0x00000003000000E0":
                deatilNumberInString = "6033";
                break;
            case "0x00000003000000E1":
                deatilNumberInString = "6034";
                break;
            case "0x00000003000000E2":
                deatilNumberInString = "6035";
                break;
            case "0x00000003000000E3":
                deatilNumberInString = "6036";
                break;
            case "0x00000003000000E4":
                deatilNumberInString = "6037";
                break;
            case "0x00000003000000E5":
                deatilNumberInString = "6038";
                break;
            case "0x00000003000000E7":
                deatilNumberInString = "6039";
                break;
            case "0x00000003000000A0":
                deatilNumberInString = "6040";
                break;
            case "0x00000003000000A1":
                deatilNumberInString = "6041";
                break;
            case "0x00000003000000A2":
                deatilNumberInString = "6042";
                break;
            case "0x00000003000000A3":
                deatilNumberInString = "6043";
                break;
            case "0x00000003000000A4":
                deatilNumberInString = "6044";
                break;
            case "0x00000003000000B0":
                deatilNumberInString = "6045";
                break;
            case "0x00000003000000B1":
                deatilNumberInString = "6046";
                break;
            case "0x00000003000000B2":
                deatilNumberInString = "6047";
                break;
            case "0x00000003000000B3":
                deatilNumberInString = "6048";
                break;
            case "0x00000003000000B4":
                deatilNumberInString = "6049";
                break;
            case "0x00000003000000B5":
                deatilNumberInString = "6050";
                break;
            case "0x00000003000000B6":
                deatilNumberInString = "6051";
                break;
            // The OS strings are not in hex order: 0x000000100000008F gives the first OS code,
            // 6052, and 0x0000001000000101 gives 6053, so each one must be read off its case.
            case "0x000000100000008F":
                deatilNumberInString = "6052";
                break;
            case "0x0000001000000101":
                deatilNumberInString = "6053";
                break;
            case "0x0000001000000005":
                deatilNumberInString = "6054";
                break;
            case "0x000000100000000F":
                deatilNumberInString = "6055";
                break;
            case "0x000000100000000D":
                deatilNumberInString = "6056";
                break;
            case "0x0000001000000007":
                deatilNumberInString = "6057";
                break;
            case "0x0000001000000002":
                deatilNumberInString = "6058";
                break;
            case "0x0000001000000006":
                deatilNumberInString = "6059";
                break;
            case "0x0000001000000003":
                deatilNumberInString = "6060";
                break;
            // In the 0x00000011 series the last hex digit plus 6061 gives the code:
            // 0x0000001100000004 gives 6065.
            case "0x0000001100000000":
                deatilNumberInString = "6061";
                break;
            case "0x0000001100000001":
                deatilNumberInString = "6062";
                break;
            case "0x0000001100000002":
                deatilNumberInString = "6063";
                break;
            case "0x0000001100000003":
                deatilNumberInString = "6064";
                break;
            case "0x0000001100000004":
                deatilNumberInString = "6065";
                break;
            case "0x0000001100000005":
                deatilNumberInString = "6066";
                break;
            case "0x0000001100000006":
                deatilNumberInString = "6067";
                break;
            case "0x0000001100000007":
                deatilNumberInString = "6068";
                break;
            case "0x0000001100000008":
                deatilNumberInString = "6069";
                break;
            case "0x0000001100000009":
                deatilNumberInString = "6070";
                break;
            // The 0x00000012 series covers 0x00 to 0x11 in its last two digits; 0x000000120000000A
            // gives 6081 (6071 plus 10).
            case "0x0000001200000000":
                deatilNumberInString = "6071";
                break;
            case "0x0000001200000001":
                deatilNumberInString = "6072";
                break;
            case "0x0000001200000002":
                deatilNumberInString = "6073";
                break;
            case "0x0000001200000003":
                deatilNumberInString = "6074";
                break;
            case "0x0000001200000004":
                deatilNumberInString = "6075";
                break;
            case "0x0000001200000005":
                deatilNumberInString = "6076";
                break;
            case "0x0000001200000006":
                deatilNumberInString = "6077";
                break;
            case "0x0000001200000007":
                deatilNumberInString = "6078";
                break;
            case "0x0000001200000008":
                deatilNumberInString = "6079";
                break;
            case "0x0000001200000009":
                deatilNumberInString = "6080";
                break;
            case "0x000000120000000A":
                deatilNumberInString = "6081";
                break;
            case "0x000000120000000B":
                deatilNumberInString = "6082";
                break;
            case "0x000000120000000C":
                deatilNumberInString = "6083";
                break;
            case "0x000000120000000D":
                deatilNumberInString = "6084";
                break;
            case "0x000000120000000E":
                deatilNumberInString = "6085";
                break;
            case "0x000000120000000F":
                deatilNumberInString = "6086";
                break;
            case "0x0000001200000010":
                deatilNumberInString = "6087";
                break;
            case "0x0000001200000011":
                deatilNumberInString = "6088";
                break;
            // Case order has no effect on the result. These later strings with the 0x00000000
            // prefix give 6090 to 6106, with the numbers between the ones used by the first three
            // cases.
            case "0x0000000000000005":
                deatilNumberInString = "6090";
                break;
            case "0x0000000000000006":
                deatilNumberInString = "6091";
                break;
            case "0x0000000000000007":
                deatilNumberInString = "6092";
                break;
            case "0x0000000000000008":
                deatilNumberInString = "6093";
                break;
            case "0x000000000000000A":
                deatilNumberInString = "6094";
                break;
            case "0x000000000000000B":
                deatilNumberInString = "6095";
                break;
            case "0x000000000000000C":
                deatilNumberInString = "6096";
                break;
            case "0x000000000000000D":
                deatilNumberInString = "6097";
                break;
            case "0x000000000000000E":
                deatilNumberInString = "6098";
                break;
            case "0x000000000000000F":
                deatilNumberInString = "6099";
                break;
            case "0x0000000000000010":
                deatilNumberInString = "6100";
                break;
            case "0x0000000000000011":
                deatilNumberInString = "6101";
                break;
            // This is the one 0x00000010 string outside the OS range; it gives 6102.
            case "0x00000010FFFFFFFF":
                deatilNumberInString = "6102";
                break;
            // 0x0000000000000009 gives 6105 even though it falls between the strings for 6093
            // (0x08) and 6094 (0x0A).
            case "0x0000000000000009":
                deatilNumberInString = "6105";
                break;
            case "0x0000000000000012":
                deatilNumberInString = "6106";
                break;
            // These three GATT strings sit after 0x0000000200000014 (6032); values between them,
            // such as 0x0000000200000015, give 6999.
            case "0x0000000200000021":
                deatilNumberInString = "6107";
                break;
            case "0x0000000200000022":
                deatilNumberInString = "6108";
                break;
            case "0x0000000200000023":
                deatilNumberInString = "6109";
                break;
            // The bare decimal strings 21 to 26 and the hex strings 0x15 to 0x1A (21 to 26 in
            // decimal) share labels and give the same codes, 6110 to 6115; both 23 and
            // 0x0000000000000017 give 6112.
            case "21":
            case "0x0000000000000015":
                deatilNumberInString = "6110";
                break;
            case "22":
            case "0x0000000000000016":
                deatilNumberInString = "6111";
                break;
            case "23":
            case "0x0000000000000017":
                deatilNumberInString = "6112";
                break;
            case "24":
            case "0x0000000000000018":
                deatilNumberInString = "6113";
                break;
            case "25":
            case "0x0000000000000019":
                deatilNumberInString = "6114";
                break;
            case "26":
            case "0x000000000000001A":
                deatilNumberInString = "6115";
                break;
            // The 0x00000001 series resumes after 0x000000010000000B (6014). 0D, 0E and 0F give
            // 6116, 6117 and 6118, and 0x000000010000000C is not listed.
            case "0x000000010000000D":
                deatilNumberInString = "6116";
                break;
            case "0x000000010000000E":
                deatilNumberInString = "6117";
                break;
            case "0x000000010000000F":
                deatilNumberInString = "6118";
                break;
            // 0x0000000100000010 to 0x0000000100000018 give 6119 to 6127 in order, the OHQ library
            // codes declared last in the constants.
            case "0x0000000100000010":
                deatilNumberInString = "6119";
                break;
            case "0x0000000100000011":
                deatilNumberInString = "6120";
                break;
            case "0x0000000100000012":
                deatilNumberInString = "6121";
                break;
            case "0x0000000100000013":
                deatilNumberInString = "6122";
                break;
            case "0x0000000100000014":
                deatilNumberInString = "6123";
                break;
            case "0x0000000100000015":
                deatilNumberInString = "6124";
                break;
            case "0x0000000100000016":
                deatilNumberInString = "6125";
                break;
            case "0x0000000100000017":
                deatilNumberInString = "6126";
                break;
            case "0x0000000100000018":
                deatilNumberInString = "6127";
                break;
            // Resets the result to the same value set at the start, so an unmatched string gives
            // 6999 either way.
            default:
                deatilNumberInString = "6999";
                break;
        }

        // Exactly one value is returned per call: a listed code between 6001 and 6127, or 6999.
        return deatilNumberInString;
    }

    /**
     * Builds an IxdadexErrorInfo for an audio error. The message is chosen by exact match on
     * pErrorData, and any value not listed gets the configuration-error text. This needs the
     * static context to have been set.
     */
    public static IxdadexErrorInfo audioErrorDetails(long pErrorData) {
        // Default text for any pErrorData that no comparison below matches, e.g. 0 or
        // 0x2000002002.
        int commonText = R.string.omronlib_audio_configuration_error;
        // Comparisons use the full 64-bit value, so a value that differs only above bit 31 does
        // not match.
        if (pErrorData == 0x2000002001L) {
            commonText = R.string.omronlib_audio_timeout_error;
        } else if (pErrorData == 0x2000001001L) {
            commonText = R.string.omronlib_audio_manager_error;
        } else if (pErrorData == 0x2000001002L) {
            commonText = R.string.omronlib_audio_buffer_error;
        } else if (pErrorData == 0x2000001003L) {
            commonText = R.string.omronlib_audio_permission_error;
        } else if (pErrorData == 0x2000001004L) {
            commonText = R.string.omronlib_audio_build_error;
        } else if (pErrorData == 0x2000001005L) {
            commonText = R.string.omronlib_audio_notification_error;
        } else if (pErrorData == 0x2000001006L) {
            commonText = R.string.omronlib_audio_read_error;
        } else if (pErrorData == 0x2000001007L) {
            commonText = R.string.omronlib_audio_record_error;
        } else if (pErrorData == 0x2000001008L) {
            commonText = R.string.omronlib_audio_microphone_busy_error;
        } else if(pErrorData == 0x1B59L){
            commonText = R.string.omronlib_audio_configuration_error;
        }

        // detailCode keeps the full long in decimal, e.g. 0x2000002001 gives 137438961665, so it
        // can tell apart inputs that the int code below cannot.
        String detailCode = String.valueOf(pErrorData);
        // Reads through the static context, so a SystemErrorCode must have been constructed first;
        // otherwise this throws NullPointerException.
        String content = context.getResources().getString(commonText);
        // The cast keeps only the low 32 bits: 0x2000002001 becomes 8193 (0x2001) and 0x2000001001
        // becomes 4097 (0x1001). Inputs that differ only in the upper bits therefore get the same
        // int code.
        IxdadexErrorInfo pErrorInfo = new IxdadexErrorInfo((int) pErrorData, detailCode);
        // Attaches the resolved text. The returned object carries the truncated code, the decimal
        // detail string and this message.
        pErrorInfo.setMessageInfo(content);
        return pErrorInfo;
    }


    /**this method converts an IXDADEX library result code to a system error code for the existing system */
    public static int changeResultCodeToSystemErrorCode(int resultCode) {

        // Each case returns at once, so labels share a result only where they are stacked, as 212
        // and 299 are. Unlisted values, such as 0, 5, 202, 207 to 209, 211 or negative numbers,
        // reach the default.
        switch (resultCode) {
            // Result codes 3 and 4 give 3004 and 3002, and 8 and 9 give 1003 and 1004; none of
            // these has a map entry, so getSystemErrorMessage shows each of them with msg06002.
            case 3:
                return SystemErrorCode.UNAVAILABLE_APP_BY_FORCE_VERSION_UP;
            case 4:
                return SystemErrorCode.DISAGREE_TERMS_ERROR;
            case 8:
                return SystemErrorCode.APP_SETTING_OFF;
            case 9:
                return SystemErrorCode.APP_SETTING_WIFI_ONLY;

            //Device communication
            case 100:
                // 100 to 108 map to Bluetooth codes in the 4000s, each with its own map entry;
                // e.g. 103 gives 4014, which is shown with msg2020074, and 100 and 101 both end up
                // with msg2020064.
                return SystemErrorCode.DEVICE_CONNECTION_TIMEOUT;
            case 101:
                return SystemErrorCode.DEVICE_CONNECTION_ERROR;
            case 102:
                return SystemErrorCode.DEVICE_AUTHENTICATION_ERROR;
            case 103:
                return SystemErrorCode.DEVICE_COMMUNICATION_TIMEOUT;
            case 104:
                return SystemErrorCode.DEVICE_COMMUNICATION_ERROR;
            case 105:
                return SystemErrorCode.DEVICE_UNREGISTERED_ERROR;
            case 106:
                return SystemErrorCode.DEVICE_COMMUNICATION_NOT_AVAILABLE;
            case 107:
                return SystemErrorCode.FAILED_DEVICE_SEARCH_ERROR;
            case 108:
                return SystemErrorCode.BLUETOOTH_ERROR_WL_PLAIN_DATA_COMMUNICATION;
            case 109:
                // 109 is the only device result that maps into the library range. It gives 6106,
                // whose text is the generic msg06002.
                return SystemErrorCode.OGSCLIB_ERROR_SEQUENCE;

            //Cloud server
            case 200:
                // Cloud results land in 5001 to 5029, which have no map entry, except 210, which
                // gives the network code 1009.
                return SystemErrorCode.CLOUD_ERROR_ERROR_SERVER_CONNECTION;
            case 201:
                return SystemErrorCode.CLOUD_ERROR_SERVER_VERIFICATION;
            case 203:
                return SystemErrorCode.CLOUD_ERROR_NOTSIGNIN;
            case 204:
                return SystemErrorCode.CLOUD_ERROR_SERVER_DUPLICATION_USER;
            case 205:
                return SystemErrorCode.CLOUD_ERROR_SIGNIN;
            case 206:
                return SystemErrorCode.CLOUD_ERROR_VERIFICATION_WITH_PHONE_NUMBER;
            case 210:
                // 210 and 405 both give MANAGER_SERVER_UNAVAILABLE.
                return SystemErrorCode.MANAGER_SERVER_UNAVAILABLE;
            case 212:
            // 212 and 299 fall through to one return.
            case 299:
                return SystemErrorCode.CLOUD_ERROR_SERVER_UNDEFINED;
            case 213:
                return SystemErrorCode.CLOUD_ERROR_INVALID_USER;
            case 214:
                return SystemErrorCode.CLOUD_ERROR_SERVER_DUPLICATION_EMAIL_ADDRESS;
            case 215:
                return SystemErrorCode.CLOUD_ERROR_SERVER_DUPLICATION_PHONE_NUMBER;
            case 216:
                return SystemErrorCode.CLOUD_ERROR_EMAIL_ADDRESS_FORMAT;
            case 217:
                return SystemErrorCode.CLOUD_ERROR_PHONE_NUMBER_FORMAT;
            case 218:
                return SystemErrorCode.CLOUD_ERROR_USER_NAME_FORMAT;
            case 219:
                return SystemErrorCode.CLOUD_ERROR_SERVER_BAD_GATEWAY;

            //Manager server Exceptions
            case 400:
                // 400 to 406 give network codes in the 1000s, but not in numeric order: 401 gives
                // 1010, 402 gives 1006 and 406 gives 1012.
                return SystemErrorCode.MANAGER_SERVER_CONNECTION_ERROR;
            case 401:
                return SystemErrorCode.MANAGER_SERVER_CONNECTION_TIMEOUT;
            case 402:
                return SystemErrorCode.MANAGER_SERVER_AUTHENTICATION_ERROR;
            case 403:
                return SystemErrorCode.MANAGER_SERVER_COMMUNICATION_ERROR;
            case 404:
                return SystemErrorCode.MANAGER_SERVER_COOMUNICATION_TIMEOUT;
            case 405:
                return SystemErrorCode.MANAGER_SERVER_UNAVAILABLE;
            case 406:
                return SystemErrorCode.MANAGER_SERVER_BAD_GATEWAY;

            // 600 and 601 give 4004 and 4020, which do have map entries, msg2020063 and
            // msg2020076.
            case 600:
                return SystemErrorCode.DEVICE_NOT_SUPPORT_BLUETOOTH;
            case 601:
                return SystemErrorCode.BLUETOOTH_OFF;
            //Network Exception
            case 602:
                // 602 gives 1001, which is shown with msg06002.
                return SystemErrorCode.NETWORK_UNAVAILABLE;

            // 700 to 702 give 2002, 2003 and 2010, application codes without map entries.
            case 700:
                return SystemErrorCode.DATABASE_ERROR;
            case 701:
                return SystemErrorCode.MEMORY_FULL_BY_FIRST_BOOT;
            case 702:
                return SystemErrorCode.FILE_IO_ERROR;
            // UNDEFINED_ERROR (2001) is returned for every unlisted result code, with the generic
            // msg06002 text.
            default:
                return SystemErrorCode.UNDEFINED_ERROR;
        }
    }
}
