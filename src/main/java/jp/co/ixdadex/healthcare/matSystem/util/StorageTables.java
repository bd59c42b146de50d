package jp.co.ixdadex.healthcare.matSystem.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of the record stores: one table per store name, rows (id, json) in insert order.
 */
public final class StorageTables {
    private static SQLiteOpenHelper helper = null;

    private StorageTables() {
    }

    /**
     * Creates the table of a store if it does not exist.
     */
    public static synchronized void create(Context context, String name) {
        database(context).execSQL("CREATE TABLE IF NOT EXISTS " + table(name)
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT NOT NULL)");
    }

    /**
     * @return the open database
     */
    public static synchronized SQLiteDatabase database(Context context) {
        if (helper == null) {
            helper = new SQLiteOpenHelper(context.getApplicationContext(), "matSystem.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    /**
     * @return the quoted table name of a store
     */
    public static String table(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
