/*
 * Defines the SQLite file eye.db and its single time table, creating the table when the helper
 * first opens a database that has none; the nested column names are shared with the code that
 * queries the table.
 */
package com.android.eyeshield.liet.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade
     * rather than onCreate when it is higher.
     */
    public static final int DB_VERSION = 1;
    public static final String TABLE_NAME_TIME = "time";
    public static final String DB_NAME ="eye.db";

    public interface EyeDbColumns {
        /**
         * Must equal TABLE_NAME_TIME, since the table is created under that name but queried under
         * this one.
         */
        public static final String TB_NAME = "time";
        //ID,次数，日期，时间
        public static final String COLUMN_ID = "ID";
        public static final String COLUMN_OPENS = "EYE_OPEN_TIMES";
        public static final String COLUMN_DATE = "EYE_DATE";
        public static final String COLUMN_TIME = "EYE_TIME";
    }
    public DatabaseHelper(Context context) {
        super(context,DB_NAME,null,DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Create tables
        createTimeTable(db);
    }

    private void createTimeTable(SQLiteDatabase db) {
        String str = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_TIME +
                "(" +
                EyeDbColumns.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                EyeDbColumns.COLUMN_OPENS + " INTEGER DEFAULT 0," +
                EyeDbColumns.COLUMN_DATE + " TEXT," +
                EyeDbColumns.COLUMN_TIME + " INTEGER DEFAULT 0" +
                ")";
        db.execSQL(str);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
