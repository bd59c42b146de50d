package jp.co.ixdadex.healthcare.communicationlibrary.ohq;

import jp.co.ixdadex.healthcare.communicationlibrary.ohq.constant.OHQErrorCode;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugObject;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;

/**
 * This class builds and holds system command packets sent to and received from the device
 */
public class OHQSysCommand {

    /**
     * AccessStartBleValue request data type
     */
    public static final char ACCESS_START_BLE_VALUE_REQ_DATA_TYPE = 0x30;
    /**
     * AccessStartBleValue response data type
     */
    public static final char ACCESS_START_BLE_VALUE_RES_DATA_TYPE = 0xB0;
    /**
     * AccessEndBleValue request data type
     */
    public static final char ACCESS_END_BLE_VALUE_REQ_DATA_TYPE = 0x31;
    /**
     * AccessEndBleValue response data type
     */
    public static final char ACCESS_END_BLE_VALUE_RES_DATA_TYPE = 0xB1;
    /**
     * SetBleValue request data type
     */
    public static final char SET_BLE_VALUE_REQ_DATA_TYPE = 0x34;
    /**
     * SetBleValue response data type
     */
    public static final char SET_BLE_VALUE_RES_DATA_TYPE = 0xB4;
    /**
     * GetBleValue request data type
     */
    public static final char GET_BLE_VALUE_REQ_DATA_TYPE = 0x33;
    /**
     * GetBleValue response data type
     */
    public static final char GET_BLE_VALUE_RES_DATA_TYPE = 0xB3;
    /**
     * Successful
     */
    public static final char RESULT_CODE_SUCCESS = 0x00;
    /**
     * Illegal Parameter ID
     */
    public static final char RESULT_CODE_ILLEGAL_PARAMETER_ID = 0x03;
    /**
     * Out of Range Data
     */
    public static final char RESULT_CODE_OUT_OF_RANGE_DATA = 0x04;
    /**
     * Equipment Fault
     */
    public static final char RESULT_CODE_EQUIPMENT_FAULT = 0x05;
    /**
     * STP Mode
     */
    public static final char RESULT_CODE_STP_MODE = 0x18;
    /**
     * BLE Access Start No Received
     */
    public static final char RESULT_CODE_BLE_ACCESS_START_NO_RECEIVED = 0x19;
    /**
     * Illegal CRC Parameter ID
     */
    public static final char RESULT_CODE_ILLEGAL_CRC_PARAMETER_ID = 0x0D;
    /**
     * SetBleValue max write data length
     */
    public static final char SET_BLE_VALUE_WRITE_DATA_MAX_SIZE = 16;
    private static final String logTag = "OHQSysCommand";
    /**
     * Access Start BLE Value Timeout Default
     */
    public static final int ACCESS_START_BLE_VALUE_TIMEOUT_DEFAULT = 10;
    /**
     * Access End BLE Value Timeout Default
     */
    public static final int ACCESS_END_BLE_VALUE_TIMEOUT_DEFAULT = 10;
    /**
     * Set BLE Value Timeout Default
     */
    public static final int SET_BLE_VALUE_TIMEOUT_DEFAULT = 10;
    /**
     * Get BLE Value Timeout Default
     */
    public static final int GET_BLE_VALUE_TIMEOUT_DEFAULT = 10;
    /**
     * Sending Timeout
     */
    private int sendingTimeout = 10;
    /**
     * Retry Number
     */
    private int retryNum = 3;
    /**
     * Request Message Data(Command Packet)
     */
    private byte[] reqCommandPacketData = null;
    /**
     * Response Message Data(Command Packet)
     */
    private byte[] resCommandPacketData = null;
    /**
     * debug Object
     */
    private DebugObject debugObject = new DebugObject();

    /**
     * Constructor
     *
     * @param timeout Sending Timeout
     * @param retry   Retry Number
     */
    public OHQSysCommand(int timeout, int retry) {
        // Stored without range checks; the getters return exactly what was passed.
        sendingTimeout = timeout;
        retryNum = retry;
    }

    /**
     * Convert Byte Unsigned Value to Integer
     *
     * @param value value
     * @return value
     */
    private static int toUnsignedInt(byte value) {
        // Java bytes are signed, so adding 256 maps -128..-1 back to 128..255. For example,
        // response type 0xB0 arrives as -80 and comes back as 176 (0xB0).
        int intValue = value;
        if (intValue < 0) {
            intValue += 256;
        }
        return intValue;
    }

    /**
     * Create AccessEndBle Command
     *
     * @return AccessEndBle
     */
    public static synchronized byte[] createAccessEndBleValue() {
        // Fixed 20-byte packet with only the type byte set; every other byte stays 0.
        byte[] reqData = new byte[20];
        reqData[0] = ACCESS_END_BLE_VALUE_REQ_DATA_TYPE;
        return reqData;
    }

    /**
     * Create AccessEndBle Command
     *
     * @param identifier Notification Identifier
     * @param category   Notification Category
     * @return AccessEndBle
     */
    public static synchronized byte[] createAccessEndBleValue(byte identifier, byte category) {
        byte[] reqData = new byte[20];
        reqData[0] = OHQSysCommand.ACCESS_END_BLE_VALUE_REQ_DATA_TYPE;
        // Byte 1 = 1 marks the variant that carries identifier and category. verifyCRC checks the
        // response CRC only when request byte 0 is 0x31 and byte 1 is 1, as in packets built here.
        reqData[1] = 1;
        reqData[1
                + 1] = identifier;
        reqData[1
                + 2] = category;
        return reqData;
    }

    /**
     * Create AccessStartBle Command
     *
     * @return AccessStartBle
     */
    public static synchronized byte[] createAccessStartBleValue() {
        byte[] reqData = new byte[20];
        reqData[0] = OHQSysCommand.ACCESS_START_BLE_VALUE_REQ_DATA_TYPE;
        return reqData;
    }

    /**
     * Create GetBleValue Command
     *
     * @param reqParameterIdentifier Request Parameter Identifer
     * @return GetBleValue
     */
    public static synchronized byte[] createGetBleValue(byte reqParameterIdentifier) {
        byte[] reqData = new byte[20];
        reqData[0] = OHQSysCommand.GET_BLE_VALUE_REQ_DATA_TYPE;
        // Only the parameter identifier follows the type; the remaining 18 bytes stay 0.
        reqData[1] = reqParameterIdentifier;
        return reqData;
    }

    /**
     * Create SetBleValue Command
     *
     * @param reqParameterIdentifier Request Parameter Identifer
     * @param writeData              Write Data
     * @return SetBleValue
     */
    public static synchronized byte[] createSetBleValue(byte reqParameterIdentifier,
                                                        byte[] writeData) {
        byte[] reqData;
        // A null array or more than 16 bytes yields null instead of a packet, so callers must
        // check the result. Exactly 16 bytes is accepted, and an empty array is allowed.
        if (writeData == null || writeData.length > SET_BLE_VALUE_WRITE_DATA_MAX_SIZE) {
            reqData = null;
            OhqLog.error(logTag, DebugLog.eLogKind.M, "illegal argument");
        } else {
            // The length is at most 16 here, so the byte cast never wraps.
            byte writeDataSize = (byte) (writeData.length
                    & 0xff);
            // type, parameter identifier and length precede the write data
            int length = writeDataSize + 3;
            // Unlike the other builders, this packet is sized to fit rather than padded to 20. For
            // example, 5 data bytes give an 8-byte packet [0x34, id, 5, d0..d4], and an empty
            // array gives 3 bytes.
            reqData = new byte[length];

            reqData[0] = OHQSysCommand.SET_BLE_VALUE_REQ_DATA_TYPE;

            reqData[1] = reqParameterIdentifier;
            reqData[2] = writeDataSize;

            System.arraycopy(writeData, 0, reqData,
                    3,
                    writeData.length);
        }
        return reqData;
    }

    /**
     * Get Sending Request Message Data(Command Packet)
     *
     * @return Sending Request Message Data(Command Packet)
     */
    public byte[] getReqCommandPacketData() {
        // Returns the stored array itself; the setters also keep the caller's array, so later
        // changes to it show through here.
        synchronized (this) {
            return reqCommandPacketData;
        }
    }

    /**
     * Get Sending Request Message Type
     *
     * @return Sending Request Message Type
     */
    public int getReqDataType() {
        // Stays 0 when no request is set; none of the defined data types uses 0.
        int reqDataType = 0;

        synchronized (this) {
            if (null != reqCommandPacketData) {
                reqDataType = toUnsignedInt(reqCommandPacketData[0]);
            }
        }


        return reqDataType;
    }

    /**
     * Get Request Message Write Data
     *
     * @return Request Message Write Data(data separation)
     */
    public byte[] getReqWriteData() {
        byte[] writeData;

        synchronized (this) {
            // Assumes the createSetBleValue layout and returns everything from index 3 to the end.
            // A request packet must be set and be at least 3 bytes long. A padded 20-byte packet
            // yields 17 bytes, padding included.
            int readIndex = 3;
            int writeIndex = 0;
            int lastIndex = reqCommandPacketData.length;
            int arraySize = lastIndex - readIndex;

            writeData = new byte[arraySize];

            System.arraycopy(reqCommandPacketData, readIndex, writeData, writeIndex, arraySize);
        }

        return writeData;
    }

    /**
     * Get Receiving Response Message Data(Command Packet)
     *
     * @return Receiving Response Message Data(Command Packet)
     */
    public byte[] getResCommandPacketData() {
        synchronized (this) {
            return resCommandPacketData;
        }
    }

    /**
     * Get Receiving Response Message Type
     *
     * @return Receiving Response Message Type
     */
    public int getResDataType() {
        int resDataType = 0;

        synchronized (this) {
            if (null != resCommandPacketData) {
                resDataType = toUnsignedInt(resCommandPacketData[0]);
            }
        }


        return resDataType;
    }

    /**
     * Get Result Code to Error Information
     *
     * @return Response Message Error Information
     */
    public ErrorInfo getResErrorInfo() {
        // default
        ErrorInfo errorInfo = OHQErrorCode.makeError(17);

        synchronized (this) {
            if (null != resCommandPacketData) {
                // Byte 1 of the response holds the result code. The signed byte matches the char
                // constants directly because all of them are below 0x80.
                switch (resCommandPacketData[1]) {
                    case RESULT_CODE_SUCCESS:
                        errorInfo = OHQErrorCode.makeError(0);
                        break;
                    case RESULT_CODE_ILLEGAL_PARAMETER_ID:
                        errorInfo = OHQErrorCode.makeError(18);
                        break;
                    case RESULT_CODE_OUT_OF_RANGE_DATA:
                        errorInfo = OHQErrorCode.makeError(19);
                        break;
                    case RESULT_CODE_EQUIPMENT_FAULT:
                        errorInfo = OHQErrorCode.makeError(20);
                        break;
                    case RESULT_CODE_STP_MODE:
                        errorInfo = OHQErrorCode.makeError(22);
                        break;
                    case RESULT_CODE_BLE_ACCESS_START_NO_RECEIVED:
                        errorInfo = OHQErrorCode.makeError(23);
                        break;
                    case RESULT_CODE_ILLEGAL_CRC_PARAMETER_ID:
                        errorInfo = OHQErrorCode.makeError(21);
                        break;
                    default:
                        errorInfo = OHQErrorCode.makeError(17);
                        break;
                }
            }
        }

        return errorInfo;
    }

    /**
     * Get Retry Number of Command Sending
     *
     * @return Retry Number
     */
    public int getSysCommandRetryNum() {
        return retryNum;
    }

    /**
     * Get Timeout of Command Sending
     *
     * @return Timeout value
     */
    public int getSysCommandSendingTimeout() {
        return sendingTimeout;
    }

    /**
     * Set Sending Request Message Data(Command Packet)
     *
     * @param reqData Request Message Data(Command Packet)
     */
    public void setReqCommandPacketData(byte[] reqData) {
        synchronized (this) {
            reqCommandPacketData = reqData;
        }
    }

    /**
     * Set Receiving Response Message Data(Command Packet)
     *
     * @param resData Response Message Data(Command Packet)
     */
    public void setResCommandPacketData(byte[] resData) {
        synchronized (this) {
            resCommandPacketData = resData;
        }
    }

    /**
     * Verify Getting CRC against the CRC in the Response of AccessEndBleValue
     *
     * @param crc Getting CRC
     * @return Error Information
     */
    public ErrorInfo verifyCRC(int crc) {
        // Success is returned for every request except the identifier-carrying AccessEndBleValue;
        // the CRC is compared only for that one.
        ErrorInfo errorInfo = OHQErrorCode.makeError(0);
        byte[] reqType = new byte[1];
        reqType[0] = 0x00;

        synchronized (this) {
            // Both packets must be present before any byte is read; otherwise error 11 is returned
            // at once.
            if (null == reqCommandPacketData || null == resCommandPacketData) {

                OhqLog.error(logTag, DebugLog.eLogKind.M, "commandData is null");
                errorInfo = OHQErrorCode.makeError(11);
                return errorInfo;
            }

            System.arraycopy(reqCommandPacketData, 0, reqType, 0,
                    1);

            byte[] reqIdentifier = new byte[1];
            reqIdentifier[0] = 0x00;

            System.arraycopy(reqCommandPacketData, 1, reqIdentifier, 0,
                    1);

            // 0x31 is ACCESS_END_BLE_VALUE_REQ_DATA_TYPE.
            if ((reqType[0] == 0x31)
                    && (reqIdentifier[0] == 1)) {
                byte[] rlcValue = new byte[2];
                rlcValue[0] = 0x00;
                rlcValue[1] = 0x00;

                // Response bytes 2-3 hold the CRC in little-endian order, so the response must be
                // at least 4 bytes. For example, 0x34 0x12 reads as 0x1234 (4660).
                System.arraycopy(resCommandPacketData, 2, rlcValue, 0, 2);

                int cmpValue = DataConvert.byteToUint16(rlcValue, DataConvert.DataConvertByteOrder.LITTLE_ENDIAN);
                // A mismatch gives error 24; the stored packets are left unchanged.
                if (crc != cmpValue) {
                    OhqLog.error(logTag, DebugLog.eLogKind.M, "CRC Error");
                    errorInfo = OHQErrorCode.makeError(24);
                }
            }
        }

        return errorInfo;
    }
}
