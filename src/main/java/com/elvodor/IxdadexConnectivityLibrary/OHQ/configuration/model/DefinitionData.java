/*
 * Holds one definition entry as three strings: the section it belongs to, its key and its value.
 * Each field starts null and changes only through its setter, and each getter and setter passes
 * the current or new value to DebugLog under the class tag.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;

/**
 * 
 * [Description] <br>
 * Definition data holding class
 * <br>
 *
 */
public class DefinitionData {

    /**
     * Computed once per class and shared by every instance, so all messages from this type carry
     * the same tag.
     */
    private static final String TAG = DebugLog.getLogTag(DefinitionData.class);

    /**
     * Section name
     */
    private String mSectionName;
    /**
     * Definition key
     */
    private String mDefinitionKey;
    /**
     * Definition value
     */
    private String mDefinitionValue;

    public String getSectionName() {
        DebugLog.v(TAG,"getSectionName() mSectionName:" + mSectionName);
        return mSectionName;
    }

    /**
     * Null is stored as given, and the getter then returns null. The concatenation in the message
     * renders it as the text "null" rather than throwing.
     */
    public void setSectionName(String sectionName) {
        DebugLog.v(TAG,"setSectionName() sectionName:" + sectionName);
        this.mSectionName = sectionName;
    }

    public String getDefinitionKey() {
        DebugLog.v(TAG,"getDefinitionKey() mDefinitionKey:" + mDefinitionKey);
        return mDefinitionKey;
    }

    public void setDefinitionKey(String definitionKey) {
        DebugLog.v(TAG,"setDefinitionKey() definitionKey:" + definitionKey);
        this.mDefinitionKey = definitionKey;
    }

    public String getDefinitionValue() {
        DebugLog.v(TAG,"getDefinitionValue() mDefinitionValue:" + mDefinitionValue);
        return mDefinitionValue;
    }

    public void setDefinitionValue(String definitionValue) {
        DebugLog.v(TAG,"setDefinitionValue() definitionValue:" + definitionValue);
        this.mDefinitionValue = definitionValue;
    }
}
