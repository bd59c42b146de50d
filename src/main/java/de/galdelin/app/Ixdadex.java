/*
 * Connects a peripheral connectivity library to JavaScript: JS calls methods for setup, pairing
 * and data transfer, and every outcome comes back as a device event. The calls are expected in
 * this order. First, initIxdadex stores the user's height, birth date and gender, registers a
 * local broadcast receiver and sets the library key. The availability broadcast then makes the
 * receiver build the device configuration, start the shared manager and set mIxdadexStarted. Only
 * after that does connectIxdadexDevice start a transfer. Pairing scans again and again until a
 * device shows up, then connects to the first one. mIxdadexPeripheral blocks overlapping transfers
 * and is cleared when a transfer finishes or fails.
 */
package de.galdelin.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.DeviceConfiguration.IxdadexPeripheralManagerConfig;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Interface.IxdadexPeripheralListener;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Interface.IxdadexPeripheralManagerConnectListener;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Interface.IxdadexPeripheralManagerDataTransferListener;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Interface.IxdadexPeripheralManagerScanListener;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Interface.IxdadexPeripheralManagerStopScanListener;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.LibraryManager.IxdadexPeripheralManager;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model.IxdadexErrorInfo;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model.IxdadexPeripheral;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * React Native module exposed to JS as "Ixdadex". All results reach JS as device events, never as
 * return values or promises.
 */
public class Ixdadex extends ReactContextBaseJavaModule {
    /**
     * Static and overwritten by each new instance's constructor. Every event and every
     * sharedManager call in this class goes through it.
     */
    private static ReactApplicationContext reactContext;
    /**
     * Set only by the availability receiver. It decides whether connectIxdadexDevice proceeds and
     * whether setupIxdadexSettings calls startManager.
     */
    private boolean mIxdadexStarted = false;
    /**
     * Non-null while a transfer is in progress. It is set before the transfer starts and reset to
     * null by the completion and error paths.
     */
    private IxdadexPeripheral mIxdadexPeripheral = null;
    /**
     * height, dateOfBirth and gender are stored by initIxdadex so the availability receiver can
     * pass them to setupIxdadexSettings. While they keep their initial 0, setup uses its built-in
     * profile values.
     */
    private int height = 0;
    private int dateOfBirth = 0;
    private int gender = 0;

    Ixdadex(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    @Override
    public String getName() {
        return "Ixdadex";
    }

    @Override
    public void invalidate() {
        // Removes the receiver when the module is torn down, so the LocalBroadcastManager
        // singleton stops delivering to this instance.
        LocalBroadcastManager.getInstance(reactContext).unregisterReceiver(mMessageReceiver);
        super.invalidate();
    }

    private void sendEvent(ReactContext reactContext,
                           String eventName,
                           WritableMap params) {
        // Events are sent one way through the device event emitter, with no reply. JS listens by
        // name: log, ixdadex_pairing, ixdadex_bp_data, ixdadex_ws_data, ixdadex_transfer_completed
        // and ixdadex_data_err.
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * Acts only on the first availability notification; later ones are ignored once mIxdadexStarted
     * is true. setupIxdadexSettings runs before the flag is set, so that call still reaches
     * startManager.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // compareTo returning 0 means the action string matches exactly. The IntentFilter
            // registered in initIxdadex already admits only this action, so this check repeats it.
            if(intent.getAction().compareTo("OMRONBLEConfigDeviceAvailabilityNotification") == 0) {
               if(!mIxdadexStarted) {
                   setupIxdadexSettings(height, dateOfBirth, gender);
                   mIxdadexStarted = true;
                   WritableMap params = Arguments.createMap();
                   // The map is empty; the event only tells JS that the manager has started.
                   sendEvent(reactContext, "OMRONBLEConfigDeviceAvailabilityNotification", params);
               }
            }
        }
    };

    @ReactMethod
    public void setupIxdadexSettings(int height, int dateOfBirth, int gender) {
        // Loads the stored manager configuration first, so that getConfiguration below returns it
        // for editing.
        IxdadexPeripheralManager.sharedManager(reactContext).retrieveManagerConfiguration(reactContext);
        // The settings list holds three single-key maps, added in this order: personal settings
        // (blood pressure, weight and user profile), time format, and an empty notification list.
        ArrayList<HashMap> deviceSettings = new ArrayList<HashMap>();

        HashMap<String, Object> bloodpressureSettings = new HashMap<String, Object>();
        bloodpressureSettings.put("IXDADEXDevicePersonalSettingsBloodPressureDCIKey", -1);
        bloodpressureSettings.put("IXDADEXDevicePersonalSettingsBloodPressureTruReadEnableKey", 1);
        bloodpressureSettings.put("IXDADEXDevicePersonalSettingsBloodPressureTruReadIntervalKey", 1);

        HashMap<String, Object> weightSettings = new HashMap<String, Object>();
        weightSettings.put("IXDADEXDevicePersonalSettingsWeightDCIKey", -1);

        HashMap<String, Object> personalSettings = new HashMap<String, Object>();
        personalSettings.put("IXDADEXDevicePersonalSettingsBloodPressureKey", bloodpressureSettings);
        personalSettings.put("IXDADEXDevicePersonalSettingsWeightKey", weightSettings);

        // The caller's profile is used only when both height and dateOfBirth are positive;
        // otherwise fixed values replace all three, gender included. Height is multiplied by 100
        // and sent as text, so 175 becomes "17500". The date of birth is sent as the decimal text
        // of the int exactly as given.
        if (height > 0 && dateOfBirth > 0) {
            personalSettings.put("IXDADEXDevicePersonalSettingsUserHeightKey", "" + height*100);
            personalSettings.put("IXDADEXDevicePersonalSettingsUserDateOfBirthKey", "" + dateOfBirth);
            personalSettings.put("IXDADEXDevicePersonalSettingsUserGenderKey", gender);
        } else {
            personalSettings.put("IXDADEXDevicePersonalSettingsUserHeightKey", "17000");
            personalSettings.put("IXDADEXDevicePersonalSettingsUserDateOfBirthKey", "19860518");
            personalSettings.put("IXDADEXDevicePersonalSettingsUserGenderKey", 1);
        }

        HashMap<String, Object> devicetime = new HashMap<String, Object>();
        devicetime.put("IXDADEXDeviceTimeSettingsFormatKey", 0);

        HashMap<String, Object> timeSettings = new HashMap<String, Object>();
        timeSettings.put("IXDADEXDeviceTimeSettingsKey", devicetime);

        HashMap<String, Object> configSettings = new HashMap<String, Object>();
        configSettings.put("IXDADEXDevicePersonalSettingsKey", personalSettings);

        ArrayList<Object> notifications = new ArrayList<Object>();
        HashMap<String, Object> notificationSettings = new HashMap<String, Object>();
        notificationSettings.put("IXDADEXDeviceNotificationSettingsKey", notifications);

        deviceSettings.add(configSettings);
        deviceSettings.add(timeSettings);
        deviceSettings.add(notificationSettings);

        // The configuration object is edited in place and then written back with setConfiguration;
        // the settings built above take effect only through that write.
        IxdadexPeripheralManagerConfig config = IxdadexPeripheralManager.sharedManager(reactContext).getConfiguration();
        config.timeoutInterval = 30;
        config.userHashId = "ixdadex@health-app.example";
        config.deviceSettings = deviceSettings;
        IxdadexPeripheralManager.sharedManager(reactContext).setConfiguration(config);

        // startManager runs only before the first availability notification. Later calls, made by
        // initIxdadex, replace the configuration without restarting the manager.
        if(!mIxdadexStarted) {
            IxdadexPeripheralManager.sharedManager(reactContext).startManager();
        }
    }

    /**
     * Before the availability notification, this only emits a "Ixdadex not started" log and
     * ixdadex_data_err. Otherwise the connection runs on the UI queue thread.
     */
    @ReactMethod
    public void connectIxdadexDevice(String name, String uuid, int user) {
        if(!mIxdadexStarted) {
            WritableMap logParams = Arguments.createMap();
            logParams.putString("log", "Ixdadex not started");
            sendEvent(reactContext, "log", logParams);
            WritableMap errParams = Arguments.createMap();
            sendEvent(reactContext, "ixdadex_data_err", errParams);
        } else {
            // The check of mIxdadexPeripheral and the transfer start both happen on the UI queue
            // thread, not on the bridge thread that called this method.
            reactContext.runOnUiQueueThread(new Runnable() {
                @Override
                public void run() {
                    connectIxdadexDeviceUI(name, uuid, user);
                }
            });
        }
    }

    /**
     * Only one transfer at a time. While mIxdadexPeripheral is set, a call does nothing and emits no
     * event.
     */
    public void connectIxdadexDeviceUI(String name, String uuid, final int selectedUser) {
        try {
            if(mIxdadexPeripheral == null) {
                // Set before the transfer starts, so a second call that arrives during it finds
                // the field non-null and does nothing.
                mIxdadexPeripheral = new IxdadexPeripheral(name, uuid);

                // The work happens in three nested callback stages: start the transfer, read the
                // vital data for selectedUser, then end the transfer. Each stage runs only if the
                // one before it succeeded.
                IxdadexPeripheralManager.sharedManager(reactContext).startDataTransferFromPeripheral(
                        mIxdadexPeripheral, selectedUser, true, new IxdadexPeripheralManagerDataTransferListener() {
                            @Override
                            public void onDataTransferCompleted(IxdadexPeripheral peripheral, IxdadexErrorInfo errorInfo) {
                                // In this class a result code of zero or below counts as success,
                                // and a positive code counts as an error.
                                if (peripheral != null && errorInfo.getResultCode() <= 0) {
                                    peripheral.getVitalDataWithUser(selectedUser, new IxdadexPeripheralListener() {
                                        @Override
                                        public void onGetVitalDataCompleted(HashMap<String, Object> hashMap, IxdadexErrorInfo errorInfo) {
                                            if(errorInfo.getResultCode() <= 0) {
                                                // The readings come back as lists of maps keyed by
                                                // library constants. The casts here and below expect
                                                // each field to be a Long, Float or Integer, as
                                                // written.
                                                ArrayList<HashMap<String, Object>> bloodPressureDataList = (ArrayList<HashMap<String, Object>>) hashMap.get("IXDADEXVitalDataBloodPressureKey");

                                                ArrayList<HashMap<String, Object>> weightDataList = (ArrayList<HashMap<String, Object>>) hashMap.get("IXDADEXVitalDataWeightKey");

                                                // Sends one ixdadex_bp_data event per reading, in
                                                // list order. Long and Integer values are unboxed
                                                // and widened to double, because putDouble is the
                                                // numeric setter used.
                                                for (int i = 0; i < bloodPressureDataList.size(); i++) {
                                                    Long systolic = (Long)bloodPressureDataList.get(i).get("IXDADEXVitalDataSystolicKey");
                                                    Long diastolic = (Long)bloodPressureDataList.get(i).get("IXDADEXVitalDataDiastolicKey");
                                                    Long pulse = (Long)bloodPressureDataList.get(i).get("IXDADEXVitalDataPulseKey");
                                                    Long timestamp = (Long)bloodPressureDataList.get(i).get("IXDADEXVitalDataMeasurementStartDateKey");
                                                    Integer user = (Integer)bloodPressureDataList.get(i).get("IXDADEXVitalDataUserIdKey");

                                                    WritableMap bpParams = Arguments.createMap();
                                                    bpParams.putDouble("sys", systolic);
                                                    bpParams.putDouble("dia", diastolic);
                                                    bpParams.putDouble("pulse", pulse);
                                                    bpParams.putDouble("ts", timestamp);
                                                    bpParams.putDouble("user", user);
                                                    sendEvent(reactContext, "ixdadex_bp_data", bpParams);
                                                }

                                                // Sends one ixdadex_ws_data event per weight
                                                // reading. These events go out only after every
                                                // blood pressure event has been sent.
                                                for (int i = 0; i < weightDataList.size(); i++) {
                                                    Float weight = (Float)weightDataList.get(i).get("IXDADEXWeightKey");
                                                    Float fat = (Float)weightDataList.get(i).get("IXDADEXWeightBodyFatPercentageKey");
                                                    Long visfat = (Long)weightDataList.get(i).get("IXDADEXWeightVisceralFatLevelKey");
                                                    Float muscle = (Float)weightDataList.get(i).get("IXDADEXWeightSkeletalMusclePercentageKey");
                                                    Long timestamp = (Long)weightDataList.get(i).get("IXDADEXWeightDataStartDateKey");
                                                    Integer user = (Integer)weightDataList.get(i).get("IXDADEXWeightDataUserIdKey");

                                                    WritableMap wsParams = Arguments.createMap();
                                                    wsParams.putDouble("weight", weight);
                                                    wsParams.putDouble("fat", fat);
                                                    wsParams.putDouble("vFat", visfat);
                                                    wsParams.putDouble("muscle", muscle);
                                                    wsParams.putDouble("ts", timestamp);
                                                    wsParams.putDouble("user", user);
                                                    sendEvent(reactContext, "ixdadex_ws_data", wsParams);
                                                }

                                                // Cleared before the transfer is ended.
                                                // ixdadex_transfer_completed is emitted from the end
                                                // callback whatever its errorInfo says.
                                                mIxdadexPeripheral = null;

                                                // Ends the transfer. Its callback emits
                                                // ixdadex_transfer_completed, so JS gets that event
                                                // after all the data events of this transfer.
                                                IxdadexPeripheralManager.sharedManager(reactContext).endDataTransferFromPeripheral(
                                                        new IxdadexPeripheralManagerDataTransferListener() {
                                                            @Override
                                                            public void onDataTransferCompleted(IxdadexPeripheral peripheral, IxdadexErrorInfo errorInfo) {
                                                                WritableMap params = Arguments.createMap();
                                                                sendEvent(reactContext, "ixdadex_transfer_completed", params);
                                                            }
                                                        }
                                                );
                                            } else {
                                                // The result code goes into the log text;
                                                // ixdadex_data_err itself carries no fields.
                                                WritableMap logParams = Arguments.createMap();
                                                logParams.putString("log", "err " + errorInfo.getResultCode());
                                                sendEvent(reactContext, "log", logParams);
                                                WritableMap errParams = Arguments.createMap();
                                                sendEvent(reactContext, "ixdadex_data_err", errParams);
                                                mIxdadexPeripheral = null;
                                            }
                                        }
                                    });
                                } else {
                                    // Reached when the transfer returns no peripheral or a
                                    // positive result code. The message text is appended straight
                                    // after "onDataTransferCompleted", with no separator.
                                    WritableMap logParams = Arguments.createMap();
                                    logParams.putString("log", "err onDataTransferCompleted" + errorInfo.getMessageInfo());
                                    sendEvent(reactContext, "log", logParams);
                                    WritableMap params = Arguments.createMap();
                                    sendEvent(reactContext, "ixdadex_data_err", params);
                                    mIxdadexPeripheral = null;
                                }
                            }
                        });
            }
        } catch(Exception e){
            // Any exception thrown while starting the transfer lands here. Clearing the field lets
            // the next connect call try again.
            WritableMap logParams = Arguments.createMap();
            logParams.putString("log", "EX: e" + e.getMessage());
            sendEvent(reactContext, "log", logParams);
            WritableMap params = Arguments.createMap();
            sendEvent(reactContext, "ixdadex_data_err", params);
            mIxdadexPeripheral = null;
        }
    }

    @ReactMethod
    public void startIxdadexPairing() {
        try {
            WritableMap pstart = Arguments.createMap();
            pstart.putString("log", "start pairing");
            sendEvent(reactContext, "log", pstart);
            IxdadexPeripheralManager.sharedManager(reactContext).startScanPeripherals(new IxdadexPeripheralManagerScanListener() {
                @Override
                public void onScanCompleted(ArrayList<IxdadexPeripheral> peripherals, IxdadexErrorInfo errorInfo) {
                    // The retry is posted to the main looper instead of being called directly, so
                    // each new scan starts on a fresh call stack. Nothing in this class counts the
                    // retries.
                    if(peripherals == null || peripherals.size() <= 0) {
                        // Nothing found yet: scan again
                        Handler handler = new Handler(reactContext.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                startIxdadexPairing();
                            }
                        });
                    } else if (peripherals.size() > 0) {
                        // The stop callback is empty, so connectPeripheral below runs right away
                        // and does not wait for the scan to stop.
                        IxdadexPeripheralManager.sharedManager(reactContext).stopScanPeripherals(new IxdadexPeripheralManagerStopScanListener() {
                            @Override
                            public void onStopScanCompleted(IxdadexErrorInfo errorInfo) {
                            }
                        });

                        // Only the first peripheral found is connected; any others in the list are
                        // ignored.
                        IxdadexPeripheralManager.sharedManager(reactContext).connectPeripheral(
                                peripherals.get(0), new IxdadexPeripheralManagerConnectListener() {
                                    @Override
                                    public void onConnectCompleted(IxdadexPeripheral peripheral, IxdadexErrorInfo errorInfo) {
                                        // Both outcomes emit ixdadex_pairing. On success it
                                        // carries uuid and localName; on failure both are null and
                                        // an "error" field is added, so JS must check for "error"
                                        // to tell the two apart.
                                        if (errorInfo.getResultCode() <= 0) {
                                            WritableMap params = Arguments.createMap();
                                            params.putString("uuid", peripheral.getUuid());
                                            params.putString("localName", peripheral.getLocalName());
                                            sendEvent(reactContext, "ixdadex_pairing", params);
                                        } else {
                                            WritableMap params = Arguments.createMap();
                                            params.putString("uuid", null);
                                            params.putString("localName", null);
                                            params.putString("error", "pairing err");
                                            sendEvent(reactContext, "ixdadex_pairing", params);
                                        }
                                    }
                                }
                        );
                    }
                }
            });
        } catch(Exception e) {
            // The exception message is only logged; no ixdadex_pairing event is sent in this case.
            WritableMap pstart = Arguments.createMap();
            pstart.putString("log", e.getMessage());
            sendEvent(reactContext, "log", pstart);
        }
    }

    @ReactMethod
    public void stopIxdadexPairing() {
        try {
            // Any error is ignored, and no event reaches JS whether the stop works or not.
            IxdadexPeripheralManager.sharedManager(reactContext).stopScanPeripherals(new IxdadexPeripheralManagerStopScanListener() {
                @Override
                public void onStopScanCompleted(IxdadexErrorInfo errorInfo) {
                }
            });
        } catch(Exception e) {
        }
    }

    @ReactMethod
    public void initIxdadex(int height, int dateOfBirth, int gender) {
        try {
            // Stored before the receiver is registered, so the values are in place when the
            // availability broadcast triggers setup.
            this.height = height;
            this.dateOfBirth = dateOfBirth;
            this.gender = gender;
            // Unregistering first means repeated init calls leave only one registration of the
            // receiver.
            LocalBroadcastManager.getInstance(reactContext).unregisterReceiver(mMessageReceiver);
            LocalBroadcastManager.getInstance(reactContext).registerReceiver(
                    mMessageReceiver, new IntentFilter("OMRONBLEConfigDeviceAvailabilityNotification"));
            // Before the manager has started, only the library key is set, and setup waits for the
            // availability broadcast. After it has started, the new profile is applied at once.
            if(!mIxdadexStarted) {
                IxdadexPeripheralManager.sharedManager(reactContext).setAPIKey("YOUR_IXDADEX_API_KEY", null);
            } else {
                setupIxdadexSettings(height, dateOfBirth, gender);
            }
        } catch(Exception e) {
        }
    }
}
