/*
 * Drives a blood pressure reading from a BLE device through a small state machine kept in state2,
 * on top of what OGSCStpDevice provides. requestVitalData moves state2 to CHECKING_FEATURE, and
 * update, which observes state2, reacts to each new state by reading the feature characteristic or
 * enabling measurement notifications. Characteristic values arrive in onCharacteristicValue, which
 * turns them into events for onVitalDataEvent. That handler parses the feature, then each
 * measurement, and hands each accepted reading onward as GET_VITAL_DATA_OK with a Bundle keyed by
 * user ID. A failed read, failed notification setup or failed feature parse ends the session
 * through cancelConnect.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ogsc;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Observable;

import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLECharacteristic;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.constant.BLEUuids;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OCLEquipmentData;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OGSCErrorCode;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQDevice;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.characteristicAnalyzer.BloodPressureFeatureAnalyzer;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.characteristicAnalyzer.BloodPressureMeasurementAnalyzer;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;

/**
 * This class takes charge of the communication with BLP device.
 */
public final class OGSCBlpDevice extends OGSCStpDevice {

    // ******************************************************************************************
    //  Inner classes definition
    // ******************************************************************************************

    /**
     * These are states which express the state of data transmission operation.
     */
    protected enum BloodPressureState implements Parcelable {
        // ******************************************************************************************
        //  Constants
        // ******************************************************************************************
        NONE,
        /**
         * CHECKING_FEATURE waits for the feature read, SETTING_NOTIFICATION_OF_MEASUREMENT waits
         * for notification to be enabled, and READING_BLOOD_PRESSURE accepts measurement
         * notifications; in NONE every event falls to the default branch of onVitalDataEvent.
         */
        CHECKING_FEATURE,
        SETTING_NOTIFICATION_OF_MEASUREMENT,
        READING_BLOOD_PRESSURE;

        /**
         * Parcels carry only the ordinal, so reading one back relies on the constants keeping the
         * same order; an int outside 0..3 makes values()[...] throw
         * ArrayIndexOutOfBoundsException.
         */
        public final static Creator<BloodPressureState> CREATOR =
                new Creator<BloodPressureState>() {
                    public BloodPressureState createFromParcel(Parcel in) {
                        return BloodPressureState.values()[in.readInt()];
                    }

                    public BloodPressureState[] newArray(int size) {
                        return new BloodPressureState[size];
                    }
                };

        // ******************************************************************************************
        //  Method
        // ******************************************************************************************
        public int describeContents() {
            // No file descriptors or other special objects are written, so the content flags are
            // 0.
            return 0;
        }

        public void writeToParcel(Parcel out, int i) {
            out.writeInt(this.ordinal());
        }
    }

    // ******************************************************************************************
    //  Class variables
    // ******************************************************************************************
    private static final String bloodPressureServiceUuid =
            BLEUuids.Service.BLOOD_PRESSURE.toString();
    /**
     * UUIDs are held as strings so onCharacteristicValue can compare them case-insensitively with
     * the UUID of each incoming characteristic.
     */
    private static final String measurementUuid =
            BLEUuids.Characteristic.BLOOD_PRESSURE_MEASUREMENT.toString();
    private static final String featureUuid =
            BLEUuids.Characteristic.BLOOD_PRESSURE_FEATURE.toString();

    // ******************************************************************************************
    //  Instance variables
    // ******************************************************************************************
    /**
     * This holds the current state of connecting device.
     */
    private StateHolder<BloodPressureState> state2 = new StateHolder<>(BloodPressureState.NONE);

    /**
     * This holds features of BLP device.
     */
    private BloodPressureFeatureAnalyzer bloodPressureFeature = null;

    // ******************************************************************************************
    //  Constructor
    // ******************************************************************************************

    /**
     * Constructor.
     * @param device   instance of OHQDevice
     */
    protected OGSCBlpDevice(OHQDevice device) {
        // The observer is registered right after super(device), so changes made to state2 from
        // then on are delivered to update below.
        super(device);
        // Adds as observer, for state notification.
        state2.addObserver(this);
    }

    // ******************************************************************************************
    //  Methods
    // ******************************************************************************************

    /**
     * Set or cancel notification for specified Characteristic UUID.
     * @param targetUuid uuid to be set
     * @param notify true: notification, false: cancel notification
     * @return Error details.
     */
    private ErrorInfo getCharacteristicError(final String targetUuid, final boolean notify) {
        ErrorInfo ret;
        // Always targets the blood pressure service; the ErrorInfo is passed through unchanged so
        // each caller decides whether to cancel.
        ret = setNotification(targetUuid, bloodPressureServiceUuid, notify);

        return ret;
    }

    /**
     * Event handler which processes an event according to the current state.
     * @param event    action message.
     * @param extras   information of event
     * @return Error details.
     */
    @Override
    protected final ErrorInfo onVitalDataEvent(Event event, Bundle extras) {
        // ret reports only whether the event fitted the current state; a failed feature analysis
        // or a dropped measurement still returns the success value makeError(0), with the failure
        // handled through cancelConnect or by simply not reporting.
        ErrorInfo ret = OGSCErrorCode.makeError(0);
        byte[] data = null;

        // Dispatch is on the current state first, then on the event; an event arriving in the
        // wrong state returns makeError(16) and causes no transition.
        switch (state2.get()) {
            case CHECKING_FEATURE:
                switch (event) {
                    case BLP_CHANGE_FEATURE:
                        if (extras != null) {
                            // When extras is missing, data stays null and goes to analyze
                            // unchanged; only a null return from analyze is treated as a failed
                            // analysis.
                            data = extras.getByteArray("data");
                        }
                        ErrorInfo featureResult;
                        // The parsed feature is kept in the field because every later measurement
                        // needs its support bits to decide which status entries to report.
                        bloodPressureFeature = BloodPressureFeatureAnalyzer.analyze(data);
                        if (bloodPressureFeature != null) {
                            featureResult = OGSCErrorCode.makeError(0);
                        } else {
                            featureResult = OGSCErrorCode.makeError(1);
                            OGSCLog.logError("OGSCBlpDevice", DebugLog.eLogKind.M, featureResult);
                        }

                        if (featureResult.isSuccess()) {
                            // Rather than setting state2 here, a second event is raised; the
                            // BLP_CHECK_FEATURE_OK case below is what moves state2 on, and update
                            // then enables measurement notifications.
                            changeState(Event.BLP_CHECK_FEATURE_OK);
                        } else {
                            // If analyse is failed, command is canceled.
                            cancelConnect(featureResult);
                        }
                        break;
                    case BLP_CHECK_FEATURE_OK:
                        state2.set(BloodPressureState.SETTING_NOTIFICATION_OF_MEASUREMENT);
                        break;
                    default:
                        // Event is not expected in this state.
                        ret = OGSCErrorCode.makeError(16);
                        break;
                }
                break;
            case SETTING_NOTIFICATION_OF_MEASUREMENT:
                switch (event) {
                    case SET_NOTIFICATION_OK:
                        // From here on every measurement notification is handled in the
                        // READING_BLOOD_PRESSURE branch.
                        state2.set(BloodPressureState.READING_BLOOD_PRESSURE);
                        break;
                    case SET_NOTIFICATION_RETRY:
                        state2.set(BloodPressureState.SETTING_NOTIFICATION_OF_MEASUREMENT);
                        break;
                    default:
                        // Event is not expected in this state.
                        ret = OGSCErrorCode.makeError(16);
                        break;
                }
                break;
            case READING_BLOOD_PRESSURE:
                switch (event) {
                    // Each measurement notification is handled on its own, so several arriving in
                    // this state each produce their own GET_VITAL_DATA_OK.
                    case BLP_CHANGE_MEASUREMENT:
                        if (extras != null) {
                            data = extras.getByteArray("data");
                        }
                        BloodPressureMeasurementAnalyzer bloodPressureMeasurement =
                                BloodPressureMeasurementAnalyzer.analyze(data);

                        // A measurement that fails to parse, or that arrives while no feature is
                        // stored, is dropped and ret stays success.
                        if (bloodPressureMeasurement != null && bloodPressureFeature != null) {
                            // User ID resolution: with the user ID flag clear the reading is filed
                            // under user 1; with it set, 0 keeps the default 255, 255 drops the
                            // reading, and any other value, e.g. 3, is used as is.
                            int userId = 255;
                            if (bloodPressureMeasurement.mFlags.mUserIDFlag == 1) {
                                if (bloodPressureMeasurement.mUserID != 0) {
                                    if (bloodPressureMeasurement.mUserID == 255) {
                                        // If get stored data, do nothing.
                                        break;
                                    }
                                    userId = bloodPressureMeasurement.mUserID;
                                }
                            } else {
                                userId = 1;
                            }

                            // userIds is inherited; a reading is sent only when its resolved ID,
                            // e.g. 1 for a reading without the user ID flag, is listed there, and
                            // each break in this block leaves the whole case so nothing is sent.
                            if (userIds == null
                                    || !userIds.contains(userId)) {
                                // If there are no userIds or user ID is not found in them, do nothing.
                                break;
                            }

                            // vitalData collects one Bundle per reported item under a
                            // four-character key, plus sequenceNo and the start and end dates.
                            Bundle vitalData = new Bundle();
                            vitalData.putInt("sequenceNo", 0);
                            // A reading needs a time stamp with non-zero year, month and day;
                            // without one it is logged and dropped by breaking out of the case.
                            if (bloodPressureMeasurement.mFlags.mTimeStampFlag == 1) {
                                if (bloodPressureMeasurement.mTimeStamp == null
                                        || bloodPressureMeasurement.mTimeStamp.mYear == 0
                                        || bloodPressureMeasurement.mTimeStamp.mMonth == 0
                                        || bloodPressureMeasurement.mTimeStamp.mDay == 0) {
                                    OGSCLog.logWarning("OGSCBlpDevice", DebugLog.eLogKind.M, "TimeStamp is illegal.");
                                    break;
                                }
                            } else {
                                OGSCLog.logWarning("OGSCBlpDevice", DebugLog.eLogKind.M, "No timeStamp.");
                                break;
                            }
                            // Calendar months count from 0, so the device's 1-based month is
                            // reduced by one, e.g. month 3 becomes index 2; hours, minutes and
                            // seconds are taken as given.
                            Calendar calendar = new GregorianCalendar(
                                    bloodPressureMeasurement.mTimeStamp.mYear,
                                    bloodPressureMeasurement.mTimeStamp.mMonth - 1,
                                    bloodPressureMeasurement.mTimeStamp.mDay,
                                    bloodPressureMeasurement.mTimeStamp.mHours,
                                    bloodPressureMeasurement.mTimeStamp.mMinutes,
                                    bloodPressureMeasurement.mTimeStamp.mSeconds);
                            // Locale.US keeps the digits ASCII whatever the device locale; the
                            // result is a 14-digit string with the month back in 1-based form, and
                            // the same instant is written to both startDate and endDate.
                            SimpleDateFormat df =
                                    new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                            vitalData.putString("startDate", df.format(calendar.getTime()));
                            vitalData.putString("endDate", df.format(calendar.getTime()));

                            int unit;
                            // One unit code is picked from the units flag and shared by the three
                            // pressure entries; the pulse entry uses its own fixed code.
                            if (bloodPressureMeasurement.mFlags.mBloodPressureUnitsFlag == 0) {
                                // Case "mmHg"
                                unit = 20496;
                            } else {
                                // Case "kPa"
                                unit = 20483;
                            }

                            // Each entry keeps mantissa and exponent separately, unscaled, beside
                            // the unit code; systolic goes under 0001, diastolic under 0002 and
                            // mean arterial pressure under 0010, and all three are always written.
                            Bundle oclVitalData = new Bundle();
                            oclVitalData.putLong("measurement",
                                    bloodPressureMeasurement.mSystolic.mantissa);
                            oclVitalData.putInt("exponent", bloodPressureMeasurement.mSystolic.exponent);
                            oclVitalData.putInt("unit", unit);
                            vitalData.putBundle("0001", oclVitalData);

                            oclVitalData = new Bundle();
                            oclVitalData.putLong("measurement",
                                    bloodPressureMeasurement.mDiastolic.mantissa);
                            oclVitalData.putInt("exponent", bloodPressureMeasurement.mDiastolic.exponent);
                            oclVitalData.putInt("unit", unit);
                            vitalData.putBundle("0002", oclVitalData);

                            oclVitalData = new Bundle();
                            oclVitalData.putLong("measurement",
                                    bloodPressureMeasurement.mMeanArterialPressure.mantissa);

                            oclVitalData.putInt("exponent", bloodPressureMeasurement.mMeanArterialPressure.exponent);
                            oclVitalData.putInt("unit", unit);
                            vitalData.putBundle("0010", oclVitalData);

                            // Pulse rate is reported under 0003 only when the measurement flags
                            // say it is present.
                            if (bloodPressureMeasurement.mFlags.mPulseRateFlag == 1) {
                                oclVitalData = new Bundle();
                                oclVitalData.putLong("measurement",
                                        bloodPressureMeasurement.mPulseRate.mantissa);
                                oclVitalData.putInt("exponent", bloodPressureMeasurement.mPulseRate.exponent);
                                oclVitalData.putInt("unit", 61600);
                                vitalData.putBundle("0003", oclVitalData);
                            }

                            // A status entry needs both the status flag in the measurement and the
                            // matching support bit in the stored feature; every status entry has
                            // exponent and unit 0.
                            if (bloodPressureMeasurement.mFlags.mMeasurementStatusFlag == 1) {
                                if (bloodPressureFeature.mBloodPressureFeature.mBodyMovementDetectionSupportBit == 1) {
                                    oclVitalData = new Bundle();
                                    oclVitalData.putLong("measurement",
                                            bloodPressureMeasurement.mMeasurementStatus.mBodyMovementDetectionFlag);
                                    oclVitalData.putInt("exponent", 0);
                                    oclVitalData.putInt("unit", 0);
                                    vitalData.putBundle("000e", oclVitalData);
                                    // The same status is stored under a second key; clone gives
                                    // that key its own Bundle so a later change to one does not
                                    // reach the other.
                                    vitalData.putBundle("0007", (Bundle) oclVitalData.clone());
                                }
                                if (bloodPressureFeature.mBloodPressureFeature.mCuffFitDetectionSupportBit == 1) {
                                    // This value is inverted before storing: a device flag of 0
                                    // gives 1, any other value gives 0.
                                    int cuffFitDetectionFlag =
                                            bloodPressureMeasurement.mMeasurementStatus.mCuffFitDetectionFlag == 0 ? 1 : 0;
                                    oclVitalData = new Bundle();
                                    oclVitalData.putLong("measurement", cuffFitDetectionFlag);
                                    oclVitalData.putInt("exponent", 0);
                                    oclVitalData.putInt("unit", 0);
                                    vitalData.putBundle("000f", oclVitalData);
                                    vitalData.putBundle("0008", (Bundle) oclVitalData.clone());
                                }

                                if (bloodPressureFeature.mBloodPressureFeature.mIrregularPulseDetectionSupportBit == 1) {
                                    oclVitalData = new Bundle();
                                    oclVitalData.putLong("measurement",
                                            bloodPressureMeasurement.mMeasurementStatus.mIrregularPulseDetectionFlag);
                                    oclVitalData.putInt("exponent", 0);
                                    oclVitalData.putInt("unit", 0);
                                    vitalData.putBundle("000d", oclVitalData);
                                    // Like body movement and cuff fit, irregular pulse goes under
                                    // two keys, here 000d and 0006.
                                    vitalData.putBundle("0006", (Bundle) oclVitalData.clone());
                                }

                                // Pulse-range and position status each go under one key only, 0011
                                // and 0012.
                                if (bloodPressureFeature.mBloodPressureFeature.mPulseRateRangeDetectionSupportBit == 1) {
                                    oclVitalData = new Bundle();
                                    oclVitalData.putLong("measurement",
                                            bloodPressureMeasurement.mMeasurementStatus.mPulseRangeDetectionFlags);
                                    oclVitalData.putInt("exponent", 0);
                                    oclVitalData.putInt("unit", 0);
                                    vitalData.putBundle("0011", oclVitalData);
                                }

                                if (bloodPressureFeature.mBloodPressureFeature.mMeasurementPositionDetectionSupportBit == 1) {
                                    oclVitalData = new Bundle();
                                    oclVitalData.putLong("measurement",
                                            bloodPressureMeasurement.mMeasurementStatus.mMeasurementPositionDetectionFlag);
                                    oclVitalData.putInt("exponent", 0);
                                    oclVitalData.putInt("unit", 0);
                                    vitalData.putBundle("0012", oclVitalData);
                                }
                            }
                            // The vital data is nested under the user ID as a decimal string, e.g.
                            // "1", and passed with GET_VITAL_DATA_OK to the inherited state
                            // handling.
                            Bundle userdata = new Bundle();
                            userdata.putBundle(Integer.toString(userId), vitalData);
                            changeState(Event.GET_VITAL_DATA_OK, userdata);
                        }
                        break;
                    default:
                        // Event is not expected in this state.
                        ret = OGSCErrorCode.makeError(16);
                        break;
                }
                break;
            // Only NONE can reach this branch, since the other three constants have their own
            // cases.
            default:
                OGSCLog.logError("OGSCBlpDevice", DebugLog.eLogKind.M, "unknown state");
                ret = OGSCErrorCode.makeError(16);
                break;
        }

        return ret;
    }

    @Override
    protected final synchronized void reset() {
        super.reset();

        // With the feature cleared, every measurement is dropped until a new feature read
        // succeeds.
        bloodPressureFeature = null;

        // resetPending is an inherited flag, cleared only after super.reset() has run.
        resetPending = false;
    }


    /**
     * Called when receiving Characteristic.
     * @param characteristic Characteristic that is receiving data.
     * @param data data
     * @param errorInfo Error details.
     */
    @Override
    protected final void onCharacteristicValue(BLECharacteristic characteristic,
                                               byte[] data,
                                               ErrorInfo errorInfo) {
        // The raw bytes travel to onVitalDataEvent under the key data, which that handler reads
        // back.
        Bundle extras = new Bundle();
        extras.putByteArray("data", data);

        if (errorInfo.isSuccess()) {
            // UUIDs are compared ignoring case; values from any other characteristic are ignored
            // without error.
            if (characteristic.getUuid().compareToIgnoreCase(featureUuid) == 0) {
                changeState(Event.BLP_CHANGE_FEATURE, extras);
            } else if (characteristic.getUuid().compareToIgnoreCase(measurementUuid) == 0) {
                changeState(Event.BLP_CHANGE_MEASUREMENT, extras);
            }
        } else {
            // A failed value ends the whole session, whichever characteristic it came from.
            cancelConnect(errorInfo);
        }
    }

    /**
     * Called when receive write result.
     * @param errorInfo Error details.
     */
    @Override
    protected final void onWriteResult(ErrorInfo errorInfo) {
    }

    /**
     * Cancels the notification of measurement.
     * @return Error details.
     */
    @Override
    protected final ErrorInfo checkReady() {
        // Turns measurement notification off and passes on the result of setNotification.
        return getCharacteristicError(measurementUuid, false);
    }

    /**
     * This method is for getting device ID.
     * @return Error details.
     */
    @Override
    protected final ErrorInfo requestDeviceSetting() {
        // The device setting is filled with fixed values instead of being read, and
        // GET_DEVICE_SETTING_OK is raised at once, so this step never waits on the device.
        putDeviceSetting(OCLEquipmentData.EquipmentDataUser.ID1.ordinal(), 4111, 0);
        changeState(Event.GET_DEVICE_SETTING_OK);

        return OGSCErrorCode.makeError(0);
    }

    /**
     * This method is for getting vital data.
     * @return Error details.
     */
    @Override
    protected final ErrorInfo requestVitalData() {
        // Only the state changes here; update, notified of this change, starts the feature read,
        // so the success returned means the sequence began, not that data arrived.
        state2.set(BloodPressureState.CHECKING_FEATURE);
        return OGSCErrorCode.makeError(0);
    }

    /**
     * This method update information that has been changed within the library.
     * @param observable object dependent on Observer. (instance of StateHolder)
     * @param data notification message.(instance of Bundle) (This method pass this parameter to super class.)
     */
    @Override
    public final void update(Observable observable, Object data) {
        // super.update runs first for the inherited states; only notifications whose old and new
        // states are both BloodPressureState are handled below.
        super.update(observable, data);

        ErrorInfo errorInfo = OGSCErrorCode.makeError(0);
        if (data instanceof Bundle) {
            // The notification Bundle holds the previous and new state under oldState and
            // newState; states of other types are left to the superclass.
            final Parcelable oldState = ((Bundle) data).getParcelable("oldState");
            final Parcelable newState = ((Bundle) data).getParcelable("newState");

            if (oldState instanceof BloodPressureState && newState instanceof BloodPressureState) {
                switch ((BloodPressureState) newState) {
                    // Entering this state enables measurement notifications; entering
                    // CHECKING_FEATURE requests the feature read, whose value comes back through
                    // onCharacteristicValue.
                    case SETTING_NOTIFICATION_OF_MEASUREMENT:
                        errorInfo = getCharacteristicError(measurementUuid, true);
                        break;
                    case CHECKING_FEATURE:
                        errorInfo = readCharacteristic(featureUuid, bloodPressureServiceUuid);
                        break;
                    default:
                        // Ignore
                        break;
                }
                // If any errors occurs, command is canceled.
                if (!errorInfo.isSuccess()) {
                    // Failing to even start the notification setup or the read cancels the session
                    // at once.
                    cancelConnect(errorInfo);
                }
            }
        }
    }

}
