package jp.co.ixdadex.healthcare.communicationlibrary.ohq;

import android.annotation.SuppressLint;
import android.bluetooth.le.ScanFilter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelUuid;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLEDevice;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLEManager;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.constant.BLEUuids;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.interfaces.BLEOnBluetoothStateChangeCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.interfaces.BLEOnScanListener;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.constant.OHQErrorCode;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces.OHQOnBluetoothStateChangeCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces.OHQOnScanListener;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.ChoicePseudoState;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Define.EIssueEventResult;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IAction;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IGuard;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IIssueEventResult;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.ITimeout;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Region;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.State;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.StateMachine;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugObject;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ObjectCopy;

/**
 * OHQ communication library BLE management class.<br>
 * Manage BLE scanning and application state.
 */
public class OHQBleManager {

    /** use in the parameters "ohqDeviceScanMode" for low power scan mode. */
    public static final int BLE_SCAN_MODE_LOW_POWER = 0;

    /** use in the parameters "ohqDeviceScanMode" for middle power scan mode. */
    public static final int BLE_SCAN_MODE_MIDDLE_POWER = 1;

    /** use in the parameters "ohqDeviceScanMode" for high power scan mode. */
    public static final int BLE_SCAN_MODE_HIGH_POWER = 2;

    /** use in the parameters "ohqDeviceScanMode" for auto(depend on screen state) scan mode. */
    public static final int BLE_SCAN_MODE_AUTO = 3;

    private static final String TAG = OHQBleManager.class.getSimpleName();

    /** singleton instance. */
    private static OHQBleManager instance = null;

    private Context context;

    private HandlerThread handlerThread;

    private Handler handler;

    private DebugObject debugObject = new DebugObject();

    private BLEManager bleManager;

    /**
     * Null until setOnBluetoothStateChangeCallback is called, and read or written only under
     * callbackLock.
     */
    private OHQOnBluetoothStateChangeCallback bluetoothStateCallback = null;

    /** lock object for callback. */
    private Object callbackLock = new Object();

    /**
     * BLEManager callback.
     */
    private BLEOnBluetoothStateChangeCallback bleBluetoothStateCallback = new BLEOnBluetoothStateChangeCallback() {

        // The BLEManager state goes through mapBluetoothState first, so the app only ever sees 0,
        // 1 or 2.
        @Override
        public final void onBluetoothStateChange(final int state) {
            int convState;
            convState = mapBluetoothState(state);

            // The app callback runs while callbackLock is held, so a concurrent
            // setOnBluetoothStateChangeCallback waits until it returns and never swaps the
            // callback mid-call. With no callback set, the event is dropped.
            synchronized (callbackLock) {
                if (bluetoothStateCallback != null) {
                    OhqLog.infoWithTag(TAG, "callback.onBluetoothStateChange", DebugLog.eLogKind.S, convState);
                    bluetoothStateCallback.onBluetoothStateChange(convState);
                    OhqLog.infoWithTag(TAG, "callback.onBluetoothStateChange", DebugLog.eLogKind.E);
                }
            }
        }
    };

    /**
     * BLEManager(onScanListener) wrapper.<br>
     * synchronized (scanListenerMap).
     */
    private HashMap<OHQOnScanListener, BLEOnScanListener> scanListenerMap
                                = new HashMap<OHQOnScanListener, BLEOnScanListener>();

    /**
     * for screen state change.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        // Screen changes only become state machine events here, and the scan mode change happens
        // in the state actions. Other actions are ignored.
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            	issueScreenEvent("EVT_SCREEN_OFF");
            }
            else if (action.equals(Intent.ACTION_SCREEN_ON)) {
            	issueScreenEvent("EVT_SCREEN_ON");
            }
        }
    };
    
    /**
     * state machine for manage scan mode.
     */
    private StateMachine stateMachine = null;
    /**
     * Partial wake lock held only while the SHALLOW state is active.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * state machine action: apply scan mode.
     */
    private IAction applyScanModeAction = new IAction() {

        // Entry action of SCREEN_ON and DEEP, and the action on the branch into SCREEN_OFF.
        @SuppressLint("NewApi")
        @Override
        public final void callback(final Object sender, final Object ... arg) {
            applyScanMode();
        }

    };

    /**
     * state machine action: acquire wake lock.
     */
    private IAction acquireWakeLockAction = new IAction() {

        // Entry action of SHALLOW. The timeout is twice ohqShallowScreenOffTimeout: the default
        // 60000 ms gives a 120000 ms lock, which outlasts the wait before DEEP even if the exit
        // action never runs. A zero or negative setting acquires without a timeout and leaves the
        // release to the exit action.
        @Override
        public final void callback(final Object sender, final Object ... arg) {
            int timeout;
            timeout = settings.getInt("ohqShallowScreenOffTimeout");
            if (0 < timeout) {
                wakeLock.acquire(timeout * 2);
            }
            else {
                wakeLock.acquire();
            }
        }

    };

    /**
     * state machine action: release wake lock.
     */
    private IAction releaseWakeLockAction = new IAction() {

        @Override
        public final void callback(final Object sender, final Object ... arg) {
            // Guarded because a timed lock may already have expired, and releasing an unheld wake
            // lock throws.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }

    };

    /**
     * state machine guard: screen on.
     */
    private IGuard screenOnGuard = new IGuard() {

        @SuppressLint("NewApi")
        @Override
        public final boolean callback(final Object sender, final Object ... arg) {
            // Decides between SCREEN_ON and SCREEN_OFF from the live screen state rather than the
            // last broadcast.
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

            boolean rtn = powerManager.isScreenOn();
            return rtn;
        }

    };

    /**
     * state machine timeout: screen off.
     */
    private ITimeout screenOffTimeout = new ITimeout() {

        @Override
        public final int get() {
            int rtn;

            // Delay in ms before SHALLOW moves to DEEP, with negative settings clamped to 0. It is
            // read on every call, so a value from setParameter is seen the next time the machine
            // asks.
            rtn = settings.getInt("ohqShallowScreenOffTimeout");
            if (rtn < 0) {
                rtn = 0;
            }
            return rtn;
        }

    };

    /**
     * state machine, issue event callback.
     */
    private IIssueEventResult issueResultCallback = new IIssueEventResult() {

        // Results of asynchronous event issues are discarded, so a rejected screen event goes
        // unreported.
        @Override
        public final void callback(final Object sender, final EIssueEventResult result) {
            // the result is not used.
        }
    };

    /**
     * MSD OR filter builder.
     */
    public static class MsdOrFilterBuilder {

        /**
         * Keys here must match the ones matchesMsdFilters reads: NOT_EQUAL_SEQUENCE_NO_1 to _4,
         * INVALID_TIME, PAIRING_MODE, STREAMING_MODE and SERVICE_UUID_MODE.
         */
        private Bundle filterBundle;

        /**
         * constructor.
         */
        public MsdOrFilterBuilder() {
            filterBundle = new Bundle();
        }

        /**
         * not equal sequence No. filter.<br>
         * userNo         1～4 -&gt; enable filter, other values are ignored.
         * sequenceNo     0～65535 -&gt; filter value.
         *
         * condition: SequenceNo != the value of "NotEqualSequenceNo<userNo>"
         *
         * @param userNo       user number (1 - 4).
         * @param sequenceNo   sequence number(0 - 65535).
         * @return MsdOrFilterBuilder
         */
        public MsdOrFilterBuilder notEqualSequenceNoFilter(final int userNo, final int sequenceNo) {
            // Out-of-range values are logged and dropped, and the builder is still returned so
            // chaining continues. The 1 to 4 range matches the at most four users the flag's two
            // bits report, and 0 to 65535 matches the 16-bit sequence number. A second call for
            // the same user overwrites the first.
            if (0 < userNo && userNo <= 4) {
                if (0 <= sequenceNo && sequenceNo <= 65535) {
                    String key = "NOT_EQUAL_SEQUENCE_NO_" + userNo;
                    synchronized (filterBundle) {
                        filterBundle.putInt(key, sequenceNo);
                    }
                }
                else {
                    OhqLog.warn(TAG, DebugLog.eLogKind.M, "sequenceNo(", sequenceNo, ") is out of range");
                }
            }
            else {
                OhqLog.warn(TAG, DebugLog.eLogKind.M, "userNo(", userNo, ") is out of range");
            }

            return this;
        }

        /**
         * Invalid time filter.
         * <p>
         * condition: Data is (in)valid. invalidTime == ("INVALID_TIME" flag)
         *
         * @param invalidTime true: filter by (in)valid.
         * @return MsdOrFilterBuilder
         */
        public MsdOrFilterBuilder invalidTime(final Boolean invalidTime) {
            // putBoolean takes a primitive, so a null Boolean throws NullPointerException on
            // unboxing. The same holds for the other Boolean setters.
            synchronized (filterBundle) {
                filterBundle.putBoolean("INVALID_TIME", invalidTime);
            }

            return this;
        }

        /**
         * Pairing mode filter.
         * <p>
         * condition: devices is in PairingMode. pairingMode == ("PAIRING_MODE" flag)
         *
         * @param pairingMode true: devices is in PairingMode.
         * @return MsdOrFilterBuilder
         */
        public MsdOrFilterBuilder pairingMode(final Boolean pairingMode) {
            synchronized (filterBundle) {
                filterBundle.putBoolean("PAIRING_MODE", pairingMode);
            }

            return this;
        }

        /**
         * Streaming mode filter.
         * <p>
         * condition: devices is in StreamingMode. streamingMode == ("STREAMING_MODE" flag)
         *
         * @param streamingMode true: devices is in StreamingMode.
         * @return MsdOrFilterBuilder
         */
        public MsdOrFilterBuilder streamingMode(final Boolean streamingMode) {
            synchronized (filterBundle) {
                filterBundle.putBoolean("STREAMING_MODE", streamingMode);
            }

            return this;
        }

        /**
         * Service UUID mode filter.
         * <p>
         * condition: serviceUUID mode. is short. serviceUuidMode == ("SERVICE_UUID_MODE" flag)
         *
         * @param serviceUuidMode true: service uuid is short.
         * @return MsdOrFilterBuilder
         */
        public MsdOrFilterBuilder serviceUuidMode(final Boolean serviceUuidMode) {
            synchronized (filterBundle) {
                filterBundle.putBoolean("SERVICE_UUID_MODE", serviceUuidMode);
            }

            return this;
        }

        /**
         * Builder for MSD OR filter Bundles.
         * OR condition between filter conditions.<br>
         * AND condition between argument filter bundles.
         *
         * @return MsdOrFilter Bundle.
         */
        public Bundle build() {
            synchronized (filterBundle) {
                // Returns the builder's own bundle, not a copy, so later calls on this builder
                // change a bundle already returned.
                return filterBundle;
            }
        }

    }

    /**
     * application setting parameters.<br>
     */
    protected static final Bundle settings;
    static {
        // Process-wide defaults shared by every caller: automatic scan mode and a 60000 ms delay
        // before SHALLOW becomes DEEP.
        Bundle bundle = new Bundle();

        bundle.putInt("ohqDeviceScanMode", BLE_SCAN_MODE_AUTO);
        bundle.putInt("ohqShallowScreenOffTimeout", 60000);

        settings = bundle;
    }

    /**
     * Constructor.
     *
     * @param context context
     */
    private OHQBleManager(final Context context) {
        OhqLog.info(TAG, DebugLog.eLogKind.S);

        // Checked before anything else, so a failed getInstance leaves no thread or wake lock
        // behind and instance stays null for the next call.
        if (context == null) {
            throw new IllegalArgumentException("context = null");
        }

        this.context = context;

        // The wake lock must exist before getOrCreateStateMachine activates the machine, because
        // entering SHALLOW acquires it.
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);

        bleManager = BLEManager.getInstance(context);

        initializeBleScanFilter();

        // Every OHQOnScanListener call is posted to this one thread, so scan results reach the app
        // in order and off the BLE callback thread.
        handlerThread = new HandlerThread("OHQBLEManagerHandler");
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());

        // start AppDetector
        AppDetector.getInstance(this.context);
        // context set
        OHQNotificationService.setContext(context);

        // Created before the receiver is registered, so the first screen broadcast already finds
        // an active machine.
        getOrCreateStateMachine();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(screenReceiver, intentFilter);

        OhqLog.info(TAG, DebugLog.eLogKind.E);
    }

    /**
     * Initialize BLE scan filter (only for android 5.0>).
     */
    private void initializeBleScanFilter() {
        // Before Android 5.0 the list stays empty and is still passed to BLEManager.
        List<ScanFilter> scanFilters = new ArrayList<ScanFilter>();

        // ScanFilter needs API 21. Android reports a result that matches any filter in the list,
        // so these filters form an OR over the service UUIDs.
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            // one filter per service UUID

            ParcelUuid uuid1bf1 = new ParcelUuid(BLEUuids.Service.IXDADEX_WELLNESS_LINK);
            ScanFilter filter1bf1 = new ScanFilter.Builder().setServiceUuid(uuid1bf1).build();
            scanFilters.add(filter1bf1);

            ParcelUuid uuid1bcn = new ParcelUuid(BLEUuids.Service.IXDADEX_WELLNESS_LINK_SHORT);
            ScanFilter filter1bcn = new ScanFilter.Builder().setServiceUuid(uuid1bcn).build();
            scanFilters.add(filter1bcn);

            ParcelUuid uuid180d = new ParcelUuid(BLEUuids.Service.GLUCOSE);
            ScanFilter filter180d = new ScanFilter.Builder().setServiceUuid(uuid180d).build();
            scanFilters.add(filter180d);

            ParcelUuid uuid1810 = new ParcelUuid(BLEUuids.Service.BLOOD_PRESSURE);
            ScanFilter filter1810 = new ScanFilter.Builder().setServiceUuid(uuid1810).build();
            scanFilters.add(filter1810);

            ParcelUuid uuid181d = new ParcelUuid(BLEUuids.Service.WEIGHT_SCALE);
            ScanFilter filter181d = new ScanFilter.Builder().setServiceUuid(uuid181d).build();
            scanFilters.add(filter181d);

            ParcelUuid uuid1809 = new ParcelUuid(BLEUuids.Service.HEALTH_THERMOMETER);
            ScanFilter filter1809 = new ScanFilter.Builder().setServiceUuid(uuid1809).build();
            scanFilters.add(filter1809);

            ParcelUuid uuidc0xx = new ParcelUuid(BLEUuids.Service.IXDADEX_CUSTOM_PULSE_OXIMETER);
            ScanFilter filterc0xx = new ScanFilter.Builder().setServiceUuid(uuidc0xx).build();
            scanFilters.add(filterc0xx);
        }

        bleManager.setScanFilters(scanFilters);
    }

    /**
     * Execute issue event.
     *
     * @param eventId event id.
     */
    private void issueScreenEvent(final Object eventId, final Object ... arg) {
		// Goes through getOrCreateStateMachine so a machine always exists. The event is issued
		// asynchronously and its result discarded.
		StateMachine sm = getOrCreateStateMachine();
		sm.issueEventAsync(eventId, issueResultCallback, arg);
    }
    
    /**
     * matches MSD (manufacturer specific data) filters.
     *
     * @param msdFilters MSD filter list.
     * @param advertisementData advertisementData bundle.
     * @return true=every filter matches, filter list or advertisementData is null / false=a filter does not match.
     */
    private static boolean matchesMsdFilters(final List<Bundle> msdFilters,
                                                     final Bundle advertisementData) {

        // Filter bundles are ANDed, so the first one that fails rejects the advertisement. A null
        // or empty list accepts everything. Missing advertisement data, missing parseDatas, a
        // missing MSD or an empty filter bundle each count as a match.
        if (msdFilters != null) {
            for (Bundle msdFilterBundle : msdFilters) {

                boolean rtn;
                Bundle adDataParse = null;
                if (advertisementData != null) {
                    adDataParse = advertisementData.getBundle("parseDatas");
                    if (adDataParse != null) {

                        byte[] msdRaw = adDataParse.getByteArray("MSD");

                        // MSD layout read below: bytes 0-1 are the company ID in little-endian
                        // order, byte 2 is the type and byte 3 the flag, followed by one 16-bit
                        // little-endian sequence number per user every 3 bytes from byte 4.
                        // copyOfRange zero-pads an MSD shorter than 2 bytes instead of throwing,
                        // so it reads as company ID 0 and passes through.
                        if ((msdFilterBundle != null)
                                && (msdFilterBundle.size() > 0)
                                && (msdRaw != null)) {

                            // if Company ID is 0x020e.
                            if (DataConvert.byteToUint16(Arrays.copyOfRange(msdRaw, 0, 2),
                                                            DataConvert.DataConvertByteOrder.LITTLE_ENDIAN) == 0x020e)
                            {
                                // Data Flag
                                // bit 0-1 : user count - 1
                                // bit 2   : time is invalid
                                // bit 3   : pairing mode
                                // bit 4   : streaming mode
                                // bit 5   : short service UUID mode
                                byte flag = 0;

                                // type
                                byte type = 0;
                                // With 3 bytes or fewer, type stays 0 and the advertisement falls
                                // into the pass-through branch.
                                if (3 < msdRaw.length) {
                                    flag = msdRaw[3];
                                    type = msdRaw[2];
                                }
                                // a filter matches when any of its conditions holds.
                                if (type == 0x01 || type == 0x02) {
                                    // The two flag bits hold the user count minus one. Flag 0x02
                                    // gives 3 users, so only keys _1 to _3 are checked and a _4
                                    // key is ignored.
                                    int userContinueDataNo = (flag & 0x03) + 1;
                                    boolean sequenceNotEqual = false;
                                    for (int i = 0; i < userContinueDataNo; i++) {
                                        String key = "NOT_EQUAL_SEQUENCE_NO_" + (i + 1);
                                        if (msdFilterBundle.containsKey(key)) {
                                            int filterSequenceNo = msdFilterBundle.getInt(key);
                                            // User i's sequence number sits at 4 + 3i, so user 1
                                            // is at bytes 4-5 and user 2 at bytes 7-8. If the MSD
                                            // is too short for a user, checking stops and only the
                                            // users before it decide the result.
                                            int dataIndex = 4 + (i * 3);
                                            if (msdRaw.length < dataIndex + 2) {
                                                break;
                                            }
                                            int sequenceNo = DataConvert.byteToUint16(
                                                            Arrays.copyOfRange(msdRaw, dataIndex, dataIndex + 2),
                                                            DataConvert.DataConvertByteOrder.LITTLE_ENDIAN);
                                            // One differing sequence number is enough to accept.
                                            if (sequenceNo != filterSequenceNo) {
                                                sequenceNotEqual = true;
                                                break;
                                            }
                                        }
                                    }
                                    rtn = sequenceNotEqual;

                                    // Each later condition is tried only while nothing has matched
                                    // yet, and a condition whose key is absent leaves the result
                                    // false. So a non-empty bundle whose keys all fail, or whose
                                    // only keys are for users beyond the count, rejects the
                                    // advertisement.
                                    if (!rtn) {
                                        if (msdFilterBundle.containsKey("INVALID_TIME")) {
                                            boolean invalidTimeFilter = msdFilterBundle.getBoolean("INVALID_TIME");
                                            boolean invalidTime = ((flag & 0x04) != 0);
                                            rtn = (invalidTimeFilter == invalidTime);
                                        }
                                    }
                                    if (!rtn) {
                                        if (msdFilterBundle.containsKey("PAIRING_MODE")) {
                                            boolean pairingModeFilter = msdFilterBundle.getBoolean("PAIRING_MODE");
                                            boolean pairingMode = ((flag & 0x08) != 0);
                                            rtn = (pairingModeFilter == pairingMode);
                                        }
                                    }
                                    if (!rtn) {
                                        if (msdFilterBundle.containsKey("STREAMING_MODE")) {
                                            boolean streamingModeFilter = msdFilterBundle.getBoolean("STREAMING_MODE");
                                            boolean streamingMode = ((flag & 0x10) != 0);
                                            rtn = (streamingModeFilter == streamingMode);
                                        }
                                    }
                                    if (!rtn) {
                                        if (msdFilterBundle.containsKey("SERVICE_UUID_MODE")) {
                                            boolean serviceUuidFilter = msdFilterBundle.getBoolean("SERVICE_UUID_MODE");
                                            boolean serviceUuidsMode = ((flag & 0x20) != 0);
                                            rtn = (serviceUuidFilter == serviceUuidsMode);
                                        }
                                    }
                                }
                                else if(type == 0x03) {
                                    // Type 0x03 checks only INVALID_TIME and PAIRING_MODE.
                                    // Sequence, streaming and service UUID keys are ignored, so a
                                    // bundle holding only those rejects the advertisement.
                                    rtn = false;
                                    if (msdFilterBundle.containsKey("INVALID_TIME")) {
                                        boolean invalidTimeFilter = msdFilterBundle.getBoolean("INVALID_TIME");
                                        boolean invalidTime = ((flag & 0x04) != 0);
                                        rtn = (invalidTimeFilter == invalidTime);
                                    }
                                    if (!rtn) {
                                        if (msdFilterBundle.containsKey("PAIRING_MODE")) {
                                            boolean pairingModeFilter = msdFilterBundle.getBoolean("PAIRING_MODE");
                                            boolean pairingMode = ((flag & 0x08) != 0);
                                            rtn = (pairingModeFilter == pairingMode);
                                        }
                                    }
                                }
                                else {
                                    // Other types are accepted unconditionally.
                                    rtn = true;
                                }
                            }
                            // if Company ID is 0x004C.
                            else if (DataConvert.byteToUint16(Arrays.copyOfRange(msdRaw, 0, 2),
                                                            DataConvert.DataConvertByteOrder.LITTLE_ENDIAN) == 0x004C) {
                                // Company ID 0x004C is always rejected once a non-empty filter
                                // bundle applies.
                                rtn = false;
                            }
                            // others -> pass through
                            else {
                                rtn = true;
                            }
                        }
                        else {
                            rtn = true;
                        }
                    }
                    else {
                        OhqLog.warn(TAG, DebugLog.eLogKind.M, "adDataParse is null.");
                        // pass through.
                        rtn = true;
                    }
                }
                else {
                    OhqLog.warn(TAG, DebugLog.eLogKind.M, "advertisementData is null.");
                    // pass through.
                    rtn = true;
                }

                // every filter has to match.
                if (!rtn) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Mapping BluetoothState.
     */
    private static int mapBluetoothState(final int state) {
        // Values 1 and 2 pass through unchanged. Everything else becomes 0 and is logged.
        int stateResult = 0;

        switch (state) {
        case 1:
            stateResult = 1;
            break;

        case 2:
            stateResult = 2;
            break;

        default:
            OhqLog.error(TAG, DebugLog.eLogKind.M, "Other state : " + state);
            break;
        }
        return stateResult;
    }

    /**
     * parse for manufacturer specific data (MSD).
     *
     * @param advertisementData Advertisement Data from BLE.
     * @return Bundle universal data.
     */
    private static Bundle parseMsd(final Bundle advertisementData) {
        // Always returns a bundle, never null. It is empty unless the MSD is company 0x020e with
        // type 0x03.
        Bundle rtn = new Bundle();

        byte[] msd = null;
        Bundle adDataParse;
        if ((advertisementData != null)
                && ((adDataParse = advertisementData.getBundle("parseDatas")) != null)) {

            msd = adDataParse.getByteArray("MSD");
        }
        try {
            // At least 4 bytes are needed for company, type and flag. A 4-byte MSD throws on
            // msd[4], and the catch clears any keys already put, so the result is all or nothing.
            if ((msd != null) && (3 < msd.length)) {
                // if Company ID is 0x020e.
                if ((DataConvert.byteToUint16(Arrays.copyOfRange(msd, 0, 2), DataConvert.DataConvertByteOrder.LITTLE_ENDIAN) == 0x020e)
                                    &&
                     // type 0x03 only
                     (msd[2] == 0x03))
                {
                    byte flag = msd[3];

                    // Example with flag 0x2D: USER_REGISTER_COUNT 1, INVALID_TIME true,
                    // PAIRING_MODE true, GUIDANCE_MODE 2. Unlike the type 1 and 2 handling in
                    // matchesMsdFilters, the count is not incremented here, and bits 4-5 form one
                    // value.
                    int userNum = flag & 0x03;
                    boolean invalidTime = ((flag & 0x04) != 0);
                    boolean pairingMode = ((flag & 0x08) != 0);
                    int guidanceMode = (flag & 0x30) >> 4;
                    // Masking keeps the byte unsigned: 0xF0 gives 240, not -16.
                    long resultIdentifyNum = msd[4] & 0x000000FF;

                    rtn.putInt("USER_REGISTER_COUNT", userNum);
                    rtn.putBoolean("INVALID_TIME", invalidTime);
                    rtn.putBoolean("PAIRING_MODE", pairingMode);
                    rtn.putInt("GUIDANCE_MODE", guidanceMode);
                    rtn.putLong("RESULT_IDENTIFIER_NUM", resultIdentifyNum);
                }
            }
        }
        catch (ArrayIndexOutOfBoundsException e) {
            rtn.clear();
        }
        catch (IllegalArgumentException e) {
            rtn.clear();
        }
        catch (NullPointerException e) {
            rtn.clear();
        }

        return rtn;
    }

    /**
     * apply scan mode.
     *
     */
    @SuppressLint("NewApi")
    private void applyScanMode() {
        // Mapping from setting to bleScanMode: LOW gives 0, MIDDLE 1 and HIGH 2. AUTO gives 2 with
        // the screen on and 0 with it off. Unknown values fall through to 2.
        int scanMode = settings.getInt("ohqDeviceScanMode");
        Bundle param = new Bundle();
        // convert to the value of "bleScanMode"
        switch (scanMode) {
            case BLE_SCAN_MODE_LOW_POWER:
                scanMode = 0;
                break;

            case BLE_SCAN_MODE_MIDDLE_POWER:
                scanMode = 1;
                break;

            case BLE_SCAN_MODE_AUTO:
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (powerManager.isScreenOn()) {
                    scanMode = 2;
                }
                else {
                    scanMode = 0;
                }
                break;

            case BLE_SCAN_MODE_HIGH_POWER:
            default:
                scanMode = 2;
                break;
        }

        param.putInt("bleScanMode", scanMode);
        BLEManager.setParameter(param);
    }

    /**
     * For state machine.
     */
    private synchronized StateMachine getOrCreateStateMachine() {
        // Synchronized because both the constructor and the screen receiver reach this, so only
        // one machine is ever built.
        if (stateMachine == null) {
        	// create machine
        	stateMachine = new StateMachine(TAG);
            // top states
            ChoicePseudoState branchScreen = new ChoicePseudoState(stateMachine, "BRANCH_SCREEN_STATE");
            // BRANCH_SCREEN_STATE picks SCREEN_ON when the screen is on, otherwise SCREEN_OFF,
            // running applyScanModeAction on the way. SCREEN_OFF holds the SHALLOW and DEEP
            // substates. SHALLOW holds the wake lock and moves to DEEP after screenOffTimeout, and
            // DEEP applies the scan mode. Screen events switch between the two top states.
            State screenOn = new State(stateMachine, applyScanModeAction, null, null, "SCREEN_ON");
            State screenOff = new State(stateMachine, null, null, null, "SCREEN_OFF");
            Region shallowRegion = screenOff.addRegion();
            State shallowScan = new State(shallowRegion, acquireWakeLockAction, null, releaseWakeLockAction, "SHALLOW");
            State deepScan = new State(shallowRegion, applyScanModeAction, null, null, "DEEP");

            // transactions from BranchScreen
            branchScreen.setTransaction(
            		screenOnGuard, screenOn,
            		null, null,
            		screenOff, applyScanModeAction, null);

            // transaction from ScreenOn
            screenOn.setTransaction("EVT_SCREEN_OFF", null, screenOff, null, null);
            
            // transaction from ScreenOff
            screenOff.setTransaction("EVT_SCREEN_ON", null, screenOn, null, null);

            // transaction from ShallowScan
            shallowScan.setTransaction(null, deepScan, null, screenOffTimeout, null, issueResultCallback, null);
            
            // state machine active.
            stateMachine.active();
        }
        return stateMachine;
    }

    /**
     * getter OHQBleManager instance.
     * <p>
     * OHQBleManager is a singleton object. 
     *
     * @param context the application context.
     * @return instance of OHQBleManager
     */
    public static synchronized OHQBleManager getInstance(final Context context) {
        // Only the first context is kept. Later calls return the same instance whatever context
        // they pass.
        if (instance == null) {
            instance = new OHQBleManager(context);
        }
        return instance;
    }

    /**
     * getter communication library parameters in BLEManager & OHQBleManager.
     *
     * @param keys parameter keys.
     * @return parameters.
     */
    public static synchronized Bundle getParameter(final Collection<String> keys) {
        Bundle rtn;
        // BLEManager values are read first, and a key present in both is overwritten by this
        // class's setting. Null keys select all of this class's settings.
        rtn = BLEManager.getParameter(keys);

        // any keys
        Collection<String> targetKeys = keys;
        if (targetKeys == null)
        {
            targetKeys = settings.keySet();
        }

        // read for OHQBleManager only.
        rtn.putAll(ObjectCopy.SelectCopy(settings, targetKeys));

        OhqLog.info(TAG, DebugLog.eLogKind.M, settings);
        return rtn;
    }

    /**
     * setter communication library parameters in BLEManager & OHQBleManager.
     *
     * @param params for set parameters.
     */
    public static synchronized void setParameter(final Bundle params) {
        OhqLog.info(TAG, DebugLog.eLogKind.S);

        // Every key goes to BLEManager, but only keys already in settings are kept here, so
        // unknown keys never get added to settings.
        BLEManager.setParameter(params);

        // write for OHQBleManager only.
        settings.putAll(ObjectCopy.SelectCopy(params, settings.keySet()));

        // Applies the new mode at once instead of waiting for a screen event, and in AUTO the
        // current screen state decides. Before the first getInstance the value is only stored.
        if (instance != null) {
            instance.applyScanMode();
        }

        OhqLog.info(TAG, DebugLog.eLogKind.E);
    }

    /*
     * Bluetooth state operation
     */

    /**
     * get Bluetooth state.<br>
     *
     * @return state 1 or 2 as reported by BLEManager, 0 for other states.
     */
    public int getBluetoothState() {
        int libState = bleManager.getBluetoothState();

        return mapBluetoothState(libState);
    }

    /**
     * get BLE device from ID.<br>
     *
     * @param deviceAddress device ID
     * @return BLE device "Peripheral"
     */
    public OHQDevice getOhqBleDevice(final String deviceAddress) {
        OhqLog.info(TAG, DebugLog.eLogKind.S, deviceAddress);

        OHQBleDevice ohqBleDevice = null;
        // Null when BLEManager has no device for the address.
        BLEDevice bleDevice = bleManager.getBleDevice(deviceAddress);
        if (bleDevice != null) {
            ohqBleDevice = OHQBleDevice.getInstance(bleDevice, context);
        }
        else {
            OhqLog.info(TAG, DebugLog.eLogKind.M, "not found the device :" + deviceAddress);
        }

        OhqLog.info(TAG, DebugLog.eLogKind.E, ohqBleDevice);
        return ohqBleDevice;
    }

    /**
     * retrieve the device from ID.<br>
     *
     * @param deviceAddress device(peripheral) ID.
     * @return BLE device "Peripheral"
     */
    public OHQDevice retrieve(final String deviceAddress) {
        OhqLog.info(TAG, DebugLog.eLogKind.S, deviceAddress);

        OHQBleDevice ohqBleDevice = null;
        BLEDevice bleDevice = bleManager.retrieve(deviceAddress);
        if (bleDevice != null) {
            ohqBleDevice = OHQBleDevice.getInstance(bleDevice, context);
        }

        OhqLog.info(TAG, DebugLog.eLogKind.E, ohqBleDevice);
        return ohqBleDevice;
    }

    /*
     * callback
     */

    /**
     * set callback for onBluetoothStateChange event.
     *
     * @param callback for onBluetoothStateChange event.
     * @see jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces.OHQOnBluetoothStateChangeCallback
     */
    public void setOnBluetoothStateChangeCallback(final OHQOnBluetoothStateChangeCallback callback) {
        OhqLog.info(TAG, DebugLog.eLogKind.S, callback);

        synchronized (callbackLock) {
            // Setting null stops forwarding while the BLE callback stays registered.
            bluetoothStateCallback = callback;
        }

        // set BLEManager callback
        bleManager.setOnBluetoothStateChangeCallback(bleBluetoothStateCallback);

        OhqLog.info(TAG, DebugLog.eLogKind.E);
    }

    /*
     * BLE operation
     */
    /**
     * set Filter.<br>
     * This call has no effect.<br>
     */
    public void setScanFilterWithServiceUUIDs(final String[] serviceUuidList) {
    }

    /**
     * Search start.<br>
     * 
     * @param scanServicesUUIDs the target service UUIDs Array.
     * @param ignoredDeviceNames the ignoring device name array.
     * @param scanMode the scan mode.
     * @param scanListener the interface of scan callback.
     * @return ErrorInfo
     */
    public ErrorInfo startScan(final String[] scanServicesUUIDs,
                                final String[] ignoredDeviceNames,
                                final int scanMode,
                                final OHQOnScanListener scanListener) {

        return startScan(scanServicesUUIDs, ignoredDeviceNames, (Bundle) null, scanMode, scanListener);
    }

    /**
     * Search start with filters.
     * 
     * @param scanServicesUUIDs the target service UUIDs Array.
     * @param ignoredDeviceNames the ignoring device name array.
     * @param msdOrFilter MSD(manufacturer specific data) OR Filter bundle.
     *       * OR condition between filter conditions.
     * @param scanMode the scan mode.
     * @param scanListener the interface of scan callback.
     * @return ErrorInfo
     * @see MsdOrFilterBuilder
     */
    public ErrorInfo startScan(final String[] scanServicesUUIDs,
                                final String[] ignoredDeviceNames,
                                final Bundle msdOrFilter,
                                final int scanMode,
                                final OHQOnScanListener scanListener) {

        // A null bundle means no MSD filtering rather than one empty filter.
        return startScan(scanServicesUUIDs, ignoredDeviceNames, (msdOrFilter != null) ? new Bundle[]{msdOrFilter} : null, scanMode, scanListener);
    }

    /**
     * Search start with filters.
     * 
     * @param scanServicesUUIDs the target service UUIDs Array.
     * @param ignoredDeviceNames the ignoring device name array.
     * @param msdOrFilters the multiple(multi) MSD(manufacturer specific data) OR Filter bundles.
     *        * OR condition between filter conditions.
     *        * AND condition between argument filter bundles.
     * @param scanMode the scan mode.
     * @param scanListener the interface of scan callback.
     * @return ErrorInfo
     * @see MsdOrFilterBuilder
     * @see OHQOnScanListener
     * @see #stopScan(OHQOnScanListener)
     */
    public ErrorInfo startScan(final String[] scanServicesUUIDs,
                                final String[] ignoredDeviceNames,
                                final Bundle[] msdOrFilters,
                                final int scanMode,
                                final OHQOnScanListener scanListener) {
        OhqLog.info(TAG, DebugLog.eLogKind.S, scanServicesUUIDs, ",", ignoredDeviceNames, ",", msdOrFilters, ",", scanMode, ",", scanListener);
        ErrorInfo rtn;

        // A null listener returns an error before any scan is started.
        if (scanListener == null) {
            OhqLog.error(TAG, DebugLog.eLogKind.M,  "scanListener is null");
            
            return OHQErrorCode.makeError(8);
        }
        else {

            List<Bundle> msdOrFilterList = null;
            if (msdOrFilters != null) {
                // The wrapper created below captures these filters when it is made.
                msdOrFilterList = ObjectCopy.deepCopy(Arrays.asList(msdOrFilters));
            }
            final List<Bundle> filters = msdOrFilterList;

            synchronized (scanListenerMap) {
                // A listener already in the map keeps its existing wrapper, and with it the
                // filters captured on the first call; filters passed in this call are not used for
                // it.
                BLEOnScanListener bleScanListener = scanListenerMap.get(scanListener);
                if (bleScanListener == null) {
                    bleScanListener = new BLEOnScanListener() {

                        @Override
                        public void onScan(final BLEDevice peripheral, final int RSSI, final Bundle advertisementData, final ErrorInfo error) {
                            synchronized (scanListenerMap) {
                                OHQDevice ohqPeripheral = OHQBleDevice.getInstance(peripheral, context);

                                // A failed result drops the mapping so the next startScan builds a
                                // new wrapper. The result itself still goes through the filter
                                // check below.
                                if (error != null && !error.isSuccess()) {
                                    scanListenerMap.remove(scanListener);
                                }

                                // passed always when peripheral is null.
                                if ((ohqPeripheral == null) || matchesMsdFilters(filters, advertisementData)) {
                                    // copy out.
                                    final OHQDevice outPeripheral = ohqPeripheral;

                                    if (advertisementData != null) {
                                        // The parsed MSD is added in place to the advertisement
                                        // bundle handed over by BLEManager before it is posted.
                                        advertisementData.putBundle("parseMsd", parseMsd(advertisementData));
                                    }

                                    // Posted to the handler thread, so the listener never runs on
                                    // the BLE callback thread and never runs while scanListenerMap
                                    // is held.
                                    handler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            scanListener.onScan(outPeripheral, RSSI, advertisementData, error);
                                        }
                                    });
                                }
                            }
                        }
                    };
                }

                rtn = bleManager.startScan(scanServicesUUIDs, ignoredDeviceNames, scanMode, bleScanListener);
                if (rtn.isSuccess()) {
                    // The listener is mapped only after BLEManager accepts the scan. A failed
                    // start leaves no entry and returns BLEManager's error.
                    scanListenerMap.put(scanListener, bleScanListener);
                }
            }
        }

        OhqLog.info(TAG, DebugLog.eLogKind.E, rtn);
        return rtn;
    }

    /**
     * stop Scan.<br>
     * @param scanListener The scan callback that is registered in advance by commands.<br>
     * @see OHQOnScanListener
     * @see #startScan(String[], String[], int,  OHQOnScanListener)
     * @see #startScan(String[], String[], Bundle,  int,  OHQOnScanListener)
     * @see #startScan(String[], String[], Bundle[], int, OHQOnScanListener)
     */
    public void stopScan(final OHQOnScanListener scanListener) {
        OhqLog.info(TAG, DebugLog.eLogKind.S, scanListener);

        if (scanListener != null) {
            synchronized (scanListenerMap) {
                // An unknown listener still gets a stopScan call through a throwaway wrapper that
                // forwards results with a null device. The mapping is removed here, so a later
                // startScan with the same listener builds a new wrapper with its own filters.
                BLEOnScanListener bleScanListener = scanListenerMap.remove(scanListener);
                if (bleScanListener == null) {
                    OhqLog.warn(TAG, DebugLog.eLogKind.M, "scan is not running.");
                    bleScanListener = new BLEOnScanListener() {

                        @Override
                        public void onScan(final BLEDevice scanPeripheral, final int RSSI, final Bundle advertisementData, final ErrorInfo error) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    scanListener.onScan(null, RSSI, advertisementData, error);
                                }
                            });
                        }
                    };
                }
                bleManager.stopScan(bleScanListener);
            }
        }
        else {
            // A null listener is passed to BLEManager as is.
            bleManager.stopScan(null);
        }
        OhqLog.info(TAG, DebugLog.eLogKind.E);
    }
}
