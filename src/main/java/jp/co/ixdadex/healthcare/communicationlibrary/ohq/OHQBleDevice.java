package jp.co.ixdadex.healthcare.communicationlibrary.ohq;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Telephony;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLECharacteristic;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLEDescriptor;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLEDevice;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLEManager;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.constant.BLEUuids;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.interfaces.BLEOnDeviceStateChangeCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.interfaces.BLEOnGattCommunicationCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.constant.OHQErrorCode;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces.OHQOnDeviceStateChangeCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces.OHQOnGattCommunicationCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces.OHQOnGetDeviceDetailsCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces.OHQOnReceiveSysCommandCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces.OHQOnReceiveWlCommandCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces.OHQOnStreamingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IAction;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.State;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.StateMachine;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ObjectCopy;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.WeakReferenceCache;
import jp.co.ixdadex.healthcare.matSystem.BQRecord;

/**
 * Binds one BLE device to the OHQ layer: BLE-layer callbacks become state machine events, and
 * phone, SMS and status bar alerts are forwarded to the device's custom alert characteristic.
 */
public class OHQBleDevice implements OHQStpDevice, OHQWlpDevice {

	private String logTag;

	private static final String TAG;

	private static final WeakReferenceCache<String, OHQBleDevice> deviceCache;

	private static final Bundle defaultParameters;

	private Handler handler;

	private ArrayList<String> stringList;

	private ErrorInfo errorInfo;

	private Bundle storedBundle;
	
	ArrayList<OHQNotificationSetting> notificationSettings = null;

	private String phoneState = "";

	private IntentFilter intentPhone = new IntentFilter();

	private IntentFilter intentLocal = new IntentFilter();

	private BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {

		@Override
		public final void onReceive(Context context, Intent intent) {

			NewAlert alert = null;
			String action = intent.getAction();
			if (action != null) {
				// The instance lock guards notificationSettings and phoneState. The BLE send below
				// runs after the lock is released.
				synchronized (OHQBleDevice.this) {

					if (notificationSettings != null) {
						for (OHQNotificationSetting setting : notificationSettings) {
							// For phone and SMS settings the package name field holds the intent
							// action string, so matching is done against the action. Only the
							// first matching setting is used, because the break below leaves the
							// loop.
							if (action.equalsIgnoreCase(setting.getAppPackageName())) {
								switch (action) {

								case TelephonyManager.ACTION_PHONE_STATE_CHANGED:
									alert = NewAlert.fromPhoneIntent(context, intent, setting, phoneState);
									// fromPhoneIntent must see the state from the previous
									// broadcast, so phoneState is updated only after the alert is
									// built; swapping the lines would pass the new state as the
									// old one.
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

			if (alert != null) {
				bleManager.sendNotification( BLEUuids.Service.IXDADEX_CUSTOM_ALERT_NOTIFICATION,
							BLEUuids.Characteristic.IXDADEX_CUSTOM_NEW_ALERT, alert.toBytes(), mBleDevice );
			}
		}
	};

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
				for (OHQNotificationSetting setting : notificationSettings) {
					if (packageName.equalsIgnoreCase(setting.getAppPackageName())) {
						alert = NewAlert.fromStatusBar( statusBarNotification, setting );
						break;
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

	private BLEOnDeviceStateChangeCallback bleDeviceStateCallback = new BLEOnDeviceStateChangeCallback () {

		@Override
		public final void onDeviceStateChange( int deviceId, int state, int detail, ErrorInfo error ) {

			// BLE layer state codes: 16 disconnected, 32 connecting, 48 connected, 64 disconnecting
			switch ( state ) {
				case 16:
					issueEvent(OHQBleDevice.this, "EVT_BLE_DISCONNECTED", new Object[] { error });
					break;
				case 64:
					issueEvent(OHQBleDevice.this, "EVT_BLE_DISCONNECTING", new Object[] { error });
					break;
				case 32:
					issueEvent(OHQBleDevice.this, "EVT_BLE_CONNECTING", new Object[] { error });
					break;
				case 48:
					issueEvent(OHQBleDevice.this, "EVT_BLE_CONNECTED", new Object[] { error });
					break;
			}
		}
	};

	private BLEOnGattCommunicationCallback bleGattCallback = new BLEOnGattCommunicationCallback () {

		@Override
		public final void onCharacteristicChanged( BLECharacteristic characteristic, byte[] data, ErrorInfo error ) {

			boolean checkFlag = false;

			// parameters is shared with setParamsAction and finishAction, which also lock on the
			// Bundle itself.
			synchronized ( parameters ) {
				checkFlag = parameters.getBoolean( "ohqUseCheckFlag", false );
			}

			// The && short-circuits, so the sync check runs only when ohqUseCheckFlag is set. If
			// it returns true, the notification is consumed and not forwarded as
			// EVT_ON_CHARACTERISTIC_CHANGED.
			if ( !checkFlag || !issueSyncEvent( "EVT_CHECK_OTHER_APP_CONNECTING", characteristic, data, error ) ) {

				issueAsyncEvent( OHQBleDevice.this, "EVT_ON_CHARACTERISTIC_CHANGED", new Object[] { characteristic, data, error } );
			}
		}

		@Override
		public final void onCharacteristicWrite( BLECharacteristic characteristic, ErrorInfo error ) {

			issueAsyncEvent( OHQBleDevice.this, "EVT_ON_WRITE_CHARACTERISTIC", new Object[] { characteristic, error } );
		}

		@Override
		public final void onDescriptorChanged( BLEDescriptor descriptor, byte[] data, ErrorInfo error ) {

			issueAsyncEvent( OHQBleDevice.this, "EVT_ON_DESCRIPTOR_CHANGED", new Object[] { descriptor, data, error } );
		}

		@Override
		public final void onDescriptorWrite( BLEDescriptor descriptor, ErrorInfo error ) {

			issueAsyncEvent( OHQBleDevice.this, "EVT_ON_WRITE_DESCRIPTOR", new Object[] { descriptor, error } );
		}

		@Override
		public final void onMtuChanged( int mtu, ErrorInfo error ) {

			issueAsyncEvent( OHQBleDevice.this, "EVT_ON_MTU_CHANGED", new Object[] { mtu, error } );
		}

		@Override
		public final void onNotificationSet( BLECharacteristic characteristic, ErrorInfo error ) {

			issueAsyncEvent( OHQBleDevice.this, "EVT_ON_SET_NOTIFICATION", new Object[] { characteristic, error } );
		}
	};

	private int currentDeviceState = 0;

	private ErrorInfo currentError = OHQErrorCode.makeError( 0 );

	private SessionState commandState = null;

	/**
	 * Each instance starts from its own deep copy of the shared defaults.
	 */
	private Bundle parameters = ObjectCopy.deepCopy( defaultParameters );

	private StateMachine stateMachine = null;

	private State disconnectedState = null;

	private State connectingState = null;

	private State connectedState = null;

	private State communicatingState = null;

	private State communicationState = null;

	private State previousState = null;

	private byte[] commandPayload = null;

	private int state = 2;

	private ArrayList<OHQSysCommand> sysCommandQueue = new ArrayList<OHQSysCommand>();

	private OHQSysCommand currentSysCommand = null;

	private int retryCount = 0;

	private ArrayList<OHQWlCommand> wlCommandQueue = new ArrayList<OHQWlCommand>();

	private OHQWlCommand currentWlCommand = null;

	private int communicationState2 = 0;

	private Map<UUID, byte[]> characteristicValues = new HashMap<UUID, byte[]>();

	private Map<UUID, byte[]> descriptorValues = new HashMap<UUID, byte[]>();

	private int blockLength = 16;

	private byte[] pendingHeader = null;

	private int receivedCount = 0;

	private UUID[] serviceUuids = null;

	private UUID[] blockComInUuids = null;

	private IAction stateChangeAction = new IAction() {

		@Override
		public final void callback( Object sender, Object... args ) {

			int oldState = currentDeviceState;
			State state = null;
			if ( disconnectedState.isCurrentState() ) {

				state = disconnectedState;
				// Device state codes reported to callers: 1 disconnected, 2 connecting, 3
				// connected, 4 communicating.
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

			// No notification is sent on the first pass, when previousState is null. None is sent
			// either when no known state is current. In that case previousState becomes null at
			// the end, so the next real change is also not reported.
			if ( ( previousState != null ) && ( state != null ) ) {

				if ( previousState != state ) {

					final int newState = currentDeviceState;
					OhqLog.infoWithTag( logTag, "notifyState", DebugLog.eLogKind.M, newState, " <- ", oldState);
					// The callback runs later on the handler thread. It reads currentError at run
					// time, not at post time.
					handler.post(
						new Runnable() {
							@Override
							public final void run() {

								synchronized ( deviceStateLock ) {
									if ( deviceStateCallback != null ) {
										// The detail argument is always 1 here.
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

	private IAction setParamsAction = new IAction() {

		@Override
		public final void callback( Object event, Object... args ) {

			if ( !( StateMachine.checkEventArgs( new Class<?>[] { Bundle.class }, args ) ) ) {

				return;
			}

			Bundle params = ( Bundle )args[ 0 ];
			// requestMtu exists only from API 21, so the MTU size is dropped on older releases.
			// This also removes it from the caller's bundle.
			if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) {
				params.remove( "ohqMtuSize" );
			}

			synchronized ( parameters ) {
				parameters.putAll( ObjectCopy.SelectCopy( params, parameters.keySet() ) );
			}

			// The full params bundle, not the selected copy, is passed to the BLE device.
			mBleDevice.setDeviceParameter( params );
		}
	};

	private IAction startAction = new IAction() {
		@Override
		public final void callback(Object sender, Object... args) {

			// Both broadcast detections are registered here and removed at the end of
			// finishAction.
			AppDetector.getInstance(context).addDetection(
					mBleDevice.getAddress(),
					AppDetector.DetectionType.BROADCAST_ACTION_UUID );
			AppDetector.getInstance(context).addDetection(
					mBleDevice.getAddress(),
					AppDetector.DetectionType.BROADCAST_ACL_CONNECTED );

			// Clears any error left by an earlier session before tracking starts.
			currentError = OHQErrorCode.makeError( 0 );

			// Each session gets a new SessionState, so its counts are never carried over from a
			// previous session.
			commandState = new SessionState();
			startSession( OHQBleDevice.this );
		}
	};

	private IAction finishAction = new IAction() {
		@Override
		public final void callback(Object sender, Object... args) {

			finishSession( OHQBleDevice.this );

			// register a detection record for this device if it has none yet
			AppDetector detector = AppDetector.getInstance(context);
			String address = mBleDevice.getAddress();
			if ( address != null && !detector.addresses.contains( address ) ) {
				detector.saveRecord( new AppDetector.DeviceRecord( address ) );
			}

			AppDetector.DeviceRecord detected = AppDetector.getInstance(context).getRecord( mBleDevice.getAddress() );
			// Tracking is attached only when an error object and a detection record both exist.
			// The counters are copied into the session first, because the peripheral record below
			// is built from the session.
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
					// extraParams is added after params, so on a duplicate key the extraParams
					// value wins.
					bundle.putAll( session.params );
				}
				if ( session.extraParams != null ) {
					bundle.putAll( session.extraParams );
				}
				// The "param" field is omitted when both bundles are empty.
				if ( bundle.size() > 0 ) {
					ArrayList list = DataConvert.convertBundleToBQRecordList( bundle, "key", "value" );
					// Every element of the converted list must be a BQRecord, or the typed toArray
					// throws ArrayStoreException.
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
			AppDetector.DeviceRecord resetRecord = resetDetector.getRecord( mBleDevice.getAddress() );
			// The counters are zeroed only after they have been copied into the tracking record.
			// Moving this block earlier would record zeros.
			if ( resetRecord != null ) {
				resetRecord.actionUuidCount = 0;
				resetRecord.aclConnectedCount = 0;
				resetDetector.saveRecord( resetRecord );
			}

			// Restores the initial block length of 16 for the next session.
			blockLength = 16;

			AppDetector.getInstance(context).removeDetection(
					mBleDevice.getAddress(),
					AppDetector.DetectionType.BROADCAST_ACTION_UUID );
			AppDetector.getInstance(context).removeDetection(
					mBleDevice.getAddress(),
					AppDetector.DetectionType.BROADCAST_ACL_CONNECTED );

			synchronized ( parameters ) {
				// Parameter changes from this session are discarded. The defaults are deep-copied
				// so later edits to parameters never reach defaultParameters.
				parameters.clear();
				parameters.putAll( ObjectCopy.deepCopy( defaultParameters ) );
			}
		}
	};
}
