package com.nordevia.vibrating.user.ui.views;

import android.content.Context;
import android.view.View;

/**
 * The login view that MainActivity declares (it shows none yet).
 */
public class LoginView extends View {
	public LoginView(Context context) {
		super(context);
	}
}
