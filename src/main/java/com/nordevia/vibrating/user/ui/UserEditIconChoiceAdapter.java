/*
 * Spinner adapter whose drop-down rows pair a label with an icon resource, both taken from the
 * arrays passed in rather than from the activity.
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

class UserEditIconChoiceAdapter extends ArrayAdapter {

	private final LayoutInflater inflater;
	private final String[] texts;
	private final Integer[] icons;
	final UserEditActivity activity;

	UserEditIconChoiceAdapter(UserEditActivity activity, Context context, int textViewResourceId,
			String[] objects, LayoutInflater inflater, String[] texts,
			Integer[] icons) {
		super(context, textViewResourceId, objects);
		 this.activity=activity;
		this.inflater = inflater;
		this.texts = texts;
		this.icons = icons;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused.
		View item = inflater.inflate(R.layout.custom_spin_dropdown_item, null);
		TextView text = (TextView) item.findViewById(R.id.item_text);
		ImageView icon = (ImageView) item.findViewById(R.id.item_icon);
		// texts and icons share the same position index, so both need at least as many entries as
		// the adapter reports; icons holds drawable resource ids.
		text.setText(texts[position]);
		icon.setImageResource(icons[position]);
		return item;
	}
}
