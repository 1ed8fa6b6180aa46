/*
 * level is fixed at creation from the parent: a top-level node is 0 and each generation adds one.
 * isRoot tests for children, not for a missing parent, so a top-level leaf returns false.
 */
package com.alnofen.treeview;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of the tree: its id, its level, its children and whether they show.
 */
public class TreeNode<T> {
	final T id;
	final int level;
	final List<TreeNode<T>> children = new ArrayList<TreeNode<T>>();
	final TreeNode<T> parent;
	boolean expanded = false;

	TreeNode(T id, TreeNode<T> parent) {
		this.id = id;
		this.parent = parent;
		level = parent == null ? 0 : parent.level + 1;
	}

	public T getId() {
		return id;
	}

	/**
	 * True when the node heads a branch, that is when it has children to expand.
	 */
	public boolean isRoot() {
		return !children.isEmpty();
	}
}
