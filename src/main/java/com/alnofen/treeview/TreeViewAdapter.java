/*
 * Turns the visible ids of a TreeNodeList into list rows for an Android list view. getCount,
 * getItem and getView all read the node list's visible list, so a row's position is its index
 * there. Each row wraps the subclass's node view in an inflated layout with an indented
 * expand/collapse mark. handleClick changes expansion in the node list and then calls
 * notifyDataSetChanged, so that the list asks for the new count and rows.
 */
package com.alnofen.treeview;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alnofen.emu.R;

/**
 * Shows the visible nodes of a TreeNodeList as rows: an expand/collapse mark indented by the
 * node's level, then the subclass's own view of the node.
 */
public abstract class TreeViewAdapter<T> extends BaseAdapter {
	private final Activity activity;
	private final TreeNodeList<T> nodeList;
	private final int numberOfLevels;
	private final int indentWidth;

	public TreeViewAdapter(Activity activity, TreeNodeList<T> nodeList, int numberOfLevels) {
		this.activity = activity;
		this.nodeList = nodeList;
		this.numberOfLevels = numberOfLevels;
		// The indent step is 24 density-independent pixels in device pixels, for example 48 at a
		// density of 2.0.
		indentWidth = (int) (24 * activity.getResources().getDisplayMetrics().density);
	}

	public TreeNodeList<T> getNodeList() {
		return nodeList;
	}

	public Activity getActivity() {
		return activity;
	}

	/**
	 * The visible list is read again on every call, so an expand or collapse is seen at once, but
	 * positions shift when it happens.
	 */
	public T getIdAt(int position) {
		return nodeList.getVisibleList().get(position);
	}

	@Override
	public int getCount() {
		return nodeList.getVisibleList().size();
	}

	@Override
	public Object getItem(int position) {
		return getIdAt(position);
	}

	@Override
	public long getItemId(int position) {
		// The row's position serves as its id, so ids change whenever a branch above the row opens
		// or closes.
		return position;
	}

	public abstract View newView(TreeNode<T> node);

	public abstract LinearLayout bindView(View view, TreeNode<T> node);

	/**
	 * A tap on a branch expands or collapses it.
	 */
	public void handleClick(View view, Object clickedItem) {
		@SuppressWarnings("unchecked")
		TreeNode<T> node = nodeList.getNode((T) clickedItem);
		// Only nodes with isRoot() true toggle. A tap on any other node does nothing, and the list
		// is not refreshed.
		if (node.isRoot()) {
			nodeList.setExpanded(node.getId(), !node.expanded);
			notifyDataSetChanged();
		}
	}

	/**
	 * Makes the row (or refills convertView): the mark shows on branches only, levels deeper than
	 * numberOfLevels - 1 are indented as that level.
	 */
	public LinearLayout buildRowLayout(View convertView, TreeNode<T> node) {
		LinearLayout layout;
		FrameLayout frame;
		// A new row gets its node view from newView. A recycled row keeps that view as child 0 of
		// the frame and refills it through bindView, so a subclass must return one reusable view
		// type.
		if (convertView == null) {
			layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.treeview_list_item, null);
			frame = (FrameLayout) layout.findViewById(R.id.treeview_list_item_frame);
			frame.addView(newView(node));
		} else {
			layout = (LinearLayout) convertView;
			frame = (FrameLayout) layout.findViewById(R.id.treeview_list_item_frame);
			bindView(frame.getChildAt(0), node);
		}
		ImageView image = (ImageView) layout.findViewById(R.id.treeview_list_item_image);
		if (node.isRoot()) {
			image.setImageResource(node.expanded ? android.R.drawable.arrow_up_float
					: android.R.drawable.arrow_down_float);
			image.setVisibility(View.VISIBLE);
		} else {
			image.setVisibility(View.INVISIBLE);
		}
		View imageLayout = layout.findViewById(R.id.treeview_list_item_image_layout);
		// The level is capped at numberOfLevels - 1. With numberOfLevels 3 and an indent of 48 px,
		// a node at level 5 is padded by min(5, 2) * 48 = 96 px.
		imageLayout.setPadding(Math.min(node.level, numberOfLevels - 1) * indentWidth, 0, 0, 0);
		// A null from getRowBackground clears any background left on a recycled row.
		layout.setBackgroundDrawable(getRowBackground(node));
		return layout;
	}

	/**
	 * No background of its own unless a subclass gives one.
	 */
	public Drawable getRowBackground(TreeNode<T> node) {
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return buildRowLayout(convertView, nodeList.getNode(getIdAt(position)));
	}
}
