/*
 * Shows the logged-in user's friends in a RecyclerView, sorted by the pinyin initial of each
 * nickname, with a letter side bar for jumping to a section. onViewCreated shows a wait dialog and
 * fetches the friends. The callback tags and sorts them, fills the shared friends list and hands
 * it to the adapter through initData. Taps are forwarded to the host activity. A long press opens
 * a reusable popup whose button deletes the friend over XMPP and clears the local chat history
 * with them, and the search bar opens a local search over the same list.
 */
package com.zenraro.fragment;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenraro.ChatHistoryDBManager;
import com.zenraro.DamiTVAPP;
import com.zenraro.R;
import com.zenraro.holder.MyOnItemClickListener;
import com.zenraro.holder.MyOnLongItemClickListener;
import com.zenraro.holder.MyUserItemClickListener;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.UserResultList;
import com.zenraro.model.User;
import com.zenraro.recycleradapter.FriendAdapter;
import com.zenraro.sort.PinyinComparator;
import com.zenraro.tools.LogUtils;
import com.zenraro.tools.ToastUtil;
import com.zenraro.ui.LocalSearchActivity;
import com.zenraro.view.SideBar;
import com.zenraro.xmpp.XmppHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 好友页面
 * 
 */
public class FriendFragment extends BaseFragment implements MyOnItemClickListener  ,SideBar.OnTouchCallback{
    private RecyclerView recyclerView;
    private FriendAdapter adapter;
    private SideBar sideBar;
    private TextView tvToast;
    /**
     * Sent as the first paging argument of getUserFriends; nothing in this class changes it, so
     * the limit==0 branch runs on every successful response and the list is rebuilt from scratch
     * each time.
     */
    private int limit=0;
    /**
     * Second paging argument, sent together with limit to getUserFriends.
     */
    private int offset=10000;
    /**
     * Backing list for the adapter, the search screen and position lookups; it is never
     * reassigned, only cleared and refilled or trimmed in place.
     */
    private ArrayList<User> friends=new ArrayList<>();
    private User loginUser;
    private ViewStub viewStub;
    @Override
    protected void lazyload() {
    }
    
    private MyUserItemClickListener activityItemClickListener;
    
    /**
     * Fails fast with a ClassCastException when the host activity cannot take user clicks, since
     * OnItemClick calls the listener without a null check.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            activityItemClickListener = (MyUserItemClickListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("activity must implement MyUserItemClickListener");
        }
    }
  
     public View  onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
    	View view=inflater.inflate(R.layout.fragment_friend,container,false);
    	initView(view);
    	return view;
    }
     
     @Override
    protected void onVisible() {
	     super.onVisible();
    }
     
     /**
      * Builds the adapter and its click handlers only once. A RecyclerView from a recreated view
      * has no adapter yet, so the existing one is attached to it; otherwise the adapter is only
      * told its data changed.
      */
     private void initData(){
    	 if(adapter ==null){
    	  adapter=new FriendAdapter(friends);
    	  recyclerView.setAdapter(adapter);
    	  adapter.setOnItemClickListener(this);
    	  adapter.setOnItemLongClickListener(new MyOnLongItemClickListener() {
			
			@Override
			public boolean OnLongItemClick(View view, final int position) {
				showDeletePopup(view ,position );
				return true;
			}
		});
    	 }
    	 if(recyclerView.getAdapter()!=adapter)
    		 recyclerView.setAdapter(adapter);
    	 else
    		 adapter.notifyDataSetChanged();
     }
     
     
     @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	// The dialog is hidden again inside the request callback, on success and on failure.
    	showWaitDialog();
    	getFriends();
    }
     
     public void getFriends(){
		mRequest.getUserFriends(limit, offset, new ResultCallback<UserResultList>(){

			@Override
			public void onCallback(UserResultList result) {
				hideWaitDialog();
				if(result.isSuccess()){
					ArrayList<User> users=result.getResult_data();
					int size=users.size();
					if(limit==0){
						friends.clear();
						if(size==0){//第一次取值，没有联系人的时候，返回
							// Refreshes an existing adapter so rows from an earlier load
							// disappear; when no adapter exists yet, nothing is attached and the
							// list stays blank.
							if(adapter!=null)
								initData();
							return;
						}
					}
					// First letters are assigned and the batch sorted before it is added, so the
					// list matches the side bar's order.
					sortList(users);
					friends.addAll(users);
					initData();
				}else{
					hideWaitDialog();
				}
			}});
     }
     
     private void showNoDataLayout(){
    	 viewStub.inflate();
     }

    @Override
	public void onResume() {
		super.onResume();
	}
    
    private void initView(View view){
    	loginUser=DamiTVAPP.getInstance().getLoginUser(); //当前用户
    	recyclerView=(RecyclerView) view.findViewById(R.id.recyclerview);
    	recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
    	recyclerView.setItemAnimator(new DefaultItemAnimator());
    	tvToast = (TextView) view.findViewById(R.id.tvToast);
        sideBar = (SideBar) view.findViewById(R.id.sideBar);
        sideBar.setOnTouchCallback(this);
        sideBar.setTextView(tvToast);
        // Handled by this class's onClick, which opens the local search.
        view.findViewById(R.id.search_bar).setOnClickListener(this);
        viewStub=(ViewStub)view.findViewById(R.id.vs_no_data);//显示无数据的布局
    }
    
    private void changeNum(){
    }
    
    public boolean deleteFriend(String uid){
    	// Returns the XMPP layer's result unchanged; removeFriend uses it to decide whether the
    	// row is dropped.
    	return XmppHandler.getInstance(null).deleteFriend(uid) ;
    }

	/**
	 * 点击好友
	 */
	@Override
	public void OnItemClick(View view, int position) {
		// position indexes friends directly, so the adapter must show its rows in the same order
		// as this list.
		User user=friends.get(position);
		activityItemClickListener.OnUserItemClick(user);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.search_bar:
    	// Passes the friends list as it stands when the search bar is tapped.
    	LocalSearchActivity.activities(getActivity(), friends);
    		break;
		}
	}
	private PopupWindow deletePop;
	// 当前弹窗对应的好友位置，弹窗只创建一次，每次长按时更新
	private int deletePosition;
    private void showDeletePopup(View view,final int position) {
    	int[] location=new int[2];
    	view.getLocationOnScreen(location);
    	deletePosition = position;
    	if (deletePop == null) {
    		
            View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_delete_friend, null);
            TextView deleteBtn=(TextView)contentView;
            deleteBtn.setText(R.string.remove_friend);
            // Built only on the first long press and reused afterwards. Focusable, so back
            // dismisses it, with a transparent ColorDrawable background, which older platform
            // versions need before a touch outside dismisses the window.
            deletePop = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            deletePop.setOutsideTouchable(true);
            deletePop.setBackgroundDrawable(new ColorDrawable(0));
            // Measuring with UNSPECIFIED gives the text's natural size. That size is fixed as the
            // popup's width and height so that getWidth and getHeight in the placement below
            // return real values.
            deletePop.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            deletePop.setWidth(deletePop.getContentView().getMeasuredWidth());
            deletePop.setHeight(deletePop.getContentView().getMeasuredHeight());
            
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	deletePop.dismiss();
                    removeFriend(deletePosition);
                }
            });
        }
    	// x is half the gap between the row width and the popup width, counted from the screen's
    	// left edge; y puts the popup's bottom on the row's top. For example, a 1080px row with
    	// its top at 600, and a popup 200px wide and 80px tall, gives (440, 520).
    	deletePop.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, 
    			(view.getWidth()-deletePop.getWidth())/2, location[1]-deletePop.getHeight());
    }

    /**
     * 删除好友
     */
    private void removeFriend(int position) {
        // The user is fetched first so the same object can be removed from the list and its uid
        // used for the chat-history delete.
        User user=friends.get(position);
        // The delete call runs on the calling thread; the list and the chat history change only
        // when it reports success.
        if (deleteFriend(user.getUid())){
            friends.remove(user);
            // Uses the pre-removal position, which matches the row that was just removed from
            // friends.
            adapter.notifyItemRemoved(position);
            //删除这个人的聊天记录
            ChatHistoryDBManager.getInstance(mContext).deleteUser(loginUser.getUid(), user.getUid());
            
    	}else{
    		ToastUtil.showToast(mContext, R.string.hint_deletion_failed, Toast.LENGTH_SHORT);
    	}
    }

	@Override
	public void onBarTouched(String letters) {
		LogUtils.w("letters:"+letters);
		// Skipped while the list is empty, so the adapter, which may not exist yet, is not called.
		if(friends.size()>0){
			// Only the first character of the touched label is looked up; a result of -1 leaves
			// the scroll position unchanged.
			int position=adapter.getPositionForSection(letters.charAt(0));
			if(position!=-1){
			LinearLayoutManager layoutManager=(LinearLayoutManager)recyclerView.getLayoutManager();
			layoutManager.scrollToPosition(position);
			}
		}
	}
	
	 /**
	 * 根据拼音首字母排序
	 * 
	 * @param users 未排序的listData
	 */
		private void sortList(List<User> users) {
			int size =users.size();
			for(int i=0;i<size;i++){
				User user=users.get(i);
				// The nickname must be non-empty, because getPinYinFirstLetter reads its first
				// character.
				String first=getPinYinFirstLetter(user.getNick());
				
				String upperCase=first.toUpperCase();
				LogUtils.w("upperCase:"+upperCase);
				// Only one letter from A to Z passes; digits, symbols and any other character fall
				// under '#'. For example, a nickname starting with 9 gets '#'.
				if(upperCase.matches("[A-Z]")){
					user.setFirstLetter(upperCase.toUpperCase());
				}else{
					user.setFirstLetter("#");
				}
			}
			// Sorting comes after every user in the batch has a first letter, since
			// PinyinComparator is applied to these tagged users.
			Collections.sort(users, new PinyinComparator());
		}
		/**
		 * 获得汉字的首字母
		 * @param str
		 * @return
		 */
		
		public static String getPinYinFirstLetter(String str) {
			StringBuilder pinyinBuilder = new StringBuilder("");
			// An empty string throws here.
			char ch = str.charAt(0);
				// pinyin4j returns null for a non-Chinese character, which is then kept as it is.
				// For a character with several readings, only the first letter of the first
				// reading is used; a reading such as zhang1 yields z.
				String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(ch);
				if (pinyinArray != null) {
					pinyinBuilder.append(pinyinArray[0].charAt(0));
				} else {
					pinyinBuilder.append(ch);
				}
			return pinyinBuilder.toString();		
		}
}
