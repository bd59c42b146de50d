package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.LibraryManager;

import android.content.Context;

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
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model.IxdadexPeripheral;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Public calls of the library manager. Every result arrives through the listener given to the
 * call; {@link IxdadexPeripheralManager#sharedManager(Context)} hands out the one implementation.
 */
public interface SharedManager
{
	/** Sets the partner API key, then unpacks and parses the configuration and broadcasts its status. */
	void setAPIKey(String key, HashMap<String, String> configAttr);

	/** @return the partner API key */
	String getAPIKey();

	/** @return the configuration dictionary: "DeviceConfig" holds the devices the key may use */
	HashMap<String, Object> retrieveManagerConfiguration(Context context);

	/** @return the manager configuration, after reading the device list again */
	IxdadexPeripheralManagerConfig getConfiguration();

	/** Replaces the manager configuration; null is ignored. */
	void setConfiguration(IxdadexPeripheralManagerConfig protocolConfig);

	/** @return the Bluetooth state: 0 unknown, 1 off, 2 on */
	int getBluetoothState();

	/** Starts the BLE manager with the configured parameters. */
	void startManager();

	/** Resets the configuration to its default. */
	void stopManager();

	/** Scans for the configured peripherals. */
	void startScanPeripherals(IxdadexPeripheralManagerScanListener Listener);

	/** Stops the scan without a report. */
	void stopScanPeripherals();

	/** Stops the scan and reports to the listener. */
	void stopScanPeripherals(IxdadexPeripheralManagerStopScanListener Listener);

	/** Connects (pairs) a peripheral. */
	void connectPeripheral(IxdadexPeripheral peripheral, IxdadexPeripheralManagerConnectListener Listener);

	/** Connects (pairs) a peripheral, keeping the session open when isWaiting is true. */
	void connectPeripheral(IxdadexPeripheral peripheral, boolean isWaiting, IxdadexPeripheralManagerConnectListener Listener);

	/** Resumes a waiting connection for the given user. */
	void resumeConnectPeripheral(IxdadexPeripheral peripheral, int accessNumber, IxdadexPeripheralManagerConnectListener Listener);

	/** Resumes a waiting connection for the given users. */
	void resumeConnectPeripheral(IxdadexPeripheral peripheral, ArrayList<Integer> accessNumber, IxdadexPeripheralManagerConnectListener Listener);

	/** Ends a waiting connection. */
	void endConnectPeripheral(IxdadexPeripheralManagerConnectListener Listener);

	/** Connects (pairs) a peripheral for the given user. */
	void connectPeripheral(IxdadexPeripheral peripheral, int accessNumber, IxdadexPeripheralManagerConnectListener Listener);

	/** Disconnects a peripheral. */
	void disconnectPeripheral(IxdadexPeripheral peripheral, IxdadexPeripheralManagerDisconnectListener Listener);

	/** Registers the listener of connection state changes. */
	void onConnectStateChange(IxdadexPeripheralManagerConnectStateListener Listener);

	/** Registers the listener of data transfer progress. */
	void onDataProgressChange(IxdadexPeripheralManagerDataProgressListener Listener);

	/** Transfers the data of the given user from a peripheral. */
	void startDataTransferFromPeripheral(IxdadexPeripheral peripheral, int accessNumber, boolean isWaiting, IxdadexPeripheralManagerDataTransferListener Listener);

	/** Transfers the data of the given users from a peripheral. */
	void startDataTransferFromPeripheral(IxdadexPeripheral peripheral, ArrayList<Integer> accessNumber, boolean isWaiting, IxdadexPeripheralManagerDataTransferListener Listener);

	/** Transfers the data of the given user and type from a peripheral. */
	void startDataTransferFromPeripheral(IxdadexPeripheral peripheral, int accessNumber, boolean isWaiting, int deviceType, IxdadexPeripheralManagerDataTransferListener Listener);

	/** Transfers the data of the given users and type from a peripheral. */
	void startDataTransferFromPeripheral(IxdadexPeripheral peripheral, ArrayList<Integer> accessNumber, boolean isWaiting, int deviceType, IxdadexPeripheralManagerDataTransferListener Listener);

	/** Ends a waiting transfer, writing the settings back to the peripheral. */
	void endDataTransferFromPeripheral(IxdadexPeripheralManagerDataTransferListener Listener);

	/** Writes the configured settings to a peripheral. */
	void updatePeripheral(IxdadexPeripheral peripheral, IxdadexPeripheralManagerUpdateListener Listener);

	/** Writes the configured settings of the given user to a peripheral. */
	void updatePeripheral(IxdadexPeripheral peripheral, int accessNumber, IxdadexPeripheralManagerUpdateListener Listener);

	/** Writes the configured settings of the given users to a peripheral. */
	void updatePeripheral(IxdadexPeripheral peripheral, ArrayList<Integer> accessNumber, IxdadexPeripheralManagerUpdateListener Listener);

	/** Records the readings of an audio peripheral. */
	void startRecording(IxdadexPeripheral peripheral, IxdadexPeripheralManagerRecordSignalListener signalListener, IxdadexPeripheralManagerRecordListener recordListener);

	/** Stops an audio recording. */
	void stopRecording(IxdadexPeripheralManagerRecordListener recordListener);

	/** @return the library version */
	String libVersion();
}
