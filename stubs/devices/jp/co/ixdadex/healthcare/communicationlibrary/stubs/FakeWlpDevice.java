// Stands in for a WLP health device (blood pressure monitor, weight scale): a WL device whose memory is laid out by a memory-map definition.
package jp.co.ixdadex.healthcare.communicationlibrary.stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * A WL device whose memory is laid out, as its firmware keeps it, by a memory-map definition
 * folder: the [memory_map] section of the folder's *.sys file (Shift_JIS INI), and its
 * VitalDataIndexes.json and OtherInfo.json (UTF-16). Single access addresses count words of
 * word_size_in_bytes. The index area starts at index_setting_read_address (the same memory as
 * index_setting_write_address): the unsent area with each index's data pointer and unsent count
 * (and sequence number, if the map has one) at their byte offsets and bit layouts, then the index
 * blocks at their word offsets. The records of vital data index i fill a ring at data_i_address,
 * data_i_address_step words per slot, slots index_i_data_pointer_min to max. Every index block
 * and every record sub-block ends with the 8-bit sum of its other bytes (at size - 2) and a check
 * byte: product index bytes 7 to 10 XORed with the inverted sum. The product index (access start)
 * ends the same way over its 14 ID bytes.
 */
public class FakeWlpDevice extends FakeWlDevice {
    private final Map<String, String> map = new HashMap<>();
    private final JSONObject vitalIndexes;
    private final int order;
    private final int word;
    private final int indexStart;
    private final int indexSize;

    /**
     * @param folder memory-map definition folder
     * @param id the 14 ID bytes of the product index
     */
    public FakeWlpDevice(String address, String name, File folder, byte[] id) throws Exception {
        super(address, name);
        File[] sys = folder.listFiles((dir, file) -> file.endsWith(".sys"));
        String section = "";
        for (String line : new String(Files.readAllBytes(sys[0].toPath()), Charset.forName("Shift_JIS")).split("\r?\n")) {
            if (line.startsWith("[")) {
                section = line;
            } else if (section.equals("[memory_map]") && line.contains("=")) {
                map.put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
            }
        }
        vitalIndexes = json(folder, "VitalDataIndexes");
        order = json(folder, "OtherInfo").optInt("byteOrder", 0);
        word = num("word_size_in_bytes");
        int blocks = num("index_setting_info_num_of_blocks");
        indexStart = Integer.parseInt(map.get("index_setting_read_address"), 16) * word;
        indexSize = num("index_setting_pointer_unsend_size") + word * num("index_setting_info_block_" + blocks + "_address_offset")
                + num("index_setting_info_block_" + blocks + "_size");
        System.arraycopy(id, 0, productIndex, 0, 14);
        seal(productIndex, 0, 16);
        sealIndex();
    }

    private static JSONObject json(File folder, String name) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(folder, name + ".json").toPath()), StandardCharsets.UTF_16));
    }

    private int num(String key) {
        return Integer.parseInt(map.get(key));
    }

    /** Writes the sum and the check byte at the end of data[from, from + size). */
    private void seal(byte[] data, int from, int size) {
        byte sum = 0;
        for (int i = from; i < from + size - 2; i++) {
            sum += data[i];
        }
        data[from + size - 2] = sum;
        data[from + size - 1] = (byte) (productIndex[7] ^ productIndex[8] ^ productIndex[9] ^ productIndex[10] ^ ~sum);
    }

    private void sealIndex() {
        int base = indexStart + num("index_setting_pointer_unsend_size");
        for (int b = 1; b <= num("index_setting_info_num_of_blocks"); b++) {
            seal(memory, base + word * num("index_setting_info_block_" + b + "_address_offset"), num("index_setting_info_block_" + b + "_size"));
        }
    }

    /** Reads (value null) or writes the bits of mask in the size bytes at offset. */
    private long bits(byte[] data, int offset, int size, long mask, Long value) {
        long field = 0;
        for (int i = 0; i < size; i++) {
            field = (field << 8) | (data[offset + (order == 1 ? size - 1 - i : i)] & 0xFF);
        }
        if (value == null) {
            return field & mask;
        }
        field = (field & ~mask) | (value & mask);
        for (int i = size - 1; i >= 0; i--, field >>>= 8) {
            data[offset + (order == 1 ? size - 1 - i : i)] = (byte) field;
        }
        return value;
    }

    /** Reads (value null) or writes the unsent-area field index_i_name, by its bit layout. */
    private long indexField(int index, String name, Long value) {
        String layout = map.get("index_" + index + "_" + name + "_bit_layout");
        if (layout == null) {
            return 0;
        }
        long mask = Long.parseLong(layout.replaceAll("[^1]", "0"), 2);
        int shift = Long.numberOfTrailingZeros(mask);
        int offset = indexStart + num("index_" + index + "_" + name + "_byte_offset_in_read");
        return bits(memory, offset, layout.length() / 8, mask, value == null ? null : value << shift) >>> shift;
    }

    /** Writes a value into a record field described as in VitalDataIndexes.json. */
    private void put(byte[] record, JSONObject spec, long value) {
        int size = spec.optInt("size", 1);
        int start = spec.optInt("startBit", 0);
        int count = spec.optInt("bitSize", 8 * size - start);
        bits(record, spec.optInt("addressOffset", 0), size, (count >= 64 ? -1L : (1L << count) - 1) << start, value << start);
    }

    /**
     * Stores a measurement as the device does: the record goes into the next slot of the ring of
     * vital data index i, and the data pointer and the unsent count (and a sequence number) move
     * on.
     *
     * @param values measurement values by their VitalDataIndexes.json id, e.g. "0001"
     * @return the byte offset of the record in {@link #memory}
     */
    public int addRecord(int index, Calendar date, Map<String, Long> values) throws Exception {
        JSONObject format = vitalIndexes.getJSONObject("vitalDataIndex" + index);
        byte[] record = new byte[num("data_" + index + "_size")];
        long[] dateValues = {date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH),
                date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), date.get(Calendar.SECOND)};
        String[] dateFields = {"year", "month", "day", "hour", "minute", "second"};
        for (String part : new String[] {"startDate", "endDate"}) {
            JSONObject dateFormat = format.optJSONObject(part);
            for (int f = 0; dateFormat != null && f < 6; f++) {
                if (dateFormat.has(dateFields[f])) {
                    put(record, dateFormat.getJSONObject(dateFields[f]), dateValues[f]);
                }
            }
        }
        JSONObject measurements = format.getJSONObject("measurementData");
        for (Iterator<String> it = measurements.keys(); it.hasNext(); ) {
            String id = it.next();
            JSONObject m = measurements.getJSONObject(id);
            put(record, m.has("value") ? m.getJSONObject("value") : m.getJSONObject("measurement").getJSONObject("value"),
                    values.getOrDefault(id, 0L));
        }
        int subBlocks = format.optInt("subBlockNum", 1);
        for (int s = 0; s < subBlocks; s++) {
            seal(record, s * record.length / subBlocks, record.length / subBlocks);
        }
        int min = num("index_" + index + "_data_pointer_min");
        int slots = num("index_" + index + "_data_pointer_max") - min + 1;
        String correctionKey = "index_" + index + "_data_pointer_latest_pos_correction";
        int correction = map.containsKey(correctionKey) ? num(correctionKey) : -1;
        int slot = (int) Math.floorMod(indexField(index, "data_pointer", null) + correction + 1 - min, (long) slots) + min;
        int offset = (Integer.parseInt(map.get("data_" + index + "_address"), 16) + slot * num("data_" + index + "_address_step")) * word;
        System.arraycopy(record, 0, memory, offset, record.length);
        indexField(index, "data_pointer", (long) slot - correction);
        indexField(index, "num_of_unsend", Math.min(indexField(index, "num_of_unsend", null) + 1, slots));
        indexField(index, "sequence_number", indexField(index, "sequence_number", null) + 1);
        sealIndex();
        return offset;
    }

    /** Writes bytes into the index area at a byte offset, and seals its blocks again. */
    public void putIndex(int offset, byte... bytes) {
        System.arraycopy(bytes, 0, memory, indexStart + offset, bytes.length);
        sealIndex();
    }

    /** @return a copy of the index area, as index_setting_read_address reads it */
    public byte[] index() {
        return Arrays.copyOfRange(memory, indexStart, indexStart + indexSize);
    }

    @Override
    protected int onWlCommand(int command, byte[] params, byte[] data, ByteArrayOutputStream out) {
        if (command == 0x03) {
            int address = (((params[0] & 0x0F) << 16) | ((params[1] & 0xFF) << 8) | (params[2] & 0xFF)) * word;
            params = new byte[] {(byte) ((params[0] & 0x80) | (address >> 16)), (byte) (address >> 8), (byte) address, params[3]};
        }
        return super.onWlCommand(command, params, data, out);
    }
}
