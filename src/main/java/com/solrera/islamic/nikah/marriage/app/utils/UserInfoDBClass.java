/*
 * SQLite helper keeping three local tables: favourite users, received proposals with an IsAllow
 * status, and sent proposals. Each insert opens a writable database and uses insertOrThrow,
 * reporting false when a UNIQUE column already holds the value. The readers run SELECT * and map
 * columns by position. Because of that, the column order in onCreate must stay in step with every
 * getString index. Most methods close the database after use, and the shared db field is
 * reassigned on each call rather than kept open.
 */
package com.solrera.islamic.nikah.marriage.app.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.solrera.islamic.nikah.marriage.app.models.MessageInfo;
import com.solrera.islamic.nikah.marriage.app.models.User.User;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserInfoDBClass extends SQLiteOpenHelper {


    // Database Version
    private static final int DATABASE_VERSION = 1;
    private static final String TAG = UserInfoDBClass.class.getSimpleName();

    // Database Name
    private static final String DATABASE_NAME = "FavouriteUserDB";

    // MyFavourites table name
    private static final String TABLE_NAME = "MyFavourites";

    // MyProposals table name
    private static final String TABLE_NAME_PROPOSALS = "MyProposals";

    // SentProposals table name
    private static final String TABLE_SENT_PROPOSALS = "SentProposals";


    // MyFavourites Table Columns names
    public static final String ID = "ID";
    public static final String USER_ID = "UserID";
    public static final String PROFILE_ID = "ProfileID";
    public static final String USER_FNAME = "Fname";
    public static final String USER_LNAME = "Lname";
    public static final String USER_GENDER = "Gender";
    public static final String USER_AGE = "Age";
    public static final String USER_CITY = "City";
    public static final String USER_COUNTRY = "Country";
    public static final String USER_ABOUT_SELF = "AboutSelf";
    public static final String USER_DEFAULT_PHOTO = "DefaultPhoto";


    // MyProposals Table Columns names
    public static final String SENDER_USER_ID = "SenderID";
    public static final String IS_ALLOW = "IsAllow";


    // SentProposals Table Columns names
    public static final String RECEIVER_ID = "RECEIVER_ID";
    public static final String USER_NAME = "full_name";
    public static final String MESSAGE = "message";
    public static final String SENT_DATE = "SentDate";

    SQLiteDatabase db;


    public UserInfoDBClass(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column positions: ID 0, UserID 1 through DefaultPhoto 10, matching getFavourites. UserID
        // is UNIQUE, so the same user cannot be favourited twice.
        String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + USER_ID + " TEXT UNIQUE," + PROFILE_ID + " TEXT," + USER_FNAME + " TEXT," + USER_LNAME + " TEXT," + USER_GENDER + " TEXT," + USER_AGE + " TEXT," + USER_CITY + " TEXT," + USER_COUNTRY + " TEXT," + USER_ABOUT_SELF + " TEXT," + USER_DEFAULT_PHOTO + " TEXT" + ")";

        // Positions: ID 0, RECEIVER_ID 1, SenderID 2, full_name 3, SentDate 4, DefaultPhoto 5,
        // message 6. RECEIVER_ID is UNIQUE, so a second row for the same receiver is rejected.
        String CREATE_TABLE_SENT_PROPOSALS = "CREATE TABLE " + TABLE_SENT_PROPOSALS + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + RECEIVER_ID + " TEXT UNIQUE ," + SENDER_USER_ID + " TEXT ," + USER_NAME + " TEXT," + SENT_DATE + " TEXT," + USER_DEFAULT_PHOTO + " TEXT," + MESSAGE + " TEXT" + ")";

        // Positions: ID 0, UserID 1, SenderID 2, Fname 3, Lname 4, AboutSelf 5, IsAllow 6,
        // DefaultPhoto 7. SenderID is UNIQUE, so each sender has at most one row. IsAllow is
        // stored as text and defaults to 2 when not supplied.
        String CREATE_TABLE_PROPOSALS = "CREATE TABLE " + TABLE_NAME_PROPOSALS + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + USER_ID + " TEXT ," + SENDER_USER_ID + " TEXT UNIQUE," + USER_FNAME + " TEXT," + USER_LNAME + " TEXT," + USER_ABOUT_SELF + " TEXT," + IS_ALLOW + " TEXT DEFAULT 2 ," + USER_DEFAULT_PHOTO + " TEXT" + ")";

        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_TABLE_PROPOSALS);
        db.execSQL(CREATE_TABLE_SENT_PROPOSALS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a move to version 2 acts. It drops all three tables and recreates them, so every
        // stored favourite and proposal is lost. Any other target version leaves the schema as it
        // is.
        if (newVersion == 2) { // existing table upgrading to version 2
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_PROPOSALS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_SENT_PROPOSALS);

            //Create new tables
            onCreate(db);
        }
    }

    public Boolean InsertDataFavourite(User userInfo) {
        Boolean is_inserted = false;
        db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        try {
            values.put(USER_ID, userInfo.getUserID());
            values.put(PROFILE_ID, userInfo.getProfileID());
            values.put(USER_FNAME, userInfo.getFname());
            values.put(USER_LNAME, userInfo.getLname());
            values.put(USER_GENDER, userInfo.getGender());
            values.put(USER_AGE, userInfo.getAge());
            values.put(USER_CITY, userInfo.getCity());
            values.put(USER_COUNTRY, userInfo.getCountry());
            values.put(USER_ABOUT_SELF, userInfo.getAboutSelf());
            values.put(USER_DEFAULT_PHOTO, userInfo.getDefaultPhoto());

            // A duplicate UserID makes insertOrThrow throw SQLiteConstraintException, which the
            // catch turns into a false result.
            db.insertOrThrow(TABLE_NAME, null, values);
            db.close(); // Closing database connection
            is_inserted = true;
        } catch (SQLiteConstraintException e) {
            Log.e(TAG, "Error: " + e);
            is_inserted = false;
        }
        return is_inserted;
    }


    public boolean deleteFavourite(final String user_id) {

        db = this.getWritableDatabase();

        // Returns true whether or not any row matched the given UserID.
        db.delete(TABLE_NAME, USER_ID + " = ?", new String[]{String.valueOf(user_id)});

        db.close(); // Closing database connection

        return true;
    }


    public List<User> getFavourites() {
        List<User> FavouriteUserList = new ArrayList<>();

        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_NAME;

        db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                User userInfo = new User();
                // Indices start at 1 because column 0 is the autoincrement ID, which is not copied
                // into User.
                userInfo.setUserID(cursor.getString(1));
                userInfo.setProfileID(cursor.getString(2));
                userInfo.setFname(cursor.getString(3));
                userInfo.setLname(cursor.getString(4));
                userInfo.setGender(cursor.getString(5));
                userInfo.setAge(cursor.getString(6));
                userInfo.setCity(cursor.getString(7));
                userInfo.setCountry(cursor.getString(8));
                userInfo.setAboutSelf(cursor.getString(9));
                userInfo.setDefaultPhoto(cursor.getString(10));
                // Adding to list
                FavouriteUserList.add(userInfo);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close(); // Closing database connection
        return FavouriteUserList;
    }

    public List<MessageInfo> getAllSentProposals() {
        List<MessageInfo> SentProposalsList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_SENT_PROPOSALS;

        db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                MessageInfo messageInfo = new MessageInfo();
                messageInfo.setReceiverID(cursor.getString(1));
                // Column 2 (SenderID) is skipped because MessageInfo is filled only with
                // receiver-side fields.
                messageInfo.setReceiverName(cursor.getString(3));
                messageInfo.setMessageTimeSent(cursor.getString(4));
                messageInfo.setReceiverImage(cursor.getString(5));
                messageInfo.setMessage(cursor.getString(6));

                // Adding to list
                SentProposalsList.add(messageInfo);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close(); // Closing database connection
        return SentProposalsList;
    }


    public Boolean isFavourite(String userID) {

        Boolean isExist = false;

        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE " + USER_ID + " = ?";
        db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(userID)});

        // Any matching row counts. Since UserID is UNIQUE, the count is 0 or 1.
        int count = cursor.getCount();
        if (count > 0)
            isExist = true;
        else
            isExist = false;

        cursor.close();
        db.close(); // Closing database connection

        return isExist;
    }

    public Boolean InsertProposal(User userInfo, String is_Allow) {
        Boolean is_inserted = false;
        db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        try {
            values.put(USER_ID, userInfo.getUserID());
            values.put(SENDER_USER_ID, userInfo.getSenderID());
            values.put(USER_FNAME, userInfo.getFname());
            values.put(USER_LNAME, userInfo.getLname());
            values.put(USER_ABOUT_SELF, userInfo.getAboutSelf());
            values.put(USER_DEFAULT_PHOTO, userInfo.getDefaultPhoto());
            // Stores the caller's status as given, overriding the column default of 2. Passing
            // null stores NULL instead of the default.
            values.put(IS_ALLOW, is_Allow);

            db.insertOrThrow(TABLE_NAME_PROPOSALS, null, values);
            db.close(); // Closing database connection
            is_inserted = true;
        } catch (SQLiteConstraintException e) {
            Log.e(TAG, "Error: " + e);
            is_inserted = false;
        }
        return is_inserted;
    }


    public Boolean InsertSentProposal(MessageInfo messageInfo, String sender_id) {
        Boolean is_inserted = false;
        db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        try {
            values.put(RECEIVER_ID, messageInfo.getReceiverID());
            values.put(SENDER_USER_ID, sender_id);
            values.put(USER_NAME, messageInfo.getReceiverName());
            values.put(USER_DEFAULT_PHOTO, messageInfo.getReceiverImage());
            // The sent date is the insertion time, formatted with the default locale's date-time
            // format. It is saved as display text, not as a sortable timestamp, and any time
            // already on messageInfo is ignored.
            values.put(SENT_DATE, DateFormat.getDateTimeInstance().format(new Date()));
            values.put(MESSAGE, messageInfo.getMessage());

            db.insertOrThrow(TABLE_SENT_PROPOSALS, null, values);
            db.close(); // Closing database connection
            is_inserted = true;
        } catch (SQLiteConstraintException e) {
            Log.e(TAG, "Error: " + e);
            is_inserted = false;
        }
        return is_inserted;
    }

    public List<User> getAllProposals() {
        List<User> FavouriteUserList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_NAME_PROPOSALS;
        db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                User userInfo = new User();
                userInfo.setUserID(cursor.getString(1));
                userInfo.setSenderID(cursor.getString(2));
                userInfo.setFname(cursor.getString(3));
                userInfo.setLname(cursor.getString(4));
                userInfo.setAboutSelf(cursor.getString(5));
                userInfo.setIsAllow(cursor.getString(6));
                userInfo.setDefaultPhoto(cursor.getString(7));

                // Adding to list
                FavouriteUserList.add(userInfo);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close(); // Closing database connection
        return FavouriteUserList;
    }

    public List<User> getAllAcceptedProposals() {
        List<User> FavouriteUserList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_NAME_PROPOSALS + " WHERE " + IS_ALLOW + " = '1'";
        db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                User userInfo = new User();
                userInfo.setUserID(cursor.getString(1));
                userInfo.setSenderID(cursor.getString(2));
                userInfo.setFname(cursor.getString(3));
                userInfo.setLname(cursor.getString(4));
                userInfo.setAboutSelf(cursor.getString(5));
                userInfo.setIsAllow(cursor.getString(6));
                userInfo.setDefaultPhoto(cursor.getString(7));

                // Adding to list
                FavouriteUserList.add(userInfo);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close(); // Closing database connection
        return FavouriteUserList;
    }


    public int updateProposalStatus(String user_id) {
        db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(IS_ALLOW, "0");

        // Sets IsAllow to "0" on rows whose SenderID equals user_id and returns how many rows
        // changed. Because SenderID is UNIQUE, this is at most one for a given id. This method
        // does not close the database.
        return db.update(TABLE_NAME_PROPOSALS, values, SENDER_USER_ID + " = ?", new String[]{user_id});
    }


    public String getProposalStatus(String userId) {
        String tag = "2"; // returned when no matching "1" or "0" row is found
        // Select All Query
        String selectQuery = "SELECT  * " + "  FROM " + TABLE_NAME_PROPOSALS;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                // Every row is scanned, comparing SenderID (column 2) and IsAllow (column 6). A
                // row for "42" with IsAllow "2" matches neither branch, so "42" still gets "2".
                if (cursor.getString(2).equals(userId) && cursor.getString(6).equals("1"))
                    tag = "1";
                else if (cursor.getString(2).equals(userId) && cursor.getString(6).equals("0"))
                    tag = "0";
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close(); // Closing database connection
        return tag;
    }


    public Boolean isProposalSent(String userId) {
        Boolean tag = false;
        try {
            // Select All Query
            String selectQuery = "SELECT  * " + "  FROM " + TABLE_SENT_PROPOSALS;

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    // Compares RECEIVER_ID (column 1). Any exception during the scan is printed
                    // and the value reached so far is returned.
                    if (cursor.getString(1).equals(userId))
                        tag = true;
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close(); // Closing database connection
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return tag;

    }


    public int getSentProposalsCount() {
        int cnt = 0;

        try {
            String countQuery = "SELECT  * FROM " + TABLE_SENT_PROPOSALS;
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(countQuery, null);
            // The row count of SELECT * is the number of sent proposals. If the query fails, 0 is
            // returned. The database is left open here.
            cnt = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cnt;
    }

}
