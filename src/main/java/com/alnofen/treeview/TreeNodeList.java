/*
 * Keeps a tree's nodes by id and the ids its expanded branches show, in tree order; changing
 * expansion changes which ids the visible list holds.
 */
package com.alnofen.treeview;

import java.util.List;

/**
 * The nodes of a tree by id, and the ids the expanded branches show, in tree order.
 */
public interface TreeNodeList<T> {
	TreeNode<T> getNode(T id);

	/**
	 * Adds a node after the last child of parentId; a null parentId adds it at the top level.
	 */
	void addNode(T parentId, T id);

	List<T> getVisibleList();

	void setExpanded(T id, boolean expanded);

	/**
	 * Expands every branch above id, so that id shows.
	 */
	void expandTo(T id);
}
