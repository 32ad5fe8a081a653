/*
 * Tab container: the node's children supply the views, and children after the first two are added
 * only when first selected. setKids adds child 1 at z-order 0 and then child 0 at z-order 1.
 * childIndexMap maps a child's index in the node list to its position in the child map, and
 * setCurrentItem uses it to decide which entry is visible.
 */
package com.pribebex.bmzzhcyxs9258.widget;

import android.content.Context;
import android.view.View;

import com.pribebex.library.TreeNode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *
 * 选项卡
 *
 */
public class MXTab extends MXView {
	private List kids;
	private Map childIndexMap = new HashMap();

	public MXTab(Context context, MXView parent) {
		super(context, parent);

	}

	/**
	 * Needs at least two children; the initial mapping 0→1 and 1→0 follows the insertion order,
	 * child 1 first and then child 0.
	 */
	private void setKids(List list) {
		kids = list;

		((TreeNode) list.get(1)).getAttr().setZ_order(0);
		addView((TreeNode) list.get(1));
		((TreeNode) list.get(0)).getAttr().setZ_order(1);
		addView((TreeNode) list.get(0));

		childIndexMap.put(Integer.valueOf(0), Integer.valueOf(1));
		childIndexMap.put(Integer.valueOf(1), Integer.valueOf(0));
	}

	public void setCurrentItem(int index) {
		// Tab index 0 maps to node child 1. Example: setCurrentItem(2) adds node child 3 the first
		// time and records its position as the child map size minus 1.
		int kidIndex = index + 1;

		if (!childIndexMap.containsKey(Integer.valueOf(kidIndex))) {
			TreeNode widget = (TreeNode) kids.get(kidIndex);
			widget.getAttr().setZ_order(0);

			addView(widget);
			childIndexMap.put(Integer.valueOf(kidIndex),
					Integer.valueOf(getMapChild().size() - 1));
		}

		int shownPosition = ((Integer) childIndexMap.get(Integer.valueOf(kidIndex))).intValue();
		int position = 0;
		for (Iterator iterator = getMapChild().entrySet().iterator(); iterator
				.hasNext();) {
			java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
			// Position 1, node child 0, is never hidden; every other entry is visible only when it
			// is the selected one.
			if (position != 1)
				if (position == shownPosition)
					((MXView) entry.getValue()).setVisibility(View.VISIBLE);
				else
					((MXView) entry.getValue()).setVisibility(View.INVISIBLE);
			position++;
		}

	}

	@Override
	public void setTreeNode(TreeNode treeNode) {
		super.setTreeNode(treeNode);
		setKids(treeNode.getChildren());
	}

}
