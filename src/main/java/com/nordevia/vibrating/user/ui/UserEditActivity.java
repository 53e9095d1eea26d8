/*
 * Lets the current user change sex, age, area, job and icon with five spinners, then sends the
 * result to the server. Each spinner starts at the stored value minus one. On save, each selected
 * position plus one is written into editedUser, a copy of the current user built from its
 * UserInfo; a progress dialog is shown and NetService is asked to update. hideProgress and
 * showErrorDialog are left for UserEditUpdateReceiver, which is registered for usr_update and is
 * given this activity.
 */
package com.nordevia.vibrating.user.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.nordevia.vibrating.NetService;
import com.nordevia.vibrating.R;
import com.nordevia.vibrating.user.entity.User;

/** Edits the current user's profile: sex, age, area, job and icon, each a spinner position + 1 (0: unset). */
public class UserEditActivity extends Activity {
	NetService netService;
	User currentUser;
	/**
	 * Changes go into this copy, not into currentUser.
	 */
	User editedUser;
	/**
	 * Set when a save is sent; nothing in this class clears it.
	 */
	boolean isUpdating;
	Spinner choiceSpinner, optionSpinner, settingSpinner, selectSpinner, iconSpinner;
	String[] choiceItems, optionItems, settingItems, selectItems;
	private ProgressDialog progress;
	private UserEditUpdateReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_edit);
		netService = NetService.getInstance();
		currentUser = netService.userCache.getCurrentUser();
		editedUser = new User(currentUser.toUserInfo().build());
		LayoutInflater inflater = getLayoutInflater();
		int row = android.R.layout.simple_spinner_item;
		choiceItems = getResources().getStringArray(R.array.user_sex);
		optionItems = getResources().getStringArray(R.array.user_age);
		settingItems = getResources().getStringArray(R.array.user_area);
		selectItems = getResources().getStringArray(R.array.user_job);
		String[] iconItems = getResources().getStringArray(R.array.user_icon);
		// Four drawables, handed to the icon adapter together with iconItems.
		Integer[] icons = { R.drawable.user_edit_icon_0, R.drawable.user_edit_icon_1, R.drawable.user_edit_icon_2,
				R.drawable.user_edit_icon_3 };
		choiceSpinner = spinner(R.id.choice_spinner, new UserEditChoiceAdapter(this, this, row, choiceItems, inflater),
				currentUser.getSex());
		optionSpinner = spinner(R.id.option_spinner, new UserEditOptionAdapter(this, this, row, optionItems, inflater),
				currentUser.getAge());
		settingSpinner = spinner(R.id.setting_spinner,
				new UserEditSettingAdapter(this, this, row, settingItems, inflater), currentUser.getArea());
		selectSpinner = spinner(R.id.select_spinner, new UserEditSpinnerAdapter(this, this, row, selectItems, inflater),
				currentUser.getJob());
		iconSpinner = spinner(R.id.icon_spinner,
				new UserEditIconChoiceAdapter(this, this, row, iconItems, inflater, iconItems, icons),
				currentUser.getIcon());
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Positions count from 0 and stored values from 1, so position 0 is saved as 1;
				// save never produces the unset value 0.
				editedUser.setSex(choiceSpinner.getSelectedItemPosition() + 1);
				editedUser.setAge(optionSpinner.getSelectedItemPosition() + 1);
				editedUser.setArea(settingSpinner.getSelectedItemPosition() + 1);
				editedUser.setJob(selectSpinner.getSelectedItemPosition() + 1);
				editedUser.setIcon(iconSpinner.getSelectedItemPosition() + 1);
				// The last two arguments make the dialog indeterminate and cancelable, so back
				// closes it without stopping the request.
				progress = ProgressDialog.show(UserEditActivity.this, null, getString(R.string.hint_requesting), true,
						true);
				isUpdating = true;
				netService.updateUser(editedUser.toUserInfo().build());
			}
		});
		receiver = new UserEditUpdateReceiver(this);
		registerReceiver(receiver, new IntentFilter("usr_update"));
	}

	private Spinner spinner(int id, ArrayAdapter adapter, int value) {
		Spinner spinner = (Spinner) findViewById(id);
		spinner.setAdapter(adapter);
		// Unset (0) would give -1, and max turns that into row 0. For example, age 3 selects
		// position 2 and age 0 selects position 0, which a save then stores as 1.
		spinner.setSelection(Math.max(0, value - 1));
		return spinner;
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	void hideProgress() {
		if (progress != null)
			progress.dismiss();
	}

	void showErrorDialog(int title, int msg, int button) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(msg).setPositiveButton(button, null).show();
	}
}
