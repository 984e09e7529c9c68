/*
 * Shows a user's profile, taken from the launch intent or else the signed-in user. It draws that
 * copy at once, then on every resume asks the server for full details and redraws when they
 * arrive. The edit button opens the profile editor under REQUEST_EDIT. Any return from the editor
 * marks this screen's own result as RESULT_OK for whoever started it.
 */
package com.zenraro.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenraro.Controller;
import com.zenraro.R;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.UserResult;
import com.zenraro.model.User;
import com.zenraro.tools.DateUtil;
import com.zenraro.tools.StringUtils;
import com.zenraro.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * My profile data (avatar, nick, id, sex, birthday, area, signature), reloaded on every resume.
 * Edit opens the profile editor; after an edit the caller gets RESULT_OK.
 */
public class UserDataActivity extends BaseActivity {

    private static final String EXTRA_USER = "user";
    /**
     * Kept separate from the caller's requestCode, which only links the caller with this screen.
     */
    private static final int REQUEST_EDIT = 1;

    private User mUser;

    public static void actives(Activity context, User user, int requestCode) {
        Intent intent = new Intent(context, UserDataActivity.class);
        intent.putExtra(EXTRA_USER, user);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_data);
        setBarTitle(R.string.user_data);
        setBackClick();
        findViewById(R.id.tv_edit).setOnClickListener(this);
        mUser = getIntent().getParcelableExtra(EXTRA_USER);
        // With no user extra, or a null one, the signed-in user from the controller is shown.
        if (mUser == null) {
            mUser = Controller.getInstance(mContext).getUser();
        }
        show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mUser == null) {
            return;
        }
        mRequest.loadDetailInfo(mUser.getUid(), new ResultCallback<UserResult>() {
            @Override
            public void onCallback(UserResult result) {
                // A failed or empty answer keeps the data already on screen.
                if (result.isSuccess() && result.getResult_data() != null) {
                    mUser = result.getResult_data();
                    show();
                }
            }
        });
    }

    private void show() {
        if (mUser == null) {
            return;
        }
        ImageLoader.getInstance().displayImage(mUser.getHead_image_url(),
                (CircleImageView) findViewById(R.id.civ_user_head));
        setText(R.id.tv_nick, mUser.getNick());
        setText(R.id.tv_uid, mUser.getUid());
        // Only "1" shows male; any other value, null included, shows female.
        setText(R.id.tv_sex, getString("1".equals(mUser.getSex()) ? R.string.male : R.string.female));
        long birthday = StringUtils.toLong(mUser.getBirthday());
        // The birthday string is read as a number of milliseconds; a value of 0 or less leaves the
        // field empty.
        setText(R.id.tv_birthday, birthday > 0 ? DateUtil.formatDate(birthday, "yyyy-MM-dd") : "");
        setText(R.id.tv_area, Controller.getInstance(mContext).getUserArea(mUser));
        setText(R.id.tv_signature, mUser.getSignature());
    }

    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_edit && mUser != null) {
            EditUserInfoActivity.activeForResult(this, mUser,
                    Controller.getInstance(mContext).getUserArea(mUser), REQUEST_EDIT);
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_EDIT) {
            // Set whatever result code the editor returned, so the caller sees RESULT_OK after any
            // visit to the editor, even a cancelled one.
            setResult(RESULT_OK);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }
}
