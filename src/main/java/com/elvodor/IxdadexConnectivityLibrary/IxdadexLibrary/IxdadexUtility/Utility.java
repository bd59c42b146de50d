package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.IxdadexUtility;

import android.os.Bundle;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers of the library: look-ups in the abstract device list by BLE local name, and
 * conversions of ids, codes and texts.
 */
public class Utility
{
	/** The log tag for DebugLog. */
	private static final String TAG = DebugLog.getLogTag(Utility.class);

	/**
	 * Finds the abstract device list entry of a local name "X_GGGGIIII": GGGG and IIII are read as
	 * hex and compared with the decimal "deviceGroupIDKey" and "deviceGroupIncludedGroupIDKey".
	 * Returns null for a null or empty name, a name without that form, or when no entry matches.
	 */
	private static HashMap<String, String> findDeviceConfig(String localName, List<HashMap<String, String>> appConfiguration)
	{
		if (localName == null || localName.length() == 0)
		{
			return null;
		}
		String[] nameParts = localName.split("_");
		if (nameParts.length < 2 || nameParts[1].length() < 8)
		{
			return null;
		}
		String groups = nameParts[1];
		int deviceGroupID = Integer.decode("0x" + groups.substring(0, 4));
		int deviceGroupIncluded = Integer.decode("0x" + groups.substring(4, 8));
		for (HashMap<String, String> config : appConfiguration)
		{
			if (Integer.parseInt(config.get("deviceGroupIDKey")) == deviceGroupID
					&& Integer.parseInt(config.get("deviceGroupIncludedGroupIDKey")) == deviceGroupIncluded)
			{
				return config;
			}
		}
		return null;
	}

	/**
	 * Returns the "category" of the device with this local name, or 0 when the name is null or
	 * empty or no entry matches.
	 */
	public static int deviceCategoryId(String localName, List<HashMap<String, String>> appConfiguration)
	{
		HashMap<String, String> config = findDeviceConfig(localName, appConfiguration);
		return config == null ? 0 : Integer.parseInt(config.get("category"));
	}

	/**
	 * Returns the user numbers the device with this local name holds, 1 to its "noOfUsers"; empty
	 * when no entry matches.
	 */
	public static ArrayList<Integer> returnEquipmentAllowedUsers(String localName, List<HashMap<String, String>> appConfiguration)
	{
		ArrayList<Integer> users = new ArrayList<Integer>();
		HashMap<String, String> config = findDeviceConfig(localName, appConfiguration);
		if (config != null)
		{
			int count = Integer.parseInt(config.get("noOfUsers"));
			for (int user = 1; user <= count; user++)
			{
				users.add(user);
			}
		}
		return users;
	}

	/**
	 * Returns "modelName" and "modelSeries" of the device with this local name, or an empty map when
	 * no entry matches.
	 */
	public static HashMap<String, String> deviceModelDetails(String localName, List<HashMap<String, String>> appConfiguration)
	{
		HashMap<String, String> details = new HashMap<String, String>();
		HashMap<String, String> config = findDeviceConfig(localName, appConfiguration);
		if (config != null)
		{
			details.put("modelName", config.get("modelName"));
			details.put("modelSeries", config.get("modelSeries"));
		}
		return details;
	}

	/**
	 * Writes a code as "0x" and the given number of upper-case hex digits, e.g. 0x00000003000000E0
	 * for 16 digits: the form of ErrorInfo.toString, looked up by
	 * SystemErrorCode.detailNumberFromDetailInfo.
	 */
	public static String toHexString(long value, int digits)
	{
		return String.format(Locale.US, "0x%0" + digits + "X", value);
	}

	/**
	 * Returns a regular expression matching exactly this local name, for the scan's name filter.
	 */
	public static String convertRegexStringWithLocalName(String localName)
	{
		return "^" + Pattern.quote(localName) + "$";
	}

	/**
	 * Turns the user hash id into the 16 bytes the device keeps for a user: the MD5 digest of its
	 * UTF-8 text.
	 */
	public static byte[] convertUserHashIdStringToByteArray(String userHashId)
	{
		try
		{
			return MessageDigest.getInstance("MD5").digest(userHashId.getBytes(StandardCharsets.UTF_8));
		}
		catch (NoSuchAlgorithmException e)
		{
			DebugLog.e(TAG, "convertUserHashIdStringToByteArray() " + e.getMessage());
			return new byte[16];
		}
	}

	/**
	 * Tells whether the audio thermometer decoder can run. It is plain Java inside the library, so
	 * there is no native part to load and the answer is always true.
	 */
	public static boolean loadAudioLibrary()
	{
		return true;
	}

	/**
	 * Returns the id of the phone's time zone, e.g. "America/New_York".
	 */
	public static String getTimeZone()
	{
		return TimeZone.getDefault().getID();
	}

	/**
	 * Turns a JSON object into a Bundle: nested objects become Bundles, true/false Booleans, other
	 * values their text. Returns null for null or for text that is not a JSON object (such as
	 * "Undefined").
	 */
	public static Bundle jsonStringToBundle(String json)
	{
		if (json == null)
		{
			return null;
		}
		try
		{
			return jsonObjectToBundle(new JSONObject(json));
		}
		catch (JSONException e)
		{
			DebugLog.v(TAG, "jsonStringToBundle() not json:" + json);
			return null;
		}
	}

	private static Bundle jsonObjectToBundle(JSONObject object) throws JSONException
	{
		Bundle bundle = new Bundle();
		Iterator<String> keys = object.keys();
		while (keys.hasNext())
		{
			String key = keys.next();
			Object value = object.get(key);
			if (value instanceof JSONObject)
			{
				bundle.putBundle(key, jsonObjectToBundle((JSONObject) value));
			}
			else if (value instanceof Boolean)
			{
				bundle.putBoolean(key, (Boolean) value);
			}
			else
			{
				bundle.putString(key, value.toString());
			}
		}
		return bundle;
	}

	/**
	 * Returns the category of a vital data index id, its upper byte: 0 blood pressure, 1 body
	 * composition, 2 activity, 4 sleep, 6 pulse oximeter, 9 glucose, 14 wheeze, 240 record.
	 */
	public static int getCategoryIdFromIndexId(int indexId)
	{
		return (indexId >> 8) & 0xFF;
	}

	/**
	 * Reads a decimal number; -1 when the text is not one.
	 */
	public static int convertToInt(String text)
	{
		try
		{
			return Integer.parseInt(text.trim());
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	/**
	 * Reads a hex number without "0x", e.g. "101" gives 257; -1 when the text is not one.
	 */
	public static int parseIntHex(String text)
	{
		try
		{
			return Integer.parseInt(text, 16);
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	/**
	 * Reads a decimal number; -1 when the text is not one.
	 */
	public static long parseLong(String text)
	{
		try
		{
			return Long.parseLong(text);
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}
}
