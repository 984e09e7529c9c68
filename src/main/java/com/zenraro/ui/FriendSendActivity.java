/*
 * Lets the user edit a verification message, sends it over XMPP as a friend request to the uid
 * passed at launch, and then closes the screen shortly after.
 */
package com.zenraro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zenraro.DamiTVAPP;
import com.zenraro.R;
import com.zenraro.model.User;
import com.zenraro.xmpp.XmppHandler;

public class FriendSendActivity extends BaseActivity {

	private String uid;
	private EditText msgEt;
	private View hintFl;
	public static void actives(Context context,String uid){
		Intent intent=new Intent(context, FriendSendActivity.class);
		intent.putExtra("uid", uid);
		context.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_send);
		uid=getIntent().getStringExtra("uid");
		initView();
		initData();
	}
	private void initData() {
		User user=DamiTVAPP.getInstance().getLoginUser();
		// Prefills a greeting that contains the logged-in user's nick and places the cursor after
		// it, ready for editing.
		msgEt.setText("我是"+user.getNick()+",很高兴认识你");
		int length=msgEt.getText().toString().length();
        msgEt.setSelection(length);
	}
	private void initView() {
		setBarTitle(R.string.verification_information);
		ImageView editIV=(ImageView)findViewById(R.id.iv_right);
		editIV.setImageResource(R.drawable.ic_done);
		editIV.setVisibility(View.VISIBLE);
		editIV.setOnClickListener(this);
		msgEt=(EditText) findViewById(R.id.et_msg);
		hintFl=findViewById(R.id.fl_hint);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()){
		case R.id.iv_right:
			// A visible hint means the request has already been sent, so further taps while the
			// screen is closing send nothing more.
			if(hintFl.getVisibility()==View.VISIBLE)return;
			String msg=msgEt.getText().toString();
			XmppHandler.getInstance(null).addFriend(uid, msg);
			hintFl.setVisibility(View.VISIBLE);
			// Closing is delayed by 500 ms so the hint stays on screen briefly before the activity
			// finishes.
			v.postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 500);
			break;
		}
	}

}
