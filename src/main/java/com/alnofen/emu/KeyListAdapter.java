/*
 * Array adapter for the key list that draws each entry as a fresh text view of size 25, built from
 * thisContext. It ignores both the recycled view and the row layout passed to the superclass.
 */
package com.alnofen.emu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

class KeyListAdapter 
extends ArrayAdapter<String> {

	final Context context;
	final DefineKeys keys;


	KeyListAdapter(DefineKeys keys,
			Context context,
			int textViewResourceId,
			String[] objects, 
			Context thisContext) {
		super(context, textViewResourceId, objects);

		this.keys = keys;
		this.context = thisContext;
	}

	@Override
	public View getView(final int p, View v, final ViewGroup parent) {

		TextView t = new TextView(context);
		t.setTextSize(25f);
		t.setText(this.getItem(p));
		return t;
	}

}
