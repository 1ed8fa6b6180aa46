/*
 * Keeps nodes in a map by id for lookup and a list of top-level nodes in insertion order.
 * getVisibleList walks them depth-first and descends only into expanded nodes, so a node shows
 * only when all its ancestors are expanded.
 */
package com.alnofen.treeview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A tree held in memory. Branches start collapsed.
 */
public class MemoryTreeNodeList<T> implements TreeNodeList<T> {
	private final Map<T, TreeNode<T>> nodes = new HashMap<T, TreeNode<T>>();
	private final List<TreeNode<T>> topNodes = new ArrayList<TreeNode<T>>();

	@Override
	public TreeNode<T> getNode(T id) {
		return nodes.get(id);
	}

	@Override
	public void addNode(T parentId, T id) {
		// An unknown parentId makes the node top-level. A duplicate id replaces the map entry, but
		// the earlier node stays in the tree.
		TreeNode<T> parent = parentId == null ? null : nodes.get(parentId);
		TreeNode<T> node = new TreeNode<T>(id, parent);
		nodes.put(id, node);
		if (parent == null) {
			topNodes.add(node);
		} else {
			parent.children.add(node);
		}
	}

	@Override
	public List<T> getVisibleList() {
		List<T> ids = new ArrayList<T>();
		addVisible(topNodes, ids);
		return ids;
	}

	private void addVisible(List<TreeNode<T>> list, List<T> ids) {
		for (TreeNode<T> node : list) {
			ids.add(node.id);
			if (node.expanded) {
				addVisible(node.children, ids);
			}
		}
	}

	@Override
	public void setExpanded(T id, boolean expanded) {
		// An unknown id throws NullPointerException.
		nodes.get(id).expanded = expanded;
	}

	@Override
	public void expandTo(T id) {
		// Expands every ancestor, but not the node itself, so that the node becomes visible.
		for (TreeNode<T> node = nodes.get(id).parent; node != null; node = node.parent) {
			node.expanded = true;
		}
	}
}
