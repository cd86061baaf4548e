/*
 * Logs in on a background thread with the user name and password given as params[0] and params[1],
 * and also sends the app's stored location and language. On success the credentials and the parsed
 * User are saved in the application and the result is null. Otherwise the result is a localized
 * error message.
 */
package com.l99.wwere.bussiness.trans;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import com.l99.activitiy.R;
import com.l99.wwere.app.WwereApp;
import com.l99.wwere.bussiness.JsonUtils;
import com.l99.wwere.bussiness.bin.User;
import com.l99.wwere.bussiness.exception.TownfilePurviewException;
import com.l99.wwere.bussiness.exception.TownfileUnknownException;

import java.io.InputStream;

public class LoginTask extends AsyncTask<String, Void, String> {
	
	private Activity mContext;
	
	public LoginTask(Activity context) {
		mContext = context;
	}

	@Override
	protected String doInBackground(String... params) {
		// Preset to the generic request error, so a null response, a null User, an unknown
		// exception or any other failure all return this text.
		String result = mContext.getString(R.string.error_http_request);
		try {
			WwereApp wwereApp = (WwereApp) mContext.getApplication();
			//创建请求参数
			Bundle args = new Bundle();
			args.putString("lat", wwereApp.getLat());
			args.putString("lng", wwereApp.getLng());
			args.putString("language", wwereApp.getLanguage());
			InputStream response = HttpUtils.httpGetRequest(HttpUtils.API_LOGIN_URL,
					args, true, params[0], params[1]);
			//解析为User对象
			if(response != null) {
				User user = JsonUtils.createUserByJsonData(response);
				if( user != null) {
					wwereApp.setLoginUser(params[0], params[1], user);
					result = null;
				}
			}
		} catch (TownfilePurviewException e) {
			e.printStackTrace();
			result = mContext.getString(R.string.exception_authfailed);
		} catch (TownfileUnknownException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
