/*
 * Dispatches broadcasts carrying XMPP room, chat and connection events to abstract callbacks that
 * an app subclass implements. onReceive reads the integer MSG_TYPE extra, takes the extras that
 * belong to that type, and calls one callback. Where two event kinds share a callback, the type is
 * passed on so the callback can tell them apart. Senders must put MSG_TYPE and the matching extras
 * into the intent.
 */
package com.ds.xmpp.extend.dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ds.xmpp.Status;
import com.ds.xmpp.extend.node.Extend;
import com.ds.xmpp.extend.node.ExtendMsg;

import tigase.jaxmpp.core.client.xmpp.modules.muc.Affiliation;

/**
 * app 接受xmpp 动作消息
 */
public abstract class MessgeReceiver extends BroadcastReceiver {

    /**
     * Action string that the senders and this receiver's intent filter must agree on; onReceive
     * itself never checks the action.
     */
    public static final String ACTION="com.dm.xmpplib.MessgeReceiver";
    /**
     * 加入房间
     */
    public static final int JOIN_ROOM = 1000;
    /**
     * 有人进入房间
     */
    public static final int USER_COME = 2000;
    /**
     * 有人离开房间
     */
    public static final int USER_LEFT = 3000;
    /**
     * 身份更改
     */
    public static final int IDENTITY_CHANGE = 4000;
    /**
     * 某人发送消息
     */
    public static final int MESSAGE_RECEIVE = 6000;

    public static final int SINGLE_MESSAGE=11111;

    public static final int XMPP_CONNECTION_STATUS=22222;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing MSG_TYPE yields 0, which matches no case, so the broadcast is ignored.
        int type = intent.getIntExtra("MSG_TYPE", 0);
        switch (type) {
            // Joining and arriving both deliver an Extend under EXTEND; the type argument tells
            // the callback which one happened.
            case JOIN_ROOM:
            case USER_COME:
                Extend u = (Extend) intent.getSerializableExtra("EXTEND");
                onUserReceived(type, u);
                break;
            case USER_LEFT:
                String uid = intent.getStringExtra("UID");
                onOccupantLeave(type, uid);
                break;
            case IDENTITY_CHANGE:
                Extend e = (Extend) intent.getSerializableExtra("EXTEND");
                Affiliation old=(Affiliation) intent.getSerializableExtra("OLDAFFILIATION");
                Affiliation news=(Affiliation) intent.getSerializableExtra("NEWAFFILIATION");
                onAffiliationChanged(e,old,news);
                break;
            case MESSAGE_RECEIVE:
                ExtendMsg extendMsg = (ExtendMsg) intent.getSerializableExtra("EXTENDMSG");
                onExtendMsgReceived(type, extendMsg);
                break;

            // One-to-one messages reuse onExtendMsgReceived; the callback tells them from room
            // messages by SINGLE_MESSAGE versus MESSAGE_RECEIVE.
            case SINGLE_MESSAGE:
                ExtendMsg extendMsg1 = (ExtendMsg) intent.getSerializableExtra("EXTENDMSG");

                onExtendMsgReceived(type, extendMsg1);
                break;
            case XMPP_CONNECTION_STATUS:
                String status = intent.getStringExtra("status");
                // An absent or empty status is dropped without a callback; a non-empty value goes
                // through Status.valueOf, so it must be a name that method accepts.
                if(!TextUtils.isEmpty(status)) {
                    onXmppConnectionStatus(Status.valueOf(status));
                }
            break;
        }
    }

    protected abstract void onUserReceived(int msgType, Extend extend);

    protected abstract void onOccupantLeave(int msgType, String uid);

    protected abstract void onAffiliationChanged(Extend extend, Affiliation oldadf, Affiliation newadf);

    protected abstract void onExtendMsgReceived(int msgType, ExtendMsg extendMsg);


    protected abstract void onXmppConnectionStatus(Status status);
}
