package jp.co.ixdadex.healthcare.communicationlibrary.ogsc;

import android.content.SharedPreferences;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import jp.co.ixdadex.healthcare.communicationlibrary.ble.constant.BLEErrorInfoConst;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.settings.JsonSettingsReader;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.settings.SysFileReader;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OGSCEquipmentParameterSet1;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OGSCEquipmentParameterSet2;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OGSCErrorCode;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OGSCErrorInfoConst;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OGSCWLConnectMode;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnConnectStateChangeCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetCommunicateLogCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetDeviceSettingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetProductIndexCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetVitalDataCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetVitalDataCompletedCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnSetNotificationSettingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnStreamingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnTaskCommandCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQDevice;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQSysCommand;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQWlCommand;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQWlpDevice;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.constant.OHQDeviceDetailsKey;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.constant.OHQErrorInfoConst;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces.OHQOnDeviceStateChangeCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces.OHQOnGetDeviceDetailsCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces.OHQOnReceiveSysCommandCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces.OHQOnReceiveWlCommandCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces.OHQOnStreamingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Define.EIssueEventResult;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IAction;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IDoAction;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IGuard;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IIssueEventResult;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.ITimeout;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.State;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.StateMachine;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugObject;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ObjectCopy;

/**
 * OGSC device driven by a state machine: library responses become events through on(), and user
 * callbacks are posted through postToHandler with values captured at the time.
 */
public class OGSCDeviceImpl implements OGSCDevice {
	private static final String DEVICE_TAG;
	private static final byte[] DEFAULT_BYTES;

	String logTag = DEVICE_TAG;

	/** object information */
	private DebugObject debugObject = new DebugObject();
	private OHQWlpDevice wlpDevice = null;
	private MemoryMapAnalyzer dataIndexer = null;
	/** preferences */
	private SharedPreferences preferences = null;
	/** connect state: 1 disconnected, 2 connecting, 3 connected, 4 disconnecting */
	private int connectState = 1;

	/** OGSC property bundle. */
	private Bundle debugSettings = createInitialSettings();
	private Bundle commandConfig = createDefaultDeviceSettings();
	private Bundle dataPointers = new Bundle();

	private ArrayList<OHQWlCommand> wlCommands = new ArrayList<>();
	private ArrayList<OHQSysCommand> pendingSysCommands = new ArrayList<>();

	/** OGSC information */
	private byte[] payload = null;
	private String deviceModel = null;
	private boolean accessPending = true;
	private boolean isAborted = false;
	private byte[] buffer = null;
	private Bundle definitionBundle = null;
	private byte[] dataBuffer = null;
	private Bundle notificationBundle = null;
	private boolean accepting = true;
	private OCLTimeSetting timeSetting = null;
	private Calendar calendarForToday = null;
	private long startNanoTime = 0L;
	private OHQWlCommand wlCommand = null;
	private Bundle deviceDetails = new Bundle();
	private ArrayList<Integer> deviceIds = new ArrayList<>();
	private Bundle deviceSettingBundle = null;
	private boolean forward = true;
	private ArrayList<Integer> pendingIds = new ArrayList<>();
	private ArrayList<Integer> completedIndexes = new ArrayList<>();
	private ArrayList<OHQWlCommand> measurementCommands = new ArrayList<>();
	private int currentVitalIndex = 0;
	private Bundle logBundle = null;
	private Bundle blockBundles = null;
	private Calendar communicationStart = null;
	private int vitalDataCount = 0;
	private boolean busy = false;
	private ArrayList<OGSCNotificationSetting> notificationSettings = null;
	private ArrayList<OHQSysCommand> notifySettingCommands = new ArrayList<>();
	private int crc16 = 0;
	private byte[] lastCommunicationBytes = null;

	/** callback interfaces */
	private OGSCOnConnectStateChangeCallback connectStateCallback = null;
	private OGSCOnGetCommunicateLogCallback communicateLogCallback = null;
	private OGSCOnGetProductIndexCallback productIndexCallback = null;
	private OGSCOnGetDeviceSettingCallback deviceSettingCallback = null;
	private OGSCOnGetVitalDataCallback vitalDataCallback = null;
	private OGSCOnGetVitalDataCompletedCallback vitalDataCompletedCallback = null;
	private OGSCOnSetNotificationSettingCallback notificationSettingCallback = null;
	private OGSCOnTaskCommandCallback taskCommandCallback = null;
	private OGSCOnStreamingCallback streamingCallback = null;
	private OHQOnDeviceStateChangeCallback deviceStateCallback = new OHQOnDeviceStateChangeCallback() {
		@Override
		public void onDeviceStateChange(int deviceId, int toState, int fromState, ErrorInfo errorInfo) {
			// Device states 1..4 map to the matching events; any other value is ignored.
			switch(toState) {
			case 1:
				on("EVT_DISCONNECTED", errorInfo);
				break;
			case 2:
				on("EVT_CONNECTING", errorInfo);
				break;
			case 3:
				on("EVT_CONNECTED", errorInfo);
				break;
			case 4:
				on("EVT_DISCONNECTING", errorInfo);
				break;
			default:
				break;
			}
		}
	};

	private OHQOnGetDeviceDetailsCallback deviceDetailsCallback = new OHQOnGetDeviceDetailsCallback() {
		@Override
		public void onGetDeviceDetails(Bundle details, ErrorInfo errorInfo) {
			if(errorInfo.isSuccess() == true) {
				// Guarded because details arrive on the library callback thread while actions read
				// them.
				synchronized(deviceDetails) {
					deviceDetails.putAll(details);
				}
				on("EVT_DEVICE_DETAILS_SUCCESS");
			} else {
				on("EVT_DEVICE_DETAILS_ERROR", errorInfo);
			}
		}
	};

	private OHQOnReceiveWlCommandCallback wlCommandCallback = new OHQOnReceiveWlCommandCallback() {
		@Override
		public void onReceiveResponseCommand(OHQWlCommand wlCommand, ErrorInfo errorInfo) {
			issueResponseEvent("EVT_WL_COM_RES", errorInfo, wlCommand);
		}
	};

	private OHQOnReceiveSysCommandCallback sysCommandCallback = new OHQOnReceiveSysCommandCallback() {
		@Override
		public void onReceiveResponseSysCommand(OHQSysCommand sysCommand, ErrorInfo errorInfo) {
			issueResponseEvent("EVT_SYS_COM_RES", errorInfo, sysCommand);
		}
	};

	private OHQOnStreamingCallback wlStreamingCallback = new OHQOnStreamingCallback() {
		@Override
		public void onStreaming(byte[] responseData, ErrorInfo errorInfo) {
			if(errorInfo.isSuccess() == true) {
				// Failed streaming packets are only logged and raise no event.
				issueResponseEvent("EVT_ON_STREAM_SUCCESS", responseData, errorInfo);
			} else {
				OGSCLog.E(logTag, DebugLog.eLogKind.M, "streaming failed:", errorInfo);
			}
		}
	};

	private OGSCEquipmentParameterSet1 parameterSet1 = OGSCEquipmentParameterSet1.PATTERN_0;
	private OGSCEquipmentParameterSet2 parameterSet2 = OGSCEquipmentParameterSet2.PATTERN_0;
	private String definitionFolderName = null;
	private ErrorInfo lastError = OGSCErrorCode.makeError(0);
	private boolean forceAllTransfer = false;
	private int connectMode = 0;
	private int ignoredErrorCount = 0;

	/** State machine */
	private IAction disconnectedEntryAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			if(StateMachine.checkEventArgs(new Class<?>[] {ErrorInfo.class}, args) == false) return;
			ErrorInfo errorInfo = (ErrorInfo)args[0];
			// Once any response was counted as an ignored error, the disconnect is reported with a
			// success code.
			if(ignoredErrorCount > 0) errorInfo.setErrorCode(BLEErrorInfoConst.BLELIB_ERROR_SUCCESS);
			notifyError(errorInfo);
			// Response callbacks are detached before the reset, so responses arriving later no
			// longer raise events.
			wlpDevice.setOnReceiveWlCommandCallback(null);
			wlpDevice.setOnReceiveSysCommandCallback(null);
			resetState();
			resetState2();
		}
	};
	private IAction connectAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			ErrorInfo errorInfo = OGSCErrorCode.makeError(0);
			final int outConnectState = connectState;
			int newState = connectState;

			// The new state is derived from whichever state is current, and the callback fires
			// only when it differs from the last state reported.
			if(disconnectedState.isCurrentState() == true) {
				// When arriving in disconnected from another state, args[0] must be the event's
				// ErrorInfo. For a WL connection, a plain disconnect (including the 30 s variant)
				// is reported with lastError, or with success if there was none.
				if (outConnectState != 1) {
					errorInfo = (ErrorInfo)args[0];
					if (isWLConnection() &&
							((errorInfo.getErrorCode() == BLEErrorInfoConst.BLELIB_ERROR_DISCONNECTED) ||
									(errorInfo.getErrorCode() == BLEErrorInfoConst.BLELIB_ERROR_DISCONNECTED_AROUND_30S))) {
						if (lastError.isSuccess()) {
							errorInfo.setErrorCode(BLEErrorInfoConst.BLELIB_ERROR_SUCCESS);
						} else {
							errorInfo.setErrorCode(lastError.getErrorCode());
						}
					}
				}
				newState = 1;
			} else if(connectingState.isCurrentState() == true) {
				newState = 2;
			} else if(connectedState.isCurrentState() == true) {
				newState = 3;
			} else if(disconnectingState.isCurrentState() == true) {
				newState = 4;
			}
			if(outConnectState != newState) {
				final OGSCOnConnectStateChangeCallback callback = connectStateCallback;
				final int c = newState;
				final ErrorInfo e = errorInfo;
				postToHandler(new Runnable() {
					@Override
					public void run() {
						if(callback != null) {
							OGSCLog.I(logTag, "callback.onConnectStateChange", DebugLog.eLogKind.S, outConnectState, ",", c, ",", 1, ",", e);
							// The third argument is always 1 here.
							callback.onConnectStateChange(outConnectState, c, 1, e);
							OGSCLog.I(logTag, "callback.onConnectStateChange", DebugLog.eLogKind.E);
						} else {
							OGSCLog.W(logTag, "notifyState", DebugLog.eLogKind.M, "callback is null.");
						}
					}
				});
			}
			connectState = newState;
		}
	};
	private IAction disconnectAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			if(StateMachine.checkEventArgs(new Class<?>[] {Bundle.class}, args) == false) return;
			Bundle deviceBundle = (Bundle)args[0];
			// Only keys already present in debugSettings are taken from the caller's bundle.
			debugSettings.putAll(ObjectCopy.SelectCopy(deviceBundle, debugSettings.keySet()));
			wlpDevice.setDeviceParameter(deviceBundle);
			String deviceDefinitionFolder = deviceBundle.getString("wlpDefinitionFolderPath");
			if(deviceDefinitionFolder != null) {
				// The folder name is the last path segment; split with limit 0 drops trailing
				// empty parts, so "a/b/" gives "b".
				String[] folder = deviceDefinitionFolder.split("/", 0);
				if(folder.length != 0) {
					definitionFolderName = folder[folder.length - 1];
				}
			}
			// load the four memory map sections, from the folder or by equipment name
			if(deviceDefinitionFolder != null) {
				MemoryMapAnalyzer analyzer = dataIndexer;
				JsonSettingsReader reader = new JsonSettingsReader();
				analyzer.productIndexMap = reader.readDefinition(deviceDefinitionFolder, 0);
				analyzer.settingIndexMap = reader.readDefinition(deviceDefinitionFolder, 1);
				analyzer.vitalDataIndexMap = reader.readDefinition(deviceDefinitionFolder, 2);
				analyzer.formatInfo = reader.readDefinition(deviceDefinitionFolder, 3);
				analyzer.formatVersion = analyzer.formatInfo.getInt("formatVersion", 1);
			} else if(deviceBundle.containsKey("ogscEquipmentName")) {
				MemoryMapAnalyzer analyzer = dataIndexer;
				String equipmentName = deviceBundle.getString("ogscEquipmentName");
				OGSCLog.I("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, equipmentName);
				JsonSettingsReader reader = new JsonSettingsReader();
				analyzer.productIndexMap = reader.readDefinitionByEquipment(equipmentName, 0);
				analyzer.settingIndexMap = reader.readDefinitionByEquipment(equipmentName, 1);
				analyzer.vitalDataIndexMap = reader.readDefinitionByEquipment(equipmentName, 2);
				analyzer.formatInfo = reader.readDefinitionByEquipment(equipmentName, 3);
				analyzer.formatVersion = analyzer.formatInfo.getInt("formatVersion", 1);
			}
			Bundle definitionBundle = deviceBundle.getBundle("ogscEquipmentDefinitionInfo");
			// A definition passed in the bundle wins over one read from the folder; if there is
			// neither, commandConfig and dataPointers are left unchanged.
			if((definitionBundle == null) || definitionBundle.isEmpty() == true) {
				if(deviceDefinitionFolder != null) {
					new SysFileReader();
					definitionBundle = SysFileReader.readSettings(deviceDefinitionFolder);
					dataIndexer.setDeviceDefinition(definitionBundle);
				}
			} else {
				dataIndexer.setDeviceDefinition(definitionBundle);
			}
			if(definitionBundle != null) {
				Bundle bleConnectParamBundle = createBleConnectParamSettings(definitionBundle);
				if(bleConnectParamBundle != null) wlpDevice.setDeviceParameter(bleConnectParamBundle);
				// The debug copy holds a deep copy of the definition but the live commandConfig
				// and dataPointers objects, so later updates show in it.
				Bundle modelBundle = ObjectCopy.deepCopy(definitionBundle);
				debugSettings.putBundle("ogscEquipmentDefinitionInfo", modelBundle);
				modelBundle.putBundle("model", commandConfig);
				modelBundle.putBundle("memory_map", dataPointers);
				Bundle deviceProperty = createDeviceSettings(definitionBundle);
				synchronized (commandConfig) {
					// A definition without a model section empties commandConfig, which later
					// fails checkMemoryMapAction with error 12.
					if(deviceProperty == null)	commandConfig.clear();
					else	commandConfig.putAll(deviceProperty);
				}
				Bundle measurementBundle = createMemoryMapSettings(definitionBundle);
				if(measurementBundle == null)	dataPointers.clear();
				else	dataPointers.putAll(measurementBundle);
			}
		}
	};
	private IAction connectAction2 = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			if(StateMachine.checkEventArgs(new Class<?>[] {Integer.class, byte[].class, Integer.class,
					OGSCOnConnectStateChangeCallback.class, OGSCOnGetCommunicateLogCallback.class}, args) == false) return;
			connectMode = (Integer)args[0];
			connectStateCallback = (OGSCOnConnectStateChangeCallback)args[3];
			communicateLogCallback = (OGSCOnGetCommunicateLogCallback)args[4];
			// Response and state callbacks are registered before prepareConnection so nothing
			// raised while connecting is missed.
			wlpDevice.setOnReceiveWlCommandCallback(wlCommandCallback);
			wlpDevice.setOnReceiveSysCommandCallback(sysCommandCallback);
			wlpDevice.setOnDeviceStateChangeCallback(deviceStateCallback);
			prepareConnection();
		}
	};
	private IAction connectAction3 = new IAction() {
		@Override
		public void callback(Object sender,	Object... args) {
			if(StateMachine.checkEventArgs(new Class<?>[] {Integer.class, byte[].class, Integer.class,
					OGSCOnConnectStateChangeCallback.class, OGSCOnGetCommunicateLogCallback.class}, args) == false) return;

			int connectMode = OGSCWLConnectMode.convertOHQConnectMode((Integer)args[0]);
			byte[] config = (byte[])args[1];
			int reconnectNumber = (Integer)args[2];
			// connect_type reads as 0 when the model section lacks it.
			int connectType = commandConfig.getInt("connect_type");
			ErrorInfo errorInfo = wlpDevice.connect(connectMode, config, connectType, reconnectNumber);
			if(errorInfo.isSuccess() == false) {
				OGSCLog.E(logTag, "connect", DebugLog.eLogKind.M, "connect error.");
				on("INNER_EVT_COMMUNICATE_ERROR", errorInfo);
			}
		}
	};
	private IAction connectCancelAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			// The cancel carries the last recorded error.
			wlpDevice.connectCancel(lastError);
		}
	};
	private IAction disconnectRequestAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			requestDisconnect();
		}
	};
	private IAction communicateErrorAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			// Only an ErrorInfo argument updates lastError; it later decides callbacks, the access
			// end form and keep-connection.
			Object arg = args[0];
			if((arg != null) && (arg instanceof ErrorInfo) == true) {
				lastError = (ErrorInfo)arg;
			}
		}
	};
	private IAction finishWlComAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			if(StateMachine.checkEventArgs(new Class<?>[] {ErrorInfo.class, OHQWlCommand.class}, args) == false) return;
			OHQWlCommand command = (OHQWlCommand)args[1];
			if(wlCommands != null) {
				synchronized(wlCommands) {
					wlCommands.remove(command);
				}
			}
		}
	};
	private IAction removeSysCommandAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			if(StateMachine.checkEventArgs(new Class<?>[] {ErrorInfo.class, OHQSysCommand.class}, args) == false) return;
			OHQSysCommand command = (OHQSysCommand)args[1];
			if(pendingSysCommands != null) {
				synchronized(pendingSysCommands) {
					pendingSysCommands.remove(command);
				}
			}
		}
	};
	private IAction readAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			if(StateMachine.checkEventArgs(new Class<?>[] {ErrorInfo.class, OHQWlCommand.class}, args) == false) return;
			ErrorInfo errorInfo = (ErrorInfo)args[0];
			OHQWlCommand wlCommand = (OHQWlCommand)args[1];
			if((errorInfo == null) || (wlCommand == null)) {
				OGSCLog.E(logTag, "onReceiveWlCommand", DebugLog.eLogKind.M, "received wlCommand is null.");
				errorInfo = OGSCErrorCode.makeError(1);
				on("INNER_EVT_WL_COM_RES_ERROR", errorInfo, wlCommand);
				return;
			}

			byte[] commResAllPacket = wlCommand.getResCommandPacketData();
			DEBUGPRINT(wlCommand.getReqCommandPacketData());
			DEBUGPRINT(commResAllPacket);
			// Responses to commands no longer in wlCommands (for example after
			// clearCommandsAction) are dropped without an event.
			if(wlCommands.contains(wlCommand) == false){
				return;
			}
			if(errorInfo.isSuccess() == false) {
				OGSCLog.I(logTag, "onReceiveWlCommand", DebugLog.eLogKind.M, "receive wlCommand error:", errorInfo);
				// A changed block length gets its own event instead of the generic response error.
				if(errorInfo.getErrorCode() == OHQErrorInfoConst.OHQLIB_ERROR_WL_BLOCK_LENGTH_CHANGED) {
					on("INNER_EVT_WL_BLOCK_LENGTH_CHANGED", errorInfo, wlCommand);
				} else {
					on("INNER_EVT_WL_COM_RES_ERROR", errorInfo, wlCommand);
				}
			} else {
				ErrorInfo result = getFiledValueErrorInfo(wlCommand);
				if(result.isSuccess() == true) {
					issueResponseEvent("INNER_EVT_WL_COM_RES_SUCCESS", result, wlCommand);
				} else {
					// These two result codes are routed as ignorable errors instead of
					// communication errors; each is counted and turns a later disconnect into a
					// success report.
					if((result.getErrorCode() == OHQErrorInfoConst.RESULT_CODE_WL_COMMAND_UNACCEPTABLE_ERROR)
						|| (result.getErrorCode() == OHQErrorInfoConst.RESULT_CODE_TASK_DEVICE_MODE_ERROR)) {
						on("INNER_EVT_IGNORE_ERROR", result, wlCommand);
					} else {
						OGSCLog.E(logTag, "onReceiveWlCommand", DebugLog.eLogKind.M, "command resultCode error.");
						on("INNER_EVT_WL_COM_RES_ERROR", result, wlCommand);
					}
				}
			}
		}
	};
	private IAction sysComResAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			if(StateMachine.checkEventArgs(new Class<?>[] {ErrorInfo.class, OHQSysCommand.class}, args) == false) return;
			ErrorInfo errorInfo = (ErrorInfo)args[0];
			OHQSysCommand sysCommand = (OHQSysCommand)args[1];
			if((errorInfo == null) || (sysCommand == null)) {
				OGSCLog.E(logTag, "onReceiveSysCommand", DebugLog.eLogKind.M, "received sysCommand is null.");
				errorInfo = OGSCErrorCode.makeError(1);
				on("INNER_EVT_SYS_COM_RES_ERROR", errorInfo, sysCommand);
				return;
			}

			byte[] commResAllPacket = sysCommand.getResCommandPacketData();
			DEBUGPRINT(sysCommand.getReqCommandPacketData());
			DEBUGPRINT(commResAllPacket);
			// Responses to sys commands that are no longer pending are dropped.
			if(pendingSysCommands.contains(sysCommand) == false){
				return;
			}
			if(errorInfo.isSuccess() == false) {
				OGSCLog.E(logTag, "onReceiveSysCommand", DebugLog.eLogKind.M, "command response error.");
				on("INNER_EVT_SYS_COM_RES_ERROR", errorInfo, sysCommand);
				return;
			}
			ErrorInfo result = sysCommand.getResErrorInfo();
			if(result.isSuccess() == false) {
				OGSCLog.E(logTag, "onReceiveSysCommand", DebugLog.eLogKind.M, "command resultCode error.");
				on("INNER_EVT_SYS_COM_RES_ERROR", result, sysCommand);
				return;
			}

			// A response passes only after the transport result, the device result code and then
			// the CRC against crc16 all succeed.
			result = sysCommand.verifyCRC(crc16);
			if(result.isSuccess() == true){
				issueResponseEvent("INNER_EVT_SYS_COM_RES_SUCCESS", result, sysCommand);
			} else {
				OGSCLog.E(logTag, "onReceiveSysCommand", DebugLog.eLogKind.M, "CRC check error");
				on("INNER_EVT_SYS_COM_RES_ERROR", result, sysCommand);
			}
		}
	};
	private IAction resetAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			resetState();
		}
	};
	private IAction streamingAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			if(StateMachine.checkEventArgs(new Class<?>[] {byte[].class, ErrorInfo.class}, args) == false) return;
			// The callback current when the event arrives is captured, so clearing the field later
			// does not affect this delivery.
			final OGSCOnStreamingCallback callback = streamingCallback;
			final byte[] data = (byte[])args[0];
			postToHandler(new Runnable() {
				@Override
				public void run() {
					if(callback != null) {
						callback.onStreaming(data);
					} else {
						OGSCLog.W(logTag, "onStreaming", DebugLog.eLogKind.M, "callback is null.");
					}
				}
			});
		}
	};
	private IAction clearCallbacksAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			productIndexCallback = null;
			deviceSettingCallback = null;
			vitalDataCallback = null;
			notificationSettingCallback = null;
			taskCommandCallback = null;
		}
	};
	private IAction keepAliveAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			OHQWlCommand command = createAccessStartCommand();
			// Sent straight through wlpDevice rather than the sendWlCommand helper used for the
			// other commands.
			wlpDevice.sendWlCommand(command);
		}
	};
	private IAction countIgnoredErrorAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			ignoredErrorCount++;
		}
	};
	private IAction finishAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			if(StateMachine.checkEventArgs(new Class<?>[] {OGSCOnGetProductIndexCallback.class}, args) == false) return;
			productIndexCallback = (OGSCOnGetProductIndexCallback)args[0];
		}
	};
	private IDoAction checkMemoryMapAction = new IDoAction() {
		@Override
		public void callback(Status status, Object sender, Object... args) {
			MemoryMapAnalyzer analyzer = dataIndexer;
			boolean error = false;
			do {
				if(!(analyzer.productIndexMap.size() > 0 && analyzer.settingIndexMap.size() > 0
						&& analyzer.vitalDataIndexMap.size() > 0 && analyzer.formatInfo.size() > 0)) {
					OGSCLog.E(logTag, "checkMemoryMap", DebugLog.eLogKind.M, "memoryMap is null.");
					on("INNER_EVT_COMMUNICATE_ERROR", OGSCErrorCode.makeError(12));
					error = true;
					break;
				}

				if((dataPointers == null) || (dataPointers.isEmpty() == true)) {
					OGSCLog.E(logTag, "checkMemoryMap", DebugLog.eLogKind.M, "deviceDefinition memory_map section is null.");
					on("INNER_EVT_COMMUNICATE_ERROR", OGSCErrorCode.makeError(15));
					error = true;
					break;
				}

				if((commandConfig == null) || (commandConfig.isEmpty() == true)) {
					OGSCLog.E(logTag, "checkMemoryMap", DebugLog.eLogKind.M, "deviceDefinition model section is null.");
					on("INNER_EVT_COMMUNICATE_ERROR", OGSCErrorCode.makeError(12));
					error = true;
					break;
				}
			} while(false);
			if(error == true) {
				status.waitStop(5000L);
			}
		}
	};
	private IDoAction doReceiveAction = new IDoAction() {
		// The start time is taken before access start, and is both wall clock and nanoTime.
		@Override
		public void callback(Status status, Object sender, Object... args) {
			communicationStart = Calendar.getInstance();
			startNanoTime = System.nanoTime();
			OHQWlCommand accessStartCommand = createAccessStartCommand();
			ErrorInfo errorInfo = sendWlCommand(accessStartCommand);
			if(errorInfo.isSuccess() == false) {
				OGSCLog.E(logTag, "sendAccessStart", DebugLog.eLogKind.M, "fail send command.");
				on("INNER_EVT_COMMUNICATE_ERROR", errorInfo);
				return;
			}
		}
	};
	private IAction storeProductIndexAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			if(StateMachine.checkEventArgs(new Class<?>[] {ErrorInfo.class, OHQWlCommand.class}, args) == false) return;
			// payload keeps the raw response even when it is null; accessEndGuard tests it.
			byte[] productIndex = ((OHQWlCommand)args[1]).getDataFromResCommandPacketData();
			payload = productIndex;
			MemoryMapAnalyzer analyzer = dataIndexer;
			if(productIndex == null) {
				OGSCLog.E("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "data is null.");
			} else if(productIndex.length != 0) {
				// The response must be at least productIndexData.length bytes long or arraycopy
				// throws; an empty response leaves productIndexData unchanged.
				System.arraycopy(productIndex, 0, analyzer.productIndexData, 0, analyzer.productIndexData.length);
			}
		}
	};
	private IAction accessStartBleResponseAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			accessPending = true;
			// A bad data checksum aborts with error 10, while an index checksum mismatch is only
			// handled by handleIndexMismatch and the flow goes on.
			if(MemoryMapAnalyzer.verifyDataChecksum(payload) == false) {
				OGSCLog.E(logTag, "checkProductIndex", DebugLog.eLogKind.M, "checkSum error.");
				OGSCDEBUG_DUMP(payload, "P");
				on("INNER_EVT_COMMUNICATE_ERROR", OGSCErrorCode.makeError(10));
				return;
			}
			if(dataIndexer.verifyIndexChecksum(payload) == false) {
				OGSCLog.E(logTag, "checkProductIndex", DebugLog.eLogKind.M, "SBCC error.");
				handleIndexMismatch();
			}

			deviceModel = getDeviceId(payload);
		}
	};
	private IAction getDeviceIdAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			accessPending = false;
			// Only the serial ID key is requested; a missing value then fails with error 1.
			final String serialIDKey = getSerialIDKey();
			ArrayList<String> targetKeys = new ArrayList<String>(){{add(serialIDKey);}};
			wlpDevice.getDeviceDetailsWithKey(deviceDetailsCallback, targetKeys);
		}
	};
	private IAction deviceDetailsSuccessAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			String serialIDKey = getSerialIDKey();
			String deviceID = null;
			synchronized(deviceDetails) {
				deviceID = deviceDetails.getString(serialIDKey, null);
			}
			if(deviceID != null) {
				deviceModel = deviceID;
			} else {
				OGSCLog.E(logTag, "setDeviceID", DebugLog.eLogKind.M, "deviceID is null.");
				on("INNER_EVT_COMMUNICATE_ERROR", OGSCErrorCode.makeError(1));
			}
		}
	};
	private IAction notifyProductIndexAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			final OGSCOnGetProductIndexCallback callback = productIndexCallback;
			final String b = deviceModel;
			final ErrorInfo c = lastError;
			postToHandler(new Runnable() {
				@Override
				public void run() {
					if(callback != null) {
						OGSCLog.I(logTag, "callback.onGetProductIndex", DebugLog.eLogKind.S, b, ",", c);
						callback.onGetProductIndex(b, c);
						OGSCLog.I(logTag, "callback.onGetProductIndex", DebugLog.eLogKind.E);
					} else {
						OGSCLog.W(logTag, "onGetSerialID", DebugLog.eLogKind.M, "callback is null.");
					}
				}
			});
		}
	};
	private IAction cancelAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			// Only the first set callback of product index, device setting and
			// vital-data-completed is told, with null data and the given error.
			if((args[0] != null) && (args[0] instanceof ErrorInfo) == true) {
				final ErrorInfo a = (ErrorInfo)args[0];
				if(productIndexCallback != null) {
					final OGSCOnGetProductIndexCallback callback = productIndexCallback;
					postToHandler(new Runnable() {
						@Override
						public void run() {
							OGSCLog.I(logTag, "notifyIgnoreError:callback.onGetProductIndex", DebugLog.eLogKind.S, "null,", a);
							callback.onGetProductIndex(null, a);
							OGSCLog.I(logTag, "notifyIgnoreError:callback.onGetProductIndex", DebugLog.eLogKind.E);
						}
					});
				} else if(deviceSettingCallback != null) {
					final OGSCOnGetDeviceSettingCallback callback = deviceSettingCallback;
					postToHandler(new Runnable() {
						@Override
						public void run() {
							OGSCLog.I(logTag, "notifyIgnoreError:callback.onGetDeviceSetting", DebugLog.eLogKind.S, "null,", a);
							callback.onGetDeviceSetting(null, a);
							OGSCLog.I(logTag, "notifyIgnoreError:callback.onGetDeviceSetting", DebugLog.eLogKind.E);
						}
					});
				} else if(vitalDataCompletedCallback != null) {
					final OGSCOnGetVitalDataCompletedCallback callback = vitalDataCompletedCallback;
					postToHandler(new Runnable() {
						@Override
						public void run() {
							OGSCLog.I(logTag, "notifyIgnoreError:callback.onGetVitalDataCompleted", DebugLog.eLogKind.S, "null,false,", a);
							callback.onGetVitalDataCompleted(null, null, false, a);
							OGSCLog.I(logTag, "notifyIgnoreError:callback.onGetVitalDataCompleted", DebugLog.eLogKind.E);
						}
					});
				}
			}
		}
	};
	private IAction getDeviceSettingAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			if(StateMachine.checkEventArgs(new Class<?>[] {OGSCOnGetDeviceSettingCallback.class}, args) == false) return;
			deviceSettingCallback = (OGSCOnGetDeviceSettingCallback)args[0];
		}
	};
	private IAction readReadIndexEntryAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			// Reset before each index read so responses from an earlier read are not joined in.
			buffer = new byte[0];
			definitionBundle = new Bundle();
		}
	};
	private IDoAction readReadIndexAction = new IDoAction() {
		@Override
		public void callback(Status status, Object sender, Object... args) {
			final Bundle sessionValues = getSessionBundle();

			final int byteLength = getIndexByteLength(true /* read */, sessionValues);

			final int wordSizeInBytes = sessionValues.getInt("word_size_in_bytes");
			if (wordSizeInBytes <= 0) {
				OGSCLog.E(logTag, "readReadIndex", DebugLog.eLogKind.M, "wordSizeInBytes is illegal.");
				on("INNER_EVT_COMMUNICATE_ERROR", OGSCErrorCode.makeError(13));
				return;
			}
			int areaBlock = sessionValues.getInt("index_setting_info_num_of_blocks");

			final int startAddress = sessionValues.getInt("index_setting_read_address");
			int sendBytes = sessionValues.getInt("index_setting_pointer_unsend_size");
			int block = 1;
			int readIndexOffsets = 0;
			// Packs as many whole index blocks as fit into one transfer of at most byteLength
			// bytes. The first transfer also carries the unsend-pointer area ahead of block 1.
			// Example: byteLength 100, unsend size 8, blocks of 40: the first command reads
			// 8+40+40 = 88 bytes, and the second reads block 3 alone.
			while (!status.isStop() && block <= areaBlock) {
				// gather as many following blocks as fit into one transfer
				if (readBlockSize(block) + sendBytes <= byteLength) {
					do {
						if (readBlockSize(block) + sendBytes > byteLength) {
							break;
						}
						sendBytes += readBlockSize(block);
					} while (areaBlock >= ++block);
				} else if (sendBytes == 0) {
					sendBytes = readBlockSize(block);
					block++;
				}
				int sendHere;
				for (; sendBytes > 0; sendBytes -= sendHere) {
					if (sendBytes <= byteLength) {
						sendHere = sendBytes;
					} else {
						sendHere = byteLength;
					}
					OHQWlCommand command = createReadMemoryCommand(startAddress + readIndexOffsets, sendHere);
					ErrorInfo errorInfo = sendWlCommand(command);
					if(errorInfo.isSuccess() == false) {
						OGSCLog.E(logTag, "readReadIndex", DebugLog.eLogKind.M, "fail send command.");
						on("INNER_EVT_COMMUNICATE_ERROR", errorInfo);
						return;
					}
					// The address offset counts words while sendHere counts bytes; with 2-byte
					// words an 88-byte read advances the offset by 44.
					readIndexOffsets += (sendHere / wordSizeInBytes);
				}
				sendBytes = 0;
			}
		}
	};
	private IAction storeReadIndexAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			if(StateMachine.checkEventArgs(new Class<?>[] {ErrorInfo.class, OHQWlCommand.class}, args) == false) return;
			final OHQWlCommand wlCommand = (OHQWlCommand)args[1];
			byte[] realData = wlCommand.getDataFromResCommandPacketData();
			if(realData == null) {
				OGSCLog.E(logTag, "storeReadIndex", DebugLog.eLogKind.M, "response data is null.");
				on("INNER_EVT_COMMUNICATE_ERROR", OGSCErrorCode.makeError(13));
				return;
			}
			// Responses are appended in arrival order, which must match the order the read
			// commands were sent.
			int length = buffer.length;
			byte[] newBuffer = new byte[realData.length + length];
			try {
				System.arraycopy(buffer, 0, newBuffer, 0, length);
				System.arraycopy(realData, 0, newBuffer, length, realData.length);
			} catch (ArrayIndexOutOfBoundsException e) {
				OGSCLog.E(logTag, "storeReadIndex", DebugLog.eLogKind.M, "fail join command.");
				on("INNER_EVT_COMMUNICATE_ERROR", OGSCErrorCode.makeError(13));
				return;
			}
			buffer = newBuffer;
		}
	};
	private IAction parseReadIndexAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			buffer = reverseIndexData(buffer);
			if(buffer == null) {
				OGSCLog.E(logTag, "parseReadIndex", DebugLog.eLogKind.M, "reverse data error.");
				on("INNER_EVT_COMMUNICATE_ERROR", OGSCErrorCode.makeError(13));
				return;
			}
			ErrorInfo errorInfo = dataIndexer.validateIndexData(buffer);
			// Code 10 only adds a dump before the error path below; code 17 is handled as an index
			// mismatch and parsing continues.
			if(errorInfo.getErrorCode() == 10L) {
				OGSCDEBUG_DUMP(buffer, "R");
			}
			if(errorInfo.getErrorCode() == 17L) {
				handleIndexMismatch();
			} else if(errorInfo.isSuccess() == false) {
				OGSCLog.E(logTag, "parseReadIndex", DebugLog.eLogKind.M, "check readIndex error.");
				on("INNER_EVT_COMMUNICATE_ERROR", errorInfo);
				return;
			}
			Bundle tmp = dataIndexer.buildUserMaps(buffer);
			definitionBundle = createIndexSettings(tmp);
		}
	};
	private IAction getResultAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			final OGSCOnGetDeviceSettingCallback callback = deviceSettingCallback;
			// The callback gets a deep copy, so later changes to definitionBundle do not reach it.
			final Bundle c = definitionBundle != null ? ObjectCopy.deepCopy(definitionBundle) : null;
			final ErrorInfo d = lastError;
			postToHandler(new Runnable() {
				@Override
				public void run() {
					if(callback != null) {
						OGSCLog.I(logTag, "callback.onGetDeviceSetting", DebugLog.eLogKind.S, d);
						callback.onGetDeviceSetting(c, d);
						OGSCLog.I(logTag, "callback.onGetDeviceSetting", DebugLog.eLogKind.E);
					} else {
						OGSCLog.W(logTag, "onGetDeviceSetting", DebugLog.eLogKind.M, "callback is null.");
					}
				}
			});
		}
	};
	private IAction parseUserBundleAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			if(StateMachine.checkEventArgs(new Class<?>[] {ArrayList.class, Bundle.class, OGSCOnGetVitalDataCallback.class, OGSCOnGetVitalDataCompletedCallback.class, Boolean.class}, args) == false) return;
			deviceIds = (ArrayList<Integer>)args[0];
			deviceSettingBundle = (Bundle)args[1];
			vitalDataCallback = (OGSCOnGetVitalDataCallback)args[2];
			vitalDataCompletedCallback = (OGSCOnGetVitalDataCompletedCallback)args[3];
			forward = (Boolean)args[4];
			initVitalDataStore();
		}
	};
	private IAction decodeAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			StringBuffer sb = new StringBuffer();
			sb.append("{");
			for(Integer i : deviceIds) {
				sb.append(i.toString());
				sb.append(",");
			}
			StringBuffer userList = sb.append("}");
			OGSCLog.D(logTag, "createUnsentUserIDs", DebugLog.eLogKind.M, "get vital user : ", userList);

			// Logging only: unsent counts for indexes 1..5, stopping at the first negative value.
			for(int i = 1; i <= 5; i++) {
				int unsend = findUnsendNumber(i, buffer);
				if(unsend < 0) {
					break;
				}
				OGSCLog.D(logTag, "createUnsentUserIDs", DebugLog.eLogKind.M, "unSend data : vitalDataIndexID[", i, "] = ", unsend);
			}

			// Each user with at least one unsent vital index is queued once per entry in
			// deviceIds, so a user listed twice is queued twice.
			for(Integer id : deviceIds) {
				int userId = id;
				for(Integer vitalIndex : dataIndexer.findUserVitalIndexes(userId)) {
					if(isVitalUnsent(vitalIndex)) {
						pendingIds.add(Integer.valueOf(userId));
						break;
					}
				}
			}
		}
	};
	private IAction doSendAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			// Precondition: pendingIds is not empty (hasUnsentUserIdsGuard). For each unsent
			// index, its dependent indexes are queued before the index itself.
			int currentID = pendingIds.remove(0);
			completedIndexes = new ArrayList<Integer>();
			for(Integer vitalIndex : dataIndexer.findUserVitalIndexes(currentID)) {
				if(isVitalUnsent(vitalIndex) == true) {
					ArrayList<Integer> duplicatedIndexes = dataIndexer.findDependentVitalIndexes(vitalIndex);
					if(duplicatedIndexes.isEmpty() == false) {
						completedIndexes.addAll(duplicatedIndexes);
					}
					completedIndexes.add(vitalIndex);
				}
			}
		}
	};
	private IDoAction doWaitAction = new IDoAction() {
		@Override
		public void callback(Status status, Object sender, Object... args) {
			measurementCommands.clear();
			// Precondition: completedIndexes is not empty (hasUnsentIndexIdsGuard); remove(0)
			// throws on an empty list.
			currentVitalIndex = completedIndexes.remove(0);
			final Bundle sessionValues = getSessionBundle();
			final int wordSizeInBytes = sessionValues.getInt("word_size_in_bytes");
			if (wordSizeInBytes <= 0) {
				OGSCLog.E(logTag, "makeMeasurementCommands", DebugLog.eLogKind.M, "wordSizeInBytes is illegal.");
				on("INNER_EVT_COMMUNICATE_ERROR", OGSCErrorCode.makeError(12));
				return;
			}
			int startAddress = sessionValues.getInt(String.format(Locale.US, "data_%d_address", currentVitalIndex));
			int blockSize = sessionValues.getInt(String.format(Locale.US, "data_%d_address_step", currentVitalIndex));
			int dataSize = sessionValues.getInt(String.format(Locale.US, "data_%d_size", currentVitalIndex)) / wordSizeInBytes;
			int blockGap = blockSize - dataSize;
			int dataPointerMax = sessionValues.getInt(String.format(Locale.US, "index_%d_data_pointer_max", currentVitalIndex));
			int dataPointerMin = sessionValues.getInt(String.format(Locale.US, "index_%d_data_pointer_min", currentVitalIndex));
			int dataPointer = dataIndexer.readDataPointer(currentVitalIndex, buffer);
			int unSendPointer = getUnsendPointer(currentVitalIndex);
			// maxReadSize is the per-command limit converted from bytes to words; a negative
			// pointer or limit aborts with error 12.
			int maxReadSize = calcTransferIndex(currentVitalIndex) / wordSizeInBytes;

			if((dataPointer < 0) || (unSendPointer < 0) || (maxReadSize < 0)) {
				OGSCLog.E(logTag, "makeMeasurementCommands", DebugLog.eLogKind.M, "data pointer error.",
						" dataPointer:", dataPointer, " ,unSendPointer:", unSendPointer, " ,maxReadSize:", maxReadSize);
				on("INNER_EVT_COMMUNICATE_ERROR", OGSCErrorCode.makeError(12));
				return;
			}

			// the measurement area is a ring buffer between the min and max data pointers
			final int areaStartAddress = dataPointerMin * blockSize + startAddress;
			final int areaEndAddress = (dataPointerMax + 1) * blockSize + startAddress;
			int readStartAddress = unSendPointer * blockSize + startAddress;
			final int readEndAddress = startAddress + (dataPointer + 1) * blockSize;
			int endBlockAddress = readStartAddress + dataSize;

			// Every address must fit in 20 bits (at most 0xfffff); anything larger aborts with
			// error 12 before any command is built.
			if((areaStartAddress > 0xfffff) || (areaEndAddress > 0xfffff) || (readEndAddress > 0xfffff)
					|| (readStartAddress > 0xfffff) || (endBlockAddress > 0xfffff)){
				OGSCLog.E(logTag, "makeMeasurementCommands", DebugLog.eLogKind.M, "address data error.",
						" startAddress:", areaStartAddress, " ,endAddress:", areaEndAddress,
						" ,readStartAddress:", readStartAddress,
						" ,readEndAddress:", readEndAddress,
						" ,endBlockAddress:", endBlockAddress);
				on("INNER_EVT_COMMUNICATE_ERROR", OGSCErrorCode.makeError(12));
				return;
			}

			ArrayList<OHQWlCommand> commands = new ArrayList<OHQWlCommand>();
			while(! status.isStop()) {
				int nextReadStartAddress = readStartAddress + maxReadSize;
				// Addresses and sizes here are in words; only the command length is converted to
				// bytes. Example with 2-byte words: startAddress 100, blockSize 8, data size 12
				// bytes (6 words, gap 2), pointers 0..9, unsent pointer 8, data pointer 1. The
				// ring is 100..180, reading runs from 164 and wraps to end at 116, giving four
				// 12-byte reads at 164, 172, 100 and 108.
				int readSize;
				// If the read start is below the end, read straight up to the end. Otherwise read
				// up to the end of the area and continue from its start. When start equals end,
				// the first pass takes the wrap branch, so the whole ring is walked before the end
				// is reached again.
				if (readStartAddress < readEndAddress) {
					if (nextReadStartAddress >= readEndAddress) {
						readSize = readEndAddress - readStartAddress;
						nextReadStartAddress = readEndAddress;
					} else {
						readSize = maxReadSize;
					}
				} else if (nextReadStartAddress >= areaEndAddress) {
					// wrap around to the start of the ring
					readSize = areaEndAddress - readStartAddress;
					nextReadStartAddress = areaStartAddress;
				} else {
					readSize = maxReadSize;
				}

				// With a gap between blocks, each read stops at the end of a block's data and the
				// next read starts at the following block. If that block would lie past the area
				// end, reading wraps to the area start and endBlockAddress moves to the first
				// block there.
				if((blockGap > 0) && (endBlockAddress <= readStartAddress + readSize)) {
					// end block: skip the gap between data and the next block.
					readSize = endBlockAddress - readStartAddress;
					int nextBlockAddress = readStartAddress + readSize + blockGap;
					if(nextBlockAddress < areaEndAddress) {
						endBlockAddress += blockSize;
						nextReadStartAddress = nextBlockAddress;
					} else {
						endBlockAddress = areaStartAddress + dataSize;
						nextReadStartAddress = areaStartAddress;
					}
					// If the skipped gap reaches or passes the read end, this was the last block,
					// so the end is marked as reached.
					if((readStartAddress < readEndAddress) && (readEndAddress <= nextBlockAddress)) {
						nextReadStartAddress = readEndAddress;
					}
				}

				final OHQWlCommand command = createReadMemoryCommand(readStartAddress, (readSize * wordSizeInBytes));
				if(command == null) {
					OGSCLog.E(logTag, "makeMeasurementCommands", DebugLog.eLogKind.M, "fail create command.");
					on("INNER_EVT_COMMUNICATE_ERROR", OGSCErrorCode.makeError(13));
					return;
				}
				commands.add(command);
				// Reaching the read end exactly is the only normal exit; every other pass
				// continues from nextReadStartAddress.
				if(nextReadStartAddress == readEndAddress) {
					// last command.
					break;
				}
				if((nextReadStartAddress > 0xfffff) || (endBlockAddress > 0xfffff)) {
					OGSCLog.E(logTag, "makeMeasurementCommands", DebugLog.eLogKind.M, "address data error.",
							" nextReadStartAddress:", nextReadStartAddress, " ,endBlockAddress:", endBlockAddress);
					on("INNER_EVT_COMMUNICATE_ERROR", OGSCErrorCode.makeError(12));
					return;
				}

				readStartAddress = nextReadStartAddress;
			}

			// For backward transfer the command order is reversed; the join step prepends each
			// response, so the stored bytes keep ascending address order either way.
			if(forward == false) Collections.reverse(commands);
			measurementCommands = commands;
		}
	};
	private IDoAction doDataAction = new IDoAction() {
		@Override
		public void callback(Status status, Object sender, Object... args) {
			while(! status.isStop() && (measurementCommands.isEmpty() == false)) {
				final OHQWlCommand command = measurementCommands.remove(0);
				ErrorInfo errorInfo = sendWlCommand(command);
				if(errorInfo.isSuccess() == false) {
					OGSCLog.E(logTag, "readMeasurement", DebugLog.eLogKind.M, "fail send command.");
					on("INNER_EVT_COMMUNICATE_ERROR", errorInfo);
					break;
				}
			}
		}
	};
	private IAction measurementIndexSuccessAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			if(StateMachine.checkEventArgs(new Class<?>[] {ErrorInfo.class, OHQWlCommand.class}, args) == false) return;
			OHQWlCommand wlCommand = (OHQWlCommand)args[1];
			byte[] realData = wlCommand.getDataFromResCommandPacketData();
			byte[] reverseData = reverseIndexData(realData);
			if(reverseData == null) {
				OGSCLog.E(logTag, "storeMeasurement", DebugLog.eLogKind.M, "fail revert measurement binary.");
				on("INNER_EVT_COMMUNICATE_ERROR", OGSCErrorCode.makeError(1));
				return;
			}

			// join.
			synchronized(logBundle){
				String key = Integer.toString(currentVitalIndex);
				byte[] target = logBundle.getByteArray(key);
				if(target == null) {
					target = new byte[0];
				}
				byte[] joined = new byte[target.length + reverseData.length];
				if(forward == true) {
					System.arraycopy(target, 0, joined, 0, target.length);
					System.arraycopy(reverseData, 0, joined, target.length, reverseData.length);
				} else {
					System.arraycopy(reverseData, 0, joined, 0, reverseData.length);
					System.arraycopy(target, 0, joined, reverseData.length, target.length);
				}
				logBundle.putByteArray(key, joined);
			}
		}
	};
	private IAction measurementIndexExtraAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			MemoryMapAnalyzer analyzer = dataIndexer;
			boolean isDependent = false;
			String indexKey = String.format(Locale.US, "vitalDataIndex%d", currentVitalIndex);
			if(analyzer.vitalDataIndexMap.containsKey(indexKey)) {
				Bundle indexBundle = analyzer.vitalDataIndexMap.getBundle(indexKey);
				if(indexBundle != null) {
					isDependent = indexBundle.containsKey("dependentID");
				}
			}

			// Dependent indexes produce no records of their own here.
			if(isDependent == true) return;
			// Loops until buildVitalBlockList returns null or an empty list.
			do {
				final ArrayList<OGSCRawData> list = buildVitalBlockList(currentVitalIndex);
				if((list == null) || (list.size() <= 0)) {
					break;
				}
				// The empty placeholder is added before parsing on the handler, so blockBundles
				// keeps block order even though it is filled later.
				final Bundle mergedBundle = new Bundle();
				synchronized (blockBundles) {
					ArrayList<Bundle> target = blockBundles.getParcelableArrayList(Integer.toString(currentVitalIndex));
					if(target == null) {
						target = new ArrayList<Bundle>();
						blockBundles.putParcelableArrayList(Integer.toString(currentVitalIndex), target);
					}
					target.add(mergedBundle);
				}
				postToHandler(new Runnable() {
					@Override
					public void run() {
						Boolean[] isSuccess = {Boolean.TRUE};
						ErrorInfo errorInfo = OGSCErrorCode.makeError(0);
						Bundle innerBundle = null;
						for(OGSCRawData data : list) {
							innerBundle = doFilter(data, innerBundle, isSuccess);
							// A filter failure still delivers an empty bundle with error 10; a
							// null parse result delivers nothing and leaves the placeholder empty.
							if(isSuccess[0].booleanValue() == false) {
								errorInfo = OGSCErrorCode.makeError(10);
								innerBundle = new Bundle();
								break;
							}
							if(innerBundle == null) {
								OGSCLog.E(logTag, "parseMeasurement", DebugLog.eLogKind.M, "vitalData parse error.");
								return;
							}
						}
						if(innerBundle == null) {
							return;
						}
						innerBundle.putString("serialId", deviceModel);
						innerBundle.putSerializable("communicationStartTime", (communicationStart != null) ? communicationStart : Calendar.getInstance());
						mergedBundle.putAll(innerBundle);
						finishVitalData(innerBundle, errorInfo);
					}
				});
			} while (true);
		}
	};
	private IAction finishMeasurementAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			// Raised through postToHandler, after the block parsing runnables were posted.
			postToHandler(new Runnable() {
				@Override
				public void run() {
					on("INNER_EVT_FINISH_MEASUREMENT", OGSCErrorCode.makeError(0));
				}
			});
		}
	};
	private IAction clearAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			Bundle selectedBundle = null;
			// Data is delivered only on success; otherwise the callback gets null with lastError.
			if(lastError.isSuccess() == true && definitionBundle != null) {
				selectedBundle = filterVitalData(ObjectCopy.deepCopy(definitionBundle));
			}

			final OGSCOnGetVitalDataCompletedCallback callback = vitalDataCompletedCallback;
			final OCLTimeSetting b = timeSetting;
			final ErrorInfo c = lastError;
			final Bundle d = selectedBundle;
			postToHandler(new Runnable() {
				@Override
				public void run() {
					if(callback != null) {
						OGSCLog.I(logTag, "callback.onGetVitalDataCompleted", DebugLog.eLogKind.S, b, ",", true, ",", c);
						OGSCLog.D(logTag, "callback.onGetVitalDataCompleted", DebugLog.eLogKind.M, "onGetVitalDataCount=", vitalDataCount);
						// true here marks completion after reading data; finalAction passes false
						// after the setting write.
						callback.onGetVitalDataCompleted(d, b, true, c);
						OGSCLog.I(logTag, "callback.onGetVitalDataCompleted", DebugLog.eLogKind.E);
					} else {
						OGSCLog.W(logTag, "onFinishReadMeasurement", DebugLog.eLogKind.M, "callback is null.");
					}
				}
			});
		}
	};
	private IAction checkAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			if(StateMachine.checkEventArgs(new Class<?>[] {Bundle.class, OCLTimeSetting.class, Boolean.class}, args) == false) return;
			notificationBundle = (Bundle)args[0];
			timeSetting = (OCLTimeSetting)args[1];
			accepting = (Boolean)args[2];
		}
	};
	private IAction scanAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			if((definitionBundle == null) || (definitionBundle.isEmpty() == true) || (buffer == null) || (buffer.length == 0)) {
				OGSCLog.E(logTag, "updateDeviceSetting", DebugLog.eLogKind.M, "readIndex is null.");
				return;
			}
			if(notificationBundle == null) {
				OGSCLog.E(logTag, "updateDeviceSetting", DebugLog.eLogKind.M, "writeIndex is null.");
				return;
			}

			clearDeviceSettings();
			if(timeSetting != null) {
				adjustTimeAndDate();
			}
			// The write image is built from a copy of the read index, so buffer keeps the data as
			// read.
			byte[] writeData = buffer.clone();
			ErrorInfo errorInfo = dataIndexer.writeDeviceSettings(writeData, notificationBundle);
			if(errorInfo.isSuccess() == false) {
				OGSCLog.E(logTag, "updateDeviceSetting", DebugLog.eLogKind.M, "fail set writeIndex.", " errorCode:", errorInfo);
				on("INNER_EVT_COMMUNICATE_ERROR", errorInfo);
				return;
			}

			// Unsent counts are cleared for deviceIds only when the caller accepted the transfer.
			if(accepting == true) {
				errorInfo = dataIndexer.clearUnsendBlocks(writeData, deviceIds);
				if(errorInfo.isSuccess() == false) {
					OGSCLog.E(logTag, "updateDeviceSetting", DebugLog.eLogKind.M, "fail clear unsentNum.", " errorCode:", errorInfo);
					on("INNER_EVT_COMMUNICATE_ERROR", errorInfo);
					return;
				}
			}

			// set the checksum byte at the end of every index setting block
			errorInfo = OGSCErrorCode.makeError(0);
			Bundle memoryMap = dataIndexer.getMemoryMap();
			// Labeled block: any failure sets errorInfo and leaves the whole checksum step through
			// break setCheckSums; the result is checked once below.
			setCheckSums: {
				if(memoryMap == null) {
					errorInfo = OGSCErrorCode.makeError(15);
					OGSCLog.E("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "memorymap error.");
				} else if(writeData == null) {
					errorInfo = OGSCErrorCode.makeError(2);
					OGSCLog.E("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "byteData is null.");
				} else {
					int numOfBlocks = MemoryMapAnalyzer.getIntValue(memoryMap, "index_setting_info_num_of_blocks", -1);
					if(numOfBlocks < 0) {
						errorInfo = OGSCErrorCode.makeError(15);
						OGSCLog.E("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "address error.");
					} else {
						int unsendSize = MemoryMapAnalyzer.getIntValue(memoryMap, "index_setting_pointer_unsend_size", -1);
						if(unsendSize < 0) {
							errorInfo = OGSCErrorCode.makeError(15);
							OGSCLog.E("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "address error.");
						} else {
							int wordSize = MemoryMapAnalyzer.getIntValue(memoryMap, "word_size_in_bytes", 2);
							long lastBlock = numOfBlocks;
							int lastBlockSize = MemoryMapAnalyzer.getIntValue(memoryMap,
									String.format(Locale.US, "index_setting_info_block_%d_size", lastBlock), -1);
							if(lastBlockSize < 0) {
								errorInfo = OGSCErrorCode.makeError(12);
								OGSCLog.E("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "block size error.");
							} else {
								int lastBlockOffset = MemoryMapAnalyzer.getIntValue(memoryMap,
										String.format(Locale.US, "index_setting_info_block_%d_address_offset", lastBlock), -1);
								if(lastBlockOffset < 0) {
									OGSCLog.E("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "address offset error.");
									errorInfo = OGSCErrorCode.makeError(12);
								} else if(unsendSize + (lastBlockSize + lastBlockOffset * wordSize) != writeData.length) {
									errorInfo = OGSCErrorCode.makeError(9);
									OGSCLog.E("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "read index size error.");
								} else {
									int dataOffset = MemoryMapAnalyzer.getIntValue(memoryMap, "index_setting_pointer_unsend_size", -1);
									if(dataOffset >= 0) {
										int length = writeData.length;
										// Sums are built in a separate copy and only copied back
										// after every block succeeded, so a failure leaves
										// writeData without partial checksums.
										byte[] work = new byte[length];
										System.arraycopy(writeData, 0, work, 0, writeData.length);
										// Each block's checksum is the 8-bit wrapping sum of all
										// bytes before it in the block; it is stored 2 bytes
										// before the block's end (size - 2). Example: offset 4
										// words, word size 2, unsend size 8, block size 10: bytes
										// 16..23 are summed and the sum goes to byte 24.
										for(int block = 1; block <= numOfBlocks; block++) {
											long blockNumber = block;
											int offset = MemoryMapAnalyzer.getIntValue(memoryMap,
													String.format(Locale.US, "index_setting_info_block_%d_address_offset", blockNumber), -1);
											if(offset < 0) {
												errorInfo = OGSCErrorCode.makeError(12);
												OGSCLog.E("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "address offset error.");
												break setCheckSums;
											}
											int sumSize = MemoryMapAnalyzer.getIntValue(memoryMap,
													String.format(Locale.US, "index_setting_info_block_%d_size", blockNumber), -1) - 2;
											if(sumSize < 0) {
												errorInfo = OGSCErrorCode.makeError(12);
												OGSCLog.E("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "size error.");
												break setCheckSums;
											}
											int blockStart = offset * wordSize + dataOffset;
											byte sum = 0;
											for(int pos = 0; pos < sumSize; pos++) {
												int index = blockStart + pos;
												if(index >= length) {
													errorInfo = OGSCErrorCode.makeError(12);
													OGSCLog.E("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "address offset error.");
													break setCheckSums;
												}
												sum = (byte)(sum + work[index]);
											}
											work[blockStart + sumSize] = sum;
										}
										System.arraycopy(work, 0, writeData, 0, writeData.length);
									} else {
										errorInfo = OGSCErrorCode.makeError(12);
										OGSCLog.E("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "unsend size error.");
									}
								}
							}
						}
					}
				}
			}
			if(errorInfo.isSuccess() == false) {
				OGSCLog.E(logTag, "updateDeviceSetting", DebugLog.eLogKind.M, "fail set checkSum.", " errorCode:", errorInfo);
				on("INNER_EVT_COMMUNICATE_ERROR", errorInfo);
				return;
			}
			dataBuffer = writeData;
		}
	};
	private IDoAction doScanAction = new IDoAction() {
		@Override
		public void callback(Status status, Object sender, Object... args) {
			if((dataBuffer == null) || (dataBuffer.length == 0)) {
				OGSCLog.E(logTag, "writeWriteIndex", DebugLog.eLogKind.M, "mWriteIndexBinary is null.");
				on("INNER_EVT_COMMUNICATE_ERROR", OGSCErrorCode.makeError(11));
				return;
			}
			byte[] writeData = reverseIndexData(dataBuffer);
			if(writeData == null) {
				OGSCLog.E(logTag, "writeWriteIndex", DebugLog.eLogKind.M, "reverse data error.");
				on("INNER_EVT_COMMUNICATE_ERROR", OGSCErrorCode.makeError(11));
				return;
			}
			Bundle sessionValues = getSessionBundle();
			final int byteLength = getIndexByteLength(false /* write */, sessionValues);

			int areaBlock = sessionValues.getInt("index_setting_info_num_of_blocks");
			final int wordSizeInBytes = sessionValues.getInt("word_size_in_bytes");
			if (wordSizeInBytes <= 0) {
				OGSCLog.E(logTag, "writeWriteIndex", DebugLog.eLogKind.M, "wordSizeInBytes is illegal.");
				on("INNER_EVT_COMMUNICATE_ERROR", OGSCErrorCode.makeError(11));
				return;
			}
			ArrayList<Integer> writableBlocks = getWritableBlockNumbers();

			final int startAddress = sessionValues.getInt("index_setting_write_address");
			int sendBytes = sessionValues.getInt("index_setting_pointer_unsend_size");
			int block = 1;
			int writeIndexOffsets = 0;
			// Same grouping as the index read, but a group also ends at the first block that is
			// not writable. Blocks that are not writable are then skipped without being sent.
			while (! status.isStop() && block <= areaBlock) {
				if ((sendBytes + readBlockSize(block)) <= byteLength) {
					do {
						if ((sendBytes + readBlockSize(block)) > byteLength || !writableBlocks.contains(block)) {
							break;
						}
						sendBytes += readBlockSize(block);
					} while (areaBlock >= ++block);
				} else if (sendBytes == 0) {
					sendBytes += readBlockSize(block);
					block++;
				}
				final byte[] sendBytesData = new byte[sendBytes];
				System.arraycopy(writeData, writeIndexOffsets, sendBytesData, 0, sendBytes);

				int cmdOffset = 0;
				while (sendBytes > 0) {
					int sendHere;
					if (sendBytes <= byteLength) sendHere = sendBytes;
					else sendHere = byteLength;

					int cmdEnd = cmdOffset + sendHere;
					OHQWlCommand command = createReadMemoryCommandWR(startAddress + writeIndexOffsets, sendHere,
							Arrays.copyOfRange(sendBytesData, cmdOffset, cmdEnd));
					ErrorInfo errorInfo = sendWlCommand(command);
					if(errorInfo.isSuccess() == false) {
						OGSCLog.E(logTag, "writeWriteIndex", DebugLog.eLogKind.M, "fail send command.");
						on("INNER_EVT_COMMUNICATE_ERROR", errorInfo);
						return;
					}
					// As in the index read, the address offset advances in words while sendHere
					// counts bytes.
					writeIndexOffsets += (sendHere / wordSizeInBytes);
					sendBytes -= sendHere;
					cmdOffset = cmdEnd;
				}
				// skip the blocks that are not written
				for (; block <= areaBlock && !writableBlocks.contains(block); block++) {
					writeIndexOffsets += readBlockSize(block);
				}

				sendBytes = 0;
			}
		}
	};
	private IAction makeWriteIndexAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			// Rebuilt from the written image, so finalAction reports the settings as written.
			notificationBundle = dataIndexer.buildUserMaps(dataBuffer);
		}
	};
	private IAction getDeviceDetailsAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			ArrayList<String> keys = new ArrayList<String>();

			if(commandConfig.getBoolean("firmware_update_support")) {
				keys.add(OHQDeviceDetailsKey.FIRMWARE_REVISION);
				keys.add(OHQDeviceDetailsKey.SOFTWARE_REVISION);
			}

			wlpDevice.getDeviceDetailsWithKey(deviceDetailsCallback, keys);
		}
	};
	private IAction openAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			if(StateMachine.checkEventArgs(new Class<?>[] {ArrayList.class, OGSCOnSetNotificationSettingCallback.class}, args) == false) return;
			notificationSettings = (ArrayList<OGSCNotificationSetting>)args[0];
			notificationSettingCallback = (OGSCOnSetNotificationSettingCallback)args[1];
		}
	};
	private IDoAction doOpenAction = new IDoAction() {
		@Override
		public void callback(Status status, Object sender, Object... args) {
			OHQSysCommand sysCommand = createSysCommandByteBond();
			ErrorInfo errorInfo = sendSysCommand(sysCommand);
			if(errorInfo.isSuccess() == false) {
				OGSCLog.E(logTag, "sendAccessStartBleValue", DebugLog.eLogKind.M, "fail send command.");
				on("INNER_EVT_COMMUNICATE_ERROR", errorInfo);
				return;
			}
			// busy is set only after the send succeeded; accessEndBleGuard then lets the matching
			// end command be sent.
			busy = true;
		}
	};
	private IAction closeAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			// Emptied first, so a failed build leaves no commands and doCloseAction raises error
			// 1.
			notifySettingCommands = new ArrayList<OHQSysCommand>();
			ArrayList<OHQSysCommand> commands = makeCommands();
			if(commands.isEmpty() == true) {
				OGSCLog.E(logTag, "makeNotifyCommands", DebugLog.eLogKind.M, "fail make notification command list.");
				return;
			}

			notifySettingCommands = commands;
			prepareNotifySetting();
		}
	};
	private IDoAction doCloseAction = new IDoAction() {
		@Override
		public void callback(Status status, Object sender, Object... args) {
			if(notifySettingCommands.isEmpty() == true) {
				OGSCLog.E(logTag, "writeNotifySetting", DebugLog.eLogKind.M, "no mNotifySettingCommands.");
				on("INNER_EVT_COMMUNICATE_ERROR", OGSCErrorCode.makeError(1));
				return;
			}

			// Commands go out one at a time in list order, stopping at the first failed send.
			while(! status.isStop() && (notifySettingCommands.isEmpty() == false)) {
				final OHQSysCommand sysCommand = notifySettingCommands.remove(0);
				ErrorInfo errorInfo = sendSysCommand(sysCommand);
				if(errorInfo.isSuccess() == false) {
					OGSCLog.E(logTag, "writeNotifySetting", DebugLog.eLogKind.M, "fail send command.");
					on("INNER_EVT_COMMUNICATE_ERROR", errorInfo);
					break;
				}
			}
		}
	};
	private IAction bindAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			final OGSCOnSetNotificationSettingCallback callback = notificationSettingCallback;
			final ErrorInfo b = lastError;
			postToHandler(new Runnable() {
				@Override
				public void run() {
					if(callback != null) {
						OGSCLog.I(logTag, "callback.onSetNotificationSetting", DebugLog.eLogKind.S, b);
						callback.onSetNotificationSetting(b);
						OGSCLog.I(logTag, "callback.onSetNotificationSetting", DebugLog.eLogKind.E);
					} else {
						OGSCLog.W(logTag, "onSetNotifySetting", DebugLog.eLogKind.M, "callback is null.");
					}
				}
			});
		}
	};
	private IAction sendTaskCommandAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			if(StateMachine.checkEventArgs(new Class<?>[] {byte[].class, OGSCOnTaskCommandCallback.class}, args) == false) return;
			lastCommunicationBytes = (byte[])args[0];
			taskCommandCallback = (OGSCOnTaskCommandCallback)args[1];
		}
	};
	private IDoAction doBindAction = new IDoAction() {
		@Override
		public void callback(Status status, Object sender, Object... args) {
			final OHQWlCommand command = createTaskCommand(lastCommunicationBytes);
			ErrorInfo errorInfo = sendWlCommand(command);
			if(errorInfo.isSuccess() == false) {
				OGSCLog.E(logTag, "sendSingleTaskCommand", DebugLog.eLogKind.M, "fail send command.");
				on("INNER_EVT_COMMUNICATE_ERROR", errorInfo);
				return;
			}
		}
	};
	private IAction deviceAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			if(StateMachine.checkEventArgs(new Class<?>[] {ErrorInfo.class, OHQWlCommand.class}, args) == false) return;

			final OGSCOnTaskCommandCallback callback = taskCommandCallback;
			final ErrorInfo c = (ErrorInfo)args[0];
			final OHQWlCommand wlCommand = (OHQWlCommand)args[1];
			final byte[] resultCode = (wlCommand != null) ? wlCommand.getResCommandPacketData() : null;
			postToHandler(new Runnable() {
				@Override
				public void run() {
					if(callback != null) {
						OGSCLog.I(logTag, "callback.onReceiveTaskCommand", DebugLog.eLogKind.S, resultCode, ",", c);
						callback.onReceiveTaskCommand(resultCode, c);
						OGSCLog.I(logTag, "callback.onReceiveTaskCommand", DebugLog.eLogKind.E);
					} else {
						OGSCLog.W(logTag, "onSendTaskCommand", DebugLog.eLogKind.M, "callback is null.");
					}
				}
			});
		}
	};
	private IAction clearCommandsAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			wlCommands.clear();
			pendingSysCommands.clear();
			wlpDevice.clearReqCommandList();
		}
	};
	private IDoAction sendAccessEndBleAction = new IDoAction() {
		@Override
		public void callback(Status status, Object sender, Object... args) {
			final OHQSysCommand sysCommand = createSysCommandByte();
			ErrorInfo errorInfo = sendSysCommand(sysCommand);
			if(errorInfo.isSuccess() == false) {
				OGSCLog.E(logTag, "sendAccessEndBleValue", DebugLog.eLogKind.M, "fail send command.");
				on("INNER_EVT_COMMUNICATE_ERROR", errorInfo);
				return;
			}
			// Cleared only on a successful send, so a failed end leaves the guard true.
			busy = false;
		}
	};
	private IDoAction doFinishAction = new IDoAction() {
		@Override
		public void callback(Status status, Object sender, Object... args) {
			if(commandConfig.getBoolean("adjust_updateTime_support")) {
				coolTimeRequest();
				long waitTime = getCoolDownTime();
				// The cool-down wait can be cut short by a stop; the access end is then not sent.
				if(0L < waitTime) {
					status.waitStop(waitTime);
					if(status.isStop()) {
						return;
					}
				}
			}
			// The compressed access end is used only after a success and when not all data is
			// forced.
			boolean isCompress = lastError.isSuccess() && (forceAllTransfer == false);
			final OHQWlCommand command = createAccessEndCommand(isCompress);
			ErrorInfo errorInfo = sendWlCommand(command);
			if(errorInfo.isSuccess() == false) {
				OGSCLog.E(logTag, "sendAccessEnd", DebugLog.eLogKind.M, "fail send command.");
				on("INNER_EVT_COMMUNICATE_ERROR", errorInfo);
			} else {
				// Kept only when the send succeeded.
				wlCommand = command;
			}
		}
	};
	private IAction finalAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			// Only a WL connection gets the completed callback after a setting write.
			if(isWLConnection() == false) {
				return;
			}
			Bundle selectedBundle = null;
			if(lastError.isSuccess() == true && notificationBundle != null) {
				selectedBundle = filterVitalData(ObjectCopy.deepCopy(notificationBundle));
			}

			final OGSCOnGetVitalDataCompletedCallback callback = vitalDataCompletedCallback;
			final OCLTimeSetting b = timeSetting;
			final ErrorInfo c = lastError;
			final Bundle d = selectedBundle;
			postToHandler(new Runnable() {
				@Override
				public void run() {
					if(callback != null) {
						OGSCLog.I(logTag, "onSetDeviceSetting:callback.onGetVitalDataCompleted", DebugLog.eLogKind.S, b, ",", false, ",", c);
						callback.onGetVitalDataCompleted(d, b, false, c);
						OGSCLog.I(logTag, "onSetDeviceSetting:callback.onGetVitalDataCompleted", DebugLog.eLogKind.E);
					} else {
						OGSCLog.W(logTag, "onSetDeviceSetting", DebugLog.eLogKind.M, "callback is null.");
					}
				}
			});
		}
	};

	// Guard
	private IGuard guard = new IGuard() {
		@Override
		public boolean callback(Object sender, Object... args) {
			// True when no WL command is still awaiting a response.
			boolean ret = (wlCommands != null && wlCommands.isEmpty() == true)? true:false;
			return ret;
		}
	};
	private IGuard isConnectedGuard = new IGuard() {
		@Override
		public boolean callback(Object sender, Object... args) {
			// True when no sys command is still awaiting a response.
			boolean ret = (pendingSysCommands != null && pendingSysCommands.isEmpty())? true:false;
			return ret;
		}
	};
	private IGuard accessEndBleGuard = new IGuard() {
		@Override
		public boolean callback(Object sender, Object... args) {
			boolean ret = (busy);
			return ret;
		}
	};
	private IGuard accessEndGuard = new IGuard() {
		@Override
		public boolean callback(Object sender, Object... args) {
			// True once an access start response has been stored, even an empty one.
			boolean ret = (payload != null);
			return ret;
		}
	};
	private IGuard hasSerialIdGuard = new IGuard() {
		@Override
		public boolean callback(Object sender, Object... args) {
			boolean ret = (deviceModel != null && deviceModel.isEmpty() == false);
			return ret;
		}
	};
	private IGuard hasProductIndexCallbackGuard = new IGuard() {
		@Override
		public boolean callback(Object sender, Object... args) {
			boolean ret = (productIndexCallback != null);
			return ret;
		}
	};
	private IGuard deviceSettingSuccessGuard = new IGuard() {
		@Override
		public boolean callback(Object sender, Object... args) {
			boolean ret = (deviceSettingCallback != null);
			return ret;
		}
	};
	private IGuard hasVitalDataCallbackGuard = new IGuard() {
		@Override
		public boolean callback(Object sender, Object... args) {
			boolean ret = (vitalDataCallback != null);
			return ret;
		}
	};
	private IGuard disconnectGuard = new IGuard() {
		@Override
		public boolean callback(Object sender, Object... args) {
			// Returns true only when keep-connection is supported, the connect mode is not 1, not
			// all data is forced, and the last result is a success. Side effect: any of the listed
			// setting-reject codes in lastError is replaced with success here, which callers see
			// afterwards.
			if(commandConfig.getBoolean("keep_connection_support")
					&& connectMode != 1
					&& forceAllTransfer == false) {
				long ec = lastError.getErrorCode();
				if(ec == OGSCErrorInfoConst.OGSCLIB_ERROR_SETTING_REJECT_ANY_REASON
						|| ec == OGSCErrorInfoConst.OGSCLIB_ERROR_SETTING_REJECT_SLEEP_MODE
						|| ec == OGSCErrorInfoConst.OGSCLIB_ERROR_SETTING_REJECT_AUTO_BP_MODE
						|| ec == OGSCErrorInfoConst.OGSCLIB_ERROR_SETTING_REJECT_AEROBIC_STEPS_MODE
						|| ec == OGSCErrorInfoConst.OGSCLIB_ERROR_SETTING_REJECT_BE_NEXT_DAY_OR_HOUR
						|| ec == OGSCErrorInfoConst.OGSCLIB_ERROR_SETTING_REJECT_MS_SETTING_PROHIBIT) {
					lastError = OGSCErrorCode.makeError(0);
				}
				if(lastError.isSuccess()) {
					return true;
				}
			}
			return false;
		}
	};
	private IGuard isStreamGuard = new IGuard() {
		@Override
		public boolean callback(Object sender, Object... args) {
			// False when wl_id_support is off and true when no device id can be read. Otherwise it
			// is true unless characters 12..27 of the id are all 'F'; an id shorter than 28
			// characters throws here.
			boolean ret = false;
			if(commandConfig.getBoolean("wl_id_support") == false) {
				return false;
			}
			String rawId = getDeviceId(payload);
			if(rawId == null || rawId.isEmpty()) {
				return true;
			}
			ret = (rawId.substring(12, 28).equalsIgnoreCase("FFFFFFFFFFFFFFFF") == false);
			return ret;
		}
	};
	private IGuard isFirmwareUpdateSupportedGuard = new IGuard() {
		@Override
		public boolean callback(Object sender, Object... args) {
			boolean ret = commandConfig.getBoolean("firmware_update_support");
			return ret;
		}
	};
	private IGuard hasReadIndexGuard = new IGuard() {
		@Override
		public boolean callback(Object sender, Object... args) {
			boolean ret = (definitionBundle != null && definitionBundle.isEmpty() == false);
			return ret;
		}
	};
	private IGuard hasUnsentUserIdsGuard = new IGuard() {
		@Override
		public boolean callback(Object sender, Object... args) {
			boolean ret = (pendingIds != null && pendingIds.isEmpty() == false);
			return ret;
		}
	};
	private IGuard hasUnsentIndexIdsGuard = new IGuard() {
		@Override
		public boolean callback(Object sender, Object... args) {
			boolean ret = (completedIndexes != null && completedIndexes.isEmpty() == false);
			return ret;
		}
	};

	// Timeout
	private ITimeout connectTimeout = new ITimeout() {
		@Override
		public int get() {
			return 29000;
		}
	};
	private ITimeout connectionCancelDelay = new ITimeout() {
		@Override
		public int get() {
			// Falls back to 0 when the model section has no cancel delay.
			return commandConfig.getInt("ogscConnectionCancelDelayTime", 0);
		}
	};

	// State Objects
	private StateMachine stateMachine = null;
	private State disconnectedState = null;
	private State connectingState = null;
	private State connectedState = null;
	private State disconnectingState = null;

	private IIssueEventResult eventResult = new IIssueEventResult() {
		@Override
		public void callback(Object sender, EIssueEventResult result) {
		}
	};

	private long lastEventNanos = 0L;
	private ArrayList<String> deviceDetailKeys = new ArrayList<>();

	/**
	 * wlpDevice must be set first since preferences come from it; both resets run once the
	 * analyzer exists.
	 */
	protected OGSCDeviceImpl(OHQDevice device) {
		wlpDevice = device.getWlpApi();
		logTag = DEVICE_TAG;
		preferences = wlpDevice.getPreferences("OGSCWlpDevice");
		dataIndexer = new MemoryMapAnalyzer();
		connectState = 1;
		connectStateCallback = null;
		communicateLogCallback = null;

		this.resetState();
		this.resetState2();
	}
}
