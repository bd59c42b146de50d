/*
 * Checks that DeviceListConfigParserExt accepts a one-device list with category "0x0000" and maxID
 * 2, and throws XmlPullParserException for each variant built from the same template.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.parser;

import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParserException;

/** A device list the library cannot use is rejected while parsing, so initIxdadex reports 7001. */
@RunWith(RobolectricTestRunner.class)
public class ConfigParserErrorTest {
    /**
     * The two %s slots take the category text and then any elements that follow it, both filled in
     * by String.format.
     */
    private static final String DEVICE = "<deviceList><device id=\"1\"><deviceType>BPM-0001</deviceType>"
            + "<category>%s</category>%s</device></deviceList>";

    @Test
    public void malformedDeviceListIsRejected() throws Exception {
        // This is the accepted baseline; if it threw, the test would fail with that exception.
        new DeviceListConfigParserExt(xml(String.format(DEVICE, "0x0000", "<maxID>2</maxID>"))).parseToDataModel();
        expectRejected(String.format(DEVICE, "0x0000", ""));                // no maxID
        expectRejected(String.format(DEVICE, "0x0000", "<maxID>3</maxID>")); // maxID not 1, 2 or 4
        expectRejected(String.format(DEVICE, "0000", "<maxID>2</maxID>"));   // hex without 0x
    }

    /**
     * fail throws AssertionError, which the XmlPullParserException catch does not take, so any
     * text that gets accepted fails the test.
     */
    private static void expectRejected(String text) throws Exception {
        try {
            new DeviceListConfigParserExt(xml(text)).parseToDataModel();
            fail("accepted: " + text);
        } catch (XmlPullParserException expected) {
        }
    }

    private static ByteArrayInputStream xml(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }
}
