/*
 * Builds a data model from an XML input stream by walking it with an XmlPullParser. The
 * constructor prepares a namespace-aware, non-validating parser that reads UTF-8.
 * parseToDataModelImpl then steps through every event and hands each start and end tag to the
 * subclass's parseStartTag and parseEndTag. Those handlers use the read helpers to take the
 * current element's text, or an attribute of the current start tag. mTagCount goes up on each
 * start tag and down on each end tag, and it must be back to zero at the end or the parse fails.
 */
package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Parser;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.BaseDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.TimeUtil;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

abstract class BaseParser
{
	// class name for debug
	private static final String	TAG							= DebugLog.getLogTag(BaseParser.class);

	// ISO 8601 date pattern
	private static final String	PATTERN_ISO8601				= "yyyy-MM-dd'T'HH:mm:ssZ";

	// strings for xml(file)
	protected static final String TAG_FILE_VERSION			= "fileVer";
	/**
	 * readBoolFromText compares Yes/No/True/False ignoring case, while readOnOffFromText matches
	 * ON/OFF exactly, so "on" is rejected.
	 */
	private static final String NO							= "No";
	private static final String YES							= "Yes";
	private static final String FALSE						= "False";
	private static final String TRUE						= "True";
	private static final String OFF							= "OFF";
	private static final String ON							= "ON";
	
	// XmlPullParser
	protected XmlPullParser		mXpp						= null;

	// tag counter
	private int					mTagCount;

	/**
	 * If the factory or setInput throws, the error is only logged and mXpp stays null; the failure
	 * surfaces later, when parseToDataModelImpl throws "xmlPullParser is null". The stream is not
	 * closed here.
	 */
	BaseParser(InputStream is)
	{
		DebugLog.v(TAG, "BaseParser() start");
		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// With namespace processing on, getName returns the local name without a prefix, so
			// subclasses compare tags without prefixes.
			factory.setNamespaceAware(true);
			factory.setValidating(false);
			mXpp = factory.newPullParser();
			mXpp.setInput(is, "utf-8");
		}
		catch (XmlPullParserException e)
		{
			DebugLog.e(TAG, "BaseParser() " + e.getMessage());
			e.printStackTrace();
			return;
		}
		DebugLog.v(TAG, "BaseParser() end");
	}

	/**
	 * create a DataModel from xml
	 */
	abstract BaseDataModel parseToDataModel() throws XmlPullParserException, IOException;


	/**
	 * parse angle is xml from begining to the end
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	void parseToDataModelImpl() throws XmlPullParserException, IOException
	{
		DebugLog.v(TAG, "parseToDataModelImpl() start");
		// check mXpp is valid
		if (mXpp == null)
		{
			DebugLog.v(TAG, "parseToDataModelImpl() xmlPullParser is null");
			throw new XmlPullParserException("xmlPullParser is null");
		}
		// Each event is counted before it is dispatched. An event that a handler consumes itself
		// through mXpp.next() is never counted and never dispatched by this loop.
		try
		{
			// get first eventType
			int eventType = mXpp.getEventType();

			// parse from top to end
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				// count tag
				modTagCount(eventType);

				// get tag
				String tag = mXpp.getName();
				// For events other than start and end tags, such as TEXT, getName returns null;
				// those events only pass through the default branch.
				DebugLog.v(TAG, "parseToDataModelImpl() tag:" + tag);

				// parse
				switch (eventType)
				{
				// found start tag
				case XmlPullParser.START_TAG:
					parseStartTag(tag);
					break;
				// found end tag
				case XmlPullParser.END_TAG:
					parseEndTag(tag);
					break;
				default:
					break;
				}

				// get next eventType
				eventType = mXpp.next();
			}
		}
		catch (XmlPullParserException e)
		{
			DebugLog.e(TAG, "parseToDataModelImpl() " + e.getMessage());
			e.printStackTrace();
			throw e;
		}
		catch (NullPointerException e)
		{
			// A NullPointerException thrown inside a handler is rethrown as
			// XmlPullParserException, so callers handle one exception type for bad content.
			DebugLog.e(TAG, "parseToDataModelImpl() " + e.getMessage());
			e.printStackTrace();
			throw new XmlPullParserException("NullPointerException:" + e.getMessage());
		}
		catch (IOException e)
		{
			// An IOException is wrapped in the same way, so this method ends with an
			// XmlPullParserException even though it also declares IOException.
			DebugLog.e(TAG, "parseToDataModelImpl() " + e.getMessage());
			e.printStackTrace();
			throw new XmlPullParserException("IOException:" + e.getMessage());
		}

		// check tag count
		if (mTagCount != 0)
		{
			// A nonzero count means the start and end tags were unbalanced. For example, three
			// starts and two ends leave 1.
			DebugLog.e(TAG, "parseToDataModelImpl() start and end tag is not same");
			throw new XmlPullParserException("start and end tag is not same");
		}
		DebugLog.v(TAG, "parseToDataModelImpl() end");
	}

	/**
	 * parse start tag
	 * @param tag
	 */
	abstract void parseStartTag(String tag) throws XmlPullParserException, IOException;

	/**
	 * parse end tag
	 * @param tag
	 */
	abstract void parseEndTag(String tag) throws XmlPullParserException, IOException;

	/**
	 * check value in text tag
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	String readStringFromText() throws XmlPullParserException, IOException
	{
		// Moves the parser one event forward, so the text must follow the start tag directly. An
		// empty element or a child element makes it throw. Surrounding whitespace is trimmed.
		DebugLog.v(TAG, "readStringFromText() start");

		// get text
		if (mXpp.next() == XmlPullParser.TEXT)
		{
			DebugLog.v(TAG, "readStringFromText() end");
			return mXpp.getText().trim();
		}
		
		DebugLog.v(TAG, "readStringFromText() XmlPullParserException");
		throw new XmlPullParserException("readStringFromText" );
	}
	
	/**
	 * Unlike readStringFromText, a missing text event gives "". The event just consumed is never
	 * counted or passed to parseEndTag. For <a></a> the count would stay at 1 without the
	 * decrement below, instead of returning to 0.
	 */
	String readStringFromTextWithEmpty() throws XmlPullParserException, IOException
	{
		DebugLog.v(TAG, "readStringFromText() start");

		// get text
		if (mXpp.next() == XmlPullParser.TEXT)
		{
			DebugLog.v(TAG, "readStringFromText() end");
			return mXpp.getText().trim();
		}
		
		// the end tag has been consumed here, so it will not be counted later
		DebugLog.v(TAG, "readStringFromText() end return empty");
		--mTagCount;
		return (String)"";
	}

	/**
	 * check value in text tag
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	Integer readIntFromText() throws XmlPullParserException, IOException
	{
		DebugLog.v(TAG, "readIntFromText() start");

		// get text
		if (mXpp.next() == XmlPullParser.TEXT)
		{
			// Integer.valueOf reads decimal only: "42" gives 42, while "0x2A" or a value outside
			// the int range fails. Either failure falls through to the throw below, as does a
			// missing text event.
			int ret = 0;
			try
			{
				ret = Integer.valueOf(mXpp.getText().trim());
				DebugLog.v(TAG, "readIntFromText() end");
				return ret;
			}
			catch (NumberFormatException e)
			{
				DebugLog.e(TAG, "readIntFromText() NumberFormatException:" + e.getMessage());
				e.printStackTrace();
			}
		}
		
		DebugLog.v(TAG, "readIntFromText() XmlPullParserException");
		throw new XmlPullParserException("readIntFromText()");
	}
	
	Integer readHexFromText() throws XmlPullParserException, IOException
	{
		DebugLog.v(TAG, "readHexFromText() start");

		// get text
		if (mXpp.next() == XmlPullParser.TEXT)
		{
			int ret = 0;
			try
			{
				String num = mXpp.getText().trim();
				// Only a lowercase "0x" prefix is accepted, and Integer.decode then reads the rest
				// as hex, so "0x1F" gives 31. "0X1F", "1F" and values too large for an int, such
				// as "0xFFFFFFFF", end in the exception below.
				if(num.startsWith("0x") == true)
				{
					ret = Integer.decode(num);
				}
				else
				{
					throw new NumberFormatException();
				}
				DebugLog.v(TAG, "readHexFromText() end");
				return ret;
			}
			catch (NumberFormatException e)
			{
				DebugLog.e(TAG, "readHexFromText() NumberFormatException:" + e.getMessage());
				e.printStackTrace();
			}
		}
		
		DebugLog.v(TAG, "readHexFromText() XmlPullParserException");
		throw new XmlPullParserException("readHexFromText()");
	}

	/**
	 * check value in text tag
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	Integer readBoolFromText() throws XmlPullParserException, IOException
	{
		DebugLog.v(TAG, "readBoolFromText() start");

		// get text
		if (mXpp.next() == XmlPullParser.TEXT)
		{
			// Returns 1 or 0 as an Integer rather than a Boolean. "yes" and "TRUE" give 1, "no"
			// and "False" give 0. Any other text, such as "1", throws.
			String t = mXpp.getText().trim();
			if (t.equalsIgnoreCase(YES))
			{
				DebugLog.v(TAG, "readBoolFromText() end text is yes");
				return 1;
			}
			if (t.equalsIgnoreCase(TRUE))
			{
				DebugLog.v(TAG, "readBoolFromText() end text is true");
				return 1;
			}
			if (t.equalsIgnoreCase(NO))
			{
				DebugLog.v(TAG, "readBoolFromText() end text is no");
				return 0;
			}
			if (t.equalsIgnoreCase(FALSE))
			{
				DebugLog.v(TAG, "readBoolFromText() end text is false");
				return 0;
			}
		}
		
		DebugLog.v(TAG, "readBoolFromText() XmlPullParserException");
		throw new XmlPullParserException("readBoolFromText()");
	}

	Integer readOnOffFromText() throws XmlPullParserException, IOException
	{
		DebugLog.v(TAG, "readOnOffFromText() start");

		// get text
		if (mXpp.next() == XmlPullParser.TEXT)
		{
			String t = mXpp.getText().trim();
			if (t.equals(ON))
			{
				DebugLog.v(TAG, "readOnOffFromText() end text is ON");
				return 1;
			}
			if (t.equals(OFF))
			{
				DebugLog.v(TAG, "readOnOffFromText() end text is OFF");
				return 0;
			}
		}
		
		DebugLog.v(TAG, "readOnOffFromText() XmlPullParserException");
		throw new XmlPullParserException("readOnOffFromText()");
	}

	Long readUnixTimeFromText() throws XmlPullParserException, IOException
	{
		DebugLog.v(TAG, "readUnixTimeFromText() start");

		// get text
		if (mXpp.next() != XmlPullParser.TEXT)
		{
			DebugLog.v(TAG, "readUnixTimeFromText() XmlPullParserException");
			throw new XmlPullParserException("readUnixTimeFromText() " +  ((String)null));
		}
		
		try
		{
			String str = mXpp.getText().trim();
			// Swaps the letter designator for a numeric UTC offset before parsing with the Z
			// pattern letter. Note that replace changes every "Z" in the text, not only a trailing
			// one.
			str = str.replace("Z", "+00:00");
			
			SimpleDateFormat format = new SimpleDateFormat(PATTERN_ISO8601, Locale.US);
			// Strict mode rejects out-of-range fields instead of rolling them over. A new
			// formatter is made on each call because SimpleDateFormat keeps mutable state.
			format.setLenient(false);
			Date date  = format.parse(str); 
			
			long timeStamp = TimeUtil.getUnixTimeWithDate(date);
			DebugLog.v(TAG, "readUnixTimeFromText() end");
			return timeStamp;
		}
		catch (ParseException e)
		{
			// ParseException is turned into XmlPullParserException so all readers fail with the
			// same type.
			DebugLog.v(TAG, "readUnixTimeFromText() XmlPullParserException");
			throw new XmlPullParserException("readUnixTimeFromText()");
		}
	}

	/**
	 * check value in attribute
	 * @param attrName
	 * @throws XmlPullParserException
	 */
	String readStringFromAttribute(String attrName) throws XmlPullParserException
	{
		// The attribute readers do not advance the parser, so they must be called while it sits on
		// a start tag. Names are trimmed and matched ignoring case, and the first match wins.
		DebugLog.v(TAG, "readStringFromAttribute() start");

		// search target attribute name
		for (int i = 0; i < mXpp.getAttributeCount(); ++i)
		{
			if (mXpp.getAttributeName(i).trim().equalsIgnoreCase(attrName))
			{
				DebugLog.v(TAG, "readStringFromAttribute() end");
				return mXpp.getAttributeValue(i);
			}
		}
		
		DebugLog.v(TAG, "readStringFromAttribute() XmlPullParserException");
		throw new XmlPullParserException("readStringFromAttribute() " + "attrName:" + attrName );
	}
	
	/**
	 * A missing attribute gives null, not an empty string, so callers must check for null.
	 */
	String readStringFromAttributeWithEmpty(String attrName) throws XmlPullParserException
	{
		DebugLog.v(TAG, "readStringFromAttributeWithEmpty() start");

		// search target attribute name
		for (int i = 0; i < mXpp.getAttributeCount(); ++i)
		{
			if (mXpp.getAttributeName(i).trim().equalsIgnoreCase(attrName))
			{
				DebugLog.v(TAG, "readStringFromAttribute() end");
				return mXpp.getAttributeValue(i);
			}
		}
		
		DebugLog.v(TAG, "readStringFromAttributeWithEmpty() end return empty");
		return null;
	}

	/**
	 * check int value in attribute
	 * @param attrName
	 * @throws XmlPullParserException
	 */
	Integer readIntFromAttribute(String attrName) throws XmlPullParserException
	{
		DebugLog.v(TAG, "readIntFromAttribute() start");

		// search target attribute name
		for (int i = 0; i < mXpp.getAttributeCount(); ++i)
		{
			if (mXpp.getAttributeName(i).trim().equalsIgnoreCase(attrName))
			{
				int ret = 0;
				try
				{
					// Attribute values are not trimmed, unlike text values, so " 5" fails. After a
					// failed conversion the loop keeps looking at later attributes and finally
					// throws.
					ret = Integer.valueOf(mXpp.getAttributeValue(i));
					DebugLog.v(TAG, "readIntFromAttribute() end");
					return ret;
				}
				catch (NumberFormatException e)
				{
					DebugLog.e(TAG, "readIntFromAttribute() NumberFormatException:" + e.getMessage());
					e.printStackTrace();
				}
			}
		}
		
		DebugLog.v(TAG, "readIntFromAttribute() XmlPullParserException");
		throw new XmlPullParserException("readIntFromAttribute() " + "attrName: " + attrName);
	}
	
	Integer readHexFromAttribute(String attrName) throws XmlPullParserException, IOException
	{
		DebugLog.v(TAG, "readHexFromAttribute() start");

		// search target attribute name
		for (int i = 0; i < mXpp.getAttributeCount(); ++i)
		{
			if (mXpp.getAttributeName(i).trim().equalsIgnoreCase(attrName))
			{
				int ret = 0;
				try
				{
					String num = mXpp.getAttributeValue(i);
					// Uses the same "0x" rule as readHexFromText: "0x10" gives 16, and anything
					// without the lowercase prefix throws.
					if(num.startsWith("0x") == true)
					{
						ret = Integer.decode(num);
					}
					else
					{
						throw new NumberFormatException();
					}
					
					DebugLog.v(TAG, "readHexFromAttribute() end");
					return ret;
				}
				catch (NumberFormatException e)
				{
					DebugLog.e(TAG, "readHexFromAttribute() NumberFormatException:" + e.getMessage());
					e.printStackTrace();
				}
			}
		}
		
		DebugLog.v(TAG, "readHexFromAttribute() XmlPullParserException");
		throw new XmlPullParserException("readHexFromAttribute()");
	}

	/**
	 * String mod method
	 * @param text
	 * @param lan language in the form "xx-yy"
	 * @return text with the language placeholder replaced
	 */
	String replaceLanguage(String text,String lan)
	{
		DebugLog.v(TAG, "replaceLanguage() start");

		if(lan.contains("-") == false)
		{
			DebugLog.e(TAG, "replaceLanguage() end " + lan + " doesnt contain -");
			return text;
		}
		String[] arrLan = lan.split("-");
		lan = arrLan[0].toLowerCase(Locale.US) + "_" + arrLan[1].toLowerCase(Locale.US);
		
		String result = text.replace("/*****/", "/" + lan + "/");
		result = result.replace("_*****_", "_" + lan + "_");
		DebugLog.v(TAG, "replaceLanguage() end result:" + result);
		return result;
	}
	
	String replaceArea(String text,String area)
	{
		DebugLog.v(TAG, "replaceArea() start");
		// A null or empty area leaves the text unchanged. Otherwise, for "JP", every "/#####/"
		// becomes "/jp/".
		if(area == null || area.isEmpty() == true)
		{
			DebugLog.e(TAG, "replaceArea() parameter error replacement is null or empty");
			return text;
		}
		
		String result = text.replace("/#####/", "/" + area.toLowerCase(Locale.US) + "/");
		DebugLog.v(TAG, "replaceArea() end result:" + result);
		return result;
	}

	/**
	 * simple tag counter
	 * @param eventType
	 */
	void modTagCount(int eventType)
	{
		// Only start and end tags change the counter. For a well-formed document, such as one root
		// with two nested levels, it rises to 3 and returns to 0.
		DebugLog.v(TAG, "modTagCount() start eventType:" + eventType);
		switch (eventType)
		{
		case XmlPullParser.START_TAG:
			++mTagCount;
			break;
		case XmlPullParser.END_TAG:
			--mTagCount;
			break;
		default:
			break;
		}
		DebugLog.v(TAG, "modTagCount() end mTagCount:" + mTagCount);
	}
}
