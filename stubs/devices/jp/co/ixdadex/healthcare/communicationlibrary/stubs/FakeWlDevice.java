// Stands in for a health device speaking the Wellness Link protocol (system commands, user confirmation, WL frames in blocks).
package jp.co.ixdadex.healthcare.communicationlibrary.stubs;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.UUID;

import jp.co.ixdadex.healthcare.communicationlibrary.ble.constant.BLEUuids;

/**
 * The device side of the Wellness Link, written from the frame description in OHQWlCommand's
 * Javadoc and the block characteristics of OHQProtocol (WLP: four in, four out).
 * <ul>
 * <li>System command characteristic: {@code 02 ..} is answered {@code 82 00} (encrypted),
 * {@code 00 <user data>} registers the user ({@code 80 00}), {@code 01 <user data>} authenticates
 * a registered user ({@code 81 00}, or {@code 81 01} for an unknown one). Other system commands
 * are answered {@code <type|0x80> 00}; an access end {@code 31 01 ..} adds the CRC-16/CCITT-FALSE
 * (little-endian) of the write data of the set commands ({@code 34 id len data}) since the access
 * start ({@code 30}).</li>
 * <li>WL frames: blocks written to block-out 01, 02, .. are joined until the length in byte 0 is
 * reached; the answer goes out in blocks on block-in 01, 02, .., each of which keeps its last
 * block for a read. Access start answers the product index, single access reads and writes
 * {@link #memory}, and any memory access before an access start is answered 0xE7.</li>
 * </ul>
 * Devices of a kind override {@link #onWlCommand} or fill {@link #memory} and {@link #productIndex}.
 */
public class FakeWlDevice extends FakePeripheral {
    /** The block-out characteristics (0x1021-0x1024 on the custom base of BLEUuids). */
    public static final UUID[] BLOCK_OUT = {
            UUID.fromString("55581021-35b1-42ca-9ab6-df40bbfd7023"), UUID.fromString("55581022-35b1-42ca-9ab6-df40bbfd7023"),
            UUID.fromString("55581023-35b1-42ca-9ab6-df40bbfd7023"), UUID.fromString("55581024-35b1-42ca-9ab6-df40bbfd7023")};
    /** The block-in characteristics. */
    public static final UUID[] BLOCK_IN = {BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_01,
            BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_02, BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_03,
            BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_04};
    private static final UUID SERVICE = BLEUuids.Service.IXDADEX_WELLNESS_LINK;
    private static final UUID SYSTEM_COM = BLEUuids.Characteristic.IXDADEX_SYSTEM_COM;

    /** The memory single accesses read and write; addresses are 20 bits. */
    public final byte[] memory = new byte[0x100000];
    /** The data access start answers. */
    public byte[] productIndex = new byte[16];
    /** The user data of the registered user, null while none is. */
    public byte[] registeredUser = null;
    /** True between an access start and an access end. */
    public boolean inAccess = false;

    private final ByteArrayOutputStream request = new ByteArrayOutputStream();
    private final ByteArrayOutputStream setData = new ByteArrayOutputStream();

    public FakeWlDevice(String address, String name) {
        super(address, name);
        advertiseService(SERVICE);
        int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        addCharacteristic(SERVICE, SYSTEM_COM, write | notify);
        for (int i = 0; i < BLOCK_IN.length; i++) {
            addCharacteristic(SERVICE, BLOCK_IN[i], notify | BluetoothGattCharacteristic.PROPERTY_READ);
            addCharacteristic(SERVICE, BLOCK_OUT[i], write);
        }
        addCharacteristic(SERVICE, BLEUuids.Characteristic.IXDADEX_STREAM_COM, notify);
    }

    @Override
    protected int onWrite(BluetoothGattCharacteristic characteristic, byte[] value) {
        UUID uuid = characteristic.getUuid();
        if (uuid.equals(SYSTEM_COM)) {
            sendNotification(SERVICE, SYSTEM_COM, onSystemCommand(value));
        } else if (Arrays.asList(BLOCK_OUT).contains(uuid)) {
            if (uuid.equals(BLOCK_OUT[0])) {
                request.reset();
            }
            request.write(value, 0, value.length);
            byte[] frame = request.toByteArray();
            if (frame.length >= (frame[0] & 0xFF)) {
                request.reset();
                sendResponse(answer(Arrays.copyOf(frame, frame[0] & 0xFF)));
            }
        }
        return BluetoothGatt.GATT_SUCCESS;
    }

    /** @return the answer to a system command */
    protected byte[] onSystemCommand(byte[] command) {
        int type = command[0] & 0xFF;
        byte[] user = Arrays.copyOfRange(command, 1, command.length);
        switch (type) {
            case 0x02:
                return new byte[]{(byte) 0x82, 0x00};
            case 0x00:
                registeredUser = user;
                return new byte[]{(byte) 0x80, 0x00};
            case 0x01:
                return new byte[]{(byte) 0x81, (byte) (Arrays.equals(user, registeredUser) ? 0x00 : 0x01)};
            case 0x30:
                setData.reset();
                break;
            case 0x34:
                setData.write(command, 3, command[2]);
                break;
            case 0x31:
                if (command[1] == 1) {
                    int crc = 0xFFFF;
                    for (byte b : setData.toByteArray()) {
                        crc ^= (b & 0xFF) << 8;
                        for (int i = 0; i < 8; i++) {
                            crc = ((crc & 0x8000) != 0) ? ((crc << 1) ^ 0x1021) & 0xFFFF : (crc << 1) & 0xFFFF;
                        }
                    }
                    return new byte[]{(byte) 0xB1, 0x00, (byte) crc, (byte) (crc >> 8)};
                }
                break;
            default:
        }
        return new byte[]{(byte) (type | 0x80), 0x00};
    }

    /** Builds the response frame to a request frame. */
    private byte[] answer(byte[] frame) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte bcc = 0;
        for (byte b : frame) {
            bcc ^= b;
        }
        int result = (bcc != 0) ? 0xE0 : onWlCommand(frame[1] & 0xFF, Arrays.copyOfRange(frame, 2, 6),
                Arrays.copyOfRange(frame, 6, frame.length - 1), data);
        byte[] response = new byte[8 + data.size()];
        response[0] = (byte) response.length;
        response[1] = (byte) (frame[1] | 0x80);
        System.arraycopy(frame, 2, response, 2, 4);
        response[6] = (byte) result;
        System.arraycopy(data.toByteArray(), 0, response, 7, data.size());
        for (int i = 0; i < response.length - 1; i++) {
            response[response.length - 1] ^= response[i];
        }
        return response;
    }

    /**
     * Carries out a WL command.
     *
     * @param command command code
     * @param params  P1 to P4
     * @param data    write data
     * @param out     receives the response data
     * @return the result code
     */
    protected int onWlCommand(int command, byte[] params, byte[] data, ByteArrayOutputStream out) {
        switch (command) {
            case 0x01:
                inAccess = true;
                if (params[0] == 1) {
                    out.write(productIndex, 0, productIndex.length);
                }
                return 0x00;
            case 0x02:
                inAccess = false;
                return 0x00;
            case 0x03:
                if (!inAccess) {
                    return 0xE7;
                }
                int address = ((params[0] & 0x0F) << 16) | ((params[1] & 0xFF) << 8) | (params[2] & 0xFF);
                int size = params[3] & 0xFF;
                if ((params[0] & 0x80) != 0) {
                    System.arraycopy(data, 0, memory, address, size);
                } else {
                    out.write(memory, address, size);
                }
                return 0x00;
            default:
                return 0xE2;
        }
    }

    /** Notifies a response frame in blocks of the block length. */
    protected void sendResponse(byte[] frame) {
        int blockLength = (getMtu() != 23) ? getMtu() - 3 : 16;
        for (int offset = 0, n = 0; offset < frame.length; offset += blockLength, n++) {
            sendNotification(SERVICE, BLOCK_IN[n], Arrays.copyOfRange(frame, offset, Math.min(frame.length, offset + blockLength)));
        }
    }
}
