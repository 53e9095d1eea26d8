/*
 * Spinner adapter for a menu whose drop-down rows show only a label from the texts array passed
 * in.
 */
package com.nordevia.vibrating.user.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nordevia.vibrating.R;

class UserQueryMenuAdapter extends ArrayAdapter {

	final UserQueryActivity activity;
	private final LayoutInflater inflater;
	private final String[] texts;

	UserQueryMenuAdapter(UserQueryActivity activity, Context context,
			int textViewResourceId, String[] objects, LayoutInflater inflater,
			String[] texts) {
		super(context, textViewResourceId, objects);
		this.activity = activity;
		this.inflater = inflater;
		this.texts = texts;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused.
		View item = inflater.inflate(R.layout.custom_spin_dropdown_item, null);
		TextView text = (TextView) item.findViewById(R.id.item_text);
		// texts is indexed by position, so it needs at least as many entries as the adapter
		// reports.
		text.setText(texts[position]);
		return item;
	}
}
