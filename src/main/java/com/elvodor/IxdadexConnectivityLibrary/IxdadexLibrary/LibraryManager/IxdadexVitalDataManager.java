/*
 * Converts parsed device measurements into nested maps of named values and wraps them in
 * EquipmentData. One constructor takes bundles of VitalParseData, one inner list per record, for
 * parseDataBundleToEquipmentData. That method reads a category from each bundle's first entry,
 * hands the bundle to a per-category parser and files the resulting map under a category key. The
 * other constructor takes a ThermometerData for parseTemperatureDataBundleToEquipmentData. The
 * per-category parsers switch on each entry's index id, scale raw integer readings with
 * calcExponent, and take the start date, sequence number and user id from the bundle's last entry.
 * The result lists and the final map are instance fields, so results build up across calls on the
 * same instance.
 */
package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.LibraryManager;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.UnitInfoData;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.provider.VitalParseData;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.TimeUtil;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model.EquipmentData;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.IxdadexUtility.Utility;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import jp.co.ixdadex.healthcare.communicationlibrary.sonic.VitalData;
import jp.co.ixdadex.healthcare.communicationlibrary.sonic.thermometer.ThermometerData;

class IxdadexVitalDataManager {

    /**
     * The outer list holds one bundle per record, and each inner list holds that record's entries;
     * parseDataBundleToEquipmentData reads the category from the first entry of each, so no inner
     * list may be empty.
     */
    private ArrayList<ArrayList<VitalParseData>> mVitalDataList;
    private ArrayList<UnitInfoData> mUnitInfoDataList;
    /**
     * Per-category result lists, where each element is the map one parser built for one bundle.
     * They live as long as the instance, so a second parse call adds to what the first produced.
     */
    private ArrayList<HashMap<String, Object>> bpDataList;
    private ArrayList<HashMap<String, Object>> activityDataList;
    private ArrayList<HashMap<String, Object>> sleepDataList;
    private ArrayList<HashMap<String, Object>> recordDataList;
    private ArrayList<HashMap<String, Object>> weightDataList;
    private ArrayList<HashMap<String, Object>> temperatureDataList;
    private ArrayList<HashMap<String, Object>> wheezeDataList;
    private ArrayList<HashMap<String, Object>> pulseOximeterDataList;
    private ArrayList<HashMap<String, Object>> glucoseDataList;
    /**
     * The map handed to EquipmentData, from a category key to that category's list of record maps.
     */
    private HashMap<String, Object> mVitalDataFinalList;
    /**
     * Set only by the thermometer constructor; the bundle path does not read it.
     */
    private ThermometerData mThermometerData;

    private int mDeviceCategoryId;

    /**
     * Radix for calcExponent: a reading v with exponent e becomes v × 10^e.
     */
    private static float BASE_TEN = 10.0F;

    /**
     * Prepares the instance for the bundle path; the lists allocated here are the ones
     * parseDataBundleToEquipmentData fills and publishes.
     */
    public IxdadexVitalDataManager(ArrayList<ArrayList<VitalParseData>> vitalDataList, ArrayList<UnitInfoData> unitInfoDataList, int deviceCategoryId) {

        this.mVitalDataList = vitalDataList;
        this.mUnitInfoDataList = unitInfoDataList;
        this.mDeviceCategoryId = deviceCategoryId;

        bpDataList = new ArrayList<>();
        activityDataList = new ArrayList<>();
        sleepDataList = new ArrayList<>();
        recordDataList = new ArrayList<>();
        weightDataList = new ArrayList<>();
        wheezeDataList = new ArrayList<>();
        pulseOximeterDataList = new ArrayList<>();
        glucoseDataList = new ArrayList<>();

        mVitalDataFinalList = new HashMap<>();
    }

    /**
     * Prepares the instance for parseTemperatureDataBundleToEquipmentData, which reads only
     * mThermometerData and adds to temperatureDataList.
     */
    public IxdadexVitalDataManager(ThermometerData thermometerData) {

        mThermometerData = thermometerData;

        bpDataList = new ArrayList<>();
        activityDataList = new ArrayList<>();
        sleepDataList = new ArrayList<>();
        recordDataList = new ArrayList<>();
        weightDataList = new ArrayList<>();
        wheezeDataList = new ArrayList<>();
        temperatureDataList = new ArrayList<>();
        pulseOximeterDataList = new ArrayList<>();

        mVitalDataFinalList = new HashMap<>();
    }

    /**
     * Routes each bundle by category to its parser and collects the maps. Example: a bundle whose
     * first entry yields category 1 is parsed by parseWeightDataBundle, and its map is appended to
     * weightDataList, which is later published under the weight key.
     */
    public EquipmentData parseDataBundleToEquipmentData() {

        // An empty inner list throws IndexOutOfBoundsException at get(0) before any parser runs.
        for (ArrayList<VitalParseData> vitalDataList : mVitalDataList) {

            // Category is derived from the index id of the first entry of the bundle
            int categoryId = Utility.getCategoryIdFromIndexId(vitalDataList.get(0).getIndexId());
            // Categories with no case here, such as 3, are skipped, so their bundles appear in no
            // output list.
            switch (categoryId) {

                case 0:
                    bpDataList.add(parseBloodPressureDataBundle(vitalDataList));
                    break;

                case 1:
                    weightDataList.add(parseWeightDataBundle(vitalDataList));
                    break;

                case 2:
                    activityDataList.add(parseActivityDataBundle(vitalDataList));
                    break;

                case 4:
                    sleepDataList.add(parseSleepingDataBundle(vitalDataList));
                    break;

                case 240:
                    recordDataList.add(parseRecordDataBundle(vitalDataList));
                    break;

                case 14:
                    wheezeDataList.add(parseWheezeDataBundle(vitalDataList));
                    break;

                case 6:
                    pulseOximeterDataList.add(parsePulseOximeterDataBundle(vitalDataList));
                    break;

                case 9:
                    glucoseDataList.add(parseGlucoseDataBundle(vitalDataList));
                    break;
            }
        }

        // All eight keys are always present in the result, even when their list is empty. The
        // lists are fields, so calling this method twice appends a second copy of every bundle.
        mVitalDataFinalList.put("IXDADEXVitalDataBloodPressureKey", bpDataList);
        mVitalDataFinalList.put("IXDADEXVitalDataActivityKey", activityDataList);
        mVitalDataFinalList.put("IXDADEXVitalDataSleepKey", sleepDataList);
        mVitalDataFinalList.put("IXDADEXVitalDataRecordKey", recordDataList);
        mVitalDataFinalList.put("IXDADEXVitalDataWeightKey", weightDataList);
        mVitalDataFinalList.put("IXDADEXVitalDataWheezeKey", wheezeDataList);
        mVitalDataFinalList.put("IXDADEXVitalDataPulseOximeterKey", pulseOximeterDataList);
        mVitalDataFinalList.put("IXDADEXVitalDataGlucoseKey", glucoseDataList);

        // Passes the instance's own map, which is the same object on every call.
        return new EquipmentData(mVitalDataFinalList);
    }

    /**
     * Builds one map for a blood pressure record. Each known index id writes its value under a
     * fixed key, and ids not listed are ignored. When an id repeats in the bundle, its later entry
     * overwrites the earlier one. Most values are stored raw as getMeasurementValue returns them;
     * only ids 38, 24 and 44 are transformed.
     */
    private HashMap<String, Object> parseBloodPressureDataBundle(ArrayList<VitalParseData> vitalDataList) {
        HashMap<String, Object> bpData = new HashMap<>();

        //Loop to parse the specific data types
        VitalParseData vitalData = null;

        // After the loop, vitalData still points at the final entry, which supplies the shared
        // date, sequence and user fields below.
        for (VitalParseData vitalData1 : vitalDataList) {
            vitalData = vitalData1;
            switch (vitalData.getIndexId()) {

                case 2:
                    bpData.put("IXDADEXVitalDataDiastolicKey", vitalData.getMeasurementValue());
                    break;

                case 1:
                    bpData.put("IXDADEXVitalDataSystolicKey", vitalData.getMeasurementValue());
                    break;

                case 3:
                    bpData.put("IXDADEXVitalDataPulseKey", vitalData.getMeasurementValue());
                    break;

                case 7:
                    bpData.put("IXDADEXVitalDataMovementFlagKey", vitalData.getMeasurementValue());
                    break;

                case 8:
                    bpData.put("IXDADEXVitalDataCuffFlagKey", vitalData.getMeasurementValue());
                    break;

                case 6:
                    bpData.put("IXDADEXVitalDataIrregularFlagKey", vitalData.getMeasurementValue());
                    break;

                case 38:
                    // Remaps the device mode code to a small number. 0 and 1 stay as they are, 4
                    // becomes 5, 514 becomes 2, 2050 becomes 3, 2562 becomes 4, and any other code
                    // becomes 0. Example: a raw 2050 is stored as the Integer 3.
                    int measurementMode = (int) vitalData.getMeasurementValue();
                    switch (measurementMode) {
                        case 0:
                            measurementMode = 0;
                            break;
                        case 1:
                            measurementMode = 1;
                            break;
                        case 4:
                            measurementMode = 5;
                            break;
                        case 514:
                            measurementMode = 2;
                            break;
                        case 2050:
                            measurementMode = 3;
                            break;
                        case 2562:
                            measurementMode = 4;
                            break;
                        default:
                            measurementMode = 0;
                    }
                    bpData.put("IXDADEXVitalDataMeasurementModeKey", measurementMode);
                    break;

                // Ids 4 and 20 write the same key, so if a bundle holds both, whichever comes
                // later in the list is kept.
                case 4:
                    bpData.put("IXDADEXVitalDataPositioningIndicatorKey", vitalData.getMeasurementValue());
                    break;

                case 10:
                    bpData.put("IXDADEXVitalDataConsecutiveMeasurementKey", vitalData.getMeasurementValue());
                    break;

                case 5:
                    bpData.put("IXDADEXVitalDataRoomTemperatureKey", vitalData.getMeasurementValue());
                    break;

                case 37:
                    bpData.put("IXDADEXVitalDataIrregularHeartBeatCountKey", vitalData.getMeasurementValue());
                    break;

                case 20:
                    bpData.put("IXDADEXVitalDataPositioningIndicatorKey", vitalData.getMeasurementValue());
                    break;

                case 16:
                    bpData.put("IXDADEXVitalDataMeanArterialPressureKey", vitalData.getMeasurementValue());
                    break;

                case 25:
                    bpData.put("IXDADEXVitalDataDateEnableKey", vitalData.getMeasurementValue());
                    break;

                case 33:
                    bpData.put("IXDADEXVitalDataErrorCodeKey", vitalData.getMeasurementValue());
                    break;

                case 21:
                    bpData.put("IXDADEXVitalDataInternalTemperatureKey", vitalData.getMeasurementValue());
                    break;

                case 24:
                    // The raw value is cast to int and scaled by its exponent; for example, 35
                    // with exponent -1 is stored as a float near 3.5.
                    float measurementMETs = calcExponent((int) vitalData.getMeasurementValue(), vitalData.getExponent());
                    bpData.put("IXDADEXVitalDataMeasurementMETsKey", measurementMETs);
                    break;

                case 32:
                    bpData.put("IXDADEXVitalDataErrorDetailsKey", vitalData.getMeasurementValue());
                    break;

                case 22:
                    bpData.put("IXDADEXVitalDataMeasurementStartingMethodKey", vitalData.getMeasurementValue());
                    break;

                case 36:
                    bpData.put("IXDADEXVitalDataTimeDifferenceKey", vitalData.getMeasurementValue());
                    break;

                case 13:
                    bpData.put("IXDADEXVitalDataIrregularPulseDetectionFlagKey", vitalData.getMeasurementValue());
                    break;

                case 41:
                    // For nightwatch
                    bpData.put("IXDADEXVitalDataErrorCodeNightModeKey", vitalData.getMeasurementValue());
                    break;

                case 40:
                    // For nightwatch
                    bpData.put("IXDADEXVitalDataMeasurementKindNightModeKey", vitalData.getMeasurementValue());
                    break;

                case 44:
                    // For nightwatch
                    long measurementStartDate = vitalData.getMeasurementValue();
                    // The raw value is turned into a string and passed with the entry's time zone
                    // to TimeUtil. The stored value is whatever getUnixTimeWithCalendar returns,
                    // not the raw number.
                    bpData.put("IXDADEXVitalDataMeasurementStartDateNightModeKey", TimeUtil.getUnixTimeWithCalendar(TimeUtil.getDateWithLongValueAndTimeZone(String.valueOf(measurementStartDate), vitalData.getTimeZone())));
                    break;

                case 45:
                    // For nightwatch
                    bpData.put("IXDADEXVitalDataDisplayedErrorCodeNightModeKey", vitalData.getMeasurementValue());
                    break;

                case 42:
                    // For nightwatch
                    bpData.put("IXDADEXVitalDataCountMeasurementSuccessNightModeKey", vitalData.getMeasurementValue());
                    break;

                case 43:
                    // For nightwatch
                    bpData.put("IXDADEXVitalDataCountMeasurementErrorNightModeKey", vitalData.getMeasurementValue());
                    break;

                case 11:
                    bpData.put("IXDADEXVitalDataArtifactDetectionKey", vitalData.getMeasurementValue());
                    break;

                case 12:
                    bpData.put("IXDADEXVitalDataIHBDetectionKey", vitalData.getMeasurementValue());
                    break;

                case 39:
                    bpData.put("IXDADEXVitalDataAtrialFibrillationModeKey", vitalData.getMeasurementValue());
                    break;

                case 14:
                    bpData.put("IXDADEXVitalDataMovementDetectionFlagKey", vitalData.getMeasurementValue());
                    break;

                case 17:
                    bpData.put("IXDADEXVitalDataPulseRateDetectionFlagKey", vitalData.getMeasurementValue());
                    break;

                case 15:
                    bpData.put("IXDADEXVitalDataCuffWrapDetectionFlagKey", vitalData.getMeasurementValue());
                    break;

                case 18:
                    bpData.put("IXDADEXVitalDataPositionDetectionFlagKey", vitalData.getMeasurementValue());
                    break;

                case 35:
                    bpData.put("IXDADEXVitalDataAtrialFibrillationDetectionFlagKey", vitalData.getMeasurementValue());
                    break;
            }
        }
        // vitalData is null only for an empty bundle, and then the map stays empty. Otherwise
        // these four fields come from the last entry only.
        if (vitalData != null) {
            // SimpleDateFormat formats in the JVM's default time zone, so the date key holds local
            // wall-clock text, while the start date key keeps the raw milliseconds.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            bpData.put("IXDADEXVitalDataMeasurementDateKey", df.format(new Date(vitalData.getStartDateUtc())));
            bpData.put("IXDADEXVitalDataMeasurementStartDateKey", vitalData.getStartDateUtc());
            bpData.put("IXDADEXVitalDataSequenceKey", vitalData.getSeqNum());
            bpData.put("IXDADEXVitalDataUserIdKey", vitalData.getUserId());
        }
        return bpData;
    }

    /**
     * Builds one activity map. Each daily total entry becomes a nested map, keyed by its index
     * name, that holds the scaled total and a list of the divided entries with the same index id,
     * meaning those with both an actual start date and a period. Ids 592, 595 and 596 go straight
     * into the outer map. Other ids are either picked up as divided entries of a listed id or
     * ignored.
     */
    private HashMap<String, Object> parseActivityDataBundle(ArrayList<VitalParseData> vitalDataList) {
        HashMap<String, Object> activityData = new HashMap<>();
        VitalParseData vitalData = null;

        for (VitalParseData vitalData1 : vitalDataList) {
            vitalData = vitalData1;

            switch (vitalData.getIndexId()) {

                case 513:
                case 514:
                case 519:
                case 520:
                case 521:
                case 545:
                case 576:
                    // Only the daily total entry (no actual start date and no period) starts an aggregate
                    if (vitalData.getActualStartDateUtc() != 0 || vitalData.getPeriod() != 0) {
                        // Divided entries leave the switch here; the inner loop gathers them once
                        // their daily total entry is reached.
                        break;
                    }
                    HashMap<String, Object> actData = new HashMap<>();
                    actData.put("IXDADEXActivityDataStartDateKey", vitalData.getStartDateUtc());
                    actData.put("IXDADEXActivityDataSequenceKey", vitalData.getSeqNum());
                    actData.put("IXDADEXActivityDataMeasurementKey", calcExponent((int) vitalData.getMeasurementValue(), vitalData.getExponent()));

                    // Raw list of maps, one per divided entry, in bundle order.
                    ArrayList dividedData = new ArrayList();
                    double actTotal = 0;
                    for (VitalParseData vitalParseData : vitalDataList) {
                        // Rescans the whole bundle for each daily total, so divided entries may
                        // come before or after their total in the list.
                        if (vitalParseData.getIndexId() == vitalData.getIndexId() && vitalParseData.getActualStartDateUtc() != 0 && vitalParseData.getPeriod() != 0) {
                            HashMap<String, Object> dataDividedData = new HashMap<>();

                            dataDividedData.put("IXDADEXActivityDividedDataStartDateKey", vitalParseData.getActualStartDateUtc());
                            dataDividedData.put("IXDADEXActivityDividedDataPeriodTimeKey", vitalParseData.getPeriod());

                            float calculatedValue = calcExponent((int) vitalParseData.getMeasurementValue(), vitalParseData.getExponent());
                            dataDividedData.put("IXDADEXActivityDividedDataMeasurementKey", calculatedValue);

                            if (vitalParseData.getMetaDataValues() != null) {
                                dataDividedData.put("IXDADEXActivityDividedDataMeasurementDetailsKey", convertMetaDataToList(vitalParseData.getMetaDataValues()));
                            }

                            // Running sum of the scaled divided values, kept as a double. Example:
                            // divided values 120 and 80 with exponent 0 give 200.0.
                            actTotal += calculatedValue;
                            dividedData.add(dataDividedData);
                        }
                    }
                    actData.put("IXDADEXActivityDataDividedDataKey", dividedData);

                    // These totals are the sum of the divided data
                    if (vitalData.getIndexId() == 519 || vitalData.getIndexId() == 520 || vitalData.getIndexId() == 521) {
                        // For 519, 520 and 521, this replaces the scaled float put earlier with
                        // the Double sum, so consumers see a different boxed type for these ids.
                        // Example: a device total of 210 with divided parts 120 and 80 is stored
                        // as 200.0.
                        actData.put("IXDADEXActivityDataMeasurementKey", actTotal);
                    }
                    // Every id that reaches this line has a name in getActivityIndexName, so the
                    // empty-name check only takes effect for ids added to the case list without a
                    // name. A second total entry for the same id replaces the first nested map.
                    String activityIndexName = getActivityIndexName(vitalData.getIndexId());
                    if (!activityIndexName.isEmpty()){
                        activityData.put(activityIndexName, actData);
                    }
                    break;

                case 592:
                    // Scaled like the totals; for example, 855 with exponent -1 gives a float near
                    // 85.5.
                    activityData.put("IXDADEXActivityAchievementRateKey", calcExponent((int) vitalData.getMeasurementValue(), vitalData.getExponent()));
                    break;

                case 595:
                    activityData.put("IXDADEXActivityTargetStepsKey", vitalData.getMeasurementValue());
                    break;

                case 596:
                    activityData.put("IXDADEXActivityTimeDifferenceKey", vitalData.getMeasurementValue());
                    break;
            }
        }
        // As in the other parsers, start date, sequence and user id come from the last entry of
        // the bundle, and an empty bundle yields an empty map.
        if (vitalData != null) {
            activityData.put("IXDADEXActivityStartDateKey", vitalData.getStartDateUtc());
            activityData.put("IXDADEXActivitySequenceNumberKey", vitalData.getSeqNum());
            activityData.put("IXDADEXActivityUserIdKey", vitalData.getUserId());
        }

        return activityData;
    }

    /**
     * Builds one sleep map. Ids 1025 to 1027 are offsets in seconds from the record's start and
     * are turned into absolute millisecond times. Ids 1029 and 1033 are scaled, 1031 expands its
     * metadata string, and the rest are stored raw.
     */
    private HashMap<String, Object> parseSleepingDataBundle(ArrayList<VitalParseData> vitalDataList) {
        HashMap<String, Object> sleepData = new HashMap<>();

        VitalParseData vitalData = null;
        long measurementValue;

        for (VitalParseData vitalData1 : vitalDataList) {
            vitalData = vitalData1;
            switch (vitalData.getIndexId()) {
                case 1025:
                    // The start is cut to whole seconds before the offset is added, then
                    // multiplied back. Example: a start of 1,000,000,500 ms with value 3,600 gives
                    // 1,003,600 s, stored as 1,003,600,000 ms, so the 500 ms are dropped.
                    measurementValue = (vitalData.getStartDateUtc() / 1000);
                    measurementValue += vitalData.getMeasurementValue();
                    sleepData.put("IXDADEXSleepTimeInBedKey", (measurementValue * 1000));
                    break;

                case 1026:
                    measurementValue = (vitalData.getStartDateUtc() / 1000);
                    measurementValue += vitalData.getMeasurementValue();
                    sleepData.put("IXDADEXSleepSleepOnsetTimeKey", (measurementValue * 1000));
                    break;

                case 1027:
                    measurementValue = (vitalData.getStartDateUtc() / 1000);
                    measurementValue += vitalData.getMeasurementValue();
                    sleepData.put("IXDADEXSleepWakeTimeKey", measurementValue * 1000);
                    break;

                case 1028:
                    sleepData.put("IXDADEXSleepTotalSleepTimeKey", vitalData.getMeasurementValue());
                    break;

                case 1029:
                    sleepData.put("IXDADEXSleepSleepEfficiencyKey", calcExponent((int) vitalData.getMeasurementValue(), vitalData.getExponent()));
                    break;

                case 1030:
                    sleepData.put("IXDADEXSleepArousalDuringSleepTimeKey", vitalData.getMeasurementValue());
                    break;

                case 1031:
                    // Without metadata, the key is left out rather than set to an empty list.
                    if (vitalData.getMetaDataValues() != null) {
                        sleepData.put("IXDADEXSleepBodyMotionLevelKey", convertMetaDataToList(vitalData.getMetaDataValues()));
                    }
                    break;

                case 1032:
                    sleepData.put("IXDADEXSleepWakeupModeKey", vitalData.getMeasurementValue());
                    break;

                case 1033:
                    sleepData.put("IXDADEXSleepAchievementRateKey", calcExponent((int) vitalData.getMeasurementValue(), vitalData.getExponent()));
                    break;

                case 1034:
                    sleepData.put("IXDADEXSleepTargetTimeKey", vitalData.getMeasurementValue());
                    break;

                case 1035:
                    sleepData.put("IXDADEXSleepTimeDifferenceKey", vitalData.getMeasurementValue());
                    break;
            }
        }

        // The end date is read only here, from the last entry, together with the start date.
        if (vitalData != null) {
            sleepData.put("IXDADEXSleepDataStartDateKey", vitalData.getStartDateUtc());
            sleepData.put("IXDADEXSleepDataEndDateKey", vitalData.getEndDateUtc());
            sleepData.put("IXDADEXSleepDataSequenceKey", vitalData.getSeqNum());
            sleepData.put("IXDADEXSleepDataUserIdKey", vitalData.getUserId());
        }
        return sleepData;
    }

    /**
     * Builds one record map from two ids. 61441 contributes its start date rather than its value,
     * and 61444 contributes its raw value. Sequence and user id come from the last entry.
     */
    private HashMap<String, Object> parseRecordDataBundle(ArrayList<VitalParseData> vitalDataList) {
        HashMap<String, Object> recordData = new HashMap<>();

        VitalParseData vitalData = null;

        for (VitalParseData vitalData1 : vitalDataList) {
            vitalData = vitalData1;

            if (vitalData.getIndexId() == 61441) {
                recordData.put("IXDADEXRecordDataDateKey", vitalData.getStartDateUtc());
            }
            if (vitalData.getIndexId() == 61444) {
                recordData.put("IXDADEXRecordDataTimeDifferenceKey", vitalData.getMeasurementValue());
            }
        }

        if (vitalData != null) {
            recordData.put("IXDADEXRecordDataSequenceKey", vitalData.getSeqNum());
            recordData.put("IXDADEXRecordDataUserIdKey", vitalData.getUserId());
        }

        return recordData;
    }

    /**
     * Builds one weight map. Values for 257, 291, 259, 262 and 261 are scaled when they are not
     * negative, while 264, 265, 258, 266, 263 and 260 are stored raw.
     */
    private HashMap<String, Object> parseWeightDataBundle(ArrayList<VitalParseData> vitalDataList) {
        HashMap<String, Object> weightDataObj = new HashMap<>();

        VitalParseData vitalData = null;

        for (VitalParseData vitalData1 : vitalDataList) {
            vitalData = vitalData1;
            switch (vitalData.getIndexId()) {
                case 257:

                    // Negative values are stored as they are, without applying the exponent
                    if (vitalData.getMeasurementValue() < 0) {
                        // Example: a raw -1 is stored as -1.0f even with exponent -1, while a raw
                        // 655 with exponent -1 becomes a float near 65.5.
                        weightDataObj.put("IXDADEXWeightKey", (float) vitalData.getMeasurementValue());
                    } else {
                        weightDataObj.put("IXDADEXWeightKey", calcExponent((int) vitalData.getMeasurementValue(), vitalData.getExponent()));
                    }
                    break;

                case 291:

                    if (vitalData.getMeasurementValue() < 0) {
                        weightDataObj.put("IXDADEXWeightLbsKey", (float) vitalData.getMeasurementValue());
                    } else {
                        weightDataObj.put("IXDADEXWeightLbsKey", calcExponent((int) vitalData.getMeasurementValue(), vitalData.getExponent()));
                    }
                    break;

                case 259:

                    if (vitalData.getMeasurementValue() < 0) {
                        weightDataObj.put("IXDADEXWeightBodyFatPercentageKey", (float) vitalData.getMeasurementValue());
                    } else {
                        weightDataObj.put("IXDADEXWeightBodyFatPercentageKey", calcExponent((int) vitalData.getMeasurementValue(), vitalData.getExponent()));
                    }
                    break;

                case 262:

                    if (vitalData.getMeasurementValue() < 0) {
                        weightDataObj.put("IXDADEXWeightBMIKey", (float) vitalData.getMeasurementValue());
                    } else {
                        weightDataObj.put("IXDADEXWeightBMIKey", calcExponent((int) vitalData.getMeasurementValue(), vitalData.getExponent()));
                    }
                    break;

                case 261:

                    if (vitalData.getMeasurementValue() < 0) {
                        weightDataObj.put("IXDADEXWeightSkeletalMusclePercentageKey", (float) vitalData.getMeasurementValue());
                    } else {
                        weightDataObj.put("IXDADEXWeightSkeletalMusclePercentageKey", calcExponent((int) vitalData.getMeasurementValue(), vitalData.getExponent()));
                    }
                    break;

                // Stored raw, without scaling by the exponent.
                case 264:
                    weightDataObj.put("IXDADEXWeightVisceralFatLevelKey", vitalData.getMeasurementValue());
                    break;

                case 265:
                    weightDataObj.put("IXDADEXWeightVisceralFatLevelClassificationKey", vitalData.getMeasurementValue());
                    break;

                case 258:
                    weightDataObj.put("IXDADEXWeightBodyFatLevelClassificationKey", vitalData.getMeasurementValue());
                    break;

                case 266:
                    weightDataObj.put("IXDADEXWeightSkeletalMuscleLevelClassificationKey", vitalData.getMeasurementValue());
                    break;

                // The results of the following values are not stored
                case 267:
                    calcExponent((int) vitalData.getMeasurementValue(), vitalData.getExponent());
                    break;

                case 263:
                    weightDataObj.put("IXDADEXWeightBodyAgeKey", vitalData.getMeasurementValue());
                    break;

                case 268:
                    calcExponent((int) vitalData.getMeasurementValue(), vitalData.getExponent());
                    break;

                case 269:
                    calcExponent((int) vitalData.getMeasurementValue(), vitalData.getExponent());
                    break;

                case 270:
                    calcExponent((int) vitalData.getMeasurementValue(), vitalData.getExponent());
                    break;

                case 260:
                    weightDataObj.put("IXDADEXWeightRestingMetabolismKey", vitalData.getMeasurementValue());
                    break;
            }

            // Runs for every entry, so the date, sequence and user id keys end up holding the last
            // entry's values, the same outcome as the after-loop blocks of the other parsers.
            if (vitalData != null) {
                weightDataObj.put("IXDADEXWeightDataStartDateKey", vitalData.getStartDateUtc());
                weightDataObj.put("IXDADEXWeightDataSequenceKey", vitalData.getSeqNum());
                weightDataObj.put("IXDADEXWeightDataUserIdKey", vitalData.getUserId());
            }
        }

        return weightDataObj;
    }

    /**
     * Builds one wheeze map from ids 3586 to 3589, each stored raw; other ids in the bundle are
     * ignored.
     */
    private HashMap<String, Object> parseWheezeDataBundle(ArrayList<VitalParseData> vitalDataList) {
        HashMap<String, Object> wheezeData = new HashMap<>();

        VitalParseData vitalData = null;

        for (VitalParseData vitalParseData : vitalDataList) {
            vitalData = vitalParseData;
            switch (vitalData.getIndexId()) {
                case 3586:
                    wheezeData.put("IXDADEXWheezeKey", vitalData.getMeasurementValue());
                    break;

                case 3589:
                    wheezeData.put("IXDADEXWheezeErrorSurroundingNoiseKey", vitalData.getMeasurementValue());
                    break;

                case 3587:
                    wheezeData.put("IXDADEXWheezeErrorNoiseKey", vitalData.getMeasurementValue());
                    break;

                case 3588:
                    wheezeData.put("IXDADEXWheezeErrorDecreaseBreathingSoundLevelKey", vitalData.getMeasurementValue());
                    break;
            }
        }

        if (vitalData != null) {
            wheezeData.put("IXDADEXWheezeDataStartDateKey", vitalData.getStartDateUtc());
            wheezeData.put("IXDADEXWheezeDataSequenceKey", vitalData.getSeqNum());
            wheezeData.put("IXDADEXWheezeDataUserIdKey", vitalData.getUserId());
        }

        return wheezeData;
    }

    /**
     * Builds one pulse oximeter map from ids 1537 to 1541, all stored raw; other ids are ignored.
     */
    private HashMap<String, Object> parsePulseOximeterDataBundle(ArrayList<VitalParseData> vitalDataList) {
        HashMap<String, Object> pulseOximeterData = new HashMap<>();

        VitalParseData vitalData = null;

        for (VitalParseData vitalParseData : vitalDataList) {
            vitalData = vitalParseData;
            switch (vitalData.getIndexId()) {
                case 1537:
                    pulseOximeterData.put("OMRONPulseOximeterSPO2LevelKey", vitalData.getMeasurementValue());
                    break;

                case 1538:
                    pulseOximeterData.put("IXDADEXPulseOximeterPulseRateKey", vitalData.getMeasurementValue());
                    break;

                case 1539:
                    pulseOximeterData.put("IXDADEXPulseOximeterAmplitudeKey", vitalData.getMeasurementValue());
                    break;

                case 1540:
                    pulseOximeterData.put("IXDADEXPulseOximeterMeasurementSupportFieldKey", vitalData.getMeasurementValue());
                    break;

                case 1541:
                    pulseOximeterData.put("IXDADEXPulseOximeterSensorStatusKey", vitalData.getMeasurementValue());
                    break;
            }

            // Rewritten for each entry, so the last entry's values remain.
            if (vitalData != null) {
                pulseOximeterData.put("IXDADEXPulseOximeterDataStartDateKey", vitalData.getStartDateUtc());
                pulseOximeterData.put("IXDADEXPulseOximeterDataSequenceKey", vitalData.getSeqNum());
                pulseOximeterData.put("IXDADEXPulseOximeterDataUserIdKey", vitalData.getUserId());
            }
        }

        return pulseOximeterData;
    }

    /**
     * Flattens one blood glucose record (index ids 0x0901 concentration, in the unit of its entry,
     * and 0x0902 meal) into a map keyed by field name, with the record's start date, sequence
     * number and user id.
     */
    private HashMap<String, Object> parseGlucoseDataBundle(ArrayList<VitalParseData> vitalDataList) {
        HashMap<String, Object> glucoseData = new HashMap<>();

        for (VitalParseData vitalData : vitalDataList) {
            switch (vitalData.getIndexId()) {
                case 2305:
                    glucoseData.put("IXDADEXGlucoseConcentrationKey", calcExponent((int) vitalData.getMeasurementValue(), vitalData.getExponent()));
                    glucoseData.put("IXDADEXGlucoseUnitKey", vitalData.getUnit());
                    break;

                case 2306:
                    glucoseData.put("IXDADEXGlucoseMealKey", vitalData.getMeasurementValue());
                    break;
            }
            // Written for each entry without a null check. An empty bundle never enters the loop
            // and returns an empty map; otherwise the last entry's values remain.
            glucoseData.put("IXDADEXGlucoseDataStartDateKey", vitalData.getStartDateUtc());
            glucoseData.put("IXDADEXGlucoseDataSequenceKey", vitalData.getSeqNum());
            glucoseData.put("IXDADEXGlucoseDataUserIdKey", vitalData.getUserId());
        }

        return glucoseData;
    }

    /**
     * Builds a single temperature map from mThermometerData and files it under the temperature
     * key. Each call adds one more map to the same list.
     */
    public EquipmentData parseTemperatureDataBundleToEquipmentData() {

        HashMap<String, Object> tempDataObj = new HashMap<>();

        tempDataObj.put("IXDADEXTemperatureDeviceModelKey", mThermometerData.model);
        // getTemp() is converted with floatValue, so the stored reading is a Float.
        tempDataObj.put("IXDADEXTemperatureKey", mThermometerData.getTemp().floatValue());
        // Unit 0 is kept as 0, and any other unit code is stored as 1.
        if (mThermometerData.getTempUnit() == 0) {
            tempDataObj.put("IXDADEXTemperatureUnitKey", 0);
        } else {
            tempDataObj.put("IXDADEXTemperatureUnitKey", 1);
        }

        // High takes precedence: if both flags are set the level is 1, and if neither is set the
        // level key is absent.
        if (mThermometerData.isTempHigh()) {
            tempDataObj.put("IXDADEXTemperatureLevelKey", 1);
        } else if (mThermometerData.isTempLow()) {
            tempDataObj.put("IXDADEXTemperatureLevelKey", 0);
        }

        // Only element 1 of bodyTemp is read, and if it is null the Celsius key is left out. Its
        // integer value is scaled; for example, 365 with exponent -1 gives a float near 36.5.
        if (mThermometerData.bodyTemp[1] != null) {

            VitalData temp = mThermometerData.bodyTemp[1];

            tempDataObj.put("IXDADEXTemperatureCelsiusKey", calcExponent(temp.value, temp.exponent));
        }

        tempDataObj.put("IXDADEXTemperatureDataSequenceKey", mThermometerData.sequence);
        // Milliseconds of the reading's Calendar timestamp.
        tempDataObj.put("IXDADEXTemperatureDataStartDateKey", mThermometerData.dateTime.getTimeInMillis());
        // The user id is fixed at 1, whatever the device data says.
        tempDataObj.put("IXDADEXTemperatureDataUserIdKey", 1);

        temperatureDataList.add(tempDataObj);

        if (temperatureDataList.size() > 0) {
            mVitalDataFinalList.put("IXDADEXVitalDataTemperatureKey", temperatureDataList);
        }
        return new EquipmentData(mVitalDataFinalList);
    }

    /*  Calculating the value using Exponent */
    private static float calcExponent(int measurementValue, int exponent) {
        // Computes measurementValue × 10^exponent in BigDecimal and rounds the result to float. A
        // negative exponent raises the float 1/10 to the power of -exponent. That float is
        // converted exactly, so the factor carries its binary approximation, and 655 with exponent
        // -1 yields a float near 65.5 rather than an exact decimal.
        BigDecimal exponentRes = null;
        float calcExponent;

        if (exponent < 0) {
            float exponentValue = (1 / BASE_TEN);
            exponentRes = new BigDecimal(exponentValue).pow(-exponent);
        } else {
            exponentRes = new BigDecimal(BASE_TEN).pow(exponent);
        }

        if (exponentRes != null) {

            // new BigDecimal(int) is exact, so the product is rounded only once, at floatValue
            // below.
            BigDecimal finalValue = new BigDecimal(measurementValue).multiply(exponentRes);

            if (finalValue != null) {
                calcExponent = finalValue.floatValue();
                // A product beyond float range becomes infinity, and then the raw value is
                // returned unscaled. Example: 1 with exponent 40 exceeds Float.MAX_VALUE, so 1.0f
                // is returned.
                if (Float.NEGATIVE_INFINITY < calcExponent && Float.POSITIVE_INFINITY > calcExponent) {
                    return calcExponent;
                }
            }
        }
        return (float) measurementValue;
    }

    /**
     * Parses a metadata string of bracketed triples into a list of three-element lists; for
     * example, [[1,2,3],[4,5,6]] becomes [1,2,3] and [4,5,6], with each number converted by
     * Utility.convertToInt. The argument must not be null, since isEmpty is called on it, and an
     * empty string gives an empty list.
     */
    private static ArrayList convertMetaDataToList(String metaData) {

        ArrayList resMetaData = new ArrayList();

        if (!metaData.isEmpty()) {

            // Collapses only the first outer pair of brackets, so [[1,2,3],[4,5,6]] becomes
            // [1,2,3],[4,5,6].
            metaData = metaData.replaceFirst("\\[\\[", "\\[");
            metaData = metaData.replaceFirst("\\]\\]", "\\]");

            // Splitting on "],[" leaves a stray bracket on the first and last pieces, for example
            // "[1,2,3" and "4,5,6]", which the next two replacements strip.
            String[] metaDataArray = metaData.split("\\],\\[");

            for (String metaDataItem : metaDataArray) {
                ArrayList metaDataList = new ArrayList();
                metaDataItem = metaDataItem.replaceFirst("\\[", "");
                metaDataItem = metaDataItem.replaceFirst("\\]", "");
                String[] data = metaDataItem.split(",");
                // Only the first three fields are kept. A group with fewer than three fields
                // throws ArrayIndexOutOfBoundsException, and any extra fields are ignored.
                metaDataList.add(Utility.convertToInt(data[0]));
                metaDataList.add(Utility.convertToInt(data[1]));
                metaDataList.add(Utility.convertToInt(data[2]));
                resMetaData.add(metaDataList);
            }
        }
        return resMetaData;
    }

    /**
     * Maps an activity index id to the key under which its nested map is stored. Ids without a
     * name get an empty string, which makes the caller drop that entry.
     */
    private String getActivityIndexName(int indexId){
        String indexName;
        switch (indexId) {
            case 513:
                indexName = "IXDADEXActivityStepsPerDay";
                break;

            case 514:
                indexName = "IXDADEXActivityAerobicStepsPerDay";
                break;

            case 515:
                indexName = "IXDADEXActivityExStepsPerDay";
                break;

            case 516:
                indexName = "IXDADEXActivityBriskWalkingStepsPerDay";
                break;

            case 517:
                indexName = "IXDADEXActivityAscendingStairsStepsPerDay";
                break;

            case 518:
                indexName = "IXDADEXActivityAscendingStairsStepsPerDayForSum";
                break;

            case 519:
                indexName = "IXDADEXActivityNormalStepsPerDay";
                break;

            case 520:
                indexName = "IXDADEXActivityJoggingStepsPerDay";
                break;

            case 521:
                indexName = "IXDADEXActivityFastStepsPerDay";
                break;

            case 544:
                indexName = "IXDADEXActivityCaloriesPerDay";
                break;

            case 545:
                indexName = "IXDADEXActivityWalkingCaloriesPerDay";
                break;

            case 546:
                indexName = "IXDADEXActivityActivityCaloriesPerDay";
                break;

            case 547:
                indexName = "IXDADEXActivityMediumAndHighActivityCaloriesPerDay";
                break;

            case 548:
                indexName = "IXDADEXActivityTotalCaloriesPerDay";
                break;

            case 549:
                indexName = "IXDADEXActivityTargetActivityCalories";
                break;

            case 576:
                indexName = "IXDADEXActivityDistancePerDay";
                break;

            case 577:
                indexName = "IXDADEXActivityEquippingFlag";
                break;

            case 578:
                indexName = "IXDADEXActivityNotRecordedFlag";
                break;

            case 579:
                indexName = "IXDADEXActivityAmountFatBurnedPerDay";
                break;

            case 580:
                indexName = "IXDADEXActivityAmountExPerDay";
                break;

            case 581:
                indexName = "IXDADEXActivityAmountExWalkingPerDay";
                break;

            case 582:
                indexName = "IXDADEXActivityBasalMetabolism";
                break;

            case 583:
                indexName = "IXDADEXActivityActivityTimeSedentary";
                break;

            case 584:
                indexName = "IXDADEXActivityActivityTimeLowIntensity";
                break;

            case 585:
                indexName = "IXDADEXActivityActivityTimeModerateIntensity";
                break;

            case 586:
                indexName = "IXDADEXActivityActivityTimeHighIntensity";
                break;

            case 587:
                indexName = "IXDADEXActivityExerciseIntensity";
                break;

            case 588:
                indexName = "IXDADEXActivityKindOfExercises";
                break;

            default:
                indexName = "";
        }
        return indexName;
    }
}
