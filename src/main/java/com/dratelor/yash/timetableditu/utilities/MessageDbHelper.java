/*
 * Keeps Message objects in a local SQLite table looked up by a text key, with insert, delete by
 * key, existence check and full read. The table has no unique constraint and insertMessage does no
 * check of its own, so callers can use hasMessage before inserting to avoid duplicate keys.
 * removeIfHidden deletes the stored rows of a message whose show flag is "false".
 */
package com.dratelor.yash.timetableditu.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dratelor.yash.timetableditu.model.Message;

import java.util.ArrayList;

public class MessageDbHelper extends SQLiteOpenHelper {



    private static String DB_NAME = "message.db";
    private static String TABLE_NAME = "message";
    private static String COLUMN_NAME = "name";
    private static String COLUMN_TEXT = "text";
    private static String COLUMN_STIME = "stime";
    private static String COLUMN_SENDER = "sender";
    private static String COLUMN_KEY = "key";
    private static String COLUMN_SHOW = "show";




    public MessageDbHelper(Context context) {
        // Schema version 9; changing it runs onUpgrade, which drops every cached message.
        super(context,DB_NAME,null,9);
    }

    public long insertMessage(Message m) {

        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_KEY, m.getKey());
        contentValues.put(COLUMN_NAME, m.getName());
        contentValues.put(COLUMN_TEXT, m.getText());
        contentValues.put(COLUMN_STIME, m.getStime());
        contentValues.put(COLUMN_SENDER, m.getUsername());
        contentValues.put(COLUMN_SHOW, m.getShow());
        return database.insert(TABLE_NAME, null, contentValues);
    }

    public long deleteMessage(String myKey){
        SQLiteDatabase database = this.getWritableDatabase();
        // Removes every row with that key, including duplicates, and returns how many were
        // deleted.
        return database.delete(TABLE_NAME,COLUMN_KEY+"=?",new String[]{myKey});
    }

    public ArrayList<Message> getAllMessages(){

        ArrayList<Message> items = new ArrayList<>();
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery("select * from " + TABLE_NAME , null );

        // The result of moveToFirst is ignored; on an empty cursor isAfterLast is already true, so
        // the loop body never runs and an empty list is returned.
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            String key = cursor.getString(cursor.getColumnIndex(COLUMN_KEY));
            String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
            String text = cursor.getString(cursor.getColumnIndex(COLUMN_TEXT));
            String sender = cursor.getString(cursor.getColumnIndex(COLUMN_SENDER));
            String showFlag = cursor.getString(cursor.getColumnIndex(COLUMN_SHOW));
            // stime is declared INT in the table and read back as a long.
            long stime = cursor.getLong(cursor.getColumnIndex(COLUMN_STIME));

            // The constructor takes key, text, name, sender, stime, showFlag, which is not the
            // column order, so the variables are reordered here.
            Message message = new Message(key,text,name,sender,stime,showFlag);
            items.add(message);
            cursor.moveToNext();
        }
        cursor.close();
        return items;
    }

    public boolean hasMessage(Message m){

        SQLiteDatabase database = this.getReadableDatabase();
        // The key goes in as a bind argument rather than being concatenated into the SQL.
        Cursor cursor = database.rawQuery("select key from " + TABLE_NAME + " where key = ? ", new String[]{m.getKey()});

        // True means at least one row holds the key; both branches close the cursor and the
        // database before returning.
        if(cursor.moveToFirst()){
            cursor.close();
            database.close();
            return true;
        }
        else{
            cursor.close();
            database.close();
            return false;
        }

    }

    public void removeIfHidden(Message m){

        // Only the exact string "false" triggers deletion; any other value, such as "true", leaves
        // the rows in place.
        if(m.getShow().equals("false")){
            deleteMessage(m.getKey());
        }

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // key has no primary key or unique constraint, so several rows can share a key.
        db.execSQL("create table if not exists " + TABLE_NAME + "(key TEXT,name TEXT,text TEXT,sender TEXT, stime INT,show TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists " + TABLE_NAME);
        onCreate(db);
    }
}
