/*
 * List adapter that shows each string in the row_cheat layout, reusing recycled rows through a
 * holder that keeps the label view.
 */
package com.alnofen.emu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

// 自定义适配器，用于显示列表内容
public class StringListAdapter 
extends BaseAdapter {
	
	static class ItemViewHolder {
		TextView label;
	}

	private Context context = null;
	private List<String> items = null;
	
	public StringListAdapter(Context context, List<String> items) {
		super();
		this.context = context;
		this.items = items;
	}
	
	@Override
	public int getCount() {		
		return this.items.size();
	}

	@Override
	public Object getItem(int pos) {
		return this.items.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The position doubles as the id, since the items carry no ids of their own.
		return pos;
	}

	@Override
	public View getView(final int pos, View row, ViewGroup parent) {

		ItemViewHolder holder;

		if (row == null) {
			
			row = LayoutInflater.from(this.context).inflate(R.layout.row_cheat, null);

			holder = new ItemViewHolder();
			// The holder is tagged on the row so that later binds of the recycled row skip
			// findViewById.
			row.setTag(holder);
			
			holder.label  = (TextView) row.findViewById(R.id.cheatname);
			
		} else {
			
			holder = (ItemViewHolder) row.getTag();
			
		}
		
		// The text is set on every bind, overwriting whatever a recycled row showed before.
		holder.label.setText(this.items.get(pos));

		return row;
	}
	
	
}
