package jp.co.ixdadex.healthcare.matSystem.util;

import android.util.Base64;
import android.util.Log;

import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import jp.co.ixdadex.healthcare.matSystem.BQRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts records to JSON and builds the insert address.
 */
public final class JsonConverter {
    /**
     * System property that holds the base address of the insert endpoint, e.g.
     * "http://127.0.0.1:8080/insert". Without it no address is built and nothing is sent.
     */
    public static final String INSERT_URL_PROPERTY = "jp.co.ixdadex.healthcare.matSystem.insertUrl";
    /** This is this class name. */
    public static final String TAG = JsonConverter.class.getSimpleName();

    private JsonConverter() {
    }

    /**
     * Converts a record to a JSON object: nested records become objects, arrays become arrays.
     * @param record the record
     * @return the JSON object, or null when the record is null or cannot be converted
     */
    public static JSONObject toJson(final BQRecord record) {
        if (record == null) {
            return null;
        }
        try {
            return toObject(record);
        } catch (JSONException e) {
            Log.e(TAG, "[toJson] " + e.getMessage());
            return null;
        }
    }

    private static JSONObject toObject(final BQRecord record) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> field : record.getFields().entrySet()) {
            json.put(field.getKey(), toValue(field.getValue()));
        }
        return json;
    }

    private static Object toValue(final Object value) throws JSONException {
        if (value instanceof BQRecord) {
            return toObject((BQRecord) value);
        }
        if (value != null && value.getClass().isArray()) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < Array.getLength(value); i++) {
                array.put(toValue(Array.get(value, i)));
            }
            return array;
        }
        return value;
    }

    /**
     * Builds the insert address of a table: the base address of {@link #INSERT_URL_PROPERTY}
     * followed by "/project/dataset/table".
     * @return the address, or null when the property is not set
     */
    public static String buildInsertUrl(final String projectId, final String datasetId,
            final String tableId) {
        String base = System.getProperty(INSERT_URL_PROPERTY);
        if (base == null) {
            return null;
        }
        return base + "/" + projectId + "/" + datasetId + "/" + tableId;
    }

    /**
     * Encodes a string's UTF-8 bytes as Base64 on one line.
     */
    public static String toBase64(final String value) {
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
