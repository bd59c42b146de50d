package jp.co.ixdadex.healthcare.matSystem;

/**
 * Result of the upload of a record given to {@link BigQueryREST#insert}.
 */
public interface BQInsertCallback {

    /** Called when the server accepted the record (HTTP 200). */
    void onSuccess();

    /**
     * Called when every attempt failed; the record stays stored for the next upload.
     * @param status the last HTTP status, or 0 when no response came
     */
    void onError(int status);
}
