/*
 * Shows a bottom-anchored, screen-wide profile card for one user, with follow, report, profile and
 * chat-room moderation actions. loadData fetches the user through Request and passes it to
 * setData. setData picks action labels from the viewer's and the target's room affiliation, fills
 * the card and, for anyone but the logged-in user, asks for the follow state. That state lives in
 * focus_state; changeFollow redraws the follow button from it, and focus toggles it on the server.
 * Subclasses get follow results through onFollowed and moderation requests through
 * onAnchorManager.
 */
package com.zenraro.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenraro.Controller;
import com.zenraro.R;
import com.zenraro.dialog.GeneralDialogFragment;
import com.zenraro.http.Request;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.FocusStateResultList;
import com.zenraro.http.rs.UserResult;
import com.zenraro.model.ChatItem;
import com.zenraro.model.FocusState;
import com.zenraro.model.Tag;
import com.zenraro.model.User;
import com.zenraro.tools.AndroidUtils;
import com.zenraro.tools.ImageUtils;
import com.zenraro.tools.StringUtils;
import com.zenraro.tools.ToastUtil;
import com.zenraro.ui.AnotherUserCenterActivity;
import com.zenraro.ui.ReportActivity;
import com.zenraro.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import tigase.jaxmpp.core.client.xmpp.modules.muc.Affiliation;

public abstract class AnchorInfoDialog extends Dialog implements View.OnClickListener {

    private TextView mNickTv;
    private CircleImageView mUserHeadImg;

    // 主播签名

    private TextView mSignatureTv;

    /**
     * Follow state from the server. The values 1 and 4 count as followed and any other value as
     * not followed. It stays 0 until a state query or follow call succeeds.
     */
    protected int focus_state;

    // 用户直播数

    private TextView mVideoCountTv;

    // 关注数

    private TextView mFousCountTv;

    // 粉丝数

    private TextView mFansCountTv;

    private ImageView mCloseImg;

    private TextView mReportTv;

    private TextView mFollowTV;

    private TextView tv_follow_go;

    private TextView tv_tag;

    private TextView tv_address;

    private LinearLayout llt_buttom_gz;

    /**
     * Server client used for the detail fetch, the follow-state query and follow changes.
     */
    private Request mRequest;

    private LinearLayout mLoadingLayout;

    private RelativeLayout mInfoLayout;

    private Context mContext;

    private FrameLayout framelayout;

    private TextView tv_set_manage;

    private LinearLayout llt_set_manage_info;

    private LinearLayout llt_follow_go;

    /**
     * When true, the avatar and the "去主页" label open the user's page. When false, tv_follow_go
     * only issues ban or unban requests.
     */
    private boolean isClient = false;

    // 操作
    private String opMessage = "";

    /**
     * The room entry of the shown user and the viewer's own affiliation. Both are stored by
     * setData and reused in onClick when building moderation requests.
     */
    private ChatItem item;

    private Affiliation myAffiliation;

    private View contentRL;

    private User mUser;

    private int mType;


    /**
     * Follow-button labels, resolved once in the constructor and swapped by changeFollow.
     */
    private String followed, follow;

    private String reportId;

    public AnchorInfoDialog(Context context, Request request, boolean isClient) {
        super(context, R.style.dialog);
        this.mRequest = request;
        this.mContext = context;
        this.isClient = isClient;
        followed = mContext.getResources().getString(R.string.followed);
        follow = mContext.getResources().getString(R.string.followe);

        createView();
    }

    private void createView() {

        this.setContentView(R.layout.dialog_anchor_info_layout);

        mInfoLayout = (RelativeLayout) this.findViewById(R.id.rl_info);

        mLoadingLayout = (LinearLayout) this.findViewById(R.id.ll_loading);

        mUserHeadImg = (CircleImageView) this.findViewById(R.id.iv_anchor_user_head);
        framelayout = (FrameLayout) findViewById(R.id.fl);
        contentRL = findViewById(R.id.rl_content);
        mUserHeadImg.setBorderWidth(AndroidUtils.dip2px(mContext, 3));
        mUserHeadImg.setBorderColor(getContext().getResources().getColor(R.color.white));
        mUserHeadImg.setHaveBorder(true);

        mNickTv = (TextView) this.findViewById(R.id.tv_anchor_nick);
        mSignatureTv = (TextView) this.findViewById(R.id.tv_anchor_desc);
        mVideoCountTv = (TextView) this.findViewById(R.id.tv_video_count);
        mFousCountTv = (TextView) this.findViewById(R.id.tv_fous_count);
        mFansCountTv = (TextView) this.findViewById(R.id.tv_fans_count);
        mReportTv = (TextView) this.findViewById(R.id.tv_report);
        mCloseImg = (ImageView) this.findViewById(R.id.iv_close);
        mFollowTV = (TextView) this.findViewById(R.id.tv_follow);
        tv_follow_go = (TextView) findViewById(R.id.tv_follow_go);
        tv_tag = (TextView) findViewById(R.id.tv_tag);
        tv_address = (TextView) findViewById(R.id.tv_address);

        llt_buttom_gz = (LinearLayout) findViewById(R.id.llt_buttom_gz);

        tv_set_manage = (TextView) findViewById(R.id.tv_set_manage);
        llt_set_manage_info = (LinearLayout) findViewById(R.id.llt_set_manage_info);
        llt_follow_go = (LinearLayout) findViewById(R.id.llt_follow_go);

        mReportTv.setOnClickListener(this);
        mCloseImg.setOnClickListener(this);
        mFollowTV.setOnClickListener(this);

        framelayout.setOnClickListener(this);
        // Registering contentRL makes it clickable. Its onClick branch does nothing, so taps on
        // the card are consumed without dismissing the dialog.
        contentRL.setOnClickListener(this);

        mUserHeadImg.setOnClickListener(this);
        tv_follow_go.setOnClickListener(this);
        tv_set_manage.setOnClickListener(this);

        Window w = this.getWindow();
        WindowManager wm = w.getWindowManager();
        WindowManager.LayoutParams lp = w.getAttributes();

        // Display width, zero decor padding and bottom gravity together make the card span the
        // screen edge to edge along the bottom.
        lp.width = wm.getDefaultDisplay().getWidth();// 设置宽度
        w.setAttributes(lp);
        w.setGravity(Gravity.BOTTOM);
        w.getDecorView().setPadding(0, 0, 0, 0);

        this.setCanceledOnTouchOutside(true);

    }

    /**
     * Toggles the follow relation on the server. When focus_state is 1 or 4, the user must confirm
     * before cancleFollow runs; otherwise addFollow runs at once, but only when a user has been
     * set. Both requests share focusCallback, so the button and onFollowed update the same way
     * after either.
     */
    private void focus() {

        ResultCallback<FocusStateResultList> focusCallback = new ResultCallback<FocusStateResultList>() {
            @Override
            public void onCallback(FocusStateResultList result) {
                if (result.isSuccess()) {
                    FocusState fousState = result.getResult_data();
                    // The server returns the new state, and changeFollow redraws the button before
                    // onFollowed is told. For example, addFollow returning 1 shows the followed
                    // label and then calls onFollowed(true).
                    focus_state = StringUtils.toInt(fousState.getFocus_state());
                    changeFollow();
                    if (focus_state == 1
                            || focus_state == 4) {
                        onFollowed(true);
                    } else {
                        onFollowed(false);
                    }

                } else {
                    // On failure, focus_state and the button keep their previous values and only a
                    // toast with the server message appears.
                    ToastUtil.showToast(mContext, result.getMsg(mContext),
                            1);
                }

            }

        };
        // 1 表示关注
        // 4 表示相互关注

        if (focus_state == 1 || focus_state == 4) {

            GeneralDialogFragment.Builder builder = new GeneralDialogFragment.Builder(mContext);
            GeneralDialogFragment fragment = builder.setCancelable(true).setTitle("提示").setContent("确定要取消关注么？").setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mRequest.cancleFollow(mUser.getUid(), focusCallback);
                }
            }).create();
            // mFollowTV is the view handed to createDialog for building the confirmation.
            Dialog mConfirmDialog = fragment.createDialog(mContext, mFollowTV, false);
            mConfirmDialog.show();
        } else {
            if (mUser != null) {
                mRequest.addFollow(mUser.getUid(), focusCallback);
            }
        }
    }

    public void fousSuccess() {
    }

    /**
     * Called after a follow or unfollow succeeds, with true when the resulting state is 1 or 4.
     */
    public abstract void onFollowed(boolean hint);

    /**
     * Chooses the moderation labels first, then fills the card. With no viewer affiliation or no
     * room item, only "去主页" shows. For an owner viewer: an admin target shows "取消房管" and hides
     * tv_follow_go; an outcast target shows only "取消禁言"; anyone else gets "设为房管" and "禁言". For a
     * non-owner viewer: an outcast target gives "取消禁言", an admin viewer gives "禁言", and others get
     * "去主页". onClick matches these exact strings.
     */
    public void setData(User user,ChatItem item,Affiliation myAffiliation) {
        this.item = item;
        this.myAffiliation = myAffiliation;
        if (myAffiliation != null) {
            if (item == null) {
                llt_set_manage_info.setVisibility(View.GONE);
                tv_follow_go.setText("去主页");
                llt_follow_go.setVisibility(View.VISIBLE);
            } else {
                if (myAffiliation == Affiliation.owner) {
                    if (Affiliation.admin == item.affiliation) {
                        llt_set_manage_info.setVisibility(View.VISIBLE);
                        tv_set_manage.setText("取消房管");
                        tv_follow_go.setText("禁言");
                        llt_follow_go.setVisibility(View.GONE);
                    } else {
                        llt_set_manage_info.setVisibility(View.VISIBLE);
                        tv_set_manage.setText("设为房管");
                        if (Affiliation.outcast == item.affiliation) {
                            llt_set_manage_info.setVisibility(View.GONE);
                            tv_follow_go.setText("取消禁言");
                            llt_follow_go.setVisibility(View.VISIBLE);
                        } else {
                            tv_follow_go.setText("禁言");
                            llt_follow_go.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (Affiliation.outcast == item.affiliation) {
                        llt_set_manage_info.setVisibility(View.GONE);
                        tv_follow_go.setText("取消禁言");
                        llt_follow_go.setVisibility(View.VISIBLE);
                    } else {
                        if (myAffiliation == Affiliation.admin) {
                            llt_set_manage_info.setVisibility(View.GONE);
                            tv_follow_go.setText("禁言");
                            llt_follow_go.setVisibility(View.VISIBLE);
                        } else {
                            llt_set_manage_info.setVisibility(View.GONE);
                            tv_follow_go.setText("去主页");
                            llt_follow_go.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        } else {
            llt_set_manage_info.setVisibility(View.GONE);
            tv_follow_go.setText("去主页");
            llt_follow_go.setVisibility(View.VISIBLE);
        }
        // The loading view is swapped for the info view even when user is null, in which case the
        // card keeps its earlier contents.
        mLoadingLayout.setVisibility(View.GONE);
        mInfoLayout.setVisibility(View.VISIBLE);

        if (user != null) {
            this.mUser = user;
            // 主播是自己，就不显示举报了
            User loginUser = Controller.getInstance(mContext).getUser();
            // Uids are compared as numbers through StringUtils.toInt. On the logged-in user's own
            // card the report link and follow bar are hidden and no follow-state request is sent.
            if (StringUtils.toInt(user.getUid()) == StringUtils.toInt(loginUser.getUid())) {
                mReportTv.setVisibility(View.GONE);
                llt_buttom_gz.setVisibility(View.GONE);
            } else {
                mReportTv.setVisibility(View.VISIBLE);
                llt_buttom_gz.setVisibility(View.VISIBLE);
                // mUser was assigned above, and focusState reads its uid.
                focusState();
            }

            ImageLoader.getInstance().displayImage(user.getHead_image_url(), mUserHeadImg, ImageUtils.getAvatarOptions());
            mNickTv.setText(user.getNick());
            mSignatureTv.setText(TextUtils.isEmpty(user.getSignature()) ? getContext().getResources()
                    .getString(R.string.str_empty_signature)
                    : user.getSignature());
            // Counts that are null or empty show as "0" rather than blank.
            mVideoCountTv.setText(TextUtils.isEmpty(user.getV_count()) ? "0" : user.getV_count());
            mFousCountTv.setText(TextUtils.isEmpty(user.getW_count()) ? "0" : user.getW_count());
            mFansCountTv.setText(TextUtils.isEmpty(user.getF_count()) ? "0" : user.getF_count());
            String address = Controller.getInstance(mContext).getUserArea(mUser);
            // Falls back to a string resource when the area lookup yields null or empty.
            tv_address.setText(TextUtils.isEmpty(address) ? mContext.getResources().getString(R.string.string_nor_address) : address);

            ArrayList<Tag> tag_list = user.getTag_list();
            // Only a list of exactly two tags is shown, joined by a space. A null list, one tag,
            // or three or more tags all show "未知".
            if (tag_list != null && tag_list.size() == 2) {
                tv_tag.setText(tag_list.get(0).getName() + " " + tag_list.get(1).getName());
            } else {
                tv_tag.setText("未知");
            }
        }
    }

    /**
     * 举报类型
     *
     * @param type
     */
    public void setReportType(int type) {
        // onClick compares this with the VIDEO and USER report types to pick the user's vid or uid
        // as the reported id.
        this.mType = type;
    }

    /**
     * Asynchronous: on success the callback passes the fetched user and the given room context to
     * setData. On failure a toast appears and whichever layout was showing stays.
     */
    public void loadData(String uId,ChatItem item,Affiliation myAffiliation) {
        mRequest.loadDetailInfo(uId, new ResultCallback<UserResult>() {
            @Override
            public void onCallback(UserResult result) {
                if (result.isSuccess()) {

                    User user = result.getResult_data();
                    setData(user,item,myAffiliation);
                } else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext),
                            1);
                }
            }
        });
    }

    /**
     * Queries the current follow state for mUser and redraws the follow button; unlike focus, it
     * does not call onFollowed. A successful result with a null state leaves focus_state
     * unchanged.
     */
    private void focusState() {

        mRequest.loadFocusState(mUser.getUid(),
                new ResultCallback<FocusStateResultList>() {

                    @Override
                    public void onCallback(FocusStateResultList result) {
                        if (result.isSuccess()) {
                            FocusState focusState = result.getResult_data();
                            if (focusState != null) {
                                focus_state = StringUtils.toInt(focusState.getFocus_state());
                                changeFollow();
                            }

                        } else {
                            ToastUtil.showToast(mContext, result.getMsg(mContext),
                                    1);
                        }

                    }
                });

    }

    private void changeFollow() {

        if (focus_state == 1
                || focus_state == 4) {
            mFollowTV.setText(followed);
            Drawable add_user_fous_btn = mContext.getResources().getDrawable(R.drawable.add_user_fous_btn_black);
            // setCompoundDrawables draws a drawable only within bounds it already has, so each
            // icon is first given its minimum size.
            add_user_fous_btn.setBounds(0, 0, add_user_fous_btn.getMinimumWidth(), add_user_fous_btn.getMinimumHeight());
            mFollowTV.setCompoundDrawables(add_user_fous_btn, null, null, null);
        } else {
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_user_with_fous_black);
            mFollowTV.setText(follow);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mFollowTV.setCompoundDrawables(drawable, null, null, null);
        }

    }

    @Override
    public void onClick(View v) {
        // Taps on the close icon and on the outer frame both dismiss the dialog.
        if (v == mCloseImg || v == framelayout) {
            this.dismiss();
        } else if (v == mReportTv) {
            // 举报
            if(mUser!= null) {
                // VIDEO reports the user's vid and USER reports the uid. With any other type,
                // reportId keeps whatever value it held before.
                if(mType == ReportActivity.TypeEnum.VIDEO.getType()) {
                    reportId = mUser.getVid();
                }else if(mType == ReportActivity.TypeEnum.USER.getType()) {
                    reportId = mUser.getUid();
                }
                ReportActivity.active(mContext, reportId, mType);
            }

        } else if (v == mFollowTV) {
            mFollowTV.getText().toString();
            focus();
        } else if (v == contentRL) {
            // 点击内容区域不关闭
        } else if (v == mUserHeadImg) {
            if (mUser != null) {
                // The avatar opens the user's page only for a loaded user in client mode.
                if (isClient) {
                    AnotherUserCenterActivity.actives(mContext, mUser);
                }
            }
        } else if (v == tv_follow_go) {
            // The label set by setData selects the action. In client mode with an admin or owner
            // role, "禁言" bans, "去主页" opens the profile, and any other label unbans. Client viewers
            // without a role always open the profile. Outside client mode, "禁言" bans and anything
            // else unbans. Every request passes Affiliation.outcast, so subclasses tell actions
            // apart by the op string.
            if (isClient) {
                if (myAffiliation == Affiliation.admin || myAffiliation == Affiliation.owner) {
                    if (tv_follow_go.getText().equals("禁言")) { // outcast
                        onAnchorManager(item, Affiliation.outcast, "禁言");
                    } else if (tv_follow_go.getText().equals("去主页")) {
                        AnotherUserCenterActivity.actives(mContext, mUser);
                    } else {
                        onAnchorManager(item, Affiliation.outcast, "取消禁言");
                    }
                } else {
                    AnotherUserCenterActivity.actives(mContext, mUser);
                }
            } else {
                if (tv_follow_go.getText().equals("禁言")) { // outcast
                    onAnchorManager(item, Affiliation.outcast, "禁言");
                } else {
                    onAnchorManager(item, Affiliation.outcast, "取消禁言");
                }
            }
        } else if (v == tv_set_manage) {
            // Both manager actions also pass Affiliation.outcast. The op text, "设为房管" or "取消房管",
            // is the only difference.
            if (tv_set_manage.getText().equals("设为房管")) {
                onAnchorManager(item, Affiliation.outcast, "设为房管");
            } else {
                onAnchorManager(item, Affiliation.outcast, "取消房管");
            }
        }
    }

    /**
     * Shows the spinner in place of the card; setData reverses this.
     */
    public void setLoading() {
        mLoadingLayout.setVisibility(View.VISIBLE);
        mInfoLayout.setVisibility(View.GONE);
    }

    // 禁言 踢出 房管
    public abstract void onAnchorManager(ChatItem item, Affiliation affiliation, String op);

}
