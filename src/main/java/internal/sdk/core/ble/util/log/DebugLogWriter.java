/*
 * Each public method picks an Android log priority and passes its text parts to write. write joins
 * the non-empty parts with single spaces, formats the result with any arguments, and prints it
 * using the category's name as the tag. The position of the LogCategory argument tells apart the
 * two overloads of each level.
 */
package internal.sdk.core.ble.util.log;

import android.util.Log;

/**
 * Writes log lines to the Android log, tagged by category. Each line is the given class name,
 * method name and format joined by spaces (empty parts left out), formatted with the arguments.
 */
public class DebugLogWriter {

    /**
     * Category of a log line; its name is the log tag.
     */
    public enum LogCategory {
        /**
         * The only category, so name() tags every line "LIBRARY".
         */
        LIBRARY
    }

    public static void debug(String className, String methodName, String format, LogCategory category, Object... args) {
        write(Log.DEBUG, category, args, className, methodName, format);
    }

    public static void debug(String className, String format, LogCategory category, Object... args) {
        write(Log.DEBUG, category, args, className, format);
    }

    public static void error(String className, String methodName, String format, LogCategory category, Object... args) {
        write(Log.ERROR, category, args, className, methodName, format);
    }

    public static void error(String className, String format, LogCategory category, Object... args) {
        write(Log.ERROR, category, args, className, format);
    }

    public static void info(String className, String methodName, String format, LogCategory category, Object... args) {
        write(Log.INFO, category, args, className, methodName, format);
    }

    public static void info(String className, String format, LogCategory category, Object... args) {
        write(Log.INFO, category, args, className, format);
    }

    public static void verbose(String className, String methodName, String format, LogCategory category, Object... args) {
        write(Log.VERBOSE, category, args, className, methodName, format);
    }

    public static void verbose(String className, String format, LogCategory category, Object... args) {
        write(Log.VERBOSE, category, args, className, format);
    }

    public static void warn(String className, String methodName, String format, LogCategory category, Object... args) {
        write(Log.WARN, category, args, className, methodName, format);
    }

    public static void warn(String className, String format, LogCategory category, Object... args) {
        write(Log.WARN, category, args, className, format);
    }

    /**
     * The parts come in call order (class, method, format), and the args go to String.format only
     * after joining, so placeholders in the class or method part are filled too.
     */
    private static void write(int priority, LogCategory category, Object[] args, String... parts) {
        StringBuilder line = new StringBuilder();
        for (String part : parts) {
            if (part != null && !part.isEmpty()) {
                // A space is added only once something is already appended. For example, ("Foo",
                // "", "n=%d") joins to "Foo n=%d", which prints as "Foo n=5" with args {5}.
                line.append(line.length() > 0 ? " " : "").append(part);
            }
        }
        // Without arguments the joined text is printed as it is, so a '%' in it is never read as a
        // format specifier.
        Log.println(priority, category.name(), args.length > 0 ? String.format(line.toString(), args) : line.toString());
    }
}
