package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces;

import android.os.Bundle;

import java.io.Serializable;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;

/**
 * Receives the vital data records of an OGSC device.
 */
public interface OGSCOnGetVitalDataCallback extends Serializable {
    /**
     * Called once per record.
     *
     * @param vitalData the record, keyed by user ID
     * @param errorInfo the result
     */
    void onGetVitalData(Bundle vitalData, ErrorInfo errorInfo);
}
