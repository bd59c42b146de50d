/*
 * Public subclass that makes the package-private constructor and parseToDataModel of
 * UpdateInfoConfigParser reachable from outside this package, passing the stream and the call
 * through without change.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.parser;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.BaseDataModel;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Parse Update Info from OHQ Config.
 *
 */
public class UpdateInfoConfigParserExt extends UpdateInfoConfigParser {

    public UpdateInfoConfigParserExt(InputStream in) {
        super(in);
    }

    @Override
    public BaseDataModel parseToDataModel() throws XmlPullParserException, IOException {
        return super.parseToDataModel();
    }
}
