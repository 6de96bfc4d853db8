/*
 * Holds one day's eye-usage record (id, date, open count, time) and moves it between three forms:
 * a database Cursor row, ContentValues for writing, and a Parcel for passing between components.
 * setModelData fills the fields from a query row, getDbData builds the row to store, and CREATOR
 * rebuilds an object in the same field order that writeToParcel writes.
 */
package com.android.eyeshield.liet;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class EyeTimeModel implements Parcelable
{
    public static final Creator<EyeTimeModel> CREATOR = new Creator<EyeTimeModel>()
    {
        @Override
        public EyeTimeModel createFromParcel(Parcel source) {
            // Reads id, date, openTimes and time in exactly the order writeToParcel writes them;
            // changing one order without the other shifts every later field.
            EyeTimeModel model = new EyeTimeModel();
            model.setId(source.readInt());
            model.setDate(source.readString());
            model.setOpenTimes(source.readInt());
            model.setTime(source.readInt());

            return model;
        }

        @Override
        public EyeTimeModel[] newArray(int size) {
            return new EyeTimeModel[size];
        }
    };
    /**
     * Stays at -100 until setId or an ID column in setModelData sets it.
     */
    private int id = -100;
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }

    private int openTimes = 0;
    public int getOpenTimes() {
        return openTimes;
    }
    public void setOpenTimes(int openTimes) {
        this.openTimes = openTimes;
    }

    private int time = 0;
    public int getTime() {
        return time;
    }
    public void setTime(int time) {
        this.time = time;
    }

    private String date;
    public String getDate() {
        return date;
    }
    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(date);
        dest.writeInt(openTimes);
        dest.writeInt(time);
    }

    @Override
    public String toString() {
        return "id:" + id
                + ",date:" + date
                + ",openTimes:" + openTimes
                + ",time:" + time;
    }

    /**
     * Fills this object in place and returns it, and a null cursor gives null. Any column the
     * cursor lacks (getColumnIndex returns -1) leaves that field at its current value. The cursor
     * must already be positioned on a row.
     */
    public EyeTimeModel setModelData(Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        int index = cursor.getColumnIndex("ID");
        if (index != -1) {
            this.id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("EYE_OPEN_TIMES");
        if (index != -1) {
            this.openTimes = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("EYE_DATE");
        if (index != -1) {
            this.date = cursor.getString(index);
        }

        index = cursor.getColumnIndex("EYE_TIME");
        if (index != -1) {
            this.time = cursor.getInt(index);
        }

        return this;
    }

    /**
     * ID is not included; only date, time and open count are written, and date may be put as null.
     */
    public ContentValues getDbData() {
        ContentValues values = new ContentValues();
        values.put("EYE_DATE", this.date);
        values.put("EYE_TIME", this.time);
        values.put("EYE_OPEN_TIMES", this.openTimes);
        return values;
    }
}
