/*
 * lastAtLevel holds the id of the latest node at each level, and a level-n node goes under entry
 * n-1.
 */
package com.alnofen.treeview;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills a TreeNodeList from nodes given in tree order with their levels: each node goes under the
 * last node added one level up.
 */
public class TreeNodeBuilder<T> {
	private final TreeNodeList<T> nodeList;
	private final List<T> lastAtLevel = new ArrayList<T>();

	public TreeNodeBuilder(TreeNodeList<T> nodeList) {
		this.nodeList = nodeList;
	}

	/**
	 * A level deeper than one below the last node goes right under that node.
	 */
	public void addNode(T id, int level) {
		if (level > lastAtLevel.size()) {
			// Levels 0 then 3: the second is clamped to 1 and goes under the first.
			level = lastAtLevel.size();
		}
		nodeList.addNode(level == 0 ? null : lastAtLevel.get(level - 1), id);
		// Drops deeper entries, so later nodes cannot attach under a branch that has ended.
		while (lastAtLevel.size() > level) {
			lastAtLevel.remove(lastAtLevel.size() - 1);
		}
		lastAtLevel.add(id);
	}
}
