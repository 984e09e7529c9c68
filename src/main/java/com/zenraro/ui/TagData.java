/*
 * Keeps one process-wide list of user tags. At first use it loads the JSON saved in shared
 * preferences, or parses the bundled string array if that is absent or empty. The first getTagList
 * call starts a server request. A successful non-empty answer replaces the list and is written
 * back to preferences. A failure leaves the list as it is and lets a later call ask again. The
 * type filters all go through getTagList, so they can start that request too. Reads, the two flags
 * and the callback's update all share the instance lock.
 */
package com.zenraro.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenraro.R;
import com.zenraro.http.Request;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.TagResultList;
import com.zenraro.model.Tag;
import com.zenraro.tools.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The user tags (hobby 2, character 3, profession 4). Starts from the last list the server sent,
 * or the built-in R.array.tag_list; the server list (/tag/tlist) is fetched once per process
 * and kept for the next start.
 */
public class TagData {

    private static final String PREF = "tag_data";
    private static final String KEY_TAGS = "tags";
    private static TagData instance;

    private final Context mContext;
    private List<Tag> tags = new ArrayList<>();
    /**
     * fetching stops a second request while one is still out; fetched stops all requests after the
     * first success.
     */
    private boolean fetching, fetched;

    private TagData(Context context) {
        mContext = context.getApplicationContext();
        String json = prefs().getString(KEY_TAGS, null);
        if (!TextUtils.isEmpty(json)) {
            List<Tag> stored = new Gson().fromJson(json, new TypeToken<List<Tag>>() {}.getType());
            if (stored != null) tags = stored;
        }
        if (tags.isEmpty()) {
            for (String row : mContext.getResources().getStringArray(R.array.tag_list)) {
                // The limit of 3 keeps any further colons inside the third field; the middle field
                // must parse as an int, e.g. "a:2:b" gives new Tag("a", "b", 2).
                String[] f = row.split(":", 3);
                tags.add(new Tag(f[0], f[2], Integer.parseInt(f[1])));
            }
        }
    }

    public static synchronized TagData getInstance(Context context) {
        if (instance == null) instance = new TagData(context);
        return instance;
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    /** All tags known now; the first call also asks the server for its list. */
    public synchronized List<Tag> getTagList() {
        if (!fetched && !fetching) fetch();
        // Returns a copy, so callers can change their list freely and never share the field that a
        // fetch result later replaces.
        return new ArrayList<>(tags);
    }

    public List<Tag> getHobbyList() {
        return byType(2);
    }

    public List<Tag> getPersonList() {
        return byType(3);
    }

    public List<Tag> getProfessionList() {
        return byType(4);
    }

    private List<Tag> byType(int type) {
        List<Tag> list = new ArrayList<>();
        for (Tag t : getTagList()) {
            if (t.getType() == type) list.add(t);
        }
        return list;
    }

    private void fetch() {
        fetching = true;
        Request.getInstance(mContext).loadTagList(0, 100, new ResultCallback<TagResultList>() {
            @Override
            public void onCallback(TagResultList result) {
                synchronized (TagData.this) {
                    fetching = false;
                    List<Tag> list = result.getResult_data();
                    if (result.isSuccess() && list != null && !list.isEmpty()) {
                        fetched = true;
                        // Copied so the field does not share the response object's list.
                        tags = new ArrayList<>(list);
                        prefs().edit().putString(KEY_TAGS, new Gson().toJson(tags)).apply();
                    } else {
                        LogUtils.w("TagData", "tag list not fetched: " + result.getResult_code());
                    }
                }
            }
        });
    }
}
