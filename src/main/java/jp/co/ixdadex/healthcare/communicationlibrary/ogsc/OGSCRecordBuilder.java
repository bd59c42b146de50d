/*
 * Collects the details of one session in package-visible fields and turns them into a BQRecord in
 * toRecord. Callers set the fields, then call toRecord, which copies extras into a param list,
 * writes version, the enum ordinals, device name, cancel flag, error code and transfer mode, and
 * nests the parity and checksum counts in a monitor record. Each field written, apart from param
 * and the two binaries, is also logged at debug level.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ogsc;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OGSCEquipmentParameterSet1;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OGSCEquipmentParameterSet2;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.matSystem.BQRecord;

/**
 * This is a BQRecord builder class.<br>
 */
class OGSCRecordBuilder {
    String version;
    OGSCEquipmentParameterSet1 parameterSet1;
    OGSCEquipmentParameterSet2 parameterSet2;
    String deviceName;
    boolean cancel;
    long errorCode;
    String errorCodeHex;
    String transferMode;
    Monitor monitor;
    Bundle extras;

    private static final String logTag = "g";

    /**
     * Monitor starts with zero counts and empty binaries, so a record built without errors still
     * has a complete monitor section.
     */
    static final class Monitor {
        long parityErrorCount;
        String parityErrorBinary;
        long checkSumErrorCount;
        ArrayList<String> checkSumErrorBinary;

        Monitor() {
            parityErrorCount = 0L;
            parityErrorBinary = "";
            checkSumErrorCount = 0L;
            checkSumErrorBinary = new ArrayList<>();
        }
    }

    /**
     * Both parameter sets and extras start null and are then skipped by toRecord, while the
     * strings start empty and so are always written.
     */
    OGSCRecordBuilder() {
        version = "007_002_00004";
        parameterSet1 = null;
        parameterSet2 = null;
        deviceName = "";
        cancel = false;
        errorCode = 0;
        errorCodeHex = "";
        monitor = new Monitor();
        transferMode = "";
        extras = null;
    }

    final BQRecord toRecord() {
        BQRecord _ogsc = new BQRecord();

        Bundle bundle = new Bundle();
        // extras itself is left unchanged; the two entries named below are removed from the copy
        // only, so they never reach param.
        if (this.extras != null) {
            bundle.putAll(this.extras);
            bundle.remove("ogscEquipmentDefinitionInfo");
            bundle.remove("ogscGACustomDimensionInfo");
        }

        // param is written only when something remains, e.g. extras holding just the two removed
        // keys gives no param field.
        if (bundle.size() > 0) {
            ArrayList<BQRecord> obj_param = DataConvert.convertBundleToBQRecordList(bundle, "key", "value");
            _ogsc.putField(Arrays.asList(obj_param.toArray()).toArray(new BQRecord[obj_param.size()]), "param");
        }

        _ogsc.putField(this.version, "version");
        OGSCLog.logDebug(logTag, DebugLog.eLogKind.M, "ogsc.version is ", this.version, ".");

        if (this.parameterSet1 != null) {
            // Ordinals are stored, so reordering the constants of either parameter set changes the
            // recorded values.
            _ogsc.putField(this.parameterSet1.ordinal(), "param1");
            OGSCLog.logDebug(logTag, DebugLog.eLogKind.M, "ogsc.param1 is ", this.parameterSet1.ordinal(), ".");
        }
        if (this.parameterSet2 != null) {
            _ogsc.putField(this.parameterSet2.ordinal(), "param2");
            OGSCLog.logDebug(logTag, DebugLog.eLogKind.M, "ogsc.param2 is ", this.parameterSet2.ordinal(), ".");
        }

        _ogsc.putField(this.deviceName, "deviceName");
        OGSCLog.logDebug(logTag, DebugLog.eLogKind.M, "ogsc.deviceName is ", this.deviceName, ".");
        _ogsc.putField(this.cancel, "cancel");
        OGSCLog.logDebug(logTag, DebugLog.eLogKind.M, "ogsc.cancel is ", this.cancel, ".");
        // The error code is written as 0x plus 16 lower-case hex digits, e.g. 255 gives
        // 0x00000000000000ff and -1 gives 0xffffffffffffffff; the string is also kept in
        // errorCodeHex.
        this.errorCodeHex = String.format("0x%016x", this.errorCode);

        _ogsc.putField(this.errorCodeHex, "errorCode");
        OGSCLog.logDebug(logTag, DebugLog.eLogKind.M, "ogsc.errorCode is ", this.errorCodeHex, ".");

        OGSCRecordBuilder.Monitor monitor = this.monitor;
        BQRecord _monitor = new BQRecord();

        _monitor.putField(monitor.parityErrorCount, "parityError");
        OGSCLog.logDebug(logTag, DebugLog.eLogKind.M, "ogsc.monitor.parityError is ", monitor.parityErrorCount, ".");
        _monitor.putField(monitor.parityErrorBinary, "parityErrorBinary");

        _monitor.putField(monitor.checkSumErrorCount, "checkSumError");
        OGSCLog.logDebug(logTag, DebugLog.eLogKind.M, "ogsc.monitor.checkSumError is ", monitor.checkSumErrorCount, ".");
        // The checksum binaries list becomes a String array; an empty list gives an empty array.
        _monitor.putField(monitor.checkSumErrorBinary.toArray(
                new String[monitor.checkSumErrorBinary.size()]), "checkSumErrorBinary");
        // The monitor values are nested as their own record under monitor; transferMode follows at
        // the top level.
        _ogsc.putField(_monitor, "monitor");
        _ogsc.putField(this.transferMode, "transferMode");
        OGSCLog.logDebug(logTag, DebugLog.eLogKind.M, "ogsc.transferMode is ", this.transferMode, ".");

        return _ogsc;
    }
}
