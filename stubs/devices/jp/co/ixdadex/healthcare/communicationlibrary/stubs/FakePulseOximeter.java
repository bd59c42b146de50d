// Stands in for a spot-check pulse oximeter of the Pulse Oximeter Profile, on the library's own pulse oximeter service.
package jp.co.ixdadex.healthcare.communicationlibrary.stubs;

import android.bluetooth.BluetoothGattCharacteristic;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

import jp.co.ixdadex.healthcare.communicationlibrary.ble.constant.BLEUuids;

/**
 * Advertises and offers the IXDADEX_CUSTOM_PULSE_OXIMETER service (the one the library's scan
 * filter names) with the characteristics of the SIG Pulse Oximeter service in their standard
 * formats: PLX Features (read: measurement status, spot-check storage and time stamp supported,
 * measurement status support 0x0200), PLX Spot-Check Measurement (indicate) and the record access
 * control point of {@link FakeStandardDevice}. A spot-check carries flags 0x03 (time stamp,
 * measurement status), SpO2 and pulse rate, the time stamp and the status: 0x0000 for the live
 * reading, which is indicated when the client subscribes, 0x0200 (from storage) for stored ones.
 */
public class FakePulseOximeter extends FakeStandardDevice {
    private byte[] live = null;

    public FakePulseOximeter(String address, String name) {
        super(address, name, BLEUuids.Service.IXDADEX_CUSTOM_PULSE_OXIMETER,
                BLEUuids.Characteristic.IXDADEX_CUSTOM_RECORD_ACCESS_CONTROL_POINT);
        advertiseService(BLEUuids.Service.IXDADEX_CUSTOM_PULSE_OXIMETER);
        addCharacteristic(BLEUuids.Service.IXDADEX_CUSTOM_PULSE_OXIMETER, BLEUuids.Characteristic.IXDADEX_CUSTOM_PLX_FEATURES,
                BluetoothGattCharacteristic.PROPERTY_READ).setValue(new byte[]{0x0D, 0x00, 0x00, 0x02});
        addCharacteristic(BLEUuids.Service.IXDADEX_CUSTOM_PULSE_OXIMETER,
                BLEUuids.Characteristic.IXDADEX_CUSTOM_PLX_SPOT_CHECK_MEASUREMENT, BluetoothGattCharacteristic.PROPERTY_INDICATE);
    }

    /** Takes a spot-check reading (SpO2 in %, pulse rate in 1/min), indicated to the next subscriber. */
    public void measure(int spo2, int pulseRate, Calendar time) {
        live = spotCheck(spo2, pulseRate, time, 0x0000);
    }

    /** Stores a spot-check reading in the device's memory. */
    public void store(int spo2, int pulseRate, Calendar time) {
        Record record = new Record(records.size() + 1);
        record.notifications.add(new Object[]{BLEUuids.Characteristic.IXDADEX_CUSTOM_PLX_SPOT_CHECK_MEASUREMENT,
                spotCheck(spo2, pulseRate, time, 0x0200)});
        records.add(record);
    }

    /** @return the number of stored readings */
    public int storedCount() {
        return records.size();
    }

    private static byte[] spotCheck(int spo2, int pulseRate, Calendar time, int status) {
        ByteArrayOutputStream value = new ByteArrayOutputStream();
        value.write(0x03);
        value.write(sfloat(spo2, 0), 0, 2);
        value.write(sfloat(pulseRate, 0), 0, 2);
        value.write(dateTime(time), 0, 7);
        value.write(status);
        value.write(status >> 8);
        return value.toByteArray();
    }

    @Override
    protected void onSubscribe(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (enabled && live != null
                && characteristic.getUuid().equals(BLEUuids.Characteristic.IXDADEX_CUSTOM_PLX_SPOT_CHECK_MEASUREMENT)) {
            sendNotification(BLEUuids.Service.IXDADEX_CUSTOM_PULSE_OXIMETER,
                    BLEUuids.Characteristic.IXDADEX_CUSTOM_PLX_SPOT_CHECK_MEASUREMENT, live);
        }
    }
}
