// Stands in for the WLP body composition scale of the shipped configuration (SCL-0001, four users).
package jp.co.ixdadex.healthcare.communicationlibrary.stubs;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * The body composition scale SCL-0001: it advertises its local name SCL_00010001, the Wellness
 * Link service and manufacturer data of company 0x020E (type 1, four users, pairing mode), and
 * keeps its readings in the memory laid out by its definition folder of the configuration
 * archive (Device/Memory_Map/SCL-0001): user 1's readings in vital data index 1.
 */
public class FakeWeightScale extends FakeWlpDevice {
    public FakeWeightScale(String address) throws Exception {
        super(address, "SCL_00010001", new File("src/main/config/batchdl_us_001_006_00000/Device/Memory_Map/SCL-0001"),
                new byte[]{0x53, 0x43, 0x4C, 0x00, 0x01, 0x01, 0x20, 0x24, 0x00, 0x00, 0x00, 0x00, 0x56, 0x78});
        manufacturerData(0x020E, new byte[]{0x01, 0x08 | 0x03, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
    }

    /**
     * Takes a reading of user 1, as the scale stores it after a measurement: weight in 0.1 kg,
     * body fat and skeletal muscle in 0.1 %, and the visceral fat level.
     */
    public void addReading(Calendar date, int weight, int bodyFat, int visceralFat, int skeletalMuscle) throws Exception {
        Map<String, Long> values = new HashMap<>();
        values.put("0101", (long) weight);
        values.put("0103", (long) bodyFat);
        values.put("0108", (long) visceralFat);
        values.put("0105", (long) skeletalMuscle);
        addRecord(1, date, values);
    }
}
