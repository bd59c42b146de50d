package jp.co.ixdadex.healthcare.matSystem.tanking;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.co.ixdadex.healthcare.matSystem.util.StorageTables;

/**
 * Stores records to upload, per project/dataset/table name: new records wait in the insert queue
 * (the "|cache" store); a record whose upload failed is moved to the tank (the store of the name
 * itself) for a later upload. Each store keeps at most the size set with
 * BigQueryREST.setTankingMaxSize, dropping its oldest records.
 */
public final class TankingStore {
    private static final String CACHE_SUFFIX = "|cache";

    private TankingStore() {
    }

    /** The store name of a project, dataset and table. */
    public static String buildName(String projectId, String datasetId, String tableId) {
        return projectId + "/" + datasetId + "/" + tableId;
    }

    /** Applies the size limit to a store opened by the first insert. */
    public static void prepare(Context context, String name) {
        applyMaxSize(context, name);
    }

    /** Moves the insert queue a previous run left behind into the tank. */
    public static synchronized void setUp(Context context, String name) {
        Cursor cursor = query(context, name + CACHE_SUFFIX, false);
        try {
            while (cursor.moveToNext()) {
                tankInsertData(context, name, cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
    }

    /** Queues a new record for upload. */
    public static synchronized void push(Context context, String name, String json) {
        ContentValues values = new ContentValues();
        values.put("json", json);
        db(context).insert(StorageTables.table(name + CACHE_SUFFIX), null, values);
        applyMaxSize(context, name + CACHE_SUFFIX);
    }

    /** Removes every record of a store. */
    public static synchronized void clear(Context context, String name) {
        db(context).delete(StorageTables.table(name), null, null);
    }

    /** @return the number of records in a store */
    public static synchronized int count(Context context, String name) {
        Cursor cursor = query(context, name, false);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /** Drops the oldest records beyond the store's limit (preferences "TankingMaxSize|name"). */
    public static synchronized void applyMaxSize(Context context, String name) {
        int maxSize = context.getSharedPreferences("Elvodor Firestore Rest Api", Context.MODE_PRIVATE)
                .getInt("TankingMaxSize|" + name, -1);
        if (maxSize < 0) {
            return;
        }
        Cursor cursor = query(context, name, true);
        try {
            if (cursor.moveToPosition(maxSize)) {
                db(context).delete(StorageTables.table(name), "id <= ?", new String[]{String.valueOf(cursor.getLong(0))});
            }
        } finally {
            cursor.close();
        }
    }

    /** @return the oldest record of the insert queue, or null */
    public static String getInsertData(Context context, String name) {
        return oldest(context, name + CACHE_SUFFIX);
    }

    /** @return the id of that record */
    public static long getInsertId(Context context, String name, String json) {
        return idOf(context, name + CACHE_SUFFIX, json);
    }

    /** @return the oldest record of the tank, or null */
    public static String getTankData(Context context, String name) {
        return oldest(context, name);
    }

    /** @return the id of that record */
    public static long getTankId(Context context, String name, String json) {
        return idOf(context, name, json);
    }

    /** Moves a record from the insert queue to the tank. */
    public static synchronized void tankInsertData(Context context, String name, long id) {
        SQLiteDatabase db = db(context);
        String[] args = {String.valueOf(id)};
        Cursor cursor = db.query(StorageTables.table(name + CACHE_SUFFIX), new String[]{"json"}, "id = ?", args,
                null, null, null);
        try {
            if (cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put("json", cursor.getString(0));
                db.insert(StorageTables.table(name), null, values);
                db.delete(StorageTables.table(name + CACHE_SUFFIX), "id = ?", args);
            }
        } finally {
            cursor.close();
        }
        applyMaxSize(context, name);
    }

    /** Removes an uploaded record from the insert queue. */
    public static synchronized void removeInsertData(Context context, String name, long id) {
        db(context).delete(StorageTables.table(name + CACHE_SUFFIX), "id = ?", new String[]{String.valueOf(id)});
    }

    /** Removes an uploaded record from the tank. */
    public static synchronized void removeTankData(Context context, String name, long id) {
        db(context).delete(StorageTables.table(name), "id = ?", new String[]{String.valueOf(id)});
    }

    private static synchronized String oldest(Context context, String store) {
        Cursor cursor = query(context, store, false);
        try {
            return cursor.moveToFirst() ? cursor.getString(1) : null;
        } finally {
            cursor.close();
        }
    }

    private static synchronized long idOf(Context context, String store, String json) {
        Cursor cursor = db(context).query(StorageTables.table(store), new String[]{"id"}, "json = ?",
                new String[]{json}, null, null, "id", "1");
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    private static Cursor query(Context context, String store, boolean newestFirst) {
        return db(context).query(StorageTables.table(store), new String[]{"id", "json"}, null, null, null, null,
                newestFirst ? "id DESC" : "id");
    }

    private static SQLiteDatabase db(Context context) {
        return StorageTables.database(context);
    }
}
