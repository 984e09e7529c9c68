package com.zenraro.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.xmpp.extend.node.Extend;
import com.ds.xmpp.extend.node.ExtendMsg;
import com.ds.xmpp.extend.node.XmppUser;
import com.zenraro.Controller;
import com.zenraro.R;
import com.zenraro.http.Request;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.EndLiveAfterInfoResult;
import com.zenraro.http.rs.XmppInfoResult;
import com.zenraro.tools.GPreferencesUtils;
import com.zenraro.tools.LogUtils;
import com.zenraro.tools.ToastUtil;
import com.zenraro.ui.CameraLiveActivity;
import com.zenraro.ui.LiveInfoActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tigase.jaxmpp.core.client.xmpp.modules.muc.Affiliation;

/**
 * Controls over the anchor's camera while live: duration, audience, room chat, and buttons for
 * camera switch, beauty and torch (handled by the activity through CameraHandleCallBack). Opening
 * it starts the live (/anchor/start_live, followers noticed when LiveInfoActivity's box was
 * ticked); confirming the close, or leaving the screen, ends it (/anchor/end_live).
 */
public class LiveFragment extends Fragment implements View.OnClickListener {

    public interface CameraHandleCallBack {
        void onRotateCamera();

        void onfair(boolean isFair);

        void onCameraTorchOn(boolean isTurnOn);
    }

    private TextView mDurationTv;
    private TextView mAudienceTv;
    private ArrayAdapter<String> mChatAdapter;
    private final Map<String, String> mAudience = new LinkedHashMap<>();
    private final List<String> mMessages = new ArrayList<>();
    private boolean mFair;
    private boolean mTorchOn;
    private boolean mLive;
    private String mUid;
    private Request mRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live, container, false);
        mDurationTv = (TextView) view.findViewById(R.id.tv_duration);
        mAudienceTv = (TextView) view.findViewById(R.id.tv_audience);
        mChatAdapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, mMessages);
        ((ListView) view.findViewById(R.id.lv_chat)).setAdapter(mChatAdapter);
        view.findViewById(R.id.iv_rotate).setOnClickListener(this);
        view.findViewById(R.id.iv_fair).setOnClickListener(this);
        view.findViewById(R.id.iv_torch).setOnClickListener(this);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        showAudience();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mRequest = Request.getInstance(getActivity());
        mUid = Controller.getInstance(getActivity()).getUser().getUid();
        String cdn = Uri.parse(String.valueOf(getActivity().getIntent().getStringExtra("live_url"))).getHost();
        String notice = String.valueOf(GPreferencesUtils.getInt(getActivity(), LiveInfoActivity.KEY_SEND_NOTICE, 0));
        mRequest.startLive(mUid, cdn, notice, new ResultCallback<XmppInfoResult>() {
            @Override
            public void onCallback(XmppInfoResult result) {
                if (!result.isSuccess()) {
                    ToastUtil.showToast(getActivity(), result.getMsg(getActivity()), Toast.LENGTH_LONG);
                } else if (getActivity() instanceof CameraLiveActivity) {
                    mLive = true;
                    ((CameraLiveActivity) getActivity()).onRecordOrLiveTime();
                }
            }
        });
    }

    /** Tells the server the live is over; only once, and only after it started. */
    private void endLive() {
        if (!mLive) {
            return;
        }
        mLive = false;
        mRequest.endLive(mUid, 0, new ResultCallback<EndLiveAfterInfoResult>() {
            @Override
            public void onCallback(EndLiveAfterInfoResult result) {
                LogUtils.d("end live: " + result.getResult_code());
            }
        });
    }

    @Override
    public void onDestroy() {
        endLive();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        CameraHandleCallBack callBack = getActivity() instanceof CameraHandleCallBack
                ? (CameraHandleCallBack) getActivity() : null;
        int id = v.getId();
        if (id == R.id.iv_close) {
            showDialog();
        } else if (callBack == null) {
            return;
        } else if (id == R.id.iv_rotate) {
            callBack.onRotateCamera();
        } else if (id == R.id.iv_fair) {
            mFair = !mFair;
            v.setSelected(mFair);
            callBack.onfair(mFair);
        } else if (id == R.id.iv_torch) {
            mTorchOn = !mTorchOn;
            v.setSelected(mTorchOn);
            callBack.onCameraTorchOn(mTorchOn);
        }
    }

    /** Asks whether to end the live; yes closes the live screen. */
    public void showDialog() {
        if (getActivity() == null) {
            return;
        }
        new AlertDialog.Builder(getActivity()).setMessage(R.string.live_end_confirm)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        endLive();
                        getActivity().finish();
                    }
                }).show();
    }

    public void setDuration(String time) {
        if (mDurationTv != null) {
            mDurationTv.setText(time);
        }
    }

    public void setOnYouJoined() {
        if (isAdded()) {
            addMessage(getString(R.string.live_room_joined));
        }
    }

    public void setOnoccupantListComes(List<Extend> users) {
        mAudience.clear();
        for (Extend extend : users) {
            putUser(extend.getUser());
        }
        showAudience();
    }

    public void setOnoccupantcomes(Extend user) {
        putUser(user.getUser());
        showAudience();
    }

    public void setOnoccupantleaved(String uid) {
        mAudience.remove(uid);
        showAudience();
    }

    public void setAffiliationList(List<XmppUser> users) {
        for (XmppUser user : users) {
            putUser(user);
        }
        showAudience();
    }

    public void setOnAffiliationChanged(Extend user, Affiliation oldAffiliation, Affiliation newAffiliation) {
        if (user != null && user.getUser() != null) {
            addMessage(user.getUser().getNick() + ": " + oldAffiliation + " -> " + newAffiliation);
        }
    }

    public void setOnGrantFail() {
        if (getActivity() != null) {
            ToastUtil.showToast(getActivity(), R.string.live_grant_failed, Toast.LENGTH_SHORT);
        }
    }

    public void setOnMessageReceived(ExtendMsg msg) {
        XmppUser user = msg.getExtend() == null ? null : msg.getExtend().getUser();
        addMessage((user == null ? "" : user.getNick() + ": ") + msg.getBody());
    }

    private void putUser(XmppUser user) {
        if (user != null && user.getUid() != null) {
            mAudience.put(user.getUid(), user.getNick());
        }
    }

    private void showAudience() {
        if (mAudienceTv != null) {
            mAudienceTv.setText(getString(R.string.live_audience_count, mAudience.size()));
        }
    }

    private void addMessage(String text) {
        mMessages.add(text);
        if (mChatAdapter != null) {
            mChatAdapter.notifyDataSetChanged();
        }
    }
}
