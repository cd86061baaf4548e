package com.l99.wwere;

import android.app.Activity;
import android.os.Bundle;

import com.l99.wwere.app.WwereApp;
import com.l99.wwere.bussiness.JsonUtils;
import com.l99.wwere.bussiness.bin.User;
import com.l99.wwere.bussiness.trans.HttpUtils;

import org.apache.http.HttpResponse;
import org.robolectric.shadows.ShadowAlertDialog;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import townhost.Host;
import townserver.TownServer;

/**
 * Base of the app's tests: the server replacement runs and the host is set up as for the start
 * command. Each test starts with a fresh app and no saved login.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WwereTestBase {

	protected static final String PASSWORD = "secret1";

	@Before
	public void setUpHost() {
		TownServer.ensureStarted();
		Host.setUp();
	}

	protected static WwereApp app() {
		return (WwereApp) RuntimeEnvironment.getApplication();
	}

	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		Host.waitFor(condition);
	}

	/** The activity that the given one started, created as the system would. */
	protected static Activity follow(Activity from) throws Exception {
		return Host.follow(from);
	}

	/** The message of the alert the app showed last. */
	protected static String alertMessage() {
		return String.valueOf(org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/**
	 * Registers a new user (e-mail and PASSWORD) on the server replacement and keeps the login in
	 * the app, as a successful sign-up does.
	 */
	protected static User signUp(String name) throws Exception {
		String email = name.toLowerCase() + System.nanoTime() + "@mail.example";
		Bundle args = new Bundle();
		args.putString("name", name);
		args.putString("password", PASSWORD);
		args.putString("email", email);
		args.putString("gender", "1");
		HttpResponse response = HttpUtils.httpPostRequestGetResponse(HttpUtils.API_REGISTER_USER, args, email, PASSWORD);
		User user = JsonUtils.createUserByJsonData(response.getEntity().getContent());
		app().setLoginUser(email, PASSWORD, user);
		return user;
	}
}
