/*
 * Runs Bluetooth sessions with measurement devices through the communication library: pairing
 * scans, connecting, data transfer, settings updates, and audio thermometer recording. Every
 * public call first checks that the partner key is in one of three regional key tables and that
 * configuration files were extracted in the background. It then starts a chain of asynchronous
 * callbacks: connect state, notification settings, product index, device settings, vital data
 * records, then completion. Each callback reads the shared OPERATION_MODE field to choose which
 * listener gets the report, and calls resetOperation when a session ends. Static configuration in
 * IxdadexPeripheralManagerConfig, and the static context and raw-data fields, are shared by all
 * instances.
 */
package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.LibraryManager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.SystemErrorCode;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.TerminalCustomConfig;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.DeviceListConfigDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.EquipmentInfoData;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.IndexNameListDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.RegionalConfigDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.RegionalIncomingNotifyConfigData;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.TerminalCustomConfigDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.UnitInfoData;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.UnitNameListDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.UpdateInfoDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.provider.VitalParseData;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.DeviceConfiguration.EquipmentInformation;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.DeviceConfiguration.ExtractZipToLocal;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.DeviceConfiguration.IxdadexDeviceConfigurationManager;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.DeviceConfiguration.IxdadexDeviceSettingsManager;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.DeviceConfiguration.IxdadexPeripheralManagerConfig;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Interface.IxdadexPeripheralManagerConnectListener;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Interface.IxdadexPeripheralManagerConnectStateListener;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Interface.IxdadexPeripheralManagerDataProgressListener;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Interface.IxdadexPeripheralManagerDataTransferListener;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Interface.IxdadexPeripheralManagerDisconnectListener;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Interface.IxdadexPeripheralManagerRecordListener;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Interface.IxdadexPeripheralManagerRecordSignalListener;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Interface.IxdadexPeripheralManagerScanListener;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Interface.IxdadexPeripheralManagerStopScanListener;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Interface.IxdadexPeripheralManagerUpdateListener;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model.AbstractDeviceListConfigDataModel;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model.IxdadexErrorInfo;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model.IxdadexPeripheral;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.IxdadexUtility.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import jp.co.ixdadex.healthcare.communicationlibrary.ble.constant.BLEErrorInfoConst;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OCLCommunicationLog;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OCLTimeSetting;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OGSCDevice;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OGSCDeviceCreator;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OGSCNotificationSetting;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnConnectStateChangeCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetCommunicateLogCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetDeviceSettingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetProductIndexCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetVitalDataCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetVitalDataCompletedCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnSetNotificationSettingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQBleManager;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQDevice;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces.OHQOnBluetoothStateChangeCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces.OHQOnScanListener;
import jp.co.ixdadex.healthcare.communicationlibrary.sonic.thermometer.ThermometerData;
import jp.co.ixdadex.healthcare.communicationlibrary.sonic.thermometer.ThermometerListener;
import jp.co.ixdadex.healthcare.communicationlibrary.sonic.thermometer.ThermometerReceiver;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;

import org.xmlpull.v1.XmlPullParserException;

import static com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.IxdadexUtility.IxdadexConstants.IXDADEXConfigurationStatus.IXDADEXConfigurationFileSuccess;
import static com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.IxdadexUtility.IxdadexConstants.IXDADEXConfigurationStatus.IXDADEXConfigurationFileError;
import static com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.IxdadexUtility.IxdadexConstants.IXDADEXConfigurationStatus.IXDADEXConfigurationFileUpdateError;
import static com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.IxdadexUtility.IxdadexConstants.IXDADEXConfigurationStatus.IXDADEXConfigurationMissingParameterError;
import static com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.IxdadexUtility.IxdadexConstants.IXDADEXConfigurationStatus.IXDADEXConfigurationUnsupportedParameterError;
import static com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.IxdadexUtility.IxdadexConstants.IXDADEXConfigurationStatus.IXDADEXConfigurationUserHashMissingParameterError;
import static com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.IxdadexUtility.IxdadexConstants.IXDADEXConfigurationStatus.IXDADEXConfigurationUnsupportedDeviceError;
import static com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.IxdadexUtility.IxdadexConstants.IXDADEXConfigurationStatus.IXDADEXConfigurationUserMismatchError;

/**
 * Manager class for BLE peripheral communication and library configuration. <br> This class provides
 * an implementation of {@link SharedManager}.
 */
public class IxdadexConfigManager implements SharedManager, ThermometerListener
{
	/**
	 * Config object returned by getConfiguration and used to look up device groups; it stays null
	 * until configuration parsing runs or setConfiguration supplies one, and each parsing run
	 * replaces it with a fresh instance.
	 */
	private IxdadexPeripheralManagerConfig mPeripheralConfig;
	
	/**
	 * Interface for indicating peripheral search completion.
	 */
	private IxdadexPeripheralManagerScanListener mIxdadexPeripheralManagerScanListener;
	
	/**
	 * Interface for indicating peripheral scan stopped.
	 */
	private IxdadexPeripheralManagerStopScanListener mIxdadexPeripheralManagerStopScanListener;
	
	/**
	 * Interface for indicating peripheral pairing completion.
	 */
	private IxdadexPeripheralManagerConnectListener mIxdadexPeripheralManagerConnectListener;
	
	/**
	 * Interface for indicating peripheral disconnection completion.
	 */
	private IxdadexPeripheralManagerDisconnectListener mIxdadexPeripheralManagerDisconnectListener;
	
	/**
	 * Interface for indicating peripheral connection state change.
	 */
	private IxdadexPeripheralManagerConnectStateListener mIxdadexPeripheralManagerConnectStateListener;
	
	/**
	 * Interface for indicating peripheral data transfer completion.
	 */
	private IxdadexPeripheralManagerDataTransferListener mIxdadexPeripheralManagerDataTransferListener;
	
	/**
	 * Interface for indicating peripheral data settings change completion.
	 */
	private IxdadexPeripheralManagerUpdateListener mIxdadexPeripheralManagerUpdateListener;
	
	/**
	 * Interface for indicating data received update.
	 */
	private IxdadexPeripheralManagerDataProgressListener mIxdadexPeripheralManagerDataProgressListener;
	
	/**
	 * Interface for indicating error or receiving data from peripheral.
	 */
	private IxdadexPeripheralManagerRecordListener mIxdadexPeripheralManagerRecordListener;
	
	/**
	 * Interface for indicating error or receiving signal strength update.
	 */
	private IxdadexPeripheralManagerRecordSignalListener mIxdadexPeripheralManagerRecordSignalListener;
	
	/**
	 * Scan callback registered with the BLE manager.
	 */
	private OHQOnScanListener mOHQOnScanListener;
	
	/**
	 * BLE manager of the communication library.
	 */
	private OHQBleManager ohqBleManager;
	
	/**
	 * Ixdadex library device configuration manager object.
	 */
	private IxdadexDeviceConfigurationManager mDeviceConfigurationManager;
	
	/**
	 * Selected configurations based on partner API Key.
	 */
	private List<HashMap<String, String>> mAbstractDeviceList;
	
	/**
	 * Device configuration dictionary.
	 */
	private HashMap<String, Object> configurationDictionary;
	
	/**
	 * Abstract device configuration list.
	 */
	private AbstractDeviceListConfigDataModel mAbstractDeviceListConfigDataModel;
	
	/**
	 * Terminal configuration list.
	 */
	private TerminalCustomConfigDataModel mTerminalCustomConfigDataModel;
	
	/**
	 * Device configuration list.
	 */
	private DeviceListConfigDataModel mDeviceListConfigDataModel;
	
	/**
	 * Regional configuration list.
	 */
	private RegionalConfigDataModel mRegionalConfigDataModel;
	
	/**
	 * Update configuration list.
	 */
	private UpdateInfoDataModel mUpdateInfoDataModel;
	
	/**
	 * Current selected API Partner key.
	 */
	private String partnerAPIKey = "";
	
	/**
	 * Provides customized configuration settings for the OGSC communication library.
	 */
	private TerminalCustomConfig mTerminalCustomConfig;
	
	/**
	 * Raw data byte array list.
	 */
	private static List<byte[]> mRawDataList = new ArrayList<>();
	
	/**
	 * Base64 encoded strings of the raw data.
	 */
	private static List<String> mBase64DataList = new ArrayList<>();
	
	/**
	 * Stores the meta configuration details of the selected device.
	 */
	private EquipmentInfoData mSelectedEquipmentInfoData;
	
	/**
	 * Log tag derived from this class, used by the DebugLog calls for version checks, notification
	 * settings and skipped scan results.
	 */
	private static final String TAG = DebugLog.getLogTag(IxdadexConfigManager.class);
	
	/**
	 * The <code>DEFAULT_SCAN_TIMEOUT</code> value. Defaults to <b>60 seconds</b>. Used as scan timeout when the
	 * configured <code>timeoutInterval</code> is not greater than 0.
	 */
	private static final int DEFAULT_SCAN_TIMEOUT = 60;
	
	/**
	 * The <code>ERROR_CODE_DIGIT</code> value. Defaults to <b>16</b>. Used for converting error code decimal value to
	 * hexadecimal value.
	 */
	protected static final int ERROR_CODE_DIGIT = 16;
	
	/**
	 * The <code>RESULT_SUCCESS_CONTINUE</code> value. Defaults to <b>0</b>.
	 */
	private static final int RESULT_SUCCESS_CONTINUE = 0;
	
	/** The <code>RESULT_ERROR_NECESSARY_CLEAN_UP</code> value. Defaults to <b>4</b>. */
	private static final int RESULT_ERROR_NECESSARY_CLEAN_UP = 4;
	
	/**
	 * The <code>RESET_OPERATION</code> value. Defaults to <b>-1</b>. Used for resetting library operation. Value is set
	 * in {@link #resetOperation()}
	 */
	private static final int RESET_OPERATION = -1;
	
	/**
	 * The <code>SCAN_MODE</code> value. Defaults to <b>0</b>.
	 */
	private static final int SCAN_MODE = 0;
	
	/**
	 * The <code>CONNECTION_MODE</code> value. Defaults to <b>1</b>.
	 */
	private static final int CONNECTION_MODE = 1;
	
	/**
	 * Mode value 100; the callbacks route it with CONNECTION_MODE for connect reports and with
	 * TRANSFER_MODE for several data and error reports.
	 */
	private static final int CONNECTION_MODE_WAIT = 100;
	
	/**
	 * The <code>TRANSFER_MODE</code> value. Defaults to <b>2</b>.
	 */
	private static final int TRANSFER_MODE = 2;
	
	/**
	 * The <code>UPDATE_SETTINGS_MODE</code> value. Defaults to <b>5</b>.
	 */
	private static final int UPDATE_SETTINGS_MODE = 5;
	
	/**
	 * The <code>STOP_SCAN_MODE</code> value. Defaults to <b>4</b>.
	 */
	private static final int STOP_SCAN_MODE = 4;
	
	/**
	 * The <code>USER_HASH_ID</code> value. Default user hash used when no user hash is configured.
	 */
	private String USER_HASH_ID = "default-user@vendor.example";
	
	/**
	 * The <code>AppContext</code> value. Stores the Application Context.
	 */
	public static Context AppContext;
	
	/**
	 * The <code>AppPackageName</code> value. Stores the library package name.
	 */
	public static String AppPackageName;
	
	/**
	 * The <code>FolderPath</code> value. Stores the extracted configuration folder path.
	 */
	public static String FolderPath;
	
	/**
	 * The <code>SystemErrorCode</code> value. Object of {@link SystemErrorCode} class.
	 */
	private SystemErrorCode mSystemErrorCode;
	
	/** Parsed configuration bundles of all devices. */
	private HashMap<Integer, Bundle> mAllDeviceConfig;
	
	/**
	 * Communication library device object.
	 */
	private OGSCDevice mEquipment;
	
	/**
	 * Meta information of all the devices in the device list configuration.
	 */
	private ArrayList<EquipmentInfoData> mEquipmentInfoDataList;
	
	/** Stores the transfer type of the peripheral. Defaults to <code>-1</code>, <code>0</code> for connect and update. */
	private int selectedType = -1;
	
	/** Stores the parsed vital data. */
	private ArrayList<ArrayList<VitalParseData>> mVitalDataList;
	
	/** Stores the index name data configuration. */
	private IndexNameListDataModel mIndexNameListDataModel;
	
	/** Device object kept across operations for keep-connection devices. */
	private OGSCDevice connectedEquipment;
	
	/** Stores the selected equipment id. */
	private int selectedDeviceEquipmentId;
	
	/** Stores all the available unit information data. */
	public ArrayList<UnitInfoData> mUnitInfoDataList;
	
	/** Stores the selected peripheral via connect and scanning process. */
	private IxdadexPeripheral mSelectedIxdadexPeripheral;
	
	/** Stores the list of peripherals scanned. */
	private ArrayList<IxdadexPeripheral> mScannedPeripheralList;
	
	/** Current library operation. */
	private int OPERATION_MODE;
	
	/** Stores the total number of unsent records. */
	private int totalUnsend = 0;
	
	/** Stores the number of unsent records still to be received. */
	private int updatedUnsend = 0;
	
	/** Keeps the data transfer session open. Defaults to <code>false</code>. */
	private boolean isTransferWait = false;
	
	/** Keeps the connection session open. Defaults to <code>false</code>. */
	private boolean isConnectWait = false;
	
	/** Used for managing all IXDADEX devices scanned via device local names. */
	private ArrayList<String> scannedDeviceLocalNames;
	
	/**
	 * Default constructor.
	 */
	public IxdadexConfigManager(Context context)
	{
		// AppContext is static, so the context of the most recently constructed manager is the one
		// every instance, the extraction tasks and the local broadcasts use.
		AppContext = context;
		// The package name is a fixed value, set whatever context is passed in.
		AppPackageName = "com.elvodor.IxdadexConnectivityLibrary";

		mSystemErrorCode = new SystemErrorCode(AppContext);
	}
	
	/**
	 * Sets a partner authenticated API Key. Required only for the communication library.
	 *
	 * @param key
	 *            the partner API Key
	 * @param configAttr
	 *            the configuration attributes
	 */
	@Override
	public void setAPIKey(String key, HashMap<String, String> configAttr)
	{
		// The key is stored before extraction starts because getExtractedZipConfigurationFileName
		// and authorizedIxdadexDevice read partnerAPIKey to pick the regional folder and filter
		// the device list.
		partnerAPIKey = key;
		// Extraction and parsing run as background tasks, so this returns at once; completion is
		// signalled only by the local configuration-status broadcast, and until the first
		// extraction succeeds, operations fail the configuration check.
		initDeviceConfigurations();
	}

	/**
	 * Gets the partner authenticated Key. Required only for the communication library.
	 *
	 * @return string partner API key
	 */
	@Override
	public String getAPIKey()
	{
		return partnerAPIKey;
	}

	/**
	 * Returns the current device configuration of the communication library.
	 *
	 * @param context
	 *            the android context
	 * @return HashMap filtered compatible device list details
	 */
	@Override
	public HashMap<String, Object> retrieveManagerConfiguration(Context context)
	{
		// Returns the dictionary built by the last loadConfiguration run, or null if none has run;
		// its DeviceConfig entry holds the partner-filtered list, or the unfiltered one if
		// filtering failed.
		return configurationDictionary;
	}

	/**
	 * Returns the current configuration of the communication library.
	 *
	 */
	@Override
	public IxdadexPeripheralManagerConfig getConfiguration()
	{
		// Each call re-reads the abstract device list from disk and recomputes the partner filter
		// before the config object is returned.
		loadConfiguration();
		// Null until configuration parsing completes or setConfiguration supplies a value.
		return mPeripheralConfig;
	}

	/**
	 * Allows customised configuration of the communication library.
	 *
	 * @param protocolConfig
	 *            the peripheral manager config
	 */
	@Override
	public void setConfiguration(IxdadexPeripheralManagerConfig protocolConfig)
	{
		// A null argument is ignored and the current config is kept; a later
		// initConfigurationParsing run replaces whatever was set here.
		if (protocolConfig != null)
		{
			mPeripheralConfig = protocolConfig;
		}
	}

	/**
	 * Gets the current blue tooth state.
	 *
	 * @return int bluetooth state.
	 */
	@Override
	public int getBluetoothState()
	{
		// The manager is started on first use so that the state can be read before startManager
		// has been called. Without a partner key, or with only an audio device filter, no BLE
		// manager is created, and Bluetooth reads as unavailable (0).
		if (ohqBleManager == null)
		{
			startManager();
		}
		// Callers treat 2 as the only state that lets an operation proceed; 1 is reported as
		// Bluetooth off with result 601, and any other value as no Bluetooth with result 600.
		return ohqBleManager != null ? ohqBleManager.getBluetoothState() : 0;
	}
	
	/**
	 * Inits the manager callbacks and configuration details to be used for establishing connection with the peripheral.
	 */
	@Override
	public void startManager()
	{
		// On Partner authentication
		if (isAuthorizedPartner())
		{
			// Becomes true only when the filter list has exactly one entry whose deviceProtocol
			// equals the audio protocol name, ignoring case; a list of any other size always gets
			// a BLE manager.
			boolean isAudioDeviceFound = false;
			// a single audio device filter needs no BLE manager
			if (IxdadexPeripheralManagerConfig.deviceFilters.size() == 1)
			{
				for (HashMap<String, String> lHashMap : IxdadexPeripheralManagerConfig.deviceFilters)
				{
					if (lHashMap.get("deviceProtocol") != null && lHashMap.get("deviceProtocol").equalsIgnoreCase("IXDADEXAudioProtocol"))
					{
						isAudioDeviceFound = true;
						break;
					}
				}
			}
			if (!isAudioDeviceFound)
			{
				Bundle bundle = new Bundle();
				bundle.putBoolean("bleCANSServerEnabled", true);
				// The CANS flag is passed before getInstance; setBleParameter then sends a second
				// bundle with the terminal-specific values, which sets the same flag again.
				OHQBleManager.setParameter(bundle);
				ohqBleManager = OHQBleManager.getInstance(AppContext);
				// Each Bluetooth state change from the library is rebroadcast through
				// LocalBroadcastManager with the state as an int extra, so app components can
				// follow it without holding this manager.
				ohqBleManager.setOnBluetoothStateChangeCallback(new OHQOnBluetoothStateChangeCallback()
				{
					@Override
					public void onBluetoothStateChange(int state)
					{
						Intent blueToothStatus = new Intent("OMRONBLECentralManagerDidUpdateStateNotification");
						blueToothStatus.putExtra("OMRONBLEBluetoothStateKey", state);
						LocalBroadcastManager.getInstance(AppContext).sendBroadcast(blueToothStatus);
					}
				});
				// Terminal parameters are applied only when terminal configuration can be built;
				// otherwise setBleParameter returns without changing anything.
				setBleParameter();
			}
		}
	}
	
	/**
	 * Resets library configuration to default.
	 */
	@Override
	public void stopManager()
	{
		if (isAuthorizedPartner())
		{
			// Stopping leaves the BLE manager in place; it re-runs extraction and parsing, which
			// replaces mPeripheralConfig and resets the static deviceFilters to the
			// partner-filtered list.
			initDeviceConfigurations();
		}
	}
	
	/**
	 * Start scan peripherals on having enabled the device Bluetooth. <br>The timeout value is taken from
	 * <code>timeoutInterval</code> of the library configuration.
	 */
	@Override
	public void startScanPeripherals(IxdadexPeripheralManagerScanListener Listener)
	{
		// A null listener is ignored before any state changes, so OPERATION_MODE keeps its
		// previous value.
		if (Listener == null)
		{
			return;
		}
		// The mode must be set before the scan starts because getMsdFilter and each onScan
		// callback read it to pick pairing filters and routing.
		OPERATION_MODE = SCAN_MODE;
		mIxdadexPeripheralManagerScanListener = Listener;
		// On Partner authentication
		if (!isAuthorizedPartner())
		{
			// Verification of partner
			if (mIxdadexPeripheralManagerScanListener != null)
			{
				// 6000 is the status used for every partner-check failure in this class, with the
				// same number as its detail string.
				IxdadexErrorInfo errorInfo = new IxdadexErrorInfo(6000, String.valueOf(6000));
				errorInfo.setMessageInfo("Partner Authentication Failure");
				mIxdadexPeripheralManagerScanListener.onScanCompleted(null, errorInfo);
				resetOperation();
			}
		}
		// Verification of library resources success
		else if (!isLibraryConfigurationSuccess())
		{
			if (mIxdadexPeripheralManagerScanListener != null)
			{
				IxdadexErrorInfo errorInfo = new IxdadexErrorInfo(IXDADEXConfigurationFileError, String.valueOf(IXDADEXConfigurationFileError));
				errorInfo.setMessageInfo("Configuration File Error");
				mIxdadexPeripheralManagerScanListener.onScanCompleted(null, errorInfo);
				resetOperation();
			}
		}
		else
		{
			// Verification of Bluetooth status
			int bluetoothState = getBluetoothState();
			ErrorInfo lErrorInfo = null;
			if (bluetoothState == 2)
			{
				// A null or empty user hash stops the scan before any Bluetooth work and resets
				// the mode.
				if (IxdadexPeripheralManagerConfig.userHashId == null || IxdadexPeripheralManagerConfig.userHashId.equalsIgnoreCase(""))
				{
					IxdadexErrorInfo errorInfo = new IxdadexErrorInfo(IXDADEXConfigurationUserHashMissingParameterError, String.valueOf(IXDADEXConfigurationUserHashMissingParameterError));
					errorInfo.setMessageInfo("User Hash for device configuration/encryption missing");
					mIxdadexPeripheralManagerScanListener.onScanCompleted(null, errorInfo);
					resetOperation();
					return;
				}
				// Every configured filter must resolve to a group in mPeripheralConfig; a single
				// miss rejects the whole scan as an unsupported device.
				boolean isDeviceFound = true;
				// checks for all supported devices in library configuration list
				for (HashMap<String, String> lHashMap : IxdadexPeripheralManagerConfig.deviceFilters)
				{
					if (mPeripheralConfig.getDeviceConfigGroupIdAndGroupIncludedId(lHashMap.get("deviceGroupIDKey"),
							lHashMap.get("deviceGroupIncludedGroupIDKey")) == null)
					{
						isDeviceFound = false;
						break;
					}
				}
				if (!isDeviceFound)
				{
					IxdadexErrorInfo errorInfo = new IxdadexErrorInfo(IXDADEXConfigurationUnsupportedDeviceError, String.valueOf(IXDADEXConfigurationUnsupportedDeviceError));
					errorInfo.setMessageInfo("Unsupported device");
					mIxdadexPeripheralManagerScanListener.onScanCompleted(null, errorInfo);
					return;
				}
				// Fresh lists clear earlier results so that scanListener's duplicate check and the
				// raw data buffers start empty for this scan.
				scannedDeviceLocalNames = new ArrayList<String>();
				// resets all necessary objects to initial state
				mScannedPeripheralList = new ArrayList<IxdadexPeripheral>();
				mRawDataList = new ArrayList<byte[]>();
				mBase64DataList = new ArrayList<String>();
				ArrayList<String> localNameList = new ArrayList<String>();
				// Each filter is matched against every equipment entry by group id and included
				// group id, both parsed as decimal integers; a non-numeric filter value throws
				// NumberFormatException.
				mEquipmentInfoDataList = mDeviceListConfigDataModel.getEquipmentInfoDataList();
				// maps all supported devices to local name filters for the scan process
				for (HashMap<String, String> lHashMap : IxdadexPeripheralManagerConfig.deviceFilters)
				{
					for (EquipmentInfoData equipmentInfo : mEquipmentInfoDataList)
					{
						if (equipmentInfo.getClassfiedId() == Integer.parseInt(lHashMap.get("deviceGroupIDKey")) &&
								equipmentInfo.getInternalClassfiedId() == Integer.parseInt(
										lHashMap.get("deviceGroupIncludedGroupIDKey")))
						{
							localNameList.add(equipmentInfo.getBleScanLocalName());
							// When several entries match, the last match becomes the selected
							// equipment, whose standard later decides the protocol in
							// createEquipment.
							mSelectedEquipmentInfoData = equipmentInfo;
						}
					}
				}
				// The timeout is timeoutInterval when positive, else 60 seconds; for example 0 or
				// -5 gives 60 and 30 gives 30. No UUID filter is passed for a pairing scan.
				lErrorInfo = startScan(localNameList.toArray(new String[localNameList.size()]), null,
						IxdadexPeripheralManagerConfig.timeoutInterval > 0 ? IxdadexPeripheralManagerConfig.timeoutInterval : DEFAULT_SCAN_TIMEOUT);
				// Only a failure to start is reported here, as result 104 (status 4); discovered
				// devices arrive later through scanListener, so the mode is left at SCAN_MODE for
				// them.
				if (!lErrorInfo.isSuccess())
				{
					mIxdadexPeripheralManagerScanListener.onScanCompleted(null,
							getResultInfo(104, lErrorInfo.getErrorCode()));
				}
				return;
			}
			else
			{
				// alerts error for bluetooth status
				int result = 600;
				// Any state other than 1 or 2 is reported as no Bluetooth with result 600; state 1
				// switches to 601 and the Bluetooth-off error code. Both give status 1 in
				// getStatusCodeFromResultCode.
				long errorCode = BLEErrorInfoConst.BLELIB_ERROR_NONE_BLUETOOTH;
				if (bluetoothState == 1)
				{
					result = 601;
					errorCode = BLEErrorInfoConst.BLELIB_ERROR_BLUETOOTH_OFF;
				}
				mIxdadexPeripheralManagerScanListener.onScanCompleted(null, getResultInfo(result, errorCode));
			}
			// Reached only on the Bluetooth-failure path, since the successful branch returns
			// early to keep SCAN_MODE for incoming callbacks.
			resetOperation();
		}
	}
	
	/**
	 * Start scanning for peripheral based on the configuration settings.
	 */
	private ErrorInfo startScan(String[] peripheralNameList, String[] uuidList, int timeoutValue)
	{
		// The filter bundle depends on OPERATION_MODE, so every caller sets the mode before
		// calling this.
		Bundle scanParams = getMsdFilter();
		// A new callback object is made per scan and kept so stopScan can name it; scanListener
		// clears the field when a scan ends with an error, and stopScanPeripherals uses that to
		// tell no scan is running.
		mOHQOnScanListener = scanListener();
		if (mIxdadexPeripheralManagerConnectStateListener != null)
		{
			// State 1 is reported to the state listener before the scan request; connectToDevice
			// later reports 2 before its connect request.
			mIxdadexPeripheralManagerConnectStateListener.onConnectStateChange(1);
		}
		// The UUID list is the first argument and the local-name list the second; a plain pairing
		// scan passes null UUIDs.
		return ohqBleManager.startScan(uuidList, peripheralNameList, scanParams, timeoutValue, mOHQOnScanListener);
	}
	
	/**
	 * Sets up the scan specifications for the scan process.
	 * 
	 * @return the scan filter
	 */
	private Bundle getMsdFilter()
	{
		// Scan and both connect modes request PAIRING_MODE true, transfer mode adds per-user
		// sequence filters instead, and any other mode, such as update or reset, sets PAIRING_MODE
		// false.
		Bundle filterBundle = new Bundle();
		if (OPERATION_MODE == SCAN_MODE)
		{
			filterBundle.putBoolean("PAIRING_MODE", true);
		}
		else if (OPERATION_MODE == CONNECTION_MODE)
		{
			filterBundle.putBoolean("PAIRING_MODE", true);
		}
		else if (OPERATION_MODE == CONNECTION_MODE_WAIT)
		{
			filterBundle.putBoolean("PAIRING_MODE", true);
		}
		else if (OPERATION_MODE == TRANSFER_MODE)
		{
			boolean isTransferAvailable = false;
			// Sequence filters apply only when enableAllDataRead is off; with it on, the transfer
			// bundle stays empty.
			if (!IxdadexPeripheralManagerConfig.enableAllDataRead)
			{
				// isTransferAvailable becomes true if any settings map has a transfer-settings
				// entry whose mode key holds the Integer 1; the inner break and the outer check
				// stop at the first such map.
				for (HashMap deviceSettings : IxdadexPeripheralManagerConfig.deviceSettings)
				{
					for (Object key : deviceSettings.keySet())
					{
						if (key.toString().equalsIgnoreCase("IXDADEXDeviceTransferSettingsKey"))
						{
							HashMap opDeviceSettings = (HashMap) deviceSettings.get(key);
							if (opDeviceSettings.containsKey("IXDADEXDeviceTransferSettingsModeKey"))
							{
								if (((Integer) opDeviceSettings.get("IXDADEXDeviceTransferSettingsModeKey")) == 1)
								{
									isTransferAvailable = true;
									break;
								}
							}
						}
					}
					if (isTransferAvailable)
					{
						break;
					}
				}
				if (isTransferAvailable)
				{
					// For each selected user from 1 to 4 with a stored sequence number above 0,
					// the filter key for that user is set; -1, 0 and missing entries add nothing.
					// For user 2 with sequence number 15, the bundle gets NOT_EQUAL_SEQUENCE_NO_2
					// = 15. This needs mSelectedIxdadexPeripheral to be set before startScan.
					for (int accessNumber : mSelectedIxdadexPeripheral.getSelectedUsers())
					{
						if (IxdadexPeripheralManagerConfig.sequenceNumbersForTransfer.get(accessNumber) != null)
						{
							int sequenceNumberToUse = IxdadexPeripheralManagerConfig.sequenceNumbersForTransfer.get(accessNumber);
							if (sequenceNumberToUse != -1)
							{
								if (sequenceNumberToUse > 0)
								{
									String keyForID = null;
									// access numbers 1~4
									switch (accessNumber)
									{
										case 1:
											keyForID = "NOT_EQUAL_SEQUENCE_NO_1";
											break;
										case 2:
											keyForID = "NOT_EQUAL_SEQUENCE_NO_2";
											break;
										case 3:
											keyForID = "NOT_EQUAL_SEQUENCE_NO_3";
											break;
										case 4:
											keyForID = "NOT_EQUAL_SEQUENCE_NO_4";
											break;
									}
									if (keyForID != null)
									{
										filterBundle.putInt(keyForID, sequenceNumberToUse);
									}
								}
							}
						}
					}
				}
			}
		}
		else
		{
			filterBundle.putBoolean("PAIRING_MODE", false);
		}
		return filterBundle;
	}
	
	/**
	 * Stop scanning/locating available peripherals in the vicinity and resets the library operation.
	 */
	@Override
	public void stopScanPeripherals()
	{
		// The mode is switched to STOP_SCAN_MODE before stopping so that scanListener treats the
		// library's stop report as a stop rather than a scan failure.
		OPERATION_MODE = STOP_SCAN_MODE;
		mIxdadexPeripheralManagerStopScanListener = null;
		
		// On Partner authentication
		if (!isAuthorizedPartner())
		{
			return;
		}
		else
		{
			if (ohqBleManager != null)
			{
				// The mode is reset right after the stop request, so this form reports nothing to
				// any listener.
				ohqBleManager.stopScan(null);
			}
			resetOperation();
		}
	}
	
	/**
	 * Stop scanning/locating available peripherals in the vicinity and resets the library operation.
	 *
	 * @param Listener
	 *            the stop scan callback
	 */
	@Override
	public void stopScanPeripherals(IxdadexPeripheralManagerStopScanListener Listener)
	{
		// A null listener falls back to the silent stop above.
		if (Listener == null)
		{
			stopScanPeripherals();
			return;
		}
		mIxdadexPeripheralManagerStopScanListener = Listener;
		
		OPERATION_MODE = STOP_SCAN_MODE;
		
		// On Partner authentication
		if (!isAuthorizedPartner())
		{
			if (mIxdadexPeripheralManagerStopScanListener != null)
			{
				IxdadexErrorInfo errorInfo = new IxdadexErrorInfo(6000, String.valueOf(6000));
				errorInfo.setMessageInfo("Partner Authentication Failure");
				mIxdadexPeripheralManagerStopScanListener.onStopScanCompleted(errorInfo);
				resetOperation();
			}
		}
		// Verification of library resources success
		else if (!isLibraryConfigurationSuccess())
		{
			if (mIxdadexPeripheralManagerStopScanListener != null)
			{
				IxdadexErrorInfo errorInfo = new IxdadexErrorInfo(IXDADEXConfigurationFileError, String.valueOf(IXDADEXConfigurationFileError));
				errorInfo.setMessageInfo("Configuration File Error");
				mIxdadexPeripheralManagerStopScanListener.onStopScanCompleted(errorInfo);
				resetOperation();
			}
		}
		else
		{
			// Verification of Bluetooth status
			int bluetoothState = getBluetoothState();
			if (bluetoothState == 2)
			{
				if (IxdadexPeripheralManagerConfig.userHashId == null || IxdadexPeripheralManagerConfig.userHashId.equalsIgnoreCase(""))
				{
					IxdadexErrorInfo errorInfo = new IxdadexErrorInfo(IXDADEXConfigurationUserHashMissingParameterError, String.valueOf(IXDADEXConfigurationUserHashMissingParameterError));
					errorInfo.setMessageInfo("User Hash for device configuration/encryption missing");
					mIxdadexPeripheralManagerStopScanListener.onStopScanCompleted(errorInfo);
					resetOperation();
					return;
				}
				else
				{
					if (ohqBleManager != null)
					{
						// With a stored scan callback, success is reported from scanListener's
						// STOP_SCAN_MODE branch when the library signals the stop, and that branch
						// also resets the mode.
						ohqBleManager.stopScan(mOHQOnScanListener);
						// no scan in progress, so no scan callback will report completion
						if (mOHQOnScanListener == null) {
							IxdadexErrorInfo errorInfo = new IxdadexErrorInfo(RESULT_SUCCESS_CONTINUE, null);
							mIxdadexPeripheralManagerStopScanListener.onStopScanCompleted(errorInfo);
						}
					}
				}
			}
			else
			{
				int result = 600;
				long errorCode = BLEErrorInfoConst.BLELIB_ERROR_NONE_BLUETOOTH;
				if (bluetoothState == 1)
				{
					result = 601;
					errorCode = BLEErrorInfoConst.BLELIB_ERROR_BLUETOOTH_OFF;
				}
				mIxdadexPeripheralManagerStopScanListener.onStopScanCompleted(getResultInfo(result, errorCode));
				resetOperation();
			}
		}
	}
	
	/**
	 * Connect peripheral for pairing. <br> Allows to connect only one peripheral at a time. <br> Once pairing is done
	 * the peripheral should be disconnected using
	 * {@link #disconnectPeripheral(IxdadexPeripheral, IxdadexPeripheralManagerDisconnectListener) disconnectPeripheral}.
	 * Resets the library to its initial state after connection/pairing completes.
	 */
	@Override
	public void connectPeripheral(IxdadexPeripheral peripheral, IxdadexPeripheralManagerConnectListener Listener)
	{
		if (Listener == null)
		{
			return;
		}
		// CONNECTION_MODE with selectedType 0 makes getConfigurationForDevice build the per-type
		// device bundle and sends connection failures to the connect listener.
		OPERATION_MODE = CONNECTION_MODE;
		selectedType = 0;
		mIxdadexPeripheralManagerConnectListener = Listener;
		// On Partner authentication
		if (!isAuthorizedPartner())
		{
			// Verification of partner
			if (mIxdadexPeripheralManagerConnectListener != null)
			{
				IxdadexErrorInfo errorInfo = new IxdadexErrorInfo(6000, String.valueOf(6000));
				errorInfo.setMessageInfo("Partner Authentication Failure");
				mIxdadexPeripheralManagerConnectListener.onConnectCompleted(null, errorInfo);
				resetOperation();
			}
		}
		// Verification of library resources success
		else if (!isLibraryConfigurationSuccess())
		{
			if (mIxdadexPeripheralManagerConnectListener != null)
			{
				IxdadexErrorInfo errorInfo = new IxdadexErrorInfo(IXDADEXConfigurationFileError, String.valueOf(IXDADEXConfigurationFileError));
				errorInfo.setMessageInfo("Configuration File Error");
				mIxdadexPeripheralManagerConnectListener.onConnectCompleted(null, errorInfo);
				resetOperation();
			}
		}
		else
		{
			// Verification of Bluetooth status
			int bluetoothState = getBluetoothState();
			if (bluetoothState != 2)
			{
				int result = 600;
				long errorCode = BLEErrorInfoConst.BLELIB_ERROR_NONE_BLUETOOTH;
				if (bluetoothState == 1)
				{
					result = 601;
					errorCode = BLEErrorInfoConst.BLELIB_ERROR_BLUETOOTH_OFF;
				}
				mIxdadexPeripheralManagerConnectListener.onConnectCompleted(null, getResultInfo(result, errorCode));
				resetOperation();
			}
			else
			{
				// A null peripheral is reported with status 4 (result 104) and no detail string.
				if (peripheral == null)
				{
					mIxdadexPeripheralManagerConnectListener.onConnectCompleted(null,
							new IxdadexErrorInfo(getStatusCodeFromResultCode(104), null));
					resetOperation();
					return;
				}
				// Reset scan
				if (ohqBleManager != null)
				{
					// Any running scan is stopped with the stored scan callback before connecting.
					ohqBleManager.stopScan(mOHQOnScanListener);
				}
				if (IxdadexPeripheralManagerConfig.userHashId == null || IxdadexPeripheralManagerConfig.userHashId.equalsIgnoreCase(""))
				{
					IxdadexErrorInfo errorInfo = new IxdadexErrorInfo(IXDADEXConfigurationUserHashMissingParameterError, String.valueOf(IXDADEXConfigurationUserHashMissingParameterError));
					errorInfo.setMessageInfo("User Hash for device configuration/encryption missing");
					mIxdadexPeripheralManagerConnectListener.onConnectCompleted(null, errorInfo);
					resetOperation();
					return;
				}
				
				// The category is looked up by local name in the abstract device list; categories
				// 1 and 2 need personal settings, and every other category passes the profile
				// check.
				int categoryId = Utility.deviceCategoryId(peripheral.getLocalName(), mAbstractDeviceList);
				// The flag turns true when any settings map's personal-settings entry holds all
				// three keys; the break leaves only the inner key loop, so later maps are still
				// checked but can only turn the flag on.
				boolean isProfileAddedForScale;
				if (categoryId == 2) // activity
				{
					isProfileAddedForScale = false;
					for (HashMap deviceSettings : IxdadexPeripheralManagerConfig.deviceSettings)
					{
						for (Object key : deviceSettings.keySet())
						{
							if (key.toString().equalsIgnoreCase("IXDADEXDevicePersonalSettingsKey"))
							{
								HashMap opDeviceSettings = (HashMap) deviceSettings.get(key);
								if (opDeviceSettings.containsKey("IXDADEXDevicePersonalSettingsUserHeightKey") &&
										opDeviceSettings.containsKey("IXDADEXDevicePersonalSettingsUserWeightKey") &&
										opDeviceSettings.containsKey("IXDADEXDevicePersonalSettingsUserStrideKey"))
								{
									isProfileAddedForScale = true;
								}
								break;
							}
						}
					}
				}
				else if (categoryId == 1 && Utility.returnEquipmentAllowedUsers(peripheral.getLocalName(), mAbstractDeviceList).size() > 1)
				{
					// Category 1 devices need a profile only when more than one user is allowed; a
					// single-user category 1 device skips the check.
					isProfileAddedForScale = false;
					for (HashMap deviceSettings : IxdadexPeripheralManagerConfig.deviceSettings)
					{
						for (Object key : deviceSettings.keySet())
						{
							if (key.toString().equalsIgnoreCase("IXDADEXDevicePersonalSettingsKey"))
							{
								HashMap opDeviceSettings = (HashMap) deviceSettings.get(key);
								if (opDeviceSettings.containsKey("IXDADEXDevicePersonalSettingsUserHeightKey") &&
										opDeviceSettings.containsKey("IXDADEXDevicePersonalSettingsUserGenderKey") &&
										opDeviceSettings.containsKey("IXDADEXDevicePersonalSettingsUserDateOfBirthKey"))
								{
									isProfileAddedForScale = true;
								}
								break;
							}
						}
					}
				}
				else
				{
					isProfileAddedForScale = true;
				}
				if (!isProfileAddedForScale)
				{
					if (mIxdadexPeripheralManagerConnectListener != null)
					{
						IxdadexErrorInfo errorInfo = new IxdadexErrorInfo(IXDADEXConfigurationMissingParameterError, String.valueOf(IXDADEXConfigurationMissingParameterError));
						if (categoryId == 2)
						{
							errorInfo.setMessageInfo("User profile settings missing (height, weight, stride)");
						}
						else if (categoryId == 1)
						{
							errorInfo.setMessageInfo("User profile settings missing (height, date of birth, gender)");
						}
						mIxdadexPeripheralManagerConnectListener.onConnectCompleted(null, errorInfo);
						resetOperation();
					}
					return;
				}
				// The caller's peripheral object is kept and changed in place; later callbacks
				// fill in its serial id, model names, settings and equipment data.
				mSelectedIxdadexPeripheral = peripheral;
				// With no users chosen, user 1 is used, so connecting a peripheral with an empty
				// user list reads user 1's data.
				if (mSelectedIxdadexPeripheral.getSelectedUsers().size() == 0)
				{
					mSelectedIxdadexPeripheral.setSelectedUsers(new ArrayList<>(Arrays.asList(1)));
				}
				else
				{
					mSelectedIxdadexPeripheral.setSelectedUsers(peripheral.getSelectedUsers());
				}
				// Reset local variables
				totalUnsend = 0;
				// Counters and buffers are cleared here because resumeConnectionWithSettings adds
				// to totalUnsend and the callbacks append to the vital and raw data lists.
				updatedUnsend = 0;
				mRawDataList = new ArrayList<byte[]>();
				mBase64DataList = new ArrayList<>();
				mVitalDataList = new ArrayList<ArrayList<VitalParseData>>();
				// setPeripheralParameters reports its own failure and resets the mode, so a plain
				// return is enough; it also sets the equipment id from the scan record's
				// localName.
				if (!setPeripheralParameters((OHQDevice) mSelectedIxdadexPeripheral.getmPeriperhalDriver(), mSelectedIxdadexPeripheral.getRecord()))
				{
					return;
				}
				// Pairing connects with mode 1, while transfer and update connect with 0; the
				// session continues in ohqOnConnectStateChangeListener.
				connectToDevice((OHQDevice) mSelectedIxdadexPeripheral.getmPeriperhalDriver(), mSelectedIxdadexPeripheral.getRecord(),
						1, ohqOnConnectStateChangeListener, ogscOnGetCommunicateLogListener);
			}
		}
	}
	
	/**
	 * Connect peripheral for pairing, optionally keeping the connection open after the device settings are read.
	 */
	@Override
	public void connectPeripheral(IxdadexPeripheral peripheral, boolean isWaiting, IxdadexPeripheralManagerConnectListener Listener)
	{
		// The wait flag is read in onGetDeviceSetting: when set, pairing stops after the device
		// settings are read and reports the peripheral without reading vital data or resetting the
		// mode.
		isConnectWait = isWaiting;
		// The flag is already set when this delegates, and it stays set until
		// resumeConnectPeripheral or endConnectPeripheral clears it.
		connectPeripheral(peripheral, Listener);
	}
	
	/**
	 * Resumes a waiting connection for the given user.
	 */
	@Override
	public void resumeConnectPeripheral(IxdadexPeripheral peripheral, int accessNumber, IxdadexPeripheralManagerConnectListener Listener)
	{
		// Wraps the single access number in a list for the shared resume path.
		resumeConnectOnPeripheral(peripheral, new ArrayList<>(Arrays.asList(accessNumber)), Listener);
	}
	
	/**
	 * Resumes a waiting connection for the given users.
	 */
	@Override
	public void resumeConnectPeripheral(IxdadexPeripheral peripheral, ArrayList<Integer> accessNumber, IxdadexPeripheralManagerConnectListener Listener)
	{
		resumeConnectOnPeripheral(peripheral, accessNumber, Listener);
	}

	/**
	 * Continues a connection that connectPeripheral left waiting. After the usual partner,
	 * configuration, Bluetooth and user hash checks, it checks each requested user against the
	 * device's allowed users. It then reads vital data through the device object created earlier,
	 * with no scan or new connection. It needs the equipment settings that onGetDeviceSetting
	 * stored on the peripheral during the waiting connect, since resumeConnectionWithSettings
	 * reads the unsent counts from them.
	 */
	private void resumeConnectOnPeripheral(IxdadexPeripheral peripheral, ArrayList<Integer> accessNumber, IxdadexPeripheralManagerConnectListener Listener)
	{
		// The wait flag is cleared even when the listener is null, so a later device-settings
		// callback no longer stops early.
		isConnectWait = false;
		if (Listener == null)
		{
			return;
		}
		OPERATION_MODE = CONNECTION_MODE;
		selectedType = 0;
		mIxdadexPeripheralManagerConnectListener = Listener;
		// On Partner authentication
		if (!isAuthorizedPartner())
		{
			// Verification of partner
			if (mIxdadexPeripheralManagerConnectListener != null)
			{
				IxdadexErrorInfo errorInfo = new IxdadexErrorInfo(6000, String.valueOf(6000));
				errorInfo.setMessageInfo("Partner Authentication Failure");
				mIxdadexPeripheralManagerConnectListener.onConnectCompleted(null, errorInfo);
				resetOperation();
			}
		}
		// Verification of library resources success
		else if (!isLibraryConfigurationSuccess())
		{
			if (mIxdadexPeripheralManagerConnectListener != null)
			{
				IxdadexErrorInfo errorInfo = new IxdadexErrorInfo(IXDADEXConfigurationFileError, String.valueOf(IXDADEXConfigurationFileError));
				errorInfo.setMessageInfo("Configuration File Error");
				mIxdadexPeripheralManagerConnectListener.onConnectCompleted(null, errorInfo);
				resetOperation();
			}
		}
		else
		{
			// Verification of Bluetooth status
			int bluetoothState = getBluetoothState();
			if (bluetoothState != 2)
			{
				int result = 600;
				long errorCode = BLEErrorInfoConst.BLELIB_ERROR_NONE_BLUETOOTH;
				if (bluetoothState == 1)
				{
					result = 601;
					errorCode = BLEErrorInfoConst.BLELIB_ERROR_BLUETOOTH_OFF;
				}
				mIxdadexPeripheralManagerConnectListener.onConnectCompleted(null, getResultInfo(result, errorCode));
				resetOperation();
			}
			else
			{
				if (peripheral == null)
				{
					mIxdadexPeripheralManagerConnectListener.onConnectCompleted(null,
							new IxdadexErrorInfo(getStatusCodeFromResultCode(104), null));
					resetOperation();
					return;
				}
				if (IxdadexPeripheralManagerConfig.userHashId == null || IxdadexPeripheralManagerConfig.userHashId.equalsIgnoreCase(""))
				{
					IxdadexErrorInfo errorInfo = new IxdadexErrorInfo(IXDADEXConfigurationUserHashMissingParameterError, String.valueOf(IXDADEXConfigurationUserHashMissingParameterError));
					errorInfo.setMessageInfo("User Hash for device configuration/encryption missing");
					mIxdadexPeripheralManagerConnectListener.onConnectCompleted(null, errorInfo);
					resetOperation();
					return;
				}
				// checks the requested users against the users allowed by the device
				ArrayList<Integer> allowedUsers = Utility.returnEquipmentAllowedUsers(peripheral.getLocalName(), mAbstractDeviceList);
				
				// One unknown user rejects the whole request; with allowed users [1, 2], a request
				// for [1, 3] fails on 3.
				for (int accessUserId : accessNumber)
				{
					if (!allowedUsers.contains(accessUserId))
					{
						if (mIxdadexPeripheralManagerConnectListener != null)
						{
							IxdadexErrorInfo errorInfo = new IxdadexErrorInfo(IXDADEXConfigurationUserMismatchError, String.valueOf(IXDADEXConfigurationUserMismatchError));
							errorInfo.setMessageInfo("Error trying to connect device with invalid user profile");
							mIxdadexPeripheralManagerConnectListener.onConnectCompleted(null, errorInfo);
							resetOperation();
						}
						return;
					}
				}
				mSelectedIxdadexPeripheral = peripheral;
				// The requested users replace those used for the connect, so vital data is read
				// for them.
				mSelectedIxdadexPeripheral.setSelectedUsers(accessNumber);
				// getEquipmentSettings returns what onGetDeviceSetting stored during the waiting
				// connect.
				resumeConnectionWithSettings(mSelectedIxdadexPeripheral.getEquipmentSettings(), accessNumber);
			}
		}
	}
	
	/**
	 * Ends a waiting connection and cancels the connection to the kept device.
	 */
	@Override
	public void endConnectPeripheral(IxdadexPeripheralManagerConnectListener Listener)
	{
		// Unlike the other operations, this one skips the configuration-file check and goes
		// straight from the partner check to the Bluetooth state.
		isConnectWait = false;
		if (Listener == null)
		{
			return;
		}
		OPERATION_MODE = CONNECTION_MODE;
		mIxdadexPeripheralManagerConnectListener = Listener;
		// On Partner authentication
		if (!isAuthorizedPartner())
		{
			// Verification of partner
			if (mIxdadexPeripheralManagerConnectListener != null)
			{
				IxdadexErrorInfo errorInfo = new IxdadexErrorInfo(6000, String.valueOf(6000));
				errorInfo.setMessageInfo("Partner Authentication Failure");
				mIxdadexPeripheralManagerConnectListener.onConnectCompleted(null, errorInfo);
				resetOperation();
			}
		}
		else
		{
			// Verification of Bluetooth status
			int bluetoothState = getBluetoothState();
			if (bluetoothState != 2)
			{
				int result = 600;
				long errorCode = BLEErrorInfoConst.BLELIB_ERROR_NONE_BLUETOOTH;
				if (bluetoothState == 1)
				{
					result = 601;
					errorCode = BLEErrorInfoConst.BLELIB_ERROR_BLUETOOTH_OFF;
				}
				mIxdadexPeripheralManagerConnectListener.onConnectCompleted(null, getResultInfo(result, errorCode));
				resetOperation();
			}
			else
			{
				// Ending a waiting connection cancels the connection of the device object the
				// connect used and reports the peripheral on success. Without that object and
				// stored settings, the call fails with status 4.
				if (mEquipment != null && mSelectedIxdadexPeripheral != null && mSelectedIxdadexPeripheral.getEquipmentSettings() != null)
				{
					if (IxdadexPeripheralManagerConfig.userHashId == null || IxdadexPeripheralManagerConfig.userHashId.equalsIgnoreCase(""))
					{
						IxdadexErrorInfo errorInfo = new IxdadexErrorInfo(IXDADEXConfigurationUserHashMissingParameterError, String.valueOf(IXDADEXConfigurationUserHashMissingParameterError));
						errorInfo.setMessageInfo("User Hash for device configuration/encryption missing");
						mIxdadexPeripheralManagerConnectListener.onConnectCompleted(null, errorInfo);
						resetOperation();
						return;
					}
					else
					{
						// connectCancel is called on the device object from the waiting connect,
						// and the mode is reset whatever the result.
						ErrorInfo errorInfo = mEquipment.connectCancel();
						if (errorInfo.isSuccess())
						{
							// A successful cancel reports the peripheral kept from the waiting
							// connect with status 0.
							IxdadexErrorInfo info = new IxdadexErrorInfo(RESULT_SUCCESS_CONTINUE, null);
							mIxdadexPeripheralManagerConnectListener.onConnectCompleted(mSelectedIxdadexPeripheral, info);
						}
						else
						{
							// A failed cancel is reported as result 104 with error code 0, so the
							// error has status 4 and an empty detail.
							mIxdadexPeripheralManagerConnectListener.onConnectCompleted(null,
									getResultInfo(104, 0L));
						}
						resetOperation();
						return;
					}
				}
				mIxdadexPeripheralManagerConnectListener.onConnectCompleted(null,
						getResultInfo(104, 0L));
				resetOperation();
			}
		}
	}
	
	/**
	 * Connect peripheral for pairing with the given user.
	 */
	@Override
	public void connectPeripheral(IxdadexPeripheral peripheral, int accessNumber, IxdadexPeripheralManagerConnectListener Listener)
	{
		// The allowed-user check runs before the listener, partner and configuration checks, and
		// the peripheral must be non-null because its local name is read first.
		ArrayList<Integer> allowedUsers = Utility.returnEquipmentAllowedUsers(peripheral.getLocalName(), mAbstractDeviceList);
		if (!allowedUsers.contains(accessNumber))
		{
			if (Listener != null)
			{
				IxdadexErrorInfo errorInfo = new IxdadexErrorInfo(IXDADEXConfigurationUserMismatchError, String.valueOf(IXDADEXConfigurationUserMismatchError));
				errorInfo.setMessageInfo("Error trying to connect device with invalid user profile");
				Listener.onConnectCompleted(null, errorInfo);
				resetOperation();
			}
			return;
		}
		else
		{
			// Setting the single user before delegating means connectPeripheral finds a non-empty
			// list and keeps it instead of defaulting to user 1.
			mSelectedIxdadexPeripheral = peripheral;
			mSelectedIxdadexPeripheral.setSelectedUsers(new ArrayList<>(Arrays.asList(accessNumber)));
			connectPeripheral(peripheral, Listener);
		}
	}
	
	/**
	 * Creates the communication object based on the device meta information.
	 *
	 * @param device
	 *            the ohq object
	 * @return the communication object for the device standard
	 */
	private OGSCDevice createEquipment(OHQDevice device)
	{
		OGSCDevice oclCommunicateLibrary2 = null;
		int protocolType = 0;
		// Reads the standard of mSelectedEquipmentInfoData, so setEquipmentId or the scan filter
		// mapping must have chosen the equipment first.
		int standard = mSelectedEquipmentInfoData.getStandard();
		// Standard 1 maps to protocol type 0, 2 to 1 and 3 to 5; any other standard keeps type 0,
		// the same as standard 1.
		if (standard == 1)
		{
			protocolType = 0;
		}
		else if (standard == 2)
		{
			protocolType = 1;
		}
		else if (standard == 3)
		{
			protocolType = 5;
		}
		// A null result is handled by setPeripheralParameters, which reports status 4.
		oclCommunicateLibrary2 = OGSCDeviceCreator.createDevice(protocolType, device);
		return oclCommunicateLibrary2;
	}
	
	/**
	 * Creates the connection to the remote communication peripheral.
	 *
	 * @param device
	 *            the ohq object
	 * @param data
	 *            the ohq meta information
	 * @param connectionMode
	 *            the connection mode
	 * @param missingEntry
	 *            the connection state callback
	 * @param sequenceNo3
	 *            the communication log callback
	 */
	private void connectToDevice(OHQDevice device, Bundle data, int connectionMode, OGSCOnConnectStateChangeCallback missingEntry,
			OGSCOnGetCommunicateLogCallback sequenceNo3)
	{
		// The user hash bytes come from the configured userHashId when it is non-empty, else from
		// the USER_HASH_ID fallback; connect and transfer reject an empty configured hash earlier,
		// but the update path does not, so there the fallback can be used.
		byte[] userHash = null;
		if (IxdadexPeripheralManagerConfig.userHashId != null)
		{
			if (IxdadexPeripheralManagerConfig.userHashId.length() > 0)
			{
				userHash = Utility.convertUserHashIdStringToByteArray(IxdadexPeripheralManagerConfig.userHashId);
			}
			else
			{
				userHash = Utility.convertUserHashIdStringToByteArray(USER_HASH_ID);
			}
		}
		else
		{
			userHash = Utility.convertUserHashIdStringToByteArray(USER_HASH_ID);
		}
		// The connect timeout comes from the equipment entry, not from the library's scan timeout
		// setting.
		int timeoutValue = mSelectedEquipmentInfoData.getDeviceConnectTimeout();
		ErrorInfo errorInfo = null;
		if (mIxdadexPeripheralManagerConnectStateListener != null)
		{
			// State 2 is reported to the state listener before the connect request is made.
			mIxdadexPeripheralManagerConnectStateListener.onConnectStateChange(2);
		}
		// The device object must already exist, created by setPeripheralParameters; only an
		// immediate failure is handled here, and later results arrive through the two callbacks
		// passed in.
		errorInfo = mEquipment.connect(connectionMode, userHash, timeoutValue, missingEntry, sequenceNo3);
		if (!errorInfo.isSuccess())
		{
			// The failure goes to the listener for the current mode, with result 104 and the
			// library's error code as detail, and unlike most failures here it includes the
			// selected peripheral.
			if (OPERATION_MODE == CONNECTION_MODE || OPERATION_MODE == CONNECTION_MODE_WAIT)
			{
				mIxdadexPeripheralManagerConnectListener.onConnectCompleted(mSelectedIxdadexPeripheral,
						getResultInfo(104, errorInfo.getErrorCode()));
			}
			else if (OPERATION_MODE == TRANSFER_MODE)
			{
				mIxdadexPeripheralManagerDataTransferListener.onDataTransferCompleted(mSelectedIxdadexPeripheral,
						getResultInfo(104, errorInfo.getErrorCode()));
			}
			else if (OPERATION_MODE == UPDATE_SETTINGS_MODE)
			{
				mIxdadexPeripheralManagerUpdateListener.onUpdateCompleted(mSelectedIxdadexPeripheral,
						getResultInfo(104, errorInfo.getErrorCode()));
			}
			resetOperation();
		}
	}
	
	/**
	 * Sets the peripheral parameters for the selected equipment.
	 *
	 * @param device
	 *            the ohq object
	 * @param data
	 *            the ohq bundle
	 * @return false when the failure was reported and the operation reset, so the caller must stop
	 */
	private boolean setPeripheralParameters(OHQDevice device, Bundle data)
	{
		// The equipment id comes from the scan record's localName when a record is given, else
		// from the selected peripheral's name; setEquipmentId explains how the name is parsed.
		setEquipmentId(data == null ? mSelectedIxdadexPeripheral.getLocalName() : data.get("localName").toString());
		// Equipment ids 67, 670, 672 and 108 keep one device object across operations in
		// connectedEquipment: a new object is made only when none is held, and otherwise
		// mEquipment is left as the caller set it. Every other id gets a new object on each call.
		if (selectedDeviceEquipmentId != 67 &&
				selectedDeviceEquipmentId != 670 &&
				selectedDeviceEquipmentId != 672 &&
				selectedDeviceEquipmentId != 108)
		{
			mEquipment = createEquipment(device);
		}
		else if (connectedEquipment == null)
		{
			// keep-connection devices reuse the same device object
			connectedEquipment = mEquipment = createEquipment(device);
		}
		// A null device object is reported to the current mode's listener with status 4 and no
		// detail.
		if (mEquipment == null)
		{
			if (OPERATION_MODE == CONNECTION_MODE || OPERATION_MODE == CONNECTION_MODE_WAIT)
			{
				mIxdadexPeripheralManagerConnectListener.onConnectCompleted(null,
						new IxdadexErrorInfo(getStatusCodeFromResultCode(104), null));
			}
			else if (OPERATION_MODE == TRANSFER_MODE)
			{
				mIxdadexPeripheralManagerDataTransferListener.onDataTransferCompleted(null,
						new IxdadexErrorInfo(getStatusCodeFromResultCode(104), null));
			}
			else if (OPERATION_MODE == UPDATE_SETTINGS_MODE)
			{
				mIxdadexPeripheralManagerUpdateListener.onUpdateCompleted(null,
						new IxdadexErrorInfo(getStatusCodeFromResultCode(104), null));
			}
			resetOperation();
			return false;
		}
		else if (1 == mSelectedEquipmentInfoData.getStandard())
		{
			// Only standard 1 devices get a device parameter bundle and a fresh BLE parameter
			// push; other standards go straight on to connecting.
			Bundle configParam = getConfigurationForDevice(selectedDeviceEquipmentId);
			if (mTerminalCustomConfig != null)
			{
				// Terminal BLE parameters are reapplied here because getConfigurationForDevice may
				// have just built mTerminalCustomConfig.
				setBleManagerParams(mTerminalCustomConfig);
			}
			ErrorInfo errorInfo = mEquipment.setDeviceParameter(configParam);
			if (!errorInfo.isSuccess())
			{
				if (OPERATION_MODE == CONNECTION_MODE || OPERATION_MODE == CONNECTION_MODE_WAIT)
				{
					mIxdadexPeripheralManagerConnectListener.onConnectCompleted(null,
							new IxdadexErrorInfo(getStatusCodeFromResultCode(104), null));
				}
				else if (OPERATION_MODE == TRANSFER_MODE)
				{
					mIxdadexPeripheralManagerDataTransferListener.onDataTransferCompleted(null,
							new IxdadexErrorInfo(getStatusCodeFromResultCode(104), null));
				}
				else if (OPERATION_MODE == UPDATE_SETTINGS_MODE)
				{
					mIxdadexPeripheralManagerUpdateListener.onUpdateCompleted(null,
							new IxdadexErrorInfo(getStatusCodeFromResultCode(104), null));
				}
				resetOperation();
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Creates a disconnect on the selected peripheral using the chosen callback.
	 */
	@Override
	public void disconnectPeripheral(IxdadexPeripheral peripheral, IxdadexPeripheralManagerDisconnectListener Listener)
	{
		if (Listener == null)
		{
			return;
		}
		// The progress listener is dropped first, so no progress reports follow a disconnect
		// request, even if the request then fails its checks.
		if (mIxdadexPeripheralManagerDataProgressListener != null)
		{
			mIxdadexPeripheralManagerDataProgressListener = null;
		}
		mIxdadexPeripheralManagerDisconnectListener = Listener;
		
		// On Partner authentication
		if (!isAuthorizedPartner())
		{
			// Verification of partner
			if (mIxdadexPeripheralManagerDisconnectListener != null)
			{
				IxdadexErrorInfo errorInfo = new IxdadexErrorInfo(6000, String.valueOf(6000));
				errorInfo.setMessageInfo("Partner Authentication Failure");
				mIxdadexPeripheralManagerDisconnectListener.onDisconnectCompleted(null, errorInfo);
				resetOperation();
			}
		}
		// Verification of library resources success
		else if (!isLibraryConfigurationSuccess())
		{
			if (mIxdadexPeripheralManagerDisconnectListener != null)
			{
				IxdadexErrorInfo errorInfo = new IxdadexErrorInfo(IXDADEXConfigurationFileError, String.valueOf(IXDADEXConfigurationFileError));
				errorInfo.setMessageInfo("Configuration File Error");
				mIxdadexPeripheralManagerDisconnectListener.onDisconnectCompleted(null, errorInfo);
				resetOperation();
			}
		}
		else
		{
			// Verification of Bluetooth status
			int bluetoothState = getBluetoothState();
			if (bluetoothState != 2)
			{
				int result = 600;
				long errorCode = BLEErrorInfoConst.BLELIB_ERROR_NONE_BLUETOOTH;
				if (bluetoothState == 1)
				{
					result = 601;
					errorCode = BLEErrorInfoConst.BLELIB_ERROR_BLUETOOTH_OFF;
				}
				mIxdadexPeripheralManagerDisconnectListener.onDisconnectCompleted(null, getResultInfo(result, errorCode));
				resetOperation();
			}
			else
			{
				if (IxdadexPeripheralManagerConfig.userHashId == null || IxdadexPeripheralManagerConfig.userHashId.equalsIgnoreCase(""))
				{
					IxdadexErrorInfo errorInfo = new IxdadexErrorInfo(IXDADEXConfigurationUserHashMissingParameterError, String.valueOf(IXDADEXConfigurationUserHashMissingParameterError));
					errorInfo.setMessageInfo("User Hash for device configuration/encryption missing");
					mIxdadexPeripheralManagerDisconnectListener.onDisconnectCompleted(null, errorInfo);
					resetOperation();
				}
				else
				{
					// Without a device object from an earlier connect, transfer or update, status
					// 4 is reported.
					if (mEquipment != null)
					{
						if (peripheral == null)
						{
							mIxdadexPeripheralManagerDisconnectListener.onDisconnectCompleted(null,
									new IxdadexErrorInfo(getStatusCodeFromResultCode(104), null));
							resetOperation();
							return;
						}
						mSelectedIxdadexPeripheral = peripheral;
						// The result of connectCancel is reported directly; success sends the
						// given peripheral with status 0.
						ErrorInfo errorInfo = mEquipment.connectCancel();
						if (!errorInfo.isSuccess())
						{
							mIxdadexPeripheralManagerDisconnectListener.onDisconnectCompleted(null,
									getResultInfo(104, errorInfo.getErrorCode()));
						}
						else
						{
							IxdadexErrorInfo info = new IxdadexErrorInfo(RESULT_SUCCESS_CONTINUE, null);
							mIxdadexPeripheralManagerDisconnectListener.onDisconnectCompleted(peripheral, info);
						}
						resetOperation();
					}
					else
					{
						mIxdadexPeripheralManagerDisconnectListener.onDisconnectCompleted(null,
								new IxdadexErrorInfo(getStatusCodeFromResultCode(104), null));
						resetOperation();
					}
				}
			}
		}
	}

	/**
	 * Registers the listener notified when the connection state of the peripheral changes.
	 */
	@Override
	public void onConnectStateChange(IxdadexPeripheralManagerConnectStateListener Listener)
	{
		// Only one state listener is kept; ohqOnConnectStateChangeListener drops it after
		// reporting state 5, so it must be registered again for the next session.
		mIxdadexPeripheralManagerConnectStateListener = Listener;
	}
	
	/**
	 * Registers the listener notified of data transfer progress. Only used for devices of category 0.
	 */
	@Override
	public void onDataProgressChange(IxdadexPeripheralManagerDataProgressListener Listener)
	{
		// mSelectedIxdadexPeripheral must be set before this call. The listener is kept only when
		// the selected device's category is 0; otherwise it is dropped without any report.
		if (Utility.deviceCategoryId(mSelectedIxdadexPeripheral.getLocalName(), mAbstractDeviceList) == 0)
		{
			mIxdadexPeripheralManagerDataProgressListener = Listener;
		}
	}
	
	/**
	 * Start data transfer from the peripheral for the given user.
	 * @param isWaiting  keeps the transfer session open until it is ended.
	 */
	@Override
	public void startDataTransferFromPeripheral(IxdadexPeripheral peripheral, int accessNumber, boolean isWaiting, IxdadexPeripheralManagerDataTransferListener Listener)
	{
		// selectedType -1 keeps the general device bundle in getConfigurationForDevice; in
		// transfer mode only the value 0 switches to the per-type bundle.
		isTransferWait = isWaiting;
		selectedType = -1;
		startDataTransferFromPeripheral(peripheral, new ArrayList<Integer>(Arrays.asList(accessNumber)), Listener);
	}

	/**
	 * Start data transfer from the peripheral for the given users.
	 * @param isWaiting  keeps the transfer session open until it is ended.
	 */
	@Override
	public void startDataTransferFromPeripheral(IxdadexPeripheral peripheral, ArrayList<Integer> accessNumber, boolean isWaiting, IxdadexPeripheralManagerDataTransferListener Listener)
	{
		isTransferWait = isWaiting;
		selectedType = -1;
		startDataTransferFromPeripheral(peripheral, accessNumber, Listener);
	}

	/**
	 * Start data transfer from the peripheral for the given user and transfer type.
	 * @param isWaiting  keeps the transfer session open until it is ended.
	 */
	@Override
	public void startDataTransferFromPeripheral(IxdadexPeripheral peripheral, int accessNumber, boolean isWaiting,
												int deviceType, IxdadexPeripheralManagerDataTransferListener Listener)
	{
		isTransferWait = isWaiting;
		// deviceType becomes selectedType; in transfer mode only 0 changes which bundle
		// getConfigurationForDevice returns, and any other value acts like -1.
		selectedType = deviceType;
		startDataTransferFromPeripheral(peripheral, new ArrayList<Integer>(Arrays.asList(accessNumber)), Listener);
	}
	
	/**
	 * Start data transfer from the peripheral for the given users and transfer type.
	 * @param isWaiting  keeps the transfer session open until it is ended.
	 */
	@Override
	public void startDataTransferFromPeripheral(IxdadexPeripheral peripheral, ArrayList<Integer> accessNumber, boolean isWaiting, int deviceType, IxdadexPeripheralManagerDataTransferListener Listener)
	{
		isTransferWait = isWaiting;
		selectedType = deviceType;
		startDataTransferFromPeripheral(peripheral, accessNumber, Listener);
	}

	/**
	 * Start data transfer from the peripheral.
	 */
	private void startDataTransferFromPeripheral(IxdadexPeripheral peripheral, ArrayList<Integer> accessNumber, IxdadexPeripheralManagerDataTransferListener Listener)
	{
		if (Listener == null)
		{
			return;
		}
		// The mode is set before the checks so that every callback of this transfer is routed to
		// this listener.
		OPERATION_MODE = TRANSFER_MODE;
		mIxdadexPeripheralManagerDataTransferListener = Listener;
		// On Partner authentication
		if (!isAuthorizedPartner())
		{
			// Verification of partner
			if (mIxdadexPeripheralManagerDataTransferListener != null)
			{
				IxdadexErrorInfo errorInfo = new IxdadexErrorInfo(6000, String.valueOf(6000));
				errorInfo.setMessageInfo("Partner Authentication Failure");
				mIxdadexPeripheralManagerDataTransferListener.onDataTransferCompleted(null, errorInfo);
				resetOperation();
			}
		}
		// Verification of library resources success
		else if (!isLibraryConfigurationSuccess())
		{
			if (mIxdadexPeripheralManagerDataTransferListener != null)
			{
				IxdadexErrorInfo errorInfo = new IxdadexErrorInfo(IXDADEXConfigurationFileError, String.valueOf(IXDADEXConfigurationFileError));
				errorInfo.setMessageInfo("Configuration File Error");
				mIxdadexPeripheralManagerDataTransferListener.onDataTransferCompleted(null, errorInfo);
				resetOperation();
			}
		}
		else
		{
			if (IxdadexPeripheralManagerConfig.userHashId == null || IxdadexPeripheralManagerConfig.userHashId.equalsIgnoreCase(""))
			{
				IxdadexErrorInfo errorInfo = new IxdadexErrorInfo(IXDADEXConfigurationUserHashMissingParameterError, String.valueOf(IXDADEXConfigurationUserHashMissingParameterError));
				errorInfo.setMessageInfo("User Hash for device configuration/encryption missing");
				mIxdadexPeripheralManagerDataTransferListener.onDataTransferCompleted(null, errorInfo);
				resetOperation();
				return;
			}

			// Transfers must be started with isWaiting true; otherwise the call fails as an
			// unsupported parameter before Bluetooth is checked.
			if (!isTransferWait)
			{
				if (mIxdadexPeripheralManagerDataTransferListener != null)
				{
					IxdadexErrorInfo errorInfo = new IxdadexErrorInfo(IXDADEXConfigurationUnsupportedParameterError, String.valueOf(IXDADEXConfigurationUnsupportedParameterError));
					errorInfo.setMessageInfo("Library parameter(s) not supported");
					mIxdadexPeripheralManagerDataTransferListener.onDataTransferCompleted(null, errorInfo);
					resetOperation();
				}
				return;
			}
			// Verification of Bluetooth status
			int bluetoothState = getBluetoothState();
			if (bluetoothState != 2)
			{
				int result = 600;
				long errorCode = BLEErrorInfoConst.BLELIB_ERROR_NONE_BLUETOOTH;
				if (bluetoothState == 1)
				{
					result = 601;
					errorCode = BLEErrorInfoConst.BLELIB_ERROR_BLUETOOTH_OFF;
				}
				mIxdadexPeripheralManagerDataTransferListener.onDataTransferCompleted(null, getResultInfo(result, errorCode));
				resetOperation();
			}
			else
			{
				if (peripheral == null)
				{
					mIxdadexPeripheralManagerDataTransferListener.onDataTransferCompleted(null,
							new IxdadexErrorInfo(getStatusCodeFromResultCode(104), null));
					resetOperation();
					return;
				}
				// Each requested user must be allowed for the device's local name, and the first
				// one that is not fails the call.
				ArrayList<Integer> allowedUsers = Utility.returnEquipmentAllowedUsers(peripheral.getLocalName(), mAbstractDeviceList);
				for (int accessUserId : accessNumber)
				{
					if (!allowedUsers.contains(accessUserId))
					{
						if (mIxdadexPeripheralManagerDataTransferListener != null)
						{
							IxdadexErrorInfo errorInfo = new IxdadexErrorInfo(IXDADEXConfigurationUserMismatchError, String.valueOf(IXDADEXConfigurationUserMismatchError));
							errorInfo.setMessageInfo("Error trying to transfer data from invalid user profile");
							mIxdadexPeripheralManagerDataTransferListener.onDataTransferCompleted(null, errorInfo);
							resetOperation();
						}
						return;
					}
				}
				// Reset counters, vital data and scanned device local name list for the new transfer
				totalUnsend = 0;
				// Counters, buffers and the scanned-name list are cleared for this transfer; the
				// scanned-name list lets scanListener act on only the first advertisement of the
				// target.
				updatedUnsend = 0;
				mVitalDataList = new ArrayList<ArrayList<VitalParseData>>();
				mRawDataList = new ArrayList<byte[]>();
				mBase64DataList = new ArrayList<String>();
				scannedDeviceLocalNames = new ArrayList<String>();
				ArrayList<String> localNameList = new ArrayList<String>();
				ArrayList<String> uuidList = new ArrayList<String>();
				String peripheralParams = peripheral.getLocalName();
				String uuidParams = peripheral.getUuid();
				// The target is stored before scanning because getMsdFilter reads its selected
				// users and scanListener compares advertised names with its local name.
				mSelectedIxdadexPeripheral = peripheral;
				mSelectedIxdadexPeripheral.setSelectedUsers(accessNumber);
				String lStringWithLocalName = null;
				if (peripheralParams != null)
				{
					// setEquipmentId runs before the branch below because that branch tests
					// selectedDeviceEquipmentId.
					setEquipmentId(peripheralParams);
					// Two name filters are built, one from the name as given and one from its
					// upper-case form, so a device advertising either spelling matches.
					lStringWithLocalName = Utility.convertRegexStringWithLocalName(peripheralParams);
					localNameList.add(lStringWithLocalName);
					lStringWithLocalName = Utility.convertRegexStringWithLocalName(peripheralParams.toUpperCase());
					localNameList.add(lStringWithLocalName);
				}
				String[] deviceFilterList = localNameList.toArray(new String[localNameList.size()]);
				// The peripheral's UUID is the only UUID filter and is added even when null.
				uuidList.add(uuidParams);
				String[] uidFilterList = uuidList.toArray(new String[uuidList.size()]);
				ErrorInfo errorInfo = null;
				// Equipment ids outside the keep-connection set always scan and then connect from
				// scanListener.
				if (selectedDeviceEquipmentId != 67 &&
						selectedDeviceEquipmentId != 670 &&
						selectedDeviceEquipmentId != 672 &&
						selectedDeviceEquipmentId != 108)
				{
					errorInfo = startScan(deviceFilterList, uidFilterList,
							IxdadexPeripheralManagerConfig.timeoutInterval > 0 ? IxdadexPeripheralManagerConfig.timeoutInterval : DEFAULT_SCAN_TIMEOUT);
					if (!errorInfo.isSuccess())
					{
						mIxdadexPeripheralManagerDataTransferListener.onDataTransferCompleted(null,
								getResultInfo(104, errorInfo.getErrorCode()));
						resetOperation();
					}
				}
				else
				{
					// With no held device object, setPeripheralParameters creates one; objects
					// that keep their connection connect directly without a scan, and the others
					// fall back to a scan.
					if (connectedEquipment == null)
					{
						// getOhqBleDevice looks the device up by the stored UUID, and null data
						// makes setPeripheralParameters take the id from the peripheral's name.
						if (!setPeripheralParameters(ohqBleManager.getOhqBleDevice(mSelectedIxdadexPeripheral.getUuid()), null))
						{
							return;
						}
						if (mEquipment.isKeepConnectionDevice())
						{
							connectToDevice(ohqBleManager.getOhqBleDevice(mSelectedIxdadexPeripheral.getUuid()), null,
									0, ohqOnConnectStateChangeListener, ogscOnGetCommunicateLogListener);
						}
						else
						{
							errorInfo = startScan(deviceFilterList, uidFilterList,
									IxdadexPeripheralManagerConfig.timeoutInterval > 0 ? IxdadexPeripheralManagerConfig.timeoutInterval : DEFAULT_SCAN_TIMEOUT);
							if (!errorInfo.isSuccess())
							{
								mIxdadexPeripheralManagerDataTransferListener.onDataTransferCompleted(null,
										getResultInfo(104, errorInfo.getErrorCode()));
								resetOperation();
							}
						}
					}
					else
					{
						// The held object is reused; setPeripheralParameters does not replace it
						// because connectedEquipment is set, but still reapplies standard-1 device
						// parameters.
						mEquipment = connectedEquipment;
						if (!setPeripheralParameters(ohqBleManager.getOhqBleDevice(mSelectedIxdadexPeripheral.getUuid()), null))
						{
							return;
						}
						// The current device state is reported to the state listener, passing 2, 3
						// and 4 through and turning any other value into 5.
						int connectionState = mEquipment.getDeviceState();
						if (mIxdadexPeripheralManagerConnectStateListener != null)
						{
							Integer lConnectionState;
							switch (connectionState)
							{
								case 2:
									lConnectionState = 2;
									break;
								case 3:
									lConnectionState = 3;
									break;
								case 4:
									lConnectionState = 4;
									break;
								default:
									lConnectionState = 5;
									break;
							}
							mIxdadexPeripheralManagerConnectStateListener.onConnectStateChange(lConnectionState);
						}
						// With the connection already held, the session resumes at notification
						// settings, which go on to the product index, device settings and vital
						// data.
						setNotificationSettingsForDevice();
					}
				}
			}
		}
	}
	
	/**
	 * Ends data transfer from the peripheral.
	 *
	 */
	@Override
	public void endDataTransferFromPeripheral(IxdadexPeripheralManagerDataTransferListener Listener)
	{
		if (Listener == null)
		{
			return;
		}
		
		// Clearing the wait flag means a later completion callback in transfer mode no longer
		// stops early to report.
		isTransferWait = false;
		
		OPERATION_MODE = TRANSFER_MODE;
		if (mIxdadexPeripheralManagerDataProgressListener != null)
		{
			mIxdadexPeripheralManagerDataProgressListener = null;
		}
		mIxdadexPeripheralManagerDataTransferListener = Listener;

		// On Partner authentication
		if (!isAuthorizedPartner())
		{
			// Verification of partner
			if (mIxdadexPeripheralManagerDataTransferListener != null)
			{
				IxdadexErrorInfo errorInfo = new IxdadexErrorInfo(6000, String.valueOf(6000));
				errorInfo.setMessageInfo("Partner Authentication Failure");
				mIxdadexPeripheralManagerDataTransferListener.onDataTransferCompleted(null, errorInfo);
				resetOperation();
			}
		}
		// Verification of library resources success
		else if (!isLibraryConfigurationSuccess())
		{
			if (mIxdadexPeripheralManagerDataTransferListener != null)
			{
				IxdadexErrorInfo errorInfo = new IxdadexErrorInfo(IXDADEXConfigurationFileError, String.valueOf(IXDADEXConfigurationFileError));
				errorInfo.setMessageInfo("Configuration File Error");
				mIxdadexPeripheralManagerDataTransferListener.onDataTransferCompleted(null, errorInfo);
				resetOperation();
			}
		}
		else
		{
			// Verification of Bluetooth status
			int bluetoothState = getBluetoothState();
			if (bluetoothState != 2)
			{
				int result = 600;
				long errorCode = BLEErrorInfoConst.BLELIB_ERROR_NONE_BLUETOOTH;
				if (bluetoothState == 1)
				{
					result = 601;
					errorCode = BLEErrorInfoConst.BLELIB_ERROR_BLUETOOTH_OFF;
				}
				mIxdadexPeripheralManagerDataTransferListener.onDataTransferCompleted(null, getResultInfo(result, errorCode));
				resetOperation();
			}
			else
			{
				// Needs the device object, the peripheral and the settings stored during the
				// transfer; otherwise status 4 is reported.
				if (mEquipment != null && mSelectedIxdadexPeripheral != null && mSelectedIxdadexPeripheral.getEquipmentSettings() != null)
				{
					if (IxdadexPeripheralManagerConfig.userHashId == null || IxdadexPeripheralManagerConfig.userHashId.equalsIgnoreCase(""))
					{
						IxdadexErrorInfo errorInfo = new IxdadexErrorInfo(IXDADEXConfigurationUserHashMissingParameterError, String.valueOf(IXDADEXConfigurationUserHashMissingParameterError));
						errorInfo.setMessageInfo("User Hash for device configuration/encryption missing");
						mIxdadexPeripheralManagerDataTransferListener.onDataTransferCompleted(null, errorInfo);
						resetOperation();
						return;
					}
					// Standard 3 devices finish with a success report and a reset, and nothing is
					// sent to the device.
					if (mSelectedEquipmentInfoData.getStandard() == 3)
					{
						IxdadexErrorInfo errorInfo = new IxdadexErrorInfo(RESULT_SUCCESS_CONTINUE, null);
						mIxdadexPeripheralManagerDataTransferListener.onDataTransferCompleted(mSelectedIxdadexPeripheral, errorInfo);
						resetOperation();
						return;
					}
					// A null configured hash falls back to USER_HASH_ID; an empty one was rejected
					// just above.
					String userHash = USER_HASH_ID;
					if (IxdadexPeripheralManagerConfig.userHashId != null)
					{
						userHash = IxdadexPeripheralManagerConfig.userHashId;
					}
					Bundle deviceSettings = mSelectedIxdadexPeripheral.getEquipmentSettings();
					EquipmentInformation eqInfo = new EquipmentInformation();
					eqInfo.setUserHashId(userHash);
					eqInfo.setmCategoryId(mSelectedEquipmentInfoData.getCategoryId());
					eqInfo.setmInternalClassfiedId(mSelectedEquipmentInfoData.getInternalClassfiedId());
					eqInfo.setmType(mSelectedEquipmentInfoData.getType());
					eqInfo.setmLoalName(mSelectedIxdadexPeripheral.getLocalName());
					eqInfo.setmUuid(mSelectedIxdadexPeripheral.getUuid());
					IxdadexDeviceSettingsManager deviceSettingsManager = new IxdadexDeviceSettingsManager();
					// The completion bundle is built from the stored settings without the
					// peripheral config, passing TRANSFER_MODE, the device object and the selected
					// users.
					deviceSettings = deviceSettingsManager.getDeviceSettingsForVitalDataCompleted(deviceSettings, eqInfo, null, OPERATION_MODE,
							mEquipment, mAbstractDeviceList, mSelectedIxdadexPeripheral.getSelectedUsers());
					// The time setting holds the current time with its setting flag off.
					OCLTimeSetting oclTimeSetting = new OCLTimeSetting();
					oclTimeSetting.setSetTime(Calendar.getInstance());
					oclTimeSetting.setIsSetting(false);
					// Only a failed request is reported here; on success the mode stays
					// TRANSFER_MODE.
					ErrorInfo errorInfo = mEquipment.getVitalDataCompleted(deviceSettings, oclTimeSetting, true);
					if (!errorInfo.isSuccess())
					{
						mIxdadexPeripheralManagerDataTransferListener.onDataTransferCompleted(null,
								getResultInfo(104, errorInfo.getErrorCode()));
						resetOperation();
						return;
					}
				}
				else
				{
					mIxdadexPeripheralManagerDataTransferListener.onDataTransferCompleted(null,
							new IxdadexErrorInfo(getStatusCodeFromResultCode(104), null));
					resetOperation();
				}
			}
		}
	}
	
	/**
	 * Updates the connected peripheral with the latest configuration values from the application.
	 */
	@Override
	public void updatePeripheral(IxdadexPeripheral peripheral, IxdadexPeripheralManagerUpdateListener Listener)
	{
		// The form without a user number updates user 1.
		updateOnPeripheral(peripheral, new ArrayList<>(Arrays.asList(1)), Listener);
	}

	/**
	 * Updates the connected peripheral with the latest configuration values from the application.
	 */
	@Override
	public void updatePeripheral(IxdadexPeripheral peripheral, int accessNumber, IxdadexPeripheralManagerUpdateListener Listener)
	{
		updateOnPeripheral(peripheral, new ArrayList<>(Arrays.asList(accessNumber)), Listener);
	}
	
	/**
	 * Updates the connected peripheral with the latest configuration values from the application.
	 */
	@Override
	public void updatePeripheral(IxdadexPeripheral peripheral, ArrayList<Integer> accessNumber, IxdadexPeripheralManagerUpdateListener Listener)
	{
		updateOnPeripheral(peripheral, accessNumber, Listener);
	}

	/**
	 * Writes the application's settings to a device through the same scan, connect, product index,
	 * settings and vital data chain as a transfer. It runs in UPDATE_SETTINGS_MODE with
	 * selectedType 0, so the per-type bundle is used. It checks profile keys as connect does and
	 * requested users as transfer does. It does not require a user hash or the wait flag, and it
	 * leaves the unsent counters and data buffers as they are.
	 */
	private void updateOnPeripheral(IxdadexPeripheral peripheral, ArrayList<Integer> accessNumber, IxdadexPeripheralManagerUpdateListener Listener)
	{
		if (Listener == null)
		{
			return;
		}
		OPERATION_MODE = UPDATE_SETTINGS_MODE;
		selectedType = 0;
		mIxdadexPeripheralManagerUpdateListener = Listener;
		
		// On Partner authentication
		if (!isAuthorizedPartner())
		{
			if (mIxdadexPeripheralManagerUpdateListener != null)
			{
				IxdadexErrorInfo errorInfo = new IxdadexErrorInfo(6000, String.valueOf(6000));
				errorInfo.setMessageInfo("Partner Authentication Failure");
				mIxdadexPeripheralManagerUpdateListener.onUpdateCompleted(null, errorInfo);
				resetOperation();
			}
		}
		else if (!isLibraryConfigurationSuccess())
		{
			if (mIxdadexPeripheralManagerUpdateListener != null)
			{
				IxdadexErrorInfo errorInfo = new IxdadexErrorInfo(IXDADEXConfigurationFileError, String.valueOf(IXDADEXConfigurationFileError));
				errorInfo.setMessageInfo("Configuration File Error");
				mIxdadexPeripheralManagerUpdateListener.onUpdateCompleted(null, errorInfo);
				resetOperation();
			}
		}
		else
		{
			// Verification of Bluetooth status
			int bluetoothState = getBluetoothState();
			if (bluetoothState != 2)
			{
				int result = 600;
				long errorCode = BLEErrorInfoConst.BLELIB_ERROR_NONE_BLUETOOTH;
				if (bluetoothState == 1)
				{
					result = 601;
					errorCode = BLEErrorInfoConst.BLELIB_ERROR_BLUETOOTH_OFF;
				}
				mIxdadexPeripheralManagerUpdateListener.onUpdateCompleted(null, getResultInfo(result, errorCode));
				resetOperation();
			}
			else
			{
				if (peripheral == null)
				{
					mIxdadexPeripheralManagerUpdateListener.onUpdateCompleted(null,
							new IxdadexErrorInfo(getStatusCodeFromResultCode(104), null));
					resetOperation();
					return;
				}
				// Same profile rule as connectPeripheral: category 2 needs height, weight and
				// stride, and category 1 with several allowed users needs height, gender and date
				// of birth.
				int categoryId = Utility.deviceCategoryId(peripheral.getLocalName(), mAbstractDeviceList);
				boolean isProfileAddedForScale;
				if (categoryId == 2) // activity
				{
					isProfileAddedForScale = false;
					for (HashMap deviceSettings : IxdadexPeripheralManagerConfig.deviceSettings)
					{
						for (Object key : deviceSettings.keySet())
						{
							if (key.toString().equalsIgnoreCase("IXDADEXDevicePersonalSettingsKey"))
							{
								HashMap opDeviceSettings = (HashMap) deviceSettings.get(key);
								if (opDeviceSettings.containsKey("IXDADEXDevicePersonalSettingsUserHeightKey") &&
										opDeviceSettings.containsKey("IXDADEXDevicePersonalSettingsUserWeightKey") &&
										opDeviceSettings.containsKey("IXDADEXDevicePersonalSettingsUserStrideKey"))
								{
									isProfileAddedForScale = true;
								}
								break;
							}
						}
					}
				}
				else if (categoryId == 1 && Utility.returnEquipmentAllowedUsers(peripheral.getLocalName(), mAbstractDeviceList).size() > 1)
				{
					isProfileAddedForScale = false;
					for (HashMap deviceSettings : IxdadexPeripheralManagerConfig.deviceSettings)
					{
						for (Object key : deviceSettings.keySet())
						{
							if (key.toString().equalsIgnoreCase("IXDADEXDevicePersonalSettingsKey"))
							{
								HashMap opDeviceSettings = (HashMap) deviceSettings.get(key);
								if (opDeviceSettings.containsKey("IXDADEXDevicePersonalSettingsUserHeightKey") &&
										opDeviceSettings.containsKey("IXDADEXDevicePersonalSettingsUserGenderKey") &&
										opDeviceSettings.containsKey("IXDADEXDevicePersonalSettingsUserDateOfBirthKey"))
								{
									isProfileAddedForScale = true;
								}
								break;
							}
						}
					}
				}
				else
				{
					isProfileAddedForScale = true;
				}
				if (!isProfileAddedForScale)
				{
					if (mIxdadexPeripheralManagerUpdateListener != null)
					{
						IxdadexErrorInfo errorInfo = new IxdadexErrorInfo(IXDADEXConfigurationMissingParameterError, String.valueOf(IXDADEXConfigurationMissingParameterError));
						if (categoryId == 2)
						{
							errorInfo.setMessageInfo("User profile settings missing (height, weight, stride)");
						}
						else if (categoryId == 1)
						{
							errorInfo.setMessageInfo("User profile settings missing (height, date of birth, gender)");
						}
						mIxdadexPeripheralManagerUpdateListener.onUpdateCompleted(null, errorInfo);
						resetOperation();
					}
					return;
				}
				// One requested user outside the device's allowed users fails the whole update.
				ArrayList<Integer> allowedUsers = Utility.returnEquipmentAllowedUsers(peripheral.getLocalName(), mAbstractDeviceList);
				for (int accessUserId : accessNumber)
				{
					if (!allowedUsers.contains(accessUserId))
					{
						if (mIxdadexPeripheralManagerUpdateListener != null)
						{
							IxdadexErrorInfo errorInfo = new IxdadexErrorInfo(IXDADEXConfigurationUserMismatchError, String.valueOf(IXDADEXConfigurationUserMismatchError));
							errorInfo.setMessageInfo("Error trying to update device with invalid user profile");
							mIxdadexPeripheralManagerUpdateListener.onUpdateCompleted(null, errorInfo);
							resetOperation();
						}
						return;
					}
				}
				ArrayList<String> localNameList = new ArrayList<String>();
				ArrayList<String> uuidList = new ArrayList<String>();
				String peripheralParams = peripheral.getLocalName();
				String uuidParams = peripheral.getUuid();
				String lStringWithLocalName = null;
				if (peripheralParams != null)
				{
					// setEquipmentId runs before the keep-connection branch below, which tests the
					// id it sets.
					setEquipmentId(peripheralParams);
					lStringWithLocalName = Utility.convertRegexStringWithLocalName(peripheralParams);
					localNameList.add(lStringWithLocalName);
					lStringWithLocalName = Utility.convertRegexStringWithLocalName(peripheralParams.toUpperCase());
					localNameList.add(lStringWithLocalName);
				}
				String[] deviceFilterList = localNameList.toArray(new String[localNameList.size()]);
				uuidList.add(uuidParams);
				String[] uidFilterList = uuidList.toArray(new String[uuidList.size()]);
				// Stored before the scan because scanListener matches advertised names against
				// this peripheral and carries its users over to the scanned object.
				mSelectedIxdadexPeripheral = peripheral;
				mSelectedIxdadexPeripheral.setSelectedUsers(accessNumber);
				scannedDeviceLocalNames = new ArrayList<String>();
				ErrorInfo errorInfo = null;
				
				// Equipment ids outside the keep-connection set scan for the device; the listed
				// ids take the held-object path below.
				if (selectedDeviceEquipmentId != 67 &&
						selectedDeviceEquipmentId != 670 &&
						selectedDeviceEquipmentId != 672 &&
						selectedDeviceEquipmentId != 108)
				{
					errorInfo = startScan(deviceFilterList, uidFilterList,
							IxdadexPeripheralManagerConfig.timeoutInterval > 0 ? IxdadexPeripheralManagerConfig.timeoutInterval : DEFAULT_SCAN_TIMEOUT);
					if (!errorInfo.isSuccess())
					{
						mIxdadexPeripheralManagerUpdateListener.onUpdateCompleted(null,
								getResultInfo(104, errorInfo.getErrorCode()));
						resetOperation();
					}
				}
				else
				{
					if (connectedEquipment == null)
					{
						if (!setPeripheralParameters(ohqBleManager.getOhqBleDevice(mSelectedIxdadexPeripheral.getUuid()), null))
						{
							return;
						}
						if (mEquipment.isKeepConnectionDevice())
						{
							connectToDevice(ohqBleManager.getOhqBleDevice(mSelectedIxdadexPeripheral.getUuid()), null,
									0, ohqOnConnectStateChangeListener, ogscOnGetCommunicateLogListener);
						}
						else
						{
							errorInfo = startScan(deviceFilterList, uidFilterList,
									IxdadexPeripheralManagerConfig.timeoutInterval > 0 ? IxdadexPeripheralManagerConfig.timeoutInterval : DEFAULT_SCAN_TIMEOUT);
							if (!errorInfo.isSuccess())
							{
								mIxdadexPeripheralManagerUpdateListener.onUpdateCompleted(null,
										getResultInfo(104, errorInfo.getErrorCode()));
								resetOperation();
							}
						}
					}
					else
					{
						// The held object is reused without calling setPeripheralParameters, so
						// this path sends no standard-1 parameter bundle, unlike the transfer
						// path.
						mEquipment = connectedEquipment;
						int connectionState = mEquipment.getDeviceState();
						if (mIxdadexPeripheralManagerConnectStateListener != null)
						{
							Integer lConnectionState;
							switch (connectionState)
							{
								case 2:
									lConnectionState = 2;
									break;
								case 3:
									lConnectionState = 3;
									break;
								case 4:
									lConnectionState = 4;
									break;
								default:
									lConnectionState = 5;
									break;
							}
							mIxdadexPeripheralManagerConnectStateListener.onConnectStateChange(lConnectionState);
						}
						// Resumes at notification settings, as the transfer path does.
						setNotificationSettingsForDevice();
					}
				}
			}
		}
	}
	
	/**
	 * Starts recording of a thermometer measurement over audio.
	 */
	@Override
	public void startRecording(IxdadexPeripheral peripheral, IxdadexPeripheralManagerRecordSignalListener signalListener, IxdadexPeripheralManagerRecordListener recordListener) {
		// The record listener is required, while the signal listener may be null, in which case no
		// signal polling starts.
		mIxdadexPeripheralManagerRecordListener = recordListener;
		mIxdadexPeripheralManagerRecordSignalListener = signalListener;
		if (mIxdadexPeripheralManagerRecordListener == null)
		{
			return;
		}
		// The audio part is loaded on each call; a failure is reported through
		// audioErrorDetails(7001) before any partner check.
		boolean isLoad = Utility.loadAudioLibrary();	// Load the audio part of the library
		if (!isLoad)
		{
			mIxdadexPeripheralManagerRecordListener.onRecord(null, SystemErrorCode.audioErrorDetails(7001L));
		}
		else if (!isAuthorizedPartner())
		{
			// Verification of partner
			if (mIxdadexPeripheralManagerRecordListener != null)
			{
				IxdadexErrorInfo errorInfo = new IxdadexErrorInfo(6000, String.valueOf(6000));
				errorInfo.setMessageInfo("Partner Authentication Failure");
				mIxdadexPeripheralManagerRecordListener.onRecord(null, errorInfo);
				resetOperation();
			}
		}
		// Verification of library resources success
		else if (!isLibraryConfigurationSuccess())
		{
			if (mIxdadexPeripheralManagerRecordListener != null)
			{
				IxdadexErrorInfo errorInfo = new IxdadexErrorInfo(IXDADEXConfigurationFileError, String.valueOf(IXDADEXConfigurationFileError));
				errorInfo.setMessageInfo("Configuration File Error");
				mIxdadexPeripheralManagerRecordListener.onRecord(null, errorInfo);
				resetOperation();
			}
		}
		else
		{
			// A null peripheral or a null local name is reported with status 4 and a Peripheral
			// Error message.
			if (peripheral == null) {
				IxdadexErrorInfo errorInfo = new IxdadexErrorInfo(getStatusCodeFromResultCode(104), null);
				errorInfo.setMessageInfo("Peripheral Error");
				mIxdadexPeripheralManagerRecordListener.onRecord(null, errorInfo);
				resetOperation();
				return;
			} else if (peripheral.getLocalName() == null) {
				IxdadexErrorInfo errorInfo = new IxdadexErrorInfo(getStatusCodeFromResultCode(104), null);
				errorInfo.setMessageInfo("Peripheral Error");
				mIxdadexPeripheralManagerRecordListener.onRecord(null, errorInfo);
				resetOperation();
				return;
			}
			
			// Every configured filter must resolve to a group, as in a BLE scan, before recording
			// can start.
			boolean isDeviceFound = true;
			// checks for all supported devices in library configuration list
			for (HashMap<String, String> deviceDataSet : IxdadexPeripheralManagerConfig.deviceFilters)
			{
				if (mPeripheralConfig.getDeviceConfigGroupIdAndGroupIncludedId(deviceDataSet.get("deviceGroupIDKey"),
						deviceDataSet.get("deviceGroupIncludedGroupIDKey")) == null)
				{
					isDeviceFound = false;
					break;
				}
			}
			
			if (!isDeviceFound)
			{
				IxdadexErrorInfo errorInfo = new IxdadexErrorInfo(IXDADEXConfigurationUnsupportedDeviceError, String.valueOf(IXDADEXConfigurationUnsupportedDeviceError));
				errorInfo.setMessageInfo("Unsupported device");
				mIxdadexPeripheralManagerRecordListener.onRecord(null, errorInfo);
				return;
			}
			else
			{
				// Only the single audio model name, matched ignoring case, can record, and only if
				// group 19 with included group 640 is configured; any other name is rejected as an
				// invalid configuration.
				if (peripheral.getLocalName().equalsIgnoreCase("MODEL_MC_280B_E")) {
					// Only the audio thermometer is supported for recording
					if (mPeripheralConfig.getDeviceConfigGroupIdAndGroupIncludedId("19", "640") == null)
					{
						IxdadexErrorInfo errorInfo = new IxdadexErrorInfo(IXDADEXConfigurationUnsupportedDeviceError, String.valueOf(IXDADEXConfigurationUnsupportedDeviceError));
						errorInfo.setMessageInfo("Unsupported device");
						mIxdadexPeripheralManagerRecordListener.onRecord(null, errorInfo);
						return;
					}
					else
					{
						if (mIxdadexPeripheralManagerRecordSignalListener != null)
						{
							// Signal polling starts on the main looper before the receiver starts.
							startAudioStrengthTimer();
						}
						// The timeout in milliseconds is the configured seconds, or 60, times
						// 1000; timeoutInterval 0 gives 60000 ms and 15 gives 15000 ms.
						int timeoutValue = (IxdadexPeripheralManagerConfig.timeoutInterval > 0 ? IxdadexPeripheralManagerConfig.timeoutInterval : DEFAULT_SCAN_TIMEOUT) * 1000;
						// Vital data is cleared for the new measurement; results come back in
						// onReceive or onError, since this manager is passed as the receiver's
						// listener.
						mVitalDataList = new ArrayList<ArrayList<VitalParseData>>();
						ThermometerReceiver.getInstance().setTimeoutMsec(timeoutValue);
						ThermometerReceiver.getInstance().start(AppContext, this, new Handler(Looper.getMainLooper()));
					}
				}
				else
				{
					IxdadexErrorInfo errorInfo = new IxdadexErrorInfo(IXDADEXConfigurationUnsupportedParameterError, String.valueOf(IXDADEXConfigurationUnsupportedParameterError));
					errorInfo.setMessageInfo("Invalid configuration for device");
					mIxdadexPeripheralManagerRecordListener.onRecord(null, errorInfo);
					resetOperation();
				}
			}
		}
	}

	/**
	 * Stops an audio recording. On the partner or configuration error paths, it only clears the
	 * stored record listener and reports the error to the listener passed in, leaving the receiver
	 * running. Otherwise it stops the receiver and signal polling. It then reports either a
	 * peripheral named after the audio model, when a recording listener was active, or null with
	 * no error when none was.
	 */
	@Override
	public void stopRecording(IxdadexPeripheralManagerRecordListener recordListener) {
		// On Partner authentication
		if (!isAuthorizedPartner())
		{
			// Verification of partner
			if (recordListener != null)
			{
				if (mIxdadexPeripheralManagerRecordListener != null)
				{
					mIxdadexPeripheralManagerRecordListener = null;
				}
				IxdadexErrorInfo errorInfo = new IxdadexErrorInfo(6000, String.valueOf(6000));
				errorInfo.setMessageInfo("Partner Authentication Failure");
				recordListener.onRecord(null, errorInfo);
				resetOperation();
			}
		}
		// Verification of library resources success
		else if (!isLibraryConfigurationSuccess())
		{
			if (recordListener != null)
			{
				if (mIxdadexPeripheralManagerRecordListener != null)
				{
					mIxdadexPeripheralManagerRecordListener = null;
				}
				IxdadexErrorInfo errorInfo = new IxdadexErrorInfo(IXDADEXConfigurationFileError, String.valueOf(IXDADEXConfigurationFileError));
				errorInfo.setMessageInfo("Configuration File Error");
				recordListener.onRecord(null, errorInfo);
				resetOperation();
			}
		}
		else
		{
			stopAudioRecording();
			if (recordListener != null) {
				if (mIxdadexPeripheralManagerRecordListener != null) {
					mIxdadexPeripheralManagerRecordListener = null;
					// The reported peripheral carries only the audio model name and an empty UUID.
					recordListener.onRecord(new IxdadexPeripheral("MODEL_MC_280B_E", ""), null);
				} else {
					recordListener.onRecord(null, null);
				}
			}
		}
	}
	
	/* Stops Audio Recording from the peripheral. */
	private void stopAudioRecording()
	{
		// Stops the receiver, drops the signal listener and cancels pending polls; the record
		// listener is left for the caller to clear.
		ThermometerReceiver.getInstance().stop();
		mIxdadexPeripheralManagerRecordSignalListener = null;
		invalidateAudioStrengthTimer();
	}

	/**
	 * Bound to the main looper, so signal polls run on the main thread whichever thread started
	 * the recording.
	 */
	private final Handler mAudioRecordHandler = new Handler(Looper.getMainLooper());

	/* Method to start audio timer. */
	private void startAudioStrengthTimer()
	{
		// The first poll runs as soon as the main looper reaches it, and the runnable then
		// re-posts itself.
		if (mAudioRecordHandler != null)
		{
			mAudioRecordHandler.post(mAudioRecordRunnable);
		}
	}

	/* Runnable object for temperature recording strength. */
	private final Runnable mAudioRecordRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Polling continues only while a record listener is set, so clearing it ends the cycle
			// at the next tick even without removeCallbacks.
			if (mIxdadexPeripheralManagerRecordListener != null)
			{
				double buzzingLevel = ThermometerReceiver.getInstance().getSignalLevel();
				if (mIxdadexPeripheralManagerRecordSignalListener != null)
				{
					mIxdadexPeripheralManagerRecordSignalListener.onSignalStrength(buzzingLevel);
				}
				// Re-posts every 400 ms; over a 60 second timeout that is about 150 polls.
				mAudioRecordHandler.postDelayed(this, 400L); // signal polling period in ms
			}
		}
	};

	/* Method to terminate audio timer. */
	private void invalidateAudioStrengthTimer()
	{
		if (mAudioRecordHandler != null)
		{
			// removeCallbacks drops only the pending runs of this runnable, leaving other posts on
			// the main looper alone.
			mAudioRecordHandler.removeCallbacks(mAudioRecordRunnable);
		}
	}

	/**
	 * A receiver error is reported through the audio error details for its status, and then the
	 * receiver and polling are stopped.
	 */
	@Override
	public void onError(long status, Object obj)
	{
		if (mIxdadexPeripheralManagerRecordListener != null) {
			mIxdadexPeripheralManagerRecordListener.onRecord(null, SystemErrorCode.audioErrorDetails(status));
		}
		stopAudioRecording();
	}

	/**
	 * This callback is called for when data is received.
	 * @param data : data received
	 */
	@Override
	public void onReceive(ThermometerData data) {
		// Each reading is wrapped in a new peripheral named after the audio model, with an empty
		// UUID and equipment data parsed from the temperature reading.
		IxdadexPeripheral ixdadexPeripheral = new IxdadexPeripheral("MODEL_MC_280B_E", "");
		IxdadexVitalDataManager vitalDataManager = new IxdadexVitalDataManager(data);
		ixdadexPeripheral.setEquipmentData(vitalDataManager.parseTemperatureDataBundleToEquipmentData());
		if (mIxdadexPeripheralManagerRecordListener != null) {
			mIxdadexPeripheralManagerRecordListener.onRecord(ixdadexPeripheral, null);
		}
	}

	/**
	 * Get device configuration list from partner authorised device lists.
	 *
	 * @param abstractDeviceList
	 *            the abstract device list
	 * @param partnerAPIKey
	 *            the partner API Key
	 * @return by partner authenticated device configuration list
	 */
	private List<HashMap<String, String>> authorizedIxdadexDevice(List<HashMap<String, String>> abstractDeviceList, String partnerAPIKey)
	{
		// USA
		HashMap<String, Object> mInternalConfigDictionary = IxdadexDeviceConfigurationManager.partnerKeysUS();
		// Each region table maps a partner key to an array of device ids; for each id, the first
		// abstract device whose id matches, ignoring case, is added.
		int i = 0;
		final ArrayList<HashMap<String, String>> recognizedActualDev = new ArrayList<HashMap<String, String>>();
		// A key present in more than one region adds matches from each, and the order follows the
		// US, then EU, then AP id arrays.
		if (mInternalConfigDictionary.get(partnerAPIKey) != null)
		{
			for (String id : (String[]) mInternalConfigDictionary.get(partnerAPIKey))
			{
				for (i = 0; i < abstractDeviceList.size(); i++)
				{
					// The break stops at the first match, so when the abstract list repeats an id
					// only the first entry is added.
					if (abstractDeviceList.get(i).get("id").equalsIgnoreCase(id))
					{
						recognizedActualDev.add(abstractDeviceList.get(i));
						break;
					}
				}
			}
		}
		// Europe
		mInternalConfigDictionary = IxdadexDeviceConfigurationManager.partnerKeysEU();
		if (mInternalConfigDictionary.get(partnerAPIKey) != null)
		{
			for (String id : (String[]) mInternalConfigDictionary.get(partnerAPIKey))
			{
				for (i = 0; i < abstractDeviceList.size(); i++)
				{
					if (abstractDeviceList.get(i).get("id").equalsIgnoreCase(id))
					{
						recognizedActualDev.add(abstractDeviceList.get(i));
						break;
					}
				}
			}
		}
		// Asia Pacific
		mInternalConfigDictionary = IxdadexDeviceConfigurationManager.partnerKeysAP();
		if (mInternalConfigDictionary.get(partnerAPIKey) != null)
		{
			for (String id : (String[]) mInternalConfigDictionary.get(partnerAPIKey))
			{
				for (i = 0; i < abstractDeviceList.size(); i++)
				{
					if (abstractDeviceList.get(i).get("id").equalsIgnoreCase(id))
					{
						recognizedActualDev.add(abstractDeviceList.get(i));
						break;
					}
				}
			}
		}
		// A key found in no region yields an empty list.
		return recognizedActualDev;
	}

	/**
	 * Gets the extracted zip configuration file name.
	 *
	 * @return the extracted zip configuration file name, the US one by default.
	 */
	private String getExtractedZipConfigurationFileName()
	{
		// Regions are tried in the same order as isAuthorizedPartner; the first table holding the
		// key picks the folder name, and a key in none gets the US name.
		String extractedFileName = "batchdl_us_001_006_00000";
		// USA
		HashMap<String, Object> mInternalConfigDictionary = IxdadexDeviceConfigurationManager.partnerKeysUS();
		if (mInternalConfigDictionary.get(partnerAPIKey) != null)
		{
			extractedFileName = "batchdl_us_001_006_00000";
			return extractedFileName;
		}
		// Europe
		mInternalConfigDictionary = IxdadexDeviceConfigurationManager.partnerKeysEU();
		if (mInternalConfigDictionary.get(partnerAPIKey) != null)
		{
			extractedFileName = "batchdl_eu_001_006_00000";
			return extractedFileName;
		}
		// Asia Pacific
		mInternalConfigDictionary = IxdadexDeviceConfigurationManager.partnerKeysAP();
		if (mInternalConfigDictionary.get(partnerAPIKey) != null)
		{
			extractedFileName = "batchdl_ap_001_006_00000";
			return extractedFileName;
		}
		return extractedFileName;
	}

	/**
	 * Extracts the bundled configuration files when required, then starts parsing them.
	 */
	private void initDeviceConfigurations()
	{
		// FolderPath is computed on the calling thread from the current key, before the background
		// task reads it.
		FolderPath = AppContext.getFilesDir().getAbsolutePath() + "/" + getExtractedZipConfigurationFileName();
		// AsyncTask runs doInBackground off the main thread and onPostExecute on it; parsing is
		// started from onPostExecute, so it begins only after extraction ends.
		new AsyncTask<String, String, Integer>()
		{
			@Override
			protected Integer doInBackground(String... params)
			{
				try
				{
					boolean isUpgradeRequired = false;
					// The stored version string decides whether the bundled files are extracted
					// again: a missing value or one different from the current version forces a
					// clean extract.
					String libVersion = AppContext.getSharedPreferences("IXDADEX_LIBRARY_PREFERENCE_NAME", 0)
							.getString("IXDADEX_LIB_VERSION", null);
					if (libVersion == null)
					{
						isUpgradeRequired = true;
					}
					else if (!libVersion.equalsIgnoreCase("3.0.23"))
					{
						isUpgradeRequired = true;
					}
					if (isUpgradeRequired)
					{
						DebugLog.v(TAG, "Version upgrade required");
						ExtractZipToLocal extractZipToLocal = new ExtractZipToLocal(AppContext);
						File configFolder = new File(FolderPath);
						// Old files are deleted first so the new extract does not mix with stale
						// configuration.
						if (configFolder.exists())
						{
							DebugLog.v(TAG, "Clear existing configurations");
							extractZipToLocal.deleteRecursive(configFolder);
						}
						// moveFilesToMemory returning 1 counts as success; any other value on this
						// upgrade path gives the update-error status, which parsing still treats
						// as usable.
						if (extractZipToLocal.moveFilesToMemory() == 1)
						{
							return IXDADEXConfigurationFileSuccess;
						}
						return IXDADEXConfigurationFileUpdateError;
					}
					DebugLog.v(TAG, "Version upgrade not required");
					// Without an upgrade, extraction runs only when the folder is missing, and a
					// failure here is a plain file error, which skips parsing.
					if (!new File(FolderPath).exists())
					{
						if (new ExtractZipToLocal(AppContext).moveFilesToMemory() == 1)
						{
							return IXDADEXConfigurationFileSuccess;
						}
						return IXDADEXConfigurationFileError;
					}
					return IXDADEXConfigurationFileSuccess;
				}
				catch (Exception e)
				{
					// Any exception in the version check or extraction becomes a file error.
					return IXDADEXConfigurationFileError;
				}
			}

			@Override
			protected void onPostExecute(Integer result)
			{
				// Only full success stores the version and the availability flag read by
				// isLibraryConfigurationSuccess; an update error leaves the old version stored, so
				// the next run tries the upgrade again.
				if (result.intValue() == IXDADEXConfigurationFileSuccess)
				{
					SharedPreferences.Editor editor = AppContext.getSharedPreferences("IXDADEX_LIBRARY_PREFERENCE_NAME", 0).edit();
					editor.putString("IXDADEX_LIB_VERSION", "3.0.23");
					editor.putBoolean("IXDADEX_CONFIG_AVAILABLE", true);
					editor.commit();
				}
				// Parsing is started for every status and decides for itself whether to parse.
				initConfigurationParsing(result);
			}
		}.execute(new String[0]);
	}

	/**
	 * Parses the configuration files and broadcasts the configuration status.
	 *
	 * @param status
	 *            the status of the configuration extraction
	 */
	private void initConfigurationParsing(final int status)
	{
		new AsyncTask<String, String, Integer>()
		{
			@Override
			protected Integer doInBackground(String... params)
			{
				// Both success and update error parse the files on disk; a file error skips
				// parsing and is passed through to the broadcast.
				if (status == IXDADEXConfigurationFileSuccess || status == IXDADEXConfigurationFileUpdateError)
				{
					mDeviceConfigurationManager = new IxdadexDeviceConfigurationManager(AppContext);
					try
					{
						// loadConfiguration must come first, because it fills mAbstractDeviceList,
						// which becomes the static deviceFilters shared by every
						// IxdadexPeripheralManagerConfig.
						loadConfiguration();
						// A new config object replaces any that setConfiguration supplied.
						mPeripheralConfig = new IxdadexPeripheralManagerConfig();
						IxdadexPeripheralManagerConfig.deviceFilters = mAbstractDeviceList;
						// Device list, all device bundles, update info, terminal config, index
						// names, unit names and regional data are parsed in this order, since
						// later steps use earlier results such as the update info for the terminal
						// config.
						mDeviceListConfigDataModel = mDeviceConfigurationManager.parseDeviceListFileContent();
						mAllDeviceConfig = mDeviceConfigurationManager.parseAllDeviceConfigurations(mDeviceListConfigDataModel);
						mUpdateInfoDataModel = mDeviceConfigurationManager.getUpdateInfoConfigurations();
						mTerminalCustomConfigDataModel = mDeviceConfigurationManager.getTerminalConfigurations(mUpdateInfoDataModel);
						// The terminal custom config is matched on the phone's model and SDK
						// level.
						mTerminalCustomConfig = mDeviceConfigurationManager.createTerminalCustomConfig(
								Build.MODEL, String.valueOf(Build.VERSION.SDK_INT),
								mTerminalCustomConfigDataModel);
						mIndexNameListDataModel = mDeviceConfigurationManager.parseIndexNameListFileContent();
						UnitNameListDataModel unitNameListDataModel = mDeviceConfigurationManager.parseUnitNameListFileContent();
						mUnitInfoDataList = unitNameListDataModel.getUnitInfoDataList();
						mRegionalConfigDataModel = mDeviceConfigurationManager.parseRegionInfoListFileContent();
					}
					catch (Exception e)
					{
						// Any parsing exception turns the result into a file error; fields
						// assigned before the failure keep their new values.
						return IXDADEXConfigurationFileError;
					}
				}
				return status;
			}

			@Override
			protected void onPostExecute(Integer result)
			{
				// All three statuses are broadcast on the same action, so listeners learn of
				// update errors and file errors as well as success.
				if (result.intValue() == IXDADEXConfigurationFileSuccess || result.intValue() == IXDADEXConfigurationFileUpdateError)
				{
					// The status is broadcast locally under this action, with
					// "IXDADEXConfigurationStatusKey" set to 7000, 7001 or 7002.
					Intent configStatus = new Intent("OMRONBLEConfigDeviceAvailabilityNotification");
					if (result.intValue() == IXDADEXConfigurationFileSuccess)
					{
						configStatus.putExtra("IXDADEXConfigurationStatusKey", IXDADEXConfigurationFileSuccess);
					}
					if (result.intValue() == IXDADEXConfigurationFileUpdateError)
					{
						configStatus.putExtra("IXDADEXConfigurationStatusKey", IXDADEXConfigurationFileUpdateError);
					}
					LocalBroadcastManager.getInstance(AppContext).sendBroadcast(configStatus);
				}
				else if (result.intValue() == IXDADEXConfigurationFileError)
				{
					Intent configStatus = new Intent("OMRONBLEConfigDeviceAvailabilityNotification");
					configStatus.putExtra("IXDADEXConfigurationStatusKey", IXDADEXConfigurationFileError);
					LocalBroadcastManager.getInstance(AppContext).sendBroadcast(configStatus);
				}
			}
		}.execute(new String[0]);
	}

	/**
	 * Loads the abstract device list and filters it by the partner API key.
	 */
	private void loadConfiguration()
	{
		// A new configuration manager is created on each call and replaces the field that the
		// vital data and device bundle code also use.
		mDeviceConfigurationManager = new IxdadexDeviceConfigurationManager(AppContext);
		HashMap<String, Object> configDictionary = new HashMap<>();
		try
		{
			mAbstractDeviceListConfigDataModel = mDeviceConfigurationManager.parseAbstractDeviceListFileContent();
			// The dictionary first gets the full list and then the partner-filtered list under the
			// same key, so if filtering throws, the full list stays.
			configDictionary.put("DeviceConfig", mAbstractDeviceListConfigDataModel.getAbstractEquipmentInfoDataList());
			mAbstractDeviceList = authorizedIxdadexDevice(mAbstractDeviceListConfigDataModel.getAbstractEquipmentInfoDataList(),
					partnerAPIKey);
			configDictionary.put("DeviceConfig", mAbstractDeviceList);
		}
		catch (Exception e)
		{
			// configuration unavailable; keeps whatever was loaded so far
		}
		// The dictionary is published even after a failure, so it may be empty;
		// mAbstractDeviceList keeps its last value when parsing fails.
		configurationDictionary = configDictionary;
	}

	/**
	 * Scan listener for Bluetooth communication.
	 * 
	 * @return the oHQ on scan listener
	 */
	private OHQOnScanListener scanListener()
	{
		return new OHQOnScanListener()
		{
			@Override
			public void onScan(OHQDevice ohqBleDevice, int rssi, Bundle data, ErrorInfo errorInfo)
			{
				long errorIs;
				
				// The mode at callback time decides the handling, so a scan is reported according
				// to whatever mode was set most recently.
				switch (OPERATION_MODE)
				{
					case SCAN_MODE:
						errorIs = errorInfo.getErrorCode();
						// Advertisements are de-duplicated by lower-cased local name, and the
						// whole accumulated list is reported on every advertisement, including
						// repeats of devices already listed.
						if (errorInfo.isSuccess())
						{
							if (ohqBleDevice != null && data != null)
							{
								String extractedLocalName = data.get("localName").toString();
								if (!scannedDeviceLocalNames.contains(extractedLocalName.toLowerCase()))
								{
									// generate a unique entry
									String IxdadexPeripheralManagerUtilityMacAddress = data.get("uuid").toString();
									// Model name and series come from the abstract device list;
									// names not found there get empty strings.
									HashMap<String, String> modelAttributes = Utility.deviceModelDetails(extractedLocalName, mAbstractDeviceList);
									String namesForDevice = "";
									String modelSeriesName = "";
									if (modelAttributes.size() > 0)
									{
										namesForDevice = modelAttributes.get("modelName");
										modelSeriesName = modelAttributes.get("modelSeries");
									}

									IxdadexPeripheral ixdadexPeripheral = new IxdadexPeripheral(extractedLocalName,
											IxdadexPeripheralManagerUtilityMacAddress,
											ohqBleDevice, rssi, errorInfo, data,
											namesForDevice, modelSeriesName);
									mScannedPeripheralList.add(ixdadexPeripheral);
									scannedDeviceLocalNames.add(data.get("localName").toString().toLowerCase());
								}
								IxdadexErrorInfo info = new IxdadexErrorInfo(RESULT_SUCCESS_CONTINUE, null);
								mIxdadexPeripheralManagerScanListener.onScanCompleted(mScannedPeripheralList, info);
							}
						}
						else
						{
							// device not found.
							mOHQOnScanListener = null;
							// An error ends the scan and clears the callback field. A stop-scan
							// code is not reported here because a stop request caused it; any
							// other code is reported as result 107, status 4.
							if (BLEErrorInfoConst.BLELIB_ERROR_STOP_SCAN != errorIs)
							{
								SystemErrorCode.detailNumberFromDetailInfo(Utility.toHexString(errorIs, ERROR_CODE_DIGIT));
								mIxdadexPeripheralManagerScanListener.onScanCompleted(null,
										getResultInfo(107, errorIs));
								resetOperation();
							}
						}
						break;
					case TRANSFER_MODE:
					case UPDATE_SETTINGS_MODE:
						errorIs = errorInfo.getErrorCode();
						if (errorInfo.isSuccess())
						{   // connect device
							if (ohqBleDevice != null && data != null)
							{
								String extractedLocalName = data.get("localName").toString();
								// Only the first advertisement whose name equals the target's,
								// ignoring case, is used; the name is recorded before connecting,
								// so later advertisements and other devices are dropped.
								if (extractedLocalName == null || !extractedLocalName.equalsIgnoreCase(mSelectedIxdadexPeripheral.getLocalName()) ||
										scannedDeviceLocalNames.contains(extractedLocalName.toLowerCase()))
								{
									DebugLog.d(TAG, "Transfer Mode / Update Mode - Already connecting");
									return;
								}
								scannedDeviceLocalNames.add(data.get("localName").toString().toLowerCase());
								if (ohqBleManager != null)
								{
									// Scanning stops as soon as the target is found, before the
									// connection starts.
									ohqBleManager.stopScan(null);
								}
								String IxdadexPeripheralManagerUtilityMacAddress = data.get("uuid").toString();
								HashMap<String, String> modelAttributes = Utility.deviceModelDetails(extractedLocalName, mAbstractDeviceList);
								String namesForDevice = "";
								String modelSeriesName = "";
								if (modelAttributes.size() > 0)
								{
									namesForDevice = modelAttributes.get("modelName");
									modelSeriesName = modelAttributes.get("modelSeries");
								}

								IxdadexPeripheral ixdadexPeripheral = new IxdadexPeripheral(extractedLocalName,
										IxdadexPeripheralManagerUtilityMacAddress,
										ohqBleDevice, rssi, errorInfo, data,
										namesForDevice, modelSeriesName);
								// The scanned object replaces the selected peripheral, keeping the
								// users chosen by the caller, because it holds the device handle
								// and scan record from this advertisement.
								ArrayList<Integer> users = mSelectedIxdadexPeripheral.getSelectedUsers();
								mSelectedIxdadexPeripheral = ixdadexPeripheral;
								mSelectedIxdadexPeripheral.setSelectedUsers(users);
								// Device parameters are set from the scan record's local name
								// before connecting in mode 0.
								if (!setPeripheralParameters(ohqBleDevice, data))
								{
									return;
								}
								connectToDevice(ohqBleDevice, data,
										0, ohqOnConnectStateChangeListener,
										ogscOnGetCommunicateLogListener);
							}
						}
						else
						{
							// device not found.
							mOHQOnScanListener = null;
							// Scan errors other than the stop code go to the update or transfer
							// listener, depending on the mode, as result 107.
							if (BLEErrorInfoConst.BLELIB_ERROR_STOP_SCAN != errorIs)
							{
								SystemErrorCode.detailNumberFromDetailInfo(Utility.toHexString(errorIs, ERROR_CODE_DIGIT));
								if (OPERATION_MODE == UPDATE_SETTINGS_MODE)
								{
									mIxdadexPeripheralManagerUpdateListener.onUpdateCompleted(null,
											getResultInfo(107, errorIs));
								}
								else
								{
									mIxdadexPeripheralManagerDataTransferListener.onDataTransferCompleted(null,
											getResultInfo(107, errorIs));
								}
								resetOperation();
							}
						}
						break;
					case STOP_SCAN_MODE:
						mOHQOnScanListener = null;
						errorIs = errorInfo.getErrorCode();
						// In stop mode the stop-scan code is the expected end and counts as
						// success, while any other error is reported as result 107; either way the
						// mode is reset.
						if (BLEErrorInfoConst.BLELIB_ERROR_STOP_SCAN == errorIs)
						{
							IxdadexErrorInfo info = new IxdadexErrorInfo(RESULT_SUCCESS_CONTINUE, null);
							mIxdadexPeripheralManagerStopScanListener.onStopScanCompleted(info);
						}
						else
						{
							SystemErrorCode.detailNumberFromDetailInfo(Utility.toHexString(errorIs, ERROR_CODE_DIGIT));
							mIxdadexPeripheralManagerStopScanListener.onStopScanCompleted(getResultInfo(107, errorIs));
						}
						resetOperation();
						break;
					default:
						break;
				}
			}
		};
	}

	/** Connection state listener of the communication library. */
	final OGSCOnConnectStateChangeCallback ohqOnConnectStateChangeListener = new OGSCOnConnectStateChangeCallback()
	{
		// Handles every connection state report. When a listed keep-connection id reaches state 1,
		// it clears the held device object. It forwards the state to the state listener and routes
		// any error to the current mode's listener as result 104. On request 2 reaching state 3,
		// it continues the session by setting notifications or reading the product index.
		@Override
		public void onConnectStateChange(int requestId, int connectState, int connectCurrentState, ErrorInfo otherInfo)
		{
			// keep-connection devices get a new device object after going idle
			if (connectState == 1 &&
					(selectedDeviceEquipmentId == 67 ||
							selectedDeviceEquipmentId == 670 ||
							selectedDeviceEquipmentId == 672 || selectedDeviceEquipmentId == 108))
			{
				connectedEquipment = null;
			}
			if (mIxdadexPeripheralManagerConnectStateListener != null)
			{
				// States 2, 3 and 4 pass through; every other state, including 1, is reported as
				// 5, after which the state listener is dropped.
				Integer currentState = 5;
				switch (connectState)
				{
					case 2:
						currentState = 2;
						break;
					case 3:
						currentState = 3;
						break;
					case 4:
						currentState = 4;
						break;
					default:
						break;
				}
				mIxdadexPeripheralManagerConnectStateListener.onConnectStateChange(currentState);
				if (currentState == 5)
				{
					mIxdadexPeripheralManagerConnectStateListener = null;
				}
			}
			// Errors are routed by mode, and in connect mode without a connect listener the
			// transfer listener gets the error instead.
			if (!otherInfo.isSuccess())
			{
				SystemErrorCode.detailNumberFromDetailInfo(Utility.toHexString(otherInfo.getErrorCode(),
						ERROR_CODE_DIGIT));
				IxdadexErrorInfo info = getResultInfo(104, otherInfo.getErrorCode());
				if (OPERATION_MODE == CONNECTION_MODE || OPERATION_MODE == CONNECTION_MODE_WAIT)
				{
					if (mIxdadexPeripheralManagerConnectListener != null)
					{
						mIxdadexPeripheralManagerConnectListener.onConnectCompleted(null, info);
					}
					else
					{
						if (mIxdadexPeripheralManagerDataTransferListener != null)
						{
							mIxdadexPeripheralManagerDataTransferListener.onDataTransferCompleted(null, info);
						}
					}
				}
				else if (OPERATION_MODE == TRANSFER_MODE)
				{
					mIxdadexPeripheralManagerDataTransferListener.onDataTransferCompleted(null, info);
				}
				else if (OPERATION_MODE == UPDATE_SETTINGS_MODE)
				{
					if (mIxdadexPeripheralManagerUpdateListener != null)
					{
						mIxdadexPeripheralManagerUpdateListener.onUpdateCompleted(null, info);
					}
				}
				resetOperation();
				return;
			}
			if (requestId == 2 && connectState == 3)
			{
				// CONNECTION_MODE_WAIT reports the peripheral at once instead of continuing the
				// session.
				if (OPERATION_MODE == CONNECTION_MODE_WAIT) {
					IxdadexErrorInfo errorInfo = new IxdadexErrorInfo(RESULT_SUCCESS_CONTINUE, null);
					if (mIxdadexPeripheralManagerConnectListener != null) {
						mIxdadexPeripheralManagerConnectListener.onConnectCompleted(mSelectedIxdadexPeripheral, errorInfo);
					} else if (mIxdadexPeripheralManagerDataTransferListener != null) {
						mIxdadexPeripheralManagerDataTransferListener.onDataTransferCompleted(mSelectedIxdadexPeripheral, errorInfo);
					}
				} else {
					// Standard-1 devices that keep their connection set notifications first, which
					// then reads the product index; all others read the product index directly.
					if (1 == mSelectedEquipmentInfoData.getStandard() && mEquipment.isKeepConnectionDevice()) {
						setNotificationSettingsForDevice();
					} else {
						getProductIndexFromDevice();
					}
				}
			}
			else if (requestId == 4 && connectState == 1)
			{
				// A state-1 report for request 4 with a nonzero code is a failure reported as
				// status 4, while a zero code is ignored.
				if (otherInfo.getErrorCode() != 0)
				{
					if (OPERATION_MODE == CONNECTION_MODE || OPERATION_MODE == CONNECTION_MODE_WAIT)
					{
						mIxdadexPeripheralManagerConnectListener.onConnectCompleted(null,
								new IxdadexErrorInfo(getStatusCodeFromResultCode(104), null));
					}
					else if (OPERATION_MODE == TRANSFER_MODE)
					{
						mIxdadexPeripheralManagerDataTransferListener.onDataTransferCompleted(null,
								new IxdadexErrorInfo(getStatusCodeFromResultCode(104), null));
					}
					else if (OPERATION_MODE == UPDATE_SETTINGS_MODE)
					{
						mIxdadexPeripheralManagerUpdateListener.onUpdateCompleted(null,
								new IxdadexErrorInfo(getStatusCodeFromResultCode(104), null));
					}
					resetOperation();
				}
			}
		}
	};

	/** Notification settings listener of the communication library. */
	final OGSCOnSetNotificationSettingCallback ohqOnSetNotificationSettingListener = new OGSCOnSetNotificationSettingCallback()
	{
		// On success the session moves on to the product index; failures are routed by mode with
		// result 104, and CONNECTION_MODE_WAIT failures go to the transfer listener.
		@Override
		public void onSetNotificationSetting(ErrorInfo errorInfo)
		{
			if (errorInfo.isSuccess())
			{
				getProductIndexFromDevice();
			}
			else
			{
				SystemErrorCode.detailNumberFromDetailInfo(Utility.toHexString(errorInfo.getErrorCode(),
						ERROR_CODE_DIGIT));
				IxdadexErrorInfo info = getResultInfo(104, errorInfo.getErrorCode());
				if (OPERATION_MODE == CONNECTION_MODE)
				{
					mIxdadexPeripheralManagerConnectListener.onConnectCompleted(null, info);
				}
				else if (OPERATION_MODE == TRANSFER_MODE || OPERATION_MODE == CONNECTION_MODE_WAIT)
				{
					mIxdadexPeripheralManagerDataTransferListener.onDataTransferCompleted(null, info);
				}
				else if (OPERATION_MODE == UPDATE_SETTINGS_MODE)
				{
					mIxdadexPeripheralManagerUpdateListener.onUpdateCompleted(null, info);
				}
				resetOperation();
			}
		}
	};

	/** Product index listener of the communication library. */
	final OGSCOnGetProductIndexCallback ohqOnGetProductIndexListener = new OGSCOnGetProductIndexCallback()
	{
		// The model name argument is stored as the peripheral's serial id, and the display model
		// name and series are filled from the abstract device list by local name.
		@Override
		public void onGetProductIndex(String modelName, ErrorInfo errorInfo)
		{
			if (errorInfo.isSuccess())
			{
				mSelectedIxdadexPeripheral.setSerialId(modelName);
				String modelDetails = mSelectedIxdadexPeripheral.getLocalName();
				if(modelDetails!=null) {
					HashMap<String, String> modalDetails = Utility.deviceModelDetails(modelDetails, mAbstractDeviceList);
					if (modalDetails.size() > 0) {
						String namesForDevice = modalDetails.get("modelName");
						String modelSeriesName = modalDetails.get("modelSeries");
						mSelectedIxdadexPeripheral.setModelName(namesForDevice);
						mSelectedIxdadexPeripheral.setModelSeries(modelSeriesName);
					}
				}
				// Standard 1 reads device settings directly within this callback; other standards
				// post the read to mGetDeviceSettingsHandler so that it runs after this callback
				// returns.
				if (1 == mSelectedEquipmentInfoData.getStandard())
				{
					getDeviceSettings();
				}
				else
				{
					mGetDeviceSettingsHandler.post(mGetDeviceSettingsRunnable);
				}
			}
			else
			{
				// error handling.
				SystemErrorCode.detailNumberFromDetailInfo(Utility.toHexString(errorInfo.getErrorCode(), ERROR_CODE_DIGIT));
				IxdadexErrorInfo info = getResultInfo(104, errorInfo.getErrorCode());
				if (OPERATION_MODE == CONNECTION_MODE)
				{
					mIxdadexPeripheralManagerConnectListener.onConnectCompleted(null, info);
				}
				else if (OPERATION_MODE == TRANSFER_MODE || OPERATION_MODE == CONNECTION_MODE_WAIT)
				{
					mIxdadexPeripheralManagerDataTransferListener.onDataTransferCompleted(null, info);
				}
				else if (OPERATION_MODE == UPDATE_SETTINGS_MODE)
				{
					mIxdadexPeripheralManagerUpdateListener.onUpdateCompleted(null, info);
				}
				resetOperation();
			}
		}
	};

	/**
	 * Created without a looper argument, so it binds to the looper of the thread that constructs
	 * this manager; that thread must have one, and posted reads run there.
	 */
	private final Handler mGetDeviceSettingsHandler = new Handler();
	
	/**
	 * Gets the device setting from the connected remote device on the handler thread.
	 */
	private final Runnable mGetDeviceSettingsRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			getDeviceSettings();
		}
	};
	
	/**
	 * Counts the unsent records of the selected users and requests the vital data.
	 * 
	 * @param deviceSettings
	 *            the device settings
	 * @param accessNumber
	 *            the access number
	 */
	private void resumeConnectionWithSettings(Bundle deviceSettings, ArrayList<Integer> accessNumber) {
		try
		{
			// For each user, the bundle stored under the user number holds a bundle under 1003
			// whose data value is parsed as an integer and added to totalUnsend; for users 1 and 2
			// with values 3 and 5, totalUnsend grows by 8.
			for (int lAccess : accessNumber) {
				Bundle lResumeData = deviceSettings.getBundle(String.valueOf(lAccess));
				Bundle lResumeParam = lResumeData.getBundle("1003");
				totalUnsend += Integer.valueOf(String.valueOf(lResumeParam.get("data")));
			}
			// updatedUnsend starts equal to the total and counts down in onGetVitalData to give
			// the progress fraction.
			updatedUnsend = totalUnsend;

		}
		catch (Exception e)
		{
			// A missing bundle or a non-numeric value resets both counters to 0, and vital data is
			// still read.
			totalUnsend = 0;
			updatedUnsend = 0;
		}
		// Standard 1 passes the settings bundle directly; other standards post a read that passes
		// null settings and runs on the handler's thread.
		if (1 == mSelectedEquipmentInfoData.getStandard())
		{
			getVitalDataSettings(deviceSettings);
		}
		else
		{
			mGetVitalDataSettingsHandler.post(mGetVitalDataSettingsRunnable);
		}
	}
	
	/**
	 * Gets the product index from the connected remote device.
	 */
	private void getProductIndexFromDevice()
	{
		// Only a failure to send the request is handled here; the answer arrives in
		// ohqOnGetProductIndexListener.
		ErrorInfo errorInfo = mEquipment.getProductIndex(ohqOnGetProductIndexListener);
		if (!errorInfo.isSuccess())
		{
			SystemErrorCode.detailNumberFromDetailInfo(Utility.toHexString(errorInfo.getErrorCode(), ERROR_CODE_DIGIT));
			IxdadexErrorInfo info = getResultInfo(104, errorInfo.getErrorCode());
			if (OPERATION_MODE == CONNECTION_MODE)
			{
				mIxdadexPeripheralManagerConnectListener.onConnectCompleted(null, info);
			}
			else if (OPERATION_MODE == TRANSFER_MODE)
			{
				mIxdadexPeripheralManagerDataTransferListener.onDataTransferCompleted(null, info);
			}
			else if (OPERATION_MODE == UPDATE_SETTINGS_MODE)
			{
				mIxdadexPeripheralManagerUpdateListener.onUpdateCompleted(null, info);
			}
			resetOperation();
		}
	}

	/**
	 * Sets the notification settings for device.
	 */
	private void setNotificationSettingsForDevice()
	{
		byte category;
		boolean notifyEnable;
		// Starts empty, so with no notification settings configured, every regional entry is sent
		// disabled.
		ArrayList<String> notify = new ArrayList<>();
		ArrayList<OGSCNotificationSetting> notificationSettings = new ArrayList<>();

		// Retrieve data for notification settings
		for (HashMap deviceSettings : IxdadexPeripheralManagerConfig.deviceSettings)
		{
			// The break leaves only the key loop, so when several maps hold notification settings,
			// the last one's list is used; the list is copied so the removals below leave the
			// configuration unchanged.
			for (Object key : deviceSettings.keySet())
			{
				if (key.toString().equalsIgnoreCase("IXDADEXDeviceNotificationSettingsKey"))
				{
					notify = new ArrayList<>((ArrayList<String>) deviceSettings.get(key));
					break;
				}
			}
		}
		
		int identifier = 0;
		DebugLog.v(TAG, "Notifications available = " + notify.toString());
		// Every regional entry is sent, enabled only when its package is in the requested list;
		// matched packages are removed, so only packages unknown to the region remain after the
		// loop.
		for (RegionalIncomingNotifyConfigData listIncomingNotify : mRegionalConfigDataModel.getRegionalIncomingNotifyConfigDataList())
		{
			String packageName = listIncomingNotify.getPackageName();
			notifyEnable = false;
			if (notify.contains(packageName))
			{
				DebugLog.v(TAG, "package name - " + packageName);
				notifyEnable = true;
			}
			// Integer.decode accepts decimal, 0x hex and leading-zero octal ids, and the category
			// is narrowed to a byte, so a category of 300 becomes 44.
			identifier = Integer.decode(listIncomingNotify.getNotificationAppId());
			category = (byte) (int) listIncomingNotify.getNotificationCategoryId();
			String priorityText = listIncomingNotify.getPriorityText();
			notificationSettings.add(new OGSCNotificationSetting(identifier, packageName, category, notifyEnable, priorityText));
			notify.remove(packageName);
			DebugLog.v(TAG,"Notification identifier = " + identifier);
			DebugLog.v(TAG,"Notification appPackageName = " + packageName);
			DebugLog.v(TAG,"Notification category = " + (int) category);
			DebugLog.v(TAG,"Notification notifyEnable = " + notifyEnable);
			DebugLog.v(TAG,"Notification priorityText = " + priorityText);
		}
		
		// packages not in the regional configuration
		for (String packageName : notify)
		{
			// Unknown packages are all sent enabled with category -1 and one shared id, one above
			// the last regional id; with a last id of 16 each gets 17, and with no regional
			// entries each gets 1.
			category = (byte) -1;
			notifyEnable = true;
			notificationSettings.add(new OGSCNotificationSetting(identifier + 1, packageName, category, notifyEnable, ""));
		}
		// set notification settings
		ErrorInfo errorInfo = mEquipment.setNotificationSetting(notificationSettings, ohqOnSetNotificationSettingListener);
		// Only a failure to send is handled here; the result arrives in
		// ohqOnSetNotificationSettingListener.
		if (!errorInfo.isSuccess())
		{
			IxdadexErrorInfo info = getResultInfo(104, errorInfo.getErrorCode());
			if (OPERATION_MODE == CONNECTION_MODE)
			{
				mIxdadexPeripheralManagerConnectListener.onConnectCompleted(null, info);
			}
			else if (OPERATION_MODE == TRANSFER_MODE)
			{
				mIxdadexPeripheralManagerDataTransferListener.onDataTransferCompleted(null, info);
			}
			else if (OPERATION_MODE == UPDATE_SETTINGS_MODE)
			{
				mIxdadexPeripheralManagerUpdateListener.onUpdateCompleted(null, info);
			}
			resetOperation();
		}
	}

	/** Device settings listener of the communication library. */
	final OGSCOnGetDeviceSettingCallback ohqOnGetDeviceSettingListener = new OGSCOnGetDeviceSettingCallback()
	{
		@Override
		public void onGetDeviceSetting(Bundle data, ErrorInfo errorInfo)
		{
			if (errorInfo.isSuccess())
			{
				// In CONNECTION_MODE with the wait flag set, the settings are stored on the
				// peripheral and reported without reading vital data and without a reset, so the
				// mode stays CONNECTION_MODE for a later resume or end call.
				if (OPERATION_MODE == CONNECTION_MODE && isConnectWait) {
					mSelectedIxdadexPeripheral.setAbstractDeviceList(mAbstractDeviceList);
					mSelectedIxdadexPeripheral.setEquipmentSettings(data, true);
					IxdadexErrorInfo info = new IxdadexErrorInfo(RESULT_SUCCESS_CONTINUE, null);
					mIxdadexPeripheralManagerConnectListener.onConnectCompleted(mSelectedIxdadexPeripheral, info);
				} else {
					// Otherwise the users chosen for the operation decide which user bundles are
					// counted and read.
					resumeConnectionWithSettings(data, mSelectedIxdadexPeripheral.getSelectedUsers());
				}
			}
			else
			{
				// error handling.
				SystemErrorCode.detailNumberFromDetailInfo(Utility.toHexString(errorInfo.getErrorCode(), ERROR_CODE_DIGIT));
				IxdadexErrorInfo info = getResultInfo(104, errorInfo.getErrorCode());
				if (OPERATION_MODE == CONNECTION_MODE)
				{
					mIxdadexPeripheralManagerConnectListener.onConnectCompleted(null, info);
				}
				else if (OPERATION_MODE == TRANSFER_MODE || OPERATION_MODE == CONNECTION_MODE_WAIT)
				{
					mIxdadexPeripheralManagerDataTransferListener.onDataTransferCompleted(null, info);
				}
				else if (OPERATION_MODE == UPDATE_SETTINGS_MODE)
				{
					mIxdadexPeripheralManagerUpdateListener.onUpdateCompleted(null, info);
				}
				resetOperation();
			}
		}
	};
	
	/**
	 * Gets the device settings from the connected remote device.
	 */
	private void getDeviceSettings()
	{
		// Only send failures are handled here, and CONNECTION_MODE_WAIT failures go to the
		// transfer listener.
		ErrorInfo errorInfo = mEquipment.getDeviceSetting(ohqOnGetDeviceSettingListener);
		if (!errorInfo.isSuccess())
		{
			SystemErrorCode.detailNumberFromDetailInfo(Utility.toHexString(errorInfo.getErrorCode(), ERROR_CODE_DIGIT));
			IxdadexErrorInfo info = getResultInfo(104, errorInfo.getErrorCode());
			if (OPERATION_MODE == CONNECTION_MODE)
			{
				mIxdadexPeripheralManagerConnectListener.onConnectCompleted(null, info);
			}
			else if (OPERATION_MODE == TRANSFER_MODE || OPERATION_MODE == CONNECTION_MODE_WAIT)
			{
				mIxdadexPeripheralManagerDataTransferListener.onDataTransferCompleted(null, info);
			}
			else if (OPERATION_MODE == UPDATE_SETTINGS_MODE)
			{
				mIxdadexPeripheralManagerUpdateListener.onUpdateCompleted(null, info);
			}
			resetOperation();
		}
	}

	/**
	 * Bound to the constructing thread's looper in the same way as mGetDeviceSettingsHandler.
	 */
	private final Handler mGetVitalDataSettingsHandler = new Handler();
	
	/**
	 * Gets the vital data from the connected remote device on the handler thread.
	 */
	private final Runnable mGetVitalDataSettingsRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Passes null in place of device settings, as resumeConnectionWithSettings does for
			// devices that are not standard 1.
			getVitalDataSettings(null);
		}
	};
	
	/**
	 * Gets the vital data from the connected remote device.
	 * 
	 * @param data
	 *            the data bundle
	 */
	private void getVitalDataSettings(Bundle data)
	{
		// A null configured hash falls back to USER_HASH_ID; unlike connectToDevice, an empty
		// configured hash is passed on unchanged.
		String userHash = USER_HASH_ID;
		if (IxdadexPeripheralManagerConfig.userHashId != null)
		{
			userHash = IxdadexPeripheralManagerConfig.userHashId;
		}
		// The equipment information combines the selected equipment entry with the peripheral's
		// name and UUID for the settings manager.
		EquipmentInformation eqInfo = new EquipmentInformation();
		eqInfo.setUserHashId(userHash);
		eqInfo.setmCategoryId(mSelectedEquipmentInfoData.getCategoryId());
		eqInfo.setmInternalClassfiedId(mSelectedEquipmentInfoData.getInternalClassfiedId());
		eqInfo.setmType(mSelectedEquipmentInfoData.getType());
		eqInfo.setmLoalName(mSelectedIxdadexPeripheral.getLocalName());
		eqInfo.setmUuid(mSelectedIxdadexPeripheral.getUuid());
		IxdadexDeviceSettingsManager deviceSettingsManager = new IxdadexDeviceSettingsManager();
		// The request bundle combines the device settings with the peripheral config and the
		// selected users, and the same users list goes to getVitalData.
		data = deviceSettingsManager.getDeviceSettingsForVitalData(data, eqInfo, mPeripheralConfig, mAbstractDeviceList,
				mSelectedIxdadexPeripheral.getSelectedUsers());
		// get vital data
		ErrorInfo errorInfo = mEquipment.getVitalData(mSelectedIxdadexPeripheral.getSelectedUsers(), data, ohqOnGetVitalDataListener,
				ohqOnGetVitalDataCompletedListener);
		// Records then arrive one at a time in ohqOnGetVitalDataListener, and the end of the read
		// in ohqOnGetVitalDataCompletedListener.
		if (!errorInfo.isSuccess())
		{
			SystemErrorCode.detailNumberFromDetailInfo(Utility.toHexString(errorInfo.getErrorCode(), ERROR_CODE_DIGIT));
			IxdadexErrorInfo info = getResultInfo(104, errorInfo.getErrorCode());
			if (OPERATION_MODE == CONNECTION_MODE)
			{
				mIxdadexPeripheralManagerConnectListener.onConnectCompleted(null, info);
			}
			else if (OPERATION_MODE == TRANSFER_MODE || OPERATION_MODE == CONNECTION_MODE_WAIT)
			{
				mIxdadexPeripheralManagerDataTransferListener.onDataTransferCompleted(null, info);
			}
			else if (OPERATION_MODE == UPDATE_SETTINGS_MODE)
			{
				mIxdadexPeripheralManagerUpdateListener.onUpdateCompleted(null, info);
			}
			resetOperation();
		}
	}
	
	/** Vital data listener of the communication library. */
	final OGSCOnGetVitalDataCallback ohqOnGetVitalDataListener = new OGSCOnGetVitalDataCallback()
	{
		@Override
		public void onGetVitalData(Bundle data, ErrorInfo errorInfo)
		{
			if (errorInfo.isSuccess())
			{
				// Records are saved in transfer or wait-connect mode, and for standard 3 also in
				// connect and update modes; standard 1 in connect or update only logs, and
				// standard 2 in those modes saves nothing.
				int standardId = mSelectedEquipmentInfoData.getStandard();
				if (standardId == 1 && (OPERATION_MODE == CONNECTION_MODE || OPERATION_MODE == UPDATE_SETTINGS_MODE))
				{
					DebugLog.d(TAG, "Connection Mode / Update Mode - Not Saving Data");
				}
				else if (OPERATION_MODE == TRANSFER_MODE || OPERATION_MODE == CONNECTION_MODE_WAIT ||
						(standardId == 3 && (OPERATION_MODE == CONNECTION_MODE || OPERATION_MODE == UPDATE_SETTINGS_MODE)))
				{
					if (mDeviceConfigurationManager == null)
					{
						mDeviceConfigurationManager = new IxdadexDeviceConfigurationManager(AppContext);
					}
					// The current time zone is added to each record before it is saved and parsed.
					data.putString("timezone", Utility.getTimeZone());
					ArrayList<VitalParseData> vitalDataList = mDeviceConfigurationManager.saveVitalData(selectedDeviceEquipmentId, data);
					mVitalDataList.add(vitalDataList);
					// Binary data is cleared on every record and rebuilt at completion from
					// mRawDataList.
					mSelectedIxdadexPeripheral.setmBinaryVitalData(null);
					if (mIxdadexPeripheralManagerDataProgressListener != null)
					{
						// The counter counts down once per record: with totalUnsend 4, the first
						// record gives updatedUnsend 3 and progress (4 - 3) / 4 = 0.25. The
						// division is done in float, so a total of 0 does not throw.
						updatedUnsend -= 1;
						float progress = (float) (totalUnsend - updatedUnsend) / totalUnsend;
						mIxdadexPeripheralManagerDataProgressListener.onProgress(progress, totalUnsend, updatedUnsend);
					}
				}
			}
			else
			{
				// error handling.
				SystemErrorCode.detailNumberFromDetailInfo(Utility.toHexString(errorInfo.getErrorCode(), ERROR_CODE_DIGIT));
				IxdadexErrorInfo info = getResultInfo(104, errorInfo.getErrorCode());
				if (OPERATION_MODE == CONNECTION_MODE)
				{
					mIxdadexPeripheralManagerConnectListener.onConnectCompleted(null, info);
				}
				else if (OPERATION_MODE == TRANSFER_MODE || OPERATION_MODE == CONNECTION_MODE_WAIT)
				{
					mIxdadexPeripheralManagerDataTransferListener.onDataTransferCompleted(null, info);
				}
				else if (OPERATION_MODE == UPDATE_SETTINGS_MODE)
				{
					mIxdadexPeripheralManagerUpdateListener.onUpdateCompleted(null, info);
				}
			}
		}
	};
	
	/** Vital data completion listener of the communication library. */
	final OGSCOnGetVitalDataCompletedCallback ohqOnGetVitalDataCompletedListener = new OGSCOnGetVitalDataCompletedCallback()
	{
		// Handles the end of a vital data read, returning 4 to the library when the completion
		// bundle is null and 0 in every other case. When the device waits, the completion settings
		// are built and stored on the peripheral. Depending on the mode, they are then either
		// reported or sent back with getVitalDataCompleted. When the device does not wait, the
		// results are reported and the mode is reset.
		@Override
		public int onGetVitalDataCompleted(Bundle data, OCLTimeSetting data2, boolean isWaitForDevice, ErrorInfo errorInfo)
		{
			if (!errorInfo.isSuccess())
			{
				SystemErrorCode.detailNumberFromDetailInfo(Utility.toHexString(errorInfo.getErrorCode(), ERROR_CODE_DIGIT));
				IxdadexErrorInfo info = getResultInfo(104, errorInfo.getErrorCode());
				if (OPERATION_MODE == CONNECTION_MODE)
				{
					mIxdadexPeripheralManagerConnectListener.onConnectCompleted(null, info);
				}
				else if (OPERATION_MODE == TRANSFER_MODE || OPERATION_MODE == CONNECTION_MODE_WAIT)
				{
					mIxdadexPeripheralManagerDataTransferListener.onDataTransferCompleted(null, info);
				}
				else if (OPERATION_MODE == UPDATE_SETTINGS_MODE)
				{
					mIxdadexPeripheralManagerUpdateListener.onUpdateCompleted(null, info);
				}
				resetOperation();
			}
			else
			{
				// A successful call with no bundle is treated as a failure with status 4, and the
				// library is told that clean-up is needed.
				if (data == null)
				{
					if (OPERATION_MODE == CONNECTION_MODE)
					{
						mIxdadexPeripheralManagerConnectListener.onConnectCompleted(null,
								new IxdadexErrorInfo(getStatusCodeFromResultCode(104), null));
					}
					else if (OPERATION_MODE == TRANSFER_MODE || OPERATION_MODE == CONNECTION_MODE_WAIT)
					{
						mIxdadexPeripheralManagerDataTransferListener.onDataTransferCompleted(null,
								new IxdadexErrorInfo(getStatusCodeFromResultCode(104), null));
					}
					else if (OPERATION_MODE == UPDATE_SETTINGS_MODE)
					{
						mIxdadexPeripheralManagerUpdateListener.onUpdateCompleted(null,
								new IxdadexErrorInfo(getStatusCodeFromResultCode(104), null));
					}
					return RESULT_ERROR_NECESSARY_CLEAN_UP;
				}
				if (isWaitForDevice)
				{
					String userHash = USER_HASH_ID;
					if (IxdadexPeripheralManagerConfig.userHashId != null)
					{
						userHash = IxdadexPeripheralManagerConfig.userHashId;
					}
					EquipmentInformation eqInfo = new EquipmentInformation();
					eqInfo.setUserHashId(userHash);
					eqInfo.setmCategoryId(mSelectedEquipmentInfoData.getCategoryId());
					eqInfo.setmInternalClassfiedId(mSelectedEquipmentInfoData.getInternalClassfiedId());
					eqInfo.setmType(mSelectedEquipmentInfoData.getType());
					eqInfo.setmLoalName(mSelectedIxdadexPeripheral.getLocalName());
					eqInfo.setmUuid(mSelectedIxdadexPeripheral.getUuid());
					IxdadexDeviceSettingsManager deviceSettingsManager = new IxdadexDeviceSettingsManager();
					// Only update mode passes the peripheral config, so the application's settings
					// go into the bundle written back to the device; other modes pass null.
					if (OPERATION_MODE == UPDATE_SETTINGS_MODE)
					{
						data = deviceSettingsManager.getDeviceSettingsForVitalDataCompleted(data, eqInfo, mPeripheralConfig, OPERATION_MODE,
								mEquipment, mAbstractDeviceList, mSelectedIxdadexPeripheral.getSelectedUsers());
					}
					else
					{
						data = deviceSettingsManager.getDeviceSettingsForVitalDataCompleted(data, eqInfo, null, OPERATION_MODE, mEquipment,
								mAbstractDeviceList, mSelectedIxdadexPeripheral.getSelectedUsers());
					}
				}
				mSelectedIxdadexPeripheral.setAbstractDeviceList(mAbstractDeviceList);
				// Settings are stored before any report so that endDataTransferFromPeripheral and
				// resumeConnectPeripheral can use them later.
				mSelectedIxdadexPeripheral.setEquipmentSettings(data, false);
				
				if (isWaitForDevice)
				{
					if (OPERATION_MODE == TRANSFER_MODE)
					{
						// A waiting transfer reports the parsed data now and keeps the mode,
						// leaving the final completion to endDataTransferFromPeripheral.
						if (isTransferWait)
						{
							int categoryId = Utility.deviceCategoryId(mSelectedIxdadexPeripheral.getLocalName(), mAbstractDeviceList);
							IxdadexVitalDataManager ixdadexVitalDataManager = new IxdadexVitalDataManager(mVitalDataList, mUnitInfoDataList,
									categoryId);
							mSelectedIxdadexPeripheral.setEquipmentData(ixdadexVitalDataManager.parseDataBundleToEquipmentData());
							// Binary data is built only for category 0 devices with at least one
							// record, by joining the raw packets in arrival order; buffers of 20
							// and 12 bytes give 32 bytes.
							if (mVitalDataList.size() > 0 && mSelectedEquipmentInfoData.getCategoryId() == 0) {
								ByteArrayOutputStream binaryData = new ByteArrayOutputStream();
								for (byte[] rawData : mRawDataList) {
									binaryData.write(rawData, 0, rawData.length);
								}
								mSelectedIxdadexPeripheral.setmBinaryVitalData(binaryData.toByteArray());
							} else {
								mSelectedIxdadexPeripheral.setmBinaryVitalData(null);
							}
							IxdadexErrorInfo info = new IxdadexErrorInfo(RESULT_SUCCESS_CONTINUE, null);
							mIxdadexPeripheralManagerDataTransferListener.onDataTransferCompleted(mSelectedIxdadexPeripheral, info);
							return RESULT_SUCCESS_CONTINUE;
						}
						OCLTimeSetting oclTimeSetting = new OCLTimeSetting();
						oclTimeSetting.setSetTime(Calendar.getInstance());
						oclTimeSetting.setIsSetting(false);
						// Without the wait flag, the completion is sent back with true, and the
						// parsed data is stored on the peripheral but not reported from this
						// branch.
						ErrorInfo completedInfo = mEquipment.getVitalDataCompleted(data, oclTimeSetting, true);
						if (!completedInfo.isSuccess())
						{
							mIxdadexPeripheralManagerDataTransferListener.onDataTransferCompleted(null,
									getResultInfo(104, completedInfo.getErrorCode()));
							resetOperation();
							return RESULT_SUCCESS_CONTINUE;
						}
						int categoryId = Utility.deviceCategoryId(mSelectedIxdadexPeripheral.getLocalName(), mAbstractDeviceList);
						IxdadexVitalDataManager ixdadexVitalDataManager = new IxdadexVitalDataManager(mVitalDataList, mUnitInfoDataList,
								categoryId);
						mSelectedIxdadexPeripheral.setEquipmentData(ixdadexVitalDataManager.parseDataBundleToEquipmentData());
						if (mVitalDataList.size() > 0 && mSelectedEquipmentInfoData.getCategoryId() == 0) {
							ByteArrayOutputStream binaryData = new ByteArrayOutputStream();
							for (byte[] rawData : mRawDataList) {
								binaryData.write(rawData, 0, rawData.length);
							}
							mSelectedIxdadexPeripheral.setmBinaryVitalData(binaryData.toByteArray());
						} else {
							mSelectedIxdadexPeripheral.setmBinaryVitalData(null);
						}
					}
					else if (OPERATION_MODE == CONNECTION_MODE_WAIT)
					{
						int categoryId = Utility.deviceCategoryId(mSelectedIxdadexPeripheral.getLocalName(), mAbstractDeviceList);
						IxdadexVitalDataManager ixdadexVitalDataManager = new IxdadexVitalDataManager(mVitalDataList, mUnitInfoDataList,
								categoryId);
						mSelectedIxdadexPeripheral.setEquipmentData(ixdadexVitalDataManager.parseDataBundleToEquipmentData());
						if (mVitalDataList.size() > 0 && mSelectedEquipmentInfoData.getCategoryId() == 0) {
							ByteArrayOutputStream binaryData = new ByteArrayOutputStream();
							for (byte[] rawData : mRawDataList) {
								binaryData.write(rawData, 0, rawData.length);
							}
							mSelectedIxdadexPeripheral.setmBinaryVitalData(binaryData.toByteArray());
						} else {
							mSelectedIxdadexPeripheral.setmBinaryVitalData(null);
						}
						IxdadexErrorInfo info = new IxdadexErrorInfo(RESULT_SUCCESS_CONTINUE, null);
						mIxdadexPeripheralManagerDataTransferListener.onDataTransferCompleted(mSelectedIxdadexPeripheral, info);
					}
					else if (OPERATION_MODE == CONNECTION_MODE || OPERATION_MODE == UPDATE_SETTINGS_MODE)
					{
						OCLTimeSetting oclTimeSetting = new OCLTimeSetting();
						oclTimeSetting.setSetTime(Calendar.getInstance());
						oclTimeSetting.setIsSetting(false);
						// Connect and update send the completion with false and report only a
						// failure here.
						ErrorInfo completedInfo = mEquipment.getVitalDataCompleted(data, oclTimeSetting, false);
						if (!completedInfo.isSuccess())
						{
							if (OPERATION_MODE == UPDATE_SETTINGS_MODE)
							{
								mIxdadexPeripheralManagerUpdateListener.onUpdateCompleted(null,
										getResultInfo(104, completedInfo.getErrorCode()));
							}
							else
							{
								mIxdadexPeripheralManagerConnectListener.onConnectCompleted(null,
										getResultInfo(104, completedInfo.getErrorCode()));
							}
							resetOperation();
						}
					}
				}
				else
				{
					// For standard-profile devices (standards 2 and 3) that have records, equipment
					// data is also built here before reporting.
					if ((mSelectedEquipmentInfoData.getStandard() == 2 || mSelectedEquipmentInfoData.getStandard() == 3)
							&& mVitalDataList.size() > 0)
					{
						DebugLog.d(TAG, "Save for BLP");
						int categoryId = Utility.deviceCategoryId(mSelectedIxdadexPeripheral.getLocalName(), mAbstractDeviceList);
						IxdadexVitalDataManager ixdadexVitalDataManager = new IxdadexVitalDataManager(mVitalDataList, mUnitInfoDataList,
								categoryId);
						mSelectedIxdadexPeripheral.setEquipmentData(ixdadexVitalDataManager.parseDataBundleToEquipmentData());
					}
					// The final report goes to the transfer listener in transfer and wait-connect
					// modes, and to the update or connect listener otherwise, followed by a reset.
					if (OPERATION_MODE == TRANSFER_MODE || OPERATION_MODE == CONNECTION_MODE_WAIT)
					{
						IxdadexErrorInfo info = new IxdadexErrorInfo(RESULT_SUCCESS_CONTINUE, null);
						mIxdadexPeripheralManagerDataTransferListener.onDataTransferCompleted(mSelectedIxdadexPeripheral, info);
						resetOperation();
					}
					else if (OPERATION_MODE == CONNECTION_MODE || OPERATION_MODE == UPDATE_SETTINGS_MODE)
					{
						IxdadexErrorInfo info = new IxdadexErrorInfo(RESULT_SUCCESS_CONTINUE, null);
						if (OPERATION_MODE == UPDATE_SETTINGS_MODE)
						{
							mIxdadexPeripheralManagerUpdateListener.onUpdateCompleted(mSelectedIxdadexPeripheral, info);
						}
						else
						{
							mIxdadexPeripheralManagerConnectListener.onConnectCompleted(mSelectedIxdadexPeripheral, info);
						}
						resetOperation();
						// Connect and update also drop the progress listener after reporting.
						if (mIxdadexPeripheralManagerDataProgressListener != null)
						{
							mIxdadexPeripheralManagerDataProgressListener = null;
						}
					}
				}
			}
			return RESULT_SUCCESS_CONTINUE;
		}
	};
	
	/** Communication log listener of the communication library. */
	final OGSCOnGetCommunicateLogCallback ogscOnGetCommunicateLogListener = new OGSCOnGetCommunicateLogCallback()
	{
		// Each log callback captures the device object's latest response packet, and
		// retrieveBinaryData skips any packet already captured.
		@Override
		public void onGetCommunicateLog(OCLCommunicationLog log)
		{
			// Binary data is built for category 0 devices only (see onGetVitalDataCompleted).
			if (mSelectedEquipmentInfoData.getCategoryId() == 0)
			{
				retrieveBinaryData();
			}
		}
	};
	
	/**
	 * Retrieve the binary data from the protocol layer.
	 */
	private void retrieveBinaryData()
	{
		Object mResponseWLCommand = null;
		Field mResponseWLCommandInstance;
		try
		{
			// Reflection reads the device object's private response field and calls its private
			// packet getter; if either name is not found, a trace is printed and nothing is
			// captured.
			mResponseWLCommandInstance = mEquipment.getClass().getDeclaredField("mResponseWLCommand");
			mResponseWLCommandInstance.setAccessible(true);
			try
			{
				mResponseWLCommand = mResponseWLCommandInstance.get(mEquipment);
				Method mDataFromResCommandPacketData;
				try
				{
					mDataFromResCommandPacketData = mResponseWLCommand.getClass().getDeclaredMethod(
							"getDataFromResCommandPacketData");
					mDataFromResCommandPacketData.setAccessible(true);
					try
					{
						byte[] responseBuffer = (byte[]) mDataFromResCommandPacketData.invoke(mResponseWLCommand);

						// Packets are de-duplicated by their Base64 text, so a packet identical to
						// an earlier one is not stored again, and both lists stay in step.
						String rawCode = Base64.encodeToString(responseBuffer, Base64.DEFAULT);
						if (!mBase64DataList.contains(rawCode)) {
							mBase64DataList.add(rawCode);
							mRawDataList.add(responseBuffer);
						}
					}
					catch (InvocationTargetException e)
					{
						// A reflection failure prints a stack trace and skips this packet, and the
						// transfer itself continues.
						e.printStackTrace();
					}
				}
				catch (NoSuchMethodException e)
				{
					e.printStackTrace();
				}
			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
			}
		}
		catch (NoSuchFieldException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Gets the configuration details for the specific device.
	 * 
	 * @param deviceType
	 *            the device id
	 * @return the configuration for device
	 */
	private Bundle getConfigurationForDevice(int deviceType)
	{
		Bundle deviceConfig = new Bundle();
		// Builds the terminal config on demand, so a device can be configured even if parsing did
		// not create it.
		if (mDeviceConfigurationManager == null)
		{
			mDeviceConfigurationManager = new IxdadexDeviceConfigurationManager(AppContext);
		}
		// check for terminal configuration
		if (mTerminalCustomConfig == null)
		{
			if (mTerminalCustomConfigDataModel == null)
			{
				mTerminalCustomConfigDataModel = mDeviceConfigurationManager.getTerminalConfigurations(mUpdateInfoDataModel);
			}
			mTerminalCustomConfig = mDeviceConfigurationManager.createTerminalCustomConfig(
					Build.MODEL, String.valueOf(Build.VERSION.SDK_INT),
					mTerminalCustomConfigDataModel);
		}
		// With all device bundles parsed, the cached bundle for the id is used, replaced by a
		// per-type bundle when selectedType is 0 or the mode is connect or update; the terminal
		// configuration is then bound on top.
		if (mAllDeviceConfig != null)
		{
			deviceConfig = mAllDeviceConfig.get(deviceType);
			if (selectedType == 0 || OPERATION_MODE == CONNECTION_MODE || OPERATION_MODE == UPDATE_SETTINGS_MODE)
			{
				deviceConfig = mDeviceConfigurationManager.returnDeviceConfigurationBundle(mDeviceListConfigDataModel, deviceType,
						selectedType);
			}
			// apply terminal configuration and constraint check
			try
			{
				deviceConfig = mDeviceConfigurationManager.bindTerminalConfiguration(deviceType, deviceConfig, mTerminalCustomConfig,
						mDeviceListConfigDataModel);
			}
			catch (XmlPullParserException e)
			{
				// A parser error prints a trace and keeps the bundle from before binding.
				e.printStackTrace();
			}
		}
		else
		{
			
			// apply terminal configuration and constraint check
			try
			{
				// Without cached bundles, the device file is parsed directly, first with type -1
				// and then again with selectedType under the same condition as above.
				deviceConfig = mDeviceConfigurationManager.parseConfigurationForSpecificDevice(deviceType, mTerminalCustomConfig,
						mDeviceListConfigDataModel, -1);
				if (selectedType == 0 || OPERATION_MODE == CONNECTION_MODE || OPERATION_MODE == UPDATE_SETTINGS_MODE)
				{
					deviceConfig = mDeviceConfigurationManager.parseConfigurationForSpecificDevice(deviceType, mTerminalCustomConfig,
							mDeviceListConfigDataModel, selectedType);
				}
			}
			catch (XmlPullParserException e)
			{
				e.printStackTrace();
			}
		}
		// The all-data flag is written on every bundle: true only in transfer mode with
		// enableAllDataRead set, and false otherwise.
		if (OPERATION_MODE == TRANSFER_MODE && IxdadexPeripheralManagerConfig.enableAllDataRead)
		{
			deviceConfig.putBoolean("ogscForcedAllTransferForDebug", IxdadexPeripheralManagerConfig.enableAllDataRead);
		}
		else
		{
			deviceConfig.putBoolean("ogscForcedAllTransferForDebug", false);
		}
		return deviceConfig;
	}
	
	/**
	 * Method to set the BLE parameters from the configuration file.
	 */
	private void setBleParameter()
	{
		// Builds the terminal config lazily, as getConfigurationForDevice does, but stops when no
		// terminal data model can be built, leaving the BLE parameters sent by startManager.
		if (mTerminalCustomConfig == null)
		{
			if (mDeviceConfigurationManager == null)
			{
				mDeviceConfigurationManager = new IxdadexDeviceConfigurationManager(AppContext);
			}
			if (mTerminalCustomConfigDataModel == null)
			{
				mTerminalCustomConfigDataModel = mDeviceConfigurationManager.getTerminalConfigurations(mUpdateInfoDataModel);
				// Null check for updates configuration
				if (mTerminalCustomConfigDataModel == null)
				{
					return;
				}
			}
			mTerminalCustomConfig = mDeviceConfigurationManager.createTerminalCustomConfig(
					Build.MODEL, String.valueOf(Build.VERSION.SDK_INT),
					mTerminalCustomConfigDataModel);
		}
		if (mTerminalCustomConfig != null)
		{
			setBleManagerParams(mTerminalCustomConfig);
		}
	}
	
	/**
	 * Sets the Bluetooth manager parameters
	 * 
	 * @param terminalCustomConfig
	 *            the terminal custom configuration
	 */
	private void setBleManagerParams(TerminalCustomConfig terminalCustomConfig)
	{
		Bundle paramConfig = new Bundle();
		// A negative value means not configured and is left out of the bundle; flags become
		// booleans from nonzero ints, so 1 gives true, 0 gives false, and -1 leaves the key out.
		int unStableConnectionTimeout = terminalCustomConfig.getBleUnstableConnectionTimeout();
		if (unStableConnectionTimeout >= 0)
		{
			paramConfig.putInt("bleUnstableConnectionTimeout", unStableConnectionTimeout);
		}
		int unStableConnectionRetryCount = terminalCustomConfig.getBleUnstableConnectionRetryCount();
		if (unStableConnectionRetryCount >= 0)
		{
			paramConfig.putInt("bleUnstableConnectionRetryCount", unStableConnectionRetryCount);
		}
		int connectionLimit = terminalCustomConfig.getBleConnectLimit();
		if (connectionLimit >= 0)
		{
			paramConfig.putInt("bleConnectionLimit", connectionLimit);
		}
		int parallelConnectLimit = terminalCustomConfig.getBleParallelConnectionLimit();
		if (parallelConnectLimit >= 0)
		{
			paramConfig.putInt("bleParallelConnectionLimit", parallelConnectLimit);
		}
		int osMessageFromBluetooth = terminalCustomConfig.getBleOsMessageFromBluetooth();
		if (osMessageFromBluetooth >= 0)
		{
			paramConfig.putBoolean("bleOsMessageFromBluetooth", osMessageFromBluetooth != 0);
		}
		int connectionOptimizationTimeOut = terminalCustomConfig.getBleConnectionOptimizationTimeOut();
		if (connectionOptimizationTimeOut >= 0)
		{
			paramConfig.putInt("bleConnectionOptimizationTimeOut", connectionOptimizationTimeOut);
		}
		int guardTimeOut = terminalCustomConfig.getBleGuardTimeOut();
		if (guardTimeOut >= 0)
		{
			paramConfig.putInt("bleGardTimeOut", guardTimeOut);
		}
		int callCreateBondFlag = terminalCustomConfig.getBleCallCreateBondFlag();
		if (callCreateBondFlag >= 0)
		{
			paramConfig.putBoolean("bleCallCreateBondFlag", callCreateBondFlag != 0);
		}
		int callRemoveBondFlag = terminalCustomConfig.getBleCallRemoveBondFlag();
		if (callRemoveBondFlag >= 0)
		{
			paramConfig.putBoolean("bleCallRemoveBondFlag", callRemoveBondFlag != 0);
		}
		int callRefreshFlag = terminalCustomConfig.getBleCallRefreshFlag();
		if (callRefreshFlag >= 0)
		{
			paramConfig.putBoolean("bleCallRefreshFlag", callRefreshFlag != 0);
		}
		int autoPairFlag = terminalCustomConfig.getAutoPairingFlag();
		if (autoPairFlag >= 0)
		{
			paramConfig.putBoolean("bleAutoPairFlag", autoPairFlag != 0);
		}
		int autoSetPinFlag = terminalCustomConfig.getAutoPinCodeInputFlag();
		if (autoSetPinFlag >= 0)
		{
			paramConfig.putBoolean("bleAutoSetPinFlag", autoSetPinFlag != 0);
		}
		int callCreateBondLimit = terminalCustomConfig.getBleCallCreateBondLimit();
		if (callCreateBondLimit >= 0)
		{
			paramConfig.putInt("bleCallCreateBondLimit", callCreateBondLimit);
		}
		int writeTimeInterval = terminalCustomConfig.getOhqBlockComWriteTimeInterval();
		if (writeTimeInterval >= 0)
		{
			paramConfig.putInt("ohqBlockComWriteTimeInterval", writeTimeInterval);
		}
		// enable CANS
		paramConfig.putBoolean("bleCANSServerEnabled", true);
		// The bundle goes to the static setter, so it applies to the BLE manager as a whole rather
		// than to a single device.
		OHQBleManager.setParameter(paramConfig);
	}
	
	/**
	 * Sets the equipment identifier for the remote device from its local name.
	 * 
	 * @param advertisementPacketData
	 *            the local name of the device
	 */
	private void setEquipmentId(String advertisementPacketData)
	{
		// The name is split on underscores, and the first eight characters of the second part are
		// read as two four-digit hex numbers. For a name like AB_0013028A, classifiedID is 0x0013
		// = 19 and internalClassifiedID is 0x028A = 650. A name with no underscore, or with fewer
		// than eight characters after it, throws.
		String[] parts = advertisementPacketData.split("_");
		int classifiedID = Integer.decode("0x" + parts[1].substring(0, 4));
		int internalClassifiedID = Integer.decode("0x" + parts[1].substring(4, 8));
		// The equipment list is filled lazily from the parsed device list when no scan has set it.
		if (mEquipmentInfoDataList == null)
		{
			mEquipmentInfoDataList = mDeviceListConfigDataModel.getEquipmentInfoDataList();
		}
		for (EquipmentInfoData equipmentInfoData : mEquipmentInfoDataList)
		{
			// The first matching entry sets both the id and the selected equipment; with no match,
			// both keep their previous values.
			if (equipmentInfoData.getClassfiedId() == classifiedID && equipmentInfoData.getInternalClassfiedId() == internalClassifiedID)
			{
				selectedDeviceEquipmentId = equipmentInfoData.getEquipmentId();
				mSelectedEquipmentInfoData = equipmentInfoData;
				break;
			}
		}
	}
	
	/** Reset the operation mode. */
	private void resetOperation()
	{
		// -1 matches no mode constant, so callbacks arriving later skip every mode-specific report
		// branch.
		OPERATION_MODE = RESET_OPERATION;
	}
	
	/**
	 * Checks if is authorized partner.
	 * 
	 * @return true, if is authorized partner
	 */
	private boolean isAuthorizedPartner()
	{
		// USA
		HashMap<String, Object> mInternalConfigDictionary = IxdadexDeviceConfigurationManager.partnerKeysUS();
		// A key found in any of the US, EU or AP tables counts as authorized, and the value stored
		// for it is not checked here.
		if (mInternalConfigDictionary.get(partnerAPIKey) != null)
		{
			return true;
		}
		// Europe
		mInternalConfigDictionary = IxdadexDeviceConfigurationManager.partnerKeysEU();
		if (mInternalConfigDictionary.get(partnerAPIKey) != null)
		{
			return true;
		}
		// Asia Pacific
		mInternalConfigDictionary = IxdadexDeviceConfigurationManager.partnerKeysAP();
		if (mInternalConfigDictionary.get(partnerAPIKey) != null)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Checks if is library configuration success.
	 * 
	 * @return true, if is library configuration success
	 */
	private boolean isLibraryConfigurationSuccess()
	{
		boolean responseMessage = false;
		// Reads the flag written after a successful extraction; it stays false until the first
		// background extraction finishes, so calls made before then fail with the configuration
		// file error.
		SharedPreferences preferences = AppContext.getSharedPreferences("IXDADEX_LIBRARY_PREFERENCE_NAME", 0);
		responseMessage = preferences.getBoolean("IXDADEX_CONFIG_AVAILABLE", false);
		
		return responseMessage;
	}
	
	/**
	 * Gets the result information for the specified result and error codes.
	 * @param result resultCode
	 * @param errorCode errorCode
	 * @return the result information
	 */
	private IxdadexErrorInfo getResultInfo(int result, long errorCode)
	{
		// The result code maps to a system error code for the message and to a status code for the
		// error; for example, result 601 gives status 1 and 104 gives status 4.
		int systemErrorCode = SystemErrorCode.changeResultCodeToSystemErrorCode(result);
		String detailCodeInfo = "";
		int subErrorCode = getStatusCodeFromResultCode(result);
		// An error code of 0 leaves the detail empty; any other code is turned into a hex string
		// and then looked up as a detail number.
		if (errorCode != 0)
		{
			String hexErrorCode = Utility.toHexString(errorCode, ERROR_CODE_DIGIT);
			detailCodeInfo = SystemErrorCode.detailNumberFromDetailInfo(hexErrorCode);
		}
		String messageToDisplay = SystemErrorCode.getSystemErrorMessage(systemErrorCode, detailCodeInfo);
		// The status code becomes the error's code and the detail text its second field, with the
		// system message attached.
		IxdadexErrorInfo info = new IxdadexErrorInfo(subErrorCode, detailCodeInfo);
		info.setMessageInfo(messageToDisplay);
		return info;
	}
	
	/** Gets the status code from the result code.
	 * @param resultCode resultCode
	 * @return the status code from the result code.
	 */
	public static int getStatusCodeFromResultCode(int resultCode)
	{
		int statusCode;
		// Groups result codes into status codes: 600 and 601 become 1, 100 to 109 other than 105
		// become 4, 105 becomes 5, and unlisted codes become 999999. For example, 104 gives 4 and
		// 210 gives 3.
		switch (resultCode)
		{
			case 1:
				statusCode = 6;
				break;
			case 600:
			case 601:
				statusCode = 1;
				break;
			case 100:
			case 101:
			case 102:
			case 103:
			case 104:
			case 106:
			case 107:
			case 108:
			case 109:
				statusCode = 4;
				break;
			case 105:
				statusCode = 5;
				break;
			case 200:
				statusCode = 9;
				break;
			case 203:
			case 206:
				statusCode = 2;
				break;
			case 201:
			case 202:
			case 204:
			case 205:
			case 208:
			case 209:
			case 210:
			case 211:
			case 212:
			case 213:
			case 219:
			case 299:
				statusCode = 3;
				break;
			case 220:
				statusCode = 11;
				break;
			default:
				statusCode = 999999;
				break;
		}
		return statusCode;
	}
	
	/**
	 * Returns the library version as String value.
	 * 
	 * @return the library version.
	 */
	@Override
	public String libVersion()
	{
		// Matches the version string written by initDeviceConfigurations, which decides when the
		// configuration files are extracted again.
		return "3.0.23";
	}
}
