/*
 * A horizontal scroll view with elastic margins. Its first child is padded by mPaddingDistance on
 * both sides, the view starts scrolled past the left padding, and releasing or flinging into
 * either padding springs back to the content edge. This setup runs lazily on the first touch
 * event; onLayout reapplies it only after that has happened. The view needs a child at index 0.
 */
package com.l99.wwere.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.l99.activitiy.R;

public class SuperHorizontalScrollView extends HorizontalScrollView {

	/**
	 * Width in pixels of each elastic margin: 320 by default, replaced by the elastic attribute
	 * when the view is inflated from XML.
	 */
	private int mPaddingDistance = 320;
	private int mCurrentPosition = mPaddingDistance;
	private int mRihgtPosition = 0;
	private boolean inti_flag = false;
	private boolean inti_flag2 = false;
	
	public SuperHorizontalScrollView(Context context) {
		super(context);
	}
	
	public SuperHorizontalScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public SuperHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ElasticHorizontalScrollView);
		mPaddingDistance = a.getDimensionPixelSize(R.styleable.ElasticHorizontalScrollView_elastic, 320);
        a.recycle();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		if (inti_flag2) {
			// The right limit is the child's width minus the view width and one padding. For a
			// 1200 px child in a 480 px view with 320 padding, it is 400.
			mRihgtPosition = getChildAt(0).getWidth() - getWidth() - mPaddingDistance;
			getChildAt(0).setPadding(mPaddingDistance, 0, mPaddingDistance, 0);
		}
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// The first touch computes the right limit, pads the child and jumps past the left
		// padding. inti_flag2 then makes onLayout keep these values current.
		if (!inti_flag2) {
			mRihgtPosition = getChildAt(0).getWidth() - getWidth() - mPaddingDistance;
			getChildAt(0).setPadding(mPaddingDistance, 0, mPaddingDistance, 0);
			if (!inti_flag) {
				scrollTo(mPaddingDistance, 0);
				inti_flag = true;
			}
			inti_flag2 = true;
		}
		boolean result = true;
		switch (event.getAction()) {
		
			case MotionEvent.ACTION_UP:
				
				mCurrentPosition = getScrollX();
				// A release inside either padding springs back to the nearest content edge. These
				// releases do not reach the parent and are reported as handled.
				if (mCurrentPosition <= mPaddingDistance) 
					smoothScrollTo(mPaddingDistance, 0);
				else if (mCurrentPosition >= mRihgtPosition) 
					smoothScrollTo(mRihgtPosition, 0);
				else
					result = super.onTouchEvent(event);
				
				break;
				
			default:
				result = super.onTouchEvent(event);
				break;
		}
		return result;
	}
	
	@Override
	public void fling(int velocityX) {
		
		mCurrentPosition = getScrollX();
		// The fling target is the current scroll plus velocity/5, clamped to the two limits. At
		// scroll 600 with velocity -2000 the target is 200, which is below 320, so the view
		// scrolls to 320. The parent's fling is never called.
		if ( velocityX < 0) {
			if (mCurrentPosition + velocityX / 5 > mPaddingDistance) 
				smoothScrollTo(mCurrentPosition + velocityX / 5, 0);
			else {
				smoothScrollTo(mPaddingDistance, 0);
			}
			
		}
		else {
			if (mCurrentPosition + velocityX / 5 > mRihgtPosition) {
				smoothScrollTo(mRihgtPosition, 0);
			}
			else
				smoothScrollTo(mCurrentPosition + velocityX / 5, 0);
		}
			
	}
}
