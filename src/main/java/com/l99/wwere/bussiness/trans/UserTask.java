/*
 * Fetches user information on a background thread with the given credentials and bundle, then
 * hands the parsed User, or null on failure, to handleResult on the UI thread.
 */
package com.l99.wwere.bussiness.trans;

import android.os.AsyncTask;
import android.os.Bundle;

import com.l99.wwere.bussiness.JsonUtils;
import com.l99.wwere.bussiness.bin.User;

import java.io.InputStream;

/**
 * 获取用户任务类
 */
public class UserTask extends AsyncTask<Void, Void, User> {

	private String mUserName;
	private String mPassWord;
	private Bundle mBundle;
	
	public UserTask(String userName, String passWord, Bundle bundle) {
		mUserName = userName;
		mPassWord = passWord;
		mBundle = bundle;
	}
	
	@Override
	protected User doInBackground(Void... params) {
		User user = null;
		try {
			InputStream response = HttpUtils.httpGetRequest(
					HttpUtils.API_USER_INFO, mBundle, true,	mUserName, mPassWord);
			// Any exception here is swallowed without logging, which leaves user null.
			user = JsonUtils.createUserByJsonData(response);
		} catch (Exception e) {
		}
		return user;
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
	@Override
	protected void onPostExecute(User result) {
		handleResult(result);
	}
	
	/**
	 * Does nothing and returns false; subclasses override it to use the result, and onPostExecute
	 * ignores the return value.
	 */
	public boolean handleResult(User user) {
		return false;
	}

}
