package com.nordevia.vibrating.fuction.view;

import android.content.Context;
import android.view.View;

/** The loading view that MainActivity declares (it shows none yet). */
public class LoadingView extends View {
	public LoadingView(Context context) {
		super(context);
	}
}
