/*
 * Renders a live-room chat feed from a list of ChatItem entries. itemType picks one of three row
 * layouts, and the text of regular rows is built as colored HTML from the item's type, sender
 * nick, affiliation and rank. doubleHit can be run on a gift item before addChatHistory to give it
 * a combo count, and addChatHistory then drops items whose combo is above 10. getView recycles
 * rows per itemType and keeps each layout's views in a small holder stored as the view tag.
 */
package com.zenraro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenraro.R;
import com.zenraro.model.ChatItem;
import com.zenraro.tools.AndroidUtils;
import com.zenraro.tools.ImageUtils;
import com.zenraro.tools.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import tigase.jaxmpp.core.client.xmpp.modules.muc.Affiliation;

public class ChatListAdapter extends BaseAdapter {
    /**
     * Size threshold past which addChatHistory removes entries from the head of the list before
     * appending.
     */
    private static final int GAME_MAX_RECORDER = 200;
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Public, so outside code can read or change the feed directly; such changes only show after a
     * notifyDataSetChanged.
     */
    public ArrayList<ChatItem> mChatList;
    private int mGiftSize;
    private boolean isCamera;
    private int mImgWidth;
    private DisplayImageOptions options;

    private ListView mLvChat;

    private GiftCallBack giftCallBack;

    private boolean isAutoHeight = true;
    /**
     * Loads the image synchronously through the shared loader with the options built in the
     * constructor, and sizes it mImgWidth (38dp) wide by 23dp high so it sits inline with chat
     * text.
     */
    private final Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String urlString) {
            BitmapDrawable d = new BitmapDrawable(ImageUtils.getImageLoader().loadImageSync(urlString, options));

            d.setBounds(0, 0, mImgWidth, AndroidUtils.dip2px(mContext, 23));
            return d;
        }
    };
    /**
     * Reads the image source string as a drawable resource id, parsed with StringUtils.toInt, and
     * gives the drawable its intrinsic size.
     */
    private final Html.ImageGetter localImageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String id) {
            int intId = StringUtils.toInt(id);
            Drawable d = mContext.getResources().getDrawable(intId);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            return d;
        }
    };

    public ChatListAdapter(Context context, boolean iscamera, ListView lvChat) {
        mContext = context;
        isCamera = iscamera;
        mLvChat = lvChat;
        mGiftSize = AndroidUtils.dip2px(mContext, 20);
        if (mChatList == null) {
            mChatList = new ArrayList<ChatItem>();
        }
        mImgWidth = AndroidUtils.dip2px(mContext, 38);
        // Uses the default gift drawable for empty or failed URLs, caches in memory and on disk,
        // and decodes as RGB_565, which takes two bytes per pixel instead of the four of
        // ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_gift_chat)
                .showImageOnFail(R.drawable.default_gift_chat)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Escapes HTML special characters so nicks and message text show literally after
     * Html.fromHtml; String.valueOf turns a null into the text "null".
     */
    private static String htmlText(String s) {
        return TextUtils.htmlEncode(String.valueOf(s));
    }

    public void setGiftCallBack(GiftCallBack giftCallBack) {
        this.giftCallBack = giftCallBack;
    }

    public interface GiftCallBack {
        void callBack(String giftName);
    }

    public void addChatHistory(ChatItem item) {
        // Runs only once the list holds more than 200 entries; each loop pass removes the head
        // item.
        if (mChatList.size() > GAME_MAX_RECORDER) {
            for (int i = GAME_MAX_RECORDER; i < mChatList.size(); i++) {
                mChatList.remove(0);
            }
        }
        // A gift whose combo count, as set by doubleHit, is above 10 is not appended, though the
        // trimming above has already run.
        if (item.giftHitCombo > 10) return;
        mChatList.add(item);
        this.notifyDataSetChanged();

    }

    public void clearHistory() {
        mChatList.clear();
        this.notifyDataSetChanged();
    }

    // Continues the combo count of the latest identical gift sent within 3 seconds
    public void doubleHit(ChatItem item) {
        if (item.type != 2) return;
        // Scans from the newest entry backwards and stops at the first gift from the same nick
        // with the same gift id and quantity, whether or not it is recent. Example: a match with
        // combo 2 at timestamp 10000 and a new item at 12500 give combo 3; at 13500 the gap is
        // 3500, so the new item's combo is left unchanged.
        for (int i = mChatList.size() - 1; i >= 0; i--) {
            ChatItem chat = mChatList.get(i);
            if (chat.type == 2 && chat.userNick.equals(item.userNick) && chat.giftID == item.giftID
                    && chat.quantity == item.quantity) {
                if (item.timestamp - chat.timestamp < 3000) {
                    item.giftHitCombo = chat.giftHitCombo + 1;
                }
                break;
            }
        }
    }

    @Override
    public int getCount() {
        return mChatList.size();
    }

    @Override
    public Object getItem(int position) {
        return mChatList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {

        // The value chooses the row layout: -1 is a game line, -2 a hint line and 0 a regular chat
        // line. Reusing convertView depends on this value matching the layout of the recycled
        // view.
        return mChatList.get(position).itemType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        int itemType = getItemViewType(position);

        GameHolder gameHolder = null;
        HintHolder hintHolder = null;
        if (convertView == null) {
            inflater = LayoutInflater.from(parent.getContext());
            switch (itemType) {
                case -1:
                    convertView = inflater.inflate(R.layout.item_chat_game, parent, false);
                    gameHolder = new GameHolder();
                    gameHolder.tvGame = (TextView) convertView.findViewById(R.id.tv_game);
                    convertView.setTag(gameHolder);
                    break;
                case -2:
                    hintHolder = new HintHolder();
                    // The root of the hint layout is itself the TextView, so the holder and the
                    // row view are the same object.
                    hintHolder.tvHint = (TextView) inflater.inflate(R.layout.item_chat_hint, parent, false);
                    convertView = hintHolder.tvHint;
                    convertView.setTag(hintHolder);
                    break;
                case 0:
                    convertView = inflater.inflate(R.layout.chat_item_view, parent, false);

                    holder = new Holder();
                    holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
                    holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
                    holder.tv_grade = (TextView) convertView.findViewById(R.id.tv_grade);
                    holder.tv_grade_gf = (TextView) convertView.findViewById(R.id.tv_grade_gf);
                    holder.imgGift = (ImageView) convertView.findViewById(R.id.img_gift);
                    convertView.setTag(holder);
                    break;
            }
        } else {
            // The tag's holder class matches itemType because the list hands back recycled views
            // only of the same view type.
            switch (itemType) {
                case -1:
                    gameHolder = (GameHolder) convertView.getTag();
                    break;
                case -2:
                    hintHolder = (HintHolder) convertView.getTag();
                    break;
                case 0:
                    holder = (Holder) convertView.getTag();
                    break;

            }
        }
        final ChatItem item = mChatList.get(position);
        switch (itemType) {
            case 0:
                String keyName;
                String finStr;
                int type = item.type;

                // Shows the rank badge and hides the official badge, which a recycled row from a
                // type -1 message may still show.
                if (item.rank != null) {
                    holder.tv_grade_gf.setVisibility(View.GONE);
                    holder.tv_grade.setVisibility(View.VISIBLE);
                    holder.tv_grade.setText(item.rank);
                    int rank = 1;
                    // A rank that fails to parse keeps the default of 1. Example: "45" gets the 40
                    // background, while "5" or "abc" gets the lowest one.
                    try {
                        rank = Integer.valueOf(item.rank);
                    } catch (Exception e) {
                    }

                    if (rank >= 70) {
                        holder.tv_grade.setBackgroundResource(R.drawable.user_center_grade_70);
                    } else if (rank >= 40) {
                        holder.tv_grade.setBackgroundResource(R.drawable.user_center_grade_40);
                    } else if (rank >= 20) {
                        holder.tv_grade.setBackgroundResource(R.drawable.user_center_grade_20);
                    } else {
                        holder.tv_grade.setBackgroundResource(R.drawable.user_center_grade_3);
                    }
                } else {
                    holder.tv_grade_gf.setVisibility(View.GONE);
                }
                // System message: the content is rendered as HTML without escaping, unlike user
                // text, and the official label takes the place of the rank badge.
                if (type == -1) {
                    holder.tvContent.setTextColor(Color.parseColor("#2aff5d"));
                    holder.tvContent.setVisibility(View.VISIBLE);
                    holder.tvContent.setText(Html.fromHtml(item.content));
                    holder.imgGift.setVisibility(View.GONE);
                    holder.tv_grade.setVisibility(View.GONE);
                    holder.tv_grade_gf.setVisibility(View.VISIBLE);
                    holder.tv_grade_gf.setText("官方");


                } else if (type == 4) {
                    // Entry notice: the nick is prefixed with an admin or owner label according to
                    // the affiliation, shown in white and followed by the join text in yellow.
                    holder.tvContent.setVisibility(View.VISIBLE);
                    if (Affiliation.admin == item.affiliation) {
                        keyName = "&lt;房管&gt;" + htmlText(item.userNick);
                    } else if (Affiliation.owner == item.affiliation) {
                        keyName = "&lt;主播&gt;" + htmlText(item.userNick);
                    } else {
                        keyName = "" + htmlText(item.userNick);
                    }
                    finStr = "<font color='#ffffff'>" + keyName + "</font>" +
                            "<font color='#fac202'> 进入房间</font>";
                    holder.tvContent.setText(Html.fromHtml(finStr));

                    holder.imgGift.setVisibility(View.GONE);
                } else if (type == 6) {
                    holder.tvContent.setVisibility(View.VISIBLE);
                    // The "我" marker appears only when mine is 1, and imgUrl is read as a drawable
                    // resource id for the icon, not as a URL.
                    String str3 = "<font color='#fac202'>" + (item.mine == 1 ? "我" : "") + "点亮了</font>";
                    finStr = "<font color='#ffffff'>" + htmlText(item.userNick) + ":</font>" + str3;
                    holder.tvContent.setText(Html.fromHtml(finStr));
                    holder.imgGift.setVisibility(View.VISIBLE);
                    holder.imgGift.setImageResource(StringUtils.toInt(item.imgUrl));
                } else if (type == 5) {
                    holder.tvContent.setVisibility(View.VISIBLE);
                    finStr =
                            "<font color='#ffffff'>" + htmlText(item.userNick) + "</font>" +
                                    "<font color='#fac202'>" + (item.mine == 1 ? "我" : "") + "关注了主播</font>";
                    holder.tvContent.setText(Html.fromHtml(finStr));
                    holder.imgGift.setVisibility(View.GONE);
                } else if (type == 2) {
                    // Gift message: the gift name is escaped as part of content, so the whole
                    // message shows literally inside the yellow font tag.
                    holder.tvContent.setTextColor(Color.parseColor("#fac202"));
                    String content = (item.mine == 1 ? "我" : "") + "送出了" + item.giftName;
                    holder.tvContent.setText(content);
                    holder.tvContent.setVisibility(View.VISIBLE);
                    finStr = "<font color='#ffffff'>" + htmlText(item.userNick) + ":</font>" +
                            "<font color='#fac202'>" + htmlText(content) + "</font>";
                    holder.tvContent.setText(Html.fromHtml(finStr));
                    holder.imgGift.setVisibility(View.GONE);
                } else if (type != 3) {
                    // Regular chat message for any other type except 3: a yellow sender label with
                    // the role prefix and a colon, then the escaped message text in white.
                    holder.tvContent.setTextColor(Color.parseColor("#ffffff"));

                    holder.tvContent.setText(item.content);
                    holder.tvContent.setVisibility(View.VISIBLE);
                    if (Affiliation.admin == item.affiliation) {
                        keyName = "&lt;房管&gt;" + htmlText(item.userNick) + ":";
                    } else if (Affiliation.owner == item.affiliation) {
                        keyName = "&lt;主播&gt;" + htmlText(item.userNick) + ":";
                    } else {
                        keyName = htmlText(item.userNick) + ":";
                    }
                    finStr = "<font color='#fac202'>" + keyName + "</font>" +
                            "<font color='#ffffff'>" + htmlText(item.content) + "</font>";

                    holder.tvContent.setText(Html.fromHtml(finStr));
                    holder.imgGift.setVisibility(View.GONE);
                }

                break;
            case -1:
                // Game rows show their content as plain text, with no HTML parsing.
                gameHolder.tvGame.setText(item.content);
                break;

        }

        return convertView;
    }

    static final class Holder {

        LinearLayout ll;
        TextView tvContent;
        TextView tv_grade;
        TextView tv_grade_gf;
        ImageView imgGift;
    }

    static final class HintHolder {

        TextView tvHint;
    }

    static final class GameHolder {

        TextView tvGame;
    }
}
