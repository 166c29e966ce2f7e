/*
 * Keeps ad settings in an SQLite database named appcontrol, in one config table keyed by a text
 * libelle with an integer status. SQLiteOpenHelper calls onCreate on the first open and onUpgrade
 * when DATABASE_VERSION rises. updateConfig writes one row per call through the helper's cached
 * writable database.
 */
package net.dorvatix.appcontrol.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHandler extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "appcontrol";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_CONFIG = "config";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_CONFIG + " (libelle TEXT PRIMARY KEY, status INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, and every stored status with it, before recreating
        // it empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONFIG);
        onCreate(db);
    }

    // One row per libelle: a later status replaces the earlier one
    public void updateConfig(String libelle, int status) {
        ContentValues values = new ContentValues();
        values.put("libelle", libelle);
        values.put("status", status);
        getWritableDatabase().insertWithOnConflict(TABLE_CONFIG, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
