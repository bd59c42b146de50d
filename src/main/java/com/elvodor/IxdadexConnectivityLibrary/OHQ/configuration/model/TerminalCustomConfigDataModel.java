/*
 * Pairs a terminal string with the list of TerminalCustomConfigData entries that apply to it, as a
 * BaseDataModel subclass. The constructor keeps both references as given, with no copy or null
 * check. The getters return those same references, so changes a caller makes to the list show up
 * in this model.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;

import java.util.ArrayList;

public class TerminalCustomConfigDataModel extends BaseDataModel {
    private static final String TAG = DebugLog.getLogTag(TerminalCustomConfigDataModel.class);

    private String mTerminal;
    private ArrayList<TerminalCustomConfigData> mTerminalCustomConfigDataList;

    /**
     * The parameter names match the field names, so the this. prefixes are what route each
     * argument into its field.
     */
    public TerminalCustomConfigDataModel(String mTerminal, ArrayList<TerminalCustomConfigData> mTerminalCustomConfigDataList) {
        DebugLog.v(TAG, "TerminalCustomConfigDataModel() start");
        this.mTerminalCustomConfigDataList = mTerminalCustomConfigDataList;
        this.mTerminal = mTerminal;
        DebugLog.v(TAG, "TerminalCustomConfigDataModel() end");
    }

    public String getTerminal() {
        DebugLog.v(TAG, "getTerminal() mTerminal:" + mTerminal);
        return mTerminal;
    }

    public ArrayList<TerminalCustomConfigData> getTerminalCustomConfigDataList() {
        DebugLog.v(TAG, "getTerminalCustomConfigDataList() mTerminalCustomConfigDataList:" + mTerminalCustomConfigDataList);
        return mTerminalCustomConfigDataList;
    }
}
