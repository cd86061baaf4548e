/*
 * A RemoteImageView that, each time queue() runs, first does the parent's queue() and then shows a
 * badge-loading placeholder drawable.
 */
package com.l99.wwere.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.l99.activitiy.R;

public class RemoteMedalView extends RemoteImageView {
	
	public RemoteMedalView(Context context) {
		super(context);
	}
	
	public RemoteMedalView(Context context, AttributeSet attr) {
		this(context, attr, 0);
	}
	
	public RemoteMedalView(Context context, AttributeSet attr, int style) {
		super(context, attr, style);
	}
	
	@Override
	protected void queue() {
		super.queue();
		
		setImageResource(R.drawable.icon_badge_loading);
		
	}
}
