/*
 * Wraps a list of DefinitionData entries given at construction, plus a type string and a model
 * flag that are set afterwards through setters. The list has no setter, so an instance keeps the
 * list it was built with. That same ArrayList object is shared with the caller and with everyone
 * who calls the getter, so changes to its contents show through all of them.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;

import java.util.ArrayList;

/**
 * 
 * [Description] <br>
 * Definition data model class
 * <br>
 *
 */
public class DefinitionDataModel extends BaseDataModel {

    private static final String TAG = DebugLog.getLogTag(DefinitionDataModel.class);

    private ArrayList<DefinitionData> mDefinitionDataList;
    private String mType;
    /**
     * Defaults to false, and mType to null, until their setters are called, because the
     * constructor sets neither.
     */
    private boolean mIsModel;

    public DefinitionDataModel(ArrayList<DefinitionData> definitionDataList) {
        DebugLog.v(TAG,"DefinitionDataModel() start");
        // Stored by reference without a null check, so a null list is kept and later returned as
        // null.
        this.mDefinitionDataList = definitionDataList;
        DebugLog.v(TAG,"DefinitionDataModel() end");
    }


    public ArrayList<DefinitionData> getDefinitionDataList() {
        DebugLog.v(TAG,"getDefinitionDataList() mDefinitionDataList:" + mDefinitionDataList);
        return mDefinitionDataList;
    }

    public String getType() {
        DebugLog.v(TAG,"getType() mType:" + mType);
        return mType;
    }

    public void setType(String type) {
        DebugLog.v(TAG,"setType() type:" + type);
        this.mType = type;
    }

    public boolean getIsModel() {
        DebugLog.v(TAG,"getIsModel() mIsModel:" + mIsModel);
        return mIsModel;
    }

    public void setIsModel(boolean isMode) {
        DebugLog.v(TAG,"setIsModel() isMode:" + isMode);
        this.mIsModel = isMode;
    }

}
