/*
 * Shows the claim rules held in its layout under a set bar title, opened through actives from any
 * context.
 */
package com.zenraro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenraro.R;

public class PaperRuleActivity extends BaseActivity{

	public static void actives(Context c) {
		c.startActivity(new Intent(c, PaperRuleActivity.class));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paper_rule);
		setBarTitle(R.string.claim_rule);
	}
	
}
