/*
 * Runs the dialog where a user claims part of a red-packet balance, checks the amount typed, and
 * then starts a chain of server checks. A valid amount leads to a phone-binding check, then an
 * Alipay-binding check, and each missing binding opens the screen that sets it up. When both are
 * present, the claim details are gathered into one PaperInfo and passed to a confirmation screen.
 * The dialog closes when that screen returns with request and result code 10.
 */
package com.zenraro.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenraro.Controller;
import com.zenraro.R;
import com.zenraro.http.Request;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.BankInfoResult;
import com.zenraro.http.rs.UserResult;
import com.zenraro.model.BankInfo;
import com.zenraro.model.PaperInfo;
import com.zenraro.model.User;
import com.zenraro.tools.StringUtils;
import com.zenraro.tools.ToastUtil;
import com.zenraro.ui.BindAlipayActivity;
import com.zenraro.ui.CheckPaperInfoAcitivty;
import com.zenraro.ui.PaperRecorderActivity;
import com.zenraro.ui.PaperRuleActivity;
import com.zenraro.ui.PhoneNumActivity;

/**
 * 领取红包
 */
public class RedPaperDialogFragment extends DialogFragment implements View.OnClickListener{

    public static final String KEY_MONEY = "money";

    /**
     * Holds the typed amount times 100, the same unit as totalMoney.
     */
    private Long mMoney;//领取潮票
    /**
     * Must be set through setTotalMoneyMoney before the view is built, because initView prints it
     * once and does not refresh it.
     */
    private long totalMoney;//可领取的最大金额
    /**
     * Filled in steps: the mobile number in checkPhone, then the account, name and amounts in
     * checkAlipay.
     */
    private PaperInfo mPaperInfo = new PaperInfo();

    private Request mRequest;
    private User mLoginUser;

    private Context mContext;
    private Activity mActivity;

    private EditText moneyEt;

    private TextView tvMoney;


    public static RedPaperDialogFragment newInstance(String money){
        RedPaperDialogFragment redPaperDialogFragment = new RedPaperDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_MONEY,money);
        redPaperDialogFragment.setArguments(args);
        return redPaperDialogFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = getActivity();
        mActivity = getActivity();
        // The request client and logged-in user are taken once on attach and reused by both server
        // checks.
        mRequest = Request.getInstance(mContext);
        mLoginUser = Controller.getInstance(mContext).getUser();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(R.style.DialogCenter, R.style.DialogCenter);
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_red_paper,container,false);
        initView(view);



        return view;
    }

    private void initView(View view) {
        moneyEt = (EditText) view.findViewById(R.id.paper_et_money);
        TextView rule = (TextView) view.findViewById(R.id.paper_tv_rule);
        ImageButton commit = (ImageButton) view.findViewById(R.id.paper_ib_commit);
        ImageView close = (ImageView) view.findViewById(R.id.paper_iv_close);

        rule.setOnClickListener(this);
        commit.setOnClickListener(this);
        close.setOnClickListener(this);
        view.findViewById(R.id.tv_logs).setOnClickListener(this);

        tvMoney = (TextView) view.findViewById(R.id.tv_money);
        // Shows totalMoney as it stands now; a later call to setTotalMoneyMoney will not update
        // this text.
        tvMoney.setText("你收到了"+totalMoney+"潮票");

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.paper_ib_commit:
                String money = moneyEt.getText().toString().trim();
                if (!StringUtils.isEmpty(money)){
                    try {
                        // Typing 5 gives 500; with totalMoney 300 that fails the limit check
                        // below, and with 800 it passes.
                        mMoney = Long.parseLong(money)*100;
                    } catch (NumberFormatException e) {
                        ToastUtil.showToast(mContext,"请输入正确的金额",Toast.LENGTH_LONG);
                        return;
                    }
                    if (mMoney>0){
                        if (mMoney>totalMoney){
                            ToastUtil.showToast(mContext,"领取的金额超限",Toast.LENGTH_LONG);
                            return;
                        }

                        // Only this path breaks out early; empty input and values of zero or less
                        // fall through to the zero-amount toast.
                        checkPhone();
                        break;
                    }
                }
                ToastUtil.showToast(mContext,"领取金额不能为0",Toast.LENGTH_LONG);

                break;
            case R.id.paper_tv_rule://规则

                PaperRuleActivity.actives(mContext);
                break;
            case R.id.paper_iv_close://关闭
                dismiss();
                break;
            case R.id.tv_logs:
                PaperRecorderActivity.actives(mContext);
                break;
        }
    }


    /**
     * 查询用户是否绑定阿里支付宝
     */
    private void checkAlipay() {
        mRequest.getBankInfo(new ResultCallback<BankInfoResult>() {
            @Override
            public void onCallback(BankInfoResult bankInfoResult) {
                if (bankInfoResult.isSuccess()) {
                    BankInfo bankInfo = bankInfoResult.getResult_data();
                    String accounts = bankInfo.card_number;

                    // No card number means no Alipay account is bound, so the user is sent to bind
                    // one and the claim stops here.
                    if (StringUtils.isEmpty(accounts)) {
                        BindAlipayActivity.activies(mContext);
                    } else {

                        //有支付宝提取界面

                        mPaperInfo.account = bankInfo.card_number;
                        mPaperInfo.name = bankInfo.card_holder;

                        String cash_ratio = bankInfo.cash_ratio;
                        float ratio = Float.parseFloat(cash_ratio);
                        // The requested amount is divided by the server's ratio: 500 with a ratio
                        // of 2 gives 250, and the cast drops any fraction.
                        long chaopiao = (long) (mMoney/ratio);
                        mPaperInfo.chaopiao = "" + chaopiao;
                        mPaperInfo.money = "" + String.valueOf(mMoney);

                        String userChaopiao = StringUtils.splitDecimalToInt(mLoginUser.getCoupon());
                        // The remaining balance is the integer part of the user's coupon total
                        // minus the converted amount, for example 1000 minus 250 gives 750.
                        mPaperInfo.balance = "" + (Long.parseLong(userChaopiao) - chaopiao);
                        //提取信息核对界面

                        CheckPaperInfoAcitivty.activies(RedPaperDialogFragment.this, mPaperInfo, 10);

                    }
                } else {
                    ToastUtil.showToast(mContext, bankInfoResult.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }
        });
    }

    public void setTotalMoneyMoney(long totalMoney) {
        this.totalMoney = totalMoney;
    }

    private void checkPhone() {
        mRequest.loadDetailInfo(mLoginUser.getUid(), new ResultCallback<UserResult>() {
            @Override
            public void onCallback(UserResult userResult) {
                if (userResult.isSuccess()) {
                    User user = userResult.getResult_data();
                    //判断是否有验证手机
                    if (StringUtils.isEmpty(user.getMobile())) {
                        //若为空，则跳转手机验证界面
                        PhoneNumActivity.actives(mContext, 10);
                    } else {
                        //若验证过，则查询支付宝绑定
                        mPaperInfo.mobile = user.getMobile();
                        checkAlipay();
                    }
                } else {
                    ToastUtil.showToast(mContext, userResult.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 10; any other result, such as a cancel, leaves the dialog open so the
        // user can try again.
        if (requestCode == 10 && resultCode == 10) {
            dismiss();
        }
    }
}
