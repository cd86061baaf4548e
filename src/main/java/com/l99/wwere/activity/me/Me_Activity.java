/*
 * Shows six "me" fragments in a ViewPager, with a row of six tab buttons inside a horizontal
 * scroll view above them. A tap on a tab only moves the pager. The pager's onPageSelected callback
 * then restyles the tabs and scrolls the row, so taps and swipes both end up there. mCurrentBtn is
 * the highlighted tab, shared by onClick and onPageSelected. The activity also builds the dialog
 * Me_Medal asks for when a medal is not yet released.
 */
package com.l99.wwere.activity.me;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.l99.activitiy.R;
import com.l99.wwere.activity.base.BaseActivity;
import com.l99.wwere.common.widget.SuperHorizontalScrollView;
import com.l99.wwere.dlg.DialogFactory;

public class Me_Activity extends BaseActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	/**
	 * Sizes both the tab button array and the adapter's fragment array. onPageSelected indexes
	 * mButtons by page position, so the two must stay the same length.
	 */
	private final int NUM_ITEMS = 6;

	private Button mCurrentBtn;
	private Button[] mButtons = new Button[NUM_ITEMS];

	private ViewPager mViewPager;
	private SuperHorizontalScrollView mScrollView;
	private LinearLayout mTabMeRoot;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView(R.layout.tab_me);
		mScrollView = (SuperHorizontalScrollView) findViewById(R.id.scrollview);
		mTabMeRoot = (LinearLayout) findViewById(R.id.tab_me_root);
		// The tab buttons are found through mTabMeRoot, which comes from the tab_me title view and
		// not from the pager layout set later.
		mButtons[0] = (Button) mTabMeRoot.findViewById(R.id.button_1);
		mButtons[0].setOnClickListener(this);
		mButtons[1] = (Button) mTabMeRoot.findViewById(R.id.button_2);
		mButtons[1].setOnClickListener(this);
		mButtons[2] = (Button) mTabMeRoot.findViewById(R.id.button_3);
		mButtons[2].setOnClickListener(this);
		mButtons[3] = (Button) mTabMeRoot.findViewById(R.id.button_4);
		mButtons[3].setOnClickListener(this);
		mButtons[4] = (Button) mTabMeRoot.findViewById(R.id.button_5);
		mButtons[4].setOnClickListener(this);
		mButtons[5] = (Button) mTabMeRoot.findViewById(R.id.button_6);
		mButtons[5].setOnClickListener(this);

		setContentView(R.layout.layout_fragment_pager);
		mViewPager = (ViewPager) findViewById(R.id.fragment_pager);
		mViewPager.setAdapter(new WwereAdapter(getSupportFragmentManager()));
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setCurrentItem(0);
		
		// The first tab is highlighted by hand and mCurrentBtn is seeded here, so the first
		// onPageSelected has a previous tab to reset.
		mButtons[0].setBackgroundResource(R.drawable.w2_tab_menu_select);
		mButtons[0].setTextColor(Color.WHITE);
		mCurrentBtn = mButtons[0];
	}

	/**
	 * Builds all six fragments at once, in the order of the tab buttons: index 0 is Me_Reply and
	 * index 5 is Me_Like. getItem returns these same instances every time.
	 */
	public class WwereAdapter extends FragmentPagerAdapter {

		private Fragment[] mFragments = new Fragment[NUM_ITEMS];

		public WwereAdapter(FragmentManager fm) {
			super(fm);
			mFragments[0] = new Me_Reply();
			mFragments[1] = new Me_CheckIn();
			mFragments[2] = new Me_Medal();
			mFragments[3] = new Me_Mayor();
			mFragments[4] = new Me_Boss();
			mFragments[5] = new Me_Like();
		}

		@Override
		public int getCount() {
			return mFragments.length;
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments[position];
		}
	}

	public void onClick(View v) {
		int id = v.getId();

		// A tap on the tab that is already selected does nothing. For any other tab, styling is
		// left to onPageSelected.
		if (mCurrentBtn.getId() != id) {

			switch (id) {
			// Each button id maps to a page index, for example button_1 to 0 and button_6 to 5.
			case R.id.button_1:
				mViewPager.setCurrentItem(0);
				break;
			case R.id.button_2:
				mViewPager.setCurrentItem(1);
				break;
			case R.id.button_3:
				mViewPager.setCurrentItem(2);
				break;
			case R.id.button_4:
				mViewPager.setCurrentItem(3);
				break;
			case R.id.button_5:
				mViewPager.setCurrentItem(4);
				break;
			case R.id.button_6:
				mViewPager.setCurrentItem(5);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Me_Medal asks the activity for dialog id DIALOG_MEDAL_NOT_RELEASE, which is built here by
	 * the dialog factory with an empty Bundle. Every other id goes to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Bundle args = new Bundle();
		Dialog dialog = null;
		switch (id) {
		case Me_Medal.DIALOG_MEDAL_NOT_RELEASE:
			dialog = mDialogFactory.onCreateDialog(id, args, DialogFactory.TYPE_MEDAL_NOT_RELEASE, mDialogFactory);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	public void onPageScrollStateChanged(int arg0) {
	}

	/**
	 * Resets the previous tab to gray on the normal background, highlights the tab for the new
	 * page, then scrolls the tab row so that tab is in view.
	 */
	public void onPageSelected(int position) {
		if (mCurrentBtn != null) {
			mCurrentBtn.setBackgroundResource(R.drawable.w2_tab_menu);
			mCurrentBtn.setTextColor(Color.GRAY);
		}

		mButtons[position].setBackgroundResource(R.drawable.w2_tab_menu_select);
		mButtons[position].setTextColor(Color.WHITE);
		mCurrentBtn = mButtons[position];

		int child_left = mCurrentBtn.getLeft();
		int child_right = mCurrentBtn.getRight();
		int scrollx = mScrollView.getScrollX();
		int parent_left = mScrollView.getLeft();
		int parent_right = mScrollView.getRight();

		// Positive when the tab's right edge, less the current scroll, lies past the scroll view's
		// right. For example, right 500, scroll 100 and parent right 320 give 80, so the row
		// scrolls right by 85, adding a 5-pixel margin. Otherwise the left edge is checked: left
		// 40, scroll 100 and parent left 0 give -60, so the row scrolls by -65.
		int extreme = child_right - scrollx - parent_right;
		if (extreme > 0) {
			mScrollView.smoothScrollBy(extreme + 5, 0);
		} else {
			extreme = child_left - scrollx - parent_left;
			if (extreme < 0) {
				mScrollView.smoothScrollBy(extreme - 5, 0);
			}
		}
	}
}
