/*
 * Takes the partly filled User from step one, adds the birthday from the date picker and saves the
 * profile. onClick sets the birthday, then either uploads a local avatar through
 * ImageUploadManager and swaps in the returned url before save(), or calls save() directly. save()
 * sends the profile and copies nick, sex, birthday and avatar into the stored login user. It then
 * opens the hobby tags screen for that uid and finishes. The wait dialog opened in onClick is
 * closed on upload failure and on the save reply.
 */
package com.zenraro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Toast;

import com.zenraro.Controller;
import com.zenraro.R;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.UserCompleteInfoResult;
import com.zenraro.model.User;
import com.zenraro.tools.ToastUtil;
import com.zenraro.upload.ImageUploadManager;

import java.io.File;
import java.util.Calendar;

/**
 * Second step of filling in a new profile: the birthday. The avatar picked in step one, when it
 * is a local file, is uploaded first; then nick, sex, birthday and avatar are saved and the hobby
 * step follows.
 */
public class PerfectSecondStepActivity extends BaseActivity {

    private static final String EXTRA_USER = "user";

    private User mUser;
    private DatePicker mDatePicker;

    public static void actives(Context context, User user) {
        Intent intent = new Intent(context, PerfectSecondStepActivity.class);
        intent.putExtra(EXTRA_USER, user);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect_second_step);
        setBarTitle(R.string.perfect_info);
        setBackClick();
        mUser = getIntent().getParcelableExtra(EXTRA_USER);
        mDatePicker = (DatePicker) findViewById(R.id.dp_birthday);
        // No birthday later than now can be picked.
        mDatePicker.setMaxDate(System.currentTimeMillis());
        findViewById(R.id.tv_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.tv_next) {
            super.onClick(v);
            return;
        }
        // epoch seconds, as the profile screens read it
        Calendar day = Calendar.getInstance();
        // clear() zeroes the time fields, so the stamp is midnight of the chosen day in the device
        // time zone, e.g. 1 Jan 2000 in UTC gives 946684800. DatePicker and Calendar both count
        // months from 0, so the month passes through unchanged.
        day.clear();
        day.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
        mUser.setBirthday(String.valueOf(day.getTimeInMillis() / 1000));
        showWaitDialog();
        String head = mUser.getHead_image_url();
        // A path that is not an existing file, such as a url or null, skips the upload and is
        // saved as it stands.
        if (head != null && new File(head).isFile()) {
            User login = Controller.getInstance(mContext).getUser();
            ImageUploadManager manager = new ImageUploadManager(mContext, mRequest);
            // With no stored login user, the key is built from an empty uid.
            String key = manager.getAvatarMd5Key(login == null ? "" : login.getUid(), head);
            manager.upload(head, key, new ImageUploadManager.UploadCallBack() {
                @Override
                public void onFail() {
                    hideWaitDialog();
                    ToastUtil.showToast(mContext, R.string.hint_upload_failed, Toast.LENGTH_SHORT);
                }

                @Override
                public void onComplete(String key, String imgUrl) {
                    // The uploaded url replaces the local path, so save() sends and stores the
                    // remote image.
                    mUser.setHead_image_url(imgUrl);
                    save();
                }
            });
        } else {
            save();
        }
    }

    private void save() {
        mRequest.updateFirstInfo(mUser, new ResultCallback<UserCompleteInfoResult>() {
            @Override
            public void onCallback(UserCompleteInfoResult result) {
                hideWaitDialog();
                // On failure the message is shown and the screen stays open. After a successful
                // upload the head is already a url, so pressing next again only repeats the save.
                if (!result.isSuccess()) {
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                    return;
                }
                User login = Controller.getInstance(mContext).getUser();
                // Without a stored login user the profile is still saved and the screen finishes,
                // but the hobby step is not opened.
                if (login != null) {
                    login.setNick(mUser.getNick());
                    login.setSex(mUser.getSex());
                    login.setBirthday(mUser.getBirthday());
                    login.setHead_image_url(mUser.getHead_image_url());
                    // Hands the updated copy back to Controller, which is where this screen reads
                    // the login user from.
                    Controller.getInstance(mContext).setUser(login);
                    HobbyTagActivity.start(PerfectSecondStepActivity.this, login.getUid());
                }
                finish();
            }
        });
    }
}
