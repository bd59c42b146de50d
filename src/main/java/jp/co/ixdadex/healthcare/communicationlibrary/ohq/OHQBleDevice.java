/*
 * Drives one OHQ peripheral over BLE through a hierarchical state machine: public calls and
 * BLE-layer callbacks become named events, and the guards and actions attached to states connect,
 * set up WL block communication, confirm the user, then exchange queued WL and system commands or
 * pass plain GATT operations through. Results reach the app only through callbacks posted on a
 * private handler thread. The queues, block maps, retry counters, session counters and parameters
 * are state shared between actions, so the points where they are reset (connect start,
 * WAIT_WL_COMMAND entry, session finish) matter. The machine and its handler are built lazily by
 * the first event.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ohq;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Telephony;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLECharacteristic;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLEDescriptor;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLEDevice;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLEManager;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLEService;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.constant.BLEErrorCode;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.constant.BLEUuids;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.interfaces.BLEOnDeviceStateChangeCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.interfaces.BLEOnGattCommunicationCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.constant.OHQDeviceDetailsKey;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.constant.OHQErrorCode;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.constant.OHQProtocol;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces.OHQOnDeviceStateChangeCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces.OHQOnGattCommunicationCallback;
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
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugObject;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ObjectCopy;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.WeakReferenceCache;
import jp.co.ixdadex.healthcare.matSystem.BQRecord;

/**
 * Implements both the STP and WLP interfaces on one object; getStpApi and getWlpApi return this
 * same instance, so either view shares one connection, one parameter set and one state machine.
 */
public class OHQBleDevice implements OHQStpDevice, OHQWlpDevice {

	private String logTag;

    private static final String TAG = "OHQBleDevice";

    /**
     * At most one device object per BLE address is handed out while the cache still holds it;
     * getInstance looks it up by address and creates and stores a new one only on a miss. The
     * cache is built with a capacity of 20.
     */
    private static final WeakReferenceCache<String, OHQBleDevice> deviceCache =
            new WeakReferenceCache<>(20);

    /**
     * Library-wide defaults. Each device deep-copies them when it is constructed and again when a
     * session finishes, and the static setParameter changes them, so a change reaches a device
     * only at its next construction or session end.
     */
    private static final Bundle defaultParameters = new Bundle();

    static
    {
        // The three settings named TimeOut or Timeout are in seconds: the ITimeout objects further
        // down multiply them by 1000 before handing them to the state machine.
        defaultParameters.putInt("ohqBlockComWriteTimeInterval", 150);
        defaultParameters.putInt("bleCommunicationPreparationTimeOut", 60);
        defaultParameters.putInt("bleSystemCommunicationTimeOut", 10);
        defaultParameters.putInt("bleSystemCommunicationRetryCount", 3);
        defaultParameters.putInt("ohqWlCommandReceivingTimeout", 5);
        // 20 is the value that needsMtuRequestGuard treats as needing no request, so with this
        // default the CHANGE_MTU step is skipped and blocks stay at the 16-byte default.
        defaultParameters.putInt("ohqMtuSize", 20);
        defaultParameters.putBoolean("ohqStreamingSupport", false);
        defaultParameters.putInt("ohqUserAuthenticationDelayTime", 50);
        defaultParameters.putInt("ohqUserRegistrationDelayTime", 50);
        // When true, characteristic notifications are first offered as
        // EVT_CHECK_OTHER_APP_CONNECTING, SETTING_WL ends through USE_CHECKING, and connect tells
        // the BLE layer not to force bond removal on a disconnect timeout.
        defaultParameters.putBoolean("ohqUseCheckFlag", false);
        defaultParameters.putInt("ohqWaitWakeupDeviceTime", 500);

    }

	/**
	 * Created together with the state machine in getStateMachine; every callback into app code is
	 * posted here, so those callbacks run on the OHQ_DEVICE_CALLBACK thread rather than inside an
	 * action.
	 */
	private Handler handler;

	/**
	 * Detail keys still to be read during GET_DEVICE_DETAILS. storeDeviceInfoAction removes a key
	 * once its value is stored, readDeviceInfoAction clears the list when no known key is left,
	 * and a null or empty list ends the reading.
	 */
	private ArrayList<String> pendingAddresses;

	/**
	 * Result of starting the last device-information read; a failure ends GET_DEVICE_DETAILS
	 * through isReadFailedGuard and is reported to the details callback together with what was
	 * collected.
	 */
	private ErrorInfo lastResult;

	/**
	 * Values gathered during one GET_DEVICE_DETAILS run; a new Bundle is created each time the
	 * command is accepted, so a later run never sees values of an earlier one.
	 */
	private Bundle deviceDetails;
	
	/**
	 * Set by setNotificationSetting under this object's monitor; both broadcast receivers read it
	 * under the same monitor and use the first setting that matches.
	 */
	ArrayList<OHQNotificationSetting> notificationSettings = null;

	/**
	 * EXTRA_STATE of the previous phone-state broadcast. NewAlert gets this old value before it is
	 * replaced, so an alert can depend on the change from one phone state to the next.
	 */
	private String phoneState = "";

	private IntentFilter intentFilter = new IntentFilter();

	private IntentFilter localFilter = new IntentFilter();

	/**
	 * Turns phone-state and SMS broadcasts into alert bytes written to the custom alert
	 * characteristic of this device; registered only by setNotificationSetting.
	 */
	private BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {

		@Override
		public final void onReceive(Context context, Intent intent) {

			NewAlert alert = null;
			String action = intent.getAction();
			if (action != null) {
				synchronized (OHQBleDevice.this) {

					if (notificationSettings != null) {
						for (OHQNotificationSetting setting : notificationSettings) {
							// A setting applies when its package name equals the broadcast action
							// string, ignoring case; the break after the switch stops at the first
							// such setting even if the switch built no alert.
							if (action.equalsIgnoreCase(setting.getAppPackageName())) {
								switch (action) {

								case TelephonyManager.ACTION_PHONE_STATE_CHANGED:
									// The alert is built from the stored old state first; only
									// afterwards is the new EXTRA_STATE kept for the next
									// broadcast.
									alert = NewAlert.fromPhoneIntent(context, intent, setting, phoneState);
									phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
									break;
								
								case Telephony.Sms.Intents.SMS_RECEIVED_ACTION:
									alert = NewAlert.fromSmsIntent(context, intent, setting);
									break;
								}
								break;
							}
						}
					}
				}
			}

			// Sending happens after the monitor is released; with no matching setting, or when
			// NewAlert returns null, nothing is sent.
			if (alert != null) {
				bleManager.sendNotification( BLEUuids.Service.IXDADEX_CUSTOM_ALERT_NOTIFICATION,
							BLEUuids.Characteristic.IXDADEX_CUSTOM_NEW_ALERT, alert.toBytes(), mBleDevice );
			}
		}
	};

	/**
	 * Handles the local ACTION_NOTIFICATION_POSTED broadcast. The statusBarNotification extra and
	 * its package name must both be present; the package name then picks the first matching
	 * setting, ignoring case.
	 */
	private BroadcastReceiver notificationServiceReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {

			StatusBarNotification statusBarNotification = (StatusBarNotification) intent.getParcelableExtra( "statusBarNotification" );
			if ( statusBarNotification == null ) {

				OhqLog.errorWithTag( logTag, "mNotificationServiceReceiver", DebugLog.eLogKind.M, "StatusBarNotification is null" );
				return;
			}

			String packageName = statusBarNotification.getPackageName();
			if ( packageName == null ) {

				OhqLog.errorWithTag( logTag, "mNotificationServiceReceiver", DebugLog.eLogKind.M, "packageName is null" );
				return;
			}

			NewAlert alert = null;
			synchronized(OHQBleDevice.this) {
				if (notificationSettings != null) {
					for (OHQNotificationSetting setting : notificationSettings) {
						if (packageName.equalsIgnoreCase(setting.getAppPackageName())) {
							alert = NewAlert.fromStatusBar( statusBarNotification, setting );
							break;
						}
					}
				}
			}

			if ( alert != null ) {
				bleManager.sendNotification(
						BLEUuids.Service.IXDADEX_CUSTOM_ALERT_NOTIFICATION, BLEUuids.Characteristic.IXDADEX_CUSTOM_NEW_ALERT, alert.toBytes(), mBleDevice );
			}
		}
	};

	private Context context = null;

	private BLEDevice mBleDevice = null;

	private BLEManager bleManager = null;

	/**
	 * Each app callback has its own lock object, held both when the callback is replaced and when
	 * it is invoked on the handler thread, so a setter waits for a running call of that callback
	 * to return.
	 */
	private OHQOnDeviceStateChangeCallback deviceStateCallback = null;

	private Object deviceStateLock = new Object();

	private OHQOnGattCommunicationCallback gattCallback = null;

	private Object gattCallbackLock = new Object();

	private OHQOnReceiveWlCommandCallback wlCommandCallback = null;

	private Object receiveWlCommandLock = new Object();

	private OHQOnReceiveSysCommandCallback sysCommandCallback = null;

	private Object receiveSysCommandLock = new Object();

	private OHQOnGetDeviceDetailsCallback detailsCallback = null;

	private OHQOnStreamingCallback streamingCallback = null;

	private Object streamingLock = new Object();

	/**
	 * Translates BLE-layer connection states into asynchronous events for the state machine,
	 * passing the BLE error along; any state code other than the four listed is ignored.
	 */
	private BLEOnDeviceStateChangeCallback bleDeviceStateCallback = new BLEOnDeviceStateChangeCallback () {

		@Override
		public final void onDeviceStateChange( int deviceId, int state, int detail, ErrorInfo error ) {

			// BLE layer state codes: 16 disconnected, 32 connecting, 48 connected, 64 disconnecting
			switch ( state ) {
				case 16:
					issueEventAsync(OHQBleDevice.this, "EVT_BLE_DISCONNECTED", new Object[] { error });
					break;
				case 64:
					issueEventAsync(OHQBleDevice.this, "EVT_BLE_DISCONNECTING", new Object[] { error });
					break;
				case 32:
					issueEventAsync(OHQBleDevice.this, "EVT_BLE_CONNECTING", new Object[] { error });
					break;
				case 48:
					issueEventAsync(OHQBleDevice.this, "EVT_BLE_CONNECTED", new Object[] { error });
					break;
			}
		}
	};

	/**
	 * Forwards each GATT result as an asynchronous event whose arguments keep the BLE callback
	 * order; actions and guards later check that order with checkEventArgs before casting.
	 */
	private BLEOnGattCommunicationCallback bleGattCallback = new BLEOnGattCommunicationCallback () {

		@Override
		public final void onCharacteristicChanged( BLECharacteristic characteristic, byte[] data, ErrorInfo error ) {

			boolean checkFlag = false;

			synchronized ( parameters ) {
				checkFlag = parameters.getBoolean( "ohqUseCheckFlag", false );
			}

			// With the check flag set, the notification is first issued synchronously as
			// EVT_CHECK_OTHER_APP_CONNECTING; only when no transition takes it is it queued as
			// EVT_ON_CHARACTERISTIC_CHANGED. Without the flag every notification takes the
			// asynchronous path directly.
			if ( !checkFlag || !issueEventAndReport( "EVT_CHECK_OTHER_APP_CONNECTING", characteristic, data, error ) ) {

				issueEventAsync( OHQBleDevice.this, "EVT_ON_CHARACTERISTIC_CHANGED", new Object[] { characteristic, data, error } );
			}
		}

		@Override
		public final void onCharacteristicWrite( BLECharacteristic characteristic, ErrorInfo error ) {

			issueEventAsync( OHQBleDevice.this, "EVT_ON_WRITE_CHARACTERISTIC", new Object[] { characteristic, error } );
		}

		@Override
		public final void onDescriptorChanged( BLEDescriptor descriptor, byte[] data, ErrorInfo error ) {

			issueEventAsync( OHQBleDevice.this, "EVT_ON_DESCRIPTOR_CHANGED", new Object[] { descriptor, data, error } );
		}

		@Override
		public final void onDescriptorWrite( BLEDescriptor descriptor, ErrorInfo error ) {

			issueEventAsync( OHQBleDevice.this, "EVT_ON_WRITE_DESCRIPTOR", new Object[] { descriptor, error } );
		}

		@Override
		public final void onMtuChanged( int mtu, ErrorInfo error ) {

			issueEventAsync( OHQBleDevice.this, "EVT_ON_MTU_CHANGED", new Object[] { mtu, error } );
		}

		@Override
		public final void onNotificationSet( BLECharacteristic characteristic, ErrorInfo error ) {

			issueEventAsync( OHQBleDevice.this, "EVT_ON_SET_NOTIFICATION", new Object[] { characteristic, error } );
		}
	};

	/**
	 * 1 DISCONNECTED, 2 CONNECTING, 3 CONNECTED, 4 the state named DISCONNECTING, as written by
	 * stateChangeAction; it stays 0 until the first top-level state is entered.
	 */
	private int currentDeviceState = 0;

	/**
	 * Error of the current session: reset to code 0 at connect start, replaced by storeErrorAction
	 * on EVT_CONNECT_FAILED and EVT_BLE_DISCONNECTED, passed with every state-change notification
	 * and given the tracking record in finishAction.
	 */
	private ErrorInfo currentError = OHQErrorCode.makeError( 0 );

	/**
	 * Counters of one connection session, replaced by a fresh object in startAction and turned
	 * into the tracking record by finishAction.
	 */
	private SessionState commandState = null;

	/**
	 * Per-device copy of the defaults; several actions read it inside a block synchronized on this
	 * Bundle, and setParamsAction and finishAction change it under that same monitor.
	 */
	private Bundle parameters = ObjectCopy.deepCopy( defaultParameters );

	private StateMachine stateMachine = null;

	private State disconnectedState = null;

	private State connectingState = null;

	private State connectedState = null;

	private State communicatingState = null;

	/**
	 * The state named WLP_MODE. sendSysCommand and sendWlCommand test whether it is current to
	 * tell a refused command in a busy WL connection (code 6) from a call in the wrong mode (code
	 * 12).
	 */
	private State communicationState = null;

	/**
	 * Top-level state seen by the last stateChangeAction call; comparing with it means the app is
	 * told only about real changes of state.
	 */
	private State previousState = null;

	/**
	 * Passkey bytes from connect. The registration and authentication frames copy them after a
	 * one-byte prefix into 17 bytes, so there they must be non-null and at most 16 bytes long.
	 */
	private byte[] commandPayload = null;

	/**
	 * Connection kind taken from connect's numberBond argument. 1 selects the WLP block UUIDs and
	 * 3 the WLD ones, and both go through SETTING_WL into WLP_MODE; any other value, including the
	 * default 2, skips WL setup and ends in STP_MODE.
	 */
	private int state = 2;

	private ArrayList<OHQSysCommand> sysCommandQueue = new ArrayList<OHQSysCommand>();

	private OHQSysCommand currentSysCommand = null;

	/**
	 * Attempt counter shared by the three user-confirmation writes and by system command sends;
	 * clearState sets it back to 0.
	 */
	private int retryCount = 0;

	private ArrayList<OHQWlCommand> wlCommandQueue = new ArrayList<OHQWlCommand>();

	private OHQWlCommand currentWlCommand = null;

	/**
	 * Send attempts of the current WL command: raised on every entry into WL_COMMAND_SENDING,
	 * compared with the command's retry number by wlRetryGuard, and cleared on WAIT_WL_COMMAND
	 * entry.
	 */
	private int communicationState2 = 0;

	/**
	 * Outgoing blocks of the current WL command, keyed by block-out UUID and filled by
	 * dequeueWlCommandAction; its size is the number of blocks to write.
	 */
	private Map<UUID, byte[]> characteristicValues = new HashMap<UUID, byte[]>();

	/**
	 * Received block-in values keyed by characteristic UUID. It is cleared before each send
	 * attempt and on WAIT_WL_COMMAND entry, and read to judge completeness and to assemble the
	 * response.
	 */
	private Map<UUID, byte[]> descriptorValues = new HashMap<UUID, byte[]>();

	/**
	 * Bytes per outgoing block. Starts at 16, becomes the negotiated MTU value when that is above
	 * 3, becomes the first received block length (at least 16) in CHANGE_MTU_DEFAULT, and goes
	 * back to 16 when a session ends.
	 */
	private int blockLength = 16;

	/**
	 * The three random bytes of the last use-check request, kept until useCheckResponseGuard sees
	 * a reply echoing them.
	 */
	private byte[] pendingHeader = null;

	/**
	 * Index of the next outgoing block to write; writeNextBlockAction uses it to pick the UUID and
	 * block, and prepareCommunication sets it back to 0 for each attempt.
	 */
	private int receivedCount = 0;

	/**
	 * Block-out characteristic UUIDs of the chosen protocol, in send order: outgoing block n goes
	 * to serviceUuids[n]. Set only by connectAction for state 1 or 3.
	 */
	private UUID[] serviceUuids = null;

	/**
	 * Block-in UUIDs in receive order; the block under index 0 carries the total response length
	 * in its first byte.
	 */
	private UUID[] blockComInUuids = null;

	/**
	 * Entry action of all four top-level states. It finds which one is current, stores 1 to 4 in
	 * currentDeviceState and posts the old and new values to the app's state callback. The very
	 * first call only records the state, because previousState is still null.
	 */
	private IAction stateChangeAction = new IAction() {

		@Override
		public final void callback( Object sender, Object... args ) {

			int oldState = currentDeviceState;
			State state = null;
			if ( disconnectedState.isCurrentState() ) {

				state = disconnectedState;
				currentDeviceState = 1;
			}
			else if ( connectingState.isCurrentState() ) {

				state = connectingState;
				currentDeviceState = 2;
			}
			else if ( connectedState.isCurrentState() ) {

				state = connectedState;
				currentDeviceState = 3;
			}
			else if ( communicatingState.isCurrentState() ) {

				state = communicatingState;
				currentDeviceState = 4;
			}

			if ( ( previousState != null ) && ( state != null ) ) {

				if ( previousState != state ) {

					final int newState = currentDeviceState;
					OhqLog.infoWithTag( logTag, "notifyState", DebugLog.eLogKind.M, newState, " <- ", oldState);
					// oldState and newState are fixed before posting, so the callback reports the
					// values of this change even if another change happens before it runs.
					handler.post(
						new Runnable() {
							@Override
							public final void run() {

								synchronized ( deviceStateLock ) {
									if ( deviceStateCallback != null ) {
										deviceStateCallback.onDeviceStateChange( oldState, newState, 1, currentError );
									} else {
										OhqLog.warnWithTag(logTag, "notifyState", DebugLog.eLogKind.M, "mOnDeviceStateChangeCallback is null");
									}
								}
							}
						}
					);
				}
			}
			previousState = state;
		}
	};

	/**
	 * Handles CMD_SET_DEVICE_PARAMETER in DISCONNECTED and CONNECTED. Only keys already present in
	 * parameters are merged here; the whole bundle is still handed to the BLE device for its own
	 * keys.
	 */
	private IAction setParamsAction = new IAction() {

		@Override
		public final void callback( Object event, Object... args ) {

			if ( !( StateMachine.checkEventArgs( new Class<?>[] { Bundle.class }, args ) ) ) {

				return;
			}

			Bundle params = ( Bundle )args[ 0 ];
			// Before Lollipop the MTU key is removed from the caller's own bundle, so neither this
			// layer nor the BLE device sees it.
			if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) {
				params.remove( "ohqMtuSize" );
			}

			synchronized ( parameters ) {
				parameters.putAll( ObjectCopy.SelectCopy( params, parameters.keySet() ) );
			}

			mBleDevice.setDeviceParameter( params );
		}
	};

	/**
	 * Runs on CMD_CONNECT from DISCONNECTED: starts both broadcast detections for this address,
	 * resets the session error to code 0, and starts a new SessionState whose params refer to this
	 * device's parameters.
	 */
	private IAction startAction = new IAction() {
		@Override
		public final void callback(Object sender, Object... args) {

			AppDetector.getInstance(context).addDetection(
					mBleDevice.getAddress(),
					AppDetector.DetectionType.BROADCAST_ACTION_UUID );
			AppDetector.getInstance(context).addDetection(
					mBleDevice.getAddress(),
					AppDetector.DetectionType.BROADCAST_ACL_CONNECTED );

			currentError = OHQErrorCode.makeError( 0 );

			commandState = new SessionState();
			initSessionInfo( OHQBleDevice.this );
		}
	};

	/**
	 * Runs on the junction transition into DISCONNECTED and undoes the session: receivers,
	 * detection records, block length and parameters. The tracking record is built before
	 * parameters are reset, because session.params is the same Bundle and would otherwise already
	 * hold the defaults.
	 */
	private IAction finishAction = new IAction() {
		@Override
		public final void callback(Object sender, Object... args) {

			unregisterReceivers( OHQBleDevice.this );

			// register a detection record for this device if it has none yet
			AppDetector detector = AppDetector.getInstance(context);
			String address = mBleDevice.getAddress();
			// Creates a detection record when none exists yet, so the lookups below find one for
			// this address.
			if ( address != null && !detector.prefs.contains( address ) ) {
				detector.saveDeviceInfo( new AppDetector.DeviceInfo( address ) );
			}

			AppDetector.DeviceInfo detected = AppDetector.getInstance(context).getDeviceInfo( mBleDevice.getAddress() );
			// Tracking is attached only when the session has an error object and a detection
			// record was found; the detection counts are copied into the session first so they
			// appear in the record.
			if ( currentError != null && detected != null ) {
				OhqLog.infoWithTag( logTag, "finalize", DebugLog.eLogKind.M, "broadcast detected : (actionUuid:",
						detected.actionUuidCount, ", aclConnected:", detected.aclConnectedCount );
				commandState.peripheral.aclConnectedCount = detected.aclConnectedCount;
				commandState.peripheral.actionUuidCount = detected.actionUuidCount;

				// build the communication tracking record from the session state
				ErrorInfo error = currentError;
				SessionState session = commandState;
				BQRecord tracking = new BQRecord();
				Bundle bundle = new Bundle();
				if ( session.params != null ) {
					bundle.putAll( session.params );
				}
				if ( session.extraParams != null ) {
					bundle.putAll( session.extraParams );
				}
				if ( bundle.size() > 0 ) {
					ArrayList list = DataConvert.convertBundleToBQRecordList( bundle, "key", "value" );
					// Device parameters and the manager's extra settings are merged into one
					// bundle and listed as key/value records under param; an empty bundle adds no
					// param field.
					tracking.putField( Arrays.asList( list.toArray() ).toArray( new BQRecord[ list.size() ] ), "param" );
				}
				tracking.putField( session.version, "version" );
				OhqLog.info( SessionState.TAG, DebugLog.eLogKind.M, "ohq.version is ", session.version, "." );

				SessionState.PeripheralCounts peripheral = session.peripheral;
				BQRecord peripheralRecord = new BQRecord();
				peripheralRecord.putField( peripheral.aclConnectedCount, "cntAclConnected" );
				peripheralRecord.putField( peripheral.actionUuidCount, "cntActionUuid" );
				tracking.putField( peripheralRecord, "peripheral" );

				SessionState.WlCommandCounts wlCommand = session.wlCommand;
				BQRecord wlCommandRecord = new BQRecord();
				wlCommandRecord.putField( wlCommand.requestCount, "requestCnt" );
				OhqLog.info( SessionState.TAG, DebugLog.eLogKind.M, "ohq.wlCommand.requestCnt is ", wlCommand.requestCount, "." );
				wlCommandRecord.putField( wlCommand.responseCount, "responseCnt" );
				OhqLog.info( SessionState.TAG, DebugLog.eLogKind.M, "ohq.wlCommand.responseCnt is ", wlCommand.responseCount, "." );
				wlCommandRecord.putField( wlCommand.timeoutCount, "timeoutCnt" );
				OhqLog.info( SessionState.TAG, DebugLog.eLogKind.M, "ohq.wlCommand.timeoutCnt is ", wlCommand.timeoutCount, "." );
				wlCommandRecord.putField( wlCommand.responseLossCount, "rspLossCnt" );
				OhqLog.info( SessionState.TAG, DebugLog.eLogKind.M, "ohq.wlCommand.rspLossCnt is ", wlCommand.responseLossCount, "." );
				wlCommandRecord.putField( wlCommand.mtu, "mtu" );
				OhqLog.info( SessionState.TAG, DebugLog.eLogKind.M, "ohq.wlCommand.mtu is ", wlCommand.mtu, "." );
				tracking.putField( wlCommandRecord, "wlCommand" );

				tracking.putField( session.interferenceCount, "interferenceCnt" );
				error.setComTracking( tracking, "ohq" );
			}

			// reset the detection counters of this device
			AppDetector resetDetector = AppDetector.getInstance(context);
			AppDetector.DeviceInfo resetRecord = resetDetector.getDeviceInfo( mBleDevice.getAddress() );
			// The counters are zeroed and saved, so the next session of this address starts
			// counting from 0.
			if ( resetRecord != null ) {
				resetRecord.actionUuidCount = 0;
				resetRecord.aclConnectedCount = 0;
				resetDetector.saveDeviceInfo( resetRecord );
			}

			blockLength = 16;

			AppDetector.getInstance(context).removeDetection(
					mBleDevice.getAddress(),
					AppDetector.DetectionType.BROADCAST_ACTION_UUID );
			AppDetector.getInstance(context).removeDetection(
					mBleDevice.getAddress(),
					AppDetector.DetectionType.BROADCAST_ACL_CONNECTED );

			// Restoring the defaults means values from setDeviceParameter last for one connection
			// only.
			synchronized ( parameters ) {
				parameters.clear();
				parameters.putAll( ObjectCopy.deepCopy( defaultParameters ) );
			}
		}
	};

    private DebugObject debugObject;
    /** 接続開始 */
    private IAction connectAction = new IAction() {
        @Override
        public final void callback(Object state, Object... args) {
            if (!StateMachine.checkEventArgs(new Class<?>[] {Integer.class, byte[].class, Integer.class, Integer.class},
                    args)) {
                return;
            }
            
            // Argument order as built by connect(): API type 0 or 1, passkey, numberBond (kept as
            // the state field) and the value passed on to BLEDevice.connect as its second
            // argument.
            int apiType = (Integer) args[0];
            commandPayload = (byte[]) args[1];
            OHQBleDevice.this.state = (Integer) args[2];
            int disconnectToutSec = (Integer) args[3];

            Bundle bundle = new Bundle();
            // State 1 and 3 register the system, block-in (with its configuration descriptor) and
            // block-out characteristics for the BLE layer's service check; they differ only in the
            // UUID sets and in whether the layer waits for pairing confirmation.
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
            
            // Read without the parameters lock, unlike most other reads of this flag.
            if (parameters.getBoolean("ohqUseCheckFlag")) {
                bundle.putBoolean("bleForcedRemovebondForDisconnectTimeout", false);
            }
            mBleDevice.setDeviceParameter(bundle);
            
            // A failure when starting becomes EVT_CONNECT_FAILED, which stores the error and leads
            // through the junction to DISCONNECTED; on success the machine waits for
            // EVT_BLE_CONNECTED.
            ErrorInfo errorInfo = mBleDevice.connect(apiType, disconnectToutSec);
            if (! errorInfo.isSuccess()) {
                issueEventAsync(OHQBleDevice.this, "EVT_CONNECT_FAILED", new Object[] { errorInfo });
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
            commandState.interferenceCount += 1L;
            // Used in SETTING_WL for block-in values offered as EVT_CHECK_OTHER_APP_CONNECTING:
            // every call counts one interference and cancels the connection with OHQ error 25,
            // whatever the event carried.
            ErrorInfo errorInfo = OHQErrorCode.makeError(25);
            mBleDevice.connectCancel(errorInfo);
        }
    };
    /** コネクションチェック完了 */
    private IAction checkCancelAction = new IAction() {
        @Override
        public final void callback(Object state, Object... args) {
            // Every call counts one interference; the connection is kept only when the value came
            // from BLOCK_COM_IN_01 and is a use-check command, anything else cancels with OHQ
            // error 25.
            commandState.interferenceCount += 1L;
            BLECharacteristic blecharacteristic = (BLECharacteristic) args[0];
            byte[] byteData = (byte[]) args[1];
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
            // Entry of CHANGE_MTU; the result returns as EVT_ON_MTU_CHANGED, which moves on to
            // CHANGE_CONNECTION_PRIORITY through mtuChangedAction.
            int mtuSize = parameters.getInt("ohqMtuSize");
            mBleDevice.requestMtu(mtuSize);
        }
    };
    /** requestPriorityアクション */
    private IAction requestPriorityAction = new IAction() {
        @Override
        public final void callback(Object state, Object... args) {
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
            
            // The MTU value is used as the block length unchanged: an MTU result of 185 makes
            // 185-byte blocks, while a failure or a value of 3 or less keeps the old length and
            // only logs.
            if (errorInfo.isSuccess() && (3 < mtuSize)) {
                blockLength = mtuSize;
            } else {
                OhqLog.errorWithTag(logTag, "updateBlockLength", DebugLog.eLogKind.M, "error onMtuChanged:", errorInfo);
            }
        }
    };
    
    /** 指定時間待ち合わせる */
    private IDoAction wakeupWaitAction = new IDoAction() {
        @Override
        public final void callback(IDoAction.Status status, Object state, Object... args) {
            synchronized (parameters) {
                // Do action of SETTING_WL: waits ohqWaitWakeupDeviceTime, 500 by default, unless
                // the state is left earlier.
                status.waitStop(parameters.getInt("ohqWaitWakeupDeviceTime"));
            }
        }
    };
    
    /** デバイス名取得開始 */
    private IDoAction readDeviceNameAction = new IDoAction() {
        @Override
        public final void callback(IDoAction.Status status, Object state, Object... args) {
            // Do action of READING_DEVICE_NAME. It returns at once, ending the do action, when
            // GENERIC_ACCESS lacks the name characteristic or the name is already known; otherwise
            // it starts a read and waits up to 3000 for it to be stopped.
            BLECharacteristic blecharacteristic;
            blecharacteristic = mBleDevice.searchBLECharacteristic(BLEUuids.Service.GENERIC_ACCESS, BLEUuids.Characteristic.DEVICE_NAME);
            if (blecharacteristic == null) {
                return;
            }
            
            if (blecharacteristic.getValue() != null) {
                return;
            }
            
            mBleDevice.readCharacteristic(BLEUuids.Service.GENERIC_ACCESS, BLEUuids.Characteristic.DEVICE_NAME);
            
            status.waitStop(3000L);
        }
    };
    
    /** 通信の開始(01) */
    private IAction enableBlockIn01Action = new IAction() {
        @Override
        public final void callback(Object state, Object... args) {
            // These enable and disable actions only start the request; each matching state leaves
            // on EVT_ON_SET_NOTIFICATION once isResultSuccessGuard sees a successful result.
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
            // Exit action of READING_DEVICE_NAME, so it runs whether the name was just read or was
            // already cached.
            BLECharacteristic blecharacteristic = mBleDevice.searchBLECharacteristic(BLEUuids.Service.GENERIC_ACCESS,
                                                                                                BLEUuids.Characteristic.DEVICE_NAME);
            if (blecharacteristic == null) {
                OhqLog.warnWithTag(logTag, "changeAliasName", DebugLog.eLogKind.M, "characteristic is null");
                return;
            }

            byte[] value = blecharacteristic.getValue();
            
            if ((value == null) || (value.length == 0)) {
                OhqLog.warnWithTag(logTag, "changeAliasName", DebugLog.eLogKind.M, "characteristic value is null or empty");
                return;
            }

            String aliasName = mBleDevice.getAliasName();
            
            // The alias is replaced only while it is unset or still equal to the local name,
            // ignoring case, so an alias that differs from the local name is kept.
            if ((aliasName != null) && (! aliasName.equalsIgnoreCase(mBleDevice.getLocalName()))) {
                OhqLog.infoWithTag(logTag, "changeAliasName", DebugLog.eLogKind.M, "alias is already changed");
                return;
            }
            
            try {
                mBleDevice.setAliasName(new String(value, "UTF-8"));
            } catch(UnsupportedEncodingException ex) {
                OhqLog.errorWithTag(logTag, "changeAliasName", DebugLog.eLogKind.M, ex.getMessage());
                Charset charset = Charset.defaultCharset();
                mBleDevice.setAliasName(new String(value, charset));
            }
            OhqLog.infoWithTag(logTag, "changeAliasName", DebugLog.eLogKind.M, "changed alias ");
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
            // Do action of CONFIRMING_ENCRYPTION, rerun each time the system-communication timeout
            // re-enters the state. Each run writes a 17-byte frame starting with 0x02 and counts
            // one try; once retryCount reaches bleSystemCommunicationRetryCount the connection is
            // cancelled with BLE error 20. With 3: tries at counts 0, 1 and 2, then the cancel.
            int communicationRetryCount;
            synchronized (parameters) {
                communicationRetryCount = parameters.getInt("bleSystemCommunicationRetryCount");
            }
            
            if (retryCount < communicationRetryCount) {
                byte[] writeData = new byte[] { 0x02, 0x00, 0x00, 0x00, 0x00, 0x00,
                                                        0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                                                        0x00, 0x00, 0x00, 0x00, 0x00 };
                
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

    /** ユーザー登録コマンドの書き込み */
    private IDoAction writeRegistrationAction = new IDoAction() {
        @Override
        public final void callback(IDoAction.Status status, Object state, Object... args) {
            // Do action of REGISTERING_USER, with the same count and limit as above. The frame is
            // 0x00 followed by the passkey. retryCount was cleared on the 0x82 transition, so the
            // first run waits ohqUserRegistrationDelayTime taken from the shared defaults, and
            // writes nothing if the state is stopped during that wait.
            int communicationRetryCount;
            synchronized (parameters) {
                communicationRetryCount = parameters.getInt("bleSystemCommunicationRetryCount");
            }

            if (retryCount < communicationRetryCount) {
                byte[] writeData = new byte[17];
                writeData[0] = 0x00;
                // commandPayload must be non-null and at most 16 bytes here, or arraycopy throws.
                System.arraycopy(commandPayload, 0, writeData, 1, commandPayload.length);

                if (retryCount == 0) {
                    // 初回のみ少し待つ
                    status.waitStop(defaultParameters.getInt("ohqUserRegistrationDelayTime", 50));
                    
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
            // Failure action of BRANCH_REGISTERED. The second byte of a successful 0x80 reply
            // picks the BLE error (1 gives 9, 2 gives 10, 4 gives 13, any other 15); a failed
            // result is passed on as is, and missing or malformed arguments give OHQ error 11.
            // Every path cancels the connection.
            BLEDevice bleDevice = mBleDevice;
            ErrorInfo errorInfo = null;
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
                    switch(byteData[1]) {
                    case 1:
                        OhqLog.warnWithTag(logTag, "cancelByRegisterFailed", DebugLog.eLogKind.M, "Failure By Com mode");
                        bleDevice = mBleDevice;
                        cancelError = BLEErrorCode.makeError(9);
                        break;

                    case 2:
                        OhqLog.warnWithTag(logTag, "cancelByRegisterFailed", DebugLog.eLogKind.M, "Failure By HardWare");
                        bleDevice = mBleDevice;
                        cancelError = BLEErrorCode.makeError(10);
                        break;

                    case 4:
                        OhqLog.warnWithTag(logTag, "cancelByRegisterFailed", DebugLog.eLogKind.M, "Failure By Encryption Unfinished");
                        bleDevice = mBleDevice;
                        cancelError = BLEErrorCode.makeError(13);
                        break;

                    default:
                        OhqLog.errorWithTag(logTag, "cancelByRegisterFailed", DebugLog.eLogKind.M,
                                "Failure By Other : ", DataConvert.byteToHexString(byteData));
                        bleDevice = mBleDevice;
                        cancelError = BLEErrorCode.makeError(15);
                        break;
                    }
                    errorInfo = cancelError;
                } else {
                    errorInfo = writeErrorInfo;
                    bleDevice = mBleDevice;
                }
            } else {
                errorInfo = OHQErrorCode.makeError(11);
                bleDevice = mBleDevice;
            }

            bleDevice.connectCancel(errorInfo);
        }
    };
    

    private IDoAction sysCommandRetryAction = new IDoAction() {
        @Override
        public void callback(IDoAction.Status status, Object event, Object... args) {
            // Do action of AUTHENTICATING_USER, with the same retry scheme as registration but
            // prefix byte 1 and ohqUserAuthenticationDelayTime, from the shared defaults, before
            // the first write.
            int retryMax = 0;
            synchronized (parameters) {
                retryMax = parameters.getInt("bleSystemCommunicationRetryCount");
            }

            if (retryCount < retryMax) {
                byte[] data = new byte[17];
                data[0] = 1;

                System.arraycopy(
                        commandPayload, 0, data, 1, commandPayload.length);

                if (retryCount == 0) {
                    status.waitStop(
                            defaultParameters
                            .getInt("ohqUserAuthenticationDelayTime", 50));
                    if (status.isStop()) {
                        return;
                    }
                }

                ErrorInfo error = mBleDevice.writeCharacteristic(
                        BLEUuids.Service.IXDADEX_WELLNESS_LINK,
                        BLEUuids.Characteristic.IXDADEX_SYSTEM_COM, data,
                        1);
                retryCount++;
                if (!error.isSuccess()) {
                    mBleDevice.connectCancel(error);
                }
            } else {
                mBleDevice.connectCancel(BLEErrorCode.makeError(20));
            }
        }
    };

    private IAction authenticateFailedAction = new IAction() {
        @Override
        public void callback(Object event, Object... args) {
            // Failure action of BRANCH_AUTHENTICATED. Its byte map differs from registration: 1
            // gives BLE error 8, 3 gives 10, 4 gives 13, any other 15; a failed result is passed
            // on and missing data gives OHQ error 11.
            if (!StateMachine.checkEventArgs(new Class[] {
                            BLECharacteristic.class, byte[].class, ErrorInfo.class
                    }, args)) {
                mBleDevice.connectCancel(OHQErrorCode.makeError(11));
                return;
            }

            byte[] data = (byte[]) args[1];
            ErrorInfo error = (ErrorInfo) args[2];

            BLEDevice bleDevice = null;
            if (error == null || data == null) {
                bleDevice = mBleDevice;
                error = OHQErrorCode.makeError(11);
            } else if (!error.isSuccess()) {
                bleDevice = mBleDevice;
            } else {
                switch (data[1]) {
                    case 1:
                        OhqLog.errorWithTag(logTag, "cancelByAuthenticateFailed", DebugLog.eLogKind.M,
                                "Failure By Registration");
                        error = BLEErrorCode.makeError(8);
                        bleDevice = mBleDevice;
                        break;
                    case 3:
                        OhqLog.errorWithTag(logTag, "cancelByAuthenticateFailed", DebugLog.eLogKind.M,
                                "Failure By HardWare");
                        error = BLEErrorCode.makeError(10);
                        bleDevice = mBleDevice;
                        break;
                    case 4:
                        OhqLog.errorWithTag(logTag, "cancelByAuthenticateFailed", DebugLog.eLogKind.M,
                                "Failure By Encryption Unfinished");
                        error = BLEErrorCode.makeError(13);
                        bleDevice = mBleDevice;
                        break;
                    default:
                        OhqLog.errorWithTag(logTag, "cancelByAuthenticateFailed", DebugLog.eLogKind.M,
                                "Failure By Other : " + DataConvert.byteToHexString(data));
                        error = BLEErrorCode.makeError(15);
                        bleDevice = mBleDevice;
                        break;
                }
            }

            bleDevice.connectCancel(error);
        }
    };


    private IAction cancelByErrorAction = new IAction() {
        @Override
        public void callback(Object event, Object... args) {
            // Timeout action of SETTING_WL: when bleCommunicationPreparationTimeOut runs out, the
            // connection is cancelled with BLE error 19; the transition has no target state.
            mBleDevice.connectCancel(BLEErrorCode.makeError(19));
        }
    };


    private IAction incrementCounterAction = new IAction() {
        @Override
        public void callback(Object event, Object... args) {
            // Runs when a block write times out, before BRANCH_RETRY_WL_COMMAND decides between
            // resending and failing, so each such timeout is counted once in the tracking record.
            commandState.wlCommand.timeoutCount++;
        }
    };


    private IAction readDescriptorAction = new IAction() {
        @Override
        public void callback(Object event, Object... args) {
            // STP_MODE request pattern shared by the read, write and notify actions below: start
            // the GATT operation and, only if starting fails, post the failure through the same
            // app callback the later result would use, with a null value for reads.
            if (!StateMachine.checkEventArgs(new Class[] {
                            BLEDescriptor.class
                    }, args)) {
                return;
            }

            final BLEDescriptor descriptor = (BLEDescriptor) args[0];
            final ErrorInfo error =
                    mBleDevice.readDescriptor(descriptor);
            if (!error.isSuccess()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (gattCallbackLock) {
                            if (gattCallback == null) {
                                return;
                            }
                            gattCallback.onDescriptorChanged(
                                    descriptor, null, error);
                        }
                    }
                });
            }
        }
    };

    private IAction descriptorChangedAction = new IAction() {
        @Override
        public void callback(Object event, Object... args) {
            // STP_MODE result pattern shared by the result actions below: pass the event's
            // arguments unchanged to the app's GATT callback on the handler thread; with no
            // callback set nothing is called.
            if (!StateMachine.checkEventArgs(new Class[] {
                            BLEDescriptor.class, byte[].class, ErrorInfo.class
                    }, args)) {
                return;
            }

            final BLEDescriptor descriptor = (BLEDescriptor) args[0];
            final byte[] value = (byte[]) args[1];
            final ErrorInfo error = (ErrorInfo) args[2];

            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (gattCallbackLock) {
                        if (gattCallback == null) {
                            return;
                        }
                        gattCallback.onDescriptorChanged(
                                descriptor, value, error);
                    }
                }
            });
        }
        };

    private IAction writeDescriptorAction = new IAction() {

        @Override
        public void callback(Object event, Object... args) {
            if (!StateMachine.checkEventArgs(new Class[] {
                            BLEDescriptor.class, byte[].class
                    }, args)) {
                return;
            }

            final BLEDescriptor descriptor = (BLEDescriptor) args[0];
            final byte[] value = (byte[]) args[1];
            final ErrorInfo error =
                    mBleDevice.writeDescriptor(descriptor, value);
            if (!error.isSuccess()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (gattCallbackLock) {
                                    if (gattCallback == null) {
                                        return;
                                    }
                                    gattCallback.onDescriptorWrite(
                                            descriptor, error);
                                }
                            }
                        });
            }
        }
    };

    private IAction descriptorWriteResultAction = new IAction() {
        @Override
        public void callback(Object event, Object... args) {
            if (!StateMachine.checkEventArgs(new Class[] {
                            BLEDescriptor.class, ErrorInfo.class
                    }, args)) {
                return;
            }

            final BLEDescriptor descriptor = (BLEDescriptor) args[0];
            final ErrorInfo error = (ErrorInfo) args[1];

            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (gattCallbackLock) {
                        if (gattCallback == null) {
                            return;
                        }
                        gattCallback.onDescriptorWrite(descriptor, error);
                    }
                }
            });
        }
    };

    private IAction readCharacteristicAction = new IAction() {
        @Override
        public void callback(Object event, Object... args) {
            if (!StateMachine.checkEventArgs(new Class[] {
                            BLECharacteristic.class
                    }, args)) {
                return;
            }

            final BLECharacteristic characteristic =
                    (BLECharacteristic) args[0];
            final ErrorInfo error =
                    mBleDevice.readCharacteristic(characteristic);
            if (!error.isSuccess()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (gattCallbackLock) {
                            if (gattCallback == null) {
                                return;
                            }
                            gattCallback.onCharacteristicChanged(
                                    characteristic, null, error);
                        }
                    }
                });
            }
        }
    };

    private IAction characteristicChangedAction = new IAction() {
        @Override
        public void callback(Object event, Object... args) {
            if (!StateMachine.checkEventArgs(new Class[] {
                            BLECharacteristic.class, byte[].class, ErrorInfo.class
                    }, args)) {
                return;
            }

            final BLECharacteristic characteristic =
                    (BLECharacteristic) args[0];
            final byte[] value = (byte[]) args[1];
            final ErrorInfo error = (ErrorInfo) args[2];
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (gattCallbackLock) {
                        if (gattCallback == null) {
                            return;
                        }
                        gattCallback.onCharacteristicChanged(
                                characteristic, value, error);
                    }
                }
            });
        }
    };

    private IAction writeCharacteristicAction = new IAction() {
        @Override
        public void callback(Object event, Object... args) {
            if (!StateMachine.checkEventArgs(new Class[] {
                            BLECharacteristic.class, byte[].class, Integer.class
                    }, args)) {
                return;
            }

            final BLECharacteristic characteristic =
                    (BLECharacteristic) args[0];
            final byte[] value = (byte[]) args[1];
            // The write type is passed through to the BLE layer without checking.
            final int writeType = (Integer) args[2];
            final ErrorInfo error =
                    mBleDevice.writeCharacteristic(
                            characteristic, value, writeType);
            if (!error.isSuccess()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (gattCallbackLock) {
                            if (gattCallback == null) {
                                return;
                            }
                            gattCallback.onCharacteristicWrite(
                                    characteristic, error);
                        }
                    }
                });
            }
        }
    };

    private IAction characteristicWriteResultAction = new IAction() {
        @Override
        public void callback(Object event, Object... args) {
            if (!StateMachine.checkEventArgs(new Class[] {
                            BLECharacteristic.class, ErrorInfo.class
                    }, args)) {
                return;
            }

            final BLECharacteristic characteristic =
                    (BLECharacteristic) args[0];
            final ErrorInfo error = (ErrorInfo) args[1];

            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (gattCallbackLock) {
                        if (gattCallback == null) {
                            return;
                        }
                        gattCallback.onCharacteristicWrite(
                                characteristic, error);
                    }
                }
            });
        }
    };

    private IAction setNotificationAction = new IAction() {
        @Override
        public void callback(Object event, Object... args) {
            if (!StateMachine.checkEventArgs(new Class[] {
                            BLECharacteristic.class, Boolean.class
                    }, args)) {
                return;
            }

            final BLECharacteristic characteristic =
                    (BLECharacteristic) args[0];
            final ErrorInfo error =
                    mBleDevice.setNotificationValue(characteristic, (Boolean)args[1]);
            if (!error.isSuccess()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (gattCallbackLock) {
                            if (gattCallback == null) {
                                return;
                            }
                            gattCallback.onNotificationSet(
                                    characteristic, error);
                        }
                    }
                });
            }
        }
    };


    private IAction notificationSetResultAction = new IAction() {
        @Override
        public void callback(Object event, Object... args) {
            if (!StateMachine.checkEventArgs(new Class[] {
                            BLECharacteristic.class, ErrorInfo.class
                    }, args)) {
                return;
            }

            final BLECharacteristic characteristic =
                    (BLECharacteristic) args[0];
            final ErrorInfo error = (ErrorInfo) args[1];

            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (gattCallbackLock) {
                        if (gattCallback == null) {
                            return;
                        }
                        gattCallback.onNotificationSet(
                                characteristic, error);
                    }
                }
            });
        }
    };

    private IAction streamingAction = new IAction() {
        @Override
        public void callback(Object event, Object... args) {
            // Used in WLP_MODE for STREAM_COM notifications; only the value and the error reach
            // the streaming callback.
            if (!StateMachine.checkEventArgs(new Class[] {
                            BLECharacteristic.class, byte[].class, ErrorInfo.class
                    }, args)) {
                return;
            }

            final byte[] value = (byte[]) args[1];
            final ErrorInfo error = (ErrorInfo) args[2];

            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (streamingLock) {
                        if (streamingCallback == null) {
                            return;
                        }
                        streamingCallback.onStreaming(value, error);
                    }
                }
            });
        }
    };

    private IAction markIdleAction = new IAction() {
        @Override
        public void callback(Object event, Object... args) {
            // WL command states written in this class: 0 on WAIT_WL_COMMAND entry, 1 when
            // dequeued, 2 when no block is left to write, 3 when a response block is stored;
            // getWlCommandState returns them.
            setCurrentWlCommandStatus(OHQBleDevice.this, 0);
        }
    };

    private IAction resetWlStateAction = new IAction() {
        @Override
        public void callback(Object event, Object... args) {
            // Entry action of WAIT_WL_COMMAND: forgets the finished command, its attempt and write
            // counters and both block maps, so the next command starts without leftovers.
            currentWlCommand = null;
            resetBlockState();

            characteristicValues.clear();
            descriptorValues.clear();
        }
    };

    private IAction resetSysStateAction = new IAction() {
        @Override
        public void callback(Object event, Object... args) {
            // Also an entry action of WAIT_WL_COMMAND; clearing retryCount gives the next system
            // command a fresh attempt count.
            currentSysCommand = null;
            clearState();
        }
    };

    private IAction enqueueWlCommandAction = new IAction() {
        @Override
        public void callback(Object event, Object... args) {
            if (!StateMachine.checkEventArgs(new Class[] {
                            OHQWlCommand.class
                    }, args)) {
                return;
            }

            // Only queued here; the transition guarded by hasPendingWlCommandGuard in
            // WAIT_WL_COMMAND takes it from the queue.
            wlCommandQueue.add((OHQWlCommand) args[0]);
        }
    };

    private IAction clearQueuesAction = new IAction() {
        @Override
        public void callback(Object event, Object... args) {
            wlCommandQueue.clear();
            sysCommandQueue.clear();
        }
    };

    private IAction enqueueSysCommandAction = new IAction() {
        @Override
        public void callback(Object event, Object... args) {
            if (!StateMachine.checkEventArgs(new Class[] {
                            OHQSysCommand.class
                    }, args)) {
                return;
            }

            sysCommandQueue.add((OHQSysCommand) args[0]);
        }
    };

    private IAction dequeueWlCommandAction = new IAction() {
        @Override
        public void callback(Object event, Object... args) {
            // Reached only through hasPendingWlCommandGuard, so the queue is not empty; remove(0)
            // serves commands in arrival order.
            currentWlCommand = wlCommandQueue.remove(0);
            if (currentWlCommand == null) {
                return;
            }

            setCurrentWlCommandStatus(OHQBleDevice.this, 1);

            byte[] sendData = currentWlCommand.getReqCommandPacketData();

            // The first byte holds the packet length; the packet is split into
            // blocks of blockLength bytes, one per characteristic UUID.
            int sendLength = sendData[0] & 0xff;
            int offset = 0;
            int blockNumber = 0;

            // Example: a length byte of 40 with blockLength 16 stores blocks of 16, 16 and 8 bytes
            // for serviceUuids[0], [1] and [2]. A length byte of 0 stores no block at all.
            while (sendLength != 0) {
                int blockSize;

                if (sendLength < blockLength) {
                    blockSize = sendLength;
                } else {
                    blockSize = blockLength;
                }

                byte[] value = new byte[blockSize];
                System.arraycopy(sendData, offset, value, 0, blockSize);

                sendLength -= blockSize;
                offset += blockSize;
                characteristicValues.put(
                        serviceUuids[blockNumber], value);
                blockNumber++;
            }

            // Counted once per dequeued command; resends of the same command do not raise it.
            commandState.wlCommand.requestCount++;
        }
    };


    // functions for actions
    private IAction stepCompleteAction = new IAction() {
        @Override
        public void callback(Object sender, Object... param) {
            // Entry of WL_COMMAND_SENDING, on the first send and on every retry: writing restarts
            // at block 0, blocks received earlier are dropped, and the attempt is counted.
            prepareCommunication();
            communicationState2++;
        }
    };

    private IAction writeNextBlockAction = new IAction() {
        @Override
        public void callback(Object sender, Object... param) {
            // Entry of WRITING_COM_OUT, which re-enters itself after every successful write, so
            // each call writes one block. Once the index passes the last UUID or finds no stored
            // block, the command state becomes 2 and nothing is written.
            if (receivedCount >= serviceUuids.length) {
                setCurrentWlCommandStatus(OHQBleDevice.this, 2);
                return;
            }

            byte[] block = characteristicValues.get(serviceUuids[receivedCount]);
            if (block == null) {
                setCurrentWlCommandStatus(OHQBleDevice.this, 2);
                return;
            }

            // The last block is written with type 1 and every earlier one with type 2; with three
            // blocks the types are 2, 2, 1.
            if (receivedCount == (characteristicValues.size() - 1)) {
                mBleDevice.writeCharacteristic(BLEUuids.Service.IXDADEX_WELLNESS_LINK, serviceUuids[receivedCount], block, 1);
            }
            else {
                mBleDevice.writeCharacteristic(BLEUuids.Service.IXDADEX_WELLNESS_LINK, serviceUuids[receivedCount], block, 2);
            }
            receivedCount++;
        }
    };

    private IAction readFirstBlockAction = new IAction() {
        @Override
        public void callback(Object sender, Object... param) {
            // Entry of WL_COMMAND_RECEIVING: the first block is read explicitly only when its
            // notification has not already been stored.
            if (descriptorValues.get(blockComInUuids[0]) == null) {
                mBleDevice.readCharacteristic(BLEUuids.Service.IXDADEX_WELLNESS_LINK, blockComInUuids[0]);
            }
        }
    };

    private IAction rereadMissingBlockAction = new IAction() {
        @Override
        public void callback(Object sender, Object... param) {
            // Entry of READING_MISS_COM_IN, reached on a receive timeout or while blocks are
            // missing. Each entry counts one lost response and re-reads only the first missing
            // block; the stored reply returns to BRANCH_READ_COMPLETED.
            commandState.wlCommand.responseLossCount++;

            // check read miss
            for(int i = 0 ; i < blockComInUuids.length ; i++) {
                if(descriptorValues.get(blockComInUuids[i]) == null) {
                    OhqLog.warnWithTag(logTag, "readMissComIn", DebugLog.eLogKind.M, "re-read miss blockComIn[", i, "]");
                    mBleDevice.readCharacteristic(BLEUuids.Service.IXDADEX_WELLNESS_LINK, blockComInUuids[i]);
                    break;
                }
            }
        }
    };

    private IAction storeReadBlockAction = new IAction() {
        @Override
        public void callback(Object sender, Object... param) {
            if (!StateMachine.checkEventArgs(new Class<?>[]{BLECharacteristic.class, byte[].class, ErrorInfo.class}, param)) {
                return;
            }
            BLECharacteristic characteristic = (BLECharacteristic)param[0];
            byte[] value = (byte[])param[1];

            // The state becomes 3 even when the value is missing and nothing is stored.
            setCurrentWlCommandStatus(OHQBleDevice.this, 3);

            if (null == characteristic || null == value) {
                OhqLog.warnWithTag(logTag, "storeBlock", DebugLog.eLogKind.M, "read miss");
            }
            else {
                // Keyed by the characteristic's own UUID, so a repeated value for the same block
                // replaces the earlier one.
                descriptorValues.put(characteristic.getBluetoothGattCharacteristic().getUuid(), value);
            }
        }
    };

    private IAction updateBlockSizeAction = new IAction() {
        @Override
        public void callback(Object sender, Object... param) {
            // Entry of CHANGE_MTU_DEFAULT: the block length becomes the length of the first
            // received block but never less than 16, and 16 when there is no first block. A
            // 20-byte first block gives 20, a 12-byte one gives 16.
            byte[] value1 = descriptorValues.get(blockComInUuids[0]);
            int maxLength = 16;
            if (value1 != null) {
                maxLength = Math.max(value1.length, maxLength);
            }

            int buf = blockLength;
            blockLength = maxLength;
        }
    };

    private IAction wlResponseAction = new IAction() {
        @Override
        public void callback(Object sender, Object... param) {
            // Runs on the true path of BRANCH_CHECK_RESPONSE_LENGTH. Blocks are joined in block-in
            // order up to the first missing one, copying at most the bytes still owed to the
            // length byte. Error 4 marks missing data or a size mismatch, error 2 a failed check,
            // and 26 a response the command does not accept.
            commandState.wlCommand.responseCount++;

            // process block.
            ErrorInfo errorInfo = OHQErrorCode.makeError(0);
            byte[] data = descriptorValues.get(blockComInUuids[0]);
            if (data == null || data.length == 0) {
                errorInfo = OHQErrorCode.makeError(4);
                OhqLog.errorWithTag(logTag, "callbackWLResponse", DebugLog.eLogKind.M, "Data Error");
                data = null;
            }

            byte[] buffer = null;
            if (data != null) {
                int packetLen = DataConvert.byteToUint8(data[0]);
                int offset = 0;
                int lengthToWrite = packetLen;

                buffer = new byte[getMaxCommandSize()];

                // Example: length byte 40 with two 20-byte blocks copies 20 bytes at offset 0 and
                // 20 at offset 20, ending at offset 40 with an exact 40-byte frame. With only the
                // first block, offset ends at 20 and the frame check below fails.
                for (int i = 0; i < blockComInUuids.length; i++) {
                    data = descriptorValues.get(blockComInUuids[i]);
                    if (null == data) {
                        break;
                    }

                    try {
                        System.arraycopy(data, 0, buffer, offset, (lengthToWrite >= data.length) ? data.length : lengthToWrite);
                    }
                    catch (Exception e) {
                        OhqLog.errorWithTag(logTag, "callbackWLResponse", DebugLog.eLogKind.M, "command size error ", e.getMessage());
                        errorInfo = OHQErrorCode.makeError(4);
                        buffer = null;
                        break;
                    }
                    offset += data.length;
                    lengthToWrite -= data.length;
                }

                if (buffer != null) {
                    // cut the frame down to the length given in its first byte
                    buffer = Arrays.copyOfRange(buffer, 0, Math.min(packetLen, offset));
                    // A frame shorter than its length byte is rejected. A length byte above
                    // getMaxCommandSize also ends here or in the copy above, since the buffer
                    // cannot hold that many bytes.
                    if (buffer.length != packetLen) {
                        OhqLog.errorWithTag(logTag, "callbackWLResponse", DebugLog.eLogKind.M, "frame length check error");
                        errorInfo = OHQErrorCode.makeError(4);
                        buffer = null;
                    }
                }
            }

            if (buffer != null) {
                // check sum
                if (!OHQWlCommand.a(buffer)) {
                    OhqLog.warnWithTag(logTag, "callbackWLResponse", DebugLog.eLogKind.M, "wlCommand bcc check error");
                    errorInfo = OHQErrorCode.makeError(2);
                } else {
                    DataConvert.byteToHexString(buffer);
                    boolean result = currentWlCommand.setResCommandPacketData(buffer);
                    if (!result) {
                        errorInfo = OHQErrorCode.makeError(26);
                    }
                }
            }

            // Any error drops every queued WL and system command, so commands sent after the
            // failed one never run.
            if (!errorInfo.isSuccess()) {
                wlCommandQueue.clear();
                sysCommandQueue.clear();
            }

            // Command and result are taken into finals before posting, because re-entering
            // WAIT_WL_COMMAND sets currentWlCommand to null.
            final OHQWlCommand wlCommand = currentWlCommand;
            final ErrorInfo resultInfo = errorInfo;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (receiveWlCommandLock) {
                        if (wlCommandCallback != null) {
                            wlCommandCallback.onReceiveResponseCommand(wlCommand, resultInfo);
                        }
                    }
                }
            });
        }
    };      // end wlResponseAction

    private IAction wlTimeoutAction = new IAction() {
        @Override
        public void callback(Object sender, Object... param) {
            // Failure path of BRANCH_RETRY_WL_COMMAND: the attempts are used up, both queues are
            // dropped, and the command is reported with OHQ error 9.
            OhqLog.infoWithTag(logTag, "callbackWLTimeout", DebugLog.eLogKind.M, "WL command send timeout.");

            wlCommandQueue.clear();
            sysCommandQueue.clear();

            final OHQWlCommand wlCommand = currentWlCommand;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (receiveWlCommandLock) {
                        if (wlCommandCallback != null) {
                            wlCommandCallback.onReceiveResponseCommand(wlCommand,
                                    OHQErrorCode.makeError(9));
                        }
                    }
                }
            });
        }
    };          // end wlTimeoutAction

    private IAction wlFailAction = new IAction() {
        @Override
        public void callback(Object sender, Object... param) {
            // Taken when a block write reports an error; the BLE error itself is passed to the app
            // and both queues are dropped.
            OhqLog.infoWithTag(logTag, "callbackWLFail", DebugLog.eLogKind.M, "WL command send fail.");

            if (!StateMachine.checkEventArgs(new Class<?>[]{BLECharacteristic.class, ErrorInfo.class}, param)) {
                return;
            }

            wlCommandQueue.clear();
            sysCommandQueue.clear();

            final ErrorInfo error = (ErrorInfo)param[1];
            final OHQWlCommand wlCommand = currentWlCommand;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (receiveWlCommandLock) {
                        if (wlCommandCallback != null) {
                            wlCommandCallback.onReceiveResponseCommand(wlCommand, error);
                        }
                    }
                }
            });
        }
    };              // end wlFailAction

    private IAction wlBlockSizeChangedAction = new IAction() {
        @Override
        public void callback(Object sender, Object... param) {
            // Reached after CHANGE_MTU_DEFAULT, when the expected blocks held fewer bytes than the
            // length byte: queues are dropped and the command fails with error 27.
            OhqLog.infoWithTag(logTag, "callbackWLBlockSizeChanged", DebugLog.eLogKind.M, "WLBlockSize was changed default.");

            wlCommandQueue.clear();
            sysCommandQueue.clear();

            final OHQWlCommand wlCommand = currentWlCommand;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (receiveWlCommandLock) {
                        if (wlCommandCallback != null) {
                            wlCommandCallback.onReceiveResponseCommand(wlCommand,
                                                                       OHQErrorCode.makeError(27));
                        }
                    }
                }
            });
        }
    };      // end wlBlockSizeChangedAction

//////////////////////////////////////////////////////////////////////////////////////
    // System Command Actions
/////////////////////////////////////////////////////////////////////////////////////
    private IAction nextSysCommandAction = new IAction() {
        @Override
        public void callback(Object sender, Object... param) {
            // Reached only through hasPendingSysCommandGuard, so the queue is not empty; commands
            // are served in arrival order.
            currentSysCommand = sysCommandQueue.remove(0);
            if (null == currentSysCommand) {
                return;
            }
        }
    };



    private IDoAction enableNotificationAction = new IDoAction() {
        @Override
        public void callback(IDoAction.Status status, Object sender, Object... param) {
            // Do action of CHECKING_SYS_COM. If SYSTEM_COM notifications look off (no descriptor
            // value or the disable value), they are turned on and the action waits until the state
            // is left, normally on EVT_ON_SET_NOTIFICATION. Otherwise it returns at once and the
            // event-less transition moves on.
            boolean waitStop = false;

            BLEDescriptor desc = mBleDevice.searchBLEDescriptor(BLEUuids.Service.IXDADEX_WELLNESS_LINK,
                    BLEUuids.Characteristic.IXDADEX_SYSTEM_COM,
                    BLEUuids.Descriptor.CLIENT_CHARACTERISTIC_CONFIGURATION);
            if (null == desc) {
                return;
            }

            byte[] value = desc.getValue();
            if ((value == null) || Arrays.equals(value, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
                mBleDevice.setNotificationValue(BLEUuids.Service.IXDADEX_WELLNESS_LINK, BLEUuids.Characteristic.IXDADEX_SYSTEM_COM, true);
                waitStop = true;
            }
            if (waitStop) {
                while (!status.isStop()) {
                    status.waitStop(1000L);
                }
            }
        }
    };          // end enableNotificationAction

    private IAction incrementRetryAction = new IAction() {
        @Override
        public void callback(Object sender, Object... param) {
            // Entry of SYS_COMMAND_SENDING, so each send and each resend counts one attempt before
            // the write.
            retryCount++;
        }
    };

    private IAction writeRequestAction = new IAction() {
        @Override
        public void callback(Object sender, Object... param) {
            // Written with type 0, unlike the block writes; a failure when starting the write
            // cancels the whole connection.
            byte[] data = currentSysCommand.getReqCommandPacketData();
            ErrorInfo error = mBleDevice.writeCharacteristic(BLEUuids.Service.IXDADEX_WELLNESS_LINK,
                                                             BLEUuids.Characteristic.IXDADEX_SYSTEM_COM,
                                                             data, 0);
            if(!error.isSuccess()) {
                mBleDevice.connectCancel(error);
            }
        }
    };              // end writeRequestAction

    private IAction sysResponseAction = new IAction() {
        @Override
        public void callback(Object sender, Object... param) {
            if (!StateMachine.checkEventArgs(new Class<?>[]{BLECharacteristic.class, byte[].class, ErrorInfo.class}, param)) {
                return;
            }

            byte[] data = (byte[])param[1];
            final ErrorInfo error = (ErrorInfo)param[2];
            // A failed response drops both queues; the command object is still passed back, but
            // without response data.
            if (error.isSuccess()) {
                DataConvert.byteToHexString(data);
                currentSysCommand.setResCommandPacketData(data);
            }
            else {
                wlCommandQueue.clear();
                sysCommandQueue.clear();
            }

            // Callback
            final OHQSysCommand sysCommand = currentSysCommand;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (receiveSysCommandLock) {
                        if (sysCommandCallback != null) {
                            sysCommandCallback.onReceiveResponseSysCommand(sysCommand, error);
                        }
                    }
                }
            });
        }
    };

    private IAction sysTimeoutAction = new IAction() {
        @Override
        public void callback(Object sender, Object... param) {
            // Failure path of BRANCH_RETRY_SYS_COMMAND. With a retry number of 3 the entries count
            // 1, 2 and 3; after the third timeout 3 < 3 is false and error 9 is reported.
            OhqLog.infoWithTag(logTag, "callbackSysTimeout", DebugLog.eLogKind.M, "SYS command send timeout.");

            wlCommandQueue.clear();
            sysCommandQueue.clear();
            final OHQSysCommand sysCommand = currentSysCommand;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (receiveSysCommandLock) {
                        if (sysCommandCallback != null) {
                            sysCommandCallback.onReceiveResponseSysCommand(sysCommand,
                                    OHQErrorCode.makeError(9));
                        }
                    }
                }
            });
        }
    };              // end sysTimeoutAction

    private IAction sysFailAction = new IAction() {
        @Override
        public void callback(Object sender, Object... param) {
            OhqLog.infoWithTag(logTag, "callbackSysFail", DebugLog.eLogKind.M, "SYS command send fail.");

            if (!StateMachine.checkEventArgs(new Class<?>[]{BLECharacteristic.class, ErrorInfo.class}, param)) {
                return;
            }

            wlCommandQueue.clear();
            sysCommandQueue.clear();
            final ErrorInfo error = ((ErrorInfo)param[1]);
            final OHQSysCommand sysCommand = currentSysCommand;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (receiveSysCommandLock) {
                        if (sysCommandCallback != null) {
                            sysCommandCallback.onReceiveResponseSysCommand(sysCommand, error);
                        }
                    }
                }
            });
        }
    };

    /** Stores the callback and the requested detail keys */
    private IAction getDeviceDetailsAction = new IAction() {
        @Override
        public void callback(Object instance, Object... eventArgs) {
            boolean valid = StateMachine.checkEventArgs(new Class<?>[] { OHQOnGetDeviceDetailsCallback.class, ArrayList.class }, eventArgs);
            if (!valid) {
                return;
            }

            // Entry of GET_DEVICE_DETAILS: stores the caller's callback and key list and starts
            // from an empty result with code 0, so an empty key list ends at once with an empty
            // Bundle and success.
            detailsCallback = (OHQOnGetDeviceDetailsCallback) eventArgs[0];
            deviceDetails = new Bundle();
            lastResult = OHQErrorCode.makeError(0);
            pendingAddresses = (ArrayList<String>) eventArgs[1];
        }
    };

    /** Reads the next requested device information characteristic */
    private IAction readDeviceInfoAction = new IAction() {
        @Override
        public void callback(Object instance, Object... eventArgs) {
            // Keys are read one at a time in a fixed order: system ID, firmware, software, serial.
            // Each stored value removes its key and the self-transition re-enters this state to
            // read the next; a list holding only other keys is cleared, which ends the reading.
            if (pendingAddresses.contains(OHQDeviceDetailsKey.SYSTEM_ID)) {
                lastResult = mBleDevice.readCharacteristic(BLEUuids.Service.DEVICE_INFORMATION, BLEUuids.Characteristic.SYSTEM_ID);
            } else if (pendingAddresses.contains(OHQDeviceDetailsKey.FIRMWARE_REVISION)) {
                lastResult = mBleDevice.readCharacteristic(BLEUuids.Service.DEVICE_INFORMATION, BLEUuids.Characteristic.FIRMWARE_REVISION_STRING);
            } else if (pendingAddresses.contains(OHQDeviceDetailsKey.SOFTWARE_REVISION)) {
                lastResult = mBleDevice.readCharacteristic(BLEUuids.Service.DEVICE_INFORMATION, BLEUuids.Characteristic.SOFTWARE_REVISION_STRING);
            } else if (pendingAddresses.contains(OHQDeviceDetailsKey.SERIAL_NO)) {
                lastResult = mBleDevice.readCharacteristic(BLEUuids.Service.DEVICE_INFORMATION, BLEUuids.Characteristic.SERIAL_NUMBER_STRING);
            } else {
                pendingAddresses.clear();
            }
        }
    };

    /** Posts the collected device details to the registered callback */
    private IAction notifyDetailsAction = new IAction() {
        @Override
        public void callback(Object instance, Object... eventArgs) {
            final Bundle details = deviceDetails;
            final ErrorInfo error = lastResult;

            // Runs on leaving GET_DEVICE_DETAILS for BRANCH_CONNECT_MODE; the app receives the
            // collected details and the last read result, taken before posting.
            handler.post(new Runnable() { public void run() {
                if (detailsCallback != null) {
                    detailsCallback.onGetDeviceDetails(details, error);
                }
            }});
        }
    };


    /** Stores the error given with the event */
    private IAction storeErrorAction = new IAction() {
        @Override
        public void callback(Object instance, Object... eventArgs) {
            boolean valid = StateMachine.checkEventArgs(new Class<?>[] { ErrorInfo.class }, eventArgs);
            if (!valid) {
                return;
            }

            final ErrorInfo error = (ErrorInfo) eventArgs[0];
            // Used on EVT_CONNECT_FAILED and EVT_BLE_DISCONNECTED, so finishAction and the state
            // notifications carry the cause.
            currentError = error;
        }
    };

    /** Stores a read device information value in the device details */
    private IAction storeDeviceInfoAction = new IAction() {
        @Override
        public void callback(Object instance, Object... eventArgs) {
            final String METHOD_NAME = "storeDeviceInformation";

            boolean valid = StateMachine.checkEventArgs(new Class<?>[] { BLECharacteristic.class, byte[].class, ErrorInfo.class}, eventArgs);
            if (!valid) {
                return;
            }

            BLECharacteristic characteristic = (BLECharacteristic) eventArgs[0];
            byte[] value = (byte[]) eventArgs[1];

            if (characteristic == null || value == null) {
                return;
            }

            String key = null;
            UUID uuid = characteristic.getBluetoothGattCharacteristic().getUuid();

            // Only four device-information characteristics are kept; the others are logged as
            // ignored and leave the key list unchanged.
            if (uuid.equals(BLEUuids.Characteristic.MANUFACTURER_NAME_STRING)) {
                // Not stored
            } else if (uuid.equals(BLEUuids.Characteristic.MODEL_NUMBER_STRING)) {
                // Not stored
            } else if (uuid.equals(BLEUuids.Characteristic.SERIAL_NUMBER_STRING)) {
                deviceDetails.putString(OHQDeviceDetailsKey.SERIAL_NO, DataConvert.convertByteToString(value));
                key = OHQDeviceDetailsKey.SERIAL_NO;
            } else if (uuid.equals(BLEUuids.Characteristic.HARDWARE_REVISION_STRING)) {
                // Not stored
            } else if (uuid.equals(BLEUuids.Characteristic.FIRMWARE_REVISION_STRING)) {
                deviceDetails.putString(OHQDeviceDetailsKey.FIRMWARE_REVISION, DataConvert.convertByteToString(value));
                key = OHQDeviceDetailsKey.FIRMWARE_REVISION;
            } else if (uuid.equals(BLEUuids.Characteristic.SOFTWARE_REVISION_STRING)) {
                deviceDetails.putString(OHQDeviceDetailsKey.SOFTWARE_REVISION, DataConvert.convertByteToString(value));
                key = OHQDeviceDetailsKey.SOFTWARE_REVISION;
            } else if (uuid.equals(BLEUuids.Characteristic.SYSTEM_ID)) {
                // The system ID is stored as a hex string, while the revision and serial values
                // are stored as text.
                deviceDetails.putString(OHQDeviceDetailsKey.SYSTEM_ID, DataConvert.byteToHexString(value));
                key = OHQDeviceDetailsKey.SYSTEM_ID;
            } else if (uuid.equals(BLEUuids.Characteristic.IEEE_REGULATORY_CERTIFICATION_DATA_LIST)) {
                // Not stored
            } else if (uuid.equals(BLEUuids.Characteristic.PNP_ID)) {
                // Not stored
            }

            if (key != null) {
                OhqLog.infoWithTag(logTag, METHOD_NAME, DebugLog.eLogKind.M, "got ", key, " : ", DataConvert.byteToHexString(value));
                pendingAddresses.remove(key);
            } else {
                OhqLog.warnWithTag(logTag, METHOD_NAME, DebugLog.eLogKind.M, "ignore ", uuid);
            }
        }
    };

    /** Sends the use check command */
    private IAction sendUseCheckAction = new IAction() {
        /**
         * Transmit the useCheck request command.
         */
        @Override
        public void callback(Object instance, Object... eventArgs) {
            /* Generate random number of 3 Byte */
            final byte[] randomNumber = DataConvert.convertNumToArray(createRandom().nextInt((int)0x0000fffff),
                    DataConvert.DataConvertByteOrder.BIG_ENDIAN, 3);
            // The bound 0xFFFFF keeps the number below 2^20, so the first of the three big-endian
            // bytes is at most 0x0F.
            if (null == randomNumber) {
                OhqLog.errorWithTag(logTag, "sendUseCheckCommand", DebugLog.eLogKind.E, "Failed to create an array containing random numbers");
                return;
            }

            /* Create UseCheck command */
            byte[] useCheckCommand = OHQWlCommand.createUseCheckCommand(randomNumber);
            // The request goes to the first block-out characteristic; the random bytes are kept so
            // the reply can be matched. USE_CHECKING re-enters every 1000 and sends a new request
            // with new bytes.
            mBleDevice.writeCharacteristic(BLEUuids.Service.IXDADEX_WELLNESS_LINK, serviceUuids[0], useCheckCommand, 1);
            pendingHeader = randomNumber;
        }
    };

    /** Guard whether an MTU request is needed */
    private IGuard needsMtuRequestGuard = new IGuard() {
        @Override
        public boolean callback(Object instance, Object... eventArgs) {
            /* An MTU request is needed on Lollipop or later when the configured MTU size is not 20. */
            boolean isRequest = (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT)
                    && (20 != parameters.getInt("ohqMtuSize"));

            return isRequest;
        }
    };

    /** Guard whether the state is 1 or 3. */
    private IGuard isStateAwaitingGuard = new IGuard() {
        @Override
        public boolean callback(Object instance, Object... eventArgs) {
            return (1 == state) || (3 == state);
        }
    };

    /** Guard whether the state is neither 1 nor 3. */
    private IGuard isStateNotAwaitingGuard = new IGuard() {
        @Override
        public boolean callback(Object instance, Object... eventArgs) {
            return !((1 == state) || (3 == state));
        }
    };

    /** Guard whether the state is 3. */
    private IGuard isStateThreeGuard = new IGuard() {
        @Override
        public boolean callback(Object instance, Object... eventArgs) {
            // State 3 takes BRANCH_STREAM_COM_ENABLE straight after the first block notification,
            // skipping system COM, user confirmation and block notifications 2 to 4.
            return (3 == state);
        }
    };

    /** Guard whether the connect mode of the BLE device is 0. */
    private IGuard isDirectConnectGuard = new IGuard() {
        @Override
        public boolean callback(Object instance, Object... eventArgs) {
            // Connect mode 0 leads to user registration, any other mode to authentication.
            int connectMode = mBleDevice.getConnectMode();

            return !(0 != connectMode);
        }
    };

    /**
     * A Guard for determining whether the result is OK.
     */
    private IGuard isResultSuccessGuard = new IGuard() {
        @Override
        public boolean callback(Object instance, Object... eventArgs) {
            if (null == eventArgs) {
                return false;
            }

            // Only the first ErrorInfo among the arguments decides; arguments without any
            // ErrorInfo give false.
            for (Object param : eventArgs) {
                if (param instanceof ErrorInfo) {
                    ErrorInfo error = (ErrorInfo) param;
                    return error.isSuccess();
                }
            }

            return false;
        }
    };

    /** Guard whether a successful system command event starts with 0x82 */
    private IGuard isSystemComResponse82Guard = new IGuard() {
        @Override
        public boolean callback(Object instance, Object... eventArgs) {
            if (null == eventArgs) {
                return false;
            }

            // True only for a successful SYSTEM_COM value whose first byte is 0x82; the 0x80 and
            // 0x81 guards below differ only in that byte. The casts come first, so the arguments
            // must start with a characteristic and a value.
            BLECharacteristic characteristic = (BLECharacteristic) eventArgs[0];
            byte[] response = (byte[]) eventArgs[1];

            for (Object param : eventArgs) {
                if (param instanceof ErrorInfo) {
                    ErrorInfo error = (ErrorInfo) param;

                    if (true == error.isSuccess()) {
                        if (0 == (characteristic.getUuid())
                                .compareToIgnoreCase(BLEUuids.Characteristic.IXDADEX_SYSTEM_COM.toString())) {
                            if (0 < response.length && (byte) 0x82 == response[0]) {
                                return true;
                            }
                        }
                    }
                    break;
                }
            }

            return false;
        }
    };

    /** Guard whether a successful system command event starts with 0x80 */
    private IGuard isSystemComResponse80Guard = new IGuard() {
        @Override
        public boolean callback(Object instance, Object... eventArgs) {
            if (null == eventArgs) {
                return false;
            }

            BLECharacteristic characteristic = (BLECharacteristic) eventArgs[0];
            byte[] response = (byte[]) eventArgs[1];

            for (Object param : eventArgs) {
                if (param instanceof ErrorInfo) {
                    ErrorInfo error = (ErrorInfo) param;

                    if (true == error.isSuccess()) {
                        if (0 == (characteristic.getUuid())
                                .compareToIgnoreCase(BLEUuids.Characteristic.IXDADEX_SYSTEM_COM.toString())) {
                            if (0 < response.length && (byte) 0x80 == response[0]) {
                                return true;
                            }
                        }
                    }
                    break;
                }
            }

            return false;
        }
    };

    /** Guard whether a successful system command event starts with 0x81 */
    private IGuard isSystemComResponse81Guard = new IGuard() {
        @Override
        public boolean callback(Object instance, Object... eventArgs) {
            if (null == eventArgs) {
                return false;
            }

            BLECharacteristic characteristic = (BLECharacteristic) eventArgs[0];
            byte[] response = (byte[]) eventArgs[1];

            for (Object param : eventArgs) {
                if (param instanceof ErrorInfo) {
                    ErrorInfo error = (ErrorInfo) param;

                    if (true == error.isSuccess()) {
                        if (0 == (characteristic.getUuid())
                                .compareToIgnoreCase(BLEUuids.Characteristic.IXDADEX_SYSTEM_COM.toString())) {
                            if (0 < response.length && (byte) 0x81 == response[0]) {
                                return true;
                            }
                        }
                    }
                    break;
                }
            }

            return false;
        }
    };

    /** Guard whether the use check flag is set in the parameters */
    private IGuard isUseCheckRequiredGuard = new IGuard() {
        @Override
        public boolean callback(Object instance, Object... eventArgs) {
            boolean isUseCheck = parameters.getBoolean("ohqUseCheckFlag", false);

            return isUseCheck;
        }
    };

    /** Guard whether the event comes from the device name characteristic */
    private IGuard isDeviceNameGuard = new IGuard() {
        @Override
        public boolean callback(Object instance, Object... eventArgs) {
            final String METHOD_NAME = "isDeviceName";

            boolean valid = StateMachine.checkEventArgs(new Class<?>[] { BLECharacteristic.class, byte[].class, ErrorInfo.class}, eventArgs);
            if (!valid) {
                return false;
            }

            BLECharacteristic characteristic = (BLECharacteristic) eventArgs[0];

            if (characteristic == null) {
                OhqLog.warnWithTag(logTag, METHOD_NAME, DebugLog.eLogKind.M, "characteristic is null");
                return false;
            }

            if (!characteristic.getUuid().equalsIgnoreCase(BLEUuids.Characteristic.DEVICE_NAME.toString())) {
                OhqLog.warnWithTag(logTag, METHOD_NAME, DebugLog.eLogKind.M, "not match characteristic " + characteristic.getUuid());
                return false;
            }

            return true;
        }
    };

    /** Guard whether cryptographic completed */
    private IGuard isEncryptedGuard = new IGuard() {
        @Override
        public boolean callback(Object instance, Object... eventArgs) {
            final String METHOD_NAME = "isEncrypted";

            boolean isEncrypted = false;

            boolean valid = StateMachine.checkEventArgs(new Class<?>[]{BLECharacteristic.class, byte[].class, ErrorInfo.class}, eventArgs);
            if (!valid) {
                return false;
            }

            byte[] value = (byte[]) eventArgs[1];
            ErrorInfo error = (ErrorInfo) eventArgs[2];

            if (error != null && error.isSuccess() && value != null) {
                // The second reply byte decides: 0, 23 and 8 count as encrypted (the last two with
                // a warning), while 15, 1 and every other value send BRANCH_ENCRYPTED back to
                // CONFIRMING_ENCRYPTION for another try.
                switch (value[1]) {
                    case 0:
                        isEncrypted = true;
                        break;

                    case 23:
                        isEncrypted = true;
                        OhqLog.warnWithTag(logTag, METHOD_NAME, DebugLog.eLogKind.M, "Encryption Failure By Loss Info iPhone4S");
                        break;

                    case 8:
                        isEncrypted = true;
                        OhqLog.warnWithTag(logTag, METHOD_NAME, DebugLog.eLogKind.M, "Encryption Failure By Loss Info iPhone5");
                        break;

                    case 15:
                        OhqLog.warnWithTag(logTag, METHOD_NAME, DebugLog.eLogKind.M, "Encryption Failure By Time Out");
                        break;

                    case 1:
                        OhqLog.warnWithTag(logTag, METHOD_NAME, DebugLog.eLogKind.M, "Encryption Failure By Cancel");
                        break;

                    default:
                        OhqLog.errorWithTag(logTag, METHOD_NAME, DebugLog.eLogKind.M, "Encryption Failure By Other : " + DataConvert.byteToHexString(value));
                        break;
                }

            }

            return isEncrypted;
        }
    };

    /** Guard whether the registration is completed */
    private IGuard isRegisteredGuard = new IGuard() {
        @Override
        public boolean callback(Object instance, Object... eventArgs) {
            final String METHOD_NAME = "isRegistered";

            boolean isRegistered = false;

            boolean valid = StateMachine.checkEventArgs(new Class<?>[]{BLECharacteristic.class, byte[].class, ErrorInfo.class}, eventArgs);
            if (!valid) {
                return false;
            }

            byte[] response = (byte[]) eventArgs[1];
            ErrorInfo error = (ErrorInfo) eventArgs[2];

            if (error != null && error.isSuccess() && response != null) {
                // Second byte 0 means success; any other value takes the failure path of
                // BRANCH_REGISTERED.
                if (response[1] == 0) {
                    isRegistered = true;
                } else {
                    OhqLog.warnWithTag(logTag, METHOD_NAME, DebugLog.eLogKind.M, "result = ", response[1]);
                }
            }

            return isRegistered;
        }
    };

    /** Guard whether the confirmation is completed */
    private IGuard isAuthenticatedGuard = new IGuard() {
        @Override
        public boolean callback(Object instance, Object... eventArgs) {
            final String METHOD_NAME = "isAuthenticated";

            boolean isAuthenticated = false;

            boolean valid = StateMachine.checkEventArgs(new Class<?>[]{BLECharacteristic.class, byte[].class, ErrorInfo.class}, eventArgs);
            if (!valid) {
                return false;
            }

            byte[] response = (byte[]) eventArgs[1];
            ErrorInfo error = (ErrorInfo) eventArgs[2];

            if (error != null && error.isSuccess() && response != null) {
                // Same rule as registration, applied to the 0x81 reply.
                if (response[1] == 0) {
                    isAuthenticated = true;
                } else {
                    OhqLog.warnWithTag(logTag, METHOD_NAME, DebugLog.eLogKind.M, "result = ", response[1]);
                }
            }

            return isAuthenticated;
        }
    };
    private IGuard wlRetryGuard = new IGuard() {
        @Override
        public final boolean callback(Object event, Object... args) {
            String logTag = OHQBleDevice.this.logTag;
            // Retries are allowed while the count is below the command's retry limit, so a limit
            // of 0 means no retry. currentWlCommand must be set when this runs.
            return communicationState2 < currentWlCommand.getWlCommandRetryNum();
        }
    };

    private IGuard sysRetryGuard = new IGuard() {
        @Override
        public final boolean callback(Object event, Object... args) {
            String logTag = OHQBleDevice.this.logTag;
            // Same rule as the wl retry guard; currentSysCommand must be non-null.
            return retryCount < currentSysCommand.getSysCommandRetryNum();
        }
    };

    // Streaming is supported and its notification is not enabled yet
    private IGuard canEnableStreamingGuard = new IGuard() {
        @Override
        public final boolean callback(Object event, Object... args) {
            String logTag = OHQBleDevice.this.logTag;
            if (!parameters.getBoolean("ohqStreamingSupport")) {
                return false;
            }
            BLEDescriptor descriptor = mBleDevice.searchBLEDescriptor(BLEUuids.Service.IXDADEX_WELLNESS_LINK,
                    BLEUuids.Characteristic.IXDADEX_STREAM_COM, BLEUuids.Descriptor.CLIENT_CHARACTERISTIC_CONFIGURATION);
            if (descriptor == null) {
                return false;
            }
            byte[] value = descriptor.getValue();
            if (value != null && !Arrays.equals(value, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
                String endTag = OHQBleDevice.this.logTag;
                return false;
            }
            return true;
        }
    };

    private IGuard isSystemComGuard = new IGuard() {
        @Override
        public final boolean callback(Object event, Object... args) {
            String logTag = OHQBleDevice.this.logTag;
            boolean isSystemCom = ((BLECharacteristic) args[0]).getUuid()
                    .compareToIgnoreCase(BLEUuids.Characteristic.IXDADEX_SYSTEM_COM.toString()) == 0;
            String endTag = OHQBleDevice.this.logTag;
            return isSystemCom;
        }
    };

    private IGuard isBlockComInAnyGuard = new IGuard() {
        @Override
        public final boolean callback(Object event, Object... args) {
            String logTag = OHQBleDevice.this.logTag;
            BLECharacteristic characteristic = (BLECharacteristic) args[0];
            // True for a value from any of the four block-in characteristics, compared as UUID
            // strings ignoring case.
            return characteristic.getUuid()
                    .compareToIgnoreCase(BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_01.toString()) == 0
                    || characteristic.getUuid()
                    .compareToIgnoreCase(BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_02.toString()) == 0
                    || characteristic.getUuid()
                    .compareToIgnoreCase(BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_03.toString()) == 0
                    || characteristic.getUuid()
                    .compareToIgnoreCase(BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_04.toString()) == 0;
        }
    };

    private IGuard isStreamComGuard = new IGuard() {
        @Override
        public final boolean callback(Object event, Object... args) {
            String logTag = OHQBleDevice.this.logTag;
            // Routes STREAM_COM notifications to streamingAction in WLP_MODE.
            return ((BLECharacteristic) args[0]).getUuid()
                    .compareToIgnoreCase(BLEUuids.Characteristic.IXDADEX_STREAM_COM.toString()) == 0;
        }
    };

    private IGuard isErrorResultGuard = new IGuard() {
        @Override
        public final boolean callback(Object event, Object... args) {
            String logTag = OHQBleDevice.this.logTag;
            if (!StateMachine.checkEventArgs(new Class[]{BLECharacteristic.class, ErrorInfo.class}, args)) {
                return false;
            }
            ErrorInfo errorInfo = (ErrorInfo) args[1];
            String endTag = OHQBleDevice.this.logTag;
            // Used on write results: true when the write reported an error, which ends the current
            // WL or system command.
            return errorInfo != null && !errorInfo.isSuccess();
        }
    };

    private IGuard isSuccessResultGuard = new IGuard() {
        @Override
        public final boolean callback(Object event, Object... args) {
            String logTag = OHQBleDevice.this.logTag;
            if (!StateMachine.checkEventArgs(new Class[]{BLECharacteristic.class, ErrorInfo.class}, args)) {
                return false;
            }
            ErrorInfo errorInfo = (ErrorInfo) args[1];
            String endTag = OHQBleDevice.this.logTag;
            return errorInfo != null && errorInfo.isSuccess();
        }
    };

    private IGuard allResponsesReceivedGuard = new IGuard() {
        @Override
        public final boolean callback(Object event, Object... args) {
            String logTag = OHQBleDevice.this.logTag;
            // True when every block up to the expected count is stored; an expected count of 3
            // needs blocks 0, 1 and 2.
            int count = OHQBleDevice.this.getExpectedPacketCount();
            for (int index = 0; index < count; index++) {
                if (descriptorValues.get(blockComInUuids[index]) == null) {
                    String messageTag = OHQBleDevice.this.logTag;
                    return false;
                }
            }
            String endTag = OHQBleDevice.this.logTag;
            return true;
        }
    };

    private IGuard lastResponseReceivedGuard = new IGuard() {
        @Override
        public final boolean callback(Object event, Object... args) {
            String logTag = OHQBleDevice.this.logTag;
            // Only the last expected block is checked here; gaps before it are found by
            // BRANCH_READ_COMPLETED.
            boolean received = descriptorValues.get(
                    blockComInUuids[OHQBleDevice.this.getExpectedPacketCount() - 1]) != null;
            String endTag = OHQBleDevice.this.logTag;
            return received;
        }
    };

    // The first byte of the first response packet holds the total response length
    private IGuard checkResponseLengthGuard = new IGuard() {
        @Override
        public final boolean callback(Object event, Object... args) {
            String logTag = OHQBleDevice.this.logTag;
            Map<UUID, byte[]> packetMap = descriptorValues;
            UUID[] uuids = blockComInUuids;
            boolean result = false;
            // True when the length byte exceeds getMaxCommandSize, or when the expected blocks
            // hold at least that many bytes; false leads to CHANGE_MTU_DEFAULT. Example: length 40
            // with a 20-byte first block expects 2 blocks; a 20-byte second block gives 40 and
            // true, a 10-byte one gives 30 and false.
            int responseLength = DataConvert.byteToUint8(packetMap.get(uuids[0])[0]);
            if (responseLength > OHQBleDevice.this.getMaxCommandSize()) {
                OhqLog.infoWithTag(OHQBleDevice.this.logTag, "checkResponseLength", DebugLog.eLogKind.M, "wl request size is too long");
                result = true;
            } else {
                int count = OHQBleDevice.this.getExpectedPacketCount();
                int receivedLength = 0;
                for (int index = 0; index < count; index++) {
                    receivedLength += descriptorValues.get(blockComInUuids[index]).length;
                }
                if (responseLength <= receivedLength) {
                    result = true;
                }
            }
            String endTag = OHQBleDevice.this.logTag;
            return result;
        }
    };

    private IGuard unmatchedResponseGuard = new IGuard() {
        @Override
        public final boolean callback(Object event, Object... args) {
            String logTag = OHQBleDevice.this.logTag;
            BLECharacteristic characteristic = (BLECharacteristic) args[0];
            byte[] data = (byte[]) args[1];
            // By operator precedence this reads: not BLOCK_COM_IN_01, or (not a use-check command
            // and a current command whose request the value answers). True, which hands the event
            // to checkCancelAction, means a BLOCK_COM_IN_01 value that is a use-check command,
            // arrives with no current command, or does not answer the current request.
            if (characteristic.getUuid().compareToIgnoreCase(BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_01.toString())
                    != 0 || !OHQWlCommand.isUseCheckCommand(data) && currentWlCommand != null
                    && OHQWlCommand.checkReqCommandAndResCommand(currentWlCommand.getReqCommandPacketData(), data)) {
                String endTag = OHQBleDevice.this.logTag;
                return false;
            }
            String endTag = OHQBleDevice.this.logTag;
            return true;
        }
    };

    private IGuard allReceivedCountGuard = new IGuard() {
        @Override
        public final boolean callback(Object event, Object... args) {
            String logTag = OHQBleDevice.this.logTag;
            // True when the write index equals the number of outgoing blocks, that is, every block
            // has been written.
            boolean result = receivedCount == characteristicValues.size();
            String endTag = OHQBleDevice.this.logTag;
            return result;
        }
    };

    // Matches the response to the pending use check request and consumes that request
    private IGuard useCheckResponseGuard = new IGuard() {
        @Override
        public final boolean callback(Object event, Object... args) {
            String logTag = OHQBleDevice.this.logTag;
            BLECharacteristic characteristic = (BLECharacteristic) args[0];
            byte[] data = (byte[]) args[1];
            // Matches only BLOCK_COM_IN_01, compared case-sensitively here, with a length byte at
            // least that of a use-check command and bytes 2 (low nibble), 3 and 4 echoing the
            // random bytes.
            if (characteristic.getUuid().compareTo(BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_01.toString()) == 0
                    && data[0] >= OHQWlCommand.getUseCheckCommandLength() && pendingHeader != null
                    && (data[2] & 0xf) == pendingHeader[0] && data[3] == pendingHeader[1]
                    && data[4] == pendingHeader[2]) {
                pendingHeader = null;
                // A match consumes pendingHeader even when byte 6 differs; only -25 lets
                // USE_CHECKING end, otherwise the next timeout sends a new request.
                if (-25 == data[6]) {
                    String endTag = OHQBleDevice.this.logTag;
                    return true;
                }
            }
            String endTag = OHQBleDevice.this.logTag;
            return false;
        }
    };

    private IGuard isBlockComInResponseGuard = new IGuard() {
        @Override
        public final boolean callback(Object event, Object... args) {
            String logTag = OHQBleDevice.this.logTag;
            BLECharacteristic characteristic = (BLECharacteristic) args[0];
            boolean result = characteristic.getUuid()
                    .compareToIgnoreCase(BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_01.toString()) == 0
                    || characteristic.getUuid()
                    .compareToIgnoreCase(BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_02.toString()) == 0
                    || characteristic.getUuid()
                    .compareToIgnoreCase(BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_03.toString()) == 0
                    || characteristic.getUuid()
                    .compareToIgnoreCase(BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_04.toString()) == 0;
            String endTag = OHQBleDevice.this.logTag;
            return result;
        }
    };

    private IGuard isDeviceInformationGuard = new IGuard() {
        @Override
        public final boolean callback(Object event, Object... args) {
            String logTag = OHQBleDevice.this.logTag;
            if (!StateMachine.checkEventArgs(new Class[]{BLECharacteristic.class, byte[].class, ErrorInfo.class}, args)) {
                return false;
            }
            BLECharacteristic characteristic = (BLECharacteristic) args[0];
            String endTag = OHQBleDevice.this.logTag;
            // The service UUID decides, so any device-information characteristic passes and
            // storeDeviceInfoAction then picks the ones it keeps.
            return characteristic != null && characteristic.getBleService().getUuid()
                    .equalsIgnoreCase(BLEUuids.Service.DEVICE_INFORMATION.toString());
        }
    };

    private IIssueEventResult issueEventCallback = new IIssueEventResult() {
        @Override
        public final void callback(Object event, EIssueEventResult result) {
            EIssueEventResult successResult = EIssueEventResult.SUCCESS;
            DebugObject debugObject = OHQBleDevice.this.debugObject;
            String tag = TAG;
            StateMachine stateMachine = OHQBleDevice.this.stateMachine;
        }
    };


    /**
     * Returns null for a null device; otherwise the cached object for that address, or a new one
     * that is put into the cache. Synchronized on the class, so two callers cannot create two
     * objects for one address.
     */
    protected static synchronized OHQBleDevice getInstance(BLEDevice bleDevice, Context context)
    {
        OHQBleDevice instance;

        if (bleDevice == null)
        {
            instance = null;
        }
        else
        {
            instance = deviceCache.get(bleDevice.getAddress());

            if (instance != null)
            {
                bleDevice.getAddress();
            }
            else
            {
                OhqLog.info(TAG, DebugLog.eLogKind.M, "new OHEBleDevice(", bleDevice.getAddress(), ")");
                instance = new OHQBleDevice(bleDevice, context);
                deviceCache.put(bleDevice.getAddress(), instance);
            }
        }

        return instance;
    }

    private OHQBleDevice(BLEDevice bleDevice, Context context)
    {
        debugObject = new DebugObject();

        // Every log line of this device carries its address in the tag.
        logTag = TAG + "(" + bleDevice.getAddress() + ")";

        currentError = OHQErrorCode.makeError(0);

        parameters = ObjectCopy.deepCopy(defaultParameters);

        stateMachine = null;
        state = 2;

        this.mBleDevice = bleDevice;
        this.context = context;
        // BLE callbacks are set at once; the first event they raise builds the state machine and
        // the handler through getStateMachine.
        this.mBleDevice.setOnGattCommunicationCallback(this.bleGattCallback);
        this.mBleDevice.setOnDeviceStateChangeCallback(this.bleDeviceStateCallback);
        this.bleManager = BLEManager.getInstance(context);
        this.intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        this.intentFilter.addAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        this.localFilter.addAction("ACTION_NOTIFICATION_POSTED");

    }

    /**
     * Number of response packets expected, derived from the length byte of the first packet.
     */
    private int getExpectedPacketCount()
    {
        byte[] firstPacket = descriptorValues.get(blockComInUuids[0]);
        // Rounds the length byte up to whole blocks of the first block's size, capped at the
        // block-in count. Length 45 with a 20-byte first block gives 44 / 20 + 1 = 3; length 0
        // gives -1 / 20 + 1 = 1 by integer division; no first block gives 1.
        int count = firstPacket != null && firstPacket.length != 0
                ? Math.min((DataConvert.byteToUint8(firstPacket[0]) - 1) / firstPacket.length + 1, blockComInUuids.length) : 1;
        return count;
    }

    private IGuard hasPendingWlCommandGuard = new IGuard() {
        @Override
        public final boolean callback(Object o, Object... os) {
            String tag = OHQBleDevice.this.logTag;
            // True while a WL command waits in the queue; checked on WAIT_WL_COMMAND to start the
            // next send.
            return !OHQBleDevice.this.wlCommandQueue.isEmpty();
        }
    };

    private IGuard hasPendingSysCommandGuard = new IGuard() {
        @Override
        public final boolean callback(Object o, Object... os) {
            String tag = OHQBleDevice.this.logTag;
            return !OHQBleDevice.this.sysCommandQueue.isEmpty();
        }
    };

    private IGuard isDeviceInfoGuard = new IGuard() {
        @Override
        public final boolean callback(Object o, Object... os) {
            String tag = OHQBleDevice.this.logTag;
            // A null or empty key list ends the reading.
            return OHQBleDevice.this.pendingAddresses == null || OHQBleDevice.this.pendingAddresses.size() == 0;
        }
    };

    /**
     * lastResult must be non-null whenever READING_DEVICE_INFORMATION evaluates its
     * transitions.
     */
    private IGuard isReadFailedGuard = new IGuard() {
        @Override
        public final boolean callback(Object o, Object... os) {
            String tag = OHQBleDevice.this.logTag;
            // lastResult is set at command entry and whenever a read is started, so it is non-null
            // while this guard can run.
            return !OHQBleDevice.this.lastResult.isSuccess();
        }
    };

    // Timeouts are configured in seconds; a non-positive setting yields -1
    private ITimeout systemCommTimeout = new ITimeout() {
        @Override
        public final int get() {
            // 10 seconds becomes 10000; 0 or a negative setting becomes -1.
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

    private ITimeout wlCommandSendingTimeout = new ITimeout() {
        @Override
        public final int get() {
            // Taken from the current command in seconds, with no clamping; currentWlCommand is set
            // whenever WRITING_COM_OUT is active.
            return OHQBleDevice.this.currentWlCommand.getWlCommandSendingTimeout() * 1000;
        }
    };

    private ITimeout sysCommandSendingTimeout = new ITimeout() {
        @Override
        public final int get() {
            // Same for the current system command, which is set whenever WRITING_SYSTEM_COM is
            // active.
            return OHQBleDevice.this.currentSysCommand.getSysCommandSendingTimeout() * 1000;
        }
    };

    private ITimeout fixedTimeout = new ITimeout() {
        @Override
        public final int get() {
            // Interval after which USE_CHECKING re-enters itself and sends a new use-check
            // request.
            return 1000;
        }
    };

	/**
	 * Issues the event synchronously and returns true only when the machine reports SUCCESS; the
	 * public methods turn false into error code 12, or into 6 or 12 for the send calls.
	 */
	private Boolean issueEventAndReport(Object e, Object... data) {
		EIssueEventResult eIssueEventResult = getStateMachine().issueEventSync(e, data);
		Boolean ret = eIssueEventResult == EIssueEventResult.SUCCESS;
        issueEventCallback.callback(e, eIssueEventResult);
		return ret;
	}

    /**
     * Queues the event without waiting for it to be handled; all BLE-layer callbacks use this
     * path.
     */
    static void issueEventAsync(OHQBleDevice device, Object event, Object[] data) {
        String.valueOf(event);
        device.getStateMachine().issueEventAsync(event, null, data);
    }

    /**
     * Seeded from the current time plus the free heap memory of the runtime.
     */
    static Random createRandom() {
        long currentTimeMillis = System.currentTimeMillis();
        long freeMemory = Runtime.getRuntime().freeMemory();
        Random random = new Random(currentTimeMillis + freeMemory);
        DateFormat format = new SimpleDateFormat("yyyy/MM/dd_HH:mm:ss.SSS");
        Date date = new Date(currentTimeMillis);
        format.format(date);
        return random;
    }

	/**
	 * Builds the machine once, under this object's monitor, together with the handler thread for
	 * app callbacks; later calls only return it. States are created before the transitions that
	 * name them, and active() runs last.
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
            communicatingState = new State(stateMachine, stateChangeAction, null, null, "DISCONNECTING");
            // Both a failed connect and a BLE disconnect pass this junction, whose single
            // transition runs finishAction on the way to DISCONNECTED.
            JunctionPseudoState disconnectJunction = new JunctionPseudoState(stateMachine, "DISCONNECT_JUNCTION");

            // State=CONNECTING Region
            Region connectingRegion = connectingState.addRegion();
            // CONNECTING runs WAIT_BLE_CONNECTED (starts the link), SETTING_WL for state 1 or 3,
            // then READING_DEVICE_NAME and END_CONNECTING.
            State wait_ble_connected = new State(connectingRegion, connectAction, null, null, "WAIT_BLE_CONNECTED");
            State setting_wl = new State(connectingRegion, null, wakeupWaitAction, null, "SETTING_WL");
            ChoicePseudoState branchWlSetting = new ChoicePseudoState(connectingRegion, "BRANCH_WL_SETTING");
            State readingDeviceName = new State(connectingRegion, null, readDeviceNameAction, changeAliasAction, "READING_DEVICE_NAME");
            SinkState endConnecting = new SinkState(connectingRegion, "END_CONNECTING");

            // State=SETTING_WL Region
            Region setting_wlRegion = setting_wl.addRegion();
            // SETTING_WL order: optional MTU and priority, block notification 1, then for other
            // than state 3 system COM, user confirmation and block notifications 2 to 4, then
            // optional streaming and optional use check.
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
            ChoicePseudoState branchStreamComEnable2 = new ChoicePseudoState(setting_wlRegion, "BRANCH_STREAM_COM_ENABLE");
            State use_checking = new State(setting_wlRegion, sendUseCheckAction, null, null, "USE_CHECKING");
            State confirm_wl_user = new State(setting_wlRegion, clearStateAction, null, null, "CONFIRM_WL_USER");
            SinkState endSettingWl = new SinkState(setting_wlRegion, "END_SETTING_WL");
            ChoicePseudoState branchUseCheckingMode = new ChoicePseudoState(setting_wlRegion, "BRANCH_USE_CHECKING_MODE");

            // State=CONFIRM_WL_USER Region
            Region confirm_wl_userRegion = confirm_wl_user.addRegion();
            // User confirmation: check encryption with the 0x02 frame, then register (connect mode
            // 0) or authenticate, each answered on SYSTEM_COM.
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
            // CONNECTED chooses WLP_MODE for state 1 or 3 and STP_MODE otherwise;
            // GET_DEVICE_DETAILS returns to this choice when done.
            ChoicePseudoState branchConnectMode = new ChoicePseudoState(connectedRegion, "BRANCH_CONNECT_MODE");
            communicationState = new State(connectedRegion, null, null, null, "WLP_MODE");
            State stp_mode = new State(connectedRegion, null, null, null, "STP_MODE");
            State get_device_details = new State(connectedRegion, getDeviceDetailsAction, null, null, "GET_DEVICE_DETAILS");

            // State=WLP_MODE Region
            Region wlp_modeRegion = communicationState.addRegion();
            // Three entry actions: clear WL state, clear system state, mark the command idle.
            State wait_wl_command = new State(wlp_modeRegion, resetWlStateAction, null, null, "WAIT_WL_COMMAND").addEntry(resetSysStateAction).addEntry(markIdleAction);
            State wl_command_sending = new State(wlp_modeRegion, stepCompleteAction, null, null, "WL_COMMAND_SENDING");
            ChoicePseudoState branchRetryWlCommand = new ChoicePseudoState(wlp_modeRegion, "BRANCH_RETRY_WL_COMMAND");
            // A WL exchange: WL_COMMAND_SENDING writes the blocks, WL_COMMAND_RECEIVING collects
            // the reply, BRANCH_CHECK_RESPONSE_LENGTH either reports it or goes through
            // CHANGE_MTU_DEFAULT.
            State wl_command_receiving = new State(wlp_modeRegion, readFirstBlockAction, null, null, "WL_COMMAND_RECEIVING");
            ChoicePseudoState branchCheckResponseLength = new ChoicePseudoState(wlp_modeRegion, "BRANCH_CHECK_RESPONSE_LENGTH");
            State change_mtu_default = new State(wlp_modeRegion, updateBlockSizeAction, null, null, "CHANGE_MTU_DEFAULT");
            // A system exchange: CHECKING_SYS_COM makes sure SYSTEM_COM notifies, then
            // SYS_COMMAND_SENDING writes and waits for the reply.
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
            // The four-argument form names no event: guard, target, action; such transitions act
            // as completion or condition transitions, as in WAIT_WL_COMMAND.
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
            // Choice branches take the guard, then target and action for true, then target and
            // action for false.
            branchWlSetting.setTransaction(isStateAwaitingGuard, setting_wl, null, null, readingDeviceName, null, null);
            setting_wl.setTransaction(null, readingDeviceName, null, null);
            // Only active while SETTING_WL holds; a block-in value arriving here cancels through
            // timeoutCancelAction.
            setting_wl.setTransaction("EVT_CHECK_OTHER_APP_CONNECTING", isBlockComInResponseGuard, null, timeoutCancelAction, null);
            readingDeviceName.setTransaction("EVT_ON_CHARACTERISTIC_CHANGED", isDeviceNameGuard, endConnecting, null, null);
            readingDeviceName.setTransaction(null, endConnecting, null, null);

            // State=SETTING_WL Region Transition
            branchChangeMtu.setTransaction(needsMtuRequestGuard, change_mtu, null, null, enabling_block_com_1, null, null);
            change_mtu.setTransaction("EVT_ON_MTU_CHANGED", null, change_connection_priority, mtuChangedAction, null);
            change_connection_priority.setTransaction(null, enabling_block_com_1, null, null);
            enabling_block_com_1.setTransaction("EVT_ON_SET_NOTIFICATION", isResultSuccessGuard, branchStreamComEnable1, null, null);
            branchStreamComEnable1.setTransaction(isStateThreeGuard, branchStreamComEnable2, null, null, enabling_system_com, null, null);
            enabling_system_com.setTransaction("EVT_ON_SET_NOTIFICATION", isResultSuccessGuard, confirm_wl_user, null, null);
            confirm_wl_user.setTransaction(null, disabling_system_com, null, null);
            disabling_system_com.setTransaction("EVT_ON_SET_NOTIFICATION", isResultSuccessGuard, enabling_block_com_2, null, null);
            enabling_block_com_2.setTransaction("EVT_ON_SET_NOTIFICATION", isResultSuccessGuard, enabling_block_com_3, null, null);
            enabling_block_com_3.setTransaction("EVT_ON_SET_NOTIFICATION", isResultSuccessGuard, enabling_block_com_4, null, null);
            enabling_block_com_4.setTransaction("EVT_ON_SET_NOTIFICATION", isResultSuccessGuard, branchStreamComEnable2, null, null);
            // Streaming is enabled only when supported and its descriptor is absent of an enabled
            // value; otherwise setup goes straight to the use-check choice.
            branchStreamComEnable2.setTransaction(canEnableStreamingGuard, enabling_stream_com, null, null, branchUseCheckingMode, null, null);
            enabling_stream_com.setTransaction("EVT_ON_SET_NOTIFICATION", isResultSuccessGuard, branchUseCheckingMode, null, null);
            branchUseCheckingMode.setTransaction(isUseCheckRequiredGuard, use_checking, null, null, endSettingWl, null, null);
            // Setup advances only when useCheckResponseGuard matches; the fixed timeout below
            // re-enters USE_CHECKING and resends.
            use_checking.setTransaction("EVT_CHECK_OTHER_APP_CONNECTING", useCheckResponseGuard, endSettingWl, null, null);

            // State=CONFIRM_WL_USER Region Transition
            confirming_encryption.setTransaction("EVT_ON_CHARACTERISTIC_CHANGED", isSystemComResponse82Guard, branchEncrypted, clearStateAction, null);
            branchEncrypted.setTransaction(isEncryptedGuard, branchPairingMode, null, null, confirming_encryption, null, null);
            branchPairingMode.setTransaction(isDirectConnectGuard, registering_user, null, null, authenticating_user, null, null);
            registering_user.setTransaction("EVT_ON_CHARACTERISTIC_CHANGED", isSystemComResponse80Guard, branchRegistered, null, null);
            // Success ends user confirmation; failure parks in CONFIRM_FAILED while the cancel
            // action ends the connection.
            branchRegistered.setTransaction(isRegisteredGuard, end_confirm_wl_user, null, null, confirm_failed, cancelRegisterFailedAction, null);
            authenticating_user.setTransaction("EVT_ON_CHARACTERISTIC_CHANGED", isSystemComResponse81Guard, branchAuthenticated, null, null);
            branchAuthenticated.setTransaction(isAuthenticatedGuard, end_confirm_wl_user, null, null, confirm_failed, authenticateFailedAction, null);

            // State=CONNECTED Region Transition
            branchConnectMode.setTransaction(isStateAwaitingGuard, communicationState, null, null, stp_mode, null, null);
            // GET_DEVICE_DETAILS can start from STP_MODE or from an idle WAIT_WL_COMMAND.
            stp_mode.setTransaction("CMD_GET_DEVICE_DETAILS", null, get_device_details, null, null);
            get_device_details.setTransaction(null, branchConnectMode, notifyDetailsAction, null);
            // In STP connections notifications keep reaching the GATT callback while details are
            // being read.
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
            communicationState.setTransaction("EVT_CHECK_OTHER_APP_CONNECTING", unmatchedResponseGuard, null, checkCancelAction, null);
            communicationState.setTransaction("EVT_ON_CHARACTERISTIC_CHANGED", isStreamComGuard, null, streamingAction, null);
            communicationState.setTransaction("CMD_SEND_WL_COMMAND", null, null, enqueueWlCommandAction, null);
            communicationState.setTransaction("CMD_SEND_SYS_COMMAND", null, null, enqueueSysCommandAction, null);
            communicationState.setTransaction("CMD_CLEAR_COMMAND_LIST", null, null, clearQueuesAction, null);

            // State=WLP_MODE Region Transition
            wait_wl_command.setTransaction(hasPendingWlCommandGuard, wl_command_sending, dequeueWlCommandAction, null);
            wait_wl_command.setTransaction(hasPendingSysCommandGuard, checking_sys_com, nextSysCommandAction, null);
            wait_wl_command.setTransaction("CMD_GET_DEVICE_DETAILS", null, get_device_details, null, null);
            // The first block-in value ends sending and starts receiving, storing that value on
            // the way.
            wl_command_sending.setTransaction("EVT_ON_CHARACTERISTIC_CHANGED", isBlockComInAnyGuard, wl_command_receiving, storeReadBlockAction, null);
            wl_command_sending.setTransaction("EVT_ON_WRITE_CHARACTERISTIC", isErrorResultGuard, wait_wl_command, wlFailAction, null);
            wl_command_receiving.setTransaction(null, branchCheckResponseLength, null, null);
            // The true path finishes the exchange through wlResponseAction; the false path goes
            // through CHANGE_MTU_DEFAULT, whose completion reports error 27.
            branchCheckResponseLength.setTransaction(checkResponseLengthGuard, wait_wl_command, wlResponseAction, null, change_mtu_default, null, null);
            change_mtu_default.setTransaction(null, null, wait_wl_command, wlBlockSizeChangedAction, null);
            // With a retry number of 2: the first send counts 1, a timeout resends and counts 2,
            // the next timeout reports error 9.
            branchRetryWlCommand.setTransaction(wlRetryGuard, wl_command_sending, null, null, wait_wl_command, wlTimeoutAction, null);
            checking_sys_com.setTransaction("EVT_ON_SET_NOTIFICATION", isResultSuccessGuard, sys_command_sending, null, null);
            checking_sys_com.setTransaction(null, sys_command_sending, null, null);
            // Any SYSTEM_COM value ends the system exchange; the reply is not compared with the
            // request.
            sys_command_sending.setTransaction("EVT_ON_CHARACTERISTIC_CHANGED", isSystemComGuard, wait_wl_command, sysResponseAction, null);
            sys_command_sending.setTransaction("EVT_ON_WRITE_CHARACTERISTIC", isErrorResultGuard, wait_wl_command, sysFailAction, null);
            // Same count rule as the WL branch, using retryCount and the system command's retry
            // number.
            branchRetrySysCommand.setTransaction(sysRetryGuard, sys_command_sending, null, null, wait_wl_command, sysTimeoutAction, null);

            // State=WL_COMMAND_SENDING Region Transition
            writing_com_out.setTransaction("EVT_ON_WRITE_CHARACTERISTIC", isSuccessResultGuard, writing_com_out, null, null);

            // State=WL_COMMAND_RECEIVING Region Transition
            receiving_com_in.setTransaction(null, lastResponseReceivedGuard, branchReadCompleted, null, null);
            receiving_com_in.setTransaction("EVT_ON_CHARACTERISTIC_CHANGED", isBlockComInAnyGuard, null, storeReadBlockAction, null);
            // Missing blocks are fetched in READING_MISS_COM_IN, which returns here after each
            // stored block. The loop repeats until allResponsesReceivedGuard passes.
            branchReadCompleted.setTransaction(allResponsesReceivedGuard, end_wl_command_receiving, null, null, reading_miss_com_in, null, null);
            reading_miss_com_in.setTransaction("EVT_ON_CHARACTERISTIC_CHANGED", isBlockComInAnyGuard, branchReadCompleted, storeReadBlockAction, null);

            // State=GET_DEVICE_DETAILS Region Transition
            reading_device_information.setTransaction(isDeviceInfoGuard, end_get_device_details, null, null);
            reading_device_information.setTransaction(isReadFailedGuard, end_get_device_details, null, null);
            reading_device_information.setTransaction("EVT_ON_CHARACTERISTIC_CHANGED", isDeviceInformationGuard, reading_device_information, storeDeviceInfoAction, null);

            // Timeout Transition
            ITimeout systemCommTimeout = this.systemCommTimeout;
            confirming_encryption.setTransaction(null, confirming_encryption, null, systemCommTimeout, systemCommTimeout, issueEventCallback, "TIMEOUT_SYSTEM_COM");
            systemCommTimeout = this.systemCommTimeout;
            registering_user.setTransaction(null, registering_user, null, systemCommTimeout, systemCommTimeout, issueEventCallback, "TIMEOUT_SYSTEM_COM");
            systemCommTimeout = this.systemCommTimeout;
            authenticating_user.setTransaction(null, authenticating_user, null, systemCommTimeout, systemCommTimeout, issueEventCallback, "TIMEOUT_SYSTEM_COM");
            // No target: on timeout the state stays and the connection is cancelled with BLE error
            // 19.
            setting_wl.setTransaction(null, null, cancelByErrorAction, communicationPreparationTimeout, null, issueEventCallback, "TIMEOUT_SETTING_WL");
            writing_com_out.setTransaction(null, branchRetryWlCommand, incrementCounterAction, wlCommandSendingTimeout, null, issueEventCallback, "TIMEOUT_WL_COMMAND_SENDING");
            // A receive timeout re-reads missing blocks instead of failing the command.
            receiving_com_in.setTransaction(null, reading_miss_com_in, null, wlCommandReceivingTimeout, null, issueEventCallback, "TIMEOUT_WL_COMMAND_RECEIVING");
            writing_system_com.setTransaction(null, branchRetrySysCommand, null, sysCommandSendingTimeout, null, issueEventCallback, "TIMEOUT_SYS_COMMAND_SENDING");
            // Resends the use-check request every 1000 until a matching reply arrives.
            use_checking.setTransaction(null, use_checking, null, fixedTimeout, null, issueEventCallback, "TIMEOUT_USE_CHECK_COMMAND_SENDING");

            stateMachine.active();
		}
		return stateMachine;
	}

    /**
     * A null current command is left as is, so the status is written only while a command is
     * active.
     */
    static void setCurrentWlCommandStatus(OHQBleDevice device, int status) {
        OHQWlCommand command = device.currentWlCommand;
        if (command != null) {
            command.state = status;
        }
    }

    /**
     * BLE-layer parameters plus this layer's defaults for the given keys, or all defaults when
     * keys is null; values of a connected device are read with getDeviceParameter.
     */
    public static synchronized Bundle getParameter(final Collection<String> keys) {
        Bundle bleParams = BLEDevice.getParameter(keys);
        Collection<String> selectKeys = keys == null ? defaultParameters.keySet() : keys;
        Bundle selectDefaultParams = ObjectCopy.SelectCopy(defaultParameters, selectKeys);
        bleParams.putAll(selectDefaultParams);
        return bleParams;
    }

    static void initSessionInfo(OHQBleDevice device) {
        // params refers to the live parameters Bundle; finishAction reads it before resetting
        // parameters for that reason.
        device.commandState.extraParams = OHQBleManager.settings;
        device.commandState.params = device.parameters;
    }

    static void unregisterReceivers(OHQBleDevice device) {
        // Unregistering a receiver that was never registered throws on Android; ignoring the
        // exception lets this run before any registration and on every session end.
        try {
            device.context.unregisterReceiver(device.phoneStateReceiver);
            LocalBroadcastManager.getInstance(device.context).unregisterReceiver(device.notificationServiceReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Starts a new count of user-confirmation writes or system command attempts.
     */
    private void clearState() {
        // Called on the 0x82 reply, on CONFIRM_WL_USER entry and on WAIT_WL_COMMAND entry.
        retryCount = 0;
    }

    /**
     * Forgets the blocks and the attempt count of the last WL command.
     */
    private void resetBlockState() {
        // Called only from WAIT_WL_COMMAND entry, between two WL commands.
        communicationState2 = 0;
        receivedCount = 0;
    }

    /**
     * Prepares one send attempt of the current WL command: writing starts again from the first
     * block, and blocks received for an earlier attempt are dropped.
     */
    private void prepareCommunication() {
        // Called on every entry into WL_COMMAND_SENDING, including retries, while the attempt
        // counter is kept.
        receivedCount = 0;
        descriptorValues.clear();
    }


    @Override
    public int getDeviceState() {
        // 0 until the machine enters its first state, then 1 to 4.
        return currentDeviceState;
    }

    @Override
    public String getDeviceAddress() {
        String address = mBleDevice.getAddress();
        return address;
    }

    @Override
    public void setOnDeviceStateChangeCallback(@Nullable final OHQOnDeviceStateChangeCallback callback) {
        // The lock is also held while the callback runs on the handler thread, so this waits for a
        // running state notification.
        synchronized (deviceStateLock) {
            deviceStateCallback = callback;
        }
    }

    @Override
    public void setOnGattCommunicationCallback(@Nullable OHQOnGattCommunicationCallback gattCommunicationCallback) {
        synchronized (gattCallbackLock) {
            gattCallback = gattCommunicationCallback;
        }
    }

    @Override
    public void setOnReceiveSysCommandCallback(@Nullable OHQOnReceiveSysCommandCallback receiveSysCommandCallback) {
        synchronized (receiveSysCommandLock) {
            sysCommandCallback = receiveSysCommandCallback;
        }
    }

    @Override
    public void setOnReceiveWlCommandCallback(@Nullable OHQOnReceiveWlCommandCallback receiveWlCommandCallback) {
        synchronized (receiveWlCommandLock) {
            wlCommandCallback = receiveWlCommandCallback;
        }
    }

    @Override
    public void setOnStreamingCallback(@Nullable OHQOnStreamingCallback onStreamingCallback) {
        synchronized (streamingLock) {
            streamingCallback = onStreamingCallback;
        }
    }

    @Override
    public ErrorInfo getDeviceDetails(@Nullable OHQOnGetDeviceDetailsCallback getDeviceDetailsCallback) {
        ErrorInfo error;

        // The plain form asks for all four detail keys. False from the call is reported as code 12.
        Boolean result = issueEventAndReport("CMD_GET_DEVICE_DETAILS", getDeviceDetailsCallback, new ArrayList<String>(Arrays.asList(
                OHQDeviceDetailsKey.SYSTEM_ID, OHQDeviceDetailsKey.FIRMWARE_REVISION, OHQDeviceDetailsKey.SOFTWARE_REVISION, OHQDeviceDetailsKey.SERIAL_NO)));
        if (result) {
            error = OHQErrorCode.makeError(0);
        } else {
            OhqLog.warn(logTag, DebugLog.eLogKind.M, "illegal call");
            error = OHQErrorCode.makeError(12);
        }

        return error;
    }

    @Override
    public ErrorInfo getDeviceDetailsWithKey(@Nullable OHQOnGetDeviceDetailsCallback getDeviceDetailsCallback, @Nullable ArrayList<String> keyArrayList) {
        ErrorInfo error;

        Boolean result = issueEventAndReport("CMD_GET_DEVICE_DETAILS", getDeviceDetailsCallback, keyArrayList);
        if (result) {
            error = OHQErrorCode.makeError(0);
        } else {
            OhqLog.warn(logTag, DebugLog.eLogKind.M, "illegal call");
            error = OHQErrorCode.makeError(12);
        }

        return error;
    }

    @Override
    public void setNotificationSetting(ArrayList<OHQNotificationSetting> settings) {
        synchronized (this) {
            // The settings are replaced first, then both receivers are unregistered and registered
            // again, so repeated calls do not register them twice.
            notificationSettings = settings;
        }
        unregisterReceivers(this);
        context.registerReceiver(phoneStateReceiver, intentFilter);
        LocalBroadcastManager.getInstance(context).registerReceiver(notificationServiceReceiver, localFilter);
    }

    @Override
    public ErrorInfo setNotificationValue(@NonNull final BLECharacteristic bleCharacteristic, final boolean notificationOn) {
        ErrorInfo error;

        Boolean result = issueEventAndReport("EVT_SET_NOTIFICATION", bleCharacteristic, notificationOn);
        if (result) {
            error = OHQErrorCode.makeError(0);
        } else {
            OhqLog.error(logTag, DebugLog.eLogKind.M, "illegal call");
            error = OHQErrorCode.makeError(12);
        }

        return error;
    }
    @Override
    public ErrorInfo setNotificationValue(@NonNull final UUID serviceUuid, @NonNull final UUID characteristicUuid, final boolean notificationOn) {
        // The UUID forms look the object up on the BLE device and delegate to the object form.
        BLECharacteristic bleCharacteristic = mBleDevice.searchBLECharacteristic(serviceUuid, characteristicUuid);
        return setNotificationValue(bleCharacteristic, notificationOn);
    }

    @Override
    public ErrorInfo readCharacteristic(@NonNull final BLECharacteristic bleCharacteristic) {
        ErrorInfo error;

        Boolean result = issueEventAndReport("EVT_READ_CHARACTERISTIC", bleCharacteristic);
        if (result) {
            error = OHQErrorCode.makeError(0);
        } else {
            OhqLog.error(logTag, DebugLog.eLogKind.M, "illegal call");
            error = OHQErrorCode.makeError(12);
        }

        return error;
    }
    @Override
    public ErrorInfo readCharacteristic(@NonNull final UUID serviceUuid, @NonNull final UUID characteristicUuid) {
        BLECharacteristic bleCharacteristic = mBleDevice.searchBLECharacteristic(serviceUuid, characteristicUuid);
        return readCharacteristic(bleCharacteristic);
    }

    @Override
    public ErrorInfo writeCharacteristic(@NonNull final BLECharacteristic bleCharacteristic, @NonNull final byte[] value, int writeType) {
        ErrorInfo error;

        Boolean result = issueEventAndReport("EVT_WRITE_CHARACTERISTIC", bleCharacteristic, value, writeType);
        if (result) {
            error = OHQErrorCode.makeError(0);
        } else {
            OhqLog.error(logTag, DebugLog.eLogKind.M, "illegal call");
            error = OHQErrorCode.makeError(12);
        }

        return error;
    }
    @Override
    public ErrorInfo writeCharacteristic(@NonNull final UUID serviceUuid, @NonNull final UUID characteristicUuid, @NonNull final byte[] value, int writeType) {
        BLECharacteristic bleCharacteristic = mBleDevice.searchBLECharacteristic(serviceUuid, characteristicUuid);
        return writeCharacteristic(bleCharacteristic, value, writeType);
    }

    @Override
    public ErrorInfo readDescriptor(@NonNull final BLEDescriptor bleDescriptor) {
        ErrorInfo error;

        Boolean result = issueEventAndReport("EVT_READ_DESCRIPTOR", bleDescriptor);
        if (result) {
            error = OHQErrorCode.makeError(0);
        } else {
            OhqLog.error(logTag, DebugLog.eLogKind.M, "illegal call");
            error = OHQErrorCode.makeError(12);
        }

        return error;
    }
    @Override
    public ErrorInfo readDescriptor(@NonNull final UUID serviceUuid, @NonNull final UUID characteristicUuid, @NonNull final UUID descriptorUuid) {
        BLEDescriptor bleDescriptor = mBleDevice.searchBLEDescriptor(serviceUuid, characteristicUuid, descriptorUuid);
        return readDescriptor(bleDescriptor);
    }

    @Override
    public ErrorInfo writeDescriptor(@NonNull final BLEDescriptor bleDescriptor, @NonNull final byte [] value) {
        ErrorInfo error;

        Boolean result = issueEventAndReport("EVT_WRITE_DESCRIPTOR", bleDescriptor, value);
        if (result) {
            error = OHQErrorCode.makeError(0);
        } else {
            OhqLog.error(logTag, DebugLog.eLogKind.M, "illegal call");
            error = OHQErrorCode.makeError(12);
        }

        return error;
    }
    @Override
    public ErrorInfo writeDescriptor(@NonNull final UUID serviceUuid, @NonNull final UUID characteristicUuid, @NonNull final UUID descriptorUuid, @NonNull final byte[] value) {
        BLEDescriptor bleDescriptor = mBleDevice.searchBLEDescriptor(serviceUuid, characteristicUuid, descriptorUuid);
        return writeDescriptor(bleDescriptor, value);
    }

    @Override
    public BLECharacteristic searchBLECharacteristic(final UUID serviceUuid, final UUID characteristicUuid) {
        BLECharacteristic bleCharacteristic = mBleDevice.searchBLECharacteristic(serviceUuid, characteristicUuid);
        return bleCharacteristic;
    }

    @Override
    public BLEDescriptor searchBLEDescriptor(final UUID serviceUuid, final UUID characteristicUuid, final UUID descriptorUuid) {
        BLEDescriptor bleDescriptor = mBleDevice.searchBLEDescriptor(serviceUuid, characteristicUuid, descriptorUuid);
        return bleDescriptor;
    }

    @Override
    public BLEService[] getServices(UUID[] uuids) {
        BLEService[] services = mBleDevice.getServices(uuids);
        return services;
    }

    @Override
    public int getMaxCommandSize() {
        // Example: blockLength 16 with 4 block-out UUIDs gives 64, while 23 with 3 gives 69,
        // rounded down to 68. serviceUuids is set by connectAction, so this needs a connect with
        // state 1 or 3 first.
        int ableLength = blockLength *  serviceUuids.length;

        // round down to an even number
        if (ableLength % 2 != 0) {
            ableLength -= (ableLength % 2);
        }

        return ableLength;
    }


    @Override
    public ErrorInfo connect(final int encrypt, final int numberBond, final int retryCount) {
        return connect(encrypt, null, numberBond, retryCount);
    }

    @Override
    public ErrorInfo connect(final int encrypt, @Nullable final byte[] passkey, final int numberBond, final int retryCount) {
        OhqLog.info(logTag, DebugLog.eLogKind.M, "(", encrypt, ", ", DataConvert.byteToHexString(passkey), ", ", numberBond, ", ", retryCount, ")");
        OhqLog.info(logTag, DebugLog.eLogKind.M, "Param : ", parameters);
        ErrorInfo error;

        // encrypt is reduced to 0 or 1; numberBond becomes the state field and retryCount is
        // passed on as the second argument of BLEDevice.connect.
        Boolean result = issueEventAndReport("CMD_CONNECT", encrypt == 0 ? 0 : 1, passkey, numberBond, retryCount);
        if (result) {
            error = OHQErrorCode.makeError(0);
        } else {
            OhqLog.warn(logTag, DebugLog.eLogKind.M, "can not call");
            error = OHQErrorCode.makeError(12);
        }

        return error;
    }

    @Override
    public ErrorInfo connectCancel(ErrorInfo errorInfo) {
        DebugLog.eLogKind kind;
        kind = DebugLog.eLogKind.S;
        OhqLog.info(logTag, kind, errorInfo);

        ErrorInfo returnErrorInfo;
        boolean ret;
        // A null error becomes code 0 before the cancel is issued.
        if (errorInfo == null) {
            errorInfo = OHQErrorCode.makeError(0);
        }

        ret = issueEventAndReport("CMD_CONNECT_CANCEL", errorInfo);
        if (ret) {
            returnErrorInfo = OHQErrorCode.makeError(0);
        } else {
            OhqLog.warn(logTag, DebugLog.eLogKind.M, "can not call");
            returnErrorInfo = OHQErrorCode.makeError(12);
        }

        kind = DebugLog.eLogKind.E;
        OhqLog.info(logTag, kind, returnErrorInfo);
        return returnErrorInfo;
    }



    public static synchronized void setParameter(@Nullable final Bundle parameter) {
        // Only keys already known to the defaults are taken here; the whole bundle still goes to
        // the BLE layer.
        defaultParameters.putAll(ObjectCopy.SelectCopy(parameter, defaultParameters.keySet()));
        BLEDevice.setParameter(parameter);
    }

    @Override
    public Bundle getDeviceParameter(Collection<String> keyCollection) {
        Bundle returnParam = null;

        // get ble device parameter
        returnParam = mBleDevice.getDeviceParameter(keyCollection);

        // get this parameter
        synchronized (parameters) {
            // Starts from the BLE device's values and overlays this device's values for the same
            // keys.
            returnParam.putAll(ObjectCopy.SelectCopy(parameters, keyCollection));
        }

        return returnParam;
    }

    @Override
    public ErrorInfo setDeviceParameter(final Bundle parameter) {
        ErrorInfo error = OHQErrorCode.makeError(0);

        Boolean result = issueEventAndReport("CMD_SET_DEVICE_PARAMETER", parameter);
        if (result == false) {
            error = OHQErrorCode.makeError(12);
        }
        return error;
    }

    @Override
    public SharedPreferences getPreferences(String name) {
        if (name == null) {
            return null;
        }
        // Mode 0 is Context.MODE_PRIVATE; a null name or a missing context gives null.
        SharedPreferences preferences = context != null ? context.getSharedPreferences(name, 0) : null;
        return preferences;
    }

    @Override
    public OHQStpDevice getStpApi() {
        return this;
    }

    @Override
    public OHQWlpDevice getWlpApi() {
        return this;
    }


    @Override
    public ErrorInfo sendSysCommand(@NonNull final OHQSysCommand ohqSysCommand) {
        ErrorInfo error;
        // param check
        if (ohqSysCommand == null) {
            OhqLog.warn(logTag, DebugLog.eLogKind.M, "argument is null");
            error = OHQErrorCode.makeError(8);
        } else {
            if (ohqSysCommand.getReqCommandPacketData() == null) {
                OhqLog.warn(logTag, DebugLog.eLogKind.M, "argument is null");
                error = OHQErrorCode.makeError(8);
            } else if (ohqSysCommand.getReqCommandPacketData().length > 20) {
                OhqLog.error(logTag, DebugLog.eLogKind.M, "ohqSysCommand request size is too long");
                error = OHQErrorCode.makeError(1);
            } else {
                Boolean result = issueEventAndReport("CMD_SEND_SYS_COMMAND", ohqSysCommand);
                if (result) {
                    error = OHQErrorCode.makeError(0);
                } else {
                    if (communicationState.isCurrentState()) {
                        OhqLog.warn(logTag, DebugLog.eLogKind.M, "communication busy");
                        error = OHQErrorCode.makeError(6);
                    } else {
                        OhqLog.warn(logTag, DebugLog.eLogKind.M, "illegal mode");
                        error = OHQErrorCode.makeError(12);
                    }
                }

            }
        }
        return error;
    }

    @Override
    public ErrorInfo sendWlCommand(@NonNull final OHQWlCommand ohqWlCommand) {
        ErrorInfo error;
        if (ohqWlCommand == null) {
            OhqLog.warn(logTag, DebugLog.eLogKind.M, "ohqWlCommad is null");
            error = OHQErrorCode.makeError(8);
        } else if (ohqWlCommand.getReqCommandPacketData() == null) {
            OhqLog.warn(logTag, DebugLog.eLogKind.M, "ohqWlCommad request is null");
            error = OHQErrorCode.makeError(8);
        } else if (ohqWlCommand.getReqCommandPacketData().length > getMaxCommandSize()) {
            OhqLog.error(logTag, DebugLog.eLogKind.M,"ohqWlCommad request is long " + ohqWlCommand.getReqCommandPacketData().length);
            error = OHQErrorCode.makeError(1);
        } else {
            Boolean result = issueEventAndReport("CMD_SEND_WL_COMMAND", ohqWlCommand);
            if (result) {
                error = OHQErrorCode.makeError(0);
            } else {
                if (communicationState.isCurrentState()) {
                    OhqLog.warn(logTag, DebugLog.eLogKind.M, "communication busy");
                    error = OHQErrorCode.makeError(6);
                } else {
                    OhqLog.warn(logTag, DebugLog.eLogKind.M, "illegal mode");
                    error = OHQErrorCode.makeError(12);
                }
            }
        }

        return error;
    }

    /**
     * @brief   clear command list
     * @return  result
     */
    @Override
    public ErrorInfo clearReqCommandList() {
        ErrorInfo error = OHQErrorCode.makeError(0);

        // Accepted only where WLP_MODE handles CMD_CLEAR_COMMAND_LIST; both queues are emptied,
        // but a command already in progress keeps running.
        Boolean result = issueEventAndReport("CMD_CLEAR_COMMAND_LIST");
        if (result == false) {
            OhqLog.error(logTag, DebugLog.eLogKind.M, "illegal call");
            error = OHQErrorCode.makeError(12);
        }

        return error;
    }

    /**
     * @brief   get wl command state
     * @return  wl command state
     */
    @Override
    public int getWlCommandState() {
        // The field is read once into a local, so a change to currentWlCommand between the null check and
        // the state read cannot lead to a null dereference. With no command pending the result is
        // 0.
        OHQWlCommand command = currentWlCommand;
        int state = 0;
        if (command != null) {
            state = command.state;
        }
        return state;
    }

}
