package jp.co.ixdadex.healthcare.communicationlibrary.ogsc;

import android.content.SharedPreferences;
import android.os.Bundle;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetCommunicateLogCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQSysCommand;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQWlCommand;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQWlpDevice;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IGuard;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.CRC;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;

public class OGSCDeviceImpl implements OGSCDevice {
    String logTag;

    private static final byte[] DEFAULT_BYTES;

    private Bundle                  debugSettings;
    private ArrayList<OHQSysCommand> notifySettingCommands;
    /**
     * Holds the last five time-setting differences and their ring index.
     */
    private SharedPreferences       preferences;

    private ArrayList<OHQWlCommand> wlCommands;

    private OGSCOnGetCommunicateLogCallback communicateLogCallback;

    private Bundle                  readSettingInfo;
    private Bundle                  commandConfig;

    /**
     * CRC of notifySettingCommands, set by calcNotificationSettingCrc.
     */
    private int                     crc16;

    private byte[]                  buffer;

    private Bundle                  writeSettingInfo;

    private OCLTimeSetting          timeSetting;

    /**
     * Delay-corrected target time, read by getTimeSettingWaitTime.
     */
    private Calendar                calendar;

    /**
     * Base for the elapsed seconds added to the device time read earlier.
     */
    private long                    startNanoTime;

    private IGuard                  guard;
    private boolean                 busy;
    private byte[]                  dataBuffer;
    private ArrayList<Integer>                      pendingIds;
    private ArrayList<OGSCNotificationSetting>      notificationSettings;

    private OHQWlpDevice        wlpDevice;
    private MemoryMapAnalyzer  dataIndexer;

    static void prepareTimeSetting(OGSCDeviceImpl device) {
        boolean adjustSupported = device.commandConfig.getBoolean("adjust_updateTime_support");
        long diffMillis = 0L;
        // 0: write the new time, 1: leave the time as it is, 2: treat the time as set without writing it
        int result = 2;
        String newTimeText;
        if (adjustSupported) {
            Calendar setTime = device.timeSetting.getSetTime();
            int averageDiff = 1000;
            if (device.preferences != null) {
                int totalDiff = 0;
                int count;
                // Slots are read from 0 upward and the scan stops at the first missing or negative
                // value. Only a positive total replaces the 1000 ms default, and the average is
                // capped at 5000 ms. For example, 800, 1200 and 1000 give 3000 / 3 = 1000 ms.
                for (count = 0; count < 5; count++) {
                    String key = String.format(Locale.US, "time_setting_diff_%d", Integer.valueOf(count));
                    long diff = device.preferences.getLong(key, -1L);
                    if (diff < 0L) {
                        break;
                    }
                    totalDiff = (int) (totalDiff + diff);
                }
                if (totalDiff > 0 && count > 0) {
                    averageDiff = totalDiff / count;
                    if (averageDiff > 5000) {
                        averageDiff = 5000;
                    }
                }
            } else {
                averageDiff = 1000;
            }
            if (setTime != null) {
                // shift by the average measured delay of earlier time settings
                Calendar newTime = (Calendar) setTime.clone();
                newTime.add(Calendar.MILLISECOND, averageDiff);
                newTime.add(Calendar.SECOND, 1);
                // Calendar.MONTH is zero-based, hence the +1, and the text is yyyyMMddHHmmss. For
                // example, a set time of 10:15:59.000 with a 1200 ms average becomes 10:16:01.200.
                newTimeText = String.format(Locale.US, "%1$04d%2$02d%3$02d%4$02d%5$02d%6$02d",
                        Integer.valueOf(newTime.get(Calendar.YEAR)),
                        Integer.valueOf(newTime.get(Calendar.MONTH) + 1),
                        Integer.valueOf(newTime.get(Calendar.DAY_OF_MONTH)),
                        Integer.valueOf(newTime.get(Calendar.HOUR_OF_DAY)),
                        Integer.valueOf(newTime.get(Calendar.MINUTE)),
                        Integer.valueOf(newTime.get(Calendar.SECOND)));
                // Only this branch stores the target time, so getTimeSettingWaitTime returns -1
                // when adjustment is not supported.
                device.calendar = newTime;
            } else {
                OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "date error");
                newTimeText = null;
            }
        } else {
            // Without adjustment the new time is the set time plus one second, with no delay
            // correction.
            Calendar setTime = device.timeSetting.getSetTime();
            if (setTime != null) {
                Calendar newTime = (Calendar) setTime.clone();
                newTime.add(Calendar.SECOND, 1);
                newTimeText = String.format(Locale.US, "%1$04d%2$02d%3$02d%4$02d%5$02d%6$02d",
                        Integer.valueOf(newTime.get(Calendar.YEAR)),
                        Integer.valueOf(newTime.get(Calendar.MONTH) + 1),
                        Integer.valueOf(newTime.get(Calendar.DAY_OF_MONTH)),
                        Integer.valueOf(newTime.get(Calendar.HOUR_OF_DAY)),
                        Integer.valueOf(newTime.get(Calendar.MINUTE)),
                        Integer.valueOf(newTime.get(Calendar.SECOND)));
            } else {
                OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "date error");
                newTimeText = null;
            }
        }
        // The data string is null when there is no set time.
        Bundle timeBundle = new Bundle();
        timeBundle.putString("data", newTimeText);
        timeBundle.putInt("exponent", 0);
        timeBundle.putInt("unit", 0);
        Bundle settingBlock;
        if (device.readSettingInfo.containsKey("0")) {
            settingBlock = device.readSettingInfo.getBundle("0");
        } else {
            settingBlock = null;
        }
        Bundle currentTimeBundle;
        if (settingBlock == null) {
            OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "settingInfo error");
            currentTimeBundle = null;
        } else {
            // Integer.toHexString gives the key "1001", under which the device time string
            // compared below is read.
            String key = Integer.toHexString(4097);
            currentTimeBundle = settingBlock.containsKey(key) ? settingBlock.getBundle(key) : null;
        }
        Bundle block = device.readSettingInfo.getBundle("0");
        Bundle flagBundle;
        int updateFlag;
        // A value of 1 under "f" in block 0 forces the write and skips every tolerance check.
        if (block != null && (flagBundle = block.getBundle("f")) != null) {
            updateFlag = readInt(flagBundle, "data", 0);
        } else {
            updateFlag = 0;
        }
        // The rule in the analyzer's settings sets the tolerance. Rules 1 and 2 allow 600 s, 3
        // allows 60 s and 4 allows 30 s. Rule 0 always writes, and any other value leaves the
        // clock alone.
        decide: {
            if (1 == updateFlag) {
                result = 0;
            } else {
                long nanoTime = System.nanoTime();
                long startTime = device.startNanoTime;
                long elapsedSeconds;
                // A non-positive nanoTime difference counts as zero elapsed seconds.
                if (nanoTime - startTime > 0L) {
                    elapsedSeconds = (nanoTime - startTime) / 1000000000L;
                } else {
                    elapsedSeconds = 0L;
                }
                MemoryMapAnalyzer analyzer = device.dataIndexer;
                if (elapsedSeconds >= 0L) {
                    int rule = analyzer.settingBundle.getInt("timeUpdateRule", 0);
                    if (rule != 0) {
                        long allowedSeconds;
                        if (rule != 1 && rule != 2) {
                            if (rule != 3) {
                                if (rule != 4) {
                                    OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "timeUpdateRule error ",
                                            Integer.valueOf(rule));
                                    result = 1;
                                    break decide;
                                }
                                allowedSeconds = 30L;
                            } else {
                                allowedSeconds = 60L;
                            }
                        } else {
                            allowedSeconds = 600L;
                        }
                        String newTime = timeBundle.getString("data");
                        if (newTime == null) {
                            OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "tmpNewtime is null.");
                            result = 1;
                        } else {
                            // A device entry without a data value falls back to the new time, so
                            // the difference then reflects only the elapsed seconds.
                            String currentTime = currentTimeBundle != null ? currentTimeBundle.getString("data", newTime) : "";
                            Date newDate = MemoryMapAnalyzer.parseDate(newTime);
                            Date currentDate = MemoryMapAnalyzer.parseDate(currentTime);
                            if (newDate == null) {
                                OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "fromFormatNewDate is null.");
                                result = 1;
                            } else {
                                // The device time read earlier is advanced by the seconds since
                                // startNanoTime before comparing. For example, a read of 10:00:00
                                // after 20 s counts as 10:00:20, so a new time of 10:12:00 differs
                                // by 700 s and exceeds a 600 s tolerance.
                                if (currentDate != null) {
                                    currentDate = new Date(currentDate.getTime() + elapsedSeconds * 1000L);
                                    diffMillis = Math.abs(newDate.getTime() - currentDate.getTime());
                                }
                                long diffSeconds = diffMillis / 1000L;
                                // When the device time cannot be parsed, only rule 1 writes and
                                // every other rule leaves the clock.
                                if (currentDate == null) {
                                    if (rule == 1) {
                                        result = 0;
                                    } else {
                                        result = 1;
                                    }
                                } else if (rule == 4) {
                                    if (diffSeconds > allowedSeconds) {
                                        result = 0;
                                    }
                                } else {
                                    boolean sameDay;
                                    if (currentDate != null) {
                                        // Both dates are formatted in the default time zone, so
                                        // the day boundary is local midnight.
                                        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
                                        sameDay = format.format(newDate).equals(format.format(currentDate));
                                    } else {
                                        sameDay = false;
                                    }
                                    // Rules 1 to 3 write only when the difference exceeds the
                                    // tolerance and the two times are on the same calendar day or
                                    // at least a full day apart. A smaller jump across midnight
                                    // leaves the clock, and a difference within tolerance keeps
                                    // result 2.
                                    if (diffSeconds > allowedSeconds) {
                                        if (sameDay || diffSeconds >= 86400L) {
                                            result = 0;
                                        } else {
                                            result = 1;
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        result = 0;
                    }
                } else {
                    OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "illegal argument");
                    result = 1;
                }
            }
        }
        // Result 1 marks the time as not set, and result 2 marks it as set without queuing a
        // write.
        if (result != 0) {
            if (result == 1) {
                device.timeSetting.setIsSetting(false);
            } else {
                device.timeSetting.setIsSetting(true);
            }
        } else {
            // The new time goes into a copy of block 0 under key "100e", and the copy replaces
            // block 0, so entries already queued there are kept. With no write settings nothing is
            // queued, but the time still counts as set.
            String key = Integer.toHexString(4110);
            Bundle writeSettingInfo = device.writeSettingInfo;
            if (writeSettingInfo != null) {
                Bundle currentBlock = writeSettingInfo.getBundle("0");
                Bundle newBlock;
                if (currentBlock != null) {
                    newBlock = (Bundle) currentBlock.clone();
                } else {
                    newBlock = new Bundle();
                }
                newBlock.putBundle(key, timeBundle);
                device.writeSettingInfo.putBundle("0", newBlock);
            }
            device.timeSetting.setIsSetting(true);
        }
    }

    /**
     * Returns block 0 first, then the required blocks, then each optional block from 1 to the
     * block count whose data differs between dataBuffer and buffer. Duplicates are dropped,
     * keeping the first position, so required [2, 0] and changed optional [3, 2] give [0, 2, 3].
     * Optional numbers above the block count are never added.
     */
    static ArrayList getUpdateBlockList(OGSCDeviceImpl device) {
        MemoryMapAnalyzer analyzer = device.dataIndexer;
        ArrayList<Integer> requiredBlocks = analyzer.blockBundle.getIntegerArrayList("updateRequiredBlocks");
        if (requiredBlocks == null) {
            requiredBlocks = new ArrayList<>();
        }
        MemoryMapAnalyzer analyzer1 = device.dataIndexer;
        ArrayList<Integer> optionalBlocks = analyzer1.blockBundle.getIntegerArrayList("updateOptionalBlocks");
        if (optionalBlocks == null) {
            optionalBlocks = new ArrayList<>();
        }
        ArrayList list = new ArrayList<>();
        list.add(Integer.valueOf(0));
        list.addAll(requiredBlocks);
        Bundle bundle = device.getSessionBundle();
        int blockNum = bundle.getInt("index_setting_info_num_of_blocks");
        for (int blockNo = 1; blockNo <= blockNum; blockNo++) {
            if (optionalBlocks.contains(blockNo)) {
                int size = bundle.getInt(String.format(Locale.US, "index_setting_info_block_%d_size", Integer.valueOf(blockNo)));
                int offset = bundle.getInt(String.format(Locale.US, "index_setting_info_block_%d_address_offset",
                        Integer.valueOf(blockNo)));
                int wordSize = bundle.getInt("word_size_in_bytes");
                // optional blocks are only updated when their data has changed
                if (!device.isSameData(bundle.getInt("index_setting_pointer_unsend_size") + offset * wordSize, size - 2,
                        device.dataBuffer, device.buffer)) {
                    list.add(Integer.valueOf(blockNo));
                }
            }
        }
        ArrayList blockList = new ArrayList<>(new LinkedHashSet(list));
        return blockList;
    }

    static OHQSysCommand createAccessStartCommand(OGSCDeviceImpl device) {
        int commandParam = device.getConfigInt("func_ACCESS_START_BLE_VALUE_command", 10);
        OHQSysCommand command = new OHQSysCommand(commandParam, device.commandConfig.getInt("ogscWlCommandSendRetryCount"));
        command.setReqCommandPacketData(OHQSysCommand.createAccessStartBleValue());
        return command;
    }

    /**
     * For each setting this builds the identifier, category and priority-text commands, then the
     * write of {0, 0} at 129, then the notify-enable command last. Any failure returns an empty
     * list and drops everything built so far. With no settings, the list holds only the last two
     * commands.
     */
    static ArrayList createNotificationSettingCommands(OGSCDeviceImpl device) {
        ArrayList emptyList = new ArrayList<>();
        ArrayList commands = new ArrayList<>();
        for (int index = 0; index < device.notificationSettings.size(); index++) {
            // each notification setting takes five entries starting at 131
            int baseIndex = index * 5 + 131;
            OGSCNotificationSetting setting = device.notificationSettings.get(index);
            ArrayList<OHQSysCommand> identifierCommands = device.createIdentifierCommands(setting, baseIndex);
            if (identifierCommands.isEmpty()) {
                OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "fail create command of identifier.");
                return emptyList;
            }
            commands.addAll(identifierCommands);
            // The category goes in the fourth entry, so setting 2 has base 141 and its category at
            // 144.
            int categoryIndex = baseIndex + 3;
            OHQSysCommand command;
            if (setting != null && categoryIndex >= 0) {
                command = device.createWriteCommand(categoryIndex, new byte[]{setting.getCategory()});
            } else {
                OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "argument is illegal");
                command = null;
            }
            if (command == null) {
                OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "fail create command of category.");
                return emptyList;
            }
            commands.add(command);
            // The priority text takes the fifth entry, at base plus 4.
            baseIndex += 4;
            OHQSysCommand priorityTextCommand = device.createPriorityTextCommand(setting, baseIndex);
            if (priorityTextCommand == null) {
                OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "fail create command of priorityText.");
                return emptyList;
            }
            commands.add(priorityTextCommand);
        }
        OHQSysCommand command = device.createWriteCommand(129, new byte[]{0, 0});
        if (command == null) {
            OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "fail create command of tableInfo.");
            return emptyList;
        }
        commands.add(command);
        OHQSysCommand notifyEnableCommand = device.createNotifyEnableCommand();
        if (notifyEnableCommand == null) {
            OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "fail create command of notifyEnable.");
            return emptyList;
        }
        commands.add(notifyEnableCommand);
        return commands;
    }

    /**
     * CRC-16 CCITT over the request write data of all notification commands, concatenated in list
     * order, so reordering the commands changes the result. The first pass sizes the buffer
     * exactly.
     */
    static void calcNotificationSettingCrc(OGSCDeviceImpl device) {
        device.crc16 = 0;
        int totalLength = 0;
        for (OHQSysCommand command : device.notifySettingCommands) {
            totalLength += command.getReqWriteData().length;
        }
        byte[] data = new byte[totalLength];
        int position = 0;
        for (OHQSysCommand command : device.notifySettingCommands) {
            byte[] reqWriteData = command.getReqWriteData();
            System.arraycopy(reqWriteData, 0, data, position, reqWriteData.length);
            position += reqWriteData.length;
        }
        device.crc16 = CRC.calcCRC16_CITT(data);
    }

    static OHQSysCommand createAccessEndCommand(OGSCDeviceImpl device) {
        int commandParam = device.getConfigInt("func_ACCESS_END_BLE_VALUE_command", 10);
        OHQSysCommand command = new OHQSysCommand(commandParam, device.commandConfig.getInt("ogscWlCommandSendRetryCount"));
        command.setReqCommandPacketData(OHQSysCommand.createAccessEndBleValue((byte) -128, (byte) -126));
        return command;
    }

    /**
     * Stores how far the current clock is past the set time, in milliseconds. A negative value is
     * stored as is, and prepareTimeSetting stops its scan at that slot.
     */
    static void saveTimeSettingDiff(OGSCDeviceImpl device) {
        if (device.timeSetting != null && device.preferences != null) {
            long diff = Calendar.getInstance().getTimeInMillis() - device.timeSetting.getSetTime().getTimeInMillis();
            int diffIndex = device.preferences.getInt("time_setting_diff_Index_No", 0);
            String key = String.format(Locale.US, "time_setting_diff_%d", Integer.valueOf(diffIndex));
            SharedPreferences.Editor editor = device.preferences.edit();
            editor.putLong(key, diff);
            editor.apply();
            // the last five differences are kept in a ring
            editor.putInt("time_setting_diff_Index_No", (diffIndex + 1) % 5);
            editor.apply();
        }
    }

    /**
     * Milliseconds to wait until the target time's whole second, less 100 ms, capped at 5000. For
     * example, target 10:16:01.200 and now 10:15:59.600 give 1400 - 100 = 1300 ms. The value turns
     * negative once that second has passed, and is -1 when no target time is held.
     */
    static long getTimeSettingWaitTime(OGSCDeviceImpl device) {
        if (device.timeSetting != null) {
            Calendar newTime = device.calendar;
            if (newTime != null) {
                long waitTime = newTime.getTimeInMillis() / 1000L * 1000L - Calendar.getInstance().getTimeInMillis() - 100L;
                if (waitTime >= 5000L) {
                    waitTime = 5000L;
                }
                return waitTime;
            }
        }
        return -1L;
    }

    /**
     * Returns the first data pointer to transfer for vitalIndex, or -1 when the pointer or unsent
     * count cannot be read.
     */
    private int calcTransferIndex(int vitalIndex) {
        int transferIndex   = 0;
        int sequenceNo      = dataIndexer.readSequenceNo(vitalIndex, buffer);

        Bundle debugSessions = this.debugSettings;
        boolean ogscForcedAllTransferForDebug = debugSessions.getBoolean("ogscForcedAllTransferForDebug", false);
        // Forcing -1 skips the unsent-count path, and for a non-negative depth the sequence path
        // then transfers the whole ring.
        if (true == ogscForcedAllTransferForDebug) {
            sequenceNo = -1;
        } else if (0 > sequenceNo) {
            Bundle bundle = this.getSessionBundle();

            int dpMax = bundle.getInt(String.format(Locale.US, "index_%d_data_pointer_max", vitalIndex));
            int dpMin = bundle.getInt(String.format(Locale.US, "index_%d_data_pointer_min", vitalIndex));
            int dpNum = dpMax - dpMin + 1;

            int dataPointer = dataIndexer.readDataPointer(vitalIndex, buffer);
            if (dataPointer < 0) {
                OGSCLog.logError(logTag, DebugLog.eLogKind.M, "data pointer error.");
                return -1;
            }

            int unsendNum = dataIndexer.readUnsendNum(vitalIndex, buffer);
            if (unsendNum < 0) {
                OGSCLog.logError(logTag, DebugLog.eLogKind.M, "unsent data Num error.");
                return -1;
            }

            OGSCLog.logDebug(logTag, DebugLog.eLogKind.M, "vitalIndex[", vitalIndex, "]:unsentNum:", unsendNum);

            // Counts back from the pointer and wraps into [dpMin, dpMax]. For example, min 0, max
            // 99, pointer 5 and unsent 10 give -4, which wraps to 96. The loop ends only when
            // dpMax is not below dpMin.
            transferIndex = dataPointer - unsendNum + 1;

            while (true) {
                if (transferIndex < dpMin) {
                    transferIndex += dpNum;
                } else if (transferIndex > dpMax) {
                    transferIndex -= dpNum;
                } else {
                    break;
                }
            }

            return transferIndex;
        }

        int dataPointer = dataIndexer.readDataPointer(vitalIndex, buffer);
        if (dataPointer < 0) {
            OGSCLog.logError(logTag, DebugLog.eLogKind.M, "data pointer error.");
            return -1;
        }

        int depth = getVitalDataSize(vitalIndex);

        Bundle bundle = this.getSessionBundle();

        int dpMax = bundle.getInt(String.format(Locale.US, "index_%d_data_pointer_max", vitalIndex));
        int dpMin = bundle.getInt(String.format(Locale.US, "index_%d_data_pointer_min", vitalIndex));
        int dpNum = dpMax - dpMin + 1;

        int startIndex;
        // Transfers the last sequenceNo minus depth records when that count is between 1 and dpNum
        // - 1, and otherwise the whole ring.
        if (0 < (sequenceNo - depth) && (sequenceNo - depth) < dpNum) {
            startIndex = dataPointer - (sequenceNo - depth) + 1;
        }
        else {
            startIndex = dataPointer - dpNum + 1;
        }

        Boolean dpFlag = dataIndexer.hasDataPointerFlag(vitalIndex, buffer);

        // A negative start wraps once by dpNum only when the data-pointer flag is set, and without
        // the flag the transfer starts at 0. For example, pointer 5, sequence 30 and depth 20 give
        // -4, which becomes 96 with dpNum 100 and the flag set.
        if (startIndex < 0) {
            if (dpFlag) {
                transferIndex = startIndex + dpNum;
            }
        } else {
            transferIndex = startIndex;
        }

        return transferIndex;
    }
}
