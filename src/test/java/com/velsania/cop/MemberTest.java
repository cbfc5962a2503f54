/*
 * Tests the member features on the Media tab, using one seeded member, maria with password grace7.
 * Logging in shows a five-row media menu and keeps the user id both in preferences and in a static
 * field. Register, ForgotPassword and ChangePassword are separate activities. next checks the
 * intent the app started and builds that activity so its views can be driven. The tests cover
 * registration across panes, a taken user name, the password mail, a password change and each
 * form's validation toasts.
 */
package com.velsania.cop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MemberTest extends AppTest {
	private void openMedia() throws Exception {
		// The single member row every test starts from, whose name, password and email the login,
		// register, forgot and change tests rely on.
		row("members", "MemberId", "1", "UserName", "maria", "UserPwd", "grace7", "Email", "maria@example.org");
		serve();
		startSettled();
		clickTab(2);
	}

	private void logIn(String name, String password) {
		text(view(R.id.txtUserId), name);
		text(view(R.id.txtPassword), password);
		click(view(R.id.btnLogin));
	}

	/**
	 * The menu counts as shown only when the Media fragment is current, its list is visible and
	 * scrollv is gone.
	 */
	private boolean menuShown() {
		return screen() instanceof TabFragmentMedia && view(R.id.eventLst).getVisibility() == View.VISIBLE
				&& view(R.id.scrollv).getVisibility() == View.GONE;
	}

	/** The activity the app asked to start, started. */
	private <T extends Activity> T next(Class<T> type, Activity from) {
		// Takes the next intent the given activity asked to start and checks that it names the
		// expected class. The activity is then built from that same intent, so its extras carry
		// over.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void typeIn(Activity a, int id, String value) {
		text(a.findViewById(id), value);
	}

	private static void press(Activity a, int id) {
		// performClick returns false when the view has no click listener, which fails the test;
		// idle then runs the work the click posted.
		assertTrue(a.findViewById(id).performClick());
		idle();
	}

	@Test
	public void aMemberLogsInAndTheMediaMenuShowsWithTheMemberKept() throws Exception {
		openMedia();
		logIn("maria", "grace7");
		waitFor("the media menu", this::menuShown);
		assertEquals("maria", prefs().getString("userId", null));
		assertEquals("maria", MainTabFragmentActivity.userId);
		// The plain password must not appear among the values stored in the COPpass preferences.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("COPpass", Context.MODE_PRIVATE)
				.getAll().containsValue("grace7"));
		assertEquals(5, ((ListView) view(R.id.eventLst)).getAdapter().getCount());

		// Switching tabs away and back must show the menu again, not the login form.
		clickTab(3);
		clickTab(2);
		assertTrue(menuShown());
	}

	@Test
	public void aNewMemberRegistersAndCanLogIn() throws Exception {
		openMedia();
		click(view(R.id.txSignUpHere));
		Register register = next(Register.class, activity);
		typeIn(register, R.id.txtFName, "Ana");
		typeIn(register, R.id.txtMName, "Luz");
		typeIn(register, R.id.txtLName, "Reyes");
		typeIn(register, R.id.txtContactNum, "5550102");
		typeIn(register, R.id.txtEmailAdd, "ana@example.org");
		press(register, R.id.btnNextReg);
		assertEquals(View.VISIBLE, register.findViewById(R.id.layPane2).getVisibility());
		typeIn(register, R.id.txtDUsername, "ana");
		typeIn(register, R.id.txtDPassword, "psalm23");
		typeIn(register, R.id.txtConfirmPass, "psalm23");
		press(register, R.id.btnSubmitReg);
		// The positive button confirms the registration, after which the third pane (the thank-you
		// pane) must appear.
		click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
		waitFor("the thank-you pane", () -> register.findViewById(R.id.layPane3).getVisibility() == View.VISIBLE);

		logIn("ana", "psalm23");
		waitFor("the media menu", this::menuShown);
	}

	@Test
	public void aTakenUserNameIsRefused() throws Exception {
		openMedia();
		click(view(R.id.txSignUpHere));
		Register register = next(Register.class, activity);
		// Making pane 2 visible skips the first pane's fields, so only the user-name check is
		// reached.
		register.findViewById(R.id.layPane2).setVisibility(View.VISIBLE);
		typeIn(register, R.id.txtDUsername, "maria");
		typeIn(register, R.id.txtDPassword, "x");
		typeIn(register, R.id.txtConfirmPass, "x");
		press(register, R.id.btnSubmitReg);
		click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
		waitFor("the refusal", () -> "User name is already taken".equals(toast()));
	}

	@Test
	public void forgotPasswordSendsTheMailForAKnownEmail() throws Exception {
		openMedia();
		click(view(R.id.txtForgot));
		ForgotPassword forgot = next(ForgotPassword.class, activity);
		typeIn(forgot, R.id.txtRecoverEmail, "maria@example.org");
		press(forgot, R.id.btnSend);
		// The test waits past the progress dialog until a different dialog is showing, then reads
		// its message.
		waitFor("the answer", () -> dialog() != null && !(dialog() instanceof ProgressDialog) && dialog().isShowing());
		assertEquals("Email sent. Please check your email", shadowOf(dialog()).getMessage().toString());
		assertEquals("maria@example.org", server.data.getJSONArray("passwordEmails").getString(0));
	}

	@Test
	public void aMemberChangesThePasswordAndLogsInWithTheNewOne() throws Exception {
		openMedia();
		logIn("maria", "grace7");
		waitFor("the media menu", this::menuShown);
		clickRow(R.id.eventLst, 4);
		ChangePassword change = next(ChangePassword.class, activity);
		typeIn(change, R.id.Current_Password, "grace7");
		typeIn(change, R.id.txtNewPass, "mercy8");
		typeIn(change, R.id.txtChangeConfirm, "mercy8");
		press(change, R.id.btnChangePass);
		waitFor("the answer", () -> dialog() != null && dialog().isShowing());
		assertEquals("Password successfully changed.", shadowOf(dialog()).getMessage().toString());

		// The change must reach the stored member row, replacing grace7 with mercy8.
		JSONObject maria = server.data.getJSONArray("members").getJSONObject(0);
		assertEquals("mercy8", maria.getString("UserPwd"));
	}

	@Test
	public void eachFormSaysWhatIsWrong() throws Exception {
		openMedia();
		logIn("", "x");
		assertEquals("Please enter your username", toast());
		logIn("maria", "wrong");
		// A wrong password comes back as a toast that ends with the refusal text.
		waitFor("the refusal", () -> toast().endsWith("Invalid username/password"));

		click(view(R.id.txSignUpHere));
		Register register = next(Register.class, activity);
		press(register, R.id.btnNextReg);
		assertEquals("Please enter your first name", toast());
		typeIn(register, R.id.txtFName, "Ana");
		typeIn(register, R.id.txtMName, "Luz");
		typeIn(register, R.id.txtLName, "Reyes");
		typeIn(register, R.id.txtContactNum, "5550102");
		typeIn(register, R.id.txtEmailAdd, "ana-at-example");
		press(register, R.id.btnNextReg);
		assertEquals("Please enter valid email address", toast());
		register.findViewById(R.id.layPane2).setVisibility(View.VISIBLE);
		typeIn(register, R.id.txtDUsername, "ana");
		typeIn(register, R.id.txtDPassword, "a");
		typeIn(register, R.id.txtConfirmPass, "b");
		press(register, R.id.btnSubmitReg);
		assertEquals("Password does not match", toast());

		click(view(R.id.txtForgot));
		ForgotPassword forgot = next(ForgotPassword.class, activity);
		typeIn(forgot, R.id.txtRecoverEmail, "maria@");
		press(forgot, R.id.btnSend);
		assertEquals("Please enter valid email address", toast());

		// Built directly with a userid extra, so the mismatch check runs without logging in first.
		Intent intent = new Intent(activity, ChangePassword.class).putExtra("userid", "maria");
		ChangePassword change = Robolectric.buildActivity(ChangePassword.class, intent).setup().get();
		typeIn(change, R.id.txtNewPass, "a");
		typeIn(change, R.id.txtChangeConfirm, "b");
		press(change, R.id.btnChangePass);
		assertEquals("Password does not match", toast());
	}
}
