/*
 * Scrolling div: an InterceptScrollView holds a single content view, an MXRelativeView or a plain
 * MXView depending on the node's rel attribute. Adding children, the child map and data or input
 * refreshes are all passed on to that content view. contentView is only created in setTreeNode, so
 * setTreeNode must run before any of those forwarding methods.
 */
package com.pribebex.bmzzhcyxs9258.widget;

import android.content.Context;
import android.widget.FrameLayout;

import com.pribebex.library.TreeNode;
import com.pribebex.library.attr.DivAttr;

import java.util.Map;

/**
 * 带滚动条的Div
 *
 *
 */
public class MXScrollView extends MXView {
	private InterceptScrollView scrollView;
	private MXView contentView;

	public MXScrollView(Context context, MXView parent) {
		super(context, parent);
		scrollView = new InterceptScrollView(this, context);
		addView(scrollView);
	}

	@Override
	public void addView(MXView view) {
		contentView.addView(view);
	}

	@Override
	public void addView(TreeNode treeNode) {
		contentView.addView(treeNode, this);
	}

	@Override
	public Map getMapChild() {
		return contentView.getMapChild();
	}

	@Override
	public void invalidateDataSrc() {
		contentView.invalidateDataSrc();
	}

	@Override
	public void invalidateInput() {
		contentView.invalidateInput();
	}

	@Override
	public void scrollTo(int x, int y) {
		scrollView.scrollTo(x, y);
	}

	@Override
	public void setTreeNode(TreeNode treeNode) {
		// The content view is created before super.setTreeNode, so it already exists for any call
		// that reaches the overridden forwarding methods during that call.
		if (treeNode.getAttr().isRel()) {
			// The content view's MX parent is this view's MX parent, not this view.
			contentView = new MXRelativeView(getContext(), getMXParent());
		} else {
			contentView = new MXView(getContext(), getMXParent());
		}

		super.setTreeNode(treeNode);
		DivAttr divAttr = (DivAttr) getAttr();

		scrollView.setVerticalScrollBarEnabled(divAttr
				.isScrollbar_y_show());
		contentView.setTreeNode(treeNode);
		// The content fills the scroll view's frame; scrollTo moves the inner ScrollView, not this
		// view.
		contentView.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		scrollView.addView(contentView);
	}

}
