package fake;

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
 * STAND-IN for the memory of a Wellness Link device (blood pressure monitor, weight scale) as its
 * firmware keeps it, laid out by a memory-map definition folder: the [memory_map] section of the
 * folder's *.sys file (Shift_JIS INI) and its VitalDataIndexes.json and OtherInfo.json (UTF-16).
 * It answers WL request frames as OHQWlCommand describes them: access start (the 16-byte product
 * index), single access read and write, access end; a single access before access start gets
 * result 0xE7. Addresses are in words of word_size_in_bytes; the index area starts at
 * index_setting_read_address (the same memory as index_setting_write_address) and the records of
 * vital data index i fill a ring at data_i_address with data_i_address_step words per slot,
 * slots index_i_data_pointer_min..max. Every index block and every record sub-block ends with the
 * 8-bit sum of its other bytes (at size - 2) and a check byte (product index bytes 7 to 10 XORed
 * with the inverted sum); the product index ends the same way over its 14 ID bytes.
 */
public class FakeWlMemory {
    private final Map<String, String> map = new HashMap<>();
    private final JSONObject vitalIndexes;
    private final int order;
    private final int word;
    private final int indexAddress;
    private final int indexSize;
    private final byte[] memory;
    private final byte[] productIndex = new byte[16];
    private boolean accessStarted;

    /**
     * @param folder definition folder
     * @param id the 14 ID bytes of the product index
     */
    public FakeWlMemory(File folder, byte[] id) throws Exception {
        File[] sys = folder.listFiles((dir, name) -> name.endsWith(".sys"));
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
        indexSize = num("index_setting_pointer_unsend_size") + word * num("index_setting_info_block_" + blocks + "_address_offset")
                + num("index_setting_info_block_" + blocks + "_size");
        indexAddress = hex("index_setting_read_address");
        int end = indexAddress + indexSize / word;
        for (int i = 1; map.containsKey("data_" + i + "_address"); i++) {
            end = Math.max(end, hex("data_" + i + "_address") + (num("index_" + i + "_data_pointer_max") + 1) * num("data_" + i + "_address_step"));
        }
        memory = new byte[end * word];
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

    private int hex(String key) {
        return Integer.parseInt(map.get(key), 16);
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
        int base = indexAddress * word + num("index_setting_pointer_unsend_size");
        for (int b = 1; b <= num("index_setting_info_num_of_blocks"); b++) {
            seal(memory, base + word * num("index_setting_info_block_" + b + "_address_offset"), num("index_setting_info_block_" + b + "_size"));
        }
    }

    /** Reads or writes the bits of a field: size bytes at offset, the bits of mask (value in place). */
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

    /** Reads or writes the index field index_i_name (bit layout and byte offset in the index). */
    private long indexField(int index, String name, Long value) {
        String layout = map.get("index_" + index + "_" + name + "_bit_layout");
        if (layout == null) {
            return 0;
        }
        long mask = Long.parseLong(layout.replaceAll("[^1]", "0"), 2);
        int offset = indexAddress * word + num("index_" + index + "_" + name + "_byte_offset_in_read");
        int shift = Long.numberOfTrailingZeros(mask);
        Long stored = bits(memory, offset, layout.length() / 8, mask, value == null ? null : value << shift);
        return stored >>> shift;
    }

    /** Writes a value into a record field described as in VitalDataIndexes.json. */
    private void put(byte[] record, JSONObject spec, long value) {
        int size = spec.optInt("size", 1);
        int start = spec.optInt("startBit", 0);
        int count = spec.optInt("bitSize", 8 * size - start);
        long mask = (count >= 64 ? -1L : (1L << count) - 1) << start;
        bits(record, spec.optInt("addressOffset", 0), size, mask, value << start);
    }

    /**
     * Stores a measurement as the device does: the record goes into the next slot of the ring of
     * vital data index i, and the data pointer and the unsent count (and a sequence number, if the
     * map has one) move on.
     *
     * @param values measurement values by their VitalDataIndexes.json id, e.g. "0001"
     * @return the record as stored, for tests that alter it through {@link #memory()}
     */
    public byte[] addRecord(int index, Calendar date, Map<String, Long> values) throws Exception {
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
            JSONObject spec = m.has("value") ? m.getJSONObject("value") : m.getJSONObject("measurement").getJSONObject("value");
            put(record, spec, values.getOrDefault(id, 0L));
        }
        int subBlocks = format.optInt("subBlockNum", 1);
        for (int s = 0; s < subBlocks; s++) {
            seal(record, s * record.length / subBlocks, record.length / subBlocks);
        }
        int min = num("index_" + index + "_data_pointer_min");
        int slots = num("index_" + index + "_data_pointer_max") - min + 1;
        int correction = map.containsKey("index_" + index + "_data_pointer_latest_pos_correction")
                ? num("index_" + index + "_data_pointer_latest_pos_correction") : -1;
        long raw = indexField(index, "data_pointer", null);
        int slot = (int) Math.floorMod(raw + correction + 1 - min, (long) slots) + min;
        int address = hex("data_" + index + "_address") + slot * num("data_" + index + "_address_step");
        System.arraycopy(record, 0, memory, address * word, record.length);
        indexField(index, "data_pointer", (long) slot - correction);
        indexField(index, "num_of_unsend", Math.min(indexField(index, "num_of_unsend", null) + 1, slots));
        indexField(index, "sequence_number", indexField(index, "sequence_number", null) + 1);
        sealIndex();
        return Arrays.copyOfRange(memory, address * word, address * word + record.length);
    }

    /** The memory image: word address a starts at byte a * word size. */
    public byte[] memory() {
        return memory;
    }

    /** The bytes of the index area (what index_setting_read_address reads). */
    public byte[] index() {
        return Arrays.copyOfRange(memory, indexAddress * word, indexAddress * word + indexSize);
    }

    /**
     * Answers one WL request frame.
     *
     * @return the response frame
     */
    public synchronized byte[] respond(byte[] request) {
        int code = request[1] & 0xFF;
        byte result = 0;
        byte[] data = new byte[0];
        byte bcc = 0;
        for (byte b : request) {
            bcc ^= b;
        }
        int address = ((request[2] & 0x0F) << 16) | ((request[3] & 0xFF) << 8) | (request[4] & 0xFF);
        int size = request[5] & 0xFF;
        if (bcc != 0) {
            result = (byte) 0xE0;
        } else if (code == 0x01) {
            accessStarted = true;
            data = productIndex;
        } else if (code == 0x02) {
            accessStarted = false;
        } else if (code != 0x03) {
            result = (byte) 0xE2;
        } else if (!accessStarted) {
            result = (byte) 0xE7;
        } else if (address * word + size > memory.length) {
            result = (byte) 0xE4;
        } else if ((request[2] & 0x80) == 0) {
            data = Arrays.copyOfRange(memory, address * word, address * word + size);
        } else {
            System.arraycopy(request, 6, memory, address * word, size);
        }
        byte[] response = new byte[8 + data.length];
        response[0] = (byte) response.length;
        response[1] = (byte) (code | 0x80);
        System.arraycopy(request, 2, response, 2, 4);
        response[6] = result;
        System.arraycopy(data, 0, response, 7, data.length);
        for (int i = 0; i < response.length - 1; i++) {
            response[response.length - 1] ^= response[i];
        }
        return response;
    }
}
