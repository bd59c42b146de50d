/*
 * Connects one device over an OHQWlpDevice and runs each request through a nested state machine
 * that getStateMachine builds on first use. Public calls issue CMD_ events synchronously, and
 * library callbacks come back in as queued EVT_ and INNER_EVT_ events. Setting parameters loads
 * the JSON sections, the model flags (commandConfig) and the memory map table (dataPointers).
 * After that, every data request runs the same chain: check the maps, get the serial ID, read the
 * index setting area into buffer, read measurement rings, write the index settings, end access.
 * The callback set for the request decides at which choice point the chain returns to
 * WAITING_REQUEST, and results found earlier (deviceModel, definitionBundle) are reused. Sent
 * commands sit in wlCommands or pendingSysCommands until answered, and most sub-states move on
 * only when their list is empty.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ogsc;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.ixdadex.healthcare.communicationlibrary.ble.constant.BLEErrorInfoConst;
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
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.settings.JsonSettingsReader;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.settings.SysFileReader;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQDevice;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQNotificationSetting;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQSysCommand;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQWlCommand;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQWlpDevice;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.constant.OHQDeviceDetailsKey;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.constant.OHQDeviceErrorCode;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.constant.OHQErrorInfoConst;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.constant.OHQProtocol;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces.OHQOnDeviceStateChangeCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces.OHQOnGetDeviceDetailsCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces.OHQOnReceiveSysCommandCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces.OHQOnReceiveWlCommandCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces.OHQOnStreamingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.ChoicePseudoState;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Define.EIssueEventResult;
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
import jp.co.ixdadex.healthcare.communicationlibrary.utility.CRC;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugObject;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ObjectCopy;

/**
 * OGSC device driven by a state machine: library responses become events through on(), and user
 * callbacks are posted through postToHandler with values captured at the time.
 * <p>
 * Holds one OGSC device's memory map layout, read buffer, per-index vital data blocks and settings
 * bundles. resetState2 restores the settings bundles to their defaults.
 * <p>
 * Checks arguments and forwards each request to sendEvent as a named event. Calls return 0 when
 * the event is accepted, 16 when it is refused, 1 when wlpDevice is missing and 2 for a null
 * argument.
 */
public class OGSCDeviceImpl implements OGSCDevice {
	/**
	 * Log tag for every log call of this class; the constructor copies it into logTag.
	 */
	private static final String		DEVICE_TAG							= "i";

	/**
	 * Java fills this 16-byte array with zeros. Being static, one array is shared by every
	 * instance, and final fixes only the reference, so writing into its elements would change it
	 * for all of them.
	 */
	// Used for connect() when no data is passed
	private static final byte[]		DEFAULT_BYTES						= new byte[16];

	String logTag = DEVICE_TAG;

	/**
	 * Handler on the OGSC_DEVICE_HANDLER thread, created with the state machine. While it is null,
	 * postToHandler drops every runnable, so no user callback can run before the first event.
	 */
	private Handler handler;

	/** object information */
	private DebugObject debugObject = new DebugObject();
	/**
	 * Library device taken from the OHQDevice in the constructor. Commands, parameters,
	 * preferences and callback registration all go through it. The public methods check it for
	 * null before issuing any event.
	 */
	private OHQWlpDevice wlpDevice = null;
	/**
	 * Holds the four JSON sections loaded by disconnectAction, the memory map, the seed bytes and
	 * the error counters. It parses the index area in buffer and the measurement bytes kept in
	 * logBundle.
	 */
	private MemoryMapAnalyzer dataIndexer = null;
	/** preferences */
	private SharedPreferences preferences = null;
	/** connect state: 1 disconnected, 2 connecting, 3 connected, 4 disconnecting */
	private int connectState = 1;

	/** OGSC property bundle. */
	private Bundle debugSettings = createInitialSettings();
	/**
	 * Model flags and frame lengths. The defaults come from createDefaultDeviceSettings and are
	 * overlaid by the definition's model section. The same bundle object also goes into the stored
	 * definition copy as its model entry and into the tracking record as extras.
	 */
	private Bundle commandConfig = createDefaultDeviceSettings();
	/**
	 * Parsed memory_map section, returned by getSessionBundle. Every address, block size, word
	 * size and data pointer range used for reads and writes is looked up here. An empty bundle
	 * makes checkMemoryMapAction fail with error 15.
	 */
	private Bundle dataPointers = new Bundle();

	/**
	 * WL commands sent through sendWlCommand and not yet answered. finishWlComAction removes each
	 * one as its response is handled, and isStreamGuard lets a waiting sub-state finish only when
	 * the list is empty.
	 */
	private ArrayList<OHQWlCommand> wlCommands = new ArrayList<>();
	/**
	 * System commands sent through sendSysCommand and not yet answered. removeSysCommandAction
	 * empties it, and isConnectedGuard waits for it to be empty.
	 */
	private ArrayList<OHQSysCommand> pendingSysCommands = new ArrayList<>();

	/** OGSC information */
	private byte[] payload = null;
	/**
	 * Serial ID string. It is the hex form of the first 14 bytes of the access start response, or
	 * the device ID read from device details. Once non-empty, hasSerialIdGuard skips reading it
	 * again for later requests.
	 */
	private String deviceModel = null;
	/**
	 * True from access start until getDeviceIdAction runs. Together with isAborted it makes
	 * buildDeviceSettings add an entry with data "0" under key 13 written in hex.
	 */
	private boolean accessPending = true;
	/**
	 * Set by setAborted or analyzeBlockData when a secondary index check fails. Only resetState
	 * clears it.
	 */
	private boolean isAborted = false;
	/**
	 * Index setting area read from the device. notifyAction appends each response in the order
	 * responses arrive, and parseReadIndexAction byte-swaps it. Data pointers, sequence numbers
	 * and unsent counts are all read from it afterwards.
	 */
	private byte[] buffer = null;
	/**
	 * Settings parsed from buffer. It starts as an empty bundle, so hasReadIndexGuard rereads the
	 * area until a parse gives a non-empty result.
	 */
	private Bundle definitionBundle = null;
	/**
	 * Index area to write back: a copy of buffer with the new settings, cleared unsent counts and
	 * recomputed block checksums. doScanAction sends it, and makeWriteIndexAction parses it again.
	 */
	private byte[] dataBuffer = null;
	/**
	 * Settings to write, given by getVitalDataCompleted. refreshNotificationBundle and
	 * prepareTimeSetting edit it before writing, and makeWriteIndexAction replaces it with the
	 * parse of what was actually written.
	 */
	private Bundle notificationBundle = null;
	/**
	 * When true, scanAction also clears the unsent counts of the requested users in the data
	 * written back.
	 */
	private boolean accepting = true;
	private OCLTimeSetting timeSetting = null;
	/**
	 * Time that prepareTimeSetting wrote into the device. getTimeSettingWaitTime uses it to wait
	 * until that second has begun.
	 */
	private Calendar calendarForToday = null;
	/**
	 * System.nanoTime at access start. prepareTimeSetting adds the seconds elapsed since then to
	 * the device time read earlier.
	 */
	private long startNanoTime = 0L;
	/**
	 * Access end command, kept only after wlpDevice accepted it.
	 */
	private OHQWlCommand wlCommand = null;
	/**
	 * Device details merged in by deviceDetailsCallback under this bundle's own lock, then read by
	 * deviceDetailsSuccessAction and buildDeviceSettings.
	 */
	private Bundle deviceDetails = new Bundle();
	/**
	 * User IDs of the current getVitalData request. They select the users to read, to clear and to
	 * report back.
	 */
	private ArrayList<Integer> deviceIds = new ArrayList<>();
	/**
	 * Bundle passed by the caller of getVitalData. getVitalDataSize reads a per-user counter from
	 * it, and with no bundle every counter reads as 65536.
	 */
	private Bundle deviceSettingBundle = null;
	/**
	 * Read direction. When false, the measurement commands are sent in reverse, each response is
	 * prepended, and getVitalDataBytes counts records from the end.
	 */
	private boolean forward = true;
	/**
	 * Users found to have untransferred data. decodeAction takes them from the front, one each
	 * time READING_USER_MEASUREMENT is entered.
	 */
	private ArrayList<Integer> pendingIds = new ArrayList<>();
	/**
	 * Vital data indexes still to read for the current user, with the dependent indexes of each
	 * index placed before it. doSendAction takes them from the front.
	 */
	private ArrayList<Integer> completedIndexes = new ArrayList<>();
	/**
	 * Read commands built for one index. doWaitAction sends them all without waiting for
	 * responses.
	 */
	private ArrayList<OHQWlCommand> measurementCommands = new ArrayList<>();
	private int currentVitalIndex = 0;
	/**
	 * Raw measurement bytes for each index, keyed by the index number in decimal. Access is
	 * synchronized on the bundle because response actions write to it while getVitalDataBytes
	 * reads it.
	 */
	private Bundle logBundle = null;
	/**
	 * For each index key, a list with one bundle per record already taken for parsing. The list
	 * size is the number of the next record to take.
	 */
	private Bundle blockBundles = null;
	private Calendar communicationStart = null;
	/**
	 * Number of records handed to notifyVitalData since the last getVitalData request. It is only
	 * logged.
	 */
	private int vitalDataCount = 0;
	/**
	 * True after access start BLE value is sent and until access end BLE value succeeds. When it
	 * is true, the finish region sends the access end BLE value.
	 */
	private boolean busy = false;
	/**
	 * Notification settings of the current request, padded to 10 entries by
	 * setNotificationSetting.
	 */
	private ArrayList<OGSCNotificationSetting> notificationSettings = null;
	/**
	 * System commands still to send for the notification write; doCloseAction removes each one as
	 * it is sent.
	 */
	private ArrayList<OHQSysCommand> notifySettingCommands = new ArrayList<>();
	/**
	 * CRC16 over the write data of all notification commands. sysComResAction passes it to
	 * verifyCRC for every system command response.
	 */
	private int crc16 = 0;
	/**
	 * Bytes of the pending task command, sent unchanged by doBindAction.
	 */
	private byte[] lastCommunicationBytes = null;
	/** The latest record-read response; the library manager reads it by name when the communication log callback comes. */
	private OHQWlCommand mResponseWLCommand = null;

	/** callback interfaces */
	private OGSCOnConnectStateChangeCallback connectStateCallback = null;
	/**
	 * Communication log callback set on connect. resetState keeps it, so later connections keep
	 * using it until a new connect replaces it.
	 */
	private OGSCOnGetCommunicateLogCallback communicateLogCallback = null;
	private OGSCOnGetProductIndexCallback productIndexCallback = null;
	private OGSCOnGetDeviceSettingCallback deviceSettingCallback = null;
	private OGSCOnGetVitalDataCallback vitalDataCallback = null;
	private OGSCOnGetVitalDataCompletedCallback vitalDataCompletedCallback = null;
	private OGSCOnSetNotificationSettingCallback notificationSettingCallback = null;
	private OGSCOnTaskCommandCallback taskCommandCallback = null;
	private OGSCOnStreamingCallback streamingCallback = null;
	/**
	 * Maps library states 1 to 4 onto the connection events; any other state is ignored. The
	 * events are queued, so the state machine handles them on its own thread.
	 */
	private OHQOnDeviceStateChangeCallback deviceStateCallback = new OHQOnDeviceStateChangeCallback() {
		@Override
		public void onDeviceStateChange(int deviceId, int toState, int fromState, ErrorInfo errorInfo) {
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

	/**
	 * Details are merged under the deviceDetails lock before the success event is queued, so the
	 * action that handles the event finds them in place.
	 */
	private OHQOnGetDeviceDetailsCallback deviceDetailsCallback = new OHQOnGetDeviceDetailsCallback() {
		@Override
		public void onGetDeviceDetails(Bundle details, ErrorInfo errorInfo) {
			if(errorInfo.isSuccess() == true) {
				synchronized(deviceDetails) {
					deviceDetails.putAll(details);
				}
				on("EVT_DEVICE_DETAILS_SUCCESS");
			} else {
				on("EVT_DEVICE_DETAILS_ERROR", errorInfo);
			}
		}
	};

	/**
	 * Every WL response is queued unchecked; readAction filters and classifies it.
	 */
	private OHQOnReceiveWlCommandCallback wlCommandCallback = new OHQOnReceiveWlCommandCallback() {
		@Override
		public void onReceiveResponseCommand(OHQWlCommand wlCommand, ErrorInfo errorInfo) {
			on("EVT_WL_COM_RES", errorInfo, wlCommand);
		}
	};

	private OHQOnReceiveSysCommandCallback sysCommandCallback = new OHQOnReceiveSysCommandCallback() {
		@Override
		public void onReceiveResponseSysCommand(OHQSysCommand sysCommand, ErrorInfo errorInfo) {
			on("EVT_SYS_COM_RES", errorInfo, sysCommand);
		}
	};

	/**
	 * Only successful chunks become events. Failures are logged and nothing reaches the user
	 * callback.
	 */
	private OHQOnStreamingCallback wlStreamingCallback = new OHQOnStreamingCallback() {
		@Override
		public void onStreaming(byte[] responseData, ErrorInfo errorInfo) {
			if(errorInfo.isSuccess() == true) {
				on("EVT_ON_STREAM_SUCCESS", responseData, errorInfo);
			} else {
				OGSCLog.logError(logTag, DebugLog.eLogKind.M, "streaming failed:", errorInfo);
			}
		}
	};

	/**
	 * Stored only when the library accepts the pattern. They are reported in the tracking record.
	 */
	private OGSCEquipmentParameterSet1 parameterSet1 = OGSCEquipmentParameterSet1.PATTERN_0;
	private OGSCEquipmentParameterSet2 parameterSet2 = OGSCEquipmentParameterSet2.PATTERN_0;
	/**
	 * Last part of the definition folder path, reported in the tracking record.
	 */
	private String definitionFolderName = null;
	/**
	 * Error of the most recent failure event of the session, set by communicateErrorAction. It is
	 * passed to user callbacks and decides the access end form. resetState clears it, and so does
	 * disconnectGuard for setting reject codes.
	 */
	private ErrorInfo lastError = OGSCErrorCode.makeError(0);
	/**
	 * When true, disconnectGuard refuses to keep the connection and access end is sent in its
	 * error form.
	 */
	private boolean forceAllTransfer = false;
	private int connectMode = 0;
	/**
	 * Counts each return from FINISH_COMMUNICATION to COMMUNICATION, which happens when the
	 * connection is kept. resetState2 clears it.
	 */
	private int ignoredErrorCount = 0;
	private boolean stateFlag;

	/** State machine */
	private IAction disconnectedEntryAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			if(StateMachine.checkEventArgs(new Class<?>[] {ErrorInfo.class}, args) == false) return;
			ErrorInfo errorInfo = (ErrorInfo)args[0];
			// Once the connection has been kept at least once, the final disconnect is tracked as
			// a success.
			if(ignoredErrorCount > 0) errorInfo.setErrorCode(BLEErrorInfoConst.BLELIB_ERROR_SUCCESS);
			sendComTracking(OGSCDeviceImpl.this, errorInfo);
			wlpDevice.setOnReceiveWlCommandCallback(null);
			wlpDevice.setOnReceiveSysCommandCallback(null);
			resetState();
			resetState2();
		}
	};
	/**
	 * Entry action of all four top states. It turns the current state into the numbers 1 to 4,
	 * posts a change callback only when the number differs from connectState, and always passes 1
	 * as the third callback argument.
	 */
	private IAction connectAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			ErrorInfo errorInfo = OGSCErrorCode.makeError(0);
			final int outConnectState = connectState;
			int newState = connectState;

			// Entering DISCONNECTED from another state always comes from an event carrying an
			// ErrorInfo in args[0]. When the previous number is already 1, that argument is not
			// read.
			if(disconnectedState.isCurrentState() == true) {
				if (outConnectState != 1) {
					errorInfo = (ErrorInfo)args[0];
					// Inside a WL session, a device-side disconnect is expected, so it is reported
					// as the session's lastError, or as success when there is none.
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
			// The callback, new state and error are copied into finals before posting, because the
			// handler runs later while the fields keep changing.
			if(outConnectState != newState) {
				final OGSCOnConnectStateChangeCallback callback = connectStateCallback;
				final int c = newState;
				final ErrorInfo e = errorInfo;
				postToHandler(new Runnable() {
					@Override
					public void run() {
						if(callback != null) {
							OGSCLog.logInfoTagged(logTag, "callback.onConnectStateChange", DebugLog.eLogKind.S, outConnectState, ",", c, ",", 1, ",", e);
							callback.onConnectStateChange(outConnectState, c, 1, e);
							OGSCLog.logInfoTagged(logTag, "callback.onConnectStateChange", DebugLog.eLogKind.E);
						} else {
							OGSCLog.logWarningTagged(logTag, "notifyState", DebugLog.eLogKind.M, "callback is null.");
						}
					}
				});
			}
			// Updated even when no callback is posted, so the next entry compares against this
			// value.
			connectState = newState;
		}
	};
	/**
	 * Handles CMD_SET_DEVICE_PARAMETER in DISCONNECTED and WAITING_REQUEST. It forwards the bundle
	 * to the library, loads the four JSON sections, parses the definition into commandConfig and
	 * dataPointers, and stores a copy of the definition for wait time lookups.
	 */
	private IAction disconnectAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			if(StateMachine.checkEventArgs(new Class<?>[] {Bundle.class}, args) == false) return;
			Bundle deviceBundle = (Bundle)args[0];
			// SelectCopy is given debugSettings' own key set, so keys of the bundle outside that
			// set are not merged.
			debugSettings.putAll(ObjectCopy.SelectCopy(deviceBundle, debugSettings.keySet()));
			wlpDevice.setDeviceParameter(deviceBundle);
			String deviceDefinitionFolder = deviceBundle.getString("wlpDefinitionFolderPath");
			if(deviceDefinitionFolder != null) {
				// With limit 0, trailing empty parts are dropped, so a path "defs/modelA/" still
				// gives "modelA".
				String[] folder = deviceDefinitionFolder.split("/", 0);
				if(folder.length != 0) {
					definitionFolderName = folder[folder.length - 1];
				}
			}
			// load the four memory map sections, from the folder or by equipment name
			if(deviceDefinitionFolder != null) {
				MemoryMapAnalyzer analyzer = dataIndexer;
				JsonSettingsReader reader = new JsonSettingsReader();
				analyzer.userMaps = reader.loadFolder(deviceDefinitionFolder, 0);
				analyzer.userSettings = reader.loadFolder(deviceDefinitionFolder, 1);
				analyzer.vitalDataIndexes = reader.loadFolder(deviceDefinitionFolder, 2);
				analyzer.settings = reader.loadFolder(deviceDefinitionFolder, 3);
				// formatVersion is 1 when the settings section lacks it.
				analyzer.formatVersion = analyzer.settings.getInt("formatVersion", 1);
			} else if(deviceBundle.containsKey("ogscEquipmentName")) {
				MemoryMapAnalyzer analyzer = dataIndexer;
				String equipmentName = deviceBundle.getString("ogscEquipmentName");
				OGSCLog.logInfo("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, equipmentName);
				JsonSettingsReader reader = new JsonSettingsReader();
				analyzer.userMaps = reader.loadResource(equipmentName, 0);
				analyzer.userSettings = reader.loadResource(equipmentName, 1);
				analyzer.vitalDataIndexes = reader.loadResource(equipmentName, 2);
				analyzer.settings = reader.loadResource(equipmentName, 3);
				analyzer.formatVersion = analyzer.settings.getInt("formatVersion", 1);
			}
			// A non-empty definition passed in the bundle wins. Otherwise it is read from the
			// folder, and with neither source the memory map and both parsed bundles are left as
			// they were.
			Bundle definitionBundle = deviceBundle.getBundle("ogscEquipmentDefinitionInfo");
			if((definitionBundle == null) || definitionBundle.isEmpty() == true) {
				if(deviceDefinitionFolder != null) {
					new SysFileReader();
					definitionBundle = SysFileReader.readSettings(deviceDefinitionFolder);
					dataIndexer.setMemoryMap(definitionBundle);
				}
			} else {
				dataIndexer.setMemoryMap(definitionBundle);
			}
			if(definitionBundle != null) {
				// Connection parameters such as the MTU size come from the ohq_parameter section
				// and are passed on only when that section exists.
				Bundle bleConnectParamBundle = createOhqParameters(OGSCDeviceImpl.this, definitionBundle);
				if(bleConnectParamBundle != null) wlpDevice.setDeviceParameter(bleConnectParamBundle);
				// The stored copy gets the live commandConfig and dataPointers bundles as its
				// model and memory_map entries, so it always shows their current contents.
				Bundle modelBundle = ObjectCopy.deepCopy(definitionBundle);
				debugSettings.putBundle("ogscEquipmentDefinitionInfo", modelBundle);
				modelBundle.putBundle("model", commandConfig);
				modelBundle.putBundle("memory_map", dataPointers);
				Bundle deviceProperty = parseModelSection(OGSCDeviceImpl.this, definitionBundle);
				// A model section with a bad number empties commandConfig, so the next request
				// fails in checkMemoryMapAction with error 12. A missing model section leaves the
				// defaults in place.
				synchronized (commandConfig) {
					if(deviceProperty == null)	commandConfig.clear();
					else	commandConfig.putAll(deviceProperty);
				}
				// putAll merges, so keys from an earlier definition stay unless overwritten. A
				// failed parse clears all of them, giving error 15 at the next check.
				Bundle measurementBundle = parseMemoryMapSection(OGSCDeviceImpl.this, definitionBundle);
				if(measurementBundle == null)	dataPointers.clear();
				else	dataPointers.putAll(measurementBundle);
			}
		}
	};
	/**
	 * First action of CMD_CONNECT. It keeps the mode and callbacks, registers the three library
	 * callbacks, and sets phone-specific BLE parameters before startConnectAction connects.
	 */
	private IAction connectRequestAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			if(StateMachine.checkEventArgs(new Class<?>[] {Integer.class, byte[].class, Integer.class,
					OGSCOnConnectStateChangeCallback.class, OGSCOnGetCommunicateLogCallback.class}, args) == false) return;
			connectMode = (Integer)args[0];
			connectStateCallback = (OGSCOnConnectStateChangeCallback)args[3];
			communicateLogCallback = (OGSCOnGetCommunicateLogCallback)args[4];
			wlpDevice.setOnReceiveWlCommandCallback(wlCommandCallback);
			wlpDevice.setOnReceiveSysCommandCallback(sysCommandCallback);
			wlpDevice.setOnDeviceStateChangeCallback(deviceStateCallback);
			applyModelSpecificParameters();
		}
	};
	/**
	 * Runs after connectRequestAction on the same transition. A refused connect becomes
	 * INNER_EVT_COMMUNICATE_ERROR, which CONNECTING sends through the junction to DISCONNECTED.
	 */
	private IAction startConnectAction = new IAction() {
		@Override
		public void callback(Object sender,	Object... args) {
			if(StateMachine.checkEventArgs(new Class<?>[] {Integer.class, byte[].class, Integer.class,
					OGSCOnConnectStateChangeCallback.class, OGSCOnGetCommunicateLogCallback.class}, args) == false) return;

			int connectMode = OGSCWLConnectMode.convertOHQConnectMode((Integer)args[0]);
			byte[] config = (byte[])args[1];
			int reconnectNumber = (Integer)args[2];
			// connect_type is 3 only when parseModelSection found a WLD protocol name; otherwise
			// it is the default 1.
			int connectType = commandConfig.getInt("connect_type");
			ErrorInfo errorInfo = wlpDevice.connect(connectMode, config, connectType, reconnectNumber);
			if(errorInfo.isSuccess() == false) {
				OGSCLog.logErrorTagged(logTag, "connect", DebugLog.eLogKind.M, "connect error.");
				on("INNER_EVT_COMMUNICATE_ERROR", errorInfo);
			}
		}
	};
	/**
	 * Runs on CMD_DISCONNECT while CONNECTING, and in CANCELING when its timer fires after the
	 * delay given by connectionCancelDelay. lastError is handed to the library with the cancel.
	 */
	private IAction connectCancelAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			wlpDevice.connectCancel(lastError);
		}
	};
	/**
	 * Only sets isAborted. The state change that follows comes from the transition this action is
	 * attached to.
	 */
	private IAction disconnectRequestAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			setAborted(OGSCDeviceImpl.this);
		}
	};
	/**
	 * Overwrites lastError on every error event, so the error of the latest failure is the one
	 * reported.
	 */
	private IAction communicateErrorAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			Object arg = args[0];
			if((arg != null) && (arg instanceof ErrorInfo) == true) {
				lastError = (ErrorInfo)arg;
			}
		}
	};
	/**
	 * Drops the answered command so that isStreamGuard can fire once all commands of the current
	 * step are back.
	 */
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
	/**
	 * Same as finishWlComAction, for system commands and isConnectedGuard.
	 */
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
	/**
	 * Classifies every WL response while CONNECTED into one of four inner events: block length
	 * changed, ignorable result, error, or success. The sub-state that is active decides what each
	 * event does.
	 */
	private IAction readAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			if(StateMachine.checkEventArgs(new Class<?>[] {ErrorInfo.class, OHQWlCommand.class}, args) == false) return;
			ErrorInfo errorInfo = (ErrorInfo)args[0];
			OHQWlCommand wlCommand = (OHQWlCommand)args[1];
			if((errorInfo == null) || (wlCommand == null)) {
				OGSCLog.logErrorTagged(logTag, "onReceiveWlCommand", DebugLog.eLogKind.M, "received wlCommand is null.");
				errorInfo = OGSCErrorCode.makeError(1);
				on("INNER_EVT_WL_COM_RES_ERROR", errorInfo, wlCommand);
				return;
			}

			byte[] commResAllPacket = wlCommand.getResCommandPacketData();
			OGSCLog.logDebug(logTag, DebugLog.eLogKind.M, wlCommand.getReqCommandPacketData());
			OGSCLog.logDebug(logTag, DebugLog.eLogKind.M, commResAllPacket);
			// A response to a command not in wlCommands is dropped. Keep-alive commands go
			// straight to wlpDevice without being tracked, so their responses end here.
			if(wlCommands.contains(wlCommand) == false){
				return;
			}
			if(errorInfo.isSuccess() == false) {
				OGSCLog.logInfoTagged(logTag, "onReceiveWlCommand", DebugLog.eLogKind.M, "receive wlCommand error:", errorInfo);
				// A block length change sends the current step back to CHECKING_MEMORY_MAP through
				// joinChangeWlBlockLength. The command lists are cleared on the way.
				if(errorInfo.getErrorCode() == OHQErrorInfoConst.OHQLIB_ERROR_WL_BLOCK_LENGTH_CHANGED) {
					on("INNER_EVT_WL_BLOCK_LENGTH_CHANGED", errorInfo, wlCommand);
				} else {
					on("INNER_EVT_WL_COM_RES_ERROR", errorInfo, wlCommand);
				}
			} else {
				ErrorInfo result = checkCommandResult(OGSCDeviceImpl.this, wlCommand);
				if(result.isSuccess() == true) {
					on("INNER_EVT_WL_COM_RES_SUCCESS", result, wlCommand);
				} else {
					// These two result codes become INNER_EVT_IGNORE_ERROR, which
					// GETTING_SERIAL_ID reports through cancelAction and the single task state
					// treats as the end of the command.
					if((result.getErrorCode() == OHQErrorInfoConst.RESULT_CODE_WL_COMMAND_UNACCEPTABLE_ERROR)
						|| (result.getErrorCode() == OHQErrorInfoConst.RESULT_CODE_TASK_DEVICE_MODE_ERROR)) {
						on("INNER_EVT_IGNORE_ERROR", result, wlCommand);
					} else {
						OGSCLog.logErrorTagged(logTag, "onReceiveWlCommand", DebugLog.eLogKind.M, "command resultCode error.");
						on("INNER_EVT_WL_COM_RES_ERROR", result, wlCommand);
					}
				}
			}
		}
	};
	/**
	 * Checks a system command response in three steps: transport error, the device's result, then
	 * the CRC against crc16. Each failure becomes INNER_EVT_SYS_COM_RES_ERROR.
	 */
	private IAction sysComResAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			if(StateMachine.checkEventArgs(new Class<?>[] {ErrorInfo.class, OHQSysCommand.class}, args) == false) return;
			ErrorInfo errorInfo = (ErrorInfo)args[0];
			OHQSysCommand sysCommand = (OHQSysCommand)args[1];
			if((errorInfo == null) || (sysCommand == null)) {
				OGSCLog.logErrorTagged(logTag, "onReceiveSysCommand", DebugLog.eLogKind.M, "received sysCommand is null.");
				errorInfo = OGSCErrorCode.makeError(1);
				on("INNER_EVT_SYS_COM_RES_ERROR", errorInfo, sysCommand);
				return;
			}

			byte[] commResAllPacket = sysCommand.getResCommandPacketData();
			OGSCLog.logDebug(logTag, DebugLog.eLogKind.M, sysCommand.getReqCommandPacketData());
			OGSCLog.logDebug(logTag, DebugLog.eLogKind.M, commResAllPacket);
			// As in readAction, a response to a command not in pendingSysCommands is dropped.
			if(pendingSysCommands.contains(sysCommand) == false){
				return;
			}
			if(errorInfo.isSuccess() == false) {
				OGSCLog.logErrorTagged(logTag, "onReceiveSysCommand", DebugLog.eLogKind.M, "command response error.");
				on("INNER_EVT_SYS_COM_RES_ERROR", errorInfo, sysCommand);
				return;
			}
			ErrorInfo result = sysCommand.getResErrorInfo();
			if(result.isSuccess() == false) {
				OGSCLog.logErrorTagged(logTag, "onReceiveSysCommand", DebugLog.eLogKind.M, "command resultCode error.");
				on("INNER_EVT_SYS_COM_RES_ERROR", result, sysCommand);
				return;
			}

			// crc16 is 0 unless calcNotificationSettingCrc has run. It is passed for every system
			// response, not only the notification writes.
			result = sysCommand.verifyCRC(crc16);
			if(result.isSuccess() == true){
				on("INNER_EVT_SYS_COM_RES_SUCCESS", result, sysCommand);
			} else {
				OGSCLog.logErrorTagged(logTag, "onReceiveSysCommand", DebugLog.eLogKind.M, "CRC check error");
				on("INNER_EVT_SYS_COM_RES_ERROR", result, sysCommand);
			}
		}
	};
	/**
	 * Entry action of COMMUNICATION. It runs again each time the finish region returns here with
	 * the connection kept, so each request on a kept connection starts from fresh session fields.
	 */
	private IAction cleanupAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			resetState();
		}
	};
	/**
	 * The bytes and callback are captured now; the callback runs later on the handler thread.
	 */
	private IAction streamSuccessAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			if(StateMachine.checkEventArgs(new Class<?>[] {byte[].class, ErrorInfo.class}, args) == false) return;
			final OGSCOnStreamingCallback callback = streamingCallback;
			final byte[] data = (byte[])args[0];
			postToHandler(new Runnable() {
				@Override
				public void run() {
					if(callback != null) {
						callback.onStreaming(data);
					} else {
						OGSCLog.logWarningTagged(logTag, "onStreaming", DebugLog.eLogKind.M, "callback is null.");
					}
				}
			});
		}
	};
	/**
	 * Entry action of WAITING_REQUEST. Clearing these callbacks makes the choice points of the
	 * next request stop where that request's own callback is set. vitalDataCompletedCallback is
	 * kept so that finalAction can report a later write.
	 */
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
	/**
	 * Runs on each TIMEOUT_KEEP_ALIVE while KEEPING_ALIVE, with connectTimeout (29 s) as the
	 * interval. It bypasses sendWlCommand, so readAction drops the response.
	 */
	private IAction keepAliveAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			OHQWlCommand command = createGetProductIndexCommand(OGSCDeviceImpl.this);
			wlpDevice.sendWlCommand(command);
		}
	};
	private IAction countIgnoredErrorAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			ignoredErrorCount++;
		}
	};
	/**
	 * Keeps the callback for CMD_GET_SERIAL_ID. Once it is set, the serial ID choice returns to
	 * WAITING_REQUEST before any index is read.
	 */
	private IAction finishAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			if(StateMachine.checkEventArgs(new Class<?>[] {OGSCOnGetProductIndexCallback.class}, args) == false) return;
			productIndexCallback = (OGSCOnGetProductIndexCallback)args[0];
		}
	};
	/**
	 * Do-activity of CHECKING_MEMORY_MAP. When a section is missing it queues an error and then
	 * waits for up to 5000 ms with waitStop, instead of returning at once into the completion
	 * transition to GETTING_SERIAL_ID.
	 */
	private IDoAction checkMemoryMapAction = new IDoAction() {
		@Override
		public void callback(Status status, Object sender, Object... args) {
			MemoryMapAnalyzer analyzer = dataIndexer;
			boolean error = false;
			// do-while(false) lets each failed check break out to the single wait below.
			do {
				if(!(analyzer.userMaps.size() > 0 && analyzer.userSettings.size() > 0
						&& analyzer.vitalDataIndexes.size() > 0 && analyzer.settings.size() > 0)) {
					OGSCLog.logErrorTagged(logTag, "checkMemoryMap", DebugLog.eLogKind.M, "memoryMap is null.");
					on("INNER_EVT_COMMUNICATE_ERROR", OGSCErrorCode.makeError(12));
					error = true;
					break;
				}

				if((dataPointers == null) || (dataPointers.isEmpty() == true)) {
					OGSCLog.logErrorTagged(logTag, "checkMemoryMap", DebugLog.eLogKind.M, "deviceDefinition memory_map section is null.");
					on("INNER_EVT_COMMUNICATE_ERROR", OGSCErrorCode.makeError(15));
					error = true;
					break;
				}

				if((commandConfig == null) || (commandConfig.isEmpty() == true)) {
					OGSCLog.logErrorTagged(logTag, "checkMemoryMap", DebugLog.eLogKind.M, "deviceDefinition model section is null.");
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
	/**
	 * Do-activity of SENDING_ACCESS_START. It stamps the session start in wall time and in
	 * nanoseconds, then sends access start. The success response goes to accessStartSuccessAction.
	 */
	private IDoAction doReceiveAction = new IDoAction() {
		@Override
		public void callback(Status status, Object sender, Object... args) {
			communicationStart = Calendar.getInstance();
			startNanoTime = System.nanoTime();
			OHQWlCommand accessStartCommand = createGetProductIndexCommand(OGSCDeviceImpl.this);
			ErrorInfo errorInfo = sendWlCommand(accessStartCommand);
			if(errorInfo.isSuccess() == false) {
				OGSCLog.logErrorTagged(logTag, "sendAccessStart", DebugLog.eLogKind.M, "fail send command.");
				on("INNER_EVT_COMMUNICATE_ERROR", errorInfo);
				return;
			}
		}
	};
	private IAction accessStartSuccessAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			if(StateMachine.checkEventArgs(new Class<?>[] {ErrorInfo.class, OHQWlCommand.class}, args) == false) return;
			// From here payload is non-null, which makes isWLConnection and accessEndGuard true
			// for the rest of the session.
			byte[] productIndex = ((OHQWlCommand)args[1]).getDataFromResCommandPacketData();
			payload = productIndex;
			MemoryMapAnalyzer analyzer = dataIndexer;
			if(productIndex == null) {
				OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "data is null.");
			} else if(productIndex.length != 0) {
				// The response must be at least seedBytes.length bytes long or arraycopy
				// throws; an empty response leaves seedBytes unchanged.
				System.arraycopy(productIndex, 0, analyzer.seedBytes, 0, analyzer.seedBytes.length);
			}
		}
	};
	/**
	 * Entry action of CHECKING_PRODUCT_INDEX. A data checksum failure is error 10 and logs the
	 * bytes; a failed index check only sets isAborted. deviceModel becomes the hex of the first 14
	 * bytes, or "" when payload is not 16 bytes, which fails hasSerialIdGuard.
	 */
	private IAction checkProductIndexAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			accessPending = true;
			if(MemoryMapAnalyzer.verifyDataChecksum(payload) == false) {
				OGSCLog.logErrorTagged(logTag, "checkProductIndex", DebugLog.eLogKind.M, "checkSum error.");
				appendHexLog(payload, "P");
				on("INNER_EVT_COMMUNICATE_ERROR", OGSCErrorCode.makeError(10));
				return;
			}
			if(dataIndexer.verifyIndexChecksum(payload) == false) {
				OGSCLog.logErrorTagged(logTag, "checkProductIndex", DebugLog.eLogKind.M, "SBCC error.");
				setAborted(OGSCDeviceImpl.this);
			}

			deviceModel = convertToHexString(OGSCDeviceImpl.this, payload);
		}
	};
	/**
	 * Entry action of GETTING_DEVICE_ID, the other path of the WL ID choice. It asks the library
	 * for the single detail key chosen by connect type.
	 */
	private IAction getDeviceIdAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			accessPending = false;
			final String serialIDKey = getDeviceIdKey(OGSCDeviceImpl.this);
			ArrayList<String> targetKeys = new ArrayList<String>(){{add(serialIDKey);}};
			wlpDevice.getDeviceDetailsWithKey(deviceDetailsCallback, targetKeys);
		}
	};
	/**
	 * Takes the serial ID from the merged details. Without it, error 1 leaves the communication
	 * for the finish region.
	 */
	private IAction deviceDetailsSuccessAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			String serialIDKey = getDeviceIdKey(OGSCDeviceImpl.this);
			String deviceID = null;
			synchronized(deviceDetails) {
				deviceID = deviceDetails.getString(serialIDKey, null);
			}
			if(deviceID != null) {
				deviceModel = deviceID;
			} else {
				OGSCLog.logErrorTagged(logTag, "setDeviceID", DebugLog.eLogKind.M, "deviceID is null.");
				on("INNER_EVT_COMMUNICATE_ERROR", OGSCErrorCode.makeError(1));
			}
		}
	};
	/**
	 * Runs when the serial ID choice finds a product index callback. The ID and lastError are
	 * captured before the state returns to WAITING_REQUEST.
	 */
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
						OGSCLog.logInfoTagged(logTag, "callback.onGetProductIndex", DebugLog.eLogKind.S, b, ",", c);
						callback.onGetProductIndex(b, c);
						OGSCLog.logInfoTagged(logTag, "callback.onGetProductIndex", DebugLog.eLogKind.E);
					} else {
						OGSCLog.logWarningTagged(logTag, "onGetSerialID", DebugLog.eLogKind.M, "callback is null.");
					}
				}
			});
		}
	};
	/**
	 * Handles INNER_EVT_IGNORE_ERROR during GETTING_SERIAL_ID. It reports null and the error to
	 * the first callback set, checked in this order: product index, device setting, vital data
	 * completed. Only that one callback is called.
	 */
	private IAction cancelAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			if((args[0] != null) && (args[0] instanceof ErrorInfo) == true) {
				final ErrorInfo a = (ErrorInfo)args[0];
				if(productIndexCallback != null) {
					final OGSCOnGetProductIndexCallback callback = productIndexCallback;
					postToHandler(new Runnable() {
						@Override
						public void run() {
							OGSCLog.logInfoTagged(logTag, "notifyIgnoreError:callback.onGetProductIndex", DebugLog.eLogKind.S, "null,", a);
							callback.onGetProductIndex(null, a);
							OGSCLog.logInfoTagged(logTag, "notifyIgnoreError:callback.onGetProductIndex", DebugLog.eLogKind.E);
						}
					});
				} else if(deviceSettingCallback != null) {
					final OGSCOnGetDeviceSettingCallback callback = deviceSettingCallback;
					postToHandler(new Runnable() {
						@Override
						public void run() {
							OGSCLog.logInfoTagged(logTag, "notifyIgnoreError:callback.onGetDeviceSetting", DebugLog.eLogKind.S, "null,", a);
							callback.onGetDeviceSetting(null, a);
							OGSCLog.logInfoTagged(logTag, "notifyIgnoreError:callback.onGetDeviceSetting", DebugLog.eLogKind.E);
						}
					});
				} else if(vitalDataCompletedCallback != null) {
					final OGSCOnGetVitalDataCompletedCallback callback = vitalDataCompletedCallback;
					postToHandler(new Runnable() {
						@Override
						public void run() {
							OGSCLog.logInfoTagged(logTag, "notifyIgnoreError:callback.onGetVitalDataCompleted", DebugLog.eLogKind.S, "null,false,", a);
							callback.onGetVitalDataCompleted(null, null, false, a);
							OGSCLog.logInfoTagged(logTag, "notifyIgnoreError:callback.onGetVitalDataCompleted", DebugLog.eLogKind.E);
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
	/**
	 * Entry action of READING_READ_INDEX. It starts an empty buffer and definition so that
	 * notifyAction appends only this read.
	 */
	private IAction readIndexEntryAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			buffer = new byte[0];
			definitionBundle = new Bundle();
		}
	};
	/**
	 * Do-activity of READING_READ_INDEX. It packs the unsent pointer block and the setting blocks
	 * into as few reads as fit one frame, and splits any block larger than a frame. For example,
	 * with a 60-byte frame, unsent size 20 and block sizes 30, 30 and 10, it sends reads of 50
	 * bytes and then 40 bytes.
	 */
	private IDoAction doVerifyAction = new IDoAction() {
		@Override
		public void callback(Status status, Object sender, Object... args) {
			final Bundle sessionValues = getSessionBundle();

			// Frame payload for a read: the smaller of the library's maximum command size and the
			// model's read frame length, minus header and check sizes.
			final int byteLength = getSingleAccessDataSize(OGSCDeviceImpl.this, true /* read */, sessionValues);

			final int wordSizeInBytes = sessionValues.getInt("word_size_in_bytes");
			if (wordSizeInBytes <= 0) {
				OGSCLog.logErrorTagged(logTag, "readReadIndex", DebugLog.eLogKind.M, "wordSizeInBytes is illegal.");
				on("INNER_EVT_COMMUNICATE_ERROR", OGSCErrorCode.makeError(13));
				return;
			}
			// A block count of 0 still enters the loop zero times, so nothing is sent.
			// isStreamGuard then completes the state at once, with an empty buffer.
			int areaBlock = sessionValues.getInt("index_setting_info_num_of_blocks");

			final int startAddress = sessionValues.getInt("index_setting_read_address");
			int sendBytes = sessionValues.getInt("index_setting_pointer_unsend_size");
			int block = 1;
			int readIndexOffsets = 0;
			while (!status.isStop() && block <= areaBlock) {
				// gather as many following blocks as fit into one transfer
				if (getIndexSettingInfoBlockSize(OGSCDeviceImpl.this, block) + sendBytes <= byteLength) {
					do {
						if (getIndexSettingInfoBlockSize(OGSCDeviceImpl.this, block) + sendBytes > byteLength) {
							break;
						}
						sendBytes += getIndexSettingInfoBlockSize(OGSCDeviceImpl.this, block);
					} while (areaBlock >= ++block);
				} else if (sendBytes == 0) {
					sendBytes = getIndexSettingInfoBlockSize(OGSCDeviceImpl.this, block);
					block++;
				}
				int sendHere;
				// Sends the gathered bytes in frame-sized pieces; only the last piece may be
				// shorter.
				for (; sendBytes > 0; sendBytes -= sendHere) {
					if (sendBytes <= byteLength) {
						sendHere = sendBytes;
					} else {
						sendHere = byteLength;
					}
					OHQWlCommand command = createReadMemoryCommand(OGSCDeviceImpl.this, startAddress + readIndexOffsets, sendHere);
					ErrorInfo errorInfo = sendWlCommand(command);
					if(errorInfo.isSuccess() == false) {
						OGSCLog.logErrorTagged(logTag, "readReadIndex", DebugLog.eLogKind.M, "fail send command.");
						on("INNER_EVT_COMMUNICATE_ERROR", errorInfo);
						return;
					}
					// Device addresses count words, so with 2-byte words a 50-byte read moves the
					// next address by 25.
					readIndexOffsets += (sendHere / wordSizeInBytes);
				}
				sendBytes = 0;
			}
		}
	};
	/**
	 * Appends one read response to buffer. A null payload is error 13.
	 */
	private IAction notifyAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			if(StateMachine.checkEventArgs(new Class<?>[] {ErrorInfo.class, OHQWlCommand.class}, args) == false) return;
			final OHQWlCommand wlCommand = (OHQWlCommand)args[1];
			byte[] realData = wlCommand.getDataFromResCommandPacketData();
			if(realData == null) {
				OGSCLog.logErrorTagged(logTag, "storeReadIndex", DebugLog.eLogKind.M, "response data is null.");
				on("INNER_EVT_COMMUNICATE_ERROR", OGSCErrorCode.makeError(13));
				return;
			}
			int length = buffer.length;
			byte[] newBuffer = new byte[realData.length + length];
			try {
				System.arraycopy(buffer, 0, newBuffer, 0, length);
				System.arraycopy(realData, 0, newBuffer, length, realData.length);
			} catch (ArrayIndexOutOfBoundsException e) {
				OGSCLog.logErrorTagged(logTag, "storeReadIndex", DebugLog.eLogKind.M, "fail join command.");
				on("INNER_EVT_COMMUNICATE_ERROR", OGSCErrorCode.makeError(13));
				return;
			}
			buffer = newBuffer;
		}
	};
	/**
	 * Entry action of PARSING_READ_INDEX, reached once every read is answered. It swaps bytes if
	 * configured and validates the result. Code 10 logs the bytes; code 17 only marks isAborted
	 * and parsing goes on. Then it fills definitionBundle, and a null result leaves
	 * hasReadIndexGuard false.
	 */
	private IAction parseReadIndexAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			buffer = convertSendData(OGSCDeviceImpl.this, buffer);
			if(buffer == null) {
				OGSCLog.logErrorTagged(logTag, "parseReadIndex", DebugLog.eLogKind.M, "reverse data error.");
				on("INNER_EVT_COMMUNICATE_ERROR", OGSCErrorCode.makeError(13));
				return;
			}
			ErrorInfo errorInfo = dataIndexer.validateIndexData(buffer);
			if(errorInfo.getErrorCode() == 10L) {
				appendHexLog(buffer, "R");
			}
			if(errorInfo.getErrorCode() == 17L) {
				setAborted(OGSCDeviceImpl.this);
			} else if(errorInfo.isSuccess() == false) {
				OGSCLog.logErrorTagged(logTag, "parseReadIndex", DebugLog.eLogKind.M, "check readIndex error.");
				on("INNER_EVT_COMMUNICATE_ERROR", errorInfo);
				return;
			}
			Bundle tmp = dataIndexer.buildUserMaps(buffer);
			definitionBundle = buildDeviceSettings(tmp);
		}
	};
	/**
	 * The definition is deep-copied before posting, so later edits to definitionBundle do not
	 * reach the caller's bundle.
	 */
	private IAction deviceSettingBranchAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			final OGSCOnGetDeviceSettingCallback callback = deviceSettingCallback;
			final Bundle c = definitionBundle != null ? ObjectCopy.deepCopy(definitionBundle) : null;
			final ErrorInfo d = lastError;
			postToHandler(new Runnable() {
				@Override
				public void run() {
					if(callback != null) {
						OGSCLog.logInfoTagged(logTag, "callback.onGetDeviceSetting", DebugLog.eLogKind.S, d);
						callback.onGetDeviceSetting(c, d);
						OGSCLog.logInfoTagged(logTag, "callback.onGetDeviceSetting", DebugLog.eLogKind.E);
					} else {
						OGSCLog.logWarningTagged(logTag, "onGetDeviceSetting", DebugLog.eLogKind.M, "callback is null.");
					}
				}
			});
		}
	};
	/**
	 * Keeps the getVitalData arguments and resets the record count before the request moves to
	 * CHECKING_MEMORY_MAP.
	 */
	private IAction parseAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			if(StateMachine.checkEventArgs(new Class<?>[] {ArrayList.class, Bundle.class, OGSCOnGetVitalDataCallback.class, OGSCOnGetVitalDataCompletedCallback.class, Boolean.class}, args) == false) return;
			deviceIds = (ArrayList<Integer>)args[0];
			deviceSettingBundle = (Bundle)args[1];
			vitalDataCallback = (OGSCOnGetVitalDataCallback)args[2];
			vitalDataCompletedCallback = (OGSCOnGetVitalDataCompletedCallback)args[3];
			forward = (Boolean)args[4];
			resetVitalDataCount(OGSCDeviceImpl.this);
		}
	};
	/**
	 * Runs when the measurement choice finds a vital data callback. It logs the requested users
	 * and the transfer counts of indexes 1 to 5, then queues each user that has at least one index
	 * with untransferred data.
	 */
	private IAction readMeasurementBranchAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			StringBuffer sb = new StringBuffer();
			sb.append("{");
			for(Integer i : deviceIds) {
				sb.append(i.toString());
				sb.append(",");
			}
			StringBuffer userList = sb.append("}");
			OGSCLog.logDebugTagged(logTag, "createUnsentUserIDs", DebugLog.eLogKind.M, "get vital user : ", userList);

			for(int i = 1; i <= 5; i++) {
				int unsend = getTransferCount(i, buffer);
				// A negative count from getTransferCount stops the logging loop at that index.
				if(unsend < 0) {
					break;
				}
				OGSCLog.logDebugTagged(logTag, "createUnsentUserIDs", DebugLog.eLogKind.M, "unSend data : vitalDataIndexID[", i, "] = ", unsend);
			}

			for(Integer id : deviceIds) {
				int userId = id;
				// The break stops at the first index with data, so a user is queued once per
				// listing. A user listed twice in deviceIds is queued twice.
				for(Integer vitalIndex : dataIndexer.findUserVitalIndexes(userId)) {
					if(hasUntransferredData(OGSCDeviceImpl.this, vitalIndex)) {
						pendingIds.add(Integer.valueOf(userId));
						break;
					}
				}
			}
		}
	};
	/**
	 * Entry action of READING_USER_MEASUREMENT. It takes the next user and lists that user's
	 * indexes with untransferred data, each preceded by its dependent indexes. Dependent data must
	 * already be in logBundle when the parent's records are parsed.
	 */
	private IAction decodeAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			int currentID = pendingIds.remove(0);
			completedIndexes = new ArrayList<Integer>();
			for(Integer vitalIndex : dataIndexer.findUserVitalIndexes(currentID)) {
				if(hasUntransferredData(OGSCDeviceImpl.this, vitalIndex) == true) {
					ArrayList<Integer> duplicatedIndexes = dataIndexer.findDependentVitalIndexes(vitalIndex);
					if(duplicatedIndexes.isEmpty() == false) {
						completedIndexes.addAll(duplicatedIndexes);
					}
					completedIndexes.add(vitalIndex);
				}
			}
		}
	};
	/**
	 * Do-activity of MAKING_MEASUREMENT_COMMANDS. It turns the ring of records between the unsent
	 * pointer and the data pointer into read commands. For example: 4-word records at 0x100,
	 * pointers 0 to 9, unsent pointer 8, data pointer 2 and 10-word reads give reads of 8 words at
	 * 0x120, 10 at 0x100 and 2 at 0x10A.
	 */
	private IDoAction doSendAction = new IDoAction() {
		@Override
		public void callback(Status status, Object sender, Object... args) {
			measurementCommands.clear();
			currentVitalIndex = completedIndexes.remove(0);
			final Bundle sessionValues = getSessionBundle();
			final int wordSizeInBytes = sessionValues.getInt("word_size_in_bytes");
			if (wordSizeInBytes <= 0) {
				OGSCLog.logErrorTagged(logTag, "makeMeasurementCommands", DebugLog.eLogKind.M, "wordSizeInBytes is illegal.");
				on("INNER_EVT_COMMUNICATE_ERROR", OGSCErrorCode.makeError(12));
				return;
			}
			// Addresses and steps are in words. data_N_size is in bytes and becomes words here.
			// blockGap is the number of words after each record's data that are not read.
			int startAddress = sessionValues.getInt(String.format(Locale.US, "data_%d_address", currentVitalIndex));
			int blockSize = sessionValues.getInt(String.format(Locale.US, "data_%d_address_step", currentVitalIndex));
			int dataSize = sessionValues.getInt(String.format(Locale.US, "data_%d_size", currentVitalIndex)) / wordSizeInBytes;
			int blockGap = blockSize - dataSize;
			int dataPointerMax = sessionValues.getInt(String.format(Locale.US, "index_%d_data_pointer_max", currentVitalIndex));
			int dataPointerMin = sessionValues.getInt(String.format(Locale.US, "index_%d_data_pointer_min", currentVitalIndex));
			int dataPointer = dataIndexer.readDataPointer(currentVitalIndex, buffer);
			// calcTransferIndex returns the record number of the oldest record to send, or -1 on
			// error.
			int unSendPointer = calcTransferIndex(currentVitalIndex);
			// getReadBlockSize gives bytes; dividing by the word size gives the most words one
			// read may cover.
			int maxReadSize = getReadBlockSize(OGSCDeviceImpl.this, currentVitalIndex) / wordSizeInBytes;

			if((dataPointer < 0) || (unSendPointer < 0) || (maxReadSize < 0)) {
				OGSCLog.logErrorTagged(logTag, "makeMeasurementCommands", DebugLog.eLogKind.M, "data pointer error.",
						" dataPointer:", dataPointer, " ,unSendPointer:", unSendPointer, " ,maxReadSize:", maxReadSize);
				on("INNER_EVT_COMMUNICATE_ERROR", OGSCErrorCode.makeError(12));
				return;
			}

			// the measurement area is a ring buffer between the min and max data pointers
			final int areaStartAddress = dataPointerMin * blockSize + startAddress;
			// End of the ring, exclusive: one step past the record at dataPointerMax.
			final int areaEndAddress = (dataPointerMax + 1) * blockSize + startAddress;
			int readStartAddress = unSendPointer * blockSize + startAddress;
			// Exclusive end of the newest record, the one at the data pointer. Reading stops
			// exactly here.
			final int readEndAddress = startAddress + (dataPointer + 1) * blockSize;
			// Where the data of the record being read ends; with a gap, a read may not cross it.
			int endBlockAddress = readStartAddress + dataSize;

			// Every address must fit the 0xFFFFF limit that the memory read command checks.
			if((areaStartAddress > 0xfffff) || (areaEndAddress > 0xfffff) || (readEndAddress > 0xfffff)
					|| (readStartAddress > 0xfffff) || (endBlockAddress > 0xfffff)){
				OGSCLog.logErrorTagged(logTag, "makeMeasurementCommands", DebugLog.eLogKind.M, "address data error.",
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
				int readSize;
				// Before the end of the data a read is cut at readEndAddress. Past it, the read
				// runs to the ring end and the next one wraps to areaStartAddress.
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

				// With a gap, a read that would reach the end of the record's data is cut there,
				// and the next read starts after the gap. After the last record of the ring it
				// wraps to the start.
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
					// When the newest record's end lies before the next block, the next start is
					// set to it so the loop ends after this read.
					if((readStartAddress < readEndAddress) && (readEndAddress <= nextBlockAddress)) {
						nextReadStartAddress = readEndAddress;
					}
				}

				// The size is converted back to bytes. createReadMemoryCommand returns null above
				// 255 bytes, which is reported as error 13.
				final OHQWlCommand command = createReadMemoryCommand(OGSCDeviceImpl.this, readStartAddress, (readSize * wordSizeInBytes));
				if(command == null) {
					OGSCLog.logErrorTagged(logTag, "makeMeasurementCommands", DebugLog.eLogKind.M, "fail create command.");
					on("INNER_EVT_COMMUNICATE_ERROR", OGSCErrorCode.makeError(13));
					return;
				}
				commands.add(command);
				// Ends the loop once the read that reaches the newest record's end has been
				// queued.
				if(nextReadStartAddress == readEndAddress) {
					// last command.
					break;
				}
				if((nextReadStartAddress > 0xfffff) || (endBlockAddress > 0xfffff)) {
					OGSCLog.logErrorTagged(logTag, "makeMeasurementCommands", DebugLog.eLogKind.M, "address data error.",
							" nextReadStartAddress:", nextReadStartAddress, " ,endBlockAddress:", endBlockAddress);
					on("INNER_EVT_COMMUNICATE_ERROR", OGSCErrorCode.makeError(12));
					return;
				}

				readStartAddress = nextReadStartAddress;
			}

			// Reversed so that the newest data is asked for first. measurementIndexSuccessAction
			// prepends each response in that case, so logBundle keeps ring order either way.
			if(forward == false) Collections.reverse(commands);
			measurementCommands = commands;
		}
	};
	/**
	 * Do-activity of READING_MEASUREMENT_INDEX. It sends every queued read without waiting for
	 * responses, and isStreamGuard moves on once all are answered. A refused send stops the loop
	 * and raises an error.
	 */
	private IDoAction doWaitAction = new IDoAction() {
		@Override
		public void callback(Status status, Object sender, Object... args) {
			while(! status.isStop() && (measurementCommands.isEmpty() == false)) {
				final OHQWlCommand command = measurementCommands.remove(0);
				ErrorInfo errorInfo = sendWlCommand(command);
				if(errorInfo.isSuccess() == false) {
					OGSCLog.logErrorTagged(logTag, "readMeasurement", DebugLog.eLogKind.M, "fail send command.");
					on("INNER_EVT_COMMUNICATE_ERROR", errorInfo);
					break;
				}
			}
		}
	};
	/**
	 * First of three actions on a measurement response. It joins the bytes into logBundle for
	 * currentVitalIndex, then reports the raw response to the log callback on this thread.
	 */
	private IAction measurementIndexSuccessAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			if(StateMachine.checkEventArgs(new Class<?>[] {ErrorInfo.class, OHQWlCommand.class}, args) == false) return;
			OHQWlCommand wlCommand = (OHQWlCommand)args[1];
			byte[] realData = wlCommand.getDataFromResCommandPacketData();
			// Swapped when the settings ask for it. An odd or empty payload gives null and error
			// 1.
			byte[] reverseData = convertSendData(OGSCDeviceImpl.this, realData);
			if(reverseData == null) {
				OGSCLog.logErrorTagged(logTag, "storeMeasurement", DebugLog.eLogKind.M, "fail revert measurement binary.");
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
				// Forward reads append; reverse reads prepend, because their responses arrive
				// newest first.
				if(forward == true) {
					System.arraycopy(target, 0, joined, 0, target.length);
					System.arraycopy(reverseData, 0, joined, target.length, reverseData.length);
				} else {
					System.arraycopy(reverseData, 0, joined, 0, reverseData.length);
					System.arraycopy(target, 0, joined, reverseData.length, target.length);
				}
				logBundle.putByteArray(key, joined);
			}
			// The callback is called here, not posted, so that mResponseWLCommand still holds
			// this response when the callback reads it.
			mResponseWLCommand = wlCommand;
			if(communicateLogCallback != null) {
				communicateLogCallback.onGetCommunicateLog(new OCLCommunicationLog(0, realData, communicationStart, Calendar.getInstance()));
			}
		}
	};
	/**
	 * Second action on a measurement response. For an index that is not dependent, it takes every
	 * complete record now in logBundle and posts each one for parsing. The loop ends when
	 * buildVitalBlockList finds no more whole record.
	 */
	private IAction measurementIndexExtraAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			MemoryMapAnalyzer analyzer = dataIndexer;
			boolean isDependent = false;
			String indexKey = String.format(Locale.US, "vitalDataIndex%d", currentVitalIndex);
			if(analyzer.vitalDataIndexes.containsKey(indexKey)) {
				Bundle indexBundle = analyzer.vitalDataIndexes.getBundle(indexKey);
				if(indexBundle != null) {
					isDependent = indexBundle.containsKey("dependentID");
				}
			}

			// Dependent indexes are parsed together with their parent's records, never on their
			// own.
			if(isDependent == true) return;
			do {
				final ArrayList<OGSCRawData> list = buildVitalBlockList(currentVitalIndex);
				if((list == null) || (list.size() <= 0)) {
					break;
				}
				// An empty bundle is added to the list before posting. This moves the record count
				// on, so the next pass of the loop takes the following record. The handler fills
				// the bundle later.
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
						// A one-element array so that analyzeBlockData can return the checksum
						// result along with the bundle.
						Boolean[] isSuccess = {Boolean.TRUE};
						ErrorInfo errorInfo = OGSCErrorCode.makeError(0);
						Bundle innerBundle = null;
						for(OGSCRawData data : list) {
							innerBundle = analyzeBlockData(OGSCDeviceImpl.this, data, innerBundle, isSuccess);
							// A checksum failure reports an empty bundle with error 10 and skips
							// the remaining blocks of this record.
							if(isSuccess[0].booleanValue() == false) {
								errorInfo = OGSCErrorCode.makeError(10);
								innerBundle = new Bundle();
								break;
							}
							// Any other parse failure is only logged. No vital data callback is
							// made, and the placeholder stays empty.
							if(innerBundle == null) {
								OGSCLog.logErrorTagged(logTag, "parseMeasurement", DebugLog.eLogKind.M, "vitalData parse error.");
								return;
							}
						}
						if(innerBundle == null) {
							return;
						}
						innerBundle.putString("serialId", deviceModel);
						innerBundle.putSerializable("communicationStartTime", (communicationStart != null) ? communicationStart : Calendar.getInstance());
						mergedBundle.putAll(innerBundle);
						notifyVitalData(OGSCDeviceImpl.this, innerBundle, errorInfo);
					}
				});
			} while (true);
		}
	};
	/**
	 * Entry action of WAIT_PARSE_MEASUREMENT. The finish event is posted to the same handler as
	 * the parse runnables, so it runs only after every record posted before it has been parsed and
	 * reported.
	 */
	private IAction finishMeasurementAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			postToHandler(new Runnable() {
				@Override
				public void run() {
					on("INNER_EVT_FINISH_MEASUREMENT", OGSCErrorCode.makeError(0));
				}
			});
		}
	};
	/**
	 * Runs when a measurement request finishes with its vital data callback still set, before
	 * KEEPING_ALIVE. It posts the completed callback with the filtered definition and true. On
	 * error the settings bundle is null.
	 */
	private IAction keepAliveBranchAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			Bundle selectedBundle = null;
			if(lastError.isSuccess() == true && definitionBundle != null) {
				selectedBundle = filterUserBundle(OGSCDeviceImpl.this, ObjectCopy.deepCopy(definitionBundle));
			}

			final OGSCOnGetVitalDataCompletedCallback callback = vitalDataCompletedCallback;
			final OCLTimeSetting b = timeSetting;
			final ErrorInfo c = lastError;
			final Bundle d = selectedBundle;
			postToHandler(new Runnable() {
				@Override
				public void run() {
					if(callback != null) {
						OGSCLog.logInfoTagged(logTag, "callback.onGetVitalDataCompleted", DebugLog.eLogKind.S, b, ",", true, ",", c);
						OGSCLog.logDebugTagged(logTag, "callback.onGetVitalDataCompleted", DebugLog.eLogKind.M, "onGetVitalDataCount=", vitalDataCount);
						callback.onGetVitalDataCompleted(d, b, true, c);
						OGSCLog.logInfoTagged(logTag, "callback.onGetVitalDataCompleted", DebugLog.eLogKind.E);
					} else {
						OGSCLog.logWarningTagged(logTag, "onFinishReadMeasurement", DebugLog.eLogKind.M, "callback is null.");
					}
				}
			});
		}
	};
	/**
	 * Keeps the getVitalDataCompleted arguments. Since no request callback is set, the request
	 * runs through the chain to SETTING_DEVICE_SETTING.
	 */
	private IAction setDeviceSettingAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			if(StateMachine.checkEventArgs(new Class<?>[] {Bundle.class, OCLTimeSetting.class, Boolean.class}, args) == false) return;
			notificationBundle = (Bundle)args[0];
			timeSetting = (OCLTimeSetting)args[1];
			accepting = (Boolean)args[2];
		}
	};
	/**
	 * Entry action of SETTING_DEVICE_SETTING. It builds dataBuffer from a copy of buffer: the new
	 * settings, optionally cleared unsent counts, then one checksum byte per setting block. A
	 * missing read area or settings bundle only logs, and doScanAction then fails with error 11.
	 */
	private IAction scanAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			if((definitionBundle == null) || (definitionBundle.isEmpty() == true) || (buffer == null) || (buffer.length == 0)) {
				OGSCLog.logErrorTagged(logTag, "updateDeviceSetting", DebugLog.eLogKind.M, "readIndex is null.");
				return;
			}
			if(notificationBundle == null) {
				OGSCLog.logErrorTagged(logTag, "updateDeviceSetting", DebugLog.eLogKind.M, "writeIndex is null.");
				return;
			}

			refreshNotificationBundle(OGSCDeviceImpl.this);
			if(timeSetting != null) {
				prepareTimeSetting(OGSCDeviceImpl.this);
			}
			// Works on a copy so that buffer keeps the device's current content for
			// getUpdateBlockList to compare against.
			byte[] writeData = buffer.clone();
			ErrorInfo errorInfo = dataIndexer.writeDeviceSettings(writeData, notificationBundle);
			if(errorInfo.isSuccess() == false) {
				OGSCLog.logErrorTagged(logTag, "updateDeviceSetting", DebugLog.eLogKind.M, "fail set writeIndex.", " errorCode:", errorInfo);
				on("INNER_EVT_COMMUNICATE_ERROR", errorInfo);
				return;
			}

			if(accepting == true) {
				errorInfo = dataIndexer.clearUnsendBlocks(writeData, deviceIds);
				if(errorInfo.isSuccess() == false) {
					OGSCLog.logErrorTagged(logTag, "updateDeviceSetting", DebugLog.eLogKind.M, "fail clear unsentNum.", " errorCode:", errorInfo);
					on("INNER_EVT_COMMUNICATE_ERROR", errorInfo);
					return;
				}
			}

			// set the checksum byte at the end of every index setting block
			errorInfo = OGSCErrorCode.makeError(0);
			Bundle memoryMap = dataIndexer.getMemoryMap();
			// Labeled block: break setCheckSums leaves the nested checks with errorInfo already
			// set and writeData unchanged.
			setCheckSums: {
				if(memoryMap == null) {
					errorInfo = OGSCErrorCode.makeError(15);
					OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "memorymap error.");
				} else if(writeData == null) {
					errorInfo = OGSCErrorCode.makeError(2);
					OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "byteData is null.");
				} else {
					int numOfBlocks = MemoryMapAnalyzer.parseIntValue(memoryMap, "index_setting_info_num_of_blocks", -1);
					if(numOfBlocks < 0) {
						errorInfo = OGSCErrorCode.makeError(15);
						OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "address error.");
					} else {
						int unsendSize = MemoryMapAnalyzer.parseIntValue(memoryMap, "index_setting_pointer_unsend_size", -1);
						if(unsendSize < 0) {
							errorInfo = OGSCErrorCode.makeError(15);
							OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "address error.");
						} else {
							int wordSize = MemoryMapAnalyzer.parseIntValue(memoryMap, "word_size_in_bytes", 2);
							long lastBlock = numOfBlocks;
							int lastBlockSize = MemoryMapAnalyzer.parseIntValue(memoryMap,
									String.format(Locale.US, "index_setting_info_block_%d_size", lastBlock), -1);
							if(lastBlockSize < 0) {
								errorInfo = OGSCErrorCode.makeError(12);
								OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "block size error.");
							} else {
								int lastBlockOffset = MemoryMapAnalyzer.parseIntValue(memoryMap,
										String.format(Locale.US, "index_setting_info_block_%d_address_offset", lastBlock), -1);
								if(lastBlockOffset < 0) {
									OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "address offset error.");
									errorInfo = OGSCErrorCode.makeError(12);
								} else if(unsendSize + (lastBlockSize + lastBlockOffset * wordSize) != writeData.length) {
									errorInfo = OGSCErrorCode.makeError(9);
									OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "read index size error.");
								} else {
									int dataOffset = MemoryMapAnalyzer.parseIntValue(memoryMap, "index_setting_pointer_unsend_size", -1);
									if(dataOffset >= 0) {
										int length = writeData.length;
										byte[] work = new byte[length];
										System.arraycopy(writeData, 0, work, 0, writeData.length);
										for(int block = 1; block <= numOfBlocks; block++) {
											long blockNumber = block;
											int offset = MemoryMapAnalyzer.parseIntValue(memoryMap,
													String.format(Locale.US, "index_setting_info_block_%d_address_offset", blockNumber), -1);
											if(offset < 0) {
												errorInfo = OGSCErrorCode.makeError(12);
												OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "address offset error.");
												break setCheckSums;
											}
											// The sum covers all but the last two bytes of a block
											// and is stored at the first of them. For example, a
											// 30-byte block starting at byte 40 sums bytes 40 to
											// 67 into byte 68.
											int sumSize = MemoryMapAnalyzer.parseIntValue(memoryMap,
													String.format(Locale.US, "index_setting_info_block_%d_size", blockNumber), -1) - 2;
											if(sumSize < 0) {
												errorInfo = OGSCErrorCode.makeError(12);
												OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "size error.");
												break setCheckSums;
											}
											int blockStart = offset * wordSize + dataOffset;
											byte sum = 0;
											for(int pos = 0; pos < sumSize; pos++) {
												int index = blockStart + pos;
												if(index >= length) {
													errorInfo = OGSCErrorCode.makeError(12);
													OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "address offset error.");
													break setCheckSums;
												}
												// Byte addition wraps, so the stored value is the
												// sum modulo 256.
												sum = (byte)(sum + work[index]);
											}
											work[blockStart + sumSize] = sum;
										}
										// The checksums reach writeData only when every block
										// succeeded.
										System.arraycopy(work, 0, writeData, 0, writeData.length);
									} else {
										errorInfo = OGSCErrorCode.makeError(12);
										OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "unsend size error.");
									}
								}
							}
						}
					}
				}
			}
			if(errorInfo.isSuccess() == false) {
				OGSCLog.logErrorTagged(logTag, "updateDeviceSetting", DebugLog.eLogKind.M, "fail set checkSum.", " errorCode:", errorInfo);
				on("INNER_EVT_COMMUNICATE_ERROR", errorInfo);
				return;
			}
			dataBuffer = writeData;
		}
	};
	/**
	 * Do-activity of WRITING_WRITE_INDEX. It writes the unsent pointer block and the changed
	 * blocks in frame-sized pieces and steps the word offset over blocks left out. For example,
	 * with writable blocks 0, 1 and 3, unsend size 20, three 30-byte blocks and a 60-byte frame,
	 * it writes 50 bytes at offset 0 and 30 bytes at offset 40.
	 */
	private IDoAction doScanAction = new IDoAction() {
		@Override
		public void callback(Status status, Object sender, Object... args) {
			if((dataBuffer == null) || (dataBuffer.length == 0)) {
				OGSCLog.logErrorTagged(logTag, "writeWriteIndex", DebugLog.eLogKind.M, "mWriteIndexBinary is null.");
				on("INNER_EVT_COMMUNICATE_ERROR", OGSCErrorCode.makeError(11));
				return;
			}
			byte[] writeData = convertSendData(OGSCDeviceImpl.this, dataBuffer);
			if(writeData == null) {
				OGSCLog.logErrorTagged(logTag, "writeWriteIndex", DebugLog.eLogKind.M, "reverse data error.");
				on("INNER_EVT_COMMUNICATE_ERROR", OGSCErrorCode.makeError(11));
				return;
			}
			Bundle sessionValues = getSessionBundle();
			final int byteLength = getSingleAccessDataSize(OGSCDeviceImpl.this, false /* write */, sessionValues);

			int areaBlock = sessionValues.getInt("index_setting_info_num_of_blocks");
			final int wordSizeInBytes = sessionValues.getInt("word_size_in_bytes");
			if (wordSizeInBytes <= 0) {
				OGSCLog.logErrorTagged(logTag, "writeWriteIndex", DebugLog.eLogKind.M, "wordSizeInBytes is illegal.");
				on("INNER_EVT_COMMUNICATE_ERROR", OGSCErrorCode.makeError(11));
				return;
			}
			// Block 0 is always in this list. The unsent pointer block is written in any case,
			// because sendBytes starts with its size.
			ArrayList<Integer> writableBlocks = getUpdateBlockList(OGSCDeviceImpl.this);

			final int startAddress = sessionValues.getInt("index_setting_write_address");
			int sendBytes = sessionValues.getInt("index_setting_pointer_unsend_size");
			int block = 1;
			int writeIndexOffsets = 0;
			while (! status.isStop() && block <= areaBlock) {
				if ((sendBytes + getIndexSettingInfoBlockSize(OGSCDeviceImpl.this, block)) <= byteLength) {
					do {
						// Gathering also stops at the first block that is not to be written.
						if ((sendBytes + getIndexSettingInfoBlockSize(OGSCDeviceImpl.this, block)) > byteLength || !writableBlocks.contains(block)) {
							break;
						}
						sendBytes += getIndexSettingInfoBlockSize(OGSCDeviceImpl.this, block);
					} while (areaBlock >= ++block);
				} else if (sendBytes == 0) {
					sendBytes += getIndexSettingInfoBlockSize(OGSCDeviceImpl.this, block);
					block++;
				}
				final byte[] sendBytesData = new byte[sendBytes];
				// The piece is taken from writeData at the current word offset converted to bytes.
				System.arraycopy(writeData, writeIndexOffsets * wordSizeInBytes, sendBytesData, 0, sendBytes);

				int cmdOffset = 0;
				while (sendBytes > 0) {
					int sendHere;
					if (sendBytes <= byteLength) sendHere = sendBytes;
					else sendHere = byteLength;

					int cmdEnd = cmdOffset + sendHere;
					OHQWlCommand command = createWriteMemoryCommand(OGSCDeviceImpl.this, startAddress + writeIndexOffsets, sendHere,
							Arrays.copyOfRange(sendBytesData, cmdOffset, cmdEnd));
					ErrorInfo errorInfo = sendWlCommand(command);
					if(errorInfo.isSuccess() == false) {
						OGSCLog.logErrorTagged(logTag, "writeWriteIndex", DebugLog.eLogKind.M, "fail send command.");
						on("INNER_EVT_COMMUNICATE_ERROR", errorInfo);
						return;
					}
					writeIndexOffsets += (sendHere / wordSizeInBytes);
					sendBytes -= sendHere;
					cmdOffset = cmdEnd;
				}
				// skip the blocks that are not written
				for (; block <= areaBlock && !writableBlocks.contains(block); block++) {
					writeIndexOffsets += getIndexSettingInfoBlockSize(OGSCDeviceImpl.this, block) / wordSizeInBytes;
				}

				sendBytes = 0;
			}
		}
	};
	/**
	 * Entry action of PARSING_WRITE_INDEX. It parses what was written, so finalAction reports the
	 * values now in the device.
	 */
	private IAction makeWriteIndexAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			notificationBundle = dataIndexer.buildUserMaps(dataBuffer);
		}
	};
	/**
	 * Entry action of GETTING_DEVICE_DETAILS, entered only when needDeviceDetailsGuard holds. The
	 * revisions read here are added by buildDeviceSettings.
	 */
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
	/**
	 * Keeps the padded settings list and callback before START_NOTIFY_SETTING.
	 */
	private IAction openAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			if(StateMachine.checkEventArgs(new Class<?>[] {ArrayList.class, OGSCOnSetNotificationSettingCallback.class}, args) == false) return;
			notificationSettings = (ArrayList<OGSCNotificationSetting>)args[0];
			notificationSettingCallback = (OGSCOnSetNotificationSettingCallback)args[1];
		}
	};
	/**
	 * Do-activity of START_NOTIFY_SETTING. busy is set only after the send is accepted, so an
	 * error later makes the finish region send access end BLE value.
	 */
	private IDoAction doOpenAction = new IDoAction() {
		@Override
		public void callback(Status status, Object sender, Object... args) {
			OHQSysCommand sysCommand = createAccessStartBleValueCommand(OGSCDeviceImpl.this);
			ErrorInfo errorInfo = sendSysCommand(sysCommand);
			if(errorInfo.isSuccess() == false) {
				OGSCLog.logErrorTagged(logTag, "sendAccessStartBleValue", DebugLog.eLogKind.M, "fail send command.");
				on("INNER_EVT_COMMUNICATE_ERROR", errorInfo);
				return;
			}
			busy = true;
		}
	};
	/**
	 * Entry action of WRITING_NOTIFY_SETTING. It builds the command list and its CRC. An empty
	 * list leaves the commands empty, and doCloseAction then raises error 1.
	 */
	private IAction closeAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			// Replaced first, so a failed build never leaves commands from an earlier request.
			notifySettingCommands = new ArrayList<OHQSysCommand>();
			ArrayList<OHQSysCommand> commands = createNotificationSettingCommands(OGSCDeviceImpl.this);
			if(commands.isEmpty() == true) {
				OGSCLog.logErrorTagged(logTag, "makeNotifyCommands", DebugLog.eLogKind.M, "fail make notification command list.");
				return;
			}

			notifySettingCommands = commands;
			calcNotificationSettingCrc(OGSCDeviceImpl.this);
		}
	};
	/**
	 * Do-activity of WRITING_NOTIFY_SETTING. It sends every command without waiting;
	 * isConnectedGuard moves on once all are answered.
	 */
	private IDoAction doCloseAction = new IDoAction() {
		@Override
		public void callback(Status status, Object sender, Object... args) {
			if(notifySettingCommands.isEmpty() == true) {
				OGSCLog.logErrorTagged(logTag, "writeNotifySetting", DebugLog.eLogKind.M, "no mNotifySettingCommands.");
				on("INNER_EVT_COMMUNICATE_ERROR", OGSCErrorCode.makeError(1));
				return;
			}

			while(! status.isStop() && (notifySettingCommands.isEmpty() == false)) {
				final OHQSysCommand sysCommand = notifySettingCommands.remove(0);
				ErrorInfo errorInfo = sendSysCommand(sysCommand);
				if(errorInfo.isSuccess() == false) {
					OGSCLog.logErrorTagged(logTag, "writeNotifySetting", DebugLog.eLogKind.M, "fail send command.");
					on("INNER_EVT_COMMUNICATE_ERROR", errorInfo);
					break;
				}
			}
		}
	};
	/**
	 * Reports the outcome of the notification write when SETTING_NOTIFY_SETTING completes, and
	 * also after access end BLE value completes.
	 */
	private IAction finishSysCommandAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			final OGSCOnSetNotificationSettingCallback callback = notificationSettingCallback;
			final ErrorInfo b = lastError;
			postToHandler(new Runnable() {
				@Override
				public void run() {
					if(callback != null) {
						OGSCLog.logInfoTagged(logTag, "callback.onSetNotificationSetting", DebugLog.eLogKind.S, b);
						callback.onSetNotificationSetting(b);
						OGSCLog.logInfoTagged(logTag, "callback.onSetNotificationSetting", DebugLog.eLogKind.E);
					} else {
						OGSCLog.logWarningTagged(logTag, "onSetNotifySetting", DebugLog.eLogKind.M, "callback is null.");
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
	/**
	 * Do-activity of SENDING_SINGLE_TASK_COMMAND. It sends the caller's bytes unchanged as one WL
	 * command.
	 */
	private IDoAction doBindAction = new IDoAction() {
		@Override
		public void callback(Status status, Object sender, Object... args) {
			final OHQWlCommand command = createTaskCommand(lastCommunicationBytes);
			ErrorInfo errorInfo = sendWlCommand(command);
			if(errorInfo.isSuccess() == false) {
				OGSCLog.logErrorTagged(logTag, "sendSingleTaskCommand", DebugLog.eLogKind.M, "fail send command.");
				on("INNER_EVT_COMMUNICATE_ERROR", errorInfo);
				return;
			}
		}
	};
	/**
	 * Runs when SENDING_TASK_COMMAND completes. It posts the full response packet and the error
	 * from the finishing event. When the arguments are not an ErrorInfo and a command, nothing is
	 * posted.
	 */
	private IAction finishTaskCommandAction = new IAction() {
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
						OGSCLog.logInfoTagged(logTag, "callback.onReceiveTaskCommand", DebugLog.eLogKind.S, resultCode, ",", c);
						callback.onReceiveTaskCommand(resultCode, c);
						OGSCLog.logInfoTagged(logTag, "callback.onReceiveTaskCommand", DebugLog.eLogKind.E);
					} else {
						OGSCLog.logWarningTagged(logTag, "onSendTaskCommand", DebugLog.eLogKind.M, "callback is null.");
					}
				}
			});
		}
	};
	/**
	 * Entry action of FINISH_COMMUNICATION, WAITING_REQUEST and the block length junction. It
	 * forgets all sent commands here and in the library, so late responses are dropped.
	 */
	private IAction clearCommandsAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			wlCommands.clear();
			pendingSysCommands.clear();
			wlpDevice.clearReqCommandList();
		}
	};
	/**
	 * Do-activity of SENDING_ACCESS_END_BLE_VALUE and END_NOTIFY_SETTING. busy is cleared only
	 * after the library accepts the send.
	 */
	private IDoAction doDataAction = new IDoAction() {
		@Override
		public void callback(Status status, Object sender, Object... args) {
			final OHQSysCommand sysCommand = createAccessEndBleValueCommand(OGSCDeviceImpl.this);
			ErrorInfo errorInfo = sendSysCommand(sysCommand);
			if(errorInfo.isSuccess() == false) {
				OGSCLog.logErrorTagged(logTag, "sendAccessEndBleValue", DebugLog.eLogKind.M, "fail send command.");
				on("INNER_EVT_COMMUNICATE_ERROR", errorInfo);
				return;
			}
			busy = false;
		}
	};
	/**
	 * Do-activity of SENDING_ACCESS_END. When time adjustment is supported, it records the delay
	 * and waits until the written second begins (at most 5 s). Then it sends access end.
	 */
	private IDoAction doFinishAction = new IDoAction() {
		@Override
		public void callback(Status status, Object sender, Object... args) {
			if(commandConfig.getBoolean("adjust_updateTime_support")) {
				saveTimeSettingDiff(OGSCDeviceImpl.this);
				long waitTime = getTimeSettingWaitTime(OGSCDeviceImpl.this);
				// A negative or zero wait means the moment has passed or no time was written, so
				// access end is sent at once.
				if(0L < waitTime) {
					status.waitStop(waitTime);
					if(status.isStop()) {
						return;
					}
				}
			}
			// The normal access end is sent only when no error occurred and full transfer is not
			// forced; otherwise the error form is sent.
			boolean isCompress = lastError.isSuccess() && (forceAllTransfer == false);
			final OHQWlCommand command = createAccessEndCommand(OGSCDeviceImpl.this, isCompress);
			ErrorInfo errorInfo = sendWlCommand(command);
			if(errorInfo.isSuccess() == false) {
				OGSCLog.logErrorTagged(logTag, "sendAccessEnd", DebugLog.eLogKind.M, "fail send command.");
				on("INNER_EVT_COMMUNICATE_ERROR", errorInfo);
			} else {
				wlCommand = command;
			}
		}
	};
	/**
	 * Runs with SENDING_ACCESS_END. It reports the outcome of getVitalDataCompleted with the
	 * parsed written settings, or null on error. Without a WL session nothing is posted.
	 */
	private IAction finalAction = new IAction() {
		@Override
		public void callback(Object sender, Object... args) {
			if(isWLConnection() == false) {
				return;
			}
			Bundle selectedBundle = null;
			if(lastError.isSuccess() == true && notificationBundle != null) {
				selectedBundle = filterUserBundle(OGSCDeviceImpl.this, ObjectCopy.deepCopy(notificationBundle));
			}

			final OGSCOnGetVitalDataCompletedCallback callback = vitalDataCompletedCallback;
			final OCLTimeSetting b = timeSetting;
			final ErrorInfo c = lastError;
			final Bundle d = selectedBundle;
			postToHandler(new Runnable() {
				@Override
				public void run() {
					if(callback != null) {
						OGSCLog.logInfoTagged(logTag, "onSetDeviceSetting:callback.onGetVitalDataCompleted", DebugLog.eLogKind.S, b, ",", false, ",", c);
						callback.onGetVitalDataCompleted(d, b, false, c);
						OGSCLog.logInfoTagged(logTag, "onSetDeviceSetting:callback.onGetVitalDataCompleted", DebugLog.eLogKind.E);
					} else {
						OGSCLog.logWarningTagged(logTag, "onSetDeviceSetting", DebugLog.eLogKind.M, "callback is null.");
					}
				}
			});
		}
	};

	// Guard
	private IGuard isStreamGuard = new IGuard() {
		// Completion guard for the WL sub-states: true once every command sent through
		// sendWlCommand has been answered.
		@Override
		public boolean callback(Object sender, Object... args) {
			boolean ret = (wlCommands != null && wlCommands.isEmpty() == true)? true:false;
			return ret;
		}
	};
	/**
	 * The same for system commands.
	 */
	private IGuard isConnectedGuard = new IGuard() {
		@Override
		public boolean callback(Object sender, Object... args) {
			boolean ret = (pendingSysCommands != null && pendingSysCommands.isEmpty())? true:false;
			return ret;
		}
	};
	/**
	 * Sends access end BLE value only while an access start BLE value is open.
	 */
	private IGuard accessEndBleGuard = new IGuard() {
		@Override
		public boolean callback(Object sender, Object... args) {
			boolean ret = (busy);
			return ret;
		}
	};
	/**
	 * Sends access end only if access start got a response in this session.
	 */
	private IGuard accessEndGuard = new IGuard() {
		@Override
		public boolean callback(Object sender, Object... args) {
			boolean ret = (payload != null);
			return ret;
		}
	};
	/**
	 * Lets later requests skip the product index and device ID steps once the serial ID is known.
	 */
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
	/**
	 * Decides at the end of a communication whether to keep the connection (true) or cancel it. It
	 * clears lastError for the setting reject codes, so a rejected setting still keeps the link.
	 * The clearing also changes what later callbacks report.
	 */
	private IGuard disconnectGuard = new IGuard() {
		@Override
		public boolean callback(Object sender, Object... args) {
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
	/**
	 * Chooses between taking the serial ID from the product index (true) and from device details
	 * (false). When WL ID is supported, the details path is used only if bytes 6 to 13 of the
	 * response are all 0xFF.
	 */
	private IGuard isFirmwareUpdateSupportedGuard = new IGuard() {
		@Override
		public boolean callback(Object sender, Object... args) {
			boolean ret = false;
			if(commandConfig.getBoolean("wl_id_support") == false) {
				return false;
			}
			String rawId = convertToHexString(OGSCDeviceImpl.this, payload);
			if(rawId == null || rawId.isEmpty()) {
				return true;
			}
			// The hex string has 2 characters per byte, so characters 12 to 27 are bytes 6 to 13.
			ret = (rawId.substring(12, 28).equalsIgnoreCase("FFFFFFFFFFFFFFFF") == false);
			return ret;
		}
	};
	private IGuard needDeviceDetailsGuard = new IGuard() {
		@Override
		public boolean callback(Object sender, Object... args) {
			boolean ret = commandConfig.getBoolean("firmware_update_support");
			return ret;
		}
	};
	/**
	 * Used twice. At the device setting choice, a non-empty definition from earlier lets the step
	 * skip the read; after parsing, it gates completion.
	 */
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
	/**
	 * Delay in CANCELING before connectCancelAction runs, from the model's
	 * ogscConnectionCancelDelayTime; 0 by default.
	 */
	private ITimeout connectionCancelDelay = new ITimeout() {
		@Override
		public int get() {
			return commandConfig.getInt("ogscConnectionCancelDelayTime", 0);
		}
	};

	// State Objects
	private StateMachine stateMachine = null;
	private State disconnectedState = null;
	private State connectingState = null;
	private State connectedState = null;
	private State disconnectingState = null;

	/**
	 * Result sink for issued events. It ignores every result.
	 */
	private IIssueEventResult eventResult = new IIssueEventResult() {
		@Override
		public void callback(Object sender, EIssueEventResult result) {
		}
	};

	/**
	 * Number of appendHexLog calls since the last tracking record; sendComTracking resets it.
	 */
	private long hexLogCount = 0L;
	/**
	 * Hex dumps of data that failed a checksum, each prefixed P, R or V by the caller.
	 */
	private ArrayList<String> deviceDetailKeys = new ArrayList<>();

	/**
	 * Both resets run here directly. DISCONNECTED's entry action reads the ErrorInfo argument and
	 * returns early when there is none, and the machine is built only on the first event.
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

	/**
	 * Whether a WL session was opened on this connection, that is, an access start response was
	 * stored.
	 */
	private boolean isWLConnection() {
		return payload != null;
	}

    /**
     * Copies data of even, non-zero length and swaps each byte pair when reverseSendData is 1. For
     * example, 01 02 03 04 becomes 02 01 04 03. Null, empty or odd-length input returns null,
     * which every caller treats as an error.
     */
    static byte[] convertSendData(OGSCDeviceImpl device, byte[] data) {
        int index = 0;
        if (data == null) {
            OGSCLog.logDebug(device.logTag, DebugLog.eLogKind.M, "data is null.");
            return null;
        }
        int length = data.length;
        if (length % 2 == 0 && length != 0) {
            byte[] converted = new byte[length];
            System.arraycopy(data, 0, converted, 0, length);
            MemoryMapAnalyzer analyzer = device.dataIndexer;
            int reverseSendData = analyzer.settings.getInt("reverseSendData", 0);
            // Swap the two bytes of every 16-bit word
            if (reverseSendData == 1) {
                for (; index < length; index += 2) {
                    int next = index + 1;
                    converted[index] = data[next];
                    converted[next] = data[index];
                }
            }
            return converted;
        }
        OGSCLog.logDebug(device.logTag, DebugLog.eLogKind.M, "data length error");
        return null;
    }

    /**
     * Packs one enable bit per setting, with setting i at bit i. For example, only settings 0 and
     * 2 enabled gives 5. The value is written little-endian to BLE value address 130.
     */
    private OHQSysCommand createNotifySettingCommand() {
        int notifyFlags = 0;
        for (int i = 0; i < notificationSettings.size(); ++i) {
            notifyFlags += (notificationSettings.get(i).getNotifyEnable() ? 1 : 0) << i;
        }

        OHQSysCommand command = this.createBleWriteCommand(
                130,
                DataConvert.uint16ToByte(notifyFlags, DataConvert.DataConvertByteOrder.LITTLE_ENDIAN)
        );

        return command;
    }

    /**
     * Payload bytes of one measurement read. For example, frame 64, header 4 and check 2 give 58.
     * With split support off and 12-byte records, this is cut to 48 so no record is split; a
     * record size of 0 or less gives -1.
     */
    static int getReadBlockSize(OGSCDeviceImpl device, int dataType) {
        Bundle format = device.getSessionBundle();
        int headerSize = format.getInt("data_response_header_size");
        int checkSize = format.getInt("data_response_check_size");
        int payloadSize = Math.min(device.wlpDevice.getMaxCommandSize(), device.commandConfig.getInt("single_access_read_frame_length")) - (headerSize + checkSize);
        if (device.commandConfig.getBoolean("split_vital_block_support")) {
            return payloadSize;
        }
        int dataSize = format.getInt(String.format(Locale.US, "data_%d_size", dataType));
        if (dataSize <= 0) {
            return -1;
        }
        // Round down to a whole number of records
        return payloadSize - payloadSize % dataSize;
    }

    /**
     * Keeps only the requested users' entries and the common entry "0", then adds the extra device
     * entries through buildDeviceSettings.
     */
    static Bundle filterUserBundle(OGSCDeviceImpl device, Bundle bundle) {
        Bundle filtered = new Bundle();
        ArrayList<Integer> ids = device.deviceIds;
        if (ids != null) {
            for (Integer id : ids) {
                String key = id.toString();
                Bundle userBundle = bundle.getBundle(key);
                if (userBundle != null) {
                    filtered.putBundle(key, userBundle);
                }
            }
        }
        Bundle commonBundle = bundle.getBundle("0");
        if (commonBundle != null) {
            filtered.putBundle("0", commonBundle);
        }
        Bundle result = device.buildDeviceSettings(filtered);
        return result;
    }

    // =============================================================================================
    // <private>
    // =============================================================================================

    //**********************************************************************************************
    // <StateMachine>
    //----------------------------------------------------------------------------------------------
    private synchronized StateMachine getStateMachine() {
        // Built once, under the object lock. The handler thread is started first, so actions can
        // post callbacks from the first event on.
        if (stateMachine == null) {
            HandlerThread thread = new HandlerThread("OGSC_DEVICE_HANDLER");
            thread.start();
            handler = new Handler(thread.getLooper());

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
            State waitingRequestState = new State(region2_1, clearCommandsAction, null, null, "WAITING_REQUEST").addEntry(clearCallbacksAction);
            State checkingMemoryMapState = new State(region2_1, null, checkMemoryMapAction, null, "CHECKING_MEMORY_MAP");
            State gettingSerialIdState = new State(region2_1, null, null, null, "GETTING_SERIAL_ID");
            State gettingDeviceSettingState = new State(region2_1, null, null, null, "GETTING_DEVICE_SETTING");
            State readingMeasurementState = new State(region2_1, null, null, null, "READING_MEASUREMENT");
            State settingDeviceSettingState = new State(region2_1, this.scanAction, null, null, "SETTING_DEVICE_SETTING");
            State settingNotifySettingState = new State(region2_1, null, null, null, "SETTING_NOTIFY_SETTING");
            State sendingTaskCommandState = new State(region2_1, null, null, null, "SENDING_TASK_COMMAND");
            SinkState endCommunicationState = new SinkState(region2_1, "END_COMMUNICATION");
            ChoicePseudoState onGetSerialIdChoice = new ChoicePseudoState(region2_1, "BRANCH_ON_GET_SERIAL_ID");
            ChoicePseudoState onGetDeviceSettingChoice = new ChoicePseudoState(region2_1, "BRANCH_ON_GET_DEVICE_SETTING");
            ChoicePseudoState onFinishReadingMeasurementChoice = new ChoicePseudoState(region2_1, "BRANCH_ON_FINISH_READ_MEASUREMENT");
            JunctionPseudoState joinChangeWlBlockLength = new JunctionPseudoState(region2_1, "JOIN_CHANGE_WL_BLOCK_LENGTH");
            // Region 2-2
            //--------------------------------------------------------------------------------------------------------------------
            Region region2_2 = finishCommunicationState.addRegion();
            ChoicePseudoState branchAccessEndBleValue = new ChoicePseudoState(region2_2, "BRANCH_ACCESS_END_BLE_VALUE");
            State sendingAccessEndBleValueState = new State(region2_2, null, this.doDataAction, null, "SENDING_ACCESS_END_BLE_VALUE");
            ChoicePseudoState branchAccessEndChoice = new ChoicePseudoState(region2_2, "BRANCH_ACCESS_END");
            State sendingAccessEndState = new State(region2_2, null, this.doFinishAction, finalAction, "SENDING_ACCESS_END");
            ChoicePseudoState onDisconnectChoice = new ChoicePseudoState(region2_2, "BRANCH_KEEP_CONNECTION");
            State cancelingState = new State(region2_2, null, null, null, "CANCELING");
            SinkState endFinishCommunicationState = new SinkState(region2_2, "END_FINISH_COMMUNICATION");
            // Region 3-1
            //--------------------------------------------------------------------------------------------------------------------------------------
            Region region3_1 = waitingRequestState.addRegion();
            new State(region3_1, null, null, null, "IDLE");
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
            State makingMeasurementCommandsState = new State(region4_1, null, this.doSendAction, null, "MAKING_MEASUREMENT_COMMANDS");
            State readingMeasurementIndexState = new State(region4_1, null, this.doWaitAction, null, "READING_MEASUREMENT_INDEX");
            ChoicePseudoState hasUnsentIndexIdChoice = new ChoicePseudoState(region4_1, "BRANCH_HAS_UNSENT_INDEX");
            SinkState endReadingUserMeasurementState = new SinkState(region4_1, "END_READING_USER_MEASUREMENT");
            //------------------------------------------------------------------------------------------------------------------------
            // Transition
            //------------------------------------------------------------------------------------------------------------------------
            // DISCONNECTED
            disconnectedState.setTransaction("CMD_SET_DEVICE_PARAMETER", null, null, this.disconnectAction, null);
            // CMD_CONNECT runs connectRequestAction and then startConnectAction while moving to
            // CONNECTING.
            disconnectedState.setTransaction("CMD_CONNECT", null, connectingState, this.connectRequestAction, null).addAction(this.startConnectAction);
            // connectingState
            connectingState.setTransaction("EVT_CONNECTED", null, connectedState, null, null);
            connectingState.setTransaction("EVT_DISCONNECTING", null, disconnectingState, null, null);
            connectingState.setTransaction("EVT_DISCONNECTED", null, disconnectJunction, null, null);
            connectingState.setTransaction("INNER_EVT_COMMUNICATE_ERROR", null, disconnectJunction, this.communicateErrorAction, null);
            connectingState.setTransaction("CMD_DISCONNECT", null, null, this.disconnectRequestAction, null).addAction(this.connectCancelAction);
            // connectedState
            connectedState.setTransaction("EVT_DISCONNECTING", null, disconnectingState, null, null);
            connectedState.setTransaction("EVT_DISCONNECTED", null, disconnectJunction, null, null);
            connectedState.setTransaction("EVT_ON_STREAM_SUCCESS", null, null, this.streamSuccessAction, null);
            connectedState.setTransaction("EVT_WL_COM_RES", null, null, this.readAction, null);
            connectedState.setTransaction("EVT_SYS_COM_RES", null, null, this.sysComResAction, null);
            // disconnectingState
            disconnectingState.setTransaction("EVT_DISCONNECTED", null, disconnectJunction, null, null);
            // disconnectJunction
            disconnectJunction.setTransaction(null, disconnectedState, null, null);
            // communicationState
            communicationState.setTransaction(null, finishCommunicationState, null, null);
            // A disconnect request or any error inside a request ends the communication through
            // the finish region.
            communicationState.setTransaction("CMD_DISCONNECT", null, finishCommunicationState, this.disconnectRequestAction, null);
            communicationState.setTransaction("INNER_EVT_COMMUNICATE_ERROR", null, finishCommunicationState, this.communicateErrorAction, null);
            communicationState.setTransaction("INNER_EVT_WL_COM_RES_ERROR", null, finishCommunicationState, this.communicateErrorAction, null);
            communicationState.setTransaction("INNER_EVT_SYS_COM_RES_ERROR", null, finishCommunicationState, this.communicateErrorAction, null);
            communicationState.setTransaction("EVT_DEVICE_DETAILS_ERROR", null, finishCommunicationState, this.communicateErrorAction, null);
            // finishCommunicationState
            finishCommunicationState.setTransaction(null, communicationState, this.countIgnoredErrorAction, null);
            // A disconnect request during the finish only marks isAborted when the connection
            // would be kept.
            finishCommunicationState.setTransaction("CMD_DISCONNECT", this.disconnectGuard, null, this.disconnectRequestAction, null);
            // waitingRequestState
            waitingRequestState.setTransaction("CMD_GET_SERIAL_ID", null, checkingMemoryMapState, this.finishAction, null);
            waitingRequestState.setTransaction("CMD_GET_DEVICE_SETTING", null, checkingMemoryMapState, this.getDeviceSettingAction, null);
            waitingRequestState.setTransaction("CMD_READ_MEASUREMENT", null, checkingMemoryMapState, this.parseAction, null);
            waitingRequestState.setTransaction("CMD_SET_DEVICE_SETTING", null, checkingMemoryMapState, setDeviceSettingAction, null);
            waitingRequestState.setTransaction("CMD_SET_NOTIFY_SETTING", null, settingNotifySettingState, this.openAction, null);
            waitingRequestState.setTransaction("CMD_SEND_TASK_COMMAND", null, sendingTaskCommandState, sendTaskCommandAction, null);
            waitingRequestState.setTransaction("CMD_SET_DEVICE_PARAMETER", null, null, this.disconnectAction, null);
            // checkingMemoryMapState
            checkingMemoryMapState.setTransaction(null, gettingSerialIdState, null, null);
            // gettingSerialIdState
            gettingSerialIdState.setTransaction(null, onGetSerialIdChoice, null, null);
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
            sendingAccessEndBleValueState.setTransaction("INNER_EVT_SYS_COM_RES_ERROR", null, null, this.communicateErrorAction, null).
                    addAction(this.removeSysCommandAction);
            sendingAccessEndBleValueState.setTransaction(this.isConnectedGuard, branchAccessEndChoice, this.finishSysCommandAction, null);
            // branchAccessEndChoice
            branchAccessEndChoice.setTransaction(accessEndGuard, sendingAccessEndState, null, null, onDisconnectChoice, null, null);
            // sendingAccessEndState
            sendingAccessEndState.setTransaction("INNER_EVT_WL_COM_RES_SUCCESS", null, null, this.finishWlComAction, null);
            sendingAccessEndState.setTransaction("INNER_EVT_WL_COM_RES_ERROR", null, null, this.communicateErrorAction, null).
                    addAction(this.finishWlComAction);
            sendingAccessEndState.setTransaction(this.isStreamGuard, onDisconnectChoice, null, null);
            // onDisconnectChoice
            onDisconnectChoice.setTransaction(disconnectGuard, endFinishCommunicationState, null, null, cancelingState, null, null);
            // getSerialIdChoice
            getSerialIdChoice.setTransaction(hasSerialIdGuard, endGettingSerialIdState, null, null, sendingAccessStartState, null, null);
            // sendingAccessStartState
            sendingAccessStartState.setTransaction("INNER_EVT_WL_COM_RES_SUCCESS", null, null, this.accessStartSuccessAction, null).addAction(this.finishWlComAction);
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

        }

        return stateMachine;
    }

    /**
     * Access start command, with the wait time of the definition's func_GETPRODUCTINDEX_command or
     * 5 s, and the model's retry count.
     */
    static OHQWlCommand createGetProductIndexCommand(OGSCDeviceImpl device) {
        int waitTime = device.getWaitTimeSeconds("func_GETPRODUCTINDEX_command", 5);
        OHQWlCommand command = new OHQWlCommand(waitTime, device.commandConfig.getInt("ogscWlCommandSendRetryCount"));
        command.setReqCommandPacketData(OHQWlCommand.createAccessStart(true));
        return command;
    }

    static boolean setAborted(OGSCDeviceImpl device) {
        device.isAborted = true;
        return true;
    }

    /**
     * Key type 3 is set by parseModelSection for WLD protocol names; any other type reads the
     * system ID.
     */
    static String getDeviceIdKey(OGSCDeviceImpl device) {
        if (device.commandConfig.getInt("connect_type", 1) == 3) {
            return OHQDeviceDetailsKey.SERIAL_NO;
        }
        return OHQDeviceDetailsKey.SYSTEM_ID;
    }

    static int resetVitalDataCount(OGSCDeviceImpl device) {
        device.vitalDataCount = 0;
        return 0;
    }

    /**
     * Returns a per-user counter from the caller's bundle: the user is found through the index's
     * dependent ID, and the value is read from key 4113 written in hex. Whenever the bundle, user
     * or entry is missing, it returns 65536, and a negative stored value is ignored.
     */
    private int getVitalDataSize(int vitalDataId) {
        Bundle dataIndexBundle;
        if (deviceSettingBundle == null) {
            return 65536;
        }

        int depentantId = dataIndexer.getDependentId(vitalDataId);
        String keyname = String.format(Locale.US, "vitalDataIndex%d", depentantId);
        dataIndexBundle = dataIndexer.vitalDataIndexes.getBundle(keyname);
        int profileUserNo = -1;
        if (dataIndexBundle != null) {
            profileUserNo = dataIndexBundle.getInt("userID", -1);
        }
        if (profileUserNo <= 0) {
            return 65536;
        }

        int dataSize = 65536;

        Bundle userId = deviceSettingBundle.getBundle(String.format(Locale.US, "%d", profileUserNo));
        if (userId != null) {

            Bundle settingBundle = userId.getBundle(String.format(Locale.US, "%x", 4113));

            if (settingBundle != null && settingBundle.containsKey("data")) {
                String perVitalDataSizeStr = settingBundle.getString("data", "65536");
                if( Integer.parseInt(perVitalDataSizeStr) >= 0 )
                {
                    dataSize = Integer.parseInt(perVitalDataSizeStr);
                }
            }
        }
        return dataSize;
    }


    /**
     * <p>
     * This method is a method that get the setting of the integer value.
     *
     * @param settingBundle   Settings of the parameter acquired from the device.
     * @param idetifierString Value corresponding to the parameter retrieved.
     * @param defaultValue    Default value.
     * @return Found settings if a numeric setting has been found, -1 if the setting is present but not numeric.
     * In the case of not found, return value specified in the defaultValue.
     */
    private static int getIntSetting(Bundle settingBundle, String idetifierString, int defaultValue) {
        if ((settingBundle != null) && ( settingBundle.containsKey(idetifierString) )) {
            Object data = settingBundle.get(idetifierString);
            if (data instanceof String && isNumeric((String) data)) {
                defaultValue = Integer.parseInt(settingBundle.getString(idetifierString));
            } else {
                defaultValue = -1;
            }
        }
        return defaultValue;
    }

    /**
     * This method is getting the wait time from the "wait:" attribute of the equipment's own
     * definition information, otherwise defaultWait.
     *
     * @param key Key for Bundle for retrieving the data.
     * @param defaultWait Default Wait time (sec).
     * @return The wait time (sec) from the equipment's own definition information, otherwise defaultWait.
     */
    private int getWaitTimeSeconds( String key, int defaultWait )
    {
        Bundle ogscInfo = debugSettings.getBundle( "ogscEquipmentDefinitionInfo" );
        if( ogscInfo == null )
        {
            return defaultWait;
        }

        Bundle equipment = null;
        if( ogscInfo.containsKey( key ) )
        {
            equipment = ogscInfo.getBundle( key );
        }

        if( equipment == null )
        {
            return defaultWait;
        }

        String attrSetting = equipment.getString( "attr" );
        if( attrSetting == null )
        {
            return defaultWait;
        }

        String [] atertData = attrSetting.split(",");
        for( String str : atertData )
        {
            // The pattern needs a digit right after "wait:", so "wait:" alone is skipped.
            Pattern p = Pattern.compile( "wait:[0-9]" );
            Matcher m = p.matcher( str );

            boolean matchResult = m.find();

            if( matchResult )
            {
                str = str.replace( "wait:", "" );

                // The attribute is in milliseconds.
                if( isNumeric(str) )
                {
                    defaultWait = Integer.parseInt( str ) / 1000;
                }
                break;
            }
        }

        return defaultWait;
    }

    /**
     * Bytes of data per read or write frame. For example, a maximum command size of 128, a frame
     * length of 64, header 4 and check 2 give 58.
     */
    static int getSingleAccessDataSize(OGSCDeviceImpl device, boolean isRead, Bundle responseFormat) {
        int frameLength = Math.min(device.wlpDevice.getMaxCommandSize(),
                device.commandConfig.getInt(isRead ? "single_access_read_frame_length" : "single_access_write_frame_length"));
        int headerSize = responseFormat.getInt("data_response_header_size");
        int checkSize = responseFormat.getInt("data_response_check_size");
        return frameLength - (headerSize + checkSize);
    }

    /**
     * Method that generate the device information about the result of the acquisition.
     * @param data Equipment profile.
     * Bundle deviceSetting
     *  ├ (userIndex)
     *  │  ├ (identifer) { data,exponent,unit }
     *  │  ...
     *  ...
     * @return Device Setting Bundle.
     */
    private Bundle buildDeviceSettings(Bundle data) {
        if( data == null )
        {
            OGSCLog.logError( logTag, DebugLog.eLogKind.M, "deviceSetting is null." );
            return null;
        }

        Bundle row = null;
        row = data.getBundle( "0" );
        if( row == null )
        {
            row = new Bundle();
        }

        // A session in which a secondary check failed before a device ID was read gets this extra
        // entry in the common block.
        if (accessPending && isAborted) {
            String no = String.format(Locale.US, "%x", 13);

            Bundle columnBundle = new Bundle();
            columnBundle.putString("data", "0");
            columnBundle.putInt("exponent", 0);
            columnBundle.putInt("unit", 0);
            row.putBundle(no, columnBundle);
        }

        // Firmware and software revisions are added only when both were read.
        if (this.commandConfig.getBoolean("firmware_update_support")) {
            String firmwareRevision = this.deviceDetails.getString(OHQDeviceDetailsKey.FIRMWARE_REVISION, null);
            String softwareRevision = this.deviceDetails.getString(OHQDeviceDetailsKey.SOFTWARE_REVISION, null);
            if ((firmwareRevision != null) && (softwareRevision != null)) {

                String no = String.format(Locale.US, "%x", 29);

                Bundle columnBundle = new Bundle();
                columnBundle.putString("data", this.deviceDetails.getString(OHQDeviceDetailsKey.FIRMWARE_REVISION));
                columnBundle.putInt("exponent", 0);
                columnBundle.putInt("unit", 0);
                row.putBundle(no, columnBundle);

                no = String.format(Locale.US, "%x", 30);

                columnBundle = new Bundle();
                columnBundle.putString("data", this.deviceDetails.getString(OHQDeviceDetailsKey.SOFTWARE_REVISION));
                columnBundle.putInt("exponent", 0);
                columnBundle.putInt("unit", 0);
                row.putBundle(no, columnBundle);
            }
        }

        // The common block is replaced in a deep copy, so the bundle passed in keeps its own entry
        // "0".
        Bundle dispData = ObjectCopy.deepCopy(data);
        dispData.putBundle("0", row);

        return dispData;
    }

    /**
     * Only the string "true" gives true. The MTU size is passed only when it is a positive number,
     * and keys absent from the section are left out of the result.
     */
    static Bundle createOhqParameters(OGSCDeviceImpl device, Bundle deviceDefinition) {
        if (deviceDefinition == null) {
            OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "deviceDefinition is null.");
            return null;
        }
        Bundle ohqParameter = deviceDefinition.getBundle("ohq_parameter");
        if (ohqParameter == null) {
            return null;
        }
        Bundle parameters = new Bundle();
        int mtuSize = getIntSetting(ohqParameter, "ohqMtuSize", -1);
        if (mtuSize > 0) {
            parameters.putInt("ohqMtuSize", mtuSize);
        }
        String streamingSupport = ohqParameter.getString("ohqStreamingSupport");
        if (streamingSupport != null) {
            parameters.putBoolean("ohqStreamingSupport", streamingSupport.equals("true"));
        }
        String useCheckFlag = ohqParameter.getString("ohqUseCheckFlag");
        if (useCheckFlag != null) {
            parameters.putBoolean("ohqUseCheckFlag", useCheckFlag.equals("true"));
        }
        return parameters;
    }

    /**
     * Checks and converts one block of vital data read from the device.
     *
     * @param device Device that read the block.
     * @param blockData Block read from the device.
     * @param vitalData Vital data converted so far, or null.
     * @param checkSumResult Receives the result of the checksum check in its first element.
     * @return Vital data with the converted block added under its user ID, or null on error.
     */
    static Bundle analyzeBlockData(OGSCDeviceImpl device, OGSCRawData blockData, Bundle vitalData, Boolean[] checkSumResult) {
        checkSumResult[0] = true;
        if (blockData == null) {
            OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "blockData null.");
            return null;
        }
        MemoryMapAnalyzer analyzer = device.dataIndexer;
        Bundle indexFormat = analyzer.vitalDataIndexes.getBundle(
                String.format(Locale.US, "vitalDataIndex%d", blockData.offset));
        int subBlockNum;
        if (indexFormat == null) {
            subBlockNum = 1;
        } else {
            // A missing or non-positive subBlockNum counts as 1.
            subBlockNum = indexFormat.getInt("subBlockNum", 1);
            if (subBlockNum <= 0) {
                subBlockNum = 1;
            }
        }
        boolean checkSumOk = MemoryMapAnalyzer.verifyChecksums(blockData.data, subBlockNum);
        checkSumResult[0] = checkSumOk;
        if (!checkSumOk) {
            device.appendHexLog(blockData.data, "V");
            OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "checkSum error.");
            return null;
        }
        // A failed secondary check only marks isAborted; conversion goes on.
        if (!device.dataIndexer.verifyIndexBlocks(blockData.data, subBlockNum)) {
            device.isAborted = true;
        }

        MemoryMapAnalyzer converter = device.dataIndexer;
        int index = blockData.offset;
        byte[] data = blockData.data;
        Bundle memoryMap = converter.getMemoryMap();
        if (memoryMap == null || data == null) {
            OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "binaryData or memoryMap is null.");
            return null;
        }
        Bundle result;
        if (vitalData != null) {
            result = (Bundle) vitalData.clone();
        } else {
            result = new Bundle();
        }
        Bundle convertFormat = converter.vitalDataIndexes.getBundle(String.format(Locale.US, "vitalDataIndex%d", index));
        if (convertFormat == null) {
            OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "vitalDataIndexConvertFormat is null.");
            return null;
        }
        // A dependent index is converted under its parent's user ID, and the parent's data
        // converted so far is passed to buildVitalData.
        int dependentId = convertFormat.getInt("dependentID", -1);
        int userId;
        Bundle dependentData;
        if (dependentId < 0) {
            userId = convertFormat.getInt("userID", -1);
            dependentData = null;
        } else {
            Bundle dependentFormat = converter.vitalDataIndexes.getBundle(
                    String.format(Locale.US, "vitalDataIndex%d", dependentId));
            if (dependentFormat == null) {
                OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M,
                        "dependentVitalDataIndexConvertFormat is null.");
                return null;
            }
            userId = dependentFormat.getInt("userID", -1);
            dependentData = vitalData;
        }
        if (userId <= 0) {
            OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "userID is undefined");
            return null;
        }
        Bundle userData = dependentData != null ? dependentData.getBundle(Integer.toString(userId)) : null;
        int blockSize = MemoryMapAnalyzer.parseIntValue(memoryMap, String.format(Locale.US, "data_%d_size", index), -1);
        if (blockSize < 0) {
            OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "blockSize is undefined");
            return null;
        }
        if (data.length != blockSize) {
            OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "binaryData length error.");
            return null;
        }
        Bundle converted = converter.buildVitalData(convertFormat, data, userData);
        if (converted == null) {
            return null;
        }
        // For multi-block indexes, totalNo is the index's transfer count and ordinalNo the 1-based
        // record number.
        if (converter.isMultiBlock(index)) {
            converted.putInt("totalNo", blockData.length);
            converted.putInt("ordinalNo", blockData.flags);
        }
        // The user's entry replaces any earlier entry for that user in the returned copy.
        result.putBundle(Integer.toString(userId), converted);
        return result;
    }

    /**
     * <p>
     * Wrapper method that issue the event by synchronously.<br>
     * <p>
     * and call back the event result.
     *
     * 状態遷移イベントと引数からイベントを発行し、同期でその結果を返す。<br>
     * pass return value and event name to the delegate object<br>
     * 同時に、処理結果とイベント名をdelegateに渡す。
     *
     * @param event event to be issued.<br>
     *          発行するイベント。
     * @param params parameters to event.<br>
     *          イベントの引数。
     *
     * @return Result of processing event.<br>
     *          イベント処理結果（成功時はtrue、失敗時はfalse）。
     */
    private Boolean sendEvent(Object event, Object... params) {
        // Builds the machine on first use. Only SUCCESS counts as handled, and the public methods
        // return error 16 for any other result.
        EIssueEventResult ret = getStateMachine().issueEventSync(event, params);

        boolean result = (ret == EIssueEventResult.SUCCESS);

        eventResult.callback(event, ret);

        return Boolean.valueOf(result);
    }

    /**
     * <p>
     * This method is a method to create a notification command.
     *
     * @param notification Notification settings.
     * @param nextCommandNo Command number to create next.
     * @return SysCommand arraylist holding the created commands; empty on failure.
     */
    private ArrayList<OHQSysCommand> createNotificationCommands(OGSCNotificationSetting notification, int nextCommandNo) {
        ArrayList<OHQSysCommand> commands = new ArrayList<OHQSysCommand>();
        if (notification == null || nextCommandNo < 0) {
            OGSCLog.logError( logTag, DebugLog.eLogKind.M, "argument is illegal");
            return commands;
        }
        byte[] idetifierArray = new byte[1];

        try {
            idetifierArray[0] = (byte) 0x00;
            int identifier = notification.getIdentifier();
            if( identifier > 0 )
            {
                String strIdentifier = String.valueOf( identifier );
                idetifierArray = strIdentifier.getBytes("US-ASCII");
            }
        } catch (UnsupportedEncodingException e) {
            OGSCLog.logErrorThrowable( logTag, DebugLog.eLogKind.M, e, e.getMessage() );
            return commands;
        }

        byte[] firstCommand = new byte[16];
        byte[] secondCommand = new byte[16];

        System.arraycopy(idetifierArray, 0, firstCommand, 0, idetifierArray.length);

        OHQSysCommand cmd1 = createBleWriteCommand(nextCommandNo + 1, firstCommand);
        OHQSysCommand cmd2 = createBleWriteCommand(nextCommandNo + 2, secondCommand);

        if (cmd1 == null || cmd2 == null) {
            OGSCLog.logError( logTag, DebugLog.eLogKind.M, "fail create commend.");
            return commands;
        }
        commands.add(cmd1);
        commands.add(cmd2);

        return commands;
    }

    /**
     * Builds a read of size bytes at a word address, sending the address as 3 bytes with the most
     * significant first. For example, 0x012345 is sent as 01 23 45. An address above 0xFFFFF, a
     * size above 255 or a negative value gives null.
     */
    static OHQWlCommand createReadMemoryCommand(OGSCDeviceImpl device, int address, int size) {
        if (address >= 0 && size >= 0 && 1048575 >= address && 255 >= size) {
            // Address as 3 bytes, most significant byte first.
            byte[] addressBytes = new byte[3];
            for (int n = 0; n < 3; n++) {
                addressBytes[n] = (byte) (address >> (2 - n) * 8 & 0xff);
            }
            byte sizeByte = (byte) (size & 0xff);
            int waitTime = device.getWaitTimeSeconds("func_READMEMORYAREA_command", 5);
            OHQWlCommand command = new OHQWlCommand(waitTime, device.commandConfig.getInt("ogscWlCommandSendRetryCount"));
            command.setReqCommandPacketData(OHQWlCommand.createSingleAccess(addressBytes, null, sizeByte, true));
            return command;
        }
        OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "illegal argument.", " address:", Integer.valueOf(address),
                " ,size:", Integer.valueOf(size));
        return null;
    }

    /**
     * Same layout as createReadMemoryCommand, with the data attached; null data also gives null.
     */
    static OHQWlCommand createWriteMemoryCommand(OGSCDeviceImpl device, int address, int size, byte[] data) {
        if (address >= 0 && size >= 0 && data != null && 1048575 >= address && 255 >= size) {
            // Address as 3 bytes, most significant byte first.
            byte[] addressBytes = new byte[3];
            for (int n = 0; n < 3; n++) {
                addressBytes[n] = (byte) (address >> (2 - n) * 8 & 0xff);
            }
            byte sizeByte = (byte) (size & 0xff);
            int waitTime = device.getWaitTimeSeconds("func_WRITEMEMORYAREA_command", 5);
            OHQWlCommand command = new OHQWlCommand(waitTime, device.commandConfig.getInt("ogscWlCommandSendRetryCount"));
            command.setReqCommandPacketData(OHQWlCommand.createSingleAccess(addressBytes, data, sizeByte, false));
            return command;
        }
        OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "illegal argument.", " address:", Integer.valueOf(address),
                " ,size:", Integer.valueOf(size), " ,data:", data);
        return null;
    }

    /**
     * Result code 0 is success. For 0xE8 with access end data format 1, the lowest set flag of the
     * second result byte, from bit 0 to bit 4, gives codes 21 to 25; with no flag set, or another
     * format, it gives 26. Other codes map through OHQDeviceErrorCode.
     */
    static ErrorInfo checkCommandResult(OGSCDeviceImpl device, OHQWlCommand command) {
        byte resultCode = command.getResultCodeFromResCommandPacketData();
        ErrorInfo errorInfo;
        if (resultCode == 0) {
            errorInfo = OGSCErrorCode.makeError(0);
        } else {
            int unsignedResultCode = resultCode & 0xff;
            OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "resultCode:", Integer.toHexString(unsignedResultCode));
            // 0xE8: the setting was not reflected; the first set flag of the second byte picks the error code
            if (resultCode == -24) {
                int errorCode = 26;
                if (command.getAccessEndDataFormatType() == 1) {
                    byte[] settingReflectResult = command.getSettingReflectResult();
                    Byte secondFlags = settingReflectResult[1];
                    boolean flag1 = (secondFlags.byteValue() & 1) != 0;
                    boolean flag2 = (secondFlags.byteValue() & 2) != 0;
                    boolean flag3 = (secondFlags.byteValue() & 4) != 0;
                    boolean flag4 = (secondFlags.byteValue() & 8) != 0;
                    boolean flag5 = (secondFlags.byteValue() & 0x10) != 0;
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
                errorInfo = OGSCErrorCode.makeError(errorCode);
            } else {
                errorInfo = OHQDeviceErrorCode.makeError(unsignedResultCode);
            }
        }
        return errorInfo;
    }

    /**
     * Adds the command to pendingSysCommands only when the library accepted it, so a refused send
     * never blocks isConnectedGuard.
     */
    private ErrorInfo sendSysCommand(OHQSysCommand sysCommand) {
        ErrorInfo errorInfo;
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
        return errorInfo;
    }

    /**
     * Same as sendSysCommand, for WL commands and wlCommands.
     */
    private ErrorInfo sendWlCommand(OHQWlCommand wlCommand) {
        ErrorInfo errorInfo;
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
        return errorInfo;
    }

    /**
     * This resets the per-session fields. Lists and bundles are replaced with new objects, not
     * cleared. The handler, communicateLogCallback, the parameter sets, commandConfig,
     * dataIndexer, vitalDataCount and hexLogCount keep their values.
     */
    private void resetState() {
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
        this.calendarForToday = null;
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
        this.lastError = OGSCErrorCode.makeError(0);
        this.forceAllTransfer = false;
    }

    /**
     * Runnables are dropped while no handler exists.
     */
    private void postToHandler(Runnable runnable) {
        Handler handler = this.handler;
        if (handler != null) {
            handler.post(runnable);
        }
    }

    /**
     * Each set is applied to the library, and stored only when the library accepts it.
     */
    private void setEquipmentParameters(OGSCEquipmentParameterSet1 oGSCEquipmentParameterSet1, OGSCEquipmentParameterSet2 oGSCEquipmentParameterSet2) {
        if (OGSCEquipmentParameterSet1.setParameter(oGSCEquipmentParameterSet1, this.wlpDevice)) {
            this.parameterSet1 = oGSCEquipmentParameterSet1;
        }
        if (OGSCEquipmentParameterSet2.setParameter(oGSCEquipmentParameterSet2, this.wlpDevice)) {
            this.parameterSet2 = oGSCEquipmentParameterSet2;
        }
    }

    /**
     * Called from runnables on the handler thread. The count goes up even when no callback is set.
     */
    static void notifyVitalData(OGSCDeviceImpl device, Bundle vitalData, ErrorInfo errorInfo) {
        OGSCOnGetVitalDataCallback callback = device.vitalDataCallback;
        device.vitalDataCount++;
        if (callback != null) {
            if (!errorInfo.isSuccess()) {
                OGSCLog.logInfoTagged(device.logTag, "callback.onGetVitalData", DebugLog.eLogKind.M, "vitalData[",
                        Integer.valueOf(device.vitalDataCount), "] is error:", vitalData, ",", errorInfo);
            }
            callback.onGetVitalData(vitalData, errorInfo);
        } else {
            OGSCLog.logWarning(device.logTag, DebugLog.eLogKind.M, "callback is null.");
        }
    }

    /**
     * Queues the event instead of handling it inside the running action, so actions can raise
     * follow-up events.
     */
    private void on(Object event, Object... args) {
        getStateMachine().issueEventAsync(event, eventResult, args);
        String.valueOf(event);
    }

    /**
     * This builds the tracking record and then zeroes the counters it read: parityErrorCount,
     * unsendHex and hexLogCount. Each call therefore reports only what built up since the
     * previous call. commandConfig must not be null.
     */
    static void sendComTracking(OGSCDeviceImpl device, ErrorInfo errorInfo) {
        OGSCRecordBuilder trackingInfo = new OGSCRecordBuilder();
        trackingInfo.version = "007_002_00004";
        trackingInfo.extras = device.commandConfig;
        trackingInfo.parameterSet1 = device.parameterSet1;
        trackingInfo.parameterSet2 = device.parameterSet2;
        trackingInfo.deviceName = device.definitionFolderName;
        trackingInfo.errorCode = errorInfo.getErrorCode();
        ArrayList<String> customDimensions = device.debugSettings.getStringArrayList("ogscGACustomDimensionInfo");
        if (customDimensions != null && customDimensions.size() > 0) {
            trackingInfo.transferMode = customDimensions.get(0);
        }
        trackingInfo.monitor.parityErrorCount = device.dataIndexer.parityErrorCount;
        device.dataIndexer.parityErrorCount = 0;
        trackingInfo.monitor.parityErrorBinary = device.dataIndexer.unsendHex;
        device.dataIndexer.unsendHex = "";
        // hexLogCount goes up once per appendHexLog call, so here it is reported as a log
        // count.
        trackingInfo.monitor.checkSumErrorCount = device.hexLogCount;
        device.hexLogCount = 0L;
        // The record and its destination are handed to errorInfo, which sends them. This runs on
        // every entry into DISCONNECTED that carries an error argument.
        errorInfo.setComTracking(trackingInfo.toRecord(), "ogsc");
        errorInfo.setTankingMaxSize("your-gcp-project-id", "ds_IXDADEX_CONNECT_BLE", "tbl_IXDADEX_CONNECT_BLE", 20);
        errorInfo.sendBigQuery("your-gcp-project-id", "ds_IXDADEX_CONNECT_BLE", "tbl_IXDADEX_CONNECT_BLE", "Kj<@Z&-)b&",
                "esNSD;pEb5");
    }

    /**
     * Posts a log entry of the given bytes to the communication log callback; null bytes are
     * ignored.
     */
    static void notifyCommunicationLog(OGSCDeviceImpl device, byte[] logData) {
        if (logData == null) {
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
    }

    /**
     * Stores the hex dump only when conversion gives one, but counts every call.
     */
    private void appendHexLog(byte[] data, String prefix) {
        String hex = DataConvert.byteToHexString(data);
        if (hex != null) {
            this.deviceDetailKeys.add(prefix + hex);
        }
        this.hexLogCount++;
    }

    /**
     * This compares size bytes from offset in both arrays. It returns false for null arrays, a
     * negative offset, a size that is not positive, or a range past the end of either array.
     */
    private boolean isRangeEqual(int offset, int size, byte[] first, byte[] second) {
        if (first == null || second == null || offset < 0 || size <= 0) {
            OGSCLog.logError(this.logTag, DebugLog.eLogKind.M, "data error");
            return false;
        }
        long end = offset + size;
        if (end > first.length || end > second.length) {
            OGSCLog.logError(this.logTag, DebugLog.eLogKind.M, "address and size error");
            return false;
        }
        byte[] firstRange = new byte[first.length];
        byte[] secondRange = new byte[second.length];
        System.arraycopy(first, offset, firstRange, 0, size);
        System.arraycopy(second, offset, secondRange, 0, size);
        boolean equal = false;
        for (int i = 0; i < size; i++) {
            if (firstRange[i] != secondRange[i]) {
                equal = false;
                break;
            }
            equal = true;
        }
        return equal;
    }

    /**
     * Parses a hex string and stores the number under the string itself. For example, "1A0" gives
     * 416 under key "1A0". A negative number or bad text stores Integer.MAX_VALUE and returns
     * false, and a non-string value stores nothing.
     */
    private boolean parseHexToBundle(Object value, Bundle bundle) {
        boolean parsed;
        if (value instanceof String) {
            String hex = (String) value;
            try {
                int number = Integer.parseInt(hex, 16);
                if (number < 0) {
                    bundle.putInt(hex, Integer.MAX_VALUE);
                    parsed = false;
                } else {
                    bundle.putInt(hex, number);
                    parsed = true;
                }
            } catch (NumberFormatException e) {
                OGSCLog.logWarningThrowable(this.logTag, DebugLog.eLogKind.M, e, new Object[]{e.getMessage()});
                bundle.putInt(hex, Integer.MAX_VALUE);
                parsed = false;
            }
            return parsed;
        }
        return false;
    }

    /**
     * Accepts an optional minus sign, digits and an optional decimal point followed by at least
     * one digit. For example, "-12", "3.5" and ".5" pass, but "1." fails.
     */
    private static boolean isNumeric(String str) {
        if (str.length() == 0) {
            return false;
        }
        return Pattern.compile("^\\-?[0-9]*\\.?[0-9]+$").matcher(str).find();
    }

    /**
     * This returns record recordNumber of data index dataIndex, where each record is
     * "data_dataIndex_size" bytes. Forward order counts from the start; otherwise it counts from
     * the end. For example, with size 4, length 20 and record 0, bytes 16 to 19 are returned. It
     * returns null when no binary is stored or the record would pass the end.
     */
    private byte[] getVitalDataBytes(int dataIndex, int recordNumber) {
        int recordSize = getSessionBundle().getInt(String.format(Locale.US, "data_%d_size", dataIndex));
        int recordOffset = recordSize * recordNumber;
        byte[] byteArray;
        synchronized (this.logBundle) {
            byteArray = this.logBundle.getByteArray(Integer.toString(dataIndex));
            if (byteArray == null) {
                OGSCLog.logError(this.logTag, DebugLog.eLogKind.M, "vitalDataIndexBinary error");
                return null;
            }
        }
        if (recordOffset + recordSize <= byteArray.length) {
            byte[] record = new byte[recordSize];
            if (this.forward) {
                System.arraycopy(byteArray, recordOffset, record, 0, recordSize);
            } else {
                System.arraycopy(byteArray, (byteArray.length - recordOffset) - recordSize, record, 0, recordSize);
            }
            return record;
        }
        return null;
    }

    // Compares each pending entry's 0x1013 counter with the definition: stale or unflagged entries are
    // dropped, matching flagged ones get the counter advanced by one.
    static void refreshNotificationBundle(OGSCDeviceImpl device) {
        // Iterates over a copy of the key set, because entries are removed or replaced during the
        // loop. The common entry "0" is skipped.
        for (String key : new HashSet<>(device.notificationBundle.keySet())) {
            if (key == null || key.equals("0")) {
                continue;
            }
            // The counter is read from key 4115 in hex and the flag from key 27 in hex.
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
            long definitionValue = Long.parseLong(definitionCount);
            Bundle updated;
            if (entryCount != null) {
                long entryValue = Long.parseLong(entryCount);
                // For example, with a device counter of 5: an entry at 4 is dropped; an entry at 7
                // is kept unchanged; an entry at 5 with flag "0" is dropped; an entry at 5 with a
                // flag set is written back as 6.
                if (definitionValue > entryValue) {
                    device.notificationBundle.remove(key);
                    continue;
                }
                if (definitionValue != entryValue) {
                    continue;
                }
                if (flag.equals("0")) {
                    device.notificationBundle.remove(key);
                    continue;
                }
                updated = ObjectCopy.deepCopy(entry);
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
    }

    /**
     * Decides whether to write the requested time. When it writes, it puts the time under key 4110
     * in hex in the common block of notificationBundle, and it records the outcome in timeSetting.
     * The time is setTime plus one second and, with adjustment support, plus the average stored
     * delay.
     */
    static void prepareTimeSetting(OGSCDeviceImpl device) {
        boolean adjustSupported = device.commandConfig.getBoolean("adjust_updateTime_support");
        long diffMillis = 0L;
        // 0: write the new time, 1: leave the time as it is, 2: treat the time as set without writing it
        int result = 2;
        String newTimeText;
        if (adjustSupported) {
            Calendar setTime = device.timeSetting.getSetTime();
            int averageDiff = 1000;
            if (device.preferences != null) {
                int totalDiff = 0;
                int count;
                // Averages up to five stored delays, stopping at the first missing one, and caps
                // the result at 5000 ms. With no preferences, or a total of 0, the delay is 1000
                // ms.
                for (count = 0; count < 5; count++) {
                    String key = String.format(Locale.US, "time_setting_diff_%d", Integer.valueOf(count));
                    long diff = device.preferences.getLong(key, -1L);
                    if (diff < 0L) {
                        break;
                    }
                    totalDiff = (int) (totalDiff + diff);
                }
                if (totalDiff > 0 && count > 0) {
                    averageDiff = totalDiff / count;
                    if (averageDiff > 5000) {
                        averageDiff = 5000;
                    }
                }
            } else {
                averageDiff = 1000;
            }
            if (setTime != null) {
                // shift by the average measured delay of earlier time settings
                Calendar newTime = (Calendar) setTime.clone();
                newTime.add(Calendar.MILLISECOND, averageDiff);
                newTime.add(Calendar.SECOND, 1);
                // yyyyMMddHHmmss. For example, 10:00:00.200 with a 1500 ms delay plus one second
                // becomes 10:00:02.700, written as ...100002.
                newTimeText = String.format(Locale.US, "%1$04d%2$02d%3$02d%4$02d%5$02d%6$02d",
                        Integer.valueOf(newTime.get(Calendar.YEAR)),
                        Integer.valueOf(newTime.get(Calendar.MONTH) + 1),
                        Integer.valueOf(newTime.get(Calendar.DAY_OF_MONTH)),
                        Integer.valueOf(newTime.get(Calendar.HOUR_OF_DAY)),
                        Integer.valueOf(newTime.get(Calendar.MINUTE)),
                        Integer.valueOf(newTime.get(Calendar.SECOND)));
                device.calendarForToday = newTime;
            } else {
                OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "date error");
                newTimeText = null;
            }
        } else {
            Calendar setTime = device.timeSetting.getSetTime();
            if (setTime != null) {
                Calendar newTime = (Calendar) setTime.clone();
                newTime.add(Calendar.SECOND, 1);
                newTimeText = String.format(Locale.US, "%1$04d%2$02d%3$02d%4$02d%5$02d%6$02d",
                        Integer.valueOf(newTime.get(Calendar.YEAR)),
                        Integer.valueOf(newTime.get(Calendar.MONTH) + 1),
                        Integer.valueOf(newTime.get(Calendar.DAY_OF_MONTH)),
                        Integer.valueOf(newTime.get(Calendar.HOUR_OF_DAY)),
                        Integer.valueOf(newTime.get(Calendar.MINUTE)),
                        Integer.valueOf(newTime.get(Calendar.SECOND)));
            } else {
                OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "date error");
                newTimeText = null;
            }
        }
        Bundle timeBundle = new Bundle();
        timeBundle.putString("data", newTimeText);
        timeBundle.putInt("exponent", 0);
        timeBundle.putInt("unit", 0);
        Bundle settingBlock;
        if (device.definitionBundle.containsKey("0")) {
            settingBlock = device.definitionBundle.getBundle("0");
        } else {
            settingBlock = null;
        }
        Bundle currentTimeBundle;
        if (settingBlock == null) {
            OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "settingInfo error");
            currentTimeBundle = null;
        } else {
            String key = Integer.toHexString(4097);
            currentTimeBundle = settingBlock.containsKey(key) ? settingBlock.getBundle(key) : null;
        }
        Bundle block = device.definitionBundle.getBundle("0");
        Bundle flagBundle;
        int updateFlag;
        // Entry "f" of the common block equal to 1 forces the time to be written.
        if (block != null && (flagBundle = block.getBundle("f")) != null) {
            updateFlag = getIntSetting(flagBundle, "data", 0);
        } else {
            updateFlag = 0;
        }
        decide: {
            if (1 == updateFlag) {
                result = 0;
            } else {
                long nanoTime = System.nanoTime();
                long startTime = device.startNanoTime;
                long elapsedSeconds;
                if (nanoTime - startTime > 0L) {
                    elapsedSeconds = (nanoTime - startTime) / 1000000000L;
                } else {
                    elapsedSeconds = 0L;
                }
                MemoryMapAnalyzer analyzer = device.dataIndexer;
                if (elapsedSeconds >= 0L) {
                    // Rule 0 always writes. Rules 1 and 2 allow a 600 s difference, rule 3 allows
                    // 60 s and rule 4 allows 30 s; any other rule leaves the time unchanged.
                    int rule = analyzer.settings.getInt("timeUpdateRule", 0);
                    if (rule != 0) {
                        long allowedSeconds;
                        if (rule != 1 && rule != 2) {
                            if (rule != 3) {
                                if (rule != 4) {
                                    OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "timeUpdateRule error ",
                                            Integer.valueOf(rule));
                                    result = 1;
                                    break decide;
                                }
                                allowedSeconds = 30L;
                            } else {
                                allowedSeconds = 60L;
                            }
                        } else {
                            allowedSeconds = 600L;
                        }
                        String newTime = timeBundle.getString("data");
                        if (newTime == null) {
                            OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "tmpNewtime is null.");
                            result = 1;
                        } else {
                            String currentTime = currentTimeBundle != null ? currentTimeBundle.getString("data", newTime) : "";
                            Date newDate = MemoryMapAnalyzer.parseDateString(newTime);
                            Date currentDate = MemoryMapAnalyzer.parseDateString(currentTime);
                            if (newDate == null) {
                                OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "fromFormatNewDate is null.");
                                result = 1;
                            } else {
                                if (currentDate != null) {
                                    // The device time read at the index read is moved on by the
                                    // seconds elapsed since access start.
                                    currentDate = new Date(currentDate.getTime() + elapsedSeconds * 1000L);
                                    diffMillis = Math.abs(newDate.getTime() - currentDate.getTime());
                                }
                                long diffSeconds = diffMillis / 1000L;
                                // With no device time read, rule 1 writes and the other rules
                                // leave the time unchanged.
                                if (currentDate == null) {
                                    if (rule == 1) {
                                        result = 0;
                                    } else {
                                        result = 1;
                                    }
                                } else if (rule == 4) {
                                    if (diffSeconds > allowedSeconds) {
                                        result = 0;
                                    }
                                } else {
                                    boolean sameDay;
                                    if (currentDate != null) {
                                        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
                                        sameDay = format.format(newDate).equals(format.format(currentDate));
                                    } else {
                                        sameDay = false;
                                    }
                                    // Rules 1 to 3 write only for a difference over the limit that
                                    // is on the same day or at least a day. For example, rule 3
                                    // with the device at 10:00:05 and the new time 10:02:00 gives
                                    // 115 s on the same day, so the time is written.
                                    if (diffSeconds > allowedSeconds) {
                                        if (sameDay || diffSeconds >= 86400L) {
                                            result = 0;
                                        } else {
                                            result = 1;
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        result = 0;
                    }
                } else {
                    OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "illegal argument");
                    result = 1;
                }
            }
        }
        // Result 2, a difference within the limit, marks the time as set without writing it.
        if (result != 0) {
            if (result == 1) {
                device.timeSetting.setIsSetting(false);
            } else {
                device.timeSetting.setIsSetting(true);
            }
        } else {
            String key = Integer.toHexString(4110);
            Bundle writeSettingInfo = device.notificationBundle;
            if (writeSettingInfo != null) {
                Bundle currentBlock = writeSettingInfo.getBundle("0");
                Bundle newBlock;
                if (currentBlock != null) {
                    newBlock = (Bundle) currentBlock.clone();
                } else {
                    newBlock = new Bundle();
                }
                newBlock.putBundle(key, timeBundle);
                device.notificationBundle.putBundle("0", newBlock);
            }
            device.timeSetting.setIsSetting(true);
        }
    }

    /**
     * Lists the blocks to write: 0, then the required blocks, then each optional block whose bytes
     * differ between dataBuffer and buffer (the last two bytes are not compared). Duplicates are
     * removed and the order is kept.
     */
    static ArrayList getUpdateBlockList(OGSCDeviceImpl device) {
        MemoryMapAnalyzer analyzer = device.dataIndexer;
        ArrayList<Integer> requiredBlocks = analyzer.settings.getIntegerArrayList("updateRequiredBlocks");
        if (requiredBlocks == null) {
            requiredBlocks = new ArrayList<>();
        }
        MemoryMapAnalyzer analyzer1 = device.dataIndexer;
        ArrayList<Integer> optionalBlocks = analyzer1.settings.getIntegerArrayList("updateOptionalBlocks");
        if (optionalBlocks == null) {
            optionalBlocks = new ArrayList<>();
        }
        ArrayList list = new ArrayList<>();
        list.add(Integer.valueOf(0));
        list.addAll(requiredBlocks);
        Bundle bundle = device.getSessionBundle();
        int blockNum = bundle.getInt("index_setting_info_num_of_blocks");
        for (int blockNo = 1; blockNo <= blockNum; blockNo++) {
            if (optionalBlocks.contains(blockNo)) {
                int size = bundle.getInt(String.format(Locale.US, "index_setting_info_block_%d_size", Integer.valueOf(blockNo)));
                int offset = bundle.getInt(String.format(Locale.US, "index_setting_info_block_%d_address_offset",
                        Integer.valueOf(blockNo)));
                int wordSize = bundle.getInt("word_size_in_bytes");
                // optional blocks are only updated when their data has changed
                if (!device.isRangeEqual(bundle.getInt("index_setting_pointer_unsend_size") + offset * wordSize, size - 2,
                        device.dataBuffer, device.buffer)) {
                    list.add(Integer.valueOf(blockNo));
                }
            }
        }
        ArrayList blockList = new ArrayList<>(new LinkedHashSet(list));
        return blockList;
    }

    static OHQSysCommand createAccessStartBleValueCommand(OGSCDeviceImpl device) {
        int commandParam = device.getWaitTimeSeconds("func_ACCESS_START_BLE_VALUE_command", 10);
        OHQSysCommand command = new OHQSysCommand(commandParam, device.commandConfig.getInt("ogscWlCommandSendRetryCount"));
        command.setReqCommandPacketData(OHQSysCommand.createAccessStartBleValue());
        return command;
    }

    static ArrayList createNotificationSettingCommands(OGSCDeviceImpl device) {
        ArrayList emptyList = new ArrayList<>();
        ArrayList commands = new ArrayList<>();
        for (int index = 0; index < device.notificationSettings.size(); index++) {
            // each notification setting takes five entries starting at 131
            int baseIndex = index * 5 + 131;
            OGSCNotificationSetting setting = device.notificationSettings.get(index);
            ArrayList<OHQSysCommand> identifierCommands = device.createNotificationCommands(setting, baseIndex);
            if (identifierCommands.isEmpty()) {
                OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "fail create command of identifier.");
                return emptyList;
            }
            commands.addAll(identifierCommands);
            int categoryIndex = baseIndex + 3;
            OHQSysCommand command;
            if (setting != null && categoryIndex >= 0) {
                command = device.createBleWriteCommand(categoryIndex, new byte[]{setting.getCategory()});
            } else {
                OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "argument is illegal");
                command = null;
            }
            if (command == null) {
                OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "fail create command of category.");
                return emptyList;
            }
            commands.add(command);
            baseIndex += 4;
            OHQSysCommand priorityTextCommand = device.createNotificationCommand(setting, baseIndex);
            if (priorityTextCommand == null) {
                OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "fail create command of priorityText.");
                return emptyList;
            }
            commands.add(priorityTextCommand);
        }
        OHQSysCommand command = device.createBleWriteCommand(129, new byte[]{0, 0});
        if (command == null) {
            OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "fail create command of tableInfo.");
            return emptyList;
        }
        commands.add(command);
        OHQSysCommand notifyEnableCommand = device.createNotifySettingCommand();
        if (notifyEnableCommand == null) {
            OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "fail create command of notifyEnable.");
            return emptyList;
        }
        commands.add(notifyEnableCommand);
        return commands;
    }

    /**
     * The CRC covers the write data of all notification commands joined in list order.
     */
    static void calcNotificationSettingCrc(OGSCDeviceImpl device) {
        device.crc16 = 0;
        int totalLength = 0;
        for (OHQSysCommand command : device.notifySettingCommands) {
            totalLength += command.getReqWriteData().length;
        }
        byte[] data = new byte[totalLength];
        int position = 0;
        for (OHQSysCommand command : device.notifySettingCommands) {
            byte[] reqWriteData = command.getReqWriteData();
            System.arraycopy(reqWriteData, 0, data, position, reqWriteData.length);
            position += reqWriteData.length;
        }
        device.crc16 = CRC.calcCRC16_CITT(data);
    }

    static OHQSysCommand createAccessEndBleValueCommand(OGSCDeviceImpl device) {
        int commandParam = device.getWaitTimeSeconds("func_ACCESS_END_BLE_VALUE_command", 10);
        OHQSysCommand command = new OHQSysCommand(commandParam, device.commandConfig.getInt("ogscWlCommandSendRetryCount"));
        command.setReqCommandPacketData(OHQSysCommand.createAccessEndBleValue((byte) -128, (byte) -126));
        return command;
    }

    /**
     * Keeps the last five delays between the requested time and now in a ring. For example, index
     * 4 writes time_setting_diff_4 and moves the index to 0.
     */
    static void saveTimeSettingDiff(OGSCDeviceImpl device) {
        if (device.timeSetting != null && device.preferences != null) {
            long diff = Calendar.getInstance().getTimeInMillis() - device.timeSetting.getSetTime().getTimeInMillis();
            int diffIndex = device.preferences.getInt("time_setting_diff_Index_No", 0);
            String key = String.format(Locale.US, "time_setting_diff_%d", Integer.valueOf(diffIndex));
            SharedPreferences.Editor editor = device.preferences.edit();
            editor.putLong(key, diff);
            editor.apply();
            // the last five differences are kept in a ring
            editor.putInt("time_setting_diff_Index_No", (diffIndex + 1) % 5);
            editor.apply();
        }
    }

    /**
     * Milliseconds until 100 ms before the written second begins, at most 5000 ms. For example,
     * written 10:00:02.700 and now 10:00:00.500 give 2000 - 500 - 100 = 1400 ms. Without a time
     * setting or a written time it returns -1.
     */
    static long getTimeSettingWaitTime(OGSCDeviceImpl device) {
        if (device.timeSetting != null) {
            Calendar newTime = device.calendarForToday;
            if (newTime != null) {
                long waitTime = newTime.getTimeInMillis() / 1000L * 1000L - Calendar.getInstance().getTimeInMillis() - 100L;
                if (waitTime >= 5000L) {
                    waitTime = 5000L;
                }
                return waitTime;
            }
        }
        return -1L;
    }

    /**
     * Finds the ring slot of the oldest record to send. Without a sequence number it counts back
     * the unsent number from the data pointer. With one, it counts back the difference between the
     * sequence number and the caller's stored value, or the whole ring. Forced full transfer
     * always takes the whole ring.
     */
    private int calcTransferIndex(int vitalIndex) {
        int transferIndex   = 0;
        int sequenceNo      = dataIndexer.readSequenceNo(vitalIndex, buffer);

        Bundle debugSessions = this.debugSettings;
        boolean ogscForcedAllTransferForDebug = debugSessions.getBoolean("ogscForcedAllTransferForDebug", false);
        if (true == ogscForcedAllTransferForDebug) {
            sequenceNo = -1;
        } else if (0 > sequenceNo) {
            Bundle bundle = this.getSessionBundle();

            int dpMax = bundle.getInt(String.format(Locale.US, "index_%d_data_pointer_max", vitalIndex));
            int dpMin = bundle.getInt(String.format(Locale.US, "index_%d_data_pointer_min", vitalIndex));
            int dpNum = dpMax - dpMin + 1;

            int dataPointer = dataIndexer.readDataPointer(vitalIndex, buffer);
            if (dataPointer < 0) {
                OGSCLog.logError(logTag, DebugLog.eLogKind.M, "data pointer error.");
                return -1;
            }

            int unsendNum = dataIndexer.readUnsendNum(vitalIndex, buffer);
            if (unsendNum < 0) {
                OGSCLog.logError(logTag, DebugLog.eLogKind.M, "unsent data Num error.");
                return -1;
            }

            OGSCLog.logDebug(logTag, DebugLog.eLogKind.M, "vitalIndex[", vitalIndex, "]:unsentNum:", unsendNum);

            // For example, ring 0 to 9, data pointer 2 and 5 unsent give -2, which wraps to 8.
            transferIndex = dataPointer - unsendNum + 1;

            while (true) {
                if (transferIndex < dpMin) {
                    transferIndex += dpNum;
                } else if (transferIndex > dpMax) {
                    transferIndex -= dpNum;
                } else {
                    break;
                }
            }

            return transferIndex;
        }

        int dataPointer = dataIndexer.readDataPointer(vitalIndex, buffer);
        if (dataPointer < 0) {
            OGSCLog.logError(logTag, DebugLog.eLogKind.M, "data pointer error.");
            return -1;
        }

        int depth = getVitalDataSize(vitalIndex);

        Bundle bundle = this.getSessionBundle();

        int dpMax = bundle.getInt(String.format(Locale.US, "index_%d_data_pointer_max", vitalIndex));
        int dpMin = bundle.getInt(String.format(Locale.US, "index_%d_data_pointer_min", vitalIndex));
        int dpNum = dpMax - dpMin + 1;

        int startIndex;
        // For example, with a ring of 10 and data pointer 2, sequence 103 against a stored 100
        // gives start 0; sequence 105 gives -2, which becomes 8 only when the data pointer flag is
        // set and 0 otherwise.
        if (0 < (sequenceNo - depth) && (sequenceNo - depth) < dpNum) {
            startIndex = dataPointer - (sequenceNo - depth) + 1;
        }
        else {
            startIndex = dataPointer - dpNum + 1;
        }

        Boolean dpFlag = dataIndexer.hasDataPointerFlag(vitalIndex, buffer);

        if (startIndex < 0) {
            if (dpFlag) {
                transferIndex = startIndex + dpNum;
            }
        } else {
            transferIndex = startIndex;
        }

        return transferIndex;
    }

	/** 毎回データ全転送 初期値 */
	private final static boolean OGSC_FORCED_ALL_TRANSFER_FOR_DEBUG_VALUE = false;

	private static final String KEY_OGSC_EQUIPMENT_DEFINITION_INFO = "ogscEquipmentDefinitionInfo";

	static final private String KEY_OGSC_GA_CUSTOM_DIMESION_INFO = "ogscGACustomDimensionInfo";
	
	private static final String KEY_OGSC_CONNECTION_CANCEL_DELAY_TIME = "ogscConnectionCancelDelayTime";

	private static final String KEY_OGSC_WL_COMMAND_SEND_RETRY_COUNT = "ogscWlCommandSendRetryCount";

	private static final String KEY_FUNC_SET_BLE_VALUE_COMMAND = "func_SET_BLE_VALUE_command";

	private static final String KEY_OGSC_FORC_ALL_TRANSFER_FOR_DEBUG = "ogscForcedAllTransferForDebug";

	private static final String KEY_FIRMWARE_UPDATE_SUPPORT = "firmware_update_support";

	private static final String KEY_SPLIT_VITAL_BLOCK_SUPPORT = "split_vital_block_support";

	private static final String KEY_KEEP_CONNECTION_SUPPORT = "keep_connection_support";

	private static final String KEY_ADJUST_UPDATETIME_SUPPORT = "adjust_updateTime_support";

	private static final String KEY_CONNECT_TYPE = "connect_type";

	private static final String KEY_SINGLE_ACCESS_READ_FREAM_LENGTH = "single_access_read_frame_length";

	private static final String KEY_SINGLE_ACCESS_WRITE_FREAM_LENGTH = "single_access_write_frame_length";

	private static final String KEY_WL_ID_SUPPORT = "wl_id_support";

	/** メモリマップのアドレス上限値 */
	private static final int MAX_ADDRESS = 0xFFFFF;

	/**
	 * 機器定義情報のmodelセクションを解析する。
	 *
	 * @param device 対象のデバイス
	 * @param deviceDefinition 機器定義情報
	 * @return 解析結果 エラー時はnull
	 */
	static Bundle parseModelSection(OGSCDeviceImpl device, Bundle deviceDefinition) {
		Bundle modelSettings = new Bundle();
		if (deviceDefinition == null) {
			OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "deviceDefinition is null.");
			return null;
		}
		Bundle model = deviceDefinition.getBundle("model");
		if (model == null) {
			OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "model section is null.");
			return modelSettings;
		}

		// Each flag is stored only when the section has it, and only the string "true" gives true;
		// a missing key keeps the default when merged.
		String wlIdSupport = model.getString(KEY_WL_ID_SUPPORT);
		if (wlIdSupport != null) {
			modelSettings.putBoolean(KEY_WL_ID_SUPPORT, wlIdSupport.equals("true"));
		}
		String firmwareUpdateSupport = model.getString(KEY_FIRMWARE_UPDATE_SUPPORT);
		if (firmwareUpdateSupport != null) {
			modelSettings.putBoolean(KEY_FIRMWARE_UPDATE_SUPPORT, firmwareUpdateSupport.equals("true"));
		}
		String splitVitalBlockSupport = model.getString(KEY_SPLIT_VITAL_BLOCK_SUPPORT);
		if (splitVitalBlockSupport != null) {
			modelSettings.putBoolean(KEY_SPLIT_VITAL_BLOCK_SUPPORT, splitVitalBlockSupport.equals("true"));
		}
		String keepConnectionSupport = model.getString(KEY_KEEP_CONNECTION_SUPPORT);
		if (keepConnectionSupport != null) {
			modelSettings.putBoolean(KEY_KEEP_CONNECTION_SUPPORT, keepConnectionSupport.equals("true"));
		}
		String adjustUpdateTimeSupport = model.getString(KEY_ADJUST_UPDATETIME_SUPPORT);
		if (adjustUpdateTimeSupport != null) {
			modelSettings.putBoolean(KEY_ADJUST_UPDATETIME_SUPPORT, adjustUpdateTimeSupport.equals("true"));
		}

		// Numbers must parse as 0 or more; one bad value makes the whole section fail with null.
		if (model.getString(KEY_SINGLE_ACCESS_READ_FREAM_LENGTH) != null) {
			int readFrameLength = MemoryMapAnalyzer.parseIntValue(model, KEY_SINGLE_ACCESS_READ_FREAM_LENGTH, -1);
			if (readFrameLength < 0) {
				OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "value convert error.");
				return null;
			}
			modelSettings.putInt(KEY_SINGLE_ACCESS_READ_FREAM_LENGTH, readFrameLength);
		}
		if (model.getString(KEY_SINGLE_ACCESS_WRITE_FREAM_LENGTH) != null) {
			int writeFrameLength = MemoryMapAnalyzer.parseIntValue(model, KEY_SINGLE_ACCESS_WRITE_FREAM_LENGTH, -1);
			if (writeFrameLength < 0) {
				OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "value convert error.");
				return null;
			}
			modelSettings.putInt(KEY_SINGLE_ACCESS_WRITE_FREAM_LENGTH, writeFrameLength);
		}
		if (model.getString(KEY_OGSC_WL_COMMAND_SEND_RETRY_COUNT) != null) {
			int retryCount = MemoryMapAnalyzer.parseIntValue(model, KEY_OGSC_WL_COMMAND_SEND_RETRY_COUNT, -1);
			if (retryCount < 0) {
				OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "value convert error.");
				return null;
			}
			modelSettings.putInt(KEY_OGSC_WL_COMMAND_SEND_RETRY_COUNT, retryCount);
		}
		if (model.getString(KEY_OGSC_CONNECTION_CANCEL_DELAY_TIME) != null) {
			int cancelDelayTime = MemoryMapAnalyzer.parseIntValue(model, KEY_OGSC_CONNECTION_CANCEL_DELAY_TIME, -1);
			if (cancelDelayTime < 0) {
				OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "value convert error.");
				return null;
			}
			modelSettings.putInt(KEY_OGSC_CONNECTION_CANCEL_DELAY_TIME, cancelDelayTime);
		}

		String connectType = model.getString(KEY_CONNECT_TYPE);
		// Only WLD protocol names set connect_type 3; otherwise the default 1 stays.
		if (connectType != null && OHQProtocol.isWLDProtocol(connectType)) {
			modelSettings.putInt(KEY_CONNECT_TYPE, 3);
		}

		return modelSettings;
	}

	/**
	 * Resets what a new device needs to get again: debug settings, model flags, the memory map
	 * table, the streaming callback, the parameter sets, the folder name, the connect mode and the
	 * kept-connection count.
	 */
	private void resetState2(){
		
		debugSettings = createInitialSettings();
		
		commandConfig = createDefaultDeviceSettings();

		// 機器定義インフォ管理
		dataPointers = new Bundle();
		streamingCallback = null;
		parameterSet1 = OGSCEquipmentParameterSet1.PATTERN_0; 
		parameterSet2 = OGSCEquipmentParameterSet2.PATTERN_0;
		definitionFolderName = null;
		connectMode = 0;
		ignoredErrorCount = 0;

	}

	/**
	 * index設定情報ブロックのサイズを取得する。
	 *
	 * @param device 対象のデバイス
	 * @param blockNo ブロック番号
	 * @return ブロックサイズ
	 */
	static int getIndexSettingInfoBlockSize(OGSCDeviceImpl device, int blockNo) {
		int blockSize = device.getSessionBundle().getInt(String.format(Locale.US, "index_setting_info_block_%d_size", Integer.valueOf(blockNo)));
		return blockSize;
	}

	/**
	 * Starts debug settings with the three keys that setDeviceParameter may overwrite.
	 */
	private static Bundle createInitialSettings() {
		Bundle settings = new Bundle();
		
		settings.putBundle(KEY_OGSC_EQUIPMENT_DEFINITION_INFO, new Bundle());
		settings.putStringArrayList(KEY_OGSC_GA_CUSTOM_DIMESION_INFO, new ArrayList<String>());
		settings.putBoolean(KEY_OGSC_FORC_ALL_TRANSFER_FOR_DEBUG, OGSC_FORCED_ALL_TRANSFER_FOR_DEBUG_VALUE);

		return settings;
	}

	/**
	 * 機器定義情報のmemory_mapセクションを解析する。
	 *
	 * @param device 対象のデバイス
	 * @param deviceDefinition 機器定義情報
	 * @return 解析結果 エラー時はnull
	 */
	static Bundle parseMemoryMapSection(OGSCDeviceImpl device, Bundle deviceDefinition) {
		if (deviceDefinition == null) {
			OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "deviceDefinition is null.");
			return null;
		}
		Bundle memoryMap = deviceDefinition.getBundle("memory_map");
		if (memoryMap == null) {
			OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "memoryMap section is null.");
			return null;
		}
		// Starts from a copy of the raw section, then overwrites each checked value with its int
		// form.
		Bundle parsedMap = new Bundle(memoryMap);

		int wordSizeInBytes = MemoryMapAnalyzer.parseIntValue(memoryMap, "word_size_in_bytes", 2);
		if (wordSizeInBytes <= 0) {
			OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "wordSizeInBytes error.");
			return null;
		}
		parsedMap.putInt("word_size_in_bytes", wordSizeInBytes);

		int dataTypeNum = MemoryMapAnalyzer.parseIntValue(memoryMap, "index_num_of_datatypes", -1);
		if (dataTypeNum < 0) {
			OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "data type num error.");
			return null;
		}
		parsedMap.putInt("index_num_of_datatypes", dataTypeNum);

		int blockNum = MemoryMapAnalyzer.parseIntValue(memoryMap, "index_setting_info_num_of_blocks", -1);
		if (blockNum < 0) {
			OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "block num error.");
			return null;
		}
		parsedMap.putInt("index_setting_info_num_of_blocks", blockNum);

		int pointerBlockSize = MemoryMapAnalyzer.parseIntValue(memoryMap, "index_setting_pointer_unsend_size", -1);
		if (pointerBlockSize < 0) {
			OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "pointer block size error.");
			return null;
		}
		parsedMap.putInt("index_setting_pointer_unsend_size", pointerBlockSize);
		// ブロック0は未送信ポインタのブロック
		parsedMap.putInt(String.format(Locale.US, "index_setting_info_block_%d_size", Integer.valueOf(0)), pointerBlockSize);

		for (int blockNo = 1; blockNo <= blockNum; blockNo++) {
			String key = String.format(Locale.US, "index_setting_info_block_%d_size", Integer.valueOf(blockNo));
			int blockSize = MemoryMapAnalyzer.parseIntValue(memoryMap, key, -1);
			if (blockSize < 0) {
				OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "block size error.");
				return null;
			}
			parsedMap.putInt(key, blockSize);
		}
		for (int blockNo = 1; blockNo <= blockNum; blockNo++) {
			String key = String.format(Locale.US, "index_setting_info_block_%d_address_offset", Integer.valueOf(blockNo));
			int addressOffset = MemoryMapAnalyzer.parseIntValue(memoryMap, key, -1);
			if (addressOffset < 0) {
				OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "address offset error.");
				return null;
			}
			parsedMap.putInt(key, addressOffset);
		}

		int headerSize = MemoryMapAnalyzer.parseIntValue(memoryMap, "data_response_header_size", -1);
		if (headerSize < 0) {
			OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "header size error.");
			return null;
		}
		parsedMap.putInt("data_response_header_size", headerSize);

		int checkSize = MemoryMapAnalyzer.parseIntValue(memoryMap, "data_response_check_size", -1);
		if (checkSize < 0) {
			OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "check size error.");
			return null;
		}
		parsedMap.putInt("data_response_check_size", checkSize);

		// index読み出しアドレス
		Object readAddressValue = memoryMap.get("index_setting_read_address");
		Bundle readAddressBundle = new Bundle();
		boolean readAddressValid = device.parseHexToBundle(readAddressValue, readAddressBundle);
		// parseHexToBundle stores the number under the hex text itself, so it is read back with
		// the same text.
		int readAddress = readAddressBundle.getInt((String) readAddressValue);
		if (readAddress > MAX_ADDRESS || !readAddressValid) {
			OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "address of readIndex error.");
			return null;
		}
		parsedMap.putInt("index_setting_read_address", readAddress);

		// index書き込みアドレス
		Object writeAddressValue = memoryMap.get("index_setting_write_address");
		Bundle writeAddressBundle = new Bundle();
		boolean writeAddressValid = device.parseHexToBundle(writeAddressValue, writeAddressBundle);
		int writeAddress = writeAddressBundle.getInt((String) writeAddressValue);
		if (writeAddress > MAX_ADDRESS || !writeAddressValid) {
			OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "address of writeIndex error.");
			return null;
		}
		parsedMap.putInt("index_setting_write_address", writeAddress);

		// 計測値ブロックのアドレス
		for (int blockNo = 1; ; blockNo++) {
			String key = String.format(Locale.US, "data_%d_address", Integer.valueOf(blockNo));
			if (!memoryMap.containsKey(key)) {
				break;
			}
			Object addressValue = memoryMap.get(key);
			Bundle addressBundle = new Bundle();
			boolean addressValid = device.parseHexToBundle(addressValue, addressBundle);
			int address = addressBundle.getInt((String) addressValue);
			if (address > MAX_ADDRESS || !addressValid) {
				OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "block[", Integer.valueOf(blockNo), "]",
						"address of vitalBlock error.");
				return null;
			}
			parsedMap.putInt(key, address);
		}

		// 計測値ブロックのサイズ
		for (int blockNo = 1; ; blockNo++) {
			String key = String.format(Locale.US, "data_%d_size", Integer.valueOf(blockNo));
			if (!memoryMap.containsKey(key)) {
				break;
			}
			int size = MemoryMapAnalyzer.parseIntValue(memoryMap, key, -1);
			if (size < 0) {
				OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "block[", Integer.valueOf(blockNo), "]", "size of vitalBlock error.");
				return null;
			}
			parsedMap.putInt(key, size);
		}

		// 計測値ブロックのアドレスステップ
		for (int blockNo = 1; ; blockNo++) {
			String key = String.format(Locale.US, "data_%d_address_step", Integer.valueOf(blockNo));
			if (!memoryMap.containsKey(key)) {
				break;
			}
			int addressStep = MemoryMapAnalyzer.parseIntValue(memoryMap, key, -1);
			if (addressStep < 0) {
				OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "block[", Integer.valueOf(blockNo), "]",
						"addressStep of vitalBlock error.");
				return null;
			}
			parsedMap.putInt(key, addressStep);
		}

		// データポインタの最大値
		for (int blockNo = 1; ; blockNo++) {
			String key = String.format(Locale.US, "index_%d_data_pointer_max", Integer.valueOf(blockNo));
			if (!memoryMap.containsKey(key)) {
				break;
			}
			int pointerMax = MemoryMapAnalyzer.parseIntValue(memoryMap, key, -1);
			if (pointerMax < 0) {
				OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "block[", Integer.valueOf(blockNo), "]",
						"data pointer max of vitalBlock error.");
				return null;
			}
			parsedMap.putInt(key, pointerMax);
		}

		// データポインタの最小値
		for (int blockNo = 1; ; blockNo++) {
			String key = String.format(Locale.US, "index_%d_data_pointer_min", Integer.valueOf(blockNo));
			if (!memoryMap.containsKey(key)) {
				break;
			}
			int pointerMin = MemoryMapAnalyzer.parseIntValue(memoryMap, key, -1);
			if (pointerMin < 0) {
				OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "block[", Integer.valueOf(blockNo), "]",
						"data pointer min of vitalBlock error.");
				return null;
			}
			parsedMap.putInt(key, pointerMin);
		}

		return parsedMap;
	}

	/**
	 * 16バイトのデータの先頭14バイトを16進数の文字列に変換する。
	 *
	 * @param device 対象のデバイス
	 * @param data 変換するデータ
	 * @return 16進数の文字列 データ不正時は空文字
	 */
	static String convertToHexString(OGSCDeviceImpl device, byte[] data) {
		if (data == null || data.length != 16) {
			OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "data error");
			return "";
		}
		byte[] headBytes = new byte[14];
		System.arraycopy(data, 0, headBytes, 0, 14);
		String hexString = DataConvert.byteToHexString(headBytes);

		return hexString;
	}
	
	/**
	 * index単位のレコードデータと、その子ブロックのレコードデータを取得する。
	 *
	 * @param blockId index番号
	 * @return 取得したデータのリスト 取得失敗時はnull
	 */
	private ArrayList<OGSCRawData> buildVitalBlockList(int blockId){


		ArrayList<OGSCRawData>		ogscRawDataArray;
		ogscRawDataArray = new ArrayList<OGSCRawData>();

		// The parent record and its children are read under one lock on blockBundles. Other
		// code that locks it cannot change the stored count between reading arraySize and building
		// the children.
		synchronized (blockBundles) {
			ArrayList<Bundle> vitalDataBlockArrayList = blockBundles.getParcelableArrayList(Integer.toString(blockId));
			int arraySize = 0;
			if (vitalDataBlockArrayList != null) {
				arraySize = vitalDataBlockArrayList.size();
			}

			// 親レコードデータ取得
			byte[] dataBytes = getVitalDataBytes(blockId, arraySize);
			if (dataBytes == null) {
				return null;
			}


			OGSCRawData ogscRawData;
			ogscRawData = new OGSCRawData();

			// offset carries the index number, length the index's transfer count and flags the
			// 1-based record number; analyzeBlockData reads them that way.
			ogscRawData.data = dataBytes;
			ogscRawData.offset = blockId;
			int transferCount = this.getTransferCount(blockId, buffer);
			ogscRawData.length = transferCount;
			ogscRawData.flags = arraySize + 1;
			ogscRawDataArray.add(ogscRawData);

			ArrayList<OGSCRawData> childRawDataArray = buildVitalDataList( blockId, arraySize );
			if(childRawDataArray == null){
				OGSCLog.logError(logTag, DebugLog.eLogKind.M, "subVitalDataBlocks is null." );
				return null;
			}

			ogscRawDataArray.addAll(childRawDataArray);
		}

		return ogscRawDataArray;
	}

		/**
	 * 子ブロックのレコードデータを取得する。
	 *
	 * @param parentIndex 親レコードのブロック番号
	 * @param parentPointer 親レコードのポインタ
	 * @return 取得したデータのリスト エラー時はnull
	 */
	private ArrayList<OGSCRawData> buildVitalDataList(int parentIndex, int parentPointer){

		ArrayList<OGSCRawData> returnRawArray;
		returnRawArray = new ArrayList<OGSCRawData>();

		// 子ブロックを調査
		ArrayList<Integer> dependentVitalIndexArray = dataIndexer.findDependentVitalIndexes(parentIndex);
		for (Integer index : dependentVitalIndexArray) {

			// 子ブロックの親要素数を取得
			int _recordCount = dataIndexer.getBlockRatio(index.intValue());
			if (_recordCount <= 0) {
				OGSCLog.logError(logTag, DebugLog.eLogKind.M, "getRatioOfVitalDataNum error" );
				return null;
			}
			
			// 未送信ポインタの取得
	        int unsent = calcTransferIndex( index );
	        if( unsent < 0 ){
	            OGSCLog.logError( logTag, DebugLog.eLogKind.M, "Index[", index, "] unsent pointer error.");
	        	return null;
	        }
			// The first child slot for a parent record is parent times ratio, less the unsent
			// pointer modulo ratio. For example, ratio 3 and unsent 7 give children 5, 6 and 7 for
			// parent 2, and children 0 and 1 for parent 0 after -1 is skipped.
			int chilPointer = parentPointer * _recordCount + ( - ( unsent % _recordCount ) ) ;
			for (int i=0 ; i<_recordCount ; i ++ ,chilPointer++){
				// 無効値はスルー
				if (chilPointer < 0){
					continue;
				}

				// 子データ取得
				byte[] dataBytes = getVitalDataBytes(index.intValue(), chilPointer);
				if (dataBytes == null) {
					// 取得失敗でループ抜ける
					break;
				}

				OGSCRawData ogscRawData;
				ogscRawData = new OGSCRawData();
				ogscRawData.data = dataBytes;
				ogscRawData.offset = index.intValue();
				
				int transferCount = this.getTransferCount(index.intValue(), buffer);
				ogscRawData.length = transferCount;
				
				ogscRawData.flags = chilPointer + 1;
				returnRawArray.add(ogscRawData);
			}
		}

		return returnRawArray;
	}

	/**
	 * ＢＬＥ Ｗｒｉｔｅのコマンドパケットの生成
	 * 
	 * @param address ＢＬＥ ｗｒｉｔｅの宛先アドレス
	 * @param data 書き込むデータ
	 * @return パケット
	 */
	private OHQSysCommand createBleWriteCommand(int address, byte[] data) {
		// BLE value addresses are one byte, so 0 to 255 are allowed.
		if (address < 0 || data == null || address > 0xFF) {
			OGSCLog.logError(logTag, DebugLog.eLogKind.M, "illegal argument." , " address:" , Integer.valueOf(address) , " ,writeData:" , data );
			return null;
		}
		int plus10sec = getWaitTimeSeconds(KEY_FUNC_SET_BLE_VALUE_COMMAND, 10);
		OHQSysCommand bleCommand = new OHQSysCommand(plus10sec, commandConfig.getInt(KEY_OGSC_WL_COMMAND_SEND_RETRY_COUNT));
		byte[] command = OHQSysCommand.createSetBleValue((byte) (address & 0xFF), data);
		bleCommand.setReqCommandPacketData(command);

		return bleCommand;
	}

	/**
	 * 通知設定のコマンドパケットの生成
	 * 
	 * @param notificationSetting 通知設定値
	 * @param address ＢＬＥ ｗｒｉｔｅの宛先アドレス
	 * @return 通知コマンド
	 */
	private OHQSysCommand createNotificationCommand(OGSCNotificationSetting notificationSetting, int address) {
		if (notificationSetting == null || address < 0) {
			OGSCLog.logError(logTag, DebugLog.eLogKind.M , "argument is illegal");
			return null;
		}
		String text = notificationSetting.getPriorityText();
		byte[] textBytes = null;
		try {
			textBytes = text.getBytes("US-ASCII");
		} catch (Exception e) {
			OGSCLog.logErrorThrowable(logTag, DebugLog.eLogKind.M, e, new Object[]{e.getMessage()});
			return null;
		}

		// The text is copied into a zero-filled 16-byte block, so shorter text is padded with
		// zeros.
		byte[] blockData = new byte[16];

		if (textBytes.length != 0) {
			System.arraycopy(textBytes, 0, blockData, 0, textBytes.length);
		}
		OHQSysCommand notification = this.createBleWriteCommand(address, blockData);

		return notification;
	}

	/**
	 * 未転送のデータが存在するかを判定する。
	 *
	 * @param device 対象のデバイス
	 * @param index index番号
	 * @return 未転送のデータが存在する場合はtrue
	 */
	static Boolean hasUntransferredData(OGSCDeviceImpl device, int index) {
		int latestPointer = device.dataIndexer.readSequenceNo(index, device.buffer);
		Bundle settings = device.debugSettings;
		if (settings.getBoolean(KEY_OGSC_FORC_ALL_TRANSFER_FOR_DEBUG, false)) {
			// 毎回データ全転送
			latestPointer = -1;
		} else if (latestPointer < 0) {
			Boolean hasData = device.dataIndexer.readUnsendNum(index, device.buffer) > 0;
			return hasData;
		}
		Boolean hasData = latestPointer - device.getVitalDataSize(index) != 0
				&& device.dataIndexer.readDataPointer(index, device.buffer) != -1;

		return hasData;
	}

	private Bundle getSessionBundle() {
		return dataPointers;
	}

	/**
	 * アクセス終了のコマンドパケットの生成
	 *
	 * @param device 対象のデバイス
	 * @param isSuccess 正常終了の場合はtrue
	 * @return アクセス終了コマンド
	 */
	static OHQWlCommand createAccessEndCommand(OGSCDeviceImpl device, boolean isSuccess) {
		int waitTime;
		byte[] packetData;
		if (isSuccess) {
			waitTime = device.getWaitTimeSeconds("func_ENDOK_command", 10);
			packetData = OHQWlCommand.createAccessEnd(true);
		} else {
			waitTime = device.getWaitTimeSeconds("func_ENDERR_command", 10);
			packetData = OHQWlCommand.createAccessEndError(true);
		}
		OHQWlCommand endCommand = new OHQWlCommand(waitTime, device.commandConfig.getInt(KEY_OGSC_WL_COMMAND_SEND_RETRY_COUNT));
		endCommand.setReqCommandPacketData(packetData);

		return endCommand;
	}
	
	/**
	 * Defaults used until a model section overrides them: WL ID and split blocks on, 64-byte
	 * frames, 3 retries, no cancel delay, connect type 1.
	 */
	private static Bundle createDefaultDeviceSettings() {
		Bundle commandSettings = new Bundle();
		commandSettings.putBoolean(KEY_WL_ID_SUPPORT, true);
		commandSettings.putBoolean(KEY_FIRMWARE_UPDATE_SUPPORT, false);
		commandSettings.putBoolean(KEY_SPLIT_VITAL_BLOCK_SUPPORT, true);
		commandSettings.putBoolean(KEY_KEEP_CONNECTION_SUPPORT, false);
		commandSettings.putBoolean(KEY_ADJUST_UPDATETIME_SUPPORT, false);
		commandSettings.putInt(KEY_SINGLE_ACCESS_READ_FREAM_LENGTH, 64);
		commandSettings.putInt(KEY_SINGLE_ACCESS_WRITE_FREAM_LENGTH, 64);
		commandSettings.putInt(KEY_OGSC_WL_COMMAND_SEND_RETRY_COUNT, 0x03);
		commandSettings.putInt(KEY_OGSC_CONNECTION_CANCEL_DELAY_TIME, 0x00);
		commandSettings.putInt(KEY_CONNECT_TYPE, 1);

		return commandSettings;
	}

    private OHQWlCommand createTaskCommand(byte[] binary) {
        if (binary == null) {
            OGSCLog.logError(logTag, DebugLog.eLogKind.M, "taskCommand binary is null.");
            return null;
        }
        int timeout = getWaitTimeSeconds("func_SINGLE_TASK_command", 5);
        OHQWlCommand command = new OHQWlCommand(timeout, commandConfig.getInt("ogscWlCommandSendRetryCount"));
        command.setReqCommandPacketData(binary);
        return command;
    }

    private boolean isWlCommandSending() {
        OHQWlCommand command = wlCommand;
        boolean sending = true;
        if (command == null || command.getSendingState() == 1) {
            sending = false;
        }
        return sending;
    }

    private void applyModelSpecificParameters() {
        Bundle bundle = new Bundle();
        // Duplicate connection is always allowed, and newer API levels get a 13 s service
        // discovery timeout.
        bundle.putBoolean("bleDuplicateConnection", true);
        if (Build.VERSION.SDK_INT >= 21) {
            bundle.putInt("bleDiscoverServiceTimeout", 13000);
        }
        // These models need a wait before connecting GATT
        if (Build.VERSION.SDK_INT >= 23 && (Build.MODEL.equals("ONE E1001") || Build.MODEL.equals("ONE E1003")
                || Build.MODEL.equals("ONE E1005") || Build.MODEL.equals("ONE A2001") || Build.MODEL.equals("ONE A2003")
                || Build.MODEL.equals("ONE A2005") || Build.MODEL.equals("ONEPLUS A3000")
                || Build.MODEL.equals("ONEPLUS A3003") || Build.MODEL.equals("ONEPLUS A3005")
                || Build.MODEL.equals("A0001") || Build.MODEL.equals("One"))) {
            bundle.putInt("bleWaitConnectGattInterval", 1000);
        }
        wlpDevice.setDeviceParameter(bundle);
    }

    // Number of records to transfer for the given index
    protected final int getTransferCount(int mode, byte[] seq) {
        int endSequence = dataIndexer.readSequenceNo(mode, seq);
        int transferSize;
        if (debugSettings.getBoolean("ogscForcedAllTransferForDebug", false)) {
            endSequence = -1;
        } else if (endSequence < 0) {
            return dataIndexer.readUnsendNum(mode, seq);
        }

        int difference;
        int setPointer = getVitalDataSize(mode);
        Boolean convertData = dataIndexer.hasDataPointerFlag(mode, seq);
        String maxF = String.format(Locale.US, "index_%d_data_pointer_max", (long) mode);
        int maxSize = dataPointers.getInt(maxF, -1);
        String minF = String.format(Locale.US, "index_%d_data_pointer_min", (long) mode);
        int minimumSize = dataPointers.getInt(minF, -1);
        int getSize = dataIndexer.readDataPointer(mode, seq);
        int pointPos = getSize + 1;

        if (convertData) {
            if (maxSize >= 0 && minimumSize >= 0) {
                pointPos = maxSize - minimumSize + 1;
            } else {
                OGSCLog.logError(DEVICE_TAG, DebugLog.eLogKind.M, "data pointer error", " min:",
                        Integer.valueOf(minimumSize), " max:", Integer.valueOf(maxSize));
            }
        }

        difference = endSequence - setPointer;
        if (difference >= 0 && difference < pointPos) {
            transferSize = difference;
        } else {
            transferSize = pointPos;
        }
        return transferSize;
    }

    @Override
    public ErrorInfo connect(int connectMode, int connectParameter, OGSCOnConnectStateChangeCallback callback) {
        return connect(connectMode, connectParameter, callback, null);
    }

    @Override
    public ErrorInfo connect(int connectMode, int connectParameter, OGSCOnConnectStateChangeCallback callback,
            OGSCOnGetCommunicateLogCallback logCallback) {
        return connect(connectMode, null, connectParameter, callback, logCallback);
    }

    @Override
    public ErrorInfo connect(int connectMode, int connectParameter, OGSCOnConnectStateChangeCallback callback,
            OGSCOnGetCommunicateLogCallback logCallback, OGSCEquipmentParameterSet1 parameterSet1,
            OGSCEquipmentParameterSet2 parameterSet2) {
        setEquipmentParameters(parameterSet1, parameterSet2);
        return connect(connectMode, null, connectParameter, callback, logCallback);
    }

    @Override
    public ErrorInfo connect(int connectMode, byte[] connectData, int connectParameter,
            OGSCOnConnectStateChangeCallback callback) {
        return connect(connectMode, connectData, connectParameter, callback, null);
    }

    @Override
    public ErrorInfo connect(int connectMode, byte[] connectData, int connectParameter,
            OGSCOnConnectStateChangeCallback callback, OGSCOnGetCommunicateLogCallback logCallback) {
        OGSCLog.logDebug(logTag, DebugLog.eLogKind.S, Integer.valueOf(connectMode), ",",
                Integer.valueOf(connectParameter));
        if (wlpDevice == null) {
            OGSCLog.logError(logTag, DebugLog.eLogKind.M, "OHQDevice is null.");
            return OGSCErrorCode.makeError(1);
        }
        if (callback == null) {
            OGSCLog.logError(logTag, DebugLog.eLogKind.M, "argument is null.");
            return OGSCErrorCode.makeError(2);
        }
        // A null connectData is replaced by the shared 16-byte zero array.
        byte[] data = connectData == null ? DEFAULT_BYTES : connectData;
        // Only DISCONNECTED handles CMD_CONNECT, so in any other state the event is refused and 16
        // is returned.
        if (!sendEvent("CMD_CONNECT", Integer.valueOf(connectMode), data, Integer.valueOf(connectParameter),
                callback, logCallback)) {
            OGSCLog.logWarning(logTag, DebugLog.eLogKind.M, "can not call.");
            return OGSCErrorCode.makeError(16);
        }
        ErrorInfo info = OGSCErrorCode.makeError(0);
        OGSCLog.logDebug(logTag, DebugLog.eLogKind.E, info);
        return info;
    }

    @Override
    public ErrorInfo connect(int connectMode, byte[] connectData, int connectParameter,
            OGSCOnConnectStateChangeCallback callback, OGSCOnGetCommunicateLogCallback logCallback,
            OGSCEquipmentParameterSet1 parameterSet1, OGSCEquipmentParameterSet2 parameterSet2) {
        setEquipmentParameters(parameterSet1, parameterSet2);
        return connect(connectMode, connectData, connectParameter, callback, logCallback);
    }

    @Override
    public ErrorInfo connectCancel() {
        OGSCLog.logDebug(logTag, DebugLog.eLogKind.S);
        if (wlpDevice == null) {
            OGSCLog.logError(logTag, DebugLog.eLogKind.M, "OHQDevice is null.");
            return OGSCErrorCode.makeError(1);
        }
        // CMD_DISCONNECT is handled while CONNECTING, inside COMMUNICATION, and in
        // FINISH_COMMUNICATION when disconnectGuard holds.
        if (!sendEvent("CMD_DISCONNECT", new Object[0])) {
            OGSCLog.logWarning(logTag, DebugLog.eLogKind.M, "can not call.");
            return OGSCErrorCode.makeError(16);
        }
        ErrorInfo info = OGSCErrorCode.makeError(0);
        OGSCLog.logDebug(logTag, DebugLog.eLogKind.E, info);
        return info;
    }

    @Override
    public ErrorInfo getDeviceSetting(OGSCOnGetDeviceSettingCallback callback) {
        if (wlpDevice == null) {
            OGSCLog.logError(logTag, DebugLog.eLogKind.M, "OHQDevice is null.");
            return OGSCErrorCode.makeError(1);
        }
        if (callback == null) {
            OGSCLog.logError(logTag, DebugLog.eLogKind.M, "argument is null.");
            return OGSCErrorCode.makeError(2);
        }
        // Only WAITING_REQUEST handles this event, so a request while another is running is
        // refused.
        if (!sendEvent("CMD_GET_DEVICE_SETTING", new Object[]{callback})) {
            OGSCLog.logWarning(logTag, DebugLog.eLogKind.M, "can not call.");
            return OGSCErrorCode.makeError(16);
        }
        ErrorInfo info = OGSCErrorCode.makeError(0);
        OGSCLog.logDebug(logTag, DebugLog.eLogKind.E, info);
        return info;
    }

    @Override
    public int getDeviceState() {
        OHQWlpDevice device = this.wlpDevice;
        if (device == null) {
            OGSCLog.logError(logTag, DebugLog.eLogKind.M, "OHQDevice is null.");
            return 0;
        }
        int deviceState = device.getDeviceState();
        return deviceState;
    }

    @Override
    public ErrorInfo getProductIndex(OGSCOnGetProductIndexCallback callback) {
        if (wlpDevice == null) {
            OGSCLog.logError(logTag, DebugLog.eLogKind.M, "OHQDevice is null.");
            return OGSCErrorCode.makeError(1);
        }
        if (callback == null) {
            OGSCLog.logError(logTag, DebugLog.eLogKind.M, "argument is null.");
            return OGSCErrorCode.makeError(2);
        }
        if (!sendEvent("CMD_GET_SERIAL_ID", new Object[]{callback})) {
            OGSCLog.logWarning(logTag, DebugLog.eLogKind.M, "can not call.");
            return OGSCErrorCode.makeError(16);
        }
        ErrorInfo info = OGSCErrorCode.makeError(0);
        OGSCLog.logDebug(logTag, DebugLog.eLogKind.E, info);
        return info;
    }

    @Override
    public ErrorInfo getVitalData(ArrayList<Integer> list, Bundle bundle, OGSCOnGetVitalDataCallback callback,
            OGSCOnGetVitalDataCompletedCallback completedCallback) {
        return getVitalData(list, bundle, callback, completedCallback, Boolean.valueOf(true));
    }

    @Override
    public ErrorInfo getVitalData(ArrayList<Integer> list, Bundle bundle, OGSCOnGetVitalDataCallback callback,
            OGSCOnGetVitalDataCompletedCallback completedCallback, Boolean flag) {
        OGSCLog.logDebug(logTag, DebugLog.eLogKind.S, list, ",", flag);
        if (wlpDevice == null) {
            OGSCLog.logError(logTag, DebugLog.eLogKind.M, "OHQDevice is null.");
            return OGSCErrorCode.makeError(1);
        }
        // A negative user ID is error 13. An empty list is accepted, and then no user is read.
        if (callback != null && completedCallback != null && list != null) {
            for (Integer userId : list) {
                if (userId.intValue() < 0) {
                    OGSCLog.logError(logTag, DebugLog.eLogKind.M, "userID error.");
                    return OGSCErrorCode.makeError(13);
                }
            }
            if (!sendEvent("CMD_READ_MEASUREMENT", list, bundle, callback, completedCallback, flag)) {
                OGSCLog.logWarning(logTag, DebugLog.eLogKind.M, "can not call.");
                return OGSCErrorCode.makeError(16);
            }
            ErrorInfo info = OGSCErrorCode.makeError(0);
            OGSCLog.logDebug(logTag, DebugLog.eLogKind.E, info);
            return info;
        }
        OGSCLog.logError(logTag, DebugLog.eLogKind.M, "argument is null.");
        return OGSCErrorCode.makeError(2);
    }

    @Override
    public ErrorInfo getVitalDataCompleted(Bundle bundle) {
        return getVitalDataCompleted(bundle, new OCLTimeSetting());
    }

    @Override
    public ErrorInfo getVitalDataCompleted(Bundle bundle, OCLTimeSetting setting) {
        return getVitalDataCompleted(bundle, setting, true);
    }

    @Override
    public ErrorInfo getVitalDataCompleted(Bundle bundle, OCLTimeSetting setting, boolean flag) {
        OGSCLog.logDebug(logTag, DebugLog.eLogKind.S, setting, ",", Boolean.valueOf(flag));
        if (wlpDevice == null) {
            OGSCLog.logError(logTag, DebugLog.eLogKind.M, "OHQDevice is null.");
            return OGSCErrorCode.makeError(1);
        }
        // Null arguments are replaced, so the actions always get a bundle and a time setting.
        if (!sendEvent("CMD_SET_DEVICE_SETTING", bundle == null ? new Bundle() : bundle,
                setting == null ? new OCLTimeSetting() : setting, Boolean.valueOf(flag))) {
            OGSCLog.logWarning(logTag, DebugLog.eLogKind.M, "can not call");
            return OGSCErrorCode.makeError(16);
        }
        ErrorInfo info = OGSCErrorCode.makeError(0);
        OGSCLog.logDebug(logTag, DebugLog.eLogKind.E, info);
        return info;
    }

    @Override
    public ErrorInfo getVitalDataCompleted(Bundle bundle, boolean flag) {
        return getVitalDataCompleted(bundle, new OCLTimeSetting(), flag);
    }

    @Override
    public Boolean isKeepConnectionDevice() {
        // Read under the commandConfig lock. An absent key reads as false.
        synchronized (commandConfig) {
            Boolean keepConnection = commandConfig.getBoolean("keep_connection_support");
            return keepConnection;
        }
    }

    @Override
    public ErrorInfo sendTaskCommand(byte[] binary, OGSCOnTaskCommandCallback callback) {
        OGSCLog.logDebug(logTag, DebugLog.eLogKind.M, binary, ",", callback);
        if (wlpDevice == null) {
            OGSCLog.logError(logTag, DebugLog.eLogKind.M, "OHQDevice is null.");
            return OGSCErrorCode.makeError(1);
        }
        if (binary != null && callback != null) {
            if (!sendEvent("CMD_SEND_TASK_COMMAND", binary, callback)) {
                OGSCLog.logWarning(logTag, DebugLog.eLogKind.M, "can not call");
                return OGSCErrorCode.makeError(16);
            }
            ErrorInfo info = OGSCErrorCode.makeError(0);
            OGSCLog.logDebug(logTag, DebugLog.eLogKind.E, info);
            return info;
        }
        OGSCLog.logError(logTag, DebugLog.eLogKind.M, "argument is null.");
        return OGSCErrorCode.makeError(2);
    }

    @Override
    public ErrorInfo setDeviceParameter(Bundle bundle) {
        // A null bundle is a successful no-op, checked even before the device.
        if (bundle == null) {
            return OGSCErrorCode.makeError(0);
        }
        if (wlpDevice == null) {
            OGSCLog.logError(logTag, DebugLog.eLogKind.M, "OHQDevice is null.");
            return OGSCErrorCode.makeError(1);
        }
        if (!sendEvent("CMD_SET_DEVICE_PARAMETER", new Object[]{bundle})) {
            OGSCLog.logWarning(logTag, DebugLog.eLogKind.M, "can not call.");
            return OGSCErrorCode.makeError(16);
        }
        ErrorInfo info = OGSCErrorCode.makeError(0);
        OGSCLog.logDebug(logTag, DebugLog.eLogKind.E, info);
        return info;
    }

    @Override
    public ErrorInfo setNotificationSetting(ArrayList<OGSCNotificationSetting> list,
            OGSCOnSetNotificationSettingCallback callback) {
        OGSCLog.logDebug(logTag, DebugLog.eLogKind.S, list, ",", callback);
        if (wlpDevice == null) {
            OGSCLog.logError(logTag, DebugLog.eLogKind.M, "OHQDevice is null.");
            return OGSCErrorCode.makeError(1);
        }
        // At most 10 settings. The library gets the unpadded list, and then the caller's own list
        // is padded with default settings up to 10.
        if (callback != null && list != null && list.size() <= 10) {
            ArrayList<OHQNotificationSetting> settings = new ArrayList<>();
            settings.addAll(list);
            wlpDevice.setNotificationSetting(settings);
            // Pad the list up to 10 entries
            for (int size = list.size(); size < 10; size++) {
                list.add(new OGSCNotificationSetting());
            }
            if (!sendEvent("CMD_SET_NOTIFY_SETTING", list, callback)) {
                OGSCLog.logWarning(logTag, DebugLog.eLogKind.M, "can not call");
                return OGSCErrorCode.makeError(16);
            }
            ErrorInfo info = OGSCErrorCode.makeError(0);
            OGSCLog.logDebug(logTag, DebugLog.eLogKind.E, info);
            return info;
        }
        OGSCLog.logError(logTag, DebugLog.eLogKind.M, "argument is null.");
        return OGSCErrorCode.makeError(2);
    }

    @Override
    public void setStreamingCallback(OGSCOnStreamingCallback callback) {
        OGSCLog.logDebug(logTag, DebugLog.eLogKind.S, callback);
        OHQWlpDevice device = this.wlpDevice;
        if (device == null) {
            OGSCLog.logError(logTag, DebugLog.eLogKind.M, "OHQDevice is null.");
            return;
        }
        streamingCallback = callback;
        // A null callback also detaches the library streaming callback, so no stream events are
        // raised.
        device.setOnStreamingCallback(callback == null ? null : wlStreamingCallback);
        OGSCLog.logDebug(logTag, DebugLog.eLogKind.E);
    }
}
