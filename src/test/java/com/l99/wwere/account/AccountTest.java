/*
 * Drives the account screens in Robolectric: each test builds an activity, types into its fields,
 * clicks its buttons, and then checks either the alert text or the class of the next activity it
 * starts. Several tests first call signUp to create a real account and read its login back from
 * app(), so they rely on the stored login that the shared base keeps. Server answers arrive
 * asynchronously, so every result that follows a request is polled with waitFor rather than read
 * straight after the click. The private helpers at the end (confirm, fillRegister, followClass,
 * idOf) keep the form filling and navigation steps the same in every test.
 */
package com.l99.wwere.account;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.l99.activitiy.R;
import com.l99.wwere.WwereTestBase;
import com.l99.wwere.activity.Login_Activity;
import com.l99.wwere.activity.Register_Activity;
import com.l99.wwere.activity.Start_Activity;
import com.l99.wwere.activity.WwereMain;
import com.l99.wwere.activity.activitygroup.Index_Activity;
import com.l99.wwere.app.StartActivityReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs A1–A4 and A10: starting, logging in, signing up, getting a password back. */
public class AccountTest extends WwereTestBase {

	/**
	 * With no stored login, WwereMain is expected to go straight to Start_Activity.
	 */
	@Test
	public void launchWithoutLoginShowsStart() throws Exception {
		Activity main = Robolectric.buildActivity(WwereMain.class).setup().get();
		assertEquals(Start_Activity.class, follow(main).getClass());
	}

	@Test
	public void launchWithSavedLoginLogsIn() throws Exception {
		signUp("Saved");
		Activity main = Robolectric.buildActivity(WwereMain.class).setup().get();
		// The saved login makes WwereMain sign in in the background, so the test polls until a
		// start is queued; getNextStartedActivity then also removes that intent from the queue.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(Index_Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void launchWithRefusedLoginShowsStart() throws Exception {
		signUp("Stale");
		// Only the stored password is replaced, so an account is still present but the server
		// refuses it, and the app must fall back to Start_Activity.
		app().setLoginUser(null, "wrong-password", null);
		Activity main = Robolectric.buildActivity(WwereMain.class).setup().get();
		assertEquals(Start_Activity.class, follow(main).getClass());
	}

	@Test
	public void launchWithoutNetworkClosesOnTheDialogsButton() throws Exception {
		android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection at all, which must show the
		// no_network alert instead of trying to log in.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Activity main = Robolectric.buildActivity(WwereMain.class).setup().get();
		assertEquals(main.getString(R.string.no_network), alertMessage());
		// The dialog's positive button is expected to finish WwereMain, not just dismiss the
		// dialog.
		confirm();
		assertTrue(main.isFinishing());
	}

	@Test
	public void logInFromStart() throws Exception {
		signUp("Walker");
		String email = app().getUserName();
		Activity start = Robolectric.buildActivity(Start_Activity.class).setup().get();
		click(start, R.id.login_button_id);
		Activity login = follow(start);
		type(login, R.id.email_id, email);
		type(login, R.id.password_id, "wrong-password");
		click(login, R.id.login_button_id);
		// The refusal comes from the server, so the alert is awaited rather than read at once.
		waitFor(() -> alert() != null);
		assertEquals(login.getString(R.string.exception_authfailed), alertMessage());

		// The same Login_Activity is reused, and only the password is retyped before the second
		// attempt.
		type(login, R.id.password_id, PASSWORD);
		click(login, R.id.login_button_id);
		assertEquals(Index_Activity.class, followClass(login));
		// A successful login must persist the password under "pref_password" in "townfile_pref".
		assertEquals(PASSWORD, login.getSharedPreferences("townfile_pref", 0).getString("pref_password", null));
	}

	@Test
	public void loginChecksFieldsBeforeAsking() throws Exception {
		// "ab" is refused for the name; "abc" gets past the name check, so the second case can
		// only be refused for its password "12345".
		assertEquals(R.string.exception_login_username2, loginRefusal("ab", "secret1"));
		assertEquals(R.string.exception_login_password2, loginRefusal("abc", "12345"));
	}

	/** The alert that Login_Activity shows for the fields, as a string id; it must not ask the server. */
	private static int loginRefusal(String name, String password) {
		Activity login = Robolectric.buildActivity(Login_Activity.class).setup().get();
		type(login, R.id.email_id, name);
		type(login, R.id.password_id, password);
		click(login, R.id.login_button_id);
		// No queued start and an alert read without waiting show that the refusal happens inside
		// the click itself, before any request.
		assertNull(shadowOf(login).getNextStartedActivity());
		return idOf(login, alertMessage());
	}

	/**
	 * Maps an alert text back to the string resource it came from by comparing it with each
	 * candidate's text; an unknown text gives 0, so the caller's assertEquals fails with 0 instead
	 * of throwing.
	 */
	private static int idOf(Activity activity, String text) {
		for (int id : new int[] { R.string.exception_login_username2, R.string.exception_login_password2,
				R.string.tip_register_name_message2, R.string.error_register_mail_message, R.string.tip_register_phone_message2 }) {
			if (activity.getString(id).equals(text)) {
				return id;
			}
		}
		return 0;
	}

	@Test
	public void registerByEmail() throws Exception {
		Activity start = Robolectric.buildActivity(Start_Activity.class).setup().get();
		click(start, R.id.signup_button_id);
		shadowOf(alert()).clickOnItem(1); // register_method: 0 phone, 1 e-mail
		Activity register = follow(start);
		// nanoTime makes the address unique, so the first registration never collides with one
		// from an earlier run.
		String email = "mail" + System.nanoTime() + "@mail.example";
		fillRegister(register, "Mailer", email, "secret1");
		assertEquals(Index_Activity.class, followClass(register));

		// A freshly built Register_Activity given the same address must be refused. The wait needs
		// a non-empty message, so a dialog without a message does not end it early.
		Activity again = Robolectric.buildActivity(Register_Activity.class).setup().get();
		fillRegister(again, "Mailer2", email, "secret1");
		waitFor(() -> alert() != null && !alertMessage().isEmpty());
		assertEquals(again.getString(R.string.error_register_mailexit_message), alertMessage());
	}

	@Test
	public void registerByPhoneLeadsToLogin() throws Exception {
		Intent intent = new Intent().putExtra(Register_Activity.KEY_REGISTER_TYPE, Register_Activity.REGISTER_TYPE_PHONE);
		Activity register = Robolectric.buildActivity(Register_Activity.class, intent).setup().get();
		// "139" plus the first 8 digits of nanoTime gives 11 digits; for example, nanoTime
		// 123456789012 gives "13912345678". The null password makes fillRegister leave that field
		// untouched.
		String phone = "139" + String.valueOf(System.nanoTime()).substring(0, 8);
		fillRegister(register, "Phoner", phone, null);
		waitFor(() -> alert() != null);
		assertEquals(register.getString(R.string.sucess_register_phone), alertMessage());
		alert().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Login_Activity.class, followClass(register));
	}

	@Test
	public void registerChecksFields() throws Exception {
		// Each case breaks one field: a name with a space, an address without "@", and a 4-digit
		// phone.
		assertEquals(R.string.tip_register_name_message2, registerRefusal(Register_Activity.REGISTER_TYPE_EMAIL, "two words", "a@b.example"));
		assertEquals(R.string.error_register_mail_message, registerRefusal(Register_Activity.REGISTER_TYPE_EMAIL, "Name", "no-at-sign"));
		assertEquals(R.string.tip_register_phone_message2, registerRefusal(Register_Activity.REGISTER_TYPE_PHONE, "Name", "1234"));
	}

	/**
	 * A valid password is always typed, so only the name or the mail/phone field can cause the
	 * refusal that idOf identifies.
	 */
	private static int registerRefusal(int type, String name, String mailOrPhone) {
		Intent intent = new Intent().putExtra(Register_Activity.KEY_REGISTER_TYPE, type);
		Activity register = Robolectric.buildActivity(Register_Activity.class, intent).setup().get();
		fillRegister(register, name, mailOrPhone, "secret1");
		return idOf(register, alertMessage());
	}

	@Test
	public void getBackPasswordThenLogInWithIt() throws Exception {
		Activity login = Robolectric.buildActivity(Login_Activity.class).setup().get();
		click(login, R.id.getback_pwd);
		Activity getback = follow(login);
		type(getback, R.id.username, "nobody" + System.nanoTime() + "@mail.example");
		click(getback, R.id.getback_button_id);
		waitFor(() -> alert() != null);
		// An address that no account uses must give the no_user alert.
		assertEquals(getback.getString(R.string.no_user), alertMessage());

		signUp("Forgetful");
		String email = app().getUserName();
		// The account now exists on the server while the app holds no login, which is the state
		// the get-back flow is meant for.
		app().clearAccount();
		type(getback, R.id.username, email);
		((EditText) getback.findViewById(R.id.username)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
		android.widget.TextView text = (android.widget.TextView) getback.findViewById(R.id.text_getbackpass);
		waitFor(() -> text.getText().toString().equals(getback.getString(R.string.success_getback_password)));
		// After success the same username field takes the new password, which printed reads out of
		// output matching the pattern. DONE is then expected to log in and open Index_Activity.
		type(getback, R.id.username, printed("new password is (\\S+)\\."));
		((EditText) getback.findViewById(R.id.username)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
		assertEquals(Index_Activity.class, followClass(getback));
	}

	@Test
	public void receiverOpensStart() {
		app().sendBroadcast(new Intent(StartActivityReceiver.STARTACTIVITY_ACTION));
		// The broadcast is delivered through the main looper, so idling it runs
		// StartActivityReceiver before the started intent is read from the application's shadow.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent started = shadowOf(app()).getNextStartedActivity();
		assertEquals(Start_Activity.class.getName(), started.getComponent().getClassName());
	}

	private static void confirm() {
		alert().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the button's handler run, including any finish it calls.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static void fillRegister(Activity register, String name, String mailOrPhone, String password) {
		type(register, R.id.register_name_id, name);
		type(register, R.id.register_mail_id, mailOrPhone);
		// A null password skips the field, as phone registration in registerByPhoneLeadsToLogin
		// needs.
		if (password != null) {
			type(register, R.id.register_password_id, password);
		}
		click(register, R.id.register_button_id);
	}

	private static Class<?> followClass(final Activity from) throws Exception {
		// peek waits without consuming the intent and get then consumes it, so a later followClass
		// on the same activity sees the next start.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return Class.forName(shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}
}
