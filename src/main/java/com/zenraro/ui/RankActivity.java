/*
 * Lists a ranking in a ContributeAnchorAdapter and reloads it whenever the radio group's checked
 * button changes. Checking the charm button in onCreate triggers the first load through that same
 * listener. load() records the type in mType, and its reply is applied only while that type is
 * still on show. A successful reply replaces the adapter's rows; a failed one shows a toast.
 * Tapping a row opens AnotherUserCenterActivity for that row's uid.
 */
package com.zenraro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.zenraro.R;
import com.zenraro.adapter.ContributeAnchorAdapter;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.RankResultList;
import com.zenraro.tools.ToastUtil;

/**
 * Rankings (/ranking/index): anchors by charm (type 1) or users by wealth (type 2), all time,
 * top 50. A row opens that user's page.
 */
public class RankActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private static final int TYPE_CHARM = 1;
    private static final int TYPE_WEALTH = 2;
    private static final int CYCLE_ALL = 0;
    /**
     * Count argument; the request starts at offset 0, so only the first 50 entries come back.
     */
    private static final int TOP = 50;

    private ContributeAnchorAdapter mAdapter;
    /** The list on show; a late reply for the other one is dropped. */
    private int mType;

    public static void actives(Context context) {
        context.startActivity(new Intent(context, RankActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);
        setBarTitle(R.string.rank);
        setBackClick();
        mAdapter = new ContributeAnchorAdapter();
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AnotherUserCenterActivity.actives(mContext, mAdapter.getItem(position).getUid());
            }
        });
        RadioGroup group = (RadioGroup) findViewById(R.id.rg_rank);
        group.setOnCheckedChangeListener(this);
        // Checking here fires onCheckedChanged, so the charm list loads without a separate call.
        group.check(R.id.rb_charm);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id other than the wealth button maps to charm, including -1 when the group is
        // cleared.
        load(checkedId == R.id.rb_wealth ? TYPE_WEALTH : TYPE_CHARM);
    }

    private void load(final int type) {
        mType = type;
        mRequest.loadRankingIndex(type, CYCLE_ALL, 0, TOP, new ResultCallback<RankResultList>() {
            @Override
            public void onCallback(RankResultList result) {
                // Example: charm is shown, then wealth is tapped before the charm reply returns.
                // mType is now 2, so the reply for type 1 is dropped.
                if (type != mType) {
                    return;
                }
                if (result.isSuccess()) {
                    // Replaces the whole list; this screen does no paging.
                    mAdapter.changeData(result.getResult_data());
                } else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }
        });
    }
}
