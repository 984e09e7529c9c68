/*
 * Shows a match-filter screen where the user picks a gender filter and then tries to start a
 * random video chat. The chosen gender is kept as an int preference under "filter_gender" (0
 * female, 1 male, 2 all); initView reads it and onCheckedChanged writes it. The start button
 * checks the network, then runs checkCondition. checkCondition reads the RandomServerInfo cached
 * on the app singleton and fetches it first when it is missing. The fetch callback calls
 * checkCondition again, so control comes back once data arrives. When the service is open and the
 * engine is registered (or the module is disabled), it opens FashionVideoChatActivity; otherwise
 * it shows an opening-hours toast.
 */
package com.zenraro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.zenraro.DamiTVAPP;
import com.zenraro.R;
import com.zenraro.adapter.FilterAdapter;
import com.zenraro.fashion.FashionVideoChatActivity;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.RandomServerInfoResult;
import com.zenraro.http.rs.VideoChatLoginInfoRequest;
import com.zenraro.model.FilterTheme;
import com.zenraro.model.RandomServerInfo;
import com.zenraro.ngn.NgnUtils;
import com.zenraro.tools.AndroidUtils;
import com.zenraro.tools.GPreferencesUtils;
import com.zenraro.tools.LogUtils;
import com.zenraro.tools.ToastUtil;
import com.zenraro.view.ListViewInScrollView;
import com.norrofen.NorroFenEngine;

import java.util.ArrayList;
import java.util.List;

public class FilterActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{

    private ListViewInScrollView listView;
    private Button startBtn;
    private FilterAdapter adapter;
    private List<FilterTheme> list;

    /**
     * @param context 启动FilterActivity
     */
    public static void activies(Context context) {
        // Starts the screen with a plain Intent that carries no extras or flags.
        Intent intent = new Intent(context, FilterActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        initView();
    }

    private void initView() {
        setBarTitle(R.string.match_filter);
        RadioGroup filterRg = (RadioGroup) findViewById(R.id.rg_filter);
        startBtn = (Button) findViewById(R.id.btn_start);
        startBtn.setOnClickListener(this);

        // Defaults to 2 ("all") when nothing has been saved yet; the codes must match those
        // written in onCheckedChanged.
        int gender = GPreferencesUtils.getInt(DamiTVAPP.getInstance(), "filter_gender", 2);

        // Any stored value other than 0, 1 or 2 leaves no button checked.
        switch (gender) {
            case 0: // 女
                LogUtils.d("~~~~~ gender filter=female");
                filterRg.check(R.id.iv_women);
                break;

            case 1: // 男
                LogUtils.d("~~~~~ gender filter=male");
                filterRg.check(R.id.iv_man);
                break;

            case 2: //全部
                LogUtils.d("~~~~~ gender filter=all");
                filterRg.check(R.id.iv_all);
                break;
        }

        // Registered only after the initial check, so the programmatic check above does not fire
        // the listener and write the same value back.
        filterRg.setOnCheckedChangeListener(this);

        // The adapter gets two default-constructed FilterTheme items.
        list = new ArrayList<>();
        list.add(new FilterTheme());
        list.add(new FilterTheme());

        listView = (ListViewInScrollView) findViewById(R.id.lvFilter);
        listView.setAdapter(new FilterAdapter(this, list));
    }

    @Override
    public void onClick(View v) {
        if (v == startBtn) {
            // Offline taps stop here, so no server request is sent without a connection.
            if (!AndroidUtils.isConnect(mContext)) {
                Toast.makeText(this, getResources().getString(R.string.network_disconnect),Toast.LENGTH_SHORT).show();
                return;
            }
            checkCondition();
        }
    }

    private void checkCondition(){
        // Cached on the app singleton and shared with other screens; it is null until a fetch
        // succeeds.
        RandomServerInfo serverinfo = DamiTVAPP.getInstance().randomServerInfo;
        if(serverinfo == null){
            LogUtils.d("~~~~~ serverinfo is null, fetch randomServer info");
            // The return matters: the fetch callback re-enters this method, and going on here
            // would dereference null.
            getRandomServerInfo();
            return;
        }

        // Status "1" means open; putting the constant first keeps a null status from throwing.
        if("1".equals(serverinfo.status)){ // 开启状态
            // The engine registration check is skipped entirely when disableNgnModule is true.
            if(DamiTVAPP.disableNgnModule == false){
                boolean register = NorroFenEngine.getInstance().isRegister();
                if(register == false){
                    LogUtils.d("~~~~~ register=false");
                    // Returns without opening the chat screen, and this method does not re-run
                    // checkCondition itself.
                    getRomdonVideoConfig();
                    return;
                }
            }
            FashionVideoChatActivity.start(mContext);
        }else{
            // A non-empty server tip wins; otherwise the text is built from begin_d and end_d, for
            // example "07" and "23" give "every day 07-23 …".
            if(TextUtils.isEmpty(serverinfo.index_tip)){
                String tips = "每天"+serverinfo.begin_d+"-"+serverinfo.end_d+"精彩开启\n\r寻找未知的TA";
                ToastUtil.showToast(mContext, tips,Toast.LENGTH_SHORT);
            }else{
                ToastUtil.showToast(mContext, serverinfo.index_tip,Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the checked button back to the codes initView reads; any other id is stored as 2.
        if (checkedId == R.id.iv_man) { //男
            GPreferencesUtils.putInt(DamiTVAPP.getInstance(), "filter_gender", 1);
        } else if (checkedId == R.id.iv_women) { //女
            GPreferencesUtils.putInt(DamiTVAPP.getInstance(), "filter_gender", 0);
        } else {
            GPreferencesUtils.putInt(DamiTVAPP.getInstance(), "filter_gender", 2);
        }
    }


    public void getRandomServerInfo() {
        mRequest.getRandomServerInfo(new ResultCallback<RandomServerInfoResult>() {
            @Override
            public void onCallback(RandomServerInfoResult result) {
                if (result.isSuccess()) {
                    LogUtils.d("~~~~~~ fetch randomServer info success");
                    // Caches the data on the singleton before re-running checkCondition, so the
                    // second pass takes the non-null branch.
                    DamiTVAPP.getInstance().randomServerInfo = result.getResult_data();
                    checkCondition();
                } else {
                    LogUtils.d("~~~~~~ fetch randomServer info fail info="+result.toString());
                    showConnectionServerFailTips();
                }
            }
        });
    }

    private void getRomdonVideoConfig(){
        LogUtils.d("~~~~~~ getRomdonVideoConfig");
        mRequest.getFsConfig(DamiTVAPP.getInstance().getLoginUser().getUid());

    }

    /**
     * On success it stores the returned config as mSigConfig, registers it through NgnUtils, and
     * then re-runs checkCondition.
     */
    public void getSipLoginInfo() {
        LogUtils.d("~~~~~~ getSipLoginInfo");
        mRequest.getSipLoginInfo(new ResultCallback<VideoChatLoginInfoRequest>() {
            @Override
            public void onCallback(VideoChatLoginInfoRequest result) {
                LogUtils.d("~~~~~~ getSipLoginInfo result=" + result.toString());
                if (result.isSuccess()) {
                    DamiTVAPP.getInstance().mSigConfig = result.getResult_data();
                    NgnUtils.getInstance().register(result.getResult_data(), false);
                    checkCondition();
                } else {
                    showConnectionServerFailTips();
                }
            }
        });
    }

    /**
     * A single failure toast shared by both server fetches.
     */
    private void showConnectionServerFailTips(){
        String tips = mContext.getResources().getString(R.string.api_call_fail);
        ToastUtil.showToast(mContext,tips,Toast.LENGTH_SHORT);
    }

}
