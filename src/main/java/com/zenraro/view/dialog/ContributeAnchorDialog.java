/*
 * Shows a centred dialog with one anchor's contribution ranking, loaded through the supplied
 * request object. The constructor stores its arguments and then builds the view. That wires the
 * close button, the list and a one-tab navigation bar, and finally starts the first fetch. Each
 * successful callback replaces the list field and passes it to the adapter, while a failure shows
 * a long toast. Clicking the tab fetches again with cycle 0, and clicking a row opens that user's
 * page only in client mode.
 */
package com.zenraro.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.zenraro.R;
import com.zenraro.adapter.ContributeAnchorAdapter;
import com.zenraro.http.Request;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.RankResultList;
import com.zenraro.model.User;
import com.zenraro.tools.ToastUtil;
import com.zenraro.ui.AnotherUserCenterActivity;
import com.zenraro.view.SyncNavigationBar;

import java.util.List;

public class ContributeAnchorDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener{
	private Request mRequest;
	private Context mContext;

	private ImageView mCloseImg;
	private ListView mListView;
	private ContributeAnchorAdapter mAdapter;
	private SyncNavigationBar mNavigationBar;
	private String anchorId;
	
	/**
	 * Page index and page size go to the request unchanged and nothing in this class alters them,
	 * so every fetch asks for the first page of 10 entries.
	 */
	private int pageIndex = 0;
	private int offset = 10;
	/**
	 * Starts at 1 for the opening load and is set to 0 by the tab click, so later loads use a
	 * different cycle value from the first.
	 */
	private int cycle = 1;
	/**
	 * Holds the result of the most recent successful fetch, and the same list is handed to the
	 * adapter, so row positions index straight into it.
	 */
	private List<User> list;
	
	private int resId = R.color.color_121820;
	private int rb_text_color = R.color.white;
	private int[] titles = {R.string.str_contribute_all};
	private int[] ids = {R.id.navigation_bar_2};
	//标记信息展示类型，是否是客户端
	private boolean isClient = false;

	/**
	 * Fields must be assigned before createView runs, because createView ends by calling initData,
	 * which reads mRequest and anchorId.
	 */
	public ContributeAnchorDialog(Context context, Request request,String anchorId,boolean isClient) {
		super(context, R.style.dialog);
		mRequest = request;
		mContext = context;
		this.anchorId = anchorId;
		this.isClient = isClient;
	    createView();
	}

	private void createView() {
		setContentView(R.layout.dialog_contribute_anchor);
		mCloseImg = (ImageView) findViewById(R.id.iv_close);
		mCloseImg.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.listview);
		mAdapter = new ContributeAnchorAdapter();
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);

		LinearLayout nbLL = (LinearLayout)findViewById(R.id.affiliation_ll_nb);
		// The bar gets one title and one id, so it holds a single tab whose id is compared against
		// in onClick.
		mNavigationBar = new SyncNavigationBar(mContext, resId, rb_text_color, titles, ids);
		mNavigationBar.setOnClickListener(this);
		LinearLayout navigationBar = mNavigationBar.getNavigationBar();

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		navigationBar.setLayoutParams(params);

		nbLL.addView(navigationBar);

		mNavigationBar.check(ids[0]);

		getWindow().setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(true);
        initData();
	}
	
	@Override
	public void onClick(View v) {
		// A click whose view id equals the single tab id reloads the data; the close image
		// dismisses, and any other view is ignored.
		if(ids[0] == v.getId()){
			cycle = 0;
			initData();
		}else if(v == mCloseImg){
			dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	    // Outside client mode, row clicks do nothing.
	    if(isClient)
	    {
	        AnotherUserCenterActivity.actives(mContext,list.get(position));
        }
	}

	private void initData() {
		mRequest.GetHouseContributionList(anchorId, pageIndex, offset, cycle, new ResultCallback<RankResultList>() {
			@Override
			public void onCallback(RankResultList result) {
		    	if(result.isSuccess()){
                    // The payload is cast to a user list without a type check, so a differently
                    // typed result would fail later when the list is read.
                    list = (List<User>) result.getResult_data();
		    		mAdapter.changeData(list);
		    	}else{
		    		ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
		    	}
			}
		});
	}
	
}
