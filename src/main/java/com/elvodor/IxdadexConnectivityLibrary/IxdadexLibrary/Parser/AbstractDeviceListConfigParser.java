package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Parser;

import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model.AbstractDeviceListConfigDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.BaseDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Parser of the abstract device list: one &lt;device/&gt; element per device model, whose
 * attributes become the keys of that model's map, e.g.
 * &lt;device id="BPM-0001" deviceGroupIDKey="0" deviceGroupIncludedGroupIDKey="1" category="0"
 * noOfUsers="2" modelName="..." modelSeries="..." identifier="..."/&gt;.
 */
class AbstractDeviceListConfigParser extends BaseParser
{
	// class name for debug
	private static final String	TAG					= DebugLog.getLogTag(AbstractDeviceListConfigParser.class);

	// strings for xml(file)
	private static final String	TAG_DEVICE			= "device";

	// attributes every entry must have (the device-entry keys of IxdadexConstants);
	// the numeric ones are kept as decimal text
	private static final String	ATTR_ID				= "id";
	private static final String[]	NUMBER_ATTRIBUTES	= { "deviceGroupIDKey", "deviceGroupIncludedGroupIDKey", "category", "noOfUsers" };

	// attributes an entry may have
	private static final String[]	TEXT_ATTRIBUTES		= { "modelName", "modelSeries", "identifier", "deviceProtocol", "image",
			"modelDisplayName", "thumbnail" };

	// one map per device
	private List<HashMap<String, String>>	mListDevices	= new ArrayList<HashMap<String, String>>();

	AbstractDeviceListConfigParser(InputStream is)
	{
		super(is);
		DebugLog.v(TAG, "AbstractDeviceListConfigParser()");
	}

	/**
	 * create an AbstractDeviceListConfigDataModel from xml
	 */
	@Override
	BaseDataModel parseToDataModel() throws XmlPullParserException, IOException
	{
		DebugLog.v(TAG, "parseToDataModel() start");
		parseToDataModelImpl();
		DebugLog.v(TAG, "parseToDataModel() end");
		return new AbstractDeviceListConfigDataModel(mListDevices);
	}

	/**
	 * read a device entry; a missing id, group id, category or user count is an error
	 * @param tag
	 */
	@Override
	void parseStartTag(String tag) throws XmlPullParserException, IOException
	{
		if (!tag.equals(TAG_DEVICE))
		{
			return;
		}
		HashMap<String, String> device = new HashMap<String, String>();
		device.put(ATTR_ID, readStringFromAttribute(ATTR_ID));
		for (String name : NUMBER_ATTRIBUTES)
		{
			device.put(name, String.valueOf(readIntFromAttribute(name)));
		}
		for (String name : TEXT_ATTRIBUTES)
		{
			String value = readStringFromAttributeWithEmpty(name);
			if (value != null)
			{
				device.put(name, value);
			}
		}
		DebugLog.v(TAG, "parseStartTag() device:" + device);
		mListDevices.add(device);
	}

	/**
	 * nothing to do at an end tag
	 * @param tag
	 */
	@Override
	void parseEndTag(String tag)
	{
	}
}
