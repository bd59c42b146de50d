package jp.co.ixdadex.healthcare.communicationlibrary.sonic.common;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import jp.co.ixdadex.healthcare.communicationlibrary.sonic.common.log.DebugLog2;

/**
 * This is a class that performs data conversion from byte sequences to objects.<br>
 */
public class Deserializer {
    /**
     * Interface for converting data from byte sequence to object.<br>
     */
    public interface Deserializable {
        /**
         * Called in Deserializer.deserialize2().<br>
         * @param buf Byte sequence
         * @return buf (ByteBuffer after reading)
         */
        ByteBuffer deserialize(ByteBuffer buf);
    }

    /**
     * Create a deserialized object.<br>
     * The first byte selects the byte order (0: big endian, otherwise little endian).<br>
     * @param <T> Output object type
     * @param bytes Byte sequence to read
     * @param obj Output object
     * @return Deserialized object
     */
    public static <T extends Deserializable> T deserialize2(byte[] bytes, T obj) {
        // Null input gives null without touching obj.
        if (bytes == null) {
            return null;
        }
        try {
            ByteBuffer in = ByteBuffer.wrap(bytes);
            // The first byte is used up as the byte-order flag, so obj reads from the second byte.
            // An empty array underflows here and gives null.
            in.order(in.get() == 0 ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
            obj.deserialize(in);
        } catch (BufferUnderflowException e) {
            DebugLog2.logError("Deserializer", "Deserialize error", e);
            return null;
        }
        return obj;
    }
}
