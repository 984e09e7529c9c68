/*
 * Stores friend requests in one SQLite table, one row per request holding the pair, the other
 * user's profile, two flags and the request status. Callers share a single instance from
 * getInstance, bound to the application context; SQLiteOpenHelper opens the database lazily on the
 * first read or write. Both lookups go through one private query method that maps rows to
 * AskFriend objects.
 */
package com.zenraro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenraro.model.AskFriend;

import java.util.ArrayList;
import java.util.List;

/**
 * Friend requests sent and received, per pair (uid = me, toUid = the other user).
 */
public class AskFriendDbManager extends SQLiteOpenHelper {
    private static final String TABLE = "ask_friend";
    private static final String PAIR = "uid = ? AND toUid = ?";
    /**
     * Created once and kept for the process; getInstance is synchronized so two first calls cannot
     * build two helpers.
     */
    private static AskFriendDbManager instance;

    public static synchronized AskFriendDbManager getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the singleton from holding on to an activity it would
            // outlive.
            instance = new AskFriendDbManager(context.getApplicationContext());
        }
        return instance;
    }

    private AskFriendDbManager(Context context) {
        // Version 1; raising it runs onUpgrade, which drops every stored request.
        super(context, "ask_friend.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Booleans are stored as INTEGER 0 or 1, and there is no unique constraint on uid and
        // toUid, so a pair can hold several rows.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, toUid TEXT,"
                + " nick TEXT, sex TEXT, headUrl TEXT, isFriend INTEGER, isMy INTEGER, status TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** The pair's request, or null. */
    public AskFriend queryAskFriend(String uid, String toUid) {
        List<AskFriend> rows = query(PAIR, new String[]{uid, toUid});
        // When a pair has several rows, the oldest, with the lowest _id, is returned.
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** All my requests, oldest first. */
    public List<AskFriend> queryAskFriendList(String uid) {
        return query("uid = ?", new String[]{uid});
    }

    public void insertAskFriend(AskFriend friend) {
        ContentValues v = new ContentValues();
        v.put("uid", friend.getUid());
        v.put("toUid", friend.getToUid());
        v.put("nick", friend.getNick());
        v.put("sex", friend.getSex());
        v.put("headUrl", friend.getHeadUrl());
        v.put("isFriend", friend.getIsFriend() ? 1 : 0);
        v.put("isMy", friend.getIsMy() ? 1 : 0);
        v.put("status", friend.getStatus());
        // insert returns -1 on failure instead of throwing, and friend's _id is then left as it
        // was.
        long id = getWritableDatabase().insert(TABLE, null, v);
        if (id != -1) {
            friend.set_id((int) id);
        }
    }

    public void deleteAskFriend(String uid, String toUid) {
        // Removes every row for the pair in this direction only; rows with uid and toUid swapped
        // stay.
        getWritableDatabase().delete(TABLE, PAIR, new String[]{uid, toUid});
    }

    private List<AskFriend> query(String where, String[] args) {
        List<AskFriend> rows = new ArrayList<>();
        // Ordering by _id ascending gives insertion order.
        Cursor c = getReadableDatabase().query(TABLE, null, where, args, null, null, "_id ASC");
        try {
            while (c.moveToNext()) {
                AskFriend f = new AskFriend();
                f.set_id(c.getInt(c.getColumnIndexOrThrow("_id")));
                f.setUid(c.getString(c.getColumnIndexOrThrow("uid")));
                f.setToUid(c.getString(c.getColumnIndexOrThrow("toUid")));
                f.setNick(c.getString(c.getColumnIndexOrThrow("nick")));
                f.setSex(c.getString(c.getColumnIndexOrThrow("sex")));
                f.setHeadUrl(c.getString(c.getColumnIndexOrThrow("headUrl")));
                f.setIsFriend(c.getInt(c.getColumnIndexOrThrow("isFriend")) != 0);
                f.setIsMy(c.getInt(c.getColumnIndexOrThrow("isMy")) != 0);
                f.setStatus(c.getString(c.getColumnIndexOrThrow("status")));
                rows.add(f);
            }
        } finally {
            c.close();
        }
        return rows;
    }
}
