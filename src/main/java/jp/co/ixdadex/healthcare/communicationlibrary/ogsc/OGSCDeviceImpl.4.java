package jp.co.ixdadex.healthcare.communicationlibrary.ogsc;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.regex.Pattern;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OGSCEquipmentParameterSet1;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OGSCEquipmentParameterSet2;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OGSCErrorCode;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetCommunicateLogCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetDeviceSettingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetProductIndexCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetVitalDataCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetVitalDataCompletedCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnSetNotificationSettingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnTaskCommandCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQSysCommand;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQWlCommand;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQWlpDevice;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.constant.OHQDeviceErrorCode;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IGuard;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IIssueEventResult;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ObjectCopy;

public class OGSCDeviceImpl implements OGSCDevice {

    private ArrayList<OHQWlCommand> measurementCommands;
    private ArrayList<OHQSysCommand> notifySettingCommands;
    private int currentVitalIndex;
    private long lastEventNanos;
    private Bundle blockBundles;
    private Calendar communicationStart;
    private OGSCEquipmentParameterSet1 parameterSet1;
    private OGSCEquipmentParameterSet2 parameterSet2;
    private String definitionFolderName;
    private byte[] lastCommunicationBytes;
    private boolean forceAllTransfer;
    private IGuard guard;
    private IIssueEventResult eventResult;
    private ArrayList<String> deviceDetailKeys;

    private int connectState;
    private boolean isAborted;
    private Handler handler;
    private Bundle deviceDetails;
    private Bundle logBundle;
    private Bundle deviceSettingBundle;
    private ArrayList<Integer> completedIndexes;
    private Bundle debugSettings;
    private int crc16;
    private Bundle notificationBundle;
    private byte[] buffer;
    private ArrayList<Integer> pendingIds;
    private byte[] payload;
    private String deviceModel;
    private boolean busy;
    private ArrayList<Integer> deviceIds;
    private ArrayList<OGSCNotificationSetting> notificationSettings;
    private Calendar calendar;
    private OHQWlpDevice wlpDevice;
    private boolean accessPending;
    private boolean forward;
    private OHQWlCommand wlCommand;
    private boolean accepting;
    private ArrayList<OHQWlCommand> wlCommands;
    private Bundle definitionBundle;
    private byte[] dataBuffer;
    private int vitalDataCount;
    private ArrayList<OHQSysCommand> pendingSysCommands;
    private OCLTimeSetting timeSetting;
    private long startNanoTime;
    private Bundle commandConfig;
    private MemoryMapAnalyzer dataIndexer;
    String logTag;
    private SharedPreferences preferences;
    private OGSCOnGetCommunicateLogCallback communicateLogCallback;
    private OGSCOnGetProductIndexCallback productIndexCallback;
    private OGSCOnGetDeviceSettingCallback deviceSettingCallback;
    private OGSCOnGetVitalDataCallback vitalDataCallback;
    private OGSCOnGetVitalDataCompletedCallback vitalDataCompletedCallback;
    private OGSCOnSetNotificationSettingCallback notificationSettingCallback;
    private OGSCOnTaskCommandCallback taskCommandCallback;
    private ErrorInfo lastError;
    private static final byte[] CONSTANT_BYTES;

    /**
     * This maps the response packet's result code to an ErrorInfo. Zero means success, and 0xE8 is
     * mapped from the reflect-result flags. Any other code goes to OHQDeviceErrorCode as an
     * unsigned value from 0 to 255.
     */
    static ErrorInfo checkCommandResult(OGSCDeviceImpl device, OHQWlCommand command) {
        DebugLog.eLogKind e_LogKind = DebugLog.eLogKind.S;
        byte resultCode = command.getResultCodeFromResCommandPacketData();
        ErrorInfo errorInfo;
        if (resultCode == 0) {
            errorInfo = OGSCErrorCode.makeError(0);
        } else {
            // Masking turns a negative byte such as -24 into 232 for the log and the OHQ mapping.
            int unsignedResultCode = resultCode & 0xff;
            OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "resultCode:", Integer.toHexString(unsignedResultCode));
            // 0xE8: the setting was not reflected; the first set flag of the second byte picks the error code
            if (resultCode == -24) {
                DebugLog.eLogKind e_LogKind2 = DebugLog.eLogKind.S;
                // The code stays 26 when the access end format is not 1 or when none of the five
                // low bits of the second byte is set.
                int errorCode = 26;
                if (command.getAccessEndDataFormatType() == 1) {
                    // Indexes 0 and 1 are read unchecked, so a format type of 1 requires at least
                    // two bytes here.
                    byte[] settingReflectResult = command.getSettingReflectResult();
                    Byte firstFlags = settingReflectResult[0];
                    DebugLog.eLogKind e_LogKind3 = DebugLog.eLogKind.M;
                    Object[] objArr = {Integer.valueOf(firstFlags.byteValue() & 1), Integer.valueOf(firstFlags.byteValue() & 2),
                            Integer.valueOf(firstFlags.byteValue() & 4), Integer.valueOf(firstFlags.byteValue() & 8)};
                    Byte secondFlags = settingReflectResult[1];
                    boolean flag1 = (secondFlags.byteValue() & 1) != 0;
                    boolean flag2 = (secondFlags.byteValue() & 2) != 0;
                    boolean flag3 = (secondFlags.byteValue() & 4) != 0;
                    boolean flag4 = (secondFlags.byteValue() & 8) != 0;
                    boolean flag5 = (secondFlags.byteValue() & 0x10) != 0;
                    // The lowest set bit wins. For example, a second byte of 0x06 gives 22, not
                    // 23.
                    if (flag1) {
                        errorCode = 21;
                    } else if (flag2) {
                        errorCode = 22;
                    } else if (flag3) {
                        errorCode = 23;
                    } else if (flag4) {
                        errorCode = 24;
                    } else if (flag5) {
                        errorCode = 25;
                    }
                }
                DebugLog.eLogKind e_LogKind4 = DebugLog.eLogKind.E;
                errorInfo = OGSCErrorCode.makeError(errorCode);
            } else {
                errorInfo = OHQDeviceErrorCode.makeError(unsignedResultCode);
            }
        }
        DebugLog.eLogKind e_LogKind5 = DebugLog.eLogKind.E;
        return errorInfo;
    }

    /**
     * A null command returns error 2 without reaching the device. Only commands the device
     * accepted are added to pendingSysCommands, under that list's monitor.
     */
    private ErrorInfo sendSysCommand(OHQSysCommand sysCommand) {
        ErrorInfo errorInfo;
        DebugLog.eLogKind e_LogKind = DebugLog.eLogKind.S;
        if (sysCommand == null) {
            OGSCLog.logError(this.logTag, DebugLog.eLogKind.M, "sysCommand is null.");
            errorInfo = OGSCErrorCode.makeError(2);
        } else {
            ErrorInfo result = this.wlpDevice.sendSysCommand(sysCommand);
            if (result.isSuccess()) {
                synchronized (this.pendingSysCommands) {
                    this.pendingSysCommands.add(sysCommand);
                }
            }
            errorInfo = result;
        }
        DebugLog.eLogKind e_LogKind2 = DebugLog.eLogKind.E;
        return errorInfo;
    }

    /**
     * A null command returns error 2. Only accepted commands are recorded in wlCommands, under
     * that list's monitor.
     */
    private ErrorInfo sendWlCommand(OHQWlCommand wlCommand) {
        ErrorInfo errorInfo;
        DebugLog.eLogKind e_LogKind = DebugLog.eLogKind.S;
        if (wlCommand == null) {
            OGSCLog.logError(this.logTag, DebugLog.eLogKind.M, "wlCommand is null.");
            errorInfo = OGSCErrorCode.makeError(2);
        } else {
            ErrorInfo result = this.wlpDevice.sendWlCommand(wlCommand);
            if (result.isSuccess()) {
                synchronized (this.wlCommands) {
                    this.wlCommands.add(wlCommand);
                }
            }
            errorInfo = result;
        }
        DebugLog.eLogKind e_LogKind2 = DebugLog.eLogKind.E;
        return errorInfo;
    }

    /**
     * This resets the per-session fields. Lists and bundles are replaced with new objects, not
     * cleared. The handler, communicateLogCallback, the parameter sets, commandConfig,
     * dataIndexer, vitalDataCount and lastEventNanos keep their values.
     */
    private void resetState() {
        DebugLog.eLogKind e_LogKind = DebugLog.eLogKind.S;
        this.wlCommands = new ArrayList();
        this.pendingSysCommands = new ArrayList();
        this.payload = null;
        this.deviceModel = null;
        this.accessPending = true;
        this.isAborted = false;
        this.buffer = new byte[0];
        this.definitionBundle = new Bundle();
        this.dataBuffer = new byte[0];
        this.notificationBundle = new Bundle();
        this.accepting = true;
        this.timeSetting = null;
        this.calendar = null;
        this.startNanoTime = 0L;
        this.deviceDetails = new Bundle();
        this.wlCommand = null;
        this.deviceIds = new ArrayList();
        this.deviceSettingBundle = null;
        this.forward = true;
        this.pendingIds = new ArrayList();
        this.completedIndexes = new ArrayList();
        this.measurementCommands = new ArrayList();
        this.currentVitalIndex = 0;
        this.logBundle = new Bundle();
        this.blockBundles = new Bundle();
        this.communicationStart = null;
        this.busy = false;
        this.notificationSettings = null;
        this.notifySettingCommands = new ArrayList();
        this.crc16 = 0;
        this.lastCommunicationBytes = null;
        this.productIndexCallback = null;
        this.deviceSettingCallback = null;
        this.vitalDataCallback = null;
        this.vitalDataCompletedCallback = null;
        this.notificationSettingCallback = null;
        this.taskCommandCallback = null;
        // lastError starts as code 0, the same code checkCommandResult uses for success.
        this.lastError = OGSCErrorCode.makeError(0);
        this.forceAllTransfer = false;
        DebugLog.eLogKind e_LogKind2 = DebugLog.eLogKind.E;
    }

    /**
     * With no handler set, the runnable is dropped and never run inline.
     */
    private void postToHandler(Runnable runnable) {
        DebugLog.eLogKind e_LogKind = DebugLog.eLogKind.S;
        Handler handler = this.handler;
        if (handler != null) {
            handler.post(runnable);
        }
        DebugLog.eLogKind e_LogKind2 = DebugLog.eLogKind.E;
    }

    /**
     * Each set is stored only when setParameter returns true, so a rejected set leaves the earlier
     * value in place.
     */
    private void setEquipmentParameters(OGSCEquipmentParameterSet1 oGSCEquipmentParameterSet1, OGSCEquipmentParameterSet2 oGSCEquipmentParameterSet2) {
        DebugLog.eLogKind e_LogKind = DebugLog.eLogKind.S;
        if (OGSCEquipmentParameterSet1.setParameter(oGSCEquipmentParameterSet1, this.wlpDevice)) {
            this.parameterSet1 = oGSCEquipmentParameterSet1;
        }
        if (OGSCEquipmentParameterSet2.setParameter(oGSCEquipmentParameterSet2, this.wlpDevice)) {
            this.parameterSet2 = oGSCEquipmentParameterSet2;
        }
        DebugLog.eLogKind e_LogKind2 = DebugLog.eLogKind.E;
    }

    /**
     * vitalDataCount goes up on every call, even with no callback or a failed record, so the first
     * record logs as vitalData[1].
     */
    static void notifyVitalData(OGSCDeviceImpl device, Bundle vitalData, ErrorInfo errorInfo) {
        DebugLog.eLogKind e_LogKind = DebugLog.eLogKind.S;
        OGSCOnGetVitalDataCallback callback = device.vitalDataCallback;
        device.vitalDataCount++;
        if (callback != null) {
            DebugLog.eLogKind e_LogKind2 = DebugLog.eLogKind.S;
            if (!errorInfo.isSuccess()) {
                OGSCLog.logCall(device.logTag, "callback.onGetVitalData", DebugLog.eLogKind.M, "vitalData[",
                        Integer.valueOf(device.vitalDataCount), "] is error:", vitalData, ",", errorInfo);
            }
            callback.onGetVitalData(vitalData, errorInfo);
            DebugLog.eLogKind e_LogKind3 = DebugLog.eLogKind.E;
        } else {
            OGSCLog.logWarning(device.logTag, DebugLog.eLogKind.M, "callback is null.");
        }
        DebugLog.eLogKind e_LogKind4 = DebugLog.eLogKind.E;
    }

    static void issueEventAsync(OGSCDeviceImpl device, Object event, Object[] args) {
        DebugLog.eLogKind e_LogKind = DebugLog.eLogKind.S;
        device.getStateMachine().issueEventAsync(event, device.eventResult, args);
        String.valueOf(event);
        DebugLog.eLogKind e_LogKind2 = DebugLog.eLogKind.E;
    }

    /**
     * This builds the tracking record and then zeroes the counters it read: trackingCount,
     * trackingText and lastEventNanos. Each call therefore reports only what built up since the
     * previous call. commandConfig must not be null.
     */
    static void sendComTracking(OGSCDeviceImpl device, ErrorInfo errorInfo) {
        DebugLog.eLogKind e_LogKind = DebugLog.eLogKind.S;
        ComTrackingInfo trackingInfo = new ComTrackingInfo();
        trackingInfo.trackingId = "007_002_00004";
        trackingInfo.settings = device.commandConfig;
        trackingInfo.parameterSet1 = device.parameterSet1;
        trackingInfo.parameterSet2 = device.parameterSet2;
        trackingInfo.definitionFolderName = device.definitionFolderName;
        trackingInfo.forceAllTransfer = device.forceAllTransfer;
        trackingInfo.errorCode = errorInfo.getErrorCode();
        ArrayList<String> customDimensions = device.commandConfig.getStringArrayList("ogscGACustomDimensionInfo");
        // Only the first custom dimension is sent. A null or empty list leaves the field unset.
        if (customDimensions != null && customDimensions.size() > 0) {
            trackingInfo.customDimension = customDimensions.get(0);
        }
        DebugLog.eLogKind e_LogKind2 = DebugLog.eLogKind.SE;
        trackingInfo.detail.count = device.dataIndexer.trackingCount;
        DebugLog.eLogKind e_LogKind3 = DebugLog.eLogKind.SE;
        device.dataIndexer.trackingCount = 0;
        DebugLog.eLogKind e_LogKind4 = DebugLog.eLogKind.SE;
        trackingInfo.detail.text = device.dataIndexer.trackingText;
        DebugLog.eLogKind e_LogKind5 = DebugLog.eLogKind.SE;
        device.dataIndexer.trackingText = "";
        // lastEventNanos goes up once per appendHexLog call, so here it is reported as a log
        // count.
        trackingInfo.detail.logCount = device.lastEventNanos;
        device.lastEventNanos = 0L;
        errorInfo.setComTracking(trackingInfo.toTrackingData(), "ogsc");
        errorInfo.setTankingMaxSize("your-gcp-project-id", "ds_IXDADEX_CONNECT_BLE", "tbl_IXDADEX_CONNECT_BLE", 20);
        errorInfo.sendBigQuery("your-gcp-project-id", "ds_IXDADEX_CONNECT_BLE", "tbl_IXDADEX_CONNECT_BLE", "Kj<@Z&-)b&",
                "esNSD;pEb5");
        DebugLog.eLogKind e_LogKind6 = DebugLog.eLogKind.E;
    }

    /**
     * Null data returns without posting. The log takes communicationStart as its start and the
     * current time as its end. The callback is captured now, so a later change of callback does
     * not affect this post.
     */
    static void notifyCommunicationLog(OGSCDeviceImpl device, byte[] logData) {
        DebugLog.eLogKind e_LogKind = DebugLog.eLogKind.S;
        if (logData == null) {
            DebugLog.eLogKind e_LogKind2 = DebugLog.eLogKind.M;
            return;
        }
        final OCLCommunicationLog communicationLog = new OCLCommunicationLog(0, logData, device.communicationStart, Calendar.getInstance());
        final OGSCOnGetCommunicateLogCallback callback = device.communicateLogCallback;
        device.postToHandler(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onGetCommunicateLog(communicationLog);
                }
            }
        });
        DebugLog.eLogKind e_LogKind3 = DebugLog.eLogKind.E;
    }

    /**
     * The counter goes up even when the hex conversion returns null, so it counts calls, not added
     * keys.
     */
    private void appendHexLog(byte[] bArr, String str) {
        DebugLog.eLogKind e_LogKind = DebugLog.eLogKind.S;
        String byteToHexString = DataConvert.byteToHexString(bArr);
        if (byteToHexString != null) {
            this.deviceDetailKeys.add(str + byteToHexString);
        }
        this.lastEventNanos++;
        DebugLog.eLogKind e_LogKind2 = DebugLog.eLogKind.E;
    }

    /**
     * This compares i2 bytes from offset i in both arrays. It returns false for null arrays, a
     * negative offset, a size that is not positive, or a range past the end of either array.
     */
    private boolean isRangeEqual(int i, int i2, byte[] bArr, byte[] bArr2) {
        DebugLog.eLogKind e_LogKind = DebugLog.eLogKind.S;
        Object[] objArr = {Integer.valueOf(i), Integer.valueOf(i2)};
        boolean z = false;
        if (bArr == null || bArr2 == null || i < 0 || i2 <= 0) {
            OGSCLog.logError(this.logTag, DebugLog.eLogKind.M, "data error");
            return false;
        }
        long end = i + i2;
        if (end > bArr.length || end > bArr2.length) {
            OGSCLog.logError(this.logTag, DebugLog.eLogKind.M, "address and size error");
            return false;
        }
        byte[] bArr3 = new byte[bArr.length];
        byte[] bArr4 = new byte[bArr2.length];
        System.arraycopy(bArr, i, bArr3, 0, i2);
        System.arraycopy(bArr2, i, bArr4, 0, i2);
        boolean z2 = false;
        for (int i4 = 0; i4 < i2; i4++) {
            if (bArr3[i4] != bArr4[i4]) {
                z2 = false;
                break;
            }
            z2 = true;
        }
        z = z2;
        DebugLog.eLogKind e_LogKind2 = DebugLog.eLogKind.E;
        Object[] objArr2 = {Boolean.valueOf(z)};
        return z;
    }

    /**
     * A string input is parsed as hex and stored under its own text as the key. For example, "1A"
     * stores 26 and returns true. Unparseable input, or a negative result from a leading minus,
     * stores Integer.MAX_VALUE and returns false. Non-string input writes nothing.
     */
    private boolean parseHexToBundle(Object obj, Bundle bundle) {
        boolean z;
        DebugLog.eLogKind e_LogKind = DebugLog.eLogKind.S;
        if (obj instanceof String) {
            String str = (String) obj;
            try {
                int parseInt = Integer.parseInt(str, 16);
                if (parseInt < 0) {
                    bundle.putInt(str, Integer.MAX_VALUE);
                    z = false;
                } else {
                    bundle.putInt(str, parseInt);
                    z = true;
                }
            } catch (NumberFormatException e) {
                OGSCLog.logWarningThrowable(this.logTag, DebugLog.eLogKind.M, e, new Object[]{e.getMessage()});
                bundle.putInt(str, Integer.MAX_VALUE);
                z = false;
            }
            DebugLog.eLogKind e_LogKind2 = DebugLog.eLogKind.E;
            return z;
        }
        z = false;
        return z;
    }

    /**
     * This accepts an optional minus, digits, an optional point and at least one final digit.
     * "-1.5" and ".5" match, while "1." and "+1" do not. A null string throws on length().
     */
    private static boolean isNumeric(String str) {
        if (str.length() == 0) {
            return false;
        }
        boolean find = Pattern.compile("^\\-?[0-9]*\\.?[0-9]+$").matcher(str).find();
        DebugLog.eLogKind e_LogKind = DebugLog.eLogKind.E;
        Object[] objArr = {Boolean.valueOf(find)};
        return find;
    }

    /**
     * This returns record i2 of data index i, where each record is "data_i_size" bytes. Forward
     * order counts from the start; otherwise it counts from the end. For example, with size 4,
     * length 20 and i2 0, bytes 16 to 19 are returned. It returns null when no binary is stored or
     * the record would pass the end.
     */
    private byte[] getVitalDataBytes(int i, int i2) {
        DebugLog.eLogKind e_LogKind = DebugLog.eLogKind.S;
        Object[] objArr = {Integer.valueOf(i), Integer.valueOf(i2)};
        int i3 = getSessionBundle().getInt(String.format(Locale.US, "data_%d_size", new Object[]{Integer.valueOf(i)}));
        int i4 = i3 * i2;
        byte[] byteArray;
        synchronized (this.logBundle) {
            byteArray = this.logBundle.getByteArray(Integer.toString(i));
            if (byteArray == null) {
                OGSCLog.logError(this.logTag, DebugLog.eLogKind.M, "vitalDataIndexBinary error");
                return null;
            }
        }
        if (i4 + i3 <= byteArray.length) {
            byte[] bArr = new byte[i3];
            if (this.forward) {
                System.arraycopy(byteArray, i4, bArr, 0, i3);
            } else {
                System.arraycopy(byteArray, (byteArray.length - i4) - i3, bArr, 0, i3);
            }
            DebugLog.eLogKind e_LogKind2 = DebugLog.eLogKind.E;
            return bArr;
        }
        DebugLog.eLogKind e_LogKind3 = DebugLog.eLogKind.M;
        Object[] objArr2 = {Integer.valueOf(i2)};
        return null;
    }

    // Compares each pending entry's 0x1013 counter with the definition: stale or unflagged entries are
    // dropped, matching flagged ones get the counter advanced by one.
    static void refreshNotificationBundle(OGSCDeviceImpl device) {
        DebugLog.eLogKind e_LogKind = DebugLog.eLogKind.S;
        // The loop goes over a copy of the key set because entries are removed or replaced while
        // it runs.
        for (String key : new HashSet<>(device.notificationBundle.keySet())) {
            if (key == null || key.equals("0")) {
                continue;
            }
            // 4115 formats as "1013" and 27 as "1b". Keys are lowercase hex with no prefix, so
            // bundle keys must use that same form.
            String counterKey = String.format(Locale.US, "%x", Integer.valueOf(4115));
            String flagKey = String.format(Locale.US, "%x", Integer.valueOf(27));
            Bundle entry = device.notificationBundle.getBundle(key);
            if (entry == null) {
                continue;
            }
            Bundle entryCounter = entry.getBundle(counterKey);
            String entryCount = null;
            if (entryCounter != null) {
                entryCount = entryCounter.getString("data");
            }
            Bundle entryFlag = entry.getBundle(flagKey);
            // A missing flag counts as "0", so such an entry is removed once its counter equals
            // the definition.
            String flag = entryFlag != null ? entryFlag.getString("data", "0") : "0";
            Bundle definition = device.definitionBundle.getBundle(key);
            if (definition == null) {
                continue;
            }
            Bundle definitionCounter = definition.getBundle(counterKey);
            if (definitionCounter == null) {
                continue;
            }
            String definitionCount = definitionCounter.getString("data");
            if (definitionCount == null) {
                continue;
            }
            // Counters are parsed as decimal text. Text that is not a number throws
            // NumberFormatException out of this method.
            long definitionValue = Long.parseLong(definitionCount);
            Bundle updated;
            if (entryCount != null) {
                long entryValue = Long.parseLong(entryCount);
                if (definitionValue > entryValue) {
                    device.notificationBundle.remove(key);
                    continue;
                }
                // An entry whose counter is ahead of the definition is left as it is.
                if (definitionValue != entryValue) {
                    continue;
                }
                if (flag.equals("0")) {
                    device.notificationBundle.remove(key);
                    continue;
                }
                updated = ObjectCopy.deepCopy(entry);
                // This writes into the counter bundle of the original entry before the copy takes
                // it, so the old entry object holds the new count as well. For example, definition
                // 5, entry 5 and a set flag give 6.
                entryCounter.putString("data", String.format(Locale.US, "%d", Long.valueOf(entryValue + 1L)));
                updated.putBundle(counterKey, entryCounter);
            } else {
                updated = ObjectCopy.deepCopy(entry);
                Bundle counterCopy = ObjectCopy.deepCopy(definitionCounter);
                counterCopy.putString("data", String.format(Locale.US, "%d", Long.valueOf(definitionValue + 1L)));
                updated.putBundle(counterKey, counterCopy);
            }
            device.notificationBundle.putBundle(key, updated);
        }
        DebugLog.eLogKind e_LogKind2 = DebugLog.eLogKind.E;
    }
}
