/*
 * Broadcast receiver that turns a broadcast carrying STARTACTIVITY_ACTION into a launch of
 * Start_Activity; broadcasts with any other action are ignored.
 */
package com.l99.wwere.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.l99.wwere.activity.Start_Activity;

public class StartActivityReceiver extends BroadcastReceiver {

	public final static String STARTACTIVITY_ACTION = "com.l99.wwere.app.startactivityreceiver.action";
	
	public StartActivityReceiver() {
		Log.d("Seker", "StartActivityReceiver.StartActivityReceiver()");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The constant is on the left of equals, so an intent with a null action simply fails the
		// match.
		if (STARTACTIVITY_ACTION.equals(action)) {
			Log.d("Seker", String.format("StartActivityReceiver.onReceive(action=%s)", action));
	    	Intent i = new Intent(context, Start_Activity.class);
	    	// A receiver's context is not an activity, and starting an activity from such a
	    	// context without a new task makes startActivity throw.
	    	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	context.startActivity(i);
		}
	}

}
