/*
 * Turns a nested Android Bundle of device measurements into VitalParseData records, one
 * measurement at a time. initializeLibraryBundle must run first: it stores the header values and
 * builds the user-id key list plus the first user's measurement-key list. After that,
 * getNextLibraryBundle or parseLibraryBundle each read the measurement at the current pair of
 * positions, advance the measurement position, and let checkAndUpdateLibraryBundlePosition move on
 * to the next user once a user's keys are used up. hasNextLibraryBundle predicts from the same two
 * positions whether another call will find data. An arrhythmia flag is carried between calls
 * within one user and cleared when the parser moves to another user.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.provider;

import android.os.Bundle;
import android.text.TextUtils;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.TimeUtil;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.IxdadexUtility.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class VitalDataParser {

    /**
     * Log tag shared by every DebugLog call in this class.
     */
    private static final String TAG = DebugLog.getLogTag(VitalDataParser.class);
    //boolean varable for detect arrhythmia
    private boolean isDetectArrhythmia;

    // Library's bundle list:Main
    private Bundle mBundleMain;
    // Library's bundle list:ID list in Main
    private ArrayList<String> mBundleUserIdList;
    // User Info bundle
    private Bundle mBundleUserInfo;
    // Library's bundle list:Measure data list in User Info
    private ArrayList<String> mBundleMeasureDataList;
    /**
     * Index into mBundleUserIdList of the user being parsed; it only grows until
     * initializeLibraryBundle resets it to 0.
     */
    private int mNextParseBundleUserIdListPos;
    /**
     * Index into mBundleMeasureDataList of the next measurement to read; it is reset to 0 each
     * time the parser moves to another user.
     */
    private int mNextParseBundleMeasureDataListPos;
    /**
     * Header values read once in initializeLibraryBundle and copied into every record produced,
     * including the metadata rows.
     */
    private Calendar mCommunicationStartTime;
    private String mSerialId;
    private String mTimezone;

    /**
     * Number of 5-minute slots scanned for sleep body movement; 288 slots times 5 minutes gives
     * 1440 minutes, matching the one-day cap applied to endOffset in parseLibBundleMetaData.
     */
    private final int MAX_SLEEP_BODY_MOVEMENT_COUNT = 288;

    public VitalDataParser() {
    }

    /**
     * Initialize Library's parser
     *
     * @param bundle
     * @return StatusCode (0: OK, 2: invalid bundle format)
     */
    public int initializeLibraryBundle(Bundle bundle) {
        // Resets all per-run state so one parser instance can be reused on a new bundle; the other
        // methods read the lists created here, so this call must come before them.
        isDetectArrhythmia = false;

        mBundleMain = bundle;

        mNextParseBundleUserIdListPos = 0;
        mNextParseBundleMeasureDataListPos = 0;

        mBundleUserIdList = new ArrayList<String>();
        mBundleMeasureDataList = new ArrayList<String>();

        // The cast throws ClassCastException if the value under this key is not a Calendar; a
        // missing key gives null and status 2.
        mCommunicationStartTime = (Calendar)mBundleMain.get("communicationStartTime");
        if (mCommunicationStartTime == null) {
            DebugLog.e(TAG, "initializeLibraryBundle() communication start time is not exist");
            return 2;
        }
        mSerialId = mBundleMain.getString("serialId");
        if (mSerialId == null) {
            DebugLog.e(TAG, "initializeLibraryBundle() serial id is not exist");
            return 2;
        }
        mTimezone = mBundleMain.getString("timezone");
        if (mTimezone == null) {
            DebugLog.e(TAG, "initializeLibraryBundle() timezone is not exist");
            return 2;
        }
        // Every top-level key other than the three header keys is taken as a user id; later calls
        // pass it to Integer.parseInt, so a non-numeric key throws NumberFormatException there
        // rather than failing here.
        for (String key : mBundleMain.keySet()) {
            if (!key.equals("communicationStartTime")
                    && !key.equals("serialId")
                    && !key.equals("timezone")) {
                mBundleUserIdList.add(key);
            }
        }
        if (mBundleUserIdList.size() <= 0) {
            DebugLog.e(TAG, "initializeLibraryBundle() user id list is not exist");
            return 2;
        }
        // Only the first user's measurement keys are collected here; later users are loaded lazily
        // by checkAndUpdateLibraryBundlePosition.
        mBundleUserInfo = mBundleMain.getBundle(mBundleUserIdList.get(mNextParseBundleUserIdListPos));
        if (mBundleUserInfo == null) {
            DebugLog.e(TAG, "initializeLibraryBundle() user info("
                    + mBundleUserIdList.get(mNextParseBundleUserIdListPos) + ") is not exist");
            return 2;
        }
        // Keys other than these five per-user header keys are measurement index codes in hex text,
        // each mapping to a nested measurement Bundle.
        for (String key2 : mBundleUserInfo.keySet()) {
            if (!key2.equals("startDate")
                    && !key2.equals("endDate")
                    && !key2.equals("sequenceNo")
                    && !key2.equals("totalNo")
                    && !key2.equals("ordinalNo")) {
                mBundleMeasureDataList.add(key2);
            }
        }
        // A user with only header keys is rejected with status 2, so on success there is at least
        // one measurement to read at positions 0 and 0.
        if (mBundleMeasureDataList.size() <= 0) {
            DebugLog.e(TAG, "initializeLibraryBundle() measurement list is not exist");
            return 2;
        }
        return 0;
    }

    /**
     * Check and Update Bundle Position
     *
     * @return StatusCode (0: OK, 1: reached end, 2: invalid bundle format)
     */
    private int checkAndUpdateLibraryBundlePosition() {
        // Check position
        if (mNextParseBundleMeasureDataListPos > mBundleMeasureDataList.size() - 1) {
            // Reset position
            mNextParseBundleMeasureDataListPos = 0;
            // Moving to the next user clears the arrhythmia flag, so a 0x0006 reading from one
            // user never zeroes a 0x0007 reading of another user.
            mNextParseBundleUserIdListPos++;
            isDetectArrhythmia = false;
            // The list is emptied before the end check, so once status 1 is returned, later calls
            // keep returning 1: the position stays past the empty list and the user index keeps
            // growing past the end.
            mBundleMeasureDataList = new ArrayList<String>();

            // Check position
            if (mNextParseBundleUserIdListPos > mBundleUserIdList.size() - 1) {
                // Status 1 means every user has been consumed; callers treat it as a normal end,
                // not as an error.
                return 1;
            }

            // Update user bundle
            mBundleUserInfo = mBundleMain.getBundle(mBundleUserIdList.get(mNextParseBundleUserIdListPos));

            // Bundle.getBundle gives null when the user key holds no Bundle; the user index has
            // already advanced, so a retry skips to the user after this one.
            if (mBundleUserInfo == null) {
                DebugLog.e(TAG, "checkAndUpdateLibraryBundlePosition() user info is not exist."
                        + "user list id=" + mBundleUserIdList.get(mNextParseBundleUserIdListPos));
                return 2;
            }

            // change new measurement data
            for (String key2 : mBundleUserInfo.keySet()) {
                if (!key2.equals("startDate")
                        && !key2.equals("endDate")
                        && !key2.equals("sequenceNo")
                        && !key2.equals("totalNo")
                        && !key2.equals("ordinalNo")) {
                    mBundleMeasureDataList.add(key2);
                }
            }
            // A user bundle with no measurement keys ends parsing with status 2 instead of being
            // skipped.
            if (mBundleMeasureDataList.size() <= 0) {
                DebugLog.e(TAG, "checkAndUpdateLibraryBundlePosition() measurement list is not exist."
                        + "user list id=" + mBundleUserIdList.get(mNextParseBundleUserIdListPos));
                return 2;
            }
        }
        return 0;
    }


    /**
     * Get Next VitalData ARRAY from Library
     *
     * @return VitalParseData ARRAY (NULL: Error)
     */
    public ArrayList<VitalParseData> getNextLibraryBundle() {
        // Result contract: an empty list at the end of data, null on a format error, otherwise the
        // main record first followed by any metadata rows.
        ArrayList<VitalParseData> vitalParseDataList = new ArrayList<>();

        // Check & update bundle position
        int ret = checkAndUpdateLibraryBundlePosition();
        // On the error returns below, the measurement position is not advanced, so calling again
        // retries the same measurement.
        if (ret != 0) {
            if (1 == ret) {
                DebugLog.e(TAG, "getNextLibraryBundle() reached end");
                return vitalParseDataList;
            }
            DebugLog.e(TAG, "getNextLibraryBundle() invalid bundle data");
            return null;
        }

        VitalParseData parseData1 = new VitalParseData();
        // Set Date and Time information
        parseData1.setTransferStartDate(mCommunicationStartTime);
        parseData1.setSerialId(mSerialId);
        parseData1.setTimeZone(mTimezone);

        // Set user id
        parseData1.setUserId(Integer.parseInt(mBundleUserIdList.get(mNextParseBundleUserIdListPos)));
        // Index id
        parseData1.setIndexId(Utility.parseIntHex(mBundleMeasureDataList.get(mNextParseBundleMeasureDataListPos)));

        // Set details of measurement data
        // Start Date/ End Date
        String startDate =  "0";
        // A missing startDate or endDate is passed on as the text "0" rather than rejected, unlike
        // parseLibraryBundle, which requires both keys.
        if (mBundleUserInfo.getString("startDate") != null){
            startDate = mBundleUserInfo.getString("startDate");
        }
        if (!parseData1.setStartDate(startDate))
        {
            DebugLog.e(TAG, "getNextLibraryBundle() failed set start date");
            return null;
        }
        String endDate = "0";
        if  (mBundleUserInfo.getString("endDate") != null){
            endDate = mBundleUserInfo.getString("endDate");
        }
        if (!parseData1.setEndDate(endDate)) {
            DebugLog.e(TAG, "getNextLibraryBundle() failed set end date");
            return null;
        }

        //Sequence No
        parseData1.setSeqNum(mBundleUserInfo.getInt("sequenceNo"));

        // Get next measure data
        Bundle bundle = mBundleUserInfo.getBundle(mBundleMeasureDataList.get(mNextParseBundleMeasureDataListPos));

        long measurementValue;
        // exponent and unit must both be present; without them the measurement is rejected and
        // null is returned.
        if (!bundle.containsKey("exponent") || !bundle.containsKey("unit"))
        {
            DebugLog.e(TAG, "getNextLibraryBundle() key is not exist in measure info. "
                    + "user list id=" + mBundleUserIdList.get(mNextParseBundleUserIdListPos)
                    + ", measure list id=" + mBundleMeasureDataList.get(mNextParseBundleMeasureDataListPos));
            return null;
        }

        // Index codes 0x0401-0x0403 hold time values relative to the start date
        if(parseData1.getIndexId() == 0x0401 ||
           parseData1.getIndexId() == 0x0402 ||
           parseData1.getIndexId() == 0x0403) {
            // The raw value for these codes is passed to TimeUtil together with the start date in
            // UTC, so setStartDate above must have succeeded first.
            long startDateUtc = parseData1.getStartDateUtc();
            long rawMeasurementValue = bundle.getLong("measurement");
            measurementValue = TimeUtil.getOffsetSecondFromLong(startDateUtc, rawMeasurementValue);
            DebugLog.d(TAG, "/IndexId()=" + parseData1.getIndexId() +
                    " /RawMeasurementValue=" + rawMeasurementValue +
                    " /startDateUtc = " + startDateUtc +
                    " /measurementValue=" + measurementValue);
        } else {
            // When the measurement key is absent, the value falls back to the smallest int value
            // (-2147483648) instead of 0.
            measurementValue = bundle.getLong("measurement", -2147483648L);
        }

        // set data
        String indexIdTmpString = mBundleMeasureDataList.get(mNextParseBundleMeasureDataListPos);
        int indexIdTmp = Utility.parseIntHex(indexIdTmpString);

        // set TDF
        if (Utility.getCategoryIdFromIndexId(indexIdTmp) == 2){
            // For category 2 the decision flag is 1 when this is the last part (totalNo equals
            // ordinalNo), otherwise 100; for example totalNo 3 and ordinalNo 2 gives 100, and if
            // both keys are missing getInt returns 0 for each, so the flag is 1.
            if (mBundleUserInfo.getInt("totalNo") == mBundleUserInfo.getInt("ordinalNo")){
                parseData1.setDecisionFlag(1);
            }else{
                parseData1.setDecisionFlag(100);
            }
        }

        //Add arrhythmia and AF detect
        if (indexIdTmp == 0x0006){
            // A 0x0006 value of exactly 1 sets the flag for the rest of this user; any other value
            // leaves the flag as it was.
            DebugLog.v(TAG,"indexId="+indexIdTmp+"/measurementValue="+measurementValue);
                if (measurementValue == 1L){
                    isDetectArrhythmia = true;
                }
        } else if (indexIdTmp == 0x0007) {
            // The 0x0007 value is forced to 0 only if a 0x0006 reading equal to 1 was parsed
            // earlier for the same user, so the result depends on the order of the measurement
            // keys.
            if(isDetectArrhythmia) {
                DebugLog.v(TAG, "isDetectArrhythmia is " + isDetectArrhythmia + "/IndexCode=" + indexIdTmp);
                measurementValue = 0L;
            }
        }

        parseData1.setMeasurementValue(measurementValue);
        // Got Exponent & Unit
        parseData1.setExponent(bundle.getInt("exponent"));
        parseData1.setUnit(bundle.getInt("unit"));
        // The list holds this same object, so when parseLibBundleMetaData later changes
        // parseData1's measurement value the first list entry changes with it.
        vitalParseDataList.add(parseData1);

        // meta Data ARRAY
        ArrayList<Bundle> metaDataBundleList = (ArrayList<Bundle>)bundle.getSerializable("metaData");
        // Absent metadata leaves a one-element list containing only the main record.
        if (metaDataBundleList != null) {
            try {
                parseLibBundleMetaData(metaDataBundleList, vitalParseDataList, parseData1);
            } catch (NullPointerException e) {
                // A failure inside the metadata parse turns the whole result into null, yet the
                // position below is still advanced, so that measurement is not retried.
                vitalParseDataList = null;
            } catch (ArrayIndexOutOfBoundsException e) {
                vitalParseDataList = null;
            }
        }
        mNextParseBundleMeasureDataListPos++;
        return vitalParseDataList;
    }

    /**
     * Parse Meta Data Bundle from Library
     *
     * @param metaDataBundleList
     * @param vitalParseDataList
     * @param parseData1
     */
    private void parseLibBundleMetaData(ArrayList<Bundle> metaDataBundleList,
                                        ArrayList<VitalParseData> vitalParseDataList,
                                        VitalParseData parseData1) throws NullPointerException, ArrayIndexOutOfBoundsException {
        try {
            // Each metadata Bundle carries a start time, an interval and a list of divided
            // entries; each non-null divided entry becomes one extra VitalParseData appended after
            // the main record.
            for (Bundle metaDataBundle : metaDataBundleList) {
                if (metaDataBundle == null) {
                    continue;
                }
                String actualStartDate = metaDataBundle.getString("offsetStartDate");
                if (TextUtils.isEmpty(actualStartDate)) {
                    DebugLog.e(TAG, "parseLibBundleMetaData() offsetStartDate is not exist in measure info.");
                    continue;
                }
                // getInt gives 0 when dividedInterval is absent, so a missing interval is skipped
                // the same way as a zero or negative one.
                int period = metaDataBundle.getInt("dividedInterval");
                if (period <= 0) {
                    DebugLog.e(TAG, "parseLibBundleMetaData() dividedInterval is not exist in measure info.");
                    continue;
                }
                final ArrayList<Bundle> metaDataDetailBundleList =
                        (ArrayList<Bundle>) metaDataBundle.getSerializable("dividedData");

                // A missing dividedData list makes size() throw NullPointerException, which the
                // outer catch logs and rethrows to getNextLibraryBundle.
                for (int index = 0; index < metaDataDetailBundleList.size(); index++) {
                    Bundle metaDataDetailBundle = metaDataDetailBundleList.get(index);
                    if (metaDataDetailBundle == null) {
                        continue;
                    }
                    // Each row copies the main record's header, dates, index, exponent and unit,
                    // and then gets its own start time, period, value and metadata text.
                    VitalParseData parseData2 = new VitalParseData();

                    // Date and Time
                    //   startDate, endDate -> metaDataStartDate, metaDataEndDate
                    parseData2.setTransferStartDate(parseData1.getTransferStartDate());
                    parseData2.setSerialId(parseData1.getSerialId());
                    parseData2.setTimeZone(parseData1.getTimeZone());

                    // Set member
                    parseData2.setUserId(parseData1.getUserId());
                    parseData2.setStartDateUtc(parseData1.getStartDateUtc());
                    parseData2.setEndDateUtc(parseData1.getEndDateUtc());
                    parseData2.setStartDateLocal(parseData1.getStartDateLocal());
                    parseData2.setEndDateLocal(parseData1.getEndDateLocal());
                    parseData2.setSeqNum(parseData1.getSeqNum());
                    parseData2.setIndexId(parseData1.getIndexId());
                    parseData2.setExponent(parseData1.getExponent());
                    parseData2.setUnit(parseData1.getUnit());
                    parseData2.setTransferStartDate(parseData1.getTransferStartDate());
                    parseData2.setUpdateDateUtc(parseData1.getUpdateDateUtc());

                    Calendar cal;
                    if (Utility.getCategoryIdFromIndexId(parseData1.getIndexId()) == 2) {
                        cal = TimeUtil.getDateWithLongValueAndTimeZone(actualStartDate, parseData2.getTimeZone());
                    } else {
                        cal = TimeUtil.getDateWithLongValueAndTimeZone(actualStartDate, parseData2.getTimeZone());
                    }
                    // A start text that TimeUtil cannot turn into a Calendar stops the remaining
                    // divided entries of this metadata Bundle, while the next metadata Bundle is
                    // still tried.
                    if (cal == null) {
                        DebugLog.e(TAG, "parseLibBundleMetaData() startDate is not date");
                        break;
                    }
                    // Row start equals offsetStartDate plus period times index minutes; with
                    // period 5, index 3 starts 15 minutes later. Null entries skipped above still
                    // use up an index, so the gaps stay in the timeline.
                    cal.add(Calendar.MINUTE, period * index);
                    parseData2.setActualStartDateUtc(TimeUtil.getUnixTimeWithCalendar(cal)); // StartDateUtc -> ActualStartDateUtc

                    // period
                    parseData2.setPeriod(period);
                    // Provisional value from representMeasurement, cast to int; for code 0x0407 it
                    // is replaced below by the summary from getDivDbDataValue.
                    parseData2.setMeasurementValue((int) metaDataDetailBundle.getLong("representMeasurement"));

                    StringBuilder metaData = new StringBuilder();
                    metaData.append("[");

                    ArrayList<Bundle> detailDataBundleList = (ArrayList<Bundle>) metaDataDetailBundle.getSerializable("dividedDetails");
                    if (detailDataBundleList == null) {
                        // Without dividedDetails the row is dropped; it is not added to the list.
                        continue;
                    }

                    // Index code 0x0407: sleep body movement
                    if (parseData1.getIndexId() == 0x0407) {
                        // メタデータ分割処理
                        // メタデータ分割時間を取得
                        long startEpochMin = parseData2.getEndDateUtc();
                        long startOffset = parseData2.getActualStartDateUtc();
                        // Sleep length is the main record's end in UTC minus this row's start;
                        // dividing by 60000 expresses it in minutes, treating both values as
                        // milliseconds.
                        long endOffset = (startEpochMin - startOffset);
                        endOffset = endOffset / 60000;
                        DebugLog.d(TAG, "parseLibBundleMetaData /sleepTimeMinutes=" + endOffset);
                        // 1日を超える場合は1日分とする
                        if (endOffset >= 1440) {
                            // 287 * 5 = 1435 minutes, so endOffset / 5 is at most 287 and every
                            // key kept below falls inside the 288 slots scanned later.
                            endOffset = 287 * 5;
                        }
                        DebugLog.d(TAG, "parseLibBundleMetaData /endOffset()=" + endOffset);

                        HashMap<Integer, String> sleepBodyMovementDataMap = new HashMap<>();
                        for (Bundle detailDataBundle : detailDataBundleList) {
                            if (detailDataBundle == null) {
                                continue;
                            }
                            String textData = String.format(Locale.US, "[%d,%d,%d]",
                                    detailDataBundle.getInt("timeOffset"),
                                    detailDataBundle.getInt("timeLength"),
                                    (int) detailDataBundle.getLong("detailMeasurement"));

                            // Entries are grouped into 5-unit slots by timeOffset; offsets 10 and
                            // 12 both land on key 2, and the later entry replaces the earlier one
                            // in the map.
                            int mapKey = detailDataBundle.getInt("timeOffset") / 5;
                            // 運動量の時間オフセットが1日以上分を登録しない
                            if (mapKey <= endOffset / 5) {
                                DebugLog.d(TAG, "sleepBodyMovementDataMap.put mapkey/textData=" + mapKey + "/" + textData);
                                sleepBodyMovementDataMap.put(mapKey, textData);
                            }
                        }

                        // 運動量値数上限設定
                        int sleepBodyMovementDataCount = sleepBodyMovementDataMap.size();
                        DebugLog.d(TAG, "parseLibBundleMetaData /sleepBodyMovementDataMap.size()="
                                + sleepBodyMovementDataCount);

                        int appendDataCount = 0;
                        // Walking slots 0 to 287 in order emits the entries sorted by time offset
                        // whatever order they arrived in; a negative key is stored but never
                        // reached, and the loop then simply runs through all 288 slots.
                        for (int i = 0; i < MAX_SLEEP_BODY_MOVEMENT_COUNT; i++) {
                            String dataValue = sleepBodyMovementDataMap.get(i);
                            if (dataValue == null || dataValue.isEmpty()) {
                                continue;
                            }
                            if (appendDataCount > 0) {
                                metaData.append(",");
                            }
                            metaData.append(dataValue);
                            DebugLog.d(TAG, "parseLibBundleMetaData /metaText.append(dataValue)=" + dataValue);
                            appendDataCount++;
                            DebugLog.d(TAG, "parseLibBundleMetaData /appendDataCount=" + appendDataCount);
                            // Stops once every stored entry has been written, saving the scan of
                            // the remaining empty slots.
                            if (appendDataCount == sleepBodyMovementDataCount) {
                                // 運動量数達成
                                break;
                            }
                        }
                        metaData.append("]");
                        long divDbDataValue = getDivDbDataValue(metaData.toString());
                        // Both the main record and this row get the summary; with several divided
                        // entries each one overwrites the main record again, so the last row's
                        // summary is the one kept.
                        parseData1.setMeasurementValue(divDbDataValue);
                        parseData2.setMeasurementValue(divDbDataValue);
                    } else {
                        // Other codes keep every non-null detail entry in its original order with
                        // no slot grouping and no cap.
                        int sleepMetaDataCount = 0;
                        for (Bundle detailDataBundle : detailDataBundleList) {
                            if (detailDataBundle == null) {
                                continue;
                            }
                            if (sleepMetaDataCount > 0) {
                                metaData.append(",");
                            }
                            metaData.append(String.format(Locale.US, "[%d,%d,%d]",
                                    detailDataBundle.getInt("timeOffset"),
                                    detailDataBundle.getInt("timeLength"),
                                    (int) detailDataBundle.getLong("detailMeasurement")));
                            sleepMetaDataCount++;
                        }
                        metaData.append("]");
                    }
                    // The text has the form "[[offset,length,value],...]", or "[]" when no entries
                    // were kept.
                    parseData2.setMetaDataValues(metaData.toString());
                    vitalParseDataList.add(parseData2);
                }
            }
        } catch (NullPointerException e2) {
            DebugLog.e(TAG, "parseLibBundleMetaData() NullPointerException:" + e2.getMessage());
            // The exception is rethrown so getNextLibraryBundle can discard the whole result for
            // this measurement.
            throw (new NullPointerException("parseLibBundleMetaData() NullPointerException:" + e2.getMessage()));
        } catch (ArrayIndexOutOfBoundsException e2) {
            throw (new ArrayIndexOutOfBoundsException("getDivDbDataValue() ArrayIndexOutOfBoundsException " + e2.getMessage()));
        }
    }

    // get summary value from metaData text
    private int getDivDbDataValue(String metaDataText) throws ArrayIndexOutOfBoundsException{
        // Input is of the form "[[a,b,c],[d,e,f]]". The outer brackets are collapsed, the text is
        // split on "],[" and each part on commas, and index 2 is the measurement. The empty list
        // "[]" leaves a single empty field after splitting, which is skipped.
        int retValue = 0;
        // Each detail with value 0 adds 5 to the result. For "[[0,5,0],[5,5,3],[10,5,0]]" the
        // parts after splitting are "[0,5,0", "5,5,3" and "10,5,0]"; the first and last have value
        // 0, giving 10.
        String[] metaDataArray;
        try {
            // metaData sumValue
            if (!metaDataText.isEmpty()) {
                // Only the first "[[" and the first "]]" are replaced, which fits the single-level
                // list that parseLibBundleMetaData builds.
                metaDataText = metaDataText.replaceFirst("\\[\\[", "\\[");
                String metaDataText2 = metaDataText.replaceFirst("\\]\\]", "\\]");
                metaDataArray = metaDataText2.split("\\],\\[");

                for (String detailsArray : metaDataArray) {
                    detailsArray = detailsArray.replaceFirst("\\[", "");
                    detailsArray = detailsArray.replaceFirst("\\]", "");
                    String[] metaDataArray2;
                    metaDataArray2 = detailsArray.split(",");
                    // The length check skips parts with fewer than three fields, such as the
                    // single empty field that "[]" leaves.
                    if (metaDataArray2.length > 2 && metaDataArray2[2].equals("0")) {
                        retValue = retValue + 5;
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            throw (new ArrayIndexOutOfBoundsException("getDivDbDataValue() ArrayIndexOutOfBoundsException " + e.getMessage()));
        }
        return retValue;
    }

    /**
     * Parse Library's bundle
     *
     * @return VitalParseData
     */
    VitalParseData parseLibraryBundle() {
        // Older single-record variant: it returns a new empty VitalParseData at the end of data,
        // null on a format error, and otherwise one record whose metadata is stored as text
        // instead of being split into extra rows.
        VitalParseData parseData1 = new VitalParseData();

        // Check & update bundle position
        int ret = checkAndUpdateLibraryBundlePosition();
        if (ret != 0) {
            if (1 == ret) {
                DebugLog.e(TAG, "parseLibraryBundle() reached end");
                return parseData1;
            }
            DebugLog.e(TAG, "parseLibraryBundle() invalid bundle data");
            return null;
        }

        // Set Date and Time information
        parseData1.setTransferStartDate(mCommunicationStartTime);
        parseData1.setSerialId(mSerialId);
        parseData1.setTimeZone(mTimezone);

        // Set details of measurement data
        // Start Date/ End Date

        if (mBundleUserInfo.containsKey("startDate")) {
            if (!mBundleUserInfo.containsKey("endDate")) {
                DebugLog.e(TAG, "parseLibraryBundle() key is not exist in user info."
                        + "user list id=" + mBundleUserIdList.get(mNextParseBundleUserIdListPos)
                        + ",measure list id=" + mBundleMeasureDataList.get(mNextParseBundleMeasureDataListPos));
                return null;
            }
        } else {
            DebugLog.e(TAG, "parseLibraryBundle() key is not exist in user info."
                    + "user list id=" + mBundleUserIdList.get(mNextParseBundleUserIdListPos)
                    + ",measure list id=" + mBundleMeasureDataList.get(mNextParseBundleMeasureDataListPos));
            return null;
        }

        // The measurement key must hold a value in the user bundle, although a non-Bundle value
        // still passes this check.
        if (!mBundleUserInfo.containsKey(mBundleMeasureDataList.get(mNextParseBundleMeasureDataListPos)))
        {
            DebugLog.e(TAG, "parseLibraryBundle() key is not exist in user info."
                    + "user list id=" + mBundleUserIdList.get(mNextParseBundleUserIdListPos)
                    + ",measure list id=" + mBundleMeasureDataList.get(mNextParseBundleMeasureDataListPos));
            return null;
        }

        parseData1.setUserId(Integer.parseInt(mBundleUserIdList.get(mNextParseBundleUserIdListPos)));
        parseData1.setIndexId(Utility.parseIntHex(mBundleMeasureDataList.get(mNextParseBundleMeasureDataListPos)));
        if (!parseData1.setStartDate(mBundleUserInfo.getString("startDate")))
        {
            DebugLog.e(TAG, "parseLibraryBundle() failed set start date");
            return null;
        } else {
            if (!parseData1.setEndDate(mBundleUserInfo.getString("endDate")))
            {
                DebugLog.e(TAG, "parseLibraryBundle() failed set end date");
                return null;
            }
        }
        parseData1.setSeqNum(mBundleUserInfo.getInt("sequenceNo"));
        Bundle bundle = mBundleUserInfo.getBundle(mBundleMeasureDataList.get(mNextParseBundleMeasureDataListPos));

        // Got Exponent & Unit
        if (!bundle.containsKey("exponent") || !bundle.containsKey("unit"))
        {
            DebugLog.e(TAG, "parseLibraryBundle() key is not exist in measure info."
                    + "user list id=" + mBundleUserIdList.get(mNextParseBundleUserIdListPos)
                    + ",measure list id=" + mBundleMeasureDataList.get(mNextParseBundleMeasureDataListPos));
            return null;
        }

        // Support AF detect
        String indexIdTemp = mBundleMeasureDataList.get(mNextParseBundleMeasureDataListPos);
        int indexId = Utility.parseIntHex(indexIdTemp);
        int measurementValue = 0;
        // Same arrhythmia rule as getNextLibraryBundle: a 0x0006 value of 1 makes later 0x0007
        // values for this user read as 0.
        if (indexId == 0x0006){
            int arrhythmiaValue = (int) bundle.getLong("measurement");
            DebugLog.v(TAG,"indexId="+indexId+"/arrhthmiaValue="+arrhythmiaValue);
            if (arrhythmiaValue == 1){
                isDetectArrhythmia = true;
            }
        }
        // Measurement is cast to int here; an absent key gives 0, not the smallest int value used
        // by getNextLibraryBundle.
        measurementValue = (int) bundle.getLong("measurement");
        if (isDetectArrhythmia){
            DebugLog.v(TAG,"isDetectArrhythmia is "+isDetectArrhythmia+"/IndexCode="+indexId);
            if (indexId == 0x0007) {
                measurementValue = 0;
            }
        }

        parseData1.setMeasurementValue(measurementValue);
        parseData1.setExponent(bundle.getInt("exponent"));
        parseData1.setUnit(bundle.getInt("unit"));

        // meta Data ARRAY
        ArrayList<Bundle> bundleList = null;
        StringBuilder bundleSb = new StringBuilder("");
        bundleList = (ArrayList<Bundle>)bundle.getSerializable("metaData");
        if (bundleList != null) {
            // Each non-null metadata Bundle adds one bracketed group to bundleSb; the groups are
            // joined with no separator, for example "[...][...]".
            for (Bundle bundle1 : bundleList){
                StringBuilder mataDataSubSb = new StringBuilder();

                if (bundle1 == null) {
                    continue;
                }

                int period;
                long actualStartDate;
                String actualStartDateStr = bundle1.getString("offsetStartDate");
                if (TextUtils.isEmpty(actualStartDateStr)) {
                    DebugLog.e(TAG, "parseLibraryBundle() offsetStartDate is not exist in measure info.");
                    // One metadata Bundle without a start date fails the whole record, unlike
                    // parseLibBundleMetaData, which skips it.
                    return null;
                } else {
                    // Long.parseLong throws NumberFormatException on non-numeric text; actual
                    // start and period are overwritten by each metadata Bundle, so the last one
                    // wins.
                    actualStartDate = Long.parseLong(actualStartDateStr);
                    parseData1.setActualStartDateUtc(actualStartDate);// StartDateUtc ->ActualStartDateUtc
                    period = bundle1.getInt("dividedInterval");
                    parseData1.setPeriod(period);
                    ArrayList<Bundle> bundle1List = (ArrayList<Bundle>) bundle1.getSerializable("dividedData");
                    if (bundle1List != null) {
                        // Each divided entry becomes "[sum,period,[[offset,length,value],...]]".
                        // For details [0,5,2] and [5,5,3] with period 5 this is
                        // "[5,5,[[0,5,2],[5,5,3]]]", and the group becomes
                        // "[[5,5,[[0,5,2],[5,5,3]]]]".
                        for (Bundle bundle2 : bundle1List) {
                            StringBuilder mataDataSubSubSb = new StringBuilder();
                            long represent_measurement = bundle2.getLong("representMeasurement");
                            long detail_measurement = 0;

                            ArrayList<Bundle> bundle2List = (ArrayList<Bundle>) bundle2.getSerializable("dividedDetails");
                            if (bundle2List != null) {
                                mataDataSubSubSb.append("[");
                                for (Bundle bundle3 : bundle2List) {
                                    mataDataSubSubSb.append("[");
                                    // Bundle.get appends the stored objects as text, so the
                                    // printed value keeps its stored type, while the sum below
                                    // reads it with getLong.
                                    mataDataSubSubSb.append(bundle3.get("timeOffset"));
                                    mataDataSubSubSb.append(",");
                                    mataDataSubSubSb.append(bundle3.get("timeLength"));
                                    mataDataSubSubSb.append(",");
                                    mataDataSubSubSb.append(bundle3.get("detailMeasurement"));
                                    detail_measurement += bundle3.getLong("detailMeasurement");
                                    mataDataSubSubSb.append("],");
                                }
                                //Delete last Comma
                                if (',' == mataDataSubSubSb.charAt(mataDataSubSubSb.length() - 1)) {
                                    mataDataSubSubSb.deleteCharAt(mataDataSubSubSb.length() - 1);
                                }
                                mataDataSubSubSb.append("]");
                            }
                            // If dividedDetails was absent, the inner builder stays empty and the
                            // entry renders as "[sum,period,]" with a sum of 0.
                            mataDataSubSb.append("[").append(detail_measurement);
                            mataDataSubSb.append(",").append(period);
                            mataDataSubSb.append(",").append(mataDataSubSubSb).append("]");
                            mataDataSubSb.append(",");
                        }

                        //Delete last Comma
                        if (mataDataSubSb.length() > 0 && ',' == mataDataSubSb.charAt(mataDataSubSb.length() - 1)) {
                            mataDataSubSb.deleteCharAt(mataDataSubSb.length() - 1);
                        }
                    }
                }

                bundleSb.append("[");
                bundleSb.append(mataDataSubSb);
                bundleSb.append("]");
            }
            parseData1.setMetaDataValues(bundleSb.toString());
        }

        // Advanced only on success; every early null return leaves the position unchanged.
        mNextParseBundleMeasureDataListPos++;
        return parseData1;
    }

    /**
     * Confirm next bundle exist or not exist
     *
     * @return true: Parsed data exists / false: No more data
     */
    public boolean hasNextLibraryBundle() {

        // Works on a copy of the user index so checking does not move the parser; it mirrors the
        // first step of checkAndUpdateLibraryBundlePosition.
        int nextParseBundleUserIdListPos = 0;
        nextParseBundleUserIdListPos = mNextParseBundleUserIdListPos;

        if (mNextParseBundleMeasureDataListPos > mBundleMeasureDataList.size() - 1) {
            nextParseBundleUserIdListPos = nextParseBundleUserIdListPos + 1;
        }

        // The check uses indices only: a next user whose bundle is missing or has no measurement
        // keys still yields true, and the following fetch then reports invalid data.
        if (nextParseBundleUserIdListPos > mBundleUserIdList.size() - 1) {
            DebugLog.v(TAG, "hasNextLibraryBundle() reached end");
            return false;
        } else {
            return true;
        }
    }
}
