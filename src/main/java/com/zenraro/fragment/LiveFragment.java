/*
 * Keeps two maps fed by the room events that XmppHandler passes to the public set* methods.
 * mAudience maps uid to nick for everyone except the user and drives the audience count.
 * mAffiliations maps uid to room role and decides what a chat row's card offers. Messages, joins
 * and the user's own join tip become ChatItems appended to ChatListAdapter. onActivityCreated must
 * run first, since it sets mRequest and mUid, which joinRoom, endLive and putUser rely on. mLive
 * and mJoined make ending the live and leaving the room happen at most once each.
 */
package com.zenraro.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.xmpp.XmppLoginInfo;
import com.ds.xmpp.extend.node.Extend;
import com.ds.xmpp.extend.node.ExtendMsg;
import com.ds.xmpp.extend.node.Msg;
import com.ds.xmpp.extend.node.XmppUser;
import com.zenraro.Controller;
import com.zenraro.R;
import com.zenraro.adapter.ChatListAdapter;
import com.zenraro.http.Request;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.EndLiveAfterInfoResult;
import com.zenraro.http.rs.XmppInfoResult;
import com.zenraro.model.ChatItem;
import com.zenraro.model.User;
import com.zenraro.tools.GPreferencesUtils;
import com.zenraro.tools.LogUtils;
import com.zenraro.tools.ToastUtil;
import com.zenraro.ui.CameraLiveActivity;
import com.zenraro.ui.LiveInfoActivity;
import com.zenraro.view.dialog.AnchorInfoDialog;
import com.zenraro.xmpp.XmppHandler;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tigase.jaxmpp.core.client.xmpp.modules.muc.Affiliation;

/**
 * The live room over the video: duration, audience and the room's chat (XMPP MUC through
 * XmppHandler). In CameraLiveActivity it is the anchor's: opening it starts the live
 * (/anchor/start_live, followers noticed when LiveInfoActivity's box was ticked) and enters the
 * room as its owner; the buttons switch the camera, beauty and torch (through
 * CameraHandleCallBack); confirming the close, or leaving the screen, ends the live
 * (/anchor/end_live) and leaves the room. A viewer's screen enters the room with joinRoom. A tap on
 * a chat row opens that user's card, where the owner and admins mute (outcast) and the owner makes
 * admins; each change is told to the room as a system message.
 */
public class LiveFragment extends Fragment implements View.OnClickListener {

    /**
     * onClick finds this by casting the activity, so the camera buttons do nothing when the
     * activity does not implement it.
     */
    public interface CameraHandleCallBack {
        void onRotateCamera();

        void onfair(boolean isFair);

        void onCameraTorchOn(boolean isTurnOn);
    }

    /** Msg type of the room's system messages (shown as ChatItem.TYPE_SYS_TIP); text is 0. */
    private static final int MSG_SYSTEM = ChatItem.TYPE_SYS_TIP;

    private TextView mDurationTv;
    private TextView mAudienceTv;
    private EditText mInputEt;
    private ChatListAdapter mChatAdapter;
    /**
     * LinkedHashMap keeps join order. Keying by uid means a user who joins twice is counted once.
     */
    private final Map<String, String> mAudience = new LinkedHashMap<>();
    /**
     * Filled from occupant presence, the affiliation list and change notices. A uid missing from
     * it counts as none.
     */
    private final Map<String, Affiliation> mAffiliations = new HashMap<>();
    /**
     * The user's own role, passed to each card. joinRoom sets it, and setOnAffiliationChanged
     * updates it.
     */
    private Affiliation mMyAffiliation = Affiliation.none;
    /**
     * One card dialog is created lazily and reused for every row.
     */
    private AnchorInfoDialog mInfoDialog;
    /**
     * sendText refuses to send until this is set, and onDestroy leaves the room only when it is
     * set.
     */
    private boolean mJoined;
    private boolean mFair;
    private boolean mTorchOn;
    /**
     * True only between a successful start_live and endLive.
     */
    private boolean mLive;
    private String mUid;
    private Request mRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live, container, false);
        mDurationTv = (TextView) view.findViewById(R.id.tv_duration);
        mAudienceTv = (TextView) view.findViewById(R.id.tv_audience);
        mInputEt = (EditText) view.findViewById(R.id.et_chat);
        ListView chat = (ListView) view.findViewById(R.id.lv_chat);
        mChatAdapter = new ChatListAdapter(inflater.getContext(), isAnchor(), chat);
        chat.setAdapter(mChatAdapter);
        chat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // The click position indexes the adapter's chat list directly.
                showUserCard(mChatAdapter.mChatList.get(position));
            }
        });
        view.findViewById(R.id.tv_send).setOnClickListener(this);
        // A viewer gets the four buttons hidden, but their listeners are still set.
        for (int id : new int[]{R.id.iv_rotate, R.id.iv_fair, R.id.iv_torch, R.id.iv_close}) {
            view.findViewById(id).setOnClickListener(this);
            view.findViewById(id).setVisibility(isAnchor() ? View.VISIBLE : View.GONE);
        }
        // Renders the size of the current map, so a recreated view shows the audience already
        // known.
        showAudience();
        return view;
    }

    private boolean isAnchor() {
        // The role depends only on the class of the hosting activity.
        return getActivity() instanceof CameraLiveActivity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mRequest = Request.getInstance(getActivity());
        mUid = Controller.getInstance(getActivity()).getUser().getUid();
        // The fields set above are needed by viewers too. Only the anchor starts a live here.
        if (!isAnchor()) {
            return;
        }
        // A missing extra becomes "null", which parses as a relative URI with no host, so cdn is
        // null instead of an exception.
        String cdn = Uri.parse(String.valueOf(getActivity().getIntent().getStringExtra("live_url"))).getHost();
        // The stored int is sent as text, "0" when it was never stored.
        String notice = String.valueOf(GPreferencesUtils.getInt(getActivity(), LiveInfoActivity.KEY_SEND_NOTICE, 0));
        mRequest.startLive(mUid, cdn, notice, new ResultCallback<XmppInfoResult>() {
            @Override
            public void onCallback(XmppInfoResult result) {
                if (!result.isSuccess()) {
                    ToastUtil.showToast(getActivity(), result.getMsg(getActivity()), Toast.LENGTH_LONG);
                } else if (getActivity() instanceof CameraLiveActivity) {
                    // mLive is set only here, so endLive sends nothing when starting failed.
                    mLive = true;
                    ((CameraLiveActivity) getActivity()).onRecordOrLiveTime();
                    joinRoom(result.getResult_data().getXmpp_live_chat_id(), result.getResult_data().getXmpp_room_domain());
                }
            }
        });
    }

    /** Enters the live room's chat as the logged-in user. */
    public void joinRoom(String chatId, String roomDomain) {
        if (getActivity() == null || TextUtils.isEmpty(chatId)) {
            return;
        }
        User me = Controller.getInstance(getActivity()).getUser();
        // The anchor enters as owner. Others start as none until a change notice arrives.
        mMyAffiliation = isAnchor() ? Affiliation.owner : Affiliation.none;
        // Set before handing the room to XmppHandler, so sending and leaving treat it as joined
        // from here on.
        mJoined = true;
        XmppHandler.getInstance().setOnlive(this, new XmppLoginInfo(chatId, roomDomain, new XmppUser(me)));
    }

    /** Tells the server the live is over; only once, and only after it started. */
    private void endLive() {
        if (!mLive) {
            return;
        }
        // Cleared before the request, so the dialog's call followed by onDestroy's sends end_live
        // only once.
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
        if (mJoined) {
            mJoined = false;
            XmppHandler.getInstance().leaveRoom();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Null when the activity is not a CameraHandleCallBack. Sending and closing still work,
        // but the camera buttons return early.
        CameraHandleCallBack callBack = getActivity() instanceof CameraHandleCallBack
                ? (CameraHandleCallBack) getActivity() : null;
        int id = v.getId();
        if (id == R.id.tv_send) {
            sendText();
        } else if (id == R.id.iv_close) {
            showDialog();
        } else if (callBack == null) {
            return;
        } else if (id == R.id.iv_rotate) {
            callBack.onRotateCamera();
        } else if (id == R.id.iv_fair) {
            // Toggled locally, starting off. The button's selected state mirrors the value, and
            // the callback receives the new one.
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
                        // Ending before finish means the call in onDestroy then finds mLive false.
                        endLive();
                        getActivity().finish();
                    }
                }).show();
    }

    public void setDuration(String time) {
        // May be called before the view exists or after it is gone.
        if (mDurationTv != null) {
            mDurationTv.setText(time);
        }
    }

    private void sendText() {
        String text = mInputEt.getText().toString().trim();
        // The text is trimmed, so whitespace alone is not sent, and nothing is sent before
        // joining.
        if (TextUtils.isEmpty(text) || !mJoined) {
            return;
        }
        mInputEt.setText("");
        XmppHandler.getInstance().sendMessage(text, new XmppUser(Controller.getInstance(getActivity()).getUser()), new Msg(0));
    }

    /** The card of a chat row's user; the owner and admins get the room's actions on it. */
    private void showUserCard(ChatItem item) {
        // Rows with no sender, such as the own-join tip, open no card.
        if (item.userID == null || getActivity() == null) {
            return;
        }
        // The row's role is refreshed from the map, because it may have changed since the message
        // arrived.
        item.affiliation = affiliation(item.userID);
        if (mInfoDialog == null) {
            mInfoDialog = new AnchorInfoDialog(getActivity(), mRequest, !isAnchor()) {
                @Override
                public void onFollowed(boolean hint) {
                    // the card shows the new state itself
                }

                @Override
                public void onAnchorManager(ChatItem target, Affiliation affiliation, String op) {
                    grant(target, op);
                    dismiss();
                }
            };
        }
        // The card is reset to loading before new data is requested, so it never shows the
        // previous user.
        mInfoDialog.setLoading();
        mInfoDialog.loadData(item.userID, item, mMyAffiliation);
        mInfoDialog.show();
    }

    /** Mute (outcast), unmute, make or unmake an admin, as the card's action label says; the room is told. */
    private void grant(ChatItem target, String op) {
        // "禁言" maps to outcast and "设为房管" to admin. Any other label, unmuting or unmaking an
        // admin, maps to none.
        Affiliation affiliation = "禁言".equals(op) ? Affiliation.outcast : "设为房管".equals(op) ? Affiliation.admin : Affiliation.none;
        XmppHandler.getInstance().grant(target.userID, affiliation, target.extend, op);
        // Sent with type MSG_SYSTEM, so setOnMessageReceived on each client shows it as a tip and
        // not as chat.
        XmppHandler.getInstance().sendSystemMsg(target.userNick + " " + op, new Msg(MSG_SYSTEM), target.extend);
    }

    private Affiliation affiliation(String uid) {
        Affiliation a = mAffiliations.get(uid);
        return a == null ? Affiliation.none : a;
    }

    public void setOnYouJoined() {
        // getString needs an attached fragment.
        if (isAdded()) {
            addMessage(ChatItem.TYPE_SYS_TIP, null, getString(R.string.live_room_joined));
        }
    }

    public void setOnoccupantListComes(List<Extend> users) {
        // The full occupant list replaces the audience. Roles already known are kept.
        mAudience.clear();
        for (Extend extend : users) {
            putUser(extend.getUser());
        }
        showAudience();
    }

    public void setOnoccupantcomes(Extend user) {
        putUser(user.getUser());
        showAudience();
        // The join row carries the user as sender, so tapping it opens that user's card.
        addMessage(ChatItem.TYPE_JOIN, user, null);
    }

    public void setOnoccupantleaved(String uid) {
        // Only the audience entry goes. The role stays, so a returning user keeps it.
        mAudience.remove(uid);
        showAudience();
    }

    /** The room's owners, admins and outcasts. */
    public void setAffiliationList(List<XmppUser> users) {
        for (XmppUser user : users) {
            // Entries merge into the map, and entries without a uid are skipped.
            if (user.getUid() != null) {
                mAffiliations.put(user.getUid(), user.getAffiliation());
            }
        }
    }

    public void setOnAffiliationChanged(Extend user, Affiliation oldAffiliation, Affiliation newAffiliation) {
        if (user == null || user.getUser() == null) {
            return;
        }
        mAffiliations.put(user.getUser().getUid(), newAffiliation);
        // A change to the user's own role changes what the next card offers.
        if (user.getUser().getUid().equals(mUid)) {
            mMyAffiliation = newAffiliation;
        }
    }

    public void setOnGrantFail() {
        if (getActivity() != null) {
            ToastUtil.showToast(getActivity(), R.string.live_grant_failed, Toast.LENGTH_SHORT);
        }
    }

    public void setOnMessageReceived(ExtendMsg msg) {
        // Messages with no Extend or no Msg are shown as plain text.
        Msg m = msg.getExtend() == null ? null : msg.getExtend().getMsg();
        addMessage(m != null && m.getType() == MSG_SYSTEM ? ChatItem.TYPE_SYS_TIP : ChatItem.TYPE_TEXT,
                msg.getExtend(), msg.getBody());
    }

    private void putUser(XmppUser user) {
        // The user's own uid is left out, so the count covers others only.
        if (user != null && user.getUid() != null && !user.getUid().equals(mUid)) {
            mAudience.put(user.getUid(), user.getNick());
            // A null affiliation keeps any role already stored.
            if (user.getAffiliation() != null) {
                mAffiliations.put(user.getUid(), user.getAffiliation());
            }
        }
    }

    private void showAudience() {
        if (mAudienceTv != null) {
            mAudienceTv.setText(getString(R.string.live_audience_count, mAudience.size()));
        }
    }

    private void addMessage(int type, Extend from, String content) {
        // Events that arrive before the view exists are dropped.
        if (mChatAdapter == null) {
            return;
        }
        ChatItem item = new ChatItem();
        item.type = type;
        // Every row is marked as received, even the user's own. mine is what tells them apart.
        item.direction = ChatItem.RECEIVE;
        item.content = content;
        item.extend = from;
        XmppUser user = from == null ? null : from.getUser();
        if (user != null) {
            item.userID = user.getUid();
            item.userNick = user.getNick();
            item.userHeadImageUrl = user.getHeadimg();
            // mine is 1 when the sender's uid is the user's, otherwise 0.
            item.mine = (byte) (user.getUid() != null && user.getUid().equals(mUid) ? 1 : 0);
            item.affiliation = affiliation(user.getUid());
        }
        item.timestamp = System.currentTimeMillis();
        mChatAdapter.addChatHistory(item);
    }
}
