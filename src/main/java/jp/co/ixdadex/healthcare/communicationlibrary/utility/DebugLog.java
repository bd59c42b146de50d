/*
 * Formats log messages, writes them to Android logcat and appends them to rotating log files in
 * app storage. The public level methods (v, d, i, s, w, e) build a message with formatMessage and
 * a tag with buildTag, then call a level method that checks loggableLevel before it writes.
 * writeToFile stamps each entry and puts it on the pending queue. A single low-priority executor
 * thread drains that queue into the current file. After about 1 MB the output moves to the next of
 * three numbered files, and that number is saved in SharedPreferences. setContext must be called
 * before any file output can happen.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** logを扱うクラス */
public class DebugLog {

    /**
     * formatMessage wraps the message in a "Start", "End" or "Start/End" prefix for S, E and SE. M
     * and LogKindNum leave the message bare.
     */
    public enum eLogKind {
        S, //!< 関数スタートに付ける (Start)
        E, //!< 関数の終了するところに付ける (End)
        SE, //!< Getter関数の中など、関数の最初と最後に付ける (Start/End)
        M, //!< 中間時にログを出したい場合 (Middle)
        LogKindNum, //!< 番兵
    }
    public static final boolean IS_LOGGABLE_TEST = false;

    /**
     * Stays null until the consumer thread first needs it, and is replaced on each rotation. It is
     * read and written only on the executor thread.
     */
    private static File logFile = null;
    private static SharedPreferences prefs;
    /**
     * Selects which numbered file is written. It is loaded from the "FileNumber" preference
     * (default 0) and then cycles through 0, 1 and 2.
     */
    private static int fileNumber = 1;
    /**
     * Formatted entries waiting to be written. Every access is guarded by queueLock, because
     * callers add entries while the executor thread removes them.
     */
    private static LinkedList<String> pending = new LinkedList<String>();
    private final static Object queueLock = new Object();
    /**
     * One worker thread means queued entries reach the file in the order they were offered.
     * Minimum priority keeps file I/O from competing with the calling threads.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            t.setPriority(Thread.MIN_PRIORITY);
            return t;
        }
    });
    /**
     * The consumer needs this to find the files directory and preferences. While it is null,
     * queued entries are discarded instead of written.
     */
    private static Context context = null;    //NOPMD


    /**
     * Compared with Android's Log constants (VERBOSE < DEBUG < INFO < WARN < ERROR). With the
     * default INFO, v and d calls produce no output until setLoggable lowers the threshold.
     */
    private static int loggableLevel = Log.INFO;//NOPMD


    /**
     * Produces "prefix [thread] Class#method", which serves as the logcat tag and, with a level
     * letter in front, as the file line head.
     */
    private static String buildTag(String tagPrefix, String className, String methodName) {
        // スレッド名を取得
        String threadName = Thread.currentThread().getName();
        if (TextUtils.isEmpty(threadName)) {
            // スレッド名が無い場合はIDを使用
            threadName = Long.toString(Thread.currentThread().getId());
        }
        // Keeps only the part after the last dot. For example, "pool.worker-1" becomes "worker-1".
        // A name without a dot gives index -1, so substring(0) keeps the whole name.
        int index = threadName.lastIndexOf(".");
        threadName = threadName.substring(index + 1);
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(tagPrefix).append(" ");
        stringBuffer.append("[").append(threadName).append("] ");
        stringBuffer.append(className).append("#");
        stringBuffer.append(methodName);
        return stringBuffer.toString();
    }

    /**
     * Turns the varargs into one string. A null array gives "". A single non-null argument is
     * rendered by itself, and an Object[] argument is expanded through arrayToString.
     */
    private static String formatMessage(eLogKind logKind, Object... messageArg) {
        String argString = "";
        if (messageArg != null) {
            // Zero arguments, a single null argument, and several arguments all take the loop
            // below. The loop concatenates the pieces with no separator, so ("id=", 5) gives
            // "id=5", and a null element appears as "null".
            if ((messageArg.length == 1) && (messageArg[0] != null)) {
                if (messageArg[0] instanceof Object[]) {
                    argString = arrayToString((Object[])messageArg[0]);
                }
                else {
                    argString = messageArg[0].toString();
                }
            }
            else {
                StringBuffer stringBuffer = new StringBuffer();
                for (Object arg : messageArg) {
                    if (arg instanceof Object[]) {
                        stringBuffer.append(arrayToString((Object[])arg));
                    }
                    else if (arg instanceof byte[]) {
                        // Byte arrays are rendered as hex with a "0x" prefix in this loop. The
                        // conversion is done by DataConvert.byteToHexString.
                        stringBuffer.append("0x").append(DataConvert.byteToHexString((byte[]) arg));
                    }
                    else {
                        stringBuffer.append(arg);
                    }
                }
                argString = stringBuffer.toString();
            }
        }

        String logPrefix = "";
        switch (logKind) {
        case S:
            logPrefix = "Start";
            break;
        case E:
            logPrefix = "End";
            break;
        case SE:
            logPrefix = "Start/End";
            break;
        case M:
        case LogKindNum:
        default:
            break;
        }
        // For example, kind S with arguments ("a", 1) yields "Start(a1)", and kind S with no
        // arguments yields just "Start". Kind M with "x" yields "x".
        String strMessage = argString;
        if (logPrefix != "") {
            if (argString.equals("")) {
                strMessage = logPrefix;
            }
            else {
                strMessage = logPrefix + "(" + argString + ")";
            }
        }

        return strMessage;
    }

    /**
     * Renders nested Object arrays recursively in bracket form. For example, {1, {2, 3}} becomes
     * "[1, [2, 3]]".
     */
    private static String arrayToString(Object[] array) {
        StringBuffer arrayStringBuf = new StringBuffer();
        arrayStringBuf.append("[");

        for (Object child : array) {
            if (child instanceof Object[]) {
                arrayStringBuf.append(arrayToString((Object[])child));
            }
            else {
                arrayStringBuf.append(child);
            }
            arrayStringBuf.append(", ");
        }
        // Drops the trailing ", " left by the last element. An empty array skips this step and
        // yields "[]".
        if (array.length > 0) {
            arrayStringBuf.setLength(arrayStringBuf.length() - 2);
        }
        arrayStringBuf.append("]");

        return arrayStringBuf.toString();
    }

    /**
     * Each level method follows the same pattern: return early when the level is below
     * loggableLevel, otherwise send to logcat and to the file with a one-letter level head.
     */
    private static void logVerbose(String tagPrefix, String className, String methodName, String message) {
        if (loggableLevel <= Log.VERBOSE) {
            String tag = buildTag(tagPrefix, className, methodName);
            Log.v(tag, message, null);
            writeToFile("V/" + tag, message, null);
        }
    }

    private static void logInfo(String tagPrefix, String className, String methodName, String message) {
        if (loggableLevel <= Log.INFO) {
            String tag = buildTag(tagPrefix, className, methodName);
            Log.i(tag, message, null);
            writeToFile("I/" + tag, message, null);
        }
    }

    private static void logDebug(String tagPrefix, String className, String methodName, String message) {
        if (loggableLevel <= Log.DEBUG) {
            String tag = buildTag(tagPrefix, className, methodName);
            Log.d(tag, message, null);
            writeToFile("D/" + tag, message, null);
        }
    }

    /**
     * Has no level check, so s() calls always reach logcat (at INFO) and the file, with an "S/"
     * head.
     */
    private static void logStart(String tagPrefix, String className, String methodName, String message) {
        String tag = buildTag(tagPrefix, className, methodName);
        Log.i(tag, message, null);
        writeToFile("S/" + tag, message, null);
    }

    private static void logWarn(String tagPrefix, String className, String methodName, Throwable throwable, String message) {
        if (loggableLevel <= Log.WARN) {
            String tag = buildTag(tagPrefix, className, methodName);
            Log.w(tag, message, throwable);
            writeToFile("W/" + tag, message, throwable);
        }
    }

    private static void logError(String tagPrefix, String className, String methodName, Throwable throwable, String message) {
        if (loggableLevel <= Log.ERROR) {
            String tag = buildTag(tagPrefix, className, methodName);
            Log.e(tag, message, throwable);
            writeToFile("E/" + tag, message, throwable);
        }
    }

    /**
     * Runs on the caller's thread. It only formats the entry and queues it, and the actual file
     * write happens later on the executor thread.
     */
    private static synchronized void writeToFile(final String head, final String message, Throwable throwable) {
        final StringBuffer print = new StringBuffer();

        Calendar cal = Calendar.getInstance();
        // Builds a prefix of the form "MM-dd HH:mm:ss.SSS: ", for example "03-07 09:05:02.045:
        // D/tag: message". The month gets +1 because Calendar months start at 0.
        print.append(String.format(Locale.US, "%1$02d", cal.get(Calendar.MONTH) + 1));
        print.append("-");
        print.append(String.format(Locale.US, "%1$02d", cal.get(Calendar.DAY_OF_MONTH)));
        print.append(" ");
        print.append(String.format(Locale.US, "%1$02d", cal.get(Calendar.HOUR_OF_DAY)));
        print.append(":");
        print.append(String.format(Locale.US, "%1$02d", cal.get(Calendar.MINUTE)));
        print.append(":");
        print.append(String.format(Locale.US, "%1$02d", cal.get(Calendar.SECOND)));
        print.append(".");
        print.append(String.format(Locale.US, "%1$03d", cal.get(Calendar.MILLISECOND)));
        print.append(": ");
        print.append(head).append(": ");
        if (message != null) {
            print.append(message);
        }
        print.append("\n");
        // Only the throwable's message is written to the file. Its stack trace reaches logcat
        // only.
        if (throwable != null) {
            print.append(throwable.getMessage());
            print.append("\n");
        }
        boolean needStart;
        synchronized (queueLock) {
            // have one consumer of elements which will work as Single Thread Executor
            pending.offer(print.toString());
            // A consumer task is submitted only when this entry made the queue go from empty to
            // one. A running consumer keeps polling until the queue is empty, so it also picks up
            // entries added while it runs.
            needStart = pending.size() < 2;
        }
        // we need to start consumer only when Queue was filled from 0 to 1
        // otherwise consumer has submited have found amount of elemnts in Queue
        if (needStart) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    FileOutputStream outputStream = null;
                    OutputStreamWriter writer = null;
                    PrintWriter printWriter = null;
                    try {
                        // Lazy setup on the first drain. Without a context, the queue is cleared
                        // so that the next write again sees an empty queue and submits a new
                        // consumer.
                        if (logFile == null) {
                            if (context == null) {
                            	// クリアされていなければ 溜まりっぱなしになってしまう。
                                synchronized (queueLock) {
                                    pending.clear();
                                }
                                return;
                            }
                            else {
                                // ログファイルの番号を読込
                                prefs = context.getSharedPreferences("prefer", Context.MODE_PRIVATE);
                                // With no saved number, output starts at file 0.
                                fileNumber = prefs.getInt("FileNumber", 0);
                                logFile = createLogFile();
                            }
                        }
                        // ログファイルを開く
                        outputStream = openLogStream(logFile);

                        // Polls entries one at a time under the lock and stops when the queue is
                        // empty.
                        while (true) {
                            String print;
                            synchronized (queueLock) {
                                print = pending.poll();
                            }
                            if (print == null) {
                                break;
                            }
                            // Full means the current length plus this entry's UTF-8 size reaches 1
                            // MB. In that case the number advances and is committed before the
                            // entry is written.
                            if ((logFile != null) && (isFileFull(logFile, print))) {
                                // Cycles 0 → 1 → 2 → 0, so at most three files exist. For example,
                                // file 2 rotates back to file 0.
                                fileNumber = (fileNumber + 1) % 3;
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putInt("FileNumber", fileNumber);
                                editor.commit();
                                // 新しいログファイルを生成
                                logFile = createLogFile();
                                if (logFile != null) {
                                    // The file being rotated into still holds older entries from
                                    // its previous cycle. Deleting it first means the new stream
                                    // starts from an empty file.
                                    if (!logFile.delete()) { //NOPMD
                                    	Log.e("[UTIL]", "DebugLog#outputLog: delete is failed");
                                    }
                                }
                                logFile = createLogFile();
                                // 今のログファイルをクローズ
                                if (printWriter != null) {
                                    printWriter.close();
                                    printWriter = null;
                                    writer = null;
                                }
                                if (outputStream != null) {
                                    outputStream.close();
                                }
                                // ログファイルを開く
                                outputStream = openLogStream(logFile);
                            }
                            // When openLogStream returned null, entries are still polled and are
                            // dropped.
                            if (outputStream != null) {
                                // A UTF-8 writer is built on first use for each open stream.
                                if (printWriter == null) {
                                    writer = new OutputStreamWriter(outputStream, "UTF-8");
                                    printWriter = new PrintWriter(writer);
                                }
                                printWriter.append(print);
                            }
                        }
                    }
                    catch (Exception e) {

                         // Clearing the queue after a failure matters. A leftover entry would keep
                         // the size at 1 or more, and writeToFile would then never submit a
                         // consumer again.
                         e.printStackTrace();
                        // 残ったエントリを破棄し、次の書き込みで処理が再開されるようにする
                        synchronized (queueLock) {
                            pending.clear();
                        }
                    }
                    finally {
                        // Closes whatever was opened, whether the loop finished or an exception
                        // was thrown.
                        if (printWriter != null) {
                            printWriter.close();
                        }
                        if (writer != null) {
                            try {
                                writer.close();
                            }
                            catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            }
                            catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * ログファイルを追記モードで開く.
     *
     * @param file ログファイル
     * @return 出力ストリーム。書き込めない場合はnull
     */
    static FileOutputStream openLogStream(File file) throws Exception {
        // Opens the file in append mode. This happens only when the file is an existing writable
        // regular file, or when it does not exist and createNewFile succeeds. A null file or any
        // other case returns null.
        if (file != null && (file.exists() ? file.isFile() && file.canWrite() : file.createNewFile())) {
            return new FileOutputStream(file, true);
        }
        return null;
    }

    /**
     * 1MB以上の場合、trueを返す。
     *
     * @param file        処理対象ログファイル
     * @param writeString 書き込む文字列
     * @return true:1MB以上/false:1MB未満
     */
    private static boolean isFileFull(File file, String writeString) {
        long size = 0;
        // ファイルサイズの取得
        if (file != null) {
            size = file.length();
        }

        // サイズ加算
        try {
            byte[] result = writeString.getBytes("UTF-8");
            size += result.length;
        }
        catch (UnsupportedEncodingException e) { //NOPMD
        }

        // The limit is 1,048,576 bytes. For example, a file of 1,048,500 bytes plus a 100-byte
        // entry gives 1,048,600, which counts as full.
        long bor = 1024 * 1024;
        return (bor <= size);
    }

    public synchronized static void d(final String tagPrefix, final String className, final String methodName, eLogKind logKind, final Object... message) {
        logDebug(tagPrefix, className, methodName, formatMessage(logKind, message));
    }

    /**
     * Overloads without methodName take it from the call stack through callerMethod.
     */
    public synchronized static void d(final String tagPrefix, final String className, eLogKind logKind, final Object... message) {
        logDebug(tagPrefix, className, callerMethod(), formatMessage(logKind, message));
    }

    public synchronized static void e(final String tagPrefix, final String className, final String methodName, eLogKind logKind, Throwable throwable, final Object... message) {
        logError(tagPrefix, className, methodName, throwable, formatMessage(logKind, message));
    }

    public synchronized static void e(final String tagPrefix, final String className, final String methodName, eLogKind logKind, final Object... message) {
        logError(tagPrefix, className, methodName, null, formatMessage(logKind, message));
    }

    public synchronized static void e(final String tagPrefix, final String className, eLogKind logKind, final Object... message) {
        logError(tagPrefix, className, callerMethod(), null, formatMessage(logKind, message));
    }

    public synchronized static void e(final String tagPrefix, final String className, eLogKind logKind, Throwable throwable, final Object... message) {
        logError(tagPrefix, className, callerMethod(), throwable, formatMessage(logKind, message));
    }

    /**
     * ログファイルを新しく作成(内部ストレージ版).
     *
     * @return ログファイル
     */
    static File createLogFile() throws Exception {
        String subDir = "ocl";
        // The name carries the current fileNumber, so rotation switches among the _0, _1 and _2
        // files.
        String fileName = String.format(Locale.US, "ogsc_ble_debug_%d.log", fileNumber);
        if (context == null) {
            return null;
        }

        File dir = context.getFilesDir();
        String logDir = dir.getPath() + File.separator + subDir;

        File fDir;
        fDir = new File(logDir);
        // When the "ocl" subdirectory is missing and cannot be created, the file goes directly
        // into the app's files directory instead.
        if (!fDir.exists() && !fDir.mkdir()) {
            Log.w("[DebugLog]", "create dir error: " + logDir);
        }
        else {
            dir = fDir;
        }

        return new File(dir, fileName);
    }

    /**
     * ログファイル取得.
     */
    public synchronized static File[] getLogFiles() {
        String logDir = null;
        File fDir = null;
        // Needs setContext to have been called first, because a null context throws
        // NullPointerException here. File.listFiles returns null when the directory does not
        // exist.
        logDir = context.getFilesDir().getPath() + File.separator + "ocl";
        fDir = new File(logDir);
        return fDir.listFiles();
    }

    /**
     * 呼び出し元のメソッド名を取得.
     */
    private static String callerMethod() {
        // Index 5 counts a fixed number of frames up from this call. The method name returned
        // therefore depends on how many calls lie between the original caller and here, and adding
        // or removing a wrapper layer changes which frame is reported.
        return Thread.currentThread().getStackTrace()[5].getMethodName();
    }

    public synchronized static void i(final String tagPrefix, final String className, final String methodName, eLogKind logKind, final Object... message) {
        logInfo(tagPrefix, className, methodName, formatMessage(logKind, message));
    }

    public synchronized static void i(final String tagPrefix, final String className, eLogKind logKind, final Object... message) {
        logInfo(tagPrefix, className, callerMethod(), formatMessage(logKind, message));
    }

    public synchronized static void s(final String tagPrefix, final String className, final String methodName, eLogKind logKind, final Object... message) {
        logStart(tagPrefix, className, methodName, formatMessage(logKind, message));
    }

    public synchronized static void s(final String tagPrefix, final String className, eLogKind logKind, final Object... message) {
        logStart(tagPrefix, className, callerMethod(), formatMessage(logKind, message));
    }

    /**
     * Enables file output. Queued entries go to files only after this has been called.
     */
    public synchronized static void setContext(Context context) {
        DebugLog.context = context;
    }

    /**
     * ログレベルを設定.
     *
     * @param logLevel ログレベル
     */
    public synchronized static void setLoggable(int logLevel) {
        // Takes an android.util.Log level constant. Messages below this level are skipped for both
        // logcat and the file, except s() messages.
        loggableLevel = logLevel;
    }

    public synchronized static void v(final String tagPrefix, final String className, final String methodName, eLogKind logKind, final Object... message) {
        logVerbose(tagPrefix, className, methodName, formatMessage(logKind, message));
    }

    public synchronized static void v(final String tagPrefix, final String className, eLogKind logKind, final Object... message) {
        logVerbose(tagPrefix, className, callerMethod(), formatMessage(logKind, message));
    }

    public synchronized static void w(final String tagPrefix, final String className, final String methodName, eLogKind logKind, Throwable throwable, final Object... message) {
        logWarn(tagPrefix, className, methodName, throwable, formatMessage(logKind, message));
    }

    public synchronized static void w(final String tagPrefix, final String className, final String methodName, eLogKind logKind, final Object... message) {
        logWarn(tagPrefix, className, methodName, null, formatMessage(logKind, message));
    }

    public synchronized static void w(final String tagPrefix, final String className, eLogKind logKind, final Object... message) {
        logWarn(tagPrefix, className, callerMethod(), null, formatMessage(logKind, message));
    }

    public synchronized static void w(final String tagPrefix, final String className, eLogKind logKind, Throwable throwable, final Object... message) {
        logWarn(tagPrefix, className, callerMethod(), throwable, formatMessage(logKind, message));
    }

}
