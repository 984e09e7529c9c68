/*
 * Searches a contact list handed over through the launching intent by nickname and opens a chat
 * for a tapped result. The launcher puts the list in a Bundle under PARAM, and initData() reads it
 * back. initData() must run before initView(), which needs the adapter and the noData flag. When
 * the list is missing or empty, only the back button is wired up.
 */
package com.zenraro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenraro.R;
import com.zenraro.adapter.LocalContactAdapter;
import com.zenraro.fashion.ChatActivity;
import com.zenraro.model.User;
import com.zenraro.tools.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地搜索联系人
 *
 */
public class LocalSearchActivity extends BaseActivity {

    /**
     * Used both as the intent extra name and as the key inside that bundle.
     */
    private static final String PARAM = "users";
    private List<User> contacts;
    private List<User> mList;
    private LocalContactAdapter adapter;
    private EditText etSearch;
    private ListView lvContact;
    private boolean noData = false;

    public static void activities(Context context, ArrayList<User> users) {
        Intent intent = new Intent(context, LocalSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(PARAM, users);
        intent.putExtra(PARAM, bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_local_search);
        initData();
        initView();
    }

    private void initData() {
        Bundle bundle = getIntent().getBundleExtra(PARAM);
        contacts = bundle.getParcelableArrayList(PARAM);
        // An absent or empty list sets noData, leaving the search field and list view unbound.
        if (contacts == null || contacts.size() == 0) {
            LogUtils.w("没有本地联系人");
            noData = true;
            return;
        }
        LogUtils.w("contacts:" + new Gson().toJson(contacts));
        // mList is the adapter's backing list; searches refill it in place.
        mList = new ArrayList<>();
        adapter = new LocalContactAdapter(this, mList);
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        if (noData) {
            return;
        }
        etSearch = (EditText) findViewById(R.id.et_search);
        lvContact = (ListView) findViewById(R.id.lv_local_contact);
        lvContact.setAdapter(adapter);
        lvContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index mList because the adapter shows exactly that list.
                User user = mList.get(position);
                ChatActivity.activities(mContext, user);
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                LogUtils.w("actionID:" + actionId);
                boolean state = false;
                // Only the keyboard's search action is consumed; other actions return false and
                // pass through.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    state = true;
                    String content = etSearch.getText().toString().trim();
                    // Blank input is ignored and the field is kept; otherwise the field is cleared
                    // before searching.
                    if (!TextUtils.isEmpty(content)) {
                        LogUtils.w("content:" + content);
                        etSearch.setText("");
                        searchInList(content);
                    }
                }
                return state;
            }
        });
    }

    /**
     * Each search replaces earlier results with contacts whose nick contains the text,
     * case-sensitively. For example, nicks "Anna" and "Hanna" both match "nna", while "x" matches
     * none and shows the no-data view.
     */
    private void searchInList(String nick) {
        mList.clear();
        User contact;
        int size = contacts.size();
        for (int i = 0; i < size; i++) {
            contact = contacts.get(i);
            if (contact.getNick().contains(nick)) {
                mList.add(contact);
            }
        }
        if (mList.isEmpty()) {
            showNoDataView();
            // The adapter is still notified so results from an earlier search are cleared from the
            // list.
            adapter.notifyDataSetChanged();
        } else {
            hideNoDataView();
            adapter.setList(mList);
            adapter.notifyDataSetChanged();
        }
    }

    private void showNoDataView() {
        findViewById(R.id.iv_no_data).setVisibility(View.VISIBLE);
    }

    private void hideNoDataView() {
        findViewById(R.id.iv_no_data).setVisibility(View.GONE);
    }
}
