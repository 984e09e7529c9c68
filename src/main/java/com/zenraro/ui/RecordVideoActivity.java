/*
 * Drives a record-then-post flow around one fixed video file in the external cache dir, or the
 * internal one when there is none. record() asks the camera app to write into it, and
 * onActivityResult sets mRecorded only if the app returned OK and the file exists. mRecorded
 * survives recreation through the saved state. upload() names the object from an MD5 of uid and
 * time, gets a token for that key and uploads the file with Qiniu's UploadManager. save() then
 * reads duration and rotation from the file and sends them with the title and activity id.
 */
package com.zenraro.ui;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenraro.Controller;
import com.zenraro.R;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.LiveVideoResult;
import com.zenraro.http.rs.QiNiuResult;
import com.zenraro.model.QiNiuToken;
import com.zenraro.tools.MD5Utils;
import com.zenraro.tools.ToastUtil;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import org.json.JSONObject;

import java.io.File;

/**
 * Records a video with the camera app and posts it with a title: upload token
 * (/upload/get_video_token), Qiniu upload, then /upload/save_video_data. The extra is the
 * activity id the video joins ("" for none).
 */
public class RecordVideoActivity extends BaseActivity {

    /**
     * Key for the activity id, which is passed on unchanged to saveVideoData.
     */
    private static final String EXTRA_ACTIVITY_ID = "activity_id";
    /**
     * Fixed name, so each recording overwrites the previous one.
     */
    private static final String VIDEO_NAME = "play_circle_video.mp4";
    private static final int REQUEST_RECORD = 11;
    /**
     * Saved-state key. The restored flag is kept only if the file still exists.
     */
    private static final String STATE_RECORDED = "recorded";

    private String mActivityId;
    private File mVideoFile;
    private boolean mRecorded;
    private EditText mTitleEt;
    private TextView mStateTv;

    public static void actives(Context context, String activityId) {
        Intent intent = new Intent(context, RecordVideoActivity.class);
        intent.putExtra(EXTRA_ACTIVITY_ID, activityId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_video);
        setBarTitle(R.string.send_video);
        setBackClick();
        mActivityId = getIntent().getStringExtra(EXTRA_ACTIVITY_ID);
        mTitleEt = (EditText) findViewById(R.id.et_title);
        mStateTv = (TextView) findViewById(R.id.tv_state);
        mStateTv.setOnClickListener(this);
        findViewById(R.id.tv_upload).setOnClickListener(this);
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        mVideoFile = new File(dir, VIDEO_NAME);
        // Only a fresh start opens the camera at once; a recreated screen restores the flag
        // instead of recording again.
        if (savedInstanceState == null) {
            record();
        } else {
            mRecorded = savedInstanceState.getBoolean(STATE_RECORDED) && mVideoFile.isFile();
            mStateTv.setText(mRecorded ? R.string.video_recorded : R.string.tap_to_record);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_RECORDED, mRecorded);
    }

    private void record() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // The camera app writes to mVideoFile, which is the path upload() and save() read.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mVideoFile));
        startActivityForResult(intent, REQUEST_RECORD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_RECORD) {
            // A cancelled recording clears mRecorded even if an older file is still there.
            mRecorded = resultCode == RESULT_OK && mVideoFile.isFile();
            mStateTv.setText(mRecorded ? R.string.video_recorded : R.string.tap_to_record);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onClick(View v) {
        if (v == mStateTv) {
            record();
        } else if (v.getId() == R.id.tv_upload) {
            upload();
        } else {
            super.onClick(v);
        }
    }

    private void upload() {
        if (!mRecorded) {
            ToastUtil.showToast(mContext, R.string.hint_record_video_first, Toast.LENGTH_SHORT);
            return;
        }
        // The key is the MD5 of uid, an underscore and the current millis, plus .mp4, e.g. the MD5
        // of u1_1000 followed by .mp4. Each post therefore gets a new object name.
        final String key = MD5Utils.getMD5String(Controller.getInstance(mContext).getUser().getUid()
                + "_" + System.currentTimeMillis()) + ".mp4";
        showWaitDialog();
        mRequest.getVideoToken(key, new ResultCallback<QiNiuResult>() {
            @Override
            public void onCallback(QiNiuResult result) {
                QiNiuToken token = result.getResult_data();
                // A failed reply, or a missing or empty token, ends the flow with the server
                // message.
                if (!result.isSuccess() || token == null || TextUtils.isEmpty(token.getToken())) {
                    hideWaitDialog();
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                    return;
                }
                Configuration.Builder builder = new Configuration.Builder();
                // A host sent with the token fixes the upload zone to it with useHttps(false).
                // Without one, the SDK's default configuration is used.
                if (!TextUtils.isEmpty(token.getUp_host())) {
                    builder.zone(new FixedZone(new String[]{token.getUp_host()})).useHttps(false);
                }
                // The final null passes no upload options. The completion handler chooses between
                // save() and a failure toast.
                new UploadManager(builder.build()).put(mVideoFile, key, token.getToken(), new UpCompletionHandler() {
                    @Override
                    public void complete(String k, ResponseInfo info, JSONObject response) {
                        if (info != null && info.isOK()) {
                            // save() gets the key built in upload(), not the k passed to the
                            // handler.
                            save(key);
                        } else {
                            hideWaitDialog();
                            ToastUtil.showToast(mContext, R.string.hint_upload_failed, Toast.LENGTH_SHORT);
                        }
                    }
                }, null);
            }
        });
    }

    private void save(String key) {
        // Defaults sent when the metadata cannot be read: 0 seconds and rotation 0.
        String duration = "0";
        String orientation = "0";
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mVideoFile.getPath());
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (ms != null) {
                // Milliseconds become whole seconds, e.g. 12345 gives 12. A non-numeric value
                // throws NumberFormatException, which the RuntimeException catch takes, so both
                // defaults stay.
                duration = String.valueOf(Long.parseLong(ms) / 1000);
            }
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (rotation != null) {
                orientation = rotation;
            }
        } catch (RuntimeException e) {
            // unreadable metadata: keep the defaults
        } finally {
            // release() is wrapped too, so a failure there cannot stop the save request.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        // Arguments in order: key, empty, title, duration in seconds, empty, file size in bytes,
        // rotation in degrees, activity id, empty.
        mRequest.saveVideoData(key, "", mTitleEt.getText().toString().trim(), duration, "",
                String.valueOf(mVideoFile.length()), orientation, mActivityId, "",
                new ResultCallback<LiveVideoResult>() {
                    @Override
                    public void onCallback(LiveVideoResult result) {
                        hideWaitDialog();
                        if (result.isSuccess()) {
                            ToastUtil.showToast(mContext, R.string.hint_send_success, Toast.LENGTH_SHORT);
                            // Only a successful save closes the screen. After a failure, pressing
                            // upload again uploads the file under a new key.
                            finish();
                        } else {
                            ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                        }
                    }
                });
    }
}
