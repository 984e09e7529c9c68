/*
 * Shows the logged-in user's chat conversations from the local history database in a
 * RefreshLayout, paged by the index limit. A refresh resets limit to 0, clears the list and
 * queries again; load-more raises limit and appends the next page. The fragment registers as
 * XmppHandler's history listener while visible and shown, and detaches on hide, on invisibility
 * and in onDestroyView; each history change triggers a full refresh. A tap turns the row into a
 * User for the host activity, which must implement MyUserItemClickListener. A long press offers
 * deleting the conversation's messages and history row. After each load it stores the total unread
 * count in SpUtils.
 */
package com.zenraro.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenraro.ChatDBManager;
import com.zenraro.ChatHistoryDBManager;
import com.zenraro.Controller;
import com.zenraro.R;
import com.zenraro.holder.MyOnItemClickListener;
import com.zenraro.holder.MyOnLongItemClickListener;
import com.zenraro.holder.MyUserItemClickListener;
import com.zenraro.model.ChatHistory;
import com.zenraro.model.User;
import com.zenraro.recycleradapter.ChatHistoryAdapter;
import com.zenraro.recycleradapter.NoDataAdapter;
import com.zenraro.refreshlayout.RefreshLayout;
import com.zenraro.tools.AndroidUtils;
import com.zenraro.tools.LogUtils;
import com.zenraro.tools.SpUtils;
import com.zenraro.view.popup.PopupWindowFactory;
import com.zenraro.xmpp.XmppHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天列表fragment
 * 
 */
public class ChatHistoryFragment extends BaseFragment implements
		RefreshLayout.RefreshListener, MyOnItemClickListener,
		XmppHandler.HistoryListeter {
	private RecyclerView recyclerView;
	private RefreshLayout refreshLayout;

	private ChatHistoryDBManager historyDBManager;
	/**
	 * Page index passed to queryUserList, 0 for the first page; hasMore assumes a full page holds
	 * 12 rows.
	 */
	private int limit = 0;
	private int offset = 10000;
	/**
	 * True when the last page came back full, meaning its row count is a nonzero multiple of 12.
	 */
	private boolean hasMore;
	/**
	 * Every loaded page in order; the adapter, item clicks and the delete popup all index into
	 * this same list by position.
	 */
	private List<ChatHistory> histories = new ArrayList<ChatHistory>();
	private ChatHistoryAdapter adapter;
	private MyUserItemClickListener activityItemClickListener;
	private PopupWindow deletePop;
	// 删除弹窗当前对应的列表位置
	private int deletePosition;
	/**
	 * setUserVisibleHint can arrive before onCreateView, so onVisible checks this to avoid
	 * querying before the views and historyDBManager exist.
	 */
	private boolean isCreateView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement MyUserItemClickListener, or attaching fails with
		// ClassCastException.
		if (activity instanceof MyUserItemClickListener) {
			activityItemClickListener = (MyUserItemClickListener) activity;
		} else
			throw new ClassCastException(
					"activity must implement MyOnItemClickListener");
	}

	@Override
	protected void lazyload() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.recyclerview_refresh, container,
				false);
		initView(view);
		isCreateView = true;
		XmppHandler.getInstance(null).setHistoryListener(this);
		return view;
	}

	protected void onVisible() {
		super.onVisible();
		// Reloads only once the view exists, starting again from the first page.
		if (isCreateView) {
			limit = 0;
			histories.clear();
			initData();
			XmppHandler.getInstance(null).setHistoryListener(this);
		}

	};

	protected void onInvisible() {
		super.onInvisible();
		XmppHandler.getInstance(null).setHistoryListener(null);

	};

	@Override
	public void onResume() {
		super.onResume();
		LogUtils.w("onResume()");
		// Every return to this screen requeries the database from the first page.
		this.onRefresh();
	}

	/**
	 * 初始化data
	 */
	private void initData() {
		// refreshLayout is assigned in initView together with historyDBManager, so this guard also
		// keeps the query from running before the manager is set.
		if (refreshLayout != null) {
			User loginUser = Controller.getInstance(mContext).getUser();

			// The query below runs synchronously, so both indicators can be ended before it.
			refreshLayout.endLoading();
			refreshLayout.endRefresh();
			LogUtils.d("~~~~ initData limit=" + limit);
			List<ChatHistory> chatHistories = historyDBManager.queryUserList(
					limit, loginUser.getUid());
			LogUtils.d("~~~~ chatHistories.size=" + (chatHistories == null ? "null" : chatHistories.size()));

			// 判断是否还有更多消息
			if (chatHistories != null) {
				int size = chatHistories.size();

				// Examples: 12 rows gives hasMore true, 7 gives false, 0 gives false; so a last
				// page of exactly 12 still allows one more, empty, load.
				if (size == 0 || (size % 12) != 0) {
					hasMore = false;
				} else
					hasMore = true;

				// An empty first page shows the NoDataAdapter placeholder and stops. An empty
				// later page rolls limit back to the last page that had rows.
				if (size == 0) {
					if (limit == 0) {
						histories.clear();
						recyclerView.setAdapter(new NoDataAdapter(mContext, 0));
						return;
					} else if (limit > 0)
						limit--;
				}

				// Appends to the pages already loaded; onRefresh clears the list first.
				histories.addAll(chatHistories);
			} else {
				hasMore = false;
				if (limit == 0) {
					histories.clear();
					recyclerView.setAdapter(new NoDataAdapter(mContext, 0));
					return;
				} else if (limit > 0)
					limit--;
			}

			// Example: rows with 3 and 2 unread and 4 friend unread store 9; only loaded pages are
			// counted.
			int chatUnread = 0;
			for (ChatHistory history : histories) {
				chatUnread += history.getNum();
			}
			int friendUnread = SpUtils.getFriendUnread();
			SpUtils.setChatUnread(chatUnread + friendUnread);

			// A new adapter over the shared histories list is built and set on every load.
			adapter = new ChatHistoryAdapter(histories);

			recyclerView.setAdapter(adapter);
			recyclerView.setItemAnimator(new DefaultItemAnimator());
			adapter.setOnItemClickListener(this);
			adapter.setOnItemLongClickListener(new MyOnLongItemClickListener() {
				@Override
				public boolean OnLongItemClick(View view, final int position) {
					showDeletePopup(view, position);
					return true;
				}
			});
		}
	}

	private void showDeletePopup(View view, final int position) {
		int loc[] = new int[2];
		view.getLocationOnScreen(loc);
		// The popup and its listener are created once and reused, so the listener reads this field
		// at click time and deletes the most recently long-pressed row.
		deletePosition = position;
		if (deletePop == null) {
			deletePop = PopupWindowFactory.createDeletePopupWindow(mContext,
					AndroidUtils.getStringResouce(mContext, R.string.delete_chat),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							deletePop.dismiss();
							ChatHistory history = histories.get(deletePosition);
							deleteChat(history);
						}

					});
		}
		// x centres the popup on the row's width and y places it just above the row; for a
		// 1080-wide row and 300-wide popup, x is 390.
		deletePop.showAtLocation(this.getActivity().getWindow()
				.getDecorView(), Gravity.NO_GRAVITY, (view.getWidth() - deletePop.getWidth()) / 2, loc[1]
				- deletePop.getHeight());
	}

	private void deleteChat(ChatHistory history) {
		// The conversation's messages for the uid/toUid pair are removed, then its history row,
		// then the in-memory entry, and the adapter redraws from the same list.
		ChatDBManager.getInstance(mContext).clearUser(history.getUid(),
				history.getToUid());
		historyDBManager.deleteUser(history.getUid(), history.getToUid());
		this.histories.remove(history);
		adapter.refreshData(this.histories);
	}

	/**
	 * 初始化View
	 * 
	 * @param view
	 */
	private void initView(View view) {
		((TextView) view.findViewById(R.id.tv_mid_title)).setText("聊天");
		view.findViewById(R.id.iv_back).setVisibility(View.GONE);
		refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshlayout);
		refreshLayout.setOnRefreshListener(this);
		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
		recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
		historyDBManager = ChatHistoryDBManager.getInstance(mContext);
	}

	/**
	 * 当Fragment显示发生变化时调用
	 * 
	 * @param hidden
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When shown again, the fragment reattaches and reloads; when hidden, it detaches so
		// history changes no longer refresh a hidden list.
		if (!hidden) {
			XmppHandler.getInstance(null).setHistoryListener(this);
			this.onRefresh();
		} else {
			XmppHandler.getInstance(null).setHistoryListener(null);
		}

	}

	@Override
	public void onRefresh() {
		LogUtils.d("~~~~ refresh chat history message");
		limit = 0;
		histories.clear();
		initData();
	}

	@Override
	public void onloading() {
		LogUtils.d("~~~~ load more chat history hasMore=" + hasMore);
		// The next page is queried only when the last one was full; otherwise this just ends the
		// loading indicator.
		if (hasMore) {
			limit++;
			initData();
		} else {
			refreshLayout.endLoading();
		}
	}

	@Override
	public void OnItemClick(View view, int position) {
		ChatHistory history = histories.get(position);
		User user = new User();
		user.setNick(history.nick);
		user.setHead_image_url(history.headUrl);
		// The chat partner's id is toUid; uid on the history row is the logged-in user's.
		user.setUid(history.toUid);
		user.setSex(history.sex);

		activityItemClickListener.OnUserItemClick(user);
	}

	/**
	 * 接收到新消息时回调
	 */
	@Override
	public void onHistoryChange() {
		LogUtils.w("onHistoryChange()");
		// Any history change reloads from the first page, dropping extra pages loaded through
		// load-more.
		ChatHistoryFragment.this.onRefresh();
	}

	@Override
	public void onDestroyView() {
		// Detaches before the view is torn down so a later history change does not refresh
		// destroyed views.
		XmppHandler.getInstance(null).setHistoryListener(null);
		super.onDestroyView();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A missing intent or an empty id leaves the list unchanged.
		String id = data == null ? null : data.getStringExtra("id");
		LogUtils.w("requestCode:" + requestCode + "; resultCode:" + resultCode + "; id:" + id);
		if(!TextUtils.isEmpty(id)){
			// Deletes the first row whose toUid matches, then returns at once, which also ends
			// iteration over the list deleteChat just modified.
			for(ChatHistory chatHistoty :histories){
				if(TextUtils.equals(id, chatHistoty.getToUid())){
					deleteChat(chatHistoty);
					LogUtils.w("已删,histories.size():"+ histories.size());
					return;
				}
			}
		}
	}
}
