/*
 * Puts an inner content view inside a HorizontalScrollView and forwards child additions, child
 * lookups, and data-source and input refreshes to it. setTreeNode creates content before running
 * the base setup and gives it this view's MX parent rather than this view. It also applies the
 * div's scrollbar flag. It must run before any forwarding method, which would otherwise meet a
 * null content.
 */
package com.pribebex.bmzzhcyxs9258.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.pribebex.library.TreeNode;
import com.pribebex.library.attr.DivAttr;

import java.util.List;
import java.util.Map;

public class MXHorizontalScrollView extends MXView {
    private HorizontalScrollView scrollView;
    private MXView content;

    public MXHorizontalScrollView(Context context, MXView mxParent) {
        super(context, mxParent);
        scrollView = new HorizontalScrollView(context);
        addView(scrollView);
    }

    @Override
    public void addView(TreeNode node) {
        content.addView(node, this);
    }

    @Override
    public void addView(MXView view) {
        content.addView(view);
    }

    @Override
    public void setTreeNode(TreeNode treeNode) {
        // The rel attribute is read from the node passed in, and the content type is decided
        // before the base setup runs.
        if (treeNode.getAttr().isRel()) {
            content = new MXRelativeView(getContext(), getMXParent());
        } else {
            content = new MXView(getContext(), getMXParent());
        }
        super.setTreeNode(treeNode);
        // The node's attribute must be a DivAttr, or this cast throws ClassCastException.
        DivAttr div_attr = (DivAttr) getAttr();
        // The div's one scrollbar flag shows or hides the bar of the direction this container
        // scrolls in.
        scrollView.setHorizontalScrollBarEnabled(div_attr.isScrollbar_y_show());
        // Content fills the scroll view in both directions.
        content.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scrollView.addView(content);
    }

    @Override
    public Map getMapChild() {
        return content.getMapChild();
    }

    @Override
    public MXView findChildByMXId(String mxId) {
        return content.findChildByMXId(mxId);
    }

    @Override
    public List findChildListByMXTag(String tag) {
        return content.findChildListByMXTag(tag);
    }

    @Override
    public void invalidateDataSrc() {
        // Data-source and input refreshes go to the inner content, where the children live.
        content.invalidateDataSrc();
    }

    @Override
    public void invalidateInput() {
        content.invalidateInput();
    }

    /**
     * Scrolls the inner HorizontalScrollView rather than this view itself.
     */
    @Override
    public void scrollTo(int x, int y) {
        scrollView.scrollTo(x, y);
    }
}
