/*
 * Shows a paged list of comments for one topic (type, topId) and lets the user post comments or
 * reply to one. getCommentList treats counter 0 as a fresh load that replaces the list, while
 * later values are appended. onRefresh resets the counter and onloading raises it. Tapping an
 * item's head opens that user's page, and tapping elsewhere enters reply mode with an "@nick:"
 * prefix. sendText strips the prefix and sendComment posts. On success a local Comment built from
 * the logged-in user is inserted at the top.
 */
package com.zenraro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenraro.DamiTVAPP;
import com.zenraro.R;
import com.zenraro.holder.MyOnItemClickListener;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.CommentResult;
import com.zenraro.http.rs.CommentResultList;
import com.zenraro.model.Comment;
import com.zenraro.model.User;
import com.zenraro.recycleradapter.CircleCommentAdapter;
import com.zenraro.refreshlayout.RefreshLayout;
import com.zenraro.tools.StringUtils;
import com.zenraro.tools.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class CircleCommentActivity extends BaseActivity implements RefreshLayout.RefreshListener, MyOnItemClickListener {

    private RecyclerView recyclerView;
    private CircleCommentAdapter mAdapter;
    private RefreshLayout refreshLayout;
    /**
     * Passed unchanged with every request; only mLimit changes between pages.
     */
    private int offset = 20;
    /**
     * On a counter-0 load this is replaced by the server's list, so later appends go into that
     * list.
     */
    private List<Comment> mComments = new ArrayList<Comment>();
    /**
     * type also selects the report category in onClick: "2" maps to 3, "3" maps to 4, and any
     * other value reports nothing.
     */
    private String type;
    private String topId;

    public static void actives(Context context, String type, String topId) {
        Intent intent = new Intent(context, CircleCommentActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("topId", topId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_comment);

        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        topId = intent.getStringExtra("topId");

        initView();

        initData();
    }

    /**
     * Counter sent as the first request argument. onRefresh sets it to 0, onloading adds 1 and a
     * failed load takes 1 back.
     */
    private int mLimit;

    private void initData() {
        // Counter 0 takes the replace path in getCommentList.
        mLimit = 0;
        getCommentList(mLimit);
    }

    public void getCommentList(final int limit) {
        mRequest.getCommentList(limit, offset, type, topId, "0", new ResultCallback<CommentResultList>() {

            @Override
            public void onCallback(CommentResultList result) {
                // Both indicators are ended, since the request could have come from either a pull
                // or a load.
                refreshLayout.endLoading();
                refreshLayout.endRefresh();
                if (result.isSuccess()) {
                    List<Comment> comments = (List<Comment>) result.getResult_data();
                    // Tests the captured argument rather than mLimit, so each reply is handled as
                    // the page it asked for.
                    if (limit == 0) {
                        mComments = comments;
                        if (mAdapter == null) {
                            mAdapter = new CircleCommentAdapter(mComments);
                            mAdapter.setOnItemClickListener(CircleCommentActivity.this);
                            recyclerView.setAdapter(mAdapter);
                        } else {
                            mAdapter.refreshData(mComments);
                        }
                    } else {
                        // A null page leaves the list as it was.
                        if (comments != null) {
                            mComments.addAll(comments);
                            mAdapter.refreshData(mComments);
                        }
                    }
                } else {
                    // Rolls the counter back so the next load asks for the same page again; for
                    // example, a failed load of 2 sets it to 1, and the next onloading requests 2.
                    // It never goes below 0.
                    if (mLimit > 0)
                        mLimit--;
                    ToastUtil.showToast(mContext, result.getMsg(mContext),
                            Toast.LENGTH_LONG);
                }

            }
        });
    }

    private EditText chatEt;
    private TextView replyTv;
    private Button sendIv;

    private void initView() {
        setBarTitle(R.string.more_comment);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshlayout);
        refreshLayout.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // 触摸列表时收起键盘
        recyclerView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeInput();
                return false;
            }
        });

        chatEt = (EditText) findViewById(R.id.et_chat);
        chatEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;
                // Only the IME send action is handled; other actions return false and get default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {

                    sendText();
                    handled = true;
                }
                return handled;
            }
        });
        replyTv = (TextView) findViewById(R.id.tv_reply);
        sendIv = (Button) findViewById(R.id.iv_send);
        moreFl = (FrameLayout) findViewById(R.id.fl_more);
        cancelTv = (TextView) findViewById(R.id.tv_cancel);
        commentTv = (TextView) findViewById(R.id.tv_comment);
        reportTv = (TextView) findViewById(R.id.tv_report);
        cancelTv.setOnClickListener(this);
        commentTv.setOnClickListener(this);
        sendIv.setOnClickListener(this);
        reportTv.setOnClickListener(this);
    }

    @Override
    public void onRefresh() {
        initData();
    }

    @Override
    public void onloading() {
        // Incremented before the request; the failure path in getCommentList undoes it.
        mLimit++;
        getCommentList(mLimit);
    }

    private boolean isReply;
    private Comment mComment;
    private FrameLayout moreFl;
    private TextView cancelTv;
    private TextView commentTv;
    private TextView reportTv;
    private String replyName;

    @Override
    public void OnItemClick(View view, int position) {
        // mComment is set only for a reply tap. sendText and the send callback later read it as
        // the reply target.
        Comment comment = mComments.get(position);
        User user = DamiTVAPP.getInstance().getLoginUser();
        if (view.getId() == R.id.civ_my_head) {
            // Tapping your own head opens your own center; any other uid opens that user's page.
            if (user.getUid().equals(comment.getUid())) {
                MyUserCenterActivity.actives(mContext);
            } else {
                AnotherUserCenterActivity.actives(mContext, comment.getUid());
            }
        } else {
            mComment = comment;
            isReply = true;
            chatEt.setFocusable(true);
            // A nick "Bob" gives the prefix "@Bob:", which sendText later strips.
            replyName = "@" + mComment.getNick() + ":";
            chatEt.setText(replyName);

            // Places the cursor after the prefix so typing follows it.
            chatEt.setSelection(replyName.length());
            openInput();
        }
    }

    public void openInput() {
        // 显示键盘
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        chatEt.requestFocus();
        // SHOW_FORCED shows the keyboard even though focus came from code rather than a tap.
        imm.showSoftInput(chatEt, InputMethodManager.SHOW_FORCED);
    }

    public void closeInput() {
        // 自动隐藏键盘
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(chatEt.getWindowToken(),
                0);
    }

    @Override
    public void onClick(View v) {

        super.onClick(v);
        if (cancelTv == v) {
            // Cancel hides the panel with a slide animation; the comment button hides it without
            // one.
            moreFl.setVisibility(View.INVISIBLE);
            moreFl.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.umeng_socialize_slide_out_from_bottom));
        } else if (reportTv == v) {
            if (type.equals("2")) {
                ReportActivity.active(mContext, topId, 3);
            } else {
                if (type.equals("3")) {
                    ReportActivity.active(mContext, topId, 4);
                }
            }
        } else if (commentTv == v) {
            moreFl.setVisibility(View.INVISIBLE);
        } else if (sendIv == v) {
            sendText();
        }
    }

    public void sendText() {
        String content = chatEt.getText().toString().trim();

        // The first replyName.length() characters are dropped whenever the text starts with the
        // prefix. With replyName "@Bob:" (5 chars), "@Bob:hi" becomes "hi". If the user erased the
        // prefix, the text is sent whole. Text holding only the prefix ends up empty and nothing
        // is sent.
        if (!StringUtils.isEmpty(replyName) && content.startsWith(replyName)) {
            content = content.substring(replyName.length(), content.length());
        }

        // Nothing is sent if the content is empty after trimming and stripping the prefix.
        if (!StringUtils.isEmpty(content)) {
            // isReply stays true until a send succeeds, so a retry after a failure still replies
            // to mComment even if the prefix was erased.
            if (isReply) {
                // pid is the target's comment id; "0" marks a top-level comment, which the
                // callback checks.
                sendComment(type, content, topId, mComment.getComment_id());
            } else {
                sendComment(type, content, topId, "0");
            }
        }

    }

    public void sendComment(final String type, final String content, String topId, final String pid) {
        mRequest.addComment(type, topId, content, pid, new ResultCallback<CommentResult>() {

            @Override
            public void onCallback(CommentResult result) {
                // On success the input is cleared, the keyboard closes and reply mode ends.
                // replyName is kept, so a later text starting with the old prefix still has it
                // stripped.
                if (result.isSuccess()) {
                    chatEt.setText("");
                    replyTv.setText("");
                    closeInput();
                    isReply = false;
                    Comment comment = new Comment();
                    comment.setContent(content);
                    // mComment is read when the reply arrives, so a tap on another comment in the
                    // meantime changes the to-fields.
                    if (!pid.equals("0")) {
                        comment.setTo_nick(mComment.getNick());
                        comment.setTo_uid(mComment.getUid());
                    }

                    // Uses the device time in milliseconds as a string; the server's record is not
                    // fetched again.
                    comment.setAdd_time(System.currentTimeMillis() + "");
                    comment.setUid(DamiTVAPP.getInstance().getLoginUser().getUid());
                    comment.setNick(DamiTVAPP.getInstance().getLoginUser().getNick());
                    comment.setHead_image_url(DamiTVAPP.getInstance().getLoginUser().getHead_image_url());
                    comment.setSex(DamiTVAPP.getInstance().getLoginUser().getSex());
                    if (mComments == null) {
                        mComments = new ArrayList<Comment>();
                    }
                    // The new comment is shown at the top without reloading the list.
                    mComments.add(0, comment);
                    // The adapter can still be missing if no page has loaded yet, so it is created
                    // here in that case.
                    if (mAdapter == null) {
                        mAdapter = new CircleCommentAdapter(mComments);
                        mAdapter.setOnItemClickListener(CircleCommentActivity.this);
                        recyclerView.setAdapter(mAdapter);
                    } else {
                        mAdapter.refreshData(mComments);
                    }

                } else {
                    ToastUtil.showToast(mContext, result.getResult_mag(),
                            Toast.LENGTH_LONG);
                }
            }
        });
    }
}
