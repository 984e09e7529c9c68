/*
 * Runs an XMPP client inside an Android service. One Jaxmpp client is built in onCreate, and
 * login, room joins, room sends, room leaves, reconnect ticks and closing are posted to a single
 * handler thread, where handleMessage calls the same private methods with async false. Joined
 * rooms are kept in mInfoMap by chat id, and each room object counts its joins, so a room is only
 * left when its count drops to zero. The chat room and roster modules and the event handlers are
 * set up at the first successful authentication, and after each resource bind the stored rooms are
 * passed to joinRoom again. Connection changes go out as broadcasts, and subclasses decide how
 * rooms and messages are built.
 */
package com.ds.xmpp.lib;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.ds.xmpp.Status;
import com.ds.xmpp.XMPPConfigureInfo;
import com.ds.xmpp.XmppLoginInfo;
import com.ds.xmpp.extend.node.Extend;
import com.ds.xmpp.extend.node.Msg;
import com.ds.xmpp.extend.node.XmppUser;
import com.zenraro.AskFriendDbManager;
import com.zenraro.DamiTVAPP;
import com.zenraro.http.Request;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.UserResult;
import com.zenraro.model.AskFriend;
import com.zenraro.model.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import tigase.jaxmpp.core.client.AsyncCallback;
import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.Connector;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.JaxmppCore;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.UIDGenerator;
import tigase.jaxmpp.core.client.XMPPException;
import tigase.jaxmpp.core.client.connector.StreamError;
import tigase.jaxmpp.core.client.eventbus.EventBus;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.modules.ResourceBinderModule;
import tigase.jaxmpp.core.client.xmpp.modules.auth.AuthModule;
import tigase.jaxmpp.core.client.xmpp.modules.auth.SaslModule;
import tigase.jaxmpp.core.client.xmpp.modules.chat.MessageModule;
import tigase.jaxmpp.core.client.xmpp.modules.disco.DiscoveryModule;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Affiliation;
import tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Occupant;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Room;
import tigase.jaxmpp.core.client.xmpp.modules.presence.PresenceModule;
import tigase.jaxmpp.core.client.xmpp.modules.roster.RosterItem;
import tigase.jaxmpp.core.client.xmpp.modules.roster.RosterModule;
import tigase.jaxmpp.core.client.xmpp.stanzas.Presence;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;
import tigase.jaxmpp.j2se.ConnectionConfiguration;
import tigase.jaxmpp.j2se.J2SEPresenceStore;
import tigase.jaxmpp.j2se.Jaxmpp;

/**
 * Abstract: a subclass supplies createChatRoom and createMessage, and may override
 * createSystemMessage. The service registers itself as the handler for every client event it
 * implements, so all those callbacks arrive on this one object.
 */
public abstract class XmppService extends Service implements Handler.Callback, JaxmppCore.DisconnectedHandler,
		AuthModule.AuthSuccessHandler, AuthModule.AuthFailedHandler, MucModule.PresenceErrorHandler,
		MucModule.OccupantComesHandler, MucModule.OccupantLeavedHandler, MucModule.YouJoinedHandler,
		MucModule.MucMessageReceivedHandler, MucModule.MessageErrorHandler, MucModule.OccupantChangedPresenceHandler,
		ResourceBinderModule.ResourceBindSuccessHandler, MessageModule.MessageReceivedHandler,
		PresenceModule.SubscribeRequestHandler, RosterModule.ItemUpdatedHandler, RosterModule.ItemAddedHandler,
		RosterModule.ItemRemovedHandler, Connector.ErrorHandler, PresenceModule.ContactUnsubscribedHandler

{
	protected static final String TAG = "xmpp";
	/**
	 * Read only once, in onCreate, so changing it later has no effect on the client that already
	 * exists.
	 */
	public static boolean DEBUG_XMPP_LOG = true;

	/**
	 * Created in onCreate and never replaced afterwards, so every method shares this one client
	 * and its session.
	 */
	protected Jaxmpp mXmppClient;
	/**
	 * Stays null until the first successful authentication. While it is null, getXRoom returns
	 * null and the private joinRoom returns early.
	 */
	private RoomsManager mRoomsManager;

	/**
	 * Optional log buffer, set through setXmppSb. appendXmppInfo writes to it only when it is set.
	 */
	protected StringBuffer sb;
	/**
	 * All posted work runs one message at a time on the looper of mXmppHandlerThread, so logins,
	 * joins, sends and leaves never overlap with each other.
	 */
	private Handler mXmppHandler;
	private HandlerThread mXmppHandlerThread;
	private MessageModule messageModule;
	/**
	 * The room info last passed to the public joinRoom, even while offline. The bind handler joins
	 * it again, and a completed leave clears it.
	 */
	private XmppLoginInfo mLoginInfo;
	/**
	 * The configuration from the last login call. Reconnect ticks log in with it again, and
	 * sendChatMsg takes the recipient's domain from it.
	 */
	private XMPPConfigureInfo mXmppInfo;
	/**
	 * Values for msg.what. handleMessage maps each one it handles to the matching private method,
	 * called with async false.
	 */
	private static final int XMPP_LOGIN = 1;
	private static final int XMPP_LEAVE_ROOM = -2;
	private static final int XMPP_GRAND = -1;
	private static final int XMPP_RECONNECT = 10;// 重连
	private static final int XMPP_JOIN_ROOM = 11;// 加入房间
	private static final int XMPP_CLOSE = -3;
	private static final int XMPP_SEND_TEXT = 21;
	private static final int XMPP_SEND_SYSTEM_MSG = 31;
	private static final int XMPP_SEND_Chat_TEXT = 41;
	private static final long TIME_WAIT_CLOSE = 600000;// 10分钟内无新房间，自动断开xmpp连接
	/**
	 * Stays true until reconncet first runs. While it is true, a failed login starts the reconnect
	 * tick and a resource bind calls reconncet. Once it is false, a failed login only disconnects
	 * the client.
	 */
	private boolean isFirst = true;
	/**
	 * Set before the login is posted. It is cleared on auth success, auth failure, disconnect or a
	 * thrown login, and while it is set, reconnect ticks skip logging in.
	 */
	private boolean isLogining = false;// 是否正在登录(执行过登录)
	/**
	 * Chat id to room login info, for every room joined and not yet fully left. Writes and
	 * iterations lock the map itself.
	 */
	private HashMap<String, XmppLoginInfo> mInfoMap = new HashMap<String, XmppLoginInfo>();
	/**
	 * The last status broadcast. notifyConnectionChanged reads it to keep CONFLICT from being
	 * replaced by DISCONNECTED.
	 */
	protected Status currentStatus = Status.DISCONNECTED;
	/**
	 * User id lists. Both are replaced by new empty lists when initXmppChatEvent first runs.
	 */
	protected List<String> friends = new ArrayList<String>(), myfriends = new ArrayList<String>();

	public Jaxmpp getXmppClient() {
		return mXmppClient;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mXmppClient = new Jaxmpp();
		// The flag is inverted for the connector. With DEBUG_XMPP_LOG true the property is false,
		// so debug logging stays enabled.
		mXmppClient.getProperties().setUserProperty("CONNECTOR#DISABLEDEBUGLOG", !DEBUG_XMPP_LOG);
		messageModule = new MessageModule();
		// The instance returned by register is kept, because initXmppChatEvent later scopes the
		// message event handler to this module.
		messageModule = mXmppClient.getModulesManager().register(messageModule);
		mXmppClient.getProperties().setUserProperty("PresenceModule#PRESENCE_STORE", new J2SEPresenceStore());
		PresenceModule presenceModule = new PresenceModule();
		mXmppClient.getModulesManager().register(presenceModule);
		// The auth and resource binder modules are taken from the client rather than created here.
		// Only their handlers are added to them.
		AuthModule authModule = mXmppClient.getModule(AuthModule.class);
		authModule.addAuthFailedHandler(this);
		authModule.addAuthSuccessHandler(this);
		ResourceBinderModule binderModule = mXmppClient.getModule(ResourceBinderModule.class);
		binderModule.addResourceBindSuccessHandler(this);
		mXmppClient.getModulesManager().register(binderModule);

		// Because the handler is created here, every public method that posts work needs onCreate
		// to have run first.
		mXmppHandlerThread = new HandlerThread("XMPP_HANDLER_THREAD");
		mXmppHandlerThread.start();
		mXmppHandler = new Handler(mXmppHandlerThread.getLooper(), this);
	}

	/**
	 * Only stores the configuration and queues XMPP_LOGIN. The connection itself is made later, on
	 * the handler thread.
	 */
	public void login(XMPPConfigureInfo info) {
		this.mXmppInfo = info;
		login(info, true);
	}

	/**
	 * <p>
	 * 功能描述：重连机制
	 * </p>
	 */
	public void reconncet() {
		// Clearing isFirst here means any later login failure goes to reDisconnct instead of
		// starting another tick.
		isFirst = false;
		// Removing any pending tick first keeps at most one tick queued, however many paths call
		// this method.
		mXmppHandler.removeMessages(XMPP_RECONNECT);
		// The tick is queued again before the state checks below, so once started it fires every 5
		// seconds, for example at 5, 10 and 15 seconds, even while connected. Only disconnect and
		// a stream conflict remove it.
		mXmppHandler.sendEmptyMessageDelayed(XMPP_RECONNECT, 5 * 1000L);
		Log.i("xmpp", "~~~ xmppService, after 5 second try reconnect...");

		// A login that is still in progress takes priority, then an existing connection. A new
		// login is queued only when a configuration is known.
		if (this.isLogining) {
			Log.i("xmpp", "~~~ has been do login, current reconnect action abandon!");
		} else if (this.mXmppClient != null && this.mXmppClient.isConnected()) {
			Log.e("xmpp", "im was connected");
		} else if (this.mXmppInfo != null) {
			Log.e("xmpp", "disconnect");
			login(this.mXmppInfo);
		}
	}

	/**
	 * A new SimpleDateFormat is made on each call because instances of that class must not be
	 * shared between threads. The output has the form year-month-day, an underscore, then hours,
	 * minutes and seconds with no separators.
	 */
	public static String getCurrentDate() {
		Date d = new Date();
		SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd_HHmmss");
		String currentTime = sdf.format(d);
		return currentTime;
	}
	
	public void appendXmppInfo(String info){
		if (null!= sb) {
			// Each entry is a timestamp, a tab and the text, ending in a newline. It is written in
			// a single StringBuffer append, so entries from different threads do not interleave.
			sb.append(getCurrentDate()+"\t"+info+"\n");
		}
	}
	/**
	 * <p>删除粉丝
	 * @param uid
	 */
	public void removeFriend(String uid){
		// Removes only the first matching id. An id that is not in the list changes nothing.
		friends.remove(uid);
	}
	/**
	 * <P>删除我的关注</p>
	 * @param uid
	 */
	public void removeMyFriend(String uid){
		myfriends.remove(uid);
	}
	/**
	 * Called on the handler thread by sendText, after the room's extend element has been updated
	 * with the sender.
	 */
	protected abstract RoomsManager.XMessage createMessage(RoomsManager.XRoom room, String text, Msg msg) throws XMLException;

	/**
	 * Called on the handler thread when a room is not found. A null result leaves the join count
	 * untouched.
	 */
	protected abstract RoomsManager.XRoom createChatRoom(MucModule mMucModule, XmppLoginInfo info);

	/**
	 * With async true this only queues XMPP_LOGIN. handleMessage then calls it again with async
	 * false, and that second call does the actual connecting.
	 */
	private void login(XMPPConfigureInfo info, boolean async) {
		this.mXmppInfo = info;

		// An existing connection is left as it is, and isLogining is not touched.
		if (this.mXmppClient.isConnected()) {
			Log.i(TAG, "mXmppClient already connected.");
			appendXmppInfo("xmpp already connected");
		} else {
			Log.i(TAG, "~~~ prepared for IM login...");
			// The flag is set before anything is queued, so a reconnect tick that runs in between
			// skips its own login.
			this.isLogining = true;

			if (async) {
				mXmppHandler.sendEmptyMessage(XMPP_LOGIN);
			} else {
				// The configuration is written on every attempt, so a new info object replaces the
				// server, port and user of an earlier login.
				ConnectionConfiguration conConfig = mXmppClient.getConnectionConfiguration();
				conConfig.setConnectionType(ConnectionConfiguration.ConnectionType.socket);
				conConfig.setUseSASL(true);
				conConfig.setServer(info.getXmpp_server());
				conConfig.setPort(info.getXmpp_port());
				
				Log.i(TAG, "~~~ xmpp.server=" + info.getXmpp_server());
				Log.i(TAG, "~~~ xmpp.port=" + info.getXmpp_port());
				String xmpp_username = info.getXmpp_username();

				mXmppClient.getProperties().setUserProperty("SCRAM_CLIENT_KEY", info.getXmpp_ckey());
				mXmppClient.getProperties().setUserProperty("SCRAM_SERVER_KEY", info.getXmpp_skey());

				// A non-empty user name logs in as that user with the fixed resource. Otherwise
				// only the bare room domain is given, which is treated as an anonymous login.
				if (!TextUtils.isEmpty(xmpp_username)) {
					BareJID userJid = BareJID.bareJIDInstance(xmpp_username, info.getXmpp_domain());
					
					Log.i(TAG, "~~~ login.userJid.localpart=" + userJid.getLocalpart());
					Log.i(TAG, "~~~ login.userJid.domain=" + userJid.getDomain());

					conConfig.setUserJID(userJid);
					conConfig.setUserPassword(info.getXmpp_password());
					conConfig.setResource("mobilephone");
					
					Log.i(TAG, "~~~ login.userJid.resource=mobilephone");
				} else {
					Log.i(TAG, "~~~ 匿名登录");
					Log.i(TAG, "~~~ login.domain=" + info.getXmpp_room_domain());

					conConfig.setUserJID(BareJID.bareJIDInstance(info.getXmpp_room_domain()));
				}

				try {
					appendXmppInfo("mXmppClient logining...");
					Log.i(TAG, " ");
					Log.i(TAG, " ");
					Log.i(TAG, "~~~ do IM login...");
					// CONNECTING is broadcast before the login call, so receivers see it even when
					// the login throws.
					notifyConnectionChanged(Status.CONNECTING);
					mXmppClient.login(true);
				} catch (Exception e) {
					Log.e(TAG, "mXmppClient login failed: " + e.getMessage());
					appendXmppInfo("mXmppClient login failed:"+e.getMessage());
					this.isLogining = false;
					// The first failure starts the 5 second reconnect tick. Later failures only
					// disconnect, and the tick that is already running retries the login.
					if (this.isFirst) {
						reconncet();
					} else {
						reDisconnct();
					}
				}
			}
		}
	}
	
	/**
	 * The user id is added to myfriends before the thread starts, so repeated calls for the same
	 * id send nothing more. It is removed again only when the presence call throws.
	 */
	public void addFriend(final JID jid,final String status){
		final String uid=jid.getLocalpart();
		final String uid1=DamiTVAPP.getInstance().getLoginUser().getUid();
		if (!myfriends.contains(uid)) {
			myfriends.add(uid);
			new Thread(new Runnable() {
				public void run() {
					PresenceModule presenceModule=getPresenceModule();
					try {
						// A stored request between the two users means this call approves that
						// request with subscribed. Otherwise a new subscribe is sent, and the
						// other user's profile is fetched and stored as an outgoing request that
						// is not yet a friend.
						AskFriend friend=AskFriendDbManager.getInstance(XmppService.this).queryAskFriend(uid1, uid);
						if (null!=friend) {
							presenceModule.subscribed(jid);
						}else {
							presenceModule.subscribe(jid, status);
							Request.getInstance(XmppService.this).loadDetailInfo(uid, new ResultCallback<UserResult>() {
								
								@Override
								public void onCallback(UserResult result) {
									if (result.isSuccess()) {
										User user=result.getUser();
										AskFriend friend=new AskFriend();
										friend.set_id(null);
										friend.setSex(user.getSex());
										friend.setNick(user.getNick());
										friend.setUid(uid1);
										friend.setToUid(user.getUid());
										friend.setHeadUrl(user.getHead_image_url());
										friend.setIsFriend(false);
										friend.setIsMy(true);
										friend.setStatus(status);
										AskFriendDbManager.getInstance(XmppService.this).insertAskFriend(friend);									
									}
								}
							});
						}
					} catch (JaxmppException e) {
						myfriends.remove(uid);
						e.printStackTrace();
					}
					
				}
			}).start();
		}
	}
	/**
	 * Sends a subscribed presence, which approves the contact's subscription request. Errors are
	 * only printed.
	 */
	public void allowFriend(final JID jid){
		new Thread(new Runnable() {
			public void run() {
				PresenceModule presenceModule=getPresenceModule();
				try {
					presenceModule.subscribed(jid);
				} catch (JaxmppException e) {
					e.printStackTrace();
				}
				
			}
		}).start();
	}
	/**
	 * Sends an unsubscribe presence, which cancels our subscription to the contact's presence.
	 * Errors are only printed.
	 */
	public void deleteFriend(final JID jid){
		new Thread(new Runnable() {
			public void run() {
				PresenceModule presenceModule=getPresenceModule();
				try {
					presenceModule.unsubscribe(jid);
				} catch (JaxmppException e) {
					e.printStackTrace();
				}
				
			}
		}).start();
	}
	/**
	 * Sends an unsubscribed presence, which refuses or cancels the contact's subscription to us.
	 * Errors are only printed.
	 */
	public void refuseFriend(final JID jid){
		new Thread(new Runnable() {
			public void run() {
				PresenceModule presenceModule=getPresenceModule();
				try {
					presenceModule.unsubscribed(jid);
				} catch (JaxmppException e) {
					e.printStackTrace();
				}
				
			}
		}).start();
	}
	/**
	 * Runs its setup only once per service life, because mRoomsManager is never set back to null.
	 * Later authentications reuse the same modules and handlers.
	 */
	private void initXmppChatEvent() {
		if (mRoomsManager != null) {
			Log.i(TAG, "mRoomsManager already inited.");
		} else {
			Log.i(TAG, "initXmppChatEvent...");

			mRoomsManager = new RoomsManager();

			// The chat room module is given mRoomsManager, the same manager getXRoom reads rooms
			// from.
			MucModule mMucModule = new MucModule(mRoomsManager);
			mXmppClient.getModulesManager().register(mMucModule);
			
			RosterModule rosterModule = new RosterModule();
			mXmppClient.getModulesManager().register(rosterModule);
			
			EventBus eventBus = mXmppClient.getEventBus();
			// This handler is scoped to messageModule as the event source. Every other handler
			// below is registered without a source.
			eventBus.addHandler(MessageModule.MessageReceivedHandler.MessageReceivedEvent.class, messageModule, this);
			eventBus.addHandler(RosterModule.ItemAddedHandler.ItemAddedEvent.class, this);
			eventBus.addHandler(RosterModule.ItemUpdatedHandler.ItemUpdatedEvent.class, this);
			eventBus.addHandler(RosterModule.ItemRemovedHandler.ItemRemovedEvent.class, this);
			eventBus.addHandler(PresenceModule.SubscribeRequestHandler.SubscribeRequestEvent.class, this);
			eventBus.addHandler(PresenceModule.ContactUnsubscribedHandler.ContactUnsubscribedEvent.class, this);
			eventBus.addHandler(JaxmppCore.DisconnectedHandler.DisconnectedEvent.class, this);
			eventBus.addHandler(MucModule.PresenceErrorHandler.PresenceErrorEvent.class, this);
			eventBus.addHandler(MucModule.OccupantComesHandler.OccupantComesEvent.class, this);
			eventBus.addHandler(MucModule.OccupantLeavedHandler.OccupantLeavedEvent.class, this);
			eventBus.addHandler(MucModule.OccupantChangedPresenceHandler.OccupantChangedPresenceEvent.class, this);
			eventBus.addHandler(Connector.ErrorHandler.ErrorEvent.class, this);
			eventBus.addHandler(MucModule.YouJoinedHandler.YouJoinedEvent.class, this);
			eventBus.addHandler(MucModule.MucMessageReceivedHandler.MucMessageReceivedEvent.class, this);
			eventBus.addHandler(MucModule.MessageErrorHandler.MessageErrorEvent.class, this);
			// Friend lists are reset to empty at the first successful authentication; removeFriend,
			// removeMyFriend and addFriend may use them before that.
			this.friends=new ArrayList<String>();
			this.myfriends=new ArrayList<String>();
		}
	}
	/**
	 * Before the first authentication no chat room or roster module is registered here, which is
	 * why callers check these getters for null.
	 */
	public MucModule getMucModule(){
		return mXmppClient.getModule(MucModule.class);
	}
	public DiscoveryModule getDiscoveryModule(){
		return mXmppClient.getModule(DiscoveryModule.class);
	}
	public PresenceModule getPresenceModule(){
		return mXmppClient.getModule(PresenceModule.class);
	}
	public RosterModule getRosterModule(){
		return mXmppClient.getModule(RosterModule.class);
	}
	/**
	 * Returns null for any chat id that is not joined.
	 */
	protected XmppLoginInfo getConfig(String chatId) {
		XmppLoginInfo loginInfo = this.mInfoMap.get(chatId);
		return loginInfo;
	}

	/**
	 * Rooms are looked up by the bare JID made of the chat id and the room domain. The result is
	 * null before the first authentication or when the room was never created or has been removed.
	 */
	public RoomsManager.XRoom getXRoom(String chatId, String domain) {
		if (mRoomsManager == null) {
			return null;
		}

		BareJID bareJID = BareJID.bareJIDInstance(chatId, domain);
		return (RoomsManager.XRoom) mRoomsManager.get(bareJID);
	}

	/**
	 * Runs on the handler thread, and every case calls the private variant with async false so the
	 * work happens right here. Returning true tells the Handler that the message has been handled.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		Log.d(TAG, "~~~~ xmppService handleMessage what=" + msg.what);

		if (msg.what == XMPP_LOGIN) {
			// The login reads mXmppInfo when the message runs, not when it was queued, so the
			// latest configuration wins.
			login(this.mXmppInfo, false);
		} else if (msg.what == XMPP_JOIN_ROOM) {
			joinRoom((XmppLoginInfo) msg.obj, false);
		} else if (msg.what == XMPP_SEND_TEXT) {
			Bundle bundle = msg.getData();
			
			sendText(bundle.getString("CHAT_ID"), bundle.getString("CHAT_MSG"),
					(Msg) bundle.getSerializable("CHAT_EXTEND_MSG"),
					(XmppUser) bundle.getSerializable("XMPP_USER"), false);
		} else if (msg.what == XMPP_SEND_SYSTEM_MSG) {
			Bundle bundle = msg.getData();
			
			sendSystemMsg(bundle.getString("CHAT_ID"), bundle.getString("CHAT_MSG"),
					(Msg) bundle.getSerializable("CHAT_EXTEND_MSG"), 
					(Extend) bundle.getSerializable("EXTEND"), false);
		} else if (msg.what == XMPP_LEAVE_ROOM) {
			leaveRoom((String) msg.obj, false);
		} else if (msg.what == XMPP_CLOSE) {
			disconnect(false);
		} else if (msg.what == XMPP_RECONNECT) {
			reconncet();
		} else if (msg.what == XMPP_SEND_Chat_TEXT) {
		}

		return true;
	}

	/**
	 * Registered only inside initXmppChatEvent, so mRoomsManager is already set whenever this
	 * runs.
	 */
	@Override
	public void onDisconnected(SessionObject sessionObject) {
		Log.d(TAG, "~~~~ onDisconnected ");
		this.isLogining = false;
		notifyConnectionChanged(Status.DISCONNECTED);
		
		// Room objects are dropped but mInfoMap entries stay, so isJoinRoom keeps answering true.
		// After the next bind every room in mInfoMap is rejoined.
		synchronized (mInfoMap) {
			for (String chatId : mInfoMap.keySet()) {
				XmppLoginInfo xmppLoginInfo = mInfoMap.get(chatId);
				RoomsManager.XRoom xRoom = getXRoom(chatId, xmppLoginInfo.getXmpp_room_domain());
				mRoomsManager.remove(xRoom);
			}
		}
	}

	@Override
	public void onAuthSuccess(SessionObject sessionObject) throws JaxmppException {
		Log.i(TAG, "~~~~ onAuthSuccess");
		// The modules and handlers are set up before CONNECTED is broadcast, so room calls made by
		// receivers of that broadcast find the chat room module.
		initXmppChatEvent();
		this.isLogining = false;
		notifyConnectionChanged(Status.CONNECTED);
	}
	
	/**
	 * Remembers the request even while offline. When not connected nothing else happens now, and
	 * the next resource bind joins it.
	 */
	public void joinRoom(XmppLoginInfo info) {
		mLoginInfo = info;

		if (mXmppClient.isConnected()) {
			joinRoom(info, true);
		} 
	}
	/**
	 * Stays true from the join request until the final leave, including while the connection is
	 * down.
	 */
	public boolean isJoinRoom(String roomId) {
		return mInfoMap.containsKey(roomId);
	}

	private void joinRoom(XmppLoginInfo info, boolean async) {
		if (info == null) {
			Log.e(TAG, "loginInfo is null and can't join chat room");
			return;
		}

		if (mRoomsManager == null) {
			Log.e(TAG, "RoomsManager not init!");
			return;
		}

		
		// 加入房间取消10分钟后自动关闭的机制
		mXmppHandler.removeMessages(XMPP_CLOSE);

		// The entry is stored before the room lookup, so a join still waiting on the handler queue
		// is already visible to isJoinRoom, getConfig and the send methods.
		String chatId = info.getXmpp_live_chat_id();
		
		synchronized (mInfoMap) {
			mInfoMap.put(chatId, info);
		}
		
		Log.d(TAG, "join ChatRoom [" + chatId + "]");

		RoomsManager.XRoom mRoom = getXRoom(chatId, info.getXmpp_room_domain());
		if (mRoom == null) {
			// The queued join comes back here with async false, looks the room up again, and only
			// then creates it or raises its count. So each join request raises the count once.
			if (async) {
				Message msg = Message.obtain(mXmppHandler, XMPP_JOIN_ROOM);
				msg.obj = info;
				
				mXmppHandler.sendMessage(msg);
			} else {
				MucModule mMucModule = mXmppClient.getModule(MucModule.class);
				mRoom = createChatRoom(mMucModule, info);
				
				if (mRoom != null) {
					mRoom.increase();
				}
			}
		} else {
			// A room that already exists only has its join count raised. For example, two joins
			// give a count of 2, and the first leave leaves the room joined.
			mRoom.increase();
		}
	}

	@Override
	public void onAuthFailed(SessionObject sessionObject, SaslModule.SaslError error) throws JaxmppException {
		Log.e(TAG, "onAuthFailed");
		// The login attempt is over, so reconnect ticks may try again.
		this.isLogining = false;
		notifyConnectionChanged(Status.DISCONNECTED);
	}

	/*
	 * 聊天
	 */

	@Override
	public void onMessageError(SessionObject sessionObject, tigase.jaxmpp.core.client.xmpp.stanzas.Message stanza, Room room, String nickname, Date message) {

	}

	@Override
	public void onMucMessageReceived(SessionObject sessionObject, tigase.jaxmpp.core.client.xmpp.stanzas.Message stanza, Room room, String nickname, Date message) {

	}

	@Override
	public void onPresenceError(SessionObject sessionObject, Room room, Presence presence, String nickname) {

	}

	@Override
	public void onYouJoined(SessionObject sessionObject, Room room, String nickname, Affiliation affiliation) {

	}

	@Override
	public void onOccupantComes(SessionObject sessionObject, Room room, Occupant occupant, String nickname, Element joinPresence) {

	}

	@Override
	public void onOccupantChangedPresence(SessionObject sessionObject, Room room, Occupant occupant, Presence presence,Affiliation oldAffiliation) {
		occupant.getAffiliation();
	}
	
	/**
	 * The public overload takes the user before the message, while the private overload takes them
	 * in the reverse order. Both values go into a Bundle, so they must be Serializable.
	 */
	public final void sendText(String chatId, String text, XmppUser user, Msg extendMsg) {
		sendText(chatId, text, extendMsg, user, true);
	}
	
	public final void sendSystemMsg(String chatId, String text, Msg extendMsg, Extend extend) {
		sendSystemMsg(chatId, text, extendMsg, extend, true);
	}

	/**
	 * The queued call comes back here with async false and sends only when the chat id is in
	 * mInfoMap and the room object exists. Otherwise nothing is sent.
	 */
	private final void sendText(String chatId, String text, Msg extendMsg, XmppUser user, boolean async) {
		
		if (async) {
			Message msg = Message.obtain(mXmppHandler, XMPP_SEND_TEXT);
			Bundle bundle = msg.getData();
			bundle.putString("CHAT_ID", chatId);
			bundle.putString("CHAT_MSG", text);
			bundle.putSerializable("CHAT_EXTEND_MSG", extendMsg);
			bundle.putSerializable("XMPP_USER", user);
			
			mXmppHandler.sendMessage(msg);
		} else {
			XmppLoginInfo mXmppInfo = getConfig(chatId);
			if (mXmppInfo != null) {
				RoomsManager.XRoom room = getXRoom(chatId, mXmppInfo.getXmpp_room_domain());
				if (room != null) {
					try {
						// The sender is written into the room's extend element before
						// createMessage runs, so the subclass builds the message with that user
						// attached.
						Extend extend = new Extend().parser(room.getExtend());
						extend.setUser(user);
						room.setExtend(extend.toElement());
						
						RoomsManager.XMessage message = createMessage(room, text, extendMsg);
						room.sendExtendMessage(message);
					} catch (JaxmppException e) {
						e.printStackTrace();
					}
				} else {
					Log.e(TAG, "Room " + chatId + " not exist.");
				}
			}
		}
	}
	/**
	 * Uses a new thread for each message rather than the handler queue. It needs login to have set
	 * mXmppInfo, because the recipient JID is the user id at that domain.
	 */
	public  final void sendChatMsg(String uid,String context,Msg msg,XmppUser user){
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (messageModule!=null) {
					try {
						// The payload is an extend element with the user child first and the
						// message child after it. It is sent as a chat stanza with a new unique id
						// and the text as its body.
						Element extend=new Extend().toElement();
						extend.addChild(user.toElement());
						extend.addChild(msg.toElement());
						final tigase.jaxmpp.core.client.xmpp.stanzas.Message message = tigase.jaxmpp.core.client.xmpp.stanzas.Message.create();
						 message.setId(UIDGenerator.next());
						 message.setType(StanzaType.chat);
						 message.setTo(JID.jidInstance(uid, mXmppInfo.getXmpp_domain()));
						 message.setExtend(extend);
						 message.setBody(context);
						 messageModule.writeMessage(message);
					} catch (JaxmppException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Follows the same queued then direct path as sendText. The direct path returns silently when
	 * the chat id is not joined.
	 */
	private final void sendSystemMsg(String chatId, String text, Msg extendMsg, Extend extend, boolean async) {
		if (async) {
			Message msg = Message.obtain(mXmppHandler, XMPP_SEND_SYSTEM_MSG);
			Bundle bundle = msg.getData();
			bundle.putString("CHAT_ID", chatId);
			bundle.putString("CHAT_MSG", text);
			bundle.putSerializable("CHAT_EXTEND_MSG", extendMsg);
			bundle.putSerializable("EXTEND", extend);
			mXmppHandler.sendMessage(msg);
		} else {
			XmppLoginInfo mXmppInfo = getConfig(chatId);
			if (mXmppInfo == null) {
				return;
			}
			RoomsManager.XRoom room = getXRoom(chatId, mXmppInfo.getXmpp_room_domain());
			if (room != null) {
				try {
					RoomsManager.XMessage message = createSystemMessage(extend, text, extendMsg);
					room.sendExtendMessage(message);
				} catch (JaxmppException e) {
					e.printStackTrace();
				}
			} else {
				Log.e(TAG, "Room " + chatId + " not exist.");
			}
		}
	}

	/**
	 * Returns null here. Subclasses that send system messages override it.
	 */
	protected RoomsManager.XMessage createSystemMessage(Extend extend, String text, Msg extendMsg) throws XMLException {
		return null;
	}
	/**
	 * Asks the server to change the affiliation of grantJID in the room, with extend attached. The
	 * callback only logs the outcome.
	 */
	public void grant(String chatId,final JID grantJID, Affiliation affiliation, Extend extend, String reason) {
		XmppLoginInfo mXmppInfo = mInfoMap.get(chatId);
		RoomsManager.XRoom room = getXRoom(chatId, mXmppInfo.getXmpp_room_domain());
		// 授权
		
		AsyncCallback roomGrantAsyncCallback = new AsyncCallback() {
			@Override
			public void onTimeout() throws JaxmppException {
				Log.i(TAG, "grant " + grantJID.toString() +" onTimeout.");				
			}
			
			@Override
			public void onError(Stanza responseStanza, XMPPException.ErrorCondition error) throws JaxmppException {
				Log.i(TAG, "grant " + grantJID.toString() +" onError:" + error.toString() );	
			}
			
			@Override
			public void onSuccess(Stanza responseStanza) throws JaxmppException {
				Log.i(TAG, "grant " + grantJID.toString() +" successed." );				
			}
		};
		
		MucModule mMucModule = getMucModule();
		if (mMucModule == null || room == null) {
			Log.e(TAG, "grant: mMucModule or mChatRoom is null.");
		} else {
			try {
				mMucModule.grant(room, grantJID, affiliation, reason, extend.toElement(), roomGrantAsyncCallback);
			} catch (XMLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The room is only checked for null. The affiliation list request goes to roomJID, and the
	 * result is delivered to the caller's callback.
	 */
	public void obtain(Room room, final JID roomJID, Affiliation fiter, AsyncCallback roomObtainAsyncCallback) {
		try {
			MucModule mMucModule = mXmppClient.getModule(MucModule.class);
			
			Log.i(TAG, "mMucModule != null ? " + (mMucModule != null) + ", " +
					 " mChatRoom != null ? " + (room != null));
			if (mMucModule == null || room == null) {
				Log.e(TAG, "obtain: mMucModule or mChatRoom is null.");
			} else {
				mMucModule.getAffiliation(roomJID, fiter, roomObtainAsyncCallback);
			}
		} catch (JaxmppException e) {
			Log.e(TAG, "obtain failed:" + e.getMessage());
		}
	}

	public void leaveRoom(String chatId) {
		leaveRoom(chatId, true);
	}

	/**
	 * The public path queues XMPP_LEAVE_ROOM. The direct path lowers the room's join count and
	 * leaves the room only once the count is no longer above zero.
	 */
	private void leaveRoom(String chatId, boolean async) {
		try {
			if (async) {
				Message msg = new Message();
				msg.what = XMPP_LEAVE_ROOM;
				msg.obj = chatId;
				mXmppHandler.sendMessage(msg);
			} else {
				XmppLoginInfo mXmppInfo = mInfoMap.get(chatId);
				RoomsManager.XRoom room = getXRoom(chatId, mXmppInfo.getXmpp_room_domain());
				if (room == null) {
					Log.i(TAG, "Not found room[" + chatId + "]");
				} else if (room.decrease() > 0) {
					// Another join of the room is still open: it stays.
					Log.i(TAG, "Room [" + chatId + "] still joined");
				} else {
					// Removing the map entry below stops the bind handler from joining this room
					// again and makes isJoinRoom return false.
					MucModule mMucModule = mXmppClient.getModule(MucModule.class);
					if (mMucModule != null) {
						mMucModule.leave(room);
						Log.i(TAG, "mMucModule.leave");
					}

					mLoginInfo = null;
					synchronized (mInfoMap) {
						mInfoMap.remove(chatId);
					}
				}
			}
		} catch (Exception e) {
			// Any exception is logged and swallowed, so the handler thread keeps processing later
			// messages.
			Log.w(TAG, "TYPE_LEAVE_ROOM:" + Log.getStackTraceString(e));
		}
	}

	public void disconnect(boolean async) {
		// The reconnect tick is stopped in both modes, so a closed or closing connection is not
		// logged in again automatically.
		mXmppHandler.removeMessages(XMPP_RECONNECT);
		if (async) {
			// Queues a close 600000 ms (10 minutes) ahead. A direct join on the handler thread
			// removes it, so the connection and the service end only if no room is joined in that
			// time.
			mXmppHandler.sendEmptyMessageDelayed(XMPP_CLOSE, TIME_WAIT_CLOSE);
		} else {
			try {
				if (mXmppClient == null) {
					Log.e(TAG, "mXmppClient is null.");
				} else {
					// Unlike reDisconnct, this also stops the service after disconnecting.
					mXmppClient.disconnect();
					Log.i(TAG, "mXmppClient disconnected");
					stopSelf();
				}
			} catch (Exception e) {
				Log.w(TAG, "disconnect:" + Log.getStackTraceString(e));
			}
		}
	}
	public void reDisconnct() {
		try {
			// Unlike disconnect(false), the service keeps running, so a later reconnect tick can log
			// in with the client again.
			mXmppClient.disconnect();
		} catch (JaxmppException e) {
			// The failure is only printed, and the service stays running either way.
			e.printStackTrace();
		}
	}
	/**
	 * Requests the disco items of the room JID. The callbacks only write to the log, and nothing
	 * is returned or stored.
	 */
	public void getOccupantsListItem(XMPPConfigureInfo info) throws XMLException, JaxmppException {
		String roomId = info.getXmpp_live_chat_id();
		JID roomJID = JID.jidInstance(roomId, info.getXmpp_room_domain());

		DiscoveryModule mDiscoItemsModule;
		try {
			mDiscoItemsModule = mXmppClient.getModule(DiscoveryModule.class);

			mDiscoItemsModule.getItems(roomJID, new DiscoveryModule.DiscoItemsAsyncCallback() {

				@Override
				public void onError(Stanza stanza, XMPPException.ErrorCondition errorCondition) throws JaxmppException {
					Log.i(TAG, "occupantsListReceived onError():" + stanza.getAsString());
				}

				@Override
				public void onTimeout() throws JaxmppException {
					Log.i(TAG, "occupantsListReceived onTimeout.");
				}

				@Override
				public void onInfoReceived(String node, ArrayList<DiscoveryModule.Item> items) throws XMLException {
					Log.i(TAG, "occupantsListReceived onTimeout():");
				}

			});
		} catch (XMLException e) {
			e.printStackTrace();
		} catch (JaxmppException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "xmpp-onDestroyed.");
		// Closing is done by the handler thread. The 200 ms sleep gives it time to run before
		// quit, which discards any messages still in the queue.
		mXmppHandler.sendEmptyMessage(XMPP_CLOSE);
		
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		mXmppHandlerThread.quit();
	}

	@Override
	public void onResourceBindSuccess(SessionObject sessionObject, JID j) throws JaxmppException {
		// Rooms in mInfoMap, and mLoginInfo, the last room asked for while offline or before a
		// reconnect, are joined again once the session has a resource.
		List<XmppLoginInfo> infos;
		// The values are copied under the lock, so the joinRoom calls, which write to the map, do
		// not run while it is being iterated.
		synchronized (mInfoMap) {
			infos = new ArrayList<XmppLoginInfo>(mInfoMap.values());
		}
		for (XmppLoginInfo info : infos) {
			// mLoginInfo is skipped here and joined once below through the public joinRoom, so it
			// is not joined twice.
			if (info != mLoginInfo) {
				joinRoom(info, true);
			}
		}
		if (mLoginInfo != null) {
			joinRoom(mLoginInfo);
		}
		// Only the first bind starts the reconnect tick. After that, isFirst is false.
		if (this.isFirst) {
			reconncet();
		}
	}

	// 处理登录其他设备的情况
	@Override
	public void onError(SessionObject sessionObject, StreamError error, Throwable e) throws JaxmppException {
		if (error != null) {
			Log.i(TAG, "~~~ StreamError error=" + error.name());
			// Stream errors other than a conflict are ignored. A conflict stops the reconnect
			// tick, and the CONFLICT status then holds against later DISCONNECTED updates.
			if (error == StreamError.conflict) {
				Log.i(TAG, "~~~ conflict, login on other device");
				mXmppHandler.removeMessages(XMPP_RECONNECT);
				notifyConnectionChanged(Status.CONFLICT);
			}
		}
	}

	public void setXmppSb(StringBuffer sb) {
		this.sb = sb;
	}

	public boolean isConnected() {
		return (mXmppClient != null && mXmppClient.isConnected());
	}

	/**
	 * Returns null before the first authentication, because the roster module does not exist yet.
	 * After that it returns all items in the roster store.
	 */
	public List<RosterItem> getRosterList() {
		RosterModule rosterManager = getRosterModule();
		List<RosterItem> users = null;
		if (rosterManager != null ) {
			users = rosterManager.getRosterStore().getAll();
		}
		return users;
	}

	public void notifyConnectionChanged(Status _status) {
		// A DISCONNECTED update after CONFLICT is dropped. For example, a conflict followed by a
		// disconnect still leaves receivers with CONFLICT, and a later CONNECTING replaces it.
		if (currentStatus == Status.CONFLICT && Status.DISCONNECTED == _status) {
			return;
		}
		currentStatus = _status;

		// Each update is broadcast with a fixed action, a fixed MSG_TYPE value and the status
		// name, for example CONNECTED.
		Intent intent = new Intent("com.dm.xmpplib.MessgeReceiver");
		intent.putExtra("MSG_TYPE", 22222);
		intent.putExtra("status", _status.name());

		sendBroadcast(intent);
	}

}
