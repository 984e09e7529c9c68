/*
 * Connects the client callbacks of its XmppService base to the rest of the app. Room and
 * one-to-one events are wrapped in Extend or ExtendMsg objects and sent as broadcasts on
 * MessgeReceiver.ACTION, each with an int MSG_TYPE plus one payload extra. Outgoing room and
 * system messages are built here as XMessages carrying an extend element. Subscription and roster
 * callbacks keep the inherited friends and myfriends lists in step and store incoming friend
 * requests through AskFriendDbManager, raising the unread counters. Bound components reach the
 * service itself through XmppBinder.
 */
package com.ds.xmpp.extend.dm;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.ds.xmpp.XmppLoginInfo;
import com.ds.xmpp.extend.node.DelayInformation;
import com.ds.xmpp.extend.node.Extend;
import com.ds.xmpp.extend.node.ExtendMsg;
import com.ds.xmpp.extend.node.Msg;
import com.ds.xmpp.lib.RoomsManager;
import com.ds.xmpp.lib.XmppService;
import com.zenraro.AskFriendDbManager;
import com.zenraro.DamiTVAPP;
import com.zenraro.http.Request;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.UserResult;
import com.zenraro.model.AskFriend;
import com.zenraro.model.User;
import com.zenraro.tools.SpUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.UIDGenerator;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Affiliation;
import tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Occupant;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Room;
import tigase.jaxmpp.core.client.xmpp.modules.roster.RosterItem;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.core.client.xmpp.stanzas.Presence;

/**
 * The app's XMPP service: turns messages, room changes and friend requests into
 * "com.dm.xmpplib.MessgeReceiver" broadcasts and local friend request rows.
 */
public class DmXmppService extends XmppService {

    private final XmppBinder binder = new XmppBinder();

    /**
     * Gives bound components the running service object so they can call its methods directly;
     * this only works when the binder is used within the same process.
     */
    public class XmppBinder extends Binder {
        public DmXmppService get() {
            return DmXmppService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Starts from the extend element stored on the room in createChatRoom, so each outgoing
     * message repeats the sender's user data, then sets msg on it.
     */
    @Override
    protected RoomsManager.XMessage createMessage(RoomsManager.XRoom room, String text, Msg msg) throws XMLException {
        Extend extend = new Extend().parser(room.getExtend());
        extend.setMsg(msg);
        return new RoomsManager.XMessage(text, extend.toElement());
    }

    /**
     * Builds a fresh Extend that copies only user and device from the given one; a null extend
     * yields a payload that carries msg alone.
     */
    @Override
    protected RoomsManager.XMessage createSystemMessage(Extend extend, String text, Msg msg) throws XMLException {
        Extend system = new Extend();
        if (extend != null) {
            system.setUser(extend.getUser());
            system.setDevice(extend.getDevice());
        }
        system.setMsg(msg);
        return new RoomsManager.XMessage(text, system.toElement());
    }

    @Override
    protected RoomsManager.XRoom createChatRoom(MucModule mucModule, XmppLoginInfo info) {
        // Both failure paths, a missing MUC module and a join that throws, return null instead of
        // an exception, so callers must check for null.
        if (mucModule == null) {
            Log.e(TAG, "createChatRoom: MucModule not registered");
            return null;
        }
        // The user's uid becomes the room nickname; without a user or uid a generated id is used
        // instead.
        String nickname = info.getUser() != null && info.getUser().getUid() != null
                ? info.getUser().getUid() : UIDGenerator.next();
        try {
            Extend extend = new Extend();
            extend.setUser(info.getUser());
            Element element = extend.toElement();
            // The cast depends on rooms being created by RoomsManager, whose createRoomInstance
            // returns XRoom instances.
            RoomsManager.XRoom room = (RoomsManager.XRoom) mucModule.join(info.getXmpp_live_chat_id(),
                    info.getXmpp_room_domain(), nickname, element);
            // The same element sent with the join is kept on the room so createMessage and
            // onYouJoined can reuse it.
            room.setExtend(element);
            return room;
        } catch (JaxmppException e) {
            Log.w(TAG, "join room " + info.getXmpp_live_chat_id() + " failed: " + e.getMessage());
            return null;
        }
    }

    @Override
    public void onMessageReceived(SessionObject sessionObject, Message stanza) {
        try {
            Extend extend = new Extend().parser(stanza.getExtend());
            // A delay child marks a message delivered late; its stamp replaces the arrival time
            // below.
            Element delay = stanza.getFirstChild(DelayInformation.ELEMENT);
            if (delay != null) {
                extend.setDelayInformation(new DelayInformation().parser(delay));
            }
            if (extend.getUser() == null) {
                Log.w(TAG, "message without extend user from " + stanza.getFrom());
                return;
            }
            Date stamp = extend.getDelayInformation() != null ? extend.getDelayInformation().getStamp() : null;
            // Example: a delayed message stamped 08:30 keeps that time, while a live one, or a
            // delay without a stamp, gets the current clock time.
            long time = stamp != null ? stamp.getTime() : System.currentTimeMillis();
            // One-to-one messages go out as SINGLE_MESSAGE and room messages as MESSAGE_RECEIVE,
            // both with the ExtendMsg under EXTENDMSG.
            broadcast(MessgeReceiver.SINGLE_MESSAGE, "EXTENDMSG", new ExtendMsg(extend, stanza.getBody(), time));
        } catch (XMLException e) {
            Log.w(TAG, "bad message: " + e.getMessage());
        }
    }

    @Override
    public void onMucMessageReceived(SessionObject sessionObject, Message stanza, Room room, String nickname, Date timestamp) {
        try {
            Extend extend = new Extend().parser(stanza.getExtend());
            // A null timestamp means a live room message, which gets the current time.
            long time = timestamp != null ? timestamp.getTime() : System.currentTimeMillis();
            broadcast(MessgeReceiver.MESSAGE_RECEIVE, "EXTENDMSG", new ExtendMsg(extend, stanza.getBody(), time));
        } catch (XMLException e) {
            Log.w(TAG, "bad room message: " + e.getMessage());
        }
    }

    @Override
    public void onYouJoined(SessionObject sessionObject, Room room, String nickname, Affiliation affiliation) {
        try {
            Extend extend = new Extend();
            extend.setAffiliation(affiliation);
            // Reads the user data stored on the room in createChatRoom, so the JOIN_ROOM broadcast
            // describes this client.
            extend.parser(((RoomsManager.XRoom) room).getExtend());
            broadcast(MessgeReceiver.JOIN_ROOM, "EXTEND", extend);
        } catch (XMLException e) {
            Log.w(TAG, "onYouJoined: " + e.getMessage());
        }
    }

    @Override
    public void onOccupantComes(SessionObject sessionObject, Room room, Occupant occupant, String nickname, Element joinPresence) {
        try {
            broadcast(MessgeReceiver.USER_COME, "EXTEND", occupantExtend(occupant, joinPresence));
        } catch (XMLException e) {
            Log.w(TAG, "onOccupantComes: " + e.getMessage());
        }
    }

    @Override
    public void onOccupantLeaved(SessionObject sessionObject, Room room, Occupant occupant, Presence stanza) {
        // Leaving carries only the occupant's nickname as UID; for members who joined through
        // createChatRoom that nickname is their uid.
        Intent intent = new Intent(MessgeReceiver.ACTION);
        intent.putExtra("MSG_TYPE", MessgeReceiver.USER_LEFT);
        intent.putExtra("UID", occupant.getNickname());
        sendBroadcast(intent);
    }

    @Override
    public void onOccupantChangedPresence(SessionObject sessionObject, Room room, Occupant occupant, Presence presence,
            Affiliation oldAffiliation) {
        // Presence updates that keep the same affiliation send no broadcast; only affiliation
        // changes do.
        if (occupant.getAffiliation() == oldAffiliation) {
            return;
        }
        try {
            Intent intent = new Intent(MessgeReceiver.ACTION);
            intent.putExtra("MSG_TYPE", MessgeReceiver.IDENTITY_CHANGE);
            intent.putExtra("EXTEND", occupantExtend(occupant, presence));
            intent.putExtra("OLDAFFILIATION", oldAffiliation);
            intent.putExtra("NEWAFFILIATION", occupant.getAffiliation());
            sendBroadcast(intent);
        } catch (XMLException e) {
            Log.w(TAG, "onOccupantChangedPresence: " + e.getMessage());
        }
    }

    /** Someone asks to be my friend; if I asked them first, this is their answer and is accepted. */
    @Override
    public void onSubscribeRequest(SessionObject sessionObject, Presence stanza, BareJID jid) {
        final String uid = jid.getLocalpart();
        final String myUid = DamiTVAPP.getInstance().getLoginUser().getUid();
        AskFriend ask = AskFriendDbManager.getInstance(this).queryAskFriend(myUid, uid);
        // The requester joins friends at once, before the request is accepted or stored, and is
        // not added twice.
        if (!friends.contains(uid)) {
            friends.add(uid);
        }
        if (ask != null && ask.getIsMy()) {
            try {
                getPresenceModule().subscribed(JID.jidInstance(jid));
            } catch (JaxmppException e) {
                Log.w(TAG, "subscribed " + jid + " failed: " + e.getMessage());
            }
            return;
        }
        // A request from them that is already stored is not stored or counted again.
        if (ask != null) {
            return;
        }
        // Captured before the asynchronous profile lookup so the request's status text is stored
        // with the row.
        final String status = stanza.getStatus();
        Request.getInstance(this).loadDetailInfo(uid, new ResultCallback<UserResult>() {
            @Override
            public void onCallback(UserResult result) {
                // A failed profile lookup drops the request: no row is stored and neither counter
                // changes.
                if (!result.isSuccess()) {
                    return;
                }
                User user = result.getUser();
                AskFriend friend = new AskFriend();
                // A null _id is replaced by the new row id once insertAskFriend succeeds.
                friend.set_id(null);
                friend.setUid(myUid);
                friend.setToUid(uid);
                friend.setNick(user.getNick());
                friend.setSex(user.getSex());
                friend.setHeadUrl(user.getHead_image_url());
                friend.setIsFriend(false);
                friend.setIsMy(false);
                friend.setStatus(status);
                AskFriendDbManager.getInstance(DmXmppService.this).insertAskFriend(friend);
                // The chat total includes pending friend requests (see FriendNewActivity.onPause).
                SpUtils.setFriendUnread(SpUtils.getFriendUnread() + 1);
                SpUtils.setChatUnread(SpUtils.getChatUnread() + 1);
            }
        });
    }

    @Override
    public void onContactUnsubscribed(SessionObject sessionObject, Presence stanza, BareJID jid) {
        // Drops the contact from both lists and deletes the stored request, so a later request
        // from them is handled as new.
        String uid = jid.getLocalpart();
        friends.remove(uid);
        myfriends.remove(uid);
        AskFriendDbManager.getInstance(this).deleteAskFriend(DamiTVAPP.getInstance().getLoginUser().getUid(), uid);
    }

    @Override
    public void onItemAdded(SessionObject sessionObject, RosterItem item) {
        syncFriend(item);
    }

    @Override
    public void onItemUpdated(SessionObject sessionObject, RosterItem item) {
        syncFriend(item);
    }

    @Override
    public void onItemRemoved(SessionObject sessionObject, RosterItem item) {
        // Removal clears both directions, whatever the item's last subscription was.
        String uid = item.getJid().getLocalpart();
        friends.remove(uid);
        myfriends.remove(uid);
    }

    /** friends: contacts subscribed to me (from); myfriends: contacts I am subscribed to (to). */
    private void syncFriend(RosterItem item) {
        String uid = item.getJid().getLocalpart();
        RosterItem.Subscription s = item.getSubscription();
        // Example: subscription from puts the uid in friends and takes it out of myfriends; both
        // puts it in both lists; none removes it from both.
        keep(friends, uid, s == RosterItem.Subscription.both || s == RosterItem.Subscription.from);
        keep(myfriends, uid, s == RosterItem.Subscription.both || s == RosterItem.Subscription.to);
    }

    /**
     * Makes list membership match present without creating duplicates; removing a uid that is not
     * there does nothing.
     */
    private static void keep(List<String> list, String uid, boolean present) {
        if (!present) {
            list.remove(uid);
        } else if (!list.contains(uid)) {
            list.add(uid);
        }
    }

    private Extend occupantExtend(Occupant occupant, Element presence) throws XMLException {
        Extend extend = new Extend();
        extend.setAffiliation(occupant.getAffiliation());
        // The extend child of the presence takes priority; without a presence or that child, the
        // occupant's own extend is parsed. The affiliation is set before either is parsed.
        Element element = presence != null ? presence.getFirstChild("extend") : null;
        return extend.parser(element != null ? element : occupant.getExtend());
    }

    /**
     * Every broadcast shares one action, so receivers branch on the MSG_TYPE int; the value must
     * be Serializable to travel in the Intent.
     */
    private void broadcast(int type, String key, Serializable value) {
        Intent intent = new Intent(MessgeReceiver.ACTION);
        intent.putExtra("MSG_TYPE", type);
        intent.putExtra(key, value);
        sendBroadcast(intent);
    }
}
