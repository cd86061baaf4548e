/*
 * Hosts several child activities inside one screen, with a bottom radio group acting as a tab bar.
 * Subclasses call addTab once per tab, which fills three parallel lists (intents, titles, icon
 * pairs) at matching indexes, and then call commit to build the buttons. Checking a button runs
 * onCheckedChanged, which starts that index's activity through the LocalActivityManager and shows
 * its window in the content area. commit must run after onCreate and after at least one addTab.
 */
package com.l99.wwere.activity.activitygroup;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.l99.activitiy.R;
import com.l99.wwere.common.Utils;
import com.l99.wwere.common.widget.TabBarButton;

import java.util.ArrayList;
import java.util.List;

public class BottomTabActivity extends ActivityGroup implements RadioGroup.OnCheckedChangeListener {

	protected LocalActivityManager activityManager;

	protected List<Intent> intentList;

	/**
	 * One icon pair per tab, stored as {on, off}: index 0 is the selected icon and index 1 the
	 * unselected one.
	 */
	protected List<int[]> states;

	protected List<String> titleList;

	private RadioGroup.LayoutParams buttonLayoutParams;

	private RelativeLayout.LayoutParams contentViewLayoutParams;

	private RelativeLayout contentViewLayout;

	protected RadioGroup bottomRadioGroup;

	private int window_width = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.id.activity_title_root);

		activityManager = getLocalActivityManager();

		setContentView(R.layout.tab_bottom);

		contentViewLayout = (RelativeLayout)findViewById(R.id.contentViewLayout);

		bottomRadioGroup = (RadioGroup)findViewById(R.id.bottomMenu);

		contentViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);

		bottomRadioGroup.setOnCheckedChangeListener(this);

		intentList = new ArrayList<Intent>();

		titleList = new ArrayList<String>();

		states = new ArrayList<int[]>();

		// Placeholder params; commit replaces them with a width based on the real screen width and
		// the tab count.
		buttonLayoutParams = new RadioGroup.LayoutParams(window_width / 5, ViewGroup.LayoutParams.FILL_PARENT);
	}

	protected void commit(int tab) {
		bottomRadioGroup.removeAllViews();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screen_width = dm.widthPixels;

		// The screen width is split evenly, so 720 pixels over five tabs gives 144 each. An empty
		// intentList would divide by zero here, so addTab must run first.
		int width = screen_width / intentList.size();
		int height = Utils.dip2px(this, 60);
		buttonLayoutParams = new RadioGroup.LayoutParams(width, ViewGroup.LayoutParams.FILL_PARENT);
		for (int i = 0; i < intentList.size(); i++) {
			TabBarButton tabButton = new TabBarButton(this);
			int[] states = this.states.get(i);
			if (states.length == 2) {
				tabButton.setState(titleList.get(i), states[0], states[1], width, height, dm.density);
			}
			// The button id equals its list index, which is how onCheckedChanged maps checkedId
			// back to the tab's intent and title.
			tabButton.setId(i);
			tabButton.setGravity(Gravity.CENTER);

			bottomRadioGroup.addView(tabButton, i, buttonLayoutParams);
		}

		// Checking a button fires onCheckedChanged, so this call also starts and shows the chosen
		// tab's activity.
		bottomRadioGroup.check(tab);
	}

	protected void addTab(String title, int offIconStateId, int onIconStateId, Intent intent) {
		// The on icon is stored first even though it is the second parameter.
		int[] states = new int[] { onIconStateId, offIconStateId };
		this.states.add(states);
		intentList.add(intent);
		titleList.add(title);
	}

	protected void startGroupActivity(String id, Intent intent) {
		// The old tab's view is removed first, so only one child window is shown at a time.
		contentViewLayout.removeAllViewsInLayout();
		// The tab title serves as the manager's id, so each tab has its own id.
		Window window = activityManager.startActivity(id, intent);
		if (window != null) {
			View view = window.getDecorView();
			contentViewLayout.addView(view, contentViewLayoutParams);
		}
	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {
		startGroupActivity(titleList.get(checkedId), intentList.get(checkedId));
	}

}
