/*
 * Hosts the chat history fragment under a title bar with a contacts button and a new-friends row.
 * The unread new-friend count, read from preferences on each resume, is shown as a badge. Picking
 * a user opens ChatActivity for result with request code 20.
 */
package com.zenraro.fashion;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenraro.R;
import com.zenraro.fragment.ChatHistoryFragment;
import com.zenraro.holder.MyUserItemClickListener;
import com.zenraro.model.User;
import com.zenraro.tools.SpUtils;
import com.zenraro.ui.BaseActivity;
import com.zenraro.ui.FriendNewActivity;

public class FashionChatListActivity extends BaseActivity implements MyUserItemClickListener {
    private TextView numTv;

    public static void activities(Context context) {
        Intent intent = new Intent(context, FashionChatListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fashion_chatlist);
        getSupportFragmentManager().beginTransaction().add(R.id.chatList_container, new ChatHistoryFragment()).commit();
        initView();
    }

    private void initView() {
        setBarTitle(R.string.chat_message);
        ImageView imageView = (ImageView) findViewById(R.id.iv_right);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.drawable.ic_contacts);
        imageView.setOnClickListener(this);
        findViewById(R.id.ll_friend_new).setOnClickListener(this);
        numTv = (TextView) findViewById(R.id.tv_num_of_new);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume, so returning from the new-friends screen shows the updated
        // count. A count of zero or less hides the badge and stores 0.
        int newNum = SpUtils.getFriendUnread();
        if (newNum > 0) {
            numTv.setVisibility(View.VISIBLE);
            numTv.setText("" + newNum);
        } else {
            numTv.setVisibility(View.INVISIBLE);
            SpUtils.setFriendUnread(0);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_right:
                FashionContactsActivity.activities(FashionChatListActivity.this);
                break;
            case R.id.ll_friend_new:
                // Reset before opening the new-friends screen, so the badge is hidden when this
                // activity resumes.
                SpUtils.setFriendUnread(0);
                FriendNewActivity.actives(mContext);
                break;
        }
    }

    @Override
    public void OnUserItemClick(User user) {
        Intent intent = new Intent(mContext, ChatActivity.class);
        intent.putExtra("user", user);
        startActivityForResult(intent, 20);
    }


}
