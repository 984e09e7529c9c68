/*
 * Stores conversation summaries in a SQLite table and maps them to and from ChatHistory objects
 * through one process-wide helper instance. Every read goes through the private query method,
 * which builds a ChatHistory from each cursor row. Every write goes through values, which fills
 * every column except _id. Rows are looked up by the owner and peer pair, or by the owner alone
 * with paging. Updates are matched by _id, so an object must first get its _id from a read or a
 * successful insert.
 */
package com.zenraro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenraro.model.ChatHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation list: one summary row per pair (uid = me, toUid = the other user).
 */
public class ChatHistoryDBManager extends SQLiteOpenHelper {
    private static final String TABLE = "chat_history";
    /**
     * Selection for a single pair: the first argument is the owner and the second is the peer.
     */
    private static final String PAIR = "uid = ? AND toUid = ?";
    private static final int PAGE_SIZE = 12;
    /**
     * Lazily created and then shared by every caller; it is guarded by the synchronized
     * getInstance.
     */
    private static ChatHistoryDBManager instance;

    public static synchronized ChatHistoryDBManager getInstance(Context context) {
        if (instance == null) {
            // The application context is held instead of the caller's, so a screen passed in here
            // is not kept alive by the singleton.
            instance = new ChatHistoryDBManager(context.getApplicationContext());
        }
        return instance;
    }

    private ChatHistoryDBManager(Context context) {
        // Version 1 of the database file. Raising the version makes onUpgrade run on existing
        // installs.
        super(context, "chat_history.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no unique key on uid and toUid. One row per pair therefore depends on
        // callers checking queryUser before insertChatHistory.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, toUid TEXT,"
                + " nick TEXT, sex TEXT, headUrl TEXT, sendNick TEXT, content TEXT, curTime INTEGER, num INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping the table on upgrade discards every stored conversation row before the table is
        // recreated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** The pair's row, or null. */
    public ChatHistory queryUser(String uid, String toUid) {
        // The limit of "1" makes SQLite stop at the first matching row, and no sort order is
        // requested.
        List<ChatHistory> rows = query(PAIR, new String[]{uid, toUid}, null, "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Page (from 0) of my conversations, 12 a page, latest first. */
    public List<ChatHistory> queryUserList(int page, String uid) {
        // The limit string is offset then count. Page 2 gives "24,12", which is rows 25 to 36. A
        // negative page is clamped to page 0. The _id tie-break keeps rows that share a curTime in
        // a fixed order across pages.
        return query("uid = ?", new String[]{uid}, "curTime DESC, _id DESC",
                Math.max(page, 0) * PAGE_SIZE + "," + PAGE_SIZE);
    }

    public void insertChatHistory(ChatHistory history) {
        // SQLite insert returns -1 on failure. In that case the object's _id keeps whatever value
        // it had before.
        long id = getWritableDatabase().insert(TABLE, null, values(history));
        if (id != -1) {
            history._id = (int) id;
        }
    }

    /** Rewrites the row with history._id. */
    public void updateUser(ChatHistory history) {
        // Only the row whose _id equals history._id is rewritten. An object whose _id was never
        // set from the table updates nothing.
        getWritableDatabase().update(TABLE, values(history), "_id = ?", new String[]{String.valueOf(history._id)});
    }

    public void deleteUser(String uid, String toUid) {
        // Every row of the pair is removed, including any duplicates.
        getWritableDatabase().delete(TABLE, PAIR, new String[]{uid, toUid});
    }

    /**
     * _id is left out so that inserts get a fresh key and updates keep the existing one.
     */
    private static ContentValues values(ChatHistory h) {
        ContentValues v = new ContentValues();
        v.put("uid", h.uid);
        v.put("toUid", h.toUid);
        v.put("nick", h.nick);
        v.put("sex", h.sex);
        v.put("headUrl", h.headUrl);
        v.put("sendNick", h.sendNick);
        v.put("content", h.content);
        v.put("curTime", h.curTime);
        v.put("num", h.num);
        return v;
    }

    private List<ChatHistory> query(String where, String[] args, String order, String limit) {
        List<ChatHistory> rows = new ArrayList<>();
        // Passing null as the column list selects every column.
        Cursor c = getReadableDatabase().query(TABLE, null, where, args, null, null, order, limit);
        try {
            while (c.moveToNext()) {
                ChatHistory h = new ChatHistory();
                // getColumnIndexOrThrow throws IllegalArgumentException if the column is missing,
                // rather than returning -1.
                h._id = c.getInt(c.getColumnIndexOrThrow("_id"));
                h.uid = c.getString(c.getColumnIndexOrThrow("uid"));
                h.toUid = c.getString(c.getColumnIndexOrThrow("toUid"));
                h.nick = c.getString(c.getColumnIndexOrThrow("nick"));
                h.sex = c.getString(c.getColumnIndexOrThrow("sex"));
                h.headUrl = c.getString(c.getColumnIndexOrThrow("headUrl"));
                h.sendNick = c.getString(c.getColumnIndexOrThrow("sendNick"));
                h.content = c.getString(c.getColumnIndexOrThrow("content"));
                int time = c.getColumnIndexOrThrow("curTime");
                // A NULL curTime stays null here. Calling getLong directly would turn it into 0.
                h.curTime = c.isNull(time) ? null : c.getLong(time);
                h.num = c.getInt(c.getColumnIndexOrThrow("num"));
                rows.add(h);
            }
        } finally {
            // The cursor is closed even when mapping a row throws.
            c.close();
        }
        return rows;
    }
}
