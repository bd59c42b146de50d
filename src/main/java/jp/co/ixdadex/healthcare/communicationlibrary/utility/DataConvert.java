package jp.co.ixdadex.healthcare.communicationlibrary.utility;

import android.nfc.FormatException;
import android.os.Bundle;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import jp.co.ixdadex.healthcare.matSystem.BQRecord;

/**
 * Conversions between byte arrays, numbers and strings used by the device protocols.
 */
public class DataConvert {

    /** Byte order of a multi-byte value. */
    public enum DataConvertByteOrder {
        LITTLE_ENDIAN,
        BIG_ENDIAN,
    }

    /**
     * An IEEE 11073 16-bit SFLOAT: the value is mantissa × 10^exponent.
     */
    public static class SFloat {
        /** Signed 12-bit mantissa. */
        public long mantissa;
        /** Signed 4-bit exponent (base 10). */
        public int exponent;
    }

    /**
     * @param data the bytes, may be null
     * @return two lower-case hex digits per byte, no separators (e.g. "0a1b"); "" for null
     */
    public static String byteToHexString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * @param data the bytes, may be null
     * @return the bytes as hex digits, as {@link #byteToHexString(byte[])}
     */
    public static String byteToString(byte[] data) {
        return byteToHexString(data);
    }

    /**
     * Decodes a UTF-8 text value, ending at the first NUL byte.
     *
     * @param data the bytes, may be null
     * @return the text; "" for null
     */
    public static String convertByteToString(byte[] data) {
        if (data == null) {
            return "";
        }
        int len = 0;
        while (len < data.length && data[len] != 0) {
            len++;
        }
        return new String(data, 0, len, StandardCharsets.UTF_8);
    }

    /**
     * @param data the byte
     * @return its unsigned value (0..255)
     */
    public static int byteToUint8(byte data) {
        return data & 0xFF;
    }

    /**
     * @param data the byte
     * @return its signed value (-128..127)
     */
    public static int byteToInt8(byte data) {
        return data;
    }

    /**
     * @param data  at least 2 bytes; the first 2 are read
     * @param order the byte order
     * @return the unsigned 16-bit value
     */
    public static int byteToUint16(byte[] data, DataConvertByteOrder order) {
        return (int) toNumber(data, 2, order);
    }

    /**
     * @param data  at least 2 bytes; the first 2 are read
     * @param order the byte order
     * @return the signed 16-bit value
     */
    public static int byteToInt16(byte[] data, DataConvertByteOrder order) {
        return (short) toNumber(data, 2, order);
    }

    /**
     * @param data  at least 4 bytes; the first 4 are read
     * @param order the byte order
     * @return the unsigned 32-bit value
     */
    public static long byteToUint32(byte[] data, DataConvertByteOrder order) {
        return toNumber(data, 4, order);
    }

    /**
     * Decodes an SFLOAT: the upper 4 bits are the signed exponent, the lower 12 bits the signed
     * mantissa. Special values (NaN, NRes, ±INFINITY) are returned as their raw fields.
     *
     * @param data  at least 2 bytes; the first 2 are read
     * @param order the byte order
     * @return the decoded value
     */
    public static SFloat byteToSFloat16(byte[] data, DataConvertByteOrder order) {
        int raw = byteToUint16(data, order);
        SFloat sf = new SFloat();
        sf.mantissa = ((raw & 0x0FFF) << 20) >> 20;
        sf.exponent = ((raw & 0xF000) << 16) >> 28;
        return sf;
    }

    /**
     * Parses a decimal string such as "36.5" into an SFLOAT (365 × 10^-1).
     *
     * @param data the decimal string
     * @return the value
     * @throws FormatException when the string is no number or does not fit an SFLOAT
     */
    public static SFloat stringToSFloat16(String data) throws FormatException {
        BigDecimal value;
        try {
            value = new BigDecimal(data.trim());
        } catch (NumberFormatException e) {
            throw new FormatException("not a number: " + data);
        }
        if (value.unscaledValue().bitLength() > 11) {
            value = value.stripTrailingZeros();
        }
        SFloat sf = new SFloat();
        sf.mantissa = value.unscaledValue().longValue();
        sf.exponent = -value.scale();
        if (value.unscaledValue().bitLength() > 11 || sf.exponent < -8 || sf.exponent > 7) {
            throw new FormatException("out of SFLOAT range: " + data);
        }
        return sf;
    }

    /**
     * @param value the value; its lower 16 bits are used
     * @param order the byte order
     * @return 2 bytes
     */
    public static byte[] uint16ToByte(int value, DataConvertByteOrder order) {
        return convertNumToArray(value, order, 2);
    }

    /**
     * @param value  the value; its lower length bytes are used
     * @param order  the byte order
     * @param length the array length, 1 to 4
     * @return the bytes, or null for another length
     */
    public static byte[] convertNumToArray(int value, DataConvertByteOrder order, int length) {
        if (length < 1 || length > 4) {
            return null;
        }
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++) {
            int index = (order == DataConvertByteOrder.BIG_ENDIAN) ? (length - 1 - i) : i;
            result[index] = (byte) (value >> (8 * i));
        }
        return result;
    }

    /**
     * @param hex hex digits of either case, two per byte (e.g. "0A1b")
     * @return the bytes
     */
    public static byte[] hexStringToByte(String hex) {
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }

    /**
     * @param data the bytes, may be null
     * @return a new array in reverse order; null for null
     */
    public static byte[] reverseByteArray(byte[] data) {
        if (data == null) {
            return null;
        }
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = data[data.length - 1 - i];
        }
        return result;
    }

    /**
     * Rounds a value to the nearest multiple of the resolution, halves away from zero
     * (e.g. 123 with resolution 5 gives 125).
     *
     * @param value      the value
     * @param resolution the step, greater than 0
     * @return the rounded value
     */
    public static long round(long value, int resolution) {
        long half = resolution / 2;
        long steps = (Math.abs(value) + half) / resolution;
        return Long.signum(value) * steps * resolution;
    }

    /**
     * Turns each entry of a bundle into a record of two string fields, the key and the value.
     *
     * @param bundle    the bundle
     * @param keyName   the field name of the key
     * @param valueName the field name of the value
     * @return one record per entry
     */
    public static ArrayList<BQRecord> convertBundleToBQRecordList(Bundle bundle, String keyName, String valueName) {
        ArrayList<BQRecord> list = new ArrayList<>();
        for (String key : bundle.keySet()) {
            BQRecord record = new BQRecord();
            record.putField(key, keyName);
            record.putField(String.valueOf(bundle.get(key)), valueName);
            list.add(record);
        }
        return list;
    }

    private static long toNumber(byte[] data, int length, DataConvertByteOrder order) {
        long value = 0;
        for (int i = 0; i < length; i++) {
            int index = (order == DataConvertByteOrder.BIG_ENDIAN) ? i : (length - 1 - i);
            value = (value << 8) | (data[index] & 0xFF);
        }
        return value;
    }
}
