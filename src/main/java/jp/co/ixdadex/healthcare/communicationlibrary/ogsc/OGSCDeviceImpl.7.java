package jp.co.ixdadex.healthcare.communicationlibrary.ogsc;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import java.util.ArrayList;
import java.util.Locale;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetCommunicateLogCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQSysCommand;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQWlpDevice;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.ChoicePseudoState;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IAction;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IDoAction;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IGuard;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IIssueEventResult;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.ITimeout;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.JunctionPseudoState;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Region;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.SinkState;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.State;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.StateMachine;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;

public class OGSCDeviceImpl implements OGSCDevice {

    /** Handler. */
    private Handler handler;
    /** ログ用タグ名. */
    String logTag;
    /** OHQWlpDeviceクラス. */
    private OHQWlpDevice wlpDevice;
    private MemoryMapAnalyzer dataIndexer;
    /** Preferences保存用. */
    private SharedPreferences preferences;
    private Bundle commandConfig;
    private Bundle definitionBundle;
    /**
     * Read by filterUserBundle; may be null.
     */
    private ArrayList<Integer> deviceIds;
    private ArrayList<Integer> pendingIds;
    private boolean busy;
    /** Notify設定一覧. */
    private ArrayList<OGSCNotificationSetting> notificationSettings;
    private OGSCOnGetCommunicateLogCallback communicateLogCallback;

    /**
     * Prepares data for sending and returns a new array. The input array is not modified. Returns
     * null for null, empty or odd-length input.
     */
    static byte[] convertSendData(OGSCDeviceImpl device, byte[] data) {
        DebugLog.eLogKind logKind = DebugLog.eLogKind.S;
        int index = 0;
        if (data == null) {
            OGSCLog.d(device.logTag, DebugLog.eLogKind.M, "data is null.");
            return null;
        }
        int length = data.length;
        // Odd lengths are refused because the data is handled as 16-bit words. An even length also
        // keeps index + 1 inside the array during the swap.
        if (length % 2 == 0 && length != 0) {
            byte[] converted = new byte[length];
            System.arraycopy(data, 0, converted, 0, length);
            MemoryMapAnalyzer analyzer = device.dataIndexer;
            DebugLog.eLogKind readStartLogKind = DebugLog.eLogKind.S;
            // Bundle.getInt gives 0 for a missing key. Only the exact value 1 swaps bytes; any
            // other value copies the data unchanged.
            int reverseSendData = analyzer.settings.getInt("reverseSendData", 0);
            DebugLog.eLogKind readEndLogKind = DebugLog.eLogKind.E;
            Integer.valueOf(reverseSendData);
            // Swap the two bytes of every 16-bit word
            if (reverseSendData == 1) {
                // Example: {0x01, 0x02, 0x03, 0x04} becomes {0x02, 0x01, 0x04, 0x03}.
                for (; index < length; index += 2) {
                    int next = index + 1;
                    converted[index] = data[next];
                    converted[next] = data[index];
                }
            }
            DebugLog.eLogKind endLogKind = DebugLog.eLogKind.E;
            return converted;
        }
        OGSCLog.d(device.logTag, DebugLog.eLogKind.M, "data length error");
        return null;
    }

    /**
     * Builds a write command whose two-byte value holds one notify-enable bit per notification
     * setting. An empty list gives 0.
     */
    private OHQSysCommand createNotifySettingCommand() {
        DebugLog.eLogKind startLogKind = DebugLog.eLogKind.S;

        int notifyFlags = 0;
        for (int i = 0; i < notificationSettings.size(); ++i) {
            // Setting i sets bit i. Each term is a distinct bit, so adding works like OR. Example:
            // enabled, disabled, enabled gives 1 + 4 = 5.
            notifyFlags += (notificationSettings.get(i).getNotifyEnable() ? 1 : 0) << i;
        }

        // The flags are sent little-endian, so 5 becomes the bytes {0x05, 0x00}.
        OHQSysCommand command = this.createBleWriteCommand(
                130,
                DataConvert.uint16ToByte(notifyFlags, DataConvert.DataConvertByteOrder.LITTLE_ENDIAN)
        );

        DebugLog.eLogKind endLogKind = DebugLog.eLogKind.E;

        return command;
    }

    /**
     * Returns how many payload bytes one read may carry. Returns -1 when the record size for
     * dataType is missing or not positive.
     */
    static int getReadBlockSize(OGSCDeviceImpl device, int dataType) {
        DebugLog.eLogKind logKind = DebugLog.eLogKind.SE;
        Bundle format = device.getDataFormatBundle();
        int headerSize = format.getInt("data_response_header_size");
        int checkSize = format.getInt("data_response_check_size");
        // The frame is capped by both the device limit and the configured frame length, and the
        // header and check bytes are taken off. Example: min(128, 110) - (8 + 2) = 100.
        int payloadSize = Math.min(device.wlpDevice.getMaxCommandSize(), device.commandConfig.getInt("single_access_read_frame_length")) - (headerSize + checkSize);
        // With split vital blocks the whole payload is used, and no record size is needed.
        if (device.commandConfig.getBoolean("split_vital_block_support")) {
            return payloadSize;
        }
        // Locale.US keeps the digits in the key ASCII whatever the default locale is.
        int dataSize = format.getInt(String.format(Locale.US, "data_%d_size", dataType));
        // A missing key reads as 0. Refusing values of 0 or less also keeps the modulo below from
        // dividing by zero. Example: payload 100 with record size 14 gives 98, which is seven
        // records.
        if (dataSize <= 0) {
            return -1;
        }
        // Round down to a whole number of records
        return payloadSize - payloadSize % dataSize;
    }

    /**
     * Keeps only the entries keyed by this device's IDs in decimal, plus the common entry "0". It
     * then passes the result to buildUserDataBundle.
     */
    static Bundle filterUserBundle(OGSCDeviceImpl device, Bundle bundle) {
        DebugLog.eLogKind startLogKind = DebugLog.eLogKind.S;
        Bundle filtered = new Bundle();
        ArrayList<Integer> ids = device.deviceIds;
        // With no ID list, only the common entry "0" survives. IDs with no entry in the bundle are
        // skipped.
        if (ids != null) {
            for (Integer id : ids) {
                DebugLog.eLogKind loopLogKind = DebugLog.eLogKind.M;
                String key = id.toString();
                Bundle userBundle = bundle.getBundle(key);
                if (userBundle != null) {
                    filtered.putBundle(key, userBundle);
                }
            }
        }
        // "0" is added after the IDs. If 0 is also among the IDs, the same bundle is stored under
        // the same key twice, which leaves one entry.
        Bundle commonBundle = bundle.getBundle("0");
        if (commonBundle != null) {
            filtered.putBundle("0", commonBundle);
        }
        Bundle result = device.buildUserDataBundle(filtered);
        DebugLog.eLogKind endLogKind = DebugLog.eLogKind.E;
        return result;
    }

    // =============================================================================================
    // <private>
    // =============================================================================================

    //**********************************************************************************************
    // <StateMachine>
    //----------------------------------------------------------------------------------------------
    private IAction disconnectedEntryAction;
    private IAction connectAction;
    private IAction disconnectAction;
    private IAction connectRequestAction;
    private IAction startConnectAction;
    private IAction connectCancelAction;
    private IAction disconnectRequestAction;
    private IAction communicateErrorAction;
    private IAction finishWlComAction;
    private IAction removeSysCommandAction;
    private IAction readAction;
    private IAction sysComResAction;
    private IAction cleanupAction;
    private IAction streamSuccessAction;
    private IAction clearCallbacksAction;
    private IAction keepAliveAction;
    private IAction countIgnoredErrorAction;
    private IAction finishAction;
    private IDoAction checkMemoryMapAction;
    private IDoAction doReceiveAction;
    private IAction accessStartSuccessAction;
    private IAction checkProductIndexAction;
    private IAction getDeviceIdAction;
    private IAction deviceDetailsSuccessAction;
    private IAction notifyProductIndexAction;
    private IAction cancelAction;
    private IAction getDeviceSettingAction;
    private IAction readIndexEntryAction;
    private IDoAction doVerifyAction;
    private IAction notifyAction;
    private IAction parseReadIndexAction;
    private IAction deviceSettingBranchAction;
    private IAction parseAction;
    private IAction readMeasurementBranchAction;
    private IAction decodeAction;
    private IDoAction doSendAction;
    private IDoAction doWaitAction;
    private IAction measurementIndexSuccessAction;
    private IAction measurementIndexExtraAction;
    private IAction finishMeasurementAction;
    private IAction keepAliveBranchAction;
    private IAction setDeviceSettingAction;
    private IAction scanAction;
    private IDoAction doScanAction;
    private IAction makeWriteIndexAction;
    private IAction getDeviceDetailsAction;
    private IAction openAction;
    private IDoAction doOpenAction;
    private IAction closeAction;
    private IDoAction doCloseAction;
    private IAction finishSysCommandAction;
    private IAction sendTaskCommandAction;
    private IDoAction doBindAction;
    private IAction finishTaskCommandAction;
    private IAction clearCommandsAction;
    private IDoAction doDataAction;
    private IDoAction doFinishAction;
    private IAction finalAction;
    private IGuard isStreamGuard;
    private IGuard isConnectedGuard;
    private IGuard accessEndBleGuard;
    private IGuard accessEndGuard;
    private IGuard hasSerialIdGuard;
    private IGuard hasProductIndexCallbackGuard;
    private IGuard deviceSettingSuccessGuard;
    private IGuard hasVitalDataCallbackGuard;
    private IGuard disconnectGuard;
    private IGuard isFirmwareUpdateSupportedGuard;
    private IGuard needDeviceDetailsGuard;
    private IGuard hasReadIndexGuard;
    private IGuard hasUnsentUserIdsGuard;
    private IGuard hasUnsentIndexIdsGuard;
    private ITimeout connectTimeout;
    private ITimeout connectionCancelDelay;
    private StateMachine stateMachine;
    private State disconnectedState;
    private State connectingState;
    private State connectedState;
    private State disconnectingState;
    private IIssueEventResult eventResult;

    /**
     * Builds the machine once, on first call; later calls return the same instance. It is
     * synchronized so two first calls cannot build two machines or start two handler threads.
     */
    private synchronized StateMachine getStateMachine() {
        if (stateMachine == null) {
            DebugLog.eLogKind handlerStartLogKind = DebugLog.eLogKind.S;

            // One handler thread per device object, started only when the machine is first built.
            HandlerThread thread = new HandlerThread("OGSC_DEVICE_HANDLER");
            thread.start();
            handler = new Handler(thread.getLooper());

            DebugLog.eLogKind handlerEndLogKind = DebugLog.eLogKind.E;

            DebugLog.eLogKind startLogKind = DebugLog.eLogKind.S;
            // Every action, guard and timeout field is passed to the machine by value while it is
            // being built. Each one must be assigned before the first call to this method;
            // assigning a field afterwards does not reach the machine already built.
            stateMachine = new StateMachine("OGSC:");
            //------------------------------------------------------------------------------------------------------------------------
            // State
            //------------------------------------------------------------------------------------------------------------------------
            disconnectedState = new State(stateMachine, connectAction, null, null, "DISCONNECTED").addEntry(disconnectedEntryAction);
            connectingState = new State(stateMachine, connectAction, null, null, "CONNECTING");
            connectedState = new State(stateMachine, connectAction, null, null, "CONNECTED");
            disconnectingState = new State(stateMachine, connectAction, null, null, "DISCONNECTING");
            //------------------------------------------------------------------------------------------------------------------------
            // Pseudo
            //------------------------------------------------------------------------------------------------------------------------
            JunctionPseudoState disconnectJunction = new JunctionPseudoState(stateMachine, "DISCONNECT_JUNCTION");
            //------------------------------------------------------------------------------------------------------------------------
            // Region 1-1
            //------------------------------------------------------------------------------------------------------------------------
            Region region1_1 = connectedState.addRegion();
            State communicationState = new State(region1_1, cleanupAction, null, null, "COMMUNICATION");
            State finishCommunicationState = new State(region1_1, clearCommandsAction, null, null, "FINISH_COMMUNICATION");
            // Region 2-1
            //--------------------------------------------------------------------------------------------------------------------
            Region region2_1 = communicationState.addRegion();
            // Each return to WAITING_REQUEST runs clearCallbacksAction on entry.
            State waitingRequestState = new State(region2_1, clearCommandsAction, null, null, "WAITING_REQUEST").addEntry(clearCallbacksAction);
            State checkingMemoryMapState = new State(region2_1, null, checkMemoryMapAction, null, "CHECKING_MEMORY_MAP");
            State gettingSerialIdState = new State(region2_1, null, null, null, "GETTING_SERIAL_ID");
            State gettingDeviceSettingState = new State(region2_1, null, null, null, "GETTING_DEVICE_SETTING");
            State readingMeasurementState = new State(region2_1, null, null, null, "READING_MEASUREMENT");
            State settingDeviceSettingState = new State(region2_1, this.scanAction, null, null, "SETTING_DEVICE_SETTING");
            State settingNotifySettingState = new State(region2_1, null, null, null, "SETTING_NOTIFY_SETTING");
            State sendingTaskCommandState = new State(region2_1, null, null, null, "SENDING_TASK_COMMAND");
            // Reaching this sink ends COMMUNICATION's region. The transition set for
            // communicationState with no event then moves to FINISH_COMMUNICATION.
            SinkState endCommunicationState = new SinkState(region2_1, "END_COMMUNICATION");
            ChoicePseudoState onGetSerialIdChoice = new ChoicePseudoState(region2_1, "BRANCH_ON_GET_SERIAL_ID");
            ChoicePseudoState onGetDeviceSettingChoice = new ChoicePseudoState(region2_1, "BRANCH_ON_GET_DEVICE_SETTING");
            ChoicePseudoState onFinishReadingMeasurementChoice = new ChoicePseudoState(region2_1, "BRANCH_ON_FINISH_READ_MEASUREMENT");
            // INNER_EVT_WL_BLOCK_LENGTH_CHANGED can arrive while getting the device setting,
            // reading measurements or writing the device setting. In each case it leads here, runs
            // clearCommandsAction and restarts the whole chain at CHECKING_MEMORY_MAP.
            JunctionPseudoState joinChangeWlBlockLength = new JunctionPseudoState(region2_1, "JOIN_CHANGE_WL_BLOCK_LENGTH");
            // Region 2-2
            //--------------------------------------------------------------------------------------------------------------------
            Region region2_2 = finishCommunicationState.addRegion();
            // Finishing runs in this order: optionally send the access end BLE value, optionally
            // send access end, then either end or wait in CANCELING, depending on disconnectGuard.
            ChoicePseudoState branchAccessEndBleValue = new ChoicePseudoState(region2_2, "BRANCH_ACCESS_END_BLE_VALUE");
            State sendingAccessEndBleValueState = new State(region2_2, null, this.doDataAction, null, "SENDING_ACCESS_END_BLE_VALUE");
            ChoicePseudoState branchAccessEndChoice = new ChoicePseudoState(region2_2, "BRANCH_ACCESS_END");
            State sendingAccessEndState = new State(region2_2, null, this.doFinishAction, finalAction, "SENDING_ACCESS_END");
            ChoicePseudoState onDisconnectChoice = new ChoicePseudoState(region2_2, "BRANCH_KEEP_CONNECTION");
            // CANCELING has no event of its own. It carries the TIMEOUT_DELAY_DISCONNECT timer set
            // up with connectionCancelDelay and connectCancelAction.
            State cancelingState = new State(region2_2, null, null, null, "CANCELING");
            SinkState endFinishCommunicationState = new SinkState(region2_2, "END_FINISH_COMMUNICATION");
            // Region 3-1
            //--------------------------------------------------------------------------------------------------------------------------------------
            Region region3_1 = waitingRequestState.addRegion();
            // No transition names IDLE, so KEEPING_ALIVE is the only state in this region that is
            // ever targeted.
            new State(region3_1, null, null, null, "IDLE");
            // KEEPING_ALIVE is entered from BRANCH_ON_FINISH_READ_MEASUREMENT when
            // hasVitalDataCallbackGuard holds. It holds the TIMEOUT_KEEP_ALIVE timer built from
            // connectTimeout and keepAliveAction.
            State keepingAliveState = new State(region3_1, null, null, null, "KEEPING_ALIVE");
            // Region 3-2
            //--------------------------------------------------------------------------------------------------------------------
            Region region3_2 = gettingSerialIdState.addRegion();
            ChoicePseudoState getSerialIdChoice = new ChoicePseudoState(region3_2, "BRANCH_GET_SERIAL_ID");
            State sendingAccessStartState = new State(region3_2, null, this.doReceiveAction, null, "SENDING_ACCESS_START");
            ChoicePseudoState supportWlidChoice = new ChoicePseudoState(region3_2, "BRANCH_SUPPORT_WLID");
            State checkingProductIndexState = new State(region3_2, this.checkProductIndexAction, null, null, "CHECKING_PRODUCT_INDEX");
            State gettingDeviceIdState = new State(region3_2, this.getDeviceIdAction, null, null, "GETTING_DEVICE_ID");
            SinkState endGettingSerialIdState = new SinkState(region3_2, "END_GETTING_SERIAL_ID");
            // Region 3-3
            //--------------------------------------------------------------------------------------------------------------------
            Region region3_3 = gettingDeviceSettingState.addRegion();
            ChoicePseudoState getDeviceSettingChoice = new ChoicePseudoState(region3_3, "BRANCH_DEVICE_SETTING");
            State readingReadIndexState = new State(region3_3, this.readIndexEntryAction, this.doVerifyAction, null, "READING_READ_INDEX");
            State parsingReadIndexState = new State(region3_3, this.parseReadIndexAction, null, null, "PARSING_READ_INDEX");
            SinkState endGettingDeviceSettingState = new SinkState(region3_3, "END_GETTING_DEVICE_SETTING");
            // Region 3-4
            //--------------------------------------------------------------------------------------------------------------------
            Region region3_4 = readingMeasurementState.addRegion();
            ChoicePseudoState readMeasurementChoice = new ChoicePseudoState(region3_4, "BRANCH_READ_MEASUREMENT");
            // Loops once per user: READING_USER_MEASUREMENT returns here until
            // hasUnsentUserIdsGuard fails. WAIT_PARSE_MEASUREMENT then waits for
            // INNER_EVT_FINISH_MEASUREMENT.
            ChoicePseudoState hasUnsentUserIdChoice = new ChoicePseudoState(region3_4, "BRANCH_HAS_UNSENT_USER_ID");
            State readingUserMeasurementState = new State(region3_4, this.decodeAction, null, null, "READING_USER_MEASUREMENT");
            State waitParseMeasurementState = new State(region3_4, this.finishMeasurementAction, null, null, "WAIT_PARSE_MEASUREMENT");
            SinkState endReadingMeasurementState = new SinkState(region3_4, "END_READING_MEASUREMENT");
            // Region 3-5
            //--------------------------------------------------------------------------------------------------------------------
            Region region3_5 = settingDeviceSettingState.addRegion();
            State writingWriteIndexState = new State(region3_5, null, this.doScanAction, null, "WRITING_WRITE_INDEX");
            ChoicePseudoState getDeviceDetailsChoice = new ChoicePseudoState(region3_5, "BRANCH_GET_DEVICE_DETAILS");
            State gettingDeviceDetailsState = new State(region3_5, this.getDeviceDetailsAction, null, null, "GETTING_DEVICE_DETAILS");
            State parsingWriteIndexState = new State(region3_5, this.makeWriteIndexAction, null, null, "PARSING_WRITE_INDEX");
            SinkState endSettingDeviceSettingState = new SinkState(region3_5, "END_SETTING_DEVICE_SETTING");
            // Region 3-6
            //--------------------------------------------------------------------------------------------------------------------
            Region region3_6 = settingNotifySettingState.addRegion();
            State startNotifySettingState = new State(region3_6, null, this.doOpenAction, null, "START_NOTIFY_SETTING");
            State writingNotifySettingState = new State(region3_6, this.closeAction, this.doCloseAction, null, "WRITING_NOTIFY_SETTING");
            State endNotifySettingState = new State(region3_6, null, this.doDataAction, null, "END_NOTIFY_SETTING");
            SinkState endSettingNotifySettingState = new SinkState(region3_6, "END_SETTING_NOTIFY_SETTING");
            // Region 3-7
            //--------------------------------------------------------------------------------------------------------------------
            Region region3_7 = sendingTaskCommandState.addRegion();
            State sendingSingleTaskCommandState = new State(region3_7, null, this.doBindAction, null, "SENDING_SINGLE_TASK_COMMAND");
            SinkState endSendingTaskCommandState = new SinkState(region3_7, "END_SENDING_TASK_COMMAND");
            // Region 4-1
            //--------------------------------------------------------------------------------------------------------------------
            Region region4_1 = readingUserMeasurementState.addRegion();
            // Loops once per index: build the commands, read the index, then
            // BRANCH_HAS_UNSENT_INDEX repeats while hasUnsentIndexIdsGuard holds.
            State makingMeasurementCommandsState = new State(region4_1, null, this.doSendAction, null, "MAKING_MEASUREMENT_COMMANDS");
            State readingMeasurementIndexState = new State(region4_1, null, this.doWaitAction, null, "READING_MEASUREMENT_INDEX");
            ChoicePseudoState hasUnsentIndexIdChoice = new ChoicePseudoState(region4_1, "BRANCH_HAS_UNSENT_INDEX");
            SinkState endReadingUserMeasurementState = new SinkState(region4_1, "END_READING_USER_MEASUREMENT");
            //------------------------------------------------------------------------------------------------------------------------
            // Transition
            //------------------------------------------------------------------------------------------------------------------------
            // DISCONNECTED
            disconnectedState.setTransaction("CMD_SET_DEVICE_PARAMETER", null, null, this.disconnectAction, null);
            // connectRequestAction runs before startConnectAction because it is chained first.
            disconnectedState.setTransaction("CMD_CONNECT", null, connectingState, this.connectRequestAction, null).addAction(this.startConnectAction);
            // connectingState
            connectingState.setTransaction("EVT_CONNECTED", null, connectedState, null, null);
            connectingState.setTransaction("EVT_DISCONNECTING", null, disconnectingState, null, null);
            // Every EVT_DISCONNECTED, from CONNECTING, CONNECTED or DISCONNECTING, goes through
            // DISCONNECT_JUNCTION. That way disconnectedEntryAction runs on each return to
            // DISCONNECTED.
            connectingState.setTransaction("EVT_DISCONNECTED", null, disconnectJunction, null, null);
            connectingState.setTransaction("INNER_EVT_COMMUNICATE_ERROR", null, disconnectJunction, this.communicateErrorAction, null);
            // CMD_DISCONNECT while connecting does not change state. The move to DISCONNECTED
            // happens only when EVT_DISCONNECTED or a communicate error follows.
            connectingState.setTransaction("CMD_DISCONNECT", null, null, this.disconnectRequestAction, null).addAction(this.connectCancelAction);
            // connectedState
            connectedState.setTransaction("EVT_DISCONNECTING", null, disconnectingState, null, null);
            connectedState.setTransaction("EVT_DISCONNECTED", null, disconnectJunction, null, null);
            // These three responses are handled at the CONNECTED level, so their actions run
            // whichever nested state is active.
            connectedState.setTransaction("EVT_ON_STREAM_SUCCESS", null, null, this.streamSuccessAction, null);
            connectedState.setTransaction("EVT_WL_COM_RES", null, null, this.readAction, null);
            connectedState.setTransaction("EVT_SYS_COM_RES", null, null, this.sysComResAction, null);
            // disconnectingState
            disconnectingState.setTransaction("EVT_DISCONNECTED", null, disconnectJunction, null, null);
            // disconnectJunction
            disconnectJunction.setTransaction(null, disconnectedState, null, null);
            // communicationState
            communicationState.setTransaction(null, finishCommunicationState, null, null);
            // A disconnect request or any error from a state nested in COMMUNICATION leaves the
            // current phase. Control moves to FINISH_COMMUNICATION, which always runs before
            // communication can resume.
            communicationState.setTransaction("CMD_DISCONNECT", null, finishCommunicationState, this.disconnectRequestAction, null);
            communicationState.setTransaction("INNER_EVT_COMMUNICATE_ERROR", null, finishCommunicationState, this.communicateErrorAction, null);
            communicationState.setTransaction("INNER_EVT_WL_COM_RES_ERROR", null, finishCommunicationState, this.communicateErrorAction, null);
            communicationState.setTransaction("INNER_EVT_SYS_COM_RES_ERROR", null, finishCommunicationState, this.communicateErrorAction, null);
            communicationState.setTransaction("EVT_DEVICE_DETAILS_ERROR", null, finishCommunicationState, this.communicateErrorAction, null);
            // finishCommunicationState
            finishCommunicationState.setTransaction(null, communicationState, this.countIgnoredErrorAction, null);
            // During FINISH_COMMUNICATION a further CMD_DISCONNECT is acted on only when
            // disconnectGuard holds.
            finishCommunicationState.setTransaction("CMD_DISCONNECT", this.disconnectGuard, null, this.disconnectRequestAction, null);
            // waitingRequestState
            waitingRequestState.setTransaction("CMD_GET_SERIAL_ID", null, checkingMemoryMapState, this.finishAction, null);
            // All four requests enter CHECKING_MEMORY_MAP and then GETTING_SERIAL_ID. The phases
            // run in a fixed chain: serial ID, device setting, measurement, then device setting
            // write. Each later phase is reached only by passing the earlier ones, and the choice
            // points after each phase decide whether to go back to WAITING_REQUEST or go on.
            waitingRequestState.setTransaction("CMD_GET_DEVICE_SETTING", null, checkingMemoryMapState, this.getDeviceSettingAction, null);
            waitingRequestState.setTransaction("CMD_READ_MEASUREMENT", null, checkingMemoryMapState, this.parseAction, null);
            waitingRequestState.setTransaction("CMD_SET_DEVICE_SETTING", null, checkingMemoryMapState, setDeviceSettingAction, null);
            // Notify setting and task command requests skip the memory map check and the serial ID
            // chain.
            waitingRequestState.setTransaction("CMD_SET_NOTIFY_SETTING", null, settingNotifySettingState, this.openAction, null);
            waitingRequestState.setTransaction("CMD_SEND_TASK_COMMAND", null, sendingTaskCommandState, sendTaskCommandAction, null);
            // CMD_SET_DEVICE_PARAMETER is accepted only here and in DISCONNECTED. Both places run
            // disconnectAction without changing state.
            waitingRequestState.setTransaction("CMD_SET_DEVICE_PARAMETER", null, null, this.disconnectAction, null);
            // checkingMemoryMapState
            checkingMemoryMapState.setTransaction(null, gettingSerialIdState, null, null);
            // gettingSerialIdState
            gettingSerialIdState.setTransaction(null, onGetSerialIdChoice, null, null);
            // An ignored error while getting the serial ID goes straight back to WAITING_REQUEST
            // with cancelAction. It does not pass through FINISH_COMMUNICATION.
            gettingSerialIdState.setTransaction("INNER_EVT_IGNORE_ERROR", null, waitingRequestState, this.cancelAction, null);
            // onGetSerialIdChoice
            onGetSerialIdChoice.setTransaction(hasProductIndexCallbackGuard, waitingRequestState, notifyProductIndexAction, null, gettingDeviceSettingState, null, null);
            // gettingDeviceSettingState
            gettingDeviceSettingState.setTransaction("INNER_EVT_WL_BLOCK_LENGTH_CHANGED", null, joinChangeWlBlockLength, null, null);
            gettingDeviceSettingState.setTransaction(null, onGetDeviceSettingChoice, null, null);
            // onGetDeviceSettingChoice
            onGetDeviceSettingChoice.setTransaction(deviceSettingSuccessGuard, waitingRequestState, deviceSettingBranchAction, null, readingMeasurementState, null, null);
            // readingMeasurementState
            readingMeasurementState.setTransaction(null, onFinishReadingMeasurementChoice, null, null);
            readingMeasurementState.setTransaction("INNER_EVT_WL_BLOCK_LENGTH_CHANGED", null, joinChangeWlBlockLength, null, null);
            // onFinishReadingMeasurementChoice
            onFinishReadingMeasurementChoice.setTransaction(
                    hasVitalDataCallbackGuard,
                    keepingAliveState,
                    this.keepAliveBranchAction,
                    null,
                    settingDeviceSettingState,
                    null,
                    null
            );
            // settingDeviceSettingState
            settingDeviceSettingState.setTransaction(null, endCommunicationState, null, null);
            settingDeviceSettingState.setTransaction("INNER_EVT_WL_BLOCK_LENGTH_CHANGED", null, joinChangeWlBlockLength, null, null);
            // settingNotifySettingState
            settingNotifySettingState.setTransaction(null, waitingRequestState, this.finishSysCommandAction, null);
            // sendingTaskCommandState
            sendingTaskCommandState.setTransaction(null, waitingRequestState, finishTaskCommandAction, null);
            // joinChangeWlBlockLength
            joinChangeWlBlockLength.setTransaction(null, checkingMemoryMapState, this.clearCommandsAction, null);
            // branchAccessEndBleValue
            branchAccessEndBleValue.setTransaction(
                    this.accessEndBleGuard,
                    sendingAccessEndBleValueState,
                    null,
                    null,
                    branchAccessEndChoice,
                    null,
                    null
            );
            // sendingAccessEndBleValueState
            sendingAccessEndBleValueState.setTransaction("INNER_EVT_SYS_COM_RES_SUCCESS", null, null, this.removeSysCommandAction, null);
            // An error response still runs removeSysCommandAction after communicateErrorAction.
            // The finishing sequence therefore goes on rather than stopping at the failed command.
            sendingAccessEndBleValueState.setTransaction("INNER_EVT_SYS_COM_RES_ERROR", null, null, this.communicateErrorAction, null).
                    addAction(this.removeSysCommandAction);
            // The step after the BLE value is taken only while isConnectedGuard holds, and it runs
            // finishSysCommandAction on the way.
            sendingAccessEndBleValueState.setTransaction(this.isConnectedGuard, branchAccessEndChoice, this.finishSysCommandAction, null);
            // branchAccessEndChoice
            branchAccessEndChoice.setTransaction(accessEndGuard, sendingAccessEndState, null, null, onDisconnectChoice, null, null);
            // sendingAccessEndState
            sendingAccessEndState.setTransaction("INNER_EVT_WL_COM_RES_SUCCESS", null, null, this.finishWlComAction, null);
            // As with the BLE value step, an error here still runs finishWlComAction.
            // BRANCH_KEEP_CONNECTION is reached either way once isStreamGuard holds.
            sendingAccessEndState.setTransaction("INNER_EVT_WL_COM_RES_ERROR", null, null, this.communicateErrorAction, null).
                    addAction(this.finishWlComAction);
            sendingAccessEndState.setTransaction(this.isStreamGuard, onDisconnectChoice, null, null);
            // onDisconnectChoice
            onDisconnectChoice.setTransaction(disconnectGuard, endFinishCommunicationState, null, null, cancelingState, null, null);
            // getSerialIdChoice
            getSerialIdChoice.setTransaction(hasSerialIdGuard, endGettingSerialIdState, null, null, sendingAccessStartState, null, null);
            // sendingAccessStartState
            sendingAccessStartState.setTransaction("INNER_EVT_WL_COM_RES_SUCCESS", null, null, this.accessStartSuccessAction, null).addAction(this.finishWlComAction);
            // The states that exchange WL commands move on only once isStreamGuard holds, not on
            // the success event itself. The success event only runs its actions.
            sendingAccessStartState.setTransaction(this.isStreamGuard, supportWlidChoice, null, null);
            // supportWlidChoice
            supportWlidChoice.setTransaction(this.isFirmwareUpdateSupportedGuard, checkingProductIndexState, null, null, gettingDeviceIdState, null, null);
            // checkingProductIndexState
            checkingProductIndexState.setTransaction(hasSerialIdGuard, endGettingSerialIdState, null, null);
            // gettingDeviceIdState
            gettingDeviceIdState.setTransaction("EVT_DEVICE_DETAILS_SUCCESS", null, null, this.deviceDetailsSuccessAction, null);
            gettingDeviceIdState.setTransaction(hasSerialIdGuard, endGettingSerialIdState, null, null);
            // getDeviceSettingChoice
            getDeviceSettingChoice.setTransaction(hasReadIndexGuard, endGettingDeviceSettingState, null, null, readingReadIndexState, null, null);
            // readingReadIndexState
            readingReadIndexState.setTransaction("INNER_EVT_WL_COM_RES_SUCCESS", null, null, this.notifyAction, null).addAction(this.finishWlComAction);
            readingReadIndexState.setTransaction(this.isStreamGuard, parsingReadIndexState, null, null);
            // parsingReadIndexState
            parsingReadIndexState.setTransaction(hasReadIndexGuard, endGettingDeviceSettingState, null, null);
            // readMeasurementChoice
            readMeasurementChoice.setTransaction(hasVitalDataCallbackGuard, hasUnsentUserIdChoice, this.readMeasurementBranchAction, null, endReadingMeasurementState, null, null);
            // hasUnsentUserIdChoice
            hasUnsentUserIdChoice.setTransaction(hasUnsentUserIdsGuard, readingUserMeasurementState, null, null, waitParseMeasurementState, null, null);
            // readingUserMeasurementState
            readingUserMeasurementState.setTransaction(null, hasUnsentUserIdChoice, null, null);
            // waitParseMeasurementState
            waitParseMeasurementState.setTransaction("INNER_EVT_FINISH_MEASUREMENT", null, endReadingMeasurementState, null, null);
            // writingWriteIndexState
            writingWriteIndexState.setTransaction("INNER_EVT_WL_COM_RES_SUCCESS", null, null, this.finishWlComAction, null);
            writingWriteIndexState.setTransaction(this.isStreamGuard, getDeviceDetailsChoice, null, null);
            // getDeviceDetailsChoice
            getDeviceDetailsChoice.setTransaction(needDeviceDetailsGuard, gettingDeviceDetailsState, null, null, parsingWriteIndexState, null, null);
            // gettingDeviceDetailsState
            gettingDeviceDetailsState.setTransaction("EVT_DEVICE_DETAILS_SUCCESS", null, parsingWriteIndexState, null, null);
            // parsingWriteIndexState
            parsingWriteIndexState.setTransaction(null, endSettingDeviceSettingState, null, null);
            // startNotifySettingState
            startNotifySettingState.setTransaction("INNER_EVT_SYS_COM_RES_SUCCESS", null, null, this.removeSysCommandAction, null);
            startNotifySettingState.setTransaction(this.isConnectedGuard, writingNotifySettingState, null, null);
            // writingNotifySettingState
            writingNotifySettingState.setTransaction("INNER_EVT_SYS_COM_RES_SUCCESS", null, null, this.removeSysCommandAction, null);
            writingNotifySettingState.setTransaction(this.isConnectedGuard, endNotifySettingState, null, null);
            // endNotifySettingState
            endNotifySettingState.setTransaction("INNER_EVT_SYS_COM_RES_SUCCESS", null, null, this.removeSysCommandAction, null);
            endNotifySettingState.setTransaction(this.isConnectedGuard, endSettingNotifySettingState, null, null);
            // sendingSingleTaskCommandState
            sendingSingleTaskCommandState.setTransaction("INNER_EVT_WL_COM_RES_SUCCESS", null, endSendingTaskCommandState, this.finishWlComAction, null);
            // An ignored error ends this region just like a success, so the task command request
            // always returns to WAITING_REQUEST through finishTaskCommandAction.
            sendingSingleTaskCommandState.setTransaction(
                    "INNER_EVT_IGNORE_ERROR",
                    /* guard */null,
                    endSendingTaskCommandState,
                    this.finishWlComAction,
                    null
            );
            // makingMeasurementCommandsState
            makingMeasurementCommandsState.setTransaction(null, readingMeasurementIndexState, null, null);
            // readingMeasurementIndexState
            readingMeasurementIndexState.setTransaction("INNER_EVT_WL_COM_RES_SUCCESS", null, null, this.measurementIndexSuccessAction, null).
                    addAction(this.measurementIndexExtraAction).addAction(this.finishWlComAction);
            // On success the three actions run in the order they are chained:
            // measurementIndexSuccessAction, measurementIndexExtraAction, then finishWlComAction.
            readingMeasurementIndexState.setTransaction(this.isStreamGuard, hasUnsentIndexIdChoice, null, null);
            // hasUnsentIndexIdChoice
            hasUnsentIndexIdChoice.setTransaction(hasUnsentIndexIdsGuard, makingMeasurementCommandsState, null, null, endReadingUserMeasurementState, null, null);
            // keepingAliveState
            keepingAliveState.setTransaction(
                    null,
                    null,
                    this.keepAliveAction,
                    this.connectTimeout,
                    this.connectTimeout,
                    this.eventResult,
                    "TIMEOUT_KEEP_ALIVE" // タイマーアイベント
            );
            // cancelingState
            cancelingState.setTransaction(
                    null,
                    null,
                    this.connectCancelAction,
                    this.connectionCancelDelay,
                    null,
                    this.eventResult,
                    "TIMEOUT_DELAY_DISCONNECT"
            );
            //------------------------------------------------------------------------------------------------------------------------
            // 開始
            //------------------------------------------------------------------------------------------------------------------------
            stateMachine.active();

            DebugLog.eLogKind endLogKind = DebugLog.eLogKind.E;
        }

        return stateMachine;
    }

}
