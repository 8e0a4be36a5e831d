/*
 * Creates and upgrades the SQLite database that keeps one row per document URI with its view state
 * (scale, vertical offset, reflow flag), a temp directory name, a timestamp, a local URI and an
 * extra text field. The package's manager class builds its queries from these column name
 * constants. Opening an existing database with an older version runs onUpgrade, which rebuilds the
 * table.
 */
package com.quatenix.office.persist;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DBHelper extends SQLiteOpenHelper {
    static final String TABLE = "history";
    static final String URI = "uri";
    static final String SCALE = "scale";
    static final String OFFSET_Y = "offset_y";
    static final String REFLOW = "reflow";
    static final String TEMP_DIR = "temp_dir";
    static final String DATE_TIME = "date_time";
    static final String LOCAL_URI = "local_uri"; //local path of file uri
    static final String ADDITIONAL_INFO = "info";
    static final String VERSION = "version";
    private static final String DB_NAME = "base";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases; onUpgrade only
     * acts when the old version is below 7.
     */
    private static final int DB_VERSION = 7;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        this.createTable(db);
    }

    private void createTable(SQLiteDatabase db) {
        // URI is the primary key, so each document has at most one row; temp_dir has no default
        // and must be supplied on insert.
        String CREATE_TABLE =
                " CREATE TABLE " + TABLE + " (" +
                        URI + " text PRIMARY KEY NOT NULL, " +
                        SCALE + " real DEFAULT 1.0 ,  " +
                        OFFSET_Y + " integer DEFAULT 0,  " +
                        REFLOW + " integer DEFAULT 0,  " +
                        TEMP_DIR + " text NOT NULL, " +
                        DATE_TIME + " integer NOT NULL DEFAULT 0 ," +   //현재 millisecond
                        LOCAL_URI + " text NOT NULL DEFAULT '' ," +
                        ADDITIONAL_INFO + " text NOT NULL DEFAULT ''" +
                        ") ; ";
        db.execSQL(CREATE_TABLE);
        // Indexes the timestamp so listing rows newest first can use it.
        db.execSQL("CREATE INDEX date_time_index ON " + TABLE + " ( " + DATE_TIME + " ) ;");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is dropped, not migrated, so every stored row from an older schema is lost.
        if (oldVersion < 7) {
            String DROP_TABLE = "DROP TABLE " + TABLE + " ; ";
            db.execSQL(DROP_TABLE);
            this.createTable(db);
        }
    }

}
