/*
 * Holds the screen and state for creating an account, or for upgrading the current account when it
 * is a guest. onCreate sets isUpgrade from getIsGuest() == 1, gives the register button to
 * RegisterClickListener and registers UserRegisterReceiver for usr_register and usr_update. The
 * other methods are helpers those classes can call to show progress and errors and to save the
 * account. A message 22 that reaches the handler while isRequesting is true ends the wait with a
 * toast.
 */
package com.nordevia.vibrating.user.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Toast;

import com.nordevia.vibrating.NetService;
import com.nordevia.vibrating.R;
import com.nordevia.vibrating.user.entity.User;

/** Registers a new account, or names the current guest account (isUpgrade). */
public class UserRegisterActivity extends Activity {
	NetService netService;
	FriendManager friendManager;
	User user;
	boolean isUpgrade;
	int isGuest;
	/**
	 * The handler acts on message 22 only while this is true and clears it, so one request shows
	 * at most one timeout toast.
	 */
	boolean isRequesting;
	String username;
	String password;
	private ProgressDialog progress;
	private UserRegisterReceiver receiver;

	// 22: the registration got no answer in time
	final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 22 && isRequesting) {
				hideProgress();
				isRequesting = false;
				Toast.makeText(UserRegisterActivity.this, R.string.hint_request_failed, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_register);
		netService = NetService.getInstance();
		friendManager = netService.userCache;
		user = friendManager.getCurrentUser();
		// Only the value 1 counts as a guest; any other value means a fresh registration.
		isUpgrade = user.getIsGuest() == 1;
		findViewById(R.id.register).setOnClickListener(new RegisterClickListener(this));
		receiver = new UserRegisterReceiver(this);
		IntentFilter filter = new IntentFilter("usr_register");
		filter.addAction("usr_update");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		// Drops a pending timeout so it cannot show a toast after the screen is gone.
		handler.removeMessages(22);
		super.onDestroy();
	}

	void showProgress() {
		// Cancelable, so the user can dismiss it while the request goes on.
		progress = ProgressDialog.show(this, null, getString(R.string.hint_requesting), true, true);
	}

	void hideProgress() {
		if (progress != null)
			progress.dismiss();
	}

	void showPasswordMismatch() {
		((EditText) findViewById(R.id.password_again)).setError(getString(R.string.user_register_pwd_mismatch));
	}

	void showErrorHint(int resId) {
		((EditText) findViewById(R.id.user_name)).setError(getString(resId));
	}

	void showErrorText(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	void showErrorDialog(int title, int msg, int button) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(msg).setPositiveButton(button, null).show();
	}

	/** Stores the account as NetService reads it at start. */
	void saveAccount(int id, String username, String password, int isGuest) {
		// commit writes synchronously and returns once the values are stored, so a read right
		// after it sees the account.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("account_id", id)
				.putString("account_username", username).putString("account_password", password)
				.putInt("account_guest", isGuest).commit();
	}
}
