/*
 * Feeds a cheat and patch tree to TreeViewAdapter. Each node id indexes GameDetail.treeNodes,
 * whose entry supplies the label (name or description) and the patch index. A leaf's checkbox is
 * bound from the shared checkedIds set. When the box is toggled, CheckChangeListener writes the
 * change back to both checkedIds and GameDetail.patchChecked, which keeps them in step. Root nodes
 * show no checkbox and keep the base class's click handling, while tapping a leaf row toggles its
 * checkbox.
 */
package com.alnofen.emu;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnofen.treeview.TreeNode;
import com.alnofen.treeview.TreeNodeList;
import com.alnofen.treeview.TreeViewAdapter;

import java.util.Set;

class GameDetailAdapter extends TreeViewAdapter<Long> {
	private boolean useAltName = false;// use ips name;
	/**
	 * Shared with the caller and changed here. It holds patch indexes taken from
	 * treeNodes[id].index, not tree ids.
	 */
	private final Set<Long> checkedIds;
	/**
	 * One listener instance serves every row; it identifies the node from the checkbox tag.
	 */
	private final CompoundButton.OnCheckedChangeListener checkListener = new CheckChangeListener(
			this);

	public GameDetailAdapter(Activity activity, Set<Long> checkedIds,
			TreeNodeList<Long> nodeList, int viewId) {
		super(activity, nodeList, viewId);
		this.checkedIds = checkedIds;
	}

	/**
	 * Also expands the tree down to this item before returning its label. With useAltName set, the
	 * description is returned instead of the name.
	 */
	private String getItemName(long itemId) {
		getNodeList().expandTo(Long.valueOf(itemId));
		if (useAltName)
			return GameDetail.treeNodes[(int) itemId].description;
		else
			return GameDetail.treeNodes[(int) itemId].name;
	}

	/**
	 * Translates the tree id into its patch index. For example, tree id 5 with treeNodes[5].index
	 * equal to 2 adds or removes 2 in checkedIds and sets patchChecked[2]. Re-adding a present
	 * index, or removing an absent one, leaves the set unchanged.
	 */
	private void updateChecked(boolean isChecked, Long item) {// item is tree id
		final int itemId = (int) (long) item;
		final int patchIdx = GameDetail.treeNodes[itemId].index;
		final Long patchId = Long.valueOf(patchIdx);

		if (isChecked) {
			checkedIds.add(patchId);
		} else {
			checkedIds.remove(patchId);
		}

		GameDetail.patchChecked[patchIdx] = isChecked;
	}

	@Override
	public LinearLayout bindView(View view, TreeNode<Long> node) {
		LinearLayout layout = (LinearLayout) view;
		TextView name = (TextView) layout
				.findViewById(R.id.file_explorer_list_item_name);
		TextView path = (TextView) layout
				.findViewById(R.id.file_explorer_list_item_path);
		long id = node.getId();
		name.setText(getItemName(id));
		path.setText("");
		CheckBox checkBox = (CheckBox) layout
				.findViewById(R.id.file_explorer_list_item_check);
		// The tag lets CheckChangeListener recover the tree id from the checkbox alone.
		checkBox.setTag(node.getId());
		if (node.isRoot()) {
			checkBox.setVisibility(View.GONE);
		} else {
			checkBox.setVisibility(View.VISIBLE);
			final int itemId = (int) (long) node.getId();
			final int patchIdx = GameDetail.treeNodes[itemId].index;
			final long patchId = patchIdx;

			// The checked state comes from checkedIds, so a reused row view shows the set's state
			// for its new node.
			checkBox.setChecked(checkedIds.contains(patchId));

		}
		checkBox.setOnCheckedChangeListener(checkListener);
		return layout;
	}

	@Override
	public void handleClick(View view, Object clickedItem) {
		Long item = (Long) clickedItem;
		if (getNodeList().getNode(item).isRoot()) {
			super.handleClick(view, clickedItem);
		} else {
			ViewGroup vg = (ViewGroup) view;
			CheckBox checkBox = (CheckBox) vg
					.findViewById(R.id.file_explorer_list_item_check);
			checkBox.isChecked();
			// performClick toggles the box and fires CheckChangeListener, so tapping a row acts
			// the same as tapping its box.
			checkBox.performClick();
		}
	}

	@Override
	public View newView(TreeNode<Long> node) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		LinearLayout view = (LinearLayout) inflater.inflate(
				R.layout.cheat_list_item, null);
		return bindView(view, node);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are tree node ids, not positions.
		return getIdAt(position);
	}

	/**
	 * Rows already on screen only show the new label after the adapter is notified, as
	 * GameDetailModeListener does.
	 */
	void setUseAltName(boolean use) {
		useAltName = use;
	}

	/**
	 * A leaf's checkbox: its tag is the tree id, its state the patch's check.
	 */
	static class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
		final GameDetailAdapter adapter;

		CheckChangeListener(GameDetailAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			adapter.updateChecked(isChecked, (Long) buttonView.getTag());
		}
	}

}
