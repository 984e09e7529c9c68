/*
 * Fills a content frame with a FindPage view built and refreshed in every onCreateView call, and
 * makes the right-hand toolbar icon open RankActivity. lazyload is empty, so visibility changes
 * trigger no reload.
 */
package com.zenraro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenraro.R;
import com.zenraro.page.FindPage;
import com.zenraro.ui.RankActivity;

public class FindFragment extends BaseFragment {
	private FrameLayout contentFl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.layout_content, null);

		ImageView iv_edit = (ImageView) view.findViewById(R.id.iv_right);

		iv_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				RankActivity.actives(mContext);

			}
		});

		contentFl = (FrameLayout) view.findViewById(R.id.fl_content);
		FindPage findPage = new FindPage(mContext);
		contentFl.addView(findPage.getView());
		// The page loads its data as soon as the view is built, not when the fragment becomes
		// visible.
		findPage.refresh();

		return view;
	}

	@Override
	protected void lazyload() {
		
	}
}
