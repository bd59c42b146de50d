// Stands in for a blood glucose meter of the Bluetooth SIG Glucose Profile.
package jp.co.ixdadex.healthcare.communicationlibrary.stubs;

import android.bluetooth.BluetoothGattCharacteristic;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

import jp.co.ixdadex.healthcare.communicationlibrary.ble.constant.BLEUuids;

/**
 * Advertises the Glucose service and offers it with Glucose Measurement and Glucose Measurement
 * Context (notify), Glucose Feature (read) and the record access control point of
 * {@link FakeStandardDevice}. Each stored reading goes out as a measurement (flags 0x12: base
 * time, concentration in kg/L with type and sample location, context follows) and its context
 * (flags 0x02: meal), both under the reading's sequence number.
 */
public class FakeGlucoseMeter extends FakeStandardDevice {
    private int nextSequence = 1;

    public FakeGlucoseMeter(String address, String name) {
        super(address, name, BLEUuids.Service.GLUCOSE, BLEUuids.Characteristic.RECORD_ACCESS_CONTROL_POINT);
        advertiseService(BLEUuids.Service.GLUCOSE);
        int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        addCharacteristic(BLEUuids.Service.GLUCOSE, BLEUuids.Characteristic.GLUCOSE_MEASUREMENT, notify);
        addCharacteristic(BLEUuids.Service.GLUCOSE, BLEUuids.Characteristic.GLUCOSE_MEASUREMENT_CONTEXT, notify);
        addCharacteristic(BLEUuids.Service.GLUCOSE, BLEUuids.Characteristic.GLUCOSE_FEATURE,
                BluetoothGattCharacteristic.PROPERTY_READ).setValue(new byte[]{0x00, 0x00});
    }

    /**
     * Stores a reading of capillary whole blood from a finger.
     *
     * @param mgPerDl concentration in mg/dL
     * @param time    when it was taken
     * @param meal    meal context (1 before, 2 after a meal), or 0 for a reading without context
     */
    public void addReading(int mgPerDl, Calendar time, int meal) {
        Record record = new Record(nextSequence++);
        byte[] sequence = {(byte) record.sequence, (byte) (record.sequence >> 8)};
        ByteArrayOutputStream measurement = new ByteArrayOutputStream();
        measurement.write(meal == 0 ? 0x02 : 0x12);
        measurement.write(sequence, 0, 2);
        measurement.write(dateTime(time), 0, 7);
        measurement.write(sfloat(mgPerDl, -5), 0, 2);
        measurement.write(0x11);
        record.notifications.add(new Object[]{BLEUuids.Characteristic.GLUCOSE_MEASUREMENT, measurement.toByteArray()});
        if (meal != 0) {
            record.notifications.add(new Object[]{BLEUuids.Characteristic.GLUCOSE_MEASUREMENT_CONTEXT,
                    new byte[]{0x02, sequence[0], sequence[1], (byte) meal}});
        }
        records.add(record);
    }
}
