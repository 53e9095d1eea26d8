/*
 * Spinner adapter for the query screen's list: each drop-down row shows the activity's listItems
 * text, and the row's icon is left as inflated.
 */
package com.nordevia.vibrating.user.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordevia.vibrating.R;

class UserQueryListAdapter extends ArrayAdapter {

	final UserQueryActivity activity;
	private final LayoutInflater inflater;

	UserQueryListAdapter(UserQueryActivity activity, Context context,
			int textViewResourceId, String[] objects, LayoutInflater inflater) {
		super(context, textViewResourceId, objects);
		this.activity = activity;
		this.inflater = inflater;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused.
		View item = inflater.inflate(R.layout.custom_spin_dropdown_item, null);
		TextView text = (TextView) item.findViewById(R.id.item_text);
		ImageView icon = (ImageView) item.findViewById(R.id.item_icon);
		// Text is read from activity.listItems rather than the constructor's array, so that array
		// must cover every position.
		text.setText(activity.listItems[position]);
		return item;
	}
}
