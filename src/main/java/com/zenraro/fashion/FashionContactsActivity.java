/*
 * Hosts the friend list fragment with an add button that opens the search screen. Picking a user
 * opens ChatActivity for result, passing the user under the "user" extra.
 */
package com.zenraro.fashion;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zenraro.R;
import com.zenraro.fragment.FriendFragment;
import com.zenraro.holder.MyUserItemClickListener;
import com.zenraro.model.User;
import com.zenraro.ui.BaseActivity;
import com.zenraro.ui.HomeSearchActivity;

public class FashionContactsActivity extends BaseActivity implements MyUserItemClickListener {


    public static void activities(Context context) {
        Intent intent = new Intent(context, FashionContactsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fashion_contacts);
        // The fragment is added on every onCreate call, into contacts_container.
        getSupportFragmentManager().beginTransaction().add(R.id.contacts_container, new FriendFragment()).commit();
        initView();
    }

    private void initView() {
        setBarTitle(R.string.chat_contact_list);
        ImageView imageView = (ImageView) findViewById(R.id.iv_right);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.drawable.ic_add);
        imageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_right:
                // The add button in the title bar opens the search screen.
                HomeSearchActivity.actives(FashionContactsActivity.this);
                break;

        }
    }

    @Override
    public void OnUserItemClick(User user) {
        // Uses the same "user" key and request code 20 as the chat list screen, so ChatActivity
        // behaves identically from either entry point.
        Intent intent = new Intent(mContext, ChatActivity.class);
        intent.putExtra("user", user);
        startActivityForResult(intent, 20);
    }

}
