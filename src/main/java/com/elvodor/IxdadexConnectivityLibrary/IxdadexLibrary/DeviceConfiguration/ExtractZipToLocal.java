/*
 * Unpacks a configuration archive, stored as an Android raw resource, into
 * IxdadexConfigManager.FolderPath and builds paths to the files and folders inside it. The archive
 * name is chosen on every call by looking up the manager's current API key in three regional
 * partner-key maps. That same name is the top folder each path getter builds on. moveFilesToMemory
 * runs the extraction and reports 1 or -1; the getters only join strings, so their paths point at
 * real files only after a successful extraction for the same key.
 */
package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.DeviceConfiguration;

import android.content.Context;

import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.LibraryManager.IxdadexConfigManager;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.LibraryManager.IxdadexPeripheralManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Unpacks the bundled configuration archive for the API key's region under
 * IxdadexConfigManager.FolderPath, and builds paths into it.
 */
public class ExtractZipToLocal {

    /**
     * Used for the API-key lookup; extractZipFromLocal takes its own context argument, which
     * moveFilesToMemory fills from this field.
     */
    private Context context;
    public ExtractZipToLocal(Context context){
        this.context = context;
    }
private int extractZipFromLocal(Context context)throws IOException, XmlPullParserException
{
    InputStream inputStream = null;
    ZipInputStream zipIn = null;
    BufferedOutputStream bufOut = null;

    //アセットを展開してファイルとして出力
    try
    {
        // getIdentifier returns 0 when no raw resource has that name, openRawResource then throws,
        // and the generic catch turns that into -1.
        inputStream = context.getResources().openRawResource(context.getResources().getIdentifier(getZipConfigurationFileName(), "raw", context.getPackageName()));
        zipIn = new ZipInputStream(inputStream);
        ZipEntry zipEntry = null;
        while( (zipEntry = zipIn.getNextEntry()) != null )
        {
            // Directory entries are skipped; the mkdirs call below creates each file's parent
            // folders instead.
            if (zipEntry.isDirectory()) {
                continue;
            }
            final String zipEntyryName = zipEntry.getName();

            //ファイル出力
            final String dstPath = IxdadexConfigManager.FolderPath + "/" + zipEntyryName;
            File newFile= new File(dstPath);
            // The canonical form resolves ".." segments, so an entry such as "../x" is compared by
            // where it actually lands rather than by its text.
            String canonicalPath = newFile.getCanonicalPath();
            // Reject entries that resolve outside the app's files directory
            if (!canonicalPath.startsWith(context.getFilesDir().getCanonicalPath())) {
                throw new SecurityException();
            }
            newFile.getParentFile().mkdirs();
            final int maxSize = 1024;
            // A new output stream is opened per entry, overwriting any file already at that path,
            // and the entry is copied in chunks of up to 1024 bytes until read returns -1.
            bufOut = new BufferedOutputStream(new FileOutputStream(newFile));
            final byte[] buffer = new byte[maxSize];
            int size;
            while ((size = zipIn.read(buffer)) != -1) {
                bufOut.write(buffer, 0, size);
            }
            zipIn.closeEntry();
            // Closing here flushes the buffered bytes before the next entry reassigns bufOut; the
            // finally block only closes the stream left from the last or failed entry.
            bufOut.close();
        }
        zipIn.close();
        zipIn = null;

        if(inputStream != null)
        {
            inputStream.close();
            inputStream = null;
        }

    } catch (IOException e) {
        e.printStackTrace();
        return -1;
    } catch (SecurityException e) {
        e.printStackTrace();
        return -1;
    } catch (Exception e) {
        e.printStackTrace();
        return -1;
    }   finally {
        // Runs on success and on every -1 path; each stream still referenced is closed again, and
        // a close failure is only printed, so it cannot change the returned value.
        if(bufOut != null)
        {
            try { bufOut.close(); } catch (IOException e) { e.printStackTrace(); }
            bufOut = null;
        }
        if(zipIn !=null)
        {
            try { zipIn.close(); } catch (IOException e) { e.printStackTrace(); }
            zipIn = null;
        }
        if(inputStream != null)
        {
            try { inputStream.close(); } catch (IOException e) { e.printStackTrace(); }
            inputStream = null;
        }
    }
    // Returns 1 only when every entry was extracted; the catches above return -1 otherwise.
    return 1;
}

    /**
     * Checks US, then EU, then AP keys, fetching the API key again for each check; the first map
     * containing the key wins and an unknown key falls back to the US archive. Example: a key
     * found only in OCL_EU_PARTNER_KEYS gives "batchdl_eu_001_006_00000".
     */
    private String getZipConfigurationFileName(){

        if (IxdadexPartnerKeys_Private.OCL_PARTNER_KEYS.get(IxdadexPeripheralManager.sharedManager(this.context).getAPIKey()) != null) {
            return "batchdl_us_001_006_00000";

        } else if (IxdadexPartnerKeys_Private.OCL_EU_PARTNER_KEYS.get(IxdadexPeripheralManager.sharedManager(this.context).getAPIKey()) != null) {
            return "batchdl_eu_001_006_00000";

        } else if (IxdadexPartnerKeys_Private.OCL_AP_PARTNER_KEYS.get(IxdadexPeripheralManager.sharedManager(this.context).getAPIKey()) != null) {
            return "batchdl_ap_001_006_00000";
        }else
            return "batchdl_us_001_006_00000";
    }
    public int moveFilesToMemory()
    {
        // Stays -1 if extraction throws. It catches its own exceptions and returns -1 when
        // extraction fails, 1 when it succeeds.
        int result = -1;
        try {
            result = extractZipFromLocal(context);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Children are removed first because File.delete fails on a non-empty directory; failed
     * deletes are not reported.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }
public String getDeviceListFilePath()
{
    String deviceListXMLFilePath = IxdadexConfigManager.FolderPath+ "/" + getZipConfigurationFileName() + "/Common/DevList_All/deviceList_001_006_00000.xml";
    return deviceListXMLFilePath;
}
    public String getAbstractDeviceListFilePath()
    {
        String abstractDeviceListXMLFilePath = IxdadexConfigManager.FolderPath+ "/" + getZipConfigurationFileName() + "/Common/DevList_All/abstractDeviceList_001_006_00000.xml";
        return abstractDeviceListXMLFilePath;
    }

    public String getUpdateInfoFilePath()
    {
        // Uses the US update file whatever region the archive name selects.
        String updateInfoXMLFilePath = IxdadexConfigManager.FolderPath+ "/" + getZipConfigurationFileName() + "/Update/updateInfo_US.xml";
        return updateInfoXMLFilePath;
    }
    public String getTerminalCustomFilePath()
    {
        String terminalCustomFilePath = IxdadexConfigManager.FolderPath+ "/" + getZipConfigurationFileName() + "/Common/Term_Commu_Set";
        return terminalCustomFilePath;
    }
    public String getIndexNameListFilePath()
    {
        String indexNamelistXMLFilePath = IxdadexConfigManager.FolderPath+ "/" + getZipConfigurationFileName() + "/Common/index/indexNameList_001_006_00000.xml";
        return indexNamelistXMLFilePath;
    }
    public String getUnitNameListFilePath()
    {
        String unitNamelistXMLFilePath = IxdadexConfigManager.FolderPath+ "/" + getZipConfigurationFileName() + "/Common/Unit/unitNameList_001_006_00000.xml";
        return unitNamelistXMLFilePath;
    }

    public String getRegionInfoFilePath()
    {
        // The region folder is Area/US for every archive.
        String regionInfoFilePath = IxdadexConfigManager.FolderPath+ "/" + getZipConfigurationFileName() + "/Area/US/Regional_Info/regionalInfo_001_006_00000.xml";
        return regionInfoFilePath;
    }

    /**
     * This and deviceFolderPath leave out FolderPath and return a path that starts with "/" and
     * the archive name, so the caller must prepend the base folder.
     */
    public String memoryMapFilePath()
    {
        String memoryMapFilePath = "/" + getZipConfigurationFileName() + "/Device/Memory_Map";
        return memoryMapFilePath;
    }

    public String deviceFolderPath()
    {
        String deviceFolderPath = "/" + getZipConfigurationFileName() + "/Device";
        return deviceFolderPath;
    }



}
