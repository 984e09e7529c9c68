/*
 * Keeps the rows map and the layer's children in step. A hit with a new direction, gift id and
 * nick key inflates and binds a row, evicting the layer's first child when the layer is full.
 * Every hit rewrites the combo text (never below 1) and arms a fresh hide timer on that row. Each
 * hide runnable is stored as the row's tag, so only the latest one acts.
 */
package com.zenraro.gift;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenraro.R;
import com.zenraro.model.ChatItem;
import com.zenraro.tools.ImageUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Combo banners over the video: one row per sender and gift ("nick 送出 gift xN"). A repeat of
 * the same gift updates its row; a row goes away HIDE_MS after its last hit. At most MAX_ROWS
 * rows show, the oldest leaving first.
 */
public class GiftAnimAdapter {

    private static final long HIDE_MS = 3000;
    private static final int MAX_ROWS = 2;

    public interface IAvatarLoader {
        String getLocalUserAvatarUrl();

        String getRemoteUserAvatarUrl();
    }

    private final Context context;
    private final LinearLayout layer;
    private final Map<String, View> rows = new HashMap<>();
    private IAvatarLoader avatarLoader;

    public GiftAnimAdapter(Context context, LinearLayout layer) {
        this.context = context;
        this.layer = layer;
    }

    public void setAvatarLoader(IAvatarLoader loader) {
        this.avatarLoader = loader;
    }

    /** Shows or updates the banner of this gift hit. */
    public void doubleHit(ChatItem item) {
        // Example: direction 1, gift "7" and nick "Ann" give "1:7:Ann"; the same gift from another
        // sender or direction gets its own row.
        final String key = item.direction + ":" + item.giftID + ":" + item.userNick;
        View row = rows.get(key);
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.item_gift_anim, layer, false);
            // Rows are appended, so child 0 is the oldest; with MAX_ROWS 2, a third key drops the
            // first row and its map entry.
            if (layer.getChildCount() >= MAX_ROWS) {
                View oldest = layer.getChildAt(0);
                rows.values().remove(oldest);
                layer.removeView(oldest);
            }
            layer.addView(row);
            rows.put(key, row);
            ImageUtils.displayImage(context, avatarOf(item),
                    (ImageView) row.findViewById(R.id.iv_gift_anim_avatar), R.drawable.default_head);
            ((TextView) row.findViewById(R.id.tv_gift_anim_nick)).setText(item.userNick);
            ((TextView) row.findViewById(R.id.tv_gift_anim_name))
                    .setText(context.getString(R.string.gift_anim_send, item.giftName));
            ImageUtils.displayImage(context, item.giftImageUrl,
                    (ImageView) row.findViewById(R.id.iv_gift_anim_image), R.drawable.default_gift_chat);
        }
        ((TextView) row.findViewById(R.id.tv_gift_anim_combo))
                .setText(context.getString(R.string.gift_anim_combo, Math.max(item.giftHitCombo, 1)));
        final View shown = row;
        Runnable hide = new Runnable() {
            @Override
            public void run() {
                // Hits at 0 and 2000 ms post hides for 3000 and 5000; the first finds a newer tag
                // and returns, so the row goes at 5000.
                if (shown.getTag() != this) return;
                // The key may already map to a newer row made after this one was evicted; that
                // entry is kept.
                if (rows.get(key) == shown) rows.remove(key);
                layer.removeView(shown);
            }
        };
        row.setTag(hide);
        row.postDelayed(hide, HIDE_MS);
    }

    private String avatarOf(ChatItem item) {
        // With no loader, an empty item URL is passed on as it is.
        if (!TextUtils.isEmpty(item.userHeadImageUrl) || avatarLoader == null) return item.userHeadImageUrl;
        return item.direction == ChatItem.RECEIVE ? avatarLoader.getRemoteUserAvatarUrl()
                : avatarLoader.getLocalUserAvatarUrl();
    }
}
