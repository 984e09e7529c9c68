/*
 * Connects the app's screens to a bound XMPP service and passes traffic in both directions.
 * Construction starts a background HandlerThread. With a configuration it binds the service and
 * registers a broadcast receiver at once. Without one, it first fetches the configuration over
 * HTTP, retrying every 5 seconds until a fetch succeeds. Login happens only in onServiceConnected,
 * and until then mXmppService is null, so most public calls do nothing or return false or null.
 * Room queries and grants run on the background thread and report to the LiveFragment. Received
 * events go through MsgHandler, which handles room updates, call signalling, and saving private
 * chats and their unread counts.
 */
package com.zenraro.xmpp;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ds.xmpp.Status;
import com.ds.xmpp.XMPPConfigureInfo;
import com.ds.xmpp.XmppLoginInfo;
import com.ds.xmpp.extend.dm.DmXmppService;
import com.ds.xmpp.extend.dm.MessgeReceiver;
import com.ds.xmpp.extend.node.Extend;
import com.ds.xmpp.extend.node.ExtendMsg;
import com.ds.xmpp.extend.node.Msg;
import com.ds.xmpp.extend.node.XmppUser;
import com.ds.xmpp.lib.RoomsManager;
import com.zenraro.ChatDBManager;
import com.zenraro.ChatHistoryDBManager;
import com.zenraro.DamiTVAPP;
import com.zenraro.R;
import com.zenraro.event.AVMessageEvent;
import com.zenraro.fashion.ChatActivity;
import com.zenraro.fragment.LiveFragment;
import com.zenraro.http.Request;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.XmppConfigResult;
import com.zenraro.model.Chat;
import com.zenraro.model.ChatHistory;
import com.zenraro.model.User;
import com.zenraro.tools.LogUtils;
import com.zenraro.tools.SpUtils;
import com.zenraro.ui.AVIncomingActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import tigase.jaxmpp.core.client.AsyncCallback;
import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.XMPPException;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.modules.disco.DiscoveryModule;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Affiliation;
import tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Occupant;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Room;
import tigase.jaxmpp.core.client.xmpp.modules.roster.RosterItem;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;

public class XmppHandler implements ServiceConnection, Handler.Callback {

    /**
     * What codes for mAsyncHandler, dispatched by handleMessage on the background thread; GRANT
     * below belongs to the same set, while MsgHandler uses its own separate codes.
     */
    private static final int GETXMPPINFO = 5555;
    private static final int GETOCCUPANTLIST = 10000;
    private static final int GETSPECIALAFFILIATIONS = 20000;
    /**
     * Set in onServiceConnected and cleared by unbind and release; while it is null, the send,
     * friend and room wrappers do nothing.
     */
    private DmXmppService mXmppService;
    /**
     * Room credentials stored by setOnlive; they supply the live chat id and room domain used by
     * sendMessage, sendSystemMsg, leaveRoom and the room lookup in MsgHandler.
     */
    private XmppLoginInfo mLoginInfo;
    /**
     * Background thread whose looper runs handleMessage; release quits it.
     */
    private HandlerThread mXmppHandlerThread;
    private Handler mAsyncHandler;
    /**
     * Process-wide instance; release sets it to null so the next getInstance builds a new handler
     * with a new thread.
     */
    private static XmppHandler instance;
    private static final int GRANT = 30000;
    private StringBuffer sb;
    private JID grantJid;
    private Affiliation grantAffiliation;
    private Extend grantExtend;
    private String grantReason;
    /**
     * Receiver registered in init; any earlier one is unregistered first, so at most one is
     * registered per init call.
     */
    private MessgeReceiver receiver;
    /**
     * Holds the bindService result and guards unbindService in unbind and release.
     */
    private boolean isBind;
    /**
     * Target of all room callbacks; set by setOnlive.
     */
    private LiveFragment mFragment;
    private IXmppChatReceiver mChatReceiver;
    private IXmppExtendReceiver mExtendReceiver;
    /**
     * Source of the XMPP domain used to build JIDs; getJid returns null until it is set.
     */
    private XMPPConfigureInfo mConfig;
    /**
     * Rebuilt on every affiliation response and handed to the fragment.
     */
    private List<XmppUser> mAfflications = new ArrayList<>();
    /**
     * Rebuilt on every occupant response and handed to the fragment.
     */
    private List<Extend> mUsers = new ArrayList<>();
    private String TAG = "xmpp";
    private boolean isJoin;
    private Thread xmppInfoT;
    private MsgHandler msgHandler;
    private FriendNewListener mFriendNewListener;
    private HistoryListeter mHistoryListener;
    /**
     * Written by both setReceiver and setExtendReceiver, so it holds the uid from whichever was
     * called last.
     */
    private String mUid;

    /**
     * A null configuration makes the first instance fetch its configuration from the server.
     */
    public static XmppHandler getInstance() {
        return getInstance(null);
    }

    /**
     * Double-checked locking. The info argument matters only on the call that creates the
     * instance; later calls return the existing instance unchanged.
     */
    public static XmppHandler getInstance(XMPPConfigureInfo info) {
        if (instance == null) {
            synchronized (XmppHandler.class) {
                if (instance == null) {
                    instance = new XmppHandler(info);
                }
            }
        }
        return instance;
    }

    private XmppHandler(XMPPConfigureInfo configureInfo) {
        mXmppHandlerThread = new HandlerThread("XMPP_HANDLER_THREAD");
        mXmppHandlerThread.start();
        // This handler delivers to this object's handleMessage on XMPP_HANDLER_THREAD rather than
        // on the calling thread.
        mAsyncHandler = new Handler(mXmppHandlerThread.getLooper(), this);
        if (configureInfo != null) {
            init(configureInfo);
        } else {
            // 执行异步任务
            mAsyncHandler.removeMessages(GETXMPPINFO);
            mAsyncHandler.sendEmptyMessage(GETXMPPINFO);
        }
    }


    /**
     * Posts a chat notification that opens ChatActivity for the given user. The fixed id 10 means
     * each new notification replaces the previous one. Request code 100 with FLAG_UPDATE_CURRENT
     * makes the single pending intent carry the latest user's extras, and FLAG_ONE_SHOT lets it
     * fire once.
     */
    private void sendNotification(User user) {
        int NOTIFICATION_ID=10;
        Intent intent=new Intent(DamiTVAPP.getInstance(), ChatActivity.class);
        intent.putExtra("user",user);
        PendingIntent pendingIntent=PendingIntent.getActivity(DamiTVAPP.getInstance(),100,intent,PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager mNotificationManager=(NotificationManager) DamiTVAPP.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder=new NotificationCompat.Builder(DamiTVAPP.getInstance());
        mBuilder.setContentTitle(user.getNick())
                .setContentText("收到一条新消息")
                .setContentIntent(pendingIntent)
                .setTicker("收到一条新消息")
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setOngoing(false)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                .setSmallIcon(R.mipmap.ic_damitv);


        Notification notify2 = mBuilder.build();
        // Plain assignment overwrites any flags the builder set and leaves only auto-cancel, so a
        // tap dismisses the notification.
        notify2.flags=Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(NOTIFICATION_ID,notify2);
    }

    /**
     * Binding is asynchronous: the service and login arrive later in onServiceConnected, which
     * reads the mConfig stored here.
     */
    private void init(XMPPConfigureInfo info) {
        if (info != null) {
            mConfig = info;
            Intent mIntent = new Intent(DamiTVAPP.getInstance().getApplicationContext(), DmXmppService.class);
            isBind = DamiTVAPP.getInstance().getApplicationContext().bindService(mIntent, XmppHandler.this, Context.BIND_AUTO_CREATE);
            // The weak reference lets MsgHandler drop messages once this object is collected
            // instead of keeping it alive through queued messages.
            WeakReference<XmppHandler> wk = new WeakReference<>(this);
            // Uses the looper of whichever thread runs init: the constructor's caller, or the
            // thread that delivers the HTTP callback in loginXmpp.
            msgHandler = new MsgHandler(wk);
            if (receiver != null) {
                DamiTVAPP.getInstance().unregisterReceiver(receiver);
                receiver = null;
            }
            // Each callback wraps its payload in a Message whose what is the type supplied by the
            // receiver, so MsgHandler's switch decides the handling.
            receiver = new MessgeReceiver() {
                @Override
                protected void onUserReceived(int type, Extend extend) {
                    LogUtils.d("~~~~~ XmppHandler onUserReceived type=" + type);
                    Message msg = Message.obtain();
                    msg.what = type;
                    msg.obj = extend;
                    msgHandler.sendMessage(msg);
                }

                @Override
                protected void onExtendMsgReceived(int type, ExtendMsg msg) {
                    LogUtils.d("~~~~~ XmppHandler onExtendMsgReceived");
                    Message message = Message.obtain();
                    message.what = type;
                    message.obj = msg;
                    msgHandler.sendMessage(message);
                }

                @Override
                protected void onOccupantLeave( int type, String uid) {
                    LogUtils.d("~~~~~ XmppHandler onOccupantLeave type=" + type);
                    Message msg = Message.obtain();
                    msg.what = type;
                    msg.obj=uid;
                    msgHandler.sendMessage(msg);
                }

                @Override
                protected void onAffiliationChanged(Extend user, Affiliation oldAffiliation, Affiliation newAffiliation) {
                    // Unlike the other callbacks, this one goes straight to the fragment on the
                    // receiver's thread instead of through MsgHandler.
                    mFragment.setOnAffiliationChanged(user, oldAffiliation, newAffiliation);
                }

                @Override
                protected void onXmppConnectionStatus(Status status) {
                    // Connection Status objects go to every EventBus subscriber for that type.
                    EventBus.getDefault().post(status);
                }
            };

            // Only broadcasts carrying this exact action reach the receiver.
            IntentFilter filter = new IntentFilter("com.dm.xmpplib.MessgeReceiver");
            DamiTVAPP.getInstance().registerReceiver(receiver, filter);
        }
    }

    public void setmFriendNewListener(FriendNewListener mFriendNewListener) {
        this.mFriendNewListener = mFriendNewListener;
    }

    public void setHistoryListener(HistoryListeter listener) {
        this.mHistoryListener = listener;
    }

    public void setXmppSb(StringBuffer sb) {
        this.sb = sb;
    }

    private void initReceiver() {

    }

    /**
     * Stores the fragment even when it has no activity, but stores the login info and joins the
     * room only when an activity exists. If the service is not bound yet, no join happens here.
     */
    public void setOnlive(LiveFragment fragment, XmppLoginInfo info) {
        Activity activity = fragment.getActivity();
        mFragment = fragment;
        if (activity != null) {
            mLoginInfo = info;
            if (mXmppService != null) {
                // 加入特定房间
                mXmppService.joinRoom(info);
            }

        }
    }

    /**
     * xmpp 发送信息
     */
    public void sendMessage(String text, XmppUser user, Msg msg) {
        // Room messages need both a bound service and room credentials; otherwise they are dropped
        // without notice.
        if (mXmppService != null && mLoginInfo != null) {
            mXmppService.sendText(mLoginInfo.getXmpp_live_chat_id(), text, user, msg);
        }
    }

    /**
     * Private messages go by uid and need only a bound service.
     */
    public void sendChatMsg(String uid, String text, Msg msg, XmppUser xmppUser) {
        if (mXmppService != null) {
            mXmppService.sendChatMsg(uid, text, msg, xmppUser);
        }
    }

    public void sendSystemMsg(String text, Msg msg, Extend user) {
        if (mXmppService != null && mLoginInfo != null) {
            mXmppService.sendSystemMsg(mLoginInfo.getXmpp_live_chat_id(), text, msg, user);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        LogUtils.e(TAG, "onServiceConnected" + service.toString());
        // Assumes the binder comes from DmXmppService; login then uses the configuration stored by
        // init or loginXmpp.
        mXmppService = ((DmXmppService.XmppBinder) service).get();
        mXmppService.login(mConfig);

    }

    /**
     * Does nothing until the service is bound; mConfig is left as it was.
     */
    public void reLogin(XMPPConfigureInfo configureInfo) {
        if (mXmppService != null) {
            mXmppService.login(configureInfo);
        }
    }

    public void disConnect() {
        if (mXmppService != null) {
            mXmppService.disconnect(true);
        }
    }

    /**
     * Registers the open private-chat screen. MsgHandler compares the uid returned by its
     * setOnChatReceived against each sender.
     */
    public void setReceiver(String uid, IXmppChatReceiver receiver) {
        mUid = uid;
        mChatReceiver = receiver;
    }

    /**
     * Registers the screen that receives every private message before it is stored; the uid it
     * returns controls storage and notification.
     */
    public void setExtendReceiver(String uid, IXmppExtendReceiver receiver) {
        mUid = uid;
        mExtendReceiver = receiver;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only isBind is cleared here, so a later unbind or release skips unbindService.
        isBind = false;
    }

    /**
     * Defaults to queuing the query on the background thread.
     */
    public void getOccupantList(Room room) {
        getOccupantList(room, true);
    }

    /**
     * With useHandler the room is posted to the background thread, which calls back here with
     * false. The false path sends a discovery items query on the room JID and needs a bound
     * service.
     */
    public void getOccupantList(Room room, boolean useHandler) {
        if (useHandler) {
            Message msg = Message.obtain();
            msg.obj = room;
            msg.what = GETOCCUPANTLIST;
            mAsyncHandler.sendMessage(msg);
        } else {
            DiscoveryModule discoveryModule = mXmppService.getDiscoveryModule();
            try {
                JID jid = JID.jidInstance(room.getRoomJid());
                discoveryModule.getItems(jid, new MucModule.MucOccupantsItemsAsyncCallback() {
                    @Override
                    public void onTimeout() throws JaxmppException {

                    }

                    @Override
                    public void onError(Stanza responseStanza, XMPPException.ErrorCondition error) throws JaxmppException {

                    }

                    @Override
                    public void occupantsListReceived(BareJID roomJid, ArrayList<DiscoveryModule.Item> items) {
                        // The list is rebuilt from each response; items whose extend payload fails
                        // to parse are skipped.
                        mUsers.clear();
                        for (DiscoveryModule.Item item : items) {
                            Extend extend;
                            try {
                                extend = new Extend().parser(item.getExtend());
                                mUsers.add(extend);
                            } catch (XMLException e) {
                                e.printStackTrace();
                            }
                            // Runs inside the loop, so the fragment is handed the shared mUsers
                            // list after each item.
                            mFragment.setOnoccupantListComes(mUsers);
                        }
                    }
                });
            } catch (XMLException e) {
                e.printStackTrace();
            } catch (JaxmppException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the occupants of the room fetched in MsgHandler code 1000, or null before any room
     * has been fetched.
     */
    public Map<String, Occupant> getSpecialAffiliations() {
        Map<String, Occupant> occupants = null;
        if (null != xRoom) {
            occupants = xRoom.getOccupants();
        }
        return occupants;
    }


    /**
     * Same queue-or-run split as getOccupantList. The direct path asks the MUC module for the
     * room's affiliations, passing null as the affiliation, then adds each parsed entry to the
     * room and to mAfflications.
     */
    public void getSpecialAffiliations(final Room room, boolean useHandler) {
        if (useHandler) {
            Message msg = Message.obtain();
            msg.obj = room;
            msg.what = GETSPECIALAFFILIATIONS;
            mAsyncHandler.sendMessage(msg);
        } else {
            final MucModule mMucModule = mXmppService.getMucModule();


            if (mMucModule != null && room != null) {
                try {
                    mMucModule.getAffiliation(JID.jidInstance(room.getRoomJid()), null, new MucModule.MucAffiliationItemsAsyncCallback() {
                        @Override
                        public void affiliationListReceived(BareJID roomJid, ArrayList<DiscoveryModule.Item> items) {

                            mAfflications.clear();
                            for (DiscoveryModule.Item item : items) {
                                // The Occupant is built before parsing but is added to the room
                                // only if its extend payload parses.
                                Occupant oc = new Occupant(item.getJid(), item.getName(), item.getAffiliation(), item.getExtend());
                                Extend extend = null;
                                try {
                                    extend = new Extend().parser(item.getExtend());
                                    XmppUser user = extend.getUser();
                                    // The affiliation comes from the list item, not from the
                                    // parsed payload.
                                    user.setAffiliation(item.getAffiliation());
                                    mAfflications.add(user);
                                    room.add(oc);
                                } catch (XMLException e) {
                                    e.printStackTrace();
                                }

                                // The fragment receives the shared list again after each item.
                                mFragment.setAffiliationList(mAfflications);
                            }

                        }

                        @Override
                        public void onError(Stanza responseStanza, XMPPException.ErrorCondition error) throws JaxmppException {
                        }

                        @Override
                        public void onTimeout() throws JaxmppException {
                        }

                    });
                } catch (JaxmppException e) {
                    e.printStackTrace();
                }
            } else {
                // Reached when the MUC module is missing or the room is null, for example before
                // MsgHandler code 1000 has fetched xRoom.
                Log.e("xmpp", "grant: mMucModule or mChatRoom is null.");
            }
        }
    }

    /**
     * Runs on XMPP_HANDLER_THREAD; each case calls the direct variant so the work stays on this
     * thread.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case GETXMPPINFO:
                loginXmpp();
                break;
            case GETOCCUPANTLIST:
                // 启动获取livingid对应房间人员列表任务
                Room room = (Room) msg.obj;
                getOccupantList(room, false);
                break;
            case GETSPECIALAFFILIATIONS:
                // 启动获取livingid对应房间特定角色人员列表任务
                Room room1 = (Room) msg.obj;
                getSpecialAffiliations(room1, false);
                break;
            case GRANT:
                Object[] args = (Object[]) msg.obj;
                // The casts depend on the array order built in the public grant: JID, affiliation,
                // extend, reason.
                grant((JID) args[0], (Affiliation) args[1], (Extend) args[2], (String) args[3]);
                break;
        }
        return true;
    }

    public void leaveRoom() {
        if (mXmppService != null) {
            // Reads the chat id from mLoginInfo, which is set only by setOnlive.
            mXmppService.leaveRoom(mLoginInfo.getXmpp_live_chat_id());
        }
    }

    /**
     * Unbinds only when this object's bind is still recorded, then drops the service reference.
     */
    public void unbind() {
        if (isBind) {
            DamiTVAPP.getInstance().getApplicationContext().unbindService(this);
            mXmppService = null;
            isBind = false;
        }
    }

    /**
     * Unbinds, stops the background looper, unregisters the receiver and clears the singleton.
     * Messages still queued on the old thread are not processed after quit.
     */
    public void release() {
        if (isBind) {
            DamiTVAPP.getInstance().getApplicationContext().unbindService(this);
            mXmppService = null;
            isBind = false;
        }
        if (mAsyncHandler != null) {
            mXmppHandlerThread.quit();
        }
        if (receiver != null) {
            DamiTVAPP.getInstance().unregisterReceiver(receiver);
        }
        instance = null;
    }

    public boolean isConnected() {
        // Reports false while no service is bound.
        return mXmppService != null ? mXmppService.isConnected() : false;
    }

    public boolean isJoinRoom(String chatId) {
        // Needs a bound service.
        return mXmppService.isJoinRoom(chatId);
    }

    /**
     * Builds the target JID from uid plus the configured domain, so mConfig must already be set.
     * The grant itself runs later on the background thread. Arguments travel in a fixed-order
     * Object array read back by handleMessage.
     */
    public void grant(final String uid, Affiliation affiliation, Extend extend, String reason) {
        this.grantAffiliation = affiliation;
        this.grantExtend = extend;
        this.grantReason = reason;
        this.grantJid = JID.jidInstance(uid, mConfig.getXmpp_domain());
        Message msg = Message.obtain();
        msg.what = GRANT;
        msg.obj = new Object[]{grantJid, affiliation, extend, reason};
        mAsyncHandler.sendMessage(msg);
    }

    /**
     * Fetches the configuration over HTTP. On success it stores it and calls init, which binds and
     * logs in. On failure it schedules another attempt 5000 ms later, removing any pending one
     * first so only one retry is queued.
     */
    private void loginXmpp() {
        Request.getInstance(DamiTVAPP.getInstance()).getXmppInfo(new ResultCallback<XmppConfigResult>() {
            @Override
            public void onCallback(XmppConfigResult xmppConfigResult) {
                if (xmppConfigResult.isSuccess()) {
                    mConfig = xmppConfigResult.getResult_data();
                    init(mConfig);
                } else {
                    // 执行异步任务
                    mAsyncHandler.removeMessages(GETXMPPINFO);
                    mAsyncHandler.sendEmptyMessageDelayed(GETXMPPINFO, 5000);
                }
            }
        });
    }

    /**
     * Runs on the background thread against the room stored in xRoom. Errors and timeouts tell the
     * fragment the grant failed; success is only logged. An XMLException from serialising the
     * extend payload is caught, and no callback follows.
     */
    private void grant(final JID grantJID, Affiliation affiliation, Extend extend, String reason) {
        AsyncCallback roomGrantAsyncCallback = new AsyncCallback() {

            @Override
            public void onError(Stanza responseStanza, XMPPException.ErrorCondition error) throws JaxmppException {
                Log.i(TAG, "grant " + grantJID.toString() + " onError:" + error.toString());
                mFragment.setOnGrantFail();
            }

            @Override
            public void onSuccess(Stanza responseStanza) throws JaxmppException {
                Log.i(TAG, "grant " + grantJID.toString() + " successed.");
            }

            @Override
            public void onTimeout() throws JaxmppException {
                Log.i(TAG, "grant " + grantJID.toString() + " onTimeout.");
                mFragment.setOnGrantFail();
            }

        };
        MucModule mMucModule = mXmppService.getMucModule();
        if (mMucModule != null && xRoom != null) {
            try {
                mMucModule.grant(xRoom, grantJID, affiliation, reason, extend.toElement(), roomGrantAsyncCallback);
            } catch (XMLException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "grant: mMucModule or mChatRoom is null.");
        }
    }


    // 加好友
    public boolean addFriend(String uid, String nickName) {
        // Unlike the other friend calls, this one requires a live connection, not just a bound
        // service. The result reports whether the request was handed to the service, not whether
        // the server accepted it.
        boolean executed = true;
        // Null when no configuration is loaded yet; it is passed to the service as is.
        JID jid = getJid(uid);
        if (mXmppService != null && mXmppService.isConnected()) {
            mXmppService.addFriend(jid, nickName);
        } else {
            executed = false;
        }
        return executed;
    }

    // 同意加好友
    public boolean allowFriend(String uid) {
        boolean executed = true;
        JID jid = getJid(uid);
        if (mXmppService != null) {
            this.mXmppService.allowFriend(jid);
        } else {
            executed = false;
        }
        return executed;
    }

    // 删除好友
    public boolean deleteFriend(String uid) {
        boolean executed = true;
        JID jid = getJid(uid);
        if (mXmppService != null) {
            this.mXmppService.deleteFriend(jid);
        } else {
            executed = false;
        }
        return executed;
    }

    // 拒绝加好友
    public boolean refuseFriend(String uid) {
        boolean executed = true;
        JID jid = getJid(uid);
        if (mXmppService != null) {
            this.mXmppService.refuseFriend(jid);
        } else {
            executed = false;
        }
        return executed;
    }

    // 谁把朋友移除我的好友
    public boolean removeFriend(String uid) {
        // This call and removeMyFriend pass the raw uid rather than a JID.
        boolean executed = true;
        if (mXmppService != null) {
            this.mXmppService.removeFriend(uid);
        } else {
            executed = false;
        }
        return executed;
    }

    //  我把朋友移除我的好友
    public boolean removeMyFriend(String uid) {
        boolean executed = true;
        if (mXmppService != null) {
            this.mXmppService.removeMyFriend(uid);
        } else {
            executed = false;
        }
        return executed;
    }

    // 根据id生成JID
    public JID getJid(String uid) {
        JID jid = null;
        if (mConfig != null) {
            jid = JID.jidInstance(uid, mConfig.getXmpp_domain());
        }
        return jid;
    }

    // 获取联系人列表
    public List<RosterItem> getFriendList() {
        // Null while no service is bound.
        return mXmppService != null ? mXmppService.getRosterList() : null;
    }

    // 判断是否是好友
    public boolean isFriend(String uid) {
        // Requires a logged-in user, since its uid is read directly.
        User user = DamiTVAPP.getInstance().getLoginUser();
        boolean isFriend = user.getUid().equals(uid);
        if (isFriend) {
            return true;
        } else {
            List<RosterItem> Rosters = getFriendList();
            if (Rosters != null) {
                for (RosterItem roster : Rosters) {
                    // A roster entry counts only when its local part equals uid and its
                    // subscription is both; an entry with only to or from subscription is not a
                    // friend.
                    if (uid.equals(roster.getJid().getLocalpart())) {
                        if (RosterItem.Subscription.both.equals(roster.getSubscription())) {
                            isFriend = true;
                            break;
                        }
                    }
                }
            }
        }
        return isFriend;
    }

    public interface FriendNewListener {
        void onNewFriend();
    }

    public interface HistoryListeter {
        void onHistoryChange();
    }

    /**
     * Static, so the room fetched by MsgHandler outlives release and is shared by any later
     * instance.
     */
    private static RoomsManager.XRoom xRoom;

    /**
     * Dispatches receiver events on the looper it was created with; cases 1000, 2000, 3000 and
     * 6000 feed the live room, and 11111 handles private messages.
     */
    private static class MsgHandler extends Handler {

        WeakReference<XmppHandler> wk;

        public MsgHandler(WeakReference<XmppHandler> wk) {
            this.wk = wk;
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the handler object has been collected, events are discarded.
            XmppHandler context = wk.get();
            if (null == context){
                return;
            }

            super.handleMessage(msg);
            Extend user;
            String uid;
            switch (msg.what) {
                // The room lookup needs mLoginInfo from setOnlive. The occupant and affiliation
                // queries are queued to the background thread, so they finish after setOnYouJoined
                // has run.
                case 1000:
                    // 获取聊天室房间对象
                    xRoom = context.mXmppService.getXRoom(context.mLoginInfo.getXmpp_live_chat_id(), context.mLoginInfo.getXmpp_room_domain());
                    // 获取部分人员列表
                    context.getOccupantList(xRoom);
                    // 获取特定职位人员列表
                    context.getSpecialAffiliations(xRoom, true);

                    // 通知已加入房间
                    context.mFragment.setOnYouJoined();
                    break;

                case 2000:
                    // 添加新用户
                    user = (Extend) msg.obj;
                    context.mFragment.setOnoccupantcomes(user);
                    break;
                case 3000:
                    // 删除离开用户
                    uid = (String) msg.obj;
                    context.mFragment.setOnoccupantleaved(uid);
                    break;
                case 6000:
                    // 收到消息
                    ExtendMsg extendMsg = (ExtendMsg) msg.obj;
                    context.mFragment.setOnMessageReceived(extendMsg);
                    break;
                case 11111:
                    ExtendMsg extendMsg1 = (ExtendMsg) msg.obj;
                    Chat chat = new Chat();
                    chat.sendReceive = 2;
                    Msg msg1 = extendMsg1.getExtend().getMsg();
                    // Without a Msg payload the event is only logged, and no chat record is
                    // created.
                    if (msg1 == null) {
                        LogUtils.d("AVideo", "~~~~~ receive a new message, but extend msg is null");
                        return;
                    }

                    // 视频聊天消息
                    if (20 == msg1.getType() || 21 == msg1.getType()) {
                        String fromUserId = extendMsg1.getExtend().getUser().getUid();
                        EventBus.getDefault().post(new AVMessageEvent(msg1.getType(), fromUserId));
                        return;
                    }

                    // 过滤视频通话信令消息
                    if (1000 == msg1.getType()
                    || 1001 == msg1.getType()
                    || 1002 == msg1.getType()
                    || 1004 == msg1.getType()
                    || 1003 == msg1.getType()
                    || 1005 == msg1.getType()
                    || 1006 == msg1.getType()) {
                        // Signalling that carries delay information, marking offline delivery, is
                        // dropped, so an old request cannot open the incoming-call screen.
                        if (extendMsg1.getExtend().getDelayInformation() != null) {
                            LogUtils.d("AVideo", "~~~~~ receive a offline av signal message");
                            return;
                        }

                        String fromUserId = extendMsg1.getExtend().getUser().getUid();
                        LogUtils.d("AVideo", "~~~~~ receive AV signal message type=" + msg1.getType() + "， fromUserId=" + fromUserId);
                        LogUtils.d("AVideo", "~~~~~ DamiTVAPP.isAVCalling=" + DamiTVAPP.isAVCalling);
                        // 优化视频请求
                        if (1000 == msg1.getType() && DamiTVAPP.isAVCalling) {
                            // 发送设备忙消息
                            Msg busyMsg = new Msg();
                            busyMsg.setType(1003);
                            XmppUser curXmppUser = new XmppUser(DamiTVAPP.getInstance().getLoginUser());
                            XmppHandler.getInstance().sendChatMsg(fromUserId, "", busyMsg, curXmppUser);
                            LogUtils.d("AVideo", "~~~~~ response busy to user=" + fromUserId);
                            return;
                        }
                        // 优化视频请求
                        if (1000 == msg1.getType()) {
                            // The flag and caller uid are set before any screen opens; later chat
                            // messages from this caller are dropped at the isAVCalling check
                            // below.
                            LogUtils.d("AVideo", "~~~~~ set isAVCalling true flag=XmppHandler TYPE_REQUEST");
                            DamiTVAPP.isAVCalling = true;
                            DamiTVAPP.currentRemoteCallerUid = fromUserId;
                        }

                        // 显示来电请求窗口; while matching, the screen that matches answers it
                        if (1000 == msg1.getType() && !DamiTVAPP.inFashionVideoSearch) {
                            AVIncomingActivity.start(DamiTVAPP.getInstance(), fromUserId);
                        } else {
                            EventBus.getDefault().post(new AVMessageEvent(msg1.getType(), fromUserId));
                        }
                        return;
                    }

                    // For ordinary messages, delay information changes only the log line.
                    if (extendMsg1.getExtend().getDelayInformation() != null) {
                        LogUtils.d("AVideo", "~~~~~ receive a offline message");
                    } else {
                        LogUtils.d("~~~~~ receive a chat message");
                    }
                    // In the Chat row, toUid is the sender and uid is the logged-in user.
                    chat.type = msg1.getType();
                    String fromUid = extendMsg1.getExtend().getUser().getUid();
                    chat.toUid = fromUid;
                    User user1 = DamiTVAPP.getInstance().getLoginUser();
                    chat.headUrl = extendMsg1.getExtend().getUser().getHeadimg();
                    chat.curTime = System.currentTimeMillis();
                    chat.uid = user1.getUid();
                    chat._id = null;


                    //聊天记录
                    ChatHistory history = new ChatHistory();
                    history.toUid = extendMsg1.getExtend().getUser().getUid();
                    history.headUrl = extendMsg1.getExtend().getUser().getHeadimg();
                    history.curTime = System.currentTimeMillis();
                    history.uid = user1.getUid();
                    history.sendNick = extendMsg1.getExtend().getUser().getNick();
                    history.sex = extendMsg1.getExtend().getUser().getSex();
                    history.nick = extendMsg1.getExtend().getUser().getNick();

                    history._id = null;

                    // Only types 0 and 6 get content, and only those two types are stored or
                    // counted below.
                    if (chat.type == 0) {
                        chat.content = extendMsg1.getBody();
                        history.content = extendMsg1.getBody();
                    } else if (chat.type == 6) {
                        history.content = "发送了一张图片";
                        chat.imgUrl = extendMsg1.getExtend().getMsg().getFileUrl();
                    }
                    // The unread total is read before any early return and written back only when
                    // it is incremented.
                    int account = SpUtils.getChatUnread();

                    // The existing history row for this user pair supplies the id and previous
                    // count used further down.
                    ChatHistory temp = ChatHistoryDBManager.getInstance(DamiTVAPP.getInstance()).queryUser(chat.uid, chat.toUid);
                    if (history.uid.equals(context.mUid)&&context.mChatReceiver == null&&context.mExtendReceiver!=null) {
                    }
                    Chat temp2 = ChatDBManager.getInstance(DamiTVAPP.getInstance()).queryUser(user1.getUid(), chat.toUid);
                    // The time stamp is shown only when the last stored chat with this sender is
                    // more than 60000 ms old, or there is none. For example, a previous chat at t
                    // gives no showTime for a message at t+30 s and one at t+90 s.
                    if (temp2 != null) {
                        long time = System.currentTimeMillis() - temp2.curTime;
                        if (time > 1 * 60 * 1000) {
                            chat.showTime = System.currentTimeMillis();
                        }
                    } else {
                        chat.showTime = System.currentTimeMillis();
                    }


                    // Stays empty unless the extend receiver returns a uid; when that uid equals
                    // the sender, storage and notification are skipped below.
                    String extendReceiverUid = "";
                    if (context.mExtendReceiver != null) {
                        //新消息通知 首页消息头部
                        // 个人消息
                        extendReceiverUid = context.mExtendReceiver.setOnChatReceived(extendMsg1);

                    }
                    LogUtils.d("AVideo", "~~~~~isAVCalling=" + DamiTVAPP.isAVCalling + ", currentRemoteCallerUid=" + DamiTVAPP.currentRemoteCallerUid + ", fromUid=" + fromUid);
                    // During a call with this sender, the message reaches the extend receiver but
                    // is not passed to the chat screen or stored.
                    if (DamiTVAPP.isAVCalling && DamiTVAPP.currentRemoteCallerUid.equals(fromUid)) {
                        LogUtils.d("AVideo", "~~~~~ message abandon during av mode");
                        return;
                    }


                    String chatReceiveUid = "";
                    if (context.mChatReceiver != null) {
                        // 进入该分类的私聊，新聊天消息通知
                        chatReceiveUid = context.mChatReceiver.setOnChatReceived(chat);
                    }


                    // Everything in this block is skipped when the extend receiver reported this
                    // sender's uid.
                    if (!history.toUid.equals(extendReceiverUid)) {

                        //推送来的 用户
                        User userMessage=new User();
                        userMessage.setUid(history.toUid);
                        userMessage.setSex(history.sex);
                        userMessage.setNick(history.nick);

                        // A system notification is posted only while the app is in the background.
                        boolean isBack= DamiTVAPP.isBackground(DamiTVAPP.getInstance());
                        if (isBack){
                            context.sendNotification(userMessage);

                        }

                        // Unread counts rise only when the open chat screen is not showing this
                        // sender. For example, a stored num of 3 becomes 4, and the global total
                        // rises by one.
                        if (!history.toUid.equals(chatReceiveUid) && (chat.type == 6 || chat.type == 0)) {
                            account++;
                            SpUtils.setChatUnread(account);

                            if (temp != null) {
                                history.num = temp.num + 1;
                            } else {
                                history.num = 1;
                            }

                        }
                        if (chat.type == 6 || chat.type == 0) {
                            ChatDBManager.getInstance(DamiTVAPP.getInstance()).insertChat(chat);
                        }

                        // An existing row keeps its _id and is updated; otherwise a new history
                        // row is inserted.
                        if (temp != null) {
                            history._id = temp._id;
                            if (chat.type == 6 || chat.type == 0) {
                                ChatHistoryDBManager.getInstance(DamiTVAPP.getInstance()).updateUser(history);
                            }

                        } else {
                            if (chat.type == 6 || chat.type == 0) {
                                ChatHistoryDBManager.getInstance(DamiTVAPP.getInstance()).insertChatHistory(history);
                            }
                        }
                    }

                    // The listener is told on every message that gets this far, including ones
                    // skipped by the storage block.
                    if (context.mHistoryListener != null) {
                        context.mHistoryListener.onHistoryChange();
                    }

                    break;
            }
        }


    }

}
