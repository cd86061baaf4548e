/*
 * Shows the layout_syncweibo screen under the bind_weibo title.
 */
package com.l99.wwere.activity.profile;

import android.os.Bundle;

import com.l99.activitiy.R;
import com.l99.wwere.activity.base.BaseActivity;

/**
 * The Weibo binding screen that Profile_Activity's weibo_button opens. It calls no Weibo
 * sign-in: the screen shows, and nothing is bound.
 */
public class Profile_BindWeibo_Activity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// BaseActivity's own setup runs first; the layout and the title are then set on top of it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_syncweibo);

		setTitle(R.string.bind_weibo);
	}
}
