/*
 * setUpHost runs before each test. It starts the server replacement, sets up the host and tees
 * System.out into a shared buffer that printed() searches; restoreOutput puts the original stream
 * back afterwards. The static helpers drive activities by view id, follow the activities they
 * start, read the top alert, and sign up users over HTTP with PASSWORD.
 */
package com.l99.wwere;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.l99.wwere.app.WwereApp;
import com.l99.wwere.bussiness.JsonUtils;
import com.l99.wwere.bussiness.bin.User;
import com.l99.wwere.bussiness.trans.HttpUtils;

import org.apache.http.HttpResponse;
import org.robolectric.shadows.ShadowDialog;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import townhost.Host;
import townhost.HostRunner;
import townserver.TownServer;

import static org.junit.Assert.assertEquals;

/**
 * Base of the app's tests: the server replacement runs and the host is set up as for the start
 * command. Each test starts with a fresh app and no saved login.
 */
@RunWith(HostRunner.class)
public abstract class WwereTestBase {

	protected static final String PASSWORD = "secret1";

	/**
	 * Static and locked on itself because output may be written from other threads while the test
	 * reads it.
	 */
	private static final ByteArrayOutputStream sPrinted = new ByteArrayOutputStream();
	private PrintStream mOut;

	@Before
	public void setUpHost() {
		TownServer.ensureStarted();
		Host.setUp();
		synchronized (sPrinted) {
			// Cleared for each test, so printed() sees only the current test's output.
			sPrinted.reset();
		}
		// The original stream is kept so that every byte is echoed to it and it can be restored
		// after the test.
		final PrintStream out = mOut = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				out.write(b);
				synchronized (sPrinted) {
					sPrinted.write(b);
				}
			}
		}, true));
	}

	@After
	public void restoreOutput() {
		// Without this, the next setUp would wrap the current tee, and every byte would reach the
		// buffer twice.
		System.setOut(mOut);
	}

	/**
	 * Group 1 of the last match of the pattern in what was printed during the test: the server
	 * replacement prints there the e-mails and SMS it would send.
	 */
	protected static String printed(String regex) {
		Matcher m;
		synchronized (sPrinted) {
			m = Pattern.compile(regex).matcher(sPrinted.toString());
		}
		String found = null;
		// The last match wins: with "code (\\d+)" over "code 11 … code 22" it returns "22". With
		// no match it returns null, and the pattern must have a group 1.
		while (m.find()) {
			found = m.group(1);
		}
		return found;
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

	/** The activity that `from` started, of the given class. */
	protected static Activity opened(Activity from, Class<?> type) throws Exception {
		Activity next = follow(from);
		// The class must match exactly, so a subclass of type fails.
		assertEquals(type, next.getClass());
		return next;
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text directly; no key events are sent.
	 */
	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** The alert the app shows on top (progress dialogs left aside), or null. */
	protected static AlertDialog alert() {
		// Runs pending main-thread work first, so a dialog that is about to be shown is counted.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog dialog = shown.get(i);
			// ProgressDialog extends AlertDialog, so it is excluded by name; the newest alert
			// still showing wins.
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	/** The message of the alert the app shows on top. */
	protected static String alertMessage() {
		// An alert must be showing; with none, alert() returns null and this line throws.
		TextView message = (TextView) alert().findViewById(android.R.id.message);
		return message.getText().toString();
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
		// setLoginUser stores the credentials together with the parsed user.
		app().setLoginUser(email, PASSWORD, user);
		return user;
	}
}
