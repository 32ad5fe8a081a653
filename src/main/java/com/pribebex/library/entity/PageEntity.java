/*
 * One page as loaded: its main layout tree, its settings, and left and right sliding-menu trees.
 * Any of these is null when it was never set.
 */
package com.pribebex.library.entity;

import com.pribebex.library.TreeNode;

public class PageEntity {
	private TreeNode layout;
	private PageConfigEntity config;
	private TreeNode left_slidingmenu;
	private TreeNode right_slidingmenu;

	public TreeNode getLayout() {
		return layout;
	}

	public PageConfigEntity getConfig() {
		return config;
	}

	public TreeNode getLeft_slidingmenu() {
		return left_slidingmenu;
	}

	public TreeNode getRight_slidingmenu() {
		return right_slidingmenu;
	}
}
