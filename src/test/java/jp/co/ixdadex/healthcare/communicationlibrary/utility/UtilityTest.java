/*
 * Checks the conversion helpers with fixed inputs and expected outputs: error codes built from a
 * base and a detail, integer reads and writes in both byte orders, SFLOAT from bytes and from
 * text, hex strings, rounding and the CRC. Each test calls static helpers or plain constructors,
 * so no state carries from one test to the next.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.nfc.FormatException;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert.DataConvertByteOrder;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert.SFloat;

/**
 * The rules the layers above rest on: error codes, byte orders, SFLOAT and the CRC.
 */
public class UtilityTest {
    private static final DataConvertByteOrder LE = DataConvertByteOrder.LITTLE_ENDIAN;
    private static final DataConvertByteOrder BE = DataConvertByteOrder.BIG_ENDIAN;

    @Test
    public void errorInfoSucceedsOnlyWithoutDetail() {
        // The code is the base plus the detail, 0x200000000 with 0x11 giving 0x200000011, and a
        // nonzero detail makes it a failure.
        ErrorInfo scanTimeout = new ErrorInfo(0x200000000L, 0x11);
        assertEquals(0x200000011L, scanTimeout.getErrorCode());
        assertFalse(scanTimeout.isSuccess());
        // The library base in the upper bits does not make a code a failure.
        assertTrue(new ErrorInfo(0x100000000L, 0).isSuccess());
        assertTrue(new ErrorInfo(ErrorInfoConst.GATT_SUCCESS).isSuccess());
        assertFalse(new ErrorInfo(ErrorInfoConst.GATT_FAILURE).isSuccess());

        // The chained error is printed after the outer one, each as 16 hex digits, joined by " <
        // ".
        scanTimeout.setHistory(new ErrorInfo(0x300000000L, 5));
        assertEquals(1, scanTimeout.getHistoryNum());
        assertEquals("0x0000000200000011 < 0x0000000300000005", scanTimeout.toString());
    }

    @Test
    public void integersFollowTheByteOrder() {
        byte[] b = {0x34, 0x12};
        assertEquals(0x1234, DataConvert.byteToUint16(b, LE));
        assertEquals(0x3412, DataConvert.byteToUint16(b, BE));
        // The unsigned read of bytes FE FF gives 65534, while the signed read of the same bytes
        // below gives -2.
        assertEquals(0xFFFE, DataConvert.byteToUint16(new byte[]{(byte) 0xFE, (byte) 0xFF}, LE));
        assertEquals(-2, DataConvert.byteToInt16(new byte[]{(byte) 0xFE, (byte) 0xFF}, LE));
        // The 32-bit read returns a long, so a top byte of 0x84 still gives a positive value.
        assertEquals(0x84030201L, DataConvert.byteToUint32(new byte[]{1, 2, 3, (byte) 0x84}, LE));
        assertEquals(0x01020384L, DataConvert.byteToUint32(new byte[]{1, 2, 3, (byte) 0x84}, BE));
        assertEquals(200, DataConvert.byteToUint8((byte) 200));

        assertArrayEquals(b, DataConvert.uint16ToByte(0x1234, LE));
        assertArrayEquals(new byte[]{0x12, 0x34, 0x56}, DataConvert.convertNumToArray(0x123456, BE, 3));
        assertArrayEquals(new byte[]{0x56, 0x34, 0x12}, DataConvert.convertNumToArray(0x123456, LE, 3));
        // A width of 5 bytes yields null, while a width of 3 works as shown above.
        assertNull(DataConvert.convertNumToArray(1, LE, 5));
    }

    @Test
    public void sfloatSplitsExponentAndMantissa() throws FormatException {
        // 0xF16D: exponent -1, mantissa 365, i.e. 36.5
        assertSFloat(365, -1, DataConvert.byteToSFloat16(new byte[]{0x6D, (byte) 0xF1}, LE));
        // In big-endian order the exponent nibble sits in the first byte, so the reversed bytes
        // give the same pair.
        assertSFloat(365, -1, DataConvert.byteToSFloat16(new byte[]{(byte) 0xF1, 0x6D}, BE));
        // 0x2FFF: exponent 2, mantissa -1
        assertSFloat(-1, 2, DataConvert.byteToSFloat16(new byte[]{(byte) 0xFF, 0x2F}, LE));

        assertSFloat(365, -1, DataConvert.stringToSFloat16("36.5"));
        // Trailing zeros move into the exponent: "3000" becomes mantissa 3 with exponent 3, that
        // is 3 × 10^3.
        assertSFloat(3, 3, DataConvert.stringToSFloat16("3000"));
        for (String bad : new String[]{"abc", "99999.9"}) {
            try {
                DataConvert.stringToSFloat16(bad);
                fail(bad);
            } catch (FormatException expected) {
                // not a number, or too many digits for 12 bits
            }
        }
    }

    /**
     * The fields are compared separately, so 36.5 given as 3650 with exponent -2 would fail; only
     * the exact pair passes.
     */
    private static void assertSFloat(long mantissa, int exponent, SFloat sf) {
        assertEquals(mantissa, sf.mantissa);
        assertEquals(exponent, sf.exponent);
    }

    @Test
    public void hexStringsAndRounding() {
        // Output is lower case with two digits per byte, 0x0A giving "0a"; the parse below accepts
        // either case.
        assertEquals("0aff", DataConvert.byteToHexString(new byte[]{0x0A, (byte) 0xFF}));
        assertEquals("", DataConvert.byteToHexString(null));
        assertArrayEquals(new byte[]{0x0A, (byte) 0xFF}, DataConvert.hexStringToByte("0AfF"));
        assertArrayEquals(new byte[]{3, 2, 1}, DataConvert.reverseByteArray(new byte[]{1, 2, 3}));
        // The trailing zero bytes are left out of the text, so six bytes give "SN01".
        assertEquals("SN01", DataConvert.convertByteToString(new byte[]{'S', 'N', '0', '1', 0, 0}));
        // Rounds to the nearest multiple of 5: 123 to 125, 122 to 120, and -123 to -125.
        assertEquals(125, DataConvert.round(123, 5));
        assertEquals(120, DataConvert.round(122, 5));
        assertEquals(-125, DataConvert.round(-123, 5));
    }

    @Test
    public void crcIsCcittFalse() {
        // The CCITT-FALSE variant gives 0x29B1 for the ASCII digits 1 to 9, and with no input it
        // returns its start value 0xFFFF.
        assertEquals(0x29B1, CRC.calcCRC16_CITT("123456789".getBytes(StandardCharsets.US_ASCII)));
        assertEquals(0xFFFF, CRC.calcCRC16_CITT(new byte[0]));
    }
}
