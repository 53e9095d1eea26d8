/*
 * Spinner adapter for the query screen whose drop-down rows show a label from texts and, from the
 * second row on, an icon resource from icons.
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

class UserQueryIconChoiceAdapter extends ArrayAdapter {

	private final LayoutInflater inflater;
	final UserQueryActivity activity;
	private final String[] texts;
	private final Integer[] icons;

	UserQueryIconChoiceAdapter(UserQueryActivity activity, Context context,
			int textViewResourceId, String[] objects,
			LayoutInflater inflater, String[] texts, Integer[] icons) {
		super(context, textViewResourceId, objects);
		this.inflater = inflater;
		 this.activity=activity;
		this.texts = texts;
		this.icons = icons;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused.
		View item = inflater.inflate(R.layout.custom_spin_dropdown_item, null);
		TextView text = (TextView) item.findViewById(R.id.item_text);
		ImageView icon = (ImageView) item.findViewById(R.id.item_icon);
		text.setText(texts[position]);
		// Position 0 keeps the layout's own icon. Later rows are shifted by one: position 3 shows
		// icons[2], so icons needs one entry fewer than texts.
		if (position > 0) {
			icon.setImageResource(icons[position - 1]);
		}
		return item;
	}
}
