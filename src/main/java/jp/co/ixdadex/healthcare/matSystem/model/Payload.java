package jp.co.ixdadex.healthcare.matSystem.model;

/**
 * One stored record being uploaded.
 */
public class Payload {
    /** The record as JSON. */
    public final String json;
    /** Its row id in its store. */
    public final long id;
    /** true: from the insert queue, false: from the tank. */
    public final boolean isInsert;

    public Payload(String json, long id, boolean isInsert) {
        this.json = json;
        this.id = id;
        this.isInsert = isInsert;
    }
}
