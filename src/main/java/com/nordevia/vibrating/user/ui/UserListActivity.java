package com.nordevia.vibrating.user.ui;

import android.app.Activity;

public class UserListActivity extends Activity {
}
