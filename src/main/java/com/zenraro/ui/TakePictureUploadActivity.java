/*
 * Opens the camera on first creation and keeps the returned photo as a file. On upload it sends
 * that file to image storage under a fresh key, then saves the stored key with the trimmed text as
 * an album entry. The photo path survives recreation through the saved instance state, so a
 * rebuilt screen shows the old photo instead of opening the camera again. A wait dialog covers the
 * whole upload and is hidden on a storage failure or when the album save answers. Only a
 * successful save closes the screen.
 */
package com.zenraro.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenraro.Controller;
import com.zenraro.R;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.AlbumResult;
import com.zenraro.tools.AndroidUtils;
import com.zenraro.tools.ImageUtils;
import com.zenraro.tools.ToastUtil;
import com.zenraro.upload.ImageUploadManager;

import java.io.File;

/**
 * Takes a photo with the camera and posts it, with a line of text, to the user's album.
 */
public class TakePictureUploadActivity extends BaseActivity {

    /**
     * One file name is used for both the camera output in the cache and the saved copy in the
     * files directory, so each new photo overwrites the last.
     */
    private static final String PHOTO_NAME = "play_circle_photo.jpg";

    private ImageView mPhotoIv;
    private EditText mTitleEt;
    /**
     * Stays null until a photo has been saved; upload refuses to start while it is null.
     */
    private String mPhotoPath;

    public static void actives(Context context) {
        context.startActivity(new Intent(context, TakePictureUploadActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_picture_upload);
        setBarTitle(R.string.send_picture);
        setBackClick();
        mPhotoIv = (ImageView) findViewById(R.id.iv_photo);
        mTitleEt = (EditText) findViewById(R.id.et_title);
        mPhotoIv.setOnClickListener(this);
        findViewById(R.id.tv_upload).setOnClickListener(this);
        // The camera opens only on a fresh start; after recreation the saved path, if there is
        // one, is shown instead.
        if (savedInstanceState == null) {
            takePhoto();
        } else {
            mPhotoPath = savedInstanceState.getString("photo_path");
            if (mPhotoPath != null) {
                mPhotoIv.setImageURI(Uri.fromFile(new File(mPhotoPath)));
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photo_path", mPhotoPath);
    }

    private void takePhoto() {
        // Falls back to the internal cache directory when getExternalCacheDir returns null.
        photoUri = Uri.fromFile(new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(), PHOTO_NAME));
        AndroidUtils.TakePhoto(this, photoUri);
    }

    @Override
    protected boolean hasNeedCut() {
        return false;
    }

    @Override
    protected void getBundleInfo(Bitmap bitmap) {
        // A null or empty path from the save means there is no usable file, so it is kept as null
        // and upload stays blocked; the bitmap is still shown.
        mPhotoPath = ImageUtils.saveBitmap(getFilesDir(), PHOTO_NAME, bitmap);
        if (mPhotoPath == null || mPhotoPath.length() == 0) {
            mPhotoPath = null;
        }
        mPhotoIv.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {
        if (v == mPhotoIv) {
            takePhoto();
        } else if (v.getId() == R.id.tv_upload) {
            upload();
        } else {
            super.onClick(v);
        }
    }

    private void upload() {
        if (mPhotoPath == null) {
            ToastUtil.showToast(mContext, R.string.hint_take_photo_first, Toast.LENGTH_SHORT);
            return;
        }
        final String title = mTitleEt.getText().toString().trim();
        showWaitDialog();
        // getVideoThumbnailMd5Key mixes the uid with the current time and a random UUID, so every
        // upload gets a new key and never lands on an earlier photo's key.
        ImageUploadManager manager = new ImageUploadManager(mContext, mRequest);
        String uid = Controller.getInstance(mContext).getUser().getUid();
        manager.upload(mPhotoPath, manager.getVideoThumbnailMd5Key(uid), new ImageUploadManager.UploadCallBack() {
            @Override
            public void onFail() {
                hideWaitDialog();
                ToastUtil.showToast(mContext, R.string.hint_upload_failed, Toast.LENGTH_SHORT);
            }

            @Override
            public void onComplete(String key, String imgUrl) {
                // The same trimmed title, possibly empty, is passed for both text arguments of the
                // album record.
                mRequest.saveAlbumData(key, title, title, new ResultCallback<AlbumResult>() {
                    @Override
                    public void onCallback(AlbumResult result) {
                        hideWaitDialog();
                        if (result.isSuccess()) {
                            ToastUtil.showToast(mContext, R.string.hint_send_success, Toast.LENGTH_SHORT);
                            finish();
                        } else {
                            ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                        }
                    }
                });
            }
        });
    }
}
