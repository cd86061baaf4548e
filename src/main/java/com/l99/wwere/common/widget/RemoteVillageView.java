/*
 * A RemoteImageView that, each time queue() runs, first does the parent's queue() and then shows a
 * default category placeholder drawable.
 */
package com.l99.wwere.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.l99.activitiy.R;

public class RemoteVillageView extends RemoteImageView {
	
	public RemoteVillageView(Context context) {
		super(context);
	}
	
	public RemoteVillageView(Context context, AttributeSet attr) {
		this(context, attr, 0);
	}
	
	public RemoteVillageView(Context context, AttributeSet attr, int style) {
		super(context, attr, style);
	}
	
	@Override
	protected void queue() {
		super.queue();
		
		setImageResource(R.drawable.cat_default);
		
	}
}
