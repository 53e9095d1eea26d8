package com.nordevia.vibrating.user.ui.views;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ListView;

/** A list that asks its listener for more when pulled down from its top. */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener listener;
	private boolean refreshing;
	private float downY;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** Ends a refresh: the next pull asks again. */
	public void onRefreshComplete() {
		refreshing = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN)
			downY = e.getY();
		else if (e.getAction() == MotionEvent.ACTION_UP && listener != null && !refreshing
				&& getFirstVisiblePosition() == 0 && e.getY() - downY > getHeight() / 4) {
			refreshing = true;
			listener.onRefresh();
		}
		return super.dispatchTouchEvent(e);
	}
}
