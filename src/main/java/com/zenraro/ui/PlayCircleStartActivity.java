/*
 * Start page for a new post. Tapping the picture icon opens the picture capture and upload screen,
 * and tapping the video icon opens the video recording screen with an empty string argument. Each
 * click first goes to the base class handler.
 */
package com.zenraro.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zenraro.R;

public class PlayCircleStartActivity extends BaseActivity {

    private ImageView picIV;
    private ImageView videoIV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_circle);

        picIV = (ImageView) findViewById(R.id.iv_take_pic);
        videoIV = (ImageView) findViewById(R.id.iv_take_video);
        picIV.setOnClickListener(this);
        videoIV.setOnClickListener(this);
        setBarTitle(R.string.send_play_circle);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == videoIV) {
            RecordVideoActivity.actives(mContext, "");
        } else if (v == picIV) {
            TakePictureUploadActivity.actives(mContext);
        }
    }
}
