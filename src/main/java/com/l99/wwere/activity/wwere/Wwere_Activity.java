/*
 * Hosts six list tabs in a ViewPager under a horizontally scrolling row of six buttons. A button
 * tap only sets the pager's page. onPageSelected, which the pager calls for both taps and swipes,
 * restyles the buttons and scrolls the strip. mCurrentBtn holds the highlighted button and is
 * shared by both paths. Button i in mButtons matches page i of WwereAdapter.
 */
package com.l99.wwere.activity.wwere;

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

public class Wwere_Activity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	/**
	 * Sizes both mButtons and the adapter's fragment array, so the button ids, the onClick cases
	 * and the fragment list must all change with it.
	 */
	private final int NUM_ITEMS = 6;
	private Button mButtons[] = new Button[NUM_ITEMS];
	private ViewPager mViewPager;
	private LinearLayout mTabWwereRoot;
	private SuperHorizontalScrollView mScrollView;
	private Button mCurrentBtn;

	public Wwere_Activity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tab strip comes from the title view, so its buttons are found under mTabWwereRoot
		// before setContentView swaps the content for the pager.
		setTitleView(R.layout.tab_wwere);

		mScrollView = (SuperHorizontalScrollView) findViewById(R.id.scrollview);
		mTabWwereRoot = (LinearLayout) findViewById(R.id.tab_wwere_root);

		mButtons[0] = (Button) mTabWwereRoot.findViewById(R.id.button_1);
		mButtons[0].setOnClickListener(this);
		mButtons[1] = (Button) mTabWwereRoot.findViewById(R.id.button_2);
		mButtons[1].setOnClickListener(this);
		mButtons[2] = (Button) mTabWwereRoot.findViewById(R.id.button_3);
		mButtons[2].setOnClickListener(this);
		mButtons[3] = (Button) mTabWwereRoot.findViewById(R.id.button_4);
		mButtons[3].setOnClickListener(this);
		mButtons[4] = (Button) mTabWwereRoot.findViewById(R.id.button_5);
		mButtons[4].setOnClickListener(this);
		mButtons[5] = (Button) mTabWwereRoot.findViewById(R.id.button_6);
		mButtons[5].setOnClickListener(this);

		setContentView(R.layout.layout_fragment_pager);
		mViewPager = (ViewPager) findViewById(R.id.fragment_pager);
		mViewPager.setAdapter(new WwereAdapter(getSupportFragmentManager()));
		mViewPager.setOnPageChangeListener(this);

		mViewPager.setCurrentItem(0);
		// The first button is styled and stored by hand so that mCurrentBtn is non-null before
		// onClick compares ids against it.
		mButtons[0].setBackgroundResource(R.drawable.w2_tab_menu_select);
		mButtons[0].setTextColor(Color.WHITE);
		mCurrentBtn = mButtons[0];
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// A tap on the tab that is already highlighted returns at once and leaves the pager where
		// it is.
		if (mCurrentBtn.getId() == id)
			return;
		switch (id) {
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
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int index) {
		// The old tab gets its plain look back before the new one is highlighted; index comes from
		// the pager and stays within 0..5 because the adapter has six pages.
		if (mCurrentBtn != null) {
			mCurrentBtn.setBackgroundResource(R.drawable.w2_tab_menu);
			mCurrentBtn.setTextColor(Color.GRAY);
		}
		mButtons[index].setBackgroundResource(R.drawable.w2_tab_menu_select);
		mButtons[index].setTextColor(Color.WHITE);

		mCurrentBtn = mButtons[index];
		// Scroll the tab strip so the selected tab is fully visible
		int child_left = mCurrentBtn.getLeft();
		int child_right = mCurrentBtn.getRight();
		int scrollx = mScrollView.getScrollX();

		int parent_left = mScrollView.getLeft();
		int parent_right = mScrollView.getRight();

		// x is how far the button's right edge, after subtracting the strip's scroll offset,
		// passes the strip's right edge; for example child_right 500, scrollx 100 and parent_right
		// 360 give x 40, so the strip scrolls 45, which is 5 pixels past the edge.
		int x = child_right - scrollx - parent_right;
		if (x > 0) {
			mScrollView.smoothScrollBy(x + 5, 0);
		} else {
			// Otherwise the left edge is checked the same way; child_left 80, scrollx 120 and
			// parent_left 0 give x -40, so the strip scrolls by -45.
			x = child_left - scrollx - parent_left;
			if (x < 0) {
				mScrollView.smoothScrollBy(x - 5, 0);
			}
		}
	}

	/**
	 * Creates all six fragments in its constructor, in button order, and getItem returns those
	 * same instances for each position.
	 */
	public class WwereAdapter extends FragmentPagerAdapter {
		private Fragment[] mFragments = new Fragment[NUM_ITEMS];

		public WwereAdapter(FragmentManager fm) {
			super(fm);
			mFragments[0] = new Wwere_CheckIn();
			mFragments[1] = new Wwere_Like();
			mFragments[2] = new Wwere_Mayor();
			mFragments[3] = new Wwere_Boss();
			mFragments[4] = new Wwere_Medal();
			mFragments[5] = new Wwere_Tops();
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

}
