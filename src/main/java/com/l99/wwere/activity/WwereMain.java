/*
 * Splash screen that fills a progress bar and then routes the user. A timer thread raises
 * mProgressStatus, while a separate polling thread copies it onto the bar through mHandler. When
 * the value reaches 100, the poller calls forward() on the UI thread. forward() tries a saved
 * login and opens Index_Activity on success or Start_Activity otherwise.
 */
package com.l99.wwere.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;

import com.l99.activitiy.R;
import com.l99.wwere.activity.activitygroup.Index_Activity;
import com.l99.wwere.activity.base.BaseActivity;
import com.l99.wwere.bussiness.trans.LoginTask;

import java.util.Timer;
import java.util.TimerTask;

public class WwereMain extends BaseActivity implements Runnable {

	public int mProgressStatus;
	private ProgressBar mProgressBar;
	private Handler mHandler;
	private LoginTask mLoginTask;
	private Timer mTimer;

	public WwereMain() {
		mProgressStatus = 0;
		// Created during construction, which happens on the main thread, so anything the polling
		// thread posts runs on the UI thread.
		mHandler = new Handler();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(null);
		setContentView(R.layout.layout_main);
		mProgressBar = (ProgressBar) findViewById(R.id.probar_id);

		// Without network neither thread starts, so the bar never fills and forward() is never
		// reached.
		if (mIsNetworkOK) {
			mTimer = new Timer();
			// Adds 50 immediately and again each second: 0 becomes 50 at start and 100 about one
			// second later, after which the check in ReTimerTask stops further increases.
			mTimer.schedule(new ReTimerTask(), 0, 1000);
			new Thread(this).start();
		}
	}

	@Override
	public void run() {
		// Mirror the timer-driven progress on the bar until it is full
		while (mProgressStatus < 100) {
			mHandler.post(new Runnable() {
				public void run() {
					mProgressBar.setProgress(mProgressStatus);
				}
			});
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				forward();
			}
		});
	}

	private void forward() {

		String username = app.getUserName();
		String password = app.getPassWord();
		// A login is attempted only when both saved credentials exist. A null result from
		// LoginTask means success.
		if (username != null && password != null) {
			mLoginTask = new LoginTask(this) {
				@Override
				protected void onPostExecute(String result) {
					Intent intent;
					if (result == null) {
						intent = new Intent(WwereMain.this, Index_Activity.class);
					} else {
						intent = new Intent(WwereMain.this, Start_Activity.class);
					}
					startActivity(intent);
					finish();
				}
			};
			mLoginTask.execute(new String[] { username, password });
		} else {
			Intent intent = new Intent(this, Start_Activity.class);
			startActivity(intent);
			finish();
		}
	}

	private class ReTimerTask extends TimerTask {
		@Override
		public void run() {
			if (mProgressStatus < 100) {
				mProgressStatus += 50;
			}
		}
	}

	@Override
	public void onDestroy() {
		// Stops the timer and any running login, so neither acts after the screen is gone.
		if (mTimer != null) {
			mTimer.cancel();
		}
		if (mLoginTask != null
				&& AsyncTask.Status.RUNNING == mLoginTask.getStatus()) {
			mLoginTask.cancel(true);
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		app.exit();
		super.onBackPressed();
	}
}
