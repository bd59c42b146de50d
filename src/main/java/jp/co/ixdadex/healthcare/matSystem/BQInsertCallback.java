package jp.co.ixdadex.healthcare.matSystem;

/**
 * Result of one record inserted with BigQueryREST.insert.
 */
public interface BQInsertCallback {
    /** The record was uploaded. */
    void onSuccess();

    /**
     * The upload failed; the record stays stored for the next upload.
     *
     * @param errorCode the last HTTP status (0 when no response came)
     */
    void onError(int errorCode);
}
