/*
 * Handles a pick in the skin dialog. It moves the tick to the chosen row, saves the row position
 * as the pad style, stores the path and type when a custom skin is chosen, and closes the dialog.
 */
package com.alnofen.emu;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;

import java.util.ArrayList;

class SkinItemClickListener 
implements AdapterView.OnItemClickListener {

	final OptionAct activity;
	final ArrayList items;
	final ListView list;

	SkinItemClickListener(OptionAct activity,  ListView list, ArrayList items) {
		this.activity = activity;
		this.list = list;
		this.items = items;
	}

	@Override
	public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
		// Only laid-out rows exist as children, so rows off screen come back null and are skipped.
		for (int i = 0; i < av.getCount(); i++) {
			View item = list.getChildAt(i);
			if (item != null) {
				CheckedTextView ct = (CheckedTextView) item.findViewById(R.id.optTitle);
				ct.setChecked(false);
			}
		}
		CheckedTextView ct = (CheckedTextView) v.findViewById(R.id.optTitle);
		ct.setChecked(true);
		AppConfig.saveVpadStyle(this.activity, pos);
		// 前4项为内置皮肤，之后为自定义皮肤
		if (pos >= 4) {
			// Custom skins follow the four built-in entries, so position 5 reads items index 1.
			OptionAct.SkinItem item = (OptionAct.SkinItem) this.items.get(pos - 4);
			AppConfig.saveStringPref(this.activity, "PREF_CUSTOM_SKIN_PATH", item.path);
			AppConfig.saveStringPref(this.activity, "PREF_CUSTOM_SKIN_TYPE", item.type);
		}
		this.activity.dialog.dismiss();
	}

}
