/*
 * Shows one photo entry passed in the Intent with its like count, and lets the viewer like it,
 * follow or unfollow its owner, or open the owner's album. initView draws the image and like count
 * from the passed entry, then initData loads the owner's follow status into focus_state. focus
 * reads focus_state to choose between a confirm-then-unfollow dialog and a direct follow. Its
 * callback refreshes both the label and focus_state.
 */
package com.zenraro.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenraro.Controller;
import com.zenraro.R;
import com.zenraro.dialog.GeneralDialogFragment;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.AddUpResult;
import com.zenraro.http.rs.FocusStateResultList;
import com.zenraro.model.AddUp;
import com.zenraro.model.FocusState;
import com.zenraro.model.GoddessPhoto;
import com.zenraro.model.User;
import com.zenraro.tools.StringUtils;
import com.zenraro.tools.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GoddessAlbumInfoActivity extends BaseActivity {

    /**
     * Extra key for the serialized entry; onCreate reads it back with the same literal.
     */
    private static final String EXTRA_GODDESS_PHOTO = "goddessPhoto";

    private GoddessPhoto goddessPhoto;
    private ImageView imageView;
    private TextView mFousTv;
    private TextView mPhotoTv;
    private TextView mUpTv;
    /**
     * Owner id, set in initData and used by the follow, unfollow and album actions.
     */
    private String anchor_id;
    /**
     * Last follow status from the server. It is 0 until loadFocusState returns, so a tap before
     * then sends a follow request.
     */
    protected int focus_state;

    public static void actives(Context context, GoddessPhoto goddessPhoto) {
        Intent intent = new Intent(context, GoddessAlbumInfoActivity.class);
        intent.putExtra(EXTRA_GODDESS_PHOTO, goddessPhoto);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goddess_album_info);
        goddessPhoto = (GoddessPhoto) getIntent().getSerializableExtra("goddessPhoto");
        // initView needs goddessPhoto already read, because it takes the image URL and like count
        // from it.
        initView();
        initData();
    }

    private void initView() {
        setBarTitle("");
        imageView = (ImageView) findViewById(R.id.iv_album);
        mFousTv = (TextView) findViewById(R.id.tv_fous);
        mPhotoTv = (TextView) findViewById(R.id.tv_photo);
        mUpTv = (TextView) findViewById(R.id.tv_up);
        ImageLoader.getInstance().displayImage(goddessPhoto.getImage_url(), imageView);
        mUpTv.setText("赞" + goddessPhoto.getUp_count());
        mPhotoTv.setOnClickListener(this);
        mFousTv.setOnClickListener(this);
        mUpTv.setOnClickListener(this);
    }

    private void initData() {
        anchor_id = goddessPhoto.getAnchor_id();
        mRequest.loadFocusState(anchor_id, new ResultCallback<FocusStateResultList>() {
            @Override
            public void onCallback(FocusStateResultList result) {
                if (result.isSuccess()) {
                    FocusState focusState = result.getResult_data();
                    if (focusState != null) {
                        focus_state = StringUtils.toInt(focusState.getFocus_state());
                        // Status 1 or 4 counts as followed, the same test that focus uses to pick
                        // unfollow.
                        if (focus_state == 1 || focus_state == 4) {
                            mFousTv.setText(R.string.followed);
                        } else {
                            mFousTv.setText(R.string.followe);
                        }
                    }

                } else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mPhotoTv) {
            // Opens the album for the photo's owner, not for the photo itself.
            CloudAlbumActivity.actives(mContext, anchor_id);
        } else if (v == mFousTv) {
            focus(mFousTv);
        } else if (v == mUpTv) {
            addUp();
        }
    }

    private void addUp() {
        // Sends a like with type argument 7 and the photo id. On success the label becomes the
        // returned count alone, without the prefix that initView adds.
        mRequest.addUp(7, goddessPhoto.getId(), new ResultCallback<AddUpResult>() {
            @Override
            public void onCallback(AddUpResult result) {
                if (result.isSuccess()) {
                    AddUp result_data = result.getResult_data();
                    String upCount = result_data.getUp_count();
                    mUpTv.setText(upCount);
                } else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }
        });
    }

    private void focus(final TextView fousTv) {
        // Without a logged-in user the tap does nothing.
        User mLoginUser = Controller.getInstance(mContext).getUser();
        if (mLoginUser != null) {
            // One callback serves both follow and unfollow. It writes the returned status into
            // focus_state and the label, so the next tap goes the other way.
            final ResultCallback<FocusStateResultList> focusCallback = new ResultCallback<FocusStateResultList>() {
                @Override
                public void onCallback(FocusStateResultList result) {
                    if (result.isSuccess()) {
                        FocusState focusState = result.getResult_data();
                        if (focusState != null) {
                            focus_state = StringUtils.toInt(focusState.getFocus_state());
                            if (focus_state == 1 || focus_state == 4) {
                                fousTv.setText(R.string.followed);
                            } else {
                                fousTv.setText(R.string.followe);
                            }
                        }
                    }
                }
            };
            // Unfollow only runs after the user confirms in a cancelable dialog; follow is sent at
            // once.
            if (focus_state == 1 || focus_state == 4) {
                GeneralDialogFragment create = new GeneralDialogFragment.Builder(mContext).setCancelable(true)
                        .setTitle("提示").setContent("确定要取消关注么？")
                        .setConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mRequest.cancleFollow(anchor_id, focusCallback);
                            }
                        }).create();
                Dialog mConfirmDialog = create.createDialog(mContext, fousTv, false);
                mConfirmDialog.show();
            } else {
                mRequest.addFollow(anchor_id, focusCallback);
            }
        }
    }
}
