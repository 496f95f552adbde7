/*
 * Defines and versions the SQLite schema for a single ads table. It creates the table on first
 * open and migrates older databases step by step to version 3. It also turns on foreign key
 * enforcement whenever a writable connection opens.
 */
package com.dalrirex.adswappsstudio.ddbb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBAdCreate extends SQLiteOpenHelper {

    private static final String NAME_DB = "ad_dalrirex.db";
    /**
     * Raising this number makes the helper call onUpgrade with the stored version. Any new column
     * must be added both to the create statement and to a guarded step in onUpgrade.
     */
    private static final int VERSION_DB = 3;
    private static final String TABLE_ADS = "ads";
    private static final String AD_ID = "id";
    private static final String AD_NAME = "name";
    private static final String AD_IMAGE = "image";
    private static final String AD_DATE_PUBLISH = "datePublish";
    private static final String AD_DATE_EXPIER = "dateExpire";
    private static final String AD_RANGE_HOURS = "hours";
    private static final String AD_COUNTRIES = "countries";
    private static final String AD_PERCENT_SHOW = "percent";
    private static final String AD_URL = "url";

    //TABLA ADS
    private final String CREATE_TABLE_ADS = "CREATE TABLE " + TABLE_ADS + "(" +
            AD_ID + " TEXT PRIMARY KEY NOT NULL," +
            AD_NAME + " TEXT NOT NULL," +
            AD_IMAGE + " TEXT NOT NULL," +
            AD_DATE_PUBLISH + " TEXT NOT NULL," +
            AD_DATE_EXPIER + " TEXT NOT NULL," +
            AD_RANGE_HOURS + " TEXT," +
            AD_COUNTRIES + " TEXT," +
            AD_PERCENT_SHOW + " INTEGER DEFAULT 0," +
            AD_URL + " TEXT NOT NULL);";

    public DBAdCreate(Context context) {
        super(context, NAME_DB, null, VERSION_DB);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_ADS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps are separate ifs, not else-if, so they add up. A version 1 database runs both
        // blocks and gains hours and countries, then percent. It ends with the same columns as a
        // freshly created table.
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE "+TABLE_ADS+" ADD "+AD_RANGE_HOURS+" TEXT DEFAULT NULL;");
            db.execSQL("ALTER TABLE "+TABLE_ADS+" ADD "+AD_COUNTRIES+" TEXT DEFAULT NULL;");
        }
        if (oldVersion < 3) {
            db.execSQL("ALTER TABLE "+TABLE_ADS+" ADD "+AD_PERCENT_SHOW+" INTEGER DEFAULT 0;");
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }
}
