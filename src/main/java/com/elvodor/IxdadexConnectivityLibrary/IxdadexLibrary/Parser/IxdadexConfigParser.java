/*
 * Reads XML configuration files from filesystem paths and turns each into a typed data model by
 * passing the content to a parser made for that configuration kind. Most methods follow one
 * pattern: open a FileInputStream on the path, call parseToDataModel on a parser built around that
 * stream, cast the result to the expected model type, and close the stream in a finally block. An
 * IOException raised in the try block, such as the FileNotFoundException from opening a missing
 * path, is rethrown as XmlPullParserException carrying its message, so callers deal with a single
 * checked exception type. The definition method instead passes the path straight to its parser and
 * then stamps the model with values from the caller. The class holds no state beyond its log tag,
 * so the methods can be called in any order and on any instance.
 */
package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Parser;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.DefinitionDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.DeviceListConfigDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.IndexNameListDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.RegionalConfigDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.TerminalCustomConfigDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.UnitNameListDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.UpdateInfoDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.parser.DefinitionConfigParserExt;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.parser.DeviceListConfigParserExt;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.parser.IndexNameListConfigParserExt;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.parser.RegionalInfoConfigParserExt;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.parser.TerminalCustomConfigParserExt;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.parser.UnitNameListConfigParserExt;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.parser.UpdateInfoConfigParserExt;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model.AbstractDeviceListConfigDataModel;

import java.io.FileInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Config Parser
 */
public class IxdadexConfigParser {
    /**
     * One tag for the whole class, shared by the start, end and close-failure log lines of every
     * method below.
     */
    private static final String TAG = DebugLog.getLogTag(IxdadexConfigParser.class);

    //Parser for Index Name List config
    public IndexNameListDataModel parseIndexNameListConfig(String configFilePath)
            throws XmlPullParserException {
        DebugLog.v(TAG, "parseIndexNameListConfig() start");
        // Starts as null so the finally block can tell whether opening succeeded; if the
        // FileInputStream constructor throws, in stays null and close is skipped.
        FileInputStream in = null;
        try {
            in = new FileInputStream(configFilePath);
            // The parser's result is cast to the concrete model type; a ClassCastException here is
            // unchecked, so it is not caught by the IOException handler and reaches the caller
            // unwrapped.
            IndexNameListDataModel indexNameListDataModel = (IndexNameListDataModel)new IndexNameListConfigParserExt(in).parseToDataModel();
            DebugLog.v(TAG, "parseIndexNameListConfig() end");
            // Returning from inside try still runs the finally block, so the stream is closed
            // before the caller receives the model.
            return indexNameListDataModel;
        } catch (IOException e) {
            // Only the IOException's message is carried into the new exception, prefixed with
            // "parse error for :".
            throw new XmlPullParserException("parse error for :" + e.getMessage());
        } finally {
            if(in != null){
                try {
                    // Runs on success and on failure alike, so each successful open is matched by
                    // one close attempt.
                    in.close();
                } catch (IOException e) {
                    // A failed close is only logged and printed, not rethrown, so an already
                    // parsed model is still returned and an exception already in flight is not
                    // replaced.
                    DebugLog.v(TAG, "parseIndexNameListConfig() in.close() exception" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    //Parser for Terminal custom config
    public TerminalCustomConfigDataModel parseTerminalCustomConfig(String configFilePath)
            throws XmlPullParserException {
        DebugLog.v(TAG, "parseTerminalCustomConfig() start");
        FileInputStream in = null;
        try {
            in = new FileInputStream(configFilePath);
            // Same open, parse, cast sequence as the index-name method, with the terminal custom
            // parser reading from this method's own stream.
            TerminalCustomConfigDataModel dataModel = (TerminalCustomConfigDataModel) new TerminalCustomConfigParserExt(in).parseToDataModel();
            DebugLog.v(TAG, "parseTerminalCustomConfig() end");
            return dataModel;
        } catch (IOException e) {
            // Wraps the IOException the same way as the other stream-based methods, keeping its
            // message.
            throw new XmlPullParserException("parse error for :" + e.getMessage());
        } finally {
            if(in != null){
                try {
                    in.close();
                } catch (IOException e) {
                    DebugLog.v(TAG, "parseTerminalCustomConfig() in.close() exception" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    //Parser for Unit Name List config
    public UnitNameListDataModel parseUnitNameListConfig(String configFilePath)
            throws XmlPullParserException {
        DebugLog.v(TAG, "parseUnitNameListConfig() start");
        FileInputStream in = null;
        try {
            in = new FileInputStream(configFilePath);
            // The unit-name parser reads only from the stream opened just above, and the stream is
            // closed in the finally block after parsing.
            UnitNameListDataModel unitNameListDataModel = (UnitNameListDataModel) new UnitNameListConfigParserExt(in).parseToDataModel();
            DebugLog.v(TAG, "parseUnitNameListConfig() end");
            return unitNameListDataModel;
        } catch (IOException e) {
            throw new XmlPullParserException("parse error for :" + e.getMessage());
        } finally {
            if(in != null){
                try {
                    in.close();
                } catch (IOException e) {
                    DebugLog.v(TAG, "parseUnitNameListConfig() in.close() exception" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    //Parser for Update Info config
    public UpdateInfoDataModel parseUpdateInfoConfig(String configFilePath)
            throws XmlPullParserException {
        DebugLog.v(TAG, "parseUpdateInfoConfig() start");
        FileInputStream in = null;
        try {
            in = new FileInputStream(configFilePath);
            // The call is split across two lines, but it is the same single parseToDataModel call
            // on a new parser over this stream.
            UpdateInfoDataModel updateInfoDataModel = (UpdateInfoDataModel) new UpdateInfoConfigParserExt(in).
                    parseToDataModel();
            DebugLog.v(TAG, "parseUpdateInfoConfig() end");
            return updateInfoDataModel;
        } catch (IOException e) {
            throw new XmlPullParserException("parse error for :" + e.getMessage());
        } finally {
            if(in != null){
                try {
                    in.close();
                } catch (IOException e) {
                    DebugLog.v(TAG, "parseUpdateInfoConfig() in.close() exception" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    //Parser for Connect Device List config
    public DeviceListConfigDataModel parseDeviceListConfig(String configFilePath)
            throws XmlPullParserException {
        DebugLog.v(TAG, "DeviceListConfigDataModel() start");
        FileInputStream in = null;
        try {
            in = new FileInputStream(configFilePath);
            // The stream is handed to the device-list parser, and the result is cast to
            // DeviceListConfigDataModel before it is returned.
            DeviceListConfigDataModel connectDeviceDataModel = (DeviceListConfigDataModel) new DeviceListConfigParserExt(in).parseToDataModel();
            DebugLog.v(TAG, "DeviceListConfigDataModel() end");
            return connectDeviceDataModel;
        } catch (IOException e) {
            throw new XmlPullParserException("parse error for :" + e.getMessage());
        } finally {
            if(in != null){
                try {
                    in.close();
                } catch (IOException e) {
                    DebugLog.v(TAG, "DeviceListConfigDataModel() in.close() exception" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    //Parser for abstract Connect Device List config
    public AbstractDeviceListConfigDataModel parseAbstractDeviceListConfig(String configFilePath)
            throws XmlPullParserException {
        DebugLog.v(TAG, "DeviceListConfigDataModel() start");
        FileInputStream in = null;
        try {
            in = new FileInputStream(configFilePath);
            // AbstractDeviceListConfigParser is used without an import, so it is resolved from
            // this package; like the others, it reads the stream opened above.
            AbstractDeviceListConfigDataModel connectDeviceDataModel = (AbstractDeviceListConfigDataModel)new AbstractDeviceListConfigParser(in).parseToDataModel();
            DebugLog.v(TAG, "DeviceListConfigDataModel() end");
            return connectDeviceDataModel;
        } catch (IOException e) {
            // Any IOException from opening the file or from parsing inside this try block surfaces
            // to the caller as XmlPullParserException.
            throw new XmlPullParserException("parse error for :" + e.getMessage());
        } finally {
            if(in != null){
                try {
                    in.close();
                } catch (IOException e) {
                    DebugLog.v(TAG, "DeviceListConfigDataModel() in.close() exception" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    //Parser for the definition config of a model/series
    public DefinitionDataModel parseModelDefinitionConfig(String configFilePath, String name, boolean isModel)
            throws XmlPullParserException {
        DebugLog.v(TAG, "parseModelDefinitionConfig() start");
        // No stream is opened or closed here: the parser receives the path itself, and its result
        // is used without a cast, so any file handling is left to DefinitionConfigParserExt.
        DefinitionDataModel dataModel = new DefinitionConfigParserExt(configFilePath).parseToDataModel();
        // Both values are written after parsing, so they come from the caller's arguments rather
        // than from the file contents.
        dataModel.setIsModel(isModel);
        dataModel.setType(name);
        DebugLog.v(TAG, "parseModelDefinitionConfig() end");
        return dataModel;
    }

    //Parser for RegionalInfo config
    public RegionalConfigDataModel parseRegionalInfoConfig(String configFilePath)
            throws XmlPullParserException {
        DebugLog.v(TAG, "parseRegionalInfoConfig() start");
        FileInputStream in = null;
        try {
            in = new FileInputStream(configFilePath);
            // The regional parser gets its own stream, which the finally block closes after
            // parsing whether it succeeds or fails.
            RegionalConfigDataModel regionalConfigDataModel = (RegionalConfigDataModel)new RegionalInfoConfigParserExt(in).parseToDataModel();
            DebugLog.v(TAG, "parseRegionalInfoConfig() end");
            return regionalConfigDataModel;
        } catch (IOException e) {
            // Same wrapping as above, so a missing regional file and a read error are reported
            // alike.
            throw new XmlPullParserException("parse error for :" + e.getMessage());

        } finally {
            if(in != null){
                try {
                    in.close();
                } catch (IOException e) {
                    // As in the other methods, a failed close is only logged and printed, not
                    // rethrown, so it does not change what the caller receives.
                    DebugLog.v(TAG, "parseRegionalInfoConfig() in.close() exception" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }
}
