package jp.co.ixdadex.healthcare.communicationlibrary.ble.constant;

import java.util.UUID;

/**
 * UUIDs of the services, characteristics and descriptors the library uses.
 * <p>
 * Names of Bluetooth SIG attributes carry their assigned 16-bit numbers on the SIG base UUID
 * 0000xxxx-0000-1000-8000-00805F9B34FB. The IXDADEX_* attributes are the library's own; their
 * values are fixed here once, each on the custom base 5558xxxx-35B1-42CA-9AB6-DF40BBFD7023 with
 * its number in the xxxx slot:
 * </p>
 * <ul>
 *   <li>0x1000 Wellness Link service; 0x1001 system command, 0x1002 stream, 0x1011-0x1014 block
 *   in 01-04 (0x1021-0x1024 are left for the block out characteristics).</li>
 *   <li>0x2000 alert notification service; 0x2001 new alert.</li>
 *   <li>0x3000 pulse oximeter service; 0x3001 record access control point, 0x3002 spot check
 *   measurement, 0x3003 features.</li>
 *   <li>The short (16-bit) Wellness Link service UUID, advertised where space is short, is 0xFFB1
 *   on the SIG base.</li>
 * </ul>
 */
public final class BLEUuids {

    private BLEUuids() {
    }

    /** A 16-bit number on the Bluetooth SIG base UUID. */
    private static UUID sig(int number) {
        return new UUID(0x0000000000001000L | ((long) number << 32), 0x800000805F9B34FBL);
    }

    /** A number on the library's custom base UUID. */
    private static UUID custom(int number) {
        return new UUID(0x5558000035B142CAL | ((long) number << 32), 0x9AB6DF40BBFD7023L);
    }

    /** Services. */
    public static final class Service {
        public static final UUID GENERIC_ACCESS = sig(0x1800);
        public static final UUID CURRENT_TIME = sig(0x1805);
        public static final UUID GLUCOSE = sig(0x1808);
        public static final UUID HEALTH_THERMOMETER = sig(0x1809);
        public static final UUID DEVICE_INFORMATION = sig(0x180A);
        public static final UUID BATTERY_SERVICE = sig(0x180F);
        public static final UUID BLOOD_PRESSURE = sig(0x1810);
        public static final UUID WEIGHT_SCALE = sig(0x181D);
        public static final UUID PULSE_OXIMETER = sig(0x1822);
        public static final UUID IXDADEX_WELLNESS_LINK = custom(0x1000);
        public static final UUID IXDADEX_WELLNESS_LINK_SHORT = sig(0xFFB1);
        public static final UUID IXDADEX_CUSTOM_ALERT_NOTIFICATION = custom(0x2000);
        public static final UUID IXDADEX_CUSTOM_PULSE_OXIMETER = custom(0x3000);
    }

    /** Characteristics. */
    public static final class Characteristic {
        public static final UUID DEVICE_NAME = sig(0x2A00);
        public static final UUID GLUCOSE_MEASUREMENT = sig(0x2A18);
        public static final UUID BATTERY_LEVEL = sig(0x2A19);
        public static final UUID SYSTEM_ID = sig(0x2A23);
        public static final UUID MODEL_NUMBER_STRING = sig(0x2A24);
        public static final UUID SERIAL_NUMBER_STRING = sig(0x2A25);
        public static final UUID FIRMWARE_REVISION_STRING = sig(0x2A26);
        public static final UUID HARDWARE_REVISION_STRING = sig(0x2A27);
        public static final UUID SOFTWARE_REVISION_STRING = sig(0x2A28);
        public static final UUID MANUFACTURER_NAME_STRING = sig(0x2A29);
        public static final UUID IEEE_REGULATORY_CERTIFICATION_DATA_LIST = sig(0x2A2A);
        public static final UUID CURRENT_TIME = sig(0x2A2B);
        public static final UUID GLUCOSE_MEASUREMENT_CONTEXT = sig(0x2A34);
        public static final UUID BLOOD_PRESSURE_MEASUREMENT = sig(0x2A35);
        public static final UUID BLOOD_PRESSURE_FEATURE = sig(0x2A49);
        public static final UUID PNP_ID = sig(0x2A50);
        public static final UUID GLUCOSE_FEATURE = sig(0x2A51);
        public static final UUID RECORD_ACCESS_CONTROL_POINT = sig(0x2A52);
        public static final UUID PLX_SPOT_CHECK_MEASUREMENT = sig(0x2A5E);
        public static final UUID PLX_FEATURES = sig(0x2A60);
        public static final UUID IXDADEX_SYSTEM_COM = custom(0x1001);
        public static final UUID IXDADEX_STREAM_COM = custom(0x1002);
        public static final UUID IXDADEX_BLOCK_COM_IN_01 = custom(0x1011);
        public static final UUID IXDADEX_BLOCK_COM_IN_02 = custom(0x1012);
        public static final UUID IXDADEX_BLOCK_COM_IN_03 = custom(0x1013);
        public static final UUID IXDADEX_BLOCK_COM_IN_04 = custom(0x1014);
        public static final UUID IXDADEX_CUSTOM_NEW_ALERT = custom(0x2001);
        public static final UUID IXDADEX_CUSTOM_RECORD_ACCESS_CONTROL_POINT = custom(0x3001);
        public static final UUID IXDADEX_CUSTOM_PLX_SPOT_CHECK_MEASUREMENT = custom(0x3002);
        public static final UUID IXDADEX_CUSTOM_PLX_FEATURES = custom(0x3003);
    }

    /** Descriptors. */
    public static final class Descriptor {
        public static final UUID CLIENT_CHARACTERISTIC_CONFIGURATION = sig(0x2902);
    }
}
