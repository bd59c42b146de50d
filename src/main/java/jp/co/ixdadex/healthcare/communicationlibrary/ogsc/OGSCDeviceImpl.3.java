package jp.co.ixdadex.healthcare.communicationlibrary.ogsc;

import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetCommunicateLogCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQSysCommand;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQWlCommand;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQWlpDevice;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.constant.OHQDeviceDetailsKey;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Define.EIssueEventResult;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IGuard;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IIssueEventResult;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ObjectCopy;

public class OGSCDeviceImpl implements OGSCDevice {

    private Bundle definitionBundle;

    private Bundle deviceSettingBundle;

    private Bundle commandConfig;

    private Bundle debugSettings;

    private MemoryMapAnalyzer memoryMapAnalyzer;

    private Bundle deviceDetails;

    private boolean isAborted;

    private boolean accessPending;

    private IIssueEventResult eventResult;

    private IGuard guard;

    private boolean busy;

    private OGSCOnGetCommunicateLogCallback communicateLogCallback;

    private int connectState;

    static OHQWlCommand createGetProductIndexCommand(OGSCDeviceImpl device) {
        // Falls back to 5 seconds when the definition gives no wait attribute for this command.
        int waitTime = device.getWaitTimeSeconds("func_GETPRODUCTINDEX_command", 5);
        OHQWlCommand command = new OHQWlCommand(waitTime, device.commandConfig.getInt("ogscWlCommandSendRetryCount"));
        command.setReqCommandPacketData(OHQWlCommand.createAccessStart(true));
        return command;
    }

    /**
     * Always returns true.
     */
    static boolean setAborted(OGSCDeviceImpl device) {
        device.isAborted = true;
        return true;
    }

    static String getDeviceIdKey(OGSCDeviceImpl device) {
        // Connection type 3 identifies the device by serial number; any other type, including the
        // default 1, uses the system ID.
        if (device.commandConfig.getInt("connect_type", 1) == 3) {
            return OHQDeviceDetailsKey.SERIAL_NO;
        }
        return OHQDeviceDetailsKey.SYSTEM_ID;
    }

    /**
     * Always returns 0.
     */
    static int resetVitalDataCount(OGSCDeviceImpl device) {
        device.vitalDataCount = 0;
        return 0;
    }

    private int getVitalDataSize(int vitalDataId) {
        Bundle dataIndexBundle;
        if (deviceSettingBundle == null) {
            return 65536;
        }

        int depentantId = memoryMapAnalyzer.getDependentId(vitalDataId);
        String keyname = String.format(Locale.US, "vitalDataIndex%d", depentantId);
        dataIndexBundle = memoryMapAnalyzer.convertFormats.getBundle(keyname);
        int profileUserNo = -1;
        if (dataIndexBundle != null) {
            profileUserNo = dataIndexBundle.getInt("userID", -1);
        }
        // Without a profile user for this data, the size falls back to 65536.
        if (profileUserNo <= 0) {
            return 65536;
        }

        int dataSize = 65536;

        // User settings are keyed by the user number in decimal, e.g. "2"; the setting inside is
        // keyed by 4113 in lowercase hex, "1011".
        Bundle userId = deviceSettingBundle.getBundle(String.format(Locale.US, "%d", profileUserNo));
        if (userId != null) {

            Bundle settingBundle = userId.getBundle(String.format(Locale.US, "%x", 4113));

            if (settingBundle != null && settingBundle.containsKey("data")) {
                String perVitalDataSizeStr = settingBundle.getString("data", "65536");
                // A negative configured size is ignored and 65536 is kept.
                if( Integer.parseInt(perVitalDataSizeStr) >= 0 )
                {
                    dataSize = Integer.parseInt(perVitalDataSizeStr);
                }
            }
        }
        return dataSize;
    }


    /**
     * <p>
     * This method is a method that get the setting of the integer value.
     *
     * @param settingBundle   Settings of the parameter acquired from the device.
     * @param idetifierString Value corresponding to the parameter retrieved.
     * @param defaultValue    Default value.
     * @return Found settings if a numeric setting has been found, -1 if the setting is present but not numeric.
     * In the case of not found, return value specified in the defaultValue.
     */
    private static int getIntSetting(Bundle settingBundle, String idetifierString, int defaultValue) {
        // A key that is present but not a numeric String yields -1 whatever defaultValue is.
        if ((settingBundle != null) && ( settingBundle.containsKey(idetifierString) )) {
            Object data = settingBundle.get(idetifierString);
            if (data instanceof String && isNumeric((String) data)) {
                defaultValue = Integer.parseInt(settingBundle.getString(idetifierString));
            } else {
                defaultValue = -1;
            }
        }
        return defaultValue;
    }

    /**
     * This method is getting the wait time from the "wait:" attribute of the equipment's own
     * definition information, otherwise defaultWait.
     *
     * @param key Key for Bundle for retrieving the data.
     * @param defaultWait Default Wait time (sec).
     * @return The wait time (sec) from the equipment's own definition information, otherwise defaultWait.
     */
    private int getWaitTimeSeconds( String key, int defaultWait )
    {
        Bundle ogscInfo = debugSettings.getBundle( "ogscEquipmentDefinitionInfo" );
        if( ogscInfo == null )
        {
            return defaultWait;
        }

        Bundle equipment = null;
        if( ogscInfo.containsKey( key ) )
        {
            equipment = ogscInfo.getBundle( key );
        }

        if( equipment == null )
        {
            return defaultWait;
        }

        String attrSetting = equipment.getString( "attr" );
        if( attrSetting == null )
        {
            return defaultWait;
        }

        String [] atertData = attrSetting.split(",");
        for( String str : atertData )
        {
            Pattern p = Pattern.compile( "wait:[0-9]" );
            Matcher m = p.matcher( str );

            boolean matchResult = m.find();

            if( matchResult )
            {
                str = str.replace( "wait:", "" );

                // The attribute is in milliseconds.
                if( isNumeric(str) )
                {
                    // The attribute is in milliseconds and integer division truncates, so
                    // "wait:2500" gives 2 seconds and "wait:500" gives 0.
                    defaultWait = Integer.parseInt( str ) / 1000;
                }
                // Only the first element matching "wait:" plus a digit is used; if its remainder
                // is not numeric, defaultWait stays and later elements are not tried.
                break;
            }
        }

        return defaultWait;
    }

    static int getSingleAccessDataSize(OGSCDeviceImpl device, boolean isRead, Bundle responseFormat) {
        int frameLength = Math.min(device.wlpDevice.getMaxCommandSize(),
                device.commandConfig.getInt(isRead ? "single_access_read_frame_length" : "single_access_write_frame_length"));
        int headerSize = responseFormat.getInt("data_response_header_size");
        int checkSize = responseFormat.getInt("data_response_check_size");
        // The frame is capped by both the device limit and the configured length; e.g. min(20, 64)
        // = 20 with a 4-byte header and a 2-byte check leaves 14 data bytes per access.
        return frameLength - (headerSize + checkSize);
    }

    /**
     * Method that generate the device information about the result of the acquisition.
     * @param data Equipment profile.
     * Bundle deviceSetting
     *  ├ (userIndex)
     *  │  ├ (identifer) { data,exponent,unit }
     *  │  ...
     *  ...
     * @return Device Setting Bundle.
     */
    private Bundle buildDeviceSettings(Bundle data) {
        if( data == null )
        {
            OGSCLog.logError( logTag, DebugLog.eLogKind.M, "deviceSetting is null." );
            return null;
        }

        Bundle row = null;
        row = data.getBundle( "0" );
        if( row == null )
        {
            row = new Bundle();
        }

        // Entry "d" (13 in hex) with data "0" is added only when an access is pending and the
        // device was aborted.
        if (accessPending && isAborted) {
            String no = String.format(Locale.US, "%x", 13);

            Bundle columnBundle = new Bundle();
            columnBundle.putString("data", "0");
            columnBundle.putInt("exponent", 0);
            columnBundle.putInt("unit", 0);
            row.putBundle(no, columnBundle);
        }

        if (this.commandConfig.getBoolean("firmware_update_support")) {
            String firmwareRevision = this.deviceDetails.getString(OHQDeviceDetailsKey.FIRMWARE_REVISION, null);
            String softwareRevision = this.deviceDetails.getString(OHQDeviceDetailsKey.SOFTWARE_REVISION, null);
            // Both revisions must be present; otherwise neither entry "1d" nor "1e" is added.
            if ((firmwareRevision != null) && (softwareRevision != null)) {

                String no = String.format(Locale.US, "%x", 29);

                Bundle columnBundle = new Bundle();
                columnBundle.putString("data", this.deviceDetails.getString(OHQDeviceDetailsKey.FIRMWARE_REVISION));
                columnBundle.putInt("exponent", 0);
                columnBundle.putInt("unit", 0);
                row.putBundle(no, columnBundle);

                no = String.format(Locale.US, "%x", 30);

                columnBundle = new Bundle();
                columnBundle.putString("data", this.deviceDetails.getString(OHQDeviceDetailsKey.SOFTWARE_REVISION));
                columnBundle.putInt("exponent", 0);
                columnBundle.putInt("unit", 0);
                row.putBundle(no, columnBundle);
            }
        }

        // When data already holds row "0", getBundle returned that same bundle, so the entries
        // added above also appear in the caller's data.
        Bundle dispData = ObjectCopy.deepCopy(data);
        // The edited row replaces whatever the copy holds under "0", so the added entries are
        // always in the returned bundle.
        dispData.putBundle("0", row);

        return dispData;
    }

    static Bundle createOhqParameters(OGSCDeviceImpl device, Bundle deviceDefinition) {
        if (deviceDefinition == null) {
            OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "deviceDefinition is null.");
            return null;
        }
        Bundle ohqParameter = deviceDefinition.getBundle("ohq_parameter");
        if (ohqParameter == null) {
            return null;
        }
        Bundle parameters = new Bundle();
        // Absent, non-numeric and zero or negative sizes all leave ohqMtuSize unset.
        int mtuSize = getIntSetting(ohqParameter, "ohqMtuSize", -1);
        if (mtuSize > 0) {
            parameters.putInt("ohqMtuSize", mtuSize);
        }
        String streamingSupport = ohqParameter.getString("ohqStreamingSupport");
        if (streamingSupport != null) {
            // Only the exact string "true" gives true; any other value gives false, and a missing
            // key leaves the flag unset.
            parameters.putBoolean("ohqStreamingSupport", streamingSupport.equals("true"));
        }
        String useCheckFlag = ohqParameter.getString("ohqUseCheckFlag");
        if (useCheckFlag != null) {
            parameters.putBoolean("ohqUseCheckFlag", useCheckFlag.equals("true"));
        }
        return parameters;
    }

    /**
     * Checks and converts one block of vital data read from the device.
     *
     * @param device Device that read the block.
     * @param blockData Block read from the device.
     * @param vitalData Vital data converted so far, or null.
     * @param checkSumResult Receives the result of the checksum check in its first element.
     * @return Vital data with the converted block added under its user ID, or null on error.
     */
    static Bundle analyzeBlockData(OGSCDeviceImpl device, BlockData blockData, Bundle vitalData, Boolean[] checkSumResult) {
        // Starts as true so that only a checksum failure reports false; callers can tell a
        // checksum error apart from the other null returns.
        checkSumResult[0] = true;
        if (blockData == null) {
            OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "blockData null.");
            return null;
        }
        MemoryMapAnalyzer analyzer = device.memoryMapAnalyzer;
        Bundle indexFormat = analyzer.convertFormats.getBundle(
                String.format(Locale.US, "vitalDataIndex%d", blockData.index));
        int subBlockNum;
        if (indexFormat == null) {
            subBlockNum = 1;
        } else {
            subBlockNum = indexFormat.getInt("subBlockNum", 1);
            // A zero or negative count is treated as one sub-block.
            if (subBlockNum <= 0) {
                subBlockNum = 1;
            }
        }
        boolean checkSumOk = MemoryMapAnalyzer.verifyCheckSum(blockData.data, subBlockNum);
        checkSumResult[0] = checkSumOk;
        if (!checkSumOk) {
            device.writeBinaryLog(blockData.data, "V");
            OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "checkSum error.");
            return null;
        }
        // A failed data check does not stop conversion; it only marks the device aborted and the
        // block is still converted.
        if (!device.memoryMapAnalyzer.checkData(blockData.data, subBlockNum)) {
            device.isAborted = true;
        }

        MemoryMapAnalyzer converter = device.memoryMapAnalyzer;
        int index = blockData.index;
        byte[] data = blockData.data;
        Bundle memoryMap = converter.getMemoryMap();
        if (memoryMap == null || data == null) {
            OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "binaryData or memoryMap is null.");
            return null;
        }
        Bundle result;
        if (vitalData != null) {
            // Bundle.clone copies only the top-level map, so vitalData itself gets no new user
            // entry.
            result = (Bundle) vitalData.clone();
        } else {
            result = new Bundle();
        }
        Bundle convertFormat = converter.convertFormats.getBundle(String.format(Locale.US, "vitalDataIndex%d", index));
        if (convertFormat == null) {
            OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "vitalDataIndexConvertFormat is null.");
            return null;
        }
        int dependentId = convertFormat.getInt("dependentID", -1);
        int userId;
        Bundle dependentData;
        // A dependent block takes its user ID from the block it depends on and is converted
        // together with that user's data already in vitalData.
        if (dependentId < 0) {
            userId = convertFormat.getInt("userID", -1);
            dependentData = null;
        } else {
            Bundle dependentFormat = converter.convertFormats.getBundle(
                    String.format(Locale.US, "vitalDataIndex%d", dependentId));
            if (dependentFormat == null) {
                OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M,
                        "dependentVitalDataIndexConvertFormat is null.");
                return null;
            }
            userId = dependentFormat.getInt("userID", -1);
            dependentData = vitalData;
        }
        if (userId <= 0) {
            OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "userID is undefined");
            return null;
        }
        Bundle userData = dependentData != null ? dependentData.getBundle(Integer.toString(userId)) : null;
        int blockSize = MemoryMapAnalyzer.getIntSetting(memoryMap, String.format(Locale.US, "data_%d_size", index), -1);
        if (blockSize < 0) {
            OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "blockSize is undefined");
            return null;
        }
        // The block must match the configured size exactly; a short or long read is rejected, not
        // padded or cut.
        if (data.length != blockSize) {
            OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "binaryData length error.");
            return null;
        }
        Bundle converted = converter.convertVitalData(convertFormat, data, userData);
        if (converted == null) {
            return null;
        }
        // Blocks of a multi-block area carry their position so the pieces can be matched up.
        if (converter.isMultiBlock(index)) {
            converted.putInt("totalNo", blockData.totalNo);
            converted.putInt("ordinalNo", blockData.ordinalNo);
        }
        // Keyed by the decimal user ID; a later block for the same user replaces the earlier
        // entry.
        result.putBundle(Integer.toString(userId), converted);
        return result;
    }

    /**
     * <p>
     * Wrapper method that issue the event by synchronously.<br>
     * <p>
     * and call back the event result.
     *
     * 状態遷移イベントと引数からイベントを発行し、同期でその結果を返す。<br>
     * pass return value and event name to the delegate object<br>
     * 同時に、処理結果とイベント名をdelegateに渡す。
     *
     * @param event event to be issued.<br>
     *          発行するイベント。
     * @param params parameters to event.<br>
     *          イベントの引数。
     *
     * @return Result of processing event.<br>
     *          イベント処理結果（成功時はtrue、失敗時はfalse）。
     */
    private Boolean issueEvent(Object event, Object... params) {
        EIssueEventResult ret = getStateMachine().issueEventSync(event, params);

        boolean result = (ret == EIssueEventResult.SUCCESS);

        // The callback gets the raw result, failures included, on every call and before the result
        // is returned.
        eventResult.callback(event, ret);

        return Boolean.valueOf(result);
    }

    /**
     * <p>
     * This method is a method to create a notification command.
     *
     * @param notification Notification settings.
     * @param nextCommandNo Command number to create next.
     * @return SysCommand arraylist holding the created commands; empty on failure.
     */
    private ArrayList<OHQSysCommand> createNotificationCommands(OGSCNotificationSetting notification, int nextCommandNo) {
        ArrayList<OHQSysCommand> commands = new ArrayList<OHQSysCommand>();
        if (notification == null || nextCommandNo < 0) {
            OGSCLog.logError( logTag, DebugLog.eLogKind.M, "argument is illegal");
            return commands;
        }
        byte[] idetifierArray = new byte[1];

        try {
            idetifierArray[0] = (byte) 0x00;
            int identifier = notification.getIdentifier();
            // A positive identifier is sent as its decimal ASCII digits; zero or negative leaves a
            // single 0 byte.
            if( identifier > 0 )
            {
                String strIdentifier = String.valueOf( identifier );
                idetifierArray = strIdentifier.getBytes("US-ASCII");
            }
        } catch (UnsupportedEncodingException e) {
            OGSCLog.logErrorThrowable( logTag, DebugLog.eLogKind.M, e, e.getMessage() );
            return commands;
        }

        byte[] firstCommand = new byte[16];
        byte[] secondCommand = new byte[16];

        // The rest of the 16-byte command stays zero, e.g. identifier 42 gives '4', '2' and
        // fourteen zero bytes; an int has at most ten digits, so it always fits.
        System.arraycopy(idetifierArray, 0, firstCommand, 0, idetifierArray.length);

        // The two commands take the numbers right after nextCommandNo; the second one carries only
        // zero bytes.
        OHQSysCommand cmd1 = createBleWriteCommand(nextCommandNo + 1, firstCommand);
        OHQSysCommand cmd2 = createBleWriteCommand(nextCommandNo + 2, secondCommand);

        // Either both commands are returned or none; the list is never null.
        if (cmd1 == null || cmd2 == null) {
            OGSCLog.logError( logTag, DebugLog.eLogKind.M, "fail create commend.");
            return commands;
        }
        commands.add(cmd1);
        commands.add(cmd2);

        return commands;
    }

    static OHQWlCommand createReadMemoryCommand(OGSCDeviceImpl device, int address, int size) {
        // The upper bounds keep the address within the three bytes built below and the size within
        // the single size byte; anything outside them returns null instead of a command.
        if (address >= 0 && size >= 0 && 1048575 >= address && 255 >= size) {
            // Address as 3 bytes, most significant byte first.
            byte[] addressBytes = new byte[3];
            for (int n = 0; n < 3; n++) {
                // For address 74565 (0x012345) this yields the bytes 0x01, 0x23, 0x45.
                addressBytes[n] = (byte) (address >> (2 - n) * 8 & 0xff);
            }
            byte sizeByte = (byte) (size & 0xff);
            int waitTime = device.getWaitTimeSeconds("func_READMEMORYAREA_command", 5);
            OHQWlCommand command = new OHQWlCommand(waitTime, device.commandConfig.getInt("ogscWlCommandSendRetryCount"));
            command.setReqCommandPacketData(OHQWlCommand.createSingleAccess(addressBytes, null, sizeByte, true));
            return command;
        }
        OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "illegal argument.", " address:", Integer.valueOf(address),
                " ,size:", Integer.valueOf(size));
        return null;
    }

    static OHQWlCommand createWriteMemoryCommand(OGSCDeviceImpl device, int address, int size, byte[] data) {
        if (address >= 0 && size >= 0 && data != null && 1048575 >= address && 255 >= size) {
            // Address as 3 bytes, most significant byte first.
            byte[] addressBytes = new byte[3];
            for (int n = 0; n < 3; n++) {
                addressBytes[n] = (byte) (address >> (2 - n) * 8 & 0xff);
            }
            byte sizeByte = (byte) (size & 0xff);
            int waitTime = device.getWaitTimeSeconds("func_WRITEMEMORYAREA_command", 5);
            OHQWlCommand command = new OHQWlCommand(waitTime, device.commandConfig.getInt("ogscWlCommandSendRetryCount"));
            command.setReqCommandPacketData(OHQWlCommand.createSingleAccess(addressBytes, data, sizeByte, false));
            return command;
        }
        OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "illegal argument.", " address:", Integer.valueOf(address),
                " ,size:", Integer.valueOf(size), " ,data:", data);
        return null;
    }

    private ArrayList<OHQWlCommand> wlCommands;

    private String deviceModel;


    private OHQWlpDevice wlpDevice;

    private ArrayList<Integer> pendingIds;

    /**
     * Tag that used to identify this class.
     */
    String logTag;

    private SharedPreferences preferences;

    private int vitalDataCount;

}
