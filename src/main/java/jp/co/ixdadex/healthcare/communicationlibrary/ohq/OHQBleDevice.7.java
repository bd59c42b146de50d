package jp.co.ixdadex.healthcare.communicationlibrary.ohq;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Random;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLEDevice;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.ChoicePseudoState;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Define.EIssueEventResult;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IAction;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IGuard;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.ITimeout;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.JunctionPseudoState;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Region;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.SinkState;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.State;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.StateMachine;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ObjectCopy;

/**
 * Device object driven by a lazily built hierarchical state machine. It serves both the
 * OHQStpDevice and OHQWlpDevice interfaces: once CONNECTED, BRANCH_CONNECT_MODE routes into either
 * WLP_MODE or STP_MODE.
 */
public class OHQBleDevice implements OHQStpDevice, OHQWlpDevice {
    private static final Bundle defaultParameters;

    private Handler handler;

    ArrayList<OHQNotificationSetting> notificationSettings = null;

    private Context context = null;

    private BLEDevice mBleDevice = null;

    private SessionInfo sessionInfo = null;

    private Bundle parameters = ObjectCopy.deepCopy(OHQBleDevice.defaultParameters);

    private StateMachine stateMachine = null;

    private State disconnectedState = null;

    private State connectingState = null;

    private State connectedState = null;

    private State communicatingState = null;

    private State communicationState = null;

    /**
     * Starts at 2, so isStateThreeGuard fails until deviceState is set to 3.
     */
    private int deviceState = 2;

    private OHQWlCommand currentWlCommand = null;

    private int commandIndex = 0;

    /**
     * Bound to the WRITING_COM_OUT timeout, so every send expiry adds one before the retry
     * decision. sessionInfo must already be set by initSessionInfo.
     */
    private IAction incrementCounterAction = new IAction() {
        @Override
        public final void callback(Object o, Object... os) {
            OHQBleDevice.this.sessionInfo.statistics.wlSendTimeoutCount += 1L;
        }
    };

    private IGuard isStateThreeGuard = new IGuard() {
        @Override
        public final boolean callback(Object o, Object... os) {
            return OHQBleDevice.this.deviceState == 3;
        }
    };

    /**
     * Selects registering over authenticating in BRANCH_PAIRING_MODE.
     */
    private IGuard isDirectConnectGuard = new IGuard() {
        @Override
        public final boolean callback(Object o, Object... os) {
            String tag = OHQBleDevice.this.logTag;
            DebugLog.eLogKind l_eLogKind = DebugLog.eLogKind.SE;
            return OHQBleDevice.this.mBleDevice.getConnectMode() == 0;
        }
    };

    // True when the first ErrorInfo among the arguments reports success
    private IGuard isResultSuccessGuard = new IGuard() {
        @Override
        public final boolean callback(Object o, Object... os) {
            // Null arguments, or no ErrorInfo among them, count as failure, so the guarded
            // transition is not taken.
            if (os == null) {
                return false;
            }
            for (Object arg : os) {
                if (arg instanceof ErrorInfo) {
                    return ((ErrorInfo) arg).isSuccess();
                }
            }
            return false;
        }
    };

    private IGuard hasPendingWlCommandGuard = new IGuard() {
        @Override
        public final boolean callback(Object o, Object... os) {
            String tag = OHQBleDevice.this.logTag;
            DebugLog.eLogKind l_eLogKind = DebugLog.eLogKind.SE;
            return !OHQBleDevice.this.wlCommandQueue.isEmpty();
        }
    };

    private IGuard hasPendingSysCommandGuard = new IGuard() {
        @Override
        public final boolean callback(Object o, Object... os) {
            String tag = OHQBleDevice.this.logTag;
            DebugLog.eLogKind l_eLogKind = DebugLog.eLogKind.SE;
            return !OHQBleDevice.this.sysCommandQueue.isEmpty();
        }
    };

    /**
     * A null list and an empty list both count as finished reading, which ends GET_DEVICE_DETAILS.
     */
    private IGuard isDeviceInfoGuard = new IGuard() {
        @Override
        public final boolean callback(Object o, Object... os) {
            String tag = OHQBleDevice.this.logTag;
            DebugLog.eLogKind l_eLogKind = DebugLog.eLogKind.SE;
            return OHQBleDevice.this.deviceInfoReadList == null || OHQBleDevice.this.deviceInfoReadList.size() == 0;
        }
    };

    /**
     * deviceInfoResult must be non-null whenever READING_DEVICE_INFORMATION evaluates its
     * transitions.
     */
    private IGuard isReadFailedGuard = new IGuard() {
        @Override
        public final boolean callback(Object o, Object... os) {
            String tag = OHQBleDevice.this.logTag;
            DebugLog.eLogKind l_eLogKind = DebugLog.eLogKind.SE;
            return !OHQBleDevice.this.deviceInfoResult.isSuccess();
        }
    };

    // Timeouts are configured in seconds; a non-positive setting yields -1
    private ITimeout systemCommTimeout = new ITimeout() {
        @Override
        public final int get() {
            // Worked example: a setting of 10 gives 10000 ms, and 0 gives -1. Settings above
            // 2147483 overflow int; 2147484 wraps negative and so also yields -1.
            int timeout = OHQBleDevice.this.parameters.getInt("bleSystemCommunicationTimeOut") * 1000;
            return timeout <= 0 ? -1 : timeout;
        }
    };

    private ITimeout communicationPreparationTimeout = new ITimeout() {
        @Override
        public final int get() {
            int timeout = OHQBleDevice.this.parameters.getInt("bleCommunicationPreparationTimeOut") * 1000;
            return timeout <= 0 ? -1 : timeout;
        }
    };

    private ITimeout wlCommandReceivingTimeout = new ITimeout() {
        @Override
        public final int get() {
            int timeout = OHQBleDevice.this.parameters.getInt("ohqWlCommandReceivingTimeout") * 1000;
            return timeout <= 0 ? -1 : timeout;
        }
    };

    /**
     * Unlike the parameter-based timeouts, a zero or negative command value is passed through
     * unchanged, not mapped to -1. currentWlCommand must be non-null whenever WRITING_COM_OUT arms
     * this timer.
     */
    private ITimeout wlCommandSendingTimeout = new ITimeout() {
        @Override
        public final int get() {
            return OHQBleDevice.this.currentWlCommand.getWlCommandSendingTimeout() * 1000;
        }
    };

    /**
     * Same rule as the WL sending timeout, but taken from currentSysCommand. It must be non-null
     * when WRITING_SYSTEM_COM arms its timer.
     */
    private ITimeout sysCommandSendingTimeout = new ITimeout() {
        @Override
        public final int get() {
            return OHQBleDevice.this.currentSysCommand.getSysCommandSendingTimeout() * 1000;
        }
    };

    private ITimeout fixedTimeout = new ITimeout() {
        @Override
        public final int get() {
            return 1000;
        }
    };

	/**
	 * Issues the event synchronously and returns true only for SUCCESS. issueEventCallback
	 * receives the result whether or not it succeeded.
	 */
	private Boolean issueEventAndReport(Object e, Object... data) {
		DebugLog.eLogKind l_eLogKind = DebugLog.eLogKind.S;
		EIssueEventResult eIssueEventResult = getStateMachine().issueEventSync(e, data);
		Boolean ret = eIssueEventResult == EIssueEventResult.SUCCESS;
        issueEventCallback.callback(e, eIssueEventResult);
		DebugLog.eLogKind e_eLogKind = DebugLog.eLogKind.E;
		return ret;
	}

    /**
     * Queues the event on the state machine and returns without waiting for it to be handled.
     */
    static void issueEventAsync(OHQBleDevice device, Object event, Object[] data) {
        DebugLog.eLogKind l_eLogKind = DebugLog.eLogKind.S;
        String.valueOf(event);
        device.getStateMachine().issueEventAsync(event, null, data);
        DebugLog.eLogKind e_eLogKind = DebugLog.eLogKind.E;
    }

    /**
     * The seed is the current time plus free heap. Two calls in the same millisecond with equal
     * free memory give the same sequence.
     */
    static Random createRandom() {
        DebugLog.eLogKind l_eLogKind = DebugLog.eLogKind.S;
        long currentTimeMillis = System.currentTimeMillis();
        long freeMemory = Runtime.getRuntime().freeMemory();
        Random random = new Random(currentTimeMillis + freeMemory);
        DateFormat format = new SimpleDateFormat("yyyy/MM/dd_HH:mm:ss.SSS");
        Date date = new Date(currentTimeMillis);
        DebugLog.eLogKind m_eLogKind = DebugLog.eLogKind.M;
        Long.valueOf(currentTimeMillis);
        DebugLog.eLogKind m_eLogKind2 = DebugLog.eLogKind.M;
        format.format(date);
        DebugLog.eLogKind m_eLogKind3 = DebugLog.eLogKind.M;
        Long.valueOf(freeMemory);
        DebugLog.eLogKind e_eLogKind = DebugLog.eLogKind.E;
        return random;
    }

	/**
	 * Builds the machine once per instance on first use and returns that same instance afterwards.
	 * The first call also starts a dedicated handler thread. mBleDevice must already be set,
	 * because its address is part of the machine name.
	 */
	private synchronized StateMachine getStateMachine() {
		if (stateMachine == null) {
            // Device callbacks run on their own thread
            HandlerThread thread = new HandlerThread("OHQ_DEVICE_CALLBACK");
            thread.start();
            handler = new Handler(thread.getLooper());
            stateMachine = new StateMachine("OHQ:" + mBleDevice.getAddress(), -4);

            // Top-level states
            disconnectedState = new State(stateMachine, stateChangeAction, null, null, "DISCONNECTED");
            connectingState = new State(stateMachine, stateChangeAction, null, null, "CONNECTING");
            connectedState = new State(stateMachine, stateChangeAction, null, null, "CONNECTED");
            // The field named communicatingState holds the state named DISCONNECTING. It is
            // entered on EVT_BLE_DISCONNECTING from CONNECTING or CONNECTED.
            communicatingState = new State(stateMachine, stateChangeAction, null, null, "DISCONNECTING");
            // Both failure paths meet here: EVT_CONNECT_FAILED from CONNECTING and
            // EVT_BLE_DISCONNECTED from DISCONNECTING. Each one stores the error and then reaches
            // DISCONNECTED through finishAction.
            JunctionPseudoState disconnectJunction = new JunctionPseudoState(stateMachine, "DISCONNECT_JUNCTION");

            // State=CONNECTING Region
            Region connectingRegion = connectingState.addRegion();
            State wait_ble_connected = new State(connectingRegion, connectAction, null, null, "WAIT_BLE_CONNECTED");
            State setting_wl = new State(connectingRegion, null, wakeupWaitAction, null, "SETTING_WL");
            ChoicePseudoState branchWlSetting = new ChoicePseudoState(connectingRegion, "BRANCH_WL_SETTING");
            State readingDeviceName = new State(connectingRegion, null, readDeviceNameAction, readDeviceNameExitAction, "READING_DEVICE_NAME");
            SinkState endConnecting = new SinkState(connectingRegion, "END_CONNECTING");

            // State=SETTING_WL Region
            Region setting_wlRegion = setting_wl.addRegion();
            ChoicePseudoState branchChangeMtu = new ChoicePseudoState(setting_wlRegion, "BRANCH_CHANGE_MTU");
            State change_mtu = new State(setting_wlRegion, requestMtuAction, null, null, "CHANGE_MTU");
            State change_connection_priority = new State(setting_wlRegion, requestPriorityAction, null, null, "CHANGE_CONNECTION_PRIORITY");
            State enabling_block_com_1 = new State(setting_wlRegion, enableBlockIn01Action, null, null, "ENABLING_BLOCK_COM_1");
            ChoicePseudoState branchStreamComEnable1 = new ChoicePseudoState(setting_wlRegion, "BRANCH_STREAM_COM_ENABLE");
            State enabling_system_com = new State(setting_wlRegion, enableSystemComAction, null, null, "ENABLING_SYSTEM_COM");
            State disabling_system_com = new State(setting_wlRegion, disableSystemComAction, null, null, "DISABLING_SYSTEM_COM");
            State enabling_block_com_2 = new State(setting_wlRegion, enableBlockIn02Action, null, null, "ENABLING_BLOCK_COM_2");
            State enabling_block_com_3 = new State(setting_wlRegion, enableBlockIn03Action, null, null, "ENABLING_BLOCK_COM_3");
            State enabling_block_com_4 = new State(setting_wlRegion, enableBlockIn04Action, null, null, "ENABLING_BLOCK_COM_4");
            State enabling_stream_com = new State(setting_wlRegion, enableStreamAction, null, null, "ENABLING_STREAM_COM");
            // Shares its name with branchStreamComEnable1, but the two are separate objects. A log
            // line carrying this name can refer to either one.
            ChoicePseudoState branchStreamComEnable2 = new ChoicePseudoState(setting_wlRegion, "BRANCH_STREAM_COM_ENABLE");
            State use_checking = new State(setting_wlRegion, useCheckAction, null, null, "USE_CHECKING");
            State confirm_wl_user = new State(setting_wlRegion, clearStateAction, null, null, "CONFIRM_WL_USER");
            SinkState endSettingWl = new SinkState(setting_wlRegion, "END_SETTING_WL");
            ChoicePseudoState branchUseCheckingMode = new ChoicePseudoState(setting_wlRegion, "BRANCH_USE_CHECKING_MODE");

            // State=CONFIRM_WL_USER Region
            Region confirm_wl_userRegion = confirm_wl_user.addRegion();
            State confirming_encryption = new State(confirm_wl_userRegion, null, writeSystemCommandAction, null, "CONFIRMING_ENCRYPTION");
            ChoicePseudoState branchEncrypted = new ChoicePseudoState(confirm_wl_userRegion, "BRANCH_ENCRYPTED");
            State registering_user = new State(confirm_wl_userRegion, null, writeRegistrationAction, null, "REGISTERING_USER");
            ChoicePseudoState branchRegistered = new ChoicePseudoState(confirm_wl_userRegion, "BRANCH_REGISTERED");
            State authenticating_user = new State(confirm_wl_userRegion, null, sysCommandRetryAction, null, "AUTHENTICATING_USER");
            ChoicePseudoState branchAuthenticated = new ChoicePseudoState(confirm_wl_userRegion, "BRANCH_AUTHENTICATED");
            ChoicePseudoState branchPairingMode = new ChoicePseudoState(confirm_wl_userRegion, "BRANCH_PAIRING_MODE");
            State confirm_failed = new State(confirm_wl_userRegion, null, null, null, "CONFIRM_FAILED");
            SinkState end_confirm_wl_user = new SinkState(confirm_wl_userRegion, "END_CONFIRM_WL_USER");

            // State=CONNECTED Region
            Region connectedRegion = connectedState.addRegion();
            ChoicePseudoState branchConnectMode = new ChoicePseudoState(connectedRegion, "BRANCH_CONNECT_MODE");
            communicationState = new State(connectedRegion, null, null, null, "WLP_MODE");
            State stp_mode = new State(connectedRegion, null, null, null, "STP_MODE");
            State get_device_details = new State(connectedRegion, getDeviceDetailsAction, null, null, "GET_DEVICE_DETAILS");

            // State=WLP_MODE Region
            Region wlp_modeRegion = communicationState.addRegion();
            // addEntry appends resetSysStateAction and markIdleAction to this state's entry
            // behaviour. Every return here therefore resets both command states before the queues
            // are checked.
            State wait_wl_command = new State(wlp_modeRegion, resetWlStateAction, null, null, "WAIT_WL_COMMAND").addEntry(resetSysStateAction).addEntry(markIdleAction);
            State wl_command_sending = new State(wlp_modeRegion, stepCompleteAction, null, null, "WL_COMMAND_SENDING");
            ChoicePseudoState branchRetryWlCommand = new ChoicePseudoState(wlp_modeRegion, "BRANCH_RETRY_WL_COMMAND");
            State wl_command_receiving = new State(wlp_modeRegion, readFirstBlockAction, null, null, "WL_COMMAND_RECEIVING");
            ChoicePseudoState branchCheckResponseLength = new ChoicePseudoState(wlp_modeRegion, "BRANCH_CHECK_RESPONSE_LENGTH");
            State change_mtu_default = new State(wlp_modeRegion, restoreDefaultMtuAction, null, null, "CHANGE_MTU_DEFAULT");
            State checking_sys_com = new State(wlp_modeRegion, null, enableNotificationAction, null, "CHECKING_SYS_COM");
            State sys_command_sending = new State(wlp_modeRegion, incrementRetryAction, null, null, "SYS_COMMAND_SENDING");
            ChoicePseudoState branchRetrySysCommand = new ChoicePseudoState(wlp_modeRegion, "BRANCH_RETRY_SYS_COMMAND");

            // State=WL_COMMAND_SENDING Region
            Region wl_command_sendingRegion = wl_command_sending.addRegion();
            State writing_com_out = new State(wl_command_sendingRegion, writeNextBlockAction, null, null, "WRITING_COM_OUT");

            // State=WL_COMMAND_RECEIVING Region
            Region wl_command_receivingRegion = wl_command_receiving.addRegion();
            State receiving_com_in = new State(wl_command_receivingRegion, null, null, null, "RECEIVING_COM_IN");
            ChoicePseudoState branchReadCompleted = new ChoicePseudoState(wl_command_receivingRegion, "BRANCH_READ_COMPLETED");
            State reading_miss_com_in = new State(wl_command_receivingRegion, rereadMissingBlockAction, null, null, "READING_MISS_COM_IN");
            SinkState end_wl_command_receiving = new SinkState(wl_command_receivingRegion, "END_WL_COMMAND_RECEIVING");

            // State=SYS_COMMAND_SENDING Region
            Region sys_command_sendingRegion = sys_command_sending.addRegion();
            State writing_system_com = new State(sys_command_sendingRegion, writeRequestAction, null, null, "WRITING_SYSTEM_COM");

            // State=GET_DEVICE_DETAILS Region
            Region get_device_detailsRegion = get_device_details.addRegion();
            State reading_device_information = new State(get_device_detailsRegion, readDeviceInfoAction, null, null, "READING_DEVICE_INFORMATION");
            SinkState end_get_device_details = new SinkState(get_device_detailsRegion, "END_GET_DEVICE_DETAILS");

            // State=DISCONNECTED Transition
            disconnectedState.setTransaction("CMD_CONNECT", null, connectingState, startAction, null);
            disconnectedState.setTransaction("CMD_SET_DEVICE_PARAMETER", null, null, setParamsAction, null);

            // State=CONNECTING Transition
            connectingState.setTransaction("EVT_BLE_DISCONNECTING", null, communicatingState, null, null);
            // Event-less transition taken once the CONNECTING region reaches END_CONNECTING.
            connectingState.setTransaction(null, connectedState, null, null);
            connectingState.setTransaction("EVT_CONNECT_FAILED", null, disconnectJunction, storeErrorAction, null);
            connectingState.setTransaction("CMD_CONNECT_CANCEL", null, null, cancelConnectAction, null);

            // State=CONNECTED Transition
            connectedState.setTransaction("EVT_BLE_DISCONNECTING", null, communicatingState, null, null);
            connectedState.setTransaction("CMD_CONNECT_CANCEL", null, null, cancelConnectAction, null);
            connectedState.setTransaction("CMD_SET_DEVICE_PARAMETER", null, null, setParamsAction, null);

            // State=DISCONNECTING Transition
            communicatingState.setTransaction("EVT_BLE_DISCONNECTED", null, disconnectJunction, storeErrorAction, null);

            // Junction=DISCONNECT_JUNCTION Transition
            disconnectJunction.setTransaction(null, disconnectedState, finishAction, null);

            // State=CONNECTING Region Transition
            wait_ble_connected.setTransaction("EVT_BLE_CONNECTED", null, branchWlSetting, null, null);
            // The same guard later picks WLP_MODE or STP_MODE in BRANCH_CONNECT_MODE, so the
            // connect sequence and the final mode always agree.
            branchWlSetting.setTransaction(isStateAwaitingGuard, setting_wl, null, null, readingDeviceName, null, null);
            setting_wl.setTransaction(null, readingDeviceName, null, null);
            setting_wl.setTransaction("EVT_CHECK_OTHER_APP_CONNECTING", otherAppCheckWhileSettingGuard, null, timeoutCancelAction, null);
            readingDeviceName.setTransaction("EVT_ON_CHARACTERISTIC_CHANGED", isDeviceNameGuard, endConnecting, null, null);
            readingDeviceName.setTransaction(null, endConnecting, null, null);

            // State=SETTING_WL Region Transition
            branchChangeMtu.setTransaction(isMtuChangeRequiredGuard, change_mtu, null, null, enabling_block_com_1, null, null);
            change_mtu.setTransaction("EVT_ON_MTU_CHANGED", null, change_connection_priority, mtuChangedAction, null);
            change_connection_priority.setTransaction(null, enabling_block_com_1, null, null);
            enabling_block_com_1.setTransaction("EVT_ON_SET_NOTIFICATION", isResultSuccessGuard, branchStreamComEnable1, null, null);
            // When the state is 3, enabling system com, confirming the WL user and enabling blocks
            // 2 to 4 are all skipped. The flow goes straight to the stream decision.
            branchStreamComEnable1.setTransaction(isStateThreeGuard, branchStreamComEnable2, null, null, enabling_system_com, null, null);
            enabling_system_com.setTransaction("EVT_ON_SET_NOTIFICATION", isResultSuccessGuard, confirm_wl_user, null, null);
            // The system-com notification is switched off again only after CONFIRM_WL_USER
            // completes. Each step from here advances only on a successful
            // EVT_ON_SET_NOTIFICATION. A failed result leaves the state waiting until the
            // SETTING_WL preparation timeout fires.
            confirm_wl_user.setTransaction(null, disabling_system_com, null, null);
            disabling_system_com.setTransaction("EVT_ON_SET_NOTIFICATION", isResultSuccessGuard, enabling_block_com_2, null, null);
            enabling_block_com_2.setTransaction("EVT_ON_SET_NOTIFICATION", isResultSuccessGuard, enabling_block_com_3, null, null);
            enabling_block_com_3.setTransaction("EVT_ON_SET_NOTIFICATION", isResultSuccessGuard, enabling_block_com_4, null, null);
            enabling_block_com_4.setTransaction("EVT_ON_SET_NOTIFICATION", isResultSuccessGuard, branchStreamComEnable2, null, null);
            branchStreamComEnable2.setTransaction(isStreamComGuard, enabling_stream_com, null, null, branchUseCheckingMode, null, null);
            enabling_stream_com.setTransaction("EVT_ON_SET_NOTIFICATION", isResultSuccessGuard, branchUseCheckingMode, null, null);
            branchUseCheckingMode.setTransaction(isEncryptedGuard, use_checking, null, null, endSettingWl, null, null);
            use_checking.setTransaction("EVT_CHECK_OTHER_APP_CONNECTING", otherAppCheckWhileUseCheckingGuard, endSettingWl, null, null);

            // State=CONFIRM_WL_USER Region Transition
            confirming_encryption.setTransaction("EVT_ON_CHARACTERISTIC_CHANGED", isSystemComResponse82Guard, branchEncrypted, clearStateAction, null);
            // When encryption is not yet confirmed, CONFIRMING_ENCRYPTION is entered again instead
            // of moving on.
            branchEncrypted.setTransaction(isEncryptionDoneGuard, branchPairingMode, null, null, confirming_encryption, null, null);
            // Direct-connect mode registers the user. Every other mode authenticates an existing
            // one.
            branchPairingMode.setTransaction(isDirectConnectGuard, registering_user, null, null, authenticating_user, null, null);
            registering_user.setTransaction("EVT_ON_CHARACTERISTIC_CHANGED", isSystemComResponse80Guard, branchRegistered, null, null);
            // CONFIRM_FAILED has no transitions of its own. After a failed registration or
            // authentication, the region never reaches END_CONFIRM_WL_USER.
            branchRegistered.setTransaction(isRegisteredGuard, end_confirm_wl_user, null, null, confirm_failed, cancelRegisterFailedAction, null);
            authenticating_user.setTransaction("EVT_ON_CHARACTERISTIC_CHANGED", isSystemComResponse81Guard, branchAuthenticated, null, null);
            branchAuthenticated.setTransaction(isAuthenticatedGuard, end_confirm_wl_user, null, null, confirm_failed, authenticateFailedAction, null);

            // State=CONNECTED Region Transition
            branchConnectMode.setTransaction(isStateAwaitingGuard, communicationState, null, null, stp_mode, null, null);
            stp_mode.setTransaction("CMD_GET_DEVICE_DETAILS", null, get_device_details, null, null);
            // Detail reading always returns through BRANCH_CONNECT_MODE, so it ends in WLP_MODE or
            // STP_MODE by the same guard used on connect.
            get_device_details.setTransaction(null, branchConnectMode, notifyDetailsAction, null);
            // While details are being read, characteristic changes are forwarded only when the
            // state is not awaiting.
            get_device_details.setTransaction("EVT_ON_CHARACTERISTIC_CHANGED", isStateNotAwaitingGuard, null, characteristicChangedAction, null);
            stp_mode.setTransaction("EVT_READ_DESCRIPTOR", null, null, readDescriptorAction, null);
            stp_mode.setTransaction("EVT_WRITE_DESCRIPTOR", null, null, writeDescriptorAction, null);
            stp_mode.setTransaction("EVT_READ_CHARACTERISTIC", null, null, readCharacteristicAction, null);
            stp_mode.setTransaction("EVT_WRITE_CHARACTERISTIC", null, null, writeCharacteristicAction, null);
            stp_mode.setTransaction("EVT_SET_NOTIFICATION", null, null, setNotificationAction, null);
            stp_mode.setTransaction("EVT_ON_DESCRIPTOR_CHANGED", null, null, descriptorChangedAction, null);
            stp_mode.setTransaction("EVT_ON_WRITE_DESCRIPTOR", null, null, descriptorWriteResultAction, null);
            stp_mode.setTransaction("EVT_ON_CHARACTERISTIC_CHANGED", null, null, characteristicChangedAction, null);
            stp_mode.setTransaction("EVT_ON_WRITE_CHARACTERISTIC", null, null, characteristicWriteResultAction, null);
            stp_mode.setTransaction("EVT_ON_SET_NOTIFICATION", null, null, notificationSetResultAction, null);

            // State=WLP_MODE Transition
            communicationState.setTransaction("EVT_CHECK_OTHER_APP_CONNECTING", isCommandListEmptyGuard, null, otherAppConnectedAction, null);
            communicationState.setTransaction("EVT_ON_CHARACTERISTIC_CHANGED", isStreamDataGuard, null, streamingAction, null);
            communicationState.setTransaction("CMD_SEND_WL_COMMAND", null, null, enqueueWlCommandAction, null);
            communicationState.setTransaction("CMD_SEND_SYS_COMMAND", null, null, enqueueSysCommandAction, null);
            communicationState.setTransaction("CMD_CLEAR_COMMAND_LIST", null, null, clearQueuesAction, null);

            // State=WLP_MODE Region Transition
            wait_wl_command.setTransaction(hasPendingWlCommandGuard, wl_command_sending, dequeueWlCommandAction, null);
            wait_wl_command.setTransaction(hasPendingSysCommandGuard, checking_sys_com, dequeueSysCommandAction, null);
            wait_wl_command.setTransaction("CMD_GET_DEVICE_DETAILS", null, get_device_details, null, null);
            // A block-in notification that arrives while still sending moves straight to receiving
            // and stores that block. A response that beats the write acknowledgement is therefore
            // kept.
            wl_command_sending.setTransaction("EVT_ON_CHARACTERISTIC_CHANGED", isBlockComIn1to4Guard, wl_command_receiving, storeReadBlockAction, null);
            wl_command_sending.setTransaction("EVT_ON_WRITE_CHARACTERISTIC", null, wait_wl_command, wlCommandWrittenAction, null);
            wl_command_receiving.setTransaction(null, branchCheckResponseLength, null, null);
            // When the response length check fails, the default MTU is restored before the
            // response is reported.
            branchCheckResponseLength.setTransaction(isResponseLengthOkGuard, wait_wl_command, notifyWlResponseAction, null, change_mtu_default, null, null);
            change_mtu_default.setTransaction(null, null, wait_wl_command, notifyWlResponseAfterMtuAction, null);
            // Reached only from the WRITING_COM_OUT timeout, after incrementCounterAction has
            // counted that expiry.
            branchRetryWlCommand.setTransaction(isErrorResultGuard, wl_command_sending, null, null, wait_wl_command, wlRetryFailedAction, null);
            checking_sys_com.setTransaction("EVT_ON_SET_NOTIFICATION", isResultSuccessGuard, sys_command_sending, null, null);
            // Besides the notification result, an event-less transition also leads to sending.
            checking_sys_com.setTransaction(null, sys_command_sending, null, null);
            sys_command_sending.setTransaction("EVT_ON_CHARACTERISTIC_CHANGED", isSystemComGuard, wait_wl_command, sysCommandResponseAction, null);
            sys_command_sending.setTransaction("EVT_ON_WRITE_CHARACTERISTIC", isSuccessResultGuard, wait_wl_command, sysCommandWrittenAction, null);
            branchRetrySysCommand.setTransaction(sysRetryGuard, sys_command_sending, null, null, wait_wl_command, sysRetryFailedAction, null);

            // State=WL_COMMAND_SENDING Region Transition
            writing_com_out.setTransaction("EVT_ON_WRITE_CHARACTERISTIC", allResponsesReceivedGuard, writing_com_out, null, null);

            // State=WL_COMMAND_RECEIVING Region Transition
            receiving_com_in.setTransaction(null, lastResponseReceivedGuard, branchReadCompleted, null, null);
            receiving_com_in.setTransaction("EVT_ON_CHARACTERISTIC_CHANGED", isBlockComIn1to4Guard, null, storeReadBlockAction, null);
            // Missing blocks are fetched in READING_MISS_COM_IN, which returns here after each
            // stored block. The loop repeats until responseLengthGuard passes.
            branchReadCompleted.setTransaction(responseLengthGuard, end_wl_command_receiving, null, null, reading_miss_com_in, null, null);
            reading_miss_com_in.setTransaction("EVT_ON_CHARACTERISTIC_CHANGED", isBlockComIn1to4Guard, branchReadCompleted, storeReadBlockAction, null);

            // State=GET_DEVICE_DETAILS Region Transition
            reading_device_information.setTransaction(isDeviceInfoGuard, end_get_device_details, null, null);
            reading_device_information.setTransaction(isReadFailedGuard, end_get_device_details, null, null);
            reading_device_information.setTransaction("EVT_ON_CHARACTERISTIC_CHANGED", isDeviceInfoResponseGuard, reading_device_information, storeDeviceInfoAction, null);

            // Timeout Transition
            ITimeout systemCommTimeout = this.systemCommTimeout;
            // The system-com waits are self-transitions on timeout, so the state is entered again
            // rather than abandoned.
            confirming_encryption.setTransaction(null, confirming_encryption, null, systemCommTimeout, systemCommTimeout, issueEventCallback, "TIMEOUT_SYSTEM_COM");
            systemCommTimeout = this.systemCommTimeout;
            registering_user.setTransaction(null, registering_user, null, systemCommTimeout, systemCommTimeout, issueEventCallback, "TIMEOUT_SYSTEM_COM");
            systemCommTimeout = this.systemCommTimeout;
            authenticating_user.setTransaction(null, authenticating_user, null, systemCommTimeout, systemCommTimeout, issueEventCallback, "TIMEOUT_SYSTEM_COM");
            // The whole SETTING_WL sequence is bounded by the preparation timeout. The transition
            // has no target; on expiry only cancelByErrorAction runs.
            setting_wl.setTransaction(null, null, cancelByErrorAction, communicationPreparationTimeout, null, issueEventCallback, "TIMEOUT_SETTING_WL");
            writing_com_out.setTransaction(null, branchRetryWlCommand, incrementCounterAction, wlCommandSendingTimeout, null, issueEventCallback, "TIMEOUT_WL_COMMAND_SENDING");
            // A receive timeout does not fail the command; it switches to rereading the missing
            // blocks.
            receiving_com_in.setTransaction(null, reading_miss_com_in, null, wlCommandReceivingTimeout, null, issueEventCallback, "TIMEOUT_WL_COMMAND_RECEIVING");
            writing_system_com.setTransaction(null, branchRetrySysCommand, null, sysCommandSendingTimeout, null, issueEventCallback, "TIMEOUT_SYS_COMMAND_SENDING");
            // Fires every 1000 ms while USE_CHECKING lasts, re-entering the state each time.
            use_checking.setTransaction(null, use_checking, null, fixedTimeout, null, issueEventCallback, "TIMEOUT_USE_CHECK_COMMAND_SENDING");

            // Activation comes last, after every state and transition is wired, so no event can be
            // seen by a partial machine.
            stateMachine.active();
		}
		return stateMachine;
	}

    /**
     * Does nothing when no WL command is current.
     */
    static void setCurrentWlCommandStatus(OHQBleDevice device, int status) {
        DebugLog.eLogKind l_eLogKind = DebugLog.eLogKind.S;
        OHQWlCommand command = device.currentWlCommand;
        if (command != null) {
            command.status = status;
        }
        DebugLog.eLogKind e_eLogKind = DebugLog.eLogKind.E;
    }

    /**
     * Merges BLEDevice parameters with this class's defaults. Null keys selects every default key.
     * Bundle.putAll overwrites existing entries, so on a shared key the value from this class
     * wins. The result holds defaults, not any instance's current parameters.
     */
    public static synchronized Bundle getParameter(final Collection<String> keys) {
        DebugLog.eLogKind l_eLogKind = DebugLog.eLogKind.S;
        Bundle bleParams = BLEDevice.getParameter(keys);
        Collection<String> selectKeys = keys == null ? defaultParameters.keySet() : keys;
        Bundle selectDefaultParams = ObjectCopy.SelectCopy(defaultParameters, selectKeys);
        bleParams.putAll(selectDefaultParams);
        DebugLog.eLogKind m_eLogKind = DebugLog.eLogKind.M;
        DebugLog.eLogKind e_eLogKind = DebugLog.eLogKind.E;
        return bleParams;
    }

    /**
     * The session refers to the device's own parameter bundle, so later changes through that
     * bundle are seen by the session.
     */
    static void initSessionInfo(OHQBleDevice device) {
        (device.sessionInfo = new SessionInfo()).managerInfo = OHQBleManager.managerInfo;
        device.sessionInfo.parameters = device.parameters;
    }

    static void unregisterReceivers(OHQBleDevice device) {
        DebugLog.eLogKind l_eLogKind = DebugLog.eLogKind.S;
        try {
            // If this call throws, for example because the receiver was never registered, the
            // local receiver is not unregistered. The exception is caught here and does not
            // propagate.
            device.context.unregisterReceiver(device.systemReceiver);
            LocalBroadcastManager.getInstance(device.context).unregisterReceiver(device.localReceiver);
        } catch (Exception e) {
            DebugLog.eLogKind m_eLogKind = DebugLog.eLogKind.M;
            e.getMessage();
        }
        DebugLog.eLogKind e_eLogKind = DebugLog.eLogKind.E;
    }
}
