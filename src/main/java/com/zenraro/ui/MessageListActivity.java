/*
 * Shows a paged list of one message type, given as the msg_type extra, for the logged-in user.
 * Pulling down resets pageIndex to 0 and reloads through initData, which replaces the adapter
 * data; pulling up asks for the next page only when the last page came back full, and appends it.
 * The list field holds only the last page received, which hasMoreData uses to decide whether
 * another page may exist.
 */
package com.zenraro.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zenraro.Controller;
import com.zenraro.R;
import com.zenraro.adapter.MyMessageAdapter;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.MessageResultList;
import com.zenraro.model.Message;
import com.zenraro.model.User;
import com.zenraro.tools.AndroidUtils;
import com.zenraro.tools.StringUtils;
import com.zenraro.tools.ToastUtil;
import com.zenraro.view.RefreshableListView;
import com.lee.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;

public class MessageListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private RefreshableListView mListView;
	private MyMessageAdapter mAdapter;
	private int pageIndex = 0;
	/**
	 * Page size sent with each request, and the count a page must reach for hasMoreData to allow
	 * another page.
	 */
	private int offset = 20;
	private String msgType;
	private static final String EXTRA_MSG_TYPE = "msg_type";
	private ArrayList<Message> list;

	public static void actives(Context context, String msg_type) {
		Intent intent = new Intent(context, MessageListActivity.class);
		intent.putExtra(EXTRA_MSG_TYPE, msg_type);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		msgType = getIntent().getStringExtra(EXTRA_MSG_TYPE);
		initView();
	}

	private void initView() {
		// 设置标题栏的标题
		if (StringUtils.toInt(msgType) == 2) {
			setBarTitle(R.string.focus_notification);
		} else if (StringUtils.toInt(msgType) == 9) {
			setBarTitle(R.string.system_message);
		}
		mListView = (RefreshableListView) findViewById(R.id.listview);
		mListView.setup();
		mListView.getRefreshableView().setDivider(
				new ColorDrawable(getResources().getColor(R.color.item_color)));
		mListView.getRefreshableView().setDividerHeight(AndroidUtils.dip2px(mContext, 1));
		mAdapter = new MyMessageAdapter();
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);
		mAdapter.isMessageList(true);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pageIndex = 0;
				initData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The flag is also handed to the list view so it can show whether more pages
				// remain.
				boolean hasMoreData = hasMoreData();
				if (hasMoreData) {
					pageIndex++;
					initData();
				} else {
					// No request is made in this branch, so the pull-up state has to be ended here
					// rather than in the callback.
					loadFinished();
					ToastUtil.showToast(mContext, R.string.no_more_data, Toast.LENGTH_SHORT);
				}
				mListView.setHasMoreData(hasMoreData);
			}
		});
		mListView.openHeader();
	}

	private void initData() {
		User loginUser = Controller.getInstance(mContext).getUser();
		// Requires a logged-in user: getUser() must return non-null for getUid() to work.
		String uid = loginUser.getUid();
		mRequest.loadUserMessageList(uid, msgType, pageIndex, offset,
				new ResultCallback<MessageResultList>() {
					@Override
					public void onCallback(MessageResultList result) {
						loadFinished();
						if (result.isSuccess()) {
							list = result.getResult_data();
							// Page 0 replaces the adapter data or shows the empty view; later
							// pages are appended.
							if (pageIndex == 0) {
								if (result.isEmpty()) {
									mListView.noData();
								} else {
									mAdapter.changeData(list);
								}
							} else {
								mAdapter.addData(list);
							}
						} else {
							// Undoes the increment from onPullUpToRefresh so the next pull-up
							// retries the same page; page 0 stays at 0.
							if (pageIndex > 0) {
								pageIndex--;
							}
							ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
						}
					}
				});
	}

	private void loadFinished() {
		mListView.loadFinished();
	}

	private boolean hasMoreData() {
		// Example: a last page of 20 items means another may exist; 7 items, or no successful load
		// yet, means none.
		return list != null && list.size() == offset;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 关注和提示
		if (StringUtils.toInt(msgType) == 2) {
			Message message = mAdapter.getItem(position);
			String from_uid = message.getFrom_uid();
			AnotherUserCenterActivity.actives(mContext, from_uid);
		} 
	}
}
