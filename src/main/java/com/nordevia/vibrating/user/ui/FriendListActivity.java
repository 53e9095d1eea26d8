/*
 * Shows the users a search returns and sends a friend request for the tapped one. onCreate builds
 * a pull-to-refresh list over userList and registers FriendListReceiver for usr_query, usr_add and
 * usr_cdt_query before any request goes out. A positive uid extra asks for that one user.
 * Otherwise the extras become a UserInfo condition, and query asks for successive pages, one more
 * each time the list is pulled. Each query also posts message 22 fifteen seconds ahead; if it is
 * still queued then, it closes the progress dialog, ends the refresh and shows an error.
 */
package com.nordevia.vibrating.user.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nordevia.vibrating.NetService;
import com.nordevia.vibrating.R;
import com.nordevia.vibrating.user.entity.User;
import com.nordevia.vibrating.user.entity.UserRel.UserInfo;
import com.nordevia.vibrating.user.ui.views.PullToRefreshListView;

import java.util.ArrayList;

/** Users found by id (extra uid) or by condition (extras sex, age, area, icon); a tap asks to add one. */
public class FriendListActivity extends Activity {

	/**
	 * The adapter wraps this list itself, so whatever adds to it must then notify the adapter for
	 * rows to change; item clicks index into it by position.
	 */
	ArrayList<User> userList = new ArrayList<User>();
	ArrayAdapter<User> adapter;
	PullToRefreshListView listView;
	User currentUser;
	private NetService service;
	private ProgressDialog progress;
	private FriendListReceiver receiver;
	/**
	 * Set only when no uid extra is given; query sends it unchanged with every page.
	 */
	private UserInfo cond;
	/**
	 * Next page to ask for: it starts at 0 and query increments it after each send, so the first
	 * pull after the opening query asks for page 1.
	 */
	private int page;

	/** Message 22: a condition search got no answer. */
	final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 22) {
				dismissProgress();
				listView.onRefreshComplete();
				showDialog(R.string.commom_title_error, R.string.hint_request_failed, R.string.dialog_ok);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		service = NetService.getInstance();
		currentUser = service.userCache.getCurrentUser();
		// Rows show the nickname instead of the User.toString that a plain ArrayAdapter would
		// show.
		adapter = new ArrayAdapter<User>(this, android.R.layout.simple_list_item_1, userList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = (TextView) super.getView(position, convertView, parent);
				row.setText(getItem(position).getNickName());
				return row;
			}
		};
		listView = new PullToRefreshListView(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				service.addFriend(userList.get(position).getUid());
			}
		});
		setContentView(listView);
		receiver = new FriendListReceiver(this);
		IntentFilter filter = new IntentFilter("usr_query");
		filter.addAction("usr_add");
		filter.addAction("usr_cdt_query");
		registerReceiver(receiver, filter);

		Intent intent = getIntent();
		// An absent extra gives 0, so any uid of 0 or below falls through to the condition search.
		int uid = intent.getIntExtra("uid", 0);
		if (uid > 0) {
			service.requestUserInfo(uid, null);
		} else {
			// Each condition extra that is missing becomes 0.
			cond = UserInfo.newBuilder().setSex(intent.getIntExtra("sex", 0)).setAge(intent.getIntExtra("age", 0))
					.setArea(intent.getIntExtra("area", 0)).setIcon(intent.getIntExtra("icon", 0)).build();
			listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				public void onRefresh() {
					query();
				}
			});
			query();
		}
	}

	/** Asks for the next page of the condition search. */
	private void query() {
		progress = ProgressDialog.show(this, null, getString(R.string.hint_requesting));
		// If message 22 is still queued after 15000 ms, handleMessage reports the failure;
		// onDestroy removes it so it cannot fire after the screen is gone.
		handler.sendEmptyMessageDelayed(22, 15000);
		service.queryUsers(cond, page++);
	}

	void showDialog(int title, int msg, int button) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(msg).setPositiveButton(button, null).show();
	}

	void dismissProgress() {
		if (progress != null)
			progress.dismiss();
	}

	@Override
	protected void onDestroy() {
		handler.removeMessages(22);
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
