/*
 * Robolectric tests of the register and edit screens, each run against an ImServer created in
 * setUp and stopped in tearDown. Each test fills the screen's fields and clicks its button, waits
 * with waitFor for the asynchronous outcome, then checks toasts, field errors, the activity
 * result, the account values read from default shared preferences and the user held in the
 * service's cache.
 */
package com.nordevia.vibrating.user.ui;

import static com.nordevia.vibrating.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.nordevia.vibrating.NetService;
import com.nordevia.vibrating.R;
import com.nordevia.vibrating.user.entity.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.ImServer;

@RunWith(RobolectricTestRunner.class)
public class UserAccountTest {
	ImServer server;

	@Before
	public void setUp() throws Exception {
		server = server();
	}

	@After
	public void tearDown() throws Exception {
		stop(server);
	}

	/**
	 * Sets all three fields before the click and returns the same screen, so a test can submit
	 * again on it after a failed attempt.
	 */
	static UserRegisterActivity submit(UserRegisterActivity screen, String name, String pwd, String again) {
		((EditText) screen.findViewById(R.id.user_name)).setText(name);
		((EditText) screen.findViewById(R.id.password)).setText(pwd);
		((EditText) screen.findViewById(R.id.password_again)).setText(again);
		screen.findViewById(R.id.register).performClick();
		return screen;
	}

	static UserRegisterActivity registerScreen() {
		// setup() takes the activity through its lifecycle to resumed, so its views exist before
		// submit looks them up.
		return Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	@Test
	public void registersNewAccountAfterTakenName() throws Exception {
		NetService service = startAs(server, "alice");
		UserRegisterActivity screen = submit(registerScreen(), "alice", "pw", "pw");
		EditText name = (EditText) screen.findViewById(R.id.user_name);
		// The name error arrives after the server's answer, so it is polled for rather than read
		// right after the click.
		waitFor(() -> name.getError() != null);
		assertEquals(app().getString(R.string.user_register_name_exist), name.getError().toString());
		submit(screen, "bob", "pw2", "pw2");
		// Success is seen as the screen finishing with RESULT_OK; the stored account is checked
		// only after that.
		waitFor(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("bob", prefs().getString("account_username", ""));
		assertEquals("pw2", prefs().getString("account_password", ""));
		// The stored id must equal the uid of the service's current user; the default 0 would fail
		// unless that uid were 0.
		assertEquals(service.userCache.getCurrentUser().getUid(), prefs().getInt("account_id", 0));
	}

	@Test
	public void emptyNameOrMismatchSendsNothing() throws Exception {
		startAs(server, "carol");
		UserRegisterActivity screen = submit(registerScreen(), "", "pw", "pw");
		assertEquals(app().getString(R.string.hint_name_pwd_invalid), ShadowToast.getTextOfLatestToast());
		// Both invalid inputs are rejected before any request: isRequesting stays false after each
		// submit.
		assertFalse(screen.isRequesting);
		submit(screen, "dan", "pw", "px");
		assertNotNull(((EditText) screen.findViewById(R.id.password_again)).getError());
		assertFalse(screen.isRequesting);
	}

	@Test
	public void upgradesGuestAccount() throws Exception {
		NetService service = startService();
		broadcast("usr_login");
		// The uid is taken before registering so that the upgraded account can be shown to keep
		// the same id.
		int uid = service.userCache.getCurrentUser().getUid();
		UserRegisterActivity screen = submit(registerScreen(), "frank", "pw", "pw");
		assertTrue(screen.isUpgrade);
		waitFor(screen::isFinishing);
		assertEquals("frank", prefs().getString("account_username", ""));
		assertEquals("pw", prefs().getString("account_password", ""));
		assertEquals(uid, prefs().getInt("account_id", 0));
		assertEquals("frank", service.userCache.getCurrentUser().getName());
	}

	@Test
	public void editedProfileComesBackInQuery() throws Exception {
		startAs(server, "erin");
		UserEditActivity screen = Robolectric.buildActivity(UserEditActivity.class).setup().get();
		screen.choiceSpinner.setSelection(1);
		screen.optionSpinner.setSelection(2);
		screen.settingSpinner.setSelection(3);
		screen.selectSpinner.setSelection(4);
		screen.iconSpinner.setSelection(0);
		screen.findViewById(R.id.save).performClick();
		User user = broadcast("usr_query").getParcelableExtra("user");
		// Each stored value is the spinner position plus one: positions 1, 2, 3, 4, 0 give sex 2,
		// age 3, area 4, job 5, icon 1.
		assertArrayEquals(new int[] { 2, 3, 4, 5, 1 },
				new int[] { user.getSex(), user.getAge(), user.getArea(), user.getJob(), user.getIcon() });
		waitFor(screen::isFinishing);
	}
}
