/*
 * Toggles a patch when a grid cell is tapped, but only while gd.loaded is set. The grid position
 * is used directly as the patch index. It is flipped in GameDetail.patchChecked and mirrored into
 * gd.selectedIds, and the cell's badge text gets gd.checkedDrawable on its left or has it cleared.
 */
package com.alnofen.emu;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class GameDetailGridClickListener implements AdapterView.OnItemClickListener {
	final GameDetail gd;

	GameDetailGridClickListener(GameDetail gameDetail) {
		gd = gameDetail;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
		if (!gd.loaded)
			return;
		GameDetail.patchChecked[index] = !GameDetail.patchChecked[index];
		if (GameDetail.patchChecked[index]) {
			gd.selectedIds.add((long) index);
		} else {
			gd.selectedIds.remove((long) index);
		}
		GameViewHolder holder = (GameViewHolder) parent.getTag();
		TextView txt_name = (TextView) v.findViewById(R.id.badge);
		if (GameDetail.patchChecked[index]) {
			txt_name.setCompoundDrawablesWithIntrinsicBounds(
					gd.checkedDrawable, null, null, null);

		} else {
			txt_name.setCompoundDrawablesWithIntrinsicBounds(null, null,
					null, null);
		}
		txt_name.invalidate();
	}
}
