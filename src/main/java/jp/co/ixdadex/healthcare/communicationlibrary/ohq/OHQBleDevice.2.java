package jp.co.ixdadex.healthcare.communicationlibrary.ohq;

import android.bluetooth.BluetoothGatt;
import android.os.Build;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.UUID;

import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLECharacteristic;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLEDevice;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.constant.BLEErrorCode;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.constant.BLEUuids;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.constant.OHQErrorCode;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.constant.OHQProtocol;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IAction;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IDoAction;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.StateMachine;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ObjectCopy;

/**
 * Device-side handler used for both the STP and WLP interfaces; each field below is an action the
 * state machine calls, and they share the mutable fields that follow.
 */
public class OHQBleDevice implements OHQStpDevice, OHQWlpDevice {

    /** デフォルトのパラメータ */
    private static final Bundle defaultParameters;
    
    private BLEDevice mBleDevice = null;
    
    private SessionState commandState = null;
    private Bundle parameters = ObjectCopy.deepCopy(OHQBleDevice.defaultParameters);
    
    private StateMachine stateMachine = null;
    
    private byte[] commandPayload = null;
    /**
     * Protocol mode, set from the connect event's third argument: 1 selects WLP UUIDs, 3 selects
     * WLD UUIDs and pair-confirm waiting, and any other value registers no extra services.
     */
    private int state = 2;
    private int retryCount = 0;
    private int communicationState2 = 0;
    /**
     * Stays 16 until mtuChangedAction accepts a reported MTU.
     */
    private int blockLength = 16;    // ブロック長
    private UUID[] serviceUuids = null;
    private UUID[] blockComInUuids = null;
    
    /** ログ出力用タグ名 */
    private String logTag;
    /** 接続開始 */
    private IAction connectAction = new IAction() {
        @Override
        public final void callback(Object state, Object... args) {
            // Expects (apiType, payload, mode, disconnect timeout in seconds); on a mismatch it
            // returns without connecting and without sending a failure event.
            if (!StateMachine.checkEventArgs(new Class<?>[] {Integer.class, byte[].class, Integer.class, Integer.class},
                    args)) {
                return;
            }
            
            int apiType = (Integer) args[0];
            commandPayload = (byte[]) args[1];
            OHQBleDevice.this.state = (Integer) args[2];
            int disconnectToutSec = (Integer) args[3];

            Bundle bundle = new Bundle();
            // Inbound block characteristics are checked with their client configuration descriptor
            // so notifications can be enabled; outbound ones are checked without a descriptor.
            if (OHQBleDevice.this.state == 1) {
                blockComInUuids = OHQProtocol.WLPProtocol.mBlockComInUUIDs;
                serviceUuids = OHQProtocol.WLPProtocol.mBlockComOutUUIDs;
                
                mBleDevice.addCheckService(BLEUuids.Service.IXDADEX_WELLNESS_LINK,
                        BLEUuids.Characteristic.IXDADEX_SYSTEM_COM,
                        BLEUuids.Descriptor.CLIENT_CHARACTERISTIC_CONFIGURATION);
                for (UUID uuid : blockComInUuids) {
                    mBleDevice.addCheckService(BLEUuids.Service.IXDADEX_WELLNESS_LINK,
                            uuid,
                            BLEUuids.Descriptor.CLIENT_CHARACTERISTIC_CONFIGURATION);
                }
                for (UUID uuid : serviceUuids) {
                    mBleDevice.addCheckService(BLEUuids.Service.IXDADEX_WELLNESS_LINK, uuid, null);
                }
                
                bundle.putBoolean("bleWaitPairConfirmFlag", false);
            } else if (OHQBleDevice.this.state == 3) {
                blockComInUuids = OHQProtocol.WLDProtocol.mBlockComInUUIDs;
                serviceUuids = OHQProtocol.WLDProtocol.mBlockComOutUUIDs;
                
                mBleDevice.addCheckService(BLEUuids.Service.IXDADEX_WELLNESS_LINK,
                        BLEUuids.Characteristic.IXDADEX_SYSTEM_COM,
                        BLEUuids.Descriptor.CLIENT_CHARACTERISTIC_CONFIGURATION);
                for (UUID uuid : blockComInUuids) {
                    mBleDevice.addCheckService(BLEUuids.Service.IXDADEX_WELLNESS_LINK,
                            uuid,
                            BLEUuids.Descriptor.CLIENT_CHARACTERISTIC_CONFIGURATION);
                }
                for (UUID uuid : serviceUuids) {
                    mBleDevice.addCheckService(BLEUuids.Service.IXDADEX_WELLNESS_LINK, uuid, null);
                }
                
                bundle.putBoolean("bleWaitPairConfirmFlag", true);
            } else {
                bundle.putBoolean("bleWaitPairConfirmFlag", false);
            }
            
            // The forced-removebond flag is added only when the use check is on; otherwise the key
            // is absent from the bundle.
            if (parameters.getBoolean("ohqUseCheckFlag")) {
                bundle.putBoolean("bleForcedRemovebondForDisconnectTimeout", false);
            }
            mBleDevice.setDeviceParameter(bundle);
            
            // Only a synchronous failure is reported here; a successful start is followed up by
            // later events.
            ErrorInfo errorInfo = mBleDevice.connect(apiType, disconnectToutSec);
            if (! errorInfo.isSuccess()) {
                sendEvent("EVT_CONNECT_FAILED", errorInfo);
            }
        }
    };
    
    /** 接続のキャンセル */
    private IAction cancelConnectAction = new IAction() {
        @Override
        public final void callback(Object state, Object... args) {
            if (!StateMachine.checkEventArgs(new Class<?>[] {ErrorInfo.class}, args)) {
                return;
            }
            ErrorInfo error = (ErrorInfo) args[0];
            
            mBleDevice.connectCancel(error);
        }
    };
    
    /** コネクションチェックタイムアウト */
    private IAction timeoutCancelAction = new IAction() {
        @Override
        public final void callback(Object state, Object... args) {
            // コネクションをチェックできず
            commandState.lastTimeMillis += 1L;
            ErrorInfo errorInfo = OHQErrorCode.makeError(25);
            mBleDevice.connectCancel(errorInfo);
        }
    };
    /** コネクションチェック完了 */
    private IAction checkCancelAction = new IAction() {
        @Override
        public final void callback(Object state, Object... args) {
            commandState.lastTimeMillis += 1L;
            BLECharacteristic blecharacteristic = (BLECharacteristic) args[0];
            byte[] byteData = (byte[]) args[1];
            // Cancels unless the notification came from BLOCK_COM_IN_01 (UUID strings compared
            // ignoring case) and carries a use-check command. args are cast without the
            // checkEventArgs guard used elsewhere.
            if((blecharacteristic.getUuid().compareToIgnoreCase(BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_01.toString()) != 0)
             || (true != OHQWlCommand.isUseCheckCommand(byteData))) {
                ErrorInfo errorInfo = OHQErrorCode.makeError(25);
                mBleDevice.connectCancel(errorInfo);
            }
        }
    };
    /** requestMtuアクション */
    private IAction requestMtuAction = new IAction() {
        @Override
        public final void callback(Object state, Object... args) {
            int mtuSize = parameters.getInt("ohqMtuSize");
            mBleDevice.requestMtu(mtuSize);
        }
    };
    /** requestPriorityアクション */
    private IAction requestPriorityAction = new IAction() {
        @Override
        public final void callback(Object state, Object... args) {
            // BluetoothGatt.requestConnectionPriority exists from API 21, so older platforms skip
            // the request.
            if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
                mBleDevice.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
            }
        }
    };
    /** MTUサイズ変更処理 */
    private IAction mtuChangedAction = new IAction() {
        @Override
        public final void callback(Object state, Object... args) {
            if (!StateMachine.checkEventArgs(new Class<?>[] { Integer.class, ErrorInfo.class }, args)) {
                return;
            }
            
            int mtuSize = (Integer) args[0];
            ErrorInfo errorInfo = (ErrorInfo) args[1];
            
            // A failed change, or a size of 3 or less, keeps the previous blockLength. For
            // example, a successful 185 sets blockLength to 185, while 3 leaves it at 16.
            if (errorInfo.isSuccess() && (3 < mtuSize)) {
                blockLength = mtuSize;
            } else {
                OhqLog.e(logTag, "updateBlockLength", DebugLog.eLogKind.M, "error onMtuChanged:", errorInfo);
            }
        }
    };
    
    /** 指定時間待ち合わせる */
    private IDoAction wakeupWaitAction = new IDoAction() {
        @Override
        public final void callback(IDoAction.Status status, Object state, Object... args) {
            // Reads of parameters are synchronized on the bundle, as in the write actions.
            synchronized (parameters) {
                status.waitStop(parameters.getInt("ohqWaitWakeupDeviceTime"));
            }
        }
    };
    
    /** デバイス名取得開始 */
    private IDoAction readDeviceNameAction = new IDoAction() {
        @Override
        public final void callback(IDoAction.Status status, Object state, Object... args) {
            BLECharacteristic blecharacteristic;
            blecharacteristic = mBleDevice.searchBLECharacteristic(BLEUuids.Service.GENERIC_ACCESS, BLEUuids.Characteristic.DEVICE_NAME);
            // Nothing to read when the device has no Device Name characteristic.
            if (blecharacteristic == null) {
                return;
            }
            
            // A value that is already cached skips the read and the wait.
            if (blecharacteristic.getValue() != null) {
                return;
            }
            
            mBleDevice.readCharacteristic(BLEUuids.Service.GENERIC_ACCESS, BLEUuids.Characteristic.DEVICE_NAME);
            
            // Waits up to 3000 ms for the read result.
            status.waitStop(3000L);
        }
    };
    
    /** 通信の開始(01) */
    private IAction enableBlockIn01Action = new IAction() {
        @Override
        public final void callback(Object state, Object... args) {
            mBleDevice.setNotificationValue(BLEUuids.Service.IXDADEX_WELLNESS_LINK,
                    BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_01, true);
        }
    };
    /** 通信の開始(02) */
    private IAction enableBlockIn02Action = new IAction() {
        @Override
        public final void callback(Object state, Object... args) {
            mBleDevice.setNotificationValue(BLEUuids.Service.IXDADEX_WELLNESS_LINK,
                    BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_02, true);
        }
    };
    /** 通信の開始(03) */
    private IAction enableBlockIn03Action = new IAction() {
        @Override
        public final void callback(Object state, Object... args) {
            mBleDevice.setNotificationValue(BLEUuids.Service.IXDADEX_WELLNESS_LINK,
                    BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_03, true);
        }
    };
    /** 通信の開始(04) */
    private IAction enableBlockIn04Action = new IAction() {
        @Override
        public final void callback(Object state, Object... args) {
            mBleDevice.setNotificationValue(BLEUuids.Service.IXDADEX_WELLNESS_LINK,
                    BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_04, true);
        }
    };
    
    /** Stream通信の開始 */
    private IAction enableStreamAction = new IAction() {
        @Override
        public final void callback(Object state, Object... args) {
            mBleDevice.setNotificationValue(BLEUuids.Service.IXDADEX_WELLNESS_LINK,
                    BLEUuids.Characteristic.IXDADEX_STREAM_COM, true);
        }
    };
    
    /** SystemCOM通信の開始 */
    private IAction enableSystemComAction = new IAction() {
        @Override
        public final void callback(Object state, Object... args) {
            mBleDevice.setNotificationValue(BLEUuids.Service.IXDADEX_WELLNESS_LINK,
                    BLEUuids.Characteristic.IXDADEX_SYSTEM_COM, true);
        }
    };
    
    /** SystemCOM通信の停止 */
    private IAction disableSystemComAction = new IAction() {
        @Override
        public final void callback(Object state, Object... args) {
            mBleDevice.setNotificationValue(BLEUuids.Service.IXDADEX_WELLNESS_LINK,
                    BLEUuids.Characteristic.IXDADEX_SYSTEM_COM, false);
        }
    };
    
    /** デバイス名をエイリアス名に設定する */
    private IAction changeAliasAction = new IAction() {
        @Override
        public final void callback(Object state, Object... args) {
            BLECharacteristic blecharacteristic = mBleDevice.searchBLECharacteristic(BLEUuids.Service.GENERIC_ACCESS,
                                                                                                BLEUuids.Characteristic.DEVICE_NAME);
            if (blecharacteristic == null) {
                OhqLog.w(logTag, "changeAliasName", DebugLog.eLogKind.M, "characteristic is null");
                return;
            }

            byte[] value = blecharacteristic.getValue();
            
            if ((value == null) || (value.length == 0)) {
                OhqLog.w(logTag, "changeAliasName", DebugLog.eLogKind.M, "characteristic value is null or empty");
                return;
            }

            String aliasName = mBleDevice.getAliasName();
            
            // Sets the alias only when none exists or it still equals the local name, ignoring
            // case, so an alias that was already changed is kept.
            if ((aliasName != null) && (! aliasName.equalsIgnoreCase(mBleDevice.getLocalName()))) {
                OhqLog.i(logTag, "changeAliasName", DebugLog.eLogKind.M, "alias is already changed");
                return;
            }
            
            // UTF-8 is a charset every Java platform must support, so the default-charset fallback
            // is reached only if that lookup fails.
            try {
                mBleDevice.setAliasName(new String(value, "UTF-8"));
            } catch(UnsupportedEncodingException ex) {
                OhqLog.e(logTag, "changeAliasName", DebugLog.eLogKind.M, ex.getMessage());
                Charset charset = Charset.defaultCharset();
                mBleDevice.setAliasName(new String(value, charset));
            }
            OhqLog.i(logTag, "changeAliasName", DebugLog.eLogKind.M, "changed alias ");
        }
    };

    /** 状態クリアアクション */
    private IAction clearStateAction = new IAction() {
        @Override
        public final void callback(Object state, Object... args) {
            clearState();
        }
    };
    
    /** SystemCOM Command */
    private IDoAction writeSystemCommandAction = new IDoAction() {
        @Override
        public final void callback(IDoAction.Status status, Object state, Object... args) {
            int communicationRetryCount;
            synchronized (parameters) {
                communicationRetryCount = parameters.getInt("bleSystemCommunicationRetryCount");
            }
            
            // retryCount is shared with writeRegistrationAction and goes up on every attempt,
            // including failed ones; once it reaches bleSystemCommunicationRetryCount, the
            // connection is cancelled with BLE error 20.
            if (retryCount < communicationRetryCount) {
                // Fixed 17-byte frame, the same length as the registration frame.
                byte[] writeData = new byte[] { 0x02, 0x00, 0x00, 0x00, 0x00, 0x00,
                                                        0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                                                        0x00, 0x00, 0x00, 0x00, 0x00 };
                
                ErrorInfo errorInfo = mBleDevice.writeCharacteristic(BLEUuids.Service.IXDADEX_WELLNESS_LINK,
                                                                                     BLEUuids.Characteristic.IXDADEX_SYSTEM_COM,
                                                                                     writeData,
                                                                                     1);
                retryCount++;
                // A write that fails to start cancels at once instead of being retried.
                if (!errorInfo.isSuccess()) {
                    mBleDevice.connectCancel(errorInfo);
                }
            } else {
                mBleDevice.connectCancel(BLEErrorCode.makeError(20));
            }
        }
    };

    /** ユーザー登録コマンドの書き込み */
    private IDoAction writeRegistrationAction = new IDoAction() {
        @Override
        public final void callback(IDoAction.Status status, Object state, Object... args) {
            int communicationRetryCount;
            synchronized (parameters) {
                communicationRetryCount = parameters.getInt("bleSystemCommunicationRetryCount");
            }

            if (retryCount < communicationRetryCount) {
                // Frame is one 0x00 byte followed by the payload. A payload longer than 16 bytes
                // makes arraycopy throw, and a shorter one leaves trailing zeros.
                byte[] writeData = new byte[17];
                writeData[0] = 0x00;
                System.arraycopy(commandPayload, 0, writeData, 1, commandPayload.length);

                // The delay comes from the static defaults, not the per-instance parameters, and
                // falls back to 50 ms when the key is missing.
                if (retryCount == 0) {
                    // 初回のみ少し待つ
                    status.waitStop(defaultParameters.getInt("ohqUserRegistrationDelayTime", 50));
                    
                    // A stop during the delay returns without writing and without counting an
                    // attempt.
                    if (status.isStop()) {
                        return;
                    }
                }
                
                ErrorInfo errorInfo = mBleDevice.writeCharacteristic(BLEUuids.Service.IXDADEX_WELLNESS_LINK,
                                                                                     BLEUuids.Characteristic.IXDADEX_SYSTEM_COM,
                                                                                     writeData,
                                                                                     1);
                retryCount++;
                if (!errorInfo.isSuccess()) {
                    mBleDevice.connectCancel(errorInfo);
                }
            } else {
                mBleDevice.connectCancel(BLEErrorCode.makeError(20));
            }
        }
    };
    
    /** 登録失敗の応答を受け、登録失敗にする */
    private IAction cancelRegisterFailedAction = new IAction() {
        @Override
        public final void callback(Object state, Object... args) {
            BLEDevice bleDevice = mBleDevice;
            ErrorInfo errorInfo = null;
            // Malformed event arguments become OHQ error 11.
            if (!StateMachine.checkEventArgs(new Class<?>[] { BLECharacteristic.class, byte[].class, ErrorInfo.class },
                    args)) {
                errorInfo = OHQErrorCode.makeError(11);
                bleDevice.connectCancel(errorInfo);
                return;
            }
            byte[] byteData = (byte[]) args[1];
            ErrorInfo writeErrorInfo = (ErrorInfo) args[2];
            
            if ((writeErrorInfo != null) && (byteData != null)) {
                if (writeErrorInfo.isSuccess()) {
                    ErrorInfo cancelError;
                    // byteData[1] holds the failure code, so the response must be at least 2
                    // bytes. Codes 1, 2 and 4 map to BLE errors 9, 10 and 13, and any other code
                    // maps to 15.
                    switch(byteData[1]) {
                    case 1:
                        OhqLog.w(logTag, "cancelByRegisterFailed", DebugLog.eLogKind.M, "Failure By Com mode");
                        bleDevice = mBleDevice;
                        cancelError = BLEErrorCode.makeError(9);
                        break;

                    case 2:
                        OhqLog.w(logTag, "cancelByRegisterFailed", DebugLog.eLogKind.M, "Failure By HardWare");
                        bleDevice = mBleDevice;
                        cancelError = BLEErrorCode.makeError(10);
                        break;

                    case 4:
                        OhqLog.w(logTag, "cancelByRegisterFailed", DebugLog.eLogKind.M, "Failure By Encryption Unfinished");
                        bleDevice = mBleDevice;
                        cancelError = BLEErrorCode.makeError(13);
                        break;

                    default:
                        OhqLog.e(logTag, "cancelByRegisterFailed", DebugLog.eLogKind.M,
                                "Failure By Other : ", DataConvert.byteToHexString(byteData));
                        bleDevice = mBleDevice;
                        cancelError = BLEErrorCode.makeError(15);
                        break;
                    }
                    errorInfo = cancelError;
                } else {
                    // A failed write passes its own error through unchanged.
                    errorInfo = writeErrorInfo;
                    bleDevice = mBleDevice;
                }
            } else {
                // A missing response or write result is treated the same as malformed arguments.
                errorInfo = OHQErrorCode.makeError(11);
                bleDevice = mBleDevice;
            }

            // Every path ends in a cancel, so this action always ends the connection attempt.
            bleDevice.connectCancel(errorInfo);
        }
    };
    
}
