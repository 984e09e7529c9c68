/*
 * Popup that shows a user's card: avatar, area, nickname, a count, signature and a sex icon beside
 * the nickname. The constructor calls start(), which inflates the layout and binds the views, then
 * fills them with initData. It opens with a scale-and-fade animation instead of the base fade.
 */
package com.zenraro.view.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenraro.Controller;
import com.zenraro.R;
import com.zenraro.model.User;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UserInfoPopWindow extends BasePopupWindow{
    @Override
    int setContentViewId() {
        return R.layout.popup_userinfo_video_chat;
    }

    public UserInfoPopWindow(Context context, User user) {

        super(context);
        start();
        // Must follow start(), since initView assigns the view fields that initData writes to.
        initData(user);
    }

    private TextView addressTv;
    private ImageView myHeadCiv;
    private TextView infoTv;
    private TextView numTv;
    private TextView singTv;

    @Override
    protected void initView(View contentView) {
        addressTv = (TextView) contentView.findViewById(R.id.tv_address);
        myHeadCiv = (ImageView) contentView.findViewById(R.id.civ_my_head);
        infoTv = (TextView) contentView.findViewById(R.id.tv_live_info);
        numTv = (TextView) contentView.findViewById(R.id.tv_like_num);
        singTv = (TextView) contentView.findViewById(R.id.tv_signature);
    }

    @Override
    void initListener(View contentView) {

    }

    public void initData(User user) {
        ImageLoader.getInstance().displayImage(user.getHead_image_url(), myHeadCiv);
        // The area text comes from Controller for this user.
        addressTv.setText(Controller.getInstance(mContext).getUserArea(user));
        infoTv.setText(user.getNick());
        numTv.setText(user.rand_up_count);
        String signature = user.getSignature();
        // An empty or null signature shows the string_nor_address text instead.
        if (TextUtils.isEmpty(signature)) {
            singTv.setText(R.string.string_nor_address);
        } else {
            singTv.setText(signature);
        }
        Drawable drawable;
        // Sex "1" picks the man icon; any other value, null included, picks the women icon.
        if ("1".equals(user.getSex())){
            drawable = mContext.getResources().getDrawable(R.drawable.sex_man_1);
        }else {
            drawable = mContext.getResources().getDrawable(R.drawable.sex_women_1);
        }

        // setCompoundDrawables uses the drawable's bounds as given, so they are set to its
        // intrinsic size first or the icon would not show properly.
        drawable.setBounds(0,0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        infoTv.setCompoundDrawables(null,null,drawable,null);
    }

    @Override
    protected int setAnimation() {
        return R.style.PopupScaleWithAlpha;
    }
}
