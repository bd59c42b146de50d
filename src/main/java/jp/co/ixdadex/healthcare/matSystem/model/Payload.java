package jp.co.ixdadex.healthcare.matSystem.model;

/**
 * One stored record taken out for upload.
 */
public class Payload {
    /** The record as JSON text. */
    public final String json;
    /** Its row id in the store it came from. */
    public final long id;
    /** true when it came from the insert store, false when from the tank. */
    public final boolean isInsert;

    /**
     * @param json the record as JSON text
     * @param id its row id in the store it came from
     * @param isInsert true for the insert store, false for the tank
     */
    public Payload(String json, long id, boolean isInsert) {
        this.json = json;
        this.id = id;
        this.isInsert = isInsert;
    }
}
