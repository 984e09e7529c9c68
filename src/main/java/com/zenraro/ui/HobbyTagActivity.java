/*
 * Lets the user pick at most two hobby tags from a grid and then either hands them back to the
 * opening screen or saves them to the server. The grid adapter and the click handler share `list`,
 * and the click handler keeps the picks in pick order in `choosenList`. In edit mode (`fromData`
 * true) the Play button returns the picks through `setResult`. Otherwise the picks go out as a
 * JSON array of tag ids. A successful save reloads the user profile, stores it globally and opens
 * `MainActivity`.
 */
package com.zenraro.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenraro.Controller;
import com.zenraro.DamiTVAPP;
import com.zenraro.R;
import com.zenraro.adapter.TagAdapter;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.UserCompleteInfoResult;
import com.zenraro.http.rs.UserResult;
import com.zenraro.model.Tag;
import com.zenraro.model.User;
import com.zenraro.tools.ToastUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 编辑兴趣爱好
 */
public class HobbyTagActivity extends BaseActivity {

    /** 从哪个界面打开的 */
    private static final String KEY_FROM = "where";
    /**
     * The caller's user id; `initData` refuses to continue without it.
     */
    private static final String KEY_UID = "uid";

    /** 跳转 参数为fasle时表示从info填写信息界面跳转的，为true时表示从个人资料界面编辑打开的*/
    public static void start(Activity context, String uid) {
        // No `KEY_FROM` extra is written here, so `fromData` reads as false and the screen runs
        // the save-and-go-to-main flow.
        Intent intent = new Intent(context, HobbyTagActivity.class);
        intent.putExtra(KEY_UID, uid);
        context.startActivity(intent);
    }

    /**
     * Passing `fromUserData` true makes the screen return the picked tags to the caller's
     * `onActivityResult` under `requestCode` instead of saving them.
     */
    public static void start(Activity context, String uid, boolean fromUserData, int requestCode) {
        Intent intent = new Intent(context, HobbyTagActivity.class);
        intent.putExtra(KEY_UID, uid);
        intent.putExtra(KEY_FROM, fromUserData);
        context.startActivityForResult(intent, requestCode);
    }

    private GridView gvTag;

    private TagAdapter adapter;

    /**
     * The adapter holds this same list, so it is only filled in place (see `getHobbyTags`) and
     * never replaced.
     */
    private List<Tag> list;

    private String uid;
    private boolean fromData;
    /**
     * The tags picked so far, in the order they were tapped; the click handler never lets it grow
     * past two.
     */
    private LinkedList<Tag> choosenList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hobby_tag);

        // `initData` must run first, because `initView` hands the adapter it creates to the grid.
        initData();
        initView();
        getHobbyTags();
    }

    private void initData() {
        uid = getIntent().getStringExtra(KEY_UID);
        fromData = getIntent().getBooleanExtra(KEY_FROM, false);
        // Precondition: a missing or empty uid stops `onCreate` with an exception.
        if (TextUtils.isEmpty(uid)) {
            throw new NullPointerException("uid is empty");
        }
        this.list = new ArrayList<>();
        this.choosenList = new LinkedList<>();
        this.adapter = new TagAdapter(this, this.list);

    }

    private void initView() {
        TextView tvHeaderRight = (TextView)findViewById(R.id.tv_header_right);
        // Only edit mode inflates the header stub and sets a title.
        if(fromData) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.vs_header);
            viewStub.inflate();

            setBarTitle(R.string.tag);
        }

        findViewById(R.id.bt_play).setOnClickListener(this);

        setBackClick();

        gvTag = (GridView) findViewById(R.id.gvTag);
        gvTag.setAdapter(this.adapter);
        gvTag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping toggles a tag. For example, with two tags already picked, tapping a
                // third unpicked tag returns early and nothing changes.
                Tag tag = list.get(position);
                if(tag.isChoosen()) {
                    tag.setChoosen(false);
                    // `remove(Object)` drops the first entry equal to `tag`, which keeps the list
                    // in sync with the flag just cleared.
                    choosenList.remove(tag);
                } else {
                	if(choosenList.size() >= 2) {
                		return;
                	}
                    tag.setChoosen(true);
                    choosenList.add(tag);
                }
                // Redraws the grid so the changed picked state shows.
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void getHobbyTags() {
        List<Tag> tagList = TagData.getInstance(mContext).getHobbyList();
        // Copies the tags into the shared list so the adapter sees them after the notify.
        list.addAll(tagList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_play:
                if (fromData) {
                    // 从个人资料编辑进来的, 直接返回
                	if(choosenList.size() > 0) {
    					Intent intent = new Intent();
    					intent.putExtra("tags", toArrayList(choosenList));
    					// -1 is `Activity.RESULT_OK`; the extra holds the picked tags in tap
    					// order.
    					setResult(-1, intent);
                	}
                    finish();
                    break;
                }

                if (choosenList.size() > 0) {
                    // 更新并刷新
                    User user = new User();
                    user.setTag(buildTagStr(choosenList));
                    // 从资料填写界面进来, 更新tag 需要跳转主页
                    updateHobbies(user);
                } else {
                    // 还未选兴趣爱好, 跳过更新个人资料
                    MainActivity.actives(mContext);
                    // Skipping with no tags still goes on to the main screen.
                    finish();
                }
                break;
            default:
                break;
        }
    }

    // 获取需要更新的标签id
    private String buildTagStr(LinkedList<Tag> linkedList) {
        // Collects only the ids, in tap order. For example, picks with ids "3" then "7" become the
        // JSON text ["3","7"].
        String[] tagArray = new String[linkedList.size()];
        for (int i = 0, size = linkedList.size(); i < size; i++) {
            tagArray[i] = linkedList.get(i).getId();
        }

        Gson gson = new Gson();
        return gson.toJson(tagArray);
    }

	private ArrayList<Tag> toArrayList(LinkedList<Tag> linkedList) {
		// Copies the tags in the same order into an `ArrayList` for the result extra.
		ArrayList<Tag> list = new ArrayList<Tag>();
		for(Tag tag : linkedList) {
			list.add(tag);
		}
		return list;
	}

    private void updateHobbies(User user) {
        // On success the profile is reloaded next; on failure a toast shows the server message and
        // the user stays on this screen.
        mRequest.updateTagInfo(user, new ResultCallback<UserCompleteInfoResult>() {
            @Override
            public void onCallback(UserCompleteInfoResult result) {
                hideWaitDialog();
                if (result.isSuccess()) {
                    getUserDetailInfo();
                } else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }
        });
    }

    private void getUserDetailInfo() {
        // Stores the fresh user in both the app object and `Controller` before moving on, so the
        // main screen starts with the updated tags; on failure the screen stays open.
        mRequest.loadDetailInfo(uid, new ResultCallback<UserResult>() {
            @Override
            public void onCallback(UserResult result) {
                if(result.isSuccess()) {
                    User user = result.getResult_data();
                    DamiTVAPP.getInstance().setUser(user);
                    Controller.getInstance(mContext).setUser(user);
                    MainActivity.actives(mContext);
                    finish();
                } else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }
        });
    }

	@Override
	public void onBackPressed() {
		// Back only works in edit mode; in the sign-up flow the user leaves only through the Play
		// button.
		if (fromData) {
			super.onBackPressed();
		}
	}
}
