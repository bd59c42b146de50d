/*
 * Loads the zipped configuration archive from the app's raw resources into an in-memory map from
 * entry name to bytes, then hands each XML entry to its own parser. The terminal-setting, index,
 * unit and regional files only have to parse without error. The device list and the abstract list
 * are then cross-checked. For each device, its BLE scan local name must lead back through the
 * Utility lookups to the same category and model series, and each device must have exactly one
 * Android custom config. A second test builds an abstract entry that lacks a group id and expects
 * the parser to reject it.
 */
package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.IxdadexUtility.Utility;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model.AbstractDeviceListConfigDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.DeviceListConfigDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.EquipmentInfoData;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.parser.DeviceListConfigParserExt;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.parser.IndexNameListConfigParserExt;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.parser.RegionalInfoConfigParserExt;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.parser.TerminalCustomConfigParserExt;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.parser.UnitNameListConfigParserExt;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParserException;

/** The configuration archive as shipped: found as ExtractZipToLocal finds it, each file parsed by its parser. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationArchiveTest {
    /**
     * Serves as both the raw resource name and the top folder inside the archive, so every entry
     * key begins with Z + "/".
     */
    private static final String Z = "batchdl_us_001_006_00000";

    @Test
    public void archiveParsesToTheFourDevices() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Map<String, byte[]> files = new HashMap<>();
        // getIdentifier finds the resource by name at run time, and try-with-resources closes the
        // zip stream even when parsing fails.
        try (ZipInputStream zip = new ZipInputStream(context.getResources().openRawResource(
                context.getResources().getIdentifier(Z, "raw", context.getPackageName())))) {
            // readAllBytes stops at the end of the current entry, because ZipInputStream reports
            // end of stream there. Each map value therefore holds one file. Directory entries are
            // skipped since they carry no data.
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (!e.isDirectory()) files.put(e.getName(), zip.readAllBytes());
            }
        }
        // Checks the layout first, so that a changed archive fails here rather than later with a
        // null stream.
        assertTrue(files.containsKey(Z + "/Update/updateInfo_US.xml"));
        assertTrue(files.keySet().stream().anyMatch(n -> n.startsWith(Z + "/Common/Term_Commu_Set/")));
        for (Map.Entry<String, byte[]> f : files.entrySet()) {
            // Every terminal-setting file is parsed, but only the absence of an exception is
            // tested; the resulting models are discarded.
            if (f.getKey().contains("/Term_Commu_Set/")) new TerminalCustomConfigParserExt(in(f.getValue())).parseToDataModel();
        }
        new IndexNameListConfigParserExt(in(files.get(Z + "/Common/index/indexNameList_001_006_00000.xml"))).parseToDataModel();
        new UnitNameListConfigParserExt(in(files.get(Z + "/Common/Unit/unitNameList_001_006_00000.xml"))).parseToDataModel();
        new RegionalInfoConfigParserExt(in(files.get(Z + "/Area/US/Regional_Info/regionalInfo_001_006_00000.xml"))).parseToDataModel();

        DeviceListConfigDataModel devices = (DeviceListConfigDataModel) new DeviceListConfigParserExt(
                in(files.get(Z + "/Common/DevList_All/deviceList_001_006_00000.xml"))).parseToDataModel();
        // The abstract list gives one string map per model, in file order, and the Utility lookups
        // below search it.
        List<HashMap<String, String>> models = ((AbstractDeviceListConfigDataModel) new AbstractDeviceListConfigParser(
                in(files.get(Z + "/Common/DevList_All/abstractDeviceList_001_006_00000.xml"))).parseToDataModel())
                .getAbstractEquipmentInfoDataList();

        StringBuilder read = new StringBuilder();
        for (EquipmentInfoData d : devices.getEquipmentInfoDataList()) {
            // Collects "type standard localName;" for each device in list order, so that one
            // string assertion checks all four devices and their order.
            read.append(d.getType()).append(' ').append(d.getStandard()).append(' ').append(d.getBleScanLocalName()).append(';');
            // the local name leads to the device's own entry in each list, as the manager looks it up
            assertEquals(d.getCategoryId().intValue(), Utility.deviceCategoryId(d.getBleScanLocalName(), models));
            // For the first device, modelSeries "BPM" plus "-0001" gives "BPM-0001", its type.
            assertEquals(d.getType(), Utility.deviceModelDetails(d.getBleScanLocalName(), models).get("modelSeries") + "-0001");
            // Exactly one custom config may match both the equipment id and the Android OS type.
            assertEquals(1, devices.getEquipmentCustomConfigDataList().stream().filter(c ->
                    c.getEquipmentId().equals(d.getEquipmentId()) && c.getOsType().equals("Android")).count());
        }
        assertEquals("BPM-0001 1 BPM_00000001;SCL-0001 1 SCL_00010001;GLM-0001 2 GLM_00090001;PLX-0001 3 PLX_00060001;",
                read.toString());
        // Picked by position: the fifth model map is the thermometer. The check joins its group
        // id, included group id and protocol with slashes.
        HashMap<String, String> thermometer = models.get(4);
        assertEquals("19/640/IXDADEXAudioProtocol", thermometer.get("deviceGroupIDKey") + "/"
                + thermometer.get("deviceGroupIncludedGroupIDKey") + "/" + thermometer.get("deviceProtocol"));
    }

    @Test(expected = XmlPullParserException.class)
    public void abstractEntryWithoutGroupIdIsRejected() throws Exception {
        // The entry has an id, an included group id, a category and a user count, but no
        // deviceGroupIDKey. That gap alone is what triggers the expected exception.
        new AbstractDeviceListConfigParser(in("<l><device id=\"BPM-0001\" deviceGroupIncludedGroupIDKey=\"1\" category=\"0\" noOfUsers=\"2\"/></l>"
                .getBytes(StandardCharsets.UTF_8))).parseToDataModel();
    }

    /**
     * A missing archive entry gives null here, and the ByteArrayInputStream constructor throws
     * NullPointerException on it, which fails the test at that file.
     */
    private static InputStream in(byte[] bytes) {
        return new ByteArrayInputStream(bytes);
    }
}
