/*
 * Shows the logged-in user's friend requests stored in the local database, in reverse query order,
 * reloading them on every resume and on pull-to-refresh. Tapping a row accepts that request over
 * XMPP. Swiping a row asks for confirmation and then deletes it: a pending request is refused
 * first, and the local record and the XMPP link are dropped only if that step succeeds.
 * FriendHolder rows can also be dragged to reorder the in-memory list, and leaving the screen
 * takes its unread count out of the shared chat count.
 */
package com.zenraro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenraro.AskFriendDbManager;
import com.zenraro.DamiTVAPP;
import com.zenraro.R;
import com.zenraro.adapter.FriendNewAdapter;
import com.zenraro.dialog.GeneralDialogFragmentFactory;
import com.zenraro.holder.FriendHolder;
import com.zenraro.holder.MyOnItemClickListener;
import com.zenraro.model.AskFriend;
import com.zenraro.model.User;
import com.zenraro.refreshlayout.RefreshLayout;
import com.zenraro.tools.LogUtils;
import com.zenraro.tools.SpUtils;
import com.zenraro.tools.ToastUtil;
import com.zenraro.view.ItemTouchHelper;
import com.zenraro.xmpp.XmppHandler;

import java.util.Collections;
import java.util.List;

public class FriendNewActivity extends BaseActivity implements MyOnItemClickListener,RefreshLayout.RefreshListener{

	private FrameLayout noDataFl;
	private RefreshLayout refreshLayout;
	private RecyclerView recyclerView;
	private FriendNewAdapter friendNewAdapter;
	private List<AskFriend> askFriends;
	private User loginUser;
	private String uid;
	private EditText msgEt;
	private ItemTouchHelper itemTouchHelper;
	public static void actives(Context context){
		Intent intent=new Intent(context, FriendNewActivity.class);
		context.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_new);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Loading in onResume rather than onCreate picks up requests that arrived while another
		// screen was in front.
		initData();
	}
	
	private void initData() {
		loginUser=DamiTVAPP.getInstance().getLoginUser();
		askFriends=AskFriendDbManager.getInstance(mContext).queryAskFriendList(loginUser.getUid());
		if(askFriends!=null){
			// Reversed in place, so the last rows the query returns are shown first.
			Collections.reverse(askFriends);
		}
		// Called before the empty check so that the refresh indicator stops even when there is
		// nothing to show.
		refreshLayout.endRefresh();
		if (askFriends==null||askFriends.size()==0) {
			noDataFl.setVisibility(View.VISIBLE);
			return;
		}
		noDataFl.setVisibility(View.INVISIBLE);
		// The adapter is built once; later loads pass it the new list through refreshData.
		if(friendNewAdapter==null){
			friendNewAdapter=new FriendNewAdapter(askFriends);
			friendNewAdapter.setOnItemClickListener(this);
			recyclerView.setAdapter(friendNewAdapter);
		}else{
			friendNewAdapter.refreshData(askFriends);
		}
		
	}
	private void initView() {
		setBarTitle(R.string.new_friend);
		ImageView editIV=(ImageView) findViewById(R.id.iv_right);
		editIV.setImageResource(R.drawable.ic_add_new);
		editIV.setVisibility(View.VISIBLE);
		editIV.setOnClickListener(this);
		refreshLayout= (RefreshLayout) findViewById(R.id.refreshlayout);
		refreshLayout.setLoadingEnable(false);
		refreshLayout.setOnRefreshListener(this);
		recyclerView=(RecyclerView) findViewById(R.id.recyclerview);
		recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
		noDataFl=(FrameLayout) findViewById(R.id.fl_no_data);
		// 拖动与滑动方向标志
		ItemTouchHelper.Callback mCallback = new ItemTouchHelper.SimpleCallback(3, 4) {
			@Override
			public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
				// 不同Type之间不能拖动
				boolean flag = false;
				// Only FriendHolder rows can move; returning false leaves every other row in
				// place.
				if (viewHolder instanceof FriendHolder) {
					// 获取起始位置
					int fromPosition = viewHolder.getAdapterPosition();
					// 获取终止位置
					int toPosition = target.getAdapterPosition();
					// 交换
					if (fromPosition < toPosition) {
						// Adjacent swaps shift the item one step at a time: moving from 1 to 3
						// swaps (1,2) and then (2,3), so the dragged item lands at 3 and the rows
						// in between move up by one.
						for (int i = fromPosition; i < toPosition; i++) {
							Collections.swap(askFriends, i, i + 1);
						}
					} else {
						for (int i = fromPosition; i > toPosition; i--) {
							Collections.swap(askFriends, i, i - 1);
						}
					}
					friendNewAdapter.notifyItemMoved(fromPosition, toPosition);
					flag = true;
				}
				return flag;
			}
			
			@Override
			public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
				// Nothing is deleted until the user confirms in the dialog, which is given the
				// swiped row's view.
				GeneralDialogFragmentFactory.createDialog(mContext, "确认删除", viewHolder.itemView, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteFriend(viewHolder);
					}
				});
			}
		};
		itemTouchHelper=new ItemTouchHelper(mCallback);
		itemTouchHelper.attachToRecyclerView(recyclerView);
	}
	private void deleteFriend(RecyclerView.ViewHolder viewHolder){
		int position= viewHolder.getAdapterPosition();
		AskFriend askFriendModel=askFriends.get(position);
		// An already accepted request can be removed directly; a pending one is removed only if
		// the refuse call reports success.
		boolean remove= askFriendModel.getIsFriend();
		if(!askFriendModel.getIsFriend()){
			remove= XmppHandler.getInstance(null).refuseFriend(askFriendModel.getToUid());
		}
		LogUtils.e("xmpp",remove+"remove");
		if(remove){
			// The position read at the start indexes both the list removal and the adapter
			// notification, which keeps the two aligned.
			askFriends.remove(position);
			friendNewAdapter.notifyItemRemoved(position);
			AskFriendDbManager.getInstance(mContext).deleteAskFriend(loginUser.getUid(),askFriendModel.getToUid());
			// getIsMy decides which of the two XMPP removal calls is made for this contact.
			if(!askFriendModel.getIsMy()){
				XmppHandler.getInstance(null).removeFriend(askFriendModel.getToUid());
			}else{
				XmppHandler.getInstance(null).removeMyFriend(askFriendModel.getToUid());
			}
		}else{
			ToastUtil.showToast(mContext,R.string.hint_deletion_failed,Toast.LENGTH_SHORT);
		}
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()){
			case R.id.iv_right:
				Intent intent=new Intent(mContext, HomeSearchActivity.class);
				startActivity(intent);
				break;
		}
	}
	
	@Override
	protected void onPause() {
		int friend_unread=SpUtils.getFriendUnread();
		int chat_unread=SpUtils.getChatUnread();
		// Treats the chat unread count as including friend-request unreads: with chat at 5 and
		// friend at 2, it stores chat 3 and friend 0.
		SpUtils.setChatUnread(chat_unread-friend_unread);
		SpUtils.setFriendUnread(0);
		super.onPause();
		
	}
	@Override
	public void OnItemClick(View view, int position) {
		AskFriend askFriendModel=askFriends.get(position);
		// The acceptance is sent over XMPP and shown in the row at once, and the whole list is
		// redrawn rather than one item.
		XmppHandler.getInstance(null).allowFriend(askFriendModel.getToUid());
		askFriendModel.setIsFriend(true);
		friendNewAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onRefresh() {
		initData();
	}
	@Override
	public void onloading() {
	}
	

}
