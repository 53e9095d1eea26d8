/*
 * Spinner adapter for the edit screen's options: each drop-down row shows the activity's
 * optionItems text and ticks the one selected in optionSpinner.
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

class UserEditOptionAdapter extends ArrayAdapter {

	private final LayoutInflater inflater;
	final UserEditActivity activity;

	UserEditOptionAdapter(UserEditActivity activity, Context context, int textViewResourceId, String[] objects,
			LayoutInflater inflater) {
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
		// Text is read from activity.optionItems, not from the adapter's own objects, so that
		// array must cover every position.
		text.setText(activity.optionItems[position]);
		// The tick is decided at draw time from the spinner's current selection.
		if (activity.optionSpinner.getSelectedItemPosition() == position) {
			icon.setImageResource(R.drawable.common_check_box_on);
		} else {
			icon.setImageResource(R.drawable.common_check_box_off);
		}
		return item;
	}
}
