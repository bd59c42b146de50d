/*
 * Loads XML configuration files that sit in local folders and turns them into Android Bundles that
 * describe how to connect to each piece of equipment. Every path comes from a fresh
 * ExtractZipToLocal built from the stored Context, rooted at IxdadexConfigManager.FolderPath, and
 * every file is read through a new IxdadexConfigParser, so nothing is cached between calls. A
 * typical flow parses the device list first. It then builds a per-equipment bundle from the
 * Android custom-config values, the equipment name, the memory-map folder, and the protocol and
 * model definitions merged by parseConfigFiles. Last, it adds pairing and bonding flags from a
 * TerminalCustomConfig made by getTerminalConfigurations followed by createTerminalCustomConfig.
 * saveVitalData stamps parsed vital records and keeps each call's list in an instance field.
 */
package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.DeviceConfiguration;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.TerminalCustomConfig;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.DefinitionData;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.DeviceListConfigDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.EquipmentCustomConfigData;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.EquipmentInfoData;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.IndexNameListDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.RegionalConfigDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.TerminalCustomConfigData;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.TerminalCustomConfigDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.UnitNameListDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.UpdateInfoData;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.UpdateInfoDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.provider.VitalDataParser;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.provider.VitalParseData;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.LibraryManager.IxdadexConfigManager;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model.AbstractDeviceListConfigDataModel;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.IxdadexUtility.Utility;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Parser.IxdadexConfigParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParserException;

public class IxdadexDeviceConfigurationManager
{
    private final static String TAG = DebugLog.getLogTag(IxdadexConfigParser.class);

    /**
     * Handed to every ExtractZipToLocal built below; all file paths are resolved through it, so it
     * must be set before any non-static method runs.
     */
    Context context;

    public IxdadexDeviceConfigurationManager(Context context) {
        this.context = context;
    }

    /**
     * @return the US partner keys.
     */
    public static HashMap<String, Object> partnerKeysUS() {
        return IxdadexPartnerKeys_Private.OCL_PARTNER_KEYS;
    }

    /**
     * Like the US accessor, the partner-key accessors are static and need neither an instance nor
     * a Context, unlike every other method here.
     */
    public static HashMap<String, Object> partnerKeysEU() {
        return IxdadexPartnerKeys_Private.OCL_EU_PARTNER_KEYS;
    }

    public static HashMap<String, Object> partnerKeysAP() {
        return IxdadexPartnerKeys_Private.OCL_AP_PARTNER_KEYS;
    }

    /**
     * Each parse*FileContent method resolves its path and builds a parser on every call, so each
     * call rereads the file; parse errors reach the caller as XmlPullParserException, unlike
     * getUpdateInfoConfigurations, which catches them.
     */
    public AbstractDeviceListConfigDataModel parseAbstractDeviceListFileContent() throws XmlPullParserException{

        String filePath = new ExtractZipToLocal(context).getAbstractDeviceListFilePath();
        IxdadexConfigParser configParser = new IxdadexConfigParser();
        return configParser.parseAbstractDeviceListConfig(filePath);
    }
    public DeviceListConfigDataModel parseDeviceListFileContent() throws XmlPullParserException{

        String filePath = new ExtractZipToLocal(context).getDeviceListFilePath();
        IxdadexConfigParser configParser = new IxdadexConfigParser();
        return configParser.parseDeviceListConfig(filePath);
    }

    public IndexNameListDataModel parseIndexNameListFileContent() throws XmlPullParserException{

        String filePath = new ExtractZipToLocal(context).getIndexNameListFilePath();
        IxdadexConfigParser configParser = new IxdadexConfigParser();
        return configParser.parseIndexNameListConfig(filePath);
    }

    public UnitNameListDataModel parseUnitNameListFileContent() throws XmlPullParserException{

        String filePath = new ExtractZipToLocal(context).getUnitNameListFilePath();
        IxdadexConfigParser configParser = new IxdadexConfigParser();
        return configParser.parseUnitNameListConfig(filePath);
    }

    public RegionalConfigDataModel parseRegionInfoListFileContent() throws XmlPullParserException{

        String filePath = new ExtractZipToLocal(context).getRegionInfoFilePath();
        IxdadexConfigParser configParser = new IxdadexConfigParser();
        return configParser.parseRegionalInfoConfig(filePath);
    }

    /**
     * Builds one Bundle per equipment id in the device list, keyed by that id. Equipment with no
     * Android custom-config entry still gets an entry, holding an empty bundle. If the list
     * repeats an id, HashMap.put keeps the bundle from the last occurrence.
     */
    public HashMap<Integer, Bundle> parseAllDeviceConfigurations(DeviceListConfigDataModel deviceListConfigDataModel) throws XmlPullParserException
    {
        ExtractZipToLocal extractZipToLocal = new ExtractZipToLocal(context);
        // Both folder paths are relative; each is prefixed with IxdadexConfigManager.FolderPath
        // where it is used.
        String memoryMapFolderPath = extractZipToLocal.memoryMapFilePath();
        String deviceFolderPath = extractZipToLocal.deviceFolderPath();
        String ogscEquipmentName;
        HashMap<Integer,Bundle> bundleList = new HashMap<>();
        for (EquipmentInfoData equipmentInfoData : deviceListConfigDataModel.getEquipmentInfoDataList())
        {
            int equipmentId = equipmentInfoData.getEquipmentId();
            String equipmentType = equipmentInfoData.getType();
            Bundle bundle = new Bundle();

           // Every custom-config entry that matches the id and an Android OS type writes into the
           // same bundle, so when several match, the last one's values overwrite earlier ones key
           // by key.
           for (EquipmentCustomConfigData equipmentConfigData : deviceListConfigDataModel.getEquipmentCustomConfigDataList())
           {
               Bundle ogscEquipmentDefinitionInfo;
               // A fresh definition bundle per inner iteration keeps sections from one config
               // entry out of another's result.
               ogscEquipmentDefinitionInfo = new Bundle();
               if(equipmentConfigData.getEquipmentId() == equipmentId)
               {
                   // Entries for other OS types are ignored; equalsIgnoreCase lets "android" or
                   // "ANDROID" match too.
                   if(equipmentConfigData.getOsType().equalsIgnoreCase("Android")){
                       // These key strings are what readers of the bundle look up, and all three
                       // builders in this class use the same spellings, so a rename must be made
                       // in every one of them.
                       bundle.putInt("bleSystemCommunicationRetryCount",        equipmentConfigData.getSystemCommunicationRetryCountWithNull());
                       bundle.putInt("ogscWlCommandSendTimeOut",                equipmentConfigData.getWlCommandSendTimeoutWithNull());
                       bundle.putInt("ogscConnectionCancelDelayTime",           equipmentConfigData.getConnectionCancelDelayTimeWithNull());
                       bundle.putInt("bleCommunicationPreparationTimeOut",      equipmentConfigData.getCommunicationPreparationTimeoutWithNull());
                       bundle.putInt("ogscWlCommandSendRetryCount",             equipmentConfigData.getWlCommandSendRetryCountWithNull());
                       bundle.putInt("bleFirstConnectionWaitTimeOut",           equipmentConfigData.getFirstConnectionTimeoutWithNull());
                       bundle.putInt("ogscTimeUpdateRule",                      equipmentConfigData.getTimeUpdateRuleWithNull());
                       // Turns the integer flag into a boolean: 0 gives false and any other value,
                       // such as 1, 2 or -1, gives true.
                       if(equipmentConfigData.getDuplicateConnectionWithNull()==0)
                       {
                           bundle.putBoolean("bleDuplicateConnection",          false);
                       }else
                           bundle.putBoolean("bleDuplicateConnection",          true);
                       bundle.putInt("bleConnectionTimeOut",                    equipmentConfigData.getConnectionTimeoutWithNull());
                       bundle.putInt("bleSystemCommunicationTimeOut",           equipmentConfigData.getSystemCommunicationTimeoutWithNull());
                       // The equipment type needs at least two dash-separated parts. "ABC-123-X"
                       // splits into ["ABC","123","X"] and yields the name "ABC-123". A type with
                       // no dash, such as "ABC", throws ArrayIndexOutOfBoundsException at index 1.
                       String[] splitTempVersion = equipmentType.split("-");
                       ogscEquipmentName = splitTempVersion[0]+"-"+splitTempVersion[1];
                       bundle.putString("ogscEquipmentName", ogscEquipmentName);

                       // Here the folder path is stored without checking that it exists, and no
                       // "_BP" variant is tried, unlike the two single-device builders.
                       String memoryMapFolderPathWithType = IxdadexConfigManager.FolderPath+memoryMapFolderPath+"/"+equipmentType;
                       bundle.putString("wlpDefinitionFolderPath",memoryMapFolderPathWithType);

                       // Definitions are parsed only when protocol.conf exists; otherwise the
                       // definition bundle stays empty but is still stored. For "ABC-123-X" the
                       // check is <FolderPath><deviceFolder>/ABC/123/Protocol/protocol.conf, and
                       // the third part "X" plays no role in the path.
                       String path = IxdadexConfigManager.FolderPath+deviceFolderPath+"/"+splitTempVersion[0]+"/"+splitTempVersion[1]+"/Protocol/protocol.conf";
                       if(new File(path).exists())
                       {
                           // Protocol is merged first and Def_Model second into the same bundle. A
                           // section name found in both files ends up with the Def_Model values,
                           // because putBundle replaces the earlier entry.
                           ogscEquipmentDefinitionInfo = parseConfigFiles("Protocol", equipmentType, ogscEquipmentDefinitionInfo); //Protocol
                           ogscEquipmentDefinitionInfo = parseConfigFiles("Def_Model", equipmentType, ogscEquipmentDefinitionInfo); //Def_Model
                       }
                       bundle.putBundle("ogscEquipmentDefinitionInfo",ogscEquipmentDefinitionInfo);

                   }
               }
           }
            bundleList.put(equipmentId,bundle);
        }
        return bundleList;
    }

    /**
     * Returns the bundle for one equipment id, built from the first custom-config entry that
     * matches it with an Android OS type. It returns null when the id is not in the equipment list
     * or has no Android entry. Unlike parseConfigurationForSpecificDevice, it needs a device list
     * from the caller and adds no terminal flags.
     */
    public Bundle returnDeviceConfigurationBundle(DeviceListConfigDataModel deviceListConfigDataModelVar, int equipmentIdVar, int unitNumber)
    {
        ExtractZipToLocal extractZipToLocal = new ExtractZipToLocal(context);
        String memoryMapFolderPath = extractZipToLocal.memoryMapFilePath();
        String deviceFolderPath = extractZipToLocal.deviceFolderPath();
        String ogscEquipmentName;
        // Stays empty unless unitNumber is 0; it is appended to the memory-map folder name to
        // select an alternative folder.
        String unitForBP ="";
        for (EquipmentInfoData equipmentInfoData : deviceListConfigDataModelVar.getEquipmentInfoDataList())
        {
            int equipmentId = equipmentInfoData.getEquipmentId();
            if(equipmentId != equipmentIdVar)
            {
                continue;
            }
            String equipmentType = equipmentInfoData.getType();
            Bundle bundle = new Bundle();

            for (EquipmentCustomConfigData equipmentConfigData : deviceListConfigDataModelVar.getEquipmentCustomConfigDataList())
            {
                Bundle ogscEquipmentDefinitionInfo;
                ogscEquipmentDefinitionInfo = new Bundle();
                if(equipmentConfigData.getEquipmentId() != equipmentIdVar)
                {
                    continue;
                }
                if(equipmentConfigData.getEquipmentId() == equipmentId)
                {
                    if(equipmentConfigData.getOsType().equalsIgnoreCase("Android"))
                    {
                        bundle.putInt("bleSystemCommunicationRetryCount",        equipmentConfigData.getSystemCommunicationRetryCountWithNull());
                        bundle.putInt("ogscWlCommandSendTimeOut",                equipmentConfigData.getWlCommandSendTimeoutWithNull());
                        bundle.putInt("ogscConnectionCancelDelayTime",           equipmentConfigData.getConnectionCancelDelayTimeWithNull());
                        bundle.putInt("bleCommunicationPreparationTimeOut",      equipmentConfigData.getCommunicationPreparationTimeoutWithNull());
                        bundle.putInt("ogscWlCommandSendRetryCount",             equipmentConfigData.getWlCommandSendRetryCountWithNull());
                        bundle.putInt("bleFirstConnectionWaitTimeOut",           equipmentConfigData.getFirstConnectionTimeoutWithNull());
                        bundle.putInt("ogscTimeUpdateRule",                      equipmentConfigData.getTimeUpdateRuleWithNull());
                        if(equipmentConfigData.getDuplicateConnectionWithNull() == 0)
                        {
                            bundle.putBoolean("bleDuplicateConnection",          false);
                        }else
                            bundle.putBoolean("bleDuplicateConnection",          true);
                        bundle.putInt("bleConnectionTimeOut",                    equipmentConfigData.getConnectionTimeoutWithNull());
                        bundle.putInt("bleSystemCommunicationTimeOut",           equipmentConfigData.getSystemCommunicationTimeoutWithNull());
                        String[] splitTempVersion = equipmentType.split("-");
                        ogscEquipmentName = splitTempVersion[0]+"-"+splitTempVersion[1];
                        bundle.putString("ogscEquipmentName", ogscEquipmentName);

                        String memoryMapFolderPathWithType = IxdadexConfigManager.FolderPath+memoryMapFolderPath+"/"+equipmentType;

                        // The plain type folder is recorded only if it exists on disk; if neither
                        // candidate folder exists, the wlpDefinitionFolderPath key is absent from
                        // the result.
                        if(new File(memoryMapFolderPathWithType).exists()) {
                            bundle.putString("wlpDefinitionFolderPath", memoryMapFolderPathWithType);
                        }

                        // Unit number 0 selects the "_BP" suffix. Any other value leaves the
                        // suffix empty, so the second check below just repeats the first path.
                        if(unitNumber == 0){unitForBP = "_BP";}

                        // For type "ABC-123-X" with unitNumber 0, this checks .../ABC-123-X and
                        // then .../ABC-123-X_BP. If both exist, the "_BP" path wins because it is
                        // written second.
                        memoryMapFolderPathWithType = IxdadexConfigManager.FolderPath + memoryMapFolderPath + "/" + equipmentType + unitForBP;

                        if(new File(memoryMapFolderPathWithType).exists()) {
                            bundle.putString("wlpDefinitionFolderPath", memoryMapFolderPathWithType);
                        }

                        String path = IxdadexConfigManager.FolderPath+deviceFolderPath+"/"+splitTempVersion[0]+"/"+splitTempVersion[1]+"/Protocol/protocol.conf";
                        if(new File(path).exists())
                        {
                            ogscEquipmentDefinitionInfo = parseConfigFiles("Protocol", equipmentType, ogscEquipmentDefinitionInfo); //Protocol
                            ogscEquipmentDefinitionInfo = parseConfigFiles("Def_Model", equipmentType, ogscEquipmentDefinitionInfo); //Def_Model
                        }
                        bundle.putBundle("ogscEquipmentDefinitionInfo", ogscEquipmentDefinitionInfo);
                        // Returning here stops at the first matching entry, so later entries for
                        // the same id are never read, unlike the last-wins behaviour of the other
                        // two builders.
                        return bundle;
                    }
                }
            }

        }
        // Reached when the id is missing from the equipment list or none of its config entries has
        // an Android OS type.
        return null;
    }

    /**
     * Builds the bundle for one equipment id the same way as returnDeviceConfigurationBundle, then
     * adds pairing and bonding flags from termCustConfig. It never returns null: an unknown id
     * gives an empty bundle.
     */
    public Bundle parseConfigurationForSpecificDevice(int equipmentIdVar, TerminalCustomConfig termCustConfig, DeviceListConfigDataModel deviceListConfigModel, int unitNumber) throws XmlPullParserException
    {
        ExtractZipToLocal extractZipToLocal = new ExtractZipToLocal(context);
        String memoryMapFolderPath = extractZipToLocal.memoryMapFilePath();
        String deviceFolderPath = extractZipToLocal.deviceFolderPath();
        String ogscEquipmentName;
        String unitForBP ="";
        Bundle bundle = new Bundle();
        DeviceListConfigDataModel deviceListConfigDataModel;
        // With no device list supplied, the list is parsed from disk here. Callers that already
        // hold a parsed list avoid this file read by passing it in.
        if(deviceListConfigModel == null)
        {
            String filePath = extractZipToLocal.getDeviceListFilePath();
            IxdadexConfigParser configParser = new IxdadexConfigParser();
            deviceListConfigDataModel = configParser.parseDeviceListConfig(filePath);
        }
        else {
            deviceListConfigDataModel = deviceListConfigModel;
        }
        EquipmentInfoData eqpInfo = null;
        for(EquipmentInfoData equipmentInfo : deviceListConfigDataModel.getEquipmentInfoDataList() )
        {
            int equipmentId = equipmentInfo.getEquipmentId();
            String equipmentType = equipmentInfo.getType();
            if(equipmentId != equipmentIdVar)
            {
                continue;
            }
            // Kept for the terminal-flag lookup below; if the id appears more than once in the
            // equipment list, the last occurrence is used.
            eqpInfo = equipmentInfo;

            // There is no early return, so every Android entry for the id writes into the same
            // bundle and the last one's values win.
            for (EquipmentCustomConfigData equipmentConfigData : deviceListConfigDataModel.getEquipmentCustomConfigDataList())
            {
                Bundle ogscEquipmentDefinitionInfo;
                ogscEquipmentDefinitionInfo = new Bundle();
                if(equipmentConfigData.getEquipmentId() == equipmentId)
                {
                    if(equipmentConfigData.getOsType().equalsIgnoreCase("Android")){
                        bundle.putInt("bleSystemCommunicationRetryCount",        equipmentConfigData.getSystemCommunicationRetryCountWithNull());
                        bundle.putInt("ogscWlCommandSendTimeOut",                equipmentConfigData.getWlCommandSendTimeoutWithNull());
                        bundle.putInt("ogscConnectionCancelDelayTime",           equipmentConfigData.getConnectionCancelDelayTimeWithNull());
                        bundle.putInt("bleCommunicationPreparationTimeOut",      equipmentConfigData.getCommunicationPreparationTimeoutWithNull());
                        bundle.putInt("ogscWlCommandSendRetryCount",             equipmentConfigData.getWlCommandSendRetryCountWithNull());
                        bundle.putInt("bleFirstConnectionWaitTimeOut",           equipmentConfigData.getFirstConnectionTimeoutWithNull());
                        bundle.putInt("ogscTimeUpdateRule",                      equipmentConfigData.getTimeUpdateRuleWithNull());
                        if(equipmentConfigData.getDuplicateConnectionWithNull()==0)
                        {
                            bundle.putBoolean("bleDuplicateConnection",          false);
                        }else
                            bundle.putBoolean("bleDuplicateConnection",          true);
                        bundle.putInt("bleConnectionTimeOut",                    equipmentConfigData.getConnectionTimeoutWithNull());
                        bundle.putInt("bleSystemCommunicationTimeOut",           equipmentConfigData.getSystemCommunicationTimeoutWithNull());
                        String[] splitTempVersion = equipmentType.split("-");
                        ogscEquipmentName = splitTempVersion[0]+"-"+splitTempVersion[1];
                        bundle.putString("ogscEquipmentName", ogscEquipmentName);

                        String memoryMapFolderPathWithType = IxdadexConfigManager.FolderPath+memoryMapFolderPath+"/"+equipmentType;

                        if(new File(memoryMapFolderPathWithType).exists()) {
                            bundle.putString("wlpDefinitionFolderPath", memoryMapFolderPathWithType);
                        }

                        // Same "_BP" rule as in returnDeviceConfigurationBundle: with unitNumber 0
                        // an existing "_BP" folder replaces the plain one.
                        if(unitNumber == 0){unitForBP = "_BP";}

                        memoryMapFolderPathWithType = IxdadexConfigManager.FolderPath + memoryMapFolderPath + "/" + equipmentType + unitForBP;

                        if(new File(memoryMapFolderPathWithType).exists()) {
                            bundle.putString("wlpDefinitionFolderPath", memoryMapFolderPathWithType);
                        }

                        String path = IxdadexConfigManager.FolderPath+deviceFolderPath+"/"+splitTempVersion[0]+"/"+splitTempVersion[1]+"/Protocol/protocol.conf";
                        if(new File(path).exists())
                        {
                            ogscEquipmentDefinitionInfo = parseConfigFiles("Protocol", equipmentType, ogscEquipmentDefinitionInfo); //Protocol
                            ogscEquipmentDefinitionInfo = parseConfigFiles("Def_Model", equipmentType, ogscEquipmentDefinitionInfo); //Def_Model
                        }
                        bundle.putBundle("ogscEquipmentDefinitionInfo", ogscEquipmentDefinitionInfo);

                    }
                }
            }

        }



        // Terminal flags are added only when a terminal config is given and the matched equipment
        // has both a non-empty BLE chip name and a non-empty SSP mode. Otherwise the bundle holds
        // just the device values.
        if(termCustConfig != null)
        {
            EquipmentInfoData equipmentInfo = eqpInfo;
            String bleChipName = null;
            String sspMode = null;
            if(equipmentInfo != null)
            {
                bleChipName = equipmentInfo.getBleChipName();
                sspMode = equipmentInfo.getSspMode();
            }

            if( bleChipName != null && !bleChipName.isEmpty() &&  sspMode != null && !sspMode.isEmpty())
            {
                // Each of the five detail bundles is read in two steps: chip name to an inner
                // bundle, then SSP mode to a flag. With chip "C1" and mode "M2" this reads
                // details["C1"]["M2"]. A missing bundle or key at any step leaves that flag out of
                // the result, so readers must treat its absence as "not configured".
                Bundle bleAutoPairingDetails = termCustConfig.getAutoPairingDetails();
                if (bleAutoPairingDetails != null) {
                    Bundle bleChipNameBundle = bleAutoPairingDetails.getBundle(bleChipName);
                    if (bleChipNameBundle != null) {
                        Object bleAutoPairFlag = bleChipNameBundle.get(sspMode);
                        if (bleAutoPairFlag != null) {
                            // The stored value must be a Boolean; a value of any other type makes
                            // the cast throw ClassCastException.
                            bundle.putBoolean("bleAutoPairFlag", (boolean) bleAutoPairFlag);
                        }
                    }
                }

                Bundle bleAutoPinCodeInputDetails = termCustConfig.getAutoPinCodeInputDetails();
                if (bleAutoPinCodeInputDetails != null) {
                    Bundle bleChipNameBundle = bleAutoPinCodeInputDetails.getBundle(bleChipName);
                    if (bleChipNameBundle != null) {
                        Object bleAutoSetPinFlag = bleChipNameBundle.get(sspMode);
                        if (bleAutoSetPinFlag != null) {
                            bundle.putBoolean("bleAutoSetPinFlag", (Boolean)bleAutoSetPinFlag);
                        }
                    }
                }

                Bundle bleCallCreateBondDetails = termCustConfig.getBleCallCreateBondDetails();
                if (bleCallCreateBondDetails != null) {
                    Bundle bleChipNameBundle = bleCallCreateBondDetails.getBundle(bleChipName);
                    if (bleChipNameBundle != null) {
                        Object bleCallCreateBondFlag = bleChipNameBundle.get(sspMode);
                        if (bleCallCreateBondFlag != null) {
                            bundle.putBoolean("bleCallCreateBondFlag", (Boolean)bleCallCreateBondFlag);
                        }
                    }
                }

                Bundle bleCallRemoveBondDetails = termCustConfig.getBleCallRemoveBondDetails();
                if (bleCallRemoveBondDetails != null) {
                    Bundle bleChipNameBundle = bleCallRemoveBondDetails.getBundle(bleChipName);
                    if (bleChipNameBundle != null) {
                        Object bleCallRemoveBondFlag = bleChipNameBundle.get(sspMode);
                        if (bleCallRemoveBondFlag != null) {
                            bundle.putBoolean("bleCallRemoveBondFlag", (Boolean)bleCallRemoveBondFlag);
                        }
                    }
                }

                Bundle bleCallRefreshDetails = termCustConfig.getBleCallRefreshDetails();
                if (bleCallRefreshDetails != null) {
                    Bundle bleChipNameBundle = bleCallRefreshDetails.getBundle(bleChipName);
                    if (bleChipNameBundle != null) {
                        Object bleCallRefreshFlag = bleChipNameBundle.get(sspMode);
                        if (bleCallRefreshFlag != null) {
                            bundle.putBoolean("bleCallRefreshFlag", (Boolean)bleCallRefreshFlag);
                        }
                    }
                }
            }
        }
        // When the id is not found, eqpInfo stays null and no flags are added, so the bundle comes
        // back empty.
        return bundle;
    }

    /**
     * Adds the same five terminal flags as parseConfigurationForSpecificDevice to a bundle the
     * caller already holds, without rebuilding the device values. inputBundle is changed in place
     * and also returned, so it must be non-null whenever a flag is found.
     */
    public Bundle bindTerminalConfiguration(int equipmentIdVar, Bundle inputBundle, TerminalCustomConfig termCustConfig, DeviceListConfigDataModel deviceListConfigModel) throws XmlPullParserException
    {
        String bleChipName = null;
        String sspMode = null;
        DeviceListConfigDataModel deviceListConfigDataModel;
        // Same fallback as above: the device list is read from disk only when none is passed in.
        if(deviceListConfigModel == null)
        {
            String filePath = new ExtractZipToLocal(context).getDeviceListFilePath();
            IxdadexConfigParser configParser = new IxdadexConfigParser();
            deviceListConfigDataModel = configParser.parseDeviceListConfig(filePath);
        }
        else {
            deviceListConfigDataModel = deviceListConfigModel;
        }
        EquipmentInfoData eqpInfo = null;
        // Finds the equipment info for the id; only its BLE chip name and SSP mode are used
        // afterwards, and with repeated ids the last match is kept.
        for(EquipmentInfoData equipmentInfo : deviceListConfigDataModel.getEquipmentInfoDataList() )
        {
            int equipmentId = equipmentInfo.getEquipmentId();

            if (equipmentId != equipmentIdVar) {
                continue;
            }
            eqpInfo = equipmentInfo;
            for (EquipmentCustomConfigData equipmentConfigData : deviceListConfigDataModel.getEquipmentCustomConfigDataList()) {
                if (equipmentConfigData.getEquipmentId() == equipmentId) {
                    if (equipmentConfigData.getOsType().equalsIgnoreCase("Android")) {
                        break;
                    }
                }
            }
        }



        // The same guard applies as in parseConfigurationForSpecificDevice: no terminal config, or
        // a missing chip name or SSP mode, returns inputBundle untouched.
        if(termCustConfig != null)
        {
            EquipmentInfoData equipmentInfo = eqpInfo;
            if(equipmentInfo != null)
            {
                bleChipName = equipmentInfo.getBleChipName();
                sspMode = equipmentInfo.getSspMode();
            }
            if( bleChipName != null && !bleChipName.isEmpty() &&  sspMode != null && !sspMode.isEmpty())
            {
                Bundle bleAutoPairingDetails = termCustConfig.getAutoPairingDetails();
                if (bleAutoPairingDetails != null) {
                    Bundle bleChipNameBundle = bleAutoPairingDetails.getBundle(bleChipName);
                    if (bleChipNameBundle != null) {
                        Object bleAutoPairFlag = bleChipNameBundle.get(sspMode);
                        if (bleAutoPairFlag != null) {
                            // Each flag found replaces any value inputBundle already holds under
                            // that key. Flags with no matching entry leave the caller's existing
                            // value in place.
                            inputBundle.putBoolean("bleAutoPairFlag", (boolean) bleAutoPairFlag);
                        }
                    }
                }

                Bundle bleAutoPinCodeInputDetails = termCustConfig.getAutoPinCodeInputDetails();
                if (bleAutoPinCodeInputDetails != null) {
                    Bundle bleChipNameBundle = bleAutoPinCodeInputDetails.getBundle(bleChipName);
                    if (bleChipNameBundle != null) {
                        Object bleAutoSetPinFlag = bleChipNameBundle.get(sspMode);
                        if (bleAutoSetPinFlag != null) {
                            inputBundle.putBoolean("bleAutoSetPinFlag", (Boolean)bleAutoSetPinFlag);
                        }
                    }
                }

                Bundle bleCallCreateBondDetails = termCustConfig.getBleCallCreateBondDetails();
                if (bleCallCreateBondDetails != null) {
                    Bundle bleChipNameBundle = bleCallCreateBondDetails.getBundle(bleChipName);
                    if (bleChipNameBundle != null) {
                        Object bleCallCreateBondFlag = bleChipNameBundle.get(sspMode);
                        if (bleCallCreateBondFlag != null) {
                            inputBundle.putBoolean("bleCallCreateBondFlag", (Boolean)bleCallCreateBondFlag);
                        }
                    }
                }

                Bundle bleCallRemoveBondDetails = termCustConfig.getBleCallRemoveBondDetails();
                if (bleCallRemoveBondDetails != null) {
                    Bundle bleChipNameBundle = bleCallRemoveBondDetails.getBundle(bleChipName);
                    if (bleChipNameBundle != null) {
                        Object bleCallRemoveBondFlag = bleChipNameBundle.get(sspMode);
                        if (bleCallRemoveBondFlag != null) {
                            inputBundle.putBoolean("bleCallRemoveBondFlag", (Boolean)bleCallRemoveBondFlag);
                        }
                    }
                }

                Bundle bleCallRefreshDetails = termCustConfig.getBleCallRefreshDetails();
                if (bleCallRefreshDetails != null) {
                    Bundle bleChipNameBundle = bleCallRefreshDetails.getBundle(bleChipName);
                    if (bleChipNameBundle != null) {
                        Object bleCallRefreshFlag = bleChipNameBundle.get(sspMode);
                        if (bleCallRefreshFlag != null) {
                            inputBundle.putBoolean("bleCallRefreshFlag", (Boolean)bleCallRefreshFlag);
                        }
                    }
                }
            }
        }
        return inputBundle;
    }

    /**
     * Parses one definition file for an equipment type and merges its sections into returnBundle
     * as nested bundles, each mapping keys to string values. configName chooses the file:
     * "Protocol" reads Protocol/protocol.conf, and "Def_Model" reads a file from the Def_Model
     * folder. If parsing fails, the stack trace is printed and returnBundle is returned with
     * nothing added.
     */
    public Bundle parseConfigFiles(String configName, String folder, Bundle returnBundle)
    {
        ExtractZipToLocal extractZipToLocal = new ExtractZipToLocal(context);
        String deviceFolderPath = extractZipToLocal.deviceFolderPath();
        // Here folder is the full equipment type. Only its first two dash-separated parts build
        // the path, so "ABC-123-X" maps to the ABC/123 subfolder.
        String[] splitTempVersion = folder.split("-");
        String path = "";
        switch(configName)
        {
            case "Def_Model":
                String memoryFilePath = IxdadexConfigManager.FolderPath+deviceFolderPath+"/"+splitTempVersion[0]+"/"+splitTempVersion[1]+"/Def_Model/";
                File memoryFile = new File(memoryFilePath);
                File[] fileArray =  memoryFile.listFiles();
                String fileName = fileArray[0].getName();
                // If ".DS_Store" is listed first, the second entry is taken instead; any other
                // first entry is used as the definition file.
                if(fileName.equalsIgnoreCase(".DS_Store"))
                {
                    fileName = fileArray[1].getName();
                }
                path = IxdadexConfigManager.FolderPath+deviceFolderPath+"/"+splitTempVersion[0]+"/"+splitTempVersion[1]+"/Def_Model/"+fileName;
                break;
            case "Protocol":
                path = IxdadexConfigManager.FolderPath+deviceFolderPath+"/"+splitTempVersion[0]+"/"+splitTempVersion[1]+"/Protocol/protocol.conf";
                break;
        }

        // The type passed to the parser is rebuilt from the path. For
        // .../ABC/123/Protocol/protocol.conf, the fourth-from-last segment is "ABC" and the
        // third-from-last is "123", giving "ABC-123". Both path shapes have two segments after the
        // version folder, so the same indices work for either.
        String[] splitPath = path.split("/");
        String equipmentType = splitPath[splitPath.length-4]+"-"+splitPath[splitPath.length-3];


        try {
            IxdadexConfigParser configParser = new IxdadexConfigParser();
            ArrayList<DefinitionData> definitionList = configParser.parseModelDefinitionConfig(path, equipmentType,false).getDefinitionDataList();
            ArrayList<String> tempArrayList = new ArrayList<>();
            Bundle tempBundle = new Bundle();
            // Group definition entries into one bundle per section name
            for(DefinitionData indiData : definitionList)
            {
                if(!tempArrayList.contains(indiData.getSectionName()))
                {
                    // A section name not yet seen closes the bundle being built, stores it under
                    // the previous section's name, and starts a new one. For example, entries
                    // (A,k1,v1), (A,k2,v2), (B,k3,v3) give A={k1:v1,k2:v2} and B={k3:v3}.
                    if(tempArrayList.size() > 0)
                    {
                        returnBundle.putBundle(tempArrayList.get(tempArrayList.size()-1), tempBundle);
                    }
                    tempArrayList.add(indiData.getSectionName());
                    tempBundle = new Bundle();
                    tempBundle.putString(indiData.getDefinitionKey(),indiData.getDefinitionValue());
                }
                else
                {
                    // Repeating a key within the current section overwrites its earlier value.
                    tempBundle.putString(indiData.getDefinitionKey(),indiData.getDefinitionValue());
                }
            }
            // The last section is never closed inside the loop, so it is stored here; an empty
            // definition list adds nothing to returnBundle.
            if(tempArrayList.size() > 0) {
                returnBundle.putBundle(tempArrayList.get(tempArrayList.size() - 1), tempBundle);
            }
        }
        catch (XmlPullParserException  e) {
            e.printStackTrace();
        }

        return returnBundle;
    }

    /**
     * Reads the update-info file. On a parse error the stack trace is printed and null is
     * returned, so callers must handle null.
     */
    public UpdateInfoDataModel getUpdateInfoConfigurations() {

        UpdateInfoDataModel updateInfoDataModel = null;
        String updateInfoPath = new ExtractZipToLocal(context).getUpdateInfoFilePath();
        IxdadexConfigParser ixdadexConfigParser = new IxdadexConfigParser();
        try
        {
            updateInfoDataModel = ixdadexConfigParser.parseUpdateInfoConfig(updateInfoPath);
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }
        return updateInfoDataModel;
    }

    /**
     * Finds the update-info entry whose model list contains this phone's model, takes the file
     * name from that entry's URL, and parses the local terminal custom file whose name contains
     * it. A null argument makes the method read update info itself. It returns null when no entry
     * matches, no local file name contains the chosen name, or parsing fails.
     */
    public TerminalCustomConfigDataModel getTerminalConfigurations(UpdateInfoDataModel updateInfoDataModel)
    {
        UpdateInfoDataModel updateConfigurationList;
        if(updateInfoDataModel == null)
        {
            updateConfigurationList = getUpdateInfoConfigurations();
        }else
            updateConfigurationList = updateInfoDataModel;

        TerminalCustomConfigDataModel terminalCustomConfigDataModel = null;
        ArrayList<UpdateInfoData> updateInfoDataArrayList = updateConfigurationList.getUpdateInfoDataList();

        String filePathWithFileName = "";
        for(UpdateInfoData data : updateInfoDataArrayList)
        {
            String deviceModelString = data.getDeviceModelWithNull();
            // The device model field holds a comma-separated list of model names.
            String[] splitModelsVar = deviceModelString.split(",");

            if(splitModelsVar.length>0)
            {
                // Commas in Build.MODEL become underscores so the model can be compared with the
                // comma-split list. For example, model "X,1" becomes "X_1" and matches the list
                // "A,X_1". The comparison is exact and case-sensitive.
                Pattern p = Pattern.compile(",");
                Matcher m = p.matcher(Build.MODEL);
                String modelName = m.replaceAll("_");

                boolean matchFound = false;

                for(String modelSplit : splitModelsVar)
                {
                    if(modelName.equals(modelSplit))
                    {
                        matchFound=true;
                        break;
                    }
                }

                // The first entry whose list contains the model wins. Its file name is the last
                // "/"-separated part of fileUrl, so "a/b/term.xml" gives "term.xml".
                if(matchFound)
                {
                    String fileUrl = data.getFileUrl();
                    String[] splitFileName = fileUrl.split("/");
                    String fileNamePath = splitFileName[(splitFileName.length)-1];
                    filePathWithFileName = fileNamePath;
                    break;
                }
            }


        }

        String filePath = new ExtractZipToLocal(context).getTerminalCustomFilePath();
        File foldersFile = new File(filePath);
        File []folders = foldersFile.listFiles();
        String filePathLocalWithFileName = null;

        // Every file in the local terminal custom folder is checked. The length test keeps an
        // empty name from matching every file, and when several file names contain the chosen
        // name, the last one listed wins.
        for(File f: folders)
        {
            if(filePathWithFileName.length()>0 && f.getName().contains(filePathWithFileName)){
                filePathLocalWithFileName = f.getPath();
            }
        }

        if(filePathLocalWithFileName != null)
        {
            String path = filePathLocalWithFileName;
            IxdadexConfigParser ixdadexConfigParser = new IxdadexConfigParser();
            try
            {
                terminalCustomConfigDataModel = ixdadexConfigParser.parseTerminalCustomConfig(path);
            }
            catch (XmlPullParserException e)
            {
                e.printStackTrace();
            }
        }
        return terminalCustomConfigDataModel;

    }

    /**
     * Builds a TerminalCustomConfig from parsed terminal data, returning null if any argument is
     * null or either string is empty. It uses the entry whose OS version equals osVersion,
     * ignoring case. The loop does not break, so the last match wins. With no match the first
     * entry is used, so the list must not be empty.
     */
    public TerminalCustomConfig createTerminalCustomConfig(String deviceModel, String osVersion, TerminalCustomConfigDataModel terminalCustomConfigDataModel)
    {
        if(deviceModel == null || deviceModel.isEmpty() || osVersion == null || osVersion.isEmpty() || terminalCustomConfigDataModel == null)
        {
            return null;
        }
        TerminalCustomConfig tempTermCustConfig = null;
        TerminalCustomConfigData customConfig = null;
        for(TerminalCustomConfigData data : terminalCustomConfigDataModel.getTerminalCustomConfigDataList())
        {
            if(data.getOsVersion().equalsIgnoreCase(osVersion))
            {
                customConfig = data;
            }
        }
        if(customConfig == null)
        {
            customConfig = terminalCustomConfigDataModel.getTerminalCustomConfigDataList().get(0);
        }

        // The stored device model and OS version are the caller's arguments, not the selected
        // entry's values. When the first-entry fallback was used, they can differ from that
        // entry's own OS version.
        tempTermCustConfig = new TerminalCustomConfig();
        tempTermCustConfig.setDeviceModel(deviceModel);
        tempTermCustConfig.setOsVersion(osVersion);



        int bleUnstableConnectionTimeout = customConfig.getBleUnstableConnectionTimeoutWithNull();
        int bleUnstableConnectionRetryCount = customConfig.getBleUnstableConnectionRetryCountWithNull();
        int bleConnectionLimit = customConfig.getBleConnectionLimitWithNull();
        int bleParallelConnectionLimit =  customConfig.getBleParallelConnectionLimitWithNull();
        int bleOsMessageFromBluetooth = customConfig.getBleOsMessageFromBluetoothWithNull();
        int bleConnectionOptimizationTimeout =  customConfig.getBleConnectionOptimizationTimeoutWithNull();
        int bleGuardTimeout = customConfig.getBleGuardTimeoutWithNull();

        int bleCallCreateBondFlag = customConfig.getBleCallCreateBondFlagWithNull();
        String bleCallCreateBondDetails = customConfig.getBleCallCreateBondDetailsWithNull();
        int bleCallCreateBondLimit =  customConfig.getBleCallCreateBondLimitWithNull();
        int bleCallRemoveBondFlag = customConfig.getBleCallRemoveBondFlagWithNull();
        String bleCallRemoveBondDetails = customConfig.getBleCallRemoveBondDetailsWithNull();


        int bleCallRefreshFlag = customConfig.getBleCallRefreshFlagWithNull();
        String bleCallRefreshDetails = customConfig.getBleCallRefreshDetailsWithNull();




        int ohqBlockComWriteTimeInterval = customConfig.getOhqBlockComWriteTimeIntervalWithNull();

        int bleAutoPairingFlag = customConfig.getBleAutoPairingFlagWithNull();
        String bleAutoPairingDetails = customConfig.getBleAutoPairingDetailsWithNull();
        int bleAutoPinCodeInputFlag = customConfig.getBleAutoPinCodeInputFlagWithNull();
        String bleAutoPinCodeInputDetails = customConfig.getBleAutoPinCodeInputDetailsWithNull();

        tempTermCustConfig.setBleUnstableConnectionTimeout(bleUnstableConnectionTimeout);
        tempTermCustConfig.setBleUnstableConnectionRetryCount(bleUnstableConnectionRetryCount);

        tempTermCustConfig.setBleConnectLimit(bleConnectionLimit);
        tempTermCustConfig.setBleParallelConnectionLimit(bleParallelConnectionLimit);
        tempTermCustConfig.setBleOsMessageFromBluetooth(bleOsMessageFromBluetooth);
        tempTermCustConfig.setBleConnectionOptimizationTimeOut(bleConnectionOptimizationTimeout);
        tempTermCustConfig.setBleGuardTimeOut(bleGuardTimeout);
        tempTermCustConfig.setBleCallCreateBondFlag(bleCallCreateBondFlag);

        // The detail fields arrive as JSON strings and are turned into bundles here.
        // parseConfigurationForSpecificDevice and bindTerminalConfiguration read them as chip
        // name, then SSP mode, then a Boolean flag, so the JSON must nest in that shape for the
        // flags to take effect.
        Bundle bleCallCreateBondBundle = Utility.jsonStringToBundle(bleCallCreateBondDetails);
        tempTermCustConfig.setBleCallCreateBondDetails(bleCallCreateBondBundle);

        tempTermCustConfig.setBleCallCreateBondLimit(bleCallCreateBondLimit);
        tempTermCustConfig.setBleCallRemoveBondFlag(bleCallRemoveBondFlag);

        Bundle bleCallRemoveBondBundle = Utility.jsonStringToBundle(bleCallRemoveBondDetails);
        tempTermCustConfig.setBleCallRemoveBondDetails(bleCallRemoveBondBundle);

        tempTermCustConfig.setBleCallRefreshFlag(bleCallRefreshFlag);

        Bundle bleCallRefreshBundle = Utility.jsonStringToBundle(bleCallRefreshDetails);
        tempTermCustConfig.setBleCallRefreshDetails(bleCallRefreshBundle);

        tempTermCustConfig.setOhqBlockComWriteTimeInterval(ohqBlockComWriteTimeInterval);

        tempTermCustConfig.setAutoPairingFlag(bleAutoPairingFlag);
        Bundle autoPairingBundle = Utility.jsonStringToBundle(bleAutoPairingDetails);
        tempTermCustConfig.setAutoPairingDetails(autoPairingBundle);

        tempTermCustConfig.setAutoPinCodeInputFlag(bleAutoPinCodeInputFlag);
        Bundle autoPinCodeInputFlagBundle = Utility.jsonStringToBundle(bleAutoPinCodeInputDetails);
        tempTermCustConfig.setAutoPinCodeInputDetails(autoPinCodeInputFlagBundle);

        return tempTermCustConfig;
    }

    /**
     * Each saveVitalData call appends its list here, one element per call; nothing in this class
     * removes entries.
     */
    ArrayList<ArrayList<VitalParseData>> listVitalData = new ArrayList<>();

    /**
     * Feeds the bundle to a VitalDataParser and drains it batch by batch. Every record is stamped
     * with one shared timestamp and with the given serial number as its equipment id, and the
     * result is a single flat list.
     */
    public ArrayList<VitalParseData> saveVitalData(int equipmentSerialNumber,Bundle vitalBundle){

        ArrayList<VitalParseData> vitalOfSingleDay = new ArrayList<>();

        VitalDataParser vitalDataParser = new VitalDataParser();
        vitalDataParser.initializeLibraryBundle(vitalBundle);


        // Read once before the loop, so every record from this call carries the same update time,
        // in milliseconds since the epoch, which does not depend on the default time zone.
        long time = Calendar.getInstance().getTimeInMillis();

        // The parser must be initialised with the bundle before it is iterated; each batch it
        // returns is flattened into vitalOfSingleDay in order.
        while(vitalDataParser.hasNextLibraryBundle()){
            ArrayList<VitalParseData> temp = vitalDataParser.getNextLibraryBundle();
            if (temp != null && !temp.isEmpty()){

            }
            for (VitalParseData vpParseData: temp){
                vpParseData.setUpdateDateUtc(time);
                // The serial number passed in replaces whatever equipment id the parser set on the
                // record.
                vpParseData.setEquipmentId(equipmentSerialNumber);
                vitalOfSingleDay.add(vpParseData);

            }
        }
        // The same list object is both stored and returned, so later changes the caller makes to
        // it also appear in listVitalData.
        listVitalData.add(vitalOfSingleDay);
        return vitalOfSingleDay;
    }
}
