package jp.co.ixdadex.healthcare.matSystem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * One telemetry record: named fields in insertion order, whose values are strings, numbers,
 * booleans, nested records or arrays of these.
 */
public class BQRecord {
    private final LinkedHashMap<String, Object> fields = new LinkedHashMap<>();

    /** Sets a string field. */
    public void putField(String value, String name) {
        fields.put(name, value);
    }

    /** Sets an integer field. */
    public void putField(long value, String name) {
        fields.put(name, value);
    }

    /** Sets a boolean field. */
    public void putField(boolean value, String name) {
        fields.put(name, value);
    }

    /** Sets a nested record field. */
    public void putField(BQRecord value, String name) {
        fields.put(name, value);
    }

    /** Sets a repeated nested record field. */
    public void putField(BQRecord[] value, String name) {
        fields.put(name, value);
    }

    /** Sets a repeated integer field. */
    public void putField(int[] value, String name) {
        fields.put(name, value);
    }

    /** Sets a repeated string field. */
    public void putField(String[] value, String name) {
        fields.put(name, value);
    }

    /**
     * Sets a TIMESTAMP field: the instant in UTC, as "yyyy-MM-dd HH:mm:ss.SSS UTC".
     */
    public void putFieldTimestamp(Calendar value, String name) {
        fields.put(name, format(value, "yyyy-MM-dd HH:mm:ss.SSS 'UTC'", TimeZone.getTimeZone("UTC")));
    }

    /**
     * Sets a DATETIME field: the local time of the calendar's zone, as "yyyy-MM-dd'T'HH:mm:ss.SSS".
     */
    public void putFieldDateTime(Calendar value, String name) {
        fields.put(name, format(value, "yyyy-MM-dd'T'HH:mm:ss.SSS", value.getTimeZone()));
    }

    /**
     * Copies all fields of another record into this one; a field of the same name is replaced.
     */
    public void add(BQRecord record) {
        fields.putAll(record.fields);
    }

    /** The fields in insertion order, for conversion to JSON. */
    public Map<String, Object> getFields() {
        return fields;
    }

    private static String format(Calendar value, String pattern, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(zone);
        return format.format(value.getTime());
    }
}
