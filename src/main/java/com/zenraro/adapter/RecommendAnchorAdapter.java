package com.zenraro.adapter;

import com.zenraro.http.Request;
import com.zenraro.model.User;
import com.zenraro.ui.BaseActivity;

import java.util.ArrayList;

/**
 * Recommended anchors shown when the user follows nobody yet: FousAnchorGridViewAdapter's cells,
 * each with its follow toggle.
 */
public class RecommendAnchorAdapter extends FousAnchorGridViewAdapter {

    public RecommendAnchorAdapter(BaseActivity activity, Request request, ArrayList<User> list) {
        super(activity, request);
        changeData(list);
    }
}
