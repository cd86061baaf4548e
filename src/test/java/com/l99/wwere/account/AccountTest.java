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
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs A1–A4 and A10: starting, logging in, signing up, getting a password back. */
public class AccountTest extends WwereTestBase {

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	@Test
	public void launchWithoutLoginShowsStart() throws Exception {
		Activity main = Robolectric.buildActivity(WwereMain.class).setup().get();
		assertEquals(Start_Activity.class, follow(main).getClass());
	}

	@Test
	public void launchWithSavedLoginLogsIn() throws Exception {
		signUp("Saved");
		Activity main = Robolectric.buildActivity(WwereMain.class).setup().get();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(Index_Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void launchWithRefusedLoginShowsStart() throws Exception {
		signUp("Stale");
		app().setLoginUser(null, "wrong-password", null);
		Activity main = Robolectric.buildActivity(WwereMain.class).setup().get();
		assertEquals(Start_Activity.class, follow(main).getClass());
	}

	@Test
	public void launchWithoutNetworkClosesOnTheDialogsButton() throws Exception {
		android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Activity main = Robolectric.buildActivity(WwereMain.class).setup().get();
		assertEquals(main.getString(R.string.no_network), alertMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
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
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(login.getString(R.string.exception_authfailed), alertMessage());

		type(login, R.id.password_id, PASSWORD);
		click(login, R.id.login_button_id);
		assertEquals(Index_Activity.class, followClass(login));
		assertEquals(PASSWORD, login.getSharedPreferences("townfile_pref", 0).getString("pref_password", null));
	}

	@Test
	public void loginChecksFieldsBeforeAsking() throws Exception {
		Activity login = Robolectric.buildActivity(Login_Activity.class).setup().get();
		type(login, R.id.email_id, "ab");
		type(login, R.id.password_id, "secret1");
		click(login, R.id.login_button_id);
		assertEquals(login.getString(R.string.exception_login_username2), alertMessage());
		type(login, R.id.email_id, "abc");
		type(login, R.id.password_id, "12345");
		click(login, R.id.login_button_id);
		assertEquals(login.getString(R.string.exception_login_password2), alertMessage());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void registerByEmail() throws Exception {
		Activity start = Robolectric.buildActivity(Start_Activity.class).setup().get();
		click(start, R.id.signup_button_id);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Register_Activity.REGISTER_TYPE_EMAIL);
		Activity register = follow(start);
		String email = "mail" + System.nanoTime() + "@mail.example";
		fillRegister(register, "Mailer", email, "secret1");
		assertEquals(Index_Activity.class, followClass(register));

		Activity again = Robolectric.buildActivity(Register_Activity.class).setup().get();
		fillRegister(again, "Mailer2", email, "secret1");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !alertMessage().isEmpty());
		assertEquals(again.getString(R.string.error_register_mailexit_message), alertMessage());
	}

	@Test
	public void registerByPhoneLeadsToLogin() throws Exception {
		Intent intent = new Intent().putExtra(Register_Activity.KEY_REGISTER_TYPE, Register_Activity.REGISTER_TYPE_PHONE);
		Activity register = Robolectric.buildActivity(Register_Activity.class, intent).setup().get();
		String phone = "139" + String.valueOf(System.nanoTime()).substring(0, 8);
		fillRegister(register, "Phoner", phone, null);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(register.getString(R.string.sucess_register_phone), alertMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Login_Activity.class, followClass(register));
	}

	@Test
	public void registerChecksFields() throws Exception {
		Activity register = Robolectric.buildActivity(Register_Activity.class).setup().get();
		fillRegister(register, "two words", "a@b.example", "secret1");
		assertEquals(register.getString(R.string.tip_register_name_message2), alertMessage());
		fillRegister(register, "Name", "no-at-sign", "secret1");
		assertEquals(register.getString(R.string.error_register_mail_message), alertMessage());
		Intent phone = new Intent().putExtra(Register_Activity.KEY_REGISTER_TYPE, Register_Activity.REGISTER_TYPE_PHONE);
		register = Robolectric.buildActivity(Register_Activity.class, phone).setup().get();
		fillRegister(register, "Name", "1234", null);
		assertEquals(register.getString(R.string.tip_register_phone_message2), alertMessage());
	}

	@Test
	public void receiverOpensStart() {
		app().sendBroadcast(new Intent(StartActivityReceiver.STARTACTIVITY_ACTION));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent started = shadowOf(app()).getNextStartedActivity();
		assertEquals(Start_Activity.class.getName(), started.getComponent().getClassName());
	}

	private static void fillRegister(Activity register, String name, String mailOrPhone, String password) {
		type(register, R.id.register_name_id, name);
		type(register, R.id.register_mail_id, mailOrPhone);
		if (password != null) {
			type(register, R.id.register_password_id, password);
		}
		click(register, R.id.register_button_id);
	}

	private static Class<?> followClass(final Activity from) throws Exception {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return Class.forName(shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}
}
