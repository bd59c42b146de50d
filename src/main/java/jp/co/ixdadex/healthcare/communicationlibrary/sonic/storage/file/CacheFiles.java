package jp.co.ixdadex.healthcare.communicationlibrary.sonic.storage.file;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Class that realizes saving, listing and deleting of cache data.<br>
 */
public class CacheFiles {
    public static final String TAG = "b";

    /**
     *  Get the file path for saving cache data.<br>
     * @param context Context
     * @param dirName Save destination folder name of cache file
     * @param fileName Save destination file name of cache file
     * @return File path
     */
    public static String getFilePath(final Context context, final String dirName, final String fileName) {
        // A null folder or file name yields null, and writeFile and deleteFile then return without
        // doing anything.
        if (dirName == null || fileName == null) {
            return null;
        }

        File cacheDir = new File(context.getCacheDir(), dirName);
        // The name is joined as given, so the result is <cacheDir>/dirName/fileName, e.g. dirName
        // "x" and fileName "a.txt" give ".../x/a.txt".
        return cacheDir.getPath() + File.separator + fileName;
    }


    /**
     * Create a folder to save the cache file.<br>
     * @param context Context
     * @param dirName Save destination folder name of cache file
     */
    public static void createDirectory(final Context context, final String dirName) {
        if (dirName == null) {
            return;
        }
        File dir = new File(context.getCacheDir(), dirName);
        // mkdir creates only the last level, so a nested dirName needs its parents to exist. A
        // failure is only logged and is not reported to the caller.
        if (!dir.exists() && !dir.mkdir()) {
            Log.e(TAG, "[createDirectory] directory is failed to create. path:" + dir.getPath());
        }
    }

    /**
     * Save cache file.<br>
     * @param context Context
     * @param dirName Save destination folder name of cache file
     * @param fileName Save destination file name of cache file
     * @param data Cache data
     */
    public static void writeFile(final Context context, final String dirName, final String fileName, final String data) {
        String filePath = getFilePath(context, dirName, fileName);
        if (filePath == null) {
            return;
        }

        BufferedOutputStream bos = null;
        try {
            // FileOutputStream replaces an existing file. If the folder does not exist yet, the
            // open fails and the error is only printed.
            bos = new BufferedOutputStream(new FileOutputStream(filePath));
            // Both branches encode as UTF-8. A null data throws here and is caught by the generic
            // catch below.
            bos.write(data.getBytes(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                            ? StandardCharsets.UTF_8 : Charset.forName("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the file even when the write failed.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
    }

    /**
     * Get a list of cache files in your specified folder.<br>
     * @param context Context
     * @param dirName Save destination folder name of cache file
     * @return Cache file list
     */
    public static List<String> listFiles2(final Context context, final String dirName) {
        List<String> buffOut = new ArrayList<>();

        if (dirName == null) {
            return buffOut;
        }

        File cacheDir = new File(context.getCacheDir(), dirName);
        File[] files = cacheDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Only plain files are listed. Subfolders are left out.
                return !file.isDirectory();
            }
        });
        // listFiles gives null when the folder is missing or cannot be read, so the caller gets an
        // empty list. The order of names is not defined.
        if (files == null) {
            return buffOut;
        }

        for (File file : files) {
            buffOut.add(file.getName());
        }

        return buffOut;
    }

    /**
     * Delete the specified cache file.<br>
     * @param context Context
     * @param dirName Save destination folder name of cache file
     * @param fileName Cache file name to be deleted
     */
    public static void deleteFile(final Context context, final String dirName, final String fileName) {
        String path = getFilePath(context, dirName, fileName);
        if (path == null) {
            return;
        }
        File file = new File(path);

        // A missing file is not an error. Only a failed delete is logged.
        if (file.exists() && !file.delete()) {
            Log.e(TAG, "[removeData] Failed to delete the file. file:" + fileName);
        }
    }
}
