package jp.co.ixdadex.healthcare.communicationlibrary.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugObject;

/**
 * Perform scanning processing.
 * <p>
 * Create an instance corresponding to Build.VERSION.SDK.INT.
 * </p>
 */
abstract class BLEScanner {

    /**
     * Android OS version corresponding class
     * 
     * <p>
     *   This class corresponds to 5.0 (ANDROID_SDK_INT = 21) or later.
     * </p>
     * 
     * @see jp.co.ixdadex.healthcare.communicationlibrary.ble.BLEScanner.LegacyScanner
     */
    static final class LollipopScanner extends BLEScanner {
        
        /**
         * @see android.bluetooth.le.ScanCallback
         */
        private ScanCallback scanCallback = null;
        /**
         * Holds the last raw mode argument, not the ScanSettings constant; the initial -1 makes
         * the first start always log.
         */
        private int bleScanMode = -1;
        
        private DebugObject objLock = new DebugObject();

        
        /**
         * The Constructor.
         * 
         * @param listener           Scan result listener
         */
        LollipopScanner(final ScanResultListener listener) {
            // With a null listener, or below Android 5.0, scanCallback stays null.
            if (isSupported() && listener != null) {
                scanCallback = new ScanCallback() {
                    @Override
                    public void onScanResult(int callbackType, ScanResult result) {
                        if (isSupported()) {
                            ScanRecord scanRecord = result.getScanRecord();
                            // The whole raw advertisement record is passed on, not only
                            // manufacturer data. A result without a record yields null.
                            byte[] manufactureBytes = (scanRecord == null ? null : scanRecord.getBytes());
                            listener.onDeviceFound(result.getDevice(), result.getRssi(), manufactureBytes);
                        }
                    }
                };
            }
        }
        
        /**
         * Whether BluetoothLeScanner is available on this OS version.
         * 
         * @return                   {@code true} on Android 5.0 or later
         */
        private static boolean isSupported() {
            return VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT;
        }
        
        /**
         * {@inheritDoc}
         */
        @TargetApi(VERSION_CODES.LOLLIPOP)
        @Override
        final void stopScan(BluetoothAdapter btAdapter) {
            if (isSupported() && btAdapter != null) {
                // getBluetoothLeScanner returns null while Bluetooth is off, so stopping then only
                // logs.
                BluetoothLeScanner bluetoothLeScanner = btAdapter.getBluetoothLeScanner();
                if (bluetoothLeScanner != null) {
                    bluetoothLeScanner.stopScan(scanCallback);
                } else {
                    BLELog.error("BLENewScanner", DebugLog.eLogKind.M, "bluetoothLeScanner is null.");
                }
            }
        }
        
        /**
         * {@inheritDoc}
         * 
         * <p>
         *   Perform scanning on Android 5.0 or later.
         * </p>
         */
        @TargetApi(VERSION_CODES.LOLLIPOP)
        @Override
        final void startScan(BluetoothAdapter btAdapter, List<ScanFilter> filters, int scanMode) {
            if (isSupported() && btAdapter != null) {
                int nowScanMode = -1;
                // Mode mapping: 0 is low power, 1 is balanced, and any other value, including
                // negatives, is low latency.
                switch (scanMode) {
                case 0:
                    nowScanMode = ScanSettings.SCAN_MODE_LOW_POWER;
                    break;
                case 1:
                    nowScanMode = ScanSettings.SCAN_MODE_BALANCED;
                    break;
                default:
                    nowScanMode = ScanSettings.SCAN_MODE_LOW_LATENCY;
                    break;
                }

                // Logged only when the requested mode changes, so repeated restarts stay quiet.
                if (bleScanMode != scanMode) {
                    BLELog.info("BLENewScanner", DebugLog.eLogKind.M, "bleScanMode=", nowScanMode);
                    bleScanMode = scanMode;
                }

                // Create ScanSettings based on specified options.
                @SuppressWarnings("deprecation")
                ScanSettings settings = new ScanSettings.Builder().setScanMode(nowScanMode).build();
                
                // Execute BLE Scan.
                BluetoothLeScanner bluetoothLeScanner = btAdapter.getBluetoothLeScanner();
                if (bluetoothLeScanner != null) {
                    bluetoothLeScanner.startScan(filters, settings, scanCallback);
                } else {
                    BLELog.error("BLENewScanner", DebugLog.eLogKind.M, "bluetoothLeScanner is null.");
                }
            }
        }
    }
    
    /**
     * Android OS version corresponding class
     * 
     * <p>
     *   This class is used before 5.0 (ANDROID_SDK_INT = 21).
     * </p>
     * 
     * @see jp.co.ixdadex.healthcare.communicationlibrary.ble.BLEScanner.LollipopScanner
     */
    static final class LegacyScanner extends BLEScanner {
        
        /**
         * @see jp.co.ixdadex.healthcare.communicationlibrary.ble.BLEScanner.ScanResultListener
         */
        BluetoothAdapter.LeScanCallback leCallback = null;
        
        private DebugObject objLock = new DebugObject();
        
        /**
         * The Constructor.
         * 
         * @param listener           Scan result listener
         */
        LegacyScanner(final ScanResultListener listener) {
            // A null listener leaves leCallback null.
            if (listener == null) {
                return ;
            }
            
            leCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    listener.onDeviceFound(device, rssi, scanRecord);
                }
            };
        }
        
        /**
         * {@inheritDoc}
         */
        @TargetApi(VERSION_CODES.JELLY_BEAN_MR2)
        @SuppressWarnings("deprecation")
        @Override
        final void stopScan(BluetoothAdapter btAdapter) {
            if (btAdapter != null) {
                btAdapter.stopLeScan(leCallback);
            }
        }
        
        /**
         * {@inheritDoc}
         * 
         * <p>
         *   Perform the following search.<br />
         * </p>
         * <ul>
         *   <li>BluetoothAdapter#startLeScan()</li>
         * </ul>
         */
        @TargetApi(VERSION_CODES.JELLY_BEAN_MR2)
        @SuppressWarnings("deprecation")
        @Override
        final void startScan(BluetoothAdapter btAdapter, List<ScanFilter> filters, int scanMode) {
            if (btAdapter != null) {
                // The legacy API takes no filters or scan mode, so both arguments are ignored
                // here.
                btAdapter.startLeScan(leCallback);
            }
        }
    }

    /**
     * Scan result listener.
     */
    interface ScanResultListener {
        
        /**
         * Processing when detecting a device sending advertising.
         * 
         * <p>
         *   If you detect an advertisement send device, pass it to the higher layer.
         * </p>
         * 
         * @param btDevice           Device detected
         * @param rssi               The strength of the signal
         * @param advRecord          Advertisement packet
         */
        void onDeviceFound(BluetoothDevice btDevice, int rssi, byte[] advRecord);
    }

    private static DebugObject objLock = new DebugObject();

    /**
     * Advertisement packet parser (supports only device names and manufacturer assigned data.).
     * 
     * @param advRecord          Advertisement packet
     * 
     * @return                   Advertisement packet analysis result.
     */
    protected static Bundle parseAdvertisement(byte[] advRecord) {
        Bundle record = new Bundle();
        // A null record gives an empty Bundle, not null.
        if (advRecord == null) {
            return record;
        }

        // Each structure is: length byte, type byte, then (length - 1) data bytes.
        int index = 0;
        int bytes = advRecord.length;
        while (index < bytes) {
            // Parsing stops at a zero length byte (trailing padding), at a length of 0x80 or more
            // (negative as a Java byte), or when the structure would run past the end of the
            // array. This check also keeps index + 1 in bounds.
            if (advRecord[index] <= 0 || bytes < index + advRecord[index] + 1) {
                break;
            }
            // Per the Bluetooth advertising data format, 0x09 is Complete Local Name and 0xFF is
            // Manufacturer Specific Data; other types are skipped.
            switch (advRecord[index + 1]) {
            case (byte)0x09:
                // Only the first structure of each type is kept. Example: 05 09 41 42 43 44 has
                // length 5, so the 4 bytes from index 2 give "ABCD", and the next structure starts
                // at index 6.
                if (!record.containsKey("localName")) {
                    try {
                        // UTF-8 is a charset every Java platform must support, so this catch is
                        // not expected to run.
                        record.putString("localName", new String(advRecord, index + 2, advRecord[index] - 1, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        BLELog.info("BLEScanner", DebugLog.eLogKind.M, e, new Object[]{e.getMessage()});
                    }
                }
                break;
            case (byte)0xFF:
                if (!record.containsKey("MSD")) {
                    // Copies the length - 1 bytes after the type byte, so the company identifier
                    // stays as the first two bytes.
                    record.putByteArray("MSD", Arrays.copyOfRange(advRecord, index + 2, index + 2 + advRecord[index] - 1));
                }
                break;
            default:
                break;
            }
            // Adding one also skips the length byte itself.
            index += (advRecord[index] + 1);
        }
        
        return record;
    }
    
    /**
     * Create a scanner.
     * <p>
     * Create an instance corresponding to Build.VERSION.SDK.INT.
     * </p>
     * 
     * @param listener           Scan result listener
     * 
     * @return                   BLEScanner.
     */
    synchronized static BLEScanner createScanner(ScanResultListener listener) {
        BLEScanner bleScanner = null;

        // SDK 21 is the first level with BluetoothLeScanner; the choice is fixed when the scanner
        // is created.
        if (Build.VERSION.SDK_INT < VERSION_CODES.LOLLIPOP) {
            bleScanner = new LegacyScanner(listener);
        } else {
            bleScanner = new LollipopScanner(listener);
        }
        
        return bleScanner;
    }
    
    /**
     * Scanning is stopped.
     * <p>
     * The implementation calls the API matching the OS version.
     * </p>
     * 
     * @param btAdapter          BluetoothAdapter
     * 
     * @see android.bluetooth.BluetoothAdapter#stopLeScan(BluetoothAdapter.LeScanCallback)
     * @see android.bluetooth.le.BluetoothLeScanner#stopScan(ScanCallback)
     */
    abstract void stopScan(BluetoothAdapter btAdapter);
    
    /**
     * Start scanning.
     * <p>
     * The implementation calls the API matching the OS version.
     * </p>
     * 
     * @param btAdapter          BluetoothAdapter
     * @param filters            ScanFilter list
     * @param scanMode           Set scan mode.
     * 
     * @see android.bluetooth.BluetoothAdapter#startLeScan(BluetoothAdapter.LeScanCallback)
     * @see android.bluetooth.le.BluetoothLeScanner#startScan(List, ScanSettings, ScanCallback)
     */
    abstract void startScan(BluetoothAdapter btAdapter, List<ScanFilter> filters, int scanMode);
}
