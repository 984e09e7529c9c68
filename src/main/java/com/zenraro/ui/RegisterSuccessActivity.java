/*
 * Confirmation screen shown after registration, with two choices. The cancel text opens
 * MainActivity and the start text opens PerfectFirstStepActivity. Neither choice calls finish, so
 * this screen stays beneath the one it opens.
 */
package com.zenraro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zenraro.R;

/**
 * 注册成功页面
 *
 */
public class RegisterSuccessActivity extends BaseActivity {
	private TextView mCanelTv;
	private TextView mStartTv;
	public static void actives(Context context){
		Intent intent = new Intent(context, RegisterSuccessActivity.class);
		context.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_success);
		initView();
	}
	
	private void initView() {
		mCanelTv = (TextView) findViewById(R.id.tv_canel);
		mStartTv = (TextView) findViewById(R.id.tv_start);
		mCanelTv.setOnClickListener(this);
		mStartTv.setOnClickListener(this);
	}
	
	public void onClick(View v){
		super.onClick(v);
		if(v == mCanelTv){
			MainActivity.actives(mContext);
		}else if(v == mStartTv){
			PerfectFirstStepActivity.actives(mContext);
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes every key event, Back included, so Back cannot close this screen
		// and only the two choices move on.
		return true;
	}
	
}
