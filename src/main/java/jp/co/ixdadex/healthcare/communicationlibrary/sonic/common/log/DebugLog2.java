package jp.co.ixdadex.healthcare.communicationlibrary.sonic.common.log;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Class used for input and output of various logs.<br>
 */
public class DebugLog2 {
    private static final boolean ENABLED = true;
    /**
     * Starts true and is only ever set to false, after a file open or close fails. From then on,
     * logs go to logcat.
     */
    private static volatile boolean fileLogEnabled = true;

    /**
     * The tag is ignored. Only INFO and above pass, so logDebug always returns 0.
     */
    private static boolean isLoggable(int priority, String tag) {
        return ENABLED && priority >= Log.INFO;
    }

    /**
     * Generate a debug level log.<br>
     * @param aTag tag
     * @param aMsg message
     * @return The log string length that was output. Negative if an error occurs.
     */
    public static int logDebug(String aTag, String aMsg) {
        if (isLoggable(Log.DEBUG, aTag)) {
            if (fileLogEnabled) {
                // With file logging on, initFileLog must have been called first. Otherwise
                // formatLog fails on the null writer, the message is dropped and -1 is returned.
                return LogWriter.formatLog(Log.DEBUG, aTag, aMsg);
            } else {
                return Log.d(aTag, aMsg);
            }
        } else
            return 0;
    }

    /**
     * Generate an error level log.<br>
     * @param aTag tag
     * @param aMsg Message
     * @return The log string length that was output. Negative if an error occurs.
     */
    public static int logError(String aTag, String aMsg) {
        if (isLoggable(Log.ERROR, aTag)) {
            if (fileLogEnabled) {
                return LogWriter.formatLog(Log.ERROR, aTag, aMsg);
            } else {
                return Log.e(aTag, aMsg);
            }
        } else
            return 0;
    }

    /**
     * Generate a log of error level with exception information.<br>
     * @param aTag String for tag.
     * @param aMsg String for message.
     * @param aThrowable exception.
     * @return The log string length that was output. Negative if an error occurs.
     */
    public static int logError(String aTag, String aMsg, Throwable aThrowable) {
        if (isLoggable(Log.ERROR, aTag)) {
            if (fileLogEnabled) {
                return LogWriter.formatLog(Log.ERROR, aTag, aMsg, aThrowable);
            } else {
                return Log.e(aTag, aMsg, aThrowable);
            }
        } else
            return 0;
    }

    /**
     * Generate an information level log.<br>
     * @param aTag String for tag.
     * @param aMsg String for message.
     * @return The log string length that was output. Negative if an error occurs.
     */
    public static int logInfo(String aTag, String aMsg) {
        if (isLoggable(Log.INFO, aTag)) {
            if (fileLogEnabled) {
                return LogWriter.formatLog(Log.INFO, aTag, aMsg);
            } else {
                return Log.i(aTag, aMsg);
            }
        } else
            return 0;
    }

    /**
     * Generate a log level of warning.<br>
     * @param aTag tag 
     * @param aMsg message
     * @return The log string length that was output. Negative if an error occurs.
     */
    public static int logWarning(String aTag, String aMsg) {
        if (isLoggable(Log.WARN, aTag)) {
            if (fileLogEnabled) {
                return LogWriter.formatLog(Log.WARN, aTag, aMsg);
            } else {
                return Log.w(aTag, aMsg);
            }
        } else
            return 0;
    }

    /**
     * Generate a log with warning level and exception information.<br>
     * @param aTag String for tag.
     * @param aMsg String for message.
     * @param aThrowable exception
     * @return The log string length that was output. Negative if an error occurs.
     */
    public static int logWarning(String aTag, String aMsg, Throwable aThrowable) {
        if (isLoggable(Log.WARN, aTag)) {
            if (fileLogEnabled) {
                return LogWriter.formatLog(Log.WARN, aTag, aMsg, aThrowable);
            } else {
                return Log.w(aTag, aMsg, aThrowable);
            }
        } else
            return 0;
    }

    /**
     * Initialize the log file.<br>
     * @param aCtx Context
     */
    public static void initFileLog(Context aCtx) {
        if (fileLogEnabled) {
            LogWriter.openWriter(aCtx);
        }
    }

    /**
     * Close the log file.<br>
     */
    public static void closeFileLog() {
        if (fileLogEnabled) {
            LogWriter.closeWriter();
        }
    }

    /**
     * Get the directory of the log files, creating it if needed.<br>
     * @param aCtx Context
     * @return Path of the log directory.
     */
    public static String getLogDirectory(Context aCtx) {
        // Log files go under the "ocl" folder of the app files directory. The result of mkdirs is
        // not checked.
        String dir = aCtx.getFilesDir().getPath() + File.separator + "ocl";
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir;
    }

    private static class LogWriter {
        /**
         * Prefix of the log file names, e.g. manufacturer "M" and model "N" give "M N_java".
         */
        private static final String DEVICE = Build.MANUFACTURER + " " + Build.MODEL;
        private static volatile AsyncFileOutputStream writer = null;
        private static final Object lock = new Object();

        public static int formatLog(int priority, String tag, String msg) {
            return formatLog(priority, tag, msg, null);
        }

        public static int formatLog(int priority, String tag, String msg, Throwable tr) {
            int ret = -1;
            if (tr != null) {
                StringWriter sw = new StringWriter();
                tr.printStackTrace(new PrintWriter(sw));
                // The throwable message and its stack trace are appended to the log line.
                msg += "\n" + tr.getMessage() + "\n" + sw.toString();
            }
            try {
                String level = "?";
                switch (priority) {
                case Log.VERBOSE:
                    level = "V";
                    break;
                case Log.DEBUG:
                    level = "D";
                    break;
                case Log.INFO:
                    level = "I";
                    break;
                case Log.WARN:
                    level = "W";
                    break;
                case Log.ERROR:
                    level = "E";
                    break;
                case Log.ASSERT:
                    level = "A";
                    break;

                default:
                    break;
                }
                // A new formatter is built per call because SimpleDateFormat is not thread-safe. A
                // line has the form "<time> E [tag] msg\n".
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS ", Locale.getDefault());
                String time = sdf.format(Long.valueOf((new Date()).getTime()));
                byte[] bytes = (time + level + " [" + tag + "] " + msg + "\n").getBytes(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                                ? StandardCharsets.UTF_8 : Charset.forName("UTF-8"));
                // This only queues the bytes, so disk errors later on do not show in the return
                // value.
                writer.write(bytes);
                // The returned value is the UTF-8 byte count, not the number of characters. Any
                // exception above, including a missing writer, leaves -1.
                ret = bytes.length;
            } catch (Exception e) {
            }
            return ret;
        }

        public static void closeWriter() {
            synchronized (lock) {
                if (writer == null) {
                    return;
                }
                try {
                    // This only queues the close, which flushes the buffer. If it fails, file
                    // logging is turned off for good.
                    writer.close();
                    writer = null;
                } catch (IOException e) {
                    fileLogEnabled = false;
                }
            }
        }

        public static void openWriter(Context aCtx) {
            synchronized (lock) {
                // Writer is already open
                if (writer != null) {
                    return;
                }
                try {
                    String path = getLogDirectory(aCtx);
                    // Each file is limited to 100 * 1024 = 102400 bytes, as its inline comment
                    // states.
                    RotationFile rotationFile =
                            new RotationFile(path, DEVICE + "_java", ".log",
                                                             10, 100 * 1024 /*size per file*/);
                    // Through BufferedOutputStream, lines reach the file only when its buffer
                    // fills or on close, so recent lines may not be on disk before closeFileLog.
                    writer = new AsyncFileOutputStream(new BufferedOutputStream(rotationFile));
                } catch (SecurityException | IOException e) {
                    // On failure the writer stays null and later logs go to logcat.
                    fileLogEnabled = false;
                }
            }
        }
    }
}
