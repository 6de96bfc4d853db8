/*
 * Runs the reads and writes on the time table through one DatabaseHelper, mapping each cursor row
 * to an EyeTimeModel with setModelData. Each query opens the database, walks a raw cursor and
 * closes the cursor; insert and updateById close the database itself after writing. Every method
 * returns null or 0 when no database is obtained.
 */
package com.android.eyeshield.liet.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.android.eyeshield.liet.EyeTimeModel;

import java.util.ArrayList;
import java.util.List;

public class DbService {
    private static final String TAG = "EyeService";
    private final DatabaseHelper databaseHelper;

    public DbService(Context context) {
        databaseHelper = new DatabaseHelper(context);
    }

    /**
     * Synchronized on this service, so calls through one DbService do not open the helper's
     * database at the same time.
     */
    private synchronized SQLiteDatabase getReadableDatabase() {
        return databaseHelper.getReadableDatabase();
    }

    private synchronized SQLiteDatabase getWritableDatabase() {
        return databaseHelper.getReadableDatabase();
    }

    public List<EyeTimeModel> findAll() {
        SQLiteDatabase db = getReadableDatabase();

        // Null here, but an empty list when the table has no rows, so callers must handle both.
        if (db == null){
            return null;
        }
        List<EyeTimeModel> list = new ArrayList<>();
        // EYE_DATE is TEXT, so the order is by string comparison: "10" sorts before "9".
        String cmd = "SELECT * FROM " + DatabaseHelper.EyeDbColumns.TB_NAME + " ORDER BY " +
                DatabaseHelper.EyeDbColumns.COLUMN_DATE + " ASC";
        Cursor cursor = db.rawQuery(cmd,null);
        while(cursor!=null&&cursor.moveToNext()){
            EyeTimeModel eyeModel=new EyeTimeModel().setModelData(cursor);
            Log.i(TAG, "findAll data:" + eyeModel.toString());
            list.add(eyeModel);
        }

        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    public EyeTimeModel findEarliestDate() {
        SQLiteDatabase db = getReadableDatabase();

        if (db == null){
            return null;
        }
        EyeTimeModel eyeModel =null;
        String cmd = "SELECT * FROM " + DatabaseHelper.EyeDbColumns.TB_NAME + " ORDER BY " +
                DatabaseHelper.EyeDbColumns.COLUMN_DATE + " ASC";
        Cursor cursor = db.rawQuery(cmd,null);
        // Only the first row of the ascending order is read, giving the smallest EYE_DATE string,
        // or null when the table is empty.
        if(cursor!=null&&cursor.moveToNext()){
            eyeModel=new EyeTimeModel().setModelData(cursor);
        }

        if (cursor != null) {
            cursor.close();
        }
        return eyeModel;
    }

    public int findDataNum() {
        SQLiteDatabase db = getReadableDatabase();

        if (db == null){
            return 0;
        }
        int count=0;
        String cmd = "SELECT * FROM " + DatabaseHelper.EyeDbColumns.TB_NAME;
        Cursor cursor = db.rawQuery(cmd,null);
        // Counts by stepping through every row, so three rows give 3.
        while(cursor!=null&&cursor.moveToNext()){
            new EyeTimeModel().setModelData(cursor);
            count++;
        }

        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /**
     * 插入数据
     * @param values 数据内容
     * @return ID：新插入行的id
     */
    public long insert(ContentValues values){
        long id = 0;
        SQLiteDatabase db = getWritableDatabase();
        if(db == null){
            return 0;
        }
        // SQLiteDatabase.insert gives -1 on failure, which is passed back unchanged; 0 means no
        // database was obtained.
        id=db.insert(DatabaseHelper.EyeDbColumns.TB_NAME, null,values);
        // Closing here is undone on the next call, as the helper reopens the database when asked
        // for it again.
        db.close();
        return id;
    }

    /**
     * Returns the number of rows changed. It is 0 when values or id is null, or when the update
     * threw and the exception was only printed.
     */
    public long updateById(ContentValues values, Integer id) {
        long count = 0;
        if (values == null) {
            return 0;
        }
        if (id == null) {
            return 0;
        }
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return 0;
        }
        try {
            // ID is the primary key, so at most one row matches and the count is 0 or 1.
            count = db.update(DatabaseHelper.EyeDbColumns.TB_NAME, values,
                    DatabaseHelper.EyeDbColumns.COLUMN_ID + "=?",
                    new String[] { String.valueOf(id) });
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
        return count;
    }


    public EyeTimeModel getEyeByDate(String date) {
        SQLiteDatabase db = getReadableDatabase();

        if (db == null){
            return null;
        }
        String cmd = "SELECT * FROM " + DatabaseHelper.EyeDbColumns.TB_NAME +
                " WHERE " + DatabaseHelper.EyeDbColumns.COLUMN_DATE + " = ? ";
        // A null date passes String.valueOf as an Object and becomes the text "null", so it
        // matches only rows storing that text.
        Cursor cursor = db.rawQuery(cmd, new String[] {
                String.valueOf(date)
        });

        // Only the first matching row is returned when several share the date; the cursor is
        // closed before returning.
        if (cursor != null && cursor.moveToNext()) {
            EyeTimeModel eyeModel = new EyeTimeModel().setModelData(cursor);
            Log.i("getEyeByDate", "date:" + eyeModel.toString());
            cursor.close();
            return eyeModel;
        }

        if (cursor != null) {
            cursor.close();
        }

        return null;
    }

}
