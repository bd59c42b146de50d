/*
 * Collects the string keys that name the BLE library's tunable settings: scan mode and timeouts,
 * connection limits and timeouts, pairing and bonding flags, retry counts and intervals, wake lock
 * switches and GATT server switches. A settings lookup uses only the string values, not the
 * constant names. Several constants share one value, so two names can reach the same entry.
 * Deprecated keys are kept beside their replacements, and where a deprecated key holds the same
 * string as its replacement, switching between them changes nothing at runtime. Units are stated
 * only for KEY_CONFIGURATION_WAIT_TIME, which is in milliseconds.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ble.constant;

/**
 * BLE通信ライブラリのBLE設定パラメータキーを集約したクラスです。<br> 
 *
 */
public class BLESettingKeys {
    /** スキャンモード */
    public static final String BLE_KEY_SCAN_MODE = "bleScanMode";
    /** スキャンレポート間隔 */  
    public static final String BLE_KEY_SCAN_REPORT_INTERVAL = "bleScanReportInterval";
    /**
     * Deprecated key whose value is spelled bleGardTimeOut. A lookup must use that exact string,
     * so changing the value would address a different entry from one stored under the current
     * string.
     */
    @Deprecated
    /** 接続ガードタイムアウト */  
    public static final String BLE_KEY_CONNECTION_GUARD_TO = "bleGardTimeOut";
    /** 接続最適化タイムアウト */  
    public static final String BLE_KEY_CONNECTION_OPTIMIZE_TO = "bleConnectionOptimizationTimeOut";
    /** 接続最適化補正値 */  
    public static final String BLE_KEY_CONNECTION_OPTIMIZE_TO_MARGIN = "bleConnectionOptimizationTimeOutMargin";
    /** 初回接続待ちタイムアウト */  
    public static final String BLE_KEY_CONNECTION_WAIT_TIMEOUT = "bleFirstConnectionWaitTimeOut";
    /** 接続最大数 */
    public static final String BLE_KEY_CONNECTION_LIMIT = "bleConnectionLimit";
    /**
     * Deprecated key for the parallel connection limit. Its value differs from
     * BLE_KEY_CONNECTION_LIMIT, so the two name separate entries and are not aliases of each
     * other.
     */
    @Deprecated
    /** 並行接続最大数 */
    public static final String BLE_KEY_PARALLEL_CONNECTION_LIMIT = "bleParallelConnectionLimit";
    /** 準備通信処理タイムアウト */  
    public static final String BLE_KEY_COM_PREPARE_TIMEOUT = "bleCommunicationPreparationTimeOut";
    /** システム通信処理タイムアウト */
    public static final String BLE_KEY_SYSCOM_TIMEOUT = "bleSystemCommunicationTimeOut";
    /** システム通信処理リトライ回数 */
    public static final String BLE_KEY_SYSCOM_RETRY_COUNT = "bleSystemCommunicationRetryCount";
    /** ペア確認待ちフラグ */ 
    public static final String BLE_KEY_WAIT_PAIRCONFIRM = "bleWaitPairConfirmFlag";
    /** ボンド完了待ちフラグ */
    public static final String BLE_KEY_WAIT_BONDED = "bleWaitBondedFlag";
    /** PINコード */ 
    public static final String BLE_KYE_PIN_CODE = "blePinCode";
    /**
     * Deprecated alias whose value equals BLE_KEY_AUTO_SET_PIN, so both constants read and write
     * the same bleAutoSetPinFlag entry. Despite the DEFAULT suffix, it names no separate default
     * setting, and replacing its uses with BLE_KEY_AUTO_SET_PIN changes no behaviour.
     */
    @Deprecated
    /** PINコード自動設定フラグ */ 
    public static final String BLE_KEY_AUTO_SET_PIN_DEFAULT = "bleAutoSetPinFlag";
    /** PINコード自動設定フラグ */ 
    public static final String BLE_KEY_AUTO_SET_PIN = "bleAutoSetPinFlag";
    /**
     * Deprecated alias of BLE_KEY_AUTO_PAIR with the identical value bleAutoPairFlag, so a value
     * set through either constant is seen through the other.
     */
    @Deprecated
    /** 自動ペアフラグ */  
    public static final String BLE_KEY_AUTO_PAIR_DEFAULT = "bleAutoPairFlag";
    /** 自動ペアフラグ */  
    public static final String BLE_KEY_AUTO_PAIR = "bleAutoPairFlag";
    /** 自己広告スキャン実行フラグ */ 
    public static final String BLE_KEY_SELF_ADV_SCAN = "bleSelfAdvScanFlag";
    /**
     * Deprecated key for the interval between command writes in OHQ_Block communication. No
     * replacement key with a different value is defined in this class.
     */
    @Deprecated
    /** OHQ_Block通信の各コマンド送信間隔 */
    public static final String BLE_KEY_OHQ_BLOCK_COM_WRITE_TIME_INTERVAL = "ohqBlockComWriteTimeInterval";

    /** 設定待ち時間(ms) */
    public static final String KEY_CONFIGURATION_WAIT_TIME = "keyConfigurationWaitMs";

    /** BLEスキャンの実行タイムアウト */ 
    public static final String BLE_KEY_SCAN_RUN_TIMEOUT = "bleScanRunTimeout";
    /** BLEスキャンのスクリーンオフ時の実行タイムアウト */ 
    public static final String BLE_KEY_SCAN_RUN_TIMEOUT_SCREEN_OFF = "bleScanRunTimeoutScreenOff";
    /** BLEスキャンの停止処理のタイムアウト */ 
    public static final String BLE_KEY_SCAN_BREAK_TIMEOUT = "bleScanBreakTimeout";
    /** BLEスキャン中のタイムアウト値のポーリング間隔 */ 
    public static final String BLE_KEY_SCAN_RUN_POLLING_INTERVAL = "bleScanRunPollingInterval";

    /** BlueToothからの独自メッセージ */
    public static final String BLE_KEY_BLUETOOTH_MESSAGE = "bleOsMessageFromBluetooth";

    /** Bond処理を呼び出すフラグ */
    public static final String BLE_KEY_CALL_CREATEBOND = "bleCallCreateBondFlag";
    /**
     * Deprecated alias of BLE_KEY_CALL_CREATEBOND. Both hold bleCallCreateBondFlag, so the DEFAULT
     * name reaches the same entry rather than a separately stored default.
     */
    @Deprecated
    /** Bond処理を呼び出すフラグ(default値) */
    public static final String BLE_KEY_CALL_CREATEBOND_DEFAULT = "bleCallCreateBondFlag";

    /** GATT情報をキャッシュクリアするフラグ */
    public static final String BLE_KEY_CALL_REFRESHGATT = "bleCallRefreshFlag";
    /**
     * Same pattern for the GATT cache refresh flag: it has the identical value bleCallRefreshFlag
     * as BLE_KEY_CALL_REFRESHGATT.
     */
    @Deprecated
    /** GATT情報をキャッシュクリアするフラグ(default値) */
    public static final String BLE_KEY_CALL_REFRESHGATT_DEFAULT = "bleCallRefreshFlag";

    /** RemoveBond処理を呼び出すフラグ */
    public static final String BLE_KEY_CALL_REMOVEBOND = "bleCallRemoveBondFlag";
    /**
     * Same pattern for the remove-bond flag: it has the identical value bleCallRemoveBondFlag as
     * BLE_KEY_CALL_REMOVEBOND, so either constant names one entry.
     */
    @Deprecated
    /** RemoveBond処理を呼び出すフラグ(default値) */
    public static final String BLE_KEY_CALL_REMOVEBOND_DEFAULT = "bleCallRemoveBondFlag";

    /** サーバ停止処理のタイムアウト */
    public static final String BLE_KEY_SERVER_BREAK_TIMEOUT = "bleServerBreakTimeout";
    /** 重複接続設定 */
    public static final String BLE_KEY_DUPLICATION_CONNECTION = "bleDuplicateConnection";
    /** ボンド解除完了タイムアウト */
    public static final String BLE_KEY_DONE_REMOVEBOND_TIMEOUT = "bleDoneRemoveBondTimeout";
    /** スキャン用WakeLockの有効、無効 */
    public static final String BLE_KEY_WAKE_LOCK_FOR_SCAN = "bleWakeLockForScan";
    /** スキャン用WakeLockのタイムアウト */
    public static final String BLE_KEY_WAKE_LOCK_FOR_SCAN_TIMEOUT = "bleWakeLockForScanTimeout";
    /** 切断完了の監視タイムアウト */
    public static final String BLE_KEY_DONE_DISCONNECT_TIMEOUT = "bleDoneDisconnectTimeout";
    /** 切断完了の監視タイムアウト(リトライ時) */
    public static final String BLE_KEY_DONE_DISCONNECT_FOR_RETRY_TIMEOUT = "bleDoneDisconnectForRetryTimeout";
    /** 強制RemoveBond(切断)の監視タイムアウト */
    public static final String BLE_KEY_FORCED_REMOVEBOND_FOR_DISCONNECT_TIMEOUT = "bleForcedRemovebondForDisconnectTimeout";
    /** 接続状態が不安定だった場合のリトライ回数 */
    public static final String BLE_KEY_UNSTABLE_RETRY_COUNT = "bleUnstableConnectionRetryCount";
    /** 接続状態が不安定だった場合の通信タイムアウト */
    public static final String BLE_KEY_UNSTABLE_CONNECTION_TIMEOUT = "bleUnstableConnectionTimeout";
    /** ConnectGattの待ち間隔 */
    public static final String BLE_KEY_WAIT_CONNECT_GATT_INTERVAL = "bleWaitConnectGattInterval";
    /** Discover Serviceをリトライする間隔 */
    public static final String BLE_KEY_DISCOVER_SERVICES_RETRY_INTERVAL = "bleDiscoverServicesRetryInterval";
    /** CallCreateBondのリトライまでの猶予時間 */
    public static final String BLE_KEY_CALL_CREATEBOND_LIMIT = "bleCallCreateBondLimit";
    /** CallCreateBondのリトライ回数 */
    public static final String BLE_KEY_CALL_CREATEBOND_LIMIT_RETRY = "bleCallCreateBondLimitRetry";
    /** CallCreateBondのリトライのタイムアウト */
    public static final String BLE_KEY_CALL_CREATEBOND_RETRY_TIMEOUT = "bleCallCreateBondRetryTimeout";
    /** 接続確定のタイムアウト */
    public static final String BLE_KEY_CONFIRMED_CONNECTED_TIMEOUT = "bleConfirmedConnectedTimeout";
    /** サービス探索処理のタイムアウト */
    public static final String BLE_KEY_DISCOVER_SERVICE_TIMEOUT = "bleDiscoverServiceTimeout";
    /** サービス探索後の処理のタイムアウト */
    public static final String BLE_KEY_AFTER_DISCOVER_SERVICES_TIMEOUT = "bleAfterDiscoverServicesTimeout";
    /** ConnectGattのWakeLockの有効、無効 */
    public static final String BLE_KEY_WAKE_LOCK_FOR_CONNECT = "wakeLockForConnect";
    /** ConnectGattのWakeLockのタイムアウト */
    public static final String BLE_KEY_WAKE_LOCK_FOR_CONNECT_TIMEOUT = "wakeLockForConnectTimeout";
    /** GATT通信処理タイムアウト */
    public static final String BLE_KEY_GATT_COMMUNICATION_TIMEOUT = "bleGattCommunicationTimeout";
    /** CANSサーバ機能の有効・無効フラグ */
    public static final String BLE_KEY_CANS_SERVER_ENABLED = "bleCANSServerEnabled";
    /** CTSサーバ機能の有効・無効フラグ */
    public static final String BLE_KEY_CTS_SERVER_ENABLED = "bleCTSServerEnabled";
    /** GATTクローズ処理のタイムアウト */
    public static final String BLE_KEY_CLOSE_GATT_TIMEOUT = "bleCloseGattTimeout";
    /** GATT通信のリトライ間隔 */
    public static final String BLE_KEY_GATT_COMMUNICATION_RETRY_INTERVAL = "bleGattCommunicationRetryInterval";

}
