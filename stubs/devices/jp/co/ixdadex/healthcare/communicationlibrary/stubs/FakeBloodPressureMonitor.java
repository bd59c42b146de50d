// Stands in for the WLP blood pressure monitor of the shipped configuration (BPM-0001, two users).
package jp.co.ixdadex.healthcare.communicationlibrary.stubs;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * The blood pressure monitor BPM-0001: it advertises its local name BPM_00000001, the Wellness
 * Link service and manufacturer data of company 0x020E (type 1, two users, pairing mode), and
 * keeps its readings in the memory laid out by its definition folder of the configuration
 * archive (Device/Memory_Map/BPM-0001): user 1's readings in vital data index 1.
 */
public class FakeBloodPressureMonitor extends FakeWlpDevice {
    public FakeBloodPressureMonitor(String address) throws Exception {
        super(address, "BPM_00000001", new File("src/main/config/batchdl_us_001_006_00000/Device/Memory_Map/BPM-0001"),
                new byte[]{0x42, 0x50, 0x4D, 0x00, 0x00, 0x01, 0x20, 0x24, 0x00, 0x00, 0x00, 0x00, 0x12, 0x34});
        manufacturerData(0x020E, new byte[]{0x01, 0x08 | 0x01, 0, 0, 0, 0, 0, 0});
    }

    /** Takes a reading of user 1, as the monitor stores it after a measurement. */
    public int addReading(Calendar date, int systolic, int diastolic, int pulse) throws Exception {
        Map<String, Long> values = new HashMap<>();
        values.put("0001", (long) systolic);
        values.put("0002", (long) diastolic);
        values.put("0003", (long) pulse);
        return addRecord(1, date, values);
    }
}
