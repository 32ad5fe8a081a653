/*
 * One node of a page layout tree: an attribute object and its child nodes. getAttr and getBaseAttr
 * return the same field.
 */
package com.pribebex.library;

import java.util.ArrayList;

import com.pribebex.library.attr.BaseAttr;

public class TreeNode {
	private BaseAttr attr;
	private ArrayList<TreeNode> children;

	public BaseAttr getAttr() {
		return attr;
	}

	public BaseAttr getBaseAttr() {
		return attr;
	}

	public ArrayList<TreeNode> getChildren() {
		return children;
	}
}
