/*
 * Shows the logged-in user's message categories as rows built from one loadMessageType result:
 * system, focus and invitation, each tagged with its own icon before reaching the adapter.
 * Pull-down refresh is disabled and the pull-up handler is empty, and initData runs only from
 * onPullDownToRefresh. The adapter is shared with the paged message list but used here without
 * paging.
 */
package com.zenraro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.zenraro.Controller;
import com.zenraro.R;
import com.zenraro.adapter.MyMessageAdapter;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.MessageTypeResult;
import com.zenraro.model.Message;
import com.zenraro.model.MessageType;
import com.zenraro.model.User;
import com.zenraro.tools.ToastUtil;
import com.zenraro.view.RefreshableListView;
import com.lee.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;

public class MyMessageActivity extends BaseActivity {

	private RefreshableListView mListView;
	private MyMessageAdapter mAdapter;
	/**
	 * Kept for the activity's lifetime and only appended to; each successful load adds its entries
	 * after any already there.
	 */
	private ArrayList<Message> mList = new ArrayList<Message>();

	public static void actives(Context context) {
		Intent intent = new Intent(context, MyMessageActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		initView();
	}

	private void initView() {
		// 设置标题栏的标题
		setBarTitle(R.string.my_message);
		mListView = (RefreshableListView) findViewById(R.id.listview);
		mListView.setup();
		mListView.setPullRefreshEnabled(false);
		mAdapter = new MyMessageAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				initData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		mListView.openHeader();
	}

	private void initData() {
		User loginUser = Controller.getInstance(mContext).getUser();
		String uid = loginUser.getUid();
		mRequest.loadMessageType(uid, new ResultCallback<MessageTypeResult>() {
			@Override
			public void onCallback(MessageTypeResult result) {
				loadFinished();
				if (result.isSuccess()) {
					MessageType result_data = result.getResult_data();
					Message focuse = result_data.getFocuse();
					Message system = result_data.getSystem();
					Message invitation = result_data.getInvitation();
					// The empty view is shown only when all three categories are null.
					if (focuse == null && system == null && invitation == null) {
						mListView.noData();
					} else {
						// Rows are added in a fixed order, system, focus, invitation, whatever
						// order the result holds them in; missing categories are skipped.
						if (system != null) {
							system.setRes(R.drawable.ic_sys_msg_logo);
							mList.add(system);
						}
						if (focuse != null) {
							focuse.setRes(R.drawable.ic_gz_msg_logo);
							mList.add(focuse);
						}
						if (invitation != null) {
							invitation.setRes(R.drawable.ic_yq_msg_logo);
							mList.add(invitation);
						}
						mAdapter.changeData(mList);
					}
				} else {
					// On failure the list stays as it was and the result's message is shown.
					ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
				}
			}
		});
	}

	private void loadFinished() {
		mListView.loadFinished();
	}
}
