/*
 * SQLite store for notifications, kept in the notification table of notification.db, whose
 * autoincrement id keys deletes and read marks. Each method opens the database through
 * SQLiteOpenHelper, which runs onCreate to build the table on first use. Reads come back newest
 * first.
 */
package com.dratelor.yash.timetableditu.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dratelor.yash.timetableditu.model.Notification2;

import java.util.ArrayList;

public class NotificationStore extends SQLiteOpenHelper {

    /**
     * Every SQL string here is built from this name.
     */
    private static String TABLE_NAME = "notification";

    public NotificationStore(Context context) {
        // This is schema version 1. Raising the version runs onUpgrade, which drops the table and
        // every stored notification.
        super(context, "notification.db", null, 1);
    }

    public long insertNotification(Notification2 n) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("title", n.getTitle());
        contentValues.put("body", n.getBody());
        contentValues.put("readflag", n.getReadFlag());
        contentValues.put("date", n.getDate());
        contentValues.put("imageurl", n.getImageUrl());
        // The id column fills itself, so Notification2's id is not written. The call returns the
        // new row id, or -1 if the insert fails.
        return database.insert(TABLE_NAME, null, contentValues);
    }

    public long deleteNotification(int id) {
        SQLiteDatabase database = this.getWritableDatabase();
        // Returns the number of rows removed, which is 0 when no row has that id.
        return database.delete(TABLE_NAME, "id=?", new String[]{id + ""});
    }

    public long markAsRead(Notification2 n) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // Only readflag changes, and it is set to the literal YES.
        contentValues.put("readflag", "YES");
        return database.update(TABLE_NAME, contentValues, "id=?", new String[]{n.getId() + ""});
    }

    public ArrayList<Notification2> getAllNotifications() {
        ArrayList<Notification2> items = new ArrayList<>();
        SQLiteDatabase database = this.getReadableDatabase();
        // Ordering by id descending lists the newest first, because AUTOINCREMENT ids only grow
        // and are never reused.
        Cursor cursor = database.rawQuery("select * from " + TABLE_NAME + " order by id desc", null);
        // On an empty table moveToFirst fails and the cursor is already after last, so an empty
        // list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Arguments are passed in Notification2's constructor order: title, body, readflag,
            // date, imageurl, id.
            items.add(new Notification2(cursor.getString(cursor.getColumnIndex("title")),
                    cursor.getString(cursor.getColumnIndex("body")),
                    cursor.getString(cursor.getColumnIndex("readflag")),
                    cursor.getString(cursor.getColumnIndex("date")),
                    cursor.getString(cursor.getColumnIndex("imageurl")),
                    cursor.getInt(cursor.getColumnIndex("id"))));
            cursor.moveToNext();
        }
        cursor.close();
        return items;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists " + TABLE_NAME + "(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, title TEXT, body TEXT, readflag TEXT, date TEXT, imageurl TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists " + TABLE_NAME);
        onCreate(db);
    }
}
