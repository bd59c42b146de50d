/*
 * Keeps process-wide lookup tables between two-letter area codes, numeric area IDs and area names,
 * plus a fixed table from each of the seventeen AREA_CODE_* values to a string resource ID.
 * setAreaCodeAreaId writes both the code-to-ID and ID-to-code maps, and setAreaIdAreaName writes
 * the name map; each creates its map on first use. The getters read those static maps, so they
 * return useful values only after the matching setter has run, and otherwise log a warning and
 * fall back to 0 or null.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.ui;

import android.util.SparseArray;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;
import com.elvodor.IxdadexConnectivityLibrary.R;

import java.util.HashMap;

public class LocationCode {
    /** TAG */
    private static final String TAG = DebugLog.getLogTag(LocationCode.class);

    /** AREA CODE (US) */
    public static final String AREA_CODE_US = "US";
    /** AREA CODE (AE) */
    public static final String AREA_CODE_AE = "AE";
    /** AREA CODE (GB) */
    public static final String AREA_CODE_GB = "GB";
    /** AREA CODE (IT) */
    public static final String AREA_CODE_IT = "IT";
    /** AREA CODE (IN) */
    public static final String AREA_CODE_IN = "IN";
    /** AREA CODE (ID) */
    public static final String AREA_CODE_ID = "ID";
    /** AREA CODE (AU) */
    public static final String AREA_CODE_AU = "AU";
    /** AREA CODE (CA) */
    public static final String AREA_CODE_CA = "CA";
    /** AREA CODE (KR) */
    public static final String AREA_CODE_KR = "KR";
    /** AREA CODE (SG) */
    public static final String AREA_CODE_SG = "SG";
    /** AREA CODE (TH) */
    public static final String AREA_CODE_TH = "TH";
    /** AREA CODE (TW) */
    public static final String AREA_CODE_TW = "TW";
    /** AREA CODE (CN) */
    public static final String AREA_CODE_CN = "CN";
    /** AREA CODE (DE) */
    public static final String AREA_CODE_DE = "DE";
    /** AREA CODE (FR) */
    public static final String AREA_CODE_FR = "FR";
    /** AREA CODE (VN) */
    public static final String AREA_CODE_VN = "VN";
    /** AREA CODE (JP) */
    public static final String AREA_CODE_JP = "JP";
    
    /**
     * Null until the first setAreaCodeAreaId call; the getters rely on catching the resulting
     * exception while it is still null.
     */
    private static HashMap<String, Integer> sAreaCodeMap;
    private static SparseArray<String> sAreaNameMap;
    /**
     * Reverse of sAreaCodeMap, written only by setAreaCodeAreaId alongside it.
     */
    private static SparseArray<String> sAreaIdMap;
    
	 /**
	  * Built once by double-brace initialization, which makes an anonymous HashMap subclass and
	  * explains the serialVersionUID; its keys are the same strings as the AREA_CODE_* constants.
	  */
	 private final static HashMap<String, Integer> sAreaCodeMessageIDMap =  new HashMap<String, Integer>(){
    	private static final long serialVersionUID = 1L;

    	{
    		put("US", R.string.msg0000001);
    		put("AE", R.string.msg0000002);
    		put("GB", R.string.msg0000003);
    		put("IT", R.string.msg0000004);
    		put("IN", R.string.msg0000005);
    		put("ID", R.string.msg0000006);
    		put("AU", R.string.msg0000007);
    		put("CA", R.string.msg0000008);
    		put("KR", R.string.msg0000009);
    		put("SG", R.string.msg0000010);
    		put("TH", R.string.msg0000011);
    		put("TW", R.string.msg0000012);
    		put("CN", R.string.msg0000013);
    		put("DE", R.string.msg0000014);
    		put("FR", R.string.msg0000015);
    		put("VN", R.string.msg0000016);
    		put("JP", R.string.msg0000017);
    	}
    };

    public static void setAreaCodeAreaId(String areaCode, int areaId){
        if(null == sAreaCodeMap){
            sAreaCodeMap = new HashMap<String, Integer>();
        }

        if(null == sAreaIdMap){
            sAreaIdMap = new SparseArray<String>();
        }

        // Both directions are written together. Re-registering a code overwrites only its own
        // entry: after ("US", 1) then ("US", 2), sAreaCodeMap gives US to 2 while sAreaIdMap still
        // maps both 1 and 2 to US.
        sAreaCodeMap.put(areaCode, Integer.valueOf(areaId));
        sAreaIdMap.put(areaId, areaCode);
    }

    public static void setAreaIdAreaName(int areaId, String areaName){
        if(null == sAreaNameMap){
            sAreaNameMap = new SparseArray<String>();
        }

        sAreaNameMap.put(areaId, areaName);
    }
    
    public static int getAreaIdAreaCode(String areaCode){
        int areaId = 0;
        try {
            // An unregistered code makes get return null and intValue throw, as does a null map;
            // either way the catch leaves 0, so 0 also stands for not found.
            areaId = sAreaCodeMap.get(areaCode).intValue();
        } catch (Exception e) {
            // エリアコードが定義されていない
            DebugLog.w(TAG, "getLocationId() exception");
        }
        return areaId;
    }

    public static String getAreaNameAreaId(int areaId){
        String areaName = null;
        try {
            // SparseArray.get returns null for a missing ID without throwing, so the catch only
            // fires while sAreaNameMap is still null.
            areaName = sAreaNameMap.get(areaId);
        } catch (Exception e) {
            // エリア名が定義されていない
            DebugLog.w(TAG, "getAreaIdAreaCode() exception");
        }
        return areaName;
    }

    public static String getAreaCodeAreaID(int areaId){
        String areaCode = null;

        try {
            // Same pattern: a missing ID gives null directly, and the catch covers only a map not
            // yet created.
            areaCode = sAreaIdMap.get(areaId);
        }catch (Exception e){
            // エリアコードが定義されていない
            DebugLog.w(TAG,"getAreaCodeAreaID() exception");
        }
        return areaCode;
    }
    public static int getMessageIdAreaCode(String areaCode){
        int messageID=0;
        try {
        	// Auto-unboxing a null Integer throws for a code outside the seventeen keys, so such a
        	// code yields 0.
        	messageID = sAreaCodeMessageIDMap.get(areaCode);
        }catch (Exception e){
            // エリアコードから取得できなかった
            DebugLog.w(TAG,"getMessageIdAreaCode() exception");
        }
        return messageID;		
    }

}
