package jp.co.ixdadex.healthcare.matSystem.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import jp.co.ixdadex.healthcare.matSystem.BQRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts records to JSON and builds the upload request.
 */
public final class JsonConverter {
    /**
     * The system property holding the base address of the upload endpoint. It is not set by the
     * library; without it no upload is made and records stay stored.
     */
    public static final String INSERT_URL_PROPERTY = "jp.co.ixdadex.healthcare.matSystem.insertUrl";

    private JsonConverter() {
    }

    /**
     * @return the record as a JSON object, or null when it is null or cannot be converted
     */
    public static JSONObject toJson(BQRecord record) {
        if (record == null) {
            return null;
        }
        try {
            return object(record);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * @return {base}/projects/{projectId}/datasets/{datasetId}/tables/{tableId}/insertAll, with
     *         the base from {@link #INSERT_URL_PROPERTY}, or null when it is not set
     */
    public static String buildInsertUrl(String projectId, String datasetId, String tableId) {
        String base = System.getProperty(INSERT_URL_PROPERTY);
        if (base == null) {
            return null;
        }
        return base + "/projects/" + projectId + "/datasets/" + datasetId + "/tables/" + tableId + "/insertAll";
    }

    /**
     * @return the UTF-8 bytes of the text in Base64, without line breaks
     */
    public static String toBase64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private static JSONObject object(BQRecord record) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> field : record.getFields().entrySet()) {
            json.put(field.getKey(), value(field.getValue()));
        }
        return json;
    }

    private static Object value(Object value) throws JSONException {
        if (value instanceof BQRecord) {
            return object((BQRecord) value);
        }
        if (value instanceof BQRecord[] || value instanceof int[] || value instanceof String[]) {
            JSONArray array = new JSONArray();
            int length = java.lang.reflect.Array.getLength(value);
            for (int i = 0; i < length; i++) {
                array.put(value(java.lang.reflect.Array.get(value, i)));
            }
            return array;
        }
        return (value == null) ? JSONObject.NULL : value;
    }
}
