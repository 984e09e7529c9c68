/*
 * Shows a list of verification types fetched from the server and returns the tapped one to the
 * caller as name and id extras with RESULT_OK. The list loads once in onCreate. The authTypes
 * field feeds the adapter and is read back by position when an item is clicked. A page extra of
 * LiveInfoActivity switches the request to a different list endpoint.
 */
package com.zenraro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.zenraro.R;
import com.zenraro.holder.MyOnItemClickListener;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.AuthTypeResultList;
import com.zenraro.model.AuthType;
import com.zenraro.recycleradapter.SelectAuthTypeAdapter;
import com.zenraro.tools.ToastUtil;

import java.util.List;

public class SelectAuthTypeActivity extends BaseActivity {
    private List<AuthType> authTypes;
    private RecyclerView recyclerView;
    private SelectAuthTypeAdapter mAdapter;
    public static void actives(Context context){
        context.startActivity(new Intent(context,SelectAuthTypeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_auth_type);
        setBarTitle(R.string.verify_type);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SelectAuthTypeAdapter();
        mAdapter.setOnItemClickListener(new MyOnItemClickListener() {
            @Override
            public void OnItemClick(View view, int position) {
                Intent data=new Intent();
                // Falls back to name only when type_name is null; an empty type_name is still
                // used.
                data.putExtra("name",authTypes.get(position).getType_name()==null?authTypes.get(position).getName():authTypes.get(position).getType_name());
                data.putExtra("id",authTypes.get(position).getId());
                setResult(RESULT_OK,data);
                SelectAuthTypeActivity.this.finish();
            }
        });
        recyclerView.setAdapter(mAdapter);
        initData();
    }

    private void initData() {
        String page = getIntent().getStringExtra("page");
        String url="/user/get_user_type_list";
        // Any other page value, including none, keeps the user type list endpoint.
        if ("LiveInfoActivity".equals(page)) { // 直播认证
            url="/cate/get_list";
        }
        mRequest.GetUserTypeList(0, 100,url, "4", new ResultCallback<AuthTypeResultList>() {
            @Override
            public void onCallback(AuthTypeResultList result) {
                if (result.isSuccess()) {
                    // Kept so the click handler can index this same list by adapter position.
                    authTypes = result.getResult_data();
                    mAdapter.setAuthTypes(authTypes);
                } else if (result.isNetworkErr()) {
                    ToastUtil.showToast(mContext, mContext.getString(R.string.hint_inactive_network), Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                }

            }
        });
    }
}
