package jp.co.ixdadex.healthcare.communicationlibrary.ohq;

import java.util.Arrays;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;

/**
 * A Wellness Link (WL) command: the request frame sent to the device and the response frame it
 * answers with.
 * <p>
 * <b>Request frame</b> (host to device):
 * <pre>
 *   byte 0        N, the length of the whole frame in bytes (this byte and the BCC included)
 *   byte 1        command code
 *   bytes 2-5     parameters P1 P2 P3 P4 (per command, below)
 *   bytes 6..N-2  write data (single access write only, otherwise none)
 *   byte N-1      BCC: exclusive OR of bytes 0..N-2 (so the XOR of the whole frame is 0)
 * </pre>
 * <b>Response frame</b> (device to host):
 * <pre>
 *   byte 0        N, the length of the whole frame
 *   byte 1        command code of the request with bit 7 set
 *   bytes 2-5     P1 P2 P3 P4 of the request, repeated
 *   byte 6        result code: 0x00 success, otherwise a device result code of
 *                 OHQErrorInfoConst (0xE0 BCC error, 0xE2 command code error, 0xE4 memory access
 *                 error, 0xE7 access start not received, 0xE8 setting not reflected, ...)
 *   bytes 7..N-2  response data
 *   byte N-1      BCC as in the request
 * </pre>
 * A response thus has a 7-byte header and a 1-byte check (a memory map definition's
 * data_response_header_size 7 and data_response_check_size 1). A response whose command code or
 * parameters do not repeat the request's is refused (OHQ error 26), one with a wrong BCC too (OHQ
 * error 2).
 * <p>
 * <b>Commands</b>
 * <ul>
 * <li>0x01 access start: P1 = data format (1: answer with the product index), P2-P4 = 0. Data of
 * the response: the product index (16 bytes: 14 ID bytes, their 8-bit sum, and a check byte).</li>
 * <li>0x02 access end: P1 = data format (1: answer the setting-reflect flags), P2 = 0 for a normal
 * end, 1 for an end after an error, P3-P4 = 0. When the device answers result 0xE8 to format 1,
 * the data are 2 bytes of setting-reflect flags.</li>
 * <li>0x03 single access: P1-P3 = memory address, 20 bits big-endian (P1 bits 0-3 are address bits
 * 16-19, P1 bit 7 is 1 for a write), P4 = size in bytes. A read answers P4 bytes of memory from the
 * address as data; a write carries P4 bytes of data and answers no data.</li>
 * <li>Use check: a single access read of size 0 at a random address, sent before access start.
 * A device that no other application holds in an access answers it with result 0xE7.</li>
 * </ul>
 * <b>Blocks</b>: a frame travels in blocks of the block length (16 bytes unless an MTU change gave
 * another length); block n of a request is written to the n-th block-out characteristic of
 * OHQProtocol, and block n of a response is notified on the n-th block-in characteristic. A frame
 * is at most block length times the number of block-out characteristics long (64 bytes for WLP).
 * The host reads a block-in characteristic whose notification did not arrive in time, so each
 * block-in characteristic keeps the last block notified on it.
 */
public class OHQWlCommand {

    /**
     * Command code of access start
     */
    private static final int COMMAND_ACCESS_START = 0x01;
    /**
     * Command code of access end
     */
    private static final int COMMAND_ACCESS_END = 0x02;
    /**
     * Command code of single access
     */
    private static final int COMMAND_SINGLE_ACCESS = 0x03;
    /**
     * Length of the request header (length, command code, four parameters)
     */
    private static final int REQUEST_HEADER_SIZE = 6;
    /**
     * Length of the response header (request header and result code)
     */
    private static final int RESPONSE_HEADER_SIZE = 7;
    /**
     * Sending Timeout in seconds
     */
    private int sendingTimeout;
    /**
     * Retry Number
     */
    private int retryNum;
    /**
     * Request Message Data(Command Packet)
     */
    private byte[] reqCommandPacketData = null;
    /**
     * Response Message Data(Command Packet)
     */
    private byte[] resCommandPacketData = null;
    /**
     * Sending state, set by OHQBleDevice: 0 idle, 1 sending, 2 all blocks written, 3 receiving
     */
    int state = 0;

    /**
     * Constructor
     *
     * @param timeout Sending Timeout in seconds
     * @param retry   Number of sending attempts
     */
    public OHQWlCommand(int timeout, int retry) {
        sendingTimeout = timeout;
        retryNum = retry;
    }

    /**
     * Builds a request frame.
     */
    private static byte[] createFrame(int command, int p1, int p2, int p3, int p4, byte[] data) {
        int dataLength = (data == null) ? 0 : data.length;
        int length = REQUEST_HEADER_SIZE + dataLength + 1;
        if (length > 0xFF) {
            OhqLog.error("OHQWlCommand", DebugLog.eLogKind.M, "frame too long");
            return null;
        }
        byte[] frame = new byte[length];
        frame[0] = (byte) length;
        frame[1] = (byte) command;
        frame[2] = (byte) p1;
        frame[3] = (byte) p2;
        frame[4] = (byte) p3;
        frame[5] = (byte) p4;
        if (data != null) {
            System.arraycopy(data, 0, frame, REQUEST_HEADER_SIZE, dataLength);
        }
        byte bcc = 0;
        for (int i = 0; i < length - 1; i++) {
            bcc ^= frame[i];
        }
        frame[length - 1] = bcc;
        return frame;
    }

    /**
     * Create Access Start Command
     *
     * @param withProductIndex true to have the product index answered
     * @return Access Start request frame
     */
    public static synchronized byte[] createAccessStart(boolean withProductIndex) {
        return createFrame(COMMAND_ACCESS_START, withProductIndex ? 1 : 0, 0, 0, 0, null);
    }

    /**
     * Create Access End Command of a normal end
     *
     * @param withReflectResult true to have the setting-reflect flags answered
     * @return Access End request frame
     */
    public static synchronized byte[] createAccessEnd(boolean withReflectResult) {
        return createFrame(COMMAND_ACCESS_END, withReflectResult ? 1 : 0, 0, 0, 0, null);
    }

    /**
     * Create Access End Command of an end after an error
     *
     * @param withReflectResult true to have the setting-reflect flags answered
     * @return Access End request frame
     */
    public static synchronized byte[] createAccessEndError(boolean withReflectResult) {
        return createFrame(COMMAND_ACCESS_END, withReflectResult ? 1 : 0, 1, 0, 0, null);
    }

    /**
     * Create Single Access Command
     *
     * @param address 3-byte big-endian memory address (at most 0xFFFFF)
     * @param data    write data, ignored for a read
     * @param size    bytes to read, or bytes of data to write
     * @param isRead  true for a read, false for a write
     * @return Single Access request frame, or null for an illegal argument
     */
    public static synchronized byte[] createSingleAccess(byte[] address, byte[] data, byte size, boolean isRead) {
        if (address == null || address.length != 3 || (!isRead && data == null)) {
            return null;
        }
        return createFrame(COMMAND_SINGLE_ACCESS, (address[0] & 0x0F) | (isRead ? 0 : 0x80),
                address[1], address[2], size, isRead ? null : data);
    }

    /**
     * Create Use Check Command
     *
     * @param randomNumber 3 random bytes used as the address
     * @return Use Check request frame
     */
    public static synchronized byte[] createUseCheckCommand(byte[] randomNumber) {
        return createSingleAccess(randomNumber, null, (byte) 0, true);
    }

    /**
     * @return length of a Use Check frame
     */
    public static int getUseCheckCommandLength() {
        return REQUEST_HEADER_SIZE + 1;
    }

    /**
     * @param frame a request frame, or the start of a response frame
     * @return true when it is a Use Check command or its response
     */
    public static boolean isUseCheckCommand(byte[] frame) {
        return frame != null && frame.length >= REQUEST_HEADER_SIZE
                && (frame[1] & 0x7F) == COMMAND_SINGLE_ACCESS && (frame[2] & 0x80) == 0 && frame[5] == 0;
    }

    /**
     * @param reqData request frame
     * @param resData response frame, or its first block
     * @return true when the response repeats the command code and parameters of the request
     */
    public static boolean checkReqCommandAndResCommand(byte[] reqData, byte[] resData) {
        if (reqData == null || resData == null || reqData.length < REQUEST_HEADER_SIZE
                || resData.length < REQUEST_HEADER_SIZE) {
            return false;
        }
        return (resData[1] & 0xFF) == ((reqData[1] | 0x80) & 0xFF)
                && Arrays.equals(Arrays.copyOfRange(reqData, 2, REQUEST_HEADER_SIZE),
                        Arrays.copyOfRange(resData, 2, REQUEST_HEADER_SIZE));
    }

    /**
     * BCC check.
     *
     * @param frame a whole frame
     * @return true when the exclusive OR of all its bytes is 0
     */
    public static boolean a(byte[] frame) {
        if (frame == null || frame.length < 2) {
            return false;
        }
        byte bcc = 0;
        for (byte b : frame) {
            bcc ^= b;
        }
        return bcc == 0;
    }

    /**
     * Get Sending Request Message Data(Command Packet)
     */
    public synchronized byte[] getReqCommandPacketData() {
        return reqCommandPacketData;
    }

    /**
     * Set Sending Request Message Data(Command Packet)
     */
    public synchronized void setReqCommandPacketData(byte[] reqData) {
        reqCommandPacketData = reqData;
    }

    /**
     * Get Receiving Response Message Data(Command Packet)
     */
    public synchronized byte[] getResCommandPacketData() {
        return resCommandPacketData;
    }

    /**
     * Set Receiving Response Message Data(Command Packet)
     *
     * @param resData the whole response frame
     * @return false, keeping no response, when the frame is shorter than a header and a BCC or
     *         does not answer the request
     */
    public synchronized boolean setResCommandPacketData(byte[] resData) {
        if (resData == null || resData.length < RESPONSE_HEADER_SIZE + 1
                || !checkReqCommandAndResCommand(reqCommandPacketData, resData)) {
            return false;
        }
        resCommandPacketData = resData;
        return true;
    }

    /**
     * @return result code of the response, 0xFF when there is no response
     */
    public synchronized byte getResultCodeFromResCommandPacketData() {
        return (resCommandPacketData == null) ? (byte) 0xFF : resCommandPacketData[RESPONSE_HEADER_SIZE - 1];
    }

    /**
     * @return the data of the response (between the header and the BCC), null when there is no
     *         response
     */
    public synchronized byte[] getDataFromResCommandPacketData() {
        if (resCommandPacketData == null) {
            return null;
        }
        return Arrays.copyOfRange(resCommandPacketData, RESPONSE_HEADER_SIZE, resCommandPacketData.length - 1);
    }

    /**
     * @return data format of an Access End response (its P1), 0 when there is no response
     */
    public synchronized int getAccessEndDataFormatType() {
        return (resCommandPacketData == null) ? 0 : (resCommandPacketData[2] & 0xFF);
    }

    /**
     * @return the setting-reflect flags of an Access End response of data format 1
     */
    public byte[] getSettingReflectResult() {
        return getDataFromResCommandPacketData();
    }

    /**
     * @return sending state: 0 idle, 1 sending, 2 all blocks written, 3 receiving
     */
    public int getSendingState() {
        return state;
    }

    /**
     * @return number of sending attempts
     */
    public int getWlCommandRetryNum() {
        return retryNum;
    }

    /**
     * @return sending timeout in seconds
     */
    public int getWlCommandSendingTimeout() {
        return sendingTimeout;
    }
}
