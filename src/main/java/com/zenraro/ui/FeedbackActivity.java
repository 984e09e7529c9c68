/*
 * Collects user feedback and sends it with the current user's uid: a title, content, an optional
 * contact, and a type of 1 or 2 picked by two toggle labels. Submit checks that the title and
 * content are non-empty and shows a wait dialog for the request. It then finishes on success or
 * shows a toast on failure. A phone label opens the dialer on the support number, and tapping the
 * background hides the keyboard.
 */
package com.zenraro.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenraro.Controller;
import com.zenraro.R;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.SimpleResult;
import com.zenraro.model.User;
import com.zenraro.tools.AndroidUtils;
import com.zenraro.tools.StringUtils;
import com.zenraro.tools.ToastUtil;

public class FeedbackActivity extends BaseActivity {
    private LinearLayout mainView;
    private Button btnSubmit;
    private TextView tvCallPhone, mTvOptimize, mTvFunction;
    private EditText etTitle, etContact, etContent;
    private RadioGroup rbgType;
    /**
     * 1 for the optimize label and 2 for the function label; it starts at 1, so optimize is the
     * default.
     */
    private int type = 1;

    public static void active(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_proposal);

        setBackClick();
        setBarTitle("用户反馈");
        mainView = (LinearLayout) findViewById(R.id.main_view);
        mainView.setOnClickListener(this);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        tvCallPhone = (TextView) findViewById(R.id.tvCallPhone);
        tvCallPhone.setText("联系客服：" + RechargeActivity.PHONE_NUMBER);
        etTitle = (EditText) findViewById(R.id.etTitle);
        etContact = (EditText) findViewById(R.id.etContact);
        etContent = (EditText) findViewById(R.id.etContent);
        rbgType = (RadioGroup) findViewById(R.id.rbgType);
        mTvOptimize = (TextView) findViewById(R.id.optimize);
        mTvFunction = (TextView) findViewById(R.id.function);

        tvCallPhone.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        mTvOptimize.setOnClickListener(this);
        mTvFunction.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == tvCallPhone) {
            // ACTION_DIAL only fills in the dialer with the support number taken from
            // RechargeActivity. NEW_TASK is set because the start goes through mContext.
            Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:"
                    + RechargeActivity.PHONE_NUMBER));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } else if (v == btnSubmit) {
            submit();
        } else if (v == mTvOptimize) {
            // Each toggle sets type and swaps the colours and backgrounds so that only the picked
            // label looks selected.
            type = 1;
            mTvOptimize.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            mTvFunction.setTextColor(ContextCompat.getColor(mContext, R.color.main_color));
            mTvOptimize.setBackgroundResource(R.drawable.feedback_item_selected);
            mTvFunction.setBackgroundResource(R.drawable.feedback_item_unselect);
        } else if (v == mTvFunction) {
            type = 2;
            mTvFunction.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            mTvOptimize.setTextColor(ContextCompat.getColor(mContext, R.color.main_color));
            mTvFunction.setBackgroundResource(R.drawable.feedback_item_selected);
            mTvOptimize.setBackgroundResource(R.drawable.feedback_item_unselect);
        } else if (v == mainView) {
            // Taps on the background close the soft keyboard.
            AndroidUtils.hideKeyboard(FeedbackActivity.this);
        }
    }

    private void submit() {
        // The dialog is shown before validation, so the empty case must hide it again.
        showWaitDialog();
        String title = etTitle.getText().toString();
        String content = etContent.getText().toString();
        String contact = etContact.getText().toString();
        Controller controller = Controller.getInstance(mContext);
        // getUser must return a user, because its uid is read when sending.
        User mUser = controller.getUser();
        // Contact is not checked and may be sent empty.
        if (StringUtils.isEmpty(title) || StringUtils.isEmpty(content)) {
            hideWaitDialog();
            ToastUtil.showToast(this, "标题或内容不能为空！", Toast.LENGTH_SHORT);
        } else {
            mRequest.sendFeedback(mUser.getUid(), type, title, content, contact,
                    new ResultCallback<SimpleResult>() {

                        @Override
                        public void onCallback(SimpleResult result) {
                            // The dialog is hidden for both outcomes; success closes the screen,
                            // while failure keeps the form open for a retry.
                            hideWaitDialog();
                            if (result.isSuccess()) {
                                ToastUtil.showToast(mContext, "反馈成功，感谢您的反馈！", Toast.LENGTH_SHORT);
                                finish();
                            } else {
                                ToastUtil.showToast(mContext, "反馈失败，请稍后重试！", Toast.LENGTH_SHORT);
                            }
                        }
                    });
        }
    }
}
