/*
 * Builds the nested Bundles that hold a device's settings before they are written back to it,
 * merging what the device reported, the connected equipment's identity and the app's stored
 * settings. Each setting sits under the lowercase hex text of its code and is itself a Bundle of
 * three values: exponent, data and unit. The top-level key "0" holds the shared settings, and each
 * user number in userList has its own Bundle. getDeviceSettingsForVitalData fills identity fields
 * and a per-user sequence value. getDeviceSettingsForVitalDataCompleted also adds time zone,
 * keep-connection and values from the static IxdadexPeripheralManagerConfig.deviceSettings list,
 * with help from bindAlarmDetails, getByteValueForTheDays and deviceCategoryId; both return null
 * when any step throws.
 */
package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.DeviceConfiguration;

import android.os.Bundle;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OGSCDevice;

/**
 * Holds no instance state, since every field is a static constant. Calls share state only through
 * the Bundles passed in and the static fields of IxdadexPeripheralManagerConfig.
 */
public class IxdadexDeviceSettingsManager {

    private static final String TAG = DebugLog.getLogTag(IxdadexDeviceSettingsManager.class);
    /**
     * Every setting entry this class writes is a Bundle with these three keys: an int exponent,
     * the value under data (text in most entries, an int for codes 0x0002 and 0x0003) and an int
     * unit. The constants are package-visible, so other classes in this package can read the same
     * entries.
     */
    static final String KEY_LIB_BUNDLE_EXPONENT = "exponent";
    static final String KEY_LIB_BUNDLE_DATA = "data";
    static final String KEY_LIB_BUNDLE_UNIT = "unit";
    private static final int SCAN_MODE = 0;
    private static final int CONNECTION_MODE = 1;
    private static final int TRANSFER_MODE = 2;
    private static final int STOP_SCAN_MODE = 4;
    private static final int UPDATE_SETTINGS_MODE = 5;
    /**
     * Value in IxdadexPeripheralManagerConfig.sequenceNumbersForTransfer that the sequence check
     * in getDeviceSettingsForVitalData refuses to use, so the device-derived value is kept for
     * that user.
     */
    private static final int RESET_OPERATION = -1;
    /**
     * Exponent given to every entry this class creates from scratch. When an existing entry is
     * edited, the exponent the device reported is usually read back and kept instead.
     */
    protected static final int EQUIPMENT_EXPONENT =0;

    /**
     * This is a constructor for the IxdadexDeviceSettingsManager
     */
    public IxdadexDeviceSettingsManager() {

    }

    /**
     * This method form the device settings for write
     * @param deviceConfiguration      Device Configration
     * @param equipmentInfo            Equipment Information
     * @param userList                 User List
     * @return Bundle                  Return device settings bundle
     */
    public Bundle getDeviceSettingsForVitalData(Bundle deviceConfiguration, EquipmentInformation equipmentInfo, IxdadexPeripheralManagerConfig ixdadexPeripheralManagerConfig, List<HashMap<String, String>> appConfiguration, ArrayList<Integer> userList) {
        // The whole build runs inside one try. If any step throws (for example a null userList or
        // equipmentInfo), null is returned instead of a partly filled Bundle.
        Bundle deviceSettings = new Bundle();

        try {
            Bundle pgUser = new Bundle();
            // When the configuration already has a shared Bundle under "0", getBundle returns that
            // same object, so the identity entries below are added to it in place and its other
            // settings stay. Without one, a fresh empty Bundle is used and deviceConfiguration is
            // not changed at this level.
            if (deviceConfiguration != null && deviceConfiguration.getBundle("0") != null) {
                pgUser = deviceConfiguration.getBundle("0");
            }

            // Integer.toHexString drops leading zeros, so these codes become the keys "1", "2",
            // "3", "4", "6", "7" and "8". Code 0x0005 is not written here.
            Bundle bundleDetails = new Bundle();
            bundleDetails.putInt(KEY_LIB_BUNDLE_EXPONENT, EQUIPMENT_EXPONENT);
            bundleDetails.putString(KEY_LIB_BUNDLE_DATA, "1");
            bundleDetails.putInt(KEY_LIB_BUNDLE_UNIT, 0);
            pgUser.putBundle(Integer.toHexString(0x0001), bundleDetails);

            bundleDetails = new Bundle();
            bundleDetails.putInt(KEY_LIB_BUNDLE_EXPONENT, EQUIPMENT_EXPONENT);
            // Category and internal class ids are stored with putInt, unlike the other identity
            // values, so a reader calling getString on these two entries gets null and must use
            // getInt.
            bundleDetails.putInt(KEY_LIB_BUNDLE_DATA, equipmentInfo.getmCategoryId());
            bundleDetails.putInt(KEY_LIB_BUNDLE_UNIT, 0);
            pgUser.putBundle(Integer.toHexString(0x0002), bundleDetails);


            bundleDetails = new Bundle();
            bundleDetails.putInt(KEY_LIB_BUNDLE_EXPONENT, EQUIPMENT_EXPONENT);
            bundleDetails.putInt(KEY_LIB_BUNDLE_DATA, equipmentInfo.getmInternalClassfiedId());
            bundleDetails.putInt(KEY_LIB_BUNDLE_UNIT, 0);
            pgUser.putBundle(Integer.toHexString(0x0003), bundleDetails);

            bundleDetails = new Bundle();
            bundleDetails.putInt(KEY_LIB_BUNDLE_EXPONENT, EQUIPMENT_EXPONENT);
            bundleDetails.putString(KEY_LIB_BUNDLE_DATA, equipmentInfo.getmType());
            bundleDetails.putInt(KEY_LIB_BUNDLE_UNIT, 0);
            pgUser.putBundle(Integer.toHexString(0x0004), bundleDetails);

            bundleDetails = new Bundle();
            bundleDetails.putInt(KEY_LIB_BUNDLE_EXPONENT, EQUIPMENT_EXPONENT);
            bundleDetails.putString(KEY_LIB_BUNDLE_DATA, equipmentInfo.getmUuid());
            bundleDetails.putInt(KEY_LIB_BUNDLE_UNIT, 0);
            pgUser.putBundle(Integer.toHexString(0x0006), bundleDetails);

            bundleDetails = new Bundle();
            bundleDetails.putInt(KEY_LIB_BUNDLE_EXPONENT, EQUIPMENT_EXPONENT);
            bundleDetails.putString(KEY_LIB_BUNDLE_DATA, equipmentInfo.getmLoalName());
            bundleDetails.putInt(KEY_LIB_BUNDLE_UNIT, 0);
            pgUser.putBundle(Integer.toHexString(0x0007), bundleDetails);

            bundleDetails = new Bundle();
            bundleDetails.putInt(KEY_LIB_BUNDLE_EXPONENT, EQUIPMENT_EXPONENT);
            bundleDetails.putString(KEY_LIB_BUNDLE_DATA, equipmentInfo.getUserHashId());
            bundleDetails.putInt(KEY_LIB_BUNDLE_UNIT, 0);
            pgUser.putBundle(Integer.toHexString(0x0008), bundleDetails);

            // The shared Bundle is stored before the user loop runs, but if the loop throws, null
            // is returned and this partly built result is dropped.
            deviceSettings.putBundle("0", pgUser);

            // Users are handled in list order, and each gets a Bundle keyed by
            // String.valueOf(user). An empty list yields a result with only the shared entry. A
            // null list throws here, and the method returns null. A user listed twice is rebuilt
            // and replaces its first entry.
            for (Integer user : userList){
                // Starts from the device's existing Bundle for this user when one exists, so only
                // the keys written below change, and the sequence values at "1003" and "1011" are
                // read from it.
                Bundle existingBundleDetails = new Bundle();
                if (deviceConfiguration != null && deviceConfiguration.getBundle(String.valueOf(user)) != null) {
                    existingBundleDetails = deviceConfiguration.getBundle(String.valueOf(user));
                }
                // Category 0 means the local name was null, empty or malformed, or matched no
                // appConfiguration entry. In that case a 14-digit placeholder goes into 0x1005 for
                // every user.
                if (deviceCategoryId(equipmentInfo.getmLoalName(), appConfiguration) == 0) {
                    // Inside the user Bundle, code 0x1005 becomes key "1005". This overwrites any
                    // value the device reported there.
                    bundleDetails = new Bundle();
                    bundleDetails.putInt(KEY_LIB_BUNDLE_EXPONENT, EQUIPMENT_EXPONENT);
                    bundleDetails.putString(KEY_LIB_BUNDLE_DATA, "19000101000000");
                    bundleDetails.putInt(KEY_LIB_BUNDLE_UNIT, 0);
                    existingBundleDetails.putBundle(Integer.toHexString(0x1005), bundleDetails);
                }
                // Code 0x0000 becomes key "0" inside the user Bundle, which is a different level
                // from the shared "0" Bundle at the top.
                bundleDetails = new Bundle();
                bundleDetails.putInt(KEY_LIB_BUNDLE_EXPONENT, EQUIPMENT_EXPONENT);
                bundleDetails.putString(KEY_LIB_BUNDLE_DATA, "1");
                bundleDetails.putInt(KEY_LIB_BUNDLE_UNIT, 0);
                existingBundleDetails.putBundle(Integer.toHexString(0x0000), bundleDetails);


                // Both start at 0, so a missing or unreadable entry leads to a written value of 0.
                int lastSequence = 0;
                int firstSequence = 0;
                // Keys "1003" and "1011" are the hex texts of codes 0x1003 and 0x1011. The data is
                // read with get and turned into text before parsing, so parsing works whether the
                // device stored an int or a String. A missing entry gives a NullPointerException
                // and non-digit text a NumberFormatException. Both are caught here rather than
                // ending the build.
                try {
                    firstSequence = Integer.valueOf(String.valueOf(existingBundleDetails.getBundle("1003").get(KEY_LIB_BUNDLE_DATA)));
                    lastSequence = Integer.valueOf(String.valueOf(existingBundleDetails.getBundle("1011").get(KEY_LIB_BUNDLE_DATA)));
                } catch (Exception e) {
                    // Only firstSequence is reset. If "1003" was read but "1011" failed,
                    // lastSequence is still 0, so the difference below is 0 in every failing case.
                    // Example: first parses as 40, last fails, and the result is 0 - 0 = 0.
                    firstSequence = 0;
                }
                // The default value is the span between the two device values. Example: "1003"
                // holds 100 and "1011" holds 150, giving 50.
                int lastSequenceNumber = lastSequence - firstSequence;
                DebugLog.d(TAG, "Last sequence number from device - " + lastSequenceNumber);
                // A static map shared with the rest of the library, keyed by user number. It
                // returns null when the app stored nothing for this user, in which case the device
                // span above is used.
                Integer lastSequenceNumberApp = IxdadexPeripheralManagerConfig.sequenceNumbersForTransfer.get(user);
                if (lastSequenceNumberApp != null) {
                    // The app value replaces the span only when it is positive, below the device's
                    // last value and above the device's first value. Example with first 100 and
                    // last 150: app value 120 passes (120 < 150 and 120 - 100 > 0), and 120
                    // itself, not a span, is written. App value 160 or 90 fails, and 50 stays. The
                    // -1 reset value always fails because it is not positive.
                    int lastSeq = lastSequenceNumberApp.intValue();
                    //Checking app has valid last sequence number or not
                    if (lastSeq != RESET_OPERATION && lastSeq > 0 && lastSequence > lastSeq && lastSeq - firstSequence > 0) {
                        DebugLog.d(TAG, "Last sequence number from app - " + lastSeq);
                        lastSequenceNumber = lastSeq;
                    }
                }
                // Written under key "1011", the same key lastSequence was read from. The device's
                // value there is replaced in the returned Bundle and also in deviceConfiguration
                // when the user Bundle came from it.
                bundleDetails = new Bundle();
                bundleDetails.putInt(KEY_LIB_BUNDLE_EXPONENT, EQUIPMENT_EXPONENT);
                bundleDetails.putString(KEY_LIB_BUNDLE_DATA, String.valueOf(lastSequenceNumber));
                bundleDetails.putInt(KEY_LIB_BUNDLE_UNIT, 0);
                existingBundleDetails.putBundle(Integer.toHexString(0x1011), bundleDetails);

                // Reused user Bundles are put back under their own key, so deviceConfiguration and
                // the result share these user objects.
                deviceSettings.putBundle(String.valueOf(user), existingBundleDetails);
            }
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }

        return deviceSettings;
    }

    /**
     * Removes every top-level key except the selected user's and the shared "0". Example: keys
     * "0", "1", "2" and "3" with selectedUser 2 leave "0" and "2". Keys are compared as text, so
     * "02" is not treated as user 2.
     */
    private void removeOtherUserSettings(Bundle deviceSettings, int selectedUser) {
        String selectedUserString = String.valueOf(selectedUser);
        // Keys to drop are collected first and removed after the loop, so the key set does not
        // change while it is being iterated.
        ArrayList<String> invalidUser = new ArrayList<String>();
        for (String user : deviceSettings.keySet()){
            if (!user.equals(selectedUserString) && !user.equals("0")){
                invalidUser.add(user);
            }
        }
        for (String user : invalidUser){
            deviceSettings.remove(user);
        }
    }

    /**
     * Same shared and per-user entries as getDeviceSettingsForVitalData, plus time zone,
     * keep-connection and the app's stored settings. Unlike that method, it has no fallback:
     * deviceConfigration and its "0" Bundle and per-user Bundles must exist, or an exception ends
     * the build in the catch and null is returned. Otherwise the value returned is
     * deviceConfigration.
     */
    public Bundle getDeviceSettingsForVitalDataCompleted(Bundle deviceConfigration, EquipmentInformation equipmentInfo, IxdadexPeripheralManagerConfig ixdadexPeripheralManagerConfig, int selectedUser, OGSCDevice device, List<HashMap<String, String>> appConfiguration, ArrayList<Integer> userList) {
        Bundle deviceSettings = new Bundle();
        try {

            // There are no null checks here. A null deviceConfigration or a missing "0" Bundle
            // throws on the first putBundle, and the method returns null. The Bundle that
            // getBundle returns is the one stored in deviceConfigration, so every change made
            // through pgUser lands in the Bundle this method returns.
            Bundle pgUser = deviceConfigration.getBundle("0");
            Bundle bundleDetails = new Bundle();
            bundleDetails.putInt(KEY_LIB_BUNDLE_EXPONENT, EQUIPMENT_EXPONENT);
            bundleDetails.putString(KEY_LIB_BUNDLE_DATA, "1");
            bundleDetails.putInt(KEY_LIB_BUNDLE_UNIT, 0);
            pgUser.putBundle(Integer.toHexString(0x0001), bundleDetails);

            bundleDetails = new Bundle();
            bundleDetails.putInt(KEY_LIB_BUNDLE_EXPONENT, EQUIPMENT_EXPONENT);
            bundleDetails.putInt(KEY_LIB_BUNDLE_DATA, equipmentInfo.getmCategoryId());
            bundleDetails.putInt(KEY_LIB_BUNDLE_UNIT, 0);
            pgUser.putBundle(Integer.toHexString(0x0002), bundleDetails);


            bundleDetails = new Bundle();
            bundleDetails.putInt(KEY_LIB_BUNDLE_EXPONENT, EQUIPMENT_EXPONENT);
            bundleDetails.putInt(KEY_LIB_BUNDLE_DATA, equipmentInfo.getmInternalClassfiedId());
            bundleDetails.putInt(KEY_LIB_BUNDLE_UNIT, 0);
            pgUser.putBundle(Integer.toHexString(0x0003), bundleDetails);

            bundleDetails = new Bundle();
            bundleDetails.putInt(KEY_LIB_BUNDLE_EXPONENT, EQUIPMENT_EXPONENT);
            bundleDetails.putString(KEY_LIB_BUNDLE_DATA, equipmentInfo.getmType());
            bundleDetails.putInt(KEY_LIB_BUNDLE_UNIT, 0);
            pgUser.putBundle(Integer.toHexString(0x0004), bundleDetails);

            bundleDetails = new Bundle();
            bundleDetails.putInt(KEY_LIB_BUNDLE_EXPONENT, EQUIPMENT_EXPONENT);
            bundleDetails.putString(KEY_LIB_BUNDLE_DATA, equipmentInfo.getmUuid());
            bundleDetails.putInt(KEY_LIB_BUNDLE_UNIT, 0);
            pgUser.putBundle(Integer.toHexString(0x0006), bundleDetails);

            bundleDetails = new Bundle();
            bundleDetails.putInt(KEY_LIB_BUNDLE_EXPONENT, EQUIPMENT_EXPONENT);
            bundleDetails.putString(KEY_LIB_BUNDLE_DATA, equipmentInfo.getmLoalName());
            bundleDetails.putInt(KEY_LIB_BUNDLE_UNIT, 0);
            pgUser.putBundle(Integer.toHexString(0x0007), bundleDetails);

            bundleDetails = new Bundle();
            bundleDetails.putInt(KEY_LIB_BUNDLE_EXPONENT, EQUIPMENT_EXPONENT);
            bundleDetails.putString(KEY_LIB_BUNDLE_DATA, equipmentInfo.getUserHashId());
            bundleDetails.putInt(KEY_LIB_BUNDLE_UNIT, 0);
            pgUser.putBundle(Integer.toHexString(0x0008), bundleDetails);


            // getRawOffset gives the standard offset in milliseconds and ignores daylight saving.
            // Dividing by 60000 gives minutes: +5:30 is 19800000 ms, written as "330", and -5:00
            // is -18000000 ms, written as "-300".
            int timeZone = Calendar.getInstance().getTimeZone().getRawOffset();
            String timeZoneString = "0";
            if (timeZone != 0) {
                timeZoneString = String.valueOf(timeZone / (1000 * 60));
            }

            bundleDetails = new Bundle();
            bundleDetails.putInt(KEY_LIB_BUNDLE_EXPONENT, EQUIPMENT_EXPONENT);
            bundleDetails.putString(KEY_LIB_BUNDLE_DATA, timeZoneString);
            bundleDetails.putInt(KEY_LIB_BUNDLE_UNIT, 0);
            pgUser.putBundle(Integer.toHexString(0x0021), bundleDetails);

            // A null device throws here and ends the build with null. Only a true result from
            // isKeepConnectionDevice writes "1".
            String keepConnection = "0";
            if (device.isKeepConnectionDevice()) {
                keepConnection = "1";
            }
            bundleDetails = new Bundle();
            bundleDetails.putInt(KEY_LIB_BUNDLE_EXPONENT, EQUIPMENT_EXPONENT);
            bundleDetails.putString(KEY_LIB_BUNDLE_DATA, keepConnection);
            bundleDetails.putInt(KEY_LIB_BUNDLE_UNIT, 0);
            pgUser.putBundle(Integer.toHexString(0x0022), bundleDetails);


            // normal settings
            HashMap<String, Object> simpleSettings;


            // Each map in the static list may carry several setting groups. Group keys are matched
            // ignoring case, and unknown keys are skipped. Maps are applied in list order, so when
            // two maps set the same code the later one wins. Only shared settings change in this
            // pass; per-user values are applied in the user loop further down.
            for (HashMap settings : IxdadexPeripheralManagerConfig.deviceSettings) {

                for (Object key : settings.keySet()) {

                    if (key.toString().equalsIgnoreCase("IXDADEXDevicePersonalSettingsKey")) {

                        // This is an unchecked cast. A group value of another type throws
                        // ClassCastException when it is used, and the outer catch turns that into
                        // a null result.
                        simpleSettings = (HashMap<String, Object>) settings.get(key);


                        if (simpleSettings.containsKey("IXDADEXDevicePersonalSettingsTargetSleepKey")) {
                            String targetSleep = (String) simpleSettings.get("IXDADEXDevicePersonalSettingsTargetSleepKey");
                            // A value is applied only if the shared Bundle already has the entry.
                            // Settings that are absent from the device's configuration are never
                            // added. The exponent is written back unchanged, and the unit is
                            // forced to 0.
                            if (targetSleep != null && pgUser.containsKey(Integer.toHexString(0x10004013))) {

                                Bundle targetSleepDetails = pgUser.getBundle(Integer.toHexString(0x10004013));
                                targetSleepDetails.putInt(KEY_LIB_BUNDLE_EXPONENT, targetSleepDetails.getInt(KEY_LIB_BUNDLE_EXPONENT));
                                targetSleepDetails.putString(KEY_LIB_BUNDLE_DATA, targetSleep);
                                targetSleepDetails.putInt(KEY_LIB_BUNDLE_UNIT, 0);
                                pgUser.putBundle(Integer.toHexString(0x10004013), targetSleepDetails);
                            }
                        }
                    } else if (key.toString().equalsIgnoreCase("IXDADEXDeviceAlarmSettingsKey")) {

                        // The alarm group is a list of maps, one per alarm slot in order.
                        ArrayList<HashMap> alarmSettings = (ArrayList<HashMap>) settings.get(key);

                        // bindAlarmDetails writes into pgUser and returns the same Bundle, so this
                        // assignment leaves the reference unchanged.
                        pgUser = bindAlarmDetails(alarmSettings, pgUser);

                    } else if (key.toString().equalsIgnoreCase("IXDADEXDeviceSleepSettingsKey")) {

                        simpleSettings = (HashMap<String, Object>) settings.get(key);


                        if (simpleSettings.containsKey("IXDADEXDeviceSleepSettingsAutomaticKey")) {

                            // Cast to Integer. A null value throws NullPointerException on
                            // unboxing, and a text value throws ClassCastException; either gives a
                            // null result.
                            int automatic = (Integer) simpleSettings.get("IXDADEXDeviceSleepSettingsAutomaticKey");
                            String auto = "0";
                            // Only 1 turns the setting on. 0, 2 or any other number writes "0".
                            if (automatic == 1) {
                                auto = "1";
                            }
                            // The exponent and unit are read from the existing entry and put back,
                            // so only the data changes.
                            if (pgUser.containsKey(Integer.toHexString(0x10004010))) {
                                Bundle bundleDetailsAuto = pgUser.getBundle(Integer.toHexString(0x10004010));
                                bundleDetailsAuto.putInt(KEY_LIB_BUNDLE_EXPONENT, bundleDetailsAuto.getInt(KEY_LIB_BUNDLE_EXPONENT));
                                bundleDetailsAuto.putString(KEY_LIB_BUNDLE_DATA, auto);
                                bundleDetailsAuto.putInt(KEY_LIB_BUNDLE_UNIT, bundleDetailsAuto.getInt(KEY_LIB_BUNDLE_UNIT));
                                pgUser.putBundle(Integer.toHexString(0x10004010), bundleDetailsAuto);
                            }
                        }
                        if (simpleSettings.containsKey("IXDADEXDeviceSleepSettingsAutomaticStartTimeKey")) {

                            // String.valueOf accepts any value type. An Integer 22 becomes "22",
                            // and a null value becomes the text "null", which is then written as
                            // the data.
                            String automaticStartTime = String.valueOf(simpleSettings.get("IXDADEXDeviceSleepSettingsAutomaticStartTimeKey"));
                            if (pgUser.containsKey(Integer.toHexString(0x10004011))) {

                                Bundle automaticStartTimeDetails = pgUser.getBundle(Integer.toHexString(0x10004011));
                                automaticStartTimeDetails.putInt(KEY_LIB_BUNDLE_EXPONENT, automaticStartTimeDetails.getInt(KEY_LIB_BUNDLE_EXPONENT));
                                automaticStartTimeDetails.putString(KEY_LIB_BUNDLE_DATA, automaticStartTime);
                                automaticStartTimeDetails.putInt(KEY_LIB_BUNDLE_UNIT, automaticStartTimeDetails.getInt(KEY_LIB_BUNDLE_UNIT));
                                pgUser.putBundle(Integer.toHexString(0x10004011), automaticStartTimeDetails);
                            }
                        }
                        if (simpleSettings.containsKey("IXDADEXDeviceSleepSettingsAutomaticStopTimeKey")) {

                            String automaticStopTime = String.valueOf(simpleSettings.get("IXDADEXDeviceSleepSettingsAutomaticStopTimeKey"));
                            if (pgUser.containsKey(Integer.toHexString(0x10004012))) {

                                Bundle automaticStopTimeDetails = pgUser.getBundle(Integer.toHexString(0x10004012));
                                automaticStopTimeDetails.putInt(KEY_LIB_BUNDLE_EXPONENT, automaticStopTimeDetails.getInt(KEY_LIB_BUNDLE_EXPONENT));
                                automaticStopTimeDetails.putString(KEY_LIB_BUNDLE_DATA, automaticStopTime);
                                automaticStopTimeDetails.putInt(KEY_LIB_BUNDLE_UNIT, automaticStopTimeDetails.getInt(KEY_LIB_BUNDLE_UNIT));
                                pgUser.putBundle(Integer.toHexString(0x10004012), automaticStopTimeDetails);
                            }
                        }

                    } else if (key.toString().equalsIgnoreCase("IXDADEXDeviceTimeSettingsKey")) {

                        simpleSettings = (HashMap<String, Object>) settings.get(key);


                        if (simpleSettings.containsKey("IXDADEXDeviceTimeSettingsFormatKey")) {

                            // Same pattern as the sleep flag: the integer is reduced to "1" or "0"
                            // and copied only into an existing 0x2000 entry.
                            int deviceTimeFormat = (Integer) simpleSettings.get("IXDADEXDeviceTimeSettingsFormatKey");
                            String format = "0";
                            if (deviceTimeFormat == 1) {
                                format = "1";
                            }
                            // Integer.toHexString(0x2000) is "2000". If the shared Bundle lacks
                            // that key, the format setting is dropped without notice.
                            if (pgUser.containsKey(Integer.toHexString(0x2000))) {

                                Bundle timeFormatDetails = pgUser.getBundle(Integer.toHexString(0x2000));
                                timeFormatDetails.putInt(KEY_LIB_BUNDLE_EXPONENT, timeFormatDetails.getInt(KEY_LIB_BUNDLE_EXPONENT));
                                timeFormatDetails.putString(KEY_LIB_BUNDLE_DATA, format);
                                timeFormatDetails.putInt(KEY_LIB_BUNDLE_UNIT, timeFormatDetails.getInt(KEY_LIB_BUNDLE_UNIT));
                                pgUser.putBundle(Integer.toHexString(0x2000), timeFormatDetails);
                            }
                        }

                    } else if (key.toString().equalsIgnoreCase("IXDADEXDeviceDateSettingsKey")) {

                        simpleSettings = (HashMap<String, Object>) settings.get(key);


                        if (simpleSettings.containsKey("IXDADEXDeviceDateSettingsFormatKey")) {

                            // 1 gives "1". Every other value, including negative ones, gives "0".
                            int deviceDateFormat = (Integer) simpleSettings.get("IXDADEXDeviceDateSettingsFormatKey");
                            String format = "0";
                            if (deviceDateFormat == 1) {
                                format = "1";
                            }

                            if (pgUser.containsKey(Integer.toHexString(0x2001))) {

                                Bundle dateFormatDetails = pgUser.getBundle(Integer.toHexString(0x2001));
                                dateFormatDetails.putInt(KEY_LIB_BUNDLE_EXPONENT, dateFormatDetails.getInt(KEY_LIB_BUNDLE_EXPONENT));
                                dateFormatDetails.putString(KEY_LIB_BUNDLE_DATA, format);
                                dateFormatDetails.putInt(KEY_LIB_BUNDLE_UNIT, dateFormatDetails.getInt(KEY_LIB_BUNDLE_UNIT));
                                pgUser.putBundle(Integer.toHexString(0x2001), dateFormatDetails);
                            }
                        }

                    } else if (key.toString().equalsIgnoreCase("IXDADEXDeviceDistanceSettingsKey")) {

                        simpleSettings = (HashMap<String, Object>) settings.get(key);


                        if (simpleSettings.containsKey("IXDADEXDeviceDistanceSettingsUnitKey")) {

                            // Any distance unit value other than 1 is sent as "0".
                            int deviceDistanceUnit = (Integer) simpleSettings.get("IXDADEXDeviceDistanceSettingsUnitKey");
                            String unit = "0";
                            if (deviceDistanceUnit == 1) {
                                unit = "1";
                            }
                            if (pgUser.containsKey(Integer.toHexString(0x2004))) {

                                Bundle distanceUnitDetails = pgUser.getBundle(Integer.toHexString(0x2004));
                                distanceUnitDetails.putInt(KEY_LIB_BUNDLE_EXPONENT, distanceUnitDetails.getInt(KEY_LIB_BUNDLE_EXPONENT));
                                distanceUnitDetails.putString(KEY_LIB_BUNDLE_DATA, unit);
                                distanceUnitDetails.putInt(KEY_LIB_BUNDLE_UNIT, distanceUnitDetails.getInt(KEY_LIB_BUNDLE_UNIT));
                                pgUser.putBundle(Integer.toHexString(0x2004), distanceUnitDetails);
                            }
                        }

                    } else if (key.toString().equalsIgnoreCase("IXDADEXDeviceWeightSettingsKey")) {

                        simpleSettings = (HashMap<String, Object>) settings.get(key);


                        if (simpleSettings.containsKey("IXDADEXDeviceWeightSettingsUnitKey")) {

                            // Three choices pass through: 1 gives "1" and 2 gives "2". 0 or any
                            // other number, such as 5, gives "0".
                            int deviceWeightUnit = (Integer) simpleSettings.get("IXDADEXDeviceWeightSettingsUnitKey");
                            String unit = "0";
                            if (deviceWeightUnit == 1) {
                                unit = "1";
                            } else if (deviceWeightUnit == 2) {
                                unit = "2";
                            }
                            if (pgUser.containsKey(Integer.toHexString(0x2005))) {

                                Bundle weightUnitDetails = pgUser.getBundle(Integer.toHexString(0x2005));
                                weightUnitDetails.putInt(KEY_LIB_BUNDLE_EXPONENT, weightUnitDetails.getInt(KEY_LIB_BUNDLE_EXPONENT));
                                weightUnitDetails.putString(KEY_LIB_BUNDLE_DATA, unit);
                                weightUnitDetails.putInt(KEY_LIB_BUNDLE_UNIT, weightUnitDetails.getInt(KEY_LIB_BUNDLE_UNIT));
                                pgUser.putBundle(Integer.toHexString(0x2005), weightUnitDetails);
                            }
                        }
                    } else if (key.toString().equalsIgnoreCase("IXDADEXDeviceNotificationEnableSettingsKey")) {

                        simpleSettings = (HashMap<String, Object>) settings.get(key);

                        if (simpleSettings.containsKey("IXDADEXDeviceNotificationStatusKey")) {

                            // Notification status follows the same rule: 1 writes "1" and anything
                            // else writes "0", into shared entry "1027" only if that entry exists.
                            int deviceNotificationStatus = (Integer) simpleSettings.get("IXDADEXDeviceNotificationStatusKey");
                            String notificationStatus = "0";
                            if (deviceNotificationStatus == 1) {
                                notificationStatus = "1";
                            }

                            if (pgUser.containsKey(Integer.toHexString(0x1027))) {

                                Bundle notificationStatusDetails = pgUser.getBundle(Integer.toHexString(0x1027));
                                notificationStatusDetails.putInt(KEY_LIB_BUNDLE_EXPONENT, notificationStatusDetails.getInt(KEY_LIB_BUNDLE_EXPONENT));
                                notificationStatusDetails.putString(KEY_LIB_BUNDLE_DATA, notificationStatus);
                                notificationStatusDetails.putInt(KEY_LIB_BUNDLE_UNIT, notificationStatusDetails.getInt(KEY_LIB_BUNDLE_UNIT));
                                pgUser.putBundle(Integer.toHexString(0x1027), notificationStatusDetails);
                            }
                        }
                    }
                }
            }

            // pgUser is the same object already inside deviceConfigration, so storing it here does
            // not copy it. The per-user loop below can still change it through the target sleep
            // branch.
            deviceSettings.putBundle("0", pgUser);

            // Each listed user must already have a Bundle in deviceConfigration. A missing one
            // makes individualUser null, the first putBundle throws, and the whole call returns
            // null.
            for (Integer user : userList){

                Bundle individualUser = deviceConfigration.getBundle(String.valueOf(user));
                // deviceCategoryId depends only on the local name and appConfiguration, so it
                // gives the same result for every user. When it is 0, the placeholder is written,
                // and a date of birth applied later in this loop replaces it.
                if (deviceCategoryId(equipmentInfo.getmLoalName(), appConfiguration) == 0) {
                    bundleDetails = new Bundle();
                    bundleDetails.putInt(KEY_LIB_BUNDLE_EXPONENT, EQUIPMENT_EXPONENT);
                    bundleDetails.putString(KEY_LIB_BUNDLE_DATA, "19000101000000");
                    bundleDetails.putInt(KEY_LIB_BUNDLE_UNIT, 0);
                    individualUser.putBundle(Integer.toHexString(0x1005), bundleDetails);
                }
                bundleDetails = new Bundle();
                bundleDetails.putInt(KEY_LIB_BUNDLE_EXPONENT, EQUIPMENT_EXPONENT);
                bundleDetails.putString(KEY_LIB_BUNDLE_DATA, "1");
                bundleDetails.putInt(KEY_LIB_BUNDLE_UNIT, 0);
                individualUser.putBundle(Integer.toHexString(0x0000), bundleDetails);


                // The same static settings list is applied to every user, so all users in userList
                // receive the same personal values. Only the personal group is read here; the
                // other groups were applied to the shared Bundle above.
                for (HashMap settings : IxdadexPeripheralManagerConfig.deviceSettings) {

                    for (Object key : settings.keySet()) {

                        if (key.toString().equalsIgnoreCase("IXDADEXDevicePersonalSettingsKey")) {

                            simpleSettings = (HashMap<String, Object>) settings.get(key);
                            // Device height
                            if (simpleSettings.containsKey("IXDADEXDevicePersonalSettingsUserHeightKey")) {

                                String thisUserHeight = (String) simpleSettings.get("IXDADEXDevicePersonalSettingsUserHeightKey");
                                // Applied only when the app value is non-null and the user Bundle
                                // already has code 0x1007 (key "1007"). The exponent is set to -2
                                // and the unit to a fixed code instead of keeping the device's
                                // values. The data text is passed on as given, with no scaling
                                // here.
                                if (thisUserHeight != null && individualUser.containsKey(Integer.toHexString(0x1007))) {

                                    Bundle heightDetails = individualUser.getBundle(Integer.toHexString(0x1007));
                                    heightDetails.putInt(KEY_LIB_BUNDLE_EXPONENT, -2);
                                    heightDetails.putString(KEY_LIB_BUNDLE_DATA, thisUserHeight);
                                    heightDetails.putInt(KEY_LIB_BUNDLE_UNIT, 0x1002);
                                    individualUser.putBundle(Integer.toHexString(0x1007), heightDetails);
                                }
                            }

                            // Device weight
                            if (simpleSettings.containsKey("IXDADEXDevicePersonalSettingsUserWeightKey")) {

                                String thisUserWeight = (String) simpleSettings.get("IXDADEXDevicePersonalSettingsUserWeightKey");
                                if (thisUserWeight != null && individualUser.containsKey(Integer.toHexString(0x1008))) {

                                    Bundle weightDetails = individualUser.getBundle(Integer.toHexString(0x1008));
                                    weightDetails.putInt(KEY_LIB_BUNDLE_EXPONENT, -2);
                                    weightDetails.putString(KEY_LIB_BUNDLE_DATA, thisUserWeight);
                                    // Weight uses the same fixed exponent -2 with its own unit
                                    // code. If the user Bundle has no weight entry, the value is
                                    // skipped.
                                    weightDetails.putInt(KEY_LIB_BUNDLE_UNIT, 0x2003);
                                    individualUser.putBundle(Integer.toHexString(0x1008), weightDetails);
                                }
                            }

                            // Device stride
                            if (simpleSettings.containsKey("IXDADEXDevicePersonalSettingsUserStrideKey")) {

                                String thisUserStride = (String) simpleSettings.get("IXDADEXDevicePersonalSettingsUserStrideKey");
                                if (thisUserStride != null && individualUser.containsKey(Integer.toHexString(0x1009))) {

                                    Bundle strideDetails = individualUser.getBundle(Integer.toHexString(0x1009));
                                    strideDetails.putInt(KEY_LIB_BUNDLE_EXPONENT, -2);
                                    strideDetails.putString(KEY_LIB_BUNDLE_DATA, thisUserStride);
                                    strideDetails.putInt(KEY_LIB_BUNDLE_UNIT, 0x1002);
                                    individualUser.putBundle(Integer.toHexString(0x1009), strideDetails);
                                }
                            }
                            // Target Step
                            if (simpleSettings.containsKey("IXDADEXDevicePersonalSettingsTargetStepsKey")) {

                                String targetStep = (String) simpleSettings.get("IXDADEXDevicePersonalSettingsTargetStepsKey");
                                // Integer.toHexString returns lowercase letters, so this key is
                                // "1000200c", and an entry stored under an uppercase key would not
                                // match. The exponent is kept, and the unit is set to a fixed
                                // code.
                                if (targetStep != null && individualUser.containsKey(Integer.toHexString(0x1000200C))) {

                                    Bundle targetStepDetails = individualUser.getBundle(Integer.toHexString(0x1000200C));
                                    targetStepDetails.putInt(KEY_LIB_BUNDLE_EXPONENT, targetStepDetails.getInt(KEY_LIB_BUNDLE_EXPONENT));
                                    targetStepDetails.putString(KEY_LIB_BUNDLE_DATA, targetStep);
                                    targetStepDetails.putInt(KEY_LIB_BUNDLE_UNIT, 0xF060);
                                    individualUser.putBundle(Integer.toHexString(0x1000200C), targetStepDetails);
                                }
                            }
                            // User date of birth
                            if (simpleSettings.containsKey("IXDADEXDevicePersonalSettingsUserDateOfBirthKey")) {

                                String userDateOfBirth = (String) simpleSettings.get("IXDADEXDevicePersonalSettingsUserDateOfBirthKey");
                                // Needs key "1005", which the placeholder step above creates when
                                // the category is 0. In that case a non-null date is always
                                // applied.
                                if (userDateOfBirth != null && individualUser.containsKey(Integer.toHexString(0x1005))) {

                                    Bundle dobDetails = individualUser.getBundle(Integer.toHexString(0x1005));
                                    // Six zeros are appended to reach the same 14-character form
                                    // as the placeholder, so "20000101" becomes "20000101000000".
                                    // The input length is not checked.
                                    userDateOfBirth = userDateOfBirth.concat("000000");
                                    dobDetails.putInt(KEY_LIB_BUNDLE_EXPONENT, dobDetails.getInt(KEY_LIB_BUNDLE_EXPONENT));
                                    dobDetails.putString(KEY_LIB_BUNDLE_DATA, userDateOfBirth);
                                    dobDetails.putInt(KEY_LIB_BUNDLE_UNIT, 0);
                                    individualUser.putBundle(Integer.toHexString(0x1005), dobDetails);
                                }
                            }
                            // User gender
                            if (simpleSettings.containsKey("IXDADEXDevicePersonalSettingsUserGenderKey")) {

                                // Gender is cast to Integer, unlike the other personal values
                                // here, which are cast to String. 1 writes "1", and anything else
                                // writes "0".
                                int thisUserGender = (Integer) simpleSettings.get("IXDADEXDevicePersonalSettingsUserGenderKey");
                                String gender = "0";
                                if (thisUserGender == 1) {
                                    gender = "1";
                                }
                                if (individualUser.containsKey(Integer.toHexString(0x1006))) {

                                    Bundle userGenderDetails = individualUser.getBundle(Integer.toHexString(0x1006));
                                    userGenderDetails.putInt(KEY_LIB_BUNDLE_EXPONENT, userGenderDetails.getInt(KEY_LIB_BUNDLE_EXPONENT));
                                    userGenderDetails.putString(KEY_LIB_BUNDLE_DATA, gender);
                                    userGenderDetails.putInt(KEY_LIB_BUNDLE_UNIT, 0);
                                    individualUser.putBundle(Integer.toHexString(0x1006), userGenderDetails);
                                }
                            }
                            // Target sleep
                            if (simpleSettings.containsKey("IXDADEXDevicePersonalSettingsTargetSleepKey")) {

                                String targetSleep = (String) simpleSettings.get("IXDADEXDevicePersonalSettingsTargetSleepKey");
                                // Target sleep is a shared setting, so inside this loop it is
                                // written to pgUser again for each user, with the same value it
                                // got in the shared pass.
                                if (targetSleep != null && pgUser.containsKey(Integer.toHexString(0x10004013))) {

                                    Bundle targetSleepDetails = pgUser.getBundle(Integer.toHexString(0x10004013));
                                    targetSleepDetails.putInt(KEY_LIB_BUNDLE_EXPONENT, targetSleepDetails.getInt(KEY_LIB_BUNDLE_EXPONENT));
                                    targetSleepDetails.putString(KEY_LIB_BUNDLE_DATA, targetSleep);
                                    targetSleepDetails.putInt(KEY_LIB_BUNDLE_UNIT, 0);
                                    pgUser.putBundle(Integer.toHexString(0x10004013), targetSleepDetails);
                                }
                            }

                            // Weight DCI
                            if (simpleSettings.containsKey("IXDADEXDevicePersonalSettingsWeightKey")) {
                                // thisPerson is fetched with the same key as individualUser and is
                                // the same Bundle, so the DCI read below sees any value written
                                // earlier in this loop.
                                Bundle thisPerson = deviceConfigration.getBundle(String.valueOf(user));
                                if (thisPerson.containsKey(Integer.toHexString(0x1013))) {
                                    HashMap<String, Object> weightDCI = (HashMap<String, Object>) simpleSettings.get("IXDADEXDevicePersonalSettingsWeightKey");

                                    for (String weightKey : weightDCI.keySet()) {

                                        if (weightKey.equals("IXDADEXDevicePersonalSettingsWeightDCIKey")) {

                                            // The current DCI is parsed from the entry's text. A
                                            // null or non-numeric value throws
                                            // NumberFormatException, and the whole call returns
                                            // null.
                                            int lastDCI = Integer.parseInt(thisPerson.getBundle(Integer.toHexString(0x1013)).getString(KEY_LIB_BUNDLE_DATA));

                                            int existingDCI = (Integer) weightDCI.get("IXDADEXDevicePersonalSettingsWeightDCIKey");

                                            String DCI = "";
                                            // -1 asks for the number after the device's, so last 4
                                            // gives "5". A larger app value is used as is, so 7
                                            // gives "7". A value equal to or below the device's,
                                            // such as 3, leaves DCI at its initial value, and that
                                            // initial value is still written.
                                            if (existingDCI == -1) {
                                                existingDCI = lastDCI + 1;
                                                DCI = String.valueOf(existingDCI);
                                            } else if (existingDCI > lastDCI) {
                                                DCI = String.valueOf(existingDCI);
                                            }

                                            Bundle weightDCIDetails = individualUser.getBundle(Integer.toHexString(0x1013));
                                            weightDCIDetails.putInt(KEY_LIB_BUNDLE_EXPONENT, weightDCIDetails.getInt(KEY_LIB_BUNDLE_EXPONENT));
                                            weightDCIDetails.putString(KEY_LIB_BUNDLE_DATA, DCI);
                                            weightDCIDetails.putInt(KEY_LIB_BUNDLE_UNIT, 0);
                                            individualUser.putBundle(Integer.toHexString(0x1013), weightDCIDetails);
                                        }
                                    }
                                }

                            }

                            // BloodPressure settings
                            if (simpleSettings.containsKey("IXDADEXDevicePersonalSettingsBloodPressureKey")) {
                                // The whole blood pressure group, TruRead values included, is
                                // applied only when this user's Bundle has code 0x1013.
                                Bundle thisPerson = deviceConfigration.getBundle(String.valueOf(user));

                                if (thisPerson.containsKey(Integer.toHexString(0x1013))) {
                                    HashMap<String, Object> bpSettings = (HashMap<String, Object>) simpleSettings.get("IXDADEXDevicePersonalSettingsBloodPressureKey");

                                    for (String bpKey : bpSettings.keySet()) {

                                        // These are three separate if statements, not an else
                                        // chain. Since map keys are unique, each key matches at
                                        // most one branch, and unrecognized keys are skipped.
                                        if (bpKey.equals("IXDADEXDevicePersonalSettingsBloodPressureTruReadEnableKey")) {
                                            // Set TruRead Status
                                            int truReadstatus = (Integer) bpSettings.get("IXDADEXDevicePersonalSettingsBloodPressureTruReadEnableKey");
                                            // The enable flag is cast from Integer. 1 writes "1",
                                            // and any other number writes "0".
                                            String truRead = "0";
                                            if (truReadstatus == 1) {
                                                truRead = "1";
                                            }

                                            // There is no containsKey check here. If the user
                                            // Bundle lacks code 0x10000002, getBundle returns
                                            // null, the next line throws, and the call returns
                                            // null.
                                            Bundle truReadDetail = individualUser.getBundle(Integer.toHexString(0x10000002));
                                            truReadDetail.putInt(KEY_LIB_BUNDLE_EXPONENT, truReadDetail.getInt(KEY_LIB_BUNDLE_EXPONENT));
                                            truReadDetail.putString(KEY_LIB_BUNDLE_DATA, truRead);
                                            truReadDetail.putInt(KEY_LIB_BUNDLE_UNIT, 0);
                                            individualUser.putBundle(Integer.toHexString(0x10000002), truReadDetail);

                                        } if (bpKey.equals("IXDADEXDevicePersonalSettingsBloodPressureTruReadIntervalKey")) {

                                            // Set TruRead Timer
                                            int truReadTimer = (Integer) bpSettings.get("IXDADEXDevicePersonalSettingsBloodPressureTruReadIntervalKey");
                                            // Values 0 to 3 are passed through as text. Any other
                                            // number, such as 7 or -1, falls back to the initial
                                            // "3". Entry 0x10000003 must exist, as for the enable
                                            // flag, or the call ends with null.
                                            String ECO_INTERVAL__3MNT = "3";

                                            if (truReadTimer == 0) {
                                                ECO_INTERVAL__3MNT = "0";
                                            } else if (truReadTimer == 1) {
                                                ECO_INTERVAL__3MNT = "1";
                                            } else if (truReadTimer == 2) {
                                                ECO_INTERVAL__3MNT = "2";
                                            }else if (truReadTimer == 3) {
                                                ECO_INTERVAL__3MNT = "3";
                                            }

                                            Bundle truReadTimerDetails = individualUser.getBundle(Integer.toHexString(0x10000003));
                                            truReadTimerDetails.putInt(KEY_LIB_BUNDLE_EXPONENT, truReadTimerDetails.getInt(KEY_LIB_BUNDLE_EXPONENT));
                                            truReadTimerDetails.putString(KEY_LIB_BUNDLE_DATA, ECO_INTERVAL__3MNT);
                                            truReadTimerDetails.putInt(KEY_LIB_BUNDLE_UNIT, 0);
                                            individualUser.putBundle(Integer.toHexString(0x10000003), truReadTimerDetails);

                                        } if (bpKey.equals("IXDADEXDevicePersonalSettingsBloodPressureDCIKey")) {

                                            // Set BP DCI
                                            int lastDCI = Integer.parseInt(thisPerson.getBundle(Integer.toHexString(0x1013)).getString(KEY_LIB_BUNDLE_DATA));

                                            // lastDCI is parsed from the same Bundle the weight
                                            // DCI branch writes, and that branch runs first. If
                                            // the weight group also set a DCI, this branch starts
                                            // from the weight's result. Example: device value 4
                                            // and weight -1 write 5, and then a blood pressure
                                            // value of -1 writes 6.
                                            int existingDCI = (Integer) bpSettings.get("IXDADEXDevicePersonalSettingsBloodPressureDCIKey");

                                            // Same rule as the weight DCI. -1 gives the device
                                            // value plus one, a larger value is used as is, and
                                            // anything else writes the initial value.
                                            String newDCI = "";
                                            if (existingDCI == -1) {
                                                existingDCI = lastDCI + 1;
                                                newDCI = String.valueOf(existingDCI);
                                            } else if (existingDCI > lastDCI) {
                                                newDCI = String.valueOf(existingDCI);
                                            }

                                            Bundle BpDCIDetails = individualUser.getBundle(Integer.toHexString(0x1013));
                                            BpDCIDetails.putInt(KEY_LIB_BUNDLE_EXPONENT, BpDCIDetails.getInt(KEY_LIB_BUNDLE_EXPONENT));
                                            BpDCIDetails.putString(KEY_LIB_BUNDLE_DATA, newDCI);
                                            BpDCIDetails.putInt(KEY_LIB_BUNDLE_UNIT, 0);
                                            individualUser.putBundle(Integer.toHexString(0x1013), BpDCIDetails);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // individualUser is the Bundle inside deviceConfigration, so this stores a
                // reference to the same object in deviceSettings.
                deviceSettings.putBundle(String.valueOf(user), individualUser);
            }

        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return deviceConfigration;
    }

    // binding data to bundle
    private Bundle bindAlarmDetails(ArrayList<HashMap> alarmSettings, Bundle pgUser) {

        // A null list leaves every alarm slot as the device reported it. An empty list still runs
        // the clearing loop below and resets all five slots.
        if (alarmSettings != null) {

            int i = 0;
            // Alarm n uses a fixed set of codes. Hour is 0x10004001 + 3n, minute is one above it
            // and enable is two above it. Type is 0x10004014 + n. Example: the second alarm (n =
            // 1) writes hour 0x10004004, minute 0x10004005, enable 0x10004006 and type 0x10004015.
            for (i = 0; i < alarmSettings.size(); i++) {

                int alarmIndexHour = getAlarmIndexCodeHour(i);
                int alarmIndexMin = getAlarmIndexCodeMinute(i);
                int alarmIndexEnable = getAlarmIndexCodeEnable(i);
                int alarmIndexType = getAlarmIndexCodeType(i);

                // Each alarm map must hold the time and days maps. A missing one gives null, the
                // next use throws, and the caller's catch turns that into a null result.
                HashMap IXDADEXAlarmSettings = (HashMap) alarmSettings.get(i);

                HashMap IXDADEXDeviceAlarmSettingsTimeDict = (HashMap) IXDADEXAlarmSettings.get("IXDADEXDeviceAlarmSettingsTimeKey");
                HashMap IXDADEXDeviceAlarmSettingsDaysDict = (HashMap) IXDADEXAlarmSettings.get("IXDADEXDeviceAlarmSettingsDaysKey");

                // The days map becomes one number with one bit per weekday; see
                // getByteValueForTheDays.
                int daysEnabled = getByteValueForTheDays(IXDADEXDeviceAlarmSettingsDaysDict);
                // Hour and minute are converted with String.valueOf, so Integer and text values
                // both work.
                String hour = String.valueOf(IXDADEXDeviceAlarmSettingsTimeDict.get("IXDADEXDeviceAlarmSettingsHourKey"));
                String minute = String.valueOf(IXDADEXDeviceAlarmSettingsTimeDict.get("IXDADEXDeviceAlarmSettingsMinuteKey"));

                // alarm type accepts 0,1,2; anything else is sent as 255
                int type = (Integer) IXDADEXAlarmSettings.get("IXDADEXDeviceAlarmSettingsTypeKey");
                // Example: type 1 writes "1", and type 4 writes "255".
                String alarmType = "255";
                if (type == 0 || type == 1 || type == 2) {
                    alarmType = String.valueOf(type);
                }

                //generating bundle for saving alarm hour time
                Bundle bundleDetails = new Bundle();
                bundleDetails.putInt(KEY_LIB_BUNDLE_EXPONENT, EQUIPMENT_EXPONENT);
                bundleDetails.putString(KEY_LIB_BUNDLE_DATA, hour);
                bundleDetails.putInt(KEY_LIB_BUNDLE_UNIT, 0);
                // The day mask is stored under the enable code, so a mask of 0 (no days set) is
                // written the same way as a cleared slot.
                pgUser.putBundle(Integer.toHexString(alarmIndexHour), bundleDetails);

                //generating bundle for saving alarm minute time
                bundleDetails = new Bundle();
                bundleDetails.putInt(KEY_LIB_BUNDLE_EXPONENT, EQUIPMENT_EXPONENT);
                bundleDetails.putString(KEY_LIB_BUNDLE_DATA, minute);
                bundleDetails.putInt(KEY_LIB_BUNDLE_UNIT, 0);
                pgUser.putBundle(Integer.toHexString(alarmIndexMin), bundleDetails);

                //generating bundle for saving alarm start or stop condition
                bundleDetails = new Bundle();
                bundleDetails.putInt(KEY_LIB_BUNDLE_EXPONENT, EQUIPMENT_EXPONENT);
                bundleDetails.putString(KEY_LIB_BUNDLE_DATA, daysEnabled + "");
                bundleDetails.putInt(KEY_LIB_BUNDLE_UNIT, 0);
                pgUser.putBundle(Integer.toHexString(alarmIndexEnable), bundleDetails);

                //generating bundle for saving alarm type
                bundleDetails = new Bundle();
                bundleDetails.putInt(KEY_LIB_BUNDLE_EXPONENT, EQUIPMENT_EXPONENT);
                bundleDetails.putString(KEY_LIB_BUNDLE_DATA, alarmType);
                bundleDetails.putInt(KEY_LIB_BUNDLE_UNIT, 0);
                pgUser.putBundle(Integer.toHexString(alarmIndexType), bundleDetails);
            }

            // After the loop, i equals the list size. With two alarms, slots 2, 3 and 4 are reset
            // below, so slots beyond the list do not keep their earlier values.
            if (i < 5) {

                // clear the remaining alarm slots
                for (; i < 5; i++) {

                    // Same code table as above. Every cleared slot gets hour, minute and day mask
                    // "0".
                    int alarmIndexHour = getAlarmIndexCodeHour(i);
                    int alarmIndexMin = getAlarmIndexCodeMinute(i);
                    int alarmIndexEnable = getAlarmIndexCodeEnable(i);
                    int alarmIndexType = getAlarmIndexCodeType(i);

                    //generating bundle for saving alarm hour time
                    Bundle bundleDetails = new Bundle();
                    bundleDetails.putInt(KEY_LIB_BUNDLE_EXPONENT, EQUIPMENT_EXPONENT);
                    bundleDetails.putString(KEY_LIB_BUNDLE_DATA, "0");
                    bundleDetails.putInt(KEY_LIB_BUNDLE_UNIT, 0);
                    pgUser.putBundle(Integer.toHexString(alarmIndexHour), bundleDetails);

                    //generating bundle for saving alarm minute time
                    bundleDetails = new Bundle();
                    bundleDetails.putInt(KEY_LIB_BUNDLE_EXPONENT, EQUIPMENT_EXPONENT);
                    bundleDetails.putString(KEY_LIB_BUNDLE_DATA, "0");
                    bundleDetails.putInt(KEY_LIB_BUNDLE_UNIT, 0);
                    pgUser.putBundle(Integer.toHexString(alarmIndexMin), bundleDetails);

                    //generating bundle for saving alarm start or stop condition
                    bundleDetails = new Bundle();
                    bundleDetails.putInt(KEY_LIB_BUNDLE_EXPONENT, EQUIPMENT_EXPONENT);
                    bundleDetails.putString(KEY_LIB_BUNDLE_DATA, "0");
                    bundleDetails.putInt(KEY_LIB_BUNDLE_UNIT, 0);
                    pgUser.putBundle(Integer.toHexString(alarmIndexEnable), bundleDetails);

                    //generating bundle for saving alarm type
                    String alarmType = "255";

                    // Cleared slots get type "255", the same value an unknown alarm type is sent
                    // as.
                    bundleDetails = new Bundle();
                    bundleDetails.putInt(KEY_LIB_BUNDLE_EXPONENT, EQUIPMENT_EXPONENT);
                    bundleDetails.putString(KEY_LIB_BUNDLE_DATA, alarmType);
                    bundleDetails.putInt(KEY_LIB_BUNDLE_UNIT, 0);
                    pgUser.putBundle(Integer.toHexString(alarmIndexType), bundleDetails);
                }
            }
            return pgUser;
        }
        return pgUser;
    }

    // Disable the alarms from the given index on, plus the last alarm slot
    private Bundle disableAlarmForOthers(int i, Bundle pgUser) {

        // One Bundle object is stored under every key written here, so a later change to any of
        // those entries would show under all of them.
        Bundle bundleDetails = new Bundle();
        bundleDetails.putInt(KEY_LIB_BUNDLE_EXPONENT, 0);
        bundleDetails.putString(KEY_LIB_BUNDLE_DATA, "0");
        bundleDetails.putInt(KEY_LIB_BUNDLE_UNIT, 0);

        //Based on index it will disable the user alarm settings
        switch (i) {

            // Each case disables the enable entries from slot i to slot 3, and slot 4's entry
            // (0x1000400F) is handled after the switch. Example: i = 2 writes "0" to 0x10004009
            // and 0x1000400C, then to 0x1000400F.
            case 0:

                pgUser.putBundle(Integer.toHexString(0x10004003), bundleDetails);
                pgUser.putBundle(Integer.toHexString(0x10004006), bundleDetails);
                pgUser.putBundle(Integer.toHexString(0x10004009), bundleDetails);
                pgUser.putBundle(Integer.toHexString(0x1000400C), bundleDetails);

                break;
            case 1:

                pgUser.putBundle(Integer.toHexString(0x10004006), bundleDetails);
                pgUser.putBundle(Integer.toHexString(0x10004009), bundleDetails);
                pgUser.putBundle(Integer.toHexString(0x1000400C), bundleDetails);

                break;
            case 2:

                pgUser.putBundle(Integer.toHexString(0x10004009), bundleDetails);
                pgUser.putBundle(Integer.toHexString(0x1000400C), bundleDetails);

                break;
            case 3:

                pgUser.putBundle(Integer.toHexString(0x1000400C), bundleDetails);

                break;
            case 4:
                break;
            default:
                // An index below 0 or above 4 returns the Bundle untouched, and slot 4 is not
                // disabled.
                return pgUser;
        }

        // Reached for every index from 0 to 4, so slot 4 is always disabled in those cases. For i
        // = 4 it is the only change.
        pgUser.putBundle(Integer.toHexString(0x1000400F), bundleDetails);

        return pgUser;
    }
    
    /**
     * Looks up the category for a device from the part of its local name after the first "_". The
     * first 8 characters of that part are read as two 4-digit hex groups, the group id and the
     * included group id. Returns 0 when the name is null, empty or malformed, or no
     * appConfiguration entry matches.
     */
    private int deviceCategoryId(String deviceLocalName, List<HashMap<String, String>> appConfiguration) {

        // Null and empty names end here, before split is called.
        if (deviceLocalName == null) {
            return 0;
        }

        if (deviceLocalName.length() == 0) {
            return 0;
        }

        int deviceCategory = 0;
        // split cuts at each underscore, and only the second part is read. Example: "AB_00120034X"
        // gives "00120034X". A name with no underscore gives one part and returns 0.
        String[] tempArray = deviceLocalName.split("_");
        // The name must contain "_", and the text after it must be at least 8 characters long.
        // Otherwise the category is 0.
        if (tempArray.length < 2 || tempArray[1].length() < 8) {
            return 0;
        }
        // The two 4-character groups are read as hex by Integer.decode, so "0012" gives 18 and
        // "0034" gives 52. A non-hex character, as in "0G12", throws NumberFormatException. That
        // exception is not caught here and reaches the caller's catch.
        String[] valuesArray = {tempArray[1].substring(0, 4), tempArray[1].substring(4, 8)};
        int deviceGroupID = Integer.decode("0x" + valuesArray[0]);
        int deviceGroupIncluded = Integer.decode("0x" + valuesArray[1]);

        // appConfiguration values are parsed as decimal, so an entry for the example above needs
        // "18" and "52". The first matching entry wins. A null list, or a missing or non-numeric
        // value, throws, and the caller returns null.
        for (HashMap<String, String> config : appConfiguration) {

            int tempId = Integer.parseInt(config.get("deviceGroupIDKey"));
            int tempIncluded = Integer.parseInt(config.get("deviceGroupIncludedGroupIDKey"));

            if (tempId == deviceGroupID && tempIncluded == deviceGroupIncluded) {

                deviceCategory = Integer.parseInt(config.get("category"));

                break;
            }
        }
        return deviceCategory;
    }
    
    /**
     * Type codes run from 0x10004014 to 0x10004018 for slots 0 to 4, one apart. Any other index
     * gives 0.
     */
    private int getAlarmIndexCodeType(int i) {
        int alarmIndexTypeCode = 0;

        switch (i) {
            case 0:
                alarmIndexTypeCode = 0x10004014;
                break;
            case 1:
                alarmIndexTypeCode = 0x10004015;
                break;
            case 2:
                alarmIndexTypeCode = 0x10004016;
                break;
            case 3:
                alarmIndexTypeCode = 0x10004017;
                break;
            case 4:
                alarmIndexTypeCode = 0x10004018;
                break;
            default:
                alarmIndexTypeCode = 0;
                break;
        }
        return alarmIndexTypeCode;
    }

    /**
     * Enable codes step by 3 from 0x10004003 to 0x1000400F; these are the same codes
     * disableAlarmForOthers resets. Any other index gives 0.
     */
    private int getAlarmIndexCodeEnable(int i) {
        int alarmIndexEnable = 0;

        switch (i) {
            case 0:
                alarmIndexEnable = 0x10004003;
                break;
            case 1:
                alarmIndexEnable = 0x10004006;
                break;
            case 2:
                alarmIndexEnable = 0x10004009;
                break;
            case 3:
                alarmIndexEnable = 0x1000400C;
                break;
            case 4:
                alarmIndexEnable = 0x1000400F;
                break;
            default:
                alarmIndexEnable = 0;
                break;
        }
        return alarmIndexEnable;
    }

    /**
     * Minute codes step by 3 from 0x10004002 to 0x1000400E, each one above the slot's hour code.
     * Any other index gives 0.
     */
    private int getAlarmIndexCodeMinute(int i) {
        int alarmIndexMin = 0;

        switch (i) {
            case 0:
                alarmIndexMin = 0x10004002;
                break;
            case 1:
                alarmIndexMin = 0x10004005;
                break;
            case 2:
                alarmIndexMin = 0x10004008;
                break;
            case 3:
                alarmIndexMin = 0x1000400B;
                break;
            case 4:
                alarmIndexMin = 0x1000400E;
                break;
            default:
                alarmIndexMin = 0;
                break;
        }
        return alarmIndexMin;
    }

    /**
     * Hour codes step by 3 from 0x10004001 to 0x1000400D. Any other index gives 0.
     */
    private int getAlarmIndexCodeHour(int i) {
        int alarmIndexHour = 0;

        switch (i) {
            case 0:
                alarmIndexHour = 0x10004001;
                break;
            case 1:
                alarmIndexHour = 0x10004004;
                break;
            case 2:
                alarmIndexHour = 0x10004007;
                break;
            case 3:
                alarmIndexHour = 0x1000400A;
                break;
            case 4:
                alarmIndexHour = 0x1000400D;
                break;
            default:
                alarmIndexHour = 0;
                break;
        }
        return alarmIndexHour;
    }

    /**
     * Get days to byte value
     * @param dayArray map of day keys to their enabled flag
     * @return byte value for selected days
     */
    private int getByteValueForTheDays(HashMap<String,Object> dayArray) {

        // Each weekday adds its own power of two, from Sunday 1 through Saturday 64, so the sum
        // equals a bit mask. Example: Monday and Friday set to 1 give 2 + 32 = 34, and all seven
        // days give 127.
        int days=0;

        // Map keys are unique, so no day can be added twice. An empty map gives 0.
        for (String dk : dayArray.keySet()) {

            // Every value must be an Integer or its text, as the peripheral's settings give it. A
            // null or other value throws, and the whole alarm binding fails with it.
            int day = Integer.parseInt(String.valueOf(dayArray.get(dk)));

            // Only a value of exactly 1 counts. 0 or any other number leaves that day out.
            if (day == 1) {

                // Keys are compared exactly, including case. Any key not listed below adds
                // nothing.
                switch (dk) {

                    case "IXDADEXDeviceAlarmSettingsSundayKey": {
                        days += 1;
                    }
                    break;

                    case "IXDADEXDeviceAlarmSettingsMondayKey": {
                        days += 2;
                    }
                    break;

                    case "IXDADEXDeviceAlarmSettingsTuesdayKey": {
                        days += 4;
                    }
                    break;

                    case "IXDADEXDeviceAlarmSettingsWednesdayKey": {
                        days += 8;
                    }
                    break;

                    case "IXDADEXDeviceAlarmSettingsThursdayKey": {
                        days += 16;
                    }
                    break;

                    case "IXDADEXDeviceAlarmSettingsFridayKey": {
                        days += 32;
                    }
                    break;

                    case "IXDADEXDeviceAlarmSettingsSaturdayKey": {
                        days += 64;
                    }
                    break;
                }
            }
        }
        return days;
    }
}
