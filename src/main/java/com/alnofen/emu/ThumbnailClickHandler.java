/*
 * Forwards a thumbnail click to the adapter's listener with the position captured at bind time.
 * The listener is read when the click happens.
 */
package com.alnofen.emu;

import android.view.View;

class  ThumbnailClickHandler 
implements View.OnClickListener {

	final GameGridAdapter adapter;
	final int position;

	ThumbnailClickHandler(GameGridAdapter adapter, int pos){
		this.adapter = adapter;
		this.position = pos;
	}

	@Override
	public void onClick(View v) {
		this.adapter.listener.onThumbnailClick(v, this.position);
	}

}
