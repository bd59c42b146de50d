/*
 * Collects diagnostics about a series of BLE connection attempts and flattens them into one nested
 * BQRecord. Callers fill BleReport's fields as the connection runs: the connection parameters, one
 * Trial per gatt connect (API call times, bond broadcasts, timing, errors, device counts), the
 * overall ConnectTimes, the ConnectResult and the peripheral details. Then toRecord builds the
 * record, calling PeripheralInfo.toRecord and ErrorDetail.toRecord for their sub-records. toRecord
 * is not read-only: it renumbers trials, fills zero ConnectTimes fields and overwrites the
 * peripheral hash. It also logs the main values together with Android build and host app details,
 * which are logged but not added to the record.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.zip.CRC32;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;
import jp.co.ixdadex.healthcare.matSystem.BQRecord;
import jp.co.ixdadex.healthcare.matSystem.BigQueryREST;

/** レポート内容を管理。 */
@SuppressWarnings("WeakerAccess")
class BleReport {
    /** ロガー.  */
    private static final String logTag = "g";

    /** ライブラリバージョン. */
    String libraryVersion = "007_002_00003";

    /** 接続時パラメータ. */
    Bundle extras = null;

    /** 接続時パラメータ（接続中使用引数）. */
    Bundle extrasUpdate = null;

    /** 起動からの経過時間(ミリ秒). */
    long bootMs = 0;

    /** 連続試行回数. */
    int connectCount = 0;

    /** 周辺機器情報. */
    PeripheralInfo peripheral = new PeripheralInfo();

    /** 接続試行. */
    ArrayList<Trial> trials = new ArrayList<>();
    /** 現在実行中の試行. 開始されていない場合はnull. */
    Trial currentTrial = null;

    /** 接続にかかった時間. */
    ConnectTimes timing = new ConnectTimes();

    /** 接続結果. */
    ConnectResult connectResult = new ConnectResult();

    /** 送信時に除外するキーのリスト. */
    ArrayList<String> excludedKeys = new ArrayList<>(Arrays.asList("blePinCode"));

    /** 周辺機器情報. */
    public static final class PeripheralInfo {
        /** FirmwareRevision. */
        String firmwareRevision = "";
        /** SoftwareRevision. */
        String softwareRevision = "";
        /** デバイス名. */
        String deviceName = "";
        /** アドレス. */
        String address = "";
        /** ハッシュ. */
        String hash = "";

        /** RSSI. */
        long rssi = 0;

        /** 接続状態. */
        int connectionState = BluetoothGatt.STATE_DISCONNECTED;
        /** ボンド状態. */
        int bondState = 0;

        /** アプリケーション情報取得用コンテキスト */
        Context context = null;

        /**
         * Builds the "peripheral" sub-record. Bond and connection states become readable strings,
         * and the raw address is replaced by a CRC32 hash. Recomputes and stores hash as a side
         * effect on each call, so the field always reflects the latest address and context.
         */
        final BQRecord toRecord() {
            BQRecord record = new BQRecord();

            // Bond values other than the three BluetoothDevice constants leave the string empty.
            String bondStr = "";
            switch (bondState) {
                case BluetoothDevice.BOND_NONE: {
                    bondStr = "None";
                    break;
                }
                case BluetoothDevice.BOND_BONDING: {
                    bondStr = "Bonding";
                    break;
                }
                case BluetoothDevice.BOND_BONDED: {
                    bondStr = "Bonded";
                    break;
                }
            }
            // Only disconnected and connected are mapped; STATE_CONNECTING or STATE_DISCONNECTING
            // produce an empty string.
            String connectionStateStr = "";
            switch (connectionState) {
                case BluetoothProfile.STATE_DISCONNECTED: {
                    connectionStateStr = "Disconnect";
                    break;
                }
                case BluetoothProfile.STATE_CONNECTED: {
                    connectionStateStr = "Connect";
                    break;
                }
            }
            // The hash input is the address followed by the identifier from
            // BigQueryREST.getUUID(context). The address itself is never written to the record;
            // only this derived value is.
            CRC32 crc = new CRC32();
            byte[] hashMaterial;
            try {
                hashMaterial = (address + BigQueryREST.getUUID(context)).getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                hashMaterial = (address + BigQueryREST.getUUID(context)).getBytes(Charset.defaultCharset());
            }
            crc.update(hashMaterial, 0, hashMaterial.length);
            // Zero-padded to eight hex digits, e.g. a CRC value of 0x1a2b becomes "0x00001a2b".
            hash = String.format("0x%08x", crc.getValue());

            record.putField(firmwareRevision, "firmwareRevision");
            record.putField(softwareRevision, "softwareRevision");
            record.putField(deviceName, "deviceName");
            record.putField(hash, "hash");
            record.putField(rssi, "rssi");
            record.putField(connectionStateStr, "connectionState");
            record.putField(bondStr, "bondState");
            // Only the bond state of the peripheral fields is echoed to the log.
            BLELog.log(logTag, DebugLog.eLogKind.M, "ble.peripheral.bondState is ", bondStr, ".");
            return record;
        }
    }

    /** ある一回のgatt#connect。ペアリングなども含む。 */
    static final class Trial {
        /** 連続接続回数のうち、何回目の接続か。1から始まる。 */
        int index = 0;

        /** APIを呼び出したときのタイムスタンプ。 */
        ApiCalls apiCalls = new ApiCalls();
        /** 接続時・ペアリング時に受信した通知のタイムスタンプ。 */
        BondEvents bondEvents = new BondEvents();
        /** 接続開始から各イベントまでにかかった時間。 */
        Timing timing = new Timing();
        /** エラーの詳細。 */
        ErrorDetail errorDetail = new ErrorDetail();
        /** 数の記録。 */
        DeviceCounts deviceCounts = new DeviceCounts();

        /**
         * Each field holds the time a BLE API was called during this trial. All eight are always
         * copied into the "api" sub-record, including ones left at 0 when the call never happened.
         */
        static final class ApiCalls {
            long connectGatt = 0;
            long disconnect = 0;
            long createBond = 0;
            long cancelBond = 0;
            long removeBond = 0;
            long setPairingConfirmation = 0;
            long setPin = 0;
            long setPasskey = 0;
        }

        /**
         * Serialized under "device" for each trial, both counts included even when 0.
         */
        static final class DeviceCounts {
            /** ペアリング済みの周辺機器の数。 */
            long pairedNum = 0;
            /** 接続中の周辺機器の数。 */
            long connectedNum = 0;
        }

        /**
         * Per-trial error data, turned into the trial's "error" sub-record by toRecord below.
         */
        static final class ErrorDetail {
            /** 接続中に発生したエラーのGatt Status Code. */
            ArrayList<Integer> gattStatusCodes = new ArrayList<Integer>();
            /**
             * Sent only together with a nonzero errorCode; on its own it never reaches the record.
             */
            String state = "";
            long errorCode = 0;

            /**
             * Returns an empty record when there are no status codes and errorCode is 0. Each part
             * is added only when it holds data.
             */
            final BQRecord toRecord() {
                BQRecord record = new BQRecord();

                if (gattStatusCodes.size() > 0) {
                    // Caps the array at the first 100 codes, e.g. 150 collected codes yield a
                    // 100-element array and the last 50 are dropped.
                    int[] arr = new int[Math.min(gattStatusCodes.size(), 100)];
                    for(int i = 0; i < gattStatusCodes.size() && i < 100; i++) {
                        arr[i] = gattStatusCodes.get(i);
                    }
                    record.putField(arr, "gattStatusCodes");
                }
                // A zero errorCode means no error was recorded, so both errorCode and state are
                // left out.
                if (errorCode != 0) {
                    // Formatted to sixteen hex digits, e.g. 0x85 becomes "0x0000000000000085".
                    record.putField(String.format("0x%016x", errorCode), "errorCode");
                    record.putField(state, "state");
                }
                return record;
            }
        }

        /** 各イベントまでの時間。 */
        static final class Timing {
            /** 接続開始。 */
            long startMs = System.nanoTime() / 1000000;
            /** 接続状態になった。 */
            long connectedMs = startMs;
            /** サービスの探索を開始。 */
            long discoverStartMs = 0;
            /** サービスの探索が完了。 */
            long discoverEndMs = 0;
        }

        /** ペアリング時に呼び出し、キャッチするブロードキャスト。 */
        static final class BondEvents {
            /** BluetoothDevice.ACTION_PAIRING_REQUEST. */
            long pairingRequest = 0;
            /** BluetoothDevice.ACTION_BOND_STATE_CHANGED=>BluetoothDevice.BOND_NONE. */
            long bondStateNone = 0;
            /** BluetoothDevice.ACTION_BOND_STATE_CHANGED=>BluetoothDevice.BOND_BONDING. */
            long bonding = 0;
            /** BluetoothDevice.ACTION_BOND_STATE_CHANGED=>BluetoothDevice.BOND_BONDED. */
            long bonded = 0;
            /** BluetoothDevice.ACTION_ACL_CONNECTED. */
            long aclConnected = 0;
            /** BluetoothDevice.ACTION_ACL_DISCONNECTED. */
            long aclDisconnected = 0;
            /** Advertise. */
            long advertise = 0;
        }
    }

    /** ペアリングを含めた接続に要した時間 */
    static final class ConnectTimes {
        /** 接続処理を呼び出した時間.　*/
        Calendar timestamp = null;

        /** 接続処理開始(ms).　*/
        long startMs = 0;

        /** 接続完了(ms).　*/
        long connectedMs = 0;

        /** disconnect要求(ms).　*/
        long disconnectingMs = 0;

        /** disconnect完了(ms).　*/
        long disconnectedMs = 0;
    }

    /** ペアリングを含めた接続結果 */
    @SuppressWarnings("ALL")
    public final class ConnectResult {
        /** 接続方式. 0: 登録, それ以外: 認証.　*/
        int mode = 0;

        /** 接続処理終了時の状態.　*/
        String errorState = "";

        /** 接続処理終了時のGatt Status Code.　*/
        int gattStatusCode = 0;

        /** 接続処理終了までにかかったgattRetry回数.　*/
        long gattRetry = 0;

        /** Advertise回数.　*/
        long advertise = 0;

        /** エラー情報.　*/
        ErrorInfo error = null;
    }

    /** BQ送信レコードを作成。 */
    @SuppressWarnings("ALL")
    final BQRecord toRecord() {
        // Assembles the full report. It must run after the connection has finished, because it
        // reads the final trial list, times and result. It also modifies trial indices and
        // ConnectTimes, so a second call does not see the original values.
        BQRecord record = new BQRecord();
        // 各種パラメータ
        Bundle all = new Bundle();
        // Parameters passed when the connection started are merged first and updated parameters
        // second. A key present in both takes the value from extrasUpdate.
        if (extras != null)
            all.putAll(extras);
        if (extrasUpdate != null)
            all.putAll(extrasUpdate);
        // Exclusion runs after the merge, so an excluded key such as "blePinCode" is stripped
        // whichever bundle supplied it.
        for (String s : excludedKeys) {
            all.remove(s);
        }
        // The "param" field is omitted when nothing remains after exclusion.
        if (all.size() > 0) {
            ArrayList<BQRecord> arr = DataConvert.convertBundleToBQRecordList(all, "key", "value");

            record.putField(arr.toArray(new BQRecord[arr.size()]), "param");
        }
        // 各試行
        ArrayList<BQRecord> trials = new ArrayList<>();
        for (int i = 0; i < this.trials.size(); i++) {
            Trial trial = this.trials.get(i);
            // Indices are reassigned here from list position, 1-based, overwriting any value set
            // earlier.
            trial.index = i + 1;

            BQRecord trialRecord = new BQRecord();
            trialRecord.putField(trial.index, "id");
            // API 呼び出し
            Trial.ApiCalls apiCalls = trial.apiCalls;
            BQRecord apiCallsRecord = new BQRecord();
            apiCallsRecord.putField(apiCalls.connectGatt, "connectGatt");
            apiCallsRecord.putField(apiCalls.disconnect, "disconnect");
            apiCallsRecord.putField(apiCalls.createBond, "createBond");
            apiCallsRecord.putField(apiCalls.cancelBond, "cancelBond");
            apiCallsRecord.putField(apiCalls.removeBond, "removeBond");
            apiCallsRecord.putField(apiCalls.setPairingConfirmation, "setPairingConfirmation");
            apiCallsRecord.putField(apiCalls.setPin, "setPin");
            apiCallsRecord.putField(apiCalls.setPasskey, "setPasskey");
            trialRecord.putField(apiCallsRecord, "api");
            // ペアリング時受信通知
            Trial.BondEvents bondEvents = trial.bondEvents;
            BQRecord bondEventsRecord = new BQRecord();
            bondEventsRecord.putField(bondEvents.pairingRequest, "pairingRequest");
            bondEventsRecord.putField(bondEvents.bondStateNone, "bondStateNone");
            bondEventsRecord.putField(bondEvents.bonding, "bonding");
            bondEventsRecord.putField(bondEvents.bonded, "bonded");
            bondEventsRecord.putField(bondEvents.aclConnected, "aclConnected");
            bondEventsRecord.putField(bondEvents.aclDisconnected, "aclDisconnected");
            bondEventsRecord.putField(bondEvents.advertise, "advatise");
            trialRecord.putField(bondEventsRecord, "notify");
            // 各種処理にかかった時間
            Trial.Timing timing = trial.timing;
            BQRecord timingRecord = new BQRecord();
            // connectedMs starts equal to startMs in Timing, so a trial that never reached the
            // connected state reports 0. Otherwise, e.g. start 1000 and connected 1450 give 450.
            timingRecord.putField(timing.connectedMs - timing.startMs, "connectMs");
                // A discoverEndMs of 0 means service discovery never completed, so the duration is
                // left out.
                if (timing.discoverEndMs != 0) {
                timingRecord.putField(timing.discoverEndMs - timing.discoverStartMs, "discoverServicesMs");
            }
            trialRecord.putField(timingRecord, "time");
            // 発生したエラー
            trialRecord.putField(trial.errorDetail.toRecord(), "error");

            // 数の記録
            Trial.DeviceCounts deviceCounts = trial.deviceCounts;
            BQRecord DeviceCountsRecord = new BQRecord();
            DeviceCountsRecord.putField(deviceCounts.pairedNum, "pairedNum");
            DeviceCountsRecord.putField(deviceCounts.connectedNum, "connectedNum");
            trialRecord.putField(DeviceCountsRecord, "device");

            trials.add(trialRecord);
        }
        // With no trials the "trials" field is omitted, though "trialCount" below still reports 0.
        if (trials.size() > 0) {
            record.putField(trials.toArray(new BQRecord[trials.size()]), "trials");
        }
        // ライブラリバージョン
        record.putField(libraryVersion, "version");
        BLELog.log(logTag, DebugLog.eLogKind.M, "ble.version is ", libraryVersion, ".");
        // 起動からの経過時間
        record.putField(bootMs, "bootMs");
        BLELog.log(logTag, DebugLog.eLogKind.M, "ble.bootMs is ", bootMs, ".");
        // 連続試行回数
        record.putField(connectCount, "connectCnt");
        BLELog.log(logTag, DebugLog.eLogKind.M, "ble.connectCnt is ", connectCount, ".");
        // 周辺機器情報
        record.putField(peripheral.toRecord(), "peripheral");
        // 各イベントにかかった時間
        ConnectTimes times = timing;
        BQRecord timingsRecord = new BQRecord();
        // A null timestamp means the connect call was never recorded, so the field is skipped.
        if (times.timestamp != null) {
            timingsRecord.putFieldTimestamp(times.timestamp, "timestamp");
        }
        // totalMs needs both ends set and is computed before the zero back-fill below, so it only
        // uses real measurements.
        if ((times.disconnectedMs != 0) && (times.startMs != 0)) {
            timingsRecord.putField(times.disconnectedMs - times.startMs, "totalMs");
        }
        // Missing phase times are back-filled from the next later phase, in this order, so
        // unfinished phases give a duration of 0 instead of a large or negative span. Example:
        // start 1000, connected 0, disconnecting 0, disconnected 3000 give disconnecting 3000 and
        // connected 3000. The durations are then connectingMs 2000, connectMs 0 and
        // disconnectingMs 0.
        if (times.disconnectingMs == 0) {
            times.disconnectingMs = times.disconnectedMs;
        }
        // Must follow the disconnectingMs fill so that it can pick up a value copied from
        // disconnectedMs.
        if (times.connectedMs == 0) {
            times.connectedMs = times.disconnectingMs;
        }
        // If every time is 0, the fills leave all four at 0 and all three durations below are 0.
        if (times.startMs == 0) {
            times.startMs = times.connectedMs;
        }
        timingsRecord.putField(times.connectedMs - times.startMs, "connectingMs");
        timingsRecord.putField(times.disconnectingMs - times.connectedMs, "connectMs");
        timingsRecord.putField(times.disconnectedMs - times.disconnectingMs, "disconnectingMs");
        record.putField(timingsRecord, "time");
        // 接続リザルト
        ConnectResult result = connectResult;
        BQRecord resultRecord = new BQRecord();
        // Status is "success" only when an ErrorInfo is present and reports success. A null error
        // counts as "error", but the error details below are then omitted.
        String status = "error";
        if ((result.error != null) && result.error.isSuccess()) {
            status = "success";
        }
        // mode 0 means registration and any other value means authentication, matching the
        // ConnectResult field.
        String connectMode = "registration";
        if (result.mode != 0) {
            connectMode = "authentication";
        }
        String errorCode = "";
        if (result.error != null) {
            errorCode = String.format("0x%016x", result.error.getErrorCode());
        }
        resultRecord.putField(connectMode, "connectMode");
        BLELog.log(logTag, DebugLog.eLogKind.M, "ble.result.connectMode is ", connectMode, ".");
        resultRecord.putField(status, "status");
        // errorCode, errorState and gattStatusCode are written only for a non-null, unsuccessful
        // result.
        if ((result.error != null) && !result.error.isSuccess()) {
            resultRecord.putField(errorCode, "errorCode");
            BLELog.log(logTag, DebugLog.eLogKind.M, "ble.result.errorCode is ", errorCode, ".");
            resultRecord.putField(result.errorState, "errorState");
            BLELog.log(logTag, DebugLog.eLogKind.M, "ble.result.errorState is ", result.errorState, ".");
            resultRecord.putField(result.gattStatusCode, "gattStatusCode");
        }
        resultRecord.putField(result.gattRetry, "gattRetry");
        // Counts the serialized trial records, which equals the number of Trial entries.
        resultRecord.putField(trials.size(), "trialCount");
        resultRecord.putField(result.advertise, "advertise");
        record.putField(resultRecord, "result");

        // android device info
        BLELog.log(logTag, DebugLog.eLogKind.M, "android.brand is ", Build.BRAND, ".");
        BLELog.log(logTag, DebugLog.eLogKind.M, "android.device is ", Build.DEVICE, ".");
        BLELog.log(logTag, DebugLog.eLogKind.M, "android.hardware is ", Build.HARDWARE, ".");
        BLELog.log(logTag, DebugLog.eLogKind.M, "android.model is ", Build.MODEL, ".");
        BLELog.log(logTag, DebugLog.eLogKind.M, "android.product is ", Build.PRODUCT, ".");
        BLELog.log(logTag, DebugLog.eLogKind.M, "android.incremental is ", Build.VERSION.INCREMENTAL, ".");
        BLELog.log(logTag, DebugLog.eLogKind.M, "android.release is ", Build.VERSION.RELEASE, ".");
        BLELog.log(logTag, DebugLog.eLogKind.M, "android.sdk_int is ", Build.VERSION.SDK_INT, ".");

        // target app info
        String appName;
        String packageName;
        String versionName;

        // Without a peripheral context the app name, package and version all fall back to empty
        // strings.
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        if (this.peripheral.context != null) {
            packageManager = this.peripheral.context.getPackageManager();
            applicationInfo = this.peripheral.context.getApplicationInfo();
        }
        // loadLabel is called twice, once for the null check and once for the value.
        appName = ((applicationInfo != null) &&
            (packageManager != null) &&
            (applicationInfo.loadLabel(packageManager)) != null)
            ? applicationInfo.loadLabel(packageManager).toString() : "";
        packageName = (applicationInfo != null) ? applicationInfo.packageName : "";
        PackageInfo packageInfo;
        try {
            // With no package manager, packageInfo is null and the version is an empty string.
            packageInfo = (packageManager != null) ? packageManager.getPackageInfo(packageName, 0) : null;
            versionName = (packageInfo != null) ? packageInfo.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            // A package that cannot be found leaves versionName null, and the log line below
            // prints that null.
            versionName = null;
            e.printStackTrace();
        }
        BLELog.log(logTag, DebugLog.eLogKind.M, "app.name is ", appName, ".");
        BLELog.log(logTag, DebugLog.eLogKind.M, "app.version is ", versionName, ".");
        BLELog.log(logTag, DebugLog.eLogKind.M, "app.id is ", packageName, ".");

        // device
        long elpased = SystemClock.elapsedRealtime();
        BLELog.log(logTag, DebugLog.eLogKind.M, "device.bootMs is ", elpased, ".");

        // The app and device details above appear in the log only, so the returned record holds
        // just the fields added before the logging section.
        return record;
    }
}
