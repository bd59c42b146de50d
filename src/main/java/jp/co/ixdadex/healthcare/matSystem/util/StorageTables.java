package jp.co.ixdadex.healthcare.matSystem.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The SQLite tables of the record stores: one table per store name, all in one database of the
 * app, opened once and shared by all threads.
 */
public final class StorageTables {
    /** Database file of the stores. */
    private static final String DB_NAME = "matSystem.db";
    /** The open database. */
    private static SQLiteDatabase db = null;

    private StorageTables() {
    }

    /**
     * Creates the table of a store if it does not exist yet. Each row is one record as JSON, its
     * id growing with insertion order.
     * @param context application context
     * @param name store name
     */
    public static void create(final Context context, final String name) {
        open(context).execSQL("CREATE TABLE IF NOT EXISTS " + table(name)
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT NOT NULL)");
    }

    /**
     * Returns the database of the stores, opening it when it is not open or lies elsewhere than
     * the context's database path.
     * @param context application context
     */
    public static synchronized SQLiteDatabase open(final Context context) {
        String path = context.getDatabasePath(DB_NAME).getPath();
        if (db == null || !db.isOpen() || !path.equals(db.getPath())) {
            db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        }
        return db;
    }

    /**
     * Returns the table name of a store as a quoted SQL identifier.
     * @param name store name
     */
    public static String table(final String name) {
        return '"' + name.replace("\"", "\"\"") + '"';
    }
}
