/*
 * Ties a ListView to a TreeViewAdapter: every row tap is handed to the adapter's handleClick with
 * the id at that position.
 */
package com.alnofen.treeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView for a TreeViewAdapter: a tap on a row goes to the adapter's handleClick.
 */
public class TreeViewList extends ListView {

	public TreeViewList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Any adapter other than a TreeViewAdapter fails this cast with a ClassCastException.
		final TreeViewAdapter<?> treeAdapter = (TreeViewAdapter<?>) adapter;
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The id is looked up from the adapter at click time, so it matches the current
				// visible list.
				treeAdapter.handleClick(view, treeAdapter.getIdAt(position));
			}
		});
	}
}
