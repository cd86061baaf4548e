/*
 * Shows five friend-related lists as pages of a swipeable pager, driven by a row of five tab
 * buttons in a horizontally scrolling bar. Tapping a button only moves the pager. The pager's
 * page-selected callback is the one place that restyles the buttons and scrolls the bar, so a
 * swipe and a tap end in the same state. Button index i and page index i always refer to the same
 * list, and mCurrentBtn keeps the highlighted button between calls.
 */
package com.l99.wwere.activity.friend;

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

public class Friend_Activity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener{

	/**
	 * Sizes both the button array and the adapter's fragment array, which keeps tabs and pages in
	 * step.
	 */
	private final int NUM_ITEMS = 5;
	
	private LinearLayout mTabFriendRoot;
	
	private Button[] mButtons = new Button[NUM_ITEMS];
	
	private ViewPager mViewPager;
	
	/**
	 * The highlighted tab: onClick compares taps against it, and onPageSelected resets it before
	 * moving the highlight.
	 */
	private Button mCurrentBtn;
	
	private SuperHorizontalScrollView mScrollView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView(R.layout.tab_friend);
		
		mScrollView = (SuperHorizontalScrollView) findViewById(R.id.scrollview);
		mTabFriendRoot = (LinearLayout) findViewById(R.id.tab_friend_root);
		
		// The buttons are found inside the layout given to setTitleView, while the pager comes
		// from the content layout set afterwards.
		mButtons[0] = (Button) mTabFriendRoot.findViewById(R.id.button_1);
		mButtons[0].setOnClickListener(this);
		
		mButtons[1] = (Button) mTabFriendRoot.findViewById(R.id.button_2);
		mButtons[1].setOnClickListener(this);
		
		mButtons[2] = (Button) mTabFriendRoot.findViewById(R.id.button_3);
		mButtons[2].setOnClickListener(this);
		
		mButtons[3] = (Button) mTabFriendRoot.findViewById(R.id.button_4);
		mButtons[3].setOnClickListener(this);
		
		mButtons[4] = (Button) mTabFriendRoot.findViewById(R.id.button_5);
		mButtons[4].setOnClickListener(this);
		
		
		setContentView(R.layout.layout_fragment_pager);
		
		mViewPager = (ViewPager) findViewById(R.id.fragment_pager);
		
		mViewPager.setAdapter(new WwereAdapter(getSupportFragmentManager()));
		mViewPager.setOnPageChangeListener(this);
		// Selecting page 0 on a freshly adapted pager does not change the current item, so
		// onPageSelected is not relied on here and the first tab is highlighted directly.
		mViewPager.setCurrentItem(0);
		mButtons[0].setBackgroundResource(R.drawable.w2_tab_menu_select);
		mButtons[0].setTextColor(Color.WHITE);
		mCurrentBtn = mButtons[0];
	}
	
	@Override
	public void onClick(View v) {
		int view_id = v.getId();
		// Tapping the already highlighted tab does nothing; any other tab only moves the pager,
		// and onPageSelected then does the restyling.
		if(mCurrentBtn.getId() == view_id){
			return;
		}
		switch (view_id) {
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
		default:
			break;
		}
	}
	
	@Override
	public void onPageSelected(int position) {
		if(mCurrentBtn != null){
			mCurrentBtn.setBackgroundResource(R.drawable.w2_tab_menu);
			mCurrentBtn.setTextColor(Color.GRAY);
		}
		mButtons[position].setBackgroundResource(R.drawable.w2_tab_menu_select);
		mButtons[position].setTextColor(Color.WHITE);
		mCurrentBtn = mButtons[position];
		
		// Scroll the tab bar so that the selected button is fully visible
		int child_left = mCurrentBtn.getLeft();  
		int child_right = mCurrentBtn.getRight();
		int scrollx = mScrollView.getScrollX();
		int parent_left = mScrollView.getLeft();
		int parent_right = mScrollView.getRight();
		
		// Positive when the button's right edge lies past the bar's right edge after scrolling.
		// For example, right 600, scroll 0 and bar right 480 give 120, so the bar scrolls 125 to
		// the right, 5 pixels beyond the edge.
		int extreme = child_right - scrollx - parent_right; 
		if(extreme > 0){
			mScrollView.smoothScrollBy(extreme+5, 0);
		}else{
			// Otherwise a negative value means the left edge is hidden, and the bar scrolls left
			// by that amount plus 5.
			extreme = child_left - scrollx - parent_left; 
			if(extreme < 0){
				mScrollView.smoothScrollBy(extreme-5, 0);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	/**
	 * All five fragments are created once, when the adapter is built, and getItem returns the same
	 * instances in tab order.
	 */
	public class WwereAdapter extends FragmentPagerAdapter{

		private Fragment[] mFragments;
		
		public WwereAdapter(FragmentManager fm) {
			super(fm);
			mFragments = new Fragment[NUM_ITEMS];
			mFragments[0] = new Friend_CheckIn();
			mFragments[1] = new Friend_Like();
			mFragments[2] = new Friend_List();
			mFragments[3] = new Friend_Request();
			mFragments[4]= new Friend_Search();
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
