/*
 * Tree adapter that colours each row by node id: even ids get a light gray background and odd ids
 * white, while the row layout is left to the parent class.
 */
package com.alnofen.emu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import com.alnofen.treeview.TreeNode;
import com.alnofen.treeview.TreeNodeList;

import java.util.Set;

final class StripedTreeAdapter extends GameDetailAdapter {

	public StripedTreeAdapter(Activity activity,
                              Set<Long> selected,
                              TreeNodeList<Long> model,
                              int maxCacheSize) {
		super(activity, selected, model, maxCacheSize);
	}

	@Override
	public LinearLayout buildRowLayout(View convertView, TreeNode<Long> node)
	{
		LinearLayout layout = super.buildRowLayout(convertView, node);
		return layout;
	}

	@Override
	public Drawable getRowBackground(TreeNode<Long> node)
	{
		// Striping follows node ids, not screen order. For example, nodes with ids 4 and 6 shown
		// next to each other both come out gray.
		if ( node.getId().longValue() % 2L == 0L ) {
			return new ColorDrawable(Color.LTGRAY);
		}
		return new ColorDrawable(Color.WHITE);
	}
}
