/*
 * Holds the state of one device (model, serial, selected users, settings, raw vital bytes, error
 * and driver object) and turns a raw settings Bundle into a list of readable settings maps.
 * setEquipmentSettings stores the Bundle and, when it is not empty, runs saveDeviceSettings, whose
 * result is kept in deviceSettingsDetails for getDeviceSettingsDetails. The settings Bundle is
 * split into segments: key "0" carries device-wide settings and every other key carries one user's
 * settings. Inside a segment, each setting sits in its own Bundle under the hex text of a numeric
 * code, with its value as a string under "data". saveDeviceSettings hands alarm parsing to
 * getReminderDetailsFromSettings, which builds each slot with getRemimderAlarmType and
 * getReminderDaysMapFromValue.
 */
package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model;

import android.os.Bundle;

import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.IxdadexUtility.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;

/**
 * The getters and setters pass the stored references straight through, so a caller that changes a
 * returned list, map, Bundle or array changes this object's state as well.
 */
public class IxdadexPeripheralPrivate {

    protected String mModelSeries;
    protected String mModelName;
    /**
     * Passed with mAbstractDeviceList to Utility.deviceCategoryId, whose result decides whether a
     * user's category value is filed under the blood-pressure map or the weight map.
     */
    protected String mLocalName;
    protected String serialId = null;
    /**
     * Consulted only through Utility.deviceCategoryId while user segments are parsed, so its value
     * at the time setEquipmentSettings runs is the one that counts.
     */
    protected  List<HashMap<String,String>> mAbstractDeviceList;
    protected ArrayList<Integer> selectedUsers;
    /**
     * Result of the last non-empty settings Bundle: a list of one-key maps, one per settings
     * group, in the order saveDeviceSettings adds them; null until such a Bundle has been parsed.
     */
    protected ArrayList<HashMap> deviceSettingsDetails;
    protected Bundle equipmentSettings;
    /**
     * Stored and returned as the same array, without a copy.
     */
    protected byte[] mBinaryVitalData;

    /**
     * Key of the string value inside every per-setting Bundle; all values are read as strings and
     * converted afterwards where needed.
     */
    static final String KEY_LIB_BUNDLE_DATA = "data";
    protected ErrorInfo mErrorInformation;
    protected EquipmentData mEquipmentData;
    protected Bundle record;
    protected Object mPeriperhalDriver;

    public void setAbstractDeviceList(List<HashMap<String,String>> abstractDevicesList){
        mAbstractDeviceList = abstractDevicesList;
    }

    /**
     * Typed as Object, so callers must cast it to the driver type they expect.
     */
    public Object getmPeriperhalDriver() {
        return mPeriperhalDriver;
    }

    public Bundle getRecord() {
        return record;
    }

    public ErrorInfo getErrorInformation() {
        return mErrorInformation;
    }

    public void setSelectedUsers(ArrayList<Integer> selectedUserList) {
        this.selectedUsers = selectedUserList;
    }

    public ArrayList<Integer> getSelectedUsers() {
        return selectedUsers;
    }

    public void setSerialId(String serialId) {
        this.serialId = serialId;
    }

    public void setModelName(String modelName) {
        this.mModelName = modelName;
    }

    public void setModelSeries(String modelSeries) {
        this.mModelSeries = modelSeries;
    }

    public void setEquipmentData(EquipmentData equipmentData) {
        this.mEquipmentData = equipmentData;
    }


    public ArrayList<HashMap> getDeviceSettingsDetails() {
        return deviceSettingsDetails;
    }

    /**
     * settings must be non-null, because isEmpty is called on it. An empty Bundle is still stored
     * but leaves deviceSettingsDetails untouched, so that field keeps the result of any earlier
     * non-empty call. needUserInfo is passed through and decides whether the available and
     * registered user lists appear in the result.
     */
    public void setEquipmentSettings(Bundle settings, boolean needUserInfo) {
        equipmentSettings = settings;
        if (!equipmentSettings.isEmpty()) {
            deviceSettingsDetails = saveDeviceSettings(settings, needUserInfo);
        }
    }

    public Bundle getEquipmentSettings() {
        return equipmentSettings;
    }

    public void setmBinaryVitalData(byte[] mBinaryVitalData) {
        this.mBinaryVitalData = mBinaryVitalData;
    }

    /**
     * Returns the one stored byte array whatever userIndex is given.
     */
    public byte[] getBinaryVitalDataWithUser(int userIndex) {
        return mBinaryVitalData;
    }


    /**
     * Parsing the device settings and constructing the hashmap with keys
     */
    private ArrayList<HashMap> saveDeviceSettings(Bundle settings, boolean needUserInfo) {

        // Builds the result in a fixed order: device-wide groups from segment "0" (sleep, time,
        // distance, date, weight unit, alarms, notifications), then one personal-settings entry
        // holding every user, then one device-settings entry with the user lists and last sequence
        // numbers. Each group is a map with a single key and is added only when it has content.
        ArrayList<HashMap> dataArray = new ArrayList<>();

        // availableUserList gets every non-"0" key whose value is a Bundle; registeredUserList
        // gets only those whose state code reads 2.
        ArrayList<Integer> availableUserList = new ArrayList<>();
        ArrayList<Integer> registeredUserList = new ArrayList<>();

        // When segment "0" is missing, every device-wide group is skipped, but user segments are
        // still parsed.
        Bundle deviceSettings = settings.getBundle("0");
        if (deviceSettings != null) {

            //Sleep Settings
            HashMap sleepSettings = new HashMap();
            // Each lookup uses the hex text of a setting code as the Bundle key. A bundle that is
            // present but has no "data" string throws on equals. "0" maps to 0, and any other
            // value, including an unexpected one, maps to 1.
            Bundle sleepBundle = deviceSettings.getBundle(Integer.toHexString(268451856));
            if (sleepBundle != null) {
                if (sleepBundle.getString(KEY_LIB_BUNDLE_DATA).equals("0"))
                    sleepSettings.put("IXDADEXDeviceSleepSettingsAutomaticKey", 0);
                else
                    sleepSettings.put("IXDADEXDeviceSleepSettingsAutomaticKey", 1);
            }
            // Start and stop times are copied as raw strings; either can be null if its bundle
            // lacks "data".
            sleepBundle = deviceSettings.getBundle(Integer.toHexString(268451857));
            if (sleepBundle != null)
                sleepSettings.put("IXDADEXDeviceSleepSettingsAutomaticStartTimeKey", sleepBundle.getString(KEY_LIB_BUNDLE_DATA));

            sleepBundle = deviceSettings.getBundle(Integer.toHexString(268451858));
            if (sleepBundle != null)
                sleepSettings.put("IXDADEXDeviceSleepSettingsAutomaticStopTimeKey", sleepBundle.getString(KEY_LIB_BUNDLE_DATA));

            // The sleep group is added only if at least one of its three bundles was found.
            if (!sleepSettings.isEmpty()) {
                HashMap sleepSettingsHashMap = new HashMap();
                sleepSettingsHashMap.put("IXDADEXDeviceSleepSettingsKey", sleepSettings);
                dataArray.add(sleepSettingsHashMap);
            }

            //Time Settings
            Bundle timeBundle = deviceSettings.getBundle(Integer.toHexString(8192));
            // Uses the same two-way mapping as the sleep switch: "0" gives 0 and anything else
            // gives 1. The group is added whenever its bundle exists.
            if (timeBundle != null) {
                String labelData = timeBundle.getString(KEY_LIB_BUNDLE_DATA);
                HashMap timeSettings = new HashMap();
                if (labelData.equals("0"))
                    timeSettings.put("IXDADEXDeviceTimeSettingsFormatKey", 0);
                else
                    timeSettings.put("IXDADEXDeviceTimeSettingsFormatKey", 1);

                if (!timeSettings.isEmpty()) {
                    HashMap timeSettingsHashMap = new HashMap();
                    timeSettingsHashMap.put("IXDADEXDeviceTimeSettingsKey", timeSettings);
                    dataArray.add(timeSettingsHashMap);
                }
            }

            //Distance Settings
            Bundle distanceBundle = deviceSettings.getBundle(Integer.toHexString(8196));
            // Same rule as the time format: "0" gives 0, any other value gives 1.
            if (distanceBundle != null) {
                String labelData = distanceBundle.getString(KEY_LIB_BUNDLE_DATA);
                HashMap distanceSettings = new HashMap();
                if (labelData.equals("0"))
                    distanceSettings.put("IXDADEXDeviceDistanceSettingsUnitKey", 0);
                else
                    distanceSettings.put("IXDADEXDeviceDistanceSettingsUnitKey", 1);

                if (!distanceSettings.isEmpty()) {
                    HashMap distanceSettingsHashMap = new HashMap();
                    distanceSettingsHashMap.put("IXDADEXDeviceDistanceSettingsKey", distanceSettings);

                    dataArray.add(distanceSettingsHashMap);
                }
            }

            //Date Settings
            Bundle dateBundle = deviceSettings.getBundle(Integer.toHexString(8193));
            // Same two-way mapping again: "0" gives 0, everything else gives 1.
            if (dateBundle != null) {
                String labelData = dateBundle.getString(KEY_LIB_BUNDLE_DATA);
                HashMap dateSettings = new HashMap();
                if (labelData.equals("0"))
                    dateSettings.put("IXDADEXDeviceDateSettingsFormatKey", 0);
                else
                    dateSettings.put("IXDADEXDeviceDateSettingsFormatKey", 1);
                if (!dateSettings.isEmpty()) {

                    HashMap dateSettingsHashMap = new HashMap();
                    dateSettingsHashMap.put("IXDADEXDeviceDateSettingsKey", dateSettings);
                    dataArray.add(dateSettingsHashMap);
                }
            }

            //Weight Settings
            Bundle weightBundle = deviceSettings.getBundle(Integer.toHexString(8197));
            if (weightBundle != null) {
                String labelData = weightBundle.getString(KEY_LIB_BUNDLE_DATA);
                HashMap weightSettings = new HashMap();
                // Unlike the other device groups, this one has three outcomes: "0" gives 0, "1"
                // gives 1 and every other value gives 2, so any unknown code reads as the third
                // unit.
                if (labelData.equals("0")) {
                    weightSettings.put("IXDADEXDeviceWeightSettingsUnitKey", 0);
                } else if (labelData.equals("1")) {
                    weightSettings.put("IXDADEXDeviceWeightSettingsUnitKey", 1);
                } else {
                    weightSettings.put("IXDADEXDeviceWeightSettingsUnitKey", 2);
                }

                if (!weightSettings.isEmpty()) {
                    HashMap weightSettingsHashMap = new HashMap();
                    weightSettingsHashMap.put("IXDADEXDeviceWeightSettingsKey", weightSettings);

                    dataArray.add(weightSettingsHashMap);
                }
            }

            //Alarm Settings
            ArrayList reminderArray = getReminderDetailsFromSettings(deviceSettings);
            // getReminderDetailsFromSettings returns the active alarm slots, in the layout the
            // settings writer reads; the entry is left out when no slot is active.
            if (reminderArray != null && reminderArray.size() > 0) {
                HashMap reminderSettings = new HashMap();
                reminderSettings.put("IXDADEXDeviceAlarmSettingsKey", reminderArray);

                dataArray.add(reminderSettings);
            }
            //Notification Settings
            Bundle notificationBundle = deviceSettings.getBundle(Integer.toHexString(4135));
            // The inner value is stored under the status key but wrapped under the enable-settings
            // key; "0" gives 0 and anything else gives 1.
            if (notificationBundle != null) {
                String labelData = notificationBundle.getString(KEY_LIB_BUNDLE_DATA);
                HashMap notificationSettings = new HashMap();
                if (labelData.equals("0")) {
                    notificationSettings.put("IXDADEXDeviceNotificationStatusKey", 0);
                } else {
                    notificationSettings.put("IXDADEXDeviceNotificationStatusKey", 1);
                }

                if (!notificationSettings.isEmpty()) {
                    HashMap notificationSettingsHashMap = new HashMap();
                    notificationSettingsHashMap.put("IXDADEXDeviceNotificationEnableSettingsKey", notificationSettings);
                    dataArray.add(notificationSettingsHashMap);
                }
            }
        }
        /*
        User Settings
         */
        HashMap userSettings = new HashMap();
        // Keyed by the user's segment key string, not an Integer, with the parsed sequence number
        // as the value.
        HashMap mapLastSequenceNumbers = new HashMap();
        // Every key other than "0" is treated as a user index. Iteration follows the Bundle's
        // keySet, so the available and registered lists need not come out in numeric order.
        for (String keyObj : settings.keySet()) {
            if (keyObj.equals("0"))
                continue;
            HashMap eachUserHash = new HashMap();
            Bundle userBundle = settings.getBundle(String.valueOf(keyObj));
            // A key whose value is not a Bundle is skipped entirely and is not listed as
            // available.
            if (userBundle != null) {

                // Integer.valueOf throws NumberFormatException for a non-numeric key, which stops
                // the whole parse.
                availableUserList.add(Integer.valueOf(keyObj));

                Bundle userSelectedBundle = userBundle.getBundle(Integer.toHexString(4111));
                if (userSelectedBundle != null) {
                    String enteredLabel = userSelectedBundle.getString(KEY_LIB_BUNDLE_DATA);
                    // parseInt throws if the state string is null or not numeric. Only state 2
                    // counts as registered; any other state leaves the user only available.
                    int userSelectedState = Integer.parseInt(enteredLabel);
                    if (userSelectedState == 2)
                        registeredUserList.add(Integer.valueOf(keyObj));
                }

                Bundle stepsBundle = userBundle.getBundle(Integer.toHexString(268443660));
                if (stepsBundle != null) {
                    eachUserHash.put("IXDADEXDevicePersonalSettingsTargetStepsKey", stepsBundle.getString(KEY_LIB_BUNDLE_DATA));
                }

                // The sleep target is stored in the device segment
                Bundle sleepBundle = deviceSettings != null ? deviceSettings.getBundle(Integer.toHexString(268451859)) : null;
                // Because the value comes from segment "0", every user with a Bundle gets the same
                // sleep target; when "0" is missing, no user gets one.
                if (sleepBundle != null)
                    eachUserHash.put("IXDADEXDevicePersonalSettingsTargetSleepKey", sleepBundle.getString(KEY_LIB_BUNDLE_DATA));

                Bundle personalBundle = userBundle.getBundle(Integer.toHexString(4103));
                if (personalBundle != null)
                    eachUserHash.put("IXDADEXDevicePersonalSettingsUserHeightKey", personalBundle.getString(KEY_LIB_BUNDLE_DATA));

                personalBundle = userBundle.getBundle(Integer.toHexString(4104));
                if (personalBundle != null)
                    eachUserHash.put("IXDADEXDevicePersonalSettingsUserWeightKey", personalBundle.getString(KEY_LIB_BUNDLE_DATA));

                personalBundle = userBundle.getBundle(Integer.toHexString(4101));
                if (personalBundle != null) {
                    String dateOfBirthString = personalBundle.getString(KEY_LIB_BUNDLE_DATA);
                    // Strip the trailing time part ("000000") from the date value
                    if(dateOfBirthString != null && dateOfBirthString.contains("000000")) {
                        // Integer division by 1000000 drops the last six digits; for example,
                        // "12345678000000" becomes "12345678". parseLong throws if the string
                        // holds anything but digits.
                        dateOfBirthString = String.valueOf(Long.parseLong(dateOfBirthString) / 1000000);
                    }
                    eachUserHash.put("IXDADEXDevicePersonalSettingsUserDateOfBirthKey", dateOfBirthString);
                }

                personalBundle = userBundle.getBundle(Integer.toHexString(4102));
                if (personalBundle != null) {
                    String genderString = personalBundle.getString(KEY_LIB_BUNDLE_DATA);
                    // "0" gives 0 and anything else gives 1; a bundle without "data" throws here.
                    if (genderString.equals("0"))
                        eachUserHash.put("IXDADEXDevicePersonalSettingsUserGenderKey", 0);
                    else
                        eachUserHash.put("IXDADEXDevicePersonalSettingsUserGenderKey", 1);
                }

                personalBundle = userBundle.getBundle(Integer.toHexString(4113));
                if (personalBundle != null) {
                    // The number is recorded per user key and reported later in the
                    // device-settings entry, not in the user's own map; a non-numeric value
                    // throws.
                    mapLastSequenceNumbers.put(keyObj, Integer.parseInt(personalBundle.getString(KEY_LIB_BUNDLE_DATA)));
                }


                HashMap bloodPressureSettings = new HashMap();
                HashMap weightSettings = new HashMap();
                // Starting from an empty string lets the isEmpty check below pass over users that
                // have no category bundle.
                String deviceCategory = "";
                Bundle personalUserBundle = userBundle.getBundle(Integer.toHexString(4115));
                if (personalUserBundle != null)
                    deviceCategory = personalUserBundle.getString(KEY_LIB_BUNDLE_DATA);
                if (!deviceCategory.isEmpty()) {
                    // The category value goes to the blood-pressure map when
                    // Utility.deviceCategoryId returns 0 for mLocalName and mAbstractDeviceList,
                    // and to the weight map otherwise. For example, category "3" with an id of 0
                    // gives BloodPressureDCIKey 3, while any other id puts 3 under WeightDCIKey.
                    if (Utility.deviceCategoryId(mLocalName, mAbstractDeviceList) == 0)
                        bloodPressureSettings.put("IXDADEXDevicePersonalSettingsBloodPressureDCIKey", Integer.parseInt(deviceCategory));
                    else
                        weightSettings.put("IXDADEXDevicePersonalSettingsWeightDCIKey", Integer.parseInt(deviceCategory));
                }
                // The blood-pressure map only ever holds the category value, so it is added only
                // when that value was routed there.
                if (bloodPressureSettings.size() > 0)
                    eachUserHash.put("IXDADEXDevicePersonalSettingsBloodPressureKey", bloodPressureSettings);


                // Display-priority values are kept as strings and skipped when empty. They share
                // weightSettings with the category value and the enable flags below.
                personalBundle = userBundle.getBundle(Integer.toHexString(268439555));
                if (personalBundle != null) {
                    String labelString = personalBundle.getString(KEY_LIB_BUNDLE_DATA);
                    if (labelString != null && !labelString.isEmpty())
                        weightSettings.put("IXDADEXDevicePersonalSettingsWeightDisplayPriorityBodyFatKey", labelString);
                }

                personalBundle = userBundle.getBundle(Integer.toHexString(268439556));
                if (personalBundle != null) {
                    String labelString = personalBundle.getString(KEY_LIB_BUNDLE_DATA);
                    if (labelString != null && !labelString.isEmpty())
                        weightSettings.put("IXDADEXDevicePersonalSettingsWeightDisplayPriorityVisceralFatLevelKey", labelString);
                }

                personalBundle = userBundle.getBundle(Integer.toHexString(268439557));
                if (personalBundle != null) {
                    String labelString = personalBundle.getString(KEY_LIB_BUNDLE_DATA);
                    if (labelString != null && !labelString.isEmpty())
                        weightSettings.put("IXDADEXDevicePersonalSettingsWeightDisplayPrioritySkeletalMuscleLevelKey", labelString);
                }

                personalBundle = userBundle.getBundle(Integer.toHexString(268439558));
                if (personalBundle != null) {
                    String labelString = personalBundle.getString(KEY_LIB_BUNDLE_DATA);
                    if (labelString != null && !labelString.isEmpty())
                        weightSettings.put("IXDADEXDevicePersonalSettingsWeightDisplayPriorityRestingMetabolismKey", labelString);
                }

                personalBundle = userBundle.getBundle(Integer.toHexString(268439559));
                if (personalBundle != null) {
                    String labelString = personalBundle.getString(KEY_LIB_BUNDLE_DATA);
                    if (labelString != null && !labelString.isEmpty())
                        weightSettings.put("IXDADEXDevicePersonalSettingsWeightDisplayPriorityBMIKey", labelString);
                }

                personalBundle = userBundle.getBundle(Integer.toHexString(268439560));
                if (personalBundle != null) {
                    String labelString = personalBundle.getString(KEY_LIB_BUNDLE_DATA);
                    if (labelString != null && !labelString.isEmpty())
                        weightSettings.put("IXDADEXDevicePersonalSettingsWeightDisplayPriorityBodyAgeKey", labelString);
                }

                //Enable fields

                Bundle enableBundle = userBundle.getBundle(Integer.toHexString(268439561));
                // Each enable flag maps "0" to 0 and any other value to 1, like the device-wide
                // switches; a bundle without "data" throws.
                if (enableBundle != null) {
                    String enabledLabel = enableBundle.getString(KEY_LIB_BUNDLE_DATA);
                    if (enabledLabel.equals("0"))
                        weightSettings.put("IXDADEXDevicePersonalSettingsWeightDisplayEnableBodyFatKey", 0);
                    else
                        weightSettings.put("IXDADEXDevicePersonalSettingsWeightDisplayEnableBodyFatKey", 1);
                }

                enableBundle = userBundle.getBundle(Integer.toHexString(268439562));
                if (enableBundle != null) {
                    String enabledLabel = enableBundle.getString(KEY_LIB_BUNDLE_DATA);
                    if (enabledLabel.equals("0"))
                        weightSettings.put("IXDADEXDevicePersonalSettingsWeightDisplayEnableVisceralFatLevelKey", 0);
                    else
                        weightSettings.put("IXDADEXDevicePersonalSettingsWeightDisplayEnableVisceralFatLevelKey", 1);
                }

                enableBundle = userBundle.getBundle(Integer.toHexString(268439563));
                if (enableBundle != null) {
                    String enabledLabel = enableBundle.getString(KEY_LIB_BUNDLE_DATA);
                    if (enabledLabel.equals("0"))
                        weightSettings.put("IXDADEXDevicePersonalSettingsWeightDisplayEnableSkeletalMuscleLevelKey", 0);
                    else
                        weightSettings.put("IXDADEXDevicePersonalSettingsWeightDisplayEnableSkeletalMuscleLevelKey", 1);
                }

                enableBundle = userBundle.getBundle(Integer.toHexString(268439564));
                if (enableBundle != null) {
                    String enabledLabel = enableBundle.getString(KEY_LIB_BUNDLE_DATA);
                    if (enabledLabel.equals("0"))
                        weightSettings.put("IXDADEXDevicePersonalSettingsWeightDisplayEnableRestingMetabolismKey", 0);
                    else
                        weightSettings.put("IXDADEXDevicePersonalSettingsWeightDisplayEnableRestingMetabolismKey", 1);
                }

                enableBundle = userBundle.getBundle(Integer.toHexString(268439565));
                if (enableBundle != null) {
                    String enabledLabel = enableBundle.getString(KEY_LIB_BUNDLE_DATA);
                    if (enabledLabel.equals("0"))
                        weightSettings.put("IXDADEXDevicePersonalSettingsWeightDisplayEnableBMIKey", 0);
                    else
                        weightSettings.put("IXDADEXDevicePersonalSettingsWeightDisplayEnableBMIKey", 1);
                }

                enableBundle = userBundle.getBundle(Integer.toHexString(268439566));
                if (enableBundle != null) {
                    String enabledLabel = enableBundle.getString(KEY_LIB_BUNDLE_DATA);
                    if (enabledLabel.equals("0"))
                        weightSettings.put("IXDADEXDevicePersonalSettingsWeightDisplayEnableBodyAgeKey", 0);
                    else
                        weightSettings.put("IXDADEXDevicePersonalSettingsWeightDisplayEnableBodyAgeKey", 1);
                }
                // The weight map is added only if a category, priority or enable value landed in
                // it.
                if (weightSettings.size() > 0)
                    eachUserHash.put("IXDADEXDevicePersonalSettingsWeightKey", weightSettings);

            }
            // A user with no parsed values is left out of the personal map but stays in
            // availableUserList.
            if (!eachUserHash.isEmpty())
                userSettings.put(keyObj, eachUserHash);
        }
        // All users share one entry, whose value maps each segment key string to that user's map.
        if (userSettings.size() > 0) {
            HashMap personalSettingsHashMap = new HashMap();
            personalSettingsHashMap.put("IXDADEXDevicePersonalSettingsKey", userSettings);
            dataArray.add(personalSettingsHashMap);
        }

        /*
        Put all the available and registered users in a array and store them in the following keys
         */
        HashMap deviceSettingsHashMap = new HashMap();
        // When needUserInfo is true, both lists are added even if empty, so the device-settings
        // entry is always present in that case.
        if (needUserInfo) {
            deviceSettingsHashMap.put("IXDADEXDeviceSettingsAvailableUsersKey", availableUserList);
            deviceSettingsHashMap.put("IXDADEXDeviceSettingsRegisteredUsersKey", registeredUserList);
        }
        // With needUserInfo false and no sequence numbers, the device-settings entry is left out.
        if (mapLastSequenceNumbers.size() > 0)
            deviceSettingsHashMap.put("IXDADEXDeviceSettingsLastSequenceNumbersKey", mapLastSequenceNumbers);
        if (deviceSettingsHashMap.size() > 0) {
            HashMap deviceHashMap = new HashMap();
            deviceHashMap.put("IXDADEXDeviceSettingsKey", deviceSettingsHashMap);
            dataArray.add(deviceHashMap);
        }

        // The list can be empty; for example, a Bundle holding only an empty segment "0" with
        // needUserInfo false yields no entries.
        return dataArray;

    }

    /***
     * parsing the reminder settings
     * */
    private ArrayList<HashMap> getReminderDetailsFromSettings(Bundle deviceSettings) {

        // Reads up to five alarm slots from the device segment. For each slot the days value is
        // parsed first: above zero marks the slot active, and its hour, minute and type bundles
        // are then read, while zero or a negative value skips it. Returns an empty list, not null,
        // when the first slot's days code is absent.
        ArrayList<HashMap> reminderArray = new ArrayList<>();
        Bundle alarmBundle;

        alarmBundle = deviceSettings.containsKey(Integer.toHexString(268451843)) ? deviceSettings : null;
        // Alarms sit in the device segment under their setting codes, as the settings writer puts
        // them. Once the first slot's days exist, each slot's days, hour, minute and type bundles
        // must all be present. getBundle returns null
        // for a missing key, and the chained getString would then throw.
        if (alarmBundle != null) {

            ArrayList<HashMap> reminderArray1 = new ArrayList<HashMap>();

            Bundle alarmStructureBundle;

            // Example: a days value of "65" makes the slot active and decodes to Saturday and
            // Sunday. A "0" leaves the slot out, so later slots move forward in the returned list
            // and list positions no longer match slot numbers.
            int value1 = Integer.parseInt(alarmBundle.getBundle(Integer.toHexString(268451843)).getString(KEY_LIB_BUNDLE_DATA));

            if (value1 > 0) {

                alarmStructureBundle = alarmBundle.getBundle(Integer.toHexString(268451841));
                // Hour and minute are kept as the raw strings; they are not parsed or
                // range-checked.
                String value1Hours = alarmStructureBundle.getString(KEY_LIB_BUNDLE_DATA);

                alarmStructureBundle = alarmBundle.getBundle(Integer.toHexString(268451842));
                String value1Min = alarmStructureBundle.getString(KEY_LIB_BUNDLE_DATA);

                HashMap timeMap = new HashMap();
                timeMap.put("IXDADEXDeviceAlarmSettingsHourKey", value1Hours);
                timeMap.put("IXDADEXDeviceAlarmSettingsMinuteKey", value1Min);

                HashMap timeMap1 = new HashMap();
                timeMap1.put("IXDADEXDeviceAlarmSettingsTimeKey", timeMap);

                timeMap1.put("IXDADEXDeviceAlarmSettingsDaysKey", getReminderDaysMapFromValue(value1));

                // The type entry is added only for a non-empty string, and its number comes from
                // getRemimderAlarmType.
                String labelString = alarmBundle.getBundle(Integer.toHexString(268451860)).getString(KEY_LIB_BUNDLE_DATA);
                if (labelString != null && !labelString.isEmpty()) {
                    timeMap1.put("IXDADEXDeviceAlarmSettingsTypeKey", getRemimderAlarmType(labelString));
                }
                reminderArray1.add(timeMap1);
            }

            // Slots two to five repeat the same steps, each with its own days, hour, minute and
            // type codes.
            int value2 = Integer.parseInt(alarmBundle.getBundle(Integer.toHexString(268451846)).getString(KEY_LIB_BUNDLE_DATA));

            if (value2 > 0) {

                alarmStructureBundle = alarmBundle.getBundle(Integer.toHexString(268451844));
                String value2Hours = alarmStructureBundle.getString(KEY_LIB_BUNDLE_DATA);

                alarmStructureBundle = alarmBundle.getBundle(Integer.toHexString(268451845));
                String value2Min = alarmStructureBundle.getString(KEY_LIB_BUNDLE_DATA);

                HashMap timeMap = new HashMap();
                timeMap.put("IXDADEXDeviceAlarmSettingsHourKey", value2Hours);
                timeMap.put("IXDADEXDeviceAlarmSettingsMinuteKey", value2Min);

                HashMap timeMap2 = new HashMap();
                timeMap2.put("IXDADEXDeviceAlarmSettingsTimeKey", timeMap);
                timeMap2.put("IXDADEXDeviceAlarmSettingsDaysKey", getReminderDaysMapFromValue(value2));

                String labelString = alarmBundle.getBundle(Integer.toHexString(268451861)).getString(KEY_LIB_BUNDLE_DATA);
                if (labelString != null && !labelString.isEmpty()) {
                    timeMap2.put("IXDADEXDeviceAlarmSettingsTypeKey", getRemimderAlarmType(labelString));
                }
                reminderArray1.add(timeMap2);
            }

            int value3 = Integer.parseInt(alarmBundle.getBundle(Integer.toHexString(268451849)).getString(KEY_LIB_BUNDLE_DATA));

            if (value3 > 0) {
                alarmStructureBundle = alarmBundle.getBundle(Integer.toHexString(268451847));
                String value3Hours = alarmStructureBundle.getString(KEY_LIB_BUNDLE_DATA);

                alarmStructureBundle = alarmBundle.getBundle(Integer.toHexString(268451848));
                String value3Min = alarmStructureBundle.getString(KEY_LIB_BUNDLE_DATA);

                HashMap timeMap = new HashMap();
                timeMap.put("IXDADEXDeviceAlarmSettingsHourKey", value3Hours);
                timeMap.put("IXDADEXDeviceAlarmSettingsMinuteKey", value3Min);

                HashMap timeMap3 = new HashMap();
                timeMap3.put("IXDADEXDeviceAlarmSettingsTimeKey", timeMap);
                timeMap3.put("IXDADEXDeviceAlarmSettingsDaysKey", getReminderDaysMapFromValue(value3));
                String labelString = alarmBundle.getBundle(Integer.toHexString(268451862)).getString(KEY_LIB_BUNDLE_DATA);
                if (labelString != null && !labelString.isEmpty()) {
                    timeMap3.put("IXDADEXDeviceAlarmSettingsTypeKey", getRemimderAlarmType(labelString));
                }
                reminderArray1.add(timeMap3);
            }

            int value4 = Integer.parseInt(alarmBundle.getBundle(Integer.toHexString(268451852)).getString(KEY_LIB_BUNDLE_DATA));

            if (value4 > 0) {
                alarmStructureBundle = alarmBundle.getBundle(Integer.toHexString(268451850));
                String value4Hours = alarmStructureBundle.getString(KEY_LIB_BUNDLE_DATA);

                alarmStructureBundle = alarmBundle.getBundle(Integer.toHexString(268451851));
                String value4Min = alarmStructureBundle.getString(KEY_LIB_BUNDLE_DATA);

                HashMap timeMap = new HashMap();
                timeMap.put("IXDADEXDeviceAlarmSettingsHourKey", value4Hours);
                timeMap.put("IXDADEXDeviceAlarmSettingsMinuteKey", value4Min);

                HashMap timeMap4 = new HashMap();
                timeMap4.put("IXDADEXDeviceAlarmSettingsTimeKey", timeMap);

                timeMap4.put("IXDADEXDeviceAlarmSettingsDaysKey", getReminderDaysMapFromValue(value4));
                String labelString = alarmBundle.getBundle(Integer.toHexString(268451863)).getString(KEY_LIB_BUNDLE_DATA);
                if (labelString != null && !labelString.isEmpty()) {
                    timeMap4.put("IXDADEXDeviceAlarmSettingsTypeKey", getRemimderAlarmType(labelString));
                }
                reminderArray1.add(timeMap4);
            }

            int value5 = Integer.parseInt(alarmBundle.getBundle(Integer.toHexString(268451855)).getString(KEY_LIB_BUNDLE_DATA));

            if (value5 > 0) {
                alarmStructureBundle = alarmBundle.getBundle(Integer.toHexString(268451853));
                String value5Hours = alarmStructureBundle.getString(KEY_LIB_BUNDLE_DATA);

                alarmStructureBundle = alarmBundle.getBundle(Integer.toHexString(268451854));
                String value5Min = alarmStructureBundle.getString(KEY_LIB_BUNDLE_DATA);

                HashMap timeMap = new HashMap();
                timeMap.put("IXDADEXDeviceAlarmSettingsHourKey", value5Hours);
                timeMap.put("IXDADEXDeviceAlarmSettingsMinuteKey", value5Min);

                HashMap timeMap5 = new HashMap();
                timeMap5.put("IXDADEXDeviceAlarmSettingsTimeKey", timeMap);
                timeMap5.put("IXDADEXDeviceAlarmSettingsDaysKey", getReminderDaysMapFromValue(value5));
                String labelString = alarmBundle.getBundle(Integer.toHexString(268451864)).getString(KEY_LIB_BUNDLE_DATA);
                if (labelString != null && !labelString.isEmpty()) {
                    timeMap5.put("IXDADEXDeviceAlarmSettingsTypeKey", getRemimderAlarmType(labelString));
                }
                reminderArray1.add(timeMap5);
            }

            reminderArray = reminderArray1;
        }
        return reminderArray;
    }

    /**
     * Maps "0", "1" and "2" to the same integers and any other string to 3, so every unknown type
     * code collapses into one value. A switch on a null String throws NullPointerException; the
     * callers pass only non-null, non-empty strings.
     */
    private int getRemimderAlarmType(String value) {

        int type = 0;
        switch (value) {
            case "0":
                type = 0;
                break;
            case "1":
                type = 1;
                break;
            case "2":
                type = 2;
                break;
            default:
                type = 3;
        }

        return type;
    }

    /**
     * Decodes the alarm day bitmask (Sunday = 1, Monday = 2 ... Saturday = 64).
     */
    private HashMap<String, String> getReminderDaysMapFromValue(int value) {
        // Subtracts each weight from largest to smallest. Whenever the result is not negative,
        // that day gets "1" and the remainder is kept, so every day key is always present with "1"
        // or "0". Example: 65 gives 65-64=1 and sets Saturday; 1 then fails every step from 32 to
        // 2; the final remainder 1 sets Sunday. Another: 42 sets Friday (42-32=10), Wednesday
        // (10-8=2) and Monday (2-2=0), and all others get "0".
        HashMap<String, String> alarmDaysMap = new HashMap<String, String>();
        int outputValue = value - 64;
        if (outputValue >= 0) {
            alarmDaysMap.put("IXDADEXDeviceAlarmSettingsSaturdayKey", "1");
            value = outputValue;
        } else {
            alarmDaysMap.put("IXDADEXDeviceAlarmSettingsSaturdayKey", "0");
        }

        outputValue = value - 32;
        if (outputValue >= 0) {
            alarmDaysMap.put("IXDADEXDeviceAlarmSettingsFridayKey", "1");
            value = outputValue;
        } else {
            alarmDaysMap.put("IXDADEXDeviceAlarmSettingsFridayKey", "0");
        }

        outputValue = value - 16;
        if (outputValue >= 0) {
            alarmDaysMap.put("IXDADEXDeviceAlarmSettingsThursdayKey", "1");
            value = outputValue;
        } else {
            alarmDaysMap.put("IXDADEXDeviceAlarmSettingsThursdayKey", "0");
        }

        outputValue = value - 8;
        if (outputValue >= 0) {
            alarmDaysMap.put("IXDADEXDeviceAlarmSettingsWednesdayKey", "1");
            value = outputValue;
        } else {
            alarmDaysMap.put("IXDADEXDeviceAlarmSettingsWednesdayKey", "0");
        }

        outputValue = value - 4;
        if (outputValue >= 0) {
            alarmDaysMap.put("IXDADEXDeviceAlarmSettingsTuesdayKey", "1");
            value = outputValue;
        } else {
            alarmDaysMap.put("IXDADEXDeviceAlarmSettingsTuesdayKey", "0");
        }

        outputValue = value - 2;
        if (outputValue >= 0) {
            alarmDaysMap.put("IXDADEXDeviceAlarmSettingsMondayKey", "1");
            value = outputValue;
        } else {
            alarmDaysMap.put("IXDADEXDeviceAlarmSettingsMondayKey", "0");
        }

        // Sunday is tested by equality rather than by subtraction; for any input from 0 to 127,
        // the six steps above leave 0 or 1 here.
        if (value == 1)
            alarmDaysMap.put("IXDADEXDeviceAlarmSettingsSundayKey", "1");
        else
            alarmDaysMap.put("IXDADEXDeviceAlarmSettingsSundayKey", "0");
        return alarmDaysMap;
    }

}
