/*
 * When the skin dialog appears, ticks the row for the saved virtual pad style.
 */
package com.alnofen.emu;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;

class SelectedItemOnShowListener 
implements DialogInterface.OnShowListener {

	final OptionAct activity;
	final ListView list;

	SelectedItemOnShowListener(OptionAct activity, ListView list) {		
		this.activity = activity;
		this.list = list;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		int choice = AppConfig.getVpadStyle(this.activity);
		// getChildAt counts only rows that are currently laid out, so a choice beyond them yields
		// null and nothing is ticked.
		View item = this.list.getChildAt(choice);
		if (item == null) {
			return;
		}
		CheckedTextView ct = (CheckedTextView) item.findViewById(R.id.optTitle);
		ct.setChecked(true);

	}

}
