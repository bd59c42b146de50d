package jp.co.ixdadex.healthcare.communicationlibrary.utility;

/**
 * CRC calculations.
 */
public class CRC {

    /**
     * Calculates the CRC-16/CCITT-FALSE of the data: polynomial 0x1021, initial value 0xFFFF,
     * no input or output reflection and no final XOR. For example, the ASCII bytes of
     * "123456789" give 0x29B1.
     *
     * @param data the bytes to check
     * @return the CRC as an unsigned 16-bit value
     */
    public static int calcCRC16_CITT(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = ((crc & 0x8000) != 0) ? ((crc << 1) ^ 0x1021) : (crc << 1);
            }
            crc &= 0xFFFF;
        }
        return crc;
    }
}
