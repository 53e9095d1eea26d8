/*
 * Collects a search and hands it to FriendListActivity, or sends a text message to a typed id.
 * Each of the four spinners lists the profile strings after an added "any" row, so position 0
 * stands for no condition and position n for the stored value n, as the edit screen stores value =
 * position + 1 in the list without that row. A typed id takes precedence: the search then passes
 * only uid, and otherwise it passes the four positions. The message button builds a type 3 Msg,
 * keeps it in sentMessage and sends it; UserQueryMessageReceiver listens for msg_send_suc.
 */
package com.nordevia.vibrating.user.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.nordevia.vibrating.NetService;
import com.nordevia.vibrating.R;
import com.nordevia.vibrating.user.entity.Msg;

/**
 * Finds users by id or by condition (position 0 of each spinner is "any"), and leaves a message to
 * the user of the id.
 */
public class UserQueryActivity extends Activity {

	String[] choiceItems;
	String[] listItems;
	Spinner choiceSpinner;
	Msg sentMessage;
	private UserQueryMessageReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_query);
		LayoutInflater inflater = getLayoutInflater();
		int item = android.R.layout.simple_spinner_item;
		choiceItems = withAny(R.array.user_sex);
		listItems = withAny(R.array.user_age);
		String[] areas = withAny(R.array.user_area);
		String[] icons = withAny(R.array.user_icon);
		choiceSpinner = (Spinner) findViewById(R.id.sex_spinner);
		choiceSpinner.setAdapter(new UserQueryChoiceAdapter(this, this, item, choiceItems, inflater));
		final Spinner age = (Spinner) findViewById(R.id.age_spinner);
		age.setAdapter(new UserQueryListAdapter(this, this, item, listItems, inflater));
		final Spinner area = (Spinner) findViewById(R.id.area_spinner);
		area.setAdapter(new UserQueryMenuAdapter(this, this, item, areas, inflater, areas));
		final Spinner icon = (Spinner) findViewById(R.id.icon_spinner);
		icon.setAdapter(new UserQueryIconChoiceAdapter(this, this, item, icons, inflater, icons, new Integer[] {
				R.drawable.user_edit_icon_0, R.drawable.user_edit_icon_1, R.drawable.user_edit_icon_2,
				R.drawable.user_edit_icon_3 }));
		final EditText id = (EditText) findViewById(R.id.query_id);
		final EditText text = (EditText) findViewById(R.id.message_text);

		findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(UserQueryActivity.this, FriendListActivity.class);
				String uid = id.getText().toString();
				// Integer.parseInt throws NumberFormatException for text that is not a whole
				// number, such as "12a", or one too large for an int.
				if (uid.length() > 0)
					i.putExtra("uid", Integer.parseInt(uid));
				else
					i.putExtra("sex", choiceSpinner.getSelectedItemPosition())
							.putExtra("age", age.getSelectedItemPosition())
							.putExtra("area", area.getSelectedItemPosition())
							.putExtra("icon", icon.getSelectedItemPosition());
				// FriendListActivity reads each missing extra as 0.
				startActivity(i);
			}
		});
		findViewById(R.id.message_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String uid = id.getText().toString();
				NetService service = NetService.getInstance();
				// An empty id field addresses the message to uid 0; the same parse rules as the
				// search apply.
				sentMessage = service.newMsg(uid.length() > 0 ? Integer.parseInt(uid) : 0, 3, 0,
						text.getText().toString());
				service.sendMsg(sentMessage);
			}
		});
		receiver = new UserQueryMessageReceiver(this);
		registerReceiver(receiver, new IntentFilter("msg_send_suc"));
	}

	/** The profile choices of the edit screen, after an "any" row 0. */
	private String[] withAny(int arrayId) {
		String[] items = getResources().getStringArray(arrayId);
		// One longer than the resource array: three sexes become four rows, with "any" at 0 and
		// the sexes at 1 to 3.
		String[] all = new String[items.length + 1];
		all[0] = getString(R.string.query_any);
		System.arraycopy(items, 0, all, 1, items.length);
		return all;
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
