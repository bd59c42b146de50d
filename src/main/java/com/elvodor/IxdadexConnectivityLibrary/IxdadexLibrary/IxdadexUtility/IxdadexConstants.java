/*
 * Defines the shared vocabulary of a device connectivity library: String keys that name entries in
 * string-keyed data records, and int codes stored as values under some of those keys. A top-level
 * "...Key" string names a section, a nested interface of the matching name lists the keys inside
 * that section, and a further interface lists the int codes allowed for one of those entries.
 * Nothing here holds state or needs calls in any order. Every field is a compile-time constant, so
 * the Java compiler copies its value into each class that uses it, and a changed value reaches
 * those classes only after they are recompiled.
 */
package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.IxdadexUtility;

/**
 * 
 * Public Ixdadex Constants
 *
 */
public interface IxdadexConstants {
	/** BLE Device Categories */
	public static interface OMRONBLEDeviceCategory {
		/**
		 * The category codes are not contiguous: 3, 7, 8, 10 to 13 and 15 to 18 are absent. Code
		 * that switches on a category must name each value, and an array indexed by category would
		 * need 20 slots for these 9 codes.
		 */
		public static final int BLOODPRESSURE = 0;
		public static final int BODYCOMPOSITION = 1;
		public static final int ACTIVITY = 2;
		public static final int SLEEP = 4;
		public static final int BASAL = 5;
		public static final int PULSEOXIMETER = 6;
		public static final int GLUCOSE = 9;
		public static final int WHEEZE = 14;
		public static final int TEMPERATURE = 19;
	}

	/** BLE Connection state */
	public static interface OMRONBLEConnectionState {
		/**
		 * The states run from 0 to 5 with no gaps. UNKNOWN is 0, which is also the default value
		 * of an int field, so a state field that was never assigned reads as UNKNOWN.
		 */
		public static final int UNKNOWN = 0;
		public static final int SCANNING = 1;
		public static final int CONNECTING = 2;
		public static final int CONNECTED = 3;
		public static final int DISCONNECTING = 4;
		public static final int DISCONNECTED = 5;
	}

	/** BLE Bluetooth State */
	public static interface OMRONBLEBluetoothState {
		/**
		 * As with the connection states, 0 is Unknown, so an unassigned int reads as Unknown
		 * rather than as Off.
		 */
		public static final int OMRONBLEBluetoothStateUnknown = 0;
		public static final int OMRONBLEBluetoothStateOff = 1;
		public static final int OMRONBLEBluetoothStateOn = 2;
	}

	/**
	 * The abstract modifier has no effect, because every interface is implicitly abstract. The
	 * three protocol codes are 0, 1 and 2, and WLPProtocol, at 0, is what an unassigned int
	 * selects.
	 */
	public static abstract interface IXDADEXDeviceProtocol {
		public static final int WLPProtocol = 0;
		public static final int STPProtocol = 1;
		public static final int AudioProtocol = 2;
	}

	/**
	 * These fields carry no modifiers, but fields declared in an interface are implicitly public,
	 * static and final, so each one is a constant like the others. All six current keys start with
	 * "IXDADEXDeviceInformation", so none of them can equal one of the short deprecated keys
	 * below.
	 */
	public static interface IXDADEXDeviceInformation {
		public String UUIDKey = "IXDADEXDeviceInformationUUIDKey";
		public String LocalNameKey = "IXDADEXDeviceInformationLocalNameKey";
		public String IdentityNameKey = "IXDADEXDeviceInformationIdentityNameKey";
		public String DisplayNameKey = "IXDADEXDeviceInformationDisplayNameKey";
		public String SerialIdKey = "IXDADEXDeviceInformationSerialIdKey";
		public String CategoryKey = "IXDADEXDeviceInformationCategoryKey";
		/**
		 * The deprecated keys have different string values from the keys above them, for example
		 * "uuid" against "IXDADEXDeviceInformationUUIDKey". A map filled under one set is not found
		 * under the other, so readers and writers must use the same set.
		 */
		@Deprecated
		public String UUID = "uuid";
		@Deprecated
		public String LocalName = "localName";
		@Deprecated
		public String IdentityName = "identityName";
		@Deprecated
		public String DisplayName = "displayName";
		@Deprecated
		public String SerialId = "serialID";
	}
	
	/**
	 * This model string is a separate value from IXDADEXTemperatureDeviceModelTypeKey.MC280B = 1.
	 */
	public static final String IXDADEXThermometerMC280B 								= "MODEL_MC_280B_E";
	/**
	 * The value of this key is the same text as its field name, as with most top-level keys in
	 * this interface. A string found in a stored record can therefore usually be traced to its
	 * constant by searching for the name.
	 */
	public static final String OMRONBLEBluetoothStateKey 							= "OMRONBLEBluetoothStateKey";

	/**
	 * Notification names are plain strings that match only on exact, case-sensitive text. Code
	 * that copies the literal instead of referring to this constant will silently stop matching if
	 * either copy changes.
	 */
	public static final String OMRONBLECentralManagerDidUpdateStateNotification 	= "OMRONBLECentralManagerDidUpdateStateNotification";

	/**
	 * This name differs from OMRONBLEConfigDeviceKey below, which has the much shorter value
	 * "DeviceConfig". The two are not interchangeable, even though both names begin with
	 * "OMRONBLEConfigDevice".
	 */
	public static final String OMRONBLEConfigDeviceAvailabilityNotification 		= "OMRONBLEConfigDeviceAvailabilityNotification";
	/**
	 * This value does not follow the "IXDADEX...Key" pattern used by the other top-level keys. Any
	 * map written with it must be read with the same string, so do not change it to match the
	 * pattern.
	 */
	public static final String OMRONBLEConfigDeviceKey 								= "DeviceConfig";

	/**
	 * Unlike the prefixed keys elsewhere, these values are short camel-case words. Category here
	 * is "category", while IXDADEXDeviceInformation.CategoryKey is a different, prefixed string,
	 * so the same idea is stored under two distinct keys depending on the map.
	 */
	public static interface OMRONBLEConfigDevice{
		public static final String Category 			= "category";
		/**
		 * Identifier ("identifier") and the deprecated ID ("id") name separate entries. A record
		 * written under one has no value under the other.
		 */
		public static final String Identifier 			= "identifier";
		@Deprecated
		public static final String ID 					= "id";
		/**
		 * The field names GroupID and GroupIncludedGroupID omit "Key", but their string values end
		 * in "Key". Searches for the stored text must use the value, not the field name.
		 */
		public static final String GroupID 				= "deviceGroupIDKey";
		public static final String GroupIncludedGroupID = "deviceGroupIncludedGroupIDKey";
		public static final String Image 				= "image";
		public static final String ModelDisplayName 	= "modelDisplayName";
		public static final String ModelName 			= "modelName";
		public static final String ModelSeries 			= "modelSeries";
		public static final String Thumbnail 			= "thumbnail";
		/**
		 * The field name Users differs from its stored value "noOfUsers", so a record inspected by
		 * hand shows the value, not the name.
		 */
		public static final String Users 				= "noOfUsers";
		/**
		 * The field Protocol stores under "deviceProtocol", another case where the name and the
		 * value differ.
		 */
		public static final String Protocol 			= "deviceProtocol";
	}

	/**
	 * Status values stored under this key come from IXDADEXConfigurationStatus.
	 */
	public static final String IXDADEXConfigurationStatusKey = "IXDADEXConfigurationStatusKey";

	/**
	 * The codes fall into thousands: 6000, 7000 to 7002, 8000 to 8003, and 9000. None of them is
	 * 0, so an int status that was never set matches no constant here. A new code added inside an
	 * existing band keeps the grouping readable.
	 */
	public static interface IXDADEXConfigurationStatus{
		/** Integer */
		public static final int IXDADEXConfigurationFileSuccess 				= 7000;
		/** Integer */
		public static final int IXDADEXConfigurationFileError 				= 7001;
		/** Integer */
		public static final int IXDADEXConfigurationFileUpdateError 			= 7002;
		/** Integer */
		public static final int IXDADEXConfigurationPartnerAuthenticationError = 6000;
		/** Integer */
		public static final int IXDADEXConfigurationMissingParameterError 	= 8000;
		/** Integer */
		public static final int IXDADEXConfigurationUnsupportedParameterError = 8001;
		/** Integer */
		public static final int IXDADEXConfigurationUserHashMissingParameterError = 8002;
		/** Integer */
		public static final int IXDADEXConfigurationUnsupportedDeviceError 	= 8003;
		/** Integer */
		public static final int IXDADEXConfigurationUserMismatchError 		= 9000;
	}

	/**
	 * Values stored under this key come from IXDADEXDeviceNotificationStatus.
	 */
	public static final String IXDADEXDeviceNotificationStatusKey = "IXDADEXDeviceNotificationStatusKey";

	/**
	 * The pair Off = 0, On = 1 appears again, with the same values, in the TruRead status, the
	 * alarm status, the sleep automatic and the weight display interfaces. Because they are plain
	 * ints, the compiler will not stop a value from one of these being compared with a constant
	 * from another.
	 */
	public static interface IXDADEXDeviceNotificationStatus{
		/** Integer */
		public static final int Off = 0;
		/** Integer */
		public static final int On = 1;
	}

	/**
	 * This key and IXDADEXDeviceNotificationEnableSettingsKey are different strings.
	 */
	public static final String IXDADEXDeviceNotificationSettingsKey = "IXDADEXDeviceNotificationSettingsKey";

	/**
	 * This section key holds the single nested key IXDADEXDeviceTransferSettings.ModeKey.
	 */
	public static final String IXDADEXDeviceTransferSettingsKey = "IXDADEXDeviceTransferSettingsKey";

	public static interface IXDADEXDeviceTransferSettings{
		public static final String ModeKey = "IXDADEXDeviceTransferSettingsModeKey";
	}

	/**
	 * The three codes run from 0 to 2, and Pairing, at 0, is what an unset int reads as.
	 */
	public static interface IXDADEXDeviceTransferSettingsMode{
		/** Integer */
		public static final int Pairing = 0;
		/** Integer */
		public static final int MismatchSequence = 1;
		/** Integer */
		public static final int InvalidTime = 2;
	}

	/**
	 * IXDADEXDevicePersonalSettings lists the keys nested under this one.
	 */
	public static final String IXDADEXDevicePersonalSettingsKey = "IXDADEXDevicePersonalSettingsKey";

	/**
	 * UserWeightKey and WeightKey are separate strings, as are the six WeightDisplayEnable keys
	 * and the six WeightDisplayPriority keys, which cover the same six measures: BMI, body fat,
	 * body age, resting metabolism, visceral fat level and skeletal muscle level. This interface
	 * mixes String keys with the int sentinels below, so the type of a field says which kind it
	 * is.
	 */
	public static interface IXDADEXDevicePersonalSettings{
		/** Float */
		public static final String UserWeightKey = "IXDADEXDevicePersonalSettingsUserWeightKey";
		/** DateComponents */
		public static final String UserDateOfBirthKey = "IXDADEXDevicePersonalSettingsUserDateOfBirthKey";
		/** Integer */
		public static final String UserGenderKey = "IXDADEXDevicePersonalSettingsUserGenderKey";
		/** Integer */
		public static final String UserHeightKey = "IXDADEXDevicePersonalSettingsUserHeightKey";
		/** Integer */
		public static final String UserStrideKey = "IXDADEXDevicePersonalSettingsUserStrideKey";
		/** Integer */
		public static final String TargetStepsKey = "IXDADEXDevicePersonalSettingsTargetStepsKey";
		/** Number */
		public static final String TargetSleepKey = "IXDADEXDevicePersonalSettingsTargetSleepKey";
		/** Float */
		public static final String WeightKey = "IXDADEXDevicePersonalSettingsWeightKey";
		/** Dictionary */
		public static final String WeightDisplayEnableBMIKey = "IXDADEXDevicePersonalSettingsWeightDisplayEnableBMIKey";
		/** Dictionary */
		public static final String WeightDisplayEnableBodyFatKey = "IXDADEXDevicePersonalSettingsWeightDisplayEnableBodyFatKey";
		/** Dictionary */
		public static final String WeightDisplayEnableBodyAgeKey = "IXDADEXDevicePersonalSettingsWeightDisplayEnableBodyAgeKey";
		/** Dictionary */
		public static final String WeightDisplayEnableRestingMetabolismKey = "IXDADEXDevicePersonalSettingsWeightDisplayEnableRestingMetabolismKey";
		/** Dictionary */
		public static final String WeightDisplayEnableVisceralFatLevelKey = "IXDADEXDevicePersonalSettingsWeightDisplayEnableVisceralFatLevelKey";
		/** Dictionary */
		public static final String WeightDisplayEnableSkeletalMuscleLevelKey = "IXDADEXDevicePersonalSettingsWeightDisplayEnableSkeletalMuscleLevelKey";
		/** Dictionary */
		public static final String WeightDisplayPriorityBMIKey = "IXDADEXDevicePersonalSettingsWeightDisplayPriorityBMIKey";
		/** Dictionary */
		public static final String WeightDisplayPriorityBodyFatKey = "IXDADEXDevicePersonalSettingsWeightDisplayPriorityBodyFatKey";
		/** Dictionary */
		public static final String WeightDisplayPriorityBodyAgeKey = "IXDADEXDevicePersonalSettingsWeightDisplayPriorityBodyAgeKey";
		/** Dictionary */
		public static final String WeightDisplayPriorityRestingMetabolismKey = "IXDADEXDevicePersonalSettingsWeightDisplayPriorityRestingMetabolismKey";
		/** Dictionary */
		public static final String WeightDisplayPriorityVisceralFatLevelKey = "IXDADEXDevicePersonalSettingsWeightDisplayPriorityVisceralFatLevelKey";
		/** Dictionary */
		public static final String WeightDisplayPrioritySkeletalMuscleLevelKey = "IXDADEXDevicePersonalSettingsWeightDisplayPrioritySkeletalMuscleLevelKey";
		/** Dictionary */
		public static final String BloodPressureKey = "IXDADEXDevicePersonalSettingsBloodPressureKey";
		/** Integer */
		public static final String BloodPressureTruReadEnableKey = "IXDADEXDevicePersonalSettingsBloodPressureTruReadEnableKey";
		/** Integer */
		public static final String BloodPressureTruReadIntervalKey = "IXDADEXDevicePersonalSettingsBloodPressureTruReadIntervalKey";
		/** Int */
		public static final String BloodPressureDCIKey = "IXDADEXDevicePersonalSettingsBloodPressureDCIKey";
		/**
		 * This sentinel sits beside the key it goes with. Comparing a value read under
		 * BloodPressureDCIKey against this constant, rather than against a literal -1, keeps
		 * callers in step if the sentinel changes.
		 */
		public static final int BloodPressureDCINotAvailable = -1;
		/** Int */
		public static final String WeightDCIKey = "IXDADEXDevicePersonalSettingsWeightDCIKey";
		/**
		 * This has the same value, -1, as BloodPressureDCINotAvailable, so a bare -1 does not by
		 * itself show which of the two keys it was read from.
		 */
		public static final int WeightDCINotAvailable = -1;
	}

	/**
	 * Female is 0, so a gender int that was never assigned reads as Female, not as a missing
	 * value.
	 */
	public static interface IXDADEXDevicePersonalSettingsUserGenderType{
		/** Integer */
		public static final int Female = 0;
		/** Integer */
		public static final int Male = 1;
	}

	public static interface IXDADEXDevicePersonalSettingsBloodPressureTruReadStatus{
		/** Integer */
		public static final int Off = 0;
		/** Integer */
		public static final int On = 1;
	}
	
	/**
	 * These are positions, not minutes: Interval60 is 2 and Interval120 is 3. Storing the literal
	 * 60 would match none of the four codes, so callers must map a chosen interval to its
	 * constant.
	 */
	public static interface IXDADEXDevicePersonalSettingsBloodPressureTruReadInterval{
		/** Integer */
		public static final int Interval15 = 0;
		/** Integer */
		public static final int Interval30 = 1;
		/** Integer */
		public static final int Interval60 = 2;
		/** Integer */
		public static final int Interval120 = 3;
	}
	
	/**
	 * Priorities run from 1 to 6, one for each of the six WeightDisplayPriority keys in the
	 * personal settings. 0 is not a priority, so an unassigned int matches no constant here.
	 */
	public static interface IXDADEXDevicePersonalSettingsWeightDisplayPriority{
		/** Integer */
		public static final int One = 1;
		/** Integer */
		public static final int Two = 2;
		/** Integer */
		public static final int Three = 3;
		/** Integer */
		public static final int Four = 4;
		/** Integer */
		public static final int Five = 5;
		/** Integer */
		public static final int Six = 6;
	}

	/**
	 * IXDADEXDeviceSettings lists the keys nested under this one.
	 */
	public static final String IXDADEXDeviceSettingsKey = "IXDADEXDeviceSettingsKey";

	/**
	 * Each of these three keys holds a collection, as the type notes show, rather than a single
	 * number, unlike the other settings sections.
	 */
	public static interface IXDADEXDeviceSettings{
		/** Array of OHQIxdadexUser */
		public static final String AvailableUsersKey = "IXDADEXDeviceSettingsAvailableUsersKey";
		/** Array of NSNumber */
		public static final String RegisteredUsersKey = "IXDADEXDeviceSettingsRegisteredUsersKey";
		/** Dictionary */
		public static final String LastSequenceNumbersKey = "IXDADEXDeviceSettingsLastSequenceNumbersKey";
	}

	/**
	 * IXDADEXDeviceAlarmSettings lists the keys nested under this one.
	 */
	public static final String IXDADEXDeviceAlarmSettingsKey = "IXDADEXDeviceAlarmSettingsKey";

	/**
	 * Time and days can be stored either through the combined TimeKey and DaysKey, or through the
	 * separate hour, minute and per-day keys below. All of these are distinct strings, so a reader
	 * must look under the same form the writer used.
	 */
	public static interface IXDADEXDeviceAlarmSettings{
		/** String */
		public static final String TimeKey = "IXDADEXDeviceAlarmSettingsTimeKey";
		/** String */
		public static final String TypeKey = "IXDADEXDeviceAlarmSettingsTypeKey";
		/** BitArray */
		public static final String DaysKey = "IXDADEXDeviceAlarmSettingsDaysKey";

		/**
		 * HourKey and MinuteKey split the time held under TimeKey into two entries. They carry no
		 * type note.
		 */
		public static final String HourKey = "IXDADEXDeviceAlarmSettingsHourKey";
		public static final String MinuteKey = "IXDADEXDeviceAlarmSettingsMinuteKey";

		/**
		 * The seven day keys run from Monday to Sunday in declaration order. Each is a separate
		 * entry, as opposed to the single DaysKey.
		 */
		public static final String MondayKey = "IXDADEXDeviceAlarmSettingsMondayKey";
		public static final String TuesdayKey = "IXDADEXDeviceAlarmSettingsTuesdayKey";
		public static final String WednesdayKey = "IXDADEXDeviceAlarmSettingsWednesdayKey";
		public static final String ThursdayKey = "IXDADEXDeviceAlarmSettingsThursdayKey";
		public static final String FridayKey = "IXDADEXDeviceAlarmSettingsFridayKey";
		public static final String SaturdayKey = "IXDADEXDeviceAlarmSettingsSaturdayKey";
		public static final String SundayKey = "IXDADEXDeviceAlarmSettingsSundayKey";
	}

	/**
	 * Alarm status repeats the Off = 0, On = 1 pattern, so an unset int reads as Off.
	 */
	public static interface IXDADEXDeviceAlarmStatus{
		/** Integer */
		public static final int Off = 0;
		/** Integer */
		public static final int On = 1;
	}

	/**
	 * None is 3, not 0. An alarm type that was never assigned therefore reads as Normal (0), not
	 * as None.
	 */
	public static interface IXDADEXDeviceAlarmType{
		/** Integer */
		public static final int Normal = 0;
		/** Integer */
		public static final int Measure = 1;
		/** Integer */
		public static final int Medication = 2;
		/** Integer */
		public static final int None = 3;
	}

	/**
	 * IXDADEXDeviceSleepSettings lists the keys nested under this one.
	 */
	public static final String IXDADEXDeviceSleepSettingsKey = "IXDADEXDeviceSleepSettingsKey";

	/**
	 * The field names StartTimeKey and StopTimeKey leave out "Automatic", but their stored values
	 * include it ("...AutomaticStartTimeKey"). Searches must use the value.
	 */
	public static interface IXDADEXDeviceSleepSettings{
		/** String */
		public static final String AutomaticKey = "IXDADEXDeviceSleepSettingsAutomaticKey";
		/** String */
		public static final String StartTimeKey = "IXDADEXDeviceSleepSettingsAutomaticStartTimeKey";
		/** String */
		public static final String StopTimeKey = "IXDADEXDeviceSleepSettingsAutomaticStopTimeKey";
	}

	/**
	 * An unset int reads as Off (0).
	 */
	public static interface IXDADEXDeviceSleepAutomatic{
		/** Integer */
		public static final int Off = 0;
		/** Integer */
		public static final int On = 1;
	}

	/**
	 * IXDADEXDeviceTimeSettings.FormatKey takes an IXDADEXDeviceTimeFormat value.
	 */
	public static final String IXDADEXDeviceTimeSettingsKey = "IXDADEXDeviceTimeSettingsKey";

	/**
	 * FormatKey here and IXDADEXDeviceDateSettings.FormatKey share a field name but hold different
	 * strings, so a qualified name is needed whenever both are in scope.
	 */
	public static interface IXDADEXDeviceTimeSettings{
		/** Integer */
		public static final String FormatKey = "IXDADEXDeviceTimeSettingsFormatKey";
	}

	/**
	 * Time24Hour is 0, so a format int that was never set selects the 24-hour form.
	 */
	public static interface IXDADEXDeviceTimeFormat{
		/** Integer */
		public static final int Time24Hour = 0;
		/** Integer */
		public static final int Time12Hour = 1;
	}

	/**
	 * IXDADEXDeviceDateSettings.FormatKey takes an IXDADEXDeviceDateFormat value.
	 */
	public static final String IXDADEXDeviceDateSettingsKey = "IXDADEXDeviceDateSettingsKey";

	public static interface IXDADEXDeviceDateSettings{
		/** Integer */
		public static final String FormatKey = "IXDADEXDeviceDateSettingsFormatKey";
	}

	/**
	 * MonthDay is 0, so an unset date format int selects month-before-day order.
	 */
	public static interface IXDADEXDeviceDateFormat{
		/** Integer */
		public static final int MonthDay = 0;
		/** Integer */
		public static final int DayMonth = 1;
	}

	/**
	 * IXDADEXDeviceDistanceSettings.UnitKey takes an IXDADEXDeviceDistanceUnit value.
	 */
	public static final String IXDADEXDeviceDistanceSettingsKey = "IXDADEXDeviceDistanceSettingsKey";

	public static interface IXDADEXDeviceDistanceSettings{
		/** NSNumber - [OHQDeviceDistanceUnit](cc) */
		public static final String UnitKey = "IXDADEXDeviceDistanceSettingsUnitKey";
	}

	/**
	 * Kilometer is 0, so an unassigned unit int reads as kilometres.
	 */
	public static interface IXDADEXDeviceDistanceUnit{
		/** Integer */
		public static final int Kilometer = 0;
		/** Integer */
		public static final int Mile = 1;
	}

	/**
	 * Distinct from IXDADEXDeviceNotificationSettingsKey; the two keys do not alias each other.
	 */
	public static final String IXDADEXDeviceNotificationEnableSettingsKey = "IXDADEXDeviceNotificationEnableSettingsKey";

	/**
	 * IXDADEXDeviceWeightSettings.UnitKey takes an IXDADEXDeviceWeightUnit value.
	 */
	public static final String IXDADEXDeviceWeightSettingsKey = "IXDADEXDeviceWeightSettingsKey";

	/**
	 * UnitKey takes an IXDADEXDeviceWeightUnit code. This is a different interface from
	 * IXDADEXDeviceWeightDisplay, whose 0 and 1 mean Off and On.
	 */
	public static interface IXDADEXDeviceWeightSettings{
		/** [OHQDeviceWeightUnit](cc) NSNumber */
		public static final String UnitKey = "IXDADEXDeviceWeightSettingsUnitKey";
	}

	public static interface IXDADEXDeviceWeightDisplay{
		/** Integer */
		public static final int Off = 0;
		/** Integer */
		public static final int On = 1;
	}

	/**
	 * Kg is 0, so an unset unit int reads as kilograms. The codes 0 to 2 overlap the display and
	 * distance codes in value only.
	 */
	public static interface IXDADEXDeviceWeightUnit{
		/** Integer */
		public static final int Kg = 0;
		/** Integer */
		public static final int Lbs = 1;
		/** Integer */
		public static final int St = 2;
	}

	/**
	 * Blood pressure records use the keys in IXDADEXVitalData.
	 */
	public static final String IXDADEXVitalDataBloodPressureKey 			= "IXDADEXVitalDataBloodPressureKey";
	
	/**
	 * StartDateKey stores under "...MeasurementStartDateKey", and the deprecated DateKey under
	 * "...MeasurementDateKey". A record written with one key has no entry under the other, so
	 * readers and writers must be moved to StartDateKey together.
	 */
	public static interface IXDADEXVitalData{
		/** NSDate */
		public static final String StartDateKey 						= "IXDADEXVitalDataMeasurementStartDateKey";
		/** [OHQVitalDataMeasurementMode](cc) NSNumber */
		public static final String MeasurementModeKey 					= "IXDADEXVitalDataMeasurementModeKey";
		/** BOOL */
		public static final String DateEnableKey 						= "IXDADEXVitalDataDateEnableKey";
		/** NSDate - use StartDateKey instead */
		@Deprecated
		public static final String DateKey 								= "IXDADEXVitalDataMeasurementDateKey";

		/** NSDecimalNumber */
		public static final String SystolicKey 							= "IXDADEXVitalDataSystolicKey";

		/** NSDecimalNumber */
		public static final String DiastolicKey 						= "IXDADEXVitalDataDiastolicKey";

		/** NSNumber */
		public static final String PulseKey 							= "IXDADEXVitalDataPulseKey";

		/**
		 * This key has no type note. It is one of four separate irregular-beat entries, alongside
		 * IrregularFlagKey, IHBDetectionKey and IrregularPulseDetectionFlagKey, and none of them
		 * stands in for another.
		 */
		public static final String IrregularHeartBeatCountKey 			= "IXDADEXVitalDataIrregularHeartBeatCountKey";

		/** BOOL */
		public static final String ConsecutiveMeasurementKey 			= "IXDADEXVitalDataConsecutiveMeasurementKey";

		/** [OHQVitalDataBloodPressureMeasurementStartingMethod](cc) NSNumber */
		public static final String MeasurementStartingMethodKey 		= "IXDADEXVitalDataMeasurementStartingMethodKey";

		/** NSInteger */
		public static final String ErrorCodeNightModeKey 				= "IXDADEXVitalDataErrorCodeNightModeKey";

		/** NSInteger */
		public static final String ErrorCodeKey 						= "IXDADEXVitalDataErrorCodeKey";

		/** BOOL */
		public static final String IrregularFlagKey 					= "IXDADEXVitalDataIrregularFlagKey";

		/** NSString */
		public static final String DisplayedErrorCodeNightModeKey 		= "IXDADEXVitalDataDisplayedErrorCodeNightModeKey";

		/** NSInteger */
		public static final String MeasurementKindNightModeKey 			= "IXDADEXVitalDataMeasurementKindNightModeKey";

		/** NSDate */
		public static final String MeasurementStartDateNightModeKey 	= "IXDADEXVitalDataMeasurementStartDateNightModeKey";

		/** NSInteger */
		public static final String CountMeasurementErrorNightModeKey 	= "IXDADEXVitalDataCountMeasurementErrorNightModeKey";

		/** NSInteger */
		public static final String CountMeasurementSuccessNightModeKey 	= "IXDADEXVitalDataCountMeasurementSuccessNightModeKey";

		/**
		 * BOOL - Whether the measurement data obtained by nighttime storage is during cuff winding or post-deflated
		 */
		public static final String CuffFlagKey 							= "IXDADEXVitalDataCuffFlagKey";

		/** [OHQVitalDataBloodPressureSymbol](cc) NSNumber */
		public static final String PositioningIndicatorKey 				= "IXDADEXVitalDataPositioningIndicatorKey";

		/** NSNumber */
		public static final String ArtifactDetectionKey 				= "IXDADEXVitalDataArtifactDetectionKey";

		/** NSNumber */
		public static final String IHBDetectionKey 						= "IXDADEXVitalDataIHBDetectionKey";

		/** NSNumber */
		public static final String CuffWrapDetectionFlagKey 			= "IXDADEXVitalDataCuffWrapDetectionFlagKey";

		/** NSNumber */
		public static final String MovementDetectionFlagKey 			= "IXDADEXVitalDataMovementDetectionFlagKey";

		/** [OHQVitalDataBloodPressureErrorDetails](cc) Array of 8 NSNumber */
		public static final String ErrorDetailsKey 						= "IXDADEXVitalDataErrorDetailsKey";

		/** NSNumber */
		public static final String PositionDetectionFlagKey 			= "IXDADEXVitalDataPositionDetectionFlagKey";

		/** NSNumber */
		public static final String IrregularPulseDetectionFlagKey 		= "IXDADEXVitalDataIrregularPulseDetectionFlagKey";

		/** NSNumber */
		public static final String PulseRateDetectionFlagKey 			= "IXDADEXVitalDataPulseRateDetectionFlagKey";

		/** [OHQVitalDataBloodPressureMovementFlag](cc) NSNumber */
		public static final String MovementFlagKey 						= "IXDADEXVitalDataMovementFlagKey";

		/** [OHQVitalDataBloodPressureSymbol](cc) NSNumber */
		public static final String AtrialFibrillationModeKey 			= "IXDADEXVitalDataAtrialFibrillationModeKey";

		/** NSNumber */
		public static final String AtrialFibrillationDetectionFlagKey 	= "IXDADEXVitalDataAtrialFibrillationDetectionFlagKey";
		
		/** NSDecimalNumber */
		public static final String MeanArterialPressureKey 				= "IXDADEXVitalDataMeanArterialPressureKey";
		
		/** NSInteger */
		public static final String MeasurementMETsKey 					= "IXDADEXVitalDataMeasurementMETsKey";
		
		/** NSNumber */
		public static final String RoomTemperatureKey 					= "IXDADEXVitalDataRoomTemperatureKey";
		
		/** NSNumber */
		public static final String InternalTemperatureKey 				= "IXDADEXVitalDataInternalTemperatureKey";
		
		/** NSInteger */
		public static final String SequenceKey							= "IXDADEXVitalDataSequenceKey";
		
		/** NSInteger */
		public static final String TimeDifferenceKey					= "IXDADEXVitalDataTimeDifferenceKey";
		
		/** NSInteger */
		public static final String UserIdKey							= "IXDADEXVitalDataUserIdKey";
	}

	/**
	 * The six modes run from 0 to 5. Normal is 0, so a mode int that was never set reads as
	 * Normal.
	 */
	public static interface IXDADEXVitalDataMeasurementModeType{
		/** Integer */
		public static final int Normal = 0;
		/** Integer */
		public static final int AFib = 1;
		/** Integer */
		public static final int NightTimeDesignation = 2;
		/** Integer */
		public static final int NightElapsedTime = 3;
		/** Integer */
		public static final int NightElapsedTimeTimeDesignation = 4;
		/** Integer */
		public static final int TruRead = 5;
	}

	/**
	 * All is -1, so it can never equal a real category. BloodPressure is 0, which equals
	 * OMRONBLEDeviceCategory.BLOODPRESSURE in value, but the two are separate constants, and no
	 * other category has an entry here.
	 */
	public static interface IXDADEXVitalDataTransferCategory{
		/** All = -1 */
		public static final int All = -1;
		/** BloodPressure = 0 */
		public static final int BloodPressure = 0;
	}

	/**
	 * Weight records use the keys in IXDADEXWeightData.
	 */
	public static final String IXDADEXVitalDataWeightKey        = "IXDADEXVitalDataWeightKey";

	/**
	 * StartDateKey, UserIdKey and SequenceKey begin with "IXDADEXWeightData", while the other keys
	 * begin with only "IXDADEXWeight". Lookups match the exact string, so keep the prefixes as they
	 * are.
	 */
	public static interface IXDADEXWeightData{
		/** NSDate */
		public static final String StartDateKey = "IXDADEXWeightDataStartDateKey";
		/** NSNumber */
		public static final String VisceralFatLevelKey = "IXDADEXWeightVisceralFatLevelKey";
		/** Bool */
		public static final String BodyFatLevelClassificationKey = "IXDADEXWeightBodyFatLevelClassificationKey";
		/** Bool */
		public static final String SkeletalMuscleLevelClassificationKey = "IXDADEXWeightSkeletalMuscleLevelClassificationKey";
		/** Bool */
		public static final String VisceralFatLevelClassificationKey = "IXDADEXWeightVisceralFatLevelClassificationKey";
		/** Number Integer */
		public static final String BMIKey = "IXDADEXWeightBMIKey";
		/** Number Decimal */
		public static final String BodyFatPercentageKey = "IXDADEXWeightBodyFatPercentageKey";
		/** Integer */
		public static final String BodyAgeKey = "IXDADEXWeightBodyAgeKey";
		/** Integer */
		public static final String RestingMetabolismKey = "IXDADEXWeightRestingMetabolismKey";
		/** Float */
		public static final String SkeletalMusclePercentageKey = "IXDADEXWeightSkeletalMusclePercentageKey";
		/** Float */
		public static final String WeightKey = "IXDADEXWeightKey";
		/** Integer */
		public static final String UserIdKey = "IXDADEXWeightDataUserIdKey";
		/** Float */
		public static final String WeightLbsKey = "IXDADEXWeightLbsKey";
		/** Integer */
		public static final String SequenceKey = "IXDADEXWeightDataSequenceKey";
	}

	/**
	 * Sleep records use the keys in IXDADEXSleepData.
	 */
	public static final String IXDADEXVitalDataSleepKey = "IXDADEXVitalDataSleepKey";

	/**
	 * StartDateKey, EndDateKey, UserIdKey and SequenceKey begin with "IXDADEXSleepData", while the
	 * rest begin with only "IXDADEXSleep". SleepEfficiencyKey's value repeats "Sleep"
	 * ("IXDADEXSleepSleepEfficiencyKey"), so every lookup must use the exact constant.
	 */
	public static interface IXDADEXSleepData{
		/** NSDate */
		public static final String StartDateKey = "IXDADEXSleepDataStartDateKey";
		/** NSDate */
		public static final String EndDateKey = "IXDADEXSleepDataEndDateKey";
		/** NSNumber */
		public static final String WakeupModeKey = "IXDADEXSleepWakeupModeKey";
		/** NSNumber */
		public static final String TargetTimeKey = "IXDADEXSleepTargetTimeKey";
		/** NSNumber */
		public static final String AchievementRateKey = "IXDADEXSleepAchievementRateKey";
		/** NSNumber */
		public static final String TimeDifferenceKey = "IXDADEXSleepTimeDifferenceKey";
		/** NSNumber */
		public static final String TimeInBedKey = "IXDADEXSleepTimeInBedKey";
		/** NSNumber */
		public static final String SleepEfficiencyKey = "IXDADEXSleepSleepEfficiencyKey";
		/** NSNumber */
		public static final String ArousalDuringSleepTimeKey = "IXDADEXSleepArousalDuringSleepTimeKey";
		/** NSNumber */
		public static final String TotalSleepTimeKey = "IXDADEXSleepTotalSleepTimeKey";
		/** NSNumber */
		public static final String WakeTimeKey = "IXDADEXSleepWakeTimeKey";
		/** NSNumber */
		public static final String SleepOnsetTimeKey = "IXDADEXSleepSleepOnsetTimeKey";
		/** NSArray - of OHQSleepBodyMotionLevelDetailItem (NSDict)[] */
		public static final String BodyMotionLevelKey = "IXDADEXSleepBodyMotionLevelKey";

		/** NSNumber */
		public static final String UserIdKey = "IXDADEXSleepDataUserIdKey";
		
		/** NSNumber */
		public static final String SequenceKey = "IXDADEXSleepDataSequenceKey";
	}

	// Sleep - Body motion level detail items
	public static interface IXDADEXSleepBodyMotionLevelDetailItem{
		/** Integer */
		public static final int Offset = 0;
		/** Integer */
		public static final int PeriodTime = 1;
		/** Integer */
		public static final int Measurement = 2;
	}

	/**
	 * Activity records use the keys in IXDADEXActivityData.
	 */
	public static final String IXDADEXVitalDataActivityKey 							= "IXDADEXVitalDataActivityKey";

	/**
	 * This interface holds pairs of distinct keys with similar names: DateKey
	 * ("IXDADEXActivityStartDateKey") and StartDateKey ("IXDADEXActivityDataStartDateKey"),
	 * SequenceNumberKey and SequenceKey, DividedDataMeasurementKey and MeasurementKey. Each pair
	 * names two separate entries, so they cannot be swapped for each other.
	 */
	public static interface IXDADEXActivityData{
		/**
		 * This value, "IXDADEXActivityTargetStepsKey", differs from
		 * IXDADEXDevicePersonalSettings.TargetStepsKey, so the same field name stores under two
		 * keys depending on the section. Many fields below drop the "Key" suffix from both name
		 * and value.
		 */
		public static final String TargetStepsKey = "IXDADEXActivityTargetStepsKey";
		/** double */
		public static final String ExerciseIntensity = "IXDADEXActivityExerciseIntensity";
		/** Calories */
		public static final String CaloriesPerDay = "IXDADEXActivityCaloriesPerDay";
		/** Steps */
		public static final String StepsPerDay = "IXDADEXActivityStepsPerDay";

		/** Date */
		public static final String DateKey = "IXDADEXActivityStartDateKey";
		/** Steps */
		public static final String NormalStepsPerDay = "IXDADEXActivityNormalStepsPerDay";
		/** Steps */
		public static final String BriskWalkingStepsPerDay = "IXDADEXActivityBriskWalkingStepsPerDay";
		/** Steps */
		public static final String ExStepsPerDay = "IXDADEXActivityExStepsPerDay";
		/** Steps */
		public static final String JoggingStepsPerDay = "IXDADEXActivityJoggingStepsPerDay";
		/** Calories */
		public static final String WalkingCaloriesPerDay = "IXDADEXActivityWalkingCaloriesPerDay";
		/** Steps */
		public static final String AerobicStepsPerDay = "IXDADEXActivityAerobicStepsPerDay";
		/** Steps */
		public static final String AscendingStairsStepsPerDay = "IXDADEXActivityAscendingStairsStepsPerDay";
		/** Steps */
		public static final String FastStepsPerDay = "IXDADEXActivityFastStepsPerDay";
		/** Integer */
		public static final String DistancePerDay = "IXDADEXActivityDistancePerDay";
		/** Calories */
		public static final String ActivityCaloriesPerDay = "IXDADEXActivityActivityCaloriesPerDay";

		/** double */
		public static final String AchievementRateKey = "IXDADEXActivityAchievementRateKey";
		/** int */
		public static final String TimeDifferenceKey = "IXDADEXActivityTimeDifferenceKey";

		/** double */
		public static final String KindOfExercises = "IXDADEXActivityKindOfExercises";
		/** Steps */
		public static final String AmountExPerDay = "IXDADEXActivityAmountExPerDay";
		/** Steps */
		public static final String AmountExWalkingPerDay = "IXDADEXActivityAmountExWalkingPerDay";
		/** Calories */
		public static final String TotalCaloriesPerDay = "IXDADEXActivityTotalCaloriesPerDay";

		/**
		 * DividedDataMeasurementDetailsKey, DividedDataMeasurementKey and DividedDataKey
		 * ("IXDADEXActivityDataDividedDataKey") are three distinct entries. Only the last carries
		 * an NSArray type note.
		 */
		public static final String DividedDataMeasurementDetailsKey = "IXDADEXActivityDividedDataMeasurementDetailsKey";
		public static final String DividedDataMeasurementKey = "IXDADEXActivityDividedDataMeasurementKey";
		/**
		 * Period time here is a String key, while IXDADEXSleepBodyMotionLevelDetailItem.PeriodTime
		 * further down is the int 1. The shared name does not make them related values.
		 */
		public static final String DividedDataPeriodTimeKey = "IXDADEXActivityDividedDataPeriodTimeKey";
		/** Date */
		public static final String DividedDataStartDateKey = "IXDADEXActivityDividedDataStartDateKey";

		/** Calories */
		public static final String BasalMetabolism = "IXDADEXActivityBasalMetabolism";
		public static final String SequenceNumberKey = "IXDADEXActivitySequenceNumberKey";

		/** float */
		public static final String TargetActivityCalories = "IXDADEXActivityTargetActivityCalories";
		/** float */
		public static final String ActivityTimeHighIntensity = "IXDADEXActivityActivityTimeHighIntensity";
		/** float */
		public static final String ActivityTimeModerateIntensity = "IXDADEXActivityActivityTimeModerateIntensity";
		/** float */
		public static final String ActivityTimeLowIntensity = "IXDADEXActivityActivityTimeLowIntensity";
		/** float */
		public static final String ActivityTimeSedentary = "IXDADEXActivityActivityTimeSedentary";

		/** float */
		public static final String MediumAndHighActivityCaloriesPerDay = "IXDADEXActivityMediumAndHighActivityCaloriesPerDay";

		/** Integer */
		public static final String AmountFatBurnedPerDay = "IXDADEXActivityAmountFatBurnedPerDay";
		/** Integer */
		public static final String AscendingStairsStepsPerDayForSum = "IXDADEXActivityAscendingStairsStepsPerDayForSum";

		/**
		 * NotRecordedFlag and EquippingFlag carry no type note, and their values have no "Key"
		 * suffix.
		 */
		public static final String NotRecordedFlag = "IXDADEXActivityNotRecordedFlag";

		public static final String EquippingFlag = "IXDADEXActivityEquippingFlag";
		
		/** NSInteger */
		public static final String UserIdKey = "IXDADEXActivityUserIdKey";
		
		/** NSInteger */
		public static final String SequenceKey = "IXDADEXActivityDataSequenceKey";
		
		/** NSInteger */
		public static final String MeasurementKey = "IXDADEXActivityDataMeasurementKey";
		
		/** NSDate */
		public static final String StartDateKey = "IXDADEXActivityDataStartDateKey";
		
		/** NSDate */
		public static final String EndDateKey = "IXDADEXActivityDataEndDateKey";
		
		/** NSArray */
		public static final String DividedDataKey = "IXDADEXActivityDataDividedDataKey";
	}

	/**
	 * Record entries use the keys in IXDADEXRecordData.
	 */
	public static final String IXDADEXVitalDataRecordKey = "IXDADEXVitalDataRecordKey";

	/**
	 * Records use DateKey, not a StartDateKey as the other record types do. Code shared across
	 * record types cannot look up a start date by one common name here.
	 */
	public static interface IXDADEXRecordData{
		/** NSDate */
		public static final String DateKey = "IXDADEXRecordDataDateKey";
		/** NSInteger */
		public static final String TimeDifferenceKey = "IXDADEXRecordDataTimeDifferenceKey";
		/** NSInteger */
		public static final String UserIdKey = "IXDADEXRecordDataUserIdKey";
		/** NSInteger */
		public static final String SequenceKey = "IXDADEXRecordDataSequenceKey";
	}

	/**
	 * Pulse oximeter records use the keys in IXDADEXPulseOximeterData.
	 */
	public static final String IXDADEXVitalDataPulseOximeterKey = "IXDADEXVitalDataPulseOximeterKey";

	/**
	 * SPO2LevelKey's value begins with "OMRON" rather than "IXDADEX", unlike every other key in
	 * this interface. It must be read and written through this constant, not by a string built
	 * from the shared prefix.
	 */
	public static interface IXDADEXPulseOximeterData{
		/** NSDate */
		public static final String StartDateKey = "IXDADEXPulseOximeterDataStartDateKey";
		/** NSNumber */
		public static final String MeasurementSupportFieldKey = "IXDADEXPulseOximeterMeasurementSupportFieldKey";
		/** NSNumber */
		public static final String SensorStatusKey = "IXDADEXPulseOximeterSensorStatusKey";
		/** NSNumber */
		public static final String PulseRateKey = "IXDADEXPulseOximeterPulseRateKey";
		/** NSNumber */
		public static final String SPO2LevelKey = "OMRONPulseOximeterSPO2LevelKey";
		/** NSNumber */
		public static final String AmplitudeKey = "IXDADEXPulseOximeterAmplitudeKey";
		/** NSInteger */
		public static final String UserIdKey = "IXDADEXPulseOximeterDataUserIdKey";
		/** NSInteger */
		public static final String SequenceKey = "IXDADEXPulseOximeterDataSequenceKey";
	}

	/**
	 * Detected is 0. A wheeze type int that was never assigned therefore reads as Detected, not as
	 * Undetected or Error.
	 */
	public static interface IXDADEXWheezeTypeKey{
		/** NSInteger */
		public static final int Detected = 0;
		/** NSInteger */
		public static final int Undetected = 1;
		/** NSInteger */
		public static final int Error = 2;
	}

	/**
	 * No is 0 and Yes is 1, the reverse of what the 0 slot means in IXDADEXWheezeTypeKey, where 0
	 * is Detected.
	 */
	public static interface IXDADEXWheezeErrorTypeKey{
		/** NSInteger */
		public static final int No = 0;
		/** NSInteger */
		public static final int Yes = 1;
	}

	/**
	 * Wheeze records use the keys in IXDADEXWheezeData.
	 */
	public static final String IXDADEXVitalDataWheezeKey = "IXDADEXVitalDataWheezeKey";

	/**
	 * UserIdKey, SequenceKey and StartDateKey begin with "IXDADEXWheezeData", while the other keys
	 * begin with "IXDADEXWheeze".
	 */
	public static interface IXDADEXWheezeData{
		/** NSDate */
		public static final String StartDateKey = "IXDADEXWheezeDataStartDateKey";
		/** NSNumber */
		public static final String WheezeKey = "IXDADEXWheezeKey";
		/** NSNumber */
		public static final String ErrorDecreaseBreathingSoundLevelKey = "IXDADEXWheezeErrorDecreaseBreathingSoundLevelKey";
		/** NSNumber */
		public static final String ErrorSurroundingNoiseKey = "IXDADEXWheezeErrorSurroundingNoiseKey";
		/** NSNumber */
		public static final String ErrorNoiseKey = "IXDADEXWheezeErrorNoiseKey";
		/** NSInteger */
		public static final String UserIdKey = "IXDADEXWheezeDataUserIdKey";
		/** NSInteger */
		public static final String SequenceKey = "IXDADEXWheezeDataSequenceKey";
	}

	/**
	 * Temperature records use the keys in IXDADEXTemperatureData.
	 */
	public static final String IXDADEXVitalDataTemperatureKey = "IXDADEXVitalDataTemperatureKey";

	/**
	 * TemperatureUnitKey, TemperatureLevelKey and TemperatureDeviceModelKey hold codes, while
	 * TemperatureKey and TemperatureCelsiusKey hold floats. The prefix again changes to
	 * "IXDADEXTemperatureData" for StartDateKey, UserIdKey and SequenceKey.
	 */
	public static interface IXDADEXTemperatureData{
		/** NSDate */
		public static final String StartDateKey = "IXDADEXTemperatureDataStartDateKey";
		/** float */
		public static final String TemperatureKey = "IXDADEXTemperatureKey";
		/** float */
		public static final String TemperatureCelsiusKey = "IXDADEXTemperatureCelsiusKey";

		/** OHQTemperatureUnitType */
		public static final String TemperatureUnitKey = "IXDADEXTemperatureUnitKey";

		/** OHQTemperatureLevelType */
		public static final String TemperatureLevelKey = "IXDADEXTemperatureLevelKey";

		/** OHQTemperatureDeviceModelType */
		public static final String TemperatureDeviceModelKey = "IXDADEXTemperatureDeviceModelKey";
		/** NSInteger */
		public static final String UserIdKey = "IXDADEXTemperatureDataUserIdKey";
		/** NSInteger */
		public static final String SequenceKey = "IXDADEXTemperatureDataSequenceKey";
	}

	/**
	 * Celsius is 0, the value a default int selects. TemperatureCelsiusKey in IXDADEXTemperatureData
	 * is a separate key and holds its own value.
	 */
	public static interface IXDADEXTemperatureUnitTypeKey{
		/** integer */
		public static final int Celsius = 0;
		/** integer */
		public static final int Fahrenheit = 1;
	}

	/**
	 * Low is 0, so an unset level int reads as Low.
	 */
	public static interface IXDADEXTemperatureLevelTypeKey{
		/** integer */
		public static final int Low = 0;
		/** integer */
		public static final int High = 1;
	}

	/**
	 * Model codes start at 1, so 0 matches no model. This integer code and the string
	 * IXDADEXThermometerMC280B are separate representations; do not compare one against the other.
	 */
	public static interface IXDADEXTemperatureDeviceModelTypeKey{
		/** integer */
		public static final int MC280B = 1;
	}
}
