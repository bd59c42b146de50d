package com.elvodor.IxdadexConnectivityLibrary.OHQ.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Logger class.
 */
@SuppressWarnings({"CheckStyle"})
public class DebugLog {

    /**
     * Log Tag
     */
    public static final String LOG_TAG = "OgscApp";

    /**
     * Is loggable VERBOSE
     */
    public final static boolean IS_LOGGABLE_VERBOSE
            = Log.isLoggable(LOG_TAG, Log.VERBOSE);

    /**
     * Is loggable DEBUG
     */
    public final static boolean IS_LOGGABLE_DEBUG
            = Log.isLoggable(LOG_TAG, Log.DEBUG);

    /**
     * Is loggable INFO
     */
    public final static boolean IS_LOGGABLE_INFO
            = Log.isLoggable(LOG_TAG, Log.INFO);

    /**
     * Is loggable WARN
     */
    public final static boolean IS_LOGGABLE_WARN
            = Log.isLoggable(LOG_TAG, Log.WARN);

    /**
     * Is loggable ERROR
     */
    public final static boolean IS_LOGGABLE_ERROR
            = Log.isLoggable(LOG_TAG, Log.ERROR);

    /* DEBUG */
    public static final boolean IS_LOGGABLE_TEST = true;

    public static final boolean IS_IMPORT_TESTDB = true;

    /**
     * 内部処理開始を表します。
     */
    public static final int LOG_START = 1;

    /**
     * 内部処理完了を表します。
     */
    public static final int LOG_END = 2;

    /**
     * 内部コールバック応答を表します。
     */
    public static final int LOG_CALLBACK = 3;

    /**
     * External interface send.
     */
    public static final int LOG_SEND = 1;

    /**
     * External interface receive.
     */
    public static final int LOG_RECIEVE = 2;

    /**
     * Error log.
     */
    private static final String LOG_HEADER_ERROR = "[ERR]";

    /**
     * Warning log.
     */
    private static final String LOG_HEADER_WARN = "[WARN]";

    /**
     * Information log.
     */
    private static final String LOG_HEADER_INFO = "[INFO]";

    /**
     * User manipulation log.
     */
    private static final String LOG_HEADER_USER = "[USR]";

    /**
     * User ID log.
     */
    private static final String LOG_HEADER_USER_ID = "[USRID]";

    /* 送信ログ ヘッダー */
    private static final String LOG_HEADER_OUT_SND  = "[OUT][SND]";
    /* 受信ログ ヘッダー */
    private static final String LOG_HEADER_OUT_RCV  = "[OUT][RCV]";
    /* 内部インターフェース処理開始ログ ヘッダー */
    private static final String LOG_HEADER_IN_START = "[IN][START]";
    /* 内部インターフェース処理終了ログ ヘッダー */
    private static final String LOG_HEADER_IN_END   = "[IN][END]";
    /* 内部インターフェースコールバックログ ヘッダー */
    private static final String LOG_HEADER_IN_CB    = "[IN][CB]";
    /* データベースログ ヘッダー */
    private static final String LOG_HEADER_DB = "[DB] ";

    private static final String TAG = "[OGSC]";

    /**
     * System log file name.
     */
    private static final String LOG_FILE_SYSTEM = "ogsc_system.log";

    /**
     * Error log zip file name.
     */
    public static final String LOG_FILE_ZIP = "error_log.zip";

    /**
     * Application debug log file name format.
     */
    private static final String LOG_FILE_DEBUG
            = "ogsc_debug_%d.log";

    /**
     * Maximum value of log file size
     */
    private static final long LOG_FILE_SIZE_MAX_BYTES = 16 * 1024; // 16KB

    /**
     * Maximum value of file size for outputting application debug log only
     */
    private static final long LOG_FILE_SIZE_MAX_BYTES_DEBUG = 2048000; // 2MB

    /**
     * Number of files for outputting application debug log only
     */
    private static final int DEBUG_LOG_FILE_NUM = 3; // 3 files

    /**
     * Counter of log file name
     */
    private static int sDebugLogFileCounter = 0;

    /**
     * Thread for writing
     */
    private static final ExecutorService sExecutor
            = Executors.newSingleThreadExecutor();

    private static Context sContext = null;

    private static int sLogLevel = Log.DEBUG;

    /**
     * Sets the Android application context that the log files are written under.
     * @param context Android application context.
     */
    public static void initialize(final Context context) {
        sContext = context;
    }

    // Sets the lowest priority written to the log file; logcat output is not affected. With the
    // default Log.DEBUG, everything from logDatabase up is written; with Log.WARN, only w and e
    // lines are written.
    public static void setLoggable(int level) {
        sLogLevel = level;
    }

    /**
     * Get Android application context (only debug).
     * @return Application context.
     */
    private static Context getContext() {
        if (sContext == null) {
            sContext = null;
        }
        return sContext;
    }

    /**
     * Log V lv.
     * @param clazzTag Source class tag
     * @param msg Output message
     */
    public static void v(final String clazzTag, final String...
            msg) {
        // IS_LOGGABLE_VERBOSE is read once at class load, so changing the tag's log property later
        // has no effect until the process restarts.
        if (IS_LOGGABLE_VERBOSE) {
            Log.v(clazzTag, concatenate(msg));
        }
    }

    /**
     * Log D lv.
     * @param clazzTag Source class tag
     * @param msg Output message
     */
    public static void d(final String clazzTag, final String... msg) {
        if (IS_LOGGABLE_DEBUG) {
            Log.d(clazzTag, concatenate(msg));
        }
    }

    /**
     * Log I lv.
     * @param clazzTag Source class tag
     * @param msg Output message
     */
    public static void i(final String clazzTag, final String... msg) {
        if (IS_LOGGABLE_INFO) {
            Log.i(clazzTag, concatenate(msg));
        }
    }

    /**
     * Log W lv. (+Application Debug Log)
     * @param clazzTag Source class tag
     * @param msg Output message
     */
    public static void w(final String clazzTag, final String... msg) {
        final String message = concatenate(msg);
        if (IS_LOGGABLE_WARN) {
            Log.w(clazzTag, message);
        }
        // File output is gated by sLogLevel, independently of the Log.isLoggable flags. A line can
        // therefore reach the file without reaching logcat, and the other way round.
        if (Log.WARN >= sLogLevel) {
            DebugLog.logWarning(clazzTag, message);
        }
    }

    /**
     * Log E lv. (+Application Debug Log)
     * @param clazzTag Source class tag
     * @param msg Output message
     */
    public static void e(final String clazzTag, final String... msg) {
        // The null binds to the Throwable parameter, so this calls the three-argument overload
        // rather than itself.
        e(clazzTag, null, msg);
    }

    /**
     * Log E lv. (+Application Debug Log)
     * @param clazzTag Source class tag
     * @param tr Throwable
     * @param msg Output message
     */
    public static void e(final String clazzTag, final Throwable tr
            , final String... msg) {
        final String message = concatenate(msg);
        if (IS_LOGGABLE_ERROR) {
            Log.e(clazzTag, message, tr);
        }
        if (Log.ERROR >= sLogLevel) {
            // The class tag is passed as the first message part and joined with no separator, so
            // the file line holds the tag directly followed by the message.
            DebugLog.logError(tr, clazzTag, message);
        }
    }

    /**
     * Concatenate string.
     * @param msgs String buffer.
     * @return Concatenated string.
     */
    private static String concatenate(final String[] msgs) {
        // A null array yields an empty string, and null elements are appended as "null". Parts are
        // joined with nothing between them, so ("a", "b") gives "ab".
        final StringBuffer buff = new StringBuffer();
        if (msgs != null) {
            for (String msg : msgs) {
                buff.append(msg);
            }
        }
        return buff.toString();
    }

    /**
     * Output Error level log.
     * @param tr Throwable
     * @param errMsgs Output messages.
     */
    private static void logError(final Throwable tr, final String... errMsgs) {
        outputLog(LOG_HEADER_ERROR, concatenate(errMsgs), tr);
    }

    /**
     * Log Warn level information.
     * @param warnMsgs Output messages.
     */
    private static void logWarning(final String... warnMsgs) {
        outputLog(LOG_HEADER_WARN, concatenate(warnMsgs), null);
    }

    /**
     * Log Information level information.
     * @param infoMsgs Output messages.
     */
    public static void logInfo(final String... infoMsgs) {
        if (Log.INFO >= sLogLevel) {
            outputLog(LOG_HEADER_INFO, concatenate(infoMsgs), null);
        }
    }

    /**
     * Log user manipulations.
     * @param messages Output message.
     */
    public static void logUserManipulation(final String... messages) {
        if (Log.INFO >= sLogLevel) {
            outputLog(LOG_HEADER_USER, concatenate(messages), null);
        }
    }

    /**
     * Log user ID.
     * @param messages Output message.
     */
    public static void logUserId(final String... messages) {
        if (Log.INFO >= sLogLevel) {
            outputLog(LOG_HEADER_USER_ID, concatenate(messages), null);
        }
    }

    /**
     * Log External interface information.
     * @param status Interface status.
     * @param messages Output message.
     */
    public static void logExternalInterface(final int status
            , final String... messages) {
        if (Log.INFO >= sLogLevel) {
            String message = concatenate(messages);
            // Any status other than LOG_SEND is logged as a receive. LOG_SEND and LOG_START share
            // the value 1, so the two groups of constants are interchangeable by number.
            if (status == LOG_SEND) {
                outputLog(LOG_HEADER_OUT_SND, message, null);
            } else {
                outputLog(LOG_HEADER_OUT_RCV, message, null);
            }
        }
    }

    /**
     * Log Internal interface information.
     * @param status Interface status.
     * @param messages Output message.
     */
    public static void logInternalInterface(final int status
            , final String... messages) {
        if (Log.DEBUG >= sLogLevel) {
            String message = concatenate(messages);
            // Statuses other than LOG_START and LOG_END are logged as callbacks.
            if (status == LOG_START) {
                outputLog(LOG_HEADER_IN_START, message, null);
            } else if (status == LOG_END) {
                outputLog(LOG_HEADER_IN_END, message, null);
            } else {
                outputLog(LOG_HEADER_IN_CB, message, null);
            }
        }
    }

    /**
     * Log Database Log information.
     * @param messages Output message.
     */
    public static void logDatabase(final String... messages) {
        // Database lines, like internal interface lines, need sLogLevel at Log.DEBUG or lower.
        // Info, user and external lines need Log.INFO or lower.
        if (Log.DEBUG >= sLogLevel) {
            outputLog(LOG_HEADER_DB, concatenate(messages), null);
        }
    }

    /**
     * Get log tag.
     * @param clazz Source class.
     * @return Log prefix.
     */
    public static String getLogTag(final Class<?> clazz) {
        final StringBuffer buff = new StringBuffer();
        buff.append("<");
        // Drops the first 37 characters of the package name; shorter names give an empty prefix.
        // For this class the package becomes "Library.OHQ.utility", giving "<Library.OHQ.utility>
        // DebugLog ". A class whose getPackage() returns null makes this throw.
        if (37 <= clazz.getPackage().getName().length()) {
            buff.append(clazz.getPackage().getName().substring(37));
        }
        buff.append("> ")
                .append(clazz.getSimpleName())
                .append(" ");
        return buff.toString();
    }

    /**
     * Get date text for logging.
     * @return Time text.
     */
    private static String getStackTraceInfo() {
        final Date date = new Date(System.currentTimeMillis());
        // Locale.US keeps the digits ASCII regardless of device locale. The pattern has no year
        // and ends in a space, e.g. "03-07 14:05:09.123 ".
        final SimpleDateFormat format
            = new SimpleDateFormat("MM-dd HH:mm:ss.SSS ", Locale.US);
        return format.format(date);
    }

    /**
     * Output log to file.
     * @param infoHead Information header.
     * @param info Detail information.
     * @param tr Throwable.
     */
    private static void outputLog(final String infoHead, final String info
            , final Throwable tr) {
        // The thread tag is taken here, on the caller's thread; inside the task it would name the
        // executor thread.
        final String head = infoHead + getTag();
        // Every file write runs on the single-thread executor in submission order. This keeps
        // sDebugLogFileCounter and sDebugLogFile from being changed by two log calls at once.
        // Callers return before the line is written.
        sExecutor.submit(new Runnable() {
            public void run() {
                final StringBuffer buff = new StringBuffer();
                // A file line reads TAG, a timestamp, the header, the thread tag, the message and
                // the throwable message, e.g. "[OGSC]03-07 14:05:09.123 [ERR] [main] ...". The
                // timestamp is taken when the task runs, not when the log call was made.
                buff.append(TAG).append(getStackTraceInfo()).append(head);
                if (info != null) {
                    buff.append(info);
                }
                if (tr != null) {
                    // Only the throwable's message is written, never its stack trace; a null
                    // message appends the text "null".
                    buff.append(tr.getMessage());
                }
                buff.append("\n");
                PrintWriter writer = null;
                try {
                    // Rotation is checked before each write against LOG_FILE_SIZE_MAX_BYTES_DEBUG.
                    // The check counts the file's current length plus the UTF-8 size of the new
                    // line. For example, a 2047950-byte file and a 100-byte line give 2048050,
                    // which reaches 2048000, so the line goes to the next slot instead.
                    if (sDebugLogFile[sDebugLogFileCounter] != null
                            && isFileMaxSize(sDebugLogFile[sDebugLogFileCounter], buff.toString(),
                            LOG_FILE_SIZE_MAX_BYTES_DEBUG)) {
                        debugLogCountUp();
                    }
                    // An empty slot gets a new file named from the current time formatted into
                    // LOG_FILE_DEBUG. getExternalFile returns null when storage is not mounted or
                    // the permission is not declared. The slot then stays empty, no stream is
                    // opened and the line is dropped; the next call tries again.
                    if (sDebugLogFile[sDebugLogFileCounter] == null) {
                        String fileName = String.format(Locale.US
                                , DebugLog.LOG_FILE_DEBUG
                                , Long.valueOf(TimeUtil.getNowTimeAtOriginalTimeFormat()));
                        sDebugLogFile[sDebugLogFileCounter] = getExternalFile(fileName);
                    }
                    FileOutputStream fos = getOutputStream(
                            sDebugLogFile[sDebugLogFileCounter], true);
                    if (fos != null) {
                        writer = new PrintWriter(new OutputStreamWriter(fos, "UTF-8"));
                        writer.append(buff.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (writer != null) {
                        writer.close();
                    }
                }
            }
        });
    }

    /**
     * Output log information to cache file.
     */
    public static void outputSystemLog() {
        // Runs on the caller's thread and blocks while logcat is read. "logcat -d" dumps the
        // current buffer and exits, so the read loop ends.
        PrintWriter writer = null;
        Process process = null;
        try {
            ArrayList<String> commandList = new ArrayList<String>();
            commandList.add("logcat");
            commandList.add("-d");
            commandList.add("-v");
            commandList.add("time");
            process = Runtime.getRuntime().exec(
                    commandList.toArray(new String[commandList.size()]));
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    process.getInputStream(), "UTF-8"), 1024);
            String line = null;
            File sysLogFile = getCacheFile(
                    LOG_FILE_SYSTEM);
            FileOutputStream fos = getOutputStream(sysLogFile, true);
            if (fos != null) {
                writer = new PrintWriter(new OutputStreamWriter(fos, "UTF-8"));
                while ((line = reader.readLine()) != null) {
                    line += "\n";
                    // The copy stops at the first line that would bring the system log file to
                    // LOG_FILE_SIZE_MAX_BYTES; later logcat lines are left out.
                    if (isFileMaxSize(sysLogFile, line, LOG_FILE_SIZE_MAX_BYTES)) {
                        break;
                    }
                    writer.append(line);
                }
                writer.flush();
            }
            /* ZIPファイル出力 */
            ArrayList<File> fileList = new ArrayList<File>();
            fileList.add(sysLogFile);
            // Only debug slots that currently hold an existing file are added to the archive.
            for (int i = 0; i < DEBUG_LOG_FILE_NUM; i++) {
                if (sDebugLogFile[i] != null && sDebugLogFile[i].isFile()) {
                    fileList.add(sDebugLogFile[i]);
                }
            }
            File[] logFiles
                    = jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog.getLogFiles();
            for (int i = 0; i < logFiles.length; i++) {
                if (logFiles[i] != null && logFiles[i].isFile()) {
                    fileList.add(logFiles[i]);
                }
            }
            File[] files = fileList.toArray(new File[]{});
            File logZip = getCacheFile(
                    LOG_FILE_ZIP);
            // Entries are named by file name alone, so two inputs with the same name would make
            // ZipOutputStream reject the second as a duplicate entry.
            compressFiles(files, logZip);
            // The archive is made readable by all users, not only the owner.
            logZip.setReadable(true, false);
            // The system log file is deleted once zipped, so the next call starts from an empty
            // file even though it is opened for appending.
            sysLogFile.delete();
        } catch (Exception e) { // IOException/SecurityException
            e.printStackTrace();
        } finally {
            if (writer != null) {
                writer.close();
            }
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * Get log file.
     * @param fileName File name.
     * @return File.
     * @throws Exception Exception.
     */
    private static File getExternalFile(
            final String fileName) throws Exception {
        final Context context = getContext();
        boolean isExternalStorable = false;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            isExternalStorable = true;
        } else {
            isExternalStorable = false;
        }
        File file = null;
        // Only checks that the permission is listed among the package's requested permissions, not
        // that it is granted at run time. Returns null when storage is not mounted or the
        // permission is not listed.
        if (isExternalStorable && hasPermission(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, context)) {
            /**
             * Get log file.
             * CAUTION ! LOG OUTPUT IN THIS METHOD IS PROHIBITED !
             */
            final File dir = context.getExternalFilesDir(null);
            file = new File(dir, fileName);
        }
        return file;
    }

    /**
     * Get log file.
     * @param fileName_ File name.
     * @return File.
     * @throws Exception Exception.
     */
    private static File getInternalFile(final String fileName_) throws Exception {
        final Context context = getContext();
        final File dir = context.getFilesDir();
        final File file = new File(dir, fileName_);
        return file;
    }

    /**
     * Get log file.
     * @param fileName_ File name.
     * @return File.
     * @throws Exception Exception.
     */
    private static File getCacheFile(final String fileName_) throws Exception {
        final Context context = getContext();
        final File dir = context.getCacheDir();
        File file = new File(dir, fileName_);
        return file;
    }

    /**
     * Get FileOutputStream for writing log data.
     * @param file Writing log file
     * @param isAppend Append or no
     * @return Output stream
     * @throws Exception
     */
    private static FileOutputStream getOutputStream(final File file
            , final boolean isAppend) throws Exception {
        FileOutputStream fos = null;
        if (DebugLog.checkBeforeWriteFile(file)) {
            // With isAppend false, an existing file is truncated.
            fos = new FileOutputStream(file, isAppend);
        }
        return fos;
    }

    /**
     * Confirm whether a log file can be written or no.
     * @param file File
     * @return Yes: true, No: false
     * @throws Exception
     */
    private static boolean checkBeforeWriteFile(final File file)
            throws Exception {
        if (file != null) {
            if (!file.exists()) {
                // A missing file is created here. An existing directory or a read-only file yields
                // false, so getOutputStream returns null instead of throwing.
                return file.createNewFile();
            } else if (file.isFile() && file.canWrite()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check permission.
     * @param permission Permission.
     * @param context Android application context.
     * @return The result.
     */
    private static boolean hasPermission(final String permission
            , final Context context) {
        boolean isPermission = false;
        if (permission != null && context != null) {
            // Get the permission list
            final String[] perms = getPermissionList(context);
            if (null == perms) {
                return false;
            }
            for (String perm : perms) {
                if (perm.equals(permission)) {
                    isPermission = true;
                    break;
                }
            }
        }
        return isPermission;
    }

    /**
     * Get the permission list.
     * @param context Android application context.
     * @return The result.
     */
    private static String[] getPermissionList(final Context context) {
        final PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        String[] permissionStrings = null;
        try {
            pi = pm.getPackageInfo(context.getPackageName()
                    , PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the package requests none, and hasPermission then
            // reports false.
            permissionStrings = pi.requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return permissionStrings;
    }

    /**
     * For Test
     */
    public static void outputFile2ExternalStorage() {
        // Copies each database and preferences file into the external files directory, overwriting
        // any earlier copy. Toast needs a thread with a Looper, so call this from the main thread.
        final Context context = getContext();

        ArrayList<String> dispList = new ArrayList<String>();
        String message = null;

        // OHQ
        /* データベースファイルを外部ストレージにコピーして出力する。 */
        File dir = context.getExternalFilesDir(null); // 外部ストレージ
        File dbFile = context.getDatabasePath("OGSC_VITAL.db"); // 内部ストレージ
        File dbDest = new File(dir, "OGSC_VITAL.db");
        if (dbFile.exists()) {
            writeFile(dbFile, "OGSC_VITAL.db");
            if (dbDest.exists()) {
                dispList.add(dbDest.toString());
                message = "Output file : " + dbDest.toString();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        }

        /* データベースファイルを外部ストレージにコピーして出力する。 */
        dbFile = context.getDatabasePath("OGSC_INFO.db");
        dbDest = new File(dir, "OGSC_INFO.db");
        if (dbFile.exists()) {
            writeFile(dbFile, "OGSC_INFO.db");
            if (dbDest.exists()) {
                dispList.add(dbDest.toString());
                message = "Output file : " + dbDest.toString();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        }

        /* データベースファイルを外部ストレージにコピーして出力する。 */
        dbFile = context.getDatabasePath("OGSC_CONFIG.db");
        dbDest = new File(dir, "OGSC_CONFIG.db");
        if (dbFile.exists()) {
            writeFile(dbFile, "OGSC_CONFIG.db");
            if (dbDest.exists()) {
                dispList.add(dbDest.toString());
                message = "Output file : " + dbDest.toString();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        }

        /* データベースファイルを外部ストレージにコピーして出力する。 */
        dbFile = context.getDatabasePath("OGSC_LOG.db");
        dbDest = new File(dir, "OGSC_LOG.db");
        if (dbFile.exists()) {
            writeFile(dbFile, "OGSC_LOG.db");
            if (dbDest.exists()) {
                dispList.add(dbDest.toString());
                message = "Output file : " + dbDest.toString();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        }

        // The shared_prefs directory is taken as a sibling of the files directory.
        final String SHARED_PREFS_DIR
                = context.getFilesDir().getParentFile().getPath() + "/shared_prefs";

        /* SharedPreferencesファイルを外部ストレージにコピーして出力する。 */
        final String USER_SETTING_PREFS = "user_setting.xml";
        File srcPrefsFile = new File(SHARED_PREFS_DIR, USER_SETTING_PREFS);
        File destPrefsFile = new File(dir, USER_SETTING_PREFS);
        if (srcPrefsFile.exists()) {
            writeFile(srcPrefsFile, USER_SETTING_PREFS);
            if (destPrefsFile.exists()) {
                dispList.add(destPrefsFile.toString());
                message = "Output file : " + destPrefsFile.toString();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        }

        /* SharedPreferencesファイルを外部ストレージにコピーして出力する。 */
        final String APP_SETTING_PREFS = "app_setting.xml";
        srcPrefsFile = new File(SHARED_PREFS_DIR, APP_SETTING_PREFS);
        destPrefsFile = new File(dir, APP_SETTING_PREFS);
        if (srcPrefsFile.exists()) {
            writeFile(srcPrefsFile, APP_SETTING_PREFS);
            if (destPrefsFile.exists()) {
                dispList.add(destPrefsFile.toString());
                message = "Output file : " + destPrefsFile.toString();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        }

        /* SharedPreferencesファイルを外部ストレージにコピーして出力する。 */
        final String PANEL_SETTING_PREFS = "panel_setting.xml";
        srcPrefsFile = new File(SHARED_PREFS_DIR, PANEL_SETTING_PREFS);
        destPrefsFile = new File(dir, PANEL_SETTING_PREFS);
        if (srcPrefsFile.exists()) {
            writeFile(srcPrefsFile, PANEL_SETTING_PREFS);
            if (destPrefsFile.exists()) {
                dispList.add(destPrefsFile.toString());
                message = "Output file : " + destPrefsFile.toString();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        }

        /* SharedPreferencesファイルを外部ストレージにコピーして出力する。 */
        final String SHARE_SETTING_PREFS = "share_setting.xml";
        srcPrefsFile = new File(SHARED_PREFS_DIR, SHARE_SETTING_PREFS);
        destPrefsFile = new File(dir, SHARE_SETTING_PREFS);
        if (srcPrefsFile.exists()) {
            writeFile(srcPrefsFile, SHARE_SETTING_PREFS);
            if (destPrefsFile.exists()) {
                dispList.add(destPrefsFile.toString());
                message = "Output file : " + destPrefsFile.toString();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        }

        /* SharedPreferencesファイルを外部ストレージにコピーして出力する。 */
        final String APP_MNG_SETTING_PREFS = "app_manage_setting.xml";
        srcPrefsFile = new File(SHARED_PREFS_DIR, APP_MNG_SETTING_PREFS);
        destPrefsFile = new File(dir, APP_MNG_SETTING_PREFS);
        if (srcPrefsFile.exists()) {
            writeFile(srcPrefsFile, APP_MNG_SETTING_PREFS);
            if (destPrefsFile.exists()) {
                dispList.add(destPrefsFile.toString());
                message = "Output file : " + destPrefsFile.toString();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        }

        /* SharedPreferencesファイルを外部ストレージにコピーして出力する。 */
        final String CLOUD_SETTING_PREFS = "cloud_setting.xml";
        srcPrefsFile = new File(SHARED_PREFS_DIR, CLOUD_SETTING_PREFS);
        destPrefsFile = new File(dir, CLOUD_SETTING_PREFS);
        if (srcPrefsFile.exists()) {
            writeFile(srcPrefsFile, CLOUD_SETTING_PREFS);
            if (destPrefsFile.exists()) {
                dispList.add(destPrefsFile.toString());
                message = "Output file : " + destPrefsFile.toString();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        }

        /* PL debug log = "ogsc_ble_debug.log" */
        String fileName = "ogsc_ble_debug.log";
        File debugFile = new File(context.getFilesDir().getPath(), fileName);
        destPrefsFile = new File(dir, fileName);
        if (debugFile.exists()) {
            writeFile(debugFile, fileName);
            if (destPrefsFile.exists()) {
                dispList.add(destPrefsFile.toString());
                message = "Output file : " + destPrefsFile.toString();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        }

        /*アプリデバッグログファイル */
        File[] debugLogFiles = (dir != null) ? dir.listFiles() : null;
        if (debugLogFiles != null) {
            for (File debugLogFile : debugLogFiles) {
                if (debugLogFile.isFile()
                        && debugLogFile.getName().startsWith("ogsc_debug_")) {
                    dispList.add(debugLogFile.toString());
                }
            }
        }
        if (dispList.size() > 0) {
            // Scanning registers the copied files with the media store so they show up outside the
            // app.
            MediaScannerConnection.scanFile(context,
                    dispList.toArray(new String[]{}), null, null);
        }
    }

    /**
     * Write file.
     * @param srcFile
     * @param destFileName_
     */
    private static void writeFile(final File srcFile,
                                  final String destFileName_) {
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        int size = 0;
        byte[] buf = new byte[1024];
        File destinationPrefsFile = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(srcFile));
            destinationPrefsFile = getExternalFile(
                    destFileName_);
            fos = getOutputStream(destinationPrefsFile, false);
            // When the destination cannot be opened, fos is null and write throws. The exception
            // is swallowed and nothing is copied.
            while (-1 != (size = bis.read(buf))) {
                fos.write(buf, 0, size);
            }
        } catch (Exception e) {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e1) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                }
                destinationPrefsFile.delete();
            }
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Compress files.
     * @param files Files for compressing.
     * @param compFile Compressed files.
     * @throws Exception File not found.
     */
    private static void compressFiles(final File[] files,
                                      final File compFile) throws Exception {
        FileInputStream fis = null;
        ZipOutputStream zos = null;
        byte[] buf = new byte[1024];
        int size = 0;
        try {
            zos = new ZipOutputStream(new FileOutputStream(compFile));
            for (int i = 0; i < files.length; i++) {
                fis = new FileInputStream(files[i]);
                zos.putNextEntry(new ZipEntry(files[i].getName()));
                while ((size = fis.read(buf)) != -1) {
                    zos.write(buf, 0, size);
                }
                fis.close();
                zos.closeEntry();
            }
        } catch (Exception e) {
            // Rethrown unchanged; the finally block still closes both streams.
            throw e;
        } finally {
            if (fis != null) {
                fis.close();
            }
            if (zos != null) {
                zos.close();
            }
        }
    }

    /**
     * Confirm log file size.
     * @param file Log file.
     * @param newData New log data.
     * @return Judgment result.
     */
    private static boolean isFileMaxSize(final File file
            , final String newData, final long maxBytes) {
        long size = 0L;
        if (file != null) {
            size = file.length(); // ファイルのサイズを取得
        }
        try {
            // UTF-8 is always supported, so the catch never runs; a null file counts as zero
            // bytes.
            size += newData.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException e) {
        }
        // Reaching the limit exactly counts as full: 16384 bytes against a 16384-byte limit
        // returns true.
        return maxBytes <= size; // ファイルの大きさが定義値を超えている場合
    }

    // Advances to the next of the DEBUG_LOG_FILE_NUM slots. It then deletes every "ogsc_debug_"
    // file in the external files directory except the files held by the new slot and by the slot
    // just left. It is reached only from the writer task in outputLog.
    private static void debugLogCountUp() {
        // ログファイルカウントを進める。
        final int prevCounter = sDebugLogFileCounter;
        // Wraps around: with three slots the counter goes 0, 1, 2, 0, so after slot 2 fills,
        // writing returns to slot 0.
        sDebugLogFileCounter = (sDebugLogFileCounter + 1) % DEBUG_LOG_FILE_NUM;
        final Context context = getContext();
        String dirPath = context.getExternalFilesDir(null).getPath();
        File dir = new File(dirPath);
        File[] files = dir.listFiles();
        // listFiles gives null when the directory cannot be listed. The counter has already moved,
        // so only the cleanup is skipped.
        if (files == null) {
            return;
        }
        String nowLog = "";
        String prevLog = "";
        // When the new slot already holds a file from an earlier round, that file is kept and
        // later lines are appended to it; no new file is created for the slot. A slot with no
        // existing file protects nothing from deletion.
        if (sDebugLogFile[sDebugLogFileCounter] != null
                && sDebugLogFile[sDebugLogFileCounter].exists()) {
            nowLog = sDebugLogFile[sDebugLogFileCounter].getName();
        }
        if (sDebugLogFile[prevCounter] != null
                && sDebugLogFile[prevCounter].exists()) {
            prevLog = sDebugLogFile[prevCounter].getName();
        }

        // Delete debug log files other than the current and previous ones.
        for (int i = 0; i < files.length; i++) {
            if (files[i] != null && files[i].isFile()
                    && files[i].getName().startsWith("ogsc_debug_")) {
                if (!files[i].getName().equals(nowLog)
                        && !files[i].getName().equals(prevLog)) {
                    files[i].delete();
                }
            }
        }
    }

    /**
     * Debug log file.
     */
    private static File[] sDebugLogFile = new File[DEBUG_LOG_FILE_NUM];

    /**
     * Get thread name.
     * @return Thread name.
     */
    private static String getTag() {
        // Yields the thread name in brackets with spaces around it, e.g. " [main] ".
        String name = Thread.currentThread().getName();
        if (name == null) {
            name = "";
        }
        final StringBuffer buff = new StringBuffer();
        buff.append(" ")
                .append("[")
                .append(name)
                .append("] ");
        return buff.toString();
    }
}
