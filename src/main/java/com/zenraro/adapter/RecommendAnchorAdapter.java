package com.zenraro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zenraro.R;
import com.zenraro.http.Request;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.FocusStateResultList;
import com.zenraro.model.User;
import com.zenraro.tools.StringUtils;
import com.zenraro.tools.ToastUtil;
import com.zenraro.ui.BaseActivity;
import com.zenraro.ui.GirlDetailsActivity;
import com.zenraro.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Recommended anchors shown when the user follows nobody yet; each row has a follow toggle.
 */
public class RecommendAnchorAdapter extends BaseAdapter {

    private BaseActivity mActivity;
    private Request mRequest;
    private ArrayList<User> mList;

    public RecommendAnchorAdapter(BaseActivity activity, Request request, ArrayList<User> list) {
        mActivity = activity;
        mRequest = request;
        mList = list == null ? new ArrayList<User>() : list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public User getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static boolean isFollowed(User user) {
        int state = StringUtils.toInt(user.getFocus_state());
        return state == 1 || state == 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_recommend_anchor, parent, false);
        }
        final User user = getItem(position);
        ImageLoader.getInstance().displayImage(user.getHead_image_url(),
                (CircleImageView) convertView.findViewById(R.id.civ_user_head));
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(user.getNick());
        ((TextView) convertView.findViewById(R.id.tv_signature)).setText(user.getSignature());
        final TextView follow = (TextView) convertView.findViewById(R.id.tv_follow);
        follow.setSelected(isFollowed(user));
        follow.setText(isFollowed(user) ? R.string.followed : R.string.followe);
        follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                follow.setEnabled(false);
                ResultCallback<FocusStateResultList> callback = new ResultCallback<FocusStateResultList>() {
                    @Override
                    public void onCallback(FocusStateResultList result) {
                        follow.setEnabled(true);
                        if (result.isSuccess() && result.getResult_data() != null) {
                            user.setFocus_state(result.getResult_data().getFocus_state());
                            notifyDataSetChanged();
                        } else {
                            ToastUtil.showToast(mActivity, result.getMsg(mActivity), Toast.LENGTH_LONG);
                        }
                    }
                };
                if (isFollowed(user)) {
                    mRequest.cancleFollow(user.getUid(), callback);
                } else {
                    mRequest.addFollow(user.getUid(), callback);
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GirlDetailsActivity.actives(mActivity, user.getUid());
            }
        });
        return convertView;
    }
}
