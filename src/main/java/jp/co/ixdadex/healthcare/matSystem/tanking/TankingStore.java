package jp.co.ixdadex.healthcare.matSystem.tanking;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.co.ixdadex.healthcare.matSystem.util.StorageTables;

/**
 * Stored records of one project/dataset/table name, oldest first, in two tables of
 * {@link StorageTables}: the insert store "name|cache" holds records not yet sent, and the tank
 * "name" holds records whose upload failed, kept for the next try.
 */
public class TankingStore {
    /** App setting id, shared with BigQueryREST. */
    private static final String P_ID = "Elvodor Firestore Rest Api";
    /** Key prefix of a store's maximum size. */
    private static final String K_TANK = "TankingMaxSize";
    private static final String CACHE_SUFFIX = "|cache";

    /**
     * Returns the store name of a table: "project.dataset.table".
     */
    public static String buildName(final String projectId, final String datasetId,
            final String tableId) {
        return projectId + "." + datasetId + "." + tableId;
    }

    /**
     * Readies a store for use: trims it to its maximum size.
     */
    public static void prepare(final Context context, final String name) {
        applyMaxSize(context, name);
    }

    /**
     * Moves the records that an earlier run left unsent in the insert store into the tank.
     * @param name tank name
     */
    public static void setUp(final Context context, final String name) {
        SQLiteDatabase db = open(context, name);
        db.beginTransaction();
        try {
            db.execSQL("INSERT INTO " + StorageTables.table(name) + " (json) SELECT json FROM "
                    + StorageTables.table(name + CACHE_SUFFIX) + " ORDER BY id");
            db.execSQL("DELETE FROM " + StorageTables.table(name + CACHE_SUFFIX));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        applyMaxSize(context, name);
    }

    /**
     * Stores a record in the insert store of a table.
     * @param name tank name
     * @param json the record as JSON text
     */
    public static void push(final Context context, final String name, final String json) {
        open(context, name + CACHE_SUFFIX).execSQL("INSERT INTO "
                + StorageTables.table(name + CACHE_SUFFIX) + " (json) VALUES (?)",
                new Object[] {json});
        applyMaxSize(context, name + CACHE_SUFFIX);
    }

    /**
     * Removes all records of a store.
     */
    public static void clear(final Context context, final String name) {
        open(context, name).execSQL("DELETE FROM " + StorageTables.table(name));
    }

    /**
     * Returns the number of records in a store.
     */
    public static int count(final Context context, final String name) {
        Cursor c = open(context, name).rawQuery("SELECT COUNT(*) FROM "
                + StorageTables.table(name), null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /**
     * Deletes the oldest records of a store beyond the maximum size set for it
     * (setting "TankingMaxSize|name"); without a setting the store has no limit.
     */
    public static void applyMaxSize(final Context context, final String name) {
        int max = context.getSharedPreferences(P_ID, Context.MODE_PRIVATE)
                .getInt(K_TANK + '|' + name, -1);
        if (max >= 0) {
            String table = StorageTables.table(name);
            open(context, name).execSQL("DELETE FROM " + table + " WHERE id NOT IN (SELECT id FROM "
                    + table + " ORDER BY id DESC LIMIT ?)", new Object[] {max});
        }
    }

    /**
     * Returns the oldest record of the insert store, or null when it is empty.
     */
    public static String getInsertData(final Context context, final String key) {
        return oldest(context, key + CACHE_SUFFIX);
    }

    /**
     * Returns the id of the oldest record with this JSON in the insert store, or -1.
     */
    public static long getInsertId(final Context context, final String key, final String json) {
        return idOf(context, key + CACHE_SUFFIX, json);
    }

    /**
     * Returns the oldest record of the tank, or null when it is empty.
     */
    public static String getTankData(final Context context, final String key) {
        return oldest(context, key);
    }

    /**
     * Returns the id of the oldest record with this JSON in the tank, or -1.
     */
    public static long getTankId(final Context context, final String key, final String json) {
        return idOf(context, key, json);
    }

    /**
     * Moves a record from the insert store into the tank, to be sent on a later try.
     */
    public static void tankInsertData(final Context context, final String key, final long id) {
        SQLiteDatabase db = open(context, key);
        db.beginTransaction();
        try {
            db.execSQL("INSERT INTO " + StorageTables.table(key) + " (json) SELECT json FROM "
                    + StorageTables.table(key + CACHE_SUFFIX) + " WHERE id = ?", new Object[] {id});
            db.execSQL("DELETE FROM " + StorageTables.table(key + CACHE_SUFFIX) + " WHERE id = ?",
                    new Object[] {id});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        applyMaxSize(context, key);
    }

    /**
     * Removes a sent record from the insert store.
     */
    public static void removeInsertData(final Context context, final String key, final long id) {
        remove(context, key + CACHE_SUFFIX, id);
    }

    /**
     * Removes a sent record from the tank.
     */
    public static void removeTankData(final Context context, final String key, final long id) {
        remove(context, key, id);
    }

    /** Opens the stores' database, creating the store's table when it is missing. */
    private static SQLiteDatabase open(final Context context, final String name) {
        StorageTables.create(context, name);
        return StorageTables.open(context);
    }

    private static String oldest(final Context context, final String name) {
        Cursor c = open(context, name).rawQuery("SELECT json FROM " + StorageTables.table(name)
                + " ORDER BY id LIMIT 1", null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    private static long idOf(final Context context, final String name, final String json) {
        Cursor c = open(context, name).rawQuery("SELECT id FROM " + StorageTables.table(name)
                + " WHERE json = ? ORDER BY id LIMIT 1", new String[] {json});
        try {
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
    }

    private static void remove(final Context context, final String name, final long id) {
        open(context, name).execSQL("DELETE FROM " + StorageTables.table(name) + " WHERE id = ?",
                new Object[] {id});
    }
}
