/*
 * Stores quiz questions in one SQLite table, named by the value of the Question field, with the
 * other column names taken from the public String fields. getQuestion first syncs from the server
 * when online: JsonUtils.GetQuestion calls back into GetMaxQuestionDate and InsertQuestion. It
 * then reads every row into QuestionDetails objects. InsertQuestion updates or inserts by server
 * ID, checking each row with isQuestionRecordExists. On an upgrade the table is dropped and
 * recreated, so stored questions are lost. Most methods close the database they opened.
 */
package com.alvario.cat.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alvario.cat.globalvariable.Global;
import com.alvario.cat.json.JsonUtils;
import com.alvario.cat.json.Question;
import com.alvario.cat.json.QuestionDetails;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;

    private static String Database_Name = "cat.db";

    /**
     * These values double as column names. Changing one affects only newly created tables, since
     * createTable runs only on first creation or on a version bump.
     */
    public String ID = "ID";
    public String TestID = "TestID";
    /**
     * "Question" names both the table and its text column.
     */
    public String  Question = "Question";
    public String  Option1 = "Option1";
    public String  Option2 = "Option2";
    public String  Option3 = "Option3";
    public String  Option4 = "Option4";
    public String ANS = "ANS";
    public String Date = "Date";

    public DatabaseHandler(Context context) {
        super(context, Database_Name, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping comes first, so recreating never collides with the old table.
        dropTable(db);
        createTable(db);
    }

    public void dropTable(SQLiteDatabase db) {
        String Drop = "DROP TABLE IF EXISTS " + Question;
        db.execSQL(Drop);
    }

    private void createTable(SQLiteDatabase db) {
            // Because ID is INTEGER PRIMARY KEY, it aliases the rowid and holds server IDs
            // directly. TestID has INTEGER affinity, so numeric strings are stored as integers.
            db.execSQL("create table " + Question + "( " + ID
                    + " INTEGER PRIMARY KEY, " + TestID + " INTEGER, " + Question
                    + " TEXT, " +
                    Option1 + " TEXT, " +
                    Option2 + " TEXT, " +
                    Option3 + " TEXT, " +
                    Option4 + " TEXT, " +
                    ANS + " TEXT, " +  Date + " TEXT );");


    }

    public String GetMaxQuestionDate(){



        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();

        // MAX on TEXT compares strings, so the result is the latest date only if stored dates sort
        // in time order.
        String GetMaxDate = "SELECT MAX(" + Date + ") AS " + Date + " FROM " + Question ;
        Cursor cursor = sqLiteDatabase.rawQuery(GetMaxDate, null);
        String maxDate = "";
        // An aggregate without GROUP BY returns one row. On an empty table its value is null, so
        // this method returns null rather than "", a case GetQuestion handles.
        if(cursor.getCount()>0)
        {
            while(cursor.moveToNext()) {
                maxDate = cursor.getString(cursor.getColumnIndex("Date"));
            }
        }
        cursor.close();
        return maxDate;
    }

    public List<QuestionDetails> getQuestion() {

        // The sync runs on the calling thread before reading. When offline, the cached rows are
        // returned unchanged.
        if(Global.connectionDetector.isConnectingToInternet()){
            JsonUtils.GetQuestion();
        }

        SQLiteDatabase sd = getReadableDatabase();
        // This reads all columns and all rows, with no sort order.
        Cursor cursor = sd.query(Question, null, null, null, null, null, null);
        List<QuestionDetails> question = new ArrayList<>();
        // An empty table skips the loop and returns an empty list.
        if (cursor.moveToNext()) {
            do {
                QuestionDetails que = new QuestionDetails();
                que.ID = cursor.getInt(cursor.getColumnIndex(ID));
                que.TestID = cursor.getString(cursor.getColumnIndex(TestID));
                que.Question = cursor.getString(cursor.getColumnIndex(Question));
                que.Option1 = cursor.getString(cursor.getColumnIndex(Option1));
                que.Option2 = cursor.getString(cursor.getColumnIndex(Option2));
                que.Option3 = cursor.getString(cursor.getColumnIndex(Option3));
                que.Option4 = cursor.getString(cursor.getColumnIndex(Option4));
                que.ANS = cursor.getString(cursor.getColumnIndex(ANS));
                que.Date = cursor.getString(cursor.getColumnIndex(Date));
                question.add(que);

            } while (cursor.moveToNext());
        }
        cursor.close();
        // Closing is allowed here, because the helper reopens the database on the next get call.
        sd.close();
        return question;
    }

    public void InsertQuestion(Question question){
        SQLiteDatabase sd = getWritableDatabase();
        for(QuestionDetails que : question.Questions){
            ContentValues cv = new ContentValues();

            cv.put(TestID, que.TestID);
            cv.put(Question, que.Question);
            cv.put(Option1, que.Option1);
            cv.put(Option2, que.Option2);
            cv.put(Option3, que.Option3);
            cv.put(Option4, que.Option4);
            cv.put(ANS, que.ANS);
            cv.put(Date, que.Date);

            // There is no transaction, so each row commits on its own. The existence check asks
            // the helper for the database that is already open.
            if (isQuestionRecordExists(que.ID)) {sd.update(Question, cv,
                    ID + " = ?", new String[]{String.valueOf(que.ID)});
            } else {
                // The ID is set only for inserts; an update matches on it and leaves it unchanged.
                cv.put(ID, que.ID);
                sd.insert(Question, null, cv);
            }
        }
        sd.close();
    }

    public boolean isQuestionRecordExists(int questionId) {

        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();

        // The int is placed directly in the SQL; any returned row means the ID exists.
        String GetQuestionId = "SELECT " + ID + " FROM " + Question  +
                " WHERE " + ID + "=" + questionId;

        Cursor cursor = sqLiteDatabase.rawQuery(GetQuestionId, null);

        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        }

        cursor.close();
        return false;

    }


    /**
     * The table stays but all rows go. The next sync then sends no Date and asks for the test's
     * full question list.
     */
    public void DeleteAllQuestion(){
        SQLiteDatabase sd = getWritableDatabase();
        String s = "DELETE FROM " + Question ;
        sd.execSQL(s);
        sd.close();
    }

}
