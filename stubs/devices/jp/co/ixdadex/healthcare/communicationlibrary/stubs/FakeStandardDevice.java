// Stands in for a health device of a Bluetooth SIG standard profile: device information, current time, battery, and the record access control point over its stored records.
package jp.co.ixdadex.healthcare.communicationlibrary.stubs;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import jp.co.ixdadex.healthcare.communicationlibrary.ble.constant.BLEUuids;

/**
 * The parts that the standard profiles share, as the SIG specifications describe them:
 * <ul>
 * <li>Device Information: System ID (8 bytes, read).</li>
 * <li>Current Time: Current Time (read, write, notify); a write sets the device clock.</li>
 * <li>Battery: Battery Level (read, notify), {@link #battery} percent.</li>
 * <li>Record Access Control Point (write, indicate) of the profile's service over {@link #records}:
 * op code 1 reports the stored records (each as its notifications, then {@code 06 00 01 01}, or
 * {@code 06 00 01 06} when none match), 2 deletes them ({@code 06 00 02 01}), 4 reports their
 * number ({@code 05 00 n n}); operator 1 takes all records, operator 3 with filter type 1 those of
 * sequence number at least the operand (uint16). Other op codes are answered {@code 06 00 op 02},
 * other operators {@code 06 00 op 04}.</li>
 * </ul>
 * A test makes the device answer a request with an error by setting {@link #racpErrorOpCode} and
 * {@link #racpErrorCode}.
 */
public class FakeStandardDevice extends FakePeripheral {
    /** A stored record: its sequence number and the notifications (characteristic, value) that carry it. */
    protected static final class Record {
        final int sequence;
        final List<Object[]> notifications = new ArrayList<>();

        Record(int sequence) {
            this.sequence = sequence;
        }
    }

    /** The stored records, oldest first. */
    protected final List<Record> records = new ArrayList<>();
    /** Battery level in percent. */
    public int battery = 80;
    /** Requests with this op code (when not 0) are answered with {@link #racpErrorCode}. */
    public int racpErrorOpCode = 0;
    /** The response code of an error answer, e.g. 5 (invalid operand). */
    public int racpErrorCode = 0;

    private final UUID service;
    private final UUID racp;

    /**
     * @param service the profile's service, which holds the record access control point
     * @param racp    the record access control point characteristic
     */
    public FakeStandardDevice(String address, String name, UUID service, UUID racp) {
        super(address, name);
        this.service = service;
        this.racp = racp;
        int read = BluetoothGattCharacteristic.PROPERTY_READ;
        int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE;
        addCharacteristic(BLEUuids.Service.DEVICE_INFORMATION, BLEUuids.Characteristic.SYSTEM_ID, read)
                .setValue(new byte[]{0x01, 0x02, 0x03, (byte) 0xFE, (byte) 0xFF, 0x04, 0x05, 0x06});
        addCharacteristic(BLEUuids.Service.CURRENT_TIME, BLEUuids.Characteristic.CURRENT_TIME, read | write | notify);
        addCharacteristic(BLEUuids.Service.BATTERY_SERVICE, BLEUuids.Characteristic.BATTERY_LEVEL, read | notify);
        addCharacteristic(service, racp, write | BluetoothGattCharacteristic.PROPERTY_INDICATE);
    }

    @Override
    protected byte[] onRead(BluetoothGattCharacteristic characteristic) {
        if (characteristic.getUuid().equals(BLEUuids.Characteristic.BATTERY_LEVEL)) {
            return new byte[]{(byte) battery};
        }
        return super.onRead(characteristic);
    }

    @Override
    protected int onWrite(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (characteristic.getUuid().equals(racp)) {
            sendNotification(service, racp, answerRacp(value));
        }
        return BluetoothGatt.GATT_SUCCESS;
    }

    /** Carries out a record access request; the records it reports are notified first. */
    private byte[] answerRacp(byte[] request) {
        int opCode = (request.length > 0) ? request[0] & 0xFF : 0;
        if (opCode != 0 && opCode == racpErrorOpCode) {
            return new byte[]{6, 0, (byte) opCode, (byte) racpErrorCode};
        }
        if (opCode != 1 && opCode != 2 && opCode != 4) {
            return new byte[]{6, 0, (byte) opCode, 2};
        }
        List<Record> selected = new ArrayList<>();
        if (request.length == 2 && request[1] == 1) {
            selected.addAll(records);
        } else if (request.length == 5 && request[1] == 3 && request[2] == 1) {
            int from = (request[3] & 0xFF) | ((request[4] & 0xFF) << 8);
            for (Record record : records) {
                if (record.sequence >= from) {
                    selected.add(record);
                }
            }
        } else {
            return new byte[]{6, 0, (byte) opCode, 4};
        }
        if (opCode == 4) {
            return new byte[]{5, 0, (byte) selected.size(), (byte) (selected.size() >> 8)};
        }
        if (opCode == 2) {
            records.removeAll(selected);
            return new byte[]{6, 0, 2, 1};
        }
        for (Record record : selected) {
            for (Object[] notification : record.notifications) {
                sendNotification(service, (UUID) notification[0], (byte[]) notification[1]);
            }
        }
        return new byte[]{6, 0, 1, (byte) (selected.isEmpty() ? 6 : 1)};
    }

    /** @return the 7-byte Date Time of a time (year LE, month, day, hours, minutes, seconds) */
    protected static byte[] dateTime(Calendar time) {
        int year = time.get(Calendar.YEAR);
        return new byte[]{(byte) year, (byte) (year >> 8), (byte) (time.get(Calendar.MONTH) + 1),
                (byte) time.get(Calendar.DAY_OF_MONTH), (byte) time.get(Calendar.HOUR_OF_DAY),
                (byte) time.get(Calendar.MINUTE), (byte) time.get(Calendar.SECOND)};
    }

    /** @return the SFLOAT (LE) of mantissa x 10^exponent */
    protected static byte[] sfloat(int mantissa, int exponent) {
        int value = ((exponent & 0x0F) << 12) | (mantissa & 0x0FFF);
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }
}
