/*
 * Lists users in a follow or fan list and lets the signed-in user follow or unfollow each one.
 * getView binds nick, avatar, sex icon, signature and follow state, hides the follow control on
 * the signed-in user's own row, and sends clicks on that control to focus. focus chooses addFollow
 * or, after a confirmation dialog, cancleFollow from the user's stored focus state. A shared
 * callback then writes the returned state back into that User and into the row's button and label;
 * states 1 and 4 count as followed throughout.
 */
package com.zenraro.adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenraro.Controller;
import com.zenraro.R;
import com.zenraro.dialog.GeneralDialogFragment;
import com.zenraro.http.Request;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.FocusStateResultList;
import com.zenraro.model.FocusState;
import com.zenraro.model.User;
import com.zenraro.tools.ImageUtils;
import com.zenraro.tools.StringUtils;
import com.zenraro.tools.ToastUtil;
import com.zenraro.view.CircleImageView;
import com.zenraro.view.WithFousButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FocusOrFansAdapter extends BaseAdapter {

    /**
     * Starts empty; setData swaps in the caller's list itself, and addData appends to whichever
     * list is current.
     */
    private List<User> mFocusUsers;
    private Context mContext;
    private Request mRequest;
    private LinearLayout ll;
    private DisplayImageOptions mImageOptions;
    private boolean isFocusList = false;

    public FocusOrFansAdapter(Context context, Request request, boolean isFocusList) {
        mContext = context;
        mRequest = request;
        this.isFocusList = isFocusList;
        mFocusUsers = new ArrayList<User>();
        mImageOptions = ImageUtils.getAvatarOptions();
    }

    public void setData(List<User> focusUsers) {
        mFocusUsers = focusUsers;
        notifyDataSetChanged();
    }

    public void addData(List<User> focusUsers) {
        mFocusUsers.addAll(focusUsers);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFocusUsers.size();
    }

    @Override
    public User getItem(int position) {
        return mFocusUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_focus_user, parent, false);
            holder = new ViewHolder();
            holder.cvUserIcon = (CircleImageView) convertView.findViewById(R.id.iv_user_head);
            holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_user_nick);
            holder.ivUserSex = (ImageView) convertView.findViewById(R.id.iv_sex);
            holder.tvUserSignature = (TextView) convertView.findViewById(R.id.tv_user_signature);
            holder.tvFocusState = (TextView) convertView.findViewById(R.id.tv_focus_state);
            holder.mWithFousButton = (WithFousButton) convertView.findViewById(R.id.with_fous_bt);
            holder.mFousLayout = (LinearLayout) convertView.findViewById(R.id.ll);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final User user = getItem(position);
        holder.tvUserName.setText(user.getNick());
        // The avatar is loaded with the avatar options from ImageUtils, fetched once in the
        // constructor.
        ImageLoader.getInstance().displayImage(user.getHead_image_url(), holder.cvUserIcon, mImageOptions);

        // Only a parsed sex of 1 picks the male icon; any other value, including one that fails to
        // parse, shows the female icon.
        holder.ivUserSex.setImageResource(StringUtils.toInt(user.getSex()) == 1 ? R.drawable.icon_male : R.drawable.icon_female);

        String signature = user.getSignature();
        // A null or empty signature is replaced by a placeholder string resource.
        holder.tvUserSignature.setText(TextUtils.isEmpty(signature) ? mContext.getResources().getString(R.string.str_empty_signature) : signature);

        int focusStatus = StringUtils.toInt(user.getFocus_state());

        User loginUser = Controller.getInstance(mContext).getUser();
        // 0 stands for no signed-in user; the null check below keeps a listed user whose uid
        // parses to 0 from counting as oneself when nobody is signed in.
        int loginUid = loginUser != null ? StringUtils.toInt(loginUser.getUid()) : 0;
        int uid = StringUtils.toInt(user.getUid());

        // No follow button for the logged-in user's own entry
        if (loginUser != null && loginUid == uid) {
            holder.mFousLayout.setVisibility(View.GONE);

        } else {
            holder.mFousLayout.setVisibility(View.VISIBLE);

        }

        holder.mWithFousButton.changeState(focusStatus);
        holder.tvFocusState.setText(focusStatus == 1 || focusStatus == 4 ? "已关注" : "关注");

        // The button and label are stored as tags on the clickable layout so the listener reads
        // the views of the row that was clicked.
        holder.mFousLayout.setTag(R.id.with_fous_bt, holder.mWithFousButton);
        holder.mFousLayout.setTag(R.id.tv_fous_flag, holder.tvFocusState);
        // A new listener capturing this row's User is set on each bind, so a recycled row acts on
        // the user it now shows.
        holder.mFousLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                WithFousButton withFousButton = (WithFousButton) v.getTag(R.id.with_fous_bt);
                TextView textView = (TextView) v.getTag(R.id.tv_fous_flag);

                focus(withFousButton, textView, user, mRequest);
            }
        });
        return convertView;
    }

    private void focus(final WithFousButton v, final TextView fousTv, final User info, final Request request) {
        // Nothing happens when no one is signed in: no request and no dialog.
        User mLoginUser = Controller.getInstance(mContext).getUser();
        if (mLoginUser != null) {
            // One callback serves both follow and unfollow. On success it stores the returned
            // state on the User, so the next click picks the other action and a rebind shows it,
            // then updates the button and label directly.
            final ResultCallback<FocusStateResultList> focusCallback =
                    new ResultCallback<FocusStateResultList>() {

                        @Override
                        public void onCallback(FocusStateResultList result) {
                            if (result.isSuccess()) {
                                try {
                                    FocusState focusState = result.getResult_data();
                                    String focus_state = focusState.getFocus_state();
                                    info.setFocus_state(focus_state);
                                    int focusStatus = StringUtils.toInt(focus_state);
                                    v.changeState(focusStatus);

                                    if (focusStatus == 1 || focusStatus == 4) {
                                        fousTv.setText("已关注");
                                    } else {
                                        fousTv.setText("关注");
                                    }
                                } catch (Exception e) {

                                }

                            } else {

                                // When the request fails, the server message is shown as a long
                                // toast and the stored state is kept.
                                ToastUtil.showToast(mContext,
                                        result.getMsg(mContext), Toast.LENGTH_LONG);
                            }
                        }
                    };
            // States 1 and 4 mean already followed: ask before unfollowing
            int focusState = StringUtils.toInt(info.getFocus_state());
            if (focusState == 1 || focusState == 4) {

                GeneralDialogFragment create =
                        new GeneralDialogFragment.Builder(mContext)
                                .setCancelable(true)
                                .setTitle("提示")
                                .setContent("确定要取消关注么？")
                                .setConfirmListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        request.cancleFollow(info.getUid(),
                                                focusCallback);
                                    }
                                }).create();

                Dialog mConfirmDialog = create.createDialog(mContext, v, false);
                mConfirmDialog.show();

            } else {

                // Any other state follows at once, without a confirmation dialog.
                request.addFollow(info.getUid(), focusCallback);
            }
        }
    }

    static final class ViewHolder {

        CircleImageView cvUserIcon;
        TextView tvUserName;
        ImageView ivUserSex;
        TextView tvUserSignature;
        TextView tvFocusState;
        WithFousButton mWithFousButton;
        LinearLayout mFousLayout;

    }
}
