/*
 * Settings screen for the account and identity pages, cache clearing, password change, a
 * mobile-data video switch, account switching and a hidden developer mode on the version label.
 * Pages that need a session first pass sessionValidate, which checks that the stored user has a
 * uid. The static clear wipes the logged-in state from the app object, the preferences and the
 * chat connection. Switching account calls clear and restarts at FirstLoginActivity in a fresh
 * task.
 */
package com.zenraro.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zenraro.Controller;
import com.zenraro.DamiTVAPP;
import com.zenraro.R;
import com.zenraro.log.LogUtil;
import com.zenraro.model.User;
import com.zenraro.tools.DataCleanManager;
import com.zenraro.tools.GPreferencesUtils;
import com.zenraro.tools.LogUtils;
import com.zenraro.tools.SpUtils;
import com.zenraro.xmpp.XmppHandler;
import com.norrofen.NorroFenEngine;

public class SettingActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener{
	
	private int clickCount=0;

	public static void active(Context context) {
		Intent intent = new Intent(context, SettingActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
		initData();
	}

	private void initView() {
		setBarTitle(getString(R.string.setting));
		setBackClick();
		Controller.getInstance(mContext).getUser();
		txv_version_name = (TextView) findViewById(R.id.txv_version_name);
		mCanPlayVideoBy3G = (CheckBox) findViewById(R.id.can_play_by_3g);
		txv_version_name.setOnClickListener(this);
		findViewById(R.id.tv_empty_cache).setOnClickListener(this);
		User user2=DamiTVAPP.getInstance().getLoginUser();
		LogUtil.d("LRM",""+user2.getOpenid());
		// Users with an openid do not see the modify password entry; only users without one get
		// its click handler.
		if (user2.getOpenid()==null||TextUtils.isEmpty(user2.getOpenid())){
			findViewById(R.id.tv_modify_password).setOnClickListener(this);
		}else{
			findViewById(R.id.tv_modify_password).setVisibility(View.GONE);
		}

		findViewById(R.id.tv_switch_account).setOnClickListener(this);
		findViewById(R.id.tv_account).setOnClickListener(this);
		findViewById(R.id.tv_identity).setOnClickListener(this);
		mCanPlayVideoBy3G.setOnCheckedChangeListener(this);
	}

	private void initData() {
		txv_version_name.setText("当前版本:" + getVersionName());
		// The switch shows the saved 3gcanplayvideo flag, which is false when never set.
		mCanPlayVideoBy3G.setChecked(GPreferencesUtils.getBoolean(
				SettingActivity.this, "3gcanplayvideo",
				false));
	}
	private boolean sessionValidate(){
		boolean result = false;
		User user = DamiTVAPP.getInstance().getLoginUser();
		if (TextUtils.isEmpty(user.getUid())) {
			Toast.makeText(mContext, R.string.hint_session_out_of_date, Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_account:
			if (sessionValidate())
			AccountActivity.active(mContext);
			break;
		case R.id.tv_identity:
			if (sessionValidate())
			VerifiedAnchorActivity.actives(mContext);
			break;
		case R.id.tv_empty_cache:
			try {
			String Clear_Count = DataCleanManager.getTotalCacheSize(this);
			// The size string is compared as text, so only the exact value 0.0M counts as empty;
			// any exception while measuring or clearing is only printed.
			if (Clear_Count.equals("0.0M")) {
				Toast.makeText(this, "目前无可清除缓存", Toast.LENGTH_LONG).show();
			} else {
				DataCleanManager.clearAllCache(this);
				Toast.makeText(this, "清除了" + Clear_Count + "缓存",
					Toast.LENGTH_LONG).show();
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.tv_modify_password:
			if(sessionValidate()){
				RegisterActivity.actives(mContext, 2);}
			break;
		case R.id.tv_switch_account:
			// Session state is torn down before the new task starts; CLEAR_TASK drops every
			// existing activity, so back cannot return to the old account.
			XmppHandler.getInstance(null).disConnect();
			clear();
			DamiTVAPP.getInstance().isRelogin = true;
			Intent intent = new Intent(mContext, FirstLoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
			break;
		case R.id.txv_version_name:
			// Once developer mode is on, further taps only reset the counter.
			if(LogUtils.isEnabled()){
				clickCount = 0;
				LogUtils.d("已经是开发者模式...");
				return;
			}
			// The check runs before the increment, so enabling takes six taps: taps one to five
			// raise the count to 5, then the sixth enables logging, resets the count to 0 and
			// counts 1.
			if(clickCount == 5){
				LogUtils.setEnabled(true);
				Toast.makeText(SettingActivity.this, R.string.hint_dev_mode, Toast.LENGTH_SHORT).show();
				clickCount = 0;
			}
			clickCount++;
			LogUtils.d("clickCount=" + clickCount);
			break;
		}
	}

	/**
	 * Static, so it runs without this screen; resets isFirst and the gender filter to 2, drops the
	 * user, config and server info, unregisters the engine, releases chat, zeroes unread and wipes
	 * user_pref.
	 */
	public static void clear() {
		GPreferencesUtils.putBoolean(DamiTVAPP.getInstance(), "isFirst", true);

		GPreferencesUtils.putInt(DamiTVAPP.getInstance(), "filter_gender", 2);// 重置筛选
		Controller.getInstance(DamiTVAPP.getInstance()).setUser(null);
		DamiTVAPP.getInstance().setUser(null);
		DamiTVAPP.getInstance().mSigConfig = null;
		DamiTVAPP.getInstance().randomServerInfo = null;
		NorroFenEngine.getInstance().unRegister();

		SharedPreferences sp = DamiTVAPP.getInstance().getSharedPreferences("user_pref", Context.MODE_PRIVATE);
		XmppHandler.getInstance(null).release();
		SpUtils.setChatUnread(0);
		SharedPreferences.Editor edit = sp.edit();
		edit.clear();
		// apply empties the in-memory preferences at once and writes to disk in the background.
		edit.apply();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == mCanPlayVideoBy3G) {
			GPreferencesUtils.putBoolean(SettingActivity.this,
					"3gcanplayvideo", isChecked);
			// Turning the switch off sets the mobile-data tip flag back to visible.
			if(!isChecked){
				GPreferencesUtils.setVisible3GTips(mContext, true);
			}
		}
	}

	private TextView txv_version_name;
	private CheckBox mCanPlayVideoBy3G;

	private String getVersionName() {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo;
		String version = null;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Null when the package lookup fails, and initData then shows it as the text null.
		return version;
	}
}
