/*
 * Shows the fields of a PaperInfo passed in the launching intent and lets the user confirm the
 * exchange. Commit sends the money field to the server, and on success sets result code 10 and
 * finishes so the caller's onActivityResult can react. The call icon opens a customer-service
 * dialog with a fixed number. Both launchers put the object under the "paperinfo" key that
 * onCreate reads.
 */
package com.zenraro.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenraro.R;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.SimpleResult;
import com.zenraro.model.PaperInfo;
import com.zenraro.tools.ToastUtil;
import com.zenraro.view.dialog.CustomerServiceDialogFactory;

public class CheckPaperInfoAcitivty extends BaseActivity {
    private PaperInfo paperinfo;
    private TextView accountTv;
    private TextView balanceTv;
    private TextView chaopiaoTv;
    private TextView mobileTv;
    private TextView nameTv;
    private TextView rmbTv;
    private ImageView callIv;
    private TextView commitBtn;

    /**
     * The result goes to the calling activity's onActivityResult with this request code.
     */
    public static void activies(Activity context,
            PaperInfo paperinfo, int code) {
        Intent intent = new Intent(context, CheckPaperInfoAcitivty.class);
        intent.putExtra("paperinfo", paperinfo);
        context.startActivityForResult(intent, code);
    }

    /** The same, with the result going to the fragment that asks. */
    public static void activies(Fragment fragment, PaperInfo paperinfo, int code) {
        // Takes the platform android.app.Fragment, not the support one.
        Intent intent = new Intent(fragment.getActivity(), CheckPaperInfoAcitivty.class);
        intent.putExtra("paperinfo", paperinfo);
        fragment.startActivityForResult(intent, code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity must be started through an activies method; initDate reads paperinfo
        // without a null check.
        paperinfo = (PaperInfo) getIntent().getSerializableExtra(
                "paperinfo");
        // The layout is set before initView because the findViewById calls need it.
        setContentView(R.layout.activity_paper_commit);
        initView();
        initDate();

    }

    private void initDate() {
        accountTv.setText(paperinfo.account);
        balanceTv.setText(paperinfo.balance);
        chaopiaoTv.setText(paperinfo.chaopiao);
        mobileTv.setText(paperinfo.mobile);
        nameTv.setText(paperinfo.name);
        rmbTv.setText(paperinfo.money);

    }

    private void initView() {
        setBarTitle(R.string.check_infomation);
        accountTv = (TextView) findViewById(R.id.paper_tv_account);
        balanceTv = (TextView) findViewById(R.id.paper_tv_balance);
        chaopiaoTv = (TextView) findViewById(R.id.paper_tv_chaopiao);
        mobileTv = (TextView) findViewById(R.id.paper_tv_mobile);
        nameTv = (TextView) findViewById(R.id.paper_tv_name);
        rmbTv = (TextView) findViewById(R.id.paper_tv_rmb);
        callIv = (ImageView) findViewById(R.id.paper_iv_call);
        commitBtn = (TextView) findViewById(R.id.paper_btn_commit);
        commitBtn.setOnClickListener(this);
        callIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Matches by view identity rather than by id.
        if (v == commitBtn) {
            commit();
        } else if (v == callIv) {
            String phoneNumber = "400-0000000";
            CustomerServiceDialogFactory.createDialog(this,
                    phoneNumber).show();
        }

    }

    private void commit() {
        // Only paperinfo.money is sent; the other fields are shown for display only.
        mRequest.exchangeYb(paperinfo.money, new ResultCallback<SimpleResult>() {
            @Override
            public void onCallback(SimpleResult result) {
                if (result.isSuccess()) {
                    ToastUtil.showToast(mContext, R.string.hint_commit_succeed, Toast.LENGTH_LONG);
                    // Callers must match result code 10. setResult comes before finish so the code
                    // is delivered.
                    setResult(10);
                    finish();
                } else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext),
                            Toast.LENGTH_LONG);
                }
            }
        });

    }

}
