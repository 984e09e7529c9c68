/*
 * Stores one-to-one chat messages in a SQLite table, one row per message with both uids, type,
 * content, image and head URLs, two times and a send or receive flag. Callers share one instance
 * from getInstance. Both public reads go through a private query that filters by pair and takes an
 * order and an optional row limit, so the full history and the latest message use the same column
 * mapping.
 */
package com.zenraro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenraro.model.Chat;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored one-to-one messages, per pair (uid = me, toUid = the other user).
 */
public class ChatDBManager extends SQLiteOpenHelper {
    private static final String TABLE = "chat";
    private static final String PAIR = "uid = ? AND toUid = ?";
    /**
     * Created once per process under getInstance's lock and bound to the application context.
     */
    private static ChatDBManager instance;

    public static synchronized ChatDBManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChatDBManager(context.getApplicationContext());
        }
        return instance;
    }

    private ChatDBManager(Context context) {
        // Raising the version runs onUpgrade, which drops the whole chat history.
        super(context, "chat.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, toUid TEXT,"
                + " type INTEGER, content TEXT, imgUrl TEXT, headUrl TEXT, curTime INTEGER, showTime INTEGER,"
                + " sendReceive INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** The pair's messages, oldest first. */
    public List<Chat> queryUserList(String uid, String toUid) {
        // Ties on curTime fall back to _id, which is insertion order, so messages with the same
        // curTime keep the order they were stored in.
        return query(uid, toUid, "curTime ASC, _id ASC", null);
    }

    /** The pair's latest message, or null. */
    public Chat queryUser(String uid, String toUid) {
        // A limit of "1" with newest-first order: when two rows share the latest curTime, the one
        // inserted later wins.
        List<Chat> chats = query(uid, toUid, "curTime DESC, _id DESC", "1");
        return chats.isEmpty() ? null : chats.get(0);
    }

    public void insertChat(Chat chat) {
        ContentValues v = new ContentValues();
        v.put("uid", chat.uid);
        v.put("toUid", chat.toUid);
        v.put("type", chat.type);
        v.put("content", chat.content);
        v.put("imgUrl", chat.imgUrl);
        v.put("headUrl", chat.headUrl);
        v.put("curTime", chat.curTime);
        v.put("showTime", chat.showTime);
        v.put("sendReceive", chat.sendReceive);
        // A failed insert returns -1, and chat._id is then left unchanged.
        long id = getWritableDatabase().insert(TABLE, null, v);
        if (id != -1) {
            chat._id = (int) id;
        }
    }

    public void clearUser(String uid, String toUid) {
        // Deletes only this direction of the pair; rows stored with the uids swapped stay.
        getWritableDatabase().delete(TABLE, PAIR, new String[]{uid, toUid});
    }

    private List<Chat> query(String uid, String toUid, String order, String limit) {
        List<Chat> chats = new ArrayList<>();
        // A null limit adds no LIMIT clause, which is how the full history is read.
        Cursor c = getReadableDatabase().query(TABLE, null, PAIR, new String[]{uid, toUid}, null, null, order, limit);
        try {
            while (c.moveToNext()) {
                Chat chat = new Chat();
                chat._id = c.getInt(c.getColumnIndexOrThrow("_id"));
                chat.uid = c.getString(c.getColumnIndexOrThrow("uid"));
                chat.toUid = c.getString(c.getColumnIndexOrThrow("toUid"));
                chat.type = c.getInt(c.getColumnIndexOrThrow("type"));
                chat.content = c.getString(c.getColumnIndexOrThrow("content"));
                chat.imgUrl = c.getString(c.getColumnIndexOrThrow("imgUrl"));
                chat.headUrl = c.getString(c.getColumnIndexOrThrow("headUrl"));
                // Both times are read as long so values beyond the int range are kept intact.
                chat.curTime = c.getLong(c.getColumnIndexOrThrow("curTime"));
                chat.showTime = c.getLong(c.getColumnIndexOrThrow("showTime"));
                chat.sendReceive = c.getInt(c.getColumnIndexOrThrow("sendReceive"));
                chats.add(chat);
            }
        } finally {
            c.close();
        }
        return chats;
    }
}
