/*
 * Array adapter for the key map list that draws each entry as a fresh text view of size 20, built
 * from thisContext. It ignores both the recycled view and the row layout passed to the superclass.
 */
package com.alnofen.emu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

class KeyMapAdapter 
extends ArrayAdapter<String> {

	final Context context;
	final KeyMapAct activity;


	KeyMapAdapter(KeyMapAct activity,
			Context context,
			int textViewResourceId,
			String[] objects, 
			Context thisContext) {
		super(context, textViewResourceId, objects);

		this.activity = activity;
		this.context = thisContext;
	}

	@Override
	public View getView(final int p, View v, final ViewGroup parent) {

		TextView t = new TextView(context);
		t.setTextSize(20f);
		t.setText(this.getItem(p));
		return t;
	}

}
