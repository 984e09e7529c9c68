/*
 * Shows a one-to-one chat with the user passed in the launch intent. It loads stored messages from
 * the local chat database, clears that conversation's unread count, and registers with the XMPP
 * handler to receive live messages. Outgoing text, and images uploaded from a captured bitmap, go
 * through send, which transmits the message, saves it, inserts or updates the conversation summary
 * row, and appends it to mChatList. mChatList backs the adapter and is also read by the scrolling
 * and click logic. The video-call button asks the server for call info and either starts a call or
 * offers a recharge, retrying when the recharge screen returns RESULT_OK.
 */
package com.zenraro.fashion;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.xmpp.extend.node.Msg;
import com.ds.xmpp.extend.node.XmppUser;
import com.zenraro.ChatDBManager;
import com.zenraro.ChatHistoryDBManager;
import com.zenraro.DamiTVAPP;
import com.zenraro.R;
import com.zenraro.adapter.ChatAdapter;
import com.zenraro.dialog.NeedRechargeDialog;
import com.zenraro.event.OnItemClickListener;
import com.zenraro.event.SimpleTextWatcher;
import com.zenraro.holder.MyOnItemClickListener;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.CallInfoResult;
import com.zenraro.http.rs.VideoChatLoginInfoRequest;
import com.zenraro.model.CallInfo;
import com.zenraro.model.Chat;
import com.zenraro.model.ChatHistory;
import com.zenraro.model.User;
import com.zenraro.ngn.NgnUtils;
import com.zenraro.ngn.SipConfig;
import com.zenraro.recycleradapter.ScrollSpeedLinearLayoutManger;
import com.zenraro.tools.AndroidUtils;
import com.zenraro.tools.ImageUtils;
import com.zenraro.tools.LogUtils;
import com.zenraro.tools.SpUtils;
import com.zenraro.tools.StringUtils;
import com.zenraro.tools.ToastUtil;
import com.zenraro.ui.BaseFunActivity;
import com.zenraro.ui.FashionFaceChatActivity;
import com.zenraro.ui.GirlDetailsActivity;
import com.zenraro.ui.RechargeActivity;
import com.zenraro.ui.ReportActivity;
import com.zenraro.upload.ImageUploadManager;
import com.zenraro.view.HideKeyboardLayout;
import com.zenraro.view.dialog.SheetDialogFactory;
import com.zenraro.view.dialog.SinglePhotoDialogFactory;
import com.zenraro.xmpp.IXmppChatReceiver;
import com.zenraro.xmpp.XmppHandler;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends BaseFunActivity implements IXmppChatReceiver, MyOnItemClickListener, View.OnLayoutChangeListener, NeedRechargeDialog.OnNeedPayClickListener {

    private User remoteUser;
    private User loginUser;
    private RecyclerView recyclerView;
    private EditText chatEt;
    private HideKeyboardLayout hideKeyboardLayout;
    private ImageView moreIv;
    private LinearLayout moreLL;
    private TextView picIv;
    private TextView takeIv;
    private TextView videoIv;
    private TextView sendTv;
    private ScrollSpeedLinearLayoutManger mManager;
    /**
     * Set only by the clear-history action; onBackPressed reads it to tell the caller, through the
     * result intent, that this conversation was emptied.
     */
    private boolean cleared = false;
    private List<Chat> mChatList = new ArrayList<>();
    private ChatAdapter adapter;
    private XmppUser xmppUser;
    private String mImageUrl;
    private SipConfig mSigConfig;
    private NeedRechargeDialog mNeedRechargeDialog;
    /**
     * Records whether the list was scrolled to its last item when the input was tapped;
     * onLayoutChange scrolls after a keyboard resize only when it is true.
     */
    private boolean isScroll;

    /**
     * Puts the user under the "user" extra key, which parseIntentData reads back as remoteUser.
     */
    public static void activities(Context context, User user) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("user", user);
        context.startActivity(intent);
    }

    @Override
    protected int getContextViewId() {
        return R.layout.activity_chat;
    }

    @Override
    protected void parseIntentData() {
        super.parseIntentData();
        // The launcher must supply a User under "user": initView, initData and send all
        // dereference remoteUser.
        remoteUser = getIntent().getParcelableExtra("user");
        loginUser = DamiTVAPP.getInstance().getLoginUser();
        // Wraps the logged-in user as the sender identity passed to every sendChatMsg call.
        xmppUser = new XmppUser(loginUser);

    }

    @Override
    protected void initView() {
        setBarTitle(remoteUser.getNick());
        setBackClick();
        ImageView ivMore = (ImageView) findViewById(R.id.iv_right);
        ivMore.setVisibility(View.VISIBLE);
        ivMore.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // Lets onLayoutChange react when the list's bounds shrink, as they do when the soft
        // keyboard opens.
        recyclerView.addOnLayoutChangeListener(this);
        mManager = new ScrollSpeedLinearLayoutManger(mContext);
        mManager.setSpeedSlow();
        recyclerView.setLayoutManager(mManager);
        chatEt = (EditText) findViewById(R.id.et_chat);
        chatEt.setOnClickListener(this);
        hideKeyboardLayout = (HideKeyboardLayout) findViewById(R.id.layout_hidekeyboard);
        // A tap that the layout reports as outside the input area hides both the extras panel and
        // the keyboard.
        hideKeyboardLayout.setCallBack(new HideKeyboardLayout.CallBack() {
            @Override
            public void onCallBack() {
                moreLL.setVisibility(View.GONE);
                closeInput();
            }
        });
        moreIv = (ImageView) findViewById(R.id.iv_more);
        moreLL = (LinearLayout) findViewById(R.id.ll_more);
        picIv = (TextView) findViewById(R.id.iv_select_pic);
        takeIv = (TextView) findViewById(R.id.iv_take_pic);
        videoIv = (TextView) findViewById(R.id.iv_video_chat);
        sendTv = (TextView) findViewById(R.id.tv_send_chat);
        moreIv.setOnClickListener(this);
        picIv.setOnClickListener(this);
        takeIv.setOnClickListener(this);
        videoIv.setOnClickListener(this);
        sendTv.setOnClickListener(this);
        chatEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moreLL.setVisibility(View.GONE);
                // Returning false lets the EditText still handle the touch, so it takes focus and
                // shows the keyboard after the panel is hidden.
                return false;
            }
        });
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeInput();
                moreLL.setVisibility(View.GONE);
                // Returning false leaves the touch to the RecyclerView, so scrolling and item
                // clicks keep working while the keyboard and panel close.
                return false;
            }
        });
        chatEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE rather than GONE keeps the button's layout space, so the input row
                // does not shift as text is typed or cleared.
                sendTv.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });

    }

    @Override
    protected void initData() {
        dbManager = ChatDBManager.getInstance(mContext);
        historyDbManager = ChatHistoryDBManager.getInstance(mContext);
        // The summary row for this pair carries num, this conversation's unread count.
        ChatHistory user = historyDbManager.queryUser(loginUser.getUid(), remoteUser.getUid());
        if (user != null) {
            int num = SpUtils.getChatUnread();
            // Subtracts this conversation's unread count from the global total in preferences,
            // e.g. total 7 with 3 here leaves 4. It then zeroes the row's count and saves it, so
            // reopening does not subtract the same count again.
            SpUtils.setChatUnread(num - user.num);
            user.num = 0;
            historyDbManager.updateUser(user);
        }
        // The loaded list is handed to the adapter, so later additions to mChatList and a refresh
        // show up in the view.
        mChatList = dbManager.queryUserList(loginUser.getUid(), remoteUser.getUid());
        removeEmptyMsg(mChatList);
        adapter = new ChatAdapter(mChatList);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        if (mChatList != null) {
            recyclerView.scrollToPosition(mChatList.size() - 1);
        }
        mXmppHandler = XmppHandler.getInstance(null);
        // Routes incoming messages for the remote uid to setOnChatReceived; onDestroy undoes this
        // registration.
        mXmppHandler.setReceiver(remoteUser.getUid(), this);


    }

    private void removeEmptyMsg(List<Chat> chatList) {
    }

    private XmppHandler mXmppHandler;

    private ChatDBManager dbManager;
    private ChatHistoryDBManager historyDbManager;

    /**
     * Sends only while XMPP is connected; otherwise it shows a failure toast and keeps the typed
     * text in the input. On success it clears the input, sends, saves the Chat row and the summary
     * row, and then appends and scrolls.
     */
    private void send(String content, int type) {
        if (!mXmppHandler.isConnected()) {
            ToastUtil.showToast(mContext, R.string.hint_send_msg_failed, Toast.LENGTH_SHORT);
        } else {
            chatEt.setText("");
            Msg msg = new Msg();
            msg.setType(type);
            // The content is set as the file URL for every type, so a text message carries its
            // text there too.
            msg.setFileUrl(content);
            mXmppHandler.sendChatMsg(remoteUser.getUid(), content, msg, xmppUser);
            Chat chat = new Chat();
            chat.sendReceive = 1;
            chat.toUid = remoteUser.getUid();
            chat.uid = loginUser.getUid();
            chat.type = type;
            chat._id = null;
            ChatHistory chatHistory = new ChatHistory();
            chatHistory.toUid = remoteUser.getUid();
            chatHistory.uid = loginUser.getUid();
            chatHistory.sendNick = loginUser.getNick();
            chatHistory.nick = remoteUser.getNick();
            chatHistory.sex = remoteUser.getSex();
            chatHistory.curTime = System.currentTimeMillis();
            chatHistory._id = null;
            // 0: text message, 6: picture message
            if (chat.type == 0) {
                chat.content = content;
                chatHistory.content = content;
            } else if (chat.type == 6) {
                chat.imgUrl = content;
                chatHistory.content = "发送了一张图片";
            }
            chat.headUrl = loginUser.getHead_image_url();
            // The summary describes the other party, so it takes the remote user's avatar, while
            // the Chat row takes the sender's.
            chatHistory.headUrl = remoteUser.getHead_image_url();
            chatHistory.num = 0;
            // Looked up before saving so the summary is updated in place when one exists, and
            // inserted otherwise.
            ChatHistory user = historyDbManager.queryUser(chat.uid, chat.toUid);
            chat.curTime = System.currentTimeMillis();
            // This is the stored chat for the pair before the new one is inserted. A new message
            // gets showTime only when none exists or more than 60,000 ms have passed since that
            // chat's curTime. For example, a previous curTime 45 s earlier leaves showTime unset.
            Chat chat1 = dbManager.queryUser(loginUser.getUid(), remoteUser.getUid());
            if (chat1 != null) {
                if (System.currentTimeMillis() - chat1.curTime > 1 * 60 * 1000) {
                    chat.showTime = System.currentTimeMillis();
                }
            } else {
                chat.showTime = System.currentTimeMillis();
            }
            if (user != null) {
                // Reusing the existing _id makes updateUser overwrite that row instead of creating
                // a duplicate summary.
                chatHistory._id = user._id;
                ChatHistoryDBManager.getInstance(DamiTVAPP.getInstance()).updateUser(chatHistory);
            } else {
                ChatHistoryDBManager.getInstance(DamiTVAPP.getInstance()).insertChatHistory(chatHistory);
            }
            // The database insert comes before the in-memory append, so the stored history holds
            // everything the list shows.
            dbManager.insertChat(chat);
            mChatList.add(chat);
            adapter.refreshData(mChatList);
            scrollView();

        }

    }

    private void sendImg(String imgurl) {
    }

    @Override
    protected boolean hasNeedCut() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // Clears the registration with an empty uid and a null receiver, so the handler stops
        // delivering to this destroyed activity.
        mXmppHandler.setReceiver("", null);
        super.onDestroy();
    }

    @Override
    public String setOnChatReceived(Chat chat) {
        LogUtils.d("AVideo", "~~~~~ChatActivity setOnChatReceived fromUserid=" + chat.toUid);

        if (remoteUser.getUid().equals(chat.getToUid())) {
            mChatList.add(chat);
            adapter.notifyDataSetChanged();

            scrollView();
        }

        return remoteUser.getUid();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_more:
                // Toggles the extras panel. When opening, the keyboard is hidden first so both are
                // not shown at once, and the list scrolls to its end.
                if (moreLL.getVisibility() == View.GONE) {
                    closeInput();
                    moreLL.setVisibility(View.VISIBLE);
                    scrollView();
                } else if (moreLL.getVisibility() == View.VISIBLE) {
                    moreLL.setVisibility(View.GONE);
                }

                break;
            case R.id.tv_send_chat:
                String msg = chatEt.getText().toString();
                if (!TextUtils.isEmpty(msg)) {
                    send(msg, 0);
                }
                break;
            case R.id.et_chat:
                // Compares the last fully visible position with the last index. For example, with
                // 20 items and position 17 visible, isScroll becomes false and a keyboard resize
                // will not jump the list.
                if (mManager.findLastCompletelyVisibleItemPosition() < mChatList.size() - 1) {
                    isScroll = false;
                } else {
                    isScroll = true;
                }
                break;
            case R.id.iv_select_pic:
                AndroidUtils.PickPhoto(mContext);
                break;
            case R.id.iv_take_pic:
                doTakePhoto();
                break;
            case R.id.iv_video_chat:
                LogUtils.d(TAG, "~~~~~ video call btn clicked");
                getCallInfo();
                break;
            case R.id.tv_report:
                dialog.dismiss();
                doReport();
                break;
            case R.id.tv_cancel:
                dialog.dismiss();
                break;
            case R.id.iv_right:
                showMoreDialog();
                break;
            case R.id.tv_delete:
                // Deletes the friend through the XMPP handler and closes the chat.
                XmppHandler.getInstance(null).deleteFriend(remoteUser.getUid());
                finish();
                dialog.dismiss();
                break;
            case R.id.tv_home:
                GirlDetailsActivity.actives(mContext, remoteUser.getUid());
                dialog.dismiss();
                break;
            case R.id.tv_clear:
                // Deletes the stored messages for this pair and empties the shared list. cleared
                // lets onBackPressed report the uid to the caller.
                ChatDBManager.getInstance(mContext).clearUser(loginUser.getUid(), remoteUser.getUid());
                mChatList.clear();
                cleared = true;
                adapter.refreshData(mChatList);
                dialog.dismiss();
                break;
            default:
                break;
        }
    }

    private void getCallInfo() {
        // Parses max_time from a successful result. A value of 1 or more starts a call limited to
        // that value, and anything below 1 opens the recharge dialog. Failure code 10110 also
        // opens the recharge dialog; codes 10 and 11 show fixed texts; any other code shows the
        // server message.
        mRequest.getCallInfo(remoteUser.getUid(), new ResultCallback<CallInfoResult>() {
            @Override
            public void onCallback(CallInfoResult result) {
                if (result.isSuccess()) {
                    CallInfo callInfo = result.getResult_data();
                    int maxTime = StringUtils.toInt(callInfo.getMax_time());
                    if (maxTime >= 1) {
                        FashionFaceChatActivity.call(mContext, remoteUser.getUid(), maxTime);
                    } else if (maxTime < 1) {
                        showNeedRecharge();
                    } else {
                        ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                    }
                } else {
                    if (result.getResult_code() == 10110) {
                        showNeedRecharge();
                    } else if (result.getResult_code() == 10) {
                        ToastUtil.showToast(mContext, "用户不存在", Toast.LENGTH_LONG);
                    } else if (result.getResult_code() == 11) {
                        ToastUtil.showToast(mContext, "不能给自己拨号", Toast.LENGTH_LONG);
                    } else {
                        ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                    }
                }
            }
        });
    }

    private void showNeedRecharge() {
        // Created once and reused, with its pay listener attached only at creation.
        if (mNeedRechargeDialog == null) {
            mNeedRechargeDialog = new NeedRechargeDialog(mContext);
            mNeedRechargeDialog.setOnNeedPayClickListener(this);
        }
        mNeedRechargeDialog.show(true);
    }

    @Override
    public void needPay() {
        // Request code 1 is what onActivityResult checks to retry the call.
        RechargeActivity.active(this, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // retry the call after returning from recharge
        if (requestCode == 1 && resultCode == RESULT_OK) {
            getCallInfo();
        }
    }

    private void doReport() {
        // Saves a screen capture under a fixed file name just before the report screen opens.
        ImageUtils.clipScreen(ChatActivity.this, "IMG_report.JPEG");
        ReportActivity.active(mContext, remoteUser.getUid(),ReportActivity.TypeEnum.USER.getType());
    }


    private void doTakePhoto() {
        // The capture always targets the same temp.jpeg in the app's external files directory, so
        // each photo overwrites the last one.
        File fileUri = new File(mContext.getExternalFilesDir(null), "temp.jpeg");
        photoUri = Uri.fromFile(fileUri);
        AndroidUtils.TakePhoto(mContext, photoUri);
    }

    @Override
    protected void onPermissionGranted(int requestCode, List<String> grantPermissions) {
        // Code 101 is also the code the settings dialog uses in onPermissionDenied.
        if (requestCode == 101) {
            doTakePhoto();
        }
    }

    @Override
    protected void onPermissionDenied(int requestCode, List<String> deniedPermissions) {
        if (requestCode == 101) {
            // The settings dialog appears only when a permission was denied permanently; its
            // negative button just dismisses it.
            if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
                AndPermission.defaultSettingDialog(this, 101)
                        .setNegativeButton(R.string.rationale_permission_btn_dialog_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        }
    }

    private Dialog dialog;

    private void showMoreDialog() {

        // Built lazily once. Positions 0 and 1 of R.array.more_chat open the remote user's details
        // and the report flow; other positions do nothing.
        if (dialog == null) {
            dialog = SheetDialogFactory.createDialog(mContext, getResources().getStringArray(R.array.more_chat), new OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    switch (position) {
                        case 0:
                            GirlDetailsActivity.actives(mContext, remoteUser.getUid());
                            break;
                        case 1:
                            doReport();
                            break;
                    }
                }
            });
        }
        dialog.show();
    }

    public void getSipLoginInfo() {
        // On success, stores the SIP config both in this activity and on the application object,
        // then registers with it.
        mRequest.getSipLoginInfo(new ResultCallback<VideoChatLoginInfoRequest>() {
            @Override
            public void onCallback(VideoChatLoginInfoRequest result) {
                if (result.isSuccess()) {
                    mSigConfig = result.getResult_data();
                    DamiTVAPP.getInstance().mSigConfig = mSigConfig;
                    NgnUtils.getInstance().register(mSigConfig, false);
                }
            }
        });
    }

    public void scrollView() {
        // Scrolls only when the last item is not fully visible. For example, with 20 items and
        // position 17 visible, it smooth-scrolls to index 19.
        if (mManager.findLastCompletelyVisibleItemPosition() < mChatList.size() - 1) {
            recyclerView.smoothScrollToPosition(mChatList.size() - 1);
        }
    }

    public void closeInput() {
        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard using the window token of the view that currently has focus.
        im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void getBundleInfo(Bitmap bitmap) {
        // Writes the bitmap to a fixed file in internal storage, overwriting any earlier one, and
        // uploads it under a key built from the login uid. On completion it sends the returned URL
        // as a type 6 message.
        ImageUtils.saveBitmap(getFilesDir(), "live_cover_.png", bitmap);
        mImageUrl = getFilesDir() + File.separator + "live_cover_.png";
        ImageUploadManager imageUploadManager = new ImageUploadManager(mContext, mRequest);
        String key = imageUploadManager.getVideoThumbnailMd5Key(loginUser.getUid());
        imageUploadManager.upload(mImageUrl, key, new ImageUploadManager.UploadCallBack() {
            @Override
            public void onComplete(String key, String imageUrl) {
                mImageUrl = imageUrl;
                // The upload callback passes the uploaded URL, which replaces the local path in
                // mImageUrl before sending.
                send(mImageUrl, 6);
            }

            @Override
            public void onFail() {
                ToastUtil.showToast(mContext, R.string.hint_send_msg_failed, Toast.LENGTH_SHORT);
            }
        });


    }

    @Override
    public void OnItemClick(View v, int position) {
        // The position indexes mChatList, so the list and the adapter must stay in step. A head
        // tap opens the remote user's details regardless of which side sent the message.
        if (v.getId() == R.id.iv_img) {
            SinglePhotoDialogFactory.createDialog(mContext, remoteUser.getUid(), mChatList.get(position).imgUrl).
                    show();
        } else if (v.getId() == R.id.civ_user_head) {
            GirlDetailsActivity.actives(mContext, remoteUser.getUid());
        }

    }


    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // A smaller bottom than before means the list shrank, as when the keyboard opens. The list
        // then scrolls only if the user was at the end when tapping the input.
        if (bottom < oldBottom && isScroll) {
            scrollView();
        }

    }

    @Override
    public void onBackPressed() {
        // Back first closes the extras panel. When the history was cleared and is still empty, the
        // result carries the remote uid under "id" with RESULT_OK.
        if (moreLL.getVisibility() == View.VISIBLE) {
            moreLL.setVisibility(View.GONE);
        } else {
            if (cleared && mChatList.size() <= 0) {
                Intent intent = new Intent();
                intent.putExtra("id", remoteUser.getUid());
                setResult(RESULT_OK, intent);
            }
            super.onBackPressed();
        }
    }
}
