package jp.co.ixdadex.healthcare.communicationlibrary.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import jp.co.ixdadex.healthcare.communicationlibrary.ble.constant.BLEErrorCode;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.interfaces.BLEOnScanListener;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;

/**
 * Scanning information used in scanning processing.
 */
public class BLEScanObject {

    /**
     * @see BLEOnScanListener#onScan(BLEDevice, int, Bundle, BLEErrorCode)
     */
    BLEOnScanListener listener = null;
    
    /**
     * List of scanning target Device MAC address.
     */
    private String[] addresses = null;
    
    /**
     * Regular expression of scanning target device advertising name.
     */
    private Pattern namePattern = null;
    
    /**
     * Timeout processing.
     */
    private Runnable timeoutTask;
    
    /**
     * Scanning information map.
     */
    private static Map<BLEOnScanListener, BLEScanObject> scanObjects = new HashMap<BLEOnScanListener, BLEScanObject>();
    
    /**
     * Advertisement counts per device address for statistics processing.
     */
    private static Bundle deviceCounts = new Bundle();
    
    /**
     * Callback to scanning processing timeout.
     */
    interface ScanTimeoutCallback {
    	
        /**
         * Recall issued when scanning processing times out.
         * 
         * @param listener         Callback during scanning
         * @param scanObject       Scanning information during scanning
         */
        void onTimeout(BLEOnScanListener listener, BLEScanObject scanObject);
    }

    /**
     * Scanning processing timeout handler.
     */
    private static Handler timeoutHandler = null;
    
    /**
     * Callback handler.
     */
    private static Handler callbackHandler = null;

    /**
     * The Constructor.
     * 
     * @param aCallback          Callback during scanning
     * @param aAddresses         List of scanning target Device MAC address
     * @param aNames             List of scanning target device advertising name
     */
    private BLEScanObject(BLEOnScanListener aCallback, String[] aAddresses, String[] aNames) {
        listener = aCallback;
        addresses = aAddresses;
        
        // A null or empty name list leaves namePattern null, so names play no part in matching.
        if (aNames != null && 0 < aNames.length) {
            StringBuffer names = new StringBuffer();
            for (String name : aNames) {
                names.append(name);
                names.append("|");
            }
            // Each name becomes one alternative of a single regular expression, used as given, so
            // characters such as '.' keep their regex meaning. The trailing "|" is cut off: {"AB",
            // "CD"} gives "AB|CD".
            namePattern = Pattern.compile(names.substring(0, names.length() - 1));
        }
    }

    /**
     * Passes a found device to every scan whose names or addresses match it.
     */
    synchronized protected static void dispatchScanResult(BluetoothDevice btDevice, int rssi, byte[] scanRecord, Bundle parseRecord, Context context) {
        // Device details are read here; the results are not used.
        btDevice.getName();
        btDevice.getAddress();
        DataConvert.byteToHexString(scanRecord);
        
        final String address = btDevice.getAddress();
        // Count the advertisement before any matching is done.
        int advCount = deviceCounts.getInt(address, 0);
        // Every advertisement is counted, even when no scan is registered; logScanStatistics
        // reports and then resets these counts.
        deviceCounts.putInt(address, advCount + 1);

        // localName in responseData.
        String localName = parseRecord.getString("localName", null);
        // parseRecord must not be null. A name parsed from the advertisement takes precedence over
        // the device's own name.
        if (localName == null) {
            // Localname is from a flag of advertisement data.
            localName = btDevice.getName();
        }
        
        // Each registered scan is checked on its own, so one advertisement can reach several
        // listeners.
        for (final Map.Entry<BLEOnScanListener, BLEScanObject> entry: scanObjects.entrySet()) {
            final BLEScanObject scanObject = entry.getValue();
            if (scanObject == null) {
                continue;
            }
            
            boolean matched = false;
            // A scan with neither names nor addresses accepts every device. The name is tried
            // first, and addresses are compared only when it fails. find() accepts a match
            // anywhere in the name, so "AB" matches "XABY".
            if (scanObject.namePattern != null || scanObject.addresses != null) {
                if (scanObject.namePattern != null 
                        && localName != null && !localName.isEmpty()
                        && scanObject.namePattern.matcher(localName).find()) {
                    matched = true;
                } else if (scanObject.addresses != null && address != null) {
                    for (String addRegsitered : scanObject.addresses) {
                        // Address comparison is exact and case-sensitive.
                        if (addRegsitered != null && addRegsitered.equals(address)) {
                            matched = true;
                            break;
                        }
                    }
                }else {
                    matched = false;
                }
            } else {
                matched = true;
            }
            
            if (matched) {
                // Copied into a final local because localName is assigned twice above, and the
                // anonymous Runnable can only capture an effectively final value.
                final String name = localName;
                final BLEDevice bleDevice = BLEDevice.getOrCreate(btDevice, localName, rssi, context);
                // onScan runs later on the callback handler thread, so listeners never run while
                // this class lock is held.
                getCallbackHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Bundle devInfo = new Bundle();
                        devInfo.putString("localName", name);
                        devInfo.putString("uuid", btDevice.getAddress());
                        devInfo.putString("bdAddress", btDevice.getAddress());
                        devInfo.putByteArray("datas", scanRecord);
                        devInfo.putBundle("parseDatas", parseRecord);
                        entry.getKey().onScan(bleDevice, rssi, devInfo, BLEErrorCode.makeError(0));
                    }
                });
            }
        }
    }

    /**
     * Stop scanning processing.
     * 
     * @param aCallback          Callback during scanning
     * @param aErrorCode         Error code for callback function call
     * 
     * @see BLEOnScanListener#onScan(BLEDevice, int, Bundle, BLEErrorCode)
     */
    synchronized protected static void stopScan(final BLEOnScanListener aCallback, final int aErrorCode) {
        if (aCallback != null) {
            // The entry is removed before posting, so no later dispatch reaches this listener.
            // Results posted earlier run first on the same handler, and this error notice with a
            // null device follows them.
            BLEScanObject scanObject = scanObjects.remove(aCallback);
            if (scanObject != null) {
                scanObject.cancelTimeout();
                getCallbackHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        aCallback.onScan(null, 0, null, BLEErrorCode.makeError(aErrorCode));
                    }
                });
            } else {
                // Stopping a listener that is not registered posts nothing.
                BLELog.warn("BLEScanObject", DebugLog.eLogKind.M, "bleScanObject is null");
            }
        } else {
            // A null callback stops every scan. The map is cleared after the loop because removing
            // entries inside a for-each would throw ConcurrentModificationException.
            for (final Map.Entry<BLEOnScanListener, BLEScanObject> entry : scanObjects.entrySet()) {
                final BLEScanObject scanObject = entry.getValue();
                if (scanObject != null) {
                    scanObject.cancelTimeout();
                    getCallbackHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            entry.getKey().onScan(null, 0, null, BLEErrorCode.makeError(aErrorCode));
                        }
                    });
                }
            }
            scanObjects.clear();
        }
    }

    /**
     * Cancel scanning processing.
     * 
     * @param aCallback          Callback during scanning
     * @param aScanObject        Scanning information during scanning
     */
    synchronized static protected void cancelScan(BLEOnScanListener aCallback, BLEScanObject aScanObject) {
        BLEScanObject scanObject = scanObjects.get(aCallback);
        // Compared by identity: a timeout from a scan that startScan has since replaced for the
        // same listener finds a different object and changes nothing.
        if (scanObject == aScanObject) {
            scanObjects.remove(aCallback);
            getCallbackHandler().post(new ScanCancelTask(aCallback));
        }
    }

    /**
     * Start scanning processing.
     * 
     * @param aListener          Callback during scanning
     * @param aAddresses         List of scanning target device's MAC addresses
     * @param aNames             List of scanning target device's advertising names
     * @param aTimeout           Scanning timeout time
     * @param aTimeoutCallback   Callback on scanning processing timeout
     */
    synchronized protected static void startScan(BLEOnScanListener aListener, String[] aAddresses, String[] aNames, int aTimeout, ScanTimeoutCallback aTimeoutCallback) {
        // A listener holds only one scan. Restarting replaces its filters and drops the old
        // timeout without notifying the listener.
        BLEScanObject mapped = scanObjects.remove(aListener);
        if (mapped != null) {
            mapped.cancelTimeout();
        }
        
        BLEScanObject scanObject = new BLEScanObject(aListener, aAddresses, aNames);
        // A timeout of zero or less means the scan runs until stopped. The delay is in
        // milliseconds, as postDelayed expects.
        if (0 < aTimeout) {
            scanObject.timeoutTask = new ScanTimeoutTask(scanObject, aTimeoutCallback); 
            getTimeoutHandler().postDelayed(scanObject.timeoutTask, aTimeout);
        }

        scanObjects.put(aListener, scanObject);
    }
    
    /**
     * Determines whether it is currently scanning.
     * 
     * @return   == {@code true}
     *            In searching.
     *           == {@code false}
     *            Not in search.
     */
    synchronized protected static boolean isScanning() {
        // True while any listener is registered; this reflects registrations, not the radio state.
        return scanObjects.size() != 0;
    }

    /**
     * Log output for statistics processing.
     */
    synchronized protected static void logScanStatistics() {
        // Example output: two addresses seen 3 and 2 times give "addrA/3, addrB/2,
        // <<Adv:5/Device:2>>". The key order is not defined.
        Collection<String> keys = deviceCounts.keySet();
        StringBuffer sb = new StringBuffer();
        int totalAdvCount = 0;
        for (String key : keys) {
            int count = deviceCounts.getInt(key, 0);
            totalAdvCount += count;
            sb.append(key);
            sb.append("/");
            sb.append(count);
            sb.append(", ");
        }
        sb.append("<<Adv:");
        sb.append(totalAdvCount);
        sb.append("/Device:");
        sb.append(keys.size());
        sb.append(">>");
        
        // Counts are reset after each report, so each log covers only the period since the
        // previous one.
        deviceCounts.clear();
        BLELog.info("BLEScanObject", DebugLog.eLogKind.M, sb.toString());
    }

    /**
     * Handler for scanning process timeout.
     * 
     * @return                   Handler for scanning processing timeout
     */
    private synchronized static Handler getTimeoutHandler() {
        if (BLEScanObject.timeoutHandler == null) {
            HandlerThread handlerThread = new HandlerThread("SCAN_TIMEOUT_HANDLER");
            // start() must come before getLooper(), which returns null for a thread that is not
            // running.
            handlerThread.start();
            BLEScanObject.timeoutHandler = new Handler(handlerThread.getLooper());
        }
        return BLEScanObject.timeoutHandler;
    }

    /**
     * Callback handler.
     * 
     * @return                   Handler for scan callbacks.
     */
    private synchronized static Handler getCallbackHandler() {
        // This handler is separate from the timeout handler, so a listener blocking in onScan does
        // not delay timeouts.
        if (BLEScanObject.callbackHandler == null) {
            HandlerThread handlerThread = new HandlerThread("SCAN_TIMEOUT_HANDLER");
            handlerThread.start();
            BLEScanObject.callbackHandler = new Handler(handlerThread.getLooper());
        }
        return BLEScanObject.callbackHandler;
    }
    
    /**
     * Timeout processing is canceled.
     * 
     * Handlers for scanning timeout processing cancel timeout processing.
     */
    private void cancelTimeout() {
        if (timeoutTask != null) {
            // removeCallbacks only drops a pending post; a timeout that is already running still
            // reaches its callback.
            getTimeoutHandler().removeCallbacks(timeoutTask);
        }        
    }
}
