/*
 * Turns an XML stream into a data model by driving a pull parser and handing each start and end
 * tag to subclass hooks. The constructor sets up mXpp over the stream. parseToDataModelImpl then
 * walks the events, counting start tags up and end tags down in mTagCount, and rejects a document
 * whose count does not return to zero. Subclass hooks call the read helpers while the cursor sits
 * on a start tag; these advance the shared cursor and convert element text or attributes into
 * strings, integers, flags or Unix times. replaceLanguage and replaceArea fill placeholder tokens
 * in URLs.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.parser;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.BaseDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.TimeUtil;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

abstract class BaseParser {
	private static final String TAG = DebugLog.getLogTag(BaseParser.class);
	/**
	 * Nesting balance: incremented by each start tag and decremented by each end tag, including
	 * the end tag that readStringFromTextWithEmpty consumes itself.
	 */
	private int mTagCount;
	private static final String PATTERN_ISO8601 = "yyyy-MM-dd'T'HH:mm:ssZ";
	protected static final String YES = "Yes";
	private static final String TRUE = "True";
	private static final String NO = "No";
	private static final String FALSE = "False";
	private static final String ON = "ON";
	private static final String OFF = "OFF";
	protected static final String TAG_FILE_VERSION = "fileVer";
	protected XmlPullParser mXpp = null;

	
	/**
	 * Builds a namespace-aware, non-validating parser reading the stream as UTF-8. A failure is
	 * only logged. If it happens before the parser exists, mXpp stays null and
	 * parseToDataModelImpl later throws instead.
	 */
	BaseParser(InputStream inputStream) {
		DebugLog.v(TAG, "BaseParser() start");
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setValidating(false);
			mXpp = factory.newPullParser();
			mXpp.setInput(inputStream, "utf-8");
		} catch (XmlPullParserException e) {
			DebugLog.e(TAG, "BaseParser() " + e.getMessage());
			e.printStackTrace();
			return;
		}
		DebugLog.v(TAG, "BaseParser() end");
	}
	
	abstract BaseDataModel parseToDataModel() throws XmlPullParserException, IOException;

	/**
	 * Starts from the current event, so a fresh parser begins at the start-document event. Hooks
	 * may move the cursor past text with the read helpers, and the loop's next() continues from
	 * wherever they left it. NullPointerException and IOException are rewrapped, so callers deal
	 * with a single exception type for any parse failure.
	 */
	void parseToDataModelImpl() throws XmlPullParserException, IOException {
		DebugLog.v(TAG, "parseToDataModelImpl() start");
		if (mXpp == null) {
			DebugLog.v(TAG, "parseToDataModelImpl() xmlPullParser is null");
			throw new XmlPullParserException("xmlPullParser is null");
		}
		try {
			for (int eventType = mXpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = mXpp.next()) {		
				// The count is updated before dispatch so that the hooks see the depth including
				// the current tag.
				modTagCount(eventType);
				String tag = mXpp.getName();
				DebugLog.v(TAG, "parseToDataModelImpl() tag:" + tag);
				switch (eventType) {
				case XmlPullParser.START_TAG:
					parseStartTag(tag);
					break;
				case XmlPullParser.END_TAG:
					parseEndTag(tag);
					break;
				}
			}
		} catch (XmlPullParserException e) {
			DebugLog.e(TAG, "parseToDataModelImpl() " + e.getMessage());
			e.printStackTrace();
			throw e;
		} catch (NullPointerException e) {
			DebugLog.e(TAG, "parseToDataModelImpl() " + e.getMessage());
			e.printStackTrace();
			throw new XmlPullParserException("NullPointerException:" + e.getMessage());
		} catch (IOException e) {
			DebugLog.e(TAG, "parseToDataModelImpl() " + e.getMessage());
			e.printStackTrace();
			throw new XmlPullParserException("IOException:" + e.getMessage());
		}

		// A nonzero count at the end means the start and end tags did not balance, for example
		// when the stream ends inside an open element.
		if (mTagCount != 0) {
			DebugLog.e(TAG, "parseToDataModelImpl() start and end tag is not same");
			throw new XmlPullParserException("start and end tag is not same");
		}
		DebugLog.v(TAG, "parseToDataModelImpl() end");
	}
	
	abstract void parseStartTag(String tag) throws XmlPullParserException, IOException;

	abstract void parseEndTag(String tag) throws XmlPullParserException, IOException;

	/**
	 * Must be called with the cursor on a start tag. An empty element makes next() return the end
	 * tag, which throws here.
	 */
	String readStringFromText() throws XmlPullParserException, IOException {
		DebugLog.v(TAG, "readStringFromText() start");
		if (mXpp.next() != XmlPullParser.TEXT) {
			DebugLog.v(TAG, "readStringFromText() XmlPullParserException");
			throw new XmlPullParserException("readStringFromText");
		}
		DebugLog.v(TAG, "readStringFromText() end");
		return mXpp.getText().trim();
	}

	/**
	 * When the element is empty, next() has already consumed its end tag, so the main loop never
	 * counts it. The decrement here makes up for that. For example, for <a/> the count goes 1 → 0
	 * here, and the loop continues past the end tag.
	 */
	String readStringFromTextWithEmpty() throws XmlPullParserException, IOException {
		DebugLog.v(TAG, "readStringFromText() start");
		if (mXpp.next() == XmlPullParser.TEXT) {
			DebugLog.v(TAG, "readStringFromText() end");
			return mXpp.getText().trim();
		} else {
			DebugLog.v(TAG, "readStringFromText() end return empty");
			mTagCount--;
			return "";
		}
	}
	
	/**
	 * Both a missing text node and non-numeric text end in the same XmlPullParserException. For
	 * example, " 42 " is trimmed and yields 42.
	 */
	Integer readIntFromText() throws XmlPullParserException, IOException {
		DebugLog.v(TAG, "readIntFromText() start");
		if (mXpp.next() == XmlPullParser.TEXT) {
			try {
				Integer result = Integer.valueOf(mXpp.getText().trim());
				DebugLog.v(TAG, "readIntFromText() end");
				return result;
			} catch (NumberFormatException e) {
				DebugLog.e(TAG, "readIntFromText() NumberFormatException:" + e.getMessage());
				e.printStackTrace();
			}
		}
		
		DebugLog.v(TAG, "readIntFromText() XmlPullParserException");
		throw new XmlPullParserException("readIntFromText()");
		
	}
	
	/**
	 * Accepts only a lowercase "0x" prefix. "0x1A" decodes to 26, while "0X1A", "1A" and "-0x1"
	 * are rejected. A value past the int range, such as "0xFFFFFFFF", fails in decode and also
	 * ends in the exception.
	 */
	Integer readHexFromText() throws XmlPullParserException, IOException {
		DebugLog.v(TAG, "readHexFromText() start");
		if (mXpp.next() == XmlPullParser.TEXT) {
			try {
				String text = mXpp.getText().trim();
				if (!text.startsWith("0x")) {
					throw new NumberFormatException();
				}
				Integer result = Integer.decode(text);
				DebugLog.v(TAG, "readHexFromText() end");
				return result;
			} catch (NumberFormatException e) {
				DebugLog.e(TAG, "readHexFromText() NumberFormatException:" + e.getMessage());
				e.printStackTrace();
			}
		}
		
		DebugLog.v(TAG, "readHexFromText() XmlPullParserException");
		throw new XmlPullParserException("readHexFromText()");
		
	}	
	
	/**
	 * Matching ignores case, so "yes", "TRUE", "No" and "false" map to 1 or 0. Any other text
	 * throws.
	 */
	Integer readBoolFromText() throws XmlPullParserException, IOException {
		DebugLog.v(TAG, "readBoolFromText() start");
		if (mXpp.next() == XmlPullParser.TEXT) {
			String text = mXpp.getText().trim();
			if (text.equalsIgnoreCase(YES)) {
				DebugLog.v(TAG, "readBoolFromText() end text is yes");
				return 1;
			} else if (text.equalsIgnoreCase(TRUE)) {
				DebugLog.v(TAG, "readBoolFromText() end text is true");
				return 1;
			} else if (text.equalsIgnoreCase(NO)) {
				DebugLog.v(TAG, "readBoolFromText() end text is no");
				return 0;
			} else if (text.equalsIgnoreCase(FALSE)) {
				DebugLog.v(TAG, "readBoolFromText() end text is false");
				return 0;
			}
		}
		
		DebugLog.v(TAG, "readBoolFromText() XmlPullParserException");
		throw new XmlPullParserException("readBoolFromText()");
		
	}
	
	/**
	 * Unlike readBoolFromText, the match is case-sensitive: "on" throws.
	 */
	Integer readOnOffFromText() throws XmlPullParserException, IOException {
		DebugLog.v(TAG, "readOnOffFromText() start");
		if (mXpp.next() == XmlPullParser.TEXT) {
			String text = mXpp.getText().trim();
			if (text.equals(ON)) {
				DebugLog.v(TAG, "readOnOffFromText() end text is ON");
				return 1;
			} else if (text.equals(OFF)) {
				DebugLog.v(TAG, "readOnOffFromText() end text is OFF");
				return 0;
			}
		}
		DebugLog.v(TAG, "readOnOffFromText() XmlPullParserException");
		throw new XmlPullParserException("readOnOffFromText()");
	}
	
	Long readUnixTimeFromText() throws XmlPullParserException, IOException {
		String text = null;
		SimpleDateFormat sdf = null;
		DebugLog.v(TAG, "readUnixTimeFromText() start");
		if (mXpp.next() != XmlPullParser.TEXT) {
			DebugLog.v(TAG, "readUnixTimeFromText() XmlPullParserException");
			throw new XmlPullParserException("readUnixTimeFromText() " + text);
		}
		try {
			text = mXpp.getText().trim();
			// Every "Z" in the text becomes "+00:00", so a UTC timestamp ending in Z hands the
			// pattern's zone field a numeric offset to read.
			text = text.replace("Z", "+00:00");
			sdf = new SimpleDateFormat(PATTERN_ISO8601, Locale.US);
			// Strict parsing, so out-of-range fields such as month 13 raise ParseException instead
			// of rolling over.
			sdf.setLenient(false);
			long result = TimeUtil.getUnixTimeWithDate(sdf.parse(text));
			DebugLog.v(TAG, "readUnixTimeFromText() end");
			return result;
		} catch (ParseException e) {
			DebugLog.v(TAG, "readUnixTimeFromText() XmlPullParserException");
			throw new XmlPullParserException("readUnixTimeFromText()");
		}
	}
	
	/**
	 * Names are trimmed and compared ignoring case. The first match wins, and its value is
	 * returned untrimmed.
	 */
	String readStringFromAttribute(String attrName) throws XmlPullParserException {
		DebugLog.v(TAG, "readStringFromAttribute() start");
		for (int i = 0; i < mXpp.getAttributeCount(); i++) {
			if (mXpp.getAttributeName(i).trim().equalsIgnoreCase(attrName)) {
				DebugLog.v(TAG, "readStringFromAttribute() end");
				return mXpp.getAttributeValue(i);
			}
		}
		DebugLog.v(TAG, "readStringFromAttribute() XmlPullParserException");
		throw new XmlPullParserException("readStringFromAttribute() attrName:" + attrName);
	}

	/**
	 * Returns null, not an empty string, when no attribute matches.
	 */
	String readStringFromAttributeWithEmpty(String attrName) throws XmlPullParserException {
		DebugLog.v(TAG, "readStringFromAttributeWithEmpty() start");
		for (int i = 0; i < mXpp.getAttributeCount(); i++) {
			if (mXpp.getAttributeName(i).trim().equalsIgnoreCase(attrName)) {
				DebugLog.v(TAG, "readStringFromAttribute() end");
				return mXpp.getAttributeValue(i);
			}
		}
		DebugLog.v(TAG, "readStringFromAttributeWithEmpty() end return empty");
		return null;
	}
	
	/**
	 * If a matching attribute fails to parse, the loop goes on to later attributes with the same
	 * name, and the method throws only after none parse. The value is not trimmed, so " 5" fails.
	 */
	Integer readIntFromAttribute(String attrName) throws XmlPullParserException {
		DebugLog.v(TAG, "readIntFromAttribute() start");
		for (int i = 0; i < mXpp.getAttributeCount(); i++) {
			if (mXpp.getAttributeName(i).trim().equalsIgnoreCase(attrName)) {
				try {
					Integer result = Integer.valueOf(mXpp.getAttributeValue(i));
					DebugLog.v(TAG, "readIntFromAttribute() end");
					return result;
				} catch (NumberFormatException e) {
					DebugLog.e(TAG, "readIntFromAttribute() NumberFormatException:" + e.getMessage());
					e.printStackTrace();
				}
			}
		}
		DebugLog.v(TAG, "readIntFromAttribute() XmlPullParserException");
		throw new XmlPullParserException("readIntFromAttribute() attrName: " + attrName);
	}
	
	/**
	 * Same "0x" rule as readHexFromText, but the value is not trimmed before the prefix check.
	 */
	Integer readHexFromAttribute(String attrName) throws XmlPullParserException, IOException {
		DebugLog.v(TAG, "readHexFromAttribute() start");
		for (int i = 0; i < mXpp.getAttributeCount(); i++) {
			if (mXpp.getAttributeName(i).trim().equalsIgnoreCase(attrName)) {
				try {
					String text = mXpp.getAttributeValue(i);
					if (!text.startsWith("0x")) {
						throw new NumberFormatException();
					}
					Integer result = Integer.decode(text);
					DebugLog.v(TAG, "readHexFromAttribute() end");
					return result;
				} catch (NumberFormatException e) {
					DebugLog.e(TAG, "readHexFromAttribute() NumberFormatException:" + e.getMessage());
					e.printStackTrace();
				}
			}
		}
		
		DebugLog.v(TAG, "readHexFromAttribute() XmlPullParserException");
		throw new XmlPullParserException("readHexFromAttribute()");
	}

	String replaceLanguage(String url, String language) {
		DebugLog.v(TAG, "replaceLanguage() start");
		if (!language.contains("-")) {
			DebugLog.e(TAG, "replaceLanguage() end " + language + " doesnt contain -");
			return url;
		}
		
		String[] splitLanguage = language.split("-");
		String lowerLanguage = splitLanguage[0].toLowerCase(Locale.US);
		String lowerRegion = splitLanguage[1].toLowerCase(Locale.US);
		String replaceString = lowerLanguage + "_" + lowerRegion;
		String result;
		result = url.replace("/*****/", "/" + replaceString + "/");
		result = result.replace("_*****_", "_" + replaceString + "_");

		DebugLog.v(TAG, "replaceLanguage() end result:" + result);
		return result;
	}
	
	/**
	 * Null or empty area returns the URL unchanged. Otherwise "/#####/" becomes the lower-cased
	 * area, so "JP" turns "/#####/" into "/jp/".
	 */
	String replaceArea(String url, String area) {
		DebugLog.v(TAG, "replaceArea() start");
		if (area == null || area.isEmpty()) {
			DebugLog.e(TAG, "replaceArea() parameter error replacement is null or empty");
			return url;
		}
		
		String result;
		result = url.replace("/#####/", "/" + area.toLowerCase(Locale.US) + "/");

		DebugLog.v(TAG, "replaceArea() end result:" + result);

		return result;
	}
	
	/**
	 * Only start and end tag events change the count; text and document events leave it as it is.
	 */
	void modTagCount(int eventType) {
		DebugLog.v(TAG, "modTagCount() start eventType:" + eventType);
		switch (eventType) {
		case XmlPullParser.START_TAG:
			mTagCount++;
			break;

		case XmlPullParser.END_TAG:
			mTagCount--;
			break;

		default:
			break;
		}
		DebugLog.v(TAG, "modTagCount() end mTagCount:" + mTagCount);
	}
}
