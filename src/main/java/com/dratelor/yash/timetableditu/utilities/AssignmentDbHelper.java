/*
 * Stores assignment items in a local SQLite table and converts between rows and AssignmentItem
 * objects. Each public method opens the database through getWritableDatabase or
 * getReadableDatabase, and that first open makes SQLiteOpenHelper run onCreate for a new file or
 * onUpgrade when the stored version differs from the one passed to super.
 */
package com.dratelor.yash.timetableditu.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dratelor.yash.timetableditu.model.AssignmentItem;

import java.util.ArrayList;

public class AssignmentDbHelper extends SQLiteOpenHelper {

    private Context context;

    public AssignmentDbHelper(Context context) {
        // Schema version 2; raising it runs onUpgrade, which discards every stored assignment.
        super(context, "assignment.db", null, 2);
        this.context = context;
    }

    public long deleteAssignment(int id){
        SQLiteDatabase database = this.getWritableDatabase();
        // The int id is turned into a string bind argument; the result is the number of rows
        // removed, 0 when no row has that id.
        return database.delete("assignment","id=?",new String[]{id+""});
    }

    public long insertAssignment(AssignmentItem item) {

        SQLiteDatabase database = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("subject", item.getSubject());
        contentValues.put("asg", item.getAssignment());
        contentValues.put("submitdate", item.getSubmitDate());
        contentValues.put("notid",item.getNotificationId());
        contentValues.put("complete", item.getComplete());
        // The id column is autoincremented, so it is not put here; insert returns the new row id,
        // or -1 if the insert fails.
        return database.insert("assignment", null, contentValues);
    }

    public ArrayList<AssignmentItem> getAllAssignments(){

        ArrayList<AssignmentItem> items = new ArrayList<>();
        SQLiteDatabase database = this.getReadableDatabase();

        Cursor cursor = database.rawQuery("Select * from assignment",null);
        // On an empty table moveToFirst returns false and the method returns an empty list.
        if(cursor.moveToFirst()){
            while(!cursor.isAfterLast()){
                String subject = cursor.getString(cursor.getColumnIndex("subject"));
                String asg = cursor.getString(cursor.getColumnIndex("asg"));
                String submitdate = cursor.getString(cursor.getColumnIndex("submitdate"));
                String complete = cursor.getString(cursor.getColumnIndex("complete"));
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                int notid = cursor.getInt(cursor.getColumnIndex("notid"));
                // The fourth argument is always an empty string, because the table's datetime
                // column is neither written by insertAssignment nor read here.
                AssignmentItem ai = new AssignmentItem(id,subject,asg,"",submitdate,complete,notid);
                items.add(ai);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return items;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists assignment(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, subject TEXT, asg TEXT,complete TEXT, datetime TEXT, submitdate TEXT,notid INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops and recreates the table whatever the old and new versions are, so all rows are
        // lost on any version change.
        db.execSQL("drop table if exists assignment");
        onCreate(db);
    }
}
